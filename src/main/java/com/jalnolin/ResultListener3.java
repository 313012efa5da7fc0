/*
 * Adds no members to ViewCallbacks, so implementers supply only what ViewCallbacks declares.
 */
package com.jalnolin;

public interface ResultListener3 extends ViewCallbacks {
}

/*
 * Interface that adds a visibility accessor to OwnerBase.
 */
package com.jalnolin;

public interface CompositeOwner extends OwnerBase {
    Visibility getVisibility();
}

/*
 * Declares no members of its own, so it carries exactly the contract of ServiceCallbacks under
 * this name.
 */
package com.jalnolin;

public interface NomineeCallbacks extends ServiceCallbacks {
}

/*
 * Contract for a view that reports whether a session is active and returns its state as a
 * MemberDescriptor.
 */
package com.jalnolin;

public interface SessionStateProvider extends BaseViewContract {
    boolean isSessionActive();

    MemberDescriptor getSessionState();
}

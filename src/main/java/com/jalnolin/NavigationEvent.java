package com.jalnolin;

/**
 * Asks the home host to move to the named page or action.
 */
public class NavigationEvent {

    public String action;

    public NavigationEvent(String action) {
        this.action = action;
    }
}

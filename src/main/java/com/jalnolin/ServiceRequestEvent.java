package com.jalnolin;

/**
 * Asks the host to open a screen, or ("SCREEN@@@DATA") to return data to its caller.
 */
public class ServiceRequestEvent {

    public String screen;

    public ServiceRequestEvent(String screen) {
        this.screen = screen;
    }
}

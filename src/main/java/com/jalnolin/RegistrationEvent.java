package com.jalnolin;

/**
 * Moves the registration flow (RegisterActivity) to the named step, with its data.
 */
public class RegistrationEvent {

    public String step;
    public String data;

    public RegistrationEvent(String step, String data) {
        this.step = step;
        this.data = data;
    }
}

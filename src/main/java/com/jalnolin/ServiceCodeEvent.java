package com.jalnolin;

/**
 * Tells the host which service a screen finished or left, by its service code.
 */
public class ServiceCodeEvent {

    public String code;

    public ServiceCodeEvent(String code) {
        this.code = code;
    }
}

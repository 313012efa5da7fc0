/*
 * Holds a single string, DATARESP, set by the constructor and never reassigned, since the class
 * has no setter.
 */
package com.jalnolin.jkbmpay.communication.model;

public class InitDataModel {

    private String DATARESP ;

    public InitDataModel(String DATARESP) {
        this.DATARESP = DATARESP;
    }

    public String getDATARESP() {
        return DATARESP;
    }
}

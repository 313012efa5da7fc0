/*
 * Holds a single string passed to the constructor and returns it through getDATA.
 */
package com.jalnolin.jkbmpay.communication.model;

public class DataModel {

    private String DATA;

    public DataModel(String DATA) {
        this.DATA = DATA;
    }

    public String getDATA() {
        return DATA;
    }

}

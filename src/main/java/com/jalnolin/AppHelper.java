package com.jalnolin;

import org.json.simple.JSONObject;

/**
 * Holds the record a screen hands to the next one; null until one is set.
 */
public class AppHelper {

    private JSONObject record;

    public JSONObject getRecord() {
        return record;
    }

    public void setRecord(JSONObject record) {
        this.record = record;
    }
}

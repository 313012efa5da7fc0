package com.jalnolin;

import org.json.simple.JSONObject;

/**
 * Holds the record a screen hands to the next one; until one is set, the demat record the
 * holdings screen reads: the PAN the demat check gave (AppState.dematPan).
 */
public class AppHelper {

    private JSONObject record;

    public JSONObject getRecord() {
        if (record == null) {
            JSONObject demat = new JSONObject();
            demat.put("pan", AppState.dematPan);
            return demat;
        }
        return record;
    }

    public void setRecord(JSONObject record) {
        this.record = record;
    }
}

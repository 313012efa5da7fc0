package com.jalnolin;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The settings of the logged-in session, as the login reply gives them (customer details,
 * accounts, settings ...). Every reader gets the same JSON object under the name it uses; null
 * until a session has been loaded.
 */
public class AppModel {

    private JSONObject data;
    private JSONArray repeatItems;
    private JSONObject bannerDetails;

    /**
     * Replaces the session settings with the given reply.
     */
    public void setSessionValues(JSONObject values) {
        data = values;
    }

    public void load(JSONObject values) {
        data = values;
    }

    /**
     * Merges the keys of the given reply into the session settings.
     */
    public void update(JSONObject values) {
        if (data == null) {
            data = new JSONObject();
        }
        if (values != null) {
            data.putAll(values);
        }
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getSettings() {
        return data;
    }

    public JSONObject getSettingsJson() {
        return data;
    }

    public JSONObject getSettingsMap() {
        return data;
    }

    public JSONObject asMap() {
        return data;
    }

    public JSONObject getAccountMap() {
        return data;
    }

    public JSONObject getAccountsMap() {
        return data;
    }

    public JSONObject getValues() {
        return data;
    }

    public void setRepeatItems(JSONArray items) {
        repeatItems = items;
    }

    public void setRepeatTxns(JSONArray items) {
        repeatItems = items;
    }

    public JSONArray getRepeatTxns() {
        return repeatItems;
    }

    public void setBannerDetails(JSONObject details) {
        bannerDetails = details;
    }

    public JSONObject getBannerDetails() {
        return bannerDetails;
    }

    public JSONObject getSettingsData() {
        return data;
    }

    public JSONArray getItems() {
        return repeatItems;
    }
}

package com.jalnolin;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One server reply as a screen sees it: the DATA of the reply decrypted with the device token,
 * and its error state. responseCode "S" is success; "F" (failed) and "P" (pending) are errors,
 * and a reply without responseCode but with an errorMessage is a step error.
 */
public class ServiceReply {

    public String responseCode = "";
    public String errorMessage = "";
    public JSONObject response = new JSONObject();

    /**
     * Reads the text ServerRequestHandler hands to onResult. A DATA that can't be decrypted or
     * parsed counts as an expired session.
     */
    public JSONObject read(String result) {
        JSONObject json;
        try {
            json = (JSONObject) new JSONParser().parse(result);
            if (json.containsKey(AppConstants.KEY_DATA)) {
                String inner = new CryptoUtils().decryptAes(AppState.getDeviceToken(),
                        String.valueOf(json.get(AppConstants.KEY_DATA)));
                json = inner == null ? failure("Session Expired!!!") : (JSONObject) new JSONParser().parse(inner);
            }
        } catch (Exception e) {
            json = failure("Session Expired!!!");
        }
        return keep(json);
    }

    /**
     * An HTTP failure, kept as an "F" reply.
     */
    public JSONObject failed(int httpCode) {
        return keep(failure(AppConstants.MSG_CONNECTION_FAILED + " (" + httpCode + ")"));
    }

    public JSONObject keep(JSONObject json) {
        response = json;
        responseCode = json.containsKey("responseCode") ? String.valueOf(json.get("responseCode")) : "";
        errorMessage = json.containsKey("errorMessage") && json.get("errorMessage") != null
                ? String.valueOf(json.get("errorMessage")) : "";
        // The server ends a lapsed or logged-out session: so does the app, and the screens' own
        // session checks (AppState.isLoggedIn ...) then show the session-expired alert.
        if (errorMessage.equalsIgnoreCase("Session Expired!!!")) {
            AppState.setLoggedIn(false);
        }
        return json;
    }

    public static JSONObject failure(String message) {
        JSONObject json = new JSONObject();
        json.put("responseCode", "F");
        json.put("errorMessage", message);
        return json;
    }

    public boolean hasError() {
        return responseCode.equalsIgnoreCase("F") || responseCode.equalsIgnoreCase("P")
                || (!responseCode.equalsIgnoreCase("S") && !errorMessage.trim().isEmpty());
    }

    /**
     * The reply ends a transaction ("F" or "P"), as opposed to an error on a step before it.
     */
    public boolean isFinal() {
        return responseCode.equalsIgnoreCase("F") || responseCode.equalsIgnoreCase("P");
    }
}

package com.jalnolin;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import org.json.simple.JSONObject;

/**
 * Network base of every activity. requestService(serviceType) asks the screen for its fields
 * through addRequestParams and sends them through ServerRequestHandler (INITNAT opens the session
 * instead). The reply is decrypted and its error state kept (ServiceReply, shared with AppFragment)
 * for getErrorMessage()/hasError()/isFinalResponse(), and the inner JSON goes to
 * onServiceResponse on the main thread.
 */
public abstract class BaseNetworkActivity extends AppCompatActivity implements ResponseCallback {

    public Context context;
    /**
     * The last reply and its error state, decrypted and judged as for fragments (ServiceReply).
     */
    public final ServiceReply reply = new ServiceReply();
    /**
     * The reply's UPD_FLG when it asks for an app update, else null.
     */
    public String updateFlag;

    /**
     * Params hook: the screen adds the fields of serviceType to params and returns them.
     */
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        return params;
    }

    /**
     * Response hook: called with the decrypted reply of serviceType; check hasError() first.
     */
    public void onServiceResponse(String serviceType, JSONObject response) {
    }

    public void requestService(String serviceType) {
        ServerRequestHandler handler = new ServerRequestHandler(this);
        if (serviceType.equalsIgnoreCase(AppConstants.KEY_INIT_NAT)) {
            handler.initSession(serviceType);
        } else {
            handler.sendRequest(serviceType, addRequestParams(serviceType, new JSONObject()));
        }
    }

    @Override
    public void onResult(String serviceType, String result) {
        JSONObject response = reply.read(result);
        keepUpdateFlag(response);
        onServiceResponse(serviceType, response);
    }

    @Override
    public void onError(String serviceType, int httpCode) {
        JSONObject response = reply.failed(httpCode);
        keepUpdateFlag(response);
        onServiceResponse(serviceType, response);
    }

    public void keepUpdateFlag(JSONObject response) {
        Object flag = response.get(RequestKeys.updFlagKey);
        updateFlag = flag == null || String.valueOf(flag).trim().isEmpty() ? null : String.valueOf(flag);
        AppState.updateRequired = updateFlag != null;
    }

    public String getErrorMessage() {
        return reply.errorMessage;
    }

    public boolean hasError() {
        return reply.hasError();
    }

    public boolean isFinalResponse() {
        return reply.isFinal();
    }

    public String getResponseCode() {
        return reply.responseCode;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    /**
     * Forgets the session: the device token from INITNAT and the transport built on it. The next
     * start of OnBoarding opens a new one.
     */
    public void resetSession() {
        AppState.setDeviceToken("");
        AppState.loggedIn = false;
        ApiServiceProvider.setInstance(null);
    }
}

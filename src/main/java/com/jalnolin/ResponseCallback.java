package com.jalnolin;

/**
 * Receives what ServerRequestHandler gets back for a method: the reply as JSON text, or the HTTP
 * status of a failed call.
 */
public interface ResponseCallback {

    void onResult(String methodName, String response);

    void onError(String methodName, int httpCode);
}

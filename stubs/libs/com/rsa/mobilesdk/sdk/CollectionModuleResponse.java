// Stand-in for the RSA mobile SDK (com.rsa.mobilesdk), which no registry serves: the collected
// device information as one payload string.
package com.rsa.mobilesdk.sdk;

public class CollectionModuleResponse {

    private final String payload;

    public CollectionModuleResponse(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}

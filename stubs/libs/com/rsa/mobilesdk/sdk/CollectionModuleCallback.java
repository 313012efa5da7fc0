// Stand-in for the RSA mobile SDK (com.rsa.mobilesdk), which no registry serves: the callback of
// MobileAPI.collectInfo.
package com.rsa.mobilesdk.sdk;

public interface CollectionModuleCallback {

    void onSuccess(CollectionModuleResponse response);

    void onFailure(Exception e);
}

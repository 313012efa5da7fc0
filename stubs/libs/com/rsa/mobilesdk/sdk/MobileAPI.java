// Stand-in for the RSA mobile SDK (com.rsa.mobilesdk), which no registry serves. The real SDK
// collects device risk data for the bank's fraud checks; this one collects the few device
// fields Android gives freely and hands them over as a JSON payload.
package com.rsa.mobilesdk.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class MobileAPI {

    private static MobileAPI instance;
    private final Context context;
    private Properties properties = new Properties();

    private MobileAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MobileAPI getInstance(Context context) {
        if (instance == null) {
            instance = new MobileAPI(context);
        }
        return instance;
    }

    public void initSDK(Properties properties) {
        this.properties = properties != null ? properties : new Properties();
    }

    public void collectInfo(CollectionModuleCallback callback) {
        try {
            JSONObject info = new JSONObject();
            info.put("OsVersion", Build.VERSION.RELEASE);
            info.put("SdkLevel", Build.VERSION.SDK_INT);
            info.put("DeviceModel", Build.MODEL);
            info.put("DeviceMaker", Build.MANUFACTURER);
            info.put("Language", Locale.getDefault().toString());
            info.put("TimeZone", TimeZone.getDefault().getID());
            info.put("Package", context.getPackageName());
            for (String name : properties.stringPropertyNames()) {
                info.put(name, properties.getProperty(name));
            }
            callback.onSuccess(new CollectionModuleResponse(info.toString()));
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    public void destroy() {
        synchronized (MobileAPI.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}

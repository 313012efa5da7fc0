package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.content.Context;

import com.jalnolin.shield.ShieldApplication;

public class GlobalApp extends ShieldApplication {
    public static Activity currentActivity2;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}

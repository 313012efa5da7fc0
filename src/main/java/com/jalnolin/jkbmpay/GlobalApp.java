package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.jalnolin.shield.ShieldApplication;

public class GlobalApp extends ShieldApplication {
    public static Activity currentActivity2;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // FirebaseInitProvider does this before onCreate where the host starts providers; otherwise it's done here.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        appContext = getApplicationContext();
    }
}

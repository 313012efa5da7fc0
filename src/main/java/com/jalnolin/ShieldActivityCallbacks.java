package com.jalnolin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalnolin.shield.ShieldApplication;

public class ShieldActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public final ShieldApplication application;

    public ShieldActivityCallbacks(ShieldApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ShieldApplication.currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ShieldApplication.currentActivity = activity;
        // Once the shield's checks have passed (receiverPending), its Wi-Fi and display watch start here.
        ShieldApplication.setupWifiReceiver(application);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (ShieldApplication.currentActivity == activity) {
            ShieldApplication.currentActivity = null;
        }
    }
}

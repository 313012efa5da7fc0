/*
 * Launch screen that holds the user behind a chain of checks before handing off to PreLogin or
 * HomeActivity. onCreate records version and device data, then passes a decrypted token to
 * DynamicCheck with this activity as the SecureListner; onSecureProceed runs the root and
 * screen-sharing checks, fetches any Firebase dynamic link and routes the launch intent. Intents
 * without a usable session or token go to the disclaimer, then the location permission and
 * provider checks, then READ_PHONE_STATE, and finally the service chain KEY_INIT_NAT,
 * getPreLoginImg, checkImeiKey, whose last response picks the next screen. Permission results are
 * relayed to the shared PermissionManager, and locationSettingsPending lets onResume pick the flow
 * up again after the system location settings screen.
 */
package com.jalnolin.jkbmpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnolin.AppConstants;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.CryptoUtil;
import com.jalnolin.DeviceInfo;
import com.jalnolin.PermissionManager;
import com.jalnolin.PermissionRequestHandler;
import com.jalnolin.RequestKeys;
import com.jalnolin.RootChecker;
import com.jalnolin.RootCheckResult;
import com.jalnolin.shield.DynamicCheck;
import com.jalnolin.shield.SecureListner;

import java.util.ArrayList;
import java.util.Objects;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import androidx.core.content.ContextCompat;

public class OnBoarding extends CommonActivity implements SecureListner {

    /**
     * First entry of DeviceInfo.getSerials(), set in onCreate and sent under smsHashKey in the
     * checkImeiKey request; it stays empty until then.
     */
    public String deviceId = "";
    /**
     * Set just before the system location settings open; onResume clears it and reruns
     * ensureLocationEnabled, so the flow continues when the user returns.
     */
    public boolean locationSettingsPending = false;
    public boolean sessionStarted = false;

    public final int locationRequestCode = 100;
    /**
     * Compared with the request code in onActivityResult, which then rechecks location once coarse
     * location is granted.
     */
    public final int settingsRequestCode = 101;
    /**
     * True only when the dynamic link carried a servicecode. It makes routeLaunchIntent skip the
     * intent-data branch and treat the code as an action extra. fetchDynamicLink resets it on
     * every call.
     */
    public boolean deepLinkServiceCode = false;

    /**
     * Only index 0 (coarse location) is read. Its grant state decides between asking for location
     * permission and going straight to ensureLocationEnabled.
     */
    public String[] locationPermissions = new String[]{

            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public String lang, country;

    {
        // Instance initializer defaults: lang starts as en and country as US.
        lang = "en";
        country = "US";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            hideSystemUi();
            setContentView(R.layout.lc_onboarding);
            // getPackageInfo can throw NameNotFoundException. The outer catch then records it, and
            // the rest of onCreate is skipped, including the security check.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            AppState.setVersionCode(String.valueOf(versionCode));
            // Any earlier session is marked logged out here. routeLaunchIntent sets the flag back
            // when it reuses a session for a notification.
            AppState.loggedIn = false;
            String release = Build.VERSION.RELEASE;
            // Example: API level 33 with release 13 gives "Android : 33 (13)".
            AppState.setOsVersion("Android : " + Build.VERSION.SDK_INT + " (" + release + ")");

            TextView copyRightsLbl = (TextView) findViewById(R.id.copyRightsLbl);

            // The label is the app_version string, then " v", then the versionName from
            // getAppVersion, which falls back to 1.0.0.
            copyRightsLbl.setText(getResources().getString(R.string.app_version) + " v" + getAppVersion());
            copyRightsLbl.setTypeface(AppState.robotoTypeface);

            DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
            ArrayList<String> serials = deviceInfo.getSerials();
            // Only the first serial is used. An empty list throws here and lands in the outer
            // catch, which skips the rest of onCreate.
            deviceId = String.valueOf(serials.get(0));

            AppState.rupeeTypeface = Typeface.createFromAsset(getAssets(), AppConstants.FONT_RUPEE);

            try {
                SharedPreferences langPrefs = getSharedPreferences("LANG_KEY", MODE_PRIVATE);
                // langCode is inherited and is null when nothing was stored. applyLanguage runs
                // either way, and a failure here is only recorded, so startup continues.
                langCode = langPrefs.getString("LANG_KEY", null);
                applyLanguage();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            try {
                // Any failure in decrypting or in the check below closes the activity instead of
                // being recorded.
                new CryptoUtil();
                String shieldToken = CryptoUtil.decryptGcm("TENvZEVUZUNoQE1vQkFwUF4OsKN0mKeuFGSZALQEspTdBumpvlKcYPFiqE2lAujQdXaujrPmdMGunvd02i9MDyXvo8Vx8DLQWzDIPvrqlhoBBORhUI5K1Zm+gnkBFaLaJstB1nJm/oe7iItyLdWwKSaptmekOy30riQ99u0n4N5ZP8rUdP0a89wJEmBka5rc4BUf759s9Z9Gytmx9zpMRs/cdlaUEV9jrqySjMdY9noPH8zPwIGvE81gimUKa3jNqNTBbd4kjJQqWVvlAyPcCw9RIMlettqrUiE4gJ+en0XdemNH9o3Oeu0EKdPDpo5L+25beZQewZzswVE8TwKupdf67n1oMT3wZDR2eNwyOXCi/IZNL8Meyk/bivrj6vgr31r9y8oic5gksc1Fb3qkQzsi8EA1C2pub8JCaCGVoZJ+ZaCFFQ4yOmSGPrLnkGE46it+U1Sa4iz0cA9QMQUgXzM2yiCObwt9LBq2MlAQJe5A45hk7fTiJrCvEL8hj/R9DM923s/jRWI1xWM2u1K7F/xbT2OIlTH8XxzHgJIuTxvPCM00Agj3ZM3ZFOfz5PSLsaWaW8izL3UwC8k37zL/+nDv3NstSU9n9jxzY00iB5DBd22+ceZ5+ujLxk9Kq562PtiaTAlwfTTAPaiuSbjMzNrGA5a7fSK3nqMZFKNXu6PjszrKnK8JsCDCiryZOFyinZ84qUUTuLZPEWWZ87lWy1B+5rlwQ0Sw24s+ehOpIbfSEt9NKiPQn+hn7jTyK8MEkpHCbk/sZb+zq/6oh3JsfbYjzABJFdqgoc5u4wCZUlGFJFrevmamStIqTFuZEV25ZPSV4sdk87tuxutkO4zhUbiAVdcph29jeZXY/lentTm+w1y/UzWeOeE6YgUdsLq8ETboHpxQJqUUaZZ9523wlIieuRfb+cfaCl7DGfbbrTBqmu/8cNnn/FMUT0PuyXFKiuuA3VoZSu62NJLkFfwNMyn6KakFAWjqSu9mEXRuvtcX+asQ2Fzl2ohvNTJHSvnZTJw9s7W0X6womtF2GpGIS15noa+bGbpEYcpSce8+ccAPjI+3B8ReX/1mCmlshj7USGTCycVGDIBuDVzMB1E/k1o2zU+2DabpJpHKjfVwd3tyULz4+IrDbI71FKOS8sv1mub2NJTTFCrWTIpSC7j/GeF9z76zLiqCqbqAjrF22w4XqAXlNXcUekm/sw5Y3LnIEwmU2cNulVSpFDWs1DzizClkCQOwESKOw5Cr9oqhu5EzzBeNoRG9P+5nufOKINH+sKd1TvycGatRKbBbgBWMcO2TpO5Kc5gsx8azlSoCXh9A0YX1mNzsiTcjD2qTRZDwp+p2eh8hV/FOQT7pDqawbFcgrwMEbXqYYr3tEb+IMaaY0yqxOCFzpqQNlC58QgvY3lyAYRS4pB0M5kBnAWYz7CNoeyxlMG4BevNRMA4x6RRJanMVe/SycdIWLizaW1gi8+aiYc9MoZioIQkNUmlYYNWbuAaUf1b/s3mbFLLYz5+d4XegPKpgb92ic4kdzvR1Nx29g6+u121UCVtbt7VzHQfEftTnyN2ja6f4TOBYP185Hlb/ivthH6zkns+9AuDg7AL5u2WuWej5Er9/mkcdfcKhGgW7X5CidhbgaqfUOdr0DofuxYNGeKvCfi9BZSZTlneqWrVcJgU6YGVGQqo=");
                DynamicCheck dynamicCheck = new DynamicCheck();
                // The same activity object is passed in both positions. Through its SecureListner
                // side, onSecureProceed is what leads on to runSecurityChecks.
                dynamicCheck.checklProc(this, OnBoarding.this, shieldToken, getResources().getString(R.string.app_name));
            } catch (Exception e) {
                finish();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    /**
     * There are three outcomes. A root finding shows a blocking error whose OK button finishes the
     * activity. A screen-sharing app shows a similar error. Only a clean result reaches
     * fetchDynamicLink. Exceptions are logged and recorded, but the activity then stays on screen
     * with no further routing.
     */
    public final void runSecurityChecks() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            RootChecker checker = new RootChecker();
            RootCheckResult result = checker.check(context);

            if (result != RootCheckResult.ALL_OK) {
                // Collection is switched on before the root description and the synthetic
                // exception are logged.
                crashlytics.setCrashlyticsCollectionEnabled(true);
                crashlytics.log("RootCheck:" + checker.describe(result));
                crashlytics.recordException(new Exception("An exception occurred while root check at SibOnBoarding"));
                showErrorMessage(OnBoarding.this, getResources().
                        getString(R.string.app_name) + " will not run on Rooted Devices");
            } else if (hasScreenSharingApp()) {
                showErrorMessage(OnBoarding.this, "Cannot"
                        + " open " + getResources().getString(R.string.app_name)
                        + ", as phone contains screen sharing/SMS forwarding app");
            } else {
                fetchDynamicLink();
            }
        } catch (Exception e) {
            crashlytics.log("Root Beer Check at OnBoarding:" + e);
            crashlytics.recordException(e);
        }

    }

    public final void fetchDynamicLink() {
        // The token fetch runs alongside the dynamic-link lookup and does not affect routing. The
        // token is saved only if the task succeeded with a non-null result.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            String token = task.getResult();
                            AppState.saveFcmToken(Objects.requireNonNull(token));
                        }
                    }
                });

        // Cleared before the lookup, so a value left from an earlier call cannot make
        // routeLaunchIntent skip the intent-data branch.
        deepLinkServiceCode = false;

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(OnBoarding.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;

                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        // getBooleanQueryParameter is false when servicecode is absent or equals
                        // false or 0, and true for any other value. Example: servicecode=pay
                        // stores action PAY, and routeLaunchIntent then copies it into NOTIFY.
                        if (deepLink != null && deepLink.getBooleanQueryParameter("servicecode", false)) {
                            deepLinkServiceCode = true;
                            final String link = deepLink.getQueryParameter("servicecode");
                            getIntent().putExtra("action", link.toUpperCase());
                            routeBoarding(OnBoarding.this);
                        } else {
                            routeBoarding(OnBoarding.this);
                        }
                    }
                })
                .addOnFailureListener(OnBoarding.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@androidx.annotation.NonNull Exception e) {
                        // A failed lookup still routes, so the launch intent is handled with or
                        // without a link.
                        routeBoarding(OnBoarding.this);
                    }
                });
    }

    public static void routeBoarding(OnBoarding onBoarding) {
        onBoarding.routeLaunchIntent();
    }

    /**
     * Picks the next screen from the launch intent in priority order. First comes intent data,
     * unless a servicecode link set an action. Then an action or URL extra. Then notification
     * payloads, checked against the stored session and device token. Otherwise the disclaimer.
     */
    public final void routeLaunchIntent() {
        if (getIntent().getData() != null && !deepLinkServiceCode) {
            // The masked bit equals the flag only when the activity was relaunched from recents.
            // Such a relaunch with data exits the app instead of replaying the data.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                    == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                exitApp();
            } else {
                openHomeWithData();
            }
        } else {
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("action")
                    && getIntent().getExtras().getString("action") != null
                    && !getIntent().getExtras().getString("action").equalsIgnoreCase("")) {
                // The action is copied into NOTIFY, so the notification handling below picks it up
                // in the same call.
                String notify_action = getIntent().getExtras().getString("action");
                getIntent().putExtra("NOTIFY",notify_action);
            } else if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("URL")
                    && getIntent().getExtras().getString("URL") != null
                    && !getIntent().getExtras().getString("URL").equalsIgnoreCase("")) {
                // A URL extra opens in a new task via ACTION_VIEW, and the method returns,
                // skipping both the notification branch and the disclaimer.
                final String url = getIntent().getExtras().getString("URL");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                return;
            }
            // NOTIFY is checked before notification_data, so when both exist NOTIFY wins.
            if (getIntent().hasExtra("NOTIFY")
                    || (getIntent().getExtras() != null && getIntent().getExtras().containsKey("notification_data"))) {
                String notification_action = "";
                if (getIntent().hasExtra("NOTIFY")) {
                    notification_action = getIntent().getStringExtra("NOTIFY");
                } else if (getIntent().getExtras().containsKey("notification_data")) {
                    notification_action = getIntent().getExtras().getString("notification_data");
                }
                // Session reuse needs both a non-empty stored IMEI and settings data. If either is
                // missing, control falls through to the device token branch.
                if (AppState.getImeiNumber() != null && !AppState.getImeiNumber().equalsIgnoreCase("")) {
                    if (AppState.setSettings != null && AppState.setSettings.getData() != null) {
                        // Her session goes on (onCreate cleared loggedIn): the home opens on it.
                        AppState.loggedIn = true;
                        // A payload containing the substring notification_type goes under
                        // UPI_NOTIFY; anything else goes under NOTIFY_ACTION. The same split is
                        // used in the device token branch.
                        if (notification_action.contains("notification_type")) {
                            // When isFlagF1 is set, the activity only finishes and opens nothing.
                            if (AppState.isFlagF1()) {
                                finish();
                            } else {
                                // Cleared before HomeActivity opens in a fresh task.
                                AppState.transactionListsStale=false;
                                Intent in = new Intent(OnBoarding.this, HomeActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                in.putExtra("UPI_NOTIFY", notification_action);
                                startActivity(in);
                                finish();
                            }
                        } else {
                            // PRE_LOGIN_OFFERS, in any letter case, opens PreLogin on top without
                            // clearing the task, even with a live session.
                            if (notification_action.equalsIgnoreCase("PRE_LOGIN_OFFERS")) {
                                Intent in = new Intent(OnBoarding.this, PreLogin.class);
                                in.putExtra("NOTIFY_ACTION", notification_action);
                                startActivity(in);
                                finish();
                            } else {
                                AppState.transactionListsStale=false;
                                Intent in = new Intent(OnBoarding.this, HomeActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                in.putExtra("NOTIFY_ACTION", notification_action);
                                startActivity(in);
                                finish();
                            }
                        }
                        // Returns so that a handled session never reaches the device token check
                        // below.
                        return;
                    }
                }
                // no usable session: fall back to the device token check
                if (AppState.getDeviceToken() != null && !AppState.getDeviceToken().equalsIgnoreCase("")) {
                    if (notification_action.contains("notification_type")) {
                        if (AppState.isFlagF1()) {
                            finish();
                        } else {
                            // Same recents check as in the data branch: a notification replayed
                            // from history exits the app.
                            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                                    == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                                exitApp();
                            } else {
                                Intent in = new Intent(OnBoarding.this, PreLogin.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                in.putExtra("UPI_NOTIFY", notification_action);
                                startActivity(in);
                                finish();
                            }
                        }
                    } else {
                        if (notification_action.equalsIgnoreCase("PRE_LOGIN_OFFERS")) {
                            Intent in = new Intent(OnBoarding.this, PreLogin.class);
                            in.putExtra("NOTIFY_ACTION", notification_action);
                            startActivity(in);
                            finish();

                        } else {
                            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                                exitApp();
                            } else {
                                Intent in = new Intent(OnBoarding.this, PreLogin.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                in.putExtra("NOTIFY_ACTION", notification_action);
                                startActivity(in);
                                finish();
                            }
                        }
                    }
                } else {
                    // A notification is present but there is no device token, so the user goes
                    // through the disclaimer and permission setup first.
                    showDisclaimer(this);
                }
            } else {
                // No data, usable extras or notification: the normal first-run path.
                showDisclaimer(this);
            }
        }
    }

    /**
     * Static wrapper used by the READ_PHONE_STATE grant callback to start the KEY_INIT_NAT
     * request.
     */
    public static void goToPageFrom(OnBoarding onBoarding, String key) {
        onBoarding.goToPage(key);
    }

    /**
     * Called by both location permission callbacks from onAllGranted.
     */
    public static void checkLocationFrom(OnBoarding onBoarding) {
        onBoarding.ensureLocationEnabled();
    }

    /**
     * If neither the GPS nor the network provider is enabled, asks the user to turn location on.
     * Otherwise it requests READ_PHONE_STATE and, on grant, stores the device id and starts the
     * service chain with KEY_INIT_NAT.
     */
    public final void ensureLocationEnabled() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false, networkEnabled = false;
            // A provider query that throws counts as disabled, because the flag keeps its false
            // default.
            try {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }
            try {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignored) {
            }
            if (!gpsEnabled && !networkEnabled) {
                PermissionDialog dialog = new PermissionDialog();
                dialog.setListener((event, flag) -> onLocationSettingsDialog(dialog, event, flag));
                // The dialog is not cancelable, so the flow can only continue or end through its
                // listener.
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "LOCATION_PERMISSION");
            } else {
                PermissionManager.getInstance().requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        new PermissionRequestHandler() {
                            @Override
                            public void onPermissionDenied(String denied) {
                                // A denial shows an error whose OK button finishes the activity.
                                showErrorMessage(OnBoarding.this, "Sorry, we need phone state permission to continue.");
                            }

                            @Override
                            @SuppressLint("MissingPermission")
                            public void onAllGranted() {
                                // Runs only after READ_PHONE_STATE is granted. The device id is
                                // saved before the first service request goes out.
                                AppState.saveDeviceId(getDeviceIdentifier());
                                goToPageFrom(OnBoarding.this, AppConstants.KEY_INIT_NAT);
                            }
                        });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only event ALLOW (any case) with flag 1 opens the location settings screen; every other
     * answer finishes the activity. locationSettingsPending is set first, so onResume reruns the
     * check when the user returns.
     */
    private void onLocationSettingsDialog(PermissionDialog dialog, String event, String flag) {
        if (event.equalsIgnoreCase("ALLOW") && flag.equalsIgnoreCase("1")) {
            locationSettingsPending = true;
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            dialog.dismiss();
        } else {
            finish();
        }
    }

    public final void goToPage(String serviceType) {
        requestService(serviceType);
    }

    /**
     * Adds four fields, only to checkImeiKey requests: the stored IMEI, the SIM serials, deviceId
     * under smsHashKey, and the value from getSerial. Other service types get the object back
     * unchanged.
     */
    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject jsonObject) {
        if (serviceType.equalsIgnoreCase(RequestKeys.checkImeiKey)) {
            jsonObject.put(RequestKeys.imeiKey, AppState.getImeiNumber());
            jsonObject.put(RequestKeys.simSerialKey, getSimSerials());
            jsonObject.put(RequestKeys.smsHashKey, deviceId );
            jsonObject.put(RequestKeys.dynaImgSlKey, getSerial(context));
        }

        return jsonObject;
    }

    /**
     * Drives the startup request chain by service type. KEY_INIT_NAT stores the decrypted request
     * list and asks for getPreLoginImg. That always leads on to checkImeiKey, whose response picks
     * the next screen.
     */
    @Override
    public void onServiceResponse(String serviceType, JSONObject jsonObject) {
        if (serviceType.equalsIgnoreCase(AppConstants.KEY_INIT_NAT)) {

            if (hasError()) {
                // On error, AppState.updateRequired chooses an update alert over a plain error
                // dialog, and either way the chain stops here. A response with neither an error
                // nor KEY_DATARESP also ends the chain, with nothing shown.
                if(AppState.updateRequired) showUpdateAlert(OnBoarding.this, getErrorMessage());
                else showErrorMessage(OnBoarding.this, getErrorMessage());
            } else if (jsonObject.containsKey(AppConstants.KEY_DATARESP)) {

                String data = (String) jsonObject.get(AppConstants.KEY_DATARESP);
                CryptoUtil util = new CryptoUtil();
                // KEY_DATASALT is the first argument and the KEY_DATARESP text the second. The
                // result is stored as the request list.
                String request = util.decryptAes(String.valueOf(jsonObject.get(AppConstants.KEY_DATASALT)), data);
                AppState.setRequestsList(request);

                requestService("getPreLoginImg");
            }
        } else if (serviceType.equalsIgnoreCase("getPreLoginImg")) {

            // A getPreLoginImg error is ignored: nothing is saved, but checkImeiKey is still
            // requested.
            if (!hasError()) {
                AppState.savePreLoginData(jsonObject);
            }

            requestService(RequestKeys.checkImeiKey);

        } else if (serviceType.equalsIgnoreCase(RequestKeys.checkImeiKey)) {
            if (hasError()) {
                // Here the update alert depends on getUpdateFlag() being non-null, not on
                // AppState.updateRequired.
                if (getUpdateFlag() != null)
                    showUpdateAlert(OnBoarding.this, getErrorMessage());
                else showErrorMessage(OnBoarding.this, getErrorMessage());
            } else {
                // String.valueOf turns a missing REGSMS into the text null rather than a null
                // reference.
                AppState.emptyText = String.valueOf(jsonObject.get("REGSMS"));

                // Each optional key below is stored only when it is present in the response.
                if (jsonObject.containsKey("DYNA_IMG_SL"))
                    saveSerial(context, String.valueOf(jsonObject.get("DYNA_IMG_SL")));

                if (jsonObject.containsKey("LOTTIE_JSON"))
                    saveLoader(context, String.valueOf(jsonObject.get("LOTTIE_JSON")));

                if (jsonObject.containsKey("DYNS_IMG"))
                    saveImageMain(context, String.valueOf(jsonObject.get("DYNS_IMG")));

                if(jsonObject.containsKey("URLLIST"))
                    AppState.saveUrlList((JSONArray) jsonObject.get("URLLIST"));

                if(jsonObject.containsKey("LITE_NRM_FLG"))
                    AppState.lastError = AppState.appMode = AppState.loginMode = String.valueOf(jsonObject.get(("LITE_NRM_FLG")));

                // A non-empty update flag shows the update prompt first. An empty, null or absent
                // flag goes straight to the avlKey test. Example: an empty flag with avlKey 1
                // leads to handleLoginResponse, and with avlKey 0 to openPreLogin.
                if (jsonObject.containsKey(RequestKeys.updFlagKey)) {
                    String updFlg = (String) jsonObject.get(RequestKeys.updFlagKey);
                    if (updFlg != null && !updFlg.equalsIgnoreCase("")) {
                        showUpdatePrompt((String) jsonObject.get(RequestKeys.appUrlKey), jsonObject);
                    } else {
                        // json-simple parses whole numbers as Long, which is why the value is cast
                        // and unboxed. avlKey must be present as a number here.
                        if (((long) jsonObject.get(RequestKeys.avlKey)) == 1) {
                            handleLoginResponse(jsonObject);
                        } else {
                            openPreLogin();
                        }
                    }
                }else {
                    if (((long) jsonObject.get(RequestKeys.avlKey)) == 1) {
                        handleLoginResponse(jsonObject);
                    } else {
                        openPreLogin();
                    }
                }

            }
        }

    }

    /**
     * Skips the prompt if the activity is already finishing. Otherwise the dialog is built on the
     * UI thread via runOnUiThread.
     */
    public void showUpdatePrompt(String updateUrl, final JSONObject jsonObject) {
        try {
            if (!isFinishing()) {
                runOnUiThread(() -> showUpdateDialog(updateUrl, jsonObject));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * The updateUrl argument is shown as the dialog's message text. UPDATE NOW leaves for the
     * store page. UPDATE LATER continues with the same avlKey decision used when no update is
     * flagged.
     */
    private void showUpdateDialog(String updateUrl, final JSONObject jsonObject) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(updateUrl)
                .setPositiveButton("UPDATE NOW", (dialog1, which) -> onUpdateNowClicked(dialog1, which))
                .setNegativeButton("UPDATE LATER", (dialog1, which) -> onUpdateLaterClicked(jsonObject, dialog1, which))
                .setCancelable(false)
                .show();

        // FLAG_SECURE keeps the dialog window out of screenshots and non-secure displays.
        if (AppState.secureDialogs)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Stores the user id, name and mobile number; String.valueOf turns a missing key into the text
     * null. It then marks AppState.loaded and opens PreLogin, unless a relaunch from recents exits
     * the app.
     */
    public void handleLoginResponse(JSONObject jsonObject) {

        AppState.loaded = true;
        AppState.saveUserId(String.valueOf(jsonObject.get(RequestKeys.userIdKey)));
        AppState.saveUserName(String.valueOf(jsonObject.get(RequestKeys.userNameKey)));
        AppState.saveMobileNumber(String.valueOf(jsonObject.get(RequestKeys.mobileNumberKey)));

        if (jsonObject.containsKey("TOPICS"))
            AppState.saveTopics((JSONArray) jsonObject.get("TOPICS"));

        if (getIntent().getData() == null) {
            // Same notification_type split as in routeLaunchIntent, but every target here is
            // PreLogin.
            if (getIntent().hasExtra("NOTIFY") || (getIntent().getExtras() != null && getIntent().getExtras().containsKey("notification_data"))) {
                String notification_action = "";
                if (getIntent().hasExtra("NOTIFY")) {
                    notification_action = getIntent().getStringExtra("NOTIFY");
                } else if (getIntent().getExtras().containsKey("notification_data")) {
                    notification_action = getIntent().getExtras().getString("notification_data");

                }
                if (notification_action.contains("notification_type")) {
                    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                        exitApp();
                    } else {
                        Intent in = new Intent(OnBoarding.this, PreLogin.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        in.putExtra("UPI_NOTIFY", notification_action);
                        startActivity(in);
                        finish();
                    }
                } else {
                    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                        exitApp();
                    } else {
                        Intent in = new Intent(OnBoarding.this, PreLogin.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        in.putExtra("NOTIFY_ACTION", notification_action);
                        startActivity(in);
                        finish();
                    }
                }
            } else {
                // Plain launch: PreLogin opens without clearing the task.
                startActivity(new Intent(OnBoarding.this, PreLogin.class));
                finish();
            }
        } else {
            // With intent data present, a NOTIFY extra takes priority over the data. NOTIFY is set
            // from a servicecode link or an action extra.
            if (getIntent().hasExtra("NOTIFY")) {
                String notify = getIntent().getStringExtra("NOTIFY");
                Intent in = new Intent(OnBoarding.this, PreLogin.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                in.putExtra("NOTIFY_ACTION", notify);
                startActivity(in);
                finish();
            } else {

                // Example: data ending in ?a=1 becomes ?a=1&init_type=01.
                final String data = getIntent().getData().toString().concat("&init_type=01");
                Intent in = new Intent(OnBoarding.this, PreLogin.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // FORWARD_RESULT hands this activity's pending result target to PreLogin, so a
                // caller that started OnBoarding for a result gets the result from PreLogin.
                in.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                in.putExtra("UPI_DATA", data);
                startActivity(in);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // context is reassigned to this activity before the request code is examined.
        context = this;
        if (requestCode == settingsRequestCode) {
            if (ContextCompat.checkSelfPermission(this, locationPermissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                ensureLocationEnabled();
            }
        } else if (requestCode == 201) {
            AppState.setBusy(false);
            if (resultCode == RESULT_OK && intent != null) {
                Intent result = new Intent();
                result.putExtra("response", intent.getStringExtra("response"));
                setResult(RESULT_OK, result);
                finish();
            } else {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @androidx.annotation.NonNull String[] permissions,
            @androidx.annotation.NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed to the shared PermissionManager, which is where the
        // requestPermissions callbacks in this activity are registered.
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }

    /**
     * Opens PreLogin as the root of a new task and closes this screen.
     */
    public void openPreLogin() {
        Intent in = new Intent(OnBoarding.this, PreLogin.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
    }

    /**
     * A stored non-empty IMEI is needed to go straight to HomeActivity with NEXT=LOGIN and the
     * data URI plus &init_type=01. Without one, the disclaimer flow starts.
     */
    public final void openHomeWithData() {
        try {
            if (AppState.getImeiNumber() != null && !AppState.getImeiNumber().equalsIgnoreCase("")) {
                final String data = getIntent().getData().toString().concat("&init_type=01");
                Intent in = new Intent(OnBoarding.this, HomeActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                in.putExtra("NEXT", "LOGIN");
                in.putExtra("UPI_DATA", data);
                startActivity(in);
                finish();
            } else {
                showDisclaimer(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * finish() is called first, then System.exit(0) ends the whole process, including any other
     * activities in it.
     */
    public final void exitApp() {
        finish();
        System.exit(0);
    }

    /**
     * Returns the installed versionName, or 1.0.0 when the package lookup fails.
     */
    public String getAppVersion() {
        String versionName = "1.0.0";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return versionName;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationSettingsPending) {
            // The flag is cleared before the recheck, so a later resume does not repeat the check.
            locationSettingsPending = false;
            ensureLocationEnabled();
        }

    }

    /**
     * Does nothing for a null or finishing activity. Otherwise the dialog is shown on that
     * activity's UI thread, and its OK button finishes OnBoarding.
     */
    public void showErrorMessage(final Activity activity, final String message) {
        try {
            if (activity == null || activity.isFinishing())
                return;
            activity.runOnUiThread(() -> showErrorDialog2(activity, message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void showErrorDialog2(Activity activity, String message) {
        new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which) -> onErrorDismissed(dialog1, which))
                .setCancelable(false)
                .show();
    }

    /**
     * Same checks as the inline token listener in fetchDynamicLink: the token is saved only for a
     * successful task with a non-null result.
     */
    public static void onTokenReceived(Task<String> task) {
        if (task.isSuccessful()) {
            if (task.getResult() != null) {
                String token = task.getResult();
                AppState.saveFcmToken(Objects.requireNonNull(token));

            }
        }
    }

    private void onDisclaimerResult(
            SharedPreferences sharedPreferences,
            Activity activity,
            String event
            ) {
        // PROCEED (any case) records the disclaimer as shown with a synchronous commit. It then
        // asks for location permission if coarse location is not granted, or checks providers if
        // it is. Any other event exits the app.
        if (event.equalsIgnoreCase("PROCEED")) {
            SharedPreferences.Editor e = sharedPreferences.edit();
            e.putBoolean("DISCLAIMER_SHOWN", true);
            e.commit();

            if (ContextCompat.checkSelfPermission(activity, locationPermissions[0])
                    != PackageManager.PERMISSION_GRANTED) {
                try {
                    PermissionDialog dialog = new PermissionDialog();
                    dialog.setListener((ev, flag)
                            -> onLocationPermissionDialog(dialog, ev, flag));
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "LOCATION_PERMISSION");
                } catch (Exception exception) {
                    // If the dialog cannot be shown, the activity finishes rather than going on
                    // without the permission.
                    finish();
                }
            } else ensureLocationEnabled();
        } else exitApp();
    }

    private void onLocationPermissionDialog(
            PermissionDialog dialog,
            String event,
            String flag
        ) {
        // ALLOW with flag 1 requests coarse and fine location through PermissionManager; anything
        // else finishes.
        if (event.equalsIgnoreCase("ALLOW") && flag.equalsIgnoreCase("1")) {
            dialog.dismiss();
            PermissionManager.getInstance().requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    }, new LocationPermissionCallback(this));
        } else finish();
    }

    /**
     * Same as onLocationPermissionDialog, except that the results go to
     * LocationPermissionRetryCallback. It is reached from the Proceed button of
     * showPermissionDialog.
     */
    private void onLocationPermissionRetry(
            PermissionDialog dialog,
            String event,
            String flag
        ) {
        if (event.equalsIgnoreCase("ALLOW") && flag.equalsIgnoreCase("1")) {
            dialog.dismiss();
            PermissionManager.getInstance().requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    }, new LocationPermissionRetryCallback(this));
        } else finish();
    }

    @Override
    public void onSecureProceed() {
        // Continues startup into the root and screen-sharing checks.
        runSecurityChecks();
    }

    public final void showDisclaimer(Activity activity) {
        // The preference file and the key are both DISCLAIMER_SHOWN. The same SharedPreferences
        // object goes to onDisclaimerResult, so its write lands where this read looks.
        SharedPreferences sharedPreferences =
                getSharedPreferences("DISCLAIMER_SHOWN", Context.MODE_PRIVATE);
        boolean value = false;
        if (sharedPreferences != null) {
            value = sharedPreferences.getBoolean("DISCLAIMER_SHOWN", false);
        }
        if (!value) {
            DisclaimerDialog dialog = DisclaimerDialog.newInstance();
            dialog.setListener(ev -> onDisclaimerResult(sharedPreferences, activity, ev));
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "DISCLAIMER");
        } else {
            // Once the disclaimer has been shown, later launches skip to the permission prompt if
            // coarse location is still missing, or straight to ensureLocationEnabled.
            if (ContextCompat.checkSelfPermission(activity, locationPermissions[0])
                    != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(
                        "The mobile app uses the read_phone_state/read_phone_numbers " +
                                "permission for monitoring, detecting and preventing fraud and " +
                                "cyber attacks.");
            } else ensureLocationEnabled();
        }
    }

    private void onProceedClicked(DialogInterface dialog, int which) {
        try {
            // Opens the retry PermissionDialog; if it cannot be shown, the activity finishes.
            PermissionDialog dialog2 = new PermissionDialog();
            dialog2.setListener((ev, fl)
                    -> onLocationPermissionRetry(dialog2, ev, fl));
            dialog2.setCancelable(false);
            dialog2.show(getSupportFragmentManager(), "LOCATION_PERMISSION");
        } catch (Exception e) {
            finish();
        }
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        // Cancel ends onboarding without asking again.
        finish();
    }

    public final void showPermissionDialog(String message) {
        try {
            new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton("Proceed", (dialog, which1) -> onProceedClicked(dialog, which1))
                    .setNegativeButton("Cancel", (dialog, which) -> onCancelClicked(dialog, which))
                    .setCancelable(false)
                    .show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onErrorDismissed(DialogInterface dialog, int which) {
        finish();
    }

    private void onUpdateLaterClicked(
            JSONObject jsonObject,
            DialogInterface dialog,
            int which
    ) {
        // Continues as if no update were flagged: avlKey 1 goes to handleLoginResponse, anything
        // else to openPreLogin.
        if (((long) jsonObject.get(RequestKeys.avlKey)) == 1) {
            handleLoginResponse(jsonObject);
        } else
            openPreLogin();
    }

    private void onUpdateNowClicked(DialogInterface dialog, int which) {
        // Opens AppState.playStoreUrl with ACTION_VIEW and then closes this screen.
        Intent browserIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(AppState.playStoreUrl));
        startActivity(browserIntent);
        finish();
    }

}

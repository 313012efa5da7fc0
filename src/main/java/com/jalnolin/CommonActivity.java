/*
 * Base activity for the app's screens. On creation it applies the saved language and fonts and
 * marks the window secure when AppState asks for it. It then runs a root check and an
 * installed-package check, and only after both pass does it pick a layout from the activity's
 * local class name. On start and resume it registers a connectivity receiver, shows a dialog on
 * the first presentation display, and warns when developer options and ADB are both on. Static
 * helpers keep device values in private SharedPreferences files, with the device identifier stored
 * encrypted. Alert methods post non-cancelable dialogs to the UI thread, and the logout and
 * session-expiry paths restart the app at OnBoarding in a cleared task.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.OnBoarding;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.SettingsWifiReceiver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.simple.JSONArray;

import org.greenrobot.eventbus.EventBus;
/**
 * Subclasses get their layout chosen in onCreate from getLocalClassName, so a new screen needs a
 * case in setLayoutForScreen or it opens with no content view. onResult here handles only
 * logout-type replies and passes the rest to BaseNetworkActivity.
 */
public abstract class CommonActivity extends BaseNetworkActivity {

    /**
     * Each key names both the SharedPreferences file and the entry inside it, so every stored
     * value lives alone in its own private file.
     */
    public static String encDinKey = "PREF_ENCDIN";
    /**
     * Holds whichever form was last touched: the plain text after loadEncDin, the encrypted text
     * after saveEncDin.
     */
    public static String encDin;
    public static String serialKey = "PREF_SERIAL";
    public static String serial;
    public static String loaderKey = "PREF_LOADER";
    public static String loader;
    public static String imageMainKey = "PREF_IMAGEMAIN";
    public static String imageMain;
    /**
     * Static, so the one language code read in onCreate is shared by every CommonActivity
     * instance; applyLanguage reads it from here.
     */
    public static String langCode;
    /**
     * Static and shared by all screens, so the 500 ms guard in allowClick spans activities, not
     * just one view.
     */
    public static long lastClickTime;
    public ImageView backButton;
    public TextView titleView;
    public BroadcastReceiver wifiReceiver;
    public FeedbackDialog feedbackSurvey;
    public FirebaseAnalytics analytics;
    private PresentationDialog presentationDialog;

    /**
     * Set by getSimSerials to the number of active subscriptions it saw; reset to 0 at the start
     * of each call.
     */
    public int subscriptionCount = 0;
    public String langName = "";
    /**
     * Opened in onCreate on the LANG_KEY file; applyLanguage writes to it when no language is
     * saved, so it must be assigned before that call.
     */
    public SharedPreferences prefs;

    /**
     * Reads the stored ciphertext and decrypts it with CryptoUtils; when nothing is stored it
     * returns null and skips decryption. Synchronized on the class, like the other preference
     * helpers, so reads and writes of these keys don't interleave.
     */
    public static synchronized String loadEncDin(Context context) {
        encDin = context.getSharedPreferences(encDinKey, Context.MODE_PRIVATE).getString(encDinKey, null);
        if (encDin != null) {
            CryptoUtils cryptoUtils = new CryptoUtils();
            encDin = cryptoUtils.decryptWithDbKey(encDin);
        }
        return encDin;
    }

    /**
     * A tap within 500 ms of the last accepted tap is refused and does not move lastClickTime.
     * Example: a tap accepted at 700 and a tap at 1000 give 300 < 500, so false; a tap at 1250 is
     * 550 after 700 and is accepted.
     */
    public static boolean allowClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * The maker is prepended only when the model doesn't already start with it, compared
     * case-sensitively. Example: maker "abc" and model "X1" give "Abc X1"; model "abc X1" gives
     * "Abc X1" without doubling the maker.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Returns null when nothing has been saved under this key.
     */
    public static synchronized String getImageMainPref(Context context) {
        imageMain = context.getSharedPreferences(imageMainKey, Context.MODE_PRIVATE).getString(imageMainKey, null);
        return imageMain;
    }

    public static synchronized String getLoaderPref(Context context) {
        loader = context.getSharedPreferences(loaderKey, Context.MODE_PRIVATE).getString(loaderKey, null);
        return loader;
    }

    /**
     * Returns "0" when nothing is stored; that default is kept in the static field but never
     * written back to preferences.
     */
    public static synchronized String getSerial(Context context) {
        serial = context.getSharedPreferences(serialKey, Context.MODE_PRIVATE).getString(serialKey, null);
        if (serial == null) {
            serial = "0";
        }
        return serial;
    }

    /**
     * Draws count characters uniformly from a 62-character set (the ten digits and each upper and
     * lower case letter once) using SecureRandom. A count of 0 gives an empty string; a negative
     * count makes the StringBuilder constructor throw.
     */
    public static String randomAlphanumeric(int count) {
        String CHAR_LIST =
                "0123456789" +
                        "qwertyuiop" +
                        "asd" +
                        "GHJKLZXCVBNM" +
                        "fghjklzxcvbnm" +
                        "QWERTYUIOPASDF";
        StringBuilder result = new StringBuilder(count);
        int random;
        Random randomobj = new SecureRandom();
        while (count-- != 0) {
            random = randomobj.nextInt(CHAR_LIST.length());
            result.append(CHAR_LIST.charAt(random));
        }
        return result.toString();
    }

    /**
     * The alert helpers share one pattern: skip when the activity is null or finishing, then build
     * the dialog on the UI thread. Exceptions while posting go to Crashlytics instead of crashing
     * the screen.
     */
    public void showUpdateAlert(final Activity activity, final String message) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> buildUpdateDialog(activity, message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void buildUpdateDialog(Activity activity, String message) {
        // Not cancelable, so back presses and outside taps can't dismiss it; the button is the
        // only way out, and it leaves for the store listing.
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("UPDATE NOW", (dialogInterface, which) -> openStoreListing(dialogInterface, which))
                .setCancelable(false).show();
        // The dialog has its own window, so the secure flag set on the activity in onCreate is
        // applied to it separately, after show() has created that window.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Opens AppState.playStoreUrl with ACTION_VIEW, then finishes this screen so that coming back
     * from the store does not land on it again.
     */
    private void openStoreListing(final DialogInterface dialog, final int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppState.playStoreUrl));
        startActivity(intent);
        finish();
    }

    public void hideSystemUi() {
        // Lets content lay out under the status bar and asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The translucent flag is cleared first because setStatusBarColor has no effect while it
        // is set; the transparent color then shows the layout drawn beneath.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The back arrow and the title both close the screen, and allowClick drops repeated taps
     * inside 500 ms.
     */
    private void onBackClick(View v) {
        if (allowClick()) {
            finish();
        }
    }


    private void onTitleClick(View v) {
        if (allowClick()) {
            finish();
        }
    }

    /**
     * Prefers the decrypted identifier stored by saveEncDin. On first use it builds one from
     * ANDROID_ID plus buildTimestampId and stores it encrypted, so later calls return the same
     * value. A non-null AppState.KEYSTORE replaces the result in every case, including after an
     * exception.
     */
    public String getDeviceIdentifier() {
        String androidId = "";
        try {
            // loadEncDin runs up to three times here, and each call re-reads preferences and
            // decrypts again.
            if (loadEncDin(this) != null && !loadEncDin(this).equalsIgnoreCase("")) {
                androidId = loadEncDin(this);
            } else {
                @SuppressLint("HardwareIds")
                String ssaid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // With no ANDROID_ID nothing is saved, and the result stays the empty string
                // unless KEYSTORE overrides it.
                if (ssaid != null) {
                    androidId = ssaid + buildTimestampId();
                    saveEncDin(this, androidId);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (AppState.KEYSTORE != null) {
            androidId = AppState.KEYSTORE;
        }
        return androidId;
    }

    /**
     * commit() writes synchronously; the method is synchronized on the class like the loaders.
     */
    public static synchronized void saveSerial(Context context, String serial) {
        SharedPreferences.Editor editor = context.getSharedPreferences(serialKey, Context.MODE_PRIVATE).edit();
        editor.putString(serialKey, serial);
        editor.commit();
    }

    /**
     * Same synchronous, class-synchronized write as saveSerial.
     */
    public static synchronized void saveImageMain(Context context, String imageMain) {
        SharedPreferences.Editor editor = context.getSharedPreferences(imageMainKey, Context.MODE_PRIVATE).edit();
        editor.putString(imageMainKey, imageMain);
        editor.commit();
    }

    /**
     * Encrypts before storing and leaves the ciphertext in the static encDin; callers that need
     * the plain value must go through loadEncDin.
     */
    public static synchronized void saveEncDin(Context context, String encDin) {
        SharedPreferences pref = context.getSharedPreferences(encDinKey, MODE_PRIVATE);
        CryptoUtils cryptoUtils = new CryptoUtils();
        CommonActivity.encDin = cryptoUtils.encryptWithDbKey(encDin);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(encDinKey, CommonActivity.encDin);
        editor.commit();
    }

    /**
     * Same synchronous, class-synchronized write as saveSerial.
     */
    public static synchronized void saveLoader(Context context, String imageLoader) {
        SharedPreferences.Editor editor = context.getSharedPreferences(loaderKey, Context.MODE_PRIVATE).edit();
        editor.putString(loaderKey, imageLoader);
        editor.commit();
    }

    /**
     * Returns true as soon as any installed package name, lowercased, contains any of the decoded
     * entries; both loops stop at the first match. Any exception, including one from the package
     * query, makes the result false.
     */
    public boolean hasScreenSharingApp() {
        boolean isScreenSharing = false;
        try {
            // Entries are kept hex-encoded and turned into strings at run time by HexDecoder; the
            // JSONArray serves only as a list.
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e6362632e70656e7461"));
            jsonArray.add(new HexDecoder().decodeHex("6f6e652e656e69782e736d73666f7277617264"));
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e66727a696e617070732e736d73666f7277617264"));
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e74656368696e6e6174652e616e64726f69642e736d73666f72776172646572"));
            jsonArray.add(new HexDecoder().decodeHex("656e73746f6e652e736d7366772e617070"));
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e646576656c6f706d656e742e666f7277617264736d73"));
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e6d79736d732e616e64726f69642e6d6972726f72"));
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e73757279616e6365736f6c7574696f6e732e736d73666f72776172646572"));
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e6c616e72656e736d732e617070"));
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e74656368696e6e6174652e616e64726f69642e736d73666f72776172646572"));
            jsonArray.add(new HexDecoder().decodeHex("636f6d2e6361727269657a2e666c75747465725f686262"));

            List<ApplicationInfo> packList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo packInfo : packList) {
                String name = packInfo.packageName;
                if (jsonArray.size() > 0) {
                    for (Object o : jsonArray) {
                        String apkString = (String) o;
                        if (name != null) {
                            // This is a substring test, so an entry also matches any longer
                            // package name that contains it.
                            if (name.toLowerCase().contains(apkString)) {
                                isScreenSharing = true;
                                break;
                            }
                        }
                    }
                }
                // Leaves the outer loop once the inner loop has found a match.
                if (isScreenSharing)
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            isScreenSharing = false;
        }
        return isScreenSharing;
    }

    /**
     * Gives 14 digits of local time in yyyyMMddHHmmss followed by 6 random characters, 20
     * characters in all. The fixed en-US locale keeps the output independent of the default locale
     * that applyLanguage sets.
     */
    public String buildTimestampId() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
        return sdf.format(cal.getTime()) + randomAlphanumeric(6);
    }

    @SuppressLint("MissingPermission")
    public String getSimSerials() {
        String subscriptionIds = "";
        try {
            subscriptionCount = 0;
            SubscriptionManager subscriptionManager = SubscriptionManager.from(getApplicationContext());
            List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (activeSubscriptionInfoList != null) {
                for (SubscriptionInfo subscriptionInfo : activeSubscriptionInfoList) {
                    if (subscriptionCount == 0) {
                        subscriptionIds = (String.valueOf(subscriptionInfo.getSubscriptionId()));
                    } else {
                        subscriptionIds = subscriptionIds + "@@@" + subscriptionInfo.getSubscriptionId();
                    }
                    subscriptionCount++;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (AppState.KEYALIAS != null) {
            subscriptionIds = AppState.KEYALIAS;
        }
        return subscriptionIds;
    }

    /**
     * Reads DEVELOPMENT_SETTINGS_ENABLED with a default of 0, so a missing setting counts as off.
     * Both branches read the same setting, and below API 16 the method returns false.
     */
    public boolean isDevSettingsEnabled() {
        boolean status = false;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            status = Settings.Secure
                    .getInt(getApplicationContext().getContentResolver(),
                            Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            status = Settings.Secure
                    .getInt(getApplicationContext().getContentResolver(),
                            Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        }
        return status;
    }

    /**
     * True only when ADB_ENABLED is exactly 1; a missing value reads as 0.
     */
    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /**
     * Sets or clears the given bits in the window's flags and pushes the attributes back. Example:
     * flags 0b0110 with bits 0b0100 and on false give 0b0010.
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
        final Window win = activity.getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Uppercases the first letter at the start or after whitespace and leaves every other
     * character as it is; a non-letter does not use up the pending capital. Example: "hello wORLD
     * 2x" becomes "Hello WORLD 2X". Null or empty input is returned unchanged.
     */
    public static String capitalizeWords(String str) {
        if (TextUtils.isEmpty(str)) return str;

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder sb = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Maps langCode, ignoring case, to a display name, one asset font placed in all six AppState
     * font slots, and a locale with country IN for the nine listed codes. Any other non-empty code
     * falls back to English with the Roboto fonts and en-US.
     */
    public void applyLanguage() {
        if (langCode != null && !langCode.equalsIgnoreCase("")) {
            Locale locale;
            if (langCode.equalsIgnoreCase("gu")) {
                langName = "ગુજરાતી";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "Gujarati.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "Gujarati.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "Gujarati.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "Gujarati.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "Gujarati.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "Gujarati.ttf");
                locale = new Locale("gu", "IN");
            } else if (langCode.equalsIgnoreCase("hi")) {
                langName = "हिंदी";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");
                locale = new Locale("hi", "IN");
            } else if (langCode.equalsIgnoreCase("bn")) {
                langName = "বাংলা";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "Bengali.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "Bengali.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "Bengali.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "Bengali.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "Bengali.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "Bengali.ttf");
                locale = new Locale("bn", "IN");
            } else if (langCode.equalsIgnoreCase("ml")) {
                langName = "മലയാളം";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "Malayalam.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "Malayalam.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "Malayalam.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "Malayalam.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "Malayalam.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "Malayalam.ttf");
                locale = new Locale("ml", "IN");
            } else if (langCode.equalsIgnoreCase("ta")) {
                langName = "தமிழ்";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "Tamil.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "Tamil.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "Tamil.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "Tamil.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "Tamil.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "Tamil.ttf");
                locale = new Locale("ta", "IN");
            } else if (langCode.equalsIgnoreCase("kn")) {
                langName = "ಕನ್ನಡ";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "Kannada.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "Kannada.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "Kannada.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "Kannada.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "Kannada.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "Kannada.ttf");
                locale = new Locale("kn", "IN");
            } else if (langCode.equalsIgnoreCase("mr")) {
                langName = "मराठी";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "Marathi.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "Marathi.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "Marathi.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "Marathi.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "Marathi.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "Marathi.ttf");
                locale = new Locale("mr", "IN");
            } else if (langCode.equalsIgnoreCase("te")) {
                langName = "తెలుగు";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "Telugu.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "Telugu.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "Telugu.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "Telugu.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "Telugu.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "Telugu.ttf");
                locale = new Locale("te", "IN");
            } else if (langCode.equalsIgnoreCase("ur")) {
                langName = "اردو";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), "urdu.ttf");
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), "urdu.ttf");
                AppState.fontLight = Typeface.createFromAsset(getAssets(), "urdu.ttf");
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), "urdu.ttf");
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), "urdu.ttf");
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), "urdu.ttf");
                locale = new Locale("ur", "IN");
            } else {
                langName = "English";
                AppState.fontBold = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_BOLD);
                AppState.fontMedium = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_MEDIUM);
                AppState.fontLight = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_LIGHT);
                AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_MEDIUM_2);
                AppState.fontRegular = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_REGULAR);
                AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_MEDIUM_3);
                locale = new Locale("en", "US");
            }
            // Sets the default locale and pushes it into the base context's resources, which
            // affects resources read after this call; that is why onCreate runs this before
            // setLayoutForScreen.
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        } else {
            langName = "English";
            AppState.fontBold = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_BOLD);
            AppState.fontMedium = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_MEDIUM);
            AppState.fontLight = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_LIGHT);
            AppState.fontMedium2 = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_MEDIUM_2);
            AppState.fontRegular = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_REGULAR);
            AppState.fontMedium3 = Typeface.createFromAsset(getAssets(), AppConstants.FONT_ROBOTO_MEDIUM_3);
            Locale locale = new Locale("en", "US");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
            // prefs must already be set here, which onCreate does just before calling
            // applyLanguage.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LANG_KEY", "en");
            editor.commit();
        }
        // Runs for every branch, after all the font fields have been replaced.
        AppState.shareFonts();
    }

    /**
     * screenName comes from getLocalClassName(), so it is the class name relative to the app
     * package. A name with no matching case leaves the content view unset.
     */
    public final void setLayoutForScreen(String screenName) {
        switch (screenName) {
            case "PreLanding":
                hideSystemUi();
                setContentView(R.layout.lc_pre_land);
                break;
            case "PostLanding":
                hideSystemUi();
                setContentView(R.layout.lc_post_land);
                break;
            case "HomeActivity":
                hideSystemUi();
                setContentView(R.layout.home_activity);
                break;
            case "FRMQuery":
                hideSystemUi();
                setContentView(R.layout.lc_frmquery);
                break;
            case "FRMChallenge":
                hideSystemUi();
                setContentView(R.layout.lc_frmchallenge);
                break;
            case "MobileRechargeOperator":
                hideSystemUi();
                setContentView(R.layout.lc_mobile_recharge_operator);
                break;
            case "MobilePlans":
                hideSystemUi();
                setContentView(R.layout.lc_mobile_plans);
                break;
            case "BillerSelection":
                hideSystemUi();
                setContentView(R.layout.lc_biller_selection);
                break;
            case "SchoolFeeSelection":
                hideSystemUi();
                setContentView(R.layout.lc_schoolfee_selection);
                break;
            case "BillerState":
                hideSystemUi();
                setContentView(R.layout.lc_biller_state);
                break;
            // Two screens share one layout here, as do the FRMSetReset cases below with the FRM
            // layouts.
            case "SilentSMSActivity":
            case "SilentMobileActivity":
                hideSystemUi();
                setContentView(R.layout.lc_silent_smsactivity);
                break;
            case "ValidatePin":
                hideSystemUi();
                setContentView(R.layout.lc_validate_pin);
                break;
            case "Sona":
                hideSystemUi();
                setContentView(R.layout.lc_sona);
                break;
            case "FatcaCountry":
                hideSystemUi();
                setContentView(R.layout.lc_fatca_country);
                break;
            case "HomeActivityLite":
                hideSystemUi();
                setContentView(R.layout.home_activity_lite);
                break;
            case "Calculator":
                hideSystemUi();
                setContentView(R.layout.lc_calculator);
                break;
            case "PreServiceLanding":
                hideSystemUi();
                setContentView(R.layout.lc_preservice_land);
                break;
            case "ServiceLanding":
                hideSystemUi();
                setContentView(R.layout.lc_service_land);
                break;
            case "FRMSetResetQuery":
                hideSystemUi();
                setContentView(R.layout.lc_frmquery);
                break;
            case "FRMSetResetChallenge":
                hideSystemUi();
                setContentView(R.layout.lc_frmchallenge);
                break;
            case "Complaints":
                hideSystemUi();
                setContentView(R.layout.lc_complaints);
                break;
            case "PreLogin":
                hideSystemUi();
                setContentView(R.layout.lc_prelogin);
                break;
            case "RegisterActivity":
                hideSystemUi();
                setContentView(R.layout.lcode_pre_land);
                break;
            case "BillComplaints":
                hideSystemUi();
                setContentView(R.layout.lc_bill_complaints);
                break;
            // Outside the app package getLocalClassName() gives the full class name.
            case "com.jalnolin.WebHelpActivity":
                hideSystemUi();
                setContentView(R.layout.lc_webhelp);
                break;
        }
        // These views are optional: layouts without R.id.back or R.id.title skip these steps
        // through the null checks.
        backButton = findViewById(R.id.back);
        if (backButton != null) {
            backButton.setOnClickListener(v -> onBackClick(v));
        }
        titleView = findViewById(R.id.title);
        if (titleView != null) {
            // AppState.fontBold must already be loaded, which onCreate ensures by running
            // applyLanguage before this method.
            titleView.setTypeface(AppState.fontBold);
            titleView.setOnClickListener(v -> onTitleClick(v));
            // A TITLE extra overrides the layout's title text, with each newline replaced by a
            // space.
            if (getIntent().hasExtra("TITLE")) {
                titleView.setText(getIntent().getStringExtra("TITLE").replace("\n", " "));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns the inherited context field; buildSetMpinDialog builds its dialog from it.
        context = this;
        // Records the most recently created screen globally; onResume passes it to isAdbEnabled.
        GlobalApp.currentActivity2 = CommonActivity.this;
        analytics = FirebaseAnalytics.getInstance(this);

        try {
            prefs = getSharedPreferences("LANG_KEY", Context.MODE_PRIVATE);
            langCode = prefs.getString("LANG_KEY", null);
            // Language and fonts are set before any layout work, so the title typeface and string
            // resources match the saved code.
            applyLanguage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        //Hide Screen Shot
        if (AppState.secureScreen) {
            // This applies only to the activity window; each alert dialog below sets the flag on
            // its own window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Crashlytics gets a user ID only when getUserId is non-null and non-empty.
        if (AppState.getUserId() != null && !AppState.getUserId().equalsIgnoreCase("")) {
            FirebaseCrashlytics.getInstance().setUserId(AppState.getUserId());
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            RootChecker rootChecker = new RootChecker();
            RootCheckResult result = rootChecker.check(context);
            // The layout is set only when the root check passes and hasScreenSharingApp finds no
            // match. Otherwise the screen stays without content, and the error alert's OK finishes
            // it.
            if (result == RootCheckResult.ALL_OK) {
                if (!hasScreenSharingApp()) {
                    setLayoutForScreen(getLocalClassName());
                } else {
                    showErrorAlert(CommonActivity.this, "Cannot open " + getResources().getString(R.string.app_name) + ", as phone contains screen sharing/SMS forwarding app");
                }
            } else {
                // Collection is switched on before logging, so this report is sent even if
                // collection had been disabled.
                crashlytics.setCrashlyticsCollectionEnabled(true);
                crashlytics.log("RootCheck:" + rootChecker.describe(result));
                crashlytics.recordException(new Exception("An exception occurred while root check at CommonActivity"));
                showErrorAlert(CommonActivity.this, getResources().getString(R.string.app_name) + " will not run on Rooted Devices");
            }
        } catch (Exception e) {
            // If the check throws, the exception is logged and recorded, and no alert is shown.
            crashlytics.log("Root Beer Check at CommonActivity:" + e);
            crashlytics.recordException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        if (presentationDialog != null) presentationDialog.dismiss();
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver was never registered; that and any other
            // failure are ignored.
            if (wifiReceiver != null)
                unregisterReceiver(wifiReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * Only the first presentation display gets a dialog. A new one replaces the previous one on every resume.
     */
    public final void checkPresentationDisplay() {
        try {
            DisplayManager displayManager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

                // With no presentation display nothing changes, so an earlier dialog stays up
                // until onDestroy.
                if (displays.length > 0) {
                    Display display = displays[0];
                    if (presentationDialog != null) presentationDialog.dismiss();
                    presentationDialog = new PresentationDialog(this, display);
                    presentationDialog.show();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a presentation display connected while the screen was paused is
        // picked up when it returns.
        checkPresentationDisplay();
        // Developer options and ADB must both be on, and OnBoarding is exempt. The alert only
        // links to settings and does not finish the screen, but every resume checks again.
        if (isDevSettingsEnabled() && isAdbEnabled(GlobalApp.currentActivity2)) {
            if (!getLocalClassName().equalsIgnoreCase("OnBoarding")) {
                showSettingsAlert(CommonActivity.this, getResources().getString(R.string.app_name) + " will not run if your device is enabled with USB-Debugging option. Kindly disable to continue.");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // One receiver per instance: the null check stops repeated stop/start cycles from
            // registering it again, and onDestroy unregisters it. OnBoarding never registers one.
            if (wifiReceiver == null && !getLocalClassName().equalsIgnoreCase("OnBoarding")) {
                wifiReceiver = new SettingsWifiReceiver(this);
                registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
            }
        } catch (Exception ignored) {
        }
    }

    public void showOkAlert(final Activity activity, final String message) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> showOkDialog(activity, message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * OK does nothing beyond closing the dialog, so the screen stays as it was.
     */
    private void showOkDialog(Activity activity, String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> noOp(dialogInterface, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Empty click handler, used where a button should only close its dialog.
     */
    public static void noOp(final DialogInterface dialog, final int which) {
    }

    public void showErrorAlert(final Activity activity, final String message) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> showErrorDialog(activity, message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same as showOkDialog except that OK finishes this activity; onCreate uses it to close
     * screens that fail the device checks.
     */
    private void showErrorDialog(Activity activity, String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> finishActivity(dialogInterface, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void finishActivity(final DialogInterface dialog, final int which) {
        finish();
    }

    public void showRestartAlert(final Activity activity, final String message) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> showRestartDialog(activity, message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * OK clears the default account, resets the session and restarts at OnBoarding in a fresh
     * task.
     */
    private void showRestartDialog(Activity activity, String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> logoutToOnBoarding(activity, dialogInterface, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The dialog and which parameters are unused, which lets onResult call this with null and 0.
     */
    private void logoutToOnBoarding(final Activity activity, final DialogInterface dialog, final int which) {
        AppState.setDefaultAccountNumber("");
        resetSession();
        Intent intent = new Intent(activity, OnBoarding.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the current task, so back cannot
        // return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void showFocusAlert(final Activity activity, final String message, final TextInputEditText textField) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> showFocusDialog(activity, message, textField));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * OK moves focus to the given field; a null field would throw only when the button is tapped.
     */
    private void showFocusDialog(Activity activity, String message, TextInputEditText textField) {
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> focusField(textField, dialogInterface, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static void focusField(final TextInputEditText textField, final DialogInterface dialog, final int which) {
        textField.requestFocus();
    }

    public void showSettingsAlert(final Activity activity, final String message) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> showSettingsDialog(activity, message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The only button opens developer settings; the dialog is not cancelable and nothing here
     * finishes the screen.
     */
    private void showSettingsDialog(Activity activity, String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("Go to Settings", (dialogInterface, which) -> openDevSettings(dialogInterface, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void openDevSettings(final DialogInterface dialog, final int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        //only open developer settings when an activity can handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        }
    }

    /**
     * Callback from FeedbackDialog. SKIP, and FEEDBACK with scores 7 to 10, submit through
     * requestService, whose reply in onResult logs the user out. SUBMIT0_8, SUBMIT9_10 and lower
     * FEEDBACK scores only close the sheet. A map without FEED_BACK_TYPE makes the switch throw on
     * null, and the empty catch swallows it, leaving the sheet open.
     */
    private void handleFeedback(HashMap<String, String> feedBackMap) {
        try {
            switch (feedBackMap.get("FEED_BACK_TYPE")) {
                case "SKIP":
                    feedbackSurvey.dismissSheet();
                    AppState.sessionKey = "SKIP";
                    requestService("submitFeedbackNPS");
                    break;
                case "SUBMIT0_8":
                    feedbackSurvey.dismissSheet();
                    break;
                case "FEEDBACK":
                    AppState.sessionKey = "FEEDBACK";
                    // A FEEDBACK entry without FEED_BACK_NO does nothing, not even close the
                    // sheet.
                    if (feedBackMap.containsKey("FEED_BACK_NO")) {
                        // Scores are compared as strings, so "07" or " 9" would not match and
                        // would only close the sheet.
                        if (feedBackMap.get("FEED_BACK_NO").equalsIgnoreCase("7") || feedBackMap.get("FEED_BACK_NO").equalsIgnoreCase("8") ||
                                feedBackMap.get("FEED_BACK_NO").equalsIgnoreCase("9") || feedBackMap.get("FEED_BACK_NO").equalsIgnoreCase("10")) {
                            // A missing LIKE or UNLIKE key stores null in these fields.
                            AppState.hashValue = feedBackMap.get("LIKE");
                            AppState.saltValue = feedBackMap.get("UNLIKE");
                            feedbackSurvey.dismissSheet();
                            requestService("submitFeedbackNPS");
                        } else {
                            feedbackSurvey.dismissSheet();
                        }
                    }
                    break;
                case "SUBMIT9_10":
                    feedbackSurvey.dismissSheet();
                    break;
            }
        } catch (Exception ignored) {

        }
    }

    public final void startFeedbackSurvey() {
        // Passes handleFeedback as the callback, so the survey's result comes back through the
        // switch above; any earlier feedbackSurvey reference is replaced.
        feedbackSurvey = new FeedbackDialog(CommonActivity.this, AppState.getAccountObject(), CommonActivity.this::handleFeedback);
        feedbackSurvey.show2(0);
    }

    /**
     * Sliding timeout: returns false and clears the login state when more than AppState.retryLimit
     * minutes have passed since lastSync; otherwise it restarts the window from now and returns
     * true. Example: retryLimit 5, lastSync 10:00 and now 10:06 give a deadline of 10:05, which is
     * before now, so the session ends; at 10:04 lastSync moves to 10:04. When not logged in it
     * returns true and changes nothing.
     */
    public boolean checkSessionTimeout() {
        if (AppState.loggedIn) {
            Calendar now = Calendar.getInstance();
            // The first check after login starts the window without comparing.
            if (AppState.lastSync == null) {
                AppState.lastSync = Calendar.getInstance();
            } else {
                // add() turns lastSync into the deadline in place; both branches then replace it,
                // so the change is not seen afterwards.
                AppState.lastSync.add(Calendar.MINUTE, AppState.retryLimit);
                // Calendar.compareTo returns 1 only when now is strictly later, so reaching the
                // exact deadline still counts as active.
                if (now.compareTo(AppState.lastSync) == 1) {
                    AppState.setLoggedIn(false);
                    AppState.setMenuObject(null);
                    AppState.setNetworkOk(null);
                    AppState.setStateName(null);
                    AppState.setSessionFlag(null);
                    AppState.setDefaultAccountNumber(null);
                    resetSession();
                    AppState.lastSync = null;
                    return false;
                } else {
                    AppState.lastSync = Calendar.getInstance();
                }
            }
        }
        return true;
    }

    public void showLogoutAlert(final Activity activity, final String message) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> showLogoutDialog(activity, message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * OK goes on to onLogoutConfirm; CANCEL only closes the dialog.
     */
    private void showLogoutDialog(Activity activity, String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> onLogoutConfirm(dialogInterface, which))
                .setNegativeButton("CANCEL", (dialogInterface, which) -> ignoreDialog(dialogInterface, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * With statusFlag "Y" and lastError not "L", the feedback survey comes first and only its
     * submitting paths lead to logout; otherwise doLogout is requested directly. A null
     * statusFlag, or a null lastError after a "Y", makes this throw.
     */
    private void onLogoutConfirm(final DialogInterface dialog, final int which) {
        if (AppState.statusFlag.equalsIgnoreCase("Y") && !AppState.lastError.equalsIgnoreCase("L")) {
            startFeedbackSurvey();
        } else {
            requestService("doLogout");
        }
    }

    public static void ignoreDialog(final DialogInterface dialog, final int which) {
    }

    /**
     * doLogout, and submitFeedbackNPS (sent with SERVICE_CODE LOGOUT), end the login whatever the
     * reply: the app starts again at OnBoarding, as on the restart alert.
     */
    @Override
    public void onResult(String serviceType, String result) {
        // logoutToOnBoarding ignores its dialog arguments, so null and 0 are passed here.
        if (serviceType.equalsIgnoreCase("doLogout") || serviceType.equalsIgnoreCase(AppConstants.METHOD_SUBMIT_FEEDBACK_NPS)) {
            logoutToOnBoarding(this, null, 0);
        } else {
            super.onResult(serviceType, result);
        }
    }

    /**
     * Returns false only for a connected or connecting Wi-Fi network. Mobile, any other network
     * type, no active network and any exception all return true.
     */
    public boolean isOnMobileData() {
        try {
            boolean isConnected = false;
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                isConnected = true;
            }
            if (isConnected) {
                // activeNetwork is non-null here because isConnected is set only after the null
                // check.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    public void showSetMpinAlert(final Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> buildSetMpinDialog(activity));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Built from the context field set in onCreate rather than the activity argument. SET MPIN
     * opens PostLanding, and CANCEL posts a HOME navigation event.
     */
    private void buildSetMpinDialog(Activity activity) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage("You need to create an MPIN to Proceed. Please use Forgot MPIN to set your MPIN")
                .setPositiveButton("SET MPIN", (dialogInterface, which) -> openSetMpin(activity, dialogInterface, which))
                .setNegativeButton("CANCEL", (dialogInterface, which) -> goHome(dialogInterface, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void openSetMpin(final Activity activity, final DialogInterface dialog, final int which) {
        // The TITLE extra is the one setLayoutForScreen shows in the title view; the result comes
        // back to onActivityResult under REQUEST_SET_MPIN.
        Intent intent = new Intent(activity, PostLanding.class);
        intent.putExtra("OPEN", "SET_MPIN");
        intent.putExtra("TITLE", getResources().getString(R.string.forgot_mpin));
        startActivityForResult(intent, AppConstants.REQUEST_SET_MPIN);
    }

    public static void goHome(final DialogInterface dialog, final int which) {
        // Sticky post: the last NavigationEvent stays on the default EventBus, so a subscriber
        // that registers later still receives it.
        EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
    }

    public void showSessionExpiredAlert(final Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> buildSessionExpiredDialog(activity));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void buildSessionExpiredDialog(Activity activity) {
        // OK is the only way out and always restarts at OnBoarding with the session reset.
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage("Session Expired! Please LOGIN again")
                .setPositiveButton("OK", (dialogInterface, which) -> restartToOnBoarding(activity, dialogInterface, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Same steps as logoutToOnBoarding: empty the default account, call resetSession, then start
     * OnBoarding in a cleared task and finish this screen.
     */
    private void restartToOnBoarding(final Activity activity, final DialogInterface dialog, final int which) {
        AppState.setDefaultAccountNumber("");
        resetSession();
        Intent intent = new Intent(activity, OnBoarding.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

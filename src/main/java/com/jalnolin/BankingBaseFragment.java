/*
 * Shared behaviour for the banking screens that extend this class. It posts modal alerts to the UI
 * thread, fills account spinners from the FRMAC array in AppState.setSettings, and keeps device
 * values in per-key SharedPreferences files. It also runs a stepped transaction flow: flowStep
 * moves from "1" to "2" (request sent with mpinValue and otpValue cleared) to "3" (request sent
 * with the entered PIN and OTP), each time through requestService. Between steps, JSON passes
 * through handleMpinOtpResponse or showConfirmSheet and then the FRM handlers, which may launch
 * FRMChallenge and resume in onActivityResult. onCreate starts MobileAPI collection, whose payload
 * later travels as FRM_KEY.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.FRMChallenge;
import com.jalnolin.jkbmpay.OnBoarding;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;
import com.poovam.pinedittextfield.LinePinField;
import com.rsa.mobilesdk.sdk.CollectionModuleCallback;
import com.rsa.mobilesdk.sdk.CollectionModuleResponse;
import com.rsa.mobilesdk.sdk.MobileAPI;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
import androidx.browser.customtabs.CustomTabsIntent;
/**
 * Base fragment with shared alert dialogs, account pickers and the transaction confirmation flow.
 */
public abstract class BankingBaseFragment extends AppFragment {

    /**
     * Kept in a field so the feedback callback, which runs after construction, can dismiss the
     * same sheet. Each showNpsFeedback call replaces it.
     */
    public FeedbackDialog npsDialog;

    /**
     * Opens the feedback sheet and acts on the map it reports. SKIP, and a FEEDBACK score of 7 to
     * 10, both set AppState.sessionKey to the case name, dismiss the sheet and call
     * requestService("submitFeedbackNPS"). A lower score only dismisses, and SUBMIT0_8 or
     * SUBMIT9_10 also only dismiss. An unknown type does nothing. A null FEED_BACK_TYPE makes the
     * string switch throw, and that exception is caught here like any other in the handler.
     */
    public final void showNpsFeedback() {
        npsDialog = new FeedbackDialog(getActivity(), AppState.getAccountObject(), map -> {
            try {
                String type = (String) map.get("FEED_BACK_TYPE");
                switch (type) {
                    case "SKIP":
                        npsDialog.dismissSheet();
                        AppState.sessionKey = "SKIP";
                        requestService("submitFeedbackNPS");
                        break;
                    case "FEEDBACK":
                        AppState.sessionKey = "FEEDBACK";
                        // Without FEED_BACK_NO the sheet stays open, although sessionKey has
                        // already been set to FEEDBACK.
                        if (map.containsKey("FEED_BACK_NO")) {
                            // Scores are compared as text, so only "7", "8", "9" and "10" pass.
                            // Any other text, such as "07" or " 9", falls through to the
                            // dismiss-only branch.
                            if (((String) map.get("FEED_BACK_NO")).equalsIgnoreCase("7") ||
                                    ((String) map.get("FEED_BACK_NO")).equalsIgnoreCase("8") ||
                                    ((String) map.get("FEED_BACK_NO")).equalsIgnoreCase("9") ||
                                    ((String) map.get("FEED_BACK_NO")).equalsIgnoreCase("10")) {
                                // LIKE and UNLIKE are written into AppState.hashValue and
                                // AppState.saltValue before requestService runs, so the values are
                                // already in AppState when the request starts.
                                AppState.hashValue = (String) map.get("LIKE");
                                AppState.saltValue = (String) map.get("UNLIKE");
                                npsDialog.dismissSheet();
                                requestService("submitFeedbackNPS");
                            } else {
                                npsDialog.dismissSheet();
                            }
                        }
                        break;
                    // Both submit types only close the sheet. No request is sent from this handler
                    // for them.
                    case "SUBMIT0_8":
                    case "SUBMIT9_10":
                        npsDialog.dismissSheet();
                        break;
                }
            } catch (Exception e) {
            }
        });
        npsDialog.show2(0);
    }

    /**
     * Called by the spinner listener in populateAccountSpinner after each selection. It receives
     * the whole account map, not the chosen entry. The chosen grouped number is already in the
     * edit text. Each map value holds eight fields joined by "@@@": SCHEME_DESC, AVLBAL, SOL_ID,
     * ACNAME, CUST_TYPE, SCHEME_CODE, IS_NRE, SCHEME_TYPE.
     */
    public abstract void onAccountChanged(HashMap<String, String> map);

    /**
     * Receives the dialog result modes this class does not finish by itself. RESEND_BEN_OTP
     * arrives with flowStep unchanged. Any other unrecognised mode arrives after flowStep has been
     * reset to "1".
     */
    public abstract void handleOtpAction(String action);

    /**
     * Assigned as the last step of onCreate's try block, so it stays unset if an earlier step
     * there throws.
     */
    public FirebaseAnalytics analytics;

    /**
     * Created and initialised in onCreate and released in onDestroy. Its collectInfo callback
     * fills collectionPayload.
     */
    public MobileAPI mobileApi;

    /**
     * Returned as is by getPendingKey. Nothing in this class assigns it after construction.
     */
    public String pendingKey = "";
    /**
     * Empty until MobileAPI's collectInfo succeeds. The FRM handlers send it as FRM_KEY when it is
     * non-empty, and otherwise fall back to the FRM_KEY fragment argument.
     */
    public String collectionPayload = "";
    /**
     * Filled by buildMenuItems, which appends without clearing first.
     */
    public ArrayList<ServiceItem> menuItems = new ArrayList<>();
    /**
     * Stage of the confirmation flow: "1" before or after an abandoned confirmation, "2" once the
     * request has gone out with credentials cleared, "3" once it has gone out with credentials or
     * without needing any.
     */
    public String flowStep = "1";
    /**
     * mpinValue and otpValue hold entered values only for a SUBMIT at step "3". Every path that
     * sets step "2", or a credential-free "3", clears them first. The PIN dialogs hand (action,
     * PIN, OTP), so mpinValue holds the PIN and otpValue the OTP: the screens send mpinValue as
     * TRAN_PIN and otpValue as OTP.
     */
    public String mpinValue = "";
    public String otpValue = "";
    /**
     * Last NEXT_METHOD seen by the FRM handlers. showConfirmSheet and handleMpinOtpResponse reset
     * it to empty. A later response without the key reuses the earlier value.
     */
    public String nextMethod = "";
    /**
     * Set together with otpRequired from MPIN_REQ and OTP_REQ. A missing key reads as the text
     * "null" through String.valueOf, so it counts as not required. The FRM handlers and
     * onActivityResult use the pair to choose between reopening PIN inputs and sending step "3"
     * with empty credentials.
     */
    public boolean mpinRequired = false;
    public boolean otpRequired = false;
    /**
     * Holds either a ConfirmPinDialog (from showConfirmSheet or REQUEST_PIN_CONFIRM) or a
     * PinEntryDialog (from handleMpinOtpResponse). Later code casts it to the type its own path
     * expects, so each handler must only run after its matching dialog was opened.
     */
    public BaseDialogFragment activeDialog;
    /**
     * Filled by applyLanguage with a display label for the stored code.
     */
    public String languageName = "";
    public String languageCode = "";
    /**
     * Number of active subscriptions counted by the last getSimSubscriptionIds call. Each call
     * resets it to 0 first.
     */
    public int simCount = 0;

    /**
     * Holds the encrypted text after saveDin but the decrypted text after getDin, so read the
     * value through getDin rather than from this field.
     */
    public static String cachedDin;
    /**
     * Serves as both the SharedPreferences file name and the key inside that file. The other
     * preference helpers below follow the same pattern.
     */
    public static String dinPrefKey = "PREF_ENCDIN";

    /**
     * Encrypts the input with CryptoUtils.encryptWithDbKey and writes it with commit(), which
     * blocks until the write is done. Because the method is static synchronized, it shares the
     * class lock with every other preference helper here.
     */
    public synchronized static void saveDin(Context context, String input) {
        SharedPreferences prefs =
                context.getSharedPreferences(dinPrefKey, Context.MODE_PRIVATE);

        cachedDin = new CryptoUtils().encryptWithDbKey(input);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(dinPrefKey, cachedDin);
        editor.commit();
    }

    /**
     * Reads the stored text and decrypts it, or returns null when nothing was saved. Every call
     * reads the preferences and decrypts again, because the static field is overwritten rather
     * than checked first.
     */
    public synchronized static String getDin(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(dinPrefKey, Context.MODE_PRIVATE);
        cachedDin = prefs.getString(dinPrefKey, null);
        if (cachedDin != null) {
            cachedDin = new CryptoUtils().decryptWithDbKey(cachedDin);
        }
        return cachedDin;
    }

    /**
     * Uses the same encrypted scheme as the DIN, in a preferences file of its own. Like cachedDin,
     * this field holds the encrypted form after a save and the plain form after a read.
     */
    public static String showMaximoValue;
    public static String showMaximoPrefKey = "PREF_SHOWMAXIMO";

    /**
     * Encrypts and commits in the same way as saveDin.
     */
    public synchronized static void saveShowMaximo(Context context, String input) {
        SharedPreferences prefs =
                context.getSharedPreferences(showMaximoPrefKey, Context.MODE_PRIVATE);

        showMaximoValue = new CryptoUtils().encryptWithDbKey(input);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(showMaximoPrefKey, showMaximoValue);
        editor.commit();
    }

    /**
     * Returns the decrypted value, or null when nothing has ever been saved.
     */
    public synchronized static String getShowMaximo(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(showMaximoPrefKey, Context.MODE_PRIVATE);
        showMaximoValue = prefs.getString(showMaximoPrefKey, null);
        if (showMaximoValue != null) {
            showMaximoValue = new CryptoUtils().decryptWithDbKey(showMaximoValue);
        }
        return showMaximoValue;
    }


    /**
     * Same encrypted storage scheme again, kept in a separate preferences file under its own key.
     */
    public static String showFingerprintValue;
    public static String showFingerprintPrefKey = "PREF_SHOWFPRINT";

    /**
     * Encrypts and commits in the same way as saveDin.
     */
    public synchronized static void saveFingerprintFlag(Context context, String input) {
        SharedPreferences prefs =
                context.getSharedPreferences(showFingerprintPrefKey, Context.MODE_PRIVATE);

        showFingerprintValue = new CryptoUtils().encryptWithDbKey(input);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(showFingerprintPrefKey, showFingerprintValue);
        editor.commit();
    }

    /**
     * Returns the decrypted value, or null when it was never saved.
     */
    public synchronized static String getShowFingerprint(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(showFingerprintPrefKey, Context.MODE_PRIVATE);
        showFingerprintValue = prefs.getString(showFingerprintPrefKey, null);
        if (showFingerprintValue != null) {
            showFingerprintValue = new CryptoUtils().decryptWithDbKey(showFingerprintValue);
        }
        return showFingerprintValue;
    }


    /**
     * Unlike the values above, this one is stored and cached as plain text, and no read helper is
     * paired with it.
     */
    public static String slotsValue;
    public static String slotsPrefKey = "PREF_SLOTSL";

    public synchronized static void saveSlots(Context context, String input) {
        SharedPreferences prefs =
                context.getSharedPreferences(slotsPrefKey, Context.MODE_PRIVATE);
        slotsValue = input;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(slotsPrefKey, slotsValue);
        editor.commit();
    }

    /**
     * Unlike the other key fields, this one has no companion field holding a copy of the value.
     */
    public static String fcmNotifyPrefKey = "PREF_FCMNOTIFYREG";

    /**
     * Writes the given text as is, without encryption, and commits it.
     */
    public synchronized static void savePushRegistration(Context context, String input) {
        SharedPreferences prefs =
                context.getSharedPreferences(fcmNotifyPrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(fcmNotifyPrefKey, input);
        editor.commit();
    }

    /**
     * Stripped out of amount text by stripAmountFormatting.
     */
    public static String rupeeSymbol = "\u20B9";

    /**
     * Reads the saved code from the LANG_KEY preferences file and switches fonts and locale to
     * match. Each of the nine codes gu, hi, bn, ml, ta, kn, mr, te and ur loads one script font
     * into all six AppState typeface slots and sets Locale(code, "IN"). Matching ignores case, so
     * "HI" takes the hi branch. Any other non-empty code gets the Roboto set and en_US.
     */
    public void applyLanguage() {
        try {
            SharedPreferences prefs =
                    requireActivity().getSharedPreferences("LANG_KEY", Context.MODE_PRIVATE);
            languageCode = prefs.getString("LANG_KEY", null);
            if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                if (languageCode.equalsIgnoreCase("gu")) {
                    languageName = "ગુજરાતી";
                    // The same asset is loaded six times, once per slot. If loading fails, the
                    // outer catch records the exception, and the slots set before the failure keep
                    // their new fonts.
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "Gujarati.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "Gujarati.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "Gujarati.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "Gujarati.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "Gujarati.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "Gujarati.ttf");

                    Locale locale = new Locale("gu", "IN");
                    // Both settings are needed. Locale.getDefault drives formatting that reads the
                    // default locale, such as isSingleDecimal's separator, while the resource
                    // configuration picks which localized resources load.
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    // Only the base context's resources are updated. Views already showing text
                    // keep it until they set it again.
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else if (languageCode.equalsIgnoreCase("hi")) {
                    languageName = "हिंदी";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "Devanagari.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "Devanagari.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "Devanagari.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "Devanagari.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "Devanagari.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "Devanagari.ttf");

                    Locale locale = new Locale("hi", "IN");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else if (languageCode.equalsIgnoreCase("bn")) {
                    languageName = "বাংলা";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "Bengali.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "Bengali.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "Bengali.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "Bengali.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "Bengali.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "Bengali.ttf");

                    Locale locale = new Locale("bn", "IN");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else if (languageCode.equalsIgnoreCase("ml")) {
                    languageName = "മലയാളം";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "Malayalam.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "Malayalam.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "Malayalam.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "Malayalam.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "Malayalam.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "Malayalam.ttf");

                    Locale locale = new Locale("ml", "IN");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else if (languageCode.equalsIgnoreCase("ta")) {
                    languageName = "தமிழ்";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "Tamil.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "Tamil.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "Tamil.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "Tamil.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "Tamil.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "Tamil.ttf");

                    Locale locale = new Locale("ta", "IN");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else if (languageCode.equalsIgnoreCase("kn")) {
                    languageName = "ಕನ್ನಡ";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "Kannada.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "Kannada.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "Kannada.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "Kannada.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "Kannada.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "Kannada.ttf");

                    Locale locale = new Locale("kn", "IN");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else if (languageCode.equalsIgnoreCase("mr")) {
                    languageName = "मराठी";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "Marathi.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "Marathi.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "Marathi.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "Marathi.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "Marathi.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "Marathi.ttf");

                    Locale locale = new Locale("mr", "IN");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else if (languageCode.equalsIgnoreCase("te")) {
                    languageName = "తెలుగు";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "Telugu.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "Telugu.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "Telugu.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "Telugu.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "Telugu.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "Telugu.ttf");

                    Locale locale = new Locale("te", "IN");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else if (languageCode.equalsIgnoreCase("ur")) {
                    languageName = "اردو";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), "urdu.ttf");
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), "urdu.ttf");
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), "urdu.ttf");
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), "urdu.ttf");
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), "urdu.ttf");
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), "urdu.ttf");

                    Locale locale = new Locale("ur", "IN");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                } else {
                    languageName = "English";
                    AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_BOLD);
                    AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_MEDIUM);
                    AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_LIGHT);
                    AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_MEDIUM_2);
                    AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_REGULAR);
                    AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_MEDIUM_3);

                    Locale locale = new Locale("en", "US");
                    Locale.setDefault(locale);
                    final Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    requireActivity().getBaseContext().getResources().updateConfiguration(
                            configuration,
                            requireActivity().getBaseContext().getResources().getDisplayMetrics()
                    );
                }
            } else {
                languageName = "English";
                AppState.typefaceBold = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_BOLD);
                AppState.typefaceMedium = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_MEDIUM);
                AppState.typefaceLight = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_LIGHT);
                AppState.typefaceMedium2 = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_MEDIUM_2);
                AppState.typefaceText = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_REGULAR);
                AppState.typefaceMedium3 = Typeface.createFromAsset(requireActivity().getAssets(), AppConstants.FONT_ROBOTO_MEDIUM_3);

                Locale locale = new Locale("en", "US");
                Locale.setDefault(locale);
                final Configuration configuration = new Configuration();
                configuration.locale = locale;
                requireActivity().getBaseContext().getResources().updateConfiguration(
                        configuration,
                        requireActivity().getBaseContext().getResources().getDisplayMetrics()
                );

                // After "en" is saved, later calls take the non-empty path. Because "en" is none
                // of the nine codes, they end in the same English branch through the final else.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LANG_KEY", "en");
                editor.commit();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Can be called from any thread, because the dialog is built inside runOnUiThread. Nothing is
     * shown when the fragment has no activity or the activity is finishing. Exceptions raised
     * while posting are recorded to Crashlytics. Most wrappers below follow this pattern.
     */
    public void showErrorOnUi(String error) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showOkMessageDialog(error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The OK button of this dialog finishes the hosting activity.
     */
    public void showFinishMessageOnUi(String error) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showFinishDialog(error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Routes to showTitleFinishDialog, whose OK finishes the activity. The arguments arrive as
     * (message, title) and are passed on as (title, message).
     */
    public void showTitledMessageOnUi(String error, String title) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showTitleFinishDialog(title, error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * On OK, focus returns to whichever PIN dialog in activeDialog is still visible, so the user
     * can retry without restarting the flow.
     */
    public void showConfirmMessageOnUi(String error) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showConfirmMessageDialog(error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The OK handler casts activeDialog to ConfirmPinDialog whenever it is visible, so call this
     * only while a ConfirmPinDialog is active. showConfirmMessageOnUi handles both dialog types.
     */
    public void showConfirmPinMessageOnUi(String error) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showConfirmPinMessageDialog(error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * OK opens url in a Custom Tab through openImageViewer, while CANCEL only closes the dialog.
     */
    public void showOpenImageOnUi(String error, String url) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showOpenImageDialog(error, url));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * OK moves focus back to edittext, so input resumes at that field.
     */
    public void showTextInputMessageOnUi(String error, TextInputEditText edittext) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showTextInputErrorDialog(error, edittext));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Takes (message, field, title). Its button label is the lblok string resource instead of the
     * literal "OK" used by most dialogs here.
     */
    public void showTextInputDialogOnUi(String error, TextInputEditText edittext, String title) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showTextInputDialog(title, error, edittext));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * OK moves focus back to the pin field.
     */
    public void showPinFieldMessageOnUi(String error, LinePinField pinfield) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showPinFieldDialog(error, pinfield));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The dialog offers only OK, which calls requestService("doLogout").
     */
    public void showLogoutMessageOnUi(String error) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showLogoutAlertDialog(error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * OK returns focus to the PinView.
     */
    public void showPinViewMessageOnUi(String error, PinView pinview) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showPinViewDialog(error, pinview));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Routes to showTitledMessageDialog, whose OK only closes the dialog and leaves the activity
     * running. Compare showTitledMessageOnUi, whose OK finishes the activity.
     */
    public void showTitledFinishOnUi(String error, String title) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showTitledMessageDialog(title, error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The argument order differs from showActionDialog. setMpin becomes the OPEN extra, title the
     * TITLE extra, and actionName the label of the button that starts cls.
     */
    public void showActionDialogOnUi(String error, String setMpin, String title, String actionName, Class<?> cls) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showActionDialog(error, actionName, cls, setMpin, title));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Unlike the message wrappers, this one has no activity check. When the fragment is detached,
     * getActivity() returns null, the exception is recorded, and the response is not handled.
     */
    public void handleMpinOtpOnUi(JSONObject resp, String method) {
        try {
            getActivity().runOnUiThread(() -> handleMpinOtpResponse(resp, method));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Pairs with handleMpinOtpOnUi, because the step it runs casts activeDialog to PinEntryDialog.
     */
    public void handleFrmNextStepOnUi(JSONObject resp, String method) {
        try {
            getActivity().runOnUiThread(() -> handleFrmNextStep(resp, method));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Pairs with showConfirmSheetOnUi. The step it runs casts activeDialog to ConfirmPinDialog and
     * uses REQUEST_FRM_CHALLENGE_TXN as the challenge request code.
     */
    public void handleFrmNextStepTxnOnUi(JSONObject resp, String method) {
        try {
            getActivity().runOnUiThread(() -> handleFrmNextStepTxn(resp, method));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Reorders the arguments for showConfirmSheet: json and paramList swap places, and header
     * moves ahead of methodName.
     */
    public void showConfirmSheetOnUi(ArrayList<HashMap<String, String>> paramList, JSONObject json, boolean showTnC, boolean allowRemarks, String methodName, String header) {
        try {
            getActivity().runOnUiThread(() -> showConfirmSheet(json, paramList, showTnC, allowRemarks, header, methodName));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Dismisses the dialog only if it is visible. The field still references it afterwards, so the
     * isVisible checks elsewhere in this class keep a closed dialog from being reused.
     */
    public void dismissActiveDialog() {
        try {
            if (activeDialog != null && activeDialog.isVisible()) {
                activeDialog.dismiss();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows a two-button logout confirmation. showLogoutConfirmDialog contains the feedback
     * branch.
     */
    public void showLogoutDialogOnUi(String error) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showLogoutConfirmDialog(error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * OK gives focus back to the plain EditText.
     */
    public void showEditTextMessageOnUi(String error, EditText editext) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showEditTextDialog(error, editext));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public void showSetMpinOnUi() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(this::showSetMpinDialog);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows a fixed blocked-MPIN message whose OK finishes the activity.
     */
    public void showMpinBlockedOnUi() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(this::showMpinBlockedDialog);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Behaves like showLogoutMessageOnUi, so OK triggers doLogout.
     */
    public void showSessionOnUi(String error) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showSessionMessageDialog(error));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows a fixed session-expired message. Its OK clears the session and restarts the app at
     * OnBoarding.
     */
    public void showSessionExpiredOnUi() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(this::showSessionExpiredDialog);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Lists FRMAC entries from AppState.setSettings whose SCHEME_TYPE is SBA, CAA, CCA or ODA and
     * whose DC_FLG is absent or "C", ignoring case. Entries without AC_NO_FORMATTED are skipped.
     * Map keys are the numbers grouped by maskAccountNumber, so two entries with the same number
     * leave only the later one.
     */
    public void setupCcaAccountSpinner(TextInputLayout til, TextInputEditText editText, Spinner spinner, String accountNo) {
        HashMap<String, String> accountList = new HashMap<>();
        JSONObject tokenObj = AppState.setSettings.getData();
        if (tokenObj != null) {
            if (tokenObj.containsKey("FRMAC")) {
                JSONArray accDetailsArray = (JSONArray) tokenObj.get("FRMAC");
                if (accDetailsArray != null && accDetailsArray.size() > 0) {
                    for (int i = 0; i < accDetailsArray.size(); i++) {
                        JSONObject accountObject = (JSONObject) accDetailsArray.get(i);
                        if (accountObject.containsKey("AC_NO_FORMATTED")) {
                            if (accountObject.containsKey("SCHEME_TYPE") && (accountObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || accountObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || accountObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA") || accountObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))) {
                                if (!accountObject.containsKey("DC_FLG") || (accountObject.containsKey("DC_FLG") && accountObject.get("DC_FLG").toString().equalsIgnoreCase("C"))) {
                                    String acctNumber = String.valueOf(accountObject.get("AC_NO_FORMATTED"));
                                    acctNumber = maskAccountNumber(acctNumber);
                                    String nature = String.valueOf(accountObject.get("SCHEME_DESC"));
                                    String balance = String.valueOf(accountObject.get("AVLBAL"));
                                    String ipAddress = String.valueOf(accountObject.get("SOL_ID"));
                                    String mpinHint = String.valueOf(accountObject.get("ACNAME"));
                                    String scheme = String.valueOf(accountObject.get("CUST_TYPE"));
                                    String schemeCode = String.valueOf(accountObject.get("SCHEME_CODE"));
                                    String accountNature = String.valueOf(accountObject.get("IS_NRE"));
                                    String schemeType = String.valueOf(accountObject.get("SCHEME_TYPE"));
                                    // Eight fields joined by "@@@". A missing JSON key becomes the
                                    // text "null" through String.valueOf. populateAccountSpinner
                                    // reads only field 0.
                                    String value = nature + "@@@" + balance + "@@@"
                                            + ipAddress + "@@@" + mpinHint + "@@@" + scheme + "@@@" + schemeCode + "@@@" + accountNature + "@@@" + schemeType;
                                    accountList.put(acctNumber, value);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The type "Savings" only affects the empty-list message. Any value other than "TDA" gives
        // the generic text.
        populateAccountSpinner(til, editText, spinner, accountList, accountNo, "Savings");
    }

    /**
     * Applies no SCHEME_TYPE or DC_FLG filter, so every FRMAC entry that has AC_NO_FORMATTED is
     * listed, whatever its scheme.
     */
    public void setupSavingsAccountSpinner(TextInputLayout til, TextInputEditText editText, Spinner spinner, String accountNo) {
        HashMap<String, String> accountList = new HashMap<>();
        JSONObject tokenObj = AppState.setSettings.getData();
        if (tokenObj != null) {
            if (tokenObj.containsKey("FRMAC")) {
                JSONArray accDetailsArray = (JSONArray) tokenObj.get("FRMAC");
                if (accDetailsArray != null && accDetailsArray.size() > 0) {
                    for (int i = 0; i < accDetailsArray.size(); i++) {
                        JSONObject accountObject = (JSONObject) accDetailsArray.get(i);
                        if (accountObject.containsKey("AC_NO_FORMATTED")) {
                            String acctNumber = String.valueOf(accountObject.get("AC_NO_FORMATTED"));
                            acctNumber = maskAccountNumber(acctNumber);
                            String nature = String.valueOf(accountObject.get("SCHEME_DESC"));
                            String balance = String.valueOf(accountObject.get("AVLBAL"));
                            String ipAddress = String.valueOf(accountObject.get("SOL_ID"));
                            String mpinHint = String.valueOf(accountObject.get("ACNAME"));
                            String scheme = String.valueOf(accountObject.get("CUST_TYPE"));
                            String schemeCode = String.valueOf(accountObject.get("SCHEME_CODE"));
                            String accountNature = String.valueOf(accountObject.get("IS_NRE"));
                            String schemeType = String.valueOf(accountObject.get("SCHEME_TYPE"));
                            String value = nature + "@@@" + balance + "@@@"
                                    + ipAddress + "@@@" + mpinHint + "@@@" + scheme + "@@@" + schemeCode + "@@@" + accountNature + "@@@" + schemeType;
                            accountList.put(acctNumber, value);
                        }
                    }
                }
            }
        }
        populateAccountSpinner(til, editText, spinner, accountList, accountNo, "Savings");
    }

    /**
     * Uses the same filter as setupCcaAccountSpinner but rejects CCA. Only SBA, CAA and ODA
     * entries with DC_FLG absent or "C" are listed.
     */
    public void setupActiveAccountSpinner(TextInputLayout til, TextInputEditText editText, Spinner spinner, String accountNo) {
        HashMap<String, String> accountList = new HashMap<>();
        JSONObject tokenObj = AppState.setSettings.getData();
        if (tokenObj != null) {
            if (tokenObj.containsKey("FRMAC")) {
                JSONArray accDetailsArray = (JSONArray) tokenObj.get("FRMAC");
                if (accDetailsArray != null && accDetailsArray.size() > 0) {
                    for (int i = 0; i < accDetailsArray.size(); i++) {
                        JSONObject accountObject = (JSONObject) accDetailsArray.get(i);
                        if (accountObject.containsKey("AC_NO_FORMATTED")) {
                            if (accountObject.containsKey("SCHEME_TYPE") && (accountObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || accountObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || accountObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))) {
                                if (!accountObject.containsKey("DC_FLG") || (accountObject.containsKey("DC_FLG") && accountObject.get("DC_FLG").toString().equalsIgnoreCase("C"))) {
                                    String acctNumber = String.valueOf(accountObject.get("AC_NO_FORMATTED"));
                                    acctNumber = maskAccountNumber(acctNumber);
                                    String nature = String.valueOf(accountObject.get("SCHEME_DESC"));
                                    String balance = String.valueOf(accountObject.get("AVLBAL"));
                                    String ipAddress = String.valueOf(accountObject.get("SOL_ID"));
                                    String mpinHint = String.valueOf(accountObject.get("ACNAME"));
                                    String scheme = String.valueOf(accountObject.get("CUST_TYPE"));
                                    String schemeCode = String.valueOf(accountObject.get("SCHEME_CODE"));
                                    String accountNature = String.valueOf(accountObject.get("IS_NRE"));
                                    String schemeType = String.valueOf(accountObject.get("SCHEME_TYPE"));
                                    String value = nature + "@@@" + balance + "@@@"
                                            + ipAddress + "@@@" + mpinHint + "@@@" + scheme + "@@@" + schemeCode + "@@@" + accountNature + "@@@" + schemeType;
                                    accountList.put(acctNumber, value);
                                }
                            }
                        }
                    }
                }
            }
        }
        populateAccountSpinner(til, editText, spinner, accountList, accountNo, "Savings");
    }

    /**
     * Turns editText into a read-only front for the spinner: typing is off, a tap opens the
     * spinner, and focus hides the keyboard. Items are ordered with the preselected account first
     * and the rest in HashMap order, which is unspecified. The first item is marked selected. On
     * selection, the tvSelect text goes into editText and the tvHint text becomes the layout hint,
     * then onAccountChanged runs.
     */
    public void populateAccountSpinner(final TextInputLayout til, final TextInputEditText editText, final Spinner spinner, final HashMap<String, String> accountList, String acctNumber, final String type) {
        setSpinnerPopupWidth(spinner);
        // A null key listener blocks keyboard input, while the view still takes touches and focus.
        editText.setKeyListener(null);
        editText.setOnTouchListener((v, event) -> {
            try {
                // Only ACTION_UP opens the spinner. Other events return false so the edit text
                // handles them as usual. An up event within the 500 ms isClickAllowed window also
                // returns false and opens nothing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isClickAllowed()) {
                        spinner.performClick();
                        return true;
                    }
                    return false;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return false;
        });
        // Hides the soft keyboard whenever the field gains focus, since this field never takes
        // typed input.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                final InputMethodManager inputManager =
                        (InputMethodManager) v.getContext()
                                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // With no accounts, the finishing dialog is shown, and its OK closes the activity. No
        // adapter or listener is attached.
        if (accountList.size() == 0) {
            if (type.equalsIgnoreCase("TDA")) {
                showFinishMessageOnUi("Deposit not account found!");
            } else {
                showFinishMessageOnUi("No accounts found!");
            }
        } else {
            // The given number is grouped first so it compares equal to the grouped map keys. For
            // example, "1234567890" becomes "1234 5678 90" on both sides.
            String SOLID = maskAccountNumber(acctNumber);
            // The account to preselect is the given number, then AppState.getMpinHint(), then
            // AppState.getDefaultAccountNumber(). The first non-empty one wins.
            if (SOLID.equalsIgnoreCase("") && AppState.getMpinHint() != null
                    && !AppState.getMpinHint().equalsIgnoreCase("")) {
                SOLID = maskAccountNumber(AppState.getMpinHint());
            } else {
                if (SOLID.equalsIgnoreCase("") && AppState.getDefaultAccountNumber() != null
                        && !AppState.getDefaultAccountNumber().equalsIgnoreCase("")) {
                    SOLID = maskAccountNumber(AppState.getDefaultAccountNumber());
                }
            }
            final ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
            if (!SOLID.equalsIgnoreCase("")) {
                // the preselected account goes first, the others follow
                for (HashMap.Entry<String, String> entry : accountList.entrySet()) {
                    String value = accountList.get(entry.getKey());
                    String[] splitStr = value.split("@@@");
                    if (SOLID.equalsIgnoreCase(entry.getKey())) {
                        SpinnerItem item = new SpinnerItem();
                        item.setAccountNumber(entry.getKey());
                        item.setDescription(splitStr[0]);
                        // The selected flag goes to whichever item is added first, which here is
                        // the preselected account.
                        if (spinnerItems.size() == 0) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        spinnerItems.add(item);
                        break;
                    }
                }
                for (HashMap.Entry<String, String> entry : accountList.entrySet()) {
                    String value = accountList.get(entry.getKey());
                    String[] splitStr = value.split("@@@");
                    // If SOLID matched no key, the first loop added nothing, so the first account
                    // from this loop becomes the selected one.
                    if (!SOLID.equalsIgnoreCase(entry.getKey())) {
                        SpinnerItem item = new SpinnerItem();
                        item.setAccountNumber(entry.getKey());
                        item.setDescription(splitStr[0]);
                        if (spinnerItems.size() == 0) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        spinnerItems.add(item);
                    }
                }
            } else {
                for (HashMap.Entry<String, String> entry : accountList.entrySet()) {
                    String value = accountList.get(entry.getKey());
                    String[] splitStr = value.split("@@@");
                    SpinnerItem item = new SpinnerItem();
                    item.setAccountNumber(entry.getKey());
                    item.setDescription(splitStr[0]);
                    if (spinnerItems.size() == 0) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    spinnerItems.add(item);
                }
            }
            final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItems);
            spinner.setAdapter(adapter);
            // The platform normally reports the initial position once the spinner is laid out.
            // That fills editText with item 0, the preselected account, without a tap.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                    // A null row view skips the whole update, leaving editText, the hint and the
                    // flags unchanged.
                    if (selectedItemView != null) {
                        String text = ((TextView) selectedItemView.findViewById(R.id.tvSelect)).getText().toString();
                        String hint = ((TextView) selectedItemView.findViewById(R.id.tvHint)).getText().toString();
                        editText.setText(text);
                        til.setHint(hint);
                        onAccountChanged(accountList);
                        // The flags are rewritten so that only the chosen position is marked, and
                        // then the adapter redraws the rows.
                        for (int i = 0; i < spinnerItems.size(); i++) {
                            if (position == i) {
                                spinnerItems.get(position).setSelected(true);
                            } else {
                                spinnerItems.get(i).setSelected(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Opens the summary sheet and routes its result. The MPIN and OTP flags come from MPIN_REQ and
     * OTP_REQ ("Y", case ignored), and nextMethod is cleared. CONFIRM sends step "2" with empty
     * credentials, and SUBMIT sends step "3" with the entered PIN and OTP. RESEND_OTP requests
     * generateFinTxnOtp without changing the step. RESEND_BEN_OTP goes to handleOtpAction as is.
     * Any other mode resets the step to "1" before calling handleOtpAction.
     */
    private void showConfirmSheet(JSONObject json, final ArrayList<HashMap<String, String>> confirmationList, boolean showTnC, boolean allowRemarks, final String header, final String methodName) {
        mpinRequired = false;
        otpRequired = false;
        nextMethod = "";
        if (String.valueOf(json.get("MPIN_REQ")).equalsIgnoreCase("Y")) {
            mpinRequired = true;
        }
        if (String.valueOf(json.get("OTP_REQ")).equalsIgnoreCase("Y")) {
            otpRequired = true;
        }
        // Created in SUMMARY mode with the caller's header. Later, handleFrmNextStepTxn and
        // onActivityResult ask this same instance to reveal its PIN inputs.
        activeDialog = ConfirmPinDialog.create(confirmationList, showTnC, allowRemarks, "SUMMARY", mpinRequired, otpRequired, header);
        ((ConfirmPinDialog) activeDialog).setResultListener((confirmationMode, enteredPinValue, enteredOtpValue) -> {
            if (confirmationMode.equalsIgnoreCase("CONFIRM")) {
                flowStep = "2";
                mpinValue = "";
                otpValue = "";
                requestService(methodName);
            } else if (confirmationMode.equalsIgnoreCase("SUBMIT")) {
                flowStep = "3";
                mpinValue = enteredPinValue;
                otpValue = enteredOtpValue;
                requestService(methodName);
            } else if (confirmationMode.equalsIgnoreCase("RESEND_OTP")) {
                requestService("generateFinTxnOtp");
            } else if (confirmationMode.equalsIgnoreCase("RESEND_BEN_OTP")) {
                handleOtpAction(confirmationMode);
            } else {
                flowStep = "1";
                handleOtpAction(confirmationMode);
            }
        });
        activeDialog.setCancelable(false);
        // Not cancelable, so back presses and outside taps cannot close it. It shares the CONFIRM
        // tag with the dialog from handleMpinOtpResponse.
        activeDialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
    }

    /**
     * A debounce shared by every instance through the static lastClickTime. A call within 500 ms
     * of the last accepted call returns false and does not move the window. For example, calls at
     * 1000, 1300 and 1600 ms return true, false and true: 1300 is only 300 ms after 1000, while
     * 1600 is 600 ms after it.
     */
    public static boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - BankingBaseFragment.lastClickTime < 500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Written only by isClickAllowed. It counts elapsedRealtime milliseconds, which keep running
     * through deep sleep and ignore wall-clock changes.
     */
    public static long lastClickTime;

    /**
     * Decides from MPIN_REQ and OTP_REQ whether a PIN entry dialog is needed. If neither is
     * required, it goes straight to step "2" with empty credentials. Otherwise it opens a
     * cancellable PinEntryDialog whose SUBMIT advances by the current step: from "1" it sends step
     * "2" without credentials, and from any other step it sends "3" with the entered PIN and OTP.
     * The resend and other modes behave as in showConfirmSheet.
     */
    private void handleMpinOtpResponse(JSONObject json, String methodName) {
        mpinRequired = false;
        otpRequired = false;
        nextMethod = "";
        if (String.valueOf(json.get("MPIN_REQ")).equalsIgnoreCase("Y")) {
            mpinRequired = true;
        }
        if (String.valueOf(json.get("OTP_REQ")).equalsIgnoreCase("Y")) {
            otpRequired = true;
        }
        if (otpRequired || mpinRequired) {
            activeDialog = PinEntryDialog.newInstance(mpinRequired, otpRequired, "");
            ((PinEntryDialog) activeDialog).setListener((confirmationMode, enteredPinValue, enteredOtpValue) -> {
                if (confirmationMode.equalsIgnoreCase("SUBMIT")) {
                    // For example, the first SUBMIT at step "1" sends step "2". A later SUBMIT,
                    // after the step has moved on, sends "3" with the entered values.
                    if (flowStep.equalsIgnoreCase("1")) {
                        flowStep = "2";
                        mpinValue = "";
                        otpValue = "";
                        requestService(methodName);
                    } else {
                        flowStep = "3";
                        mpinValue = enteredPinValue;
                        otpValue = enteredOtpValue;
                        requestService(methodName);
                    }
                } else if (confirmationMode.equalsIgnoreCase("RESEND_OTP")) {
                    requestService("generateFinTxnOtp");
                } else if (confirmationMode.equalsIgnoreCase("RESEND_BEN_OTP")) {
                    handleOtpAction(confirmationMode);
                } else {
                    flowStep = "1";
                    handleOtpAction(confirmationMode);
                }
            });
            // Unlike the summary sheet, this dialog can be cancelled, so back or an outside tap
            // can close it.
            activeDialog.setCancelable(true);
            activeDialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
        } else {
            flowStep = "2";
            mpinValue = "";
            otpValue = "";
            requestService(methodName);
        }
    }

    /**
     * Acts on NEXT_METHOD in json. CHALLENGE launches FRMChallenge under REQUEST_FRM_CHALLENGE,
     * forwarding the tokens and the whole json as text. An empty value or ALLOW either reopens the
     * visible PinEntryDialog's fields when credentials are required, or sends step "3" with empty
     * credentials when none are. Any other value does nothing.
     */
    private void handleFrmNextStep(JSONObject json, String methodName) {
        // Without the key, the previous nextMethod is reused. After showConfirmSheet or
        // handleMpinOtpResponse that value is empty, so it counts as allow.
        if (json.containsKey("NEXT_METHOD")) {
            nextMethod = String.valueOf(json.get("NEXT_METHOD"));
        }
        if (nextMethod.equalsIgnoreCase("CHALLENGE")) {
            Intent intent = new Intent(getContext(), FRMChallenge.class);
            intent.putExtra("NEXT_METHOD", String.valueOf(json.get("NEXT_METHOD")));
            // The MobileAPI payload takes priority. The FRM_KEY argument is used only before a
            // payload has arrived, and if neither exists the extra is left out.
            if (getCollectionPayload() != null && !getCollectionPayload().equalsIgnoreCase("")) {
                intent.putExtra("FRM_KEY", getCollectionPayload());
            } else {
                if (getArguments() != null && getArguments().containsKey("FRM_KEY")) {
                    intent.putExtra("FRM_KEY", String.valueOf(getArguments().get("FRM_KEY")));
                }
            }
            // String.valueOf turns absent keys into the text "null" in these extras.
            intent.putExtra("FRM_TOKEN", String.valueOf(json.get("FRM_TOKEN")));
            intent.putExtra("TRANSACTION_ID", String.valueOf(json.get("TRANSACTION_ID")));
            intent.putExtra("SESSION_ID", String.valueOf(json.get("SESSION_ID")));
            intent.putExtra("CHALLENGE_TYPE", String.valueOf(json.get("CHALLENGE_TYPE")));
            intent.putExtra("SESSION_REQ", "0");
            intent.putExtra("METHOD_NAME", methodName);
            intent.putExtra("JSON_OBJECT", String.valueOf(json));
            // onActivityResult handles the outcome under this request code and reads METHOD_NAME
            // from the result intent to repeat the request.
            startActivityForResult(intent, AppConstants.REQUEST_FRM_CHALLENGE);
        } else if (nextMethod.equalsIgnoreCase("") || nextMethod.equalsIgnoreCase("ALLOW")) {
            if (mpinRequired || otpRequired) {
                // The cast assumes activeDialog is the PinEntryDialog opened by
                // handleMpinOtpResponse. A visible ConfirmPinDialog here would fail the cast.
                if (activeDialog != null && activeDialog.isVisible()) {
                    ((PinEntryDialog) activeDialog).setupFields();
                }
            } else {
                flowStep = "3";
                mpinValue = "";
                otpValue = "";
                requestService(methodName);
            }
        }
    }

    /**
     * Makes the same decision as handleFrmNextStep, but for the summary-sheet flow. The challenge
     * uses REQUEST_FRM_CHALLENGE_TXN. On allow, the visible ConfirmPinDialog reveals its PIN
     * inputs through showPinIfVisible(true) instead of PinEntryDialog.setupFields.
     */
    private void handleFrmNextStepTxn(JSONObject json, String methodName) {
        if (json.containsKey("NEXT_METHOD")) {
            nextMethod = String.valueOf(json.get("NEXT_METHOD"));
        }
        if (nextMethod.equalsIgnoreCase("CHALLENGE")) {
            Intent intent = new Intent(getContext(), FRMChallenge.class);
            intent.putExtra("NEXT_METHOD", String.valueOf(json.get("NEXT_METHOD")));
            if (getCollectionPayload() != null && !getCollectionPayload().equalsIgnoreCase("")) {
                intent.putExtra("FRM_KEY", getCollectionPayload());
            } else {
                if (getArguments() != null && getArguments().containsKey("FRM_KEY")) {
                    intent.putExtra("FRM_KEY", String.valueOf(getArguments().get("FRM_KEY")));
                }
            }
            intent.putExtra("FRM_TOKEN", String.valueOf(json.get("FRM_TOKEN")));
            intent.putExtra("TRANSACTION_ID", String.valueOf(json.get("TRANSACTION_ID")));
            intent.putExtra("SESSION_ID", String.valueOf(json.get("SESSION_ID")));
            intent.putExtra("CHALLENGE_TYPE", String.valueOf(json.get("CHALLENGE_TYPE")));
            intent.putExtra("SESSION_REQ", "0");
            intent.putExtra("METHOD_NAME", methodName);
            intent.putExtra("JSON_OBJECT", String.valueOf(json));
            startActivityForResult(intent, AppConstants.REQUEST_FRM_CHALLENGE_TXN);
        } else if (nextMethod.equalsIgnoreCase("") || nextMethod.equalsIgnoreCase("ALLOW")) {
            if (mpinRequired || otpRequired) {
                // Needs the ConfirmPinDialog from showConfirmSheet to be the visible activeDialog.
                if (activeDialog != null && activeDialog.isVisible()) {
                    ((ConfirmPinDialog) activeDialog).showPinIfVisible(true);
                }
            } else {
                flowStep = "3";
                mpinValue = "";
                otpValue = "";
                requestService(methodName);
            }
        }
    }

    /**
     * Resumes the confirmation flow after FRMChallenge, the PIN confirm screen or MPIN setup. For
     * both challenge codes, success continues the way the matching allow branch would. Any other
     * result resets flowStep to "1" and dismisses the visible dialog. Request codes not listed
     * here fall through without effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_FRM_CHALLENGE_TXN) {
            if (resultCode == Activity.RESULT_OK) {
                // data is read without a null check on RESULT_OK, so the challenge screen must
                // return an intent that carries METHOD_NAME.
                String methodName = data.getStringExtra("METHOD_NAME");
                if (!mpinRequired && !otpRequired) {
                    flowStep = "3";
                    mpinValue = "";
                    otpValue = "";
                    requestService(methodName);
                } else {
                    if (activeDialog != null && activeDialog.isVisible()) {
                        ((ConfirmPinDialog) activeDialog).showPinIfVisible(true);
                    }
                }
            } else {
                flowStep = "1";
                if (activeDialog != null && activeDialog.isVisible()) {
                    activeDialog.dismiss();
                }
            }
        } else if (requestCode == AppConstants.REQUEST_PIN_CONFIRM) {
            // Builds a new ConfirmPinDialog in PIN mode from the CONFIRM_LIST and TERMS_COND
            // extras, with remarks off and the header REQUEST. It reuses the mpinRequired and
            // otpRequired flags already set. SUBMIT sends step "3", and any other mode only sets
            // flowStep to "2" without sending a request.
            if (resultCode == Activity.RESULT_OK) {
                String methodName = data.getStringExtra("METHOD_NAME");
                activeDialog = ConfirmPinDialog.create((ArrayList) data.getSerializableExtra("CONFIRM_LIST"),
                        data.getBooleanExtra("TERMS_COND", false), false, "PIN", mpinRequired, otpRequired, "REQUEST");
                ((ConfirmPinDialog) activeDialog).setResultListener((confirmationMode, enteredPinValue, enteredOtpValue) -> {
                    if (confirmationMode.equalsIgnoreCase("SUBMIT")) {
                        flowStep = "3";
                        mpinValue = enteredPinValue;
                        otpValue = enteredOtpValue;
                        requestService(methodName);
                    } else {
                        flowStep = "2";
                    }
                });
                activeDialog.setCancelable(false);
                activeDialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
            } else {
                flowStep = "1";
                if (activeDialog != null && activeDialog.isVisible()) {
                    activeDialog.dismiss();
                }
            }
        } else if (requestCode == AppConstants.REQUEST_SET_MPIN) {
            // Any result other than OK, including back, posts a sticky HOME NavigationEvent.
            // Because it is sticky, EventBus keeps it for subscribers that register later.
            if (resultCode != Activity.RESULT_OK) {
                EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
            }
        } else if (requestCode == AppConstants.REQUEST_FRM_CHALLENGE) {
            if (resultCode == Activity.RESULT_OK) {
                String methodName = data.getStringExtra("METHOD_NAME");
                if (!mpinRequired && !otpRequired) {
                    flowStep = "3";
                    mpinValue = "";
                    otpValue = "";
                    requestService(methodName);
                } else {
                    if (activeDialog != null && activeDialog.isVisible()) {
                        ((PinEntryDialog) activeDialog).setupFields();
                    }
                }
            } else {
                flowStep = "1";
                if (activeDialog != null && activeDialog.isVisible()) {
                    activeDialog.dismiss();
                }
            }
        }
    }

    /**
     * Removes the rupeeSymbol text, spaces, backticks and commas. For example, "1,25,000.00"
     * becomes "125000.00". A lone "." becomes "0", and null is returned as null. Other text passes
     * through without validation, so "12.3.4" stays as it is.
     */
    public String stripAmountFormatting(String input) {
        String output = "";
        try {
            if (input == null) {
                return input;
            }
            output = input.replace(rupeeSymbol, "").replace(" ", "").replace("`", "").replace(",", "");
            if (output.equalsIgnoreCase(".")) {
                output = "0";
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return output;
    }

    @SuppressLint("MissingPermission")
    public String getSimSubscriptionIds() {
        String ids = "";
        String joined = "";
        try {
            simCount = 0;
            List<SubscriptionInfo> subscriptionList = SubscriptionManager.from(
                    getActivity().getApplicationContext()).getActiveSubscriptionInfoList();
            if (subscriptionList != null) {
                for (SubscriptionInfo subscriptionInfo : subscriptionList) {
                    if (simCount == 0) {
                        joined = String.valueOf(subscriptionInfo.getSubscriptionId());
                    } else {
                        joined = joined + "@@@" + subscriptionInfo.getSubscriptionId();
                    }
                    simCount++;
                }
            }
        } catch (Exception e) {
            // ids collected before the failure are still used
        }
        if (!joined.replace("@@@", "").equalsIgnoreCase("")) {
            ids = joined;
        }
        // A non-null keyAlias replaces any SIM data. simCount can therefore be non-zero while the
        // returned text holds no subscription IDs.
        if (AppState.keyAlias != null) {
            ids = AppState.keyAlias;
        }
        return ids;
    }

    /**
     * Returns the stored device identifier, creating it on first use as ANDROID_ID followed by
     * buildUniqueSuffix, then saving it encrypted through saveDin. Because the suffix is random,
     * clearing the preference file produces a new identifier rather than the old one. A null
     * ANDROID_ID leaves the result empty.
     */
    public String getDeviceId() {
        String deviceId = "";
        try {
            // getDin can be called up to three times here, and each call reads and decrypts the
            // preference again.
            if (getDin(getActivity()) != null && !getDin(getActivity()).equalsIgnoreCase(""))
                deviceId = getDin(getActivity());
            else {
                String androidID = Settings.Secure.getString
                        (getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidID != null) {
                    deviceId = androidID + buildUniqueSuffix();
                    saveDin(getActivity(), deviceId);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }
        // When keyStore is set it replaces the result, even a newly created identifier, which has
        // already been saved.
        if (AppState.keyStore != null) {
            deviceId = AppState.keyStore;
        }
        return deviceId;
    }

    /**
     * Returns true for mobile data, for no active network, and whenever an exception occurs.
     * Returns false only when the active network is Wi-Fi. Other connected types, such as Ethernet
     * or VPN, also return true.
     */
    public boolean isNotOnWifi() {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) requireActivity().getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A network that is still connecting also counts, so a Wi-Fi link being set up already
            // returns false.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Returns true as soon as one FRMAC entry has IS_NRE equal to "Y", ignoring case. Returns
     * false when the settings, the array or the flag are missing.
     */
    public boolean hasNreAccount() {
        boolean hasNREAccount = false;
        JSONObject tokenObj = AppState.setSettings.getData();
        if (tokenObj != null) {
            if (tokenObj.containsKey("FRMAC")) {
                JSONArray accDetailsArray = (JSONArray) tokenObj.get("FRMAC");
                if (accDetailsArray != null && accDetailsArray.size() > 0) {
                    for (Object o : accDetailsArray) {
                        JSONObject accountObject = (JSONObject) o;
                        if (accountObject.containsKey("IS_NRE") && accountObject.get("IS_NRE").toString().equalsIgnoreCase("Y")) {
                            hasNREAccount = true;
                            break;
                        }
                    }
                }
            }
        }
        return hasNREAccount;
    }

    /**
     * Reads the array under type in the first MBPROMOIMG element of AppState.getToken() and maps
     * each image to a LanguageOption: IMG_SL to flag, IMG_NAME to description, IMG_URL to name,
     * IMG_POS to native name and LINK_URL to code. An empty imgPos keeps every image. Otherwise
     * only images whose IMG_POS text matches, ignoring case, are kept.
     */
    public ArrayList<LanguageOption> getPromoImages(String type, String imgPos) {
        ArrayList<LanguageOption> promoImageList = new ArrayList<>();
        JSONObject tokenObj = (JSONObject) AppState.getToken();
        if (tokenObj != null) {
            if (tokenObj.containsKey("MBPROMOIMG")) {
                JSONArray promoImageObj = (JSONArray) tokenObj.get("MBPROMOIMG");
                if (promoImageObj != null && promoImageObj.size() > 0) {
                    // only the first entry is read
                    JSONObject promoImageJson = (JSONObject) promoImageObj.get(0);
                    // If the key under type is missing, or its array is empty, the result is an
                    // empty list.
                    JSONArray imageArray = (JSONArray) promoImageJson.get(type);
                    if (imageArray != null && imageArray.size() > 0) {
                        for (Object element : imageArray) {
                            JSONObject imgFlags = (JSONObject) element;
                            // A missing IMG_POS becomes the text "null" through String.valueOf, so
                            // it only matches an imgPos of "null".
                            if (imgPos.equalsIgnoreCase("") || imgPos.equalsIgnoreCase(String.valueOf(imgFlags.get("IMG_POS")))) {
                                LanguageOption merchantInfo = new LanguageOption();
                                if (imgFlags.containsKey("IMG_SL")) {
                                    merchantInfo.setFlag(imgFlags.get("IMG_SL").toString());
                                }
                                if (imgFlags.containsKey("IMG_NAME")) {
                                    merchantInfo.setDescription(imgFlags.get("IMG_NAME").toString());
                                }
                                if (imgFlags.containsKey("IMG_URL")) {
                                    merchantInfo.setName(imgFlags.get("IMG_URL").toString());
                                }
                                if (imgFlags.containsKey("IMG_POS")) {
                                    merchantInfo.setNativeName(imgFlags.get("IMG_POS").toString());
                                }
                                if (imgFlags.containsKey("LINK_URL")) {
                                    merchantInfo.setCode(imgFlags.get("LINK_URL").toString());
                                }
                                promoImageList.add(merchantInfo);
                            }
                        }
                    }
                }
            }
        }
        return promoImageList;
    }

    /**
     * Appends the service menu to menuItems without clearing it, so a second call lists every
     * entry twice. Each item stores a code through setChequeNumber, a label through
     * setClearanceDate and a remarks string through setRemarks. CHANGE_MPIN depends on the MPIN
     * setup flag. Five entries (PDD_INSTANT_PAY, REVOKECHQREQ, FORM15GH, CARDLESS_CASH,
     * VIRTUAL_ATM_REQ) depend on AppState feature flags, and the rest are fixed.
     */
    public void buildMenuItems() {
        ServiceItem menuItem = new ServiceItem();
        menuItem.setChequeNumber("STPCHQREQ");
        menuItem.setClearanceDate("Stop Cheque");
        menuItem.setSelected(true);
        menuItem.setRemarks("Stop Cheque");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("MAILUPDATE");
        menuItem.setClearanceDate("Update Email Address");
        menuItem.setSelected(true);
        menuItem.setRemarks("Update Email AddressUpdate EmailEmail Email Address");
        menuItems.add(menuItem);
        // CHANGE_MPIN is listed only when AppState.getMpinSetupFlag() equals "N".
        if (AppState.getMpinSetupFlag().equalsIgnoreCase("N")) {
            menuItem = new ServiceItem();
            menuItem.setChequeNumber("CHANGE_MPIN");
            menuItem.setClearanceDate("Change MPIN");
            menuItem.setSelected(false);
            menuItem.setRemarks("Change MPIN");
            menuItems.add(menuItem);
        }
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("CHANGE_PASSWORD");
        menuItem.setClearanceDate("Change Password");
        menuItem.setSelected(false);
        menuItem.setRemarks("Change Password");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("FDCLOSE");
        menuItem.setClearanceDate("Deposit Closure");
        menuItem.setSelected(true);
        menuItem.setRemarks("Deposit Closure");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("SET_MPIN");
        menuItem.setClearanceDate("Set MPIN");
        menuItem.setSelected(false);
        menuItem.setRemarks("Set MPIN");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        // The only fixed entry that never calls setSelected, so it keeps ServiceItem' own
        // default.
        menuItem.setChequeNumber("CHEQUE_STATUS");
        menuItem.setClearanceDate("Cheque Status Enquiry");
        menuItem.setRemarks("Cheque Status Enquiry");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("SCHEDULE_LIST");
        menuItem.setClearanceDate("Schedule List");
        menuItem.setSelected(true);
        menuItem.setRemarks("Schedule List");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("ADD_PAYEE");
        menuItem.setClearanceDate("Add Payee");
        menuItem.setSelected(true);
        menuItem.setRemarks("Add Payee");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("FUNDTRF_INSTANT");
        menuItem.setClearanceDate("Fund Transfer");
        menuItem.setSelected(true);
        menuItem.setRemarks("Fund Transfer");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("FUNDTRF_OWNACC");
        menuItem.setClearanceDate("My Northwind Account");
        menuItem.setSelected(true);
        menuItem.setRemarks("My Northwind Account");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("MIRROR_LIST");
        menuItem.setClearanceDate("MobileBanking Transactions");
        menuItem.setSelected(false);
        menuItem.setRemarks("MobileBanking Transactions");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("ACC_LAND");
        menuItem.setClearanceDate("Accounts");
        menuItem.setSelected(false);
        menuItem.setRemarks("Accounts");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("DEBIT_CARD");
        menuItem.setClearanceDate("Debit Card");
        menuItem.setSelected(true);
        menuItem.setRemarks("Debit Card");
        menuItems.add(menuItem);
        // DEBIT_CARD is used a second time here, now labelled ATM PIN reset. The code alone
        // therefore does not identify an entry.
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("DEBIT_CARD");
        menuItem.setClearanceDate("ATM PIN reset");
        menuItem.setSelected(true);
        menuItem.setRemarks("ATM PIN reset");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("VALDBCARDREQ");
        menuItem.setClearanceDate("Apply Card");
        menuItem.setSelected(true);
        menuItem.setRemarks("Apply Card");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("FIXED_DEPOSIT");
        menuItem.setClearanceDate("Fixed Deposit");
        menuItem.setSelected(true);
        menuItem.setRemarks("Fixed Deposit");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("RECURRING_DEPOSIT");
        menuItem.setClearanceDate("Recurring Deposit");
        menuItem.setSelected(true);
        menuItem.setRemarks("Recurring Deposit");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("PROFILE");
        menuItem.setClearanceDate("Profile");
        menuItem.setSelected(false);
        menuItem.setRemarks("Profile");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("IFSC_SEARCH");
        menuItem.setClearanceDate("IFSC Search");
        menuItem.setSelected(false);
        menuItem.setRemarks("IFSC Search");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("NOTIFICATION");
        menuItem.setClearanceDate("Notification");
        menuItem.setSelected(false);
        menuItem.setRemarks("Notification");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("NEAR_BY");
        menuItem.setClearanceDate("Branch/ATM");
        menuItem.setSelected(false);
        menuItem.setRemarks("Branch/ATM");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("MOBILE_PAY");
        menuItem.setClearanceDate("Mobile Recharge");
        menuItem.setSelected(true);
        menuItem.setRemarks("Mobile Recharge Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_DTH");
        menuItem.setClearanceDate("DTH Recharge");
        menuItem.setSelected(true);
        menuItem.setRemarks("DTH Recharge Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_ELECTRICITY");
        menuItem.setClearanceDate("Electricity");
        menuItem.setSelected(true);
        menuItem.setRemarks("Electricity Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_FASTAG");
        menuItem.setClearanceDate("FASTag");
        menuItem.setSelected(true);
        menuItem.setRemarks("FASTag Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_LANDLINE_POSTPAID");
        menuItem.setClearanceDate("Landline Postpaid");
        menuItem.setSelected(true);
        menuItem.setRemarks("Landline Postpaid Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_BROADBAND_POSTPAID");
        menuItem.setClearanceDate("Broadband Postpaid");
        menuItem.setSelected(true);
        menuItem.setRemarks("Broadband Postpaid Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_CABLE_TV");
        menuItem.setClearanceDate("Cable TV");
        menuItem.setSelected(true);
        menuItem.setRemarks("Cable TV Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_WATER");
        menuItem.setClearanceDate("Water");
        menuItem.setSelected(true);
        menuItem.setRemarks("Water Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_GAS");
        menuItem.setClearanceDate("Gas");
        menuItem.setSelected(true);
        menuItem.setRemarks("Gas Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_LPG_CYLINDER");
        menuItem.setClearanceDate("LPG Cylinder");
        menuItem.setSelected(true);
        menuItem.setRemarks("LPG Cylinder Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_LOAN");
        menuItem.setClearanceDate("Loan");
        menuItem.setSelected(true);
        menuItem.setRemarks("Loan Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_INSURANCE");
        menuItem.setClearanceDate("Insurance");
        menuItem.setSelected(true);
        menuItem.setRemarks("Insurance Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_TAX");
        menuItem.setClearanceDate("Tax");
        menuItem.setSelected(true);
        menuItem.setRemarks("Tax Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_EDUCATION");
        menuItem.setClearanceDate("Education");
        menuItem.setSelected(true);
        menuItem.setRemarks("Education Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_DONATION");
        menuItem.setClearanceDate("Donation");
        menuItem.setSelected(true);
        menuItem.setRemarks("Donation Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_HOUSING_SOCIETY");
        menuItem.setClearanceDate("Housing Society");
        menuItem.setSelected(true);
        menuItem.setRemarks("Housing Society Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_RENTAL_PAYMENT");
        menuItem.setClearanceDate("Rental Payment");
        menuItem.setSelected(true);
        menuItem.setRemarks("Rental Payment Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_SUBSCRIPTION");
        menuItem.setClearanceDate("Subscription");
        menuItem.setSelected(true);
        menuItem.setRemarks("Subscription Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_MUNICIPAL_SERVICES");
        menuItem.setClearanceDate("Municipal Services");
        menuItem.setSelected(true);
        menuItem.setRemarks("Municipal Services Recharge & Bills");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("BILL_PAY_HOSPITAL");
        menuItem.setClearanceDate("Hospital");
        menuItem.setSelected(true);
        menuItem.setRemarks("Hospital Recharge & Bills");
        menuItems.add(menuItem);
        // ADD_PAYEE is used a second time, labelled Add Beneficiary and not selected, after the
        // selected Add Payee entry.
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("ADD_PAYEE");
        menuItem.setClearanceDate("Add Beneficiary");
        menuItem.setSelected(false);
        menuItem.setRemarks("Add Beneficiary");
        menuItems.add(menuItem);
        // The feature-flagged entries are inserted before POSPAYREQ and LIMIT_ENHANCE, so whether
        // they are present shifts the positions of those two.
        if (AppState.pddBillPayEnabled) {
            menuItem = new ServiceItem();
            menuItem.setChequeNumber("PDD_INSTANT_PAY");
            menuItem.setClearanceDate("PDD Bill Pay");
            menuItem.setSelected(false);
            menuItem.setRemarks("PDD bill pay");
            menuItems.add(menuItem);
        }
        if (AppState.revokeChequeEnabled) {
            menuItem = new ServiceItem();
            menuItem.setChequeNumber("REVOKECHQREQ");
            menuItem.setClearanceDate("Revoke Cheque");
            menuItem.setSelected(false);
            menuItem.setRemarks("Revoke cheque");
            menuItems.add(menuItem);
        }
        if (AppState.form15ghEnabled) {
            menuItem = new ServiceItem();
            menuItem.setChequeNumber("FORM15GH");
            menuItem.setClearanceDate("Form15gh");
            menuItem.setSelected(false);
            menuItem.setRemarks("Form15gh");
            menuItems.add(menuItem);
        }
        if (AppState.cardlessCashEnabled) {
            menuItem = new ServiceItem();
            menuItem.setChequeNumber("CARDLESS_CASH");
            menuItem.setClearanceDate("Cardless Cash");
            menuItem.setSelected(false);
            menuItem.setRemarks("Cardless Cash");
            menuItems.add(menuItem);
        }
        if (AppState.virtualAtmEnabled) {
            menuItem = new ServiceItem();
            menuItem.setChequeNumber("VIRTUAL_ATM_REQ");
            menuItem.setClearanceDate("Virtual ATM");
            menuItem.setSelected(false);
            menuItem.setRemarks("Virtual ATM");
            menuItems.add(menuItem);
        }
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("POSPAYREQ");
        menuItem.setClearanceDate("Positive Pay System");
        menuItem.setSelected(true);
        menuItem.setRemarks("Positive Pay System");
        menuItems.add(menuItem);
        menuItem = new ServiceItem();
        menuItem.setChequeNumber("LIMIT_ENHANCE");
        menuItem.setClearanceDate("Transaction Limit Enhancement");
        menuItem.setSelected(true);
        menuItem.setRemarks("limitLimit EnhancementFund Transfer Limit Enhancement");
        menuItems.add(menuItem);
    }

    public String getPendingKey() {
        return pendingKey;

    }

    /**
     * Shows a plain message titled with the app name, with an OK that only closes it. It is not
     * cancelable, so the user must press OK. When AppState.secureScreen is on, FLAG_SECURE is set
     * on the dialog's own window, because the flag set on the activity window in onCreate does not
     * cover separate dialog windows.
     */
    private void showOkMessageDialog(String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> {
                })
                .setCancelable(false)
                .show();
        // The window is read after show(), once the dialog has been created.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK finishes the hosting activity. The empty account list and the finish wrappers reach this
     * dialog.
     */
    private void showFinishDialog(String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> getActivity().finish())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Same as showFinishDialog, but with a caller-supplied title in place of the app name.
     */
    private void showTitleFinishDialog(String title, String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> getActivity().finish())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Shows a caller-titled message whose OK only closes it. The activity keeps running.
     */
    private void showTitledMessageDialog(String title, String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> {
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK returns focus to edittext, so input resumes at that field.
     */
    private void showTextInputErrorDialog(String error, TextInputEditText edittext) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> edittext.requestFocus())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Shows a caller-titled message whose localized OK returns focus to edittext.
     */
    private void showTextInputDialog(String title, String error, TextInputEditText edittext) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(error)
                .setPositiveButton(getResources().getString(R.string.lblok), (dialog1, which) -> edittext.requestFocus())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK returns focus to the LinePinField.
     */
    private void showPinFieldDialog(String error, LinePinField pinfield) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> pinfield.requestFocus())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK returns focus to the PinView.
     */
    private void showPinViewDialog(String error, PinView pinview) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> pinview.requestFocus())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK returns focus to the given EditText.
     */
    private void showEditTextDialog(String error, EditText editext) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> editext.requestFocus())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The positive button is labelled actionName. It finishes the current activity before starting
     * cls with the OPEN and TITLE extras. CANCEL also finishes it, so the current screen closes
     * whichever button is pressed.
     */
    private void showActionDialog(String error, String actionName, Class<?> cls, String setMpin, String title) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton(actionName, (dialog1, which) -> {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), cls);
                    intent.putExtra("OPEN", setMpin);
                    intent.putExtra("TITLE", title);
                    startActivity(intent);
                })
                .setNegativeButton("CANCEL", (dialog1, which) -> getActivity().finish())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK calls doLogout directly unless AppState.npsFlag is "Y" and loginMode is not "L". In that
     * case only the feedback sheet opens, and doLogout is not requested from here. CANCEL does
     * nothing.
     */
    private void showLogoutConfirmDialog(String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> {
                    if (AppState.npsFlag.equalsIgnoreCase("Y") && !AppState.loginMode.equalsIgnoreCase("L")) {
                        showNpsFeedback();
                    } else {
                        requestService("doLogout");
                    }
                })
                .setNegativeButton("CANCEL", (dialog1, which) -> {
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * A single OK that calls requestService("doLogout").
     */
    private void showLogoutAlertDialog(String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> requestService("doLogout"))
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Behaves the same as showLogoutAlertDialog: OK requests doLogout.
     */
    private void showSessionMessageDialog(String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> requestService("doLogout"))
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK clears the session ID and the local session, then starts OnBoarding with NEW_TASK and
     * CLEAR_TASK so every activity in the task is removed, and finally finishes this one.
     */
    private void showSessionExpiredDialog() {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Session Expired! Please LOGIN again")
                .setPositiveButton("OK", (dialog1, which) -> {
                    AppState.setSessionId("");
                    clearSession();
                    Intent intent = new Intent(getContext(), OnBoarding.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Shows a fixed blocked-MPIN message. OK finishes the activity.
     */
    private void showMpinBlockedDialog() {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Your MPIN has been blocked. Please use Forgot MPIN to unblock")
                .setPositiveButton("OK", (dialog1, which) -> getActivity().finish())
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * SET MPIN opens PostLanding with OPEN set to SET_MPIN and the forgot-MPIN title, and waits
     * for REQUEST_SET_MPIN. A non-OK result from that screen, or CANCEL here, posts a sticky HOME
     * NavigationEvent.
     */
    private void showSetMpinDialog() {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("You need to create an MPIN to Proceed. Please use Forgot MPIN to set your MPIN")
                .setPositiveButton("SET MPIN", (dialog12, which) -> {
                    Intent intent = new Intent(getContext(), PostLanding.class);
                    intent.putExtra("OPEN", "SET_MPIN");
                    intent.putExtra("TITLE", getResources().getString(R.string.forgot_mpin));
                    startActivityForResult(intent, AppConstants.REQUEST_SET_MPIN);
                })
                .setNegativeButton("CANCEL", (dialog1, which) -> {
                    EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Opens logoUrl in a Custom Tab with a fixed toolbar colour, a custom close icon and the page
     * title shown. Null or empty URLs are ignored. Uri.parse does not validate, so any other text
     * is handed to the browser as it is.
     */
    public void openImageViewer(String logoUrl) {
        if (logoUrl != null && !logoUrl.equalsIgnoreCase("")) {
            CustomTabsIntent.Builder viewerBuilder =
                    new CustomTabsIntent.Builder();
            viewerBuilder.setToolbarColor(Color.parseColor("#0192D5"));
            viewerBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.img_small_teal_cross_icon));
            viewerBuilder.setShowTitle(true);
            CustomTabsIntent imageViewer = viewerBuilder.build();
            imageViewer.launchUrl(getContext(), Uri.parse(logoUrl));
        }
    }

    /**
     * Returns true for exactly thirty six-character strings. Ten are a single repeated digit
     * (000000 to 999999). Twenty are runs of consecutive digits that wrap from 9 to 0, in both
     * directions, such as 789012 and 210987. Everything else returns false, including shorter runs
     * like 1234 and patterns like 121212.
     */
    public boolean isWeakPin(String enteredPin) {
        return enteredPin.equalsIgnoreCase("000000") ||
                enteredPin.equalsIgnoreCase("111111") ||
                enteredPin.equalsIgnoreCase("222222") ||
                enteredPin.equalsIgnoreCase("333333") ||
                enteredPin.equalsIgnoreCase("444444") ||
                enteredPin.equalsIgnoreCase("555555") ||
                enteredPin.equalsIgnoreCase("666666") ||
                enteredPin.equalsIgnoreCase("777777") ||
                enteredPin.equalsIgnoreCase("888888") ||
                enteredPin.equalsIgnoreCase("999999") ||
                enteredPin.equalsIgnoreCase("123456") ||
                enteredPin.equalsIgnoreCase("654321") ||
                enteredPin.equalsIgnoreCase("234567") ||
                enteredPin.equalsIgnoreCase("765432") ||
                enteredPin.equalsIgnoreCase("345678") ||
                enteredPin.equalsIgnoreCase("876543") ||
                enteredPin.equalsIgnoreCase("456789") ||
                enteredPin.equalsIgnoreCase("987654") ||
                enteredPin.equalsIgnoreCase("567890") ||
                enteredPin.equalsIgnoreCase("098765") ||
                enteredPin.equalsIgnoreCase("678901") ||
                enteredPin.equalsIgnoreCase("109876") ||
                enteredPin.equalsIgnoreCase("789012") ||
                enteredPin.equalsIgnoreCase("210987") ||
                enteredPin.equalsIgnoreCase("890123") ||
                enteredPin.equalsIgnoreCase("321098") ||
                enteredPin.equalsIgnoreCase("901234") ||
                enteredPin.equalsIgnoreCase("432109") ||
                enteredPin.equalsIgnoreCase("012345") ||
                enteredPin.equalsIgnoreCase("543210");
    }

    /**
     * Checks the same thirty values as isWeakPin, so the two return the same answer for every
     * input.
     */
    public boolean isCommonPin(String enteredPin) {
        return enteredPin.equalsIgnoreCase("000000") ||
                enteredPin.equalsIgnoreCase("111111") ||
                enteredPin.equalsIgnoreCase("222222") ||
                enteredPin.equalsIgnoreCase("333333") ||
                enteredPin.equalsIgnoreCase("444444") ||
                enteredPin.equalsIgnoreCase("555555") ||
                enteredPin.equalsIgnoreCase("666666") ||
                enteredPin.equalsIgnoreCase("777777") ||
                enteredPin.equalsIgnoreCase("888888") ||
                enteredPin.equalsIgnoreCase("999999") ||
                enteredPin.equalsIgnoreCase("123456") ||
                enteredPin.equalsIgnoreCase("654321") ||
                enteredPin.equalsIgnoreCase("234567") ||
                enteredPin.equalsIgnoreCase("765432") ||
                enteredPin.equalsIgnoreCase("345678") ||
                enteredPin.equalsIgnoreCase("876543") ||
                enteredPin.equalsIgnoreCase("456789") ||
                enteredPin.equalsIgnoreCase("987654") ||
                enteredPin.equalsIgnoreCase("567890") ||
                enteredPin.equalsIgnoreCase("098765") ||
                enteredPin.equalsIgnoreCase("678901") ||
                enteredPin.equalsIgnoreCase("109876") ||
                enteredPin.equalsIgnoreCase("789012") ||
                enteredPin.equalsIgnoreCase("210987") ||
                enteredPin.equalsIgnoreCase("890123") ||
                enteredPin.equalsIgnoreCase("321098") ||
                enteredPin.equalsIgnoreCase("901234") ||
                enteredPin.equalsIgnoreCase("432109") ||
                enteredPin.equalsIgnoreCase("012345") ||
                enteredPin.equalsIgnoreCase("543210");
    }

    /**
     * Flips masking of the PIN digits. Passing true shows the digits with plain number input and
     * the closed-eye icon, and returns false. Passing false masks them with the number-password
     * variation and the open-eye icon, and returns true. Callers keep the returned value and pass
     * it back on the next tap to alternate.
     */
    public boolean togglePinViewVisibility(boolean viewVisible, ImageView view, PinView pinLayout) {
        if (viewVisible) {
            view.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
            pinLayout.setInputType(InputType.TYPE_CLASS_NUMBER);
            pinLayout.setText(String.valueOf(pinLayout.getText()));
            return false;
        }
        view.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
        pinLayout.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinLayout.setText(String.valueOf(pinLayout.getText()));
        return true;
    }

    /**
     * The same toggle, applied to a LinePinField.
     */
    public boolean toggleLinePinVisibility(boolean viewVisible, ImageView view, LinePinField linePin) {
        if (viewVisible) {
            view.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
            linePin.setInputType(InputType.TYPE_CLASS_NUMBER);
            linePin.setText(String.valueOf(linePin.getText()));
            return false;
        }
        view.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
        linePin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        linePin.setText(String.valueOf(linePin.getText()));
        return true;
    }

    /**
     * Matches the whole string against three uppercase ASCII letters followed by seven digits.
     * "ABC1234567" passes, while "abc1234567" and "ABC123456" fail. The pattern is compiled on
     * every call.
     */
    public boolean isValidCustomerId(String value) {
        String pattern = "[A-Z]{3}[0-9]{7}";
        return Pattern.compile(pattern).matcher(value).matches();
    }

    /**
     * Matches the whole string against five uppercase letters, four digits and one uppercase
     * letter, as in "ABCDE1234F". Lowercase letters or extra spaces fail.
     */
    public boolean isValidPan(String value) {
        String pattern = "[A-Z]{5}[0-9]{4}[A-Z]{1}";
        return Pattern.compile(pattern).matcher(value).matches();
    }

    /**
     * Groups text into blocks of four by adding a space after each block not at the end. For
     * example, "1234567890123456" becomes "1234 5678 9012 3456" and "1234567890" becomes "1234
     * 5678 90". No characters are hidden, and null returns null. Any character counts toward a
     * block, so grouped text changes again: "1234 5678" becomes "1234  567 8".
     */
    public static String maskAccountNumber(String input) {
        String maskedAccountNumber = "";
        if (input == null) {
            return input;
        }
        try {
            maskedAccountNumber = input.replaceAll("....(?!$)", "$0 ");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return maskedAccountNumber;
    }

    /**
     * Shows an error for the PIN stage, then returns the user to the dialog in activeDialog on OK.
     */
    private void showConfirmMessageDialog(String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> {
                    // Only a visible dialog is reset: the MPIN dialog, or the confirm sheet
                    // (showConfirmSheet) that a stepped request keeps open.
                    if (activeDialog instanceof ConfirmPinDialog && activeDialog.isVisible()) {
                        ((ConfirmPinDialog) activeDialog).focusInputs(true);
                    } else if (activeDialog != null && activeDialog.isVisible()) {
                        ((PinEntryDialog) activeDialog).setupFields();
                    }
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Refocuses the inputs of a visible ConfirmPinDialog. Any other visible dialog type in
     * activeDialog would fail the cast.
     */
    private void showConfirmPinMessageDialog(String error) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> {
                    if (activeDialog != null && activeDialog.isVisible()) {
                        ((ConfirmPinDialog) activeDialog).focusInputs(true);
                    }
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK opens url through openImageViewer, while CANCEL only closes the dialog.
     */
    private void showOpenImageDialog(String error, String url) {
        final Dialog dialog;
        dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialog1, which) -> {
                    openImageViewer(url);
                })
                .setNegativeButton("CANCEL", (dialog1, which) -> {
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Uses reflection to reach Spinner's private mPopup field, caps the dropdown at 150 raw pixels
     * (not scaled by density) and gives it a rounded background. In dialog mode, or where the
     * field is absent or inaccessible, the caught errors leave the spinner unchanged.
     */
    public void setSpinnerPopupHeight(Spinner spinner) {
        try {
            final Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            final ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            popupWindow.setHeight(150);

            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.spinner_roundcorner));
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException ignored) {
        }
    }

    /**
     * Makes the dropdown the screen width minus 32 dp. For example, 1080 px at density 2.75 gives
     * 1080 - 88 = 992 px. It then applies the popup height and background.
     */
    public void setSpinnerPopupWidth(Spinner spinner) {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            float density = metrics.density;
            int widthPixels = (int) (width - (32 * density));
            spinner.setDropDownWidth(widthPixels);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        setSpinnerPopupHeight(spinner);
    }

    /**
     * Formats a numeric string with US symbols and two decimals, then drops ".00". DecimalFormat
     * uses the interval after the last grouping separator, three digits here. So "1234567.5" gives
     * "1,234,567.50" and "1500" gives "1,500". null and "null" give an empty string, and other
     * non-numeric text throws NumberFormatException.
     */
    public static String formatAmount(String text) {
        String amount = "";
        if (text == null || text.equalsIgnoreCase("null")) {
            text = "";
        }
        if (!text.equalsIgnoreCase("")) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("##,##,##,##,##,##,##0.00");
            // The output contains only one ".", so the replace can only remove a zero fraction at
            // the end.
            amount = df.format(Double.parseDouble(text.trim())).replace(".00", "");
        }
        return amount;
    }

    /**
     * Gives the same output style as formatAmount with three-digit grouping. "2500.5" gives
     * "2,500.50" and "2500" gives "2,500", so only whole amounts lose their decimals. An empty
     * string gives an empty result. Unlike formatAmount, the text "null" goes to parseDouble and
     * throws.
     */
    public static String formatAmountNoDecimal(String text) {
        String amount = "";
        if (!text.equalsIgnoreCase("")) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("###,###,###,###,##0.00");
            amount = df.format(Double.parseDouble(text.trim())).replace(".00", "");
        }
        return amount;
    }

    /**
     * Draws each character independently and uniformly from 62 symbols (the ten digits and all 26
     * letters in both cases) using SecureRandom. The shuffled order of the alphabet string does
     * not bias the result. A length of 0 returns an empty string.
     */
    public static String randomAlphanumeric(final int targetStringLength) {
        final String chars = "0123456789qwertyuiopasdGHJKLZXCVBNMfghjklzxcvbnmQWERTYUIOPASDF";
        SecureRandom random = new SecureRandom();
        StringBuilder randomString = new StringBuilder(targetStringLength);
        for (int i = 0; i < targetStringLength; i++) {
            int randomIndex = random.nextInt(chars.length());
            char randomChar = chars.charAt(randomIndex);
            randomString.append(randomChar);
        }
        return randomString.toString();
    }

    /**
     * Uses the floating-point remainder. "500" with "100" gives true, while "250.5" with "50"
     * gives false. A multiple of "0" makes the remainder NaN, so the result is false rather than
     * an exception. Non-numeric text throws NumberFormatException.
     */
    public boolean isMultipleOf(String number, String multiple) {
        return (Double.parseDouble(number) % Integer.parseInt(multiple)) == 0;
    }

    /**
     * Counts the default locale's decimal separator, which applyLanguage changes, and allows at
     * most one. "10.5" passes and "10.5.2" fails. StringUtils.countMatches returns 0 for null, so
     * null passes.
     */
    public boolean isSingleDecimal(String number) {
        String input = number;
        String onlyString = "";
        char ch = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        onlyString = String.valueOf(ch);
        return StringUtils.countMatches(input, onlyString) <= 1;
    }

    /**
     * Cuts current into chunks of num characters and joins them with nextString. For example,
     * ("1234567890", " ", 4) gives "1234 5678 90". The size estimate only sets the initial
     * capacity. num must be positive, because 0 throws ArithmeticException in the estimate.
     */
    public static String joinWithSeparator(String current, String nextString, int num) {
        final int inputLength = current.length();
        final int sizeEstimate = inputLength + nextString.length() * (inputLength / num) + 1;
        final StringBuilder buf = new StringBuilder(sizeEstimate);
        // prefix is 0 only on the first pass, so the separator goes between chunks and never at
        // the start or the end.
        for (int i = 0, prefix = 0; i < inputLength; i += num, prefix = 1) {
            if (prefix != 0) {
                buf.append(nextString);
            }
            final int end = i + num;
            buf.append(current.substring(i, end < inputLength ? end : inputLength));
        }
        return buf.toString();
    }

    /**
     * Called from the MobileAPI success callback in onCreate. It stores the payload that the FRM
     * handlers send as FRM_KEY.
     */
    public void setCollectionPayload(String collectionPayload) {
        this.collectionPayload = collectionPayload;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public String getCollectionPayload() {
        return collectionPayload;
    }

    /**
     * Decodes the Base64 text with commons-codec, which skips characters outside the alphabet,
     * into X.509 SubjectPublicKeyInfo bytes and builds an RSA public key. Input that does not form
     * a valid key yields null, and the failure is recorded to Crashlytics.
     */
    public RSAPublicKey decodeRsaPublicKey(String key) {
        RSAPublicKey rsaPublicKey = null;
        byte[] decoded = Base64.decodeBase64(key.getBytes());
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            rsaPublicKey = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(decoded));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rsaPublicKey;
    }

    /**
     * Encrypts the default-charset bytes of data with the given key and returns the ciphertext as
     * Base64 text. Returns null if any step fails. The cipher transformation name is produced at
     * run time by HexDecoder from the literal.
     */
    public String encryptWithPublicKey(PublicKey publicKey, String data) {
        String value = null;
        try {
            Cipher cipher = Cipher.getInstance(new HexDecoder().decodeHex("5253412f4543422f504b43533150616464696e67"));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            value = new String(Base64.encodeBase64(cipher.doFinal(data.getBytes())));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return value;
    }

    /**
     * Returns the local time as 14 digits in yyyyMMddHHmmss order, followed by six random
     * characters, for 20 characters in all. The fixed en_US locale keeps the formatting
     * independent of the default locale that applyLanguage changes.
     */
    public String buildUniqueSuffix() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
        String generated = simpleDateFormat.format(calendar.getTime());
        generated = generated + randomAlphanumeric(6);
        return generated;
    }

    /**
     * Passed to MobileAPI.initSDK in onCreate. The keys and values are sent exactly as written,
     * and only that SDK interprets them.
     */
    public Properties buildLocationProperties() {
        Properties props = new Properties();
        props.setProperty("Configuration-key", "2");
        props.setProperty("Timeout-key", "2");
        props.setProperty("Best-location-age-key", "3");
        props.setProperty("Max-location-age-key", "2");
        props.setProperty("Add-timestamp-key", "1");
        props.setProperty("Max-accuracy-key", "50");
        props.setProperty("Hash-phone-number-key", "0");
        props.setProperty("Enable-Root-Detection-Logging", "1");
        props.setProperty("Enable-payload-encryption-key", "0");
        return props;
    }

    /**
     * Captures the activity for the dialog builders and secures its window when
     * AppState.secureScreen is on. Then it starts MobileAPI: initSDK with the properties above,
     * and an asynchronous collectInfo whose success stores the payload. Until that callback runs,
     * the FRM handlers fall back to the FRM_KEY argument. An exception here stops the remaining
     * steps and leaves the fields after it unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Every MaterialAlertDialogBuilder in this class takes this activity reference as its
            // context.
            activity = getActivity();
            if (AppState.secureScreen) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
            mobileApi = MobileAPI.getInstance(getActivity());
            mobileApi.initSDK(buildLocationProperties());
            // Collection runs asynchronously. onFailure does nothing, so collectionPayload stays
            // empty.
            mobileApi.collectInfo(new CollectionModuleCallback() {
                @Override
                public void onSuccess(CollectionModuleResponse response) {
                    BankingBaseFragment.this.setCollectionPayload(response.getPayload());
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
            analytics = FirebaseAnalytics.getInstance(getActivity());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MobileAPI instance that onCreate obtained and initialised.
        mobileApi.destroy();
    }
}

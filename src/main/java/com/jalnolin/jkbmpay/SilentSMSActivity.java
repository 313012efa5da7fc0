/*
 * Verifies the phone's SIM for registration by sending an SMS and asking the service to confirm
 * it. A tap on the send button checks mobile data and permissions, then requests getRandomString.
 * Its reply fills smsEncryptStr, vmnNumber and vmnStr, selectSimAndSend picks a subscription, and
 * sendSms sends vmnStr and smsEncryptStr to vmnNumber. Once the send is reported, or the SMS app
 * is opened, checkMobileNo is requested with smsEncryptStr as REFNUM. Success saves the SIM slot
 * and opens RegisterActivity, failure offers up to three retries, and AppState.isNetworkOk()
 * chooses between SmsManager with send receivers and the SMS composer app.
 */
package com.jalnolin.jkbmpay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Layout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnolin.AirplaneModeChecker;
import com.jalnolin.AirplaneModeObserver;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.ImageItem;
import com.jalnolin.PermissionManager;
import com.jalnolin.PermissionRequestHandler;
import com.jalnolin.BankingBaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.simple.JSONObject;

public class SilentSMSActivity extends CommonActivity implements AirplaneModeObserver.AirplaneModeListener {

    /**
     * Broadcast actions that tie the PendingIntents built in sendSms to the receivers registered
     * in registerSmsReceivers; both sides must use the same string, or send results never arrive.
     */
    private static final String SENT = "SMS_SENT";
    private static final String DELIVERED = "SMS_DELIVERED";
    /**
     * Method names sent as METHOD_NAME. Both addRequestParams and onServiceResponse compare
     * against these, so a request made under any other name gets no extra params and its reply is
     * ignored.
     */
    private final String METHOD_RANDOMSTRING = "getRandomString";
    private final String METHOD_MOBILENO = "checkMobileNo";
    public TextView messageView1, messageView2, waitLabel;
    public Button sendButton;
    public LottieAnimationView animationView;
    /**
     * Filled from the getRandomString reply, and refreshed by a failed checkMobileNo reply that
     * carries new values. sendSms joins vmnStr and smsEncryptStr with one space into the body sent
     * to vmnNumber, and addRequestParams sends smsEncryptStr again as REFNUM.
     */
    public String smsEncryptStr = "";
    public String vmnNumber = "";
    public String vmnStr = "";
    public BroadcastReceiver smsSentReceiver;
    public BroadcastReceiver smsDeliveredReceiver;
    public boolean registrationDone = false;
    public AirplaneModeObserver airplaneObserver;
    /**
     * Subscription used for sending. It is passed to SmsManager.getSmsManagerForSubscriptionId and
     * matched against subscriptionList after a successful checkMobileNo to save the slot. It stays
     * 0 until a SIM is chosen.
     */
    public int subscriptionId = 0;
    public SubscriptionManager subscriptionManager = null;
    /**
     * Active SIM subscriptions, set by each permission grant callback. Null means the list could
     * not be read; selectSimAndSend then only restores the send button.
     */
    public List<SubscriptionInfo> subscriptionList = null;
    public String smsText = "";
    /**
     * Incremented each time OK is pressed in the retry dialog. handleMobileCheckResponse offers
     * that dialog only while the count is below 3.
     */
    public int retryCount = 0;

    /**
     * Static accessors let PhoneStatePermissionCallback and the anonymous receivers reach this
     * activity's fields; each setter returns the value it stored.
     */
    public static SubscriptionManager getSubscriptionManager(SilentSMSActivity instance) {
        return instance.subscriptionManager;
    }

    public static SubscriptionManager setSubscriptionManager(SilentSMSActivity instance, SubscriptionManager value) {
        instance.subscriptionManager = value;
        return value;
    }

    public static List getSubscriptionList(SilentSMSActivity instance) {
        return instance.subscriptionList;
    }

    public static List setSubscriptionList(SilentSMSActivity instance, List value) {
        instance.subscriptionList = value;
        return value;
    }

    public static Button getSendButton(SilentSMSActivity instance) {
        return instance.sendButton;
    }

    public static TextView getWaitLabel(SilentSMSActivity instance) {
        return instance.waitLabel;
    }

    /**
     * Routes through dispatchRequest to requestService; addRequestParams builds the payload, and
     * the reply comes back in onServiceResponse under the same method name.
     */
    public static void sendRequest(SilentSMSActivity instance, String methodName) {
        instance.dispatchRequest(methodName);
    }

    public static LottieAnimationView getAnimationView(SilentSMSActivity instance) {
        return instance.animationView;
    }

    /**
     * Completion handler for the FCM token request made in onCreate. A failed task or a null
     * result leaves the stored token as it was; otherwise the result is cast to String and passed
     * to AppState.storeFcmToken.
     */
    public static void handleFcmToken(Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        if (task.getResult() != null) {
            String tokenResult = (String) task.getResult();
            Objects.requireNonNull(tokenResult);
            AppState.storeFcmToken(tokenResult);
        }
    }

    /**
     * Send-button handler. allowClick gates repeated taps, and a send attempt starts only when
     * isOnMobileData reports mobile data; on any other connection an alert is shown and nothing is
     * sent.
     */
    private void onBtnSms(View v) {
        if (CommonActivity.allowClick()) {
            if (isOnMobileData()) {
                startSmsSending();
            } else {
                showOkAlert(this, "Registration is not allowed in wifi mode, Please enable mobile data");
            }
        }
    }

    /**
     * Posted to the UI thread after the getRandomString reply has filled the three SMS fields,
     * which sendSms reads.
     */
    private void onRandomStringReady() {
        selectSimAndSend();
    }

    /**
     * Goes through the retry dialog: OK increments retryCount and sends again through
     * selectSimAndSend, while Cancel finishes the activity.
     */
    private void showMobileFetchError() {
        showErrorDialogSafely(SilentSMSActivity.this, "We were unable to fetch your mobile number, please tap on ok to try again.");
    }

    /**
     * Handles a checkMobileNo reply that carries an error. The animation is first stopped at its
     * last frame and the send button is brought back. If fewer than 3 retries were made and the
     * reply includes SMS_ENCRYPT_STR, the three SMS fields take the new values and the retry
     * dialog is shown, so the next attempt sends the refreshed text. Otherwise the flow ends with
     * the error message: in SilentMobileActivity when AppState.isNetworkOk() is false, or in an
     * alert on this screen.
     */
    private void handleMobileCheckResponse(JSONObject jsonObject) {
        // Receivers are removed before any retry; sendSms registers them again through
        // registerSmsReceivers on the next attempt.
        unregisterSmsReceivers();
        animationView.cancelAnimation();
        animationView.setProgress(1f);
        sendButton.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.GONE);
        // Example: with retryCount 2 a retry is still offered; after the third OK press retryCount
        // is 3, and the next error reply goes straight to the final message.
        if (retryCount < 3) {
            if (jsonObject != null) {
                if (jsonObject.containsKey("SMS_ENCRYPT_STR")) {
                    smsEncryptStr = jsonObject.get("SMS_ENCRYPT_STR").toString();
                    vmnNumber = jsonObject.get("VMN_NUMBER").toString();
                    vmnStr = jsonObject.get("VMN_STR").toString();
                    runOnUiThread(() -> showMobileFetchError());
                    return;
                }
            }
        }
        if (!AppState.isNetworkOk()) {
            Intent silentMobileActivityIntent = new Intent(this, SilentMobileActivity.class);
            silentMobileActivityIntent.putExtra("ERROR", getErrorMessage());
            startActivity(silentMobileActivityIntent);
            finish();
        } else {
            showOkAlert(this, getErrorMessage());
        }
    }

    /**
     * Handles a successful checkMobileNo reply. NEXT is always set to MOBILE, while MOBILE_NUM,
     * USER_ID, USER_NAME, ACNT_NUMBER and NEXT_METHOD are copied to RegisterActivity only when
     * present and not empty. The activity then finishes, so Back does not return here.
     */
    private void openRegisterScreen(JSONObject containerObject) {
        unregisterSmsReceivers();
        Intent registerIntent = new Intent(SilentSMSActivity.this, RegisterActivity.class);
        registerIntent.putExtra("NEXT", "MOBILE");
        if (containerObject.containsKey("MOBILE_NUM")) {
            // String.valueOf turns a key mapped to null into the text "null", which is not empty,
            // so such a value is forwarded as "null".
            if (!String.valueOf(containerObject.get("MOBILE_NUM")).equalsIgnoreCase(""))
                registerIntent.putExtra("MOBILE", String.valueOf(containerObject.get("MOBILE_NUM")));
        }
        if (containerObject.containsKey("USER_ID")) {
            if (!String.valueOf(containerObject.get("USER_ID")).equalsIgnoreCase(""))
                registerIntent.putExtra("USER_ID", String.valueOf(containerObject.get("USER_ID")));
        }
        if (containerObject.containsKey("USER_NAME")) {
            if (!String.valueOf(containerObject.get("USER_NAME")).equalsIgnoreCase(""))
                registerIntent.putExtra("USER_NAME", String.valueOf(containerObject.get("USER_NAME")));
        }
        if (containerObject.containsKey("ACNT_NUMBER")) {
            if (!String.valueOf(containerObject.get("ACNT_NUMBER")).equalsIgnoreCase(""))
                registerIntent.putExtra("ACNT_NUMBER", String.valueOf(containerObject.get("ACNT_NUMBER")));
        }
        if (containerObject.containsKey("NEXT_METHOD")) {
            if (!String.valueOf(containerObject.get("NEXT_METHOD")).equalsIgnoreCase(""))
                registerIntent.putExtra("NEXT_METHOD", String.valueOf(containerObject.get("NEXT_METHOD")));
        }
        startActivity(registerIntent);
        finish();
    }

    /**
     * OK handler of the permission dialog shown when AppState.isNetworkOk() is false. It requests
     * only READ_PHONE_STATE, and PhoneStatePermissionCallback then loads the subscriptions and
     * requests the random string. If the request throws, both messages and the send button
     * reappear along with an alert.
     */
    private void onRetryPermission(DialogInterface dialog, int which) {
        try {
            String[] permissionlistRead = new String[]{
                    Manifest.permission.READ_PHONE_STATE
            };
            PermissionManager.getInstance().requestPermissions(this, permissionlistRead, new PhoneStatePermissionCallback(this));

        } catch (Exception e) {
            messageView1.setVisibility(View.VISIBLE);
            messageView2.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            waitLabel.setVisibility(View.GONE);
            showOkAlert(this, "Unable to Continue");
        }
    }

    /**
     * CANCEL in the permission dialog ends registration here without sending anything.
     */
    private void onExitPressed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Cancel in the retry dialog also finishes the activity, so no further attempt is made.
     */
    private void onCancelPressed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Non-cancelable dialog shown after a failed mobile check: OK retries through onRetryPressed
     * and Cancel finishes the activity, so the user must pick one.
     */
    private void showRetryDialog(Activity context, String message) {
        MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
        Dialog currentDialog = alertBuilder.setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onRetryPressed(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> onCancelPressed(dialog, which))
                .setCancelable(false)
                .show();
        // FLAG_SECURE keeps the dialog out of screenshots and screen recordings while
        // AppState.secureDialogs is set.
        if (AppState.secureDialogs)
            currentDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * The attempt is counted before resending, so handleMobileCheckResponse can stop offering
     * retries at 3. The resend reuses subscriptionList and the SMS fields as last set, with no new
     * getRandomString request.
     */
    private void onRetryPressed(DialogInterface dialog, int which) {
        retryCount++;
        selectSimAndSend();
    }

    /**
     * OperatorDialog callback. The position is stored straight into subscriptionId, so it must
     * carry the subscription id that selectSimAndSend puts in each ImageItem, not a list index.
     * The text DISMISS means no SIM was chosen; the send button then returns and nothing is sent.
     */
    private void onOperatorSelected(OperatorDialog dialog, String operatorText, int position) {
        if (!operatorText.equalsIgnoreCase("DISMISS")) {
            subscriptionId = position;
            sendSms(operatorText);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            waitLabel.setVisibility(View.GONE);
        }
        dialog.dismiss();
    }

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject params) {
        try {
            params.put("METHOD_NAME", methodName);
            if (methodName.equals(METHOD_RANDOMSTRING)) {
                params.put("IMEI", AppState.getImeiNumber());
            } else if (methodName.equals(METHOD_MOBILENO)) {
                params.put("IMEI", AppState.getImeiNumber());
                params.put("REFNUM", smsEncryptStr);
            }
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
        }
        return params;
    }

    @Override
    public void onServiceResponse(String methodName, JSONObject jsonObject) {
        try {
            // The session counts as expired only when isLoggedIn() is false and both getImeiNumber() and the
            // customer name are null.
            if (!AppState.isLoggedIn() && AppState.getImeiNumber() == null && AppState.getCustomerName() == null) {
                showSessionExpiredAlert(SilentSMSActivity.this);
            } else {
                // On success, the three SMS fields are stored before selectSimAndSend is posted,
                // because sendSms builds the body and destination from them.
                if (methodName.equals(METHOD_RANDOMSTRING)) {
                    if (hasError()) {
                        showOkAlert(this, getErrorMessage());
                    } else {
                        smsEncryptStr = jsonObject.get("SMS_ENCRYPT_STR").toString();
                        vmnNumber = jsonObject.get("VMN_NUMBER").toString();
                        vmnStr = jsonObject.get("VMN_STR").toString();
                        runOnUiThread(() -> onRandomStringReady());
                    }
                } else if (methodName.equals(METHOD_MOBILENO)) {
                    // Both outcomes are posted to the UI thread, because they change views and
                    // start activities.
                    if (hasError()) {
                        runOnUiThread(() -> handleMobileCheckResponse(jsonObject));
                    } else {
                        // Saves the slot of the SIM that was used, meaning the subscription whose
                        // id equals subscriptionId. If no entry matches, nothing is saved and the
                        // register screen still opens.
                        if (subscriptionList != null) {
                            for (SubscriptionInfo subInfo : subscriptionList) {
                                if (subInfo.getSubscriptionId() == subscriptionId) {
                                    BankingBaseFragment.saveSlots(context, String.valueOf(subInfo.getSubscriptionId()));
                                    break;
                                }
                            }
                        }
                        runOnUiThread(() -> openRegisterScreen(jsonObject));
                    }
                }
            }
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
        }
    }

    /**
     * Unregisters only when AppState.isNetworkOk() is true, the only case in which sendSms
     * registers receivers. The fields are not cleared afterwards, so a later call such as the one
     * from onDestroy reaches an already removed receiver, and the IllegalArgumentException from
     * unregisterReceiver is caught here.
     */
    public final void unregisterSmsReceivers() {
        if (AppState.isNetworkOk()) {
            try {
                if (smsSentReceiver != null) {
                    unregisterReceiver(smsSentReceiver);
                }
                if (smsDeliveredReceiver != null) {
                    unregisterReceiver(smsDeliveredReceiver);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Starts a send attempt. When AppState.isNetworkOk() is true, SEND_SMS and READ_PHONE_STATE
     * are requested; once both are granted the subscriptions are read again and getRandomString is
     * requested, and its reply continues in onServiceResponse. Otherwise the user is told the SMS
     * app will open, and OK in that dialog requests only READ_PHONE_STATE.
     */
    public final void startSmsSending() {
        if (AppState.isNetworkOk()) {
            try {
                String[] permissionlistRead = new String[]{
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_PHONE_STATE
                };
                PermissionManager.getInstance().requestPermissions(this, permissionlistRead, new PermissionRequestHandler() {
                    @Override
                    public void onPermissionDenied(String errorMessage) {
                        showOkAlert(SilentSMSActivity.this, "Sorry, we need SMS Permission & Phone State Permission to continue with registration process.");
                    }

                    @Override
                    @SuppressLint("MissingPermission")
                    public void onAllGranted() {
                        // The list read here replaces the one loaded in onCreate; a null list
                        // stops with an alert before any service call.
                        subscriptionManager = SubscriptionManager.from(SilentSMSActivity.this);
                        subscriptionList = subscriptionManager.getActiveSubscriptionInfoList();
                        if (subscriptionList == null) {
                            showErrorAlert(SilentSMSActivity.this, "SIM unavailable");
                        } else {
                            sendRequest(SilentSMSActivity.this, METHOD_RANDOMSTRING);
                        }
                    }
                });

            } catch (Exception e) {
                // If the permission request throws, the screen returns to its idle state:
                // animation at its last frame, button visible, wait label hidden.
                animationView.cancelAnimation();
                animationView.setProgress(1f);
                sendButton.setVisibility(View.VISIBLE);
                waitLabel.setVisibility(View.GONE);
                showOkAlert(this, "Unable to Continue");
            }
        } else {
            showPermissionDialog("You will be now redirected to Message inbox for sending Message. Once Message sent, Click Back within 5 SECONDS from your Mobile Phone to go back to ExamplePay app");
        }
    }

    @Override
    public void onAirplaneModeChanged(boolean isAirplaneModeOn) {
        if (isAirplaneModeOn) {
            Toast.makeText(context, "Please disable Airplane Mode", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Unregisters first, so repeated sends never leave two receivers on the same action. Both
     * receivers use RECEIVER_NOT_EXPORTED, which matches the package-targeted intents that sendSms
     * wraps in its PendingIntents.
     */
    public final void registerSmsReceivers() {
        unregisterSmsReceivers();
        try {
            smsSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // The result code of the sent broadcast decides the next step. RESULT_OK moves
                    // on to checkMobileNo, the listed SmsManager errors reset the screen and show
                    // an alert, and any other code is ignored, which leaves the wait state on
                    // screen.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:

                            Toast.makeText(context, "SMS sent successfully",
                                    Toast.LENGTH_SHORT).show();
                            getWaitLabel(SilentSMSActivity.this).setVisibility(View.GONE);
                            sendRequest(SilentSMSActivity.this, METHOD_MOBILENO);

                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                        case SmsManager.RESULT_RIL_GENERIC_ERROR:
                            getAnimationView(SilentSMSActivity.this).cancelAnimation();
                            getAnimationView(SilentSMSActivity.this).setProgress(1f);
                            getSendButton(SilentSMSActivity.this).setVisibility(View.VISIBLE);
                            getWaitLabel(SilentSMSActivity.this).setVisibility(View.GONE);
                            showErrorAlert(SilentSMSActivity.this, "SMS not sent, please check SMS/ SIM settings of your device or check with your operator");
                            break;
                    }
                }
            };

            // Delivery reports are received but ignored; only the sent result moves the flow
            // forward.
            smsDeliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                }
            };

            registerReceiver(smsSentReceiver, new IntentFilter(SENT), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(smsDeliveredReceiver, new IntentFilter(DELIVERED), Context.RECEIVER_NOT_EXPORTED);

        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the verification SMS. The body is vmnStr, one space, then smsEncryptStr; for example,
     * vmnStr "REG" and smsEncryptStr "x1" give "REG x1", sent to vmnNumber from subscriptionId.
     */
    public void sendSms(String operatorText) {
        PendingIntent sentPI;
        PendingIntent deliveredPI;
        try {
            // When AppState.isNetworkOk() is false, the SMS app opens prefilled with the same body
            // and checkMobileNo is requested at once. No receivers exist on this path, so there is
            // no send result to wait for.
            if (!AppState.isNetworkOk()) {

                waitLabel.setText("Please wait...");
                waitLabel.setVisibility(View.VISIBLE);
                smsText = vmnStr + " " + smsEncryptStr;
                Uri smsUri = Uri.parse("smsto:" + vmnNumber);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                smsIntent.putExtra("sms_body", smsText);
                startActivity(smsIntent);
                dispatchRequest(METHOD_MOBILENO);
                return;
            }
            registerSmsReceivers();

            try {
                waitLabel.setText("Please wait...");
                waitLabel.setVisibility(View.VISIBLE);
                smsText = vmnStr + " " + smsEncryptStr;
                // Both PendingIntents use request code 0, FLAG_IMMUTABLE and a package-scoped
                // intent. Calls with the same action therefore return the same PendingIntent, and
                // the broadcast is addressed to this app only.
                sentPI = PendingIntent.getBroadcast(context, 0,
                        new Intent(SENT).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);

                deliveredPI = PendingIntent.getBroadcast(context, 0,
                        new Intent(DELIVERED).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception e) {
                sendButton.setVisibility(View.VISIBLE);
                waitLabel.setVisibility(View.GONE);
                showOkAlert(this, "Unable to Continue");
                return;
            }
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
            return;
        }
        try {
            // Every failure path above returns, so both PendingIntents are assigned here. The send
            // outcome arrives at smsSentReceiver; if sendTextMessage throws, it is swallowed, and
            // neither a result broadcast nor an alert follows.
            SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
            smsManager.sendTextMessage(vmnNumber, null, smsText, sentPI,
                    deliveredPI);
        } catch (Exception ignored) {
        }
    }

    /**
     * The only route to requestService in this activity; the reply comes back through
     * onServiceResponse.
     */
    public final void dispatchRequest(String methodName) {
        requestService(methodName);
    }

    /**
     * Non-cancelable notice shown before the SMS-app path. OK requests READ_PHONE_STATE through
     * onRetryPermission, and CANCEL finishes the activity. A failure while building or showing the
     * dialog is swallowed, so nothing appears.
     */
    public void showPermissionDialog(String message) {
        try {
            MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(SilentSMSActivity.this, R.style.AlertDialogTheme);
            Dialog currentDialog = alertBuilder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton("OK", (dialog, which) -> onRetryPermission(dialog, which))
                    .setNegativeButton("CANCEL", (dialog, which) -> onExitPressed(dialog, which))
                    .setCancelable(false)
                    .show();
            if (AppState.secureDialogs)
                currentDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the retry dialog to the UI thread, but skips it when the given activity is null or
     * finishing, so no dialog is attached to a closing window.
     */
    public void showErrorDialogSafely(Activity context, String message) {
        try {
            if (context == null || context.isFinishing()) {
                return;
            } else
                context.runOnUiThread(() -> showRetryDialog(context, message));
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The token arrives asynchronously; handleFcmToken stores it only when the task
            // succeeds.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleFcmToken(task));
            messageView1 = (TextView) findViewById(R.id.message1);
            messageView2 = (TextView) findViewById(R.id.message2);
            waitLabel = (TextView) findViewById(R.id.lblwait);
            messageView1.setTypeface(AppState.typefaceText);
            messageView2.setTypeface(AppState.lightTypeface);
            waitLabel.setTypeface(AppState.typefaceText);
            messageView1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            messageView1.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
            sendButton = (Button) findViewById(R.id.btn_sms);
            sendButton.setTypeface(AppState.buttonTypeface);
            animationView = findViewById(R.id.animateImage);
            animationView.setAnimation("send_sms.json");
            sendButton.setOnClickListener(this::onBtnSms);
            if (AppState.isNetworkOk()) {
                airplaneObserver = new AirplaneModeObserver(this, new Handler(), this);
                // Observes the global airplane-mode setting, including descendant URIs, so a later
                // toggle reaches onAirplaneModeChanged through the observer; onDestroy unregisters
                // it.
                getContentResolver().registerContentObserver(
                        android.provider.Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON),
                        true,
                        airplaneObserver
                );
                boolean isAirplaneModeOn = AirplaneModeChecker.isAirplaneModeOn(this);
                if (isAirplaneModeOn) {
                    Toast.makeText(context, "Please disable Airplane Mode", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                onAirplaneModeChanged(isAirplaneModeOn);

                String[] permissionlist = new String[]{
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_PHONE_STATE
                };
                PermissionManager.getInstance().requestPermissions(this, permissionlist, new PermissionRequestHandler() {
                    @Override
                    public void onPermissionDenied(String errorMessage) {
                        showErrorAlert(SilentSMSActivity.this, "Sorry, we need all the Permission to continue with registration process.");
                    }

                    @Override
                    @SuppressLint("MissingPermission")
                    public void onAllGranted() {
                        try {
                            subscriptionManager = SubscriptionManager.from(SilentSMSActivity.this);
                            subscriptionList = subscriptionManager.getActiveSubscriptionInfoList();
                            // A null list only shows an alert here, and the send button stays
                            // usable; startSmsSending reads the list again when it is tapped.
                            if (subscriptionList == null) {
                                showErrorAlert(SilentSMSActivity.this, "SIM unavailable");
                            }
                        } catch (Exception e) {
                            sendButton.setVisibility(View.VISIBLE);
                            waitLabel.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                String[] permissionlist = new String[]{
                        Manifest.permission.READ_PHONE_STATE
                };
                PermissionManager.getInstance().requestPermissions(this, permissionlist, new PermissionRequestHandler() {
                    @Override
                    public void onPermissionDenied(String errorMessage) {
                        showErrorAlert(SilentSMSActivity.this, "Sorry, we need all the Permission to continue with registration process.");
                    }

                    @Override
                    @SuppressLint("MissingPermission")
                    public void onAllGranted() {
                        try {
                            subscriptionManager = SubscriptionManager.from(SilentSMSActivity.this);
                            subscriptionList = subscriptionManager.getActiveSubscriptionInfoList();
                            if (subscriptionList == null) {
                                showErrorAlert(SilentSMSActivity.this, "SIM unavailable");
                            }
                        } catch (Exception e) {
                            sendButton.setVisibility(View.VISIBLE);
                            waitLabel.setVisibility(View.GONE);
                        }
                    }
                });
            }
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (airplaneObserver != null) {
            getContentResolver().unregisterContentObserver(airplaneObserver);
        }
        unregisterSmsReceivers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks the SIM to send from, hiding the button and showing the wait label first. A null list
     * puts the button back. Two or more subscriptions open OperatorDialog, and the flow continues
     * in onOperatorSelected. Exactly one subscription sets subscriptionId and sends at once. An
     * empty list matches no branch, so the wait label stays and nothing is sent.
     */
    public void selectSimAndSend() {
        try {
            sendButton.setVisibility(View.INVISIBLE);
            waitLabel.setVisibility(View.VISIBLE);
            if (subscriptionList == null) {
                sendButton.setVisibility(View.VISIBLE);
                waitLabel.setVisibility(View.GONE);
            } else if (subscriptionList.size() > 1) {
                int sizeItem = subscriptionList.size();
                ArrayList<ImageItem> items = new ArrayList<>();
                CharSequence[] carrierNames = new CharSequence[sizeItem];
                int[] subscriptionIds = new int[sizeItem];
                int index = 0;
                for (SubscriptionInfo subInfo : subscriptionList) {
                    carrierNames[index] = subInfo.getCarrierName();
                    subscriptionIds[index] = subInfo.getSubscriptionId();
                    index = index + 1;

                    ImageItem item = new ImageItem();
                    item.setTitle(String.valueOf(subInfo.getCarrierName()));
                    item.setImage(subInfo.createIconBitmap(this));
                    // The subscription id, not the list index, is stored as the item's position;
                    // onOperatorSelected copies that value into subscriptionId.
                    item.setPosition(subInfo.getSubscriptionId());
                    items.add(item);
                }
                OperatorDialog dialog = new OperatorDialog(items);
                dialog.setListener((choose, position) -> onOperatorSelected(dialog, choose, position));
                dialog.setCancelable(true);
                dialog.show(getSupportFragmentManager(), "SHOW_OPERATOR");

            } else if (subscriptionList.size() == 1) {
                String operatorText = "";
                // The list has one entry here, so the loop runs once and takes that subscription's
                // id and carrier name.
                for (SubscriptionInfo subInfo : subscriptionList) {
                    subscriptionId = subInfo.getSubscriptionId();
                    operatorText = String.valueOf(subInfo.getCarrierName());
                }
                sendSms(operatorText);
            }
        } catch (Exception e) {
            // On any failure in this method, the send button comes back with an alert, so the user
            // can try again.
            sendButton.setVisibility(View.VISIBLE);
            waitLabel.setVisibility(View.GONE);
            showOkAlert(this, "Unable to Continue");
        }
    }

}

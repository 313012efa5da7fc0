/*
 * Full-screen dialog fragment that shows a confirmation summary as a list and, in PIN mode,
 * collects a six-digit TPIN and/or OTP before handing results back through ConfirmActionListener.
 * A host calls create to fill static fields (items, pageMode, showMpin, showOtp, flowType and the
 * flags), then shows the returned instance. onCreateView reads those statics to bind views and to
 * pick showPinLayout or showSummaryLayout. Button handlers report "EDIT", "CONFIRM", "SUBMIT" or
 * resend actions to resultListener, which must be set before any click. The nested ConfirmAdapter
 * renders key-value, message and terms rows and reports terms and link taps back through the
 * dialog's onAction, while a countdown and a delayed handler decide when the OTP resend link
 * appears.
 */
package com.jalnolin;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.IncomingSms;
import com.jalnolin.jkbmpay.common.PinView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ConfirmPinDialog extends BaseDialogFragment implements ServiceCallback, ServerCallback {
    /**
     * Static, so it is shared by every instance and replaced by each create call; the adapter
     * keeps this same list reference, so changes to it show up on the next bind.
     */
    public static ArrayList<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
    public static String pageMode = "";
    public static boolean showMpin = false;
    public static boolean showOtp = false;
    public static boolean termsRequired = false;
    public static boolean bbpsEnabled = false;
    public ImageView imgBbps;
    public static String flowType = "";
    /**
     * Static flag flipped by onResume and onPause, so other code can ask through isScreenResumed
     * whether a confirm dialog is in the foreground.
     */
    public static boolean isResumed;
    /**
     * Time, in elapsedRealtime milliseconds, of the last click that isClickAllowed let through; it
     * is shared across all dialog instances.
     */
    public static long lastClickTime = 0;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ConfirmAdapter adapter;

    public RelativeLayout mibbleLayout;
    public LottieAnimationView titleIcon;

    public LinearLayout pinLayout,mpinLayout, otpLayout;
    public PinView mpinView;
    public ImageView ivBackbutton;
    public TextView lblpinEnter, lblpinForgot, lblotpResend, lblpinValidity;
    public ImageView showMpinBtn, showOtpBtn;
    public TextView lblotpInfo;
    public PinView otpView;
    public View mpinLine, otpLine;
    /**
     * True means the field is currently masked; each toggle flips the flag and switches the input
     * type to match.
     */
    public boolean showMpinFlag = true; public boolean showOtpFlag = true;

    public TextView confirmTitle, confirmMessage;

    public AppCompatButton btnModify, btnSubmit;
    public ConfirmActionListener resultListener;
    public ServiceCallback callbackListener;
    /**
     * Number of resend taps so far; once it reaches 3, further taps no longer restart the
     * countdown.
     */
    public int resendCount = 0;
    public CountDownTimer countDownTimer;
    /**
     * Posts the delayed reveal of the resend link; its pending callbacks are cleared in
     * onDestroyView.
     */
    private final Handler resendHandler = new Handler();

    public static boolean isScreenResumed() {
        return isResumed;
    }
    public boolean isTermsFlag = false;
    /**
     * Called with the action name and, for "SUBMIT" only, the encrypted TPIN and the OTP; every
     * other action passes empty strings for both.
     */
    public interface ConfirmActionListener {
        void onAction(String actionString,String pin, String otp);
    }
    public int smsRequestCode = 10;

    /**
     * No-op click handler, so the alert simply closes on OK.
     */
    public static void ignoreDialogClick(DialogInterface dialogInterface, int buttonId) {
    }

    /**
     * Builds a one-button alert; when AppState.secureFlag is set, the alert window also gets
     * FLAG_SECURE so its content is kept out of screenshots, the same as the dialog itself.
     */
    private void showAlert(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> ignoreDialogClick(dialogInterface, i))
                .setCancelable(false)
                .show();
        if (AppState.secureFlag) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Moves focus back to the rejected PIN or OTP field once the error alert is closed, so the
     * user can retype straight away.
     */
    public static void focusPinOnDismiss(PinView pinView, DialogInterface dialogInterface, int buttonId) {
        pinView.requestFocus();
    }

    private void showPinAlert(String message, PinView pinView) {
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> focusPinOnDismiss(pinView, dialogInterface, i))
                .setCancelable(false)
                .show();
        if (AppState.secureFlag) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Positive action of the clear-details prompt: reports "EDIT" with an empty PIN and OTP and
     * then closes the dialog.
     */
    private void editAndDismiss(DialogInterface dialogInterface, int buttonId) {
        resultListener.onAction("EDIT", "", "");
        dismiss();
    }

    public static void ignoreCancel(DialogInterface dialogInterface, int buttonId) {
    }
    /**
     * Two-button prompt used by the UPDATE_KYC and FEEBOOK_PAY flows; only OK leaves the dialog,
     * while CANCEL keeps it open with its input intact.
     */
    private void showEditConfirm(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> editAndDismiss(dialogInterface, i))
                .setNegativeButton("CANCEL", (dialogInterface, i) -> ignoreCancel(dialogInterface, i))
                .setCancelable(false)
                .show();
        if (AppState.secureFlag) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Stores every setting in static fields rather than in fragment arguments, so they must be set
     * through this call before the dialog's view is created, and a later call changes them for any
     * dialog still showing. A null flowTypeFrom becomes "" so the equalsIgnoreCase checks
     * elsewhere never see null.
     */
    public static ConfirmPinDialog create(ArrayList<HashMap<String, String>> list, boolean fromTMS,
                                          boolean fromBBPS,
                                          String mode,boolean isWithPin,
                                          boolean isWithOtp, String flowTypeFrom){
        items = list;
        termsRequired = fromTMS;
        bbpsEnabled = fromBBPS;
        pageMode = mode;
        showMpin = isWithPin;
        showOtp = isWithOtp;
        flowType = (flowTypeFrom==null) ? "" : flowTypeFrom;
        return new ConfirmPinDialog();
    }

    /**
     * Debounced eye-button handler: the first tap shows the digits with a closed-eye icon, and the
     * next tap restores the password variation with the open-eye icon.
     */
    private void toggleMpinVisibility(View view) {
        if (!isClickAllowed())
            return;
        if (showMpinFlag) {
            showMpinFlag = false;
            showMpinBtn.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_white_eye_close));
            mpinView.setInputType(InputType.TYPE_CLASS_NUMBER);
            String mpinText = String.valueOf(mpinView.getText());
            // Reads the text and writes it back right after the input type changes, so the entered
            // digits stay in the field under the new type.
            mpinView.setText(mpinText);
        } else {
            showMpinFlag = true;
            showMpinBtn.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_white_eye));
            mpinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            String mpinText = String.valueOf(mpinView.getText());
            mpinView.setText(mpinText);
        }
    }

    private void toggleOtpVisibility(View view) {
        if (!isClickAllowed())
            return;
        if (showOtpFlag) {
            showOtpFlag = false;
            showOtpBtn.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_white_eye_close));
            otpView.setInputType(InputType.TYPE_CLASS_NUMBER);
            String otpText = String.valueOf(otpView.getText());
            otpView.setText(otpText);
        } else {
            showOtpFlag = true;
            showOtpBtn.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_white_eye));
            otpView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            String otpText = String.valueOf(otpView.getText());
            otpView.setText(otpText);
        }
    }

    private void onModifyClicked(View view) {
        if (!isClickAllowed())
            return;
        // These two flow types ask before leaving, because leaving clears what was entered; every
        // other flow reports "EDIT" and closes at once.
        if (flowType.equalsIgnoreCase("UPDATE_KYC") || flowType.equalsIgnoreCase("FEEBOOK_PAY")) {
            showEditConfirmOnUi("Entered details will be cleared");
        } else {
            resultListener.onAction("EDIT", "", "");
            dismiss();
        }
    }

    /**
     * Checks the TPIN before the OTP, so only one error is shown at a time. A field is rejected
     * when it is shorter than 6 characters: an empty field gets the "enter" or "blank" message,
     * and 1 to 5 digits gets "Invalid". For example, showMpin true with "1234" shows "Invalid
     * TPIN" and nothing is sent.
     */
    private void onSubmitClicked(View view) {
        if (!isClickAllowed())
            return;
        if (showMpin && (String.valueOf(mpinView.getText()).length()<6)) {
            if (String.valueOf(mpinView.getText()).equalsIgnoreCase("")) {
                showPinErrorOnUi("Please enter TPIN", mpinView);
            } else {
                showPinErrorOnUi("Invalid TPIN", mpinView);
            }
        } else if (showOtp && (String.valueOf(otpView.getText()).length()<6)) {
            if (String.valueOf(otpView.getText()).equalsIgnoreCase("")) {
                showPinErrorOnUi("OTP cannot be blank", otpView);
            } else {
                showPinErrorOnUi("Invalid OTP", otpView);
            }
        } else {
            // The TPIN is encrypted before it leaves the dialog. It uses either the public-key
            // routine, or CryptoHelper.encryptPin keyed on user id and mobile number followed by
            // CryptoHelper.encrypt keyed on email. The OTP is passed as plain text, and the TPIN
            // field text is encrypted even when showMpin is false.
            if (AppState.isPublicKeyEncryption()) {
                CryptoUtils cryptoUtils = new CryptoUtils();
                resultListener.onAction("SUBMIT", cryptoUtils.encryptWithPublicKeyString(String.valueOf(mpinView.getText())), String.valueOf(otpView.getText()));
            } else {
                resultListener.onAction("SUBMIT", CryptoHelper.encrypt(CryptoHelper.encryptPin(String.valueOf(mpinView.getText()),AppState.getUserId(),AppState.getMobileNo()),AppState.getEmail()), String.valueOf(otpView.getText()));
            }
        }
    }

    /**
     * Has no isClickAllowed debounce, unlike the other handlers. Below 3 taps it clears the OTP
     * and restarts the countdown, which hides the resend link again for another 60 seconds; from
     * the third tap on it only hides the validity label. resendCount grows on every tap either
     * way.
     */
    private void onResendClicked(View view) {
        if (resendCount >= 3 ) {
            lblpinValidity.setVisibility(View.INVISIBLE);
        } else {
            otpView.setText("");
            countDownTimer.cancel();
            startTimer();
        }
        resendCount++;
        // Mirrors onCreateView: when the network check is not ok, the SMS Retriever is started
        // again so the new OTP can be read.
        if (!AppState.isNetworkOk())
            requestSmsRetriever();
        // BENEFF_ADDD flows get their own resend action, so the host can route that request
        // separately.
        if (flowType.equalsIgnoreCase("BENEFF_ADDD")) {
            resultListener.onAction("RESEND_BEN_OTP", "", "");
        } else {
            resultListener.onAction("RESEND_OTP", "", "");
        }
    }

    private void onCancelClicked(View view) {
        if (!isClickAllowed())
            return;
        if (flowType.equalsIgnoreCase("UPDATE_KYC") || flowType.equalsIgnoreCase("FEEBOOK_PAY")) {
            showEditConfirmOnUi("Entered details will be cleared");
        } else {
            resultListener.onAction("EDIT", "", "");
            dismiss();
        }
    }

    /**
     * When termsRequired is set, blocks progress until the terms row has been checked. Otherwise
     * it scrolls the list back to the top, only when the list has rows since position 0 must
     * exist, and reports "CONFIRM".
     */
    private void onConfirmClicked(View view) {
        if (!isClickAllowed())
            return;
        if (termsRequired && !isTermsFlag) {
            showAlertOnUi("Please accept the terms & conditions to proceed");
        } else {
            if (items.size()>0)
                recyclerView.smoothScrollToPosition(0);
            resultListener.onAction("CONFIRM", "", "");
        }
    }

    private void onBackClicked(View view) {
        if (!isClickAllowed())
            return;
        if (flowType.equalsIgnoreCase("UPDATE_KYC") || flowType.equalsIgnoreCase("FEEBOOK_PAY")) {
            showEditConfirmOnUi("Entered details will be cleared");
        } else {
            resultListener.onAction("EDIT", "", "");
            dismiss();
        }
    }

    /**
     * Debounce shared by all dialog handlers: a click within 500 ms of the last accepted one is
     * ignored, and only accepted clicks move lastClickTime. For example, after a click accepted at
     * 10000 ms, a click at 10300 is dropped and one at 10600 passes.
     */
    public static boolean isClickAllowed() {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public static void setResumed() {
        isResumed = true;
    }

    public static void setPaused() {
        isResumed = false;
    }

    /**
     * Formats a decimal string with grouping and two decimals, then drops a ".00" part.
     * DecimalFormat uses only the last grouping interval in the pattern, so digits are grouped in
     * threes: "1500" gives "1,500.00" and then "1,500", while "123456.5" gives "123,456.50". An
     * empty string returns "", and any other amount must be non-null and parse as a double.
     */
    public static String formatAmount(String amount) {
        String result = "";
        if (!amount.equalsIgnoreCase("")) {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            formatter.applyPattern("##,##,##,##,##,##,##0.00");
            result = formatter.format(Double.parseDouble(amount.trim())).replace(".00", "");
        }
        return result;
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the dialog;
     * the dialog's settings come from the static fields instead.
     */
    public ConfirmPinDialog(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Applies the full-screen theme before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Starts the Play services SMS Retriever; both result listeners are empty, and any exception
     * thrown while starting is recorded in Crashlytics instead of propagating.
     */
    public void requestSmsRetriever() {
        try {
            Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setResultListener(ConfirmActionListener listner) {
        resultListener = listner;
    }

    /**
     * Lets a host switch an already shown dialog to the PIN step; passing false does nothing.
     */
    public void showPinIfVisible(boolean visible) {
        if (visible){
            showPinLayout();
        }
    }

    /**
     * These three wrappers post their alert to the UI thread, so they can be called from any
     * thread; if getActivity() is null, the resulting exception is caught and recorded.
     */
    public void showAlertOnUi(String message) {
        try {
            getActivity().runOnUiThread(() -> showAlert(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showPinErrorOnUi(String message, PinView pinView) {
        try {
            getActivity().runOnUiThread(() -> showPinAlert(message, pinView));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showEditConfirmOnUi(String message) {
        try {
            getActivity().runOnUiThread(() -> showEditConfirm(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A "URL" action opens the value as a link. Any other action comes from the terms checkbox,
     * where only "1" counts as accepted. A null value is ignored.
     */
    @Override
    public void onAction(String action, String value) {
        if (value!=null) {
            if (action.equalsIgnoreCase("URL")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
            } else {
                if (value.equalsIgnoreCase("1")) {
                    isTermsFlag = true;
                } else {
                    isTermsFlag = false;
                }
            }
        }
    }

    /**
     * Fills the OTP field with whatever text it is given, for code that delivers a read SMS to
     * this callback.
     */
    @Override
    public void onOtpReceived(String text) {
        otpView.setText(text);
    }


    /**
     * Hides the resend link, then runs a 60-second countdown that ticks each second into
     * lblpinValidity. It also posts a reveal of the link after 3 × 20000 = 60000 ms, the same
     * length as the countdown. It assigns countDownTimer, which onResendClicked cancels before
     * calling this method again.
     */
    public final void startTimer() {
        try {
            lblotpResend.setVisibility(View.GONE);
            countDownTimer =  new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // Converts the remaining time to whole seconds: 45300 ms gives seconds 45 and
                    // minutes 0, so "45", while 60000 ms would give seconds 0 and minutes 1, so
                    // "60". The "%02d" format pads single digits, as in "05".
                    int seconds = (int) (millisUntilFinished / 1000) % 60 ;
                    int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
                    String timeLeftFormatted = String.format(Locale.getDefault(),"%02d", seconds+(minutes*60));

                    lblpinValidity.setVisibility(View.VISIBLE);
                    lblpinValidity.setText("Regenerate in : "+timeLeftFormatted+"secs");
                }

                @Override
                public void onFinish() {
                    lblpinValidity.setText("");
                    lblpinValidity.setVisibility(View.INVISIBLE);
                }
            }.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        resendHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lblotpResend.setVisibility(View.VISIBLE);
            }
        }, (3*20000L));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View confirmView = inflater.inflate(R.layout.lc_confirm_pin,container,false);
        // The adapter receives this dialog as its callback, so terms and link taps reach onAction.
        callbackListener = this;
        // When the network check is ok, the RECEIVE_SMS permission is requested; otherwise the SMS
        // Retriever is started instead.
        if (AppState.isNetworkOk()){
            String[] permissionsRequired = new String[]{
                    Manifest.permission.RECEIVE_SMS};
            PermissionUtils.requestPermissions(requireActivity(), permissionsRequired, smsRequestCode);
        } else {
            requestSmsRetriever();
        }
        IncomingSms.register(this, "");
        ImageView imageView = (ImageView)  confirmView.findViewById(R.id.imageView);
        try {
            // If loading the header image throws, the default background is set as a fallback, and
            // only a failure of that fallback is recorded.
            String defImage = CommonActivity.getImageMainPref(GlobalApp.currentActivity2);
            Picasso.get().load(defImage).placeholder(R.drawable.app_topbg).into(imageView);
        } catch (Exception e) {
            try {
                imageView.setBackgroundResource(R.drawable.app_topbg);
              } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        titleIcon = (LottieAnimationView) confirmView.findViewById(R.id.titleIcon);
        titleIcon.setAnimation("checklist.json");
        titleIcon.playAnimation();

        imgBbps = (ImageView) confirmView.findViewById(R.id.imgbbps);
        // Hidden first, and shown only when create was called with fromBBPS true.
        imgBbps.setVisibility(View.GONE);
        if (bbpsEnabled)
            imgBbps.setVisibility(View.VISIBLE);

        confirmTitle = (TextView) confirmView.findViewById(R.id.confirm_title);
        confirmTitle.setTypeface(AppState.mediumFont);

        pinLayout = (LinearLayout) confirmView.findViewById(R.id.pinLayout);
        // The PIN section starts hidden; showPinLayout is the only method that reveals it.
        pinLayout.setVisibility(View.GONE);
        mpinLayout = (LinearLayout) confirmView.findViewById(R.id.mpinlayout);
        otpLayout = (LinearLayout) confirmView.findViewById(R.id.otplayout);

        ivBackbutton = (ImageView) confirmView.findViewById(R.id.back);
        ivBackbutton.setOnClickListener(this::onBackClicked);

        lblpinEnter = (TextView) confirmView.findViewById(R.id.lblmpin);
        lblpinEnter.setTypeface(AppState.regularFont);
        showMpinBtn = (ImageView) confirmView.findViewById(R.id.showmpin);
        lblpinForgot = (TextView) confirmView.findViewById(R.id.lblforgotmpin);
        lblpinForgot.setTypeface(AppState.regularFont);
        lblotpResend = (TextView) confirmView.findViewById(R.id.lblresendotp);
        lblotpResend.setTypeface(AppState.regularFont);
        lblotpInfo = (TextView) confirmView.findViewById(R.id.lblotp);
        lblotpInfo.setTypeface(AppState.regularFont);
        lblpinValidity = (TextView) confirmView.findViewById(R.id.expiryTime);
        lblpinValidity.setTypeface(AppState.regularFont);

        mpinView = (PinView) confirmView.findViewById(R.id.mpinView);
        otpView = (PinView) confirmView.findViewById(R.id.otpView);
        showOtpBtn = (ImageView) confirmView.findViewById(R.id.showmotp);
        mpinLine = (View) confirmView.findViewById(R.id.mpinLine);
        otpLine = (View) confirmView.findViewById(R.id.otpLine);
        mibbleLayout = (RelativeLayout) confirmView.findViewById(R.id.mibbleLayout);

        confirmMessage = (TextView) confirmView.findViewById(R.id.summary);
        confirmMessage.setTypeface(AppState.mediumFont);

        recyclerView = (RecyclerView) confirmView.findViewById(R.id.recycleView);

        btnModify = (AppCompatButton) confirmView.findViewById(R.id.btn_modify);
        btnModify.setTypeface(AppState.regularFont);
        btnSubmit = (AppCompatButton) confirmView.findViewById(R.id.btn_submit);
        btnSubmit.setTypeface(AppState.regularFont);

        recyclerView = (RecyclerView)confirmView.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the static items list directly, not a copy.
        adapter = new ConfirmAdapter(items, callbackListener);
        recyclerView.setAdapter(adapter);

        // A pageMode other than "PIN" or "SUMMARY" leaves both buttons without click listeners
        // until showPinIfVisible is called.
        if (pageMode.equalsIgnoreCase("PIN")) {
            showPinLayout();
        } else if (pageMode.equalsIgnoreCase("SUMMARY")) {
            showSummaryLayout();
        }

        // getDialog() can be null when the fragment is not shown as a dialog; any exception here
        // is ignored, so the view is still returned.
        try {
            if (AppState.secureFlag) {
                this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
        }
        return confirmView;
    }

    @Override
    public void onPause() {
        super.onPause();
        setPaused();
    }

    /**
     * onResume and onPause keep the static isResumed flag in step with this fragment's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        setResumed();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown and drops the pending resend reveal, so neither touches views after
        // they are destroyed; the timer is null if the OTP step never started.
        if (countDownTimer != null)
            countDownTimer.cancel();
        resendHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Clears and refocuses the inputs for a new attempt. When both fields are shown, only the TPIN
     * field takes focus and the keyboard, and the OTP field is just cleared.
     */
    public void focusInputs(boolean visible) {
        if (visible) {
            if (showMpin) {
                mpinView.setText("");
                mpinView.requestFocus();
                InputMethodManager imm = (InputMethodManager) mpinView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mpinView, InputMethodManager.SHOW_IMPLICIT);
            }
            if (showOtp) {
                otpView.setText("");
                if (!showMpin) {
                    otpView.requestFocus();
                    InputMethodManager imm = (InputMethodManager) otpView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(otpView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    /**
     * Switches to the PIN step: swaps the title animation, relabels the buttons by flowType, shows
     * the TPIN and OTP sections as requested and starts the OTP countdown. It then points the
     * buttons at the submit handlers, replacing any summary listeners, and keeps the keyboard
     * visible.
     */
    public final void showPinLayout() {
        pinLayout.setVisibility(View.VISIBLE);
        mibbleLayout.setVisibility(View.VISIBLE);
        titleIcon.setAnimation("payment_pin.json");
        titleIcon.playAnimation();
        if (flowType.equalsIgnoreCase("UPDATE_KYC") || flowType.equalsIgnoreCase("FEEBOOK_PAY")) {
            btnModify.setText(getResources().getString(R.string.lblcancel));
        } else {
            btnModify.setText(getResources().getString(R.string.lblmodify));
        }
        btnSubmit.setText(getResources().getString(R.string.lblsubmit));
        if (showMpin) {
            mpinLayout.setVisibility(View.VISIBLE);
            mpinView.setText("");
            mpinView.requestFocus();
            InputMethodManager imm = (InputMethodManager)mpinView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mpinView, InputMethodManager.SHOW_IMPLICIT);
        }
        if (showOtp) {
            otpLayout.setVisibility(View.VISIBLE);
            startTimer();
            if (!showMpin) {
                otpView.setText("");
                otpView.requestFocus();
                InputMethodManager imm = (InputMethodManager)otpView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(otpView, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        showMpinBtn.setOnClickListener(this::toggleMpinVisibility);
        showOtpBtn.setOnClickListener(this::toggleOtpVisibility);
        btnModify.setOnClickListener(view -> onModifyClicked(view));
        btnSubmit.setOnClickListener(view -> onSubmitClicked(view));
        lblotpResend.setOnClickListener(view -> onResendClicked(view));
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Summary step: the submit button becomes Confirm and goes to onConfirmClicked, and the modify
     * button goes to onCancelClicked.
     */
    public final void showSummaryLayout() {
        if (flowType.equalsIgnoreCase("UPDATE_KYC") || flowType.equalsIgnoreCase("FEEBOOK_PAY")) {
            btnModify.setText(getResources().getString(R.string.lblcancel));
        } else {
            btnModify.setText(getResources().getString(R.string.lblmodify));
        }
        btnSubmit.setText(getResources().getString(R.string.lblconfirm));
        btnModify.setOnClickListener(view -> onCancelClicked(view));
        btnSubmit.setOnClickListener(view -> onConfirmClicked(view));
    }

    /**
     * Row adapter over the shared item maps. Each map picks its row type by key and supplies the
     * texts shown, and the terms row and its link call back through the ServiceCallback given at
     * construction.
     */
    public static class ConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Kept separate from the dialog's own lastClickTime, so link taps are debounced
         * independently of the dialog buttons.
         */
        public static long lastClickTime = 0;
        public final ArrayList<HashMap<String, String>> items;
        public ServiceCallback listener;

        public ConfirmAdapter(final ArrayList<HashMap<String, String>> list, ServiceCallback cback) {
            items = list;
            listener = cback;
        }

        /**
         * "MSG" is checked before "TERMS", so a map with both keys renders as a message; maps with
         * neither key are key-value rows (type 1).
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position).containsKey("MSG"))
                return 2;
            else if (items.get(position).containsKey("TERMS"))
                return 3;
            else
                return 1;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final int itemType = holder.getItemViewType();
            switch (itemType) {
                case 1:
                    bindKeyValue((KeyValueHolder) holder, position);
                    break;
                case 2:
                    bindMessage((MessageHolder) holder, position);
                    break;
                case 3:
                    bindTerms((TermsHolder) holder, position);
                    break;
            }
        }

        /**
         * Shows LABEL and VALUE; when AMT is "1", the value goes through formatAmount and is set
         * in bold. The hint is set to GONE when absent, so a recycled holder does not keep an
         * earlier row's hint.
         */
        public final void bindKeyValue(final KeyValueHolder holder, final int position) {
            holder.labelView.setTypeface(AppState.regularFont);
            holder.labelView.setText(items.get(position).get("LABEL"));
            if (items.get(position).containsKey("AMT") && items.get(position).get("AMT").equalsIgnoreCase("1")) {
                holder.valueView.setText("` "+ConfirmPinDialog.formatAmount(items.get(position).get("VALUE")));
                holder.valueView.setTypeface(AppState.boldFont);
            } else {
                holder.valueView.setText(items.get(position).get("VALUE"));
                holder.valueView.setTypeface(AppState.regularFont);
            }
            if (items.get(position).containsKey("HINT")) {
                holder.hintView.setVisibility(View.VISIBLE);
                holder.hintView.setText(items.get(position).get("HINT"));
                holder.hintView.setTypeface(AppState.regularFont);
            } else {
                holder.hintView.setVisibility(View.GONE);
            }
        }

        public final void bindMessage(final MessageHolder holder, final int position) {
            holder.messageView.setTypeface(AppState.regularFont);
            holder.messageView.setText(items.get(position).get("MSG"));
        }

        /**
         * Renders TERMS as HTML and stores URL in the view's tag, where onLinkClicked reads it
         * back at tap time.
         */
        public final void bindTerms(final TermsHolder holder, final int position) {
            holder.termsView.setTypeface(AppState.regularFont);
            holder.termsView.setText(Html.fromHtml(items.get(position).get("TERMS")));
            holder.optionButton.setOnCheckedChangeListener(this::onTermsChecked);
            holder.termsView.setTag(items.get(position).get("URL"));
            holder.termsView.setOnClickListener(this::onLinkClicked);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Reports the checked state as "1" or "0" with the action "OPEN"; the dialog's onAction
         * handles any non-URL action this way to set isTermsFlag.
         */
        private void onTermsChecked(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                listener.onAction("OPEN", "1");
            } else {
                listener.onAction("OPEN", "0");
            }
        }

        private void onLinkClicked(View view) {
            String url = (String)view.getTag();
            if (isClickAllowed()) {
                listener.onAction("URL", url);
            }
        }

        public static boolean isClickAllowed() {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
                return false;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }

        /**
         * Returns null only for a view type other than 1, 2 or 3, which getItemViewType never
         * produces.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_confirm_sub, parent, false);// Create a new view, which defines the UI of the list item

                    return new KeyValueHolder(v);// Return a new holder instance
                }
                case 2: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_confirm_sub1, parent, false);// Create a new view, which defines the UI of the list item

                    return new MessageHolder(v);// Return a new holder instance
                }
                case 3: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_confirm_sub2, parent, false);// Create a new view, which defines the UI of the list item

                    return new TermsHolder(v);// Return a new holder instance
                }
            }
            return null;
        }

        public static class KeyValueHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public TextView valueView, hintView;

            public KeyValueHolder(final View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.keylabel);
                valueView = itemView.findViewById(R.id.keyvalues);
                hintView = itemView.findViewById(R.id.keyhints);
            }
        }

        public static class MessageHolder extends RecyclerView.ViewHolder {
            public TextView messageView;

            public MessageHolder(final View itemView) {
                super(itemView);
                messageView = itemView.findViewById(R.id.message);
            }
        }

        public static class TermsHolder extends RecyclerView.ViewHolder {
            public TextView termsView;
            public RadioButton optionButton;

            public TermsHolder(final View itemView) {
                super(itemView);
                optionButton = itemView.findViewById(R.id.option);
                termsView = itemView.findViewById(R.id.terms);
            }
        }


    }
}

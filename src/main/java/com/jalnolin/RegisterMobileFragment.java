/*
 * When the arguments carry MOBILE, onViewCreated shows a read-only mobile number and a terms line
 * whose link opens through openImageViewer; otherwise it only shows the MSG argument. A submit tap
 * must pass the click gate, the terms checkbox and the mobile-data check. Then either
 * submitRequest sends validateRegisterCustID, with addRequestParams adding the number, or, for
 * NEXT_METHOD VALBRNPIN, a RegistrationEvent is posted at once. onServiceResponse turns a
 * successful reply into a sticky RegistrationEvent and an error into a dialog. The arguments
 * Bundle is read at each step: MOBILE, MSG and NEXT_METHOD.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Takes the customer's mobile number and the acceptance of the terms, validates the customer
 * through the validateRegisterCustID service and posts a RegistrationEvent with the result.
 */
public class RegisterMobileFragment extends BankingBaseFragment implements ServiceCallback {

    public TextInputEditText mobileNumberField;
    public TextView termsText;
    /**
     * mobileNumberLayout and submitButton are assigned only when the MOBILE argument is present.
     */
    public TextInputLayout mobileNumberLayout;
    public Button submitButton;
    public CheckBox termsCheckBox;
    public String pendingMessage = "";
    public ArrayList<HashMap<String,String>> userRecords = new ArrayList<>();

    /**
     * Puts a ClickableSpan over the same text range with the same flags as the URLSpan, so a tap
     * calls openImageViewer with the link's URL instead of the default link handling.
     */
    public void replaceUrlSpan(SpannableStringBuilder builder, final URLSpan urlSpan) {

        // Range and flags are read before removeSpan, since a removed span no longer reports its
        // position.
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);
        ClickableSpan myClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                openImageViewer(urlSpan.getURL());
            }
        };
        builder.setSpan(myClickableSpan, start, end, flags);
        builder.removeSpan(urlSpan);
    }

    /**
     * Html.fromHtml output is copied into a SpannableStringBuilder so its spans can be replaced;
     * LinkMovementMethod is what lets the TextView pass taps to ClickableSpans.
     */
    public void setLinkedHtml(TextView textView, String htmlText) {
        CharSequence sequence = Html.fromHtml(htmlText);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }
        textView.setText(strBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * No OTP step is handled here.
     */
    @Override
    public void handleOtpAction(String apiKey) {

    }

    @Override
    public void onAction(String key, String value) {

    }

    /**
     * For validateRegisterCustID an empty field shows the message beside the field and sends
     * nothing; every other key goes straight to requestService.
     */
    public final void submitRequest(String apiKey){
        if (apiKey.equalsIgnoreCase("validateRegisterCustID") && String.valueOf(mobileNumberField.getText()).equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Mobile Number cannot be blank",mobileNumberField);
        } else {
            requestService(apiKey);
        }
    }

    @Override
    public JSONObject addRequestParams(String apiKey,JSONObject requestMap) {
        // The map is changed in place and returned; keys other than validateRegisterCustID return
        // it untouched.
        if (apiKey.equalsIgnoreCase("validateRegisterCustID")) {
            requestMap.put("MOBILE_NUMBER", String.valueOf(mobileNumberField.getText()));

        }
        return requestMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view.
        return inflater.inflate(R.layout.register_mobile, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        termsCheckBox = v.findViewById(R.id.termCheck);
        termsText = v.findViewById(R.id.termsCondition);
        termsText.setTypeface(AppState.textTypeface);
        // The link target comes from AppState.policyUrl, and setLinkedHtml redirects taps on it to
        // openImageViewer.
        String validMessege = "I agree & accept all the applicable <font color=#000000><a href=\"" + AppState.policyUrl + "\">Terms & Conditions</a></font>";
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        setLinkedHtml(termsText,validMessege);

        mobileNumberField = v.findViewById(R.id.edt_mobileNumber);
        // Removing the key listener stops keyboard edits, so the number can only come from the
        // MOBILE argument or clearMobileField.
        mobileNumberField.setKeyListener(null);

        // Without MOBILE, the submit button is never wired, so no request can be sent from this
        // screen.
        if(getArguments() != null && getArguments().containsKey("MOBILE")){
            mobileNumberField.setText(getArguments().getString("MOBILE"));

            mobileNumberLayout = v.findViewById(R.id.mobileNumber);
            submitButton = v.findViewById(R.id.btn_submit);

            mobileNumberLayout.setTypeface(AppState.textTypeface);
            submitButton.setTypeface(AppState.buttonTypeface);
            submitButton.setOnClickListener(view -> onSubmitClicked(view));
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            try {
                if (AppState.secureScreenEnabled) {
                    // FLAG_SECURE blocks screenshots and screen recording. Any
                    // failure here is ignored.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            } catch (Exception e) {}

        }else{
            // Shows the MSG argument through the base class's finishing-message display.
            showFinishMessageOnUi(getArguments().getString("MSG"));
        }
    }


    private void onSubmitClicked(View v) {
        // Returns early when the base class's click gate refuses the tap.
        if (!BankingBaseFragment.isClickAllowed())
            return;
        if (termsCheckBox.isChecked()) {

            // The cast requires the host activity to be a CommonActivity.
            if (((CommonActivity) getActivity()).isOnMobileData()) {

                // NEXT_METHOD must be present here; VALBRNPIN skips the service call and posts an
                // event with an empty user string.
                if (!getArguments().getString("NEXT_METHOD").equalsIgnoreCase("VALBRNPIN"))
                    submitRequest("validateRegisterCustID");
                else EventBus.getDefault().postSticky(new RegistrationEvent(getArguments().getString("NEXT_METHOD"), ""));

            } else showErrorOnUi("Registration is not allowed in wifi mode, Please enable mobile data");

        } else {showErrorOnUi("Please accept the terms & conditions to proceed."); }
    }

    private void sendRegistrationEvent( JSONObject jsonObj) {
        // Missing keys become "null" through String.valueOf; USER_ID 123 and USER_NAME AB give
        // "123|AB", and a missing name gives "123|null".
        String userid_and_name = String.valueOf(jsonObj.get("USER_ID")) + "|" + String.valueOf(jsonObj.get("USER_NAME"));
        // postSticky keeps this event for subscribers that register after it is posted.
        EventBus.getDefault().postSticky(new RegistrationEvent(getArguments().getString("NEXT_METHOD"), userid_and_name));

    }

    @Override
    public void onServiceResponse(String serviceName, JSONObject responseObject ) {

        try{

            // Only when the session is invalid and both the session data and the customer name are
            // null does it show expiry and stop.
            if (!AppState.isSessionValid() && AppState.getSessionData()==null && AppState.getCustomerName()==null){
                showSessionExpiredOnUi();
                return;
            }
            if (serviceName.equalsIgnoreCase("validateRegisterCustID")) {
                // Errors go to a dialog; success builds the event on the UI thread. Any exception
                // in this handler is swallowed.
                if (hasError())
                    showMessage(getErrorMessage());
                else
                    getActivity().runOnUiThread(()-> sendRegistrationEvent(responseObject) );
            }

        }
        catch (Exception e) {}
    }

    /**
     * The OK button puts back the number from the MOBILE argument and returns focus to the field.
     */
    private void clearMobileField(DialogInterface dialog, int which){

        mobileNumberField.setText(getArguments().getString("MOBILE"));
        mobileNumberField.requestFocus();
    }

    /**
     * The dialog is not cancelable, so only OK dismisses it, which also resets the field through
     * clearMobileField.
     */
    private void showMessageDialog(String message){
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context,
                R.style.AlertDialogTheme);
        Dialog dialog = materialAlertDialogBuilder.setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which12) -> clearMobileField(dialog1,which12))
                .setCancelable(false)
                .show();

        // The dialog has its own window, so the secure flag is set on it separately.
        if (AppState.secureScreenEnabled)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

    }

    public void showMessage(String message){
        try{
            // The callback may arrive off the UI thread, so the dialog is posted there; an
            // exception, such as a null activity after detach, is ignored.
            getActivity().runOnUiThread(()-> showMessageDialog(message) );

        } catch (Exception e) {}
    }

    @Override
    public void onAccountChanged(HashMap<String, String> element){}

}

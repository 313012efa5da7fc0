/*
 * Runs a staged MPIN reset on one screen. The user enters an account number, then an OTP, then
 * either debit card details or a branch token (sometimes with PAN or date of birth), and finally a
 * new MPIN. Each button passes a service code to validateInput, which checks the matching fields
 * and then hands the code to requestService. addRequestParams fills the request for that code, and
 * onServiceResponse routes the reply, either revealing the next card or sending the next request.
 * The mobileNumber field is captured while the account request is built and reused by the later
 * requests, so the account step has to run first.
 */
package com.jalnolin;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;
import com.jalnolin.jkbmpay.FRMChallenge;
import com.jalnolin.jkbmpay.FRMQuery;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.jalnolin.jkbmpay.common.IncomingSms;
import com.jalnolin.jkbmpay.common.PinView;
import com.poovam.pinedittextfield.LinePinField;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * addRequestParams, onServiceResponse and validateInput all branch on the same service code
 * strings, so adding a step means adding a matching case in all three.
 */
public class ForgotMpinFragment extends BankingBaseFragment
        implements ServerCallback {

    /**
     * Static, so one value is shared by every instance; onPause and onResume keep it in step with
     * this fragment's lifecycle, and isScreenResumed exposes it to other code.
     */
    public static boolean isResumed = false;

    public AppCompatButton sendOtpButton, submitButton, confirmDebitButton, confirmTokenButton, proceedButton;
    public TextView otpLabel, resendOtpLink, accountNumberLabel, mobileNumberLabel;
    public TextInputLayout accountNumberLayout;
    public ImageView showOtpIcon;
    public MaterialCardView accountCard, otpCard, debitCardCard, setPinCard;
    public LinearLayout debitCardLayout, branchCardLayout;
    public CustomEditText accountNumberInput, mobileNumberInput;
    public CountryCodePicker countryCodePicker;
    public PinView otpView, expiryMonthView, expiryYearView, cardPinView, newMpinView, confirmMpinView;
    public RelativeLayout debitCardTab, branchTokenTab;
    public TextView debitCardLabel, branchTokenLabel, branchPinLabel, findBranchPinLink,
            cardNumberLabel, expiryLabel, cardPinLabel, newMpinLabel, confirmMpinLabel;
    public ImageView debitCardIcon, branchTokenIcon, showExpiryIcon, showCardPinIcon, showBranchPinIcon,
            showNewMpinIcon, showConfirmMpinIcon;
    public CustomEditText cardNumberInput;
    public TextInputLayout cardNumberLayout;
    /**
     * mobileNumber is set when the account request is built and is sent again by later requests.
     * dateOfBirth and checkRequest are filled from the getUserDetails reply. When that reply is
     * handled, a checkRequest other than Y (including the starting empty value) hides the user
     * details card.
     */
    public String mobileNumber = "", dateOfBirth = "", checkRequest = "";
    public MaterialCardView userDetailsCard;

    public RadioGroup radioGroup;
    public RadioButton panOption, dobOption;
    public TextInputLayout panLayout,dobLayout;
    public TextInputEditText dobInput;
    public EditText panInput;
    public LinePinField branchPinField;

    public static void markPaused() {
        isResumed = false;
    }

    public static void markResumed() {
        isResumed = true;
    }

    /**
     * Each flag holds the current masked state of one pin input. Its toggle handler passes the
     * flag to togglePinViewVisibility or toggleLinePinVisibility and stores the returned value, so
     * the flag and the view stay paired.
     */
    public boolean otpVisible = true, expiryVisible = true, cardPinVisible = true, branchPinVisible = true,
            newMpinVisible = true, confirmMpinVisible = true;

    /**
     * Request code sent with the RECEIVE_SMS permission request in onViewCreated.
     */
    public int smsPermissionRequestCode = 10;

    /**
     * Dismisses the soft keyboard attached to the window holding the given view. FieldWatcher
     * calls it once an OTP or pin field reaches its full length.
     */
    public static void hideKeyboard(Context activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isScreenResumed() {
        return isResumed;
    }

    /**
     * Each click handler first asks isClickAllowed and returns without effect when it refuses. The
     * handlers that follow only choose a service code and hand it to validateInput, where the
     * field checks and the request happen.
     */
    private void onValidateAccountClicked(View view) {
        if (!isClickAllowed())
            return;
        validateInput("validateForgotAccount");
    }

    private void onFindBranchPinClicked(View view) {
        if (!isClickAllowed())
            return;
        // Strips every character except digits and plus, then stars each digit that still has at
        // least four digits after it. For example, 98765 43210 becomes 9876543210 and then
        // ******3210.
        String maskedMobile = AppState.getUserId().replaceAll("[^\\d\\+]", "")
                .replaceAll("\\d(?=\\d{4})", "*");
        Toast.makeText(getActivity(), "Branch Token is sent to " + maskedMobile
                + ". If not received, kindly contact branch.", Toast.LENGTH_LONG).show();
    }

    private void onConfirmDebitClicked(View view) {
        if (!isClickAllowed())
            return;
        validateInput("validateDebitCardForgot");
    }

    /**
     * While the user details card is visible, PAN or date of birth is checked first with
     * validateUserDtls. The success reply to that request then sends validateBranchPinForgot, so
     * the token is verified second.
     */
    private void onConfirmTokenClicked(View view) {
        if (!isClickAllowed())
            return;
        if(userDetailsCard.getVisibility()==View.VISIBLE) {
            validateInput("validateUserDtls");
        }else{
            validateInput("validateBranchPinForgot");
        }
    }

    private void onProceedClicked(View view) {
        if (!isClickAllowed())
            return;
        validateInput("setMpinForgot");
    }

    private void onToggleNewMpinVisibility(View view) {
        if (!isClickAllowed())
            return;
        newMpinVisible = togglePinViewVisibility(newMpinVisible, showNewMpinIcon, newMpinView);
    }

    private void onToggleConfirmMpinVisibility(View view) {
        if (!isClickAllowed())
            return;
        confirmMpinVisible = togglePinViewVisibility(confirmMpinVisible, showConfirmMpinIcon, confirmMpinView);
    }

    /**
     * Clears the typed number and sets a length limit of 10 characters when the selected country
     * is India, and 12 for every other country. Replacing the filters array removes any limit set
     * for the previous country.
     */
    private void resetMobileInput() {
        mobileNumberInput.setText("");
        String selectedCountry = countryCodePicker.getSelectedCountryName();
        if (selectedCountry.equalsIgnoreCase("India"))
            mobileNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        else
            mobileNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
    }
    /**
     * DatePicker months count from zero, so one is added. For year 1990, month 4 and day 7 the
     * field shows 07-05-1990 (day, month, year, padded to two digits).
     */
    private void onDateSet(DatePicker _DatePicker, int yr, int mo, int dt) {

        String month = String.format("%02d", (mo + 1));
        String day = String.format("%02d", (dt));

        dobInput.setText(day + "-" + month + "-" + yr);
    }
    /**
     * Opens the date picker only when the finger lifts, and returns true to consume that event.
     * Other touch actions, a refused click and any exception return false, leaving the event
     * unconsumed. Exceptions are recorded to Crashlytics instead of crashing the screen.
     */
    private boolean onDobTouched(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isClickAllowed())
                    return false;

                // The dialog opens on today's date, taken from this calendar before it is shifted.
                final Calendar mCalendar = Calendar.getInstance();
                int mYear = mCalendar.get(Calendar.YEAR); // current year
                int mMonth = mCalendar.get(Calendar.MONTH); // current month
                int mDay = mCalendar.get(Calendar.DAY_OF_MONTH); // current day

                Date todayDate = mCalendar.getTime();

                mCalendar.add(Calendar.YEAR, -18);
                mCalendar.add(Calendar.DATE, 1);
                Date maxDate = mCalendar.getTime();

                // With setMaxDate set to today, the picker can't select a day after today.
                DatePickerDialog _DatePickerDialog = new DatePickerDialog(getActivity(),
                        (picker, year, monthOfYear, dayOfMonth) -> {
                            onDateSet(picker, year, monthOfYear, dayOfMonth);
                        }, mYear, mMonth, mDay);

                // restricting future dates
                _DatePickerDialog.getDatePicker().setMaxDate(todayDate.getTime());

                _DatePickerDialog.show();

                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Also reached through submitButton.performClick in onOtpReceived, so an auto-filled OTP
     * passes the same gate and checks.
     */
    private void onSubmitClicked(View view) {
        if (!isClickAllowed())
            return;
        validateInput("validateForgotMPinOTP");
    }
    private void onResendOtpClicked(View view) {
        if (!isClickAllowed())
            return;
        validateInput("regenerateForgotOTP");
    }

    private void onToggleOtpVisibility(View view) {
        if (!isClickAllowed())
            return;
        otpVisible = togglePinViewVisibility(otpVisible, showOtpIcon, otpView);
    }

    /**
     * Acts only when the debit form is hidden, so tapping the tab that is already active changes
     * nothing. The branch swaps both layouts, then the backgrounds, text colours and icons, so the
     * chosen tab looks active.
     */
    private void showDebitCardTab(View view) {
        if (!isClickAllowed())
            return;
        if (debitCardLayout.getVisibility() == View.GONE) {
            debitCardLayout.setVisibility(View.VISIBLE);
            branchCardLayout.setVisibility(View.GONE);
            debitCardTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
            branchTokenTab.setBackground(
                    ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active_white));
            debitCardLabel.setTextColor(getResources().getColor(R.color.white));
            branchTokenLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
            debitCardIcon
                    .setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_debitcard_white));
            branchTokenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_bank_dark));
        }
    }

    /**
     * Mirrors the debit tab switch in reverse. It also sends getUserDetails each time the branch
     * form goes from hidden to visible, and that reply decides whether the PAN or date of birth
     * card is shown.
     */
    private void showBranchTokenTab(View view) {
        if (!isClickAllowed())
            return;
        if (branchCardLayout.getVisibility() == View.GONE) {
            debitCardLayout.setVisibility(View.GONE);
            branchCardLayout.setVisibility(View.VISIBLE);
            debitCardTab.setBackground(
                    ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active_white));
            branchTokenTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
            debitCardLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
            branchTokenLabel.setTextColor(getResources().getColor(R.color.white));
            debitCardIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_debitcard));
            branchTokenIcon
                    .setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_bank_white));
            validateInput("getUserDetails");
        }

    }

    /**
     * Both expiry views are toggled from the same old state. The year call's result is discarded
     * and the month call's result is stored, so the two fields flip together and the single flag
     * follows them.
     */
    private void onToggleExpiryVisibility(View view) {
        if (!isClickAllowed())
            return;
        togglePinViewVisibility(expiryVisible, showExpiryIcon, expiryYearView);
        expiryVisible = togglePinViewVisibility(expiryVisible, showExpiryIcon, expiryMonthView);
    }

    private void onToggleCardPinVisibility(View view) {
        if (!isClickAllowed())
            return;
        cardPinVisible = togglePinViewVisibility(cardPinVisible, showCardPinIcon, cardPinView);
    }

    private void onToggleBranchPinVisibility(View view) {
        if (!isClickAllowed())
            return;
        branchPinVisible = toggleLinePinVisibility(branchPinVisible, showBranchPinIcon, branchPinField);
    }

    /**
     * Hides the account card and shows the OTP card. onServiceResponse runs it on the UI thread
     * after a successful account reply.
     */
    private void showOtpCard() {
        accountCard.setVisibility(View.GONE);
        otpCard.setVisibility(View.VISIBLE);
    }
    /**
     * Advances from the OTP card to the card or token verification card after the OTP is accepted.
     */
    private void showDebitCardStep() {
        otpCard.setVisibility(View.GONE);
        debitCardCard.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the OTP field after a successful resend, so the new code is typed or filled into a
     * blank field.
     */
    private void clearOtpInput() {
        otpView.setText("");
    }
    /**
     * onActivityResult makes the same visibility change when a fraud check activity returns OK.
     */
    private void showSetMpinStep() {
        debitCardCard.setVisibility(View.GONE);
        setPinCard.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so the dialog's button lambda needs no reference to the fragment. It posts a sticky
     * event, which EventBus keeps for subscribers that register later, carrying the MPIN setup
     * success marker.
     */
    public static void onSuccessDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent("SET_MPIN@@@SUCCESS"));
    }
    /**
     * The dialog can't be cancelled, so OK is the only way out, and the success event is posted
     * only through that button. It uses the base fragment's context rather than getActivity.
     */
    private void showMessageDialog(String message) {
        String title = getResources().getString(R.string.app_name);
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context,
                R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, id) -> {
                    onSuccessDialogOk(dialog, id);
                })
                .setCancelable(false);
        Dialog alertDialog = alertDialogBuilder.show();
        // When secure screen mode is on, FLAG_SECURE is also set on the dialog's own window, which
        // blocks screenshots of it and showing it on non-secure displays.
        if (AppState.secureScreenEnabled) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Checks that the session is still active before anything else, and shows the expiry message
     * without reading the response if it has lapsed. Each branch matches a service code sent by
     * validateInput. View changes go through runOnUiThread, and success on some codes sends the
     * next request instead of changing the screen.
     */
    @Override
    public void onServiceResponse(String serviceCode, JSONObject response) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        if (serviceCode.equalsIgnoreCase("validateForgotAccount")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(()->showOtpCard());
            }
        } else if (serviceCode.equalsIgnoreCase("validateForgotMPinOTP")) {
            if (hasError()) {
               showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(()->showDebitCardStep());
            }
        } else if (serviceCode.equalsIgnoreCase("regenerateForgotOTP")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(()->clearOtpInput());
            }
        } else if (serviceCode.equalsIgnoreCase("validateBranchPinForgot")||serviceCode.equalsIgnoreCase("validateDebitCardForgot")) {
            // The debit card and branch token paths meet here. On success the fraud analysis
            // request is sent, and the set MPIN card appears only after its reply or after
            // onActivityResult.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                validateInput("frmAnalyzeSoapRequest");
            }
        }else if (serviceCode.equalsIgnoreCase("frmAnalyzeSoapRequest")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // NEXT_METHOD QUERY opens FRMQuery, CHALLENGE opens FRMChallenge, and a missing or
                // different value goes straight to the set MPIN step. Extras go through
                // String.valueOf, so a key absent from the response arrives as the text null.
                if (response.containsKey("NEXT_METHOD") && String.valueOf(
                        response.get("NEXT_METHOD")).equalsIgnoreCase("QUERY")) {
                    Intent frmQueryIntent = new Intent(getActivity(), FRMQuery.class);
                    frmQueryIntent.putExtra("NEXT_METHOD", String.valueOf(response.get("NEXT_METHOD")));
                    frmQueryIntent.putExtra("FRM_KEY", getCollectionPayload());
                    frmQueryIntent.putExtra("FRM_TOKEN", String.valueOf(response.get("FRM_TOKEN")));
                    frmQueryIntent.putExtra("TRANSACTION_ID", String.valueOf(response.get("TRANSACTION_ID")));
                    frmQueryIntent.putExtra("SESSION_REQ", "0");
                    // The result returns to onActivityResult under REQUEST_FRM_QUERY. SESSION_REQ
                    // 0 is passed to both fraud activities.
                    startActivityForResult(frmQueryIntent, AppConstants.REQUEST_FRM_QUERY);
                } else if (response.containsKey("NEXT_METHOD") && String.valueOf(
                        response.get("NEXT_METHOD")).equalsIgnoreCase("CHALLENGE")) {
                    Intent intent = new Intent(getActivity(), FRMChallenge.class);
                    intent.putExtra("NEXT_METHOD", String.valueOf(response.get("NEXT_METHOD")));
                    intent.putExtra("FRM_KEY", getCollectionPayload());
                    intent.putExtra("FRM_TOKEN", String.valueOf(response.get("FRM_TOKEN")));
                    intent.putExtra("TRANSACTION_ID", String.valueOf(response.get("TRANSACTION_ID")));
                    intent.putExtra("SESSION_ID", String.valueOf(response.get("SESSION_ID")));
                    intent.putExtra("CHALLENGE_TYPE", String.valueOf(response.get("CHALLENGE_TYPE")));
                    intent.putExtra("SESSION_REQ", "0");
                    startActivityForResult(intent, AppConstants.REQUEST_FRM_CHALLENGE);

                } else {
                    getActivity().runOnUiThread(()->showSetMpinStep());
                }
            }
        } else if (serviceCode.equalsIgnoreCase("setMpinForgot")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The setup flag is set to N before the dialog appears. A reply without
                // successMessage shows the text null, because String.valueOf turns a missing value
                // into that word.
                AppState.setMpinSetupFlag("N");
                showSuccessMessage(String.valueOf(response.get("successMessage")));
            }
        }
        else if (serviceCode.equalsIgnoreCase("getUserDetails")) {
            // This branch makes no hasError check. Keys missing from the reply leave the previous
            // values in place, and only checkReq equal to Y, ignoring case, shows the user details
            // card.
            if(response.containsKey("dob"))
                dateOfBirth=String.valueOf(response.get("dob"));
            if(response.containsKey("checkReq"))
                checkRequest=String.valueOf(response.get("checkReq"));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(checkRequest.equalsIgnoreCase("Y")) {
                        userDetailsCard.setVisibility(View.VISIBLE);
                    }else{
                        userDetailsCard.setVisibility(View.GONE);
                    }
                }
            });
        }else if (serviceCode.equalsIgnoreCase("validateUserDtls")) {
            // Success here only sends the branch token check. The PAN or date of birth result
            // alone never advances the screen.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                validateInput("validateBranchPinForgot");
            }
        }

    }

    /**
     * One watcher class serves several inputs and switches on the id of the view it was built
     * with. Views without a case, such as the mobile number, pass through both callbacks without
     * effect.
     */
    public class FieldWatcher implements TextWatcher {

        public View view;

        public FieldWatcher(View view) {
            this.view = view;
        }

        /**
         * Formats the card number as groups of four digits separated by dashes while the user
         * types or deletes.
         */
        @Override
        public void afterTextChanged(Editable s) {

            switch (view.getId()) {
                case R.id.edt_cardNumber:
                    // When the length is a multiple of five, the last character sits where a dash
                    // belongs. A trailing dash there is removed, so deleting the 5 from 1234-5
                    // leaves 1234 rather than 1234-.
                    if (s.length() > 0 && (s.length() % 5) == 0) {
                        final char c = s.charAt(s.length() - 1);
                        if ('-' == c) {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                    // A digit in that spot means a group of four just filled, so typing the fifth
                    // digit of 12345 inserts a dash to give 1234-5. The split count allows at most
                    // three dashes, so typing past 1234-5678-9012-3456 adds no fourth dash.
                    // Editing s runs this watcher again, and the loop stops because the new length
                    // is no longer a multiple of five.
                    if (s.length() > 0 && (s.length() % 5) == 0) {
                        char c = s.charAt(s.length() - 1);
                        if (Character.isDigit(c)
                                && TextUtils.split(s.toString(),
                                        String.valueOf('-')).length <= 3) {
                            s.insert(s.length() - 1, String.valueOf('-'));
                        }
                    }
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Moves focus forward as fields fill, in the order card number, expiry month, expiry year,
         * ATM pin. A full OTP, ATM pin or confirm MPIN closes the keyboard.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.edt_cardNumber: {
                    // 19 characters is 16 digits plus the three dashes added in afterTextChanged.
                    if (String.valueOf(cardNumberInput.getText()).length() == 19) {
                        expiryMonthView.requestFocus();
                    }
                    break;
                }
                case R.id.expiryMonthView: {
                    // A month of 00 or above 12 shows an error and does not move focus on, so the
                    // user corrects the month before the year.
                    if (String.valueOf(expiryMonthView.getText()).length() == 2) {
                        if (Integer.parseInt(String.valueOf(expiryMonthView.getText())) == 0
                                || Integer.parseInt(String.valueOf(expiryMonthView.getText())) > 12) {
                            showPinViewMessageOnUi("Invalid Month", expiryMonthView);
                        } else {
                            expiryYearView.requestFocus();
                        }
                    }
                    break;
                }
                case R.id.expiryYearView: {
                    if (String.valueOf(expiryYearView.getText()).length() == 2) {
                        cardPinView.requestFocus();
                    }
                    break;
                }
                case R.id.cardpinView: {
                    if (String.valueOf(cardPinView.getText()).length() == 4) {
                        hideKeyboard(getActivity(), cardPinView);
                    }
                    break;
                }
                case R.id.otpView: {
                    if (String.valueOf(otpView.getText()).length() == 6) {
                        hideKeyboard(getActivity(), otpView);
                    }
                    break;
                }
                case R.id.newmpinView: {
                    // When the new MPIN is full, focus moves to the confirm field if that is still
                    // short. If the confirm field is already full, the keyboard closes instead.
                    if (String.valueOf(newMpinView.getText()).length() == 4) {
                        if (String.valueOf(confirmMpinView.getText()).length() < 4) {
                            confirmMpinView.requestFocus();
                        } else {
                            hideKeyboard(getActivity(), confirmMpinView);
                        }
                    }
                    break;
                }
                case R.id.confirmmpinView: {
                    if (String.valueOf(confirmMpinView.getText()).length() == 4) {
                        hideKeyboard(getActivity(), confirmMpinView);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Runs the checks for the given code in order and stops at the first failure, showing a
     * message on the field at fault. Only input that passes every check reaches requestService.
     * Codes without a branch here, such as regenerateForgotOTP, getUserDetails and
     * frmAnalyzeSoapRequest, go straight to the request.
     */
    public final void validateInput(String serviceCode) {

        if (serviceCode.equalsIgnoreCase("validateForgotAccount")) {
            // The length is counted on the raw text, spaces included, although the request strips
            // spaces. A blank entry and anything under 16 characters are rejected with different
            // messages.
            if (String.valueOf(accountNumberInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Account Number cannot be blank", accountNumberInput);
                return;
            } else if (String.valueOf(accountNumberInput.getText()).length() < 16) {
                showTextInputMessageOnUi("Invalid Account Number", accountNumberInput);
                return;
            }
        } else if (serviceCode.equalsIgnoreCase("validateForgotMPinOTP")) {
            if (String.valueOf(otpView.getText()).equalsIgnoreCase("")) {
                showPinViewMessageOnUi("Please enter OTP", otpView);
                return;
            } else if (String.valueOf(otpView.getText()).length() < 6) {
                showPinViewMessageOnUi("Invalid OTP", otpView);
                return;
            }
        } else if (serviceCode.equalsIgnoreCase("validateBranchPinForgot")||serviceCode.equalsIgnoreCase("validateUserDtls")) {
            // validateUserDtls shares these checks, so it also needs a branch token of at least 4
            // characters. PAN and date of birth are checked only while the user details card is
            // visible, and only for the option that is checked.
            if (String.valueOf(branchPinField.getText()).equalsIgnoreCase("")) {
                showErrorOnUi("Please enter Branch Token");
                return;
            } else if (String.valueOf(branchPinField.getText()).length() < 4) {
                showErrorOnUi("Invalid Branch Token");
                return;
            }else if(userDetailsCard.getVisibility()==View.VISIBLE && panOption.isChecked() && panInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please enter PAN",(TextInputEditText) panInput);
                return;
            } else if(userDetailsCard.getVisibility()==View.VISIBLE && panOption.isChecked() && !isValidPan(String.valueOf(panInput.getText()))) {
                showErrorOnUi("Please enter valid PAN");
                return;
            }else if(userDetailsCard.getVisibility()==View.VISIBLE && dobOption.isChecked() && dobInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please enter Date of Birth", dobInput);
                return;
            }
        } else if (serviceCode.equalsIgnoreCase("validateDebitCardForgot")) {
            // The 19 character minimum matches the dashed form of a 16 digit number. The year is
            // checked before the month, so when both are blank the year is reported first.
            if (String.valueOf(cardNumberInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Card Number cannot be blank", cardNumberInput);
                return;
            } else if (String.valueOf(cardNumberInput.getText()).length() < 19) {
                showTextInputMessageOnUi("Invalid Card Number", cardNumberInput);
                return;
            } else if (String.valueOf(expiryYearView.getText()).equalsIgnoreCase("")) {
                showPinViewMessageOnUi("Please enter Expiry Year", expiryYearView);
                return;
            } else if (String.valueOf(expiryYearView.getText()).length() < 2) {
                showPinViewMessageOnUi("Invalid Expiry Year", expiryYearView);
                return;
            } else if (String.valueOf(expiryMonthView.getText()).equalsIgnoreCase("")) {
                showPinViewMessageOnUi("Please enter Expiry Month", expiryMonthView);
                return;
            } else if (String.valueOf(expiryMonthView.getText()).length() < 2) {
                showPinViewMessageOnUi("Invalid Expiry Month", expiryMonthView);
                return;
            } else if (Integer.parseInt(String.valueOf(expiryMonthView.getText())) == 0
                    || Integer.parseInt(String.valueOf(expiryMonthView.getText())) > 12) {
                // Reached when both month characters are present and parseInt reads 00 or a value
                // above 12, the same rule FieldWatcher applies while typing.
                showPinViewMessageOnUi("Invalid Expiry Month", expiryMonthView);
                return;
            } else if (String.valueOf(cardPinView.getText()).equalsIgnoreCase("")) {
                showPinViewMessageOnUi("Please enter ATM Pin", cardPinView);
                return;
            } else if (String.valueOf(cardPinView.getText()).length() < 4) {
                showPinViewMessageOnUi("Invalid ATM Pin", cardPinView);
                return;
            }
        } else if (serviceCode.equalsIgnoreCase("setMpinForgot")) {
            // Checks run in order: new MPIN present and 4 long, confirm present and 4 long, both
            // equal, and finally not rejected by isCommonPin.
            if (String.valueOf(newMpinView.getText()).equalsIgnoreCase("")) {
                showPinViewMessageOnUi("Please enter your New MPIN", newMpinView);
                return;
            } else if (String.valueOf(newMpinView.getText()).length() < 4) {
                showPinViewMessageOnUi("Invalid New MPIN", newMpinView);
                return;
            } else if (String.valueOf(confirmMpinView.getText()).equalsIgnoreCase("")) {
                showPinViewMessageOnUi("Please enter Confirm New MPIN", confirmMpinView);
                return;
            } else if (String.valueOf(confirmMpinView.getText()).length() < 4) {
                showPinViewMessageOnUi("Invalid Confirm New MPIN", confirmMpinView);
                return;
            } else if (!String.valueOf(newMpinView.getText())
                    .equalsIgnoreCase(String.valueOf(confirmMpinView.getText()))) {
                showPinViewMessageOnUi("New MPIN & Confirm MPIN should be same", confirmMpinView);
                return;
            } else if (isCommonPin(String.valueOf(newMpinView.getText()))) {
                // A rejected combination also clears the confirm field, so both entries must be
                // made again.
                confirmMpinView.setText("");
                showPinViewMessageOnUi(
                        "This combination of MPIN is not permitted on account of security reasons.",
                        newMpinView);
                return;
            }
        }

        requestService(serviceCode);
    }

    /**
     * Shows the dialog through runOnUiThread so it can be called from onServiceResponse. Any
     * exception, such as a null activity once the fragment is detached, is recorded to
     * Crashlytics.
     */
    public void showSuccessMessage(String message) {
        try {
            getActivity().runOnUiThread(() -> {
                showMessageDialog(message);
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds the fields each service code needs to the given object and returns that same object.
     * regenerateForgotOTP and the other codes not matched here differ only in the keys added, and
     * an unmatched code returns the object unchanged.
     */
    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject requestObject) {
        if (serviceCode.equalsIgnoreCase("validateForgotAccount")) {
            // Spaces are stripped from the account number. The user id is stored in mobileNumber
            // here, and the resend, token, card and set MPIN requests reuse that stored value.
            requestObject.put("ACNT_NUMBER", String.valueOf(accountNumberInput.getText()).replace(" ", ""));
            mobileNumber=AppState.getUserId();
            requestObject.put("MOBILE_NUMBER", mobileNumber);
        } else if (serviceCode.equalsIgnoreCase("validateForgotMPinOTP")) {
            requestObject.put("OTP", String.valueOf(otpView.getText()));
        } else if (serviceCode.equalsIgnoreCase("regenerateForgotOTP")) {
            requestObject.put("ACNT_NUMBER", String.valueOf(accountNumberInput.getText()).replace(" ", ""));
            requestObject.put("MOBILE_NUMBER", mobileNumber);
        } else if (serviceCode.equalsIgnoreCase("validateBranchPinForgot")) {
            CryptoUtil cryptoUtil = new CryptoUtil();
            requestObject.put("ACNT_NUMBER", String.valueOf(accountNumberInput.getText()).replace(" ", ""));
            requestObject.put("MOBILE_NUMBER", mobileNumber);
            // The branch token, the ATM pin and the new MPIN are each sent encrypted by
            // CryptoUtil.encryptWithPublicKeyString rather than as typed.
            requestObject.put("BRN_PIN",
                    cryptoUtil.encryptWithPublicKeyString(String.valueOf(branchPinField.getText())));

        } else if (serviceCode.equalsIgnoreCase("validateDebitCardForgot")) {
            CryptoUtil cryptoUtil = new CryptoUtil();
            requestObject.put("ACNT_NUMBER", String.valueOf(accountNumberInput.getText()).replace(" ", ""));
            requestObject.put("MOBILE_NUMBER", mobileNumber);
            // Dashes from the display format are removed before sending.
            requestObject.put("DEBITCARD_NUM", String.valueOf(cardNumberInput.getText()).replace("-", ""));
            requestObject.put("ATM_PIN",
                    cryptoUtil.encryptWithPublicKeyString(String.valueOf(cardPinView.getText())));
            // EXPIRY puts the year before the month, so year 27 with month 07 sends 2707.
            requestObject.put("EXPIRY", "" + expiryYearView.getText() + expiryMonthView.getText());

        } else if (serviceCode.equalsIgnoreCase("setMpinForgot")) {
            CryptoUtil cryptoUtil = new CryptoUtil();
            requestObject.put("NMPIN",
                    cryptoUtil.encryptWithPublicKeyString(String.valueOf(newMpinView.getText())));
            requestObject.put("MOBILE_NUMBER", mobileNumber);
        } else if (serviceCode.equalsIgnoreCase("frmAnalyzeSoapRequest")) {
            // A fraud analysis request with fixed service and event codes and an empty token. The
            // same getCollectionPayload value is later passed as FRM_KEY to FRMQuery or
            // FRMChallenge.
            requestObject.put("FRM_SRVCODE", "FRMCHNGPASSWORD");
            requestObject.put("FRM_KEY", getCollectionPayload());
            requestObject.put("FRM_TOKEN", "");
            requestObject.put("FRM_EVENTTYPE", "FORGOT_MPIN");
        } else if (serviceCode.equalsIgnoreCase("validateUserDtls")){
            requestObject.put("USER_ID", AppState.getLoginId());
            // The radio choice picks both the inner service code and the field sent, so each
            // request carries either PAN or date of birth, trimmed, never both.
            if (panOption.isChecked()) {
                requestObject.put("SERVICE_CODE", "VALUSERPAN");
                requestObject.put("PAN", String.valueOf(panInput.getText()).trim());
            } else {
                requestObject.put("SERVICE_CODE", "VALUSERDOB");
                requestObject.put("DOB", String.valueOf(dobInput.getText()).trim());
            }
        } else if (serviceCode.equalsIgnoreCase("getUserDetails")){
            requestObject.put("USER_ID", AppState.getLoginId());
        }
        return requestObject;
    }

    @Override
    public void handleOtpAction(String otpEvent) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountData) {
    }

    /**
     * Inflates without attaching, since the fragment framework adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater _LayoutInflater, ViewGroup _ViewGroup,
                             Bundle _Bundle) {
        return _LayoutInflater.inflate(R.layout.lc_forgot_mpin, _ViewGroup, false);
    }

    /**
     * Keeps the static resumed flag in step with this fragment's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        markPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        markResumed();
    }

    /**
     * Starts the SMS Retriever client, the path used when onViewCreated skips the RECEIVE_SMS
     * permission request. An exception while starting it is recorded to Crashlytics.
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

    @Override
    public void onOtpReceived(String otp) {
        // otp received. Fill complete screen and submit.
        otpView.setText(otp);
        // Clicking submit takes the normal path, so the filled OTP still passes isClickAllowed and
        // the six digit check before validateForgotMPinOTP is sent.
        submitButton.performClick();
    }

    /**
     * An OK result from either fraud check activity shows the set MPIN card, the same change
     * onServiceResponse makes when no check is needed. Any other result leaves the verification
     * card showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_FRM_CHALLENGE ||
                requestCode == AppConstants.REQUEST_FRM_QUERY) {
            if ((resultCode == Activity.RESULT_OK)) {
                debitCardCard.setVisibility(View.GONE);
                setPinCard.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View _View, Bundle _Bundle) {
        super.onViewCreated(_View, _Bundle);

        // With the network available, RECEIVE_SMS is requested under smsPermissionRequestCode.
        // Otherwise the SMS Retriever is started instead.
        if(AppState.isNetworkOk()) {
            PermissionUtils.requestPermissions(requireActivity(),
                    new String[]{android.Manifest.permission.RECEIVE_SMS},
                    smsPermissionRequestCode);
        }
        else
            requestSmsRetriever();

        // register for incoming OTP SMS
        IncomingSms.register(this, "");

        TextView screen_title = _View.findViewById(R.id.lblscreen_title);
        screen_title.setTypeface(AppState.boldFont);

        TextView message = _View.findViewById(R.id.message);
        message.setTypeface(AppState.regularFont);

        accountCard = _View.findViewById(R.id.accountLayout);
        accountNumberLabel = _View.findViewById(R.id.lblaccountNumber);
        accountNumberLabel.setTypeface(AppState.regularFont);

        accountNumberLayout = _View.findViewById(R.id.accountNumber);
        accountNumberLayout.setTypeface(AppState.regularFont);

        accountNumberInput = _View.findViewById(R.id.edt_accountNumber);

        mobileNumberLabel = _View.findViewById(R.id.lblmobileNumber);
        mobileNumberLabel.setTypeface(AppState.regularFont);

        mobileNumberInput = _View.findViewById(R.id.edt_mobileNumber);
        countryCodePicker = _View.findViewById(R.id.ccp);
        countryCodePicker.setTypeFace(AppState.regularFont);
        // Changing country clears the mobile number and resets its length limit through
        // resetMobileInput.
        countryCodePicker.setOnCountryChangeListener(
                () -> resetMobileInput());

        mobileNumberInput.addTextChangedListener(new FieldWatcher(mobileNumberInput));

        sendOtpButton = _View.findViewById(R.id.btn_otp);
        sendOtpButton.setTypeface(AppState.regularFont);
        sendOtpButton.setOnClickListener(view -> onValidateAccountClicked(view));

        otpCard = _View.findViewById(R.id.otpLayout);
        otpLabel = _View.findViewById(R.id.lblotp);
        otpLabel.setTypeface(AppState.regularFont);

        otpView = _View.findViewById(R.id.otpView);
        otpView.addTextChangedListener(new FieldWatcher(otpView));
        otpView.setAnimationEnable(true);

        resendOtpLink = _View.findViewById(R.id.resendOtp);
        resendOtpLink.setTypeface(AppState.regularFont);
        SpannableString content = new SpannableString(getResources().getString(R.string.resend_otp));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        resendOtpLink.setText(content);

        submitButton = _View.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.regularFont);



        // The PAN layout starts hidden, so the date of birth field shows until the radio selection
        // changes.
        userDetailsCard = (MaterialCardView)_View.findViewById(R.id.materialCardView);
        panLayout = _View.findViewById(R.id.lblpan_num);
        panLayout.setTypeface(AppState.regularFont);

        dobLayout = _View.findViewById(R.id.dob);
        dobLayout.setTypeface(AppState.regularFont);
        panLayout.setVisibility(View.GONE);

        dobInput = _View.findViewById(R.id.edt_dob);
        panInput = _View.findViewById(R.id.edt_pan_num);
        radioGroup = _View.findViewById(R.id.radioGrp);
        panOption = _View.findViewById(R.id.option1);
        panOption.setTypeface(AppState.regularFont);
        dobOption = _View.findViewById(R.id.option2);
        dobOption.setTypeface(AppState.regularFont);

        // Switching between PAN and date of birth clears both entries and shows only the field for
        // the checked option, so a value typed for one choice is never sent under the other.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                panInput.setText("");
                dobInput.setText("");
                if(panOption.isChecked()){
                    panLayout.setVisibility(View.VISIBLE);
                    dobLayout.setVisibility(View.GONE);
                }else{
                    panLayout.setVisibility(View.GONE);
                    dobLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        // A touch listener, not a click listener, opens the date picker, so the handler can react
        // to ACTION_UP.
        dobInput.setOnTouchListener((view, motionEvent) -> onDobTouched(view, motionEvent));

        submitButton.setOnClickListener(view -> onSubmitClicked(view));
        resendOtpLink.setOnClickListener(view -> onResendOtpClicked(view));
        showOtpIcon = _View.findViewById(R.id.showotp);
        showOtpIcon.setOnClickListener(view -> onToggleOtpVisibility(view));

        debitCardCard = _View.findViewById(R.id.cardLayout);
        debitCardLayout = _View.findViewById(R.id.debitCardLayout);
        // The debit card form starts visible and the branch form hidden, so the debit path is
        // shown first, and getUserDetails is sent only when the branch tab is chosen.
        debitCardLayout.setVisibility(View.VISIBLE);
        cardNumberLabel = _View.findViewById(R.id.lblcardNumber);
        cardNumberLabel.setTypeface(AppState.regularFont);

        cardNumberLayout = _View.findViewById(R.id.cardNumber);
        cardNumberLayout.setTypeface(AppState.regularFont);

        cardNumberInput = _View.findViewById(R.id.edt_cardNumber);

        expiryLabel = _View.findViewById(R.id.lblexpiry);
        expiryLabel.setTypeface(AppState.regularFont);

        expiryYearView = _View.findViewById(R.id.expiryYearView);
        expiryMonthView = _View.findViewById(R.id.expiryMonthView);
        showExpiryIcon = _View.findViewById(R.id.showexpiry);

        cardPinLabel = _View.findViewById(R.id.lblcardpin);
        cardPinLabel.setTypeface(AppState.regularFont);

        cardPinView = _View.findViewById(R.id.cardpinView);
        showCardPinIcon = _View.findViewById(R.id.showcardpin);

        cardNumberInput.addTextChangedListener(new FieldWatcher(cardNumberInput));
        expiryYearView.addTextChangedListener(new FieldWatcher(expiryYearView));
        expiryYearView.setAnimationEnable(true);
        expiryMonthView.addTextChangedListener(new FieldWatcher(expiryMonthView));
        expiryMonthView.setAnimationEnable(true);
        cardPinView.addTextChangedListener(new FieldWatcher(cardPinView));
        cardPinView.setAnimationEnable(true);

        confirmDebitButton = _View.findViewById(R.id.btn_confirm_debit);
        confirmDebitButton.setTypeface(AppState.regularFont);

        confirmTokenButton = _View.findViewById(R.id.btn_confirm_token);
        confirmTokenButton.setTypeface(AppState.regularFont);

        showExpiryIcon.setOnClickListener(view -> onToggleExpiryVisibility(view));
        showCardPinIcon.setOnClickListener(view -> onToggleCardPinVisibility(view));

        debitCardTab = _View.findViewById(R.id.debitCard);
        branchTokenTab = _View.findViewById(R.id.branchToken);

        debitCardLabel = _View.findViewById(R.id.lbldebitCard);
        debitCardLabel.setTypeface(AppState.regularFont);

        branchTokenLabel = _View.findViewById(R.id.lblbranchToken);
        branchTokenLabel.setTypeface(AppState.regularFont);

        debitCardIcon = _View.findViewById(R.id.imgdebitCard);

        branchTokenIcon = _View.findViewById(R.id.imgbranchToken);

        branchCardLayout = _View.findViewById(R.id.branchCardLayout);
        branchCardLayout.setVisibility(View.GONE);

        branchPinLabel = _View.findViewById(R.id.lblbranchPin);
        branchPinLabel.setTypeface(AppState.regularFont);

        branchPinField = _View.findViewById(R.id.branchPinView);

        findBranchPinLink = _View.findViewById(R.id.findbranchPin);
        findBranchPinLink.setTypeface(AppState.regularFont);

        showBranchPinIcon = _View.findViewById(R.id.showbpin);
        showBranchPinIcon.setOnClickListener(view -> onToggleBranchPinVisibility(view));

        findBranchPinLink.setOnClickListener(view -> onFindBranchPinClicked(view));

        debitCardTab.setOnClickListener(view -> showDebitCardTab(view));
        branchTokenTab.setOnClickListener(view -> showBranchTokenTab(view));

        confirmDebitButton.setOnClickListener(view -> onConfirmDebitClicked(view));
        confirmTokenButton.setOnClickListener(view -> onConfirmTokenClicked(view));

        // The set MPIN card is reached after the fraud analysis reply or after a fraud activity
        // returns OK. Its two pin views then feed the setMpinForgot checks.
        setPinCard = _View.findViewById(R.id.setPinLayout);
        newMpinLabel = _View.findViewById(R.id.lblnewmpin);
        newMpinLabel.setTypeface(AppState.regularFont);

        confirmMpinLabel = _View.findViewById(R.id.lblconfirmmpin);
        confirmMpinLabel.setTypeface(AppState.regularFont);

        newMpinView = _View.findViewById(R.id.newmpinView);
        confirmMpinView = _View.findViewById(R.id.confirmmpinView);

        newMpinView.addTextChangedListener(new FieldWatcher(newMpinView));
        confirmMpinView.addTextChangedListener(new FieldWatcher(confirmMpinView));
        newMpinView.setAnimationEnable(true);
        confirmMpinView.setAnimationEnable(true);

        proceedButton = _View.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.regularFont);
        proceedButton.setOnClickListener(view -> onProceedClicked(view));

        showNewMpinIcon = _View.findViewById(R.id.shownewmpin);
        showNewMpinIcon.setOnClickListener(view -> onToggleNewMpinVisibility(view));

        showConfirmMpinIcon = _View.findViewById(R.id.showconfirmmpin);
        showConfirmMpinIcon.setOnClickListener(view -> onToggleConfirmMpinVisibility(view));
    }
}

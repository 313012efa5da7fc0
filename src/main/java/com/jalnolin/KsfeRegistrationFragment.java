/*
 * Runs a three-step KSFE registration screen: fetch the debit account's details, submit
 * registration details to receive OTPs, then validate both OTPs. Each button goes through
 * validateAndSubmit with a service name, and addRequestParams fills the request for that name.
 * onServiceResponse dispatches on the same name, either updating the screen on the UI thread or
 * posting the final result. Inputs are revealed step by step, so the OTP button appears only after
 * account details arrive, and the OTP inputs appear only after registration succeeds. nriCountry,
 * ifsc, custId and detailsList carry state from one response into the next request or into the
 * result.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class KsfeRegistrationFragment extends BankingBaseFragment
{

    public TextView chooseDebitAcLabel, mobNoLabel;
    public TextInputLayout custEmailLayout, countryCodeLayout, mobileNumberLayout, userIdLayout, expatriateIdLayout, nameLayout, passportNoLayout, passportExpiryLayout, mobileOtpLayout, mailOtpLayout;
    public TextInputEditText countryCodeInput, mobileNumberInput, custEmailInput, userIdInput, expatriateIdInput, nameInput, passportNoInput, passportExpiryInput, mobileOtpInput, mailOtpInput;
    public TextInputLayout debitAcLayout;
    public TextInputEditText debitAcInput;
    public AppCompatButton continueButton, otpButton, cancelButton, proceedButton;

    /**
     * Rows passed with the result event, each a map with LABEL and VALUE keys. buildDetailsList
     * rebuilds them from scratch.
     */
    public ArrayList<HashMap<String, String>> detailsList = new ArrayList<>();

    /**
     * serviceCode comes from the SERVICE_CODE argument and tags the result event. nriCountry and
     * ifsc are copied from the account-details response and sent back with the registration
     * request.
     */
    public String serviceCode = "", nriCountry = "", ifsc = "";

    /**
     * Mobile number and e-mail the OTPs went to, as returned by the registration response; they
     * are used only in the OTP field hints.
     */
    public String otpMobileNumber = "";
    public String otpEmailId = "";
    /**
     * Customer ID from the OTP-validation response, shown as the second detail row.
     */
    public String custId = "";


    /**
     * Does nothing, so changing the selected account leaves the already fetched details and
     * revealed fields as they are.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> selectedRow)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.lc_ksfe, parent, false);
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState)
    {
        super.onViewCreated(itemView, savedInstanceState);

        // The fragment must be created with an arguments bundle because SERVICE_CODE is read from
        // it unconditionally, while SELECTED_ACC below is optional.
        Bundle b = getArguments();
        serviceCode = b.getString("SERVICE_CODE");


        chooseDebitAcLabel = (TextView) itemView.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAcLabel.setTypeface(AppState.labelTypeface);

        mobNoLabel = (TextView) itemView.findViewById(R.id.lblmobNo);
        mobNoLabel.setVisibility(View.GONE);
        mobNoLabel.setTypeface(AppState.labelTypeface);

        custEmailLayout = (TextInputLayout) itemView.findViewById(R.id.lblcustemail);
        custEmailLayout.setTypeface(AppState.bodyTypeface);

        countryCodeLayout = (TextInputLayout) itemView.findViewById(R.id.lblconuntryCode);
        countryCodeLayout.setTypeface(AppState.bodyTypeface);

        mobileNumberLayout = (TextInputLayout) itemView.findViewById(R.id.lblmobileNumber);
        mobileNumberLayout.setTypeface(AppState.bodyTypeface);

        userIdLayout = (TextInputLayout) itemView.findViewById(R.id.lbluserId);
        userIdLayout.setTypeface(AppState.bodyTypeface);

        expatriateIdLayout = (TextInputLayout) itemView.findViewById(R.id.lblexpariateId);
        expatriateIdLayout.setTypeface(AppState.bodyTypeface);

        nameLayout = (TextInputLayout) itemView.findViewById(R.id.lblname);
        nameLayout.setTypeface(AppState.bodyTypeface);

        passportNoLayout = (TextInputLayout) itemView.findViewById(R.id.lblpassportNo);
        passportNoLayout.setTypeface(AppState.bodyTypeface);

        passportExpiryLayout = (TextInputLayout) itemView.findViewById(R.id.lblpassportExpiry);
        passportExpiryLayout.setTypeface(AppState.bodyTypeface);

        mobileOtpLayout = (TextInputLayout) itemView.findViewById(R.id.lblmobileOTP);
        mobileOtpLayout.setTypeface(AppState.bodyTypeface);

        mailOtpLayout = (TextInputLayout) itemView.findViewById(R.id.lblmailOTP);
        mailOtpLayout.setTypeface(AppState.bodyTypeface);


        // Every registration and OTP input starts hidden; showAccountDetails and showOtpPrompt
        // reveal them as each step succeeds.
        countryCodeInput = (TextInputEditText) itemView.findViewById(R.id.edt_countryCode);
        countryCodeInput.setVisibility(View.GONE);
        mobileNumberInput = (TextInputEditText) itemView.findViewById(R.id.edt_mobileNumber);
        mobileNumberInput.setVisibility(View.GONE);
        custEmailInput = (TextInputEditText) itemView.findViewById(R.id.edt_custemail);
        custEmailInput.setVisibility(View.GONE);
        userIdInput = (TextInputEditText) itemView.findViewById(R.id.edt_userId);
        userIdInput.setVisibility(View.GONE);
        expatriateIdInput = (TextInputEditText) itemView.findViewById(R.id.edt_expariateId);
        expatriateIdInput.setVisibility(View.GONE);
        nameInput = (TextInputEditText) itemView.findViewById(R.id.edt_name);
        nameInput.setVisibility(View.GONE);
        passportNoInput = (TextInputEditText) itemView.findViewById(R.id.edt_passportNo);
        passportNoInput.setVisibility(View.GONE);
        passportExpiryInput = (TextInputEditText) itemView.findViewById(R.id.edt_passportExpiry);
        passportExpiryInput.setVisibility(View.GONE);
        mobileOtpInput = (TextInputEditText) itemView.findViewById(R.id.edt_mobileOTP);
        mobileOtpInput.setVisibility(View.GONE);
        mailOtpInput = (TextInputEditText) itemView.findViewById(R.id.edt_mailOTP);
        mailOtpInput.setVisibility(View.GONE);

        debitAcLayout = (TextInputLayout) itemView.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.bodyTypeface);
        debitAcInput = (TextInputEditText) itemView.findViewById(R.id.edt_debitAc);

        continueButton = (AppCompatButton) itemView.findViewById(R.id.btn_continue);
        continueButton.setTypeface(AppState.bodyTypeface);

        otpButton = (AppCompatButton) itemView.findViewById(R.id.btn_otp);
        otpButton.setTypeface(AppState.bodyTypeface);

        cancelButton = (AppCompatButton) itemView.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.bodyTypeface);

        proceedButton = (AppCompatButton) itemView.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.bodyTypeface);


        // The OTP button stays hidden until the account fetch succeeds, so registration cannot be
        // sent before nriCountry and ifsc are filled.
        continueButton.setOnClickListener(v -> fetchAccountDetails(v));
        otpButton.setVisibility(View.GONE);
        otpButton.setOnClickListener(v -> register(v));

        // Cancel and proceed check isClickAllowed before acting, while continue and OTP go
        // straight to validation.
        cancelButton.setOnClickListener(v -> cancel(v));
        proceedButton.setOnClickListener(v -> verifyOtp(v));

        Spinner accountSpinner = itemView.findViewById(R.id.debitSpinner);
        // Preselects the debit account when SELECTED_ACC is present; otherwise an empty string is
        // passed.
        String selectedAcc = b.containsKey("SELECTED_ACC") ? b.getString("SELECTED_ACC") : "";
        setupCcaAccountSpinner(debitAcLayout, debitAcInput, accountSpinner, selectedAcc);
    }


    private void fetchAccountDetails(View view) {
        validateAndSubmit("getKsfeAcntDtls");
    }

    private void register(View view) {
        validateAndSubmit("getKsfeReg");
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    private void cancel(View view) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void verifyOtp(View view) {
        if (isClickAllowed()) {
            validateAndSubmit("getKsfeOTPval");
        }
    }


    /**
     * Adds the fields for the named service and returns the same request object. Spaces are
     * stripped from the account number, so "1234 5678" is sent as "12345678". Registration resends
     * the account, the editable fields, and the stored nriCountry and ifsc. OTP validation sends
     * country code, mobile and e-mail along with both OTPs. Any other service name leaves the
     * request unchanged.
     */
    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject request) {
        if (serviceName.equalsIgnoreCase("getKsfeAcntDtls")) {
            request.put("ACNT_NUMBER", String.valueOf(debitAcInput.getText()).replace(" ", ""));
        } else if (serviceName.equalsIgnoreCase("getKsfeReg")) {
            request.put("ACNT_NUMBER", String.valueOf(debitAcInput.getText()).replace(" ", ""));
            request.put("FIRST_NAME", String.valueOf(nameInput.getText()));
            request.put("PASSPORT_NUM", String.valueOf(passportNoInput.getText()));
            request.put("PASSPORT_EXPIRY", String.valueOf(passportExpiryInput.getText()));
            request.put("NRI_COUNTRY", nriCountry);
            request.put("COUNTRY_CODE", String.valueOf(countryCodeInput.getText()));
            request.put("MOBILE_NUMBER", String.valueOf(mobileNumberInput.getText()));
            request.put("EMAILID", String.valueOf(custEmailInput.getText()));
            request.put("EXPATRIATE_ID", String.valueOf(expatriateIdInput.getText()));

            request.put("IFSC", ifsc);
        } else if (serviceName.equalsIgnoreCase("getKsfeOTPval")) {
            request.put("COUNTRY_CODE", String.valueOf(countryCodeInput.getText()));
            request.put("MOBILE_NUMBER", String.valueOf(mobileNumberInput.getText()));
            request.put("EMAILID", String.valueOf(custEmailInput.getText()));
            request.put("MOBILEOTP", String.valueOf(mobileOtpInput.getText()));
            request.put("EMAILOTP", String.valueOf(mailOtpInput.getText()));
        }

        return request;
    }


    /**
     * Must run on the UI thread; onServiceResponse posts it there. Reveals the registration fields
     * and the OTP button.
     */
    private void showAccountDetails(JSONObject response) {
        mobNoLabel.setVisibility(View.GONE);

        countryCodeInput.setVisibility(View.VISIBLE);
        mobileNumberInput.setVisibility(View.VISIBLE);
        custEmailInput.setVisibility(View.VISIBLE);
        userIdInput.setVisibility(View.VISIBLE);
        expatriateIdInput.setVisibility(View.VISIBLE);
        nameInput.setVisibility(View.VISIBLE);
        passportNoInput.setVisibility(View.VISIBLE);
        passportExpiryInput.setVisibility(View.VISIBLE);

        otpButton.setVisibility(View.VISIBLE);

        // String.valueOf turns a missing key into the text "null", so an absent COUNTRY_CODE shows
        // as null in the field rather than leaving it blank.
        countryCodeInput.setText(String.valueOf(response.get("COUNTRY_CODE")));

        mobileNumberInput.setText(String.valueOf(response.get("MOBILE_NUMBER")));

        passportNoInput.setText(String.valueOf(response.get("PASSPORT_NUM")));

        passportExpiryInput.setText(String.valueOf(response.get("PASSPORT_EXPIRY")));

        nameInput.setText(String.valueOf(response.get("USER_NAME")));

        // Kept in fields rather than inputs because they are never displayed but must be sent with
        // getKsfeReg.
        nriCountry = String.valueOf(response.get("NRI_COUNTRY"));
        ifsc = String.valueOf(response.get("IFSC"));
    }

    /**
     * Runs on the UI thread after a successful registration. It reveals both OTP inputs and the
     * proceed button, and appends the returned destination to each hint, e.g. the ksfe5 text
     * followed by "(OTP sent to" plus the returned mobile number.
     */
    private void showOtpPrompt(JSONObject response) {
        mobileOtpInput.setVisibility(View.VISIBLE);
        mailOtpInput.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.VISIBLE);

        otpMobileNumber = String.valueOf(response.get("MOBILE_NUMBER"));
        otpEmailId = String.valueOf(response.get("EMAILID"));


        mobileOtpLayout.setHint(getResources().getString(R.string.ksfe5) + " (OTP sent to " + otpMobileNumber + ")");
        mailOtpLayout.setHint(getResources().getString(R.string.ksfe6) + " (OTP sent to " + otpEmailId + ")");

    }



    /**
     * Clears the list first so repeated calls don't stack rows. It then adds two rows: the debit
     * account as typed, and custId, which must already be set before this runs.
     */
    public final void buildDetailsList() {
        detailsList.clear();

        HashMap<String, String> row = new HashMap<>();
        row.put("LABEL", getResources().getString(R.string.debit_ac));
        row.put("VALUE", String.valueOf(debitAcInput.getText()));
        detailsList.add(row);

        row = new HashMap<>();
        row.put("LABEL", getResources().getString(R.string.ksfe9));
        row.put("VALUE", custId);
        detailsList.add(row);
    }


    /**
     * Matches the response code case-insensitively: S gives "Successful!!" and P gives "Pending!".
     * Anything else, including "null" from a missing code, gives "Sorry Try Again!". The event is
     * posted sticky, so a subscriber that registers after posting still receives it.
     */
    public final void showResult(String responseCode, String message) {
        String result;
        if (responseCode.equalsIgnoreCase("S")) {
            result = "Successful!!";
        } else if (responseCode.equalsIgnoreCase("P")) {
            result = "Pending!";
        } else {
            result = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, result, message, detailsList, Boolean.FALSE, "", null));
    }

    /**
     * A lost login stops every branch before any response is read. On error, the error message is
     * shown; otherwise view updates go through runOnUiThread because views may only be touched on
     * that thread. The OTP-validation branch touches no views: it stores KSFECUSTID, builds the
     * detail rows, then posts the result.
     */
    @Override
    public void onServiceResponse(String serviceName, JSONObject result) {
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        if (serviceName.equalsIgnoreCase("getKsfeAcntDtls")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> showAccountDetails(result));
            }
        } else if (serviceName.equalsIgnoreCase("getKsfeReg")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> showOtpPrompt(result));
            }
        } else if (serviceName.equalsIgnoreCase("getKsfeOTPval")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                custId = String.valueOf(result.get("KSFECUSTID"));
                buildDetailsList();
                showResult(String.valueOf(result.get("responseCode")), "KSFE Pravasi Chit Registration Successful.");
            }
        }
    }

    /**
     * Does nothing; OTP entry on this screen is handled by the getKsfeOTPval step instead.
     */
    @Override
    public void handleOtpAction(String nextOtpRequest) {
    }





    /**
     * Checks run in order, and the first failure shows its message on that input and stops the
     * request. Every service needs a debit account. Registration also needs a non-empty, valid
     * e-mail, a user ID and an expatriate ID, and OTP validation needs both OTPs. getKsfeAcntDtls,
     * or any other name, is sent once the account check passes.
     */
    public final void validateAndSubmit(String serviceName) {
        if (debitAcInput.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select From Account", debitAcInput);
        } else if (serviceName.equalsIgnoreCase("getKsfeReg")) {
            if (String.valueOf(custEmailInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter E-mail ID", custEmailInput);
            } else if (!new EmailValidator().isValid(String.valueOf(custEmailInput.getText()))) {
                showTextInputMessageOnUi("Invalid E-mail ID", custEmailInput);
            } else if (String.valueOf(userIdInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter User ID", userIdInput);
            } else if (String.valueOf(expatriateIdInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Expariate ID", expatriateIdInput);
            } else {
                requestService(serviceName);
            }
        } else if (serviceName.equalsIgnoreCase("getKsfeOTPval")) {
            if (String.valueOf(mobileOtpInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Mobile OTP", mobileOtpInput);
            } else if (String.valueOf(mailOtpInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Mail OTP", mailOtpInput);
            } else {
                requestService(serviceName);
            }
        } else {
            requestService(serviceName);
        }
    }


}

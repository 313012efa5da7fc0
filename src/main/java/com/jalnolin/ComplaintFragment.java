/*
 * Builds a complaint form with three radio options; the checked option decides which extra inputs
 * are shown and which SERVICE_CODE is sent. onCreateView binds and styles the views and wires the
 * listeners. It then picks a default account number from the settings' FRMAC list and loads LAA
 * accounts into the spinner, hiding option3 when there are none. Finally it pre-fills the
 * description from the fragment arguments. Submit goes through isClickAllowed and
 * validateAndSubmit, which calls requestService only when every required field passes.
 * addRequestParams and onServiceResponse fill the request JSON and handle the reply for the
 * getGrievanceIBnMB API.
 */
package com.jalnolin;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ComplaintFragment extends BankingBaseFragment {

    /**
     * Inflated layout root; views are looked up from it, and onCreateView returns it.
     */
    public View rootView;

    public TextView branchLabel;

    public TextView debitAccountLabel;

    public TextView helpdeskLabel;

    public RadioGroup radioGroup;

    /**
     * option1 needs no extra input, option2 reveals the user ID field and option3 reveals the
     * account number field, helpdesk link and debit account label.
     */
    public RadioButton option1, option2, option3;

    public TextInputLayout userIdTextInputLayout, accountNumberTextInputLayout,
            emailTextInputLayout, descriptionTextInputLayout;

    public CustomEditText userIdEditText, accountNumberEditText, emailEditText, descriptionEditText;

    public Spinner debitAccountSpinner;

    public AppCompatButton submitButton;

    /**
     * Sent as ACNT_NUMBER with every grievance request whichever option is checked; it stays empty
     * when no FRMAC entry qualifies.
     */
    public String accountNumber = "";

    /**
     * Written by loadDebitAccounts on each call; onCreateView reads it right after that call to
     * decide whether option3 is shown.
     */
    public boolean isNoDebitAccountExist = false;

    private void onSubmitClicked(View view) {
        if (isClickAllowed()) {
            // The API name must match the one addRequestParams and onServiceResponse test, or the
            // request gets no grievance fields and the reply is not handled.
            validateAndSubmit("getGrievanceIBnMB");
        }
    }

    /**
     * Selection changes are ignored here; for option3 the submit path reads accountNumberEditText
     * instead.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> drAccount) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.lc_complaints_tab2, container, false);

        branchLabel = rootView.findViewById(R.id.lblTrantype);
        branchLabel.setTypeface(AppState.boldFont);

        radioGroup = rootView.findViewById(R.id.tran_type);
        option1 = rootView.findViewById(R.id.option1);
        option2 = rootView.findViewById(R.id.option2);
        option3 = rootView.findViewById(R.id.option3);

        option1.setTypeface(AppState.regularFont);
        option2.setTypeface(AppState.regularFont);
        option3.setTypeface(AppState.regularFont);

        userIdTextInputLayout = rootView.findViewById(R.id.userid);
        userIdTextInputLayout.setTypeface(AppState.regularFont);
        // The option-specific inputs start hidden; the radio listener reveals them once an option
        // is checked.
        userIdTextInputLayout.setVisibility(View.GONE);

        debitAccountLabel = rootView.findViewById(R.id.lblchooseDebitAc);
        debitAccountLabel.setTypeface(AppState.regularFont);
        debitAccountLabel.setVisibility(View.GONE);

        helpdeskLabel = rootView.findViewById(R.id.lblHelpdesk);
        helpdeskLabel.setTypeface(AppState.regularFont);
        helpdeskLabel.setVisibility(View.GONE);

        accountNumberTextInputLayout = rootView.findViewById(R.id.acntNum);
        accountNumberTextInputLayout.setTypeface(AppState.regularFont);

        accountNumberTextInputLayout.setVisibility(View.GONE);

        emailTextInputLayout = rootView.findViewById(R.id.email);
        emailTextInputLayout.setTypeface(AppState.regularFont);

        descriptionTextInputLayout = rootView.findViewById(R.id.description);
        descriptionTextInputLayout.setTypeface(AppState.regularFont);

        userIdEditText = rootView.findViewById(R.id.edt_userid);

        accountNumberEditText = rootView.findViewById(R.id.edt_acntNum);

        debitAccountSpinner = rootView.findViewById(R.id.debitSpinner);

        emailEditText = rootView.findViewById(R.id.edt_email);

        descriptionEditText = rootView.findViewById(R.id.edt_description);

        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.regularFont);


        submitButton.setOnClickListener(this::onSubmitClicked);

        helpdeskLabel.setOnClickListener(ComplaintFragment::onHelpdeskClicked);

        // Every branch also clears the user ID, email and description fields. Switching options
        // therefore wipes typed text, including any description pre-filled from the arguments
        // further down.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (option1.isChecked()) {
                    userIdTextInputLayout.setVisibility(View.GONE);
                    debitAccountLabel.setVisibility(View.GONE);
                    helpdeskLabel.setVisibility(View.GONE);
                    accountNumberTextInputLayout.setVisibility(View.GONE);

                    userIdEditText.setText("");
                    emailEditText.setText("");
                    descriptionEditText.setText("");
                } else if (option2.isChecked()) {
                    userIdTextInputLayout.setVisibility(View.VISIBLE);
                    debitAccountLabel.setVisibility(View.GONE);
                    helpdeskLabel.setVisibility(View.GONE);
                    accountNumberTextInputLayout.setVisibility(View.GONE);

                    userIdEditText.setText("");
                    emailEditText.setText("");
                    descriptionEditText.setText("");
                } else if (option3.isChecked()) {
                    userIdTextInputLayout.setVisibility(View.GONE);
                    debitAccountLabel.setVisibility(View.VISIBLE);
                    helpdeskLabel.setVisibility(View.VISIBLE);
                    accountNumberTextInputLayout.setVisibility(View.VISIBLE);

                    userIdEditText.setText("");
                    emailEditText.setText("");
                    descriptionEditText.setText("");
                }
            }
        });

        // Read the first SBA, CAA, CCA or ODA account number
        JSONObject setting = AppState.setSettings.getSettings();
        // Picks the first FRMAC entry that has AC_NO_FORMATTED and a SCHEME_TYPE of SBA, CAA, CCA
        // or ODA (case-insensitive). The entry must also have either no DC_FLG or DC_FLG "C".
        // Example: [LAA, SBA with DC_FLG "D", CAA without DC_FLG] selects the CAA account.
        if (setting != null) {
            if (setting.containsKey("FRMAC")) {
                JSONArray frmacArray = (JSONArray) setting.get("FRMAC");
                if (frmacArray != null && frmacArray.size() > 0) {
                    for (Object item : frmacArray) {
                        // Each FRMAC element is cast to JSONObject; an element of another type
                        // throws here, before the account-number logic runs.
                        JSONObject itemObject = (JSONObject) item;

                        if (itemObject.containsKey("AC_NO_FORMATTED") &&
                                itemObject.containsKey("SCHEME_TYPE") &&
                                (itemObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                                        itemObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
                                        itemObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA") ||
                                        itemObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))) {

                            if (!itemObject.containsKey("DC_FLG") ||
                                    itemObject.get("DC_FLG").toString().equalsIgnoreCase("C")) {

                                accountNumber = String.valueOf(itemObject.get("AC_NO_FORMATTED"));
                                // break keeps the first qualifying account, so later matches never
                                // overwrite it.
                                break;

                            }

                        }
                    }
                }
            }
        }

        // Must run before the isNoDebitAccountExist check below, because this call sets that flag.
        loadDebitAccounts(accountNumberTextInputLayout, accountNumberEditText, debitAccountSpinner, "");

        // Applies the screen-based drop-down width and then the popup height to the spinner.
        setSpinnerPopupWidth(debitAccountSpinner);

        if (isNoDebitAccountExist) {
            option3.setVisibility(View.GONE);
        } else {
            option3.setVisibility(View.VISIBLE);
        }

        // The fragment must be created with an arguments Bundle, since containsKey is called on it
        // directly.
        Bundle bundle = getArguments();
        String desc = "";

        // Builds "DATE/REFNO/AMOUNT" followed by a newline, skipping absent keys. DATE=d, REFNO=r,
        // AMOUNT=a gives "d/r/a" plus a newline; only REFNO=r gives "r/".
        if (bundle.containsKey("DATE")) {
            desc = desc + bundle.getString("DATE") + "/";
        }
        if (bundle.containsKey("REFNO")) {
            desc = desc + bundle.getString("REFNO") + "/";
        }
        if (bundle.containsKey("AMOUNT")) {
            desc = desc + bundle.getString("AMOUNT") + "\n";
        }

        // Any pre-filled text hides option2, leaving option1 and option3 selectable.
        if (!desc.equalsIgnoreCase("")) {
            option2.setVisibility(View.GONE);
        }

        descriptionEditText.setText(desc);


        return rootView;
    }

    public final void validateAndSubmit(String api) {
        // Checks stop at the first failure, which is shown on that field. The order is: user ID
        // (option2 only), account number (option3 only), email present, email format via
        // EmailValidator, description present. equalsIgnoreCase("") only tests emptiness, so
        // whitespace-only input passes.
        if (option2.isChecked() && userIdEditText.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Enter your Internet Banking User ID", userIdEditText);
        } else if (option3.isChecked() && accountNumberEditText.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Enter Account Number", accountNumberEditText);
        } else if (emailEditText.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Enter your Email Address", emailEditText);
        } else if (!new EmailValidator().isValid(String.valueOf(emailEditText.getText()))) {
            showTextInputMessageOnUi("Invalid Email Address", emailEditText);
        } else if (descriptionEditText.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Description Cannot be Blank", descriptionEditText);
        } else {
            requestService(api);
        }
    }

    public static void onHelpdeskClicked(View view) {

    }

    @Override
    public JSONObject addRequestParams(String api, JSONObject json) {
        // Other APIs get json back unchanged.
        if (api.equals("getGrievanceIBnMB")) {
            json.put("ACNT_NUMBER", accountNumber);
            if (option2.isChecked()) {
                json.put("SERVICE_CODE", "GRVNCIB");
                json.put("INET_USRID", String.valueOf(userIdEditText.getText()));
                json.put("ISSUEDESC", String.valueOf(descriptionEditText.getText()));
            } else if (option3.isChecked()) {
                json.put("SERVICE_CODE", "GRVNCMB");
                json.put("ISSUEDESC", String.valueOf(accountNumberEditText.getText()).replace(" ", "") + " " + descriptionEditText.getText());
            } else {
                json.put("SERVICE_CODE", "GRVNCMB");
                json.put("INET_USRID", "");
                json.put("ISSUEDESC", String.valueOf(descriptionEditText.getText()));
            }
            json.put("EMAIL_ID", String.valueOf(emailEditText.getText()));
        }
        return json;
    }

    @Override
    public void onServiceResponse(String api, JSONObject response) {
        try {
            // When isLoggedIn is false, the session-expired path runs whatever the API. Exceptions
            // are only recorded, so a failure leaves the screen as it was.
            if (AppState.isLoggedIn()) {
                // While logged in, replies for any other API are ignored.
                if (api.equals("getGrievanceIBnMB")) {
                    // hasError and getErrorMessage are fragment methods; the response object is
                    // read only on the success path.
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        // String.valueOf turns a missing successMessage into the text "null"
                        // rather than failing.
                        showFinishMessageOnUi(String.valueOf(response.get("successMessage")));
                    }
                }
            } else {
                showSessionExpiredOnUi();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void setSpinnerPopupWidth(Spinner spinner) {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Width is the screen width minus 64 dp converted to pixels; e.g. 1080 px at density
            // 3.0 gives 1080 - 192 = 888.
            int dpWidth = (int) (displayMetrics.widthPixels - (8 * 8 * displayMetrics.density));
            spinner.setDropDownWidth(dpWidth);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Runs even if the width step failed, because that exception is only recorded.
        setSpinnerPopupHeight(spinner);
    }

    /**
     * Collects LAA accounts keyed by the masked account number. Each value joins eight settings
     * fields with "@@@", and an absent field appears as the text "null" in that string. Two
     * accounts whose masked keys are equal keep only the later one in the HashMap.
     */
    public void loadDebitAccounts(TextInputLayout textInputLayout, TextInputEditText textInputEditText, Spinner spinner, String acntNum) {
        HashMap<String, String> acntNumAmount = new HashMap<>();

        // Read LAA Accounts
        JSONObject setting = AppState.setSettings.getSettings();
        if (setting != null) {
            if (setting.containsKey("FRMAC")) {
                JSONArray frmacArray = (JSONArray) setting.get("FRMAC");
                if (frmacArray != null && frmacArray.size() > 0) {
                    for (Object item : frmacArray) {
                        JSONObject itemObject = (JSONObject) item;

                        if (itemObject.containsKey("AC_NO_FORMATTED") &&
                                itemObject.containsKey("SCHEME_TYPE") &&
                                itemObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("LAA")) {

                            // Same DC_FLG rule as the default account selection in onCreateView:
                            // absent or "C" qualifies.
                            if (!itemObject.containsKey("DC_FLG") ||
                                    itemObject.get("DC_FLG").toString().equalsIgnoreCase("C")) {

                                acntNumAmount.put(
                                        maskAccountNumber(String.valueOf(itemObject.get("AC_NO_FORMATTED"))),
                                        itemObject.get("SCHEME_DESC") + "@@@"
                                                + itemObject.get("AVLBAL") + "@@@"
                                                + itemObject.get("SOL_ID") + "@@@"
                                                + itemObject.get("ACNAME") + "@@@"
                                                + itemObject.get("CUST_TYPE") + "@@@"
                                                + itemObject.get("SCHEME_CODE") + "@@@"
                                                + itemObject.get("IS_NRE") + "@@@"
                                                + itemObject.get("SCHEME_TYPE")
                                );
                            }

                        }
                    }
                }
            }
        }


        // With no qualifying account, populateAccountSpinner is not called and the spinner is left
        // as it was.
        if (acntNumAmount.size() == 0) {
            isNoDebitAccountExist = true;
        } else {
            isNoDebitAccountExist = false;
            populateAccountSpinner(textInputLayout, textInputEditText, spinner, acntNumAmount, acntNum, "Savings");
        }
    }

    @Override
    public void handleOtpAction(String api) {

    }

}

/*
 * A screen for one insurance service that lets the user pick a savings account and then runs one
 * of three flows, inquiry, enrolment or withdrawal, chosen from the SERVICE_CODE argument. Every
 * flow starts the same way: submit sends "pmjjbyInquiry" for the chosen account, and
 * onServiceResponse then acts on the reply according to mode. An inquiry only shows the server's
 * message. A withdrawal sends "pmjjbyWithdrawal" straight away. An enrolment opens the nominee
 * form, whose submit sends "validateService" again and again while the inherited flowStep moves
 * from "1" (confirmation sheet) to "2" and then to "3" (with PIN and OTP). addRequestParams and
 * onServiceResponse share the request-type strings that sendRequest passes on, and resultSummary
 * carries the rows from the confirmation step through to the PaymentResultEvent posted at the end.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class PmjjbyEnrollFragment extends BankingBaseFragment {
    /**
     * Set in onCreateView, and every view access in this class goes through it, so none of these
     * methods may run before the view exists.
     */
    public EnrollBinding binding;
    /**
     * Both default to "" and are filled from the arguments. serviceCode picks mode by substring
     * and is the key on posted events. type is a prefix that gets a suffix before it goes to the
     * server, so type "ABC" is sent as "ABCINQ", "ABCREQ" or "ABCWD".
     */
    public String serviceCode = "", type = "";
    /**
     * One of the three constants, or "" when serviceCode contains none of them; with "" the
     * inquiry reply's switch matches no case and nothing is shown.
     */
    public String mode;
    /**
     * These are final Strings initialised with literals, which makes them constant variables; that
     * is what allows them to be case labels in the switch in onServiceResponse.
     */
    public final String MODE_INQUIRY = "INQ", MODE_REQUEST = "REQ", MODE_WITHDRAW = "WD";
    /**
     * Rows of LABEL/VALUE maps. Both build methods clear it and refill it, and the same instance
     * goes to the confirmation sheet and to PaymentResultEvent.
     */
    public ArrayList<HashMap<String, String>> resultSummary = new ArrayList<>();
    // Values of the last transaction response, kept between responses
    public String txnDateTime = "", refNo = "", referenceId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives "" rather than null, so the serviceCode.contains calls in
            // onViewCreated and the concatenations in addRequestParams still get a string.
            serviceCode = getArguments().containsKey("SERVICE_CODE") ? getArguments().getString("SERVICE_CODE") : "";
            type = getArguments().containsKey("TYPE") ? getArguments().getString("TYPE") : "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.lc_pmjjby_enroll, container, false);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // common components
        binding.aadhaarLayout.setTypeface(AppState.regularTypeface);
        binding.accountLayout.setTypeface(AppState.regularTypeface);
        binding.selectedAccountLayout.setTypeface(AppState.regularTypeface);
        binding.titleText.setTypeface(AppState.regularTypeface);
        binding.nomineeNameLayout.setTypeface(AppState.regularTypeface);
        binding.nomineeRelationLayout.setTypeface(AppState.regularTypeface);
        binding.phoneLayout.setTypeface(AppState.regularTypeface);
        binding.nomineeAddressLayout.setTypeface(AppState.regularTypeface);
        binding.guardianNameLayout.setTypeface(AppState.regularTypeface);
        binding.guardianAddressLayout.setTypeface(AppState.regularTypeface);
        binding.emailLayout.setTypeface(AppState.regularTypeface);
        binding.disabilityCheck.setTypeface(AppState.regularTypeface);
        binding.disabilityLabel.setTypeface(AppState.regularTypeface);
        binding.minorLabel.setTypeface(AppState.regularTypeface);
        // Display-only field. It is filled from accountInput when the enrolment form opens, so the
        // user sees which account they are enrolling.
        binding.selectedAccountInput.setKeyListener(null);
        binding.submitButton.setTypeface(AppState.mediumTypeface);
        binding.backButton.setTypeface(AppState.mediumTypeface);
        // Email and phone are prefilled and made non-editable: the e-mail from the login's customer
        // details (EMAIL_ID, where an e-mail update keeps it), the phone from the mobile number
        // the bank has for the device (checkIMEI's MOBILE_NUMBER).
        binding.emailInput.setText(String.valueOf(((JSONObject) AppState.session.getData().get(SessionKeys.CUSTOMER_DETAILS)).get("EMAIL_ID")));
        binding.phoneInput.setText(AppState.getMobileNumber());
        binding.phoneInput.setKeyListener(null);
        binding.emailInput.setKeyListener(null);
        // Removing the key listener only blocks typing. Making the fields unfocusable also keeps
        // the cursor and the keyboard away from them.
        binding.phoneInput.setFocusable(false);
        binding.emailInput.setFocusable(false);
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.submitButton.setOnClickListener(this::onSubmitClicked);
        // The account the user picks ends up in accountInput, which submit checks before it sends
        // the inquiry.
        populateSavingsAccounts(binding.accountLayout, binding.accountInput, binding.accountSpinner, "");
        // Start in the account-selection state. onSubmitClicked uses the visibility of
        // enrollFormLayout to choose the request, so these two settings must stay opposite.
        binding.accountSelectionLayout.setVisibility(View.VISIBLE);
        binding.enrollFormLayout.setVisibility(View.GONE);
        // The substrings are tested in the order INQ, REQ, WD, and the first match wins, so a code
        // containing both "INQ" and "REQ" runs as an inquiry. When nothing matches, the button
        // keeps the text from the layout.
        if (serviceCode.contains("INQ")) {
            binding.submitButton.setText(requireContext().getString(R.string.lblEnquiry));
            mode = MODE_INQUIRY;
        } else if(serviceCode.contains("REQ")){
            binding.submitButton.setText(requireContext().getString(R.string.lblEnrol));
            mode = MODE_REQUEST;
        } else if(serviceCode.contains("WD")){
            binding.submitButton.setText(requireContext().getString(R.string.lblWithdraw));
            mode = MODE_WITHDRAW;
        } else {
            mode = "";
        }

        // The listener fires only on changes. Until the first toggle, the guardian fields show
        // whatever the layout sets.
        binding.minorCheck.setOnCheckedChangeListener(this::onMinorToggled);
    }

    /**
     * Initializes spinner.
     */
    public void populateSavingsAccounts(TextInputLayout accountWrap, TextInputEditText accountInput, Spinner accountSpinner, String accountLabel) {
        HashMap<String, String> spinnerData = new HashMap<>();

        JSONArray list1 = null;
        JSONObject setting = AppState.setSettings.getData();

        // If there are no settings, or FRMAC is absent or empty, the map stays empty and the
        // spinner is still populated with nothing.
        if (setting != null && setting.containsKey("FRMAC")) {
            list1 = (JSONArray) setting.get("FRMAC");
            if (list1 != null && list1.size() > 0) {

                for (Object obj : list1) {
                    JSONObject acc = (JSONObject) obj;
                    // Example: an entry with SCHEME_TYPE "sba" and no DC_FLG passes; the same
                    // entry with DC_FLG "D" is skipped.
                    if (acc.containsKey("AC_NO_FORMATTED")
                            && acc.containsKey("SCHEME_TYPE") && acc.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                            && (!acc.containsKey("DC_FLG") || acc.get("DC_FLG").toString().equalsIgnoreCase("C"))) {

                        // HashMap keys are unique, so two accounts that mask to the same string
                        // keep only the one read last. A HashMap also keeps no insertion order.
                        spinnerData.put(maskAccountNumber(String.valueOf(acc.get("AC_NO_FORMATTED"))),

                                acc.get("SCHEME_DESC") + "@@@"
                                        + acc.get("AVLBAL") + "@@@"
                                        + acc.get("SOL_ID") + "@@@"
                                        + acc.get("ACNAME") + "@@@"
                                        + acc.get("CUST_TYPE") + "@@@"
                                        + acc.get("SCHEME_CODE") + "@@@"
                                        + acc.get("IS_NRE") + "@@@"
                                        + acc.get("SCHEME_TYPE")
                        );
                    }
                }
            }
        }
        populateAccountSpinner(accountWrap, accountInput, accountSpinner, spinnerData, accountLabel, "Savings");
    }

    /**
     * Changing the account needs no extra work here, because submit and addRequestParams read
     * accountInput directly.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> data) {

    }

    private void onBackClicked(View view) {
        if (isClickAllowed()) {
            requireActivity().onBackPressed();
        }
    }


    /**
     * One button serves two stages. While the form is hidden it sends the eligibility inquiry;
     * once the form is visible it validates the form and sends the enrolment request.
     */
    private void onSubmitClicked(View view) {
        if (isClickAllowed()) {
            if (binding.enrollFormLayout.getVisibility() == View.VISIBLE) {
                if (validateInputs())
                    sendRequest("validateService");
            } else {
                // An empty account field stops the inquiry here, with the message shown on that
                // field.
                if (binding.accountInput.getText().toString().isEmpty()) {
                    showTextInputMessageOnUi("Please Select Account Number", binding.accountInput);
                    return;
                }
                sendRequest("pmjjbyInquiry");
            }
        }
    }

    private void onMinorToggled(CompoundButton compoundButton, boolean isChecked) {
        // Hiding the guardian fields keeps their text. Validation and both summaries skip them
        // while unchecked, but addRequestParams still sends whatever they hold.
        if (isChecked) {
            binding.guardianNameLayout.setVisibility(View.VISIBLE);
            binding.guardianAddressLayout.setVisibility(View.VISIBLE);
        } else {
            binding.guardianNameLayout.setVisibility(View.GONE);
            binding.guardianAddressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Performs build params api action.
     */
    @Override
    public JSONObject addRequestParams(String reqType, JSONObject jsonObject) {
        if (reqType.equalsIgnoreCase("pmjjbyInquiry")) {
            // The account is sent with its spaces removed, so "1234 5678" goes as "12345678". The
            // inquiry always uses the INQ suffix, because all three modes use it as their first
            // check.
            jsonObject.put("ACNT_NUMBER", binding.accountInput.getText().toString().replace(" ", ""));
            jsonObject.put("SERVICE_CODE",  type + "INQ");
        }
        else if (reqType.equalsIgnoreCase("validateService")) {
            // Enrolment uses a different shape: the REQ suffix goes in REQUEST_TYPE, and
            // SERVICE_CODE is fixed.
            jsonObject.put("REQUEST_TYPE", type + "REQ");
            jsonObject.put("SERVICE_CODE", "JANSURAKSHA");
            jsonObject.put("ACNT_NUMBER", String.valueOf(binding.accountInput.getText()).replace(" ", ""));
            jsonObject.put("EMAIL_ID", String.valueOf(binding.emailInput.getText()).replace(" ", ""));
            jsonObject.put("AADHAAR_NUM", String.valueOf(binding.aadhaarInput.getText()).replace(" ", ""));
            jsonObject.put("DISABILITY", binding.disabilityCheck.isChecked() ? "Y" : "N");
            // Other text fields in this request are sent with all spaces removed; names and
            // addresses are only trimmed.
            jsonObject.put("NOMINEE_NAME", String.valueOf(binding.nomineeNameInput.getText()).trim());
            jsonObject.put("NOMINEE_ADDRESS", String.valueOf(binding.nomineeAddressInput.getText()).trim());
            jsonObject.put("NOMINEE_RELATION", String.valueOf(binding.nomineeRelationInput.getText()).replace(" ", ""));
            jsonObject.put("MINOR_FLAG", binding.minorCheck.isChecked() ? "Y" : "N");
            jsonObject.put("GUARDIAN_NAME", String.valueOf(binding.guardianNameInput.getText()).trim());
            jsonObject.put("GUARDIAN_ADDRESS", String.valueOf(binding.guardianAddressInput.getText()).trim());
            // CONFIRM_REQ tells the server which step this is; onServiceResponse handles the
            // values "1", "2" and "3".
            jsonObject.put("CONFIRM_REQ", flowStep);
            // Only the step-3 request carries the PIN and OTP. Both are cleared right after they
            // are put in the body, so a later request gets them only if they are set again.
            if (flowStep.equalsIgnoreCase("3")) {
                jsonObject.put("TRAN_PIN", mpinValue);
                jsonObject.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        else if (reqType.equalsIgnoreCase("pmjjbyWithdrawal")) {
            // Withdrawal needs only the account and the WD code. It is sent from the inquiry reply
            // with no confirmation step.
            jsonObject.put("ACNT_NUMBER", binding.accountInput.getText().toString().replace(" ", ""));
            jsonObject.put("SERVICE_CODE",  type + "WD");
        }
        return jsonObject;
    }

    /**
     * Nothing extra is done for OTP actions on this screen.
     */
    @Override
    public void handleOtpAction(String flowType) {
    }

    /**
     * Handles all service response actions.
     */
    @Override
    public void onServiceResponse(String reqType, JSONObject response) {

        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
            if (reqType.equalsIgnoreCase("pmjjbyInquiry")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The reply changes views, so the work is posted to the UI thread.
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Despite its name, this holds the server's successMessage, or "" when
                            // there is none. It is what the user sees for an inquiry and for a
                            // refused enrolment or withdrawal.
                            String errorMessage = response.containsKey("successMessage") ? response.get("successMessage").toString() : "";

                            switch (mode) {
                                case MODE_INQUIRY:
                                    showErrorOnUi(errorMessage);
                                    break;
                                case MODE_REQUEST:
                                    String reqValue = response.containsKey("enrollReq") ? response.get("enrollReq").toString() : "";
                                    // Only "Y" in any case opens the form. The selected account is
                                    // copied for display, the two layouts swap and the button
                                    // label changes, so the next submit goes to validateService.
                                    if(reqValue.equalsIgnoreCase("Y")){
                                        binding.selectedAccountInput.setText(String.valueOf(binding.accountInput.getText()));
                                        binding.enrollFormLayout.setVisibility(View.VISIBLE);
                                        binding.accountSelectionLayout.setVisibility(View.GONE);
                                        binding.submitButton.setText(requireContext().getString(R.string.lblsubmit));
                                    }
                                    else {
                                        showErrorOnUi(errorMessage);
                                    }
                                    break;
                                case MODE_WITHDRAW:
                                    String withdrawReq = response.containsKey("withdrawReq") ? response.get("withdrawReq").toString() : "";
                                    // When withdrawal is allowed, the withdrawal request is sent
                                    // at once, on the UI thread.
                                    if(withdrawReq.equalsIgnoreCase("Y")){
                                        sendRequest("pmjjbyWithdrawal");
                                    }
                                    else {
                                        showErrorOnUi(errorMessage);
                                    }
                                    break;

                            }
                        }
                    });

                }
        }
        else if (reqType.equalsIgnoreCase("validateService")) {

            // Errors are sorted in this order. First, a blocked or locked MPIN is spotted in the
            // upper-cased text, so the match ignores case. Next, any step other than "3" shows a
            // plain error. Then a non-final step-3 reply shows a confirmation message. Finally, a
            // final reply is treated as a finished transaction with its status.
            if (hasError()) {

                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (!isFinalResponse()) { //no transaction call
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else { //transaction call
                    // For a final error reply, the three transaction fields are cleared before
                    // parsing, so values from an earlier attempt cannot reach the summary.
                    dismissActiveDialog();

                    String ccNumber = response.containsKey("ccNumber") ? String.valueOf(response.get("ccNumber")) : "";
                    if (response.containsKey("responseCode")) {
                        String description = "";
                        txnDateTime = "";
                        refNo = "";
                        referenceId = "";
                        if (response.containsKey("TranDate")) {
                            txnDateTime = String.valueOf(response.get("TranDate"));
                        }

                        // Only a pending ("P") code reads RefNo. Example: "R1 ~ desc@@@ID9" gives
                        // refNo "R1", description "desc" and referenceId "ID9". Without "@@@", the
                        // whole text after " ~ " becomes the description and referenceId stays "".
                        if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                            if (response.containsKey("RefNo")) {
                                String refId = String.valueOf(response.get("RefNo"));
                                String[] glRefArray = refId.split(" ~ ");
                                refNo = glRefArray[0];
                                String[] refIdArray = glRefArray[1].split("@@@");
                                description = refIdArray[0];
                                if (refIdArray.length > 1) {
                                    referenceId = refIdArray[1];
                                }
                            }
                        } else {
                            // Any code other than "P" takes the generic error text as its
                            // description.
                            description = getErrorMessage();
                        }

                        // referenceId goes into buildResultSummary's second parameter and is shown
                        // under the reference-id label; refNo is shown as the transaction id.
                        buildResultSummary(txnDateTime, referenceId, refNo, String.valueOf(response.get("responseCode")));

                        postResult(String.valueOf(response.get("responseCode")), description, ccNumber);
                    } else {
                        txnDateTime = "";
                        refNo = "";
                        referenceId = "";
                        if (response.containsKey("TranDate")) {
                            txnDateTime = String.valueOf(response.get("TranDate"));
                        }

                        // With no responseCode, the error is reported as a failure, "F", carrying
                        // the generic error text.
                        buildResultSummary(txnDateTime, referenceId, refNo, "F");

                        postResult("F", getErrorMessage(), ccNumber);
                    }
                }
            }
            else {
                // On success, step "1" asks the user to confirm the enrolment rows, step "2" hands
                // over to the next inherited step, and any other step is the final transaction.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildEnrollSummary();
                    showConfirmSheetOnUi(resultSummary, response, false, false, reqType, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, reqType);
                } else {
                    dismissActiveDialog();
                    AppState.flagD = true;
                    String ccNumber = response.containsKey("ccNumber") ? String.valueOf(response.get("ccNumber")) : "";
                    // Both TranDate and RefNo are needed to report a result. Without them the user
                    // gets a request-failed dialog, whose OK posts a ServiceCodeEvent.
                    if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                        txnDateTime = String.valueOf(response.get("TranDate"));
                        String refId = String.valueOf(response.get("RefNo"));
                        String[] glRefArray = refId.split(" ~ ");
                        refNo = glRefArray[0];
                        referenceId = "";
                        String[] refIdArray = glRefArray[1].split("@@@");
                        if (refIdArray.length > 1) {
                            referenceId = refIdArray[1];
                        }
                        buildResultSummary(txnDateTime, referenceId, refNo, String.valueOf(response.get("responseCode")));
                        // If responseCode is missing, String.valueOf gives "null". That matches
                        // neither "S" nor "P", so both the summary and the posted status show a
                        // failure.
                        postResult(String.valueOf(response.get("responseCode")), refIdArray[0], ccNumber);
                    } else {
                        showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        }
        else if (reqType.equalsIgnoreCase("pmjjbyWithdrawal")) {
            // A successful withdrawal ends with the server's successMessage in a finish message.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                String message =  response.get("successMessage").toString();
                showFinishMessageOnUi(message);
            }
        }
    }

    /**
     * A sticky post is kept by EventBus, so subscribers that register later still receive the last
     * ServiceCodeEvent.
     */
    private void onDialogOk(DialogInterface dialogInterface, int which) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * Validates the enrolment form inputs.
     */
    public final boolean validateInputs() {
        try {
            String aadharNumber = binding.aadhaarInput.getText().toString().trim();

            if (!aadharNumber.equalsIgnoreCase("")) {
                // Only the length is checked, and only from below, so a 13-character value passes.
                if (aadharNumber.length() < 12) {
                    showTextInputMessageOnUi("Invalid Aadhar Number", binding.aadhaarInput);
                    return false;
                }
            }
            String nomineeName = binding.nomineeNameInput.getText().toString().trim();
            if (nomineeName.equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Nominee Name", binding.nomineeNameInput);
                return false;
            }

            String nomineeRelation = binding.nomineeRelationInput.getText().toString().trim();
            if (nomineeRelation.equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Nominee Relation", binding.nomineeRelationInput);
                return false;
            }

            String nomineeAddr = binding.nomineeAddressInput.getText().toString().trim();
            if (nomineeAddr.equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Nominee Address", binding.nomineeAddressInput);
                return false;
            }

            String guardianName = binding.guardianNameInput.getText().toString().trim();
            boolean flag = binding.minorCheck.isChecked();
            if (flag
                    && guardianName.equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Guardian Name", binding.guardianNameInput);
                return false;
            }

            String guardianAddr = binding.guardianAddressInput.getText().toString().trim();
            if (flag
                    && guardianAddr.equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Guardian Address", binding.guardianAddressInput);
                return false;
            }

        } catch (Exception ignored) {
            return false;
        }

        return true;

    }


    /**
     * Builds the result summary rows shown after the transaction.
     */
    public final void buildResultSummary(String serverDateTime, String description, String refNo, String statusCode) {
        resultSummary.clear();
        HashMap<String, String> resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.account_number));
        resultMap.put("VALUE", String.valueOf(binding.accountInput.getText()));
        resultSummary.add(resultMap);
        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.phone_no));
        resultMap.put("VALUE", String.valueOf(binding.phoneInput.getText()).trim());
        resultSummary.add(resultMap);
        // The email row appears only when the prefilled email is not blank.
        if (!binding.emailInput.getText().toString().trim().isEmpty()) {
            resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.email_id));
            resultMap.put("VALUE", String.valueOf(binding.emailInput.getText()).trim());
            resultSummary.add(resultMap);
        }

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.lblPhysicallyDisable));
        if (binding.disabilityCheck.isChecked()) {
            resultMap.put("VALUE", getResources().getString(R.string.lblyes));
        }
        else {
            resultMap.put("VALUE", getResources().getString(R.string.lblno));
        }
        resultSummary.add(resultMap);

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.lblNomineeName));
        resultMap.put("VALUE", String.valueOf(binding.nomineeNameInput.getText()).trim());
        resultSummary.add(resultMap);

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.relation));
        resultMap.put("VALUE", String.valueOf(binding.nomineeRelationInput.getText()).trim());
        resultSummary.add(resultMap);

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.address));
        resultMap.put("VALUE", String.valueOf(binding.nomineeAddressInput.getText()).trim());
        resultSummary.add(resultMap);

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.nomineeminor));
        if (binding.minorCheck.isChecked()) {
            resultMap.put("VALUE", getResources().getString(R.string.lblyes));
        }
        else {
            resultMap.put("VALUE", getResources().getString(R.string.lblno));
        }
        resultSummary.add(resultMap);

        if (binding.minorCheck.isChecked()) {
             resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.guardian_name1));
            resultMap.put("VALUE", String.valueOf(binding.guardianNameInput.getText()).trim());
            resultSummary.add(resultMap);

            resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.address));
            resultMap.put("VALUE", String.valueOf(binding.guardianAddressInput.getText()).trim());
            resultSummary.add(resultMap);
        }

        if (!serverDateTime.equalsIgnoreCase("")) {
            resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.tran_date) + ":");
            resultMap.put("VALUE", serverDateTime);
            resultSummary.add(resultMap);
        }

        if (!refNo.equalsIgnoreCase("")) {
            resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            resultMap.put("VALUE", refNo);
            resultSummary.add(resultMap);
        }

        if (!description.equalsIgnoreCase("")) {
            resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            resultMap.put("VALUE", description);
            resultSummary.add(resultMap);
        }

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.transaction_status));
        // "S" shows successful and "P" shows pending; anything else, including "F" and "null",
        // shows failed.
        if (statusCode.equalsIgnoreCase("S")) {
            resultMap.put("VALUE", getResources().getString(R.string.successful));
        } else if (statusCode.equalsIgnoreCase("P")) {
            resultMap.put("VALUE", getResources().getString(R.string.pending));
        } else {
            resultMap.put("VALUE", getResources().getString(R.string.failed));
        }
        resultSummary.add(resultMap);

    }


    /**
     * Builds the enrolment rows shown for confirmation.
     */
    public final void buildEnrollSummary() {
        resultSummary.clear();
        HashMap<String, String> resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.account_number));
        resultMap.put("VALUE", String.valueOf(binding.accountInput.getText()));
        resultSummary.add(resultMap);
        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.phone_no));
        resultMap.put("VALUE", String.valueOf(binding.phoneInput.getText()).trim());
        resultSummary.add(resultMap);

        if (!binding.emailInput.getText().toString().trim().isEmpty()) {
            resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.email_id));
            resultMap.put("VALUE", String.valueOf(binding.emailInput.getText()).trim());
            resultSummary.add(resultMap);
        }

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.lblPhysicallyDisable));
        if (binding.disabilityCheck.isChecked()) {
            resultMap.put("VALUE", getResources().getString(R.string.lblyes));
        }
        else {
            resultMap.put("VALUE", getResources().getString(R.string.lblno));
        }
        resultSummary.add(resultMap);

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.lblNomineeName));
        resultMap.put("VALUE", String.valueOf(binding.nomineeNameInput.getText()).trim());
        resultSummary.add(resultMap);

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.relation));
        resultMap.put("VALUE", String.valueOf(binding.nomineeRelationInput.getText()).trim());
        resultSummary.add(resultMap);

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.nominee_address));
        resultMap.put("VALUE", String.valueOf(binding.nomineeAddressInput.getText()).trim());
        resultSummary.add(resultMap);

        resultMap = new HashMap<>();
        resultMap.put("LABEL", getResources().getString(R.string.nomineeminor));
        if (binding.minorCheck.isChecked()) {
            resultMap.put("VALUE", getResources().getString(R.string.lblyes));
        }
        else {
            resultMap.put("VALUE", getResources().getString(R.string.lblno));
        }
        resultSummary.add(resultMap);

        if (binding.minorCheck.isChecked()) {
            resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.guardian_name1));
            resultMap.put("VALUE", String.valueOf(binding.guardianNameInput.getText()).trim());
            resultSummary.add(resultMap);

            resultMap = new HashMap<>();
            resultMap.put("LABEL", getResources().getString(R.string.address));
            resultMap.put("VALUE", String.valueOf(binding.guardianAddressInput.getText()).trim());
            resultSummary.add(resultMap);
        }

    }

    /**
     * Performs show error dialog action.
     */
    public void showErrorDialog(String error) {
        try {
            getActivity().runOnUiThread(() -> {
                Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(error)
                        .setPositiveButton("OK", (dialogInterface, which) -> {
                            onDialogOk(dialogInterface, which);
                        })
                        .setCancelable(false)
                        .show();
                // FLAG_SECURE keeps the dialog's window out of screenshots and screen recording
                // while AppState.secureDialogs is set.
                if (AppState.secureDialogs) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }


    /**
     * Executes post result action.
     */
    public final void postResult(String transactionStatus, String errorMessage, String description) {
        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;
        String status;
        if (transactionStatus.equalsIgnoreCase("S")) {
            status = "Successful!!";
        } else if (transactionStatus.equalsIgnoreCase("P")) {
            status = "Pending!";
        } else {
            status = "Sorry Try Again!";
        }
        logAnalytics(transactionStatus);

        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, transactionStatus, status, errorMessage, resultSummary, false, "false", resultSummary));
    }

    /**
     * Publishes  log analytics event.
     */
    public final void logAnalytics(String transactionStatus) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", "PMJJBYREQ");
            if (transactionStatus.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if (transactionStatus.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }
            analytics.logEvent("PMJJBYREQ", bundle);
        } catch (Exception de) {
            FirebaseCrashlytics.getInstance().recordException(de);
        }
    }

    /**
     * Inside this method, the parameter type hides the field of the same name and holds the
     * request type that addRequestParams and onServiceResponse later receive.
     */
    public final void sendRequest(String type) {
        requestService(type);
    }

}

/*
 * Drives a loan terms screen built from a DETAILS argument split on "@@@". The user can open the
 * terms image, fetch a key fact statement, cancel, or proceed. Proceeding needs the key fact
 * checkbox ticked, then sends validateService. Each reply arrives in onServiceResponse, which
 * branches on the service code and the inherited flowStep: step 1 shows a confirmation sheet from
 * buildSummary, step 2 hands off to the next-step handler, and later steps post a result over
 * EventBus. addRequestParams and buildSummary both index the same details array, so field
 * positions must agree across them.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class LoanTermsFragment extends BankingBaseFragment {
    public TextView lblnote, txtstatement, txtkeyfact_msg, txtsummary,lblnote_term,terms,terms_condition_msg;
    public CheckBox terms_condition_key_fact,terms_condition;
    public AppCompatButton btn_cancel, btn_proceed;
    /**
     * Filled in onViewCreated. The indices read here are 1 amount, 2 tenure, 3 rate, 4 debit
     * account, 5 branch code, 6 fee percent, 7 terms image, 9 EMI, 10 PPC, 11 job type and 12
     * hint. Only 11 and 12 are guarded by length checks.
     */
    public String[] details;
    /**
     * Set from the SERVICE_CODE argument. onServiceResponse has a parameter with the same name,
     * but showResult and onDialogOk read this field.
     */
    public String serviceCode = "";

    /**
     * Rows for the confirmation sheet and the posted result, rebuilt by buildSummary. A row is
     * either LABEL/VALUE with optional HINT and AMT, or a single MSG or TERMS entry.
     */
    public ArrayList<HashMap<String, String>> listConfirmItem = new ArrayList<HashMap<String, String>>();

    private void openTerms(View v) {
        openImageViewer(details[7]);
    }

    private void requestKeyStatement(View v) {
        // submitRequest gates only validateService, so this request goes out without the checkbox.
        submitRequest("getICICIKeyStatement");
    }

    private void onCancelClicked(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void onProceedClicked(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            // submitRequest still checks the key fact checkbox before anything is sent.
            submitRequest("validateService");
        }
    }

    private void onDialogOk(DialogInterface Dialog, int whichButton) {
        // Posted sticky, so a subscriber that registers after the dialog closes still gets this
        // screen's service code.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    private void showMessageDialog(String msg) {
        Dialog loader = null;
        // The dialog cannot be cancelled, so OK is its only exit, and OK posts the service code
        // event.
        loader = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (dialog, which) -> onDialogOk(dialog, which))
                .setCancelable(false)
                .show();


        // With secure screen mode on, FLAG_SECURE on the dialog window keeps its message out of
        // screenshots and screen recording.
        if (AppState.secureScreenEnabled)
            loader.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject jObject) {
        // The session check comes before the branching, so an expired session shows the expiry
        // message whatever the service code.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }

        if (serviceCode.equalsIgnoreCase("getICICIKeyStatement")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // On success the statement text is handed to PostLanding through
                // AppState.releaseTag, not the intent. If the key is absent, nothing is shown.
                if (jObject.containsKey("keyFactStatement") && jObject.containsKey("keyFactStatement")) {
                    String keyfact_stmt = String.valueOf(jObject.get("keyFactStatement"));
                    AppState.releaseTag = keyfact_stmt;

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "PRELOANKEYFACTSTMNT");
                    intent.putExtra("TITLE", getResources().getString(R.string.key_fact_statement));
                    startActivity(intent);
                }

            }
        } else if (serviceCode.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // A case-insensitive match on the error text sends a blocked or locked MPIN to its
                // own screen before any other error handling.
                if (jObject.containsKey("errorMessage") && (String.valueOf(jObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {

                    // Outside step 3 the error is shown as is. In step 3 a non-final error becomes
                    // a confirm message. A final one closes the dialog and posts a result with
                    // responseCode, or "F" when absent, which showResult maps to the retry title.
                    if (!flowStep.equalsIgnoreCase("3"))
                        showErrorOnUi(getErrorMessage());
                    else if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3"))
                            showConfirmMessageOnUi(getErrorMessage());
                        else
                            showErrorOnUi(getErrorMessage());
                    } else {
                        dismissActiveDialog();
                        if (jObject.containsKey("responseCode"))
                            showResult(String.valueOf(jObject.get("responseCode")), getErrorMessage());
                        else
                            showResult("F", getErrorMessage());
                    }

                }

            } else {
                // Step 1 success rebuilds the summary rows and shows them with the response on the
                // confirmation sheet.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildSummary();
                    showConfirmSheetOnUi(listConfirmItem, jObject, true, false, serviceCode, "REQUEST");

                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(jObject, serviceCode);
                } else {
                    // Any step other than 1 or 2 is treated as final. It needs both TranDate and
                    // RefNo, or a generic failure dialog is shown.
                    dismissActiveDialog();
                    if (jObject.containsKey("TranDate") && jObject.containsKey("RefNo")) {
                        // When RefNo has a second part after " ~ ", that part is shown. For
                        // example, "123 ~ Loan booked" shows "Loan booked", while "123" shows
                        // "123".
                        String[] ref_no = String.valueOf(jObject.get("RefNo")).split(" ~ ");
                        String msg = ref_no[0];
                        if (ref_no.length > 1) {
                            msg = ref_no[1];
                            showResult(String.valueOf(jObject.get("responseCode")), msg);
                        } else
                            showResult(String.valueOf(jObject.get("responseCode")), String.valueOf(msg));
                    } else {
                        showError(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        }
        else if (serviceCode.equalsIgnoreCase("generateFinTxnOtp"))
        {
            // Only an error needs handling for OTP generation; a success reply is ignored here.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    @Override
    public void handleOtpAction(String action) {
        // EDIT or MODIFY from the OTP step closes the whole screen rather than going back to the
        // form.
        if (action.equalsIgnoreCase("EDIT") || action.equalsIgnoreCase("MODIFY")) {
            getActivity().finish();
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> acDtls) {

    }

    /**
     * S gives the success title, P the pending title, and any other code the retry title. Reads
     * the serviceCode field, not an onServiceResponse argument.
     */
    public final void showResult(String responseCode, String msg) {
        String title = "";
        if (responseCode.equalsIgnoreCase("S"))
            title = "Successful!!";
        else if (responseCode.equalsIgnoreCase("P"))
            title = "Pending!";
        else
            title = "Sorry Try Again!";

        // Posted sticky with the current listConfirmItem, so the rows from the last buildSummary
        // travel with the result.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, title, msg, listConfirmItem, false, "", null));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_preapprov_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs an arguments bundle holding SERVICE_CODE and DETAILS; both are read before any
        // listener is attached.
        serviceCode = getArguments().getString("SERVICE_CODE");

        TextView lblscreen_title = view.findViewById(R.id.lblscreen_title);
        lblscreen_title.setTypeface(AppState.titleFont);

        lblnote = view.findViewById(R.id.lblnote1);
        lblnote.setTypeface(AppState.boldFont);
        txtstatement = view.findViewById(R.id.txtstatement);
        txtstatement.setTypeface(AppState.regularFont);
        txtkeyfact_msg = view.findViewById(R.id.txtkeyfact_msg);
        txtkeyfact_msg.setTypeface(AppState.regularFont);
        txtsummary = view.findViewById(R.id.txtsummary);
        txtsummary.setTypeface(AppState.regularFont);
        lblnote_term = view.findViewById(R.id.lblnote2);
        lblnote_term.setTypeface(AppState.boldFont);
        terms = view.findViewById(R.id.terms1);
        terms.setTypeface(AppState.regularFont);
        terms_condition_msg = view.findViewById(R.id.terms2);
        terms_condition_msg.setTypeface(AppState.regularFont);

        terms_condition_key_fact = view.findViewById(R.id.termsCondition1);
        terms_condition_key_fact.setTypeface(AppState.regularFont);
        terms_condition = view.findViewById(R.id.termsCondition2);
        terms_condition.setTypeface(AppState.regularFont);


        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setTypeface(AppState.regularFont);
        btn_proceed = view.findViewById(R.id.btn_proceed);
        btn_proceed.setTypeface(AppState.regularFont);

        // String.split drops trailing empty fields but keeps middle ones. For example,
        // "a@@@@@@b@@@" gives ["a", "", "b"], which is why the optional tail indices are
        // length-checked.
        details = getArguments().getString("DETAILS").split("@@@");

        // Listeners are attached last, so details is already filled when any tap reads it.
        txtsummary.setOnClickListener(this::openTerms);
        txtstatement.setOnClickListener(this::requestKeyStatement);
        btn_cancel.setOnClickListener(this::onCancelClicked);
        btn_proceed.setOnClickListener(this::onProceedClicked);

    }

    public final void buildSummary() {
        // Cleared first, so repeated step 1 replies do not pile up duplicate rows.
        listConfirmItem.clear();

        HashMap<String, String> dpmap4 = new HashMap<String, String>();
        dpmap4.put("LABEL", getResources().getString(R.string.debit_ac));
        dpmap4.put("VALUE", details[4]);
        // The hint is added only when a thirteenth field exists.
        if (details.length >= 13) {
            dpmap4.put("HINT", details[12]);
        }

        listConfirmItem.add(dpmap4);

        HashMap<String, String> dpmap0 = new HashMap<String, String>();
        dpmap0.put("LABEL", getResources().getString(R.string.loan_amount));
        dpmap0.put("VALUE", details[1]);
        dpmap0.put("AMT", "1");

        listConfirmItem.add(dpmap0);

        HashMap<String, String> dpmap1 = new HashMap<String, String>();
        dpmap1.put("LABEL", getResources().getString(R.string.loan_tenure));
        dpmap1.put("VALUE", details[2]);

        listConfirmItem.add(dpmap1);
        // An empty rate field leaves out the interest row. Otherwise a "%" is appended, so "10.5"
        // shows as "10.5%".
        if (!details[3].equalsIgnoreCase("")) {
            HashMap<String, String> dpmap2 = new HashMap<String, String>();
            dpmap2.put("LABEL", getResources().getString(R.string.int_rate));
            dpmap2.put("VALUE", details[3] + "%");

            listConfirmItem.add(dpmap2);
        }

        HashMap<String, String> dpmap3 = new HashMap<String, String>();
        dpmap3.put("LABEL", getResources().getString(R.string.emi_date));
        dpmap3.put("VALUE", getResources().getString(R.string.every_month));

        listConfirmItem.add(dpmap3);

        // The calculated EMI row appears only when field 9 is non-empty, and it is flagged with
        // AMT like the loan amount row.
        if (!details[9].equalsIgnoreCase("")) {
            HashMap<String, String> dpmap6 = new HashMap<String, String>();
            dpmap6.put("LABEL", getResources().getString(R.string.calc_emi));
            dpmap6.put("VALUE", details[9]);
            dpmap6.put("AMT", "1");

            listConfirmItem.add(dpmap6);
        }

        HashMap<String, String> dpmap5 = new HashMap<String, String>();
        // Field 6 goes straight into the text as a percentage, so "2" reads "Processing fee : 2%
        // of loan amount + GST".
        dpmap5.put("MSG", "Processing fee : " + details[6] + "% of loan amount + GST");
        listConfirmItem.add(dpmap5);

        HashMap<String, String> dpmap7 = new HashMap<String, String>();
        // This row holds HTML font and underline tags in a TERMS entry, not a LABEL/VALUE pair.
        dpmap7.put("TERMS", "<font color='#e91e63'>" + "I agree to the" + "</font> " + "<u><font color='#673ab7'>" + "Terms and Conditions" + "</font></u>");


        listConfirmItem.add(dpmap7);

    }

    public void showError(String msg) {
        try {
            // The dialog is built on the UI thread. Any exception, such as no attached activity,
            // is reported to Crashlytics rather than thrown.
            getActivity().runOnUiThread(() -> showMessageDialog(msg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void submitRequest(String serviceCd) {
        // Only validateService is gated on the key fact checkbox; every other service code goes
        // straight to requestService.
        if (serviceCd.equalsIgnoreCase("validateService")) {
            if (!terms_condition_key_fact.isChecked()) {
                showErrorOnUi("Please confirm that you have read and understood the loan Key Fact Statement");
                return;
            }
        }

        requestService(serviceCd);
    }

    @Override
    public JSONObject addRequestParams(String service, JSONObject jObject) {

        // The key statement request sends a fixed scheme code plus amount, tenure and rate from
        // details.
        if (service.equalsIgnoreCase("getICICIKeyStatement")) {
            jObject.put("SCHEME_CODE", "DPGEI");
            jObject.put("LOAN_AMOUNT", details[1]);
            jObject.put("TENURE", details[2]);
            jObject.put("ROI", details[3]);
        } else if (service.equalsIgnoreCase("validateService")) {
            jObject.put("SERVICE_CODE", "PRELOANREQ");
            jObject.put("FRM_KEY", getCollectionPayload());
            jObject.put("ACNT_NUMBER", details[4]);
            jObject.put("BRANCH_CODE", details[5]);
            jObject.put("SANC_AMT", details[1]);
            jObject.put("SANC_TENURE", details[2]);
            jObject.put("PPC", details[10]);
            // JOB_TYPE falls back to an empty string when the twelfth field is absent, for example
            // when split trimmed it.
            if (details.length >= 12)
                jObject.put("JOB_TYPE", details[11]);
            else
                jObject.put("JOB_TYPE", "");
            // Sends the current flowStep as CONFIRM_REQ on every validateService call.
            jObject.put("CONFIRM_REQ", flowStep);

            // In step 3 the MPIN and OTP are attached and then cleared from the fields, so a later
            // request does not carry them again.
            if (flowStep.equalsIgnoreCase("3")) {
                jObject.put("TRAN_PIN", mpinValue);
                jObject.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return jObject;
    }
}

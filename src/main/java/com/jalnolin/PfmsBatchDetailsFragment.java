/*
 * Shows one batch awaiting authorisation, unpacked from an "@@@"-separated DTLS argument, and lets
 * the user request its account details, approve it or reject it. Approve and reject set authLevel
 * to "A" or "R" and send "getAuthStatus". addRequestParams reads authLevel and the base class's
 * flowStep, adding the PIN and OTP only at step "3". onServiceResponse advances by step: step "1"
 * shows a confirmation sheet built from summaryRows, step "2" hands off to the base class, and the
 * final response goes to onTransactionResult. onTransactionResult marks cached AppState data
 * stale, logs an analytics event and posts a sticky PaymentResultEvent on EventBus.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * The label views only receive fonts. The value views are filled from DTLS in onViewCreated and
 * later read back for requests, the balance check and the summary rows.
 */
@SuppressWarnings("deprecation")
public class PfmsBatchDetailsFragment extends BankingBaseFragment {


    public TextView labelView1;
    public TextView labelView2;
    public TextView labelView3;
    public TextView labelView4;
    public TextView labelView5;
    public TextView labelView6;
    public TextView labelView7;
    public TextView labelView8;
    public TextView valueView1;

    public TextView agencyNameView;
    public TextView batchNoView;
    public TextView debitAccountView;
    public TextView debitAmountView;
    public TextView creditCountView;
    public TextView valueView7;
    public TextView valueView8;

    public AppCompatButton emailButton;
    public AppCompatButton rejectButton;
    public AppCompatButton approveButton;

    /**
     * serviceCode comes from the arguments and tags every event and analytics bundle. authLevel
     * holds the last approve or reject choice. availableBalance is the ninth DTLS field and stays
     * "" when DTLS is absent.
     */
    public String serviceCode = "";
    public String authLevel = "";
    public String availableBalance = "";

    /**
     * These are LABEL/VALUE maps passed to the confirmation sheet and to the result event;
     * buildSummaryRows clears and refills them.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();

    public String auxText1 = "";
    public String auxText2 = "";
    public String auxText3 = "";

    private void onEmailClicked(View view) {
        // The response's successMessage is shown through showErrorOnUi, and an error goes to
        // showFinishMessageOnUi.
        requestAction("getAcDtlsByBatch");
    }

    // approve button click handler
    private void onApproveClicked(View view) {
        authLevel = "A";

        // An empty balance counts as insufficient without any comparison.
        if (availableBalance.equalsIgnoreCase("")) {
            showErrorOnUi("Insufficient Balance");
        } else {
            // Both texts pass through stripAmountFormatting before BigDecimal parsing, which
            // throws NumberFormatException on non-numeric text. compareTo returns 1 only when the
            // debit is larger: debit 1500 against balance 1200 is refused, while 1200 against 1200
            // gives 0 and proceeds.
            if (new BigDecimal(stripAmountFormatting(String.valueOf(debitAmountView.getText()))).compareTo(new BigDecimal(stripAmountFormatting(availableBalance))) == 1) {
                showErrorOnUi("Insufficient Balance ");
            } else {
                requestAction("getAuthStatus");
            }
        }
    }


    private void onRejectClicked(View view) {
        // Rejection skips the balance check.
        authLevel = "R";

        requestAction("getAuthStatus");

    }


    // handle dialog OK click
    private void onAlertOk(DialogInterface dialogInterface, int i) {
        // The event is sticky, so a subscriber registered after this post still receives the
        // service code.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }


    // show message dialog
    private void showAlert(String msg) {
        Dialog alert = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", this::onAlertOk)
                .setCancelable(false)
                .show();
        // FLAG_SECURE on the dialog's own window keeps its content out of screenshots and
        // non-secure displays whenever the app's secure-screen setting is on.
        if (AppState.secureScreenEnabled) {
            alert.getWindow().
                    setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    @Override
    public void onServiceResponse(String method, JSONObject response) {
        // The response is also handled when login data or a customer name is still held, even if
        // the session is reported inactive.
        if (AppState.isSessionActive() || (AppState.getLoginData() != null || AppState.getCustomerName() != null)) {
            if (method.equalsIgnoreCase("getAcDtlsByBatch")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    if (response.containsKey("successMessage")) {
                        showErrorOnUi(String.valueOf(response.get("successMessage")));
                    }
                }
            } else if (method.equalsIgnoreCase("getAuthStatus")) {
                if (hasError()) {
                    // Blocked-PIN errors are matched by text after upper-casing, so either
                    // phrasing, in any letter case, leads to showMpinBlockedOnUi.
                    if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") ||
                            String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3")) {
                            showConfirmMessageOnUi(getErrorMessage());
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                    } else {
                        // A final failed step-3 response closes the open dialog and reports its
                        // responseCode with errorMessage, or "F" with the base error message when
                        // no code came back.
                        dismissActiveDialog();
                        if (response.containsKey("responseCode")) {
                            String msg = "";
                            if (response.containsKey("errorMessage")) {
                                msg = String.valueOf(response.get("errorMessage"));
                            }
                            onTransactionResult(String.valueOf(response.get("responseCode")), msg);
                        } else {
                            onTransactionResult("F", getErrorMessage());
                        }
                    }
                } else {


                    // flowStep selects the stage. Step 1 shows the five summary rows, with no
                    // reference number, for confirmation. Step 2 defers to
                    // handleFrmNextStepTxnOnUi. Any other step is treated as the final result.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildSummaryRows("");
                        showConfirmSheetOnUi(summaryRows, response, false, false, method, "TRANSACTION");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(response, method);
                    } else {
                        dismissActiveDialog();
                        if (response.containsKey("successMessage")) {
                            // RefNo adds a sixth row when present; without it the rows built at
                            // step 1 remain.
                            if (response.containsKey("RefNo")) {
                                buildSummaryRows(String.valueOf(response.get("RefNo")));
                            }


                            String msg = String.valueOf(response.get("successMessage"));
                            // If responseCode is absent, String.valueOf gives "null", which
                            // onTransactionResult reports as a failure.
                            onTransactionResult(String.valueOf(response.get("responseCode")), msg);
                        } else {
                            // A final success without successMessage shows a non-cancelable alert
                            // whose OK posts the service code event.
                            showAlertOnUi(AppConstants.MSG_REQUEST_FAILED);
                        }
                    }
                }
            } else if (method.equalsIgnoreCase("generateFinTxnOtp")) {
                // Only errors from OTP generation are acted on; a successful response needs
                // nothing here.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }


    @Override
    public void onAccountChanged(HashMap<String, String> selMap) {

    }


    public final void onTransactionResult(String rspCode, String reason) {

        // Cached session data and transaction lists are marked stale after every result, whatever
        // its code.
        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;

        String status;

        // S and P map to success and pending; anything else, including "F" or "null", is shown as
        // a failure.
        if (rspCode.equalsIgnoreCase("S")) {
            status = "Successful!!";
        } else if (rspCode.equalsIgnoreCase("P")) {
            status = "Pending!";
        } else {
            status = "Sorry Try Again!";
        }

        logAnalyticsEvent(rspCode);

        // The event is posted sticky, so a result screen that subscribes later still gets the
        // status, reason and summary rows.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, rspCode, status,
                reason, summaryRows, false, "#@#", null));

    }


    @Override
    public void handleOtpAction(String flag) {

    }


    /**
     * Rows are always rebuilt in the same order: debit account, agency, advice number, amount,
     * credit count. The amount row holds the stripped amount and is flagged AMT "1". A
     * reference-number row is added only for a non-empty refno, which is why the step-1 call
     * passes "".
     */
    public final void buildSummaryRows(String refno) {
        summaryRows.clear();

        HashMap<String, String> info1 = new HashMap<>();
        info1.put("LABEL", getResources().getString(R.string.debit_account));
        info1.put("VALUE", String.valueOf(debitAccountView.getText()));
        summaryRows.add(info1);

        HashMap<String, String> info2 = new HashMap<>();
        info2.put("LABEL", getResources().getString(R.string.agency_name));
        info2.put("VALUE", String.valueOf(agencyNameView.getText()));
        summaryRows.add(info2);

        HashMap<String, String> info3 = new HashMap<>();
        info3.put("LABEL", getResources().getString(R.string.payment_advice_number));
        info3.put("VALUE", String.valueOf(batchNoView.getText()));
        summaryRows.add(info3);

        HashMap<String, String> info4 = new HashMap<>();
        info4.put("LABEL", getResources().getString(R.string.total_debit_amount));
        info4.put("VALUE", stripAmountFormatting(String.valueOf(debitAmountView.getText())));
        info4.put("AMT", "1");
        summaryRows.add(info4);

        HashMap<String, String> info5 = new HashMap<>();
        info5.put("LABEL", getResources().getString(R.string.total_creditcount));
        info5.put("VALUE", String.valueOf(creditCountView.getText()));
        summaryRows.add(info5);

        if (!refno.equalsIgnoreCase("")) {
            HashMap<String, String> info6 = new HashMap<>();
            info6.put("LABEL", getResources().getString(R.string.reference_no));
            info6.put("VALUE", refno);
            summaryRows.add(info6);
        }

    }


    public void showAlertOnUi(String msg) {
        try {
            // runOnUiThread lets a response arriving off the main thread show the dialog. Any
            // exception, for example from getActivity() returning null after detach, is recorded
            // to Crashlytics instead of being thrown.
            getActivity().runOnUiThread(() ->
                    showAlert(msg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_pfms_batch_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serviceCode = getArguments().getString("SERVICE_CODE");

        labelView1 = view.findViewById(R.id.lbllabel1);
        labelView1.setTypeface(AppState.labelFont);

        labelView2 = view.findViewById(R.id.lbllabel2);
        labelView2.setTypeface(AppState.labelFont);

        labelView3 = view.findViewById(R.id.lbllabel3);
        labelView3.setTypeface(AppState.labelFont);

        labelView4 = view.findViewById(R.id.lbllabel4);
        labelView4.setTypeface(AppState.labelFont);

        labelView5 = view.findViewById(R.id.lbllabel5);
        labelView5.setTypeface(AppState.labelFont);

        labelView6 = view.findViewById(R.id.lbllabel6);
        labelView6.setTypeface(AppState.labelFont);

        labelView7 = view.findViewById(R.id.lbllabel7);
        labelView7.setTypeface(AppState.labelFont);

        labelView8 = view.findViewById(R.id.lbllabel8);
        labelView8.setTypeface(AppState.labelFont);

        valueView1 = view.findViewById(R.id.txtvalue1);
        valueView1.setTypeface(AppState.valueFont);

        agencyNameView = view.findViewById(R.id.txtvalue2);
        agencyNameView.setTypeface(AppState.valueFont);

        batchNoView = view.findViewById(R.id.txtvalue3);
        batchNoView.setTypeface(AppState.valueFont);

        debitAccountView = view.findViewById(R.id.txtvalue4);
        debitAccountView.setTypeface(AppState.valueFont);

        // The debit amount uses the amount font; its text carries a "` " prefix and is parsed back
        // for the balance check and the summary.
        debitAmountView = view.findViewById(R.id.txtvalue5);
        debitAmountView.setTypeface(AppState.amountFont);

        creditCountView = view.findViewById(R.id.txtvalue6);
        creditCountView.setTypeface(AppState.valueFont);

        valueView7 = view.findViewById(R.id.txtvalue7);
        valueView7.setTypeface(AppState.valueFont);

        valueView8 = view.findViewById(R.id.txtvalue8);
        valueView8.setTypeface(AppState.valueFont);


        emailButton = view.findViewById(R.id.btn_email);
        rejectButton = view.findViewById(R.id.btn_reject);
        approveButton = view.findViewById(R.id.btn_approve);


        if (getArguments().containsKey("DTLS")) {
            // DTLS must contain at least nine "@@@"-separated fields (indexes 0–8), otherwise the
            // reads below go out of bounds. Trailing empty fields are kept, so an empty balance at
            // the end is read as "".
            String[] dtls = getArguments().getString("DTLS").split("@@@", -1);
            valueView1.setText(dtls[0]);
            agencyNameView.setText(dtls[1]);
            batchNoView.setText(dtls[2]);
            debitAccountView.setText(dtls[3]);
            // Because the prefix is part of the view text, each read of debitAmountView here goes
            // through stripAmountFormatting.
            debitAmountView.setText("` " + dtls[4]);
            creditCountView.setText(dtls[5]);
            valueView7.setText(dtls[6]);
            valueView8.setText(dtls[7]);

            availableBalance = dtls[8];

        }

        emailButton.setOnClickListener(this::onEmailClicked);
        approveButton.setOnClickListener(this::onApproveClicked);
        rejectButton.setOnClickListener(this::onRejectClicked);

        // The soft-input mode is set on the activity window, so it applies beyond this fragment's
        // own views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }


    public final void requestAction(String method) {
        // Every button goes through this wrapper to requestService, using the method name that
        // addRequestParams and onServiceResponse match on.
        requestService(method);
    }


    public final void logAnalyticsEvent(String rspcode) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", serviceCode);

            // Any authLevel other than "A", including an unset "", is logged as a rejection, both
            // in the bundle and in the event name.
            if (authLevel.equalsIgnoreCase("A")) {
                bundle.putString("APPROVE", "APPROVE");
            } else {
                bundle.putString("REJECT", "REJECT");
            }

            // The status mapping mirrors onTransactionResult: S is success, P is pending, and
            // anything else is failed.
            if (rspcode.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if (rspcode.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }

            if (authLevel.equalsIgnoreCase("A")) {
                analytics.logEvent("PFMS_APPROVE", bundle);
            } else {
                analytics.logEvent("PFMS_REJECT", bundle);
            }


        } catch (Exception e) {
            // Analytics failures are recorded and do not interrupt the result flow that called
            // this method.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // set input parameters for requests
    @SuppressWarnings("unchecked")
    @Override
    public JSONObject addRequestParams(String method, JSONObject params) {

        if (method.equalsIgnoreCase("getAcDtlsByBatch")) {
            // Account details are requested by the displayed advice number and debit account.
            params.put("BATCH_NO", String.valueOf(batchNoView.getText()));
            params.put("ACNT_NUMBER", String.valueOf(debitAccountView.getText()));
        } else if (method.equalsIgnoreCase("getAuthStatus")) {
            params.put("BATCH_NO", String.valueOf(batchNoView.getText()));
            params.put("AUTH_LEVEL", authLevel);
            // CONFIRM_REQ carries the current flowStep exactly as held.
            params.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                // The PIN and OTP are sent only at step 3 and are cleared right after, so a retry
                // must collect them again rather than resend the old values.
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }

        return params;
    }
}

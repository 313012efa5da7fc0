/*
 * Runs a pre-approved loan application screen. Picking a debit account triggers a KYC and
 * eligibility request, and its response supplies the rate, the amount and tenure limits, branch,
 * fees, summary, terms and occupation list, then reveals the form. Proceed checks the inputs
 * against those limits, optionally checks a referral code, then requests EMI details and opens the
 * terms screen with the loan details joined by "@@@"; that screen's result decides how the host
 * activity finishes. A separate button loads an amortization schedule, which is hidden again
 * whenever amount or tenure is edited. Requests are filled in addRequestParams and answered in
 * onServiceResponse, both keyed by the same service id strings, and a validateService flow driven
 * by flowStep ends in a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import org.greenrobot.eventbus.EventBus;
public class LoanPreApprovalFragment extends BankingBaseFragment {


    /**
     * detailGroup stays hidden until the eligibility response arrives; amortizationGroup is shown
     * only while a chart is requested or loaded.
     */
    public Group detailGroup, amortizationGroup;
    public TextInputEditText debitAccountInput, loanAmountInput, tenureInput, jobTypeInput, canvassedPpcInput;
    public Spinner jobTypeSpinner;
    public Switch insureSwitch;
    public TextInputLayout jobTypeLayout, loanAmountLayout, tenureLayout, debitAcLayout, canvassedLayout;

    /**
     * Filled from the KYC response with String.valueOf, so a missing key becomes the text "null"
     * rather than null. The min and max values are later parsed with new BigDecimal, so they must
     * hold numbers before any validation runs.
     */
    public String cifId, emailId, rateOfInterest, minAmount, maxAmount, minTenor, maxTenor;
    public String branchCode, minProcessFee, processFeePercent, knowMoreLink;
    /**
     * instalmentAmount and loanAmountResult come from the getLoanEmiDetails response; loanSummary
     * and loanTerms come from the KYC response and are passed on to the terms screen.
     */
    public String loanSummary, loanTerms, instalmentAmount, loanAmountResult;

    public TextView debitAcLabel, knowMoreLabel, rateInterestLabel, rateInterestValue, emiDateLabel, emiDateValue;
    public TextView insureLoanText, loanAmountNote, tenureNote;
    public AppCompatButton cancelButton, proceedButton;

    public TextView amortChartButton, emiDateLabel2, emiAmountLabel, principalAmountLabel;
    public TextView interestAmountLabel, principalAmtLabel, totalInterestView, totalEmiView, totalLoanView;

    // amortization table rows
    public ArrayList<AmortRow> amortRows;
    /**
     * The headings row and list that show the amortization schedule; both follow
     * amortizationGroup's visibility.
     */
    public LinearLayout amortHeadingsLayout;
    public ListView amortListView;

    /**
     * Prefix put before every amount in the amortization rows and totals.
     */
    public static String currencySymbol = "\u20B9";
    /**
     * Running sums over the schedule rows, each row rounded to a whole number before it is added.
     */
    public int totalInterestAmount, totalEmiAmount, totalPrincipal;
    /**
     * Label and value maps built by buildSummaryRows and handed to the confirm sheet and the
     * payment result event; an "AMT" entry of "1" flags amount rows, while the last two maps carry
     * only a "MSG" or "TERMS" key.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();
    public int loadCounter = 0;
    /**
     * Read from the SERVICE_CODE argument; sent with validateService, put first in the terms
     * details and carried in both posted events.
     */
    public String serviceCode = "";
    /**
     * Each map holds a single "NAME" key taken from a jobType entry of the KYC response.
     */
    public ArrayList<HashMap<String, String>> jobTypes = new ArrayList<>();
    public Boolean defaultFalse = false;
    /**
     * Set when a chart is parsed, so the text watchers hide the chart once per load and not on
     * every keystroke.
     */
    public boolean amortLoaded = false;
    public int amountIndex = 0, tenureIndex = 0;


    /**
     * An empty referral code goes straight to the EMI request; otherwise validatePPC runs first
     * and its success response chains to getLoanEmiDetails.
     */
    private void onProceedClick(View v) {
        if (isClickAllowed()) {
            if (String.valueOf(canvassedPpcInput.getText()).equalsIgnoreCase("")) {
                validateAndSubmit("getLoanEmiDetails");
            } else {
                validateAndSubmit("validatePPC");
            }
        }

    }

    /**
     * Posted sticky, so a subscriber that registers after the dialog closes still receives the
     * service code.
     */
    private void onDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * The dialog cannot be cancelled, so only OK dismisses it, and OK always posts the
     * ServiceCodeEvent.
     */
    private void showMessageDialog(final String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
        Dialog dialog = builder.setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("OK", (dlgInterface, which) -> onDialogOk(dlgInterface, which))
                .setCancelable(false).show();

        // FLAG_SECURE is set on the already shown window when the app runs in secure screen mode,
        // which blocks screenshots of the dialog.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Writes the eligibility values into the form, then shows the form and the Proceed button. For
     * example, a minTenor of "6" and a maxTenor of "60" give "Between 6 - 60". It touches views,
     * so it is only called through runOnUiThread.
     */
    private void showLoanDetails() {
        rateInterestValue.setText(rateOfInterest + "%");
        loanAmountNote.setText("Between `" + formatAmount(minAmount) + " - `" + formatAmount(maxAmount));
        tenureNote.setText("Between " + minTenor + " - " + maxTenor);
        detailGroup.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.VISIBLE);
        setupJobTypeSpinner();
    }


    public static void onUpdateKycClick(DialogInterface dialog, int which) {
    }

    /**
     * Declining the KYC update finishes the host activity, so the loan screen cannot be used
     * without KYC.
     */
    private void onCancelKycClick(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * The builder uses the passed activity as its context; like showMessageDialog, the dialog is
     * not cancellable and becomes secure when AppState.secureScreen is set.
     */
    private void showKycUpdateDialog(Activity activity, final String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme);
        Dialog dialog = builder.setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("UPDATE KYC", (dlgInterface, which) -> onUpdateKycClick(dlgInterface, which))
                .setNegativeButton("CANCEL", (dlgInterface, which) -> onCancelKycClick(dlgInterface, which))
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    /**
     * Every response is dropped with a session-expired message once the session is invalid.
     * Otherwise it is routed by request id, compared ignoring case, and any view changes are
     * posted through runOnUiThread or the base class helpers ending in OnUi.
     */
    @Override
    public void onServiceResponse(final String requestId, final JSONObject jsonResponse) {
        if (!AppState.isSessionValid()) {
            showSessionExpiredOnUi();
            return;
        }
        // A failed KYC check has three outcomes: KYC_REDIRECT "Y" offers the KYC update dialog,
        // loanApply "Y" offers an APPLY LOAN action leading to PostLanding, and anything else
        // shows a message that ends the screen.
        if (requestId.equalsIgnoreCase("checkICICIUserKYCcomplied")) {
            if (hasError()) {
                if (jsonResponse.containsKey("KYC_REDIRECT") && String.valueOf(jsonResponse.get("KYC_REDIRECT")).equalsIgnoreCase("Y")) {
                    showKycPrompt(getActivity(), String.valueOf(jsonResponse.get("errorMessage")));
                } else if (jsonResponse.containsKey("loanApply") && String.valueOf(jsonResponse.get("loanApply")).equalsIgnoreCase("Y")) {
                    showActionDialogOnUi(String.valueOf(jsonResponse.get("errorMessage")),
                            "CRMREQ", getString(R.string.app_name), "APPLY LOAN", PostLanding.class);
                } else {
                    showFinishMessageOnUi(getErrorMessage());
                }
            } else {
                // On success every eligibility field is overwritten, so a second account change
                // replaces the limits used for validation.
                cifId = String.valueOf(jsonResponse.get("CIF_ID"));
                emailId = String.valueOf(jsonResponse.get("EMAIL_ID"));
                rateOfInterest = String.valueOf(jsonResponse.get("ROI"));
                minAmount = String.valueOf(jsonResponse.get("MIN_AMOUNT"));
                maxAmount = String.valueOf(jsonResponse.get("MAX_AMOUNT"));
                minTenor = String.valueOf(jsonResponse.get("MIN_TENOR"));
                maxTenor = String.valueOf(jsonResponse.get("MAX_TENOR"));
                branchCode = String.valueOf(jsonResponse.get("BRANCH_CODE"));
                minProcessFee = String.valueOf(jsonResponse.get("MIN_PROCESS_FEE"));
                processFeePercent = String.valueOf(jsonResponse.get("PROCESS_FEE_PERENT"));
                knowMoreLink = String.valueOf(jsonResponse.get("link"));
                loanSummary = String.valueOf(jsonResponse.get("summary"));
                loanTerms = String.valueOf(jsonResponse.get("terms"));

                // Occupations replace the previous contents of jobTypes. The spinner
                // shows them after a leading "Select" entry.
                jobTypes.clear();
                // A missing jobTypeList gives null and leaves jobTypes empty, so the spinner shows
                // only "Select". Each element is cast to JSONObject; for example
                // [{"jobType":"Salaried"}] becomes one map NAME=Salaried.
                JSONArray jobsArray = (JSONArray) jsonResponse.get("jobTypeList");
                if (jobsArray != null && jobsArray.size() > 0) {
                    for (Object occupation : jobsArray) {
                        JSONObject occupObj = (JSONObject) occupation;
                        HashMap<String, String> types = new HashMap<>();
                        types.put("NAME", String.valueOf(occupObj.get("jobType")));
                        jobTypes.add(types);
                    }
                }
                getActivity().runOnUiThread(() -> showLoanDetails());

            }
        } else if (requestId.equalsIgnoreCase("getLoanEmiDetails")) {
            // The details are built only after a successful EMI response, from current field
            // values, so edits made after Proceed but before the response are included.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                instalmentAmount = String.valueOf(jsonResponse.get("INSTAL_AMT"));
                loanAmountResult = String.valueOf(jsonResponse.get("LOAN_AMT"));

                // the terms screen receives the loan details joined with "@@@"
                StringBuilder paramBuilder = new StringBuilder();
                // Thirteen positional fields: service code, plain amount, tenure, rate, account
                // without spaces, branch, fee percent, summary, terms, instalment, referral code,
                // occupation and the debit layout hint, with no separator after the last.
                // Inserting a field moves every later position.
                paramBuilder.append(serviceCode).append("@@@");
                paramBuilder.append(stripAmountFormatting(String.valueOf(loanAmountInput.getText()))).append("@@@");
                paramBuilder.append(String.valueOf(tenureInput.getText())).append("@@@");
                paramBuilder.append(rateOfInterest).append("@@@");
                paramBuilder.append(String.valueOf(debitAccountInput.getText()).replace(" ", "")).append("@@@");
                paramBuilder.append(branchCode).append("@@@");
                paramBuilder.append(processFeePercent).append("@@@");
                paramBuilder.append(loanSummary).append("@@@");
                paramBuilder.append(loanTerms).append("@@@");
                paramBuilder.append(instalmentAmount).append("@@@");
                paramBuilder.append(String.valueOf(canvassedPpcInput.getText())).append("@@@").append(jobTypeInput.getText()).append("@@@").append(debitAcLayout.getHint());

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "PRELOANTERMS");
                intent.putExtra("TITLE", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("DETAILS", paramBuilder.toString());
                // The result comes back in onActivityResult under REQUEST_CODE_TERMS.
                startActivityForResult(intent, AppConstants.REQUEST_CODE_TERMS);
            }
        } else if (requestId.equalsIgnoreCase("validatePPC")) {
            // A rejected referral code is shown on its own field; an accepted one runs
            // getLoanEmiDetails through validateAndSubmit, which repeats all the form checks.
            if (hasError()) {
                showTextInputMessageOnUi(getErrorMessage(), canvassedPpcInput);
            } else {
                validateAndSubmit("getLoanEmiDetails");
            }
        } else if (requestId.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // Blocked or locked MPIN messages are recognised by upper-cased substring matching
                // on errorMessage and get their own handling before any step logic.
                if (jsonResponse.containsKey("errorMessage") && (String.valueOf(jsonResponse.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                        || String.valueOf(jsonResponse.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        // On a final failed step-3 response the active dialog is closed and the
                        // result sheet is posted, using the server responseCode when present and
                        // "F" otherwise, which showConfirmSheet turns into "Sorry Try Again!".
                        if (isFinalResponse()) {
                            dismissActiveDialog();
                            if (jsonResponse.containsKey("responseCode")) {
                                showConfirmSheet(String.valueOf(jsonResponse.get("responseCode")), getErrorMessage());
                            } else {
                                showConfirmSheet("F", getErrorMessage());
                            }
                        } else {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        }
                    }
                }
            } else {
                // Step 1 builds the summary rows and shows the confirmation sheet, step 2 is
                // handed to the base class, and any other step is treated as the final reply.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildSummaryRows();
                    showConfirmSheetOnUi(detailRows, jsonResponse, true, false, requestId, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(jsonResponse, requestId);
                } else {
                    dismissActiveDialog();
                    // RefNo is split on " ~ "; for "12345 ~ Loan booked" the text after the
                    // separator is shown, while a RefNo with no separator is shown whole. Both go
                    // into showConfirmSheet's second parameter despite its name.
                    if (jsonResponse.containsKey("TranDate") && jsonResponse.containsKey("RefNo")) {
                        String txnRef = String.valueOf(jsonResponse.get("RefNo"));
                        String[] refSplit = txnRef.split(" ~ ");
                        String txnId = refSplit[0];
                        if (refSplit.length > 1) {
                            String desc = refSplit[1];
                            showConfirmSheet(String.valueOf(jsonResponse.get("responseCode")), desc);
                        } else {
                            showConfirmSheet(String.valueOf(jsonResponse.get("responseCode")), String.valueOf(txnId));
                        }
                    } else {
                        // A final reply missing either TranDate or RefNo counts as failed and only
                        // shows the generic request-failed dialog.
                        showErrorMessage(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } else if (requestId.equalsIgnoreCase("generateFinTxnOtp")) {
            // Only a failed OTP generation is handled here; a success response changes nothing on
            // this screen.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        } else if (requestId.equalsIgnoreCase("getAmortChart")) {
            this.parseAmortChart(jsonResponse);
        }
    }

    /**
     * Marks the chart as loaded and resets the rows and totals before reading amortStructList.
     * Each row gets a 1-based number, the part of flowDate before "T", and formatted instalment,
     * principal, interest and outstanding amounts. Any exception, such as a missing list or a
     * non-numeric amount, stops the loop silently, so rows added before it stay in the list but
     * the totals and the list are not redrawn.
     */
    public final void parseAmortChart(JSONObject jsonResponse) {
        try {
            amortLoaded = true;
            amortRows.clear();
            totalPrincipal = 0;
            totalInterestAmount = 0;
            totalEmiAmount = 0;
            JSONParser jParser = new JSONParser();
            JSONArray rows = (JSONArray) jsonResponse.get("amortStructList");
            for (int i = 0; i < rows.size(); i++) {
                JSONObject jsonRow = (JSONObject) rows.get(i);

                // Math.round on a Float gives an int and rounds each row before summing, so totals
                // can differ from a rounded grand total. For example, two rows of 10.4 add up to
                // 20, whereas 20.8 would round to 21.
                totalPrincipal += Math.round(Float.valueOf(jsonRow.get("princAmt").toString()));
                totalInterestAmount += Math.round(Float.valueOf(jsonRow.get("intAmt").toString()));
                totalEmiAmount += Math.round(Float.valueOf(jsonRow.get("instlAmt").toString()));

                String[] sParts = jsonRow.get("flowDate").toString().split("T");
                amortRows.add(new AmortRow("" + (i + 1),
                        "" + sParts[0],
                        currencySymbol + " " + formatAmount("" + jsonRow.get("instlAmt").toString()),
                        currencySymbol + " " + formatAmount("" + jsonRow.get("princAmt").toString()),
                        currencySymbol + " " + formatAmount("" + jsonRow.get("intAmt").toString()),
                        currencySymbol + " " + formatAmount("" + jsonRow.get("princOutStandingAmt").toString())));
            }

            // The two posts run in order on the UI thread, totals first and then the list.
            getActivity().runOnUiThread(() -> showTotals());
            getActivity().runOnUiThread(() -> showAmortRows());

        } catch (Exception e) {
        }
    }

    /**
     * Each total is shown after a leading ": " and the currency symbol.
     */
    private void showTotals() {
        totalInterestView.setText(": " + currencySymbol + " " + formatAmount("" + totalInterestAmount));
        totalEmiView.setText(": " + currencySymbol + " " + formatAmount("" + totalEmiAmount));
        totalLoanView.setText(": " + currencySymbol + " " + formatAmount("" + totalPrincipal));
    }

    /**
     * A new adapter is built on every load, which replaces whatever list was shown before.
     */
    private void showAmortRows() {
        AmortizationAdapter amortAdapter = new AmortizationAdapter(getActivity(), amortRows);
        amortListView.setAdapter(amortAdapter);
    }

    /**
     * Position 0 is the "Select" placeholder. Every entry's value is empty, so the chosen
     * occupation is read back from the label shown in the row view. Because the placeholder is
     * already in the list, its size is never 0 inside the loop, so every occupation item ends up
     * unselected.
     */
    public final void setupJobTypeSpinner() {
        setSpinnerPopupWidth(jobTypeSpinner);
        ArrayList<SpinnerItem> jobTypesList = new ArrayList<>();
        SpinnerItem selItem = new SpinnerItem();
        selItem.setLabel("Select");
        selItem.setValue("");
        selItem.setSelected(true);
        jobTypesList.add(selItem);

        for (HashMap<String, String> jobType : jobTypes) {
            SpinnerItem spinItem = new SpinnerItem();
            spinItem.setLabel(jobType.get("NAME"));
            spinItem.setValue("");
            spinItem.setSelected(true);

            if (jobTypesList.size() == 0)
                spinItem.setSelected(true);
            else
                spinItem.setSelected(false);

            jobTypesList.add(spinItem);
        }

        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(),
                R.layout.spinner_items, jobTypesList);
        jobTypeSpinner.setAdapter(adapter);
        // Copies the chosen row's label into jobTypeInput; picking the placeholder puts "Select"
        // there, which validateAndSubmit rejects.
        jobTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String accountSelected = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                getJobTypeInput(LoanPreApprovalFragment.this).setText(accountSelected);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The occupation field takes no typing, so a finger lift opens the spinner and the event is
     * consumed. Other actions, or a click blocked by isClickAllowed, return false and are left to
     * the view.
     */
    private boolean onJobTypeTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                jobTypeSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * Rebuilds detailRows in display order: account, plain amount, tenure, rate when present, EMI
     * date, calculated EMI when present, a processing-fee message and a terms line with inline
     * HTML colours. The amount and EMI rows are flagged with "AMT".
     */
    public final void buildSummaryRows() {
        detailRows.clear();
        HashMap<String, String> details = new HashMap<>();
        details.put("LABEL", getResources().getString(R.string.debit_ac));
        details.put("VALUE", String.valueOf(debitAccountInput.getText()));
        detailRows.add(details);

        details = new HashMap<>();
        details.put("LABEL", getResources().getString(R.string.loan_amount));
        details.put("VALUE", stripAmountFormatting(String.valueOf(loanAmountInput.getText())));
        details.put("AMT", "1");
        detailRows.add(details);

        details = new HashMap<>();
        details.put("LABEL", getResources().getString(R.string.loan_tenure));
        details.put("VALUE", String.valueOf(tenureInput.getText()));
        detailRows.add(details);

        if (!rateOfInterest.equalsIgnoreCase("")) {
            details = new HashMap<>();
            details.put("LABEL", getResources().getString(R.string.int_rate));
            details.put("VALUE", rateOfInterest + "%");
            detailRows.add(details);
        }

        details = new HashMap<>();
        details.put("LABEL", getResources().getString(R.string.emi_date));
        details.put("VALUE", String.valueOf(emiDateValue.getText()));
        detailRows.add(details);


        if (!instalmentAmount.equalsIgnoreCase("")) {
            details = new HashMap<>();
            details.put("LABEL", getResources().getString(R.string.calc_emi));
            details.put("VALUE", instalmentAmount);
            details.put("AMT", "1");
            detailRows.add(details);
        }

        details = new HashMap<>();
        details.put("MSG", "Processing fee : " + processFeePercent + "% of loan amount + Service Tax");
        detailRows.add(details);

        details = new HashMap<>();
        details.put("TERMS", "<font color='#e91e63'>I agree to the</font> <u><font color='#673ab7'>Terms and Conditions</font></u>");
        detailRows.add(details);

    }

    @Override
    public void handleOtpAction(String otp) {
    }

    /**
     * Opens the knowMoreLink taken from the KYC response in the image viewer.
     */
    private void onKnowMoreClick(View v) {
        if (isClickAllowed()) {
            openImageViewer(knowMoreLink);
        }
    }

    /**
     * Finishes the host activity without setting a result.
     */
    private void onCancelClick(View v) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    public static void onInsureChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Any exception while posting the dialog, for example from a missing activity, is recorded in
     * Crashlytics instead of crashing the app.
     */
    public void showErrorMessage(final String message) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * getLoanEmiDetails, validatePPC and validateService get the full form check, and every other
     * id, including the KYC check and getAmortChart, only needs a debit account. The first failed
     * check shows its message on the field concerned and returns without sending any request.
     */
    public final void validateAndSubmit(String serviceId) {
        if (serviceId.equalsIgnoreCase("getLoanEmiDetails") || serviceId.equalsIgnoreCase("validatePPC")
                || serviceId.equalsIgnoreCase("validateService")) {
            if (String.valueOf(debitAccountInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAccountInput);
                return;
            }
            if (stripAmountFormatting(String.valueOf(loanAmountInput.getText())).trim().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Loan Amount cannot be blank", loanAmountInput);
                return;
            }
            if (String.valueOf(tenureInput.getText()).trim().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Loan Tenure cannot be blank", tenureInput);
                return;
            }
            // Only the placeholder label is rejected here, compared after trimming and ignoring
            // case.
            if (String.valueOf(jobTypeInput.getText()).trim().equalsIgnoreCase("select")) {
                showTextInputMessageOnUi("Please Select Occupation", jobTypeInput);
                return;
            }

            // Bounds are inclusive, because compareTo returns -1 or 1 only for strictly smaller or
            // larger values. With limits of 50000 and 500000, 50000 passes and 49999 fails. new
            // BigDecimal throws NumberFormatException on non-numeric text, including a limit
            // stored as "null".
            BigDecimal loanAmount = new BigDecimal(stripAmountFormatting(String.valueOf(loanAmountInput.getText())));
            BigDecimal minimumAmount = new BigDecimal(minAmount);
            BigDecimal maximumAmount = new BigDecimal(maxAmount);
            if (loanAmount.compareTo(minimumAmount) == -1) {
                showTextInputMessageOnUi("Loan Amount cannot be less than " + minAmount,
                        loanAmountInput);
                return;
            }
            if (loanAmount.compareTo(maximumAmount) == 1) {
                showTextInputMessageOnUi("Loan Amount cannot be greater than " + maxAmount,
                        loanAmountInput);
                return;
            }

            BigDecimal loanTenure = new BigDecimal(String.valueOf(tenureInput.getText()));
            BigDecimal minTenure = new BigDecimal(minTenor);
            BigDecimal maxTenure = new BigDecimal(maxTenor);
            if (loanTenure.compareTo(minTenure) == -1) {
                showTextInputMessageOnUi("Loan Tenure cannot be less than " + minTenor + " Months",
                        tenureInput);
                return;
            }
            if (loanTenure.compareTo(maxTenure) == 1) {
                showTextInputMessageOnUi("Loan Tenure cannot be greater than " + maxTenor + " Months",
                        tenureInput);
                return;
            }

            if (serviceId.equalsIgnoreCase("validatePPC")) {
                // A referral code passes only if it has exactly 4 or 5 characters; for example
                // "1234" passes and "123" fails.
                if (String.valueOf(canvassedPpcInput.getText()).length() != 4 && String.valueOf(canvassedPpcInput.getText()).length() != 5) {
                    showTextInputMessageOnUi("Invalid Referral ID", canvassedPpcInput);
                    return;
                }
            }
        } else {
            if (String.valueOf(debitAccountInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAccountInput);
                return;
            }
        }
        requestService(serviceId);
    }

    public void showKycPrompt(final Activity activity, final String message) {
        try {
            // networkOk is cleared before the dialog is scheduled, and nothing is shown when the
            // activity is null or already finishing.
            AppState.networkOk = false;
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showKycUpdateDialog(activity, message);
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
        try {
            validateAndSubmit("checkICICIUserKYCcomplied");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the terms screen returns OK with NEXT set to HOME_LAND or FUND_LAND, that value is
        // passed on as this activity's result; any other OK result just finishes. A non-OK result
        // finishes with HOME_LAND only when AppState.navigateHome is set, and the flag is cleared
        // first so it acts only once.
        if (requestCode == AppConstants.REQUEST_CODE_TERMS) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("NEXT")) {
                    if (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                        Intent intent = new Intent();
                        intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        return;
                    }
                }
                getActivity().finish();
            } else if (AppState.navigateHome) {
                    AppState.navigateHome = false;
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", "HOME_LAND");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The container only supplies layout parameters; the fragment manager attaches the view,
        // so attachToRoot stays false.
        return inflater.inflate(R.layout.lc_preapprov_loan, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be present, since getArguments is dereferenced without a null check here
        // and at SELECTED_ACC below.
        serviceCode = getArguments().getString("SERVICE_CODE");
        TextView lblTitle = view.findViewById(R.id.lblscreen_title);
        lblTitle.setTypeface(AppState.titleTypeface);

        detailGroup = view.findViewById(R.id.detailGroup);
        // The form stays hidden until showLoanDetails runs after a successful KYC response.
        detailGroup.setVisibility(View.GONE);

        debitAcLabel = view.findViewById(R.id.lblchooseDebitAc);
        debitAcLabel.setTypeface(AppState.regularTypeface);
        debitAccountInput = view.findViewById(R.id.edt_debitAc);
        debitAcLayout = view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.mediumTypeface);

        loanAmountLayout = view.findViewById(R.id.loanamt);
        loanAmountLayout.setTypeface(AppState.mediumTypeface);
        tenureLayout = view.findViewById(R.id.tenure);
        tenureLayout.setTypeface(AppState.mediumTypeface);

        jobTypeLayout = view.findViewById(R.id.jobtypeLayout);
        jobTypeLayout.setTypeface(AppState.mediumTypeface);
        canvassedLayout = view.findViewById(R.id.canvassedLayout);
        canvassedLayout.setTypeface(AppState.mediumTypeface);

        loanAmountInput = view.findViewById(R.id.edt_amt_loan);
        tenureInput = view.findViewById(R.id.edt_tenure);

        jobTypeInput = view.findViewById(R.id.edt_jobtype);
        // A null key listener stops keyboard input while keeping the view touchable, so the
        // occupation can only be set through the spinner.
        jobTypeInput.setKeyListener(null);
        jobTypeInput.setTypeface(AppState.regularTypeface);
        jobTypeSpinner = view.findViewById(R.id.jobTypeSpinner);

        canvassedPpcInput = view.findViewById(R.id.edt_canvassedPPC);
        canvassedPpcInput.setTypeface(AppState.regularTypeface);

        knowMoreLabel = view.findViewById(R.id.lblknowMore);
        knowMoreLabel.setTypeface(AppState.mediumTypeface);

        loanAmountNote = view.findViewById(R.id.loanamtNote);
        loanAmountNote.setTypeface(AppState.boldTypeface);
        tenureNote = view.findViewById(R.id.tenureNote);
        tenureNote.setTypeface(AppState.mediumTypeface);

        rateInterestLabel = view.findViewById(R.id.lblrateInterest);
        rateInterestLabel.setTypeface(AppState.mediumTypeface);
        rateInterestValue = view.findViewById(R.id.rateInterest);
        rateInterestValue.setTypeface(AppState.mediumTypeface);

        emiDateLabel = view.findViewById(R.id.lblemiDate);
        emiDateLabel.setTypeface(AppState.mediumTypeface);
        emiDateValue = view.findViewById(R.id.emiDate);
        emiDateValue.setTypeface(AppState.mediumTypeface);

        insureLoanText = view.findViewById(R.id.txtinsureLoan);
        insureLoanText.setTypeface(AppState.regularTypeface);

        insureSwitch = view.findViewById(R.id.switch_insure);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.mediumTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.mediumTypeface);
        // Proceed appears together with the form in showLoanDetails.
        proceedButton.setVisibility(View.GONE);

        // Any edit to the amount after a chart has loaded hides the chart and clears amortLoaded,
        // so the displayed schedule always matches the current inputs and must be requested again.
        loanAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (amortLoaded) {
                    getActivity().runOnUiThread(() -> {
                        getAmortizationGroup(LoanPreApprovalFragment.this).setVisibility(View.GONE);
                        amortHeadingsLayout.setVisibility(View.GONE);
                        amortLoaded = false;
                    });
                }
            }
        });

        // Same rule for tenure: a loaded chart is hidden on the first edit and needs a new
        // request.
        tenureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (amortLoaded) {
                    getActivity().runOnUiThread(() -> {
                        getAmortizationGroup(LoanPreApprovalFragment.this).setVisibility(View.GONE);
                        amortHeadingsLayout.setVisibility(View.GONE);
                        amortLoaded = false;
                    });
                }
            }
        });


        amortizationGroup = view.findViewById(R.id.amortization_group);
        amortizationGroup.setVisibility(View.GONE);

        amortHeadingsLayout = view.findViewById(R.id.headdings_of_label);

        totalInterestView = view.findViewById(R.id.tot_interest);
        totalInterestView.setTypeface(AppState.mediumTypeface);
        totalEmiView = view.findViewById(R.id.tot_emi);
        totalEmiView.setTypeface(AppState.mediumTypeface);
        totalLoanView = view.findViewById(R.id.tot_loan);
        totalLoanView.setTypeface(AppState.mediumTypeface);

        amortChartButton = view.findViewById(R.id.amorization_api_caller);
        emiDateLabel2 = view.findViewById(R.id.tv_emi_date);
        emiDateLabel2.setTypeface(AppState.regularTypeface);
        emiAmountLabel = view.findViewById(R.id.tv_emi_amt);
        emiAmountLabel.setTypeface(AppState.regularTypeface);
        principalAmountLabel = view.findViewById(R.id.tv_principal_amount);
        principalAmountLabel.setTypeface(AppState.regularTypeface);
        interestAmountLabel = view.findViewById(R.id.tv_interest_amount);
        interestAmountLabel.setTypeface(AppState.regularTypeface);
        principalAmtLabel = view.findViewById(R.id.tv_principal_amt);
        principalAmtLabel.setTypeface(AppState.regularTypeface);

        // validateInputs checks the form before the chart views are shown. The request then goes
        // through validateAndSubmit, whose getAmortChart path only re-checks the debit account.
        amortChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    amortHeadingsLayout.setVisibility(View.VISIBLE);
                    getAmortizationGroup(LoanPreApprovalFragment.this).setVisibility(View.VISIBLE);
                    startServiceCall(LoanPreApprovalFragment.this, "getAmortChart");
                }
            }
        });

        // The list is created before any chart response can arrive; parseAmortChart clears and
        // refills it, and showAmortRows hands it to the adapter.
        amortRows = new ArrayList<AmortRow>();
        amortListView = view.findViewById(R.id.listView1);

        amortRows = new ArrayList<AmortRow>();

        jobTypeInput.setKeyListener(null);
        // Touches go to onJobTypeTouch, which opens the spinner instead of a keyboard.
        jobTypeInput.setOnTouchListener((v, event) -> onJobTypeTouch(v, event));

        insureSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onInsureChanged(buttonView, isChecked));
        knowMoreLabel.setOnClickListener(v -> onKnowMoreClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        proceedButton.setOnClickListener(v -> onProceedClick(v));

        // The debit account picker is set up last with an optional preselected account from
        // SELECTED_ACC, or an empty string when that argument is absent.
        Spinner ccaAccountSpinner = view.findViewById(R.id.debitSpinner);
        String selectedAccount = "";
        if (getArguments().containsKey("SELECTED_ACC"))
            selectedAccount = getArguments().getString("SELECTED_ACC");
        setupCcaAccountSpinner(debitAcLayout, debitAccountInput, ccaAccountSpinner, selectedAccount);
    }

    /**
     * Static accessors used from the anonymous listeners to reach this fragment's fields.
     */
    public static Group getAmortizationGroup(LoanPreApprovalFragment jd) {
        return jd.amortizationGroup;
    }

    public static void startServiceCall(LoanPreApprovalFragment jd, String serviceId) {
        jd.validateAndSubmit( serviceId);
    }

    /**
     * "S" maps to "Successful!!", "P" to "Pending!" and any other code, such as "F", to "Sorry Try
     * Again!". The event is sticky and carries the current detailRows.
     */
    public final void showConfirmSheet(final String responseCode, String transDate) {
        String postLoanStatus;
        if (responseCode.equalsIgnoreCase("S")) {
            postLoanStatus = "Successful!!";
        } else if (responseCode.equalsIgnoreCase("P")) {
            postLoanStatus = "Pending!";
        } else {
            postLoanStatus = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode,
                postLoanStatus, transDate, detailRows, false, "", null));
    }

    public static TextInputEditText getJobTypeInput(LoanPreApprovalFragment jd) {
        return jd.jobTypeInput;
    }

    /**
     * Runs the same account, amount and tenure checks as validateAndSubmit but skips the
     * occupation and referral checks, and returns false instead of sending anything. It has the
     * same NumberFormatException behaviour on non-numeric values.
     */
    public Boolean validateInputs() {
        if (String.valueOf(debitAccountInput.getText()).equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select From Account", debitAccountInput);
            return false;
        }
        if (stripAmountFormatting(String.valueOf(loanAmountInput.getText())).trim().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Loan Amount cannot be blank", loanAmountInput );
            return false;
        }
        if (String.valueOf(tenureInput.getText()).trim().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Loan Tenure cannot be blank", tenureInput );
            return false;
        }

        BigDecimal loanAmount = new BigDecimal(stripAmountFormatting(String.valueOf(loanAmountInput.getText())));
        BigDecimal minimumAmount = new BigDecimal(minAmount);
        BigDecimal maximumAmount = new BigDecimal(maxAmount);
        if (loanAmount.compareTo(minimumAmount) == -1) {
            showTextInputMessageOnUi("Loan Amount cannot be less than " + minAmount,
                            loanAmountInput);
            return false;
        }
        if (loanAmount.compareTo(maximumAmount) == 1) {
            showTextInputMessageOnUi("Loan Amount cannot be greater than " + maxAmount,
                            loanAmountInput);
            return false;
        }

        BigDecimal loanTenure = new BigDecimal(String.valueOf(tenureInput.getText()));
        BigDecimal minTenure = new BigDecimal(minTenor);
        BigDecimal maxTenure = new BigDecimal(maxTenor);
        if (loanTenure.compareTo(minTenure) == -1) {
            showTextInputMessageOnUi("Loan Tenure cannot be less than " + minTenor + " Months",
                    tenureInput);
            return false;
        }
        if (loanTenure.compareTo(maxTenure) == 1) {
            showTextInputMessageOnUi("Loan Tenure cannot be greater than " + maxTenor + " Months",
                    tenureInput);
            return false;
        }

        return true;
    }

    @Override
    public JSONObject addRequestParams(final String serviceId, final JSONObject jsonRequest) {
        // Adds fields for each service id to the request the caller passes in and returns that
        // same object. Account numbers are sent without spaces, so "1234 5678" is sent as
        // "12345678".
        if (serviceId.equalsIgnoreCase("checkICICIUserKYCcomplied")) {
            jsonRequest.put("ACCOUNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ",
                    ""));
        } else if (serviceId.equalsIgnoreCase("getLoanEmiDetails")) {
            jsonRequest.put("ACCOUNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ",
                    ""));
            jsonRequest.put("LOAN_AMT", stripAmountFormatting(String.valueOf(loanAmountInput.getText())));
            jsonRequest.put("LOAN_TENURE", String.valueOf(tenureInput.getText()));
            jsonRequest.put("ROI", rateOfInterest);
            jsonRequest.put("EMAIL_ID", emailId);
        } else if (serviceId.equalsIgnoreCase("validateService")) {
            jsonRequest.put("SERVICE_CODE", serviceCode);
            jsonRequest.put("FRM_KEY", getCollectionPayload());
            jsonRequest.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ",
                    ""));
            jsonRequest.put("BRANCH_CODE", branchCode);
            jsonRequest.put("SANC_AMT", stripAmountFormatting(String.valueOf(loanAmountInput.getText())));
            jsonRequest.put("SANC_TENURE", String.valueOf(tenureInput.getText()));
            // CONFIRM_REQ carries the current flow step. On step 3 the MPIN and OTP are added and
            // then cleared at once, so each value is sent with one request only.
            jsonRequest.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                jsonRequest.put("TRAN_PIN", mpinValue);
                jsonRequest.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        } else if (serviceId.equalsIgnoreCase("getAmortChart")) {
            // The amortization request sends a fixed scheme code together with the entered amount,
            // the tenure and the rate from the KYC response.
            jsonRequest.put("SCHEME_CODE", "DPGEI");
            jsonRequest.put("LOAN_AMOUNT", stripAmountFormatting(String.valueOf(loanAmountInput.getText())));
            jsonRequest.put("TENURE", String.valueOf(tenureInput.getText()));
            jsonRequest.put("ROI", rateOfInterest);

        } else if (serviceId.equalsIgnoreCase("validatePPC")) {
            // Only the trimmed referral code is sent; its length was already checked in
            // validateAndSubmit.
            jsonRequest.put("PPC_CODE", String.valueOf(canvassedPpcInput.getText()).trim());
        }
        return jsonRequest;
    }
}

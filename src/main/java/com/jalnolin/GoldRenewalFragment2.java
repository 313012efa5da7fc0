/*
 * Drives a gold-loan renewal screen, from loan selection through a multi-step confirmation to a
 * posted result. Building the view fills the loan spinner from AppState, and each loan selection
 * requests outstanding details for that loan. The first details response also triggers the first
 * debit-account balance request. Submitting checks the terms box and that the balance covers the
 * amount due, then sends validateService repeatedly as flowStep advances. addRequestParams fills
 * each request from the displayed labels and the stored raw strings. The final response is turned
 * into receipt rows and posted as a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * All requests go out through validateInput, which calls the inherited requestService. Every reply
 * returns through onServiceResponse, keyed by service name. Because the request fields are read
 * back from the labels filled by showGoldRenewalDetails, details must have been shown before
 * validateService is sent.
 */
public class GoldRenewalFragment2 extends BankingBaseFragment {
    /**
     * Holds LABEL/VALUE rows, with AMT set to "1" on amount rows. It is refilled by
     * buildBalanceRows for the confirm sheet and by buildReceiptRows for the result event, and
     * each refill clears it first.
     */
    public ArrayList<HashMap<String, String>> displayRows = new ArrayList<HashMap<String, String>>();
    /**
     * Taken from the SERVICE_CODE argument. It is sent with validateService, used as the analytics
     * event name and carried in posted events.
     */
    public String serviceCode = "";
    /**
     * Set by onAccountChanged from the fifth "@@@" field of the matching account entry, and reset
     * to empty before each lookup.
     */
    public String accountBalance = "";
    public String selectedBalance = "";
    /**
     * One map per gold loan, with CODE, NAME and BALANCE keys, rebuilt in onCreateView. NAME is
     * matched case-insensitively against the spinner text.
     */
    public ArrayList<HashMap<String, String>> accounts = new ArrayList<HashMap<String, String>>();
    /**
     * These raw server strings are captured by showGoldRenewalDetails and sent unchanged in
     * validateService. A key missing from the response is stored as the text "null".
     */
    public String netPaymentAmt = "";
    public String principalOutstandingAmt = "";
    public String interestOutstandingAmt = "";
    public String totalAmtToBePaid = "";
    public String renewalIntRate = "";
    public String renewalRpg = "";
    public String renewalTenure = "";
    public String renewalAmount = "";
    public String unusedAmount = "";
    public String totalAmtToReceive = "";
    /**
     * The terms link opened by onTermsClick. It stays empty until a details response arrives.
     */
    public String termsUrl = "";
    /**
     * Stays false until the first successful balance response. Until then, onAccountChanged does
     * not request a balance, and each details response requests one.
     */
    public Boolean balanceRequested = false;
    /**
     * These hold the last transaction date and references parsed from a validateService response.
     * They are cleared before each final-response parse in the error branch.
     */
    public String tranDate = "";
    public String refNo = "";
    public String extraRefNo = "";
    public View rootView;
    public TextView loanAccountLabel ;
    public TextView debitAcLabel ;
    public TextView balanceLabel ;
    public TextView availableBalance ;
    public TextView loanLimitLabel ;
    public TextView interestRateLabel ;
    public TextView dueDateLabel ;
    public TextView dueAmountLabel ;
    public TextView refundAmountLabel ;
    public TextView chargesLabel ;
    public TextView estimatedInterestRateLabel ;
    public TextView estimatedDueDateLabel ;
    public TextView loanIntAmountLabel ;
    public TextView loanLimitValue ;
    public TextView interestRateValue ;
    public TextView dueDateValue ;
    public TextView dueAmountValue ;
    public TextView refundAmountValue ;
    public TextView chargesValue ;
    public TextView estimatedInterestRateValue ;
    public TextView estimatedDueDateValue ;
    public TextView loanIntAmountValue ;
    public LinearLayout balanceLayout;
    public TextInputLayout debitAcInputLayout;
    public TextInputEditText debitAcInput;
    public TextInputEditText loanAcInput;
    public RelativeLayout detailsLayout;
    public RelativeLayout termsConditionLayout;
    public CheckBox termsCheckBox;
    public TextView termsText;
    public TextView noteText;
    public NestedScrollView detailScrollLayout;
    public TextView noRecordText;
    public Spinner loanSpinner;
    public AppCompatButton submitButton;

    /**
     * Reveals the details, terms, note and submit views, then writes the response into both the
     * labels and the fields. Amounts are shown through formatAmount with a " ` " prefix, which
     * stripAmountFormatting later removes when building rows and requests. Rates get a " %"
     * suffix. Runs on the UI thread via onServiceResponse.
     */
    private void showGoldRenewalDetails(JSONObject jsonObject) {

        detailsLayout.setVisibility(View.VISIBLE);
        termsConditionLayout.setVisibility(View.VISIBLE);
        noteText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

        // String.valueOf on a missing key yields "null", which is passed on to formatAmount as
        // text.
        loanLimitValue.setText(" ` "+formatAmount(String.valueOf(jsonObject.get("sanctionLimit"))));
        interestRateValue.setText(String.valueOf(jsonObject.get("interestRate"))+" %");
        dueDateValue.setText(String.valueOf(jsonObject.get("dueDate")));
        dueAmountValue.setText(" ` "+formatAmount(String.valueOf(jsonObject.get("totalAmtTobePaid"))));
        refundAmountValue.setText(" ` "+formatAmount(String.valueOf(jsonObject.get("refundAmount"))));
        chargesValue.setText(" ` "+formatAmount(String.valueOf(jsonObject.get("renewalFee"))));

        estimatedInterestRateValue.setText(String.valueOf(jsonObject.get("renewalIntRate"))+" %");
        estimatedDueDateValue.setText(String.valueOf(jsonObject.get("renewalMaturityDate")));
        // The interest outstanding is both displayed here and stored raw below, so the displayed
        // and sent values come from the same key.
        loanIntAmountValue.setText(" ` "+formatAmount(String.valueOf(jsonObject.get("interestOutstandingAmt"))));

        // These fields feed addRequestParams and validateInput, which compares totalAmtToBePaid
        // with the shown balance.
        netPaymentAmt = String.valueOf(jsonObject.get("netPaymentAmt"));
        principalOutstandingAmt = String.valueOf(jsonObject.get("principalOutstandingAmt"));
        interestOutstandingAmt = String.valueOf(jsonObject.get("interestOutstandingAmt"));
        totalAmtToBePaid = String.valueOf(jsonObject.get("totalAmtTobePaid"));
        renewalIntRate = String.valueOf(jsonObject.get("renewalIntRate"));
        renewalRpg = String.valueOf(jsonObject.get("renewalRPG"));
        renewalTenure = String.valueOf(jsonObject.get("renewalTenure"));
        renewalAmount = String.valueOf(jsonObject.get("renewalAmount"));
        totalAmtToReceive = String.valueOf(jsonObject.get("totalAmtToReceive"));
        termsUrl = String.valueOf(jsonObject.get("tcUrl"));
    }

    /**
     * Builds one spinner item per entry in accounts, in list order, with the first item marked
     * selected. The selection listener then reloads details for the chosen loan. Must run after
     * accounts is filled, because the adapter gets a snapshot list built here.
     */
    public final void setupLoanSpinner() {
        // Uses the override below, so the dropdown is sized relative to the screen width.
        setSpinnerPopupWidth(loanSpinner);
        final ArrayList<SpinnerItem> mlistItems = new ArrayList<SpinnerItem>();
        SpinnerItem itemL = null;
        for (HashMap<String, String> rec : accounts) {
            itemL = new SpinnerItem();
            itemL.setName(rec.get("NAME"));
            itemL.setCode("");
            itemL.setSelected(true);
            if (mlistItems.size() == 0) {
                itemL.setSelected(true);
            } else {
                itemL.setSelected(false);
            }
            mlistItems.add(itemL);

        }

        // The listener closes over mlistItems and listAdapter, which lets it update the selected
        // flags of this same list.
        final SpinnerItemAdapter listAdapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, mlistItems);
        loanSpinner.setAdapter(listAdapter);
        loanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The chosen loan number is read from the item view's tvSelect text, not from the
                // adapter, and is mirrored into loanAcInput. The GOLD_ACNT_NUMBER request field is
                // taken from loanAcInput.
                String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                loanAcInput.setText(selectedItem);
                // Records BALANCE from the first account whose NAME matches case-insensitively. If
                // nothing matches, the previous selectedBalance is left in place.
                for (HashMap<String, String> map : accounts) {
                    if (map.get("NAME").equalsIgnoreCase(selectedItem)) {
                        selectedBalance = map.get("BALANCE");
                        break;
                    }
                }
                // Details from the previous loan are hidden before the new request, so submit
                // cannot be pressed with stale values. The views reappear only when
                // showGoldRenewalDetails runs for the new response.
                detailsLayout.setVisibility(View.GONE);
                termsConditionLayout.setVisibility(View.GONE);
                noteText.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                // Each selection, including a repeat of the same loan, sends a fresh details
                // request.
                validateInput("getGoldRenewOSDtls");

                // Exactly one item keeps the selected flag. For example, choosing position 2 of 4
                // sets item 2 to true and items 0, 1 and 3 to false. The adapter is then refreshed
                // so the change is drawn.
                for (int i = 0; i < mlistItems.size(); i++) {
                    if (position == i) {
                        mlistItems.get(position).setSelected(true);
                    } else {
                        mlistItems.get(i).setSelected(false);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Builds the ten confirm-sheet rows in a fixed order by reading back the on-screen labels.
     * Amount rows have their displayed formatting stripped and are flagged with AMT "1". Called
     * for the flowStep "1" success reply, just before showConfirmSheetOnUi receives displayRows.
     */
    public final void buildBalanceRows() {

        // Clearing first keeps a repeated confirm from appending a second set of rows.
        displayRows.clear();


        HashMap<String, String> debitAccountMap = new HashMap<String, String>();
        debitAccountMap.put("LABEL", getResources().getString(R.string.interest_account_number));
        debitAccountMap.put("VALUE", String.valueOf(debitAcInput.getText()));
        displayRows.add(debitAccountMap);

        HashMap<String, String> selectedLoanMap = new HashMap<String, String>();
        selectedLoanMap.put("LABEL", getResources().getString(R.string.loan_account_number));
        selectedLoanMap.put("VALUE", String.valueOf(loanAcInput.getText()));
        displayRows.add(selectedLoanMap);

        HashMap<String, String> loanLimitMap = new HashMap<String, String>();
        loanLimitMap.put("LABEL", getResources().getString(R.string.loan_limit));
        // The label holds text like " ` 1,00,000.00" produced by showGoldRenewalDetails, so
        // stripAmountFormatting is used to turn it back into a plain value.
        loanLimitMap.put("VALUE", stripAmountFormatting(String.valueOf(loanLimitValue.getText())));
        loanLimitMap.put("AMT", "1");
        displayRows.add(loanLimitMap);

        HashMap<String, String> existingInterestMap = new HashMap<String, String>();
        existingInterestMap.put("LABEL", getResources().getString(R.string.existing_interest_rate));
        existingInterestMap.put("VALUE", String.valueOf(interestRateValue.getText()));
        displayRows.add(existingInterestMap);

        HashMap<String, String> dueDateMap = new HashMap<String, String>();
        dueDateMap.put("LABEL", getResources().getString(R.string.due_date));
        dueDateMap.put("VALUE", String.valueOf(dueDateValue.getText()));
        displayRows.add(dueDateMap);

        HashMap<String, String> dueAmountMap = new HashMap<String, String>();
        dueAmountMap.put("LABEL", getResources().getString(R.string.estimated_due_amount));
        dueAmountMap.put("VALUE", stripAmountFormatting(String.valueOf(dueAmountValue.getText())));
        dueAmountMap.put("AMT", "1");
        displayRows.add(dueAmountMap);

        HashMap<String, String> refundAmountMap = new HashMap<String, String>();
        refundAmountMap.put("LABEL", getResources().getString(R.string.refund_amount));
        refundAmountMap.put("VALUE", stripAmountFormatting(String.valueOf(refundAmountValue.getText())));
        refundAmountMap.put("AMT", "1");
        displayRows.add(refundAmountMap);

        HashMap<String, String> chargesMap = new HashMap<String, String>();
        chargesMap.put("LABEL", getResources().getString(R.string.renewal_charges));
        chargesMap.put("VALUE", stripAmountFormatting(String.valueOf(chargesValue.getText())));
        chargesMap.put("AMT", "1");
        displayRows.add(chargesMap);

        HashMap<String, String> estimatedInterestMap = new HashMap<String, String>();
        estimatedInterestMap.put("LABEL", getResources().getString(R.string.estimated_rate));
        estimatedInterestMap.put("VALUE", String.valueOf(estimatedInterestRateValue.getText()));
        displayRows.add(estimatedInterestMap);

        HashMap<String, String> estimatedDueMap = new HashMap<String, String>();
        estimatedDueMap.put("LABEL", getResources().getString(R.string.estimated_date));
        estimatedDueMap.put("VALUE", String.valueOf(estimatedDueDateValue.getText()));
        displayRows.add(estimatedDueMap);

    }

    /**
     * Rebuilds the same ten rows as buildBalanceRows, in the same order, for the result screen.
     * The rows are taken from the current labels; the arguments passed in are not read here. The
     * rows reach the result through displayRows, which showResult posts right after.
     */
    public final void buildReceiptRows(String tranDate, String tranTime, String refNo, String responseCode) {

        displayRows.clear();

        HashMap<String, String> debitAccountMap = new HashMap<String, String>();
        debitAccountMap.put("LABEL", getResources().getString(R.string.interest_account_number));
        debitAccountMap.put("VALUE", String.valueOf(debitAcInput.getText()));
        displayRows.add(debitAccountMap);

        HashMap<String, String> selectedLoanMap = new HashMap<String, String>();
        selectedLoanMap.put("LABEL", getResources().getString(R.string.loan_account_number));
        selectedLoanMap.put("VALUE", String.valueOf(loanAcInput.getText()));
        displayRows.add(selectedLoanMap);

        HashMap<String, String> loanLimitMap = new HashMap<String, String>();
        loanLimitMap.put("LABEL", getResources().getString(R.string.loan_limit));
        loanLimitMap.put("VALUE", stripAmountFormatting(String.valueOf(loanLimitValue.getText())));
        loanLimitMap.put("AMT", "1");
        displayRows.add(loanLimitMap);

        HashMap<String, String> existingInterestMap = new HashMap<String, String>();
        // Unlike the confirm rows, this row uses the interest_rate string instead of
        // existing_interest_rate. The values are the same.
        existingInterestMap.put("LABEL", getResources().getString(R.string.interest_rate));
        existingInterestMap.put("VALUE", String.valueOf(interestRateValue.getText()));
        displayRows.add(existingInterestMap);

        HashMap<String, String> dueDateMap = new HashMap<String, String>();
        dueDateMap.put("LABEL", getResources().getString(R.string.due_date));
        dueDateMap.put("VALUE", String.valueOf(dueDateValue.getText()));
        displayRows.add(dueDateMap);

        HashMap<String, String> dueAmountMap = new HashMap<String, String>();
        dueAmountMap.put("LABEL", getResources().getString(R.string.estimated_due_amount));
        dueAmountMap.put("VALUE", stripAmountFormatting(String.valueOf(dueAmountValue.getText())));
        dueAmountMap.put("AMT", "1");
        displayRows.add(dueAmountMap);

        HashMap<String, String> refundAmountMap = new HashMap<String, String>();
        refundAmountMap.put("LABEL", getResources().getString(R.string.refund_amount));
        refundAmountMap.put("VALUE", stripAmountFormatting(String.valueOf(refundAmountValue.getText())));
        refundAmountMap.put("AMT", "1");
        displayRows.add(refundAmountMap);

        HashMap<String, String> chargesMap = new HashMap<String, String>();
        chargesMap.put("LABEL", getResources().getString(R.string.renewal_charges));
        chargesMap.put("VALUE", stripAmountFormatting(String.valueOf(chargesValue.getText())));
        chargesMap.put("AMT", "1");
        displayRows.add(chargesMap);

        HashMap<String, String> estimatedInterestMap = new HashMap<String, String>();
        estimatedInterestMap.put("LABEL", getResources().getString(R.string.estimated_rate));
        estimatedInterestMap.put("VALUE", String.valueOf(estimatedInterestRateValue.getText()));
        displayRows.add(estimatedInterestMap);

        HashMap<String, String> estimatedDueMap = new HashMap<String, String>();
        estimatedDueMap.put("LABEL", getResources().getString(R.string.estimated_date));
        estimatedDueMap.put("VALUE", String.valueOf(estimatedDueDateValue.getText()));
        displayRows.add(estimatedDueMap);
    }

    /**
     * Sets the dropdown width to the screen width minus 64 dp. For example, 1080 px at density 3
     * gives 1080 − 192 = 888 px.
     */
    @Override
    public void setSpinnerPopupWidth(Spinner spinner) {
        try {
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // The cast truncates the result. Any exception from the resources lookup is recorded,
            // and the width is then left unchanged.
            spinner.setDropDownWidth((int) (metrics.widthPixels - (64 * metrics.density)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Runs after the try block, so the height is still applied even when the width could not
        // be set.
        setSpinnerPopupHeight(spinner);
    }

    /**
     * Inflates the layout, binds every view and applies the AppState typefaces. The details,
     * terms, note and submit views start hidden. If the NORECORDS argument is present, only its
     * message is shown and no spinners or listeners are set up. Otherwise the loan list, loan
     * input handlers and debit-account spinner are initialized.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments to be set. getArguments() is dereferenced without a null check here
        // and again below.
        serviceCode = getArguments().getString("SERVICE_CODE");

        rootView = inflater.inflate(R.layout.lc_goldrenewal_tab1, container, false);
        loanAccountLabel = rootView.findViewById(R.id.lblchooseLoanAc);
        loanAccountLabel.setTypeface(AppState.typefaceText);

        debitAcLabel = rootView.findViewById(R.id.lblchooseDebitAc);
        debitAcLabel.setTypeface(AppState.typefaceText);

        debitAcInput = rootView.findViewById(R.id.edt_debitAc);
        loanAcInput = rootView.findViewById(R.id.edt_loanAc);

        balanceLayout = rootView.findViewById(R.id.balanceLayout);
        balanceLabel = rootView.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.balanceTypeface);
        availableBalance = rootView.findViewById(R.id.avlbalance);
        availableBalance.setTypeface(AppState.valueTypeface);
        balanceLayout = rootView.findViewById(R.id.balanceLayout);

        detailScrollLayout = rootView.findViewById(R.id.detailLayout);
        noRecordText = rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);

        debitAcInputLayout = rootView.findViewById(R.id.debitAc);
        debitAcInputLayout.setTypeface(AppState.labelTypeface);
        loanSpinner = rootView.findViewById(R.id.loanSpinner);

        detailsLayout = rootView.findViewById(R.id.detailsLayout);
        // These stay hidden until a successful details response reaches showGoldRenewalDetails.
        detailsLayout.setVisibility(View.GONE);
        termsConditionLayout = rootView.findViewById(R.id.termsConditionLayout);
        termsConditionLayout.setVisibility(View.GONE);
        loanLimitLabel = rootView.findViewById(R.id.lblloanLimit);
        loanLimitLabel.setTypeface(AppState.labelTypeface);
        loanLimitValue = rootView.findViewById(R.id.txtloanLimit);
        loanLimitValue.setTypeface(AppState.valueTypeface);
        interestRateLabel = rootView.findViewById(R.id.lblinterestRate);
        interestRateLabel.setTypeface(AppState.labelTypeface);
        interestRateValue = rootView.findViewById(R.id.txtinterestRate);
        dueDateLabel = rootView.findViewById(R.id.lbldueDate);
        dueDateLabel.setTypeface(AppState.labelTypeface);
        dueDateValue = rootView.findViewById(R.id.txtdueDate);
        dueAmountLabel = rootView.findViewById(R.id.lbldueAmount);
        dueAmountLabel.setTypeface(AppState.labelTypeface);
        dueAmountValue = rootView.findViewById(R.id.txtdueAmount);
        dueAmountValue.setTypeface(AppState.valueTypeface);
        refundAmountLabel = rootView.findViewById(R.id.lblrefundAmount);
        refundAmountLabel.setTypeface(AppState.labelTypeface);
        refundAmountValue = rootView.findViewById(R.id.txtrefundAmount);
        refundAmountValue.setTypeface(AppState.valueTypeface);
        chargesLabel = rootView.findViewById(R.id.lblcharges);
        chargesLabel.setTypeface(AppState.labelTypeface);
        chargesValue = rootView.findViewById(R.id.txtcharges);
        chargesValue.setTypeface(AppState.valueTypeface);
        estimatedInterestRateLabel = rootView.findViewById(R.id.lblestimatedInterestRate);
        estimatedInterestRateLabel.setTypeface(AppState.labelTypeface);
        estimatedInterestRateValue = rootView.findViewById(R.id.txtestimatedInterestRate);
        estimatedDueDateLabel = rootView.findViewById(R.id.lblestimatedDueDate);
        estimatedDueDateLabel.setTypeface(AppState.labelTypeface);
        estimatedDueDateValue = rootView.findViewById(R.id.txtestimatedDueDate);
        loanIntAmountLabel = rootView.findViewById(R.id.lblloanIntAmount);
        loanIntAmountLabel.setTypeface(AppState.labelTypeface);
        loanIntAmountValue = rootView.findViewById(R.id.txtloanIntAmount);
        loanIntAmountValue.setTypeface(AppState.valueTypeface);
        termsCheckBox = rootView.findViewById(R.id.termsCondition);
        termsCheckBox.setTypeface(AppState.labelTypeface);
        termsText = rootView.findViewById(R.id.terms);
        termsText.setTypeface(AppState.noteTypeface);
        noteText = rootView.findViewById(R.id.note);
        noteText.setTypeface(AppState.noteTypeface);
        noteText.setVisibility(View.GONE);

        // The terms line is fixed HTML. Tapping it opens termsUrl through onTermsClick, which is
        // empty until details have loaded.
        termsText.setText(Html.fromHtml("<font color=#000000>I hereby accept the " +
                "<font color=#ae2626><u>terms and conditions</u></font></font>"));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTermsClick(view);
            }
        });

        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.labelTypeface);
        // Submit stays hidden until loan details are shown. A click goes through onSubmitClick,
        // which is gated by isClickAllowed.
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick(v);
            }
        });

        getArguments();


        // NORECORDS carries the message to show. Its presence alone decides the mode, whatever its
        // value.
        if (getArguments().containsKey("NORECORDS")) {
            detailScrollLayout.setVisibility(View.GONE);
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText(getArguments().getString("NORECORDS"));
        } else {
            detailScrollLayout.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);

            // The loan list is rebuilt from AppState.getGoldRenewAccounts(). NAME holds
            // goldAccountNumber, which is both shown in the spinner and sent as GOLD_ACNT_NUMBER.
            accounts.clear();
            // With no stored accounts, accounts stays empty and the spinner gets an empty adapter.
            if(AppState.getGoldRenewAccounts()!=null && AppState.getGoldRenewAccounts().size() > 0){
                for (Iterator iterator = AppState.getGoldRenewAccounts().iterator(); iterator.hasNext(); ) {
                    JSONObject object = (JSONObject) iterator.next();
                    HashMap<String, String> map = new HashMap();
                    map.put("CODE", String.valueOf(object.get("accountName")));
                    map.put("NAME",String.valueOf(object.get("goldAccountNumber")));
                    map.put("BALANCE",String.valueOf(object.get("balance")));
                    accounts.add(map);

                }
            }


            // Runs after accounts is filled, because setupLoanSpinner builds its items from it.
            setupLoanSpinner();



            // Removing the key listener makes the loan field read-only. The touch listener below
            // opens the spinner instead.
            loanAcInput.setKeyListener(null);

            loanAcInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onLoanAcTouch(v, event);
                }
            });

            // Any focus gain on the loan field hides the soft keyboard, since the field is not
            // meant for typing.
            loanAcInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    hideKeyboardOnFocusLost9(v, hasFocus);
                }
            });

            Spinner debitAcSpinner = rootView.findViewById(R.id.debitSpinner);
            String selected = "";
            // SELECTED_ACC is optional. Without it, an empty string is passed as the preselection.
            if (getArguments().containsKey("SELECTED_ACC")) {
                selected = getArguments().getString("SELECTED_ACC");
            }

            // The inherited helper is given the debit input, its layout and the spinner. Its own
            // dropdown is then sized like the loan spinner's.
            setupCcaAccountSpinner(debitAcInputLayout, debitAcInput, debitAcSpinner, selected);


            setSpinnerPopupWidth(debitAcSpinner);
        }
        return rootView;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
        accountBalance = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAcInput.getText()))) {
                // Field 4 must exist in the matched value; a shorter value would fail at this
                // index.
                accountBalance = map.get(entry.getKey()).split("@@@")[4];
                break;
            }
        }
        if (balanceRequested) {
            validateInput("getAccountBalance");
        }
    }

    /**
     * Routes each reply by service name, and does nothing when the session is no longer active.
     * Balance and details replies update views inside runOnUiThread. validateService replies are
     * handled by flowStep: "1" opens the confirm sheet, "2" hands off to the next-step handler,
     * and anything else is treated as the final transaction reply. Any exception is recorded and
     * the reply is dropped.
     */
    @Override
    public void onServiceResponse(String service, final JSONObject jsonObject) {
        try {

            // The session check comes before any service handling, so an expired session shows its
            // own message instead of the reply.
            if (!AppState.isSessionActive()) {
                showSessionExpiredOnUi();
                return;
            }

              if (service.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Setting this flag means later debit changes in onAccountChanged re-request
                    // the balance. It also stops details replies from requesting it again.
                    balanceRequested = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAvailableBalance(jsonObject);
                        }
                    });
                }
            }

            else if (service.equalsIgnoreCase("getGoldRenewOSDtls")) {
                // On a details error, the details views are hidden so that submit is not offered
                // for that loan.
                if (hasError()) {
                    detailsLayout.setVisibility(View.GONE);
                    termsConditionLayout.setVisibility(View.GONE);
                    noteText.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGoldRenewalDetails(jsonObject);
                        }
                    });
                    // Only the first details reply triggers a balance request. After that, balance
                    // refreshes come from onAccountChanged.
                    if (!balanceRequested) {
                        validateInput("getAccountBalance");
                    }
                }
            }else if (service.equalsIgnoreCase("validateService")) {

                if (hasError()) {
                    // An error message containing either lock phrase, in any case, takes the
                    // MPIN-blocked path whatever the flowStep.
                    if (jsonObject.containsKey("errorMessage")
                            && (String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                            || String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else {
                        // Before step "3", errors are only shown. At step "3", a non-final reply
                        // is offered as a confirm message, while a final reply becomes a result.
                        if (!flowStep.equalsIgnoreCase("3")) {
                            showErrorOnUi(getErrorMessage());
                        } else {
                            if (!isFinalResponse()) {
                                if (flowStep.equalsIgnoreCase("3")) {
                                    showConfirmMessageOnUi(getErrorMessage());
                                } else {
                                    showErrorOnUi(getErrorMessage());
                                }
                            } else {
                                // For a final reply, the active dialog is closed before the result
                                // is built, so the result does not appear under it.
                                dismissActiveDialog();

                                // With a responseCode, the result status comes from the reply.
                                // Without one, the else branch reports "F".
                                if (jsonObject.containsKey("responseCode")) {

                                    tranDate = "";
                                    refNo = "";
                                    extraRefNo = "";

                                    if (jsonObject.containsKey("TranDate")) {
                                        tranDate = String.valueOf(jsonObject.get("TranDate"));
                                    }

                                    String message = "";

                                    // Only status "P" takes its message from RefNo. For example,
                                    // "R1 ~ Done@@@X9" gives refNo "R1", message "Done" and
                                    // extraRefNo "X9". Every other code uses the error message.
                                    if (String.valueOf(jsonObject.get("responseCode")).equalsIgnoreCase("P")) {
                                        if (jsonObject.containsKey("RefNo")) {
                                            // RefNo has the form "<ref> ~ <message>@@@<extra ref>"
                                            String[] respArr = String.valueOf(jsonObject.get("RefNo")).split(" ~ ");
                                            refNo = respArr[0];
                                            message = respArr[1].split("@@@")[0];

                                            if (respArr[1].split("@@@").length > 1) {
                                                extraRefNo = respArr[1].split("@@@")[1];
                                            }
                                        }
                                    } else {
                                        message = getErrorMessage();
                                    }


                                    // Receipt rows must be rebuilt before showResult, because
                                    // showResult posts displayRows as they stand.
                                    buildReceiptRows(tranDate, extraRefNo, refNo, String.valueOf(jsonObject.get("responseCode")));

                                    showResult(String.valueOf(jsonObject.get("responseCode")), message);


                                } else {

                                    tranDate = "";
                                    refNo = "";
                                    extraRefNo = "";

                                    if (jsonObject.containsKey("TranDate")) {
                                        tranDate = String.valueOf(jsonObject.get("TranDate"));
                                    }


                                    buildReceiptRows(tranDate, extraRefNo, refNo,"F");

                                    showResult("F", getErrorMessage());
                                }
                            }
                        }
                    }
                } else {
                    // A success reply advances by flowStep. "1" builds confirm rows and opens the
                    // sheet with displayRows and the reply.
                    if (flowStep.equalsIgnoreCase("1")) {

                        buildBalanceRows();

                        showConfirmSheetOnUi(displayRows,jsonObject,false,false,service,"TRANSACTION");

                    } else if (flowStep.equalsIgnoreCase("2")) {

                        // For step "2", the reply is handed to the inherited next-step handler.
                        handleFrmNextStepTxnOnUi(jsonObject, service);

                    } else {

                        // Any other step is treated as the final success. Both TranDate and RefNo
                        // must be present, or the request-failed dialog is shown instead.
                        dismissActiveDialog();

                        if (jsonObject.containsKey("TranDate")
                                && jsonObject.containsKey("RefNo")) {

                            tranDate = String.valueOf(jsonObject.get("TranDate"));
                            // RefNo is split the same way as in the error branch. Here extraRefNo
                            // keeps its previous value when the reply has no "@@@" part, since it
                            // is not cleared in this branch.
                            String[] respArr = String.valueOf(jsonObject.get("RefNo")).split(" ~ ");
                            refNo = respArr[0];
                            if (respArr[1].split("@@@").length > 1) {
                                extraRefNo = respArr[1].split("@@@")[1];
                            }

                            buildReceiptRows(tranDate, extraRefNo, refNo, String.valueOf(jsonObject.get("responseCode")));

                            showResult(String.valueOf(jsonObject.get("responseCode")), respArr[1].split("@@@")[0]);
                        } else {
                            showErrorOnUi6(AppConstants.MSG_REQUEST_FAILED);
                        }
                    }
                }
            } else if (service.equalsIgnoreCase("generateFinTxnOtp")) {
                // Only the error of an OTP generation reply is handled here. A successful reply
                // leaves the screen unchanged.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * OTP actions are not handled by this screen; the override does nothing.
     */
    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Logs an analytics event named by serviceCode. STATUS is SUCCESS for "S" and PENDING for "P",
     * and FAILED for every other value, including "F". Failures while logging are recorded and do
     * not block the result.
     */
    public final void logTransactionEvent(String status) {
        try {
            Bundle transBundle = new Bundle();
            transBundle.putString("SERVICE_CODE", serviceCode);
            if (status.equalsIgnoreCase("S")) {
                transBundle.putString("STATUS", "SUCCESS");
            } else if (status.equalsIgnoreCase("P")) {
                transBundle.putString("STATUS", "PENDING");
            } else {
                transBundle.putString("STATUS", "FAILED");
            }
            analytics.logEvent(serviceCode, transBundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Marks the transaction completed and its result shown in AppState, logs analytics, then posts
     * a sticky PaymentResultEvent carrying serviceCode, status, title, message and displayRows.
     * The sticky post is what lets a receiver obtain the result after it has been posted.
     */
    public final void showResult(String status, String message) {
        AppState.transactionCompleted = true;
        AppState.transactionResultShown = true;

        // The title is chosen by status, ignoring case: "S" gives "Congratulations!", "P" gives
        // "Pending!", and any other value, such as "F", gives "Sorry Try Again!".
        String title = "Congratulations!";

        if (status.equalsIgnoreCase("S")) {
            title = "Congratulations!";
        } else if (status.equalsIgnoreCase("P")) {
            title = "Pending!";
        } else {
            title = "Sorry Try Again!";
        }

        logTransactionEvent(status);

        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, title, message, displayRows, false, "#@#", null));
    }

    /**
     * Shows a non-cancelable dialog whose only button posts a sticky ServiceCodeEvent. It must run
     * on the UI thread, which is why it is called through showErrorOnUi6.
     */
    private void showErrorDialog(String message) {
        Dialog errorDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", (dialog, which) -> onErrorDialogOk(dialog, which)).setCancelable(false).show();

        // When secure screen is enabled, FLAG_SECURE is set on the dialog's own window as well.
        if (AppState.secureScreenEnabled) {
            errorDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Switches to the UI thread to show the dialog. Used for the request-failed case of a final
     * validateService reply.
     */
    public void showErrorOnUi6(final String errorMsg) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(errorMsg);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posts a sticky ServiceCodeEvent carrying serviceCode, regardless of which button triggered
     * it.
     */
    private void onErrorDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * Fills the label that validateInput later parses as the available balance, using the same " `
     * " prefix and formatAmount as the other amounts.
     */
    private void showAvailableBalance(JSONObject jsonObject) {
        balanceLayout.setVisibility(View.VISIBLE);
        availableBalance.setText(" ` "+formatAmount(String.valueOf(jsonObject.get("AvailBal"))));
    }

    /**
     * Adds the fields for each service to the request object in place and returns it.
     * getAccountBalance and getGoldRenewOSDtls send the space-stripped debit and loan numbers.
     * validateService also sends the stored raw amounts, the stripped label amounts and
     * CONFIRM_REQ set to flowStep.
     */
    @Override
    public JSONObject addRequestParams(String service, JSONObject jsonObject) {
        if (service.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are removed, so a number displayed in groups like "1234 5678" is sent as
            // "12345678".
            jsonObject.put("ACC_NUM", String.valueOf(debitAcInput.getText()).replace(" ", ""));
        } else if (service.equalsIgnoreCase("getGoldRenewOSDtls")) {
            jsonObject.put("ACNT_NUMBER", String.valueOf(debitAcInput.getText()).replace(" ", ""));
            jsonObject.put("GOLD_ACNT_NUMBER", String.valueOf(loanAcInput.getText()).replace(" ", ""));
        } else if (service.equalsIgnoreCase("validateService")) {
            jsonObject.put("SERVICE_CODE", serviceCode);
            jsonObject.put("ACNT_NUMBER", String.valueOf(debitAcInput.getText()).replace(" ", ""));
            jsonObject.put("GOLD_ACNT_NUMBER", String.valueOf(loanAcInput.getText()).replace(" ", ""));
            // TRAN_AMOUNT is netPaymentAmt, which differs from the totalAmtToBePaid value checked
            // against the balance in validateInput.
            jsonObject.put("TRAN_AMOUNT",netPaymentAmt);
            jsonObject.put("PRINCPL_OUT_AMT", principalOutstandingAmt);
            jsonObject.put("INTRST_OUT_AMT", interestOutstandingAmt);
            // These amounts are read back from the labels rather than from stored fields, so they
            // match what the user saw.
            jsonObject.put("SANCTION_LIMIT", stripAmountFormatting(String.valueOf(loanLimitValue.getText())));
            jsonObject.put("DUE_AMOUNT", stripAmountFormatting(String.valueOf(dueAmountValue.getText())));
            jsonObject.put("RENEWAL_FEE", stripAmountFormatting(String.valueOf(chargesValue.getText())));
            jsonObject.put("TOTAL_AMT_TOPAY", totalAmtToBePaid);
            jsonObject.put("RENEW_INT_RATE", renewalIntRate);
            jsonObject.put("RENEWAL_RPG", renewalRpg);
            jsonObject.put("RENEWAL_TENURE", renewalTenure);
            jsonObject.put("RENEWAL_AMT", renewalAmount);
            jsonObject.put("DUE_DATE", String.valueOf(dueDateValue.getText()));
            jsonObject.put("AMT_TORCV", totalAmtToReceive);
            jsonObject.put("REFUND_AMT", stripAmountFormatting(String.valueOf(refundAmountValue.getText())));
            jsonObject.put("CONFIRM_REQ", flowStep);
            // MPIN and OTP are sent only at step "3" and are then cleared, so a later request does
            // not resend them.
            if (flowStep.equalsIgnoreCase("3")) {
                jsonObject.put("TRAN_PIN", mpinValue);
                jsonObject.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }

        return jsonObject;
    }
   /**
    * The isClickAllowed gate keeps rapid taps from sending more than one validateService request.
    */
   private void onSubmitClick(View view) {
        if(isClickAllowed()){
            validateInput("validateService");
        }
    }
    /**
     * Opens termsUrl, which stays empty until a details reply has set it.
     */
    private void onTermsClick(View view) {
        openImageViewer(termsUrl);
    }
    /**
     * Opens the loan spinner on finger lift when a click is allowed. It returns true only in that
     * case, so other touch events continue to their normal handling.
     */
    private boolean onLoanAcTouch(View v, MotionEvent event) {
        boolean handled = false;
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                loanSpinner.performClick();
                handled = true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return handled;
    }

    /**
     * Hides the soft keyboard when the view gains focus. Losing focus does nothing.
     */
    public static void hideKeyboardOnFocusLost9(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Checks the inputs for the given action, and sends the request only if they pass.
     * getAccountBalance needs a debit account. validateService needs the terms box checked and a
     * balance at least equal to the total to be paid. Any other action is sent without checks.
     */
    public final void validateInput(String action) {

        if (action.equalsIgnoreCase("getAccountBalance")) {
            // An exactly empty debit account text is rejected, and the message is attached to that
            // field.
            if (debitAcInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Account", debitAcInput);
                return;
            }
        } else if (action.equalsIgnoreCase("validateService")) {
            // The terms check runs before the balance check, so an unchecked box reports only the
            // terms message.
            if (!termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms & condition to proceed");
                return;
            } else {
                // Both sides must parse as BigDecimal after stripping: the balance text comes from
                // the label filled by showAvailableBalance, so it is empty until a balance
                // response has arrived. Empty or non-numeric text shows a message and sends
                // nothing.
                BigDecimal avblBal;
                BigDecimal accBalance;
                try {
                    avblBal = new BigDecimal(stripAmountFormatting(totalAmtToBePaid));
                    accBalance = new BigDecimal(stripAmountFormatting(String.valueOf(availableBalance.getText())).trim());
                } catch (NumberFormatException e) {
                    showErrorOnUi("Available balance is not loaded yet");
                    return;
                }
                // compareTo returns 1 only when the amount due is larger. For example, 1500.00
                // against 1200.00 is rejected, while equal values pass.
                if (avblBal.compareTo(accBalance) == 1) {
                    showErrorOnUi("Insufficient Balance ");
                    return;
                }
            }
        }
        // Reached only when the checks for this action have passed.
        requestService(action);
    }
}

/*
 * Runs the pre-approved car loan screen: the user picks a new or used car card, a tenure tab, an
 * amount and a branch, asks for an EMI estimate, then submits the request. On open it reads the
 * loan limits and rates from the fragment arguments, prefills the new-car maximum and requests the
 * branch list. The plans button calls getPreLoanEmiDetails, and the proceed button validates the
 * form and calls submitPreMobiLoanReq through validateAndSubmit, requestService and
 * addRequestParams. Replies come back in onServiceResponse, which branches on the service name and
 * on flowStep: step 1 opens a confirmation sheet built from summaryRows, step 2 hands off to the
 * next step, and later steps post the final result. The fields carType, tenureMonths, branchEmail
 * and summaryRows carry state between the click handlers, request building and response handling.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own ServiceCallback, so every service reply for this screen is routed back into
 * onServiceResponse and addRequestParams below.
 */
public class PreApprovedCarLoanFragment extends BankingBaseFragment implements ServiceCallback {

    public LinearLayout amountWordsAgriLayout, amountWordsEmiLayout;
    public TextView amountWordsAgriLabel, amountWordsEmiLabel;
    /**
     * Label/value rows for the confirmation sheet and the final result event. buildSummaryRows
     * rebuilds them, and a successful final submit adds a reference row at index 0 and a
     * request-time row at the end. A row whose "AMT" key is "1" holds an amount value.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();
    public TextView branchInfoLabel, regexMsg, termsText, newCarLabel, oldCarLabel, newElaText, newRoiText, newLtvText, newElaLabel, newRoiLabel, newLtvLabel, oldElaText, oldRoiText, oldLtvText, oldElaLabel, oldRoiLabel,
            oldLtvLabel, usedCarMsg, newCarMsg, productTypeLabel, availingAmountLabel, tenureLabel, chooseDebitAccountLabel, emiLabel, emiValue;
    public AppCompatButton proceedButton, cancelButton, plansButton;
    public Spinner debitSpinner;
    public TabLayout tabLayout;
    public MaterialCardView materialCardView, newCarCard, oldCarCard;
    public TextInputLayout debitAccountLayout, availingAmountLayout, emiAmountLayout, branchLayout;
    public CheckBox termsCheckBox;
    public ImageView selectImageNewCar, deselectImageNewCar, selectImageOldCar, deselectImageOldCar;
    public TextInputEditText debitAccountEdit, availingAmountEdit, emiAmountEdit;
    public AutoCompleteTextView branchEdit;
    public String serviceCode = "";
    public int selectedIndex = 0;
    /**
     * Tenure in months as text: "36", "48" or "60" when a click handler maps it from the selected
     * tab. A ReloadEvent can also set it from a branchList entry. It is sent as TENOR or
     * NO_OF_LEAVES.
     */
    public String tenureMonths = "";
    /**
     * homeDelivery, permanentAddress and isOldCar are set only by the car card handlers.
     * addRequestParams reads them for the DELIVERY_TYPE and ADDR_TYPE fields of validateService.
     */
    public boolean homeDelivery = false;
    public boolean permanentAddress = false;
    public boolean isOldCar = false;
    /**
     * Entries are looked up by the index carried in a ReloadEvent, which supplies that event's
     * tenure and account number.
     */
    public ArrayList<ChequeBookDetail> branchList = new ArrayList<>();
    /**
     * Index text from the last ReloadEvent, where empty means none is pending. showAccountDetails
     * consumes it once and clears it, and clearPendingIndex clears it on an account-details error.
     */
    public String selectedBranchIndex = "";
    public ArrayList<BranchInfo> branches = new ArrayList<BranchInfo>();
    /**
     * Filled from the fragment arguments in onViewCreated. The two max-amount strings must parse
     * as decimals, because isAboveMaxLoan turns them into BigDecimal.
     */
    public String newCarMaxAmount = "", usedCarMaxAmount = "", newCarRoi = "", usedCarRoi = "", uuid = "", email = "", mobileNumber = "", interestRate = "", minEligibleAmount = "", maxEligibleAmount = "",
            minTenor = "", maxTenor = "", parentSol = "", pan = "", productCode = "", minProcessingCharge = "", processingFeePercent = "", termsAndConditions = "", hint = "";

    /**
     * Holds "newcar" or "oldcar". It is re-derived from isOldCar only when proceed or plans is
     * clicked, so validation and buildSummaryRows use the type as of the last such click.
     */
    public String carType = "newcar";//default new car.

    public boolean flag = false;
    /**
     * Names in the same order as the branch list last passed to setBranches. It stays null until a
     * non-empty list has arrived.
     */
    public String[] branchNames = null;
    /**
     * Email of the branch picked in the dropdown. It is empty when nothing has been picked or no
     * name matched, and it is sent as BRANCH_EMAIL on submit.
     */
    public String branchEmail = "";
    public ArrayList<BranchInfo> branchListCopy = new ArrayList<>();

    public ServiceCallback listener = this;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_preapproved_car_loan, container, false);
    }

    /**
     * Delivered on the main thread while the fragment is between onStart and onStop. A non-empty
     * index must parse as an int and lie inside branchList, or parseInt or get throws. The index
     * then supplies the tenure and the account to reselect in the debit spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent event) {
        selectedBranchIndex = event.index;
        if (!selectedBranchIndex.equalsIgnoreCase("")) {
            int ind = Integer.parseInt(selectedBranchIndex);
            tenureMonths = branchList.get(ind).getNoOfLeaves();
            String selectedAccount = branchList.get(ind).getAccountNumber();
            setupCcaAccountSpinner(debitAccountLayout, debitAccountEdit, debitSpinner, selectedAccount);
        }
    }


    @Override
    public void onStart() {
        // Registration is paired with the unregister in onStop, so ReloadEvents reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * getArguments() must be non-null, because it is dereferenced without a check. The steps run
     * in this order: bind views, read the arguments, wire listeners, set up the account spinner,
     * fill the card labels, prefill the amount, and last request the branch list so its reply
     * finds the dropdown already bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serviceCode = getArguments().getString("SERVICE_CODE");

        chooseDebitAccountLabel = view.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAccountLabel.setTypeface(AppState.fontMedium);

        tenureLabel = view.findViewById(R.id.lbltenure);
        tenureLabel.setTypeface(AppState.fontRegular);

        availingAmountLabel = view.findViewById(R.id.lblavailing_amount);
        availingAmountLabel.setTypeface(AppState.fontRegular);

        branchInfoLabel = view.findViewById(R.id.lblbranchInfo);
        branchInfoLabel.setTypeface(AppState.fontRegular);

        plansButton = view.findViewById(R.id.btn_plans);
        plansButton.setTypeface(AppState.fontRegular);

        /*
         *new car and used car
         */
        newCarLabel = view.findViewById(R.id.lblnewcar);
        newCarLabel.setTypeface(AppState.fontMedium);

        oldCarLabel = view.findViewById(R.id.lbloldcar);
        oldCarLabel.setTypeface(AppState.fontMedium);

        amountWordsAgriLayout = view.findViewById(R.id.amountWordsLayoutagri);
        amountWordsAgriLabel = view.findViewById(R.id.lblamountWordsagri);
        amountWordsAgriLabel.setTypeface(AppState.fontLight);

        amountWordsEmiLayout = view.findViewById(R.id.amountWordsLayoutemi);
        amountWordsEmiLabel = view.findViewById(R.id.lblamountWordsemi);
        amountWordsEmiLabel.setTypeface(AppState.fontLight);

        emiLabel = view.findViewById(R.id.lblemi);
        emiLabel.setTypeface(AppState.fontRegular);

        emiValue = view.findViewById(R.id.emi);
        emiValue.setTypeface(AppState.fontRupee);
        // Shows the EMI in words whenever showEmiDetails writes a value, and hides the words when
        // the EMI is cleared.
        emiValue.addTextChangedListener(new AmountWordsWatcher(emiValue));

        // The EMI stays hidden until a getPreLoanEmiDetails reply arrives. An empty emiValue also
        // blocks submission in validateAndSubmit.
        emiLabel.setVisibility(View.GONE);
        emiValue.setVisibility(View.GONE);

        usedCarMsg = view.findViewById(R.id.lblUsedcarMsg);
        usedCarMsg.setTypeface(AppState.fontRegular);

        newCarMsg = view.findViewById(R.id.lblNewcarMsg);
        newCarMsg.setTypeface(AppState.fontRegular);

        regexMsg = view.findViewById(R.id.lblregexMsg);
        regexMsg.setTypeface(AppState.fontRegular);

        termsCheckBox = view.findViewById(R.id.termsCondition);

        termsText = view.findViewById(R.id.terms);
        termsText.setTypeface(AppState.fontLight2);

        termsText.setTypeface(AppState.fontLight2);
        newCarMaxAmount = getArguments().getString("newVhclMaxAmt");
        usedCarMaxAmount = getArguments().getString("usedVhclMaxAmt");
        newCarRoi = getArguments().getString("newVehicleRoi");
        usedCarRoi = getArguments().getString("usedVehicleRoi");
        uuid = getArguments().getString("uuid");
        email = getArguments().getString("email");
        mobileNumber = getArguments().getString("mobno");
        interestRate = getArguments().getString("intRate");
        minEligibleAmount = getArguments().getString("minElgAmt");
        maxEligibleAmount = getArguments().getString("maxElgAmt");
        minTenor = getArguments().getString("minTenor");
        maxTenor = getArguments().getString("maxTenor");
        parentSol = getArguments().getString("parentSol");
        pan = getArguments().getString("pan");
        productCode = getArguments().getString("productCode");
        minProcessingCharge = getArguments().getString("minProcChrg");
        processingFeePercent = getArguments().getString("procFeePercent");
        termsAndConditions = getArguments().getString("termsAndCondition");
        hint = getArguments().getString("hint");
        /*
         *Spanner String for T&C
         */
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // A missing terms argument becomes an empty string, so Html.fromHtml is never handed null.
        setHtmlText(termsText, termsAndConditions == null ? "" : termsAndConditions);

        /*
         *Spanner String for Branch Information
         */
        String branchInfoString = "<font color=#777777><i>" + getResources().getString(R.string.branch_info) + "</i></font>";
        branchInfoLabel.setMovementMethod(LinkMovementMethod.getInstance());
        setHtmlText(branchInfoLabel, branchInfoString);

        materialCardView = view.findViewById(R.id.materialCardView);

        productTypeLabel = view.findViewById(R.id.product_typelbl);
        productTypeLabel.setTypeface(AppState.fontRegular);

        debitAccountLayout = view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.fontRegular);
        debitAccountEdit = view.findViewById(R.id.edt_debitAc);
        tabLayout = view.findViewById(R.id.tabLayout);
        // The EMI depends on the tenure, so any tab change wipes the shown EMI. The user then has
        // to press plans again before proceed passes the EMI check.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getEmiLabel().setVisibility(View.GONE);
                getEmiValue().setVisibility(View.GONE);
                getEmiValue().setText("");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // This default matches what the click handlers map tab position 0 to. A ReloadEvent or a
        // click handler can later replace it.
        tenureMonths = "36";

        newCarCard = view.findViewById(R.id.materialCardView1);
        oldCarCard = view.findViewById(R.id.materialCardView2);
        deselectImageNewCar = view.findViewById(R.id.imgdeselect1);
        deselectImageOldCar = view.findViewById(R.id.imgdeselect2);
        selectImageNewCar = view.findViewById(R.id.imgselect1);
        selectImageOldCar = view.findViewById(R.id.imgselect2);

        availingAmountEdit = view.findViewById(R.id.edt_availing_amount);
        // This watcher is added before the EMI-clearing one below, so on each edit the amount
        // words update first and the stale EMI is then cleared.
        availingAmountEdit.addTextChangedListener(new AmountWordsWatcher(availingAmountEdit));

        // The amount is cleared before the EMI-clearing watcher is attached, so this reset only
        // passes through the words watcher.
        availingAmountEdit.setText("");
        // Any change to the requested amount invalidates the EMI computed for the old amount.
        availingAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getEmiLabel().setVisibility(View.GONE);
                getEmiValue().setVisibility(View.GONE);
                getEmiValue().setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        availingAmountLayout = view.findViewById(R.id.availing_amount);
        availingAmountLayout.setTypeface(AppState.fontRegular);

        emiAmountEdit = view.findViewById(R.id.edt_emi_amount);
        emiAmountEdit.setText("");
        // With no key listener the EMI amount field cannot be typed into, so its text comes only
        // from code.
        emiAmountEdit.setKeyListener(null);

        emiAmountLayout = view.findViewById(R.id.emi_amount);
        emiAmountLayout.setTypeface(AppState.fontRegular);

        branchLayout = view.findViewById(R.id.branch);
        branchLayout.setTypeface(AppState.fontRegular);

        branchEdit = view.findViewById(R.id.edt_branch);

        /*
         *New car and old car selection
         */
        newCarCard.setOnClickListener(this::selectNewCar);
        oldCarCard.setOnClickListener(this::selectOldCar);

        newElaText = view.findViewById(R.id.newELA);
        newElaText.setTypeface(AppState.fontRupee);

        newRoiText = view.findViewById(R.id.newROI);
        newRoiText.setTypeface(AppState.fontMedium);

        newLtvText = view.findViewById(R.id.newLTV);
        newLtvText.setTypeface(AppState.fontMedium);

        newElaLabel = view.findViewById(R.id.lblnewELA);
        newElaLabel.setTypeface(AppState.fontLight2);

        newRoiLabel = view.findViewById(R.id.lblnewROI);
        newRoiLabel.setTypeface(AppState.fontLight2);

        newLtvLabel = view.findViewById(R.id.lblnewLTV);
        newLtvLabel.setTypeface(AppState.fontLight2);

        oldElaText = view.findViewById(R.id.oldELA);
        oldElaText.setTypeface(AppState.fontRupee);

        oldRoiText = view.findViewById(R.id.oldROI);
        oldRoiText.setTypeface(AppState.fontMedium);

        oldLtvText = view.findViewById(R.id.oldLTV);
        oldLtvText.setTypeface(AppState.fontMedium);

        oldElaLabel = view.findViewById(R.id.lbloldELA);
        oldElaLabel.setTypeface(AppState.fontLight2);

        oldRoiLabel = view.findViewById(R.id.lbloldROI);
        oldRoiLabel.setTypeface(AppState.fontLight2);

        oldLtvLabel = view.findViewById(R.id.lbloldLTV);
        oldLtvLabel.setTypeface(AppState.fontLight2);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.fontRegular);

        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.fontRegular);

        cancelButton.setOnClickListener(this::onCancelClicked);
        proceedButton.setOnClickListener(this::onProceedClicked);
        plansButton.setOnClickListener(this::onPlansClicked);

        debitSpinner = view.findViewById(R.id.debitSpinner);
        String preSelectedAccount = "";
        if (getArguments().containsKey("SELECTED_ACC")) {
            preSelectedAccount = getArguments().getString("SELECTED_ACC");
        }
        // Uses the SELECTED_ACC argument when present, otherwise an empty selection.
        setupCcaAccountSpinner(debitAccountLayout, debitAccountEdit, debitSpinner, preSelectedAccount);

        /**
         *Mapping New labels
         */

        newElaText.setText("` " + BankingBaseFragment.formatAmount(newCarMaxAmount));
        newRoiText.setText(newCarRoi + "%");

        /**
         *Mapping Old labels
         */

        oldElaText.setText("` " + BankingBaseFragment.formatAmount(usedCarMaxAmount));
        oldRoiText.setText(usedCarRoi + "%");

        // New car is the default type, so the amount starts at the new-car maximum. This fires
        // both amount watchers.
        availingAmountEdit.setText(newCarMaxAmount);

        // getBranchlist has no checks in validateAndSubmit, so this request always goes out. Its
        // reply fills the branch dropdown.
        validateAndSubmit("getBranchlist");
    }

    /**
     * Falls back to a fresh View when nothing has focus, so getWindowToken is never called on
     * null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v == null) v = new View(activity);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Runs on the UI thread after finishWithResult, and only logs the analytics event.
     */
    private void onTransactionFinished() {
        logCarLoanEvent();
    }

    /**
     * Marks a new-car request with the permanent address type. Writing "" and then the maximum
     * passes both values through the watchers, so the words end up showing the new maximum. The
     * EMI computed for the other car type is cleared.
     */
    private void selectNewCar(View v) {
        homeDelivery = false;
        permanentAddress = true;
        isOldCar = false;
        selectImageNewCar.setVisibility(View.VISIBLE);
        deselectImageNewCar.setVisibility(View.GONE);
        selectImageOldCar.setVisibility(View.GONE);
        deselectImageOldCar.setVisibility(View.VISIBLE);


        availingAmountEdit.setText("");
        availingAmountEdit.setText(newCarMaxAmount);
        emiLabel.setVisibility(View.GONE);
        emiValue.setVisibility(View.GONE);
        emiValue.setText("");
    }

    /**
     * Mirrors selectNewCar for a used car. permanentAddress is false and isOldCar is true, so
     * addRequestParams sends ADDR_TYPE "C". The amount is reset to the used-car maximum and the
     * old EMI is cleared.
     */
    private void selectOldCar(View v) {
        homeDelivery = false;
        permanentAddress = false;
        isOldCar = true;
        selectImageNewCar.setVisibility(View.GONE);
        deselectImageNewCar.setVisibility(View.VISIBLE);
        selectImageOldCar.setVisibility(View.VISIBLE);
        deselectImageOldCar.setVisibility(View.GONE);

        availingAmountEdit.setText("");
        availingAmountEdit.setText(usedCarMaxAmount);
        emiLabel.setVisibility(View.GONE);
        emiValue.setVisibility(View.GONE);
        emiValue.setText("");

    }

    /**
     * Closes the hosting activity, subject to the isClickAllowed gate.
     */
    private void onCancelClicked(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            getActivity().finish();
        }
    }

    /**
     * Syncs carType and tenureMonths from the current card and tab before validating. Tab
     * positions 0, 1 and 2 map to 36, 48 and 60. Any other position, such as -1 when no tab is
     * selected, keeps the previous tenure.
     */
    private void onProceedClicked(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            if (isOldCar)
                carType = "oldcar";
            else
                carType = "newcar";
            if (tabLayout.getSelectedTabPosition() == 0)
                tenureMonths = "36";
            else if (tabLayout.getSelectedTabPosition() == 1)
                tenureMonths = "48";
            else if (tabLayout.getSelectedTabPosition() == 2)
                tenureMonths = "60";

            validateAndSubmit("submitPreMobiLoanReq");
        }
    }

    /**
     * Uses the same carType and tenure sync as proceed. The blank-amount check has to happen here,
     * because the getPreLoanEmiDetails path in validateAndSubmit goes straight to isBelowMinLoan,
     * which parses the amount as a BigDecimal.
     */
    private void onPlansClicked(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            if (isOldCar)
                carType = "oldcar";
            else
                carType = "newcar";
            if (tabLayout.getSelectedTabPosition() == 0)
                tenureMonths = "36";
            else if (tabLayout.getSelectedTabPosition() == 1)
                tenureMonths = "48";
            else if (tabLayout.getSelectedTabPosition() == 2)
                tenureMonths = "60";

            if (stripAmountFormatting(String.valueOf(availingAmountEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi(getResources().getString(R.string.avail_amt_blank), availingAmountEdit);
                return;
            }
            validateAndSubmit("getPreLoanEmiDetails");
        }
    }


    /**
     * Posts a sticky ServiceCodeEvent carrying this screen's service code when the message
     * dialog's OK is pressed.
     */
    private void onDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * The dialog is not cancelable, so OK is the only way out and onDialogOk always runs. When
     * AppState.secureDialogs is set, FLAG_SECURE keeps the dialog window out of screenshots and
     * recordings.
     */
    private void showMessageDialog(String msg) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", this::onDialogOk)
                .setCancelable(false)
                .show();
        if (AppState.secureDialogs)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onAction(String key, String value) {

    }

    /**
     * Checks the login state first, so an expired session shows its own message whatever the
     * service is. Otherwise it dispatches on the service name, and view updates are posted with
     * runOnUiThread.
     */
    @Override
    public void onServiceResponse(String service, JSONObject response) {
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else if (service.equalsIgnoreCase("getChqAcntDtls")) {
            if (hasError()) {
                getActivity().runOnUiThread(this::clearPendingIndex);
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> showAccountDetails(response));
            }
        } else if (service.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // An MPIN block is detected by upper-casing the error text and looking for either
                // of two phrases. It takes precedence over the flow-step handling below.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    // Errors before step 3 are shown directly. At step 3, a non-final error shows
                    // a confirm message, and a final one ends the flow through finishWithResult
                    // with the reply's responseCode, or "F" when that key is absent.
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
                            dismissActiveDialog();
                            if (response.containsKey("responseCode")) {
                                finishWithResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                            } else {
                                finishWithResult("F", getErrorMessage());
                            }
                        }
                    }
                }
            } else {
                // On success, step 1 opens the confirmation sheet from freshly built summaryRows,
                // step 2 is passed to handleFrmNextStepTxnOnUi, and any other step is the final
                // reply.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildSummaryRows();
                    showConfirmSheetOnUi(summaryRows, response, false, false, service, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, service);
                } else {
                    dismissActiveDialog();
                    // RefNo is split on " ~ ". When there are two parts, such as "R1 ~ B1", the
                    // second part "B1" becomes the result message. A plain "R1" is passed as it
                    // is. Without both TranDate and RefNo, the request-failed dialog is shown.
                    if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                        String ref = String.valueOf(response.get("RefNo"));
                        final String[] refArray = ref.split(" ~ ");
                        ref = refArray[0];
                        if (refArray.length > 1) {
                            String accBal = refArray[1];
                            finishWithResult(String.valueOf(response.get("responseCode")), accBal);
                        } else {
                            finishWithResult(String.valueOf(response.get("responseCode")), String.valueOf(ref));
                        }
                    } else {
                        showMessageDialog(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } else if (service.equals("getIfscridBank")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                ArrayList<BankListResponse> bankLists = new ArrayList<>();
                BankListResponse list = new BankListResponse();
                list.setBankList((JSONArray) response.get("BLIST"));
                list.setStateList((JSONArray) response.get("SLIST"));
                bankLists.add(list);
                getActivity().runOnUiThread(PreApprovedCarLoanFragment::onIfscListLoaded);
            }
        } else if (service.equalsIgnoreCase("getBranchlist")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Each reply replaces the branch list. A missing field leaves its setter uncalled.
                // Address lines are joined with newlines, so ADDR1 "X" with ADDR3 "Z" gives
                // "X\nZ". A null or empty BRNDTLS still refreshes the dropdown with an empty list.
                branches = new ArrayList<BranchInfo>();
                JSONArray chqResponse = (JSONArray) (response.get("BRNDTLS"));
                if (chqResponse != null && chqResponse.size() > 0) {
                    for (Object aChqResponse : chqResponse) {
                        JSONObject chq = (JSONObject) aChqResponse;
                        BranchInfo vo = new BranchInfo();
                        if (chq.containsKey("BRANCH_CODE"))
                            vo.setBranchCode(chq.get("BRANCH_CODE").toString());
                        if (chq.containsKey("BRANCH_NAME"))
                            vo.setBranchName(chq.get("BRANCH_NAME").toString());
                        if (chq.containsKey("BRANCH_PHONE"))
                            vo.setBranchPhone(chq.get("BRANCH_PHONE").toString());
                        if (chq.containsKey("BRANCH_EMAIL"))
                            vo.setBranchEmail(chq.get("BRANCH_EMAIL").toString());
                        String addressString = "";
                        if (chq.containsKey("ADDR1"))
                            addressString = chq.get("ADDR1").toString() + "\n";
                        if (chq.containsKey("ADDR2"))
                            addressString = addressString + chq.get("ADDR2").toString() + "\n";
                        if (chq.containsKey("ADDR3"))
                            addressString = addressString + chq.get("ADDR3").toString();
                        vo.setAddress(addressString);
                        branches.add(vo);
                    }
                }
                getActivity().runOnUiThread(this::updateBranchDropdown);
            }
        } else if (service.equals("getPreLoanEmiDetails")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Shows the installment amount. Once it is non-empty, submission can pass the EMI
                // check.
                getActivity().runOnUiThread(() -> showEmiDetails(response));
            }
        } else if (service.equalsIgnoreCase("submitPreMobiLoanReq")) {
            if (hasError()) {
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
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
                            dismissActiveDialog();
                            if (response.containsKey("responseCode")) {
                                finishWithResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                            } else {
                                finishWithResult("F", getErrorMessage());
                            }
                        }
                    }
                }
            } else {
                // Runs the same three-step flow as validateService. The final step here finishes
                // only when successMessage is present. It first puts the reference number at the
                // top of summaryRows and appends the request time, so both appear in the result
                // event.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildSummaryRows();
                    showConfirmSheetOnUi(summaryRows, response, false, false, service, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, service);
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("successMessage")) {
                        String msg = String.valueOf(response.get("successMessage"));
                        HashMap<String, String> ref = new HashMap<>();
                        ref.put("LABEL", getResources().getString(R.string.reference_no));
                        ref.put("VALUE", String.valueOf(response.get("reference_number")));
                        summaryRows.add(0, ref);

                        HashMap<String, String> reqTime = new HashMap<>();
                        reqTime.put("LABEL", getResources().getString(R.string.request_time));
                        reqTime.put("VALUE", String.valueOf(response.get("request_date")));
                        summaryRows.add(reqTime);
                        finishWithResult(String.valueOf(response.get("responseCode")), msg);
                    }
                }
            }
        } else if (service.equalsIgnoreCase("generateFinTxnOtp")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    @Override
    public void handleOtpAction(String serviceCode) {

    }

    /**
     * Maps the response code case-insensitively: "S" gives "Successful!!", "P" gives "Pending!",
     * and anything else, such as "F", gives "Sorry Try Again!". The result is posted as a sticky
     * PaymentResultEvent, so a subscriber that registers later still receives it along with the
     * current summaryRows.
     */
    public final void finishWithResult(String responseCode, String message) {
        String msg = "Sorry Try Again!";
        if (responseCode.equalsIgnoreCase("S"))
            msg = "Successful!!";
        else if (responseCode.equalsIgnoreCase("P"))
            msg = "Pending!";
        getActivity().runOnUiThread(this::onTransactionFinished);
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, msg, message, summaryRows, false, "", null));
    }

    public static void onIfscListLoaded() {
    }


    /**
     * Hands the branch list to setBranches on the UI thread.
     */
    private void updateBranchDropdown() {
        setBranches(branches);
    }

    private void clearPendingIndex() {
        selectedBranchIndex = "";
    }

    /**
     * Writes the communication address into the used-car amount view and the permanent address
     * into the new-car one. String.valueOf turns any missing key into "null". If a ReloadEvent
     * left an index pending, the tab matching tenureMonths is selected and the EMI is cleared.
     * Selecting the tab also fires onTabSelected. The index is then cleared so it is applied only
     * once.
     */
    private void showAccountDetails(JSONObject accountDetails) {
        oldElaText.setText(String.valueOf(accountDetails.get("COMMUNICATION_ADDRESS_1")) + "\n" + String.valueOf(accountDetails.get("COMMUNICATION_ADDRESS_2")) + "\n" + String.valueOf(accountDetails.get("COMMUNICATION_CITY")) + "\n" + String.valueOf(accountDetails.get("COMMUNICATION_ZIP")) + "\n\n" + String.valueOf(accountDetails.get("COMMUNICATION_STATE")) + " " + String.valueOf(accountDetails.get("COMMUNICATION_COUNTRY")));
        newElaText.setText(String.valueOf(accountDetails.get("PERMANENT_ADDRESS_1")) + "\n" + String.valueOf(accountDetails.get("PERMANENT_ADDRESS_2")) + "\n" + String.valueOf(accountDetails.get("PERMANENT_CITY")) + "\n" + String.valueOf(accountDetails.get("PERMANENT_ZIP")) + "\n\n" + String.valueOf(accountDetails.get("PERMANENT_STATE")) + " " + String.valueOf(accountDetails.get("PERMANENT_COUNTRY")));

        if (!selectedBranchIndex.equalsIgnoreCase("")) {
            if (tenureMonths.equalsIgnoreCase("36")) {
                TabLayout.Tab tab1 = tabLayout.getTabAt(0);
                tab1.select();

                emiLabel.setVisibility(View.GONE);
                emiValue.setVisibility(View.GONE);
                emiValue.setText("");

            } else if (tenureMonths.equalsIgnoreCase("48")) {
                TabLayout.Tab tab2 = tabLayout.getTabAt(1);
                tab2.select();

                emiLabel.setVisibility(View.GONE);
                emiValue.setVisibility(View.GONE);
                emiValue.setText("");

            } else if (tenureMonths.equalsIgnoreCase("60")) {
                TabLayout.Tab tab3 = tabLayout.getTabAt(2);
                tab3.select();

                emiLabel.setVisibility(View.GONE);
                emiValue.setVisibility(View.GONE);
                emiValue.setText("");

            }
        }
        selectedBranchIndex = "";
    }

    /**
     * Formats installmentAmt from the reply. Setting the text also triggers the EMI words watcher
     * attached in onViewCreated.
     */
    private void showEmiDetails(JSONObject emiDetails) {
        emiLabel.setVisibility(View.VISIBLE);
        emiValue.setVisibility(View.VISIBLE);
        emiValue.setText("` " + BankingBaseFragment.formatAmount(String.valueOf(emiDetails.get("installmentAmt"))));
    }

    /**
     * One watcher class serves two views and chooses its branch by the watched view's id. Words
     * are shown only when the stripped text passes isSingleDecimal and is neither empty nor a lone
     * ".", so a text of just "." hides the words instead of reaching AmountInWords.
     */
    public class AmountWordsWatcher implements TextWatcher {

        public View view;

        public AmountWordsWatcher(View v) {
            this.view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int
                after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int
                count) {
            int id = view.getId();
            if (id == R.id.edt_availing_amount) {
                if (isSingleDecimal(String.valueOf(getAvailingAmountEdit().getText())) && !stripAmountFormatting(String.valueOf(getAvailingAmountEdit().getText())).equalsIgnoreCase("") && !stripAmountFormatting(String.valueOf(getAvailingAmountEdit().getText())).equalsIgnoreCase(".")) {
                    getAmountWordsAgriLayout().setVisibility(View.VISIBLE);
                    String words = AmountInWords.toWords(stripAmountFormatting(String.valueOf(getAvailingAmountEdit().getText())));
                    getAmountWordsAgriLabel().setText(words);
                } else {
                    getAmountWordsAgriLayout().setVisibility(View.GONE);
                    getAmountWordsAgriLabel().setText("");
                }
            } else if (id == R.id.emi) {
                if (isSingleDecimal(String.valueOf(getEmiValue().getText())) && !stripAmountFormatting(String.valueOf(getEmiValue().getText())).equalsIgnoreCase("") && !stripAmountFormatting(String.valueOf(getEmiValue().getText())).equalsIgnoreCase(".")) {
                    getAmountWordsEmiLayout().setVisibility(View.VISIBLE);
                    String words = AmountInWords.toWords(stripAmountFormatting(String.valueOf(getEmiValue().getText())));
                    getAmountWordsEmiLabel().setText(words);
                } else {
                    getAmountWordsEmiLayout().setVisibility(View.GONE);
                    getAmountWordsEmiLabel().setText("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * These accessors let the anonymous listeners and the inner watcher reach the bound views.
     */
    private TextInputEditText getAvailingAmountEdit() {
        return availingAmountEdit;
    }

    private LinearLayout getAmountWordsAgriLayout() {
        return amountWordsAgriLayout;
    }

    private TextView getAmountWordsAgriLabel() {
        return amountWordsAgriLabel;
    }

    private LinearLayout getAmountWordsEmiLayout() {
        return amountWordsEmiLayout;
    }

    private TextView getEmiValue() {
        return emiValue;
    }

    private TextView getAmountWordsEmiLabel() {
        return amountWordsEmiLabel;
    }

    private TextView getEmiLabel() {
        return emiLabel;
    }

    /**
     * The span bounds and flags are read before the swap, because after removeSpan the old span no
     * longer has a position. The new ClickableSpan covers the same range and sends the link's URL
     * to openImageViewer instead of the default URL handling.
     */
    public void replaceUrlSpan(SpannableStringBuilder ssb, URLSpan urlSpan) {
        final int start = ssb.getSpanStart(urlSpan);
        final int end = ssb.getSpanEnd(urlSpan);
        final int flags = ssb.getSpanFlags(urlSpan);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openImageViewer(urlSpan.getURL());
            }
        };
        ssb.setSpan(clickableSpan, start, end, flags);
        ssb.removeSpan(urlSpan);
    }

    // Renders the HTML text and routes its links through replaceUrlSpan
    public void setHtmlText(TextView textView, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder ssb = new SpannableStringBuilder(sequence);
        URLSpan[] urlSpans = ssb.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            replaceUrlSpan(ssb, urlSpan);
        }
        textView.setText(ssb);
        // A LinkMovementMethod is needed for the ClickableSpans to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Stores s in the fragment's branchEmail and returns it. It is static and takes the fragment
     * explicitly, so the anonymous click listener can call it.
     */
    private static String setSelectedBranchName(PreApprovedCarLoanFragment fragment, String s) {
        fragment.branchEmail = s;
        return s;
    }

    /**
     * Rebuilds the rows from scratch in a fixed order: product type, eligible maximum, requested
     * amount, tenure, ROI, EMI and branch. The label and limit come from carType, so a new car
     * uses product_type_selected and newCarMaxAmount. The EMI row is added only when an EMI is
     * showing.
     */
    public final void buildSummaryRows() {
        summaryRows.clear();
        HashMap<String, String> rowHash = new HashMap<>();

        if (carType.equalsIgnoreCase("newcar")) {
            rowHash = new HashMap<>();
            rowHash.put("LABEL", getResources().getString(R.string.product_type_selected));
            rowHash.put("VALUE", getResources().getString(R.string.new_car));
            summaryRows.add(rowHash);

            rowHash = new HashMap<>();
            rowHash.put("LABEL", getResources().getString(R.string.eligible_loan));
            rowHash.put("VALUE", newCarMaxAmount);
            rowHash.put("AMT", "1");
            summaryRows.add(rowHash);
        } else {
            rowHash = new HashMap<>();
            rowHash.put("LABEL", getResources().getString(R.string.product_type));
            rowHash.put("VALUE", getResources().getString(R.string.old_car));
            summaryRows.add(rowHash);

            rowHash = new HashMap<>();
            rowHash.put("LABEL", getResources().getString(R.string.eligible_loan));
            rowHash.put("VALUE", usedCarMaxAmount);
            rowHash.put("AMT", "1");
            summaryRows.add(rowHash);
        }

        rowHash = new HashMap<>();
        rowHash.put("LABEL", getResources().getString(R.string.requested_loan));
        rowHash.put("VALUE", stripAmountFormatting(String.valueOf(availingAmountEdit.getText())));
        rowHash.put("AMT", "1");
        summaryRows.add(rowHash);

        rowHash = new HashMap<>();
        rowHash.put("LABEL", getResources().getString(R.string.selected_tenure_months));
        rowHash.put("VALUE", tenureMonths);
        summaryRows.add(rowHash);

        if (carType.equalsIgnoreCase("newcar")) {
            rowHash = new HashMap<>();
            rowHash.put("LABEL", getResources().getString(R.string.roi));
            rowHash.put("VALUE", newCarRoi + "%");
            summaryRows.add(rowHash);
        } else {
            rowHash = new HashMap<>();
            rowHash.put("LABEL", getResources().getString(R.string.roi));
            rowHash.put("VALUE", usedCarRoi + "%");
            summaryRows.add(rowHash);
        }

        if (!String.valueOf(emiValue.getText()).equalsIgnoreCase("")) {
            rowHash = new HashMap<>();
            rowHash.put("LABEL", getResources().getString(R.string.estimated_emi));
            rowHash.put("VALUE", stripAmountFormatting(String.valueOf(emiValue.getText())));
            rowHash.put("AMT", "1");
            summaryRows.add(rowHash);
        }

        rowHash = new HashMap<>();
        rowHash.put("LABEL", getResources().getString(R.string.selected_branch));
        rowHash.put("VALUE", String.valueOf(branchEdit.getText()));
        summaryRows.add(rowHash);
    }

    /**
     * Posts the dialog to the UI thread. An exception, including one from a null activity, is
     * recorded to Crashlytics instead of being thrown.
     */
    public void showErrorDialog(String errorMessage) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(errorMessage));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> row) {
        branchList.size();
    }

    /**
     * Builds branchNames in list order for the adapter. An empty list leaves branchNames as it
     * was. Any exception here is recorded to Crashlytics.
     */
    public void setBranches(ArrayList<BranchInfo> viewModel) {
        try {
            final ArrayList<BranchInfo> branchList1 = viewModel;
            branchListCopy.clear();
            branchListCopy = viewModel;
            Iterator<BranchInfo> itr = branchList1.iterator();
            if (itr.hasNext()) {
                BranchInfo vo;
                final String[] branchNamesNew = new String[branchList1.size()];
                int i = 0;
                while (itr.hasNext()) {
                    vo = itr.next();
                    try {
                        branchNamesNew[i] = String.valueOf(vo.getBranchName());
                        i++;
                    } catch (Exception e) {
                        //
                    }
                }
                branchNames = branchNamesNew;
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, branchNames);
            // A threshold of 1 shows suggestions after the first typed character.
            branchEdit.setThreshold(1);
            branchEdit.setAdapter(adapter);
            // On a pick, branchEmail is first reset to "", then the list is scanned for a
            // case-insensitive name match and that branch's email is stored. With duplicate names
            // the last match wins, and with no match the email stays empty. The keyboard is hidden
            // afterwards.
            branchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    String selectedItem = (String) parent.getItemAtPosition(pos);
                    // find the selected branch's index
                    int selectedIndex = Arrays.asList(branchNames).indexOf(selectedItem);

                    setSelectedBranchName(PreApprovedCarLoanFragment.this, "");
                    try {
                        BranchInfo vo;
                        if (branchListCopy.iterator().hasNext()) {
                            Iterator<BranchInfo> itr = branchList1.iterator();
                            branchNames = new String[branchList1.size()];
                            while (itr.hasNext()) {
                                vo = itr.next();
                                try {
                                    if (selectedItem.equalsIgnoreCase(String.valueOf(vo.getBranchName()))) {
                                        setSelectedBranchName(PreApprovedCarLoanFragment.this, String.valueOf(vo.getBranchEmail()));
                                    }
                                } catch (Exception e) {
                                    //
                                }
                            }
                        }
                    } catch (Exception e) {
                        //
                    }
                    hideKeyboard(getActivity());
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns true only when the requested amount is strictly above the cap for the given type. A
     * cap of 400000 with a request of 500000 makes compareTo return 1, so the result is true,
     * while an equal amount passes. A type other than newcar or oldcar compares against 0. Text
     * that does not parse as a decimal makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public final boolean isAboveMaxLoan(String carType) {
        final BigDecimal mPinValue = new BigDecimal(stripAmountFormatting(String.valueOf(availingAmountEdit.getText())).trim());

        BigDecimal mVehicleAmount = new BigDecimal("0");
        if (carType.equalsIgnoreCase("newcar"))
            mVehicleAmount = new BigDecimal(newCarMaxAmount);
        else if (carType.equalsIgnoreCase("oldcar"))
            mVehicleAmount = new BigDecimal(usedCarMaxAmount);
        final int mComparison = mPinValue.compareTo(mVehicleAmount);
        return mComparison == 1;
    }

    /**
     * Uses a fixed floor of 100000. A request of 99999 compares as -1 and is rejected, while
     * 100000 is allowed. It needs the same parseable amount as isAboveMaxLoan.
     */
    public final boolean isBelowMinLoan() {
        final BigDecimal mPinValue = new BigDecimal(stripAmountFormatting(String.valueOf(availingAmountEdit.getText())).trim());

        BigDecimal mVehicleAmount = new BigDecimal(100000);
        final int mComparison = mPinValue.compareTo(mVehicleAmount);
        return mComparison == -1;
    }

    /**
     * Runs the checks for the given service in order, and the first failure shows its message and
     * returns without a request. For submit the order is amount, EMI, branch, minimum, maximum and
     * then terms. The blank-amount check comes before the BigDecimal checks that would fail to
     * parse an empty amount. Services without checks, such as getBranchlist, go straight to
     * requestService.
     */
    public final void validateAndSubmit(String serviceCode) {
        if (serviceCode.equalsIgnoreCase("submitPreMobiLoanReq")) {
            if (stripAmountFormatting(String.valueOf(availingAmountEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi(getResources().getString(R.string.avail_amt_blank), availingAmountEdit);
                return;
            } else if (String.valueOf(emiValue.getText()).equalsIgnoreCase("")) {
                showErrorOnUi(getResources().getString(R.string.cal_emi_blank));
                return;
            } else if (String.valueOf(branchEdit.getText()).equalsIgnoreCase("")) {
                showErrorOnUi(getResources().getString(R.string.branch_blank));
                return;
            } else if (isBelowMinLoan()) {
                showErrorOnUi(getResources().getString(R.string.minloan_amt_new));
                return;
            } else if (isAboveMaxLoan(carType)) {
                if (carType.equalsIgnoreCase("newcar"))
                    showErrorOnUi(getResources().getString(R.string.maxloan_amt) + " " + newCarMaxAmount);
                else if (carType.equalsIgnoreCase("oldcar"))
                    showErrorOnUi(getResources().getString(R.string.maxloan_amt) + " " + usedCarMaxAmount);
                return;
            } else if (!termsCheckBox.isChecked()) {
                showErrorOnUi(getResources().getString(R.string.tandc_blank));
                return;
            }
        } else if (serviceCode.equalsIgnoreCase("getChqAcntDtls") || serviceCode.equalsIgnoreCase("validateService")) {
            if (debitAccountEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAccountEdit);
                return;
            }
        } else if (serviceCode.equalsIgnoreCase("getPreLoanEmiDetails")) {
            if (isBelowMinLoan()) {
                showErrorOnUi(getResources().getString(R.string.minloan_amt_new));
                return;
            } else if (isAboveMaxLoan(carType)) {
                if (carType.equalsIgnoreCase("newcar"))
                    showErrorOnUi(getResources().getString(R.string.maxloan_amt) + " " + newCarMaxAmount);
                else if (carType.equalsIgnoreCase("oldcar"))
                    showErrorOnUi(getResources().getString(R.string.maxloan_amt) + " " + usedCarMaxAmount);
                return;
            }
        }
        requestService(serviceCode);
    }

    /**
     * Reports the user and whether the loan was for a used or new car, based on carType. Failures
     * are recorded to Crashlytics rather than thrown.
     */
    public final void logCarLoanEvent() {
        try {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("USER", AppState.getUserName());
            if (carType.equalsIgnoreCase("oldcar"))
                analyticsBundle.putString("car_loan_type", "used");
            else
                analyticsBundle.putString("car_loan_type", "new");
            analytics.logEvent("pre_approved_car_loan", analyticsBundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Adds the fields for each service to the given request and returns the same object. At step
     * 3, the MPIN and OTP are copied into the request and then cleared, so a later request never
     * carries them again.
     */
    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject request) {
        if (serviceCode.equalsIgnoreCase("getChqAcntDtls")) {
            // Spaces are removed from the displayed account number before it is sent.
            request.put("ACNT_NUMBER", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
        } else if (serviceCode.equalsIgnoreCase("validateService")) {
            request.put("SERVICE_CODE", this.serviceCode);
            request.put("FRM_KEY", getCollectionPayload());
            request.put("ACNT_NUMBER", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
            request.put("NO_OF_BOOKS", "1");
            request.put("NO_OF_LEAVES", tenureMonths);
            // DELIVERY_TYPE is "B" only when homeDelivery is set, and both card handlers reset it
            // to false. ADDR_TYPE is "C" for a used car and "P" for a new car. It stays "" before
            // any card has been clicked, because permanentAddress starts false.
            if (homeDelivery)
                request.put("DELIVERY_TYPE", "B");
            else
                request.put("DELIVERY_TYPE", "C");

            if (isOldCar)
                request.put("ADDR_TYPE", "C");
            else {
                if (permanentAddress)
                    request.put("ADDR_TYPE", "P");
                else
                    request.put("ADDR_TYPE", "");
            }
            request.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        } else if (serviceCode.equalsIgnoreCase("getBranchlist")) {
            request.put("BRN_DESC", "");
        } else if (serviceCode.equalsIgnoreCase("getPreLoanEmiDetails")) {
            request.put("ACCOUNT_NUMBER", AppState.getDefaultAccountNumber());
            request.put("MOBILE_NUMBER", mobileNumber);
            request.put("AMOUNT", stripAmountFormatting(String.valueOf(availingAmountEdit.getText())));
            request.put("TENOR", tenureMonths);
            if (carType.equalsIgnoreCase("newcar"))
                request.put("ROI", newCarRoi);
            else
                request.put("ROI", usedCarRoi);
            request.put("UUID_REQ", uuid);
        } else if (serviceCode.equalsIgnoreCase("submitPreMobiLoanReq")) {
            // The submit request sends the vehicle type as "N" for a new car and "U" otherwise,
            // together with the branch email chosen in the dropdown.
            request.put("ACCOUNT_NUMBER", AppState.getDefaultAccountNumber());
            request.put("MOBILE_NUMBER", mobileNumber);
            request.put("UUID_REQ", uuid);
            if (carType.equalsIgnoreCase("newcar"))
                request.put("VEHICLE_TYPE", "N");
            else
                request.put("VEHICLE_TYPE", "U");

            request.put("BRANCH_EMAIL", branchEmail);
            request.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }
        return request;
    }

}

/*
 * Runs a bill payment screen. It reads biller and authenticator details from the fragment
 * arguments, shows them, and then drives three server actions through the base class: a balance
 * lookup for the chosen debit account, a bill fetch ("bpInstaPayFetchNew"), and a payment
 * ("billdeskInstaPay") that is repeated across the flow steps "1", "2" and "3". Each button or
 * account change goes through validateInput, which calls requestService only when its checks pass.
 * addRequestParams then builds the request from the public fields, and onServiceResponse routes
 * each reply by action name. handleBillFetch fills most of those fields from the fetched due list,
 * so a payment relies on a fetch having run first. Final outcomes leave the screen as a sticky
 * PaymentResultEvent carrying the rows in detailRows.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import org.greenrobot.eventbus.EventBus;
public class BillPaymentFragment extends BankingBaseFragment {

    public TextView billerLabel;
    public TextView accountLabel;
    public TextView billCodeLabel;
    public TextView shortNameLabel;

    public TextView authLabel1;
    public TextView authLabel2;


    public TextView billerText;
    public TextView accountText;
    public TextView billCodeText;
    public TextView shortNameText;

    public TextView authValue1;
    public TextView authValue2;
    public TextInputLayout additionalFieldLayout;
    public TextInputEditText additionalField;
    public TextInputEditText amountField;

    public TextInputEditText debitAccountField;
    public TextInputLayout debitAccountLayout;

    public LinearLayout balanceLayout;
    public TextView balanceLabel;
    public TextView balanceText;

    public AppCompatButton proceedButton;
    public AppCompatButton fetchBillButton;
    public String serviceCode="";
    public CustomEditText promoEditText;
    public RelativeLayout promoApplyLayout;
    public RelativeLayout logoLayout;
    public TextView promoMessage;
    public SwitchMaterial promoSwitch;
    public TextInputLayout promoLayout;

    /**
     * The "~"-joined authenticator values from the AUTH_DETAILS argument, built once in
     * onViewCreated and sent as AUTH_DTLS with the bill fetch.
     */
    public String authDetailsJoined="";
    /**
     * The "|"-joined authenticator labels from AUTH_LABELS, built alongside authDetailsJoined and
     * sent as PARAM_NAME.
     */
    public String paramNamesJoined="";

    /**
     * Holds the FETCHNPAY argument. "OP" sets opFetch, which changes how buildDetailRows lists
     * authenticators and how the bbps partial-payment check runs. "RP" stops onViewCreated before
     * any buttons are wired.
     */
    public String fetchMode="";
    /**
     * Holds "Y" only when the fetched due entry has PARTIALPAY = Y; otherwise "". Anything other
     * than "Y" makes validateInput demand the exact bill amount.
     */
    public String partialPayAllowed="";
    /**
     * The display label of the last biller additional field read by showAdditionalChoices; used as
     * the field hint, the dialog title, the validation message and the ADD_PARAM request value.
     */
    public String additionalLabel="";
    /**
     * authLabels and authDetails come from splitting the arguments on "!" and are read in step by
     * index. authLabels needs at least as many entries as authDetails, or the label lookup goes
     * past its end.
     */
    public String[] authLabels;
    public String[] authDetails;
    /**
     * Set from AMOUNT_FRONT = "Y". When false, the bill fetch sends an empty BILL_AMOUNT and skips
     * the amount checks.
     */
    public boolean amountEnabled=false;

    /**
     * Rows of string maps keyed LABEL, VALUE and sometimes HINT, MSG or AMT. buildDetailRows
     * refills it for the confirm sheet and populateResultRows refills it for the receipt;
     * postResult hands the same list to PaymentResultEvent.
     */
    public ArrayList<HashMap<String, String>> detailRows=new ArrayList<>();
    public String displayLabels="";
    public String authDetailsPay="";
    public String billAmount="";

    public String billDate="";
    public String authenticatorDetails="";
    public String dueDate="";
    public String customerName="";
    public String billNumber="";
    public String billId="";
    public String paymentId="";
    /**
     * Set to billAmount on each fetch. When partial payment isn't allowed, validateInput requires
     * the entered amount to equal it numerically.
     */
    public String partialAmount="0";

    public String customerConvFee="0";
    public String earlyPayDiscount="";
    public String billPeriod="";
    public String couConvFee="";
    public String earlyDueDate="";
    public String dueDaysBefore="";
    public String billerId="";
    public String serviceName="";

    public String accountAmountFront="";
    public String netBillAmount="";
    public String bouConvFee="";
    public String earlyBillAmount="";
    public String latePaymentCharges="";
    public String lateFeeAmount="";
    public String authAddValue="";
    public String authAddName="";


    /**
     * The fields below through dueRefNumber are filled from the fetch reply. minBillAmount and
     * maxBillAmount count as "no bound" while empty.
     */
    public String totalDebitAmount="";
    public String effectiveAmount="";
    public String minBillAmount="";
    public String maxBillAmount="";
    public String earlyPayDate="";

    /**
     * The RefNo of the fetch reply, sent back as DUE_REF_NUMBER with every payment request.
     */
    public String dueRefNumber="";
    /**
     * Starts as "2", and handleBillFetch switches it to "4" when a due entry has BILLS_BBPS = Y.
     * postResult puts it in the success result text between refNo and the message.
     */
    public String billerMode="2";
    /**
     * The reference number of the payment reply; it goes into the result message and the success
     * result text.
     */
    public String refNo="";

    public String minAmountDue="";

    /**
     * True only when FETCHNPAY is "OP". buildDetailRows then lists the argument authenticators
     * instead of the fetched display labels.
     */
    public boolean opFetch=false;

    /**
     * Serves both as the preselected row of the choice dialog and as a first-call marker.
     * showAdditionalChoices adds one after each call, and a pick in the dialog overwrites it with
     * the picked index.
     */
    public int selectedChoiceIndex =0;
    /**
     * Reflects the BILLS_BBPS flag of the last due entry read by handleBillFetch. It picks the
     * payment request layout, the confirm rows and the partial-payment rule, and adds the
     * "BBPS_TRF" type to the result.
     */
    public boolean bbpsBiller =false;
    /**
     * The code behind the picked additional choice, sent as ADD_VALUE. It is null when the picked
     * text had no "code|text" form, because paramValueMap has no entry for it.
     */
    public String addValue="";
    /**
     * Maps each choice's display text to its code for entries written as "code|text";
     * showAdditionalChoices refills it on every call, and later entries with the same text
     * overwrite earlier ones.
     */
    public HashMap<String,String> paramValueMap=new HashMap<>();
    /**
     * Set to true once a fetch returns a non-empty DUELIST; nothing here clears it.
     */
    public Boolean hasDues=false;

    /**
     * Re-requests the balance whenever the debit account changes. validateInput stops the request
     * while the debit account field is still empty.
     */
    @Override
    public void onAccountChanged(HashMap<String,String> accountDetails) {
        validateInput("getAccountBalance");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.lc_pay_bill, container, false);
    }

    /**
     * Binds every view, then reads the arguments. The order matters: the "RP" early return happens
     * before the buttons and account spinner are set up, so in that mode neither button has a
     * click handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The service code is forwarded with PaymentResultEvent and ServiceCodeEvent so the
        // receivers know which service finished.
        serviceCode = getArguments().getString("SERVICE_CODE");

        logoLayout=(RelativeLayout) view.findViewById(R.id.bbpsLogoLayout);

        TextView headerLabel = (TextView) view.findViewById(R.id.lblscreen_title);
        headerLabel.setTypeface(AppState.titleFont);

        billerLabel = (TextView) view.findViewById(R.id.lblBiller);
        billerLabel.setTypeface(AppState.labelFont);

        accountLabel = (TextView) view.findViewById(R.id.lblAccount);
        accountLabel.setTypeface(AppState.labelFont);

        billCodeLabel = (TextView) view.findViewById(R.id.lblBillCode);
        billCodeLabel.setTypeface(AppState.labelFont);

        shortNameLabel = (TextView) view.findViewById(R.id.lblShortName);
        shortNameLabel.setTypeface(AppState.labelFont);

        authLabel1 = (TextView) view.findViewById(R.id.lblAuthlabel1);
        authLabel1.setTypeface(AppState.labelFont);

        authLabel2 = (TextView) view.findViewById(R.id.lblAuthlabel2);
        authLabel2.setTypeface(AppState.labelFont);

        // Both authenticator rows start hidden; the argument loop below shows only as many rows as
        // there are values.
        authLabel1.setVisibility(View.GONE);
        authLabel2.setVisibility(View.GONE);

        billerText = (TextView) view.findViewById(R.id.txtBiller);
        billerText.setTypeface(AppState.valueFont);

        accountText = (TextView) view.findViewById(R.id.txtAccount);
        accountText.setTypeface(AppState.valueFont);

        billCodeText = (TextView) view.findViewById(R.id.txtBillCode);
        billCodeText.setTypeface(AppState.valueFont);

        shortNameText = (TextView) view.findViewById(R.id.txtShortName);
        shortNameText.setTypeface(AppState.valueFont);

        authValue1 = (TextView) view.findViewById(R.id.txtAuthval1);
        authValue1.setTypeface(AppState.valueFont);

        authValue2 = (TextView) view.findViewById(R.id.txtAuthval2);
        authValue2.setTypeface(AppState.valueFont);

        authValue1.setVisibility(View.GONE);
        authValue2.setVisibility(View.GONE);

        additionalFieldLayout=(TextInputLayout) view.findViewById(R.id.lblAdditionalfld);

        additionalField=(TextInputEditText) view.findViewById(R.id.edt_additionafld);
        additionalField.setVisibility(View.GONE);

        amountField=(TextInputEditText) view.findViewById(R.id.edt_amount);
        // The amount field starts hidden and is shown later either by the AMOUNT_FRONT argument or
        // by a completed bill fetch.
        amountField.setVisibility(View.GONE);
        debitAccountField=(TextInputEditText) view.findViewById(R.id.edt_debitAc);

        debitAccountLayout=(TextInputLayout) view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.valueFont);

        balanceLayout=(LinearLayout) view.findViewById(R.id.balanceLayout);

        balanceLabel=(TextView) view.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.titleFont);

        balanceText=(TextView) view.findViewById(R.id.avlbalance);
        balanceText.setTypeface(AppState.balanceFont);

        promoMessage = (TextView) view.findViewById(R.id.promo_msg);
        promoMessage.setTypeface(AppState.promoFont);

        promoSwitch = (SwitchMaterial) view.findViewById(R.id.promoSwitch);
        promoLayout=(TextInputLayout) view.findViewById(R.id.promo);
        promoEditText = (CustomEditText) view.findViewById(R.id.edt_promo);
        promoApplyLayout = (RelativeLayout) view.findViewById(R.id.promoApplyLayout);
        // Checking the promo switch opens the promo entry and requests the soft keyboard for it.
        // Unchecking clears the code so the next payment sends an empty PROMOCODE.
        promoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                promoApplyLayout.setVisibility(View.VISIBLE);
                promoEditText.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) promoEditText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(promoEditText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                promoEditText.setText("");
                promoApplyLayout.setVisibility(View.GONE);
            }
        });


        // These four text views also feed requests later: billCodeText becomes BILLID (and
        // BILLER_ID for non-bbps payments) and accountText becomes BILLACCOUNT_ID.
        billerText.setText(getArguments().getString("BILLER_NAME"));
        accountText.setText(getArguments().getString("BILLACCOUNT_ID"));
        billCodeText.setText(getArguments().getString("BILL_CODE"));
        shortNameText.setText(getArguments().getString("SHORT_NAME"));

        fetchMode=getArguments().getString("FETCHNPAY");
        // "OP" only sets a flag and setup continues. "RP" shows a finish message and returns at
        // once, so nothing after this point is initialised for that mode.
        if(fetchMode.equalsIgnoreCase("OP")){

            opFetch=true;
        }
        else if(fetchMode.equalsIgnoreCase("RP")){

            showFinishMessageOnUi("Pay Using Due Bills!");
            return;
        }

        // Any non-empty value turns on the choice field. The actual choices come from BillerInfo
        // in showAdditionalChoices, not from this argument.
        String addFields=getArguments().getString("ADDITIONAL_FILDS");

        if(!addFields.equalsIgnoreCase("")){

            additionalField.setVisibility(View.VISIBLE);
            setupAdditionalField();
        }
        else {

            additionalField.setVisibility(View.GONE);
        }

        String amountFront=getArguments().getString("AMOUNT_FRONT");

        // Only "Y" lets the user type an amount before fetching. Otherwise the field stays hidden
        // and disabled until a fetch fills it and PARTIALPAY decides if it is editable.
        if(amountFront.equalsIgnoreCase("Y")){

            amountEnabled=true;
            amountField.setVisibility(View.VISIBLE);
            amountField.setEnabled(true);
        }
        else {

            amountEnabled=false;
            amountField.setVisibility(View.GONE);
            amountField.setEnabled(false);
        }

        String authLabelValue=getArguments().getString("AUTH_LABELS");
        String authDetailsValue=getArguments().getString("AUTH_DETAILS");

        // Both arguments use "!" between entries, and entry i of one pairs with entry i of the
        // other.
        authLabels=authLabelValue.split("!");
        authDetails=authDetailsValue.split("!");

        // The first pair goes to row 1. Every later pair overwrites row 2, so with three pairs
        // only the first and third are shown, although all of them are joined. For example, labels
        // "A!B" and values "1!2" give authDetailsJoined "1~2" and paramNamesJoined "A|B".
        for(int i=0;i<authDetails.length;i++){

            if(i==0) {
                authLabel1.setVisibility(View.VISIBLE);
                authValue1.setVisibility(View.VISIBLE);
                authLabel1.setText(authLabels[i]);
                authValue1.setText(authDetails[i]);
            }
            else {
                authLabel2.setVisibility(View.VISIBLE);
                authValue2.setVisibility(View.VISIBLE);
                authLabel2.setText(authLabels[i]);
                authValue2.setText(authDetails[i]);
            }

            // Separators are added only before the second and later entries, so the joined strings
            // have no leading or trailing "~" or "|".
            if(i>0){
                authDetailsJoined=authDetailsJoined+"~";
                paramNamesJoined = paramNamesJoined + "|";
            }

            authDetailsJoined=authDetailsJoined+authDetails[i];
            paramNamesJoined = paramNamesJoined + authLabels[i];
        }


        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.valueFont);

        fetchBillButton = (AppCompatButton) view.findViewById(R.id.btn_fetchbill);
        fetchBillButton.setTypeface(AppState.valueFont);

        // Both buttons run only when isClickAllowed passes and route through validateInput, which
        // decides whether the request is actually sent.
        fetchBillButton.setOnClickListener(v -> {
            if(isClickAllowed() ) {
                validateInput("bpInstaPayFetchNew");
            }
        });


        proceedButton.setOnClickListener(v -> {
            if(isClickAllowed() ) {
                validateInput("billdeskInstaPay");
            }
        });
        Spinner accSpinner=(Spinner)  view.findViewById(R.id.debitSpinner);
        // SELECTED_ACC is optional; an empty string is passed when it is absent.
        String selectedAccount = getArguments().containsKey("SELECTED_ACC") ? getArguments().getString("SELECTED_ACC") : "";
        setupCcaAccountSpinner(debitAccountLayout,debitAccountField,accSpinner,selectedAccount);
    }

    /**
     * Turns the additional field into a picker: typing is blocked, a finger lift opens the choice
     * dialog, and focus hides the keyboard. The closing call loads the choices right away.
     */
    public final void setupAdditionalField() {

        // With no key listener the field can't be typed into, so its text only ever comes from a
        // dialog pick.
        additionalField.setKeyListener(null);
        // Returning true after opening the dialog consumes the touch. Other events return false
        // and keep normal handling; any exception is recorded and the touch isn't consumed.
        additionalField.setOnTouchListener((v, event) -> {

            try {
                if(event.getAction() == MotionEvent.ACTION_UP){

                    if(isClickAllowed() ) {
                        showAdditionalChoices();
                        return true;
                    }
                }
            }
            catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return false;
        });

        additionalField.setOnFocusChangeListener((view, hasFocus) -> {

            if (hasFocus) {
                InputMethodManager imm =
                        (InputMethodManager) view.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        // On this first call the text is empty and selectedChoiceIndex is 0, so it only loads the
        // choices and the label without opening a dialog.
        showAdditionalChoices();
    }

    /**
     * Loads the choices from the current biller's BILLS_ADDIT_FIELDS and either skips the dialog
     * (on the first call) or shows a single-choice dialog. A pick fills the field and addValue.
     */
    public void showAdditionalChoices(){

        try {
            List<String> items = new ArrayList<String>();
            // Each call re-reads the biller data and rebuilds items from scratch, while
            // paramValueMap keeps earlier entries.
            JSONObject currentBiller = (JSONObject) BillerInfo.getInfo();
            org.json.simple.JSONArray additionalFields = (org.json.simple.JSONArray) currentBiller.get("BILLS_ADDIT_FIELDS");

            // Items from every additional field are merged into one list, while the hint and
            // dialog title take the label of the last field.
            if (additionalFields != null && additionalFields.size() > 0) {

                Iterator<JSONObject> iterator = additionalFields.iterator();

                while (iterator.hasNext()) {

                    JSONObject field = iterator.next();
                    additionalLabel = String.valueOf(field.get("BILLS_DISPLAY_LABEL"));
                    additionalFieldLayout.setHint(additionalLabel);

                    String values = String.valueOf(field.get("BILLS_VALID_REGEX"));

                    // The BILLS_VALID_REGEX value is read as a "~"-separated choice list. For
                    // example, "01|Monthly~02|Yearly" gives items Monthly and Yearly, and maps
                    // Monthly to 01. An entry without "|" is shown as is and has no code.
                    String[] choices = values.split("~");

                    for (int i = 0; i < choices.length; i++) {
                        if (choices[i].contains("|")) {

                            String[] parts = choices[i].split("\\|");
                            items.add(parts[1]);
                            paramValueMap.put(parts[1], parts[0]);
                        } else {
                            items.add(choices[i]);
                        }
                    }
                }
            }

            // This branch is hit only while the field is empty, the list has items and the index
            // is still 0, which on the shown paths is the call made by setupAdditionalField. It
            // resets the text and addValue instead of showing the dialog.
            if (String.valueOf(additionalField.getText()).equalsIgnoreCase("") && items.size() > 0 && selectedChoiceIndex == 0) {

                selectedChoiceIndex = 0;
                additionalField.setText("");
                addValue = "";
            } else {

                // The dialog can only be left by picking an item or pressing the positive button
                // labelled "Cancel", which does nothing beyond closing it, because
                // setCancelable(false) blocks back and outside taps.
                final CharSequence[] choiceItems = items.toArray(new CharSequence[items.size()]);
                Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle(additionalLabel)
                        .setPositiveButton("Cancel", (dialog1, which) -> {
                        })
                .setSingleChoiceItems(choiceItems, selectedChoiceIndex, (dialog12, index) -> {

                    // Get the selected item text string from array
                    String selectedItem = String.valueOf(choiceItems[index]);
                    additionalField.setText(selectedItem);
                    // addValue takes the code for the picked text; for a plain choice with no
                    // "code|text" form the map returns null.
                    addValue = paramValueMap.get(selectedItem);
                    selectedChoiceIndex = index;
                    dialog12.dismiss();
                }).setCancelable(false).show();
                // With secure screens enabled, FLAG_SECURE keeps the dialog window out of
                // screenshots and recordings.
                if (AppState.secureScreenEnabled)
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
            }
            // This runs right after the dialog is shown, before any pick. So the first call leaves
            // the index at 1, and a later pick resets it to the picked row when its callback
            // fires.
            selectedChoiceIndex += 1;
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Every reply first passes a session check. It is then routed by action name. Balance and
     * fetch replies are applied on the UI thread. Payment replies split into error handling and
     * success handling by flowStep. OTP replies only report errors.
     */
    @Override
    public void onServiceResponse(String actionType, JSONObject responseMap) {

        // An expired session stops all handling, so no fields or views change for that reply.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }

        if (actionType.equalsIgnoreCase("getAccountBalance")) {

            if(hasError())
                showErrorOnUi(getErrorMessage());
            else
                getActivity().runOnUiThread(() -> showBalance(responseMap));

        } else if (actionType.equalsIgnoreCase("bpInstaPayFetchNew")) {

            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {

                getActivity().runOnUiThread(() -> handleBillFetch(responseMap));

            }
            return;
        } else if (actionType.equalsIgnoreCase("billdeskInstaPay")) {

            if(hasError()){

                // A blocked or locked MPIN is detected by a case-insensitive text search of
                // errorMessage and gets its own screen instead of the generic error.
                if(responseMap.containsKey("errorMessage") && ( String.valueOf(responseMap.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(responseMap.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED") )) {
                    showMpinBlockedOnUi();
                }
                else {
                    // Before step "3" any error is shown as a plain error. At step "3" a non-final
                    // error becomes a confirm message so the user can retry. A final error closes
                    // the active dialog and posts a result.
                    if (!flowStep.equalsIgnoreCase("3"))
                        showErrorOnUi(getErrorMessage());
                    else {
                        if (!isFinalResponse())
                            if (flowStep.equalsIgnoreCase("3"))
                                showConfirmMessageOnUi(getErrorMessage());
                            else
                                showErrorOnUi(getErrorMessage());
                        else {
                            dismissActiveDialog();

                            // A final reply with code "P" and a RefNo is posted as pending with
                            // receipt rows and the reference. "P" without RefNo, or any other
                            // code, is posted with the error text and no response. A reply with no
                            // responseCode is posted as "F".
                            if (responseMap.containsKey("responseCode")) {
                                if (String.valueOf(responseMap.get("responseCode")).equalsIgnoreCase("P")) {
                                    if (responseMap.containsKey("RefNo")) {
                                        populateResultRows(responseMap);

                                        refNo = String.valueOf(responseMap.get("RefNo"));

                                        postResult(String.valueOf(responseMap.get("responseCode")),
                                                "Reference No :" + refNo, responseMap);

                                    }
                                    else
                                        postResult(String.valueOf(responseMap.get("responseCode")),
                                                getErrorMessage(), null);

                                } else {

                                    postResult(String.valueOf(responseMap.get("responseCode")),
                                            getErrorMessage(), null);
                                }
                            } else {

                                postResult("F",
                                        getErrorMessage(), null);
                            }
                        }
                    }
                }

                return;
            }
            else {

                // Step "1" success shows the confirm sheet built from the fetched bill and puts
                // the fetch button back in place of proceed. Step "2" is passed to the base step
                // handler. Any other step is treated as the final reply.
                if(flowStep.equalsIgnoreCase("1")){

                    buildDetailRows();
                    showConfirmSheetOnUi(detailRows,responseMap,false,true,actionType,"TRANSACTION");
                    getActivity().runOnUiThread(() -> showFetchButton());
                }
                else if(flowStep.equalsIgnoreCase("2")){

                    handleFrmNextStepTxnOnUi(responseMap,actionType);


                }
                else {

                    dismissActiveDialog();

                    // A final reply with RefNo but also errorMessage is posted as "F" with both
                    // texts. Without errorMessage it is posted with its responseCode and receipt
                    // rows. With no RefNo at all, an alert is shown whose OK posts a
                    // ServiceCodeEvent.
                    if(responseMap.containsKey("RefNo")) {
                        if(responseMap.containsKey("errorMessage"))
                            postResult("F",
                                    String.valueOf(responseMap.get("errorMessage"))+"\nReference No :" + String.valueOf(responseMap.get("RefNo")),null);
                        else {
                            refNo = String.valueOf(responseMap.get("RefNo"));
                            populateResultRows(responseMap);

                            postResult(String.valueOf(responseMap.get("responseCode")),
                                    "Reference No :" + refNo, responseMap);

                        }
                    }
                    else
                        showErrorMessage(AppConstants.MSG_REQUEST_FAILED);



                }
            }


        }


        else if (actionType.equalsIgnoreCase("generateFinTxnOtp")) {

            // OTP generation replies are acted on here only when they carry an error.
            if(hasError())
                showErrorOnUi(getErrorMessage());

        }

    }


    /**
     * Shows the balance panel. The " ` " prefix before the formatted amount is removed again by
     * stripAmountFormatting when validateInput compares amounts against this text.
     */
    private void showBalance(JSONObject balanceData) {

        balanceLayout.setVisibility(View.VISIBLE);
        balanceText.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(balanceData.get("AvailBal"))));
    }


    public final void populateResultRows(JSONObject responseMap) {

        detailRows.clear();

        String message=(String) responseMap.get("MESSAGE");
        // MESSAGE has to be present and contain "~". Both the split and the read of the second
        // half run outside the per-row try, so a malformed MESSAGE throws from here.
        String[] mgsValues=message.split("~");

        String recKey=mgsValues[0];

        String[] receiptKeys=recKey.split("@@@");

        String recValue=mgsValues[1];

        String[] receiptVlues=recValue.split("@@@");


        // The row count follows the values. Extra keys are ignored, a value with no key becomes a
        // MSG row, and a row where both key and value are empty is skipped.
        for(int i=0;i<receiptVlues.length;i++) {

            try{

                HashMap<String, String> receiptMap = new HashMap<>();
                receiptMap.clear();

                if (receiptKeys.length > i && receiptKeys[i] != null && !receiptKeys[i].equalsIgnoreCase(""))
                    receiptMap.put("LABEL", receiptKeys[i]);

                // VALUE is set only when a LABEL exists, so a labelled row with an empty value
                // keeps just its LABEL.
                if (receiptMap.containsKey("LABEL")) {

                    if (receiptVlues.length > i && receiptVlues[i] != null && !receiptVlues[i].equalsIgnoreCase(""))
                        receiptMap.put("VALUE", receiptVlues[i]);
                }
                else {

                    if (receiptVlues.length > i && receiptVlues[i] != null && !receiptVlues[i].equalsIgnoreCase(""))
                        receiptMap.put("MSG", receiptVlues[i]);
                }

                if(receiptMap.size()>0)
                    detailRows.add(receiptMap);
            }
            catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

    }


    /**
     * Marks session, transaction and home data stale, picks a title by result code, logs the
     * outcome and posts a sticky PaymentResultEvent, which EventBus also delivers to subscribers
     * that register later.
     */
    public final void postResult(String resultCode,String message,JSONObject responseMap) {

        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;
        AppState.homeDataStale = true;

        String resultTitle="Successful!!";

        String resultText="";
        // Only "S" with a response builds the success text "refNo#@#billerMode#@#MESSAGE"; "P"
        // only changes the title, and every other code is treated as a failure.
        if (resultCode.equalsIgnoreCase("S")) {

            if(responseMap!=null)
                resultText=refNo+"#@#"+billerMode+"#@#"+String.valueOf(responseMap.get("MESSAGE"));
        } else {
            if(resultCode.equalsIgnoreCase("P"))
                resultTitle="Payment in progress!";
            else
                resultTitle="Sorry Try Again!";

        }

        // The posted type string is nType + "#@#" + resultText. For example, a bbps success with
        // refNo R1 gives "BBPS_TRF#@#R1#@#4#@#<MESSAGE>", while a non-bbps failure gives just
        // "#@#".
        String nType="";

        if(bbpsBiller)
            nType="BBPS_TRF";

        logPaymentEvent(resultCode);
        EventBus.getDefault().postSticky(
                new PaymentResultEvent(serviceCode,resultCode,
                        resultTitle,message,
                        detailRows,false,nType+"#@#"+resultText,null));
    }

    /**
     * Logs a PAY_BILLS analytics event with the entered amount, billerId and a status mapped from
     * the code: S gives SUCCESS, P gives PENDING and anything else gives FAILED. Failures are
     * recorded, not thrown.
     */
    public final void logPaymentEvent(String resultCode){

        try{
            Bundle  params = new Bundle();
            params.putString("SERVICE_CODE", "PAY_BILLS");
            params.putString("AMOUNT", stripAmountFormatting(String.valueOf(amountField.getText())));
            params.putString("BILLER_ID", billerId);
            if (resultCode.equalsIgnoreCase("S")) {
                params.putString("STATUS", "SUCCESS");
            } else {
                if (resultCode.equalsIgnoreCase("P")){
                    params.putString("STATUS", "PENDING");
                }else{
                    params.putString("STATUS", "FAILED");
                }
            }

            analytics.logEvent("PAY_BILLS", params);
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Adds the action-specific fields to the base request. The fetch uses the argument data and
     * the picked choice. The payment uses the fetched bill fields, the entered amount, the current
     * flowStep and, at step "3", the PIN and OTP.
     */
    @Override
    public JSONObject addRequestParams( String actionType, JSONObject request) {

        String ipValue = NetworkUtils.getIpAddress(true);
        if (ipValue == null || ipValue.trim().equalsIgnoreCase(""))
            ipValue = "0.0.0.0";

        if (actionType.equalsIgnoreCase("getAccountBalance")) {

            // Spaces are removed from the displayed debit account number before it is sent; the
            // payment request does the same.
            request.put("ACC_NUM", String.valueOf(debitAccountField.getText()).replace(" ",""));

        } else if (actionType.equalsIgnoreCase("bpInstaPayFetchNew")) {

            request.put("DEVICEIP", ipValue);
            request.put("ADD_VALUE", addValue);
            request.put("ADD_PARAM", additionalLabel);
            request.put("BILLFETCHPAY", fetchMode);

            // The amount is sent with the fetch only when the user could enter it up front;
            // otherwise BILL_AMOUNT is empty.
            if(amountEnabled) {
                request.put("BILL_AMOUNT", stripAmountFormatting(String.valueOf(amountField.getText())));
            }
            else
                request.put("BILL_AMOUNT", "");

            request.put("AUTH_DTLS", authDetailsJoined);

            request.put("BILLID", String.valueOf(billCodeText.getText()));
            request.put("PARAM_NAME", paramNamesJoined);
            request.put("BILLACCOUNT_ID", String.valueOf(accountText.getText()));



        } else if (actionType.equalsIgnoreCase("billdeskInstaPay")) {

            // The two payment branches differ only in BILLER_ID. bbps billers send the fetched
            // billerId, and other billers send the text of billCodeText.
            request.put("FRM_KEY", getCollectionPayload());

            int inputID=0;

            if(bbpsBiller) {
                // Fetched BILLS_AUTHENTICATORS_DETAILS take priority over the argument values.
                // Either list is sent as FIELD1, FIELD2 and so on, numbered from 1, and INPUTCOUNT
                // carries the count. For example, "x!y" gives FIELD1=x, FIELD2=y and INPUTCOUNT
                // "2".
                if(!authenticatorDetails.equalsIgnoreCase("")){

                    String[] fields =authenticatorDetails.split("!");

                    for(int k=0;k<fields.length;k++){
                        int pos=k+1;
                        request.put("FIELD" + pos, fields[k]);
                        inputID=inputID+1;
                    }
                }
                else {
                    for (int k = 0; k < authDetails.length; k++) {

                        int pos=k+1;
                        request.put("FIELD" + pos, authDetails[k]);
                        inputID=inputID+1;
                    }
                }

                request.put("INPUTCOUNT", String.valueOf(inputID));
                request.put("BILLS_NUMBER", billNumber);
                request.put("DATA_BLOCK", "");
                request.put("BILLER_ACCOUNT_ID", "");
                request.put("REG_REQD", "0");
                request.put("BILLER_SHORT_NAME", "");
                request.put("NICK_NAME", "");
                request.put("BILLS_DUE_DATE", dueDate);
                request.put("BILLER_ID", billerId);
                request.put("BILL_ID", billId);
                request.put("DEBIT_ACC_NUM", String.valueOf(debitAccountField.getText()).replace(" ",""));
                request.put("PAYMENT_ID", paymentId);
                request.put("TYPE_OF_PAY", "I");
                request.put("BILLS_PAYMENTAMOUNT", stripAmountFormatting(String.valueOf(amountField.getText())));
                request.put("DEVICEIP", ipValue);
                request.put("DUE_REF_NUMBER", dueRefNumber);
                // CONFIRM_REQ tells the server which flow step this request belongs to;
                // onServiceResponse reads the same flowStep to handle the reply.
                request.put("CONFIRM_REQ", flowStep);
                request.put("PROMOCODE", String.valueOf(promoEditText.getText()));

                // The PIN and OTP are sent only at step "3" and cleared right after, so a later
                // request doesn't carry them again.
                if(flowStep.equalsIgnoreCase("3")) {
                    request.put("TRAN_PIN", mpinValue);
                    request.put("OTP", otpValue);

                    otpValue="";
                    mpinValue="";
                }



            }
            else {

                if(!authenticatorDetails.equalsIgnoreCase("")){

                    String[] fields =authenticatorDetails.split("!");

                    for(int k=0;k<fields.length;k++){

                        int pos=k+1;
                        request.put("FIELD" + pos, fields[k]);
                        inputID=inputID+1;
                    }
                }
                else {

                    for (int k = 0; k < authDetails.length; k++) {

                        int pos=k+1;
                        request.put("FIELD" + pos, authDetails[k]);
                        inputID=inputID+1;
                    }
                }

                request.put("INPUTCOUNT", String.valueOf(inputID));
                request.put("BILLS_NUMBER", billNumber);
                request.put("DATA_BLOCK", "");
                request.put("BILLER_ACCOUNT_ID", "");
                request.put("REG_REQD", "0");
                request.put("BILLER_SHORT_NAME", "");
                request.put("NICK_NAME", "");
                request.put("BILLS_DUE_DATE", dueDate);
                request.put("BILLER_ID", String.valueOf(billCodeText.getText()));
                request.put("BILL_ID", billId);

                request.put("DEBIT_ACC_NUM", String.valueOf(debitAccountField.getText()).replace(" ",""));
                request.put("PAYMENT_ID", paymentId);
                request.put("TYPE_OF_PAY", "I");
                request.put("BILLS_PAYMENTAMOUNT", stripAmountFormatting(String.valueOf(amountField.getText())));
                request.put("DEVICEIP", ipValue);
                request.put("DUE_REF_NUMBER", dueRefNumber);
                request.put("CONFIRM_REQ", flowStep);
                request.put("PROMOCODE", String.valueOf(promoEditText.getText()));

                // Same PIN and OTP handling as in the bbps branch above.
                if(flowStep.equalsIgnoreCase("3")) {
                    request.put("TRAN_PIN", mpinValue);
                    request.put("OTP", otpValue);

                    otpValue="";
                    mpinValue="";
                }

            }
        }

        return request;

    }


    /**
     * Shows a non-cancellable alert with the app name as title; its OK button posts a
     * ServiceCodeEvent for this service.
     */
    private void showAlertDialog(String alertMessage) {

        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(alertMessage)
                .setPositiveButton("OK", (dialog1, whichButton) -> onAlertOk(dialog1, whichButton)).setCancelable(false).show();
        if (AppState.secureScreenEnabled)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void onAlertOk(DialogInterface dialogInterface, int whichButton) {

        // Sticky, so a subscriber that registers after this post still receives the service code.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }


    /**
     * Runs the alert on the UI thread, so it can be called from the service response path.
     * Exceptions such as a detached activity are recorded instead of thrown.
     */
    public void showErrorMessage(String message) {

        try{
            getActivity().runOnUiThread(() -> showAlertDialog(message));
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Checks the inputs for one action and returns early with a message on the first failure;
     * requestService at the end runs only when every check for that action passes. Unknown action
     * names skip all checks.
     */
    public final void validateInput(String actionType) {

        if (actionType.equalsIgnoreCase("getAccountBalance")) {

            // A balance request is only sent once a debit account has been picked.
            if (debitAccountField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account",debitAccountField);
                return;
            }
        }
        else  if(actionType.equalsIgnoreCase("bpInstaPayFetchNew")){

            // The choice is required only while the choice field is visible, that is, when
            // ADDITIONAL_FILDS was non-empty.
            if (additionalField.getVisibility() == View.VISIBLE && additionalField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select "+additionalLabel,additionalField);
                return;
            }

            if(amountEnabled) {
                if (amountField.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter the Amount ",amountField);
                    return;
                }
            }

            // An empty balance text means no balance has been loaded yet, and the fetch is refused
            // with the same message as a low balance.
            if (balanceText.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return;
            }

            // Both numbers are parsed with BigDecimal after formatting is removed; text that still
            // isn't numeric makes the constructor throw.
            if(amountEnabled && !amountField.getText().toString().equalsIgnoreCase("")) {

                BigDecimal amountValueBig = new BigDecimal(
                        stripAmountFormatting(String.valueOf(amountField.getText())));
                BigDecimal avlBalanceBig = new BigDecimal(
                        stripAmountFormatting(String.valueOf(balanceText.getText())).trim());

                // compareTo returning less than 1 means the amount is zero or negative, so 0 is
                // rejected. An amount of 500 against a balance of 400 fails the next check.
                if (amountValueBig.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Amount should be greater than zero",amountField);
                    return;
                }
                if (amountValueBig.compareTo(avlBalanceBig) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ",amountField);
                    return;
                }
            }
        }
        else  if(actionType.equalsIgnoreCase("billdeskInstaPay")){

            // The bounds apply only when the fetch supplied them, and an empty amount counts as 0.
            // Commas, backticks and spaces are removed from both sides. For example, a minimum of
            // "1,000.00" and an entry of 999 gives "Amount cannot be less then 1000.00".
            if(!minBillAmount.trim().equalsIgnoreCase("")){

                if(stripAmountFormatting(String.valueOf(amountField.getText())).equalsIgnoreCase(""))
                    effectiveAmount="0";
                else
                    effectiveAmount=stripAmountFormatting(String.valueOf(amountField.getText()));

                String minBillAmount1 = minBillAmount.replace(",", "");
                String minBillAmount2 = minBillAmount1.replace("`", "");
                String minBillAmount3 = minBillAmount2.replace(" ", "");

                String effAmount1 = effectiveAmount.replace(",", "");
                String effAmount2 = effAmount1.replace("`", "");
                String effAmount3 = effAmount2.replace(" ", "");


                if(new BigDecimal(
                        effAmount3).compareTo(new BigDecimal(minBillAmount3))==-1){

                    showErrorOnUi("Amount cannot be less then "+minBillAmount3);
                    return;
                }
            }

            // Same cleanup as for the minimum; an amount above the maximum is refused.
            if(!maxBillAmount.trim().equalsIgnoreCase("")){

                if(stripAmountFormatting(String.valueOf(amountField.getText())).equalsIgnoreCase(""))
                    effectiveAmount="0";
                else
                    effectiveAmount=stripAmountFormatting(String.valueOf(amountField.getText()));

                String maxBillAmount1 = maxBillAmount.replace(",", "");
                String maxBillAmount2 = maxBillAmount1.replace("`", "");
                String maxBillAmount3 = maxBillAmount2.replace(" ", "");

                String effAmount1 = effectiveAmount.replace(",", "");
                String effAmount2 = effAmount1.replace("`", "");
                String effAmount3 = effAmount2.replace(" ", "");

                if(new BigDecimal(
                        effAmount3).compareTo(new BigDecimal(maxBillAmount3))==1){

                    showErrorOnUi("Amount cannot be more then "+maxBillAmount3);
                    return;
                }
            }

            // The entered amount must match the stored amount exactly when partial payment is not possible
            if(!bbpsBiller){
                // For non-bbps billers the exact-amount rule applies only when the fetch returned
                // a bill number. BigDecimal.compareTo ignores scale, so a partialAmount of
                // "1,250.00" and an entry of 1250 count as equal and pass.
                if(billNumber!=null && !billNumber.equalsIgnoreCase("")){
                    if(!partialPayAllowed.equalsIgnoreCase("Y")){

                        if(partialAmount.equalsIgnoreCase(""))
                            partialAmount="0";

                        partialAmount = partialAmount.replace(",", "");
                        partialAmount = partialAmount.replace("`", "");
                        partialAmount = partialAmount.replace(" ", "");

                        String effAmount1 = stripAmountFormatting(String.valueOf(amountField.getText())).replace("`", "");
                        String effAmount2 = effAmount1.replace(" ", "");

                        if(new BigDecimal(
                                partialAmount.trim()).compareTo(new BigDecimal(effAmount2))!=0){

                            showErrorOnUi("Partial Payment not Allowed");
                            return;
                        }
                    }
                }
            }
            else {
                // For bbps billers the exact-amount rule applies only in "OP" mode. Both inner
                // branches run the same comparison, whether or not a bill number was fetched.
                if(fetchMode.equalsIgnoreCase("OP")){

                    if(billNumber!=null && !billNumber.equalsIgnoreCase("")){
                        if(!partialPayAllowed.equalsIgnoreCase("Y")){

                            if(partialAmount.equalsIgnoreCase(""))
                                partialAmount="0";

                            partialAmount = partialAmount.replace(",", "");
                            partialAmount = partialAmount.replace("`", "");
                            partialAmount = partialAmount.replace(" ", "");

                            String effAmount1 = stripAmountFormatting(String.valueOf(amountField.getText())).replace("`", "");
                            String effAmount2 = effAmount1.replace(" ", "");

                            if(new BigDecimal(
                                    partialAmount.trim()).compareTo(new BigDecimal(effAmount2))!=0){

                                showErrorOnUi("Partial Payment not Allowed");
                                return;
                            }
                        }
                    }
                    else {
                        if(!partialPayAllowed.equalsIgnoreCase("Y")){

                            if(partialAmount.equalsIgnoreCase(""))
                                partialAmount="0";

                            partialAmount = partialAmount.replace(",", "");
                            partialAmount = partialAmount.replace("`", "");
                            partialAmount = partialAmount.replace(" ", "");

                            String effAmount1 = stripAmountFormatting(String.valueOf(amountField.getText())).replace("`", "");
                            String effAmount2 = effAmount1.replace(" ", "");

                            if(new BigDecimal(
                                    partialAmount.trim()).compareTo(new BigDecimal(effAmount2))!=0){

                                showErrorOnUi("Partial Payment not Allowed");
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when every check for the action passed.
        requestService(actionType);


    }

    /**
     * Applies a fetch reply. A biller alert can stop it or warn first. Then every DUELIST entry is
     * copied into the shared fields, and finally the screen switches from the fetch button to the
     * amount field and the proceed button.
     */
    private void handleBillFetch(JSONObject billData) {

        String billerAct = "";
        String billerFlg="";
        // BILLS_ALERT holds JSON as a string, so it is parsed separately. Text that doesn't parse
        // leaves the flag empty and the fetch goes on as if no alert were set.
        if (billData.containsKey("BILLS_ALERT")) {
            billerAct = String.valueOf(billData.get("BILLS_ALERT"));
            JSONParser billerParser = new JSONParser();
            try {
                JSONObject alertObject = (JSONObject) billerParser.parse(billerAct);
                billerFlg = String.valueOf(alertObject.get("BILLER_ALLOWED"));

            } catch (ParseException e) {
                billerFlg = "";
            }
        }

        // "STOP" ends the flow before any field is filled. "WARNING" shows a proceed or cancel
        // dialog and keeps filling the fields meanwhile, since the dialog does not block this
        // method.
        if (!billerFlg.equalsIgnoreCase("") && billerFlg.equalsIgnoreCase("STOP")) {
            showFinishMessageOnUi("This biller is currently in inactive status. Please try again later");
            return;
        }else if (!billerFlg.equalsIgnoreCase("") && billerFlg.equalsIgnoreCase("WARNING")) {
            showWarningDialog("This biller is currently in fluctuating status. Chances of your payment being successful are low");
        }

        // Stored even when RefNo is missing, in which case String.valueOf turns the null into
        // "null".
        dueRefNumber=String.valueOf(billData.get("RefNo"));

        org.json.simple.JSONArray dueArray = (org.json.simple.JSONArray) billData.get("DUELIST");


        // With no due entries, the fields keep their previous values, but the button swap below
        // still happens.
        if(dueArray!=null && dueArray.size()>0){

            hasDues=true;
            Iterator<JSONObject> iterator = dueArray.iterator();


            // Each entry overwrites the same fields, so with several dues the values of the last
            // one remain. bbpsBiller can go back to false while billerMode stays "4".
            while (iterator.hasNext()) {

                JSONObject w = (JSONObject) iterator.next();

                if(w.containsKey("BILLS_BBPS") && w.get("BILLS_BBPS").toString().equalsIgnoreCase("Y")){
                    bbpsBiller=true;
                    billerMode="4";

                }
                 else
                     bbpsBiller=false;

                // Missing keys default to "NA" for values that are only displayed, and to "" for
                // values whose emptiness is tested later, such as billNumber, dueDate, billId, the
                // min and max bounds and authenticatorDetails.
                if(w.containsKey("BILL_PERIOD"))
                    billPeriod=w.get("BILL_PERIOD").toString();
                else
                    billPeriod="NA";



                if(w.containsKey("BILLS_NUMBER"))
                    billNumber=w.get("BILLS_NUMBER").toString();
                else
                    billNumber="";

                if(w.containsKey("BILLS_DUE_DATE"))
                    dueDate=w.get("BILLS_DUE_DATE").toString();
                else
                    dueDate="";

                if(w.containsKey("CUST_NAME"))
                    customerName=w.get("CUST_NAME").toString();
                else
                    customerName="";


                if(w.containsKey("BILLS_EARLY_DISCOUNT"))
                    earlyPayDiscount=w.get("BILLS_EARLY_DISCOUNT").toString();
                else
                    earlyPayDiscount="NA";

                if(w.containsKey("COU_CONV_FEE"))
                     couConvFee=w.get("COU_CONV_FEE").toString();
                else
                    couConvFee="NA";

                if(w.containsKey("REFERENCE_ID"))
                    paymentId=w.get("REFERENCE_ID").toString();
                else
                    paymentId="NA";

                // The amount field is filled only when the reply has a non-empty BILLS_AMOUNT.
                // Otherwise billAmount becomes "0" and the field keeps whatever it held.
                if(w.containsKey("BILLS_AMOUNT") && !w.get("BILLS_AMOUNT").toString().equalsIgnoreCase("")) {
                    billAmount = w.get("BILLS_AMOUNT").toString();
                    amountField.setText(w.get("BILLS_AMOUNT").toString());
                }
                else {

                    billAmount="0";
                }
                // The exact-payment check in validateInput compares against this copy of
                // billAmount.
                partialAmount=billAmount;


                if(w.containsKey("BILLS_DUE_DAYS_BEFORE"))
                    dueDaysBefore=w.get("BILLS_DUE_DAYS_BEFORE").toString();
                else
                    dueDaysBefore="NA";



                // Only PARTIALPAY = Y leaves the amount editable; otherwise the fetched amount is
                // locked.
                if(w.containsKey("PARTIALPAY") && w.get("PARTIALPAY").toString().equalsIgnoreCase("Y")){

                    partialPayAllowed=w.get("PARTIALPAY").toString();
                    amountField.setEnabled(true);
                }
                else {

                    partialPayAllowed="";
                    amountField.setEnabled(false);
                }

                if(w.containsKey("CUST_CONV_FEE"))
                    customerConvFee=w.get("CUST_CONV_FEE").toString();
                else
                    customerConvFee="0";

                if(w.containsKey("BILLS_DISPLAY_LABEL"))
                    displayLabels=w.get("BILLS_DISPLAY_LABEL").toString();
                else
                    displayLabels="NA";

                if(w.containsKey("BILLER_ID"))
                    billerId=w.get("BILLER_ID").toString();
                else
                    billerId="NA";


                if(w.containsKey("BILLS_AUTH_DTLS_PAY"))
                    authDetailsPay=w.get("BILLS_AUTH_DTLS_PAY").toString();
                else
                    authDetailsPay="NA";

                // When present, this "!"-separated list replaces the argument values as the FIELDn
                // entries of the payment request.
                if(w.containsKey("BILLS_AUTHENTICATORS_DETAILS"))
                    authenticatorDetails=w.get("BILLS_AUTHENTICATORS_DETAILS").toString();
                else
                    authenticatorDetails="";


                if(w.containsKey("BILLS_SERVICE_NAME"))
                    serviceName=w.get("BILLS_SERVICE_NAME").toString();
                else
                    serviceName="NA";


                if(w.containsKey("BILLS_ACC_AMT_FRONT"))
                    accountAmountFront=w.get("BILLS_ACC_AMT_FRONT").toString();
                else
                    accountAmountFront="NA";

                if(w.containsKey("NET_BILL_AMOUNT"))
                    netBillAmount=w.get("NET_BILL_AMOUNT").toString();
                else
                    netBillAmount="NA";

                if(w.containsKey("BOU_CONV_FEE"))
                    bouConvFee=w.get("BOU_CONV_FEE").toString();
                else
                    bouConvFee="NA";

                if(w.containsKey("BILLS_EARLY_BILL_AMOUNT"))
                    earlyBillAmount=w.get("BILLS_EARLY_BILL_AMOUNT").toString();
                else
                    earlyBillAmount="NA";

                if(w.containsKey("BILLS_AUTHENTICATORS_ADD_VALUE"))
                    authAddValue=w.get("BILLS_AUTHENTICATORS_ADD_VALUE").toString();
                else
                    authAddValue="NA";

                if(w.containsKey("BILLS_AUTHENTICATORS_ADD_NAME"))
                    authAddName=w.get("BILLS_AUTHENTICATORS_ADD_NAME").toString();
                else
                    authAddName="NA";

                if(w.containsKey("TOTAL_DEBIT_AMOUNT"))
                    totalDebitAmount=w.get("TOTAL_DEBIT_AMOUNT").toString();
                else
                    totalDebitAmount="NA";


                if(w.containsKey("LATE_PYMT_CHARGES"))
                    latePaymentCharges=w.get("LATE_PYMT_CHARGES").toString();
                else
                    latePaymentCharges="NA";

                if(w.containsKey("LATE_FEE_AMT"))
                    lateFeeAmount=w.get("LATE_FEE_AMT").toString();
                else
                    lateFeeAmount="NA";


                if(w.containsKey("BILL_ID"))
                    billId=w.get("BILL_ID").toString();
                else
                    billId="";

                if(w.containsKey("BILLS_EARLY_DUE_DATE"))
                    earlyPayDate=w.get("BILLS_EARLY_DUE_DATE").toString();
                else
                    earlyPayDate="";


                if(w.containsKey("BILLS_PAY_MIN_AMOUNT"))
                    minBillAmount=w.get("BILLS_PAY_MIN_AMOUNT").toString();
                else
                    minBillAmount="";

                if(w.containsKey("BILLS_PAY_MAX_AMOUNT"))
                    maxBillAmount=w.get("BILLS_PAY_MAX_AMOUNT").toString();
                else
                    maxBillAmount="";


                if(w.containsKey("MIN_AMOUNT_DUE"))
                    minAmountDue=w.get("MIN_AMOUNT_DUE").toString();
                else
                    minAmountDue="";


            }

        }


        // Swapping the buttons makes the next tap go to the payment path. A successful step "1"
        // reply swaps them back through showFetchButton.
        fetchBillButton.setVisibility(View.GONE);
        amountField.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.VISIBLE);


    }


    /**
     * Used after the step "1" confirm sheet is shown: the fetch button returns and proceed is
     * hidden, so a fresh fetch comes before another payment request.
     */
    private void showFetchButton(){

        fetchBillButton.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.GONE);
    }



    /**
     * Rebuilds detailRows for the confirm sheet. The first row is always the debit account,
     * carrying the layout hint. bbps billers then get a long list of bill fields, with "NA" filled
     * in for empty dates and ids; other billers get only the authenticators and the amount.
     */
    public final void buildDetailRows(){

        detailRows.clear();
        HashMap<String, String> receiptMap1 = new HashMap<>();
        receiptMap1.put("LABEL", getResources().getString(R.string.from));
        receiptMap1.put("VALUE", String.valueOf(debitAccountField.getText()));
        receiptMap1.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        detailRows.add(receiptMap1);


        // bbps rows use the fetched fields. billDate and earlyDueDate are not set by
        // handleBillFetch, so they show "NA" unless filled elsewhere.
        if(bbpsBiller){

            HashMap<String, String> receiptMap2 = new HashMap<>();
            receiptMap2.put("LABEL", getResources().getString(R.string.biller_id));
            receiptMap2.put("VALUE",billerId);

            detailRows.add(receiptMap2);

            HashMap<String, String> receiptMap3 = new HashMap<>();
            receiptMap3.put("LABEL", getResources().getString(R.string.bill_date));
            if(!billDate.equalsIgnoreCase(""))
                receiptMap3.put("VALUE", billDate);
            else
                receiptMap3.put("VALUE", "NA");
            detailRows.add(receiptMap3);


            HashMap<String, String> receiptMapDD = new HashMap<>();
            receiptMapDD.put("LABEL", getResources().getString(R.string.bills_due_date));
            if(!dueDate.equalsIgnoreCase(""))
                receiptMapDD.put("VALUE", dueDate);
            else
                receiptMapDD.put("VALUE", "NA");
            detailRows.add(receiptMapDD);


            HashMap<String, String> receiptMap5 = new HashMap<>();
            receiptMap5.put("LABEL", getResources().getString(R.string.bill_amount));
            receiptMap5.put("VALUE", billAmount);
            detailRows.add(receiptMap5);

            HashMap<String, String> receiptMap6 = new HashMap<>();
            receiptMap6.put("LABEL", getResources().getString(R.string.min_amount_due));
            if(!minAmountDue.equalsIgnoreCase(""))
                receiptMap6.put("VALUE", minAmountDue);
            else
                receiptMap6.put("VALUE", "NA");
            detailRows.add(receiptMap6);

            HashMap<String, String> receiptMap7 = new HashMap<>();
            receiptMap7.put("LABEL", getResources().getString(R.string.custname));
            if(!customerName.equalsIgnoreCase(""))
                receiptMap7.put("VALUE", customerName);
            else
                receiptMap7.put("VALUE", "NA");
            detailRows.add(receiptMap7);

            HashMap<String, String> receiptMap8 = new HashMap<>();
            receiptMap8.put("LABEL", getResources().getString(R.string.biller_name));
            receiptMap8.put("VALUE", serviceName);
            detailRows.add(receiptMap8);

            // In "OP" mode the authenticator rows come from the arguments again. Otherwise the
            // fetched display labels are paired with BILLS_AUTH_DTLS_PAY values, and the labels
            // list needs at least as many entries as the values.
            if (opFetch) {


                String authLabelValue=getArguments().getString("AUTH_LABELS");
                String authDetailsValue=getArguments().getString("AUTH_DETAILS");

                String[] authLabels=authLabelValue.split("!");
                String[] authDetails=authDetailsValue.split("!");


                for(int i=0;i<authDetails.length;i++){


                    HashMap<String, String> receiptMap9 = new HashMap<>();
                    receiptMap9.put("LABEL", authLabels[i]);
                    receiptMap9.put("VALUE", authDetails[i]);
                    detailRows.add(receiptMap9);


                }

            }
            else {

                String[] displayLabel=displayLabels.split("!");
                String[] authLabels=authDetailsPay.split("!");

                for(int i=0;i<authLabels.length;i++){

                    HashMap<String, String> receiptMap9 = new HashMap<>();
                    receiptMap9.put("LABEL", displayLabel[i]);
                    receiptMap9.put("VALUE", authLabels[i]);
                    detailRows.add(receiptMap9);
                }


            }


            HashMap<String, String> receiptMap10 = new HashMap<>();
            receiptMap10.put("LABEL", getResources().getString(R.string.bill_id));
            if(!billId.equalsIgnoreCase(""))
                receiptMap10.put("VALUE", billId);
            else
                receiptMap10.put("VALUE", "NA");

            detailRows.add(receiptMap10);

            HashMap<String, String> receiptMap11 = new HashMap<>();
            receiptMap11.put("LABEL", getResources().getString(R.string.lblmvisa_payment_13));
            if(!billNumber.equalsIgnoreCase(""))
                receiptMap11.put("VALUE", billNumber);
            else
                receiptMap11.put("VALUE", "NA");

            detailRows.add(receiptMap11);

            HashMap<String, String> receiptMap12 = new HashMap<>();
            receiptMap12.put("LABEL", getResources().getString(R.string.bill_period));
            if(!billPeriod.equalsIgnoreCase(""))
                receiptMap12.put("VALUE", billPeriod);
            else
                receiptMap12.put("VALUE", "NA");


            detailRows.add(receiptMap12);

            HashMap<String, String> receiptMap13 = new HashMap<>();
            receiptMap13.put("LABEL", getResources().getString(R.string.cust_conv_fee));
            receiptMap13.put("VALUE", customerConvFee);
            detailRows.add(receiptMap13);

            HashMap<String, String> receiptMap14 = new HashMap<>();
            receiptMap14.put("LABEL", getResources().getString(R.string.early_pay_discount));
            receiptMap14.put("VALUE", earlyPayDiscount);
            detailRows.add(receiptMap14);

            HashMap<String, String> receiptMap15 = new HashMap<>();
            receiptMap15.put("LABEL", getResources().getString(R.string.cou_conv_fee));
            receiptMap15.put("VALUE", couConvFee);
            detailRows.add(receiptMap15);

            HashMap<String, String> receiptMap16 = new HashMap<>();
            receiptMap16.put("LABEL", getResources().getString(R.string.bills_early_due_date));
            if(!earlyDueDate.equalsIgnoreCase(""))
                receiptMap16.put("VALUE", earlyDueDate);
            else
                receiptMap16.put("VALUE", "NA");
            detailRows.add(receiptMap16);

            HashMap<String, String> receiptMap17 = new HashMap<>();
            receiptMap17.put("LABEL", getResources().getString(R.string.early_pay_date));
            if(!earlyPayDate.equalsIgnoreCase(""))
                receiptMap17.put("VALUE", earlyPayDate);
            else
                receiptMap17.put("VALUE", "NA");
            detailRows.add(receiptMap17);

            HashMap<String, String> receiptMap18 = new HashMap<>();
            receiptMap18.put("LABEL", getResources().getString(R.string.bills_due_dayes_before));
            receiptMap18.put("VALUE", dueDaysBefore);
            detailRows.add(receiptMap18);


            HashMap<String, String> receiptMap19 = new HashMap<>();
            receiptMap19.put("LABEL", getResources().getString(R.string.bills_acc_amount));
            receiptMap19.put("VALUE", accountAmountFront);
            detailRows.add(receiptMap19);

            HashMap<String, String> receiptMap20 = new HashMap<>();
            receiptMap20.put("LABEL", getResources().getString(R.string.net_bill_amount));
            receiptMap20.put("VALUE", netBillAmount);
            detailRows.add(receiptMap20);


            HashMap<String, String> receiptMap21 = new HashMap<>();
            receiptMap21.put("LABEL", getResources().getString(R.string.bou_convenience_fee));
            receiptMap21.put("VALUE", bouConvFee);
            detailRows.add(receiptMap21);

            HashMap<String, String> receiptMap23 = new HashMap<>();
            receiptMap23.put("LABEL", getResources().getString(R.string.early_payment_amount));
            receiptMap23.put("VALUE", earlyBillAmount);
            detailRows.add(receiptMap23);

            HashMap<String, String> receiptMap24 = new HashMap<>();
            receiptMap24.put("LABEL", getResources().getString(R.string.late_payment_charges));
            receiptMap24.put("VALUE", latePaymentCharges);
            detailRows.add(receiptMap24);

            HashMap<String, String> receiptMap25 = new HashMap<>();
            receiptMap25.put("LABEL", getResources().getString(R.string.late_payment_amount));
            receiptMap25.put("VALUE", lateFeeAmount);
            detailRows.add(receiptMap25);

            HashMap<String, String> receiptMap26 = new HashMap<>();
            receiptMap26.put("LABEL", getResources().getString(R.string.total_debit_amount));
            // The total debit row shows the entered amount with formatting stripped, not the
            // fetched totalDebitAmount.
            receiptMap26.put("VALUE", stripAmountFormatting(String.valueOf(amountField.getText())));
            detailRows.add(receiptMap26);
        }
        else {

            // Same authenticator row choice as in the bbps branch.
            if (opFetch) {


                String authLabelValue=getArguments().getString("AUTH_LABELS");
                String authDetailsValue=getArguments().getString("AUTH_DETAILS");

                String[] authLabels=authLabelValue.split("!");
                String[] authDetails=authDetailsValue.split("!");


                for(int i=0;i<authDetails.length;i++){


                    HashMap<String, String> receiptMap2 = new HashMap<>();
                    receiptMap2.put("LABEL", authLabels[i]);
                    receiptMap2.put("VALUE", authDetails[i]);
                    detailRows.add(receiptMap2);


                }

            }
            else {

                String[] displayLabel=displayLabels.split("!");
                String[] authLabels=authDetailsPay.split("!");

                for(int i=0;i<authLabels.length;i++){

                    HashMap<String, String> receiptMap3 = new HashMap<>();
                    receiptMap3.put("LABEL", displayLabel[i]);
                    receiptMap3.put("VALUE", authLabels[i]);
                    detailRows.add(receiptMap3);
                }


            }


            // The AMT flag marks this row as the amount for whatever renders the confirm sheet.
            HashMap<String, String> receiptMap4 = new HashMap<>();
            receiptMap4.put("LABEL", getResources().getString(R.string.amount));
            receiptMap4.put("VALUE", stripAmountFormatting(String.valueOf(amountField.getText())));
            receiptMap4.put("AMT","1");
            detailRows.add(receiptMap4);


        }

    }


    /**
     * Shows the proceed or cancel warning on the UI thread, and only while the activity exists and
     * isn't finishing. Exceptions are recorded.
     */
    public void showWarningDialog(String alertMessage) {

        try {
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().runOnUiThread(() -> showConfirmDialog(alertMessage));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * PROCEED only closes the dialog and leaves the fetched bill on screen. CANCEL finishes the
     * host activity. The dialog can't be dismissed any other way.
     */
    private void showConfirmDialog(String alertMessage) {

        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(alertMessage)
                .setPositiveButton("PROCEED",
                        (dialog1, whichButton) -> onProceedDialogOk(dialog1, whichButton))
                .setNegativeButton("CANCEL",
                        (dialog1, whichButton) -> onCancel(dialog1, whichButton))

                .setCancelable(false).show();
        if (AppState.secureScreenEnabled)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    public static void onProceedDialogOk(DialogInterface dialogInterface, int whichButton) {

    }

    private void onCancel(DialogInterface dialogInterface, int whichButton) {

        getActivity().finish();
    }

    /**
     * An EDIT or MODIFY action puts the amount field back to its AMOUNT_FRONT state. This also
     * resets it to disabled when amounts weren't enabled up front, even if a fetch had unlocked it
     * for partial payment.
     */
    @Override
    public void handleOtpAction(String type) {

            if (type.equalsIgnoreCase("EDIT") || type.equalsIgnoreCase("MODIFY")) {

                if (amountEnabled) {
                    amountField.setVisibility(View.VISIBLE);
                    amountField.setEnabled(true);
                } else {
                    amountField.setVisibility(View.GONE);
                    amountField.setEnabled(false);
                }
            }
    }


}

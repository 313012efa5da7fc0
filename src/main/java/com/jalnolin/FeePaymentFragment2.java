/*
 * Collects a student fee payment: the debit account, student ID and name, remarks, amount, an
 * optional promo code and a date of birth. It checks these locally and then runs a server flow
 * through requestService and the response callbacks. Choosing an account fetches its balance into
 * the balance view, and validation later parses that text, so a payment cannot proceed until a
 * balance lookup succeeds. The flowStep value, read here but not declared here, selects what a
 * successful "validateService" reply does: "1" opens a confirm sheet, "2" hands off to the
 * next-step handler, and "3" sends the PIN and OTP and produces the result. Final results fill
 * both row lists and are posted as a sticky EventBus event.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Calendar;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Student fee payment screen.
 */
public class FeePaymentFragment2 extends BankingBaseFragment implements ServiceCallback {

    // Service Identification Variables
    public String serviceCode = "SCLFEEPAY";

    /**
     * Rows for the confirm sheet, then for the result event. buildConfirmRows and buildReceiptRows
     * both clear this list before filling it, so it holds only the latest build. Each row is a map
     * with LABEL and VALUE, plus HINT on the account row and AMT on the amount row.
     */
    public ArrayList<HashMap<String, String>> confirmRows   = new ArrayList<HashMap<String, String>>();
    /**
     * Receipt rows, filled only by buildReceiptRows and always ending with a FOOTER marker row.
     */
    public ArrayList<HashMap<String, String>> receiptRows   = new ArrayList<HashMap<String, String>>();

    public TextView               debitAcLabel,  promoMsg;

    public CustomEditText studentIdInput, studentNameInput, remarksInput, promoInput;


    public TextInputEditText  amountInput, debitAcInput, dobInput;

    public TextInputLayout debitAcLayout, promoLayout, dobLayout;

    public LinearLayout balanceLayout;
    public TextView     avlBalanceLabel, avlBalanceText;
    public SwitchMaterial promoSwitch;


    public AppCompatButton cancelButton, proceedButton;

    public ImageView logoImage;

    public Spinner debitSpinner;

    /**
     * Today's date, captured once in onViewCreated.
     */
    public int currYear, currMonth, currDay;
    /**
     * Position the date-of-birth picker opens at. It starts at today and follows each pick, so
     * reopening the picker shows the last chosen date. The month is zero-based, as in Calendar.
     */
    public int mYear, mMonth, mDay;
    public int initialMonth, initialDay, initialYear;

    /**
     * Final-result details. They are filled from the step-3 response and sent in
     * postTransactionResult's joined payload.
     */
    public String transDate = "", refNo = "", txnId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, as a fragment must, because the framework
        // adds the returned view itself.
        return inflater.inflate(R.layout.lc_fee_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Screen Title with Typeface
        TextView tvScreenTitle = view.findViewById(R.id.lblscreen_title);
        tvScreenTitle.setTypeface(AppState.headingTypeface);
        debitAcLabel=(TextView)         view.findViewById(R.id.lblchooseDebitAc);
        debitAcLabel.setTypeface(AppState.labelTypeface);

        studentIdInput=(CustomEditText)   view.findViewById(R.id.edt_studentid);
        studentNameInput=(CustomEditText)   view.findViewById(R.id.edt_studentname);
        remarksInput=(CustomEditText) view.findViewById(R.id.edt_remarks);
        amountInput     = (TextInputEditText)  view.findViewById(R.id.edt_amount);

        // DOB
        dobLayout=(TextInputLayout)    view.findViewById(R.id.dob);
        dobLayout.setTypeface(AppState.inputTypeface);
        dobInput=view.findViewById(R.id.edt_dob);
        logoImage  = (ImageView) view.findViewById(R.id.img1);
        logoImage.setVisibility(View.GONE);
        // The logo stays hidden unless image bytes exist. If decodeByteArray cannot decode them it
        // returns null, and the view is then shown with no image.
        if(AppState.rawBytes!=null && AppState.rawBytes.length > 0) {

            Bitmap rbimg = BitmapFactory.decodeByteArray(AppState.rawBytes, 0, AppState.rawBytes.length);
            logoImage.setVisibility(View.VISIBLE);

            logoImage.setImageBitmap(rbimg);
        }

        // Today's date, also copied into the initial* fields.
        final Calendar c = Calendar.getInstance();
        currYear = c.get(Calendar.YEAR);
        currMonth = c.get(Calendar.MONTH);
        currDay = c.get(Calendar.DAY_OF_MONTH);


        initialMonth=currMonth;
        initialDay=currDay;
        initialYear=currYear;
        java.util.Date dt = Calendar.getInstance().getTime();
        try {


            // The picker defaults to today. Any failure is recorded to Crashlytics instead of
            // being thrown, which leaves the fields at zero.
            Calendar calendar = Calendar.getInstance();

            mYear=calendar.get(Calendar.YEAR);
            mMonth=calendar.get(Calendar.MONTH);;
            mDay=calendar.get(Calendar.DAY_OF_MONTH);


        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Removing the key listener stops typing into the field, so the date can only be set
        // through the picker.
        dobInput.setKeyListener(null);
        dobInput.setOnTouchListener((v, event) -> {

            try {
                // Only ACTION_UP opens the picker, so one tap opens one dialog rather than one per
                // touch event. Returning true consumes the tap. Every other event, or a tap that
                // isClickAllowed refuses, returns false and falls through to default handling.
                if (event.getAction() == MotionEvent.ACTION_UP ) {
                    if (isClickAllowed()) {
                        // The dialog starts at mYear/mMonth/mDay, and its callback formats the
                        // chosen date into the field.
                        DatePickerDialog dialogDOB = new DatePickerDialog(getActivity(), (datePicker, selectedYear, selectedMonth, selectedDay) -> setDobFromPicker(datePicker, selectedYear, selectedMonth, selectedDay) , mYear, mMonth, mDay);
                        dialogDOB.show();
                        return true;
                    }
                }
            }catch(Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return false;

        });


        // Debit Account
        debitAcInput       = (TextInputEditText)  view.findViewById(R.id.edt_debitAc);
        debitAcLayout   = (TextInputLayout)    view.findViewById(R.id.debitAc);

        debitAcLayout.setTypeface(AppState.inputTypeface);

        balanceLayout    = (LinearLayout) view.findViewById(R.id.balanceLayout);

        avlBalanceLabel      = (TextView) view.findViewById(R.id.lblavlbalance);
        avlBalanceLabel.setTypeface(AppState.headingTypeface);
        avlBalanceText      = (TextView) view.findViewById(R.id.avlbalance);
        avlBalanceText.setTypeface(AppState.amountTypeface);



        promoMsg=(TextView)     view.findViewById(R.id.promo_msg);
        promoMsg.setTypeface(AppState.messageTypeface);

        promoSwitch=(SwitchMaterial)view.findViewById(R.id.promoSwitch);
        promoLayout=(TextInputLayout)view.findViewById(R.id.promo);

        promoInput       = (CustomEditText)  view.findViewById(R.id.edt_promo);

        cancelButton= (AppCompatButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.buttonTypeface);
        proceedButton= (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonTypeface);

        // Turning the switch on shows the promo field, focuses it and asks for the soft keyboard.
        // Turning it off clears the text. This matters because addRequestParams always sends
        // promoInput's text as PROMOCODE, so a hidden code would still go out if it were not
        // cleared.
        promoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {


            if (isChecked) {
                promoLayout.setVisibility(View.VISIBLE);
                promoInput.requestFocus();

                // Show keyboard programmatically
                InputMethodManager imm = (InputMethodManager) promoInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(promoInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                promoInput.setText("");
                promoLayout.setVisibility(View.GONE);
            }
        });

        // Cancel closes the whole hosting activity, not just this fragment.
        cancelButton.setOnClickListener(v -> {
            if(isClickAllowed())
                getActivity().finish();
        });

        // Proceed runs the "validateService" checks, which call requestService only if every check
        // passes.
        proceedButton.setOnClickListener(v -> {
            if(isClickAllowed())
                validateAndSubmit("validateService");
        });

        debitSpinner = view.findViewById(R.id.debitSpinner);

        // getArguments() must be non-null here. SELECTED_ACC, when present, preselects an account;
        // otherwise an empty string means no preselection.
        String preSelectedAccount = getArguments().containsKey("SELECTED_ACC") ? getArguments().getString("SELECTED_ACC") : "";

        // Binds the spinner to the debit account field. Later selections arrive through
        // onAccountChanged.
        setupCcaAccountSpinner(debitAcLayout, debitAcInput, debitSpinner, preSelectedAccount);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the base class; this screen handles no result itself.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the shared PermissionManager, which dispatches them by
        // permission rather than by request code.
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }

    @Override
    public void handleOtpAction(String actionType) {
    }


    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
        // Every account change refetches that account's balance. validateAndSubmit stops early if
        // the account field is still empty.
        validateAndSubmit("getAccountBalance");
    }

    @Override
    public void onAction(String serviceCode, String productCode) {
    }

    // ═════════════════════════════════════════════════════════
    //  API REQUEST BUILDER
    // ═════════════════════════════════════════════════════════

    /**
     * Builds the request body for the given service method.
     */
    @Override
    public JSONObject addRequestParams(String methodToCall, JSONObject serviceJson) {
        String msgTypeReturn = NetworkUtils.getClientIp(true);
        if(msgTypeReturn!=null)
            msgTypeReturn.trim().equalsIgnoreCase("");
        // The method name selects which keys are added. Any other name, such as
        // "generateFinTxnOtp", returns serviceJson without additions.
        if(methodToCall.equalsIgnoreCase("getAccountBalance")){
            // Spaces are removed from the shown account number, for example "1234 5678" becomes
            // "12345678".
            serviceJson.put("ACC_NUM",String.valueOf(debitAcInput.getText()).replace(" ",""));

        } else
        if(methodToCall.equalsIgnoreCase("validateService")){
            serviceJson.put("SERVICE_CODE",serviceCode);
            // FRM_KEY carries getCollectionPayload's value alongside the form fields below.
            serviceJson.put("FRM_KEY",getCollectionPayload());
            serviceJson.put("ACNT_NUMBER",String.valueOf(debitAcInput.getText()).replace(" ",""));
            serviceJson.put("DEST_ACNT_NUM",getArguments().getString("DEST_ACNT_NUM"));
            serviceJson.put("STATE_CODE",getArguments().getString("STATE_CODE"));
            serviceJson.put("MASTER_ORG_CODE",getArguments().getString("MASTER_ORG_CODE"));
            serviceJson.put("ORG_CODE",getArguments().getString("ORG_CODE"));
            serviceJson.put("ROLL_NUMBER",String.valueOf(studentIdInput.getText()));
            serviceJson.put("REMARKS",String.valueOf(remarksInput.getText()));
            serviceJson.put("STUDENT_NAME",String.valueOf(studentNameInput.getText()));

            // The amount is sent after stripAmountFormatting, the same form that validation parsed
            // into a BigDecimal.
            serviceJson.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            serviceJson.put("PROMOCODE",String.valueOf(promoInput.getText()));


            // CONFIRM_REQ tells the server which flow step this request belongs to.
            serviceJson.put("CONFIRM_REQ",flowStep);
            serviceJson.put("INSTITUTION_NAME", getArguments().getString("INSTITUTION_NAME"));
            serviceJson.put("STATE_NAME", getArguments().getString("STATE_NAME"));
            serviceJson.put("ORG_NAME",getArguments().getString("ORG_NAME"));
            serviceJson.put("NATTYPE","INITNAT");
            // TRAN_PIN and OTP are always present and empty, except at step 3.
            serviceJson.put("TRAN_PIN","");
            serviceJson.put("OTP","");
            // At step 3 the stored PIN and OTP are sent and then cleared, so each entered value
            // goes out in only one request.
            if (flowStep.equalsIgnoreCase("3")){
                serviceJson.put("TRAN_PIN", mpinValue);
                serviceJson.put("OTP", otpValue);
                otpValue="";
                mpinValue="";
            }
        }


        return serviceJson;
    }

    // ═════════════════════════════════════════════════════════
    //  API RESPONSE HANDLER
    // ═════════════════════════════════════════════════════════

    /**
     * Handles the API response for the given service method.
     */
    @Override
    public void onServiceResponse(String methodCalled, JSONObject response) {
        // An expired session ends handling here, before any part of the response is read.
        if(!AppState.isSessionActive()){
            showSessionExpiredOnUi();
            return;
        }
        // Balance results update views through runOnUiThread, so the view changes happen on the
        // main thread whatever thread this callback runs on.
        if(methodCalled.equalsIgnoreCase("getAccountBalance")){

            if(hasError()){

                getActivity().runOnUiThread(this::hideBalance);

            }else{

                getActivity().runOnUiThread(()->showBalance(response));

            }
        }
        else
        if(methodCalled.equalsIgnoreCase("validateService")){


            if(hasError()){

                // An error whose text contains either phrase, in any letter case because of
                // toUpperCase, gets the blocked-MPIN handling before any flowStep check.
                if(response.containsKey("errorMessage") && ((String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED"))||(String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED")))){

                    showMpinBlockedOnUi();

                }else{

                // Before step 3, any other error is shown as a plain error.
                if(!flowStep.equalsIgnoreCase("3")) {

                    showErrorOnUi(getErrorMessage());

                }else{
                    // At step 3, a non-final error goes to the confirm-message display, which
                    // keeps the user in the flow.
                    if(!(isFinalResponse())){

                        if(flowStep.equalsIgnoreCase("3")){
                            showConfirmMessageOnUi(getErrorMessage());
                        }else{
                            showErrorOnUi(getErrorMessage());

                        }



                    }else{


                        // A final step-3 error still produces a result: the active dialog closes
                        // and a receipt is built and posted.
                        dismissActiveDialog();

                        if(response.containsKey("responseCode")){

                            // These are reset so that values from an earlier attempt never appear
                            // on this receipt.
                            transDate="";
                            refNo = "";
                            txnId="";
                            if(response.containsKey("TranDate")) {
                                transDate = String.valueOf(response.get("TranDate"));
                            }
                            String refNoError="";
                            // Only a pending "P" reply parses RefNo, read as "<ref> ~
                            // <message>@@@<txnId>". For example, "R1 ~ queued@@@T9" gives refNo
                            // "R1", message "queued" and txnId "T9". If there is no "@@@", txnId
                            // stays empty. Any other code uses getErrorMessage as the message.
                            if(String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                                refNoError="";
                                if(response.containsKey("RefNo")) {

                                    String allRef[] = (String.valueOf(response.get("RefNo"))).split(" ~ ");
                                    refNo = allRef[0];
                                    String allRef1[] = (allRef[1]).split("@@@");
                                    refNoError = allRef1[0];
                                    if (allRef1.length > 1) {
                                        txnId = allRef1[1];
                                    }
                                }
                            }else {
                                refNoError = getErrorMessage();
                            }

                            buildReceiptRows(transDate,  refNo,  txnId,  String.valueOf(response.get("responseCode")));
                            postTransactionResult(String.valueOf(response.get("responseCode")), refNoError);

                        }else{
                            // Without a responseCode, the outcome is reported as failure "F" with
                            // the server's error text.
                            transDate="";
                            refNo = "";
                            txnId="";
                            if(response.containsKey("TranDate")) {
                                transDate = String.valueOf(response.get("TranDate"));
                            }
                            buildReceiptRows(transDate,  refNo,  txnId,  "F");
                            postTransactionResult("F", getErrorMessage());
                        }

                    }
                }
                }
            }else{
                // On success, flowStep decides the next move.
                if(flowStep.equalsIgnoreCase("1")){

                    // Rows are rebuilt just before the sheet opens, so the sheet always reflects
                    // the current input.
                    buildConfirmRows();

                    showConfirmSheetOnUi(confirmRows, response, false,false, methodCalled, "TRANSACTION");

                }else if (flowStep.equalsIgnoreCase("2")){

                    // Step 2 is passed on whole to handleFrmNextStepTxnOnUi.
                    handleFrmNextStepTxnOnUi(response, methodCalled);

                }else{

                    dismissActiveDialog();

                    // A step-3 success needs both TranDate and RefNo. Without them only a generic
                    // failure message is shown, and no result is posted.
                    if(response.containsKey("TranDate") && response.containsKey("RefNo")) {

                        transDate = String.valueOf(response.get("TranDate"));
                        // RefNo is split as in the pending case: the part before " ~ " is the
                        // reference, and the text after it splits on "@@@" into the message passed
                        // to postTransactionResult and an optional transaction ID.
                        String allRef[] = (String.valueOf(response.get("RefNo"))).split(" ~ ");
                        refNo = allRef[0];
                        String allRef1[] = (allRef[1]).split("@@@");
                        if(allRef1.length>1){
                            txnId=allRef1[1];
                        }
                        buildReceiptRows(transDate,  refNo,  txnId,  String.valueOf(response.get("responseCode")));

                        postTransactionResult(String.valueOf(response.get("responseCode")), allRef1[0]);
                    }else{

                        showErrorMessage(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }





        }else if(methodCalled.equalsIgnoreCase("generateFinTxnOtp")){

            // For OTP generation only errors are acted on here; a successful reply needs no screen
            // change.
            if(hasError()){

                showErrorOnUi(getErrorMessage());

            }
        }

    }
    /**
     * Build confirmation rows for the ConfirmSheetDialog summary.
     */
    public final void buildConfirmRows() {
        // Clearing first keeps repeated confirm attempts from stacking duplicate rows.
        confirmRows.clear();

        HashMap<String, String> rowFromAcc = new HashMap<String, String>();
        rowFromAcc.put("LABEL", getResources().getString(R.string.from));
        rowFromAcc.put("VALUE", String.valueOf(debitAcInput.getText()));
        rowFromAcc.put("HINT", String.valueOf(debitAcLayout.getHint()));
        confirmRows.add(rowFromAcc);

        HashMap<String, String> rowState = new HashMap<String, String>();
        rowState.put("LABEL", getResources().getString(R.string.state));
        // State, institution and organization names come from the fragment arguments, not from any
        // input field.
        rowState.put("VALUE", getArguments().getString("STATE_NAME"));
        confirmRows.add(rowState);

        HashMap<String, String> rowInst = new HashMap<String, String>();
        rowInst.put("LABEL", getResources().getString(R.string.institution_name));
        rowInst.put("VALUE", getArguments().getString("INSTITUTION_NAME"));
        confirmRows.add(rowInst);

        HashMap<String, String> rowOrg = new HashMap<String, String>();
        rowOrg.put("LABEL", getResources().getString(R.string.organizationcode));
        rowOrg.put("VALUE", getArguments().getString("ORG_NAME"));
        confirmRows.add(rowOrg);

        HashMap<String, String> rowStudentId = new HashMap<String, String>();
        rowStudentId.put("LABEL", getResources().getString(R.string.student_id));
        rowStudentId.put("VALUE", String.valueOf(studentIdInput.getText()));
        confirmRows.add(rowStudentId);

        HashMap<String, String> rowStudentName = new HashMap<String, String>();
        rowStudentName.put("LABEL", getResources().getString(R.string.student_name));
        rowStudentName.put("VALUE", String.valueOf(studentNameInput.getText()));
        confirmRows.add(rowStudentName);

        HashMap<String, String> rowRemarks = new HashMap<String, String>();
        rowRemarks.put("LABEL", getResources().getString(R.string.remarks));
        rowRemarks.put("VALUE", String.valueOf(remarksInput.getText()));
        confirmRows.add(rowRemarks);

        HashMap<String, String> rowAmount = new HashMap<String, String>();
        rowAmount.put("LABEL", getResources().getString(R.string.amount));
        rowAmount.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
        // AMT "1" marks this row as the amount row for the sheet.
        rowAmount.put("AMT", "1");
        confirmRows.add(rowAmount);
    }

    /**
     * Rebuilds confirmRows as a result summary and fills receiptRows as the receipt. Both lists
     * repeat the form fields and add transaction ID and reference rows only when these are
     * non-empty. Each ends with a status row, where "S" means successful, "P" means pending and
     * any other code means failed. The confirm list uses string resources for its labels, while
     * the receipt mostly uses fixed English labels.
     */
    public final void buildReceiptRows(String trDate, String refnNo, String txnId, String status) {
        confirmRows.clear();

        HashMap<String, String> rowFromAcc = new HashMap<String, String>();
        rowFromAcc.put("LABEL", getResources().getString(R.string.from));
        rowFromAcc.put("VALUE", String.valueOf(debitAcInput.getText()));
        rowFromAcc.put("HINT", String.valueOf(debitAcLayout.getHint()));
        confirmRows.add(rowFromAcc);

        HashMap<String, String> rowState = new HashMap<String, String>();
        rowState.put("LABEL", getResources().getString(R.string.state));
        rowState.put("VALUE", getArguments().getString("STATE_NAME"));
        confirmRows.add(rowState);

        HashMap<String, String> rowInst = new HashMap<String, String>();
        rowInst.put("LABEL", getResources().getString(R.string.institution_name));
        rowInst.put("VALUE", getArguments().getString("INSTITUTION_NAME"));
        confirmRows.add(rowInst);

        HashMap<String, String> rowOrg = new HashMap<String, String>();
        rowOrg.put("LABEL", getResources().getString(R.string.organizationcode));
        rowOrg.put("VALUE", getArguments().getString("ORG_NAME"));
        confirmRows.add(rowOrg);

        HashMap<String, String> rowStudentId = new HashMap<String, String>();
        rowStudentId.put("LABEL", getResources().getString(R.string.student_id));
        rowStudentId.put("VALUE", String.valueOf(studentIdInput.getText()));
        confirmRows.add(rowStudentId);


        HashMap<String, String> rowStudentName = new HashMap<String, String>();
        rowStudentName.put("LABEL", getResources().getString(R.string.student_name));
        rowStudentName.put("VALUE", String.valueOf(studentNameInput.getText()));
        confirmRows.add(rowStudentName);

        HashMap<String, String> rowRemarks = new HashMap<String, String>();
        rowRemarks.put("LABEL", getResources().getString(R.string.remarks));
        rowRemarks.put("VALUE", String.valueOf(remarksInput.getText()));
        confirmRows.add(rowRemarks);

        HashMap<String, String> rowAmount = new HashMap<String, String>();
        rowAmount.put("LABEL", getResources().getString(R.string.amount));
        rowAmount.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
        rowAmount.put("AMT", "1");
        confirmRows.add(rowAmount);

        // Transaction ID comes before reference ID, and each is omitted when empty.
        if(!txnId.equalsIgnoreCase("")) {
            HashMap<String, String> rowTxnid = new HashMap<String, String>();
            rowTxnid.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            rowTxnid.put("VALUE", txnId);
            confirmRows.add(rowTxnid);
        }
        if(!refnNo.equalsIgnoreCase("")) {
            HashMap<String, String> rowRefn = new HashMap<String, String>();
            rowRefn.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            rowRefn.put("VALUE", refnNo);
            confirmRows.add(rowRefn);
        }


        HashMap<String, String> rowStatus = new HashMap<String, String>();
        rowStatus.put("LABEL", getResources().getString(R.string.transaction_status));
        // Status codes map to "S" successful and "P" pending. Everything else, including the "F"
        // passed on failures, shows as failed.
        if (status.equalsIgnoreCase("S")) {
            rowStatus.put("VALUE", getResources().getString(R.string.successful));
        } else if (status.equalsIgnoreCase("P")) {
            rowStatus.put("VALUE", getResources().getString(R.string.pending));
        } else {
            rowStatus.put("VALUE", getResources().getString(R.string.failed));
        }
        confirmRows.add(rowStatus);



        receiptRows.clear();
        HashMap<String, String> rowSAcc = new HashMap<String, String>();
        rowSAcc.put("LABEL", "Sender Name");
        rowSAcc.put("VALUE", AppState.getCustomerName());
        receiptRows.add(rowSAcc);

        HashMap<String, String> rowFromAcc2 = new HashMap<String, String>();
        rowFromAcc2.put("LABEL", "From Account");
        // Account values of 16 or more characters are masked to their last four. For example,
        // "1234 5678 9012 3456" (19 chars) becomes "XXXX XXXX XXXX 3456". Shorter values are shown
        // unmasked.
        if(String.valueOf(debitAcInput.getText()).length()>=16){
            String accho="XXXX XXXX XXXX "+ (String.valueOf(debitAcInput.getText()).substring((String.valueOf(debitAcInput.getText()).length() - 4)));
            rowFromAcc2.put("VALUE", accho);
        }else {
            rowFromAcc2.put("VALUE", String.valueOf(debitAcInput.getText()));
        }
        receiptRows.add(rowFromAcc2);



        HashMap<String, String> rowState2 = new HashMap<String, String>();
        rowState2.put("LABEL", getResources().getString(R.string.state));
        rowState2.put("VALUE", getArguments().getString("STATE_NAME"));
        receiptRows.add(rowState2);

        HashMap<String, String> rowInst2 = new HashMap<String, String>();
        rowInst2.put("LABEL", getResources().getString(R.string.institution_name));
        rowInst2.put("VALUE", getArguments().getString("INSTITUTION_NAME"));
        receiptRows.add(rowInst2);

        HashMap<String, String> rowOrg2 = new HashMap<String, String>();
        rowOrg2.put("LABEL", getResources().getString(R.string.organizationcode));
        rowOrg2.put("VALUE", getArguments().getString("ORG_NAME"));
        receiptRows.add(rowOrg2);

        HashMap<String, String> rowStudentId2 = new HashMap<String, String>();
        rowStudentId2.put("LABEL", "Student ID");
        rowStudentId2.put("VALUE", String.valueOf(studentIdInput.getText()));
        receiptRows.add(rowStudentId2);

        HashMap<String, String> rowStudentName2 = new HashMap<String, String>();
        rowStudentName2.put("LABEL", "Student Name");
        rowStudentName2.put("VALUE", String.valueOf(studentNameInput.getText()));
        receiptRows.add(rowStudentName2);

        HashMap<String, String> rowRemarks2 = new HashMap<String, String>();
        rowRemarks2.put("LABEL", "Remarks");
        rowRemarks2.put("VALUE", String.valueOf(remarksInput.getText()));
        receiptRows.add(rowRemarks2);

        HashMap<String, String> rowAmount2 = new HashMap<String, String>();
        rowAmount2.put("LABEL", "Amount");
        // Unlike the confirm rows, the receipt shows the amount exactly as typed, without
        // stripAmountFormatting.
        rowAmount2.put("VALUE", String.valueOf(amountInput.getText()));
        receiptRows.add(rowAmount2);

        if(!txnId.equalsIgnoreCase("")){
            HashMap<String, String> rowTrxId = new HashMap<String, String>();
            rowTrxId.put("LABEL", "Transaction ID");
            rowTrxId.put("VALUE", txnId);
            receiptRows.add(rowTrxId);
        }

        if(!refnNo.equalsIgnoreCase("")){
            HashMap<String, String> rowRefNo = new HashMap<String, String>();
            rowRefNo.put("LABEL", "Reference ID");
            rowRefNo.put("VALUE", refnNo);
            receiptRows.add(rowRefNo);
        }

        // The date row appears only when the response supplied TranDate.
        if(!trDate.equalsIgnoreCase("")){
            HashMap<String, String> rowTXNDate = new HashMap<String, String>();
            rowTXNDate.put("LABEL", "Transaction Date");
            rowTXNDate.put("VALUE", trDate);
            receiptRows.add(rowTXNDate);
        }
        HashMap<String, String> rowStatus2 = new HashMap<String, String>();
        rowStatus2.put("LABEL", "Transaction Status");
        if (status.equalsIgnoreCase("S")) {

            rowStatus2.put("VALUE", "Successful");


        } else if (status.equalsIgnoreCase("P")) {

            rowStatus2.put("VALUE", "Pending");


        } else {

            rowStatus2.put("VALUE", "Failed");


        }  receiptRows.add(rowStatus2);

        // A row with only FOOTER set, and no LABEL or VALUE, ends the receipt list.
        HashMap<String, String> rowFooter = new HashMap<String, String>();
        rowFooter.put("FOOTER", "1");
        receiptRows.add(rowFooter);

    }

    /**
     * Show error message dialog.
     */
    public void showErrorMessage(final String errMessage) {
        // The dialog is built on the UI thread. Any exception, such as one from getActivity()
        // returning null on a detached fragment, is recorded instead of thrown.
        try {
            getActivity().runOnUiThread(() -> showErrorDialog(errMessage));
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // ═════════════════════════════════════════════════════════
    //  VALIDATION
    // ═════════════════════════════════════════════════════════

    /**
     * Validate all required fields before submitting to API.
     */
    public final void validateAndSubmit(String type) {

        // A balance lookup needs only an account. Its message names the debit account, while the
        // payment check below says "From Account".
        if(type.equalsIgnoreCase("getAccountBalance")){

            if (debitAcInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account",debitAcInput);

                return;
            }


        }else if(type.equalsIgnoreCase("validateService")){
            // Checks run in this order, and the first failure shows its message on that field and
            // stops without a request.
            if (String.valueOf(studentIdInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Student ID",studentIdInput);

                return;
            }

            if (String.valueOf(studentNameInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Student Name",studentNameInput);

                return;
            }

            if (String.valueOf(amountInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Amount cannot be blank",amountInput);

                return;
            }

            if (String.valueOf(remarksInput.getText()).equalsIgnoreCase("")) {


                showTextInputMessageOnUi("Please Enter Remarks",remarksInput);



                return;
            }
            if (debitAcInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account",debitAcInput);
                return;
            }

            // The available balance is read back from the view text. showBalance fills it, and
            // hideBalance empties it, so empty text means the last lookup failed or never ran.
            BigDecimal tranRefAmount = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));
            String availBalText = stripAmountFormatting(String.valueOf(avlBalanceText.getText())).trim();
            if (availBalText.equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Available balance not fetched",debitAcInput);
                return;
            }
            BigDecimal availBal = new BigDecimal(availBalText);
            // compareTo(...) < 1 means the amount is at most zero, so zero and negative amounts
            // are both rejected.
            if (tranRefAmount.compareTo(BigDecimal.ZERO) < 1) {

                showTextInputMessageOnUi("Amount cannot be zero",amountInput);

                return;
            }

            // compareTo(...) == 1 means the amount exceeds the balance. An equal amount passes, so
            // 500 against a balance of 500 is allowed.
            if (tranRefAmount.compareTo(availBal) == 1) {

                showTextInputMessageOnUi("Insufficient Balance ",amountInput);

                return;
            }
        }


        // Reached only after all checks for the given type pass. Any other type string goes
        // straight to the request.
        requestService(type);
    }

    // ═════════════════════════════════════════════════════════
    //  UI HELPERS
    // ═════════════════════════════════════════════════════════
    private void hideBalance() {
        // Emptying the text, and not just hiding the layout, makes the next payment validation
        // stop with "Available balance not fetched".
        balanceLayout.setVisibility(View.GONE);
        avlBalanceText.setText("");

    }

    private void showBalance(JSONObject respObj) {
        balanceLayout.setVisibility(View.VISIBLE);
        // AvailBal is formatted for display. Validation later recovers a number from this text
        // through stripAmountFormatting.
        String balance = String.valueOf(respObj.get("AvailBal"));
        avlBalanceText.setText(" ` " + formatAmount(balance));

    }

    /**
     * Posts the transaction result event.
     */
    public final void postTransactionResult(String status, String message) {
        // Both flags mark cached session and transaction-list data as stale, whatever the status.
        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;
        // "S" maps to "Successful!!", "P" to "Pending!", and every other code to "Sorry Try
        // Again!".
        String statusMsg = status.equalsIgnoreCase("S") ? "Successful!!"
                : status.equalsIgnoreCase("P") ? "Pending!"
                : "Sorry Try Again!";

        // A sticky post keeps the event for subscribers that register after it is sent. The
        // payload joins "FUND_TRF", the space-free account, the amount as typed, transDate and
        // refNo with "#@#".
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, statusMsg,
                message, confirmRows, false, "FUND_TRF" + "#@#" + String.valueOf(debitAcInput.getText()).replace(" ","") + "#@#" + amountInput.getText() + "#@#" + transDate + "#@#" + refNo,receiptRows));
    }
    private void setDobFromPicker(DatePicker view, int year, int month, int day) {
        // The day is zero-padded, and the month is shifted from zero-based. For example, a year of
        // 2010, month 2 and day 5 become "05-03-2010".
        String enteredDay   = String.format("%02d", day);  // add leading zero if < 10
        String enteredMonth = String.format("%02d", (month + 1));  // add leading zero if < 10

        dobInput.setText(enteredDay + "-" + enteredMonth + "-" + year);

        // Save selected values for picker reopen
        mYear  = year;
        mMonth = month;
        mDay   = day;
    }

    private void showErrorDialog(String errorString){
        // The dialog cannot be dismissed by back or an outside tap. Only OK closes it, and OK
        // posts a sticky ServiceCodeEvent carrying this screen's serviceCode.
        Dialog dialog=new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name))
                .setMessage(errorString)
                .setPositiveButton("OK", (dialog1, which) -> EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode))
                )
                .setCancelable(false)
                .show();
        // FLAG_SECURE keeps the dialog out of screenshots and the recent-apps preview when secureDialogs
        // is set.
        if(AppState.secureDialogs) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

}

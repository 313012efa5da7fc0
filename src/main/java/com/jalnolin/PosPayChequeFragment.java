/*
 * Collects positive pay details for a single cheque, checks them on the device, and drives a
 * multi-step server exchange through requestService and onServiceResponse. On creation it requests
 * the transaction code list. Touching the code field then offers only codes whose acntType matches
 * accountType, which onAccountChanged sets from the chosen debit account. Each reply chooses the
 * next request or UI step according to flowStep. chequeRows is rebuilt before the confirmation
 * sheet is shown and again before a result is published, and addRequestParams supplies the fields
 * each request carries.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.AmountEditText;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Positive pay form for one cheque. Submitting sends getChequeStatus, and validateService follows
 * only after a status reply with no error. The final result is posted on AppEventBus as a
 * PaymentResultEvent.
 */
public class PosPayChequeFragment extends BankingBaseFragment {

    public View rootView;
    public TextView chooseDebitAcLabel;
    public TextView avlBalanceText;
    public LinearLayout balanceLayout, messageLayout;
    public TextInputLayout debitAcLayout, chequeNoLayout, amountLayout, payeeNameLayout, issueDateLayout;

    public TextView avlBalanceLabel;
    public TextInputEditText debitAcField, issueDateField;
    public CustomEditText chequeNoField, micrCodeField, payeeNameField;
    public AmountEditText amountField;
    /**
     * Holds the last getPosPayTranCode reply that had no error; its codeDtls array feeds the
     * transaction code dialog, and it stays null until that reply arrives.
     */
    public JSONObject tranCodeDetails;
    public TextInputEditText tranCodeField;
    public TextInputLayout tranCodeLayout, micrCodeLayout;

    public TextView regexHelpLabel;
    public AppCompatButton submitButton;

    /**
     * Label/value rows shared with the confirmation sheet and the result event; each fill method
     * clears and rebuilds it, so it reflects whichever fill ran last.
     */
    public ArrayList<HashMap<String, String>> chequeRows = new ArrayList<>();

    /**
     * serviceCode comes from the SERVICE_CODE argument and is reused as a request field, the
     * analytics event name and an event payload; matchedDetail holds field 4 of the selected
     * account's details.
     */
    public String serviceCode = "", matchedDetail = "";
    /**
     * Checked item passed to the code dialog; while it is -1, no item starts checked.
     */
    public int selectedTranIndex = -1;

    public String unusedText = "";
    public String accountType = "";

    /**
     * Filled while parsing a final validateService reply and passed into the result rows.
     */
    public String tranDate = "", refNo = "", referenceId = "";

    public static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so OK is the only way out, and OK
     * posts the service code event.
     */
    private void showMessageDialog(String message) {
        Dialog dlg = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    onMessageOkClicked(dialog, which);
                })
                .setCancelable(false)
                .show();

        // FLAG_SECURE blocks screenshots and display on non-secure screens while AppState.secureDialogs
        // is set.
        if (AppState.secureDialogs) dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * arr is the same array shown in the dialog, so index i maps straight to the chosen code text.
     */
    private void onTranCodeSelected(final CharSequence[] arr, DialogInterface dialog, int i) {
        tranCodeField.setText(String.valueOf(arr[i]));
        dialog.dismiss();
    }

    /**
     * The field has no key listener, so this handler and the dialog are the only way to fill it.
     * Returning true on ACTION_UP consumes the touch; any exception is swallowed and the touch is
     * not consumed.
     */
    private boolean onTranCodeTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                showTranCodeDialog(accountType);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Keeps codes whose acntType matches the given type, ignoring case, and lists their tranCode
     * values in reply order. With no reply yet or no match, the dialog opens with no items and
     * only Cancel.
     */
    public final void showTranCodeDialog(String AccountType) {
        try {
            List<String> strings = new ArrayList<>();
            if (tranCodeDetails != null && tranCodeDetails.containsKey("codeDtls")) {
                JSONArray tranArray = (JSONArray) tranCodeDetails.get("codeDtls");
                if (tranArray != null && tranArray.size() > 0) {
                    for (Object o : tranArray) {
                        JSONObject tranCode = (JSONObject) o;
                        String acntType = String.valueOf(tranCode.get("acntType"));
                        if (acntType.equalsIgnoreCase(AccountType)) {
                            String transCodeStr = String.valueOf(tranCode.get("tranCode"));
                            strings.add(transCodeStr);
                        }
                    }
                }
            }

            CharSequence[] arr = strings.toArray(new CharSequence[strings.size()]);

            Dialog dlg = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.tran_code))
                    .setPositiveButton("Cancel", (dialog, which) -> {
                        ignoreDialogClick(dialog, which);
                    })
                    .setSingleChoiceItems(arr, selectedTranIndex, (dialog, which) -> onTranCodeSelected(arr, dialog, which))
                    .setCancelable(false)
                    .show();
            if (AppState.secureDialogs) dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void onChequeDialogResult(String res) {
        if (res.equalsIgnoreCase("HIDE")) {
        } else if (res.equalsIgnoreCase("SHOW_RATE")) {
        }
    }

    /**
     * Opens the help dialog through the activity's fragment manager under the tag CHEQUE and
     * routes its result to onChequeDialogResult.
     */
    private void onHelpLinkClicked(View v) {
        ChequeInfoDialog dlg = ChequeInfoDialog.newInstance();
        dlg.setListener(PosPayChequeFragment::onChequeDialogResult);
        dlg.setCancelable(false);
        dlg.show(getActivity().getSupportFragmentManager(), "CHEQUE");
    }

    /**
     * Used as the focus listener of the read-only code field, so gaining focus hides the keyboard;
     * losing focus does nothing.
     */
    public static void hideSoftKeyboard(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * monthOfYear is zero-based, so one is added, and day and month are padded to two digits. Day
     * 5 with monthOfYear 2 gives 05-03- followed by the year, the text later sent as
     * INSTRUMENT_DATE.
     */
    private void onIssueDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String day = String.format("%02d", dayOfMonth);
        String month = String.format("%02d", monthOfYear + 1);
        String selectedDate = day + "-" + month + "-" + year;
        issueDateField.setText(selectedDate);
    }

    private boolean onIssueDateTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {

                final Calendar calendar = Calendar.getInstance();
                // Today's fields are read before calendar.add moves the same object back three
                // months; the picker opens on today while its minimum uses the shifted time.
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Issue dates older than three months cannot be picked
                calendar.add(Calendar.MONTH, -3);
                Date date = calendar.getTime();
                long minDate = date.getTime();

                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        (view, year, monthOfYear, dayOfMonth) -> onIssueDateSet(view, year, monthOfYear, dayOfMonth),
                        mYear, mMonth, mDay);

                datePickerDialog.getDatePicker().setMinDate(minDate);
                datePickerDialog.show();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void hideSoftKeyboardOnFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * isClickAllowed gates repeated taps before the status request is validated and sent.
     */
    private void onSubmitClicked(View v) {
        if (isClickAllowed()) validateAndRequest("getChequeStatus");
    }

    private void onMessageOkClicked(DialogInterface dialog, int which) {
        // Posted sticky, so a subscriber that registers after the tap still receives the service
        // code.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * responseCode "S" and "P" get their own headlines; anything else, including "F",
     * reads "Sorry Try Again!". The event carries the current chequeRows, so callers fill the rows
     * before calling this.
     */
    public final void publishChequeResult(String responseCode, String data) {
        String transactionStatus = "Sorry Try Again!";
        // Both AppState flags are set on every outcome, including failure, before the event is
        // posted.
        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;

        if (responseCode.equalsIgnoreCase("S")) transactionStatus = "Congratulations!";
        else if (responseCode.equalsIgnoreCase("P")) transactionStatus = "Pending!";

        logStatusEvent(responseCode);

        PaymentResultEvent txnResultData = new PaymentResultEvent(serviceCode, responseCode, transactionStatus,
                data, chequeRows, false, "#@#", null);
        // A sticky post keeps the last result on the bus, so a subscriber that registers after
        // this call still receives it.
        EventBus.getDefault().postSticky(txnResultData);
    }

    /**
     * Replies are routed by service name. If AppState.isLoggedIn() is false, the session expired
     * screen is shown instead. Any exception is recorded and not rethrown, so a malformed reply
     * leaves the screen as it was.
     */
    @Override
    public void onServiceResponse(String ServiceName, JSONObject jsonObject) {
        try {
            if (AppState.isLoggedIn()) {
                if (ServiceName.equalsIgnoreCase("getChequeStatus")) {
                    // A status reply with no error moves on to validateService, and
                    // validateAndRequest runs the same form checks again before sending.
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        validateAndRequest("validateService");
                    }
                } else if (ServiceName.equalsIgnoreCase("validateService")) {
                    if (hasError()) {
                        // A blocked MPIN is recognised by either phrase anywhere in errorMessage,
                        // compared in upper case, and it is checked before any flowStep branch.
                        if (jsonObject.containsKey("errorMessage") &&
                                (String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") ||
                                        String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                            showMpinBlockedOnUi();
                        } else {
                            // Before step 3 any error is just shown. At step 3 an error that is
                            // not final is shown as a confirmation, and a final one ends the flow
                            // with a published result.
                            if (!flowStep.equalsIgnoreCase("3")) {
                                showErrorOnUi(getErrorMessage());
                            } else if (!isFinalResponse()) {
                                if (flowStep.equalsIgnoreCase("3")) {
                                    showConfirmMessageOnUi(getErrorMessage());
                                } else showErrorOnUi(getErrorMessage());
                            } else {
                                dismissActiveDialog();

                                if (jsonObject.containsKey("responseCode")) {
                                    String trnstatus = String.valueOf(jsonObject.get("responseCode"));
                                    String successMsg = "";
                                    // All three are reset before parsing so values from an earlier
                                    // reply cannot reach this result's rows.
                                    tranDate = "";
                                    refNo = "";
                                    referenceId = "";
                                    if (jsonObject.containsKey("TranDate")) {
                                        tranDate = String.valueOf(jsonObject.get("TranDate"));
                                    }
                                    if (trnstatus.equalsIgnoreCase("P")) {
                                        if (jsonObject.containsKey("RefNo")) {
                                            // RefNo is "<refNo> ~ <message>@@@<referenceId>"
                                            String[] arrValues = String.valueOf(jsonObject.get("RefNo")).split(" ~ ");
                                            // For example, RefNo "R1 ~ Queued@@@X9" gives refNo
                                            // R1, message Queued and referenceId X9; without @@@
                                            // the referenceId stays empty.
                                            refNo = arrValues[0];
                                            String[] arrValues2 = arrValues[1].split("@@@");
                                            successMsg = arrValues2[0];
                                            if (arrValues2.length > 1) {
                                                referenceId = arrValues2[1];
                                            }
                                        }
                                    } else {
                                        // Codes other than P, such as S or F, take their message
                                        // from getErrorMessage instead of RefNo.
                                        successMsg = getErrorMessage();
                                    }
                                    fillChequeRowsWithResult(tranDate, referenceId, refNo, String.valueOf(jsonObject.get("responseCode")));
                                    publishChequeResult(String.valueOf(jsonObject.get("responseCode")), successMsg);
                                } else {
                                    // A final error reply without responseCode is published as F,
                                    // so its status row reads failed and its headline reads "Sorry
                                    // Try Again!".
                                    String trnstatus = "F";
                                    tranDate = "";
                                    refNo = "";
                                    referenceId = "";
                                    if (jsonObject.containsKey("TranDate")) {
                                        tranDate = String.valueOf(jsonObject.get("TranDate"));
                                    }
                                    fillChequeRowsWithResult(tranDate, referenceId, refNo, trnstatus);
                                    publishChequeResult(trnstatus, getErrorMessage());
                                }
                            }
                        }
                    } else if (flowStep.equalsIgnoreCase("1")) {
                        // Step 1 success shows only the entered values for confirmation; no
                        // reference or status rows are added yet.
                        fillChequeRowsForValidation();
                        showConfirmSheetOnUi(chequeRows, jsonObject, false, false, ServiceName, "TRANSACTION");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        // Step 2 success hands the raw reply to the next-step handler.
                        handleFrmNextStepTxnOnUi(jsonObject, ServiceName);
                    } else {
                        // Any other step with no error is the final success path. It needs both
                        // TranDate and RefNo, otherwise the generic request-failed dialog is
                        // shown.
                        dismissActiveDialog();
                        if (jsonObject.containsKey("TranDate") && jsonObject.containsKey("RefNo")) {
                            tranDate = String.valueOf(jsonObject.get("TranDate"));
                            referenceId = "";
                            String[] arrValues = String.valueOf(jsonObject.get("RefNo")).split(" ~ ");
                            refNo = arrValues[0];
                            // Here the published message is the part before @@@, and referenceId
                            // stays empty when no @@@ follows.
                            String[] arrValues2 = arrValues[1].split("@@@");
                            if (arrValues2.length > 1) {
                                referenceId = arrValues2[1];
                            }
                            fillChequeRowsWithResult(tranDate, referenceId, refNo, String.valueOf(jsonObject.get("responseCode")));
                            publishChequeResult(String.valueOf(jsonObject.get("responseCode")), arrValues2[0]);
                        } else {
                            showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                        }
                    }
                } else if (ServiceName.equalsIgnoreCase("getPosPayTranCode")) {
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        // Stored whole; showTranCodeDialog reads its codeDtls array later.
                        tranCodeDetails = jsonObject;
                    }
                } else if (ServiceName.equalsIgnoreCase("generateFinTxnOtp")) {
                    // An OTP reply without error needs no action here.
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    }
                }
            } else showSessionExpiredOnUi();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Builds five rows in fixed order: account, cheque number, amount, payee and issue date.
     * Clearing first keeps repeated confirmations from stacking rows. Only the amount row carries
     * AMT "1", and its value is the amount with display formatting stripped.
     */
    public final void fillChequeRowsForValidation() {
        chequeRows.clear();
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("LABEL", getResources().getString(R.string.account_number));
        map1.put("VALUE", String.valueOf(debitAcField.getText()));
        chequeRows.add(map1);
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("LABEL", getResources().getString(R.string.cheque_number));
        map2.put("VALUE", String.valueOf(chequeNoField.getText()));
        chequeRows.add(map2);
        HashMap<String, String> map3 = new HashMap<>();
        map3.put("LABEL", getResources().getString(R.string.amount));
        String amt = stripAmountFormatting(String.valueOf(amountField.getText()));
        map3.put("VALUE", amt);
        map3.put("AMT", "1");
        chequeRows.add(map3);
        HashMap<String, String> map4 = new HashMap<>();
        map4.put("LABEL", getResources().getString(R.string.payee_name));
        map4.put("VALUE", String.valueOf(payeeNameField.getText()));
        chequeRows.add(map4);
        HashMap<String, String> map5 = new HashMap<>();
        map5.put("LABEL", getResources().getString(R.string.issue_date));
        map5.put("VALUE", String.valueOf(issueDateField.getText()));
        chequeRows.add(map5);
    }

    /**
     * Builds the same five rows as the validation list, then transaction id and reference id rows
     * only when non-empty, and always ends with a Transaction Status row. A non-empty trnDate is
     * attached to the amount row as DTL.
     */
    public final void fillChequeRowsWithResult(String trnDate, String referenceId, String txnId,
                                               String transactionStatus) {
        chequeRows.clear();
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("LABEL", getResources().getString(R.string.account_number));
        map1.put("VALUE", String.valueOf(debitAcField.getText()));
        chequeRows.add(map1);
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("LABEL", getResources().getString(R.string.cheque_number));
        map2.put("VALUE", String.valueOf(chequeNoField.getText()));
        chequeRows.add(map2);
        HashMap<String, String> map3 = new HashMap<>();
        map3.put("LABEL", getResources().getString(R.string.amount));
        String amt = stripAmountFormatting(String.valueOf(amountField.getText()));
        map3.put("VALUE", amt);
        map3.put("AMT", "1");
        if (!trnDate.equalsIgnoreCase("")) map3.put("DTL", trnDate);
        chequeRows.add(map3);
        HashMap<String, String> map4 = new HashMap<>();
        map4.put("LABEL", getResources().getString(R.string.payee_name));
        map4.put("VALUE", String.valueOf(payeeNameField.getText()));
        chequeRows.add(map4);
        HashMap<String, String> map5 = new HashMap<>();
        map5.put("LABEL", getResources().getString(R.string.issue_date));
        map5.put("VALUE", String.valueOf(issueDateField.getText()));
        chequeRows.add(map5);

        if (!txnId.equalsIgnoreCase("")) {
            HashMap<String, String> map0 = new HashMap<>();
            map0.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            map0.put("VALUE", txnId);
            chequeRows.add(map0);
        }
        if (!referenceId.equalsIgnoreCase("")) {
            HashMap<String, String> map6 = new HashMap<>();
            map6.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            map6.put("VALUE", referenceId);
            chequeRows.add(map6);
        }
        HashMap<String, String> map6 = new HashMap<>();
        map6.put("LABEL", "Transaction Status");
        // Any code other than S or P, including F, shows the failed text.
        if (transactionStatus.equalsIgnoreCase("S"))
            map6.put("VALUE", getResources().getString(R.string.successful));
        else if (transactionStatus.equalsIgnoreCase("P"))
            map6.put("VALUE", getResources().getString(R.string.pending));
        else
            map6.put("VALUE", getResources().getString(R.string.failed));
        chequeRows.add(map6);
    }

    public void showErrorDialog(String returnMsg) {
        try {
            // runOnUiThread builds the dialog on the main thread whichever thread calls this; if
            // there is no activity, the exception is recorded and nothing is shown.
            getActivity().runOnUiThread(() -> PosPayChequeFragment.this.showMessageDialog(returnMsg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, whose message is shown on that
     * field. Only getChequeStatus and validateService are checked, so getPosPayTranCode is sent
     * without any check.
     */
    public final void validateAndRequest(String method) {
        boolean isValidate = true;

        if (method.equalsIgnoreCase("validateService") || method.equalsIgnoreCase("getChequeStatus")) {
            if (chequeNoField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter your Cheque Number", chequeNoField);
                isValidate = false;
            } else if (micrCodeField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter MICR Code", micrCodeField);
                isValidate = false;
            } else if (micrCodeField.getText().toString().length() < 9) {
                showTextInputMessageOnUi("Please enter valid MICR Code", micrCodeField);
                isValidate = false;
            } else if (!micrCodeField.getText().toString().substring(3, 6).equalsIgnoreCase("051")) {
                showTextInputMessageOnUi("Please enter valid MICR Code", micrCodeField);
                isValidate = false;
            } else if (tranCodeField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter your Instrument transaction code",
                        tranCodeField);
                isValidate = false;
            } else if (amountField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the amount", amountField);
                isValidate = false;
            } else if (Double.valueOf(stripAmountFormatting(String.valueOf(amountField.getText()))) < 50000) {
                showTextInputMessageOnUi("Minimum amount is 50,000 for Positive Pay request", amountField);
                isValidate = false;
            } else if (payeeNameField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Payee name", payeeNameField);
                isValidate = false;
            } else if (issueDateField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Issue date", issueDateField);
                isValidate = false;
            }
        }
        // requestService is reached only when no check failed.
        if (isValidate) requestService(method);
    }

    /**
     * The analytics event is named by serviceCode; S and P map to SUCCESS and PENDING, and any
     * other code maps to FAILED.
     */
    public final void logStatusEvent(String transactionStatus) {
        try {
            Bundle params = new Bundle();
            params.putString("SERVICE_CODE", serviceCode);
            if (transactionStatus.equalsIgnoreCase("S"))
                params.putString("STATUS", "SUCCESS");
            else if (transactionStatus.equalsIgnoreCase("P"))
                params.putString("STATUS", "PENDING");
            else params.putString("STATUS", "FAILED");
            analytics.logEvent(serviceCode, params);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void setSpinnerPopupWidth(Spinner spinner) {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Calculate the width you want in pixels
            int width = (int) (displayMetrics.widthPixels - displayMetrics.density * 64.0F);
            // The dropdown leaves 64 dp of screen width uncovered: at 1080 px wide and density
            // 3.0, that is 1080 − 192 = 888 px.
            spinner.setDropDownWidth(width);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Height is set even when the width step threw, because this call sits outside the try.
        setSpinnerPopupHeight(spinner);
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> dataMap) {
        matchedDetail = "";
        // Keys are compared with the displayed debit account, ignoring case, and the first match
        // wins. If none matches, matchedDetail stays empty but accountType keeps its previous
        // value.
        for (Map.Entry<String, String> em : dataMap.entrySet()) {
            if (em.getKey().equalsIgnoreCase(String.valueOf(debitAcField.getText()))) {
                // Account details are "@@@"-separated; index 7 holds the account type
                String value = dataMap.get(em.getKey());
                String arr[] = value.split("@@@");
                matchedDetail = arr[4];
                accountType = arr[7];
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null and carry SERVICE_CODE; SELECTED_ACC is optional and
        // defaults to an empty string below.
        serviceCode = getArguments().getString("SERVICE_CODE");
        rootView = inflater.inflate(R.layout.lc_positivepay_tab1, container, false);

        chooseDebitAcLabel = rootView.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAcLabel.setTypeface(AppState.typefaceText);
        debitAcField = rootView.findViewById(R.id.edt_debitAc);
        balanceLayout = rootView.findViewById(R.id.balanceLayout);
        avlBalanceLabel = rootView.findViewById(R.id.lblavlbalance);
        avlBalanceLabel.setTypeface(AppState.labelTypeface);
        avlBalanceText = rootView.findViewById(R.id.avlbalance);
        avlBalanceText.setTypeface(AppState.valueTypeface);
        debitAcLayout = rootView.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.fieldTypeface);
        chequeNoLayout = rootView.findViewById(R.id.chequeno);
        chequeNoLayout.setTypeface(AppState.fieldTypeface);
        amountLayout = rootView.findViewById(R.id.amount);
        amountLayout.setTypeface(AppState.fieldTypeface);
        payeeNameLayout = rootView.findViewById(R.id.payee_name);
        payeeNameLayout.setTypeface(AppState.fieldTypeface);
        issueDateLayout = rootView.findViewById(R.id.issue_date);
        issueDateLayout.setTypeface(AppState.fieldTypeface);
        chequeNoField = rootView.findViewById(R.id.edt_chequeno);
        amountField = rootView.findViewById(R.id.edt_amount);
        payeeNameField = rootView.findViewById(R.id.edt_payeename);
        issueDateField = rootView.findViewById(R.id.edt_issuedate);

        tranCodeField = rootView.findViewById(R.id.edt_trancode);
        tranCodeLayout = rootView.findViewById(R.id.trancode);
        tranCodeLayout.setTypeface(AppState.fieldTypeface);
        micrCodeLayout = rootView.findViewById(R.id.micrcode);
        micrCodeLayout.setTypeface(AppState.fieldTypeface);
        micrCodeField = rootView.findViewById(R.id.edt_micrcode);

        messageLayout = rootView.findViewById(R.id.messageLayout);
        regexHelpLabel = rootView.findViewById(R.id.lblregexMsg);
        regexHelpLabel.setTypeface(AppState.fieldTypeface);

        String maskingMSgTxt = "<font color=#777777>Need help to find out Cheque number, MICR Code" +
                " and instrument transaction code? <font color=#ae2626><u>Click here</u></font></font>";
        regexHelpLabel.setText(Html.fromHtml(maskingMSgTxt));
        regexHelpLabel.setMovementMethod(LinkMovementMethod.getInstance());
        regexHelpLabel.setOnClickListener(this::onHelpLinkClicked);

        // A null key listener stops typing in the field, so only the code dialog sets its text.
        tranCodeField.setKeyListener(null);
        tranCodeField.setOnTouchListener(this::onTranCodeTouch);
        tranCodeField.setOnFocusChangeListener(PosPayChequeFragment::hideSoftKeyboard);

        issueDateField.setOnTouchListener(this::onIssueDateTouch);
        issueDateField.setOnFocusChangeListener(PosPayChequeFragment::hideSoftKeyboardOnFocus);
        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.fieldTypeface);
        submitButton.setOnClickListener(this::onSubmitClicked);

        Spinner debitAcSpinner = rootView.findViewById(R.id.debitSpinner);
        String selectedDebitAc = "";
        if (getArguments().containsKey("SELECTED_ACC"))
            selectedDebitAc = getArguments().getString("SELECTED_ACC");
        setupCcaAccountSpinner(debitAcLayout, debitAcField, debitAcSpinner, selectedDebitAc);
        setSpinnerPopupWidth(debitAcSpinner);

        // Requested at creation so tranCodeDetails is ready before the code dialog opens; until
        // the reply arrives, the dialog lists nothing.
        validateAndRequest("getPosPayTranCode");

        return rootView;
    }

    @NonNull
    @Override
    public JSONObject addRequestParams(String tag, JSONObject json) {
        // Spaces are removed from the account number. The status request sends the cheque as
        // CHEQUE_NUM, while validateService sends CHEQUE_NUMBER along with the full form.
        if (tag.equalsIgnoreCase("getChequeStatus")) {
            json.put("ACNT_NUMBER", String.valueOf(debitAcField.getText()).replace(" ", ""));
            json.put("CHEQUE_NUM", String.valueOf(chequeNoField.getText()));
        } else if (tag.equalsIgnoreCase("validateService")) {
            json.put("ACNT_NUMBER", String.valueOf(debitAcField.getText()).replace(" ", ""));
            json.put("CHEQUE_NUMBER", String.valueOf(chequeNoField.getText()));
            String amountStr = stripAmountFormatting(String.valueOf(amountField.getText()));
            json.put("INSTRUMENT_AMT", amountStr);
            json.put("BENEFICIARY_NAME", String.valueOf(payeeNameField.getText()));
            json.put("INSTRUMENT_DATE", String.valueOf(issueDateField.getText()));
            // CONFIRM_REQ carries the current flowStep, the same value onServiceResponse branches
            // on.
            json.put("CONFIRM_REQ", flowStep);
            json.put("SERVICE_CODE", serviceCode);
            json.put("MICR_CODE", String.valueOf(micrCodeField.getText()));
            json.put("TRANSACTION_CODE", String.valueOf(tranCodeField.getText()));
            // Only step 3 sends the MPIN and OTP. Both are cleared right after being placed in the
            // request, so a later request does not resend them.
            if (flowStep.equalsIgnoreCase("3")) {
                json.put("TRAN_PIN", mpinValue);
                json.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return json;
    }
}

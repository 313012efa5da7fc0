/*
 * Runs a transfer between the user's own accounts. The user picks a debit account, picks a credit
 * account through a picker activity, and enters an amount, a purpose or remark, and optionally a
 * promo code and a schedule. validateInput checks the form and ends in requestService(action).
 * addRequestParams supplies each action's fields, and onServiceResponse handles replies by
 * requestType, walking flowStep through a confirmation sheet, a next-step handler and a final
 * receipt. State such as transferType, purpose, the schedule fields and loanBalanceLimit lives in
 * fields shared by the click handlers, the request builder and the response handler.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
public class FundTransferOwnFragment extends BankingBaseFragment {
    /**
     * Request code for the own-account picker started in onOwnAccountTouched; onActivityResult
     * reads only results that carry this code.
     */
    public static int REQUEST_PICK_ACCOUNT = 1;

    /**
     * Hides the soft keyboard only when the view gains focus and does nothing when it loses focus.
     * It is used on the credit field, which the picker fills instead of typing.
     */
    public static void hideKeyboard(View v, boolean hasFocus) {
        if(hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm!= null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    public TextView debitAcLabel;
    public TextView creditAcLabel;
    public TextView balanceLabel;
    public TextView amountWordsLabel;
    public TextView remarksLabel;
    public TextView remarksMessage;
    public TextView promoMessage;

    public TextView balanceText;

    public TextInputLayout debitAcLayout;
    public TextInputLayout creditAcLayout;
    public TextInputLayout amountLayout;
    public TextInputLayout remarksLayout;

    public TextInputLayout promoLayout;

    public TextInputEditText debitAcEdit;
    public TextInputEditText creditAcEdit;
    public TextInputEditText amountEdit;
    public TextInputEditText remarksEdit;
    public TextInputEditText promoEdit;

    public LinearLayout balanceLayout;
    public LinearLayout amountWordsLayout;
    /**
     * Rows of LABEL/VALUE maps, some with HINT, AMT or DTL keys, for the confirmation sheet and
     * the receipt. buildConfirmRows and buildReceiptRows each clear and refill it, and
     * sendTransactionResult passes it on.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();

    /**
     * Receipt summary rows ending in a FOOTER row. buildReceiptRows fills them only for
     * unscheduled transfers and leaves the list empty when any schedule field is set.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();

    public View dummyView;

    public TextView friendsLabel;
    public TextView ownAccountLabel;
    public TextView familyLabel;
    public TextView moreLabel;

    public AppCompatButton manualButton;
    public AppCompatButton scheduleButton;
    public AppCompatButton transferButton;

    public SwitchMaterial promoSwitch;

    public MaterialCardView friendsCard;
    public MaterialCardView ownAccountCard;
    public MaterialCardView familyCard;
    public MaterialCardView moreCard;

    public RelativeLayout newRemarkLayout;


    public RelativeLayout friendsBackground;
    public RelativeLayout ownAccountLayout;
    public RelativeLayout familyLayout;
    public RelativeLayout moreLayout;

    public ImageView friendsIcon;
    public ImageView ownAccountIcon;
    public ImageView familyIcon;
    public ImageView moreIcon;

    public LinearLayout newLayout;
    public ImageView newRemarkIcon;
    public TextView newRemarkText;

    public Spinner modeSpinner;
    public Spinner debitSpinner;

    /**
     * Read from the SERVICE_CODE argument in onViewCreated and passed to PaymentResultEvent and
     * ServiceRequestEvent.
     */
    public String serviceCode="";
    /**
     * Set to OWNACTRF or TRF2LOAN by loadPayload or onActivityResult once a credit account is
     * known. It is sent as SERVICE_CODE and used as the analytics event name, and it stays empty
     * if neither sets it.
     */
    public String transferType = "";
    /**
     * Tile or category text used as the narration. Empty means the typed remarks are used instead,
     * and the remarks check treats "More" the same as empty.
     */
    public String purpose = "";
    /**
     * The three schedule fields are set together by onScheduleConfirmed and cleared together by
     * onTransferClicked or a cancelled schedule. All empty means an immediate transfer, the only
     * case in which validateInput compares the amount with the balance.
     */
    public String scheduleStartDate = "";
    public String scheduleFrequency = "";
    public String scheduleNoOfPayments = "";

    /**
     * Sixth @@@-separated field of the selected debit account's entry, set in onAccountChanged and
     * sent as DB_AC_TYPE.
     */
    public String debitAcType;
    /**
     * Scheme code of the credit account, taken from loadPayload or the picker result and sent as
     * CR_AC_TYPE.
     */
    public String creditAcType;
    /**
     * CLEAR_BAL of a loan credit account with minus signs removed, set by applyClearBalance; empty
     * means the amount has no upper limit. It is reset on each validateTpAc reply and each picker
     * result.
     */
    public String loanBalanceLimit = "";
    /**
     * Set true only by loadPayload for a loan credit account. Each validateTpAc reply sets it back
     * to false, so showAvailableBalance re-requests the loan check only until that first reply
     * arrives.
     */
    public boolean isLoanTransfer = false;
    /**
     * True only on the scheduled path; sent as the last field of the result summary string.
     */
    public boolean isScheduled = false;

    /**
     * These three are filled from the final validateService reply and reset there before each
     * receipt is built.
     */
    public String transactionDate ="";
    public String transactionId ="";
    public String referenceId ="";

    /**
     * Logs one analytics event named after transferType with the service code, the raw amount text
     * and a status. S maps to SUCCESS, P to PENDING, and any other code to FAILED. Any exception,
     * including one from a null status, is recorded to Crashlytics instead of thrown.
     */
    public final void logTransactionEvent(String txnStatus) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", transferType);
            bundle.putString("AMOUNT", String.valueOf(amountEdit.getText()));
            if(txnStatus.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if(txnStatus.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }
            analytics.logEvent(transferType, bundle);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Ends a transaction by mapping the response code to a header, logging the analytics event and
     * posting a PaymentResultEvent that carries detailRows and summaryRows, so buildReceiptRows
     * must run first. The summary string is
     * FUND_TRF#@#account#@#amount#@#date#@#id#@#cc#@#scheduled with spaces removed from the debit
     * account. For example, debit 1234 5678 with amount 500, unscheduled, starts
     * FUND_TRF#@#12345678#@#500 and ends #@#false.
     */
    public final void sendTransactionResult(String responseCode, String responseMsg, String ccNumber) {
        String alertMessage, alertHeader;
        // AppState.sessionDataStale and transactionListsStale are set on every result, whatever the response code.
        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;

        if(responseCode.equalsIgnoreCase("S")) {
            alertHeader = "Successful!!";
            alertMessage = responseMsg;
        } else if(responseCode.equalsIgnoreCase("P")) {
            alertHeader = "Pending!";
            alertMessage = responseMsg;
        } else {
            alertHeader = "Sorry Try Again!";
            alertMessage = responseMsg;
        }
        logTransactionEvent(responseCode);
        // A sticky post keeps the event in EventBus for subscribers that register after it is
        // sent.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, alertHeader, alertMessage, detailRows, true,
                "FUND_TRF#@#" + String.valueOf(debitAcEdit.getText()).replace(" ", "") + "#@#" + String.valueOf(amountEdit.getText())
                        + "#@#" +  transactionDate + "#@#" + transactionId + "#@#" + ccNumber + "#@#" + isScheduled, summaryRows));
    }

    /**
     * Moves the dialog to the UI thread so service-reply code can call it. If the fragment has no
     * activity, the resulting exception is recorded rather than thrown.
     */
    public void showErrorMessage(final String message) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));

        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().recordException(ee);
        }
    }

    /**
     * Keeps the amount-in-words line in step with the amount field. Only a target view whose id is
     * edt_amount is acted on; any other target is ignored.
     */
    public class AmountWatcher implements TextWatcher {

        public View targetView;

        public AmountWatcher(View view) {
            this.targetView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (targetView.getId()) {
                case R.id.edt_amount:
                    // The words line is hidden when the text is not a single-decimal number, or
                    // strips to empty or to a lone dot. For example, typing "." hides it and
                    // typing "12" shows the words for 12.
                    if((!isSingleDecimal(String.valueOf(amountEdit.getText()))) ||
                            (stripAmountFormatting(String.valueOf(amountEdit.getText())).equalsIgnoreCase("")) ||
                            (stripAmountFormatting(String.valueOf(amountEdit.getText())).equalsIgnoreCase("."))) {
                        amountWordsLayout.setVisibility(View.GONE);
                        amountWordsLabel.setText("");
                    } else {
                        amountWordsLayout.setVisibility(View.VISIBLE);

                        String amountWords = AmountInWords.toWords(stripAmountFormatting(String.valueOf(amountEdit.getText())));
                        amountWordsLabel.setText(amountWords);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Left empty because OTP actions change nothing on this screen; otpValue and mpinValue are
     * read by addRequestParams at step 3.
     */
    @Override
    public void handleOtpAction(String action) {



    }

    /**
     * Opens the own-account picker when a touch lifts and the base click gate allows it, passing
     * the debit account without spaces as SELECTED_AC; the choice comes back in onActivityResult.
     * If there is no eligible account, a finish message is shown instead. It returns true to
     * consume the lift and false for other events so normal touch handling goes on.
     */
    private boolean onOwnAccountTouched(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && (BankingBaseFragment.isClickAllowed())) {
                if (hasEligibleOwnAccount()) {

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "OWN_ACCOUNT");
                    intent.putExtra("TITLE", getResources().getString(R.string.own_account));
                    intent.putExtra("SELECTED_AC", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
                    startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
                } else {

                    showFinishMessageOnUi("No eligible account");
                }
                return true;

            } else {
                return false;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * Shows the balance from a getAccountBalance reply. If the debit account now equals the credit
     * account once spaces are removed, the credit field and its hint are cleared so one account is
     * not on both sides.
     */
    private void showAvailableBalance(JSONObject jsonObject) {
        balanceLayout.setVisibility(View.VISIBLE);
        String avlBalance = " ` " + BankingBaseFragment.formatAmount(String.valueOf(jsonObject.get("AvailBal")));
        balanceText.setText(avlBalance);

        if(String.valueOf(debitAcEdit.getText()).replace(" ", "").equalsIgnoreCase(String.valueOf(creditAcEdit.getText()).replace(" ", ""))) {
            creditAcLayout.setHint("");
            creditAcEdit.setText("");
        }
        // A loan credit account set from the payload is checked again here so its limit is fetched
        // once a balance is shown.
        if(isLoanTransfer) {
            validateInput("validateTpAc");
        }
    }

    /**
     * Stores CLEAR_BAL without minus signs as the loan limit and moves focus to the amount; for
     * example, -25000.00 becomes 25000.00. Without the key the limit stays empty, as the
     * validateTpAc handler left it.
     */
    private void applyClearBalance(JSONObject jsonObject) {
        if(jsonObject.containsKey("CLEAR_BAL")) {
            String clearBalance = String.valueOf(jsonObject.get("CLEAR_BAL"));
            loanBalanceLimit = String.valueOf(jsonObject.get("CLEAR_BAL")).replace("-", "");
            amountEdit.requestFocus();
        }
    }

    /**
     * Dispatches replies by requestType and ignores any other type. hasError, getErrorMessage and
     * isFinalResponse report on the current reply, and view updates from success replies are
     * posted to the UI thread.
     */
    @Override
    public void onServiceResponse(String requestType, JSONObject jsonObject) {
        // When AppState.isLoggedIn() is false, every reply is dropped after showSessionExpiredOnUi().
        if(!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        if(requestType.equalsIgnoreCase("getAccountBalance")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());

            } else {
                // The balance is shown only for a reply without error; an error goes to the base
                // class's error display instead.
                getActivity().runOnUiThread(() -> {
                    showAvailableBalance(jsonObject);
                });
            }
        } else if(requestType.equalsIgnoreCase("validateService")) {
            String errorReport = "";
            if(hasError()) {
                // Upper-casing lets the two MPIN-blocked phrases match in any case, and this check
                // takes priority over every flowStep branch.
                if ((jsonObject.containsKey("errorMessage")) &&
                        (String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") ||
                                String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    // Before step 3 an error is simply shown. At step 3, a non-final error asks
                    // for confirmation and a final one produces a receipt.
                    if(!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        if(!isFinalResponse()) {
                            if(flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        } else {
                            // This is the final step with an error message on a response that
                            // isFinalResponse() accepts, so it still ends in a receipt and a
                            // result event.
                            String ccNumber = "";
                            dismissActiveDialog();
                            if (jsonObject.containsKey("ccNumber")) {
                                ccNumber = String.valueOf(jsonObject.get("ccNumber"));
                            }
                            if (jsonObject.containsKey("responseCode")) {
                                transactionDate = "";
                                transactionId = "";
                                referenceId = "";
                                if (jsonObject.containsKey("TranDate")) {
                                    transactionDate = String.valueOf(jsonObject.get("TranDate"));
                                }
                                // For a pending code, RefNo is read as "id ~ message@@@reference",
                                // and the reference part is optional. For example, "T1 ~
                                // Queued@@@R9" gives transactionId T1, result text Queued and
                                // referenceId R9. Any other code uses the error message as the
                                // result text.
                                if (String.valueOf(jsonObject.get("responseCode")).equalsIgnoreCase("P")) {

                                    if (jsonObject.containsKey("RefNo")) {
                                        String[] parts = String.valueOf(jsonObject.get("RefNo")).split(" ~ ");
                                        transactionId = parts[0];
                                        String[] confirrmationMsg = parts[1].split("@@@");
                                        errorReport = confirrmationMsg[0];
                                        if (confirrmationMsg.length > 1) {
                                            referenceId = confirrmationMsg[1];
                                        }
                                    }
                                } else {
                                    errorReport = getErrorMessage();
                                }
                                buildReceiptRows(transactionDate, referenceId, transactionId, String.valueOf(jsonObject.get("responseCode")));
                                sendTransactionResult(String.valueOf(jsonObject.get("responseCode")), errorReport, ccNumber);
                            } else {
                                // Without a responseCode the transfer is reported as failed, with
                                // only the date on the receipt.
                                transactionDate = "";
                                transactionId = "";
                                referenceId = "";
                                if (jsonObject.containsKey("TranDate")) {
                                    transactionDate = String.valueOf(jsonObject.get("TranDate"));
                                }
                                buildReceiptRows(transactionDate, referenceId, transactionId, "F");
                                sendTransactionResult("F", getErrorMessage(), ccNumber);
                            }
                        }
                    }
                }


            } else {
                // Handle if any specific action is to be performed on the response data
                if(flowStep.equalsIgnoreCase("1")) {
                    // Step 1 shows the confirmation sheet built from the form, step 2 passes the
                    // reply to the next-step handler, and any other step is treated as the final
                    // reply.
                    buildConfirmRows();
                    showConfirmSheetOnUi(detailRows, jsonObject, false, false, requestType, "TRANSACTION");

                } else if(flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(jsonObject, requestType);

                } else {
                    String ccNumber = "";
                    dismissActiveDialog();
                    if (jsonObject.containsKey("ccNumber")) {
                        ccNumber = String.valueOf(jsonObject.get("ccNumber"));
                    }
                    // A final reply needs both TranDate and RefNo. RefNo is split as in the
                    // pending-error case, and its message part becomes the result text. Without
                    // both keys, a generic request-failed dialog is shown and no result event is
                    // posted.
                    if ((jsonObject.containsKey("TranDate")) && (jsonObject.containsKey("RefNo"))) {
                        transactionDate = String.valueOf(jsonObject.get("TranDate"));
                        String[] parts = String.valueOf(jsonObject.get("RefNo")).split(" ~ ");

                        transactionId = parts[0];
                        String[] confirrmationMsg = parts[1].split("@@@");
                        errorReport = confirrmationMsg[0];
                        referenceId = "";
                        if(confirrmationMsg.length > 1) {
                            referenceId = confirrmationMsg[1];
                        }

                        buildReceiptRows(transactionDate, referenceId, transactionId, String.valueOf(jsonObject.get("responseCode")));
                        sendTransactionResult(String.valueOf(jsonObject.get("responseCode")), errorReport, ccNumber);

                    } else {
                        showErrorMessage(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } else if(requestType.equalsIgnoreCase("validateTpAc")) {

            // The limit and loan flag are cleared before the reply is read, so an error reply
            // leaves no limit from an earlier account.
            loanBalanceLimit = "";
            isLoanTransfer = false;
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> {
                    applyClearBalance(jsonObject);
                });

            }

        } else if(requestType.equalsIgnoreCase("generateFinTxnOtp")) {

            // Only a failure of OTP generation is shown; a successful reply changes nothing on
            // this screen.
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            }

        }
    }


    /**
     * Prefills the form from the PAYLOAD argument, an @@@-separated list of debit account, debit
     * scheme, credit account, beneficiary name, amount and an optional purpose. The credit account
     * is looked up in the FRMAC list to set its hint, scheme code and transfer type. The debit
     * spinner is set up last in every case, with an empty scheme when there is no payload.
     */
    public final void loadPayload() {

        Map accountMap;
        String dbScheme = "";
        String payLoad = getArguments().getString("PAYLOAD");
        if(payLoad != null) {
            String[] payloadInfo = getArguments().getString("PAYLOAD").split("@@@");
            String dbAcNumber = payloadInfo[0];
            dbScheme = payloadInfo[1];
            String crAcNumber = payloadInfo[2];
            String benName = payloadInfo[3].trim();
            String benAmount = payloadInfo[4];
            String purpose = "";
            if (payloadInfo.length > 5) {
                purpose = payloadInfo[5];
            }
            creditAcEdit.setText(BankingBaseFragment.maskAccountNumber(crAcNumber));
            amountEdit.setText(benAmount);
            // selectPurpose may click a purpose tile, and that tile's handler then sets purpose
            // and the tile's look.
            selectPurpose(purpose);

            accountMap = AppState.setSettings.getAccountMap();
            if (accountMap != null) {
                if (accountMap.containsKey("FRMAC")) {
                    JSONArray accountList = (JSONArray) accountMap.get("FRMAC");
                    if (accountList != null) {
                        if (accountList.size() > 0) {
                            for (Object object : accountList) {
                                JSONObject acctInfo = (JSONObject) object;
                                if(acctInfo.containsKey("AC_NO_FORMATTED")) {
                                    if (acctInfo.get("AC_NO_FORMATTED").toString().equalsIgnoreCase(crAcNumber)) {
                                        // A matching entry that has DC_FLG set to anything but D
                                        // is skipped and the search goes on; the first remaining
                                        // match wins.
                                        if((acctInfo.containsKey("DC_FLG")) && (!acctInfo.get("DC_FLG").toString().equalsIgnoreCase("D"))) {
                                            continue;
                                        }
                                        creditAcLayout.setHint(String.valueOf(acctInfo.get("SCHEME_DESC")));
                                        creditAcType = String.valueOf(acctInfo.get("SCHEME_CODE"));
                                        // Scheme type LAA makes this a loan transfer, and the loan
                                        // flag makes showAvailableBalance request the loan limit
                                        // later.
                                        if (String.valueOf(acctInfo.get("SCHEME_TYPE")).equalsIgnoreCase("LAA")) {
                                            transferType = "TRF2LOAN";
                                            isLoanTransfer = true;

                                        } else {
                                            transferType = "OWNACTRF";

                                        }
                                        break;
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }
        setupCcaAccountSpinner(debitAcLayout, debitAcEdit, debitSpinner, dbScheme);
    }

    /**
     * Marks a category chosen from the More dialog or a payload. It clears the three fixed tiles
     * and the More tile, highlights and shows the new-remark tile, and hides the remarks field.
     * Three names get shorter labels; any other is shown as given.
     */
    public final void selectCategory(String category) {
        newLayout.setVisibility(View.VISIBLE);
        remarksLayout.setVisibility(View.GONE);

        friendsBackground.setBackground(null);
        ownAccountLayout.setBackground(null);
        familyLayout.setBackground(null);
        moreLayout.setBackground(null);
        newRemarkLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));

        friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));

        newRemarkText.setTextColor(getResources().getColor(R.color.white));


        friendsIcon.setImageResource(R.drawable.ic_friends);
        familyIcon.setImageResource(R.drawable.ic_family);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        moreIcon.setImageResource(R.drawable.ic_more);
        try {
            if(category.equalsIgnoreCase("Gift")) {
                newRemarkText.setText("Gift/Donations");

            } else if(category.equalsIgnoreCase("Bill Payment")) {
                newRemarkText.setText("Bill Pay");

            } else if(category.equalsIgnoreCase("Loan")) {
                newRemarkText.setText("Loan repay");
            }
            else {
                newRemarkText.setText(category);
            }
            // The icon name comes from the category; for example, "Bill Payment" gives
            // drawable/ic_bill_payment_white. getIdentifier returns 0 when no such drawable
            // exists, and the icon is then left as it was.
            category = category.replace(" ", "_").toLowerCase();
            int id = getResources().getIdentifier("drawable/ic_" + category + "_white", "drawable", getActivity().getPackageName());
            if (id > 0) {
                Drawable categoryIcon = getResources().getDrawable(id);
                newRemarkIcon.setImageDrawable(categoryIcon);
            }

        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().recordException(ee);
        }
    }

    /**
     * Applies a purpose given as text, matched without regard to case. Own Account, Friends and
     * Family click their tiles, whose handlers run; the eleven listed categories go through
     * selectCategory. Any other text, including empty, is put into the shown remarks field, and
     * purpose is left unchanged.
     */
    public final void selectPurpose(String passedPurpose) {
        switch(passedPurpose.toUpperCase()) {
            case "OWN ACCOUNT":
                remarksLayout.setVisibility(View.GONE);
                purpose = passedPurpose;
                ownAccountCard.performClick();
                break;
            case "FRIENDS" :
                purpose = passedPurpose;
                friendsCard.performClick();
                break;
            case  "FAMILY" :

                remarksLayout.setVisibility(View.GONE);
                purpose = passedPurpose;
                familyCard.performClick();
                break;
            case "INVESTMENT":
            case "TRAVEL":
            case "MISC EXPENSE":
            case "BUSINESS":
            case "BILL PAYMENT":
            case "FOOD":
            case "GIFT":
            case "LEND":
            case "LOAN":
            case "RENT":
            case "CREDIT CARD":

                remarksLayout.setVisibility(View.GONE);
                purpose = passedPurpose;
                selectCategory(passedPurpose);
                break;
            default:
                remarksLayout.setVisibility(View.VISIBLE);
                remarksEdit.setText(passedPurpose);
                break;
        }
    }

    /**
     * Fills detailRows for the confirmation sheet with from, to, amount and remarks rows. Start
     * date, frequency and payment count rows follow only when all three schedule fields are set.
     * The amount row carries AMT=1, and the remarks row shows purpose, or the typed remarks when
     * purpose is empty.
     */
    public final void buildConfirmRows() {
        detailRows.clear();

        HashMap<String, String> newRow = new HashMap<>();

        newRow.put("LABEL", getResources().getString(R.string.from) + ":");
        newRow.put("VALUE", String.valueOf(debitAcEdit.getText()));
        newRow.put("HINT", String.valueOf(debitAcLayout.getHint()));
        detailRows.add(newRow);

        newRow = new HashMap<>();

        newRow.put("LABEL", getResources().getString(R.string.to) + ":");
        newRow.put("VALUE", String.valueOf(creditAcEdit.getText()));
        newRow.put("HINT", String.valueOf(creditAcLayout.getHint()));
        detailRows.add(newRow);

        newRow = new HashMap<>();
        newRow.put("LABEL", getResources().getString(R.string.amount) + ":");
        newRow.put("VALUE", stripAmountFormatting(String.valueOf(amountEdit.getText())));
        newRow.put("AMT", "1");
        detailRows.add(newRow);

        newRow = new HashMap<>();
        newRow.put("LABEL", getResources().getString(R.string.remarks) + ":");

        if(purpose.equalsIgnoreCase("")) {
            newRow.put("VALUE", String.valueOf(remarksEdit.getText()));
        } else {
            newRow.put("VALUE", purpose);
        }
        detailRows.add(newRow);

        if((!scheduleStartDate.equalsIgnoreCase("")) && (! scheduleFrequency.equalsIgnoreCase(""))
                && (! scheduleNoOfPayments.equalsIgnoreCase(""))) {
            newRow = new HashMap<>();
            newRow.put("LABEL", getResources().getString(R.string.schedule_start_date) + ":");
            newRow.put("VALUE", scheduleStartDate);
            detailRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", getResources().getString(R.string.frequency) + ":");
            newRow.put("VALUE", scheduleFrequency);
            detailRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", getResources().getString(R.string.noof_payments) + ":");
            newRow.put("VALUE", scheduleNoOfPayments);
            detailRows.add(newRow);
        }
    }

    /**
     * Fills detailRows and summaryRows just before sendTransactionResult. The detail rows are:
     * amount, with the date under DTL when known; masked from account; to account; schedule rows
     * when all three fields are set; transaction and reference ids when non-empty; and a status
     * row where S and P mean successful and pending and anything else means failed.
     */
    public final void buildReceiptRows(String tranDate, String refNo, String transactionID, String txnStatus) {

        detailRows.clear();

        HashMap<String, String> newRow = new HashMap<>();
        newRow.put("LABEL", getResources().getString(R.string.amount) + ":");
        newRow.put("VALUE", stripAmountFormatting(String.valueOf(amountEdit.getText())));
        newRow.put("AMT","1");
        if(!tranDate.equalsIgnoreCase("")) {
            newRow.put("DTL", tranDate);
        }
        detailRows.add(newRow);

        newRow = new HashMap<>();
        newRow.put("LABEL", getResources().getString(R.string.from) + ":");

        // Debit text of 16 or more characters is masked to its last four; for example, "1234 5678
        // 9012 3456" shows as "XXXX XXXX XXXX 3456". Shorter text is shown unchanged.
        if(String.valueOf(debitAcEdit.getText()).length() >= 16) {
            newRow.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(debitAcEdit.getText()).substring(String.valueOf(debitAcEdit.getText()).length() - 4));

        } else {
            newRow.put("VALUE", String.valueOf(debitAcEdit.getText()));
        }
        newRow.put("HINT", String.valueOf(debitAcLayout.getHint()));
        detailRows.add(newRow);

        newRow = new HashMap<>();
        newRow.put("LABEL", getResources().getString(R.string.to) + ":");
        newRow.put("VALUE", String.valueOf(creditAcEdit.getText()));
        newRow.put("HINT", String.valueOf(creditAcLayout.getHint()));
        detailRows.add(newRow);

        if((!scheduleStartDate.equalsIgnoreCase("")) && (! scheduleFrequency.equalsIgnoreCase(""))
                && (! scheduleNoOfPayments.equalsIgnoreCase(""))) {
            newRow = new HashMap<>();
            newRow.put("LABEL", getResources().getString(R.string.schedule_start_date) + ":");
            newRow.put("VALUE", scheduleStartDate);
            detailRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", getResources().getString(R.string.frequency) + ":");
            newRow.put("VALUE", scheduleFrequency);
            detailRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", getResources().getString(R.string.noof_payments) + ":");
            newRow.put("VALUE", scheduleNoOfPayments);
            detailRows.add(newRow);
        }

        if(!transactionID.equalsIgnoreCase("")) {
            newRow = new HashMap<>();
            newRow.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            newRow.put("VALUE", transactionID);
            detailRows.add(newRow);
        }

        if(!refNo.equalsIgnoreCase("")) {
            newRow = new HashMap<>();
            newRow.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            newRow.put("VALUE", refNo);
            detailRows.add(newRow);
        }

        newRow = new HashMap<>();
        newRow.put("LABEL", getResources().getString(R.string.transaction_status));
        if(txnStatus.equalsIgnoreCase("S")) {
            newRow.put("VALUE", getResources().getString(R.string.successful));
        } else if(txnStatus.equalsIgnoreCase("P")) {
            newRow.put("VALUE", getResources().getString(R.string.pending));
        } else {
            newRow.put("VALUE", getResources().getString(R.string.failed));
        }
        detailRows.add(newRow);

        summaryRows.clear();

        // Summary rows are built only when every schedule field is empty. Unlike the detail
        // schedule rows, which need all three fields, a single set field here leaves summaryRows
        // empty.
        if((!scheduleStartDate.equalsIgnoreCase("")) || (! scheduleFrequency.equalsIgnoreCase(""))
                || (! scheduleNoOfPayments.equalsIgnoreCase(""))) {
            // No summary for scheduled transfers
        } else {
            newRow = new HashMap<>();
            newRow.put("LABEL", "Sender Name");
            newRow.put("VALUE", AppState.getSenderName());
            summaryRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", "From Account");

            if(String.valueOf(debitAcEdit.getText()).length() >= 16) {
                newRow.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(debitAcEdit.getText()).substring(String.valueOf(debitAcEdit.getText()).length() - 4));

            } else {
                newRow.put("VALUE", String.valueOf(debitAcEdit.getText()));
            }
            summaryRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", "Beneficiary Name");
            // The beneficiary name starts as the credit hint. It is replaced by ACNAME of the
            // first FRMAC entry whose formatted number equals the credit text as shown, spaces
            // included.
            String txnHeader = String.valueOf(creditAcLayout.getHint());

            Map accountMap = AppState.setSettings.getAccountMap();

            if (accountMap != null) {
                if (accountMap.containsKey("FRMAC")) {
                    JSONArray accountList = (JSONArray) accountMap.get("FRMAC");
                    if (accountList != null) {
                        if (accountList.size() > 0) {
                            for (Object object : accountList) {
                                JSONObject acctInfo = (JSONObject) object;
                                if(acctInfo.containsKey("AC_NO_FORMATTED")) {
                                    if (acctInfo.get("AC_NO_FORMATTED").toString().equalsIgnoreCase(String.valueOf(creditAcEdit.getText()))) {
                                        txnHeader = String.valueOf(acctInfo.get("ACNAME"));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            newRow.put("VALUE", txnHeader);
            summaryRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", "Account Number");
            newRow.put("VALUE", String.valueOf(creditAcEdit.getText()));
            summaryRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", "Amount");
            newRow.put("VALUE", String.valueOf(amountEdit.getText()));
            summaryRows.add(newRow);

            newRow = new HashMap<>();
            newRow.put("LABEL", "Remarks");
            if (purpose.equalsIgnoreCase("")) {
                newRow.put("VALUE", String.valueOf(remarksEdit.getText()));
            } else {
                newRow.put("VALUE", purpose);
            }
            summaryRows.add(newRow);

            if (!transactionID.equalsIgnoreCase("")) {
                newRow = new HashMap<>();
                newRow.put("LABEL", "Transaction ID");
                newRow.put("VALUE", transactionID);
                summaryRows.add(newRow);
            }

            if (!refNo.equalsIgnoreCase("")) {
                newRow = new HashMap<>();
                newRow.put("LABEL", "Reference ID");
                newRow.put("VALUE", refNo);
                summaryRows.add(newRow);
            }

            if (!tranDate.equalsIgnoreCase("")) {
                newRow = new HashMap<>();
                newRow.put("LABEL", "Transaction Date");
                newRow.put("VALUE", tranDate);
                summaryRows.add(newRow);
            }

            newRow = new HashMap<>();
            newRow.put("LABEL", "Transaction Status");
            if (txnStatus.equalsIgnoreCase("S")) {
                newRow.put("VALUE", "Successful");
            } else if (txnStatus.equalsIgnoreCase("P")) {
                newRow.put("VALUE", "Pending");
            } else {
                newRow.put("VALUE", "Failed");
            }
            summaryRows.add(newRow);

            // The closing row carries only the FOOTER marker, with no label or value.
            newRow = new HashMap<>();
            newRow.put("FOOTER", "1");
            summaryRows.add(newRow);
        }

    }

    /**
     * Runs when the debit account changes. Keys of the map are account texts and values are
     * @@@-separated fields; the sixth field of the matching entry becomes debitAcType, which stays
     * empty when no key matches. A balance request follows either way, and any exception is
     * recorded.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountMap) {
        try {
            debitAcType = "";
            for (Map.Entry<String, String> entry : accountMap.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAcEdit.getText()))) {
                    debitAcType = accountMap.get(entry.getKey()).split("@@@")[5];
                    break;
                }
            }
            validateInput("getAccountBalance");
        } catch(Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Switches to free-text remarks. It clears purpose so the typed text becomes the narration,
     * shows and focuses the remarks field with the keyboard, resets every tile and hides the
     * new-remark tile.
     */
    private void onManualClicked(View view) {
        purpose = "";
        remarksLayout.setVisibility(View.VISIBLE);
        remarksEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) remarksEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(remarksEdit, InputMethodManager.SHOW_IMPLICIT);

        friendsBackground.setBackground(null);
        ownAccountLayout.setBackground(null);
        familyLayout.setBackground(null);
        moreLayout.setBackground(null);

        friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));

        friendsIcon.setImageResource(R.drawable.ic_friends);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        familyIcon.setImageResource(R.drawable.ic_family);
        moreIcon.setImageResource(R.drawable.ic_more);

        newLayout.setVisibility(View.GONE);
        try {
            // The new-remark icon is looked up as ic_ plus the lower-cased label; for example,
            // "Rent" gives drawable/ic_rent. A missing drawable leaves the icon unchanged, and
            // each tile handler runs the same lookup.
            String newCategory = String.valueOf(newRemarkText.getText()).toLowerCase();
            int id = getResources().getIdentifier("drawable/ic_" + newCategory, "drawable", getActivity().getPackageName());
            if (id > 0) {
                Drawable categoryIcon = getResources().getDrawable(id);
                newRemarkIcon.setImageDrawable(categoryIcon);
            }

        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().recordException(ee);
        }

    }

    /**
     * Selects the Friends tile. It sets purpose, hides remarks, highlights this tile with its
     * white icon, resets the other tiles and hides the new-remark tile.
     */
    private void onFriendsSelected(View view) {
        purpose = "Friends";
        remarksLayout.setVisibility(View.GONE);
        friendsBackground.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        ownAccountLayout.setBackground(null);
        familyLayout.setBackground(null);
        moreLayout.setBackground(null);

        friendsLabel.setTextColor(getResources().getColor(R.color.white));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        newRemarkText.setTextColor(getResources().getColor(R.color.edit_textbgdark));

        friendsIcon.setImageResource(R.drawable.ic_friends_white);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        familyIcon.setImageResource(R.drawable.ic_family);
        moreIcon.setImageResource(R.drawable.ic_more);

        newLayout.setVisibility(View.GONE);
        try {
            String newCategory = String.valueOf(newRemarkText.getText()).toLowerCase();
            int id = getResources().getIdentifier("drawable/ic_" + newCategory, "drawable", getActivity().getPackageName());
            if (id > 0) {
                Drawable categoryIcon = getResources().getDrawable(id);
                newRemarkIcon.setImageDrawable(categoryIcon);
            }

        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().recordException(ee);
        }
    }

    /**
     * Selects the Own Account tile the same way as Friends, with purpose "Own Account".
     */
    private void onOwnAccountSelected(View view) {
        purpose = "Own Account";
        remarksLayout.setVisibility(View.GONE);
        friendsBackground.setBackground(null);
        ownAccountLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        familyLayout.setBackground(null);
        moreLayout.setBackground(null);

        friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.white));
        familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));

        newRemarkText.setTextColor(getResources().getColor(R.color.edit_textbgdark));

        friendsIcon.setImageResource(R.drawable.ic_friends);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        familyIcon.setImageResource(R.drawable.ic_family);
        moreIcon.setImageResource(R.drawable.ic_more);

        newLayout.setVisibility(View.GONE);
        try {
            String newCategory = String.valueOf(newRemarkText.getText()).toLowerCase();
            int id = getResources().getIdentifier("drawable/ic_" + newCategory, "drawable", getActivity().getPackageName());
            if (id > 0) {
                Drawable categoryIcon = getResources().getDrawable(id);
                newRemarkIcon.setImageDrawable(categoryIcon);
            }

        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().recordException(ee);
        }

    }

    /**
     * Selects the Family tile the same way, with purpose "Family" and the white family icon.
     */
    private void onFamilySelected(View view) {
        purpose = "Family";
        remarksLayout.setVisibility(View.GONE);
        friendsBackground.setBackground(null);
        ownAccountLayout.setBackground(null);
        familyLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        moreLayout.setBackground(null);

        friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        familyLabel.setTextColor(getResources().getColor(R.color.white));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));

        newRemarkText.setTextColor(getResources().getColor(R.color.edit_textbgdark));

        friendsIcon.setImageResource(R.drawable.ic_friends);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        familyIcon.setImageResource(R.drawable.ic_family_white);
        moreIcon.setImageResource(R.drawable.ic_more);

        newLayout.setVisibility(View.GONE);
        try {
            String newCategory = String.valueOf(newRemarkText.getText()).toLowerCase();
            int id = getResources().getIdentifier("drawable/ic_" + newCategory, "drawable", getActivity().getPackageName());
            if (id > 0) {
                Drawable categoryIcon = getResources().getDrawable(id);
                newRemarkIcon.setImageDrawable(categoryIcon);
            }

        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().recordException(ee);
        }


    }

    /**
     * SUBMIT sets purpose to the chosen category and marks it on screen. Any other action only
     * dismisses the dialog and leaves purpose unchanged.
     */
    private void onCategoryConfirmed(RemarkCategoryDialog categoryDialog, String action, String selectedCategory) {
        if(action.equalsIgnoreCase("SUBMIT")) {
            purpose = selectedCategory;
            selectCategory(selectedCategory);
            categoryDialog.dismiss();
        } else {
            categoryDialog.dismiss();
        }
    }

    /**
     * Opens the category dialog, whose choice comes back through onCategoryConfirmed.
     */
    private void onMoreClicked(View view) {
        RemarkCategoryDialog categoryDialog = new RemarkCategoryDialog();
        categoryDialog.setListener((action, selectedCategory) -> onCategoryConfirmed(categoryDialog, action, selectedCategory));
        categoryDialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
    }

    /**
     * Switching on shows and focuses the promo field, which the checks then require to be filled.
     * Switching off clears the code, so PROMOCODE is sent empty.
     */
    private void onPromoToggled(CompoundButton view, boolean status) {
        if (status) {
            promoLayout.setVisibility(View.VISIBLE);
            promoEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) promoEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(promoEdit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            promoEdit.setText("");
            promoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a sticky ServiceRequestEvent for this serviceCode once the message dialog is closed
     * with OK.
     */
    private void onMessageDismissed(DialogInterface dialogInterface, int i) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /**
     * Builds a dialog that cannot be cancelled and has only an OK button, so OK is how the user
     * closes it and that calls onMessageDismissed.
     */
    private void showMessageDialog(String message) {
        Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))

                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    onMessageDismissed(dialogInterface, i);
                })
                .setCancelable(false)
                .show();
        // When AppState.secureDialogs is set, FLAG_SECURE is applied to the shown dialog's window, which
        // blocks screenshots of it.
        if(AppState.secureDialogs) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Immediate path, wired to transferButton. It clears isScheduled and every schedule field, so
     * validateInput applies the balance check and no schedule is sent.
     */
    private void onTransferClicked(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            // Proceed Immediately with validate service
            isScheduled = false;
            scheduleStartDate = "";
            scheduleFrequency = "";
            scheduleNoOfPayments = "";

            validateInput("validateService");
        }


    }

    /**
     * SUBMIT stores the schedule and runs validateService before the dialog is dismissed. Any
     * other status clears the schedule and only dismisses the dialog.
     */
    private void onScheduleConfirmed(ScheduleDialogFragment scheduleDialog, String scheduleStatus, String startDate,
                                     String frequency, String noOfPayments) {
        if(scheduleStatus.equalsIgnoreCase("SUBMIT")) {
            isScheduled = true;
            scheduleStartDate = startDate;
            scheduleFrequency = frequency;
            scheduleNoOfPayments = noOfPayments;
            // Proceed with validate service
            validateInput("validateService");
            scheduleDialog.dismiss();

        } else {
            isScheduled = false;
            scheduleStartDate = "";
            scheduleFrequency = "";
            scheduleNoOfPayments = "";
            scheduleDialog.dismiss();
        }
    }

    /**
     * Schedule path, wired to scheduleButton. It runs the form checks and then opens the schedule
     * dialog, which cannot be cancelled and reports to onScheduleConfirmed. It does not compare
     * the amount with the balance or the loan limit; validateInput runs those checks once the
     * schedule is submitted.
     */
    private void onTransferClick(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            if (debitAcEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAcEdit);

            } else if (creditAcEdit.getText().toString().equalsIgnoreCase("")) {

                showTextInputMessageOnUi("Please Select Credit Account", creditAcEdit);

            } else if(creditAcEdit.getText().toString().equalsIgnoreCase(String.valueOf(debitAcEdit.getText()).replace(" ", ""))) {

                // Reached when the credit text as shown equals the debit text without spaces,
                // ignoring case.
                showErrorOnUi("Debit & Credit Account cannot be same");

            } else if (stripAmountFormatting(String.valueOf(amountEdit.getText())).equalsIgnoreCase("")) {

                showTextInputMessageOnUi("Amount Cannot be blank", amountEdit);

            } else if (balanceText.getText().toString().equalsIgnoreCase("")) {

                showErrorOnUi("Insufficient Balance");

            } else {
                BigDecimal newAmount = new BigDecimal(stripAmountFormatting(String.valueOf(amountEdit.getText())));
                BigDecimal newBalance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceText.getText())).trim());

                // compareTo below 1 rejects zero and negative amounts; for example, 0.00 compares
                // as 0 and is rejected.
                if (newAmount.compareTo(BigDecimal.ZERO) < 1) {

                    showTextInputMessageOnUi("Amount should be greater than zero", amountEdit);

                } else if ((purpose.equalsIgnoreCase("") || purpose.equalsIgnoreCase("More")) && (String.valueOf(remarksEdit.getText()).equalsIgnoreCase(""))) {

                    showErrorOnUi("Please enter your remarks");

                } else if ((promoLayout.getVisibility() == View.VISIBLE) && (promoEdit.getText().toString().equalsIgnoreCase(""))) {

                    showTextInputMessageOnUi("Please enter your Promo Code", promoEdit);

                } else {
                    // Ask for the schedule details
                    ScheduleDialogFragment scheduleDialog = new ScheduleDialogFragment();
                    scheduleDialog.setListener((scheduleStatus, startDate, frequency, noOfPayments) -> onScheduleConfirmed(scheduleDialog, scheduleStatus, startDate, frequency, noOfPayments));
                    scheduleDialog.setCancelable(false);
                    scheduleDialog.show(getActivity().getSupportFragmentManager(), "SCHEDULE");
                }
            }
        }
    }

    /**
     * Runs the checks for the given action and calls requestService(action) only when none fail. Each
     * failed check shows its message and returns. Actions other than these three go straight to
     * callService.
     */
    public final void validateInput(String action) {

        if (action.equalsIgnoreCase("getAccountBalance")) {
            if (debitAcEdit.getText().toString().equalsIgnoreCase("")) {

                showTextInputMessageOnUi("Please Select Debit Account", debitAcEdit);
                return;
            }
        } else if (action.equalsIgnoreCase("validateService")) {
            if (debitAcEdit.getText().toString().equalsIgnoreCase("")) {

                showTextInputMessageOnUi("Please Select Debit Account", debitAcEdit);
                return;
            } else if (creditAcEdit.getText().toString().equalsIgnoreCase("")) {

                showTextInputMessageOnUi("Please Select Credit Account", creditAcEdit);
                return;

            } else if(creditAcEdit.getText().toString().equalsIgnoreCase(String.valueOf(debitAcEdit.getText()).replace(" ", ""))) {

                showErrorOnUi("Debit & Credit Account cannot be same");
                return;

            } else if (stripAmountFormatting(String.valueOf(amountEdit.getText())).equalsIgnoreCase("")) {

                showTextInputMessageOnUi("Amount Cannot be blank", amountEdit);
                return;

            } else if (balanceText.getText().toString().equalsIgnoreCase("")) {

                showErrorOnUi("Insufficient Balance");
                return;

            } else {
                BigDecimal newAmount = new BigDecimal(stripAmountFormatting(String.valueOf(amountEdit.getText())));
                // The balance is parsed from the shown balance text after stripAmountFormatting
                // and trim; the empty check above keeps it non-empty.
                BigDecimal newBalance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceText.getText())).trim());
                BigDecimal clearBalance = new BigDecimal("0");
                BigDecimal newOffset = new BigDecimal("1");

                // A non-empty loan limit replaces the default clear balance of 0.
                if(!loanBalanceLimit.isEmpty()) {
                    clearBalance = new BigDecimal(stripAmountFormatting(loanBalanceLimit));
                }

                // compareTo below 1 rejects an amount of zero or less before the loan and balance
                // checks.
                if (newAmount.compareTo(BigDecimal.ZERO) < 1) {

                    showTextInputMessageOnUi("Amount should be greater than zero", amountEdit);
                    return;

                } else if(((!loanBalanceLimit.isEmpty())
                            && (newAmount.compareTo(clearBalance) > -1))) {
                    // An amount at or above the loan limit is refused, and the allowed maximum
                    // shown is the limit less 1. For a limit of 25000, an amount of 25000 is
                    // refused with 24999 as the maximum. For a limit of 1 or 0, the difference
                    // prints as 0 or -1 and the transfer is refused outright.
                    if((String.valueOf(clearBalance.subtract(newOffset))).equalsIgnoreCase("-1") ||
                            (String.valueOf(clearBalance.subtract(newOffset))).equalsIgnoreCase("0")) {
                        showTextInputMessageOnUi("Transaction not allowed to this loan account. Please visit branch for loan account closure.", amountEdit);
                        return;

                    } else {
                        showTextInputMessageOnUi("Maximum allowed amount is \u20b9" + (clearBalance.subtract(newOffset)) + ", Please visit branch for loan account closure", amountEdit);
                        return;
                    }

                } else if(newAmount.compareTo(newBalance) == 1
                        && (scheduleStartDate.equalsIgnoreCase(""))
                        && (scheduleFrequency.equalsIgnoreCase(""))
                        && (scheduleNoOfPayments.equalsIgnoreCase(""))) {

                    // Reached only for an immediate transfer whose amount exceeds the shown
                    // balance; with any schedule field set, a larger amount is let through.
                    showTextInputMessageOnUi("Insufficient Balance ", amountEdit);
                    return;

                } else if ((purpose.equalsIgnoreCase("") || purpose.equalsIgnoreCase("More")) && (String.valueOf(remarksEdit.getText()).equalsIgnoreCase(""))) {

                    showErrorOnUi("Please enter your remarks");
                    return;

                } else if ((promoLayout.getVisibility() == View.VISIBLE) && (promoEdit.getText().toString().equalsIgnoreCase(""))) {

                    showTextInputMessageOnUi("Please enter your Promo Code", promoEdit);
                    return;

                }
            }
        } else if (action.equalsIgnoreCase("validateTpAc")) {
            // The credit account must be non-empty and at least 5 characters long, spaces
            // included.
            if (String.valueOf(creditAcEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Account Number cannot be blank", creditAcEdit);
                return;
            } else if (String.valueOf(creditAcEdit.getText()).length() < 5) {
                showTextInputMessageOnUi("Invalid Account Number", creditAcEdit);
                return;
            }
        }
        // Reached only when no check failed; actions other than the three checked ones are passed
        // on unchecked.
        requestService(action);
    }

    /**
     * Adds each action's fields to the request: the debit account for a balance request, the full
     * transfer for validateService, and the credit account for validateTpAc. Other actions get
     * nothing added, and account numbers are always sent without spaces.
     */
    @Override
    public JSONObject addRequestParams(String action, JSONObject requestData) {
        if (action.equalsIgnoreCase("getAccountBalance")) {
            requestData.put("ACC_NUM", String.valueOf(debitAcEdit.getText()).replace(" ", ""));

        } else if (action.equalsIgnoreCase("validateService")) {
            requestData.put("SERVICE_CODE", transferType);
            requestData.put("DB_AC_TYPE", debitAcType);
            requestData.put("CR_AC_TYPE", creditAcType);
            requestData.put("FRM_KEY", getCollectionPayload());
            requestData.put("ACNT_NUMBER", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
            requestData.put("DEST_ACNT_NUMBER", String.valueOf(creditAcEdit.getText()).replace(" ", ""));
            requestData.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(amountEdit.getText())));
            // The narration follows the same rule as the remarks row: purpose when set, otherwise
            // the typed remarks.
            if(purpose.equalsIgnoreCase("")) {
                requestData.put("NARRATION", String.valueOf(remarksEdit.getText()));
            } else {
                requestData.put("NARRATION", purpose);
            }
            requestData.put("SCHEDULE_DATE", scheduleStartDate);
            requestData.put("FREQUENCY", scheduleFrequency);
            requestData.put("NO_OF_PAYMENTS", scheduleNoOfPayments);

            requestData.put("PROMOCODE", String.valueOf(promoEdit.getText()));
            requestData.put("CONFIRM_REQ", flowStep);

            // The PIN and OTP are sent only at step 3 and are cleared right after being added, so
            // a later request does not carry them again.
            if (flowStep.equalsIgnoreCase("3")) {
                requestData.put("TRAN_PIN", mpinValue);
                requestData.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        } else if (action.equalsIgnoreCase("validateTpAc")) {
            requestData.put("AC_NO", String.valueOf(creditAcEdit.getText()).replace(" ", ""));
        }
        return requestData;
    }

    /**
     * Reads the picker result, where DATA is "type|hint|account|scheme". For example,
     * "LAA|Loan|1234|L01" sets the hint to Loan, the account to 1234, the scheme to L01 and the
     * transfer type to TRF2LOAN. creditAcType and loanBalanceLimit are cleared first, so a
     * cancelled pick leaves them empty while the credit field keeps its text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_ACCOUNT) {
            creditAcType = "";
            loanBalanceLimit = "";
            if (resultCode == Activity.RESULT_OK) {
                String selectedAccount = data.getStringExtra("DATA");
                String[] actDetails = selectedAccount.split("\\|");
                String accountType = actDetails[0];
                creditAcLayout.setHint(actDetails[1]);
                creditAcEdit.setText(actDetails[2]);
                creditAcType = actDetails[3];
                // A loan account starts validateTpAc to fetch its limit; other types leave
                // loanBalanceLimit empty.
                if (accountType.equalsIgnoreCase("LAA")) {
                    transferType = "TRF2LOAN";
                    validateInput("validateTpAc");
                } else {
                    transferType = "OWNACTRF";
                }
            }

        }
    }

    /**
     * Only inflates the layout; every view is bound afterwards in onViewCreated.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.lc_fundtransfer_own, container, false);
    }

    /**
     * Binds every view, applies fonts and wires listeners. Until this runs the view fields are
     * null, which the handlers and the service-reply code depend on not being.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serviceCode = getArguments().getString("SERVICE_CODE");
        debitAcLabel = view.findViewById(R.id.lblchooseDebitAc);
        debitAcLabel.setTypeface(AppState.typefaceText);
        creditAcLabel = view.findViewById(R.id.lblchooseCreditAc);
        creditAcLabel.setTypeface(AppState.typefaceText);
        debitAcLayout = view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.regularFont);
        creditAcLayout = view.findViewById(R.id.creditAc);
        creditAcLayout.setTypeface(AppState.regularFont);
        amountLayout = view.findViewById(R.id.amount);
        amountLayout.setTypeface(AppState.regularFont);
        remarksLayout = view.findViewById(R.id.remarks);
        remarksLayout.setTypeface(AppState.regularFont);
        promoLayout = view.findViewById(R.id.promo);
        promoLayout.setTypeface(AppState.regularFont);
        debitAcEdit = view.findViewById(R.id.edt_debitAc);
        creditAcEdit = view.findViewById(R.id.edt_creditAc);
        amountEdit = view.findViewById(R.id.edt_amount);
        // The watcher is given the amount field itself, whose id is the only one it acts on.
        amountEdit.addTextChangedListener(new AmountWatcher(amountEdit));
        remarksEdit = view.findViewById(R.id.edt_remarks);
        promoEdit = view.findViewById(R.id.edt_promo);
        balanceLayout = view.findViewById(R.id.balanceLayout);
        amountWordsLayout = view.findViewById(R.id.amountWordsLayout);

        dummyView = view.findViewById(R.id.dummy);
        balanceLabel = view.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.mediumFont);
        balanceText = view.findViewById(R.id.avlbalance);
        balanceText.setTypeface(AppState.boldFont);
        amountWordsLabel = view.findViewById(R.id.lblamountWords);
        amountWordsLabel.setTypeface(AppState.typefaceText);
        remarksLabel = view.findViewById(R.id.lblremarks);
        remarksLabel.setTypeface(AppState.typefaceText);
        remarksMessage = view.findViewById(R.id.remarks_msg);
        remarksMessage.setTypeface(AppState.mediumFont);
        friendsLabel = view.findViewById(R.id.friends);
        friendsLabel.setTypeface(AppState.regularFont);

        ownAccountLabel = view.findViewById(R.id.own_account);
        ownAccountLabel.setTypeface(AppState.regularFont);

        familyLabel = view.findViewById(R.id.family);
        familyLabel.setTypeface(AppState.regularFont);
        moreLabel = view.findViewById(R.id.more);
        moreLabel.setTypeface(AppState.regularFont);
        promoMessage = view.findViewById(R.id.promo_msg);
        promoMessage.setTypeface(AppState.typefaceText);
        manualButton = view.findViewById(R.id.btn_manually);
        manualButton.setTypeface(AppState.regularFont);
        scheduleButton = view.findViewById(R.id.btn_schedule);
        scheduleButton.setTypeface(AppState.mediumFont2);
        transferButton = view.findViewById(R.id.btn_transfer);
        transferButton.setTypeface(AppState.mediumFont2);
        friendsCard = view.findViewById(R.id.friendsCardView);
        ownAccountCard = view.findViewById(R.id.own_accountCardView);
        familyCard = view.findViewById(R.id.familyCardView);
        moreCard = view.findViewById(R.id.moreCardView);
        friendsBackground = view.findViewById(R.id.friendsLayout);
        ownAccountLayout = view.findViewById(R.id.own_accountLayout);
        ownAccountLayout.setBackground(null);
        familyLayout = view.findViewById(R.id.familyLayout);
        familyLayout.setBackground(null);
        moreLayout = view.findViewById(R.id.moreLayout);
        moreLayout.setBackground(null);
        friendsIcon = view.findViewById(R.id.friendsIcon);
        ownAccountIcon = view.findViewById(R.id.own_accountIcon);
        familyIcon = view.findViewById(R.id.familyIcon);
        moreIcon = view.findViewById(R.id.moreIcon);
        promoSwitch = view.findViewById(R.id.promoSwitch);
        newLayout = view.findViewById(R.id.newLayout);
        newRemarkLayout = view.findViewById(R.id.newRemarkLayout);
        newRemarkLayout.setBackground(null);
        newRemarkIcon = view.findViewById(R.id.newRemarkIcon);
        newRemarkText = view.findViewById(R.id.newRemark);
        newRemarkText.setTypeface(AppState.regularFont);

        // scheduleButton runs the pre-checks and opens the schedule dialog, while transferButton
        // validates and sends straight away.
        scheduleButton.setOnClickListener(v -> {
            onTransferClick(v);
        });

        transferButton.setOnClickListener(v -> {
            onTransferClicked(v);
        });

        manualButton.setOnClickListener(v -> {
            onManualClicked(v);
        });

        friendsCard.setOnClickListener(v -> {
            onFriendsSelected(v);
        });

        ownAccountCard.setOnClickListener(v -> {
            onOwnAccountSelected(v);
        });

        familyCard.setOnClickListener(v -> {
            onFamilySelected(v);
        });

        moreCard.setOnClickListener(v -> {
            onMoreClicked(v);
        });

        promoSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            onPromoToggled(compoundButton, b);
        });

        modeSpinner = view.findViewById(R.id.modeSpinner);
        debitSpinner = view.findViewById(R.id.debitSpinner);

        // With no key listener the credit field cannot be typed into. It is filled only by the
        // picker opened on touch, and the keyboard is hidden when the field gains focus.
        creditAcEdit.setKeyListener(null);
        creditAcEdit.setOnTouchListener((v, motionEvent) -> {
            return onOwnAccountTouched(v, motionEvent);
        });

        creditAcEdit.setOnFocusChangeListener((v, b) -> {
            hideKeyboard(v, b);
        });

        // The payload is applied only when the debit field is still empty at this point.
        if (String.valueOf(debitAcEdit.getText()).equalsIgnoreCase("")) {
            loadPayload();
        }
    }

    /**
     * Returns true for the first FRMAC account, other than the current debit account, whose scheme
     * type is SBA, CAA, CCA, LAA or ODA and which either lacks DC_FLG or has it set to D. Entries
     * without a formatted number or scheme type are skipped. A missing list, no match or any
     * exception gives false.
     */
    public final boolean hasEligibleOwnAccount() {
        try {
            Map accountMap = AppState.setSettings.getAccountMap();
            if (accountMap != null) {
                if (accountMap.containsKey("FRMAC")) {
                    JSONArray accountList = (JSONArray) accountMap.get("FRMAC");
                    if (accountList != null) {
                        if (accountList.size() > 0) {
                            for (Object object : accountList) {
                                JSONObject acctInfo = (JSONObject) object;
                                if (acctInfo.containsKey("AC_NO_FORMATTED")) {
                                    // The debit account is compared without spaces, so its own
                                    // entry is passed over.
                                    if (String.valueOf(acctInfo.get("AC_NO_FORMATTED")).equalsIgnoreCase(String.valueOf(debitAcEdit.getText()).replace(" ", ""))) {
                                        continue;
                                    }
                                    if (acctInfo.containsKey("SCHEME_TYPE")) {

                                        if (acctInfo.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                                                acctInfo.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
                                                acctInfo.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA") ||
                                                acctInfo.get("SCHEME_TYPE").toString().equalsIgnoreCase("LAA") ||
                                                acctInfo.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                                            if((acctInfo.containsKey("DC_FLG"))) {
                                                if(acctInfo.get("DC_FLG").toString().equalsIgnoreCase("D")) {
                                                    return true;
                                                } else {
                                                    continue;
                                                }
                                            } else {
                                                return true;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }
}

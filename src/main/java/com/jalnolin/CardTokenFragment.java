/*
 * Drives the screen for one tokenized card. onViewCreated fills the labels from the fragment
 * arguments and wires the delete and suspend buttons; these record the requested action in fields
 * and call requestService with one of three transaction types, chosen by card type.
 * addRequestParams builds each request from those fields and the inherited flowStep.
 * onServiceResponse moves through the same steps: step 1 shows a confirmation sheet built from
 * buildSummaryRows, step 2 goes to the next-step handler, and a later step ends in showResult.
 * showResult posts a PaymentResultEvent on EventBus and logs an analytics event, while errors go
 * to dialogs.
 */
package com.jalnolin;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

// Shows a tokenized card and lets the user suspend, resume or delete its token
public class CardTokenFragment extends BankingBaseFragment {

    /**
     * LABEL/VALUE maps, one per summary line, in display order; buildSummaryRows clears and
     * refills it, and the same list goes to the confirmation sheet and to the result event.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();

    public TextView titleLabel;
    /**
     * Labels and values come in matching pairs per row; the value views are read back later as the
     * current state, and statusText in particular decides which action is requested.
     */
    public TextView cardNumberLabel, merchantNameLabel, createdDateLabel, updatedDateLabel, statusLabel;
    public TextView cardNumberText, merchantNameText, createdDateText, updatedDateText, statusText;
    /**
     * Containers for the five rows; each starts GONE and is shown only when its argument is
     * non-empty.
     */
    public LinearLayout cardRow, merchantRow, createdRow, updatedRow, statusRow;
    public AppCompatButton deleteButton, suspendButton;

    /**
     * Filled from the SERVICE_CODE argument and used in analytics and in the ServiceCodeEvent
     * posted when an error dialog is closed, not as the request type.
     */
    public String serviceCode = "";
    /**
     * RUPAY, VISA or MASTERCARD selects the request type and whether a reason sheet is shown; any
     * other value makes both buttons do nothing beyond setting deleteRequested.
     */
    public String cardType = "";

    /**
     * True after the delete button and false after the suspend button; it outranks the status when
     * choosing the ACTION, the requested-status row and the analytics event.
     */
    public Boolean deleteRequested = false;
    /**
     * SUSPEND when the shown status is ACTIVE, UNSUSPEND when it is SUSPENDED, and otherwise left
     * empty; it is passed to the reason sheet as its mode.
     */
    public String suspendAction = "";
    /**
     * Filled from the reason sheet: the Mastercard path splits reasonCode and reasonText from the
     * sheet's reply, and the Visa path sets reasonCode and comment; RuPay requests use none of
     * them.
     */
    public String reasonText = "", reasonCode = "", comment = "", auxText1 = "";
    public String auxText2 = "", auxText3 = "", auxText4 = "";

    // ── Service responses: confirm → next step → transact ────

    @Override
    public void onServiceResponse(String transType, JSONObject response) {

        // Checked first for every transaction type, so a logged-out session never reaches the
        // per-type handling.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        // Each of the three token transaction types runs the same step machine on the inherited
        // flowStep: step 1 ends in a confirmation sheet, step 2 in the next-step handler, and any
        // other step in a result.
        if (transType.equalsIgnoreCase("submitTokenChange")) {
            if (hasError()) {
                // A blocked or locked MPIN is detected by substring in the upper-cased message, so
                // mixed case such as "Mpin is locked" still matches; this check takes precedence
                // over the step-based handling.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (flowStep.equalsIgnoreCase("3")) {
                    // A failed step-3 reply that is not final is shown as a confirm message
                    // instead of closing the flow with a result.
                    if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3"))
                            showConfirmMessageOnUi(getErrorMessage());
                        else
                            showErrorOnUi(getErrorMessage());
                    } else {
                        // A final failure closes any open dialog and reports the server's
                        // responseCode, so a code of P still shows as pending; without a
                        // responseCode the failure is reported as F.
                        dismissActiveDialog();
                        if (response.containsKey("responseCode")) {
                            String status = String.valueOf(response.get("responseCode"));
                            String message = "";
                            if (response.containsKey("errorMessage"))
                                message = String.valueOf(response.get("errorMessage"));
                            showResult(status, message);
                        } else {
                            showResult("F", getErrorMessage());
                        }
                    }
                } else {
                    // Errors at steps 1 and 2 only show a dialog; no result event is posted and no
                    // analytics event is logged.
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                if (flowStep.equalsIgnoreCase("1")) {
                    // An empty changeDate keeps the last-updated date already shown on screen in
                    // the sheet.
                    buildSummaryRows("");
                    showConfirmSheetOnUi(summaryRows, response, false, false, transType, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    // Step 2 is handed to the inherited next-step handler with the raw response
                    // and transaction type.
                    handleFrmNextStepTxnOnUi(response, transType);
                } else {
                    // On success at a later step, the reply's tokenChangeDate, when present,
                    // replaces the on-screen updated date in the summary before the result is
                    // shown.
                    dismissActiveDialog();
                    if (response.containsKey("successMessage")) {
                        if (response.containsKey("tokenChangeDate"))
                            buildSummaryRows(String.valueOf(response.get("tokenChangeDate")));
                        String message = String.valueOf(response.get("successMessage"));
                        // The status comes from responseCode; if that key is absent,
                        // String.valueOf gives "null", which showResult treats like any failure
                        // and headed "Sorry Try Again!".
                        showResult(String.valueOf(response.get("responseCode")), message);
                    } else
                        showErrorOnUiThread(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if(transType.equalsIgnoreCase("updateVisaCardTokens")) {
            // Same handling as submitTokenChange, for Visa tokens.
            if (hasError()) {
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (flowStep.equalsIgnoreCase("3")) {
                    if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3"))
                            showConfirmMessageOnUi(getErrorMessage());
                        else
                            showErrorOnUi(getErrorMessage());
                    } else {
                        dismissActiveDialog();
                        if (response.containsKey("responseCode")) {
                            String status = String.valueOf(response.get("responseCode"));
                            String message = "";
                            if (response.containsKey("errorMessage"))
                                message = String.valueOf(response.get("errorMessage"));
                            showResult(status, message);
                        } else {
                            showResult("F", getErrorMessage());
                        }
                    }
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                if (flowStep.equalsIgnoreCase("1")) {
                    buildSummaryRows("");
                    showConfirmSheetOnUi(summaryRows, response, false, false, transType, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, transType);
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("successMessage")) {
                        if (response.containsKey("tokenChangeDate"))
                            buildSummaryRows(String.valueOf(response.get("tokenChangeDate")));
                        String message = String.valueOf(response.get("successMessage"));
                        showResult(String.valueOf(response.get("responseCode")), message);
                    } else
                        showErrorOnUiThread(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if(transType.equalsIgnoreCase("updateMasterCardTokens")) {
            // Same handling as the other two types, except that on success the last-updated row is
            // left out.
            if (hasError()) {
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (flowStep.equalsIgnoreCase("3")) {
                    if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3"))
                            showConfirmMessageOnUi(getErrorMessage());
                        else
                            showErrorOnUi(getErrorMessage());
                    } else {
                        dismissActiveDialog();
                        if (response.containsKey("responseCode")) {
                            String status = String.valueOf(response.get("responseCode"));
                            String message = "";
                            if (response.containsKey("errorMessage"))
                                message = String.valueOf(response.get("errorMessage"));
                            showResult(status, message);
                        } else {
                            showResult("F", getErrorMessage());
                        }
                    }
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                if (flowStep.equalsIgnoreCase("1")) {
                    buildSummaryRows("");
                    showConfirmSheetOnUi(summaryRows, response, false, false, transType, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, transType);
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("successMessage")) {
                        // The MASTERCARD marker makes buildSummaryRows skip the last-updated row
                        // entirely instead of taking a date.
                        buildSummaryRows("MASTERCARD");
                        String message = String.valueOf(response.get("successMessage"));
                        showResult(String.valueOf(response.get("responseCode")), message);
                    } else
                        showErrorOnUiThread(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if (transType.equalsIgnoreCase("generateFinTxnOtp")) {
            // Only failures of the OTP request are shown here; a successful reply needs no action
            // in this class.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    /**
     * Left empty, so OTP actions raised through the base class change nothing on this screen.
     */
    @Override
    public void handleOtpAction(String transType) {
    }



    /**
     * Rebuilds the rows from the on-screen values, taking only the card number from the arguments.
     * changeDate picks the last-updated row: MASTERCARD drops it, a non-empty value is used as is,
     * and an empty string falls back to the updated date shown on screen.
     */
    public final void buildSummaryRows(String changeDate) {
        // Clearing first stops a second confirmation from stacking its rows onto the first.
        summaryRows.clear();
        HashMap<String, String> row1 = new HashMap<>();
        row1.put("LABEL", getResources().getString(R.string.card_number));
        // The card row is added even when MASKED_CARD is empty, unlike the optional rows below.
        row1.put("VALUE", getArguments().getString("MASKED_CARD"));
        summaryRows.add(row1);
        // Optional rows are added only when their on-screen text is non-empty, which matches the
        // rows onViewCreated made visible.
        if (!(String.valueOf(merchantNameText.getText()).equalsIgnoreCase(""))) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.lblmvisa_payment_4));
            row.put("VALUE", String.valueOf(merchantNameText.getText()));
            summaryRows.add(row);
        }
        if (!(String.valueOf(createdDateText.getText()).equalsIgnoreCase(""))) {
            HashMap<String, String> row9 = new HashMap<>();
            row9.put("LABEL", getResources().getString(R.string.created_on));
            row9.put("VALUE", String.valueOf(createdDateText.getText()));
            summaryRows.add(row9);
        }
        // For example, a date string from the reply becomes the last-updated row, an empty string
        // with an on-screen updated date shows that date, and MASTERCARD gives no such row.
        if (!changeDate.equalsIgnoreCase("MASTERCARD")) {
            if (!(changeDate.equalsIgnoreCase(""))) {
                HashMap<String, String> row91 = new HashMap<>();
                row91.put("LABEL", getResources().getString(R.string.last_updated_on));
                row91.put("VALUE", changeDate);
                summaryRows.add(row91);
            } else {
                if (!(String.valueOf(updatedDateText.getText()).equalsIgnoreCase(""))) {
                    HashMap<String, String> row10 = new HashMap<>();
                    row10.put("LABEL", getResources().getString(R.string.last_updated_on));
                    row10.put("VALUE", String.valueOf(updatedDateText.getText()));
                    summaryRows.add(row10);
                }
            }
        }
        if (!(String.valueOf(statusText.getText()).equalsIgnoreCase(""))) {
            HashMap<String, String> row11 = new HashMap<>();
            row11.put("LABEL", getResources().getString(R.string.current_status));
            row11.put("VALUE", String.valueOf(statusText.getText()));
            summaryRows.add(row11);
        }
        // The requested status is derived rather than read from the reply: a delete gives DELETED,
        // an on-screen SUSPENDED in any case gives ACTIVE, and every other status, such as ACTIVE,
        // gives SUSPENDED.
        HashMap<String, String> row12 = new HashMap<>();
        row12.put("LABEL", getResources().getString(R.string.requested_status));
        if (deleteRequested)
            row12.put("VALUE", "DELETED");
        else
            if (String.valueOf(statusText.getText()).equalsIgnoreCase("SUSPENDED"))
                row12.put("VALUE", "ACTIVE");
            else
                row12.put("VALUE", "SUSPENDED");
        summaryRows.add(row12);
        // Shown only once the reason sheet has set a reason code; the row's value is the reason
        // text.
        if (!reasonCode.equalsIgnoreCase("")) {
            HashMap<String, String> row13 = new HashMap<>();
            row13.put("LABEL", getResources().getString(R.string.reason));
            row13.put("VALUE", reasonText);
            summaryRows.add(row13);
        }
        // The comment row appears only for a non-empty comment, and here the text is not trimmed
        // as it is in the request.
        if (!comment.equalsIgnoreCase("")) {
            HashMap<String, String> row14 = new HashMap<>();
            row14.put("LABEL", getResources().getString(R.string.comment));
            row14.put("VALUE", comment);
            summaryRows.add(row14);
        }
    }

    /**
     * Flags the cached session data and transaction lists as stale, picks a heading from the
     * one-letter status, logs analytics, then posts the result with the current summary rows on
     * EventBus.
     */
    public final void showResult(String status, String message) {
        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;
        // Any status other than S or P, including F or the literal "null", keeps this failure
        // heading.
        String heading = "Sorry Try Again!";
        if (status.equalsIgnoreCase("S"))
            heading = "Successful!!";
        else if (status.equalsIgnoreCase("P"))
            heading = "Pending!";
        // Logged before posting, while deleteRequested and statusText still describe the attempted
        // action.
        logTokenEvent(status);
        PaymentResultEvent resultEvent = new PaymentResultEvent("", status, heading, message, summaryRows, false, "#@#", null);
        EventBus.getDefault().post(resultEvent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all binding happens in onViewCreated.
        return inflater.inflate(R.layout.lc_card_token, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must carry CARD_TYPE, MASKED_CARD, MERCHANT, CREATEDDATE, UPDATEDDATE and
        // STATUS as non-null strings, because each is compared with equalsIgnoreCase or
        // toUpperCase without a null check; TRANREFID and REQUESTERID are read later when requests
        // are built.
        serviceCode = getArguments().getString("SERVICE_CODE");
        cardType = getArguments().getString("CARD_TYPE");

        titleLabel = view.findViewById(R.id.lblscreen_title);
        titleLabel.setTypeface(AppState.titleTypeface);
        // Only RUPAY gets its own title; VISA, MASTERCARD and any other type share the general
        // one.
        if (cardType.equalsIgnoreCase("RUPAY"))
            titleLabel.setText(getResources().getString(R.string.tokenize_ttl_rupay));
        else
            titleLabel.setText(getResources().getString(R.string.tokenize_ttl));

        // All five rows start hidden and are shown below only for non-empty arguments.
        cardRow = view.findViewById(R.id.lay0);
        cardRow.setVisibility(View.GONE);
        merchantRow = view.findViewById(R.id.lay1);
        merchantRow.setVisibility(View.GONE);
        createdRow = view.findViewById(R.id.lay2);
        createdRow.setVisibility(View.GONE);
        updatedRow = view.findViewById(R.id.lay3);
        updatedRow.setVisibility(View.GONE);
        statusRow = view.findViewById(R.id.lay4);
        statusRow.setVisibility(View.GONE);

        cardNumberLabel = view.findViewById(R.id.lblcardNumber);
        cardNumberLabel.setTypeface(AppState.labelTypeface);
        merchantNameLabel = view.findViewById(R.id.lblmerchantName);
        merchantNameLabel.setTypeface(AppState.labelTypeface);
        createdDateLabel = view.findViewById(R.id.lblcreatedDate);
        createdDateLabel.setTypeface(AppState.labelTypeface);
        updatedDateLabel = view.findViewById(R.id.lblupdatedDate);
        updatedDateLabel.setTypeface(AppState.labelTypeface);
        statusLabel = view.findViewById(R.id.lblstatus);
        statusLabel.setTypeface(AppState.labelTypeface);

        cardNumberText = view.findViewById(R.id.txtcardNumber);
        cardNumberText.setTypeface(AppState.labelTypeface);
        merchantNameText = view.findViewById(R.id.txtmerchantName);
        merchantNameText.setTypeface(AppState.labelTypeface);
        createdDateText = view.findViewById(R.id.txtcreatedDate);
        createdDateText.setTypeface(AppState.labelTypeface);
        updatedDateText = view.findViewById(R.id.txtupdatedDate);
        updatedDateText.setTypeface(AppState.labelTypeface);
        statusText = view.findViewById(R.id.txtstatus);
        statusText.setTypeface(AppState.labelTypeface);

        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setTypeface(AppState.buttonTypeface);
        suspendButton = view.findViewById(R.id.btn_suspend);
        suspendButton.setTypeface(AppState.buttonTypeface);

        // Show only the rows whose argument is not empty
        if (!getArguments().getString("MASKED_CARD").equalsIgnoreCase("")) {
            cardRow.setVisibility(View.VISIBLE);
            cardNumberText.setText(getArguments().getString("MASKED_CARD"));
        }
        if (!getArguments().getString("MERCHANT").equalsIgnoreCase("")) {
            merchantRow.setVisibility(View.VISIBLE);
            merchantNameText.setText(getArguments().getString("MERCHANT"));
        }
        if (!getArguments().getString("CREATEDDATE").equalsIgnoreCase("")) {
            createdRow.setVisibility(View.VISIBLE);
            createdDateText.setText(getArguments().getString("CREATEDDATE"));
        }
        if (!getArguments().getString("UPDATEDDATE").equalsIgnoreCase("")) {
            updatedRow.setVisibility(View.VISIBLE);
            updatedDateText.setText(getArguments().getString("UPDATEDDATE"));
        }
        if (!getArguments().getString("STATUS").equalsIgnoreCase("")) {
            statusRow.setVisibility(View.VISIBLE);
            statusText.setText(getArguments().getString("STATUS"));
        }
        // Matched by substring, so both SUSPEND and SUSPENDED turn the button into an un-suspend
        // button. An UNLINK status hides both buttons, so the token cannot be changed from this
        // screen, and any other status counts as live.
        if (getArguments().getString("STATUS").toUpperCase().contains("SUSPEND")) {
            statusText.setTextColor(getResources().getColor(R.color.failure));
            suspendButton.setText(getResources().getString(R.string.un_suspend));
        } else if (getArguments().getString("STATUS").toUpperCase().contains("UNLINK")) {
            statusText.setTextColor(getResources().getColor(R.color.failure));
            deleteButton.setVisibility(View.GONE);
            suspendButton.setVisibility(View.GONE);
        } else {
            statusText.setTextColor(getResources().getColor(R.color.success));
            suspendButton.setText(getResources().getString(R.string.suspend));
        }
        // suspendAction needs an exact case-insensitive match, so a status of "SUSPEND" changes
        // the button text above but leaves suspendAction empty.
        if (String.valueOf(statusText.getText()).equalsIgnoreCase("ACTIVE")) {
            suspendAction = "SUSPEND";
        } else if (String.valueOf(statusText.getText()).equalsIgnoreCase("SUSPENDED")) {
            suspendAction = "UNSUSPEND";
        }

        deleteButton.setOnClickListener(v -> {
            // Set before the request because addRequestParams, buildSummaryRows and
            // logTokenEvent all read it to choose between delete and suspend/resume.
            deleteRequested = true;
            // RuPay requests go out at once with no reason sheet; Visa and Mastercard first
            // collect a reason and a comment.
            if (cardType.equalsIgnoreCase("RUPAY")) {
                requestService("submitTokenChange");
            } else if (cardType.equalsIgnoreCase("VISA")) {
                // The sheet opens in DELETE mode and can only be closed through its own actions.
                // Only SUBMIT stores the reason and sends the request; any other action just
                // dismisses the sheet and leaves deleteRequested set.
                final TokenReasonBottomSheet dialog = new TokenReasonBottomSheet(cardType, "DELETE");
                dialog.setListener((action, reasonCode, comment) -> {
                    if (action.equalsIgnoreCase("SUBMIT")) {
                        this.reasonCode = reasonCode;
                        this.comment = comment;
                        requestService("updateVisaCardTokens");
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
            } else if (cardType.equalsIgnoreCase("MASTERCARD")) {
                final TokenReasonBottomSheet dialog = new TokenReasonBottomSheet(cardType, "DELETE");
                dialog.setListener((action, reasonCode, comment) -> {
                    if (action.equalsIgnoreCase("SUBMIT")) {
                        // The Mastercard sheet returns the code and its display text joined by
                        // @@@, so the string must contain that separator. The part before it goes
                        // into the REASON parameter and the part after it into the summary's
                        // reason row.
                        String[] splResponse = reasonCode.split("@@@");
                        this.reasonCode = splResponse[0];
                        this.reasonText = splResponse[1];
                        this.comment = comment;
                        requestService("updateMasterCardTokens");
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
            }
        });

        // Clearing deleteRequested makes the ACTION follow the on-screen status, with ACTIVE
        // giving a suspend and SUSPENDED a resume.
        suspendButton.setOnClickListener(v -> {
            deleteRequested = false;
            if (cardType.equalsIgnoreCase("RUPAY")) {
                requestService("submitTokenChange");
            } else if (cardType.equalsIgnoreCase("VISA")) {
                // The sheet mode is the suspendAction fixed in onViewCreated, while the request's
                // ACTION is recomputed from statusText when the request is built.
                final TokenReasonBottomSheet dialog = new TokenReasonBottomSheet(cardType, suspendAction);
                dialog.setListener((action, reasonCode, comment) -> {
                    if (action.equalsIgnoreCase("SUBMIT")) {
                        this.reasonCode = reasonCode;
                        this.comment = comment;
                        requestService("updateVisaCardTokens");
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
            } else if (cardType.equalsIgnoreCase("MASTERCARD")) {
                final TokenReasonBottomSheet dialog = new TokenReasonBottomSheet(cardType, suspendAction);
                dialog.setListener((action, reasonCode, comment) -> {
                    if (action.equalsIgnoreCase("SUBMIT")) {
                        // Same reason split as the Mastercard delete path.
                        String[] splResponse = reasonCode.split("@@@");
                        this.reasonCode = splResponse[0];
                        this.reasonText = splResponse[1];
                        this.comment = comment;
                        requestService("updateMasterCardTokens");
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
            }
        });

    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountData) {
        // Card Token — No action
    }

    // ── Utility methods ──────────────────────────────────────────

    public void showErrorOnUiThread(String message) {
        // Dialogs must be shown on the UI thread. Any failure, such as the fragment no longer
        // having an activity, is recorded to Crashlytics instead of being thrown.
        try {
            getActivity().runOnUiThread(() -> showErrorDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showErrorDialog(String message) {
        // The dialog cannot be cancelled, so OK is the only way out; OK posts a sticky
        // ServiceCodeEvent with this screen's service code, and the bus keeps it for subscribers
        // that register later.
        Dialog finalResultDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
                })
                .setCancelable(false)
                .show();
        // When secure screen mode is on, FLAG_SECURE blocks screenshots and screen recording of
        // the dialog window.
        if (AppState.secureScreenEnabled) {
            finalResultDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Every button path goes through here, so the service code alone selects the branch in
     * addRequestParams.
     */
    public final void requestService(String serviceCode) {
        // Passes the type straight to the base class; because the method is final, subclasses
        // cannot change this route.
        super.requestService(serviceCode);
    }

    /**
     * Maps the one-letter status to SUCCESS, PENDING or FAILED and logs a delete, suspend or
     * un-suspend event, chosen the same way as the request ACTION. A non-delete with a status
     * other than ACTIVE or SUSPENDED logs no event, and any exception is recorded instead of
     * thrown.
     */
    public final void logTokenEvent(String status) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", serviceCode);
            // Reads CARD_TYPE from the arguments again rather than from the cardType field.
            bundle.putString("CARDTYPE", getArguments().getString("CARD_TYPE"));
            if (status.equalsIgnoreCase("S"))
                bundle.putString("STATUS", "SUCCESS");
            else if (status.equalsIgnoreCase("P"))
                bundle.putString("STATUS", "PENDING");
            else
                bundle.putString("STATUS", "FAILED");
            if (deleteRequested)
                analytics.logEvent("CRDTKN_DELETE", bundle);
            else if (String.valueOf(statusText.getText()).equalsIgnoreCase("ACTIVE"))
                analytics.logEvent("CRDTKN_SUSPEND", bundle);
            else if (String.valueOf(statusText.getText()).equalsIgnoreCase("SUSPENDED"))
                analytics.logEvent("CRDTKN_UNSUSPEND", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The serviceCode parameter is the transaction type given to requestService and hides the
     * field of the same name. Each branch puts in the token reference under its own key, an ACTION
     * chosen by deleteRequested first and then by the on-screen status, the masked card, and the
     * current flowStep as CONFIRM_REQ.
     */
    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject params) {
        if (serviceCode.equalsIgnoreCase("submitTokenChange")) {
            params.put("TOKEN_REFERENCE_ID", getArguments().getString("TRANREFID"));
            params.put("MERCHANT_NAME", String.valueOf(merchantNameText.getText()));
            // Without a delete, a status other than ACTIVE or SUSPENDED adds no ACTION key.
            if (deleteRequested)
                params.put("ACTION", "UNLINK_TOKEN");
            else if (String.valueOf(statusText.getText()).equalsIgnoreCase("ACTIVE"))
                params.put("ACTION", "SUSPEND_TOKEN");
            else if (String.valueOf(statusText.getText()).equalsIgnoreCase("SUSPENDED"))
                params.put("ACTION", "RESUME_TOKEN");
            params.put("CARD_NUMBER", getArguments().getString("MASKED_CARD"));
            params.put("CONFIRM_REQ", flowStep);
            // Only the final step carries the MPIN and OTP; both inherited values are blanked
            // right after being copied, so a later request cannot send them again.
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        } else if(serviceCode.equalsIgnoreCase("updateVisaCardTokens")) {
            // The Visa request also needs the REQUESTERID argument as TOKEN_REQ_ID.
            params.put("TOKEN_REF_ID", getArguments().getString("TRANREFID"));
            params.put("MERCHANT_NAME", String.valueOf(merchantNameText.getText()));
            params.put("TOKEN_REQ_ID", getArguments().getString("REQUESTERID"));
            // The comment is trimmed and its newlines become spaces, so " lost\ncard " is sent as
            // "lost card".
            params.put("COMMENT", comment.trim().replace("\n", " "));
            if (deleteRequested)
                params.put("ACTION", "UNLINK_TOKEN");
            else if (String.valueOf(statusText.getText()).equalsIgnoreCase("ACTIVE"))
                params.put("ACTION", "SUSPEND_TOKEN");
            else if (String.valueOf(statusText.getText()).equalsIgnoreCase("SUSPENDED"))
                params.put("ACTION", "RESUME_TOKEN");
            params.put("CARD_NUMBER", getArguments().getString("MASKED_CARD"));
            params.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        } else if(serviceCode.equalsIgnoreCase("updateMasterCardTokens")) {
            params.put("TOKEN_REF_NUM", getArguments().getString("TRANREFID"));
            params.put("MERCHANT_NAME", String.valueOf(merchantNameText.getText()));
            // Mastercard sends the trimmed reason code and pairs each ACTION with its own
            // SERVICE_CODE value.
            params.put("REASON", reasonCode.trim());
            params.put("COMMENT", comment.trim().replace("\n", " "));
            if (deleteRequested) {
                params.put("ACTION", "UNLINK_TOKEN");
                params.put("SERVICE_CODE", "DELMCTOKEN");
            } else if (String.valueOf(statusText.getText()).equalsIgnoreCase("ACTIVE")) {
                params.put("ACTION", "SUSPEND_TOKEN");
                params.put("SERVICE_CODE", "SUSMCTOKEN");
            } else if (String.valueOf(statusText.getText()).equalsIgnoreCase("SUSPENDED")) {
                params.put("ACTION", "RESUME_TOKEN");
                params.put("SERVICE_CODE", "RESUMCTOKEN");
            }
            params.put("CARD_NUMBER", getArguments().getString("MASKED_CARD"));
            params.put("CONFIRM_REQ", flowStep);
            // Same final-step MPIN and OTP handling as the other two branches.
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        // Returns the same object it was given, now filled; any other transaction type passes
        // through with nothing added.
        return params;
    }
}

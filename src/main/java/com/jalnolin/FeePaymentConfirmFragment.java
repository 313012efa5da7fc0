/*
 * Shows the confirmation screen for a student fee payment. It fills the amounts and student
 * details from the fragment arguments and lets the user pick a debit account and enter remitter
 * details. Choosing an account fetches its balance, which may in turn fetch the customer's email;
 * the confirm button validates the form and sends getFeeBookDBInsert, whose success starts
 * feebookPaymentREQ. That payment request is sent again at each inherited flowStep value "1", "2"
 * and "3", with addRequestParams supplying the fields and onServiceResponse routing each reply.
 * receiptRows is the shared list rebuilt for the confirm sheet and for the final result, which
 * postTransactionResult publishes as a sticky EventBus event.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class FeePaymentConfirmFragment extends BankingBaseFragment
    implements ServiceCallback {
  /**
   * Service code taken from the SERVICE_CODE argument and forwarded in the ServiceCodeEvent, the
   * PaymentResultEvent and the analytics bundle.
   */
  public String serviceCode = "";

  public MaterialCardView cardView;
  public TextView paymentDetailsLabel;
  public TextView studentNameLabel;
  public TextView studentNameText;
  public TextView totalFeeLabel;
  public TextView totalFeeText;
  public TextView totalFineLabel;
  public TextView totalFineText;
  public TextView totalPaymentLabel;
  public TextView totalPaymentText;
  public TextView orderIdLabel;
  public TextView orderIdText;
  public TextView availableBalanceLabel;
  public TextView availableBalanceText;
  public TextView paymentNoteLabel;
  public TextView fillDetailsLabel;
  public TextView selectAccountLabel;
  public TextInputLayout debitAccountLayout;
  public Spinner debitSpinner;
  public TextInputLayout remitterNameLayout;
  public TextInputLayout emailLayout;
  public TextInputLayout mobileLayout;
  public TextInputEditText debitAccountInput;
  public CustomEditText remitterNameInput;
  public CustomEditText emailInput;
  public CustomEditText mobileInput;
  public AppCompatButton confirmButton;
  public TextView paymentInstructionsLabel;
  public TextView paymentInstructionsText;
  public TextView supportLabel;
  public TextView contact1Text;
  public TextView contact2Text;
  public TextView emailText;
  public TextView supportText;
  public TextView totalPaymentAmountLabel;
  public TextView totalPaymentAmountText;
  public LinearLayout balanceLayout;
  /**
   * Debit account text captured by buildConfirmRows at flow step 1 and later embedded, with spaces
   * removed, in the result event's summary string.
   */
  public String debitAccountNumber = "";
  /**
   * Label/value rows shared by the confirm sheet and the result event; both builders clear it
   * first, so it holds only the latest set. An AMT key of "1" marks the amount row and HINT
   * carries the account field's hint.
   */
  public ArrayList<HashMap<String, String>> receiptRows = new ArrayList<>();
  /**
   * Transaction details copied from the final payment reply; the success branch resets these to
   * empty before reading TranDate, so a reply without it leaves tranDate empty.
   */
  public String tranDate = "";
  public String tranId = "";
  public String referenceNumber = "";

  /**
   * Any change of the selected debit account triggers a fresh balance lookup, which is what fills
   * availableBalanceText for the balance check at confirm time.
   */
  @Override
  public void onAccountChanged(HashMap<String, String> account) {
    validateAndRequest("getAccountBalance");
  }

  /**
   * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
   * and the user still places the call.
   */
  private void dialFirstContact(View v) {
    Uri call = Uri.parse("tel:1800 000 0101");
    startActivity(new Intent(Intent.ACTION_DIAL, call));
  }

  private void dialSecondContact(View v) {
    Uri call = Uri.parse("tel:1800 000 0202");
    startActivity(new Intent(Intent.ACTION_DIAL, call));
  }

  private void sendSupportEmail(View v) {
    String[] to = {"customercare@feeportal.example"};

    // If no app can handle the mailto intent, the ActivityNotFoundException is caught and the tap
    // does nothing.
    try {
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      intent.setData(Uri.parse("mailto:")); // only email apps should handle this

      intent.putExtra(Intent.EXTRA_EMAIL, to);
      intent.putExtra(Intent.EXTRA_SUBJECT, "MyWallet Fee");

      startActivity(intent);
    } catch (ActivityNotFoundException e) {

    }
  }

  /**
   * Starts the payment chain; the request is sent only if every check in validateAndRequest
   * passes.
   */
  private void onConfirmClicked(View v) {
    validateAndRequest("getFeeBookDBInsert");
  }

  /**
   * Runs when the user taps OK on a message dialog; the event is sticky, so a subscriber that
   * registers later still receives serviceCode.
   */
  private void onAlertOk(DialogInterface dialog, int which) {
    EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
  }

  @Override
  public void onAction(String dialogTag, String result) {
  }

  /**
   * EDIT or MODIFY, in any case, returns RESULT_OK with an empty intent from the hosting activity
   * and closes it; any other action is ignored.
   */
  @Override
  public void handleOtpAction(String action) {
    if (action.equalsIgnoreCase("EDIT") || action.equalsIgnoreCase("MODIFY")) {
      Intent intent = new Intent();

      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Arguments must be present: SERVICE_CODE, NAME, AMOUNT, TOTAL_FINE, TOTAL_FEE and ORDERID are
    // read here, and STUD_ID, REFNUM, CLASS, DIV and ORG_CD later when rows, requests and
    // analytics are built.
    serviceCode = getArguments().getString("SERVICE_CODE");

    paymentDetailsLabel = (TextView) view.findViewById(R.id.lblpayment_details);
    paymentDetailsLabel.setTypeface(AppState.labelTypeface);
    studentNameLabel = (TextView) view.findViewById(R.id.lblstudent_name);
    studentNameLabel.setTypeface(AppState.labelTypeface);
    studentNameText = (TextView) view.findViewById(R.id.student_name);
    studentNameText.setTypeface(AppState.labelTypeface);
    totalFeeLabel = (TextView) view.findViewById(R.id.lbltotal_fee);
    totalFeeLabel.setTypeface(AppState.labelTypeface);
    totalFeeText = (TextView) view.findViewById(R.id.total_fee);
    totalFeeText.setTypeface(AppState.amountTypeface);
    totalFineLabel = (TextView) view.findViewById(R.id.lbltotal_fine);
    totalFineLabel.setTypeface(AppState.labelTypeface);
    totalFineText = (TextView) view.findViewById(R.id.total_fine);
    totalFineText.setTypeface(AppState.amountTypeface);
    totalPaymentLabel = (TextView) view.findViewById(R.id.lbltotal_payment);
    totalPaymentLabel.setTypeface(AppState.labelTypeface);
    totalPaymentText = (TextView) view.findViewById(R.id.total_payment);
    totalPaymentText.setTypeface(AppState.amountTypeface);
    orderIdLabel = (TextView) view.findViewById(R.id.lblordere_id);
    orderIdLabel.setTypeface(AppState.labelTypeface);
    orderIdText = (TextView) view.findViewById(R.id.ordere_id);
    orderIdText.setTypeface(AppState.labelTypeface);
    balanceLayout = (LinearLayout) view.findViewById(R.id.balanceLayout);
    availableBalanceLabel = (TextView) view.findViewById(R.id.lblavlbalance);
    availableBalanceLabel.setTypeface(AppState.captionTypeface);
    availableBalanceText = (TextView) view.findViewById(R.id.avlbalance);
    availableBalanceText.setTypeface(AppState.amountTypeface);
    selectAccountLabel = (TextView) view.findViewById(R.id.select_ac_lbl);
    selectAccountLabel.setTypeface(AppState.labelTypeface);
    fillDetailsLabel = (TextView) view.findViewById(R.id.lbl_fill_details);
    fillDetailsLabel.setTypeface(AppState.labelTypeface);
    paymentNoteLabel = (TextView) view.findViewById(R.id.lblconfrim_payment_note);
    paymentNoteLabel.setTypeface(AppState.bodyTypeface);
    paymentInstructionsLabel = (TextView) view.findViewById(R.id.lbl_payment_instructions);
    paymentInstructionsLabel.setTypeface(AppState.labelTypeface);
    paymentInstructionsText = (TextView) view.findViewById(R.id.payment_instructions);
    paymentInstructionsText.setTypeface(AppState.bodyTypeface);
    supportLabel = (TextView) view.findViewById(R.id.lbl_support);
    supportLabel.setTypeface(AppState.labelTypeface);
    contact1Text = (TextView) view.findViewById(R.id.contact1);
    contact1Text.setTypeface(AppState.bodyTypeface);
    contact2Text = (TextView) view.findViewById(R.id.contact2);
    contact2Text.setTypeface(AppState.bodyTypeface);
    emailText = (TextView) view.findViewById(R.id.email);
    emailText.setTypeface(AppState.bodyTypeface);
    supportText = (TextView) view.findViewById(R.id.support);
    supportText.setTypeface(AppState.bodyTypeface);
    totalPaymentAmountLabel = (TextView) view.findViewById(R.id.total_payment_lbl);
    totalPaymentAmountLabel.setTypeface(AppState.labelTypeface);
    totalPaymentAmountText = (TextView) view.findViewById(R.id.total_payment_txt);
    totalPaymentAmountText.setTypeface(AppState.amountTypeface);
    totalPaymentAmountText.setText("`0");

    debitAccountLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
    debitAccountLayout.setTypeface(AppState.bodyTypeface);
    remitterNameLayout = (TextInputLayout) view.findViewById(R.id.lblremitter_name);
    remitterNameLayout.setTypeface(AppState.bodyTypeface);
    emailLayout = (TextInputLayout) view.findViewById(R.id.lblemail_id);
    emailLayout.setTypeface(AppState.bodyTypeface);
    mobileLayout = (TextInputLayout) view.findViewById(R.id.lblmobile_number);
    mobileLayout.setTypeface(AppState.bodyTypeface);
    debitAccountInput = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
    debitAccountInput.setTypeface(AppState.labelTypeface);
    debitSpinner = view.findViewById(R.id.debitSpinner);
    remitterNameInput = (CustomEditText) view.findViewById(R.id.edt_remitter_name);
    remitterNameInput.setTypeface(AppState.labelTypeface);
    emailInput = (CustomEditText) view.findViewById(R.id.edt_email_id);
    emailInput.setTypeface(AppState.labelTypeface);
    mobileInput = (CustomEditText) view.findViewById(R.id.edt_mobile_number);
    mobileInput.setTypeface(AppState.labelTypeface);

    cardView = (MaterialCardView) view.findViewById(R.id.materialCardView1);
    confirmButton = (AppCompatButton) view.findViewById(R.id.btn_confirm);
    confirmButton.setTypeface(AppState.buttonTypeface);

    studentNameText.setText(getArguments().getString("NAME"));
    // Amounts are shown with a leading backtick prefix; wherever an amount's text is read back as
    // a number, it first passes through stripAmountFormatting.
    totalFeeText.setText("` " + formatAmount(getArguments().getString("AMOUNT")));
    totalFineText.setText("` " + formatAmount(getArguments().getString("TOTAL_FINE")));
    totalPaymentText.setText("` " + formatAmount(getArguments().getString("TOTAL_FEE")));
    orderIdText.setText(getArguments().getString("ORDERID"));
    // This field, not totalPaymentText, is the one read back for the balance check, the confirm
    // rows and the TOTAL_AMOUNT request parameter; both show TOTAL_FEE.
    totalPaymentAmountText.setText("`" + formatAmount(getArguments().getString("TOTAL_FEE")));
    // Remitter name and mobile are prefilled from AppState but stay editable; the email is filled
    // only after the balance lookup, and only if it is still empty.
    remitterNameInput.setText(AppState.getCustomerName());
    mobileInput.setText(AppState.getMobileNumber());

    contact1Text.setOnClickListener(v -> dialFirstContact(v));
    contact2Text.setOnClickListener(v -> dialSecondContact(v));
    emailText.setOnClickListener(v -> sendSupportEmail(v));
    confirmButton.setOnClickListener(v -> onConfirmClicked(v));

    setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, debitSpinner, "");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater
        .inflate(R.layout.lc_fee_confrim_payment, container, false);
  }

  /**
   * Builds the six rows shown on the confirm sheet at flow step 1: debit account, state,
   * institution, student id, student name and amount. It also records debitAccountNumber, which
   * postTransactionResult needs later.
   */
  public final void buildConfirmRows() {
    receiptRows.clear();

    debitAccountNumber = String.valueOf(debitAccountInput.getText());

    HashMap row = new HashMap<String, String>();

    row.put("LABEL", getResources().getString(R.string.from) + ":");
    row.put("VALUE", String.valueOf(debitAccountInput.getText()));
    row.put("HINT", String.valueOf(debitAccountLayout.getHint()));
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.state));
    row.put("VALUE", AppState.cachedAccount);
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.institution_name));
    row.put("VALUE", AppState.cachedUser);
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.student_id));
    row.put("VALUE", getArguments().getString("STUD_ID"));
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.student_name));
    row.put("VALUE", getArguments().getString("NAME"));
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.amount) + ":");
    // The amount row takes the on-screen total with formatting stripped, so the sheet shows the
    // same figure that is sent as TOTAL_AMOUNT.
    row.put("VALUE", stripAmountFormatting(String.valueOf(totalPaymentAmountText.getText())));
    row.put("AMT", "1");
    receiptRows.add(row);
  }

  /**
   * Rebuilds receiptRows for the result: the same six rows as the confirm sheet, an optional
   * transaction id row, then a status row.
   */
  public final void setTransactionStatusRows(String status) {
    receiptRows.clear();

    HashMap row = new HashMap<String, String>();

    row.put("LABEL", getResources().getString(R.string.from) + ":");
    row.put("VALUE", String.valueOf(debitAccountInput.getText()));
    row.put("HINT", String.valueOf(debitAccountLayout.getHint()));
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.state));
    row.put("VALUE", AppState.cachedAccount);
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.institution_name));
    row.put("VALUE", AppState.cachedUser);
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.student_id));
    row.put("VALUE", getArguments().getString("STUD_ID"));
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.student_name));
    row.put("VALUE", getArguments().getString("NAME"));
    receiptRows.add(row);
    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.amount) + ":");
    row.put("VALUE", stripAmountFormatting(String.valueOf(totalPaymentAmountText.getText())));
    row.put("AMT", "1");
    receiptRows.add(row);

    // The transaction id row appears only for status S with a non-empty ORDERID; pending and
    // failed results never show it.
    if (status.equalsIgnoreCase("S") && !getArguments().getString("ORDERID").equalsIgnoreCase("")) {
      row = new HashMap();
      row.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
      row.put("VALUE", getArguments().getString("ORDERID"));
      receiptRows.add(row);
    }

    row = new HashMap();
    row.put("LABEL", getResources().getString(R.string.transaction_status));

    // Any status other than S or P, including the text "null" produced when responseCode is
    // absent, is shown as failed.
    if (status.equalsIgnoreCase("S")) {
      row.put("VALUE", getResources().getString(R.string.successful));
    } else if (status.equalsIgnoreCase("P")) {
      row.put("VALUE", getResources().getString(R.string.pending));
    } else {
      row.put("VALUE", getResources().getString(R.string.failed));
    }

    receiptRows.add(row);
  }

  /**
   * Posts the dialog to the UI thread so it can be called from a service callback; any exception
   * while posting is recorded to Crashlytics instead of propagating.
   */
  public void showErrorDialog(String errmsg) {
    try {
      final String connectErrormsg = errmsg;

      getActivity().runOnUiThread(() -> showMessageDialog(connectErrormsg));
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  private void showMessageDialog(String msgValue) {
    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
    Dialog d;

    // The dialog is not cancelable, so back presses and outside taps do not close it and it is
    // dismissed through OK, which runs onAlertOk.
    d = dialogBuilder.setTitle(getResources().getString(R.string.app_name))
        .setMessage(msgValue)
        .setPositiveButton("OK", (dialog, which) -> onAlertOk(dialog, which))
        .setCancelable(false).show();

    // FLAG_SECURE blocks screenshots and screen recording of the dialog window when
    // AppState.secureScreen is on.
    if (AppState.secureScreen) {
      d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  /**
   * Checks the inputs needed by serviceName and either shows a message and stops or calls
   * requestService. Only getAccountBalance and getFeeBookDBInsert have checks; getCustBasicdtls
   * and feebookPaymentREQ pass straight through.
   */
  public final void validateAndRequest(String serviceName) {
    if (serviceName.equalsIgnoreCase("getAccountBalance")) {
      if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
        showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
        return;
      }
    } else if (serviceName.equalsIgnoreCase("getFeeBookDBInsert")) {
      // Checks run in order and stop at the first failure: debit account, remitter name, email
      // format (only when an email was typed), mobile number, then balance.
      if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
        showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
        return;
      } else if (remitterNameInput.getText().toString().equalsIgnoreCase("")) {
        showTextInputMessageOnUi("Please Enter Remitter Name", remitterNameInput);
        return;
      } else if (!emailInput.getText().toString().equalsIgnoreCase(""))
        if (!new EmailValidator().isValid(String.valueOf(emailInput.getText()))) {
          showTextInputMessageOnUi("Invalid Email Address", emailInput);
          return;
        }
      if (mobileInput.getText().toString().equalsIgnoreCase("")) {
        showTextInputMessageOnUi("Please Enter Mobile Number", mobileInput);
        return;
      } else {
        // An empty balance means the lookup has not filled it, so the payment is refused before
        // any parsing.
        if (stripAmountFormatting(availableBalanceText.getText().toString()).equalsIgnoreCase("")) {
          showErrorOnUi("Insufficient Balance");
          return;
        }

        BigDecimal totalAmount = new BigDecimal(stripAmountFormatting(String.valueOf(totalPaymentAmountText.getText())));
        BigDecimal balance = new BigDecimal(stripAmountFormatting(String.valueOf(availableBalanceText.getText())).trim());
        // BigDecimal.compareTo returns 1 only when the total is strictly greater, so a total of
        // 1500.00 against a balance of 1200.50 is refused, while equal amounts pass.
        if (totalAmount.compareTo(balance) == 1) {
          showErrorOnUi("Insufficient Balance ");
          return;
        }
      }
    }
    // Reached only when every check for serviceName has passed; the request fields come from
    // addRequestParams.
    requestService(serviceName);
  }

  /**
   * Logs one analytics event per finished payment, mapping S, P and anything else to SUCCESS,
   * PENDING and FAILED; failures while logging go to Crashlytics.
   */
  public final void logTransactionEvent(String status) {
    try {
      Bundle b = new Bundle();

      b.putString("SERVICE_CODE", serviceCode);

      if (status.equalsIgnoreCase("S")) {
        b.putString("STATUS", "SUCCESS");
      } else if (status.equalsIgnoreCase("P")) {
        b.putString("STATUS", "PENDING");
      } else {
        b.putString("STATUS", "FAILED");
      }

      b.putString("STUDENT_ID", getArguments().getString("STUD_ID"));
      b.putString("ORG_ID", getArguments().getString("ORG_CD"));
      b.putString("INST_ID", AppState.cachedCard);
      b.putString("STATE", AppState.cachedAccount);
      b.putString("TRAN_ID", tranId);

      analytics.logEvent("SIB_FEE_FI_TXN", b);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  private void showBalance(JSONObject response) {
    balanceLayout.setVisibility(View.VISIBLE);
    // Shows the AvailBal value from the reply; this text is what the confirm check later strips
    // and compares against the total.
    availableBalanceText.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));

    // The customer email lookup runs only when no email has been typed, so it never replaces one
    // the user entered.
    if (emailInput.getText().toString().equalsIgnoreCase("")) {
      validateAndRequest("getCustBasicdtls");
    }
  }

  @Override
  public void onServiceResponse(String serviceName, final JSONObject response) {
    // An expired session stops handling of every reply before any service-specific branch.
    if (!AppState.isSessionValid()) {
      showSessionExpiredOnUi();
      return;
    }

    if (serviceName.equalsIgnoreCase("getCustBasicdtls")) {
      if (hasError()) {
        showFinishMessageOnUi(getErrorMessage());
      } else {
        getActivity().runOnUiThread(new Runnable() {
          public void run() {
            // The email is filled only when the reply holds a value whose text is neither empty
            // nor "null"; it is stored in lower case.
            if (response.get("CUST_EMAIL_ID") != null) {
              if (!String.valueOf(response.get("CUST_EMAIL_ID")).toLowerCase().equalsIgnoreCase("null") &&
                  !String.valueOf(response.get("CUST_EMAIL_ID")).toLowerCase().isEmpty()) {
                emailInput.setText(String.valueOf(response.get("CUST_EMAIL_ID")).toLowerCase());
              }
            }
          }
        });
      }
    } else if (serviceName.equalsIgnoreCase("getAccountBalance")) {
      if (hasError()) {
        showErrorOnUi(getErrorMessage());
      } else {
        // showBalance updates views, so it runs on the UI thread, as the email update above does.
        getActivity().runOnUiThread(() -> showBalance(response));
      }
    } else if (serviceName.equalsIgnoreCase("getFeeBookDBInsert")) {
      if (hasError()) {
        showErrorOnUi(getErrorMessage());
      } else {
        // A successful insert immediately starts the payment request, which goes through no
        // further checks.
        validateAndRequest("feebookPaymentREQ");
      }
    } else if (serviceName.equalsIgnoreCase("feebookPaymentREQ")) {
      if (hasError()) {
        // Blocked or locked MPIN messages are matched case-insensitively and take priority over
        // every other error branch.
        if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase()
            .contains("MPIN HAS BEEN BLOCKED")
            || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
          showMpinBlockedOnUi();
        } else if (!flowStep.equalsIgnoreCase("3")) {
          showErrorOnUi(getErrorMessage());
        } else if (isFinalResponse()) {
          dismissActiveDialog();

          tranDate = "";
          if (response.containsKey("TranDate")) {
            tranDate = String.valueOf(response.get("TranDate"));
          }

          String ccNumber = "";
          if (response.containsKey("ccNumber")) {
            ccNumber = String.valueOf(response.get("ccNumber"));
          }

          AppState.transactionCompleted = true;

          if (response.containsKey("responseCode")) {
            String message = "";

            if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
              if (response.containsKey("successMessage")) {
                message = response.get("successMessage").toString();
              }
            } else {
              message = getErrorMessage();
            }

            setTransactionStatusRows(String.valueOf(response.get("responseCode")));
            postTransactionResult(String.valueOf(response.get("responseCode")), message, ccNumber);
          } else {
            setTransactionStatusRows(String.valueOf(response.get("responseCode")));
            postTransactionResult("F", getErrorMessage(), ccNumber);
          }
        } else if (flowStep.equalsIgnoreCase("3")) {
          showConfirmMessageOnUi(getErrorMessage());
        } else {
          showErrorOnUi(getErrorMessage());
        }
      } else if (flowStep.equalsIgnoreCase("1")) {
        buildConfirmRows();
        showConfirmSheetOnUi(receiptRows, response, false, false, serviceName, "FEEBOOK_PAY");
      } else if (flowStep.equalsIgnoreCase("2")) {
        handleFrmNextStepTxnOnUi(response, serviceName);
      } else {
        // Final success path: tranDate, tranId and referenceNumber are cleared first so values
        // from an earlier reply cannot carry into this result.
        dismissActiveDialog();
        AppState.transactionCompleted = true;
        tranDate = "";
        tranId = "";
        referenceNumber = "";
        if (response.containsKey("TranDate")) {
          tranDate = String.valueOf(response.get("TranDate"));
        }

        String ccNumber = "";
        if (response.containsKey("ccNumber")) {
          ccNumber = String.valueOf(response.get("ccNumber"));
        }

        if (response.containsKey("responseCode")) {
          String message = "";

          if (response.containsKey("successMessage")) {
            message = response.get("successMessage").toString();
          }

          setTransactionStatusRows(String.valueOf(response.get("responseCode")));
          postTransactionResult(String.valueOf(response.get("responseCode")), message, ccNumber);
        } else {
          // A final reply without responseCode shows a generic failure dialog and posts no result
          // event.
          showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
        }
      }
    } else if (serviceName.equalsIgnoreCase("generateFinTxnOtp")) {
      if (hasError()) {
        showErrorOnUi(getErrorMessage());
      }
    }
  }

  /**
   * Marks cached session data and transaction lists as stale, logs the analytics event and
   * publishes the outcome as a sticky event, so a subscriber that registers later still receives
   * it.
   */
  public final void postTransactionResult(String tranStatus, String tranRemarks, String ccNumber) {
    AppState.sessionDataStale = true;
    AppState.transactionListsStale = true;

    String displayStatus;

    if (tranStatus.equalsIgnoreCase("S")) {
      displayStatus = "Successful!!";
    } else if (tranStatus.equalsIgnoreCase("P")) {
      displayStatus = "Pending!";
    } else {
      displayStatus = "Sorry Try Again!";
    }

    logTransactionEvent(tranStatus);

    // The summary string joins four fields with #@#; for example account "1234 5678", ccNumber ""
    // and tranDate "D" give "FEEBOOK_PAY#@#12345678#@##@#D", with an empty ccNumber leaving two
    // separators side by side.
    EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, tranStatus, displayStatus,
        tranRemarks, receiptRows, false,
        "FEEBOOK_PAY#@#" + debitAccountNumber.replace(" ", "") + "#@#" + ccNumber + "#@#" + tranDate, null));
  }

  /**
   * Adds service-specific fields to the outgoing request; the request is returned unchanged for
   * any other service name.
   */
  @Override
  public JSONObject addRequestParams(String serviceName, JSONObject request) {
    if (serviceName.equalsIgnoreCase("getAccountBalance")) {
      // Spaces are removed from the account number before it is sent, as they are for
      // DEB_ACNT_NUMBER below.
      request.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
    } else if (serviceName.equalsIgnoreCase("getFeeBookDBInsert")) {
      request.put("REF_NUM", getArguments().getString("REFNUM"));
      request.put("REMIT_NAME", String.valueOf(remitterNameInput.getText()));
      request.put("EMAIL_ID", String.valueOf(emailInput.getText()));
      request.put("REMIT_MOB_NUM", String.valueOf(mobileInput.getText()));
    } else if (serviceName.equalsIgnoreCase("feebookPaymentREQ")) {
      request.put("REF_NUM", getArguments().getString("REFNUM"));
      request.put("REMIT_NAME", String.valueOf(remitterNameInput.getText()));
      request.put("EMAIL_ID", String.valueOf(emailInput.getText()));
      request.put("REMIT_MOB_NUM", String.valueOf(mobileInput.getText()));
      request.put("ORDER_ID", getArguments().getString("ORDERID"));
      request.put("DEB_ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
      request.put("TOTAL_AMOUNT", stripAmountFormatting(String.valueOf(totalPaymentAmountText.getText())));
      request.put("CLASS", getArguments().getString("CLASS"));
      request.put("DIV", getArguments().getString("DIV"));
      request.put("STUDENT_ID", getArguments().getString("STUD_ID"));
      request.put("ORG_ID", getArguments().getString("ORG_CD"));
      request.put("INST_ID", AppState.cachedCard);

      // The same service name is sent at every step; CONFIRM_REQ carrying flowStep is what tells
      // the steps apart in the request.
      request.put("CONFIRM_REQ", flowStep);

      // MPIN and OTP are sent only at step 3 and are cleared right after being copied, so later
      // requests do not reuse them.
      if (flowStep.equalsIgnoreCase("3")) {
        request.put("TRAN_PIN", mpinValue);
        request.put("OTP", otpValue);
        mpinValue = "";
        otpValue = "";
      }
    }

    return request;
  }
}

/*
 * Shows one account's details in a fragment, driven by service calls whose replies all arrive in
 * onServiceResponse. onViewCreated splits the selected-account argument into a number and a type,
 * binds ten label/value rows, and starts either a holdings request or an account-details request.
 * addRequestParams fills each outgoing request from shared fields such as accountNumber, fromDate,
 * uptoDate and tranType. Replies reach the views through runOnUiThread, and showAccountDetails
 * chains a mini-statement request for every type except the two deposit types. The statement
 * dialog, the share intent and the long-press copy handlers all read state that the reply handlers
 * leave behind, and the nested adapter renders the shared miniTransactions list.
 */
package com.jalnolin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.copypaste.MyClipboardService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Detail screen for one account, chosen by the "number|type" argument. DEMAT shows holdings; other
 * types show account details and then a mini statement. onServiceResponse and addRequestParams
 * branch on the same method names passed to sendRequest.
 */
public class AccountDetailFragment extends BankingBaseFragment implements ServiceCallback {
    public RelativeLayout filterButton;
    public RelativeLayout categoryButton;
    public RelativeLayout monthButton;
    public TextView statementLabel;
    public TextView filterLabel;
    public TextView monthLabel;
    public TextView categoryLabel;
    public TextView shareInfoLabel;
    public LinearLayout detailRow1;
    public LinearLayout detailRow2;
    public LinearLayout detailRow3;
    public LinearLayout detailRow4;
    public LinearLayout detailRow5;
    public LinearLayout detailRow6;
    public LinearLayout detailRow7;
    public LinearLayout detailRow8;
    public LinearLayout detailRow9;
    public LinearLayout detailRow10;
    public TextView detailLabel1;
    public TextView detailValue1;
    public TextView accountNameView;
    public TextView detailLabel2;
    public TextView detailValue2;
    public TextView detailLabel3;
    public TextView detailValue3;
    public TextView detailLabel4;
    public TextView detailValue4;
    public TextView detailLabel5;
    public TextView detailValue5;
    public TextView detailLabel6;
    public TextView detailValue6;
    public TextView detailLabel7;
    public TextView detailValue7;
    public TextView detailLabel8;
    public TextView detailValue8;
    public TextView detailLabel9;
    public TextView detailValue9;
    public TextView detailLabel10;
    public TextView detailValue10;
    public LinearLayout mainLayout;
    public LinearLayout shareLayout;
    public AppCompatButton submitButton;
    public RelativeLayout miniStatementLayout;
    public RecyclerView miniStatementList;
    public LinearLayoutManager layoutManager;
    public ImageView statementHintImage;
    public LinearLayout headingsLayout;
    public LinearLayout underlineLayout;
    public LinearLayout noHoldingsLayout;
    /**
     * Backing list for MiniStatementAdapter, which holds this same object. The list is cleared and
     * refilled in onServiceResponse, and the adapter learns of changes only through the later
     * notifyDataSetChanged call.
     */
    public ArrayList<MiniTransaction> miniTransactions = new ArrayList<>();
    public DematHoldingsAdapter holdingsAdapter;
    /**
     * Set to this in onCreateView, before onViewCreated builds the adapters, so that row clicks in
     * either adapter come back to onAction.
     */
    public ServiceCallback listener;
    /**
     * Filled from the "SELECTED_ACC" argument in onViewCreated. Every request built in
     * addRequestParams sends this value, and it also appears in the share text and the statement
     * extras.
     */
    public String accountNumber = "";
    /**
     * Selects the branch in showAccountDetails and onViewCreated. Only "DEMAT" gets the holdings
     * path; any other value goes down the details and mini-statement path.
     */
    public String accountType = "";
    /**
     * fromDate, uptoDate and tranType start empty and are set only by handleStatementRequest.
     * addRequestParams reads them for the statement methods, and the statement reply joins them
     * into the "SELECTED_DATE" extra.
     */
    public String fromDate = "";
    public String uptoDate = "";
    public String tranType = "";
    /**
     * Holds the last balance text worked out in showAccountDetails. Within this class it is
     * written but never read back.
     */
    public String balanceText = "";
    /**
     * Copied from the "STMT_REQ" key of a loan-account reply. The value "N" relabels the submit
     * button and sends the dialog's STATEMENT action to getLoanAcntStatement.
     */
    public String statementRequest = "";
    /**
     * Static, so every instance shares one value. The share intent sends whatever text the most
     * recent detail method built; before any build it is the empty string.
     */
    public static String shareMessage = "";
    /**
     * Holds the rows that DematHoldingsAdapter renders. parseDematHoldings appends to this list;
     * it does not replace it.
     */
    public ArrayList<DematHolding> holdings = new ArrayList<>();
    /**
     * Stays null until parseDematHoldings gets a non-null GSON result. showDematDetails reads it,
     * and that method is only posted after such a result.
     */
    public DematHoldingsResponse holdingsResponse = null;
    public static String currencySymbol = "₹";
    /**
     * Running sum of the holding amounts, reset to 0 at the start of each parse and shown
     * formatted in row 3 of the demat layout.
     */
    public double totalValue = 0;
    public MiniStatementAdapter miniStatementAdapter;
    public ImageView copyImage;
    /**
     * clipboardManager and clipData are used only by copyFieldToClipboard; the manager is fetched
     * in onViewCreated.
     */
    public ClipboardManager clipboardManager;
    public ClipData clipData;

    /**
     * Serves as the submit-button handler for DEMAT accounts, where the button reads "BACK". It
     * closes the hosting activity only when the base class's isClickAllowed check passes.
     */
    private void closeScreen(View v) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }



    /**
     * Callback from StatementRequestDialog. action chooses between an on-screen statement
     * (SUBMIT), a statement sent by another route (STATEMENT), and anything else, which clears the
     * filters. All three paths dismiss the dialog.
     */
    private void handleStatementRequest(StatementRequestDialog dialog, String action, String from, String upto, String tran) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            fromDate = from;
            uptoDate = upto;
            tranType = tran;
            // The filter fields must be set before sendRequest, because addRequestParams reads
            // them for this method.
            requestService("getAccountStatement");
            dialog.dismiss();
        } else if (action.equalsIgnoreCase("STATEMENT")) {
            fromDate = from;
            uptoDate = upto;
            tranType = tran;
            // statementRequest can only be "N" when a loan reply carried STMT_REQ = "N". Every
            // other account, including loans without that key, uses generateAcntStmt with the
            // dates and the debit/credit filter.
            if (!statementRequest.isEmpty() && statementRequest.equalsIgnoreCase("N")) {
                requestService("getLoanAcntStatement");
            } else {
                requestService("generateAcntStmt");
            }
            dialog.dismiss();
        } else {
            // Clearing the filters means a later month, category or filter tap sends empty dates
            // and no TRAN_TYPE at all.
            fromDate = "";
            uptoDate = "";
            tranType = "";
            dialog.dismiss();
        }
    }



    /**
     * Opens the statement filter dialog, passing statementRequest as its "STMT_REQ" argument so
     * the dialog can adapt to loan accounts.
     */
    private void showStatementRequestDialog(View v) {
        if (isClickAllowed()) {
            Bundle bundle = new Bundle();
            StatementRequestDialog dialog = new StatementRequestDialog();
            bundle.putString("STMT_REQ", statementRequest);
            dialog.setArguments(bundle);

            // The lambda captures the dialog so that handleStatementRequest can dismiss it once
            // the chosen request has been started.
            dialog.setListener((action, from, upto, tranType) -> this.handleStatementRequest(dialog, action, from, upto, tranType));

            // With setCancelable(false), back presses and outside taps do not close the dialog, so
            // it is only dismissed through the listener above.
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "REQUEST_STMT");
        }
    }

    /**
     * Shares the static shareMessage as plain text through the system chooser. If no detail reply
     * has arrived yet, the shared text is the empty string or whatever another instance left
     * behind.
     */
    private void shareAccountInfo(View v) {
        if (isClickAllowed()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    }

    /**
     * onMonthClick, onCategoryClick and onFilterClick all request getAccountStatement with the
     * current filter fields. If the dialog has never been submitted, this sends empty FROM_DATE
     * and UPTO_DATE and leaves TRAN_TYPE out, because "" matches none of the three tranType cases.
     */
    private void onMonthClick(View v) {
        if (isClickAllowed()) {
            requestService("getAccountStatement");
        }
    }

    private void onCategoryClick(View v) {
        if (isClickAllowed()) {
            requestService("getAccountStatement");
        }
    }

    private void onFilterClick(View v) {
        if (isClickAllowed()) {
            requestService("getAccountStatement");
        }
    }

    /**
     * Finds the holder name for the demat screen by walking the "FRMAC" array in the stored
     * settings. It returns the "ACNAME" of the first entry that has "AC_NO_FORMATTED" and a
     * "SCHEME_TYPE" of "SBA" in any case. It returns null when the settings, the key or the array
     * are missing, when no entry matches, or when any step throws.
     */
    public final String getAccountHolderName() {
        try {
            JSONObject json = AppState.setSettings.getData();
            JSONArray accountsArray = null;
            if (json != null) {
                if (json.containsKey("FRMAC")) {
                    // A "FRMAC" value that is not a JSONArray throws a ClassCastException here,
                    // which the catch records. A matching entry with no "ACNAME" also throws, on
                    // the toString call, and likewise ends in null.
                    accountsArray = (JSONArray) json.get("FRMAC");
                    if (accountsArray != null) {
                        if (accountsArray.size() > 0) {
                            for (Object account : accountsArray) {
                                JSONObject aJsonObject = (JSONObject) account;
                                if (aJsonObject.containsKey("AC_NO_FORMATTED")) {
                                    if (aJsonObject.containsKey("SCHEME_TYPE")) {
                                        if (aJsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")) {
                                            if (aJsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")) {
                                                return aJsonObject.get("ACNAME").toString();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is reported to Crashlytics and swallowed, so control falls through to
            // the null return.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }





    /**
     * Fills the demat layout after parseDematHoldings, on the UI thread. It needs holdingsResponse
     * to be non-null, and it needs holdingsAdapter, which onViewCreated creates only for DEMAT
     * accounts.
     */
    private void showDematDetails() {
        mainLayout.setVisibility(View.VISIBLE);
        detailLabel1.setText(getResources().getString(R.string.account_number));
        detailValue1.setText(holdingsResponse.getAccountNumber());

        // The PAN comes from the shared helper record, re-parsed by GSON into a PanHolder, not
        // from the holdings reply.
        JSONObject record = AppState.helper.getRecord();
        PanHolder ph = new GsonParser<PanHolder>().parseJson(record.toString(), PanHolder.class);

        detailLabel2.setText(context.getString(R.string.pan_number));
        detailValue2.setText(ph.getPan());
        detailLabel3.setText(context.getString(R.string.holding_value));
        // totalValue is turned into text by double concatenation before formatting. For example,
        // holdings of 1000.25 and 500.25 give "1500.5", which formatAmount from the base class
        // then formats for display.
        detailValue3.setText(currencySymbol + " " + BankingBaseFragment.formatAmount(totalValue+""));
        detailLabel4.setText(context.getString(R.string.depository_name));
        // The first two characters pick the depository label. An account number such as "IN1234"
        // takes the first name, and any other prefix takes the second.
        if (holdingsResponse.getAccountNumber().toString().startsWith("IN")) {
            detailValue4.setText("NSDL");
        } else {
            detailValue4.setText("CDSL");
        }

        mainLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

        // The list area is made visible even when the holdings list is empty; the no-holdings view
        // set during parsing then fills it.
        miniStatementLayout.setVisibility(View.VISIBLE);

        if (holdings.size() > 0) {
            miniStatementLayout.setVisibility(View.VISIBLE);
        }

        holdingsAdapter.notifyDataSetChanged();

        // The depository part of the share text is read back from detailValue4, so it must be set
        // above before this line runs.
        shareMessage = "Here is my account info" + "\n" + "Demat Account Number: " + holdingsResponse.getAccountNumber().toString() + "\n" + "Account Name: " + getAccountHolderName().toString() + "\n" + "Depository Name : " + detailValue4.getText().toString() + "\n" + "Bank Name: Sample Lending House";
        // Called after the labels are final, because attachCopyListeners copies each label's
        // current text into its value view's tag.
        attachCopyListeners();
    }

    /**
     * Fills up to ten rows from a getAccountDetails_ISO reply, using one layout for savings,
     * current and overdraft types, one for term and recurring deposits, and one for loans ("LAA").
     * A type outside these groups fills no rows but still gets the mini-statement request below.
     */
    private void showAccountDetails(JSONObject data) {
        accountNameView.setVisibility(View.GONE);

        // Savings, current, overdraft and similar types show identity and branch fields, two
        // balances and an optional joint holder, and hide rows 8 to 10.
        if (accountType.equalsIgnoreCase("SBA") || accountType.equalsIgnoreCase("CAA") || accountType.equalsIgnoreCase("CCA") || accountType.equalsIgnoreCase("ODA")) {
            detailLabel1.setText(getResources().getString(R.string.account_number));
            accountNameView.setVisibility(View.VISIBLE);
            // String.valueOf turns a missing key into the text "null", so an absent field shows
            // that word instead of a blank.
            detailValue1.setText(String.valueOf(data.get("Account_Number")));
            accountNameView.setText(String.valueOf(data.get("Account_Holder_Name")));
            detailLabel2.setText(getResources().getString(R.string.customer_id));
            detailValue2.setText(String.valueOf(data.get("Customer_ID")));
            detailLabel3.setText(getResources().getString(R.string.branch_name));
            detailValue3.setText(String.valueOf(data.get("Branch_Name")));
            detailLabel4.setText(getResources().getString(R.string.ifsccode));
            detailValue4.setText(String.valueOf(data.get("Branch_IFSC_Code")));
            detailLabel5.setText(getResources().getString(R.string.acc_bal));
            // balanceText is the numeric form used only for the sign test. For example, "1,234.00
            // Cr" loses "Cr", then ".00", then the comma, and becomes "1234". Note that
            // replace(".00") removes every occurrence of that text, not only a trailing one.
            balanceText = String.valueOf(data.get("Account_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace(",", "").trim();
            // An empty balance is shown as-is, which also keeps the empty string away from the
            // BigDecimal parse.
            if (balanceText.trim().equalsIgnoreCase("")) {
                detailValue5.setText(balanceText);
            } else {
                if (new BigDecimal(balanceText).compareTo(BigDecimal.ZERO) >= 0) {
                    // The displayed text keeps commas but drops "-". So "1,234.00 Cr" shows as "`
                    // 1,234", while "-500.00 Dr" parses to -500, takes the else branch, and shows
                    // as "- ` 500".
                    detailValue5.setText("` " + String.valueOf(data.get("Account_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace("-", "").trim());
                } else {
                    detailValue5.setText("- ` " + String.valueOf(data.get("Account_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace("-", "").trim());
                }
            }
            detailValue5.setTypeface(AppState.boldFont);

            detailLabel6.setText(getResources().getString(R.string.available_bal));
            // Available balance follows the same rules as the ledger balance. The only difference
            // is that an empty value shows a bare "` " prefix.
            if (!String.valueOf(data.get("Effective_Available_Balance")).isEmpty()) {
                String availableBalance = String.valueOf(data.get("Effective_Available_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace(",", "").trim();
                if (new BigDecimal(availableBalance).compareTo(BigDecimal.ZERO) >= 0) {
                    detailValue6.setText("` " + String.valueOf(data.get("Effective_Available_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace("-", "").trim());
                } else {
                    detailValue6.setText("- ` " + String.valueOf(data.get("Effective_Available_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace("-", "").trim());
                }
            } else {
                detailValue6.setText("` " + String.valueOf(data.get("Effective_Available_Balance")));
            }
            detailValue6.setTypeface(AppState.boldFont);
            // The joint-holder row appears only when the key exists. Its value can still read
            // "null" if the key maps to null.
            if (data.containsKey("Joint_Holder_ID")) {
                detailRow7.setVisibility(View.VISIBLE);
                detailLabel7.setText(getResources().getString(R.string.joint_holder_id));
                detailValue7.setText(String.valueOf(data.get("Joint_Holder_ID")));
            } else {
                detailRow7.setVisibility(View.GONE);
            }
            detailRow8.setVisibility(View.GONE);
            detailRow9.setVisibility(View.GONE);
            detailRow10.setVisibility(View.GONE);
            shareMessage = "Here is my account info" + "\n" + "Account Number: " + accountNumber + "\n" + "IFSC: " + String.valueOf(data.get("Branch_IFSC_Code")) + "\n" + "Account Name: " + String.valueOf(data.get("Account_Holder_Name")) + "\n" + "Branch Name : " + String.valueOf(data.get("Branch_Name")) + "\n" + "Bank Name: Sample Lending House";
        } else if (accountType.equalsIgnoreCase("TDA") || accountType.equalsIgnoreCase("RDA")) {
            detailLabel1.setText(getResources().getString(R.string.account_number));
            accountNameView.setVisibility(View.VISIBLE);
            detailValue1.setText(String.valueOf(data.get("Account_Number")));
            accountNameView.setText(String.valueOf(data.get("Account_Holder_Name")));
            detailLabel2.setText(getResources().getString(R.string.acc_open_date));
            detailValue2.setText(String.valueOf(data.get("Account_Opening_Date")));
            detailLabel3.setText(getResources().getString(R.string.depositperiod));
            detailValue3.setText(String.valueOf(data.get("Deposit_Tenure")));
            detailLabel4.setText(getResources().getString(R.string.interest_rate));
            detailValue4.setText(String.valueOf(data.get("Rate_of_Interest")));
            // Recurring deposits hide the interest-rate pair with INVISIBLE rather than GONE, so
            // row 4 keeps its space in the layout.
            if (accountType.equalsIgnoreCase("RDA")) {
                detailLabel4.setVisibility(View.INVISIBLE);
                detailValue4.setVisibility(View.INVISIBLE);
            }
            detailLabel5.setText(getResources().getString(R.string.maturity_date));
            detailValue5.setText(String.valueOf(data.get("Maturity_Date")));
            detailLabel6.setText("Deposit Ac Type");
            detailValue6.setText(String.valueOf(data.get("Deposit_Type")));
            detailLabel7.setText("Deposit Product");
            detailValue7.setText(String.valueOf(data.get("Account_Type")));
            // INR deposits get the backtick prefix and bold amounts, with row 10 labelled as
            // account balance. Any other currency is prefixed with its code, for example "USD
            // 1,000", uses the regular font, and labels row 10 as available balance.
            if (String.valueOf(data.get("ACCOUNT_CCY")).equalsIgnoreCase("INR")) {
                detailLabel8.setText(getResources().getString(R.string.deposit_amount));
                if (!String.valueOf(data.get("Deposit_Amount")).isEmpty()) {
                    detailValue8.setText("` " + String.valueOf(data.get("Deposit_Amount")).replace("Dr", "").replace("Cr", "").replace(".00", ""));
                } else {
                    detailValue8.setText("` " + String.valueOf(data.get("Deposit_Amount")));
                }
                detailValue8.setTypeface(AppState.boldFont);

                detailLabel9.setText(getResources().getString(R.string.maturity_amount));

                if (!String.valueOf(data.get("Maturity_Amount")).isEmpty()) {
                    detailValue9.setText("` " + String.valueOf(data.get("Maturity_Amount")).replace("Dr", "").replace("Cr", "").replace(".00", ""));
                } else {

                    detailValue9.setText("` " + String.valueOf(data.get("Maturity_Amount")));
                }
                detailValue9.setTypeface(AppState.boldFont);

                detailLabel10.setText(getResources().getString(R.string.acc_bal));
                if (!String.valueOf(data.get("Account_Balance")).isEmpty()) {
                    // For deposits the commas and sign are kept and only Dr, Cr and ".00" are
                    // removed, because these amounts are never parsed as numbers.
                    balanceText = String.valueOf(data.get("Account_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "");
                    detailValue10.setText("` " + balanceText);
                } else {
                    balanceText = String.valueOf(data.get("Account_Balance"));
                    detailValue10.setText("` " + balanceText);
                }
                detailValue10.setTypeface(AppState.boldFont);
            } else {
                detailLabel8.setText(getResources().getString(R.string.deposit_amount));
                if (!String.valueOf(data.get("Deposit_Amount")).isEmpty()) {
                    detailValue8.setText(String.valueOf(data.get("ACCOUNT_CCY")) + " " + String.valueOf(data.get("Deposit_Amount")).replace("Dr", "").replace("Cr", "").replace(".00", ""));
                } else {
                    detailValue8.setText(String.valueOf(data.get("ACCOUNT_CCY")) + " " + String.valueOf(data.get("Deposit_Amount")));
                }
                detailValue8.setTypeface(AppState.regularFont);

                detailLabel9.setText(getResources().getString(R.string.maturity_amount));
                if (!String.valueOf(data.get("Maturity_Amount")).isEmpty()) {
                    detailValue9.setText(String.valueOf(data.get("ACCOUNT_CCY")) + " " + String.valueOf(data.get("Maturity_Amount")).replace("Dr", "").replace("Cr", "").replace(".00", ""));
                } else {
                    detailValue9.setText(String.valueOf(data.get("ACCOUNT_CCY")) + " " + String.valueOf(data.get("Maturity_Amount")));
                }
                detailValue9.setTypeface(AppState.regularFont);

                detailLabel10.setText(getResources().getString(R.string.available_bal));
                if (!String.valueOf(data.get("Account_Balance")).isEmpty()) {
                    balanceText = String.valueOf(data.get("Account_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "");
                    detailValue10.setText(String.valueOf(data.get("ACCOUNT_CCY")) + " " + balanceText);
                } else {
                    balanceText = String.valueOf(data.get("Account_Balance"));
                    detailValue10.setText(String.valueOf(data.get("ACCOUNT_CCY")) + " " + balanceText);
                }
                detailValue10.setTypeface(AppState.regularFont);
            }
        } else if (accountType.equalsIgnoreCase("LAA")) {
            detailLabel1.setText(getResources().getString(R.string.account_number));
            accountNameView.setVisibility(View.VISIBLE);

            // STMT_REQ is read before the fields below. Its "N" value changes both the button
            // label here and the method that handleStatementRequest later calls.
            if (data.containsKey("STMT_REQ")) {
                if (data.get("STMT_REQ") != null) {
                    statementRequest = String.valueOf(data.get("STMT_REQ"));
                    if (!statementRequest.isEmpty()) {
                        if (statementRequest.equalsIgnoreCase("N")) {
                            submitButton.setText(getResources().getString(R.string.email_statement));
                        }
                    }
                }
            }

            // Each loan field is written only when its key is present and non-null; otherwise the
            // view keeps whatever text it already had.
            if (data.containsKey("Account_Number")) {
                if (data.get("Account_Number") != null) {
                    detailValue1.setText(String.valueOf(data.get("Account_Number")));
                }
            }
            if (data.containsKey("Account_Holder_Name")) {
                if (data.get("Account_Holder_Name") != null) {
                    accountNameView.setText(String.valueOf(data.get("Account_Holder_Name")));
                }
            }

            detailLabel2.setText(getResources().getString(R.string.acc_open_date));

            if (data.containsKey("Account_Opening_Date")) {
                if (data.get("Account_Opening_Date") != null) {
                    detailValue2.setText(String.valueOf(data.get("Account_Opening_Date")));
                }
            }

            detailLabel3.setText("Loan Period");
            if (data.containsKey("Tenure")) {
                if (data.get("Tenure") != null) {
                    detailValue3.setText(String.valueOf(data.get("Tenure")));
                }
            }

            detailLabel4.setText("Loan Product");
            if (data.containsKey("Account_Type")) {
                if (data.get("Account_Type") != null) {
                    detailValue4.setText(String.valueOf(data.get("Account_Type")));
                }
            }

            detailLabel5.setText(getResources().getString(R.string.interest_rate));
            if (data.containsKey("Rate_Of_Interest")) {
                if (data.get("Rate_Of_Interest") != null) {
                    detailValue5.setText(String.valueOf(data.get("Rate_Of_Interest")));
                }
            }

            detailLabel6.setText("Loan Type");
            if (data.containsKey("Loan_Type")) {
                if (data.get("Loan_Type") != null) {
                    detailValue6.setText(String.valueOf(data.get("Loan_Type")));
                }
            }

            // Rows 4 and 5 are forced visible for loans, which matters if an earlier state had
            // hidden them.
            detailRow4.setVisibility(View.VISIBLE);
            detailLabel7.setText(getResources().getString(R.string.emi_date1));
            if (data.containsKey("Next_Installment_Date")) {
                if (data.get("Next_Installment_Date") != null) {
                    detailValue7.setText(String.valueOf(data.get("Next_Installment_Date")));
                }
            }

            detailLabel8.setText("Sanction Amount");
            // Unlike the null-guarded fields above, the sanction amount and EMI are always
            // written, so a missing key shows "` null".
            if (!String.valueOf(data.get("Loan_Amount_Sanctioned")).isEmpty()) {
                detailValue8.setText("` " + String.valueOf(data.get("Loan_Amount_Sanctioned")).replace("Dr", "").replace("Cr", "").replace(".00", ""));
            } else {
                detailValue8.setText("` " + String.valueOf(data.get("Loan_Amount_Sanctioned")));
            }
            detailValue8.setTypeface(AppState.boldFont);

            detailRow5.setVisibility(View.VISIBLE);
            detailLabel9.setText(getResources().getString(R.string.emi_amount));
            if (!String.valueOf(data.get("EMI")).isEmpty()) {
                detailValue9.setText("` " + String.valueOf(data.get("EMI")).replace("Dr", "").replace("Cr", "").replace(".00", ""));
            } else {
                detailValue9.setText("` " + String.valueOf(data.get("EMI")));
            }
            detailValue9.setTypeface(AppState.boldFont);

            detailLabel10.setText(getResources().getString(R.string.acc_bal));
            if (!String.valueOf(data.get("Account_Balance")).isEmpty()) {
                balanceText = String.valueOf(data.get("Account_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace(",", "").trim();
                // The signed loan balance follows the same rule as the savings balance. For
                // example, "-2,00,000.00 Dr" becomes "-200000" for the test and shows as "- `
                // 2,00,000".
                if (new BigDecimal(balanceText).compareTo(BigDecimal.ZERO) >= 0) {
                    detailValue10.setText("` " + String.valueOf(data.get("Account_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace("-", "").trim());
                } else {
                    detailValue10.setText("- ` " + String.valueOf(data.get("Account_Balance")).replace("Dr", "").replace("Cr", "").replace(".00", "").replace("-", "").trim());
                }
            } else {
                // An empty loan balance always takes the minus prefix, so the row shows just "- `
                // ".
                balanceText = String.valueOf(data.get("Account_Balance"));
                detailValue10.setText("- ` " + balanceText);
            }
            detailValue10.setTypeface(AppState.boldFont);
            shareMessage = "Customer Name : " + String.valueOf(data.get("Account_Holder_Name")) + "\n" + "Account Number : " + accountNumber + "\n" + "Loan Product : " + String.valueOf(data.get("Account_Type")) + "\n" + "Account Open Date : " + String.valueOf(data.get("Account_Opening_Date")) + "\n" + "EMI Amount : " + String.valueOf(data.get("EMI"));
        }

        // Deposit accounts end here: sharing is hidden and the main layout and button are shown at
        // once. All other types keep the layout hidden until the mini-statement reply arrives and
        // showMiniStatement or showEmptyMiniStatement reveals it.
        if (accountType.equalsIgnoreCase("TDA") || accountType.equalsIgnoreCase("RDA")) {
            shareLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            requestService("getMiniStatement");
        }

        // Copy listeners are attached for every type, but copyFieldToClipboard copies only fields
        // whose label text is on its allow-list.
        attachCopyListeners();
    }

    /**
     * Used when the mini-statement request fails. It still reveals the details and the button, but
     * hides the transaction list; the list was cleared before this was posted.
     */
    private void showEmptyMiniStatement() {
        mainLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        miniStatementLayout.setVisibility(View.GONE);
        miniStatementAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the transaction area only when at least one transaction was parsed. With an empty list
     * the area keeps its state from onViewCreated, which is GONE.
     */
    private void showMiniStatement() {
        mainLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        if (miniTransactions.size() > 0) {
            miniStatementLayout.setVisibility(View.VISIBLE);
        }

        miniStatementAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches every service reply by method name. Details and holdings replies lead to view
     * updates, statement replies open a new screen or show a message, and errors are read through
     * hasError and getErrorMessage from the base class.
     */
    @Override
    public void onServiceResponse(String apiMethod, JSONObject data) {
        JSONArray tranDetails;
        // When AppState.isLoggedIn() is false, every method ends in the session-expired screen.
        if (AppState.isLoggedIn()) {
            if (apiMethod.equalsIgnoreCase("getAccountDetails_ISO")) {
                if (hasError()) {
                    // A failed details call uses the finish-style message, unlike the statement
                    // calls below, which use showErrorOnUi.
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(() -> showAccountDetails(data));
                }
            } else if (apiMethod.equalsIgnoreCase("getMiniStatement")) {

                if (hasError()) {
                    // Clearing before the error path keeps the adapter from showing rows left over
                    // from an earlier reply.
                    miniTransactions.clear();
                    getActivity().runOnUiThread(() -> showEmptyMiniStatement());
                } else {
                    miniTransactions.clear();
                    // A reply without "TRAN_DETAILS" leaves the list empty, and the later
                    // showMiniStatement call then leaves the list area hidden.
                    tranDetails = (data.get("TRAN_DETAILS") != null) ? (JSONArray) data.get("TRAN_DETAILS") : null;
                    if (tranDetails != null) {
                        if (tranDetails.size() > 0) {
                            for (Object tran : tranDetails) {
                                JSONObject tranObj = (JSONObject) tran;
                                MiniTransaction miniTran = new MiniTransaction();
                                // Each key is optional. When a key is missing, its setter is not
                                // called and that field keeps the default that MiniTransaction
                                // gives it.
                                if (tranObj.containsKey("TRAN_NARR")) {
                                    miniTran.setNarration(tranObj.get("TRAN_NARR").toString());
                                }
                                if (tranObj.containsKey("TRAN_AMOUNT")) {
                                    miniTran.setAmount(tranObj.get("TRAN_AMOUNT").toString());
                                }
                                if (tranObj.containsKey("TRAN_POPUP")) {
                                    miniTran.setPopup(tranObj.get("TRAN_POPUP").toString());
                                }
                                if (tranObj.containsKey("TRAN_TYPE")) {
                                    miniTran.setType(tranObj.get("TRAN_TYPE").toString());
                                }
                                if (tranObj.containsKey("AccNum")) {
                                    miniTran.setAccNum(tranObj.get("AccNum").toString());
                                }
                                if (tranObj.containsKey("CreditAmt")) {
                                    miniTran.setCreditAmt(tranObj.get("CreditAmt").toString());
                                }
                                if (tranObj.containsKey("OpeningBal")) {
                                    miniTran.setOpeningBal(tranObj.get("OpeningBal").toString());
                                }
                                if (tranObj.containsKey("TRAN_DATE")) {
                                    miniTran.setDate(tranObj.get("TRAN_DATE").toString());
                                }
                                if (tranObj.containsKey("AfterTranBal")) {
                                    miniTran.setAfterBal(tranObj.get("AfterTranBal").toString());
                                }

                                // The shared list is filled before the UI runnable is posted. The
                                // adapter sees the new rows through notifyDataSetChanged inside
                                // showMiniStatement.
                                miniTransactions.add(miniTran);
                            }
                        }
                    }
                    getActivity().runOnUiThread(() -> showMiniStatement());
                }

            } else if (apiMethod.equalsIgnoreCase("getAccountStatement")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The full statement is handed to another screen instead of this fragment's
                    // list. Missing keys leave TransactionEntry fields unset, as in the
                    // mini-statement loop.
                    ArrayList<TransactionEntry> tranList = new ArrayList<>();
                    tranDetails = (data.get("TRANDTLS") != null) ? (JSONArray) data.get("TRANDTLS") : null;
                    if (tranDetails != null) {
                        if (tranDetails.size() > 0) {
                            for (Object tran : tranDetails) {
                                JSONObject tranObj = (JSONObject) tran;
                                TransactionEntry st = new TransactionEntry();
                                if (tranObj.containsKey("DTLSL")) {
                                    st.setDetailLine(tranObj.get("DTLSL").toString());
                                }
                                if (tranObj.containsKey("TRANTIME")) {
                                    st.setTime(tranObj.get("TRANTIME").toString());
                                }
                                if (tranObj.containsKey("TXNDBCR")) {
                                    st.setDbCr(tranObj.get("TXNDBCR").toString());
                                }
                                if (tranObj.containsKey("BALAFTERTXN")) {
                                    st.setBalanceAfterTxn(tranObj.get("BALAFTERTXN").toString());
                                }
                                if (tranObj.containsKey("TXNAMT")) {
                                    st.setAmount(tranObj.get("TXNAMT").toString());
                                }
                                if (tranObj.containsKey("TRANDATE")) {
                                    st.setDate(tranObj.get("TRANDATE").toString());
                                }
                                if (tranObj.containsKey("TXNNARRATION")) {
                                    st.setNarration(tranObj.get("TXNNARRATION").toString());
                                }
                                if (tranObj.containsKey("ACCNUM")) {
                                    st.setAccNum(tranObj.get("ACCNUM").toString());
                                }

                                tranList.add(st);
                            }
                        }
                    }
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "REQUEST_STMT");
                    intent.putExtra("TITLE", getResources().getString(R.string.acc_statement));

                    // The receiving screen gets the filters as one "@"-joined string. With no
                    // dialog submission it is "@@@" followed by the account number; after a debit
                    // filter it is from + "@" + upto + "@DEBIT@" + number.
                    intent.putExtra("SELECTED_DATE", fromDate + "@" + uptoDate + "@" + tranType + "@" + accountNumber);
                    // The list goes through the Serializable overload of putExtra, so
                    // TransactionEntry must stay serializable for the intent to be delivered.
                    intent.putExtra("TRAN_LIST", tranList);
                    startActivity(intent);
                }
            } else if (apiMethod.equalsIgnoreCase("generateAcntStmt")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The success text is read from "MESSAGE" for generateAcntStmt, but from
                    // "successMessage" for the loan statement below.
                    showFinishMessageOnUi(String.valueOf(data.get("MESSAGE")));
                }
            } else if (apiMethod.equalsIgnoreCase("getLoanAcntStatement")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    showFinishMessageOnUi(String.valueOf(data.get("successMessage")));
                }
            }
            else if (apiMethod.equalsIgnoreCase("getDematHoldDetails")) {
                if (hasError()) {
                    // The error is shown with the app name as the title, and the screen stays open
                    // with no holdings.
                    showTitledMessageOnUi(getErrorMessage(), context.getString(R.string.app_name));
                }
                else {
                    parseDematHoldings(data);
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    /**
     * Turns a holdings reply into the holdings list and totalValue, sets the heading or
     * no-holdings views, and then posts showDematDetails. It changes visibility on the calling
     * thread before posting. Any exception is recorded and stops the update.
     */
    public final void parseDematHoldings(JSONObject data) {
        try {
            miniTransactions.clear();
            totalValue = 0;
            JSONObject jsonObject = data;
            // The whole reply is round-tripped through its JSON text so that GsonParser can map it
            // to DematHoldingsResponse.
            DematHoldingsResponse dhr = new GsonParser<DematHoldingsResponse>().parseJson(jsonObject.toString(), DematHoldingsResponse.class);
            holdingsResponse = dhr;
            if (holdingsResponse != null) {
                List<DematHolding> ddList = holdingsResponse.getHoldings();
                if (ddList != null) {
                    if (!ddList.isEmpty()) {
                        for (int i = 0; i < ddList.size(); i++) {
                            DematHolding dematDetail = ddList.get(i);
                            // Only amount strings longer than one character are summed. For
                            // example, "250.75" adds 250.75, while "" or "0" is skipped before
                            // parseDouble; a non-numeric amount throws and ends the method in the
                            // catch.
                            if (dematDetail.getAmount().toString().length() > 1) {
                                totalValue += Double.parseDouble(dematDetail.getAmount().toString());
                            }
                            holdings.add(dematDetail);
                        }
                        headingsLayout.setVisibility(View.VISIBLE);
                        underlineLayout.setVisibility(View.VISIBLE);
                    } else {
                        noHoldingsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    noHoldingsLayout.setVisibility(View.VISIBLE);
                }
                // showDematDetails is posted only for a non-null parse result, so it can read
                // holdingsResponse without a null check.
                getActivity().runOnUiThread(() -> showDematDetails());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Required by ServiceCallback; this screen starts no OTP step, so it does nothing.
     */
    @Override
    public void handleOtpAction(String otpText) {

    }

    /**
     * Receives row taps from MiniStatementAdapter. The "|"-joined transaction string is forwarded
     * to PostLanding as both "HISTORY_DTL" and "SELECTED_ACC".
     */
    @Override
    public void onAction(String id, String value) {
        if (id.equalsIgnoreCase("MINI_DETAILS")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("HISTORY_DTL", value);
            intent.putExtra("OPEN", "MINI_DETAILS");
            intent.putExtra("TITLE", getResources().getString(R.string.mini_details));
            intent.putExtra("SELECTED_ACC", value);
            startActivity(intent);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> data) {

    }

    /**
     * Public entry point that passes straight through to requestService; onViewCreated uses it to
     * start the first request.
     */
    public final void requestData(String actionName) {
        requestService(actionName);
    }

    /**
     * Adds method-specific keys to the outgoing params object and returns that same object.
     * Methods not listed here pass through unchanged.
     */
    @Override
    public JSONObject addRequestParams(String apiMethod, JSONObject params) {
        if (apiMethod.equalsIgnoreCase("getAccountDetails_ISO")) {
            params.put("ACNT_NUMBER", accountNumber);
            params.put("ACNT_TYPE", accountType);
        } else if (apiMethod.equalsIgnoreCase("getMiniStatement")) {
            params.put("ACNT_NUMBER", accountNumber);
        } else if (apiMethod.equalsIgnoreCase("getAccountStatement")) {
            params.put("ACNT_NUMBER", accountNumber);
            params.put("FROM_DATE", fromDate);
            params.put("UPTO_DATE", uptoDate);
            // tranType maps DEBIT to "D", CREDIT to "C" and BOTH to "", in any case. Any other
            // value, including the empty default, leaves TRAN_TYPE out of the request entirely.
            if (tranType.equalsIgnoreCase("DEBIT")) {
                params.put("TRAN_TYPE", "D");
            } else if (tranType.equalsIgnoreCase("CREDIT")) {
                params.put("TRAN_TYPE", "C");
            } else if (tranType.equalsIgnoreCase("BOTH")) {
                params.put("TRAN_TYPE", "");
            }
        } else if (apiMethod.equalsIgnoreCase("generateAcntStmt")) {
            params.put("ACNT_NUMBER", accountNumber);
            params.put("FROM_DATE", fromDate);
            params.put("UPTO_DATE", uptoDate);
            if (tranType.equalsIgnoreCase("DEBIT")) {
                params.put("TRAN_TYPE", "D");
            } else if (tranType.equalsIgnoreCase("CREDIT")) {
                params.put("TRAN_TYPE", "C");
            } else if (tranType.equalsIgnoreCase("BOTH")) {
                params.put("TRAN_TYPE", "");
            }
        } else if (apiMethod.equalsIgnoreCase("getLoanAcntStatement")) {
            // The loan statement uses "ACCOUNT_NUMBER" instead of "ACNT_NUMBER" and sends no
            // transaction-type filter.
            params.put("ACCOUNT_NUMBER", accountNumber);
            params.put("FROM_DATE", fromDate);
            params.put("UPTO_DATE", uptoDate);
        }
        else if (apiMethod.equalsIgnoreCase("getDematHoldDetails")) {
            params.put("DEMAT_ACNUM", accountNumber);
        }
        return params;
    }

    /**
     * Tags each value view with its label's current text and installs long-press handlers that
     * return true, which consumes the gesture. The tags are what copyFieldToClipboard checks, so
     * this must run after the labels are set for the account type.
     */
    public void attachCopyListeners() {
        copyImage.setVisibility(View.VISIBLE);
        accountNameView.setTag(context.getString(R.string.account_name));
        accountNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        // Rows 1 and 2 store the label as a String, while rows 3 to 10 store the CharSequence.
        // Both work because copyFieldToClipboard compares getTag().toString().
        detailValue1.setTag(detailLabel1.getText().toString());
        detailValue1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue2.setTag(detailLabel2.getText().toString());
        detailValue2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue3.setTag(detailLabel3.getText());
        detailValue3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue4.setTag(detailLabel4.getText());
        detailValue4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue5.setTag(detailLabel5.getText());
        detailValue5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue6.setTag(detailLabel6.getText());
        detailValue6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue7.setTag(detailLabel7.getText());
        detailValue7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue8.setTag(detailLabel8.getText());
        detailValue8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue9.setTag(detailLabel9.getText());
        detailValue9.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
        detailValue10.setTag(detailLabel10.getText());
        detailValue10.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyFieldToClipboard(v);
                return true;
            }
        });
    }

    /**
     * Copies a field only when its tag, meaning the label text captured in attachCopyListeners,
     * equals one of six allowed label strings, compared ignoring case. For example, row 4 is
     * tagged with the IFSC label for savings accounts and copies; for deposits it is tagged with
     * the interest-rate label, so the method returns early.
     */
    public void copyFieldToClipboard(View v) {
        try {
            if (!v.getTag().toString().equalsIgnoreCase(context.getString(R.string.account_number)) && !v.getTag().toString().equalsIgnoreCase(context.getString(R.string.account_name)) && !v.getTag().toString().equalsIgnoreCase(context.getString(R.string.branch_name)) && !v.getTag().toString().equalsIgnoreCase(context.getString(R.string.ifsccode)) && !v.getTag().toString().equalsIgnoreCase(context.getString(R.string.customer_id)) && !v.getTag().toString().equalsIgnoreCase(context.getString(R.string.depository_name))) {
                return;
            }

            // The text copied is what the view currently shows, including any currency prefix
            // added when the view was filled.
            String vText = ((TextView) v).getText().toString();
            clipData = ClipData.newPlainText("text", vText);
            clipboardManager.setPrimaryClip(clipData);
            getActivity().startService(new Intent(getActivity(), MyClipboardService.class));
            // The confirmation names the field by its tag and renders it as red HTML text, shown
            // near the top of the screen.
            Toast toast = Toast.makeText(getActivity(), Html.fromHtml("<font color='#FF0000' >" + v.getTag().toString() + " " + context.getString(R.string.copied) + "</font>"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        } catch (Exception e) {
            // A missing tag or a failure in the clipboard calls ends here and is only recorded.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets up the demat layout before any data arrives. It shows the first four label/value pairs
     * and hides pairs 5 to 10, but leaves their row containers untouched.
     */
    public final void showHoldingDetailView() {
        detailLabel4.setVisibility(View.VISIBLE);
        detailValue4.setVisibility(View.VISIBLE);
        detailLabel5.setVisibility(View.GONE);
        detailValue5.setVisibility(View.GONE);
        detailLabel6.setVisibility(View.GONE);
        detailValue6.setVisibility(View.GONE);
        detailLabel7.setVisibility(View.GONE);
        detailValue7.setVisibility(View.GONE);
        detailLabel8.setVisibility(View.GONE);
        detailValue8.setVisibility(View.GONE);
        detailLabel9.setVisibility(View.GONE);
        detailValue9.setVisibility(View.GONE);
        detailLabel10.setVisibility(View.GONE);
        detailValue10.setVisibility(View.GONE);

        // Fills the name from the stored settings and tags it so that a long press passes the
        // allow-list in copyFieldToClipboard.
        accountNameView.setText(getAccountHolderName());
        accountNameView.setTag(context.getString(R.string.account_name));
        statementLabel.setText(context.getString(R.string.holding_details));
    }

    /**
     * Sets listener before onViewCreated runs, because that method passes it into whichever
     * adapter it creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener = this;
        return inflater.inflate(R.layout.lc_account_detail, container, false);
    }

    /**
     * Binds every view, sets fonts and click handlers, chooses the adapter and button role by
     * account type, and finally starts the first request.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        statementHintImage = view.findViewById(R.id.hint_img_statement);
        statementHintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = getResources().getString(R.string.mini_hint);
                showErrorOnUi(text);
            }
        });
        headingsLayout = view.findViewById(R.id.headdings_of_label);
        underlineLayout = view.findViewById(R.id.under_line);
        noHoldingsLayout = view.findViewById(R.id.no_demat_holdings);
        // The "SELECTED_ACC" argument must look like "number|type". For example, "1234567890|SBA"
        // gives number "1234567890" and type "SBA"; a value without "|" throws
        // ArrayIndexOutOfBoundsException at the second index.
        Bundle args = getArguments();
        String account = args.getString("SELECTED_ACC");
        String[] accountParts = account.split("\\|");
        accountNumber = accountParts[0];
        accountType = accountParts[1];

        detailRow1 = view.findViewById(R.id.detail1);
        detailRow2 = view.findViewById(R.id.detail2);
        detailRow3 = view.findViewById(R.id.detail3);
        detailRow4 = view.findViewById(R.id.detail4);
        detailRow5 = view.findViewById(R.id.detail5);
        detailRow6 = view.findViewById(R.id.detail6);
        detailRow7 = view.findViewById(R.id.detail7);
        detailRow8 = view.findViewById(R.id.detail8);
        detailRow9 = view.findViewById(R.id.detail9);
        detailRow10 = view.findViewById(R.id.detail10);

        detailLabel1 = view.findViewById(R.id.label1);
        detailLabel1.setTypeface(AppState.regularFont);
        detailValue1 = view.findViewById(R.id.value1);
        detailValue1.setTypeface(AppState.regularFont);

        accountNameView = view.findViewById(R.id.acc_name);
        accountNameView.setTypeface(AppState.regularFont);

        detailLabel2 = view.findViewById(R.id.label2);
        detailLabel2.setTypeface(AppState.regularFont);
        detailValue2 = view.findViewById(R.id.value2);
        detailValue2.setTypeface(AppState.regularFont);

        detailLabel3 = view.findViewById(R.id.label3);
        detailLabel3.setTypeface(AppState.regularFont);
        detailValue3 = view.findViewById(R.id.value3);
        detailValue3.setTypeface(AppState.regularFont);

        detailLabel4 = view.findViewById(R.id.label4);
        detailLabel4.setTypeface(AppState.regularFont);
        detailValue4 = view.findViewById(R.id.value4);
        detailValue4.setTypeface(AppState.regularFont);

        detailLabel5 = view.findViewById(R.id.label5);
        detailLabel5.setTypeface(AppState.regularFont);
        detailValue5 = view.findViewById(R.id.value5);
        detailValue5.setTypeface(AppState.regularFont);

        detailLabel6 = view.findViewById(R.id.label6);
        detailLabel6.setTypeface(AppState.regularFont);
        detailValue6 = view.findViewById(R.id.value6);
        detailValue6.setTypeface(AppState.regularFont);

        detailLabel7 = view.findViewById(R.id.label7);
        detailLabel7.setTypeface(AppState.regularFont);
        detailValue7 = view.findViewById(R.id.value7);
        detailValue7.setTypeface(AppState.regularFont);

        detailLabel8 = view.findViewById(R.id.label8);
        detailLabel8.setTypeface(AppState.regularFont);
        detailValue8 = view.findViewById(R.id.value8);
        detailValue8.setTypeface(AppState.regularFont);

        detailLabel9 = view.findViewById(R.id.label9);
        detailLabel9.setTypeface(AppState.regularFont);
        detailValue9 = view.findViewById(R.id.value9);
        detailValue9.setTypeface(AppState.regularFont);

        detailLabel10 = view.findViewById(R.id.label10);
        detailLabel10.setTypeface(AppState.regularFont);
        detailValue10 = view.findViewById(R.id.value10);
        detailValue10.setTypeface(AppState.regularFont);
        shareInfoLabel = view.findViewById(R.id.lblshareinfo);
        shareInfoLabel.setTypeface(AppState.lightFont);
        statementLabel = view.findViewById(R.id.lblstatement);
        statementLabel.setTypeface(AppState.lightFont);

        monthLabel = view.findViewById(R.id.month);
        monthLabel.setTypeface(AppState.regularFont);
        categoryLabel = view.findViewById(R.id.cat);
        categoryLabel.setTypeface(AppState.regularFont);
        filterLabel = view.findViewById(R.id.filter);
        filterLabel.setTypeface(AppState.regularFont);
        filterButton = view.findViewById(R.id.filterBtn);
        categoryButton = view.findViewById(R.id.catBtn);
        monthButton = view.findViewById(R.id.monthBtn);

        mainLayout = view.findViewById(R.id.mainlayout);
        // Kept hidden until a reply handler has filled the rows.
        mainLayout.setVisibility(View.GONE);

        shareLayout = view.findViewById(R.id.shareLay);

        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.regularFont);
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        copyImage = view.findViewById(R.id.cp_img);
        copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = getResources().getString(R.string.cp_hint);
                showErrorOnUi(text);
            }
        });
        // The copy hint icon stays hidden until attachCopyListeners shows it, except for DEMAT
        // accounts, where it is shown straight away below.
        copyImage.setVisibility(View.INVISIBLE);

        if (accountType.equals("DEMAT")) {
            copyImage.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(v -> closeScreen(v));
        } else {
            submitButton.setOnClickListener(v -> showStatementRequestDialog(v));
        }

        shareLayout.setOnClickListener(v -> shareAccountInfo(v));
        monthButton.setOnClickListener(v -> onMonthClick(v));
        categoryButton.setOnClickListener(v -> onCategoryClick(v));
        filterButton.setOnClickListener(v -> onFilterClick(v));

        miniStatementLayout = view.findViewById(R.id.miniStmtLayout);
        miniStatementLayout.setVisibility(View.GONE);
        miniStatementList = view.findViewById(R.id.recycleViewMiniState);
        miniStatementList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        miniStatementList.setLayoutManager(layoutManager);

        // Only one adapter exists per screen: holdingsAdapter for DEMAT and miniStatementAdapter
        // otherwise. So the mini-statement methods may run only for non-DEMAT accounts, and
        // showDematDetails only for DEMAT ones.
        if (accountType.equals("DEMAT")) {
            holdingsAdapter = new DematHoldingsAdapter(holdings, listener, getActivity());
            miniStatementList.setAdapter(holdingsAdapter);
            submitButton.setText("BACK");
            showHoldingDetailView();
        }
        else {
            miniStatementAdapter = new MiniStatementAdapter(miniTransactions, listener, getActivity());
            miniStatementList.setAdapter(miniStatementAdapter);
        }

        // The request is sent last, after every view the reply handlers touch has been bound.
        if (accountType.equalsIgnoreCase("DEMAT")) {
            requestData("getDematHoldDetails");
        }
        else {
            requestData("getAccountDetails_ISO");
        }
    }

    /**
     * Renders MiniTransaction rows from a list the fragment owns and mutates. Row taps report back
     * through ServiceCallback.onAction with a "|"-joined summary.
     */
    public static class MiniStatementAdapter extends RecyclerView.Adapter<MiniStatementAdapter.MiniStatementViewHolder> {
        public final List<MiniTransaction> items;
        public ServiceCallback listener;
        public Context context;
        /**
         * Removed from balance strings in stripFormatting before they are parsed.
         */
        public static String currencySymbol = "₹";

        public static class MiniStatementViewHolder extends RecyclerView.ViewHolder {
            public TextView dateView;
            public TextView tranNameView;
            public TextView tranTypeView;
            public TextView rupeeSymbolView;
            public TextView amountView;
            public TextView availableBalanceLabel;
            public TextView availableBalanceView;
            public LinearLayout cardLayout;
            public TextView tranSymbolView;
            public LinearLayout balanceLayout;

            public MiniStatementViewHolder(View v) {
                super(v);
                dateView = v.findViewById(R.id.date);
                tranNameView = v.findViewById(R.id.tran_name);
                tranTypeView = v.findViewById(R.id.tran_type);
                rupeeSymbolView = v.findViewById(R.id.rupee_symboltran);
                amountView = v.findViewById(R.id.tran_amt);
                availableBalanceLabel = v.findViewById(R.id.lblavlbalance);
                availableBalanceView = v.findViewById(R.id.avlbalance);
                cardLayout = v.findViewById(R.id.cardLayout);
                tranSymbolView = v.findViewById(R.id.tran_symbol);
                balanceLayout = v.findViewById(R.id.balanceLayout2);

            }
        }

        public MiniStatementAdapter(List<MiniTransaction> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @NonNull
        @Override
        public MiniStatementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_account_detail_sub, parent, false);
            return new MiniStatementViewHolder(v);
        }

        /**
         * Colours each row by transaction type and shows the running balance only when one is
         * present. Fonts are set on every bind.
         */
        @Override
        public void onBindViewHolder(@NonNull MiniStatementViewHolder holder, int position) {
            holder.dateView.setTypeface(AppState.lightFont);
            holder.tranNameView.setTypeface(AppState.regularFont);
            holder.tranTypeView.setTypeface(AppState.mediumFont);
            holder.rupeeSymbolView.setTypeface(AppState.boldFont);
            holder.amountView.setTypeface(AppState.regularFont);
            holder.availableBalanceLabel.setTypeface(AppState.regularFont);
            holder.availableBalanceView.setTypeface(AppState.boldFont);

            // Only a type equal to "Dr" in any case is shown as a red debit with "-"; every other
            // value, "Cr" included, is shown as a green "+" row.
            if (items.get(position).getType().equalsIgnoreCase("Dr")) {
                holder.amountView.setTextColor(context.getResources().getColor(R.color.amtred));
                holder.rupeeSymbolView.setTextColor(context.getResources().getColor(R.color.amtred));
                holder.tranSymbolView.setText("-");
            } else {
                holder.amountView.setTextColor(context.getResources().getColor(R.color.amtgreen));
                holder.rupeeSymbolView.setTextColor(context.getResources().getColor(R.color.amtgreen));
                holder.tranSymbolView.setText("+");
            }

            holder.dateView.setText(items.get(position).getDate());
            holder.amountView.setText(" " + items.get(position).getAmount());

            holder.tranNameView.setText(items.get(position).getPopup());

            // Hidden first because holders are recycled, so a row without a balance must not show
            // one left from an earlier bind.
            holder.balanceLayout.setVisibility(View.GONE);
            if (items.get(position).getAfterBal() != null && !items.get(position).getAfterBal().equalsIgnoreCase("")) {
                // The sign test runs on the stripped number, for example "1,250.50" becomes
                // "1250.50". A value of zero or below takes the first branch: "-300.00" is
                // multiplied by -1 to give "300.00", formatted, and shown with the "- ` " prefix.
                // A positive value is shown from the original unstripped string.
                BigDecimal bd = new BigDecimal(stripFormatting(items.get(position).getAfterBal()));
                BigDecimal minusOne = new BigDecimal("-1");
                if (bd.compareTo(BigDecimal.ZERO) < 1) {
                    holder.availableBalanceView.setText("- ` " + BankingBaseFragment.formatAmount(String.valueOf(bd.multiply(minusOne))));
                } else {
                    holder.availableBalanceView.setText("` " + items.get(position).getAfterBal());
                }
                holder.balanceLayout.setVisibility(View.VISIBLE);
            }

            // The position is stored on the card so that the click handler can find the item
            // without capturing the position in the lambda.
            holder.cardLayout.setTag(position);
            holder.cardLayout.setOnClickListener(v -> sendDetailToListener(v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Builds the summary passed to onAction as date|accNum|type|popup|amount, in that order,
         * which the receiving screen receives as one string.
         */
        private void sendDetailToListener(View v) {
            int position = (int) v.getTag();
            listener.onAction("MINI_DETAILS", items.get(position).getDate() + "|" + items.get(position).getAccNum() + "|" + items.get(position).getType() + "|" + items.get(position).getPopup() + "|" + items.get(position).getAmount());
        }

        /**
         * Removes the currency symbol, spaces, backticks and commas so that BigDecimal can parse
         * the result; for example "₹ 1,000" becomes "1000". A null input throws inside the try and
         * yields "".
         */
        public final String stripFormatting(String amount) {
            String updated = "";
            try {
                updated = amount.replace(currencySymbol, "").replace(" ", "").replace("`", "").replace(",", "");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return updated;
        }
    }
}

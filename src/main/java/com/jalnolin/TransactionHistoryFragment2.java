/*
 * Shows one past transaction, read from the "HISTORY_DTL" argument, and offers follow-up actions
 * on it: share a receipt image, raise a grievance, request a statement, open other account
 * services, or repeat the transfer. A receipt is HTML, either built here from the on-screen fields
 * or sent by the server; it is loaded into the WebView, captured into a bitmap and shared through
 * a FileProvider URI. Click handlers first store values in fields such as fromDate, odrDate,
 * accountNumber and serviceRefNumber, then call callService; addRequestParams reads those fields
 * back for the same api name, and onServiceResponse starts the next screen or request. A
 * PostLanding screen started with CODE_90 that returns RESULT_OK makes the host activity return
 * RESULT_OK and finish.
 */
package com.jalnolin;

import com.jalnolin.OfferAdapter;
import androidx.core.content.FileProvider;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.BillComplaints;
import com.jalnolin.jkbmpay.Complaints;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Acts as its own ServiceCallback: onViewCreated stores this in callback and passes it to
 * OfferAdapter, and onAction receives actions such as "OPEN_URL" and "OPEN_SERVICE".
 */
public class TransactionHistoryFragment2 extends BankingBaseFragment implements ServiceCallback {
    /**
     * Bound in onViewCreated. shareReceipt and the request methods read their text back, so what
     * these views show is what the receipt and several requests use.
     */
    public TextView amountLabel, amountText, dateText, debitLabel, debitNameText, debitAccountText;
    public TextView creditLabel, creditNameText, creditAccountText, ifscLabel;
    public TextView ifscText, transferModeLabel, transferModeText, transferIdLabel, transferIdText;
    public TextView refIdText, refIdLabel, statusLabel, statusText, shareLabel, raiseLabel;
    public TextView historyLabel, moreLabel;

    /**
     * The first four layouts are the click targets for share, raise, statement history and more.
     * The last three are hidden when the matching transaction value is null.
     */
    public LinearLayout shareLayout, raiseLayout, historyLayout, moreLayout;
    public LinearLayout creditLayout, tranIdLayout, refIdLayout;

    /**
     * Holds the receipt HTML only so it can be drawn into a bitmap. It is set INVISIBLE once the
     * page loads and GONE after captureView runs.
     */
    public WebView webView;
    /**
     * openType is the category last submitted in the services dialog. fromDate and uptoDate are
     * dd-MM-yyyy strings sent with getAccountStatement.
     */
    public String openType = "", fromDate = "", uptoDate = "";
    /**
     * tranType is "DEBIT", "CREDIT", "BOTH" or empty, mapped to a request code in
     * addRequestParams. avgBalanceText and monthText are filled by handleAvgBalance before its
     * dialog is built.
     */
    public String tranType = "", avgBalanceText, monthText;
    /**
     * Filled from getCustBasicdtls and forwarded to the gold bond screen by the getSGBKYCDetails
     * response. Each field keeps "" when the server value is absent or null.
     */
    public String addressLine1 = "", addressLine2 = "", addressLine3 = "";
    public String custState = "", custPin = "";
    public AppCompatButton backButton, transferButton;
    /**
     * Set by raiseFinancialGrievance just before getODRFinancialTxn is requested; the response
     * branch uses accountNumber again.
     */
    public String odrDate = "", accountNumber = "";
    /**
     * Comes from the optional "SRN" argument. It stays "" when that argument is absent, and it is
     * sent with both server-side receipt requests.
     */
    public String serviceRefNumber = "";
    public ServiceCallback callback;
    /**
     * investmentPending is raised when the investment activity is started and is consumed by the
     * next onResume.
     */
    public boolean investmentPending = false, hasPendingAction = false;
    /**
     * Receives the second listener argument when the average balance dialog reports "CLOSE".
     */
    public String closeResult;


    /**
     * Request code for the image flow. onActivityResult tells it apart from AppConstants.CODE_90.
     */
    public static int IMAGE_REQUEST_CODE = 25;
    /**
     * Prefixed to the formatted average balance in handleAvgBalance.
     */
    public static String CURRENCY_SYMBOL = "\u20B9";

    /**
     * Chooses the receipt source by transaction code: a donation transfer (TPACDTRF) or an FD/RD
     * opening asks the server for ready HTML, and every other code gets a table built here. All
     * paths end in loadHtml or showReceiptHtml, which render, capture and share the receipt.
     */
    private void shareReceipt(TransactionDetail transactionDetail, View view) {
        if (transactionDetail.getTransactionCode().equalsIgnoreCase("TPACDTRF")){
            callService("donationCertificate");
        }else if (transactionDetail.getTransactionCode().equalsIgnoreCase("FDOPEN") || transactionDetail.getTransactionCode().equalsIgnoreCase("RDOPEN")){
            callService("getFdRdreceipt");
        } else {
            // Each entry is one table row with "LABEL" and "VALUE" keys, and rows appear in the
            // order they are added here.
            ArrayList<HashMap<String, String>> array = new ArrayList<>();

            HashMap<String, String> map;
            map = new HashMap<String, String>();
            map.put("LABEL", "Sender Name");
            // An empty on-screen debit name falls back to the sender name kept in AppState, so the
            // Sender Name row is always present.
            if (!String.valueOf(debitNameText.getText()).equalsIgnoreCase("")) {
                map.put("VALUE", String.valueOf(debitNameText.getText()));
            } else {
                map.put("VALUE", AppState.getSenderName());
            }
            array.add(map);

            map = new HashMap<String, String>();
            map.put("LABEL", "From Account");
            // Long account texts keep only their last four characters: a 19-character "1234 5678
            // 9012 3456" becomes "XXXX XXXX XXXX 3456". Texts under 16 characters are copied as
            // they are.
            if (String.valueOf(debitAccountText.getText()).length() >= 16) {
                map.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(debitAccountText.getText()).substring(String.valueOf(debitAccountText.getText()).length() - 4));
            } else {
                map.put("VALUE", String.valueOf(debitAccountText.getText()));
            }
            array.add(map);

            // With no beneficiary name on screen, an OWNACTRF transfer shows the sender name as
            // beneficiary. Any other code, or a null code, adds no beneficiary row.
            if (!String.valueOf(creditNameText.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "Beneficiary Name");
                map.put("VALUE", String.valueOf(creditNameText.getText()));
                array.add(map);
            } else {
                if (transactionDetail.getTransactionCode() != null) {
                    if (transactionDetail.getTransactionCode().equalsIgnoreCase("OWNACTRF")) {
                        map = new HashMap<String, String>();
                        map.put("LABEL", "Beneficiary Name");
                        map.put("VALUE", AppState.getSenderName());
                        array.add(map);
                    }

                }
            }
            // Added only when the credit account text is non-empty. MVISA labels the value
            // "Merchant ID"; other codes and a null code use "Account Number".
            if (!String.valueOf(creditAccountText.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                if (transactionDetail.getTransactionCode() != null) {
                    if (transactionDetail.getTransactionCode().equalsIgnoreCase("MVISA")) {
                        map.put("LABEL", "Merchant ID");
                    } else {
                        map.put("LABEL", "Account Number");
                    }
                }else {
                    map.put("LABEL", "Account Number");
                }

                map.put("VALUE", String.valueOf(creditAccountText.getText()));
                array.add(map);
            }

            // IFSC and transfer mode rows are optional and are skipped when the view text is
            // empty.
            if (!String.valueOf(ifscText.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "IFSC");
                map.put("VALUE", String.valueOf(ifscText.getText()));
                array.add(map);
            }

            if (!String.valueOf(transferModeText.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "Mode Of Transfer");
                map.put("VALUE", String.valueOf(transferModeText.getText()));
                array.add(map);
            }

            // Always added. The text starts with the backtick that onViewCreated prefixes, and
            // showReceiptHtml swaps that backtick for the currency symbol.
            map = new HashMap<String, String>();
            map.put("LABEL", "Amount");
            map.put("VALUE", String.valueOf(amountText.getText()));
            array.add(map);

            // The details string is "@@@"-separated and its sixth field is the remarks.
            // "a@@@b@@@c@@@d@@@e@@@Rent" splits into six parts and gives "Rent". String.split
            // drops trailing empty fields, so an empty last field leaves five parts and no row.
            String[] otherDetails = transactionDetail.getDetails().split("@@@");
            if(otherDetails.length>5) {
                String remarks = otherDetails[5];
                if (!remarks.equalsIgnoreCase("")) {
                    map = new HashMap<String, String>();
                    map.put("LABEL", "Remarks");
                    map.put("VALUE", remarks);
                    array.add(map);
                }
            }

            // Transaction ID, Reference ID and date rows are likewise added only when their views
            // hold text.
            if (!String.valueOf(transferIdText.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "Transaction ID");
                map.put("VALUE", String.valueOf(transferIdText.getText()));
                array.add(map);
            }

            if (!String.valueOf(refIdText.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "Reference ID");
                map.put("VALUE", String.valueOf(refIdText.getText()));
                array.add(map);
            }

            if (!String.valueOf(dateText.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "Transaction Date");
                map.put("VALUE", String.valueOf(dateText.getText()));
                array.add(map);
            }

            // Status is matched case-insensitively by substring: "failure" upper-cases to
            // "FAILURE", which contains "FAIL", and gives "Failed". FAIL is tested before PENDING,
            // and anything else counts as "Successful".
            map = new HashMap<String, String>();
            map.put("LABEL", "Transaction Status");
            if (transactionDetail.getStatus().toUpperCase().contains("FAIL")) {
                map.put("VALUE", "Failed");
            } else if (transactionDetail.getStatus().toUpperCase().contains("PENDING")) {
                map.put("VALUE", "Pending");
            } else {
                map.put("VALUE", "Successful");
            }
            array.add(map);

            // The "FOOTER" entry must stay last. showReceiptHtml stops its loop one entry early,
            // so this marker never becomes a table row.
            map = new HashMap<String, String>();
            map.put("FOOTER", "1");
            array.add(map);

            showReceiptHtml(array);
        }
    }

    /**
     * Routes the choice made in the account services dialog. openType is set before branching so
     * addRequestParams and later screens see the chosen category. An exception is sent to
     * Crashlytics, and the dialog may then not appear.
     */
    private void showActionDialog(View view) {
        try {
            AccountServicesDialog dialog = new AccountServicesDialog("", "");
            // Any action other than "SUBMIT" only dismisses the dialog, and openType keeps its
            // previous value.
            dialog.setListener((action, category) -> {
                if (action.equalsIgnoreCase("SUBMIT")) {
                    openType = category;
                    // A quick statement covers the 30 days up to today. tranType is left as it
                    // was, and when it is empty addRequestParams sends no TRAN_TYPE.
                    if (category.equalsIgnoreCase("REQUEST_STMT")) {
                        Calendar calendar = Calendar.getInstance();
                        DateFormat format = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));

                        // uptoDate is formatted before the calendar is moved back, because
                        // Calendar.add changes the same instance that gives fromDate.
                        uptoDate = format.format(calendar.getTime());
                        calendar.add(Calendar.DAY_OF_MONTH, -30);
                        fromDate = format.format(calendar.getTime());

                        callService("getAccountStatement");
                        dialog.dismiss();
                    } else if (openType.equalsIgnoreCase("GRIEVANCE")) {
                        startActivity(new Intent(getActivity(), Complaints.class));
                        dialog.dismiss();

                    } else if (openType.equalsIgnoreCase("NR_KYC")) {
                        dialog.dismiss();

                    } else if (openType.equalsIgnoreCase("SHOWAMB")) {
                        callService("getCustAvgBalance");
                        dialog.dismiss();

                    } else {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", openType);
                        if (openType.equalsIgnoreCase("CHQBKREQ")) {
                            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                                showSetMpinOnUi();
                                return;
                            }
                            intent.putExtra("TITLE", getResources().getString(R.string.chequebook_request));
                        } else if (openType.equalsIgnoreCase("CHEQUE_STATUS")) {
                            intent.putExtra("TITLE", getResources().getString(R.string.cheque_status));

                        } else if (openType.equalsIgnoreCase("CHEQUE_CLEARING")) {
                            intent.putExtra("TITLE", getResources().getString(R.string.cheque_clearance));

                        } else if (openType.equalsIgnoreCase("STPCHQREQ")) {
                            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                                showSetMpinOnUi();
                                return;
                            }
                            intent.putExtra("TITLE", getResources().getString(R.string.stop_cheque));

                        } else if (openType.equalsIgnoreCase("FORM15GH")) {
                            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                                showSetMpinOnUi();
                                return;
                            }
                            intent.putExtra("TITLE", getResources().getString(R.string.form_15));
                        }
                        // The account goes to PostLanding with its spaces removed.
                        intent.putExtra("SELECTED_ACC", debitAccountText.getText().toString().replace(" ", ""));
                        // Started with CODE_90 so that onActivityResult can pass an OK result on
                        // to the host activity.
                        startActivityForResult(intent, AppConstants.CODE_90);
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through the listener's dismiss calls.
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Takes one of two routes. If the tenth details field is "Y" and a reference id exists,
     * BillComplaints opens with the on-screen reference id. Otherwise, when there are at least two
     * fields, an ODR grievance is requested for the account in the second field. With one field or
     * fewer, nothing happens.
     */
    private void raiseFinancialGrievance(TransactionDetail transactionDetail, View view) {
        String details = transactionDetail.getDetails();
        String[] det = details.split("@@@");

        // Index 9 exists only when the split gives at least ten parts.
        if(det.length>9){
            if(det[9].equalsIgnoreCase("Y")){
                if (transactionDetail.getRefId()!=null) {
                    Intent intent = new Intent(getActivity(), BillComplaints.class);
                    intent.putExtra("REFNO", String.valueOf(refIdText.getText()));
                    startActivity(intent);
                    return;
                }
            }
        }

        // det[1] is read below, so at least two parts are required.
        if (det.length > 1) {
            try {
                String datData = String.valueOf(dateText.getText());
                // The on-screen "dd MMM yyyy HH:mm aa" text is turned into dd-MM-yyyy. Both
                // formats use a fixed English locale, matching the English month abbreviations of
                // the displayed date. A ParseException is recorded, and no request is sent.
                DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm aa", new Locale("en", "US"));
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                String reqDate = format.format(sdf.parse(datData));
                // odrDate and accountNumber must be set before callService, because
                // addRequestParams reads them.
                odrDate = reqDate;
                accountNumber = det[1];
                callService("getODRFinancialTxn");
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Gated by isClickAllowed. SUBMIT stores the chosen range and type and requests the statement.
     * Cancel clears all three fields, so the next quick statement from the services dialog sends
     * no TRAN_TYPE.
     */
    private void showStatementRequestDialog(View v) {
        if(isClickAllowed()) {
            StatementRequestDialog dialog = new StatementRequestDialog();
            dialog.setListener((action, fromDat, uptoDat, tranTyp) -> {
                if (action.equalsIgnoreCase("SUBMIT")) {
                    fromDate = fromDat;
                    uptoDate = uptoDat;
                    tranType = tranTyp;

                    callService("getAccountStatement");
                    dialog.dismiss();
                } else {
                    fromDate = "";
                    uptoDate = "";
                    tranType = "";
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "REQUEST_STMT");
        }
    }

    /**
     * Finishes the host activity and sets no result, so nothing is reported back as with the
     * CODE_90 path.
     */
    private void closeScreen(View view) {
        if(isClickAllowed()) {
            getActivity().finish();
        }
    }

    /**
     * Repeats a past payment. Once the click gate and the MPIN set-up check pass, the transaction
     * code picks the PostLanding flow and the raw details string goes along as "PAYLOAD".
     * SOVGOLDBOND instead starts the getCustBasicdtls then getSGBKYCDetails request chain, and
     * codes not listed do nothing.
     */
    private void openTransfer(TransactionDetail transactionDetail, View view) {
        if(isClickAllowed()) {
            if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
                return;
            }

            // Own-account and loan transfers share the own-account transfer screen.
            if (transactionDetail.getTransactionCode().equalsIgnoreCase("OWNACTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("TRF2LOAN")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FUNDTRF_OWNACC");
                intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
                intent.putExtra("PAYLOAD", transactionDetail.getDetails());
                startActivityForResult(intent, AppConstants.CODE_90);

            } else if (transactionDetail.getTransactionCode().equalsIgnoreCase("IMPSP2AQTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("IMPSP2AQFTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("NEFTQTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("RTGSQTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("TPACQTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("TPACLTRF")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FUNDTRF_INSTANT");
                intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
                intent.putExtra("PAYLOAD", transactionDetail.getDetails());
                startActivityForResult(intent, AppConstants.CODE_90);

            } else if (transactionDetail.getTransactionCode().equalsIgnoreCase("IMPSP2ATRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("IMPSP2AFTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("NEFTTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("RTGSTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("TPACTRF") ||
                    transactionDetail.getTransactionCode().equalsIgnoreCase("TPACLBTRF")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FUNDTRF_PAYEE");
                intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
                intent.putExtra("PAYLOAD", transactionDetail.getDetails());
                startActivityForResult(intent, AppConstants.CODE_90);

            } else if (transactionDetail.getTransactionCode().equalsIgnoreCase("INSTAPAY")) {
                // INSTAPAY reads fields 1, 2, 3, 5 and 7 of the details, so the string must split
                // into at least eight parts.
                String[] det = transactionDetail.getDetails().split("@@@");
                if (transactionDetail.getTransferMode().equalsIgnoreCase("MOBILE_PREPAID")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "MOBILE_PAY");
                    intent.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                    intent.putExtra("BILL_CATEGORY", det[5]);
                    // Mobile prepaid packs "DB" as field 3 and field 7 joined by "|".
                    intent.putExtra("DB", det[3] + "|" + det[7]);
                    intent.putExtra("SELECTED_ACC", det[1]);
                    startActivityForResult(intent, AppConstants.CODE_90);

                } else {
                    // The bill category is turned into a string resource name by lower-casing it
                    // and removing spaces, so "Electricity Bill" looks up "electricitybill".
                    // getIdentifier returns 0 when there is no such resource, and then the raw
                    // category becomes the title.
                    int resid = getResources().getIdentifier(det[5].toLowerCase().replace(" ", ""),
                            "string", getContext().getPackageName());
                    String TITLE;
                    if (resid > 0)
                        TITLE = getResources().getString(resid);
                    else
                        TITLE = det[5];

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "BILL_PAY");
                    intent.putExtra("TITLE", TITLE);
                    intent.putExtra("BILL_CATEGORY", det[5]);
                    // Bill pay packs "DB" in a different order from mobile prepaid: field 7, field
                    // 2, then field 3.
                    intent.putExtra("DB", det[7] + "|" + det[2] + "|" + det[3]);
                    intent.putExtra("SELECTED_ACC", det[1]);
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
            } else if (transactionDetail.getTransactionCode().equalsIgnoreCase("FASTAGPAY")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FASTAGPAY");
                intent.putExtra("TITLE", getResources().getString(R.string.sib_fastag));
                intent.putExtra("PAYLOAD", transactionDetail.getDetails());
                startActivityForResult(intent, AppConstants.CODE_90);

            } else if (transactionDetail.getTransactionCode().equalsIgnoreCase("SOVGOLDBOND")) {
                callService("getCustBasicdtls");

            }
        }
    }

    /**
     * Each value is prefixed with ": " and the month is upper-cased. Only "CLOSE" stores anything;
     * "LOGOUT" and "HIDE" have no effect. Any exception while building or showing the dialog is
     * dropped, and no dialog appears.
     */
    public final void showAvgBalanceDialog() {
        try {
            AmbDialog dialog = AmbDialog.newInstance(": " + debitAccountText.getText().toString().replace(" ", ""),
                    ": " + avgBalanceText,
                    ": " + monthText.toUpperCase());

            dialog.setListener((action, mpin) -> {
                if (action.equalsIgnoreCase("CLOSE")) {
                    closeResult = mpin;
                } else if (action.equalsIgnoreCase("LOGOUT")) {
                } else if (action.equalsIgnoreCase("HIDE")) {
                }
            });
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "abc");
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles the response of every request made through callService, matched by api name. An
     * expired login stops all handling. Most branches show getErrorMessage when hasError is set,
     * and otherwise start the next screen or request.
     */
    @Override
    public void onServiceResponse(String api, JSONObject response) {
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        if (api.equalsIgnoreCase("getAccountStatement")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Each statement row becomes a TransactionEntry, and a missing key leaves that
                // setter uncalled. A missing or empty TRANDTLS still opens the statement screen
                // with an empty list.
                ArrayList<TransactionEntry> array = new ArrayList<>();

                JSONArray statementList = (JSONArray) response.get("TRANDTLS");
                if (statementList != null && statementList.size() > 0) {
                    for (Object obj : statementList) {
                        JSONObject rowObj = (JSONObject) obj;
                        TransactionEntry entry = new TransactionEntry();

                        if (rowObj.containsKey("DTLSL"))
                            entry.setDetails(rowObj.get("DTLSL").toString());
                        if (rowObj.containsKey("TRANTIME"))
                            entry.setTime(rowObj.get("TRANTIME").toString());
                        if (rowObj.containsKey("TXNDBCR"))
                            entry.setDbCr(rowObj.get("TXNDBCR").toString());
                        if (rowObj.containsKey("BALAFTERTXN"))
                            entry.setBalanceAfter(rowObj.get("BALAFTERTXN").toString());
                        if (rowObj.containsKey("TXNAMT"))
                            entry.setAmount(rowObj.get("TXNAMT").toString());
                        if (rowObj.containsKey("TRANDATE"))
                            entry.setDate(rowObj.get("TRANDATE").toString());
                        if (rowObj.containsKey("TXNNARRATION"))
                            entry.setNarration(rowObj.get("TXNNARRATION").toString());
                        if (rowObj.containsKey("ACCNUM"))
                            entry.setAccountNumber(rowObj.get("ACCNUM").toString());

                        array.add(entry);
                    }
                }

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "REQUEST_STMT");
                intent.putExtra("TITLE", getResources().getString(R.string.acc_statement));
                // The account passed on is the one in this fragment's arguments, not the on-screen
                // debit account used for the request.
                intent.putExtra("SELECTED_ACC", getArguments().getString("SELECTED_ACC"));
                // Packs four values joined by "@": from date, upto date, type and account without
                // spaces. An empty type gives two "@" signs next to each other.
                intent.putExtra("SELECTED_DATE", fromDate + "@" + uptoDate + "@" + tranType + "@" + debitAccountText.getText().toString().replace(" ", ""));
                // The list travels as a Serializable extra, so TransactionEntry has to stay
                // serializable.
                intent.putExtra("TRAN_LIST", array);
                startActivity(intent);

            }


        } else if (api.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());

            } else {
                // Raised before the investment screen starts, so that onResume, when the user
                // comes back, requests normalizeWMSSession once.
                investmentPending = true;
                Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                if (response.containsKey("TOKEN"))
                    intent.putExtra("TOKEN", String.valueOf(response.get("TOKEN")));
                startActivity(intent);
            }

        } else if (api.equalsIgnoreCase("normalizeWMSSession")) {
            // A successful normalizeWMSSession needs no action here; only errors are shown.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }

        } else if (api.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                // Errors in the gold bond chain go to showFinishMessageOnUi rather than
                // showErrorOnUi.
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // String.valueOf turns a JSON null into the text "null", so this test keeps the ""
                // default both for missing keys and for null values.
                if (response.containsKey("CUST_ADDR1") && !String.valueOf(response.get("CUST_ADDR1")).equals("null"))
                    addressLine1 = String.valueOf(response.get("CUST_ADDR1"));
                if (response.containsKey("CUST_ADDR2") && !String.valueOf(response.get("CUST_ADDR2")).equals("null"))
                    addressLine2 = String.valueOf(response.get("CUST_ADDR2"));
                if (response.containsKey("CUST_ADDR3") && !String.valueOf(response.get("CUST_ADDR3")).equals("null"))
                    addressLine3 = String.valueOf(response.get("CUST_ADDR3"));
                if (response.containsKey("CUST_STATE") && !String.valueOf(response.get("CUST_STATE")).equals("null"))
                    custState = String.valueOf(response.get("CUST_STATE"));
                if (response.containsKey("CUST_PIN") && !String.valueOf(response.get("CUST_PIN")).equals("null"))
                    custPin = String.valueOf(response.get("CUST_PIN"));

                // The address fields must be set before this request, because its response
                // forwards them to the gold bond screen.
                callService("getSGBKYCDetails");
            }

        } else if (api.equalsIgnoreCase("getSGBKYCDetails")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // These reads have no key check, so a missing key is passed on as the text "null".
                // Only investId falls back to "".
                String panNo = String.valueOf(response.get("pan"));
                String emailId = String.valueOf(response.get("emailId"));
                String applyDOB = String.valueOf(response.get("dob"));
                String applyGender = String.valueOf(response.get("applicantGender"));
                String applyCat = String.valueOf(response.get("applicantCategory"));
                String gramsMax = String.valueOf(response.get("totalGrams"));
                String gramsMIN = String.valueOf(response.get("totalSGBGrams"));

                String tranchStartDate = String.valueOf(response.get("trancheStartDate"));
                String issuePrice = String.valueOf(response.get("issuePriceOnline"));
                String trancheDueDate = String.valueOf(response.get("trancheEndDate"));
                String trancheNumber = String.valueOf(response.get("trancheNo"));
                String investId = "";
                if (response.containsKey("investId")) {
                    investId = String.valueOf(response.get("investId"));
                }

                // set relation ship string from service
                AppState.setRelationList((JSONArray) response.get("relList"));
                // All four lists go into AppState before the gold bond screen starts; this screen
                // gets only the string extras.
                AppState.setDepositList((JSONArray) response.get("depList"));
                //set state and country list from server
                AppState.setStateList((JSONArray) response.get("stateList"));
                AppState.setCountryList((JSONArray) response.get("countryList"));

                Intent i = new Intent(getActivity(), PostLanding.class);
                i.putExtra("OPEN", "SOVGOLDBOND");
                i.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                i.putExtra("PAN_NUM", panNo);
                i.putExtra("EMAIL_ID", emailId);
                i.putExtra("DOB", applyDOB);
                i.putExtra("GENDER", applyGender);
                i.putExtra("CATEGORY", applyCat);
                i.putExtra("TOTALGRAMS", gramsMax);
                i.putExtra("TRANCHESTARTDATE", tranchStartDate);
                i.putExtra("ISSUEPRICEONLINE", issuePrice);
                i.putExtra("TRANCHDUEDATE", trancheDueDate);
                i.putExtra("TRANCHNUMBER", trancheNumber);
                i.putExtra("INVESTID", investId);
                i.putExtra("TOTALSGBGRAMS", gramsMIN);
                i.putExtra("CUST_ADDR1", addressLine1);
                i.putExtra("CUST_ADDR2", addressLine2);
                i.putExtra("CUST_ADDR3", addressLine3);
                i.putExtra("CUST_STATE", custState);
                i.putExtra("CUST_PIN", custPin);
                startActivityForResult(i, AppConstants.CODE_90);
            }

        } else if (api.equals("getODRFinancialTxn")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                AppState.setTxnDetails((JSONArray) response.get("TxnDtls"));
                AppState.setRemarksDetails((JSONArray) response.get("RemarksDtls"));

                Intent i = new Intent(getActivity(), PostLanding.class);
                i.putExtra("OPEN", "ODRFINANCIAL");
                i.putExtra("TITLE", getResources().getString(R.string.financial_grievance));
                i.putExtra("ACNT_NUMBER", accountNumber.replace(" ", ""));
                // CONTACT_NUM is sent only when the response has a non-empty "number".
                if (response.containsKey("number") && !String.valueOf(response.get("number")).equalsIgnoreCase("")) {
                    i.putExtra("CONTACT_NUM", String.valueOf(response.get("number")));
                }
                startActivityForResult(i, AppConstants.CODE_90);
            }

        } else if (api.equalsIgnoreCase("getGoldRenewAcntList")) {
            // An error whose respFrom is "A" still opens the renewal screen and passes the message
            // as NORECORDS. Other errors only show the message.
            if (hasError()) {
                if (response.containsKey("respFrom") &&
                        String.valueOf(response.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    intent.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(intent, AppConstants.CODE_90);
                } else {
                    showErrorOnUi(getErrorMessage());
                }

            } else {
                // On success the account list is stored in AppState, and the renewal screen opens
                // without it as an extra.
                AppState.setAccountDetails((JSONArray) response.get("AcntDtls"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "GOLDRENEWREQ");
                intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(intent, AppConstants.CODE_90);
            }


        } else if (api.equalsIgnoreCase("getCustAvgBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                handleAvgBalance(response);
            }

        }else if (api.equalsIgnoreCase("donationCertificate")) {
            if (hasError()){
                showErrorOnUi(getErrorMessage());
            }else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.containsKey("htmlData")) {
                            String htmlData = String.valueOf(response.get("htmlData"));
                            loadHtml(htmlData);
                        }
                    }
                });

        } else if (api.equalsIgnoreCase("getFdRdreceipt")) {
            if (hasError()){
                showErrorOnUi(getErrorMessage());
            }else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.containsKey("HTML_DATA")) {
                            String htmlData = String.valueOf(response.get("HTML_DATA"));
                            loadHtml(htmlData);
                        }
                    }
                });

        }
    }

    /**
     * Renders server HTML into the WebView. Once the page finishes, the view is made INVISIBLE,
     * the loading indicator is hidden and captureView runs 500 ms later through a Handler on the
     * current looper. Exceptions here are recorded, and no capture follows.
     */
    public final void loadHtml(String htmlData) {
        try{
            WebViewClient webViewClient =   new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if(webView!=null) {
                        webView.setVisibility(View.INVISIBLE);
                        hideLoading();
                        new Handler().postDelayed(() -> captureAgain(view), 500);
                    }else {
                        Toast.makeText(getActivity(),"WebPage not fully loaded",Toast.LENGTH_SHORT).show();
                    }
                }
                private void captureAgain(WebView view) {
                    captureView(view);
                }
            };
            webView.setWebViewClient(webViewClient);
            // A null base URL loads the string as an inline document with no origin of its own.
            webView.loadDataWithBaseURL(null, htmlData, "text/HTML", "UTF-8", null);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The response must hold both "avgBalance" and "month"; if one is missing, toString throws
     * before the dialog is shown.
     */
    public final void handleAvgBalance(JSONObject rspDetail) {
        avgBalanceText = CURRENCY_SYMBOL + " " + BankingBaseFragment.formatAmount(rspDetail.get("avgBalance").toString());
        monthText = rspDetail.get("month").toString();
        showAvgBalanceDialog();
    }

    /**
     * Adds the inputs that each api needs to params and returns the same object. Account numbers
     * are taken from view text with spaces removed. Apis not listed, such as
     * chkMoneybloomSrvcAvail, get nothing added.
     */
    @Override
    public JSONObject addRequestParams(String api, JSONObject params) {
        if (api.equalsIgnoreCase("getAccountStatement")) {
            params.put("ACNT_NUMBER", debitAccountText.getText().toString().replace(" ", ""));
            params.put("FROM_DATE", fromDate);
            params.put("UPTO_DATE", uptoDate);
            // tranType is compared ignoring case: "Debit" sends "D", "CREDIT" sends "C" and "BOTH"
            // sends "". An empty or other value adds no TRAN_TYPE key.
            if (tranType.equalsIgnoreCase("DEBIT")) {
                params.put("TRAN_TYPE", "D");
            } else if (tranType.equalsIgnoreCase("CREDIT")) {
                params.put("TRAN_TYPE", "C");
            } else if (tranType.equalsIgnoreCase("BOTH")) {
                params.put("TRAN_TYPE", "");
            }

        } else if (api.equals("getODRFinancialTxn")) {
            params.put("ACNT_NUMBER", accountNumber.replace(" ", ""));
            params.put("TXN_DATE", odrDate);

        } else if (api.equalsIgnoreCase("getCustAvgBalance")) {
            params.put("ACNT_NUMBER", debitAccountText.getText().toString().replace(" ", ""));

        }else if (api.equalsIgnoreCase("donationCertificate")) {
            // The two receipt apis send the same serviceRefNumber under different keys,
            // SRV_REF_NUMBER and SRV_REF_NUM.
            params.put("SRV_REF_NUMBER", serviceRefNumber);

        } else if( api.equalsIgnoreCase("getFdRdreceipt")){
            params.put("SRV_REF_NUM", serviceRefNumber);
        }
        return params;
    }

    /**
     * Passes the api name to requestService. addRequestParams and onServiceResponse pick their
     * branches by that same name.
     */
    public final void callService(String api) {
        requestService(api);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selAccount) {

    }

    /**
     * "OPEN_URL" opens the image viewer with extraData. "OPEN_SERVICE" opens the menu item named
     * by extraData, after the MPIN set-up check. Other action ids are ignored.
     */
    @Override
    public void onAction(String actionId, String extraData) {
        if (actionId.equalsIgnoreCase("OPEN_URL")){
            openImageViewer(extraData);
        }else if (actionId.equalsIgnoreCase("OPEN_SERVICE")) {

            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
                return;
            }
            // menuItems is filled here before the search below.
            buildMenuItems();
            try {
                String itemSelected = extraData;
                // Bill pay ids become a category name: "BILL_PAY_Gas_Cylinder" loses "BILL_PAY" to
                // give "_Gas_Cylinder", then underscores turn into spaces and the result is
                // trimmed to "Gas Cylinder".
                if(itemSelected.startsWith("BILL_PAY_")){
                    itemSelected = itemSelected.replace("BILL_PAY","").replace("_"," ").trim();
                }

                for (int i = 0; i < menuItems.size(); i++) {
                    ServiceItem cheque = menuItems.get(i);

                    // Items are matched exactly, first on getChequeNumber, then on
                    // getClearanceDate, and the first match ends the loop. No match does nothing.
                    if (itemSelected.equals(cheque.getChequeNumber())) {
                        if (itemSelected.equalsIgnoreCase("MOBILE_PAY")) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "MOBILE_PAY");
                            intent.putExtra("TITLE", cheque.getClearanceDate());
                            intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                            // FLAG_ACTIVITY_FORWARD_RESULT plus finish passes the new screen's
                            // result to whatever started this activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();

                        } else if (itemSelected.equalsIgnoreCase("MUTUAL_FUND")) {
                            // These three items start server requests, and onServiceResponse opens
                            // their screens.
                            callService("chkMoneybloomSrvcAvail");

                        } else if (itemSelected.equalsIgnoreCase("GOLDRENEWREQ")) {
                            callService("getGoldRenewAcntList");

                        } else if (itemSelected.equalsIgnoreCase("SOVGOLDBOND")) {
                            callService("getCustBasicdtls");

                        } else if (itemSelected.equalsIgnoreCase("FATCA")) {
                            // FATCA opens only when hasNreAccount allows it; otherwise the fixed
                            // message is shown.
                            if (hasNreAccount()) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "FATCA");
                                intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                intent.putExtra("ACNT_NUMBER", "");
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", itemSelected);
                            intent.putExtra("TITLE", cheque.getClearanceDate());
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        break;
                    } else if (itemSelected.equals(cheque.getClearanceDate())) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "BILL_PAY");
                        intent.putExtra("TITLE", cheque.getClearanceDate());
                        intent.putExtra("BILL_CATEGORY", cheque.getClearanceDate());
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * For CODE_90, an OK result passes the child's "NEXT" extra back through the host activity,
     * which then finishes. data is read without a null check on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==AppConstants.CODE_90){
            if (resultCode==Activity.RESULT_OK){
                Intent intent = new Intent();
                intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else if (requestCode == IMAGE_REQUEST_CODE) {
            dismissActiveDialog();

            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The image bytes are taken from AppState.rawKey, and finally clears it so the
                    // bytes are not held after the share attempt.
                    byte[] byteArray = AppState.rawKey;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    Date now = new Date();
                    android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

                    File mediaStorageDir = new File(getActivity().getCacheDir(), "images");
                    mediaStorageDir.mkdirs();
                    // The name comes from Date.toString of the current time, and an existing file
                    // with that name is deleted first.
                    File mFile = new File(mediaStorageDir + "/" + now + ".png");
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(mFile)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    }
                    // The authority must match a FileProvider declared by the app, or
                    // getUriForFile throws and the exception is recorded.
                    Uri uri = FileProvider.getUriForFile(getActivity(), "com.jalnolin.jkbmpay.fileprovider", mFile);

                    if (uri != null) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        // Grants the receiving app read access to the content URI for this share
                        // only.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setType("image/png");
                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        startActivity(Intent.createChooser(share, "Choose an app"));
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    AppState.rawKey = null;
                }
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_mirror_history, container, false);
    }

    /**
     * The flag is cleared before the request, so only the first resume after the investment screen
     * calls normalizeWMSSession. AppState.lastSync is updated just before that call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (investmentPending) {
            investmentPending = false;
            AppState.lastSync = Calendar.getInstance();
            callService("normalizeWMSSession");
        }
    }

    /**
     * Binds the views and fonts, shows promo offers, fills the fields from "HISTORY_DTL", hides
     * rows whose values are null, and wires the action listeners. getTransactionCode,
     * getTransferMode and getStatus are used without null checks, so those values must be present.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callback = this;

        amountLabel = view.findViewById(R.id.lblamount);
        amountLabel.setTypeface(AppState.regularFont);
        amountText = view.findViewById(R.id.amount);
        amountText.setTypeface(AppState.boldFont);
        dateText = view.findViewById(R.id.date);
        dateText.setTypeface(AppState.regularFont);
        debitLabel = view.findViewById(R.id.lbldebit);
        debitLabel.setTypeface(AppState.regularFont);
        debitNameText = view.findViewById(R.id.debitName);
        debitNameText.setTypeface(AppState.regularFont);
        debitAccountText = view.findViewById(R.id.debitAcNo);
        debitAccountText.setTypeface(AppState.regularFont);
        creditLabel = view.findViewById(R.id.lblcredit);
        creditLabel.setTypeface(AppState.regularFont);
        creditNameText = view.findViewById(R.id.creditName);
        creditNameText.setTypeface(AppState.regularFont);
        creditAccountText = view.findViewById(R.id.creditAcNo);
        creditAccountText.setTypeface(AppState.regularFont);
        ifscLabel = view.findViewById(R.id.lblIfsc);
        ifscLabel.setTypeface(AppState.regularFont);
        ifscText = view.findViewById(R.id.Ifsc);
        ifscText.setTypeface(AppState.regularFont);
        transferModeLabel = view.findViewById(R.id.lbltrfMode);
        transferModeLabel.setTypeface(AppState.regularFont);
        transferModeText = view.findViewById(R.id.trfMode);
        transferModeText.setTypeface(AppState.regularFont);
        transferIdLabel = view.findViewById(R.id.lbltrfId);
        transferIdLabel.setTypeface(AppState.regularFont);
        transferIdText = view.findViewById(R.id.trfId);
        transferIdText.setTypeface(AppState.regularFont);
        refIdLabel = view.findViewById(R.id.lblrefId);
        refIdLabel.setTypeface(AppState.regularFont);
        refIdText = view.findViewById(R.id.refId);
        refIdText.setTypeface(AppState.regularFont);
        statusLabel = view.findViewById(R.id.lblstatus);
        statusLabel.setTypeface(AppState.regularFont);
        statusText = view.findViewById(R.id.status);
        statusText.setTypeface(AppState.regularFont);

        shareLabel = view.findViewById(R.id.lblshare);
        shareLabel.setTypeface(AppState.regularFont);
        raiseLabel = view.findViewById(R.id.lblraise);
        raiseLabel.setTypeface(AppState.regularFont);
        historyLabel = view.findViewById(R.id.lblhistory);
        historyLabel.setTypeface(AppState.regularFont);
        moreLabel = view.findViewById(R.id.lblmore);
        moreLabel.setTypeface(AppState.regularFont);

        shareLayout = view.findViewById(R.id.share);
        raiseLayout = view.findViewById(R.id.raise);
        historyLayout = view.findViewById(R.id.history);
        moreLayout = view.findViewById(R.id.more);
        creditLayout = view.findViewById(R.id.creditLayout);
        tranIdLayout = view.findViewById(R.id.tranIdLayout);
        refIdLayout = view.findViewById(R.id.refIdLayout);
        backButton = view.findViewById(R.id.btn_back);
        backButton.setTypeface(AppState.boldFont);
        transferButton = view.findViewById(R.id.btn_transfer);
        transferButton.setTypeface(AppState.boldFont);
        webView = view.findViewById(R.id.webview);

        // Offers for the "MIRROR_HISTORY" bottom slot go in a horizontal list. An empty list hides
        // the whole offer container.
        ArrayList<LanguageOption> offerList = getPromoImages("MIRROR_HISTORY", "BOTTOM");
        if (offerList.size() > 0) {
            OfferAdapter adapter = new OfferAdapter(offerList, callback, getActivity());
            RecyclerView recyclerView = view.findViewById(R.id.offerLayout);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);

        } else {
            RelativeLayout offerLayout = view.findViewById(R.id.offer);
            offerLayout.setVisibility(View.GONE);
        }

        TransactionDetail transactionDetail = (TransactionDetail) getArguments().getSerializable("HISTORY_DTL");
        // The backtick prefix is what showReceiptHtml later replaces with the currency symbol.
        amountText.setText("` " + transactionDetail.getAmount());
        dateText.setText(transactionDetail.getDate());
        debitNameText.setText(transactionDetail.getDebitName());
        debitAccountText.setText(maskAccountNumber(transactionDetail.getDebitAccount()));

        // A null credit name hides only the name view and leaves its text empty, which
        // shareReceipt treats as no beneficiary name. A null credit account hides the whole credit
        // layout.
        if (transactionDetail.getCreditName()!=null){
            creditNameText.setText(transactionDetail.getCreditName());
        }else {
            creditNameText.setVisibility(View.GONE);
        }
        if(transactionDetail.getCreditAccount()!=null){
            creditAccountText.setText(maskAccountNumber(transactionDetail.getCreditAccount()));
        }else {
            creditLayout.setVisibility(View.GONE);
        }

        if (transactionDetail.getIfsc()!=null){
            ifscText.setText(transactionDetail.getIfsc());
        }else {
            ifscLabel.setVisibility(View.GONE);
            ifscText.setVisibility(View.GONE);
        }
        // Modes are shortened by substring, IMPS tested first: a mode containing "IMPS" shows just
        // "IMPS". Other modes are shown in full.
        if(transactionDetail.getTransferMode().contains("IMPS")) {
            transferModeText.setText("IMPS");
        }else if(transactionDetail.getTransferMode().contains("NEFT")) {
            transferModeText.setText("NEFT");
        }else if(transactionDetail.getTransferMode().contains("RTGS")) {
            transferModeText.setText("RTGS");
        }else {
            transferModeText.setText(transactionDetail.getTransferMode());
        }
        if (transactionDetail.getTransferId()!=null){
            transferIdText.setText(transactionDetail.getTransferId());
        }else {
            tranIdLayout.setVisibility(View.GONE);
        }

        if (getArguments().containsKey("SRN")) {
            serviceRefNumber = getArguments().getString("SRN");
        }

        if (transactionDetail.getRefId()!=null){
            refIdText.setText(transactionDetail.getRefId());
        }else {
            refIdLayout.setVisibility(View.GONE);
        }
        // Same FAIL and PENDING matching as the receipt status, but with on-screen wording and a
        // colour for each state.
        if (transactionDetail.getStatus().toUpperCase().contains("FAIL")) {
            statusText.setText("Transaction Failed");
            statusText.setTextColor(getResources().getColor(R.color.failure));
        } else if (transactionDetail.getStatus().toUpperCase().contains("PENDING")) {
            statusText.setText("Transaction Pending");
            statusText.setTextColor(getResources().getColor(R.color.pending));
        } else {
            statusText.setText("Transferred Successfully");
            statusText.setTextColor(getResources().getColor(R.color.success));
        }

        shareLayout.setOnClickListener((v) -> {
            shareReceipt(transactionDetail, v);
        });
        moreLayout.setOnClickListener((v) -> {
            showActionDialog(v);
        });
        raiseLayout.setOnClickListener((v) -> {
            raiseFinancialGrievance(transactionDetail, v);
        });
        historyLayout.setOnClickListener((v) -> {
            showStatementRequestDialog(v);
        });
        backButton.setOnClickListener((v) -> {
            closeScreen(v);
        });

        // These codes cannot be repeated, so the transfer button is hidden for them.
        if (transactionDetail.getTransactionCode().equalsIgnoreCase("MVISA") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("SOVGOLDBOND") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("TPACDTRF") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("APYPAY") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("CCPAYTRF")) {
            transferButton.setVisibility(View.GONE);

        } else if (transactionDetail.getTransactionCode().equalsIgnoreCase("IMPSP2ATRF") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("IMPSP2AFTRF") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("NEFTTRF") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("RTGSTRF") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("TPACTRF") ||
                transactionDetail.getTransactionCode().equalsIgnoreCase("TPACLBTRF")) {
            // A payee transfer whose details split into fewer than seven parts hides the button.
            // Trailing empty fields are dropped by split and do not count.
            String[] det = transactionDetail.getDetails().split("@@@");
            if (det.length < 7) {
                transferButton.setVisibility(View.GONE);
            }
        }
        // The listener is set even when the button is hidden; a hidden button receives no clicks.
        transferButton.setOnClickListener((v) -> {
            openTransfer(transactionDetail, v);
        });

    }

    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Builds the receipt page from an asset template plus a two-column table, then renders and
     * captures it like loadHtml. The template lines are joined with no separators, and a read
     * failure leaves the template empty so the page is just the table. Any other exception is
     * recorded and no receipt is produced.
     */
    public final void showReceiptHtml(ArrayList<HashMap<String, String>> array) {
        try{
            String thankYouText = "";

            // receipt template from the app assets
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(requireActivity().getAssets().open("jk_fund_receipt.txt"), "UTF-8"));
                // do reading, usually loop until end of file reading
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    thankYouText += mLine;
                }
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {

                    }
                }
            }

            String strWeb = "<!DOCTYPE html><html lang=\"en\">" + thankYouText;
            strWeb += "<div class=\"trndiv\"><h3 style='text-align: center;margin-top: 0;'>Transaction Receipt </h3><table style=\"margin-left:5%;width:90%;border-collapse:collapse\" border=\"1\" cellpadding=\"5\">";
            // Stops one entry short so that the trailing "FOOTER" map never becomes a row. A row
            // that throws is skipped and the rest are still written.
            for (int js = 0; js < array.size() - 1; js++) {
                try {
                    strWeb += "<tr><td width=\"45%\"> " + array.get(js).get("LABEL") + " </td>";
                    // A value containing a backtick loses it and gets the currency symbol and a
                    // space in front: "` 500.00" becomes the symbol followed by two spaces and
                    // "500.00". Other values are written as they are.
                    strWeb += "<td> " + (array.get(js).containsKey("VALUE") && array.get(js).get("VALUE") != null && array.get(js).get("VALUE").contains("`") ? "\u20B9 " + array.get(js).get("VALUE").replace("`", "") : array.get(js).get("VALUE")) + " </td></tr>";
                } catch (Exception e) {

                }
            }
            strWeb += "</table><br/></div>" +
                    "<div class=\"botstripdiv\"></div></div></body></html>";
            String mimeType = "text/HTML";
            String encoding = "UTF-8";
            // Same page-finished handling as loadHtml: the view is made INVISIBLE, loading is
            // hidden and captureView runs 500 ms later. If webView is null, a short toast is shown
            // instead.
            WebViewClient webViewClient =   new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if(webView!=null) {
                        webView.setVisibility(View.INVISIBLE);
                        hideLoading();
                        new Handler().postDelayed(() -> captureAgain(view), 500);
                    }else {
                        Toast.makeText(getActivity(),"WebPage not fully loaded",Toast.LENGTH_SHORT).show();
                    }
                }
                private void captureAgain(WebView view) {
                    captureView(view);
                }
            };
            webView.setWebViewClient(webViewClient);
            webView.loadDataWithBaseURL(null, strWeb, mimeType, encoding, null);
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Writes the bitmap as PNG under the cache "images" folder and opens a share chooser for it.
     * Any Throwable, out of memory included, is recorded and a short message is shown to the user.
     */
    public final void saveAndShareBitmap(final Bitmap bitmap) {

        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            File mediaStorageDir = new File(getActivity().getCacheDir(), "images");
            mediaStorageDir.mkdirs();

            // The file name comes from Date.toString of the current time, and an existing file
            // with that name is deleted before writing.
            File mFile = new File(mediaStorageDir + "/" + now + ".png");

            if (mFile.exists()) {
                mFile.delete();
            }

            // try-with-resources closes the stream even if compress or flush throws; the outer
            // catch then records the error.
            try (FileOutputStream fileOutputStream = new FileOutputStream(mFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.jalnolin.jkbmpay.fileprovider", mFile);
            if (uri != null) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(share, "Choose an app"));
            }
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Unable to share receipt", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Measuring with UNSPECIFIED specs lets the view take the full size of its content instead of
     * its parent's. The view is laid out at that size and drawn into a matching ARGB_8888 bitmap,
     * which goes to saveAndShareBitmap.
     */
    public final void captureView(View view) {
        try {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            view.measure(width, height);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();

            // A zero measured width or height makes createBitmap throw. The empty catch drops that
            // exception, and nothing is shared.
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            saveAndShareBitmap(bitmap);
            view.destroyDrawingCache();
        } catch (Exception e) {

        } finally {
            // Runs whether or not the capture worked: the WebView is removed from layout and the
            // loading dialog is dismissed.
            webView.setVisibility(View.GONE);
            dismissActiveDialog();
        }
    }
}

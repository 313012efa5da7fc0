/*
 * Shows one account transaction passed in as a pipe-separated fragment argument, and offers
 * actions around it: sharing an HTML receipt as a PNG image, raising a complaint, requesting a
 * statement, and a services menu. Server calls go out through requestService. addRequestParams
 * adds account and date fields for the statement and average-balance requests, and
 * onServiceResponse routes each reply by its request id, usually by opening PostLanding with
 * extras. Fields such as fromDate, uptoDate, tranTypeFilter and the customer address strings carry
 * values from a dialog or earlier reply to a later request or intent. Sharing runs
 * renderReceiptHtml, then the WebViewClient's onPageFinished, then shareScreenshot and
 * saveAndShareBitmap. wmsSessionPending, set when the investment screen opens, makes the next
 * onResume send one session call.
 */
package com.jalnolin;

import com.jalnolin.OfferAdapter;
import androidx.core.content.FileProvider;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Implements ServiceCallback itself: onViewCreated stores this in serviceCallback and hands it to
 * the offer adapter, so carousel taps come back into onAction.
 */
public class TransactionDetailFragment extends BankingBaseFragment implements ServiceCallback {

    // ── Common ─────────────────────────────────────────────────────
    public ServiceCallback serviceCallback;

    // ── Details screen ─────────────────────────────────────────────
    public TextView  accNoLabel, accNoView;
    public TextView  tranDateLabel, tranDateView;
    public TextView  tranTypeLabel, tranTypeView;
    public TextView  narrationLabel, narrationView;
    public TextView  accBalLabel, accBalView;
    public TextView  trnAmountView, trnAmountLabel;
    /**
     * Hidden in onViewCreated and made visible only when the passed record has a sixth, balance
     * field.
     */
    public LinearLayout accBalLayout;
    /**
     * Off-screen surface for the receipt page: set INVISIBLE once loaded so it can still be drawn,
     * then GONE after the capture in shareScreenshot.
     */
    public WebView   receiptWebView;

    /**
     * Labels and tappable rows of the action bar; the share, raise, history and more rows each get
     * their own click handler in onViewCreated.
     */
    public TextView        shareLabel, raiseLabel, historyLabel, moreLabel;
    public LinearLayout    shareLayout, raiseLayout, historyLayout, moreLayout;
    public AppCompatButton backButton;
    public AppCompatButton transferButton;

    // ── Request state ──────────────────────────────────────────────
    public String lastSelection  = "";
    public String pendingRequest = "";
    /**
     * Statement range start, read by addRequestParams and copied into the SELECTED_DATE extra; the
     * category path fills it as dd-MM-yyyy.
     */
    public String fromDate        = "";
    /**
     * Statement range end, set together with fromDate and cleared with it when the statement
     * dialog ends without SUBMIT.
     */
    public String uptoDate        = "";
    /**
     * "DEBIT", "CREDIT" and "BOTH" map to TRAN_TYPE "D", "C" and empty; any other value, including
     * the initial empty string, leaves TRAN_TYPE out of the request.
     */
    public String tranTypeFilter  = "";

    /**
     * Address fields filled from a getCustBasicdtls reply and forwarded in the getSGBKYCDetails
     * success intent, where custCity travels as CUST_ADDR3; each keeps its old value when its key
     * is absent or holds the text "null".
     */
    public String custAddressLine1 = "";
    public String custAddressLine2 = "";
    public String custCity         = "";
    public String custState        = "";
    public String custPin          = "";
    /**
     * Null until onAverageBalanceReceived sets it, which always happens just before
     * showAverageBalanceDialog reads it.
     */
    public String avgBalanceText;
    /**
     * Month text from the average-balance reply, upper-cased only when shown in the dialog.
     */
    public String monthText;
    /**
     * Holds the otherData of the last CLOSE event from the average-balance dialog.
     */
    public String closeValue;

    /**
     * Set when InvestmentActivity is launched, so that returning to this fragment fires
     * normalizeWMSSession once from onResume.
     */
    public boolean wmsSessionPending = false;

    /**
     * Prefix used for the average balance; the receipt code writes the same sign as a literal
     * escape instead.
     */
    public static String RUPEE_SIGN = "\u20B9";

    public boolean flagged = false;

    @Override
    public void onAccountChanged(HashMap<String, String> selectedObj) {}

    @Override
    public void handleOtpAction(String resp) {}

    /**
     * Called by the offer adapter. OPEN_URL opens an image viewer; OPEN_SERVICE treats otherData
     * as a menu code or menu title and navigates to it. Other actions are ignored.
     */
    @Override
    public void onAction(String resp, String otherData) {
        if (resp.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(otherData);
        } else if (resp.equalsIgnoreCase("OPEN_SERVICE")) {
            // With the MPIN setup flag at "Y", the set-MPIN prompt replaces any navigation.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
                return;
            }
            // Fills menuItems before the loop below searches it.
            buildMenuItems();
            try {
                // Turns a bill-pay code into a category title: "BILL_PAY_ELECTRICITY_BOARD" loses
                // "BILL_PAY" to give "_ELECTRICITY_BOARD", underscores become spaces to give "
                // ELECTRICITY BOARD", and trim leaves "ELECTRICITY BOARD", which can then match a
                // menu item title.
                if (otherData.startsWith("BILL_PAY_")) {
                    otherData = otherData.replace("BILL_PAY", "");
                    otherData = otherData.replace("_", " ");
                    otherData = otherData.trim();
                }
                // The first item whose code or title equals otherData decides the route and
                // returns; when nothing matches, the tap does nothing.
                for (int i = 0; i < menuItems.size(); i++) {
                    if (otherData.equals(menuItems.get(i).getCode())) {
                        // Mobile recharge goes through the bill-pay screen with a fixed "Mobile
                        // Prepaid" category.
                        if (otherData.equalsIgnoreCase("MOBILE_PAY")) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "MOBILE_PAY");
                            intent.putExtra("TITLE", menuItems.get(i).getTitle());
                            intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        } else if (otherData.equalsIgnoreCase("MUTUAL_FUND")) {
                            // These three codes only send a request; the navigation happens later
                            // in onServiceResponse when the matching reply arrives.
                            requestService("chkMoneybloomSrvcAvail");
                            return;
                        } else if (otherData.equalsIgnoreCase("GOLDRENEWREQ")) {
                            requestService("getGoldRenewAcntList");
                            return;
                        } else if (otherData.equalsIgnoreCase("SOVGOLDBOND")) {
                            requestService("getCustBasicdtls");
                            return;
                        } else if (otherData.equalsIgnoreCase("FATCA")) {
                            // FATCA updates are offered only when hasNreAccount is true; otherwise
                            // the error text is shown and nothing opens.
                            if (!hasNreAccount()) {
                                showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                return;
                            } else {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "FATCA");
                                intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                intent.putExtra("ACNT_NUMBER", "");
                                startActivity(intent);
                                getActivity().finish();
                                return;
                            }
                        }
                        // Any other matched code opens PostLanding with the code as OPEN and the
                        // item's title, then finishes the host activity.
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", otherData);
                        intent.putExtra("TITLE", menuItems.get(i).getTitle());
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    } else if (otherData.equals(menuItems.get(i).getTitle())) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "BILL_PAY");
                        intent.putExtra("TITLE", menuItems.get(i).getTitle());
                        intent.putExtra("BILL_CATEGORY", menuItems.get(i).getTitle());
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception during lookup or navigation is recorded to Crashlytics and the tap
                // is dropped.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_mini_history, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag first so the session call fires once per investment visit, and stamps
        // AppState.lastSync before sending it.
        if (wmsSessionPending) {
            wmsSessionPending = false;
            AppState.lastSync = Calendar.getInstance();
            requestService("normalizeWMSSession");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the offer adapter below is created, since the adapter is given this
        // reference.
        serviceCallback = this;

        // ── Typeface headings ──────────────────────────────────────
        accNoLabel   = view.findViewById(R.id.lblaccno);
        accNoLabel.setTypeface(AppState.regularFont);
        accNoView    = view.findViewById(R.id.accno);
        accNoView.setTypeface(AppState.regularFont);

        tranDateLabel = view.findViewById(R.id.lbltrandate);
        tranDateLabel.setTypeface(AppState.regularFont);
        tranDateView  = view.findViewById(R.id.trandate);
        tranDateView.setTypeface(AppState.regularFont);

        tranTypeLabel = view.findViewById(R.id.lbltrantype);
        tranTypeLabel.setTypeface(AppState.regularFont);
        tranTypeView  = view.findViewById(R.id.trantype);
        tranTypeView.setTypeface(AppState.regularFont);

        narrationLabel = view.findViewById(R.id.lblnarration);
        narrationLabel.setTypeface(AppState.regularFont);
        narrationView  = view.findViewById(R.id.narration);
        narrationView.setTypeface(AppState.regularFont);

        accBalLabel = view.findViewById(R.id.lblaccbal);
        accBalLabel.setTypeface(AppState.regularFont);
        accBalView  = view.findViewById(R.id.accbal);
        accBalView.setTypeface(AppState.boldFont);

        trnAmountView  = view.findViewById(R.id.trnamt);
        trnAmountView.setTypeface(AppState.boldFont);
        trnAmountLabel = view.findViewById(R.id.lbltrnamt);
        trnAmountLabel.setTypeface(AppState.regularFont);

        // ── Balance row hidden by default ──────────────────────────
        accBalLayout = view.findViewById(R.id.accbalLayout);
        // Kept hidden unless the passed data carries a balance field.
        accBalLayout.setVisibility(View.GONE);

        // ── WebView used for receipt generation ────────────────────
        receiptWebView = view.findViewById(R.id.webview);

        // ── Action row labels ──────────────────────────────────────
        shareLabel   = view.findViewById(R.id.lblshare);
        shareLabel.setTypeface(AppState.mediumFont);
        raiseLabel   = view.findViewById(R.id.lblraise);
        raiseLabel.setTypeface(AppState.mediumFont);
        historyLabel = view.findViewById(R.id.lblhistory);
        historyLabel.setTypeface(AppState.mediumFont);
        moreLabel    = view.findViewById(R.id.lblmore);
        moreLabel.setTypeface(AppState.mediumFont);

        // ── Action row layouts ─────────────────────────────────────
        shareLayout   = view.findViewById(R.id.share);
        raiseLayout   = view.findViewById(R.id.raise);
        historyLayout = view.findViewById(R.id.history);
        moreLayout    = view.findViewById(R.id.more);

        // ── Buttons ────────────────────────────────────────────────
        backButton = view.findViewById(R.id.btn_back);
        backButton.setTypeface(AppState.boldFont);

        transferButton = view.findViewById(R.id.btn_transfer);
        transferButton.setTypeface(AppState.boldFont);

        // ── Action row click listeners ─────────────────────────────
        moreLayout.setOnClickListener(v -> showCategoryDialog(v));
        raiseLayout.setOnClickListener(v -> openComplaints(v));
        historyLayout.setOnClickListener(v -> showStatementDialog(v));

        // ── Offer carousel ─────────────────────────────────────────
        ArrayList<LanguageOption> offerItems = getPromoImages("MINI_DETAILS", "BOTTOM");
        if (offerItems.size() > 0) {
            OfferAdapter dashboardAdapter = new OfferAdapter(offerItems, serviceCallback, getActivity());
            RecyclerView dashboardContainer = view.findViewById(R.id.offerLayout);
            dashboardContainer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            dashboardContainer.setAdapter(dashboardAdapter);
        } else {
            RelativeLayout offerContainer = view.findViewById(R.id.offer);
            offerContainer.setVisibility(View.GONE);
        }

        // ── Populate from passed data ──────────────────────────────
        String passedData = (String) getArguments().getSerializable("HISTORY_DTL");
        // The pipe is escaped because split takes a regex; Java's split also drops trailing empty
        // fields, so "a|b||" gives only two parts.
        String[] details = passedData.split("\\|");
        if (details.length > 0) tranDateView.setText(details[0]);
        if (details.length > 1) accNoView.setText(details[1]);
        if (details.length > 2) {
            // Only "Dr" or "D", in any case, is a debit; any other value is shown as Credit and
            // hides the dispute row.
            if (details[2].equalsIgnoreCase("Dr") || details[2].equalsIgnoreCase("D")) {
                tranTypeView.setText("Debit");
            } else {
                tranTypeView.setText("Credit");
                raiseLayout.setVisibility(View.GONE);  // hide dispute for credit
            }
        }
        if (details.length > 3) narrationView.setText(details[3]);
        // The amount gets a "` " marker, which the receipt code later swaps for the rupee sign.
        // For example "d|acct|Cr|Salary|1,000.00|5,000.00" shows Credit, "` 1,000.00" and a
        // visible balance row.
        if (details.length > 4) trnAmountView.setText("` " + details[4]);
        if (details.length > 5) {
            accBalLayout.setVisibility(View.VISIBLE);
            accBalView.setText("` " + details[5]);   // only shown when provided
        }
        trnAmountView.setTypeface(AppState.boldFont);
        accBalView.setTypeface(AppState.boldFont);

        // ── Build receipt rows ─────────────────────────────────────
        ArrayList<HashMap<String, String>> collectionList = new ArrayList<>();

        HashMap<String, String> jk_map1 = new HashMap<>();
        jk_map1.put("LABEL", "Account Number : ");
        // Account numbers of 16 or more characters after trim are masked to their last four:
        // "1111222233334444" becomes "XXXX XXXX XXXX 4444"; shorter values are shown as they are.
        if (String.valueOf(accNoView.getText()).trim().length() >= 16) {
            jk_map1.put("VALUE", "XXXX XXXX XXXX " +
                    String.valueOf(accNoView.getText()).trim()
                            .substring(String.valueOf(accNoView.getText()).trim().length() - 4));
        } else {
            jk_map1.put("VALUE", String.valueOf(accNoView.getText()));
        }
        collectionList.add(jk_map1);

        HashMap<String, String> jk_map2 = new HashMap<>();
        jk_map2.put("LABEL", "Transaction Date :");
        jk_map2.put("VALUE", tranDateView.getText().toString());
        collectionList.add(jk_map2);

        HashMap<String, String> jk_map3 = new HashMap<>();
        jk_map3.put("LABEL", "Transaction Description : ");
        jk_map3.put("VALUE", narrationView.getText().toString());
        collectionList.add(jk_map3);

        HashMap<String, String> jk_map5 = new HashMap<>();
        jk_map5.put("LABEL", "Transaction Amount : ");
        // Swaps the marker for the rupee sign, so "` 500.00" becomes "₹ 500.00" in the receipt.
        jk_map5.put("VALUE", String.valueOf(trnAmountView.getText()).replace("` ", "\u20B9 "));
        collectionList.add(jk_map5);

        HashMap<String, String> jk_map7 = new HashMap<>();
        jk_map7.put("LABEL", "Transaction Type : ");
        jk_map7.put("VALUE", tranTypeView.getText().toString());
        collectionList.add(jk_map7);

        // FOOTER as a tag entry — NOT rendered as a row
        HashMap<String, String> jk_map8 = new HashMap<>();
        // Must stay the last entry: renderReceiptHtml loops only to size - 1, so this map never
        // becomes a table row.
        jk_map8.put("FOOTER", "1");
        collectionList.add(jk_map8);

        // ── Share button — generates receipt ───────────────────────
        shareLayout.setOnClickListener(v -> exportTransactions(collectionList, v));

        // ── Back — finish activity, go back ───────────────────────
        backButton.setOnClickListener(v -> closeScreen(v));

        // ── Transfer — only runs the click check ───────────────────
        transferButton.setOnClickListener(v -> noOpClick(v));
    }

    /**
     * Adds fields for the two requests this screen owns: the account number with spaces removed,
     * plus dates and type for statements. Other request ids get the object back unchanged.
     */
    @Override
    public JSONObject addRequestParams(String resp, JSONObject jk_obj) {
        if (resp.equalsIgnoreCase("getAccountStatement")) {
            jk_obj.put("ACNT_NUMBER", accNoView.getText().toString().replace(" ", ""));
            jk_obj.put("FROM_DATE", fromDate);
            jk_obj.put("UPTO_DATE", uptoDate);
            // For example a filter of "CREDIT" sends TRAN_TYPE "C"; an empty filter sends no
            // TRAN_TYPE key at all.
            if (tranTypeFilter.equalsIgnoreCase("DEBIT")) {
                jk_obj.put("TRAN_TYPE", "D");
            } else if (tranTypeFilter.equalsIgnoreCase("CREDIT")) {
                jk_obj.put("TRAN_TYPE", "C");
            } else if (tranTypeFilter.equalsIgnoreCase("BOTH")) {
                jk_obj.put("TRAN_TYPE", "");
            }
        } else if (resp.equalsIgnoreCase("getCustAvgBalance")) {
            jk_obj.put("ACNT_NUMBER", accNoView.getText().toString().replace(" ", ""));
        }
        return jk_obj;
    }

    @Override
    public void onServiceResponse(String resp, JSONObject jk_obj) {
        // Every response is checked against isLoggedIn() first. When it is false, only the
        // session-expired message is shown and the response is not handled.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        } else if (resp.equalsIgnoreCase("getAccountStatement")) {
            // On error only the message is shown; otherwise the reply is turned into a list and
            // the statement screen opens.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                ArrayList<TransactionEntry> transactionList = new ArrayList<>();

                // A missing or empty TRANDTLS array still opens the statement screen, with an
                // empty list.
                JSONArray jk_arr = (JSONArray) jk_obj.get("TRANDTLS");
                if (jk_arr != null && jk_arr.size() > 0) {
                    Iterator iterator = jk_arr.iterator();
                    while (iterator.hasNext()) {
                        JSONObject jk_record = (JSONObject) iterator.next();
                        TransactionEntry jk_trans = new TransactionEntry();
                        // Each key is optional; a missing key leaves that field of the entry
                        // unset.
                        if (jk_record.containsKey("DTLSL")) {
                            jk_trans.setDetails(jk_record.get("DTLSL").toString());
                        }
                        if (jk_record.containsKey("TRANTIME")) {
                            jk_trans.setTime(jk_record.get("TRANTIME").toString());
                        }
                        if (jk_record.containsKey("TXNDBCR")) {
                            jk_trans.setDrCr(jk_record.get("TXNDBCR").toString());
                        }
                        if (jk_record.containsKey("BALAFTERTXN")) {
                            jk_trans.setBalance(jk_record.get("BALAFTERTXN").toString());
                        }
                        if (jk_record.containsKey("TXNAMT")) {
                            jk_trans.setAmount(jk_record.get("TXNAMT").toString());
                        }
                        if (jk_record.containsKey("TRANDATE")) {
                            jk_trans.setDate(jk_record.get("TRANDATE").toString());
                        }
                        if (jk_record.containsKey("TXNNARRATION")) {
                            jk_trans.setNarration(jk_record.get("TXNNARRATION").toString());
                        }
                        if (jk_record.containsKey("ACCNUM")) {
                            jk_trans.setAccountNumber(jk_record.get("ACCNUM").toString());
                        }
                        transactionList.add(jk_trans);
                    }
                }
                // Opens the statement screen without finishing this activity, unlike the service
                // routes in onAction.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "REQUEST_STMT");
                intent.putExtra("TITLE", getResources().getString(R.string.acc_statement));
                // SELECTED_ACC is forwarded from this fragment's own arguments, not taken from the
                // shown account view.
                intent.putExtra("SELECTED_ACC", getArguments().getString("SELECTED_ACC"));
                // Packs the query as from@upto@type@account, e.g. "a@b@DEBIT@123" for inputs a and
                // b.
                intent.putExtra("SELECTED_DATE", fromDate + "@" + uptoDate + "@" + tranTypeFilter + "@" + accNoView.getText().toString().replace(" ", ""));
                intent.putExtra("TRAN_LIST", transactionList);
                startActivity(intent);
            }
        } else if (resp.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Set before starting InvestmentActivity so that onResume on return sends
                // normalizeWMSSession.
                wmsSessionPending = true;
                Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                // TOKEN is optional; without it the investment screen starts with no token extra.
                if (jk_obj.containsKey("TOKEN")) {
                    intent.putExtra("TOKEN", String.valueOf(jk_obj.get("TOKEN")));
                }
                startActivity(intent);
            }
        } else if (resp.equalsIgnoreCase("normalizeWMSSession")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        } else if (resp.equalsIgnoreCase("getGoldRenewAcntList")) {
            if (hasError()) {
                // An error marked respFrom "A" still opens the renewal screen with the message as
                // NORECORDS; any other error only shows the message.
                if (jk_obj.containsKey("respFrom") && String.valueOf(jk_obj.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    intent.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(intent, AppConstants.CODE_90);
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                // The account list is stored in AppState before the renewal screen opens, so that
                // it is in place when the screen starts.
                AppState.setGoldAccountList((JSONArray) jk_obj.get("AcntDtls"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "GOLDRENEWREQ");
                intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(intent, AppConstants.CODE_90);
            }
        } else if (resp.equalsIgnoreCase("getCustBasicdtls")) {
            // First step of the gold bond flow: basic details, then the sovereign dialog, then
            // getSGBKYCDetails.
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // String.valueOf turns a JSON null into the text "null", so that text is treated
                // the same as a missing key.
                if (jk_obj.containsKey("CUST_ADDR1") && !String.valueOf(jk_obj.get("CUST_ADDR1")).equals("null")) {
                    custAddressLine1 = String.valueOf(jk_obj.get("CUST_ADDR1"));
                }
                if (jk_obj.containsKey("CUST_ADDR2") && !String.valueOf(jk_obj.get("CUST_ADDR2")).equals("null")) {
                    custAddressLine2 = String.valueOf(jk_obj.get("CUST_ADDR2"));
                }
                if (jk_obj.containsKey("CUST_CITY") && !String.valueOf(jk_obj.get("CUST_CITY")).equals("null")) {
                    custCity = String.valueOf(jk_obj.get("CUST_CITY"));
                }
                if (jk_obj.containsKey("CUST_STATE") && !String.valueOf(jk_obj.get("CUST_STATE")).equals("null")) {
                    custState = String.valueOf(jk_obj.get("CUST_STATE"));
                }
                if (jk_obj.containsKey("CUST_PIN") && !String.valueOf(jk_obj.get("CUST_PIN")).equals("null")) {
                    custPin = String.valueOf(jk_obj.get("CUST_PIN"));
                }
                // The dialog is shown through runOnUiThread, so it is created on the UI thread
                // whichever thread delivers this reply.
                getActivity().runOnUiThread(() -> showSovereignDialog());
            }
        } else if (resp.equalsIgnoreCase("getSGBKYCDetails")) {
            if (hasError()) {
                // An error marked respFrom "T" still opens the bond screen with the message as
                // TRANCH_CLOSED and the PAN; other errors show a finishing message.
                if (jk_obj.containsKey("respFrom") && String.valueOf(jk_obj.get("respFrom")).equalsIgnoreCase("T")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SOVGOLDBOND");
                    intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    intent.putExtra("TRANCH_CLOSED", getErrorMessage());
                    intent.putExtra("PAN_NUM", String.valueOf(jk_obj.get("pan")));
                    startActivity(intent);
                } else {
                    showFinishMessageOnUi(getErrorMessage());
                }
            } else {
                // String.valueOf turns any absent key into the text "null", and that text is what
                // gets passed on in the extras.
                String panNum            = String.valueOf(jk_obj.get("pan"));
                String emailId           = String.valueOf(jk_obj.get("emailId"));
                String dobStr            = String.valueOf(jk_obj.get("dob"));
                String gender            = String.valueOf(jk_obj.get("applicantGender"));
                String category          = String.valueOf(jk_obj.get("applicantCategory"));
                String totalGrams        = String.valueOf(jk_obj.get("totalGrams"));
                String totalSgbGrams     = String.valueOf(jk_obj.get("totalSGBGrams"));
                String trancheStartDate  = String.valueOf(jk_obj.get("trancheStartDate"));
                String issuePriceOnline  = String.valueOf(jk_obj.get("issuePriceOnline"));
                String trancheDueDate    = String.valueOf(jk_obj.get("trancheEndDate"));
                String trancheNumber     = String.valueOf(jk_obj.get("trancheNo"));
                // investId is optional and defaults to an empty string.
                String investid          = "";
                if (jk_obj.containsKey("investId")) {
                    investid = String.valueOf(jk_obj.get("investId"));
                }
                // Lookup lists for the bond form are stored in AppState rather than sent as
                // extras.
                AppState.setRelationList((JSONArray) jk_obj.get("relList"));
                AppState.setDepositList((JSONArray) jk_obj.get("depList"));
                AppState.setStateList((JSONArray) jk_obj.get("stateList"));
                AppState.setCountryList((JSONArray) jk_obj.get("countryList"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "SOVGOLDBOND");
                intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                intent.putExtra("PAN_NUM", panNum);
                intent.putExtra("EMAIL_ID", emailId);
                intent.putExtra("DOB", dobStr);
                intent.putExtra("GENDER", gender);
                intent.putExtra("CATEGORY", category);
                intent.putExtra("TOTALGRAMS", totalGrams);
                intent.putExtra("TRANCHESTARTDATE", trancheStartDate);
                intent.putExtra("ISSUEPRICEONLINE", issuePriceOnline);
                intent.putExtra("TRANCHDUEDATE", trancheDueDate);
                intent.putExtra("TRANCHNUMBER", trancheNumber);
                intent.putExtra("INVESTID", investid);
                intent.putExtra("TOTALSGBGRAMS", totalSgbGrams);
                intent.putExtra("CUST_ADDR1", custAddressLine1);
                intent.putExtra("CUST_ADDR2", custAddressLine2);
                intent.putExtra("CUST_ADDR3", custCity);
                intent.putExtra("CUST_STATE", custState);
                intent.putExtra("CUST_PIN", custPin);
                startActivityForResult(intent, AppConstants.CODE_90);
            }
        } else if (resp.equalsIgnoreCase("getCustAvgBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The reply is turned into text and shown in a dialog; no screen is opened.
                onAverageBalanceReceived(jk_obj);
            }
        }
    }

    // =========================================================================
    // Helper Methods
    // =========================================================================

    public final void onAverageBalanceReceived(JSONObject jk_obj) {
        // Builds text like "₹ " followed by the formatted avgBalance, read later by
        // showAverageBalanceDialog.
        avgBalanceText = RUPEE_SIGN + " " +
                BankingBaseFragment.formatAmount(jk_obj.get("avgBalance").toString());
        monthText = jk_obj.get("month").toString();
        showAverageBalanceDialog();
    }

    /** Sends the named service request. */
    public final void requestService(String reqId) {
        // Passes the id to the base class unchanged; the base class then calls back
        // addRequestParams and onServiceResponse with the same id.
        super.requestService(reqId);
    }

    /** Runs the click check only. */
    public static void noOpClick(View v) {
        BankingBaseFragment.isClickAllowed();
    }

    private void closeScreen(View v) {
        // Finishes the host activity only when isClickAllowed returns true.
        if (BankingBaseFragment.isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void exportTransactions(ArrayList<HashMap<String, String>> collectionList, View v) {
        // Any failure while building the receipt is recorded to Crashlytics instead of reaching
        // the click handler.
        try {
            renderReceiptHtml(collectionList);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void openComplaints(View v) {
        // Opens the complaints screen directly, with no isClickAllowed check.
        startActivity(new Intent(getActivity(), Complaints.class));
    }

    private void showStatementDialog(View v) {
        // Opens a dialog that cannot be cancelled; its result arrives in handleStatementDates,
        // which sends the request.
        if (BankingBaseFragment.isClickAllowed()) {
            StatementRequestDialog statementDialog = new StatementRequestDialog();
            statementDialog.setListener((event, fromDateStr, uptoDateStr, typeStr) ->
                    handleStatementDates(statementDialog, event, fromDateStr, uptoDateStr, typeStr));
            statementDialog.setCancelable(false);
            statementDialog.show(getActivity().getSupportFragmentManager(), "REQUEST_STMT");
        }
    }

    private void showCategoryDialog(View v) {
        // The services dialog cannot be cancelled; its choice goes to handleCategorySelection, and
        // errors showing it are recorded.
        try {
            AccountServicesDialog categoryDialog = new AccountServicesDialog("", "");
            categoryDialog.setListener((event, selectedOption) ->
                    handleCategorySelection(categoryDialog, event, selectedOption));
            categoryDialog.setCancelable(false);
            categoryDialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showSovereignDialog() {
        SovereignDialog sovDialog = SovereignDialog.newInstance();
        // Any response from the dialog leads to getSGBKYCDetails; the response text itself is not
        // used.
        sovDialog.setListener(response -> {
            onKycDetailsReceived(response);
        });
        sovDialog.setCancelable(false);
        sovDialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    private void onKycDetailsReceived(String resp) {
        // Ignores resp and sends the KYC request, whose reply is handled in onServiceResponse.
        requestService("getSGBKYCDetails");
    }

    public final void showAverageBalanceDialog() {
        // Needs avgBalanceText and monthText set first. Each value gets a ": " prefix, e.g. ": ₹
        // 1,234.00", and any exception here is dropped without a record.
        try {
            AmbDialog ambDialog = AmbDialog.newInstance(
                    ": " + accNoView.getText().toString().replace(" ", ""),
                    ": " + avgBalanceText,
                    ": " + monthText.toUpperCase());
            // Dialog events go to handleSovereignAction, which acts only on CLOSE.
            ambDialog.setListener((event, otherData) -> {
                handleSovereignAction(event, otherData);
            });
            ambDialog.setCancelable(false);
            ambDialog.show(getActivity().getSupportFragmentManager(), "abc");
        } catch (Exception e) {}
    }

    private void handleSovereignAction(String event, String otherData) {
        // Only CLOSE has an effect, storing its data in closeValue; LOGOUT and HIDE change
        // nothing.
        if (event.equalsIgnoreCase("CLOSE")) {
            closeValue = otherData;
        } else if (event.equalsIgnoreCase("LOGOUT")) {
        } else if (event.equalsIgnoreCase("HIDE")) {
        }
    }

    private void handleStatementDates(StatementRequestDialog dialog, String event,
                                      String start, String end, String type) {
        // The fields must be set before requestService, because addRequestParams reads them. Any
        // event other than SUBMIT clears all three.
        if (event.equalsIgnoreCase("SUBMIT")) {
            fromDate       = start;
            uptoDate       = end;
            tranTypeFilter = type;
            requestService("getAccountStatement");
            // The dialog is dismissed on both branches, after the request has been sent on SUBMIT.
            dialog.dismiss();
        } else {
            fromDate = uptoDate = tranTypeFilter = "";
            dialog.dismiss();
        }
    }

    private void handleCategorySelection(AccountServicesDialog dialog,
                                         String event, String selected) {
        // On SUBMIT, REQUEST_STMT, GRIEVANCE, NR_KYC and SHOWAMB are handled here; any other code
        // opens PostLanding. Every other event only dismisses.
        if (event.equalsIgnoreCase("SUBMIT")) {
            if (selected.equalsIgnoreCase("REQUEST_STMT")) {
                // Quick statement for the 30 days up to today, formatted with a US-English locale
                // so the digits stay ASCII. tranTypeFilter is not reset, so a type from an earlier
                // submission is reused, and an empty one leaves TRAN_TYPE out.
                Calendar calendar = Calendar.getInstance();
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                uptoDate = df.format(calendar.getTime());
                // Calendar.add carries across month and year boundaries, so a today of the 10th
                // gives a start date in the previous month.
                calendar.add(Calendar.DAY_OF_MONTH, -30);
                fromDate = df.format(calendar.getTime());
                requestService("getAccountStatement");
                dialog.dismiss();
            } else if (selected.equalsIgnoreCase("GRIEVANCE")) {
                startActivity(new Intent(getActivity(), Complaints.class));
                dialog.dismiss();
            } else if (selected.equalsIgnoreCase("NR_KYC")) {
                // NR_KYC only closes the dialog.
                dialog.dismiss();
            } else if (selected.equalsIgnoreCase("SHOWAMB")) {
                requestService("getCustAvgBalance");
                dialog.dismiss();
            } else {
                // The selected code becomes OPEN, with a matching title for the five codes below;
                // other codes open with no TITLE extra.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", selected);
                if (selected.equalsIgnoreCase("CHQBKREQ")) {
                    // For codes that need an MPIN, the prompt is shown and the method returns
                    // before dismiss, so the dialog stays open.
                    if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                        showSetMpinOnUi(); return;
                    }
                    intent.putExtra("TITLE",
                            getResources().getString(R.string.chequebook_request));
                } else if (selected.equalsIgnoreCase("CHEQUE_STATUS")) {
                    intent.putExtra("TITLE",
                            getResources().getString(R.string.cheque_status));
                } else if (selected.equalsIgnoreCase("CHEQUE_CLEARING")) {
                    intent.putExtra("TITLE",
                            getResources().getString(R.string.cheque_clearance));
                } else if (selected.equalsIgnoreCase("STPCHQREQ")) {
                    if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                        showSetMpinOnUi(); return;
                    }
                    intent.putExtra("TITLE",
                            getResources().getString(R.string.stop_cheque));
                } else if (selected.equalsIgnoreCase("FORM15GH")) {
                    if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                        showSetMpinOnUi(); return;
                    }
                    intent.putExtra("TITLE",
                            getResources().getString(R.string.form_15));
                }
                // The account is sent with spaces removed, matching the format used in the
                // requests.
                intent.putExtra("SELECTED_ACC",
                        accNoView.getText().toString().replace(" ", ""));
                startActivity(intent);
                dialog.dismiss();
            }
        } else {
            // Any event other than SUBMIT only closes the dialog.
            dialog.dismiss();
        }
    }

    // ── Receipt rendering ──────────────────────────────────────────

    public final void renderReceiptHtml(ArrayList<HashMap<String, String>> txnList) {
        // Builds a full HTML page: header from the asset file, a centred heading, then one
        // two-column row per receipt entry. It loads the page into the WebView, and sharing
        // happens once the page has loaded.
        try {
            String header = "";

            // Lines are joined with no separator; if the asset cannot be read, the IOException is
            // ignored and the receipt renders with an empty header.
            BufferedReader assetReader = null;
            try {
                assetReader = new BufferedReader(new InputStreamReader(
                        requireActivity().getAssets().open("jk_fund_receipt.txt"), "UTF-8"));
                String line;
                while ((line = assetReader.readLine()) != null) {
                    header += line;
                }
            } catch (IOException ignored) {
            } finally {
                if (assetReader != null) {
                    try { assetReader.close(); } catch (IOException ignored) {}
                }
            }

            // The doctype and html tag go in front of the asset text, which supplies the rest of
            // the head.
            header = "<!DOCTYPE html><html lang=\"en\">" + header;

            String textViews = header + "<div class=\"trndiv\"><h3 style='text-align: center;margin-top: 0;'>Transaction Receipt </h3>";
            textViews += "<table style=\"margin-left:5%;width:90%;border-collapse:collapse\" border=\"1\" cellpadding=\"5\">";

            // Stops one short of the end so the trailing FOOTER map is never rendered.
            for (int i = 0; i < txnList.size() - 1; i++) {   // ← -1 to skip FOOTER entry
                try {
                    // Any value containing a backtick has it removed and gets a rupee prefix: "`
                    // 500.00" becomes "₹  500.00". A row that throws is skipped because textViews
                    // is not reassigned.
                    textViews = textViews
                            + "<tr><td width=\"45%\"> " + txnList.get(i).get("LABEL") + " </td><td> "
                            + (txnList.get(i).containsKey("VALUE") && txnList.get(i).get("VALUE") != null
                            && txnList.get(i).get("VALUE").contains("`")
                            ? "\u20B9 " + txnList.get(i).get("VALUE").replace("`", "")
                            : txnList.get(i).get("VALUE"))
                            + " </td></tr>";
                } catch (Exception ignored) {}
            }
            textViews = textViews + "</table><br/></div>";
            textViews = textViews + "<div class=\"botstripdiv\"></div>";
            textViews = textViews + "</div></body></html>";

            // When loading finishes, the view is set INVISIBLE so it keeps its layout for drawing,
            // the loader is hidden, and the capture is posted 500 ms later on the current thread's
            // Handler.
            receiptWebView.setWebViewClient(new WebViewClient() {
                // Inside this anonymous class, this method's name hides the fragment's
                // shareScreenshot, so the call goes through the static bridge to reach the
                // fragment's version.
                private void shareScreenshot(WebView view) {
                    shareViewFromListener(TransactionDetailFragment.this, view);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // If the receipt view is null, only a toast is shown and nothing is captured.
                    if (receiptWebView != null) {
                        receiptWebView.setVisibility(View.INVISIBLE);
                        hideLoading();
                        new Handler().postDelayed(() -> {
                            shareScreenshot(view);
                        }, 500);
                    } else {
                        Toast.makeText(getActivity(), "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The HTML is loaded with no base URL, so the page can only use resources embedded in
            // the markup.
            receiptWebView.loadDataWithBaseURL(null, textViews, "text/HTML", "UTF-8", null);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Writes the bitmap as a PNG into cache/images, then offers it through a share chooser. Any
     * Throwable, including an out-of-memory error, is recorded rather than thrown.
     */
    public final void saveAndShareBitmap(Bitmap bitmap) {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            File dir = new File(getActivity().getCacheDir(), "images");
            dir.mkdirs();
            // The file name is the Date's toString text plus ".png"; an existing file with that
            // name is deleted first.
            File img = new File(dir + "/" + now + ".png");
            if (img.exists()) img.delete();
            FileOutputStream out = new FileOutputStream(img);
            try {
                // The quality argument of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                // The stream is closed in finally so the file handle is released even if
                // compression throws.
                out.close();
            }
            // The authority must match the FileProvider declared in the manifest, and the images
            // folder must be in its paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.jalnolin.jkbmpay.fileprovider", img);
            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Grants the receiving app read access to the content URI; without it, the other
                // app could not open the image.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }

    /**
     * Measures with UNSPECIFIED specs so the view sizes itself to its full content, lays it out at
     * that size, draws it onto a fresh ARGB bitmap and passes that on to be shared.
     */
    public final void shareScreenshot(View view) {
        try {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            saveAndShareBitmap(bitmap);
            view.destroyDrawingCache();
        } catch (Exception e) {
        } finally {
            // Runs even when capture fails: the receipt view is removed from layout and any open
            // dialog is dismissed. Exceptions are dropped without a record.
            receiptWebView.setVisibility(View.GONE);
            dismissActiveDialog();
        }
    }

    // Used by the receipt WebViewClient to capture and share the rendered page
    public static void shareViewFromListener(TransactionDetailFragment outer, View webView) {
        // Static bridge that lets the WebViewClient reach the fragment's shareScreenshot past its
        // own same-named method.
        outer.shareScreenshot(webView);
    }

}

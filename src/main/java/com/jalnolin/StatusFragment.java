/*
 * Displays the outcome of a finished banking request and runs the follow-up actions offered from
 * that screen. onViewCreated reads the fragment arguments (STATUS, MSG_HEAD, MSG_DESC, NEXT,
 * ADDITIONAL, SUMMARY, RECEIPT, NEWREQ). It splits the ADDITIONAL string on "#@#" into instance
 * fields and attaches click handlers to buttons and tiles. Each handler does one of three things:
 * posts a sticky ServiceRequestEvent, starts another activity, or calls requestService.
 * addRequestParams builds request parameters from the same instance fields, and onServiceResponse
 * opens the next screen from the reply. Receipts are HTML strings loaded into the hidden WebView,
 * then either printed to PDF or drawn to a bitmap and shared through a chooser.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.PreServiceLanding;
import com.jalnolin.OfferAdapter;
import com.jalnolin.jkbmpay.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Shows the outcome of a finished request: its title, message and summary rows. Depending on tags
 * in the ADDITIONAL argument, it also offers receipts, sharing, statements and grievance
 * follow-ups. The fragment is its own ServiceCallback, so every request it sends comes back
 * through onServiceResponse.
 */
public class StatusFragment extends BankingBaseFragment implements ServiceCallback {
    /**
     * HTML that onShareClick passes to showFundReceipt. It is set only for DONATION results, from
     * the second "#@#" field. While it stays empty, showFundReceipt builds the receipt from the
     * RECEIPT argument instead.
     */
    public String receiptCode = "";
    /**
     * Second "#@#" field of ADDITIONAL for transfer-style results. It is sent as ACNT_NUMBER for
     * statements, appended to SELECTED_DATE, and copied into odrAccountNumber when a grievance is
     * raised.
     */
    public String accountNumber = "";
    /**
     * fromDate, uptoDate and tranType hold the statement range and type chosen in
     * StatementRequestDialog. They are cleared when that dialog is cancelled, and addRequestParams
     * and the statement response read them.
     */
    public String fromDate = "";
    public String uptoDate = "";
    public String tranType = "";
    /**
     * Third "#@#" field, stored only when ADDITIONAL splits into five, six or seven fields.
     */
    public String extraValue="";
    /**
     * Request code that onActivityResult compares against before sharing the image bytes held in
     * AppState.rawKey.
     */
    public static int REQUEST_RECEIPT = 25;
    /**
     * Transaction date and time taken from ADDITIONAL. onFinancialGrievanceClick parses it in the
     * form "dd/MM/yyyy | HH:mm aa", so any other shape fails the grievance request.
     */
    public String dateTimeText ="";
    public TextView statusTitle;
    public TextView statusMessage;
    public AppCompatButton homeButton;
    public AppCompatButton newButton;
    public AppCompatButton homeNewButton;
    /**
     * Replaced in onViewCreated by the SUMMARY argument, which the SummaryAdapter then renders row
     * by row.
     */
    public ArrayList<HashMap<String, String>> summaryList = new ArrayList<HashMap<String, String>>();
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SummaryAdapter adapter;
    /**
     * The host activity, held only while attached and only if it implements CompletionListener;
     * onDetach clears it.
     */
    public CompletionListener listener;
    public TextView queryHintLabel;
    public TextView summaryLabel;
    public AppCompatButton queryButton;
    public WebView webView;
    public RelativeLayout receiptLayout;
    /**
     * Set to this fragment in onViewCreated and handed to OfferAdapter, so offer taps come back to
     * onAction.
     */
    public ServiceCallback callback;
    /**
     * Elapsed-realtime milliseconds of the last accepted guarded click; it starts at zero, so the
     * first click always passes.
     */
    public static long lastStatusClickTime;
    /**
     * Set after InvestmentActivity is launched. onResume consumes it once and sends
     * normalizeWMSSession when the user comes back.
     */
    public boolean needsSessionRefresh =false;
    /**
     * Set to true when printWebView starts a PDF print job.
     */
    public boolean printing =false;
    /**
     * Fifth "#@#" field, stored under the same five-to-seven field rule as extraValue.
     */
    public String extraValue2="";

    /**
     * The customer address fields come from a getCustBasicdtls reply. A key whose value prints as
     * "null" keeps the previous value. They are forwarded as extras once getSGBKYCDetails
     * succeeds.
     */
    public String custAddress1="";
    public String custAddress2="";
    public String custCity="";
    public String custState="";
    public String custPin="";
    /**
     * Transaction date rewritten as "dd-MM-yyyy" and sent as TXN_DATE for getODRFinancialTxn.
     */
    public String txnDate="";
    /**
     * Account used for the grievance request. Its spaces are removed both in the request and in
     * the extra passed to the grievance screen.
     */
    public String odrAccountNumber="";

    /**
     * Looked up only in the branches that show a contact number on queryButton; it stays null
     * otherwise.
     */
    public LinearLayout ccLayout;
    public ImageView bbpsImageView;
    public ImageView bbpsMarkView;
    public TextView receiptLabel;
    public RelativeLayout additionLayout;

    /**
     * Action tiles in the addition section. Their visibility depends on the tags found in
     * ADDITIONAL.
     */
    public LinearLayout shareLayout;
    public LinearLayout raiseLayout;
    public LinearLayout historyLayout;
    public LinearLayout moreLayout;
    public TextView shareLabel;
    public TextView raiseLabel;
    public TextView historyLabel;
    public TextView moreLabel;
    /**
     * Rate-us, FAQ and contact tiles, made visible for FUND_FOR_TRF results and hidden for
     * FEEBOOK_PAY.
     */
    public LinearLayout rateUsLayout;
    public LinearLayout faqLayout;
    public LinearLayout contactUsLayout;
    public TextView infoLabel1;
    public TextView infoLabel2;
    public TextView infoLabel3;

    /**
     * Public no-argument constructor, which Android needs to re-create the fragment; its inputs
     * come only from getArguments().
     */
    public StatusFragment() {
    }

    // Debounces clicks: allows at most one click every 500 ms
    public static boolean isClickAllowed() {
        // lastStatusClickTime is static, so every guarded button on every instance shares one window. A
        // click at 1000 ms blocks all guarded clicks until 1500 ms, and a rejected click does not
        // move the window.
        if (SystemClock.elapsedRealtime() - lastStatusClickTime < 500L) {
            return false;
        }
        lastStatusClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Dispatches the reply by methodName. Each branch checks hasError() first. Most errors show
     * getErrorMessage() in a dialog, but getCustBasicdtls and getSGBKYCDetails use
     * showSessionOnUi, and gold renewal or SGB can still open their screen with the error text.
     * Names are compared ignoring case, except getODRFinancialTxn, which must match exactly.
     */
    @Override
    public void onServiceResponse(String methodName, JSONObject resDtls) {
        // When AppState.isLoggedIn() is false, every response, whatever its method, only shows the
        // session-expired screen.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (methodName.equalsIgnoreCase("getAccountStatement")) {

            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {

                ArrayList<TransactionEntry> summary = new ArrayList<TransactionEntry>();
                // TRANDTLS may be missing or empty. PostLanding still opens in that case, with an
                // empty TRAN_LIST.
                final JSONArray ProductType = (JSONArray) resDtls.get("TRANDTLS");

                if (ProductType != null) {
                    if (ProductType.size() > 0) {
                        TransactionEntry tranEntry;

                        Iterator i = ProductType.iterator();
                        JSONObject subJson;

                        // Every element is cast to JSONObject. A key is copied only when present,
                        // so a missing key leaves that TransactionEntry setter uncalled.
                        while (i.hasNext()) {
                            subJson = (JSONObject) i.next();
                            tranEntry = new TransactionEntry();
                            if (subJson.containsKey("DTLSL"))
                                tranEntry.setDetailsLabel(subJson.get("DTLSL").toString());
                            if (subJson.containsKey("TRANTIME"))
                                tranEntry.setTime(subJson.get("TRANTIME").toString());
                            if (subJson.containsKey("TXNDBCR"))
                                tranEntry.setDbCr(subJson.get("TXNDBCR").toString());
                            if (subJson.containsKey("BALAFTERTXN"))
                                tranEntry.setBalanceAfter(subJson.get("BALAFTERTXN").toString());
                            if (subJson.containsKey("TXNAMT"))
                                tranEntry.setAmount(subJson.get("TXNAMT").toString());
                            if (subJson.containsKey("TRANDATE"))
                                tranEntry.setDate(subJson.get("TRANDATE").toString());
                            if (subJson.containsKey("TXNNARRATION"))
                                tranEntry.setNarration(subJson.get("TXNNARRATION").toString());
                            if (subJson.containsKey("ACCNUM"))
                                tranEntry.setAccountNumber(subJson.get("ACCNUM").toString());

                            summary.add(tranEntry);
                        }
                    }
                }
                // Opens the statement screen. SELECTED_DATE joins four values with "@": a range F
                // to U, type DEBIT and account A give "F@U@DEBIT@A".
                Intent in = new Intent(getActivity(), PostLanding.class);
                in.putExtra("OPEN", "REQUEST_STMT");
                in.putExtra("TITLE", getResources().getString(R.string.acc_statement));
                in.putExtra("SELECTED_ACC", getArguments().getString("SELECTED_ACC"));
                in.putExtra("SELECTED_DATE", this.fromDate+"@"+this.uptoDate+"@"+this.tranType+"@"+this.accountNumber);
                in.putExtra("TRAN_LIST", summary);
                startActivity(in);
            }
        }else if (methodName.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                needsSessionRefresh = true;
                Intent in = new Intent(getActivity(), InvestmentActivity.class);
                if (resDtls.containsKey("TOKEN")){
                    in.putExtra("TOKEN", String.valueOf(resDtls.get("TOKEN")));
                }
                startActivity(in);
            }
        }else if (methodName.equalsIgnoreCase("normalizeWMSSession")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }else if (methodName.equals("getODRFinancialTxn")) {

            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The transaction and remark arrays are stored in AppState before the grievance
                // screen is started for result code CODE_90.
                AppState.setTransactionDetails((JSONArray) resDtls.get("TxnDtls"));
                AppState.setRemarksDetails((JSONArray) resDtls.get("RemarksDtls"));
                Intent in = new Intent(getActivity(), PostLanding.class);
                in.putExtra("OPEN", "ODRFINANCIAL");
                in.putExtra("TITLE", getResources().getString(R.string.financial_grievance));
                in.putExtra("ACNT_NUMBER", odrAccountNumber.replace(" ",""));
                // CONTACT_NUM is added only when "number" exists and does not print as empty.
                if(resDtls.containsKey("number") && !String.valueOf(resDtls.get("number")).equalsIgnoreCase("")) {
                    in.putExtra("CONTACT_NUM", String.valueOf(resDtls.get("number")));
                }
                startActivityForResult(in, AppConstants.CODE_90);

            }
        }else if (methodName.equalsIgnoreCase("getGoldRenewAcntList")) {
            if (hasError()) {
                // An error whose respFrom is "A" still opens the renewal screen, passing the error
                // text as NORECORDS. Any other error only shows a dialog.
                if (resDtls.containsKey("respFrom") && String.valueOf(resDtls.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent in = new Intent(getActivity(), PostLanding.class);
                    in.putExtra("OPEN", "GOLDRENEWREQ");
                    in.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    in.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(in, AppConstants.CODE_90);
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            }else{
                // The account list is stored in AppState, and the renewal screen starts without
                // NORECORDS.
                AppState.setAccountDetails((JSONArray) resDtls.get("AcntDtls"));
                Intent in = new Intent(getActivity(), PostLanding.class);
                in.putExtra("OPEN", "GOLDRENEWREQ");
                in.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(in, AppConstants.CODE_90);
            }
        }else if (methodName.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showSessionOnUi(getErrorMessage());
            } else {

                // This is step one of the SGB flow. String.valueOf turns a JSON null into the text
                // "null", so this check skips such values rather than storing that text.
                if (resDtls.containsKey("CUST_ADDR1") && !String.valueOf(resDtls.get("CUST_ADDR1")).equals("null"))
                    custAddress1 = String.valueOf(resDtls.get("CUST_ADDR1"));

                if (resDtls.containsKey("CUST_ADDR2") && !String.valueOf(resDtls.get("CUST_ADDR2")).equals("null"))
                    custAddress2 = String.valueOf(resDtls.get("CUST_ADDR2"));

                if (resDtls.containsKey("CUST_CITY") && !String.valueOf(resDtls.get("CUST_CITY")).equals("null"))
                    custCity = String.valueOf(resDtls.get("CUST_CITY"));

                if (resDtls.containsKey("CUST_STATE") && !String.valueOf(resDtls.get("CUST_STATE")).equals("null"))
                    custState = String.valueOf(resDtls.get("CUST_STATE"));

                if (resDtls.containsKey("CUST_PIN") && !String.valueOf(resDtls.get("CUST_PIN")).equals("null"))
                    custPin = String.valueOf(resDtls.get("CUST_PIN"));

                // Showing the DialogFragment goes through runOnUiThread, so it runs on the main
                // thread whatever thread delivered the reply. The dialog's listener then sends
                // getSGBKYCDetails.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showSovereignDialog();
                    }
                });
            }

        } else if (methodName.equalsIgnoreCase("getSGBKYCDetails")) {
            if (hasError()) {
                // An error whose respFrom is "T" still opens the SGB screen with TRANCH_CLOSED and
                // the pan. Any other error goes to showSessionOnUi.
                if (resDtls.containsKey("respFrom") && String.valueOf(resDtls.get("respFrom")).equalsIgnoreCase("T")) {
                    Intent in = new Intent(getActivity(), PostLanding.class);
                    in.putExtra("OPEN", "SOVGOLDBOND");
                    in.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    in.putExtra("TRANCH_CLOSED", getErrorMessage());
                    in.putExtra("PAN_NUM", String.valueOf(resDtls.get("pan")));
                    startActivity(in);
                } else {
                    showSessionOnUi(getErrorMessage());
                }
            }else{
                // Each value passes through String.valueOf, so a missing key becomes the text
                // "null" rather than null. investId alone falls back to empty when absent.
                String tpan = String.valueOf(resDtls.get("pan"));
                String temail = String.valueOf(resDtls.get("emailId"));
                String tdob = String.valueOf(resDtls.get("dob"));
                String tgender = String.valueOf(resDtls.get("applicantGender"));
                String tcategory = String.valueOf(resDtls.get("applicantCategory"));
                String ttotalGrams = String.valueOf(resDtls.get("totalGrams"));
                String tTotalSGBGrams = String.valueOf(resDtls.get("totalSGBGrams"));

                String ttrancheStartDate = String.valueOf(resDtls.get("trancheStartDate"));
                String tissuePriceOnline = String.valueOf(resDtls.get("issuePriceOnline"));
                String ttrancheEndDate = String.valueOf(resDtls.get("trancheEndDate"));
                String tTRANCH_NUMBER = String.valueOf(resDtls.get("trancheNo"));
                String investId ="";
                if(resDtls.containsKey("investId")) {
                    investId = String.valueOf(resDtls.get("investId"));
                }


                // The lookup lists are kept in AppState, outside the intent extras.
                AppState.setRelationList((JSONArray) resDtls.get("relList"));
                AppState.setDepositList((JSONArray) resDtls.get("depList"));
                AppState.setStateList((JSONArray) resDtls.get("stateList"));
                AppState.setCountryList((JSONArray) resDtls.get("countryList"));

                Intent in = new Intent(getActivity(), PostLanding.class);
                in.putExtra("OPEN", "SOVGOLDBOND");
                in.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                in.putExtra("PAN_NUM",  tpan);
                in.putExtra("EMAIL_ID", temail);
                in.putExtra("DOB", tdob);
                in.putExtra("GENDER", tgender);
                in.putExtra("CATEGORY",tcategory);
                in.putExtra("TOTALGRAMS",  ttotalGrams);
                in.putExtra("TRANCHESTARTDATE", ttrancheStartDate);
                in.putExtra("ISSUEPRICEONLINE", tissuePriceOnline);
                in.putExtra("TRANCHDUEDATE", ttrancheEndDate);
                in.putExtra("TRANCHNUMBER",  tTRANCH_NUMBER);
                in.putExtra("INVESTID",  investId);
                in.putExtra("TOTALSGBGRAMS",  tTotalSGBGrams);
                // The address extras are the values saved from the earlier getCustBasicdtls reply
                // in this instance. CUST_ADDR3 receives the city.
                in.putExtra("CUST_ADDR1", custAddress1);
                in.putExtra("CUST_ADDR2", custAddress2);
                in.putExtra("CUST_ADDR3",custCity);
                in.putExtra("CUST_STATE", custState);
                in.putExtra("CUST_PIN", custPin);
                startActivityForResult(in, AppConstants.CODE_90);
            }

        }
    }

    @Override
    public void showErrorOnUi(String message) {
        // If the fragment is detached, getActivity() returns null. The resulting exception is
        // recorded to Crashlytics instead of propagating.
        try {
            getActivity().runOnUiThread(() -> showAlertDialog(message));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void showAlertDialog(String message) {
        // The dialog cannot be cancelled, so only OK closes it. It has no other action.
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> {}).setCancelable(false).show();
        // FLAG_SECURE is applied after show() when AppState.secureScreen is set. This keeps the
        // dialog out of screenshots and screen recordings.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Parameters are added for two methods; any other method returns requestDtls unchanged.
     */
    @Override
    public JSONObject addRequestParams(final String methodName, JSONObject requestDtls) {

        if (methodName.equalsIgnoreCase("getAccountStatement")) {
            requestDtls.put("ACNT_NUMBER", accountNumber);
            requestDtls.put("FROM_DATE", fromDate);
            requestDtls.put("UPTO_DATE", uptoDate);
            // tranType maps DEBIT to "D", CREDIT to "C" and BOTH to an empty value, ignoring case.
            // Any other value, including the cleared empty string, adds no TRAN_TYPE key.
            if (tranType.equalsIgnoreCase("DEBIT"))
                requestDtls.put("TRAN_TYPE", "D");
            else if (tranType.equalsIgnoreCase("CREDIT"))
                requestDtls.put("TRAN_TYPE", "C");
            else if (tranType.equalsIgnoreCase("BOTH"))
                requestDtls.put("TRAN_TYPE", "");

        }

        else  if (methodName.equals("getODRFinancialTxn")) {

            // Spaces are removed, so "12 34" is sent as "1234", matching the ACNT_NUMBER extra
            // given to the grievance screen.
            requestDtls.put("ACNT_NUMBER", odrAccountNumber.replace(" ",""));
            requestDtls.put("TXN_DATE", txnDate);

        }


        return requestDtls;
    }

    public final void requestService(String methodName) {


        // Declared final so subclasses cannot change how this screen sends requests; it only
        // delegates to the base class.
        super.requestService(methodName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CompletionListener leaves listener null.
        if (context instanceof CompletionListener) {
            listener = (CompletionListener) context;
        }

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account){}
    /**
     * OPEN_URL opens the image viewer. OPEN_SERVICE resolves params against menuItems and opens
     * the matching service. Any other action does nothing.
     */
    @Override
    public void onAction(String action, String params) {
        if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(params);
        } else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
            // When the MPIN setup flag is "Y", the set-MPIN screen is shown instead of any
            // service.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                Intent in;

                // Fills the inherited menuItems list before it is searched below.
                buildMenuItems();

                try{

                    // The bill prefix becomes a category name. "BILL_PAY_WATER_BILL" loses
                    // "BILL_PAY" to give "_WATER_BILL", underscores become spaces to give " WATER
                    // BILL", and trimming gives "WATER BILL". That name can then match an item's
                    // getClearanceDate().
                    if(params.startsWith("BILL_PAY_")) {
                        params = params.replace("BILL_PAY","").replace("_"," ").trim();
                    }

                    // The first matching item wins. A match on getChequeNumber takes the
                    // service-code branches, a match on getClearanceDate opens bill payment for
                    // that category, and either one ends the loop. No match does nothing.
                    for(int i=0;i<menuItems.size();i++) {

                        ServiceItem sItem = menuItems.get(i);
                        if (params.equals(sItem.getChequeNumber())) {
                            if(params.equalsIgnoreCase("MOBILE_PAY")) {
                                in = new Intent(getActivity(), PostLanding.class);
                                in.putExtra("OPEN", "MOBILE_PAY");
                                in.putExtra("TITLE", sItem.getClearanceDate());
                                in.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target
                                // to the new activity, and the host activity finishes right after.
                                in.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(in);
                                getActivity().finish();
                            }
                            else if(params.equalsIgnoreCase("MUTUAL_FUND")) {
                                // The mutual fund, gold renewal and SGB choices only send a
                                // request. The host stays open, and onServiceResponse opens their
                                // screens.
                                requestService("chkMoneybloomSrvcAvail");

                            }
                            else if(params.equalsIgnoreCase("GOLDRENEWREQ")) {

                                requestService("getGoldRenewAcntList");

                            }else if(params.equalsIgnoreCase("SOVGOLDBOND")) {

                                requestService("getCustBasicdtls");

                            }else if(params.equalsIgnoreCase("FATCA")) {
                                // FATCA opens only when hasNreAccount() is true; otherwise a fixed
                                // message is shown.
                                if (hasNreAccount()){
                                    in = new Intent(getActivity(), PostLanding.class);
                                    in.putExtra("OPEN", "FATCA");
                                    in.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    in.putExtra("ACNT_NUMBER", "");
                                    startActivity(in);
                                    getActivity().finish();
                                }else{
                                    showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                }

                            }else {
                                in = new Intent(getActivity(), PostLanding.class);
                                in.putExtra("OPEN", params);
                                in.putExtra("TITLE", sItem.getClearanceDate());
                                in.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(in);
                                getActivity().finish();
                            }
                            break;
                        }else if (params.equals(sItem.getClearanceDate())) {
                            in = new Intent(getActivity(), PostLanding.class);
                            in.putExtra("OPEN", "BILL_PAY");
                            in.putExtra("TITLE",  sItem.getClearanceDate());
                            in.putExtra("BILL_CATEGORY", sItem.getClearanceDate());
                            in.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(in);
                            getActivity().finish();
                            break;
                        }
                    }
                }catch(Exception ex){
                    // Any failure while matching or launching is only recorded; the user sees
                    // nothing.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }


            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            callback =this;
            // The loading indicator starts here. showFundReceipt's page callback hides it.
            showLoading();

            statusTitle = (TextView) view.findViewById(R.id.status_title);
            statusMessage = (TextView) view.findViewById(R.id.status_message);
            homeButton = (AppCompatButton) view.findViewById(R.id.btn_home);
            newButton = (AppCompatButton) view.findViewById(R.id.btn_new);
            homeNewButton = (AppCompatButton) view.findViewById(R.id.btn_homenew);
            queryButton = (AppCompatButton) view.findViewById(R.id.query_button);
            queryHintLabel = (TextView) view.findViewById(R.id.queryhint);
            summaryLabel = (TextView) view.findViewById(R.id.summary);
            // Dials the number shown on the button after removing spaces, so "1800 12" becomes
            // "tel:180012". ACTION_DIAL only opens the dialer with the number filled in and needs
            // no call permission.
            queryButton.setOnClickListener(v -> {
                Uri number = Uri.parse("tel:" + String.valueOf(queryButton.getText()).replace(" ", "").trim());
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            });


            bbpsImageView = (ImageView) view.findViewById(R.id.bbpsImg);
            bbpsMarkView = (ImageView) view.findViewById(R.id.bbpsMark);
            receiptLayout = (RelativeLayout) view.findViewById(R.id.viewReceipt);
            receiptLabel = (TextView) view.findViewById(R.id.lblviewReceipt);

            receiptLabel.setTypeface(AppState.receiptFont);

            webView = (WebView) view.findViewById(R.id.webview);
            // History, form data and cache are cleared and caching is turned off, so each receipt
            // renders only from the HTML string loaded later.
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            additionLayout = (RelativeLayout) view.findViewById(R.id.additionLayout);
            shareLayout = (LinearLayout) view.findViewById(R.id.share);
            shareLabel = (TextView) view.findViewById(R.id.lblshare);
            raiseLayout = (LinearLayout) view.findViewById(R.id.raise);
            raiseLabel = (TextView) view.findViewById(R.id.lblraise);
            historyLayout = (LinearLayout) view.findViewById(R.id.history);
            historyLabel = (TextView) view.findViewById(R.id.lblhistory);
            moreLayout = (LinearLayout) view.findViewById(R.id.more);
            moreLabel = (TextView) view.findViewById(R.id.lblmore);
            rateUsLayout = (LinearLayout) view.findViewById(R.id.rate_us);
            faqLayout = (LinearLayout) view.findViewById(R.id.faq_saftey);
            contactUsLayout = (LinearLayout) view.findViewById(R.id.contact_us);
            infoLabel1 = (TextView) view.findViewById(R.id.label1);
            infoLabel2 = (TextView) view.findViewById(R.id.label2);
            infoLabel3 = (TextView) view.findViewById(R.id.label3);

            final Bundle args = getArguments();
            String status = args.getString("STATUS");
            // Statuses S, F and P all show MSG_HEAD and MSG_DESC. Only S combined with a bill-type
            // NEXT shows the receipt button. Any other status leaves the layout's default text.
            if (status.equalsIgnoreCase("S")) {
                statusTitle.setText(args.getString("MSG_HEAD"));
                statusMessage.setText(args.getString("MSG_DESC"));

                if (args.getString("NEXT").equalsIgnoreCase("BILL_PAY") || args.getString("NEXT").equalsIgnoreCase("PAY_BILLER") || args.getString("NEXT").equalsIgnoreCase("DUE_BILLS") || args.getString("NEXT").equalsIgnoreCase("MOBILE_PAY")) {

                    // BBPS_TRF anywhere in ADDITIONAL shows the mark next to the receipt.
                    if (args.containsKey("ADDITIONAL") && args.getString("ADDITIONAL").contains("BBPS_TRF")) {
                        bbpsMarkView.setVisibility(View.VISIBLE);
                    }
                    receiptLayout.setVisibility(View.VISIBLE);
                    receiptLayout.setOnClickListener(v -> onReceiptClick(v));
                }

            } else if (status.equalsIgnoreCase("F")) {
                statusTitle.setText(args.getString("MSG_HEAD"));
                statusMessage.setText(args.getString("MSG_DESC"));
            } else if (status.equalsIgnoreCase("P")) {
                statusTitle.setText(args.getString("MSG_HEAD"));
                statusMessage.setText(args.getString("MSG_DESC"));
            }

            // ADDITIONAL is a "#@#"-joined string, and contains() is a substring test. A tag such
            // as PIS therefore matches anywhere in the string, including inside another field's
            // value.
            if (args.containsKey("ADDITIONAL") && (args.getString("ADDITIONAL").contains("FUND_TRF") || args.getString("ADDITIONAL").contains("BHARATHQR") || args.getString("ADDITIONAL").contains("FUND_FOR_TRF") || args.getString("ADDITIONAL").contains("FEEBOOK_PAY") || args.getString("ADDITIONAL").contains("PIS") || args.getString("ADDITIONAL").contains("DONATION"))) {

                // The FUND_TRF, FUND_FOR_TRF and FEEBOOK_PAY path reads index 1 unconditionally,
                // so ADDITIONAL must split into at least two fields.
                if ((!args.getString("ADDITIONAL").contains("BHARATHQR") && !args.getString("ADDITIONAL").contains("PIS") && !args.getString("ADDITIONAL").contains("DONATION"))) {
                    // "FUND_TRF#@#ACC#@#X#@#DT#@#Y#@#NUM" gives six fields. They become
                    // accountNumber ACC, extraValue X, dateTimeText DT and extraValue2 Y, and NUM
                    // is shown on the query button.
                    String[] addtnDetails = args.getString("ADDITIONAL").split("#@#");
                    accountNumber = addtnDetails[1];

                    if (addtnDetails.length == 5) {
                        extraValue = addtnDetails[2];
                        dateTimeText =addtnDetails[3];
                        extraValue2 =addtnDetails[4];
                    } else if (addtnDetails.length == 6) {
                        extraValue = addtnDetails[2];
                        dateTimeText =addtnDetails[3];
                        extraValue2 =addtnDetails[4];
                        if (addtnDetails[5] != null && !addtnDetails[5].equalsIgnoreCase("")) {
                            ccLayout = (LinearLayout) view.findViewById(R.id.cclay);
                            ccLayout.setVisibility(View.VISIBLE);
                            queryButton.setText(addtnDetails[5]);
                        }
                    } else if (addtnDetails.length == 7) {
                        extraValue = addtnDetails[2];
                        dateTimeText =addtnDetails[3];
                        extraValue2 =addtnDetails[4];
                        if (addtnDetails[6] != null && !addtnDetails[6].equalsIgnoreCase("")) {
                            if(addtnDetails[6].equalsIgnoreCase("true"))
                                raiseLayout.setVisibility(View.GONE);
                        }
                        if (addtnDetails[5] != null && !addtnDetails[5].equalsIgnoreCase("")) {
                            ccLayout = (LinearLayout) view.findViewById(R.id.cclay);
                            ccLayout.setVisibility(View.VISIBLE);
                            queryButton.setText(addtnDetails[5]);
                        }
                    }
                    // FUND_FOR_TRF shows field index 2 on the query button, so it needs at least
                    // three fields. It swaps the grievance, history and more tiles for the rate,
                    // FAQ and contact tiles.
                    if (args.getString("ADDITIONAL").contains("FUND_FOR_TRF")) {
                        ccLayout = (LinearLayout) view.findViewById(R.id.cclay);
                        ccLayout.setVisibility(View.VISIBLE);
                        queryButton.setText(addtnDetails[2]);
                        raiseLayout.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        rateUsLayout.setVisibility(View.VISIBLE);
                        faqLayout.setVisibility(View.VISIBLE);
                        contactUsLayout.setVisibility(View.VISIBLE);
                    } else if (args.getString("ADDITIONAL").contains("FEEBOOK_PAY")) {
                        ccLayout = (LinearLayout) view.findViewById(R.id.cclay);
                        if(addtnDetails.length>2) {
                            ccLayout.setVisibility(View.VISIBLE);
                            queryButton.setText(addtnDetails[2]);
                        }
                        if(addtnDetails.length>3) {
                            dateTimeText = addtnDetails[3];
                        }
                        homeButton.setText(getResources().getString(R.string.student_dashboard));
                        shareLayout.setVisibility(View.GONE);
                        raiseLayout.setVisibility(View.VISIBLE);
                        historyLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        rateUsLayout.setVisibility(View.GONE);
                        faqLayout.setVisibility(View.GONE);
                        contactUsLayout.setVisibility(View.GONE);
                    }

                } else if (args.getString("ADDITIONAL").contains("DONATION")) {
                    String[] addtnDetails = args.getString("ADDITIONAL").split("#@#");
                    if (addtnDetails.length > 1) {
                        receiptCode = addtnDetails[1];
                    }
                } else {
                    // This path covers BHARATHQR and PIS. Fields 1 and 2 supply the account and
                    // date-time when present.
                    String[] addtnDetails = args.getString("ADDITIONAL").split("#@#");
                    if (addtnDetails.length > 1) {
                        accountNumber = addtnDetails[1];
                    }
                    if (addtnDetails.length > 2) {
                        dateTimeText =addtnDetails[2];
                    }
                }

                // PIS results hide the whole addition section; every other result in this block
                // shows it.
                if (args.getString("ADDITIONAL").contains("PIS")) {
                    additionLayout.setVisibility(View.GONE);
                } else {
                    additionLayout.setVisibility(View.VISIBLE);
                }

                // With RECEIPT present, the share tile appears only if RECEIPT has at least one
                // entry. DONATION without RECEIPT always shows it. Otherwise the tile keeps its
                // layout default.
                if (args.containsKey("RECEIPT")) {
                    shareLayout.setVisibility(View.GONE);
                    ArrayList<HashMap<String, String>> receipt = (ArrayList<HashMap<String, String>>) args.getSerializable("RECEIPT");
                    if (receipt.size() > 0) {
                        shareLayout.setVisibility(View.VISIBLE);
                    }
                } else if (args.getString("ADDITIONAL").contains("DONATION")) {
                    shareLayout.setVisibility(View.VISIBLE);
                }

                // Handlers are attached even to hidden tiles, so a tile made visible later already
                // responds.
                shareLayout.setOnClickListener(v -> onShareClick(v));
                moreLayout.setOnClickListener(v -> showCategoryDialog(v));
                raiseLayout.setOnClickListener(v -> onFinancialGrievanceClick(v));
                historyLayout.setOnClickListener(v -> showStatementDialog(v));
                rateUsLayout.setOnClickListener(v -> openPlayStore(v));
                faqLayout.setOnClickListener(v -> onFaqClick(v));
                contactUsLayout.setOnClickListener(v -> onContactUsClick(v));


                // Offers are fetched with the fixed code PISBACREATE and type BOTTOM. The strip
                // appears only for PIS results that return at least one image.
                RelativeLayout offerLayout = (RelativeLayout) view.findViewById(R.id.offer);
                offerLayout.setVisibility(View.GONE);
                String offerType="BOTTOM";
                String offerCode;
                offerCode ="PISBACREATE";
                ArrayList<LanguageOption> prefOfferList = getPromoImages(offerCode,offerType);
                if(prefOfferList.size()>0 && args.getString("ADDITIONAL").contains("PIS") ) {
                    OfferAdapter offerAdapter = new OfferAdapter(prefOfferList, callback,getActivity());
                    RecyclerView offerView = (RecyclerView) view.findViewById(R.id.offerLayout);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    offerView.setLayoutManager(layoutManager);
                    offerView.setAdapter(offerAdapter);
                    offerLayout.setVisibility(View.VISIBLE);

                }else{
                    offerLayout.setVisibility(View.GONE);

                }

            }else if (args.containsKey("ADDITIONAL") && args.getString("ADDITIONAL").contains("ONECARD")){
                newButton.setText(getResources().getString(R.string.open_onecard));

            } else if (args.containsKey("ADDITIONAL") && (args.getString("ADDITIONAL").contains("PRIORITY") || args.getString("ADDITIONAL").contains("UPDATE_KYC"))) {
                homeButton.setVisibility(View.GONE);
                newButton.setVisibility(View.GONE);
                homeNewButton.setVisibility(View.VISIBLE);

            }else if (args.containsKey("ADDITIONAL") && (args.getString("ADDITIONAL").contains("ADD_PAYEE"))) {
                homeButton.setVisibility(View.GONE);
                newButton.setVisibility(View.GONE);
                homeNewButton.setVisibility(View.VISIBLE);

            }

            summaryList = (ArrayList<HashMap<String, String>>) args.getSerializable("SUMMARY");

            recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // BBPS_TRF makes the value, hint and detail columns right-aligned. The adapter keeps
            // this in a static flag.
            if (args.containsKey("ADDITIONAL") && args.getString("ADDITIONAL").contains("BBPS_TRF")) {
                adapter = new SummaryAdapter(summaryList, true);
            } else {
                adapter = new SummaryAdapter(summaryList, false);
            }
            recyclerView.setAdapter(adapter);

            // getBoolean returns false for a missing key, so the new-request button shows only
            // when NEWREQ is explicitly true.
            if (!args.getBoolean("NEWREQ")) {
                newButton.setVisibility(View.GONE);
            }

            // The lambdas capture args, so click handlers read the same argument bundle used to
            // build the screen.
            homeButton.setOnClickListener(v -> onHomeClick(args,v));
            homeNewButton.setOnClickListener(v -> onHomeNewClick(v));
            newButton.setOnClickListener(v -> onNewRequestClick(args,v));

            statusTitle.setTypeface(AppState.headingFont);
            statusMessage.setTypeface(AppState.bodyFont);
            homeButton.setTypeface(AppState.bodyFont);
            newButton.setTypeface(AppState.bodyFont);
            homeNewButton.setTypeface(AppState.bodyFont);
            queryButton.setTypeface(AppState.bodyFont);
            queryHintLabel.setTypeface(AppState.hintFont);
            summaryLabel.setTypeface(AppState.bodyFont);
            receiptLabel.setTypeface(AppState.receiptFont);
            shareLabel.setTypeface(AppState.labelFont);
            raiseLabel.setTypeface(AppState.labelFont);
            historyLabel.setTypeface(AppState.labelFont);
            moreLabel.setTypeface(AppState.labelFont);
            infoLabel1.setTypeface(AppState.labelFont);
            infoLabel2.setTypeface(AppState.labelFont);
            infoLabel3.setTypeface(AppState.labelFont);


            // listener is only set when the host implements CompletionListener (see onAttach).
            listener.onComplete();


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is not kept.
        listener = null;
    }

    /**
     * SUBMIT stores the chosen range and type, then requests the statement. Any other action
     * clears all three fields. The dialog is dismissed either way.
     */
    private void onStatementRequested(StatementRequestDialog dialog, String action, String from, String to, String type) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            fromDate = from;
            uptoDate = to;
            tranType = type;
            requestService("getAccountStatement");
            dialog.dismiss();
        } else {
            fromDate = "";
            uptoDate = "";
            tranType = "";
            dialog.dismiss();
        }
    }

    private void showStatementDialog(View anchorView) {
        // Shares the 500 ms debounce window with the other guarded buttons.
        if (isClickAllowed()) {
            StatementRequestDialog dialog = new StatementRequestDialog();
            dialog.setListener((action, from, to, type) -> onStatementRequested(dialog, action, from, to, type));
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "REQUEST_STMT");
        }
    }

    /**
     * Opens the app's store page. If no app can handle the URL, the ActivityNotFoundException is
     * caught and nothing happens.
     */
    private void openPlayStore(View anchorView) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jalnolin.jkbmpay");
        Intent playStore = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(playStore);
        } catch (ActivityNotFoundException e) {

        }

    }

    private void onFaqClick(View anchorView){

    }

    private void onContactUsClick(View anchorView){

        // Opens the contact screen the same way as the CONTACTUS choice in onCategorySelected.
        Intent in = new Intent(getActivity(), PreServiceLanding.class);
        in.putExtra("OPEN", "CONTACT_US");
        in.putExtra("TITLE", getResources().getString(R.string.contact_us));
        startActivity(in);
    }

    private void onFinancialGrievanceClick(View anchorView) {

        try {
            // dateTimeText must match "dd/MM/yyyy | HH:mm aa". It is rewritten as "dd-MM-yyyy" for
            // TXN_DATE, keeping day, month and year. A parse failure sends no request and shows
            // an error message.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy | HH:mm aa");
            // An empty dateTimeText, for a result without a date field, also ends in the
            // ParseException branch.
            Date date = dateFormat.parse(dateTimeText);
            SimpleDateFormat callDate = new SimpleDateFormat("dd-MM-yyyy");
            txnDate = callDate.format(date);
            // odrAccountNumber is the value that addRequestParams and the response handler read for
            // this call.
            odrAccountNumber = accountNumber;
            requestService("getODRFinancialTxn");
        }catch (ParseException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            showErrorOnUi("Unable to raise a grievance for this transaction. Please try again later.");
        }
    }

    private void onShareClick(View anchorView) {

        // When receiptCode is empty, the receipt is built from the RECEIPT argument. Otherwise
        // receiptCode is loaded as the page.
        showFundReceipt(receiptCode);
    }


    public void showCategoryDialog(View anchorView){
        try {
            // The dialog cannot be cancelled, so it closes only through onCategorySelected.
            CategoryDialog dialog = new CategoryDialog();
            dialog.setListener((action, category) -> onCategorySelected(dialog, action, category));
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    private void onCategorySelected(CategoryDialog dialog,String action, String category) {

        // RATEUS opens the store page, FAQ only closes the dialog, and CONTACTUS opens the contact
        // screen. A non-SUBMIT action just dismisses.
        if (action.equalsIgnoreCase("SUBMIT")) {
            if (category.equalsIgnoreCase("RATEUS")) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jalnolin.jkbmpay");
                Intent playStore = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(playStore);
                } catch (ActivityNotFoundException e) {

                }
                dialog.dismiss();
            } else if (category.equalsIgnoreCase("FAQ")) {
                dialog.dismiss();
            } else if (category.equalsIgnoreCase("CONTACTUS")) {
                Intent in = new Intent(getActivity(), PreServiceLanding.class);
                in.putExtra("OPEN", "CONTACT_US");
                in.putExtra("TITLE", getResources().getString(R.string.contact_us));
                startActivity(in);
                dialog.dismiss();
            }
        }else{
            dialog.dismiss();
        }
    }

    private void showSovereignDialog(){

        // The dialog cannot be cancelled, so the flow moves on only through its listener.
        SovereignDialog dialog = SovereignDialog.newInstance();
        dialog.setListener((status) -> onSgbKycResult(status));
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");

    }

    private void onSgbKycResult(String status) {
        // Whatever status the dialog reports, the second SGB request is sent.
        requestService("getSGBKYCDetails");
    }

    private void onReceiptClick(View anchorView) {

        // The finally block runs as soon as showBbpsReceipt returns. That is before the WebView
        // finishes loading, because page loading is asynchronous.
        if (isClickAllowed()) {
            try {
                showBbpsReceipt();

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                dismissActiveDialog();
            }
        }

    }



    private void onHomeClick(Bundle args, View v) {
        if (isClickAllowed()) {
            // LIMIT_ENHANCE results show a notice instead of navigating. Otherwise a sticky
            // HOME_LAND event is posted, which EventBus also delivers to subscribers registered
            // later.
            if(args.containsKey("ADDITIONAL") && args.getString("ADDITIONAL").contains("LIMIT_ENHANCE")){
                showErrorOnUi("New fund transfer limits will be applicable from next login");
            }else {
                EventBus.getDefault().postSticky(new ServiceRequestEvent("HOME_LAND"));
            }
        }
    }

    private void onNewRequestClick(Bundle args, View v) {
        if (isClickAllowed()) {

            // Transfer and payee results post FUND_LAND, and ONECARD posts nothing. Everything
            // else posts the NEXT value, which may be null if NEXT was absent.
            if (args.containsKey("ADDITIONAL") && (args.getString("ADDITIONAL").contains("FUND_TRF")||args.getString("ADDITIONAL").contains("FUND_FOR_TRF") || args.getString("ADDITIONAL").contains("ADD_PAYEE"))){

                EventBus.getDefault().postSticky(new ServiceRequestEvent("FUND_LAND"));

            }else if (args.containsKey("ADDITIONAL") && (args.getString("ADDITIONAL").contains("ONECARD"))){
                // ONECARD requests are not forwarded
            }else {

                String opt = args.getString("NEXT");

                EventBus.getDefault().postSticky(new ServiceRequestEvent(opt));
            }
        }
    }

    private void onHomeNewClick(View v) {
        if (isClickAllowed()) {

            // Always posts HOME_LAND, without the LIMIT_ENHANCE check that the home button makes.
            EventBus.getDefault().postSticky(new ServiceRequestEvent("HOME_LAND"));
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_RECEIPT is handled here. The finally block clears AppState.rawKey whether
        // sharing succeeds or fails, but only when the result is RESULT_OK.
        if (requestCode == REQUEST_RECEIPT) {
            dismissActiveDialog();
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The PNG is written under the cache "images" folder, named from
                    // Date.toString() of the current time. An existing file of that name is
                    // deleted first.
                    Bitmap mNewBitmap = BitmapFactory.decodeByteArray(AppState.rawKey, 0, AppState.rawKey.length);

                    Date now = new Date();
                    android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

                    File mFolder = new File(getActivity().getCacheDir(), "images");
                    mFolder.mkdirs();

                    File mFile = new File(mFolder + "/" + now + ".png");
                    if (mFile.exists()) mFile.delete();
                    FileOutputStream output = new FileOutputStream(mFile);

                    // Compress into png format
                    mNewBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.flush();
                    output.close();

                    // getUriForFile throws unless the authority and this cache path are configured
                    // for the FileProvider. That exception lands in the catch below.
                    Uri uri = androidx.core.content.FileProvider.getUriForFile(getActivity(), "com.jalnolin.jkbmpay.fileprovider", mFile);
                    if (uri != null) {
                        Intent shear = new Intent();
                        shear.setAction(Intent.ACTION_SEND);
                        // The read grant lets the chosen app open the content URI without storage
                        // permission.
                        shear.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shear.putExtra(Intent.EXTRA_STREAM, uri);
                        shear.setType("image/png");
                        shear.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        startActivity(Intent.createChooser(shear, "Choose an app"));
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } finally {
                    AppState.rawKey = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first means the resync runs once per return from InvestmentActivity,
        // not on every later resume. AppState.lastSync is updated before the request.
        if(needsSessionRefresh) {
            needsSessionRefresh = false;
            //sync session
                AppState.lastSync = Calendar.getInstance();
                requestService("normalizeWMSSession");
        }

    }

    /**
     * The PDF is ISO A4 at 600 dpi with no margins, written to a cache subfolder under fileName.
     * The job name carries the account number.
     */
    public final void printWebView(WebView webView,String acctNumber,String fileName) {
        printing = true;
        String jobName="JKB mPayDelight_"+acctNumber;

        PrintAttributes attributes =new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        File cacheDir = new File(getActivity().getCacheDir(), "JKBmPay");
        cacheDir.mkdirs();
        PdfPrinter adapter = new PdfPrinter(attributes);

        adapter.print(getActivity(),webView.createPrintDocumentAdapter(jobName),cacheDir,fileName);


    }

    public final void showBbpsReceipt() {

        try {

            // This needs exactly four "#@#" fields: tag, identifier, template selector, and
            // "labels~values". "BBPS_TRF#@#ID#@#4#@#Name@@@Amt~A@@@100" prints rows Name/A and
            // Amt/100 into "billreceipt_ID.pdf" using the first template. Any other count returns
            // without a receipt.
            String[] addtnDetails = getArguments().getString("ADDITIONAL").split("#@#");

            if (addtnDetails.length != 4)
                return;

            BufferedReader reader = null;
            String line ="";

            String billData="";

            try {
                // A selector of "4" picks the first asset template; any other value picks the
                // second.
                if (addtnDetails[2].equalsIgnoreCase("4"))
                    reader = new BufferedReader(new InputStreamReader(requireActivity().getAssets().open("jk_bbps_receipt1.txt"), "UTF-8"));
                else
                    reader = new BufferedReader(new InputStreamReader(requireActivity().getAssets().open("jk_bbps_receipt2.txt"), "UTF-8"));

                // read the template until end of file
                while ((line = reader.readLine()) != null) {
                    billData += line;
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

            String htmlBody = "<!DOCTYPE html><html lang=\"en\">";
            htmlBody += billData;
            htmlBody += "<table style=\"width:100%;border-collapse:collapse\" border=\"1\" cellpadding=\"3\">";
            // A fourth field without "~" throws here. The outer catch records it, and no receipt
            // is printed.
            String consString[] = addtnDetails[3].split("~");
            String customerFields[] = consString[0].split("@@@");
            String customerValues[] = consString[1].split("@@@");

            // Rows follow the values. A value whose label is missing or empty is skipped, and
            // labels beyond the last value are ignored.
            for (int i = 0; i < customerValues.length; i++) {
                try {
                    if(customerFields.length>i && customerFields[i]!=null && !customerFields[i].equalsIgnoreCase("")) {
                        htmlBody += "\t\t<tr><td width=\"50%\">";
                        htmlBody += " " + customerFields[i];
                        htmlBody += " </td><td style=\"font-weight:bold;\"> ";
                        htmlBody += customerValues[i];
                        htmlBody += " </td></tr>\n";
                    }
                } catch (Exception ex) {

                }

            }

            htmlBody += "</table></div><div class=\"botstripdiv\"></div>";

            // Printing starts from onPageFinished, so the PDF is made from the page after it has
            // loaded.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (webView != null) {
                        printWebView(webView, addtnDetails[1],"billreceipt_"+addtnDetails[1]+".pdf");
                    } else {
                        Toast.makeText(getActivity(), "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            webView.loadDataWithBaseURL(null, htmlBody, "text/HTML", "UTF-8", null);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    public final void showFundReceipt(String code) {

        try {
            final ArrayList<HashMap<String, String>> receiptItems = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("RECEIPT");

            BufferedReader reader = null;
            String line ="";

            String billData="";

            try {
                reader = new BufferedReader(new InputStreamReader(requireActivity().getAssets().open("jk_fund_receipt.txt"), "UTF-8"));

                // read the template until end of file
                while ((line = reader.readLine()) != null) {
                    billData += line;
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

            // A non-empty code is used verbatim as the page, and the template and RECEIPT are
            // ignored.
            String htmlBody=code;
            // without ready-made receipt HTML, build it from the RECEIPT entries
            if (code.equalsIgnoreCase("")) {
                htmlBody = "<!DOCTYPE html><html lang=\"en\">";
                htmlBody += billData;
                htmlBody += "<div class=\"trndiv\"><h3 style='text-align: center;margin-top: 0;'>Transaction Receipt </h3><table style=\"margin-left:5%;width:90%;border-collapse:collapse\" border=\"1\" cellpadding=\"5\">";

                // Stops one entry short of size(), so the last RECEIPT entry never becomes a row.
                // Four entries produce three rows, and one entry produces none.
                for (int i = 0; i < receiptItems.size() - 1; i++) {

                    try {

                        htmlBody += "<tr><td width=\"45%\">";
                        htmlBody += " " + receiptItems.get(i).get("LABEL");
                        htmlBody += " </td><td> ";
                        htmlBody += ((receiptItems.get(i).containsKey("VALUE") && receiptItems.get(i).get("VALUE") != null && receiptItems.get(i).get("VALUE").contains("`")) ? ("\u20b9 ") + receiptItems.get(i).get("VALUE").replace("`", "") : receiptItems.get(i).get("VALUE"));
                        htmlBody += " </td></tr>";
                    } catch (Exception ex) {

                    }

                }

                htmlBody += "</table><br/></div><div class=\"botstripdiv\"></div></div></body></html>";
            }

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (webView != null) {
                        // INVISIBLE keeps the view in layout so it can still be measured and
                        // drawn. The 500 ms delay gives the page time to render before the
                        // capture.
                        webView.setVisibility(View.INVISIBLE);
                        hideLoading();
                        // onPageFinished runs on the main thread, so this Handler posts the
                        // capture back to the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                captureView(view);
                            }
                        }, 500);

                    } else {
                        Toast.makeText(getActivity(), "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            webView.loadDataWithBaseURL(null, htmlBody, "text/HTML", "UTF-8", null);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }


    public final void captureView(View v) {

        try{

            // Measuring with UNSPECIFIED lets the WebView report its full content size. The bitmap
            // is then as large as the whole receipt rather than the visible area.
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap bitmapSend = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapSend);
            v.draw(canvas);
            saveAndShareBitmap(bitmapSend);
            v.destroyDrawingCache();


        }catch (Exception e){

        }finally {
            // Whether or not capture succeeds, the WebView is hidden and any active dialog is
            // dismissed. Capture failures are not reported to the user.
            webView.setVisibility(View.GONE);
            dismissActiveDialog();

        }


    }

    public final void saveAndShareBitmap(Bitmap mNewBitmap){
        try {
            Date now = new Date();
            android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

            File mFolder = new File(getActivity().getCacheDir(), "images");
            mFolder.mkdirs();

            // Uses the same folder and Date.toString() file naming as onActivityResult.
            File mFile = new File(mFolder + "/" + now + ".png");
            if (mFile.exists()) mFile.delete();
            FileOutputStream output = new FileOutputStream(mFile);

            // Compress into png format
            mNewBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();

            Uri uri = androidx.core.content.FileProvider.getUriForFile(getActivity(), "com.jalnolin.jkbmpay.fileprovider", mFile);
            if (uri != null) {
                Intent shear = new Intent();
                shear.setAction(Intent.ACTION_SEND);
                shear.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shear.putExtra(Intent.EXTRA_STREAM, uri);
                shear.setType("image/png");
                shear.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(shear, "Choose an app"));
            }
        }catch (Throwable e){
            FirebaseCrashlytics.getInstance().recordException(e);
            showErrorOnUi("Unable to share the receipt. Please try again.");
        }
    }
    /**
     * Renders SUMMARY maps as rows. A map with a MSG key becomes a single message row; any other
     * map becomes a label and value row with optional HINT and DTL lines.
     */
    public static class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Static, so the value passed to the most recently constructed adapter applies to every
         * SummaryAdapter binding rows after that.
         */
        public static boolean rightAlign= false;
        private static final int ITEM_ID = 1;
        private static final int MESSAGE_ID = 2;
        public ArrayList<HashMap<String, String>> items;

        public static class TextRowHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public TextView value;
            public TextView hint;
            public TextView detail;

            public TextRowHolder(View view) {
                super(view);
                label = (TextView) view.findViewById(R.id.keylabel);
                value = (TextView) view.findViewById(R.id.keyvalues);
                hint = (TextView) view.findViewById(R.id.keyhints);
                detail = (TextView) view.findViewById(R.id.keyDtl);
            }
        }

        public static class MessageRowHolder extends RecyclerView.ViewHolder {
            public TextView message;

            public MessageRowHolder(View view) {
                super(view);
                message = (TextView) view.findViewById(R.id.message);
            }
        }

        public SummaryAdapter(ArrayList<HashMap<String, String>> receiptItems, boolean rightAlign) {
            // The list is kept by reference, so changes the caller makes later appear on the next
            // bind.
            this.items = receiptItems;
            SummaryAdapter.rightAlign = rightAlign;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            int layoutId;
            switch (type) {
                case ITEM_ID:
                    layoutId = R.layout.lc_confirm_sub;
                    View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new TextRowHolder(root);
                case MESSAGE_ID:
                    layoutId = R.layout.lc_confirm_sub1;
                    View root1 = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new MessageRowHolder(root1);

            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case ITEM_ID:
                    bindTextRow((TextRowHolder) viewHolder, position);
                    break;
                case MESSAGE_ID:
                    bindMessageRow((MessageRowHolder) viewHolder, position);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Presence of the MSG key, not its value, chooses the message layout.
            if (items.get(position).containsKey("MSG")) {
                return MESSAGE_ID;
            } else {
                return ITEM_ID;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final void bindTextRow(TextRowHolder viewHolder, int position) {
            viewHolder.label.setTypeface(AppState.hintFont);
            viewHolder.label.setText(items.get(position).get("LABEL"));
            // Gravity is set only when rightAlign is true. Otherwise the views keep the gravity
            // they already have.
            if(rightAlign) {
                viewHolder.value.setGravity(Gravity.RIGHT);
                viewHolder.hint.setGravity(Gravity.RIGHT);
                viewHolder.detail.setGravity(Gravity.RIGHT);
            }
            // AMT equal to "1" marks an amount. VALUE is passed through
            // BankingBaseFragment.formatAmount, prefixed with a backtick and a space, and drawn in
            // amountFont.
            if ( items.get(position).containsKey("AMT")&& items.get(position).get("AMT").equalsIgnoreCase("1") ) {
                viewHolder.value.setText(("` ") + BankingBaseFragment.formatAmount(items.get(position).get("VALUE")));
                viewHolder.value.setTypeface(AppState.amountFont);
            } else {
                viewHolder.value.setText(items.get(position).get("VALUE"));
                viewHolder.value.setTypeface(AppState.bodyFont);
            }

            // The HINT and DTL views are made visible only when their key exists, and are hidden
            // otherwise.
            if (items.get(position).containsKey("HINT") ) {
                viewHolder.hint.setVisibility(View.VISIBLE);
                viewHolder.hint.setText(items.get(position).get("HINT"));
                viewHolder.hint.setTypeface(AppState.bodyFont);

            } else {
                viewHolder.hint.setVisibility(View.GONE);
            }

            if (items.get(position).containsKey("DTL") ) {
                viewHolder.detail.setVisibility(View.VISIBLE);
                viewHolder.detail.setText(items.get(position).get("DTL"));
                viewHolder.detail.setTypeface(AppState.bodyFont);

            } else {
                viewHolder.detail.setVisibility(View.GONE);
            }
        }

        public final void bindMessageRow(final MessageRowHolder viewHolder, final int position) {
            viewHolder.message.setTypeface(AppState.bodyFont);
            // Only the MSG text is shown; any other keys in the map are ignored.
            viewHolder.message.setText(items.get(position).get("MSG"));
        }
    }


}

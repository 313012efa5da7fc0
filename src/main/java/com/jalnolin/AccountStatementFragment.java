/*
 * Lets the user pick a savings account and a from/upto date range, then either asks the server to
 * generate a statement or downloads the statement data, renders it as an HTML page and prints that
 * page to a PDF file. Both buttons go through requestStatement, which checks that both date fields
 * are filled, and then requestService with a caller key; addRequestParams and onServiceResponse
 * branch on that same key. The chosen dates live in the year/month/day fields, which the two
 * picker listeners read and write, and in the two date texts, which are what is sent. Picking a
 * from date clears the upto date, so the upto date is always picked after the from date. For
 * downloads the response reaches loadStatementPage on the UI thread, which loads the page into the
 * WebView, and its onPageFinished callback then calls printWebViewOf.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountStatementFragment extends BankingBaseFragment implements View.OnClickListener {
    /**
     * Render target for the statement page; loadStatementPage installs the client whose
     * onPageFinished starts printing, so this must be bound in onCreateView first.
     */
    public WebView webView;

    /**
     * Reads the field at call time; the anonymous WebViewClient uses it, and a null result there
     * shows a toast instead of printing.
     */
    public static WebView getWebView(AccountStatementFragment fragment) {
        return fragment.webView;
    }

    /**
     * Last chosen from date, month zero-based as in Calendar; it seeds the from picker, and
     * fromYear decides which upper limit the upto picker gets.
     */
    public int fromYear;
    public int fromMonth;
    public int fromDay;

    public TextInputLayout fromDateLayout;
    public TextInputEditText fromDateEdit;

    /**
     * Last chosen upto date and the upto picker's start position; the picker callback sets it
     * before the range check, so it follows even a rejected pick.
     */
    public int uptoYear;
    public int uptoMonth;
    public int uptoDay;

    public TextInputLayout uptoDateLayout;
    public TextInputEditText uptoDateEdit;

    /**
     * Today's date, captured once in onCreateView and compared against fromYear and the from month
     * when the upto picker's limit is chosen.
     */
    public int currentYear;
    public int currentMonth;
    public int currentDay;

    public TextInputLayout tranTypeLayout;
    public TextInputEditText tranTypeEdit;
    public Spinner tranTypeSpinner;

    public AppCompatButton submitButton;
    public AppCompatButton downloadButton;
    public TextInputLayout debitAcLayout;
    public Spinner debitSpinner;
    public TextInputEditText debitAcEdit;

    /**
     * Parameter order is upto first, then from. The millisecond gap from minus upto is divided by
     * a day and truncated, and only a positive day count rejects the range. Example: from one day
     * after upto gives 86,400,000 ms, which is 1 day, so FALSE; equal dates give 0 and an upto
     * date after the from date gives a negative count, both TRUE.
     */
    public Boolean isDateRangeValid(Date uptoDate, Date fromDate) {
        Long differenceMillis = fromDate.getTime() - uptoDate.getTime();
        Long differenceDays = differenceMillis / (24 * 60 * 60 * 1000);
        if (differenceDays > 0) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View mMainView = inflater.inflate(R.layout.lc_account_statement, container, false /* attachToRoot */);

        fromDateLayout = mMainView.findViewById(R.id.fromDate);
        fromDateLayout.setTypeface(AppState.regularFont);
        uptoDateLayout = mMainView.findViewById(R.id.uptoDate);
        uptoDateLayout.setTypeface(AppState.regularFont);
        tranTypeLayout = mMainView.findViewById(R.id.tranType);
        tranTypeLayout.setTypeface(AppState.regularFont);
        fromDateEdit = mMainView.findViewById(R.id.edt_fromDate);
        uptoDateEdit = mMainView.findViewById(R.id.edt_uptoDate);
        debitAcLayout               = mMainView.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.regularFont);
        debitAcEdit = mMainView.findViewById(R.id.edt_debitAc);

        webView = mMainView.findViewById(R.id.webview);


        // Default range ends today; the upto fields also start at today so the upto picker opens
        // there.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        uptoYear = currentYear;
        uptoMonth = currentMonth;
        uptoDay = currentDay;
        // Upper limit for the from picker, fixed when the view is created, so no future from date
        // can be picked.
        Date currentDate = Calendar.getInstance().getTime();

        try {
            Calendar c = Calendar.getInstance();
            // Both defaults use the dd-MM-yyyy pattern that the upto listener and the request
            // parameters rely on.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
            String formattedUptoDate = df.format(c.getTime());
            uptoDateEdit.setText(formattedUptoDate);
            // Calendar handles month and year roll-over: from the 15th of March in a non-leap
            // year, 30 days back gives the 13th of February.
            c.add(Calendar.DATE, -30);
            String formattedFromDate = df.format(c.getTime());
            fromDateEdit.setText(formattedFromDate);
            // Read from the shifted calendar so the from picker opens on the default from date.
            fromYear = c.get(Calendar.YEAR);
            fromMonth = c.get(Calendar.MONTH);
            fromDay = c.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            // A formatting failure is only reported; the fields then keep whatever they held.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        tranTypeEdit = mMainView.findViewById(R.id.edt_tranType);
        tranTypeSpinner = mMainView.findViewById(R.id.tranTypeSpinner);
        downloadButton = mMainView.findViewById(R.id.btn_download);
        downloadButton.setTypeface(AppState.boldFont);
        submitButton = mMainView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.boldFont);
        downloadButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // With no key listener the fields cannot be typed into, so dates only come from the
        // pickers.
        fromDateEdit.setKeyListener(null);
        fromDateEdit.setOnTouchListener((v, event) -> {
            try {
                // Acting only on ACTION_UP opens one dialog per tap, and returning true consumes
                // the touch.
                if (MotionEvent.ACTION_UP == event.getAction() && isClickAllowed()) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
                        // Picker months are zero-based, hence month + 1; day 5 of month 0 becomes
                        // "05-01-" followed by the year.
                        String day_string = String.format("%02d", dayOfMonth);
                        String month_string = String.format("%02d", (month + 1));
                        fromDateEdit.setText(day_string + "-" + month_string + "-" + year);
                        // Clearing the upto date forces a fresh pick, because the upto picker's
                        // minimum and maximum are derived from the from date.
                        uptoDateEdit.setText("");
                        fromYear = year;
                        fromMonth = month;
                        fromDay = dayOfMonth;
                    }, fromYear, fromMonth, fromDay);
                    datePickerDialog.getDatePicker().setMaxDate(currentDate.getTime());
                    datePickerDialog.show();
                    return true;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Other touch actions, or taps refused by isClickAllowed, fall through to normal
            // handling.
            return false;
        });

        uptoDateEdit.setKeyListener(null);
        uptoDateEdit.setOnTouchListener((v, event) -> {
            try {
                if (MotionEvent.ACTION_UP == event.getAction() && isClickAllowed()) {

                    Calendar fromCalendar = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    // Parses the from text; if it is empty, parse throws ParseException, the outer
                    // catch reports it, and no dialog opens.
                    Date date = df.parse(String.valueOf(fromDateEdit.getText()));
                    fromCalendar.setTime(date);
                    // The from date's month, compared below with the current month.
                    int fromDateMonth = fromCalendar.get(Calendar.MONTH);
                    // The from date becomes the picker minimum, so an upto date before it cannot
                    // be chosen.
                    Date minDate = fromCalendar.getTime();
                    Date maxDate;

                    // Sets the upper limit. Same year as today: today. Earlier year: if the from
                    // month is not before the current month, today; otherwise the from date plus
                    // one year. Example: with today in March, a from date in January of an earlier
                    // year limits upto to that January date a year later, while a from date in
                    // June of an earlier year limits it to today.
                    if (fromYear == currentYear) {
                        maxDate = Calendar.getInstance().getTime();
                    } else {
                        if (fromDateMonth >= currentMonth) {
                            maxDate = Calendar.getInstance().getTime();
                        } else {
                            // minDate was taken before this add and getTime returns a separate
                            // Date, so the minimum stays at the from date.
                            fromCalendar.add(Calendar.YEAR, 1);
                            maxDate = fromCalendar.getTime();
                        }
                    }

                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
                        String day_string = String.format("%02d", dayOfMonth);
                        String month_string = String.format("%02d", (month + 1));
                        uptoYear = year;
                        uptoMonth = month;
                        uptoDay = dayOfMonth;
                        // An empty from date skips the range check and accepts the picked date as
                        // is.
                        if (String.valueOf(fromDateEdit.getText()).equalsIgnoreCase("")) {
                            uptoDateEdit.setText(day_string + "-" + month_string + "-" + year);
                        } else {
                            SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                            Date from_date = null;
                            try {
                                from_date = df1.parse(String.valueOf(fromDateEdit.getText()));
                                // Built without zero padding; the dd-MM-yyyy parser still reads
                                // "5-1-" plus a year as the 5th of January.
                                Date up_to_date = df1.parse(dayOfMonth + "-" + (month + 1) + "-" + year);
                                // Passes upto first and from second, matching isDateRangeValid's
                                // parameter order.
                                if (isDateRangeValid(up_to_date, from_date)) {
                                    uptoDateEdit.setText(day_string + "-" + month_string + "-" + year);
                                } else {
                                    // On rejection the upto text keeps its previous value.
                                    Toast.makeText(getActivity(), "Upto Date cannot be less than From Date", Toast.LENGTH_SHORT).show();
                                }
                            } catch (ParseException e) {

                            }
                        }

                    }, uptoYear, uptoMonth, uptoDay);
                    // Both limits are applied before show so the dialog opens already constrained.
                    datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                    datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
                    datePickerDialog.show();
                    return true;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        });

        debitSpinner = mMainView.findViewById(R.id.debitSpinner);
        String selectedAcc = "";
        // getArguments must return a Bundle here; SELECTED_ACC is optional and an absent key
        // leaves the preselection empty.
        if(getArguments().containsKey("SELECTED_ACC"))
            selectedAcc = getArguments().getString("SELECTED_ACC");
        // The account list is wired into the debit layout, edit and spinner, with the chosen
        // account's text later read from debitAcEdit for requests and the page header.
        setupSavingsAccountSpinner(debitAcLayout,debitAcEdit,debitSpinner, selectedAcc);
        return mMainView;
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String,String> acnMap){
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by isClickAllowed are dropped without any message.
        if (isClickAllowed()) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    // The caller key chosen here is what addRequestParams and onServiceResponse
                    // match on later.
                    requestStatement("generateAcntStmt");
                    break;
                case R.id.btn_download:
                    requestStatement("genAcntStmtDownload");
                    break;
            }
        }
    }

    /**
     * The from date is checked first, so with both fields empty only the from-date message
     * appears.
     */
    public final void requestStatement(String pCaller) {
        if (String.valueOf(fromDateEdit.getText()).equalsIgnoreCase("")) {
            showErrorOnUi("Please From Date");
        } else if (String.valueOf(uptoDateEdit.getText()).equalsIgnoreCase("")) {
            showErrorOnUi("Please Select Upto Date");
        } else {
            requestService(pCaller);
        }
    }
    @Override
    public void onServiceResponse(String pCaller, JSONObject jsonObject) {
        // When AppState.isLoggedIn() is false, the response is ignored and only the session-expired
        // message is shown.
        if(!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        // Keys are matched ignoring case, the same as in addRequestParams.
        if (pCaller.equalsIgnoreCase("generateAcntStmt")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Success shows the server's MESSAGE through the same display used for errors; a
                // missing MESSAGE prints as "null".
                showErrorOnUi(String.valueOf(jsonObject.get("MESSAGE")));
            }
        } else if (pCaller.equalsIgnoreCase("genAcntStmtDownload")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Posted to the UI thread because WebView methods must be called on the main
                // thread; getActivity must still return the host activity here.
                getActivity().runOnUiThread(() -> onStatementReceived(jsonObject));
            }
        }

    }

    private void onStatementReceived(JSONObject jsonObject) {
        loadStatementPage(jsonObject);
    }

    @Override
    public JSONObject addRequestParams(String pCaller, JSONObject request) {
        // Both keys send the account number with spaces removed and the two dates exactly as shown
        // in dd-MM-yyyy; only generateAcntStmt adds an empty TRAN_TYPE, and any other key returns
        // the request unchanged.
        if (pCaller.equalsIgnoreCase("generateAcntStmt")) {
            request.put("ACNT_NUMBER", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
            request.put("FROM_DATE", fromDateEdit.getText().toString());
            request.put("UPTO_DATE", uptoDateEdit.getText().toString());
            request.put("TRAN_TYPE", "");
        } else if (pCaller.equalsIgnoreCase("genAcntStmtDownload")) {
            request.put("ACNT_NUMBER", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
            request.put("FROM_DATE", fromDateEdit.getText().toString());
            request.put("UPTO_DATE", uptoDateEdit.getText().toString());
        }

        return request;
    }

    /**
     * Builds the whole page as one string: template asset, header with customer and branch tables,
     * opening balance row, one row per transaction, totals row and footers. A response without
     * CUST_INFO or TDTLS, or a transaction without TT, throws and is reported by the final catch,
     * so no page loads and nothing is printed.
     */
    public final void loadStatementPage(JSONObject statementResponse) {
        try {
            Date c = new Date();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = df.format(c);
            JSONObject custInfo = (JSONObject) statementResponse.get("CUST_INFO");
            String cusName = "";
            String cusShortName = "";
            String cusAddr = "";
            String cusMob = "";
            String cusEmail = "";
            String cusAcType = "";
            String cusId = "";
            String cusCredAmt = "";
            String cusDebAmt = "";
            String cusBrnName = "";
            String cusBrnAddr = "";
            String cusBrnId = "";
            String cusBrnIFSC = "";
            String cusBrnMICR = "";
            String cusBrnPhone = "";
            String cusBrnEmail = "";
            String cusOpenBal = "";
            String cusCloseBal = "";
            String cusImFooter = "";
            String cusFnFooter = "";

            // Every field is optional; a missing key leaves an empty string in the page.
            if (custInfo.containsKey("CUSTOMER_NAME"))
                cusName = custInfo.get("CUSTOMER_NAME").toString();
            if (custInfo.containsKey("SHORT_NAME"))
                cusShortName = custInfo.get("SHORT_NAME").toString();
            if (custInfo.containsKey("CUSTOMER_ADDRESS_LINE1"))
                cusAddr = custInfo.get("CUSTOMER_ADDRESS_LINE1").toString();
            // Address lines are joined with CRLF, which the HTML renderer shows as spaces rather
            // than line breaks.
            if (custInfo.containsKey("CUSTOMER_ADDRESS_LINE2"))
                cusAddr += "\r\n" + custInfo.get("CUSTOMER_ADDRESS_LINE2").toString();
            if (custInfo.containsKey("CUSTOMER_ADDRESS_LINE3"))
                cusAddr += "\r\n" + custInfo.get("CUSTOMER_ADDRESS_LINE3").toString();
            if (custInfo.containsKey("CUSTOMER_ADDRESS_LINE4"))
                cusAddr += "\r\n" + custInfo.get("CUSTOMER_ADDRESS_LINE4").toString();
            if (custInfo.containsKey("CUSTOMER_ADDRESS_LINE5"))
                cusAddr += "\r\n" + custInfo.get("CUSTOMER_ADDRESS_LINE5").toString();
            if (custInfo.containsKey("CUSTOMER_MOBILE_NUMBER"))
                cusMob = custInfo.get("CUSTOMER_MOBILE_NUMBER").toString();
            if (custInfo.containsKey("CUSTOMER_CODE"))
                cusId = custInfo.get("CUSTOMER_CODE").toString();
            if (custInfo.containsKey("CUSTOMER_ACNT_TYPE"))
                cusAcType = custInfo.get("CUSTOMER_ACNT_TYPE").toString();
            if (custInfo.containsKey("CUSTOMER_CUST_EMAIL_ID"))
                cusEmail = custInfo.get("CUSTOMER_CUST_EMAIL_ID").toString();
            // Totals, balances and footers come from the top level of the response, not from
            // CUST_INFO.
            if (statementResponse.containsKey("totalCreditAmount"))
                cusCredAmt = statementResponse.get("totalCreditAmount").toString();
            if (statementResponse.containsKey("totalDebitAmount"))
                cusDebAmt = statementResponse.get("totalDebitAmount").toString();
            if (custInfo.containsKey("MBRN_ADDR1"))
                cusBrnAddr = custInfo.get("MBRN_ADDR1").toString();
            if (custInfo.containsKey("MBRN_ADDR2"))
                cusBrnAddr += "\r\n" + custInfo.get("MBRN_ADDR2").toString();
            if (custInfo.containsKey("MBRN_ADDR3"))
                cusBrnAddr += "\r\n" + custInfo.get("MBRN_ADDR3").toString();
            if (custInfo.containsKey("MBRN_ADDR4"))
                cusBrnAddr += "\r\n" + custInfo.get("MBRN_ADDR4").toString();
            if (custInfo.containsKey("MBRN_ADDR5"))
                cusBrnAddr += "\r\n" + custInfo.get("MBRN_ADDR5").toString();
            if (custInfo.containsKey("MBRN_CODE"))
                cusBrnId = custInfo.get("MBRN_CODE").toString();
            if (custInfo.containsKey("MBRN_NAME"))
                cusBrnName = custInfo.get("MBRN_NAME").toString();
            if (custInfo.containsKey("MBRN_IFSC"))
                cusBrnIFSC = custInfo.get("MBRN_IFSC").toString();
            if (custInfo.containsKey("MBRN_MICR"))
                cusBrnMICR = custInfo.get("MBRN_MICR").toString();
            if (custInfo.containsKey("MBRN_PHONE"))
                cusBrnPhone = custInfo.get("MBRN_PHONE").toString();
            if (custInfo.containsKey("MBRN_EMAIL_ID"))
                cusBrnEmail = custInfo.get("MBRN_EMAIL_ID").toString();
            if (statementResponse.containsKey("OPENING_BAL"))
                cusOpenBal = statementResponse.get("OPENING_BAL").toString();
            if (statementResponse.containsKey("CLOSING_BAL"))
                cusCloseBal = statementResponse.get("CLOSING_BAL").toString();
            if (statementResponse.containsKey("IMMEDIATE_FOOTER"))
                cusImFooter = statementResponse.get("IMMEDIATE_FOOTER").toString();
            if (statementResponse.containsKey("FINAL_FOOTER"))
                cusFnFooter = statementResponse.get("FINAL_FOOTER").toString();
            String acc_statement = "";
            BufferedReader br = null;
            try {
                // A failure to open or read the template is ignored and the page is built without
                // it.
                InputStream inputStream = requireActivity().getAssets().open("jk_acc_stmt.txt");
                br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine drops line terminators, so the template lines are joined with no
                    // separators.
                    acc_statement += line;
                }
            } catch (IOException e) {

            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }

            }

            // The doctype and html tag precede the template text, and the markup appended below
            // ends by closing body and html.
            acc_statement = "<!DOCTYPE html><html lang=\"en\">" + acc_statement;
            acc_statement += "<p><center>Statement for account number " + String.valueOf(debitAcEdit.getText()) + " Between " + String.valueOf(fromDateEdit.getText()) + " and " + String.valueOf(uptoDateEdit.getText()) + "</center></p>\n" +
                    "<br/>" +
                    "<div>" +
                    "<div class=\"box1\">" +
                    "<table>" +
                    "<tr><td>Customer ID</td><td>" + cusId + "</td></tr>" +

                    "<tr><td>Name</td><td>" + cusName + "</td></tr>" +

                    "<tr><td>Address</td><td>" + cusAddr + "</td></tr>" +
                    "<tr><td>A/c Type</td><td>" + cusAcType + "</td></tr>" +
                    "<tr><td>Mobile No.</td><td>" + cusMob + "</td></tr>" +
                    "<tr><td>E-Mail ID</td><td>" + cusEmail + "</td></tr>" +
                    "<tr><td></td><td></td></tr>" +
                    "</table>" +
                    "</div>" +
                    "<div class=\"box2\">" +
                    "<table>" +
                    "<tr><td>Branch Code</td><td>" + cusBrnId + "</td></tr>" +
                    "<tr><td>Branch Name</td><td>" + cusBrnName + "</td></tr>" +
                    "<tr><td>Address</td><td>" + cusBrnAddr + "</td></tr>" +
                    "<tr><td>IFSC Code</td><td>" + cusBrnIFSC + "</td></tr>" +
                    "<tr><td>MICR Code</td><td>" + cusBrnMICR + "</td></tr>" +
                    "<tr><td>Phone No.</td><td>" + cusBrnPhone + "</td></tr>" +
                    "<tr><td>E-Mail ID</td><td>" + cusBrnEmail + "</td></tr>" +
                    "</table>" +
                    "</div>" +
                    "</div>" +
                    "<div class=\"box3\">" +
                    "<table>" +
                    "<thead><tr><th width=\"15%\">Date</th><th width=\"30%\">Particulars</th><th width=\"15%\">Withdrawals</th><th width=\"10%\">Deposits</th><th width=\"10%\">Balance</th></tr></thead><br/><tbody>";
            // The label sits in the Withdrawals column and the amount in the Balance column.
            acc_statement += "<tr><td></td><td></td><td>Opening Balance</td><td></td><td>" + cusOpenBal + "</td></tr>\n";
            // Each TDTLS entry supplies TD date, TN particulars, TA amount and TB running balance,
            // in response order.
            JSONArray tdtls = (JSONArray) statementResponse.get("TDTLS");
            Iterator i = tdtls.iterator();
            while (i.hasNext()) {
                JSONObject slice = (JSONObject) i.next();
                // TT "D" puts TA under Withdrawals; any other TT value puts it under Deposits.
                // Example: TT "D" with TA 500 fills the third cell and leaves the fourth empty.
                if (slice.get("TT").toString().equals("D")) {
                    acc_statement += "<tr><td>" + slice.get("TD") + "</td><td>" + slice.get("TN") + "</td><td>" + slice.get("TA") + "</td><td></td><td>" + slice.get("TB") + "</td></tr>\n";
                } else {
                    acc_statement += "<tr><td>" + slice.get("TD") + "</td><td>" + slice.get("TN") + "</td><td></td><td>" + slice.get("TA") + "</td><td>" + slice.get("TB") + "</td></tr>\n";
                }
            }
            // Debit total goes under Withdrawals, credit total under Deposits and closing balance
            // under Balance, mirroring the per-row columns.
            acc_statement += "<tr><td style=\"color: black; border-top: 1px solid lightgrey; border-bottom: 1px solid lightgrey;\"><b>Total</b></td><td style=\"color: black; border-top: 1px solid lightgrey; border-bottom: 1px solid lightgrey;\"></td><td style=\"color: black; border-top: 1px solid lightgrey; border-bottom: 1px solid lightgrey;\"><b>" + cusDebAmt + "</b></td><td style=\"color: black; border-top: 1px solid lightgrey; border-bottom: 1px solid lightgrey;\"><b>" + cusCredAmt + "</b></td><td style=\"color: black; border-top: 1px solid lightgrey; border-bottom: 1px solid lightgrey;\"><b>" + cusCloseBal + "</b></td></tr>\n";
            acc_statement += "</tbody></table><br/><br/><br/><div style=\"text-align:center;font-size:12px;\">" + cusImFooter + "</div><br/><br/><br/><br/><div style=\"text-align:center;font-size:12px;\">" + cusFnFooter + "</div></div></div><div class=\"botstripdiv\"></div></body></html>";

            // The client is set before loading so that onPageFinished fires for this page and
            // prints it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (getWebView(AccountStatementFragment.this) != null) {
                        // The millisecond timestamp keeps file names distinct between downloads,
                        // e.g. AccountStmt_ followed by the epoch milliseconds and ".pdf".
                        printWebViewOf(getWebView(AccountStatementFragment.this), " ", "AccountStmt_" + (System.currentTimeMillis()) + ".pdf");
                    } else
                        Toast.makeText(getActivity(), "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
                }

            });
            // No base URL is given, so the page must carry its own styles inline or through the
            // template.
            webView.loadDataWithBaseURL(null, acc_statement, "text/HTML", "UTF-8", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Prints the WebView's current content as a PDF on A3 paper at 600 dpi with no margins. The
     * job name is a fixed prefix plus jobType, and the file goes into a subdirectory of the app
     * cache under fileName.
     */
    public final void printWebViewOf(WebView originalWebView, String jobType, String fileName) {
        String jobName = "Northwind Mobile_" + jobType;
        PrintAttributes printAttributes = new PrintAttributes.Builder().
                setMediaSize(PrintAttributes.MediaSize.ISO_A3).
                setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();

        File newFile = new File(getActivity().getCacheDir(), "JKBmPay");
        // mkdirs only returns false if the directory already exists, and that result is not
        // checked.
        newFile.mkdirs();
        PrintDocumentAdapter documentAdapter = originalWebView.createPrintDocumentAdapter(jobName);
        // The adapter, attributes, target directory and file name are handed to PdfPrintHelper,
        // which writes the file.
        new PdfPrintHelper(printAttributes).printToFile(getActivity(), documentAdapter, newFile, fileName);

    }

}

/*
 * Lets the user pick a from date and an upto date, defaulting to the 30 days ending today, fetch
 * donation history for that range and print a certificate for any row. Submitting sends
 * getDonationHistory, and addRequestParams fills each request body from the date texts or from
 * serviceRefNumber. onServiceResponse copies DONHISTDTLS entries into items, which the adapter
 * shares. A row's receipt button reports its position to onAction, which sends donationCertificate
 * for that row's reference number. The returned HTML is loaded into the WebView and, once the page
 * finishes, printed to a timestamped PDF in the cache directory.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DonationHistoryFragment extends BankingBaseFragment implements View.OnClickListener, ServiceCallback {

    public TextView periodLabel;
    public TextInputLayout fromDateLayout, uptoDateLayout;
    public TextInputEditText fromDateEdit, uptoDateEdit;
    /**
     * Months in these fields are 0-based, as Calendar and DatePickerDialog give them; the +1 is
     * added only when text is built. The from fields seed the from picker, and fromYear also helps
     * choose the upto picker's maximum.
     */
    public int currentYear, currentMonth, currentDay, fromYear, fromMonth, fromDay, uptoMonth, uptoDay, uptoYear;
    public WebView webView;
    public RecyclerView recyclerView;
    public DonationAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * The adapter holds this same list, so the rows on screen change only after
     * notifyDataSetChanged is posted.
     */
    public ArrayList<DonationRecord> items = new ArrayList<>();
    public ServiceCallback receiptListener;
    /**
     * Set just before the certificate request so addRequestParams can send it.
     */
    public String serviceRefNumber = "";
    /**
     * Holds the last htmlData received, which is also passed straight to loadCertificate.
     */
    public String certificateHtml = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_donation_history, container, false);

        // Handed to the adapter, so receipt taps come back to onAction here.
        receiptListener = this;

        periodLabel = view.findViewById(R.id.lblperiod);
        periodLabel.setTypeface(AppState.regularTypeface);
        fromDateLayout = view.findViewById(R.id.fromDate);
        fromDateLayout.setTypeface(AppState.regularTypeface);
        uptoDateLayout = view.findViewById(R.id.uptoDate);
        uptoDateLayout.setTypeface(AppState.regularTypeface);
        fromDateEdit = view.findViewById(R.id.edt_fromDate);
        uptoDateEdit = view.findViewById(R.id.edt_uptoDate);
        AppCompatButton submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.buttonTypeface);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        submitButton.setOnClickListener(this);

        webView = view.findViewById(R.id.webview);
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
        currentDay = c.get(Calendar.DAY_OF_MONTH);

        // The upto picker opens on today until a date is chosen there.
        uptoMonth = currentMonth;
        uptoDay = currentDay;
        uptoYear = currentYear;

        final Date today = Calendar.getInstance().getTime();
        try {
            // Both fields hold dd-MM-yyyy text. The upto handlers parse this pattern back and the
            // history request sends it as shown, so all three must use the same pattern.
            SimpleDateFormat dtFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
            Calendar tempCal = Calendar.getInstance();
            uptoDateEdit.setText(dtFormat.format(tempCal.getTime()));
            // Subtracting 30 days rolls the month and year back as needed, so the default range
            // can start in the previous year. The from fields are read after the shift, so the
            // from picker opens on that start date.
            tempCal.add(Calendar.DATE, -30);
            fromDateEdit.setText(dtFormat.format(tempCal.getTime()));

            fromYear = tempCal.get(Calendar.YEAR);
            fromMonth = tempCal.get(Calendar.MONTH);
            fromDay = tempCal.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // With no key listener the keyboard cannot edit the text; dates change only through the
        // pickers opened on touch.
        fromDateEdit.setKeyListener(null);
        // today is fixed once here, so the from picker's maximum stays at the moment the view was
        // created.
        fromDateEdit.setOnTouchListener((v, event) -> onFromDateTouch(today, v, event));


        uptoDateEdit.setKeyListener(null);
        uptoDateEdit.setOnTouchListener((v, event) -> onUptoDateTouch(v, event));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DonationAdapter(items, receiptListener, getActivity());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onServiceResponse(String apiRequest, JSONObject response) {
        // When the session is not active, every response is dropped after the expiry message,
        // whatever its request id.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else {
            if (apiRequest.equalsIgnoreCase("getDonationHistory")) {
                // An error reported by hasError is shown instead of reading the response.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else if (response.containsKey("DONHISTDTLS")) {

                    JSONArray jsonArray = (JSONArray) response.get("DONHISTDTLS");
                    // An empty array, like a missing DONHISTDTLS key, leaves items untouched, so
                    // rows from the previous search stay on screen.
                    if (jsonArray.size() > 0) {
                        items.clear();
                        Iterator i = jsonArray.iterator();
                        while (i.hasNext()) {
                            DonationRecord data = new DonationRecord();
                            JSONObject historyObject = (JSONObject) i.next();
                            // String.valueOf turns a missing key into the text null rather than a
                            // null reference.
                            data.setTrustAddress(String.valueOf(historyObject.get("TADDR")));
                            data.setDebitAccount(String.valueOf(historyObject.get("DB")));
                            data.setReferenceNumber(String.valueOf(historyObject.get("SRN")));
                            data.setAmount(String.valueOf(historyObject.get("TA")));
                            data.setTransactionDate(String.valueOf(historyObject.get("TD")));
                            data.setBeneficiary(String.valueOf(historyObject.get("BEN")));
                            items.add(data);
                        }
                        // items is rebuilt on the thread that delivered the response; only showing
                        // the list and notifying the adapter is posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

            } else if (apiRequest.equalsIgnoreCase("donationCertificate")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A success response without htmlData changes nothing and prints
                            // nothing.
                            if (response.containsKey("htmlData")) {
                                certificateHtml = String.valueOf(response.get("htmlData"));
                                loadCertificate(certificateHtml);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> serviceParam) {
    }

    /**
     * The action text is not examined, so any call requests a certificate. value must be a decimal
     * index inside items, or parseInt or get throws.
     */
    @Override
    public void onAction(String action, String value) {
        // value carries the row position as text, set by the adapter's click listener.
        int position = Integer.parseInt(value);
        // This must be set before sendRequest, since addRequestParams reads this field.
        serviceRefNumber = items.get(position).getReferenceNumber();
        sendRequest("donationCertificate");
    }

    /**
     * Binds each DonationRecord to a row of lc_donation_history_sub. Receipt taps are reported to
     * the ServiceCallback with action RECEIPT and the row index as text.
     */
    public static class DonationAdapter extends RecyclerView.Adapter<DonationAdapter.DonationViewHolder> {
        public final List<DonationRecord> items;
        public ServiceCallback receiptListener;
        public Context context;

        public DonationAdapter(List<DonationRecord> items, ServiceCallback receiptListener, Context context) {
            this.items = items;
            this.receiptListener = receiptListener;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(DonationViewHolder holder, int position) {
            // Every bind sets all thirteen typefaces again: the amount value uses
            // currencyTypeface, the button uses buttonTypeface and the rest use regularTypeface.
            DonationViewHolder.getTransId(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTxtTransId(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTransDate(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTxtTransDate(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getDonorAccNo(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTxtDonorAccNo(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTrustName(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTxtTrustName(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTrustAddress(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTxtTrustAddress(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getAmount(holder).setTypeface(AppState.regularTypeface);
            DonationViewHolder.getTxtAmount(holder).setTypeface(AppState.currencyTypeface);
            DonationViewHolder.getReceiptButton(holder).setTypeface(AppState.buttonTypeface);

            DonationViewHolder.getTxtTransId(holder).setText(items.get(position).getReferenceNumber());
            DonationViewHolder.getTxtTransDate(holder).setText(items.get(position).getTransactionDate());
            DonationViewHolder.getTxtDonorAccNo(holder).setText(items.get(position).getDonorAccount());
            DonationViewHolder.getTxtTrustName(holder).setText(items.get(position).getTrustName());
            DonationViewHolder.getTxtTrustAddress(holder).setText(items.get(position).getTrustAddress());
            // The amount text is the stored string after a backtick and a space, drawn in
            // currencyTypeface.
            DonationViewHolder.getTxtAmount(holder).setText("` " + items.get(position).getAmount());

            // The tag is rewritten on each bind, so a recycled button reports the row it now
            // shows. The shared listener reads the tag back and unboxes it to an int.
            DonationViewHolder.getReceiptButton(holder).setTag(position);
            DonationViewHolder.getReceiptButton(holder).setOnClickListener(onReceiptClick);
        }

        @Override
        public DonationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_donation_history_sub, parent, false);
            return new DonationViewHolder(view);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * One listener serves all rows, and a tap passes the tagged position on only when
         * isClickAllowed returns true.
         */
        private View.OnClickListener onReceiptClick = view -> {
            int position = (int) view.getTag();
            if (isClickAllowed()) {
                receiptListener.onAction("RECEIPT", String.valueOf(position));
            }
        };

        /**
         * Finds the thirteen row views once, when the holder is created; the static getters hand
         * them to onBindViewHolder.
         */
        public static class DonationViewHolder extends RecyclerView.ViewHolder {
            public TextView transId, txtTransId, transDate, txtTransDate, donorAccNo, txtDonorAccNo, trustName, txtTrustName;
            public TextView trustAddress, txtTrustAddress, amount, txtAmount;
            public AppCompatButton receiptButton;

            public DonationViewHolder(View itemView) {
                super(itemView);
                transId = itemView.findViewById(R.id.transid);
                txtTransId = itemView.findViewById(R.id.txttransid);
                transDate = itemView.findViewById(R.id.transdate);
                txtTransDate = itemView.findViewById(R.id.txttransdate);
                donorAccNo = itemView.findViewById(R.id.donor_acc_no);
                txtDonorAccNo = itemView.findViewById(R.id.txtdonor_acc_no);
                trustName = itemView.findViewById(R.id.trust_name);
                txtTrustName = itemView.findViewById(R.id.txttrust_name);
                trustAddress = itemView.findViewById(R.id.trust_address);
                txtTrustAddress = itemView.findViewById(R.id.txttrust_address);
                amount = itemView.findViewById(R.id.amount);
                txtAmount = itemView.findViewById(R.id.txtamount);
                receiptButton = itemView.findViewById(R.id.btn_receipt);
            }

            public static TextView getTrustName(DonationViewHolder holder) {
                return holder.trustName;
            }

            public static TextView getTxtTrustName(DonationViewHolder holder) {
                return holder.txtTrustName;
            }

            public static TextView getTrustAddress(DonationViewHolder holder) {
                return holder.trustAddress;
            }

            public static TextView getTxtTrustAddress(DonationViewHolder holder) {
                return holder.txtTrustAddress;
            }

            public static TextView getAmount(DonationViewHolder holder) {
                return holder.amount;
            }

            public static TextView getTxtAmount(DonationViewHolder holder) {
                return holder.txtAmount;
            }

            public static AppCompatButton getReceiptButton(DonationViewHolder holder) {
                return holder.receiptButton;
            }

            public static TextView getTransId(DonationViewHolder holder) {
                return holder.transId;
            }

            public static TextView getTxtTransId(DonationViewHolder holder) {
                return holder.txtTransId;
            }

            public static TextView getTransDate(DonationViewHolder holder) {
                return holder.transDate;
            }

            public static TextView getTxtTransDate(DonationViewHolder holder) {
                return holder.txtTransDate;
            }

            public static TextView getDonorAccNo(DonationViewHolder holder) {
                return holder.donorAccNo;
            }

            public static TextView getTxtDonorAccNo(DonationViewHolder holder) {
                return holder.txtDonorAccNo;
            }
        }
    }

    /**
     * Each call installs a new WebViewClient before loading, so the print step runs for the page
     * loaded here. The HTML is loaded with no base URL and no history URL.
     */
    public final void loadCertificate(String certificateHtml) {
        try {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The toast shows only if the webView field is null when the page finishes.
                    // The view that gets printed is the field, not the view argument.
                    if (webView != null) {
                        Calendar cal = Calendar.getInstance();
                        // The yyyyMMddHHmmss stamp names both the print job and the PDF, so two
                        // receipts printed in the same second get the same file name.
                        SimpleDateFormat dt = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
                        String timestamp = dt.format(cal.getTime());
                        printWebView(webView, timestamp, "DonationReceipt_" + timestamp + ".pdf");
                    } else {
                        Toast.makeText(getActivity(), "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            webView.loadDataWithBaseURL(null, certificateHtml, "text/HTML", "UTF-8", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds print attributes for A3 paper at 600 by 600 dpi with no margins, and creates a
     * SampleBankWallet folder under the cache directory if it is missing. It then hands the
     * WebView's print adapter to PdfPrinter to write fileName there; imgSN is used only in the job
     * name.
     */
    public final void printWebView(WebView webView, String imgSN, String fileName) {
        String jobName = "SampleBank Wallet_" + imgSN;
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A3)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        File file = new File(getActivity().getCacheDir(), "SampleBankWallet");
        file.mkdirs();
        PdfPrinter pdfPrinter = new PdfPrinter(attributes);
        pdfPrinter.print(getActivity(), webView.createPrintDocumentAdapter(jobName), file, fileName);
    }

    /**
     * Every request id goes through requestService by way of this wrapper.
     */
    public final void sendRequest(String requestId) {
        requestService(requestId);
    }

    @Override
    public JSONObject addRequestParams(String requestId, JSONObject params) {
        if (requestId.equalsIgnoreCase("getDonationHistory")) {
            params.put("TXN_NUM", "");
            params.put("ACCOUNT_NUMBER", "");
            params.put("FROM_AMT", "");
            params.put("TO_AMT", "");
            params.put("STATUS", "");
            params.put("FB_STATUS", "");
            params.put("SERVICE_CODE", "TPACDTRF");
            params.put("FROM_DATE", String.valueOf(fromDateEdit.getText()));
            params.put("TO_DATE", String.valueOf(uptoDateEdit.getText()));
        } else if (requestId.equalsIgnoreCase("donationCertificate")) {
            params.put("SRV_REF_NUMBER", serviceRefNumber);
        }
        return params;
    }


    /**
     * Only ACTION_UP opens the picker, and it then returns true to consume the event. Other
     * actions, a refused click and an exception all return false. The picker opens on the stored
     * from date and cannot go past today.
     */
    private boolean onFromDateTouch(Date today, View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(getActivity(),
                        (datePicker, year, month, dayOfMonth) -> onFromDateSet(datePicker, year, month, dayOfMonth),
                        fromYear, fromMonth, fromDay);
                fromDatePickerDialog.getDatePicker().setMaxDate(today.getTime());
                fromDatePickerDialog.show();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * month arrives 0-based, so day 5 with month index 2 becomes 05-03 followed by the year.
     * Clearing the upto text makes onClick refuse to submit until an upto date is picked against
     * the new start.
     */
    private void onFromDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        String dayString = String.format("%02d", dayOfMonth);
        String monthString = String.format("%02d", (month + 1));
        fromDateEdit.setText(dayString + "-" + monthString + "-" + year);
        uptoDateEdit.setText("");
        fromYear = year;
        fromMonth = month;
        fromDay = dayOfMonth;
    }

    /**
     * The minimum is the from date parsed from its text; empty or malformed text makes parse
     * throw, so no picker opens and the method returns false. The maximum is today when fromYear
     * is the current year or the from month is not before the current month, and otherwise one
     * year after the from date. For example, with current month index 5 and a from date in an
     * earlier year, month index 2 gives from plus one year, while month index 8 gives today.
     */
    private boolean onUptoDateTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                c.setTime(dateFormat.parse(String.valueOf(fromDateEdit.getText())));
                int selectedMonth = c.get(Calendar.MONTH);
                Date minDate = c.getTime();
                Date maxDate;
                if (fromYear == currentYear) {
                    c = Calendar.getInstance();
                    maxDate = c.getTime();
                } else {
                    if (selectedMonth >= currentMonth) {
                        c = Calendar.getInstance();
                        maxDate = c.getTime();
                    } else {
                        c.add(Calendar.YEAR, 1);
                        maxDate = c.getTime();
                    }
                }
                // The picker starts at the last chosen upto date, or at today if none was chosen,
                // not at the minimum.
                DatePickerDialog uptoDatePickerDialog = new DatePickerDialog(getActivity(),
                        (datePicker, year, monthOfYear, dayOfMonth) -> onUptoDateSet(datePicker, year, monthOfYear, dayOfMonth),
                        uptoYear, uptoMonth, uptoDay);
                uptoDatePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                uptoDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
                uptoDatePickerDialog.show();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * The chosen date is saved to the upto fields before the order check, so a rejected date still
     * becomes the next starting point of the upto picker.
     */
    private void onUptoDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        String dayString = String.format("%02d", dayOfMonth);
        String monthString = String.format("%02d", (monthOfYear + 1));

        uptoYear = year;
        uptoMonth = monthOfYear;
        uptoDay = dayOfMonth;

        if (String.valueOf(fromDateEdit.getText()).equalsIgnoreCase("")) {
            uptoDateEdit.setText(dayString + "-" + monthString + "-" + year);
        } else {
            // A ParseException is caught, which leaves the upto text as it was and shows no
            // message.
            try {
                final SimpleDateFormat dateFormat_ymd = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                Date fromDate = dateFormat_ymd.parse(String.valueOf(fromDateEdit.getText()));
                // This string has no zero padding, for example 5-3 followed by the year. It still
                // parses because SimpleDateFormat ignores the count of d and M letters when
                // parsing numbers.
                Date uptoDate = dateFormat_ymd.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                if (isDateOrderValid(uptoDate, fromDate)) {
                    uptoDateEdit.setText(dayString + "-" + monthString + "-" + year);
                } else {
                    Toast.makeText(getActivity(), "Upto Date cannot be less than From Date",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (ParseException e) {
                // DO nothing
            }
        }
    }

    /**
     * Returns false only when fromDate is at least one whole day after uptoDate. The millisecond
     * gap is divided by 86,400,000 and truncated, so a gap of 172,800,000 gives 2 and false. A
     * 23-hour gap gives 0 and true, and so does any upto on or after from.
     */
    public Boolean isDateOrderValid(Date uptoDate, Date fromDate) {
        long diff = fromDate.getTime() - uptoDate.getTime();
        if ((diff / (24 * 60 * 60 * 1000)) > 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Only btn_submit is handled. An empty from text is reported before an empty upto text, and
     * the history request goes out only when both are filled.
     */
    @Override
    public void onClick(View view) {
        if (isClickAllowed()) {
            switch (view.getId()) {
                case R.id.btn_submit:
                    if (String.valueOf(fromDateEdit.getText()).equalsIgnoreCase("")) {
                        showErrorOnUi("Please Select From Date");
                    } else if (String.valueOf(uptoDateEdit.getText()).equalsIgnoreCase("")) {
                        showErrorOnUi("Please Select Upto Date");
                    } else {
                        sendRequest("getDonationHistory");
                    }
                    break;
            }
        }
    }
}

/*
 * Shows the details of one fee instalment and, for paid ones, fetches and opens a PDF receipt.
 * onViewCreated fills the header from a pipe-separated VALUES argument. It also turns the
 * FEE_OBJECT JSON argument into two things: the feeItems list that FeeDetailAdapter shows, and the
 * feeDetails string. Tapping the share layout calls sendRequest with getPaymentReceipt, the action
 * that addRequestParams fills from the displayed text and the saved fields. onServiceResponse
 * stores the returned Base64 receipt and hands it to showReceiptPdf on the UI thread, which writes
 * it to the cache and opens it in a PDF viewer.
 */
package com.jalnolin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

//Fee Transaction Details
public class FeeTransactionDetailsFragment extends BankingBaseFragment implements ServiceCallback {

    public TextView amountToPay, amountToPayLabel;
    public TextView fine, fineLabel;
    public LinearLayout shareLayout;
    public TextView startDate, startDateLabel;
    public TextView endDateWithoutFine, endDateWithoutFineLabel;
    public TextView endDate, endDateLabel;
    public TextView paid, paidLabel;
    public TextView tranId, tranIdLabel;
    public TextView tranDate, tranDateLabel, shareInfoLabel;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public FeeDetailAdapter adapter;
    /**
     * Shared by reference with the adapter created in onViewCreated, so clearing and adding here
     * changes what the RecyclerView lists.
     */
    public ArrayList<FeeDetail> feeItems = new ArrayList<>();
    public WebView webView;
    public ServiceCallback callback;
    /**
     * Filled in onViewCreated and later sent with the receipt request. feeDetails holds key@value
     * pairs joined by '|'. tranDateText comes from field 6 of VALUES. instalment comes from field
     * 8, and only when the entry is paid.
     */
    public String feeDetails = "", tranDateText = "", instalment = "";
    /**
     * Base64 PDF text from the last receipt response; read by showReceiptPdf.
     */
    public String receiptPdf = "";
    public TextView installmentDetailsLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_fee_transaction_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment acts as its own callback and is handed to the adapter below.
        callback = this;
        amountToPayLabel = view.findViewById(R.id.lblamount_to_pay);
        amountToPayLabel.setTypeface(AppState.fontLabel);
        amountToPay = view.findViewById(R.id.amount_to_pay);
        amountToPay.setTypeface(AppState.fontValue);
        fineLabel = view.findViewById(R.id.lblfine);
        fineLabel.setTypeface(AppState.fontLabel);
        fine = view.findViewById(R.id.fine);
        fine.setTypeface(AppState.fontValue);
        shareLayout = view.findViewById(R.id.shareLay);
        webView = view.findViewById(R.id.webview);
        // Drops anything the WebView kept from earlier pages and stops it reading from the cache
        // on later loads.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        startDateLabel = view.findViewById(R.id.lblstart_date);
        startDateLabel.setTypeface(AppState.fontLabel);
        startDate = view.findViewById(R.id.start_date);
        startDate.setTypeface(AppState.fontLabel);
        endDateWithoutFineLabel = view.findViewById(R.id.lblend_date_without_fine);
        endDateWithoutFineLabel.setTypeface(AppState.fontLabel);
        endDateWithoutFine = view.findViewById(R.id.end_date_without_fine);
        endDateWithoutFine.setTypeface(AppState.fontLabel);
        endDateLabel = view.findViewById(R.id.lblend_date);
        endDateLabel.setTypeface(AppState.fontLabel);
        endDate = view.findViewById(R.id.end_date);
        endDate.setTypeface(AppState.fontLabel);
        paidLabel = view.findViewById(R.id.lblpaid);
        paidLabel.setTypeface(AppState.fontLabel);
        paid = view.findViewById(R.id.paid);
        paid.setTypeface(AppState.fontLabel);
        tranIdLabel = view.findViewById(R.id.lbltran_id);
        tranIdLabel.setTypeface(AppState.fontLabel);
        tranId = view.findViewById(R.id.tran_id);
        tranId.setTypeface(AppState.fontLabel);
        tranDateLabel = view.findViewById(R.id.lbltran_date);
        tranDateLabel.setTypeface(AppState.fontLabel);
        tranDate = view.findViewById(R.id.tran_date);
        shareInfoLabel = view.findViewById(R.id.lblshareinfo);
        shareInfoLabel.setTypeface(AppState.fontShare);
        installmentDetailsLabel = view.findViewById(R.id.lblinstallment_details);
        installmentDetailsLabel.setTypeface(AppState.fontLabel);
        recyclerView = view.findViewById(R.id.recycleView);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Gets the same feeItems list object, not a copy, so the fee rows added below are what it
        // shows.
        adapter = new FeeDetailAdapter(feeItems, callback, getActivity());
        recyclerView.setAdapter(adapter);
        // The header is filled only when VALUES is present and non-empty; getArguments() must not
        // be null here.
        if (getArguments().getString("VALUES") != null && !getArguments().getString("VALUES").equalsIgnoreCase("")) {
            // VALUES fields by index: 0 amount, 1 fine, 2 start date, 3 end date without fine, 4
            // end date, 5 transaction id, 6 transaction date, 7 status, 8 instalment. split takes
            // a regex, so the pipe is escaped.
            String[] values = getArguments().getString("VALUES").split("\\|");
            amountToPay.setText("` " + formatAmount(values[0]));
            fine.setText("` " + formatAmount(values[1]));
            startDate.setText(values[2]);
            endDateWithoutFine.setText(values[3]);
            endDate.setText(values[4]);
            tranId.setText(values[5]);
            tranDateText = values[6];
            // Status PAID, in any letter case, shows the transaction id and date and the receipt
            // share option; any other status shows the unpaid view.
            if (values[7] != null && values[7].equalsIgnoreCase("PAID")) {
                if (values[8] != null)
                    instalment = values[8];
                paid.setText("Yes");
                tranDate.setTypeface(AppState.fontLabel);
                tranIdLabel.setText(getResources().getString(R.string.tran_id));
                tranDateLabel.setText(getResources().getString(R.string.tran_date));
                tranDate.setText(values[6]);
                shareLayout.setVisibility(View.VISIBLE);
            } else {
                // For unpaid entries the id and date rows are relabelled as priority and total,
                // and the date view shows amount plus fine.
                paid.setText("No");
                tranDate.setTypeface(AppState.fontValue);
                tranIdLabel.setText(getResources().getString(R.string.priority));
                tranDateLabel.setText(getResources().getString(R.string.total));
                // Reads the amounts back from the views just filled, so stripAmountFormatting must
                // turn the displayed text into something Double.valueOf accepts. For example, 1200
                // and 50 give 1250.0, which is then formatted for display.
                Double amountDue = Double.valueOf(stripAmountFormatting(String.valueOf(amountToPay.getText())));
                Double fineAmount = Double.valueOf(stripAmountFormatting(String.valueOf(fine.getText())));
                Double total = amountDue + fineAmount;
                DecimalFormat decimalFormat = new DecimalFormat("###.##");
                tranDate.setText("` " + formatAmount(String.valueOf(total)));
                // No receipt exists for an unpaid entry, so the share option is hidden.
                shareLayout.setVisibility(View.GONE);
                shareLayout.setOnKeyListener(null);
            }
        }
        // Reset so that a recreated view neither adds the fee rows a second time nor appends to an
        // old feeDetails string.
        feeItems.clear();
        feeDetails = "";
        JSONParser parser = new JSONParser();
        // FEE_OBJECT is a JSON object mapping each fee head to its amount.
        String jsonObject = getArguments().getString("FEE_OBJECT");
        try {
            JSONObject json = (JSONObject) parser.parse(jsonObject);
            // json-simple's JSONObject is a HashMap, so keys come in hash order rather than the
            // order they appear in the JSON text.
            Set set = json.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                FeeDetail feeDetail = new FeeDetail();
                feeDetail.setLabel(key);
                feeDetail.setValue(String.valueOf(json.get(key)));
                // Builds key@value pairs joined by '|'. For {"Tuition":1000,"Bus":200} the result
                // is Tuition@1000|Bus@200 or Bus@200|Tuition@1000, depending on iteration order.
                if (feeDetails.equalsIgnoreCase(""))
                    feeDetails = key + "@" + json.get(key);
                else
                    feeDetails = feeDetails + "|" + key + "@" + json.get(key);

                feeItems.add(feeDetail);
                // Re-sorted after each add, so the list stays in ascending order of value, and
                // every value must parse as an int. For example, 200 sorts before 1000 because 200
                // - 1000 is negative.
                Collections.sort(feeItems, new Comparator<FeeDetail>() {
                    @Override
                    public int compare(FeeDetail feeDetail, FeeDetail t1) {
                        return Integer.parseInt(feeDetail.getValue()) - Integer.parseInt(t1.getValue());
                    }
                });
            }
        } catch (ParseException e) {
        }
        // The listener is set whatever the status, but the layout is visible only for paid
        // entries.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest("getPaymentReceipt");
            }
        });
    }

    /**
     * Thin public entry point over requestService, used by the share button with
     * getPaymentReceipt.
     */
    public final void sendRequest(String serviceName) {
        requestService(serviceName);
    }

    @Override
    public JSONObject addRequestParams(String action, JSONObject jsonPayload) {
        // Only the receipt action adds fields; any other action returns the payload unchanged.
        if (action.equalsIgnoreCase("getPaymentReceipt")) {
            // The total is recomputed from the displayed amount and fine, in the same way as in
            // the unpaid header.
            Double amountDue = Double.valueOf(stripAmountFormatting(String.valueOf(amountToPay.getText())));
            Double fineAmount = Double.valueOf(stripAmountFormatting(String.valueOf(fine.getText())));
            Double total = amountDue + fineAmount;
            DecimalFormat decimalFormat = new DecimalFormat("###.##");
            jsonPayload.put("LOGO_REFNUM", AppState.cachedPin);
            jsonPayload.put("ORDER_ID", tranId.getText().toString());
            jsonPayload.put("STUD_NAME", getArguments().getString("STUD_NAME"));
            jsonPayload.put("STUD_ID", getArguments().getString("STUD_ID"));
            jsonPayload.put("STUD_CLASS", getArguments().getString("CLASS"));
            jsonPayload.put("INSTALMENT", instalment);
            jsonPayload.put("TRAN_DATE", tranDateText);
            jsonPayload.put("TRAN_MODE", "MB");
            // Amounts are sent with display formatting removed. NET_AMT passes the Double total
            // through formatAmount and then stripAmountFormatting, the same path the displayed
            // amounts took.
            jsonPayload.put("FEE_AMT", stripAmountFormatting(amountToPay.getText().toString()));
            jsonPayload.put("FINE_AMT", stripAmountFormatting(fine.getText().toString()));
            jsonPayload.put("NET_AMT", String.valueOf(stripAmountFormatting(formatAmount(String.valueOf(total)))));
            jsonPayload.put("ORG_NAME", AppState.cachedBranch);
            // Fee heads travel as the key@value string built in onViewCreated.
            jsonPayload.put("FEE_DTLS", feeDetails);
        }
        return jsonPayload;
    }

    @Override
    public void onServiceResponse(String action, JSONObject response) {
        // An expired session stops processing before any error or data is looked at.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (hasError()) {
            showErrorOnUi(getErrorMessage());
        } else {
            // The receipt key is matched exactly as spelled; a response without it leaves
            // receiptPdf and the screen unchanged.
            if (response.containsKey("recieptPDF")) {
                receiptPdf = String.valueOf(response.get("recieptPDF"));
                // Opening the viewer touches the UI, so it is posted to the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReceiptPdf();
                    }
                });
            }
        }
    }

    /**
     * This screen has nothing to do for this and the two callbacks below.
     */
    @Override
    public void onAction(String action, String errorMessage) {

    }

    @Override
    public void handleOtpAction(String userResponse) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> othersData) {
    }

    /**
     * Lists fee heads as label and amount rows over the list it is given, which it keeps by
     * reference rather than copying.
     */
    public static class FeeDetailAdapter extends RecyclerView.Adapter<FeeDetailAdapter.FeeDetailViewHolder> {

        public final List<FeeDetail> items;
        public ServiceCallback callback;
        public Context context;

        public static class FeeDetailViewHolder extends RecyclerView.ViewHolder {
            public TextView label, value;

            public FeeDetailViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.lbllabel);
                value = itemView.findViewById(R.id.txtvalue);
            }
        }

        public FeeDetailAdapter(List<FeeDetail> items, ServiceCallback callback, Context target) {
            this.items = items;
            this.callback = callback;
            context = target;
        }

        @Override
        public FeeDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_fee_tran_dtls_sub, parent, false);
            return new FeeDetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FeeDetailViewHolder holder, int position) {
            holder.label.setTypeface(AppState.fontBold);
            holder.value.setTypeface(AppState.fontValue);
            holder.label.setText(items.get(position).getLabel());
            // Each value must be something formatAmount accepts; the same string was parsed as an
            // int for sorting.
            holder.value.setText("`" + formatAmount(items.get(position).getValue()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Does nothing when isClickAllowed refuses. Otherwise any failure in decoding, writing or
     * launching the viewer is reported to Crashlytics and the screen stays as it is.
     */
    public void showReceiptPdf() {
        try {
            if (!isClickAllowed()) {
                return;
            }
            byte[] decodedBytes = null;
            try {
                // Base64.decode throws IllegalArgumentException on bad input, which the catch
                // below records.
                decodedBytes = Base64.decode(receiptPdf, Base64.DEFAULT);
                // The file lives in a subfolder of the app cache under a fixed name, so each
                // receipt overwrites the previous one.
                File mFolder = new File(getActivity().getCacheDir(), "JKBmPay");
                if (!mFolder.exists()) {
                    mFolder.mkdirs();
                }
                String mFileName = "Receipt.pdf";
                String mFilePath = mFolder.toString() + "/" + mFileName;
                File mFile = new File(mFilePath);
                FileOutputStream os = new FileOutputStream(mFile);
                os.write(decodedBytes);
                os.flush();
                os.close();

                // getUriForFile throws IllegalArgumentException unless this authority and the
                // cache path are configured for a FileProvider. The content URI lets another app
                // read the file without direct file-system access.
                Uri uri = androidx.core.content.FileProvider.getUriForFile(getContext(),
                        "com.jalnolin.jkbmpay.fileprovider", mFile);

                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Read permission on the URI is granted to the viewer, and NEW_TASK lets it
                    // start in its own task.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/pdf");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}

/*
 * Shows a debit account picker, then chains service calls. An account change requests the balance,
 * and a successful balance response requests the PFMS batches for that account, which fill a
 * RecyclerView. Tapping a batch row calls back into onAction, which packs that row's fields into
 * one string and opens the details screen for a result. That result decides whether the host
 * activity finishes and what NEXT value it hands back. Requests and responses pass through the
 * ServiceCallback methods and the inherited requestService.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PfmsBatchFragment extends BankingBaseFragment implements ServiceCallback {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Static, so it holds the most recently created adapter for the whole class and is what
     * getAdapter returns.
     */
    public static PfmsBatchAdapter batchAdapter;
    /**
     * The adapter keeps this same list instance, so clearing and refilling it in onServiceResponse
     * changes what the adapter shows once it is notified.
     */
    public ArrayList<PfmsBatch> batchList = new ArrayList<>();
    public ServiceCallback serviceListener;
    public String serviceCode = "";
    /**
     * Set only through setSelectedFlags, which the adapter constructor calls with an array sized
     * to the batch list at that moment. That size is zero here, because batchList is still empty
     * when the adapter is built.
     */
    public static boolean[] selectedFlags;

    public ArrayList<HashMap<String, String>> detailList = new ArrayList<>();

    /**
     * These fields hold the batch last chosen in onAction and are filled from it before the
     * details string is built.
     */
    public String batchNumber = "";
    public String fileName = "";
    public String agencyName = "";
    public String agencyAccount = "";
    public String amount = "";
    public String count = "";
    public String status = "";
    public String expiry = "";

    public TextInputLayout debitLayout;
    public TextInputEditText debitAccountEdit;
    public Spinner debitSpinner;
    public LinearLayout balanceLayout, amountWordsLayout;

    public TextView lblAvlBalance, avlBalance;
    public AppCompatButton proceedButton;

    public PfmsBatchFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_pfms, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment acts as its own callback, and the adapter uses it to report row taps.
        serviceListener = this;
        // Arguments must be present; a fragment created without arguments throws here.
        serviceCode = getArguments().getString("SERVICE_CODE");
        TextView screenTitle = view.findViewById(R.id.lblscreen_title);
        screenTitle.setTypeface(AppState.titleTypeface);

        debitLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
        debitLayout.setTypeface(AppState.labelTypeface);
        debitAccountEdit = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
        debitSpinner = (Spinner) view.findViewById(R.id.debitSpinner);

        balanceLayout = (LinearLayout) view.findViewById(R.id.balanceLayout);
        amountWordsLayout = (LinearLayout) view.findViewById(R.id.amountWordsLayout);
        lblAvlBalance = (TextView) view.findViewById(R.id.lblavlbalance);
        lblAvlBalance.setTypeface(AppState.titleTypeface);
        avlBalance = (TextView) view.findViewById(R.id.avlbalance);
        avlBalance.setTypeface(AppState.valueTypeface);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        // The list starts hidden and becomes visible only when a batch response yields at least
        // one row.
        recyclerView.setVisibility(View.GONE);
        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Because the adapter shares batchList, later updates need only notifyDataSetChanged.
        batchAdapter = new PfmsBatchAdapter(batchList, serviceListener, getActivity());
        recyclerView.setAdapter(batchAdapter);

        // The proceed button sends the getCustBasicdtls request through the same requestService
        // path.
        proceedButton.setOnClickListener(this::requestCustomerDetails);

        logOpenEvent();

        setupCcaAccountSpinner(debitLayout, debitAccountEdit, debitSpinner, "");

        // Asks the window to keep the soft keyboard visible while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void requestCustomerDetails(View view) {
        final String serviceString = "getCustBasicdtls";
        requestService(serviceString);
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public JSONObject addRequestParams(String serviceSpec, JSONObject params) {
        // Both account-based services send the debit account with spaces removed, under different
        // keys; for example, "1234 5678" is sent as "12345678". Other services get params back
        // unchanged.
        if (serviceSpec.equalsIgnoreCase("getAccountBalance")) {
            params.put("ACC_NUM", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
        } else if (serviceSpec.equalsIgnoreCase("getbatchDtlsByAccNo")) {
            params.put("ACNT_NUMBER", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
        }
        return params;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountMap) {
        // Any exception while starting the balance request is recorded to Crashlytics instead of
        // propagating. The account map itself is not read.
        try {

            String serviceString = "getAccountBalance";

            requestService(serviceString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onAccountBalanceReceived(JSONObject response) {
        // Runs on the UI thread. The batch request is issued only from here, so batches are
        // fetched only after a successful balance response.
        balanceLayout.setVisibility(View.VISIBLE);
        avlBalance.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));

        String serviceString = "getbatchDtlsByAccNo";
        requestService(serviceString);
    }

    @Override
    public void onServiceResponse(String serviceSpecifier, JSONObject response) {

        // The session counts as expired only when all three checks agree: the session is invalid,
        // there is no token and there is no customer name.
        if (!AppState.isSessionValid() && AppState.getSessionToken() == null && AppState.getCustomerName() == null) {
            showSessionExpiredOnUi();
            return;
        }

        if (serviceSpecifier.equalsIgnoreCase("getAccountBalance")) {

            // The error check takes no argument. On error the message is shown, and the balance is
            // neither displayed nor followed by a batch request.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // View work for the response is posted with runOnUiThread instead of touching
                // views directly in this callback.
                getActivity().runOnUiThread(() -> onAccountBalanceReceived(response));
            }
        } else if (serviceSpecifier.equalsIgnoreCase("getbatchDtlsByAccNo")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
                // On error the list is hidden, but batchList keeps its earlier rows.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setVisibility(View.GONE);
                    }
                });
            } else {
                // A missing key or an empty array clears the previous rows and hides the list.
                batchList.clear();
                if (response.containsKey("BatchDTLS")) {
                    // A BatchDTLS value that is not a JSON array, or an element that is not a JSON
                    // object, throws ClassCastException at these casts.
                    JSONArray batchArray = (JSONArray) response.get("BatchDTLS");
                    if (batchArray.size() > 0) {
                        Iterator iterator = batchArray.iterator();
                        while (iterator.hasNext()) {
                            JSONObject item = (JSONObject) iterator.next();
                            PfmsBatch bean = new PfmsBatch();
                            // String.valueOf turns an absent field into the text "null" instead of
                            // leaving the bean field null.
                            bean.setBatchNumber(String.valueOf(item.get("BatchNumber")));
                            bean.setAmount(String.valueOf(item.get("amount")));
                            bean.setCount(String.valueOf(item.get("count")));
                            bean.setExpiry(String.valueOf(item.get("expiry")));
                            bean.setBatchStatus(String.valueOf(item.get("batchStatus")));
                            bean.setPfmsFileName(String.valueOf(item.get("PFMSFileName")));
                            bean.setAgencyName(String.valueOf(item.get("agencyName")));
                            bean.setAgencyAccNum(String.valueOf(item.get("agencyACCNum")));
                            batchList.add(bean);
                        }
                    }
                }

                // Visibility follows the rebuilt list: three rows show the list, and zero rows
                // hide it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setVisibility(batchList.isEmpty() ? View.GONE : View.VISIBLE);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onAction(String action, String value) {
        // Only SUBMIT is handled, and value is the row position the adapter stored in the tapped
        // row's tag.
        if (action.equalsIgnoreCase("SUBMIT")) {
            // parseInt throws on a non-numeric value, and get throws if the position lies outside
            // the current list.
            int index = Integer.parseInt(value);
            batchNumber = batchList.get(index).getBatchNumber();
            fileName = batchList.get(index).getFileName();
            agencyName = batchList.get(index).getAgencyName();
            agencyAccount = batchList.get(index).getAgencyAccount();
            amount = batchList.get(index).getAmount();
            count = batchList.get(index).getCount();
            expiry = batchList.get(index).getExpiry();
            status = batchList.get(index).getStatus();

            // Selected batch fields joined with "@@@" for the details screen
            String selectedBatch = fileName + "@@@" + agencyName + "@@@" + batchNumber + "@@@" + String.valueOf(debitAccountEdit.getText()).replace(" ", "") + "@@@"
                    + amount + "@@@" + count + "@@@" + expiry + "@@@" + status + "@@@" + String.valueOf(avlBalance.getText()).trim();

            // The DTLS string holds nine fields in the order the details screen reads them: file
            // name, agency name, batch number, debit account, amount, count, expiry, status, balance. A field
            // containing "@@@" would shift every later one.
            Intent details = new Intent(getActivity(), PostLanding.class);
            details.putExtra("OPEN", "PFMS_DETAILS");
            details.putExtra("TITLE", getResources().getString(R.string.pfms_batch_dtls));
            details.putExtra("DTLS", selectedBatch);
            // The request code lets onActivityResult recognise the result coming from this details
            // screen.
            startActivityForResult(details, AppConstants.DETAILS_REQUEST_CODE);
        }

    }

    public final void requestService(String serviceCode) {
        // A balance request with an empty debit account shows a prompt on that field and sends
        // nothing. Any other service, or a filled account, goes to the base requestService. The
        // check uses the raw text, so a field holding only spaces passes.
        if (serviceCode.equalsIgnoreCase("getAccountBalance") && debitAccountEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select Debit Account", debitAccountEdit);
        } else
            super.requestService(serviceCode);
    }

    /**
     * A static nested adapter, so it holds no reference to the fragment and reports taps only
     * through the ServiceCallback it was given.
     */
    public static class PfmsBatchAdapter extends RecyclerView.Adapter<PfmsBatchAdapter.BatchViewHolder> {

        public final List<PfmsBatch> batches;
        public ServiceCallback listener;
        public Context context;

        public PfmsBatchAdapter(List<PfmsBatch> batches, ServiceCallback serviceCallback, Context context) {
            this.batches = batches;
            this.listener = serviceCallback;
            this.context = context;
            // Resets the class-wide selection flags to one false entry per batch present at
            // construction.
            setSelectedFlags(new boolean[batches.size()]);
        }

        @Override
        public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_pfms_sub, parent, false);
            return new BatchViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BatchViewHolder holder, int position) {

            // Typefaces are applied again on every bind, including for recycled holders.
            BatchViewHolder.getLblBatchName(holder).setTypeface(AppState.labelTypeface);
            BatchViewHolder.getLblDebitAmount(holder).setTypeface(AppState.labelTypeface);
            BatchViewHolder.getLblCreditAmount(holder).setTypeface(AppState.labelTypeface);
            BatchViewHolder.getLblSize(holder).setTypeface(AppState.labelTypeface);
            BatchViewHolder.getTxtBatchName(holder).setTypeface(AppState.boldTypeface);
            BatchViewHolder.getTxtDebitAmount(holder).setTypeface(AppState.valueTypeface);
            BatchViewHolder.getTxtCreditAmount(holder).setTypeface(AppState.boldTypeface);
            BatchViewHolder.getTxtSize(holder).setTypeface(AppState.boldTypeface);

            BatchViewHolder.getTxtBatchName(holder).setText(batches.get(position).getAgencyName());
            // The debit-amount view shows the agency account with a backtick prefix, the
            // credit-amount view shows the count, and the size view shows the expiry.
            BatchViewHolder.getTxtDebitAmount(holder).setText("` " + batches.get(position).getAgencyAccount());
            BatchViewHolder.getTxtCreditAmount(holder).setText(batches.get(position).getCount());
            BatchViewHolder.getTxtSize(holder).setText(batches.get(position).getExpiry());

            // The position is stored in the tag at bind time and read back on click. The listener
            // is replaced on each bind, so a recycled row reports its new position.
            BatchViewHolder.getDetailLayout(holder).setTag(position);
            BatchViewHolder.getDetailLayout(holder).setOnClickListener(v -> onItemClicked(v));
        }

        @Override
        public int getItemCount() {
            return batches.size();
        }

        private void onItemClicked(View view) {
            // Taps are forwarded only when isClickAllowed returns true; otherwise they are
            // dropped.
            if (isClickAllowed()) {
                // Unboxes the Integer tag set in onBindViewHolder.
                int position = (int) view.getTag();
                listener.onAction("SUBMIT", String.valueOf(position));
            }
        }

        /**
         * Looks up every row view once per holder, so binding does not search the layout again.
         */
        public static class BatchViewHolder extends RecyclerView.ViewHolder {

            public TextView lblBatchName, txtBatchName, lblDebitAmount, txtDebitAmount, lblCreditAmount, txtCreditAmount, lblSize, txtSize;
            public ImageView imgDeselect, imgSelect;
            public CheckBox chkSelect;

            public RelativeLayout detailLayout;

            public BatchViewHolder(View itemView) {
                super(itemView);

                lblBatchName = (TextView) itemView.findViewById(R.id.lblbatchName);
                txtBatchName = (TextView) itemView.findViewById(R.id.txtbatchName);
                lblDebitAmount = (TextView) itemView.findViewById(R.id.lbldebitAmount);
                txtDebitAmount = (TextView) itemView.findViewById(R.id.txtdebitAmount);
                lblCreditAmount = (TextView) itemView.findViewById(R.id.lblcreditAmount);
                txtCreditAmount = (TextView) itemView.findViewById(R.id.txtcreditAmount);
                lblSize = (TextView) itemView.findViewById(R.id.lblsize);
                txtSize = (TextView) itemView.findViewById(R.id.txtsize);
                imgDeselect = (ImageView) itemView.findViewById(R.id.imgdeselect);
                imgSelect = (ImageView) itemView.findViewById(R.id.imgselect);

                chkSelect = (CheckBox) itemView.findViewById(R.id.chkselect);

                detailLayout = (RelativeLayout) itemView.findViewById(R.id.detailLayout);

            }

            /**
             * These static accessors take the holder explicitly and return its field directly.
             */
            public static TextView getTxtSize(BatchViewHolder holder) {
                return holder.txtSize;
            }

            public static RelativeLayout getDetailLayout(BatchViewHolder holder) {
                return holder.detailLayout;
            }

            public static TextView getLblBatchName(BatchViewHolder holder) {
                return holder.lblBatchName;
            }

            public static TextView getLblDebitAmount(BatchViewHolder holder) {
                return holder.lblDebitAmount;
            }

            public static TextView getLblCreditAmount(BatchViewHolder holder) {
                return holder.lblCreditAmount;
            }

            public static TextView getLblSize(BatchViewHolder holder) {
                return holder.lblSize;
            }

            public static TextView getTxtBatchName(BatchViewHolder holder) {
                return holder.txtBatchName;
            }

            public static TextView getTxtDebitAmount(BatchViewHolder holder) {
                return holder.txtDebitAmount;
            }

            public static TextView getTxtCreditAmount(BatchViewHolder holder) {
                return holder.txtCreditAmount;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the details screen are handled.
        if (requestCode == AppConstants.DETAILS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A HOME_LAND or FUND_LAND NEXT value is passed on to the activity's caller with
                // RESULT_OK. Any other OK result just finishes the activity without setting a
                // result.
                if (data != null && data.hasExtra("NEXT") && (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } else {
                // On a non-OK result, the activity finishes only if a return home is pending. The
                // flag is cleared first so it is acted on once, and the caller receives NEXT set
                // to HOME_LAND.
                if (AppState.returnHomePending) {
                    AppState.returnHomePending = false;
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", "HOME_LAND");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }

    }

    public final void logOpenEvent() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("PFMS", "PFMS batch list");
            // analytics is inherited. Any failure while logging is recorded to Crashlytics and
            // does not stop view setup.
            analytics.logEvent("PFMS_OPEN", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Assigns the static field and returns the same array.
     */
    public static boolean[] setSelectedFlags(boolean[] flags) {
        return selectedFlags = flags;
    }

    /**
     * Static accessors expose the shared adapter and a given fragment's list.
     */
    public static PfmsBatchAdapter getAdapter() {
        return batchAdapter;
    }

    public static RecyclerView getRecyclerView(PfmsBatchFragment fragment) {
        return fragment.recyclerView;
    }
}

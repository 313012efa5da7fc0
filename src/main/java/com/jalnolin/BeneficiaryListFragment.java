/*
 * Lists beneficiaries in a RecyclerView and handles their pay, delete and add actions against
 * backend services. onViewCreated wires the adapter to the shared beneficiaries list and fills it
 * from AppState through loadBeneficiaries. Row taps come back to onAction with an action code and
 * the row position as text: PAY opens PostLanding, and DELETE records the row's code and asks for
 * a PIN before requesting the delete. Requests get their fields in addRequestParams and their
 * answers in onServiceResponse, where a fetched list is passed to AppState and the rows are
 * rebuilt from AppState.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BeneficiaryListFragment extends BankingBaseFragment implements ServiceCallback {
    /**
     * Set in onCreateView; loadBeneficiaries dereferences it, so that method must not run earlier.
     */
    public ComplaintsListBinding binding = null;
    /**
     * Points at this fragment and is handed to the adapter, so row taps reach onAction.
     */
    public ServiceCallback callback;
    public String serviceCode="";
    /**
     * Same instance the adapter holds; loadBeneficiaries clears and refills it in place, so
     * replacing the object would leave the adapter showing a stale list.
     */
    public ArrayList<LabelHolder> beneficiaries = new ArrayList<>();
    public BeneficiaryAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Set from a row's description on DELETE and sent as BEN_CODE by addRequestParams.
     */
    public String selectedBeneficiaryCode = "";
    /**
     * Shared by the add and pay launches, so both results arrive in onAddBeneficiaryResult.
     */
    public ActivityResultLauncher<Intent> resultLauncher;


    /**
     * Opens PostLanding in add-beneficiary mode. Returns early when BankingBaseFragment.isClickAllowed()
     * refuses the click. The result arrives in onAddBeneficiaryResult through the shared
     * resultLauncher.
     */
    private void onAddBeneficiaryClicked(View view) {
        if (!BankingBaseFragment.isClickAllowed()) return;

        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "PDD_ADD_BENEF");
        intent.putExtra("TITLE", getResources().getString(R.string.add_beneficiary));
        resultLauncher.launch(intent);
    }
    /**
     * Only an OK result whose NEXT extra equals HOME_LAND, ignoring case, is passed up to the host
     * activity, which then finishes; any other result, including a cancel, refetches the list.
     */
    private void onAddBeneficiaryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK &&
                result.getData().getStringExtra("NEXT") != null &&
                result.getData().getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {

            Intent intent = new Intent();
            intent.putExtra("NEXT", result.getData().getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            requestService("getPDDBeneficiary");
        }
    }
    /**
     * The dialog is not cancelable, so it is dismissed here. Only the SUBMIT action sends the
     * delete. The PIN is kept in mpinValue, which addRequestParams sends as TRAN_PIN.
     */
    private void onPinConfirmed(PinEntryDialog2 pinDialog,
                                String action,
                                String pin,
                                String otp,
                                String tac) {
        if (pinDialog != null && pinDialog.isVisible()) {
            pinDialog.dismiss();
        }

        if (action.equalsIgnoreCase("SUBMIT")) {
            mpinValue = pin;
            requestService("deletePDDBeneficiary");
        }
    }
    /**
     * While AppState.isLoggedIn() is false, every response is dropped and only the session-expired
     * message is shown.
     */
    @Override
    public void onServiceResponse(String serviceName, JSONObject serverResponse){
        if(!AppState.isLoggedIn()){
            showSessionExpiredOnUi();
            return;
        }

        if (serviceName.equalsIgnoreCase("deletePDDBeneficiary")) {
            // When hasError() is true, the response is treated as a failure and
            // getErrorMessage() is shown.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // String.valueOf turns a missing successMessage into the text null.
                showFinishMessageOnUi(String.valueOf(serverResponse.get("successMessage")));
            }
        } else if (serviceName.equalsIgnoreCase("getPDDBeneficiary")) {
            // A failed fetch shows nothing and leaves the current rows as they are.
            if (!hasError()) {
                // Without BENEFICIARY_LIST nothing is stored, yet the rows are still rebuilt from
                // AppState.
                if (serverResponse.containsKey("BENEFICIARY_LIST")) {
                    AppState.setBeneficiaryList((JSONArray) serverResponse.get("BENEFICIARY_LIST"));
                }
                loadBeneficiaries();
            }
        }
    }

    /**
     * Rebuilds every row from AppState.getReportsArray(); a null or empty array shows the empty
     * text instead. It ends with notifyDataSetChanged, so the adapter must already exist.
     */
    public void loadBeneficiaries() {

        String benID;
        // Cleared before the check so an empty source also empties the displayed rows.
        beneficiaries.clear();

        if (AppState.getReportsArray() != null && AppState.getReportsArray().size() > 0) {
            binding.emptyText.setVisibility(View.GONE);

            for (Object obj : AppState.getReportsArray()) {

                // BEN_NAME, ACNT_CONSUMER_ID and PDD_TYPE are read without checks, so each entry
                // must carry them or toString throws.
                JSONObject beneficiary = (JSONObject) obj;
                LabelHolder lblhold = new LabelHolder();

                // Without BENEFICIARY_ID no description is set on the row.
                if (beneficiary.containsKey("BENEFICIARY_ID")) {
                    benID = beneficiary.get("BENEFICIARY_ID").toString();

                    // Only the part before the first @@@ is kept: an id of A1@@@B2 gives A1, and
                    // an id without @@@ is kept whole.
                    String arrBid[] = benID.split("@@@");

                    lblhold.setDescription(arrBid[0]);
                }

                lblhold.setTitle(beneficiary.get("BEN_NAME").toString());

                // The subtitle, later sent as ACCID on PAY, falls back to CONSUMER_CODE when
                // ACNT_CONSUMER_ID is empty.
                if (!beneficiary.get("ACNT_CONSUMER_ID").toString().equalsIgnoreCase(""))
                    lblhold.setSubtitle(beneficiary.get("ACNT_CONSUMER_ID").toString());
                else
                    lblhold.setSubtitle( beneficiary.get("CONSUMER_CODE").toString());


                // PDD_TYPE becomes the row code, which the adapter tests for J and PAY sends as
                // PDDTYPE.
                lblhold.setCode(beneficiary.get("PDD_TYPE").toString());

                beneficiaries.add(lblhold);


            }
        } else {
            binding.emptyText.setVisibility(View.VISIBLE);
            binding.emptyText.setText("No Records Found!");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accHashMap) {

    }
    @Override
    public void onAction(String actionCode, String position) {

        // position is the adapter row index sent as text; it indexes the same list the adapter
        // shows.
        int itemPosition = Integer.parseInt(position);
        String accId = beneficiaries.get(itemPosition).getSubtitle();
        String pddType = beneficiaries.get(itemPosition).getCode();

        if (actionCode.equalsIgnoreCase("PAY")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "PDD_INSTANT_PAY");
            intent.putExtra("TITLE", getResources().getString(R.string.pdd_bill_pay));
            intent.putExtra("ACCID", accId);
            intent.putExtra("PDDTYPE", pddType);

            resultLauncher.launch(intent);
        } else if (actionCode.equalsIgnoreCase("DELETE")) {
            // The stored code is used once the PIN dialog submits.
            selectedBeneficiaryCode = beneficiaries.get(itemPosition).getDescription();
            showPinDialog();
        }
    }
    /**
     * Request parameters are added later in addRequestParams, keyed by the same service name.
     */
    public final void requestService(String serviceName) {
        super.requestService(serviceName);
    }

    /**
     * The listener lambda captures this dialog so onPinConfirmed can dismiss that instance.
     */
    public final void showPinDialog() {
        PinEntryDialog2 dialog = PinEntryDialog2.create();
        dialog.setAccountSelectionEnabled(false);

        dialog.setListener((action, pin, otp, tac) -> {
            onPinConfirmed(dialog, action, pin, otp, tac);
        });

        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "PIN_DIALOG");
    }
    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        callback=this;
         binding = DataBindingUtil.inflate(inflater,
                R.layout.lc_pdd_benef_list, container, false);
        // Lets the layout's bindings call into this fragment.
        binding.setViewModel(this);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        // getArguments() must hold a bundle; a missing SERVICE_CODE leaves serviceCode null.
        serviceCode=b.getString("SERVICE_CODE");
        binding.recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        // Assigning my custom adapter to recycleview
         adapter = new BeneficiaryAdapter(beneficiaries,callback, getActivity());

        binding.recyclerView.setAdapter(adapter);
        // Runs after the adapter is set, since loadBeneficiaries notifies it.
        loadBeneficiaries();
        binding.emptyText.setTypeface(AppState.typefaceText);
        binding.submitButton.setTypeface(AppState.regularTypeface);
        binding.submitButton.setOnClickListener(this::onAddBeneficiaryClicked);
        // Registered during view creation, before the fragment starts, as the Activity Result API
        // requires; add and pay clicks launch through it.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onAddBeneficiaryResult);
    }

    /**
     * Adds the delete fields or the list fetch's fixed TRANSFER_TYPE; other request names pass
     * through unchanged, and the same object is returned.
     */
    @Override
    public JSONObject addRequestParams(String requestName, JSONObject jsonRequest) {
        if (requestName.equalsIgnoreCase("deletePDDBeneficiary")) {
            jsonRequest.put("BEN_CODE", selectedBeneficiaryCode);
            // mpinValue is filled by onPinConfirmed just before the delete request.
            jsonRequest.put("TRAN_PIN", mpinValue);
        } else if (requestName.equalsIgnoreCase("getPDDBeneficiary")) {
            jsonRequest.put("TRANSFER_TYPE", "16");
        }
        return jsonRequest;
    }


    /**
     * Binds LabelHolder rows to item views and reports pay and delete taps to the ServiceCallback
     * as action codes with the row position.
     */
    public static class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> {

        /**
         * Shared with the fragment, which refills it and calls notifyDataSetChanged.
         */
        public final List<LabelHolder> items;
        public ServiceCallback listener;
        public Context context;

        public BeneficiaryAdapter(List<LabelHolder> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener=listener;
            this.context=context;
        }

        /**
         * Position comes from the tag set at bind time; isClickAllowed can drop the tap.
         */
        private void onPayClicked(View view) {

            int position = (Integer) view.getTag();

            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("PAY", String.valueOf(position));
            }

        }
        /**
         * Same as onPayClicked, with the DELETE action code.
         */
        private void onDeleteClicked(View view) {
            int position = (Integer) view.getTag();

            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("DELETE", String.valueOf(position));
            }
        }
        @Override
        public void onBindViewHolder(BeneficiaryViewHolder holder, final int position) {

            BeneficiaryViewHolder.getBenNameLabel(holder).setTypeface(AppState.labelTypeface);
            BeneficiaryViewHolder.getBenNameText(holder).setTypeface(AppState.labelTypeface);
            BeneficiaryViewHolder.getAccIdLabel(holder).setTypeface(AppState.labelTypeface);
            BeneficiaryViewHolder.getAccIdText(holder).setTypeface(AppState.labelTypeface);
            BeneficiaryViewHolder.getPddTypeLabel(holder).setTypeface(AppState.labelTypeface);
            BeneficiaryViewHolder.getPddTypeText(holder).setTypeface(AppState.labelTypeface);

            // A code of J, in any case, picks the consumer_code label and jammu text; every other
            // code picks consumer_cust_code and kashmir.
            if(items.get(position).getCode().equalsIgnoreCase("J")) {
                BeneficiaryViewHolder.getAccIdLabel(holder).setText(context.getResources().getString(R.string.consumer_code));
                BeneficiaryViewHolder.getPddTypeText(holder).setText(context.getResources().getString(R.string.jammu));
            } else {
                BeneficiaryViewHolder.getAccIdLabel(holder).setText(context.getResources().getString(R.string.consumer_cust_code));
                BeneficiaryViewHolder.getPddTypeText(holder).setText(context.getResources().getString(R.string.kashmir));
            }
            BeneficiaryViewHolder.getBenNameText(holder).setText(items.get(position).getTitle());
            BeneficiaryViewHolder.getAccIdText(holder).setText(items.get(position).getSubtitle());
            // Each bind re-tags both buttons with the current position, so recycled views report
            // the right row.
            BeneficiaryViewHolder.getPayLayout(holder).setTag(position);
            BeneficiaryViewHolder.getPayLayout(holder).setOnClickListener(this::onPayClicked);
            BeneficiaryViewHolder.getDeleteLayout(holder).setTag(position);
            BeneficiaryViewHolder.getDeleteLayout(holder).setOnClickListener(this::onDeleteClicked);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_pdd_benef_list_sub, parent, false);

            return new BeneficiaryViewHolder(itemView);
        }

        /**
         * Looks up the row's views once so that binds avoid repeated findViewById calls.
         */
        public static class BeneficiaryViewHolder extends RecyclerView.ViewHolder {
            public TextView benNameLabel, benNameText;
            public TextView accIdLabel,accIdText;
            public TextView pddTypeLabel, pddTypeText;
            public LinearLayout payLayout, deleteLayout;

            public BeneficiaryViewHolder(View itemView) {
                super(itemView);
                benNameLabel = itemView.findViewById(R.id.lblbenname);
                benNameText = itemView.findViewById(R.id.txtbenname);
                accIdLabel=itemView.findViewById(R.id.lblAccID);
                accIdText=itemView.findViewById(R.id.txtAccID);
                pddTypeLabel=itemView.findViewById(R.id.lblpddType);
                pddTypeText=itemView.findViewById(R.id.txtpddType);
                payLayout=itemView.findViewById(R.id.payLayout);
                deleteLayout=itemView.findViewById(R.id.deleteLayout);
            }

            public static TextView getBenNameLabel(BeneficiaryViewHolder holder) {
                return holder.benNameLabel;
            }

            public static TextView getBenNameText(BeneficiaryViewHolder holder) {
                return holder.benNameText;
            }

            public static TextView getAccIdLabel(BeneficiaryViewHolder holder) {
                return holder.accIdLabel;
            }

            public static TextView getAccIdText(BeneficiaryViewHolder holder) {
                return holder.accIdText;
            }

            public static TextView getPddTypeLabel(BeneficiaryViewHolder holder) {
                return holder.pddTypeLabel;
            }

            public static TextView getPddTypeText(BeneficiaryViewHolder holder) {
                return holder.pddTypeText;
            }

            public static LinearLayout getPayLayout(BeneficiaryViewHolder holder) {
                return holder.payLayout;
            }

            public static LinearLayout getDeleteLayout(BeneficiaryViewHolder holder) {
                return holder.deleteLayout;
            }
        }
    }

}

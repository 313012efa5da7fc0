/*
 * Lists the user's registered billers and sends the chosen one to the pay, modify or delete screen
 * in PostLanding. onViewCreated gives the adapter the shared billers list and asks for the list.
 * onServiceResponse parses REGLIST into BillerInfo objects, switches between the list and the
 * empty text, and refreshes the adapter on the UI thread. A tap goes from the adapter's
 * onItemClick to onAction, which copies the biller's fields; showBillerMenu and onChoiceSelected
 * then pass control to startBillerAction. A successful add, modify or delete reloads the list, and
 * a successful payment finishes the host activity with its NEXT value.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Shows the user's registered billers, loaded by "billdeskViewServices", and opens the pay, modify
 * or delete screen for the one tapped. "billdesk1stlevelServices" starts the add-biller flow. The
 * fragment is its own ServiceCallback, so adapter taps come back through onAction.
 */
public class BillerListFragment extends BankingBaseFragment implements ServiceCallback {
    /**
     * The whole add-biller row takes the click, not only the addBiller text inside it.
     */
    public RelativeLayout billerLayout;
    public TextView addBillerButton;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public BillerAdapter adapter;
    /**
     * The adapter holds this same list, not a copy. onServiceResponse clears and refills it in place, and
     * the adapter shows the new rows only after refreshAdapter runs.
     */
    public ArrayList<BillerInfo> billers = new ArrayList<>();
    /**
     * Set to this fragment in onViewCreated before the adapter is built, so the adapter never gets
     * a null callback.
     */
    public ServiceCallback listener;
    /**
     * These hold the biller chosen last. onAction fills them before the menu opens, and
     * startBillerAction reads them when an option is picked.
     */
    public String billerName = "", billAccountId = "", billCode = "", shortName = "",
            authLabels = "", authDetails = "", fetchNPay = "", amountFront = "", additionalFields = "", serviceCode="";
    public TextView noBillsText;
    /**
     * Passed to the menu as the checked item; -1 shows the options with none checked.
     */
    public int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_manage_bills, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the biller list when a refresh was requested.
        if (AppState.refreshBillers) {
            // The flag is cleared before the request, so one request for a refresh causes one
            // reload.
            AppState.refreshBillers = false;
            requestService("billdeskViewServices");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listener = this;
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        serviceCode = getArguments().getString("SERVICE_CODE");

        TextView title = view.findViewById(R.id.lblscreen_title);
        title.setTypeface(AppState.titleTypeface);

        billerLayout = view.findViewById(R.id.addBillerLayout);

        addBillerButton = view.findViewById(R.id.addBiller);
        addBillerButton.setTypeface(AppState.labelTypeface);

        noBillsText = view.findViewById(R.id.txt_nobill);
        noBillsText.setTypeface(AppState.titleTypeface);
        noBillsText.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recycleView);
        // The list's own size does not depend on its contents, so the RecyclerView can skip a full
        // layout pass when items change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The fragment is passed as the listener, so a row tap reaches onAction below.
        adapter = new BillerAdapter(billers, listener, getActivity());
        recyclerView.setAdapter(adapter);

        // Tapping Add does not open a screen directly. It requests billdesk1stlevelServices, and
        // the add-biller screen opens only when that response arrives in onServiceResponse.
        billerLayout.setOnClickListener(v -> onAddBillerClick(v));
        // First load of the list; onResume reloads it only when AppState.refreshBillers is set.
        requestService("billdeskViewServices");
    }

    private void onAddBillerClick(View view) {
        requestService("billdesk1stlevelServices");
    }

    /**
     * Empty: no OTP step is handled on this screen.
     */
    @Override
    public void handleOtpAction(String otp) {

    }

    /**
     * Empty: a change of account has no effect on this list.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void onAction(String action, String data) {
        // data carries the adapter position as a decimal string, for example "2" for the third
        // row. It must parse, and it must still index into billers when the tap arrives.
        if (action.equalsIgnoreCase("SELECT_BILLER")) {
            int position = Integer.parseInt(data);
            // The fields are copied out now rather than keeping the BillerInfo, so the menu and
            // later screens use these values even if the list is reloaded meanwhile.
            billerName = billers.get(position).getServiceName();
            billAccountId = billers.get(position).getBillerAccountId();
            billCode = billers.get(position).getBillCode();
            shortName = billers.get(position).getShortName();
            authLabels = billers.get(position).getAuthLabels();
            authDetails = billers.get(position).getAuthDetails();
            fetchNPay = billers.get(position).getFetchNPay();
            amountFront = billers.get(position).getAmountFront();
            additionalFields = billers.get(position).getAdditionalFields();
            showBillerMenu();
        }
    }

    public void showBillerMenu() {
        try {
            // The order of options is the contract with onChoiceSelected: index 0 is pay, 1 is
            // modify and 2 is delete.
            final List<CharSequence> options = new ArrayList<>();
            options.add(getResources().getString(R.string.pay_bills));
            options.add(getResources().getString(R.string.modify_nickname));
            options.add(getResources().getString(R.string.delete_biller));

            CharSequence[] items = options.toArray(new CharSequence[options.size()]);
            // setCancelable(false) means a back press or an outside tap cannot close the menu;
            // only Cancel or a choice closes it.
            Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.incm_tax))
                    .setPositiveButton("Cancel", (dialogInterface, i) -> ignoreClick(dialogInterface, i))
                    .setSingleChoiceItems(items, selectedIndex, (dialogInterface, i) -> {
                        onChoiceSelected(items, dialogInterface, i);
                    })
                    .setCancelable(false)
                    .show();
             // With AppState.secureScreen set, FLAG_SECURE keeps the dialog out of screenshots and
             // screen recordings.
             if (AppState.secureScreen)
                 alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        } catch (Exception e) {
            // Any exception while building the dialog is recorded and no menu appears; the chosen
            // biller's fields stay set.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onChoiceSelected(CharSequence[] items, DialogInterface dialogInterface, int i) {
        CharSequence item = items[i];
        String.valueOf(item);
        // Index 0 pays and 1 modifies; every other index deletes.
        if (i == 0) {
            startBillerAction(true, false, false);
        } else if (i == 1) {
            startBillerAction(false, true, false);
        } else {
            startBillerAction(false, false, true);
        }
        // The dialog closes after startActivityForResult returns, so the next screen is already
        // requested.
        dialogInterface.dismiss();
    }

    /**
     * The Cancel button needs no action because an AlertDialog button closes the dialog by itself.
     */
    public static void ignoreClick(DialogInterface dialog, int which) {

    }

    /**
     * The list and the empty text are switched together, so only one of them is ever visible.
     */
    private void showBillList() {
        recyclerView.setVisibility(View.VISIBLE);
        noBillsText.setVisibility(View.GONE);
    }

    private void showNoBills() {
        recyclerView.setVisibility(View.GONE);
        // The text is set each time it is shown, so it always reads no_bills here.
        noBillsText.setText(getResources().getString(R.string.no_bills));
        noBillsText.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first flag that is true acts; with all three false nothing starts. The arguments
     * are Boolean objects, so a null argument would throw when it is unboxed.
     */
    public void startBillerAction(Boolean isPay, Boolean isModify, Boolean isDelete) {
        if (isPay) {
            // Only pay sends FETCHNPAY, AMOUNT_FRONT and ADDITIONAL_FILDS; the extra keys are
            // spelled exactly as the receiving screen reads them.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "PAY_BILLER");
            intent.putExtra("TITLE", getResources().getString(R.string.pay_bills));
            intent.putExtra("BILLER_NAME", billerName);
            intent.putExtra("BILLACCOUNT_ID", billAccountId);
            intent.putExtra("BILL_CODE", billCode);
            intent.putExtra("SHORT_NAME", shortName);
            intent.putExtra("AUTH_LABELS", authLabels);
            intent.putExtra("AUTH_DETAILS", authDetails);
            intent.putExtra("FETCHNPAY", fetchNPay);
            intent.putExtra("AMOUNT_FRONT", amountFront);
            intent.putExtra("ADDITIONAL_FILDS", additionalFields);
            // The request code sends the result to the REQUEST_PAY_BILLER branch of
            // onActivityResult.
            startActivityForResult(intent, AppConstants.REQUEST_PAY_BILLER);
        } else if (isModify) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "MODIFY_BILLER");
            intent.putExtra("TITLE", getResources().getString(R.string.modifybill_title));
            intent.putExtra("BILLER_NAME", billerName);
            intent.putExtra("BILLACCOUNT_ID", billAccountId);
            intent.putExtra("BILL_CODE", billCode);
            intent.putExtra("SHORT_NAME", shortName);
            intent.putExtra("AUTH_LABELS", authLabels);
            intent.putExtra("AUTH_DETAILS", authDetails);
            // A RESULT_OK for this request reloads the list in onActivityResult.
            startActivityForResult(intent, AppConstants.REQUEST_MODIFY_BILLER);
        } else if (isDelete) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "DELETE_BILLER");
            intent.putExtra("TITLE", getResources().getString(R.string.deletebill_title));
            intent.putExtra("BILLER_NAME", billerName);
            intent.putExtra("BILLACCOUNT_ID", billAccountId);
            intent.putExtra("BILL_CODE", billCode);
            intent.putExtra("SHORT_NAME", shortName);
            intent.putExtra("AUTH_LABELS", authLabels);
            intent.putExtra("AUTH_DETAILS", authDetails);
            startActivityForResult(intent, AppConstants.REQUEST_DELETE_BILLER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Modify, delete and add change the saved billers, so a RESULT_OK for any of them fetches
        // the list again; any other result code leaves it as it is.
        if (requestCode == AppConstants.REQUEST_MODIFY_BILLER || requestCode == AppConstants.REQUEST_DELETE_BILLER || requestCode == AppConstants.REQUEST_ADD_BILLER) {
            if (resultCode == Activity.RESULT_OK) {
                requestService("billdeskViewServices");
            }
        } else if (requestCode == AppConstants.REQUEST_PAY_BILLER) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful payment is passed up: the host activity returns RESULT_OK with the
                // same NEXT value it got and closes, so the caller decides where to go next.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("NEXT", intent.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onServiceResponse(String requestId, JSONObject outerResponseObject) {
        JSONObject response = outerResponseObject;
        // The session check comes first; with an expired session nothing in the response is parsed
        // and the list stays unchanged.
        if (AppState.isSessionActive() == false) {
            showSessionExpiredOnUi();
        } else {
            if (requestId.equalsIgnoreCase("billdeskViewServices")) {
                // On an error the method returns before billers.clear(), so the rows already shown
                // stay on screen.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                    return;
                }
                boolean containsKey;
                // Cleared in place because the adapter holds this same list; a reload replaces the
                // rows and never appends to them.
                billers.clear();
                // A missing or empty REGLIST shows the no-bills text and leaves billers empty.
                JSONArray regList = (JSONArray) response.get("REGLIST");
                if (regList != null && regList.size() > 0) {
                    Iterator it = regList.iterator();
                    while (it.hasNext()) {
                        JSONObject billerJson = (JSONObject) it.next();
                        BillerInfo billerInfo = new BillerInfo();
                        // Every key is optional. A key that is absent leaves its setter uncalled,
                        // and a key that is present is stored by its toString().
                        containsKey = billerJson.containsKey("BILLER_LOGO");
                        boolean hasLogo = containsKey;
                        if (hasLogo) {
                            billerInfo.setBillerLogo(billerJson.get("BILLER_LOGO").toString());
                        }
                        Boolean hasCategoryCode = billerJson.containsKey("BILLS_CATEGORY_CODE");
                        if (hasCategoryCode) {
                            billerInfo.setCategoryCode(billerJson.get("BILLS_CATEGORY_CODE").toString());
                        }
                        Boolean hasAccountId = billerJson.containsKey("BILLER_ACCOUNT_ID");
                        if (hasAccountId) {
                            billerInfo.setBillerAccountId(billerJson.get("BILLER_ACCOUNT_ID").toString());
                        }
                        Boolean hasKey = billerJson.containsKey("BILLS_TYPE");
                        if (hasKey) {
                            billerInfo.setBillsType(billerJson.get("BILLS_TYPE").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_PARTIAL_PAY");
                        if (hasKey) {
                            billerInfo.setPartialPay(billerJson.get("BILLS_PARTIAL_PAY").toString());
                        }

                        hasKey = billerJson.containsKey("BILLER_SHORT_NAME");
                        if (hasKey) {
                            billerInfo.setShortName(billerJson.get("BILLER_SHORT_NAME").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_FETCH_N_PAY");
                        if (hasKey) {
                            billerInfo.setFetchNPay(billerJson.get("BILLS_FETCH_N_PAY").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_DISPLAY_LABEL");
                        if (hasKey) {
                            billerInfo.setDisplayLabel(billerJson.get("BILLS_DISPLAY_LABEL").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_AUTHENTICATORS_DETAILS");
                        if (hasKey) {
                            billerInfo.setAuthenticatorsDetails(billerJson.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_SERVICE_NAME");
                        if (hasKey) {
                            billerInfo.setServiceName(billerJson.get("BILLS_SERVICE_NAME").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_ACC_AMT_FRONT");
                        if (hasKey) {
                            billerInfo.setAmountFront(billerJson.get("BILLS_ACC_AMT_FRONT").toString());
                        }

                        hasKey = billerJson.containsKey("BILLER_STATUS");
                        if (hasKey) {
                            billerInfo.setBillerStatus(billerJson.get("BILLER_STATUS").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_SERVICE_CODE");
                        if (hasKey) {
                            billerInfo.setServiceCode(billerJson.get("BILLS_SERVICE_CODE").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_CATEGORY_NAME");
                        if (hasKey) {
                            billerInfo.setCategoryName(billerJson.get("BILLS_CATEGORY_NAME").toString());
                        }

                        hasKey = billerJson.containsKey("BILLS_ADDIT_FIELDS");
                        if (hasKey) {
                            BillerInfo.checkAdditionalFields(billerJson);
                            billerInfo.setAdditionalFields(billerJson.get("BILLS_ADDIT_FIELDS").toString());
                        } else {
                            billerInfo.setAdditionalFields("");
                        }
                        billers.add(billerInfo);
                    }
                    // onServiceResponse may run off the main thread, so visibility changes and the
                    // adapter refresh are posted to the UI thread.
                    getActivity().runOnUiThread(this::showBillList);
                } else {
                    getActivity().runOnUiThread(this::showNoBills);
                }
                // Runnables posted to the UI thread run in order, so the refresh comes after
                // showBillList or showNoBills in both cases.
                getActivity().runOnUiThread(this::refreshAdapter);
            } else if (requestId.equalsIgnoreCase("billdesk1stlevelServices")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                    return;
                }
                // The whole response is saved through ServiceDataStore before the add-biller
                // screen starts.
                ServiceDataStore.saveResponse(response);
                Intent intentAction = new Intent(getActivity(), PostLanding.class);
                intentAction.putExtra("OPEN", "ADD_BILLER_MAIN");
                intentAction.putExtra("TITLE",getResources().getString(R.string.addbill_title));
                // REQUEST_ADD_BILLER makes a successful add reload the list in onActivityResult.
                startActivityForResult(intentAction, AppConstants.REQUEST_ADD_BILLER);
            }
        }
    }

    private void refreshAdapter() {
        // A full refresh is used because onServiceResponse may replace every row at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows one row per BillerInfo and reports each tap to the listener with the row's position as
     * a string.
     */
    public static class BillerAdapter extends RecyclerView.Adapter<BillerAdapter.BillerViewHolder> {
        public final List<BillerInfo> billers;
        public ServiceCallback listener;
        public Context context;

        public BillerAdapter(List<BillerInfo> billers, ServiceCallback listener, Context context) {
            // The list reference is kept as given, so changes the fragment makes to it appear once
            // notifyDataSetChanged runs.
            this.billers = billers;
            this.listener = listener;
            this.context = context;
        }

        public static class BillerViewHolder extends RecyclerView.ViewHolder {
            public ImageView logoImage;
            public TextView shortNameText, serviceNameText, accountIdText;
            public LinearLayout billerLayout;


            public BillerViewHolder(View itemView) {
                super(itemView);
                logoImage = itemView.findViewById(R.id.img_biller);
                shortNameText = itemView.findViewById(R.id.bill_shortName);
                serviceNameText = itemView.findViewById(R.id.bill_serviceName);
                accountIdText = itemView.findViewById(R.id.bill_accountId);
                billerLayout = itemView.findViewById(R.id.billerLayout);
            }
        }

        @Override
        public BillerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_manage_bills_adapter, parent, false);
            return new BillerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BillerViewHolder holder, int position) {
            // Typefaces are set on every bind because a view holder can be reused.
            holder.shortNameText.setTypeface(AppState.labelTypeface);
            holder.serviceNameText.setTypeface(AppState.detailTypeface);
            holder.accountIdText.setTypeface(AppState.detailTypeface);

            holder.shortNameText.setText(billers.get(position).getShortName());
            holder.serviceNameText.setText(billers.get(position).getServiceName());
            holder.accountIdText.setText(billers.get(position).getBillerAccountId());

            // If building the circular request throws, the logo is loaded again without the
            // transform; a second exception is only recorded, and the row keeps whatever image it
            // had.
            try {
                String imageUrl = billers.get(position).getBillerLogo();
                Picasso.get().load(imageUrl)
                        .transform(new CircleTransform())
                        .into(holder.logoImage);
            } catch (Exception e1) {
                try {
                    String imageUrl = billers.get(position).getBillerLogo();
                    Picasso.get().load(imageUrl)
                            .into(holder.logoImage);
                } catch (Exception e2) {
                    FirebaseCrashlytics.getInstance().recordException(e2);
                }
            }

            // The position is stored as a tag on every bind, so a recycled row reports its current
            // position and not the one it was first bound to.
            holder.billerLayout.setTag(position);
            holder.billerLayout.setOnClickListener(view -> onItemClick(view));
        }


        private void onItemClick(View view) {
            int position = (Integer) view.getTag();
            // The tap reaches the fragment only when isClickAllowed() returns true.
            if (isClickAllowed()) {
                this.listener.onAction("SELECT_BILLER", String.valueOf(position));
            }
        }

        @Override
        public int getItemCount() {
            return billers.size();
        }
    }

    /**
     * Every request goes through sendRequest, and its body is filled in addRequestParams.
     */
    public final void requestService(String requestId) {
        if (requestId.equalsIgnoreCase("billdeskViewServices")) {

        }
        // Every request ID is passed on unchanged to the base class.
        super.requestService(requestId);
    }

    @Override
    public JSONObject addRequestParams(String requestId, JSONObject request) {
        // billdeskViewServices adds nothing, so its request is returned with only the fields it
        // already had.
        if (requestId.equalsIgnoreCase("billdeskViewServices")) {

        } else if (requestId.equalsIgnoreCase("billdesk1stlevelServices")) {
            request.put("METHOD_NAME", "billdesk1stlevelServices");
            // BILLS_TYPE is sent as one comma-separated string; CATCODE and BILLS_STATE are sent
            // empty.
            request.put("BILLS_TYPE", "1,2,3,4");
            request.put("CATCODE", "");
            request.put("BILLS_STATE", "");
        }
        // The same object that was passed in is returned, now with the added fields.
        return request;
    }
}

/*
 * Lets a customer pick one locker type from a list and submit a locker request through two chained
 * service calls. onViewCreated turns each JSON entry of AppState's transactions array into a
 * LockerItem row, shown by the nested LockerAdapter. Tapping a row toggles it, clears the others
 * and reports the position through onAction, which shows the proceed button and copies that row's
 * details into fields. Proceed sends getCustBasicdtls, whose reply fills the customer fields
 * before lockerReq is sent with them. The fragment and adapter share the static selected array and
 * adapter.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class LockerRequestFragment extends BankingBaseFragment  implements ServiceCallback {
    public TextInputEditText SearchQuery;
    /**
     * Static so adapter rows can reach it through getAdapter to refresh the list; onDestroyView
     * clears it.
     */
    public static LockerAdapter adapter;
    public ArrayList<LockerItem> myDataset = new ArrayList<LockerItem>();
    public RecyclerView mRecyclerView;
    public ServiceCallback callback;
    public LinearLayoutManager mLayoutManager;

    /**
     * One flag per row, indexed by adapter position, kept in step with each LockerItem's own
     * selected flag. It stays null until a LockerAdapter is constructed.
     */
    public static boolean[] selected = null;

    public static boolean[] getSelected() {
        return selected;
    }

    /**
     * Returns the array it stores, so a caller can set and use it in one expression.
     */
    public static boolean[] setSelected(boolean[] selected) {
        LockerRequestFragment.selected = selected;
        return selected ;
    }

    public static LockerRequestFragment.LockerAdapter getAdapter() {
        return adapter;
    }

    public AppCompatButton btn_proceed;

    public String serviceCode = "";
    /**
     * Filled by onAction from the tapped row; of these, only lockerType is sent in lockerReq.
     */
    public String lockerType ="",lockerRent="",lockerAvailability="",lockerSize="";
    public String lockerCode = "";
    /**
     * Filled by fillCustomerDetails from the getCustBasicdtls reply; a field keeps its previous
     * value, "" at first, when the reply lacks that key or holds null.
     */
    public String addressLine1="",addressLine2="",addressLine3="",state="",pinCode="",email="",city="",country="";
    public String mobileNumber="",customerName = "";
    public ArrayList<HashMap<String, String>> detailList = new ArrayList<>();
    public String remarks = "";
    public String referenceNumber = "";
    public String extraInfo = "";

    /**
     * Starts the chain: customer details are fetched first, and their reply triggers the locker
     * request itself.
     */
    private void onProceedClick(View v) {
        callService("getCustBasicdtls");
    }
    private void fillCustomerDetails(JSONObject json) {
        // String.valueOf turns a JSON null into the text "null", so this check skips both absent
        // keys and null values.
        if (json.containsKey("CUST_NAME") && !String.valueOf(json.get("CUST_NAME")).equals("null")) {
            customerName = String.valueOf(json.get("CUST_NAME"));
        }
        if (json.containsKey("CUST_MOBILE_NUM") && !String.valueOf(json.get("CUST_MOBILE_NUM")).equals("null")) {
            mobileNumber = String.valueOf(json.get("CUST_MOBILE_NUM"));
        }
        if (json.containsKey("CUST_ADDR1") && !String.valueOf(json.get("CUST_ADDR1")).equals("null")) {
            addressLine1 = String.valueOf(json.get("CUST_ADDR1"));
        }
        if (json.containsKey("CUST_ADDR2") && !String.valueOf(json.get("CUST_ADDR2")).equals("null")) {
            addressLine2 = String.valueOf(json.get("CUST_ADDR2"));
        }
        if (json.containsKey("CUST_CITY") && !String.valueOf(json.get("CUST_CITY")).equals("null")) {
            // CUST_CITY feeds both addressLine3 and city, so lockerReq sends the city as
            // CUSTOMER_ADD3 and as CUSTOMER_CITY.
            addressLine3 = String.valueOf(json.get("CUST_CITY"));
        }
        if (json.containsKey("CUST_STATE") && !String.valueOf(json.get("CUST_STATE")).equals("null")) {
            state = String.valueOf(json.get("CUST_STATE"));
        }
        if (json.containsKey("CUST_PIN") && !String.valueOf(json.get("CUST_PIN")).equals("null")) {
            pinCode = String.valueOf(json.get("CUST_PIN"));
        }
        if (json.containsKey("CUST_CITY") && !String.valueOf(json.get("CUST_CITY")).equals("null")) {
            city = String.valueOf(json.get("CUST_CITY"));
        }
        if (json.containsKey("CUST_CNTRY") && !String.valueOf(json.get("CUST_CNTRY")).equals("null")) {
            country = String.valueOf(json.get("CUST_CNTRY"));
        }
        if (json.containsKey("CUST_PIN") && !String.valueOf(json.get("CUST_PIN")).equals("null")) {
            pinCode = String.valueOf(json.get("CUST_PIN"));
        }

        if (json.containsKey("CUST_EMAIL_ID") && !String.valueOf(json.get("CUST_EMAIL_ID")).equals("null")) {
            email = String.valueOf(json.get("CUST_EMAIL_ID"));
        }
        // Sent only after every field is copied, so addRequestParams reads the filled values.
        callService("lockerReq");
    }
    @Override
    public void onServiceResponse(String url, JSONObject json) {
        // Unless the session check is skipped, a response that arrives with neither session data
        // nor a customer name shows the expiry message and goes no further.
        if(!AppState.isSessionCheckSkipped()) {
            if (AppState.getSessionData() == null && AppState.getCustomerName() == null) {
                showSessionExpiredOnUi();
                return;
            }
        }
        // url is the service name passed to callService, compared ignoring case.
        if (url.equalsIgnoreCase("getCustBasicdtls")) {

            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // The copy and the follow-up lockerReq run on the UI thread.
                getActivity().runOnUiThread(() -> fillCustomerDetails(json));
            }
        } else if (url.equalsIgnoreCase("lockerReq")) {
            // A failed lockerReq shows an error, while a failed details fetch shows a finish
            // message instead.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // A success reply without successMessage shows nothing.
                if (json.containsKey("successMessage")) {
                    showFinishMessageOnUi(String.valueOf(json.get("successMessage")));
                }
            }
        }
    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAction(String state, String positionIndex) {
        // Only SUBMIT, sent by LockerAdapter.onItemClick, is handled; other states are ignored.
        if (state.equalsIgnoreCase("SUBMIT")) {
            // positionIndex is the row position as text, such as "2"; text that is not a number
            // throws NumberFormatException.
            int Index = Integer.parseInt(positionIndex);
            // Only the row at Index affects the button: if the tap selected row 1 the button
            // shows, if it cleared row 1 the button hides.
            for (int x = 0; x < myDataset.size(); x++) {
                if (x == Index) {
                    if (myDataset.get(x).isSelected() == true) {
                        btn_proceed.setVisibility(View.VISIBLE);

                    } else {
                        btn_proceed.setVisibility(View.GONE);


                    }
                }
            }
            // These are copied whether the tap selected or cleared the row, so they hold the last
            // tapped row.
            lockerType = myDataset.get(Index).getLockerType();
            lockerAvailability = myDataset.get(Index).getLockerCount();
            lockerRent = myDataset.get(Index).getLockerRent();
            lockerSize = myDataset.get(Index).getLockerSize();
        }


    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
    }
    /**
     * Uses the service names that onServiceResponse and addRequestParams match on.
     */
    public final void callService(String service) {
        requestService(service);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_lockerrequest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passed to the adapter so row taps come back to onAction here.
        callback = this;
        // The arguments must also carry BRANCH_CODE, which addRequestParams reads when lockerReq
        // is sent.
        serviceCode = getArguments().getString("SERVICE_CODE");
        TextView title_text = (TextView)view.findViewById(R.id.lblscreen_title);
        title_text.setTypeface(AppState.titleTypeface);
        //initialise
        SearchQuery = (TextInputEditText) view.findViewById(R.id.edt_search);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        btn_proceed= (AppCompatButton) view.findViewById(R.id.btn_proceed);
        btn_proceed.setVisibility(View.GONE);



        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Cleared so a recreated view does not repeat rows; the adapter is built while the list is
        // still empty, so its constructor sets selected to length zero.
        myDataset.clear();
        adapter = new LockerRequestFragment.LockerAdapter(myDataset,callback,getActivity());
        mRecyclerView.setAdapter(adapter);

        // For loading items from predefined dataset
        if (AppState.getTransactionsArray() != null) {
            if (AppState.getTransactionsArray().size() > 0) {
                for (Object item : AppState.getTransactionsArray()) {
                    JSONObject account = (JSONObject) item;
                    LockerItem dataSet = new LockerItem();
                    dataSet.setLockerType(account.get("lockerType").toString());
                    dataSet.setLockerRent(account.get("lockerRent").toString());
                    dataSet.setLockerCount(account.get("lockerCount").toString());
                    // For height 30, width 40 and depth 50 this stores "Height - 30 Width - 40
                    // Depth - 50".
                    dataSet.setLockerSize("Height - " + account.get("lockerHeight").toString() + " Width - " + account.get("lockerWidth").toString() + " Depth - " + account.get("lockerDepth").toString());
                    myDataset.add(dataSet);
                }

            }
        }

        // The button stays hidden until onAction sees a selected row.
        btn_proceed.setOnClickListener(v -> onProceedClick(v));

        // Asks the window to keep the soft keyboard shown while this screen is up.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Cleared only when the static adapter still calls back to this fragment, so an adapter
        // created by another instance stays in place.
        if (adapter != null && adapter.callback == this) {
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public JSONObject addRequestParams(String service, JSONObject requestObject) {
        // Only lockerReq gets extra fields; any other service's request is returned unchanged.
        if (service.equalsIgnoreCase("lockerReq")) {

            requestObject.put("LOCKER_TYPE",lockerType);
            requestObject.put("FUND_AC_NUM",AppState.getDefaultAccountNumber());
            requestObject.put("BRANCH_CODE",getArguments().getString("BRANCH_CODE"));
            requestObject.put("CUSTOMER_NAME",customerName);
            requestObject.put("CUSTOMER_EMAIL",email);
            requestObject.put("CUSTOMER_ADD1",addressLine1);
            requestObject.put("CUSTOMER_ADD2",addressLine2);
            requestObject.put("CUSTOMER_ADD3",addressLine3);
            requestObject.put("CUSTOMER_STATE",state);
            requestObject.put("CUSTOMER_CITY",city);
            requestObject.put("CUSTOMER_COUNTRY",country);
            requestObject.put("CUSTOMER_PIN",pinCode);
            // Sent as the fixed text "0".
            requestObject.put("TRAN_AMOUNT","0");

        }

        return requestObject;
    }
    /**
     * Keeps the selection in the static selected array and in each LockerItem, and forwards every
     * row tap to the callback.
     */
    public static class LockerAdapter extends RecyclerView.Adapter<LockerRequestFragment.LockerAdapter.LockerViewHolder> {
        /**
         * Holds the fragment's own list, not a copy, so rows added after construction are shown.
         */
        public final List<LockerItem> lockers;
        public ServiceCallback callback;
        public Context context;

        // Provide a reference to the views for each data item
        public static class LockerViewHolder extends RecyclerView.ViewHolder {
            /**
             * Label and value views for one locker row, plus the selection controls; the lookups
             * in the constructor run once per inflated row.
             */
            public TextView cageLabel;
            public TextView cageText;
            public TextView rentLabel;
            public TextView rentText;

            public TextView availabilityLabel;
            public TextView availabilityText;

            public TextView sizeLabel;
            public TextView sizeText;

            public CheckBox checkBox;
            public ImageView deselectImage, selectImage;
            public RelativeLayout detailLayout;


            public LockerViewHolder(View view) {
                super(view);

                cageLabel = (TextView) view.findViewById(R.id.lblcage);
                cageText  = (TextView) view.findViewById(R.id.txtcage);
                rentLabel = (TextView) view.findViewById(R.id.lblrent);
                rentText = (TextView) view.findViewById(R.id.txtrent);

                availabilityLabel = (TextView) view.findViewById(R.id.lblavailability);
                availabilityText  = (TextView) view.findViewById(R.id.txtavailability);
                sizeLabel = (TextView) view.findViewById(R.id.lblsize);
                sizeText = (TextView) view.findViewById(R.id.txtsize);

                deselectImage = (ImageView) view.findViewById(R.id.imgdeselect);
                selectImage = (ImageView) view.findViewById(R.id.imgselect);
                checkBox = (CheckBox) view.findViewById(R.id.chkselect);

                detailLayout = view.findViewById(R.id.detailLayout);

            }
        }


        public LockerAdapter(List<LockerItem> myDataset, ServiceCallback callback, Context context) {
            lockers = myDataset;
            this.callback = callback;
            this.context = context;
            // When built from onViewCreated the list is empty, so this array has length zero until
            // the first bind resizes it.
            setSelected(new boolean[myDataset.size()]);

        }

        // Create new views (invoked by the layout manager)
        @Override
        public LockerRequestFragment.LockerAdapter.LockerViewHolder onCreateViewHolder(ViewGroup parent,
                                                                             int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view;
            // create a new view
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_lockerrequest_sub, parent, false);

            LockerRequestFragment.LockerAdapter.LockerViewHolder vh = new LockerRequestFragment.LockerAdapter.LockerViewHolder(view);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(LockerViewHolder holder, int position) {

            // Set Font style
            holder.cageLabel.setTypeface(AppState.labelTypeface);
            holder.rentLabel.setTypeface(AppState.labelTypeface);
            holder.availabilityLabel.setTypeface(AppState.labelTypeface);
            holder.sizeLabel.setTypeface(AppState.labelTypeface);

            holder.cageText.setTypeface(AppState.valueTypeface);
            holder.rentText.setTypeface(AppState.valueTypeface);
            holder.availabilityText.setTypeface(AppState.valueTypeface);
            holder.sizeText.setTypeface(AppState.valueTypeface);

            // Values come straight from the LockerItem at this position, including the size text
            // built in onViewCreated.
            holder.cageText.setText(lockers.get(position).getLockerType());
            holder.rentText.setText(lockers.get(position).getLockerRent());
            holder.availabilityText.setText(lockers.get(position).getLockerCount());
            holder.sizeText.setText(lockers.get(position).getLockerSize());

            // Reinitialise the selection array if it is missing or empty
            if(getSelected() == null || getSelected().length == 0){
                // For example, an array made with length zero before three lockers were loaded
                // becomes length three on the first bind.
                LockerRequestFragment.setSelected(new boolean[lockers.size()]);
            }

            // The position is stored as a tag so onItemClick can read which row was tapped.
            holder.detailLayout.setTag(position);
            holder.checkBox.setTag(position);
            // The checkbox shows the shared array, so after notifyDataSetChanged each row reflects
            // the latest tap.
            holder.checkBox.setChecked(getSelected()[position]);
            holder.checkBox.setKeyListener(null);
            // Taps are taken on the whole detail row rather than through a checkbox listener.
            holder.detailLayout.setOnClickListener(v -> onItemClick(v));

        }


        private void onItemClick(View view) {
            // Taps are acted on only when isClickAllowed returns true.
            if (isClickAllowed() == true) {
                Integer position = (Integer) view.getTag();

                // Toggles the tapped row and clears all others, so at most one stays selected:
                // with [false, true, false], tapping 1 gives all false and tapping 2 gives [false,
                // false, true].
                for (int x = 0; x < getSelected().length; x++) {
                    if (x == position) {
                        if (lockers.get(position).isSelected() == true) {
                            getSelected()[position] = false;
                            lockers.get(position).setSelected(false);

                        } else {
                            getSelected()[position] = true;
                            lockers.get(position).setSelected(true);

                        }

                    } else {

                        getSelected()[x] = false;
                        lockers.get(x).setSelected(false);

                    }

                }

                // Rebinds every row so all checkboxes show the new flags; this goes through the
                // static adapter.
                getAdapter().notifyDataSetChanged();
                // Called after the flags are updated, so onAction reads the row's new selected
                // state.
                callback.onAction("SUBMIT", String.valueOf(position));
            }
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The count follows the shared list, so it includes rows added after the adapter was
            // built.
            return lockers.size();
        }

    }
}

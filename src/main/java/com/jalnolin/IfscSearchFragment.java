/*
 * Lets the user look up bank branch IFSC codes: on view creation it requests the bank and state
 * lists (getIfscridBank) and loads them into two autocomplete dropdowns. A search button tap or
 * keyboard action checks which of state, bank, city, branch and IFSC are filled, then requests
 * getIfsCode, whose parameters addRequestParams copies from those fields. Results arrive in
 * onServiceResponse, become TxnDetails rows in a list shared with IfscAdapter, and tapping a row
 * sends its IFSC back through onAction. Text watchers and dropdown selections clear stale results
 * whenever the search inputs change.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Acts as its own ServiceCallback so the result adapter can report a chosen IFSC back to onAction.
 */
public class IfscSearchFragment extends BankingBaseFragment implements ServiceCallback {

    public View root_view;

    /**
     * Set to this in onCreateView and handed to IfscAdapter as the row-click listener.
     */
    public ServiceCallback cb;

    public TextInputLayout ifscct, statect, bankct, brnct, cityct;
    public TextInputEditText edt_ifsc, edt_branch, edt_city;
    public AutoCompleteTextView edt_state, edt_bank;
    public AppCompatButton searchBtn;

    public RecyclerView recycleView;
    public IfscAdapter rvAdapter;
    public LinearLayoutManager mLayoutManager;

    /**
     * Single result list shared by reference with rvAdapter; every clear or add here changes what
     * the RecyclerView shows once the adapter is re-attached.
     */
    public ArrayList<TxnDetails> list = new ArrayList<TxnDetails>();


    public IfscSearchFragment() {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> data) {
    }

    @Override
    public void onAction(String querytxt, String ifsc) {
        // Forwards the IFSC only when the arguments carry PAGE equal to PAYEE, ignoring case;
        // getArguments() must be non-null here. The event text is IFSC_SEARCH@@@ followed by the
        // code, and posting it sticky keeps it available to subscribers that register after the
        // post.
        if(getArguments().containsKey("PAGE") && (getArguments().getString("PAGE").equalsIgnoreCase("PAYEE")))
            EventBus.getDefault().postSticky(new ServiceCodeEvent("IFSC_SEARCH@@@"+ifsc));
    }

    @Override
    public void handleOtpAction(String otp) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lc_ifscoth, container, false);
        root_view = root;
        // The adapter below receives cb, so it must be set before the adapter is built.
        cb = this;

        TextView lblscreen_title = root.findViewById(R.id.lblscreen_title);
        lblscreen_title.setTypeface(AppState.titleTypeface);

        ifscct = root.findViewById(R.id.ifsc);
        ifscct.setTypeface(AppState.defaultTypeface);
        statect = root.findViewById(R.id.state);
        statect.setTypeface(AppState.defaultTypeface);
        bankct = root.findViewById(R.id.bank);
        bankct.setTypeface(AppState.defaultTypeface);
        brnct = root.findViewById(R.id.branch);
        brnct.setTypeface(AppState.defaultTypeface);
        cityct = root.findViewById(R.id.city);
        cityct.setTypeface(AppState.defaultTypeface);
        searchBtn = root.findViewById(R.id.btn_search);
        searchBtn.setTypeface(AppState.defaultTypeface);

        edt_ifsc = root.findViewById(R.id.edt_ifsc);
        // The Done key on the IFSC keyboard is routed to onSearchAction, which treats it like a
        // search button tap.
        edt_ifsc.setImeOptions(EditorInfo.IME_ACTION_DONE);
        try{
            edt_ifsc.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        }catch(Exception e){
        }
        edt_state = root.findViewById(R.id.edt_state);
        edt_bank = root.findViewById(R.id.edt_bank);
        edt_branch = root.findViewById(R.id.edt_branch);
        edt_city = root.findViewById(R.id.edt_city);

        recycleView = root.findViewById(R.id.recycleView);
        recycleView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recycleView.setLayoutManager(mLayoutManager);

        // specify an adapter
        rvAdapter = new IfscAdapter(list, cb, getActivity());
        recycleView.setAdapter(rvAdapter);

        searchBtn.setOnClickListener((View v) -> onSearchClick(v));

        // initialize banklist and statelist
        searchIfsc("getIfscridBank");

        // Each watcher keys its behaviour off the id of the view it was built with, so one class
        // serves all three fields.
        edt_ifsc.addTextChangedListener(new SearchTextWatcher(edt_ifsc));
        edt_city.addTextChangedListener(new SearchTextWatcher(edt_city));
        edt_branch.addTextChangedListener(new SearchTextWatcher(edt_branch));

        return root;
    }

    @Override
    public JSONObject addRequestParams(String service_code, JSONObject req){

        // Only getIfsCode gets search parameters; each is the current field text as a string,
        // empty when the field is blank, so all five keys are sent together.
        if(service_code.equalsIgnoreCase("getIfsCode")){
            req.put("STATE_CODE", String.valueOf(edt_state.getText()));
            req.put("BANK_NAME", String.valueOf(edt_bank.getText()));
            req.put("BRN_NAME", String.valueOf(edt_branch.getText()));
            req.put("CITY_NAME", String.valueOf(edt_city.getText()));
            req.put("IFSC", String.valueOf(edt_ifsc.getText()));
        }
        return req;
    }

    @Override
    public void onServiceResponse(String service_code, JSONObject jsonData){

        // check for session expired

        if(!AppState.isLoggedIn() && AppState.getImeiNumber() == null && AppState.getCustomerName() == null){
            // The session is treated as expired only when the user is not logged in and both the
            // IMEI and customer name are null; the response is then dropped without further
            // handling.
            showSessionExpiredOnUi();
            return;
        }

        if(service_code.equals("getIfscridBank")){
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            }else {
                // Wraps both arrays in one BankListResponse; populateStates and populateBanks read
                // only the first element of this list.
                ArrayList<BankListResponse> list = new ArrayList<BankListResponse>();
                BankListResponse resp = new BankListResponse();
                resp.setBankList((JSONArray) jsonData.get("BLIST"));
                resp.setStateList((JSONArray) jsonData.get("SLIST"));
                list.add(resp);
                // Building dropdown adapters touches views, so it runs on the UI thread.
                getActivity().runOnUiThread(() -> populateDropdowns(list));
            }
        }
        else if(service_code.equalsIgnoreCase("getIfsCode")){

            if(hasError()) {
                // On an error the old rows are cleared so no stale results stay visible beside the
                // message.
                getActivity().runOnUiThread(() -> resetResults());
                showErrorOnUi(getErrorMessage());
            }else {
                // Rebuilds the shared list from IFSCLIST; a missing or empty array leaves it empty
                // and the refresh shows no rows.
                list.clear();

                JSONArray jarray = (JSONArray) jsonData.get("IFSCLIST");
                if (jarray != null && jarray.size() > 0) {
                    for (Object obj : jarray) {
                        JSONObject dataObj = (JSONObject) obj;
                        TxnDetails details = new TxnDetails();
                        // TxnDetails fields are reused: payeeName holds the IFSC, amount the bank
                        // name and remarks the branch address, matching how IfscAdapter reads them
                        // back. Keys absent from an entry leave that field unset.
                        if (dataObj.containsKey("IFSC")) details.setPayeeName(dataObj.get("IFSC").toString());
                        if (dataObj.containsKey("BANK_NAME")) details.setAmount(dataObj.get("BANK_NAME").toString());
                        if (dataObj.containsKey("BRN_ADDR")) details.setRemarks(dataObj.get("BRN_ADDR").toString());
                        list.add(details);
                    }
                }
                // Re-attaching the same adapter makes the RecyclerView rebind its rows from the
                // rebuilt list.
                getActivity().runOnUiThread(() -> showResults());
            }
        }
    }

    private void populateDropdowns(ArrayList<BankListResponse> list){

        populateStates(list);
        populateBanks(list);
    }

    private void resetResults(){
        // Empties the shared list and re-attaches the adapter so the RecyclerView redraws with no
        // rows.
        list.clear();

        // specify an adapter
        recycleView.setAdapter(rvAdapter);
    }

    private void showResults(){

        // specify an adapter
        recycleView.setAdapter(rvAdapter);
    }

    /**
     * Validates only for getIfsCode; any other code, such as getIfscridBank at startup, is
     * requested straight away.
     */
    public final void searchIfsc(String service_code){

        if(service_code.equalsIgnoreCase("getIfsCode")) {

            // An IFSC counts as given only when it has at least 9 characters; with such a code
            // none of these branches match and the search runs whatever else is blank. Example:
            // all fields empty and IFSC ABCD (4 characters) gives this first message.
            if (edt_state.getText().toString().equalsIgnoreCase("") &&
                    edt_bank.getText().toString().equalsIgnoreCase("") &&
                    edt_city.getText().toString().equalsIgnoreCase("") &&
                    edt_branch.getText().toString().equalsIgnoreCase("") &&
                    (edt_ifsc.getText().toString().equalsIgnoreCase("") ||
                            String.valueOf(edt_ifsc.getText()).length() < 9)) {

                showTextInputMessageOnUi("Please enter IFSC/Bank Details", edt_ifsc);
                return;

            } else if (edt_state.getText().toString().equalsIgnoreCase("") &&
                    edt_bank.getText().toString().equalsIgnoreCase("") &&
                    (edt_ifsc.getText().toString().equalsIgnoreCase("") ||
                            String.valueOf(edt_ifsc.getText()).length() < 9) &&
                    (!edt_city.getText().toString().equalsIgnoreCase("") ||
                            !edt_branch.getText().toString().equalsIgnoreCase(""))) {

                // Reached when state, bank and a full IFSC are all missing but city or branch was
                // typed.
                showErrorOnUi("Please select State & Bank Name");
                return;

            } else if (edt_state.getText().toString().equalsIgnoreCase("") &&
                    !edt_bank.getText().toString().equalsIgnoreCase("")
                    && !edt_city.getText().toString().equalsIgnoreCase("")
                    && (edt_ifsc.getText().toString().equalsIgnoreCase("")
                    || String.valueOf(edt_ifsc.getText()).length() < 9)) {

                // Bank and city are given but no state.
                showErrorOnUi("Please select State Name");
                return;

            } else if (!edt_state.getText().toString().equalsIgnoreCase("")
                    && edt_bank.getText().toString().equalsIgnoreCase("")
                    && !edt_city.getText().toString().equalsIgnoreCase("")
                    && (edt_ifsc.getText().toString().equalsIgnoreCase("")
                    || String.valueOf(edt_ifsc.getText()).length() < 9)) {

                // State and city are given but no bank.
                showErrorOnUi("Please select Bank Name");
                return;

            } else if (!edt_state.getText().toString().equalsIgnoreCase("")
                    && !edt_bank.getText().toString().equalsIgnoreCase("")
                    && edt_city.getText().toString().equalsIgnoreCase("")
                    && (edt_ifsc.getText().toString().equalsIgnoreCase("")
                    || String.valueOf(edt_ifsc.getText()).length() < 9)) {

                // State and bank are given but no city; with state, bank and city all set, the
                // search proceeds and branch may stay blank.
                showErrorOnUi("Please enter City");
                return;
            }
        }

        // call the service
        requestService(service_code);
    }

    public final void populateStates(ArrayList<BankListResponse> list){

        String[] array = null;
        try{
            // Only the first BankListResponse is read because of the break; each state entry
            // contributes its SL value, and String.valueOf turns a missing SL into the text null.
            for(BankListResponse item: list) {
                JSONArray tempArray = item.getStateList();
                array = new String[tempArray.size()];
                int index = 0;
                if (tempArray.size() > 0) {
                    for (Object obj : tempArray) {
                        JSONObject dataObj = (JSONObject) obj;
                        array[index] = String.valueOf(dataObj.get("SL"));
                        index++;
                    }
                }
                break;
            }
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, array);
            // Suggestions appear after one typed character.
            edt_state.setThreshold(1);
            edt_state.setAdapter(adapter);

            edt_state.setOnItemClickListener((parent, view, position, id) -> onStateSelected(parent, view, position, id));

        }catch(Exception e){
            // Failures anywhere above are recorded to Crashlytics instead of propagating, so the
            // state dropdown may be left without suggestions or a selection listener.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void populateBanks(ArrayList<BankListResponse> list){

        String[] array = null;
        try{
            for(BankListResponse item: list) {
                // Same shape as populateStates, but bank names come from each entry's BN key.
                JSONArray tempArray = item.getBankList();
                array = new String[tempArray.size()];
                int index = 0;
                if (tempArray.size() > 0) {
                    for (Object obj : tempArray) {
                        JSONObject dataObj = (JSONObject) obj;
                        array[index] = String.valueOf(dataObj.get("BN"));
                        index++;
                    }
                }
                break;
            }
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, array);
            edt_bank.setThreshold(1);
            edt_bank.setAdapter(adapter);

            edt_bank.setOnItemClickListener((parent, view, position, id) -> onBankSelected(parent, view, position, id));

        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event){

        // actionId is tested first, so event is consulted only for other actions such as a
        // hardware Enter key.
        if(actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                ((event.getAction()==KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode()==KeyEvent.KEYCODE_ENTER))){

            if(isClickAllowed()) {
                // clear previous result list
                resetResults();

                // search by input search params
                searchIfsc("getIfsCode");
            }
            // Returning true consumes the action even when isClickAllowed blocks the search.
            return true;
        }
        return false;
    }

    private void onSearchClick(View v){

        // isClickAllowed gates both entry points, so a button tap and a keyboard action share one
        // path: clear the old rows, then validate and request.
        if(isClickAllowed()) {
            // clear previous result list
            resetResults();

            // search by input search params
            searchIfsc("getIfsCode");
        }
    }

    private void onBankSelected(AdapterView<?> parent, View view, int pos, long id) {

        // Choosing a bank drops any typed IFSC; because the text becomes empty, the IFSC watcher's
        // length check fails and the other fields are not wiped.
        edt_ifsc.setText("");
        list.clear();
        recycleView.setAdapter(rvAdapter);
    }

    private void onStateSelected(AdapterView<?> parent, View view, int pos, long id){

        // Same reset as onBankSelected, run when a state is picked from the dropdown.
        edt_ifsc.setText("");
        list.clear();
        recycleView.setAdapter(rvAdapter);

    }

    // ****************** Recycler View START ************************** //

    // Create the basic adapter extending from RecyclerView.Adapter
    // Note that we specify the custom ViewHolder which gives us access to our views
    public static class IfscAdapter extends RecyclerView.Adapter<IfscAdapter.IfscViewHolder> {

        /**
         * The same list object the fragment fills, so additions and clears there are what this
         * adapter displays.
         */
        public final List<TxnDetails> items;
        public ServiceCallback listener;
        public Context context;

        public IfscAdapter(List<TxnDetails> modelData, ServiceCallback cb, Context context) {
            items = modelData;
            listener = cb;
            this.context = context;
        }

        // ViewHolder holding the views of one search result row

        public static class IfscViewHolder extends RecyclerView.ViewHolder {

            public MaterialCardView card;
            public TextView ifscno, ifscnotv, branchname, branchnametv, address, addresstv;

            public IfscViewHolder(View itemView){

                super(itemView);
                card = itemView.findViewById(R.id.materialCardView);
                ifscno = itemView.findViewById(R.id.lblifscno);
                ifscnotv = itemView.findViewById(R.id.ifscno);
                branchname = itemView.findViewById(R.id.lblbranchname);
                branchnametv = itemView.findViewById(R.id.branchname);
                address = itemView.findViewById(R.id.lbladdress);
                addresstv = itemView.findViewById(R.id.address);
            }
        }

        // This method will be triggered when a result card is clicked
        private void onItemClick(View v){

            // find the clicked item position

            int position = (int) v.getTag();

            // The tag set in onBindViewHolder gives the row index; that item's payeeName, which
            // holds the IFSC, goes to the listener, which is the fragment's onAction.
            if (isClickAllowed()) {

                // return selected IFSC
                listener.onAction("IFSC_SEARCH", items.get(position).getPayeeName());
            }

        }

        @Override
        public IfscViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

            // create new view
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_ifscoth_sub, parent, false);

            // create ViewHolder
            IfscViewHolder viewHolder = new IfscViewHolder(itemLayoutView);

            return viewHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)

        @Override
        public void onBindViewHolder(IfscViewHolder viewHolder, int position){

            viewHolder.ifscno.setTypeface(AppState.defaultTypeface);
            viewHolder.ifscnotv.setTypeface(AppState.defaultTypeface);
            viewHolder.branchname.setTypeface(AppState.defaultTypeface);
            viewHolder.branchnametv.setTypeface(AppState.defaultTypeface);
            viewHolder.address.setTypeface(AppState.defaultTypeface);
            viewHolder.addresstv.setTypeface(AppState.defaultTypeface);

            // A row shows the IFSC, the bank name (stored in amount) and the branch address
            // (stored in remarks).
            viewHolder.ifscnotv.setText(items.get(position).getPayeeName());
            viewHolder.branchnametv.setText(items.get(position).getAmount());
            viewHolder.addresstv.setText(items.get(position).getRemarks());

            // store the item position as tag
            viewHolder.card.setTag(position);
            // Tag and listener are reset on every bind, so a recycled card reports its current
            // position rather than an old one.
            viewHolder.card.setOnClickListener(v -> onItemClick(v));
        }

        // Return the size of your itemsData (invoked by the layout manager)
        @Override
        public int getItemCount(){
            // Reads the shared list size, so it follows the fragment's clears and additions.
            return items.size();
        }
    }

    // ****************** Recycler View END ************************** //


    public class SearchTextWatcher implements TextWatcher {

        public View view;

        public SearchTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The id of the watched view selects which reset applies.
            int id = view.getId();

            // if any change in branch/city, clear the previous search result
            if( id == R.id.edt_branch || id == R.id.edt_city ){

                // Any edit to branch or city empties the results so they no longer match the
                // inputs.
                list.clear();
                recycleView.setAdapter(rvAdapter);
            }

            else if(id == R.id.edt_ifsc){
                // Only an IFSC longer than one character clears the other inputs; for example,
                // typing S keeps them and SB clears them. Clearing branch and city also fires
                // their own watchers, which clear the list again.
                if(edt_ifsc.getText().toString().length() > 1){

                    edt_state.setText("");
                    edt_bank.setText("");
                    edt_branch.setText("");
                    edt_city.setText("");

                    // if ifsc code change then clear the previous result list
                    list.clear();
                    recycleView.setAdapter(rvAdapter);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable editable) { }
    }
}

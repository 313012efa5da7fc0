/*
 * Shows the cheques in clearing for one debit account chosen by the user. onViewCreated binds the
 * views and fills the account spinner from the FRMAC accounts in AppState.setSettings. Continue
 * checks that an account was picked and starts the "getChequesInClearing" request.
 * onServiceResponse rebuilds the shared cheques list from CHQDTLS and shows it on the UI thread
 * through a fresh ChequeAdapter. The filter dialog shows a filtered copy and leaves cheques as it
 * is, and picking another account hides the list until Continue is pressed again.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChequeClearanceFragment extends BankingBaseFragment {

    public TextView debitAccountLabel;
    public TextInputLayout debitAccountLayout;
    public TextInputEditText debitAccountInput;
    public AppCompatButton continueButton;
    public RelativeLayout filterButton;
    public TextView filterLabel;

    public RecyclerView chequesRecyclerView;
    public LinearLayoutManager layoutManager;
    public ChequeAdapter adapter;

    /**
     * The one list shared by response parsing, showCheques and the filter. The adapter made in
     * onViewCreated wraps this same list, so the recycler starts empty until a response fills it.
     */
    public ArrayList<ChequeItem> cheques=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // attaching here as well would add it to the container twice.
        return inflater.inflate(R.layout.lc_cheque_clearance,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.lblscreen_title);
        title.setTypeface(AppState.titleTypeface);

        debitAccountLabel = view.findViewById(R.id.lblchooseDebitAc);
        debitAccountLabel.setTypeface(AppState.labelTypeface);

        debitAccountLayout = view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.regularTypeface);

        debitAccountInput = view.findViewById(R.id.edt_debitAc);

        continueButton = view.findViewById(R.id.btn_continue);
        continueButton.setTypeface(AppState.buttonTypeface);

        filterButton = view.findViewById(R.id.filterBtn);
        filterLabel = view.findViewById(R.id.filter);
        filterLabel.setTypeface(AppState.buttonTypeface);

        chequesRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        chequesRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        chequesRecyclerView.setLayoutManager(layoutManager);
        // Binds the adapter to the still empty cheques list, so the recycler has an adapter before
        // any data arrives.
        adapter = new ChequeAdapter(cheques);
        chequesRecyclerView.setAdapter(adapter);

        continueButton.setOnClickListener(v -> onContinueClick(v));
        filterButton.setOnClickListener(v -> onFilterClick(v));


        Spinner debitSpinner = view.findViewById(R.id.debitSpinner);

        // getArguments() must be non-null here, so the fragment needs an arguments bundle.
        // SELECTED_ACC is optional, and without it an empty string goes on as the preselected
        // value.
        String selectedAccount = getArguments().containsKey("SELECTED_ACC") ?
                getArguments().getString("SELECTED_ACC") : "";

        setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, debitSpinner, selectedAccount);
    }

    private void onContinueClick(View v) {
        if (BankingBaseFragment.isClickAllowed()){

            validateAndRequest("getChequesInClearing");

        }
    }

    /**
     * methodName goes on to requestService and comes back to addRequestParams and onServiceResponse.
     * Both act only on "getChequesInClearing", so any other name sends no account fields and its
     * response is ignored.
     */
    public final void validateAndRequest(String methodName){

        // Only a truly empty field stops the request: equalsIgnoreCase("") is false for text such
        // as " ", so that text goes on to requestService.
        if (debitAccountInput.getText().toString().equalsIgnoreCase("")){

            showTextInputMessageOnUi("Please Select From Account", debitAccountInput);
            return;

        }

        requestService(methodName);

    }

    private void onFilterClick(View v) {
        if (BankingBaseFragment.isClickAllowed()){

            // A new dialog is made on each click, and the listener captures that instance so
            // onFilterSubmitted can dismiss it. With setCancelable(false), the dialog closes only
            // through that listener.
            FilterDialog filterDialog=new FilterDialog();
            filterDialog.setFilterListener((submit,code,name,selection)->onFilterSubmitted(filterDialog,submit,code,name,selection));
            filterDialog.setCancelable(false);
            filterDialog.show(getActivity().getSupportFragmentManager(), "REQUEST_STMT");
        }
    }

    /**
     * These three fields are set back to empty each time the dialog returns anything other than
     * SUBMIT.
     */
    public String filterCode="";
    public String filterName="";
    public String filterSelection="";

    /**
     * On SUBMIT, builds a new list from cheques by a case-insensitive substring match on the type,
     * then swaps it into a new adapter. cheques itself is never changed, so each filter starts
     * again from the full response. Any other submit value clears the filter fields and keeps the
     * list now on screen.
     */
    private void onFilterSubmitted(FilterDialog dialog, String submit, String code, String name, String selection) {

        if (submit.equalsIgnoreCase("SUBMIT")){

            ArrayList<ChequeItem> filteredCheques=new ArrayList<>();
            for (int i=0;i<cheques.size(); i++){

                ChequeItem item=cheques.get(i);
                String typeValue=item.getType();

                // "ALL" keeps both inward and outward cheques
                if (selection.equalsIgnoreCase("ALL")){

                    // Under "ALL", an item is kept only if its type contains "inward" or
                    // "outward". For example "OUTWARD CLEARING" stays, while a " " placeholder
                    // from a missing TYPE is dropped even here.
                    if (typeValue.toLowerCase().indexOf("inward")>-1||typeValue.toLowerCase().indexOf("outward")>-1){

                        filteredCheques.add(item);
                    }
                }
                else {

                    // Example: selection "Inward" keeps type "INWARD CHQ" because both are
                    // lowercased before indexOf. An empty selection matches every item, since
                    // indexOf("") returns 0.
                    if (typeValue.toLowerCase().indexOf(selection.toLowerCase())>-1){

                        filteredCheques.add(item);
                    }
                }

            }

            // A new adapter over the filtered copy replaces the old one rather than changing the
            // list in place, so the full list can still be shown later by showCheques.
            adapter = new ChequeAdapter(filteredCheques);
            chequesRecyclerView.setAdapter(adapter);
            dialog.dismiss();
        }
        else {

            filterCode="";
            filterName="";
            filterSelection="";
            dialog.dismiss();
        }
    }

    @Override
    public void onServiceResponse(String methodName, JSONObject jsonObject) {

        // The session check comes before any method name is looked at, so an expired session stops
        // every response here.
        if (!AppState.isSessionValid()){
            showSessionExpiredOnUi();
            return;
        }

        if (methodName.equalsIgnoreCase("getChequesInClearing")){

            // On an error the earlier list is left untouched and only the message is shown.
            if (hasError()){

                showErrorOnUi(getErrorMessage());
            }
            else {
                // Cleared before parsing so cheques from an earlier account or request do not
                // linger. When CHQDTLS is absent or empty, the list stays empty and an empty list
                // is still shown.
                cheques.clear();
                // CHQDTLS must be a JSON array or absent; a value of any other type makes this
                // cast throw.
                JSONArray chequeList=(JSONArray)jsonObject.get("CHQDTLS");

                if (chequeList!=null&&chequeList.size()>0){

                    for (Object chequeObj:chequeList){

                        JSONObject cheque=(JSONObject)chequeObj;
                        ChequeItem item=new ChequeItem();

                        // Each missing key becomes a single space instead of null. The filter
                        // calls toLowerCase on the type and the adapter calls setText, so each
                        // field needs a string.
                        if (cheque.containsKey("CHEQUE_NUMBER")){

                            item.setChequeNumber(cheque.get("CHEQUE_NUMBER").toString());
                        }
                        else {
                            item.setChequeNumber(" ");
                        }

                        if (cheque.containsKey("TRAN_AMOUNT")){

                            item.setAmount(cheque.get("TRAN_AMOUNT").toString());
                        }
                        else {
                            item.setAmount(" ");
                        }

                        if (cheque.containsKey("CLEAR_DATE")){

                            item.setClearDate(cheque.get("CLEAR_DATE").toString());
                        }
                        else {
                            item.setClearDate(" ");
                        }

                        if (cheque.containsKey("REMARKS")){

                            item.setRemarks(cheque.get("REMARKS").toString());
                        }
                        else {
                            item.setRemarks(" ");
                        }

                        if (cheque.containsKey("TYPE")){

                            item.setType(cheque.get("TYPE").toString());
                        }
                        else {
                            item.setType(" ");
                        }

                        cheques.add(item);
                    }
                }

                // Views may only be changed on the main thread, so showCheques is posted there.
                // getActivity() must still return the activity when the response comes back.
                getActivity().runOnUiThread(this::showCheques);
            }
        }
    }

    @Override
    public void handleOtpAction(String methodName) {

    }

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject jsonObject) {

        // Account fields are added only for this method name; for any other name the JSON object
        // is returned unchanged.
        if (methodName.equalsIgnoreCase("getChequesInClearing")){

            jsonObject.put("METHOD_NAME", methodName);
            // Spaces are stripped from the account text, so "1234 5678 90" is sent as
            // "1234567890".
            jsonObject.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ",""));
            jsonObject.put("MOBILE_NUMBER", AppState.getUserId());
        }

        return jsonObject;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

        // Puts the screen back to its state before a request: Continue shown, filter and list
        // hidden. The fields are null until onViewCreated assigns them, and any exception from an
        // early call is caught and ignored.
        try {

            continueButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.GONE);
            chequesRecyclerView.setVisibility(View.GONE);
        }
        catch (Exception ignored){

        }
    }

    @Override
    public void setupCcaAccountSpinner(TextInputLayout layout, TextInputEditText editText, Spinner spinnerView, String preSelectedValue) {

        // Keyed by masked account number, so two accounts that mask to the same key keep only the
        // last one seen. HashMap does not keep the FRMAC order.
        HashMap<String, String> formattedAccounts = new HashMap<>();

        JSONObject json = AppState.setSettings.getData();
        if (json != null && json.containsKey("FRMAC")) {
            JSONArray frmac = (JSONArray) json.get("FRMAC");

            if (frmac != null && frmac.size() > 0) {

                for (Object element : frmac) {

                    JSONObject jsonAcc = (JSONObject) element;
                    // Entries missing either key are skipped. Only scheme types SBA, CAA, CCA and
                    // ODA are kept, compared without regard to case.
                    if (jsonAcc.containsKey("AC_NO_FORMATTED") && jsonAcc.containsKey("SCHEME_TYPE")) {

                        if (jsonAcc.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                                jsonAcc.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
                                jsonAcc.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA") ||
                                jsonAcc.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {

                            // In the joined details string, a missing field shows up as the text
                            // "null", because string concatenation turns null into "null". The
                            // eight fields always keep the same order, so the parts can be split
                            // by position.
                            String maskedAccount = BankingBaseFragment.maskAccountNumber(String.valueOf(jsonAcc.get("AC_NO_FORMATTED")));
                            // account details joined with "@@@"
                            String accountDetails = String.valueOf("" + jsonAcc.get("SCHEME_DESC") + "@@@" + jsonAcc.get("AVLBAL") + "@@@" + jsonAcc.get("SOL_ID") + "@@@" + jsonAcc.get("ACNAME") + "@@@" + jsonAcc.get("CUST_TYPE") + "@@@" + jsonAcc.get("SCHEME_CODE") + "@@@" + jsonAcc.get("IS_NRE") + "@@@" + jsonAcc.get("SCHEME_TYPE"));
                            formattedAccounts.put(maskedAccount, accountDetails);
                        }
                    }
                }
            }
        }

        // Called even when no account qualifies, in which case the map is empty.
        populateAccountSpinner(layout, editText, spinnerView, formattedAccounts, preSelectedValue, "Savings");
    }

    /**
     * Keeps the list reference it is given rather than a copy. The fragment makes a new adapter
     * for each display instead of notifying this one of changes.
     */
    public static class ChequeAdapter extends RecyclerView.Adapter<ChequeAdapter.ChequeViewHolder> {

        public final List<ChequeItem> cheques ;

        public ChequeAdapter(List<ChequeItem> cheques) {

            this.cheques = cheques;
        }

        @Override
        public ChequeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_cheque_clearance_sub,parent,false);

            return new ChequeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChequeViewHolder holder, int position) {

            // Typefaces are set on every bind because recycled row views come back here each time.
            ChequeViewHolder.getChequeNoLabel(holder).setTypeface(AppState.regularTypeface);
            ChequeViewHolder.getChequeNoValue(holder).setTypeface(AppState.regularTypeface);
            ChequeViewHolder.getClearanceDateLabel(holder).setTypeface(AppState.regularTypeface);
            ChequeViewHolder.getClearanceDateValue(holder).setTypeface(AppState.regularTypeface);
            ChequeViewHolder.getRemarksLabel(holder).setTypeface(AppState.regularTypeface);
            ChequeViewHolder.getAmountValue(holder).setTypeface(AppState.amountTypeface);
            ChequeViewHolder.getAmountLabel(holder).setTypeface(AppState.regularTypeface);
            ChequeViewHolder.getRemarksValue(holder).setTypeface(AppState.regularTypeface);
            ChequeViewHolder.getTypeLabel(holder).setTypeface(AppState.regularTypeface);
            ChequeViewHolder.getTypeValue(holder).setTypeface(AppState.regularTypeface);

            ChequeViewHolder.getChequeNoValue(holder).setText(cheques.get(position).getChequeNumber());
            ChequeViewHolder.getClearanceDateValue(holder).setText(cheques.get(position).getClearDate());
            // The amount from formatAmount is shown after a fixed prefix of two spaces and a
            // backtick.
            ChequeViewHolder.getAmountValue(holder).setText("  ` "+BankingBaseFragment.formatAmount(cheques.get(position).getAmount()));
            ChequeViewHolder.getRemarksValue(holder).setText(cheques.get(position).getRemarks());
            ChequeViewHolder.getTypeValue(holder).setText(cheques.get(position).getType());
        }

        @Override
        public int getItemCount() {

            return cheques.size();
        }

        /**
         * Looks up the row's ten TextViews once when the row is inflated, so binding reads fields
         * instead of calling findViewById again; the static getters only return those fields.
         */
        public static class ChequeViewHolder extends RecyclerView.ViewHolder {

            public TextView chequeNoLabel, chequeNoValue, clearanceDateLabel, clearanceDateValue,
                    amountLabel, amountValue, remarksLabel, remarksValue, typeLabel, typeValue;
            public ChequeViewHolder(View itemView) {
                super(itemView);

                chequeNoLabel=itemView.findViewById(R.id.chequenolbl);
                chequeNoValue=itemView.findViewById(R.id.chequenoval);
                clearanceDateLabel=itemView.findViewById(R.id.clearancedatelbl);
                clearanceDateValue=itemView.findViewById(R.id.clearancedateval);
                remarksLabel=itemView.findViewById(R.id.remarkslbl);
                remarksValue=itemView.findViewById(R.id.remarksval);
                amountLabel=itemView.findViewById(R.id.amountlbl);
                amountValue=itemView.findViewById(R.id.amountval);
                typeLabel=itemView.findViewById(R.id.typelbl);
                typeValue=itemView.findViewById(R.id.typeval);

            }

            public static TextView getChequeNoLabel(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.chequeNoLabel;
            }

            public static TextView getChequeNoValue(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.chequeNoValue;
            }

            public static TextView getClearanceDateLabel(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.clearanceDateLabel;
            }

            public static TextView getClearanceDateValue(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.clearanceDateValue;
            }

            public static TextView getAmountLabel(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.amountLabel;
            }

            public static TextView getAmountValue(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.amountValue;
            }

            public static TextView getRemarksLabel(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.remarksLabel;
            }

            public static TextView getRemarksValue(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.remarksValue;
            }

            public static TextView getTypeLabel(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.typeLabel;
            }

            public static TextView getTypeValue(ChequeViewHolder chequeViewHolder){

                return chequeViewHolder.typeValue;
            }
        }
    }

    /**
     * Hides Continue and shows the filter button and the list. Binding the full cheques list again
     * also drops any filter in effect, so each new response appears unfiltered.
     */
    private void showCheques() {

        continueButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.VISIBLE);
        chequesRecyclerView.setVisibility(View.VISIBLE);

        adapter = new ChequeAdapter(cheques);
        chequesRecyclerView.setAdapter(adapter);
    }
}

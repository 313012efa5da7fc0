/*
 * Shows a list of accounts where only one can be checked at a time, and submits the chosen account
 * either to be added as a UPI bank account or to be set as the primary account. onViewCreated
 * builds AccountAdapter over the fragment's own accounts list and then fills that list from
 * AppState. Tapping a card makes the adapter toggle the selection and call onAction, which shows
 * or hides the proceed button and copies the account's number, type and name into fields. Proceed
 * calls requestService, addRequestParams writes those fields into the request, and
 * onServiceResponse steps through flowStep until a sticky EventBus event is posted. The static
 * checkedStates array is indexed by list position and shared between the fragment and the adapter.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class UpiAccountsFragment extends BankingBaseFragment implements ServiceCallback {

    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * The adapter receives this same list instance, so loadAccounts refills it in place; assigning
     * a new list here would leave the adapter showing the old one.
     */
    public ArrayList<AccountItem> accounts = new ArrayList<>();;
    public AppCompatButton proceedButton;
    /**
     * Set to this fragment in onCreateView and passed to the adapter, which reports every card tap
     * through it; if it were null, the adapter's onAction call would throw.
     */
    public ServiceCallback listener;
    /**
     * Selection flags indexed by list position and shared with AccountAdapter; because the field
     * is static, it outlives a single fragment instance. onBindViewHolder treats null or zero
     * length as a signal to allocate one slot per account.
     */
    public static boolean[] checkedStates;
    public AccountAdapter adapter;
    /**
     * These three fields are overwritten on every tap in onAction, even when the tap unchecks the
     * card, so they always hold the last tapped account.
     */
    public String accountNumber = "";
    public String accountType = "";
    public String userName = "";
    /**
     * Set by the dialog's YES or NO and written by addRequestParams as IS_PRIMARY "1" or "0".
     */
    public boolean isPrimary = false;
    /**
     * LABEL/VALUE rows filled by buildSummaryRows and used for both the confirm sheet and the
     * PaymentResultEvent.
     */
    public ArrayList<HashMap<String,String>> summaryRows = new ArrayList<>();
    public String transactionRef = "";

    public UpiAccountsFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Captured here so that onViewCreated can hand it to the adapter as the selection
        // callback.
        listener = this;

        View rootView = inflater.inflate( R.layout.lc_upi_accounts, container, false );

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycleView);
        proceedButton = view.findViewById(R.id.btn_proceed);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AccountAdapter(accounts, listener, getActivity());
        recyclerView.setAdapter(adapter);
        // The adapter must be created first, because loadAccounts calls
        // adapter.notifyDataSetChanged when it finds any accounts.
        loadAccounts();


        // onAction toggles this button's visibility as the selection changes.
        proceedButton.setOnClickListener(v -> onProceedClicked(v));

    }

    /**
     * When the SET_PRIMARY argument equals "Y" (in any case), the account goes straight to
     * setUPIPrimary. Otherwise the user is asked whether it should become primary, and either
     * answer leads to addBank. getArguments() must be non-null here.
     */
    private void onProceedClicked(View v) {
        if (isClickAllowed()) {
            if (getArguments().containsKey("SET_PRIMARY")
                    && getArguments().getString("SET_PRIMARY").equalsIgnoreCase("Y")) {
                sendRequest("setUPIPrimary");
            } else {
                showDialogOnUiThread("Do you want to set this as Primary account?");
            }
        }
    }


    /**
     * YES and NO both send addBank; they differ only in the IS_PRIMARY value that addRequestParams
     * will write.
     */
    private void onDialogYes(DialogInterface dialog, int i) {
        isPrimary = true;
        sendRequest( "addBank" );
    }

    private void onDialogNo(DialogInterface dialog, int i) {
        isPrimary = false;
        sendRequest( "addBank" );
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick YES or NO to close it.
     */
    private void showDialog(final String message) {

        Dialog confirmDialog = null;
        confirmDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString( R.string.app_name ))
                    .setMessage( message )
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("YES", (dialog, i) -> {
                        onDialogYes(dialog, i);
                    })
                    .setNegativeButton("NO", (dialog, i) -> {
                        onDialogNo(dialog, i);
                    })
                    .setCancelable(false)
                    .show();

        // FLAG_SECURE is applied to the window returned by show(), which blocks screenshots of the
        // dialog while AppState.secureScreenEnabled is on.
        if(AppState.secureScreenEnabled){
            confirmDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            );
        }
    }

    @Override
    public void onServiceResponse(String url, JSONObject response) {
        // A false isSessionActive() wins over any result and shows session expiry instead.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else {
            // addBank runs in steps keyed on flowStep. On success, step "1" shows a confirm sheet,
            // step "2" passes the response to handleFrmNextStepTxnOnUi, and any other step ends
            // the flow with a result event.
            if (url.equalsIgnoreCase("addBank")) {
                if (hasError()) {
                    // Errors before step "3" are only shown. On step "3", a final response closes
                    // the active dialog and posts the result.
                    if(!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        if(isFinalResponse()){
                            dismissActiveDialog();
                            // When the response has no responseCode, the result falls back to "F",
                            // which sendTransactionResult maps to "Sorry Try Again!".
                            if(response.containsKey("responseCode")){
                                sendTransactionResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                            }else{
                                sendTransactionResult("F", getErrorMessage());
                            }
                        }else if(flowStep.equalsIgnoreCase("3")){
                            showConfirmMessageOnUi(getErrorMessage());
                        }else{
                            showErrorOnUi(getErrorMessage());
                        }
                    }
                } else {
                    if( flowStep.equalsIgnoreCase("1")) {
                        // The rows are rebuilt from the current selection so that the sheet shows
                        // the account being added.
                        buildSummaryRows();
                        showConfirmSheetOnUi(summaryRows, response, false, false, url, "REQUEST");
                    }else if(flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(response, url);
                    }else{
                        dismissActiveDialog();
                        // String.valueOf turns a missing successMessage into the text "null"
                        // instead of throwing.
                        String message = String.valueOf(response.get("successMessage"));
                        sendTransactionResult(String.valueOf(response.get("responseCode")), message);
                    }
                }
            } else if (url.equalsIgnoreCase("setUPIPrimary")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The event is posted as sticky, so a subscriber that registers later still
                    // receives "SET_PRIMARY@@@".
                    EventBus.getDefault().postSticky(new ServiceCodeEvent("SET_PRIMARY@@@"));
                }
            }
        }
    }



    @Override
    public void handleOtpAction(String watcher) {

    }

    @Override
    public void onAccountChanged(HashMap <String,String> item) {

    }

    @Override
    public void onAction(String url, String value) {
        // Only SUBMIT is handled. The value is the tapped index as a decimal string, so "2"
        // selects accounts.get(2); tapping the checked card again unchecks it and hides proceed.
        if(url.equalsIgnoreCase("SUBMIT")){
            int idx = Integer.parseInt(value);
            if(accounts.get(idx).isChecked()){
                proceedButton.setVisibility(View.VISIBLE);
            }else{
                proceedButton.setVisibility(View.GONE);
            }
            accountNumber = accounts.get(idx).getAccountNumber();
            accountType = accounts.get(idx).getAccountType();
            userName = accounts.get(idx).getAccountName();
        }
    }

    /**
     * Result codes are matched ignoring case. "S" also sets AppState.transactionSuccessful, "P"
     * gives "Pending!", and anything else, such as "F", gives "Sorry Try Again!". The event is
     * sticky, so a subscriber that registers after the post still gets it.
     */
    public final void sendTransactionResult(String result, String message){
        String responseMessage;
        if(result.equalsIgnoreCase("S")){
            AppState.transactionSuccessful = true;
            responseMessage = "Successful!!";
        }else if(result.equalsIgnoreCase("P")){
            responseMessage = "Pending!";
        }else{
            responseMessage = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(transactionRef, result, responseMessage, message, summaryRows,
                false, "", null));
    }

    /**
     * Picks the source from the SET_PRIMARY argument: "Y" reads AppState.getHistoryArray(), and
     * anything else reads AppState.getBrand(). Every element is cast to JSONObject, and only the
     * keys that are present are copied, so absent fields are left unset on the AccountItem.
     */
    public void loadAccounts() {
        accounts.clear();
        if (getArguments().containsKey("SET_PRIMARY")
                && getArguments().getString("SET_PRIMARY").equalsIgnoreCase("Y")) {
            AbstractCollection mHistoryArray = AppState.getHistoryArray();
            if (mHistoryArray != null && mHistoryArray.size() > 0) {
                for (Object o : mHistoryArray) {
                    JSONObject historyObj = (JSONObject) o;
                    AccountItem accountItem = new AccountItem();
                    if(historyObj.containsKey("ACCOUNT_NUMBER"))
                    accountItem.setAccountNumber(historyObj.get("ACCOUNT_NUMBER").toString());
                    if(historyObj.containsKey("ACC_TYPE"))
                    accountItem.setAccountType(historyObj.get("ACC_TYPE").toString());
                    if(historyObj.containsKey("ACCOUNT_NAME"))
                    accountItem.setAccountName(historyObj.get("ACCOUNT_NAME").toString());
                    if(historyObj.containsKey("IFSC"))
                    accountItem.setIfsc(historyObj.get("IFSC").toString());
                    accounts.add(accountItem);
                }
            }

        } else {
            AbstractCollection userBrandArray = AppState.getBrand();
            if (userBrandArray != null) {
                if (userBrandArray.size() > 0) {
                    for (Object o : userBrandArray) {
                        JSONObject userBrandObj = (JSONObject) o;
                            AccountItem accountItem = new AccountItem();
                            if(userBrandObj.containsKey("ACCOUNT_NUMBER"))
                            accountItem.setAccountNumber(userBrandObj.get("ACCOUNT_NUMBER").toString());
                            if(userBrandObj.containsKey("ACC_TYPE"))
                            accountItem.setAccountType(userBrandObj.get("ACC_TYPE").toString());
                            if(userBrandObj.containsKey("ACCOUNT_NAME"))
                            accountItem.setAccountName(userBrandObj.get("ACCOUNT_NAME").toString());
                            if(userBrandObj.containsKey("IFSC"))
                            accountItem.setIfsc(userBrandObj.get("IFSC").toString());
                            accounts.add(accountItem);
                    }
                }
            }
        }
        // With no accounts, nothing is notified and checkedStates is kept. Otherwise, setting it
        // to null makes the next onBindViewHolder allocate an array sized to the new list.
        if (accounts.size() > 0) {
            adapter.notifyDataSetChanged();
            checkedStates = null;
        }
    }


    /**
     * The code passed in is the url that addRequestParams and onServiceResponse branch on, either
     * "addBank" or "setUPIPrimary" in this class.
     */
    public final void sendRequest(String code) {
        requestService(code);
    }

    @Override
    public JSONObject addRequestParams(String url, JSONObject request) {
        if (url.equalsIgnoreCase("addBank")) {
            // Spaces are stripped, so "1234 5678" is sent as "12345678".
            request.put("ACCOUNT_NUMBER", accountNumber.replace(" ", ""));
            if (isPrimary) {
                request.put("IS_PRIMARY", "1");
            } else {
                request.put("IS_PRIMARY", "0");
            }
            request.put("MMID", "");
            // CONFIRM_REQ carries the current flowStep string unchanged.
            request.put("CONFIRM_REQ", flowStep);
            // MPIN and OTP are added only on step "3" and cleared as soon as they are copied, so a
            // later request does not carry them again.
            if(flowStep.equalsIgnoreCase("3")){
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        } else if (url.equalsIgnoreCase("setUPIPrimary")) {
            request.put("ACCOUNT_NUMBER", accountNumber.replace(" ", ""));
        }
        return request;
    }

    /**
     * Clearing first keeps repeated step-1 responses from stacking rows. The result is always
     * three rows in this order: account number, account type, user name.
     */
    public final void buildSummaryRows(){
        summaryRows.clear();
        HashMap<String,String> accountNumberRow = new HashMap<>();
        accountNumberRow.put("LABEL", getResources().getString(R.string.account_number));
        accountNumberRow.put("VALUE", accountNumber);
        summaryRows.add(accountNumberRow);
        HashMap<String,String> accountTypeRow = new HashMap<>();
        accountTypeRow.put("LABEL", getResources().getString(R.string.account_type));
        accountTypeRow.put("VALUE", accountType);
        summaryRows.add(accountTypeRow);
        HashMap<String,String> userNameRow = new HashMap<>();
        userNameRow.put("LABEL", getResources().getString(R.string.user_name));
        userNameRow.put("VALUE", userName);
        summaryRows.add(userNameRow);
    }

    /**
     * Does nothing when the fragment has no activity or the activity is finishing. Exceptions
     * thrown while scheduling are sent to Crashlytics; ones thrown later inside showDialog are not
     * caught here.
     */
    public void showDialogOnUiThread(String message) {
        try {
            if ((getActivity() != null) && (!getActivity().isFinishing())) {
                getActivity().runOnUiThread(() -> showDialog(message));
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Inner adapter over the fragment's accounts list. Selection is kept in two places: each
     * AccountItem's checked flag and the shared checkedStates array.
     */
    public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
        public final List<AccountItem> accounts;
        public ServiceCallback listener;
        public Context context;

        public AccountAdapter(List<AccountItem> accounts, ServiceCallback listener, Context context) {
            this.accounts = accounts;
            this.listener = listener;
            this.context = context;
            // When the adapter is built before loadAccounts fills the list, this has length 0, and
            // onBindViewHolder reallocates it.
            checkedStates = new boolean[accounts.size()];
        }

        @NonNull
        @Override
        public AccountAdapter.AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from( parent.getContext() ).inflate(
                    R.layout.lc_upi_accounts_sub, parent, false );
            return new AccountAdapter.AccountViewHolder( layoutView );
        }

        @Override
        public void onBindViewHolder(@NonNull AccountAdapter.AccountViewHolder holder, int position) {
            holder.accountNameView.setTypeface(AppState.boldTypeface);
            holder.accountNumberView.setTypeface(AppState.regularTypeface);
            holder.accountTypeLabelView.setTypeface(AppState.boldTypeface);
            holder.accountTypeView.setTypeface(AppState.regularTypeface);
            holder.userNameLabelView.setTypeface(AppState.boldTypeface);
            holder.userNameView.setTypeface(AppState.regularTypeface);
            holder.accountNumberView.setText(accounts.get(position).getAccountNumber());
            holder.accountTypeView.setText(accounts.get(position).getAccountType());
            holder.userNameView.setText(accounts.get(position).getAccountName());
            // Reallocates when loadAccounts has set the array to null or it is still zero-length.
            if (checkedStates == null || checkedStates.length == 0) {
                checkedStates = new boolean[accounts.size()];
            }
            // The checkbox and the card share the row position as their tag. The checkbox only
            // mirrors checkedStates, and the card's click handler is what changes the selection.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(checkedStates[position]);
            holder.checkBox.setKeyListener(null);
            holder.cardView.setTag(position);
            holder.cardView.setOnClickListener(v -> {
                onItemCheckClicked(v);
            });
        }

        // Single selection: toggles the tapped account and clears all others
        private void onItemCheckClicked(View v) {
            if (isClickAllowed()) {
                // The tag is the position stored in onBindViewHolder.
                int selIndex = (int) v.getTag();
                // Uses the same index for checkedStates and accounts. For example, with three
                // accounts and index 1 tapped, rows 0 and 2 are cleared and row 1 flips.
                for (int i = 0; i < getCheckedStates().length; i++) {
                    if (i == selIndex) {
                        if (accounts.get(i).isChecked()) {
                            getCheckedStates()[i] = false;
                            accounts.get(i).setChecked(false);
                        } else {
                            getCheckedStates()[i] = true;
                            accounts.get(i).setChecked(true);
                        }
                    } else {
                        getCheckedStates()[i] = false;
                        accounts.get(i).setChecked(false);
                    }
                }
                // A full refresh redraws every checkbox from checkedStates. onAction then updates
                // the proceed button and the selected account fields.
                getAdapter(UpiAccountsFragment.this).notifyDataSetChanged();
                listener.onAction("SUBMIT", String.valueOf(selIndex));
            }
        }


        @Override
        public int getItemCount() { return accounts.size(); }

        /**
         * Looks up each row's views once, when the holder is created.
         */
        public class AccountViewHolder extends RecyclerView.ViewHolder {
            public MaterialCardView cardView;
            public TextView accountNameView, accountNumberView, accountTypeLabelView, accountTypeView, userNameLabelView, userNameView;
            public CheckBox checkBox;

            public AccountViewHolder(View itemView) {
                super( itemView );
                cardView = itemView.findViewById(R.id.materialCardView);
                accountNameView = itemView.findViewById(R.id.lblaccname);
                accountNumberView = itemView.findViewById(R.id.txtaccnum);
                accountTypeLabelView = itemView.findViewById(R.id.lblacctype);
                accountTypeView = itemView.findViewById(R.id.txtacctype);
                userNameLabelView = itemView.findViewById(R.id.lbluserName);
                userNameView = itemView.findViewById(R.id.txtuserName);
                checkBox = itemView.findViewById(R.id.chkselect);
            }
        }
    }

    public static boolean[] getCheckedStates() {
        return checkedStates;
    }

    /**
     * Replaces the shared array and returns the same reference it was given.
     */
    public static boolean[] setCheckedStates(boolean[] checkedStates) {
        UpiAccountsFragment.checkedStates = checkedStates;
        return checkedStates;
    }

    /**
     * Static accessor that the inner adapter uses to reach the enclosing fragment's adapter field.
     */
    public static AccountAdapter getAdapter(UpiAccountsFragment fragment) {
        return fragment.adapter;
    }
}

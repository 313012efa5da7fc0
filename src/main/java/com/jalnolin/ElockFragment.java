/*
 * Shows each account's e-Lock state in a list and sends block, unblock, set-limit and remove-limit
 * requests for it. onViewCreated binds ElockAdapter to the shared accounts list and requests
 * getelockAcntStatus, and onServiceResponse rebuilds that list from the ELOCK array and refreshes
 * the adapter. Row switches and labels call onAction, which records selectedPosition, stages the
 * change in the account's updated status or limit, and calls requestService. addRequestParams then
 * builds the getelockUpdateStatus body from that row. A successful update reloads the list two
 * seconds later, while a failure rebinds the adapter so the rows show the loaded status and limit
 * again.
 */
package com.jalnolin;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ElockFragment  extends BankingBaseFragment implements ServiceCallback {

    /**
     * Limit value that means no daily limit: a row with status "Y" and this limit is shown as
     * e-Lock disabled, and REMOVE_LIMIT sends it as the new limit.
     */
    public static String NO_LIMIT = "9999999999";
    /**
     * This is the same list object the adapter reads, so the response handler clears and refills
     * it in place and then notifies the adapter.
     */
    public ArrayList<ElockAccount> accounts = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ServiceCallback listener;
    /**
     * Set only when SET_LIMIT opens a sheet, so it is null until then; restoreAdapter and
     * reloadAfterDelay check it for null.
     */
    public LimitBottomSheet limitDialog;
    public ElockAdapter adapter;
    /**
     * Holds the row index as a decimal string. addRequestParams reads it for every
     * getelockUpdateStatus call, so it must be set before requestService.
     */
    public String selectedPosition = "0";
    /**
     * Uses the main looper so the delayed reload runs on the UI thread; onDestroyView removes any
     * pending callback.
     */
    private final Handler reloadHandler = new Handler(Looper.getMainLooper());
    private final Runnable reloadRunnable = this::reloadAccounts;

    /**
     * Handles the limit sheet result. SUBMIT sends an update only when the new limit differs from
     * the loaded one as a case-insensitive string, so submitting "5000" on a loaded 5000 falls
     * through and just dismisses, while "05000" is sent. BACK on an account with no limit rebinds
     * the adapter, which redraws the row from its unchanged limit and turns the flipped limit
     * switch back off.
     */
    private void onLimitDialogResult(ElockAccount account, String action, String newLimit) {

        if (action.equalsIgnoreCase("SUBMIT") && !newLimit.equalsIgnoreCase(account.getLimit())) {

            // Setting a limit also marks the account unblocked, because addRequestParams sends LIMIT
            // only with status "Y".
            account.setUpdatedStatus("Y");
            account.setUpdatedLimit(newLimit);
            // The sheet stays open here: reloadAfterDelay dismisses it on success, and
            // restoreAdapter leaves the rows alone while it is visible.
            requestService("getelockUpdateStatus");

        } else if (action.equalsIgnoreCase("BACK") && account.getLimit().equalsIgnoreCase(NO_LIMIT)) {

            recyclerView.setAdapter(adapter);
            limitDialog.dismiss();

        } else {

            limitDialog.dismiss();

        }

    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinding redraws every row from status and limit, which a failed update leaves as loaded,
     * so the user's switch change is undone. This is skipped while the limit sheet is visible.
     */
    private void restoreAdapter() {
        if (limitDialog == null || !limitDialog.isVisible()) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Runs from reloadRunnable two seconds after a successful update; the getelockAcntStatus
     * response then rebuilds the list.
     */
    private void reloadAccounts() {

        showLoading();
        requestService("getelockAcntStatus");

    }

    /**
     * Runs after a successful update: it closes the limit sheet if it is open, hides the spinner,
     * then queues reloadAccounts 2000 ms later.
     */
    private void reloadAfterDelay() {

        if (limitDialog != null && limitDialog.isVisible()) {
            limitDialog.dismiss();
        }

        hideLoading();
        reloadHandler.postDelayed(reloadRunnable, 2000);

    }


    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onServiceResponse(String requestId, JSONObject response) {

        // The session check comes first, so no response of either kind is handled once the user is
        // logged out.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        if (requestId.equalsIgnoreCase("getelockAcntStatus")) {

            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
                return;
            }

            accounts.clear();
            // Rows come from the ELOCK array; a missing or empty array leaves the list empty.
            JSONArray data = (JSONArray) response.get("ELOCK");

            if (data != null && data.size() > 0) {

                for (Object item : data) {

                    JSONObject row = (JSONObject) item;
                    // Each key sets its field only if it is present in the row. The updated copies
                    // start equal to the loaded status and limit, so an update request sends the
                    // loaded values for anything the user did not change; for example, unblocking
                    // a row loaded with limit 5000 sends LIMIT 5000.
                    ElockAccount elockAccount = new ElockAccount();

                    if (row.containsKey("ACNT_NUMBER"))
                        elockAccount.setAccountNumber(String.valueOf(row.get("ACNT_NUMBER")));

                    if (row.containsKey("ESTATUS")) {
                        elockAccount.setStatus(String.valueOf(row.get("ESTATUS")));
                        elockAccount.setUpdatedStatus(String.valueOf(row.get("ESTATUS")));
                    }

                    if (row.containsKey("LIMIT")) {
                        elockAccount.setLimit(String.valueOf(row.get("LIMIT")));
                        elockAccount.setUpdatedLimit(String.valueOf(row.get("LIMIT")));
                    }

                    if (row.containsKey("SCHEME_DESC"))
                        elockAccount.setSchemeDesc(String.valueOf(row.get("SCHEME_DESC")));

                    accounts.add(elockAccount);

                }

            }

            // The adapter is notified also when no rows came back, so the cleared rows go.
            getActivity().runOnUiThread(this::refreshAdapter);

        } else if (requestId.equalsIgnoreCase("getelockUpdateStatus")) {

            if (hasError()) {

                // On a failed update the rows are redrawn from the loaded state before the error
                // is shown.
                getActivity().runOnUiThread(this::restoreAdapter);

                showErrorOnUi(getErrorMessage());
                return;
            }

            // Marks the shared session data stale after any successful status or limit change.
            AppState.sessionDataStale = true;
            getActivity().runOnUiThread(this::reloadAfterDelay);

        }

    }

    /**
     * position carries the row position as a decimal string. parseInt throws on anything else, and
     * get() throws for a position outside accounts.
     */
    @Override
    public void onAction(String action, String position) {

        // SET_STATUS stages "N", so addRequestParams sends no LIMIT. REMOVE_STATUS stages "Y", so
        // the staged limit is sent with it.
        if (action.equalsIgnoreCase("SET_STATUS")) {

            // Block selected
            selectedPosition = position;
            accounts.get(Integer.parseInt(position)).setUpdatedStatus("N");
            requestService("getelockUpdateStatus");

        } else if (action.equalsIgnoreCase("REMOVE_STATUS")) {

            // Unblock selected
            selectedPosition = position;
            accounts.get(Integer.parseInt(position)).setUpdatedStatus("Y");
            requestService("getelockUpdateStatus");

        } else if (action.equalsIgnoreCase("SET_LIMIT")) {

            // Limit selected

            selectedPosition = position;
            final ElockAccount account = accounts.get(Integer.parseInt(position));
            // The listener passes the sheet's action and entered limit to onLimitDialogResult
            // together with this row's account.
            limitDialog = LimitBottomSheet.newInstance(account);
            limitDialog.setListener((sheetAction, newLimit) -> onLimitDialogResult(account, sheetAction, newLimit));
            // Because it is not cancelable, back press or an outside touch does not close it; it
            // closes through onLimitDialogResult or reloadAfterDelay.
            limitDialog.setCancelable(false);
            limitDialog.show(getActivity().getSupportFragmentManager(), "LIMIT");

        } else if (action.equalsIgnoreCase("REMOVE_LIMIT")) {

            // Remove limit

            selectedPosition = position;
            ElockAccount account = accounts.get(Integer.parseInt(position));
            account.setUpdatedStatus("Y");
            // Removing a limit is sent as unblocked with the NO_LIMIT value, which the adapter
            // then shows as e-Lock disabled.
            account.setUpdatedLimit(NO_LIMIT);
            requestService("getelockUpdateStatus");

        }

    }

    /**
     * Final override that only forwards to the base class, so subclasses cannot replace how this
     * fragment sends requests.
     */
    public final void requestService(String requestID) {
        super.requestService(requestID);
    }

    /**
     * Static accessor so the static nested adapter can compare limits against NO_LIMIT.
     */
    public static String getNoLimit() {
        return NO_LIMIT;
    }

    @Override
    public void onAccountChanged(@SuppressWarnings("unused") HashMap<String, String> selected) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_elock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The fragment itself receives the adapter's row actions through onAction.
        listener = this;

        TextView title = view.findViewById(R.id.lblscreen_title);
        title.setTypeface(AppState.boldFont);

        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter keeps this accounts list itself, so later refills show after
        // notifyDataSetChanged.
        adapter = new ElockAdapter(accounts, listener, getActivity());
        recyclerView.setAdapter(adapter);

        // Initial load; its response fills accounts and refreshes the adapter.
        requestService("getelockAcntStatus");

    }

    @Override
    public void onDestroyView() {
        // Removes a pending delayed reload so it does not run after the view is destroyed.
        reloadHandler.removeCallbacks(reloadRunnable);
        super.onDestroyView();
    }

    /**
     * Only getelockUpdateStatus gets extra fields: the account number, the staged status, and the
     * staged limit only when that status is "Y". Blocking therefore sends two fields, and
     * unblocking or a limit change sends three. Other request ids are returned unchanged.
     */
    @Override
    public JSONObject addRequestParams(String requestId, JSONObject requestJson) {

        if (requestId.equalsIgnoreCase("getelockUpdateStatus")) {

            final ElockAccount account = accounts.get(Integer.parseInt(selectedPosition));
            requestJson.put("ACNT_NUMBER", account.getAccountNumber());
            requestJson.put("ESTATUS", account.getUpdatedStatus());

            if (account.getUpdatedStatus().equalsIgnoreCase("Y")) {
                requestJson.put("LIMIT", account.getUpdatedLimit());
            }

        }

        return requestJson;

    }

    /**
     * Binds one row per account and turns switch and label taps into onAction calls, passing the
     * row position as a decimal string.
     */
    public static class ElockAdapter extends RecyclerView.Adapter<ElockAdapter.ElockViewHolder> {

        public final List<ElockAccount> accounts;
        public final Activity activity;
        public ServiceCallback listener;
        /**
         * True while onBindViewHolder sets switch states, so listeners left on a recycled holder
         * from an earlier bind ignore those programmatic changes.
         */
        public boolean binding;

        public static class ElockViewHolder extends RecyclerView.ViewHolder {

            public TextView accountType;
            public TextView accountNumber;
            public TextView blockLabel;
            public TextView blockMessage;
            public TextView limitLabel;
            public TextView limitValue;
            public TextView elockLabel;
            public TextView elockMessage;

            public SwitchMaterial blockSwitch;
            public SwitchMaterial limitSwitch;
            public TextView noteText;
            public LinearLayout elockLayout;
            public ImageView lockImage;

            public ElockViewHolder(View view) {

                super(view);

                accountType = view.findViewById(R.id.actype);
                accountNumber = view.findViewById(R.id.acnumber);
                blockLabel = view.findViewById(R.id.lblblock);
                blockMessage = view.findViewById(R.id.lblblockmsg);
                limitLabel = view.findViewById(R.id.lbllimit);
                limitValue = view.findViewById(R.id.limit);
                elockLabel = view.findViewById(R.id.lblelock);
                elockMessage = view.findViewById(R.id.elockmsg);

                blockSwitch = view.findViewById(R.id.blockSwitch);
                limitSwitch = view.findViewById(R.id.limitSwitch);
                noteText = view.findViewById(R.id.note);
                elockLayout = view.findViewById(R.id.elocklayout);
                lockImage = view.findViewById(R.id.imglock);

            }

        }

        public ElockAdapter(List<ElockAccount> accounts, ServiceCallback listener, Activity activity) {

            this.accounts = accounts;
            this.listener = listener;
            this.activity = activity;

        }

        @Override
        public ElockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.lc_elock_sub, parent, false);
            return new ElockViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ElockViewHolder holder, int position) {

            binding = true;

            final ElockViewHolder viewHolder = holder;

            holder.accountType.setTypeface(AppState.regularFont);
            holder.accountNumber.setTypeface(AppState.mediumFont);

            holder.blockLabel.setTypeface(AppState.mediumFont);
            holder.blockMessage.setTypeface(AppState.regularFont);
            holder.limitLabel.setTypeface(AppState.mediumFont);
            holder.limitValue.setTypeface(AppState.boldFont);
            holder.elockLabel.setTypeface(AppState.mediumFont);
            holder.elockMessage.setTypeface(AppState.boldFont);
            holder.noteText.setTypeface(AppState.boldFont);

            // Resets the switches and hides the limit text before the three-way choice, so a
            // recycled holder carries nothing over from its previous row.
            holder.blockSwitch.setChecked(false);
            holder.limitSwitch.setChecked(false);
            holder.limitValue.setVisibility(View.INVISIBLE);

            holder.accountType.setText(accounts.get(position).getAccountType());
            holder.accountNumber.setText(BankingBaseFragment.joinWithSeparator(accounts.get(position).getAccountNumber(), " ", 4));

            // Status "Y" with NO_LIMIT means unlocked. Status "Y" with any other limit means a
            // limit is set, and the limit text is shown and tappable. Any other status means
            // blocked, with the limit switch not clickable.
            if (accounts.get(position).getStatus().equalsIgnoreCase("Y") && accounts.get(position).getLimit().equalsIgnoreCase(getNoLimit())) {

                holder.blockSwitch.setChecked(false);
                holder.limitSwitch.setChecked(false);
                holder.limitSwitch.setClickable(true);
                holder.noteText.setText("Note: There is no restriction for debit transactions in this account.");
                holder.elockLabel.setText("e-Lock");
                holder.elockMessage.setText("Disabled");
                holder.elockLabel.setTextColor(activity.getResources().getColor(R.color.acc_green));
                holder.lockImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_green_shield));
                holder.elockLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_rectangle_green));

            } else if (accounts.get(position).getStatus().equalsIgnoreCase("Y") && !accounts.get(position).getLimit().equalsIgnoreCase(getNoLimit())) {

                holder.limitSwitch.setChecked(true);
                holder.limitSwitch.setClickable(true);
                holder.noteText.setText("Note: You can be stress-free now as this account has a transaction limit set." +
                        " You will be only allowed a limit of upto ` " + BankingBaseFragment.formatAmount(accounts.get(position).getLimit()) + " daily.");
                holder.elockLabel.setText("e-Locked");
                holder.elockMessage.setText("Daily Limit: ` " + BankingBaseFragment.formatAmount(accounts.get(position).getLimit()));
                holder.elockLabel.setTextColor(activity.getResources().getColor(R.color.acc_orange));
                holder.lockImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_orange_shield));
                holder.elockLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_rectangle_round_orange));
                holder.limitValue.setText("Limit set : ` " + BankingBaseFragment.formatAmount(accounts.get(position).getLimit()));
                holder.limitValue.setVisibility(View.VISIBLE);

            } else {

                holder.blockSwitch.setChecked(true);
                holder.limitSwitch.setChecked(false);
                holder.limitSwitch.setClickable(false);
                holder.noteText.setText("Note: You can be stress-free now as this account has been successfully blocked for debit transactions.");
                holder.elockLabel.setText("e-Locked");
                holder.elockMessage.setText("All Digital Transactions");
                holder.elockLabel.setTextColor(activity.getResources().getColor(R.color.acc_pink));
                holder.lockImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_pink_shield));
                holder.elockLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_rectangle_pink));

            }

            // Cleared before the listeners below are attached, so they act only on user changes.
            binding = false;

            // While the row is blocked, down and up touches on the limit switch are consumed with
            // a toast so it can't be toggled; other events pass through.
            holder.limitSwitch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (viewHolder.blockSwitch.isChecked() && (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_DOWN)) {

                        Toast.makeText(activity, "Set Limit is not allowed when e-Lock is enabled",
                                Toast.LENGTH_SHORT).show();

                        return true;

                    } else {

                        return false;

                    }

                }

            });

            // The tag stores the position at bind time; the click reads it back and sends it as a
            // decimal string.
            holder.limitLabel.setTag(position);
            holder.limitLabel.setOnClickListener((View v) -> {

                // Acts only when the limit text is visible, which means the row has a limit other
                // than NO_LIMIT, so a tap edits that limit.
                if (viewHolder.limitValue.getVisibility() == View.VISIBLE) {

                    int rid = (int) v.getTag();

                    if (BankingBaseFragment.isClickAllowed() && !binding) {
                        listener.onAction("SET_LIMIT", String.valueOf(rid));
                    }

                }

            });

            holder.limitValue.setTag(position);
            holder.limitValue.setOnClickListener((View v) -> {

                if (viewHolder.limitValue.getVisibility() == View.VISIBLE) {

                    int rid = (int) v.getTag();

                    if (BankingBaseFragment.isClickAllowed() && !binding) {
                        listener.onAction("SET_LIMIT", String.valueOf(rid));
                    }

                }

            });

            holder.limitSwitch.setTag(position);
            // Checking opens the limit sheet and unchecking removes the limit; while the row is
            // blocked, the switch is flipped back with a toast instead.
            holder.limitSwitch.setOnCheckedChangeListener((v, isChecked) -> {

                int rid = (int) v.getTag();

                if (BankingBaseFragment.isClickAllowed() && !binding) {

                    if (viewHolder.blockSwitch.isChecked()) {

                        viewHolder.limitSwitch.setChecked(false);
                        Toast.makeText(activity, "Set Limit is not allowed when e-Lock is enabled",
                                Toast.LENGTH_LONG).show();

                    } else if (isChecked) {

                        listener.onAction("SET_LIMIT", String.valueOf(rid));

                    } else {

                        listener.onAction("REMOVE_LIMIT", String.valueOf(rid));

                    }

                }

            });

            holder.blockSwitch.setTag(position);
            // Checking blocks the row; unchecking first clears the limit switch and then requests
            // an unblock.
            holder.blockSwitch.setOnCheckedChangeListener((v, isChecked) -> {

                int rid = (int) v.getTag();

                if (BankingBaseFragment.isClickAllowed() && !binding) {

                    if (isChecked) {

                        listener.onAction("SET_STATUS", String.valueOf(rid));

                    } else {

                        viewHolder.limitSwitch.setChecked(false);
                        listener.onAction("REMOVE_STATUS", String.valueOf(rid));

                    }

                }

            });

        }

        @Override
        public int getItemCount() {
            // One row for each entry in the shared accounts list.
            return accounts.size();
        }

    }

}

/*
 * Shows one tab of a customer's accounts as a list of cards with a combined balance header,
 * limited to the single scheme type passed in the fragment arguments. loadAccounts copies the
 * matching entries from the stored accounts map into the shared accounts list, and the inner
 * adapter renders that list. A tap on a card becomes an action name plus a "|"-joined data string,
 * which goes back to onAction. onAction and onOptionSelected then open a PostLanding or Complaints
 * screen, or call a named service after first storing the chosen account in selectedAccount so
 * addRequestParams can read it. onServiceResponse updates rows, opens result screens or shows
 * dialogs, and onActivityResult passes finishing results on to the host activity.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.Complaints;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Acts as its own ServiceCallback. onCreateView stores this in actionListener and the adapter
 * calls back through that reference, so card actions and service replies both arrive in this
 * class's onAction and onServiceResponse.
 */
public class AccountTabFragment extends BankingBaseFragment implements ServiceCallback {

    public View rootView;
    public RecyclerView recyclerView;
    public AccountAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ServiceCallback actionListener;
    public TextView totalLabel;
    /**
     * Request code for the debit card screen. It must differ from AppConstants.CODE_90, because
     * onActivityResult tests CODE_90 first and an equal value would never reach the debit card
     * branch.
     */
    public static int DEBIT_CARD_CODE = 142;
    public TextView showBalLabel;
    public TextView sortLabel;
    /**
     * Holds the formatted account number of the card last acted on. addRequestParams, the reply
     * handlers, FATCA and the statement extras all read it, so it has to be set before each
     * callService.
     */
    public String selectedAccount = "";
    public TextView totalBalance;
    public TextView faqLabel;
    public RelativeLayout showBalLayout;
    public RelativeLayout sortLayout;
    public RelativeLayout faqLayout;
    public ImageView showBalIcon;
    /**
     * The same list instance is handed to AccountAdapter, which keeps the reference, so changes
     * made by loadAccounts and the balance handlers are what the adapter shows and must be
     * followed by notifyDataSetChanged.
     */
    public ArrayList<KycDetails> accounts = new ArrayList<>();
    public LinearLayout openAccLayout;
    public TextView openAccLabel;
    public TextView openAccText;
    public RelativeLayout openAccButton;
    /**
     * Holds the option last submitted from the account services dialog; onOptionSelected sets it
     * before branching on it.
     */
    public String action = "";
    public String pendingRequest = "";
    public String lastRequest = "";
    /**
     * fromDate and toDate are set only by the REQUEST_STMT option, then read by the statement
     * request and again when the statement screen is opened.
     */
    public String fromDate = "";
    public String toDate = "";
    public String dateRange = "";
    public String statusText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        actionListener = this;
        rootView = inflater.inflate(R.layout.lc_account_tab, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBalLayout = view.findViewById(R.id.showBalButton);
        sortLayout = view.findViewById(R.id.sortBtn);
        faqLayout = view.findViewById(R.id.faq);
        showBalIcon = view.findViewById(R.id.showBal);
        totalLabel = view.findViewById(R.id.lblts);
        totalLabel.setTypeface(AppState.regularFont);
        faqLabel = view.findViewById(R.id.lblfaq);
        faqLabel.setTypeface(AppState.regularFont);
        // The "type" argument both picks the header label here and filters rows in loadAccounts;
        // "size" only decides the empty layout below. Matching ignores case, and any type not
        // listed gets the savings label.
        String accType = getArguments().getString("type");
        int count = getArguments().getInt("size");
        // Only the LAA tab makes the FAQ row visible; the empty-list check further down can hide
        // it again, so that check must stay after this chain.
        if(accType.equalsIgnoreCase("LAA"))
        {
            totalLabel.setText("Total Loan");
            faqLayout.setVisibility(View.VISIBLE);
        }
        else if(accType.equalsIgnoreCase("CAA"))
        {
            totalLabel.setText("Total Current");
        }
        else if(accType.equalsIgnoreCase("CCA"))
        {
            totalLabel.setText("Total Cash Credit");
        }
        else if(accType.equalsIgnoreCase("ODA"))
        {
            totalLabel.setText("Total Overdraft");
        }
        else if(accType.equalsIgnoreCase("TDA"))
        {
            totalLabel.setText("Total Fixed Deposit");
        }
        else if(accType.equalsIgnoreCase("RDA"))
        {
            totalLabel.setText("Total Recurring Deposit");
        }
        else if(accType.equalsIgnoreCase("DEMAT"))
        {
            totalLabel.setText(context.getString(R.string.demat_account));
        }
        else
        {
            totalLabel.setText("Total Savings");
        }

        showBalLabel = view.findViewById(R.id.lblshowBal);
        showBalLabel.setTypeface(AppState.regularFont);
        sortLabel = view.findViewById(R.id.sort);
        sortLabel.setTypeface(AppState.regularFont);
        totalBalance = view.findViewById(R.id.avlbalance);
        totalBalance.setTypeface(AppState.boldFont);
        openAccLayout = view.findViewById(R.id.openAccLay);
        openAccLabel = view.findViewById(R.id.lblopenAcc);
        openAccLabel.setTypeface(AppState.regularFont);
        openAccText = view.findViewById(R.id.openAcc);
        openAccText.setTypeface(AppState.regularFont);
        openAccButton = view.findViewById(R.id.openAccButton);

        // With no accounts the totals, sort and FAQ controls give way to the open-account prompt,
        // and the FAQ row is hidden even on the LAA tab.
        if(count == 0)
        {
            totalLabel.setVisibility(View.GONE);
            showBalLabel.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
            faqLayout.setVisibility(View.GONE);
            openAccLayout.setVisibility(View.VISIBLE);
        }

        // The sort and FAQ handlers are static; the other three are instance methods because they
        // touch this fragment's views or arguments.
        openAccButton.setOnClickListener(this::onDepositsClick);
        showBalLayout.setOnClickListener(this::onTotalBalanceClick);
        showBalIcon.setOnClickListener(this::onShowBalIconClick);
        sortLayout.setOnClickListener(AccountTabFragment::onSortClick);
        faqLayout.setOnClickListener(AccountTabFragment::onFaqClick);

        recyclerView = view.findViewById(R.id.acc_recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // loadAccounts fills the shared list before the adapter is created, so the first layout
        // pass already has this tab's rows.
        loadAccounts();

        adapter = new AccountAdapter(accounts, actionListener, getActivity());
        recyclerView.setAdapter(adapter);

    }

    /**
     * Renders each KycDetails as a card and turns taps into onAction calls on listener. Each
     * clickable view stores its adapter position as a tag, and the click handlers read that tag
     * back as an index into accounts.
     */
    public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

        public final List<KycDetails> accounts;
        public Context context;
        public ServiceCallback listener;

        public AccountAdapter(List<KycDetails> accounts, ServiceCallback listener, Context context) {
            this.accounts = accounts;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_account_tab_sub, parent, false);
            return new AccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AccountTabFragment.AccountAdapter.AccountViewHolder holder, int position) {

            AccountViewHolder.getAccName(holder).setTypeface(AppState.regularFont);
            AccountViewHolder.getAccNum(holder).setTypeface(AppState.regularFont);
            AccountViewHolder.getAvlBalLabel(holder).setTypeface(AppState.regularFont);
            AccountViewHolder.getAvlBalance(holder).setTypeface(AppState.boldFont);
            AccountViewHolder.getTransferLabel(holder).setTypeface(AppState.regularFont);
            AccountViewHolder.getDebitCardLabel(holder).setTypeface(AppState.regularFont);
            AccountViewHolder.getAutoSweepLabel(holder).setTypeface(AppState.regularFont);
            AccountViewHolder.getPrimaryLabel(holder).setTypeface(AppState.regularFont);

            // Holders are recycled, so the primary marker is reset to GONE first and shown again
            // only for the row whose flag1 is set; without the reset a reused card could keep an
            // earlier row's marker.
            AccountViewHolder.getSetPrimaryLayout(holder).setVisibility(View.GONE);
            if (accounts.get(position).isFlag1()) {
                AccountViewHolder.getSetPrimaryLayout(holder).setVisibility(View.VISIBLE);
            }

            // field8 is the scheme type. Savings, overdraft, loan, cash credit and current rows
            // use the acc_bal label; any other type, or a null type, uses available_bal.
            if(accounts.get(position).getField8() != null && (accounts.get(position).getField8().equalsIgnoreCase("SBA")
                    || accounts.get(position).getField8().equalsIgnoreCase("ODA") || accounts.get(position).getField8().equalsIgnoreCase("LAA") ||
                    accounts.get(position).getField8().equalsIgnoreCase("CCA") || accounts.get(position).getField8().equalsIgnoreCase("CAA"))) {
                AccountViewHolder.getAvlBalLabel(holder).setText(context.getResources().getString(R.string.acc_bal));
            } else{
                AccountViewHolder.getAvlBalLabel(holder).setText(context.getResources().getString(R.string.available_bal));
            }

            // field10, the scheme description, is the card title, and field4, the formatted
            // account number, follows "Acc No: ".
            AccountViewHolder.getAccName(holder).setText(accounts.get(position).getField10());
            AccountViewHolder.getAccNum(holder).setText("Acc No: " + accounts.get(position).getField4());

            // flag2 marks a revealed balance. It starts false in loadAccounts, becomes true in
            // updateAvailableBalance and returns to false on HIDE_BAL; while it is false the
            // amount is masked and only the show icon is offered.
            if (accounts.get(position).isFlag2()) {
                AccountViewHolder.getHideBal(holder).setVisibility(View.VISIBLE);
                AccountViewHolder.getShowBal(holder).setVisibility(View.GONE);
                AccountViewHolder.getAvlBalance(holder).setText("` " + formatAmount(accounts.get(position).getField9()));
            } else {
                AccountViewHolder.getHideBal(holder).setVisibility(View.GONE);
                AccountViewHolder.getShowBal(holder).setVisibility(View.VISIBLE);
                AccountViewHolder.getAvlBalance(holder).setText("` XX,XXX");
            }

            // The tag is the position at bind time, so the list must not change size unless
            // notifyDataSetChanged rebinds the rows.
            AccountViewHolder.getShowBal(holder).setTag(position);
            AccountViewHolder.getShowBal(holder).setOnClickListener(this::onShowBalance);

            AccountViewHolder.getHideBal(holder).setTag(position);
            AccountViewHolder.getHideBal(holder).setOnClickListener(this::onHideBalance);

            // Term and recurring deposits lose both the submenu and the share icon and get the
            // blue card. Loans lose only the submenu and get the red card. Every other type gets
            // the green card, and this block changes no visibility for it.
            if (accounts.get(position).getField8().equalsIgnoreCase("TDA") || accounts.get(position).getField8().equalsIgnoreCase("RDA"))
            {
                AccountViewHolder.getSubmenuLayout(holder).setVisibility(View.GONE);
                AccountViewHolder.getShare(holder).setVisibility(View.GONE);
                AccountViewHolder.getCardBg(holder).setImageDrawable(context.getResources().getDrawable(R.drawable.card_bg_blue));
            } else if (accounts.get(position).getField8().equalsIgnoreCase("LAA")) {
                AccountViewHolder.getSubmenuLayout(holder).setVisibility(View.GONE);
                AccountViewHolder.getCardBg(holder).setImageDrawable(context.getResources().getDrawable(R.drawable.card_bg_red));
            } else {
                AccountViewHolder.getCardBg(holder).setImageDrawable(context.getResources().getDrawable(R.drawable.card_bg_green));
            }

            AccountViewHolder.getTransferLayout(holder).setTag(position);
            AccountViewHolder.getTransferLayout(holder).setOnClickListener(this::onTransfer);

            AccountViewHolder.getDebitCardLayout(holder).setTag(position);
            AccountViewHolder.getDebitCardLayout(holder).setOnClickListener(this::onDebitCard);

            AccountViewHolder.getAutoSweepLayout(holder).setTag(position);
            AccountViewHolder.getAutoSweepLayout(holder).setOnClickListener(this::onAutoSweep);

            AccountViewHolder.getShare(holder).setTag(position);
            AccountViewHolder.getShare(holder).setOnClickListener(this::onShare);

            AccountViewHolder.getDetails(holder).setTag(position);
            AccountViewHolder.getDetails(holder).setOnClickListener(this::onDetailsClick);

            AccountViewHolder.getAccountLayout(holder).setTag(position);
            AccountViewHolder.getAccountLayout(holder).setOnClickListener(this::onAccountClick);
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }
        /**
         * The card body and the details icon send the same ACC_DETAILS data,
         * field4|field8|field10, for example "12 34|SBA|Savings". onAction shows the third part as
         * the screen title and passes the whole string on.
         */
        private void onAccountClick(View view) {

            int tag = (Integer) view.getTag();
            if (isClickAllowed()) {
                listener.onAction("ACC_DETAILS", accounts.get(tag).getField4() + "|" + accounts.get(tag).getField8() + "|" + accounts.get(tag).getField10());
            }
        }
        private void onDetailsClick(View view) {

            int tag = (Integer) view.getTag();
            if (isClickAllowed()) {
                listener.onAction("ACC_DETAILS", accounts.get(tag).getField4() + "|" + accounts.get(tag).getField8() + "|" + accounts.get(tag).getField10());
            }
        }
        /**
         * Builds a plain-text message from field4, field1 (IFSC), field3 (account name) and field7
         * (branch) plus a fixed bank name, then offers it through a share chooser started from the
         * adapter's context.
         */
        private void onShare(View view) {

            int tag = (Integer) view.getTag();
            if (isClickAllowed()) {
                String msg = "Here is my account info" + "\nAccount Number: " + accounts.get(tag).getField4() + "\nIFSC: "
                        + accounts.get(tag).getField1() + "\nAccount Name: " + accounts.get(tag).getField3() + "\nBranch Name : "
                        + accounts.get(tag).getField7() + "\nBank Name: Northwind Financial";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.setType("text/plain");
                context.startActivity(Intent.createChooser(intent, "Share with"));
            }
        }
        /**
         * Sends field4|field17. field17 is the IS_NRE value, so onAction receives it as the second
         * part and hands it to AccountServicesDialog. When IS_NRE was absent, the concatenation
         * yields the text "null".
         */
        private void onAutoSweep(View view) {

            int tag = (Integer) view.getTag();
            if(isClickAllowed()) {
                listener.onAction("ASLAY",accounts.get(tag).getField4() + "|" + accounts.get(tag).getField17());
            }
        }
        /**
         * The debit card, transfer, hide and show handlers each send field4 alone. onAction puts
         * the first two behind the mPIN check and uses the other two to match rows.
         */
        private void onDebitCard(View view) {

            int tag = (Integer) view.getTag();
            if(isClickAllowed()) {
                listener.onAction("DEBIT_CARD",accounts.get(tag).getField4());
            }
        }
        private void onTransfer(View view) {
            int tag = (Integer) view.getTag();
            if(isClickAllowed()) {
                listener.onAction("MAKE_TRANSFER",accounts.get(tag).getField4());
            }
        }
        private void onHideBalance(View view) {
            int tag = (Integer) view.getTag();
            if(isClickAllowed()) {
                listener.onAction("HIDE_BAL",accounts.get(tag).getField4());
            }
        }
        private void onShowBalance(View view) {
            int tag = (Integer) view.getTag();
            if(isClickAllowed()) {
                listener.onAction("SHOW_BAL", accounts.get(tag).getField4());
            }
        }
        /**
         * Looks up each card view once, when the holder is created. The static getters below only
         * return these fields, and onBindViewHolder reaches every view through them.
         */
        public class AccountViewHolder extends RecyclerView.ViewHolder {
            public TextView accName;
            public TextView accNum;
            public ImageView share;
            public ImageView showBal;
            public ImageView hideBal;
            public ImageView details;
            public LinearLayout transferLayout;
            public LinearLayout debitCardLayout;
            public LinearLayout autoSweepLayout;
            public ImageView cardBg;
            public ImageView transferIcon;
            public ImageView debitCardIcon;
            public ImageView autoSweepIcon;
            public TextView avlBalLabel;
            public TextView avlBalance;

            public TextView transferLabel;
            public TextView debitCardLabel;
            public TextView autoSweepLabel;

            public LinearLayout submenuLayout;
            public RelativeLayout accountLayout;
            public RelativeLayout setPrimaryLayout;
            public TextView primaryLabel;

            public AccountViewHolder(View itemView) {
                super(itemView);

                accName = itemView.findViewById(R.id.accname);
                accNum = itemView.findViewById(R.id.accnum);
                avlBalLabel = itemView.findViewById(R.id.avlbalancelbl);
                avlBalance = itemView.findViewById(R.id.avlbalance);
                share = itemView.findViewById(R.id.share);
                showBal = itemView.findViewById(R.id.showBal);
                hideBal = itemView.findViewById(R.id.hideBal);
                details = itemView.findViewById(R.id.details);
                transferLayout = itemView.findViewById(R.id.mtLayout);
                debitCardLayout = itemView.findViewById(R.id.dcLayout);
                autoSweepLayout = itemView.findViewById(R.id.asLayout);
                cardBg = itemView.findViewById(R.id.cardBg);
                transferIcon = itemView.findViewById(R.id.imgmt);
                debitCardIcon = itemView.findViewById(R.id.imgdc);
                autoSweepIcon = itemView.findViewById(R.id.imgas);
                transferLabel = itemView.findViewById(R.id.lblmt);
                debitCardLabel = itemView.findViewById(R.id.lbldc);
                autoSweepLabel = itemView.findViewById(R.id.lblas);
                submenuLayout = itemView.findViewById(R.id.submenuLayout);
                accountLayout = itemView.findViewById(R.id.accountLayout);
                setPrimaryLayout = itemView.findViewById(R.id.setPrimary);
                primaryLabel = itemView.findViewById(R.id.lblPrimary);

            }

            public static TextView getAccName(AccountViewHolder holder) { return holder.accName; }
            public static TextView getAccNum(AccountViewHolder holder) { return holder.accNum; }
            public static ImageView getShowBal(AccountViewHolder holder) { return holder.showBal; }
            public static LinearLayout getSubmenuLayout(AccountViewHolder holder) { return holder.submenuLayout; }
            public static ImageView getShare(AccountViewHolder holder) { return holder.share; }
            public static ImageView getCardBg(AccountViewHolder holder) { return holder.cardBg; }
            public static LinearLayout getTransferLayout(AccountViewHolder holder) { return holder.transferLayout; }
            public static LinearLayout getDebitCardLayout(AccountViewHolder holder) { return holder.debitCardLayout; }
            public static LinearLayout getAutoSweepLayout(AccountViewHolder holder) { return holder.autoSweepLayout; }
            public static ImageView getDetails(AccountViewHolder holder) { return holder.details; }
            public static RelativeLayout getAccountLayout(AccountViewHolder holder) { return holder.accountLayout; }
            public static TextView getAvlBalLabel(AccountViewHolder holder) { return holder.avlBalLabel; }
            public static TextView getAvlBalance(AccountViewHolder holder) { return holder.avlBalance; }
            public static TextView getTransferLabel(AccountViewHolder holder) { return holder.transferLabel; }
            public static TextView getDebitCardLabel(AccountViewHolder holder) { return holder.debitCardLabel; }
            public static TextView getAutoSweepLabel(AccountViewHolder holder) { return holder.autoSweepLabel; }
            public static TextView getPrimaryLabel(AccountViewHolder holder) { return holder.primaryLabel; }
            public static RelativeLayout getSetPrimaryLayout(AccountViewHolder holder) { return holder.setPrimaryLayout; }
            public static ImageView getHideBal(AccountViewHolder holder) { return holder.hideBal; }
        }
    }

    /**
     * Rebuilds accounts from AppState.setSettings.getAccountsMap(). Only FRMAC entries that have
     * AC_NO_FORMATTED and a SCHEME_TYPE equal to this tab's type, ignoring case, become rows, in
     * array order. A missing map, key or array leaves the list empty. Any exception is recorded to
     * Crashlytics and swallowed, so rows added before the failure stay in the list.
     */
    public void loadAccounts() {
        try {
            String accType = getArguments().getString("type");
            JSONObject response = AppState.setSettings.getAccountsMap();

            // Clearing first lets refreshAccounts call this again and again without duplicating
            // rows.
            accounts.clear();

            if (response != null && response.containsKey("FRMAC")) {
                JSONArray storeArray = (JSONArray) response.get("FRMAC");
                if (storeArray != null && storeArray.size() > 0) {
                    for (Object obj : storeArray) {
                        JSONObject accObj = (JSONObject) obj;
                        KycDetails accDetails = new KycDetails();
                        // An entry without SCHEME_TYPE never passes this test, so the SCHEME_TYPE
                        // copy below always finds its key for rows that get this far.
                        if (accObj.containsKey("AC_NO_FORMATTED") && accObj.containsKey("SCHEME_TYPE") &&
                                (accObj.get("SCHEME_TYPE").toString().equalsIgnoreCase(accType))) {

                            // Field map: field1 IFSC, field2 SCHEME_CODE, field3 ACNAME, field4
                            // AC_NO_FORMATTED, field5 CustID, field6 SOL_ID, field7 SOL_DESC,
                            // field8 SCHEME_TYPE, field9 AVLBAL, field10 SCHEME_DESC, field11
                            // AC_NO, field12 CUST_TYPE, field13 ELOCK_ENABLE_FLG, field14
                            // ELOCK_FREE_LIMIT, field15 CURR_CODE, field16 F_AVL_BAL, field17
                            // IS_NRE. field4 is the key every handler uses to find a row.
                            if (accObj.containsKey("SCHEME_CODE"))
                                accDetails.setField2(accObj.get("SCHEME_CODE").toString());
                            if (accObj.containsKey("ACNAME"))
                                accDetails.setField3(accObj.get("ACNAME").toString());
                            if (accObj.containsKey("AC_NO_FORMATTED"))
                                accDetails.setField4(accObj.get("AC_NO_FORMATTED").toString());
                            if (accObj.containsKey("CustID"))
                                accDetails.setField5(accObj.get("CustID").toString());
                            if (accObj.containsKey("SOL_ID"))
                                accDetails.setField6(accObj.get("SOL_ID").toString());
                            if (accObj.containsKey("SOL_DESC"))
                                accDetails.setField7(accObj.get("SOL_DESC").toString());
                            if (accObj.containsKey("SCHEME_TYPE"))
                                accDetails.setField8(accObj.get("SCHEME_TYPE").toString());
                            if (accObj.containsKey("AVLBAL"))
                                accDetails.setField9(accObj.get("AVLBAL").toString());
                            if (accObj.containsKey("SCHEME_DESC"))
                                accDetails.setField10(accObj.get("SCHEME_DESC").toString());
                            if (accObj.containsKey("AC_NO"))
                                accDetails.setField11(accObj.get("AC_NO").toString());
                            if (accObj.containsKey("CUST_TYPE"))
                                accDetails.setField12(accObj.get("CUST_TYPE").toString());
                            if (accObj.containsKey("ELOCK_ENABLE_FLG"))
                                accDetails.setField13(accObj.get("ELOCK_ENABLE_FLG").toString());
                            if (accObj.containsKey("ELOCK_FREE_LIMIT"))
                                accDetails.setField14(accObj.get("ELOCK_FREE_LIMIT").toString());
                            if (accObj.containsKey("IFSC"))
                                accDetails.setField1(accObj.get("IFSC").toString());

                            // flag1 is true when the formatted number equals
                            // AppState.getDefaultAccountNumber(), and it drives the primary marker on the
                            // card. refreshAfterPrimary applies the same comparison.
                            if (accDetails.getField4().equalsIgnoreCase(AppState.getDefaultAccountNumber()))
                                accDetails.setFlag1(true);
                            else
                                accDetails.setFlag1(false);

                            // field15 is never left null on a loaded row: it falls back to "INR",
                            // which updateTotalBalances relies on when it compares currency codes
                            // and chooses the INR format.
                            if (accObj.containsKey("CURR_CODE"))
                                accDetails.setField15(accObj.get("CURR_CODE").toString());
                            else
                                accDetails.setField15("INR");

                            if (accObj.containsKey("F_AVL_BAL"))
                                accDetails.setField16(accObj.get("F_AVL_BAL").toString());
                            if (accObj.containsKey("IS_NRE"))
                                accDetails.setField17(accObj.get("IS_NRE").toString());

                            // Every freshly loaded row starts with its balance masked, so a reload
                            // also masks again any rows revealed earlier.
                            accDetails.setFlag2(false);

                            accounts.add(accDetails);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Does nothing until onViewCreated has built the adapter and recycler view; after that it
     * reloads the list and redraws every row.
     */
    public void refreshAccounts(){
        if (adapter != null && recyclerView != null) {
            loadAccounts();
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Opens the deposit screen with SCHEME_TYPE "RD" on the RDA tab and "FD" on every other tab.
     * It uses CODE_90, so an OK result closes the host activity in onActivityResult.
     */
    private void onDepositsClick(View view) {
        Intent intent = new Intent(getActivity(),PostLanding.class);
        intent.putExtra("OPEN","DEPOSITS");
        intent.putExtra("SCHEME_TYPE", getArguments().getString("type").equalsIgnoreCase("RDA") ? "RD" : "FD");
        intent.putExtra("TITLE",getResources().getString(R.string.sibdeposits));
        startActivityForResult(intent,AppConstants.CODE_90);
    }

    /**
     * The total is computed only on request, from whatever field9 values the rows hold at that
     * moment, including balances fetched by SHOW_BAL.
     */
    private void onTotalBalanceClick(View view) {
        if(isClickAllowed()) {
            updateTotalBalances();
        }
    }

    /**
     * Undoes the visibility change made by updateTotalBalances: the total is hidden and the
     * show-balance button returns. The text stays until the next computation replaces it.
     */
    private void onShowBalIconClick(View view) {
        if(isClickAllowed()) {
            totalBalance.setVisibility(View.GONE);
            showBalLayout.setVisibility(View.VISIBLE);
            showBalIcon.setVisibility(View.GONE);
        }
    }
    public static void onSortClick(View view) {
        isClickAllowed();
    }
    public static void onFaqClick(View view) {
        isClickAllowed();
    }
    /**
     * Central dispatcher for adapter actions. data is the string the adapter built, either field4
     * alone or field4 with extra parts joined by "|", and each branch uses or splits it to match.
     */
    @Override
    public void onAction(String action, String data) {
        if (action.equalsIgnoreCase("ASLAY")) {
            String optionsFlag = "0";
            // ASLAY data is field4|field17, so index 0 is the account and index 1 the IS_NRE
            // value; "A|N" gives selectedAccount "A" and acType "N".
            selectedAccount = data.split("\\|")[0];
            String acType = data.split("\\|")[1];

            // optionsFlag is "1" only when the chosen account equals the stored default account,
            // ignoring case, and the dialog receives it as its first argument.
            if (AppState.getDefaultAccountNumber().equalsIgnoreCase(selectedAccount)) {
                optionsFlag = "1";
            }

            AccountServicesDialog dialog = new AccountServicesDialog(optionsFlag, acType);
            // The listener captures dialog and the original data, so onOptionSelected can dismiss
            // the dialog and pass data on as SELECTED_ACC.
            dialog.setListener((result, act) -> onOptionSelected(dialog, data, result, act));
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
        } else if (action.equalsIgnoreCase("ACC_DETAILS")) {
            // Index 2 is field10, the scheme description, used as the screen title; the full "|"
            // string goes along unchanged.
            String title = data.split("\\|")[2];
            Intent intent = new Intent(getActivity(),PostLanding.class);
            intent.putExtra("OPEN","ACC_DETAILS");
            intent.putExtra("TITLE",title);
            intent.putExtra("SELECTED_ACC",data);
            startActivity(intent);
        } else if(action.equalsIgnoreCase("DEBIT_CARD")) {
            // When AppState.getMpinSetupFlag() returns "Y", the mPIN prompt is shown instead of the
            // screen. The same check guards transfers and several dialog actions.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            }
            else {
                Intent intent = new Intent(getActivity(),PostLanding.class);
                intent.putExtra("OPEN","DEBIT_CARD");
                intent.putExtra("TITLE",getResources().getString(R.string.accland_dc));
                intent.putExtra("SELECTED_ACC",data);
                // DEBIT_CARD_CODE sends this screen's result to its own branch in onActivityResult
                // rather than the CODE_90 one.
                startActivityForResult(intent,DEBIT_CARD_CODE);
            }
        } else if(action.equalsIgnoreCase("MAKE_TRANSFER")) {
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            }
            else {
                Intent intent = new Intent(getActivity(),PostLanding.class);
                intent.putExtra("OPEN","FUNDTRF_INSTANT");
                intent.putExtra("TITLE",getResources().getString(R.string.fund_transfer));
                intent.putExtra("SELECTED_ACC",data);
                startActivityForResult(intent,AppConstants.CODE_90);
            }
        } else if (action.equalsIgnoreCase("SHOW_BAL")) {
            // selectedAccount is read later by addRequestParams and updateAvailableBalance, so it must
            // be set before the call.
            selectedAccount = data;

            callService("getAccountBalance");

        } else if (action.equalsIgnoreCase("HIDE_BAL")) {
            // Only the first row whose field4 matches is masked again. Its fetched field9 value is
            // kept, so a later total still uses it.
            selectedAccount = data;
            for(int i=0; i<accounts.size(); i++)
            {
                if(accounts.get(i).getField4().equalsIgnoreCase(selectedAccount))
                {
                    accounts.get(i).setFlag2(false);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the dialog's answer, and any result other than "SUBMIT" only dismisses the dialog.
     * The service-backed options depend on selectedAccount, which the ASLAY branch set before the
     * dialog opened.
     */
    private void onOptionSelected(AccountServicesDialog dialog, String data, String result, String act) {
        if (result.equalsIgnoreCase("SUBMIT")) {
            action = act;
            if (action.equalsIgnoreCase("SET_PRIMARY")) {
                callService("setPrimaryAcNo");
                dialog.dismiss();
            } else if (action.equalsIgnoreCase("REQUEST_STMT")) {
                // toDate is today and fromDate is 30 calendar days earlier, both in dd-MM-yyyy.
                // The fixed en-US locale keeps the formatted text the same whatever the device
                // locale, and Calendar.add carries across month and year boundaries.
                Calendar c = Calendar.getInstance();
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                toDate = df.format(c.getTime());

                c.add(Calendar.DAY_OF_MONTH, -30);
                fromDate = df.format(c.getTime());

                callService("getAccountStatement");
                dialog.dismiss();
            } else if (action.equalsIgnoreCase("GRIEVANCE")) {
                Intent intent = new Intent(getActivity(), Complaints.class);
                startActivity(intent);
                dialog.dismiss();
            } else if(action.equalsIgnoreCase("NR_KYC")) {
                dialog.dismiss();
            } else if(action.equalsIgnoreCase("FATCA")) {
                // FATCA passes selectedAccount rather than data, and it finishes the host activity
                // straight after starting the screen.
                Intent intent = new Intent(getActivity(),PostLanding.class);
                intent.putExtra("OPEN",action);
                intent.putExtra("TITLE",getResources().getString(R.string.fatca_option));
                intent.putExtra("ACNT_NUMBER",selectedAccount);
                startActivity(intent);
                getActivity().finish();
                dialog.dismiss();
            } else if(action.equalsIgnoreCase("SHOWAMB")) {
                callService("getCustAvgBalance");
                dialog.dismiss();
            } else {
                // Every other option opens PostLanding with OPEN set to the option name and
                // SELECTED_ACC set to the raw "account|field17" string, and reports back through
                // CODE_90.
                Intent intent = new Intent(getActivity(),PostLanding.class);
                intent.putExtra("OPEN",action);

                if (action.equalsIgnoreCase("CHQBKREQ")) {
                    // The cheque book, stop cheque and form 15 options return early when the mPIN
                    // flag is "Y". The prompt is shown, no screen opens and the dialog is not
                    // dismissed.
                    if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                        showSetMpinOnUi();
                        return;
                    } else {
                        intent.putExtra("TITLE", getResources().getString(R.string.chequebook_request));
                    }
                } else if (action.equalsIgnoreCase("POSPAYREQ")) {
                    intent.putExtra("TITLE",getResources().getString(R.string.pps_option));
                } else if (action.equalsIgnoreCase("CHEQUE_STATUS")) {
                    intent.putExtra("TITLE",getResources().getString(R.string.cheque_status));
                } else if (action.equalsIgnoreCase("CHEQUE_CLEARING")) {
                    intent.putExtra("TITLE",getResources().getString(R.string.cheque_clearance));
                } else if (action.equalsIgnoreCase("STPCHQREQ")) {
                    if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                        showSetMpinOnUi();
                        return;
                    } else {
                        intent.putExtra("TITLE",getResources().getString(R.string.stop_cheque));
                    }
                } else if(action.equalsIgnoreCase("FORM15GH")) {
                    if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                        showSetMpinOnUi();
                        return;
                    } else {
                        intent.putExtra("TITLE",getResources().getString(R.string.form_15));
                    }
                }
                intent.putExtra("SELECTED_ACC",data);
                startActivityForResult(intent,AppConstants.CODE_90);
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {

    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CODE_90 results pass their NEXT extra up to the host activity as an OK result and close
        // it; any other result code changes nothing.
        if (requestCode == AppConstants.CODE_90) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("NEXT",data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
        } else if (requestCode == DEBIT_CARD_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("NEXT") && (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * addRequestParams and onServiceResponse both branch on the service names passed here, so a
     * new service needs a case in each.
     */
    public final void callService(String service) {
        requestService(service);
    }

    /**
     * Sums balances per currency for the header. Example: INR rows "-500.00" and "1200.50" plus a
     * USD row "300" give codes [INR, USD] and totals 1700.50 and 300, shown on two lines.
     */
    public final void updateTotalBalances()
    {
        // Collect the distinct currency codes of the listed accounts
        List<String> currencyCodes = new ArrayList<>();
        // Codes are kept in first-seen order and compared ignoring case, so the output lines
        // follow the order of the accounts list.
        boolean newCurrency = false;
        for(KycDetails account : accounts)
        {
            newCurrency = true;
            for(int i=0; i<currencyCodes.size(); i++)
            {
                if(account.getField15().equalsIgnoreCase(currencyCodes.get(i)))
                {
                    newCurrency = false;
                    break;
                }
            }
            if(newCurrency)
            {
                currencyCodes.add(String.valueOf(account.getField15()));
            }
        }

        BigDecimal totalBal;
        totalBalance.setText("");
        for(int i=0; i<currencyCodes.size(); i++)
        {
            totalBal = new BigDecimal("0");
            for (KycDetails account : accounts) {
                // Rows with a null or empty field9 are skipped. A non-numeric value makes the
                // BigDecimal constructor throw NumberFormatException, which this method does not
                // catch.
                if (account.getField9() != null && !account.getField9().equalsIgnoreCase("")) {
                    if (account.getField15().equalsIgnoreCase(currencyCodes.get(i))) {
                        BigDecimal ledgerAmount = new BigDecimal(account.getField9());
                        // A compareTo result below 1 means zero or negative, so every amount
                        // counts by its absolute value; -500.00 adds 500.00.
                        if (ledgerAmount.compareTo(BigDecimal.ZERO) < 1) {
                            ledgerAmount = ledgerAmount.multiply(new BigDecimal("-1"));
                        }
                        totalBal = totalBal.add(ledgerAmount);
                    }
                }
            }
            if(i > 0)
            {
                totalBalance.append("\n");
            }
            // Currency.getInstance throws IllegalArgumentException for a code it does not
            // recognise, before either branch runs. INR totals use formatAmount behind the same "`
            // " prefix as the rows; other currencies use their symbol with formatAmountNoDecimal.
            String currencySymbol = Currency.getInstance(currencyCodes.get(i)).getSymbol();
            if(currencyCodes.get(i).equalsIgnoreCase("INR")) {
                totalBalance.append("` " + formatAmount(String.valueOf(totalBal)));
            }
            else {
                totalBalance.append(currencySymbol + " " + formatAmountNoDecimal(String.valueOf(totalBal)));
            }
            // These visibility changes sit inside the loop. With no accounts the loop never runs,
            // so the text is cleared but the show-balance button stays.
            totalBalance.setVisibility(View.VISIBLE);
            showBalLayout.setVisibility(View.GONE);
            showBalIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds fields to the request for each service name. The balance and average balance requests
     * strip spaces from the account number, so "12 34" becomes "1234", while the primary-account
     * and statement requests send it as stored. Other services pass through unchanged.
     */
    @Override
    public JSONObject addRequestParams(String service, JSONObject request) {
        if (service.equals("getGrievanceIBnMB")) {
            request.put("SERVICE_CODE","GRVNCMB");
            request.put("ACNT_NUMBER", selectedAccount);
        } else if (service.equalsIgnoreCase("setPrimaryAcNo")) {
            request.put("ACNT_NUMBER", selectedAccount);
        } else if (service.equalsIgnoreCase("getAccountStatement")) {
            request.put("ACNT_NUMBER", selectedAccount);
            request.put("FROM_DATE",fromDate);
            request.put("UPTO_DATE",toDate);
            request.put("TRAN_TYPE","");
        } else if (service.equalsIgnoreCase("getAccountBalance")) {
            request.put("ACC_NUM",selectedAccount.replace(" ",""));
        } else if (service.equalsIgnoreCase("getCustAvgBalance")) {
            request.put("ACNT_NUMBER", selectedAccount.replace(" ", ""));
        }
        return request;
    }

    /**
     * Branches on the service name, and errors go through hasError and showErrorOnUi. Branches
     * that touch the list or adapter are posted with runOnUiThread. Any exception, such as a
     * missing key in a reply, is recorded to Crashlytics and dropped.
     */
    @Override
    public void onServiceResponse(String service, JSONObject response) {
        try {
            // When AppState.isLoggedIn() is false, the session-expired message is shown and the
            // response is ignored for every service.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }
            if (service.equals("getGrievanceIBnMB")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    showFinishMessageOnUi(String.valueOf(response.get("successMessage")));
                }
            } else if (service.equalsIgnoreCase("setPrimaryAcNo")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(AccountTabFragment.this::refreshAfterPrimary);
                }
            } else if (service.equalsIgnoreCase("getAccountStatement")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    ArrayList<TransactionEntry> acStatement = new ArrayList<>();

                    // Each TRANDTLS entry becomes a TransactionEntry holding only the keys
                    // present. A missing or empty array still opens the statement screen, with an
                    // empty list.
                    JSONArray storeArray = (JSONArray) response.get("TRANDTLS");
                    if (storeArray != null && storeArray.size() > 0) {
                        for (Object obj : storeArray) {
                            TransactionEntry stEntry = new TransactionEntry();
                            JSONObject stObj = (JSONObject) obj;

                            if (stObj.containsKey("DTLSL"))
                                stEntry.setDetails(stObj.get("DTLSL").toString());
                            if (stObj.containsKey("TRANTIME"))
                                stEntry.setTime(stObj.get("TRANTIME").toString());
                            if (stObj.containsKey("TXNDBCR"))
                                stEntry.setDbCr(stObj.get("TXNDBCR").toString());
                            if (stObj.containsKey("BALAFTERTXN"))
                                stEntry.setBalance(stObj.get("BALAFTERTXN").toString());
                            if (stObj.containsKey("TXNAMT"))
                                stEntry.setAmount(stObj.get("TXNAMT").toString());
                            if (stObj.containsKey("TRANDATE"))
                                stEntry.setDate(stObj.get("TRANDATE").toString());
                            if (stObj.containsKey("TXNNARRATION"))
                                stEntry.setNarration(stObj.get("TXNNARRATION").toString());
                            if (stObj.containsKey("ACCNUM"))
                                stEntry.setAccNum(stObj.get("ACCNUM").toString());

                            acStatement.add(stEntry);
                        }
                    }

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "REQUEST_STMT");
                    intent.putExtra("TITLE", getResources().getString(R.string.acc_statement));
                    // SELECTED_DATE joins fromDate, toDate, dateRange and selectedAccount with
                    // "@", so the receiving screen has to split on that character in this order.
                    intent.putExtra("SELECTED_DATE", fromDate + "@" + toDate + "@" + dateRange + "@" + selectedAccount);
                    intent.putExtra("TRAN_LIST", acStatement);
                    startActivity(intent);

                }
            } else if (service.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(() -> updateAvailableBalance(response));
                }
            } else if (service.equalsIgnoreCase("getCustAvgBalance")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Each of the three dialog values starts with ": ". The account loses its
                    // spaces, avgBalance is formatted behind TransactionDetailFragment.RUPEE_SIGN,
                    // and month is upper-cased.
                    AmbDialog ambDialog = AmbDialog.newInstance(": " + selectedAccount.replace(" ", ""),
                            ": " + TransactionDetailFragment.RUPEE_SIGN + " " + formatAmount(response.get("avgBalance").toString()),
                            ": " + response.get("month").toString().toUpperCase());
                    ambDialog.setListener((event, value) -> { });
                    ambDialog.setCancelable(false);
                    ambDialog.show(getActivity().getSupportFragmentManager(), "abc");
                }
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stores the chosen account with AppState.mediumFont, then recomputes flag1 by the same rule
     * as loadAccounts. Finally it redraws and posts a ReloadEvent.
     */
    private void refreshAfterPrimary() {
        AppState.setDefaultAccountNumber(selectedAccount);
        for(int i=0; i<accounts.size(); i++) {
            if(accounts.get(i).getField4().equalsIgnoreCase(AppState.getDefaultAccountNumber()))
                accounts.get(i).setFlag1(true);
            else
                accounts.get(i).setFlag1(false);
        }
        // The rows are redrawn before the ReloadEvent goes to the default EventBus, so this tab
        // already shows the new primary marker when the event is delivered.
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new ReloadEvent("RELOAD"));
    }

    /**
     * Reveals only the matching row. field9 takes the fetched available balance as a plain figure,
     * which the row shows formatted and updateTotalBalances adds up.
     */
    private void updateAvailableBalance(JSONObject response) {
        for (int i = 0; i < accounts.size(); i++) {
            // Matching uses field4 as stored, spaces included, because SHOW_BAL passed field4
            // unchanged; only the outgoing request stripped them.
            if (accounts.get(i).getField4().equalsIgnoreCase(selectedAccount)) {
                accounts.get(i).setFlag2(true);
                accounts.get(i).setField9(String.valueOf(response.get("AvailBal")));
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}

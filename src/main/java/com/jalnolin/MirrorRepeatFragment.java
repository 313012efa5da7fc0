/*
 * Renders transfer history rows and sends row taps into detail or repeat flows. The nested adapter
 * is built over the same list object as AppState.pendingNotices. The getRepeatTxnDtl branch
 * therefore clears and refills that list in place and then notifies the adapter, instead of making
 * a new one. Row taps come back through onAction as an action name plus a pipe-joined string.
 * Detail taps run getTxnHistDtls, and for rows whose status contains PEND they chain
 * getIMPSTranStatus before opening the detail screen. That status check raises
 * AppState.refreshOnResume so the next onResume reloads the list, and every child screen opened
 * here uses request code CODE_90.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Shows past transfers for one payee from the shared AppState.pendingNotices list and lets a row
 * be repeated or opened in detail. Each service action name picks its request params in
 * addRequestParams and its branch in onServiceResponse.
 */
public class MirrorRepeatFragment extends BankingBaseFragment implements ServiceCallback
{
    public TextView screenTitle, upcomingLabel;
    public MirrorRepeatAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Set to this fragment in onViewCreated and handed to the adapter, so row and repeat-button
     * taps arrive in onAction.
     */
    public ServiceCallback listener;
    /**
     * Both come from the tapped row in the TRAN_DTL branch of onAction. selectedTxnId feeds the
     * SRN and RRN request params, and txnStatus decides whether a status query runs before the
     * detail screen opens.
     */
    public String selectedTxnId = "", txnStatus = "";
    public RelativeLayout upcomingLayout;
    public TextView amountView, offerView, payLabel, payDateLabel, upcomingMessage, historyLabel;
    public AppCompatButton payButton;
    /**
     * Identify the payee for getRepeatTxnDtl; addRequestParams decides which of them become the
     * NICK_NAME param.
     */
    public String nickName = "", serviceCode = "", accountNumber = "", ifscCode = "";
    /**
     * Clone of the last parsed getTxnHistDtls detail. Only that branch sets it, and only the
     * getIMPSTranStatus branch reads it, so the status query depends on a detail response having
     * arrived first.
     */
    public TransactionDetail txnDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment host adds the returned view itself.
        return inflater.inflate(R.layout.lc_mirror_repeat, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The flag lives in shared AppState. Clearing it before the request means one raise gives
        // one reload. The getIMPSTranStatus branch raises it, so coming back from the detail
        // screen refreshes the list.
        if(AppState.refreshOnResume)
        {
            AppState.refreshOnResume = false;
            requestTransaction("getRepeatTxnDtl");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        listener = this;
        screenTitle = view.findViewById(R.id.lblscreen_title);
        screenTitle.setTypeface(AppState.typefaceText);
        upcomingLayout = view.findViewById(R.id.upcomingLayout);
        upcomingLabel = view.findViewById(R.id.lblupcoming);
        upcomingLabel.setTypeface(AppState.typefaceText);
        amountView = view.findViewById(R.id.amount);
        amountView.setTypeface(AppState.typefaceText);
        offerView = view.findViewById(R.id.offer);
        offerView.setTypeface(AppState.typefaceText);
        payLabel = view.findViewById(R.id.lblpay);
        payLabel.setTypeface(AppState.typefaceText);
        payDateLabel = view.findViewById(R.id.lblpayDate);
        payDateLabel.setTypeface(AppState.typefaceText);
        upcomingMessage = view.findViewById(R.id.lblupcomingMsg);
        upcomingMessage.setTypeface(AppState.typefaceText);
        historyLabel = view.findViewById(R.id.lblhistory);
        historyLabel.setTypeface(AppState.typefaceText);
        payButton = view.findViewById(R.id.btn_pay);
        payButton.setTypeface(AppState.typefaceText);
        recyclerView = view.findViewById(R.id.recycleView);
        // Row content changes never resize the RecyclerView itself, so layout passes can be
        // skipped when items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this exact list reference rather than a copy, which is why refilling
        // AppState.pendingNotices and calling notifyDataSetChanged is enough to update the rows.
        adapter = new MirrorRepeatAdapter(AppState.pendingNotices, listener, getActivity());
        recyclerView.setAdapter(adapter);

        // Each argument is copied only when present, so the fields keep their "" default.
        // addRequestParams tests for "" to decide what to send.
        if(getArguments().getString("NICK_NAME")!=null)
        {
            // getArguments() is null if the fragment was created without a Bundle, and every read
            // here would then throw. The same Bundle's TITLE is read again when the detail screen
            // is opened.
            nickName = getArguments().getString("NICK_NAME");
        }

        if(getArguments().getString("SERVICE_CODE")!=null)
        {
            serviceCode = getArguments().getString("SERVICE_CODE");
        }

        if(getArguments().getString("AC_NUMBER")!=null)
        {
            accountNumber = getArguments().getString("AC_NUMBER");
        }

        if(getArguments().getString("IFSC_CODE")!=null)
        {
            ifscCode = getArguments().getString("IFSC_CODE");
        }

        payButton.setOnClickListener(v -> onPayClicked(v));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every child screen in this class is started with CODE_90. An OK result passes the
        // child's NEXT extra up as this activity's result and finishes it, so a finished transfer
        // or detail flow also closes this screen. With RESULT_OK the data intent is expected to be
        // non-null.
        if(requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK)
        {
            final Intent result = new Intent();
            result.putExtra("NEXT", data.getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount)
    {

    }

    /**
     * Adds params to the given object and returns that same object; action names not listed pass
     * through unchanged.
     */
    @Override
    public JSONObject addRequestParams(String actn, JSONObject params)
    {
        if(actn.equalsIgnoreCase("getTxnHistDtls"))
        {
            // SRN and RRN both take selectedTxnId, the first pipe-separated part of the tapped
            // row's string, which is the row's SRN.
            params.put("SRN", selectedTxnId);
        }
        else if(actn.equalsIgnoreCase("getIMPSTranStatus"))
        {
            params.put("RRN", selectedTxnId);
        }
        else if(actn.equalsIgnoreCase("getRepeatTxnDtl"))
        {
            // Priority for NICK_NAME: a nickname wins; otherwise account and IFSC are joined with
            // a pipe; otherwise the account alone is sent. For example, nickName "", accountNumber
            // "123" and ifscCode "ABC0" give "123|ABC0". If all three are empty, NICK_NAME is sent
            // as "".
            if(!nickName.equalsIgnoreCase(""))
            {
                params.put("NICK_NAME", nickName);
            }
            else
            {
                if((!accountNumber.equalsIgnoreCase("") && (!ifscCode.equalsIgnoreCase(""))))
                {
                    params.put("NICK_NAME", accountNumber + "|" + ifscCode);
                }
                else
                {
                    params.put("NICK_NAME", accountNumber);
                }
            }

            // SERVICE_CODE is left out entirely when no code was passed in the arguments.
            if(!serviceCode.equalsIgnoreCase(""))
            {
                params.put("SERVICE_CODE", serviceCode);
            }
        }
        return params;
    }

    /**
     * actn picks the branch and action carries the row data: a repeat payload for the three repeat
     * actions, or "SRN|status" for TRAN_DTL.
     */
    @Override
    public void onAction(String actn, String action)
    {
        // When getMpinSetupFlag() returns "Y", the set-MPIN prompt is shown and no row action runs.
        if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y"))
        {
            showSetMpinOnUi();
        }
        else
        {
            // The three repeat branches differ only in the OPEN extra. The row's PAYLOAD string is
            // forwarded unchanged, and the result returns through onActivityResult under CODE_90.
            if (actn.equalsIgnoreCase("REPEAT"))
            {
                final Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FUNDTRF_PAYEE");
                intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
                intent.putExtra("PAYLOAD", action);
                startActivityForResult(intent, AppConstants.CODE_90);
            }
            else if(actn.equalsIgnoreCase("QUICK_REPEAT"))
            {
                final Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FUNDTRF_INSTANT");
                intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
                intent.putExtra("PAYLOAD", action);
                startActivityForResult(intent, AppConstants.CODE_90);
            }
            else if(actn.equalsIgnoreCase("OWN_REPEAT"))
            {
                final Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FUNDTRF_OWNACC");
                intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
                intent.putExtra("PAYLOAD", action);
                startActivityForResult(intent, AppConstants.CODE_90);
            }
            else if (actn.equalsIgnoreCase("TRAN_DTL"))
            {
                // split takes a regex, so the pipe is escaped; an unescaped "|" would split
                // between every character. For example, "S1|Pending" gives selectedTxnId "S1" and
                // txnStatus "Pending".
                String[] arr = action.split("\\|");
                selectedTxnId = arr[0];
                // Reset first so that a row string with no status part does not keep the previous
                // row's status, which would steer the PEND check in onServiceResponse.
                txnStatus  = "";
                if(arr.length>1) { txnStatus = arr[1]; }
                requestTransaction("getTxnHistDtls");
            }
        }
    }

    /**
     * All service calls in this class go through here with one of the action names handled in
     * addRequestParams and onServiceResponse.
     */
    public final void requestTransaction(String actn)
    {
        requestService(actn);
    }

    public static void onPayClicked(View view)
    {
    }

    @Override
    public void handleOtpAction(String headder) {

    }

    /**
     * The whole body sits in a try with an empty catch. Any exception, such as a failed cast, a
     * missing activity or a null txnDetail, ends handling silently and shows no message.
     */
    @Override
    public void onServiceResponse(String actn, JSONObject resp)
    {
        try
        {
            // An expired session is checked before any action branch, so no response data is
            // applied after expiry.
            if(!AppState.isSessionActive())
            {
                showSessionExpiredOnUi();
                return;
            }

            if (actn.equalsIgnoreCase("getTxnHistDtls"))
            {
                // hasError() takes no argument, so the error state comes from the base class and
                // not from resp.
                if (hasError())
                {
                    showErrorOnUi(getErrorMessage());
                }
                else
                {
                    // Each key is copied only when present; an absent key leaves that
                    // TransactionDetail field at its default.
                    final TransactionDetail detail = new TransactionDetail();

                    if(resp.containsKey("TD"))
                    {
                        detail.setDate(resp.get("TD").toString());
                    }

                    if(resp.containsKey("ST"))
                    {
                        detail.setStatus(resp.get("ST").toString());
                    }

                    if(resp.containsKey("MT"))
                    {
                        detail.setTransferMode(resp.get("MT").toString());
                    }

                    if(resp.containsKey("DN"))
                    {
                        detail.setDebitName(resp.get("DN").toString());
                    }

                    if(resp.containsKey("BN"))
                    {
                        detail.setCreditName(resp.get("BN").toString());
                    }

                    if(resp.containsKey("TA"))
                    {
                        // replace strips every ".00" in the text. For example, "1500.00" becomes
                        // "1500", while "1500.50" is unchanged.
                        detail.setAmount(resp.get("TA").toString().replace(".00", ""));
                    }

                    if(resp.containsKey("DA"))
                    {
                        detail.setDebitAccount(resp.get("DA").toString());
                    }

                    if(resp.containsKey("IF"))
                    {
                        detail.setIfsc(resp.get("IF").toString());
                    }

                    if(resp.containsKey("BA"))
                    {
                        detail.setCreditAccount(resp.get("BA").toString());
                    }

                    if(resp.containsKey("RRN"))
                    {
                        detail.setRefId(resp.get("RRN").toString());
                    }

                    if(resp.containsKey("SRN"))
                    {
                        detail.setTransferId(resp.get("SRN").toString());
                    }
                    if(resp.containsKey("PAYLOAD"))
                    {
                        detail.setDetails(resp.get("PAYLOAD").toString());
                    }

                    // keep only the part before the "@@@" separator
                    if(detail.getDetails() != null)
                    {
                        // If the text has no "@@@", split returns the whole string, so the
                        // transaction code becomes the full payload.
                        detail.setTransactionCode(detail.getDetails().split("@@@")[0]);
                    }
                    // The cast is needed because clone returns Object. The copy is kept in the
                    // field for the getIMPSTranStatus branch to update.
                    txnDetail = (TransactionDetail) detail.clone();
                    // txnStatus is the tapped row's status text. Any value that contains PEND
                    // after upper-casing, such as "Pending", first asks for the live status. Any
                    // other value opens the detail screen at once.
                    if(txnStatus.toUpperCase().contains("PEND"))
                    {
                        requestTransaction("getIMPSTranStatus");
                    }
                    else
                    {
                        final Intent intent = new Intent(getActivity(), PostLanding.class);
                        // Passing the object as an intent extra requires TransactionDetail to be
                        // Serializable or Parcelable.
                        intent.putExtra("HISTORY_DTL", detail);
                        intent.putExtra("OPEN", "MIRROR_HISTORY");
                        intent.putExtra("TITLE", getArguments().getString("TITLE"));
                        startActivityForResult(intent, AppConstants.CODE_90);
                    }
                }
            }
            else if (actn.equalsIgnoreCase("getIMPSTranStatus"))
            {
                // Raised so that when this fragment resumes after the detail screen, onResume
                // reloads the history list with the updated status.
                AppState.refreshOnResume = true;
                if(resp.containsKey("txnStatus"))
                {
                    // Only the stored copy's status changes, and only when the key is present;
                    // otherwise the status from the detail response stays.
                    txnDetail.setStatus(resp.get("txnStatus").toString());
                }

                final Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("HISTORY_DTL", txnDetail);
                intent.putExtra("OPEN", "MIRROR_HISTORY");
                intent.putExtra("TITLE", getArguments().getString("TITLE"));
                startActivityForResult(intent, AppConstants.CODE_90);
            }
            else if(actn.equalsIgnoreCase("getRepeatTxnDtl"))
            {
                if (hasError())
                {
                    showErrorOnUi(getErrorMessage());
                }
                else
                {
                    // The list is cleared before the array is checked, so a missing or empty
                    // TXNHIST leaves the shared list empty. The adapter is notified only in the
                    // non-empty case.
                    AppState.pendingNotices.clear();
                    // A TXNHIST value that is not an array throws ClassCastException here, which
                    // the outer catch swallows.
                    final JSONArray detailsArray = (JSONArray) resp.get("TXNHIST");

                    if (detailsArray != null && detailsArray.size() > 0)
                    {
                        for (final Object element : detailsArray)
                        {
                            final JSONObject account = (JSONObject) element;
                            final AccountDetails aDetails = new AccountDetails();

                            // The fields are stored under AccountDetails setters as named below,
                            // and the adapter reads them back the same way. TXNDT goes to
                            // accountNo (shown as the date), NARR to branch (remarks), AMT to
                            // bankName (amount), AN to txnId, and TYPE to ifsc (the transfer type
                            // tested in the adapter). STATUS goes to mobile (the status), PAYLOAD
                            // to email (the repeat payload), and SRN to address (the id sent with
                            // TRAN_DTL).
                            if(account.containsKey("TXNDT"))
                            {
                                aDetails.setAccountNo(account.get("TXNDT").toString());
                            }

                            if(account.containsKey("NARR"))
                            {
                                aDetails.setBranch(account.get("NARR").toString());
                            }

                            if(account.containsKey("AMT"))
                            {
                                aDetails.setBankName(account.get("AMT").toString());
                            }

                            if(account.containsKey("AN"))
                            {
                                aDetails.setTxnId(account.get("AN").toString());
                            }

                            if(account.containsKey("TYPE"))
                            {
                                aDetails.setIfsc(account.get("TYPE").toString());
                            }

                            if(account.containsKey("STATUS"))
                            {
                                aDetails.setMobile(account.get("STATUS").toString());
                            }

                            if(account.containsKey("PAYLOAD"))
                            {
                                aDetails.setEmail(account.get("PAYLOAD").toString());
                            }

                            if(account.containsKey("SRN"))
                            {
                                aDetails.setAddress(account.get("SRN").toString());
                            }
                            AppState.pendingNotices.add(aDetails);
                        }

                        // RecyclerView adapters must be notified on the main thread; posting there
                        // works whichever thread delivers this response.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
            }
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Binds each AccountDetails row using the field mapping set in onServiceResponse. It calls back
     * into the fragment through listener.onAction.
     */
    public static class MirrorRepeatAdapter extends RecyclerView.Adapter<MirrorRepeatAdapter.RepeatViewHolder>
    {
        /**
         * The same list object as AppState.pendingNotices, so the rows show whatever that shared
         * list holds when notified.
         */
        public final List<AccountDetails> items;
        public ServiceCallback listener;
        public Context context;

        public MirrorRepeatAdapter(final List<AccountDetails> list, ServiceCallback listener, Context context)
        {
            this.items = list;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public RepeatViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_mirror_repeat_sub, parent, false);
            return new RepeatViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RepeatViewHolder holder, final int position)
        {
            // Fonts are set on every bind because recycled holders may be reused for any row.
            RepeatViewHolder.getAmountView(holder).setTypeface(AppState.amountFont);
            RepeatViewHolder.getPayButton(holder).setTypeface(AppState.payFont);
            RepeatViewHolder.getRemarksView(holder).setTypeface(AppState.remarksFont);
            RepeatViewHolder.getDateView(holder).setTypeface(AppState.dateFont);
            RepeatViewHolder.getStatusView(holder).setTypeface(AppState.typefaceText);
            RepeatViewHolder.getAmountView(holder).setText("` " + formatAmount(items.get(position).getBankName()));
            RepeatViewHolder.getRemarksView(holder).setText(items.get(position).getBranch());
            RepeatViewHolder.getDateView(holder).setText(items.get(position).getAccountNo());
            RepeatViewHolder.getStatusView(holder).setText(items.get(position).getMobile());

            // The refresh icon appears only for the three IMPS type codes when the status contains
            // PEND in any case. For example, TYPE "IMPSP2ATRF" with status "Pending" shows it. The
            // else branch resets the icon on recycled holders, and INVISIBLE keeps its space in
            // the layout, unlike GONE.
            if((items.get(position).getIfsc().equalsIgnoreCase("IMPSP2ATRF") || items.get(position).getIfsc().equalsIgnoreCase("IMPSP2AFTRF") || items.get(position).getIfsc().equalsIgnoreCase("IMPSP2AQTRF")) && items.get(position).getMobile().toUpperCase().contains("PEND"))
            {
                RepeatViewHolder.getRefreshIcon(holder).setVisibility(View.VISIBLE);
                // Tapping the icon simulates a row tap, so a refresh follows the TRAN_DTL path and
                // then the pending status query.
                RepeatViewHolder.getRefreshIcon(holder).setOnClickListener(v -> performRowClick(holder, v));
            }
            else
            {
                RepeatViewHolder.getRefreshIcon(holder).setVisibility(View.INVISIBLE);
            }

            // The status colour uses a whole-string match ignoring case, while the refresh icon
            // uses contains. A status like "Pending Approval" therefore gets the success colour
            // but can still show the icon.
            if(items.get(position).getMobile() != null && items.get(position).getMobile().equalsIgnoreCase("Failed"))
            {
                RepeatViewHolder.getStatusView(holder).setTextColor(context.getResources().getColor(R.color.failure));
            }
            else if(items.get(position).getMobile().equalsIgnoreCase("Pending"))
            {
                RepeatViewHolder.getStatusView(holder).setTextColor(context.getResources().getColor(R.color.orange));
            }
            else
            {
                RepeatViewHolder.getStatusView(holder).setTextColor(context.getResources().getColor(R.color.success));
            }

            // The bind-time position is stored as a tag so the shared click handlers can find
            // their item; it is read back by unboxing the Integer tag.
            RepeatViewHolder.getRowLayout(holder).setTag(position);
            RepeatViewHolder.getRowLayout(holder).setOnClickListener(v -> onRowClick(v));

            RepeatViewHolder.getPayButton(holder).setTag(position);
            RepeatViewHolder.getPayButton(holder).setOnClickListener(v -> onRepeatButtonClick(v));
        }


        /**
         * Sends "SRN|status" built from the address and mobile fields, but only when
         * isClickAllowed() returns true.
         */
        private void onRowClick(View v)
        {
            int position = (int) v.getTag();
            if(isClickAllowed())
            {
                listener.onAction("TRAN_DTL",  items.get(position).getAddress() + "|" +items.get(position).getMobile());
            }
        }

        /**
         * The TYPE code picks the flow: the five quick codes go to QUICK_REPEAT, OWNACTRF and
         * TRF2LOAN go to OWN_REPEAT, and any other code goes to REPEAT. Each sends the row's
         * PAYLOAD string.
         */
        private void onRepeatButtonClick(View v)
        {
            int position = (int) v.getTag();

            if(isClickAllowed())
            {
                if((items.get(position).getIfsc().equalsIgnoreCase("IMPSP2AQTRF")) || (items.get(position).getIfsc().equalsIgnoreCase("IMPSP2AQFTRF")) || (items.get(position).getIfsc().equalsIgnoreCase("NEFTQTRF")) || (items.get(position).getIfsc().equalsIgnoreCase("TPACQTRF")) || (items.get(position).getIfsc().equalsIgnoreCase("TPACLTRF")))
                {
                    listener.onAction("QUICK_REPEAT", items.get(position).getEmail());
                }
                else if((items.get(position).getIfsc().equalsIgnoreCase("OWNACTRF")) || (items.get(position).getIfsc().equalsIgnoreCase("TRF2LOAN")))
                {
                    listener.onAction("OWN_REPEAT", items.get(position).getEmail());
                }
                else
                {
                    listener.onAction("REPEAT", items.get(position).getEmail());
                }
            }
        }

        /**
         * Fires the row layout's own click listener, which reads that layout's position tag.
         */
        public static void performRowClick(RepeatViewHolder holder, View v)
        {
            RepeatViewHolder.getRowLayout(holder).performClick();
        }

        @Override
        public int getItemCount()
        {
            // Reads the shared list's current size, which changes when the fragment clears and
            // refills it.
            return items.size();
        }

        /**
         * Looks up each row view once, so binding does not repeat findViewById calls.
         */
        public static class RepeatViewHolder extends RecyclerView.ViewHolder
        {
            public TextView amountView, remarksView, dateView, statusView;
            public RelativeLayout rowLayout;
            public ImageView refreshIcon;
            public AppCompatButton payButton;

            public RepeatViewHolder(final View view)
            {
                super(view);
                rowLayout = view.findViewById(R.id.tranLayout);
                amountView = view.findViewById(R.id.amount);
                payButton = view.findViewById(R.id.btn_pay);
                remarksView = view.findViewById(R.id.remarks);
                dateView = view.findViewById(R.id.tranDate);
                statusView = view.findViewById(R.id.tranStatus);
                refreshIcon = view.findViewById(R.id.refresh);
                // GONE lasts only until the first bind, which always sets the icon to VISIBLE or
                // INVISIBLE.
                refreshIcon.setVisibility(View.GONE);
            }

            /**
             * These static accessors return the holder's fields directly and are used by
             * onBindViewHolder and performRowClick.
             */
            public static TextView getAmountView(final RepeatViewHolder holder)
            {
                return holder.amountView;
            }

            public static AppCompatButton getPayButton(final RepeatViewHolder holder)
            {
                return holder.payButton;
            }

            public static TextView getRemarksView(final RepeatViewHolder holder)
            {
                return holder.remarksView;
            }

            public static TextView getDateView(final RepeatViewHolder holder)
            {
                return holder.dateView;
            }

            public static TextView getStatusView(final RepeatViewHolder holder)
            {
                return holder.statusView;
            }

            public static ImageView getRefreshIcon(final RepeatViewHolder holder)
            {
                return holder.refreshIcon;
            }

            public static RelativeLayout getRowLayout(final RepeatViewHolder holder)
            {
                return holder.rowLayout;
            }

        }
    }
}

/*
 * Shows a card's mandates as a list and lets the user edit a row on another screen or delete it in
 * several server steps. loadMandates turns the JSON objects from AppState into RateItem rows in
 * mandates, which the static adapter displays. Each edit or delete tap in a row calls onAction,
 * which copies that row into the selection fields. A delete goes out through requestService, and
 * addRequestParams builds its body from those fields and flowStep. onServiceResponse then shows
 * the confirm sheet, hands off the next step, or posts a result event, while onActivityResult
 * handles what comes back from the edit screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Lists the card's mandates from AppState.getMandateList(). Each row can be edited, which opens
 * PostLanding, or deleted through the deleteCardMandates request, whose handling depends on
 * flowStep.
 */
public class MandateListFragment extends BankingBaseFragment implements ServiceCallback {

    public LinearLayoutManager layoutManager;
    /**
     * The adapter is given this same list object in onViewCreated, so rows that loadMandates
     * appends show after the next notify, and onAction's parsed position indexes straight into it.
     */
    public ArrayList<RateItem> mandates = new ArrayList<>();
    /**
     * Static, so refreshAdapter() always acts on the adapter made by the most recent
     * onViewCreated. It is null until then, and again once that view is destroyed.
     */
    public static MandateAdapter adapterInstance;
    /**
     * Matched in onActivityResult to recognise the result of the edit screen started in
     * onAction.
     */
    public static int requestCode = 65;
    /**
     * Read from the SERVICE_CODE argument in onViewCreated and posted again by onDialogOk. The
     * serviceCode parameter of onServiceResponse hides this field inside that method.
     */
    public String serviceCode = "";
    /**
     * Label/value rows that buildDetails rebuilds for the confirm sheet; showResult passes the
     * same list on in its PaymentResultEvent.
     */
    public ArrayList<HashMap<String, String>> details = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView noRecordView;
    /**
     * Set to this fragment and handed to the adapter, so row taps come back into onAction.
     */
    public ServiceCallback listener;
    public TextView titleView;
    /**
     * The fields from here to amountType, plus maxAmount, hold the row last chosen in
     * onAction. addRequestParams and buildDetails read them later, so a delete always uses
     * the values of the last tapped row.
     */
    public String sihubId = "";
    public String authorization = "";
    public String endDate = "";
    public String maxAmount = "";
    public String startDate = "";
    public String status = "";
    public String frequency = "";
    public String merchant = "";
    public String amountType = "";
    public String serviceCodeText = "";
    public String amtText = "";
    public String reservedText = "";
    public String spareText = "";

    /**
     * Must run on the UI thread after onViewCreated has set adapterInstance; loadMandates posts it
     * through runOnUiThread for that reason.
     */
    public static void refreshAdapter() {
        adapterInstance.notifyDataSetChanged();
    }


    /**
     * Runs from the OK button of showMessageDialog and posts a sticky ServiceRequestEvent carrying
     * the fragment's serviceCode field, not any per-response code.
     */
    private  void onDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /**
     * Not cancelable, so the dialog closes only through OK, and every close therefore reaches
     * onDialogOk.
     */
    private  void showMessageDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which) -> onDialogOk(dialog1, which))
                .setCancelable(false)
                .show();
        // FLAG_SECURE is set on the window after show(), and only when AppState.isSecureDialogs() is
        // true.
        if (AppState.isSecureDialogs()) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Stops at the session check first: if AppState.isLoggedIn() is false, only the session-expired
     * UI is shown. Otherwise any error response wins, except that deleteCardMandates handles its
     * own errors. Next, deleteCardMandates is handled by
     * flowStep: "1" builds the confirm sheet, "2" goes to handleFrmNextStepTxnOnUi, and any other
     * step closes the dialog and shows the result.
     */
    @Override
    public  void onServiceResponse(String serviceCode, JSONObject responseBody) {
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        // Errors for every code except deleteCardMandates stop here. That includes
        // generateFinTxnOtp, so its own branch below is reached only when hasError() is false.
        if (hasError() && !serviceCode.equalsIgnoreCase("deleteCardMandates")) {
            showErrorOnUi(getErrorMessage());
        }else if (serviceCode.equalsIgnoreCase("deleteCardMandates")) {
            if (hasError()) {
                // The match is case-insensitive because the text is upper-cased first; for example
                // "Your mpin is locked" contains "MPIN IS LOCKED" and shows the blocked UI no
                // matter what flowStep is.
                if (responseBody.containsKey("errorMessage") &&
                        (String.valueOf(responseBody.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                                || String.valueOf(responseBody.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (!isFinalResponse()) {
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // A final error at step "3" closes the open dialog and goes through
                    // showResult. errorMessage becomes the message, or "" when it is absent, so
                    // the result screen still opens.
                    dismissActiveDialog();
                    if (responseBody.containsKey("responseCode")) {
                        String message = "";
                        if (responseBody.containsKey("errorMessage")) {
                            message = String.valueOf(responseBody.get("errorMessage"));
                        }
                        showResult(String.valueOf(responseBody.get("responseCode")),message);
                    } else {
                        // With no responseCode, the status "F" maps to the retry text in
                        // showResult.
                        showResult("F",getErrorMessage());
                    }
                }
            } else if (!flowStep.equalsIgnoreCase("1")) {
                // Step "2" succeeded: the response goes on to the next-step handler without
                // closing the dialog.
                if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(responseBody, serviceCode);
                } else {
                    dismissActiveDialog();
                    // A success past step 2 needs successMessage; without it only the
                    // request-failed dialog is shown and no result event is posted.
                    if (responseBody.containsKey("successMessage")) {
                        String message = String.valueOf(responseBody.get("successMessage"));
                        showResult(String.valueOf(responseBody.get("responseCode")), message);
                    } else {
                        showError(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            } else {
                // Step "1" succeeded: details is refilled from the selected row so the confirm
                // sheet shows that mandate.
                buildDetails();
                showConfirmSheetOnUi(details,responseBody,false,false, serviceCode,"TRANSACTION");
            }
        } else if (serviceCode.equalsIgnoreCase("generateFinTxnOtp")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }


    /**
     * Maps status case-insensitively: "S" gives Successful, "P" gives Pending, and anything else,
     * including "null", gives the retry text. sessionDataStale and transactionListsStale are set before the analytics event and
     * the result event are posted.
     */
    public final void showResult(String status, String message) {
        AppState.setSessionDataStale(true);
        AppState.setTransactionListsStale(true);
        String text;
        if (status.equalsIgnoreCase("S")) {
            text = "Successful!!";
        }else if (status.equalsIgnoreCase("P")) {
            text = "Pending!";
        }else {
            text = "Sorry Try Again!";
        }
        logDeleteEvent(status);
        // Posted sticky, so it still reaches a receiver that registers after the post. It carries
        // details, the same rows the confirm sheet showed.
        EventBus.getDefault().postSticky(new PaymentResultEvent("", status, text,message,details,false,"#@#",null));
    }

    /**
     * Each element is cast to JSONObject and copied key by key; a key that is absent leaves that
     * RateItem field unset. Any exception, such as a non-JSONObject element, is sent to
     * Crashlytics. Rows added before the failure stay in mandates, but the refresh is then
     * skipped.
     */
    public final void loadMandates() {
        try {
            // For a null or empty list nothing is added and no refresh is posted.
            if (AppState.getMandateList() != null && AppState.getMandateList().size() > 0) {
                Iterator iterator = AppState.getMandateList().iterator();
                while (iterator.hasNext()) {
                    JSONObject sub = (JSONObject) iterator.next();
                    RateItem rateItem = new RateItem();
                    // The JSON keys go into RateItem setters with unrelated names. The adapter and
                    // onAction read them back through the matching getters, so all three
                    // places must keep the same pairing.
                    if (sub.containsKey("merchant_name")) {
                        rateItem.setEffectiveDate(sub.get("merchant_name").toString());
                    }
                    if (sub.containsKey("maxamount")) {
                        rateItem.setSeniorRate(sub.get("maxamount").toString());
                    }
                    if (sub.containsKey("end_date")) {
                        rateItem.setAmount(sub.get("end_date").toString());
                    }
                    if (sub.containsKey("start_date")) {
                        rateItem.setRateValue(sub.get("start_date").toString());
                    }
                    if (sub.containsKey("sihubid")) {
                        rateItem.setLabel(sub.get("sihubid").toString());
                    }
                    if (sub.containsKey("authorization")) {
                        rateItem.setCurrency(sub.get("authorization").toString());
                    }
                    if (sub.containsKey("amount_type")) {
                        rateItem.setCode(sub.get("amount_type").toString());
                    }
                    if (sub.containsKey("respstatus")) {
                        rateItem.setInterestRate(sub.get("respstatus").toString());
                    }
                    if (sub.containsKey("frequency")) {
                        rateItem.setTenure(sub.get("frequency").toString());
                    }
                    mandates.add(rateItem);
                }
                getActivity().runOnUiThread(() -> refreshAdapter());
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Required by ServiceCallback; changing the account has no effect on this list.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> selectedAcc) {
        //Do nothing
    }

    @Override
    public void handleOtpAction(String command) {
        //Do nothing
    }

    @Override
    public void onAction(String command, String position) {
        // The position arrives as a string from the adapter, so "2" selects the third row. A
        // non-numeric value throws NumberFormatException before any field is touched.
        int index = Integer.parseInt(position);
        // Every selection field is overwritten before the command is checked, so EDIT and DELETE
        // both leave the tapped row as the current selection for later requests.
        sihubId = mandates.get(index).getLabel();
        authorization = mandates.get(index).getCurrency();
        endDate = mandates.get(index).getAmount();
        startDate = mandates.get(index).getRateValue();
        status = mandates.get(index).getInterestRate();
        frequency = mandates.get(index).getTenure();
        merchant = mandates.get(index).getEffectiveDate();
        amountType = mandates.get(index).getCode();
        maxAmount = mandates.get(index).getSeniorRate();
        if (command.equalsIgnoreCase("EDIT")) {
            // The card values come unchanged from this fragment's arguments; the rest are the row
            // values just copied.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "SIHUBEDIT");
            intent.putExtra("TITLE", getResources().getString(R.string.e_mandate));
            intent.putExtra("MASKED_CARD", getArguments().getString("MASKED_CARD"));
            intent.putExtra("CARD_TYPE", getArguments().getString("CARD_TYPE"));
            intent.putExtra("CARDNUM", getArguments().getString("CARDNUM"));
            intent.putExtra("SIHUBID", sihubId);
            intent.putExtra("AUTHZN", authorization);
            intent.putExtra("ENDDATE", endDate);
            intent.putExtra("STARTDATE", startDate);
            intent.putExtra("STATUS", status);
            intent.putExtra("FREQUENCY", frequency);
            intent.putExtra("MERCHANT", merchant);
            intent.putExtra("AMOUNTTYPE", amountType);
            intent.putExtra("MAXAMOUNT", maxAmount);
            intent.putExtra("AMOUNTALLOWED", getArguments().getString("AMOUNTALLOWED"));
            // The result comes back to onActivityResult, which matches it by the static
            // requestCode 65.
            startActivityForResult(intent, requestCode);
        } else if (command.equalsIgnoreCase("DELETE")) {
            // Only sends the request. addRequestParams fills in its body from the selection
            // fields.
            deleteMandate("deleteCardMandates");
        }
    }

    /**
     * Posts the dialog to the UI thread so it can be called from a response callback. An
     * exception, such as getActivity() returning null, is recorded rather than thrown.
     */
    public void showError(String message) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only starts the request; the body is built later in addRequestParams, and the reply arrives
     * in onServiceResponse.
     */
    public final void deleteMandate(String serviceCode) {
        requestService(serviceCode);
    }

    /**
     * Logs DELETE_MANDATE with the raw status, for example "S", as STATUS. A failure is recorded
     * and not rethrown, so showResult still posts its event.
     */
    public final void logDeleteEvent(String status) {
        try {
            Bundle params = new Bundle();
            params.putString("STATUS", status);
            analytics.logEvent("DELETE_MANDATE", params);
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * With RESULT_OK, NEXT is passed upward only when it is HOME_LAND or FUND_LAND. Any other
     * value just finishes without setting a result. Any other result code finishes with
     * NEXT=HOME_LAND, but only when returnToLandingPending is set, and that flag is cleared first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored here beyond the super call.
        if (requestCode == MandateListFragment.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The data must be non-null and contain NEXT. For example NEXT "fund_land" passes
                // because the match is case-insensitive, and the original string is then
                // forwarded.
                if (data != null && data.hasExtra("NEXT") &&
                        (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } else if (AppState.isReturnToLandingPending()) {
                AppState.setReturnToLandingPending(false);
                Intent intent = new Intent();
                intent.putExtra("NEXT", "HOME_LAND");
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_sihub_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // SERVICE_CODE must be among the arguments; onDialogOk later posts this value.
        serviceCode = getArguments().getString("SERVICE_CODE");
        listener = this;
        recyclerView = view.findViewById(R.id.recycleView);
        titleView = view.findViewById(R.id.lblscreen_title);
        titleView.setTypeface(AppState.getFontRegular());
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter has to exist before loadMandates runs just below, because refreshAdapter
        // notifies the static adapterInstance.
        adapterInstance = new MandateAdapter(mandates, listener, getActivity());
        recyclerView.setAdapter(adapterInstance);
        noRecordView = view.findViewById(R.id.no_record);
        noRecordView.setTypeface(AppState.getTypefaceText());
        noRecordView.setText("No Details Found");
        // Runs on the calling thread, and the adapter refresh is posted to the UI thread from
        // inside it.
        loadMandates();
    }

    @Override
    public void onDestroyView() {
        // adapterInstance is cleared only while it is still this view's adapter, so a newer view's
        // adapter in the static field is left alone.
        if (recyclerView != null && adapterInstance == recyclerView.getAdapter()) {
            adapterInstance = null;
        }
        super.onDestroyView();
    }

    /**
     * The String parameter named responseBody holds the service code being requested, and the
     * JSONObject named serviceCode is the request body that gets filled and returned.
     */
    @Override
    public JSONObject addRequestParams(String responseBody, JSONObject serviceCode) {
        if (responseBody.equalsIgnoreCase("deleteCardMandates")) {
            serviceCode.put("SIHUB_ID", sihubId);
            serviceCode.put("AUTHORIZATION", authorization);
            // Card number and masked number come from the fragment arguments; the other values
            // come from the row last chosen in onAction.
            serviceCode.put("CARD_NUMBER", getArguments().getString("CARDNUM"));
            serviceCode.put("MASK_CARD_NUMBER", getArguments().getString("MASKED_CARD"));
            serviceCode.put("MERCHANT_NAME", merchant);
            serviceCode.put("START_DATE", startDate);
            serviceCode.put("END_DATE", endDate);
            serviceCode.put("AMOUNT", maxAmount);
            // The current flowStep goes with every delete request, so the same call carries "1",
            // "2" or "3" as the flow advances.
            serviceCode.put("CONFIRM_REQ", flowStep);
            // Only step "3" adds the PIN and OTP. Both are blanked right after being put, so a
            // repeated step-3 request sends empty strings unless new values have been entered.
            if (flowStep.equalsIgnoreCase("3")) {
                serviceCode.put("TRAN_PIN", mpinValue);
                serviceCode.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return serviceCode;
    }

    public final void buildDetails() {
        // Cleared first, so each call yields exactly eight rows in fixed order: masked card,
        // merchant, start date, end date, max amount, frequency, e-mandate id and status.
        details.clear();
        HashMap<String,String> item = new HashMap<>();
        item.put("LABEL",getResources().getString(R.string.lblmvisa_payment_16));
        item.put("VALUE",getArguments().getString("MASKED_CARD"));
        details.add(item);
        HashMap<String,String> item1 = new HashMap<>();
        item1.put("LABEL",getResources().getString(R.string.merchant));
        item1.put("VALUE",merchant);
        details.add(item1);
        HashMap<String,String> item2 = new HashMap<>();
        item2.put("LABEL",getResources().getString(R.string.start_date));
        item2.put("VALUE",startDate);
        details.add(item2);
        // The end-date row is always added. A null or empty endDate shows the until-canceled text;
        // for example "" gives that text, while "31/12/2030" is shown as it is.
        if (endDate != null && !endDate.equalsIgnoreCase("")) {
            HashMap<String,String> item3 = new HashMap<>();
            item3.put("LABEL",getResources().getString(R.string.end_date));
            item3.put("VALUE",endDate);
            details.add(item3);
        } else {
            HashMap<String,String> item3 = new HashMap<>();
            item3.put("LABEL",getResources().getString(R.string.end_date));
            item3.put("VALUE",getResources().getString(R.string.until_canceled));
            details.add(item3);
        }
        HashMap<String,String> item4 = new HashMap<>();
        item4.put("LABEL",getResources().getString(R.string.max_amount));
        // Only this row is flagged with AMT "1", and its value passes through
        // stripAmountFormatting first.
        item4.put("VALUE",stripAmountFormatting(maxAmount));
        item4.put("AMT","1");
        details.add(item4);
        HashMap<String,String> item5 = new HashMap<>();
        item5.put("LABEL",getResources().getString(R.string.frequency));
        item5.put("VALUE",frequency);
        details.add(item5);
        HashMap<String,String> item6 = new HashMap<>();
        item6.put("LABEL",getResources().getString(R.string.e_mandate_id));
        item6.put("VALUE",sihubId);
        details.add(item6);
        HashMap<String,String> item7 = new HashMap<>();
        item7.put("LABEL",getResources().getString(R.string.status));
        item7.put("VALUE",status);
        details.add(item7);
    }

    /**
     * Static nested adapter; it reaches the fragment only through actionListener, so it holds no
     * direct reference to the fragment itself.
     */
    public static class MandateAdapter extends RecyclerView.Adapter<MandateAdapter.MandateViewHolder> {

        public final List<RateItem> mandateList;
        public ServiceCallback actionListener;
        public Context context;

        public MandateAdapter(List<RateItem> mandateList, ServiceCallback eventHandler, Context context) {
            // The list is stored by reference, not copied, so appends made to mandates are visible
            // here.
            this.mandateList = mandateList;
            this.actionListener = eventHandler;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(MandateViewHolder holder, int position) {
            // Typefaces are set on every bind because holders are reused for different rows.
            MandateViewHolder.getDescription(holder).setTypeface(AppState.getTypefaceText());
            MandateViewHolder.getMerchantView(holder).setTypeface(AppState.getFontRegular());
            MandateViewHolder.getEndDateLabel(holder).setTypeface(AppState.getFontRegular());
            MandateViewHolder.getEndDateValue(holder).setTypeface(AppState.getFontRegular());
            MandateViewHolder.getMaxAmountLabel(holder).setTypeface(AppState.getFontRegular());
            MandateViewHolder.getMaxAmountValue(holder).setTypeface(AppState.getFontRupee());
            MandateViewHolder.getStatusView(holder).setTypeface(AppState.getFontRegular());
            MandateViewHolder.getEditLabel(holder).setTypeface(AppState.getTypefaceText());
            MandateViewHolder.getDeleteLabel(holder).setTypeface(AppState.getTypefaceText());

            // Compared case-insensitively with "active": "Active" gets the green dot and anything
            // else gets the gray one.
            if (mandateList.get(position).getInterestRate().equalsIgnoreCase("active")) {
                MandateViewHolder.getStatusImage(holder).setBackgroundResource(R.drawable.green_circle_round);
            } else  {
                MandateViewHolder.getStatusImage(holder).setBackgroundResource(R.drawable.gray_circle);
            }

            // An empty status shows the inactive string; otherwise the raw status text is shown.
            if (mandateList.get(position).getInterestRate() != null && !mandateList.get(position).getInterestRate().equalsIgnoreCase("")) {
                MandateViewHolder.getStatusView(holder).setText(mandateList.get(position).getInterestRate());
            } else {
                MandateViewHolder.getStatusView(holder).setText(context.getResources().getString(R.string.inactive));
            }
            MandateViewHolder.getDescription(holder).setText(mandateList.get(position).getEffectiveDate());

            // The RateItem amount field holds the end date here, filled from end_date in
            // loadMandates; an empty value shows the until-canceled text.
            if (mandateList.get(position).getAmount().equalsIgnoreCase("") || mandateList.get(position).getAmount() == null) {
                MandateViewHolder.getEndDateValue(holder).setText(context.getResources().getString(R.string.until_canceled));
            } else {
                MandateViewHolder.getEndDateValue(holder).setText(mandateList.get(position).getAmount());
            }

            // The max amount comes from the field that loadMandates fills from maxamount, prefixed
            // by "` " and drawn in the getFontRupee typeface set above.
            MandateViewHolder.getMaxAmountValue(holder).setText("` " + mandateList.get(position).getSeniorRate());
            // The bind-time position is stored as the tag, and the click handlers read it back as
            // the row index for onAction.
            MandateViewHolder.getEditButton(holder).setTag(position);
            MandateViewHolder.getEditButton(holder).setOnClickListener(v -> onEditClicked(v));
            MandateViewHolder.getDeleteButton(holder).setTag(position);
            MandateViewHolder.getDeleteButton(holder).setOnClickListener(v -> onDeleteClicked(v));
        }

        @Override
        public MandateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MandateViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_sihub_sub_new, parent, false));
        }

        /**
         * The tag holds the Integer set in onBindViewHolder and is unboxed to an int here.
         */
        private void onEditClicked(View view) {
            final int position = (int) view.getTag();
            // The click is forwarded only when isClickAllowed() returns true. The position travels
            // as a string and onAction parses it back.
            if (isClickAllowed()) {
                actionListener.onAction("EDIT", String.valueOf(position));
            }
        }

        /**
         * Same as onEditClicked but sends "DELETE", which makes onAction request
         * deleteCardMandates for that row.
         */
        private void onDeleteClicked(View view) {
            final int position = (int) view.getTag();
            if (isClickAllowed()) {
                actionListener.onAction("DELETE", String.valueOf(position));
            }
        }

        @Override
        public int getItemCount() {
            return mandateList.size();
        }

        /**
         * Looks up the row views once per holder; the static getters take a holder and return one
         * of its views.
         */
        public static class MandateViewHolder extends RecyclerView.ViewHolder {

            public TextView description;
            public TextView merchantView;
            public TextView editLabel;
            public TextView deleteLabel;
            public RelativeLayout editButton;
            public RelativeLayout deleteButton;
            public TextView endDateLabel;
            public TextView endDateValue;
            public TextView maxAmountLabel;
            public TextView maxAmountValue;
            public TextView statusView;
            public ImageView statusImage;

            /**
             * The view ids belong to the lc_sihub_sub_new row layout inflated in
             * onCreateViewHolder.
             */
            public MandateViewHolder(View itemView) {
                super(itemView);
                description = itemView.findViewById(R.id.lbldescription);
                merchantView = itemView.findViewById(R.id.merchant);
                endDateLabel = itemView.findViewById(R.id.lblendDate);
                endDateValue = itemView.findViewById(R.id.txtendDate);
                maxAmountLabel = itemView.findViewById(R.id.lblmaxAmount);
                maxAmountValue = itemView.findViewById(R.id.txtmaxAmount);
                statusView = itemView.findViewById(R.id.status);
                statusImage = itemView.findViewById(R.id.stausImg);
                editLabel = itemView.findViewById(R.id.lbledit);
                deleteLabel = itemView.findViewById(R.id.lbldelete);
                editButton = itemView.findViewById(R.id.edit);
                deleteButton = itemView.findViewById(R.id.delete);
            }

            public static TextView getDescription(MandateViewHolder holder) {
                return holder.description;
            }

            public static TextView getMerchantView(MandateViewHolder holder) {
                return holder.merchantView;
            }

            public static RelativeLayout getEditButton(MandateViewHolder holder) {
                return holder.editButton;
            }

            public static RelativeLayout getDeleteButton(MandateViewHolder holder) {
                return holder.deleteButton;
            }

            public static TextView getEndDateLabel(MandateViewHolder holder) {
                return holder.endDateLabel;
            }

            public static TextView getEndDateValue(MandateViewHolder holder) {
                return holder.endDateValue;
            }

            public static TextView getMaxAmountLabel(MandateViewHolder holder) {
                return holder.maxAmountLabel;
            }

            public static TextView getMaxAmountValue(MandateViewHolder holder) {
                return holder.maxAmountValue;
            }

            public static TextView getStatusView(MandateViewHolder holder) {
                return holder.statusView;
            }

            public static TextView getEditLabel(MandateViewHolder holder) {
                return holder.editLabel;
            }

            public static TextView getDeleteLabel(MandateViewHolder holder) {
                return holder.deleteLabel;
            }

            public static ImageView getStatusImage(MandateViewHolder holder) {
                return holder.statusImage;
            }
        }
    }
}

/*
 * Lets the user pick one of the accounts whose debit cards are listed in
 * AppState.getExpiringCards(), pick a delivery address from a home tab or a branch tab, and submit
 * a card consent request in steps. onViewCreated turns the card JSON into account rows for
 * CardAdapter. Binding row 0 selects the first account and calls onAction("CARD_DTLS"), which
 * stores the account and card serials and requests getDebitCardAddress. onServiceResponse splits
 * the returned addresses into branchAddrs and homeAddrs and opens a tab; tab and row clicks copy
 * one address into the address fields. CardConsentSubmit then runs through the flowStep values
 * "1", "2" and "3". addRequestParams reads the fields those callbacks wrote, and the final outcome
 * is posted as a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Is its own ServiceCallback: the adapters report card and address choices back through onAction,
 * and server replies come back through addRequestParams and onServiceResponse.
 */
public class CardConsentFragment extends BankingBaseFragment implements ServiceCallback {
    /**
     * Holds one checked flag per account row, indexed like accounts. It is static, so every
     * instance of this fragment shares it.
     */
    private static boolean[] selectedFlags;
    private String serviceCode;
    private RecyclerView cardTypeList;
    private LinearLayoutManager cardLayoutManager;
    private RecyclerView homeAddrList;
    private LinearLayout bankCard;
    private LinearLayout homeCard;
    private LinearLayoutManager addrLayoutManager;
    private ImageView homeIcon;
    private ImageView bankIcon;
    private TextView bankLabel;
    private TextView homeLabel;
    AppCompatButton submitButton;
    ServiceCallback callback;
    AddressAdapter branchAddrAdapter, homeAddrAdapter;
    ArrayList<HashMap<String,String>> summaryRows = new ArrayList<HashMap<String, String>>();
    private ArrayList<TransactionInfo> homeAddrs = new ArrayList<TransactionInfo>();
    private ArrayList<TransactionInfo> branchAddrs = new ArrayList<TransactionInfo>();
     private ArrayList<CardInfo> cards = new ArrayList<CardInfo>();
    LinearLayout detailLayout;
    private ArrayList<ItemListModel> accounts = new ArrayList<ItemListModel>();
    CardAdapter cardAdapter;
    /**
     * addrType is set only in onServiceResponse, when the first ticked branch or permanent address
     * is found, and requestAction tests it before a submit. addrTypeCode is set by tab and row
     * clicks and is sent as ADDRESS_TYPE. addrText is the one-line address shown in the summary.
     */
    private String addrType = "", addrText = "", addrExtra = "", addrMode = "", addrTypeCode = "";
    private String address1 = "", address2 = "", city = "", state = "", pincode = "", country = "";
    /**
     * accountNumber keeps the accno of the first account parsed. selectedAccount is the name of
     * the account row picked last and is what the service calls send.
     */
    private String accountNumber = "", selectedAccount = "";
    /**
     * Serial numbers of the chosen account's cards, either one serial or several joined with '~',
     * sent as SLNO.
     */
    private String selectedSlNo = "";
    private TextView selectAddrLabel;

    /**
     * Returns the same array it stores, so a caller can assign and use it in one expression.
     */
    public static boolean[] setSelectedFlags(boolean[] flags) {
        selectedFlags = flags;
        return flags;
    }

    public static boolean[] getSelectedFlags() {
        return selectedFlags;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Set before onViewCreated runs, because the adapters built there take this field as their
        // callback.
        callback = this;
        return inflater.inflate(R.layout.lc_card_consent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must carry SERVICE_CODE; the value tags the events posted from
        // onAlertOkClicked and showConsentResult.
        serviceCode = getArguments().getString("SERVICE_CODE");
        TextView header = view.findViewById(R.id.lblscreen_title);
        header.setTypeface(AppState.titleTypeface);
        selectAddrLabel = view.findViewById(R.id.select_addr);
        selectAddrLabel.setTypeface(AppState.selectAddrTypeface);

        homeIcon = view.findViewById(R.id.imghomeaddr);
        bankIcon = view.findViewById(R.id.imgbankaddr);
        bankLabel = view.findViewById(R.id.lblbankaddr);
        bankLabel.setTypeface(AppState.labelTypeface);
        homeLabel = view.findViewById(R.id.lblhomeaddr);
        homeLabel.setTypeface(AppState.labelTypeface);
        detailLayout = view.findViewById(R.id.detailLayout);

        bankCard = view.findViewById(R.id.otherbankCard);
        homeCard = view.findViewById(R.id.houseCard);

        submitButton = (AppCompatButton)view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.labelTypeface);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        bankCard.setOnClickListener(v -> onBranchTabClicked(v));
        homeCard.setOnClickListener(v -> onHomeTabClicked(v));

        cardTypeList = (RecyclerView) view.findViewById(R.id.cardtypeList);
        cardTypeList.setHasFixedSize(true);
        cardLayoutManager = new LinearLayoutManager(getActivity());
        cardTypeList.setLayoutManager(cardLayoutManager);
        // The adapter wraps the same accounts list that the loop below fills, so
        // notifyDataSetChanged after the loop is enough to show the rows. It also means
        // selectedFlags is sized while the list is still empty.
        cardAdapter = new CardAdapter(accounts,callback,getActivity());
        cardTypeList.setAdapter(cardAdapter);

        // Each expiring-card object becomes one account row: accno gives the row name and the
        // acccards array gives its card list.
        if(AppState.getExpiringCards() != null && AppState.getExpiringCards().size() > 0) {
            for (JSONObject obj : AppState.getExpiringCards()) {
                ItemListModel accObj = new ItemListModel();
                if (obj.containsKey("accno"))
                    accObj.setName(obj.get("accno").toString());
                // Only the first account parsed fills accountNumber, because later objects find it
                // no longer empty.
                if (accountNumber.equalsIgnoreCase(""))
                    accountNumber = obj.get("accno").toString();
                JSONArray carddetails = (JSONArray) obj.get("acccards");
                if (carddetails != null && carddetails.size() > 0) {
                    // A new list is made for each account, so each ItemListModel owns its own
                    // cards. Reusing one list would give every account the same cards.
                    cards = new ArrayList<CardInfo>();
                    for (Object object : carddetails) {
                        JSONObject cddetails = (JSONObject) object;
                        // Field mapping read back by CardDetailAdapter: cardNumber goes to
                        // DcNumber, expiryMonth to AccountNumber, newCardType to MaskedDcNumber,
                        // slNo to Extra and newCardCategory to CardType.
                        CardInfo cInfo = new CardInfo();
                        if (cddetails.containsKey("cardNumber"))
                            cInfo.setDcNumber(cddetails.get("cardNumber").toString());
                        if (cddetails.containsKey("expiryMonth"))
                            cInfo.setAccountNumber(cddetails.get("expiryMonth").toString());
                        if (cddetails.containsKey("newCardType"))
                            cInfo.setMaskedDcNumber(cddetails.get("newCardType").toString());
                        if (cddetails.containsKey("slNo"))
                            cInfo.setExtra(cddetails.get("slNo").toString());
                        if (cddetails.containsKey("newCardCategory"))
                            cInfo.setCardType(cddetails.get("newCardCategory").toString());
                        cards.add(cInfo);
                    }
                    accObj.setItems(cards);
                }
                // An account with no acccards entries is still added, but no item list is set on
                // it.
                accounts.add(accObj);
            }
        }
        cardAdapter.notifyDataSetChanged();


        homeAddrList = (RecyclerView)view.findViewById(R.id.recycleViewAddr);
        homeAddrList.setHasFixedSize(true);
        addrLayoutManager = new LinearLayoutManager(getActivity());
        homeAddrList.setLayoutManager(addrLayoutManager);
        homeAddrAdapter = new AddressAdapter(homeAddrs,callback,getActivity());
        // Both address adapters wrap the lists that onServiceResponse clears and refills in place,
        // so they pick up new data without being rebuilt. The tabs swap which adapter the single
        // homeAddrList shows.
        branchAddrAdapter = new AddressAdapter(branchAddrs,callback,getActivity());
        homeAddrList.setAdapter(homeAddrAdapter);






    }
    /**
     * Copies the first branch address into the submit fields and shows the branch tab. It does not
     * touch the enabled flags; onServiceResponse already ticked the first branch row.
     */
    private void onBranchTabClicked(View v) {
        if (isClickAllowed()) {
            if (branchAddrs.size() > 0) {
                // Example: message "Main", label "1 Road", name "Area", value "Town", status
                // "123456", reference "St" give "Main\n1 Road AreaTown Pin: 123456 St". The name
                // and the city are joined with no space.
                addrText = branchAddrs.get(0).getMessage() + "\n" + branchAddrs.get(0).getLabel() + " " + branchAddrs.get(0).getName();
                addrText = addrText + branchAddrs.get(0).getValue() + " Pin: " + branchAddrs.get(0).getStatus() + " " + branchAddrs.get(0).getReference();
                addrTypeCode = branchAddrs.get(0).getCode();
                address1 = branchAddrs.get(0).getLabel();
                address2 = branchAddrs.get(0).getName();
                city = branchAddrs.get(0).getValue();
                state = branchAddrs.get(0).getReference();
                pincode = branchAddrs.get(0).getStatus();
                country = branchAddrs.get(0).getDetail();

            }
            // addrMode tells onAction which list a CARD_ADDR row index refers to.
            addrMode = "BRANCH";
            bankCard.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_gradient_active_circular));
            bankLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
            bankIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_card_branch));
            homeCard.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            homeLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
            homeIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_card_home));
            // Branch and home rows share one RecyclerView, so switching tabs means swapping its
            // adapter.
            homeAddrList.setAdapter(branchAddrAdapter);
            branchAddrAdapter.notifyDataSetChanged();
        }
    }

    /* ----- Home tab click -----------------------------------------------*/
    private void onHomeTabClicked(View v) {
        // Guarded by isClickAllowed, just like the branch tab. This also applies to the
        // performClick from showAddressTabs.
        if (isClickAllowed()) {

            if (homeAddrs.size() > 0) {
                addrText      = homeAddrs.get(0).getLabel() + " " + homeAddrs.get(0).getName();
                addrText = addrText + homeAddrs.get(0).getValue() + " Pin: " + homeAddrs.get(0).getStatus() + " " + homeAddrs.get(0).getReference();
                addrTypeCode = homeAddrs.get(0).getCode();
                address1 = homeAddrs.get(0).getLabel();
                address2 = homeAddrs.get(0).getName();
                city = homeAddrs.get(0).getValue();
                state = homeAddrs.get(0).getReference();
                pincode = homeAddrs.get(0).getStatus();
                country = homeAddrs.get(0).getDetail();
            }
            // Ticks only row 0 so the tick matches the address just copied into the fields. For
            // three rows the flags become true, false, false.
            for(int j = 0; j< homeAddrs.size(); j++){
                if(j == 0){
                    homeAddrs.get(j).setEnabled(true);
                }else{
                    homeAddrs.get(j).setEnabled(false);
                }
            }
            addrMode = "HOME";
            // The same list view may have shown branch rows; it is made visible and then given the
            // home adapter below.
            homeAddrList.setVisibility(View.VISIBLE);
            bankCard.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            bankLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
            bankIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_add_bank));
            homeCard.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_gradient_active_circular));
            homeLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
            homeIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_add_home));
            homeAddrList.setAdapter(homeAddrAdapter);
            homeAddrAdapter.notifyDataSetChanged();

        }
    }

    private void onSubmitClicked(View view){
        if (isClickAllowed()) {
            // Goes through requestAction, which stops the submit when no account or address type
            // has been chosen.
            requestAction("CardConsentSubmit");
        }
    }

    private void onAlertOkClicked(DialogInterface dialog, int which) {
        // Posted as sticky, so a subscriber that registers after the dialog closes still receives
        // the event.
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    onAlertOkClicked(dialog, which);
                })
                .setCancelable(false);
        // FLAG_SECURE is set on the dialog's own window after show() when
        // AppState.secureScreenEnabled is true. The flag blocks screenshots and insecure displays
        // for that window.
        AlertDialog dialog = builder.show();
        if(AppState.secureScreenEnabled == true){
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * When any home address exists, both tabs are shown and the home tab is clicked. Otherwise the
     * home tab is hidden and the branch tab is clicked. Each performClick runs the matching tab
     * handler, which fills the address fields.
     */
    private void showAddressTabs() {
        if(homeAddrs.size() > 0){
            homeCard.performClick();
            bankCard.setVisibility(View.VISIBLE);
            homeCard.setVisibility(View.VISIBLE);
        }else{
            bankCard.setVisibility(View.VISIBLE);
            homeCard.setVisibility(View.GONE);
            bankCard.performClick();

        }

    }


    @Override
    public JSONObject addRequestParams(String service,JSONObject json) {
        // The address lookup needs only the chosen account, sent under ACNT_NUMBER. The submit
        // below uses ACCOUNT_NUMBER.
        if (service.equalsIgnoreCase("getDebitCardAddress")) {
            json.put("ACNT_NUMBER",selectedAccount);
        } else if (service.equalsIgnoreCase("CardConsentSubmit")) {
            json.put("ACCOUNT_NUMBER",selectedAccount);
            json.put("SLNO",selectedSlNo);
            json.put("ADDRESS_TYPE",addrTypeCode);
            json.put("ADDRESS1",address1);
            json.put("ADDRESS2",address2);
            json.put("CITY",city);
            json.put("STATE",state);
            json.put("PINCODE",pincode);
            json.put("COUNTRY",country);
            // CONFIRM_REQ carries the current flowStep. Only step "3" adds TRAN_PIN and OTP, and
            // both are cleared right after being put into the request so the fragment stops
            // holding them.
            json.put("CONFIRM_REQ",flowStep);
            if(flowStep.equalsIgnoreCase("3")){
                json.put("TRAN_PIN",mpinValue);
                json.put("OTP",otpValue);
                mpinValue = "";
                otpValue = "";
            }

        }
        return json;
    }

    @Override
    public void onServiceResponse(String service, JSONObject jObj) {
        // The session check comes before any service branch, so an expired session shows only the
        // session message.
        if(!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        }else {
            if (service.equalsIgnoreCase("getDebitCardAddress")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                }else {
                    // Both lists are cleared first, so picking another account replaces the
                    // addresses instead of adding to them.
                    homeAddrs.clear();
                    branchAddrs.clear();
                    JSONArray pwds = (JSONArray) jObj.get("DETAILS");
                    if (pwds != null && pwds.size() > 0) {
                        for (Object object : pwds) {
                            JSONObject customer = (JSONObject) object;
                            // Field mapping used by the tabs and AddressAdapter: ADDRESS_CATEGORY
                            // goes to Code, ADDR1 to Label, ADDR2 to Name, CITY to Value, ZIPCODE
                            // to Status, STATE to Reference, COUNTRY to Detail, BRANCH_NAME to
                            // Message, IS_NRE to Type, BRANCH_CODE to Note and ACCOUT_NUM to
                            // Extra.
                            TransactionInfo transInfo = new TransactionInfo();
                            if (customer.containsKey("ADDRESS_CATEGORY"))
                                transInfo.setCode(customer.get("ADDRESS_CATEGORY").toString());
                            if (customer.containsKey("ADDR2"))
                                transInfo.setName(customer.get("ADDR2").toString());
                            if (customer.containsKey("IS_NRE"))
                                transInfo.setType(customer.get("IS_NRE").toString());
                            if (customer.containsKey("ADDR1"))
                                transInfo.setLabel(customer.get("ADDR1").toString());
                            if (customer.containsKey("CITY"))
                                transInfo.setValue(customer.get("CITY").toString());
                            if (customer.containsKey("COUNTRY"))
                                transInfo.setDetail(customer.get("COUNTRY").toString());
                            if (customer.containsKey("ACCOUT_NUM"))
                                transInfo.setExtra(customer.get("ACCOUT_NUM").toString());
                            if (customer.containsKey("ZIPCODE"))
                                transInfo.setStatus(customer.get("ZIPCODE").toString());
                            if (customer.containsKey("STATE"))
                                transInfo.setReference(customer.get("STATE").toString());
                            if (customer.containsKey("BRANCH_CODE"))
                                transInfo.setNote(customer.get("BRANCH_CODE").toString());
                            if (customer.containsKey("BRANCH_NAME"))
                                transInfo.setMessage(customer.get("BRANCH_NAME").toString());
                            transInfo.setEnabled(false);

                            // Category "B" goes to the branch list, and only the first branch is
                            // pre-ticked. Other categories are skipped when IS_NRE is present and
                            // not "N"; an entry with no IS_NRE is kept. A home entry is pre-ticked
                            // only when it is category "P" and the list is still empty. Example:
                            // for categories C then P, neither entry is ticked here, and
                            // onHomeTabClicked later ticks row 0.
                            if (transInfo.getCode().equalsIgnoreCase("B")) {
                                if (branchAddrs.size() == 0) {
                                    transInfo.setEnabled(true);
                                    addrType = transInfo.getCode();
                                    addrText = transInfo.getMessage() + "\n" + transInfo.getLabel() + " " + transInfo.getName();
                                    addrText = addrText + transInfo.getValue() + " Pin: " + transInfo.getStatus() + " " + transInfo.getReference();
                                }
                                branchAddrs.add(transInfo);
                            } else {
                                if (transInfo.getType() != null && !transInfo.getType().equalsIgnoreCase("N"))
                                    continue;
                                if (homeAddrs.size() == 0 && transInfo.getCode().equalsIgnoreCase("P")) {
                                    transInfo.setEnabled(true);
                                    addrType = transInfo.getCode();
                                    addrText = transInfo.getLabel() + " " + transInfo.getName();
                                    addrText = addrText + transInfo.getValue() + " Pin: " + transInfo.getStatus() + " " + transInfo.getReference();
                                }
                                homeAddrs.add(transInfo);
                            }


                        }
                    } else {
                        // When the server returns no addresses, the host activity is finished with
                        // RESULT_OK and NEXT set to GOTOHOME.
                        Intent i = new Intent();
                        i.putExtra("NEXT", "GOTOHOME");
                        getActivity().setResult(getActivity().RESULT_OK, i);
                        getActivity().finish();
                    }
                    // showAddressTabs changes visibility and clicks views, so it is posted to the
                    // UI thread.
                    getActivity().runOnUiThread(() -> {
                        showAddressTabs();
                    });

                }

            } else if (service.equalsIgnoreCase("CardConsentSubmit")) {
                // Errors are checked in order. An MPIN lock message, in any letter case, wins
                // first. Next, any error before step "3" is shown plainly. Next, a non-final step
                // "3" error is shown as a confirm message. Last, a final error shows the result
                // screen with the server's responseCode, or "F" when there is none.
                if (hasError()) {
                    // validation failure from server
                    if (jObj.containsKey("errorMessage") && (String.valueOf(jObj.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jObj.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3"))
                            showConfirmMessageOnUi(getErrorMessage());
                        else
                            showErrorOnUi(getErrorMessage());
                    } else {
                        dismissActiveDialog();
                        if (jObj.containsKey("responseCode")){
                            showConsentResult(String.valueOf(jObj.get("responseCode")),getErrorMessage());
                        }else{
                            showConsentResult("F",getErrorMessage());
                        }
                    }
                } else {
                    // On success, step "1" builds the summary and opens the confirm sheet, and
                    // step "2" hands the response on to the next-step handler. Any other step is
                    // treated as the final result.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildSummaryRows();
                        showConfirmSheetOnUi(summaryRows, jObj, false, false, service, "REQUEST");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(jObj, service);
                    } else {
                        // final step: show the result
                        dismissActiveDialog();
                        String successMessage;
                        // Without a successMessage the final response is reported as a failed
                        // request in an alert, not as a result screen.
                        if (jObj.containsKey("successMessage")) {
                            successMessage = String.valueOf(jObj.get("successMessage"));
                            showConsentResult(String.valueOf(jObj.get("responseCode")), successMessage);
                        } else
                            showError(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }else if(service.equalsIgnoreCase("generateFinTxnOtp")){
                if(hasError()){
                    showErrorOnUi(getErrorMessage());
                }
            }

        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> item) {
        // The changed item is not used. The call goes through requestAction, whose checks apply
        // only to CardConsentSubmit.
        requestAction("getAccountBalance");
    }

    @Override
    public void onAction(String action, String data) {
        // Example: "0|101~102" gives p = 0, selectedAccount = accounts.get(0).getName() and
        // selectedSlNo = "101~102". The addresses for that account are then fetched.
        if(action.equalsIgnoreCase("CARD_DTLS")){
            selectedSlNo = "";
            selectedAccount = "";
            // data is "index|serials", e.g. "0|101~102". "[|]" is needed because a bare "|" is
            // a regex alternation of empties and would split between every character. The serial
            // part must be non-empty: split drops a trailing empty field, so "0|" gives one
            // element.
            String[] arrLine = data.split("[|]");
            // The index is valid for accounts because CardAdapter wraps this same list.
            int p = Integer.parseInt(arrLine[0]);
            selectedAccount = accounts.get(p).getName();
            selectedSlNo =  arrLine[1];
            requestAction("getDebitCardAddress");
        }else if(action.equalsIgnoreCase("CARD_ADDR")){
            // data is the row index within the list of the current tab, as chosen by addrMode.
            int i = Integer.parseInt(data);
            // Copies row i of the current tab into the submit fields and ticks only that row. For
            // i = 1 of three rows the flags become false, true, false. Only the adapter being
            // shown is refreshed.
            if (addrMode.equalsIgnoreCase("BRANCH")) {
                addrText = branchAddrs.get(i).getMessage() + "\n" + branchAddrs.get(i).getLabel() + " " + branchAddrs.get(i).getName();
                addrText = addrText + branchAddrs.get(i).getValue() + " Pin: " + branchAddrs.get(i).getStatus() + " " + branchAddrs.get(i).getReference();
                addrTypeCode = branchAddrs.get(i).getCode();
                address1 = branchAddrs.get(i).getLabel();
                address2 = branchAddrs.get(i).getName();
                city = branchAddrs.get(i).getValue();
                state = branchAddrs.get(i).getReference();
                pincode = branchAddrs.get(i).getStatus();
                country = branchAddrs.get(i).getDetail();
                for(int j = 0; j< branchAddrs.size(); j++){
                    if(j == i){
                        branchAddrs.get(j).setEnabled(true);
                    }else{
                        branchAddrs.get(j).setEnabled(false);
                    }
                }
                branchAddrAdapter.notifyDataSetChanged();
            } else {
                addrText = homeAddrs.get(i).getLabel() + " " + homeAddrs.get(i).getName();
                addrText = addrText + homeAddrs.get(i).getValue() + " Pin: " + homeAddrs.get(i).getStatus() + " " + homeAddrs.get(i).getReference();
                addrTypeCode = homeAddrs.get(i).getCode();
                address1 = homeAddrs.get(i).getLabel();
                address2 = homeAddrs.get(i).getName();
                city = homeAddrs.get(i).getValue();
                state = homeAddrs.get(i).getReference();
                pincode = homeAddrs.get(i).getStatus();
                country = homeAddrs.get(i).getDetail();
                for(int j = 0; j< homeAddrs.size(); j++){
                    if(j == i){
                        homeAddrs.get(j).setEnabled(true);
                    }else{
                        homeAddrs.get(j).setEnabled(false);
                    }
                }
                homeAddrAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void handleOtpAction(String action) {

    }


    /**
     * An inner class, so its row clicks can write the fragment's selectedSlNo and call
     * isClickAllowed and getCardAdapter. Each account row nests a CardDetailAdapter for its cards.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
        private List<ItemListModel> items;
        /**
         * Becomes true on the first row click and then stops the automatic selection of row 0 in
         * onBindViewHolder.
         */
        private boolean hasUserSelected = false;
        private Activity activity;

        private ServiceCallback callback;

        public CardAdapter(List<ItemListModel> citems, ServiceCallback callback, Activity a) {
            items = citems;
            this.activity = a;
            this.callback = callback;
            // The onViewCreated order creates this adapter before accounts is filled, so this
            // array starts with length 0 and is resized at the first bind.
            setSelectedFlags(new boolean[items.size()]);


        }

        private int selectedPosition = -1;


        @NonNull
        @Override
        public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_card_consent_sub, parent, false);
            return new CardHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CardHolder holder, int position) {
            holder.accountText.setTypeface(AppState.cardTypeface);
            holder.accountText.setText(items.get(position).getName());
            holder.cardRecycler.setHasFixedSize(true);
            holder.cardRecycler.setLayoutManager(new LinearLayoutManager(activity));
            // A new CardDetailAdapter is made on every bind, over the card list of that account.
            CardDetailAdapter showAdapter = new CardDetailAdapter(items.get(position).getItems(), callback, activity);
            holder.cardRecycler.setAdapter(showAdapter);

            // Replaces a null or empty flag array with one sized to the current number of
            // accounts. Without this, indexing flags at position 0 or at the checkbox line would
            // fail on the empty array.
            if (getSelectedFlags() == null || getSelectedFlags().length == 0) {
                setSelectedFlags(new boolean[items.size()]);
            }

// default selection for card
            if (position == 0 && !hasUserSelected) {
                getSelectedFlags()[0] = true;
                items.get(0).setActive(true);
                selectedSlNo = items.get(position).getItems().get(0).getExtra();
                callback.onAction("CARD_DTLS",String.valueOf(0)+"|"+selectedSlNo);
            }



            holder.innerLayout.setTag(position);
            holder.mainLayout.setTag(position);
            holder.checkBox.setTag(position);
            // The checkbox only mirrors selectedFlags, and removing its key listener stops key
            // input on it. Selection changes come from the row click below.
            holder.checkBox.setChecked(getSelectedFlags()[position]);
            holder.checkBox.setKeyListener(null);
            holder.mainLayout.setOnClickListener(v -> onCardClicked(position, v));
        }



        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The tag p is the bound row position. The row at p toggles and all other rows are
         * cleared. Example: flags true, false; clicking row 0 gives false, false, and clicking row
         * 1 gives false, true. CARD_DTLS is still sent when the click deselects.
         */
        private void onCardClicked(int position, View v){
            if (isClickAllowed()) {
                hasUserSelected = true;
                int p = (int) v.getTag();

                for (int j = 0; j < getSelectedFlags().length; j++) {
                    if (j == p) {
                        if (items.get(j).getActive()) {
                            getSelectedFlags()[j] = false;
                            items.get(j).setActive(false);
                        } else {
                            getSelectedFlags()[j] = true;
                            items.get(j).setActive(true);
                        }
                    } else {
                        getSelectedFlags()[j] = false;
                        items.get(j).setActive(false);
                    }
                }

                // Rebinds all rows so the checkboxes show the new flags. Since hasUserSelected is
                // now true, the bind does not select row 0 again.
                getCardAdapter().notifyDataSetChanged();
                // join the serial numbers of all cards of this account with '~'
                selectedSlNo = "";
                // Example: card serials 101, 102 and 103 give "101~102~103". An account with no
                // cards gives an empty string.
                if(items.get(position).getItems().size()>0){
                    for(int l = 0; l<items.get(position).getItems().size(); l++){
                        if(selectedSlNo.equalsIgnoreCase("")) selectedSlNo = items.get(position).getItems().get(l).getExtra();
                        else selectedSlNo = selectedSlNo+"~"+items.get(position).getItems().get(l).getExtra();
                    }
                }
                // The message uses the same index|serials format that onAction splits.
                callback.onAction("CARD_DTLS",String.valueOf(p)+"|"+selectedSlNo);
            }
        }


         public final class CardHolder extends RecyclerView.ViewHolder {
            LinearLayout innerLayout, mainLayout;
            TextView accountText;
            CheckBox checkBox;
            RecyclerView cardRecycler;


            public CardHolder(@NonNull View itemView) {
                super(itemView);
                mainLayout = itemView.findViewById(R.id.main_layout);
                innerLayout = itemView.findViewById(R.id.innerLayout);
                checkBox = itemView.findViewById(R.id.chkselect);
                accountText = itemView.findViewById(R.id.txtaccountNumber);
                cardRecycler = itemView.findViewById(R.id.recycleView);


            }
        }


    }

    private CardAdapter getCardAdapter() {
        return cardAdapter;
    }

    /**
     * A static class with no link to the fragment, so the index of a clicked row reaches the
     * fragment only through callback.onAction("CARD_ADDR").
     */
    public static class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {

        private final List<TransactionInfo> items;
        Activity activity;
        private ServiceCallback callback;
        public AddressAdapter(List<TransactionInfo> cpwd, ServiceCallback callback, Activity a) {
            items = cpwd;
            this.callback = callback;
            this.activity = a;
        }

        @NonNull
        @Override
        public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_apply_card_addr, parent, false);
            return new AddressHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
            // The tick is reset before the state is applied, because a recycled row may still show
            // the tick of an earlier row.
            holder.tick.setVisibility(View.GONE);
            holder.typeLabel.setTypeface(AppState.labelTypeface);
            holder.address.setTypeface(AppState.labelTypeface);
            holder.pincodeText.setTypeface(AppState.labelTypeface);

            // Codes P, C and B pick the permanent, communication and branch captions.
            if( items.get(position).getCode().equalsIgnoreCase("P"))
                holder.typeLabel.setText(activity.getResources().getString(R.string.permanent));
            else if( items.get(position).getCode().equalsIgnoreCase("C"))
                holder.typeLabel.setText(activity.getResources().getString(R.string.communication));
            else if( items.get(position).getCode().equalsIgnoreCase("B"))
                holder.typeLabel.setText(activity.getResources().getString(R.string.branchaddress));

            // Branch rows put the branch name (Message) on a line above the street lines.
            if( items.get(position).getCode().equalsIgnoreCase("B"))
                holder.address.setText(items.get(position).getMessage()+"\n"+items.get(position).getLabel() + ", " + items.get(position).getName());
            else
                holder.address.setText(items.get(position).getLabel() + ", " + items.get(position).getName());

            holder.pincodeText.setText(items.get(position).getValue() + " Pin: " + items.get(position).getStatus() + " " + items.get(position).getReference());


            holder.mainLayout.setTag(position);
            holder.mainLayout.setOnClickListener(v -> onAddressClicked(v));
            // isEnabled is the single-selection marker that the tab handlers and onAction keep. It
            // shows either the tick or the empty icon.
            if(items.get(position).isEnabled()){
                holder.tick.setVisibility(View.VISIBLE);
                holder.empty.setVisibility(View.GONE);
            }else{
                holder.tick.setVisibility(View.GONE);
                holder.empty.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The row index comes from the tag set in onBindViewHolder. It is read before the click
         * guard.
         */
        private void onAddressClicked(View v){
            int p = (int) v.getTag();

            if (isClickAllowed()) {
                callback.onAction("CARD_ADDR", String.valueOf(p));

            }

        }

        public static class AddressHolder extends RecyclerView.ViewHolder {
            MaterialCardView mainLayout;
            ImageView tick, empty;
            TextView typeLabel, address, pincodeText;

            public AddressHolder(@NonNull View itemView) {
                super(itemView);
                mainLayout = itemView.findViewById(R.id.materialCardView);
                typeLabel = itemView.findViewById(R.id.addrtype);
                address = itemView.findViewById(R.id.deliveryaddress);
                pincodeText = itemView.findViewById(R.id.addresspincode);
                tick = itemView.findViewById(R.id.tick);
                empty = itemView.findViewById(R.id.empty);

            }
        }
    }

    /**
     * Displays the cards of one account: card number, expiry from getAccountNumber, category from
     * getCardType, and a network icon chosen from getMaskedDcNumber, which onViewCreated filled
     * from newCardType.
     */
    public class CardDetailAdapter extends RecyclerView.Adapter<CardDetailAdapter.CardDetailHolder> {
        private final List<CardInfo> cards;
        private ServiceCallback callback;
        private Context context;

        public CardDetailAdapter(List<CardInfo> cdlist, ServiceCallback callback, Context c) {
            cards = cdlist;
            this.callback = callback;
            this.context = c;
        }

        @NonNull
        @Override
        public CardDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_card_consent_inner_sub, parent, false);
            return new CardDetailHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CardDetailHolder holder, int position) {
            holder.cardNumberText.setTypeface(AppState.cardTypeface);
            holder.expiryText.setTypeface(AppState.labelTypeface);
            holder.typeText.setTypeface(AppState.labelTypeface);
            holder.cardNumberText.setText(cards.get(position).getDcNumber());
            holder.expiryText.setText(context.getResources().getString(R.string.expires_on)+" "+cards.get(position).getAccountNumber());
            // The category text is shown only when a new card type is present. Otherwise typeText
            // keeps the visibility set in its layout.
            if(!cards.get(position).getMaskedDcNumber().equalsIgnoreCase("")){
                holder.typeText.setText(cards.get(position).getCardType());
                holder.typeText.setVisibility(View.VISIBLE);
            }
            // Matching is on substrings in three spellings (upper case, lower case and
            // capitalized). A type that matches none of them leaves the icon background as it was.
            if (cards.get(position).getMaskedDcNumber().contains("VISA") || cards.get(position).getMaskedDcNumber().contains("visa") || cards.get(position).getMaskedDcNumber().contains("Visa")) {
                holder.typeIcon.setBackground(context.getResources().getDrawable(R.drawable.visa));

            } else if (cards.get(position).getMaskedDcNumber().contains("MASTER") || cards.get(position).getMaskedDcNumber().contains("master") || cards.get(position).getMaskedDcNumber().contains("Master")) {
                holder.typeIcon.setBackground(context.getResources().getDrawable(R.drawable.master));
            } else if (cards.get(position).getMaskedDcNumber().contains("RUPAY") || cards.get(position).getMaskedDcNumber().contains("rupay") || cards.get(position).getMaskedDcNumber().contains("Rupay")) {
                holder.typeIcon.setBackground(context.getResources().getDrawable(R.drawable.rupay));
            }
        }
        @Override
        public int getItemCount() {
            return cards.size();
        }

        public class CardDetailHolder extends RecyclerView.ViewHolder {
            TextView cardNumberText, expiryText, typeText;
            ImageView typeIcon;

            public CardDetailHolder(@NonNull View itemView) {
                super(itemView);
                cardNumberText = itemView.findViewById(R.id.cardNumber);
                expiryText = itemView.findViewById(R.id.cardexp);
                typeText     = itemView.findViewById(R.id.txtcardtype);
                typeIcon = itemView.findViewById(R.id.cardtype);
            }
        }
    }
    /**
     * getActivity() is null once the fragment is detached. Any exception from scheduling the alert
     * is sent to Crashlytics instead of crashing the app.
     */
    public void showError(String msg){
        try {
            getActivity().runOnUiThread(() -> showAlert(msg));
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only the submit is checked. It needs a chosen account and a non-empty addrType, and each
     * missing value shows its own message and stops the call.
     */
    public final void requestAction(String action) {
        if (action.equalsIgnoreCase("CardConsentSubmit")) {
            // a card and an address must be chosen before submitting
            if (selectedAccount.equalsIgnoreCase("")) {
                showErrorOnUi("Please Select debit card for consent");
                return;
            }
            if (addrType.equalsIgnoreCase("")) {
                showErrorOnUi("Please Select type of Address");
                return;
            }
        }
        requestService(action);
    }

    /**
     * Builds two rows, account number and chosen address, which the confirm sheet and
     * showConsentResult both use. The list is cleared first so running step "1" again does not
     * duplicate rows.
     */
    public final void buildSummaryRows(){
        summaryRows.clear();
        HashMap<String,String> summaryRow = new HashMap<>();
        summaryRow.put("LABEL", getResources().getString(R.string.account_number));
        summaryRow.put("VALUE", selectedAccount);
        summaryRows.add(summaryRow);
        summaryRow = new HashMap<>();
        summaryRow.put("LABEL", getResources().getString(R.string.apply_addr));
        if(addrType.equalsIgnoreCase("B")) {
            summaryRow.put("VALUE", addrText);
        }else {
            summaryRow.put("VALUE", addrText);
        }
        summaryRows.add(summaryRow);
    }

    /**
     * "S" maps to "Successful!!", "P" to "Pending!", and any other code, such as "F", to "Sorry
     * Try Again!", all compared ignoring case. The event is sticky, so a subscriber that registers
     * later still receives the result.
     */
    public final void showConsentResult(String status, String message){
        String title = status.equalsIgnoreCase("S") ? "Successful!!"
                : status.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!";
        EventBus.getDefault().postSticky(new PaymentResultEvent(
                serviceCode, status, title, message,
                summaryRows, false, "", null));
    }



}

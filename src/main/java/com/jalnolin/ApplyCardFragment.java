/*
 * Runs a card application screen as a chain of requests. A debit account change asks for the
 * balance. The balance reply fills the card list from AppState.getCardList(), and a non-empty list
 * asks for addresses, which are split into a branch list and a home list before a default tab is
 * picked. Click handlers and onAction store the user's picks in fields such as cardType,
 * cardTypeId, addrType and addr1 to pincode, and addRequestParams reads them when validateService
 * is sent. Replies to validateService are routed by flowStep to a confirm sheet, a next-step
 * handler or a result event posted on EventBus.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * The fragment is its own ServiceCallback. The same instance is handed to both nested adapters, so
 * their taps come back into onAction here.
 */
public class ApplyCardFragment extends BankingBaseFragment implements ServiceCallback {

    public AppCompatButton submitButton;
    public TextView selectCardLabel;
    public TextView promoInfoText;
    public TextView chooseDebitAccountLabel;
    public TextView knowMoreLabel;
    public TextInputLayout debitAccountLayout;
    public TextInputEditText debitAccountInput;
    public TextInputLayout promoCodeLayout;
    public CustomEditText promoCodeInput;
    public TextView availBalanceLabel;
    public TextView availBalanceValue;
    public LinearLayout balanceLayout;
    public LinearLayout otherBankCardLayout;
    public LinearLayout houseCardLayout;
    public ImageView bankAddressIcon;
    public ImageView homeAddressIcon;
    public TextView bankAddressLabel;
    public TextView homeAddressLabel;
    public TextView infoTitle;
    public TextView infoLine1;
    public TextView infoLine2;
    public TextView infoLine3;
    public RelativeLayout cardTypeInfoLayout;
    public RecyclerView cardTypeRecycler;
    public RecyclerView addressRecycler;
    public LinearLayoutManager cardTypeLayoutManager;
    public SwitchMaterial promoSwitch;
    public LinearLayoutManager addressLayoutManager;
    public CardTypeAdapter cardTypeAdapter;
    public AddressAdapter homeAddressAdapter;
    public AddressAdapter branchAddressAdapter;
    public ServiceCallback listener;
    public TextView noRecordText;
    public TextView selectAddressLabel;
    public LinearLayout detailLayout;

    /**
     * Rows of LABEL and VALUE pairs. buildSummaryRows rebuilds them before the confirm sheet is
     * shown, and the same list is passed on in the PaymentResultEvent from showResultScreen.
     */
    public ArrayList<HashMap<String, String>> confirmDetails = new ArrayList<HashMap<String, String>>();
    /**
     * Service code taken from the fragment arguments. It is sent as SERVICE_CODE and carried in
     * both posted events, ServiceCodeEvent and PaymentResultEvent.
     */
    public String frmKey = "";
    /**
     * Non-branch addresses whose IS_NRE value is absent or "N". homeAddressAdapter holds this same
     * list instance, so after clear or add the adapter has to be notified before the screen
     * reflects it.
     */
    public ArrayList<TransactionInfo> addresslist = new ArrayList<TransactionInfo>();
    /**
     * Addresses whose category code is "B". branchAddressAdapter holds this same list instance.
     */
    public ArrayList<TransactionInfo> bankaddresslist = new ArrayList<TransactionInfo>();
    /**
     * Shared by reference with cardTypeAdapter. loadCardTypes appends to it, and the
     * checkvCardEligibility reply clears it before a rebuild.
     */
    public ArrayList<CardTypeInfo> cards = new ArrayList<>();
    /**
     * "B" when the selected card has both domestic and international set to "Y", "D" for domestic
     * only and "I" for international only. If neither flag is "Y", the previous value stays. An
     * empty value stops submitRequest("validateService").
     */
    public String cardType = "";
    /**
     * Class code of the selected card, sent as CARD_CLASS.
     */
    public String cardTypeId = "";
    /**
     * Display text of the selected address, used only as the address row in buildSummaryRows.
     */
    public String cardAddr = "";
    public String cardTypeDesc = "";
    public String accountNo = "";
    /**
     * Category code of the selected address. An empty value stops submitRequest("validateService")
     * with an address prompt.
     */
    public String addrType = "";
    /**
     * "BRANCH" or "HOME". It is set by the tab click handlers, and CARD_ADDR in onAction uses it
     * to pick which list an adapter position indexes.
     */
    public String addressSource = "";
    /**
     * Filters entries in loadCardTypes and is sent as CARD_CATEGORY. No method in this class
     * assigns it, so loadCardTypes runs its "D" branch and keeps only domestic entries.
     */
    public String cardTypeStr = "D";
    /**
     * addr1 to pincode are copied from the selected TransactionInfo as label, name, value,
     * reference and status in that order. They are filled only by the tab clicks and CARD_ADDR,
     * not by the address reply itself.
     */
    public String addr1 = "";
    public String addr2 = "";
    public String city = "";
    public String state = "";
    public String pincode = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before onViewCreated runs, because the adapters built there take this field as their
        // callback.
        listener = this;
        return inflater.inflate(R.layout.lc_apply_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must exist and carry SERVICE_CODE. getArguments() returning null would
        // throw here.
        frmKey = getArguments().getString("SERVICE_CODE");

        TextView titleLabel = view.findViewById(R.id.lblscreen_title);
        titleLabel.setTypeface(AppState.fontTitle);

        chooseDebitAccountLabel = view.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAccountLabel.setTypeface(AppState.fontLabel);

        availBalanceLabel = view.findViewById(R.id.lblavlbalance);
        availBalanceLabel.setTypeface(AppState.fontTitle);

        availBalanceValue = view.findViewById(R.id.avlbalance);
        availBalanceValue.setTypeface(AppState.fontValue);

        selectCardLabel = view.findViewById(R.id.selectCard);
        selectCardLabel.setTypeface(AppState.fontBody);

        promoInfoText = view.findViewById(R.id.promoinfo);
        promoInfoText.setTypeface(AppState.fontBody);

        selectAddressLabel = view.findViewById(R.id.select_addr);
        selectAddressLabel.setTypeface(AppState.fontBody);

        //Set input Layout Fields
        debitAccountLayout = view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.fontMedium);
        cardTypeInfoLayout = view.findViewById(R.id.cardtypeInfoLay);

        debitAccountInput = view.findViewById(R.id.edt_debitAc);
        promoCodeLayout = view.findViewById(R.id.promocode);
        balanceLayout = view.findViewById(R.id.balanceLayout);

        otherBankCardLayout = view.findViewById(R.id.otherbankCard);
        // Both address tabs start hidden. selectDefaultAddressTab shows one or both once the
        // address reply has been parsed.
        otherBankCardLayout.setVisibility(View.GONE);
        houseCardLayout = view.findViewById(R.id.houseCard);
        houseCardLayout.setVisibility(View.GONE);
        homeAddressIcon = view.findViewById(R.id.imghomeaddr);
        bankAddressIcon = view.findViewById(R.id.imgbankaddr);
        bankAddressLabel = view.findViewById(R.id.lblbankaddr);
        bankAddressLabel.setTypeface(AppState.fontMedium);
        homeAddressLabel = view.findViewById(R.id.lblhomeaddr);
        homeAddressLabel.setTypeface(AppState.fontMedium);

        promoCodeInput = view.findViewById(R.id.edt_promocode);

        promoSwitch = view.findViewById(R.id.promoSwitch);

        detailLayout = view.findViewById(R.id.detailLayout);
        // Card and address details stay hidden until loadCardTypes finds at least one card.
        // onAccountChanged hides them again.
        detailLayout.setVisibility(View.GONE);

        noRecordText = view.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.fontBody);

        infoTitle = view.findViewById(R.id.infotitle);
        infoLine1 = view.findViewById(R.id.info1);
        infoLine2 = view.findViewById(R.id.info2);
        infoLine3 = view.findViewById(R.id.info3);

        infoTitle.setTypeface(AppState.fontBody);
        infoLine1.setTypeface(AppState.fontTitle);
        infoLine2.setTypeface(AppState.fontTitle);
        infoLine3.setTypeface(AppState.fontTitle);

        //Knowmore label
        knowMoreLabel = view.findViewById(R.id.knowmore);
        knowMoreLabel.setTypeface(AppState.fontMedium);
        knowMoreLabel.setText(Html.fromHtml("<font color=#ae2626><u>Know More</u></font>"));
        knowMoreLabel.setMovementMethod(LinkMovementMethod.getInstance());
        knowMoreLabel.setOnClickListener(ApplyCardFragment::onKnowMoreClick);

        // The switch is unchecked before its listener is attached, so the listener is not called
        // for this initial state. promoCodeLayout keeps its layout-defined visibility until the
        // user toggles the switch.
        promoSwitch.setChecked(false);
        promoSwitch.setOnCheckedChangeListener(this::onPromoSwitchChanged);

        //Submit button
        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.fontMedium);
        submitButton.setOnClickListener(this::onSubmitClick);

        //Others Bank Card layout
        otherBankCardLayout.setOnClickListener(this::onOtherBankClick);

        //House Card Layout
        houseCardLayout.setOnClickListener(this::onHouseClick);

        // The adapter gets the cards list itself, not a copy. Changes made in loadCardTypes and
        // onAction appear once notifyDataSetChanged is called.
        cardTypeAdapter = new CardTypeAdapter(cards, listener, getActivity());
        cardTypeRecycler = view.findViewById(R.id.cardtypeList);
        cardTypeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        cardTypeRecycler.setLayoutManager(cardTypeLayoutManager);
        cardTypeRecycler.setAdapter(cardTypeAdapter);

        addressRecycler = view.findViewById(R.id.recycleViewAddr);
        addressRecycler.setHasFixedSize(true);
        addressLayoutManager = new LinearLayoutManager(getActivity());
        addressRecycler.setLayoutManager(addressLayoutManager);

        // One recycler shows either adapter. The tab handlers swap them, and the home adapter is
        // attached first.
        homeAddressAdapter = new AddressAdapter(addresslist, listener);
        branchAddressAdapter = new AddressAdapter(bankaddresslist, listener);
        addressRecycler.setAdapter(homeAddressAdapter);

        Spinner ccaAccSpinner = view.findViewById(R.id.debitSpinner);
        // SELECTED_ACC is optional and falls back to an empty string when absent.
        String selectedAccount = getArguments().containsKey("SELECTED_ACC") ? getArguments().getString("SELECTED_ACC") : "";
        setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, ccaAccSpinner, selectedAccount);
    }

    /**
     * Turning the switch on shows the promo field, focuses it and asks for the soft keyboard.
     * Turning it off only hides the field and leaves any typed text in place.
     */
    private void onPromoSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            promoCodeLayout.setVisibility(View.VISIBLE);
            promoCodeInput.requestFocus();
            // SHOW_IMPLICIT is a request the input method may decline, so the keyboard is not
            // guaranteed to appear.
            InputMethodManager imm =
                    (InputMethodManager) promoCodeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(promoCodeInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            promoCodeLayout.setVisibility(View.GONE);
        }
    }

    // "Know More" has no click action
    public static void onKnowMoreClick(View v) {
    }

    /**
     * The field checks happen inside submitRequest. This handler only applies the isClickAllowed
     * gate and names the method.
     */
    private void onSubmitClick(View v) {
        if (isClickAllowed()) {
            submitRequest("validateService");
        }
    }

    /**
     * Selects the first branch address as the default. When the branch list is empty the tap does
     * nothing, so fields keep their earlier values.
     */
    private void onOtherBankClick(View v) {
        if (bankaddresslist.size() > 0 && isClickAllowed()) {
            addrType = bankaddresslist.get(0).getCode();
            // The branch name sits on its own line, and no separator is placed between name and
            // value. For example, message "Main", label "12 Road", name "Area", value "Pune",
            // status "411001" and reference "MH" give "Main\n12 Road AreaPune Pin: 411001 MH".
            cardAddr = bankaddresslist.get(0).getMessage() + "\n" + bankaddresslist.get(0).getLabel() + " " + bankaddresslist.get(0).getName();
            cardAddr += bankaddresslist.get(0).getValue() + " Pin: " + bankaddresslist.get(0).getStatus() + " " + bankaddresslist.get(0).getReference();

            addressSource = "BRANCH";
            // Highlights the branch tab and resets the home tab to plain colours and icon.
            // onHouseClick does the mirror of this.
            otherBankCardLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_gradient_active_circular));
            bankAddressLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
            bankAddressIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_card_branch));

            houseCardLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            homeAddressLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
            homeAddressIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_card_home));

            addr1 = bankaddresslist.get(0).getLabel();
            addr2 = bankaddresslist.get(0).getName();
            city = bankaddresslist.get(0).getValue();
            state = bankaddresslist.get(0).getReference();
            pincode = bankaddresslist.get(0).getStatus();

            // Leaves exactly one entry enabled. The adapter draws the tick icon from this flag.
            for (int i = 0; i < bankaddresslist.size(); i++) {
                bankaddresslist.get(i).setEnabled(i == 0);
            }

            // The adapter is swapped first and then notified, so enabled flags changed above are
            // drawn on the branch list.
            addressRecycler.setAdapter(branchAddressAdapter);
            branchAddressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the branch handler, there is no size check. The home tab is made visible only when
     * addresslist has entries, which is what keeps get(0) in range.
     */
    private void onHouseClick(View v) {
        if (isClickAllowed()) {
            addrType = addresslist.get(0).getCode();
            // Same layout as the branch text but without the branch name line. For example, label
            // "12 Road", name "Area", value "Pune", status "411001" and reference "MH" give "12
            // Road AreaPune Pin: 411001 MH".
            cardAddr = addresslist.get(0).getLabel() + " " + addresslist.get(0).getName();
            cardAddr += addresslist.get(0).getValue() + " Pin: " + addresslist.get(0).getStatus() + " " + addresslist.get(0).getReference();

            for (int i = 0; i < addresslist.size(); i++) {
                if (i == 0) {
                    addresslist.get(i).setEnabled(true);
                } else {
                    addresslist.get(i).setEnabled(false);
                }
            }

            addressSource = "HOME";
            // The recycler is made visible here. Nothing in the branch handler changes its
            // visibility.
            addressRecycler.setVisibility(View.VISIBLE);
            otherBankCardLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            bankAddressLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
            bankAddressIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_add_bank));

            houseCardLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_gradient_active_circular));
            homeAddressLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
            homeAddressIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_add_home));

            addr1 = addresslist.get(0).getLabel();
            addr2 = addresslist.get(0).getName();
            city = addresslist.get(0).getValue();
            state = addresslist.get(0).getReference();
            pincode = addresslist.get(0).getStatus();

            addressRecycler.setAdapter(homeAddressAdapter);
            homeAddressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the method name that produced the reply, ignoring case. An expired session
     * wins over every other case, so no reply is processed then.
     */
    @Override
    public void onServiceResponse(String from, JSONObject response) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else if (from.equalsIgnoreCase("getAccountBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // View changes for this reply are posted to the UI thread through getActivity(),
                // which therefore must still be attached.
                getActivity().runOnUiThread(() -> updateAvailableBalance(response));
            }
        } else if (from.equalsIgnoreCase("checkvCardEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // cards is cleared before refreshCardList rebuilds it from AppState.getCardList().
                // Without the clear, each eligibility reply would append duplicates.
                cards.clear();
                AppState.setCardDetails((JSONArray) response.get("cardDtls"));
                getActivity().runOnUiThread(() -> refreshCardList());
            }
        } else if (from.equalsIgnoreCase("getDebitCardAddress")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Both lists are emptied first, so a repeated address reply replaces the entries
                // instead of adding to them.
                addresslist.clear();
                bankaddresslist.clear();
                JSONArray details = (JSONArray) response.get("DETAILS");
                // A missing or empty DETAILS array leaves both lists empty.
                // selectDefaultAddressTab then shows only the branch tab, and its click does
                // nothing.
                if (details != null && details.size() > 0) {
                    for (Object o : details) {
                        JSONObject detailItem = (JSONObject) o;

                        // Keys map onto fields as follows: ADDRESS_CATEGORY to code, ADDR2 to
                        // name, IS_NRE to type, ADDR1 to label, CITY to value, COUNTRY to detail,
                        // ACCOUT_NUM to extra, ZIPCODE to status, STATE to reference, BRANCH_CODE
                        // to note and BRANCH_NAME to message. An absent key leaves that setter
                        // uncalled.
                        TransactionInfo transactionInfo = new TransactionInfo();

                        if (detailItem.containsKey("ADDRESS_CATEGORY"))
                            transactionInfo.setCode(detailItem.get("ADDRESS_CATEGORY").toString());

                        if (detailItem.containsKey("ADDR2"))
                            transactionInfo.setName(detailItem.get("ADDR2").toString());

                        if (detailItem.containsKey("IS_NRE"))
                            transactionInfo.setType(detailItem.get("IS_NRE").toString());

                        if (detailItem.containsKey("ADDR1"))
                            transactionInfo.setLabel(detailItem.get("ADDR1").toString());

                        if (detailItem.containsKey("CITY"))
                            transactionInfo.setValue(detailItem.get("CITY").toString());

                        if (detailItem.containsKey("COUNTRY"))
                            transactionInfo.setDetail(detailItem.get("COUNTRY").toString());

                        if (detailItem.containsKey("ACCOUT_NUM"))
                            transactionInfo.setExtra(detailItem.get("ACCOUT_NUM").toString());

                        if (detailItem.containsKey("ZIPCODE"))
                            transactionInfo.setStatus(detailItem.get("ZIPCODE").toString());

                        if (detailItem.containsKey("STATE"))
                            transactionInfo.setReference(detailItem.get("STATE").toString());

                        if (detailItem.containsKey("BRANCH_CODE"))
                            transactionInfo.setNote(detailItem.get("BRANCH_CODE").toString());

                        if (detailItem.containsKey("BRANCH_NAME"))
                            transactionInfo.setMessage(detailItem.get("BRANCH_NAME").toString());

                        // Every entry starts unselected, and only the cases below turn one on.
                        transactionInfo.setEnabled(false);

                        // Branch addresses go to their own list; others only when not flagged as NRE
                        if (transactionInfo.getCode().equalsIgnoreCase("B")) {
                            // Only the first branch entry is pre-selected and copied into addrType
                            // and cardAddr. Later branch entries stay unselected.
                            if (bankaddresslist.size() == 0) {
                                transactionInfo.setEnabled(true);
                                addrType = transactionInfo.getCode();
                                cardAddr = transactionInfo.getMessage() + "\n" + transactionInfo.getLabel() + " " + transactionInfo.getName();
                                cardAddr += transactionInfo.getValue() + " Pin: " + transactionInfo.getStatus() + " " + transactionInfo.getReference();
                            }

                            bankaddresslist.add(transactionInfo);
                        } else {
                            if (transactionInfo.getType() == null || transactionInfo.getType().equalsIgnoreCase("N")) {
                                // Pre-selection needs a "P" entry that is also the first home
                                // entry. With home entries "C" then "P", neither is pre-selected
                                // here, because "P" arrives when the list is no longer empty. Both
                                // this path and the branch path write addrType and cardAddr, so
                                // the later matching entry overwrites the earlier one until the
                                // tab click runs.
                                if (addresslist.size() == 0 && transactionInfo.getCode().equalsIgnoreCase("P")) {
                                    transactionInfo.setEnabled(true);
                                    addrType = transactionInfo.getCode();
                                    cardAddr = transactionInfo.getLabel() + " " + transactionInfo.getName();
                                    cardAddr += transactionInfo.getValue() + " Pin: " + transactionInfo.getStatus() + " " + transactionInfo.getReference();

                                }
                                addresslist.add(transactionInfo);

                            }
                        }
                    }
                }

                // The default tab click rewrites addrType, cardAddr and addr1 to pincode from
                // index 0 of the chosen list.
                getActivity().runOnUiThread(() -> selectDefaultAddressTab());
            }
        } else if (from.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // The MPIN check upper-cases the message, so any casing of either phrase matches.
                // String.valueOf turns a null message into "null", which matches neither phrase.
                if ((response.containsKey("errorMessage")) && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if ((!isFinalResponse())) {
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("responseCode")) {
                        showResultScreen(String.valueOf(response.get("responseCode")), getErrorMessage());
                    } else {
                        showResultScreen("F", getErrorMessage());

                    }

                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                buildSummaryRows();
                showConfirmSheetOnUi(confirmDetails, response, false, false, from, "REQUEST");
            } else if (flowStep.equalsIgnoreCase("2")) {

                handleFrmNextStepTxnOnUi(response, from);
            } else {
                dismissActiveDialog();
                // Both TranDate and RefNo must be present, although only RefNo is read. RefNo is
                // split on " ~ ". For example, "R42 ~ T" gives the message "T\nReference No :R42",
                // while "R42" alone is shown as is.
                if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                    String refValue = String.valueOf(response.get("RefNo"));
                    String deducDate[] = refValue.split(" ~ ");
                    String refno = deducDate[0];
                    if (deducDate.length > 1) {
                        String date = deducDate[1];
                        showResultScreen(String.valueOf(response.get("responseCode")), date + "\nReference No :" + refno);
                    } else {
                        showResultScreen(String.valueOf(response.get("responseCode")), String.valueOf(refno));
                    }
                } else {
                    // A final step without both keys ends in the failure dialog, and its OK button
                    // posts a ServiceCodeEvent.
                    showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if (from.equalsIgnoreCase("generateFinTxnOtp")) {
            // A successful OTP reply needs no handling here. Only errors are shown.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    /**
     * Exists so the rebuild can be posted with runOnUiThread.
     */
    private void refreshCardList() {
        loadCardTypes();
    }

    /**
     * Appends the matching entries from AppState.getCardList() to cards, then shows either the
     * details area or the no-card message.
     */
    public final void loadCardTypes() {
        // cards is not cleared here. The eligibility path clears it before calling. The
        // first-balance path runs once, since nothing in this class hides balanceLayout again.
        try {

            if (AppState.getCardList() != null && AppState.getCardList().size()>0) {

                for (Object object : AppState.getCardList()) {
                    JSONObject jsonObj = (JSONObject) object;
                    // "B" takes every entry. "D" and "I" keep only entries whose matching flag is
                    // "Y". String.valueOf makes a missing flag "null", so such an entry is
                    // dropped.
                    if (cardTypeStr.equalsIgnoreCase("B")) {

                        CardTypeInfo cardTypeInfo = new CardTypeInfo();
                        if (jsonObj.containsKey("classCode"))
                            cardTypeInfo.setClassCode(jsonObj.get("classCode").toString());

                        if (jsonObj.containsKey("cardDesc"))
                            cardTypeInfo.setCardDesc(jsonObj.get("cardDesc").toString());

                        if (jsonObj.containsKey("domestic"))
                            cardTypeInfo.setDomestic(jsonObj.get("domestic").toString());

                        if (jsonObj.containsKey("international"))
                            cardTypeInfo.setInternational(jsonObj.get("international").toString());

                        if (jsonObj.containsKey("cardBenefits"))
                            cardTypeInfo.setCardBenefits(jsonObj.get("cardBenefits").toString());

                        // The first card added is pre-selected with benefits shown, and its class
                        // code, description and type become the current choice. Cards added later
                        // start unselected.
                        if (cards.size() == 0) {
                            cardTypeInfo.setSelected(true);
                            cardTypeInfo.setBenefitsShown(true);
                            cardTypeId = cardTypeInfo.getClassCode();
                            cardTypeDesc = cardTypeInfo.getCardDesc();
                            if (cardTypeInfo.getDomestic().equalsIgnoreCase("Y") && cardTypeInfo.getInternational().equalsIgnoreCase("Y"))
                                cardType = "B";
                            else if (cardTypeInfo.getDomestic().equalsIgnoreCase("Y"))
                                cardType = "D";
                            else if (cardTypeInfo.getInternational().equalsIgnoreCase("Y"))
                                cardType = "I";

                        } else {
                            cardTypeInfo.setSelected(false);

                        }


                        cards.add(cardTypeInfo);
                    } else if (cardTypeStr.equalsIgnoreCase("D") && String.valueOf(jsonObj.get("domestic")).equalsIgnoreCase("Y")) {

                        CardTypeInfo cardTypeInfo = new CardTypeInfo();
                        if (jsonObj.containsKey("classCode"))
                            cardTypeInfo.setClassCode(jsonObj.get("classCode").toString());

                        if (jsonObj.containsKey("cardDesc"))
                            cardTypeInfo.setCardDesc(jsonObj.get("cardDesc").toString());

                        if (jsonObj.containsKey("domestic"))
                            cardTypeInfo.setDomestic(jsonObj.get("domestic").toString());

                        if (jsonObj.containsKey("international"))
                            cardTypeInfo.setInternational(jsonObj.get("international").toString());

                        if (jsonObj.containsKey("cardBenefits"))
                            cardTypeInfo.setCardBenefits(jsonObj.get("cardBenefits").toString());

                        if (cards.size() == 0) {
                            cardTypeInfo.setSelected(true);
                            cardTypeInfo.setBenefitsShown(true);
                            cardTypeId = cardTypeInfo.getClassCode();
                            cardTypeDesc = cardTypeInfo.getCardDesc();
                            // Unlike the "B" branch, this branch never yields "B". A card with
                            // both flags "Y" gets cardType "D" here.
                            if (cardTypeInfo.getDomestic().equalsIgnoreCase("Y"))
                                cardType = "D";
                            else if (cardTypeInfo.getInternational().equalsIgnoreCase("Y"))
                                cardType = "I";

                        } else {
                            cardTypeInfo.setSelected(false);

                        }

                        cards.add(cardTypeInfo);

                    } else if (cardTypeStr.equalsIgnoreCase("I") && String.valueOf(jsonObj.get("international")).equalsIgnoreCase("Y")) {

                        CardTypeInfo cardTypeInfo = new CardTypeInfo();
                        if (jsonObj.containsKey("classCode"))
                            cardTypeInfo.setClassCode(jsonObj.get("classCode").toString());

                        if (jsonObj.containsKey("cardDesc"))
                            cardTypeInfo.setCardDesc(jsonObj.get("cardDesc").toString());

                        if (jsonObj.containsKey("domestic"))
                            cardTypeInfo.setDomestic(jsonObj.get("domestic").toString());

                        if (jsonObj.containsKey("international"))
                            cardTypeInfo.setInternational(jsonObj.get("international").toString());

                        if (jsonObj.containsKey("cardBenefits"))
                            cardTypeInfo.setCardBenefits(jsonObj.get("cardBenefits").toString());

                        if (cards.size() == 0) {
                            cardTypeInfo.setSelected(true);
                            cardTypeInfo.setBenefitsShown(true);
                            cardTypeId = cardTypeInfo.getClassCode();
                            cardTypeDesc = cardTypeInfo.getCardDesc();
                            // As in the "D" branch, domestic is checked first. An
                            // international-filtered card that is also domestic gets cardType "D".
                            if (cardTypeInfo.getDomestic().equalsIgnoreCase("Y"))
                                cardType = "D";
                            else if (cardTypeInfo.getInternational().equalsIgnoreCase("Y"))
                                cardType = "I";

                        } else {
                            cardTypeInfo.setSelected(false);

                        }

                        cards.add(cardTypeInfo);
                    }
                }
            }

            // The address request is sent only when at least one card was loaded. With no cards
            // the details stay hidden and the no-card text is shown.
            if (cards.size() > 0) {
                noRecordText.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                cardTypeAdapter.notifyDataSetChanged();

                submitRequest("getDebitCardAddress");
            } else {
                noRecordText.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
                noRecordText.setText("No Card Found !");

            }
        } catch (Exception e) {
            // Failures are recorded and not rethrown, so the list or visibility may be left half
            // updated.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * With home addresses, the home tab is clicked and both tabs are shown. Otherwise only the
     * branch tab is shown and clicked. performClick runs the tab listener, which still passes
     * through isClickAllowed.
     */
    private void selectDefaultAddressTab() {
        if (addresslist.size() > 0) {
            houseCardLayout.performClick();
            otherBankCardLayout.setVisibility(View.VISIBLE);
            houseCardLayout.setVisibility(View.VISIBLE);
        } else {
            otherBankCardLayout.setVisibility(View.VISIBLE);
            houseCardLayout.setVisibility(View.GONE);
            otherBankCardLayout.performClick();
        }
    }

    /**
     * Builds four rows in this order: debit account text, CUST_NAME from the arguments, card
     * description and cardAddr. Both address branches put the same cardAddr.
     */
    public final void buildSummaryRows() {

        confirmDetails.clear();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("LABEL", getResources().getString(R.string.debit_ac));
        data.put("VALUE", String.valueOf(debitAccountInput.getText()));
        confirmDetails.add(data);

        data = new HashMap<String, String>();
        data.put("LABEL", getResources().getString(R.string.name_oncard));
        data.put("VALUE", getArguments().getString("CUST_NAME"));
        confirmDetails.add(data);

        data = new HashMap<String, String>();
        data.put("LABEL", getResources().getString(R.string.apply_cardtype));
        data.put("VALUE", cardTypeDesc);
        confirmDetails.add(data);

        data = new HashMap<String, String>();
        data.put("LABEL", getResources().getString(R.string.apply_addr));
        if (addrType.equalsIgnoreCase("B")) {
            data.put("VALUE", cardAddr);
        } else {
            data.put("VALUE", cardAddr);
        }
        confirmDetails.add(data);

    }

    /**
     * The dialog is built on the UI thread. A failure such as getActivity() returning null is
     * recorded instead of thrown.
     */
    public void showErrorDialog(final String errorMessage) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(errorMessage));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showMessageDialog(String message) {
        // The dialog cannot be cancelled, so OK is the only way out, and OK posts the
        // ServiceCodeEvent.
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
        Dialog alertDialog = dialog.setTitle(getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", (dialog1, which) -> {
            onDialogOk(dialog1, which);
        }).setCancelable(false).show();

        // Block screenshots of the dialog when secure screens are enabled
        if (AppState.secureScreenEnabled) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        // postSticky keeps the last event of this type in EventBus, so subscribers that register
        // later still receive it.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(frmKey));
    }

    /**
     * Only validateService is checked, and in this order: account text, card type, then address
     * type. The first empty one shows its message and stops the request. Other methods go straight
     * to requestService.
     */
    public final void submitRequest(String method) {
        if (method.equalsIgnoreCase("validateService")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAccountInput);
                return;
            }

            if (cardType.equalsIgnoreCase("")) {
                showErrorOnUi("Please Select type of card");
                return;
            }

            if (addrType.equalsIgnoreCase("")) {
                showErrorOnUi("Please Select type of Address");
                return;
            }
        }
        requestService(method);
    }

    private void updateAvailableBalance(JSONObject response) {
        // The visibility of balanceLayout marks whether a balance has been shown before. On the
        // first response the card list is built straight from AppState.getCardList(). On later ones
        // eligibility is requested again, and its response rebuilds the list.
        if (balanceLayout.getVisibility() == View.VISIBLE) {
            // Both branches set the same balance text. They differ only in how the card list gets
            // rebuilt.
            availBalanceValue.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
            submitRequest("checkvCardEligibility");
        } else {
            balanceLayout.setVisibility(View.VISIBLE);
            availBalanceValue.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
            loadCardTypes();
        }
    }

    /**
     * Adds request fields per method. The account number is sent with spaces removed, so "1234
     * 5678" becomes "12345678". For validateService, COUNTRY and GENDER are fixed values and the
     * rest come from the fields set by the selection handlers.
     */
    @Override
    public JSONObject addRequestParams(String method, JSONObject params) {

        if (method.equalsIgnoreCase("getAccountBalance")) {
            params.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (method.equalsIgnoreCase("checkvCardEligibility")) {
            params.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (method.equalsIgnoreCase("getDebitCardAddress")) {
            params.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (method.equalsIgnoreCase("validateService")) {
            params.put("SERVICE_CODE", frmKey);
            params.put("FRM_KEY", getCollectionPayload());
            params.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            params.put("CARD_CATEGORY", cardTypeStr);
            params.put("CARD_CLASS", cardTypeId);
            params.put("CONFIRM_REQ", flowStep);
            params.put("ADDRS_TYPE", addrType);
            params.put("ADDRS1", addr1);
            params.put("ADDRS2", addr2);
            params.put("CITY", city);
            params.put("STATE", state);
            params.put("COUNTRY", "IN");
            params.put("PINCODE", pincode);
            params.put("NAME_ON_CARD", getArguments().getString("CUST_NAME"));
            params.put("EMAIL_ID", getArguments().getString("CUST_EMAIL_ID"));
            params.put("GENDER", "M");


            // At flowStep "3" the PIN and OTP are added, then blanked so a later request does not
            // resend them.
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }

        return params;
    }

    /**
     * Present to satisfy the callback. No OTP action is handled here.
     */
    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountList) {
        for (Map.Entry<String, String> check : accountList.entrySet()) {
            if (check.getKey().equalsIgnoreCase(String.valueOf(debitAccountInput.getText()))) {
                accountNo = accountList.get(check.getKey()).split("@@@")[3];
                break;
            }
        }

        // Hides the old details before the balance request restarts the chain for the new account.
        detailLayout.setVisibility(View.GONE);
        submitRequest("getAccountBalance");
    }

    public final void showResultScreen(String status, String message) {

        // "S" maps to the success title and "P" to the pending title. Any other status, including
        // the "F" used above, maps to the retry title.
        String title = status.equalsIgnoreCase("S") ? "Successful!!" : (status.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!");
        EventBus.getDefault().postSticky(new PaymentResultEvent(frmKey, status, title, message, confirmDetails, false, "", null));
    }

    /**
     * Handles three actions from the adapters: CARD_TYPE for a card tap, CARD_BENEF for the first
     * card's benefits when bound, and CARD_ADDR for an address tap.
     */
    @Override
    public void onAction(String action, String data) {
        if (action.equalsIgnoreCase("CARD_TYPE")) {
            // data is "index|description|benefits", so a "|" inside the description or benefits
            // shifts the fields. An empty benefits part is kept by the split as an empty third
            // field. Benefits are "@@@"-separated: the part before
            // the first "@@@" is not shown, and at most three more become bullet lines. Example:
            // "0|Classic|x@@@Lounge@@@Cashback" shows "• Lounge" and "• Cashback".
            String str_array[] = data.split("\\|", -1);
            // The index must fall within cards, or get throws.
            int index = Integer.parseInt(str_array[0]);
            cardTypeId = cards.get(index).getClassCode();

            // If neither flag is "Y", cardType keeps its previous value while cardTypeId and
            // cardTypeDesc change.
            if (cards.get(index).getDomestic().equalsIgnoreCase("Y") && cards.get(index).getInternational().equalsIgnoreCase("Y"))
                cardType = "B";
            else if (cards.get(index).getDomestic().equalsIgnoreCase("Y"))
                cardType = "D";
            else if (cards.get(index).getInternational().equalsIgnoreCase("Y"))
                cardType = "I";

            cardTypeDesc = cards.get(index).getCardDesc();

            for (int i = 0; i < cards.size(); i++) {
                if (i == index) {
                    cards.get(i).setSelected(true);
                } else {
                    cards.get(i).setSelected(false);
                }
            }

            // Text and visibility changes are posted to the UI thread, and the adapter is notified
            // there to redraw the selected icons.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String str_array_info[] = str_array[2].split("@@@");

                    if (str_array_info.length > 1) {
                        cardTypeInfoLayout.setVisibility(View.VISIBLE);
                        infoTitle.setText("Benefits of " + str_array[1]);
                        infoTitle.setVisibility(View.VISIBLE);
                        infoLine1.setVisibility(View.VISIBLE);
                        infoLine1.setText("\u2022 " + str_array_info[1]);

                    } else {
                        cardTypeInfoLayout.setVisibility(View.GONE);
                    }

                    if (str_array_info.length > 2) {
                        infoLine2.setVisibility(View.VISIBLE);
                        infoLine2.setText("\u2022 " + str_array_info[2]);

                    } else {
                        infoLine2.setVisibility(View.GONE);
                    }

                    if (str_array_info.length > 3) {
                        infoLine3.setVisibility(View.VISIBLE);
                        infoLine3.setText("\u2022 " + str_array_info[3]);

                    } else {
                        infoLine3.setVisibility(View.GONE);
                    }
                    cardTypeAdapter.notifyDataSetChanged();
                }
            });
        } else if (action.equalsIgnoreCase("CARD_BENEF")) {
            // The adapter sends index 0 here, so this selects the first card. Unlike CARD_TYPE,
            // lines are only shown, never hidden, and the adapter is not notified.
            String str_array[] = data.split("\\|", -1);
            String str_array_info[] = str_array[2].split("@@@");

            if (str_array_info.length > 1) {
                cardTypeInfoLayout.setVisibility(View.VISIBLE);
                infoTitle.setText("Benefits of " + str_array[1]);
                infoTitle.setVisibility(View.VISIBLE);
                infoLine1.setVisibility(View.VISIBLE);
                infoLine1.setText("\u2022 " + str_array_info[1]);

            }

            if (str_array_info.length > 2) {
                infoLine2.setVisibility(View.VISIBLE);
                infoLine2.setText("\u2022 " + str_array_info[2]);

            }

            if (str_array_info.length > 3) {
                infoLine3.setVisibility(View.VISIBLE);
                infoLine3.setText("\u2022 " + str_array_info[3]);

            }

            int index = Integer.parseInt(str_array[0]);
            cardTypeId = cards.get(index).getClassCode();

            if (cards.get(index).getDomestic().equalsIgnoreCase("Y") && cards.get(index).getInternational().equalsIgnoreCase("Y"))
                cardType = "B";
            else if (cards.get(index).getDomestic().equalsIgnoreCase("Y"))
                cardType = "D";
            else if (cards.get(index).getInternational().equalsIgnoreCase("Y"))
                cardType = "I";

            cardTypeDesc = cards.get(index).getCardDesc();


            // Clearing benefitsShown on every card stops the adapter from firing CARD_BENEF again
            // on each later bind.
            for (int i = 0; i < cards.size(); i++) {
                if (i == index) {
                    cards.get(i).setSelected(true);
                    cards.get(i).setBenefitsShown(false);
                } else {
                    cards.get(i).setSelected(false);
                    cards.get(i).setBenefitsShown(false);
                }
            }

        } else if (action.equalsIgnoreCase("CARD_ADDR")) {
            // data is the adapter position. addressSource decides which list it indexes, so it must
            // match the adapter currently shown.
            int index = Integer.parseInt(data);
            // bankaddresslist is indexed only when the branch adapter is shown. Otherwise
            // addresslist is used, so a position from the other adapter would point at the wrong
            // entry.
            if (addressSource.equalsIgnoreCase("BRANCH")) {
                addrType = bankaddresslist.get(index).getCode();
                cardAddr = bankaddresslist.get(index).getMessage() + "\n" + bankaddresslist.get(index).getLabel() + " " + bankaddresslist.get(index).getName();
                cardAddr += bankaddresslist.get(index).getValue() + " Pin: " + bankaddresslist.get(index).getStatus() + " " + bankaddresslist.get(index).getReference();

                addr1 = bankaddresslist.get(index).getLabel();
                addr2 = bankaddresslist.get(index).getName();
                city = bankaddresslist.get(index).getValue();
                state = bankaddresslist.get(index).getReference();
                pincode = bankaddresslist.get(index).getStatus();

                // Keeps exactly one enabled entry in the branch list, matching the tapped
                // position.
                for (int i = 0; i < bankaddresslist.size(); i++) {
                    if (i == index) {
                        bankaddresslist.get(i).setEnabled(true);
                    } else {
                        bankaddresslist.get(i).setEnabled(false);
                    }
                }
                branchAddressAdapter.notifyDataSetChanged();
            } else {
                addrType = addresslist.get(index).getCode();
                cardAddr = addresslist.get(index).getLabel() + " " + addresslist.get(index).getName();
                cardAddr += addresslist.get(index).getValue() + " Pin: " + addresslist.get(index).getStatus() + " " + addresslist.get(index).getReference();

                addr1 = addresslist.get(index).getLabel();
                addr2 = addresslist.get(index).getName();
                city = addresslist.get(index).getValue();
                state = addresslist.get(index).getReference();
                pincode = addresslist.get(index).getStatus();

                // Same single-selection rule for the home list, followed by a redraw of the home
                // adapter only.
                for (int i = 0; i < addresslist.size(); i++) {
                    if (i == index) {
                        addresslist.get(i).setEnabled(true);
                    } else {
                        addresslist.get(i).setEnabled(false);
                    }
                }

                homeAddressAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Shows TransactionInfo entries as address cards. The list is the fragment's own instance, so
     * the adapter reflects its changes after notify, and taps are reported as CARD_ADDR with the
     * position.
     */
    public static class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

        public final List<TransactionInfo> addresslist;
        public ServiceCallback listener;

        public AddressAdapter(List<TransactionInfo> addresslist, ServiceCallback listener) {
            this.addresslist = addresslist;
            this.listener = listener;
        }

        @NonNull
        @Override
        public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_apply_card_addr, parent, false);

            return new AddressViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {

            holder.tickIcon.setVisibility(View.GONE);

            holder.typeLabel.setTypeface(AppState.fontMedium);

            holder.addressText.setTypeface(AppState.fontMedium);

            holder.pincodePin.setTypeface(AppState.fontMedium);

            // Category codes P, C and B get a readable label. Other codes get no setText call
            // here.
            if (addresslist.get(position).getCode().equalsIgnoreCase("P")) {
                holder.typeLabel.setText("Permanent");
            } else if (addresslist.get(position).getCode().equalsIgnoreCase("C")) {
                holder.typeLabel.setText("Communication");
            } else if (addresslist.get(position).getCode().equalsIgnoreCase("B")) {
                holder.typeLabel.setText("Branch");
            }

            // Branch entries show the branch name on a first line. Both forms use ", " between
            // label and name, unlike cardAddr.
            if (addresslist.get(position).getCode().equalsIgnoreCase("B")) {
                holder.addressText.setText(addresslist.get(position).getMessage() + "\n" + addresslist.get(position).getLabel() + ", " + addresslist.get(position).getName());
            } else {
                holder.addressText.setText(addresslist.get(position).getLabel() + ", " + addresslist.get(position).getName());
            }
            // For example, value "Pune", status "411001" and reference "MH" give "Pune Pin: 411001
            // MH".
            holder.pincodePin.setText(addresslist.get(position).getValue() + " Pin: " + addresslist.get(position).getStatus() + " " + addresslist.get(position).getReference());

            // The position is stored at bind time and read back as the tag when the card is
            // tapped.
            holder.card.setTag(position);
            holder.card.setOnClickListener(this::onAddressClick);

            // The enabled flag chooses between the tick icon and the empty icon. The fragment
            // keeps one entry enabled per list.
            if (addresslist.get(position).isEnabled()) {
                holder.tickIcon.setVisibility(View.VISIBLE);
                holder.emptyIcon.setVisibility(View.GONE);
            } else {
                holder.tickIcon.setVisibility(View.GONE);
                holder.emptyIcon.setVisibility(View.VISIBLE);
            }
        }

        private void onAddressClick(View v) {
            // The tag read here is the position stored in onBindViewHolder.
            int previouspos = (int) v.getTag();
            if (isClickAllowed()) {
                listener.onAction("CARD_ADDR", String.valueOf(previouspos));
            }
        }

        @Override
        public int getItemCount() {
            return addresslist.size();
        }

        /**
         * Looks up the row's views once, so binds reuse them.
         */
        public static class AddressViewHolder extends RecyclerView.ViewHolder {
            public MaterialCardView card;
            public TextView typeLabel;
            public TextView addressText;
            public TextView pincodePin;
            public ImageView tickIcon;
            public ImageView emptyIcon;

            public AddressViewHolder(@NonNull View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.materialCardView);
                typeLabel = itemView.findViewById(R.id.addrtype);
                addressText = itemView.findViewById(R.id.deliveryaddress);
                pincodePin = itemView.findViewById(R.id.addresspincode);
                tickIcon = itemView.findViewById(R.id.tick);
                emptyIcon = itemView.findViewById(R.id.empty);

            }
        }
    }

    /**
     * Shows the loaded cards in a horizontal list. A tap is reported as
     * "index|description|benefits" under CARD_TYPE.
     */
    public static class CardTypeAdapter extends RecyclerView.Adapter<CardTypeAdapter.CardTypeViewHolder> {
        public List<CardTypeInfo> cards;
        public Activity activity;
        public int selectedPosition = -1;

        public ServiceCallback listener;

        public CardTypeAdapter(List<CardTypeInfo> cards, ServiceCallback listener, Activity activity) {
            this.cards = cards;
            this.activity = activity;
            this.listener = listener;
        }

        @NonNull
        @Override
        public CardTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardtype_adapter, parent, false);

            return new CardTypeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CardTypeViewHolder holder, int position) {
            holder.typeLabel.setText(cards.get(position).getCardDesc());
            holder.typeLabel.setTypeface(AppState.fontMedium);

            // The network icon is chosen from the description in three casings. "Platinum Visa"
            // gets the Visa icon, and a description matching none sets no background here.
            if (cards.get(position).getCardDesc().contains("VISA") || cards.get(position).getCardDesc().contains("visa") || cards.get(position).getCardDesc().contains("Visa")) {
                holder.bankIcon.setBackground(activity.getResources().getDrawable(R.drawable.ic_visa_black));
            } else if (cards.get(position).getCardDesc().contains("MASTER") || cards.get(position).getCardDesc().contains("master") || cards.get(position).getCardDesc().contains("Master")) {
                holder.bankIcon.setBackground(activity.getResources().getDrawable(R.drawable.ic_mastercard));
            } else if (cards.get(position).getCardDesc().contains("RUPAY") || cards.get(position).getCardDesc().contains("rupay") || cards.get(position).getCardDesc().contains("Rupay")) {
                holder.bankIcon.setBackground(activity.getResources().getDrawable(R.drawable.ic_rupay_logo));
            }

            // The selected flag set by the fragment decides whether the selected icon shows.
            if (cards.get(position).isSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }

            // When a bound item has benefitsShown, the first card's data is reported, whatever the
            // bound position. Only the first loaded card gets the flag, and CARD_BENEF clears it
            // on every card, so this fires once per load.
            if (cards.get(position).isBenefitsShown()) {

                listener.onAction("CARD_BENEF", String.valueOf(0) + "|" + cards.get(0).getCardDesc() + "|" + cards.get(0).getCardBenefits());
            }
            // The position tag lets onCardClick find the tapped card.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(this::onCardClick);

        }

        private void onCardClick(View v) {
            int previouspos = (int) v.getTag();
            // Builds the string that onAction splits. Position 2 with description "Classic" and
            // benefits "x@@@Lounge" sends "2|Classic|x@@@Lounge".
            if (isClickAllowed()) {
                listener.onAction("CARD_TYPE", String.valueOf(previouspos) + "|" + cards.get(previouspos).getCardDesc() + "|" + cards.get(previouspos).getCardBenefits());
            }
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        public final class CardTypeViewHolder extends RecyclerView.ViewHolder {
            public ImageView bankIcon;
            public TextView typeLabel;
            public ImageView selectedIcon;
            public RelativeLayout layout;

            /**
             * Looks up the row's views once, so binds reuse them.
             */
            public CardTypeViewHolder(@NonNull View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.cardtypeLay);
                bankIcon = itemView.findViewById(R.id.banktype);
                selectedIcon = itemView.findViewById(R.id.selected);
                typeLabel = itemView.findViewById(R.id.lblbanktype);
            }
        }
    }
}

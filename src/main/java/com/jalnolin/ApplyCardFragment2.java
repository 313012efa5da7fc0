/*
 * Drives a debit card application screen: the user picks a debit account, the code fetches its
 * balance, then loads delivery addresses and card types, lets the user choose a card type from a
 * hidden spinner and an address from a branch or home list, and submits the request through a
 * multi-step validateService flow. Choosing an account triggers getAccountBalance. Its success
 * chains into getDebitCardAddress, whose response fills the address lists and card type names
 * before showCharges updates the screen on the UI thread. The chosen address code and text, card
 * category and class, and the confirmation rows live in fields shared by the listeners, the
 * request builder and the response handler. A final validateService response becomes a sticky
 * PaymentResultEvent, while a final response without a reference number shows a dialog whose OK
 * posts a sticky ServiceRequestEvent.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Implements ServiceCallback and passes itself as the callback to both address adapters, so taps
 * on address cards come back through onAction on this same instance and update its shared fields.
 */
public class ApplyCardFragment2 extends BankingBaseFragment implements ServiceCallback {

    /**
     * View references bound in onViewCreated; the listeners and response handlers all use them, so
     * they are null until that method has run.
     */
    public TextView balanceValue,chooseDebitAcLabel,availBalanceLabel,selectCardLabel,promoInfo,selectAddrLabel,
            infoTitle,info1Text,info2Text,info3Text,knowCharges,knowMore;
    public TextInputLayout debitAcLayout,cardTypeLayout,cardNameLayout,promoCodeLayout;
    public TextInputEditText debitAccountInput,cardTypeInput,cardNameInput;
    public AppCompatButton submitButton;
    public SwitchMaterial promoSwitch;
    public LinearLayout balanceLayout,detailLayout;
    /**
     * Checking either button fires onAddressTypeChanged, which picks a list by the button's index
     * inside the group, not by which of these two fields it is.
     */
    public RadioButton homeRadio,branchRadio;
    public RadioGroup addressTypeGroup;
    public CustomEditText promoCodeInput;
    public ServiceCallback callback;
    public RecyclerView addressRecycler;
    public LinearLayoutManager addressLayoutManager;
    /**
     * Both adapters wrap the fragment's own address lists, and the recycler swaps between them.
     * The lists must be cleared and refilled in place, never reassigned, or the adapters keep
     * showing the old list objects.
     */
    public AddressAdapter homeAdapter,branchAdapter;
    public TextView noRecordText;
    /**
     * Benefits panel, made visible by onAction when a card type or its benefits are reported.
     */
    public RelativeLayout cardTypeInfoLayout;

    /**
     * Read once from the SERVICE_CODE argument; every validateService payload, result event and
     * retry event reuses it.
     */
    public String serviceCode= "";
    /**
     * Label/value rows for the confirmation sheet and the result event, rebuilt by buildDetailRows
     * each time step 1 succeeds.
     */
    public ArrayList<HashMap<String, String>> detailRows= new ArrayList<>();
    /**
     * CARDTYPE value of the spinner item last selected; sent as CARD_CATEGORY and empty until the
     * spinner reports a selection.
     */
    public String cardCategory="";
    /**
     * Home addresses parsed from getDebitCardAddress; it holds at most one entry, because the
     * parser adds only the first H record.
     */
    public ArrayList<TransactionInfo> homeAddresses=new ArrayList<>();
    /**
     * Every B record in response order; the first one starts enabled as the default branch choice.
     */
    public ArrayList<TransactionInfo> branchAddresses=new ArrayList<>();
    /**
     * Card types indexed by the position number that CARD_TYPE and CARD_BENEF actions carry;
     * onAction reads the class code, the domestic and international flags and the description from
     * it.
     */
    public ArrayList<CardTypeInfo> cardTypes=new ArrayList<>();
    public  Spinner cardTypeSpinner;
    /**
     * One map per CARDTYPES entry with CARDNAME and CARDTYPE keys, rebuilt on each address
     * response and turned into spinner items by setupCardTypeSpinner.
     */
    public ArrayList <HashMap<String,String>> cardTypeNames=new ArrayList<>();
    /**
     * addressType holds the chosen address's category code (B or H), sent as DELIVERY_ADDRESS and
     * checked before submit; addressText is its readable form used in the confirmation row;
     * addressLabel records which list the recycler shows, so address taps index the right one.
     */
    public String cardTypeCode = "",cardClass = "",addressType = "",addressText = "",cardDescription = "",
            accountDetail = "",addressLabel = "",chargeLink = "",chargesDescription = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before onViewCreated builds the address adapters, which take this value as their
        // click callback; assigning it any later would hand them null.
        callback = this;
        return inflater.inflate(R.layout.lc_apply_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        serviceCode = bundle.getString("SERVICE_CODE");
        //Common
        chooseDebitAcLabel=(TextView) view.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAcLabel.setTypeface(AppState.fontLabel);

        availBalanceLabel=(TextView) view.findViewById(R.id.lblavlbalance);
        availBalanceLabel.setTypeface(AppState.fontSmall);

        balanceValue=(TextView) view.findViewById(R.id.avlbalance);
        balanceValue.setTypeface(AppState.fontValue);

        //Input View
        selectCardLabel=(TextView) view.findViewById(R.id.selectCard);
        selectCardLabel.setTypeface(AppState.fontMedium);

        promoInfo=(TextView) view.findViewById(R.id.promoinfo);
        promoInfo.setTypeface(AppState.fontMedium);

        selectAddrLabel=(TextView) view.findViewById(R.id.select_addr);
        selectAddrLabel.setTypeface(AppState.fontMedium);


        debitAcLayout=(TextInputLayout)view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.fontRegular);

        cardTypeLayout=(TextInputLayout)view.findViewById(R.id.card_type);
        cardTypeLayout.setTypeface(AppState.fontRegular);

        cardNameLayout=(TextInputLayout)view.findViewById(R.id.card_name);
        cardNameLayout.setTypeface(AppState.fontRegular);

        cardTypeInfoLayout=(RelativeLayout)view.findViewById(R.id.cardtypeInfoLay);

        debitAccountInput=(TextInputEditText) view.findViewById(R.id.edt_debitAc);
        cardTypeInput=(TextInputEditText) view.findViewById(R.id.edt_card_type);
        cardNameInput=(TextInputEditText) view.findViewById(R.id.edt_card_name);
        promoCodeLayout=(TextInputLayout)view.findViewById(R.id.promocode);

        balanceLayout=(LinearLayout)view.findViewById(R.id.balanceLayout);

        addressTypeGroup=(RadioGroup) view.findViewById(R.id.addressType);

        homeRadio=(RadioButton)view.findViewById(R.id.option1);
        homeRadio.setTypeface(AppState.fontRegular);

        branchRadio=(RadioButton)view.findViewById(R.id.option2);
        branchRadio.setTypeface(AppState.fontRegular);

        promoCodeInput=view.findViewById(R.id.edt_promocode);

        promoSwitch=view.findViewById(R.id.promoSwitch);

        detailLayout=(LinearLayout)view.findViewById(R.id.detailLayout);
        // Hidden until showCharges finds at least one address, and hidden again whenever the debit
        // account changes.
        detailLayout.setVisibility(View.GONE);

        noRecordText=(TextView)view.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.fontMedium);

        // The spinner is never tapped directly: the card type text field forwards taps to it, and
        // its selection listener writes the chosen name back into that field.
        cardTypeSpinner=(Spinner)view.findViewById(R.id.cardTypeSpinner);

        //open the card type spinner when the field is tapped
        cardTypeInput.setOnTouchListener((v, event)  -> {
            try {
            // The spinner opens only on finger-up and only when BankingBaseFragment.isClickAllowed()
            // permits it.
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                cardTypeSpinner.performClick();
                // Consuming the finger-up keeps the text field from handling that tap itself once
                // the spinner has been opened.
                return true; // Consumes the touch event
            }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false; // Allows the event to propagate
        });


        infoTitle=(TextView) view.findViewById(R.id.infotitle);
        info1Text=(TextView) view.findViewById(R.id.info1);
        info1Text.setVisibility(View.GONE);

        info2Text=(TextView) view.findViewById(R.id.info2);
        info2Text.setVisibility(View.GONE);

        info3Text=(TextView) view.findViewById(R.id.info3);
        info3Text.setVisibility(View.GONE);

        infoTitle.setTypeface(AppState.fontMedium);
        info1Text.setTypeface(AppState.fontSmall);
        info2Text.setTypeface(AppState.fontSmall);
        info3Text.setTypeface(AppState.fontSmall);

        knowMore=(TextView)view.findViewById(R.id.knowmore);
        knowMore.setTypeface(AppState.fontRegular);
        knowMore.setText(Html.fromHtml("<font color=#ae2626><u>Know More</u></font>"));
        knowMore.setMovementMethod(LinkMovementMethod.getInstance());
        knowMore.setOnClickListener(v -> onKnowMoreClick(v));

        knowCharges=(TextView)view.findViewById(R.id.knowCharges);
        knowCharges.setVisibility(View.GONE);
        knowCharges.setTypeface(AppState.fontRegular);

        // Starts unchecked so the promo field follows the switch; it is set before the listener is
        // attached, so onPromoSwitchChanged does not run here.
        promoSwitch.setChecked(false);
        promoSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onPromoSwitchChanged(buttonView, isChecked));

        submitButton=(AppCompatButton) view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.fontRegular);
        submitButton.setOnClickListener(v -> onSubmitClick(v));

        //address change listener
        addressTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onAddressTypeChanged(group,checkedId));

        addressRecycler=(RecyclerView)view.findViewById(R.id.recycleViewAddr);
        addressRecycler.setHasFixedSize(true);
        addressLayoutManager = new LinearLayoutManager(getActivity());
        addressRecycler.setLayoutManager(addressLayoutManager);
        homeAdapter = new AddressAdapter(homeAddresses,callback);
        branchAdapter = new AddressAdapter(branchAddresses,callback);
        // The home adapter is shown first; onAddressTypeChanged swaps adapters when the radio
        // choice changes.
        addressRecycler.setAdapter(homeAdapter);



        Spinner spinner= (Spinner) view.findViewById(R.id.debitSpinner);
        String selectedAccNum="";
        // An account number passed by the caller is preselected in the account spinner.
        if(getArguments().containsKey("SELECTED_ACC")){
            selectedAccNum = getArguments().getString("SELECTED_ACC");
        }
        // onAccountChanged, overridden below, is where an account choice starts the balance and
        // address requests.
        setupActiveAccountSpinner(debitAcLayout,debitAccountInput,spinner,selectedAccNum);
    }

    /**
     * Runs on the UI thread after the address response has been parsed: it shows the charges line
     * when both texts are present, presets the address radio buttons from which lists are
     * non-empty, and builds the card type spinner. Charge values from an earlier response stay in
     * place when a later response omits their keys.
     */
    private void showCharges(JSONObject responseObject) {


        if(responseObject.containsKey("chargesDes")){
            chargesDescription = String.valueOf(responseObject.get("chargesDes"));
        }

        if(responseObject.containsKey("chargeLink")){
            chargeLink = String.valueOf(responseObject.get("chargeLink"));
        }

        // Both texts are needed. The link text is coloured and underlined, and a tap anywhere on
        // the view opens chargeLink through openImageViewer.
        if(!chargesDescription.equalsIgnoreCase("") && !chargeLink.equalsIgnoreCase("")) {
            knowCharges.setVisibility(View.VISIBLE);
            String info = chargesDescription +" "+"<font color=#0077AE><u>" + chargeLink + "</u></font>";
            knowCharges.setMovementMethod(LinkMovementMethod.getInstance());
            knowCharges.setOnClickListener(v -> openChargeLink(v));
            setHtmlText(knowCharges, info);
        }

        // Each case that shows details checks one radio, which fires onAddressTypeChanged: with
        // only branch addresses, or with both kinds, homeRadio is checked; with only home
        // addresses, branchRadio is. No addresses unchecks both and hides the detail section.
        if(branchAddresses.size() >0 && homeAddresses.size()==0){
            homeRadio.setChecked(true);
            branchRadio.setChecked(false);
            detailLayout.setVisibility(View.VISIBLE);
        }
        else if(homeAddresses.size()>0 && branchAddresses.size()==0){
            homeRadio.setChecked(false);
            branchRadio.setChecked(true);
            detailLayout.setVisibility(View.VISIBLE);
        }
        else if(branchAddresses.size() >0 && homeAddresses.size()>0){
            homeRadio.setChecked(true);
            branchRadio.setChecked(false);
            detailLayout.setVisibility(View.VISIBLE);
        }
        else{
            homeRadio.setChecked(false);
            branchRadio.setChecked(false);
            detailLayout.setVisibility(View.GONE);
        }

        // Skipped when no card types came back, so the spinner keeps whatever adapter it had
        // before.
        if(cardTypeNames.size()>0){
            setupCardTypeSpinner();
        }
    }

    // Method to replace URLSpan with custom ClickableSpan
    public void replaceUrlSpan(SpannableStringBuilder builder, URLSpan urlSpan) {
        // The range and flags are read first so the clickable span covers exactly the same text
        // once the URL span is gone.
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Handle the click event here
                openImageViewer(urlSpan.getURL());
            }
        };

        // The new span is added before the old one is removed; the start, end and flags were
        // captured above because they cannot be read from a span that has been removed.
        builder.setSpan(clickableSpan, start, end, flags);
        builder.removeSpan(urlSpan);
    }

    /**
     * Parses the label as HTML, then swaps every link span for one whose click passes the URL to
     * openImageViewer instead of running the default URLSpan action.
     */
    public void setHtmlText(TextView textView, String label) {
        CharSequence sequence = Html.fromHtml(label);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Spans are collected over the whole text; a label with no <a href> tags leaves the loop
        // empty, and the text is set as parsed.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan urlSpan : urls) {
            replaceUrlSpan(strBuilder, urlSpan);
        }

        textView.setText(strBuilder);
        // LinkMovementMethod is what delivers taps to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openChargeLink(View v) {
        // Opens whatever text the last response gave as chargeLink.
        openImageViewer(chargeLink);
    }

    public static void onKnowMoreClick(View v) {
    }

    /**
     * Turning the switch on shows the promo field, focuses it and asks for the keyboard. Turning
     * it off only hides the field, so any typed text stays and is still sent as PROMOCODE.
     */
    private void onPromoSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            promoCodeLayout.setVisibility(View.VISIBLE);
            promoCodeInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) promoCodeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(promoCodeInput, InputMethodManager.SHOW_IMPLICIT);
        }
        else{
            promoCodeLayout.setVisibility(View.GONE);
        }

    }

    private void onSubmitClick(View v) {
        // The same base-class check gates the card type field and the address cards; when it
        // refuses, the tap does nothing.
        if(BankingBaseFragment.isClickAllowed()){

            validateAndRequest("validateService");
        }
    }

    /**
     * Maps the checked button by its index in the group: index 0 selects the first branch address
     * and shows the branch list, and index 1 selects the first home address and shows the home
     * list. The chosen address becomes addressType and addressText, and addressLabel tells later
     * card taps which list to index.
     */
    private void onAddressTypeChanged(RadioGroup group, int checkedId) {
        RadioButton checkedRadioButton = group.findViewById(checkedId);
        int position = group.indexOfChild(checkedRadioButton);
        switch (position) {
            case 0:
                // Precondition: at least one branch address, since entry 0 is read directly.
                addressType=branchAddresses.get(0).getCode();
                // Branch text is BRANCH_NAME on its own line, then ADDR1, ADDR2 and CITY, then the
                // pin from ZIPCODE and STATE, following the field mapping in the address response
                // parser.
                addressText=branchAddresses.get(0).getMessage() + "\n" + branchAddresses.get(0).getLabel()+" "+ branchAddresses.get(0).getName();
                addressText = addressText + branchAddresses.get(0).getValue() + " Pin: "
                        + branchAddresses.get(0).getStatus()+" "+ branchAddresses.get(0).getReference();
                addressLabel = "BRANCH";
                addressRecycler.setAdapter(branchAdapter);
                branchAdapter.notifyDataSetChanged();
                break;
            case 1:
                // With no home addresses, the current selection and adapter stay as they were.
                if(homeAddresses.isEmpty()){
                    break;
                }
                addressType=homeAddresses.get(0).getCode();
                addressText= homeAddresses.get(0).getLabel() + " " + homeAddresses.get(0).getName();
                addressText = addressText+homeAddresses.get(0).getValue()+" Pin: "+
                        homeAddresses.get(0).getStatus()+" "+ homeAddresses.get(0).getReference();

                addressLabel = "HOME";
                addressRecycler.setVisibility(View.VISIBLE);
                addressRecycler.setAdapter(homeAdapter);
                homeAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows one card per address from a list it shares with the fragment and marks the enabled
     * entry with a tick; a tap reports the card's position back through the callback as a
     * CARD_ADDR action.
     */
    public static class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

        /**
         * The same list object the fragment clears and refills, so notifyDataSetChanged after a
         * refill is enough to show the new data.
         */
        public final List<TransactionInfo> addresses;
        public ServiceCallback callback;

        public AddressAdapter(List<TransactionInfo> addresses,ServiceCallback callback) {
            this.addresses = addresses;
            this.callback = callback;
        }

        private void onAddressClicked(View v){
            // The tag is the bind position set in onBindViewHolder, so it indexes whichever list
            // this adapter wraps.
            int tag= (int)v.getTag();
            if(BankingBaseFragment.isClickAllowed()){
                // The position goes as a string; onAction parses it back with Integer.parseInt.
                callback.onAction("CARD_ADDR",String.valueOf(tag));
            }
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_apply_card_addr, parent, false);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            // Views are recycled; the enabled check further down sets both icons either way.
            holder.tickIcon.setVisibility(View.GONE);

            holder.typeLabel.setTypeface(AppState.fontRegular);
            holder.deliveryText.setTypeface(AppState.fontRegular);
            holder.pincodeText.setTypeface(AppState.fontRegular);

            // Codes other than B and H leave the type label as the recycled view held it.
            if(addresses.get(position).getCode().equalsIgnoreCase("B")){
                holder.typeLabel.setText("Branch");
            }
            else if(addresses.get(position).getCode().equalsIgnoreCase("H")){
                holder.typeLabel.setText("Home");
            }

            // Branch entries put BRANCH_NAME on its own line first; all other entries show only
            // ADDR1 and ADDR2.
            if(addresses.get(position).getCode().equalsIgnoreCase("B")) {
                holder.deliveryText.setText(addresses.get(position).getMessage() + "\n" +
                        addresses.get(position).getLabel() + ", " + addresses.get(position).getName());
            }
            else{
                holder.deliveryText.setText(addresses.get(position).getLabel() + ", " + addresses.get(position).getName());
            }
            holder.pincodeText.setText(addresses.get(position).getValue() + " Pin: " +
                    addresses.get(position).getStatus()+" "+ addresses.get(position).getReference());

            // The tag is refreshed on every bind so that a recycled card reports its current
            // position.
            holder.card.setTag(position);
            holder.card.setOnClickListener(v -> onAddressClicked(v));

            // isEnabled marks the chosen address; onAction clears it on all the others, so at most
            // one card per list shows the tick.
            if(addresses.get(position).isEnabled()) {
                holder.tickIcon.setVisibility(View.VISIBLE);
                holder.emptyIcon.setVisibility(View.GONE);
            }
            else{
                holder.tickIcon.setVisibility(View.GONE);
                holder.emptyIcon.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        /**
         * Looks up the card's views once, so binding only sets text, tags and visibility.
         */
        public static class AddressViewHolder extends RecyclerView.ViewHolder{

            public TextView typeLabel,deliveryText,pincodeText;
            public MaterialCardView card;
            public ImageView tickIcon,emptyIcon;
            public AddressViewHolder(@NonNull View itemView) {
                super(itemView);
                this.card = itemView.findViewById(R.id.materialCardView);
                this.typeLabel=itemView.findViewById(R.id.addrtype);
                this.deliveryText=itemView.findViewById(R.id.deliveryaddress);
                this.pincodeText=itemView.findViewById(R.id.addresspincode);
                this.tickIcon=itemView.findViewById(R.id.tick);
                this.emptyIcon=itemView.findViewById(R.id.empty);
            }
        }

    }

    private void onAlertOk(DialogInterface dialog, int which) {
        // Posted sticky, so a subscriber that registers after the dialog closes still receives the
        // service request for serviceCode.
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    private void showMessage(String message) {

        // Not cancelable, so OK is the only way out, and onAlertOk always posts the
        // ServiceRequestEvent.
        Dialog alertDialog= new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onAlertOk(dialog,which))
                .setCancelable(false)
                .show();

        // The dialog has its own window, so FLAG_SECURE must be set on it separately to keep it
        // out of screenshots and screen recordings when the app runs in secure mode.
        if(AppState.isSecureScreen) {
            alertDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            );
        }
    }

    public void showError(String message){
        try {
            // Posted to the UI thread because the response handler calls this; when the fragment
            // has no activity, the call throws and the exception is only recorded.
            getActivity().runOnUiThread(() -> showMessage(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs on the UI thread. After showing the formatted AvailBal, it requests the card addresses,
     * so addresses and card types load only after a balance has arrived without error.
     */
    private void showBalance(JSONObject object) {
        balanceLayout.setVisibility(View.VISIBLE);
        balanceValue.setText(" ` " + formatAmount(String.valueOf(object.get("AvailBal"))));
        validateAndRequest("getDebitCardAddress");
    }

    /**
     * Only validateService is checked locally, in this order: debit account, name on card, then a
     * chosen address. The first empty one shows its message and stops the request; every other
     * action goes straight to requestService.
     */
    public final void validateAndRequest(String action) {
        if(action.equalsIgnoreCase("validateService")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAccountInput);
                return;
            } else if (cardNameInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Name", cardNameInput);
                return;
            }
            else if(addressType.equalsIgnoreCase("")){
                showErrorOnUi("Please Select type of Address");
                return;
            }
        }
        requestService(action);
    }

    @Override
    public void onServiceResponse(String serviceName, JSONObject responseObject) {

        // An expired session takes precedence over every service result.
        if(!AppState.isSessionActive()){
            showSessionExpiredOnUi();
            return;
        }
        if(serviceName.equalsIgnoreCase("getAccountBalance")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }
            else{
                //show balance on UI
                getActivity().runOnUiThread(() -> showBalance(responseObject));
            }
        }
        else if(serviceName.equalsIgnoreCase("getDebitCardAddress")) { //To get address and card Type list

            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }
            else {
                // The lists are cleared in place and the defaults are reset, so a new account's
                // response never mixes with the previous one.
                homeAddresses.clear();
                branchAddresses.clear();
                addressType = "";
                addressText = "";
                JSONArray detailsArray = (JSONArray) responseObject.get("DETAILS");
                if (detailsArray != null) {
                    if (detailsArray.size() > 0) {
                        for (Object obj : detailsArray) {
                            JSONObject billObj = (JSONObject) obj;
                            // Response keys fill TransactionInfo fields: ADDRESS_CATEGORY into
                            // code, ADDR1 into label, ADDR2 into name, CITY into value, ZIPCODE
                            // into status, STATE into reference, BRANCH_NAME into message,
                            // BRANCH_CODE into note, IS_NRE into type, COUNTRY into detail and
                            // ACCOUT_NUM into extra. Missing keys leave the field as
                            // TransactionInfo sets it.
                            TransactionInfo info = new TransactionInfo();
                            if (billObj.containsKey("ADDRESS_CATEGORY")) {
                                info.setCode(billObj.get("ADDRESS_CATEGORY").toString());
                            }
                            if (billObj.containsKey("ADDR2")) {
                                info.setName(billObj.get("ADDR2").toString());
                            }
                            if (billObj.containsKey("IS_NRE")) {
                                info.setType(billObj.get("IS_NRE").toString());
                            }
                            if (billObj.containsKey("ADDR1")) {
                                info.setLabel(billObj.get("ADDR1").toString());
                            }
                            if (billObj.containsKey("CITY")) {
                                info.setValue(billObj.get("CITY").toString());
                            }
                            if (billObj.containsKey("COUNTRY")) {
                                info.setDetail(billObj.get("COUNTRY").toString());
                            }
                            if (billObj.containsKey("ACCOUT_NUM")) {
                                info.setExtra(billObj.get("ACCOUT_NUM").toString());
                            }
                            if (billObj.containsKey("ZIPCODE")) {
                                info.setStatus(billObj.get("ZIPCODE").toString());
                            }
                            if (billObj.containsKey("STATE")) {
                                info.setReference(billObj.get("STATE").toString());
                            }
                            if (billObj.containsKey("BRANCH_CODE")) {
                                info.setNote(billObj.get("BRANCH_CODE").toString());
                            }
                            if (billObj.containsKey("BRANCH_NAME")) {
                                info.setMessage(billObj.get("BRANCH_NAME").toString());
                            }
                            // Every entry starts unselected; only the first of each category is
                            // then enabled as the default.
                            info.setEnabled(false);

                            // Every B entry is kept, and the first one becomes the default branch
                            // selection.
                            if (info.getCode().equalsIgnoreCase("B")) {
                                if (branchAddresses.size() == 0) {
                                    info.setEnabled(true);
                                    addressType = info.getCode();
                                    addressText = info.getMessage() + "\n" + info.getLabel() + " " + info.getName();
                                    addressText = addressText + info.getValue() + " Pin: "
                                            + info.getStatus() + " " + info.getReference();
                                }
                                branchAddresses.add(info);
                            }
                            // Only the first H entry is kept; later H entries are skipped. Each
                            // default overwrites addressType and addressText, so the later of the
                            // two firsts wins: with DETAILS ordered B then H, addressType ends as
                            // H; ordered H then B, it ends as B.
                            if (homeAddresses.size() == 0) {
                                if (info.getCode().equalsIgnoreCase("H")) {
                                    info.setEnabled(true);
                                    addressType = info.getCode();
                                    addressText = info.getLabel() + " " + info.getName();
                                    addressText = addressText + info.getValue() + " Pin: "
                                            + info.getStatus() + " " + info.getReference();

                                    homeAddresses.add(info);
                                }
                            }
                        }
                    }
                }

                // Card types are rebuilt on every address response; String.valueOf turns a missing
                // CARDNAME or CARDTYPE into the text null.
                JSONArray cardTypeArray=(JSONArray)responseObject.get("CARDTYPES");

                cardTypeNames.clear();
                if (cardTypeArray!=null){
                    if (cardTypeArray.size()>0){
                        for (Object obj : cardTypeArray) {
                            JSONObject billObj = (JSONObject) obj;
                            HashMap<String,String> cardTypeInfo=new HashMap<>();
                            cardTypeInfo.put("CARDNAME", String.valueOf(billObj.get("CARDNAME")));
                            cardTypeInfo.put("CARDTYPE",String.valueOf(billObj.get("CARDTYPE")));
                            cardTypeNames.add(cardTypeInfo);
                        }
                    }
                }

                //show the loaded addresses and card types on UI
                getActivity().runOnUiThread(() -> showCharges(responseObject));
            }
        }
        else if(serviceName.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // An MPIN lock is recognised by text in errorMessage, matched case-insensitively
                // by upper-casing, and routed to the base-class blocked-MPIN handler before any
                // step logic runs.
                if(responseObject.containsKey("errorMessage") && ((String.valueOf(responseObject.get("errorMessage"))).toUpperCase().contains("MPIN HAS BEEN BLOCKED") ||
                        (String.valueOf(responseObject.get("errorMessage"))).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                }
                else {
                    // Before the final step, a failure is simply shown as an error. At step 3, a
                    // non-final failure goes to the confirm-message handler, and a final one
                    // closes the active dialog and reports a result.
                    if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    }
                    else {
                        if (!isFinalResponse()) {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        } else {
                            dismissActiveDialog();
                                if(responseObject.containsKey("responseCode")) {
                                    showResult(String.valueOf(responseObject.get("responseCode")),
                                            getErrorMessage());
                                }
                                else{
                                    // Without a responseCode the status is F, which showResult
                                    // turns into the Sorry Try Again title.
                                    showResult("F", getErrorMessage());
                                }
                        }
                    }
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                buildDetailRows();
                showConfirmSheetOnUi(detailRows, responseObject, false, false, serviceName, "REQUEST");
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(responseObject, serviceName);
            } else {
                dismissActiveDialog();
                // Both TranDate and RefNo must be present to report a result; otherwise the
                // request-failed dialog is shown.
                if (responseObject.containsKey("TranDate") && responseObject.containsKey("RefNo")) {
                    String refNum = String.valueOf(responseObject.get("RefNo"));
                    // RefNo may carry a message after a space-tilde-space separator: ABC12 ~ Card
                    // requested gives the message Card requested, then a new line and Reference No
                    // :ABC12. Without the separator, the whole RefNo is the message.
                    String[] txnArray = refNum.split(" ~ ");
                    String refCode = txnArray[0];
                    if (txnArray.length > 1) {
                        String txnMsg = txnArray[1];
                        txnMsg = txnMsg + "\nReference No :" + refCode;
                        showResult(String.valueOf(responseObject.get("responseCode")), txnMsg);
                    } else {
                        showResult(String.valueOf(responseObject.get("responseCode")), String.valueOf(refCode));
                    }
                } else {
                    showError(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if(serviceName.equalsIgnoreCase("generateFinTxnOtp")){
            // Only failures are handled here; a successful response changes nothing on this
            // screen.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> acc) {
        // The map is keyed by account number, and its values are @@@-separated details; the entry
        // matching the account text gives its fourth field as accountDetail, so a@@@b@@@c@@@d
        // gives d. A value with fewer than four fields throws.
        for(Map.Entry<String, String> entry : acc.entrySet()){
            if(entry.getKey().equalsIgnoreCase(String.valueOf(debitAccountInput.getText()))){
                accountDetail = acc.get(entry.getKey()).split("@@@")[3];
                break;
            }
        }
        // The detail section is hidden while the new account's balance request restarts the load
        // chain.
        detailLayout.setVisibility(View.GONE);
        validateAndRequest("getAccountBalance");
    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject payload) {
        if(serviceName.equalsIgnoreCase("getAccountBalance")){
            payload.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ",""));
        }
        else if(serviceName.equalsIgnoreCase("getEligibleCards")){
            payload.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ",""));;
        }
        else if(serviceName.equalsIgnoreCase("getDebitCardAddress")){
            payload.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ",""));;
        }
        else if(serviceName.equalsIgnoreCase("validateService")){
            payload.put("SERVICE_CODE", serviceCode);
            // FRM_KEY comes from the base-class getCollectionPayload.
            payload.put("FRM_KEY",getCollectionPayload());

            payload.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ",""));
            payload.put("NAME_ON_CARD", String.valueOf(cardNameInput.getText()));
            payload.put("CARD_CATEGORY",cardCategory);
            payload.put("CARD_CLASS",cardClass);
            payload.put("PROMOCODE",String.valueOf(promoCodeInput.getText()));
            // DELIVERY_ADDRESS carries the category code B or H, not the address text.
            payload.put("DELIVERY_ADDRESS",addressType);
            // Sent as CONFIRM_REQ; at step 3 the PIN and OTP are attached as well.
            payload.put("CONFIRM_REQ", flowStep);
            if(flowStep.equalsIgnoreCase("3")){
                payload.put("TRAN_PIN",mpinValue);
                payload.put("OTP",otpValue);
                // Cleared once copied into the payload, so the same PIN and OTP are never sent
                // with a later request.
                mpinValue = "";
                otpValue = "";
            }
        }
        return payload;
    }

    /**
     * Maps the status to a title: S gives Successful!!, P gives Pending!, and anything else,
     * including F, gives Sorry Try Again!. The sticky event carries the detailRows built at step
     * 1, so a subscriber that registers later still receives them.
     */
    public final void showResult(String status,String message){
        String resultTitle = "Sorry Try Again!";
        if(status.equalsIgnoreCase("S")){
            resultTitle = "Successful!!";
        }
        else if(status.equalsIgnoreCase("P")){
            resultTitle = "Pending!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode,status,resultTitle,message,detailRows,
                false,"",null));
    }

    /**
     * Rebuilds three confirmation rows from what is on screen: debit account, card type text and
     * addressText. The address row uses addressText for either address type.
     */
    public final void buildDetailRows() {
        //delete before entering
        detailRows.clear();
        HashMap<String, String> tempMap = new HashMap<>();
        tempMap.put("LABEL", getResources().getString(R.string.debit_ac));
        tempMap.put("VALUE",
                String.valueOf(debitAccountInput.getText()));
        detailRows.add(tempMap);

        //row 1- card type
        tempMap = new HashMap<>();
        tempMap.put("LABEL", getResources().getString(R.string.apply_cardtype));
        tempMap.put("VALUE",
                String.valueOf(cardTypeInput.getText()));
        detailRows.add(tempMap);

        //row 2-  address
        tempMap = new HashMap<>();
        tempMap.put("LABEL", getResources().getString(R.string.apply_addr));
        if(addressType.equalsIgnoreCase("B")) {
            tempMap.put("VALUE", addressText);
        }
        else{
            tempMap.put("VALUE", addressText);
        }
        detailRows.add(tempMap);
    }

    /**
     * Builds one spinner item per card type with the first marked as selected. Each pick copies
     * the shown name into the card type field, stores its CARDTYPE as cardCategory and moves the
     * selected flag so the adapter can redraw.
     */
    public final void setupCardTypeSpinner(){
        setSpinnerPopupWidth(cardTypeSpinner);
        ArrayList<SpinnerItem> items=new ArrayList<>();
        for(HashMap<String,String> con: cardTypeNames){
            SpinnerItem item=new SpinnerItem();
            item.setName(con.get("CARDNAME"));
            item.setType(con.get("CARDTYPE"));
            item.setDescription("");
            if(items.size()==0){
                item.setSelected(true);
            }
            else{
                item.setSelected(false);
            }
            items.add(item);
        }
        SpinnerItemAdapter  adapter = new SpinnerItemAdapter(this.getActivity(),R.layout.spinner_items,items);
        cardTypeSpinner.setAdapter(adapter);
        cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The name comes from the tvSelect view of the picked row, not from the item list.
                TextView popUpText=view.findViewById(R.id.tvSelect);
                cardTypeInput.setText(popUpText.getText().toString());
                cardCategory=items.get(position).getType();
                // Exactly one item stays flagged as selected after each pick.
                for (int j = 0; j < items.size(); j++) {
                    if(position==j){
                        items.get(position).setSelected(true);
                    }
                    else{
                        items.get(j).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onAction(String action, String data) {
        if(action.equalsIgnoreCase("CARD_TYPE")){
            // The pipe is escaped because split takes a regex; data with fewer than three parts
            // fails when the benefits part is read.
            String[] dataArray=data.split("\\|");
            int pos =Integer.parseInt(dataArray[0]);
            cardClass = cardTypes.get(pos).getClassCode();
            // Both flags Y gives B, only domestic gives D and only international gives I; with
            // neither flag set, cardTypeCode keeps its previous value.
            if(cardTypes.get(pos).getDomestic().equalsIgnoreCase("Y") && cardTypes.get(pos).getInternational().equalsIgnoreCase("Y")){
                cardTypeCode = "B";
            }
            else if(cardTypes.get(pos).getDomestic().equalsIgnoreCase("Y")){
                cardTypeCode = "D";
            }
            else if(cardTypes.get(pos).getInternational().equalsIgnoreCase("Y")){
                cardTypeCode = "I";
            }
            cardDescription = cardTypes.get(pos).getCardDesc();

            for(int i=0;i<cardTypes.size();i++){
                if(i == pos){
                    cardTypes.get(i).setSelected(true);
                }
                else{
                    cardTypes.get(i).setSelected(false);
                }
            }

            Activity activity = getActivity();
            // For this action, view changes are posted to the UI thread; CARD_BENEF updates the
            // views directly on the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // split always returns at least one part, so the benefits panel is always
                    // shown. Benefits A@@@B produce a bullet A line followed by a bullet B line,
                    // each ending in a new line.
                    String[] info1 = dataArray[2].split("@@@");
                    if (info1.length >= 1) {
                        cardTypeInfoLayout.setVisibility(View.VISIBLE);
                        infoTitle.setText("Benefits of " + dataArray[1]);
                        infoTitle.setVisibility(View.VISIBLE);
                        info1Text.setVisibility(View.VISIBLE);
                    }
                    String benefits = "";
                    for (int i = 0; i < info1.length; i++) {
                        if (i == 0) {
                            benefits = "\u2022 " + info1[i] + "\n";
                        } else {
                            benefits = benefits + "\u2022 " + info1[i] + "\n";
                        }
                        // Set inside the loop, so the text grows with each benefit, and the last
                        // call holds the full list.
                        info1Text.setText(benefits);
                    }
                }
            });

        }
        else if(action.equalsIgnoreCase("CARD_BENEF")){
            String[] dataArray=data.split("\\|");
            String[] info = dataArray[2].split("@@@");
            if (info.length >= 1) {
                cardTypeInfoLayout.setVisibility(View.VISIBLE);
                infoTitle.setText("Benefits of " + dataArray[1]);
                infoTitle.setVisibility(View.VISIBLE);
                info1Text.setVisibility(View.VISIBLE);
            }
            String benefits = "";
            for (int i = 0; i < info.length; i++) {
                if (i == 0) {
                    benefits = "\u2022 " + info[i] + "\n";
                } else {
                    benefits = benefits + "\u2022 " + info[i] + "\n";
                }
                info1Text.setText(benefits);
            }
            // This action parses the position only after updating the views, and it also clears
            // every card's benefits-shown flag.
            int pos = Integer.parseInt(dataArray[0]);
            cardClass = cardTypes.get(pos).getClassCode();
            if (cardTypes.get(pos).getDomestic().equalsIgnoreCase("Y") && cardTypes.get(pos).getInternational().equalsIgnoreCase("Y")) {
                cardTypeCode = "B";
            } else if (cardTypes.get(pos).getDomestic().equalsIgnoreCase("Y")) {
                cardTypeCode = "D";
            } else if (cardTypes.get(pos).getInternational().equalsIgnoreCase("Y")) {
                cardTypeCode = "I";
            }
            cardDescription = cardTypes.get(pos).getCardDesc();

            for(int i=0;i<cardTypes.size();i++){
                if(i == pos){
                    cardTypes.get(i).setSelected(true);
                    cardTypes.get(i).setBenefitsShown(false);
                }
                else{
                    cardTypes.get(i).setSelected(false);
                    cardTypes.get(i).setBenefitsShown(false);
                }
            }
        }
        else if(action.equalsIgnoreCase("CARD_ADDR")){
            // The position comes from the tapped card's tag. addressLabel decides which list it
            // indexes, and any value other than BRANCH, including the initial empty one, uses the
            // home list.
            int pos = Integer.parseInt(data);
            if(addressLabel.equalsIgnoreCase("BRANCH")) {
                addressType=branchAddresses.get(pos).getCode();
                addressText=branchAddresses.get(pos).getMessage() + "\n" + branchAddresses.get(pos).getLabel()+" "+
                        branchAddresses.get(pos).getName();
                addressText = addressText + branchAddresses.get(pos).getValue() + " Pin: "
                        + branchAddresses.get(pos).getStatus()+" "+ branchAddresses.get(pos).getReference();

                // Only the tapped address stays enabled, so the adapter moves the tick to it on
                // redraw.
                for(int i=0;i<branchAddresses.size();i++){
                    if(i == pos){
                        branchAddresses.get(i).setEnabled(true);
                    }
                    else{
                        branchAddresses.get(i).setEnabled(false);
                    }
                }
                branchAdapter.notifyDataSetChanged();
            }
            else{
                addressType=homeAddresses.get(pos).getCode();
                addressText= homeAddresses.get(pos).getLabel() + " " + homeAddresses.get(pos).getName();
                addressText = addressText+homeAddresses.get(pos).getValue()+" Pin: "+
                        homeAddresses.get(pos).getStatus()+" "+ homeAddresses.get(pos).getReference();

                for(int i=0;i<homeAddresses.size();i++){
                    if(i == pos){
                        homeAddresses.get(i).setEnabled(true);
                    }
                    else{
                        homeAddresses.get(i).setEnabled(false);
                    }
                }
                homeAdapter.notifyDataSetChanged();
            }
        }
    }
}

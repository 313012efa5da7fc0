/*
 * Lets the user find a banking service in a searchable list and open it, either straight away or
 * through a chain of server requests. Typing or voice input re-filters filteredItems, which
 * MenuAdapter shows, and a row tap calls onAction with the row's action code and a "title@@@flag"
 * payload. onAction either starts a screen or calls requestService, and each server reply comes
 * back through onServiceResponse, which may request the next step. Fields such as requestType,
 * serviceCode, age, existingSlab, email and the address parts carry values between the steps of
 * one chain. Screens started with SERVICE_REQUEST return through onActivityResult, which passes
 * their NEXT value to the host activity and finishes it.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.ServiceLanding;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ServiceSearchFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Inflated once in onCreateView. setupViews finds every child view through it, so it must be
     * set before setupViews runs.
     */
    public View rootView;
    public LinearLayoutManager layoutManager;

    public CustomEditText searchEdit;
    public RecyclerView recyclerView;
    public MenuAdapter adapter;
    public TextView noRecordText;

    /**
     * MenuAdapter holds this same list object. Every filter pass clears and refills it in place
     * and then notifies the adapter. Assigning a new list here would leave the adapter showing the
     * old one.
     */
    public ArrayList<ServiceItem> filteredItems = new ArrayList<>();
    /**
     * Set to this fragment in onCreateView before setupViews runs, because setupViews passes it to
     * the adapter. Row taps reach onAction through it.
     */
    public ServiceCallback listener;
    /**
     * Set when the investment screen is launched after chkMoneybloomSrvcAvail succeeds. onResume
     * consumes it once when the user returns.
     */
    public boolean pendingRequest = false;

    /**
     * Filled from the getCustBasicdtls reply and read later by the getSGBKYCDetails success
     * branch. A field keeps its earlier value, initially empty, when the reply omits its key or
     * carries the text "null".
     */
    public String address1 = "", address2 = "", city = "", state = "", pinCode = "";

    /**
     * onAction sets this to SOVGOLDBOND, TDS or TCS. The getSGBKYCDetails handler reads it to
     * choose which screen to open, and does nothing for any other value.
     */
    public String serviceCode = "";
    /**
     * Chooses the branch of the getCustBasicdtls handler. "APY" and "LIMIT_INCREASE" open their
     * own screens, and any other value, such as the "SGB" set for SOVGOLDBOND, shows the sovereign
     * dialog. It is never reset, so it keeps the last flow's value until the next flow sets it.
     */
    public String requestType = "";
    /**
     * age comes from ApyCheckAge, existingSlab from checkLEUserKYCcomplied and email from
     * getCustBasicdtls. A later handler in the same chain sends each one on as an intent extra.
     */
    public String age = "", existingSlab = "", email = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_search, container, false);
        // This must come before setupViews, which gives listener to the adapter. A null listener
        // there would make every accepted row tap throw.
        listener = this;

        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on return from the investment screen opened after chkMoneybloomSrvcAvail. The flag
        // is cleared first so the session request goes out only once per visit, and lastSync is
        // set to the current time before normalizeWMSSession is requested.
        if(pendingRequest){
            pendingRequest = false;
            AppState.lastSync = Calendar.getInstance();
            requestService("normalizeWMSSession");
        }
    }

    /**
     * Appends each menuItems entry whose remarks text occurs inside searchText, so the test is the
     * reverse of a normal search. For example, an item with remarks "Recharge & Bills" matches
     * "Mobile Recharge Recharge & Bills" and also the DTH phrase, so it is added once for each
     * call it matches. Empty remarks match any phrase, because indexOf of an empty string is 0. An
     * exception, for instance from null remarks, ends the loop and is reported to Crashlytics;
     * items added before it stay in the list.
     */
    public final void addMatchingItems(String searchText){
        try {
            for (int i = 0; i < menuItems.size(); i++) {
                ServiceItem item = menuItems.get(i);
                String remarks = item.getRemarks();
                if (searchText.toLowerCase().indexOf(remarks.toLowerCase()) > -1) {
                    filteredItems.add(item);
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Wires up the views, the adapter and the listeners, then fills the first list. A failure at
     * any step is reported to Crashlytics and leaves the screen set up only as far as that step.
     */
    public final void setupViews() {
        try {
            noRecordText = (TextView) rootView.findViewById(R.id.no_record);
            noRecordText.setTypeface(AppState.typefaceText);

            searchEdit = (CustomEditText) rootView.findViewById(R.id.edt_search);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter keeps a reference to filteredItems, not a copy. Filtering therefore edits
            // that list in place and then calls notifyDataSetChanged.
            adapter = new MenuAdapter(filteredItems, listener);
            recyclerView.setAdapter(adapter);

            // The watcher re-filters on every edit. The first fill below sets no text, so it does
            // not trigger the watcher and does not change the visibility of noRecordText or the
            // list.
            searchEdit.addTextChangedListener(new SearchWatcher(searchEdit));
            searchEdit.setOnTouchListener(this::onSearchTouch);

            // Runs before the clear and the addMatchingItems calls, which read menuItems.
            buildMenuItems();
            filteredItems.clear();
            // This opening set differs from the one SearchWatcher restores when the field is
            // emptied. That set lists Loan Against Deposit and Deposits instead of the payee,
            // beneficiary and schedule entries.
            addMatchingItems("Mobile Recharge Recharge & Bills");
            addMatchingItems("DTH Recharge Recharge & Bills");
            addMatchingItems("ATM PIN Reset");
            addMatchingItems("Add Payee");
            addMatchingItems("Add Beneficiary");
            addMatchingItems("Schedule List");
            // The adapter was created while the list was still empty, so the rows appear only
            // after this notification.
            adapter.notifyDataSetChanged();
            searchEdit.requestFocus();

            // Keeps the soft keyboard shown for the focused search field while this window is
            // visible.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // A tap on the right-hand drawable of the search field starts voice input
    private boolean onSearchTouch(View view, MotionEvent event){
        // Only the finger-up event is tested. getCompoundDrawables() returns left, top, right and
        // bottom drawables, so index 2 is the right one. With a field 600 px wide and a drawable
        // 48 px wide, any x of 552 or more counts as a tap on the drawable.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() >= (searchEdit.getWidth() - searchEdit.getCompoundDrawables()[2].getBounds().width())) {
                // When no speech recognizer is installed the exception is dropped and nothing
                // starts. The keyboard is still hidden and the touch is still consumed.
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                    startActivityForResult(intent, AppConstants.REQUEST_SPEECH);
                } catch (ActivityNotFoundException ignored){}

                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                // Returning true consumes the event, so the field's own touch handling is skipped
                // for drawable taps. Touches elsewhere return false and reach the field as usual.
                return true;
            }
        }
        return false;
    }

    /**
     * The value from the dialog is not used. Proceeding always requests getSGBKYCDetails, and its
     * handler reads serviceCode and the stored address fields.
     */
    private void onSovereignProceed(String value) {
        requestService("getSGBKYCDetails");
    }

    /**
     * Shown as non-cancelable, so the user must leave through the dialog's own controls. Its
     * proceed callback continues the SOVGOLDBOND chain.
     */
    private void showSovereignDialog() {
        SovereignDialog dialog = SovereignDialog.newInstance();
        dialog.setListener(this::onSovereignProceed);
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    /**
     * A final pass-through to the base class. The handlers in onServiceResponse are keyed by these
     * same service names.
     */
    public final void requestService(String serviceName){
        super.requestService(serviceName);
    }

    /**
     * Dispatches each server reply by action name, compared without regard to case. Most branches
     * show getErrorMessage() when hasError() is true. Otherwise they store parts of the reply in
     * AppState or in this fragment's fields, then open a screen or request the next action. The
     * chains are: ApyCheckAge then getCustBasicdtls; checkLEUserKYCcomplied, then
     * getLimitEnhElgAcnts, then getCustBasicdtls; getCustBasicdtls, then the sovereign dialog,
     * then getSGBKYCDetails; getServiceDetails then getSGBKYCDetails.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onServiceResponse(String action, JSONObject object) {
        // Checked before any action, so with an expired session no handler changes state or opens
        // a screen.
        if(!AppState.isSessionActive()){
            showSessionExpiredOnUi();
            return;
        }

        // On success the investment screen is started with startActivity, not for a result. Its
        // return is therefore noticed only through onResume and pendingRequest.
        if(action.equalsIgnoreCase("chkMoneybloomSrvcAvail")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                pendingRequest = true;
                Intent resultIntent = new Intent(getActivity(), InvestmentActivity.class);

                // TOKEN is passed on only when present. String.valueOf turns a JSON null value
                // into the text "null".
                if(object.containsKey("TOKEN")) {
                    resultIntent.putExtra("TOKEN", String.valueOf(object.get("TOKEN")));
                }
                startActivity(resultIntent);
            }
        }else if(action.equalsIgnoreCase("ApyCheckAge")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                // Marks the next getCustBasicdtls reply as part of the pension flow. The nominee
                // list goes to AppState, and age is replaced only when the reply has AGE.
                requestType = "APY";
                AppState.setNomineeList((JSONArray) object.get("nomlist"));
                if(object.containsKey("AGE")) {
                    age = String.valueOf(object.get("AGE"));
                }

                requestService("getCustBasicdtls");
            }
        }else if(action.equalsIgnoreCase("checkForEligibility")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                // The PAN and SOLID values are kept in AppState.apiVersion and AppState.buildTag as they
                // stand. The chain then goes on to getFORPayeeLanding.
                AppState.setForexEligibleAccounts((JSONArray) object.get("ELIGIBLE_ACCOUNTS"));
                AppState.apiVersion = String.valueOf(object.get("PAN"));
                AppState.buildTag = String.valueOf(object.get("SOLID"));

                requestService("getFORPayeeLanding");
            }
        }else if(action.equalsIgnoreCase("getFORPayeeLanding")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                AppState.setForexBeneficiaries((JSONArray) object.get("BENDTLS"));
                AppState.setForexRateDetails((JSONArray) object.get("RTDTLS"));

                // The launch is posted to the UI thread. Starting with SERVICE_REQUEST lets an OK
                // result from that screen finish this one through onActivityResult.
                getActivity().runOnUiThread(() -> {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "FOR_MAIN");
                    intent.putExtra("TITLE", getResources().getString(R.string.send_money_abroad));
                    startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
                });
            }
        }else if(action.equalsIgnoreCase("getGoldRenewAcntList")){
            if(hasError()){
                // An error whose respFrom is "A" still opens the renewal screen, with the error
                // text sent as NORECORDS. Any other error only shows the message.
                if(object.containsKey("respFrom") && String.valueOf(object.get("respFrom")).equalsIgnoreCase("A")){
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    intent.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
                }else{
                    showErrorOnUi(getErrorMessage());
                }
            }else{
                AppState.setGoldRenewAccounts( (JSONArray) object.get("AcntDtls") );
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "GOLDRENEWREQ");
                intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
            }
        }else if(action.equalsIgnoreCase("getCustBasicdtls")){
            if(hasError()){
                // A failure here ends with showFinishMessageOnUi, while most other handlers use
                // showErrorOnUi.
                showFinishMessageOnUi(getErrorMessage());
            }else{
                // String.valueOf of a JSON null gives "null", so each test skips both absent and
                // null values. A skipped field keeps its earlier content.
                if (object.containsKey("CUST_EMAIL_ID") && !String.valueOf(object.get("CUST_EMAIL_ID")).equals("null")) {
                    email = String.valueOf(object.get("CUST_EMAIL_ID"));
                }
                if (object.containsKey("CUST_ADDR1") && !String.valueOf(object.get("CUST_ADDR1")).equals("null")) {
                    address1 = String.valueOf(object.get("CUST_ADDR1"));
                }
                if (object.containsKey("CUST_ADDR2") && !String.valueOf(object.get("CUST_ADDR2")).equals("null")) {
                    address2 = String.valueOf(object.get("CUST_ADDR2"));
                }
                if (object.containsKey("CUST_CITY") && !String.valueOf(object.get("CUST_CITY")).equals("null")) {
                    city = String.valueOf(object.get("CUST_CITY"));
                }
                if (object.containsKey("CUST_STATE") && !String.valueOf(object.get("CUST_STATE")).equals("null")) {
                    state = String.valueOf(object.get("CUST_STATE"));
                }
                if (object.containsKey("CUST_PIN") && !String.valueOf(object.get("CUST_PIN")).equals("null")) {
                    pinCode = String.valueOf(object.get("CUST_PIN"));
                }

                // requestType picks the next screen. APY opens the pension payment screen with the
                // stored age. LIMIT_INCREASE opens limit enhancement with the stored email and
                // existingSlab. Any other value, which in the flows shown is SOVGOLDBOND's "SGB",
                // shows the sovereign dialog.
                if(requestType.equalsIgnoreCase("APY")){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent resultIntent = new Intent(getActivity(), PostLanding.class);
                            resultIntent.putExtra("OPEN", "APYPAY");
                            resultIntent.putExtra("AGE", age);
                            // Name, email and mobile are read straight from this reply without the
                            // "null" filter used for the address fields, so an absent key arrives
                            // as the text "null".
                            resultIntent.putExtra("CUST_NAME", String.valueOf(object.get("CUST_NAME")));
                            resultIntent.putExtra("CUST_EMAIL_ID", String.valueOf(object.get("CUST_EMAIL_ID")));
                            resultIntent.putExtra("CUST_MOBILE_NUM", String.valueOf(object.get("CUST_MOBILE_NUM")));
                            resultIntent.putExtra("TITLE", getResources().getString(R.string.atal_pension));
                            startActivityForResult(resultIntent, AppConstants.SERVICE_REQUEST);
                        }
                    });
                }else if(requestType.equalsIgnoreCase("LIMIT_INCREASE")){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent resultIntent = new Intent(getActivity(), PostLanding.class);
                            resultIntent.putExtra("OPEN", "LIMIT_ENHANCE");
                            resultIntent.putExtra("TITLE", getResources().getString(R.string.tran_limit_enhancement));
                            resultIntent.putExtra("MAIL_ID", email);
                            resultIntent.putExtra("TYPE", existingSlab);
                            startActivityForResult(resultIntent, AppConstants.SERVICE_REQUEST);
                        }
                    });
                }else{
                    getActivity().runOnUiThread(() -> showSovereignDialog());
                }
            }
        }else if(action.equalsIgnoreCase("getSGBKYCDetails")){
            // serviceCode, set earlier in onAction, decides which screen this reply opens. For any
            // other code the reply is ignored.
            if(serviceCode.equalsIgnoreCase("SOVGOLDBOND")){
                if(hasError()){
                    // An error with respFrom "T" still opens the bond screen, carrying the error
                    // as TRANCH_CLOSED together with the PAN. Other errors end with
                    // showFinishMessageOnUi.
                    if (object.containsKey("respFrom") && String.valueOf(object.get("respFrom")).equalsIgnoreCase("T")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "SOVGOLDBOND");
                        intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                        intent.putExtra("TRANCH_CLOSED", getErrorMessage());
                        intent.putExtra("PAN_NUM", String.valueOf(object.get("pan")));
                        startActivity(intent);
                    } else {
                        showFinishMessageOnUi(getErrorMessage());
                    }
                }else{
                    // Each value is copied as text, so a missing key becomes "null". investId is
                    // the exception and defaults to an empty string.
                    String pan_num = String.valueOf(object.get("pan"));
                    String emailId = String.valueOf(object.get("emailId"));
                    String dob = String.valueOf(object.get("dob"));
                    String gender = String.valueOf(object.get("applicantGender"));
                    String category = String.valueOf(object.get("applicantCategory"));
                    String totalGrams = String.valueOf(object.get("totalGrams"));
                    String totalSGBGrams = String.valueOf(object.get("totalSGBGrams"));
                    String trnachStart = String.valueOf(object.get("trancheStartDate"));
                    String issuePriceOnline = String.valueOf(object.get("issuePriceOnline"));
                    String tranchDueDate = String.valueOf(object.get("trancheEndDate"));
                    String trnachNumber = String.valueOf(object.get("trancheNo"));
                    String investId = object.containsKey("investId") ? String.valueOf(object.get("investId")) : "";

                    // The four lookup lists go into AppState before the bond screen starts.
                    AppState.setRelationList( (JSONArray) object.get("relList"));
                    AppState.setDepositoryList( (JSONArray) object.get("depList"));
                    AppState.setStateList( (JSONArray) object.get("stateList"));
                    AppState.setCountryList( (JSONArray) object.get("countryList"));

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SOVGOLDBOND");
                    intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    intent.putExtra("PAN_NUM", pan_num);
                    intent.putExtra("EMAIL_ID", emailId);
                    intent.putExtra("DOB", dob);
                    intent.putExtra("GENDER", gender);
                    intent.putExtra("CATEGORY", category);
                    intent.putExtra("TOTALGRAMS",totalGrams);
                    intent.putExtra("TRANCHESTARTDATE",trnachStart);
                    intent.putExtra("ISSUEPRICEONLINE",issuePriceOnline);
                    intent.putExtra("TRANCHDUEDATE",tranchDueDate);
                    intent.putExtra("TRANCHNUMBER", trnachNumber);
                    intent.putExtra("INVESTID", investId);
                    intent.putExtra("TOTALSGBGRAMS", totalSGBGrams );
                    // The address parts come from the earlier getCustBasicdtls reply of this
                    // chain. city is sent under the key CUST_ADDR3.
                    intent.putExtra("CUST_ADDR1", address1);
                    intent.putExtra("CUST_ADDR2", address2);
                    intent.putExtra("CUST_ADDR3", city);
                    intent.putExtra("CUST_STATE", state);
                    intent.putExtra("CUST_PIN", pinCode);
                    startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
                }
            }else if(serviceCode.equalsIgnoreCase("TDS")){
                // The TDS and TCS branches do not check hasError. They open the certificate screen
                // only when the reply has a non-empty pan, and otherwise show their own PAN error
                // text.
                if(object.containsKey("pan") && !(String.valueOf(object.get("pan")).isEmpty())){
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "TDS");
                    intent.putExtra("PAGE", "TDS");
                    intent.putExtra("PAN_NUM", String.valueOf(object.get("pan")));
                    intent.putExtra("TITLE", getResources().getString(R.string.tdstitle));
                    startActivity(intent);
                }else{
                    showErrorOnUi(getActivity().getResources().getString(R.string.tdspanerror));
                }
            }else if(serviceCode.equalsIgnoreCase("TCS")){
                if(object.containsKey("pan") && !(String.valueOf(object.get("pan")).isEmpty())){
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "TCS");
                    intent.putExtra("PAGE", "TCS");
                    intent.putExtra("PAN_NUM", String.valueOf(object.get("pan")));
                    intent.putExtra("TITLE", getResources().getString(R.string.tcstitle));
                    startActivity(intent);
                }else{
                    showErrorOnUi(getActivity().getResources().getString(R.string.tcspanerror));
                }
            }
        }else if(action.equalsIgnoreCase("chkDematAccEligibility")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else {
                // The PAN, reference number, banner flag and banner list are stored in AppState
                // before getDematElgAccounts is requested, which continues this chain.
                AppState.dematPan = String.valueOf(object.get("pan"));
                AppState.dematRefNum = String.valueOf(object.get("_refNum"));
                AppState.dematBannerAvailable = String.valueOf(object.get("bannerAvl"));

                AppState.setDematBannerList((JSONArray) object.get("bannerList"));
                requestService("getDematElgAccounts");
            }
        }else if(action.equalsIgnoreCase("getDematElgAccounts")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else {
                AppState.setDematAccounts( (JSONArray) object.get("acntList"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "NSDL_ACNT_OPEN");
                intent.putExtra("TITLE", getResources().getString(R.string.nsdl_acnt_open));
                startActivity(intent);
            }
        }else if(action.equalsIgnoreCase("getKYCDetailsNew")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else {
                // Each display value is kept only when its key is present and non-empty; otherwise
                // an empty string is sent. The whole reply is also passed to
                // AppState.setKycDetails.
                String aadharDisplay = object.containsKey("aadharDisplay") &&  !String.valueOf(object.get("aadharDisplay")).equalsIgnoreCase("") ?  String.valueOf(object.get("aadharDisplay")) : "";
                String panDisplay = object.containsKey("panDisplay") &&  !String.valueOf(object.get("panDisplay")).equalsIgnoreCase("") ?  String.valueOf(object.get("panDisplay")) : "";
                String voterDisplay = object.containsKey("voterIdDisplay") &&  !String.valueOf(object.get("voterIdDisplay")).equalsIgnoreCase("") ?  String.valueOf(object.get("voterIdDisplay")) : "";
                String licenseDisplay = object.containsKey("dlNumDisplay") &&  !String.valueOf(object.get("dlNumDisplay")).equalsIgnoreCase("") ?  String.valueOf(object.get("dlNumDisplay")) : "";

                AppState.setKycDetails(object);

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "UPDATE_KYC");
                intent.putExtra("TITLE", getResources().getString(R.string.update_kyc));
                intent.putExtra("ADHR_DISPLAY", aadharDisplay);
                intent.putExtra("PAN_DISPLAY", panDisplay);
                intent.putExtra("VOTER_DISPLAY", voterDisplay);
                intent.putExtra("LICENSE_DISPLAY", licenseDisplay);
                startActivity(intent);
            }
        }else if(action.equalsIgnoreCase("getServiceDetails")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                requestService("getSGBKYCDetails");
            }
        }else if(action.equalsIgnoreCase("getLeadSubType")){
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                // Each LST entry becomes a NamedValue, with SC as its label and SD as its sort
                // key. A key missing from an entry leaves that field unset. The forex screen opens
                // only when LST is present and non-empty; otherwise nothing is shown.
                ArrayList<NamedValue> values = new ArrayList<>();

                JSONArray jsonArray = (JSONArray) object.get("LST");
                if((jsonArray != null) && (jsonArray.size() > 0)){
                    Iterator<JSONObject> iterator = jsonArray.iterator();

                    while(iterator.hasNext()){
                        JSONObject jsonObject = iterator.next();

                        NamedValue entity = new NamedValue();
                        if(jsonObject.containsKey("SC")) {
                            entity.setLabel(jsonObject.get("SC").toString());
                        }

                        if(jsonObject.containsKey("SD")){
                            entity.setSortKey(jsonObject.get("SD").toString());
                        }

                        values.add(entity);
                    }

                    Intent intent = new Intent(getActivity(), ServiceLanding.class);
                    intent.putExtra("OPEN", "FOREX");
                    intent.putExtra("TITLE", getResources().getString(R.string.forex_rate));

                    intent.putExtra("OBJ", values);
                    startActivity(intent);
                }
            }
        }else if(action.equalsIgnoreCase("getLoanAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The whole reply goes to AppState.setLoanAccounts before the certificate screen
                // opens.
                AppState.setLoanAccounts(object);

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "HLINTCERT");
                intent.putExtra("TITLE", getResources().getString(R.string.hl_certificate_title));
                startActivity(intent);
            }
        }else if(action.equalsIgnoreCase("checkLoanEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }else {
                // The four amount and rate values fall back to "0" when absent or empty. The other
                // values fall back to "" only when absent, so a present key holding a JSON null is
                // sent as "null". For example, a reply without newVhclMaxAmt sends newVhclMaxAmt =
                // "0".
                String jnewVhclMaxAmt = object.containsKey("newVhclMaxAmt") && !String.valueOf(object.get("newVhclMaxAmt")).isEmpty() ? String.valueOf(object.get("newVhclMaxAmt")) : "0";
                String jusedVhclMaxAmt = object.containsKey("usedVhclMaxAmt") && !String.valueOf(object.get("usedVhclMaxAmt")).isEmpty() ? String.valueOf(object.get("usedVhclMaxAmt")) : "0";
                String jnewVehicleRoi = object.containsKey("newVehicleRoi") && !String.valueOf(object.get("newVehicleRoi")).isEmpty() ? String.valueOf(object.get("newVehicleRoi")) : "0";
                String jusedVehicleRoi = object.containsKey("usedVehicleRoi") && !String.valueOf(object.get("usedVehicleRoi")).isEmpty() ? String.valueOf(object.get("usedVehicleRoi")) : "0";
                String juuid = object.containsKey("uuid") ? String.valueOf(object.get("uuid")) : "";
                String jemail = object.containsKey("email") ? String.valueOf(object.get("email")) : "";
                String jmobno = object.containsKey("mobno") ? String.valueOf(object.get("mobno")) : "";
                String jintRate = object.containsKey("intRate") ? String.valueOf(object.get("intRate")) : "";
                String jminElgAmt = object.containsKey("minElgAmt") ? String.valueOf(object.get("minElgAmt")) : "";
                String jmaxElgAmt = object.containsKey("maxElgAmt") ? String.valueOf(object.get("maxElgAmt")) : "";
                String jminTenor = object.containsKey("minTenor") ? String.valueOf(object.get("minTenor")) : "";
                String jmaxTenor = object.containsKey("maxTenor") ? String.valueOf(object.get("maxTenor")) : "";
                String jparentSol = object.containsKey("parentSol") ? String.valueOf(object.get("parentSol")) : "";
                String jpan = object.containsKey("pan") ? String.valueOf(object.get("pan")) : "";
                String jproductCode = object.containsKey("productCode") ? String.valueOf(object.get("productCode")) : "";
                String jminProcChrg = object.containsKey("minProcChrg") ? String.valueOf(object.get("minProcChrg")) : "";
                String jprocFeePercent = object.containsKey("procFeePercent") ? String.valueOf(object.get("procFeePercent")) : "";
                String jtermsAndCondition = object.containsKey("termsAndCondition") ? String.valueOf(object.get("termsAndCondition")) : "";
                String jhint = object.containsKey("hint") ? String.valueOf(object.get("hint")) : "";

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "PRECARLOAN");
                intent.putExtra("TITLE", getResources().getString(R.string.percarLoantitle));

                intent.putExtra("newVhclMaxAmt", jnewVhclMaxAmt);
                intent.putExtra("usedVhclMaxAmt", jusedVhclMaxAmt);
                intent.putExtra("newVehicleRoi", jnewVehicleRoi);
                intent.putExtra("usedVehicleRoi", jusedVehicleRoi);
                intent.putExtra("uuid", juuid);
                intent.putExtra("email", jemail);
                intent.putExtra("mobno", jmobno);
                intent.putExtra("intRate", jintRate);
                intent.putExtra("minElgAmt", jminElgAmt);
                intent.putExtra("maxElgAmt", jmaxElgAmt);
                intent.putExtra("minTenor", jminTenor);
                intent.putExtra("maxTenor", jmaxTenor);
                intent.putExtra("parentSol", jparentSol);
                intent.putExtra("pan", jpan);
                intent.putExtra("productCode", jproductCode);
                intent.putExtra("minProcChrg", jminProcChrg);
                intent.putExtra("procFeePercent", jprocFeePercent);
                intent.putExtra("termsAndCondition", jtermsAndCondition);
                intent.putExtra("hint", jhint);
                startActivity(intent);
            }
        } else if (action.equalsIgnoreCase("checkPFMSEligiblity")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }else{
                // When AppState.getMpinSetupFlag() returns "Y", the set-MPIN prompt replaces the PFMS screen.
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "PFMS");
                    intent.putExtra("TITLE", getResources().getString(R.string.pfms));
                    startActivity(intent);
                }
            }
        } else if (action.equalsIgnoreCase("fetchExpiringCards")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }else {
                // The consent screen opens only when accntlist is present and AppState.getExpiringCards() is
                // non-empty. Otherwise the flow ends with nothing shown.
                if(object.containsKey("accntlist")){
                    AppState.setExpiringCards( (JSONArray) object.get("accntlist"));

                    if(AppState.getExpiringCards().size() > 0){
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "CARD_CONSENT");
                        intent.putExtra("TITLE", getResources().getString(R.string.card_consent));
                        startActivity(intent);
                    }
                }
            }
        } else if (action.equalsIgnoreCase("checkLEUserKYCcomplied")) {
            if (hasError()) {
                // With KYC_REDIRECT "Y" the dialog shows the reply's own errorMessage field, not
                // getErrorMessage().
                if(object.containsKey("KYC_REDIRECT") && String.valueOf(object.get("KYC_REDIRECT")).equalsIgnoreCase("Y")){
                    showKycError(getActivity(), String.valueOf(object.get("errorMessage")));
                }else{
                    showErrorOnUi(getErrorMessage());
                }
            }else {
                // existingSlab is kept for the later limit enhancement screen, where it is sent as
                // TYPE. If the key is absent, the previous value stays.
                if(object.containsKey("existingSlab")){
                    existingSlab = String.valueOf(object.get("existingSlab"));
                }

                requestService("getLimitEnhElgAcnts");
            }
        } else if (action.equalsIgnoreCase("getLimitEnhElgAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }else {
                // Setting requestType before getCustBasicdtls makes that reply open limit
                // enhancement instead of the sovereign dialog.
                AppState.setLimitEnhancementAccounts(object);
                requestType = "LIMIT_INCREASE";
                requestService("getCustBasicdtls");
            }
        } else if (action.equalsIgnoreCase("checkAsbaEligibility")) {
            if (hasError()) {
                // Same KYC redirect rule as the limit enhancement check: a "Y" flag shows the
                // reply's errorMessage in the update dialog.
                if(object.containsKey("KYC_REDIRECT") && String.valueOf(object.get("KYC_REDIRECT")).equalsIgnoreCase("Y")){
                    showKycError(getActivity(), String.valueOf(object.get("errorMessage")));
                }else{
                    showErrorOnUi(getErrorMessage());
                }
            }else {
                requestService("getAccountDetailAsba");
            }
        } else if (action.equalsIgnoreCase("getAccountDetailAsba")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }else {
                // The ASBA screen opens only when url is present. payload is passed as text, and
                // becomes "null" if it is absent.
                if(object.containsKey("url")){
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "ASBA");
                    intent.putExtra("TITLE", getResources().getString(R.string.asba));
                    intent.putExtra("URL", String.valueOf(object.get("url")));
                    intent.putExtra("PAYLOAD", String.valueOf(object.get("payload")));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Marks AppState.networkOk false before showing the dialog. The dialog is posted to the UI thread,
     * and only while the activity is alive and not finishing.
     */
    public void showKycError(Activity activity, final String message) {
        try {
            AppState.networkOk = false;

            if(activity != null && !activity.isFinishing()){
                activity.runOnUiThread(() -> showErrorDialog(activity, message));
            }
        } catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds and shows a non-cancelable dialog with UPDATE KYC and CANCEL buttons, bound to the
     * two static handlers below. When AppState.secureScreenEnabled is true, FLAG_SECURE is set on
     * the dialog's window after show(), which blocks screenshots and screen recording of the
     * dialog.
     */
    private void showErrorDialog(Activity activity, String message){
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("UPDATE KYC", ServiceSearchFragment::onUpdateKycConfirm)
                .setNegativeButton("CANCEL", ServiceSearchFragment::onUpdateKycCancel)
                .setCancelable(false)
                .show();

        if(AppState.secureScreenEnabled){
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Bound to the UPDATE KYC button. The alert dialog closes itself when either button is
     * pressed.
     */
    public static void onUpdateKycConfirm(DialogInterface dialog, int id) {
    }

    public static void onUpdateKycCancel(DialogInterface dialog, int id) {

    }

    /**
     * Adds fixed parameters for four outgoing actions to the given object and returns that same
     * object; any other action passes through unchanged. For example, getServiceDetails gains
     * SERVICE_CODE "TDSCERT" and TRAN_AMOUNT "0".
     */
    @SuppressWarnings("unchecked")
    @Override
    public JSONObject addRequestParams(String action, JSONObject object){
        if(action.equalsIgnoreCase("getLeadSubType")){
            object.put("CODE", "FOREX");
        }else if(action.equalsIgnoreCase("getLoanAcnts")){
            object.put("SERVICE_CODE", "HLINTCERT");
        }else if(action.equalsIgnoreCase("getServiceDetails")){
            object.put("SERVICE_CODE", "TDSCERT");
            object.put("TRAN_AMOUNT", "0");
        }else if(action.equalsIgnoreCase("checkLoanEligibility")){
            // The account number field is filled from AppState.getDefaultAccountNumber() as it stands.
            object.put("ACCOUNT_NUMBER", AppState.getDefaultAccountNumber());
        }

        return object;
    }

    // payload is "<title>@@@<Y|N>"
    @Override
    public void onAction(String action, String payload){
        // For example, "Mobile Recharge@@@N" splits into parts[0] "Mobile Recharge" and parts[1]
        // "N". A payload without the separator leaves one element, so reading parts[1] throws; the
        // catch below records the error and nothing opens.
        try{
            String[] parts = payload.split("@@@");

            // A row flagged "Y" while AppState.getMpinSetupFlag() is "Y" always goes to the set-MPIN prompt,
            // before any action-specific handling.
            if (parts[1].equalsIgnoreCase("Y") && AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
                return;
            }

            // Both recharge rows and every action starting with BILL_PAY open the bill screen. The
            // row title maps to a biller category: "Mobile Recharge" becomes "Mobile Prepaid",
            // "DTH Recharge" becomes "DTH", and other titles pass unchanged. Any action with the
            // BILL_PAY prefix is sent as OPEN "BILL_PAY", while MOBILE_PAY keeps its own name.
            if(action.equalsIgnoreCase("MOBILE_PAY") || action.startsWith("BILL_PAY")){
                String category = parts[0];
                if(category.equalsIgnoreCase("Mobile Recharge")){
                    category = "Mobile Prepaid";
                }else if(category.equalsIgnoreCase("DTH Recharge")){
                    category = "DTH";
                }

                String actionValue = action.startsWith("BILL_PAY") ? "BILL_PAY" : action;

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", actionValue);
                intent.putExtra("TITLE", parts[0]);
                intent.putExtra("BILL_CATEGORY", category);
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
            } else if(action.equalsIgnoreCase("MUTUAL_FUND")){
                // Branches that only call requestService continue in onServiceResponse, which
                // opens the screen once the reply arrives.
                requestService("chkMoneybloomSrvcAvail");
            } else if(action.equalsIgnoreCase("UPDATE_KYC")){
                requestService("getKYCDetailsNew");
            }  else if(action.equalsIgnoreCase("NSDL_ACNT_OPEN")){
                requestService("chkDematAccEligibility");
            }  else if(action.equalsIgnoreCase("ACNT_CAT_UP")){
                // The check at the top needs the row flag "Y". This branch and the similar ones
                // below check the MPIN setup flag for any row.
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else{
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "CATEGORY_CHANGE");
                    intent.putExtra("TITLE", getResources().getString(R.string.updatecattitle));
                    startActivity(intent);
                }
            } else if (action.equalsIgnoreCase("PDD_INSTANT_PAY")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "PDD_INSTANT_PAY");
                intent.putExtra("TITLE", getResources().getString(R.string.pdd_bill_pay));
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
            } else if(action.equalsIgnoreCase("REVOKECHQREQ")){
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "REVOKECHQREQ");
                intent.putExtra("TITLE", getResources().getString(R.string.revoke_cheque));
                startActivity(intent);
            } else if(action.equalsIgnoreCase("FORM15GH")){
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FORM15GH");
                intent.putExtra("TITLE", getResources().getString(R.string.form15gh));
                startActivity(intent);
            } else if(action.equalsIgnoreCase("CARDLESS_CASH")){
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "CARDLESS_CASH");
                intent.putExtra("TITLE", getResources().getString(R.string.cardless_cash));
                startActivity(intent);
            } else if (action.equalsIgnoreCase("VIRTUAL_ATM_REQ")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "VIRTUAL_ATM_REQ");
                intent.putExtra("TITLE", getResources().getString(R.string.lblVirtualAtmMenu1));
                startActivity(intent);
            } else if(action.equalsIgnoreCase("APYPAY")){
                requestService("ApyCheckAge");
            }else if(action.equalsIgnoreCase("MAXIMO")){
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FDMXOPEN");
                intent.putExtra("TITLE", getResources().getString(R.string.sib_maximo));
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
            }else if(action.equalsIgnoreCase("FOR_TRANSFER")){
                requestService("checkForEligibility");
            }else if(action.equalsIgnoreCase("PFMS")){
                requestService("checkPFMSEligiblity");
            }else if(action.equalsIgnoreCase("CARDCONSENT")){
                requestService("fetchExpiringCards");
            }else if(action.equalsIgnoreCase("LIMIT_ENHANCE")){
                requestService("checkLEUserKYCcomplied");
            }else if(action.equalsIgnoreCase("OFFERS")){
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "OFFERS");
                intent.putExtra("TITLE", this.getResources().getString(R.string.cashback_offers));
                startActivity(intent);
                // The host activity is finished right after the offers screen starts, so Back does
                // not return here. PIS_OPEN and FATCA do the same.
                this.getActivity().finish();
            }else if(action.equalsIgnoreCase("GOLDRENEWREQ")){
                requestService("getGoldRenewAcntList");
            }else if(action.equalsIgnoreCase("SOVGOLDBOND")){
                // serviceCode later selects the bond branch of getSGBKYCDetails. requestType "SGB"
                // makes the getCustBasicdtls reply show the sovereign dialog, and that dialog then
                // requests getSGBKYCDetails.
                serviceCode = action;
                requestType = "SGB";
                requestService("getCustBasicdtls");
            }else if(action.equalsIgnoreCase("TDS") || action.equalsIgnoreCase("TCS")){
                // TDS and TCS skip the customer details and the dialog. A successful
                // getServiceDetails requests getSGBKYCDetails directly, and serviceCode picks the
                // certificate screen.
                serviceCode = action;
                requestService("getServiceDetails");
            }else if(action.equalsIgnoreCase("PRECARLOAN")){
                requestService("checkLoanEligibility");
            } else if(action.equalsIgnoreCase("PIS_OPEN")){
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "PIS_OPEN");
                    intent.putExtra("TITLE", getResources().getString(R.string.pis_account_open));
                    startActivity(intent);
                    this.getActivity().finish();
                }
            }else if(action.equalsIgnoreCase("ASBA")){
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    requestService("checkAsbaEligibility");
                }
            }else if(action.equalsIgnoreCase("FATCA")){
               // When hasNreAccount() is false, only the message is shown and no screen opens.
               if(!hasNreAccount()){
                   showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
               }else {
                    Intent i = new Intent(getActivity(), PostLanding.class);
                    i.putExtra("OPEN", "FATCA");
                    i.putExtra("TITLE", this.getResources().getString(R.string.fatca_option));
                    i.putExtra("ACNT_NUMBER", "");
                    startActivity(i);
                    this.getActivity().finish();
               }
            }else if(action.equalsIgnoreCase("FOREX")){
                requestService("getLeadSubType");
            }else if(action.equalsIgnoreCase("HLINTCERT")){
                requestService("getLoanAcnts");
            }else if(action.equalsIgnoreCase("SONA")) {
                Intent intent = new Intent(getActivity(),WebHelpActivity.class);
                startActivity(intent);
            } else if(action.equalsIgnoreCase("MAILUPDATE")){
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else{
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "MAILUPDATE");
                    intent.putExtra("TITLE", getResources().getString(R.string.updateemailtitle));
                    startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
                }
            } else if(action.equalsIgnoreCase("RELATIONSHIP")){
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "RELATIONSHIP");
                intent.putExtra("TITLE", getResources().getString(R.string.emergency_contact));
                startActivity(intent);
            }  else if(action.equalsIgnoreCase("ONECARD")){
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else{
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "ONECARD");
                    intent.putExtra("TITLE", getResources().getString(R.string.creditcard));
                    startActivity(intent);
                }
            } else if(action.equalsIgnoreCase("SCLFEEPAY")){
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SCLFEEPAY");
                    intent.putExtra("TITLE", getResources().getString(R.string.selectinstitution));
                    startActivity(intent);
                }
            } else if(action.equalsIgnoreCase("CARS_TOKENIZATION")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "DEBIT_CARD");
                intent.putExtra("TITLE","Debit Card");
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
            }else {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", action);
                intent.putExtra("TITLE", parts[0]);
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    @Override
    public void onAccountChanged(HashMap<String, String> map) {

    }

    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Handles two results. A successful speech result writes the first recognised phrase into the
     * search field, and SearchWatcher then re-filters exactly as for typed text. An OK result from
     * any screen started with SERVICE_REQUEST copies its NEXT extra into this activity's result
     * and finishes it, which passes the value back to whatever started this search screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == AppConstants.REQUEST_SPEECH && resultCode == Activity.RESULT_OK) {
            if(intent != null) {
                ArrayList<String> speechText = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                searchEdit.setText(speechText.get(0));
            }
        }else if(requestCode == AppConstants.SERVICE_REQUEST && resultCode == Activity.RESULT_OK){
            Intent resultIntent = new Intent();
            resultIntent.putExtra("NEXT", intent.getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        }
    }

    /**
     * Shows one row per entry of the fragment's filtered list and turns an accepted row tap into
     * an onAction call on the listener.
     */
    public static class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        /**
         * The constructor stores the list it is given, which is the fragment's filteredItems.
         * Binding and getItemCount read it live.
         */
        public final ArrayList<ServiceItem> menuItems;
        public ServiceCallback listener;

        /**
         * Holds a row's text and its clickable container, looked up once for each inflated row.
         */
        public static class MenuViewHolder extends RecyclerView.ViewHolder {
            public TextView menuText;
            public LinearLayout menuLayout;

            public MenuViewHolder(View v) {
                super(v);
                menuText = v.findViewById(R.id.menu);
                menuLayout = v.findViewById(R.id.menuLayout);
            }
        }

        public MenuAdapter(ArrayList<ServiceItem> withChevrons, ServiceCallback listener) {
            menuItems = withChevrons;
            this.listener = listener;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to parent, because RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_search_sub, parent, false);

            return new MenuViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            // The row label comes from getClearanceDate(). The same value forms the title part of
            // the tap payload.
            holder.menuText.setTypeface(AppState.menuTypeface);
            holder.menuText.setText(menuItems.get(position).getClearanceDate());

            // The position is stored as the tag so one shared click handler can find the row.
            // Every list change calls notifyDataSetChanged, which rebinds the rows and refreshes
            // their tags.
            holder.menuLayout.setTag(position);
            holder.menuLayout.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View selected){
            // The tag holds the bound position as an Integer, unboxed here.
            int rowNbr = ((int) selected.getTag());

            String flagData;
            boolean selectedState = false;

            // Taps are dropped while BankingBaseFragment.isClickAllowed() returns false. Only an accepted
            // tap builds the "<title>@@@<Y|N>" payload, with Y taken from isSelected().
            if (BankingBaseFragment.isClickAllowed()) {
                selectedState = menuItems.get(rowNbr).isSelected();
                flagData = selectedState ? "Y" : "N";

                // getChequeNumber() supplies the action code that onAction dispatches on. For
                // example, a row whose getClearanceDate() is "DTH Recharge" and whose isSelected()
                // is false sends the payload "DTH Recharge@@@N".
                listener.onAction(menuItems.get(rowNbr).getChequeNumber(),
                    menuItems.get(rowNbr).getClearanceDate() + "@@@" + flagData);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the current size of the shared list, so the row count follows each re-filter
            // once notifyDataSetChanged runs.
            return menuItems.size();
        }
    }

    /**
     * Re-filters filteredItems on every text change, including text set from speech results.
     */
    public class SearchWatcher implements TextWatcher {
        /**
         * The view this watcher is attached to. onTextChanged acts only when its id is the search
         * field's.
         */
        public View searchView;

        public SearchWatcher(View view){
            searchView = view;
        }

        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change clears the list and rebuilds it. Blank or whitespace-only text restores
            // a fixed default set through addMatchingItems. Otherwise an item matches when the
            // lowercased join of getChequeNumber, getClearanceDate and getRemarks contains the
            // lowercased query. The query is not trimmed, so leading spaces stay part of it. For
            // example, typing "dth" keeps any item whose joined text contains "dth", including a
            // match that spans two joined fields.
            if (searchView.getId() == R.id.edt_search) {
                filteredItems.clear();
                if (String.valueOf(searchEdit.getText()).trim().equalsIgnoreCase("")) {
                    addMatchingItems("Mobile Recharge Recharge & Bills");
                    addMatchingItems("DTH Recharge Recharge & Bills");
                    addMatchingItems("Loan Against Deposit");
                    addMatchingItems("Deposits");
                    addMatchingItems("ATM PIN Reset");
                } else {
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem item = menuItems.get(i);
                        if ((item.getChequeNumber() + item.getClearanceDate() + item.getRemarks())
                                .toLowerCase()
                                .indexOf(searchEdit.getText().toString().toLowerCase()) > -1) {
                            filteredItems.add(item);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
                // With no matches the message appears and the list becomes INVISIBLE, not GONE, so
                // it keeps its space in the layout.
                if (filteredItems.size() > 0) {
                    noRecordText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noRecordText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    noRecordText.setText("Searched Item Not Found!");
                }
            }
        }
    }
}

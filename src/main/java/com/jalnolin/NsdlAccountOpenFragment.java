/*
 * Drives a demat-account opening screen: it lists the user's demat accounts from AppState in a
 * spinner, mirrors the chosen one into a read-only input, and on Proceed shows a SovereignDialog
 * before running a chain of service calls. Each success in onServiceResponse starts the next
 * request through validateAndProceed: validateTpAc, then checkUserKYCcomplied, getDebitCardAddress
 * and dematAccOrderRequest. addRequestParams fills each call from the input and from panFlag and
 * refNum saved by earlier steps. The last response becomes a URL opened with an ACTION_VIEW
 * intent, and an error at any step stops the chain with a message.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class NsdlAccountOpenFragment extends BankingBaseFragment implements ServiceCallback {
    public View rootView;
    public ServiceCallback listener;
    public int selectedIndex = 0;
    public int selectedSpinnerIndex = 0;
    public final long timeout = 5_000L;
    public ArrayList<LanguageOption> pendingRequests = new ArrayList<>();
    public final long eventTimeout = 500L;

    public TextView chooseDebitAcLabel;
    public TextInputEditText debitAcInput;
    public TextView availableBalance;
    public TextView balanceLabel;
    public TextInputLayout debitAcLayout;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;
    public Spinner debitSpinner;
    public LinearLayout buttonLayout;
    public LinearLayout balanceLayout;
    /**
     * Each entry has CODE set from the account's accountName and NAME from its accountNumber; the
     * spinner shows only NAME.
     */
    public ArrayList<HashMap<String,String>> accountList = new ArrayList<>();

    /**
     * Read from the SERVICE_CODE fragment argument in onCreateView.
     */
    public String serviceCode = "";

    /**
     * panFlag and refNum start empty and are filled from the checkUserKYCcomplied and
     * getDebitCardAddress responses. dematAccOrderRequest sends whatever they hold at that point,
     * so they stay empty if those responses lacked the keys.
     */
    public String panFlag = "";
    public String refNum = "";

    @Override
    public void handleOtpAction(String value) {

    }
    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
    }

    @Override
    public void onAction(String action,String value) {
        // Only OPEN_URL, matched ignoring case, is handled, and its value goes to openImageViewer;
        // any other action is ignored.
        if(action.equalsIgnoreCase("OPEN_URL")) openImageViewer(value);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // listener points at this fragment, which implements ServiceCallback itself.
        listener = this;
        // The fragment must be created with an arguments Bundle, or this call throws
        // NullPointerException.
        serviceCode = getArguments().getString("SERVICE_CODE");

        rootView = inflater.inflate(R.layout.lc_nsdl_acntopen_tab1, container, false);

        chooseDebitAcLabel = (TextView) rootView.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAcLabel.setTypeface(AppState.typefaceText);
        debitAcInput =  (TextInputEditText)rootView.findViewById(R.id.edt_debitAc);

        balanceLayout = rootView.findViewById(R.id.balanceLayout);
        balanceLabel = (TextView) rootView.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.balanceLabelTypeface);
        availableBalance = (TextView) rootView.findViewById(R.id.avlbalance);
        availableBalance.setTypeface(AppState.balanceTypeface);

        buttonLayout = rootView.findViewById(R.id.layout_button);
        debitAcLayout = (TextInputLayout) rootView.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.buttonTypeface);
        debitSpinner=  (Spinner) rootView.findViewById(R.id.debitSpinner);
        cancelButton = (AppCompatButton) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.buttonTypeface);
        proceedButton = (AppCompatButton) rootView.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonTypeface);

        proceedButton.setOnClickListener(this::onProceedClick);
        cancelButton.setOnClickListener(this::onCancelClick);

        // accountList is a field that outlives the view, so it is cleared before refilling to keep
        // a recreated view from listing accounts twice.
        accountList.clear();
        // With no demat accounts the list stays empty and the spinner gets no items.
        if(AppState.getDematAccounts()!=null && AppState.getDematAccounts().size()>0){
            for(JSONObject obj :AppState.getDematAccounts()){
                HashMap<String,String> map = new HashMap<>();
                map.put("CODE",String.valueOf(obj.get("accountName")));
                map.put("NAME",String.valueOf(obj.get("accountNumber")));
                accountList.add(map);
            }
        }
        // The spinner must be set up after accountList is filled, because its items are built from
        // the list once here.
        setupDebitAccountSpinner();
        // A null key listener makes the field read-only, so an account can only be picked through
        // the spinner.
        debitAcInput.setKeyListener(null);
        // Touching the field opens the spinner, and gaining focus hides the soft keyboard.
        debitAcInput.setOnTouchListener(this::onDebitAcTouch);
        debitAcInput.setOnFocusChangeListener((v,hasFocus)-> hideKeyboard(v,hasFocus));

        return rootView;
    }
    /**
     * Builds one SpinnerItem per account, titled with its NAME value, leaves only the first marked
     * selected, and writes each later selection back into debitAcInput.
     */
    public final void setupDebitAccountSpinner(){
        setSpinnerPopupWidth(debitSpinner);
        final ArrayList<SpinnerItem> spinnerItems= new ArrayList<SpinnerItem>();
        for(HashMap<String,String> map :accountList){
            SpinnerItem item = new SpinnerItem();
            item.setTitle(map.get("NAME"));
            item.setSubtitle("");
            item.setSelected(true);
            if(spinnerItems.size()==0) item.setSelected(true);
            else item.setSelected(false);
            spinnerItems.add(item);
        }
        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items,spinnerItems);
        debitSpinner.setAdapter(adapter);
        debitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The chosen text is read from the row view's tvSelect label, not from
                // accountList, and copied into the input that every request reads.
                String selectedAccountname = ((TextView)view.findViewById(R.id.tvSelect)).getText().toString();
                getDebitAcInput(NsdlAccountOpenFragment.this).setText(selectedAccountname);

                // Leaves one item marked: with items A, B and C and pos 2, only C ends selected,
                // and notifyDataSetChanged then redraws the rows.
                for(int i=0;i<spinnerItems.size();i++){
                    if(pos==i) spinnerItems.get(pos).setSelected(true);
                    else spinnerItems.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Static accessor that the anonymous selection listener uses to reach debitAcInput.
     */
    public static TextInputEditText getDebitAcInput(NsdlAccountOpenFragment nsdlAccountOpenFragment) {
        return nsdlAccountOpenFragment.debitAcInput;
    }

    /**
     * Acts only when the view gains focus, so losing focus does nothing; the null check covers a
     * missing input method service.
     */
    public static void hideKeyboard(View v, boolean hasFocus){
        if(hasFocus) {
            InputMethodManager im =(InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
    /**
     * Only getAccountBalance and validateTpAc check for a blank account, and for those a blank
     * input shows a message on the field and makes no request. Every other action, such as the
     * later chain steps, goes straight to requestService.
     */
    public final void validateAndProceed(String action){
        if(action.equalsIgnoreCase("getAccountBalance")) {
            if (debitAcInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Account", debitAcInput);
                return;
            }
        }
        else if(action.equalsIgnoreCase("validateTpAc")) {
            if (String.valueOf(debitAcInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Account Number cannot be blank", debitAcInput);
                return;
            }
        }

            requestService(action);
    }
    @Override
    public JSONObject addRequestParams(String action,JSONObject request) {
        // Adds the fields each action needs, with spaces removed from the account number, so 1234
        // 5678 becomes 12345678. An unknown action returns the request unchanged.
        if (action.equalsIgnoreCase("getAccountBalance")) request.put("ACC_NUM", String.valueOf(debitAcInput.getText()).replace(" ", ""));
        else if (action.equalsIgnoreCase("validateTpAc")) request.put("AC_NO", String.valueOf(debitAcInput.getText()).replace(" ", ""));
        else if (action.equalsIgnoreCase("checkUserKYCcomplied")) {
            request.put("ACCOUNT_NUMBER", String.valueOf(debitAcInput.getText()).replace(" ", ""));
            request.put("PAN", AppState.dematPan);
        }
        else if (action.equalsIgnoreCase("getDebitCardAddress")) { request.put("ACNT_NUMBER", String.valueOf(debitAcInput.getText()).replace(" ", "")); }
        else if (action.equalsIgnoreCase("dematAccOrderRequest")) {
            // The last step sends panFlag and refNum saved from earlier responses, the demat PAN
            // and reference number from AppState, and a fixed consent text.
            request.put("ACCOUNT_NUMBER", String.valueOf(debitAcInput.getText()).replace(" ", ""));
            request.put("PAN", AppState.dematPan);
            request.put("_refNum", AppState.dematRefNum);
            request.put("PANFLAG", panFlag);
            request.put("REF_NUM", refNum);
            request.put("TERMS", "I confirm that I have consented for opening of Demat Account electronically through Computer/ tablet/mobile phone/any electronic device based on my Existing to Bank KYC maintained with Northwind Financial Corp.");

        }
        return request;
    }
    @Override
    public void onServiceResponse(String action,JSONObject response) {
        // The session is checked first, so if the user is logged out every action ends in a
        // session-expired message. Otherwise each chain step calls validateAndProceed for the next
        // one on success. Any exception is recorded to Crashlytics and not rethrown, which also
        // ends the chain.
        try{
            if(!AppState.isLoggedIn()){
                showSessionExpiredOnUi();
                return;
            }
            if (action.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) showErrorOnUi(getErrorMessage());
                else {
                    // showBalance changes views, so it is posted to the UI thread.
                    getActivity().runOnUiThread( ()->showBalance(response));
                }
            }
            else if(action.equalsIgnoreCase("validateTpAc")){
                if(hasError()) {
                    showErrorOnUi(getErrorMessage());
                    return;
                }
                // An account whose SCHEME_CODE is SBNRO or SBNRE, in any letter case, stops here
                // with a message instead of moving on to the KYC check.
                if (String.valueOf(response.get("SCHEME_CODE")).equalsIgnoreCase("SBNRO") || String.valueOf(response.get("SCHEME_CODE")).equalsIgnoreCase("SBNRE")){
                    showErrorOnUi("Online Demat Account opening - NSDL  is  available for Resident Individual accounts with Mode of Operation as \"Self\"");
                    return;
                }
                validateAndProceed("checkUserKYCcomplied");
            }
            else if(action.equalsIgnoreCase("checkUserKYCcomplied")){
                if(hasError()){
                    // The failure is logged to analytics before the message is shown; a success
                    // also logs an event before moving on.
                    logPanFailure(getErrorMessage());
                    showErrorOnUi(getErrorMessage());
                }
                else {
                    logPanSuccess();
                    // If panFlag is absent, the field keeps its earlier value, which is empty on a
                    // first run.
                    if (response.containsKey("panFlag")) {
                        String value = String.valueOf(response.get("panFlag"));
                        this.panFlag = String.valueOf(response.get("panFlag"));}
                    validateAndProceed("getDebitCardAddress");
                }
            }else if(action.equalsIgnoreCase("getDebitCardAddress")){
                if(hasError()) showErrorOnUi(getErrorMessage());
                else {
                    // If REF_NUM is absent, refNum keeps its earlier value, which is empty on a
                    // first run.
                    if (response.containsKey("REF_NUM")) {
                    String value = String.valueOf(response.get("REF_NUM"));
                    this.refNum = String.valueOf(response.get("REF_NUM"));}
                    validateAndProceed("dematAccOrderRequest");
                }
            }else if(action.equalsIgnoreCase("dematAccOrderRequest")){
                if(hasError()) showErrorOnUi(getErrorMessage());
                else {
                    String url="";
                    // The URL is built only when both refNum and aesKey are present; otherwise an
                    // error message is shown and nothing is opened.
                    if (response.containsKey("refNum") && response.containsKey("aesKey")) {
                        // With pinLength 1 the path is appended directly to baseUrl, and for any
                        // other value a slash is put in front of it. refNum R and aesKey K give
                        // baseUrl + /NSDLUrlProcessor?refNum=R&aesKey=K in the second case.
                        if (AppState.pinLength == 1) url =AppState.baseUrl + "NSDLUrlProcessor?refNum=" + String.valueOf(response.get("refNum")) +"&aesKey=" + String.valueOf(response.get("aesKey"));
                        else url =AppState.baseUrl + "/NSDLUrlProcessor?refNum=" + String.valueOf(response.get("refNum")) +"&aesKey=" + String.valueOf(response.get("aesKey"));
                    } else {
                        showErrorOnUi("Unable to process your request. Please try again later.");
                        return;
                    }
                    // The URL is handed to an app that handles ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                }
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Records the error text under PAN_ERROR in an analytics event; a failure while logging is
     * sent to Crashlytics so it does not interrupt the response handling.
     */
    public final void logPanFailure(String errorMessage) {
        try{
            Bundle bundle = new Bundle();
            bundle.putString("PAN_ERROR", errorMessage);
            analytics.logEvent("KYC_PAN_NSDL_Verification_Failure", bundle);
        }catch(Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final void logPanSuccess() {
        try{
            Bundle bundle = new Bundle();
            bundle.putString("PAN_SUCCESS", "success");
            analytics.logEvent("KYC_PAN_NSDL_Verification_Success", bundle);
        }catch(Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows the balance row and sets its text to a fixed prefix followed by AvailBal passed
     * through formatAmount.
     */
    private void showBalance(JSONObject response) {
        balanceLayout.setVisibility(View.VISIBLE);
        String balance = " ` " + formatAmount(String.valueOf(response.get("AvailBal")));
        availableBalance.setText(balance);
    }
    /**
     * NEXT starts the chain with validateTpAc; any other value closes the activity.
     */
    private void onDialogAction(String value) {
        if (value.equalsIgnoreCase("NEXT")){
            validateAndProceed("validateTpAc");
        }else{
            getActivity().finish();
        }
    }

    private void showPinDialog() {
            SovereignDialog dialog = SovereignDialog.newInstance();
            dialog.setListener(this::onDialogAction);
            dialog.setCancelable(false);
            // The dialog is not cancelable, so it closes only through its listener, which calls
            // onDialogAction.
            dialog.show(getActivity().getSupportFragmentManager(), "NSDL");
    }
    private void onProceedClick(View v) {
        // Proceed only shows the dialog, and requests start from onDialogAction; nothing happens
        // unless BankingBaseFragment.isClickAllowed() permits it.
        if(BankingBaseFragment.isClickAllowed()){
            getActivity().runOnUiThread(()->showPinDialog());
        }
    }

    private void onCancelClick(View v) {
        if(BankingBaseFragment.isClickAllowed()) {
            getActivity().finish();
        }
    }
    private boolean onDebitAcTouch(View view, MotionEvent motionEvent) {
        try{
            // On a finger lift, when clicks are allowed, opens the spinner and returns true to
            // consume the event. Otherwise it returns false, so the field handles the touch as
            // usual, such as by taking focus.
            if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                if(BankingBaseFragment.isClickAllowed()){
                    debitSpinner.performClick();
                    return true;
                }
            }
        }catch(Exception ex){}
        return false;
    }
}

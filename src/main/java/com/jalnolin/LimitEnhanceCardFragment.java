/*
 * Collects a debit card number, expiry month and year, and PIN against a chosen debit account,
 * then runs a two-request flow that moves the user's limit slab. Submit calls
 * validateAndRequest("validateLimitEnhanceDebitCard"), which checks the fields before
 * requestService; addRequestParams fills each request's parameters, and onServiceResponse routes
 * each reply by action name. A successful card validation sets flowStep to "3" and sends
 * changeUserLimit, whose outcome is posted as a sticky PaymentResultEvent carrying summaryRows.
 * The expiry fields cannot be typed into: touching them opens month and year spinners whose item
 * lists are built on first use.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.poovam.pinedittextfield.LinePinField;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Relies on inherited members for the request cycle and UI helpers, such as requestService,
 * flowStep, hasError, getErrorMessage, isClickAllowed, populateAccountSpinner and the show...OnUi
 * methods, so they must be read together with this class.
 */
public class LimitEnhanceCardFragment extends BankingBaseFragment {

    // ── Service-specific fields ─────────────────────────────────────────
    public TextInputEditText expiryYearInput;
    public TextInputEditText expiryMonthInput;
    public TextView titleView;
    /**
     * Holds the PIN visibility state; each toggle passes it to toggleLinePinVisibility and stores
     * the value that call returns.
     */
    public boolean pinVisible=true;
    public TextInputLayout debitAccountLayout;
    public TextInputEditText debitAccountInput;
    public Spinner debitAccountSpinner;
    public TextInputEditText cardNumberInput;
    public LinePinField pinView;
    public AppCompatButton submitButton;
public Spinner monthSpinner,yearSpinner;

    /**
     * Both lists stay empty until their expiry field is first touched, and that emptiness is the
     * only check that decides whether to build them; nothing here clears them, so they are built
     * once.
     */
    public ArrayList<SpinnerItem> monthItems=new ArrayList<SpinnerItem>();
    public ArrayList<SpinnerItem> yearItems=new ArrayList<SpinnerItem>();

    public RelativeLayout debitCardLayout;
    public TextView debitCardLabel,cardNumberLabel,expiryLabel,pinLabel;
    public ImageView debitCardImage;
    public ImageView showPinButton;
    /**
     * Read from the SERVICE_CODE argument and sent back in a ServiceCodeEvent when the OK button
     * of showErrorDialog is pressed.
     */
    public String serviceCode="";
    /**
     * Rows of LABEL/VALUE maps, refilled by buildSummaryRows and handed both to the confirm sheet
     * and to the result event.
     */
    public ArrayList<HashMap<String,String>> summaryRows = new ArrayList<>();

    // ── Lifecycle ───────────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.debitcard_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be present here; TYPE, EMAIL_ID, CURRENT_SLAB and UPDATED_SLAB are
        // read from the same bundle later in the flow.
        serviceCode=getArguments().getString("SERVICE_CODE");

        titleView=view.findViewById(R.id.lblscreen_title );
        titleView.setTypeface(AppState.fontMedium);

        debitAccountLayout=view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.fontRegular);
        debitAccountInput=view.findViewById(R.id.edt_debitAc);
        debitAccountSpinner=view.findViewById(R.id.debitSpinner);

        cardNumberLabel=view.findViewById(R.id.lblcardNumber);
        cardNumberLabel.setTypeface(AppState.fontRegular);
        expiryLabel=view.findViewById(R.id.lblexpiry);
        expiryLabel.setTypeface(AppState.fontRegular);
        pinLabel=view.findViewById(R.id.lblcardPin);
        pinLabel.setTypeface(AppState.fontRegular);
        debitCardLayout=view.findViewById(R.id.debitCard);
        debitCardLabel=view.findViewById(R.id.lbldebitCard);
        debitCardLabel.setTypeface(AppState.fontRegular);
        submitButton=view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.fontRegular);

        debitCardImage=view.findViewById(R.id.imgdebitCard);

        cardNumberInput=view.findViewById(R.id.cardNumber);
        cardNumberInput.setTextSize( 13 );
        // The watcher moves focus to the expiry month field once 16 characters have been entered.
        cardNumberInput.addTextChangedListener( new CardFieldWatcher(cardNumberInput) );
        expiryLabel=view.findViewById(R.id.lblexpiry);
        expiryLabel.setTypeface(AppState.fontRegular);
        expiryYearInput=view.findViewById(R.id.edt_expiry1);
        expiryMonthInput=view.findViewById(R.id.edt_expiry2);
        pinLabel=view.findViewById(R.id.lblcardPin);
        pinLabel.setTypeface(AppState.fontRegular);
        pinView=view.findViewById(R.id.cardPinView);
        pinView.setLongClickable(false);
        showPinButton=view.findViewById(R.id.showcardPin);
        showPinButton.setOnClickListener( this::onCardPinVisibilityToggled );
        submitButton.setOnClickListener( this::onSubmitClicked );

        yearSpinner=view.findViewById(R.id.yearSpinner);
        monthSpinner=view.findViewById(R.id.monthSpinner);

        // Both setup calls only remove keyboard input and attach listeners; the spinner items are
        // created later, on the first touch.
        setupYearField();
        setupMonthField();
        // First fills the account spinner from the cached profile; a getLimitEnhElgAcnts reply
        // repeats this call with the server result in place of the profile.
        loadSavingsAccounts(debitAccountLayout, debitAccountInput, debitAccountSpinner, "", AppState.getProfile());
        setSpinnerPopupWidth(debitAccountSpinner);

    }

    // ── Request parameters ──────────────────────────────────────────────

    @Override
    public JSONObject addRequestParams(String action, JSONObject baseParams) {
        // Called once per outgoing action and adds fields to the same baseParams object it
        // returns; any action not listed here passes through unchanged.
        if( action.equalsIgnoreCase( "getLimitEnhElgAcnts" ) ){
            String ipAddress = NetworkUtils.getIpAddress( true );
            String clientIp = ipAddress == null || ipAddress.trim().equalsIgnoreCase( "" ) ? "0.0.0.0" : ipAddress;
            baseParams.put( ParamKeys.CUSTOMER_ID, AppState.getCustomerId() );
            baseParams.put( "CLIENT_IP", clientIp );
        } else if( action.equalsIgnoreCase( "validateLimitEnhanceDebitCard" ) ){
            // Spaces are removed from the displayed account text, so "1234 5678" is sent as
            // "12345678".
            baseParams.put( "ACNT_NUMBER", String.valueOf( debitAccountInput.getText() ).replace( " ", "" ) );
            baseParams.put( "DEBITCARD_NUM", cardNumberInput.getText().toString() );
            // Expiry is sent as year followed by month
            baseParams.put( "EXPIRY", "" + expiryYearInput.getText() + expiryMonthInput.getText() );
            // Only the encrypted output of CryptoUtil goes into the request; the PIN as typed is
            // never placed in the parameters.
            baseParams.put( "ATM_PIN", new CryptoUtil().encryptWithPublicKeyString( String.valueOf( pinView.getText() ) ) );
        } else if( action.equalsIgnoreCase( "changeUserLimit" ) ){
            // Switch to the other slab
            if( getArguments().getString( "TYPE" ).equalsIgnoreCase( "RETAILBOUQ" ) ){
                baseParams.put( "SLAB", "GOLDBOUQ" );
            } else if( getArguments().getString( "TYPE" ).equalsIgnoreCase( "GOLDBOUQ" ) ){
                baseParams.put( "SLAB", "RETAILBOUQ" );
            }
        }
        return baseParams;
    }


    // ── Response handling ───────────────────────────────────────────────

    @Override
    public void onServiceResponse(String action, JSONObject result) {
        // Replies are handled only in demo mode or while a session or customer name exists;
        // otherwise the session-expired screen is shown.
        if( AppState.isDemoMode() || AppState.getSession() != null || AppState.getCustomerName() != null )
        {
            if( action.equalsIgnoreCase( "getLimitEnhElgAcnts" ) ){
                if( hasError() ){
                    // This dialog's OK button finishes the activity, because the screen cannot
                    // continue without eligible accounts.
                    showErrorDialogIfActive( getErrorMessage() );
                } else {
                        // The spinner views are touched, so the work runs on the UI thread; the
                        // static accessors reach the fragment's fields from inside the Runnable.
                        getActivity().runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                loadSavingsAccounts(getDebitAccountLayout(LimitEnhanceCardFragment.this), getDebitAccountInput(LimitEnhanceCardFragment.this), getDebitAccountSpinner(LimitEnhanceCardFragment.this), "", result);
                            }
                        });
                }
            }
            else if( action.equalsIgnoreCase( "validateLimitEnhanceDebitCard" ) ){
                if( hasError() ){
                    showErrorOnUi( getErrorMessage() );
                } else {
                    // flowStep must be "3" before changeUserLimit is sent, because its reply is
                    // routed by this value: "1" opens the confirm sheet, "2" goes to the next-step
                    // handler, and anything else is treated as the final result.
                    flowStep = "3";
                    // validateAndRequest applies no checks to changeUserLimit, so this goes
                    // straight to requestService.
                    validateAndRequest( "changeUserLimit" );
                }
            }
            else if( action.equalsIgnoreCase( "changeUserLimit" ) ){
                if( hasError() )
                {
                    // The match is case-insensitive because the message is upper-cased before the
                    // substring search.
                    if( result.containsKey( "errorMessage" ) &&
                            (String.valueOf( result.get( "errorMessage" ) ).toUpperCase().contains( "MPIN HAS BEEN BLOCKED" )
                            || String.valueOf( result.get( "errorMessage" ) ).toUpperCase().contains( "MPIN IS LOCKED" )) )
                    {
                        showMpinBlockedOnUi();
                    }
                    else if( !flowStep.equalsIgnoreCase( "3" ))
                    {
                        showErrorOnUi( getErrorMessage() );
                    }
                    else if( !isFinalResponse() )
                    {
                        if( flowStep.equalsIgnoreCase( "3" ))
                            showConfirmMessageOnUi( getErrorMessage() );
                        else showErrorOnUi( getErrorMessage() );

                    }
                    else
                    {
                        // A final error closes any open dialog and posts a result screen: it uses
                        // the server's responseCode and errorMessage when present, and otherwise
                        // status "F" with the generic error text.
                        dismissActiveDialog();
                        if( result.containsKey( "responseCode" ) )
                        {
                            String transactionSrNoStatus = "";
                            if( result.containsKey( "errorMessage" ) )
                                transactionSrNoStatus = String.valueOf( result.get( "errorMessage" ) );
                            showResultScreen( String.valueOf( result.get( "responseCode" ) ), transactionSrNoStatus );
                        }
                        else  showResultScreen( "F", getErrorMessage() );
                    }
                }
                else if(flowStep.equalsIgnoreCase("1"))
                {
                    // The rows are rebuilt just before the confirm sheet is shown, so it reflects
                    // the current arguments and AppState values.
                    buildSummaryRows();
                    showConfirmSheetOnUi(summaryRows, result, false, false, action, "TRANSACTION");
                }
                else if(flowStep.equalsIgnoreCase( "2" )) handleFrmNextStepTxnOnUi(result, action);
                else {
                    // Any step other than "1" or "2" is treated as the completed change; the rows
                    // are rebuilt so the result screen can list them.
                    buildSummaryRows();
                    dismissActiveDialog();

                    // Success needs a successMessage key. It sets AppState.limitUpdated, and the
                    // server's responseCode chooses the heading, for example "S" gives
                    // "Successful!!".
                    if( result.containsKey( "successMessage" ) ){
                        AppState.limitUpdated = true;
                        String transactionSrNoStatus = String.valueOf( result.get( "successMessage" ) );
                        showResultScreen( String.valueOf( result.get( "responseCode" ) ), transactionSrNoStatus );
                    }
                    else showErrorDialog( AppConstants.MSG_REQUEST_FAILED );
                }
            }
            else if( action.equalsIgnoreCase( "generateFinTxnOtp" ) && hasError() ){
                showErrorOnUi( getErrorMessage() );
            }
        }
        else
        {

            showSessionExpiredOnUi();
        }
    }

    @Override
    public void handleOtpAction(String otp) {
    }

    // ── Summary row builder ─────────────────────────────────────────────

    public final void buildSummaryRows(){
        // Clearing first keeps repeated calls from piling up rows; the five rows are always added
        // in the same order: customer ID, account name, email, current slab, updated slab.
        summaryRows.clear();
        HashMap<String,String> customerIdRow = new HashMap<>();
        customerIdRow.put( "LABEL", getResources().getString(R.string.customer_id) );
        customerIdRow.put( "VALUE", AppState.getCustomerId() );
        summaryRows.add( customerIdRow );

            HashMap<String,String> accountNameRow = new HashMap<>();
            accountNameRow.put( "LABEL", getResources().getString(R.string.account_name) );
            accountNameRow.put( "VALUE", AppState.getAccountName());
            summaryRows.add( accountNameRow );

            HashMap<String,String> emailRow = new HashMap<>();
            emailRow.put( "LABEL", getResources().getString(R.string.email_id) );
            // These values come from the fragment arguments, so a missing key gives a row with a
            // null VALUE.
            emailRow.put( "VALUE", getArguments().getString("EMAIL_ID") );
            summaryRows.add( emailRow );

        HashMap<String,String> currentSlabRow = new HashMap<>();
        currentSlabRow.put( "LABEL", getResources().getString(R.string.current_slab) );
        currentSlabRow.put( "VALUE", getArguments().getString("CURRENT_SLAB") );
        summaryRows.add( currentSlabRow );
        HashMap<String,String> updatedSlabRow = new HashMap<>();
        updatedSlabRow.put( "LABEL", getResources().getString(R.string.updated_slab) );
        updatedSlabRow.put( "VALUE", getArguments().getString("UPDATED_SLAB") );
        summaryRows.add( updatedSlabRow );


    }


    /**
     * The dialog is built on the UI thread and cannot be cancelled, so it closes only through OK,
     * which posts a sticky ServiceCodeEvent with serviceCode. FLAG_SECURE is set when
     * AppState.secureScreen is on, and any exception, including a missing activity, is recorded to
     * Crashlytics instead of being thrown.
     */
    public void showErrorDialog(String message) {
        try {
            getActivity().runOnUiThread(() -> {
                Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setTitle( getResources().getString( R.string.app_name ) )
                        .setMessage(message)
                        .setPositiveButton("OK", (di, which) -> {
                            EventBus.getDefault().postSticky(new ServiceCodeEvent( serviceCode ));
                        })
                        .setCancelable(false)
                        .show();
                if( AppState.secureScreen ) dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE );
            });
        } catch (Exception ex) { FirebaseCrashlytics.getInstance().recordException(ex); }
    }


    /**
     * Only card validation is checked. The checks run in order and the first failure shows its
     * message and stops, so an empty card field reports "Card Number cannot be blank" even when
     * the expiry is also empty. Every other action goes straight to requestService.
     */
    public final void validateAndRequest( String action ){

        if( action.equalsIgnoreCase( "validateLimitEnhanceDebitCard" ) ){

            if(String.valueOf(cardNumberInput.getText()).length()==0){
                showErrorOnUi("Card Number cannot be blank");
            }else if(cardNumberInput.getText().toString().length()<16) {
                showErrorOnUi("Invalid Card Number");
            }else if(String.valueOf(expiryMonthInput.getText()).equalsIgnoreCase("")){
               // The expiry messages are tied to the specific input they concern, unlike the card
               // messages, which use the general error display.
               showTextInputMessageOnUi("Please enter card expiry details",expiryMonthInput);
            }else if(String.valueOf(expiryMonthInput.getText()).length()<2){
                showTextInputMessageOnUi("Invalid Expiry Month",expiryMonthInput);
            }else if(String.valueOf(expiryYearInput.getText()).equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please enter card expiry details",expiryYearInput);
            }else if(String.valueOf(expiryYearInput.getText()).length()<2){
                showTextInputMessageOnUi("Invalid Expiry Year",expiryYearInput);
            } else requestService(action);
        }else requestService(action);
    }




    public final void logAndReport(String status ){
        try {
            new Bundle();
        } catch( Exception ex ) {
            FirebaseCrashlytics.getInstance().recordException( ex );
        }
    }

    /**
     * Posts the transaction result to the shared result screen.
     */
    public final void showResultScreen(String status, String srNoOrMsg ){
        // Both AppState flags are set before the event is posted, so anything that reacts to the
        // event already sees them set.
        AppState.resultShown = true;

        AppState.resultPosted = true;
        String topMsg = "";
        // The status match ignores case: "s" gives "Successful!!", "P" gives "Pending!", and any
        // other value gives "Sorry Try Again!".
        if( status.equalsIgnoreCase( "S" ) ) topMsg = "Successful!!";
        else if( status.equalsIgnoreCase( "P" ) ) topMsg = "Pending!";
        else topMsg = "Sorry Try Again!";

        logAndReport( status );

        // The event carries the status, the heading, the server text and summaryRows under the tag
        // "LIMIT_ENHANCE#@#"; it is posted sticky, so a subscriber that registers later still
        // receives it.
        PaymentResultEvent resEvent = new PaymentResultEvent( "", status, topMsg, srNoOrMsg, summaryRows, Boolean.FALSE, "LIMIT_ENHANCE#@#", null );
        EventBus.getDefault().postSticky( resEvent );
    }

    /**
     * The keyboard is hidden using the given view's window token; context must not be null because
     * getSystemService is called on it.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> m) {
        // No secondary action on account change for this fragment
    }

    /**
     * An inner class, so it can reach the enclosing fragment. It reacts by the id of the view it
     * was built with, and only onTextChanged does any work.
     */
    public class CardFieldWatcher implements TextWatcher {

        public View v;

        public CardFieldWatcher(View view) {
            v = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before,
                                  int count) {

            int id = v.getId();
            if (id == R.id.cardNumber) {
                // When the card number reaches exactly 16 characters, the keyboard is hidden and
                // focus jumps to the expiry month field.
                if (String.valueOf(getCardNumberInput(LimitEnhanceCardFragment.this).getText()).length() == 16) {
                    hideKeyboard(getActivity(), getCardNumberInput(LimitEnhanceCardFragment.this));
                    getExpiryMonthInput(LimitEnhanceCardFragment.this).requestFocus();
                }
            } else if (id == R.id.cardPinView) {
                // Hides the keyboard once four PIN characters have been entered.
                if (String.valueOf(getPinView(LimitEnhanceCardFragment.this).getText()).length() == 4) {
                    hideKeyboard(getActivity(), getPinView(LimitEnhanceCardFragment.this));
                }
            }
        }
    }

    /**
     * These static accessors return fields of the given fragment; the watcher, Runnable and
     * spinner listeners call them.
     */
    public static TextInputEditText getExpiryMonthInput(LimitEnhanceCardFragment m2cashWithdrawalFragment) {
        return m2cashWithdrawalFragment.expiryMonthInput;
    }

    public static TextInputEditText getExpiryYearInput(LimitEnhanceCardFragment m2cashWithdrawalFragment) {
        return m2cashWithdrawalFragment.expiryYearInput;
    }

    public static TextInputLayout getDebitAccountLayout(LimitEnhanceCardFragment m2cashWithdrawalFragment) {
        return m2cashWithdrawalFragment.debitAccountLayout;
    }

    public static TextInputEditText getDebitAccountInput(LimitEnhanceCardFragment m2cashWithdrawalFragment) {
        return m2cashWithdrawalFragment.debitAccountInput;
    }

    public static Spinner getDebitAccountSpinner(LimitEnhanceCardFragment m2cashWithdrawalFragment) {
        return m2cashWithdrawalFragment.debitAccountSpinner;
    }

    public static TextInputEditText getCardNumberInput(LimitEnhanceCardFragment m2cashWithdrawalFragment) {
        return m2cashWithdrawalFragment.cardNumberInput;
    }

    public static LinePinField getPinView(LimitEnhanceCardFragment m2cashWithdrawalFragment) {
        return m2cashWithdrawalFragment.pinView;
    }

    private void onCardPinVisibilityToggled(View v) {
        // ── Ignore rapid repeated clicks ──
        if (!isClickAllowed()) return;

        // The helper receives the current state and returns the new one, which is stored so the
        // next tap reverses it.
        pinVisible = toggleLinePinVisibility(pinVisible,
                showPinButton,
                pinView);
    }

    private void onSubmitClicked(View v) {
        // ── Ignore rapid repeated clicks ──
        if (!isClickAllowed()) return;


        // Always starts with card validation; changeUserLimit is sent only after that reply
        // succeeds.
        validateAndRequest( "validateLimitEnhanceDebitCard" );
    }

    public final void setupMonthField() {
        // Removing the key listener stops typing, so the field changes only through the month
        // spinner's selection listener.
        expiryMonthInput.setKeyListener(null);
        // Monitor touch events to display the month dropdown
        expiryMonthInput.setOnTouchListener(this::onMonthFieldTouched);
        // The static focus handler hides the keyboard whenever the field gains focus, for example
        // when the card watcher moves focus here.
        expiryMonthInput.setOnFocusChangeListener(LimitEnhanceCardFragment::onMonthFieldFocusChanged);
    }


    public final void setupYearField(){
        expiryYearInput.setKeyListener(null);
        // Monitor touch events to display the year dropdown
        expiryYearInput.setOnTouchListener(this::onYearFieldTouched);
        expiryYearInput.setOnFocusChangeListener(LimitEnhanceCardFragment::onYearFieldFocusChanged);
    }

    /**
     * Static because it uses only the view it is given; the null check covers a context that
     * returns no input manager.
     */
    public static void onMonthFieldFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void onYearFieldFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the spinner only on ACTION_UP and when isClickAllowed passes, and returns true to
     * consume that event. Other events, or an exception, return false and are left to the field's
     * normal handling.
     */
    private boolean onYearFieldTouched(View view, MotionEvent event) {
        try {
            // Check if the action is "UP"
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    // Populate the year list on first use, then open the dropdown
                    if (yearItems.size() == 0) {

                        // The list must be built before performClick so the spinner has an adapter
                        // to show.
                        populateYearSpinner();
                        yearSpinner.performClick();

                    } else {
                        yearSpinner.performClick();
                    }

                    return true; // Consume touch event

                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    private boolean onMonthFieldTouched(View view, MotionEvent event) {
        try {
            // Check if the action is "UP"
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    // Populate the month list on first use, then open the dropdown
                    if (monthItems.size() == 0) {

                        populateMonthSpinner();
                        monthSpinner.performClick();

                    } else {
                        monthSpinner.performClick();
                    }

                    return true; // Consume touch event

                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    /**
     * Shows the dialog only while the activity exists and is not finishing. OK returns RESULT_OK
     * with NEXT set to HOME_LAND and closes the activity.
     */
    public void showErrorDialogIfActive(String message) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> {
                    Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                            .setTitle( getResources().getString( R.string.app_name ) )
                            .setMessage(message)
                            .setPositiveButton("OK", (di, which) -> {
                                Intent intent = new Intent();
                                intent.putExtra("NEXT", "HOME_LAND");
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            })
                            .setCancelable(false)
                            .show();
                    if( AppState.secureScreen ) dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
                });
            }
        } catch (Exception ex) { FirebaseCrashlytics.getInstance().recordException(ex); }
    }

    @Override
    public void setSpinnerPopupWidth(Spinner spinner){
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            float density = metrics.density;
            // The dropdown is the screen width minus 64dp; for example 1080px at density 3 gives
            // 1080 - 192 = 888px.
            int width = (int) ((screenWidth-(64*density)));
            spinner.setDropDownWidth(width);
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // The height is still applied if setting the width threw an exception.
        setSpinnerPopupHeight(spinner);
    }


    /**
     * Keeps FRMAC accounts that have AC_NO_FORMATTED and a SCHEME_TYPE of SBA, CAA, CCA or ODA. An
     * account with a DC_FLG other than "C" is skipped, while an account with no DC_FLG is kept. A
     * null profile or empty list still passes an empty map on, so the spinner is always filled.
     */
    public void loadSavingsAccounts( TextInputLayout ctrllr,TextInputEditText debitAccount, Spinner sprController, String screenRef,JSONObject profileInfo) {

        HashMap<String, String> accountMap = new HashMap<>();
        if (profileInfo != null && profileInfo.containsKey("FRMAC")) {
            // Assumes FRMAC is a JSONArray of JSONObject entries; any other type throws
            // ClassCastException from the casts.
            JSONArray frmAc = (JSONArray) profileInfo.get("FRMAC");
            if (frmAc != null && !frmAc.isEmpty()) {
                for (Object acObj : frmAc) {
                    JSONObject ac = (JSONObject) acObj;
                    if (ac.containsKey("AC_NO_FORMATTED") && ac.containsKey("SCHEME_TYPE") &&
                            (ac.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                                ac.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
                                    ac.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA") ||
                                    ac.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))) {

                        if (ac.containsKey("DC_FLG") && !ac.get("DC_FLG").toString().equalsIgnoreCase("C")) {
                            // Skip accounts whose DC_FLG is not "C"
                            continue;
                        }
                        else
                            accountMap.put(maskAccountNumber(String.valueOf(ac.get("AC_NO_FORMATTED"))),
                                (ac.get("SCHEME_DESC") + "@@@" + ac.get("AVLBAL")
                                        + "@@@" + ac.get("SOL_ID")
                                        + "@@@" + ac.get("ACNAME")
                                        + "@@@" + ac.get("CUST_TYPE")
                                        + "@@@" + ac.get("SCHEME_CODE")
                                        + "@@@" + ac.get("IS_NRE")
                                        + "@@@"+ ac.get("SCHEME_TYPE"))
                        );
                    }
                }
            }
        }

        // screenRef and the "Savings" label are passed through unchanged.
        populateAccountSpinner(ctrllr,debitAccount, sprController, accountMap, screenRef, "Savings");
    }

    /**
     * Adds 12 items, "01" to "12", zero-padded below 10 so that 7 becomes "07" and the month field
     * is always two characters. Items are appended, so it is only called while monthItems is
     * empty.
     */
    public final void populateMonthSpinner() {
        // Create spinner items

        for (int index=1; index <=12; index++) {
            SpinnerItem spinnerItem = new SpinnerItem();

            if(index<10)spinnerItem.setValue("0"+index)
            ;else spinnerItem.setValue(String.valueOf(index));

            spinnerItem.setText("");
            spinnerItem.setSelected(true);

            monthItems.add(spinnerItem);
        }


        // Set up the custom adapter
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, monthItems);
        monthSpinner.setAdapter(adapter);
        // Handle selection
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The text is read from the selected row's tvSelect view and copied into the
                // read-only month field.
                String selectedText = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                getExpiryMonthInput(LimitEnhanceCardFragment.this).setText(""+selectedText);
                // Afterwards exactly one item, the chosen position, is marked selected, and
                // notifyDataSetChanged redraws the rows.
                for(int x=0;x<monthItems.size();x++)
                {
                    if(position==x)
                    {
                        monthItems.get(position).setSelected(true);
                    }
                    else
                        monthItems.get(x).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        try {

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            float density = metrics.density;
            // The dropdown is a quarter of the screen width minus 32dp: 1080px at density 3 gives
            // 270 - 96 = 174px, and screenWidth / 4 is integer division before the subtraction.
            int spinnerWidth = (int) ((screenWidth / 4) - (32 * density));
            monthSpinner.setDropDownWidth(spinnerWidth);
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        setSpinnerPopupHeight(monthSpinner);

    }
    /**
     * Adds 31 items, "20" through "50", already two digits, so they join with the month to form
     * the YYMM expiry. Like the month list, it appends and is built only once.
     */
    public final void populateYearSpinner() {
        // Create spinner items

        for (int index=20; index <=50; index++) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setValue(String.valueOf(index));
            spinnerItem.setText("");
            spinnerItem.setSelected(true);

            yearItems.add(spinnerItem);
        }


        // Set up the custom adapter
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, yearItems);
        yearSpinner.setAdapter(adapter);
        // Handle selection
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen year into the read-only year field, then marks only that
                // position as selected.
                String selectedText = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                getExpiryYearInput(LimitEnhanceCardFragment.this).setText(""+selectedText);
                for(int x=0;x<yearItems.size();x++)
                {
                    if(position==x)
                    {
                        yearItems.get(position).setSelected(true);
                    }
                    else
                        yearItems.get(x).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        try {

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            float density = metrics.density;
            int spinnerWidth = (int) ((screenWidth / 4) - (32 * density));
            yearSpinner.setDropDownWidth(spinnerWidth);
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        setSpinnerPopupHeight(yearSpinner);

    }
}

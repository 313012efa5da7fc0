/*
 * Runs a banking screen where the user picks a payment service and edits its per-day and
 * per-transaction limits, for normal and, where the service allows it, instant transfers. On
 * creation it requests the service list, which loadServiceList stores in AppState and turns into
 * spinner items. Choosing a service makes loadServiceLimits copy that service's configured bounds
 * into the string fields and request the user's saved limits, and onServiceResponse writes the
 * results into the edit fields. Proceed runs validateForm against those bounds, builds summary
 * rows, and shows a summary dialog and then a PIN dialog before setUserSrvcLimits is sent. Server
 * calls go out through the base class's requestService, get their parameters from
 * addRequestParams, and come back by method name in onServiceResponse.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LimitSetupFragment extends BankingBaseFragment {

    /**
     * View references bound in onViewCreated. They are null until then, so every method that
     * touches them must run after the view exists.
     */
    public TextInputLayout serviceLayout;
    public TextInputEditText serviceEdit;
    public Spinner serviceSpinner;
    /**
     * Backing list for the service spinner. loadServiceList appends a "Select" placeholder at
     * index 0, then one item per named service. Each item's value is left empty, so later lookups
     * match on the display name.
     */
    public ArrayList<SpinnerItem> serviceItems = new ArrayList<>();
    /**
     * Reused as scratch by loadServiceList and replaced with a new item for every service entry it
     * reads.
     */
    public SpinnerItem currentItem = new SpinnerItem();
    public String selectedService = "";
    public String selectedMessage = "";
    public String pendingRequestData = "";
    public TextInputLayout maxDayLayout;
    public TextInputLayout maxTransLayout;
    public TextInputLayout maxDayInstaLayout;
    public TextInputLayout maxTransInstaLayout;
    public LinearLayout normalLimitsLayout;
    public LinearLayout instaLimitsLayout;
    public TextInputEditText maxDayEdit;

    public TextInputEditText maxTransEdit;
    public TextInputEditText maxDayInstaEdit;
    public TextInputEditText maxTransInstaEdit;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;
    /**
     * Summary rows of LABEL and VALUE pairs. buildLimitRows clears and refills this list, and the
     * proceed button passes the same list object to submitLimits.
     */
    public ArrayList<HashMap<String, String>> limitRows = new ArrayList<>();
    public String unusedText = "";
    /**
     * Set by loadServiceLimits from the matching service's SERVICE_CODE, and sent as SERVICE_CODE
     * by both getUserAllSrvcLimits and setUserSrvcLimits.
     */
    public String serviceCode = "";
    /**
     * Configured bounds of the selected service, kept as strings. validateForm parses them with
     * Integer.parseInt, the labels show them as ranges, and addRequestParams sends the week, month
     * and hidden-instant values unchanged. Each defaults to "0" until a service is chosen.
     */
    public String minAmount = "0";
    public String maxAmount = "0";
    public String maxAmountPerDay = "0";
    public String maxAmountPerWeek = "0";
    public String maxAmountPerMonth = "0";
    public String alertDescription = "";
    public String instaLimitsAllowed = "";
    public String maxAmountInsta = "0";
    public String maxAmountPerDayInsta = "0";
    public String maxAmountPerWeekInsta = "0";
    public String maxAmountPerMonthInsta = "0";
    /**
     * Range labels above the four amount fields, always set in the form "Min <minAmount> - Max
     * <configured maximum>".
     */
    public TextView lblMaxDay;
    public TextView lblMaxTrans;
    public TextView lblMaxDayInsta;
    public TextView lblMaxTransInsta;
    /**
     * Written only by buildMenuItems. They hold whichever list entry that method read last.
     */
    public String serviceName = "";
    public String maxAmountPerMonthLoaded = "";
    public String maxAmountPerMonthInstaLoaded = "";
    public String serviceCodeLoaded = "";
    public String maxAmountLoaded = "";
    public String maxAmountInstaLoaded = "";
    public String alertDescriptionLoaded = "";
    public String maxAmountPerDayLoaded = "";
    public String minAmountLoaded = "";
    public String maxAmountPerWeekLoaded = "";
    public String maxAmountPerWeekInstaLoaded = "";
    public String maxAmountPerDayInstaLoaded = "";
    public String instaLimitsAllowedLoaded = "";

    /**
     * Inflates the layout with attachToRoot false, as a fragment must, because the fragment
     * manager adds the returned view to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_my_limit_setup, container, false);
    }

    /**
     * Binds every widget, applies the shared AppState fonts and wires the listeners. It then asks
     * for the service list, so the fields above are bound before any response handler can use
     * them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.serviceLayout = (TextInputLayout) view.findViewById(R.id.txtService);
        this.serviceEdit = (TextInputEditText) view.findViewById(R.id.edtService);
        this.serviceSpinner = (Spinner) view.findViewById(R.id.ServiceSpinner);
        this.instaLimitsLayout = (LinearLayout) view.findViewById(R.id.seekbarLayoutQuick);
        this.normalLimitsLayout = (LinearLayout) view.findViewById(R.id.seekbarLayout);
        this.maxDayLayout = (TextInputLayout) view.findViewById(R.id.txtmaxamtperday);
        this.maxTransLayout = (TextInputLayout) view.findViewById(R.id.txtmaxamtpertrans);
        this.maxDayInstaLayout = (TextInputLayout) view.findViewById(R.id.txtmaxamtperdayQuick);
        this.maxTransInstaLayout = (TextInputLayout) view.findViewById(R.id.txtmaxamtpertransQuick);
        this.maxDayEdit = (TextInputEditText) view.findViewById(R.id.edtmaxamtperday);
        this.maxTransEdit = (TextInputEditText) view.findViewById(R.id.edtmaxamtpertrans);
        this.maxDayInstaEdit = (TextInputEditText) view.findViewById(R.id.edtmaxamtperdayQuick);
        this.maxTransInstaEdit = (TextInputEditText) view.findViewById(R.id.edtmaxamtpertransQuick);
        this.cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        this.proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        this.lblMaxDay = (TextView) view.findViewById(R.id.lblmaxperday);
        this.lblMaxTrans = (TextView) view.findViewById(R.id.lblmaxpertrans);
        this.lblMaxDayInsta = (TextView) view.findViewById(R.id.lblmaxperday_inst);
        this.lblMaxTransInsta = (TextView) view.findViewById(R.id.lblmaxpertrans_inst);
        this.lblMaxDay.setTypeface(AppState.regularFont);
        this.lblMaxTrans.setTypeface(AppState.regularFont);
        this.lblMaxDayInsta.setTypeface(AppState.regularFont);
        this.lblMaxTransInsta.setTypeface(AppState.regularFont);
        this.serviceLayout.setTypeface(AppState.regularFont);
        this.serviceEdit.setTypeface(AppState.regularFont);
        this.maxDayLayout.setTypeface(AppState.regularFont);
        this.maxTransLayout.setTypeface(AppState.regularFont);
        this.maxDayInstaLayout.setTypeface(AppState.regularFont);
        this.maxTransInstaLayout.setTypeface(AppState.regularFont);
        this.maxDayEdit.setTypeface(AppState.regularFont);
        this.maxTransEdit.setTypeface(AppState.regularFont);
        this.maxDayInstaEdit.setTypeface(AppState.regularFont);
        this.maxTransInstaEdit.setTypeface(AppState.regularFont);
        this.cancelButton.setTypeface(AppState.boldFont);
        this.proceedButton.setTypeface(AppState.boldFont);
        // Cancel goes through onCancelClick, which applies the base-class click guard before
        // finishing the activity.
        this.cancelButton.setOnClickListener(currentView -> onCancelClick(currentView));
        // Proceed only submits when validateForm passes. The summary rows are rebuilt inside
        // submitLimits, so the list passed here gets its current contents there.
        this.proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LimitSetupFragment.this.validateForm()) {
                    LimitSetupFragment.this.submitLimits(LimitSetupFragment.this.limitRows, false, false, "REQUEST");
                }
            }
        });
        // A null key listener stops the field taking typed input, so its text changes only through
        // spinner selection.
        this.serviceEdit.setKeyListener(null);
        // Touches are passed to onServiceTouch, which opens the hidden spinner in place of a
        // keyboard.
        this.serviceEdit.setOnTouchListener((view1, motionEvent) -> onServiceTouch(view1, motionEvent));
        // First server call. Its response reaches loadServiceList, which fills the spinner. Until
        // it arrives, serviceItems is empty.
        requestService("getAllFinLimitServices");
    }

    /**
     * Used when getUserAllSrvcLimits reports NO_RECORD. Each edit field is prefilled with the
     * service's configured maximum. For example, with minAmount "1" and maxAmountPerDay "100000",
     * the day field shows 100000 and its label reads "Min 1 - Max 100000".
     */
    private void showNoRecordLimits() {
        this.maxDayEdit.setText(this.maxAmountPerDay);
        this.maxTransEdit.setText(this.maxAmount);
        this.maxDayInstaEdit.setText(this.maxAmountPerDayInsta);
        this.maxTransInstaEdit.setText(this.maxAmountInsta);
        StringBuilder transText = new StringBuilder("Min ");
        transText.append(this.minAmount);
        transText.append(" - Max ");
        transText.append(this.maxAmount);
        this.lblMaxTrans.setText(transText.toString());
        StringBuilder dayText = new StringBuilder("Min ");
        dayText.append(this.minAmount);
        dayText.append(" - Max ");
        dayText.append(this.maxAmountPerDay);
        this.lblMaxDay.setText(dayText.toString());
        StringBuilder transInstaText = new StringBuilder("Min ");
        transInstaText.append(this.minAmount);
        transInstaText.append(" - Max ");
        transInstaText.append(this.maxAmountInsta);
        this.lblMaxTransInsta.setText(transInstaText.toString());
        StringBuilder dayInstaText = new StringBuilder("Min ");
        dayInstaText.append(this.minAmount);
        dayInstaText.append(" - Max ");
        dayInstaText.append(this.maxAmountPerDayInsta);
        this.lblMaxDayInsta.setText(dayInstaText.toString());
    }

    /**
     * Used for every other getUserAllSrvcLimits error and writes the same values as
     * showNoRecordLimits. The user therefore starts from the configured maximums whenever no saved
     * limits can be shown.
     */
    private void showFallbackLimits() {
        this.maxDayEdit.setText(this.maxAmountPerDay);
        this.maxTransEdit.setText(this.maxAmount);
        this.maxDayInstaEdit.setText(this.maxAmountPerDayInsta);
        this.maxTransInstaEdit.setText(this.maxAmountInsta);
        StringBuilder transText = new StringBuilder("Min ");
        transText.append(this.minAmount);
        transText.append(" - Max ");
        transText.append(this.maxAmount);
        this.lblMaxTrans.setText(transText.toString());
        StringBuilder dayText = new StringBuilder("Min ");
        dayText.append(this.minAmount);
        dayText.append(" - Max ");
        dayText.append(this.maxAmountPerDay);
        this.lblMaxDay.setText(dayText.toString());
        StringBuilder transInstaText = new StringBuilder("Min ");
        transInstaText.append(this.minAmount);
        transInstaText.append(" - Max ");
        transInstaText.append(this.maxAmountInsta);
        this.lblMaxTransInsta.setText(transInstaText.toString());
        StringBuilder dayInstaText = new StringBuilder("Min ");
        dayInstaText.append(this.minAmount);
        dayInstaText.append(" - Max ");
        dayInstaText.append(this.maxAmountPerDayInsta);
        this.lblMaxDayInsta.setText(dayInstaText.toString());
    }

    /**
     * Shows the user's saved limits in the edit fields, while the labels keep the service's
     * configured range. A key missing from an entry falls back to the configured maximum for that
     * field.
     */
    private void showUserLimits(org.json.simple.JSONObject response) {
        JSONArray limitList = (JSONArray) response.get("FINLIMITSERVICES_LIST");
        // A missing or empty list leaves the fields exactly as they were. With several entries,
        // each one overwrites the fields, so the last entry decides what is shown.
        if (limitList != null && limitList.size() > 0) {
            Iterator it = limitList.iterator();
            while (it.hasNext()) {
                org.json.simple.JSONObject limitEntry = (org.json.simple.JSONObject) it.next();
                if (limitEntry.containsKey("MAX_AMOUNT")) {
                    // String.valueOf turns a present key with a null value into the text "null",
                    // which validateForm would later fail to parse.
                    this.maxTransEdit.setText(String.valueOf(limitEntry.get("MAX_AMOUNT")));
                    StringBuilder transText = new StringBuilder("Min ");
                    transText.append(this.minAmount);
                    transText.append(" - Max ");
                    transText.append(this.maxAmount);
                    this.lblMaxTrans.setText(transText.toString());
                } else {
                    this.maxTransEdit.setText(this.maxAmount);
                    StringBuilder transText = new StringBuilder("Min ");
                    transText.append(this.minAmount);
                    transText.append(" - Max ");
                    transText.append(this.maxAmount);
                    this.lblMaxTrans.setText(transText.toString());
                }
                if (limitEntry.containsKey("MAX_AMT_FOR_DAY")) {
                    this.maxDayEdit.setText(String.valueOf(limitEntry.get("MAX_AMT_FOR_DAY")));
                    StringBuilder dayText = new StringBuilder("Min ");
                    dayText.append(this.minAmount);
                    dayText.append(" - Max ");
                    dayText.append(this.maxAmountPerDay);
                    this.lblMaxDay.setText(dayText.toString());
                } else {
                    this.maxDayEdit.setText(this.maxAmountPerDay);
                    StringBuilder dayText = new StringBuilder("Min ");
                    dayText.append(this.minAmount);
                    dayText.append(" - Max ");
                    dayText.append(this.maxAmountPerDay);
                    this.lblMaxDay.setText(dayText.toString());
                }
                if (limitEntry.containsKey("MAX_AMOUNT_INSTA")) {
                    this.maxTransInstaEdit.setText(String.valueOf(limitEntry.get("MAX_AMOUNT_INSTA")));
                    StringBuilder transInstaText = new StringBuilder("Min ");
                    transInstaText.append(this.minAmount);
                    transInstaText.append(" - Max ");
                    transInstaText.append(this.maxAmountInsta);
                    this.lblMaxTransInsta.setText(transInstaText.toString());
                } else {
                    this.maxTransInstaEdit.setText(this.maxAmountInsta);
                    StringBuilder transInstaText = new StringBuilder("Min ");
                    transInstaText.append(this.minAmount);
                    transInstaText.append(" - Max ");
                    transInstaText.append(this.maxAmountInsta);
                    this.lblMaxTransInsta.setText(transInstaText.toString());
                }
                if (limitEntry.containsKey("MAX_AMT_FOR_DAY_INSTA")) {
                    this.maxDayInstaEdit.setText(String.valueOf(limitEntry.get("MAX_AMT_FOR_DAY_INSTA")));
                    StringBuilder dayInstaText = new StringBuilder("Min ");
                    dayInstaText.append(this.minAmount);
                    dayInstaText.append(" - Max ");
                    dayInstaText.append(this.maxAmountPerDayInsta);
                    this.lblMaxDayInsta.setText(dayInstaText.toString());
                } else {
                    this.maxDayInstaEdit.setText(this.maxAmountPerDayInsta);
                    StringBuilder dayInstaText = new StringBuilder("Min ");
                    dayInstaText.append(this.minAmount);
                    dayInstaText.append(" - Max ");
                    dayInstaText.append(this.maxAmountPerDayInsta);
                    this.lblMaxDayInsta.setText(dayInstaText.toString());
                }
            }
        }
    }

    private void loadServiceList(org.json.simple.JSONObject response) {
        // Kept in AppState first. buildMenuItems below and later selections read the list back
        // through AppState.limits, not from this response object.
        AppState.storeLimits(response);
        // The spinner is built from the same response. The placeholder is only added when the list
        // has at least one entry, so an empty list leaves serviceItems empty.
        JSONArray serviceList = (JSONArray) response.get("FINLIMITSERVICES_LIST");
        if (serviceList != null && serviceList.size() > 0) {
            Iterator it = serviceList.iterator();
            // The placeholder's "Select" name is what onItemSelected and validateForm test for to
            // mean that no service is chosen.
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName("Select");
            spinnerItem.setValue("");
            spinnerItem.setSelected(false);
            this.serviceItems.add(spinnerItem);
            while (it.hasNext()) {
                org.json.simple.JSONObject service = (org.json.simple.JSONObject) it.next();
                // Entries without SERVICE_NAME get no spinner item, because loadServiceLimits can
                // only find a service by its name. serviceItems is appended to here and is not
                // cleared by this method.
                this.currentItem = new SpinnerItem();
                if (service.containsKey("SERVICE_NAME")) {
                    this.currentItem.setName(service.get("SERVICE_NAME").toString());
                    this.currentItem.setValue("");
                    this.currentItem.setSelected(false);
                    this.serviceItems.add(this.currentItem);
                }
            }
        }
        // Runs after AppState.storeLimits above, because buildMenuItems reads the list back from
        // AppState.limits.
        buildMenuItems();
    }

    /**
     * Shows the server's successMessage in a dialog. If the key is absent, String.valueOf yields
     * the text "null".
     */
    private void onLimitsSaved(org.json.simple.JSONObject response) {
        showMessage(String.valueOf(response.get("successMessage")));
    }

    /**
     * Sets AppState.actionCompleted before closing the hosting activity, so whatever reads that
     * flag sees the save as done.
     */
    private void onSuccessDialogOk(DialogInterface dialogInterface, int i) {
        AppState.actionCompleted = true;
        getActivity().finish();
    }

    /**
     * The dialog cannot be cancelled, so OK, which goes through onSuccessDialogOk, is the only way
     * to leave it.
     */
    private void showSuccessDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(this.context, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LimitSetupFragment.this.onSuccessDialogOk(dialogInterface, i);
            }
        }).setCancelable(false).show();
        if (AppState.secureScreen) {
            // keep the dialog out of screenshots
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Static pass-throughs to instance members. The spinner listener in setupServiceSpinner
     * reaches the service field, the limit loader and both layouts through these.
     */
    public static boolean isFormValidStatic(LimitSetupFragment limitSetupFragment) {
        return limitSetupFragment.validateForm();
    }

    public static ArrayList getLimitRows(LimitSetupFragment limitSetupFragment) {
        return limitSetupFragment.limitRows;
    }

    public static TextInputEditText getServiceEdit(LimitSetupFragment limitSetupFragment) {
        return limitSetupFragment.serviceEdit;
    }

    public static void loadServiceLimitsFor(LimitSetupFragment limitSetupFragment, String name) {
        limitSetupFragment.loadServiceLimits(name);
    }

    public static LinearLayout getNormalLimitsLayout(LimitSetupFragment limitSetupFragment) {
        return limitSetupFragment.normalLimitsLayout;
    }

    public static LinearLayout getInstaLimitsLayout(LimitSetupFragment limitSetupFragment) {
        return limitSetupFragment.instaLimitsLayout;
    }

    /**
     * Only SUBMIT stores the PIN and OTP and sends setUserSrvcLimits; the dialog is dismissed
     * whatever the action. mpinValue must be set before the request because addRequestParams sends it
     * as TRAN_PIN.
     */
    private void onPinEntered(String action, String mpin, String otp) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            this.mpinValue = mpin;
            this.otpValue = otp;
            requestService("setUserSrvcLimits");
        }
        this.activeDialog.dismiss();
    }

    /**
     * Handles the summary dialog's result. CONFIRM moves on to the PIN dialog, whose SUBMIT result
     * sends the save. Any other action sets flowStep to "1" and calls handleOtpAction, which is
     * empty in this class.
     */
    private void onSummaryAction(final ArrayList rows, String summaryAction, String summaryValue, String summaryExtra) {
        if (summaryAction.equalsIgnoreCase("CONFIRM")) {
            ConfirmPinDialog pinDialog = ConfirmPinDialog.create(rows, false, false, "PIN", true, false, "");
            this.activeDialog = pinDialog;
            pinDialog.setResultListener((action, value, extra) -> LimitSetupFragment.this.onPinEntered(action, value, extra));
            // Not cancellable, so the dialog closes only through its result listener, which
            // dismisses activeDialog in onPinEntered.
            this.activeDialog.setCancelable(false);
            this.activeDialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
            return;
        }
        this.flowStep = "1";
        handleOtpAction(summaryAction);
    }

    /**
     * Clears the base-class mpinRequired, otpRequired and nextMethod flags before a new
     * confirmation starts. The rows list is captured by the listener so the PIN dialog can show
     * the same rows.
     */
    private void showSummary(final ArrayList rows, String flowType) {
        this.mpinRequired = false;
        this.otpRequired = false;
        this.nextMethod = "";
        // activeDialog is overwritten here, and again when the PIN dialog opens. Only the latest
        // dialog is dismissed by onPinEntered.
        ConfirmPinDialog summaryDialog = ConfirmPinDialog.create(rows, false, false, "SUMMARY", false, false, flowType);
        this.activeDialog = summaryDialog;
        summaryDialog.setResultListener((action, value, extra) -> LimitSetupFragment.this.onSummaryAction(rows, action, value, extra));
        this.activeDialog.setCancelable(false);
        this.activeDialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
    }

    /**
     * Ignored when BankingBaseFragment.isClickAllowed() returns false.
     */
    private void onCancelClick(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            requireActivity().finish();
        }
    }

    /**
     * Touches drive the spinner instead of typing. An ACTION_UP that passes
     * the click guard opens the dropdown and consumes the event. Every other event, including the
     * ACTION_DOWN before the up, rebuilds the adapter and returns false. This way the spinner has
     * its items before the dropdown opens.
     */
    private boolean onServiceTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                this.serviceSpinner.performClick();
                return true;
            }
        } catch (Exception unused) {
        }
        setupServiceSpinner();
        return false;
    }

    /**
     * The session check comes first, so no response is processed once AppState reports the session
     * inactive. Widget updates are posted with runOnUiThread because views must only be touched on
     * the main thread.
     */
    @Override
    public void onServiceResponse(String methodName, final org.json.simple.JSONObject response) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else if (methodName.equalsIgnoreCase("getUserAllSrvcLimits")) {
            if (hasError()) {
                // NO_RECORD prefills the configured maximums and shows no message.
                if (getErrorMessage().equalsIgnoreCase("NO_RECORD")) {
                    requireActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            LimitSetupFragment.this.showNoRecordLimits();
                        }
                    });
                } else {
                    // Any other error also prefills the configured maximums. The message is shown
                    // unless it equals the exact text tested below, which is compared ignoring
                    // case.
                    requireActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            LimitSetupFragment.this.showFallbackLimits();
                        }
                    });
                    if (!getErrorMessage().equalsIgnoreCase("User Wise limits not configured for the customer")) {
                        showErrorOnUi(getErrorMessage());
                    }
                }
            } else {
                // On success the fields take the user's saved values. An exception from
                // requireActivity, such as the fragment no longer being attached, is dropped
                // without effect.
                try {
                    requireActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            LimitSetupFragment.this.showUserLimits(response);
                        }
                    });
                } catch (Exception unused) {
                }
            }
        } else if (methodName.equalsIgnoreCase("getAllFinLimitServices")) {
            // A failure to load the service list goes to showFinishMessageOnUi, unlike the other
            // two calls, which use showErrorOnUi.
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                requireActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        LimitSetupFragment.this.loadServiceList(response);
                    }
                });
            }
        } else if (methodName.equalsIgnoreCase("setUserSrvcLimits")) {
            // A failed save shows the error and leaves the form as it is, so the user can correct
            // it and submit again.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                requireActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        LimitSetupFragment.this.onLimitsSaved(response);
                    }
                });
            }
        }
    }

    /**
     * The screen does not react to account changes.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> hashMap) {
    }

    /**
     * The two boolean parameters are not read. The rows argument is filled by buildLimitRows
     * before showSummary reads it, because the proceed button passes this.limitRows itself.
     */
    public void submitLimits(ArrayList<HashMap<String, String>> rows, boolean z, boolean z2, final String flowType) {
        buildLimitRows();
        try {
            // If getActivity returns null, the resulting exception is recorded in Crashlytics and
            // no summary appears.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    LimitSetupFragment.this.showSummary(rows, flowType);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds one to five rows: the service name, then day and transaction rows for each visible
     * block. The values are the raw edit-field text, not stripped of formatting.
     */
    public final void buildLimitRows() {
        this.limitRows.clear();
        HashMap<String, String> serviceRow = new HashMap<>();
        serviceRow.put("LABEL", getResources().getString(R.string.limit_type));
        serviceRow.put("VALUE", String.valueOf(this.serviceEdit.getText()));
        this.limitRows.add(serviceRow);
        // Visibility decides what is summarised, and the same visibility checks drive validateForm
        // and addRequestParams, so all three agree on which limits are involved.
        if (this.normalLimitsLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> dayRow = new HashMap<>();
            dayRow.put("LABEL", getResources().getString(R.string.maximum_amount_per_day));
            dayRow.put("VALUE", String.valueOf(this.maxDayEdit.getText()));
            this.limitRows.add(dayRow);
            HashMap<String, String> transRow = new HashMap<>();
            transRow.put("LABEL", getResources().getString(R.string.maximum_amount_per_transaction));
            transRow.put("VALUE", String.valueOf(this.maxTransEdit.getText()));
            this.limitRows.add(transRow);
        }
        if (this.instaLimitsLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> dayInstaRow = new HashMap<>();
            dayInstaRow.put("LABEL", getResources().getString(R.string.maximum_amount_per_day_instant));
            dayInstaRow.put("VALUE", String.valueOf(this.maxDayInstaEdit.getText()));
            this.limitRows.add(dayInstaRow);
            HashMap<String, String> transInstaRow = new HashMap<>();
            transInstaRow.put("LABEL", getResources().getString(R.string.maximum_amount_per_transaction_instant));
            transInstaRow.put("VALUE", String.valueOf(this.maxTransInstaEdit.getText()));
            this.limitRows.add(transInstaRow);
        }
    }

    /**
     * Called by onServiceTouch on every event except a passing ACTION_UP, so a new adapter and a
     * new listener are set each time over the current serviceItems.
     */
    public final void setupServiceSpinner() {
        SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, this.serviceItems);
        this.serviceSpinner.setAdapter(spinnerItemAdapter);
        this.serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // The selected item's text is read from the row view's tvSelect, so a null view is
                // skipped. The service field, the selection flags and the loaded limits then all
                // stay unchanged.
                if (view != null) {
                    final String name = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    LimitSetupFragment.getServiceEdit(LimitSetupFragment.this).setText(name);
                    // Marks only the chosen position as selected. notifyDataSetChanged then
                    // redraws the rows so the adapter can show the flag.
                    int index = 0;
                    while (index < LimitSetupFragment.this.serviceItems.size()) {
                        if (position == index) {
                            LimitSetupFragment.this.serviceItems.get(position).setSelected(true);
                        } else {
                            LimitSetupFragment.this.serviceItems.get(index).setSelected(false);
                        }
                        index++;
                    }
                    spinnerItemAdapter.notifyDataSetChanged();
                    // Choosing the placeholder hides both limit blocks. validateForm then stops at
                    // its service check.
                    if (!name.equals("Select")) {
                        LimitSetupFragment.loadServiceLimitsFor(LimitSetupFragment.this, name);
                    } else {
                        LimitSetupFragment.getNormalLimitsLayout(LimitSetupFragment.this).setVisibility(View.GONE);
                        LimitSetupFragment.getInstaLimitsLayout(LimitSetupFragment.this).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The dropdown spans the screen less 40 dp. For example, 1080 px wide at density 2.75
            // gives 1080 − 110 = 970 px. Any failure is recorded without stopping the setup.
            this.serviceSpinner.setDropDownWidth((int) (displayMetrics.widthPixels - (displayMetrics.density * 40.0f)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The popup height is set by the base-class helper after the adapter is attached.
        setSpinnerPopupHeight(this.serviceSpinner);
    }

    /**
     * Finds the service by display name, case-insensitively, in FINLIMITSERVICES_LIST read from
     * AppState.limits. If several entries match, the last one wins. If none does, the
     * fields keep the previous selection's values. Missing amounts default to "0", which then
     * becomes the upper bound in validateForm.
     */
    public final void loadServiceLimits(String name) {
        JSONArray serviceList = (JSONArray) AppState.limits.get("FINLIMITSERVICES_LIST");
        if (serviceList != null && serviceList.size() > 0) {
            Iterator it = serviceList.iterator();
            while (it.hasNext()) {
                org.json.simple.JSONObject service = (org.json.simple.JSONObject) it.next();
                if (service.containsKey("SERVICE_NAME") && service.get("SERVICE_NAME").toString().equalsIgnoreCase(name)) {
                    this.serviceCode = service.get("SERVICE_CODE").toString();
                    this.minAmount = service.containsKey("MIN_AMOUNT") ? service.get("MIN_AMOUNT").toString() : "0";
                    this.maxAmount = service.containsKey("MAX_AMOUNT") ? service.get("MAX_AMOUNT").toString() : "0";
                    this.maxAmountPerDay = service.containsKey("MAX_AMT_FOR_DAY") ? service.get("MAX_AMT_FOR_DAY").toString() : "0";
                    this.maxAmountPerWeek = service.containsKey("MAX_AMT_FOR_WEEK") ? service.get("MAX_AMT_FOR_WEEK").toString() : "0";
                    this.maxAmountPerMonth = service.containsKey("MAX_AMT_FOR_MON") ? service.get("MAX_AMT_FOR_MON").toString() : "0";
                    this.instaLimitsAllowed = service.containsKey("INSTA_LIMITS_ALLOWED") ? service.get("INSTA_LIMITS_ALLOWED").toString() : "";
                    this.maxAmountInsta = service.containsKey("MAX_AMOUNT_INSTA") ? service.get("MAX_AMOUNT_INSTA").toString() : "0";
                    this.maxAmountPerDayInsta = service.containsKey("MAX_AMT_FOR_DAY_INSTA") ? service.get("MAX_AMT_FOR_DAY_INSTA").toString() : "0";
                    this.maxAmountPerWeekInsta = service.containsKey("MAX_AMT_FOR_WEEK_INSTA") ? service.get("MAX_AMT_FOR_WEEK_INSTA").toString() : "0";
                    this.maxAmountPerMonthInsta = service.containsKey("MAX_AMT_FOR_MON_INSTA") ? service.get("MAX_AMT_FOR_MON_INSTA").toString() : "0";
                    this.alertDescription = service.containsKey("LIMIT_ALERT_DESCN") ? service.get("LIMIT_ALERT_DESCN").toString() : "";
                }
            }
            // Sent after the loop because addRequestParams reads serviceCode for this call. It is not
            // sent when the stored list is empty.
            requestService("getUserAllSrvcLimits");
        }
        // The normal block is shown after any lookup, even when no service matched. The instant
        // block follows instaLimitsAllowed, which may still hold the previous service's value.
        this.normalLimitsLayout.setVisibility(View.VISIBLE);
        // Only the value "Y", in any case, shows the instant fields. A missing key gives "", which
        // hides them.
        if (this.instaLimitsAllowed.equalsIgnoreCase("Y")) {
            this.instaLimitsLayout.setVisibility(View.VISIBLE);
        } else {
            this.instaLimitsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty, so summary actions other than CONFIRM have no further effect beyond setting flowStep.
     */
    @Override
    public void handleOtpAction(String str) {
    }

    /**
     * Passes straight to the base class, which sends the call. Its parameters come from
     * addRequestParams and its reply comes to onServiceResponse.
     */
    public final void requestService(String methodName) {
        super.requestService(methodName);
    }

    /**
     * Each pass overwrites the Loaded fields, so after the loop they hold the last list entry's
     * values, whichever service is selected. When the instant block is hidden, addRequestParams sends
     * the selected service's configured instant limits, not these. Any exception is swallowed and
     * leaves the fields as they were.
     */
    @Override
    public void buildMenuItems() {
        try {
            JSONArray serviceList = (JSONArray) AppState.limits.get("FINLIMITSERVICES_LIST");
            if (serviceList != null && serviceList.size() > 0) {
                Iterator it = serviceList.iterator();
                while (it.hasNext()) {
                    org.json.simple.JSONObject service = (org.json.simple.JSONObject) it.next();
                    // Absent keys default to "" for texts and to "0" for amounts, matching the
                    // defaults loadServiceLimits uses.
                    this.serviceName = service.containsKey("SERVICE_NAME") ? service.get("SERVICE_NAME").toString() : "";
                    this.serviceCodeLoaded = service.containsKey("SERVICE_CODE") ? service.get("SERVICE_CODE").toString() : "";
                    this.minAmountLoaded = service.containsKey("MIN_AMOUNT") ? service.get("MIN_AMOUNT").toString() : "0";
                    this.maxAmountLoaded = service.containsKey("MAX_AMOUNT") ? service.get("MAX_AMOUNT").toString() : "0";
                    this.maxAmountPerDayLoaded = service.containsKey("MAX_AMT_FOR_DAY") ? service.get("MAX_AMT_FOR_DAY").toString() : "0";
                    this.maxAmountPerWeekLoaded = service.containsKey("MAX_AMT_FOR_WEEK") ? service.get("MAX_AMT_FOR_WEEK").toString() : "0";
                    this.maxAmountPerMonthLoaded = service.containsKey("MAX_AMT_FOR_MON") ? service.get("MAX_AMT_FOR_MON").toString() : "0";
                    this.maxAmountInstaLoaded = service.containsKey("MAX_AMOUNT_INSTA") ? service.get("MAX_AMOUNT_INSTA").toString() : "0";
                    this.maxAmountPerDayInstaLoaded = service.containsKey("MAX_AMT_FOR_DAY_INSTA") ? service.get("MAX_AMT_FOR_DAY_INSTA").toString() : "0";
                    this.maxAmountPerWeekInstaLoaded = service.containsKey("MAX_AMT_FOR_WEEK_INSTA") ? service.get("MAX_AMT_FOR_WEEK_INSTA").toString() : "0";
                    this.maxAmountPerMonthInstaLoaded = service.containsKey("MAX_AMT_FOR_MON_INSTA") ? service.get("MAX_AMT_FOR_MON_INSTA").toString() : "0";
                    this.alertDescriptionLoaded = service.containsKey("LIMIT_ALERT_DESCN") ? service.get("LIMIT_ALERT_DESCN").toString() : "";
                    this.instaLimitsAllowedLoaded = service.containsKey("INSTA_LIMITS_ALLOWED") ? service.get("INSTA_LIMITS_ALLOWED").toString() : "";
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Adds parameters for the three method names this screen uses. Any other name returns the
     * request unchanged.
     */
    @Override
    public org.json.simple.JSONObject addRequestParams(String methodName, org.json.simple.JSONObject request) {
        if (methodName.equalsIgnoreCase("getAllFinLimitServices")) {
            request.put("METHOD_NAME", methodName);
            request.put("CHANNEL_CODE", "NATIVE");
            request.put("SERVICE_TYPE_CODE", "RETAILBOUQ");
        } else if (methodName.equalsIgnoreCase("getUserAllSrvcLimits")) {
            request.put("METHOD_NAME", methodName);
            request.put("SERVICE_CODE", this.serviceCode);
            request.put("ROLE_CODE", " ");
        } else if (methodName.equalsIgnoreCase("setUserSrvcLimits")) {
            request.put("METHOD_NAME", methodName);
            request.put("CUST_ID", AppState.getCustomerId());
            request.put("ROLE_CODE", " ");
            request.put("SERVICE_CODE", this.serviceCode);
            request.put("MIN_AMOUNT", this.minAmount);
            request.put("MAX_AMOUNT", stripAmountFormatting(String.valueOf(this.maxTransEdit.getText())));
            request.put("MAX_AMT_FOR_DAY", stripAmountFormatting(String.valueOf(this.maxDayEdit.getText())));
            request.put("MAX_AMT_FOR_WEEK", this.maxAmountPerWeek);
            request.put("MAX_AMT_FOR_MON", this.maxAmountPerMonth);
            // Instant values follow the same visibility rule as validateForm. When the block is
            // hidden, the configured maximums are sent unchanged.
            if (this.instaLimitsLayout.getVisibility() == View.VISIBLE) {
                request.put("MAX_AMOUNT_INSTA", stripAmountFormatting(String.valueOf(this.maxTransInstaEdit.getText())));
                request.put("MAX_AMT_FOR_DAY_INSTA", stripAmountFormatting(String.valueOf(this.maxDayInstaEdit.getText())));
                request.put("MAX_AMT_FOR_WEEK_INSTA", this.maxAmountPerWeekInsta);
                request.put("MAX_AMT_FOR_MON_INSTA", this.maxAmountPerMonthInsta);
            } else {
                request.put("MAX_AMOUNT_INSTA", this.maxAmountInsta);
                request.put("MAX_AMT_FOR_DAY_INSTA", this.maxAmountPerDayInsta);
                request.put("MAX_AMT_FOR_WEEK_INSTA", this.maxAmountPerWeekInsta);
                request.put("MAX_AMT_FOR_MON_INSTA", this.maxAmountPerMonthInsta);
            }
            // mpinValue is set by onPinEntered just before this request, so it holds the PIN from
            // the latest SUBMIT.
            request.put("TRAN_PIN", this.mpinValue);
        }
        return request;
    }

    /**
     * Checks the fields in a fixed order and shows a message on the first failure. Each amount is
     * stripped and parsed, and must lie between minAmount and its configured maximum. The
     * per-transaction amount must also not exceed the per-day amount.
     */
    public final boolean validateForm() {
        try {
            // An empty or placeholder service name fails here whether or not any limit block is
            // visible.
            if (this.serviceEdit.getText().toString().equalsIgnoreCase("Select")) {
                showTextInputMessageOnUi("Please Select Service", this.serviceEdit);
                return false;
            } else if (this.serviceEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Service", this.serviceEdit);
                return false;
            } else if (this.normalLimitsLayout.getVisibility() == View.VISIBLE) {
                if (this.maxDayEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter Maximum amount per day", this.maxDayEdit);
                    return false;
                } else if (this.maxTransEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter Maximum amount per Transaction", this.maxTransEdit);
                    return false;
                } else if (Integer.parseInt(stripAmountFormatting(this.maxDayEdit.getText().toString())) < Integer.parseInt(this.minAmount) || Integer.parseInt(stripAmountFormatting(this.maxDayEdit.getText().toString())) > Integer.parseInt(this.maxAmountPerDay)) {
                    showTextInputMessageOnUi("Maximum amount per day should between" + this.minAmount + " and " + this.maxAmountPerDay, this.maxDayEdit);
                    return false;
                } else if (Integer.parseInt(stripAmountFormatting(this.maxTransEdit.getText().toString())) < Integer.parseInt(this.minAmount) || Integer.parseInt(stripAmountFormatting(this.maxTransEdit.getText().toString())) > Integer.parseInt(this.maxAmount)) {
                    showTextInputMessageOnUi("Maximum amount per Transaction should between" + this.minAmount + " and " + this.maxAmount, this.maxTransEdit);
                    return false;
                } else if (Integer.parseInt(stripAmountFormatting(this.maxTransEdit.getText().toString())) > Integer.parseInt(stripAmountFormatting(this.maxDayEdit.getText().toString()))) {
                    showTextInputMessageOnUi("Maximum amount per Transaction should less then Maximum amount per Day", this.maxTransEdit);
                    return false;
                }
            }
            if (this.instaLimitsLayout.getVisibility() != View.VISIBLE) {
                // Reached once the normal block, if shown, has passed. With both blocks hidden, the
                // service choice is the only check.
                return true;
            } else {
                // Same order of checks for the instant block, using maxAmountInsta and
                // maxAmountPerDayInsta as the upper bounds.
                if (this.maxDayInstaEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter Maximum amount per day(Instant)", this.maxDayInstaEdit);
                    return false;
                } else if (this.maxTransInstaEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter Maximum amount per Transaction(Instant)", this.maxTransInstaEdit);
                    return false;
                } else if (Integer.parseInt(stripAmountFormatting(this.maxTransInstaEdit.getText().toString())) < Integer.parseInt(this.minAmount) || Integer.parseInt(stripAmountFormatting(this.maxTransInstaEdit.getText().toString())) > Integer.parseInt(this.maxAmountInsta)) {
                    showTextInputMessageOnUi("Maximum amount per day(Instant) should between" + this.minAmount + " and " + this.maxAmountInsta, this.maxTransInstaEdit);
                    return false;
                } else if (Integer.parseInt(stripAmountFormatting(this.maxDayInstaEdit.getText().toString())) < Integer.parseInt(this.minAmount) || Integer.parseInt(stripAmountFormatting(this.maxDayInstaEdit.getText().toString())) > Integer.parseInt(this.maxAmountPerDayInsta)) {
                    showTextInputMessageOnUi("Maximum amount per Transaction(Instant) should between" + this.minAmount + " and " + this.maxAmountPerDayInsta, this.maxDayInstaEdit);
                    return false;
                } else if (Integer.parseInt(stripAmountFormatting(this.maxTransInstaEdit.getText().toString())) > Integer.parseInt(stripAmountFormatting(this.maxDayInstaEdit.getText().toString()))) {
                    showTextInputMessageOnUi("Maximum amount per Transaction (Instant) should less then Maximum amount per Day (Instant)", this.maxTransInstaEdit);
                    return false;
                }
            }
            // Reached only when every visible check passed.
            return true;
        } catch (Exception unused) {
            // Parsing text that is not a whole number, or a value beyond int range, throws
            // NumberFormatException. That ends up here and returns false without any message being
            // shown.
            return false;
        }
    }

    /**
     * Safe to call from any thread, because the dialog is posted with runOnUiThread. A null
     * activity is recorded in Crashlytics instead of showing anything.
     */
    public void showMessage(final String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    LimitSetupFragment.this.showSuccessDialog(message);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

/*
 * Lets the user request a home-loan interest or provisional certificate for a chosen loan account
 * and financial year. The account spinner is first filled from AppState.loanAccounts. A year list
 * is fetched on open and again whenever the certificate radio changes, and each radio choice sets
 * currentServiceCode, which the year and certificate requests carry. Replies come through
 * onServiceResponse, which checks the session and then posts UI work with runOnUiThread. The year
 * reply is kept in response so showFinYearDialog can offer its pipe-separated entries later.
 * Proceed checks the account, the certificate type and the year before sending
 * getInterestCertificate.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HlCertificateFragment extends BankingBaseFragment {
    /**
     * Holds the SERVICE_CODE argument once the view is created. Before that it is an empty string.
     */
    public String serviceCode="";
    public TextView debitAcLabel;
    public TextView certLabel;
    public TextInputEditText debitAcField;
    public TextInputEditText finYearField;
    public AppCompatButton proceedButton;
    public AppCompatButton cancelButton;
    public RelativeLayout middleLayout;
    public Spinner debitSpinner;
    public RadioButton interestOption;
    public RadioButton provisionalOption;
    public TextInputLayout debitAcLayout;
    public TextInputLayout finYearLayout;
    public RadioGroup certGroup;
    /**
     * The last successful getFinYearList reply, read again by showFinYearDialog. It stays null
     * until the first reply arrives, and a dialog opened before then ends in that method's catch
     * block.
     */
    public JSONObject response;
    /**
     * Passed as the pre-checked row of the year dialog, where -1 means no row is checked. Nothing
     * in this class changes it.
     */
    public int selectedAccount=-1;
    /**
     * HLINTCERT is the default and matches the first radio option. The radio listener switches it,
     * and it feeds the request params, the year field's visibility and the analytics flag.
     */
    public String currentServiceCode = "HLINTCERT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.lc_hl_certificate, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The serviceCode parameters of addRequestParams and onServiceResponse hide this field.
        serviceCode = getArguments().getString("SERVICE_CODE");

        /*Initialize Views*/
        TextView labeltitle = (TextView) v.findViewById(R.id.lblscreen_title);
        labeltitle.setTypeface(AppState.titleTypeface);
        middleLayout = v.findViewById(R.id.middleLayout);
        debitAcLabel = v.findViewById(R.id.lblchooseDebitAc);
        debitAcLabel.setTypeface(AppState.labelTypeface);
        certLabel = v.findViewById(R.id.lblchoose_cert);
        certLabel.setTypeface(AppState.labelTypeface);
        finYearField = (TextInputEditText) v.findViewById(R.id.edt_finYear);
        finYearLayout = (TextInputLayout) v.findViewById(R.id.finYear);
        // With no key listener the field cannot be typed into, so a year can only come from the
        // reply or the dialog.
        finYearField.setKeyListener(null);
        // Only a finger-up that passes the click gate opens the dialog, and returning true
        // consumes it so the field's default touch handling is skipped. Every other event returns
        // false.
        finYearField.setOnTouchListener((view, event) -> {
            try {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (BankingBaseFragment.isClickAllowed()) {
                        showFinYearDialog();
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        });
        // If focus reaches the read-only field some other way, the soft keyboard is hidden.
        finYearField.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        certGroup = (RadioGroup) v.findViewById(R.id.interest_crt);
        certGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // The checked button's position among the group's children picks the certificate,
                // so reordering the radios in the layout changes the mapping. Any index other than
                // 0 or 1 is ignored.
                View radioButton = certGroup.findViewById(checkId);
                int index = certGroup.indexOfChild(radioButton);

                switch (index) {
                    case 0://Interest Certificate
                        // currentServiceCode must be set before the fetch, because
                        // addRequestParams copies it into the year-list request.
                        currentServiceCode = "HLINTCERT";
                        validateAndSend("getFinYearList");
                        break;
                    case 1://Provisional Certificate
                        currentServiceCode = "HLPVINTCERT";
                        validateAndSend("getFinYearList");
                        break;
                }
            }
        });
        interestOption = (RadioButton) v.findViewById(R.id.option1);
        interestOption.setTypeface(AppState.regularTypeface);
        provisionalOption = (RadioButton) v.findViewById(R.id.option2);
        provisionalOption.setTypeface(AppState.regularTypeface);
        debitAcLayout = (TextInputLayout) v.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.regularTypeface);
        debitAcField = (TextInputEditText) v.findViewById(R.id.edt_debitAc);
        proceedButton = (AppCompatButton) v.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.regularTypeface);
        cancelButton = (AppCompatButton) v.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.regularTypeface);

        cancelButton.setOnClickListener(view -> onCancelClick(view));
        proceedButton.setOnClickListener(view -> onProceedClick(view));
        debitSpinner = (Spinner) v.findViewById(R.id.debitSpinner);
        // The spinner is filled first from the loan accounts the home screen kept. The year fetch below
        // uses the default HLINTCERT.
        populateAccountSpinner(AppState.loanAccounts);
        validateAndSend("getFinYearList");
    }

    /**
     * isClickAllowed gates repeated taps, so a quick double tap sends at most one request.
     */
    private void onProceedClick(View v) {
        if (BankingBaseFragment.isClickAllowed()) {

            validateAndSend("getInterestCertificate");
        }
    }

    private void onCancelClick(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            // Cancel closes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }


    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject reqBodyData) {
        // Each request name gets its own SERVICE_CODE. getLoanAcnts always sends HLINTCERT,
        // whichever radio is checked.
        if (serviceCode.equalsIgnoreCase("getInterestCertificate")) {
            reqBodyData.put("SERVICE_CODE", currentServiceCode);
            // FIN_DATE is the year text exactly as shown, which is one of the pipe-separated
            // entries of the last reply.
            reqBodyData.put("FIN_DATE", String.valueOf(finYearField.getText()));
            // Spaces are stripped from the account number, so "1234 5678" is sent as "12345678".
            reqBodyData.put("ACNT_NUMBER", String.valueOf(debitAcField.getText()).replace(" ", ""));
        } else if (serviceCode.equalsIgnoreCase("getLoanAcnts")) {
            reqBodyData.put("SERVICE_CODE", "HLINTCERT");
        } else if (serviceCode.equalsIgnoreCase("getFinYearList")) {
            reqBodyData.put("SERVICE_CODE", currentServiceCode);
        }
        return reqBodyData;
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject serviceResults) {
        // An expired session shows its message and skips every branch below.
        if (!AppState.isSessionValid()) {
            showSessionExpiredOnUi();
            return;
        }
        if (serviceCode.equalsIgnoreCase("getInterestCertificate")) {
            if (hasError()) {

                showFinishMessageOnUi(getErrorMessage());
            } else {
                // The success path logs analytics on the UI thread, then shows the reply's
                // successMessage through the error display.
                getActivity().runOnUiThread(() -> onCertificateReceived());
                showErrorOnUi(String.valueOf(serviceResults.get("successMessage")));

            }
        } else if (serviceCode.equalsIgnoreCase("getLoanAcnts")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // A good account reply triggers a fresh year-list fetch, and the spinner is
                // refilled from this reply on the UI thread.
                validateAndSend("getFinYearList");
                getActivity().runOnUiThread(() -> showAccountSpinner(serviceResults));
            }
        } else if (serviceCode.equalsIgnoreCase("getFinYearList")) {
            if (hasError()) {

                showFinishMessageOnUi(getErrorMessage());
            } else {
                // Stored before posting, so the UI runnable and any later dialog read this reply.
                response = serviceResults;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The field is cleared first, so a year left from the other
                            // certificate type does not remain when the new reply has no years.
                            finYearField.setText("");
                            String finYearList = "";
                            ArrayList<CharSequence> optionList = new ArrayList<>();
                            if (response.containsKey("finYear")) {
                                finYearList = String.valueOf(response.get("finYear"));
                                if (!String.valueOf(response.get("finYear")).equalsIgnoreCase("")) {
                                    // The key is split on a literal pipe, escaped because split
                                    // takes a regex. For example "A|B|C" gives three entries, and
                                    // the field shows "A".
                                    String[] r = String.valueOf(response.get("finYear"))
                                            .split("\\|");

                                    finYearField.setText(r[0]);
                                }
                            }
                            // The year row is shown for the interest certificate and hidden for
                            // the provisional one.
                            if(currentServiceCode.equalsIgnoreCase("HLINTCERT")){
                                finYearLayout.setVisibility(View.VISIBLE);
                            }else if(currentServiceCode.equalsIgnoreCase("HLPVINTCERT")){
                                finYearLayout.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
    }

    private void onCertificateReceived() {
        logCertificateEvent();
    }

    /**
     * The middle section is made visible before the spinner is refilled from the reply.
     */
    private void showAccountSpinner(JSONObject serviceResults) {
        middleLayout.setVisibility(View.VISIBLE);

        populateAccountSpinner(serviceResults);


    }

    /**
     * Taps on the account field open the spinner's drop-down through performClick, under the same
     * click gate as the year field. Exceptions are recorded to Crashlytics and the event is not
     * consumed.
     */
    private boolean onDebitAcTouch(View view, MotionEvent event) {
        try {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (BankingBaseFragment.isClickAllowed()) {
                    debitSpinner.performClick();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private static void onDebitAcFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Each acntList entry's accountNumber becomes one spinner row with an empty subtext. If any
     * entry's number reads "NULL" in any case, the method returns before setting an adapter, so
     * the spinner keeps its earlier rows. String.valueOf turns a missing key into "null", so a
     * missing number triggers the same return. A missing or empty acntList gives an empty adapter,
     * and a non-object entry throws, which is recorded to Crashlytics.
     */
    public final void populateAccountSpinner(JSONObject serviceResults) {
        // The account field is made read-only and its taps routed to the spinner. These listeners
        // are set again on each call.
        debitAcField.setKeyListener(null);
        debitAcField.setOnTouchListener((view, event) -> onDebitAcTouch(view, event));
        debitAcField.setOnFocusChangeListener((view, hasFocus) -> onDebitAcFocusChanged(view, hasFocus));
        JSONArray acnts = null;
        // A one-element final array holds the adapter so the anonymous selection listener can
        // reach it.
        final SpinnerItemAdapter[] adapter = new SpinnerItemAdapter[1];
        final ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
        try {

            acnts = (JSONArray) serviceResults.get("acntList");
            if (acnts != null) {
                int number = acnts.size();
                if (number > 0) {
                    for (Object allAcntObj : acnts) {
                        JSONObject acntObj = (JSONObject) allAcntObj;
                        SpinnerItem si = new SpinnerItem();
                        si.setText(String.valueOf(acntObj.get("accountNumber")));
                        si.setSubText("");
                        if (String.valueOf(acntObj.get("accountNumber")).equalsIgnoreCase("NULL")) {
                            return;
                        }
                        items.add(si);
                    }
                }
            }
            adapter[0] = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
            debitSpinner.setAdapter(adapter[0]);
            debitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {

                    // The chosen row's tvSelect text is copied into the account field. Only that
                    // position is flagged selected, and the adapter is then refreshed so the rows
                    // redraw their state.
                    if (v != null) {
                        TextView tv = (TextView) v.findViewById(R.id.tvSelect);
                        String account = tv.getText().toString();
                        debitAcField.setText(account);
                        for (int i = 0; i < items.size(); i++) {
                            if (position == i) {
                                items.get(position).setSelected(true);
                            } else {
                                items.get(i).setSelected(false);
                            }
                        }
                        adapter[0].notifyDataSetChanged();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The drop-down is the screen width minus 40dp. For example, 1080px at density 3.0
            // gives 1080 − 120 = 960px.
            int width = (int) (metrics.widthPixels - metrics.density * 40.0F);

            debitSpinner.setDropDownWidth(width);
            setSpinnerPopupHeight(debitSpinner);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the dialog options by splitting the stored reply's finYear on pipes. A missing or
     * empty value gives a dialog with no rows. The dialog cannot be dismissed from outside, so it
     * closes only through its Cancel button or a row choice.
     */
    public final void showFinYearDialog() {
        try {
            ArrayList<CharSequence> currlist = new ArrayList<>();
            if (response.containsKey("finYear")) {
                String finYearList = String.valueOf(response.get("finYear"));
                if (!String.valueOf(response.get("finYear")).equalsIgnoreCase("")) {
                    String[] r = String.valueOf(response.get("finYear"))
                            .split("\\|");
                    currlist = new ArrayList<>(Arrays.asList(r));


                }
            }

            CharSequence[] acList = currlist.toArray(new CharSequence[currlist.size()]);
            Dialog alerDialog = null;
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme);
            builder.setTitle(getResources().getString(R.string.select_financial_year));
            builder.setPositiveButton("Cancel", (dialog, which) -> onCancelDialog(dialog, which));

            builder.setSingleChoiceItems(acList, selectedAccount, (dialog, item) -> onFinYearSelected(acList, dialog, item));
            builder.setCancelable(false);
            alerDialog = builder.show();
            // When AppState.secureScreen is set, FLAG_SECURE stops the dialog window from being
            // captured in screenshots or shown on insecure displays.
            if (AppState.secureScreen)
                alerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private static void onCancelDialog(DialogInterface dialog, int which) {
    }

    /**
     * The chosen year replaces the field text. selectedAccount is not updated, so the next dialog
     * again opens with no row checked.
     */
    private void onFinYearSelected(CharSequence[] acList, DialogInterface dialog, int item) {
        String selectFinYear = String.valueOf(acList[item]);
        finYearField.setText(selectFinYear);
        dialog.dismiss();
    }

    /**
     * Only getInterestCertificate is checked, in this order: account, then certificate type, then
     * year. The first failure shows its message and sends nothing. Every other code is requested
     * directly.
     */
    public final void validateAndSend(String code) {
        if (code.equalsIgnoreCase("getInterestCertificate")) {
            if (debitAcField.getText().toString().equalsIgnoreCase("")) {

                showTextInputMessageOnUi("Please Select From Account", debitAcField);
                return;
            }
            // The check passes when either radio is checked.
            if (interestOption.isChecked() || provisionalOption.isChecked()) {
            } else {
                showErrorOnUi("Please choose Certificate");
                return;
            }
            if (finYearField.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Financial Year", finYearField);
                return;
            }
        }
        requestService(code);

    }

    /**
     * Logs an HL_Certificate event with the user id and a flag for the current certificate type.
     * Any failure is recorded to Crashlytics instead of being thrown.
     */
    public final void logCertificateEvent() {
        try {
            Bundle param = new Bundle();
            param.putString("USER", AppState.getUserId());
            if (currentServiceCode.equalsIgnoreCase("HLPVINTCERT")) {
                param.putString("hl_provisional", "Y");
            } else if (currentServiceCode.equalsIgnoreCase("HLINTCERT")) {
                param.putString("hl_interest", "Y");
            }
            analytics.logEvent("HL_Certificate", param);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleOtpAction(String type) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> contactObject) {

    }
}

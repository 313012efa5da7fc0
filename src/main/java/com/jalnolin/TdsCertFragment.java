/*
 * Lets a user request a certificate for the identifier passed in the arguments, after picking an
 * assessment year and a quarter from dialogs. onViewCreated reads the "PAN_NUM" and "PAGE"
 * arguments and sets the title, icon and service code for the "TDS" or "TCS" mode. It then
 * defaults the quarter to Q1 and sends "getAsmtYearList" at once. addRequestParams fills each
 * command's request fields and onServiceResponse handles each reply; the year-list reply is kept
 * in the response field, prefills the first year and feeds the year picker later. Proceed checks
 * both fields before sending "getTDSCertificate".
 */
package com.jalnolin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;


public class TdsCertFragment extends BankingBaseFragment {
    public RelativeLayout middleLayout;
    public AppCompatButton btnProceed, btnCancel;
    public TextInputEditText edtPan, edtFinYear, edtQuarter;
    public TextInputLayout panLayout, finYearLayout, quarterLayout;
    public TextView regexMsgLabel;

    /**
     * Holds the last year-list reply, stored by onServiceResponse. Until one arrives it is null,
     * so tapping the year field throws inside showAssessmentYearDialog's try block, which records
     * the exception and shows no dialog.
     */
    public JSONObject response;
    /**
     * pageMode is matched case-insensitively against "TDS" and "TCS"; panNumber is shown in a
     * field that cannot be typed into.
     */
    public String pageMode = "", panNumber = "";
    /**
     * Passed to both pickers as the checked item; -1 opens them with nothing selected.
     */
    public int selectedIndex = -1;
    public ImageView lockImage;
    /**
     * Set from pageMode in onViewCreated and used by logAnalytics to pick the event name; it stays
     * empty for any other mode, so no event is logged.
     */
    public String serviceCode="";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_tds_tcs, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.lblscreen_title)).setTypeface(AppState.titleTypeface);
        middleLayout = (RelativeLayout) view.findViewById(R.id.middleLayout);

        edtFinYear = (TextInputEditText) view.findViewById(R.id.edt_finYear);
        finYearLayout = (TextInputLayout) view.findViewById(R.id.finYear);

        edtQuarter = (TextInputEditText) view.findViewById(R.id.edt_quarter);
        quarterLayout = (TextInputLayout) view.findViewById(R.id.quater);
        regexMsgLabel = (TextView) view.findViewById(R.id.lblregexMsg);
        regexMsgLabel.setTypeface(AppState.regularTypeface);

        // getArguments() must return a bundle or this line throws; a missing key keeps the empty
        // default.
        if(getArguments().containsKey("PAN_NUM")){
            panNumber = getArguments().getString("PAN_NUM");
        }
        if(getArguments().containsKey("PAGE")){
            pageMode = getArguments().getString("PAGE");
        }
        edtPan = (TextInputEditText) view.findViewById(R.id.edt_pannumber);
        // A null key listener blocks typing but still shows the text set below.
        edtPan.setKeyListener(null);
        edtPan.setText(panNumber);
        panLayout = (TextInputLayout) view.findViewById(R.id.pannumber);
        panLayout.setTypeface(AppState.regularTypeface);


        TextView titleLabel = (TextView) view.findViewById(R.id.lblscreen_title);
        lockImage = (ImageView)view.findViewById(R.id.imgLock);
        // Any other mode keeps the layout's own title and icon and leaves serviceCode empty.
        if (pageMode.equalsIgnoreCase("TDS")) {
            titleLabel.setText(getActivity().getResources().getString(R.string.tds_info));
            lockImage.setImageDrawable(getActivity().getResources().getDrawable(
                    R.drawable.tds));
            serviceCode="TDSCERT";
        } else if (pageMode.equalsIgnoreCase("TCS")) {
            titleLabel.setText(getActivity().getResources().getString(R.string.tcs_info));
            lockImage.setImageDrawable(getActivity().getResources().getDrawable(
                            R.drawable.tcs));
            serviceCode="TCSCERT";
        }


        //Quarter
        edtQuarter.setKeyListener(null);
        // The picker opens only on ACTION_UP when isClickAllowed() agrees, and returning true
        // consumes the touch. Otherwise false lets normal handling such as focusing go on, and an
        // exception is swallowed so the touch falls through as unhandled.
        edtQuarter.setOnTouchListener((v, event) -> {
            try {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (isClickAllowed()) {
                        showQuarterDialog();
                        return true;
                    }
                }
            } catch (Exception e) {

            }
            return false;
        });
        // Hides the soft keyboard on focus, since this field only takes input from the dialog.
        edtQuarter.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        //Fin Year

        edtFinYear.setKeyListener(null);
        // Same pattern as the quarter field, opening the assessment-year picker built from the
        // last reply.
        edtFinYear.setOnTouchListener((v, event) -> {
            try {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (isClickAllowed()) {
                        showAssessmentYearDialog();
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        });
        edtFinYear.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        btnProceed = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        btnProceed.setTypeface(AppState.regularTypeface);

        btnCancel = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(AppState.regularTypeface);

        // Cancel finishes the host activity, subject to isClickAllowed().
        btnCancel.setOnClickListener((v) -> {
                    if (isClickAllowed()) {
                        getActivity().finish();
                    }
                }
        );

        // The same command serves both modes; addRequestParams sends pageMode as MODE to tell them
        // apart.
        btnProceed.setOnClickListener((v) -> {
                    if (isClickAllowed()) {
                        validateAndFetch("getTDSCertificate");
                    }
                }
        );
        // The quarter gets a default, so only the year must be chosen before Proceed.
        edtQuarter.setText("Q1");
        // validateAndFetch checks nothing for this command and just calls requestService.
        validateAndFetch("getAsmtYearList");
    }

    /**
     * Shows the four fixed quarters; choosing one writes it to the field and dismisses the dialog.
     * setCancelable(false) stops back presses and outside taps from closing it, leaving a choice
     * or the Cancel button, whose no-op listener relies on the button's default dismissal.
     * Failures are recorded to Crashlytics instead of propagating.
     */
    public final void showQuarterDialog() {
        try {

            ArrayList<String> dataList = new ArrayList<>();
            dataList = new ArrayList<>(Arrays.<String>asList("Q1", "Q2", "Q3", "Q4"));
            CharSequence[] itemList = dataList
                    .toArray(new CharSequence[dataList.size()]);
            new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.select_quarter))
                    .setPositiveButton("Cancel", TdsCertFragment::ignoreDialog)
                    .setSingleChoiceItems(itemList, selectedIndex, (dialog, which) -> {
                        // which is the tapped row's index into itemList, the same array the dialog
                        // shows.
                        String selection = String.valueOf(itemList[which]);
                        edtQuarter.setText(selection);
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the year choices from the stored reply's "asmtYear" value split on "|", so a value
     * "A|B" gives rows A and B. A missing key or an empty value leaves the list empty, and the
     * dialog then shows only its title and Cancel.
     */
    public final void showAssessmentYearDialog() {
        try {
            ArrayList<String> dataList = new ArrayList<>();

            if (response.containsKey("asmtYear")) {

                String str = String.valueOf(response
                        .get("asmtYear"));
                if (!String.valueOf(response
                        .get("asmtYear")).equalsIgnoreCase("")) {
                    String[] items = String.valueOf(response
                            .get("asmtYear")).split("\\|");
                    dataList = new ArrayList<String>(
                            Arrays.<String> asList(items));
                }

            }

            CharSequence[] itemList = dataList
                    .toArray(new CharSequence[dataList.size()]);
            new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.assessment_year))
                    .setPositiveButton("Cancel", TdsCertFragment::ignoreAssessmentDialog)
                    .setSingleChoiceItems(itemList, selectedIndex, (dialog, which) -> {
                        String selection = String.valueOf(itemList[which]);
                        edtFinYear.setText(selection);
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public void onServiceResponse(final String command, JSONObject response) {
        // When AppState.isLoggedIn() is false, session expiry is shown and the command itself is
        // ignored.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        }
        else if (command.equalsIgnoreCase("getFinYearList")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            }
            else {
                // Stored before posting, because the runnable reads the field rather than the
                // parameter.
                this.response = response;
                // runOnUiThread runs the block at once when already on the UI thread and queues it
                // there otherwise, so views are only touched on that thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            edtFinYear.setText((""));
                            ArrayList<String> dataList = new ArrayList<>();

                            if (TdsCertFragment.this.response.containsKey("finYear")) {

                                String str = String.valueOf(TdsCertFragment.this.response
                                        .get("finYear"));
                                if (!String.valueOf(TdsCertFragment.this.response
                                        .get("finYear")).equalsIgnoreCase("")) {
                                    String[] items = String.valueOf(TdsCertFragment.this.response
                                            .get("finYear")).split("\\|");
                                    // The first entry is prefilled, so "A|B" gives A. A value made
                                    // only of bars splits to an empty array, and the swallowed
                                    // index error leaves the field blank.
                                    edtFinYear.setText((items[0]));
                                }

                            }
                        } catch(Exception e) {
                        }
                    }
                });
            }
        }
        else if (command.equalsIgnoreCase("getAsmtYearList")) {
            // Errors go to showFinishMessageOnUi with the base class's error text, and the stored
            // reply is left as it was.
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            }
            else {
                this.response = response;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An optional "hint" in the reply fills the label under the fields.
                            if (response.containsKey("hint")) {
                                regexMsgLabel.setText(String.valueOf(response.get("hint")));
                            }
                            // Cleared first, so a reply without usable years leaves the field
                            // empty and Proceed then asks for a year.
                            edtFinYear.setText((""));
                            ArrayList<String> dataList = new ArrayList<>();

                            if (TdsCertFragment.this.response.containsKey("asmtYear")) {

                                String str = String.valueOf(TdsCertFragment.this.response
                                        .get("asmtYear"));
                                if (!String.valueOf(TdsCertFragment.this.response
                                        .get("asmtYear")).equalsIgnoreCase("")) {
                                    String[] items = String.valueOf(TdsCertFragment.this.response
                                            .get("asmtYear")).split("\\|");
                                    edtFinYear.setText((items[0]));
                                }

                            }
                        } catch(Exception e) {
                        }
                    }
                });
            }
        }
        else if (command.equalsIgnoreCase("getTDSCertificate")) {
            if (hasError()) {
                // Only this exact message, ignoring case, goes to showErrorOnUi; every other error
                // uses showFinishMessageOnUi.
                if(getErrorMessage().equalsIgnoreCase("Sorry, No records found")){
                    showErrorOnUi(getErrorMessage());
                }else {
                    showFinishMessageOnUi(getErrorMessage());
                }
            }
            else {
                // Analytics logging is posted to the UI thread and reads the field values, then
                // the reply's successMessage is shown; if that key is missing, String.valueOf
                // shows the text "null".
                getActivity().runOnUiThread(this::trackAnalyticsOnProceed);
                showErrorOnUi(String.valueOf(response.get("successMessage")));
            }
        }
    }

    private void trackAnalyticsOnProceed() {
        logAnalytics();
    }

    /**
     * This screen does not react to account changes.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountData) {

    }

    /**
     * Only "getTDSCertificate" is validated. The year is checked before the quarter, so at most
     * one message shows, attached to the first empty field, and nothing is sent until both fields
     * hold text.
     */
    public final void validateAndFetch(String command) {
        if (command.equalsIgnoreCase("getTDSCertificate")) {
            if (edtFinYear.getText().toString()
                    .equalsIgnoreCase("")) {
                showTextInputMessageOnUi(getActivity()
                                .getResources()
                                .getString(R.string.select_financial_year),
                        edtFinYear);
                return;
            } else if (edtQuarter.getText().toString()
                    .equalsIgnoreCase("")) {
                showTextInputMessageOnUi(getActivity()
                                .getResources()
                                .getString(R.string.select_quarter),
                        edtQuarter);
                return;
            }
        }
        requestService(command);
    }

    /**
     * Logs a "TCS" or "TDS" event with the user id, quarter and year, chosen by serviceCode; an
     * empty serviceCode logs nothing. Exceptions are recorded rather than thrown.
     */
    public final void logAnalytics() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("USER", AppState.getUserId());
            if (serviceCode.equalsIgnoreCase("TCSCERT")) {
                bundle.putString("quarter", String.valueOf(edtQuarter.getText())); //quarter
                bundle.putString("assessment_year", String.valueOf(edtFinYear.getText()));
                analytics.logEvent("TCS", bundle);

            } else if (serviceCode.equalsIgnoreCase("TDSCERT")) {
                bundle.putString("quarter", String.valueOf(edtQuarter.getText())); //quarter
                bundle.putString("assessment_year", String.valueOf(edtFinYear.getText()));
                analytics.logEvent("TDS", bundle);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds each command's fields to the given request object and returns that same object.
     */
    @Override
    public JSONObject addRequestParams(String command, JSONObject requestObject) {
        // Both list commands send SERVICE_CODE "TDSCERT" whatever the page mode; only the
        // certificate request carries MODE.
        if (command.equalsIgnoreCase("getFinYearList")) {
            requestObject.put("SERVICE_CODE", "TDSCERT");
        }
        if (command.equalsIgnoreCase("getAsmtYearList")) {
            requestObject.put("SERVICE_CODE", "TDSCERT");
            // DEVICE_DATE comes from getCurrentDate in dd-MM-yyyy form.
            requestObject.put("DEVICE_DATE", getCurrentDate());
        }
        else if (command.equalsIgnoreCase("getTDSCertificate")) {
            // Values are sent as displayed: PAN from the read-only field, QUARTER and YEAR from
            // the picker fields.
            requestObject.put("PAN", String.valueOf(edtPan.getText()));
            requestObject.put("MODE", pageMode);
            requestObject.put("QUARTER", String.valueOf(edtQuarter.getText()));
            requestObject.put("YEAR", String.valueOf(edtFinYear.getText()));
        }
        return requestObject;
    }

    /**
     * Formats today as dd-MM-yyyy with a fixed en-US locale, so digits do not follow the device
     * language; day 5 of month 3 starts "05-03-".
     */
    public final String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "dd-MM-yyyy", new Locale("en", "US"));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Nothing happens for this callback on this screen.
     */
    @Override
    public void handleOtpAction(final String command) {
    }

    /**
     * No-op Cancel listeners; the dialog button's default dismissal closes the dialog.
     */
    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    private static void ignoreAssessmentDialog(DialogInterface dialog, int which) {
    }

}

/*
 * Deposit calculator screen. It collects amount, rate, tenure and fixed/recurring type, and checks
 * them locally before calling requestService("depositCalculator"). addRequestParams fills the
 * request fields for that service code. onServiceResponse splits the reply's "EMI" text on "@@@"
 * into five values, and showResultOnUiThread passes them to showResult on the UI thread, which
 * fills the result card and pie chart. Each InputWatcher hides the card on any edit and holds the
 * rate field at 30 or below using the shared rate field. onCreateView must run first, because
 * every other method reads the views it binds.
 */
package com.jalnolin;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

/**
 * The view fields stay null until onCreateView has run.
 */
public class DepositCalculatorFragment extends BankingBaseFragment {

    // Input layouts
    public TextInputLayout

            // Deposit Amount
            amountTextInputLayout,
            // Interest Rate
            rateTextInputLayout,
            //  Tenure Input
            tenureTextInputLayout;

    // Input fields
    public TextInputEditText

            // Deposit Amount
            amountEmi,
            // Interest Rate
            interestRate,
            //  Tenure Input
            tenure;

    // Pie slice colours for principal and interest
    public static final int[] CUST_COLORS = {
            (0xFF00BFFF), (0xFF8BC34A)
    };

    // Root view inflated from the layout
    public View
            rootView;

    // Continue button
    public AppCompatButton

            btnComputeDeposit;

    // Deposit type (fixed / recurring)
    public RadioGroup
            depType;
    /**
     * Neither button has a listener. addRequestParams reads their checked state only when the
     * request is built.
     */
    public RadioButton
            depFixed,
            depRecurring;

    // Result labels and values
    public TextView
            // Deposit Label
            lblDepamt,
            // Total Amount label
            lblTotalAmt,
            // Total Interest Label
            lblTotalInt,
            // Deposit Value
            deposit,
            // Total Amount Value
            totalAmt,
            // Total Interest Value
            totalInt;


    // Represents a PieChart instance
    public PieChart pieChart;

    // Represents a CardView
    public CardView resultCard;

    // Last accepted interest rate
    public String rate = "";

    // Returns the result card of the given fragment
    public static CardView getResultCard(DepositCalculatorFragment fragment) {
        // Static accessors used by InputWatcher. They read the fields directly, so they return
        // null before onCreateView.
        return fragment.resultCard;
    }

    // Returns the interest rate input of the given fragment
    public static TextInputEditText getRateInput(DepositCalculatorFragment fragment) {
        return fragment.interestRate;
    }

    // Runs the calculation when a click is allowed
    private void onContinueClick(View v) {
        // isClickAllowed comes from the base class; when it returns false, the tap is dropped
        // silently.
        if (isClickAllowed()) {
            validateAndCalculate("depositCalculator");
        }
    }

    // Show the calculation result;
    private void showResult(String deposit, String totalInt, String totalAmt, String ptl, String int_total) {
        // Each text drops every ".00" and gets a "` " prefix. For example, "5000.00" is shown as
        // "` 5000".
        resultCard.setVisibility(View.VISIBLE);
        this.deposit.setText("` " + deposit.replace(".00", ""));
        this.totalInt.setText("` " + totalInt.replace(".00", ""));
        this.totalAmt.setText("` " + totalAmt.replace(".00", ""));
        // Interest is read back from the label just set. stripAmountFormatting must turn that
        // text, prefix included, into a plain number, or new BigDecimal throws.
        BigDecimal intAmt = new BigDecimal(stripAmountFormatting(String.valueOf(this.totalInt.getText())));
        BigDecimal zero = BigDecimal.ZERO;
        // Positive interest draws two slices, principal then interest. Zero or negative interest
        // falls through to the single principal slice below. With ptl "10000" and int_total "800",
        // setUsePercentValues and PercentFormatter show about 92.6% and 7.4%.
        if (intAmt.compareTo(zero) > 0) {
            ArrayList<PieEntry> values = new ArrayList<>();
            values.add(new PieEntry(Float.parseFloat(ptl),"Principal"));
            values.add(new PieEntry(Float.parseFloat(int_total),"Interest"));
            PieDataSet dataSet = new PieDataSet(values, "");
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);
            dataSet.setIconsOffset(new MPPointF(0f, 40f));
            dataSet.setSelectionShift(5f);
            // Colours map in order: principal gets the first, interest the second.
            dataSet.setColors(CUST_COLORS);
            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter(this.pieChart));
            data.setValueTextSize(9f);
            data.setValueTextColor(Color.WHITE);
            data.setValueTypeface(AppState.defaultTypeface);
            pieChart.getLegend().setEnabled(false);
            pieChart.getDescription().setEnabled(false);
            pieChart.setData(data);
            // Clears any slice selected by a tap on the previous result before redrawing.
            pieChart.highlightValues(null);
            pieChart.invalidate();
            // Returning here keeps the single-slice code below from replacing the two-slice data.
            return;
        }
        // Only principal is charted here, so the one slice reads as 100%.
        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(new PieEntry(Float.parseFloat(ptl),"Principal"));
        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.setSelectionShift(5f);
        dataSet.setColors(CUST_COLORS);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter(this.pieChart));
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(AppState.defaultTypeface);
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setData(data);
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    @Override
    public void onServiceResponse(String url, JSONObject jobj) {
        try {
            // The expired-session message appears only when all three checks hold. If just one
            // session value is still present, handling continues.
            if (!AppState.isSessionActive() && AppState.getSessionId() == null && AppState.getCustomerName() == null) {
                showSessionExpiredOnUi();
                return;
            }
            String urlR = url;
            // Replies for any other url are ignored.
            if (urlR.equals("depositCalculator")) {
                if (hasError())
                    showErrorOnUi(getErrorMessage());
                 else {
                    // A missing "EMI" key or a non-String value throws here. The catch below
                    // records it, and the user sees nothing.
                    String stringEMI = (String) jobj.get("EMI");
                    String[] splitEMI = stringEMI.split("@@@");
                    // Exactly five parts are expected: deposit, total interest, total amount, then
                    // the principal and interest figures for the chart. For example,
                    // "5000.00@@@400.00@@@5400.00@@@5000@@@400". Any other count shows an error.
                    if (splitEMI.length == 5)
                        showResultOnUiThread(splitEMI[0], splitEMI[1], splitEMI[2], splitEMI[3], splitEMI[4]);
                     else
                        showErrorOnUi("Unable to calculate Loan EMI");

                }
            }
        } catch (Exception e) {
            // Every exception in this handler is only reported to Crashlytics. This includes a
            // null getActivity() in showResultOnUiThread.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Left empty: account changes do not affect this screen.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> hashMap) {

    }

    /**
     * Left empty: OTP actions do not affect this screen.
     */
    @Override
    public void handleOtpAction(String url) {
    }

    // Set Chart Properties
    public final void setupChart() {
        try {
            // Percent mode is what lets the PercentFormatter set in showResult show each slice's
            // share of the total.
            pieChart.setUsePercentValues(true);
            pieChart.setExtraOffsets(5, 10, 5, 5);

            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setCenterTextTypeface(AppState.defaultTypeface);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.WHITE);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleAlpha(110);
            pieChart.setHoleRadius(35f);
            pieChart.setTransparentCircleRadius(35f);
            pieChart.setDrawCenterText(true);
            pieChart.setRotationAngle(0);
            pieChart.setRotationEnabled(true);
            pieChart.setHighlightPerTapEnabled(true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Validate all input params
    public final void validateAndCalculate(String serviceCode) {
        // Checks run in a fixed order: blank amount, blank rate, blank tenure, then amount range,
        // rate, and tenure. The first failure shows its message on that field and stops.
        // requestService runs only when every check passes.
        if (stripAmountFormatting(String.valueOf(this.amountEmi.getText())).equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Deposit Amount Cannot be blank", this.amountEmi);
            return;
        }
        if (this.interestRate.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Interest Rate Cannot be blank", this.interestRate);
            return;
        }
        if (this.tenure.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Deposit Tenure Cannot be blank", this.tenure);
            return;
        }
        // Amount text that is not a plain number makes new BigDecimal throw NumberFormatException,
        // and this method does not catch it.
        BigDecimal amt = new BigDecimal(stripAmountFormatting(String.valueOf(this.amountEmi.getText())));
        // 100000 * 1000 is 100,000,000, which still fits in an int, and matches the message below.
        BigDecimal max_amt2 = new BigDecimal(""+100000 * 1000);
        // compareTo < 1 means zero or below, so negative amounts also get the "cannot be zero"
        // message.
        if (amt.compareTo(BigDecimal.ZERO) < 1) {
            showTextInputMessageOnUi("Deposit Amount cannot be zero", this.amountEmi);
            return;
        } else if (amt.compareTo(max_amt2) == 1) {
            showTextInputMessageOnUi("Deposit Amount cannot be greater than 100000000", this.amountEmi);
            return;
        } else {
            BigDecimal rate;
            try {
                // Unlike the amount, a rate that fails to parse is caught and reported on its own
                // field.
                rate = new BigDecimal(String.valueOf(this.interestRate.getText()));
            } catch (NumberFormatException e) {
                showTextInputMessageOnUi("Interest Rate is invalid", this.interestRate);
                return;
            }
            BigDecimal max_rate = new BigDecimal("30");
            // Accepted rates lie in (0, 30]. For example, "7.5" and "30" pass, while "0" and
            // "30.01" are rejected.
            if (rate.compareTo(BigDecimal.ZERO) < 1) {
                showTextInputMessageOnUi("Interest Rate cannot be zero", this.interestRate);
                return;
            } else if (rate.compareTo(max_rate) == 1) {
                showTextInputMessageOnUi("Interest Rate cannot be greater than 30", this.interestRate);
                return;
            } else {
                BigDecimal tenureMonths;
                try {
                    // The tenure is parsed as BigDecimal, so a fractional value such as "12.5"
                    // passes. The accepted range is (0, 120].
                    tenureMonths = new BigDecimal(String.valueOf(this.tenure.getText()));
                } catch (NumberFormatException e) {
                    showTextInputMessageOnUi("Deposit Tenure is invalid", this.tenure);
                    return;
                }
                BigDecimal max_tenure = new BigDecimal("120");
                if (tenureMonths.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Deposit Tenure cannot be zero", this.tenure);
                } else if (tenureMonths.compareTo(max_tenure) == 1) {
                    showTextInputMessageOnUi("Deposit Tenure cannot be greater than 120", this.tenure);
                } else {
                    // The same service code is matched by addRequestParams and onServiceResponse.
                    requestService(serviceCode);
                }
            }
        }
    }

    // Display result on ui thread
    public final void showResultOnUiThread(final String deposit, final String totalInt, final String totalAmt, final String ptl, final String int_total) {
        // The lambda runs later on the UI thread, with the five strings captured as passed.
        // getActivity() is called on the caller's thread, so calling this while detached throws
        // before anything is queued.
        getActivity().runOnUiThread(() -> showResult(deposit, totalInt, totalAmt, ptl, int_total));
    }

    // Called to have the fragment instantiate its user interface view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Root view inflated from the layout
        this.rootView = inflater.inflate(R.layout.lc_calculator_tab2, container, false);

        // Returns a TextInputLayout for the Deposit Input
        this.amountTextInputLayout = (TextInputLayout) this.rootView.findViewById(
                R.id.depositamt);
        // Each cast and setTypeface call expects these ids to exist in lc_calculator_tab2 with
        // these widget types. A missing id returns null, and the next call on it throws.
        this.amountTextInputLayout.setTypeface(AppState.defaultTypeface);

        // Returns a TextInputLayout for the interest Rate Input
        this.rateTextInputLayout = (TextInputLayout) this.rootView.findViewById(R.id.intrate);
        this.rateTextInputLayout.setTypeface(AppState.defaultTypeface);

        // Returns a TextInputLayout for the tenure Input
        this.tenureTextInputLayout = (TextInputLayout) this.rootView.findViewById(R.id.tenure);
        this.tenureTextInputLayout.setTypeface(AppState.defaultTypeface);

        // Returns TextInputEditText for the Deposit Input
        this.amountEmi = (TextInputEditText) this.rootView.findViewById(R.id.edt_amt_deposit);

        // Returns TextInputEditText for the Rate Input
        this.interestRate = (TextInputEditText) this.rootView.findViewById(R.id.edt_intrate);

        // Returns TextInputEditText for the Tenure Input
        this.tenure = (TextInputEditText) this.rootView.findViewById(R.id.edt_tenure);

        // Continue button
        this.btnComputeDeposit = (AppCompatButton) this.rootView.findViewById(R.id.btn_continue);
        this.btnComputeDeposit.setTypeface(AppState.defaultTypeface);

        // Deposit Label
        this.lblDepamt = (TextView) this.rootView.findViewById(R.id.lbldeposit);
        this.lblDepamt.setTypeface(AppState.defaultTypeface);

        // Total Amount Label
        this.lblTotalAmt = (TextView) this.rootView.findViewById(R.id.lbltotalamt);
        this.lblTotalAmt.setTypeface(AppState.defaultTypeface);

        // Total Interest Label
        this.lblTotalInt = (TextView) this.rootView.findViewById(R.id.lbltotalint);
        this.lblTotalInt.setTypeface(AppState.defaultTypeface);

        // Deposit Value
        this.deposit = (TextView) this.rootView.findViewById(R.id.deposit);
        // Value fields use amountTypeface, while labels and buttons use defaultTypeface.
        this.deposit.setTypeface(AppState.amountTypeface);

        // Total Amount Value
        this.totalAmt = (TextView) this.rootView.findViewById(R.id.totalamt);
        this.totalAmt.setTypeface(AppState.amountTypeface);

        // Total Interest Value
        this.totalInt = (TextView) this.rootView.findViewById(R.id.totalint);
        this.totalInt.setTypeface(AppState.amountTypeface);

        // Returns a RadioGroup for the fixed / recurring deposit type
        depType = (RadioGroup) rootView.findViewById(R.id.deposit_type);

        depFixed = (RadioButton) rootView.findViewById(R.id.fixed);
        depFixed.setTypeface(AppState.defaultTypeface);

        depRecurring = (RadioButton) rootView.findViewById(R.id.recurring);
        depRecurring.setTypeface(AppState.defaultTypeface);

        // Returns a PieChart component
        this.pieChart = (PieChart) this.rootView.findViewById(R.id.piechart);

        // Returns a CardView
        this.resultCard = (CardView) this.rootView.findViewById(R.id.materialCardView);

        // Set Chart Property
        setupChart();

        // Adding button click events
        this.btnComputeDeposit.setOnClickListener(this::onContinueClick);

        // Hiding Result Card View after make changes deposit amount edit text
        this.amountEmi.addTextChangedListener(new InputWatcher(this.amountEmi));

        // Hiding Result Card View after make changes interest rate edit text
        this.interestRate.addTextChangedListener(new InputWatcher(this.interestRate));

        // Hiding Result Card View after make changes tenure edit text
        this.tenure.addTextChangedListener(new InputWatcher(this.tenure));

        // Return rootView for this Fragment
        return rootView;
    }

    @Override
    public JSONObject addRequestParams(String url, JSONObject params) {
        // Other urls get the params object back unchanged.
        if (url.equals("depositCalculator")) {
            // If neither type is checked, SCHM_CODE is left out of the request.
            if (depFixed.isChecked())
                params.put("SCHM_CODE", "FD");
            else if (depRecurring.isChecked())
                params.put("SCHM_CODE", "RD");

            // Only the amount goes through stripAmountFormatting, as in validation. MONTHS and ROI
            // are sent exactly as typed.
            params.put("TXN_AMT", stripAmountFormatting(String.valueOf(amountEmi.getText())));
            params.put("MONTHS", String.valueOf(tenure.getText()));
            params.put("ROI", String.valueOf(interestRate.getText()));
        }
        // The same object passed in is returned, after being modified in place.
        return params;
    }


    // Input Watcher class for hiding the calculation result on change of deposit data
    public class InputWatcher implements TextWatcher {

        // Represents a view
        public View view;

        // Constructor to instantiate the object
        public InputWatcher(View view) {
            // The view's id later selects the behaviour in onTextChanged.
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Ids other than the three input fields do nothing.
            switch (this.view.getId()) {
                // Amount and tenure edits only hide an old result, so the card can't show figures
                // for changed inputs.
                case R.id.edt_amt_deposit:
                case R.id.edt_tenure:
                    // Hiding result
                    if (DepositCalculatorFragment.getResultCard(DepositCalculatorFragment.this).getVisibility() == View.VISIBLE) {
                        DepositCalculatorFragment.getResultCard(DepositCalculatorFragment.this).setVisibility(View.GONE);
                    }
                    break;
                // A rate edit also enforces the 30 cap, but only when the text passes
                // isSingleDecimal and is neither empty nor a lone ".". A value over 30 is replaced
                // by the last accepted rate; otherwise it becomes the new accepted rate. For
                // example, with "12" accepted, typing "125" resets the field to "12". Because rate
                // starts empty, a first entry of "45" clears the field. The setText call fires
                // this watcher again, and that pass stores the restored value.
                case R.id.edt_intrate:
                    // Hiding result
                    if (DepositCalculatorFragment.getResultCard(DepositCalculatorFragment.this).getVisibility() == View.VISIBLE) {
                        DepositCalculatorFragment.getResultCard(DepositCalculatorFragment.this).setVisibility(View.GONE);
                    }

                    // Checking has single decimal point
                    if (isSingleDecimal(String.valueOf(DepositCalculatorFragment.getRateInput(DepositCalculatorFragment.this).getText())) &&
                            !String.valueOf(DepositCalculatorFragment.getRateInput(DepositCalculatorFragment.this).getText()).equalsIgnoreCase("") &&
                            !String.valueOf(DepositCalculatorFragment.getRateInput(DepositCalculatorFragment.this).getText()).equalsIgnoreCase(".")
                    ) {
                        // Check max interest rate 30
                        if (new BigDecimal(String.valueOf(DepositCalculatorFragment.getRateInput(DepositCalculatorFragment.this).getText())).compareTo(new BigDecimal("30")) == 1) {
                            // Set previous interest rate
                            DepositCalculatorFragment.getRateInput(DepositCalculatorFragment.this).setText(rate);
                        } else {
                            // Store interest rate
                            rate = String.valueOf(DepositCalculatorFragment.getRateInput(DepositCalculatorFragment.this).getText());
                        }
                    }

                    // The rate logic runs only for the rate field's own watcher.
                    break;
            }
        }

        /**
         * Only onTextChanged does any work, so beforeTextChanged and afterTextChanged stay empty.
         */
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}

/*
 * Goal-based deposit calculator screen: the user picks a target amount and a term on two seek bars
 * and a customer type on radio buttons, then Continue requests the result. The amount bar snaps
 * down to multiples of 5000 between minAmount and maxAmount, and the term bar to multiples of 6
 * between minTerm and maxTerm. loadDefaults hands each method name to requestService,
 * addRequestParams fills the calculator request from the displayed labels and radio buttons, and
 * onServiceResponse puts the answer into the result card on the UI thread. Finishing a drag or
 * changing the customer type hides the result card, so a result is not left beside inputs it was
 * not computed for.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class GoalBasedCalculatorFragment extends BankingBaseFragment {
    public View rootView;
    public TextView targetAmtLabel, minTargetAmtLabel, targetAmtValue,
            maxTargetAmtLabel, minTargetAmt, maxTargetAmt;
    public TextView targetTermLabel, minTargetTermLabel, targetTermValue,
            maxTargetTermLabel, minTargetTerm, maxTargetTerm;
    public TextView maturityAmtLabel, maturityAmtValue;
    public TextView intEarnedLabel, intEarnedValue;
    public TextView rateInterestLabel, rateInterestValue;
    public TextView regDepositLabel, regDepositValue;
    /**
     * Bounds are kept as strings and parsed with Integer.parseInt wherever a number is needed;
     * they also fill the bound labels and replace a "0" label in loadDefaults.
     */
    public String minAmount = "5000", maxAmount = "10000000";
    public String minTerm = "6", maxTerm = "120";
    public SeekBar targetAmtBar, targetTermBar;
    public CardView inputCard, resultCard;
    public AppCompatButton continueButton;
    public RadioGroup customerTypeGroup;
    public RadioButton normalRadio, seniorRadio;
    /**
     * Snapped seek bar values, set only when a drag ends; the request sends the label text
     * instead.
     */
    public int selectedAmount = 0, selectedTerm = 0;

    /**
     * Static accessors that let the anonymous seek bar listeners reach this fragment's views.
     */
    public static TextView getTargetAmtValue(GoalBasedCalculatorFragment fragment) {
        return fragment.targetAmtValue;
    }

    public static CardView getResultCard(GoalBasedCalculatorFragment fragment) {
        return fragment.resultCard;
    }

    public static TextView getTargetTermValue(GoalBasedCalculatorFragment fragment) {
        return fragment.targetTermValue;
    }

    @Override
    public void onServiceResponse(String method, JSONObject jsonObject) {
        try {
            // Any one of the three session indicators is enough to proceed; the session-expired
            // message appears only when all three are absent.
            if (AppState.isSessionActive() || AppState.getSessionToken() != null || AppState.getCustomerName() != null) {
                if (method.equals("goalBasedCalculator")) {
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        // showResult touches views, so it is posted to the UI thread; if the
                        // fragment is detached, getActivity() returns null and the resulting
                        // exception lands in the catch below.
                        getActivity().runOnUiThread(() -> showResult(jsonObject));
                    }
                }

            } else {
                showSessionExpiredOnUi();
            }
        } catch (Exception exception) {
            // Failures are recorded to Crashlytics rather than rethrown, so the screen just shows
            // nothing new.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Each value passes through String.valueOf, which turns a missing key into the text "null";
     * the three amounts then go through formatAmount, while ROI is shown as received.
     */
    private void showResult(JSONObject jsonObject) {
        resultCard.setVisibility(View.VISIBLE);
        maturityAmtValue.setText(formatAmount(String.valueOf(jsonObject.get("MATAMT"))));
        intEarnedValue.setText(formatAmount(String.valueOf(jsonObject.get("INTAMT"))));
        rateInterestValue.setText(String.valueOf(jsonObject.get("ROI")));
        regDepositValue.setText(formatAmount(String.valueOf(jsonObject.get("RDAMT"))));
    }

    @Override
    public void handleOtpAction(String otpResponse) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_goalbasecal, container, false);

        inputCard = rootView.findViewById(R.id.materialCardView1);
        resultCard = rootView.findViewById(R.id.materialCardView2);
        // Stays hidden until showResult fills it from a calculator response.
        resultCard.setVisibility(View.GONE);

        targetAmtLabel = rootView.findViewById(R.id.lbltargetAmt);
        targetAmtLabel.setTypeface(AppState.titleTypeface);
        minTargetAmtLabel = rootView.findViewById(R.id.lblmintargetAmt);
        minTargetAmtLabel.setTypeface(AppState.textTypeface);
        targetAmtValue = rootView.findViewById(R.id.targetAmt);
        targetAmtValue.setTypeface(AppState.titleTypeface);
        maxTargetAmtLabel = rootView.findViewById(R.id.lblmaxtargetAmt);
        maxTargetAmtLabel.setTypeface(AppState.textTypeface);
        minTargetAmt = rootView.findViewById(R.id.mintargetAmt);
        minTargetAmt.setTypeface(AppState.rupeeTypeface);
        maxTargetAmt = rootView.findViewById(R.id.maxtargetAmt);
        maxTargetAmt.setTypeface(AppState.rupeeTypeface);
        targetTermLabel = rootView.findViewById(R.id.lbltargetTerm);
        targetTermLabel.setTypeface(AppState.titleTypeface);
        minTargetTermLabel = rootView.findViewById(R.id.lblmintargetTerm);
        minTargetTermLabel.setTypeface(AppState.textTypeface);
        targetTermValue = rootView.findViewById(R.id.targetTerm);
        targetTermValue.setTypeface(AppState.titleTypeface);
        maxTargetTermLabel = rootView.findViewById(R.id.lblmaxtargetTerm);
        maxTargetTermLabel.setTypeface(AppState.textTypeface);
        minTargetTerm = rootView.findViewById(R.id.mintargetTerm);
        minTargetTerm.setTypeface(AppState.textTypeface);
        maxTargetTerm = rootView.findViewById(R.id.maxtargetTerm);
        maxTargetTerm.setTypeface(AppState.textTypeface);
        maturityAmtLabel = rootView.findViewById(R.id.lblmaturityAmt);
        maturityAmtLabel.setTypeface(AppState.textTypeface);
        maturityAmtValue = rootView.findViewById(R.id.maturityAmt);
        maturityAmtValue.setTypeface(AppState.titleTypeface);
        intEarnedLabel = rootView.findViewById(R.id.lblintEarned);
        intEarnedLabel.setTypeface(AppState.textTypeface);
        intEarnedValue = rootView.findViewById(R.id.intEarned);
        intEarnedValue.setTypeface(AppState.titleTypeface);
        rateInterestLabel = rootView.findViewById(R.id.lblrateInterest);
        rateInterestLabel.setTypeface(AppState.textTypeface);
        rateInterestValue = rootView.findViewById(R.id.rateInterest);
        rateInterestValue.setTypeface(AppState.titleTypeface);
        regDepositLabel = rootView.findViewById(R.id.lblregDeposit);
        regDepositLabel.setTypeface(AppState.textTypeface);
        regDepositValue = rootView.findViewById(R.id.regDeposit);
        regDepositValue.setTypeface(AppState.titleTypeface);
        targetAmtBar = rootView.findViewById(R.id.targetAmtBar);
        targetTermBar = rootView.findViewById(R.id.targetTermBar);
        continueButton = rootView.findViewById(R.id.btn_continue);
        customerTypeGroup = rootView.findViewById(R.id.customer_type);
        normalRadio = rootView.findViewById(R.id.normal);
        normalRadio.setTypeface(AppState.textTypeface);
        seniorRadio = rootView.findViewById(R.id.senior);
        seniorRadio.setTypeface(AppState.textTypeface);

        // The currency symbol views are only styled here and are not kept in fields.
        TextView rupeeSymbol1 = rootView.findViewById(R.id.rupee_symbol1);
        rupeeSymbol1.setTypeface(AppState.rupeeTypeface);
        TextView rupeeSymbol2 = rootView.findViewById(R.id.rupee_symbol2);
        rupeeSymbol2.setTypeface(AppState.rupeeTypeface);
        TextView rupeeSymbol3 = rootView.findViewById(R.id.rupee_symbol3);
        rupeeSymbol3.setTypeface(AppState.rupeeTypeface);

        targetAmtBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // last progress value rounded down to a multiple of 5000
            public int roundedProgress = 5000;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division snaps down: progress 12,499 becomes 10,000, and that value
                // shows in the amount label during the drag.
                int data = roundedProgress = (progress / 5000) * 5000;
                getTargetAmtValue(GoalBasedCalculatorFragment.this).setText(String.valueOf(data));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This runs only at the end of a touch drag. The bar's minimum is minAmount, so
                // the below-minimum branch acts as a guard that resets the label to minAmount.
                selectedAmount = roundedProgress;
                if (selectedAmount < Integer.parseInt(minAmount)) {
                    getTargetAmtValue(GoalBasedCalculatorFragment.this).setText(String.valueOf(minAmount));
                } else {
                    getTargetAmtValue(GoalBasedCalculatorFragment.this).setText(String.valueOf(roundedProgress));
                }
                // A new amount makes any shown result stale, so the card stays hidden until
                // Continue is pressed again.
                getResultCard(GoalBasedCalculatorFragment.this).setVisibility(View.GONE);
            }
        });

        minTargetAmt.setText(" ` " + formatAmount(minAmount));
        maxTargetAmt.setText(" ` " + formatAmount(maxAmount));

        // After these calls the bar runs from minAmount to maxAmount; both are multiples of 5000,
        // so the snapping in onProgressChanged can reach either end.
        targetAmtBar.incrementProgressBy(Integer.parseInt(minAmount));
        targetAmtBar.setMin(Integer.parseInt(minAmount));
        targetAmtBar.setMax(Integer.parseInt(maxAmount));

        targetTermBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // last progress value rounded down to a multiple of 6
            public int roundedProgress = 6;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same snapping for months: progress 17 becomes 12 and 120 stays 120, so both
                // term bounds are reachable.
                int data = roundedProgress = (progress / 6) * 6;
                getTargetTermValue(GoalBasedCalculatorFragment.this).setText(String.valueOf(data));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // As with the amount bar, the value is stored only at drag end, and the card is
                // hidden because the term changed.
                selectedTerm = roundedProgress;
                if (selectedTerm < Integer.parseInt(minTerm)) {
                    getTargetTermValue(GoalBasedCalculatorFragment.this).setText(String.valueOf(minTerm));
                } else {
                    getTargetTermValue(GoalBasedCalculatorFragment.this).setText(String.valueOf(roundedProgress));
                }
                getResultCard(GoalBasedCalculatorFragment.this).setVisibility(View.GONE);
            }

        });

        minTargetTerm.setText(minTerm);
        maxTargetTerm.setText(maxTerm);
        // Gives the term bar the range minTerm to maxTerm months.
        targetTermBar.incrementProgressBy(Integer.parseInt(minTerm));
        targetTermBar.setMin(Integer.parseInt(minTerm));
        targetTermBar.setMax(Integer.parseInt(maxTerm));

        // Continue sends the calculation request; picking a customer type only clears the old
        // result and sends nothing.
        continueButton.setOnClickListener(v -> onContinueClicked(v));
        customerTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onCustomerTypeChanged(group, checkedId));
        // Initial request on view creation. onServiceResponse acts only on "goalBasedCalculator", so
        // nothing from this response reaches the screen here.
        loadDefaults("getDreamCategory");
        return rootView;
    }

    private void onContinueClicked(View v) {
        // isClickAllowed comes from the base fragment; when it returns false, the press is
        // dropped.
        if (isClickAllowed()) {
            loadDefaults("goalBasedCalculator");
        }
    }

    private void onCustomerTypeChanged(RadioGroup group, int checkedId) {
        // Only the two known buttons clear the result. The text is blanked as well as the card
        // hidden, so earlier figures cannot reappear before a new response fills them.
        if (checkedId == R.id.normal || checkedId == R.id.senior) {
            resultCard.setVisibility(View.GONE);
            maturityAmtValue.setText("");
            intEarnedValue.setText("");
            rateInterestValue.setText("");
            regDepositValue.setText("");
        }
    }

    /**
     * For the calculator, a label that still reads "0" is replaced by the matching minimum, so "0"
     * is not sent as the amount or term. Other methods, such as getDreamCategory, go straight to
     * requestService.
     */
    public final void loadDefaults(String method) {
        if (method.equals("goalBasedCalculator")) {
            if (String.valueOf(targetAmtValue.getText()).equalsIgnoreCase("0")) {
                targetAmtValue.setText(minAmount);
            }
            if (String.valueOf(targetTermValue.getText()).equalsIgnoreCase("0")) {
                targetTermValue.setText(minTerm);
            }
        }
        requestService(method);
    }

    @Override
    public JSONObject addRequestParams(String method, JSONObject jsonObject) {
        // Only the calculator request gets fields; for any other method the object is returned
        // unchanged.
        if (method.equals("goalBasedCalculator")) {
            jsonObject.put("SCHM_CODE", "");
            // Amount and months come from the visible labels rather than selectedAmount and
            // selectedTerm, so the request matches what the user sees after loadDefaults.
            jsonObject.put("TXN_AMT", targetAmtValue.getText());
            jsonObject.put("MONTHS", targetTermValue.getText());
            // With neither button checked, CUSTTYPE is left out of the request.
            if (normalRadio.isChecked()) {
                jsonObject.put("CUSTTYPE", "N");
            } else if (seniorRadio.isChecked()) {
                jsonObject.put("CUSTTYPE", "S");
            }
        }
        return jsonObject;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccountData) {

    }
}

package com.jalnolin.jkbmpay;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.DepositCalculatorFragment;
import org.json.simple.JSONObject;

/**
 * Calculators (layout lc_calculator). Callers pass TYPE ("EMI"); the tree holds only the deposit
 * calculator (tab 2 of the original), which is shown with the launch extras as its arguments.
 */
public class Calculator extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CommonActivity sets no layout while its root or screen-share dialog blocks the screen.
        if (savedInstanceState == null && findViewById(R.id.container) != null) {
            Fragment fragment = new DepositCalculatorFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
    }
}

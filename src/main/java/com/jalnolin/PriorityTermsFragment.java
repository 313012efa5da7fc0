package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * Terms of the priority banking service (OPEN PRIORITY_TERMS; UPDATE_TYPE says what is being
 * updated): once accepted, sends updatePriorityConsent and shows the server's successMessage.
 */
public class PriorityTermsFragment extends BankingBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_priority_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CheckBox termsCheckBox = view.findViewById(R.id.termsCondition);
        view.findViewById(R.id.btn_proceed).setOnClickListener(v -> {
            if (!termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms and conditions");
            } else {
                requestService("updatePriorityConsent");
            }
        });
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        params.put("UPDATE_TYPE", getArguments().getString("UPDATE_TYPE"));
        params.put("CONSENT", "Y");
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        if (hasError()) {
            showErrorOnUi(getErrorMessage());
        } else {
            showFinishMessageOnUi(String.valueOf(response.get("successMessage")));
        }
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }
}

package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * Renames a registered biller (OPEN MODIFY_BILLER, from the biller list like DELETE_BILLER):
 * sends the new short name with billdeskModifyServices and shows the server's MESSAGE.
 */
public class ModifyBillerFragment extends BankingBaseFragment {

    public TextInputEditText shortNameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_modify_biller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txtBiller)).setText(getArguments().getString("BILLER_NAME"));
        ((TextView) view.findViewById(R.id.txtAccount)).setText(getArguments().getString("BILLACCOUNT_ID"));
        ((TextView) view.findViewById(R.id.txtBillCode)).setText(getArguments().getString("BILL_CODE"));
        shortNameEdit = view.findViewById(R.id.edt_short_name);
        shortNameEdit.setText(getArguments().getString("SHORT_NAME"));
        view.findViewById(R.id.btn_modify).setOnClickListener(v -> {
            if (String.valueOf(shortNameEdit.getText()).trim().isEmpty()) {
                showTextInputMessageOnUi("Please enter a short name", shortNameEdit);
            } else if (BankingBaseFragment.isClickAllowed()) {
                requestService("billdeskModifyServices");
            }
        });
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        params.put("BILLER_ACCOUNT_ID", getArguments().getString("BILLACCOUNT_ID"));
        params.put("BILLID", getArguments().getString("BILL_CODE"));
        params.put("SHORT_NAME", String.valueOf(shortNameEdit.getText()).trim());
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else if (hasError()) {
            showErrorOnUi(getErrorMessage());
        } else {
            AppState.refreshBillers = true; // the biller list reloads when it is shown again
            showFinishMessageOnUi(String.valueOf(response.get("MESSAGE")));
        }
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }
}

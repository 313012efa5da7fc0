package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputEditText;
import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * Changes the internet banking password (OPEN CHANGE_PASSWORD; the optional TYPE argument names
 * which password) through the server method changePassword.
 */
public class ChangePasswordFragment extends BankingBaseFragment {

    public TextInputEditText oldPassword, newPassword, confirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPassword = view.findViewById(R.id.edt_old_password);
        newPassword = view.findViewById(R.id.edt_new_password);
        confirmPassword = view.findViewById(R.id.edt_confirm_password);
        view.findViewById(R.id.btn_proceed).setOnClickListener(v -> {
            if (String.valueOf(oldPassword.getText()).isEmpty()) {
                showTextInputMessageOnUi("Please enter your current password", oldPassword);
            } else if (String.valueOf(newPassword.getText()).length() < 8) {
                showTextInputMessageOnUi("The new password must have at least 8 characters", newPassword);
            } else if (!String.valueOf(newPassword.getText()).equals(String.valueOf(confirmPassword.getText()))) {
                showTextInputMessageOnUi("The passwords do not match", confirmPassword);
            } else {
                requestService("changePassword");
            }
        });
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        params.put("TYPE", getArguments() != null && getArguments().containsKey("TYPE") ? getArguments().getString("TYPE") : "");
        params.put("OLD_PASSWORD", String.valueOf(oldPassword.getText()));
        params.put("NEW_PASSWORD", String.valueOf(newPassword.getText()));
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

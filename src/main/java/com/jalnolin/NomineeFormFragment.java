package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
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
 * Adds or changes the nominee of an account (OPEN ADD_UPDATE_NOMINEE; SERVICE_CODE "NOMADD" or
 * "NOMMOD", ACC_NUM the account) through the server method updateNominee.
 */
public class NomineeFormFragment extends BankingBaseFragment {

    public TextInputEditText nameEdit, relationEdit, dobEdit, addressEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_nominee_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txt_account)).setText(getArguments().getString("ACC_NUM"));
        nameEdit = view.findViewById(R.id.edt_nominee_name);
        relationEdit = view.findViewById(R.id.edt_nominee_relation);
        dobEdit = view.findViewById(R.id.edt_nominee_dob);
        addressEdit = view.findViewById(R.id.edt_nominee_address);
        view.findViewById(R.id.btn_proceed).setOnClickListener(v -> {
            if (String.valueOf(nameEdit.getText()).trim().isEmpty()) {
                showTextInputMessageOnUi("Please enter nominee name", nameEdit);
            } else if (String.valueOf(relationEdit.getText()).trim().isEmpty()) {
                showTextInputMessageOnUi("Please enter relationship", relationEdit);
            } else if (!String.valueOf(dobEdit.getText()).trim().matches("\\d{2}-\\d{2}-\\d{4}")) {
                showTextInputMessageOnUi("Please enter date of birth as dd-MM-yyyy", dobEdit);
            } else {
                requestService("updateNominee");
            }
        });
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        params.put("SERVICE_CODE", getArguments().getString("SERVICE_CODE"));
        params.put("ACNT_NUMBER", getArguments().getString("ACC_NUM"));
        params.put("NOMINEE_NAME", String.valueOf(nameEdit.getText()).trim());
        params.put("NOMINEE_RELATION", String.valueOf(relationEdit.getText()).trim());
        params.put("NOMINEE_DOB", String.valueOf(dobEdit.getText()).trim());
        params.put("NOMINEE_ADDRESS", String.valueOf(addressEdit.getText()).trim());
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        if (hasError()) {
            showErrorOnUi(getErrorMessage());
        } else {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("NEXT", "HOME_LAND"));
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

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
 * Raises a service request with the bank (OPEN REQUEST_SERVICE) through raiseServiceRequest; the
 * reply's successMessage (with its reference number) is shown and the screen closes.
 */
public class ServiceRequestFragment extends BankingBaseFragment {

    public TextInputEditText requestTypeEdit, remarksEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_service_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestTypeEdit = view.findViewById(R.id.edt_request_type);
        remarksEdit = view.findViewById(R.id.edt_remarks);
        view.findViewById(R.id.btn_proceed).setOnClickListener(v -> {
            if (String.valueOf(requestTypeEdit.getText()).trim().isEmpty()) {
                showTextInputMessageOnUi("Please enter the request type", requestTypeEdit);
            } else if (String.valueOf(remarksEdit.getText()).trim().isEmpty()) {
                showTextInputMessageOnUi("Please describe your request", remarksEdit);
            } else {
                requestService("raiseServiceRequest");
            }
        });
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        params.put("REQUEST_TYPE", String.valueOf(requestTypeEdit.getText()).trim());
        params.put("REMARKS", String.valueOf(remarksEdit.getText()).trim());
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

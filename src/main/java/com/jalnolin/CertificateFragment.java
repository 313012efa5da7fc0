package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * TDS or interest certificate of an account (OPEN CERTIFICATE; TYPE "TDSCERT" or "INTCERT").
 * The years come from getFinYearList, the certificate from getInterestCertificate, as for the
 * home loan certificate; the server mails it and answers with successMessage.
 */
public class CertificateFragment extends BankingBaseFragment {

    public TextInputLayout debitAcLayout;
    public TextInputEditText debitAcField;
    public TextInputEditText finYearField;
    public Spinner debitSpinner;
    public String certificateType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_certificate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        certificateType = getArguments().getString("TYPE");
        debitAcLayout = view.findViewById(R.id.debitAc);
        debitAcField = view.findViewById(R.id.edt_debitAc);
        debitSpinner = view.findViewById(R.id.debitSpinner);
        finYearField = view.findViewById(R.id.edt_finyear);
        Button proceedButton = view.findViewById(R.id.btn_proceed);
        setupActiveAccountSpinner(debitAcLayout, debitAcField, debitSpinner, "");
        proceedButton.setOnClickListener(v -> {
            if (String.valueOf(debitAcField.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAcField);
            } else if (String.valueOf(finYearField.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Financial Year", finYearField);
            } else {
                requestService("getInterestCertificate");
            }
        });
        requestService("getFinYearList");
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        params.put("SERVICE_CODE", certificateType);
        if (serviceType.equalsIgnoreCase("getInterestCertificate")) {
            params.put("FIN_DATE", String.valueOf(finYearField.getText()));
            params.put("ACNT_NUMBER", String.valueOf(debitAcField.getText()).replace(" ", ""));
        }
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        if (hasError()) {
            showFinishMessageOnUi(getErrorMessage());
        } else if (serviceType.equalsIgnoreCase("getFinYearList")) {
            // "finYear" is a pipe-separated list; the first year is offered and can be edited.
            String years = String.valueOf(response.get("finYear"));
            getActivity().runOnUiThread(() -> finYearField.setText(years.split("\\|")[0]));
        } else if (serviceType.equalsIgnoreCase("getInterestCertificate")) {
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

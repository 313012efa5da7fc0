package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * One-time password for an internet banking login (OPEN NET_OTP): asks the server
 * (getNetBankingOtp) and shows the OTP it returns.
 */
public class NetOtpFragment extends BankingBaseFragment {

    public TextView otpText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_net_otp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        otpText = view.findViewById(R.id.txt_otp);
        view.findViewById(R.id.btn_proceed).setOnClickListener(v -> requestService("getNetBankingOtp"));
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        if (hasError()) {
            showErrorOnUi(getErrorMessage());
        } else {
            getActivity().runOnUiThread(() -> otpText.setText(String.valueOf(response.get("OTP"))));
        }
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }
}

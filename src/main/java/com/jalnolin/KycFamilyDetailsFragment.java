package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputEditText;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

/**
 * Family details of the Aadhaar KYC update (OPEN KYC_FAMILY_DTLS): takes the father's, mother's
 * and spouse's names and opens KYC_UPLOAD_PHOTO with them and everything it was given. Its
 * result is handed back to the screen that opened this one.
 */
public class KycFamilyDetailsFragment extends BankingBaseFragment {

    public static final String[] PASSED = {"KYC_TYPE", "ADDRESS", "NEW_ADDRESS", "ADDRFLAG", "AADHAAR",
            "AADHAAR_REF_NO", "AADHAAR_MASK", "UIDAITXN", "STATE_CODE", "CITY_CODE"};

    public TextInputEditText fatherName, motherName, spouseName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_kyc_family_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fatherName = view.findViewById(R.id.edt_father_name);
        motherName = view.findViewById(R.id.edt_mother_name);
        spouseName = view.findViewById(R.id.edt_spouse_name);
        view.findViewById(R.id.btn_proceed).setOnClickListener(v -> {
            if (String.valueOf(fatherName.getText()).trim().isEmpty()) {
                showTextInputMessageOnUi("Please enter father's name", fatherName);
            } else if (String.valueOf(motherName.getText()).trim().isEmpty()) {
                showTextInputMessageOnUi("Please enter mother's name", motherName);
            } else {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                for (String key : PASSED) {
                    intent.putExtra(key, getArguments().getString(key));
                }
                intent.putExtra("OPEN", "KYC_UPLOAD_PHOTO");
                intent.putExtra("TITLE", getResources().getString(R.string.update_image));
                intent.putExtra("KYC_FATHER_NAME", String.valueOf(fatherName.getText()).trim());
                intent.putExtra("KYC_MOTHER_NAME", String.valueOf(motherName.getText()).trim());
                intent.putExtra("KYC_SPOUSE_NAME", String.valueOf(spouseName.getText()).trim());
                startActivityForResult(intent, AppConstants.REQUEST_KYC_UPDATE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_KYC_UPDATE && resultCode == Activity.RESULT_OK && data != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }
}

package com.jalnolin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

/**
 * Front and back images of a driving license (OPEN KYC_UPLOAD_LICENSE, after
 * LicenseUpdateFragment took its number and expiry): the Voter ID upload screen with the license
 * in its place. Proceed opens KYC_UPLOAD_PHOTO with KYC_TYPE "D".
 */
public class LicenseUploadFragment extends VoterIdUploadFragment {

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            String license = getArguments().getString("LICENSE");
            imgType1.setImageResource(R.drawable.ic_kyc_driving_license);
            imgType.setImageResource(R.drawable.ic_kyc_driving_license);
            screenTitleLabel.setText(R.string.upload_license);
            typeLabel.setText(R.string.update_dl);
            voterPhotoLabel.setText(R.string.upload_license);
            voterIdNumber.setText("XXXXXXXX" + license.substring(license.length() - 2));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_proceed) {
            super.onClick(v);
        } else if (!termsCheckBox.isChecked()) {
            showErrorOnUi("Please provide consent to update your Driving License number");
        } else if (frontImageBase64.equalsIgnoreCase("")) {
            showFrontImageAlert("Please upload front image of Driving License");
        } else if (backImageBase64.equalsIgnoreCase("")) {
            showBackImageAlert("Please upload back image of Driving License");
        } else {
            String license = getArguments().getString("LICENSE");
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "KYC_UPLOAD_PHOTO");
            intent.putExtra("TITLE", getResources().getString(R.string.update_image));
            intent.putExtra("LICENSE", license);
            intent.putExtra("DISPLAY_LICENSE", "XXXXXXXX" + license.substring(license.length() - 2));
            intent.putExtra("EXPIRY", getArguments().getString("EXPIRY"));
            intent.putExtra("BASE64IMGFRONT", frontImageBase64);
            intent.putExtra("BASE64IMGBACK", backImageBase64);
            intent.putExtra("KYC_TYPE", "D");
            startActivityForResult(intent, AppConstants.REQUEST_KYC_UPDATE);
        }
    }
}

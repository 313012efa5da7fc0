/*
 * Lets the user attach a cropped photo of their PAN card and give consent before moving on; the
 * screen shows the masked PAN and the date of birth. Tapping the image opens a gallery-or-camera
 * picker and cropper through a launcher registered at construction. onCropResult previews the crop
 * and keeps it as Base64 JPEG text in imageBase64. goToPostLanding checks consent and the image,
 * then starts PostLanding with the PAN, date of birth and image. onActivityResult closes this
 * screen with a result for its caller when PostLanding answers with NEXT set to HOME_LAND or P.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class KycPanUploadFragment extends BankingBaseFragment implements View.OnClickListener {

    public TextView screenTitleLabel, typeLabel, panLabel, panNumber, dobLabel, dobDetails;
    public RelativeLayout topLayout, middleLayout;
    public Button proceedButton;
    public MaterialCardView cardView1, cardView2;
    public ImageView updateImage, typeImage1, typeImage2;
    public ActivityResultLauncher<CropImageContractOptions> imagePickerLauncher;
    public TextView termsLabel, passportPhotoLabel;
    public RelativeLayout termsLayout;
    public CheckBox termsCheckBox;
    /**
     * Empty until a crop is decoded; goToPostLanding treats empty as no photo.
     */
    public String imageBase64 = "";
    public LinearLayout titleLayout;

    // Constructor to register the image picker launcher
    public KycPanUploadFragment() {
        // Registered here because activity-result launchers must be registered before the fragment
        // is created; registering once it has reached CREATED throws IllegalStateException.
        imagePickerLauncher = registerForActivityResult(new CropImageContract(), this::onCropResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_kyc_upload_pan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout = view.findViewById(R.id.titleLayout);
        typeImage1 = view.findViewById(R.id.imgtype1);
        typeImage2 = view.findViewById(R.id.imgtype);
        screenTitleLabel = view.findViewById(R.id.lblscreen_title);
        screenTitleLabel.setTypeface(AppState.fontTitle);
        typeLabel = view.findViewById(R.id.lbltype);
        typeLabel.setTypeface(AppState.fontLabel);
        panLabel = view.findViewById(R.id.lblpan);
        panLabel.setTypeface(AppState.fontLabel);
        panNumber = view.findViewById(R.id.pan_number);
        panNumber.setTypeface(AppState.fontBold);
        dobLabel = view.findViewById(R.id.lbldob);
        dobLabel.setTypeface(AppState.fontLabel);
        dobDetails = view.findViewById(R.id.dobDtls);
        dobDetails.setTypeface(AppState.fontBold);
        middleLayout = view.findViewById(R.id.mibbleLayout);
        topLayout = view.findViewById(R.id.topLayout);
        cardView1 = view.findViewById(R.id.materialCardView1);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.fontButton);
        updateImage = view.findViewById(R.id.img_update);
        updateImage.setOnClickListener(this);
        termsLabel = view.findViewById(R.id.terms);
        termsLabel.setTypeface(AppState.fontBold);
        passportPhotoLabel = view.findViewById(R.id.lblpassport_photo);
        passportPhotoLabel.setTypeface(AppState.fontLabel);
        termsLayout = view.findViewById(R.id.termsConditionLayout);
        cardView2 = view.findViewById(R.id.materialCardView2);
        termsCheckBox = view.findViewById(R.id.termsCondition);
        // Shows only the last four characters of the PAN, so ABCDE1234F displays as XXXXXX234F.
        // The PAN argument must be present and at least four characters long.
        panNumber.setText("XXXXXX" + getArguments().getString("PAN").substring(getArguments().getString("PAN").length() - 4));
        dobDetails.setText(getArguments().getString("DOB"));

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPostLanding();
            }
        });
    }

    /**
     * This screen makes no service calls, so the payload is returned unchanged and the callbacks
     * below do nothing.
     */
    @Override
    public JSONObject addRequestParams(String requestId, JSONObject parameter) {
        return parameter;
    }

    @Override
    public void onServiceResponse(String services, JSONObject gServer) {
    }

    @Override
    public void handleOtpAction(String origin) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> ketValuePairs) {
    }

    /**
     * JPEG at quality 50 keeps the text smaller. NO_WRAP gives a single line of Base64 with no
     * line breaks, which can travel as an Intent extra.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream;
        byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    public final void goToPostLanding() {

        // Consent is checked before the image, so with neither given the user sees only the
        // consent message.
        if (!termsCheckBox.isChecked()) {
            showErrorOnUi("Please provide consent to update your PAN details");
            return;
        }

        if (imageBase64.equalsIgnoreCase("")) {
            showErrorOnUi("Please upload PAN card photograph");
            return;
        }

        // Carries the full PAN, not the masked one, along with the image. The request code CODE_90
        // routes the answer to the matching branch in onActivityResult.
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "KYC_UPLOAD_PHOTO");
        intent.putExtra("TITLE", getResources().getString(R.string.update_image));
        intent.putExtra("PAN", getArguments().getString("PAN"));
        intent.putExtra("DOB", getArguments().getString("DOB"));
        intent.putExtra("BASE64IMG", imageBase64);
        intent.putExtra("KYC_TYPE", "P");
        startActivityForResult(intent, AppConstants.CODE_90);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {

        } else if (requestCode == AppConstants.CODE_90) {

            // HOME_LAND is passed up unchanged and P is answered with CANCEL; both cases finish
            // this activity with RESULT_OK. Any other result leaves this screen open.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, returnIntent); // Set result OK
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("P")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("NEXT", "CANCEL");
                getActivity().setResult(Activity.RESULT_OK, returnIntent); // Set result OK
                getActivity().finish();
            }
        }
    }

    private void onCropResult(CropImageView.CropResult result) {
        // A cancelled or failed crop leaves the preview and imageBase64 as they were.
        if (result.isSuccessful() && result.getUriContent() != null) {
            // Crop was successful, set the cropped image to the ImageView
            updateImage.setImageURI(result.getUriContent());
            try {
                // Loads the full cropped bitmap from its content URI to encode it; on failure the
                // error is recorded and imageBase64 keeps its old value.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getUriContent());
                if (bitmap != null) {
                    imageBase64 = encodeBitmap(bitmap);
                    // Once a photo is set, the view clips to its outline and drops padding so the
                    // image fills the frame.
                    updateImage.setClipToOutline(true);
                    updateImage.setMinimumWidth(300);
                    updateImage.setMinimumHeight(150);
                    updateImage.setPadding(0, 0, 0, 0);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_update) {
            CropImageOptions options = new CropImageOptions();
            options.imageSourceIncludeGallery = true;
            options.imageSourceIncludeCamera = true;

            // Creating a CropRequest with null URI and options
            CropImageContractOptions cropRequest = new CropImageContractOptions(null, options);
            // Launching the image picker and cropper
            imagePickerLauncher.launch(cropRequest);
        }
    }
}

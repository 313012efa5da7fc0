/*
 * Collects front and back photos of a voter ID card, cropped by the user, and passes both as
 * Base64 JPEG strings to PostLanding for a KYC update. onViewCreated binds the views and click
 * handlers. Tapping either update image opens the cropper, and onCropResult assigns the result to
 * whichever card face is visible. Proceed checks consent and both images before starting
 * PostLanding for a result. onActivityResult then closes the host activity when that flow answers
 * HOME_LAND or V. The two Base64 fields are the shared state, and an empty string means that side
 * has not been captured.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class VoterIdUploadFragment extends BankingBaseFragment implements View.OnClickListener {
    public LinearLayout titleLayout;

    public ImageView imgType1;
    public ImageView imgType;
    public ImageView imgUpdateBack;
    public ImageView imgRefreshBack;
    public ImageView imgUpdate;
    public ImageView imgRefresh;

    public TextView screenTitleLabel;
    public TextView typeLabel;
    public TextView voterIdNumber;
    public TextView termsLabel;
    public TextView voterPhotoLabel;
    public TextView uploadBothSidesLabel;
    public TextView backLabel;
    public TextView frontLabel;

    public RelativeLayout mibbleLayout;
    public RelativeLayout topLayout;
    public RelativeLayout termsConditionLayout;
    public RelativeLayout backView;
    public RelativeLayout cardImageLayoutBack;
    public RelativeLayout frontView;
    public RelativeLayout cardImageLayout;

    public MaterialCardView cardView1;
    public MaterialCardView cardView2;
    public MaterialCardView cardView3;
    public MaterialCardView cardView4;

    public CheckBox termsCheckBox;
    public EasyFlipView flipView;
    public Button proceedButton;
    /**
     * Empty means no image yet. onClick and the dialog callbacks test for that with
     * equalsIgnoreCase("").
     */
    public String frontImageBase64 = "";
    public String backImageBase64 = "";

    /**
     * Launches the image cropper; the result is handled by onCropResult.
     */
    public ActivityResultLauncher<CropImageContractOptions> cropLauncher = registerForActivityResult(
            new CropImageContract(), this::onCropResult);

    /**
     * A failed crop or one without a content URI changes nothing, so any earlier image and Base64
     * string stay in place.
     */
    private void onCropResult(CropImageView.CropResult result) {

        if (result.isSuccessful() && result.getUriContent() != null) {
            // The face is chosen by visibility, front first. If frontView is visible the crop goes
            // to the front even if backView is too. If neither is visible, no preview or string is
            // updated.
            if (frontView.getVisibility() == View.VISIBLE)
                imgUpdate.setImageURI(result.getUriContent());
            else if (backView.getVisibility() == View.VISIBLE)
                imgUpdateBack.setImageURI(result.getUriContent());
            try {
                // The full cropped image is reloaded as a bitmap for encoding. Any failure here is
                // recorded and the Base64 field for that side keeps its previous value.
                Bitmap bmpOriginal = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getUriContent());
                if (bmpOriginal != null) {

                    if (frontView.getVisibility() == View.VISIBLE)
                        frontImageBase64 = encodeBitmap(bmpOriginal);
                    else if (backView.getVisibility() == View.VISIBLE)
                        backImageBase64 = encodeBitmap(bmpOriginal);

                    // Once a photo is loaded, the preview is clipped to its outline, kept at least
                    // 300 by 150, and its padding removed so the photo fills the card.
                    if (frontView.getVisibility() == View.VISIBLE) {
                        imgUpdate.setClipToOutline(true);
                        imgUpdate.setMinimumWidth(300);
                        imgUpdate.setMinimumHeight(150);
                        imgUpdate.setPadding(
                                0,
                                0,
                                0,
                                0
                        );
                    } else if (backView.getVisibility() == View.VISIBLE) {
                        imgUpdateBack.setClipToOutline(true);
                        imgUpdateBack.setMinimumWidth(300);
                        imgUpdateBack.setMinimumHeight(150);
                        imgUpdateBack.setPadding(
                                0,
                                0,
                                0,
                                0
                        );
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * The card flips only when no back image exists and backView is GONE. If the back is already
     * showing, OK just closes the dialog.
     */
    private void onBackDialogOk(DialogInterface dialogInterface, int i) {
        if (backImageBase64.equalsIgnoreCase("") && backView.getVisibility() == View.GONE)
            flipView.flipTheView();
    }

    private void showBackImageDialog(String message) {
        Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> onBackDialogOk(dialogInterface, i))
                .setCancelable(false)
                .show();
        // FLAG_SECURE is set after show(), when the dialog window exists, so the alert is kept out
        // of screenshots whenever AppState.secureScreen is on.
        if (AppState.secureScreen)
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void onFrontDialogOk(DialogInterface dialogInterface, int i) {
        // Same rule as onBackDialogOk, applied to the front face.
        if (frontImageBase64.equalsIgnoreCase("") && frontView.getVisibility() == View.GONE)
            flipView.flipTheView();
    }

    private void showFrontImageDialog(String message) {
        Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> onFrontDialogOk(dialogInterface, i))
                .setCancelable(false)
                .show();
        if (AppState.secureScreen)
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public JSONObject addRequestParams(String backgroundTaskName, JSONObject argument) {
        return null;
    }

    @Override
    public void onServiceResponse(String backgroundTaskName, JSONObject response) {

    }

    @Override
    public void handleOtpAction(String flag) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    /**
     * Compresses at JPEG quality 50, and NO_WRAP keeps the Base64 text on one line for the intent
     * extras. Base64 needs 4 characters per 3 bytes, so a 30,000-byte JPEG becomes 40,000
     * characters.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    public void showBackImageAlert(String message) {
        try {
            // Nothing is shown while the fragment is detached or its activity is finishing.
            // Posting to the UI thread lets callers on any thread use this, and exceptions are
            // only recorded.
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().runOnUiThread(() -> showBackImageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showFrontImageAlert(String message) {
        try {
            // Same guards and threading as showBackImageAlert.
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().runOnUiThread(() -> showFrontImageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
        } else if (requestCode == 103) {
        } else if (requestCode == AppConstants.REQUEST_KYC_UPDATE) {
            // NEXT=HOME_LAND is passed through unchanged, while NEXT=V
            // is turned into CANCEL. In both cases the host activity finishes. Any other result
            // leaves this screen open.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") &&
                    data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                // A fresh intent carries only the NEXT extra back to the host, not the rest of the
                // returned data.
                Intent intent = new Intent();
                intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") &&
                    data.getStringExtra("NEXT").equalsIgnoreCase("V")) {
                Intent intent = new Intent();
                intent.putExtra("NEXT", "CANCEL");
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_proceed:
                // Checks run in order: consent, then front, then back, and only the first failure
                // is reported. For example, with consent given and no front image, the front alert
                // appears even if the back is also missing.
                if (!termsCheckBox.isChecked()) {
                    showErrorOnUi("Please provide consent to update your Voter ID number");
                } else if (frontImageBase64.equalsIgnoreCase("")) {
                    showFrontImageAlert("Please upload front image of Voter ID");
                } else if (backImageBase64.equalsIgnoreCase("")) {
                    showBackImageAlert("Please upload back image of Voter ID");
                } else {
                    // The voter ID comes from the fragment arguments. The REQUEST_KYC_UPDATE
                    // result is handled in onActivityResult.
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "KYC_UPLOAD_PHOTO");
                    intent.putExtra("TITLE", getResources().getString(R.string.update_image));
                    intent.putExtra("VOTERID", getArguments().getString("VOTERID"));
                    intent.putExtra("BASE64IMGFRONT", frontImageBase64);
                    intent.putExtra("BASE64IMGBACK", backImageBase64);
                    intent.putExtra("KYC_TYPE", "V");
                    startActivityForResult(intent, AppConstants.REQUEST_KYC_UPDATE);
                }
                break;
            // Either refresh icon only turns the card over. Captured images and their Base64
            // strings are kept.
            case R.id.img_refresh_back:
            case R.id.img_refresh:
                flipView.flipTheView();
                break;
            // Both update icons open the same cropper with no input image, offering gallery and
            // camera. The face that receives the result is decided later in onCropResult by
            // visibility, not by which icon was tapped.
            case R.id.img_update:
            case R.id.img_update_back:
                CropImageOptions options = new CropImageOptions();
                options.imageSourceIncludeGallery = true;
                options.imageSourceIncludeCamera = true;
                CropImageContractOptions cropRequest = new CropImageContractOptions(null, options);
                cropLauncher.launch(cropRequest);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.lc_kyc_upload_voter_id, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every binding sits in one try block. A missing view or VOTERID argument is recorded, and
        // the lines after it are skipped, leaving the later fields null.
        try {
            titleLayout = view.findViewById(R.id.titleLayout);
            imgType1 = view.findViewById(R.id.imgtype1);
            imgType = view.findViewById(R.id.imgtype);
            imgUpdateBack = view.findViewById(R.id.img_update_back);
            imgUpdateBack.setOnClickListener(this);
            imgRefreshBack = view.findViewById(R.id.img_refresh_back);
            imgRefreshBack.setOnClickListener(this);
            imgUpdate = view.findViewById(R.id.img_update);
            imgUpdate.setOnClickListener(this);
            imgRefresh = view.findViewById(R.id.img_refresh);
            imgRefresh.setOnClickListener(this);
            screenTitleLabel = view.findViewById(R.id.lblscreen_title);
            screenTitleLabel.setTypeface(AppState.fontTitle);
            typeLabel = view.findViewById(R.id.lbltype);
            typeLabel.setTypeface(AppState.fontRegular);
            voterIdNumber = view.findViewById(R.id.voterid_num);
            voterIdNumber.setTypeface(AppState.fontRegular);
            termsLabel = view.findViewById(R.id.terms);
            termsLabel.setTypeface(AppState.fontRegular);
            voterPhotoLabel = view.findViewById(R.id.lblvotr_photo);
            voterPhotoLabel.setTypeface(AppState.fontRegular);
            uploadBothSidesLabel = view.findViewById(R.id.lblupld_bothside);
            uploadBothSidesLabel.setTypeface(AppState.fontRegular);
            backLabel = view.findViewById(R.id.lblback);
            backLabel.setTypeface(AppState.fontRegular);
            frontLabel = view.findViewById(R.id.lblfront);
            frontLabel.setTypeface(AppState.fontRegular);

            mibbleLayout = view.findViewById(R.id.mibbleLayout);
            topLayout = view.findViewById(R.id.topLayout);
            termsConditionLayout = view.findViewById(R.id.termsConditionLayout);
            backView = view.findViewById(R.id.backView);
            cardImageLayoutBack = view.findViewById(R.id.cardimglayouyt_back);
            frontView = view.findViewById(R.id.frontView);
            cardImageLayout = view.findViewById(R.id.card_imglayouyt);

            cardView1 = view.findViewById(R.id.materialCardView1);
            cardView2 = view.findViewById(R.id.materialCardView2);
            cardView3 = view.findViewById(R.id.materialCardView3);
            cardView4 = view.findViewById(R.id.materialCardView4);
            termsCheckBox = view.findViewById(R.id.termsCondition);
            flipView = view.findViewById(R.id.myEasyFlipView);
            proceedButton = view.findViewById(R.id.btn_proceed);
            proceedButton.setOnClickListener(this);
            proceedButton.setTypeface(AppState.fontButton);

            // Only the last two characters of the ID are shown, behind a fixed run of eight X's.
            // For example, ABC1234567 becomes XXXXXXXX67. An ID shorter than two characters throws
            // here, which the catch records.
            voterIdNumber.setText(
                    "XXXXXXXX" + getArguments()
                            .getString("VOTERID").substring(getArguments()
                                    .getString("VOTERID").length() - 2));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

/*
 * Lets the user pick a photo from the gallery or camera, crop it and keep it as a base64 JPEG
 * string, then submits a KYC update whose request fields depend on the KYC_TYPE argument. The
 * proceed button goes through submitUpdate and validatePhotoAndSubmit to requestService,
 * addRequestParams fills in the request, and onServiceResponse routes the reply by flowStep. Step
 * 1 stamps the request time and builds the confirmation rows, step 2 hands the reply to the
 * next-step handler, and step 3 appends date and time rows and publishes the outcome. photoBase64,
 * detailRows and the captured time fields are shared across these calls, so step 1 has to run
 * before step 3 for the rows and REQ_DATE/REQ_TIME to hold values. Outcomes leave this screen as
 * sticky EventBus events.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Screen for picking and cropping a passport photo and submitting a KYC update for the type in the
 * KYC_TYPE argument ("A", "P", "V" or "D"). Request building and response handling both branch on
 * flowStep ("1", "2", "3").
 */
public class KycImageUpdateFragment extends BankingBaseFragment implements View.OnClickListener {
    /**
     * serviceCode is passed in both posted events. photoBase64 stays empty until a crop is
     * decoded, and validatePhotoAndSubmit refuses to submit while it is empty.
     */
    public String serviceCode = "", photoBase64 = "";
    public RelativeLayout topLayout, middleLayout, mainLayout;
    public LinearLayout titleLayout;
    public Button proceedButton;
    public CardView cardView;
    public TextView screenTitleLabel, passportPhotoLabel;
    public ImageView lockImage, updateImage;
    /**
     * Each row is a map with LABEL and VALUE keys, or a single FOOTER key marking the end of the
     * list. The list is rebuilt at step 1, extended at step 3 and handed to the confirmation sheet
     * and the result event.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<HashMap<String, String>>();
    /**
     * These are filled by captureRequestTime when the step-1 response arrives; requestDate,
     * requestHour, requestMinute and amPmLabel are what the step-3 request sends.
     */
    public String amPmLabel = "", requestDate = "";
    public int requestSecond, requestMinute, requestHour, requestAmPm;

    /**
     * This is registered in a field initializer so the registration happens while the fragment is
     * being constructed, which AndroidX requires before the fragment is started; onClick only
     * launches it later.
     */
    public ActivityResultLauncher<CropImageContractOptions> cropImageLauncher =
            registerForActivityResult(
                    new CropImageContract(),
                    KycImageUpdateFragment.this::onCropResult
            );

    /**
     * This static entry point just forwards to the instance's photo check, so the proceed button
     * and any other caller share one validation path.
     */
    public static void submitUpdate(KycImageUpdateFragment fragment, String requestKey) {
        fragment.validatePhotoAndSubmit(requestKey);
    }

    /**
     * On success the crop is shown at once, then read back as a bitmap through the content
     * resolver and re-encoded, so photoBase64 holds the cropped image and not the original file.
     */
    private void onCropResult(CropImageView.CropResult result) {
        // Nothing changes unless result.isSuccessful() is true and result.getUriContent() is non-null.
        if (result.isSuccessful() && result.getUriContent() != null) {
            updateImage.setImageURI(result.getUriContent());
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getUriContent());
                if (bitmap != null) {
                    // The bitmap is encoded before the view is styled, so the minimum size and the
                    // cleared padding are only applied once a bitmap was read.
                    photoBase64 = encodeBitmapToBase64(bitmap);
                    updateImage.setClipToOutline(true);
                    updateImage.setMinimumWidth(300);
                    updateImage.setMinimumHeight(150);
                    updateImage.setPadding(0, 0, 0, 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A sticky post is kept by EventBus, so a subscriber that registers after this dialog closes
     * still receives the service code.
     */
    private void onDialogOk(DialogInterface dialog, int id) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * The dialog cannot be cancelled, so the OK button is the only way out, and pressing it always
     * posts the ServiceCodeEvent.
     */
    private void showMessageDialog(String message) {
        Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", KycImageUpdateFragment.this::onDialogOk)
                .setCancelable(false)
                .show();
        // The dialog has its own window, separate from the activity's, so FLAG_SECURE has to be
        // set on it as well to block screenshots and hide its content in the recent apps view.
        if (AppState.secureScreen)
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onServiceResponse(String requestKey, JSONObject response) {
        // The session check comes before any key handling, so an expired session never reaches the
        // result or confirmation screens.
        if (!AppState.isSessionValid()) {
            showSessionExpiredOnUi();
            return;
        }

        // Replies to the KYC update request are split first by whether the service flagged an
        // error, then by flowStep.
        if (requestKey.equalsIgnoreCase("custKYCUpdateReq")) {
            if (hasError()) {
                // The message is upper-cased before matching, so for example "mPIN is locked"
                // becomes "MPIN IS LOCKED" and matches. This check runs before the flowStep
                // checks, so a blocked MPIN takes precedence at every step.
                if (response.containsKey("errorMessage")
                        && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                        || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (!isFinalResponse()) {
                    if (flowStep.equalsIgnoreCase("3"))
                        showErrorOnUi(getErrorMessage());
                    else
                        showErrorOnUi(getErrorMessage());
                } else {
                    // Reached only at step 3 when isFinalResponse() is true. The error still ends
                    // on a result screen, with submission date and time rows and a footer marker
                    // appended to the step-1 rows.
                    HashMap<String, String> rowMap = new HashMap<>();
                    // A row is added only for each field the response contains, so either the date
                    // row or the time row may be missing.
                    if (response.containsKey("REQDATE")) {
                        rowMap = new HashMap<String, String>();
                        rowMap.put("LABEL", getResources().getString(R.string.date_submission));
                        rowMap.put("VALUE", String.valueOf(response.get("REQDATE")));
                        detailRows.add(rowMap);
                    }
                    if (response.containsKey("REQTIME")) {
                        rowMap = new HashMap<String, String>();
                        rowMap.put("LABEL", getResources().getString(R.string.time_submission));
                        rowMap.put("VALUE", String.valueOf(response.get("REQTIME")));
                        detailRows.add(rowMap);
                    }
                    rowMap = new HashMap<String, String>();
                    rowMap.put("FOOTER", "1");
                    detailRows.add(rowMap);
                    // The active dialog is dismissed before the result event is posted.
                    dismissActiveDialog();
                    // Without a responseCode the code "F" is used, which showResultAndPost maps to
                    // the "Sorry Try Again!" status and logs as a failure.
                    if (response.containsKey("responseCode"))
                        showResultAndPost(String.valueOf(response.get("responseCode")), getErrorMessage());
                    else
                        showResultAndPost("F", getErrorMessage());
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                // The time is captured at step 1, not at step 3, so REQ_DATE and REQ_TIME in the
                // final request give the moment the confirmation was first shown. buildDetailRows
                // clears the list first, so a repeated step-1 reply does not duplicate rows.
                captureRequestTime();
                buildDetailRows();
                // The confirmation sheet shows the rows built for the current KYC type together
                // with the raw response.
                showConfirmSheetOnUi(detailRows, response, false, false, requestKey, "UPDATE_KYC");
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(response, requestKey);
            } else {
                // This branch handles every flowStep other than "1" and "2" that came back without
                // an error. The rows are appended to the list left by step 1.
                dismissActiveDialog();
                HashMap<String, String> rowMap = new HashMap<>();
                if (response.containsKey("REQDATE")) {
                    rowMap = new HashMap<String, String>();
                    rowMap.put("LABEL", getResources().getString(R.string.date_submission));
                    rowMap.put("VALUE", String.valueOf(response.get("REQDATE")));
                    detailRows.add(rowMap);
                }
                if (response.containsKey("REQTIME")) {
                    rowMap = new HashMap<String, String>();
                    rowMap.put("LABEL", getResources().getString(R.string.time_submission));
                    rowMap.put("VALUE", String.valueOf(response.get("REQTIME")));
                    detailRows.add(rowMap);
                }
                rowMap = new HashMap<String, String>();
                rowMap.put("FOOTER", "1");
                detailRows.add(rowMap);
                // When successMessage is missing, the generic failure dialog is shown and no
                // result event is posted, although the date, time and footer rows have already
                // been added. If responseCode is missing, String.valueOf yields "null", which
                // showResultAndPost treats as a failure.
                if (response.containsKey("successMessage")) {
                    String message = String.valueOf(response.get("successMessage"));
                    showResultAndPost(String.valueOf(response.get("responseCode")), message);
                } else {
                    showMessageOnUi(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if (requestKey.equalsIgnoreCase("generateFinTxnOtp")) {
            if (hasError())
                showErrorOnUi(getErrorMessage());
        }
    }

    @Override
    public void handleOtpAction(String action) {
        // EDIT and MODIFY both end this activity with RESULT_OK and put the current KYC type under
        // NEXT so the caller knows which form to reopen. Other actions are ignored.
        if (action.equalsIgnoreCase("EDIT") || action.equalsIgnoreCase("MODIFY")) {
            Intent i = new Intent();
            i.putExtra("NEXT", getArguments().getString("KYC_TYPE"));
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {
    }

    /**
     * The code is compared without case: "S" gives the success status and logs a success event,
     * "P" gives Pending and logs a failure event, and anything else, including "F" or "null",
     * gives "Sorry Try Again!" and a failure event.
     */
    public final void showResultAndPost(String code, String message) {
        String statusText = "Sorry Try Again!";
        if (code.equalsIgnoreCase("S")) {
            statusText = "Successful!!";
            logSubmitSuccess(message);
        } else if (code.equalsIgnoreCase("P")) {
            statusText = "Pending!";
            logSubmitFailure(message);
        } else {
            logSubmitFailure(message);
        }
        // The event carries detailRows itself, so the result screen shows whatever rows steps 1
        // and 3 left in the list.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, code, statusText, message, detailRows, false, "UPDATE_KYC", null));
    }

    /**
     * The bitmap is compressed as JPEG at quality 50, and the request later labels the photo with
     * EXTENSION "JPEG" to match.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        // NO_WRAP keeps the output on one line so it can go into a JSON value as a single string.
        // The output is about four characters for every three bytes, so a 30,000-byte JPEG becomes
        // 40,000 characters.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    public final void captureRequestTime() {
        Calendar c = Calendar.getInstance();
        // A fixed en-US locale keeps the digits ASCII and the dd/MM/yyyy pattern unchanged
        // whatever the device language is.
        String formattedDate = new SimpleDateFormat("dd/MM/yyyy", new Locale("en", "US")).format(c.getTime());
        requestDate = formattedDate;
        requestSecond = c.get(Calendar.SECOND);
        requestMinute = c.get(Calendar.MINUTE);
        // HOUR_OF_DAY is the 24-hour value and the label comes separately from AM_PM, so at 14:05
        // requestHour is 14, requestMinute is 5 and amPmLabel is "PM".
        requestHour = c.get(Calendar.HOUR_OF_DAY);
        int amPm = c.get(Calendar.AM_PM);
        requestAmPm = amPm;
        if (amPm == Calendar.AM) {
            amPmLabel = "AM";
        } else {
            amPmLabel = "PM";
        }
    }

    /**
     * The list is cleared first and then filled for the KYC type. Current values come from
     * AppState, with a placeholder text when they are empty, and new values come from the fragment
     * arguments. A type other than A, P, V or D leaves the list empty.
     */
    public final void buildDetailRows() {
        detailRows.clear();
        HashMap<String, String> amountMap = new HashMap<>();
        if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("A")) {
            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.existing_aadhaar));
            if (!AppState.aadhaarNumber.equalsIgnoreCase(""))
                amountMap.put("VALUE", AppState.aadhaarNumber);
            else
                amountMap.put("VALUE", "Aadhaar number not available");
            detailRows.add(amountMap);

            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.update_aadhaar));
            amountMap.put("VALUE", getArguments().getString("AADHAAR_MASK"));
            detailRows.add(amountMap);

            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.existing_address));
            if (!AppState.kycAddress.equalsIgnoreCase(""))
                amountMap.put("VALUE", AppState.kycAddress);
            else
                amountMap.put("VALUE", "Address not available");
            detailRows.add(amountMap);

            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.update_address));
            amountMap.put("VALUE", getArguments().getString("ADDRESS"));
            detailRows.add(amountMap);

            // The three name arguments must be present, because trim is called on them directly.
            // Each name row is added only when the name is not blank, so the row count for type A
            // ranges from four to seven.
            if (!getArguments().getString("KYC_FATHER_NAME").trim().equalsIgnoreCase("")) {
                amountMap = new HashMap<String, String>();
                amountMap.put("LABEL", getResources().getString(R.string.father_name));
                amountMap.put("VALUE", getArguments().getString("KYC_FATHER_NAME"));
                detailRows.add(amountMap);
            }

            if (!getArguments().getString("KYC_MOTHER_NAME").trim().equalsIgnoreCase("")) {
                amountMap = new HashMap<String, String>();
                amountMap.put("LABEL", getResources().getString(R.string.mother_name));
                amountMap.put("VALUE", getArguments().getString("KYC_MOTHER_NAME"));
                detailRows.add(amountMap);
            }

            if (!getArguments().getString("KYC_SPOUSE_NAME").trim().equalsIgnoreCase("")) {
                amountMap = new HashMap<String, String>();
                amountMap.put("LABEL", getResources().getString(R.string.spouse_name));
                amountMap.put("VALUE", getArguments().getString("KYC_SPOUSE_NAME"));
                detailRows.add(amountMap);
            }
        } else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("P")) {
            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.existing_pan));
            if (!AppState.panNumber.equalsIgnoreCase(""))
                amountMap.put("VALUE", AppState.panNumber);
            else
                amountMap.put("VALUE", "PAN number not available");
            detailRows.add(amountMap);

            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.update_panno));
            // Only the last four characters of the new PAN are shown after a fixed mask, so a
            // 10-character value displays as "XXXXXX" followed by its characters 7 to 10. The PAN
            // argument needs at least four characters or substring throws.
            amountMap.put("VALUE", "XXXXXX" + getArguments().getString("PAN").substring(getArguments().getString("PAN").length() - 4));
            detailRows.add(amountMap);
        } else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("V")) {
            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.existing_voterid));
            if (!AppState.voterId.equalsIgnoreCase(""))
                amountMap.put("VALUE", AppState.voterId);
            else
                amountMap.put("VALUE", "Voter ID not available");
            detailRows.add(amountMap);

            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.update_voter));
            // Only the last two characters of the voter ID are shown after eight X's, so the
            // VOTERID argument needs at least two characters.
            amountMap.put("VALUE", "XXXXXXXX" + getArguments().getString("VOTERID").substring(getArguments().getString("VOTERID").length() - 2));
            detailRows.add(amountMap);
        } else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("D")) {
            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.existing_license));
            if (!AppState.drivingLicenseId.equalsIgnoreCase(""))
                amountMap.put("VALUE", AppState.drivingLicenseId);
            else
                amountMap.put("VALUE", "Driving License number not available");
            detailRows.add(amountMap);

            // The existing expiry row is added only when an expiry is stored, so type D produces
            // three or four rows.
            if (!AppState.licenseExpiryDate.equalsIgnoreCase("")) {
                amountMap = new HashMap<String, String>();
                amountMap.put("LABEL", getResources().getString(R.string.existing_expiry));
                amountMap.put("VALUE", AppState.licenseExpiryDate);
                detailRows.add(amountMap);
            }

            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.update_dl));
            amountMap.put("VALUE", getArguments().getString("DISPLAY_LICENSE"));
            detailRows.add(amountMap);

            amountMap = new HashMap<String, String>();
            amountMap.put("LABEL", getResources().getString(R.string.update_expiry));
            // The last seven characters of EXPIRY are kept and hyphens become slashes, so a value
            // shaped "dd-MM-yyyy" displays as "MM/yyyy". EXPIRY needs at least seven characters.
            amountMap.put("VALUE", getArguments().getString("EXPIRY").substring(getArguments().getString("EXPIRY").length() - 7).replace("-", "/"));
            detailRows.add(amountMap);
        }
    }

    /**
     * Service replies may arrive off the main thread, so the dialog is posted to the UI thread. If
     * the fragment has no activity, getActivity() returns null and the resulting exception is
     * recorded to Crashlytics instead of crashing.
     */
    public void showMessageOnUi(String error) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(error));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final void validatePhotoAndSubmit(String requestKey) {
        // An empty photo stops the submission here with an error, and no request is sent.
        if (photoBase64.equalsIgnoreCase("")) {
            showErrorOnUi("Please upload passport size photograph");
            return;
        }
        requestService(requestKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop results do not come through this callback; they arrive through cropImageLauncher
        // and onCropResult.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the photo view is handled here; the proceed button has its own listener set in
        // onViewCreated.
        switch (v.getId()) {
            case R.id.img_update:
                CropImageOptions options = new CropImageOptions();
                options.imageSourceIncludeGallery = true;
                options.imageSourceIncludeCamera = true;
                // No source URI is passed, so the cropper first asks the user to choose between
                // the gallery and the camera, both enabled above.
                CropImageContractOptions cropRequest = new CropImageContractOptions(null, options);
                cropImageLauncher.launch(cropRequest);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_kyc_image_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
        topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        middleLayout = (RelativeLayout) view.findViewById(R.id.mibbleLayout);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        lockImage = (ImageView) view.findViewById(R.id.imgLock);
        updateImage = (ImageView) view.findViewById(R.id.img_update);
        updateImage.setOnClickListener(this);
        passportPhotoLabel = (TextView) view.findViewById(R.id.lblpassport_photo);
        passportPhotoLabel.setTypeface(AppState.labelTypeface);
        screenTitleLabel = (TextView) view.findViewById(R.id.lblscreen_title);
        screenTitleLabel.setTypeface(AppState.titleTypeface);
        cardView = (CardView) view.findViewById(R.id.materialCardView1);
        proceedButton = (Button) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonTypeface);
        // The lock icon is chosen from AppState.orientation: "A", "P" and "V" get their own icons,
        // and any other value, including an empty one, gets the driving licence icon.
        if (AppState.orientation.equalsIgnoreCase("A"))
            lockImage.setBackgroundResource(R.drawable.ic_kyc_aadhaar);
        else if (AppState.orientation.equalsIgnoreCase("P"))
            lockImage.setBackgroundResource(R.drawable.ic_kyc_pan);
        else if (AppState.orientation.equalsIgnoreCase("V"))
            lockImage.setBackgroundResource(R.drawable.ic_kyc_voterid);
        else
            lockImage.setBackgroundResource(R.drawable.ic_bills_dl);
        // The proceed button always sends the KYC update key, and the photo check runs before any
        // request is made.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This key must match the "custKYCUpdateReq" branches in onServiceResponse and
                // buildRequestPayload.
                submitUpdate(KycImageUpdateFragment.this, "custKYCUpdateReq");
            }
        });
    }

    @Override
    public JSONObject addRequestParams(String requestKey, JSONObject request) {
        // Only the KYC update request is changed here; requests with any other key are returned
        // unchanged.
        if (requestKey.equalsIgnoreCase("custKYCUpdateReq")) {
            if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("A")) {
                // Address lines are newline separated; the last line carries the PIN code after a '-'
                String[] addressLines = getArguments().getString("ADDRESS").replace(",", "").split("\n");
                // NEW_ADDRESS is checked with containsKey before getString, so a missing key does
                // not cause a null dereference. Both branches read the same commas-stripped
                // ADDRESS lines and differ only in how those lines are laid out.
                if (getArguments().containsKey("NEW_ADDRESS") && !getArguments().getString("NEW_ADDRESS").equalsIgnoreCase("")) {
                    addressLines = getArguments().getString("ADDRESS").replace(",", "").split("\n");
                    if (addressLines.length > 5) {
                        String[] pinData = addressLines[2].split(",");
                        String[] pinData2 = addressLines[5].split("-");
                        request.put("STATE", addressLines[3]);
                        request.put("CITY", addressLines[4]);
                        request.put("ADDR_LINE1", addressLines[0]);
                        request.put("ADDR_LINE2", addressLines[1]);
                        request.put("ADDR_LINE3", addressLines[2]);
                        // The PIN is the second part after splitting on '-', so "X-123456" yields
                        // "123456". A line without '-' throws an index exception, and extra
                        // hyphens cut the PIN at the next one.
                        request.put("PINCODE", pinData2[1]);
                    } else {
                        String[] pinData = addressLines[4].split("-");
                        request.put("STATE", addressLines[2]);
                        request.put("CITY", addressLines[3]);
                        request.put("ADDR_LINE1", addressLines[0]);
                        request.put("ADDR_LINE2", addressLines[1]);
                        request.put("ADDR_LINE3", "");
                        request.put("PINCODE", pinData[1]);
                    }
                } else {
                    if (addressLines.length > 4) {
                        String[] pinData = addressLines[2].split(",");
                        String[] pinData2 = addressLines[4].split("-");
                        request.put("STATE", addressLines[3]);
                        request.put("CITY", pinData[0]);
                        request.put("ADDR_LINE1", addressLines[0]);
                        request.put("ADDR_LINE2", addressLines[1]);
                        request.put("ADDR_LINE3", addressLines[2]);
                        request.put("PINCODE", pinData2[1]);
                    } else {
                        String[] pinData = addressLines[3].split("-");
                        request.put("STATE", AppState.appBuild);
                        request.put("CITY", AppState.locale);
                        request.put("ADDR_LINE1", addressLines[0]);
                        request.put("ADDR_LINE2", addressLines[1]);
                        request.put("ADDR_LINE3", "");
                        request.put("PINCODE", pinData[1]);
                    }
                }

                // ADDRFLAG C takes the city and state codes from AppState, A sends them blank, and
                // N takes them from the arguments. Any other value leaves CITY_CODE and STATE_CODE
                // out of the request.
                if (getArguments().getString("ADDRFLAG").equalsIgnoreCase("C")) {
                    request.put("CITY_CODE", AppState.cityCode);
                    request.put("STATE_CODE", AppState.stateCode);
                } else if (getArguments().getString("ADDRFLAG").equalsIgnoreCase("A")) {
                    request.put("CITY_CODE", "");
                    request.put("STATE_CODE", "");
                } else if (getArguments().getString("ADDRFLAG").equalsIgnoreCase("N")) {
                    request.put("CITY_CODE", getArguments().getString("CITY_CODE"));
                    request.put("STATE_CODE", getArguments().getString("STATE_CODE"));
                }
                // An Aadhaar update sends no document images, only the cropped photo, with both
                // PDF fields blank.
                request.put("PDF_BASE64F", "");
                request.put("PDF_BASE64B", "");
                request.put("PHOTO", photoBase64);
                request.put("KYC_TYPE", getArguments().getString("KYC_TYPE"));
                request.put("COUNTRY_CODE", "IN");
                request.put("COUNTRY", "INDIA");
                request.put("CUSTNAME", "");
                request.put("ID_NUMBER", getArguments().getString("AADHAAR"));
                request.put("ADDRFLAG", getArguments().getString("ADDRFLAG"));
                request.put("ADDR_TYPE", AppState.addressCategory);
                request.put("REF_NUMBER", getArguments().getString("UIDAITXN"));
                request.put("DOB", "");
                request.put("EXTENSION", "JPEG");
                request.put("EXPIREDDATE", "");
                request.put("AADHAR_REF_NUM", getArguments().getString("AADHAAR_REF_NO"));
                request.put("MASKED_AADHAR", getArguments().getString("AADHAAR_MASK"));
                request.put("OLD_DATA", AppState.networkType);
                // IDMODFLAG and ADDRS_ACTION are "M" when AppState marks the existing record as
                // present and "A" when it does not.
                if (AppState.aadhaarAvailable)
                    request.put("IDMODFLAG", "M");
                else
                    request.put("IDMODFLAG", "A");
                if (AppState.addressAvailable)
                    request.put("ADDRS_ACTION", "M");
                else request.put("ADDRS_ACTION", "A");
                request.put("FATHER_NAME", getArguments().getString("KYC_FATHER_NAME"));
                request.put("MOTHER_NAME", getArguments().getString("KYC_MOTHER_NAME"));
                request.put("SPOUSE_NAME", getArguments().getString("KYC_SPOUSE_NAME"));
            } else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("P")) {
                // A PAN update sends one document image as the front only, and PDF_BASE64B is not
                // put at all for this type.
                request.put("PDF_BASE64F", getArguments().getString("BASE64IMG"));
                request.put("PHOTO", photoBase64);
                request.put("KYC_TYPE", getArguments().getString("KYC_TYPE"));
                request.put("COUNTRY_CODE", "");
                request.put("CITY_CODE", "");
                request.put("PINCODE", "");
                request.put("STATE_CODE", "");
                request.put("COUNTRY", "");
                request.put("STATE", "");
                request.put("CITY", "");
                request.put("CUSTNAME", "");
                request.put("ID_NUMBER", getArguments().getString("PAN"));
                request.put("ADDRFLAG", "");
                request.put("ADDR_TYPE", "");
                request.put("ADDR_LINE1", "");
                request.put("ADDR_LINE2", "");
                request.put("ADDR_LINE3", "");
                request.put("REF_NUMBER", "");
                request.put("DOB", "");
                request.put("EXTENSION", "JPEG");
                request.put("EXPIREDDATE", "");
                request.put("OLD_DATA", AppState.carrier);
                if (AppState.panAvailable)
                    request.put("IDMODFLAG", "M");
                else
                    request.put("IDMODFLAG", "A");
            } else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("V")) {
                // Voter ID and driving licence updates send front and back images from the
                // arguments.
                request.put("PDF_BASE64F", getArguments().getString("BASE64IMGFRONT"));
                request.put("PDF_BASE64B", getArguments().getString("BASE64IMGBACK"));
                request.put("PHOTO", photoBase64);
                request.put("KYC_TYPE", getArguments().getString("KYC_TYPE"));
                request.put("COUNTRY_CODE", "");
                request.put("CITY_CODE", "");
                request.put("PINCODE", "");
                request.put("STATE_CODE", "");
                request.put("COUNTRY", "");
                request.put("STATE", "");
                request.put("CITY", "");
                request.put("CUSTNAME", "");
                request.put("ID_NUMBER", getArguments().getString("VOTERID"));
                request.put("ADDRFLAG", "");
                request.put("ADDR_TYPE", "");
                request.put("ADDR_LINE1", "");
                request.put("ADDR_LINE2", "");
                request.put("ADDR_LINE3", "");
                request.put("REF_NUMBER", "");
                request.put("DOB", "");
                request.put("EXTENSION", "JPEG");
                request.put("EXPIREDDATE", "");
                request.put("OLD_DATA", AppState.screenSize);
                if (AppState.voterIdAvailable)
                    request.put("IDMODFLAG", "M");
                else
                    request.put("IDMODFLAG", "A");
            } else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("D")) {
                request.put("PDF_BASE64F", getArguments().getString("BASE64IMGFRONT"));
                request.put("PDF_BASE64B", getArguments().getString("BASE64IMGBACK"));
                request.put("PHOTO", photoBase64);
                request.put("KYC_TYPE", getArguments().getString("KYC_TYPE"));
                request.put("COUNTRY_CODE", "");
                request.put("CITY_CODE", "");
                request.put("PINCODE", "");
                request.put("STATE_CODE", "");
                request.put("COUNTRY", "");
                request.put("STATE", "");
                request.put("CITY", "");
                request.put("CUSTNAME", "");
                request.put("ID_NUMBER", getArguments().getString("LICENSE"));
                request.put("ADDRFLAG", "");
                request.put("ADDR_TYPE", "");
                request.put("ADDR_LINE1", "");
                request.put("ADDR_LINE2", "");
                request.put("ADDR_LINE3", "");
                request.put("REF_NUMBER", "");
                request.put("DOB", "");
                request.put("EXTENSION", "JPEG");
                // The full EXPIRY string is sent here, while the confirmation row shows only its
                // last seven characters.
                request.put("EXPIREDDATE", getArguments().getString("EXPIRY"));
                request.put("OLD_DATA", AppState.density);
                if (AppState.licenseAvailable)
                    request.put("IDMODFLAG", "M");
                else
                    request.put("IDMODFLAG", "A");
            }
            // These fields are added for every KYC type, including a type that matched none of the
            // branches above.
            request.put("OLD_DATA_REFNUM", AppState.timezone);
            request.put("CONFIRM_REQ", flowStep);
            // Only the final step carries the timestamp and credentials. The MPIN and OTP are
            // cleared right after being copied, so a repeated step-3 request sends empty TRAN_PIN
            // and OTP values unless they are entered again.
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("REQ_DATE", requestDate);
                // The fields are joined without zero padding, so hour 9, minute 7 and AM give "9:7
                // AM", and hour 14, minute 5 gives "14:5 PM".
                request.put("REQ_TIME", requestHour + ":" + requestMinute + " " + amPmLabel);
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }
        return request;
    }

    /**
     * The message goes under the FAILURE key and the event name is chosen by KYC type. An unknown
     * type logs nothing, and any exception, such as missing arguments, is recorded to Crashlytics
     * instead of being thrown.
     */
    public final void logSubmitFailure(String message) {
        try {
            Bundle param = new Bundle();
            param.putString("FAILURE", message);
            if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("A"))
                analytics.logEvent("KYC_Aadhaar_Submit_Failure", param);
            else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("P"))
                analytics.logEvent("KYC_PAN_Submit_Failure", param);
            else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("V"))
                analytics.logEvent("KYC_VoterID_Submit_Failure", param);
            else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("D"))
                analytics.logEvent("KYC_Driving_License_Submit_Failure", param);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * This mirrors logSubmitFailure but puts the message under the SUCCESS key and uses the
     * success event names. showResultAndPost calls it only for code "S".
     */
    public final void logSubmitSuccess(String message) {
        try {
            Bundle param = new Bundle();
            param.putString("SUCCESS", message);
            if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("A"))
                analytics.logEvent("KYC_Aadhaar_Submit_Success", param);
            else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("P"))
                analytics.logEvent("KYC_PAN_Submit_Success", param);
            else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("V"))
                analytics.logEvent("KYC_VoterID_Submit_Success", param);
            else if (getArguments().getString("KYC_TYPE").equalsIgnoreCase("D"))
                analytics.logEvent("KYC_Driving_License_Submit_Success", param);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}

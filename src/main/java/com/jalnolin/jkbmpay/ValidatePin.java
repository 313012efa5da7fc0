/*
 * An activity where the user enters an MPIN and has it checked by the service. Proceed validates
 * the length locally and then calls requestService. addRequestParams adds the encrypted PIN, plus
 * the session and order ID taken from the launching intent. onServiceResponse first checks the
 * session. On an error reply it clears the PIN and shows the message; on success it returns
 * RESULT_OK and finishes. The eye icon switches the PIN between masked and visible.
 */
package com.jalnolin.jkbmpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.CryptoUtil;
import com.jalnolin.ServiceCallback;
import com.jalnolin.jkbmpay.common.PinView;
import com.squareup.picasso.Picasso;

import org.json.simple.JSONObject;
import androidx.core.content.ContextCompat;

public class ValidatePin extends CommonActivity implements ServiceCallback {

    /**
     * Starts masked and is replaced by togglePinVisibility's return value on each toggle, so it
     * always matches the field's current mode.
     */
    public boolean pinMasked = true;
    public AppCompatButton proceedButton;
    public PinView pinView;
    public ImageView pinToggleImage;
    public TextView titleLabel, newPinLabel;
    private void onProceedClick(View v) {
        if (allowClick()) {
            submitPin("validateMoneyBloomMPin");
        }
    }

    private void onToggleClick(View v) {
        if (allowClick()) {
            pinMasked = togglePinVisibility(pinMasked, pinToggleImage, pinView);
        }
    }
    private void clearPin() {
        pinView.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            ImageView backgroundImageView = findViewById(R.id.imageView);

            try {
                // The catch only covers exceptions thrown while the load is being set up. In that
                // case the background is set directly to the same drawable used as the
                // placeholder.
                String imageUrl = getImageMainPref(context);
                Picasso.get().load(imageUrl).placeholder(R.drawable.app_topbg).into(backgroundImageView);
            } catch (Exception e) {
                try {
                    backgroundImageView.setBackgroundResource(R.drawable.app_topbg);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            titleLabel = findViewById(R.id.lblscreen_title);
            titleLabel.setTypeface(AppState.fontRegular);

            proceedButton = findViewById(R.id.btn_proceed);
            proceedButton.setTypeface(AppState.fontBold);

            newPinLabel = findViewById(R.id.lblnewmpin);
            newPinLabel.setTypeface(AppState.fontMedium);

            pinView = findViewById(R.id.newmpinView);
            pinView.setAnimationEnable(true);

            proceedButton.setOnClickListener(v -> onProceedClick(v));

            pinToggleImage = findViewById(R.id.shownewmpin);
            pinToggleImage.setOnClickListener(v -> onToggleClick(v));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty input is checked before length. For example, "12" gets "Invalid New MPIN" and "1234"
     * goes to the service. No upper length limit is checked here.
     */
    public final void submitPin(String action) {
        if (String.valueOf(pinView.getText()).equalsIgnoreCase("")) {
            showOkAlert(this, "Please enter your MPIN");
        } else if (String.valueOf(pinView.getText()).length() < 4) {
            showOkAlert(this, "Invalid New MPIN");
        } else {
            requestService(action);
        }
    }

    // Returns whether the PIN is masked after the toggle.
    public boolean togglePinVisibility(boolean isMasked, ImageView eyeIcon, PinView pinInput) {
        if (isMasked) {
            eyeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_white_eye_close));
            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The same digits are set again after the type change so they redraw in the new mode.
            pinInput.setText(String.valueOf(pinInput.getText()));
            return false;
        } else {
            eyeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_white_eye));
            // Number plus password variation is the masked mode.
            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            pinInput.setText(String.valueOf(pinInput.getText()));
            return true;
        }
    }

    @Override
    public JSONObject addRequestParams(String action, JSONObject params) {
        if (action.equalsIgnoreCase("validateMoneyBloomMPin")) {
            // The PIN is encrypted with the public key before it is added. getStringExtra returns
            // null for a missing extra, so an absent session or order ID is sent as null.
            params.put("TRAN_PIN", new CryptoUtil().encryptWithPublicKeyString(String.valueOf(pinView.getText())));
            params.put("PARTNER_SESSION", getIntent().getStringExtra("PARTNER_SESSION"));
            params.put("ORDER_ID", getIntent().getStringExtra("ORDER_ID"));
        }
        return params;
    }

    @Override
    public void onServiceResponse(String action, JSONObject responseParams) {
        // The session check runs before the action is matched, so an expired session shows its
        // alert whatever the response.
        if (!AppState.isSessionActive()) {
            showSessionExpiredAlert(this);
            return;
        }

        if (action.equalsIgnoreCase("validateMoneyBloomMPin")) {
            if (hasError()) {
                // The PIN is cleared on the UI thread, so the user must enter it again after a
                // rejected attempt.
                runOnUiThread(() -> clearPin());
                showOkAlert(this, getErrorMessage());
            } else {
                // The result intent carries no data; the caller only gets RESULT_OK.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }


    @Override
    public void onAction(String action, String value) {

    }



}

/*
 * Shows an error received in the Intent extra "ERROR" as a modal dialog while a send-SMS animation
 * screen is on display. onCreate binds the labels, button and Lottie view, applies AppState
 * typefaces, and then opens the dialog. From the dialog, Try Again launches SilentSMSActivity and
 * closes this screen, while Cancel just closes it. Service callbacks pass through unchanged or do
 * nothing, and permission results go to the shared PermissionManager.
 */
package com.jalnolin.jkbmpay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.PermissionManager;
import com.jalnolin.CommonActivity;

import org.json.simple.JSONObject;

public class SilentMobileActivity extends CommonActivity {
    public TextView mTextMessage1;
    public TextView mTextMessage2;
    public TextView waitLabel;
    public Button sendButton;
    public LottieAnimationView animatedImage;

    @Override
    public JSONObject addRequestParams(String key, JSONObject params) {
        // Requests made from this screen carry no extra fields because params is returned
        // unchanged.
        return params;
    }

    @Override
    public void onServiceResponse(String key, JSONObject resultData) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mTextMessage1 = (TextView) findViewById(R.id.message1);
            mTextMessage2 = (TextView) findViewById(R.id.message2);
            waitLabel = (TextView) findViewById(R.id.lblwait);

            // If any view lookup returns null, the resulting exception is caught below and logged,
            // and the remaining setup steps are skipped.
            mTextMessage1.setTypeface(AppState.typefaceText);
            mTextMessage2.setTypeface(AppState.secondaryTypeface);
            waitLabel.setTypeface(AppState.typefaceText);
            sendButton = (Button) findViewById(R.id.btn_sms);

            sendButton.setTypeface(AppState.buttonTypeface);

            animatedImage = (LottieAnimationView) findViewById(R.id.animateImage);
            animatedImage.setAnimation("send_sms.json");
            // The error dialog opens during onCreate, so it appears as soon as the screen does.
            showError(getIntent().getStringExtra("ERROR"));

            // The soft keyboard is requested to be visible whenever this window has focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to PermissionManager rather than to super, so pending permission requests are
        // resolved there.
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }

    private void onTryAgain(DialogInterface dialog, int which) {
        // A fresh SilentSMSActivity is started, and finish removes this screen, so Back does not
        // return to the error.
        startActivity(new Intent(SilentMobileActivity.this, SilentSMSActivity.class));
        finish();
    }

    private void onCancel(DialogInterface dialog, int which) {
        finish();
    }

    private void showErrorDialog(String message) {
        // setCancelable(false) means the user can leave only through Try Again or Cancel, and both
        // of them finish this activity.
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("Try Again", (dialogInterface, i) -> onTryAgain(dialogInterface, i))
                .setNegativeButton("Cancel", (dialogInterface, i) -> onCancel(dialogInterface, i))
                .setCancelable(false)
                .show();
        if (AppState.preventScreenCapture) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showError(String message) {
        try {
            // runOnUiThread runs the dialog at once when called on the UI thread, as from
            // onCreate, and posts it otherwise.
            runOnUiThread(() -> showErrorDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

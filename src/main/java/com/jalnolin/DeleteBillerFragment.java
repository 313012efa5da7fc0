/*
 * Shows a saved biller's details, passed in as fragment arguments, and lets the user delete it.
 * onViewCreated binds and fills the views and reveals up to two auth rows. The delete button opens
 * a confirmation dialog whose OK calls requestService with the tag billdeskDeleteServices. For
 * that tag, addRequestParams adds the account and bill code read back from the on-screen text, and
 * onServiceResponse shows the reply's MESSAGE in a dialog. Acknowledging that dialog posts a
 * sticky ServiceCodeEvent built from serviceCode.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class DeleteBillerFragment extends BankingBaseFragment {
    public TextView accountLabel;
    public TextView accountValue;
    public TextView authLabel1;
    public TextView authLabel2;
    public TextView authValue1;
    public TextView authValue2;
    public TextView billCodeLabel;
    public TextView billCodeValue;
    public TextView billerLabel;
    public TextView billerValue;
    public AppCompatButton deleteButton;
    public TextView deleteNoteLabel;
    public TextView shortNameLabel;
    public TextView shortNameValue;
    /**
     * Overwritten in onViewCreated by the SERVICE_CODE argument, which is null if that argument is
     * absent. It is echoed back in the success event.
     */
    public String serviceCode = "";

    /**
     * Handler for CANCEL in the confirmation dialog: it closes the dialog and sends no request.
     */
    public static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // This tag must equal the one checked in onServiceResponse and addRequestParams. Otherwise
        // no parameters are added and the response is ignored.
        requestBillerDelete("billdeskDeleteServices");
        // The dialog closes right after the request starts; the reply arrives later through
        // onServiceResponse.
        dialog.dismiss();
    }

    private void showDeleteDialog(View view) {
        // If isClickAllowed returns false, the click is ignored and no dialog opens.
        if (BankingBaseFragment.isClickAllowed()) {
            // Not cancelable, so the dialog closes only through CANCEL or OK, and only OK leads to
            // the delete request.
            Dialog dialog = new MaterialAlertDialogBuilder(this.context, com.jalnolin.jkbmpay.R.style.AlertDialogTheme).setTitle("Delete Biller").setMessage("Do you want to delete this beneficiary?").setNegativeButton("CANCEL", (dialogInterface, i) -> dismissDialog(dialogInterface, i)).setPositiveButton("OK", (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i)).setCancelable(false).show();
            if (AppState.secureWindow) {
                // FLAG_SECURE: keep the dialog out of screenshots
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    private void onDeleteResponse(JSONObject response) {
        // String.valueOf turns a missing MESSAGE key (get returns null) into the text null rather
        // than throwing.
        showMessage(String.valueOf(response.get("MESSAGE")));
    }

    private void onMessageAcknowledged(DialogInterface dialogInterface, int i) {
        // Sticky, so a subscriber that registers later still receives it. For a serviceCode of X1,
        // the payload is X1@@@Success.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(this.serviceCode + "@@@Success"));
    }

    private void showMessageDialog(String message) {
        // Titled with the app name and not cancelable, so the success event is posted only when
        // the user taps OK.
        Dialog dialog = new MaterialAlertDialogBuilder(this.context, com.jalnolin.jkbmpay.R.style.AlertDialogTheme).setTitle(getResources().getString(com.jalnolin.jkbmpay.R.string.app_name)).setMessage(message).setPositiveButton("OK", (dialogInterface, i) -> onMessageAcknowledged(dialogInterface, i)).setCancelable(false).show();
        // Applies the same screenshot protection as the delete confirmation dialog.
        if (AppState.secureWindow) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onServiceResponse(final String apiTag, final JSONObject response) {
        // The session check comes first, so with an expired session neither the error nor the
        // success handling runs.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        // Replies for any other tag are ignored here.
        if (apiTag.equalsIgnoreCase("billdeskDeleteServices")) {
            // The error state comes from hasError and getErrorMessage, not from the response
            // object.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // onDeleteResponse calls showMessage, which posts once more; when already on the
                // UI thread, runOnUiThread runs the action at once.
                getActivity().runOnUiThread(() -> onDeleteResponse(response));
            }
        }
    }

    @Override
    public void handleOtpAction(String otpName) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
    }

    /**
     * A thin wrapper over requestService. The tag passed in selects the branch in addRequestParams
     * and onServiceResponse.
     */
    public final void requestBillerDelete(String apiTag) {
        requestService(apiTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.jalnolin.jkbmpay.R.layout.lc_delete_biller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments to be set; getArguments() returning null would throw here, before any
        // view is bound.
        this.serviceCode = getArguments().getString("SERVICE_CODE");
        TextView textView = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.lblscreen_title);
        textView.setTypeface(AppState.titleTypeface);
        this.billerLabel = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.lblBiller);
        this.accountLabel = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.lblAccount);
        this.billCodeLabel = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.lblBillCode);
        this.shortNameLabel = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.lblShortName);
        this.billerLabel.setTypeface(AppState.labelTypeface);
        this.accountLabel.setTypeface(AppState.labelTypeface);
        this.billCodeLabel.setTypeface(AppState.labelTypeface);
        this.shortNameLabel.setTypeface(AppState.labelTypeface);
        this.authLabel1 = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.lblAuthlabel1);
        this.authLabel2 = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.lblAuthlabel2);
        this.authLabel1.setTypeface(AppState.labelTypeface);
        this.authLabel2.setTypeface(AppState.labelTypeface);
        // Auth rows start hidden and become visible only for pairs that are present.
        this.authLabel1.setVisibility(View.GONE);
        this.authLabel2.setVisibility(View.GONE);
        this.billerValue = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.txtBiller);
        this.accountValue = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.txtAccount);
        this.billCodeValue = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.txtBillCode);
        this.shortNameValue = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.txtShortName);
        this.billerValue.setTypeface(AppState.valueTypeface);
        this.accountValue.setTypeface(AppState.valueTypeface);
        this.billCodeValue.setTypeface(AppState.valueTypeface);
        this.shortNameValue.setTypeface(AppState.valueTypeface);
        this.authValue1 = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.txtAuthval1);
        this.authValue2 = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.txtAuthval2);
        this.authValue1.setTypeface(AppState.valueTypeface);
        this.authValue2.setTypeface(AppState.valueTypeface);
        this.authValue1.setVisibility(View.GONE);
        this.authValue2.setVisibility(View.GONE);
        this.deleteNoteLabel = (TextView) view.findViewById(com.jalnolin.jkbmpay.R.id.lbldeleteNote);
        this.deleteNoteLabel.setTypeface(AppState.noteTypeface);
        this.deleteButton = (AppCompatButton) view.findViewById(com.jalnolin.jkbmpay.R.id.btn_delete);
        this.deleteButton.setTypeface(AppState.valueTypeface);
        // The account and bill code shown here are read back later as request parameters, so they
        // must hold the raw identifiers.
        this.billerValue.setText(getArguments().getString("BILLER_NAME"));
        this.accountValue.setText(getArguments().getString("BILLACCOUNT_ID"));
        this.billCodeValue.setText(getArguments().getString("BILL_CODE"));
        this.shortNameValue.setText(getArguments().getString("SHORT_NAME"));
        String authLabels = getArguments().getString("AUTH_LABELS");
        String authDetails = getArguments().getString("AUTH_DETAILS");
        // AUTH_LABELS and AUTH_DETAILS must both be present. They are split on ! into parallel
        // arrays, and an empty string splits into one empty part.
        String[] labels = authLabels.split("!");
        String[] details = authDetails.split("!");
        // The first pair fills the first auth row, any later pair the second
        for (int i = 0; i < details.length; i++) {
            // The loop runs over details, so labels needs at least as many parts. Any pair after
            // the first overwrites the second row: for labels A!B!C and details 1!2!3, the rows
            // show A=1 and C=3.
            if (i == 0) {
                this.authLabel1.setVisibility(View.VISIBLE);
                this.authValue1.setVisibility(View.VISIBLE);
                this.authLabel1.setText(labels[i]);
                this.authValue1.setText(details[i]);
            } else {
                this.authLabel2.setVisibility(View.VISIBLE);
                this.authValue2.setVisibility(View.VISIBLE);
                this.authLabel2.setText(labels[i]);
                this.authValue2.setText(details[i]);
            }
        }
        // Clicking only opens the confirmation; nothing is sent until OK is tapped there.
        this.deleteButton.setOnClickListener(v -> showDeleteDialog(v));
    }

    public void showMessage(final String msg) {
        // Failures, for example getActivity() returning null after the fragment detaches, are
        // recorded to Crashlytics instead of crashing the app.
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(msg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public JSONObject addRequestParams(String apiTag, JSONObject dataObject) {
        // Only the delete tag adds fields; for other tags, dataObject is returned unchanged.
        if (apiTag.equalsIgnoreCase("billdeskDeleteServices")) {
            // Appending "" turns the CharSequence from getText into a String.
            dataObject.put("BILLER_ACCOUNT_ID", this.accountValue.getText() + "");
            dataObject.put("BILLID", this.billCodeValue.getText() + "");
            dataObject.put("REG_REQD", "0");
        }
        return dataObject;
    }
}

/*
 * Shows one transaction's details from the fragment arguments and lets the user report it as
 * fraud. onViewCreated sets the fonts, then populateDetails fills the labels and wires both
 * buttons. The report button opens a yes/no dialog on the UI thread, and yes calls requestService
 * with reportFraudTxn. addRequestParams builds the request body for that code, and
 * onServiceResponse checks the session and then shows either the error or the server's message.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class FraudTxnDetailsFragment extends BankingBaseFragment {
    public GoldTrancheBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onViewCreated and populateDetails read its views later.
        binding = DataBindingUtil.inflate(inflater, R.layout.lc_fraud_tran_dtls, container, false);
        return binding.getRoot();
    }

    private void onCancelClicked(View view) {
        // Closes the whole host activity, not just this fragment; a detached fragment makes
        // getActivity null and this throws.
        getActivity().finish();
    }


    private void onReportFraudClicked(View view) {
        String msg = requireContext().getString(R.string.fraud_report_warn);
        // Only warns at this point; the report is sent only if the user confirms in the dialog.
        showAlertOnUiThread(msg);
    }

    private void onConfirmReport(DialogInterface dialogInterface, int dialogButton) {
        submitRequest("reportFraudTxn");
    }

    public static void onDismissDialog(DialogInterface dialogInterface, int dialogButton) {
        dialogInterface.dismiss();
    }

    /**
     * The positive button submits the report, and the negative one only dismisses the dialog.
     */
    private void showAlertDialog(String msg) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton(requireContext().getString(R.string.lblyes), (dialogInterface, i) -> onConfirmReport(dialogInterface, i))
                .setNegativeButton(requireContext().getString(R.string.lblno), (dialogInterface, i) -> onDismissDialog(dialogInterface, i))
                .show();
        // With secure screen on, FLAG_SECURE is set on the shown dialog's window, which keeps it
        // out of screenshots and non-secure displays.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An exception at any step stops the remaining ones without notice: later labels stay
        // unstyled and populateDetails may not run.
        try {
            binding.labelSix.setTypeface(AppState.regularFont);
            binding.labelFourteen.setTypeface(AppState.boldFont);
            binding.labelSeven.setTypeface(AppState.regularFont);
            binding.labelFifteen.setTypeface(AppState.regularFont);
            binding.labelOne.setTypeface(AppState.regularFont);
            binding.labelNine.setTypeface(AppState.regularFont);
            binding.labelEight.setTypeface(AppState.regularFont);
            binding.labelSixteen.setTypeface(AppState.regularFont);
            binding.labelFive.setTypeface(AppState.regularFont);
            binding.labelThirteen.setTypeface(AppState.regularFont);
            binding.labelTwo.setTypeface(AppState.regularFont);
            binding.labelTen.setTypeface(AppState.regularFont);
            binding.labelFour.setTypeface(AppState.regularFont);
            binding.labelTwelve.setTypeface(AppState.regularFont);
            binding.labelThree.setTypeface(AppState.regularFont);
            binding.labelEleven.setTypeface(AppState.regularFont);
            populateDetails();
        } catch (Exception e) {
        }
    }

    public final void populateDetails() {
        try {
            binding.labelFourteen.setText("` " + getArguments().getString("AMOUNT"));
            binding.labelFifteen.setText(getArguments().getString("DATE"));
            binding.labelNine.setText(getArguments().getString("ACC"));
            // TRANID and PAYEE_NAME must be present, because getString returns null for a missing
            // key and equalsIgnoreCase then throws. An empty TRANID hides both the ID label and
            // its caption.
            if (!getArguments().getString("TRANID").equalsIgnoreCase("")) {
                binding.labelSixteen.setText(getArguments().getString("TRANID"));
                binding.labelSixteen.setVisibility(View.VISIBLE);
                binding.labelEight.setVisibility(View.VISIBLE);
            } else {
                binding.labelSixteen.setVisibility(View.GONE);
                binding.labelEight.setVisibility(View.GONE);
            }
            // An empty payee name hides the whole third row, not just the value label.
            if (!getArguments().getString("PAYEE_NAME").equalsIgnoreCase("")) {
                binding.thirdRow.setVisibility(View.VISIBLE);
                binding.labelEleven.setText(getArguments().getString("PAYEE_NAME"));
            } else {
                binding.thirdRow.setVisibility(View.GONE);
            }
            binding.labelTwelve.setText(getArguments().getString("REMARKS"));

            // The listeners are attached last, so an exception earlier in this method leaves both
            // buttons without handlers.
            binding.primaryButton.setOnClickListener(v -> onCancelClicked(v));
            binding.secondaryButton.setOnClickListener(v -> onReportFraudClicked(v));

        } catch (Exception e) {
        }
    }


    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {

    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject responseJSON) {
        // An expired session ends handling before the service code is read, whatever the response
        // holds.
        if (!(AppState.isSessionActive())) {
            showSessionExpiredOnUi();
            return;
        }
        // For both codes, hasError chooses between the error path and the success path. On success
        // a message shows only if the expected key is present; otherwise nothing is shown.
        if (serviceCode.equalsIgnoreCase("checkUpiTxn")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                if (responseJSON.containsKey("TXN_TRACKING")) {
                    showFinishMessageOnUi(String.valueOf(responseJSON.get("TXN_TRACKING")));
                }
            }
        } else if (serviceCode.equalsIgnoreCase("reportFraudTxn")) {
            if (hasError()) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                if (responseJSON.containsKey("successMessage")) {
                    showFinishMessageOnUi(String.valueOf(responseJSON.get("successMessage")));
                }
            }
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject request) {
        // Fills the request body per service code; other codes return it unchanged. Both services
        // send the TRANID argument as TXN_ID.
        if (serviceCode.equalsIgnoreCase("checkUpiTxn")) {
            request.put("SRN", getArguments().getString("SRN"));
            request.put("RRN", getArguments().getString("RRN"));
            request.put("TXN_ID", getArguments().getString("TRANID"));
            request.put("SUB_TYPE", "");
        } else if (serviceCode.equalsIgnoreCase("reportFraudTxn")) {
            request.put("ACNT_NUM", getArguments().getString("ACC"));
            request.put("TXN_DATE", getArguments().getString("DATE"));
            request.put("TXN_AMOUNT", getArguments().getString("AMOUNT"));
            request.put("TXN_ID", getArguments().getString("TRANID"));
            request.put("TXN_TYPE", getArguments().getString("TXN_TYPE"));
            request.put("TXN_SUBTYPE", getArguments().getString("TXN_SUBTYPE"));
            request.put("PART_TXN_TYPE", getArguments().getString("PART_TXN_TYPE"));
            request.put("TXN_PART", getArguments().getString("TXN_PART"));
            request.put("TXN_REM", getArguments().getString("REMARKS"));
        }
        return request;
    }

    /**
     * Forwards the code unchanged; the body for reportFraudTxn or checkUpiTxn is built in
     * addRequestParams.
     */
    public final void submitRequest(String serviceCode) {
        requestService(serviceCode);
    }

    @Override
    public void handleOtpAction(String otp) {

    }

    public void showAlertOnUiThread(String message) {
        try {
            // Skips the dialog when the fragment is detached or its activity is finishing. Any
            // exception while posting is recorded in Crashlytics and is not thrown on.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Building and showing the dialog is posted to the UI thread, because Android
                // views must be handled there.
                getActivity().runOnUiThread(() -> showAlertDialog(message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

}

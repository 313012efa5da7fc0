package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "Other Bank" tab of Add Payee: account number (typed twice), name, IFSC and nick name of a
 * payee at another bank, registered with addTransferType in the same steps as the own-bank tab
 * (IntraBankPayeeFragment): step 1 shows the confirm sheet, step 2 the next authentication step,
 * step 3 posts the result.
 */
public class PayeeAddFragment extends BankingBaseFragment {

    /**
     * Transfer type of an other-bank payee. The code names "3" (own bank), "7M" (mobile) and "16"
     * (PDD); this tab sends its own code, which the server keeps with the payee.
     */
    public static final String OTHER_BANK_TRANSFER_TYPE = "1";

    private TextInputEditText accountInput, confirmAccountInput, nameInput, ifscInput, nickInput;
    private final ArrayList<HashMap<String, String>> detailsList = new ArrayList<>();

    @Override
    public void onAccountChanged(HashMap<String, String> accountMap) {
    }

    @Override
    public void handleOtpAction(String otpAction) {
        if (otpAction.equalsIgnoreCase("RESEND_BEN_OTP")) {
            requestService("regenerateBenActOtp");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_payee_add_other, container, false);
        accountInput = view.findViewById(R.id.otherAccount);
        confirmAccountInput = view.findViewById(R.id.otherConfirmAccount);
        nameInput = view.findViewById(R.id.otherName);
        ifscInput = view.findViewById(R.id.otherIfsc);
        nickInput = view.findViewById(R.id.otherNick);
        AppCompatButton submitButton = view.findViewById(R.id.otherSubmit);
        submitButton.setOnClickListener(v -> validateAndSubmit());
        return view;
    }

    private void validateAndSubmit() {
        String account = text(accountInput);
        if (account.isEmpty()) {
            showTextInputMessageOnUi("Account Number cannot be blank", accountInput);
        } else if (account.length() < 5) {
            showTextInputMessageOnUi("Invalid Account Number", accountInput);
        } else if (!account.equals(text(confirmAccountInput))) {
            showTextInputMessageOnUi("Account Numbers do not match", confirmAccountInput);
        } else if (text(nameInput).isEmpty()) {
            showTextInputMessageOnUi("Beneficiary Name cannot be blank", nameInput);
        } else if (!text(ifscInput).toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            showTextInputMessageOnUi("Invalid IFSC", ifscInput);
        } else if (text(nickInput).isEmpty()) {
            showTextInputMessageOnUi("Beneficiary Nick Name cannot be blank", nickInput);
        } else {
            requestService("addTransferType");
        }
    }

    private static String text(TextInputEditText input) {
        return String.valueOf(input.getText()).replace(" ", "").trim();
    }

    @Override
    public JSONObject addRequestParams(String svcCode, JSONObject request) {
        if (svcCode.equalsIgnoreCase("addTransferType")) {
            request.put("BEN_CODE", String.valueOf(nickInput.getText()));
            request.put("BEN_NAME", String.valueOf(nameInput.getText()));
            request.put("TRANSFER_TYPE", OTHER_BANK_TRANSFER_TYPE);
            request.put("ACCOUNT_NUMBER", text(accountInput));
            request.put("ACCOUNT_TYPE", "SAVINGS");
            request.put("IFSC", text(ifscInput).toUpperCase());
            request.put("FRM_KEY", getArguments().getString("FRM_KEY"));
            request.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        } else if (svcCode.equalsIgnoreCase("regenerateBenActOtp")) {
            request.put("BEN_CODE", String.valueOf(nickInput.getText()));
            request.put("BEN_NAME", String.valueOf(nameInput.getText()));
            request.put("TRANSFER_TYPE", OTHER_BANK_TRANSFER_TYPE);
        }
        return request;
    }

    @Override
    public void onServiceResponse(String svcCode, JSONObject response) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        if (!svcCode.equalsIgnoreCase("addTransferType")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
            return;
        }
        if (hasError()) {
            if (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                    || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED")) {
                showMpinBlockedOnUi();
            } else if (!flowStep.equalsIgnoreCase("3")) {
                showErrorOnUi(getErrorMessage());
            } else if (!isFinalResponse()) {
                showConfirmMessageOnUi(getErrorMessage());
            } else {
                dismissActiveDialog();
                postResult(response.containsKey("responseCode") ? String.valueOf(response.get("responseCode")) : "F", getErrorMessage());
            }
        } else if (flowStep.equalsIgnoreCase("1")) {
            buildDetails();
            showConfirmSheetOnUi(detailsList, response, false, false, svcCode, "BENEFF_ADDD");
        } else if (flowStep.equalsIgnoreCase("2")) {
            handleFrmNextStepTxnOnUi(response, svcCode);
        } else {
            dismissActiveDialog();
            postResult(String.valueOf(response.get("responseCode")), response.containsKey("successMessage")
                    ? String.valueOf(response.get("successMessage")) : AppConstants.MSG_REQUEST_FAILED);
        }
    }

    private void buildDetails() {
        detailsList.clear();
        addRow(R.string.benf_account, text(accountInput));
        addRow(R.string.benf_name, String.valueOf(nameInput.getText()));
        addRow(R.string.fgl_ifsc, text(ifscInput).toUpperCase());
        addRow(R.string.benf_nick, String.valueOf(nickInput.getText()));
    }

    private void addRow(int label, String value) {
        HashMap<String, String> row = new HashMap<>();
        row.put("LABEL", getResources().getString(label));
        row.put("VALUE", value);
        detailsList.add(row);
    }

    /** Same result event as the own-bank tab: "S" succeeded, "P" pending, anything else failed. */
    private void postResult(String code, String message) {
        String statusText;
        if (code.equalsIgnoreCase("S")) {
            AppState.transactionListsStale = true;
            statusText = "Successful!!";
        } else if (code.equalsIgnoreCase("P")) {
            statusText = "Pending!";
        } else {
            statusText = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent("FUNDTRF_PAYEE" + nickInput.getText(), code, statusText,
                message, detailsList, true, "ADD_PAYEE", null));
    }
}

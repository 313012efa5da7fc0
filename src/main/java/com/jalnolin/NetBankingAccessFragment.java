/*
 * Shows the net banking user name and two switches, one for login access and one for transaction
 * access, and submits the chosen values through requestService. onViewCreated seeds the switches
 * and the loginFlag and txnFlag fields from AppState, and the switch listeners keep those fields
 * in step with the user's taps. Proceed requests manageNetBankingAccess, and addRequestParams puts
 * the two flags into that request. onServiceResponse then writes the returned statuses back into
 * AppState and shows the success message. Cancel finishes the host activity.
 */
package com.jalnolin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class NetBankingAccessFragment extends BankingBaseFragment {

    public TextView userNameLabel;
    public TextView userNameText;
    public TextView loginStatusLabel;
    public TextView txnStatusLabel;
    public Switch loginSwitch;
    public Switch txnSwitch;
    public LinearLayout loginLayout;
    public LinearLayout txnLayout;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;

    /**
     * These start empty and are overwritten in onViewCreated from AppState, then by the switch
     * listeners. addRequestParams sends them as LOGIN_FLAG and TXN_FLAG.
     */
    public String loginFlag = ""; // Y/N
    public String txnFlag = "";   // Y/N

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        return inflater.inflate(R.layout.manage_netbanking, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View container, Bundle icicle) {
        super.onViewCreated(container, icicle);

        // Every lookup needs its id to be in manage_netbanking, because findViewById returns null
        // for a missing id and the setTypeface calls that follow would then throw.
        loginLayout = container.findViewById(R.id.loginLayout);
        txnLayout = container.findViewById(R.id.txnLayout);

        userNameLabel = container.findViewById(R.id.lblUserName);
        userNameLabel.setTypeface(AppState.mediumFont);

        userNameText = container.findViewById(R.id.txtUserName);
        userNameText.setTypeface(AppState.boldFont);

        loginStatusLabel = container.findViewById(R.id.lblloginStatus);
        loginStatusLabel.setTypeface(AppState.mediumFont);

        txnStatusLabel = container.findViewById(R.id.lbltxnStatus);
        txnStatusLabel.setTypeface(AppState.mediumFont);

        loginSwitch = container.findViewById(R.id.loginSwitch);
        txnSwitch = container.findViewById(R.id.txnSwitch);

        cancelButton = container.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.boldFont);

        proceedButton = container.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.boldFont);

        // Set defaults
        userNameText.setText(AppState.ibUserName);
        // The flags begin as the stored statuses, so pressing proceed without touching a switch
        // resends the current values unchanged.
        loginFlag = AppState.ibLoginStatus; // Y/N
        txnFlag = AppState.ibTxnStatus;      // Y/N

        // The match ignores case, so y also turns the switch on. Any other value, including N or
        // an empty string, leaves it off.
        if (AppState.ibLoginStatus.equalsIgnoreCase("Y")) {
            loginSwitch.setChecked(true);
        } else {
            loginSwitch.setChecked(false);
        }

        if (AppState.ibTxnStatus.equalsIgnoreCase("Y")) {
            txnSwitch.setChecked(true);
        } else {
            txnSwitch.setChecked(false);
        }

        // The listeners are attached after setChecked, so the initial seeding does not fire them.
        // Only a later user toggle writes Y or N into the matching flag.
        loginSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                loginFlag = "Y";
            } else {
                loginFlag = "N";
            }
        });

        txnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                txnFlag = "Y";
            } else {
                txnFlag = "N";
            }
        });

        // Both buttons act only when BankingBaseFragment.isClickAllowed() allows the tap.
        cancelButton.setOnClickListener(v -> {
            if (BankingBaseFragment.isClickAllowed()) {
                getActivity().finish();
            }
        });

        proceedButton.setOnClickListener(v -> {
            if (BankingBaseFragment.isClickAllowed()) {
                // This service name must stay the same as the one matched in addRequestParams
                // and onServiceResponse, or the flags are not sent and the reply is not handled.
                requestService("manageNetBankingAccess");
            }
        });
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
        // Not used in this fragment
    }

    /**
     * Only the manageNetBankingAccess service gets METHOD_NAME and the two flags. For any other
     * service name, params is returned as it was passed in.
     */
    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject params) {
        if (serviceName.equalsIgnoreCase("manageNetBankingAccess")) {
            params.put("METHOD_NAME", "manageNetBankingAccess");
            params.put("LOGIN_FLAG", loginFlag);
            params.put("TXN_FLAG", txnFlag);
        }
        return params;
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onServiceResponse(String serviceName, JSONObject jsonObject) {
        // The session check comes first. When AppState.isLoggedIn() is false, the reply is ignored
        // and a session-expired message is shown.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else {
            if (serviceName.equalsIgnoreCase("manageNetBankingAccess")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The reply is read and AppState is updated inside this UI-thread runnable.
                    // String.valueOf turns a missing key into the text null rather than throwing.
                    // For example, a reply without ibLoginStatus stores "null", and the next
                    // onViewCreated then shows the login switch off.
                    requireActivity().runOnUiThread(() -> {
                        String message = String.valueOf(jsonObject.get("successMessage"));
                        AppState.ibLoginStatus = String.valueOf(jsonObject.get("ibLoginStatus"));
                        AppState.ibTxnStatus = String.valueOf(jsonObject.get("ibTxnStatus"));
                        showFinishMessageOnUi(message);
                    });
                }
            }
        }
    }
}

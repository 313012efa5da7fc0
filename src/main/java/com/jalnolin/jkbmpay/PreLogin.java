package com.jalnolin.jkbmpay;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.ForgotPasswordTabFragment;
import com.jalnolin.ForgotTab3Fragment;
import com.jalnolin.OtpFragment;
import com.jalnolin.PinEntryDialog;
import com.jalnolin.PreLoginFragment;
import com.jalnolin.RegistrationEvent;
import com.jalnolin.StringPair2;
import com.jalnolin.TpinSetupFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONObject;

import java.util.Calendar;

/**
 * Start screen (layout lc_prelogin): PreLoginFragment with the launch extras (NOTIFY_ACTION ...) as
 * its arguments, and the forgot flow its forgot button opens: the card or branch check
 * (ForgotPasswordTabFragment), then on RegistrationEvent "OTP" the OTP (OtpFragment), then on
 * "SET_PIN" the new password (ForgotTab3Fragment) or, for FORGOT_TPIN, the new TPIN
 * (TpinSetupFragment); FORGOT_SUCCESS brings the start page back.
 * Login of a registered device: the MPIN (PinEntryDialog, MPIN only) goes out as doLogin; its reply
 * is the session data (AppState.setSettings) with the customer's switches (the entries the bank
 * offers her, her MPIN state, feedback at logout), and the home screen (HomeActivityLite when
 * checkIMEI's LITE_NRM_FLG is "L") opens with the launch extras.
 */
public class PreLogin extends CommonActivity {
    public String forgotType = "FORGOT_PASS";
    public PinEntryDialog pinDialog;
    public String mpin = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CommonActivity sets no layout while its root or screen-share dialog blocks the screen.
        if (savedInstanceState == null && findViewById(R.id.container) != null) {
            showStep(new PreLoginFragment(), getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public final void showStep(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public final void openForgot(String next) {
        forgotType = next;
        Bundle args = new Bundle();
        args.putString("NEXT", next);
        showStep(new ForgotPasswordTabFragment(), args);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onForgotStep(RegistrationEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        Bundle args = new Bundle();
        if (event.step.equalsIgnoreCase("OTP")) {
            args.putString("FORGOT_TYPE", forgotType);
            showStep(new OtpFragment(), args);
        } else if (event.step.equalsIgnoreCase("SET_PIN")) {
            args.putString("RANDOM_SALT", event.data);
            showStep(forgotType.equalsIgnoreCase("FORGOT_TPIN") ? new TpinSetupFragment() : new ForgotTab3Fragment(), args);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForgotDone(StringPair2 event) {
        if (event.first.equalsIgnoreCase("FORGOT_SUCCESS")) {
            showStep(new PreLoginFragment(), new Bundle());
        }
    }

    public final void askMpin() {
        pinDialog = PinEntryDialog.newInstance(true, false, "PIN");
        pinDialog.setListener(this::onPinAction);
        pinDialog.setCancelable(false);
        pinDialog.show(getSupportFragmentManager(), "LOGIN");
    }

    private void onPinAction(String action, String pin, String otp) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            mpin = pin;
            requestService("doLogin");
        }
    }

    /** A switch of the login reply: "Y" when the bank offers the customer that entry. */
    private static boolean offered(JSONObject response, String key) {
        return "Y".equalsIgnoreCase(String.valueOf(response.get(key)));
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        if (serviceType.equalsIgnoreCase("doLogin")) {
            params.put("TRAN_PIN", mpin);
        }
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        if (!serviceType.equalsIgnoreCase("doLogin")) {
            return;
        }
        if (hasError()) {
            if (isFinalResponse()) {
                pinDialog.dismiss();
            } else {
                PinEntryDialog.getMpinView(pinDialog).setText("");
            }
            showOkAlert(this, getErrorMessage());
            return;
        }
        pinDialog.dismiss();
        AppState.setSettings.load(response);
        AppState.customerId = String.valueOf(response.get("CUST_ID"));
        AppState.customerName = String.valueOf(response.get("CUST_NAME"));
        AppState.transactionListsStale = true;
        AppState.dueBillsRequestPending = true; // the bill poll (Service) asks for the due bills once
        AppState.promptBiometricLogin = true;
        AppState.setMpinSetupFlag(String.valueOf(response.get("SET_MPIN_FLG"))); // "Y": she sets an MPIN first
        AppState.setStatusFlag(String.valueOf(response.get("NPS_FLG"))); // "Y": feedback at logout
        AppState.npsFlag = AppState.statusFlag;
        AppState.setAccountObject(response); // feedBackConfDtls: the logout feedback sheet's texts and choices
        AppState.upiOffered = offered(response, "UPI_FLG");
        AppState.bhimUpiHidden = !AppState.upiOffered;
        AppState.pddBillPayEnabled = offered(response, "PDD_FLG");
        AppState.lockerEnabled = offered(response, "LOCKER_FLG");
        AppState.nomineeEnabled = offered(response, "NOMINEE_FLG");
        AppState.form15ghEnabled = offered(response, "FORM15GH_FLG");
        AppState.fraudReportOffered = offered(response, "FRAUD_REPORT_FLG");
        AppState.preApprovedLoanOffered = offered(response, "PRELOAN_FLG");
        AppState.carLoanOffered = offered(response, "CAR_LOAN_FLG");
        AppState.pmsbyOffered = offered(response, "PMSBY_FLG");
        AppState.revokeChequeEnabled = offered(response, "REVOKE_CHQ_FLG");
        AppState.smsAlertsOffered = offered(response, "SMS_ALERT_FLG");
        AppState.cardlessCashEnabled = offered(response, "CARDLESS_FLG");
        AppState.virtualAtmEnabled = offered(response, "VIRTUAL_ATM_FLG");
        AppState.cardClosureEnabled = offered(response, "CARD_CLOSURE_FLG");
        AppState.manageIbEnabled = offered(response, "IB_USER_FLG");
        AppState.taxPayOffered = offered(response, "TAX_PAY_FLG");
        AppState.voiceBoxOffered = offered(response, "VOICE_BOX_FLG");
        AppState.tdsCertificateOffered = offered(response, "TDS_CERT_FLG");
        AppState.interestCertificateOffered = offered(response, "INT_CERT_FLG");
        AppState.provisionalCertificateOffered = offered(response, "PROV_CERT_FLG");
        AppState.creditCardPaymentEnabled = offered(response, "CC_PAY_FLG");
        AppState.ckycOffered = offered(response, "CKYC_FLG");
        AppState.lastSync = Calendar.getInstance(); // the idle window starts at login
        AppState.loggedIn = true;
        Intent in = new Intent(this, AppState.lastError.equalsIgnoreCase("L") ? HomeActivityLite.class : HomeActivity.class);
        if (getIntent().getExtras() != null) {
            in.putExtras(getIntent().getExtras());
        }
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
    }
}

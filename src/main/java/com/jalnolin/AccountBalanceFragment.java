/*
 * Shows the available balance of the debit account chosen on this screen, and its proceed button
 * opens a card payment screen. onViewCreated binds the views and attaches the account spinner.
 * Each account change calls processRequest, which stops with an input message when the account
 * field is empty and otherwise calls requestService. addRequestParams adds the account number to
 * the outgoing request. onServiceResponse then shows, in this order of checks, the session-expired
 * message, an error, or the balance.
 */
package com.jalnolin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class AccountBalanceFragment extends BankingBaseFragment {
    public LinearLayout balanceLayout;
    public TextView avlBal;
    public TextInputEditText debitAccountInput;
    public TextInputLayout debitAccountLayout;
    public TextView lblAccount1;
    public AppCompatButton proceed;
    public Spinner debitSpinner;

    @Override
    public void onAccountChanged(HashMap<String, String> data) {
        // Each account change asks for a new balance, so the balance view follows the current
        // selection.
        processRequest("getAccountBalance");
    }

    @Override

    public void onServiceResponse(String serviceTag, JSONObject response) {
        // This is checked before the service tag, so after logout any response, whatever its tag,
        // only shows the session-expired message.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (serviceTag.equalsIgnoreCase("getAccountBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // showBalance changes views, so it is posted through runOnUiThread instead of
                // running directly in this callback.
                getActivity().runOnUiThread(() -> showBalance(response));
            }

        }
    }

    @Override

    public void handleOtpAction(String otp) {
    }

    private void
    showBalance(JSONObject response) {
        balanceLayout.setVisibility(View.VISIBLE);
        // AvailBal is turned into text with String.valueOf, so a numeric or a string value both
        // reach formatAmount as text.
        avlBal.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
    }

    /**
     * Only getAccountBalance and smsRegSubscribe are checked for an empty account; any other name
     * goes straight to requestService.
     */
    public final void processRequest(String pname) {
        if (pname.equalsIgnoreCase("getAccountBalance")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                return;
            }
        } else if (pname.equalsIgnoreCase("smsRegSubscribe")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select an Account", debitAccountInput);
                return;
            }
        }
        requestService(pname);
    }

    public AccountBalanceFragment() {
    }

    /**
     * Set from the SERVICE_CODE argument in onViewCreated; it stays empty when the fragment has no
     * arguments.
     */
    public String tempService = "";
    public TextView lblchooseDebitAc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_creditcard_enquiry, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        try {
            Bundle args = getArguments();
            if (args != null) {
                tempService = args.getString("SERVICE_CODE");
            }
            debitAccountLayout = (TextInputLayout) v.findViewById(R.id.debitAc);
            debitAccountInput = (TextInputEditText) v.findViewById(R.id.edt_debitAc);
            debitSpinner = (Spinner) v.findViewById(R.id.debitSpinner);
            lblchooseDebitAc = (TextView) v.findViewById(R.id.lblchooseDebitAc);

            lblchooseDebitAc.setTypeface(AppState.labelTypeface);
            debitAccountLayout.setTypeface(AppState.typefaceMedium);
            balanceLayout = (LinearLayout) v.findViewById(R.id.balanceLayout);
            lblAccount1 = (TextView) v.findViewById(R.id.lblavlbalance);
            lblAccount1.setTypeface(AppState.typefaceRegular);
            avlBal = (TextView) v.findViewById(R.id.avlbalance);
            avlBal.setTypeface(AppState.typefaceBold);
            proceed = (AppCompatButton) v.findViewById(R.id.btn_proceed);
            proceed.setTypeface(AppState.typefaceMedium);
            proceed.setOnClickListener(this::onProceedClicked);
            setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, debitSpinner, "");
        } catch (Exception ignored) {
        }

    }

    private void onProceedClicked(View v) {
            // The payment screen opens only when isClickAllowed returns true.
            if (isClickAllowed()) {
            String service = "CARD_PAYMENT";
            String title = getResources().getString(R.string.credit_card_payment);
            Intent post = new Intent(getActivity(), PostLanding.class);
            post.putExtra("OPEN", service);
            post.putExtra("TITLE", title);
            // The result comes back to this fragment under CARD_PAYMENT_REQUEST_CODE.
            startActivityForResult(post, AppConstants.CARD_PAYMENT_REQUEST_CODE);
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject requestData) {
        if (serviceName.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are stripped, so an entry like "1234 5678" is sent as "12345678"; other
            // services get requestData back unchanged.
            requestData.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        }

        return requestData;
    }


}

/*
 * Fragment offering two grievance lookups chosen by radio button. The first opens a dialog for a
 * date range and account and then calls "getODRstatus"; any other choice calls "getGrievanceDtls"
 * directly. Answers arrive in onServiceResponse, which stores the returned list in AppState and
 * opens PostLanding with an OPEN key that tells it which list to show. The fromDate, toDate and
 * accountNumber fields carry the dialog's choice over to addRequestParams, which adds them only to
 * the "getODRstatus" request.
 */
package com.jalnolin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GrievanceTabFragment extends BankingBaseFragment implements ServiceCallback {
    public LinearLayoutManager layoutManager;
    /**
     * These start empty and change only when the date dialog is submitted. The dialog is reopened
     * with the last chosen dates.
     */
    public String fromDate = "", toDate = "", accountNumber = "";

    public View rootView;

    public AppCompatButton submitButton;
    public TextView typeLabel;
    public RadioGroup typeGroup;
    public ServiceCallback listener;
    public RadioButton option1, option2;

    /**
     * Any action other than SUBMIT (compared ignoring case) just closes the dialog and keeps the
     * previous values.
     */
    private void onDateRangeSelected(DateRangeDialog dialog, String action, String fromDate, String toDate, String accountNumber) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.accountNumber = accountNumber;
            // The fields are set before the request is made, so addRequestParams reads the new
            // range and account.
            submitRequest("getODRstatus");
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }

    }

    private void onSubmitClicked(View v) {
        // When isClickAllowed() returns false, the tap is ignored entirely.
        if (BankingBaseFragment.isClickAllowed()) {
            // option1 selects the dated lookup. Any other state, including neither button being
            // checked, falls through to the undated grievance list.
            if (option1.isChecked()) {
                DateRangeDialog dialog = new DateRangeDialog(fromDate, toDate);
                // The lambda captures the dialog so that the handler can dismiss it after reading
                // the result.
                dialog.setListener((action, fromDate, toDate, accountNumber) -> onDateRangeSelected(dialog, action, fromDate, toDate, accountNumber));
                dialog.setCancelable(true);
                dialog.show(getActivity().getSupportFragmentManager(), "SHOW_DATE_PICKER");
            } else {
                submitRequest("getGrievanceDtls");
            }
        }
    }

    @Override
    public void onServiceResponse(String methodName, JSONObject response) {
        try {
            // The login check comes first, so a response that arrives while logged out never
            // updates AppState or opens a screen.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
            } else {
                if (methodName.equals("getODRstatus")) {
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        // The cast expects statusDtls to be a JSONArray. A missing key passes null
                        // on, and a value of the wrong type throws ClassCastException, which the
                        // catch below records.
                        AppState.setStatusDetails((JSONArray) response.get("statusDtls"));
                        Intent Indent = new Intent(getActivity(), PostLanding.class);
                        Indent.putExtra("OPEN", "ODRSTAUS");
                        Indent.putExtra("TITLE", getResources().getString(R.string.financial_grievance_status));
                        startActivityForResult(Indent, AppConstants.showlist);
                    }
                } else if (methodName.equals("getGrievanceDtls")) {
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        AppState.setGrievanceList((JSONArray) response.get("GRIEVANCELIST"));
                        Intent Indent = new Intent(getActivity(), PostLanding.class);
                        Indent.putExtra("OPEN", "ODRNONFINANCIAL");
                        Indent.putExtra("TITLE", getResources().getString(R.string.nonfinancial_grievance));
                        startActivityForResult(Indent, AppConstants.showlist);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a ClassCastException from the casts above, is recorded to
            // Crashlytics and otherwise swallowed, so the user sees nothing for it.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {

    }

    @Override
    public void onAction(String requestType, String otp) {
        // Only a CHECK request (ignoring case) triggers getGrievanceStatus; all other request
        // types are ignored.
        if (requestType.equalsIgnoreCase("CHECK")) {
            submitRequest("getGrievanceStatus");
        }
    }

    public final void submitRequest(String type) {
        requestService(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_complaints_tab3, container, false);
        listener = this;
        layoutManager = new LinearLayoutManager(getActivity());
        typeLabel = rootView.findViewById(R.id.lblTrantype);
        typeLabel.setTypeface(AppState.regularFont);
        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.regularFont);
        typeGroup = rootView.findViewById(R.id.tran_type);
        option1 = rootView.findViewById(R.id.option1);
        option1.setTypeface(AppState.regularFont);
        option2 = rootView.findViewById(R.id.option2);
        option2.setTypeface(AppState.regularFont);
        submitButton.setOnClickListener(view -> {
            onSubmitClicked(view);
        });
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject request) {
        if (methodName.equals("getODRstatus")) {
            // Spaces are removed from the account number, so "1234 5678" becomes "12345678". The
            // dates are sent exactly as the dialog returned them.
            request.put("ACNT_NUMBER", accountNumber.replace(" ", ""));
            request.put("FROM_DATE", fromDate);
            request.put("UPTO_DATE", toDate);
        }
        // The same request object is changed in place and returned. Every method other than
        // getODRstatus gets it back untouched.
        return request;
    }
}

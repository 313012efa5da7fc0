/*
 * Shows a declaration text fetched from a service, lets the user pick one of two radio options and
 * submits that choice. onViewCreated binds the views, wires the radio group and buttons, and
 * starts the "getDeclaration" call. addRequestParams fills parameters for each call name, and
 * onServiceResponse handles the reply under the same name. The radio listener writes the shared
 * field declared, which the submit request later reads. A successful submit also logs an analytics
 * event before the finish message is shown.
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class PeiDeclarationFragment extends BankingBaseFragment {
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;
    public TextView declarationText, pedRadioLabel;
    public RadioGroup peiRadioGroup;
    public RadioButton firstOption,secondOption;
    public ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
    public String serviceCode = "", title = "", subtitle = "",message = "";
    public ArrayList<CountryInfo> serviceList = new ArrayList<>();
    public int status = 0;
    /**
     * Sent as DECLARED on submit; it starts as "Y", so submitting without touching the radios
     * sends the same value as choosing the first option.
     */
    public String declared = "Y";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_permanent_est_india, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced directly here.
        serviceCode = getArguments().getString("SERVICE_CODE");

        declarationText = view.findViewById(R.id.lblregexMsg);
        declarationText.setTypeface(AppState.bodyTypeface);

        pedRadioLabel = view.findViewById(R.id.lblpedradio);
        pedRadioLabel.setTypeface(AppState.labelTypeface);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.bodyTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.bodyTypeface);

        peiRadioGroup = view.findViewById(R.id.pei_radio);
        peiRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's position in the group picks the value: index 0 gives "Y"
                // and index 1 gives "N". A cleared selection (checkedId -1) finds no view, so
                // indexOfChild returns -1 and declared keeps its previous value.
                View ver = peiRadioGroup.findViewById(checkedId);
                switch (peiRadioGroup.indexOfChild(ver)){
                    case 0:
                        declared = "Y";
                        break;
                    case 1:
                        declared = "N";
                        break;
                    default:
                        break;
                }
            }
        });

        firstOption = view.findViewById(R.id.option1);
        firstOption.setTypeface(AppState.bodyTypeface);

        secondOption = view.findViewById(R.id.option2);
        secondOption.setTypeface(AppState.bodyTypeface);

        cancelButton.setOnClickListener(this::onCancelClicked);
        proceedButton.setOnClickListener(this::onProceedClicked);

        // The declaration text is requested as soon as the views are bound, so it is already
        // loading before the user acts.
        callService("getDeclaration");
    }

    private void onCancelClicked(View v) {
        // Acts only when the base class's isClickAllowed check passes; otherwise the tap is
        // ignored.
        if (BankingBaseFragment.isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void onProceedClicked(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            callService("submitPEIdeclaration");
        }
    }

    @Override
    public JSONObject addRequestParams(String mCallName, JSONObject mParamObj) {

        // Call names are compared ignoring case, and any other call name gets the params back
        // unchanged.
        if(mCallName.equalsIgnoreCase("getDeclaration")) {
            // The fetch sends the fixed code NRIPEIREQ, not the serviceCode read from the
            // arguments.
            mParamObj.put("SERVICE_CODE", "NRIPEIREQ");
        }
        else if(mCallName.equalsIgnoreCase("submitPEIdeclaration")) {
            mParamObj.put("DECLARED", declared);
        }
        return mParamObj;
    }


    @Override
    public void onServiceResponse(String mCallName, JSONObject mCallRspObj) {
        // The session check comes first, so no response is handled once the user is logged out.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        if (mCallName.equalsIgnoreCase("getDeclaration")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
            else {
                // A missing key gives an empty label; a key present with a null value would become
                // the text "null" through String.valueOf.
                final String text = (mCallRspObj.containsKey("declarationText")) ? String.valueOf(mCallRspObj.get("declarationText")) : "";
                // setText is posted to the UI thread so the label is never updated from the thread
                // that delivered the response.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        declarationText.setText(text);
                    }
                });
            }
        }

        else if (mCallName.equalsIgnoreCase("submitPEIdeclaration")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
            else {
                // Only a success message triggers the analytics event; if neither key is present,
                // nothing is shown.
                if(mCallRspObj.containsKey("successMessage")) {
                    logDeclarationEvent();
                    showFinishMessageOnUi(String.valueOf(mCallRspObj.get("successMessage")));
                }
                else if(mCallRspObj.containsKey("errorMessage")) {
                    showFinishMessageOnUi(String.valueOf(mCallRspObj.get("errorMessage")));
                }
            }
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> newAccount) {
        // No action needed on this screen
    }

    @Override
    public void handleOtpAction(String callName) {
        // No action needed on this screen
    }

    public final void callService(String callName) {
        requestService(callName);
    }

    public final void logDeclarationEvent() {
        try {
            Bundle bundle = new Bundle();
            // The selection value logged is always "NB", whatever the user chose.
            bundle.putString("declaration_selection", "NB");

            // Log firebase event
            analytics.logEvent("permanent_establishment_declaration",bundle);
        } catch (Exception ex) {
            // Logging failures are only recorded, so the success message is still shown
            // afterwards.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}

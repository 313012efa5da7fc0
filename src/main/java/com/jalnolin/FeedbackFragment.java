/*
 * Screen for sending feedback or a complaint, with a description, for the service code passed in
 * its arguments. A click on submit, if isClickAllowed permits it, runs submitFeedback, which
 * checks that a type is chosen and the description isn't empty before calling requestService with
 * "registerFeedbacks". For that name addRequestParams fills SERVICE_CODE, FB_MSG and FB_TYPE.
 * onServiceResponse first checks that the session is still logged in, then shows either the error
 * or the returned MSG.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class FeedbackFragment extends BankingBaseFragment {
    public TextView typeLabel;
    public RadioButton feedbackOption;
    public RadioButton complaintOption;
    public CustomEditText descriptionInput;
    public AppCompatButton submitButton;

    /**
     * Replaced in onViewCreated by the SERVICE_CODE argument, which is null if the key is absent,
     * and sent under the same key.
     */
    public String serviceCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serviceCode = getArguments().getString("SERVICE_CODE");

        typeLabel = (TextView) view.findViewById(R.id.lbltype);
        typeLabel.setTypeface(AppState.regularFont);

        feedbackOption = (RadioButton) view.findViewById(R.id.option1);
        feedbackOption.setTypeface(AppState.regularFont);

        complaintOption = (RadioButton) view.findViewById(R.id.option2);
        complaintOption.setTypeface(AppState.regularFont);

        descriptionInput = (CustomEditText) view.findViewById(R.id.edt_description);

        submitButton = (AppCompatButton) view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.regularFont);

        submitButton.setOnClickListener(v -> onSubmitClicked(v)

        );

    }

    private void onSubmitClicked(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            submitFeedback("registerFeedbacks");
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void handleOtpAction(String responseCode) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject reqBuilder) {
        if (serviceName.equalsIgnoreCase("registerFeedbacks")) {
            reqBuilder.put("SERVICE_CODE", serviceCode);
            reqBuilder.put("FB_MSG", String.valueOf(descriptionInput.getText()));

            // When neither option is checked, FB_TYPE is left out; submitFeedback blocks that case
            // before any request is made.
            if (feedbackOption.isChecked()) {
                reqBuilder.put("FB_TYPE", "FEEDBACK");
            } else if (complaintOption.isChecked()) {
                reqBuilder.put("FB_TYPE", "COMPLAINTS");
            }
        }
        return reqBuilder;
    }


    @Override
    public void onServiceResponse(String serviceName, JSONObject jsresponse) {
        if (!AppState.isLoggedIn()){
            showSessionExpiredOnUi();
            return;
        }

        if (serviceName.equals("registerFeedbacks")) {
            if (hasError()) {
                String error = this.getErrorMessage();
                showErrorOnUi(error);
            } else {
                showFinishMessageOnUi(String.valueOf(jsresponse.get("MSG")));
            }
        }
    }

    /**
     * The parameter is the service name, not the serviceCode field it shadows. Only the first
     * failing check is shown, and a description of only spaces passes because only an empty string
     * is rejected. Any other service name goes straight to requestService.
     */
    public final void submitFeedback(String serviceCode) {

        if (serviceCode.equalsIgnoreCase("registerFeedbacks")) {
            if (!feedbackOption.isChecked() && !complaintOption.isChecked()) {
                showErrorOnUi("Please choose feedback type");
                return;
            } else if (descriptionInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Description Cannot be Blank", descriptionInput);
                return;
            }
        }

        requestService(serviceCode);
    }

}

/*
 * Shows one UPI transaction's details from the fragment's argument bundle and lets the user ask
 * the server to check its status. onCreateView inflates the layout. onViewCreated then sets
 * typefaces, wires the button and calls populateDetails. A click sends the 'checkUpiTxn' command
 * through requestService when the base class allows it. addRequestParams adds that transaction's
 * identifiers for this command, and onServiceResponse shows either the error or the returned
 * TXN_TRACKING text. The same bundle feeds both the display and the request.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class UpiTxnDetailsFragment extends BankingBaseFragment {

    /**
     * Set in onCreateView and read by every other method, so they must run only after the view
     * exists.
     */
    public GoldSummaryBinding binding;

    public UpiTxnDetailsFragment() {
    }

    public final void startUpiCheck(String command) {
        requestService(command);
    }

    /**
     * Each label takes its text from one argument key. All steps share one try, so if TRANID or
     * PAYEE_NAME is missing, equalsIgnoreCase throws on the null, and the labels after it and the
     * status colour stay unset.
     */
    public final void populateDetails() {
        try {
            binding.labelFourteen.setText("` "+getArguments().getString("AMOUNT"));
            binding.labelFifteen.setText(getArguments().getString("DATE"));
            binding.labelNine.setText(getArguments().getString("ACC"));
            // An empty TRANID hides both the value and its caption, labelEight. A non-empty one
            // shows both.
            if(!getArguments().getString("TRANID").equalsIgnoreCase("")){
                binding.labelSixteen.setText(getArguments().getString("TRANID"));
                binding.labelSixteen.setVisibility(View.VISIBLE);
                binding.labelEight.setVisibility(View.VISIBLE);
            }else{
                binding.labelSixteen.setVisibility(View.GONE);
                binding.labelEight.setVisibility(View.GONE);
            }
            // An empty payee name hides the whole third row instead of showing a blank value.
            if (!getArguments().getString("PAYEE_NAME").equalsIgnoreCase("")) {
                binding.thirdRow.setVisibility(View.VISIBLE);
                binding.labelEleven.setText(getArguments().getString("PAYEE_NAME"));
            } else
                binding.thirdRow.setVisibility(View.GONE);

            binding.labelThirteen.setText(getArguments().getString("STATUS"));
            binding.labelTen.setText(getArguments().getString("PAYEEUPI"));
            binding.labelTwelve.setText(getArguments().getString("REMARKS"));

            // Colour the status text by its value
            if (String.valueOf(binding.labelThirteen.getText()).equalsIgnoreCase("Failure")) {
                // Matching ignores case: 'FAILURE' gets the failure colour and 'pending' gets
                // orange. Any other text, including an empty status, gets the success colour.
                binding.labelThirteen.setTextColor(
                        getActivity().getResources()
                                .getColor(R.color.failure));
            } else if (String.valueOf(binding.labelThirteen.getText()).equalsIgnoreCase("Pending")) {
                binding.labelThirteen.setTextColor(
                        getActivity().getResources()
                                .getColor(R.color.orange));
            } else {
                binding.labelThirteen.setTextColor(
                        getActivity().getResources()
                                .getColor(R.color.success));
            }

        } catch (Exception e) {
        }
    }

    private void onCheckClick(View view) {
        // The check request is sent only when BankingBaseFragment allows the click.
        if (BankingBaseFragment.isClickAllowed()) {
            startUpiCheck("checkUpiTxn");
        }
    }

    @Override
    public JSONObject addRequestParams(String command, JSONObject jsonObject) {
        // Other commands return the object unchanged. For this one the same object gets four keys:
        // TXN_ID comes from the TRANID argument, and SUB_TYPE is always an empty string.
        if (command.equalsIgnoreCase("checkUpiTxn")) {
            jsonObject.put("SRN", getArguments().getString("SRN"));
            jsonObject.put("RRN", getArguments().getString("RRN"));
            jsonObject.put("TXN_ID", getArguments().getString("TRANID"));
            jsonObject.put("SUB_TYPE", "");
        }

        return jsonObject;
    }

    @Override
    public  void onServiceResponse(String command, JSONObject jsonObject) {
        // The login check runs before the command is examined, so an expired session shows only
        // the session message, whatever the command.
        if(!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (command.equalsIgnoreCase("checkUpiTxn")) {
            if (hasError())
                showErrorOnUi(getErrorMessage());
            else {
                // A successful response without TXN_TRACKING shows the user nothing.
                if (jsonObject.containsKey("TXN_TRACKING"))
                    showFinishMessageOnUi(String.valueOf(jsonObject.get("TXN_TRACKING")));
            }
        }
    }

    /**
     * This hook and onAccountChanged are empty, so OTP actions and account changes have no effect
     * on this screen.
     */
    @Override
    public void handleOtpAction(String param)
    {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAcc)
    {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.lc_upi_tran_dtls, container, false);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // Each caption gets the label typeface and its value gets the value typeface, except
            // the amount, which uses the amount typeface.
            binding.labelSix.setTypeface(AppState.labelTypeface);
            binding.labelFourteen.setTypeface(AppState.amountTypeface);

            binding.labelSeven.setTypeface(AppState.labelTypeface);
            binding.labelFifteen.setTypeface(AppState.valueTypeface);

            binding.labelOne.setTypeface(AppState.labelTypeface);
            binding.labelNine.setTypeface(AppState.valueTypeface);

            binding.labelEight.setTypeface(AppState.labelTypeface);
            binding.labelSixteen.setTypeface(AppState.valueTypeface);

            binding.labelFive.setTypeface(AppState.labelTypeface);
            binding.labelThirteen.setTypeface(AppState.valueTypeface);

            binding.labelTwo.setTypeface(AppState.labelTypeface);
            binding.labelTen.setTypeface(AppState.valueTypeface);

            binding.labelFour.setTypeface(AppState.labelTypeface);
            binding.labelTwelve.setTypeface(AppState.valueTypeface);

            binding.labelThree.setTypeface(AppState.labelTypeface);
            binding.labelEleven.setTypeface(AppState.valueTypeface);


            binding.primaryButton.setTypeface(AppState.buttonTypeface);
            binding.primaryButton.setOnClickListener(v -> onCheckClick(v));

            // Runs last so the labels already carry their typefaces. An exception earlier in this
            // try skips it and leaves the labels unfilled.
            populateDetails();
        } catch (Exception e) {

        }
    }
}

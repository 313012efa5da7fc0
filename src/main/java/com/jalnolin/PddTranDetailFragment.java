/*
 * Shows one transaction's details in a data-bound layout, reading every value from the fragment
 * arguments. onCreateView inflates the binding, and onViewCreated sets typefaces and then calls
 * populateDetails, which needs that binding to exist. No requests are made here. A service
 * response only triggers the session-expired message when the user is logged out.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class PddTranDetailFragment extends BankingBaseFragment {

   /**
    * Created in onCreateView; any use before that throws, and populateDetails swallows the error
    * so the screen stays blank.
    */
   public MandateDetailBinding binding;

    @Override
    public void onServiceResponse(String requestTag, JSONObject response) {
        // Any response while isLoggedIn() is false shows the session-expired message. Otherwise
        // responses are ignored.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        }
    }

    @Override
    public void handleOtpAction(String otp) {

    }

    @Override
    public JSONObject addRequestParams(String flag, JSONObject payload) {
        return payload;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> data) {

    }


    /**
     * Copies string arguments into the bound views. A missing "TRANID" or "PAYEE_NAME" throws at
     * its equalsIgnoreCase call. The catch then skips every later step, so status, remarks and the
     * status color stay unset.
     */
    public final void populateDetails() {
        try {
            // Extract arguments
            String report = getArguments().getString("AMOUNT");
            String date = getArguments().getString("DATE");
            String acc = getArguments().getString("ACC");
            String tranID = getArguments().getString("TRANID");
            String status = getArguments().getString("STATUS");
            String remarks = getArguments().getString("REMARKS");
            // Update values
            binding.valueMerchant.setText("` " + report);
            binding.labelStatus.setText( date);
            binding.valueFrequency.setText(acc);

            // Transaction id row is shown only when an id is present
            if (!tranID.equalsIgnoreCase("")) {
                binding.valueStatus.setText(tranID);
                binding.footerActions.setVisibility(View.VISIBLE);
            } else {
                binding.footerActions.setVisibility(View.GONE);
            }
            String from = getArguments().getString("PAYEE_NAME");
            // The payee row follows the same rule: it is visible only when "PAYEE_NAME" is
            // non-empty.
            if (!from.equalsIgnoreCase("")) {
                binding.bodyRow.setVisibility(View.VISIBLE);
                binding.labelHub.setText(from);
            } else {
                binding.bodyRow.setVisibility(View.GONE);
            }
            // Status and remarks
            binding.labelMerchant.setText(status);
            binding.valueHub.setText(remarks);
            // Color based on status
            if (String.valueOf(binding.labelMerchant.getText()).equalsIgnoreCase("Failure")) {
                binding.labelMerchant.setTextColor(getActivity().getResources().getColor(R.color.failure));
            } else if (String.valueOf(binding.labelMerchant.getText()).equalsIgnoreCase("Pending")) {
                binding.labelMerchant.setTextColor(getActivity().getResources().getColor(R.color.orange));
            } else {
                binding.labelMerchant.setTextColor(getActivity().getResources().getColor(R.color.success));
            }
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding =  DataBindingUtil.inflate(inflater, R.layout.lc_pdd_tran_dtls, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            binding.labelAmount.setTypeface(AppState.typefaceRegular);
            binding.valueMerchant.setTypeface(AppState.typefaceBold);
            binding.valueAmount.setTypeface(AppState.typefaceRegular);
            binding.labelStatus.setTypeface(AppState.typefaceMedium);
            binding.titleText.setTypeface(AppState.typefaceRegular);
            binding.valueFrequency.setTypeface(AppState.typefaceMedium);
            binding.labelFrequency.setTypeface(AppState.typefaceRegular);
            binding.valueStatus.setTypeface(AppState.typefaceMedium);
            binding.valueDate.setTypeface(AppState.typefaceRegular);
            binding.labelMerchant.setTypeface(AppState.typefaceMedium);
            binding.labelDate.setTypeface(AppState.typefaceRegular);
            binding.valueHub.setTypeface(AppState.typefaceMedium);
            binding.subtitleText.setTypeface(AppState.typefaceRegular);
            binding.labelHub.setTypeface(AppState.typefaceMedium);
            // This runs inside the same try as the typeface calls, so if any of them throws, no
            // details are filled in.
            populateDetails();
        } catch (Exception e) {
        }
    }
}

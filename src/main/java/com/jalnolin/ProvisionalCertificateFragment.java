/*
 * Screen that lets a logged-in user pick an eligible account and request a provisional interest
 * certificate for it. onViewCreated styles the views, wires both buttons and fills the account
 * picker from the cached settings. The generate button checks that an account is chosen and calls
 * requestService, whose request gets the account number from addRequestParams; onServiceResponse
 * then turns the reply into a message. binding is set in onCreateView and must exist before
 * onViewCreated and the click handlers run.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.databinding.DataBindingUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProvisionalCertificateFragment extends BankingBaseFragment {

  public ProvisionalCertificateBinding binding = null;
  public String serviceCode = "";

  @Override
  public void onServiceResponse(String mudulekey, JSONObject json) {
    // When isLoggedIn() is false, every response shows session expired, whatever its key.
    if(AppState.isLoggedIn()) {
      // While logged in, replies under any other key are ignored.
      if (mudulekey.equalsIgnoreCase("genProvIntCertificate")) {

        if (hasError()) {
          // The no-records text is matched case-insensitively and shown as a plain error; any
          // other error goes through showFinishMessageOnUi.
          if ( getErrorMessage().equalsIgnoreCase("Sorry, No records found")) {
            showErrorOnUi(getErrorMessage());
          } else {
            showFinishMessageOnUi(getErrorMessage());

          }
        } else {
          // String.valueOf shows "null" if the reply has no successMessage.
          showErrorOnUi(String.valueOf(json.get("successMessage")));
        }
      }
    }else {
      showSessionExpiredOnUi();
    }
  }

  @Override
  public void handleOtpAction(String action) {

  }

  @Override
  public JSONObject addRequestParams(String requestKey, JSONObject jsonObject) {
    if(requestKey.equalsIgnoreCase("genProvIntCertificate")){
      // Spaces are stripped, so "1234 5678 9012" is sent as "123456789012".
      jsonObject.put("ACNT_NUMBER",String.valueOf(binding.accountEditText.getText()).replace(" ",""));
    }
    return jsonObject;
  }

  @Override
  public void onAccountChanged(HashMap<String, String> valueMap) {
    // No impl needed
  }

  /**
   * Fills the picker from the FRMAC list in settings, keeping only accounts that pass the two
   * filters below.
   */
  public void populateAccounts(TextInputLayout til, TextInputEditText edt, Spinner spinner){
    HashMap<String,String> accmap = new HashMap<>();
    JSONObject settingsObject = AppState.setSettings.getSettings();
    if(settingsObject != null && settingsObject.containsKey("FRMAC")) {
      JSONArray accountList =  (JSONArray)settingsObject.get("FRMAC");
      if(accountList != null && accountList.size() > 0){
        Iterator<JSONObject> iterator = accountList.iterator();
        while(iterator.hasNext()) {
          JSONObject accountData = iterator.next();
          if(accountData.containsKey("AC_NO_FORMATTED") && accountData.containsKey("SCHEME_TYPE")) {
            // Only scheme types CCA, ODA, LAA and PCA are kept, compared case-insensitively;
            // entries missing AC_NO_FORMATTED or SCHEME_TYPE are skipped.
            if(accountData.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA")
              || accountData.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")
              || accountData.get("SCHEME_TYPE").toString().equalsIgnoreCase("LAA")
              || accountData.get("SCHEME_TYPE").toString().equalsIgnoreCase("PCA")) {

              // An account with no DC_FLG is kept; one that has the flag is kept only when it
              // equals C, ignoring case.
              if (!accountData.containsKey("DC_FLG") || accountData.get("DC_FLG").toString().equalsIgnoreCase("C")) {
              // Keyed by the masked number, so two accounts that mask to the same text leave only
              // the later one. The value joins description, available balance, SOL_ID, name and
              // scheme code with "@@@"; a missing field becomes "null" through string
              // concatenation.
              accmap.put(BankingBaseFragment.maskAccountNumber(String.valueOf(accountData.get("AC_NO_FORMATTED"))), accountData.get("SCHEME_DESC")
                + "@@@" + accountData.get("AVLBAL") + "@@@" + accountData.get("SOL_ID") + "@@@" + accountData.get("ACNAME")
                + "@@@" + accountData.get("SCHEME_CODE"));
               }
            }
          }
        }
      }
    }
    // Runs even when nothing matched, passing an empty map.
    populateAccountSpinner(til,edt,spinner,accmap,"","Deposit");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = (ProvisionalCertificateBinding) DataBindingUtil.inflate(inflater, R.layout.lc_provisional_certificate, container, false);
    binding.setFragment(this);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // getArguments() must not be null here, or this line throws.
    serviceCode = getArguments().getString("SERVICE_CODE");
    binding.labelText.setTypeface(AppState.labelTypeface);
    binding.backButton.setTypeface(AppState.buttonTypeface);
    binding.generateButton.setTypeface(AppState.buttonTypeface);
    binding.backButton.setOnClickListener(v -> onBackClicked(v));
    binding.generateButton.setOnClickListener(v -> onGenerateClicked(v));
    populateAccounts(binding.accountLayout, binding.accountEditText, binding.accountSpinner);
  }

  private void onBackClicked(View view){
    if(BankingBaseFragment.isClickAllowed()){
      getActivity().finish();
    }
  }

  private void onGenerateClicked(View view){
    if(BankingBaseFragment.isClickAllowed()){
      generateCertificate("genProvIntCertificate");
    }
  }

  public final void generateCertificate(String service){

    // An empty field stops the request and shows the prompt on that field.
    if(String.valueOf(binding.accountEditText.getText()).equalsIgnoreCase("")){
      showTextInputMessageOnUi("Please Select From Account", binding.accountEditText);
    } else {
      requestService(service);
    }
  }
}

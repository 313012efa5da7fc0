/*
 * Shows one bank account as a scaled card and lets the user fetch its available balance or open
 * its details. onCreateView reads the "position" and "scale" arguments stored by newInstance. It
 * then walks the settings "FRMAC" list to fill the labels and the schemeType, schemeDesc and
 * accountNumber fields. Tapping the balance card calls requestService("getAccountBalance"), and
 * addRequestParams adds the shown account number to the params. A successful response with that
 * action replaces the card with the available balance, while tapping the account row passes the
 * stored fields to PostLanding.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;

import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountItemFragment2 extends BankingBaseFragment {

    public LinearLayout accountLayout;
    public TextView accountTypeText, accountNumberText;
    public RelativeLayout availableBalanceLayout;
    public TextView balanceLabel, availableBalanceLabel, availableBalanceText;
    public MaterialCardView balanceCard;

    public String schemeType;
    public String schemeDesc;
    public String accountNumber;

    @Override
    public void onAccountChanged(HashMap<String, String> accountDetails) {

    }

    @Override
    public JSONObject addRequestParams(String methodCode, JSONObject params) {
        // Reads the number back from the label, so it is the value returned by maskAccountNumber
        // with spaces removed, e.g. "1234 5678" becomes "12345678".
        params.put("ACC_NUM", String.valueOf(accountNumberText.getText()).replace(" ", ""));
        return params;
    }

    @Override
    public void handleOtpAction(String otpAction) {

    }

    private void onBalanceClicked(View view) {

        if(isClickAllowed()) {
            requestService("getAccountBalance");
        }

    }

    private void onAccountClicked(View view) {

        if(isClickAllowed()) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "ACC_DETAILS");
            intent.putExtra("TITLE", schemeDesc);
            // Joins number, type and description with "|" in that order, e.g. "0123
            // 456|SBA|Savings".
            intent.putExtra("SELECTED_ACC", accountNumber + "|" + schemeType + "|" + schemeDesc);
            startActivity(intent);
        }

    }

    private void showAvailableBalance(JSONObject data) {
        // Swaps the tappable balance card for the balance row; nothing in this class makes the
        // card visible again.
        balanceCard.setVisibility(View.GONE);
        availableBalanceLayout.setVisibility(View.VISIBLE);
        // A missing "AvailBal" key yields the text "null", which is then passed to formatAmount.
        String avlBalance = String.valueOf(data.get("AvailBal"));
        availableBalanceText.setText(" ` " + formatAmount(avlBalance));
    }

    /**
     * Values go into the arguments Bundle rather than fields because Android keeps arguments when
     * it recreates a fragment; the context parameter is not used.
     */
    public static AccountItemFragment2 newInstance(Activity context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);

        AccountItemFragment2 fragment = new AccountItemFragment2();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        LinearLayout itemLL = (LinearLayout) inflater.inflate(R.layout.home_acc_adapter, container, false);

        CustomLinearLayout rootLayout = itemLL.findViewById(R.id.item_root);
        // Relies on the arguments that newInstance sets; both scale and position are read from
        // them.
        rootLayout.setScaleBoth(getArguments().getFloat("scale"));

        accountLayout = itemLL.findViewById(R.id.accountLayout);

        accountTypeText = itemLL.findViewById(R.id.accountType);
        accountTypeText.setTypeface(AppState.typefaceRegular);

        accountNumberText = itemLL.findViewById(R.id.accountNumber);
        accountNumberText.setTypeface(AppState.typefaceRegular);

        balanceLabel = itemLL.findViewById(R.id.lblbalance);
        balanceLabel.setTypeface(AppState.typefaceRegular);

        availableBalanceLayout = itemLL.findViewById(R.id.avlbalanceLayout);
        availableBalanceLabel = itemLL.findViewById(R.id.lblavlbalance);
        availableBalanceLabel.setTypeface(AppState.typefaceRegular);

        availableBalanceText = itemLL.findViewById(R.id.avlbalance);
        availableBalanceText.setTypeface(AppState.typefaceBold);

        balanceCard = itemLL.findViewById(R.id.balance);
        balanceCard.setOnClickListener(this::onBalanceClicked);
        accountLayout.setOnClickListener(this::onAccountClicked);

        int pos = getArguments().getInt("position");

        // Without settings data or an "FRMAC" entry, the labels keep their layout text and the
        // three fields stay null.
        HashMap<String, Object> settingsData = AppState.setSettings.getData();
        if(settingsData != null && settingsData.containsKey("FRMAC")) {

            JSONArray accountsData = (JSONArray) settingsData.get("FRMAC");
            if (accountsData != null && accountsData.size() > 0) {

                // Show the account at the given position, counting only SBA, CAA, CCA and ODA scheme types
                int index = 0;
                Iterator<JSONObject> itr = accountsData.iterator();
                LOOP:
                while (itr.hasNext()) {
                    JSONObject item = itr.next();

                    // Entries missing either key are skipped without advancing index, so they
                    // never take a position.
                    if(item.containsKey("AC_NO_FORMATTED") && item.containsKey("SCHEME_TYPE")) {

                        // Matching ignores case, and other scheme types are not counted; e.g. with
                        // SBA, FDA, CAA and position 1, the CAA entry is shown.
                        if(! (item.get("SCHEME_TYPE").toString()
                                .equalsIgnoreCase("SBA") || item.get("SCHEME_TYPE").toString()
                                .equalsIgnoreCase("CAA") || item.get("SCHEME_TYPE").toString()
                                .equalsIgnoreCase("CCA") || item.get("SCHEME_TYPE").toString()
                                .equalsIgnoreCase("ODA"))) {
                            continue;
                        }

                        // If position is at or beyond the number of counted entries, the loop ends
                        // with no match and nothing is set.
                        if (pos == index) {
                            accountTypeText.setText(String.valueOf(item.get("SCHEME_DESC")));
                            // The label gets maskAccountNumber's result, while accountNumber keeps
                            // the raw AC_NO_FORMATTED value that is sent to PostLanding.
                            accountNumberText.setText(BankingBaseFragment.maskAccountNumber(String.valueOf(item.get("AC_NO_FORMATTED"))));

                            schemeType = String.valueOf(item.get("SCHEME_TYPE"));
                            schemeDesc = String.valueOf(item.get("SCHEME_DESC"));
                            accountNumber = String.valueOf(item.get("AC_NO_FORMATTED"));

                            break LOOP;
                        }
                        index++;
                    }

                }
            }
        }

        return itemLL;
    }


    @Override
    public void onServiceResponse(final String action, final JSONObject data) {

        if(!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        if(action.equalsIgnoreCase("getAccountBalance")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Android views must be changed on the main thread, so the update is posted there
                // instead of running on the caller's thread.
                getActivity().runOnUiThread(() -> showAvailableBalance(data));
            }
        }
    }

}

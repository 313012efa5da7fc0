/*
 * Shows the nominee stored on an account picked from a filtered list and opens the add or modify
 * flow for it. onViewCreated binds and styles the views, fills the account picker through
 * populateDebitAccounts from the FRMAC list in AppState settings, and wires two buttons that start
 * PostLanding for a result. When onAccountChanged runs it requests getNomineeDetails,
 * addRequestParams adds the account number from debitEdit, and onServiceResponse hands a
 * successful reply to showNomineeDetails on the UI thread. The nominee card and the add layout
 * both start hidden, and only showNomineeDetails reveals one of them.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NomineeFragment extends BankingBaseFragment {
    public TextInputLayout debitLayout;
    public TextInputEditText debitEdit;
    public Spinner debitSpinner;
    public TextView nomineeNameLabel, nomineeNameText;
    public TextView nomineeRelationLabel, nomineeRelationText;
    public TextView nomineeAddLabel, nomineeAddText;
    public TextView guardNameLabel, guardNameText;
    public TextView guardRelationLabel, guardRelationText;
    public TextView guardAddressLabel, guardAddressText;
    public LinearLayout guardNameLayout, guardRelationLayout, guardAddressLayout;
    public AppCompatButton addButton, modifyButton;
    public RelativeLayout addNomineeLayout;
    public MaterialCardView nomineeCard;
    /**
     * Comma-joined addresses from the last rendered reply; they start empty and are only
     * overwritten when all three address keys are present.
     */
    public String nomineeAddress="", guardAddress="";

    public NomineeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_nominee_managt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debitLayout = view.findViewById(R.id.debitAc);
        debitLayout.setTypeface(AppState.typeface);
        debitEdit = view.findViewById(R.id.edt_debitAc);
        debitSpinner = view.findViewById(R.id.debitSpinner);
        nomineeCard = view.findViewById(R.id.materialCardView);
        // Both panels stay hidden until a nominee reply arrives, so no stale panel shows while the
        // account picker is being filled.
        nomineeCard.setVisibility(View.GONE);
        addNomineeLayout = view.findViewById(R.id.addnominee_layout);
        addNomineeLayout.setVisibility(View.GONE);
        nomineeNameLabel = view.findViewById(R.id.lbl_nominee_name);
        nomineeNameText = view.findViewById(R.id.txt_nominee_name);
        nomineeRelationLabel = view.findViewById(R.id.lbl_nominee_relation);
        nomineeRelationText = view.findViewById(R.id.txt_nominee_relation);
        nomineeAddLabel = view.findViewById(R.id.lbl_nominee_add);
        nomineeAddText = view.findViewById(R.id.txt_nominee_add);
        guardNameLabel = view.findViewById(R.id.lbl_nominee_gurname);
        guardNameText = view.findViewById(R.id.txt_nominee_gurname);
        guardRelationLabel = view.findViewById(R.id.lbl_nominee_gurre);
        guardRelationText = view.findViewById(R.id.txt_nominee_gurre);
        guardAddressLabel = view.findViewById(R.id.lbl_nominee_guradd);
        guardAddressText = view.findViewById(R.id.txt_nominee_guradd);
        addButton = view.findViewById(R.id.btn_add);
        modifyButton = view.findViewById(R.id.btn_modify);
        guardNameLayout = view.findViewById(R.id.layout_gurname);
        guardRelationLayout = view.findViewById(R.id.layout_gurre);
        guardAddressLayout = view.findViewById(R.id.layout_guradd);
        nomineeNameLabel.setTypeface(AppState.typeface);
        nomineeNameText.setTypeface(AppState.typeface);
        nomineeRelationLabel.setTypeface(AppState.typeface);
        nomineeRelationText.setTypeface(AppState.typeface);
        nomineeAddLabel.setTypeface(AppState.typeface);
        nomineeAddText.setTypeface(AppState.typeface);
        guardNameLabel.setTypeface(AppState.typeface);
        guardNameText.setTypeface(AppState.typeface);
        guardRelationLabel.setTypeface(AppState.typeface);
        guardRelationText.setTypeface(AppState.typeface);
        guardAddressLabel.setTypeface(AppState.typeface);
        guardAddressText.setTypeface(AppState.typeface);
        // Falls back to an empty string when the SELECTED_ACC argument is absent.
        String preselectedAccount ="";
        if (getArguments().containsKey("SELECTED_ACC")){
            preselectedAccount = getArguments().getString("SELECTED_ACC");
        }
        populateDebitAccounts(debitLayout, debitEdit, debitSpinner, preselectedAccount);
        // The add and modify listeners differ only in SERVICE_CODE (NOMADD vs NOMMOD); both reuse
        // the update_nominee title and the same request code, so onActivityResult handles them
        // alike.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getScreen = new Intent(getActivity(), PostLanding.class);
                getScreen.putExtra("OPEN", "ADD_UPDATE_NOMINEE");
                final String nomineePageHeader = getResources().getString(R.string.update_nominee);
                getScreen.putExtra("TITLE", nomineePageHeader);
                getScreen.putExtra("SERVICE_CODE", "NOMADD");
                // Spaces are stripped from the shown number, so "1234 5678 9012" is sent as
                // "123456789012".
                getScreen.putExtra("ACC_NUM", String.valueOf(getDebitEdit(NomineeFragment.this).getText()).replace(" ",""));
                startActivityForResult(getScreen, AppConstants.CODE_90);
            }
        });
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getScreen = new Intent(getActivity(), PostLanding.class);
                getScreen.putExtra("OPEN", "ADD_UPDATE_NOMINEE");
                final String nomineePageHeader = getResources().getString(R.string.update_nominee);
                getScreen.putExtra("TITLE", nomineePageHeader);
                getScreen.putExtra("SERVICE_CODE", "NOMMOD");
                getScreen.putExtra("ACC_NUM", String.valueOf(getDebitEdit(NomineeFragment.this).getText()).replace(" ",""));
                startActivityForResult(getScreen, AppConstants.CODE_90);
            }
        });
    }

    /**
     * Builds the account map and hands it to populateAccountSpinner. An account is kept only if it
     * has AC_NO_FORMATTED and a SCHEME_TYPE of SBA, TDA or RDA (any case), and either no DC_FLG or
     * a DC_FLG of C. For example, a "tda" entry without DC_FLG is kept, while an "SBA" entry with
     * DC_FLG "D" is dropped.
     */
    public void populateDebitAccounts(TextInputLayout debitAccountsLayout,
                                      TextInputEditText debitAccountsEdit,
                                      Spinner debitAccountsSpinner,
                                      String preselectedAccount) {
        // Key is the masked account number; since this is a HashMap, two accounts that mask to the
        // same text keep only the later one.
        HashMap<String, String> acctMap = new HashMap<String, String>();
        JSONObject jsonObject = AppState.setSettings.getSettingsMap();
        if (jsonObject != null && jsonObject.containsKey("FRMAC")) {
            JSONArray jAccounts = (JSONArray) jsonObject.get("FRMAC");
            if (jAccounts != null && jAccounts.size() > 0) {
                Iterator<JSONObject> iterator = jAccounts.iterator();
                while (iterator.hasNext()) {
                    JSONObject obj = iterator.next();
                    if (obj.containsKey("AC_NO_FORMATTED") && obj.containsKey("SCHEME_TYPE") && (obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                            obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("TDA") || obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("RDA")) && (!obj.containsKey("DC_FLG") || obj.get("DC_FLG").toString().equalsIgnoreCase("C"))) {
                        // The value packs eight fields in a fixed order joined by "@@@":
                        // description, available balance, SOL_ID, name, customer type, scheme
                        // code, IS_NRE, scheme type. A missing key becomes the text "null" through
                        // string concatenation, so the field count stays eight.
                        acctMap.put(BankingBaseFragment.maskAccountNumber(String.valueOf(obj.get("AC_NO_FORMATTED"))),
                                obj.get("SCHEME_DESC") + "@@@" + obj.get("AVLBAL") + "@@@" +
                                        obj.get("SOL_ID") + "@@@" + obj.get("ACNAME") + "@@@" +
                                        obj.get("CUST_TYPE") + "@@@" + obj.get("SCHEME_CODE") + "@@@" +
                                        obj.get("IS_NRE") + "@@@" + obj.get("SCHEME_TYPE"));
                    }
                }
            }
        }
        // The map may be empty when settings are null or FRMAC has no matching entries; it is
        // still passed on with the preselected account and the fixed "Savings" argument.
        populateAccountSpinner(debitAccountsLayout, debitAccountsEdit, debitAccountsSpinner, acctMap, preselectedAccount, "Savings");
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject requestObj) {
        // Only getNomineeDetails gets the account number; any other service code returns
        // requestObj unchanged.
        if (serviceCode.equalsIgnoreCase("getNomineeDetails")) {
            // Reads the account live from debitEdit at request time, with spaces removed, so the
            // request matches whatever the picker last wrote there.
            requestObj.put("ACNT_NUMBER", String.valueOf(debitEdit.getText()).replace(" ",""));
        }
        return requestObj;
    }

    /**
     * Marked final so subclasses cannot change how requests are sent; it only delegates to the
     * base class.
     */
    public final void requestService(String serviceCode) {
        super.requestService(serviceCode);
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject resObj) {
        // When isLoggedIn returns false, every response is dropped and the session-expired message is
        // shown instead.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        // Replies for any other service type are ignored here.
        if (serviceType.equalsIgnoreCase("getNomineeDetails")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Runs on the UI thread because showNomineeDetails changes view visibility and
                // text.
                getActivity().runOnUiThread(() -> showNomineeDetails(resObj));//nominee details
            }
        }
    }

    /**
     * Renders the nominee details on screen,
     * or shows the add nominee layout when no nominee is registered
     *
     * @param obj nominee details response
     */
    private void showNomineeDetails(JSONObject obj) {
        // The whole reply is saved before any view is touched, whatever nomAvl holds.
        AppState.saveNomineeDetails(obj);
        // When nomAvl is missing or is neither Y nor N, neither panel changes, so both stay as
        // they were (hidden on the first reply).
        if (obj.containsKey("nomAvl") && obj.get("nomAvl").toString().equalsIgnoreCase("N")) {
            addNomineeLayout.setVisibility(View.VISIBLE);
            nomineeCard.setVisibility(View.GONE);
        } else if (obj.containsKey("nomAvl") && obj.get("nomAvl").toString().equalsIgnoreCase("Y")) {
            addNomineeLayout.setVisibility(View.GONE);
            nomineeCard.setVisibility(View.VISIBLE);
            // Name and relation are set only when their keys exist, otherwise the previous
            // account's text stays in place.
            if (obj.containsKey("nomName")){
                nomineeNameText.setText(String.valueOf(obj.get("nomName")));
            }
            if (obj.containsKey("nomRelationDesc")){
                nomineeRelationText.setText(String.valueOf(obj.get("nomRelationDesc")));
            }
            // A guardian name of "" hides its row just as a missing key does.
            if (obj.containsKey("guardName") && !obj.get("guardName").toString().equalsIgnoreCase("")){
                guardNameLayout.setVisibility(View.VISIBLE);
                guardNameText.setText(String.valueOf(obj.get("guardName")));
            }else {
                guardNameLayout.setVisibility(View.GONE);
            }
            if (obj.containsKey("guardRelDesc") && !obj.get("guardRelDesc").toString().equalsIgnoreCase("")){
                guardRelationLayout.setVisibility(View.VISIBLE);
                guardRelationText.setText(String.valueOf(obj.get("guardRelDesc")));
            }else {
                guardRelationLayout.setVisibility(View.GONE);
            }
            if (obj.containsKey("nomAddr1") && obj.containsKey("nomAddr2") && obj.containsKey("nomAddr3")){
                // Absent values are not filtered, so lines "A", "" and "B" give "A,,B".
                nomineeAddress = obj.get("nomAddr1")+","+obj.get("nomAddr2")+","+obj.get("nomAddr3");
                nomineeAddText.setText(nomineeAddress);
            }
            if (obj.containsKey("guardAddr1") && obj.containsKey("guardAddr2") &&  obj.containsKey("guardAddr3")){
                guardAddress = obj.get("guardAddr1")+","+obj.get("guardAddr2")+","+obj.get("guardAddr3");
                guardAddressText.setText(guardAddress);
            }
            // The guardian address row is hidden only when all three lines are empty or missing.
            if ( (obj.get("guardAddr1") == null || obj.get("guardAddr1").toString().equalsIgnoreCase("")) && (obj.get("guardAddr2") == null || obj.get("guardAddr2").toString().equalsIgnoreCase("")) && (obj.get("guardAddr3") == null || obj.get("guardAddr3").toString().equalsIgnoreCase(""))){
                guardAddressLayout.setVisibility(View.GONE);
            }else {
                guardAddressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * OTP actions need nothing on this screen, so the hook is left empty.
     */
    @Override
    public void handleOtpAction(String serviceType) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> selAccDetails) {
        // The passed account details are ignored; the request takes the account from debitEdit
        // through addRequestParams.
        requestService("getNomineeDetails");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled results and results without NEXT leave this screen open
        // and do not refresh the nominee details.
        if (requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK) {
            // NEXT is compared without regard to case, and the value is forwarded as received, so
            // the host activity's caller sees the same text.
            if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent sendToHomeLand = new Intent();
                sendToHomeLand.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, sendToHomeLand);
                getActivity().finish();
            }
        }
    }

    /**
     * Static accessor the click listeners use to read this fragment's account field when a button
     * is pressed.
     */
    public static TextInputEditText getDebitEdit(NomineeFragment fragment){

        return fragment.debitEdit;
    }
}

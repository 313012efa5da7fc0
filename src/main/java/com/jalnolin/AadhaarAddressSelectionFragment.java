/*
 * Lets the user choose which address to keep as their communication address during an
 * Aadhaar-based KYC update: the current KYC address from AppState.kycAddress, the Aadhaar address
 * passed in the fragment arguments, or a new address typed on a separate editor screen. The three
 * checkboxes act like a radio group: each checkbox or card handler checks one box, clears the
 * other two, and shows the consent row for any choice other than the current address. The editor
 * is opened with ADDRESS_REQUEST_CODE, and the fields it returns are kept so they can prefill it
 * the next time. Proceed validates the choice, then starts the family-details step under
 * AppConstants.CODE_90, and the result of that step is passed back to the host activity.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class AadhaarAddressSelectionFragment extends BankingBaseFragment {

    public CheckBox currentAddressCheck, newAddressCheck, aadhaarAddressCheck, termsCheck;
    public TextView currentAddressLabel, aadhaarAddressLabel, newAddressLabel, currentAddressText, aadhaarAddressText, newAddressText, termsText;
    public MaterialCardView currentAddressCard, aadhaarAddressCard, newAddressCard;
    public RelativeLayout updateAddressLayout,termsLayout;
    public AppCompatButton proceedButton;
    /**
     * Fields returned by the address editor. They start empty, so the first launch of the editor
     * gets empty prefill values.
     */
    public String aadhaarAddress = "",addressLine1="",addressLine2="",addressLine3="",stateName="",cityName="",pincode="",jsonResponse="";
    public View rootView;
    public String newAddress="",stateCode="",cityCode="";
    /**
     * Must differ from AppConstants.CODE_90, because onActivityResult picks its branch by
     * comparing request codes.
     */
    public static int ADDRESS_REQUEST_CODE = 14;
    @Override
    public JSONObject addRequestParams(String tag, JSONObject serviceDataJson) {
        return serviceDataJson;
    }

    @Override
    public void onServiceResponse(String tag, JSONObject serviceDataJson) {

    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> acctInfo) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent i = new Intent();
                i.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("A")) {
                Intent i = new Intent();
                i.putExtra("NEXT", "CANCEL");
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        } else if (requestCode == ADDRESS_REQUEST_CODE && data != null) {
            if (data.hasExtra("NEW_ADDRESS") && !data.getStringExtra("NEW_ADDRESS").equalsIgnoreCase("")) {
                newAddressText.setText(data.getStringExtra("NEW_ADDRESS"));
                // Storing these fields lets openAddressUpdate prefill the editor. newAddress,
                // stateCode and cityCode are also sent on proceed.
                aadhaarAddress = data.getStringExtra("AADHAAR_ADDRESS");
                addressLine1 = data.getStringExtra("EDT_ADD_LINE1");
                addressLine2 = data.getStringExtra("EDT_ADD_LINE2");
                addressLine3 = data.getStringExtra("EDT_ADD_LINE3");
                stateName = data.getStringExtra("EDT_STATE");
                cityName = data.getStringExtra("EDT_CITY");
                pincode = data.getStringExtra("EDT_PINCODE");
                newAddress = data.getStringExtra("NEW_ADDRESS");
                stateCode = data.getStringExtra("STATE_CODE");
                cityCode = data.getStringExtra("CITY_CODE");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lc_kyc_aadhaar_address_selection, container, false);
        TextView titleText = rootView.findViewById(R.id.lblscreen_title);
        titleText.setTypeface(AppState.screenTitleTypeface);
        currentAddressCard = rootView.findViewById(R.id.materialCardView1);
        aadhaarAddressCard = rootView.findViewById(R.id.materialCardView2);
        newAddressCard = rootView.findViewById(R.id.materialCardView3);
        currentAddressLabel = rootView.findViewById(R.id.lblcurrentaddress);
        currentAddressLabel.setTypeface(AppState.headerTypeface);
        currentAddressText = rootView.findViewById(R.id.currentaddress);
        currentAddressText.setTypeface(AppState.regularTypeface);
        aadhaarAddressLabel = rootView.findViewById(R.id.lblaadhaaraddress);
        aadhaarAddressLabel.setTypeface(AppState.headerTypeface);
        aadhaarAddressText = rootView.findViewById(R.id.aadhaaraddress);
        aadhaarAddressText.setTypeface(AppState.regularTypeface);
        newAddressLabel = rootView.findViewById(R.id.lblnewaddress);
        newAddressLabel.setTypeface(AppState.headerTypeface);
        newAddressText = rootView.findViewById(R.id.newaddress);
        newAddressText.setTypeface(AppState.regularTypeface);
        currentAddressCheck = rootView.findViewById(R.id.chkselect1);
        aadhaarAddressCheck = rootView.findViewById(R.id.chkselect2);
        newAddressCheck = rootView.findViewById(R.id.chkselect3);
        termsCheck = rootView.findViewById(R.id.termsCondition);
        updateAddressLayout = rootView.findViewById(R.id.updateAddress);
        // The update-address row is always shown; the consent row starts hidden and is decided by
        // the branch below.
        updateAddressLayout.setVisibility(View.VISIBLE);
        termsLayout = rootView.findViewById(R.id.termsConditionLayout);
        termsLayout.setVisibility(View.GONE);
        proceedButton = rootView.findViewById(R.id.btn_proceed);
        termsText = rootView.findViewById(R.id.terms);
        termsText.setTypeface(AppState.regularTypeface);

        // An empty AppState.kycAddress hides the current-address card and preselects the
        // Aadhaar address. Because that is not the current address, the consent row is shown from
        // the start.
        if (!AppState.kycAddress.equalsIgnoreCase("")) {
            currentAddressCheck.setChecked(true);
            aadhaarAddressCheck.setChecked(false);
            newAddressCheck.setChecked(false);
            currentAddressCard.setVisibility(View.VISIBLE);
            currentAddressText.setText(AppState.kycAddress);
            termsLayout.setVisibility(View.GONE);
        }else{
            currentAddressCheck.setChecked(false);
            aadhaarAddressCheck.setChecked(true);
            newAddressCheck.setChecked(false);
            currentAddressCard.setVisibility(View.GONE);
            termsLayout.setVisibility(View.VISIBLE);
        }
        // A NEW_ADDRESS argument prefills the new-address text only when it is present and
        // non-empty. It does not set the newAddress field, which only onActivityResult assigns.
        aadhaarAddressText.setText(getArguments().getString("AADHAAR_ADDRESS"));
        if( getArguments().containsKey("NEW_ADDRESS") && getArguments().getString("NEW_ADDRESS") != null && !getArguments().getString("NEW_ADDRESS").equalsIgnoreCase("")) {
            newAddressText.setText(getArguments().getString("NEW_ADDRESS"));
        }
        // Each checkbox and its card are wired to handlers with the same effect, so a tap on
        // either selects that address.
        currentAddressCheck.setOnClickListener(this::selectCurrentAddress);

        aadhaarAddressCheck.setOnClickListener(this::selectAadhaarAddress);

        newAddressCheck.setOnClickListener(this::selectNewAddress);

        currentAddressCard.setOnClickListener(this::selectCurrentAddressCard);

        aadhaarAddressCard.setOnClickListener(this::selectAadhaarAddressCard);

        newAddressCard.setOnClickListener(this::selectNewAddressCard);

        updateAddressLayout.setOnClickListener(this::openAddressUpdate);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. First, choosing the new address with empty text gives the
                // add/edit error. Next, any choice other than the current address needs the
                // consent box. Example: Aadhaar chosen with consent unticked gives the consent
                // error.
                if(newAddressCheck.isChecked() && String.valueOf(newAddressText.getText()).equalsIgnoreCase("")){
                    showErrorOnUi("Please Add/Edit the address");
                }else if(!currentAddressCheck.isChecked() && !termsCheck.isChecked()){
                    showErrorOnUi("Please provide consent to update communication address");
                }else {
                    String address = "";
                    String addressFlag="";
                    // Flag C means current address and A means Aadhaar address. N is the fallback
                    // whenever neither of the first two boxes is checked.
                    if(currentAddressCheck.isChecked()){
                        address = String.valueOf(currentAddressText.getText());
                        addressFlag = "C";
                    }else if(aadhaarAddressCheck.isChecked()){
                        address = String.valueOf(aadhaarAddressText.getText());
                        addressFlag = "A";
                    }else{
                        address = String.valueOf(newAddressText.getText());
                        addressFlag = "N";
                    }
                    Intent i = new Intent(getActivity(), PostLanding.class);
                    i.putExtra("OPEN", "KYC_FAMILY_DTLS");
                    i.putExtra("TITLE", getResources().getString(R.string.update_family_dtls));
                    i.putExtra("AADHAAR", getArguments().getString("AADHAAR"));
                    i.putExtra("UIDAITXN", getArguments().getString("UIDAITXN"));
                    i.putExtra("ADDRESS", address);
                    // NEW_ADDRESS carries the field filled by the editor result. If the
                    // new-address text came only from the arguments, ADDRESS holds that text while
                    // NEW_ADDRESS stays empty.
                    i.putExtra("NEW_ADDRESS", newAddress);
                    i.putExtra("KYC_TYPE", "A");
                    i.putExtra("ADDRFLAG", addressFlag);
                    i.putExtra("STATE_CODE", stateCode);
                    i.putExtra("CITY_CODE", cityCode);
                    i.putExtra("AADHAAR_REF_NO", getArguments().getString("AADHAAR_REF_NO"));
                    i.putExtra("AADHAAR_MASK", getArguments().getString("AADHAAR_MASK"));
                    // The result of this step comes back through the CODE_90 branch of
                    // onActivityResult.
                    startActivityForResult(i, AppConstants.CODE_90);
                }
            }
        });

        return rootView;
    }

    /**
     * The consent row is hidden only when the current address is chosen, matching the validation
     * on proceed that skips consent for it.
     */
    private void selectCurrentAddress(View view) {
        currentAddressCheck.setChecked(true);
        aadhaarAddressCheck.setChecked(false);
        newAddressCheck.setChecked(false);
        termsLayout.setVisibility(View.GONE);
    }

    /**
     * Choosing the Aadhaar address shows the consent row, because the proceed check needs consent
     * for any non-current choice.
     */
    private void selectAadhaarAddress(View view){
        currentAddressCheck.setChecked(false);
        aadhaarAddressCheck.setChecked(true);
        newAddressCheck.setChecked(false);
        termsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The new address can be chosen before any text exists; proceed catches that case with the
     * add/edit error.
     */
    private void selectNewAddress(View view){
        currentAddressCheck.setChecked(false);
        aadhaarAddressCheck.setChecked(false);
        newAddressCheck.setChecked(true);
        termsLayout.setVisibility(View.VISIBLE);
    }

    private void selectCurrentAddressCard(View view) {
        currentAddressCheck.setChecked(true);
        aadhaarAddressCheck.setChecked(false);
        newAddressCheck.setChecked(false);
        termsLayout.setVisibility(View.GONE);
    }

    /**
     * Same effect as selectAadhaarAddress. The try block discards any exception thrown while
     * updating the views.
     */
    private void selectAadhaarAddressCard(View view) {
        try {
            currentAddressCheck.setChecked(false);
            aadhaarAddressCheck.setChecked(true);
            newAddressCheck.setChecked(false);
            termsLayout.setVisibility(View.VISIBLE);
        }catch(Exception e){

        }
    }

    private void selectNewAddressCard(View view) {
        currentAddressCheck.setChecked(false);
        aadhaarAddressCheck.setChecked(false);
        newAddressCheck.setChecked(true);
        termsLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Sends the last values returned by the editor so its fields are prefilled. The editor's
     * answer arrives in the ADDRESS_REQUEST_CODE branch of onActivityResult.
     */
    private void openAddressUpdate(View view){
        Intent i = new Intent(getActivity(), PostLanding.class);
        i.putExtra("OPEN", "KYC_ADDRESS_UPDATE");
        i.putExtra("TITLE", getResources().getString(R.string.address_update));
        i.putExtra("AADHAAR_ADDRESS", aadhaarAddress);
        i.putExtra("EDT_ADD_LINE1", addressLine1);
        i.putExtra("EDT_ADD_LINE2", addressLine2);
        i.putExtra("EDT_ADD_LINE3", addressLine3);
        i.putExtra("EDT_STATE", stateName);
        i.putExtra("EDT_CITY", cityName);
        i.putExtra("EDT_PINCODE", pincode);
        startActivityForResult(i, ADDRESS_REQUEST_CODE);
    }

}

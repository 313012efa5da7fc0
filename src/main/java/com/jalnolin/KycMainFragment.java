/*
 * Shows the customer's Aadhaar, PAN, voter ID and driving licence details on four cards and starts
 * the update or status flow for the card tapped. onCreateView builds the view through init, which
 * clears the KYC fields in AppState, reads the bank object and fills both the cards and those
 * fields. A tap stores a one-letter code in kycType and sends the checkKYCUpdateStatus request;
 * addRequestParams adds that code to the request and onServiceResponse reads it again to pick
 * which PostLanding screen opens. Update screens are started for a result, and onActivityResult
 * passes a HOME_LAND result up to the hosting activity.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.AbstractMap;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class KycMainFragment extends BankingBaseFragment {
    public View rootView;
    public MaterialCardView aadhaarCard;
    public MaterialCardView panCard;
    public MaterialCardView voterCard;
    public MaterialCardView licenseCard;

    /**
     * Suffix 1 belongs to the Aadhaar card (number and address), 2 to PAN (number and date of
     * birth), 3 to voter ID, 4 to driving licence (number and expiry), as init wires and fills
     * them.
     */
    public TextView lbltype1, lblUpdateView1, lblkycType1, lblkycDtls1;
    public TextView kycValue1, kycDtls1;
    public RelativeLayout updateViewLayout1, Addresslayout;
    public TextView lbltype2, lblUpdateView2, lblkycType2, lblkycDtls2;
    public TextView kycValue2, kycDtls2;
    public RelativeLayout updateViewLayout2;
    public TextView lblUpdateView3, lbltype3;
    public TextView kycValue3;
    public RelativeLayout updateViewLayout3;
    public TextView lblUpdateView4, lbltype4;
    public TextView kycValue4, kycDtls4;
    public RelativeLayout updateViewLayout4;
    public RelativeLayout expairy_layout, dob_layout;
    /**
     * One-letter code of the card last tapped: A, P, V or D, starting empty. It is set before each
     * request and read back when the response arrives; a second tap before the first response
     * overwrites it, and that response is then handled for the later card.
     */
    public String kycType = "";

    /**
     * Inflates the layout, applies the shared typefaces and binds every view field; the lookups
     * come first because the fill below writes into those fields. The root is returned unattached,
     * since attachToRoot is false.
     */
    private View init(LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(R.layout.lc_kyc_main, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.lblscreen_title);
        textView.setTypeface(AppState.titleTypeface);
        aadhaarCard = rootView.findViewById(R.id.materialCardView1);
        panCard = rootView.findViewById(R.id.materialCardView2);
        voterCard = rootView.findViewById(R.id.materialCardView3);
        licenseCard = rootView.findViewById(R.id.materialCardView4);
        lbltype1 = (TextView) rootView.findViewById(R.id.lbltype1);
        lbltype1.setTypeface(AppState.labelTypeface);
        lblUpdateView1 = (TextView) rootView.findViewById(R.id.lblUpdateView1);
        lblUpdateView1.setTypeface(AppState.labelTypeface);
        lblkycType1 = (TextView) rootView.findViewById(R.id.lblkycType1);
        lblkycType1.setTypeface(AppState.labelTypeface);
        lblkycDtls1 = (TextView) rootView.findViewById(R.id.lblkycDtls1);
        lblkycDtls1.setTypeface(AppState.labelTypeface);
        kycValue1 = (TextView) rootView.findViewById(R.id.kycValue1);
        kycValue1.setTypeface(AppState.valueTypeface);
        kycDtls1 = (TextView) rootView.findViewById(R.id.kycDtls1);
        kycDtls1.setTypeface(AppState.valueTypeface);
        updateViewLayout1 = rootView.findViewById(R.id.updateViewLayout1);
        Addresslayout = rootView.findViewById(R.id.addressLayout);
        lbltype2 = (TextView) rootView.findViewById(R.id.lbltype2);
        lbltype2.setTypeface(AppState.labelTypeface);
        lblUpdateView2 = (TextView) rootView.findViewById(R.id.lblUpdateView2);
        lblUpdateView2.setTypeface(AppState.labelTypeface);
        lblkycType2 = (TextView) rootView.findViewById(R.id.lblkycType2);
        lblkycType2.setTypeface(AppState.labelTypeface);
        lblkycDtls2 = (TextView) rootView.findViewById(R.id.lblkycDtls2);
        lblkycDtls2.setTypeface(AppState.labelTypeface);
        kycValue2 = (TextView) rootView.findViewById(R.id.kycValue2);
        kycValue2.setTypeface(AppState.valueTypeface);
        kycDtls2 = (TextView) rootView.findViewById(R.id.kycDtls2);
        kycDtls2.setTypeface(AppState.valueTypeface);
        updateViewLayout2 = rootView.findViewById(R.id.updateViewLayout2);
        lbltype3 = (TextView) rootView.findViewById(R.id.lbltype3);
        lbltype3.setTypeface(AppState.labelTypeface);
        lblUpdateView3 = (TextView) rootView.findViewById(R.id.lblUpdateView3);
        lblUpdateView3.setTypeface(AppState.labelTypeface);
        kycValue3 = (TextView) rootView.findViewById(R.id.kycValue3);
        kycValue3.setTypeface(AppState.valueTypeface);
        updateViewLayout3 = rootView.findViewById(R.id.updateViewLayout3);
        dob_layout = rootView.findViewById(R.id.dobLayout);
        lbltype4 = (TextView) rootView.findViewById(R.id.lbltype4);
        lbltype4.setTypeface(AppState.labelTypeface);
        lblUpdateView4 = (TextView) rootView.findViewById(R.id.lblUpdateView4);
        lblUpdateView4.setTypeface(AppState.labelTypeface);
        kycValue4 = (TextView) rootView.findViewById(R.id.kycValue4);
        kycValue4.setTypeface(AppState.valueTypeface);
        kycDtls4 = (TextView) rootView.findViewById(R.id.kycDtls4);
        kycDtls4.setTypeface(AppState.valueTypeface);
        updateViewLayout4 = rootView.findViewById(R.id.updateViewLayout4);
        expairy_layout = rootView.findViewById(R.id.expiryLayout);

        // A null bank object skips the whole fill: text views keep their layout text and the
        // AppState availability flags keep whatever earlier value they had, while the AppState
        // strings stay cleared.
        AbstractMap bankObj = AppState.getBankObject();

        // Cleared first so a document absent from this bank object leaves an empty string rather
        // than a value left from an earlier load.
        AppState.kycAddress = "";
        AppState.aadhaarNumber = "";
        AppState.panNumber = "";
        AppState.voterId = "";
        AppState.drivingLicenseId = "";
        AppState.licenseExpiryDate = "";
        AppState.addressCategory = "";
        AppState.cityCode = "";
        AppState.stateCode = "";
        AppState.kycNewValue = "";
        AppState.kycNewDetails = "";
        AppState.orientation = "";

        if (bankObj != null) {

            // A document counts as present only if its key exists and its value is neither the
            // text "null" nor empty; then the flag is set, the value is shown and copied into
            // AppState, otherwise a placeholder is shown and the AppState string stays empty.
            if (bankObj.containsKey("aadharNumber") && !bankObj.get("aadharNumber").equals("null") && !bankObj.get("aadharNumber").equals("")) {
                AppState.aadhaarAvailable = true;
                kycValue1.setText(bankObj.get("aadharNumber").toString());
                AppState.aadhaarNumber = bankObj.get("aadharNumber").toString();
            } else {
                AppState.aadhaarAvailable = false;
                kycValue1.setText("Aadhaar not available");
            }

            // Joins whichever address parts are present; here only the text "null" is filtered
            // out, so an empty part still appends its separator. Example: addressLine1 "A", city
            // "B", country "C", pincode "1", others missing, gives "A\nB\nC - 1".
            String addressLine1 = "";

            if (bankObj.containsKey("addressLine1") && !bankObj.get("addressLine1").equals("null")) {
                addressLine1 = addressLine1 + bankObj.get("addressLine1").toString() + "\n";
            }

            if (bankObj.containsKey("addressLine2") && !bankObj.get("addressLine2").equals("null")) {
                addressLine1 = addressLine1 + bankObj.get("addressLine2").toString() + "\n";

            }

            if (bankObj.containsKey("city") && !bankObj.get("city").equals("null")) {
                addressLine1 = addressLine1 + bankObj.get("city").toString() + "\n";

            }

            if (bankObj.containsKey("state") && !bankObj.get("state").equals("null")) {
                addressLine1 = addressLine1 + bankObj.get("state").toString() + "\n";

            }
            if (bankObj.containsKey("country") && !bankObj.get("country").equals("null")) {
                addressLine1 = addressLine1 + bankObj.get("country").toString() + " - ";

            }

            if (bankObj.containsKey("pincode") && !bankObj.get("pincode").equals("null")) {
                addressLine1 = addressLine1 + bankObj.get("pincode").toString();

            }

            // addressAvailable follows whether any part was appended; with no parts the
            // placeholder is shown instead.
            if (!addressLine1.equalsIgnoreCase("")) {
                kycDtls1.setText(addressLine1);
                AppState.addressAvailable = true;
            } else {
                kycDtls1.setText("Address not available");
                AppState.addressAvailable = false;
            }

            // Stores the joined text, which is empty rather than the placeholder when nothing was
            // found.
            AppState.kycAddress = addressLine1;

            // These codes are copied into AppState only when present and are never shown on
            // screen.
            if (bankObj.containsKey("addressCategory") && !bankObj.get("addressCategory").equals("null")) {
                AppState.addressCategory = bankObj.get("addressCategory").toString();
            }

            if (bankObj.containsKey("cityCode") && !bankObj.get("cityCode").equals("null")) {
                AppState.cityCode = bankObj.get("cityCode").toString();
            }

            if (bankObj.containsKey("stateCode") && !bankObj.get("stateCode").equals("null")) {
                AppState.stateCode = bankObj.get("stateCode").toString();
            }

            if (bankObj.containsKey("panNumber") && !bankObj.get("panNumber").equals("null") && !bankObj.get("panNumber").equals("")) {
                AppState.panAvailable = true;
                kycValue2.setText(bankObj.get("panNumber").toString());
                AppState.panNumber = bankObj.get("panNumber").toString();
            } else {
                AppState.panAvailable = false;
                kycValue2.setText("PAN not available");
                // Without a PAN the date-of-birth row and its value are hidden, yet the lines
                // below still set that value's text.
                dob_layout.setVisibility(View.GONE);
                kycDtls2.setVisibility(View.GONE);
            }
            // The date of birth is filled independently of the PAN and, unlike the PAN, is not
            // copied into AppState.
            if (bankObj.containsKey("custDOB") && !bankObj.get("custDOB").equals("null") && !bankObj.get("custDOB").equals("")) {
                kycDtls2.setText(bankObj.get("custDOB").toString());
            } else {
                kycDtls2.setText("Date not available");
            }

            if (bankObj.containsKey("voterID") && !bankObj.get("voterID").equals("null") && !bankObj.get("voterID").equals("")) {
                AppState.voterIdAvailable = true;
                kycValue3.setText(bankObj.get("voterID").toString());
                AppState.voterId = bankObj.get("voterID").toString();
            } else {
                AppState.voterIdAvailable = false;
                kycValue3.setText("Voter ID not available");
            }

            if (bankObj.containsKey("drivingLicenseId") && !bankObj.get("drivingLicenseId").equals("null") && !bankObj.get("drivingLicenseId").equals("")) {
                AppState.licenseAvailable = true;
                kycValue4.setText(bankObj.get("drivingLicenseId").toString());
                AppState.drivingLicenseId = bankObj.get("drivingLicenseId").toString();
            } else {
                AppState.licenseAvailable = false;
                kycValue4.setText("Driving License not available");
            }
            // The expiry row is shown whenever an expiry date is present, whether or not a licence
            // number was found, and the date goes into AppState.licenseExpiryDate.
            if (bankObj.containsKey("expiredDate") && !bankObj.get("expiredDate").equals("null") && !bankObj.get("expiredDate").equals("")) {
                expairy_layout.setVisibility(View.VISIBLE);
                kycDtls4.setText(bankObj.get("expiredDate").toString());
                AppState.licenseExpiryDate = bankObj.get("expiredDate").toString();
            } else {
                expairy_layout.setVisibility(View.GONE);
            }
        }

        // Each update area gets a handler that records which card was tapped; the clicked view
        // itself is not used.
        updateViewLayout1.setOnClickListener(v -> onAadhaarUpdateClick(v));
        updateViewLayout2.setOnClickListener(v -> onPanUpdateClick(v));
        updateViewLayout3.setOnClickListener(v -> onVoterUpdateClick(v));
        updateViewLayout4.setOnClickListener(v -> onLicenseUpdateClick(v));

        // Fragment arguments decide card visibility: only "N", in any case, hides a card. Hiding
        // happens after the fill, so AppState still receives a hidden card's data. All four keys
        // must be present, since the getString result is dereferenced directly.
        if (getArguments().getString("ADHR_DISPLAY").equalsIgnoreCase("N")) {
            aadhaarCard.setVisibility(View.GONE);
        }
        if (getArguments().getString("PAN_DISPLAY").equalsIgnoreCase("N")) {
            panCard.setVisibility(View.GONE);
        }
        if (getArguments().getString("VOTER_DISPLAY").equalsIgnoreCase("N")) {
            voterCard.setVisibility(View.GONE);
        }
        if (getArguments().getString("LICENSE_DISPLAY").equalsIgnoreCase("N")) {
            licenseCard.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * The four handlers differ only in the code they store before the shared status request; that
     * code is what addRequestParams sends as KYC_TYPE and what onServiceResponse branches on.
     */
    private void onAadhaarUpdateClick(View v) {
        kycType = "A";
        requestKycStatus("checkKYCUpdateStatus");
    }

    private void onPanUpdateClick(View v) {
        kycType = "P";
        requestKycStatus("checkKYCUpdateStatus");
    }

    private void onVoterUpdateClick(View v) {
        kycType = "V";
        requestKycStatus("checkKYCUpdateStatus");
    }

    private void onLicenseUpdateClick(View v) {
        kycType = "D";
        requestKycStatus("checkKYCUpdateStatus");
    }

    /**
     * The argument is the request name that onServiceResponse and attachKycType match on, not a
     * document code. The document code travels in the kycType field, which the click handlers set
     * before calling this.
     */
    public final void requestKycStatus(String kycType) {
        requestService(kycType);
    }

    @Override
    public void onServiceResponse(String data, JSONObject jsonObject) {
        // no active session left
        if (!AppState.isSessionActive() && AppState.getSessionInfo() == null && AppState.getCustomerName() == null) {
            // The session counts as over only when all three tests hold; if any session data
            // remains, the response is processed.
            showSessionExpiredOnUi();
            return;
        }
        // Responses to any other request name are ignored here.
        if (data.equalsIgnoreCase("checkKYCUpdateStatus")) {
            // hasError and getErrorMessage are inherited and report on this response; on error no
            // screen is opened.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // When statusAvlflag equals "Y", ignoring case, PostLanding opens the status view
                // with the server's checkStatus, workItemNo and initiatedFrom; String.valueOf
                // turns a missing key into the text "null". Any other flag, including a missing
                // one, leads to the update screen instead.
                if (String.valueOf(jsonObject.get("statusAvlflag")).equalsIgnoreCase("Y")) {
                    // The four branches differ only in the orientation code written to AppState;
                    // the last one catches D and any other value of kycType, including an empty
                    // one.
                    if (kycType.equalsIgnoreCase("A")) {
                        AppState.orientation = "A";
                        Intent intent = new Intent(getActivity(), com.jalnolin.jkbmpay.PostLanding.class);
                        intent.putExtra("OPEN", "KYC_STATUS");
                        intent.putExtra("TITLE", getResources().getString(R.string.view_status));
                        intent.putExtra("STATUS", String.valueOf(jsonObject.get("checkStatus")));
                        intent.putExtra("REFNO", String.valueOf(jsonObject.get("workItemNo")));
                        intent.putExtra("CHANNEL", String.valueOf(jsonObject.get("initiatedFrom")));
                        startActivity(intent);
                    } else if (kycType.equalsIgnoreCase("P")) {
                        AppState.orientation = "P";
                        Intent intent = new Intent(getActivity(), com.jalnolin.jkbmpay.PostLanding.class);
                        intent.putExtra("OPEN", "KYC_STATUS");
                        intent.putExtra("TITLE", getResources().getString(R.string.view_status));
                        intent.putExtra("STATUS", String.valueOf(jsonObject.get("checkStatus")));
                        intent.putExtra("REFNO", String.valueOf(jsonObject.get("workItemNo")));
                        intent.putExtra("CHANNEL", String.valueOf(jsonObject.get("initiatedFrom")));
                        startActivity(intent);
                    } else if (kycType.equalsIgnoreCase("V")) {
                        AppState.orientation = "V";
                        Intent intent = new Intent(getActivity(), com.jalnolin.jkbmpay.PostLanding.class);
                        intent.putExtra("OPEN", "KYC_STATUS");
                        intent.putExtra("TITLE", getResources().getString(R.string.view_status));
                        intent.putExtra("STATUS", String.valueOf(jsonObject.get("checkStatus")));
                        intent.putExtra("REFNO", String.valueOf(jsonObject.get("workItemNo")));
                        intent.putExtra("CHANNEL", String.valueOf(jsonObject.get("initiatedFrom")));
                        startActivity(intent);
                    } else {
                        AppState.orientation = "D";
                        Intent intent = new Intent(getActivity(), com.jalnolin.jkbmpay.PostLanding.class);
                        intent.putExtra("OPEN", "KYC_STATUS");
                        intent.putExtra("TITLE", getResources().getString(R.string.view_status));
                        intent.putExtra("STATUS", String.valueOf(jsonObject.get("checkStatus")));
                        intent.putExtra("REFNO", String.valueOf(jsonObject.get("workItemNo")));
                        intent.putExtra("CHANNEL", String.valueOf(jsonObject.get("initiatedFrom")));
                        startActivity(intent);
                    }
                } else {
                    // Update screens are started for a result so onActivityResult can react when
                    // the user finishes there; the status screen above is started without one.
                    if (kycType.equalsIgnoreCase("A")) {
                        AppState.orientation = "A";
                        Intent intent = new Intent(getActivity(), com.jalnolin.jkbmpay.PostLanding.class);
                        intent.putExtra("OPEN", "KYC_AADHAAR_UPDATE");
                        intent.putExtra("TITLE", getResources().getString(R.string.update_aadhar));
                        // Extras carry the text currently on screen, so a missing document passes
                        // its placeholder, e.g. "Aadhaar not available", and a missing address
                        // passes "Address not available".
                        intent.putExtra("AADHAAR", String.valueOf(kycValue1.getText()));
                        intent.putExtra("ADDRESS", String.valueOf(kycDtls1.getText()));
                        startActivityForResult(intent, AppConstants.UPDATE_REQUEST_CODE);
                    } else if (kycType.equalsIgnoreCase("P")) {
                        AppState.orientation = "P";
                        Intent intent = new Intent(getActivity(), com.jalnolin.jkbmpay.PostLanding.class);
                        intent.putExtra("OPEN", "KYC_PAN_UPDATE");
                        intent.putExtra("TITLE", getResources().getString(R.string.update_pannnum));
                        intent.putExtra("PAN", String.valueOf(kycValue2.getText()));
                        intent.putExtra("DOB", String.valueOf(kycDtls2.getText()));
                        startActivityForResult(intent, AppConstants.UPDATE_REQUEST_CODE);
                    } else if (kycType.equalsIgnoreCase("V")) {
                        AppState.orientation = "V";
                        Intent intent = new Intent(getActivity(), com.jalnolin.jkbmpay.PostLanding.class);
                        intent.putExtra("OPEN", "KYC_VOTERID_UPDATE");
                        intent.putExtra("TITLE", getResources().getString(R.string.update_voterid));
                        intent.putExtra("VOTERID", String.valueOf(kycValue3.getText()));
                        startActivityForResult(intent, AppConstants.UPDATE_REQUEST_CODE);
                    } else {
                        AppState.orientation = "D";
                        Intent intent = new Intent(getActivity(), com.jalnolin.jkbmpay.PostLanding.class);
                        intent.putExtra("OPEN", "KYC_LICENSE_UPDATE");
                        intent.putExtra("TITLE", getResources().getString(R.string.update_license));
                        intent.putExtra("LICENSE", String.valueOf(kycValue4.getText()));
                        intent.putExtra("EXPIRY", String.valueOf(kycDtls4.getText()));
                        startActivityForResult(intent, AppConstants.UPDATE_REQUEST_CODE);
                    }
                }
            }
        }
    }

    @Override
    public JSONObject addRequestParams(String data, JSONObject jsonObject) {
        // Only the status request gets the KYC_TYPE field; for any other request name the object
        // is returned unchanged.
        if (data.equalsIgnoreCase("checkKYCUpdateStatus")) {
            jsonObject.put("KYC_TYPE", kycType);
        }
        return jsonObject;
    }

    @Override
    public void handleOtpAction(String data)
    {

    }

    @Override
    public
    void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult ( requestCode, resultCode, data );

        // Acts only on this fragment's update request code with RESULT_OK and a NEXT extra equal
        // to HOME_LAND, ignoring case; hasExtra is tested first so a missing extra skips the
        // branch.
        if ( ( requestCode == AppConstants.UPDATE_REQUEST_CODE ) && ( resultCode == Activity.RESULT_OK ) &&
                data != null && data.hasExtra ( "NEXT" ) && data.getStringExtra ( "NEXT" ).equalsIgnoreCase ( "HOME_LAND" ) )
        {
            // Forwards the same NEXT value to whatever started the host activity and closes it, so
            // the return to home carries on up the chain.
            Intent returnIntent = new Intent ();
            returnIntent.putExtra ( "NEXT" , data.getStringExtra ( "NEXT" ) );
            getActivity ().setResult ( Activity.RESULT_OK , returnIntent );
            getActivity ().finish ();
        }
    }

    @Override
    public View onCreateView ( final LayoutInflater inflater , final ViewGroup container , final Bundle savedInstanceState )
    {
        // init does all binding and filling, so the cards are rebuilt from AppState's bank object
        // each time the view is created.
        return init ( inflater , container );
    }

    @Override
    public void onAccountChanged(HashMap<String, String> jsonObject) {

    }

}

/*
 * Shows a KYC status screen. It inflates a layout, applies shared typefaces, picks a document icon
 * and label from AppState.orientation, ticks step checkboxes up to the status passed in the
 * fragment arguments, and fills in the reference number and channel. The request, response,
 * account-change and OTP callbacks of the base fragment do nothing, so the screen only displays
 * what it is given.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class KycStatusFragment extends BankingBaseFragment {



    public View rootView;
    public ImageView type1IV;
    public TextView referenceTV,channelTV,typeTV;
    public TextView referencenoTxt,channelTxt,documentTxt;
    public TextView txt1,txt2,txt3,txt4;
    public CheckBox chk1,chk2,chk3,chk4;

    public KycStatusFragment() {

    }

    @Override
    public JSONObject addRequestParams(String screenTag, JSONObject jobj)
    {
        // Adds no parameters and returns the incoming request object unchanged.
        return jobj;
    }

    @Override
    public void onServiceResponse(String screenTag, JSONObject jobj)
    {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> map)
    {
    }

    @Override
    public void handleOtpAction(String otpVal)
    {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the inflater does not add the view to the container; the
        // fragment machinery does that with the returned view.
        rootView = inflater.inflate(R.layout.lc_kyc_status, container,false);
        TextView titletxt=(TextView)rootView.findViewById(R.id.lblscreen_title);
        // The title uses the title typeface, and the labels and values below use the regular one.
        // The four step texts keep whatever typeface the layout gives them.
        titletxt.setTypeface(AppState.titleTypeface);
        type1IV=(ImageView) rootView.findViewById(R.id.imgtype1);
        referenceTV=(TextView)rootView.findViewById(R.id.lblreferenceNo);
        referenceTV.setTypeface(AppState.regularTypeface);
        channelTV=(TextView)rootView.findViewById(R.id.lblchannel);
        channelTV.setTypeface(AppState.regularTypeface);
        typeTV=(TextView)rootView.findViewById(R.id.lbltype);
        typeTV.setTypeface(AppState.regularTypeface);
        referencenoTxt=(TextView)rootView.findViewById(R.id.txtrefNo);
        referencenoTxt.setTypeface(AppState.regularTypeface);
        channelTxt=(TextView)rootView.findViewById(R.id.txtchannel);
        channelTxt.setTypeface(AppState.regularTypeface);
        documentTxt=(TextView)rootView.findViewById(R.id.txttype);
        documentTxt.setTypeface(AppState.regularTypeface);

        txt1=(TextView)rootView.findViewById(R.id.step1);


        txt2=(TextView)rootView.findViewById(R.id.step2);


        txt3=(TextView)rootView.findViewById(R.id.step3);


        txt4=(TextView)rootView.findViewById(R.id.step4);


        chk1=(CheckBox) rootView.findViewById(R.id.chkselect1);
        chk2=(CheckBox) rootView.findViewById(R.id.chkselect2);
        chk3=(CheckBox) rootView.findViewById(R.id.chkselect3);
        chk4=(CheckBox) rootView.findViewById(R.id.chkselect4);

        // A, P and V select Aadhaar, PAN and voter ID, matched case-insensitively. Any other value
        // falls through to driving licence. AppState.orientation must not be null, or
        // equalsIgnoreCase throws.
        if (AppState.orientation.equalsIgnoreCase("A"))
        {
            type1IV.setBackgroundResource(R.drawable.ic_kyc_aadhaar);
            documentTxt.setText(getResources().getString(R.string.aadhaar_address));
        }
        else if (AppState.orientation.equalsIgnoreCase("P"))
        {
            type1IV.setBackgroundResource(R.drawable.ic_kyc_pan);
            documentTxt.setText(getResources().getString(R.string.pan_dob));
        }
        else if (AppState.orientation.equalsIgnoreCase("V"))
        {
            type1IV.setBackgroundResource(R.drawable.ic_kyc_voterid);
            documentTxt.setText(getResources().getString(R.string.voter_id));
        }
        else
        {
            type1IV.setBackgroundResource(R.drawable.ic_kyc_driving_license);
            documentTxt.setText(getResources().getString(R.string.driving_license));
        }

        // STATUS is a step count: "1" ticks only the first box, "3" ticks the first three, and "4"
        // ticks all four. Any other value leaves the boxes as the layout set them. The arguments
        // Bundle and its STATUS entry must both be present, because the string is read and
        // compared directly.
        if(getArguments().getString("STATUS").equalsIgnoreCase("1"))
        {
            chk1.setChecked(true);
            chk2.setChecked(false);
            chk3.setChecked(false);
            chk4.setChecked(false);
        }
        else if(getArguments().getString("STATUS").equalsIgnoreCase("2"))
        {
            chk1.setChecked(true);
            chk2.setChecked(true);
            chk3.setChecked(false);
            chk4.setChecked(false);
        }
        else if(getArguments().getString("STATUS").equalsIgnoreCase("3"))
        {
            chk1.setChecked(true);
            chk2.setChecked(true);
            chk3.setChecked(true);
            chk4.setChecked(false);
        }
        else if(getArguments().getString("STATUS").equalsIgnoreCase("4"))
        {
            chk1.setChecked(true);
            chk2.setChecked(true);
            chk3.setChecked(true);
            chk4.setChecked(true);
        }

        // REFNO and CHANNEL are shown as given. A missing key yields null, which TextView displays
        // as empty text.
        referencenoTxt.setText(getArguments().getString("REFNO"));
        channelTxt.setText(getArguments().getString("CHANNEL"));

        return rootView;
    }


}

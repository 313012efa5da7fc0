/*
 * Shows the voter ID passed under the "VOTERID" argument, takes a new voter ID, checks it, and
 * hands it to PostLanding to open the voter ID upload step. The result of that activity decides
 * whether this screen's host activity finishes, and a "HOME_LAND" outcome is passed up to the
 * host's own caller. The ServiceCallback and base-class hooks have empty bodies or return null, so
 * no service call starts from here.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

/** @noinspection deprecation*/
public class VoterIdUpdateFragment extends BankingBaseFragment implements ServiceCallback {

    public MaterialCardView cardView;
    public LinearLayout titleLayout;
    public RelativeLayout mibbleLayout, topLayout;
    public ImageView typeIcon1, typeIcon;
    public TextView lblscreen_title, lblPayeeType, voterid_nm, lblentervoterid;
    public TextInputLayout lbl_voterid_update;
    public EditText edt_voterid_update;
    public Button btn_proceed;

    /**
     * Returns null and adds no parameters; this screen sends nothing through the service layer.
     */
    @Override
    public JSONObject addRequestParams(String key, JSONObject request) {
        return null;
    }

    @Override
    public void onServiceResponse(String key, JSONObject response) {

    }

    @Override
    public void onAction(String key, String value) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_kyc_voter_id_update, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            titleLayout = view.findViewById(R.id.titleLayout);
            typeIcon1 = view.findViewById(R.id.imgtype1);
            typeIcon = view.findViewById(R.id.imgtype);
            lblscreen_title = view.findViewById(R.id.lblscreen_title);
            lblscreen_title.setTypeface(AppState.fontTitle);
            lblPayeeType = view.findViewById(R.id.lbltype);
            lblPayeeType.setTypeface(AppState.fontMedium);
            voterid_nm = view.findViewById(R.id.voterid_num);
            voterid_nm.setTypeface(AppState.fontMedium);
            mibbleLayout = view.findViewById(R.id.mibbleLayout);
            topLayout = view.findViewById(R.id.topLayout);
            cardView = view.findViewById(R.id.materialCardView1);
            lbl_voterid_update = view.findViewById(R.id.lbl_voterid_update);
            lbl_voterid_update.setTypeface(AppState.fontRegular);
            lblentervoterid = view.findViewById(R.id.lbl_entervoterid);
            lblentervoterid.setTypeface(AppState.fontMedium);
            edt_voterid_update = view.findViewById(R.id.edt_voterid_update);
            edt_voterid_update.setTypeface(AppState.fontMedium);
            btn_proceed = view.findViewById(R.id.btn_proceed);
            btn_proceed.setTypeface(AppState.fontButton);
            // Needs an arguments bundle; a null bundle throws here and lands in the catch below.
            String voterId = getArguments().getString("VOTERID");
            voterid_nm.setText(voterId);

            btn_proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitVoterId();
                }
            });

        } catch (Exception e) {
            // The exception is recorded and not rethrown, so the fragment stays on screen.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message through
     * showErrorOnUi: empty input first, then isValidCustomerId. Only a value that passes both
     * leaves this screen, under the "VOTERID" extra with "OPEN" set to "KYC_UPLOAD_VOTERID".
     */
    public void submitVoterId() {
        // String.valueOf turns the editable into plain text, and comparing it with "" only tests
        // for emptiness, so input of a lone space goes on to the validity check.
        if ((String.valueOf(edt_voterid_update.getText()).equalsIgnoreCase(""))) {
            showErrorOnUi("Please enter Voter ID");
            return;
        } else if (!isValidCustomerId(String.valueOf(edt_voterid_update.getText()))) {
            showErrorOnUi("Please enter valid Voter ID");
            return;
        } else {
            Intent uploadPlot = new Intent(getActivity(), PostLanding.class);
            uploadPlot.putExtra("OPEN", "KYC_UPLOAD_VOTERID");
            uploadPlot.putExtra("TITLE", getResources().getString(R.string.upload_voterid));
            uploadPlot.putExtra("VOTERID", String.valueOf(edt_voterid_update.getText()));
            // Started for a result under CODE_90, which onActivityResult checks before acting.
            startActivityForResult(uploadPlot, AppConstants.CODE_90);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to the CODE_90 request are handled. With RESULT_OK and "NEXT" equal to
        // "HOME_LAND" (any case), the value is forwarded as the host activity's OK result before
        // it finishes; "CANCEL" finishes it without setting a result; anything else keeps this
        // screen open.
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent intent = new Intent();
                // Copies the value as read from data, so its original case is kept.
                intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("CANCEL")) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void handleOtpAction(@Nullable String reason) {

    }
}

package com.jalnolin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

/**
 * Switches between the full and the lite home (OPEN CHANGE_MODE): Proceed opens PostLanding's
 * APP_MODE with MODE "LITE" or "FULL", which starts the chosen home screen.
 */
public class ChangeModeFragment extends BankingBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_change_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioButton fullOption = view.findViewById(R.id.rb_full);
        RadioButton liteOption = view.findViewById(R.id.rb_lite);
        fullOption.setChecked(true);
        view.findViewById(R.id.btn_proceed).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "APP_MODE");
            intent.putExtra("MODE", liteOption.isChecked() ? "LITE" : "FULL");
            startActivity(intent);
            getActivity().finish();
        });
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }
}

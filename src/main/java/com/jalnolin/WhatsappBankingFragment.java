/*
 * Shows a screen with one switch, where each toggle sends the same service request. onViewCreated
 * sets typefaces and attaches the listener that routes toggles through onSwitchChanged, then
 * sendRequest, then requestService. addRequestParams puts DEL_FLAG=N into the parameter object it
 * is given. onServiceResponse checks the session first, then the error state, and only then looks
 * for a success message. On error it flips the switch back, and on success it shows a dialog whose
 * DONE button finishes the host activity.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class WhatsappBankingFragment extends BankingBaseFragment {
    public TextView disableLabel,infoText;
    public String statusText="";
    public SwitchMaterial bankSwitch;

    
    
    /**
     * Account changes have no effect on this screen.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> acc) {

    }

    @Override
    public void onServiceResponse(String API_NAME, JSONObject returnObj) {
        // An expired session ends handling before the error and success checks, so the switch is
        // not reverted in that case.
        if(!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
    		return;
        }
        if (hasError()) {
            showErrorOnUi(getErrorMessage());
			// revert the switch after a failed request
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Restores the state before the toggle. The listener is detached meanwhile so
					// the change made from code does not reach onSwitchChanged.
					bankSwitch.setOnCheckedChangeListener(null);
					bankSwitch.setChecked(!bankSwitch.isChecked());
					bankSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
				}
			});
      		return;

        }
        // A response with no error and no successMessage key shows nothing, and the switch keeps
        // its toggled state.
        if (returnObj.containsKey("successMessage")) {
        	String successMessage=String.valueOf(returnObj.get("successMessage"));
			showFinishMessageOnUi(successMessage);
        }
    }

    @Override
    public void showFinishMessageOnUi(final String message) {
        try{
		// A missing or finishing activity has no window for the dialog, so posting is skipped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(() -> showDialog(message));
	}catch (Exception e) {
		FirebaseCrashlytics.getInstance().recordException(e);
	}
}

private void showDialog(String message){
    // Because the dialog cannot be cancelled, DONE is the only way to close it, so the activity
    // finishes after every success message.
    final Dialog alertDialog=new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
    .setTitle(getResources().getString(R.string.app_name))
    .setMessage(message)
    .setPositiveButton("DONE", (dialog, which) -> onDialogDone( dialog,  which))
    .setCancelable(false)
    .show();
    // FLAG_SECURE keeps this dialog's window out of screenshots when the app-wide secure screen
    // setting is on.
    if(AppState.secureScreenEnabled)
    {
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}

private void onDialogDone(DialogInterface dialog, int which){
     // This finishes the whole host activity, not just the dialog.
     getActivity().finish();

}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lc_whatsapp_bank, container, false);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.lblscreen_title);
		title.setTypeface(AppState.titleTypeface);
		disableLabel=(TextView)view.findViewById(R.id.lbldisable);
		disableLabel.setTypeface(AppState.labelTypeface);

        infoText=(TextView)view.findViewById(R.id.info);
		infoText.setTypeface(AppState.regularTypeface);
        bankSwitch=view.findViewById(R.id.sw_switch);
        // This is the same listener that onServiceResponse detaches and then restores around its
        // revert.
        bankSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));

	}

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
       
        // isChecked is not passed on, so turning the switch on and turning it off send an
        // identical request.
        sendRequest("setWhatsppBnking");
        
    }
    public final void sendRequest(String apiName) {
        requestService(apiName);
    }
    @Override
    public JSONObject addRequestParams(final String apiName,final JSONObject params){
        // DEL_FLAG is N for every apiName, and the object passed in is changed and returned rather
        // than copied.
        params.put("DEL_FLAG","N");
          return params;
    }
    @Override
    public void handleOtpAction(final String otpMessage) {

	}
}

/*
 * Runs a stop-cheque request screen. The user picks an account, enters a cheque number and a leaf
 * count, and chooses a reason, then the request passes through service steps keyed by flowStep.
 * Every submission calls requestService with validateService, and addRequestParams fills the
 * payload from the inputs. onServiceResponse then shows a confirmation sheet, hands off to
 * handleFrmNextStepTxnOnUi, or posts the final outcome as a PaymentResultEvent. alFields, rebuilt
 * by buildFieldList, is the summary shared by the confirm sheet and the result event.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class StopChequeFragment extends BankingBaseFragment{
	
	public TextView lblchooseDebitAc;
	public TextView lblreason;
	public TextInputLayout tilDebitAc;
	public TextInputLayout tilChequeNo;
	public TextInputLayout tilNoofleaves;
	public TextInputEditText edt_debitAc;
	public TextInputEditText edt_chequeno;
	public TextInputEditText edt_noleaf;

	public RadioButton option1;
	public RadioButton option2;
	public RadioButton option3;

	public AppCompatButton btn_cancel;
	public AppCompatButton btn_proceed;
	
	/**
	 * Label/value summary rows shown on the confirm sheet and carried in PaymentResultEvent; only
	 * buildFieldList fills it.
	 */
	public ArrayList<HashMap<String,String>> alFields = new ArrayList<HashMap<String,String>>();
	
	public int flag=0;
	/**
	 * Read from the SERVICE_CODE argument, sent with each validateService request, and included in
	 * both posted event types.
	 */
	public String service_code="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.lc_stop_cheque, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    
	    // Requires arguments carrying SERVICE_CODE; SELECTED_ACC is optional and falls back to an
	    // empty string below.
	    service_code = getArguments().getString("SERVICE_CODE");
	    
	    TextView lblscreen_title = (TextView)view.findViewById(R.id.lblscreen_title);
	    lblscreen_title.setTypeface(AppState.titleFont);
	    lblchooseDebitAc = (TextView) view.findViewById(R.id.lblchooseDebitAc);
	    lblchooseDebitAc.setTypeface(AppState.labelFont);
	    lblreason = (TextView) view.findViewById(R.id.lblreason);
	    lblreason.setTypeface(AppState.labelFont);
	    
	    tilDebitAc = (TextInputLayout) view.findViewById(R.id.debitAc);
	    tilDebitAc.setTypeface(AppState.regularFont);
	    tilChequeNo = (TextInputLayout) view.findViewById(R.id.chequeno);
	    tilChequeNo.setTypeface(AppState.regularFont);
	    tilNoofleaves = (TextInputLayout) view.findViewById(R.id.noleaf);
	    tilNoofleaves.setTypeface(AppState.regularFont);

        edt_debitAc=(TextInputEditText)view.findViewById(R.id.edt_debitAc);
        edt_chequeno=(TextInputEditText)view.findViewById(R.id.edt_chequeno);
	    edt_noleaf=(TextInputEditText)view.findViewById(R.id.edt_noleaf);
		edt_noleaf.setImeOptions(EditorInfo.IME_ACTION_DONE);
		try {
			edt_noleaf.setOnEditorActionListener(this::onImeAction);
		} catch (Exception ex) {

		}

	    option1 = (RadioButton) view.findViewById(R.id.option1);
	    option1.setTypeface(AppState.regularFont);
	    option2 = (RadioButton) view.findViewById(R.id.option2);
	    option2.setTypeface(AppState.regularFont);
	    option3 = (RadioButton) view.findViewById(R.id.option3);
	    option3.setTypeface(AppState.regularFont);
	    
	    btn_cancel = (AppCompatButton) view.findViewById(R.id.btn_cancel);
	    btn_cancel.setTypeface(AppState.regularFont);
	    btn_proceed = (AppCompatButton) view.findViewById(R.id.btn_proceed);
	    btn_proceed.setTypeface(AppState.regularFont);

		btn_cancel.setOnClickListener(this::onCancelClick);
		btn_proceed.setOnClickListener(this::onProceedClick);
	    
	    edt_chequeno.addTextChangedListener(new ChequeNoWatcher(edt_chequeno));
	    
	    Spinner debitSpinner = (Spinner) view.findViewById(R.id.debitSpinner);
	    String inputCCAAcc = "";
	    if(getArguments().containsKey("SELECTED_ACC")){
	    	inputCCAAcc = getArguments().getString("SELECTED_ACC");
	    }
		setupCcaAccountSpinner(tilDebitAc, edt_debitAc, debitSpinner, inputCCAAcc);
	}

	/**
	 * Search, Done, or an Enter key-down counts as submit and returns true to consume the event.
	 * Any other action, including Enter key-up, returns false so default handling continues. The
	 * event is consumed even when isClickAllowed refuses the click.
	 */
	private boolean onImeAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (isClickAllowed()) {
				validateAndSubmit("validateService");
			}
			return true;
		}
		return false;
	}

	/**
	 * Closes the whole host activity, not just this fragment.
	 */
	private void onCancelClick(View view) {
		if(isClickAllowed()) {
			getActivity().finish();
		}
	}

	private void onProceedClick(View view) {
		if(isClickAllowed()) {
			validateAndSubmit("validateService");
		}
	}
	
	/**
	 * Clears the list first so repeated confirmations do not stack rows. It always adds four rows
	 * in order: account, cheque number, leaves, reason. When no reason option is checked, the
	 * fourth row is an empty map.
	 */
	public final void buildFieldList() {
		alFields.clear();
	    HashMap<String,String> hmFields = new HashMap<String,String>();
	    hmFields.put("LABEL", getResources().getString(R.string.account_number));
	    hmFields.put("VALUE", String.valueOf(edt_debitAc.getText()));
	    alFields.add(hmFields);
	    
	    hmFields = new HashMap<String,String>();
	    hmFields.put("LABEL", getResources().getString(R.string.cheque_number));
	    hmFields.put("VALUE", String.valueOf(edt_chequeno.getText()));
	    alFields.add(hmFields);
	    
	    hmFields = new HashMap<String,String>();
	    hmFields.put("LABEL", getResources().getString(R.string.noof_leaves));
	    hmFields.put("VALUE", String.valueOf(edt_noleaf.getText()));
	    alFields.add(hmFields);
	    
	    hmFields = new HashMap<String,String>();
	    if(option1.isChecked()){
	    	hmFields.put("LABEL", getResources().getString(R.string.reason));
	    	hmFields.put("VALUE", String.valueOf(option1.getText()));
	    }
	    else if(option2.isChecked()){
	    	hmFields.put("LABEL", getResources().getString(R.string.reason));
	    	hmFields.put("VALUE", String.valueOf(option2.getText()));
	    }
	    else if(option3.isChecked()){
	    	hmFields.put("LABEL", getResources().getString(R.string.reason));
	    	hmFields.put("VALUE", String.valueOf(option3.getText()));
	    }
	    alFields.add(hmFields);
	}
	
	/**
	 * The ServiceCodeEvent is sticky, so a subscriber registered later still receives the service
	 * code.
	 */
	private void onDialogOk(DialogInterface dialog, int which) {
		EventBus.getDefault().postSticky(new ServiceCodeEvent(service_code));
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out and it always posts the
	 * ServiceCodeEvent. With AppState.secureScreen set, FLAG_SECURE keeps the dialog out of
	 * screenshots and non-secure displays.
	 */
	private void showAlertDesign(String ls_message) {
		final StopChequeFragment activity = this;
		Dialog dialog=new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme)
			.setTitle(getResources().getString(R.string.app_name))
			.setMessage(ls_message)
			.setPositiveButton("OK",activity::onDialogOk)
			.setCancelable(false).show();
	    if(AppState.secureScreen)
	    	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}
	
	/**
	 * Posts the dialog to the UI thread. Any exception while posting, such as from getActivity
	 * returning null after detach, is recorded to Crashlytics instead of propagating.
	 */
	public void showMessage(final String message){
		try{
			final StopChequeFragment activity = this;
			getActivity().runOnUiThread(() -> activity.showAlertDesign(message));
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}
	
	@Override
	public void handleOtpAction(String type){
		
	}
	
	@Override
	public void onServiceResponse(String action, JSONObject jsnObj){
		if(!AppState.isLoggedIn()) {
			showSessionExpiredOnUi();
			return;
		}
		
		// In this code a true hasError leads to the error, MPIN and OTP branches, and a
		// false one to the normal step flow.
		if(action.equalsIgnoreCase("validateService")){
			if(this.hasError()){
				// MPIN lockout is detected by a case-insensitive substring match on errorMessage
				// and takes priority over the step-based handling.
				if(jsnObj.containsKey("errorMessage") && (String.valueOf(jsnObj.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
	    				|| String.valueOf(jsnObj.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))){
					showMpinBlockedOnUi();
				}
				else{
					// At step 3, a non-final error is shown as a confirmation message. A final one
					// closes the active dialog and ends with a result that uses responseCode, or F
					// when it is absent.
					if(flowStep.equalsIgnoreCase("3")){
						if(!this.isFinalResponse()){
							if(flowStep.equalsIgnoreCase("3"))
								showConfirmMessageOnUi(getErrorMessage());
							else
								showErrorOnUi(getErrorMessage());
						}
						else{
							dismissActiveDialog();
							if(jsnObj.containsKey("responseCode"))
								showResult(String.valueOf(jsnObj.get("responseCode")),getErrorMessage());
							else
								showResult("F",getErrorMessage());
						}
					}
					else
						showErrorOnUi(getErrorMessage());
				}
			}
			else{
				// On success, step 1 shows the summary for confirmation and step 2 passes to
				// handleFrmNextStepTxnOnUi; any other step is treated as the final result.
				if(flowStep.equalsIgnoreCase("1")){
					buildFieldList();
					showConfirmSheetOnUi(alFields, jsnObj, false, false, action, "REQUEST");
				}
				else if(flowStep.equalsIgnoreCase("2")){
					this.handleFrmNextStepTxnOnUi(jsnObj, action);
				}
				else{
					dismissActiveDialog();
					// TranDate only has to be present. Without both TranDate and RefNo, the
					// failure message is shown in the blocking dialog.
					if(jsnObj.containsKey("TranDate") && jsnObj.containsKey("RefNo")){
			        	// RefNo is split on " ~ ", so "R1 ~ D1" shows "D1" followed by a new line
			        	// and "Reference No :R1"; a value with no separator is shown as it is.
			        	String[] arrRef = String.valueOf(jsnObj.get("RefNo")).split(" ~ ");
			        	String tempRefNo=arrRef[0];
			        	if(arrRef.length>1){
			        		String tranDate="\nReference No :"+tempRefNo;
			        		String formmatedDate=arrRef[1];
			        		showResult(String.valueOf(jsnObj.get("responseCode")),formmatedDate+tranDate);
			        	}
			        	else{
			        		showResult(String.valueOf(jsnObj.get("responseCode")),String.valueOf(tempRefNo));
			        	}
			        }
					else
						showMessage(AppConstants.MSG_REQUEST_FAILED);
				}
			}
		}
		else if(action.equalsIgnoreCase("generateFinTxnOtp")){
			// Only a failed OTP generation is handled here; success changes nothing in this
			// method.
			if(this.hasError())
				showErrorOnUi(getErrorMessage());	
		}
	}
	
	public final void showResult(String status, String message) {
		// For example, S gives Successful!!, P gives Pending!, and anything else, such as F, gives
		// Sorry Try Again!; the comparison ignores case.
		String title = status.equalsIgnoreCase("S") ? "Successful!!" : status.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!";
		EventBus.getDefault().postSticky(new PaymentResultEvent(service_code, status, title, message, alFields, Boolean.FALSE, "", null));
	}

	
	@Override
	public JSONObject addRequestParams(String action, JSONObject jsnObj){
		// Only validateService adds fields; any other action gets the object back unchanged.
		if(action.equalsIgnoreCase("validateService")){
			jsnObj.put("SERVICE_CODE", service_code);
			jsnObj.put("FRM_KEY", getCollectionPayload());
			jsnObj.put("ACNT_NUMBER", String.valueOf(edt_debitAc.getText()).replace(" ", ""));
			jsnObj.put("CHEQUE_NUMBER", String.valueOf(edt_chequeno.getText()));
			jsnObj.put("NO_OF_LEAVES", String.valueOf(edt_noleaf.getText()));
			// REASON is left out of the request when no option is checked.
			if(option1.isChecked()){
				jsnObj.put("REASON", "001");
			}
			else if(option2.isChecked()){
				jsnObj.put("REASON", "002");
			}
			else if(option3.isChecked()){
				jsnObj.put("REASON", "9999");
			}
			jsnObj.put("CONFIRM_REQ", this.flowStep);
			// MPIN and OTP are sent only at step 3 and are cleared right after, so no later
			// request carries them.
			if(flowStep.equalsIgnoreCase("3")){
				jsnObj.put("TRAN_PIN", mpinValue);
				jsnObj.put("OTP", otpValue);
				mpinValue="";otpValue="";//clear values
			}
		}
		return jsnObj;
	}
	
	/**
	 * The checks run in order and only the first failure is shown, on its own field; a request
	 * goes out only when all of them pass. For example, cheque number "12345" fails as too short
	 * because it has fewer than six characters, and leaves "0" fails as zero.
	 */
	public final void validateAndSubmit(String action){
		if(edt_debitAc.getText().toString().equalsIgnoreCase("")){
			showTextInputMessageOnUi("Please Select From Account",edt_debitAc);
		}
		else if(edt_chequeno.getText().toString().equalsIgnoreCase("")){
			showTextInputMessageOnUi("Cheque Number cannot be blank",edt_chequeno);	
		}
		else if(edt_chequeno.getText().toString().length()<6){
			showTextInputMessageOnUi("Invalid Cheque Number",edt_chequeno);		
		}
		else if(edt_noleaf.getText().toString().equalsIgnoreCase("")){
			showTextInputMessageOnUi("No.of Leaves cannot be blank",edt_noleaf);		
		}
		else if(Integer.parseInt(edt_noleaf.getText().toString())<1){
			showTextInputMessageOnUi("No.of Leaves cannot be zero",edt_noleaf);		
		}
		else
			this.requestService(action);
	}
	
	/**
	 * This is a non-static inner class, so it reads the fragment's fields directly. onTextChanged
	 * fires on every edit and moves focus whenever the text is exactly eight characters long,
	 * including after deleting back down to eight.
	 */
	public class ChequeNoWatcher implements TextWatcher 
   {
           public View view; 
           public ChequeNoWatcher(View view){
              this.view=view;
           }

            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start,int count, int after) { }

            public void onTextChanged(CharSequence s, int start,int before, int count) 
            { 
                   // Move on to the leaves field once eight digits are entered
                   if(edt_chequeno.getText().toString().length()==8){
                          edt_noleaf.requestFocus();
                   }
            }
    }
	
	@Override
	public void onAccountChanged(HashMap<String, String> selectedAccHashMap) {}
}

/*
 * Shows one eligible source account as a card selected by the position argument, and lets the user
 * mark it primary, make it the selected account, or reveal its balance. onCreateView binds the
 * views and fills them from the FRMAC array in AppState settings. Clicks call requestService,
 * addRequestParams adds the displayed number to the outgoing request, and onServiceResponse routes
 * replies to UI-thread handlers that switch card visibility. Account changes are announced to
 * other screens by posting a sticky ReloadEvent.
 */
package com.jalnolin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;

import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class AccountItemFragment extends BankingBaseFragment{
	
	/**
	 * View references are assigned in onCreateView and stay null until it runs, which is why
	 * refreshPrimaryState checks imgPrimary first.
	 */
	public TextView accountType;
	public TextView accountNumber;
	public MaterialCardView balance;
	public TextView lblbalance;
	public MaterialCardView primary;
	public TextView lblprimary;
	public TextView lblselectAccount;
	public MaterialCardView selectAccount;
	public RelativeLayout avlbalanceLayout;
	public TextView lblavlbalance;
	public TextView avlbalance;
	public ImageView imgPrimary;

	private void onPrimaryClick(View view) {
		if(isClickAllowed()) {
			requestService("setPrimaryAcNo");
		}
	}

	/**
	 * Makes this account the selected one locally, with no server call. The displayed number, with
	 * spaces removed, goes to AppState.buildTag. The ReloadEvent is sticky, so subscribers
	 * registered after the post still receive it.
	 */
	private void onSelectAccountClick(View view) {
		if(isClickAllowed()) {
			AppState.buildTag(String.valueOf(accountNumber.getText()).replace(" ", ""));
			imgPrimary.setVisibility(View.VISIBLE);
			selectAccount.setVisibility(View.GONE);
			EventBus.getDefault().postSticky(new ReloadEvent("RELOAD"));
		}
	}

	private void onBalanceClick(View view) {
		if(isClickAllowed()) {
			requestService("getAccountBalance");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is built and every view
		// field stays null.
		if (container == null) {
			return null;
		}
		LinearLayout customView = (LinearLayout) inflater.inflate(R.layout.fundtrf_acc_adapter,
				container, false);		     
		CustomLinearLayout item_root=(CustomLinearLayout) customView.findViewById(R.id.item_root);
		item_root.setScaleBoth(getArguments().getFloat("scale"));
		imgPrimary=(ImageView) customView.findViewById(R.id.imgPrimary);
		accountType=(TextView) customView.findViewById(R.id.accountType);
		accountType.setTypeface(AppState.regularFont);
		accountNumber=(TextView) customView.findViewById(R.id.accountNumber);
		accountNumber.setTypeface(AppState.regularFont);
		lblbalance=(TextView) customView.findViewById(R.id.lblbalance);
		lblbalance.setTypeface(AppState.regularFont);
		lblprimary=(TextView) customView.findViewById(R.id.lblprimary);
		lblprimary.setTypeface(AppState.regularFont);
		primary=(MaterialCardView) customView.findViewById(R.id.primary);
		primary.setOnClickListener(this::onPrimaryClick);
		lblselectAccount=(TextView) customView.findViewById(R.id.lblselectAccount);
		lblselectAccount.setTypeface(AppState.regularFont);
		selectAccount=(MaterialCardView) customView.findViewById(R.id.selectAccount);
		selectAccount.setOnClickListener(this::onSelectAccountClick);
		avlbalanceLayout = (RelativeLayout) customView.findViewById(R.id.avlbalanceLayout);
		lblavlbalance=(TextView) customView.findViewById(R.id.lblavlbalance);
		lblavlbalance.setTypeface(AppState.regularFont);
		avlbalance=(TextView) customView.findViewById(R.id.avlbalance);
		avlbalance.setTypeface(AppState.boldFont);
	    balance=(MaterialCardView) customView.findViewById(R.id.balance);
	    balance.setOnClickListener(this::onBalanceClick);
	    
		// position counts only qualifying accounts, not raw FRMAC entries. An entry qualifies when
		// it has AC_NO_FORMATTED, its SCHEME_TYPE is SBA, CAA, CCA or ODA in any case, and DC_FLG
		// is absent or C. For example, with entries [SBA], [TDA], [CAA with DC_FLG D], [CCA] and
		// position 1, the SBA entry is index 0, the next two are skipped without counting, and the
		// CCA entry becomes index 1 and is shown.
		int currentIndex=getArguments().getInt("position");
		JSONObject jMainInfo = AppState.setSettings.getData();
		if(jMainInfo != null && jMainInfo.containsKey("FRMAC")){
			JSONArray jFrmAcc = (JSONArray)jMainInfo.get("FRMAC");
			if(jFrmAcc != null && jFrmAcc.size()>0){
				Iterator it2=jFrmAcc.iterator();
				int k=0;
				while (it2.hasNext()) {
					JSONObject jObj = (JSONObject) it2.next();
					if(jObj.containsKey("AC_NO_FORMATTED") 
							&& jObj.containsKey("SCHEME_TYPE") && 
							(jObj.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
									|| jObj.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
									|| jObj.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA")
									|| jObj.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))){
						if(!jObj.containsKey("DC_FLG") || jObj.get("DC_FLG").toString().equalsIgnoreCase("C")){
							// k advances only for qualifying entries, so it is the index among
							// them, and break stops at the match. If no entry reaches the
							// position, the views keep their layout defaults.
							if(currentIndex==k){
								accountType.setText(String.valueOf(jObj.get("SCHEME_DESC")));
								accountNumber.setText(maskAccountNumber(String.valueOf(jObj.get("AC_NO_FORMATTED"))));
								// The shown number is masked, so the stored default is masked the
								// same way before comparing. An empty default never matches. A
								// match hides both action cards and shows the primary marker
								// instead.
								if(!AppState.getDefaultAccountNumber().equalsIgnoreCase("")
										&& maskAccountNumber(AppState.getDefaultAccountNumber()).equalsIgnoreCase(String.valueOf(accountNumber.getText()))) {
									imgPrimary.setVisibility(View.VISIBLE);
									primary.setVisibility(View.GONE);
									selectAccount.setVisibility(View.GONE);
								}
								break;
							}
							else
								k++;
						}
					}
				}
			}
		}
		
		return customView;
	}
	
	@Override
	public void onServiceResponse(String action, JSONObject jsnObj){
		// A logged-out session shows the expiry message and skips all action handling.
		if(!AppState.isLoggedIn()) {
			showSessionExpiredOnUi();
			return;
		}
		
		// A true hasError shows the error. A false one updates views on the UI thread.
		if(action.equalsIgnoreCase("setPrimaryAcNo")){
			if(this.hasError()){
				showErrorOnUi(getErrorMessage());	
			}
			else{
				final AccountItemFragment activity = this;
				getActivity().runOnUiThread(() -> activity.onPrimarySet());
			}
		}
		else if(action.equalsIgnoreCase("getAccountBalance")){
			if(this.hasError()){
				showErrorOnUi(getErrorMessage());	
			}
			else{
				final AccountItemFragment activity = this;
				getActivity().runOnUiThread(() -> activity.showAvailableBalance(jsnObj));
			}
		}
	}

	private void onPrimarySet() {
		// Stores the displayed number with spaces removed, the same value addRequestParams sent,
		// so later masked comparisons in refreshPrimaryState and onCreateView treat this account
		// as primary.
		AppState.setDefaultAccountNumber(String.valueOf(accountNumber.getText()).replace(" ",""));
		imgPrimary.setVisibility(View.VISIBLE);
		primary.setVisibility(View.GONE);
		selectAccount.setVisibility(View.GONE);
		EventBus.getDefault().postSticky(new ReloadEvent("RELOAD"));
	}

	private void showBalanceCard() {
		balance.setVisibility(View.VISIBLE);
		avlbalanceLayout.setVisibility(View.GONE);
	}

	private void showAvailableBalance(JSONObject jsnObj) {
		balance.setVisibility(View.GONE);
		avlbalanceLayout.setVisibility(View.VISIBLE);
		avlbalance.setText(" ` "+formatAmount(String.valueOf(jsnObj.get("AvailBal"))));
		// This method runs through runOnUiThread, so the Handler binds to the UI thread's looper
		// and the delayed showBalanceCard also runs there, bringing the balance card back.
		final AccountItemFragment activity = this;
		// Hide the balance again after ten seconds
		new Handler().postDelayed(() -> activity.showBalanceCard(),10000L);
	}
	
	@Override
	public void handleOtpAction(String type){
		
	}

	@Override
	public JSONObject addRequestParams(String action, JSONObject jsnObj){
		// Both actions send the displayed number without spaces, under ACNT_NUMBER or ACC_NUM; any
		// other action gets the object back unchanged.
		if(action.equalsIgnoreCase("setPrimaryAcNo")){
			jsnObj.put("ACNT_NUMBER", String.valueOf(accountNumber.getText()).replace(" ", ""));
		}
		else if(action.equalsIgnoreCase("getAccountBalance")){
			jsnObj.put("ACC_NUM", String.valueOf(accountNumber.getText()).replace(" ", ""));
		}
		return jsnObj;
	}
	
	@Override
	public void onAccountChanged(HashMap<String, String> selectedAccHashMap) {
	}

	/** Shows the primary marker when this item holds the primary account. */
	public void refreshPrimaryState() {
		// Returns early when onCreateView has not built the views yet or returned null.
		if(imgPrimary == null)
			return;
		// Marks this card primary only when the MPIN hint is empty and the masked default number
		// equals the shown text; otherwise the primary card is shown again. selectAccount is left
		// as it is in both cases.
		if(AppState.getMpinHint().equalsIgnoreCase("")
				&& !AppState.getDefaultAccountNumber().equalsIgnoreCase("")
				&& maskAccountNumber(AppState.getDefaultAccountNumber()).equalsIgnoreCase(String.valueOf(accountNumber.getText()))) {
			imgPrimary.setVisibility(View.VISIBLE);
			primary.setVisibility(View.GONE);
		} else {
			imgPrimary.setVisibility(View.GONE);
			primary.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * position picks the qualifying FRMAC entry and scale sizes the card; onCreateView reads both
	 * back from the arguments.
	 */
	public static AccountItemFragment newInstance(Activity activity, int position,
	                                              float scale) {
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		arguments.putFloat("scale", scale);
		AccountItemFragment fragment = new AccountItemFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
}

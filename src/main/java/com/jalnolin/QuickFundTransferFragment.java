/*
 * Runs a quick fund transfer screen. The user picks a debit account and then a beneficiary, either
 * in this bank (by account number or mobile number, tracked by payMode "A" or "M") or at another
 * bank (account, IFSC and transfer mode). The user also enters an amount and a remark category,
 * and pays now or on a schedule. UI listeners and FieldTextWatcher call validateAndCall, which
 * checks fields for one service name and calls requestService. addRequestParams fills that
 * request, and onServiceResponse handles the reply, often chaining the next lookup. Fields such as
 * payMode, category, flagP2A, loanBalance, isInitial and the schedule strings carry state between
 * these callbacks.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
/**
 * Quick transfer screen for transfers to an account in this bank or another bank, with an optional
 * schedule. Requests go through validateAndCall, and responses come back in onServiceResponse.
 */
public class QuickFundTransferFragment extends BankingBaseFragment {

	/**
	 * Request code for the contact picker started once READ_CONTACTS is granted. onActivityResult
	 * checks it only after ruling out AppConstants.IFSC_SEARCH_REQUEST.
	 */
	public static int CONTACT_REQUEST_CODE = 10;

	public LinearLayout newLayout;
	public RelativeLayout newRemarkLayout;
	public ImageView newRemarkIcon;
	public TextView newRemarkText;
	public TabLayout tabLayout;
	public RelativeLayout payToAccountLayout,payToContactLayout;
	public Spinner modeSpinner,debitSpinner;

	public TextView lblamountWords,lblchooseDebitAc,lblchooseCreditAc,txtserviceCharge,avlbalance,lblavlbalance,
			ifsc_bank,lblremarks,remarks_msg,promo_msg,benf_msg,friends,own_account,family,more,benf_nick_msg,
			creditCardPayLabel,messageText;
	public ImageView btnContact;
	public RadioGroup tran_type,creditCardPayGroup;
	public RadioButton option1,option2,creditCardPayYes,creditCardPayNo;
	public View dummyView;
	public LinearLayout otherLayout,transferLayout,bankTransferLayout,amountWordsLayout,messageLayout,balanceLayout,creditCardPayLayout;
	public TextInputLayout debitAcLayout,otherCreditAcLayout,siblingAcLayout,amountLayout,transferModeLayout,remarksLayout,promoLayout,
							siblingNameLayout,otherNameLayout,ifscLayout,nickNameLayout,creditMobContact;
	public RelativeLayout friendsLayout,ownAccountLayout,familyLayout,moreLayout;
	public MaterialCardView friendsCard,ownAccountCard,familyCard,moreCard;
	public ImageView friendsIcon,ownAccountIcon,familyIcon,moreIcon;
	public AppCompatButton btnManually,scheduleBtn,transfer_btn;
	public TextInputEditText edt_debitAc,edt_creditAc_Oth,edt_creditAc_Sib,edt_benf_name_Sib,edt_benf_name_Oth,edt_transferMode,
			edt_remarks,edt_promo,edt_amount,edt_benf_nick,edt_creditMobContact;
	public CustomEditText edt_benf_ifsc;
	public CheckBox chkPromo,chkBeneficiary;

	/**
	 * "A" means the in-bank beneficiary is found by account number and "M" means by mobile number.
	 * FieldTextWatcher switches it, and the validateTpAc and validateService requests and the
	 * masked "To" rows read it.
	 */
	public String payMode = "A";
	/**
	 * Holds rows as maps with LABEL, VALUE and optional HINT, AMT and DTL keys. buildPreviewRows
	 * fills it for the confirm sheet, and buildReceiptRows clears and refills it for the result
	 * event, so it holds whichever was built last.
	 */
	public ArrayList<HashMap<String, String>> list = new ArrayList<>();
	/**
	 * Holds the detailed receipt rows, ending with a FOOTER marker row. buildReceiptRows clears it
	 * and refills it only when no schedule is set, so a scheduled transfer posts it empty.
	 */
	public ArrayList<HashMap<String, String>> receiptalllist = new ArrayList<>();
	/**
	 * When category is empty, the edt_remarks text is the narration; otherwise the category itself
	 * is sent. The three schedule strings stay empty for an immediate transfer, and only when all
	 * three are set are schedule rows added and the balance limit skipped. debitAcType and flagP2A
	 * come from the debit account record; creditAcType and creditSchemeType come from the
	 * validateTpAc reply.
	 */
	public String serviceCode = "",category = "",scheduleStartDate="", scheduleFrequency="", scheduleNoOfPayments="", debitAcType = "", creditAcType = "", flagP2A = "", creditSchemeType = "";
	/**
	 * Stays true until the first successful getAccountBalance reply. Until then the IFSC,
	 * account-number and mobile watchers start no lookups, so text prefilled during setup sends no
	 * requests early.
	 */
	public boolean isInitial = true;
	/**
	 * Holds the loan's clear balance without its minus sign when validateTpAc reports scheme type
	 * LAA. While non-empty, validateService rejects amounts at or above it.
	 */
	public String loanBalance = "";
	/**
	 * Starts true and is cleared in onStop. The other-bank account focus listener fetches the
	 * beneficiary name only while it is true.
	 */
	public boolean resumed = true;
	/**
	 * Set by a payload prefill so that the next getIfsc reply skips the automatic name lookup and
	 * keeps the prefilled beneficiary name. That reply clears it.
	 */
	public boolean prefillPending = false;
	/**
	 * True only after the schedule sheet is submitted. It becomes the last field of the result
	 * summary string in showTransactionResult.
	 */
	public boolean scheduled = false;
	/**
	 * dateTme, txn_id and success_ref are parsed from the final validateService reply.
	 * buildReceiptRows and the summary string both read them, so they are reset before each parse.
	 */
	public String eventServiceCode = "", dateTme = "", success_ref = "", txn_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lc_fundtransfer_quick, container, false);
	}

	@Override
	public void onStop() {
		super.onStop();
		resumed = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// serviceCode comes from the fragment arguments, which must be set before the view is
		// created. It is echoed back in PaymentResultEvent and ServiceCodeEvent.
		serviceCode = getArguments().getString("SERVICE_CODE");

		{
			lblchooseDebitAc = (TextView) view.findViewById(R.id.lblchooseDebitAc);
			lblchooseDebitAc.setTypeface(AppState.typefaceText);
			lblchooseCreditAc = (TextView) view.findViewById(R.id.lblchooseCreditAc);
			lblchooseCreditAc.setTypeface(AppState.typefaceText);
			tran_type = (RadioGroup) view.findViewById(R.id.tran_type);
			option1 = (RadioButton) view.findViewById(R.id.option1);
			option1.setTypeface(AppState.fontRegular);
			option2 = (RadioButton) view.findViewById(R.id.option2);
			option2.setTypeface(AppState.fontRegular);

			debitAcLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
			debitAcLayout.setTypeface(AppState.fontRegular);
			otherCreditAcLayout = (TextInputLayout) view.findViewById(R.id.creditAc_Oth);
			otherCreditAcLayout.setTypeface(AppState.fontRegular);
			siblingAcLayout = (TextInputLayout) view.findViewById(R.id.creditAc_Sib);
			siblingAcLayout.setTypeface(AppState.fontRegular);
			amountLayout = (TextInputLayout) view.findViewById(R.id.amount);
			amountLayout.setTypeface(AppState.fontRegular);
			transferModeLayout = (TextInputLayout) view.findViewById(R.id.transferMode);
			transferModeLayout.setTypeface(AppState.fontRegular);
			remarksLayout = (TextInputLayout) view.findViewById(R.id.remarks);
			remarksLayout.setTypeface(AppState.fontRegular);
			promoLayout = (TextInputLayout) view.findViewById(R.id.promo);
			promoLayout.setTypeface(AppState.fontRegular);
			siblingNameLayout = (TextInputLayout) view.findViewById(R.id.benf_name_Sib);
			siblingNameLayout.setTypeface(AppState.fontRegular);
			otherNameLayout = (TextInputLayout) view.findViewById(R.id.benf_name_Oth);
			otherNameLayout.setTypeface(AppState.fontRegular);
			ifscLayout = (TextInputLayout) view.findViewById(R.id.benf_ifsc);
			ifscLayout.setTypeface(AppState.fontRegular);
			nickNameLayout = (TextInputLayout) view.findViewById(R.id.benf_nick);
			nickNameLayout.setTypeface(AppState.fontRegular);
			txtserviceCharge = (TextView) view.findViewById(R.id.txtserviceCharge);
			txtserviceCharge.setTypeface(AppState.fontRegular);

			edt_debitAc = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
			edt_creditAc_Oth = (TextInputEditText) view.findViewById(R.id.edt_creditAc_Oth);
			edt_creditAc_Sib = (TextInputEditText) view.findViewById(R.id.edt_creditAc_Sib);
			edt_amount = (TextInputEditText) view.findViewById(R.id.edt_amount);
			// One FieldTextWatcher class serves four fields; it picks its branch from the id of
			// the view it was built with.
			edt_amount.addTextChangedListener(new FieldTextWatcher(edt_amount));
			edt_transferMode = (TextInputEditText) view.findViewById(R.id.edt_transferMode);
			edt_remarks = (TextInputEditText) view.findViewById(R.id.edt_remarks);
			edt_promo = (TextInputEditText) view.findViewById(R.id.edt_promo);
			bankTransferLayout = (LinearLayout) view.findViewById(R.id.withBankTrfLayout);
			tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
			payToAccountLayout = (RelativeLayout) view.findViewById(R.id.payToAccountLayout);
			// The account-number tab starts visible and the mobile-contact tab starts hidden,
			// matching tab position 0.
			payToAccountLayout.setVisibility(View.VISIBLE);
			payToContactLayout = (RelativeLayout) view.findViewById(R.id.payToContactLayout);
			payToContactLayout.setVisibility(View.GONE);
			// Position 0 shows the account-number entry and any other position shows the mobile
			// entry. Both branches clear the beneficiary, amount and remarks so a name verified
			// under one entry is not reused under the other. Clearing edt_creditMobContact also
			// runs its watcher, which sets payMode back to "A".
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(final TabLayout.Tab tab) {
					if(tab.getPosition() == 0) {
						payToAccountLayout.setVisibility(View.VISIBLE);
						payToContactLayout.setVisibility(View.GONE);
						edt_creditAc_Sib.setText("");
						edt_creditMobContact.setText("");
						edt_benf_name_Sib.setText("");
						edt_amount.setText("");
						edt_remarks.setText("");
					} else {
						payToAccountLayout.setVisibility(View.GONE);
						payToContactLayout.setVisibility(View.VISIBLE);
						edt_creditMobContact.setText("");
						edt_creditAc_Sib.setText("");
						edt_benf_name_Sib.setText("");
						edt_amount.setText("");
						edt_remarks.setText("");
					}
				}

				@Override
				public void onTabUnselected(final TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(final TabLayout.Tab tab) {}
			});
			creditMobContact = (TextInputLayout)view.findViewById(R.id.creditMobContact);
			edt_creditMobContact = (TextInputEditText)view.findViewById(R.id.edt_creditMobContact);
			btnContact = (ImageView)view.findViewById(R.id.btn_contact);
			creditMobContact.setTypeface(AppState.fontRegular);

			btnContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

                    // The phone picker opens only after READ_CONTACTS is granted. A permanent
                    // denial shows a dialog pointing to settings, and a one-time denial does
                    // nothing. The picked contact comes back through onActivityResult to
                    // onContactPicked.
                    ContactPermissionManagerHolder.getInstance().request(QuickFundTransferFragment.this,
                            new String[]{ "android.permission.READ_CONTACTS" },
                            new BasePermissionHandler() {
                                @Override
                                public void onDenied(String permission, Fragment fragment) {
                                }

                                @Override
                                public void onDeniedPermanently(String permission, Fragment fragment) {
                                    showSettingsDialog("Read Contacts", fragment);
                                }

                                @Override
                                public void onGranted() {
                                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                    startActivityForResult(i, CONTACT_REQUEST_CODE);

                                }

                            });

				}

			});
			// When this field reaches 10 characters after the first balance reply, its watcher
			// switches payMode to "M" and starts validateTpAc.
			edt_creditMobContact.addTextChangedListener(new FieldTextWatcher(edt_creditMobContact));

			edt_benf_name_Oth = (TextInputEditText) view.findViewById(R.id.edt_benf_name_Oth);
			edt_benf_name_Sib = (TextInputEditText) view.findViewById(R.id.edt_benf_name_Sib);
			// The in-bank beneficiary name is filled only from the validateTpAc reply, so typing
			// into it is disabled.
			edt_benf_name_Sib.setEnabled(false);
			edt_benf_ifsc = (CustomEditText) view.findViewById(R.id.edt_benf_ifsc);
			edt_benf_nick = (TextInputEditText) view.findViewById(R.id.edt_benf_nick);
			messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
			messageText = (TextView) view.findViewById(R.id.message);
			messageText.setTypeface(AppState.fontRegular);
			// Only a finger-up over the right-hand compound drawable (index 2) counts as a tap on
			// the search icon. That tap opens PostLanding in IFSC_SEARCH mode, hides the keyboard
			// and consumes the event; any other touch returns false so normal editing goes on.
			edt_benf_ifsc.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						// For example, if getRight() is 1000 and the icon is 60 wide, a release at
						// raw X 940 or more opens the search and a release at 939 does not.
						if(event.getRawX() >= (edt_benf_ifsc.getRight() - edt_benf_ifsc.getCompoundDrawables()[2].getBounds().width())) {
							//show IFSC Searching Screen
							Intent spinnerIntent = new Intent(getActivity(),PostLanding.class);
							spinnerIntent.putExtra("OPEN","IFSC_SEARCH");
							spinnerIntent.putExtra("PAGE","PAYEE");
							spinnerIntent.putExtra("TITLE",getResources().getString(R.string.ifsc_search));
							startActivityForResult(spinnerIntent, AppConstants.IFSC_SEARCH_REQUEST);
							InputMethodManager imm = (InputMethodManager)edt_benf_ifsc.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							if(imm != null) {
								imm.hideSoftInputFromWindow(edt_benf_ifsc.getWindowToken(), 0);
							}
							return true;
						}
					}
					return false;
				}
			});

			// With no key listener the mode field cannot be typed into. A finger-up, when
			// isClickAllowed permits it, opens modeSpinner instead, and the spinner's selection
			// listener writes the chosen mode back. Any exception here is swallowed and the touch
			// is not consumed.
			edt_transferMode.setKeyListener(null);
			edt_transferMode.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if(event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
							modeSpinner.performClick();
							return true;
						}
					} catch (Exception ex) {}
					return false;
				}
			});

			balanceLayout = (LinearLayout) view.findViewById(R.id.balanceLayout);
			amountWordsLayout = (LinearLayout) view.findViewById(R.id.amountWordsLayout);
			transferLayout = (LinearLayout) view.findViewById(R.id.transferLayout);
			otherLayout = (LinearLayout) view.findViewById(R.id.otherLayout);
			// dummyView is hidden together with transferLayout when an in-bank payload is
			// prefilled.
			dummyView = view.findViewById(R.id.dummy);

			lblavlbalance = (TextView) view.findViewById(R.id.lblavlbalance);
			lblavlbalance.setTypeface(AppState.fontRegular);
			avlbalance = (TextView) view.findViewById(R.id.avlbalance);
			avlbalance.setTypeface(AppState.fontRegular);
			lblamountWords = (TextView) view.findViewById(R.id.lblamountWords);
			lblamountWords.setTypeface(AppState.typefaceText);
			lblremarks = (TextView) view.findViewById(R.id.lblremarks);
			lblremarks.setTypeface(AppState.typefaceText);
			remarks_msg = (TextView) view.findViewById(R.id.remarks_msg);
			remarks_msg.setTypeface(AppState.fontRegular);
			friends = (TextView) view.findViewById(R.id.friends);
			friends.setTypeface(AppState.fontRegular);
			own_account = (TextView) view.findViewById(R.id.own_account);
			own_account.setTypeface(AppState.fontRegular);
			family = (TextView) view.findViewById(R.id.family);
			family.setTypeface(AppState.fontRegular);
			more = (TextView) view.findViewById(R.id.more);
			more.setTypeface(AppState.fontRegular);
			promo_msg = (TextView) view.findViewById(R.id.promo_msg);
			promo_msg.setTypeface(AppState.typefaceText);
			ifsc_bank = (TextView) view.findViewById(R.id.ifsc_bank);
			ifsc_bank.setTypeface(AppState.fontRegular);
			benf_msg = (TextView) view.findViewById(R.id.benef_msg);
			benf_msg.setTypeface(AppState.typefaceText);
			benf_nick_msg = (TextView) view.findViewById(R.id.benf_nick_msg);
			benf_nick_msg.setTypeface(AppState.fontRegular);

			btnManually = (AppCompatButton) view.findViewById(R.id.btn_manually);
			btnManually.setTypeface(AppState.fontRegular);
			scheduleBtn = (AppCompatButton) view.findViewById(R.id.btn_schedule);
			scheduleBtn.setTypeface(AppState.fontRegular);
			transfer_btn = (AppCompatButton) view.findViewById(R.id.btn_transfer);
			transfer_btn.setTypeface(AppState.fontRegular);

			friendsCard = (MaterialCardView) view.findViewById(R.id.friendsCardView);
			ownAccountCard = (MaterialCardView) view.findViewById(R.id.own_accountCardView);
			familyCard = (MaterialCardView) view.findViewById(R.id.familyCardView);
			moreCard = (MaterialCardView) view.findViewById(R.id.moreCardView);

			friendsLayout = (RelativeLayout) view.findViewById(R.id.friendsLayout);
			ownAccountLayout = (RelativeLayout) view.findViewById(R.id.own_accountLayout);
			// The friends layout keeps whatever background it has at start, while the other three
			// category layouts start without one.
			ownAccountLayout.setBackground(null);
			familyLayout = (RelativeLayout) view.findViewById(R.id.familyLayout);
			familyLayout.setBackground(null);
			moreLayout = (RelativeLayout) view.findViewById(R.id.moreLayout);
			moreLayout.setBackground(null);


			friendsIcon = (ImageView) view.findViewById(R.id.friendsIcon);
			ownAccountIcon = (ImageView) view.findViewById(R.id.own_accountIcon);
			familyIcon =  (ImageView) view.findViewById(R.id.familyIcon);
			moreIcon = (ImageView) view.findViewById(R.id.moreIcon);


			chkPromo = (CheckBox) view.findViewById(R.id.promoSwitch);
			chkBeneficiary = (CheckBox) view.findViewById(R.id.benefSwitch);

			newLayout=(LinearLayout) view.findViewById(R.id.newLayout);
			newRemarkLayout = (RelativeLayout) view.findViewById(R.id.newRemarkLayout);
			newRemarkLayout.setBackground(null);
			newRemarkIcon = (ImageView) view.findViewById(R.id.newRemarkIcon);
			newRemarkText = (TextView) view.findViewById(R.id.newRemark);
			newRemarkText.setTypeface(AppState.fontRegular);

			creditCardPayLayout = (LinearLayout) view.findViewById(R.id.layoutCreditCardPay);
			creditCardPayLabel = (TextView) view.findViewById(R.id.lblCreditCardPay);
			creditCardPayLabel.setTypeface(AppState.typefaceText);
			creditCardPayGroup = (RadioGroup) view.findViewById(R.id.radioGrpCreditCardPay);
			creditCardPayYes = (RadioButton) view.findViewById(R.id.rbCreditCardPayYes);
			creditCardPayYes.setTypeface(AppState.fontRegular);
			creditCardPayNo = (RadioButton) view.findViewById(R.id.rbCreditCardPayNo);
			creditCardPayNo.setTypeface(AppState.fontRegular);
			// The card-payment choice stays hidden until the mode spinner's listener shows it
			// under the rule described there.
			creditCardPayLayout.setVisibility(View.GONE);


			// The checked button's position among the group's children picks the layout. Position
			// 0 shows the in-bank entry with the read-only name field and clears the other-bank
			// account, IFSC and name. Position 1 shows the other-bank entry, clears
			// creditSchemeType and the in-bank fields, and shows the bank name only if one is
			// already resolved.
			tran_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					int checkedPosition = group.indexOfChild(group.findViewById(checkedId));
					switch (checkedPosition)
					{
						case 0:
							otherLayout.setVisibility(View.GONE);
							otherCreditAcLayout.setVisibility(View.GONE);
							bankTransferLayout.setVisibility(View.VISIBLE);
							otherNameLayout.setVisibility(View.GONE);
							siblingNameLayout.setVisibility(View.VISIBLE);
							ifsc_bank.setVisibility(View.GONE);
							messageLayout.setVisibility(View.GONE);
							edt_creditAc_Oth.setText("");
							edt_benf_ifsc.setText("");
							edt_benf_name_Sib.setText("");
							edt_amount.setText("");
							edt_remarks.setText("");
							break;
						case 1:
							creditSchemeType = "";
							otherLayout.setVisibility(View.VISIBLE);
							otherCreditAcLayout.setVisibility(View.VISIBLE);
							bankTransferLayout.setVisibility(View.GONE);
							otherNameLayout.setVisibility(View.VISIBLE);
							siblingNameLayout.setVisibility(View.GONE);
							messageLayout.setVisibility(View.VISIBLE);
							if (!String.valueOf(ifsc_bank.getText()).equalsIgnoreCase(""))
							{
								ifsc_bank.setVisibility(View.VISIBLE);
							} else
							{
								ifsc_bank.setVisibility(View.GONE);
							}
							edt_creditMobContact.setText("");
							edt_creditAc_Sib.setText("");
							edt_benf_name_Sib.setText("");
							edt_amount.setText("");
							edt_remarks.setText("");
							break;
					}
				}
			});

			// Checking option2 here runs the listener above, so the matching layout is in place
			// before prefill and before the app-mode override below.
			option2.setChecked(true);

			// Opens the URL of the first AppState statement whose SERVICE_CODE is "SERVICE_CRG".
			// Nothing happens when the statement list is null or empty or has no such entry.
			txtserviceCharge.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if(isClickAllowed()) {
						if(AppState.getStatements() != null) {
							if(AppState.getStatements().size() > 0)	{
								for(JSONObject object : AppState.getStatements())	{
									if(object.get("SERVICE_CODE").equals("SERVICE_CRG"))	{
										openImageViewer(String.valueOf(object.get("URL")));
										break;
									}
								}
							}
						}
					}
				}
			});

			// Runs the same field checks as validateService, except the loan-balance and
			// available-balance limits, before opening the schedule sheet. The first failing check
			// shows its message and stops.
			scheduleBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					if(isClickAllowed()) {
						if (edt_debitAc.getText().toString().equalsIgnoreCase(""))
						{
							showTextInputMessageOnUi("Please Select Debit Account", edt_debitAc);
							return;
						}
						if (option1.isChecked() && edt_creditAc_Oth.getText().toString().equalsIgnoreCase(""))
						{
							showTextInputMessageOnUi("Please enter Beneficiary Account number", edt_creditAc_Oth);
							return;
						}
						if (option1.isChecked() && edt_creditAc_Oth.getText().toString().length() < 6)
						{
							showTextInputMessageOnUi("Invalid Beneficiary Account number", edt_creditAc_Oth);
							return;
						}
						if (option2.isChecked() && edt_creditAc_Sib.getText().toString().equalsIgnoreCase(""))
						{
							showTextInputMessageOnUi("Please enter Beneficiary Account number", edt_creditAc_Sib);
							return;
						}
						if (option1.isChecked() && String.valueOf(edt_benf_name_Oth.getText()).equalsIgnoreCase(""))
						{
							showTextInputMessageOnUi("Beneficiary Name cannot be blank", edt_benf_name_Oth);
							return;
						}
						if (option2.isChecked() && String.valueOf(edt_benf_name_Sib.getText()).equalsIgnoreCase(""))
						{
							showErrorOnUi("Please verify Beneficiary Account Number");
							return;
						}
						if (option1.isChecked() && String.valueOf(edt_benf_ifsc.getText()).equalsIgnoreCase(""))
						{
							showTextInputMessageOnUi("IFSC cannot be blank", edt_benf_ifsc);
							return;
						}
						if (option1.isChecked() && String.valueOf(edt_benf_ifsc.getText()).length() < 11)
						{
							showTextInputMessageOnUi("Invalid IFSC code", edt_benf_ifsc);
							return;
						}
						if (option1.isChecked() && (String.valueOf(ifsc_bank.getText()).equalsIgnoreCase("") || ifsc_bank.getVisibility() == View.GONE))
						{
							showTextInputMessageOnUi("Invalid IFSC code", edt_benf_ifsc);
							return;
						}
						final String AMOUNT = stripAmountFormatting(String.valueOf(edt_amount.getText()));
						if (AMOUNT.equalsIgnoreCase(""))
						{
							showTextInputMessageOnUi("Amount Cannot be blank", edt_amount);
							return;
						}
						if (avlbalance.getText().toString().equalsIgnoreCase(""))
						{
							showErrorOnUi("Insufficient Balance");
							return;
						}
						// avlbalance holds the text set by the balance reply, prefix included, so
						// it is stripped of formatting and trimmed before parsing.
						final BigDecimal bigAmount = new BigDecimal(stripAmountFormatting(String.valueOf(edt_amount.getText())));
						final BigDecimal bigAvailBal = new BigDecimal(stripAmountFormatting(String.valueOf(avlbalance.getText())).trim());
						// compareTo returns 0 for an equal value, so "< 1" rejects both zero and
						// negative amounts; for example, 0.00 is rejected.
						if (bigAmount.compareTo(BigDecimal.ZERO) < 1)
						{
							showTextInputMessageOnUi("Amount should be greater than zero", edt_amount);
							return;
						}
						// Free-text remarks are required when no category is chosen or the
						// category is "More".
						if ((category.equalsIgnoreCase("") || category.equalsIgnoreCase("More")) && String.valueOf(edt_remarks.getText()).equalsIgnoreCase(""))
						{
							showErrorOnUi("Please enter your remarks");
							return;
						}
						if (promoLayout.getVisibility() == View.VISIBLE && edt_promo.getText().toString().equalsIgnoreCase(""))
						{
							showTextInputMessageOnUi("Please enter your Promo Code", edt_promo);
							return;
						}
						if (nickNameLayout.getVisibility() == View.VISIBLE && String.valueOf(edt_benf_nick.getText()).equalsIgnoreCase(""))
						{
							showTextInputMessageOnUi("Beneficiary Nick Name cannot be blank", edt_benf_nick);
							return;
						}

						ScheduleDialogFragment scheduleSheet = new ScheduleDialogFragment();
						// On SUBMIT the three schedule values are stored and validateService runs.
						// Because they are non-empty, the insufficient-balance check is skipped
						// and schedule rows appear in the preview and receipt. Any other action
						// clears them, so a later transfer is not scheduled by mistake.
						scheduleSheet.setListener((action, startDate, frequency, noOfPayments) -> {
							if(action.equalsIgnoreCase("SUBMIT")) {
								scheduled = true;
								scheduleStartDate = startDate;
								scheduleFrequency = frequency;
								scheduleNoOfPayments = noOfPayments;
								validateAndCall("validateService");
								scheduleSheet.dismiss();
							} else {
								scheduled = false;
								scheduleStartDate = "";
								scheduleFrequency = "";
								scheduleNoOfPayments = "";
								scheduleSheet.dismiss();
							}
						});
						// setCancelable(false) means the sheet can close only through its
						// listener, which dismisses it on either action.
						scheduleSheet.setCancelable(false);
						scheduleSheet.show(getActivity().getSupportFragmentManager(), "SCHEDULE");
					}
				}
			});

			transfer_btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if(isClickAllowed()) {
						// Clears any schedule left from an earlier sheet submission so this
						// transfer is immediate and gets the balance check and full receipt.
						scheduled = false;
						scheduleStartDate = "";
						scheduleFrequency = "";
						scheduleNoOfPayments = "";

						validateAndCall("validateService");
					}
				}
			});

			btnManually.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// An empty category makes edt_remarks the narration, preview and receipt
					// remark, and requires its text in validateService.
					category = "";
					remarksLayout.setVisibility(View.VISIBLE);
					edt_remarks.requestFocus();
					InputMethodManager imm = (InputMethodManager)edt_remarks.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edt_remarks, InputMethodManager.SHOW_IMPLICIT);

					friendsLayout.setBackground(null);
					ownAccountLayout.setBackground(null);
					familyLayout.setBackground(null);
					moreLayout.setBackground(null);
					friends.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					own_account.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					family.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					more.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					friendsIcon.setImageResource(R.drawable.ic_friends);
					ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
					familyIcon.setImageResource(R.drawable.ic_family);
					moreIcon.setImageResource(R.drawable.ic_more);

					newLayout.setVisibility(View.GONE);
					try {
						// getIdentifier returns 0 when no drawable matches, hence the imgId > 0
						// guard. For example, chip text "Rent" looks up "drawable/ic_rent", the
						// non-white icon for the now-unselected chip.
						int imgId = getResources().getIdentifier("drawable/" + "ic_" + String.valueOf(newRemarkText.getText()).toLowerCase(), "drawable", getActivity().getPackageName());
						if(imgId > 0) {
							newRemarkIcon.setImageDrawable(getResources().getDrawable(imgId));
						}
					} catch (Exception ex) {
						FirebaseCrashlytics.getInstance().recordException(ex);
					}
				}
			});


			friendsCard.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Choosing a card sets category to the card's own spelling and hides the
					// free-text remarks, so validation no longer requires them.
					category = "Friends";
					remarksLayout.setVisibility(View.GONE);
					// Only the chosen card gets the active gradient and white text; the others are
					// reset so exactly one card looks selected.
					friendsLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
					ownAccountLayout.setBackground(null);
					familyLayout.setBackground(null);
					moreLayout.setBackground(null);
					friends.setTextColor(getResources().getColor(R.color.white));
					own_account.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					family.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					more.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					newRemarkText.setTextColor(getResources().getColor(R.color.edit_textbgdark));

					friendsIcon.setImageResource(R.drawable.ic_friends_white);
					ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
					familyIcon.setImageResource(R.drawable.ic_family);
					moreIcon.setImageResource(R.drawable.ic_more);

					// The custom category chip is hidden and its icon is reset to the plain
					// version, following the same lookup as the manual button.
					newLayout.setVisibility(View.GONE);
					try {
						int imgId = getResources().getIdentifier("drawable/" + "ic_" + String.valueOf(newRemarkText.getText()).toLowerCase(), "drawable", getActivity().getPackageName());
						if(imgId > 0) {
							newRemarkIcon.setImageDrawable(getResources().getDrawable(imgId));
						}
					} catch (Exception ex) {
						FirebaseCrashlytics.getInstance().recordException(ex);
					}
				}
			});



			ownAccountCard.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Sets category "Own Account"; unlike friends and family, its icon keeps the
					// same drawable when selected.
					category = "Own Account";
					remarksLayout.setVisibility(View.GONE);
					friendsLayout.setBackground(null);
					ownAccountLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
					familyLayout.setBackground(null);
					moreLayout.setBackground(null);
					friends.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					own_account.setTextColor(getResources().getColor(R.color.white));
					family.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					more.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					newRemarkText.setTextColor(getResources().getColor(R.color.edit_textbgdark));

					friendsIcon.setImageResource(R.drawable.ic_friends);
					ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
					familyIcon.setImageResource(R.drawable.ic_family);
					moreIcon.setImageResource(R.drawable.ic_more);

					newLayout.setVisibility(View.GONE);
					try {
						int imgId = getResources().getIdentifier("drawable/" + "ic_" + String.valueOf(newRemarkText.getText()).toLowerCase(), "drawable", getActivity().getPackageName());
						if(imgId > 0) {
							newRemarkIcon.setImageDrawable(getResources().getDrawable(imgId));
						}
					} catch (Exception ex) {
						FirebaseCrashlytics.getInstance().recordException(ex);
					}
				}
			});

			familyCard.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Sets category "Family" and shows the white family icon, resetting the other
					// cards as the other card listeners do.
					category = "Family";
					remarksLayout.setVisibility(View.GONE);
					friendsLayout.setBackground(null);
					ownAccountLayout.setBackground(null);
					familyLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
					moreLayout.setBackground(null);
					friends.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					own_account.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					family.setTextColor(getResources().getColor(R.color.white));
					more.setTextColor(getResources().getColor(R.color.edit_textbgdark));
					newRemarkText.setTextColor(getResources().getColor(R.color.edit_textbgdark));

					friendsIcon.setImageResource(R.drawable.ic_friends);
					ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
					familyIcon.setImageResource(R.drawable.ic_family_white);
					moreIcon.setImageResource(R.drawable.ic_more);

					newLayout.setVisibility(View.GONE);
					try {
						int imgId = getResources().getIdentifier("drawable/" + "ic_" + String.valueOf(newRemarkText.getText()).toLowerCase(), "drawable", getActivity().getPackageName());
						if(imgId > 0) {
							newRemarkIcon.setImageDrawable(getResources().getDrawable(imgId));
						}
					} catch (Exception ex) {
						FirebaseCrashlytics.getInstance().recordException(ex);
					}

				}
			});

			moreCard.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// On SUBMIT the chosen category is stored and shown on the custom chip through
					// applyCategory. Any other action only closes the dialog and leaves category
					// as it was.
					RemarkCategoryDialog categoryDialog = new RemarkCategoryDialog();
					categoryDialog.setListener((action, strCategory) -> {
						if(action.equalsIgnoreCase("SUBMIT")) {
							category = strCategory;
							applyCategory(strCategory);
							categoryDialog.dismiss();
						} else {
							categoryDialog.dismiss();
						}
					});
					categoryDialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
				}
			});


			// Checking shows the promo field and focuses it with the keyboard. Unchecking clears
			// the code, so an empty PROMOCODE is sent, and hides the field, so validation stops
			// requiring it.
			chkPromo.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if(isChecked) {
					promoLayout.setVisibility(View.VISIBLE);
					edt_promo.requestFocus();

					InputMethodManager imm = (InputMethodManager)edt_promo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edt_promo, InputMethodManager.SHOW_IMPLICIT);
				} else {
					edt_promo.setText("");
					promoLayout.setVisibility(View.GONE);
				}
			});

			// While checked, the nickname field is visible and must be filled, and the request
			// carries ADD_BEN "Y" with that nickname. Unchecking clears it.
			chkBeneficiary.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if(isChecked) {
					nickNameLayout.setVisibility(View.VISIBLE);
					benf_nick_msg.setVisibility(View.VISIBLE);
				} else {

					edt_benf_nick.setText("");
					nickNameLayout.setVisibility(View.GONE);
					benf_nick_msg.setVisibility(View.GONE);

				}
			});

			edt_creditAc_Sib.addTextChangedListener(new FieldTextWatcher(edt_creditAc_Sib));
			edt_benf_ifsc.addTextChangedListener(new FieldTextWatcher(edt_benf_ifsc));

			modeSpinner = (Spinner) view.findViewById(R.id.modeSpinner);
			debitSpinner = (Spinner) view.findViewById(R.id.debitSpinner);

			// The mode spinner must exist before prefill. prefillFromPayload ends by setting up
			// the debit account spinner with the payload's account or SELECTED_ACC.
			setupTransferModeSpinner();
			prefillFromPayload();

			// On leaving the other-bank account field, the name is cleared and fetched again. This
			// happens only when the IFSC has exactly 11 characters, the account is non-empty,
			// option1 is checked and resumed is still true.
			edt_creditAc_Oth.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(!hasFocus)
					{
						if(String.valueOf(edt_benf_ifsc.getText()).length() == 11 &&
								!String.valueOf(edt_creditAc_Oth.getText()).isEmpty() &&
								option1.isChecked() && resumed )
						{
							edt_benf_name_Oth.setText("");
							validateAndCall("getUpiAccountName");
						}
					}
				}

			});

			// In app mode "L" the type choice is hidden and fixed from TRF_TYPE. "WITHIN" selects
			// option2, and any other value or a missing key selects option1.
			if(AppState.appMode.equalsIgnoreCase("L")) {
				tran_type.setVisibility(View.GONE);
				if(getArguments().containsKey("TRF_TYPE")
						&& getArguments().getString("TRF_TYPE").equalsIgnoreCase("WITHIN")) {
					option2.setChecked(true);
					option1.setChecked(false);
				} else {
					option2.setChecked(false);
					option1.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onAccountChanged(HashMap<String, String> allAccount) {
		try {

			String details = "";

			debitAcType = "";

			for(Map.Entry<String, String> acc : allAccount.entrySet()){
				if (acc.getKey().equalsIgnoreCase(String.valueOf(edt_debitAc.getText()))) {
					details = allAccount.get(acc.getKey());
					String[] fields = details.split("@@@");
					debitAcType = fields[5];
					flagP2A = fields[6];
					break;
				}
			}

			validateAndCall("getAccountBalance");

		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	@Override
	public void onServiceResponse(String api, JSONObject object) {
		// Every reply is dropped with a session-expired message once the user is no longer logged
		// in.
		if (!AppState.isLoggedIn()) {
			showSessionExpiredOnUi();
			return;
		}

		// A balance reply ends the initial phase, so the watchers start their lookups. When the
		// screen was opened with PAYLOAD or IB, it continues the prefill: getIfsc for an
		// other-bank beneficiary whose bank name is not shown yet, or validateTpAc for an in-bank
		// one whose name is hidden.
		if (api.equalsIgnoreCase("getAccountBalance")) {
			if(hasError()) {
				showErrorOnUi(getErrorMessage());
			} else {
				getActivity().runOnUiThread(() -> {
					isInitial = false;
					balanceLayout.setVisibility(View.VISIBLE);
					avlbalance.setText(" ` " + formatAmount(String.valueOf(object.get("AvailBal"))));

					if (((getArguments().getString("PAYLOAD") != null) || (getArguments().getString("IB") != null)) && option1.isChecked() && ifsc_bank.getVisibility() == View.GONE) {
						validateAndCall("getIfsc");
					} else if (((getArguments().getString("PAYLOAD") != null) || (getArguments().getString("IB") != null)) && option2.isChecked() && siblingNameLayout.getVisibility() == View.GONE) {
						validateAndCall("validateTpAc");
					}

				});
			}
		} else if (api.equalsIgnoreCase("getIfsc")) {
			// IFSC lookup errors appear on the IFSC field itself.
			if(hasError()) {
				showTextInputMessageOnUi(getErrorMessage(), edt_benf_ifsc);
			} else {
				getActivity().runOnUiThread(() -> {
					final JSONArray records = ((JSONArray) object.get("IFSCLIST"));
					if(records != null) {
						if (records.size() > 0) {
							// only the first match is shown
							JSONObject records_obj = (JSONObject) records.get(0);
							ifsc_bank.setText(String.valueOf(records_obj.get("BANK_NAME")));
							ifsc_bank.setVisibility(View.VISIBLE);
							edt_amount.requestFocus();
						}
					}


					// Once the bank is known, a non-empty account triggers the name lookup, except
					// right after a payload prefill, which keeps the prefilled name and only
					// clears the flag.
					if(!String.valueOf(edt_creditAc_Oth.getText()).isEmpty()) {
						if(!prefillPending) {
							edt_benf_name_Oth.setText("");
							validateAndCall("getUpiAccountName");
						} else {
							prefillPending = false;
						}
					}


				});
			}
		} else if (api.equalsIgnoreCase("validateTpAc")) {
			// These are reset before reading the reply so that a failed lookup carries no scheme
			// or loan limit over from an earlier beneficiary. The scheme fields are set on the
			// calling thread and the view updates run on the UI thread.
			creditAcType = "";
			creditSchemeType = "";
			loanBalance = "";

			if(hasError()) {
				showErrorOnUi(getErrorMessage());
			} else {
				if (object.containsKey("SCHEME_CODE"))
				{
					creditAcType = (String) object.get("SCHEME_CODE");
				}
				if (object.containsKey("SCHEME_TYPE"))
				{
					creditSchemeType = (String) object.get("SCHEME_TYPE");
				}

				getActivity().runOnUiThread(() -> {
					if (object.containsKey("CUST_NAME")) {
						siblingNameLayout.setVisibility(View.VISIBLE);
						edt_benf_name_Sib.setText(String.valueOf(object.get("CUST_NAME")));
						edt_amount.requestFocus();
					}

					if (object.containsKey("SCHEME_TYPE")) {
						// Only LAA scheme replies with CLEAR_BAL set a loan limit; for example,
						// "-25000" is stored as "25000".
						if (String.valueOf(object.get("SCHEME_TYPE")).equalsIgnoreCase("LAA") && object.containsKey("CLEAR_BAL")) {
							loanBalance = String.valueOf(object.get("CLEAR_BAL")).replace("-", "");
						}
					}

					// In mobile mode the reply's account number fills the in-bank account field.
					// That field's watcher acts only when payMode is "A", so this does not start
					// another lookup.
					if (payMode.equalsIgnoreCase("M")) {
						edt_creditAc_Sib.setText(String.valueOf(object.get("ACCOUNT_NUMBER")));
					}
				});
			}
		} else if (api.equalsIgnoreCase("validateService")) {
			// A blocked or locked MPIN, matched case-insensitively in errorMessage, is handled
			// first. Errors outside flowStep "3", and step-3 errors that are not final, are shown
			// as messages. A final step-3 error closes the dialog and still produces a receipt and
			// result event.
			if(hasError()) {
				if(object.containsKey("errorMessage") && (String.valueOf(object.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(object.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
					showMpinBlockedOnUi();
				} else if (!flowStep.equalsIgnoreCase("3")) {
					showErrorOnUi(getErrorMessage());
				} else if (!isFinalResponse()) {
					if (flowStep.equalsIgnoreCase("3")) {
						showErrorOnUi(getErrorMessage());
					} else {
						showErrorOnUi(getErrorMessage());
					}
				} else {
					dismissActiveDialog();
					String ccNumber = "";
					String resultMessage = "";
					if (object.containsKey("ccNumber")) ccNumber = String.valueOf(object.get("ccNumber"));

					if (object.containsKey("responseCode"))
					{
						dateTme = "";
						success_ref = "";
						txn_id = "";
						if (object.containsKey("TranDate"))
						{
							dateTme = String.valueOf(object.get("TranDate"));
						}

						// Only responseCode "P" parses RefNo for the transaction id, message and
						// reference. Any other code uses the error message and leaves the ids
						// empty.
						if (String.valueOf(object.get("responseCode")).equalsIgnoreCase("P"))
						{
							if (object.containsKey("RefNo"))
							{
								String ref = String.valueOf(object.get("RefNo"));
								// RefNo is read as "<transaction id> ~ <message>" with an optional
								// "@@@<reference id>" after the message, as the other transfers'
								// receipts read it. The part after " ~ " is required here. For
								// example, "R1 ~ Done@@@T9" gives transaction id R1, message Done
								// and reference id T9.
								String[] refarr = ref.split(" ~ ");
								txn_id = refarr[0];
								String[] refarrtff = refarr[1].split("@@@");
								resultMessage = refarrtff[0];
								if (refarrtff.length > 1)
								{
									success_ref = refarrtff[1];
								}
							}
						} else
						{
							resultMessage = getErrorMessage();
						}
						// buildReceiptRows replaces the preview rows in list, so the result event
						// carries the receipt rows.
						buildReceiptRows(dateTme, txn_id, success_ref, String.valueOf(object.get("responseCode")));
						showTransactionResult(String.valueOf(object.get("responseCode")), resultMessage, ccNumber);
					} else
					{
						dateTme = "";
						success_ref = "";
						txn_id = "";
						if (object.containsKey("TranDate"))
						{
							dateTme = String.valueOf(object.get("TranDate"));
						}

						// A final error with no responseCode is reported as status "F", with the
						// date only if TranDate was sent.
						buildReceiptRows(dateTme, txn_id, success_ref, "F");
						showTransactionResult("F", getErrorMessage(), ccNumber);
					}
				}
			} else {
				// On success, flowStep "1" builds the preview rows and shows them in the confirm
				// sheet. "2" hands the reply to handleFrmNextStepTxnOnUi, and any other step is
				// the final result.
				if (flowStep.equalsIgnoreCase("1")) {
					buildPreviewRows();
					showConfirmSheetOnUi(list, object, false, false, api, "TRANSACTION");
				} else if (flowStep.equalsIgnoreCase("2")) {
					handleFrmNextStepTxnOnUi(object, api);
				} else {
					dismissActiveDialog();
					String ccNumber = "";
					if (object.containsKey("ccNumber")) {
						ccNumber = String.valueOf(object.get("ccNumber"));
					}

					// The final success needs both TranDate and RefNo. The message shown is the
					// part of RefNo after " ~ " and before any "@@@". Without both fields,
					// showError reports a failed request.
					if (object.containsKey("TranDate") && object.containsKey("RefNo")) {
						dateTme = String.valueOf(object.get("TranDate"));

						String ref = String.valueOf(object.get("RefNo"));
						String[] refarr = ref.split(" ~ ");
						txn_id = refarr[0];
						String[] refarrtff = refarr[1].split("@@@");
						if (refarrtff.length > 1) {
							success_ref = refarrtff[1];
						}
						buildReceiptRows(dateTme, txn_id, success_ref, String.valueOf(object.get("responseCode")));
						showTransactionResult(String.valueOf(object.get("responseCode")), refarrtff[0], ccNumber);
					} else {
						showError(AppConstants.MSG_REQUEST_FAILED);
					}
				}
			}
		} else if(api.equalsIgnoreCase("getUpiAccountName")) {
			// A failed name lookup only moves focus to the other-bank name field so the user can
			// type the name. A success fills it only with a non-empty successMessage.
			if(hasError()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						edt_benf_name_Oth.requestFocus();

					}
				});
			} else {
				getActivity().runOnUiThread(() -> {
					if (object.containsKey("successMessage") && !String.valueOf(object.get("successMessage")).isEmpty())
					{
						edt_benf_name_Oth.setText(String.valueOf(object.get("successMessage")));
						edt_benf_name_Oth.requestFocus();
					}
				});
			}
		} else if (api.equalsIgnoreCase("generateFinTxnOtp") && hasError()) {
			showErrorOnUi(getErrorMessage());
		}
	}

	@Override
	public void handleOtpAction(String action) {}

	/**
	 * Marks the transaction and session data in AppState as stale and picks the title from the
	 * status: "S" is success, "P" is pending, anything else is failure. It then logs the analytics
	 * event and posts a sticky PaymentResultEvent. Callers pass the result message as the second
	 * argument. The summary joins fields with "#@#": debit "1234 5678", amount "500", date "D", id
	 * "R1", no card number and no schedule give "FUND_TRF#@#12345678#@#500#@#D#@#R1#@##@#false".
	 */
	public final void showTransactionResult(String txnStatus, String mobileNbr, String ccNumber) {
		AppState.transactionListsStale=true;
		AppState.sessionDataStale=true;
		String title = txnStatus.equalsIgnoreCase("S")? "Successful!!" : (txnStatus.equalsIgnoreCase("P"))? "Pending!" : "Sorry Try Again!";
		logTransactionEvent(txnStatus);
		EventBus.getDefault().postSticky(new PaymentResultEvent(
				serviceCode,
				txnStatus,
				title,
				mobileNbr,
				list,
				true,
				"FUND_TRF#@#" + String.valueOf(edt_debitAc.getText()).replace(" ", "") + "#@#" + edt_amount.getText() + "#@#" + dateTme + "#@#" + txn_id + "#@#" + ccNumber + "#@#" + scheduled,
				receiptalllist));
	}

	/**
	 * Reads the NUMBER column of the first row for the picked contact and keeps only digits, then
	 * the last ten of them. For example, "+91 98765 43210" becomes "919876543210" and then
	 * "9876543210". Setting the text runs the mobile watcher, which starts validateTpAc once the
	 * first balance has arrived. Any failure is recorded and the cursor is closed in finally.
	 */
	public final void onContactPicked(Intent data) {

		Cursor cursor = null;
		try {
			String phoneNumber;
			final String pNumber;
			Uri uri = data.getData();
			cursor = getContext().getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			phoneNumber = cursor.getString(phoneIndex);

			phoneNumber = phoneNumber.replaceAll("\\D","");
			pNumber = (phoneNumber.length() > 10)? phoneNumber.substring((phoneNumber.length() - 10), phoneNumber.length()) : phoneNumber;
			edt_creditMobContact.setText(pNumber);
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public final void setupTransferModeSpinner() {

		// Offers IMPS, selected first, and NEFT, both with empty values. The field shows the item
		// title that the listener reads back from the chosen row.
		ArrayList<SpinnerItem> modeListItems = new ArrayList<>();

		SpinnerItem imps = new SpinnerItem();
		imps.setTitle("IMPS");
		imps.setValue("");
		imps.setSelected(true);

		modeListItems.add(imps);

		SpinnerItem neft = new SpinnerItem();
		neft.setTitle("NEFT");
		neft.setValue("");
		neft.setSelected(false);

		modeListItems.add(neft);

		SpinnerItemAdapter spinnerAdapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, modeListItems);
		modeSpinner.setAdapter(spinnerAdapter);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				final String selection = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
				edt_transferMode.setText(selection);

				// The card-payment choice is offered only when creditCardPaymentEnabled is set, the debit account's
				// flagP2A is not "Y", and IMPS is selected. The request builder adds
				// CREDITCARD_PAYMENT under the same rule.
				if (AppState.creditCardPaymentEnabled && !flagP2A.equalsIgnoreCase("Y") && selection.equalsIgnoreCase("IMPS")) {
					creditCardPayLayout.setVisibility(View.VISIBLE);
				} else {
					creditCardPayLayout.setVisibility(View.GONE);
				}

				// Marks only the chosen position as selected and redraws, so the adapter shows a
				// single selected item.
				for(int i = 0; i < modeListItems.size(); i++) {
					if(position == i) {
						modeListItems.get(position).setSelected(true);
					} else {
						modeListItems.get(i).setSelected(false);
					}
				}
				spinnerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(final AdapterView<?> adapterView) {}
		});

		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			float density = metrics.density;

			// Sets the dropdown width to half the screen width minus 42dp. For example, 1080px at
			// density 2.75 gives 540 − 115.5 = 424.5, cast to 424. Any failure is recorded and the
			// default width is kept.
			int dropDownWidth = (int) (width / 2 - density * 42.0F);
			modeSpinner.setDropDownWidth(dropDownWidth);
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}

		setSpinnerPopupHeight(modeSpinner);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// An IFSC picked in the search screen is written to the field. Its watcher then starts
		// getIfsc when the code has 11 characters and the initial phase is over.
		if(requestCode == AppConstants.IFSC_SEARCH_REQUEST) {
			if(resultCode == Activity.RESULT_OK) {
				edt_benf_ifsc.setText(data.getStringExtra("DATA"));
			}
		} else {
			// A contact result is used only when it returned RESULT_OK with CONTACT_REQUEST_CODE;
			// canceled picks are ignored.
			if (resultCode == Activity.RESULT_OK
					&& requestCode == CONTACT_REQUEST_CODE)
			{
				onContactPicked(data);
			}
		}
	}

	public final void prefillFromPayload() {
		String payload = getArguments().getString("PAYLOAD");
		String defaultAccount = "";
		if (payload != null)
		{
			final String[] valueAttay = getArguments().getString("PAYLOAD").split("@@@");
			String payloadServiceCode = valueAttay[0];
			defaultAccount = valueAttay[1];
			String accountNumber = valueAttay[2];
			String ifsc = valueAttay[3].trim();
			String amount = valueAttay[4];
			String prefillCategory = valueAttay.length > 5 ? valueAttay[5] : "";
			String beneficiaryName;
			if (valueAttay.length > 7) {
				beneficiaryName = valueAttay[7];
			} else {
				beneficiaryName = "";
			}
			// In-bank codes fill the account and name and hide the mode section. The IMPS, NEFT
			// and RTGS codes select the other-bank entry with that mode. An unrecognized code
			// leaves the transfer type and credit fields unchanged.
			if (payloadServiceCode.equalsIgnoreCase("TPACQTRF") || payloadServiceCode.equalsIgnoreCase("TPACLTRF"))
			{
				option2.setChecked(true);
				edt_creditAc_Sib.setText(accountNumber);
				edt_transferMode.setText("");
				edt_benf_name_Sib.setText(beneficiaryName);
				transferLayout.setVisibility(View.GONE);
				dummyView.setVisibility(View.GONE);
			} else if (payloadServiceCode.equalsIgnoreCase("IMPSP2AQFTRF") || payloadServiceCode.equalsIgnoreCase("IMPSP2AQTRF"))
			{
				option1.setChecked(true);
				edt_creditAc_Oth.setText(accountNumber);
				edt_benf_ifsc.setText(ifsc);
				edt_transferMode.setText("IMPS");
				edt_benf_name_Oth.setText(beneficiaryName);
				transferLayout.setVisibility(View.VISIBLE);
			} else if (payloadServiceCode.equalsIgnoreCase("NEFTQTRF"))
			{
				option1.setChecked(true);
				edt_creditAc_Oth.setText(accountNumber);
				edt_benf_ifsc.setText(ifsc);
				edt_transferMode.setText("NEFT");
				edt_benf_name_Oth.setText(beneficiaryName);
				transferLayout.setVisibility(View.VISIBLE);
			} else if (payloadServiceCode.equalsIgnoreCase("RTGSQTRF"))
			{
				option1.setChecked(true);
				edt_creditAc_Oth.setText(accountNumber);
				edt_benf_ifsc.setText(ifsc);
				edt_transferMode.setText("RTGS");
				edt_benf_name_Oth.setText(beneficiaryName);
				transferLayout.setVisibility(View.VISIBLE);
			}
			// The amount is set after the type switch because checking a different type runs the
			// tran_type listener, which clears edt_amount.
			edt_amount.setText(amount);
			applyCategoryPrefill(prefillCategory);
			prefillPending = true;

		} else if(getArguments().containsKey("SELECTED_ACC")) {
			defaultAccount = getArguments().getString("SELECTED_ACC");
		}

		setupCcaAccountSpinner(debitAcLayout, edt_debitAc, debitSpinner, defaultAccount);

	}

	/**
	 * Highlights the custom chip and resets the four fixed cards. It then shows a display label,
	 * renaming Gift, Bill Payment and Loan, and loads the white icon. For example, "Bill Payment"
	 * shows "Bill Pay" and looks up "ic_bill_payment_white". A missing icon leaves the current
	 * one.
	 */
	public final void applyCategory(String strCategory) {
		newLayout.setVisibility(View.VISIBLE);
		remarksLayout.setVisibility(View.GONE);
		friendsLayout.setBackground(null);
		ownAccountLayout.setBackground(null);
		familyLayout.setBackground(null);
		moreLayout.setBackground(null);
		newRemarkLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
		friends.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		own_account.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		family.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		more.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		newRemarkText.setTextColor(getResources().getColor(R.color.white));

		friendsIcon.setImageResource(R.drawable.ic_friends);
		familyIcon.setImageResource(R.drawable.ic_family);
		ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
		moreIcon.setImageResource(R.drawable.ic_more);

		try {

			if(strCategory.equalsIgnoreCase("Gift")) {
				newRemarkText.setText("Gift/Donations");
			} else if(strCategory.equalsIgnoreCase("Bill Payment")) {
				newRemarkText.setText("Bill Pay");
			} else if(strCategory.equalsIgnoreCase("Loan")) {
				newRemarkText.setText("Loan repay");
			} else {
				newRemarkText.setText(strCategory);
			}

			String icnName = strCategory.replace(" ", "_").toLowerCase();
			int imgId = getResources().getIdentifier("drawable/" + "ic_" + icnName + "_white", "drawable", getActivity().getPackageName());
			if(imgId > 0) {
				newRemarkIcon.setImageDrawable(getResources().getDrawable(imgId));
			}
		} catch(Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	public final void applyCategoryPrefill(String prefillCategory) {
		// Matching is case-insensitive because the category is uppercased. Listed categories go to
		// the custom chip. The three fixed cards are chosen through performClick, whose listener
		// then sets category to that card's own spelling. Anything else, including an empty
		// string, becomes free-text remarks and leaves category unchanged.
		switch (prefillCategory.toUpperCase()) {
			case "INVESTMENT":
			case "TRAVEL":
			case "MISC EXPENSE":
			case "BUSINESS":
			case "BILL PAYMENT":
			case "FOOD":
			case "GIFT":
			case "LEND":
			case "LOAN":
			case "RENT":
			case "CREDIT CARD":
				remarksLayout.setVisibility(View.GONE);
				category = prefillCategory;
				applyCategory(prefillCategory);
				break;
			case "OWN ACCOUNT":
				remarksLayout.setVisibility(View.GONE);
				category = prefillCategory;
				ownAccountCard.performClick();
				break;
			case "FRIENDS":
				category = prefillCategory;
				friendsCard.performClick();
				break;
			case "FAMILY":
				remarksLayout.setVisibility(View.GONE);
				category = prefillCategory;
				familyCard.performClick();
				break;
			default:
				remarksLayout.setVisibility(View.VISIBLE);
				edt_remarks.setText(prefillCategory);
				break;
		}
	}

	public final void buildPreviewRows()
	{
		// Builds the confirm-sheet rows in this order: From, To, IFSC and bank name or an optional
		// contact number with this bank's name, amount (marked with AMT), card payment if shown,
		// remarks, then the schedule when all three values are set.
		list.clear();
		HashMap<String, String> map = new HashMap<>();
		map.put("LABEL", getResources().getString(R.string.from) + ":");
		map.put("VALUE", String.valueOf(edt_debitAc.getText()));
		map.put("HINT", String.valueOf(debitAcLayout.getHint()));
		list.add(map);

		HashMap<String, String> map1 = new HashMap<>();
		map1.put("LABEL", getResources().getString(R.string.to) + ":");
		if (option1.isChecked())
		{

			map1.put("VALUE", String.valueOf(edt_creditAc_Oth.getText()));
			map1.put("HINT", String.valueOf(edt_benf_name_Oth.getText()));
		} else if (option2.isChecked())
		{
			// In mobile mode the in-bank account came from the server, so only its last four
			// digits are shown. For example, "1234567890123456" becomes "XXXX3456"; a value of
			// four or fewer characters is appended whole.
			if(payMode.equalsIgnoreCase("M")) {
				String strNbr = String.valueOf(edt_creditAc_Sib.getText());
				String value = "XXXX" + (String.valueOf(edt_creditAc_Sib.getText()).length() > 4 ? strNbr.substring(strNbr.length() - 4, strNbr.length()) : strNbr);
				map1.put("VALUE", value);
			} else {
				map1.put("VALUE", String.valueOf(edt_creditAc_Sib.getText()));
			}
			map1.put("HINT", String.valueOf(edt_benf_name_Sib.getText()));
		}

		list.add(map1);

		if (option1.isChecked())
		{

			HashMap<String, String> map2 = new HashMap<>();
			map2.put("LABEL", "");
			map2.put("VALUE", String.valueOf(edt_benf_ifsc.getText()));
			map2.put("HINT", getResources().getString(R.string.ifsccode));

			list.add(map2);

			HashMap<String, String> map3 = new HashMap<>();
			map3.put("LABEL", "");
			map3.put("VALUE", String.valueOf(ifsc_bank.getText()));
			map3.put("HINT", getResources().getString(R.string.debit_bank));
			list.add(map3);

		}
		else
		{
			if(payMode.equalsIgnoreCase("M")) {
				HashMap<String, String> map2 = new HashMap<>();
				map2.put("LABEL", getResources().getString(R.string.pay_contactNum));
				map2.put("VALUE", String.valueOf(edt_creditMobContact.getText()).replace(" ",""));
				list.add(map2);
			}

			HashMap<String, String> map3 = new HashMap<>();
			map3.put("LABEL", "");
			map3.put("VALUE", AppConstants.BANK_NAME);
			map3.put("HINT", getResources().getString(R.string.debit_bank));
			list.add(map3);
		}

		HashMap<String, String> map4 = new HashMap<>();
		map4.put("LABEL", getResources().getString(R.string.amount) + ":");
		map4.put("VALUE", stripAmountFormatting(String.valueOf(edt_amount.getText())));
		map4.put("AMT", "1");
		list.add(map4);

		if (creditCardPayLayout.getVisibility() == View.VISIBLE){
			HashMap<String, String> map5 = new HashMap<>();
			map5.put("LABEL", getResources().getString(R.string.lblCreditCardPayment));
			map5.put("VALUE", creditCardPayYes.isChecked() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));
			list.add(map5);
		}

		HashMap<String, String> map6 = new HashMap<>();
		map6.put("LABEL", getResources().getString(R.string.remarks) + ":");
		// The remark row shows the category when one is chosen, otherwise the typed remarks,
		// matching the NARRATION that is sent.
		if (category.equalsIgnoreCase("")) {
			map6.put("VALUE", String.valueOf(edt_remarks.getText()));
		} else {
			map6.put("VALUE", category);
		}

		list.add(map6);

		if (!scheduleStartDate.equalsIgnoreCase("") && !scheduleFrequency.equalsIgnoreCase("") && !scheduleNoOfPayments.equalsIgnoreCase("")) {

			HashMap<String, String> map11 = new HashMap<>();
			map11.put("LABEL", getResources().getString(R.string.schedule_start_date) + ":");
			map11.put("VALUE", scheduleStartDate);
			list.add(map11);

			HashMap<String, String> map12 = new HashMap<>();
			map12.put("LABEL", getResources().getString(R.string.frequency) + ":");
			map12.put("VALUE", scheduleFrequency);
			list.add(map12);

			HashMap<String, String> map13 = new HashMap<>();
			map13.put("LABEL", getResources().getString(R.string.noof_payments) + ":");
			map13.put("VALUE", scheduleNoOfPayments);
			list.add(map13);
		}

	}

	public final void buildReceiptRows(String dateTme, String txn_id, String success_ref,
								  String txnStatus)
	{
		// Rebuilds list for the result screen: amount (with DTL when a date exists), masked From,
		// To, IFSC, any schedule, transaction id and reference when present, then the status row.
		// "S" gives successful, "P" pending and anything else failed.
		list.clear();
		HashMap<String, String> map = new HashMap<>();
		map.put("LABEL", getResources().getString(R.string.amount) + ":");
		map.put("VALUE", stripAmountFormatting(String.valueOf(edt_amount.getText())));
		map.put("AMT", "1");
		if (!dateTme.equalsIgnoreCase(""))
		{
			map.put("DTL", dateTme);
		}
		list.add(map);

		HashMap<String, String> map1 = new HashMap<>();
		map1.put("LABEL", getResources().getString(R.string.from) + ":");
		// A debit account of 16 or more characters is masked to its last four. For example,
		// "1234567812345678" becomes "XXXX XXXX XXXX 5678".
		if (String.valueOf(edt_debitAc.getText()).length() >= 16)
		{
			String strfinal = "XXXX XXXX XXXX "
					+ String.valueOf(edt_debitAc.getText()).substring(String.valueOf(edt_debitAc.getText()).length() - 4);
			map1.put("VALUE", strfinal);
		} else
		{
			map1.put("VALUE", String.valueOf(edt_debitAc.getText()));
		}
		map1.put("HINT", String.valueOf(debitAcLayout.getHint()));
		list.add(map1);

		HashMap<String, String> map2 = new HashMap<>();
		map2.put("LABEL", getResources().getString(R.string.to) + ":");
		if (option1.isChecked())
		{

			map2.put("VALUE", String.valueOf(edt_creditAc_Oth.getText()));
			map2.put("HINT", String.valueOf(edt_benf_name_Oth.getText()));
		} else if (option2.isChecked())
		{
			if(payMode.equalsIgnoreCase("M")) {
				String strNbr = String.valueOf(edt_creditAc_Sib.getText());
				String value = "XXXX" + (String.valueOf(edt_creditAc_Sib.getText()).length() > 4 ? strNbr.substring(strNbr.length() - 4, strNbr.length()) : strNbr);
				map2.put("VALUE", value);
			} else {
				map2.put("VALUE", String.valueOf(edt_creditAc_Sib.getText()));
			}
			map2.put("HINT", String.valueOf(edt_benf_name_Sib.getText()));
		}

		list.add(map2);

		if (option1.isChecked())
		{
			HashMap<String, String> map3 = new HashMap<>();
			map3.put("LABEL", "");
			map3.put("VALUE", String.valueOf(edt_benf_ifsc.getText()));
			map3.put("HINT", getResources().getString(R.string.ifsccode));
			list.add(map3);
		}

		if (!scheduleStartDate.equalsIgnoreCase("") && !scheduleFrequency.equalsIgnoreCase("") && !scheduleNoOfPayments.equalsIgnoreCase("")) {

			HashMap<String, String> map3 = new HashMap<>();
			map3.put("LABEL", getResources().getString(R.string.schedule_start_date) + ":");
			map3.put("VALUE", scheduleStartDate);
			list.add(map3);

			HashMap<String, String> map4 = new HashMap<>();
			map4.put("LABEL", getResources().getString(R.string.frequency) + ":");
			map4.put("VALUE", scheduleFrequency);
			list.add(map4);

			HashMap<String, String> map5 = new HashMap<>();
			map5.put("LABEL", getResources().getString(R.string.noof_payments) + ":");
			map5.put("VALUE", scheduleNoOfPayments);
			list.add(map5);
		}

		if (!txn_id.equalsIgnoreCase(""))
		{
			HashMap<String, String> map4 = new HashMap<>();
			map4.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
			map4.put("VALUE", txn_id);
			list.add(map4);
		}

		if (!success_ref.equalsIgnoreCase(""))
		{
			HashMap<String, String> map5 = new HashMap<>();
			map5.put("LABEL", getResources().getString(R.string.reference_id) + ":");
			map5.put("VALUE", success_ref);
			list.add(map5);
		}

		HashMap<String, String> map6 = new HashMap<>();
		map6.put("LABEL", getResources().getString(R.string.transaction_status));
		if (txnStatus.equalsIgnoreCase("S"))
		{
			map6.put("VALUE", getResources().getString(R.string.successful));
		} else if (txnStatus.equalsIgnoreCase("P"))
		{
			map6.put("VALUE", getResources().getString(R.string.pending));
		} else
		{
			map6.put("VALUE", getResources().getString(R.string.failed));
		}
		list.add(map6);

		receiptalllist.clear();

		// The detailed receipt is built only for immediate transfers, that is, when all three
		// schedule strings are empty.
		if (scheduleStartDate.equalsIgnoreCase("") && scheduleFrequency.equalsIgnoreCase("") && scheduleNoOfPayments.equalsIgnoreCase("")) {


			HashMap<String, String> mapa = new HashMap<>();
			mapa.put("LABEL", "Sender Name");
			mapa.put("VALUE", AppState.getCustomerName());
			receiptalllist.add(mapa);

			HashMap<String, String> mapa1 = new HashMap<>();
			mapa1.put("LABEL", "From Account");
			if (String.valueOf(edt_debitAc.getText()).length() >= 16) {
				String strfinal = "XXXX XXXX XXXX "
						+ String.valueOf(edt_debitAc.getText()).substring(String.valueOf(edt_debitAc.getText()).length() - 4);
				mapa1.put("VALUE", strfinal);
			} else {
				mapa1.put("VALUE", String.valueOf(edt_debitAc.getText()));
			}
			receiptalllist.add(mapa1);

			HashMap<String, String> mapa2 = new HashMap<>();
			mapa2.put("LABEL", "Beneficiary Name");
			if (option1.isChecked()) {

				mapa2.put("VALUE", String.valueOf(edt_benf_name_Oth.getText()));
			} else if (option2.isChecked()) {
				mapa2.put("VALUE", String.valueOf(edt_benf_name_Sib.getText()));
			}
			receiptalllist.add(mapa2);

			HashMap<String, String> mapa3 = new HashMap<>();
			mapa3.put("LABEL", "Account Number");
			if (option1.isChecked()) {

				mapa3.put("VALUE", String.valueOf(edt_creditAc_Oth.getText()));
			} else if (option2.isChecked()) {
				mapa3.put("VALUE", String.valueOf(edt_creditAc_Sib.getText()));
			}
			receiptalllist.add(mapa3);

			// IFSC and transfer mode rows apply only to other-bank transfers.
			if (option1.isChecked()) {
				HashMap<String, String> map7 = new HashMap<>();
				map7.put("LABEL", "IFSC");
				map7.put("VALUE", String.valueOf(edt_benf_ifsc.getText()));
				receiptalllist.add(map7);

				HashMap<String, String> map12 = new HashMap<>();
				map12.put("LABEL", "Mode Of Transfer");
				map12.put("VALUE", String.valueOf(edt_transferMode.getText()));
				receiptalllist.add(map12);
			}

			HashMap<String, String> mapa4 = new HashMap<>();
			mapa4.put("LABEL", "Amount");
			// This row uses the amount text as entered, while list uses the stripped amount.
			mapa4.put("VALUE", String.valueOf(edt_amount.getText()));
			receiptalllist.add(mapa4);

			if (creditCardPayLayout.getVisibility() == View.VISIBLE){
				HashMap<String, String> map5b = new HashMap<>();
				map5b.put("LABEL", getResources().getString(R.string.lblCreditCardPayment));
				map5b.put("VALUE", creditCardPayYes.isChecked() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));
				receiptalllist.add(map5b);
			}

			HashMap<String, String> mapb = new HashMap<>();
			mapb.put("LABEL", "Remarks");
			if (category.equalsIgnoreCase("")) {
				mapb.put("VALUE", String.valueOf(edt_remarks.getText()));
			} else {
				mapb.put("VALUE", category);
			}
			receiptalllist.add(mapb);

			if (!txn_id.equalsIgnoreCase("")) {
				HashMap<String, String> mapc = new HashMap<>();
				mapc.put("LABEL", "Transaction ID");
				mapc.put("VALUE", txn_id);
				receiptalllist.add(mapc);
			}

			if (!success_ref.equalsIgnoreCase("")) {
				HashMap<String, String> mapd = new HashMap<>();
				mapd.put("LABEL", "Reference ID");
				mapd.put("VALUE", success_ref);
				receiptalllist.add(mapd);
			}

			if (!dateTme.equalsIgnoreCase("")) {
				HashMap<String, String> mape = new HashMap<>();
				mape.put("LABEL", "Transaction Date");
				mape.put("VALUE", dateTme);
				receiptalllist.add(mape);
			}

			HashMap<String, String> mapg = new HashMap<>();
			mapg.put("LABEL", "Transaction Status");
			if (txnStatus.equalsIgnoreCase("S")) {
				mapg.put("VALUE", "Successful");
			} else if (txnStatus.equalsIgnoreCase("P")) {
				mapg.put("VALUE", "Pending");
			} else {
				mapg.put("VALUE", "Failed");
			}

			receiptalllist.add(mapg);

			// The FOOTER entry carries no label or value; it marks the end of the receipt rows.
			HashMap<String, String> map8b = new HashMap<>();
			map8b.put("FOOTER", "1");
			receiptalllist.add(map8b);
		}
	}

	/**
	 * Shows a non-cancelable alert on the UI thread. OK posts a sticky ServiceCodeEvent with this
	 * screen's serviceCode. If the dialog cannot be built, for example after the activity is gone,
	 * the exception is recorded.
	 */
	public void showError(String message) {
		try {
			getActivity().runOnUiThread(() -> {
				Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
						.setTitle(getResources().getString(R.string.app_name))
						.setMessage(message)
						.setPositiveButton("OK", (dialogInterface, i) -> EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode)))
						.setCancelable(false)
						.show();
				// FLAG_SECURE keeps the dialog out of screenshots and recents while secureDialogs is
				// set.
				if (AppState.secureDialogs) {
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
				}
			});
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	/**
	 * Runs the checks for the given service name. The first failing check shows its message and
	 * returns without a request. Names with no checks, and names whose checks all pass, go to
	 * requestService.
	 */
	public final void validateAndCall(String type)
	{

		if (type.equalsIgnoreCase("getAccountBalance")) {
			if (edt_debitAc.getText().toString().equalsIgnoreCase("")) {
				showTextInputMessageOnUi("Please Select Debit Account", edt_debitAc);
				return;
			}
		} else if (type.equalsIgnoreCase("getIfsc")) {

			if (option1.isChecked() && String.valueOf(edt_benf_ifsc.getText()).equalsIgnoreCase("")) {
				showTextInputMessageOnUi("IFSC cannot be blank", edt_benf_ifsc);
				return;
			}
			if (option1.isChecked() && String.valueOf(edt_benf_ifsc.getText()).length() < 11) {
				showTextInputMessageOnUi("Invalid IFSC code", edt_benf_ifsc);
				return;
			}
		} else if (type.equalsIgnoreCase("validateTpAc")) {

			// Account mode requires at least 5 characters and mobile mode at least 10. The
			// watchers normally call this only at 16 and 10 characters, so these checks matter
			// when other callers trigger the lookup.
			if (option2.isChecked() && String.valueOf(edt_creditAc_Sib.getText()).equalsIgnoreCase("") && payMode.equalsIgnoreCase("A"))
			{
				showTextInputMessageOnUi("Account Number cannot be blank", edt_creditAc_Sib);
				return;
			}
			if (option2.isChecked() && String.valueOf(edt_creditAc_Sib.getText()).length() < 5 && payMode.equalsIgnoreCase("A"))
			{
				showTextInputMessageOnUi("Invalid Account Number", edt_creditAc_Sib);
				return;
			}

			if (option2.isChecked() && String.valueOf(edt_creditMobContact.getText()).equalsIgnoreCase("") && payMode.equalsIgnoreCase("M"))
			{
				showTextInputMessageOnUi("Mobile Number cannot be blank", edt_creditMobContact);
				return;
			}
			if (option2.isChecked() && String.valueOf(edt_creditMobContact.getText()).length() < 10 && payMode.equalsIgnoreCase("M"))
			{
				showTextInputMessageOnUi("Invalid Mobile Number", edt_creditMobContact);
				return;
			}

		} else if (type.equalsIgnoreCase("validateService")) {
			if (edt_debitAc.getText().toString().equalsIgnoreCase(""))
			{
				showTextInputMessageOnUi("Please Select Debit Account", edt_debitAc);
				return;
			}
			if (option1.isChecked() && edt_creditAc_Oth.getText().toString().equalsIgnoreCase(""))
			{
				showTextInputMessageOnUi("Please enter Beneficiary Account number", edt_creditAc_Oth);
				return;
			}
			if (option1.isChecked() && edt_creditAc_Oth.getText().toString().length() < 6)
			{
				showTextInputMessageOnUi("Invalid Beneficiary Account number", edt_creditAc_Oth);
				return;
			}
			if (option2.isChecked() && edt_creditAc_Sib.getText().toString().equalsIgnoreCase(""))
			{
				showTextInputMessageOnUi("Please enter Beneficiary Account number", edt_creditAc_Sib);
				return;
			}
			if (option1.isChecked() && String.valueOf(edt_benf_name_Oth.getText()).equalsIgnoreCase(""))
			{
				showTextInputMessageOnUi("Beneficiary Name cannot be blank", edt_benf_name_Oth);
				return;
			}
			if (option2.isChecked() && String.valueOf(edt_benf_name_Sib.getText()).equalsIgnoreCase(""))
			{
				showErrorOnUi("Please verify Beneficiary Account Number");
				return;
			}
			if (option1.isChecked() && String.valueOf(edt_benf_ifsc.getText()).equalsIgnoreCase(""))
			{
				showTextInputMessageOnUi("IFSC cannot be blank", edt_benf_ifsc);
				return;
			}
			if (option1.isChecked() && String.valueOf(edt_benf_ifsc.getText()).length() < 11)
			{
				showTextInputMessageOnUi("Invalid IFSC code", edt_benf_ifsc);
				return;
			}
			// The bank name must be resolved and visible. Any IFSC edit hides it until a getIfsc
			// reply restores it, so an unverified code cannot be submitted.
			if (option1.isChecked() && (String.valueOf(ifsc_bank.getText()).equalsIgnoreCase("") || ifsc_bank.getVisibility() == View.GONE))
			{
				showTextInputMessageOnUi("Invalid IFSC code", edt_benf_ifsc);
				return;
			}
			String AMOUNT = stripAmountFormatting(String.valueOf(edt_amount.getText()));
			if (AMOUNT.equalsIgnoreCase(""))
			{
				showTextInputMessageOnUi("Amount Cannot be blank", edt_amount);
				return;
			}
			if (avlbalance.getText().toString().equalsIgnoreCase(""))
			{
				showErrorOnUi("Insufficient Balance");
				return;
			}
			final BigDecimal bigAmount =  new BigDecimal(stripAmountFormatting(String.valueOf(edt_amount.getText())));
			final BigDecimal bigAvailBal =  new BigDecimal(stripAmountFormatting(String.valueOf(avlbalance.getText())).trim());
			BigDecimal bigBal = new BigDecimal("0");
			final BigDecimal bigONE = new BigDecimal("1");

			// With a loan limit, an amount equal to or above it is rejected. For example,
			// loanBalance "25000" rejects 25000 and reports a maximum of ₹24999. A balance of 1 or
			// 0 gives 0 or -1, which produces the branch-closure message instead.
			if (!loanBalance.isEmpty()) {
				bigBal = new BigDecimal(stripAmountFormatting(loanBalance));
			}

			if (bigAmount.compareTo(BigDecimal.ZERO) < 1) {
				showTextInputMessageOnUi("Amount should be greater than zero", edt_amount);
				return;
			}
			if (!loanBalance.isEmpty() && bigAmount.compareTo(bigBal) > -1) {
				if (String.valueOf(bigBal.subtract(bigONE)).equalsIgnoreCase("-1") || String.valueOf(bigBal.subtract(bigONE)).equalsIgnoreCase("0")) {
					showTextInputMessageOnUi("Transaction not allowed to this loan account. Please visit branch for loan account closure.", edt_amount);
				} else {
					showTextInputMessageOnUi("Maximum allowed amount is \u20b9" + bigBal.subtract(bigONE) + ", Please visit branch for loan account closure", edt_amount);
				}
				return;
			}
			// compareTo returns 1 when the amount exceeds the available balance. Scheduled
			// transfers skip this check.
			if(bigAmount.compareTo(bigAvailBal) == 1 && scheduleStartDate.equalsIgnoreCase("") && scheduleFrequency.equalsIgnoreCase("") && scheduleNoOfPayments.equalsIgnoreCase("")) {
				showTextInputMessageOnUi("Insufficient Balance ", edt_amount);
				return;
			}
			if ((category.equalsIgnoreCase("") || category.equalsIgnoreCase("More")) && String.valueOf(edt_remarks.getText()).equalsIgnoreCase("")) {
				showErrorOnUi("Please enter your remarks");
				return;
			}
			if (promoLayout.getVisibility() == View.VISIBLE && edt_promo.getText().toString().equalsIgnoreCase(""))
			{
				showTextInputMessageOnUi("Please enter your Promo Code", edt_promo);
				return;
			}
			if (nickNameLayout.getVisibility() == View.VISIBLE && String.valueOf(edt_benf_nick.getText()).equalsIgnoreCase(""))
			{
				showTextInputMessageOnUi("Beneficiary Nick Name cannot be blank", edt_benf_nick);
				return;
			}
		} else if (type.equalsIgnoreCase("getUpiAccountName")) {

			// The name lookup is skipped silently, with no message, until an other-bank IFSC has
			// at least 11 characters.
			if (option1.isChecked() && String.valueOf(edt_benf_ifsc.getText()).equalsIgnoreCase(""))
			{
				return;
			}
			if (option1.isChecked() && String.valueOf(edt_benf_ifsc.getText()).length() < 11)
			{
				return;
			}

		}

		requestService(type);
	}

	@Override
	public JSONObject addRequestParams(String api, JSONObject json) {
		// Spaces are removed from account numbers before sending; the debit account text may
		// contain them.
		if (api.equalsIgnoreCase("getAccountBalance")) {
			json.put("ACC_NUM", String.valueOf(edt_debitAc.getText()).replace(" ", ""));
		} else if (api.equalsIgnoreCase("getIfsc")) {
			json.put("STATE_CODE", "");
			json.put("BANK_NAME", "");
			json.put("BRN_NAME", "");
			json.put("CITY_NAME", "");
			// Only the first 11 characters of the IFSC are sent; validateAndCall has already
			// ensured there are at least 11.
			json.put("IFSC", String.valueOf(edt_benf_ifsc.getText()).substring(0, 11));
		} else if (api.equalsIgnoreCase("validateTpAc")) {
			if (payMode.equalsIgnoreCase("M")) {
				// Mobile mode sends the number with a "91" prefix. For example, "9876543210" is
				// sent as "919876543210".
				json.put("BEN_MOBILE_NUMBER", "91" + String.valueOf(edt_creditMobContact.getText()).replace(" ", ""));
			} else {
				json.put("AC_NO", String.valueOf(edt_creditAc_Sib.getText()).replace(" ", ""));
			}
			json.put("PAY_TYPE", payMode);
		} else if (api.equalsIgnoreCase("validateService")) {
			json.put("ACNT_NUMBER", String.valueOf(edt_debitAc.getText()).replace(" ", ""));
			if (option1.isChecked()) {
				json.put("BENEF_ACNTNO", String.valueOf(edt_creditAc_Oth.getText()));
			} else if (option2.isChecked()) {
				json.put("BENEF_ACNTNO", String.valueOf(edt_creditAc_Sib.getText()).replace(" ", ""));
				if(payMode.equalsIgnoreCase("M")) {
					json.put("BEN_MOBILE_NUMBER", "91" + String.valueOf(edt_creditMobContact.getText()).replace(" ",""));
				}
				json.put("PAY_TYPE", payMode);
			}
			json.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(edt_amount.getText())));
			if (category.equalsIgnoreCase("")) {
				json.put("NARRATION", String.valueOf(edt_remarks.getText()));
			} else {
				json.put("NARRATION", category);
			}
			// The service code follows the transfer type and mode. For IMPS, flagP2A "Y" selects
			// IMPSP2AQFTRF; otherwise IMPSP2AQTRF is used, with CREDITCARD_PAYMENT "Y" or "N" when
			// card payment is enabled. NEFT and RTGS have their own codes, and in-bank transfers
			// send TPACQTRF with the account types.
			if (option1.isChecked()) {
				if (String.valueOf(edt_transferMode.getText()).equalsIgnoreCase("IMPS")) {
					if (flagP2A.equalsIgnoreCase("Y")) {
						json.put("SERVICE_CODE", "IMPSP2AQFTRF");
					} else {
						json.put("SERVICE_CODE", "IMPSP2AQTRF");
						if (AppState.creditCardPaymentEnabled) {
							json.put("CREDITCARD_PAYMENT", creditCardPayYes.isChecked() ? "Y" : "N");
						}
					}
				} else if (String.valueOf(edt_transferMode.getText()).equalsIgnoreCase("NEFT")) {
					json.put("SERVICE_CODE", "NEFTQTRF");
				} else if (String.valueOf(edt_transferMode.getText()).equalsIgnoreCase("RTGS")) {
					json.put("SERVICE_CODE", "RTGSQTRF");
				}
				json.put("FRM_KEY", getPendingKey());
				json.put("BENEF_IFSC", String.valueOf(edt_benf_ifsc.getText()));
				json.put("BENEF_ACNTTYPE", "");
			} else {
				json.put("SERVICE_CODE", "TPACQTRF");
				json.put("FRM_KEY", getPendingKey());
				json.put("TRAN_CURR", "INR");
				json.put("DB_AC_TYPE", debitAcType);
				json.put("CR_AC_TYPE", creditAcType);
			}
			// The schedule fields are sent even when empty, which is how an immediate transfer is
			// sent.
			json.put("SCHEDULE_DATE",scheduleStartDate);
			json.put("FREQUENCY",scheduleFrequency);
			json.put("NO_OF_PAYMENTS",scheduleNoOfPayments);
			json.put("PROMOCODE", String.valueOf(edt_promo.getText()));
			if (option1.isChecked()) {
				json.put("BENEF_NAME", String.valueOf(edt_benf_name_Oth.getText()));
			} else if (option2.isChecked()) {
				json.put("BENEF_NAME", String.valueOf(edt_benf_name_Sib.getText()));
			}
			if (chkBeneficiary.isChecked()) {
				json.put("ADD_BEN", "Y");
				json.put("NICK_NAME", String.valueOf(edt_benf_nick.getText()));
			} else {
				json.put("ADD_BEN", "N");
				json.put("NICK_NAME", "");
			}

			// CONFIRM_REQ carries the current flowStep. At step "3" the MPIN and OTP are added and
			// then cleared, so each value is sent in only one request.
			json.put("CONFIRM_REQ", flowStep);
			if(flowStep.equalsIgnoreCase("3")) {
				json.put("TRAN_PIN", mpinValue);
				json.put("OTP", otpValue);

				otpValue = "";
				mpinValue = "";
			}
		} else if (api.equalsIgnoreCase("getUpiAccountName")) {
			json.put("ACCOUNT_NUMBER", String.valueOf(edt_creditAc_Oth.getText()));
			json.put("IFSC_CODE", String.valueOf(edt_benf_ifsc.getText()).substring(0, 11));
		}
		return json;
	}

	/**
	 * Derives the service code with the same rules as addRequestParams and logs it as the
	 * analytics event name, with the entered amount and the status as SUCCESS, PENDING or FAILED.
	 * Failures are recorded, not thrown.
	 */
	public final void logTransactionEvent(String status) {
		try {
			if (option1.isChecked()) {
				if (String.valueOf(edt_transferMode.getText()).equalsIgnoreCase("IMPS")) {
					if (flagP2A.equalsIgnoreCase("Y")) {
						eventServiceCode = "IMPSP2AQFTRF";
					} else {
						eventServiceCode = "IMPSP2AQTRF";
					}
				} else if (String.valueOf(edt_transferMode.getText()).equalsIgnoreCase("NEFT")) {
					eventServiceCode = "NEFTQTRF";
				} else if (String.valueOf(edt_transferMode.getText()).equalsIgnoreCase("RTGS")) {
					eventServiceCode = "RTGSQTRF";
				}
			} else {
				eventServiceCode = "TPACQTRF";
			}
			Bundle s_success = new Bundle();
			s_success.putString("SERVICE_CODE", eventServiceCode);
			s_success.putString("AMOUNT", String.valueOf(edt_amount.getText()));
			if (status.equalsIgnoreCase("S")) {
				s_success.putString("STATUS", "SUCCESS");
			} else if (status.equalsIgnoreCase("P")) {
				s_success.putString("STATUS", "PENDING");
			} else {
				s_success.putString("STATUS", "FAILED");
			}
			analytics.logEvent(eventServiceCode, s_success);
		}catch(Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	/**
	 * Watcher bound to one field. onTextChanged runs after the text has changed and branches on
	 * the bound view's id.
	 */
	public class FieldTextWatcher implements TextWatcher
	{

		public View view;

		public FieldTextWatcher(View view)
		{
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			switch (view.getId())
			{

				case R.id.edt_benf_ifsc:
					// Any IFSC edit clears the resolved bank name, so submission is blocked until
					// the lookup succeeds again. The lookup starts only at exactly 11 characters
					// and after the first balance reply.
					ifsc_bank.setVisibility(View.GONE);
					ifsc_bank.setText("");
					if (edt_benf_ifsc.getText().toString().length() == 11)
						if (!isInitial){
							validateAndCall("getIfsc");
						}
					break;
				case R.id.edt_amount:
					// The amount in words is shown only for a value that passes isSingleDecimal
					// and is neither empty nor just "." after stripping formatting; otherwise the
					// words are hidden and cleared.
					if (isSingleDecimal(String.valueOf(edt_amount.getText()))
							&& !stripAmountFormatting(String.valueOf(edt_amount.getText())).equalsIgnoreCase("")
							&& !stripAmountFormatting(String.valueOf(edt_amount.getText())).equalsIgnoreCase("."))
					{

						amountWordsLayout.setVisibility(View.VISIBLE);
						String amtWords = AmountInWords.toWords(stripAmountFormatting(String.valueOf(edt_amount.getText())));
						lblamountWords.setText(amtWords);

					} else
					{
						amountWordsLayout.setVisibility(View.GONE);
						lblamountWords.setText("");

					}
					break;

				case R.id.edt_creditAc_Sib:
					// Acts only in account mode. At exactly 16 characters after the initial phase,
					// the old name and mobile entry are cleared and validateTpAc runs. Other
					// lengths hide any name verified for a previous number. Clearing the mobile
					// field also runs its watcher, which keeps payMode at "A".
					if(payMode.equalsIgnoreCase("A")) {
						if ((String.valueOf(edt_creditAc_Sib.getText()).length() == 16) && !isInitial)
						{
							siblingNameLayout.setVisibility(View.GONE);
							edt_benf_name_Sib.setText("");
							edt_creditMobContact.setText("");
							payMode = "A";
							validateAndCall("validateTpAc");
						}
						else
						{
							payMode = "A";
							if(siblingNameLayout.getVisibility() == View.VISIBLE) {
								siblingNameLayout.setVisibility(View.GONE);
								edt_benf_name_Sib.setText("");
							}
							edt_creditMobContact.setText("");
						}
					}
					break;


				case R.id.edt_creditMobContact:
					// Exactly 10 characters after the initial phase switches to mobile mode and
					// looks up the beneficiary. Any other length returns to account mode and hides
					// a name verified earlier.
					if ((String.valueOf(edt_creditMobContact.getText()).length() == 10) && !isInitial)
					{
						siblingNameLayout.setVisibility(View.GONE);
						payMode = "M";
						validateAndCall("validateTpAc");

					}
					else
					{
						payMode = "A";
						if(siblingNameLayout.getVisibility() == View.VISIBLE) {
							siblingNameLayout.setVisibility(View.GONE);
							edt_benf_name_Sib.setText("");
						}
					}
					break;

			}

		}

		@Override
		public void afterTextChanged(Editable s)
		{}

	}
}

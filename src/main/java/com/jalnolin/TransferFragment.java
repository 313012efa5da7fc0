/*
 * Runs one transfer to one saved payee. onViewCreated binds the form, builds the IMPS/NEFT/RTGS
 * mode spinner and fills in the payee, credit account, IFSC and remark category, taken either from
 * a PAYEE_LIST argument or from an "@@@"-separated PAYLOAD string. Picking a debit account calls
 * onAccountChanged, which requests getAccountBalance; that response can chain getIfsc and then
 * getParticularBeneficiary to fill in bank name, beneficiary type and mobile. Each request key
 * passed to validateAndProceed is the same key that addRequestParams and onServiceResponse branch
 * on. validateService is sent again at each flowStep: 1 shows a confirm sheet, 2 goes to
 * handleFrmNextStepTxnOnUi, and 3 carries PIN and OTP and ends in summaryRows and receiptRows
 * posted as a sticky PaymentResultEvent. category, ifscCode, bankName and the schedule fields are
 * shared state that every request builder and row builder reads.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
// Fund transfer form for a saved payee (own bank, IMPS, NEFT or RTGS).
public class TransferFragment extends BankingBaseFragment {

	public TextInputLayout debitLayout,creditLayout;
	public TextInputLayout amountLayout,transferModeLayout;
	public LinearLayout balanceLayout,amountWordsLayout,transferLayout,changeLayout,messageLayout;
	public Spinner modeSpinner,debitSpinner;
	public View dummyView;
	public RadioGroup creditCardGroup;
	public RadioButton creditCardYes,creditCardNo;
	public TextInputEditText debitAccountInput,creditAccountInput,amountInput,transferModeInput,remarksInput,promoInput;
	public TextView debitAcLabel,creditAcLabel,infoLabel,newRemark;
	public TextView balanceLabel,balanceValue;
	public TextView changeLabel,closeButton,amountWordsText;
	public TextView remarksLabel,remarksMessage;
	public TextView serviceChargeText;
	public TextView friendsLabel, ownAccountLabel, familyLabel, moreLabel;
	public TextView promoMessage,messageText;
	public TextView creditCardLabel;
	public MaterialCardView friendsCard,ownAccountCard, familyCard, moreCard;
	public RelativeLayout friendsLayout, ownAccountLayout, familyLayout, moreLayout,newRemarkLayout;
	public ImageView friendsIcon, ownAccountIcon, familyIcon, moreIcon,newRemarkIcon;
	public SwitchMaterial promoSwitch;
	public LinearLayout newLayout,creditCardLayout;
	public TextInputLayout remarksLayout,promoLayout;
	public AppCompatButton viewPayeeButton,manualButton,scheduleButton,transferButton;
    /**
     * Label/value rows used first for the confirm sheet (buildConfirmRows) and then for the result
     * screen (buildResultRows). Each builder clears the list before filling it. Rows use the keys
     * LABEL, VALUE, HINT, AMT and DTL.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();
	/**
	 * Receipt rows are filled only by buildResultRows, and only for a transfer with no schedule
	 * values. When present, the list ends with a row holding just FOOTER.
	 */
	public ArrayList<HashMap<String, String>> receiptRows = new ArrayList<>();
	public int pageIndex = 0;
	/**
	 * serviceCode comes from the SERVICE_CODE argument. An empty category means the free-text
	 * remark is sent as narration, otherwise the category name is sent. A non-empty ifscCode marks
	 * a payee at another bank, and an empty bankName together with an 11-character IFSC triggers a
	 * getIfsc lookup.
	 */
	public String serviceCode = "", category = "", ifscCode = "", bankName = "";
	/**
	 * These stay empty for an immediate transfer. validateAndProceed skips the balance check if
	 * any one of them is set, but the confirm and result rows show the schedule only when all
	 * three are set.
	 */
	public String scheduleDate = "", frequency = "", noOfPayments = "";
	/**
	 * debitAcType and p2aFlag come from fields 5 and 6 of the account string in onAccountChanged.
	 * creditAcType and schemeType come from the validateTpAc response. A p2aFlag of "Y" selects
	 * IMPSP2AFTRF and hides the credit-card option.
	 */
	public String debitAcType = "", creditAcType = "", p2aFlag = "", schemeType = "";
	/**
	 * Set to true only when the schedule sheet is submitted, and cleared by onTransferClick. Its
	 * value is appended as the last field of the result payload in showResultScreen.
	 */
	public boolean scheduled = false;
	/**
	 * Filled from the getParticularBeneficiary response. onViewPayeeClick passes it on once it is
	 * non-empty.
	 */
	public ArrayList<Payee> payees = new ArrayList<>();
	/**
	 * beneficiaryId and beneficiaryCodeSl are the two halves of a payee code joined by "@@@".
	 * beneficiaryType and payeeMobile stay null until a payee or beneficiary response sets them;
	 * while both are null, the balance response requests the beneficiary.
	 */
	public String beneficiaryId; // payee ID
	public String beneficiaryName; // payee name
	public String beneficiaryCodeSl; // payee code suffix
	public String beneficiaryType; // beneficiary type
	public String payeeMobile; // mobile number
	/**
	 * transactionCode is set by logTransactionEvent. tranDate, refNo and refSuffix are parsed from
	 * the final validateService response and fed to the row builders and the result payload.
	 */
	public String transactionCode = "", tranDate = "", refNo = "", refSuffix = "";

	/**
	 * Shows the typed amount in words under the amount field. The text is spelled out again on
	 * every edit rather than once after typing.
	 */
	public class AmountTextWatcher implements TextWatcher {
		public View view;
		public AmountTextWatcher(View view) {
			this.view = view;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The view id is checked so that one watcher class could serve several fields; here
			// only the amount field is wired to it.
			if (view.getId() == R.id.edt_amount) {
				// The words line is hidden when isSingleDecimal rejects the text, or when the
				// stripped text is empty or a lone ".", since none of these gives a number to
				// spell out.
				if(!isSingleDecimal(String.valueOf(amountInput.getText())) || stripAmountFormatting(String.valueOf(amountInput.getText())).equalsIgnoreCase("") || stripAmountFormatting(String.valueOf(amountInput.getText())).equalsIgnoreCase(".")) {
					amountWordsLayout.setVisibility(LinearLayout.GONE);
					amountWordsText.setText("");
				} else {
					amountWordsLayout.setVisibility(LinearLayout.VISIBLE);
					String strValue = AmountInWords.toWords(stripAmountFormatting(String.valueOf(amountInput.getText())));
					amountWordsText.setText(strValue);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		public void afterTextChanged(Editable s) { }

	}

	/**
	 * The mode field has no key listener, so lifting a finger on it opens the spinner instead.
	 * Returning true consumes the event only when the spinner was opened; a denied click, any
	 * other action or an exception returns false so the event passes on.
	 */
	private boolean onTransferModeTouch(View view, MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
				modeSpinner.performClick();
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void onNeftTimingsClick(View view) {
		// Opens the NEFT timings page found under AppState.homeUrl.
		openImageViewer(AppState.homeUrl + "neftTimings.html");
	}

	private void onCloseClick(View view) {
		getActivity().finish();
	}

	/**
	 * Searches AppState's statement list for the entry whose SERVICE_CODE is SERVICE_CRG and opens
	 * its URL. The first match wins; with an empty list or no match, nothing happens.
	 */
	private void onServiceChargeClick(View view) {
		if (BankingBaseFragment.isClickAllowed()) {
			if(AppState.getStatements() != null && AppState.getStatements().size() > 0) {
				Iterator I = AppState.getStatements().iterator();
				while(I.hasNext())
				{
					JSONObject J1 = (JSONObject) I.next();
					if(J1.get("SERVICE_CODE").equals("SERVICE_CRG")) {
						openImageViewer(String.valueOf(J1.get("URL")));
						break;
					}
				}
			}
		}
	}

	/**
	 * Runs the same field checks as validateAndProceed but does not compare the amount with the
	 * balance. The balance text must still be non-empty. Once the sheet is submitted, the schedule
	 * fields are set before validateAndProceed runs, so its balance check is skipped as well.
	 */
	private void onScheduleClick(View view) {
		if (BankingBaseFragment.isClickAllowed()) {
			if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
				showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
			} else if (creditAccountInput.getText().toString().equalsIgnoreCase("")) {
				showTextInputMessageOnUi("Please Select Credit Account", creditAccountInput);
			} else if (stripAmountFormatting(String.valueOf(amountInput.getText())).equalsIgnoreCase("")) {
				showTextInputMessageOnUi("Amount Cannot be blank", amountInput);
			} else if (balanceValue.getText().toString().equalsIgnoreCase("")) {
				showErrorOnUi("Insufficient Balance");
			} else {
				BigDecimal amount = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));
				BigDecimal availableBalance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceValue.getText())).trim());
				// compareTo returning less than 1 means the amount is zero or negative; for
				// example "0.00" compares as 0 and is rejected.
				if (amount.compareTo(BigDecimal.ZERO) < 1) {
					showTextInputMessageOnUi("Amount should be greater than zero", amountInput);
				} else if ((category.equalsIgnoreCase("") || category.equalsIgnoreCase("More")) && String.valueOf(remarksInput.getText()).equalsIgnoreCase("")) {
					showErrorOnUi("Please enter your remarks");
				} else {
					// The promo field is visible only while the promo switch is on, and then an
					// empty code blocks scheduling.
					if (promoLayout.getVisibility() == View.VISIBLE) {
						if (promoInput.getText().toString().equalsIgnoreCase("")) {
							showTextInputMessageOnUi("Please enter your Promo Code", promoInput);
							return;
						}
					}
					ScheduleDialogFragment sheet = new ScheduleDialogFragment();
					// The schedule fields must be set before validateAndProceed. It reads them to
					// skip the balance check, and addRequestParams sends them as SCHEDULE_DATE,
					// FREQUENCY and NO_OF_PAYMENTS.
					sheet.setListener((status, schedulePaymentDate, scheduleFrequency, scheduleNoOfPayments) -> {
						if (status.equalsIgnoreCase("SUBMIT")) {
							scheduled = true;
							scheduleDate = schedulePaymentDate;
							frequency = scheduleFrequency;
							noOfPayments = scheduleNoOfPayments;
							// Other-bank modes go straight to validateService. An empty mode means
							// an own-bank payee, which first sends validateTpAc; its success
							// response then sends validateService.
							if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("NEFT") || String.valueOf(transferModeInput.getText()).equalsIgnoreCase("RTGS") || String.valueOf(transferModeInput.getText()).equalsIgnoreCase("IMPS")) {
								validateAndProceed("validateService");
							} else {
								validateAndProceed("validateTpAc");
							}
							sheet.dismiss();
						} else {
							// Any status other than SUBMIT clears the schedule state, so a
							// cancelled sheet cannot leave a date behind for a later transfer.
							scheduled = false;
							scheduleDate = "";
							frequency = "";
							noOfPayments = "";
							sheet.dismiss();
						}
					});
					// The sheet cannot be dismissed outside its buttons, so the listener always
					// runs and either sets or clears the schedule fields.
					sheet.setCancelable(false);
					sheet.show(getActivity().getSupportFragmentManager(), "SCHEDULE");
				}
			}
		}
	}

	/**
	 * Schedule state is cleared first; otherwise values from an earlier scheduled attempt would
	 * skip the balance check and be sent as SCHEDULE_DATE, FREQUENCY and NO_OF_PAYMENTS with an
	 * immediate transfer.
	 */
	private void onTransferClick(View view) {
		if (BankingBaseFragment.isClickAllowed()) {
			scheduled = false;
			scheduleDate = "";
			frequency = "";
			noOfPayments = "";
			if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("NEFT") || String.valueOf(transferModeInput.getText()).equalsIgnoreCase("RTGS") || String.valueOf(transferModeInput.getText()).equalsIgnoreCase("IMPS")) {
				validateAndProceed("validateService");
			} else {
				validateAndProceed("validateTpAc");
			}
		}
	}

	/**
	 * Payees are taken from three sources in order. The argument list opens the payee view for a
	 * result, so an OK result can finish this screen through onActivityResult. A list fetched
	 * earlier opens without a result. With neither, the beneficiary is fetched, and the user taps
	 * again because the response only fills payees.
	 */
	private void onViewPayeeClick(View view) {
		if (BankingBaseFragment.isClickAllowed()) {
			if (getArguments().getSerializable("PAYEE_LIST") != null) {
				Intent myIntent = new Intent(getActivity(), PostLanding.class);
				myIntent.putExtra("OPEN", "VIEW_PAYEE");
				myIntent.putExtra("TITLE", getResources().getString(R.string.payeeView));
				// Rejoins the id and suffix with "@@@", the same form that loadPayeeArguments
				// splits payee codes on.
				myIntent.putExtra("BENEFICIARY_ID", beneficiaryId + "@@@" + beneficiaryCodeSl);
				myIntent.putExtra("PAYEE_LIST", getArguments().getSerializable("PAYEE_LIST"));
				myIntent.putExtra("VIEW_ONLY", "1");
				startActivityForResult(myIntent, AppConstants.REQUEST_VIEW_PAYEE);
			} else if (payees.size() > 0) {
				Intent myIntent = new Intent(getActivity(), PostLanding.class);
				myIntent.putExtra("OPEN", "VIEW_PAYEE");
				myIntent.putExtra("TITLE", getResources().getString(R.string.payeeView));
				myIntent.putExtra("BENEFICIARY_ID", beneficiaryId + "@@@" + beneficiaryCodeSl);
				myIntent.putExtra("PAYEE_LIST", payees);
				myIntent.putExtra("VIEW_ONLY", "1");
				startActivity(myIntent);
			} else {
				validateAndProceed("getParticularBeneficiary");
			}
		}
	}

	/**
	 * Switches to a typed remark. category is cleared so the remark text becomes the narration,
	 * the keyboard is shown, all four cards go back to unselected, and the extra category chip
	 * (newLayout) is hidden.
	 */
	private void selectManual(View view) {
		category = "";
		remarksLayout.setVisibility(View.VISIBLE);
		remarksInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) remarksInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(remarksInput, InputMethodManager.SHOW_IMPLICIT);
		friendsLayout.setBackground(null);
		ownAccountLayout.setBackground(null);
		familyLayout.setBackground(null);
		moreLayout.setBackground(null);

		friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));

		friendsIcon.setImageResource(R.drawable.ic_friends);
		ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
		familyIcon.setImageResource(R.drawable.ic_family);
		moreIcon.setImageResource(R.drawable.ic_more);
		newLayout.setVisibility(View.GONE);
		try {
			// Puts back the plain icon of the hidden chip by name, for example text "Travel" looks
			// up "ic_travel". getIdentifier returns 0 when no drawable matches, and the icon is
			// then left unchanged.
			int resID = getResources().getIdentifier("drawable/ic_" + String.valueOf(newRemark.getText()).toLowerCase(), "drawable", getActivity().getPackageName());
			if (resID > 0) {
				newRemarkIcon.setImageDrawable(getResources().getDrawable(resID));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Selects the Friends card. The category name is sent as narration, so the remark field is
	 * hidden, and only this card gets the active gradient, white label and white icon.
	 */
	private void selectFriends(View view) {
		category = "Friends";
		remarksLayout.setVisibility(View.GONE);
		friendsLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
		ownAccountLayout.setBackground(null);
		familyLayout.setBackground(null);
		moreLayout.setBackground(null);

		friendsLabel.setTextColor(getResources().getColor(R.color.white));
		ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		newRemark.setTextColor(getResources().getColor(R.color.edit_textbgdark));

		friendsIcon.setImageResource(R.drawable.ic_friends_white);
		ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
		familyIcon.setImageResource(R.drawable.ic_family);
		moreIcon.setImageResource(R.drawable.ic_more);
		newLayout.setVisibility(View.GONE);
		try {
			int resID = getResources().getIdentifier("drawable/ic_" + String.valueOf(newRemark.getText()).toLowerCase(), "drawable", getActivity().getPackageName());
			if (resID > 0) {
				newRemarkIcon.setImageDrawable(getResources().getDrawable(resID));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Selects the Own Account card. It sets the category, highlights this card's background and
	 * label, and resets the others and the chip.
	 */
	private void selectOwnAccount(View view) {
		category = "Own Account";
		remarksLayout.setVisibility(View.GONE);
		friendsLayout.setBackground(null);
		ownAccountLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
		familyLayout.setBackground(null);
		moreLayout.setBackground(null);

		friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		ownAccountLabel.setTextColor(getResources().getColor(R.color.white));
		familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		newRemark.setTextColor(getResources().getColor(R.color.edit_textbgdark));

		friendsIcon.setImageResource(R.drawable.ic_friends);
		ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
		familyIcon.setImageResource(R.drawable.ic_family);
		moreIcon.setImageResource(R.drawable.ic_more);
		newLayout.setVisibility(View.GONE);
		try {
			int resID = getResources().getIdentifier("drawable/ic_" + String.valueOf(newRemark.getText()).toLowerCase(), "drawable", getActivity().getPackageName());
			if (resID > 0) {
				newRemarkIcon.setImageDrawable(getResources().getDrawable(resID));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Selects the Family card. It sets the category, highlights this card with a white label and
	 * icon, and resets the others and the chip.
	 */
	private void selectFamily(View view) {
		category = "Family";
		remarksLayout.setVisibility(View.GONE);
		friendsLayout.setBackground(null);
		ownAccountLayout.setBackground(null);
		familyLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
		moreLayout.setBackground(null);

		friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		familyLabel.setTextColor(getResources().getColor(R.color.white));
		moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		newRemark.setTextColor(getResources().getColor(R.color.edit_textbgdark));

		friendsIcon.setImageResource(R.drawable.ic_friends);
		ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
		familyIcon.setImageResource(R.drawable.ic_family_white);
		moreIcon.setImageResource(R.drawable.ic_more);
		newLayout.setVisibility(View.GONE);
		try {
			int resID = getResources().getIdentifier("drawable/ic_" + String.valueOf(newRemark.getText()).toLowerCase(), "drawable", getActivity().getPackageName());
			if (resID > 0) {
				newRemarkIcon.setImageDrawable(getResources().getDrawable(resID));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * The More card opens a category picker. The remark field is hidden before the dialog opens,
	 * even if it is then cancelled. On SUBMIT the chosen name becomes category and is shown in the
	 * chip by setCategoryView.
	 */
	private void showCategoryDialog(View view) {
		remarksLayout.setVisibility(View.GONE);
		RemarkCategoryDialog dialog = new RemarkCategoryDialog();
		dialog.setListener((status, categoryName) -> {
			if (status.equalsIgnoreCase("SUBMIT")) {
				category = categoryName;
				setCategoryView(categoryName);
				dialog.dismiss();
			} else {
				dialog.dismiss();
			}
		});
		dialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
	}

	/**
	 * The visibility of the promo field is what both validation paths check. Turning the switch
	 * off also clears the code, so an empty PROMOCODE is sent.
	 */
	private void onPromoSwitchChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			promoLayout.setVisibility(View.VISIBLE);
			promoInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) promoInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(promoInput, InputMethodManager.SHOW_IMPLICIT);
		} else {
			promoInput.setText("");
			promoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lc_fundtransfer_payee, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The SERVICE_CODE argument is stored for the result event and for the ServiceRequestEvent
		// posted from the alert's OK button.
		serviceCode = getArguments().getString("SERVICE_CODE");
		debitAcLabel = (TextView) view.findViewById(R.id.lblchooseDebitAc);
		debitAcLabel.setTypeface(AppState.fontSemiBold);
		creditAcLabel = (TextView) view.findViewById(R.id.lblchooseCreditAc);
		creditAcLabel.setTypeface(AppState.fontSemiBold);
		debitLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
		debitLayout.setTypeface(AppState.fontRegular);
		creditLayout = (TextInputLayout) view.findViewById(R.id.creditAc);
		creditLayout.setTypeface(AppState.fontRegular);
		amountLayout = (TextInputLayout) view.findViewById(R.id.amount);
		amountLayout.setTypeface(AppState.fontRegular);
		transferModeLayout = (TextInputLayout) view.findViewById(R.id.transferMode);
		transferModeLayout.setTypeface(AppState.fontRegular);
		remarksLayout = (TextInputLayout) view.findViewById(R.id.remarks);
		remarksLayout.setTypeface(AppState.fontRegular);
		promoLayout = (TextInputLayout) view.findViewById(R.id.promo);
		promoLayout.setTypeface(AppState.fontRegular);
		debitAccountInput = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
		creditAccountInput = (TextInputEditText) view.findViewById(R.id.edt_creditAc);
		amountInput = (TextInputEditText) view.findViewById(R.id.edt_amount);
		amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
		transferModeInput = (TextInputEditText) view.findViewById(R.id.edt_transferMode);
		remarksInput = (TextInputEditText) view.findViewById(R.id.edt_remarks);
		promoInput = (TextInputEditText) view.findViewById(R.id.edt_promo);
		// Removing the key listeners makes the credit account and mode fields read-only; the mode
		// can only be set through the spinner.
		creditAccountInput.setKeyListener(null);
		transferModeInput.setKeyListener(null);
		transferModeInput.setOnTouchListener((v, event) -> {
			return onTransferModeTouch(v, event);
		});
		balanceLayout = (LinearLayout) view.findViewById(R.id.balanceLayout);
		amountWordsLayout = (LinearLayout) view.findViewById(R.id.amountWordsLayout);
		transferLayout = (LinearLayout) view.findViewById(R.id.transferLayout);
		changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);
		dummyView = view.findViewById(R.id.dummy);
		balanceLabel = (TextView) view.findViewById(R.id.lblavlbalance);
		balanceLabel.setTypeface(AppState.fontLight);
		balanceValue = (TextView) view.findViewById(R.id.avlbalance);
		balanceValue.setTypeface(AppState.fontBold);
		changeLabel = (TextView) view.findViewById(R.id.lblchange);
		changeLabel.setTypeface(AppState.fontLight);
		closeButton = (TextView) view.findViewById(R.id.change);
		closeButton.setTypeface(AppState.fontLight);
		amountWordsText = (TextView) view.findViewById(R.id.lblamountWords);
		amountWordsText.setTypeface(AppState.fontSemiBold);
		remarksLabel = (TextView) view.findViewById(R.id.lblremarks);
		remarksLabel.setTypeface(AppState.fontSemiBold);
		remarksMessage = (TextView) view.findViewById(R.id.remarks_msg);
		remarksMessage.setTypeface(AppState.fontLight);

		friendsLabel = (TextView) view.findViewById(R.id.friends);
		friendsLabel.setTypeface(AppState.fontRegular);
		ownAccountLabel = (TextView) view.findViewById(R.id.own_account);
		ownAccountLabel.setTypeface(AppState.fontRegular);
		familyLabel = (TextView) view.findViewById(R.id.family);
		familyLabel.setTypeface(AppState.fontRegular);
		moreLabel = (TextView) view.findViewById(R.id.more);
		moreLabel.setTypeface(AppState.fontRegular);
		promoMessage = (TextView) view.findViewById(R.id.promo_msg);
		promoMessage.setTypeface(AppState.fontSemiBold);

		viewPayeeButton = (AppCompatButton) view.findViewById(R.id.btn_view);
		viewPayeeButton.setTypeface(AppState.fontRegular);
		manualButton = (AppCompatButton) view.findViewById(R.id.btn_manually);
		manualButton.setTypeface(AppState.fontRegular);
		scheduleButton = (AppCompatButton) view.findViewById(R.id.btn_schedule);
		scheduleButton.setTypeface(AppState.fontMedium);
		transferButton = (AppCompatButton) view.findViewById(R.id.btn_transfer);
		transferButton.setTypeface(AppState.fontMedium);
		friendsCard = (MaterialCardView) view.findViewById(R.id.friendsCardView);
		ownAccountCard = (MaterialCardView) view.findViewById(R.id.own_accountCardView);
		familyCard = (MaterialCardView) view.findViewById(R.id.familyCardView);
		moreCard = (MaterialCardView) view.findViewById(R.id.moreCardView);
		friendsLayout = (RelativeLayout) view.findViewById(R.id.friendsLayout);
		ownAccountLayout = (RelativeLayout) view.findViewById(R.id.own_accountLayout);
		ownAccountLayout.setBackground(null);
		familyLayout = (RelativeLayout) view.findViewById(R.id.familyLayout);
		familyLayout.setBackground(null);
		moreLayout = (RelativeLayout) view.findViewById(R.id.moreLayout);
		moreLayout.setBackground(null);
		friendsIcon = (ImageView) view.findViewById(R.id.friendsIcon);
		ownAccountIcon = (ImageView) view.findViewById(R.id.own_accountIcon);
		familyIcon = (ImageView) view.findViewById(R.id.familyIcon);
		moreIcon = (ImageView) view.findViewById(R.id.moreIcon);
		promoSwitch = (SwitchMaterial) view.findViewById(R.id.promoSwitch);
		serviceChargeText = (TextView) view.findViewById(R.id.txtserviceCharge);
		serviceChargeText.setTypeface(AppState.fontRegular);
		newLayout = (LinearLayout) view.findViewById(R.id.newLayout);
		newRemarkLayout = (RelativeLayout) view.findViewById(R.id.newRemarkLayout);
		newRemarkLayout.setBackground(null);
		newRemarkIcon = (ImageView) view.findViewById(R.id.newRemarkIcon);
		newRemark = (TextView) view.findViewById(R.id.newRemark);
		newRemark.setTypeface(AppState.fontRegular);
		creditCardLayout = (LinearLayout) view.findViewById(R.id.layoutCreditCardPay);
		creditCardLabel = (TextView) view.findViewById(R.id.lblCreditCardPay);
		creditCardLabel.setTypeface(AppState.fontSemiBold);
		creditCardGroup = (RadioGroup) view.findViewById(R.id.radioGrpCreditCardPay);
		creditCardYes = (RadioButton) view.findViewById(R.id.rbCreditCardPayYes);
		creditCardYes.setTypeface(AppState.fontRegular);
		creditCardNo = (RadioButton) view.findViewById(R.id.rbCreditCardPayNo);
		creditCardNo.setTypeface(AppState.fontRegular);
		// The credit-card option stays hidden until a spinner selection finds IMPS, the feature
		// enabled and a p2aFlag other than "Y".
		creditCardLayout.setVisibility(View.GONE);
		messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
		messageText = (TextView) view.findViewById(R.id.message);
		messageText.setTypeface(AppState.fontRegular);
		infoLabel = (TextView) view.findViewById(R.id.info);
		infoLabel.setTypeface(AppState.fontRegular);
		infoLabel.setOnClickListener(v -> {
			onNeftTimingsClick(v);
		});
		closeButton.setOnClickListener(v -> {
			onCloseClick(v);
		});
		serviceChargeText.setOnClickListener(v -> {
			onServiceChargeClick(v);
		});
		scheduleButton.setOnClickListener(v -> {
			onScheduleClick(v);
		});
		transferButton.setOnClickListener(v -> {
			onTransferClick(v);
		});
		viewPayeeButton.setOnClickListener(v -> {
			onViewPayeeClick(v);
		});
		manualButton.setOnClickListener(v -> {
			selectManual(v);
		});
		friendsCard.setOnClickListener(v -> {
			selectFriends(v);
		});
		ownAccountCard.setOnClickListener(v -> {
			selectOwnAccount(v);
		});
		familyCard.setOnClickListener(v -> {
			selectFamily(v);
		});
		moreCard.setOnClickListener(v -> {
			showCategoryDialog(v);
		});
		promoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			onPromoSwitchChanged(buttonView, isChecked);
		});
		modeSpinner = (Spinner) view.findViewById(R.id.modeSpinner);
		debitSpinner = (Spinner) view.findViewById(R.id.debitSpinner);
		// Both spinners must be bound first. setupModeSpinner uses modeSpinner, and
		// loadPayeeArguments passes debitSpinner to setupCcaAccountSpinner.
		setupModeSpinner();
		loadPayeeArguments();
	}

	public final void loadPayeeArguments() {
		if (getArguments().getSerializable("PAYEE_LIST") != null) {
			Iterator I = ((ArrayList<Payee>) getArguments().getSerializable("PAYEE_LIST")).iterator();
			while (I.hasNext()) {
				Payee itemList = (Payee) I.next();
				if((getArguments().getString("BENEFICIARY_ID").equals(itemList.getCode()))) {
					String[] detailList = itemList.getCode().split("@@@");
					beneficiaryId = detailList[0];
					beneficiaryCodeSl = detailList[1];
					if (itemList.getSummary() != null && !itemList.getSummary().equalsIgnoreCase("")) {
						ifscCode = itemList.getSummary();
						transferModeInput.setText("IMPS");
						transferLayout.setVisibility(View.VISIBLE);
						messageLayout.setVisibility(View.VISIBLE);
					} else {
						ifscCode = "";
						transferModeInput.setText("");
						transferLayout.setVisibility(View.GONE);
						dummyView.setVisibility(View.GONE);
						messageLayout.setVisibility(View.GONE);
						if (itemList.getImage() != null) {
							beneficiaryType = itemList.getImage();
						}
						if (itemList.getUrl() != null) {
							payeeMobile = itemList.getUrl();
						}
					}
					// The hint over the credit account shows beneficiaryId. addRequestParams later
					// sends this hint as BENEF_NAME for NEFT and RTGS, and the row builders use it
					// as the To hint.
					creditLayout.setHint(beneficiaryId);
					beneficiaryName = itemList.getNote();
					// Transfer type "3" is handled as same-bank: the account number is shown
					// masked and the bank name comes from AppConstants.BANK_NAME. The beneficiary
					// response uses the same "3" check to fill a missing bank name.
					if (itemList.getDetail().equalsIgnoreCase("3")) {
						bankName = AppConstants.BANK_NAME;
						creditAccountInput.setText(BankingBaseFragment.maskAccountNumber(itemList.getType()));
					} else {
						creditAccountInput.setText(itemList.getType());
						if (itemList.getLabel() != null) {
							bankName = itemList.getLabel();
						}
					}
					// The payee's stored remark (extra) picks a category card, the chip or the
					// free-text remark through selectCategory.
					if (itemList.getExtra() != null) {
						selectCategory(itemList.getExtra());
					}
					break;
				}
			}
			setupCcaAccountSpinner(debitLayout, debitAccountInput, debitSpinner, "");
		} else if (getArguments().getString("PAYLOAD") != null) {
			// Payload: service code, debit account, credit account, IFSC, amount, narration and optional beneficiary details
			String[] detailList = getArguments().getString("PAYLOAD").split("@@@");
			// The payload needs at least six "@@@" parts. This local serviceCode shadows the
			// field, so the field keeps the SERVICE_CODE argument.
			String serviceCode = detailList[0];
			String debitAcNumber = detailList[1];
			String creditAcNumber = detailList[2];
			String IFSC = detailList[3].trim();
			String amount = detailList[4];
			String narration = detailList[5];
			// The optional seventh part is split on "|". Its parts 2 and 3 become the beneficiary
			// id and suffix only when it has more than three parts; otherwise beneficiaryId stays
			// null and so does the credit hint.
			if (detailList.length > 6) {
				String[] D = detailList[6].split("\\|");
				if (D.length > 3) {
					beneficiaryId = D[2];
					beneficiaryCodeSl = D[3];
				}
			}
			creditLayout.setHint(beneficiaryId);
			amountInput.setText(amount);
			// The payload's service code picks the mode. For example "TPACTRF" clears the mode and
			// IFSC and masks the credit account, while "NEFTTRF" sets NEFT with the given IFSC. An
			// unknown code leaves the mode, IFSC and credit account unset.
			if (serviceCode.equalsIgnoreCase("TPACTRF") || serviceCode.equalsIgnoreCase("TPACLBTRF")) {
				ifscCode = "";
				bankName = AppConstants.BANK_NAME;
				transferModeInput.setText("");
				transferLayout.setVisibility(View.GONE);
				dummyView.setVisibility(View.GONE);
				messageLayout.setVisibility(View.GONE);
				creditAccountInput.setText(BankingBaseFragment.maskAccountNumber(creditAcNumber));
			} else if (serviceCode.equalsIgnoreCase("IMPSP2ATRF") || serviceCode.equalsIgnoreCase("IMPSP2AFTRF")) {
				ifscCode = IFSC;
				transferModeInput.setText("IMPS");
				transferLayout.setVisibility(View.VISIBLE);
				messageLayout.setVisibility(View.VISIBLE);
				creditAccountInput.setText(creditAcNumber);
			} else if (serviceCode.equalsIgnoreCase("NEFTTRF")) {
				ifscCode = IFSC;
				transferModeInput.setText("NEFT");
				transferLayout.setVisibility(View.VISIBLE);
				messageLayout.setVisibility(View.VISIBLE);
				creditAccountInput.setText(creditAcNumber);
			} else if (serviceCode.equalsIgnoreCase("RTGSTRF")) {
				ifscCode = IFSC;
				transferModeInput.setText("RTGS");
				transferLayout.setVisibility(View.VISIBLE);
				messageLayout.setVisibility(View.VISIBLE);
				creditAccountInput.setText(creditAcNumber);
			}
			if (narration != null) {
				selectCategory(narration);
			}
			// The option to change the payee is hidden when the screen is opened from a payload.
			changeLayout.setVisibility(View.GONE);
			// Unlike the payee-list path, the debit account from the payload is passed so it can
			// be preselected.
			setupCcaAccountSpinner(debitLayout, debitAccountInput, debitSpinner, debitAcNumber);
		}
	}

	/**
	 * Sets AppState's refresh flags, maps the status S to "Successful!!", P to "Pending!" and
	 * anything else to a retry heading, logs analytics, and posts the result. The event holds the
	 * row lists, so buildResultRows must run before this.
	 */
	public final void showResultScreen(String txnStatus, String txnMessage, String creditCardNo) {
		AppState.refreshOnResume = true;
		AppState.sessionDataStale = true;
		String status = txnStatus.equalsIgnoreCase("S") ? "Successful!!" : txnStatus.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!";
		logTransactionEvent(txnStatus);
		// Posted sticky, so a subscriber that registers after posting still receives it. The
		// payload joins FUND_TRF, the debit account without spaces, the amount, tranDate, refNo,
		// the card number and scheduled with "#@#", for example
		// "FUND_TRF#@#12345678#@#500#@#...#@#false".
		EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, txnStatus,
				status, txnMessage, summaryRows, true,
				"FUND_TRF#@#" + String.valueOf(debitAccountInput.getText()).replace(" ", "") + "#@#" + amountInput.getText() + "#@#" + tranDate + "#@#" + refNo + "#@#" + creditCardNo + "#@#" + scheduled, receiptRows));
	}

	@Override
    public JSONObject addRequestParams(String requestType, JSONObject json) {
		if (requestType.equalsIgnoreCase("getAccountBalance")) {
			// Spaces are removed from the shown account number, for example "1234 5678" is sent as
			// "12345678".
			json.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
		} else if (requestType.equalsIgnoreCase("validateTpAc")) {
			json.put("AC_NO", String.valueOf(creditAccountInput.getText()).replace(" ", ""));
		} else if (requestType.equalsIgnoreCase("getIfsc")) {
			// The IFSC lookup sends blank state, bank, branch and city filters and only the stored
			// IFSC.
			json.put("STATE_CODE", "");
			json.put("BANK_NAME", "");
			json.put("BRN_NAME", "");
			json.put("CITY_NAME", "");
			json.put("IFSC", ifscCode);
		} else if (requestType.equalsIgnoreCase("getParticularBeneficiary")) {
			json.put("BENEFICIARY_ID", beneficiaryId);
			json.put("BENEFICIARY_CODE_SL", beneficiaryCodeSl);
			// SERVICE_TYPE is 7 for the three other-bank modes and 3 otherwise. 3 is the same
			// value that the payee data uses as the same-bank transfer type.
			if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("IMPS") || String.valueOf(transferModeInput.getText()).equalsIgnoreCase("NEFT") || String.valueOf(transferModeInput.getText()).equalsIgnoreCase("RTGS")) {
				json.put("SERVICE_TYPE", "7");
				json.put("MMID_TYPE", "");
			} else {
				json.put("SERVICE_TYPE", "3");
				json.put("MMID_TYPE", "");
			}
		} else if (requestType.equalsIgnoreCase("validateService")) {
			// validateService builds one of three requests. NEFT and RTGS include full beneficiary
			// details, IMPS sends the beneficiary id with a narration, and an empty mode sends the
			// own-bank TPACTRF with account types. The common fields after the branches are added
			// to every one of them.
			if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("NEFT") || String.valueOf(transferModeInput.getText()).equalsIgnoreCase("RTGS")) {
				if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("NEFT")) {
					json.put("SERVICE_CODE", "NEFTTRF");
				} else if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("RTGS")) {
					json.put("SERVICE_CODE", "RTGSTRF");
				}
				json.put("FRM_KEY", getCollectionPayload());
				json.put("BENEFICIARY_ID", beneficiaryId);
				json.put("BENEFICIARY_CODE_SL", beneficiaryCodeSl);
				json.put("BENEF_NAME", String.valueOf(creditLayout.getHint()));
				json.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
				json.put("BENEF_ACNT_NUMBER", String.valueOf(creditAccountInput.getText()).replace(" ", ""));
				json.put("BENEF_IFSC_CODE", ifscCode);
				json.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
				json.put("TRAN_CURR", "INR");
				// PAY_TYPE is sent only once a beneficiary type is known. A mobile number is added
				// only for type "M" and only if one was loaded.
				if (beneficiaryType != null && !beneficiaryType.equalsIgnoreCase("")) {
					json.put("PAY_TYPE", beneficiaryType);
					if (beneficiaryType.equalsIgnoreCase("M") && payeeMobile != null) {
						json.put("BEN_MOBILE_NUMBER", payeeMobile);
					}
				}
				// With no category, the typed remark is the sender info; otherwise the category
				// name is sent in its place. The IMPS and own-bank branches apply the same rule
				// under the NARRATION key.
				if (category.equalsIgnoreCase("")) {
					json.put("SEND_RECV_INFO1", String.valueOf(remarksInput.getText()));
				} else {
					json.put("SEND_RECV_INFO1", category);
				}
			} else {
				if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("IMPS")) {
					// A P2A flag of "Y" selects IMPSP2AFTRF and never sends CREDITCARD_PAYMENT.
					// Other IMPS transfers send Y or N from the radio button when the feature is
					// enabled.
					if (p2aFlag.equalsIgnoreCase("Y")) {
						json.put("SERVICE_CODE", "IMPSP2AFTRF");
					} else {
						json.put("SERVICE_CODE", "IMPSP2ATRF");
						if (AppState.creditCardPaymentEnabled) {
							json.put("CREDITCARD_PAYMENT", creditCardYes.isChecked() ? "Y" : "N");
						}
					}
					json.put("FRM_KEY", getCollectionPayload());
					json.put("BENEFICIARY_ID", beneficiaryId);
					json.put("BENEFICIARY_CODE_SL", beneficiaryCodeSl);
					json.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
					json.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
					if (category.equalsIgnoreCase("")) {
						json.put("NARRATION", String.valueOf(remarksInput.getText()));
					} else {
						json.put("NARRATION", category);
					}
				} else {
					json.put("SERVICE_CODE", "TPACTRF");
					// Account types come from onAccountChanged (debit) and the validateTpAc
					// response (credit), so that response must arrive before this request is
					// built.
					json.put("DB_AC_TYPE", debitAcType);
					json.put("CR_AC_TYPE", creditAcType);
					json.put("FRM_KEY", getCollectionPayload());
					json.put("BENEFICIARY_ID", beneficiaryId);
					json.put("BENEFICIARY_CODE_SL", beneficiaryCodeSl);
					json.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
					json.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
					if (category.equalsIgnoreCase("")) {
						json.put("NARRATION", String.valueOf(remarksInput.getText()));
					} else {
						json.put("NARRATION", category);
					}
				}
			}
			json.put("SCHEDULE_DATE", scheduleDate);
			json.put("FREQUENCY", frequency);
			json.put("NO_OF_PAYMENTS", noOfPayments);
			json.put("PROMOCODE", String.valueOf(promoInput.getText()));
			// CONFIRM_REQ carries the current flowStep. At step 3 the PIN and OTP are added and
			// then cleared, so each value is sent only once.
			json.put("CONFIRM_REQ", flowStep);
			if (flowStep.equalsIgnoreCase("3")) {
				json.put("TRAN_PIN", mpinValue);
				json.put("OTP", otpValue);
				mpinValue = "";
				otpValue = "";
			}
		}
		return json;
	}

	@Override
	public void onServiceResponse(String requestType, JSONObject resultObject) {
		// Every response is handled only while the session is active; otherwise the
		// session-expired screen is shown.
		if (AppState.isSessionActive()) {
			if (requestType.equalsIgnoreCase("getAccountBalance")) {
				if (hasError()) {
					showErrorOnUi(getErrorMessage());
				} else {
					// The view updates and the next chained request run on the UI thread.
					// validateAndProceed later parses this balance text back into a BigDecimal
					// after stripAmountFormatting and trim.
					getActivity().runOnUiThread(() -> {
						balanceLayout.setVisibility(View.VISIBLE);
						balanceValue.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(resultObject.get("AvailBal"))));
						// The chain moves on from the balance: an 11-character IFSC with no bank
						// name yet triggers getIfsc, and otherwise a missing beneficiary type and
						// mobile triggers getParticularBeneficiary.
						if (!ifscCode.equalsIgnoreCase("") && ifscCode.length() == 11 && bankName.equalsIgnoreCase("")) {
							validateAndProceed("getIfsc");
						} else if (beneficiaryType == null && payeeMobile == null) {
							validateAndProceed("getParticularBeneficiary");
						}
					});
				}
			} else if (requestType.equalsIgnoreCase("getIfsc")) {
				// Errors from the IFSC lookup are not shown. Only the first list entry's BANK_NAME
				// is used, and the beneficiary is then requested if its name is still null, which
				// continues the balance chain.
				if (!hasError()) {
					getActivity().runOnUiThread(() -> {
						JSONArray JSA1 = (JSONArray) resultObject.get("IFSCLIST");
						if (JSA1 != null && JSA1.size() > 0) {
							Iterator I = JSA1.iterator();
							while (I.hasNext()) {
								JSONObject J1 = (JSONObject) I.next();
								bankName = String.valueOf(J1.get("BANK_NAME"));
								break;
							}
						}
						if (beneficiaryName == null) {
							validateAndProceed("getParticularBeneficiary");
						}
					});
				}
			} else if (requestType.equalsIgnoreCase("validateTpAc")) {
				// The credit account types are reset before the error check, so values from an
				// earlier validation are never reused. On success, validateService is sent, which
				// makes an own-bank transfer a two-request step.
				creditAcType = "";
				schemeType = "";
				if (hasError()) {
					showErrorOnUi(getErrorMessage());
				} else {
					if (resultObject.containsKey("SCHEME_TYPE")) {
						schemeType = (String) resultObject.get("SCHEME_TYPE");
					}
					if (resultObject.containsKey("SCHEME_CODE")) {
						creditAcType = (String) resultObject.get("SCHEME_CODE");
					}
					BigDecimal zeroVal = new BigDecimal("0");
					BigDecimal oneVal = new BigDecimal("1");
					BigDecimal amountVal = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));
					validateAndProceed("validateService");
				}
			} else if (requestType.equalsIgnoreCase("getParticularBeneficiary")) {
				if (hasError()) {
					showErrorOnUi(getErrorMessage());
				} else {
					// The list is rebuilt from the response. Each entry also overwrites
					// beneficiaryName, payeeMobile and beneficiaryType, so with several entries
					// the last one wins.
					payees.clear();
					JSONArray JSA1 = (JSONArray) resultObject.get("BENEFICIARY_LIST");
					if (JSA1 != null && JSA1.size() > 0) {
						Iterator I = JSA1.iterator();
						while (I.hasNext()) {
							JSONObject J1 = (JSONObject) I.next();
							Payee itemList = new Payee();
							if (J1.containsKey("BENMAST_REMARKS")) {
								itemList.setExtra(J1.get("BENMAST_REMARKS").toString());
							}
							if (J1.containsKey("BENEFICIARY_NAME")) {
								itemList.setNote(J1.get("BENEFICIARY_NAME").toString());
								beneficiaryName = String.valueOf(J1.get("BENEFICIARY_NAME"));
							}
							if (J1.containsKey("BENEFICIARY_IFSC")) {
								itemList.setSummary(J1.get("BENEFICIARY_IFSC").toString());
							}
							if (J1.containsKey("BENMASTDTL_TRANSFER_TYPE")) {
								itemList.setDetail(J1.get("BENMASTDTL_TRANSFER_TYPE").toString());
							}
							if (J1.containsKey("BENEFICIARY_ID")) {
								itemList.setCode(J1.get("BENEFICIARY_ID").toString());
							}
							if (J1.containsKey("BRANCH_NAME")) {
								itemList.setTitle(J1.get("BRANCH_NAME").toString());
							}
							if (J1.containsKey("BENEFICIARY_ACNT")) {
								itemList.setType(J1.get("BENEFICIARY_ACNT").toString());
							}
							if (J1.containsKey("BENEFIARY_ACCOUNT_TYPE")) {
								itemList.setCategory(J1.get("BENEFIARY_ACCOUNT_TYPE").toString());
							}
							if (J1.containsKey("BANK_NAME")) {
								itemList.setLabel(J1.get("BANK_NAME").toString());
							} else {
								// Without a BANK_NAME key, a same-bank payee (transfer type "3")
								// gets the bank name constant as its label.
								if (itemList.getDetail().equalsIgnoreCase("3")) {
									itemList.setLabel(AppConstants.BANK_NAME);
								}
							}
							if (J1.containsKey("PAY_TOC_MOBNUM")) {
								itemList.setUrl(J1.get("PAY_TOC_MOBNUM").toString());
								payeeMobile = J1.get("PAY_TOC_MOBNUM").toString();
							}
							if (J1.containsKey("BEN_TYPE")) {
								itemList.setImage(J1.get("BEN_TYPE").toString());
								beneficiaryType = J1.get("BEN_TYPE").toString();
							}
							if (J1.containsKey("FLAG")) {
								itemList.setId(J1.get("FLAG").toString());
							}
							payees.add(itemList);
						}
					}
				}
			} else if (requestType.equalsIgnoreCase("validateService")) {
				if (hasError()) {
					// The MPIN-blocked screen is chosen by matching the uppercased error text for
					// either phrase, whatever the flow step.
					if (resultObject.containsKey("errorMessage") && (String.valueOf(resultObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(resultObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
						showMpinBlockedOnUi();
					} else if (flowStep.equalsIgnoreCase("3")) {
						// At step 3, a response that is not final is shown through the
						// confirm-message path. A final one is turned into a result screen even
						// though it came back as an error.
						if (!isFinalResponse()) {
							if (flowStep.equalsIgnoreCase("3")) {
								showConfirmMessageOnUi(getErrorMessage());
							} else {
								showErrorOnUi(getErrorMessage());
							}
						} else {
							dismissActiveDialog();
							String creditCardNo = "";
							if (resultObject.containsKey("ccNumber")) {
								creditCardNo = String.valueOf(resultObject.get("ccNumber"));
							}
							if (resultObject.containsKey("responseCode")) {
								tranDate = "";
								refNo = "";
								refSuffix = "";
								String transactionStatusMessage = "";
								if (resultObject.containsKey("TranDate")) {
									tranDate = String.valueOf(resultObject.get("TranDate"));
								}
								// Only a pending code "P" reads RefNo, in the form "ref ~
								// message@@@suffix"; for example "R1 ~ Queued@@@S9" gives refNo
								// "R1", message "Queued" and refSuffix "S9". Other codes use the
								// error message.
								if (String.valueOf(resultObject.get("responseCode")).equalsIgnoreCase("P")) {
									if (resultObject.containsKey("RefNo")) {
										String[] responses = String.valueOf(resultObject.get("RefNo")).split(" ~ ");
										refNo = responses[0];
										String[] refs = responses[1].split("@@@");
										transactionStatusMessage = refs[0];
										if (refs.length > 1) {
											refSuffix = refs[1];
										}
									}
								} else {
									transactionStatusMessage = getErrorMessage();
								}
								buildResultRows(tranDate, refSuffix, refNo, String.valueOf(resultObject.get("responseCode")));
								showResultScreen(String.valueOf(resultObject.get("responseCode")), transactionStatusMessage, creditCardNo);
							} else {
								// A final error without a responseCode is reported as failed
								// ("F"), with whatever TranDate came back.
								String transactionStatusMessage = getErrorMessage();
								tranDate = "";
								refNo = "";
								refSuffix = "";
								if (resultObject.containsKey("TranDate")) {
									tranDate = String.valueOf(resultObject.get("TranDate"));
								}
								buildResultRows(tranDate, refSuffix, refNo, "F");
								showResultScreen("F", transactionStatusMessage, creditCardNo);
							}
						}
					} else {
						showErrorOnUi(getErrorMessage());
					}
				} else {
					// On success at step 1, confirm rows are built and shown. Step 2 hands the
					// response to handleFrmNextStepTxnOnUi. Any other step is the final result.
					if (flowStep.equalsIgnoreCase("1")) {
						buildConfirmRows();
						showConfirmSheetOnUi(summaryRows, resultObject, false, false, requestType, "TRANSACTION");
					} else if (flowStep.equalsIgnoreCase("2")) {
						handleFrmNextStepTxnOnUi(resultObject, requestType);
					} else {
						dismissActiveDialog();
						String creditCardNo = "", transactionStatusMessage = "";
						if (resultObject.containsKey("ccNumber")) {
							creditCardNo = String.valueOf(resultObject.get("ccNumber"));
						}
						// A final success needs both TranDate and RefNo. RefNo is expected as "ref
						// ~ message" with an optional "@@@suffix"; without both keys, a
						// request-failed alert is shown instead of a result screen.
						if (resultObject.containsKey("TranDate") && resultObject.containsKey("RefNo")) {
							tranDate = String.valueOf(resultObject.get("TranDate"));
							refSuffix = "";
							String[] responses = String.valueOf(resultObject.get("RefNo")).split(" ~ ");
							refNo = responses[0];
							String[] refs = responses[1].split("@@@");
							transactionStatusMessage = refs[0];
							if (refs.length > 1) {
								refSuffix = refs[1];
							}
							buildResultRows(tranDate, refSuffix, refNo, String.valueOf(resultObject.get("responseCode")));
							showResultScreen(String.valueOf(resultObject.get("responseCode")), transactionStatusMessage, creditCardNo);
						} else {
							transactionStatusMessage = AppConstants.MSG_REQUEST_FAILED;
							showErrorDialog(transactionStatusMessage);
						}
					}
				}
			} else if (requestType.equalsIgnoreCase("generateFinTxnOtp")) {
				// Only errors from the OTP request are acted on here.
				if (hasError()) {
					showErrorOnUi(getErrorMessage());
				}
			}
		} else {
			showSessionExpiredOnUi();
		}
	}

	@Override
	public void handleOtpAction(String action) {
	}

	@Override
	public void onAccountChanged(HashMap<String, String> hashMap) {
		try {
			debitAcType = "";
			for (Map.Entry<String, String> entry : hashMap.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAccountInput.getText()))) {
					String[] responses = hashMap.get(entry.getKey()).split("@@@");
					debitAcType = responses[5];
					p2aFlag = responses[6];
					break;
				}
			}
			validateAndProceed("getAccountBalance");
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	private void onAlertOk(DialogInterface dialog, int which) {
		// Posts the stored serviceCode as a sticky ServiceRequestEvent when the alert's OK button
		// is pressed.
		EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
	}

	private void showAlert(String message) {
		// The alert cannot be cancelled, so OK is its only exit. When AppState.secureScreen is
		// set, FLAG_SECURE keeps the window out of screenshots and screen recordings.
		Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton("OK", (dialog, which) -> {
					onAlertOk(dialog, which);
				})
				.setCancelable(false)
				.show();
		if (AppState.secureScreen) {
			alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

    public void showErrorDialog(String message) {
		try {
			// The alert is shown on the UI thread. A failure, such as having no activity, is
			// recorded instead of thrown.
			getActivity().runOnUiThread(() -> {
				showAlert(message);
			});
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Builds the fixed IMPS, NEFT and RTGS list, with IMPS marked selected first. A selection
	 * writes the item name into the mode field, shows or hides the credit-card option, and moves
	 * the selected mark so the adapter can redraw.
	 */
	public final void setupModeSpinner() {
		ArrayList<SpinnerItem> itemList = new ArrayList<>();

		SpinnerItem item = new SpinnerItem();
		item.setName("IMPS");
		item.setValue("");
		item.setSelected(true);
		itemList.add(item);

		item = new SpinnerItem();
		item.setName("NEFT");
		item.setValue("");
		item.setSelected(false);
		itemList.add(item);

		item = new SpinnerItem();
		item.setName("RTGS");
		item.setValue("");
		item.setSelected(false);
		itemList.add(item);

		SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, itemList);
		modeSpinner.setAdapter(adapter);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The mode name is read from the item view's tvSelect text, so the spinner_items
				// layout must contain that view.
				String key = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
				transferModeInput.setText(key);
				// The credit-card option shows only with the feature enabled, a p2aFlag other than
				// "Y" and IMPS chosen; NEFT and RTGS always hide it.
				if (AppState.creditCardPaymentEnabled && (!p2aFlag.equalsIgnoreCase("Y") && key.equalsIgnoreCase("IMPS"))) {
					creditCardLayout.setVisibility(View.VISIBLE);
				} else {
					creditCardLayout.setVisibility(View.GONE);
				}
				// Keeps exactly one item marked selected, the one at the chosen position.
				for (int ii = 0; ii < itemList.size(); ii++) {
					if (i == ii) {
						itemList.get(i).setSelected(true);
					} else {
						itemList.get(ii).setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		try {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int screenWidth = displayMetrics.widthPixels;
			float density = displayMetrics.density;
			// The drop-down is half the screen width minus 42 dp; for example a 1080 px screen at
			// density 2.75 gives 540 - 115.5 = 424.5, truncated to 424 px.
			int targetWidthInPixels = (int) (screenWidth / 2 - density * 42.0F);
			modeSpinner.setDropDownWidth(targetWidthInPixels);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		setSpinnerPopupHeight(modeSpinner);
	}

	/**
	 * Maps a stored remark onto the UI, matching case-insensitively. Own Account, Family and
	 * Friends click their cards, whose handlers set category again to their own spelling. The
	 * eleven listed names show in the chip. Any other text, for example "Dinner", is put into the
	 * remark field and category is left unchanged.
	 */
	public final void selectCategory(String category) {
		switch (category.toUpperCase()) {
			case "OWN ACCOUNT":
				remarksLayout.setVisibility(View.GONE);
				this.category = category;
				ownAccountCard.performClick();
				break;
			case "FAMILY":
				remarksLayout.setVisibility(View.GONE);
				this.category = category;
				familyCard.performClick();
				break;
			case "FRIENDS":
				this.category = category;
				friendsCard.performClick();
				break;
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
				this.category = category;
				setCategoryView(category);
				break;
			default:
				remarksLayout.setVisibility(View.VISIBLE);
				remarksInput.setText(category);
				break;
		}
	}

	/**
	 * Shows the chosen category in the extra chip with the active gradient and resets the four
	 * cards. Three names get shorter labels: Gift becomes "Gift/Donations", Bill Payment becomes
	 * "Bill Pay" and Loan becomes "Loan repay".
	 */
	public final void setCategoryView(String category) {
		newLayout.setVisibility(View.VISIBLE);
		remarksLayout.setVisibility(View.GONE);
		friendsLayout.setBackground(null);
		ownAccountLayout.setBackground(null);
		familyLayout.setBackground(null);
		moreLayout.setBackground(null);
		newRemarkLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));

		friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
		newRemark.setTextColor(getResources().getColor(R.color.white));

		friendsIcon.setImageResource(R.drawable.ic_friends);
		familyIcon.setImageResource(R.drawable.ic_family);
		ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
		moreIcon.setImageResource(R.drawable.ic_more);
		try {
			if (category.equalsIgnoreCase("Gift")) {
				newRemark.setText("Gift/Donations");
			} else if (category.equalsIgnoreCase("Bill Payment")) {
				newRemark.setText("Bill Pay");
			} else if (category.equalsIgnoreCase("Loan")) {
				newRemark.setText("Loan repay");
			} else {
				newRemark.setText(category);
			}
			// The white icon is found by name, for example "Misc Expense" gives
			// "ic_misc_expense_white". A result of 0 (no match) leaves the current icon.
			String iconName = category.replace(" ", "_").toLowerCase();
			int resID = getResources().getIdentifier("drawable/ic_" + iconName + "_white", "drawable", getActivity().getPackageName());
			if (resID > 0) {
				newRemarkIcon.setImageDrawable(getResources().getDrawable(resID));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Builds the confirm-sheet rows in the order From, To, IFSC, bank, amount, mode, credit-card
	 * choice, remarks and schedule. The IFSC row needs both a mode and an IFSC, the card row needs
	 * the option visible, and the schedule rows need all three schedule values.
	 */
	public final void buildConfirmRows() {
		summaryRows.clear();
		HashMap<String, String> row = new HashMap<>();
		row.put("LABEL", getResources().getString(R.string.from) + ":");
		row.put("VALUE", String.valueOf(debitAccountInput.getText()));
		row.put("HINT", String.valueOf(debitLayout.getHint()));
		summaryRows.add(row);

		row = new HashMap<>();
		row.put("LABEL", getResources().getString(R.string.to) + ":");
		row.put("VALUE", String.valueOf(creditAccountInput.getText()));
		row.put("HINT", String.valueOf(creditLayout.getHint()));
		summaryRows.add(row);

		if (!String.valueOf(transferModeInput.getText()).equalsIgnoreCase("") && !ifscCode.equalsIgnoreCase("")) {
			row = new HashMap<>();
			// The IFSC and bank rows have an empty LABEL and name themselves through HINT.
			row.put("LABEL", "");
			row.put("VALUE", ifscCode);
			row.put("HINT", getResources().getString(R.string.ifsccode));
			summaryRows.add(row);
		}

		if (!bankName.equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", "");
			row.put("VALUE", bankName);
			row.put("HINT", getResources().getString(R.string.debit_bank));
			summaryRows.add(row);
		}

		row = new HashMap<>();
		row.put("LABEL", getResources().getString(R.string.amount) + ":");
		row.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
		// AMT marks the amount row; its value is the amount with formatting stripped.
		row.put("AMT", "1");
		summaryRows.add(row);

		if (!String.valueOf(transferModeInput.getText()).equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.mode_transfer) + ":");
			row.put("VALUE", String.valueOf(transferModeInput.getText()));
			summaryRows.add(row);
		}

		if (creditCardLayout.getVisibility() == View.VISIBLE) {
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.lblCreditCardPayment));
			row.put("VALUE", creditCardYes.isChecked() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));
			summaryRows.add(row);
		}

		row = new HashMap<>();
		row.put("LABEL", getResources().getString(R.string.remarks) + ":");
		if (category.equalsIgnoreCase("")) {
			row.put("VALUE", String.valueOf(remarksInput.getText()));
		} else {
			row.put("VALUE", category);
		}
		summaryRows.add(row);

		if (!scheduleDate.equalsIgnoreCase("") && !frequency.equalsIgnoreCase("") && !noOfPayments.equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.schedule_start_date) + ":");
			row.put("VALUE", scheduleDate);
			summaryRows.add(row);
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.frequency) + ":");
			row.put("VALUE", frequency);
			summaryRows.add(row);
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.noof_payments) + ":");
			row.put("VALUE", noOfPayments);
			summaryRows.add(row);
		}
	}

	/**
	 * Builds the result rows. The amount row carries tranDate as DTL when there is one. A debit
	 * account of 16 or more characters is masked to its last four, for example "1234 5678 9012
	 * 3456" becomes "XXXX XXXX XXXX 3456". The transaction and reference ids appear only when they
	 * are non-empty.
	 */
	public final void buildResultRows(String tranDate, String refSuffix, String refNo, String txnStatus) {
		summaryRows.clear();
		HashMap<String, String> row = new HashMap<>();
		row.put("LABEL", getResources().getString(R.string.amount) + ":");
		row.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
		row.put("AMT", "1");
		if (!tranDate.equalsIgnoreCase("")) {
			row.put("DTL", tranDate);
		}
		summaryRows.add(row);

		row = new HashMap<>();
		row.put("LABEL", getResources().getString(R.string.from) + ":");
		if (String.valueOf(debitAccountInput.getText()).length() >= 16) {
			row.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(debitAccountInput.getText()).substring(String.valueOf(debitAccountInput.getText()).length() - 4));
		} else {
			row.put("VALUE", String.valueOf(debitAccountInput.getText()));
		}
		row.put("HINT", String.valueOf(debitLayout.getHint()));
		summaryRows.add(row);

		row = new HashMap<>();
		row.put("LABEL", getResources().getString(R.string.to) + ":");
		row.put("VALUE", String.valueOf(creditAccountInput.getText()));
		row.put("HINT", String.valueOf(creditLayout.getHint()));
		summaryRows.add(row);

		if (!String.valueOf(transferModeInput.getText()).equalsIgnoreCase("") && !ifscCode.equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", "");
			row.put("VALUE", ifscCode);
			row.put("HINT", getResources().getString(R.string.ifsccode));
			summaryRows.add(row);
		}

		if (!String.valueOf(transferModeInput.getText()).equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.mode_transfer) + ":");
			row.put("VALUE", String.valueOf(transferModeInput.getText()));
			summaryRows.add(row);
		}

		if (!scheduleDate.equalsIgnoreCase("") && !frequency.equalsIgnoreCase("") && !noOfPayments.equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.schedule_start_date) + ":");
			row.put("VALUE", scheduleDate);
			summaryRows.add(row);
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.frequency) + ":");
			row.put("VALUE", frequency);
			summaryRows.add(row);
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.noof_payments) + ":");
			row.put("VALUE", noOfPayments);
			summaryRows.add(row);
		}

		if (!refNo.equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
			row.put("VALUE", refNo);
			summaryRows.add(row);
		}

		if (!refSuffix.equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", getResources().getString(R.string.reference_id) + ":");
			row.put("VALUE", refSuffix);
			summaryRows.add(row);
		}

		row = new HashMap<>();
		row.put("LABEL", getResources().getString(R.string.transaction_status));
		if (txnStatus.equalsIgnoreCase("S")) {
			row.put("VALUE", getResources().getString(R.string.successful));
		} else if (txnStatus.equalsIgnoreCase("P")) {
			row.put("VALUE", getResources().getString(R.string.pending));
		} else {
			row.put("VALUE", getResources().getString(R.string.failed));
		}
		summaryRows.add(row);
		receiptRows.clear();

		// The receipt is built only when all three schedule values are empty, so a scheduled
		// transfer posts an empty receipt list. Its amount row uses the raw field text rather than
		// the stripped value.
		if (scheduleDate.equalsIgnoreCase("") && frequency.equalsIgnoreCase("") && noOfPayments.equalsIgnoreCase("")) {
			row = new HashMap<>();
			row.put("LABEL", "Sender Name");
			row.put("VALUE", AppState.getCustomerName());
			receiptRows.add(row);
			row = new HashMap<>();
			row.put("LABEL", "From Account");
			if (String.valueOf(debitAccountInput.getText()).length() >= 16) {
				row.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(debitAccountInput.getText()).substring(String.valueOf(debitAccountInput.getText()).length() - 4));
			} else {
				row.put("VALUE", String.valueOf(debitAccountInput.getText()));
			}
			receiptRows.add(row);
			row = new HashMap<>();
			row.put("LABEL", "Beneficiary Name");
			if (beneficiaryName != null && !beneficiaryName.equalsIgnoreCase("")) {
				row.put("VALUE", beneficiaryName);
			} else {
				row.put("VALUE", beneficiaryId);
			}
			receiptRows.add(row);
			row = new HashMap<>();
			row.put("LABEL", "Account Number");
			row.put("VALUE", String.valueOf(creditAccountInput.getText()));
			receiptRows.add(row);
			// Any non-empty mode adds an IFSC row, even if ifscCode is empty.
			if (!String.valueOf(transferModeInput.getText()).equalsIgnoreCase("")) {
				row = new HashMap<>();
				row.put("LABEL", "IFSC");
				row.put("VALUE", ifscCode);
				receiptRows.add(row);
			}
			if (!String.valueOf(transferModeInput.getText()).equalsIgnoreCase("")) {
				row = new HashMap<>();
				row.put("LABEL", "Mode Of Transfer");
				row.put("VALUE", String.valueOf(transferModeInput.getText()));
				receiptRows.add(row);
			}
			row = new HashMap<>();
			row.put("LABEL", "Amount");
			row.put("VALUE", String.valueOf(amountInput.getText()));
			receiptRows.add(row);
			if (creditCardLayout.getVisibility() == View.VISIBLE) {
				row = new HashMap<>();
				row.put("LABEL", getResources().getString(R.string.lblCreditCardPayment));
				row.put("VALUE", creditCardYes.isChecked() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));
				receiptRows.add(row);
			}
			row = new HashMap<>();
			row.put("LABEL", "Remarks");
			if (category.equalsIgnoreCase("")) {
				row.put("VALUE", String.valueOf(remarksInput.getText()));
			} else {
				row.put("VALUE", category);
			}
			receiptRows.add(row);
			if (!refNo.equalsIgnoreCase("")) {
				row = new HashMap<>();
				row.put("LABEL", "Transaction ID");
				row.put("VALUE", refNo);
				receiptRows.add(row);
			}
			if (!refSuffix.equalsIgnoreCase("")) {
				row = new HashMap<>();
				row.put("LABEL", "Reference ID");
				row.put("VALUE", refSuffix);
				receiptRows.add(row);
			}
			if (!tranDate.equalsIgnoreCase("")) {
				row = new HashMap<>();
				row.put("LABEL", "Transaction Date");
				row.put("VALUE", tranDate);
				receiptRows.add(row);
			}
			row = new HashMap<>();
			row.put("LABEL", "Transaction Status");
			if (txnStatus.equalsIgnoreCase("S")) {
				row.put("VALUE", "Successful");
			} else if (txnStatus.equalsIgnoreCase("P")) {
				row.put("VALUE", "Pending");
			} else {
				row.put("VALUE", "Failed");
			}
			receiptRows.add(row);
			row = new HashMap<>();
			row.put("FOOTER", "1");
			receiptRows.add(row);
		}
	}

	/**
	 * The checks depend on the request key. getAccountBalance and getParticularBeneficiary need
	 * only a debit account, while getIfsc and other keys are sent without checks. The transfer
	 * keys run the full chain and stop at the first failure. Only a request that passes all its
	 * checks is sent through requestService.
	 */
	public final void validateAndProceed(String requestType) {
		boolean isValid = true;

		if (requestType.equalsIgnoreCase("getAccountBalance") || requestType.equalsIgnoreCase("getParticularBeneficiary")) {
			if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
				isValid = false;
				showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
			}
		} else if (requestType.equalsIgnoreCase("validateService") || requestType.equalsIgnoreCase("validateTpAc")) {
			if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
				isValid = false;
				showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
			} else if (creditAccountInput.getText().toString().equalsIgnoreCase("")) {
				isValid = false;
				showTextInputMessageOnUi("Please Select Credit Account", creditAccountInput);
			} else if (stripAmountFormatting(String.valueOf(amountInput.getText())).equalsIgnoreCase("")) {
				isValid = false;
				showTextInputMessageOnUi("Amount Cannot be blank", amountInput);
			} else if (balanceValue.getText().toString().equalsIgnoreCase("")) {
				isValid = false;
				showErrorOnUi("Insufficient Balance");
			} else {
				BigDecimal amount = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));
				BigDecimal availableBalance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceValue.getText())).trim());
				if (amount.compareTo(BigDecimal.ZERO) < 1) {
					isValid = false;
					showTextInputMessageOnUi("Amount should be greater than zero", amountInput);
				} else if (amount.compareTo(availableBalance) == 1 && scheduleDate.equalsIgnoreCase("") && frequency.equalsIgnoreCase("") && noOfPayments.equalsIgnoreCase("")) {
					isValid = false;
					showTextInputMessageOnUi("Insufficient Balance ", amountInput);
				} else if ((category.equalsIgnoreCase("") || category.equalsIgnoreCase("More")) && String.valueOf(remarksInput.getText()).equalsIgnoreCase("")) {
					isValid = false;
					showErrorOnUi("Please enter your remarks");
				} else {
					if (promoLayout.getVisibility() == View.VISIBLE) {
						if (promoInput.getText().toString().equalsIgnoreCase("")) {
							isValid = false;
							showTextInputMessageOnUi("Please enter your Promo Code", promoInput);
							// Returning here exits before requestService; the isValid flag set
							// just above is not needed for that.
							return;
						}
					}
				}
			}
		}

		if (isValid) {
			requestService(requestType);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the payee view opened for a result comes back here. On OK its NEXT extra is passed
		// to the host activity's result and this screen closes; any other result leaves it open.
		if (requestCode == AppConstants.REQUEST_VIEW_PAYEE) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("NEXT", data.getStringExtra("NEXT"));
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}
	}

	/**
	 * Picks the same service code as the request that was sent and logs an analytics event named
	 * by it, with the raw amount text and the status S, P or anything else as SUCCESS, PENDING or
	 * FAILED. Exceptions are recorded so that showResultScreen still goes on to post the result.
	 */
	public final void logTransactionEvent(String txnStatus) {
		try {
			if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("NEFT")) {
				transactionCode = "NEFTTRF";
			} else if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("RTGS")) {
				transactionCode = "RTGSTRF";
			} else {
				// This mirrors the service code choice in addRequestParams so that the analytics
				// event name matches the request sent.
				if (String.valueOf(transferModeInput.getText()).equalsIgnoreCase("IMPS")) {
					if (p2aFlag.equalsIgnoreCase("Y")) {
						transactionCode = "IMPSP2AFTRF";
					} else {
						transactionCode = "IMPSP2ATRF";
					}
				} else {
					transactionCode = "TPACTRF";
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("SERVICE_CODE", transactionCode);
			bundle.putString("AMOUNT", String.valueOf(amountInput.getText()));
			if (txnStatus.equalsIgnoreCase("S")) {
				bundle.putString("STATUS", "SUCCESS");
			} else if (txnStatus.equalsIgnoreCase("P")) {
				bundle.putString("STATUS", "PENDING");
			} else {
				bundle.putString("STATUS", "FAILED");
			}
			analytics.logEvent(transactionCode, bundle);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}

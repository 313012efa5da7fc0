/*
 * Runs a banking screen that checks a one-time code and then submits a change of the customer's
 * email address, with further panels for debit card or branch token checks and for setting a new
 * MPIN. Each button click passes an action name to validateAndSubmit. That method checks the
 * fields for that action and then calls requestService. addRequestParams fills the request fields
 * for the same action name, and onServiceResponse branches on it to show the next panel, chain a
 * further action or show a result. The inherited flowStep decides whether custEmailUpdate shows a
 * confirmation sheet, goes to the FRM step or is handled as the final reply. detailRows is shared
 * between that sheet and the result event. A countdown started in onViewCreated controls when the
 * resend link appears, and regenCount limits how many resends are allowed.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.FRMChallenge;
import com.jalnolin.jkbmpay.FRMQuery;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.jalnolin.jkbmpay.common.IncomingSms;
import com.jalnolin.jkbmpay.common.PinView;
import com.poovam.pinedittextfield.LinePinField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
/**
 * Receives server replies through onServiceResponse, keyed by the same action string that
 * validateAndSubmit sent.
 */
public class EmailOtpFragment extends BankingBaseFragment implements ServerCallback  {

	/**
	 * Static, so one flag is shared by every instance. onResume sets it and onPause clears it.
	 */
	public static boolean isResumed;
	public AppCompatButton submitButton;
	public TextView expiryTimeText, exceedLimitText, resendOtpText;
	public PinView  otpView, expiryYearView, expiryMonthView, confirmMpinView, newMpinView, cardPinView;
	public LinePinField branchPinView;
	public MaterialCardView otpCard;
	public MaterialCardView cardLayout;
	public MaterialCardView setPinCard;
	public AppCompatButton proceedButton;
	public ImageView showNewMpinIcon;
	public ImageView showConfirmMpinIcon;
	public TextView newMpinLabel;
	public TextView confirmMpinLabel;
	public TextInputLayout cardNumberLayout;
	public TextView cardNumberLabel, cardPinLabel, expiryLabel;
	public CustomEditText cardNumberEdit;
	public ImageView showOtpIcon, showExpiryIcon,showBranchPinIcon, showCardPinIcon;
	public TextView otpLabel;
	public CountDownTimer countDownTimer;
	public String mobileNumber = "";
	/**
	 * Each visibility flag starts true, and each toggle handler stores the state returned by the
	 * toggle helper.
	 */
	public boolean otpVisible = true;
	public boolean expiryVisible = true;
	public boolean cardPinVisible = true;
	public boolean branchPinVisible = true;
	public boolean newMpinVisible = true;
	public boolean confirmMpinVisible = true;
	public RelativeLayout debitCardTab,branchTokenTab;
	public LinearLayout debitCardPanel, branchCardPanel;
	public ImageView debitCardTabIcon, branchTokenTabIcon;
	public TextView debitCardTabLabel, branchTokenTabLabel, findBranchPinText, branchPinLabel;
	public AppCompatButton confirmDebitButton, confirmTokenButton;
	/**
	 * With the default of 0 and no _MAX_REGEN_ATTEMPT argument, the first resend click already
	 * meets regenCount >= maxRegenAttempts (0 >= 0) and shows the limit message.
	 */
	public int maxRegenAttempts = 0;
	/**
	 * Both fields are set from _OTP_REGEN_INTERVAL, but only regenDelayMinutes drives the timer.
	 * The default of 1 gives a 60000 ms wait.
	 */
	public int otpRegenInterval = 3,regenDelayMinutes = 1;
	/**
	 * Goes up only after a successful emailRegenerateOTP reply, inside restartRegenTimer.
	 */
	public int regenCount = 0;
	/**
	 * When this is empty, every email request sends AppState.getUserId() as MOBILE_NUMBER instead.
	 */
	public String customerMobile = "";
	public String newEmail = "", currentEmail="";
	/**
	 * Holds LABEL/VALUE maps plus one MSG map. It is cleared and refilled before the confirmation
	 * sheet and before the final result, and the result event carries the same list.
	 */
	public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();
	/**
	 * Read from the SERVICE_CODE argument and passed unchanged into PaymentResultEvent.
	 */
	public String serviceCode = "";


	public static void clearResumed() {
		EmailOtpFragment.isResumed = false;
	}

	public static void setResumed() {
		EmailOtpFragment.isResumed = true;
	}

	/**
	 * Hides the soft keyboard for the window that holds the given view, using that view's window
	 * token.
	 */
	public static void hideKeyboard(Context ctx, View view) {
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	//On Success of Email Update
	private void onSuccessStatus() {
		// Runs on the UI thread when showResultScreen receives status "S".
		EmailOtpFragment.this.logEmailUpdate();
	}
	/**
	 * Sends validateEmailOTP, which has no local checks in validateAndSubmit, so the code as typed
	 * goes straight to the server.
	 */
	private void onSubmitOtpClick(View v) {
		if (!isClickAllowed()) return;
		validateAndSubmit("validateEmailOTP");
	}

	/**
	 * Once the limit is reached, no request is sent. The resend link and countdown text are hidden
	 * and the limit message is shown in their place. With a limit of 3, the fourth click after
	 * three successful resends shows the message.
	 */
	private void onResendOtpClick(View v) {
		if (!isClickAllowed()) return;
		if (regenCount >= maxRegenAttempts) {
			resendOtpText.setVisibility(View.GONE);
			expiryTimeText.setVisibility(View.GONE);
			exceedLimitText.setVisibility(View.VISIBLE);
			exceedLimitText.setText("Maximum retry attempts reached. Please try after some time.");
		} else {
			validateAndSubmit("emailRegenerateOTP");
		}
	}

	private void onConfirmTokenClick(View v) {
		if (!isClickAllowed()) return;
		validateAndSubmit("validateBranchPinForgot");
	}

	private void onProceedClick(View v) { if (!isClickAllowed()) return; validateAndSubmit("setMpinForgot"); }

	private void onToggleNewMpinVisibility(View v) {
		if (!isClickAllowed()) return;
		newMpinVisible = togglePinViewVisibility(newMpinVisible, showNewMpinIcon, newMpinView);
	}

	private void onToggleConfirmMpinVisibility(View v) {
		if (!isClickAllowed()) return;
		confirmMpinVisible = togglePinViewVisibility(confirmMpinVisible, showConfirmMpinIcon, confirmMpinView);
	}

	private void onToggleOtpVisibility(View v) {
		if (!isClickAllowed()) return;
		otpVisible = togglePinViewVisibility(otpVisible, showOtpIcon, otpView);
	}

	/**
	 * Both expiry fields are toggled from the same starting flag. Only the second result is
	 * stored, so the month and year fields end up in the same state.
	 */
	private void onToggleExpiryVisibility(View v) {
		if (!isClickAllowed()) return;
		togglePinViewVisibility(expiryVisible, showExpiryIcon, expiryYearView);
		expiryVisible = togglePinViewVisibility(expiryVisible, showExpiryIcon, expiryMonthView);
	}

	private void onToggleCardPinVisibility(View v) {
		if (!isClickAllowed()) return;
		cardPinVisible = togglePinViewVisibility(cardPinVisible, showCardPinIcon, cardPinView);
	}

	private void onToggleBranchPinVisibility(View v) {
		if (!isClickAllowed()) return;
		branchPinVisible = toggleLinePinVisibility(branchPinVisible, showBranchPinIcon, branchPinView);
	}

	private void onFindBranchPinClick(View v) {
		if (!isClickAllowed()) return;
		// First drops everything except digits and '+'. Then every digit that still has at least
		// four digits after it becomes '*', so "12345678" becomes "****5678" and only the last
		// four digits show.
		String maskedMobile = AppState.getUserId().replaceAll("[^\\d\\+]", "")
				.replaceAll("\\d(?=\\d{4})", "*");
		Toast.makeText(getActivity(),
				"Branch Token is sent to " + maskedMobile + ". If not received, kindly contact branch.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Acts only when the debit panel is hidden. It swaps the two panels and restyles both tabs so
	 * that the active tab has the gradient, a white label and a white icon.
	 */
	private void onDebitCardTabClick(View v) {
		if (!isClickAllowed()) return;
		if (debitCardPanel.getVisibility() == View.GONE) {
			debitCardPanel.setVisibility(View.VISIBLE);
			branchCardPanel.setVisibility(View.GONE);
			debitCardTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
			branchTokenTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active_white));
			debitCardTabLabel.setTextColor(getResources().getColor(R.color.white));
			branchTokenTabLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
			debitCardTabIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_debitcard_white));
			branchTokenTabIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_bank_dark));
		}
	}

	/**
	 * Mirror of the debit tab handler: it shows the branch token panel and gives that tab the
	 * active styling.
	 */
	private void onBranchTokenTabClick(View v) {
		if (!isClickAllowed()) return;
		if (branchCardPanel.getVisibility() == View.GONE) {
			debitCardPanel.setVisibility(View.GONE);
			branchCardPanel.setVisibility(View.VISIBLE);
			debitCardTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active_white));
			branchTokenTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
			debitCardTabLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
			branchTokenTabLabel.setTextColor(getResources().getColor(R.color.white));
			debitCardTabIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_debitcard));
			branchTokenTabIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_bank_white));
		}
	}

	private void onConfirmDebitClick(View v) {
		if (!isClickAllowed()) return;
		validateAndSubmit("validateDebitCardForgot");
	}

	/**
	 * Moves from the OTP panel to the card details panel. It is posted to the UI thread after
	 * validateForgotMPinOTP succeeds.
	 */
	private void showCardDetailsStep() {
		otpCard.setVisibility(View.GONE);
		cardLayout.setVisibility(View.VISIBLE);
	}

	private void clearOtpField() {
		otpView.setText("");
	}

	/**
	 * Moves from the card details panel to the set MPIN panel, after the FRM analysis or a
	 * successful FRM activity result.
	 */
	private void showSetPinStep() {
		cardLayout.setVisibility(View.GONE);
		setPinCard.setVisibility(View.VISIBLE);
	}

	private void restartRegenTimer() {
		// Stops the running countdown before a new one starts, so the old timer's ticks no longer
		// write into expiryTimeText.
		countDownTimer.cancel();
		EmailOtpFragment.this.startRegenTimer();
		regenCount++;
	}

	public static void onSetMpinDialogOk(DialogInterface dialog, int which) {
		EventBus.getDefault().postSticky(new ServiceCodeEvent("SET_MPIN@@@SUCCESS"));
	}

	private void showSuccessDialog(String message) {
		// The dialog cannot be cancelled, so OK is the only way out and the success event is
		// always posted.
		Dialog successDialog = new MaterialAlertDialogBuilder(EmailOtpFragment.this.context, R.style.AlertDialogTheme)
				.setTitle(getResources().getString(R.string.app_name)).setMessage(message)
				.setPositiveButton("OK", (dialog, which) -> onSetMpinDialogOk(dialog, which)).setCancelable(false).show();
		// FLAG_SECURE keeps the dialog window out of screenshots and screen recordings when
		// AppState.secureScreen is set.
		if (AppState.secureScreen) successDialog.getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
	}

	@Override
	public void onServiceResponse(String action, JSONObject response) {

		// The session check runs before any action branch, so an expired session never reaches the
		// handlers below.
		if(!AppState.isSessionActive()){
			showSessionExpiredOnUi();
			return;
		}
		if (action.equalsIgnoreCase("validateForgotMPinOTP")) {
			if(hasError())
				showErrorOnUi(getErrorMessage());
			else
				getActivity().runOnUiThread(() -> showCardDetailsStep());
		}
		else if (action.equalsIgnoreCase("regenerateForgotOTP")) {
			if(hasError())
				showErrorOnUi(getErrorMessage());
			else
				getActivity().runOnUiThread(() -> clearOtpField());
		}
		else if (action.equalsIgnoreCase("validateBranchPinForgot")
				|| action.equalsIgnoreCase("validateDebitCardForgot")) {
			// Once the card or branch token is accepted, the code chains into
			// frmAnalyzeSoapRequest. validateAndSubmit has no checks for that action, so it goes
			// straight to requestService.
			if(hasError())
				showErrorOnUi(getErrorMessage());
			else
				validateAndSubmit("frmAnalyzeSoapRequest");
		}
		else if (action.equalsIgnoreCase("frmAnalyzeSoapRequest")) {
			if(hasError())
				showErrorOnUi(getErrorMessage());
			else if(response.containsKey("NEXT_METHOD") && String.valueOf(response.get("NEXT_METHOD")).equalsIgnoreCase("QUERY")){
				// Every extra goes through String.valueOf, so a key missing from the response
				// reaches the activity as the text "null".
				Intent frmQueryIntent = new Intent(getActivity(), FRMQuery.class);
				frmQueryIntent.putExtra("NEXT_METHOD",  String.valueOf(response.get("NEXT_METHOD")));
				frmQueryIntent.putExtra("FRM_KEY",  getCollectionPayload());
				frmQueryIntent.putExtra("FRM_TOKEN", String.valueOf(response.get("FRM_TOKEN")));
				frmQueryIntent.putExtra("TRANSACTION_ID", String.valueOf(response.get("TRANSACTION_ID")));
				frmQueryIntent.putExtra("SESSION_REQ", "0");
				startActivityForResult(frmQueryIntent, AppConstants.FRM_QUERY_REQUEST);
			}
			else if(response.containsKey("NEXT_METHOD") && String.valueOf(response.get("NEXT_METHOD")).equalsIgnoreCase("CHALLENGE")){
				Intent frmChallengeIntent = new Intent(getActivity(), FRMChallenge.class);
				frmChallengeIntent.putExtra("NEXT_METHOD",  String.valueOf(response.get("NEXT_METHOD")));
				frmChallengeIntent.putExtra("FRM_KEY",  getCollectionPayload());
				frmChallengeIntent.putExtra("FRM_TOKEN", String.valueOf(response.get("FRM_TOKEN")));
				frmChallengeIntent.putExtra("TRANSACTION_ID", String.valueOf(response.get("TRANSACTION_ID")));
				frmChallengeIntent.putExtra("SESSION_ID", String.valueOf(response.get("SESSION_ID")));
				frmChallengeIntent.putExtra("CHALLENGE_TYPE", String.valueOf(response.get("CHALLENGE_TYPE")));
				frmChallengeIntent.putExtra("SESSION_REQ", "0");
				startActivityForResult(frmChallengeIntent, AppConstants.FRM_CHALLENGE_REQUEST);
			} else {
				getActivity().runOnUiThread(() -> showSetPinStep());
			}
		}
		else if (action.equalsIgnoreCase("setMpinForgot")) {
			if(hasError())
				showErrorOnUi(getErrorMessage());
			else {
				// Calls AppState.setInfoList("N") before the success dialog is shown.
				AppState.setInfoList("N");
				showSuccessMessage(String.valueOf(response.get("successMessage")));
			}
		}
		else if (action.equalsIgnoreCase("emailRegenerateOTP")) {
			if(hasError())
				showErrorOnUi(getErrorMessage());
			else
				getActivity().runOnUiThread(() -> restartRegenTimer());
		}
		else if (action.equalsIgnoreCase("validateEmailOTP")) {
			// An accepted OTP at once triggers custEmailUpdate with the current flowStep.
			if(hasError())
				showErrorOnUi(getErrorMessage());
			else {
				validateAndSubmit("custEmailUpdate");
			}
		}
		else if (action.equalsIgnoreCase("custEmailUpdate")) {
			if(hasError()) {
				// The error text is upper-cased before matching either MPIN lock phrase, so any
				// letter case is caught. These errors take the blocked-MPIN route instead of the
				// flowStep handling.
				if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED")))
					showMpinBlockedOnUi();
				else
				{
					// Unless flowStep is "3", every error is shown the same way. With "3", a
					// non-final error goes to showConfirmMessageOnUi and a final one ends the flow on
					// the result screen.
					if(!flowStep.equalsIgnoreCase("3"))
						showErrorOnUi(getErrorMessage());
					else {
						// At step "3", the inherited isFinalResponse decides the route: a
						// non-final error goes to showConfirmMessageOnUi, and a final one closes
						// the dialog and ends on the result screen.
						if (!isFinalResponse())
							if(flowStep.equalsIgnoreCase("3"))
								showConfirmMessageOnUi(getErrorMessage());
							else
						 		showErrorOnUi(getErrorMessage());
						else {
							dismissActiveDialog();
							// Uses the server's responseCode when present, and "F" otherwise, so
							// showResultScreen reports a failure.
							if (response.containsKey("responseCode")) {
								showResultScreen(String.valueOf(response.get("responseCode")), getErrorMessage());
							} else {
								showResultScreen("F", getErrorMessage());
							}
						}
					}
				}
			}else
			{
				// flowStep "1" shows the confirmation sheet and "2" passes the response to the
				// FRM step. Any other value is treated as the final reply.
				if(flowStep.equalsIgnoreCase("1"))
				{
					// The rows are rebuilt first so the confirmation sheet lists the current and
					// new addresses and the warning message.
					buildEmailDetailRows();
					showConfirmSheetOnUi(detailRows, response, false, false, action, "REQUEST");
				}
				else if(flowStep.equalsIgnoreCase("2"))
					handleFrmNextStepTxnOnUi(response, action);
				else{
				// The active dialog is closed before the success rows are built. A reply without
				// successMessage closes the dialog and shows nothing more.
				dismissActiveDialog();
					if(response.containsKey("successMessage")) {
						String successMessage = String.valueOf(response.get("successMessage"));
						// Refills detailRows with the same three rows that buildEmailDetailRows
						// makes, for the result screen.
						detailRows.clear();
						HashMap<String, String> fromRow = new HashMap<>();
						fromRow.put("LABEL", getResources().getString(R.string.currentemaill));
						fromRow.put("VALUE", currentEmail);
						detailRows.add(fromRow);
						HashMap<String, String> toRow = new HashMap<>();
						toRow.put("LABEL", getResources().getString(R.string.newemail));
						toRow.put("VALUE", newEmail);
						detailRows.add(toRow);
						HashMap<String, String> descriptionRow = new HashMap<>();
						descriptionRow.put("MSG", getResources().getString(R.string.email_id_confirm));
						detailRows.add(descriptionRow);
						// If responseCode is missing, the status becomes the text "null". That is
						// neither "S" nor "P", so the result reads "Sorry Try Again!".
						showResultScreen(String.valueOf(response.get("responseCode")), successMessage);
					}
				}
			}
		}
		else if (action.equalsIgnoreCase("generateFinTxnOtp") && hasError()) {
			showErrorOnUi(getErrorMessage());
		}
	}

	/**
	 * "S" also logs the analytics event on the UI thread, "P" is reported as pending, and any
	 * other code, including "F", gets the retry message. Each result is posted as a sticky
	 * PaymentResultEvent along with detailRows.
	 */
	public final void showResultScreen(String status, String details) {
		String message;
		if (status.equalsIgnoreCase("S")) {
			getActivity().runOnUiThread(() -> EmailOtpFragment.this.onSuccessStatus());
			message = "Successful!!";
		} else {
			if (status.equalsIgnoreCase("P")) {
				message = "Pending!";
			} else {
				message = "Sorry Try Again!";
			}
		}
		EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, message, details, detailRows, false, "", null));
	}

	@Override
	public void handleOtpAction(String action) {
		// EDIT or MODIFY closes the host activity. Any other action is ignored.
		if (action.equalsIgnoreCase("EDIT") || action.equalsIgnoreCase("MODIFY")) {
			getActivity().finish();
		}
	}

	/**
	 * One watcher class serves every input field. It branches on the id of the view given to its
	 * constructor to move focus forward, hide the keyboard when a field is full, or format the
	 * card number.
	 */
	public class OtpTextWatcher implements TextWatcher {
		public View view;

		private OtpTextWatcher(View view) {
			super();
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (view.getId()) {
				case R.id.cardpinView:
					if (String.valueOf(cardPinView.getText()).length() == 4)
						hideKeyboard(EmailOtpFragment.this.getActivity(),cardPinView);
					break;
				case R.id.confirmmpinView:
					if (String.valueOf(confirmMpinView.getText()).length() == 4)
						hideKeyboard(EmailOtpFragment.this.getActivity(),confirmMpinView);
					break;
				case R.id.edt_cardNumber:
					// 19 characters means 16 digits plus the three dashes added in
					// afterTextChanged. At that length, focus moves to the expiry month.
					if (String.valueOf(cardNumberEdit.getText()).length() == 19)
						expiryMonthView.requestFocus();
					break;
				case R.id.expiryMonthView:
					if (String.valueOf(expiryMonthView.getText()).length() == 2) {
						// A full two-character month of "00" or anything above "12" shows a
						// message and keeps focus on the month field. A valid month moves focus to
						// the year.
						if(Integer.parseInt(String.valueOf(expiryMonthView.getText())) == 0 ||
								Integer.parseInt(String.valueOf(expiryMonthView.getText())) > 12)
						{
							showPinViewMessageOnUi("Invalid Month", expiryMonthView);
						}else
							expiryYearView.requestFocus();
					}
					break;
				case R.id.expiryYearView:
					if (String.valueOf(expiryYearView.getText()).length() == 2)
						cardPinView.requestFocus();
					break;
				case R.id.newmpinView:
					// When the new MPIN is complete, focus moves to the confirm field if that is
					// not yet full. Otherwise the keyboard is hidden.
					if (String.valueOf(newMpinView.getText()).length() == 4) {
					if (String.valueOf(confirmMpinView.getText()).length() < 4)	
						confirmMpinView.requestFocus();
					else
						hideKeyboard(EmailOtpFragment.this.getActivity(),confirmMpinView);
					}
					break;
				case R.id.otpView:
						// Six characters completes the OTP, so the keyboard is hidden.
						if (String.valueOf(otpView.getText()).length() == 6)
							hideKeyboard(EmailOtpFragment.this.getActivity(),otpView);
					
					break;
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (view.getId() == R.id.edt_cardNumber) {
				// At lengths 5, 10 and 15, a trailing dash is removed. This happens when backspace
				// leaves one, for example "1234-5" backspaced to "1234-", which becomes "1234".
				if (editable.length() > 0 && (editable.length() % 5) == 0) {
					final char c = editable.charAt(editable.length() - 1);
					if ('-' == c) {
						editable.delete(editable.length() - 1, editable.length());
					}
				}

				// At those lengths, a trailing digit gets a dash placed before it while there are
				// at most three groups: "12345" becomes "1234-5". Each edit re-enters this
				// watcher, but the new length is no longer a multiple of 5, so nothing more
				// happens. At length 20 there are four groups, so no dash is added.
				if (editable.length() > 0 && (editable.length() % 5) == 0) {
					char c = editable.charAt(editable.length() - 1);
					if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf('-')).length <= 3) {
						editable.insert(editable.length() - 1, String.valueOf('-'));
					}
				}
			}
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The SMS Retriever and IncomingSms registration start before the views are set up, so an
		// incoming code can be delivered to onOtpReceived.
		requestSmsConsent();
		IncomingSms.register(this, "");
		// getArguments() must not be null here. Numeric arguments must parse as integers, or
		// parseInt throws.
		serviceCode = getArguments().getString("SERVICE_CODE");

		if (getArguments().getString("_MAX_REGEN_ATTEMPT") != null)
			maxRegenAttempts = Integer.parseInt(String.valueOf(getArguments().getString("_MAX_REGEN_ATTEMPT")));
		if (getArguments().getString("_OTP_REGEN_INTERVAL") != null)
			regenDelayMinutes = otpRegenInterval = Integer.parseInt(String.valueOf(getArguments().getString("_OTP_REGEN_INTERVAL")));
		if (getArguments().getString("_CUST_MOBILE_NUM") != null)
			customerMobile = String.valueOf(getArguments().getString("_CUST_MOBILE_NUM"));
		if (getArguments().getString("EMAIL_ID") != null)
			newEmail = String.valueOf(getArguments().getString("EMAIL_ID"));
		if (getArguments().getString("CURRENT_EMAIL_ID") != null)
			currentEmail = String.valueOf(getArguments().getString("CURRENT_EMAIL_ID"));

		expiryTimeText = (TextView) view.findViewById(R.id.expiryTime);
		exceedLimitText = (TextView) view.findViewById(R.id.exceedLimit);
		expiryTimeText.setTypeface(AppState.primaryTypeface);
		exceedLimitText.setTypeface(AppState.primaryTypeface);

		((TextView) view.findViewById(R.id.lblscreen_title)).setTypeface(AppState.titleTypeface);

		((TextView) view.findViewById(R.id.message)).setTypeface(AppState.messageTypeface);

		//Initiate Otp Section
		otpCard = (MaterialCardView) view.findViewById(R.id.otpLayout);
				otpLabel = (TextView) view.findViewById(R.id.lblotp);
				otpLabel.setTypeface(AppState.labelTypeface);
				otpView = (PinView) view.findViewById(R.id.otpView);
				otpView.addTextChangedListener(new OtpTextWatcher(otpView));
				otpView.setAnimationEnable(true); // start animation when adding text
				resendOtpText = (TextView) view.findViewById(R.id.resendOtp);
				resendOtpText.setTypeface(AppState.messageTypeface);
				// The resend link stays hidden until the delayed task in startRegenTimer shows it.
				resendOtpText.setVisibility(View.GONE);
				SpannableString content = new SpannableString(getResources().getString(R.string.resend_otp));
				// The span covers the whole string, so the full resend text is underlined.
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				resendOtpText.setText(content);
				submitButton = (AppCompatButton) view.findViewById(R.id.btn_submit);
				submitButton.setTypeface(AppState.primaryTypeface);
				submitButton.setOnClickListener(v -> onSubmitOtpClick(v));
				resendOtpText.setOnClickListener(v -> onResendOtpClick(v));
				showOtpIcon = (ImageView) view.findViewById(R.id.showotp);
				showOtpIcon.setOnClickListener(v -> onToggleOtpVisibility(v));

		//Initiate Card Details Section
		cardLayout = (MaterialCardView) view.findViewById(R.id.cardLayout);
				debitCardPanel = (LinearLayout) view.findViewById(R.id.debitCardLayout);
				// The debit card panel is shown and the branch panel is hidden at first, which
				// matches the initial styling of the tabs.
				debitCardPanel.setVisibility(View.VISIBLE);
				cardNumberLabel = (TextView) view.findViewById(R.id.lblcardNumber);
				cardNumberLabel.setTypeface(AppState.labelTypeface);
				cardNumberLayout = (TextInputLayout) view.findViewById(R.id.cardNumber);
				cardNumberLayout.setTypeface(AppState.primaryTypeface);
				cardNumberEdit = (CustomEditText) view.findViewById(R.id.edt_cardNumber);
				expiryLabel = (TextView) view.findViewById(R.id.lblexpiry);
				expiryLabel.setTypeface(AppState.labelTypeface);
				expiryYearView = (PinView) view.findViewById(R.id.expiryYearView);
				expiryMonthView = (PinView) view.findViewById(R.id.expiryMonthView);
				showExpiryIcon = (ImageView) view.findViewById(R.id.showexpiry);
				cardPinLabel = (TextView) view.findViewById(R.id.lblcardpin);
				cardPinLabel.setTypeface(AppState.labelTypeface);
				cardPinView = (PinView) view.findViewById(R.id.cardpinView);
				showCardPinIcon = (ImageView) view.findViewById(R.id.showcardpin);
				cardNumberEdit.addTextChangedListener(new OtpTextWatcher(cardNumberEdit));
				expiryYearView.addTextChangedListener(new OtpTextWatcher(expiryYearView));
				expiryYearView.setAnimationEnable(true); // start animation when adding text
				expiryMonthView.addTextChangedListener(new OtpTextWatcher(expiryMonthView));
				expiryMonthView.setAnimationEnable(true); // start animation when adding text
				cardPinView.addTextChangedListener(new OtpTextWatcher(cardPinView));
				cardPinView.setAnimationEnable(true); // start animation when adding text
				confirmDebitButton = (AppCompatButton) view.findViewById(R.id.btn_confirm_debit);
				confirmDebitButton.setTypeface(AppState.primaryTypeface);
				confirmTokenButton = (AppCompatButton) view.findViewById(R.id.btn_confirm_token);
				confirmTokenButton.setTypeface(AppState.primaryTypeface);
				showExpiryIcon.setOnClickListener(v -> onToggleExpiryVisibility(v));
				showCardPinIcon.setOnClickListener(v -> onToggleCardPinVisibility(v));
				//Initiate Tabs Section
				debitCardTab = (RelativeLayout) view.findViewById(R.id.debitCard);
				branchTokenTab = (RelativeLayout) view.findViewById(R.id.branchToken);
				debitCardTabLabel = (TextView) view.findViewById(R.id.lbldebitCard);
				debitCardTabLabel.setTypeface(AppState.primaryTypeface);
				branchTokenTabLabel = (TextView) view.findViewById(R.id.lblbranchToken);
				branchTokenTabLabel.setTypeface(AppState.primaryTypeface);
				debitCardTabIcon = (ImageView) view.findViewById(R.id.imgdebitCard);
				branchTokenTabIcon = (ImageView) view.findViewById(R.id.imgbranchToken);
				branchCardPanel = (LinearLayout) view.findViewById(R.id.branchCardLayout);
				branchCardPanel.setVisibility(View.GONE);
				branchPinLabel = (TextView) view.findViewById(R.id.lblbranchPin);
				branchPinLabel.setTypeface(AppState.primaryTypeface);
				branchPinView = (com.poovam.pinedittextfield.LinePinField) view.findViewById(R.id.branchPinView);
				findBranchPinText = (TextView) view.findViewById(R.id.findbranchPin);
				findBranchPinText.setTypeface(AppState.linkTypeface);
				showBranchPinIcon = (ImageView) view.findViewById(R.id.showbpin);
				showBranchPinIcon.setOnClickListener(v -> onToggleBranchPinVisibility(v));
				findBranchPinText = (TextView) view.findViewById(R.id.findbranchPin);
				findBranchPinText.setOnClickListener(v -> onFindBranchPinClick(v));
				debitCardTab.setOnClickListener(v -> onDebitCardTabClick(v));
				branchTokenTab.setOnClickListener(v -> onBranchTokenTabClick(v));
				confirmDebitButton.setOnClickListener(v -> onConfirmDebitClick(v));
				confirmTokenButton.setOnClickListener(v -> onConfirmTokenClick(v));

		//Initiate Set MPIN Section
		setPinCard = (MaterialCardView) view.findViewById(R.id.setPinLayout);
				newMpinLabel = (TextView) view.findViewById(R.id.lblnewmpin);
				newMpinLabel.setTypeface(AppState.labelTypeface);
				confirmMpinLabel = (TextView) view.findViewById(R.id.lblconfirmmpin);
				confirmMpinLabel.setTypeface(AppState.labelTypeface);
				newMpinView = (PinView) view.findViewById(R.id.newmpinView);
				confirmMpinView = (PinView) view.findViewById(R.id.confirmmpinView);
				newMpinView.addTextChangedListener(new OtpTextWatcher(newMpinView));
				confirmMpinView.addTextChangedListener(new OtpTextWatcher(confirmMpinView));
				newMpinView.setAnimationEnable(true); // start animation when adding text
				confirmMpinView.setAnimationEnable(true); // start animation when adding text
				proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
				proceedButton.setTypeface(AppState.primaryTypeface);
				proceedButton.setOnClickListener(v -> onProceedClick(v));
				showNewMpinIcon = (ImageView) view.findViewById(R.id.shownewmpin);
				showNewMpinIcon.setOnClickListener(v ->onToggleNewMpinVisibility(v));
				showConfirmMpinIcon = (ImageView) view.findViewById(R.id.showconfirmmpin);
				showConfirmMpinIcon.setOnClickListener(v -> onToggleConfirmMpinVisibility(v));

		//Start OTP Timer
		startRegenTimer();

	}

	/**
	 * Each action has its own ordered checks. The first one that fails sets a message on its field
	 * and blocks the request. Actions without a case, such as validateEmailOTP,
	 * emailRegenerateOTP, custEmailUpdate and frmAnalyzeSoapRequest, reach requestService
	 * unchecked.
	 */
	public final void validateAndSubmit(String action) {
		String errorMessage = null;
		boolean shouldShowError = false;

		if (action.equalsIgnoreCase("validateForgotMPinOTP")) {
			if (String.valueOf(otpView.getText()).equalsIgnoreCase("")) {
				errorMessage = "Please enter OTP";
				showPinViewMessageOnUi(errorMessage, otpView);
				shouldShowError = true;
			} else if (String.valueOf(otpView.getText()).length() < 6) {
				errorMessage = "Invalid OTP";
				showPinViewMessageOnUi(errorMessage, otpView);
				shouldShowError = true;
			}
		} else if (action.equalsIgnoreCase("validateBranchPinForgot")) {
			if (String.valueOf(branchPinView.getText()).equalsIgnoreCase("")) {
				errorMessage = "Please enter Branch Token";
				showErrorOnUi(errorMessage);
				shouldShowError = true;
			} else if (String.valueOf(branchPinView.getText()).length() < 4) {
				errorMessage = "Invalid Branch Token";
				showErrorOnUi(errorMessage);
				shouldShowError = true;
			}
		} else if (action.equalsIgnoreCase("validateDebitCardForgot")) {
			if (String.valueOf(cardNumberEdit.getText()).equalsIgnoreCase("")) {
				errorMessage = "Card Number cannot be blank";
				showTextInputMessageOnUi(errorMessage, cardNumberEdit);
				shouldShowError = true;
			} else if (String.valueOf(cardNumberEdit.getText()).length() < 19) {
				errorMessage = "Invalid Card Number";
				showTextInputMessageOnUi(errorMessage, cardNumberEdit);
				shouldShowError = true;
			} else if (String.valueOf(expiryYearView.getText()).equalsIgnoreCase("")) {
				errorMessage = "Please enter Expiry Year";
				showPinViewMessageOnUi(errorMessage, expiryYearView);
				shouldShowError = true;
			} else if (String.valueOf(expiryYearView.getText()).length() < 2) {
				errorMessage = "Invalid Expiry Year";
				showPinViewMessageOnUi(errorMessage, expiryYearView);
				shouldShowError = true;
			} else if (String.valueOf(expiryMonthView.getText()).equalsIgnoreCase("")) {
				errorMessage = "Please enter Expiry Month";
				showPinViewMessageOnUi(errorMessage, expiryMonthView);
				shouldShowError = true;
			} else if (String.valueOf(expiryMonthView.getText()).length() < 2) {
				errorMessage = "Invalid Expiry Month";
				showPinViewMessageOnUi(errorMessage, expiryMonthView);
				shouldShowError = true;
			} else if (Integer.parseInt(String.valueOf(expiryMonthView.getText())) == 0 ||
					Integer.parseInt(String.valueOf(expiryMonthView.getText())) > 12) {
				errorMessage = "Invalid Expiry Month";
				showPinViewMessageOnUi(errorMessage, expiryMonthView);
				shouldShowError = true;
			} else if (String.valueOf(cardPinView.getText()).equalsIgnoreCase("")) {
				errorMessage = "Please enter ATM Pin";
				showPinViewMessageOnUi(errorMessage, cardPinView);
				shouldShowError = true;
			} else if (String.valueOf(cardPinView.getText()).length() < 4) {
				errorMessage = "Invalid ATM Pin";
				showPinViewMessageOnUi(errorMessage, cardPinView);
				shouldShowError = true;
			}
		} else if (action.equalsIgnoreCase("setMpinForgot")) {
			if (String.valueOf(newMpinView.getText()).equalsIgnoreCase("")) {
				errorMessage = "Please enter your New MPIN";
				showPinViewMessageOnUi(errorMessage, newMpinView);
				shouldShowError = true;
			} else if (String.valueOf(newMpinView.getText()).length() < 4) {
				errorMessage = "Invalid New MPIN";
				showPinViewMessageOnUi(errorMessage, newMpinView);
				shouldShowError = true;
			} else if (String.valueOf(confirmMpinView.getText()).equalsIgnoreCase("")) {
				errorMessage = "Please enter Confirm New MPIN";
				showPinViewMessageOnUi(errorMessage, confirmMpinView);
				shouldShowError = true;
			} else if (String.valueOf(confirmMpinView.getText()).length() < 4) {
				errorMessage = "Invalid Confirm New MPIN";
				showPinViewMessageOnUi(errorMessage, confirmMpinView);
				shouldShowError = true;
			} else if (!String.valueOf(newMpinView.getText()).equalsIgnoreCase(String.valueOf(confirmMpinView.getText()))) {
				errorMessage = "New MPIN & Confirm MPIN should be same";
				showPinViewMessageOnUi(errorMessage, confirmMpinView);
				shouldShowError = true;
			} else if (isCommonPin(String.valueOf(newMpinView.getText()))) {
				confirmMpinView.setText("");
				errorMessage = "This combination of MPIN is not permitted on account of security reasons.";
				showPinViewMessageOnUi(errorMessage, newMpinView);
				shouldShowError = true;
			}
		}

		// requestService is called only when no check above failed.
		if (!shouldShowError) {
			requestService(action);
		}
	}

	public void requestSmsConsent() {
		try {
			// Starts the Play services SMS Retriever. The success and failure listeners are empty,
			// and any exception thrown while starting is recorded in Crashlytics.
			Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void unused) {

				}
			});
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {

				}
			});
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public void onOtpReceived(String otp) {
		// Fills in the received code and then clicks submit, so it follows the same path as a
		// manual submit, including the isClickAllowed check.
		otpView.setText(otp);
		submitButton.performClick();
	}

	@Override
	public void onAccountChanged(HashMap<String, String> accountHashMap) {

	}

	/**
	 * Builds three rows in display order: the current email, the new email, then a message-only
	 * row for the confirmation warning.
	 */
	public final void buildEmailDetailRows() {
		detailRows.clear();

		HashMap<String, String> currentEmailHashMap = new HashMap<>();
		currentEmailHashMap.put("LABEL", getResources().getString(R.string.currentemaill));
		currentEmailHashMap.put("VALUE", currentEmail);
		detailRows.add(currentEmailHashMap);

		HashMap<String, String> newEmailHashMap = new HashMap<>();
		newEmailHashMap.put("LABEL", getResources().getString(R.string.newemail));
		newEmailHashMap.put("VALUE", newEmail);
		detailRows.add(newEmailHashMap);

		HashMap<String, String> warningHashMap = new HashMap<>();
		warningHashMap.put("MSG", getResources().getString(R.string.email_id_confirm));
		detailRows.add(warningHashMap);
	}

	public final void logEmailUpdate() {
		try {
			Bundle bundle = new Bundle();
			// Logs the EMAIL_UPDATE event with an empty bundle through the inherited analytics
			// object. Any exception is recorded instead of being thrown.
			analytics.logEvent("EMAIL_UPDATE", bundle);
		}
		catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public void showSuccessMessage(String msg) {
		try {
			// The dialog is posted to the UI thread. If getActivity() returns null, the exception
			// is caught and recorded.
			getActivity().runOnUiThread(() -> showSuccessDialog(msg));
		}
		catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public final void startRegenTimer() {
		try {
			resendOtpText.setVisibility(View.GONE);
			// The length is in milliseconds, for example 3 minutes gives 3 * 60 * 1000 = 180000
			// ms, with a tick every 1000 ms.
			countDownTimer = new CountDownTimer(regenDelayMinutes * 60 * 1000, 1000) {

				public void onTick(long millisUntil) {
					int totalSeconds = (int) (millisUntil / 1000);
					int minutes = totalSeconds / 60;
					int seconds = totalSeconds % 60;
					// The minutes are folded back into seconds, so 125000 ms left shows "125".
					// %02d pads only values under 10, so 7 shows as "07".
					int totalSecs = seconds + (minutes * 60);
					String secondsStr = String.format(Locale.getDefault(), "%02d", totalSecs);
					expiryTimeText.setVisibility(View.VISIBLE);
					expiryTimeText.setText("Regenerate in : " + secondsStr + "secs");
				}

				// When the countdown ends, its text is cleared and hidden. The delayed task below,
				// not onFinish, shows the resend link again.
				public void onFinish() {
					EmailOtpFragment.this.expiryTimeText.setText("");
					EmailOtpFragment.this.expiryTimeText.setVisibility(View.INVISIBLE);
				}
			}.start();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// A separate Handler on the current thread's Looper shows the resend link after the same
		// delay the countdown uses.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//This method will be executed once the timer is over
				resendOtpText.setVisibility(View.VISIBLE);
			}
		}, regenDelayMinutes*60*1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the FRM query or challenge activity moves on to setting the MPIN.
		// Any other result leaves the card panel in place.
		if((requestCode == AppConstants.FRM_CHALLENGE_REQUEST || requestCode == AppConstants.FRM_QUERY_REQUEST) && (resultCode == Activity.RESULT_OK)) {
			cardLayout.setVisibility(View.GONE);
			setPinCard.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Adds the fields for each action to the given params and returns the same object. Actions not
	 * named here get nothing added.
	 */
	@Override
	public JSONObject addRequestParams(String action, JSONObject params) {

		if (action.equalsIgnoreCase("validateForgotMPinOTP")) {
			params.put("OTP", String.valueOf(otpView.getText()));
		} else if (action.equalsIgnoreCase("regenerateForgotOTP")) {
			params.put("MOBILE_NUMBER", mobileNumber);
		} else if (action.equalsIgnoreCase("validateBranchPinForgot")) {
			CryptoUtil cryptoUtil = new CryptoUtil();
			params.put("MOBILE_NUMBER", mobileNumber);
			// The branch token, the ATM PIN and the new MPIN are sent only after CryptoUtil
			// encrypts them with a public key string.
			params.put("BRN_PIN", cryptoUtil.encryptWithPublicKeyString(String.valueOf(branchPinView.getText())));
		} else if (action.equalsIgnoreCase("validateDebitCardForgot")) {
			CryptoUtil cryptoUtil = new CryptoUtil();
			params.put("MOBILE_NUMBER", mobileNumber);
			// The display dashes are removed, so the server receives only the 16 digits.
			params.put("DEBITCARD_NUM", String.valueOf(cardNumberEdit.getText()).replace("-", ""));
			params.put("ATM_PIN", cryptoUtil.encryptWithPublicKeyString(String.valueOf(cardPinView.getText())));
			// The year text comes first and the month text follows, with no separator.
			params.put("EXPIRY", "" + expiryYearView.getText() + expiryMonthView.getText());
		} else if (action.equalsIgnoreCase("setMpinForgot")) {
			CryptoUtil cryptoUtil = new CryptoUtil();
			params.put("NMPIN", cryptoUtil.encryptWithPublicKeyString(String.valueOf(newMpinView.getText())));
			params.put("MOBILE_NUMBER", mobileNumber);
		} else if (action.equalsIgnoreCase("frmAnalyzeSoapRequest")) {
			// The FRM analysis uses fixed service and event codes, the collection payload and an
			// empty token.
			params.put("FRM_SRVCODE", "FRMCHNGPASSWORD");
			params.put("FRM_KEY", getCollectionPayload());
			params.put("FRM_TOKEN", "");
			params.put("FRM_EVENTTYPE", "FORGOT_MPIN");
		} else if (action.equalsIgnoreCase("emailRegenerateOTP")) {
			if (!customerMobile.isEmpty())
				params.put("MOBILE_NUMBER", customerMobile);
			else
				params.put("MOBILE_NUMBER", AppState.getUserId());
			params.put("OTP", String.valueOf(otpView.getText()));
			params.put("IMEI_NUMBER", getDeviceId());
			params.put("EMAIL_ID", newEmail);
		} else if (action.equalsIgnoreCase("validateEmailOTP")) {
			if (!customerMobile.isEmpty())
				params.put("MOBILE_NUMBER", customerMobile);
			else
				params.put("MOBILE_NUMBER", AppState.getUserId());
			params.put("OTP", String.valueOf(otpView.getText()));
			params.put("IMEI_NUMBER", getDeviceId());
		} else if (action.equalsIgnoreCase("custEmailUpdate")) {
			params.put("FRM_KEY", getCollectionPayload());
			params.put("EMAIL_ID", newEmail);
			if (!customerMobile.isEmpty())
				params.put("MOBILE_NUMBER", customerMobile);
			else
				params.put("MOBILE_NUMBER", AppState.getUserId());
			// CONFIRM_REQ carries the current flowStep. At step "3", the inherited MPIN and OTP
			// values are added and then blanked, so later requests do not carry them.
			params.put("CONFIRM_REQ", flowStep);
			if (flowStep.equalsIgnoreCase("3")) {
				params.put("TRAN_PIN", mpinValue);
				params.put("OTP", otpValue);
				otpValue = "";
				mpinValue = "";
			}
		}
		return params;
	}



	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching it to the container, which the fragment
		// framework does itself.
		return inflater.inflate(R.layout.lc_email_otp, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the shared static flag whenever this fragment pauses.
		EmailOtpFragment.clearResumed();
	}

	@Override
	public void onResume() {
		super.onResume();
		EmailOtpFragment.setResumed();
	}

}

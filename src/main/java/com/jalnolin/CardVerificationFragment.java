/*
 * Runs a registration check whose form depends on the NEXT_METHOD argument: DEBITCARD shows card
 * number, expiry and ATM PIN fields, and VALBRNPIN shows a six-digit branch token. Submit calls
 * validateInput with the action name, and requestService runs only when every check passes.
 * addRequestParams fills the request for that same action name, and onServiceResponse either shows
 * an error dialog or posts a sticky OTP RegistrationEvent. Text watchers move focus from field to
 * field as each one fills. Pressing OK on the error dialog clears every field through resetFields
 * and refocuses the active panel.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class CardVerificationFragment extends BankingBaseFragment implements ServiceCallback {

	/**
	 * These view references are assigned in onViewCreated; every other method that reads them
	 * assumes it has already run.
	 */
	private TextView message1Label;
	private TextView message2Label;
	private TextView message3Label;
	private LinearLayout debitLayout;
	private TextInputLayout debitCardLayout;
	private TextInputEditText debitCardInput;
	private TextInputLayout monthLayout;
	private TextInputEditText monthInput;
	private TextInputLayout yearLayout;
	private TextInputEditText yearInput;
	private TextView expiryLabel;
	private TextView pinLabel;
	private PinView atmPinView;
	private LinearLayout internetLayout;
	private TextInputLayout userIdLayout;
	private TextInputEditText userIdInput;
	private TextInputLayout passwordLayout;
	private TextInputEditText passwordInput;
	private LinearLayout branchLayout;
	private TextView branchTokenLabel;
	private PinView branchTokenView;
	private Button submitButton;
	private TabLayout tabLayout;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view itself.
		return inflater.inflate(R.layout.register_debit_branch, container, false);
	}//End of method	

	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState) {

		super.onViewCreated(v, savedInstanceState);

		this.message1Label = v.findViewById(R.id.message1);
		this.message1Label.setTypeface(AppState.regularTypeface);

		this.message2Label = v.findViewById(R.id.message2);
		this.message2Label.setTypeface(AppState.regularTypeface);

		this.message3Label = v.findViewById(R.id.message3);
		this.message3Label.setTypeface(AppState.regularTypeface);

		this.debitLayout = v.findViewById(R.id.debitLayout);
		// Debit is the default panel; the NEXT_METHOD check below sets the final visibility.
		this.debitLayout.setVisibility(View.VISIBLE);

		this.debitCardLayout = v.findViewById(R.id.debitCard);
		this.debitCardLayout.setTypeface(AppState.regularTypeface);

		this.monthLayout = v.findViewById(R.id.month);
		this.monthLayout.setTypeface(AppState.regularTypeface);

		this.yearLayout = v.findViewById(R.id.year);
		this.yearLayout.setTypeface(AppState.regularTypeface);

		this.debitCardInput = v.findViewById(R.id.edt_debitCard);
		this.monthInput = v.findViewById(R.id.edt_month);
		this.yearInput = v.findViewById(R.id.edt_year);

		this.expiryLabel = v.findViewById(R.id.lblexpiry);
		this.expiryLabel.setTypeface(AppState.regularTypeface);

		this.pinLabel = v.findViewById(R.id.lblpin);
		this.pinLabel.setTypeface(AppState.regularTypeface);

		this.atmPinView = v.findViewById(R.id.pinView);

		this.internetLayout = v.findViewById(R.id.internetLayout);
		this.internetLayout.setVisibility(View.GONE);

		this.userIdLayout = v.findViewById(R.id.userId);
		this.userIdLayout.setTypeface(AppState.regularTypeface);

		this.passwordLayout = v.findViewById(R.id.password);
		this.passwordLayout.setTypeface(AppState.regularTypeface);

		this.userIdInput = v.findViewById(R.id.edt_userId);
		this.passwordInput = v.findViewById(R.id.edt_password);

		this.branchLayout = v.findViewById(R.id.branchLayout);
		this.branchLayout.setVisibility(View.GONE);

		this.branchTokenLabel = v.findViewById(R.id.lblbranchToken);
		this.branchTokenLabel.setTypeface(AppState.regularTypeface);

		this.branchTokenView = v.findViewById(R.id.branchTokenView);

		// Each watcher keeps its own view, so the shared onTextChanged can tell which field
		// changed by its id.
		this.debitCardInput.addTextChangedListener(new AutoAdvanceWatcher(this.debitCardInput));

		this.monthInput.addTextChangedListener(new AutoAdvanceWatcher(this.monthInput));

		this.yearInput.addTextChangedListener(new AutoAdvanceWatcher(this.yearInput));

		this.atmPinView.addTextChangedListener(new AutoAdvanceWatcher(this.atmPinView));

		this.branchTokenView.addTextChangedListener(new AutoAdvanceWatcher(this.branchTokenView));

		this.tabLayout = v.findViewById(R.id.tabLayout);
		// The arguments must contain NEXT_METHOD, and the match ignores case. Any other value adds
		// no tab and leaves the defaults above, with the debit panel shown.
		if (this.getArguments().getString("NEXT_METHOD").equalsIgnoreCase("DEBITCARD")) {
			this.tabLayout.addTab(this.tabLayout.newTab().setText(this.getResources().getString(R.string.debit_card)));
			this.debitLayout.setVisibility(View.VISIBLE);
			this.internetLayout.setVisibility(View.GONE);
			this.branchLayout.setVisibility(View.GONE);
		} else if (this.getArguments().getString("NEXT_METHOD").equalsIgnoreCase("VALBRNPIN")) {
			this.tabLayout.addTab(this.tabLayout.newTab().setText(this.getResources().getString(R.string.branch_token)));
			this.debitLayout.setVisibility(View.GONE);
			this.internetLayout.setVisibility(View.GONE);
			this.branchLayout.setVisibility(View.VISIBLE);
		}
		// On selection every input is cleared, so no earlier entry carries over, and the same
		// panel as at setup is shown again.
		this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				debitCardInput.setText("");
				monthInput.setText("");
				yearInput.setText("");
				atmPinView.setText("");
				userIdInput.setText("");
				passwordInput.setText("");
				branchTokenView.setText("");
				if (CardVerificationFragment.this.getArguments().getString("NEXT_METHOD").equalsIgnoreCase("DEBITCARD")) {
					debitLayout.setVisibility(View.VISIBLE);
					internetLayout.setVisibility(View.GONE);
					branchLayout.setVisibility(View.GONE);
				} else if (CardVerificationFragment.this.getArguments().getString("NEXT_METHOD").equalsIgnoreCase("VALBRNPIN")) {
					debitLayout.setVisibility(View.GONE);
					internetLayout.setVisibility(View.GONE);
					branchLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		this.submitButton = v.findViewById(R.id.btn_submit);
		this.submitButton.setTypeface(AppState.buttonTypeface);
		// Clicks act only when isClickAllowed returns true. The action name chosen here is the
		// same one addRequestParams and onServiceResponse match on.
		this.submitButton.setOnClickListener(button -> {
			if (isClickAllowed()) {
				if (CardVerificationFragment.this.getArguments().getString("NEXT_METHOD").equalsIgnoreCase("DEBITCARD")) {
					validateInput("validateDebitCard");
				} else if (CardVerificationFragment.this.getArguments().getString("NEXT_METHOD").equalsIgnoreCase("VALBRNPIN")) {
					validateInput("validateBranchPin");
				}
			}
		});

		this.debitCardInput.requestFocus();
		// SOFT_INPUT_STATE_ALWAYS_VISIBLE keeps the keyboard open when the screen appears, so the
		// focused field can be typed into at once.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		try {
			// FLAG_SECURE stops screenshots and hides the window contents in the recent-apps view.
			// Any exception while setting it is swallowed, so the screen still loads.
			if (AppState.secureScreen == true) {
				this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}//End of if
		} catch (final Exception ex) {
		}//End of try/catch block

	}//End of method

	/**
	 * The view's window token picks the window whose keyboard is hidden, so the view must be
	 * attached. The watcher calls this once the PIN or token is full.
	 */
	public static void hideKeyboard(final Context context, final View view) {
		final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}//End of method

	/**
	 * Checks run in order and stop at the first failure, which shows its message. requestService runs
	 * only when every check passes. An unknown method skips all checks.
	 */
	public final void validateInput(final String method) {
		if (method.equalsIgnoreCase("validateDebitCard")) {
			// The checks compare String.valueOf of the field text, so an empty field gives "" and
			// stops here.
			if (String.valueOf(this.debitCardInput.getText()).equalsIgnoreCase("")) {
				showTextInputMessageOnUi("Debit Card Number cannot be blank", this.debitCardInput);
				return;
			} else if (String.valueOf(this.debitCardInput.getText()).length() < 16) {
				showTextInputMessageOnUi("Invalid Debit Card Number", this.debitCardInput);
				return;
			} else if (String.valueOf(this.monthInput.getText()).equalsIgnoreCase("")) {
				showTextInputMessageOnUi("Expiry Month cannot be blank", this.monthInput);
				return;
			} else if (String.valueOf(this.monthInput.getText()).length() < 2) {
				showTextInputMessageOnUi("Invalid Expiry Month", this.monthInput);
				return;
			} else if ((Integer.parseInt(String.valueOf(this.monthInput.getText())) < 1 || Integer.parseInt(String.valueOf(this.monthInput.getText())) > 12)) {
				showTextInputMessageOnUi("Invalid Expiry Month", this.monthInput);
				return;
			} else if (String.valueOf(this.yearInput.getText()).equalsIgnoreCase("")) {
				showTextInputMessageOnUi("Expiry Year cannot be blank", this.yearInput);
				return;
			} else if (String.valueOf(this.yearInput.getText()).length() < 2) {
				showTextInputMessageOnUi("Invalid Expiry Year", this.yearInput);
				return;
			} else if (String.valueOf(this.atmPinView.getText()).equalsIgnoreCase("")) {
				// PIN failures clear the PinView, so the user starts again from empty, and use
				// showErrorOnUi instead of a message on the field.
				this.atmPinView.setText("");
				showErrorOnUi("Please enter ATM PIN");
				return;
			} else if (String.valueOf(this.atmPinView.getText()).length() < 4) {
				this.atmPinView.setText("");
				showErrorOnUi("Invalid ATM PIN");
				return;
			}
		} else if (method.equalsIgnoreCase("validateBranchPin")) {
			if (String.valueOf(this.branchTokenView.getText()).equalsIgnoreCase("")) {
				this.branchTokenView.setText("");
				showErrorOnUi("Please enter Branch Token");
				return;
			} else if (String.valueOf(this.branchTokenView.getText()).length() < 6) {
				this.branchTokenView.setText("");
				showErrorOnUi("Invalid Branch Token");
				return;
			}
		}
		// The method string goes on unchanged, so the request builder and the response handler see
		// the same action name.
		requestService(method);
	}//End of method

	/**
	 * Moves focus from card number (16) to month (2) to year (2) to PIN, and hides the keyboard
	 * once the PIN (4) or branch token (6) is complete. The lengths are compared with ==, so each
	 * step fires only at that exact length.
	 */
	private class AutoAdvanceWatcher implements TextWatcher {

		private View view;

		private AutoAdvanceWatcher(final View view) {
			this.view = view;
		}//End of default constructor

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			switch (this.view.getId()) {
				case R.id.edt_debitCard:
					if (String.valueOf(debitCardInput.getText()).length() == 16) {
						monthInput.requestFocus();
					}
					break;
				case R.id.edt_month:
					if (String.valueOf(monthInput.getText()).length() == 2) {
						yearInput.requestFocus();
					}
					break;
				case R.id.edt_year:
					if (String.valueOf(yearInput.getText()).length() == 2) {
						atmPinView.requestFocus();
					}
					break;
				case R.id.pinView:
					if (String.valueOf(atmPinView.getText()).length() == 4) {
						hideKeyboard(getActivity(), atmPinView);
					}
					break;
				case R.id.branchTokenView:
					if (String.valueOf(branchTokenView.getText()).length() == 6) {
						hideKeyboard(getActivity(), branchTokenView);
					}
			}//End of switch
		}//End of method

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			// do nothing

		}//End of method

		@Override
		public void afterTextChanged(final Editable s) {
			// do nothing
		}//End of method
	}//End of class

	/**
	 * Joins the three values as "USER_ID|USER_NAME|ACNT_NUMBER", for example "U1|NAME|1234". If
	 * any of the three keys is missing the data is "", but the event is still posted. postSticky
	 * keeps the latest event, so a subscriber that registers later still receives it.
	 */
	public static void postOtpEvent(final JSONObject response) {
		String otpData = "";
		if (response.containsKey("USER_ID") && response.containsKey("USER_NAME") && response.containsKey("ACNT_NUMBER")) {
			otpData = String.valueOf(response.get("USER_ID")) + "|" + String.valueOf(response.get("USER_NAME")) + "|" + String.valueOf(response.get("ACNT_NUMBER"));
		}//End of if
		final RegistrationEvent event = new RegistrationEvent("OTP", otpData);
		EventBus.getDefault().postSticky(event);
	}//End of method

	/**
	 * The signature matches the dialog click listener, and both parameters are unused. Every field
	 * is cleared, and focus returns to the first field of the active panel.
	 */
	private void resetFields(final DialogInterface dialog, final int which) {
		this.debitCardInput.setText("");
		this.monthInput.setText("");
		this.yearInput.setText("");
		this.atmPinView.setText("");
		this.userIdInput.setText("");
		this.passwordInput.setText("");
		this.branchTokenView.setText("");
		if (this.getArguments().getString("NEXT_METHOD").equalsIgnoreCase("DEBITCARD")) {
			this.debitCardInput.requestFocus();
		} else if (this.getArguments().getString("NEXT_METHOD").equalsIgnoreCase("VALBRNPIN")) {
			this.branchTokenView.requestFocus();
		}
	}//End of method

	private void showErrorDialog(final String message) {
		// The dialog cannot be cancelled, so OK is the only way to dismiss it, and that always
		// runs resetFields. context is a field inherited from the base fragment.
		final Dialog errorDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle(this.getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", (dialog, which) -> {
			resetFields(dialog, which);
		}).setCancelable(false).show();
		// The dialog has its own window, so FLAG_SECURE must be set on it separately. getWindow is
		// called after show.
		if (AppState.secureScreen == true) {
			errorDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}//End of if
	}//End of method

	/**
	 * This screen takes no action on OTP, generic action or account-change callbacks.
	 */
	@Override
	public void handleOtpAction(final String action) {

	}//End of method

	@Override
	public void onAction(final String action, final String value) {

	}//End of method

	@Override
	public void onAccountChanged(final HashMap<String, String> accountDetails) {
	}//End of method

	/**
	 * The dialog is built on the UI thread whatever thread calls this, and any exception while
	 * posting it is swallowed.
	 */
	public void showMessage(final String message) {
		try {
			this.getActivity().runOnUiThread(() -> {
				showErrorDialog(message);
			});
		} catch (final Exception ex) {
		}//End of try/catch block
	}//End of method

	@Override
	public JSONObject addRequestParams(final String action, final JSONObject params) {
		final CryptoUtils enc = new CryptoUtils();
		params.put("MOBILE_NUMBER", this.getArguments().getString("MOBILE"));
		params.put("USER_ID", this.getArguments().getString("USER_ID"));
		if (action.equalsIgnoreCase("validateDebitCard")) {
			params.put("DEBITCARD_NUM", String.valueOf(this.debitCardInput.getText()));
			params.put("ATM_PIN", enc.encryptWithPublicKeyString(String.valueOf(this.atmPinView.getText())));
			params.put("EXPIRY", "" + String.valueOf(this.monthInput.getText()) + String.valueOf(this.yearInput.getText()));
		} else if (action.equalsIgnoreCase("validateBranchPin")) {
			params.put("BRN_PIN", enc.encryptWithPublicKeyString(String.valueOf(this.branchTokenView.getText())));
			params.put("CALL_FROM", "REG");
		}
		return params;
	}//End of method

	@Override
	public void onServiceResponse(final String action, final JSONObject response) {
		try {
			if (AppState.isSessionActive() == false) {
				if (AppState.getSessionData() == null && AppState.getCustomerName() == null) {
					showSessionExpiredOnUi();
					return;
				}//End of if
			}//End of if
			if (action.equalsIgnoreCase("validateDebitCard") || action.equalsIgnoreCase("validateBranchPin")) {
				if (this.hasError() == true) {
					showMessage(this.getErrorMessage());
				} else {
					this.getActivity().runOnUiThread(() -> {
						postOtpEvent(response);
					});
				}//End of if-else
			}
		} catch (final Exception ex) {
		}//End of try/catch block
	}//End of method
}//End of class

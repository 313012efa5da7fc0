/*
 * Full-screen dialog fragment that collects a six-digit MPIN and/or OTP and reports user actions
 * to a PinActionListener as the strings "SUBMIT", "EDIT" and "RESEND_OTP". newInstance writes the
 * mode and the required flags into static fields, so every instance shares them and the last call
 * wins. In modes other than "PIN", only the buttons work at first and submit sends an empty
 * SUBMIT. setupFields then shows the fields and rewires the buttons to validate input and send the
 * encrypted MPIN with the plain OTP. A 60-second countdown controls when the resend link appears,
 * and clicks are debounced through one shared static timestamp.
 */
package com.jalnolin;

import androidx.core.content.ContextCompat;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.IncomingSms;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.Locale;

public class PinEntryDialog extends BaseDialogFragment implements ServerCallback {

	public TextView mpinLabel, otpLabel, forgotMpinLabel, resendOtpLabel, expiryTimeLabel;
	public ImageView showMpinIcon, showOtpIcon, backButton;
	public boolean mpinHidden = true, otpHidden = true;
	/**
	 * Set false in onPause and true in onResume; being static, one value is shared by all
	 * instances.
	 */
	public static boolean clicksEnabled;
	public int resendCount = 0;
	public LinearLayout mpinLayout, otpLayout, pinLayout;
	public View otpLine, mpinLine;

	public PinView mpinView, otpView;
	public AppCompatButton cancelButton, submitButton;
	/**
	 * Written by newInstance and read by setupFields, onSubmitClicked and the text watcher.
	 */
	public static boolean mpinRequired = false, otpRequired = false;

	public PinActionListener listener;
	/**
	 * Compared case-insensitively with "PIN" in onCreateView to decide whether the entry fields
	 * appear at once.
	 */
	public static String mode = "";
	/**
	 * Stays null until startResendTimer runs; onResendClicked cancels it directly, relying on the
	 * OTP area having been set up first.
	 */
	public CountDownTimer resendTimer;
	/**
	 * Shows the resend link 60 s after each timer start; onDestroyView clears its pending posts.
	 */
	private final Handler resendHandler = new Handler();
	/**
	 * Request code passed with the RECEIVE_SMS permission request in onCreateView.
	 */
	public int smsPermissionRequestCode = 10;

	/**
	 * The values go into statics, not the fragment's arguments, and are set before the instance
	 * exists.
	 */
	public static PinEntryDialog newInstance(boolean isMpinRqrd, boolean isOtpRqrd, String mode) {
		PinEntryDialog.mode = mode;
		PinEntryDialog.mpinRequired = isMpinRqrd;
		PinEntryDialog.otpRequired = isOtpRqrd;
		return new PinEntryDialog();

	}


	/**
	 * Shared by every dialog, so a click in one instance also blocks clicks in another for 500 ms.
	 */
	public static long lastClickTime = 0;

	// Ignores clicks that follow the previous one within 500 ms.
	public static boolean isClickAllowed() {
		long currentTime = SystemClock.elapsedRealtime();
		// A click at 10,000 ms is stored; one at 10,300 is rejected (300 < 500) without updating
		// the stamp; one at 10,600 is allowed.
		if (currentTime - lastClickTime < 500) {
			return false;
		}
		lastClickTime = currentTime;
		return true;
	}

	/**
	 * Static accessors used by the inner OtpTextWatcher to reach the views of its enclosing
	 * dialog.
	 */
	public static PinView getMpinView(PinEntryDialog pinEntryDialog) {
		return pinEntryDialog.mpinView;
	}

	public static PinView getOtpView(PinEntryDialog pinEntryDialog) {
		return pinEntryDialog.otpView;
	}

	public static void disableClicks() {
		clicksEnabled = false;
	}

	public static void enableClicks() {
		clicksEnabled = true;
	}


	/**
	 * Uses the given view's window token, so that view must be attached for the keyboard to close.
	 */
	public static void hideKeyboard(Context context, View mView) {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
	}
	public void setListener(PinActionListener listener) {
		this.listener = listener;
	}


	/**
	 * actionType is one of "SUBMIT", "EDIT" or "RESEND_OTP"; mpin and otp are empty strings except
	 * on a validated submit.
	 */
	public interface PinActionListener {
		void onPinAction(String actionType, String mpin, String otp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is built, for the full-screen theme
		// to apply.
		setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(com.jalnolin.jkbmpay.R.layout.lc_manage_ib_pin, container, false);

		// With the network OK, asks for RECEIVE_SMS permission; otherwise starts the SMS Retriever
		// client instead.
		if(AppState.isNetworkOk())
			PermissionUtils.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.RECEIVE_SMS}, smsPermissionRequestCode);
		else
			startSmsRetriever2();

		IncomingSms.register(this,"");

		pinLayout = view.findViewById(R.id.pinLayout);
		// The entry area stays hidden until setupFields makes it visible.
		pinLayout.setVisibility(View.GONE);

		mpinLayout = view.findViewById(R.id.mpinlayout);
		otpLayout = view.findViewById(R.id.otplayout);

		backButton = view.findViewById(R.id.back);
		backButton.setOnClickListener(this::onBackClicked);

		mpinLabel = view.findViewById(R.id.lblmpin);
		mpinLabel.setTypeface(AppState.regularFont);

		showMpinIcon = view.findViewById(R.id.showmpin);
		forgotMpinLabel = view.findViewById(R.id.lblforgotmpin);
		forgotMpinLabel.setTypeface(AppState.boldFont);

		resendOtpLabel = view.findViewById(R.id.lblresendotp);
		resendOtpLabel.setTypeface(AppState.boldFont);

		otpLabel = view.findViewById(R.id.lblotp);
		otpLabel.setTypeface(AppState.regularFont);

		expiryTimeLabel = view.findViewById(R.id.expiryTime);
		expiryTimeLabel.setTypeface(AppState.boldFont);

		mpinView = view.findViewById(R.id.mpinView);
		otpView = view.findViewById(R.id.otpView);

		showOtpIcon = view.findViewById(R.id.showmotp);

		mpinLine = view.findViewById(R.id.mpinLine);
		otpLine = view.findViewById(R.id.otpLine);

		// Each watcher reacts once its field reaches six characters, moving focus or closing the
		// keyboard.
		mpinView.addTextChangedListener(new OtpTextWatcher(mpinView));
		otpView.addTextChangedListener(new OtpTextWatcher(otpView));


		cancelButton = view.findViewById(R.id.btn_cancel);
		cancelButton.setTypeface(AppState.boldFont);
		submitButton = view.findViewById(R.id.btn_submit);
		submitButton.setTypeface(AppState.boldFont);

		if (mode.equalsIgnoreCase("PIN")) {
			setupFields();
		} else {
			// Before the PIN area opens, submit only confirms the request (step 1 to 2); setupFields
			// then wires it to send the entered values.
			cancelButton.setOnClickListener(this::onCancelClicked);
			submitButton.setOnClickListener(v -> {
				if (isClickAllowed()) {
					listener.onPinAction("SUBMIT", "", "");
				}
			});
		}

		// Any exception here, such as a missing dialog window, is swallowed and the FLAG_SECURE
		// flag is simply not applied.
		try {
			if (AppState.secureScreenEnabled) {
				Dialog d = getDialog();
				d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
						WindowManager.LayoutParams.FLAG_SECURE);
			}
		} catch (Exception ignored) {
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume so the static click flag follows the dialog's foreground state.
		disableClicks();
	}

	@Override
	public void onResume() {
		super.onResume();
		enableClicks();
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown and the delayed resend-link post so neither touches views after they
		// are destroyed.
		if (resendTimer != null)
			resendTimer.cancel();
		resendHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * Needs the views from onCreateView and a live dialog window. It focuses the MPIN field if
	 * required, otherwise the OTP field, and replaces the confirm-only button listeners with
	 * validating ones.
	 */
	public final void setupFields() {
		pinLayout.setVisibility(View.VISIBLE);
		submitButton.setText(getResources().getString(R.string.lblproceed));
		if (mpinRequired) {
			mpinLayout.setVisibility(View.VISIBLE);
			mpinView.setText("");
			mpinView.requestFocus();
			InputMethodManager imm = (InputMethodManager) mpinView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mpinView, InputMethodManager.SHOW_IMPLICIT);
		}
		if (otpRequired) {
			otpLayout.setVisibility(View.VISIBLE);
			// The resend countdown starts as soon as the OTP area is shown.
			startResendTimer();
			if (!mpinRequired) {
				otpView.setText("");
				otpView.requestFocus();
				InputMethodManager imm = (InputMethodManager) otpView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(otpView, InputMethodManager.SHOW_IMPLICIT);
			}
		}

		showOtpIcon.setOnClickListener(view -> toggleOtpVisibility(view));
		showMpinIcon.setOnClickListener(view -> toggleMpinVisibility(view));
		cancelButton.setOnClickListener(view -> onCancelClicked(view));
		submitButton.setOnClickListener(view -> onSubmitClicked(view));
		resendOtpLabel.setOnClickListener(view -> onResendClicked(view));
		// Keeps the soft keyboard visible for as long as the entry fields are shown.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void toggleMpinVisibility(View v) {
		if (isClickAllowed()) {
			if (mpinHidden) {
				mpinHidden = false;
				showMpinIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
				mpinView.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Setting the same text again makes the view redraw its content under the new
				// input type.
				mpinView.setText(String.valueOf(mpinView.getText()));
			} else {
				mpinHidden = true;
				showMpinIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
				mpinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				mpinView.setText(String.valueOf(mpinView.getText()));
			}

		}
	}

	private void toggleOtpVisibility(View v) {
		if (isClickAllowed()) {
			if (otpHidden) {
				otpHidden = false;
				showOtpIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
				otpView.setInputType(InputType.TYPE_CLASS_NUMBER);
				otpView.setText(String.valueOf(otpView.getText()));
			} else {
				otpHidden = true;
				showOtpIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
				otpView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				otpView.setText(String.valueOf(otpView.getText()));
			}

		}
	}

	/**
	 * Reports "EDIT" before dismissing, the same as the back arrow.
	 */
	private void onCancelClicked(View v) {
		if (isClickAllowed()) {
			listener.onPinAction("EDIT", "", "");
			dismiss();
		}
	}

	private void onSubmitClicked(View v) {
		if (isClickAllowed()) {
			// The MPIN is checked before the OTP, so only the first failing field is reported. For
			// example, "1234" gives "Invalid MPIN" and an empty field gives "Please enter MPIN".
			if (mpinRequired && String.valueOf(mpinView.getText()).length() < 6) {
				if (String.valueOf(mpinView.getText()).equalsIgnoreCase(""))
					showValidationError("Please enter MPIN", mpinView);
				else
					showValidationError("Invalid MPIN", mpinView);
				return;
			}
			if (otpRequired && String.valueOf(otpView.getText()).length() < 6) {
				if (String.valueOf(otpView.getText()).equalsIgnoreCase(""))
					showValidationError("OTP cannot be blank", otpView);
				else
					showValidationError("Invalid OTP", otpView);
				return;
			}

			// In both branches the OTP is passed as typed. When MPIN is not required, the field's
			// current text is still run through the encryption.
			if (AppState.isPublicKeyEncryptionEnabled()) {
				CryptoUtil cryptoUtil = new CryptoUtil();
				listener.onPinAction("SUBMIT", cryptoUtil.encryptWithPublicKeyString(String.valueOf(mpinView.getText())), String.valueOf(otpView.getText()));
			} else {
				// The secret is derived from the MPIN, user id and mobile number, then encrypted
				// with the email.
				listener.onPinAction("SUBMIT", CryptoHelper.encryptSecret(CryptoHelper.deriveSecret(String.valueOf(mpinView.getText()), AppState.getUserId(), AppState.getMobileNo()), AppState.getEmail()), String.valueOf(otpView.getText()));
			}
		}
	}

	private void onResendClicked(View v) {
		// Not debounced. With resendCount at 0, 1 and 2 the OTP is cleared and the timer
		// restarted. From the fourth press the countdown label is hidden, yet the listener is
		// still told to resend.
		if (resendCount >= 3) {
			expiryTimeLabel.setVisibility(View.INVISIBLE);
		}
		else {
			otpView.setText("");
			resendTimer.cancel();
			startResendTimer();
		}
		resendCount++;
		if (!AppState.isNetworkOk())
			startSmsRetriever2();
		listener.onPinAction("RESEND_OTP", "", "");

	}

	private void onBackClicked(View v) {
		if (isClickAllowed()) {
			listener.onPinAction("EDIT", "", "");
			dismiss();
		}

	}

	/**
	 * Posts to the UI thread; if getActivity() is null or posting fails, the exception is recorded
	 * in Crashlytics instead.
	 */
	public void showValidationError(final String value, final PinView panel) {
		try {
			getActivity().runOnUiThread(() -> {
				showErrorDialog(value, panel);
			});

		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	private void showErrorDialog(String message, PinView panel) {
		Dialog modalDialog;
		// Not cancelable, so the user must press OK, which moves focus back to the failing field.
		AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton("OK", (dialog, which) -> focusView(panel, dialog, which))
				.setCancelable(false);

		modalDialog = alertDialogBuilder.show();

		// The flag is set after show() because the window is only available then.
		if (AppState.secureScreenEnabled) {
			modalDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}


	/**
	 * Has the dialog-click listener parameters so it can be called directly from the OK button
	 * lambda.
	 */
	public static void focusView(PinView panel, DialogInterface dialog, int which) {
		panel.requestFocus();
	}

	/**
	 * Starts the Google Play services SMS Retriever; both result listeners are empty and
	 * exceptions only go to Crashlytics.
	 */
	public void startSmsRetriever2() {
		try{
			SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
			Task<Void> task = client.startSmsRetriever();
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void unused) {

				}
			});
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {

				}
			});
		}catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().recordException(ex);
		}

	}

	public class OtpTextWatcher implements TextWatcher {
		public View view;

		public OtpTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence s, int i, int i1, int l) {
			// One watcher class serves both fields and tells them apart by view id.
			int id = view.getId();
			if (id == R.id.mpinView) {
				// Reacts only at exactly six characters: focus moves to the OTP field when an OTP
				// is required, otherwise the keyboard closes.
				if (String.valueOf(PinEntryDialog.getMpinView(PinEntryDialog.this).getText()).length() == 6) {
					if (otpRequired)
						PinEntryDialog.getOtpView(PinEntryDialog.this).requestFocus();
					else {
						PinEntryDialog.hideKeyboard(getActivity(), PinEntryDialog.getMpinView(PinEntryDialog.this));
					}
				}
			} else if (id == R.id.otpView) {
				if (String.valueOf(PinEntryDialog.getOtpView(PinEntryDialog.this).getText()).length() == 6) {
					PinEntryDialog.hideKeyboard(getActivity(), PinEntryDialog.getOtpView(PinEntryDialog.this));
				}
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	}

	@Override
	public void onOtpReceived(String otp) {
		// Setting the text fires the OTP watcher, which closes the keyboard when the code has six
		// digits.
		otpView.setText(otp);
	}

	public final void startResendTimer() {
		try {
			resendOtpLabel.setVisibility(View.GONE);
			// Hides the resend link and counts down 60 s in 1 s ticks; the link reappears through
			// the separate handler post, not through onFinish.
			resendTimer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Seconds and minutes are recombined into total seconds. For example, 45,300
					// ms gives 45 % 60 = 45 with 0 minutes, so the label reads 45; at 60,000 ms it
					// gives 0 + 60 × 1 = 60.
					int seconds = (int) (millisUntilFinished / 1000) % 60;
					int minutes = (int) (millisUntilFinished / 1000) / 60;
					seconds = seconds + (60 * minutes);
					String sSeconds = String.format(Locale.getDefault(), "%02d", seconds);

					expiryTimeLabel.setVisibility(View.VISIBLE);
					expiryTimeLabel.setText("Regenerate in : " + sSeconds + "secs");
				}

				@Override
				public void onFinish() {
					// Clears and hides the countdown text once it reaches zero.
					expiryTimeLabel.setText("");
					expiryTimeLabel.setVisibility(View.INVISIBLE);
				}
			}.start();
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}

		// Each call schedules its own post; onDestroyView removes any still pending.
		resendHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resendOtpLabel.setVisibility(View.VISIBLE);
			}
		}, 60000);
	}
}

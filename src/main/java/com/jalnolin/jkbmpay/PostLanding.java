/*
 * Hosts one screen of the signed-in part of the app at a time. The OPEN extra of the starting
 * intent goes to openScreen, which picks a fragment, copies the matching intent extras into its
 * arguments and puts it into main_container in place of the previous one. After that, fragments
 * drive the activity through sticky EventBus events that it receives while started. A
 * ServiceCodeEvent is posted again as a ServiceRequestEvent. A ServiceRequestEvent opens another
 * screen, returns a result to the caller and finishes, or restarts the locator service. A
 * PaymentResultEvent shows the status screen with a success, failure or pending animation.
 */
package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AadhaarAddressSelectionFragment;
import com.jalnolin.AadhaarUpdateFragment;
import com.jalnolin.AccountBalanceFragment;
import com.jalnolin.AccountDetailFragment;
import com.jalnolin.AccountLandingFragment;
import com.jalnolin.AccountStatementFragment;
import com.jalnolin.AccountTabsFragment;
import com.jalnolin.AddBillMainFragment;
import com.jalnolin.BillerFormFragment;
import com.jalnolin.ApplyCardFragment;
import com.jalnolin.ApplyCardFragment2;
import com.jalnolin.ApyRequestFragment;
import com.jalnolin.AppState;
import com.jalnolin.BeneficiaryListFragment;
import com.jalnolin.BharatQrListFragment;
import com.jalnolin.BharatQrPayFragment;
import com.jalnolin.BillPayFragment;
import com.jalnolin.BillPaymentFragment;
import com.jalnolin.BillPaymentStatusFragment;
import com.jalnolin.BillerListFragment;
import com.jalnolin.CardConsentFragment;
import com.jalnolin.CardSettingsFragment;
import com.jalnolin.CardStatementFragment;
import com.jalnolin.CardStatusFragment;
import com.jalnolin.CardTokenFragment;
import com.jalnolin.CardTokenListFragment;
import com.jalnolin.CardlessCashRequestFragment;
import com.jalnolin.CategoryCustomizeFragment;
import com.jalnolin.CertificateFragment;
import com.jalnolin.ChangeModeFragment;
import com.jalnolin.ChangePasswordFragment;
import com.jalnolin.ChangePinFragment;
import com.jalnolin.ChangeQuestionFragment;
import com.jalnolin.ChequeBookRequestFragment;
import com.jalnolin.ChequeClearanceFragment;
import com.jalnolin.ChequeRevokeFragment;
import com.jalnolin.ChequeStatusFragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.CompletionListener;
import com.jalnolin.ComplaintsStatusFragment;
import com.jalnolin.CreditCardBillPayFragment;
import com.jalnolin.CreditCardChannelFragment;
import com.jalnolin.CreditCardClosureFragment;
import com.jalnolin.CreditCardFragment;
import com.jalnolin.CreditCardLandingFragment;
import com.jalnolin.CreditCardLandingFragment2;
import com.jalnolin.CreditCardLimitFragment;
import com.jalnolin.CreditCardMiniStatementFragment;
import com.jalnolin.CreditCardPayFragment;
import com.jalnolin.DebitCardFragment;
import com.jalnolin.DeleteBillerFragment;
import com.jalnolin.DepositClosureFragment;
import com.jalnolin.DepositOpenFragment;
import com.jalnolin.DonationHistoryFragment;
import com.jalnolin.DonationListFragment;
import com.jalnolin.DonationPaymentFragment;
import com.jalnolin.DreamFragment;
import com.jalnolin.DueBillsFragment;
import com.jalnolin.ElockFragment;
import com.jalnolin.EmailOtpFragment;
import com.jalnolin.FasTagFragment;
import com.jalnolin.FatcaFragment;
import com.jalnolin.FeeDashboardFragment;
import com.jalnolin.FeeDashboardFragment2;
import com.jalnolin.FeePaymentConfirmFragment;
import com.jalnolin.FeePaymentFragment;
import com.jalnolin.FeePaymentFragment2;
import com.jalnolin.FeePaymentFragment3;
import com.jalnolin.FeeStudentDetailsFragment;
import com.jalnolin.FeeTranEnquiryFragment;
import com.jalnolin.FeeTransactionDetailsFragment;
import com.jalnolin.FeedbackFragment;
import com.jalnolin.FinancialGrievanceFragment;
import com.jalnolin.FixedDepositFragment;
import com.jalnolin.ForgotMpinFragment;
import com.jalnolin.Form15ghFragment;
import com.jalnolin.FormSixtyFragment;
import com.jalnolin.FraudTranListFragment;
import com.jalnolin.FraudTxnDetailsFragment;
import com.jalnolin.FundTransferOwnFragment;
import com.jalnolin.GoldRenewalFragment;
import com.jalnolin.GoldTabsFragment;
import com.jalnolin.GrievanceStatusFragment;
import com.jalnolin.HlCertificateFragment;
import com.jalnolin.IfscSearchFragment;
import com.jalnolin.ImpsP2pFragment;
import com.jalnolin.ImpsPayeeTransferFragment;
import com.jalnolin.InterestDetailsFragment;
import com.jalnolin.KeyFactStatementFragment;
import com.jalnolin.KsfeRegistrationFragment;
import com.jalnolin.KycAddressUpdateFragment;
import com.jalnolin.KycFamilyDetailsFragment;
import com.jalnolin.KycImageUpdateFragment;
import com.jalnolin.KycMainFragment;
import com.jalnolin.KycPanUploadFragment;
import com.jalnolin.KycStatusFragment;
import com.jalnolin.KycUpdateFragment;
import com.jalnolin.LanguageFragment;
import com.jalnolin.LicenseUpdateFragment;
import com.jalnolin.LicenseUploadFragment;
import com.jalnolin.LimitEnhanceCardFragment;
import com.jalnolin.LimitEnhancementFragment;
import com.jalnolin.LimitSetupFragment;
import com.jalnolin.LoanAgainstDepositFragment;
import com.jalnolin.LoanFragment;
import com.jalnolin.LoanPreApprovalFragment;
import com.jalnolin.LoanTermsFragment;
import com.jalnolin.LockerDetailsFragment2;
import com.jalnolin.LockerDetailsFragment;
import com.jalnolin.LockerRequestFragment;
import com.jalnolin.MandateListFragment;
import com.jalnolin.MandateUpdateFragment;
import com.jalnolin.MirrorRepeatFragment;
import com.jalnolin.MobileRechargeFragment;
import com.jalnolin.ModifyBillerFragment;
import com.jalnolin.NearbyLocatorFragment;
import com.jalnolin.NetBankingAccessFragment;
import com.jalnolin.NetOtpFragment;
import com.jalnolin.NomineeCitySelectionFragment;
import com.jalnolin.NomineeFormFragment;
import com.jalnolin.NomineeFragment;
import com.jalnolin.NotificationFragment;
import com.jalnolin.NotificationFragment2;
import com.jalnolin.NsdlAccountOpenFragment;
import com.jalnolin.OffersFragment;
import com.jalnolin.OpenAccountFragment;
import com.jalnolin.OtpVerificationFragment;
import com.jalnolin.PanUpdateFragment;
import com.jalnolin.PayeeAddFragment2;
import com.jalnolin.PayeeContainerFragment;
import com.jalnolin.PayeeViewFragment;
import com.jalnolin.PaymentResultEvent;
import com.jalnolin.PddBeneficiaryFragment;
import com.jalnolin.PddBillPayFragment;
import com.jalnolin.PddTranDetailFragment;
import com.jalnolin.PeiDeclarationFragment;
import com.jalnolin.PfmsBatchDetailsFragment;
import com.jalnolin.PfmsBatchFragment;
import com.jalnolin.PisAccountOpenFragment;
import com.jalnolin.PmjjbyEnrollFragment;
import com.jalnolin.PosPayFragment;
import com.jalnolin.PreApprovedCarLoanFragment;
import com.jalnolin.PreOfferedLoanFragment;
import com.jalnolin.PriorityTermsFragment;
import com.jalnolin.ProfileFragment;
import com.jalnolin.ProvisionalCertificateFragment;
import com.jalnolin.QuickFundTransferFragment;
import com.jalnolin.RecentTransactionsFragment;
import com.jalnolin.RelationshipFragment;
import com.jalnolin.ScheduleViewFragment;
import com.jalnolin.SecuredCreditCardFragment;
import com.jalnolin.ServiceCodeEvent;
import com.jalnolin.ServiceRequestEvent;
import com.jalnolin.ServiceRequestFragment;
import com.jalnolin.ServiceSearchFragment;
import com.jalnolin.SmsAlertFragment;
import com.jalnolin.StatementFragment;
import com.jalnolin.StatusFragment;
import com.jalnolin.StopChequeFragment;
import com.jalnolin.TdsCertFragment;
import com.jalnolin.TransactionDetailFragment;
import com.jalnolin.TransactionHistoryFragment;
import com.jalnolin.TransactionHistoryFragment2;
import com.jalnolin.TransactionHistoryFragment3;
import com.jalnolin.TransactionListFragment;
import com.jalnolin.TransferFragment;
import com.jalnolin.UpdateEmailFragment;
import com.jalnolin.UpiAccountsFragment;
import com.jalnolin.UpiLandingFragment;
import com.jalnolin.UpiRegistrationFragment;
import com.jalnolin.UpiScanFragment;
import com.jalnolin.UpiSendMoneyFragment;
import com.jalnolin.UpiTransactionListFragment;
import com.jalnolin.UpiTxnDetailsFragment;
import com.jalnolin.VatmLocatorFragment;
import com.jalnolin.VirtualAtmRequestFragment;
import com.jalnolin.VoterIdUpdateFragment;
import com.jalnolin.VoterIdUploadFragment;
import com.jalnolin.WhatsappBankingFragment;
import com.jalnolin.jkbmpay.location.LocatorService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
public class PostLanding extends CommonActivity implements CompletionListener{

	/**
	 * Set to this in onCreate. The dialog handlers, the MPIN alerts, the screen-mode switch and
	 * showMessageOnUi use it to finish or to show UI on this activity.
	 */
	public Activity activity;
	/**
	 * Toolbar buttons. openScreen makes both visible for every screen it handles. PROFILE,
	 * FRM_SETTINGS and the payment status screen then hide one or both again.
	 */
	public ImageView contactButton, logoutButton;
	/**
	 * Hidden at start. onStatusListner chooses its Lottie file from the payment status and plays
	 * it, and onComplete makes it visible again together with the status title.
	 */
	public LottieAnimationView statusAnimation;
	/**
	 * actionBarLayout is hidden by onComplete when the status screen takes over. A tap on
	 * toolbarLayout counts as a back action.
	 */
	public LinearLayout actionBarLayout, toolbarLayout;
	/**
	 * Heading of the status screen. It is hidden at start and shown by onComplete. It gets the
	 * receipt text only when the payment result's additional text names a fund or bill transfer.
	 */
	public TextView statusTitle;
	/**
	 * Holds the pieces of the last ServiceRequestEvent value that contained the @@@ separator.
	 * Index 0 is the screen code and index 1 the data handed back to the caller.
	 */
	public String[] pipeParts = null;
	/**
	 * Intent of the locator service this activity started, or null before startLocatorService
	 * first succeeds. It is kept so that a GPS_ENABLE restart and onDestroy can stop that same
	 * service.
	 */
	public Intent locatorIntent;

	/**
	 * Binds the header image and toolbar controls, hides the status views until a payment result
	 * arrives, then opens the screen named by the OPEN extra. Any exception in these steps is
	 * recorded to Crashlytics and setup stops at that point, so views after the failing step stay
	 * unbound and no screen is opened.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		try {
			// Picasso loads the header image asynchronously into img and shows app_topbg while it
			// waits. Only an exception thrown while building the request reaches the fallback
			// below. A failed download does not.
			ImageView img = findViewById(R.id.imageView);
			try {
				String url = CommonActivity.getImageMainPref(context);
				Picasso.get().load(url)
						.placeholder(R.drawable.app_topbg)
						.into(img);
			} catch (Exception e) {
				// Fallback for when the image request itself throws: the bundled background is
				// shown instead. A failure here is recorded and not rethrown, so the toolbar setup
				// below still runs.
				try {
					img.setBackgroundResource(R.drawable.app_topbg);
				} catch (Exception er) {
					FirebaseCrashlytics.getInstance().recordException(er);
				}
			}

			actionBarLayout = findViewById(R.id.actionBarLayout);
			toolbarLayout = findViewById(R.id.toolbar);
			// A tap on the toolbar and a tap on the inherited title view both go through
			// handleBackPress. Both therefore follow its rules: the warning for the KYC address
			// screen, and logout for the mode-change and expired-password screens.
			toolbarLayout.setOnClickListener(v -> onToolbarClick(v));
			titleView.setOnClickListener(v -> onActionBarClick(v));

			contactButton = findViewById(R.id.contact);
			// The contact button gets a listener only when the view exists in the layout. The
			// logout button below is handled the same way.
			if(contactButton!=null){
				contactButton.setOnClickListener(v -> onContactClick(v));
			}
			// The starting intent has to carry OPEN. It is read here without a null check, and
			// again in both back handlers and passed to openScreen. When it is CONTACT_US, in any
			// letter case, the contact button is hidden at this point.
			if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("CONTACT_US")) {
				contactButton.setVisibility(View.GONE);
			}
			logoutButton = findViewById(R.id.logout);
			if(logoutButton!=null){
				logoutButton.setOnClickListener(v -> onLogoutClick(v));
			}

			// Both buttons are hidden here. openScreen, called below, sets them visible again for
			// every screen it handles, so each screen's final button state is decided there.
			contactButton.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);

			// The status animation and title stay hidden until a payment result arrives and
			// onComplete reveals them. The title uses the typeface kept in AppState, so its
			// heading matches the rest of the app.
			statusAnimation = findViewById(R.id.statusImg);
			statusAnimation.setVisibility(View.GONE);
			statusTitle = findViewById(R.id.statusTitle);
			statusTitle.setVisibility(View.GONE);
			statusTitle.setTypeface(AppState.appTypeface);

			// Opens the first screen. Screens that come later arrive as ServiceRequestEvent and go
			// through this same openScreen dispatch, each replacing the fragment shown before.
			openScreen(getIntent().getStringExtra("OPEN"));

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Does nothing unless allowClick() returns true. When it does, the tap is handled like a back
	 * action, including the logout and warning cases in handleBackPress.
	 */
	private void onToolbarClick(View v) {
		if(allowClick()) {
			handleBackPress();
		}
	}

	/**
	 * Same handling as a toolbar tap: gated by allowClick(), then handleBackPress.
	 */
	private void onActionBarClick(View v) {
		if(allowClick()) {
			handleBackPress();
		}
	}

	/**
	 * Starts PreServiceLanding with OPEN set to CONTACT_US and the localized contact title. This
	 * activity is not finished, so returning from the contact screen comes back to the current
	 * screen.
	 */
	private void onContactClick(View v) {
		if(allowClick()) {
			Intent intent = new Intent(PostLanding.this, PreServiceLanding.class);
			intent.putExtra("OPEN", "CONTACT_US");
			intent.putExtra("TITLE", getResources().getString(R.string.contact_us));
			startActivity(intent);
		}
	}

	/**
	 * Asks showLogoutAlert for confirmation. The prompt is built from the app name in resources,
	 * and what a confirmation does is decided in that method.
	 */
	private void onLogoutClick(View v) {
		if(allowClick()) {
			showLogoutAlert(PostLanding.this, "Do you want to LOGOUT from " + getResources().getString(R.string.app_name));
		}
	}
	
	/**
	 * OK handler of showMessageDialog. It finishes the activity, so confirming the warning throws
	 * away the current screen and anything entered on it.
	 */
	private void onPositiveDialogClick(DialogInterface dialog, int id) {
		activity.finish();
	}

	/**
	 * CANCEL handler. It has no body: the dialog closes and the user stays on the screen. It is
	 * static because it reads no activity state.
	 */
	public static void onNegativeDialogClick(DialogInterface dialog, int id) {
		
	}

	/**
	 * Shows a two-button alert titled with the app name. Because setCancelable is false, the back
	 * key and taps outside do not close it, and the user has to choose OK, which finishes the
	 * activity, or CANCEL, which stays.
	 */
	private void showMessageDialog(String msg){
		Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
		.setTitle(getResources().getString(R.string.app_name))
		.setMessage(msg)
		.setPositiveButton("OK",this::onPositiveDialogClick)
		.setNegativeButton("CANCEL",PostLanding::onNegativeDialogClick)
		.setCancelable(false)
		.show();
		// A dialog draws in its own window, so FLAG_SECURE is set on that window too when
		// AppState.secureScreen is on. Without it the dialog's contents could be captured even
		// while the activity underneath is protected.
		if(AppState.secureScreen) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * System back. Only a screen started as CHANGE_PASSWORD with TYPE PWDEXP requests doLogout
	 * instead of leaving. The hasExtra check means an intent without TYPE falls through to the
	 * normal back. Unlike handleBackPress, KYC_ADDRESS_UPDATE and CHANGE_MODE get no special
	 * handling here.
	 */
	@Override
	public void onBackPressed() {
		if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("CHANGE_PASSWORD") && getIntent().hasExtra("TYPE") && getIntent().getStringExtra("TYPE").equalsIgnoreCase("PWDEXP")){
			requestService("doLogout");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Back from the toolbar or the title. KYC_ADDRESS_UPDATE first warns that entries will be
	 * cleared, and OK then finishes. CHANGE_MODE and the PWDEXP password change request doLogout.
	 * Every other screen takes the normal back, which leaves the activity because fragments are
	 * never added to a back stack. All checks read the starting intent's OPEN, not the code of a
	 * screen opened later by an event.
	 */
	public final void handleBackPress() {
		if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("KYC_ADDRESS_UPDATE")){
			showMessageOnUi("Entered details will be cleared");
		} else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("CHANGE_MODE")) {
			requestService("doLogout");
		} else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("CHANGE_PASSWORD") && getIntent().hasExtra("TYPE") && getIntent().getStringExtra("TYPE").equalsIgnoreCase("PWDEXP")){
			requestService("doLogout");
		} else {
			super.onBackPressed();
		}
	}
	
	// Shows the screen for the given service code, passing the matching intent extras on as fragment arguments.
	public final void openScreen(String screen){
		// Both buttons are shown before any branch runs. PROFILE and FRM_SETTINGS change this
		// after placing their fragment. A code that matches nothing, or one stopped by the MPIN
		// alert, still leaves both buttons visible.
		contactButton.setVisibility(View.VISIBLE);
		logoutButton.setVisibility(View.VISIBLE);
		// Every branch that calls setArguments passes SERVICE_CODE set to the code the screen was
		// opened with. It also passes SELECTED_ACC and TITLE whenever the starting intent has
		// them. Branches add their own keys read from getIntent() on top of these common keys.
		Bundle args = new Bundle();
		
		// The branches form one else-if chain, tested in order with equalsIgnoreCase, so codes
		// match in any letter case and the first match wins. For example, "chqbkreq" opens the
		// cheque book request. A code that matches no branch places no fragment and the current
		// content stays.
		try {
			
			args.putString("SERVICE_CODE", screen);
			if(getIntent().hasExtra("SELECTED_ACC")){
				args.putString("SELECTED_ACC", getIntent().getStringExtra("SELECTED_ACC"));
			}
			if(getIntent().hasExtra("TITLE")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
			}
			
			if(screen.equalsIgnoreCase("STPCHQREQ")){
				// When getMpinSetupFlag() returns "Y", the MPIN setup alert is shown and no fragment is
				// placed. The same gate guards the cheque book, revoke, KYC, Form 15 and POS
				// requests.
				if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
					showSetMpinAlert(activity);
				} else {
					Fragment fragment = new StopChequeFragment();
					fragment.setArguments(args);
					replaceFragment(fragment);
				}
			} else if(screen.equalsIgnoreCase("PRELOANREQ")){
				Fragment fragment = new LoanPreApprovalFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PRELOANTERMS")){
				// DETAILS is copied without a presence check, so an intent without it gives the
				// fragment a null DETAILS value. The key-fact statement branch below passes
				// DETAILS the same way.
				args.putString("DETAILS", getIntent().getStringExtra("DETAILS"));
				Fragment fragment = new LoanTermsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PRELOANKEYFACTSTMNT")){
				args.putString("DETAILS", getIntent().getStringExtra("DETAILS"));
				Fragment fragment = new KeyFactStatementFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("SETKYC")){
				if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
					showSetMpinAlert(activity);
				} else {
					Fragment fragment = new KycUpdateFragment();
					fragment.setArguments(args);
					replaceFragment(fragment);
				}
			} else if(screen.equalsIgnoreCase("FORM15GH")){
				if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
					showSetMpinAlert(activity);
				} else {
					Fragment fragment = new Form15ghFragment();
					fragment.setArguments(args);
					replaceFragment(fragment);
				}
			} else if(screen.equalsIgnoreCase("FORM15FG_DTLS")){
				if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
					showSetMpinAlert(activity);
				} else {
					Fragment fragment = new InterestDetailsFragment();
					fragment.setArguments(args);
					replaceFragment(fragment);
				}
			} else if(screen.equalsIgnoreCase("CRMREQ")){
				// TYPE and PRODUCT are copied only when present. An absent extra leaves the key
				// out of the bundle instead of storing null, and the fragment can tell the two
				// cases apart with containsKey.
				if(getIntent().hasExtra("TYPE")){
					args.putString("TYPE", getIntent().getStringExtra("TYPE"));
				}
				if(getIntent().hasExtra("PRODUCT")){
					args.putString("PRODUCT", getIntent().getStringExtra("PRODUCT"));
				}
				Fragment fragment = new OpenAccountFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CHQBKREQ")){
				if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
					showSetMpinAlert(activity);
				} else {
					Fragment fragment = new ChequeBookRequestFragment();
					fragment.setArguments(args);
					replaceFragment(fragment);
				}
			} else if(screen.equalsIgnoreCase("CHANGE_MPIN")){
				// CHANGE_MPIN, NET_OTP, FORGOT_MPIN and SET_MPIN call replaceFragment without
				// setArguments. These fragments therefore get none of the common SERVICE_CODE,
				// SELECTED_ACC or TITLE values gathered above.
				Fragment fragment = new ChangePinFragment();
				replaceFragment(fragment);

			} else if(screen.equalsIgnoreCase("CHANGE_PASSWORD")){
				// TYPE is passed on so that the password screen sees the same PWDEXP value that
				// makes both back handlers log out.
				if(getIntent().hasExtra("TYPE")){
					args.putString("TYPE", getIntent().getStringExtra("TYPE"));
				}
				Fragment fragment = new ChangePasswordFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("NET_OTP")){
				Fragment fragment = new NetOtpFragment();
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FSLDOPEN")){
				Fragment fragment = new LoanAgainstDepositFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FDCLOSE")){
				Fragment fragment = new DepositClosureFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ELOCK")){
				Fragment fragment = new ElockFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FORGOT_MPIN")){
				Fragment fragment = new ForgotMpinFragment();
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("SET_MPIN")){
				// SET_MPIN builds the same fragment as FORGOT_MPIN. When its flow later posts
				// SET_MPIN@@@ with data, onNextListner ends this activity with RESULT_OK.
				Fragment fragment = new ForgotMpinFragment();
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CHEQUE_STATUS")){
				Fragment fragment = new ChequeStatusFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CHEQUE_CLEARING")){
				Fragment fragment = new ChequeClearanceFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KSFE")){
				Fragment fragment = new KsfeRegistrationFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FATCA")){
				// ACNT_NUMBER is copied without a presence check, so it is null when the intent
				// lacks it.
				args.putString("ACNT_NUMBER", getIntent().getStringExtra("ACNT_NUMBER"));
				Fragment fragment = new FatcaFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PAYEE_LIST") || screen.equalsIgnoreCase("SCHEDULE_LIST")){
				// PAYEE_LIST and SCHEDULE_LIST open the same container fragment. The SERVICE_CODE
				// argument is the only value that tells the two codes apart.
				Fragment fragment = new PayeeContainerFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ADD_PAYEE")){
				Fragment fragment = new PayeeAddFragment2();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("REQUEST_SERVICE")){
				Fragment fragment = new ServiceRequestFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("VIEW_SCHEDULE")){
				// SRN and both Serializable lists are copied as they are. Any extra the intent
				// lacks arrives as a null value under its key.
				args.putString("SRN", getIntent().getStringExtra("SRN"));
				args.putSerializable("SCHEDULE_VIEW", getIntent().getSerializableExtra("SCHEDULE_VIEW"));
				args.putSerializable("SCHEDULE_LIST", getIntent().getSerializableExtra("SCHEDULE_LIST"));
				Fragment fragment = new ScheduleViewFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("VIEW_PAYEE")){
				// VIEW_PAYEE and the IB_PAYEE branch below open the same payee view with the same
				// two values. Only VIEW_PAYEE passes on the optional VIEW_ONLY flag.
				args.putString("BENEFICIARY_ID", getIntent().getStringExtra("BENEFICIARY_ID"));
				args.putSerializable("PAYEE_LIST", getIntent().getSerializableExtra("PAYEE_LIST"));
				if(getIntent().hasExtra("VIEW_ONLY")){
					args.putString("VIEW_ONLY", getIntent().getStringExtra("VIEW_ONLY"));
				}
				Fragment fragment = new PayeeViewFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("IB_PAYEE")){
				args.putString("BENEFICIARY_ID", getIntent().getStringExtra("BENEFICIARY_ID"));
				args.putSerializable("PAYEE_LIST", getIntent().getSerializableExtra("PAYEE_LIST"));
				Fragment fragment = new PayeeViewFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FUNDTRF_PAYEE")){
				// PAYEE_LIST takes priority over PAYLOAD. When an intent carries both, only the
				// list is passed. PAYLOAD is a String stored through putSerializable. FUNDTRF_P2P
				// further down follows the same rule.
				if(getIntent().hasExtra("BENEFICIARY_ID")){
					args.putString("BENEFICIARY_ID", getIntent().getStringExtra("BENEFICIARY_ID"));
				}
				if(getIntent().hasExtra("PAYEE_LIST")){
					args.putSerializable("PAYEE_LIST", getIntent().getSerializableExtra("PAYEE_LIST"));
				} else if(getIntent().hasExtra("PAYLOAD")){
					args.putSerializable("PAYLOAD", getIntent().getStringExtra("PAYLOAD"));
				}
				Fragment fragment = new TransferFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FUNDTRF_INSTANT")){

				// Only the first present extra among PAYLOAD, SELECTED_ACC, IB and TRF_TYPE is
				// copied. For example, an intent with PAYLOAD and TRF_TYPE passes PAYLOAD alone.
				// SELECTED_ACC was already copied by the common step, so that branch writes the
				// same value again.
				if(getIntent().hasExtra("PAYLOAD")){
					args.putSerializable("PAYLOAD", getIntent().getStringExtra("PAYLOAD"));
				} else if(getIntent().hasExtra("SELECTED_ACC")){
					args.putString("SELECTED_ACC", getIntent().getStringExtra("SELECTED_ACC"));
				} else if(getIntent().hasExtra("IB")){
					args.putString("IB", getIntent().getStringExtra("IB"));
				} else if(getIntent().hasExtra("TRF_TYPE")){
					args.putString("TRF_TYPE", getIntent().getStringExtra("TRF_TYPE"));
				}
				Fragment fragment = new QuickFundTransferFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FUNDTRF_OWNACC")){
				if(getIntent().hasExtra("PAYLOAD")){
					args.putSerializable("PAYLOAD", getIntent().getStringExtra("PAYLOAD"));
				}
				Fragment fragment = new FundTransferOwnFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);


			} else if(screen.equalsIgnoreCase("OWN_ACCOUNT")){
				// A later ServiceRequestEvent of the form OWN_ACCOUNT@@@ followed by data ends
				// this activity and returns the data as the DATA extra. See onNextListner.
				Fragment fragment = new AccountTabsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MIRROR_LIST")){
				Fragment fragment = new TransactionHistoryFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MIRROR_HISTORY")){
				// HISTORY_DTL is copied even when the intent lacks it, giving a null. SRN is added
				// only when present.
				args.putSerializable("HISTORY_DTL", getIntent().getSerializableExtra("HISTORY_DTL"));
				if(getIntent().hasExtra("SRN")) {
					args.putString("SRN", getIntent().getStringExtra("SRN"));
				}
				Fragment fragment = new TransactionHistoryFragment2();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MIRROR_REPEAT")){
				args.putString("NICK_NAME", getIntent().getStringExtra("NICK_NAME"));
				// This branch overwrites the SERVICE_CODE set at the top with the intent's own
				// SERVICE_CODE extra, which is null when the intent has none. ADD_UPDATE_NOMINEE
				// and CCARD_STATUS overwrite it the same way.
				args.putString("SERVICE_CODE", getIntent().getStringExtra("SERVICE_CODE"));
				args.putString("AC_NUMBER", getIntent().getStringExtra("AC_NUMBER"));
				args.putString("IFSC_CODE", getIntent().getStringExtra("IFSC_CODE"));
				Fragment fragment = new MirrorRepeatFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ACC_LAND")){
				if(getIntent().hasExtra("TYPE")){
					// TYPE is a String stored through putSerializable and added only when present.
					args.putSerializable("TYPE", getIntent().getStringExtra("TYPE"));
				}
				Fragment fragment = new AccountLandingFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ACC_DETAILS")){
				Fragment fragment = new AccountDetailFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("REQUEST_STMT")){
				// The transaction list and selected date are passed as Serializable extras, with
				// no conversion.
				args.putSerializable("TRAN_LIST", getIntent().getSerializableExtra("TRAN_LIST"));
				args.putSerializable("SELECTED_DATE", getIntent().getSerializableExtra("SELECTED_DATE"));
				Fragment fragment = new StatementFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DEBIT_CARD")){
				Fragment fragment = new DebitCardFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CREDIT_CARD")){
				if(AppState.useNewCreditCard){
					Fragment fragment = new CreditCardLandingFragment2();
					fragment.setArguments(args);
					replaceFragment(fragment);
				} else {
					// The tree holds one credit card landing: CreditCardFragment is a page of its card pager
					// (built with the card it shows), so the old-landing branch opens the same landing.
					Fragment fragment = new CreditCardLandingFragment2();
					fragment.setArguments(args);
					replaceFragment(fragment);
				}
			} else if(screen.equalsIgnoreCase("CC_PAYNOW")){
				Fragment fragment = new CreditCardPayFragment();
				// Amounts, due date and card identifiers are Strings stored through
				// putSerializable. The fragment is created first, but its arguments are complete
				// before setArguments and replaceFragment run.
				args.putSerializable("MinDueAmt", getIntent().getStringExtra("MinDueAmt"));
				args.putSerializable("OutStandAmt", getIntent().getStringExtra("OutStandAmt"));
				args.putSerializable("DueDate", getIntent().getStringExtra("DueDate"));
				args.putSerializable("CardHolderName", getIntent().getStringExtra("CardHolderName"));
				args.putSerializable("CreditCardNumber", getIntent().getStringExtra("CreditCardNumber"));
				args.putSerializable("CreditAcntNumber", getIntent().getStringExtra("CreditAcntNumber"));
				args.putSerializable("MaskedCardNum", getIntent().getStringExtra("MaskedCardNum"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_CONSENT")){
				Fragment fragment = new CardConsentFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_SETTINGS")){
				// Each card setting flag is copied only when present, so a missing flag is an
				// absent key rather than a null value.
				if(getIntent().hasExtra("CARD_NUMBER")){
					args.putSerializable("CARD_NUMBER", getIntent().getStringExtra("CARD_NUMBER"));
				}
				if(getIntent().hasExtra("MASK_CARD_NUMBER")){
					args.putSerializable("MASK_CARD_NUMBER", getIntent().getStringExtra("MASK_CARD_NUMBER"));
				}
				if(getIntent().hasExtra("INTERNATIONAL")){
					args.putSerializable("INTERNATIONAL", getIntent().getStringExtra("INTERNATIONAL"));
				}
				if(getIntent().hasExtra("CONTACT_LESS")){
					args.putSerializable("CONTACT_LESS", getIntent().getStringExtra("CONTACT_LESS"));
				}
				if(getIntent().hasExtra("IS_TOKENIZED")){
					args.putSerializable("IS_TOKENIZED", getIntent().getStringExtra("IS_TOKENIZED"));
				}
				if(getIntent().hasExtra("PAN_AVL")){
					args.putSerializable("PAN_AVL", getIntent().getStringExtra("PAN_AVL"));
				}
				if(getIntent().hasExtra("PAN_ERROR")){
					args.putSerializable("PAN_ERROR", getIntent().getStringExtra("PAN_ERROR"));
				}
				Fragment fragment = new CardSettingsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("VALDBCARDREQ")) {
				// VALDBCARDREQ and VCARDREQ open two different card application fragments. Only
				// VCARDREQ passes the optional customer name and email.
				Fragment fragment = new ApplyCardFragment2();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("VCARDREQ")){
				if(getIntent().hasExtra("CUST_NAME")){
					args.putSerializable("CUST_NAME", getIntent().getStringExtra("CUST_NAME"));
				}
				if(getIntent().hasExtra("CUST_EMAIL_ID")){
					args.putSerializable("CUST_EMAIL_ID", getIntent().getStringExtra("CUST_EMAIL_ID"));
				}
				Fragment fragment = new ApplyCardFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DEPOSITS")){
				Fragment fragment = new DepositOpenFragment();
				// Here SCHEME_TYPE comes from the intent. The deposit codes below set it
				// themselves: FIXED_DEPOSIT, TAX_SAVER and FLEXI_DEPOSIT send FD, and
				// RECURRING_DEPOSIT sends RD. For example, TAX_SAVER opens DepositOpenFragment
				// with SCHEME_TYPE FD.
				args.putString("SCHEME_TYPE", getIntent().getStringExtra("SCHEME_TYPE"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("LOAN")){
				Fragment fragment = new LoanFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FIXED_DEPOSIT") || screen.equalsIgnoreCase("TAX_SAVER") || screen.equalsIgnoreCase("FLEXI_DEPOSIT")){
				Fragment fragment = new DepositOpenFragment();
				args.putString("SCHEME_TYPE", "FD");
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FDMXOPEN")){
				Fragment fragment = new FixedDepositFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PIS_OPEN")){
				Fragment fragment = new PisAccountOpenFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("RECURRING_DEPOSIT")){
				Fragment fragment = new DepositOpenFragment();
				args.putString("SCHEME_TYPE", "RD");
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DREAM")){
				Fragment fragment = new DreamFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("SOVGOLDBOND")){
				// All investor, address and tranche fields are copied without presence checks and
				// are null when absent. Only TRANCH_CLOSED is optional.
				args.putString("PAN_NUM", getIntent().getStringExtra("PAN_NUM"));
				args.putString("EMAIL_ID", getIntent().getStringExtra("EMAIL_ID"));
				args.putString("DOB", getIntent().getStringExtra("DOB"));
				args.putString("GENDER", getIntent().getStringExtra("GENDER"));
				args.putString("CATEGORY", getIntent().getStringExtra("CATEGORY"));
				args.putString("TRANCHESTARTDATE", getIntent().getStringExtra("TRANCHESTARTDATE"));
				args.putString("ISSUEPRICEONLINE", getIntent().getStringExtra("ISSUEPRICEONLINE"));
				args.putString("TRANCHDUEDATE", getIntent().getStringExtra("TRANCHDUEDATE"));
				args.putString("TRANCHNUMBER", getIntent().getStringExtra("TRANCHNUMBER"));
				args.putString("INVESTID", getIntent().getStringExtra("INVESTID"));
				args.putString("CUST_ADDR1", getIntent().getStringExtra("CUST_ADDR1"));
				args.putString("CUST_ADDR2", getIntent().getStringExtra("CUST_ADDR2"));
				args.putString("CUST_ADDR3", getIntent().getStringExtra("CUST_ADDR3"));
				args.putString("CUST_STATE", getIntent().getStringExtra("CUST_STATE"));
				args.putString("CUST_PIN", getIntent().getStringExtra("CUST_PIN"));
				args.putString("TOTALGRAMS", getIntent().getStringExtra("TOTALGRAMS"));
				args.putString("TOTALSGBGRAMS", getIntent().getStringExtra("TOTALSGBGRAMS"));
				if(getIntent().hasExtra("TRANCH_CLOSED")){
					args.putString("TRANCH_CLOSED", getIntent().getStringExtra("TRANCH_CLOSED"));
				}

				Fragment fragment = new GoldTabsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);

			} else if(screen.equalsIgnoreCase("CARD_TOKEN")){
				// TITLE is written again from the intent even though the common step copied it.
				// When the intent has no TITLE, this stores a null TITLE instead of leaving the
				// key out. Many of the branches below do the same.
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("MASKED_CARD", getIntent().getStringExtra("MASKED_CARD"));
				args.putString("CARD_TYPE", getIntent().getStringExtra("CARD_TYPE"));

				Fragment fragment = new CardTokenListFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);

			} else if(screen.equalsIgnoreCase("SIHUB")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("MASKED_CARD", getIntent().getStringExtra("MASKED_CARD"));
				args.putString("CARD_TYPE", getIntent().getStringExtra("CARD_TYPE"));
				args.putString("CARDNUM", getIntent().getStringExtra("CARDNUM"));
				// The mandate list receives the full card number and the allowed-amount value
				// along with the masked card for display.
				args.putString("AMOUNTALLOWED", getIntent().getStringExtra("AMOUNTALLOWED"));

				Fragment fragment = new MandateListFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);

			} else if(screen.equalsIgnoreCase("SIHUBEDIT")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("MASKED_CARD", getIntent().getStringExtra("MASKED_CARD"));
				args.putString("CARD_TYPE", getIntent().getStringExtra("CARD_TYPE"));
				args.putString("CARDNUM", getIntent().getStringExtra("CARDNUM"));
				// Editing one mandate sends the whole current mandate record, from its identifier
				// down to its amount limits, so the edit screen starts from these values.
				args.putString("SIHUBID", getIntent().getStringExtra("SIHUBID"));
				args.putString("AUTHZN", getIntent().getStringExtra("AUTHZN"));
				args.putString("ENDDATE", getIntent().getStringExtra("ENDDATE"));
				args.putString("STARTDATE", getIntent().getStringExtra("STARTDATE"));
				args.putString("STATUS", getIntent().getStringExtra("STATUS"));
				args.putString("FREQUENCY", getIntent().getStringExtra("FREQUENCY"));
				args.putString("MERCHANT", getIntent().getStringExtra("MERCHANT"));
				args.putString("AMOUNTTYPE", getIntent().getStringExtra("AMOUNTTYPE"));
				args.putString("MAXAMOUNT", getIntent().getStringExtra("MAXAMOUNT"));
				args.putString("AMOUNTALLOWED", getIntent().getStringExtra("AMOUNTALLOWED"));

				Fragment fragment = new MandateUpdateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);

			} else if(screen.equalsIgnoreCase("CARD_TOKENISATION")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("MERCHANT", getIntent().getStringExtra("MERCHANT"));
				args.putString("STATUS", getIntent().getStringExtra("STATUS"));
				args.putString("CREATEDDATE", getIntent().getStringExtra("CREATEDDATE"));
				args.putString("UPDATEDDATE", getIntent().getStringExtra("UPDATEDDATE"));
				args.putString("TRANREFID", getIntent().getStringExtra("TRANREFID"));
				args.putString("REQUESTERID", getIntent().getStringExtra("REQUESTERID"));
				args.putString("MASKED_CARD", getIntent().getStringExtra("MASKED_CARD"));
				args.putString("CARD_TYPE", getIntent().getStringExtra("CARD_TYPE"));

				Fragment fragment = new CardTokenFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);

			} else if(screen.equalsIgnoreCase("FEEBOOK_HISTORY")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				// FEEBOOK_HISTORY opens the same dashboard fragment as FEE_DETAIL_DASHBOARD
				// further down, but passes only TITLE and none of the student fields.
				Fragment fragment = new FeeDashboardFragment2();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("GOLDRENEWREQ")){
				if(getIntent().hasExtra("NORECORDS")){
					// NORECORDS is forwarded only when the caller sets it.
					args.putString("NORECORDS", getIntent().getStringExtra("NORECORDS"));
				}
				Fragment fragment = new GoldRenewalFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("POSPAYREQ")){
				if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
					showSetMpinAlert(activity);
				} else {
					// POS payment copies TITLE only after the MPIN gate passes. When the alert is
					// shown, nothing is replaced.
					args.putString("TITLE", getIntent().getStringExtra("TITLE"));
					Fragment fragment = new PosPayFragment();
					fragment.setArguments(args);
					replaceFragment(fragment);
				}
			} else if(screen.equalsIgnoreCase("ODRFINANCIAL")){
				// ODRFINANCIAL passes the account and contact number. The two status codes below
				// pass only TITLE and open the complaint and grievance status fragments.
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("ACNT_NUMBER", getIntent().getStringExtra("ACNT_NUMBER"));
				args.putString("CONTACT_NUM", getIntent().getStringExtra("CONTACT_NUM"));
				Fragment fragment = new FinancialGrievanceFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ODRSTAUS")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				Fragment fragment = new ComplaintsStatusFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ODRNONFINANCIAL")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				Fragment fragment = new GrievanceStatusFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("APYPAY")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("AGE", getIntent().getStringExtra("AGE"));
				args.putString("CUST_NAME", getIntent().getStringExtra("CUST_NAME"));
				args.putString("CUST_EMAIL_ID", getIntent().getStringExtra("CUST_EMAIL_ID"));
				args.putString("CUST_MOBILE_NUM", getIntent().getStringExtra("CUST_MOBILE_NUM"));
				Fragment fragment = new ApyRequestFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPDATE_KYC")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				// The four display values are forwarded without checks, so a missing one arrives
				// as null.
				args.putString("ADHR_DISPLAY", getIntent().getStringExtra("ADHR_DISPLAY"));
				args.putString("PAN_DISPLAY", getIntent().getStringExtra("PAN_DISPLAY"));
				args.putString("VOTER_DISPLAY", getIntent().getStringExtra("VOTER_DISPLAY"));
				args.putString("LICENSE_DISPLAY", getIntent().getStringExtra("LICENSE_DISPLAY"));
				Fragment fragment = new KycMainFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("NSDL_ACNT_OPEN")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				Fragment fragment = new NsdlAccountOpenFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("WHATSAPP_BANK")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				Fragment fragment = new WhatsappBankingFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("LIMIT_ENHANCE")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("MAIL_ID", getIntent().getStringExtra("MAIL_ID"));
				args.putString("TYPE", getIntent().getStringExtra("TYPE"));
				Fragment fragment = new LimitEnhancementFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DEBITCARD_CONFIRMATION")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("EMAIL_ID", getIntent().getStringExtra("EMAIL_ID"));
				args.putString("CURRENT_SLAB", getIntent().getStringExtra("CURRENT_SLAB"));
				args.putString("UPDATED_SLAB", getIntent().getStringExtra("UPDATED_SLAB"));
				args.putString("TYPE", getIntent().getStringExtra("TYPE"));
				Fragment fragment = new LimitEnhanceCardFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PFMS")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				Fragment fragment = new PfmsBatchFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DONATION")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				Fragment fragment = new DonationListFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DONATION_PAYMENT")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("DTLS", getIntent().getStringExtra("DTLS"));
				Fragment fragment = new DonationPaymentFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PFMS_DETAILS")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("DTLS", getIntent().getStringExtra("DTLS"));
				Fragment fragment = new PfmsBatchDetailsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			}  else if(screen.equalsIgnoreCase("KYC_AADHAAR_VALIDATION")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				// The KYC_* screens hand identity fields to each other through intent extras. A
				// field reaches the next fragment only if that code's branch here copies it, so a
				// new field has to be added both where the next screen is started and in its
				// branch below.
				args.putString("UIDAITXN", getIntent().getStringExtra("UIDAITXN"));
				args.putString("AADHAAR", getIntent().getStringExtra("AADHAAR"));
				Fragment fragment = new OtpVerificationFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			}  else if(screen.equalsIgnoreCase("KYC_STATUS")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("STATUS", getIntent().getStringExtra("STATUS"));
				args.putString("REFNO", getIntent().getStringExtra("REFNO"));
				args.putString("CHANNEL", getIntent().getStringExtra("CHANNEL"));
				Fragment fragment = new KycStatusFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			}  else if(screen.equalsIgnoreCase("KYC_AADHAAR_UPDATE")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("AADHAAR", getIntent().getStringExtra("AADHAAR"));
				args.putString("ADDRESS", getIntent().getStringExtra("ADDRESS"));
				Fragment fragment = new AadhaarUpdateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_PAN_UPDATE")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("PAN", getIntent().getStringExtra("PAN"));
				args.putString("DOB", getIntent().getStringExtra("DOB"));
				Fragment fragment = new PanUpdateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_VOTERID_UPDATE")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("VOTERID", getIntent().getStringExtra("VOTERID"));
				Fragment fragment = new VoterIdUpdateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_LICENSE_UPDATE")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("LICENSE", getIntent().getStringExtra("LICENSE"));
				args.putString("EXPIRY", getIntent().getStringExtra("EXPIRY"));
				Fragment fragment = new LicenseUpdateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_ADDRESS_UPDATE")){
				// A screen started as KYC_ADDRESS_UPDATE warns before back from the toolbar or
				// title, because handleBackPress checks this code.
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("AADHAAR_ADDRESS", getIntent().getStringExtra("AADHAAR_ADDRESS"));
				args.putString("EDT_ADD_LINE1", getIntent().getStringExtra("EDT_ADD_LINE1"));
				args.putString("EDT_ADD_LINE2", getIntent().getStringExtra("EDT_ADD_LINE2"));
				args.putString("EDT_ADD_LINE3", getIntent().getStringExtra("EDT_ADD_LINE3"));
				args.putString("EDT_CITY", getIntent().getStringExtra("EDT_CITY"));
				args.putString("EDT_STATE", getIntent().getStringExtra("EDT_STATE"));
				args.putString("EDT_CITY", getIntent().getStringExtra("EDT_CITY"));
				args.putString("EDT_PINCODE", getIntent().getStringExtra("EDT_PINCODE"));
				Fragment fragment = new KycAddressUpdateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_ADDRESS_SELECTION")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				// Address selection receives both the address from the Aadhaar response and the
				// edited address lines, together with the state and city codes.
				args.putString("AADHAAR_ADDRESS", getIntent().getStringExtra("AADHAAR_ADDRESS"));
				args.putString("UIDAITXN", getIntent().getStringExtra("UIDAITXN"));
				args.putString("NEW_ADDRESS", getIntent().getStringExtra("NEW_ADDRESS"));
				args.putString("AADHAAR", getIntent().getStringExtra("AADHAAR"));
				args.putString("STATE_CODE", getIntent().getStringExtra("STATE_CODE"));
				args.putString("CITY_CODE", getIntent().getStringExtra("CITY_CODE"));
				args.putString("AADHAAR_REF_NO", getIntent().getStringExtra("AADHAAR_REF_NO"));
				args.putString("AADHAAR_MASK", getIntent().getStringExtra("AADHAAR_MASK"));
				args.putString("EDT_ADD_LINE1", getIntent().getStringExtra("EDT_ADD_LINE1"));
				args.putString("EDT_ADD_LINE2", getIntent().getStringExtra("EDT_ADD_LINE2"));
				args.putString("EDT_ADD_LINE3", getIntent().getStringExtra("EDT_ADD_LINE3"));
				args.putString("EDT_CITY", getIntent().getStringExtra("EDT_CITY"));
				args.putString("EDT_STATE", getIntent().getStringExtra("EDT_STATE"));
				args.putString("EDT_CITY", getIntent().getStringExtra("EDT_CITY"));
				args.putString("EDT_PINCODE", getIntent().getStringExtra("EDT_PINCODE"));
				Fragment fragment = new AadhaarAddressSelectionFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_UPLOAD_PAN")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("PAN", getIntent().getStringExtra("PAN"));
				args.putString("DOB", getIntent().getStringExtra("DOB"));
				Fragment fragment = new KycPanUploadFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_UPLOAD_VOTERID")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("VOTERID", getIntent().getStringExtra("VOTERID"));
				Fragment fragment = new VoterIdUploadFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_UPLOAD_LICENSE")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("VOTERID", getIntent().getStringExtra("VOTERID"));
				args.putString("LICENSE", getIntent().getStringExtra("LICENSE"));
				args.putString("EXPIRY", getIntent().getStringExtra("EXPIRY"));
				Fragment fragment = new LicenseUploadFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			}  else if(screen.equalsIgnoreCase("KYC_UPLOAD_PHOTO")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("PAN", getIntent().getStringExtra("PAN"));
				args.putString("DOB", getIntent().getStringExtra("DOB"));
				// Image data arrives as base64 strings inside the intent and is copied into the
				// bundle, so its size counts against Android's binder transaction limit for both.
				args.putString("BASE64IMG", getIntent().getStringExtra("BASE64IMG"));
				args.putString("KYC_TYPE", getIntent().getStringExtra("KYC_TYPE"));
				args.putString("ADDRESS", getIntent().getStringExtra("ADDRESS"));
				args.putString("NEW_ADDRESS", getIntent().getStringExtra("NEW_ADDRESS"));
				args.putString("ADDRFLAG", getIntent().getStringExtra("ADDRFLAG"));
				args.putString("AADHAAR", getIntent().getStringExtra("AADHAAR"));
				args.putString("AADHAAR_REF_NO", getIntent().getStringExtra("AADHAAR_REF_NO"));
				args.putString("AADHAAR_MASK", getIntent().getStringExtra("AADHAAR_MASK"));
				args.putString("UIDAITXN", getIntent().getStringExtra("UIDAITXN"));
				args.putString("VOTERID", getIntent().getStringExtra("VOTERID"));
				args.putString("LICENSE", getIntent().getStringExtra("LICENSE"));
				args.putString("DISPLAY_LICENSE", getIntent().getStringExtra("DISPLAY_LICENSE"));
				args.putString("EXPIRY", getIntent().getStringExtra("EXPIRY"));
				args.putString("BASE64IMGFRONT", getIntent().getStringExtra("BASE64IMGFRONT"));
				args.putString("BASE64IMGBACK", getIntent().getStringExtra("BASE64IMGBACK"));
				args.putString("STATE_CODE", getIntent().getStringExtra("STATE_CODE"));
				args.putString("CITY_CODE", getIntent().getStringExtra("CITY_CODE"));
				args.putString("KYC_FATHER_NAME", getIntent().getStringExtra("KYC_FATHER_NAME"));
				args.putString("KYC_MOTHER_NAME", getIntent().getStringExtra("KYC_MOTHER_NAME"));
				args.putString("KYC_SPOUSE_NAME", getIntent().getStringExtra("KYC_SPOUSE_NAME"));
				Fragment fragment = new KycImageUpdateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("KYC_FAMILY_DTLS")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				// Family details get the same identity and address fields as the photo step, minus
				// the images and documents, so that they can be passed on to the next step.
				args.putString("KYC_TYPE", getIntent().getStringExtra("KYC_TYPE"));
				args.putString("ADDRESS", getIntent().getStringExtra("ADDRESS"));
				args.putString("NEW_ADDRESS", getIntent().getStringExtra("NEW_ADDRESS"));
				args.putString("ADDRFLAG", getIntent().getStringExtra("ADDRFLAG"));
				args.putString("AADHAAR", getIntent().getStringExtra("AADHAAR"));
				args.putString("AADHAAR_REF_NO", getIntent().getStringExtra("AADHAAR_REF_NO"));
				args.putString("AADHAAR_MASK", getIntent().getStringExtra("AADHAAR_MASK"));
				args.putString("UIDAITXN", getIntent().getStringExtra("UIDAITXN"));
				args.putString("STATE_CODE", getIntent().getStringExtra("STATE_CODE"));
				args.putString("CITY_CODE", getIntent().getStringExtra("CITY_CODE"));
				Fragment fragment = new KycFamilyDetailsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("BILLDESK_TRANSACTION")){
				// A later BILLDESK_TRANSACTION@@@ event with data returns that data to the caller
				// as DATA.
				args.putSerializable("HISTORY_DTL", getIntent().getSerializableExtra("HISTORY_DTL"));
				args.putString("BILL_CATEGORY", getIntent().getStringExtra("BILL_CATEGORY"));
				Fragment fragment = new RecentTransactionsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MOBILE_PAY")){
				// DB and SELECTED_ACC are optional. BILL_CATEGORY is always copied and is null
				// when absent. BILL_PAY below follows the same rule and adds its optional biller
				// name, code and state flag.
				if(getIntent().hasExtra("DB")){
					args.putSerializable("DB", getIntent().getStringExtra("DB"));
				}
				if(getIntent().hasExtra("SELECTED_ACC")){
					args.putString("SELECTED_ACC", getIntent().getStringExtra("SELECTED_ACC"));
				}
				args.putString("BILL_CATEGORY", getIntent().getStringExtra("BILL_CATEGORY"));
				Fragment fragment = new MobileRechargeFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("BILL_PAY")){
				if(getIntent().hasExtra("DB")){
					args.putSerializable("DB", getIntent().getStringExtra("DB"));
				}
				if(getIntent().hasExtra("SELECTED_ACC")){
					args.putString("SELECTED_ACC", getIntent().getStringExtra("SELECTED_ACC"));
				}
				args.putString("BILL_CATEGORY", getIntent().getStringExtra("BILL_CATEGORY"));
				if(getIntent().hasExtra("BILL_NAME")){
					args.putString("BILL_NAME", getIntent().getStringExtra("BILL_NAME"));
				}
				if(getIntent().hasExtra("BILL_CODE")){
					args.putString("BILL_CODE", getIntent().getStringExtra("BILL_CODE"));
				}
				if(getIntent().hasExtra("STATE_REQ")){
					args.putString("STATE_REQ", getIntent().getStringExtra("STATE_REQ"));
				}
				Fragment fragment = new BillPayFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CATEGORY_CUSTOMIZE")){
				// A later CATEGORY_CUSTOMIZE@@@ event with data returns that data to the caller as
				// DATA.
				args.putString("CATEGORY", getIntent().getStringExtra("CATEGORY"));
				args.putString("CUSTOM", getIntent().getStringExtra("CUSTOM"));
				Fragment fragment = new CategoryCustomizeFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MANAGE_BILLS")){
				// ADD_BILLER_MAIN, ADD_BILLER, MODIFY_BILLER and DELETE_BILLER, when reported back
				// with @@@, finish with RESULT_OK and an empty intent. MANAGE_BILLS is not one of
				// those result codes.
				Fragment fragment = new BillerListFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ADD_BILLER_MAIN")){
				Fragment fragment = new AddBillMainFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ADD_BILLER")){
				args.putString("BILL_NAME", getIntent().getStringExtra("BILL_NAME"));
				args.putString("BILL_CODE", getIntent().getStringExtra("BILL_CODE"));
				args.putString("BILL_CATEGORY", getIntent().getStringExtra("BILL_CATEGORY"));
				Fragment fragment = new BillerFormFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MODIFY_BILLER")){
				// MODIFY_BILLER, DELETE_BILLER, PAY_BILLER and DUE_BILLS share the same six biller
				// keys. PAY_BILLER and DUE_BILLS add their own payment and due-bill fields.
				args.putString("BILLER_NAME", getIntent().getStringExtra("BILLER_NAME"));
				args.putString("BILLACCOUNT_ID", getIntent().getStringExtra("BILLACCOUNT_ID"));
				args.putString("BILL_CODE", getIntent().getStringExtra("BILL_CODE"));
				args.putString("SHORT_NAME", getIntent().getStringExtra("SHORT_NAME"));
				args.putString("AUTH_LABELS", getIntent().getStringExtra("AUTH_LABELS"));
				args.putString("AUTH_DETAILS", getIntent().getStringExtra("AUTH_DETAILS"));
				Fragment fragment = new ModifyBillerFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DELETE_BILLER")){
				args.putString("BILLER_NAME", getIntent().getStringExtra("BILLER_NAME"));
				args.putString("BILLACCOUNT_ID", getIntent().getStringExtra("BILLACCOUNT_ID"));
				args.putString("BILL_CODE", getIntent().getStringExtra("BILL_CODE"));
				args.putString("SHORT_NAME", getIntent().getStringExtra("SHORT_NAME"));
				args.putString("AUTH_LABELS", getIntent().getStringExtra("AUTH_LABELS"));
				args.putString("AUTH_DETAILS", getIntent().getStringExtra("AUTH_DETAILS"));
				Fragment fragment = new DeleteBillerFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PAY_BILLER")){
				args.putString("BILLER_NAME", getIntent().getStringExtra("BILLER_NAME"));
				args.putString("BILLACCOUNT_ID", getIntent().getStringExtra("BILLACCOUNT_ID"));
				args.putString("BILL_CODE", getIntent().getStringExtra("BILL_CODE"));
				args.putString("SHORT_NAME", getIntent().getStringExtra("SHORT_NAME"));
				args.putString("AUTH_LABELS", getIntent().getStringExtra("AUTH_LABELS"));
				args.putString("AUTH_DETAILS", getIntent().getStringExtra("AUTH_DETAILS"));
				args.putString("FETCHNPAY", getIntent().getStringExtra("FETCHNPAY"));
				args.putString("AMOUNT_FRONT", getIntent().getStringExtra("AMOUNT_FRONT"));
				args.putString("ADDITIONAL_FILDS", getIntent().getStringExtra("ADDITIONAL_FILDS"));
				Fragment fragment = new BillPaymentFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DUE_BILLS")){
				args.putString("BILLER_NAME", getIntent().getStringExtra("BILLER_NAME"));
				args.putString("BILLACCOUNT_ID", getIntent().getStringExtra("BILLACCOUNT_ID"));
				args.putString("BILL_CODE", getIntent().getStringExtra("BILL_CODE"));
				args.putString("SHORT_NAME", getIntent().getStringExtra("SHORT_NAME"));
				args.putString("AUTH_LABELS", getIntent().getStringExtra("AUTH_LABELS"));
				args.putString("AUTH_DETAILS", getIntent().getStringExtra("AUTH_DETAILS"));
				args.putString("AMOUNT", getIntent().getStringExtra("AMOUNT"));
				args.putString("BILLS_NUMBER", getIntent().getStringExtra("BILLS_NUMBER"));
				args.putString("BILLS_DUE_DATE", getIntent().getStringExtra("BILLS_DUE_DATE"));
				args.putString("BILLER_BBPS", getIntent().getStringExtra("BILLER_BBPS"));
				args.putString("BILLS_SERVICE_NAME", getIntent().getStringExtra("BILLS_SERVICE_NAME"));
				args.putString("CUST_CONV_FEE", getIntent().getStringExtra("CUST_CONV_FEE"));
				args.putString("BILL_ID", getIntent().getStringExtra("BILL_ID"));
				args.putString("DUE_REF_NUMBER", getIntent().getStringExtra("DUE_REF_NUMBER"));
				Fragment fragment = new DueBillsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("BILLDESK_STATUS")){
				// Both keys are optional here. VIEW_ONLY is a String stored through
				// putSerializable.
				if(getIntent().hasExtra("HISTORY_DTL")){
					args.putSerializable("HISTORY_DTL", getIntent().getSerializableExtra("HISTORY_DTL"));
				}
				if(getIntent().hasExtra("VIEW_ONLY")){
					args.putSerializable("VIEW_ONLY", getIntent().getStringExtra("VIEW_ONLY"));
				}
				Fragment fragment = new BillPaymentStatusFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("BHARATQR_LIST")){
				// The raw QR_DATA string is passed unchanged. The pay branch below also passes the
				// selected CARD as a Serializable.
				args.putString("QR_DATA", getIntent().getStringExtra("QR_DATA"));
				Fragment fragment = new BharatQrListFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("BHARATQR_PAY")){
				args.putString("QR_DATA", getIntent().getStringExtra("QR_DATA"));
				args.putSerializable("CARD", getIntent().getSerializableExtra("CARD"));
				Fragment fragment = new BharatQrPayFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FASTAGPAY")){
				if(getIntent().hasExtra("PAYLOAD")){
					args.putSerializable("PAYLOAD", getIntent().getStringExtra("PAYLOAD"));
				}
				Fragment fragment = new FasTagFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PROFILE")){
				// The profile screen hides contact and keeps logout visible. The buttons are
				// changed after replaceFragment, which does not matter because the commit runs
				// later.
				Fragment fragment = new ProfileFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
				contactButton.setVisibility(View.GONE);
				logoutButton.setVisibility(View.VISIBLE);
			} else if(screen.equalsIgnoreCase("MINI_DETAILS")){
				args.putSerializable("HISTORY_DTL", getIntent().getSerializableExtra("HISTORY_DTL"));
				Fragment fragment = new TransactionDetailFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("IFSC_SEARCH")){
				// PAGE is optional. A later IFSC_SEARCH@@@ event with data returns the chosen
				// value as DATA.
				if(getIntent().hasExtra("PAGE")){
					args.putString("PAGE", getIntent().getStringExtra("PAGE"));
				}
				Fragment fragment = new IfscSearchFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEEDBACK")){
				Fragment fragment = new FeedbackFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("NOTIFICATION")){
				// NOTIFICATION opens NotificationFragment2, while MOREOFFERS below opens
				// NotificationFragment with an optional FROMPAGE.
				Fragment fragment = new NotificationFragment2();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("RELATIONSHIP")){
				Fragment fragment = new RelationshipFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MOREOFFERS")){
				if(getIntent().hasExtra("FROMPAGE")){
					args.putString("FROMPAGE", getIntent().getStringExtra("FROMPAGE"));
				}
				Fragment fragment = new NotificationFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PRIORITY_TERMS")){
				Fragment fragment = new PriorityTermsFragment();
				args.putString("UPDATE_TYPE", getIntent().getStringExtra("UPDATE_TYPE"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("NEAR_BY")){
				Fragment fragment = new NearbyLocatorFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FRM_SETTINGS")){
				Fragment fragment = new ChangeQuestionFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
				// The security-question settings screen hides both contact and logout.
				contactButton.setVisibility(View.GONE);
				logoutButton.setVisibility(View.GONE);
			} else if(screen.equalsIgnoreCase("CHANGE_MODE")){
				// Back from the toolbar or title on a screen started as CHANGE_MODE requests
				// doLogout instead of leaving. See handleBackPress.
				Fragment fragment = new ChangeModeFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("APP_MODE")){
				// No fragment is placed here. MODE decides the home activity: LITE in any letter
				// case starts HomeActivityLite, and any other value starts HomeActivity. This
				// activity is then finished. MODE has to be present, because a null MODE throws
				// here and the catch below records it.
				if (getIntent().getStringExtra("MODE").equalsIgnoreCase("LITE")) {
					Intent in = new Intent(activity, HomeActivityLite.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// setFlags replaces every flag set before it, so the intent ends up with only
					// NEW_TASK and CLEAR_TASK. Together these clear the whole task, so back from
					// the new home screen cannot come back here. The LITE and full branches are
					// identical apart from the target class.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in);
					activity.finish();
				} else {
					Intent in = new Intent(activity, HomeActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in);
					activity.finish();
				}
			} else if(screen.equalsIgnoreCase("SEARCH")){
				Fragment fragment = new ServiceSearchFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("SCLFEEPAY")){
				// SCLFEEPAY opens the first fee payment fragment with only the common keys.
				// FEE_PAYMENT below opens a different one with institution and organisation
				// details.
				Fragment fragment = new FeePaymentFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEE_PAYMENT")){
				Fragment fragment = new FeePaymentFragment2();
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("STATE_CODE", getIntent().getStringExtra("STATE_CODE"));
				args.putString("MASTER_ORG_CODE", getIntent().getStringExtra("MASTER_ORG_CODE"));
				args.putString("DEST_ACNT_NUM", getIntent().getStringExtra("DEST_ACNT_NUM"));
				args.putString("INSTITUTION_NAME", getIntent().getStringExtra("INSTITUTION_NAME"));
				args.putString("STATE_NAME", getIntent().getStringExtra("STATE_NAME"));
				args.putString("ORG_NAME", getIntent().getStringExtra("ORG_NAME"));
				args.putString("ORG_CODE", getIntent().getStringExtra("ORG_CODE"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEE_STUDENT_DTLS")){
				Fragment fragment = new FeeStudentDetailsFragment();
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("LOGINVAL", getIntent().getStringExtra("LOGINVAL"));
				args.putString("ORG_CODE", getIntent().getStringExtra("ORG_CODE"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEE_STUDENT_DASHBOARD")){
				Fragment fragment = new FeeDashboardFragment();
				// The fee screens that follow all identify the student by ORG_CD and STUD_ID.
				// FEE_STUDENT_DTLS before them uses ORG_CODE, so each fragment receives the key
				// name its branch writes.
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("ORG_CD", getIntent().getStringExtra("ORG_CD"));
				args.putString("STUD_ID", getIntent().getStringExtra("STUD_ID"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEE_DETAIL_DASHBOARD")){
				Fragment fragment = new FeeDashboardFragment2();
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("ORG_CD", getIntent().getStringExtra("ORG_CD"));
				args.putString("STUD_ID", getIntent().getStringExtra("STUD_ID"));
				args.putString("ACC_YEAR", getIntent().getStringExtra("ACC_YEAR"));
				args.putString("STUD_NAME", getIntent().getStringExtra("STUD_NAME"));
				args.putString("CLASS", getIntent().getStringExtra("CLASS"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEE_TRAN_ENQ")){
				Fragment fragment = new FeeTranEnquiryFragment();
				args.putString("TRAN_DTLS", getIntent().getStringExtra("TRAN_DTLS"));
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEE_TRAN_DTLS")){
				Fragment fragment = new FeeTransactionDetailsFragment();
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("VALUES", getIntent().getStringExtra("VALUES"));
				args.putString("FEE_OBJECT", getIntent().getStringExtra("FEE_OBJECT"));
				args.putString("ORG_CD", getIntent().getStringExtra("ORG_CD"));
				args.putString("STUD_ID", getIntent().getStringExtra("STUD_ID"));
				args.putString("ACC_YEAR", getIntent().getStringExtra("ACC_YEAR"));
				args.putString("STUD_NAME", getIntent().getStringExtra("STUD_NAME"));
				args.putString("CLASS", getIntent().getStringExtra("CLASS"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEE_PAYMENT_DTLS")){
				Fragment fragment = new FeePaymentFragment3();
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("ORG_CD", getIntent().getStringExtra("ORG_CD"));
				args.putString("STUD_ID", getIntent().getStringExtra("STUD_ID"));
				args.putString("ACC_YEAR", getIntent().getStringExtra("ACC_YEAR"));
				args.putString("STUD_NAME", getIntent().getStringExtra("STUD_NAME"));
				args.putString("CLASS", getIntent().getStringExtra("CLASS"));
				args.putString("DIV", getIntent().getStringExtra("DIV"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FEE_CONFIRM_PAYMENT")){
				Fragment fragment = new FeePaymentConfirmFragment();
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("ORDERID", getIntent().getStringExtra("ORDERID"));
				args.putString("REFNUM", getIntent().getStringExtra("REFNUM"));
				args.putString("NAME", getIntent().getStringExtra("NAME"));
				args.putString("AMOUNT", getIntent().getStringExtra("AMOUNT"));
				args.putString("TOTAL_FEE", getIntent().getStringExtra("TOTAL_FEE"));
				args.putString("TOTAL_FINE", getIntent().getStringExtra("TOTAL_FINE"));
				args.putString("CLASS", getIntent().getStringExtra("CLASS"));
				args.putString("DIV", getIntent().getStringExtra("DIV"));
				args.putString("STUD_ID", getIntent().getStringExtra("STUD_ID"));
				args.putString("ORG_CD", getIntent().getStringExtra("ORG_CD"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("LOCKER")){
				Fragment fragment = new LockerDetailsFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("LOCKEROPEN")){
				args.putString("TITLE", getIntent().getStringExtra("TITLE"));
				args.putString("BRANCH_CODE", getIntent().getStringExtra("BRANCH_CODE"));
				Fragment fragment = new LockerRequestFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("OFFERS")){
				Fragment fragment = new OffersFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("LANGUAGE")) {
				args.putString("TYPE", getIntent().getStringExtra("TYPE"));
				Fragment fragment = new LanguageFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("HLINTCERT")) {
				Fragment fragment = new HlCertificateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FORMSMASTER")) {
				Fragment fragment = new FormSixtyFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("NRIPEIREQ")) {
				Fragment fragment = new PeiDeclarationFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("TDS") || screen.equalsIgnoreCase("TCS")) {
				// TDS and TCS share TdsCertFragment. SERVICE_CODE is what tells them apart, and
				// PAGE and PAN_NUM are optional.
				if(getIntent().hasExtra("PAGE")){
					args.putString("PAGE", getIntent().getStringExtra("PAGE"));
				}
				if(getIntent().hasExtra("PAN_NUM")){
					args.putString("PAN_NUM", getIntent().getStringExtra("PAN_NUM"));
				}
				Fragment fragment = new TdsCertFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PRECARLOAN")) {
				// All pre-approved loan offer fields are copied without presence checks under
				// their camel-case keys, so any missing value arrives as null.
				args.putString("newVhclMaxAmt", getIntent().getStringExtra("newVhclMaxAmt"));
				args.putString("usedVhclMaxAmt", getIntent().getStringExtra("usedVhclMaxAmt"));
				args.putString("newVehicleRoi", getIntent().getStringExtra("newVehicleRoi"));
				args.putString("usedVehicleRoi", getIntent().getStringExtra("usedVehicleRoi"));
				args.putString("uuid", getIntent().getStringExtra("uuid"));
				args.putString("email", getIntent().getStringExtra("email"));
				args.putString("mobno", getIntent().getStringExtra("mobno"));
				args.putString("intRate", getIntent().getStringExtra("intRate"));
				args.putString("minElgAmt", getIntent().getStringExtra("minElgAmt"));
				args.putString("maxElgAmt", getIntent().getStringExtra("maxElgAmt"));
				args.putString("minTenor", getIntent().getStringExtra("minTenor"));
				args.putString("maxTenor", getIntent().getStringExtra("maxTenor"));
				args.putString("parentSol", getIntent().getStringExtra("parentSol"));
				args.putString("pan", getIntent().getStringExtra("pan"));
				args.putString("productCode", getIntent().getStringExtra("productCode"));
				args.putString("minProcChrg", getIntent().getStringExtra("minProcChrg"));
				args.putString("procFeePercent", getIntent().getStringExtra("procFeePercent"));
				args.putString("termsAndCondition", getIntent().getStringExtra("termsAndCondition"));
				args.putString("hint", getIntent().getStringExtra("hint"));

				Fragment fragment = new PreApprovedCarLoanFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ONECARD")) {
				// ONECARD opens CreditCardLandingFragment, while CREDIT_CARD above opens
				// CreditCardLandingFragment2.
				Fragment fragment = new CreditCardLandingFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("SCCARD")) {
				args.putString("pan", getIntent().getStringExtra("pan"));
				args.putString("adhaar", getIntent().getStringExtra("adhaar"));
				args.putString("age", getIntent().getStringExtra("age"));
				args.putString("constitution", getIntent().getStringExtra("constitution"));
				args.putString("maxLimit", getIntent().getStringExtra("maxLimit"));
				args.putString("minLimit", getIntent().getStringExtra("minLimit"));
				args.putString("hint", getIntent().getStringExtra("hint"));

				Fragment fragment = new SecuredCreditCardFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MAILUPDATE")) {
				Fragment fragment = new UpdateEmailFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("SMS_ALERTS")) {
				Fragment fragment = new SmsAlertFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PREOFFERED_LOAN")) {
				Fragment fragment = new PreOfferedLoanFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("LOCKER_DETAILS")) {
				Fragment fragment = new LockerDetailsFragment2();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("NOMINEE_MANAGE")) {
				Fragment fragment = new NomineeFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("ADD_UPDATE_NOMINEE")) {
				args.putString("SERVICE_CODE", getIntent().getStringExtra("SERVICE_CODE"));
				args.putString("ACC_NUM", getIntent().getStringExtra("ACC_NUM"));
				Fragment fragment = new NomineeFormFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("NOMCITY_SEARCH") || screen.equalsIgnoreCase("CITY_SEARCH")){
				// TYPE is optional. A later NOMCITY_SEARCH@@@ or CITY_SEARCH@@@ event with data
				// returns the chosen city as DATA.
				if(getIntent().hasExtra("TYPE")){
					args.putString("TYPE", getIntent().getStringExtra("TYPE"));
				}
				Fragment fragment = new NomineeCitySelectionFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPDATEEMAILOTP")) {
				// The underscore-prefixed keys are copied under the same names, with no renaming,
				// together with the new and current email.
				args.putString("_MAX_REGEN_ATTEMPT", getIntent().getStringExtra("_MAX_REGEN_ATTEMPT"));
				args.putString("_OTP_REGEN_INTERVAL", getIntent().getStringExtra("_OTP_REGEN_INTERVAL"));
				args.putString("_CUST_MOBILE_NUM", getIntent().getStringExtra("_CUST_MOBILE_NUM"));
				args.putString("EMAIL_ID", getIntent().getStringExtra("EMAIL_ID"));
				args.putString("CURRENT_EMAIL_ID", getIntent().getStringExtra("CURRENT_EMAIL_ID"));
				Fragment fragment = new EmailOtpFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MY_LIMIT_SETUP")) {
				Fragment fragment = new LimitSetupFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("DONATION_HISTORY")) {
				Fragment fragment = new DonationHistoryFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("AC_STMT")) {
				Fragment fragment = new AccountStatementFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_ENQUIRY")) {
				Fragment fragment = new AccountBalanceFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_PAYMENT")) {
				Fragment fragment = new CreditCardBillPayFragment();
				// The card service branches below pass CARD_NUM, plus the display number or the
				// PAN flags, each without presence checks.
				args.putString("CARD_NUM", getIntent().getStringExtra("CARD_NUM"));
				args.putString("CARD_DISP_NUM", getIntent().getStringExtra("CARD_DISP_NUM"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_MANAGE_USAGE")) {
				Fragment fragment = new CreditCardChannelFragment();
				args.putString("CARD_NUM", getIntent().getStringExtra("CARD_NUM"));
				args.putString("PAN_AVL", getIntent().getStringExtra("PAN_AVL"));
				args.putString("PAN_ERROR", getIntent().getStringExtra("PAN_ERROR"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_STATEMENT")) {
				Fragment fragment = new CardStatementFragment();
				args.putString("CARD_NUM", getIntent().getStringExtra("CARD_NUM"));
				args.putString("CARD_DISP_NUM", getIntent().getStringExtra("CARD_DISP_NUM"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_LIMIT")) {
				Fragment fragment = new CreditCardLimitFragment();
				args.putString("CARD_NUM", getIntent().getStringExtra("CARD_NUM"));
				args.putString("PAN_AVL", getIntent().getStringExtra("PAN_AVL"));
				args.putString("PAN_ERROR", getIntent().getStringExtra("PAN_ERROR"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CCARD_VIEW")) {
				Fragment fragment = new TransactionListFragment();
				args.putString("CARD_NUM", getIntent().getStringExtra("CARD_NUM"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CCARD_STATUS")) {
				Fragment fragment = new CardStatusFragment();
				args.putString("SERVICE_CODE", getIntent().getStringExtra("SERVICE_CODE"));
				args.putString("CARD_NUM", getIntent().getStringExtra("CARD_NUM"));
				args.putString("CARD_DISP_NUM", getIntent().getStringExtra("CARD_DISP_NUM"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_MINI_STATEMENT")) {
				Fragment fragment = new CreditCardMiniStatementFragment();
				args.putString("CARD_NUM", getIntent().getStringExtra("CARD_NUM"));
				args.putString("CARD_DISP_NUM", getIntent().getStringExtra("CARD_DISP_NUM"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPI_HOME")){
				Fragment fragment = new UpiLandingFragment();
				// Every UPI field is optional and added only when present, so the landing screen
				// can tell first-time use from returning with a chosen VPA or account.
				if(getIntent().hasExtra("VPA")) {
					args.putString("VPA", getIntent().getStringExtra("VPA"));
				}
				if(getIntent().hasExtra("USER_NAME")){
					args.putString("USER_NAME", getIntent().getStringExtra("USER_NAME"));
				}
				if(getIntent().hasExtra("ACCOUNT_NUMBER")){
					args.putString("ACCOUNT_NUMBER", getIntent().getStringExtra("ACCOUNT_NUMBER"));
				}
				if(getIntent().hasExtra("SET_PRIMARY_FLG")){
					args.putString("SET_PRIMARY_FLG", getIntent().getStringExtra("SET_PRIMARY_FLG"));
				}
				if(getIntent().hasExtra("ADD_ACNT_FLG")){
					args.putString("ADD_ACNT_FLG", getIntent().getStringExtra("ADD_ACNT_FLG"));
				}
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPI_REGISTRATION")) {
				Fragment fragment = new UpiRegistrationFragment();
				if(getIntent().hasExtra("HANDLER")) {
					args.putString("HANDLER", getIntent().getStringExtra("HANDLER"));
				}
				if(getIntent().hasExtra("VPA")) {
					args.putString("VPA", getIntent().getStringExtra("VPA"));
				}
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPI_SENDMONEY")) {
				Fragment fragment = new UpiSendMoneyFragment();
				// Besides the account fields, the send-money screen takes optional payee, amount,
				// note and raw QR string values, so a scan can fill the form ahead of time. Each
				// one is added only when present.
				if(getIntent().hasExtra("VPA")) {
					args.putString("VPA", getIntent().getStringExtra("VPA"));
				}
				if(getIntent().hasExtra("USER_NAME")){
					args.putString("USER_NAME", getIntent().getStringExtra("USER_NAME"));
				}
				if(getIntent().hasExtra("ACCOUNT_NUMBER")){
					args.putString("ACCOUNT_NUMBER", getIntent().getStringExtra("ACCOUNT_NUMBER"));
				}
				if(getIntent().hasExtra("SCANPAY")){
					args.putString("SCANPAY", getIntent().getStringExtra("SCANPAY"));
				}
				if(getIntent().hasExtra("PAYEE_UPI")){
					args.putString("PAYEE_UPI", getIntent().getStringExtra("PAYEE_UPI"));
				}
				if(getIntent().hasExtra("PAYEE_NAME")){
					args.putString("PAYEE_NAME", getIntent().getStringExtra("PAYEE_NAME"));
				}
				if(getIntent().hasExtra("PAYEE_AMOUNT")){
					args.putString("PAYEE_AMOUNT", getIntent().getStringExtra("PAYEE_AMOUNT"));
				}
				if(getIntent().hasExtra("PAYEE_NOTE")){
					args.putString("PAYEE_NOTE", getIntent().getStringExtra("PAYEE_NOTE"));
				}
				if(getIntent().hasExtra("PAYEE_AMOUNT_FLAG")){
					args.putString("PAYEE_AMOUNT_FLAG", getIntent().getStringExtra("PAYEE_AMOUNT_FLAG"));
				}
				if(getIntent().hasExtra("SET_PRIMARY_FLG")){
					args.putString("SET_PRIMARY_FLG", getIntent().getStringExtra("SET_PRIMARY_FLG"));
				}
				if(getIntent().hasExtra("TXN_INIT_MODE")){
					args.putString("TXN_INIT_MODE", getIntent().getStringExtra("TXN_INIT_MODE"));
				}
				if(getIntent().hasExtra("QRSTR_DATA")){
					args.putString("QRSTR_DATA", getIntent().getStringExtra("QRSTR_DATA"));
				}
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPI_TRANSACTIONS")) {
				Fragment fragment = new UpiTransactionListFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPI_TRAN_DTLS")) {
				Fragment fragment = new UpiTxnDetailsFragment();
				// Transaction details are copied without presence checks. PDD_TRAN_DTLS below
				// copies the same ten keys into a different fragment.
				args.putString("AMOUNT", getIntent().getStringExtra("AMOUNT"));
				args.putString("DATE", getIntent().getStringExtra("DATE"));
				args.putString("ACC", getIntent().getStringExtra("ACC"));
				args.putString("TRANID", getIntent().getStringExtra("TRANID"));
				args.putString("STATUS", getIntent().getStringExtra("STATUS"));
				args.putString("PAYEEUPI", getIntent().getStringExtra("PAYEEUPI"));
				args.putString("REMARKS", getIntent().getStringExtra("REMARKS"));
				args.putString("SRN", getIntent().getStringExtra("SRN"));
				args.putString("RRN", getIntent().getStringExtra("RRN"));
				args.putString("PAYEE_NAME", getIntent().getStringExtra("PAYEE_NAME"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPI_ACC_LIST")) {
				Fragment fragment = new UpiAccountsFragment();
				// SET_PRIMARY is optional. A later SET_PRIMARY@@@ event ends this activity with
				// RESULT_OK and no data.
				if(getIntent().hasExtra("SET_PRIMARY")) {
					args.putString("SET_PRIMARY", getIntent().getStringExtra("SET_PRIMARY"));
				}
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("UPI_SCANPAY")) {
				// A plain SCANPAY event, without @@@, later ends this activity with RESULT_OK.
				Fragment fragment = new UpiScanFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("VIRTUAL_ATM_REQ")) {
				Fragment fragment = new VirtualAtmRequestFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("VIRTUAL_ATM_LOCATE")) {
				Fragment fragment = new VatmLocatorFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PDD_INSTANT_PAY")) {
				Fragment fragment = new PddBillPayFragment();
				// ACCID and PDDTYPE are optional. The other PDD codes pass only the common keys.
				if(getIntent().hasExtra("ACCID")){
					args.putString("ACCID", getIntent().getStringExtra("ACCID"));
				}
				if(getIntent().hasExtra("PDDTYPE")){
					args.putString("PDDTYPE", getIntent().getStringExtra("PDDTYPE"));
				}
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PDD_MANAGE_BENEF")) {
				Fragment fragment = new BeneficiaryListFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PDD_ADD_BENEF")) {
				Fragment fragment = new PddBeneficiaryFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PDD_HISTORY")) {
				Fragment fragment = new TransactionHistoryFragment3();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PDD_TRAN_DTLS")) {
				Fragment fragment = new PddTranDetailFragment();
				args.putString("AMOUNT", getIntent().getStringExtra("AMOUNT"));
				args.putString("DATE", getIntent().getStringExtra("DATE"));
				args.putString("ACC", getIntent().getStringExtra("ACC"));
				args.putString("TRANID", getIntent().getStringExtra("TRANID"));
				args.putString("STATUS", getIntent().getStringExtra("STATUS"));
				args.putString("PAYEEUPI", getIntent().getStringExtra("PAYEEUPI"));
				args.putString("REMARKS", getIntent().getStringExtra("REMARKS"));
				args.putString("SRN", getIntent().getStringExtra("SRN"));
				args.putString("RRN", getIntent().getStringExtra("RRN"));
				args.putString("PAYEE_NAME", getIntent().getStringExtra("PAYEE_NAME"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("REVOKECHQREQ")){
				if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
					showSetMpinAlert(activity);
				} else {
					Fragment fragment = new ChequeRevokeFragment();
					fragment.setArguments(args);
					replaceFragment(fragment);
				}
			} else if(screen.equalsIgnoreCase("CERTIFICATE")){
				Fragment fragment = new CertificateFragment();
				args.putString("TYPE", getIntent().getStringExtra("TYPE"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("PROV_CERTIFICATE")){
				Fragment fragment = new ProvisionalCertificateFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.contains("PMJJBY") || screen.contains("PMSBY")){
				args.putString("SERVICE_CODE", screen);
				args.putString("TYPE", getIntent().getStringExtra("FEATURE"));
				Fragment fragment = new PmjjbyEnrollFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("IMPSP2PQTRF")){
				Fragment fragment = new ImpsP2pFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARDLESS_CASH")){
				Fragment fragment = new CardlessCashRequestFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FUNDTRF_P2P")){
				if(getIntent().hasExtra("BENEFICIARY_ID")){
					args.putString("BENEFICIARY_ID", getIntent().getStringExtra("BENEFICIARY_ID"));
				}
				if(getIntent().hasExtra("PAYEE_LIST")){
					args.putSerializable("PAYEE_LIST", getIntent().getSerializableExtra("PAYEE_LIST"));
				} else if(getIntent().hasExtra("PAYLOAD")){
					args.putSerializable("PAYLOAD", getIntent().getStringExtra("PAYLOAD"));
				}
				Fragment fragment = new ImpsPayeeTransferFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FRAUD_REPORT")){
				Fragment fragment = new FraudTranListFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("FRAUD_TRAN_DTLS")){
				Fragment fragment = new FraudTxnDetailsFragment();
				// Fraud report details are copied without presence checks, including the
				// part-transaction and type fields.
				args.putString("AMOUNT", getIntent().getStringExtra("AMOUNT"));
				args.putString("DATE", getIntent().getStringExtra("DATE"));
				args.putString("ACC", getIntent().getStringExtra("ACC"));
				args.putString("TRANID", getIntent().getStringExtra("TRANID"));
				args.putString("REMARKS", getIntent().getStringExtra("REMARKS"));
				args.putString("PAYEE_NAME", getIntent().getStringExtra("PAYEE_NAME"));
				args.putString("PART_TXN_TYPE", getIntent().getStringExtra("PART_TXN_TYPE"));
				args.putString("TXN_PART", getIntent().getStringExtra("TXN_PART"));
				args.putString("TXN_TYPE", getIntent().getStringExtra("TXN_TYPE"));
				args.putString("TXN_SUBTYPE", getIntent().getStringExtra("TXN_SUBTYPE"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("MANAGE_IB")){
				Fragment fragment = new NetBankingAccessFragment();
				fragment.setArguments(args);
				replaceFragment(fragment);
			} else if(screen.equalsIgnoreCase("CARD_CLOSURE")){
				Fragment fragment = new CreditCardClosureFragment();
				// The card closure branch copies only CARD_NUM besides the common keys.
				args.putString("CARD_NUM", getIntent().getStringExtra("CARD_NUM"));
				fragment.setArguments(args);
				replaceFragment(fragment);
			}

		} catch(Exception e){
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public void onStart() {
		// Registers before super.onStart. EventBus delivers stored sticky events of subscribed
		// types when registration happens, so a request posted while this activity was stopped is
		// handled now. This pairs with the unregister in onStop.
		EventBus.getDefault().register(this);
		super.onStart();
	}
	
	// Screens that tell their service code by ServiceCodeEvent are handled as ServiceRequestEvent.
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onServiceCode(ServiceCodeEvent codeEvent) {
		// removeStickyEvent returns the stored event and clears it, or returns null if another
		// delivery already took it. Each posted code is therefore turned into a request only once,
		// and the codeEvent parameter is not read.
		ServiceCodeEvent event = EventBus.getDefault().removeStickyEvent(ServiceCodeEvent.class);
		if (event != null) {
			// Posted as sticky so that onNextListner below receives it at once on the main thread
			// while registered. If the activity is stopped, the event is held until the next
			// onStart.
			EventBus.getDefault().postSticky(new ServiceRequestEvent(event.code));
		}
	}

	// Values of the form "SCREEN@@@DATA" return a result to the caller; plain values navigate or finish.
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onNextListner(ServiceRequestEvent dataEvent) {
		
		// Removing the sticky event is what stops it from being delivered again at the next
		// onStart and reopening the same screen or repeating the same result.
		ServiceRequestEvent event =EventBus.getDefault().removeStickyEvent(ServiceRequestEvent.class);
		if(event!=null) {
			if(event.screen.contains("@@@")){
				// Example: "IFSC_SEARCH@@@ABC" splits into ["IFSC_SEARCH","ABC"], and anything
				// after a second separator is ignored. The branches that read pipeParts[1] need
				// non-empty data after the separator, because split drops trailing empty strings
				// and "IFSC_SEARCH@@@" gives a one-element array.
				pipeParts = event.screen.split("@@@");
				// Each result branch sets RESULT_OK and finishes, which returns control to the
				// activity that started this one. A code before @@@ that no branch lists leaves
				// the activity as it is, and the event is still consumed.
				if (pipeParts[0].equalsIgnoreCase("OWN_ACCOUNT")) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("DATA", pipeParts[1]);
					setResult(RESULT_OK,returnIntent);
					finish();
				} else if (pipeParts[0].equalsIgnoreCase("BILLDESK_TRANSACTION")) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("DATA", pipeParts[1]);
					setResult(RESULT_OK,returnIntent);
					finish();
				} else if (pipeParts[0].equalsIgnoreCase("CATEGORY_CUSTOMIZE")) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("DATA", pipeParts[1]);
					setResult(RESULT_OK,returnIntent);
					finish();
				} else if (pipeParts[0].equalsIgnoreCase("ADD_BILLER") ||
						pipeParts[0].equalsIgnoreCase("MODIFY_BILLER") ||
						pipeParts[0].equalsIgnoreCase("DELETE_BILLER") ||
						pipeParts[0].equalsIgnoreCase("ADD_BILLER_MAIN")) {
					// The biller management codes return an empty intent. Only the RESULT_OK code
					// tells the caller that something changed.
					setResult(RESULT_OK, new Intent());
					finish();
				} else if (pipeParts[0].equalsIgnoreCase("IFSC_SEARCH")) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("DATA", pipeParts[1]);
					setResult(RESULT_OK,returnIntent);
					finish();
				} else if (pipeParts[0].equalsIgnoreCase("SET_MPIN")) {
					// SET_MPIN and SET_PRIMARY, like the biller codes, return RESULT_OK with no
					// DATA.
					setResult(RESULT_OK, new Intent());
					finish();
				} else if (pipeParts[0].equalsIgnoreCase("NOMCITY_SEARCH") || pipeParts[0].equalsIgnoreCase("CITY_SEARCH")) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("DATA", pipeParts[1]);
					setResult(RESULT_OK,returnIntent);
					finish();
				} else if (pipeParts[0].equalsIgnoreCase("SET_PRIMARY")) {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			} else {
				// The landing codes end this activity and pass the code back as the NEXT extra.
				// For example, FUND_LAND gives NEXT=FUND_LAND, so the caller can read which
				// landing was asked for.
				if(event.screen.equalsIgnoreCase("HOME_LAND") || event.screen.equalsIgnoreCase("FUND_LAND") || event.screen.equalsIgnoreCase("MENU_LAND")){
					Intent returnIntent = new Intent();
					returnIntent.putExtra("NEXT", event.screen);
					setResult(RESULT_OK,returnIntent);
					finish();
				} else if (event.screen.equalsIgnoreCase("SCANPAY")){
					// A plain SCANPAY finishes with RESULT_OK and an empty intent.
					setResult(RESULT_OK, new Intent());
					finish();
				} else if (event.screen.equalsIgnoreCase("GPS_ENABLE")){
					// Starts the locator service if it was not started before. Otherwise it stops
					// the running one and starts it again with a new intent. The current screen is
					// not changed.
					if(locatorIntent == null){
						startLocatorService();
					}else if(locatorIntent != null){
						stopService(locatorIntent);
						startLocatorService();
					}
				} else {
					// Any other plain code opens that screen in place through the same dispatch
					// used in onCreate, replacing the current fragment.
					openScreen(event.screen);
				}
			}
			
		}
	}

	@Override
	public void onStop() {
		// Once unregistered, sticky events posted after this point wait and are handled at the
		// next onStart.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every return to the foreground, including the first start. When
		// checkSessionTimeout() returns false, the expired-session alert is shown over the current
		// screen.
		if(!checkSessionTimeout()) {
			showSessionExpiredAlert(this);
		}
	}

	/**
	 * Swaps the content of main_container without addToBackStack. Only one fragment is held at a
	 * time, and back leaves the activity instead of returning to the previous screen. A null
	 * fragment is ignored. commit() is asynchronous, so the new fragment is attached when the main
	 * thread next runs pending transactions.
	 */
	public void replaceFragment(Fragment newFragment) {
		if (newFragment == null) return;
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (transaction != null) {
				transaction.replace(R.id.main_container, newFragment);
				transaction.commit();
			}
		}
	}

	/**
	 * Can be called from any thread: it posts showMessageDialog to the UI thread. It does nothing
	 * when activity is null or already finishing, so no dialog is attached to a closing window. A
	 * failure to post is recorded, not thrown.
	 */
	public void showMessageOnUi(String message) {

		try {
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessageDialog(message);
					}
				});
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public JSONObject addRequestParams(String action, JSONObject innerLayer) {
		// Adds nothing. The inner request layer is returned unchanged for every action, including
		// the doLogout requests made by the back handlers.
		return innerLayer;
	}

	/**
	 * Responses passed to this method are ignored, whatever the action or content.
	 */
	@Override
	public void onServiceResponse(String action, JSONObject resp) {

	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onStatusListner(PaymentResultEvent resultEvent) {

		// Removing the sticky event keeps the same result from reopening the status screen at the
		// next onStart.
		PaymentResultEvent event =EventBus.getDefault().removeStickyEvent(PaymentResultEvent.class);
		if(event!=null) {
			Bundle bundle = new Bundle();
			bundle.putString("NEXT",event.next);
			bundle.putString("STATUS", event.status);
			bundle.putString("MSG_HEAD", event.msgHead);
			bundle.putString("MSG_DESC", event.msgDesc);
			bundle.putSerializable("SUMMARY", event.summary);
			bundle.putBoolean("NEWREQ", event.newReq);
			// additional must not be null here. An empty string leaves ADDITIONAL out of the
			// bundle. Text containing FUND_TRF or BBPS_TRF switches the heading to the receipt
			// title: for example, "FUND_TRF_IMPS" switches it and "BILL" does not.
			if(!event.additional.equalsIgnoreCase("")){
				bundle.putString("ADDITIONAL", event.additional);
				if(bundle.getString("ADDITIONAL").contains("FUND_TRF") || bundle.getString("ADDITIONAL").contains("BBPS_TRF")){
					statusTitle.setText(getResources().getString(R.string.tran_receipt));
				}
			}
			// INVISIBLE, unlike GONE, keeps the back button's space in the toolbar while hiding it
			// during the status screen.
			backButton.setVisibility(View.INVISIBLE);
			logoutButton.setVisibility(View.GONE);
			contactButton.setVisibility(View.GONE);

			// RECEIPT is added only when the event carries a receipt list. A null receipt leaves
			// the key out.
			ArrayList<HashMap<String, String>> receipt = event.receipt;
			if(receipt != null)
				bundle.putSerializable("RECEIPT", receipt);

			statusAnimation.setVisibility(View.VISIBLE);
			// Status S, F and P, in any letter case, select the success, failure and pending
			// animations. Any other status sets no file, so playAnimation plays whatever animation
			// the view already holds.
			if(event.status.equalsIgnoreCase("S")){
				statusAnimation.setAnimation("payment_success.json");
			} else if(event.status.equalsIgnoreCase("F")){
				statusAnimation.setAnimation("payment_failure.json");
			}else if(event.status.equalsIgnoreCase("P")){
				statusAnimation.setAnimation("payment_pending.json");
			}
			statusAnimation.playAnimation();

			// Replaces the current screen. With no back stack, back from the status screen leaves
			// the activity instead of returning to the payment form.
			StatusFragment fragment = new StatusFragment();
			fragment.setArguments(bundle);
			replaceFragment(fragment);
		}
	}

	public final void startLocatorService(){
		try {
			// Stores the intent before starting, so a GPS_ENABLE restart or onDestroy can stop
			// this same service. Whatever startService throws is recorded rather than passed up.
			locatorIntent = new Intent(PostLanding.this, LocatorService.class);
			startService(locatorIntent);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the locator service only if this activity started it. Apart from a GPS_ENABLE
		// restart, this is the only place in the class that stops it.
		if (locatorIntent != null) {
			stopService(locatorIntent);
		}
	}

	@Override
	public void onComplete() {
		// CompletionListener callback. It hides the action bar and reveals the status animation
		// and title prepared by onStatusListner, so the receipt heading appears only after this
		// call.
		actionBarLayout.setVisibility(View.INVISIBLE);
		statusAnimation.setVisibility(View.VISIBLE);
		statusTitle.setVisibility(View.VISIBLE);
	}
}

/*
 * Drives the signed-in home screen of the banking app. onCreateView inflates the layout, creates
 * the local database helper, points callback at this fragment and calls initViews, which fills the
 * header, the menu grids from AppState flags, the repeat-transaction and bill-due strips, and then
 * acts on the launch arguments. Taps arrive through three entry points: onClick for header views,
 * onResult for a menu service code and onAction for an action/parameter pair. Most of them either
 * start a PostLanding or ServiceLanding screen or call requestService with a tag, after setting
 * fields that addRequestParams reads back to fill that tag's request. onServiceResponse dispatches
 * each reply on the same tag, often storing data in AppState before requesting the next tag.
 * Results of started screens come back through onActivityResult, keyed by request code.
 */
package com.jalnolin;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.LcWebView;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.ServiceLanding;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import org.json.simple.JSONObject;
import com.jalnolin.jkbmpay.InvestmentActivity;
import org.json.simple.JSONArray;
import android.annotation.SuppressLint;
import android.os.Bundle;
import java.util.HashMap;
import java.util.List;
import android.os.Handler;
import android.provider.Settings;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.AbstractCollection;
import java.util.Iterator;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import com.jalnolin.jkbmpay.Calculator;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
/**
 * Home screen fragment that routes every service response by its request tag. Many branches do not
 * open a screen themselves. They store data in AppState and then call requestService(nextTag) to start
 * the next request, so one user action can run a chain such as checkForEligibility, then
 * getFORPayeeLanding, then the send-money-abroad screen.
 *
 * Home screen fragment: builds the category menus from feature flags in AppState and shows
 * biometric, KYC and alert dialogs. Every menu builder calls requireContext(), which throws
 * IllegalStateException while the fragment is detached, so call them only while it is attached.
 *
 * Home screen of the banking app. It builds the profile header, the menu grids, the
 * recent-transaction and bill-due strips, and then acts once on whatever launch arguments it was
 * given. It is also the click, service and result listener for the views it creates.
 *
 * Home screen fragment that turns an action/parameter pair from the UI into a PostLanding screen
 * or a showAlert call, and stores the holiday list in the local database.
 *
 * Home screen handler: the menu reports a chosen service code through onResult, which opens the
 * matching PostLanding or ServiceLanding screen, a selection or PIN dialog, a document URL, or an
 * external share or map intent.
 *
 * Home screen fragment. It routes menu and header taps to PostLanding screens, collapses and
 * expands the menu sections, and dispatches the results of the screens it starts by request code.
 *
 * The home screen: builds request parameters per service name, loads the profile image and due
 * bills, and sets up the account pager.
 */
public class HomeFragment extends BankingBaseFragment implements View.OnClickListener, ServiceCallback, ResultListener4 {
    /**
     * Request code for the recent bill-payment list opened by openTransactionHistory.
     * onActivityResult matches it and reads the chosen row back from the DATA extra. It is a
     * mutable static, so a change made anywhere affects every instance and both ends of that
     * exchange.
     */
    public static int historyRequestCode = 13;
    public ServiceAdapter adapter;
    public LinearLayoutManager layoutManager;
    public TextView alertText;
    public RecyclerView rechargeMenu;
    public View rootView;
    public TextView rechargeTitle;
    public ImageView profileImage;
    public CardMenuAdapter rechargeMenuAdapter;
    public ImageView defaultProfileImage;
    public RecyclerView paymentMenu;
    public ImageView bannerImage;
    public TextView paymentTitle;
    public AccountPagerAdapter bannerAdapter;
    public CardMenuAdapter paymentMenuAdapter;
    /**
     * Last rows read from the HOLIDAY table. Each count comparison and each emptiness check
     * refills it, so it reflects only the latest query and is not kept in step with the table.
     */
    public ArrayList<ContentValues> holidayRows;
    public RecyclerView bankingMenu;
    /**
     * Reply of the HOLIDAY request. HolidayLoadTask runs saveHolidays later on a background thread
     * and reads the list from this field rather than from a parameter, so it must be assigned
     * before the task is started.
     */
    public JSONObject holidayResponse;
    public CardMenuAdapter bankingAdapter;
    public ViewPager bannerPager;
    public TextView bankingTitle;
    public RecyclerView fourthRecyclerView;
    /**
     * Database helper created in onCreateView before initViews. The holiday code opens and closes
     * it around each query rather than holding it open between calls.
     */
    public DatabaseHelper accountInfo;
    public CardMenuAdapter fourthSectionAdapter;
    public Executor executor;
    public TextView fourthSectionTitle;
    /**
     * Built only when the user accepts the biometric sheet, and authenticate is called on it
     * straight away, so it and its prompt info stay null until then.
     */
    public BiometricPrompt biometricPrompt;
    public RecyclerView fifthRecyclerView;
    public BiometricPrompt.PromptInfo biometricPromptInfo;
    public CardMenuAdapter fifthSectionAdapter;
    /**
     * Set to this fragment in onCreateView before initViews, which hands it to the
     * repeat-transaction and bill-due adapters. Assigning it any later would give both adapters
     * null.
     */
    public ServiceCallback callback;
    public TextView fifthSectionTitle;
    public RecyclerView sixthRecyclerView;
    public CardMenuAdapter sixthSectionAdapter;
    public TextView sixthSectionTitle;
    public CardMenuAdapter seventhSectionAdapter;
    public RecyclerView seventhRecyclerView;
    public TextView seventhSectionTitle;
    public MaterialCardView profileCard;
    /**
     * Code of the last menu item chosen in onResult. The getToken request and both LcWebView
     * launches send it, so it must be set before those run, which onResult does as its first step.
     */
    public String serviceCode;
    public ImageView cardIconOne;
    /**
     * PIN dialog used for travel booking and easy collect. It is kept in a field so that later
     * replies can dismiss it, clear its PIN or write a balance into it; each new tap replaces it.
     */
    public PinEntryDialog2 balanceFragment;
    public ImageView cardIconTwo;
    /**
     * Account picked in the PIN dialog. Spaces are stripped when getAccountBalance and getToken
     * send it.
     */
    public String accountNumber;
    public TextView cardTextOne;
    public String accountSchemeType;
    public TextView cardTextTwo;
    public TextView cardTextThree;
    public ImageView cardIconThree;
    public ImageView cardIconFour;
    /**
     * PIN dialog opened to generate an internet banking user. onIbUserNameSubmitted dismisses it
     * whichever action the dialog reports.
     */
    public BaseDialogFragment pinDialog;
    public ImageView cardIconFive;
    public ConstraintLayout mainLayout;
    public ImageView cardIconSix;
    public TextView ibStatusText;
    public ImageView cardIconSeven;
    public RelativeLayout billDueContainer;
    public RecyclerView billDueList;
    public BillAdapter billAdapter;
    public LinearLayoutManager billDueLayoutManager;
    public RecyclerView billList;
    /**
     * These default to "" rather than null so string comparisons on them never throw before a
     * response fills them.
     * These values are read when the getRepeatTxnDtl response builds the MIRROR_REPEAT screen.
     * They stay empty unless assigned before that request.
     * handleAction fills these for REPEAT_DTL, BILL_REPEAT_DTL and SOVGOLDBOND before calling
     * showAlert.
     */
    public String selectedRefNum = "";
    public String nickName = "";
    public String ibRegStatusCode = "";
    public String acNumber = "";
    public String ibTxnStatusCode = "";
    public String accountType = "";
    /**
     * Recent bill payments parsed from bpRecentTransactions. The list positions are the indexes
     * the history screen returns in its DATA extra, so the list must not change between opening
     * that screen and reading its result.
     */
    public ArrayList<BillTransaction> billCategories = new ArrayList<>();
    /**
     * Rows of the bill-due strip: message rows for PENDTXN and LOANOFFER come first, then the due
     * bills appended by loadBillDueList. The DUE_BILLS action indexes into this list, message rows
     * included.
     */
    public ArrayList<BillItem> billDueItems = new ArrayList<>();
    /**
     * Repeat-transaction rows for the horizontal list. It is cleared and refilled in place and the
     * adapter is then notified, so the same list object stays in use.
     */
    public ArrayList<RecentItem> recentItems = new ArrayList<>();
    /**
     * When set, the next onResume clears it and sends normalizeWMSSession, but only if none of the
     * stale-data flags claims that resume first.
     */
    public boolean biometricEnabled = false;
    public String custAddress1 = "";
    public String custAddress2 = "";
    public String custAddress3 = "";
    public String custState = "";
    public String custPin = "";
    public String custEmail = "";
    /**
     * Selects what the getCustBasicdtls reply does next: APY opens the pension screen,
     * LIMIT_INCREASE opens limit enhancement, and anything else continues to getSGBKYCDetails.
     * Every path in this class that requests getCustBasicdtls sets it first, so a value left from
     * an earlier flow is always overwritten.
     */
    public String billerCode = "";
    /**
     * Holds the AGE value from the ApyCheckAge reply; it is later sent as the AGE extra of the
     * pension screen.
     */
    public String billerName = "";
    /**
     * Slab from the checkLEUserKYCcomplied reply, passed on as the TYPE extra of the limit
     * enhancement screen.
     */
    public String existingSlab = "";
    public int pendingRequestCode = 0;
    /**
     * UPI handler and preferred VPA from a fetchCustomer reply that asks for registration. A reply
     * without one of these keys keeps the previous value, which then goes to the registration
     * screen.
     */
    public String pendingServiceName = "";
    public String pendingServiceTitle = "";
    /**
     * Registered in a field initializer, which meets the rule that registerForActivityResult be
     * called before the fragment reaches the created state; results go to onActivityResult2.
     */
    public ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> onActivityResult2(result));
    public boolean isProcessing = false;
    // initializing variables
    public TextView titleText;
    public TextView subtitleText;
    public TextView emptyText;
    public TextView footerText;
    public MaterialCardView promoCard;
    public ImageView headerIcon;
    public ImageView menuIcon;
    public ImageView bellIcon;
    public ImageView bannerIcon;
    public ImageView promoIcon;
    public ImageView arrowIcon;
    public ImageView refreshIcon;
    public ImageView toggleIcon;
    public ImageView closeIcon;
    public ImageView moreIcon;
    public RecyclerView historyList;
    public RecyclerView recentList;
    public CardMenuAdapter dialogHelper;
    
    public RecyclerView beneficiaryList;
    /**
     * Set once a chkMoneybloomSrvcAvail or createWMSUserSession reply succeeds; no code in this
     * class sets it back to false.
     */
    public boolean ibStatus = false;
    /**
     * Key store helper created by showBiometricPrompt. The registerToken branch of
     * addRequestParams creates a key through it and reads its public key, so the prompt must have
     * been shown before that request.
     */
    public TokenStore pagerAdapter;
    public TextView emptyTextView;
    public View view;
    public TextView moreBanking;
    public ImageView logoutIcon;
    public ImageView infoIcon;
    public CardMenuAdapter secondSectionAdapter;
    public TextView moreRecharge;
    public RecyclerView requestMenu;
    public TextView moreRequest;
    public RecyclerView financialMenu;
    public TextView moreInquiry;
    public TextView morePayment;
    public RecyclerView ticketingMenu;
    public TextView amountText;
    public ImageView logoImage;
    public TextView moreBankingText;
    public TextView moreRequestText;
    public TextView moreInquiryText;
    public TextView morePaymentText;

    /**
     * While true, every onResume shows the GPS dialog again.
     */
    public boolean gpsDialogShown = false;
    public Context attachedContext;
    /**
     * Public key text sent with the most recent registerToken request.
     */
    public String fingerToken = "";

    // Static accessors for the fragment's helper classes
    public static String accessBillerName(HomeFragment fragment) {
        return fragment.billerName;
    }

    public static String accessExistingSlab(HomeFragment fragment) {
        return fragment.existingSlab;
    }

    /**
     * Lets HolidayLoadTask open the holiday screen on its enclosing fragment.
     */
    public static void accessOpenHoliday(HomeFragment fragment) {
        fragment.openHoliday();
    }

    /**
     * Used by the onResume runnable to reach the banner text view.
     */
    public static TextView accessAlertText(HomeFragment fragment) {
        return fragment.alertText;
    }

    /**
     * Starts a service request with tag s through requestService. No alert is shown here.
     */
    public static void accessShowAlert(HomeFragment fragment, String s) {
        fragment.requestService(s);
    }

    public static void onActivityResult2(ActivityResult result) {

    }

    /**
     * Hides the user-label banner; onResume posts it when the label is empty or "0".
     */
    private void hideEmptyText() {
        alertText.setVisibility(View.GONE);
    }

    /**
     * Click handler of the scan strip, attached in initViews.
     */
    private void onCustomerCheckClick(View view) {
        // "Y" from getMpinSetupFlag, in any case, sends the user to MPIN setup instead of the customer
        // fetch; onLocationDenied and openService use the same check.
        if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
            showSetMpinOnUi();
        }
        else {
            // Only this path (the scan strip) sets openScanPayOnStart, so the UPI landing the fetch
            // opens goes on to the scanner; onLocationDenied triggers the same fetch without it.
            AppState.openScanPayOnStart = true;
            requestService("fetchCustomer");
        }
    }

    /**
     * Target of the 90-second delayed retry that initViews posts when no due bills are cached at
     * start.
     */
    private void onRefreshRequested() {
        loadBillDueList();
    }

    /**
     * Positive button of the GPS dialog: opens the system location settings and leaves restarting
     * the UPI flow to the user.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Negative button of the GPS dialog: carries on without location through the same MPIN gate
     * and customer fetch as the UPI menu item, but does not set openScanPayOnStart.
     */
    private void onLocationDenied(DialogInterface dialog, int which) {
        if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
            showSetMpinOnUi();
        }
        else {
            requestService("fetchCustomer");
        }
    }

    /**
     * Non-cancelable, so the user must choose a button. It is shown when neither the GPS nor the
     * network location provider is enabled for UPI_HOME, and on each resume while gpsDialogShown
     * is set.
     */
    private void showGpsDialog() {
        Dialog d = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Please enable GPS location to continue!")
                .setPositiveButton("OK", (dialog, which) -> openLocationSettings(dialog, which))
                .setNegativeButton("Continue", (dialog, which) -> onLocationDenied(dialog, which))
                .setCancelable(false).show();
        // Block screenshots of the dialog when secure screen mode is on
        if (AppState.secureScreen) {
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Click handler of the picture shown when a saved profile image exists. It asks for camera
     * permission and hands the outcome to ImagePickPermissionListener, and a tap does nothing
     * while isClickAllowed returns false.
     */
    private void requestCameraPermission(View view) {
        if (isClickAllowed()) {
            String[] permissions = {Manifest.permission.CAMERA};
            PermissionManager.getInstance().requestPermissions(this, permissions, new ImagePickPermissionListener(this));
        }
    }

    /**
     * Click handler of the default profile icon. It makes the same camera request but continues
     * through CameraPermissionListener instead.
     */
    private void requestCameraAccess(View v) {
        if (isClickAllowed()) {
            String[] permissions = {Manifest.permission.CAMERA};
            PermissionManager.getInstance().requestPermissions(this, permissions, new CameraPermissionListener(this));
        }
    }

    /**
     * Runs on the UI thread after the home banner reply. It rebuilds the account pager from the
     * fresh settings, and if showRepeatTxn was raised it clears the flag first and then asks once
     * for the repeat transactions.
     */
    private void onResumeRefresh() {
        setupAccountPager();

        if (AppState.showRepeatTxn) {
            AppState.showRepeatTxn = false;
            requestService("getHomeRepeatTxn");
        }

    }

    /**
     * Handles the generateIbUserName reply on the UI thread. It copies the registration, login and
     * transaction statuses and the user name into AppState, relabels the manage-IB row to match
     * the new registration status, and then shows the user dialog. A value missing from the reply
     * becomes the text "null" through String.valueOf.
     */
    private void onIbStatusLoaded(JSONObject response) {
        String ibUserName = String.valueOf(response.get("ibUserName"));

        AppState.ibRegStatus = String.valueOf(response.get("ibRegStatus"));
        AppState.ibLoginStatus = String.valueOf(response.get("ibLoginStatus"));
        AppState.ibTxnStatus = String.valueOf(response.get("ibTxnStatus"));
        AppState.ibUserName = ibUserName;
        if(AppState.ibRegStatus.equalsIgnoreCase("Y")){
            emptyTextView.setText(getResources().getString(R.string.manage_iBank));
        }
        else {
            emptyTextView.setText(getResources().getString(R.string.generate_ib_user));
        }
        EbankingUserDialog infoDialog = EbankingUserDialog.newInstance();
        infoDialog.setListener(new EbankingUserDialog.Listener() {});
        infoDialog.setCancelable(true);
        infoDialog.show(getActivity().getSupportFragmentManager(), "INFO");
    }

    /**
     * Only mode "BIO_METRIC" is acted on: choice "1" starts the prompt, "0" stores the flag "1";
     * any other pair just clears the pending flag. The sheet is dismissed on every path, even when
     * building the prompt throws. mode and choice must not be null.
     */
    private void onBiometricChoice(BiometricSheetFragment sheet, String mode, String choice) {
        if (mode.equalsIgnoreCase("BIO_METRIC") && choice.equalsIgnoreCase("1")) {
            try {
                // The prompt's callback runs on the main-thread executor of
                // GlobalApp.currentActivity2, and the outcome goes to BiometricAuthCallback.
                executor = ContextCompat.getMainExecutor(GlobalApp.currentActivity2);
                biometricPrompt = new BiometricPrompt(this, executor,
                        new BiometricAuthCallback(this));

                biometricPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Touch ID for " + getResources().getString(R.string.app_name))
                        .setSubtitle("Place your finger on the fingerprint scanner to enable Biometric Login")
                        .setNegativeButtonText("Cancel")
                        .build();
                biometricPrompt.authenticate(biometricPromptInfo);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            sheet.dismiss();
        } else if (mode.equalsIgnoreCase("BIO_METRIC") && choice.equalsIgnoreCase("0")) {
            // The fingerprint flag is saved only while a context is available; the pending flag is
            // cleared either way.
            if (getContext() != null)
                saveFingerprintFlag(getContext(), "1");
            AppState.biometricSetupPending = false;
            sheet.dismiss();
        } else {
            AppState.biometricSetupPending = false;
            sheet.dismiss();
        }
    }

    public static void onUpdateKycClick(DialogInterface dialog, int which) {
    }

    public static void onKycCancelClick(DialogInterface dialog, int which) {
    }

    /**
     * Non-cancelable KYC prompt built on the given activity; showOnActivity posts it to that
     * activity's UI thread.
     */
    private void showKycUpdateDialog(Activity host, String message) {
        Dialog d = new MaterialAlertDialogBuilder(host,R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("UPDATE KYC", (dialog, which) -> onUpdateKycClick(dialog,which))
                .setNegativeButton("CANCEL", (dialog, which) -> onKycCancelClick(dialog,which))
                .setCancelable(false)
                .show();
        // Block screenshots of the dialog when secure screen mode is on
        if (AppState.secureScreen) {
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Listener of the easy-collect PIN dialog, which has account selection turned off. The dialog
     * is closed for any action. Only SUBMIT stores the PIN and account and requests
     * getEasyCollectURL, and that reply opens the returned url in LcWebView.
     */
    private void onEasyCollectResult(String action, String pin, String account, String schemeType) {
        // isVisible guards against dismissing a dialog that is not showing.
        if (balanceFragment != null && balanceFragment.isVisible()) {
            balanceFragment.dismiss();
        }

        if (action.equalsIgnoreCase("SUBMIT")) {
            mpinValue = pin;
            accountNumber = account;
            requestService("getEasyCollectURL");
        }
    }

    /**
     * Listener of the travel PIN dialog. SUBMIT stores the PIN and account and requests getToken,
     * which sends them with serviceCode (BUS, FLIGHT or HOTEL). BALANCE leaves the dialog open and
     * requests getAccountBalance so the reply can be shown inside it. Any other action does
     * nothing.
     */
    private void onTokenResult(String action, String pin, String account, String schemeType) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            mpinValue = pin;
            accountNumber = account;
            requestService("getToken");

        } else if (action.equalsIgnoreCase("BALANCE")) {
            accountSchemeType = schemeType;
            accountNumber = account;
            requestService("getAccountBalance");
        }
    }

    /**
     * SUBMIT stores both values for addRequestParams and requests generateIbUserName; other
     * actions only close the dialog.
     */
    private void onIbUserNameSubmitted(String actionType, String mpin, String otp) {
        if (actionType.equalsIgnoreCase("SUBMIT")) {
            mpinValue = mpin;
            otpValue = otp;
            requestService("generateIbUserName");
        }
        pinDialog.dismiss();
    }

    /**
     * OK of the error dialog: if the travel PIN dialog is still showing, its PIN is cleared so the
     * user can enter it again after a failed getToken.
     */
    private void onMessageOkClick(DialogInterface dialog, int which) {
        if (balanceFragment != null && balanceFragment.isVisible()) {
            balanceFragment.clearPin();
        }
    }

    /**
     * Error dialog reached through showOnUiThread for getToken failures; its OK handler ties it
     * back to the still-open PIN dialog.
     */
    private void showMessageDialog(String message) {
        Dialog d = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onMessageOkClick(dialog, which))
                .setCancelable(false).show();
        // Block screenshots of the dialog when secure screen mode is on
        if (AppState.secureScreen) {
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Writes the AvailBal value, formatted by formatAmount, into the PIN dialog's balance row. It
     * does nothing once that dialog or either view is gone.
     */
    private void showAvailableBalance(JSONObject jsonObject) {
        if (balanceFragment != null && balanceFragment.balanceLayout != null && balanceFragment.availableBalanceText != null) {
            balanceFragment.balanceLayout.setVisibility(View.VISIBLE);
            balanceFragment.availableBalanceText.setText(" ` " + formatAmount(String.valueOf(jsonObject.get("AvailBal"))));
        }
    }

    /**
     * getToken reply: closes the PIN dialog and opens LcWebView on the URL value with PAYLOAD
     * appended directly, with no separator, so a URL of "A" and a PAYLOAD of "B" give "AB".
     */
    private void openPayloadWebView(JSONObject response) {
        if (balanceFragment != null && balanceFragment.isVisible()) {
            balanceFragment.dismiss();
        }

        Intent intent = new Intent(getActivity(), LcWebView.class);
        intent.putExtra("SERVICE_CODE", serviceCode);
        intent.putExtra("URL", String.valueOf(response.get("URL")) + String.valueOf(response.get("PAYLOAD")));
        startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
    }

    /**
     * getEasyCollectURL reply: opens the lowercase url key as is, with nothing appended.
     */
    private void openWebView(JSONObject response) {
        Intent intent = new Intent(getActivity(), LcWebView.class);
        intent.putExtra("SERVICE_CODE", serviceCode);
        intent.putExtra("URL", String.valueOf(response.get("url")));
        startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
    }

    /**
     * Manage-IB row: a registered user (ibRegStatus "Y", any case) goes straight to management.
     * Anyone else gets a non-cancelable PIN dialog whose submit requests generateIbUserName.
     */
    private void openIbankScreen(View view) {
        if(AppState.ibRegStatus.equalsIgnoreCase("Y")){
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "MANAGE_IB");
            intent.putExtra("TITLE", getResources().getString(R.string.manage_iBank));
            startActivity(intent);
        }
        else {
            PinEntryDialog pinEntry = PinEntryDialog.newInstance(true,false,"PIN");
            pinDialog = pinEntry;
            pinEntry.setListener((actionType, mpin, otp) -> onIbUserNameSubmitted(actionType, mpin, otp));
            pinDialog.setCancelable(false);
            pinDialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
        }
    }

    /**
     * Last step of the send-money-abroad chain, posted to the UI thread after the beneficiaries
     * and repeat transfers are stored.
     */
    private void openSendMoneyAbroad() {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "FOR_MAIN");
        intent.putExtra("TITLE", getResources().getString(R.string.send_money_abroad));
        startActivityForResult(intent, AppConstants.FOREIGN_REMIT_REQUEST_CODE);
    }

    /**
     * Listener target of the PDD electricity sheet. Instant pay passes the MPIN gate first,
     * manage-beneficiaries fetches the list before opening, and history opens directly. Any other
     * name does nothing. The intent is built before the branch, so only its TITLE differs between
     * cases.
     */
    private void openService(String serviceName) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", serviceName);
        if (serviceName.equalsIgnoreCase("PDD_INSTANT_PAY")) {
            if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y"))
            {
                showSetMpinOnUi();
            }
            else {
                intent.putExtra("TITLE", getResources().getString(R.string.pdd_bill_pay));
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
            }
        } else if (serviceName.equalsIgnoreCase("PDD_MANAGE_BENEF")) {
            requestService("getPDDBeneficiary");
        } else if (serviceName.equalsIgnoreCase("PDD_HISTORY")) {
            intent.putExtra("TITLE", getResources().getString(R.string.pdd_tran_history));
            startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
        }
    }

    /**
     * Opens the PostLanding screen chosen by the virtual ATM sheet, with no result expected.
     */
    private void openPostLanding(String service, String title) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", service);
        intent.putExtra("TITLE", title);
        startActivity(intent);
    }

    /**
     * Called on the UI thread after getHomeRepeatTxn refills recentItems in place. Because that
     * list was refilled rather than replaced, notifying the adapter is enough to redraw the strip.
     */
    private void refreshAdapters() {
        // Title and list are shown or hidden together, following whether any items remain.
        if (recentItems.size() > 0) {
            view.findViewById(R.id.lblrecentTran).setVisibility(View.VISIBLE);
            billList.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.lblrecentTran).setVisibility(View.GONE);
            billList.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs after every bpRecentTransactions reply, errors included. An empty billCategories, which
     * an error always leaves, ends in a message instead of the history screen. The list itself
     * travels as the HISTORY_DTL extra.
     */
    private void openTransactionHistory() {
        if (billCategories.size() <= 0) {
            showErrorOnUi("No transactions to display");
        } else {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("HISTORY_DTL", billCategories);
            intent.putExtra("OPEN", "BILLDESK_TRANSACTION");
            intent.putExtra("TITLE", getResources().getString(R.string.recent_tran));
            startActivityForResult(intent, historyRequestCode);
        }
    }

    /**
     * Every holiday path ends here once the local table is known to have rows or fresh rows have
     * just been saved.
     */
    public final void openHoliday() {
        Intent intent = new Intent(getActivity(), ServiceLanding.class);
        intent.putExtra("OPEN", "HOLIDAY");
        intent.putExtra("TITLE", getResources().getString(R.string.holiday));
        startActivity(intent);
    }
    
    /**
     * Single reply handler for every requestService tag. The session check runs first, so with an
     * expired session only that message is shown and no branch runs. Tags are compared
     * case-insensitively, except HOLIDAY_COUNT and HOLIDAY, and the first matching branch wins. On
     * success most branches read keys of positiveMessage, then open a screen or request the next
     * tag.
     */
    @Override
    public void onServiceResponse(String requestTag, JSONObject positiveMessage) {
        
        if (AppState.isSessionActive() == false) {
            showSessionExpiredOnUi();
            return;
        }
        
        if (requestTag.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                
                // String.valueOf turns a JSON null into the text "null", so this check keeps a
                // present-but-null field from overwriting the empty default. The six values are
                // kept for the gold bond screen that getSGBKYCDetails opens.
                if (positiveMessage.containsKey("CUST_ADDR1") && !String.valueOf(positiveMessage.get("CUST_ADDR1")).equals("null")) {
                    custAddress1 = String.valueOf(positiveMessage.get("CUST_ADDR1"));
                }
                
                if (positiveMessage.containsKey("CUST_ADDR2") && !String.valueOf(positiveMessage.get("CUST_ADDR2")).equals("null")) {
                    custAddress2 = String.valueOf(positiveMessage.get("CUST_ADDR2"));
                }
                
                if (positiveMessage.containsKey("CUST_ADDR3") && !String.valueOf(positiveMessage.get("CUST_ADDR3")).equals("null")) {
                    custAddress3 = String.valueOf(positiveMessage.get("CUST_ADDR3"));
                }
                
                if (positiveMessage.containsKey("CUST_STATE") && !String.valueOf(positiveMessage.get("CUST_STATE")).equals("null")) {
                    custState = String.valueOf(positiveMessage.get("CUST_STATE"));
                }
                
                if (positiveMessage.containsKey("CUST_PIN") && !String.valueOf(positiveMessage.get("CUST_PIN")).equals("null")) {
                    custPin = String.valueOf(positiveMessage.get("CUST_PIN"));
                }
                
                if (positiveMessage.containsKey("CUST_EMAIL_ID") && !String.valueOf(positiveMessage.get("CUST_EMAIL_ID")).equals("null")) {
                    custEmail = String.valueOf(positiveMessage.get("CUST_EMAIL_ID"));
                }
                
                // billerCode picks the next step. The final else covers SGB, set by both gold bond
                // entry points, and continues the chain with getSGBKYCDetails.
                if (billerCode.equalsIgnoreCase("APY")) {
                    // The screen is started from a posted runnable. The anonymous class reads
                    // billerName through the static accessor.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent open = new Intent(getActivity(), PostLanding.class);
                            open.putExtra("OPEN", "APYPAY");
                            open.putExtra("AGE", accessBillerName(HomeFragment.this));
                            open.putExtra("CUST_NAME", String.valueOf(positiveMessage.get("CUST_NAME")));
                            open.putExtra("CUST_EMAIL_ID", String.valueOf(positiveMessage.get("CUST_EMAIL_ID")));
                            open.putExtra("CUST_MOBILE_NUM", String.valueOf(positiveMessage.get("CUST_MOBILE_NUM")));
                            open.putExtra("TITLE", getResources().getString(R.string.atal_pension));
                            startActivityForResult(open, AppConstants.REQUEST_CODE_POST_LANDING);
                        }
                    });
                } else if (billerCode.equalsIgnoreCase("LIMIT_INCREASE")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent open = new Intent(getActivity(), PostLanding.class);
                            open.putExtra("OPEN", "LIMIT_ENHANCE");
                            open.putExtra("TITLE", getResources().getString(R.string.tran_limit_enhancement));
                            open.putExtra("MAIL_ID", custEmail);
                            open.putExtra("TYPE", accessExistingSlab(HomeFragment.this));
                            startActivityForResult(open, AppConstants.REQUEST_CODE_POST_LANDING);
                        }
                    });
                } else {
                    requestService("getSGBKYCDetails");
                }
            }
        } else if (requestTag.equalsIgnoreCase("chkDematAccEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // First step of demat opening: the PAN, reference number and banner data go to
                // AppState for the account-opening screen, and then the eligible accounts are
                // requested; that reply opens NSDL_ACNT_OPEN.
                AppState.dematPan = String.valueOf(positiveMessage.get("pan"));
                AppState.dematRefNum = String.valueOf(positiveMessage.get("_refNum"));
                AppState.dematBannerAvl = String.valueOf(positiveMessage.get("bannerAvl"));
                // These casts throw ClassCastException if the reply holds another type under the
                // key; a missing key passes null on to AppState.
                AppState.setDematBannerList((JSONArray) positiveMessage.get("bannerList"));
                requestService("getDematElgAccounts");
            }
        } else if (requestTag.equalsIgnoreCase("getDematElgAccounts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Only the account list is stored at this step; the PAN and banners came from the
                // previous one.
                AppState.setDematAccounts((JSONArray) positiveMessage.get("acntList"));
                Intent instantPay = new Intent(getActivity(), PostLanding.class);
                instantPay.putExtra("OPEN", "NSDL_ACNT_OPEN");
                instantPay.putExtra("TITLE", getResources().getString(R.string.nsdl_acnt_open));
                startActivity(instantPay);
            }
        } else if (requestTag.equalsIgnoreCase("ApyCheckAge")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // billerCode becomes APY before the customer details are requested, so that reply
                // opens the pension screen. The AGE value, when present, is kept in billerName for
                // that screen.
                billerCode = "APY";
                AppState.setApyNominees((JSONArray) positiveMessage.get("nomlist"));
                if (positiveMessage.containsKey("AGE")) {
                    billerName = String.valueOf(positiveMessage.get("AGE"));
                }
                requestService("getCustBasicdtls");
            }
        } else if (requestTag.equalsIgnoreCase("checkForEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                AppState.setForexEligibleAccounts((JSONArray) positiveMessage.get("ELIGIBLE_ACCOUNTS"));
                AppState.forexPan = String.valueOf(positiveMessage.get("PAN"));
                AppState.forexSolId = String.valueOf(positiveMessage.get("SOLID"));
                requestService("getFORPayeeLanding");
            }
        } else if (requestTag.equalsIgnoreCase("getFORPayeeLanding")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                AppState.setForexBeneficiaries((JSONArray) positiveMessage.get("BENDTLS"));
                AppState.setForexRepeatTxns((JSONArray) positiveMessage.get("RTDTLS"));
                getActivity().runOnUiThread(() -> openSendMoneyAbroad());
            }
        } else if (requestTag.equalsIgnoreCase("getKYCDetailsNew")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Each document display value defaults to the empty string and is replaced only
                // when its key exists and is not empty, so the update screen always receives four
                // non-null extras. The full reply and the old-value fields go to AppState for that
                // screen.
                String strAadharNumber = "";
                if (positiveMessage.containsKey("aadharDisplay") && !String.valueOf(positiveMessage.get("aadharDisplay")).equalsIgnoreCase("")) {
                    strAadharNumber = String.valueOf(positiveMessage.get("aadharDisplay"));
                }
                String strPanNumber = "";
                if (positiveMessage.containsKey("panDisplay") && !String.valueOf(positiveMessage.get("panDisplay")).equalsIgnoreCase("")) {
                    strPanNumber = String.valueOf(positiveMessage.get("panDisplay"));
                }
                String strVoterId = "";
                if (positiveMessage.containsKey("voterIdDisplay") && !String.valueOf(positiveMessage.get("voterIdDisplay")).equalsIgnoreCase("")) {
                    strVoterId = String.valueOf(positiveMessage.get("voterIdDisplay"));
                }
                String strDLNumber = "";
                if (positiveMessage.containsKey("dlNumDisplay") && !String.valueOf(positiveMessage.get("dlNumDisplay")).equalsIgnoreCase("")) {
                    strDLNumber = String.valueOf(positiveMessage.get("dlNumDisplay"));
                }
                AppState.setKycDetails(positiveMessage);
                AppState.kycOldDataRefNum = String.valueOf(positiveMessage.get("olddataRefNum"));
                AppState.kycOldAadhar = String.valueOf(positiveMessage.get("oldAadhar"));
                AppState.kycOldPan = String.valueOf(positiveMessage.get("oldPan"));
                AppState.kycOldVoterId = String.valueOf(positiveMessage.get("oldVoterId"));
                AppState.kycOldDl = String.valueOf(positiveMessage.get("oldDL"));
                AppState.kycFatherName = String.valueOf(positiveMessage.get("fatherName"));
                AppState.kycMotherName = String.valueOf(positiveMessage.get("motherName"));
                AppState.kycSpouseName = String.valueOf(positiveMessage.get("spouseName"));
                Intent addWallet = new Intent(getActivity(), PostLanding.class);
                addWallet.putExtra("OPEN", "UPDATE_KYC");
                addWallet.putExtra("TITLE", getResources().getString(R.string.update_kyc));
                addWallet.putExtra("ADHR_DISPLAY", strAadharNumber);
                addWallet.putExtra("PAN_DISPLAY", strPanNumber);
                addWallet.putExtra("VOTER_DISPLAY", strVoterId);
                addWallet.putExtra("LICENSE_DISPLAY", strDLNumber);
                startActivity(addWallet);
            }
        } else if (requestTag.equalsIgnoreCase("getSGBKYCDetails")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Missing keys arrive as the text "null" from String.valueOf, except INVESTID,
                // which stays empty when investId is absent. The address extras come from the
                // getCustBasicdtls reply handled just before this one.
                String panNumber = String.valueOf(positiveMessage.get("pan"));
                String emailAddress = String.valueOf(positiveMessage.get("emailId"));
                String dOB = String.valueOf(positiveMessage.get("dob"));
                String applicantGender = String.valueOf(positiveMessage.get("applicantGender"));
                String applicantCategory = String.valueOf(positiveMessage.get("applicantCategory"));
                String totalGrams = String.valueOf(positiveMessage.get("totalGrams"));
                String totalSgbGrams = String.valueOf(positiveMessage.get("totalSGBGrams"));
                String trancheStartDate = String.valueOf(positiveMessage.get("trancheStartDate"));
                String issuePriceOnline = String.valueOf(positiveMessage.get("issuePriceOnline"));
                String trancheEndDate = String.valueOf(positiveMessage.get("trancheEndDate"));
                String trancheNo = String.valueOf(positiveMessage.get("trancheNo"));
                String strRefNum = "";
                if (positiveMessage.containsKey("investId")) {
                    strRefNum = String.valueOf(positiveMessage.get("investId"));
                }
                // Four lookup lists from the reply are stored in AppState before the bond screen
                // opens.
                AppState.setRelationList((JSONArray) positiveMessage.get("relList"));
                AppState.setDepositoryList((JSONArray) positiveMessage.get("depList"));
                AppState.setStateList((JSONArray) positiveMessage.get("stateList"));
                AppState.setCountryList((JSONArray) positiveMessage.get("countryList"));
                Intent callUs = new Intent(getActivity(), PostLanding.class);
                callUs.putExtra("OPEN", "SOVGOLDBOND");
                callUs.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                callUs.putExtra("PAN_NUM", panNumber);
                callUs.putExtra("EMAIL_ID", emailAddress);
                callUs.putExtra("DOB", dOB);
                callUs.putExtra("GENDER", applicantGender);
                callUs.putExtra("CATEGORY", applicantCategory);
                callUs.putExtra("TOTALGRAMS", totalGrams);
                callUs.putExtra("TRANCHESTARTDATE", trancheStartDate);
                callUs.putExtra("ISSUEPRICEONLINE", issuePriceOnline);
                callUs.putExtra("TRANCHDUEDATE", trancheEndDate);
                callUs.putExtra("TRANCHNUMBER", trancheNo);
                callUs.putExtra("INVESTID", strRefNum);
                callUs.putExtra("TOTALSGBGRAMS", totalSgbGrams);
                callUs.putExtra("CUST_ADDR1", custAddress1);
                callUs.putExtra("CUST_ADDR2", custAddress2);
                callUs.putExtra("CUST_ADDR3", custAddress3);
                callUs.putExtra("CUST_STATE", custState);
                callUs.putExtra("CUST_PIN", custPin);
                startActivityForResult(callUs, AppConstants.REQUEST_CODE_POST_LANDING);
            }
        } else if (requestTag.equalsIgnoreCase("getRepeatTxnDtl")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // pendingNotices is cleared first, so it holds only this reply's history. Each
                // TXNHIST entry becomes one AccountDetails, and a missing key leaves that setter
                // uncalled.
                AppState.pendingNotices.clear();
                JSONArray historyArr = (JSONArray) positiveMessage.get("TXNHIST");
                if (historyArr != null && historyArr.size() > 0) {
                    for (Object histObj : historyArr) {
                        JSONObject history = (JSONObject) histObj;
                        com.jalnolin.AccountDetails accountDetails = new com.jalnolin.AccountDetails();
                        if (history.containsKey("TXNDT")) {
                            accountDetails.setAccountNo(history.get("TXNDT").toString());
                        }
                        if (history.containsKey("NARR")) {
                            accountDetails.setBranch(history.get("NARR").toString());
                        }
                        if (history.containsKey("AMT")) {
                            accountDetails.setBankName(history.get("AMT").toString());
                        }
                        if (history.containsKey("AN")) {
                            accountDetails.setTxnId(history.get("AN").toString());
                        }
                        if (history.containsKey("TYPE")) {
                            accountDetails.setIfsc(history.get("TYPE").toString());
                        }
                        if (history.containsKey("STATUS")) {
                            accountDetails.setMobile(history.get("STATUS").toString());
                        }
                        if (history.containsKey("PAYLOAD")) {
                            accountDetails.setEmail(history.get("PAYLOAD").toString());
                        }
                        if (history.containsKey("SRN")) {
                            accountDetails.setAddress(history.get("SRN").toString());
                        }
                        AppState.pendingNotices.add(accountDetails);
                    }
                }
                // When getMpinSetupFlag() returns "Y", the MPIN prompt is shown instead of the repeat
                // screen. The notices above are still stored in that case.
                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    Intent mirrorReceipt = new Intent(getActivity(), PostLanding.class);
                    mirrorReceipt.putExtra("OPEN", "MIRROR_REPEAT");
                    // The title falls back to the account number when no nick name was given.
                    // nickName, acNumber and the two status codes come from the REPEAT_DTL action
                    // that started this request.
                    if (!nickName.equalsIgnoreCase("")) {
                        mirrorReceipt.putExtra("TITLE", nickName);
                    } else {
                        mirrorReceipt.putExtra("TITLE", acNumber);
                    }
                    mirrorReceipt.putExtra("NICK_NAME", nickName);
                    mirrorReceipt.putExtra("SERVICE_CODE", ibRegStatusCode);
                    mirrorReceipt.putExtra("AC_NUMBER", acNumber);
                    mirrorReceipt.putExtra("IFSC_CODE", ibTxnStatusCode);
                    startActivityForResult(mirrorReceipt, AppConstants.REQUEST_CODE_POST_LANDING);
                }
            }
        } else if (requestTag.equalsIgnoreCase("getHomeRepeatTxn")) {
            // Errors are ignored here, leaving the strip as it was. On success the settings copy
            // is replaced first and the list is rebuilt from that copy, so recentItems matches
            // what AppState now holds; REMARKS defaults to empty when absent.
            if (!hasError()) {
                AppState.homeSettings.setRepeatTxns((JSONArray) positiveMessage.get("RTDTLS"));
                recentItems.clear();
                JSONArray repeatList = AppState.homeSettings.getRepeatTxns();
                if (repeatList != null && repeatList.size() > 0) {
                    for (Object repeatObj : repeatList) {
                        JSONObject repeat = (JSONObject) repeatObj;
                        RecentItem sample = new RecentItem();
                        if (repeat.containsKey("BEN_CODE"))
                            sample.setBenCode(repeat.get("BEN_CODE").toString());
                        if (repeat.containsKey("BEN_NAME"))
                            sample.setBenName(repeat.get("BEN_NAME").toString());
                        if (repeat.containsKey("BEN_AC"))
                            sample.setBenAccount(repeat.get("BEN_AC").toString());
                        if (repeat.containsKey("REMARKS"))
                            sample.setRemarks(repeat.get("REMARKS").toString());
                        else sample.setRemarks("");
                        if (repeat.containsKey("TYPE"))
                            sample.setType(repeat.get("TYPE").toString());
                        if (repeat.containsKey("SRV_CODE"))
                            sample.setServiceCode(repeat.get("SRV_CODE").toString());
                        if (repeat.containsKey("INIT_ON"))
                            sample.setInitiatedOn(repeat.get("INIT_ON").toString());
                        if (repeat.containsKey("IFSC"))
                            sample.setIfsc(repeat.get("IFSC").toString());
                        recentItems.add(sample);
                    }
                }
                // refreshAdapters changes views, so it is posted to the UI thread.
                getActivity().runOnUiThread(() -> refreshAdapters());
            }
        } else if (requestTag.equalsIgnoreCase("bpRecentTransactions")) {
            // An error clears the list too, and both outcomes fall through to
            // openTransactionHistory, which then reports that there is nothing to show.
            if (hasError()) {
                billCategories.clear();
            } else {
                billCategories.clear();
                JSONArray categories = (JSONArray) positiveMessage.get("TRANLIST");
                if (categories != null && categories.size() > 0) {
                    for (Object categoryObj : categories) {
                        JSONObject category = (JSONObject) categoryObj;
                        // Each TRANLIST entry is copied key by key onto a BillTransaction, and a
                        // missing key leaves that field unset, except REPEAT_ALLOWED and
                        // REPEAT_MSG, which default to empty strings.
                        BillTransaction billTransaction = new BillTransaction();
                        if (category.containsKey("BILLER_LOGO")) {
                            billTransaction.setBillerLogo(category.get("BILLER_LOGO").toString());
                        }
                        if (category.containsKey("W_LATE_PYMT_CHARGES")) {
                            billTransaction.setLatePaymentCharges(category.get("W_LATE_PYMT_CHARGES").toString());
                        }
                        if (category.containsKey("BILLS_TXN_DATETIME")) {
                            billTransaction.setTxnDateTime(category.get("BILLS_TXN_DATETIME").toString());
                        }
                        if (category.containsKey("BILLER_CATEGORY")) {
                            billTransaction.setBillerCategory(category.get("BILLER_CATEGORY").toString());
                        }
                        if (category.containsKey("BILL_TIME")) {
                            billTransaction.setBillTime(category.get("BILL_TIME").toString());
                        }
                        if (category.containsKey("BILLS_NUMBER")) {
                            billTransaction.setBillNumber(category.get("BILLS_NUMBER").toString());
                        }
                        if (category.containsKey("BILLER_BBPS")) {
                            billTransaction.setBillerBbps(category.get("BILLER_BBPS").toString());
                        }
                        if (category.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                            billTransaction.setEarlyDueDate(category.get("W_BILLS_EARLY_DUE_DATE").toString());
                        }
                        if (category.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                            billTransaction.setBillerApprovalCode(category.get("BILLS_BILLER_APPROVAL_CODE").toString());
                        }
                        if (category.containsKey("BILLS_LABEL_PARAM")) {
                            billTransaction.setLabelParam(category.get("BILLS_LABEL_PARAM").toString());
                        }
                        if (category.containsKey("W_LATE_FEE_AMT")) {
                            billTransaction.setLateFeeAmount(category.get("W_LATE_FEE_AMT").toString());
                        }
                        if (category.containsKey("W_CUST_NAME")) {
                            billTransaction.setCustomerName(category.get("W_CUST_NAME").toString());
                        }
                        if (category.containsKey("VTRAN_ID")) {
                            billTransaction.setVTranId(category.get("VTRAN_ID").toString());
                        }
                        if (category.containsKey("W_NET_BILL_AMOUNT")) {
                            billTransaction.setNetBillAmount(category.get("W_NET_BILL_AMOUNT").toString());
                        }
                        if (category.containsKey("BILLER_ID")) {
                            billTransaction.setBillerId(category.get("BILLER_ID").toString());
                        }
                        if (category.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                            billTransaction.setAuthenticatorsDetails(category.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if (category.containsKey("BILL_ID")) {
                            billTransaction.setBillId(category.get("BILL_ID").toString());
                        }
                        if (category.containsKey("DEBIT_ACC_NUM")) {
                            billTransaction.setDebitAccountNumber(category.get("DEBIT_ACC_NUM").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENTTYPE")) {
                            billTransaction.setPaymentTypeCode(category.get("BILLS_PAYMENTTYPE").toString());
                        }
                        if (category.containsKey("W_UPLOAD_THROUGH")) {
                            billTransaction.setUploadThrough(category.get("W_UPLOAD_THROUGH").toString());
                        }
                        if (category.containsKey("PAYMENT_ID")) {
                            billTransaction.setPaymentId(category.get("PAYMENT_ID").toString());
                        }
                        if (category.containsKey("CUSTOMER_CODE")) {
                            billTransaction.setCustomerCode(category.get("CUSTOMER_CODE").toString());
                        }
                        if (category.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                            billTransaction.setEarlyBillAmount(category.get("W_BILLS_EARLY_BILL_AMOUNT").toString());
                        }
                        if (category.containsKey("BBPS_REF_NUM")) {
                            billTransaction.setBbpsRefNumber(category.get("BBPS_REF_NUM").toString());
                        }
                        if (category.containsKey("W_BILLS_DATE")) {
                            billTransaction.setBillDate(category.get("W_BILLS_DATE").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENTAMOUNT")) {
                            billTransaction.setPaymentAmount(category.get("BILLS_PAYMENTAMOUNT").toString());
                        }
                        if (category.containsKey("BILLS_BANK_REF_NUMBER")) {
                            billTransaction.setBankRefNumber(category.get("BILLS_BANK_REF_NUMBER").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENT_TYPE")) {
                            billTransaction.setPaymentType(category.get("BILLS_PAYMENT_TYPE").toString());
                        }
                        if (category.containsKey("BILLS_BOU_CONV_FEE")) {
                            billTransaction.setBouConvFee(category.get("BILLS_BOU_CONV_FEE").toString());
                        }
                        if (category.containsKey("W_BILLS_DUE_DATE")) {
                            billTransaction.setDueDate(category.get("W_BILLS_DUE_DATE").toString());
                        }
                        if (category.containsKey("BILLS_SERVICE_NAME")) {
                            billTransaction.setServiceName(category.get("BILLS_SERVICE_NAME").toString());
                        }
                        if (category.containsKey("BILLS_DEBIT_AMOUNT")) {
                            billTransaction.setDebitAmount(category.get("BILLS_DEBIT_AMOUNT").toString());
                        }
                        if (category.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                            billTransaction.setEarlyDiscount(category.get("W_BILLS_EARLY_DISCOUNT").toString());
                        }
                        if (category.containsKey("BILLS_COU_CONV_FEE")) {
                            billTransaction.setCouConvFee(category.get("BILLS_COU_CONV_FEE").toString());
                        }
                        if (category.containsKey("W_BILL_PERIOD")) {
                            billTransaction.setBillPeriod(category.get("W_BILL_PERIOD").toString());
                        }
                        if (category.containsKey("STATUS")) {
                            billTransaction.setStatus(category.get("STATUS").toString());
                        }
                        if (category.containsKey("PROCESS_DATE")) {
                            billTransaction.setProcessDate(category.get("PROCESS_DATE").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENT_MODE")) {
                            billTransaction.setPaymentMode(category.get("BILLS_PAYMENT_MODE").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENT_CHANNEL")) {
                            billTransaction.setPaymentChannel(category.get("BILLS_PAYMENT_CHANNEL").toString());
                        }
                        if (category.containsKey("REPEAT_ALLOWED")) {
                            billTransaction.setRepeatAllowed(category.get("REPEAT_ALLOWED").toString());
                        } else {
                            billTransaction.setRepeatAllowed("");
                        }
                        if (category.containsKey("REPEAT_MSG")) {
                            billTransaction.setRepeatMessage(category.get("REPEAT_MSG").toString());
                        } else {
                            billTransaction.setRepeatMessage("");
                        }
                        billCategories.add(billTransaction);
                    }
                }
            }
            getActivity().runOnUiThread(() -> openTransactionHistory());
        } else if (requestTag.equals("HOLIDAY_COUNT")) {
            if (hasError()) {
                if (isHolidayTableEmpty()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    openHoliday();
                }
            } else {
                String newHolidayCount = String.valueOf(positiveMessage.get("HOLIDAY"));
                // The database is opened just for this query and closed before the comparison.
                accountInfo.open();
                holidayRows = accountInfo.rawQuery("SELECT * FROM HOLIDAY");
                accountInfo.close();
                if (holidayRows.size() == Integer.parseInt(newHolidayCount) && holidayRows.size() != 0 && Integer.parseInt(newHolidayCount) != 0) {
                    openHoliday();
                } else {
                    requestService("HOLIDAY");
                }
            }
        } else if (requestTag.equals("HOLIDAY")) {
            if (hasError()) {
                if (isHolidayTableEmpty()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    openHoliday();
                }
            } else {
                holidayResponse = positiveMessage;
                JSONArray holidayoneOrTwo = (JSONArray) positiveMessage.get("HOLIDAY");
                if (holidayoneOrTwo != null && holidayoneOrTwo.size() > 0) {
                    // A new task is created for each reply, since an AsyncTask instance can be
                    // executed only once.
                    new HomeFragment.HolidayLoadTask().execute("HOLIDAY");
                } else {
                    showErrorOnUi("Details not found.");
                }
            }
        } else if (requestTag.equalsIgnoreCase(SessionKeys.REQUEST_GET_HOME_BANNER)) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The reply (today's session data and banners) is merged into the settings before
                // the refresh is posted, so the refresh and the screens opened later see it.
                AppState.homeSettings.update(positiveMessage);
                getActivity().runOnUiThread(() -> onResumeRefresh());
            }
        } else if (requestTag.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Sets ibStatus and opens the investment screen, passing TOKEN only when the reply
                // carries one.
                ibStatus = true;
                Intent callUs = new Intent(getActivity(), InvestmentActivity.class);
                if (positiveMessage.containsKey("TOKEN")) {
                    callUs.putExtra("TOKEN", String.valueOf(positiveMessage.get("TOKEN")));
                }
                startActivity(callUs);
            }
        } else if (requestTag.equalsIgnoreCase("registerToken")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Records the notification token as registered in AppState and clears
                // tokenRegistrationPending.
                AppState.setNotificationTokenStatus("1");
                AppState.tokenRegistrationPending = false;
                String msg = (String) positiveMessage.get("successMessage");
            }
        } else if (requestTag.equalsIgnoreCase("createWMSUserSession")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                ibStatus = true;
                // createWMSUserSession, sent for the UPI QR and UPI notification launches, only
                // records that the WMS session is active.
                AppState.setWmsSessionActive(true);
            }
        } else if (requestTag.equalsIgnoreCase("normalizeWMSSession")) {
            // normalizeWMSSession, sent from onResume, reports only errors.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        } else if (requestTag.equalsIgnoreCase("getGoldRenewAcntList")) {
            if (hasError()) {
                // An error sent with respFrom "A" still opens the renewal screen, with the error
                // text in NORECORDS; any other error only shows the message.
                if (positiveMessage.containsKey("respFrom") && String.valueOf(positiveMessage.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent addBeneficiary = new Intent(getActivity(), PostLanding.class);
                    addBeneficiary.putExtra("OPEN", "GOLDRENEWREQ");
                    addBeneficiary.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    addBeneficiary.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(addBeneficiary, AppConstants.REQUEST_CODE_POST_LANDING);
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                // The renewal accounts are stored in AppState before the screen opens.
                AppState.setGoldRenewAccounts((JSONArray) positiveMessage.get("AcntDtls"));
                Intent addBeneficiary = new Intent(getActivity(), PostLanding.class);
                addBeneficiary.putExtra("OPEN", "GOLDRENEWREQ");
                addBeneficiary.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(addBeneficiary, AppConstants.REQUEST_CODE_POST_LANDING);
            }
        } else if (requestTag.equalsIgnoreCase("getLoanAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The whole reply is stored as the loan account data before the interest
                // certificate screen opens.
                AppState.setLoanAccounts(positiveMessage);
                Intent intLetter = new Intent(getActivity(), PostLanding.class);
                intLetter.putExtra("OPEN", "HLINTCERT");
                intLetter.putExtra("TITLE", getResources().getString(R.string.hl_certificate_title));
                startActivity(intLetter);
            }
        } else if (requestTag.equalsIgnoreCase("checkLoanEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The four amount and rate values default to "0" when missing or empty, and the
                // rest default to "". A key present with a JSON null gives the text "null", which
                // is not empty, so it is passed on as is.
                String strNewVhclMaxAmt = positiveMessage.containsKey("newVhclMaxAmt") && !String.valueOf(positiveMessage.get("newVhclMaxAmt")).isEmpty() ? String.valueOf(positiveMessage.get("newVhclMaxAmt")) : "0";
                String strUsedVhclMaxAmt = positiveMessage.containsKey("usedVhclMaxAmt") && !String.valueOf(positiveMessage.get("usedVhclMaxAmt")).isEmpty() ? String.valueOf(positiveMessage.get("usedVhclMaxAmt")) : "0";
                String strNewVehicleRoi = positiveMessage.containsKey("newVehicleRoi") && !String.valueOf(positiveMessage.get("newVehicleRoi")).isEmpty() ? String.valueOf(positiveMessage.get("newVehicleRoi")) : "0";
                String strUsedVehicleRoi = positiveMessage.containsKey("usedVehicleRoi") && !String.valueOf(positiveMessage.get("usedVehicleRoi")).isEmpty() ? String.valueOf(positiveMessage.get("usedVehicleRoi")) : "0";
                String strUUID = positiveMessage.containsKey("uuid") ? String.valueOf(positiveMessage.get("uuid")) : "";
                String strEmail = positiveMessage.containsKey("email") ? String.valueOf(positiveMessage.get("email")) : "";
                String strMobno = positiveMessage.containsKey("mobno") ? String.valueOf(positiveMessage.get("mobno")) : "";
                String strImtRate = positiveMessage.containsKey("intRate") ? String.valueOf(positiveMessage.get("intRate")) : "";
                String strMinElgAmt = positiveMessage.containsKey("minElgAmt") ? String.valueOf(positiveMessage.get("minElgAmt")) : "";
                String strMaxElgAmt = positiveMessage.containsKey("maxElgAmt") ? String.valueOf(positiveMessage.get("maxElgAmt")) : "";
                String strMinTenor = positiveMessage.containsKey("minTenor") ? String.valueOf(positiveMessage.get("minTenor")) : "";
                String strMaxTenor = positiveMessage.containsKey("maxTenor") ? String.valueOf(positiveMessage.get("maxTenor")) : "";
                String strParentSol = positiveMessage.containsKey("parentSol") ? String.valueOf(positiveMessage.get("parentSol")) : "";
                String strPan = positiveMessage.containsKey("pan") ? String.valueOf(positiveMessage.get("pan")) : "";
                String strProductCode = positiveMessage.containsKey("productCode") ? String.valueOf(positiveMessage.get("productCode")) : "";
                String strMinProcChrg = positiveMessage.containsKey("minProcChrg") ? String.valueOf(positiveMessage.get("minProcChrg")) : "";
                String strProcFeePercent = positiveMessage.containsKey("procFeePercent") ? String.valueOf(positiveMessage.get("procFeePercent")) : "";
                String strTermsAndCondition = positiveMessage.containsKey("termsAndCondition") ? String.valueOf(positiveMessage.get("termsAndCondition")) : "";
                String strHint = positiveMessage.containsKey("hint") ? String.valueOf(positiveMessage.get("hint")) : "";
                Intent pcLoan = new Intent(getActivity(), PostLanding.class);
                pcLoan.putExtra("OPEN", "PRECARLOAN");
                pcLoan.putExtra("TITLE", getResources().getString(R.string.percarLoantitle));
                pcLoan.putExtra("newVhclMaxAmt", strNewVhclMaxAmt);
                pcLoan.putExtra("usedVhclMaxAmt", strUsedVhclMaxAmt);
                pcLoan.putExtra("newVehicleRoi", strNewVehicleRoi);
                pcLoan.putExtra("usedVehicleRoi", strUsedVehicleRoi);
                pcLoan.putExtra("uuid", strUUID);
                pcLoan.putExtra("email", strEmail);
                pcLoan.putExtra("mobno", strMobno);
                pcLoan.putExtra("intRate", strImtRate);
                pcLoan.putExtra("minElgAmt", strMinElgAmt);
                pcLoan.putExtra("maxElgAmt", strMaxElgAmt);
                pcLoan.putExtra("minTenor", strMinTenor);
                pcLoan.putExtra("maxTenor", strMaxTenor);
                pcLoan.putExtra("parentSol", strParentSol);
                pcLoan.putExtra("pan", strPan);
                pcLoan.putExtra("productCode", strProductCode);
                pcLoan.putExtra("minProcChrg", strMinProcChrg);
                pcLoan.putExtra("procFeePercent", strProcFeePercent);
                pcLoan.putExtra("termsAndCondition", strTermsAndCondition);
                pcLoan.putExtra("hint", strHint);
                startActivity(pcLoan);
            }
        } else if (requestTag.equalsIgnoreCase("checkPFMSEligiblity")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // This uses the same getMpinSetupFlag() "Y" gate as the repeat transaction flow.
                // Eligibility alone does not open the screen.
                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    Intent wmLanding = new Intent(getActivity(), PostLanding.class);
                    wmLanding.putExtra("OPEN", "PFMS");
                    wmLanding.putExtra("TITLE", getResources().getString(R.string.pfms));
                    startActivity(wmLanding);
                }
            }
        } else if (requestTag.equalsIgnoreCase("fetchExpiringCards")) {
            // A successful reply without an accntlist key does nothing.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else if (positiveMessage.containsKey("accntlist")) {
                AppState.setExpiringCards((JSONArray) positiveMessage.get("accntlist"));
                // The consent screen opens only when AppState.getExpiringCards() has entries. The
                // expiring cards are stored either way.
                if (AppState.getExpiringCards().size() > 0) {
                    Intent investGraph = new Intent(getActivity(), PostLanding.class);
                    investGraph.putExtra("OPEN", "CARD_CONSENT");
                    investGraph.putExtra("TITLE", getResources().getString(R.string.card_consent));
                    startActivity(investGraph);
                }
            }
        } else if (requestTag.equalsIgnoreCase("checkLEUserKYCcomplied")) {
            if (hasError()) {
                // A KYC_REDIRECT of "Y" on an error opens the update-KYC dialog with the reply's
                // own errorMessage; other errors show the usual message. Success keeps
                // existingSlab and moves on to the eligible-accounts step.
                if (positiveMessage.containsKey("KYC_REDIRECT") && String.valueOf(positiveMessage.get("KYC_REDIRECT")).equalsIgnoreCase("Y")) {
                    showOnActivity(getActivity(), String.valueOf(positiveMessage.get("errorMessage")));
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                if (positiveMessage.containsKey("existingSlab")) {
                    existingSlab = String.valueOf(positiveMessage.get("existingSlab"));
                }
                requestService("getLimitEnhElgAcnts");
            }
        } else if (requestTag.equalsIgnoreCase("getLimitEnhElgAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Stores the eligible accounts and marks the flow LIMIT_INCREASE, so the
                // customer-details reply that follows opens limit enhancement with the customer's
                // email.
                AppState.setLimitEnhanceAccounts(positiveMessage);
                billerCode = "LIMIT_INCREASE";
                requestService("getCustBasicdtls");
            }
        } else if (requestTag.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                if (positiveMessage.containsKey("CUST_EMAIL_ID") && !String.valueOf(positiveMessage.get("CUST_EMAIL_ID")).equals("null")) {
                    custEmail = String.valueOf(positiveMessage.get("CUST_EMAIL_ID"));
                }
                if (billerCode.equalsIgnoreCase("LIMIT_INCREASE")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent open = new Intent(getActivity(), PostLanding.class);
                            open.putExtra("OPEN", "LIMIT_ENHANCE");
                            open.putExtra("TITLE", getResources().getString(R.string.tran_limit_enhancement));
                            open.putExtra("MAIL_ID", custEmail);
                            open.putExtra("TYPE", accessExistingSlab(HomeFragment.this));
                            startActivityForResult(open, AppConstants.REQUEST_CODE_POST_LANDING);
                        }
                    });
                }
            }
        } else if (requestTag.equalsIgnoreCase("checkAsbaEligibility")) {
            if (hasError()) {
                if (positiveMessage.containsKey("KYC_REDIRECT") && String.valueOf(positiveMessage.get("KYC_REDIRECT")).equalsIgnoreCase("Y")) {
                    showOnActivity(getActivity(), String.valueOf(positiveMessage.get("errorMessage")));
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                // ASBA runs in two steps: eligibility, with the same KYC redirect handling as
                // limit enhancement, then account details. The ASBA screen opens only when the
                // second reply has a url.
                requestService("getAccountDetailAsba");
            }
        } else if (requestTag.equalsIgnoreCase("getAccountDetailAsba")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else if (positiveMessage.containsKey("url")) {
                Intent asbaIntent = new Intent(getActivity(), PostLanding.class);
                asbaIntent.putExtra("OPEN", "ASBA");
                asbaIntent.putExtra("TITLE", getResources().getString(R.string.asba));
                asbaIntent.putExtra("URL", String.valueOf(positiveMessage.get("url")));
                asbaIntent.putExtra("PAYLOAD", String.valueOf(positiveMessage.get("payload")));
                startActivity(asbaIntent);
            }
        } else if (requestTag.equalsIgnoreCase("getAccountBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Posted to the UI thread because it writes into the PIN dialog's views.
                getActivity().runOnUiThread(() -> showAvailableBalance(positiveMessage));
            }
        } else if (requestTag.equalsIgnoreCase("getToken")) {
            if (hasError()) {
                // getToken errors use the dialog whose OK clears the PIN, so the still-open PIN
                // dialog can be used again.
                showOnUiThread(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> openPayloadWebView(positiveMessage));
            }
        } else if (requestTag.equalsIgnoreCase("getEasyCollectURL")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> openWebView(positiveMessage));
            }
        } else if (requestTag.equalsIgnoreCase("fetchCustomer")) {
            if (hasError()) {
                // The scan flag is cleared only on error. Success leaves it to the UPI landing.
                AppState.openScanPayOnStart = false;
                showErrorOnUi(getErrorMessage());
            } else {
                // NEXT_METHOD chooses between registration and the UPI home; any other value, or
                // none, leaves the user on this screen. openScanPayOnStart, if the scan strip set
                // it, stays set for whichever screen opens.
                if (String.valueOf(positiveMessage.get("NEXT_METHOD")).equalsIgnoreCase("REGISTRATION")) {
                    if (positiveMessage.containsKey("UPI_HANDLER")) {
                        pendingServiceName = String.valueOf(positiveMessage.get("UPI_HANDLER"));
                    }
                    if (positiveMessage.containsKey("PREFERRED_VPA")) {
                        pendingServiceTitle = String.valueOf(positiveMessage.get("PREFERRED_VPA"));
                    }
                    Intent upiReg = new Intent(getActivity(), PostLanding.class);
                    upiReg.putExtra("OPEN", "UPI_REGISTRATION");
                    upiReg.putExtra("TITLE", getResources().getString(R.string.register));
                    upiReg.putExtra("HANDLER", pendingServiceName);
                    upiReg.putExtra("VPA", pendingServiceTitle);
                    startActivity(upiReg);
                } else if (String.valueOf(positiveMessage.get("NEXT_METHOD")).equalsIgnoreCase("PAYMENT")) {
                    // The primary and additional UPI account lists are stored only when present;
                    // otherwise AppState keeps the earlier lists.
                    if (positiveMessage.containsKey("UPIPRIMARYACNTS")) {
                        AppState.setUpiPrimaryAccounts((JSONArray) positiveMessage.get("UPIPRIMARYACNTS"));
                    }
                    if (positiveMessage.containsKey("UPIADDACNTS")) {
                        AppState.setUpiAdditionalAccounts((JSONArray) positiveMessage.get("UPIADDACNTS"));
                    }
                    Intent upiReg = new Intent(getActivity(), PostLanding.class);
                    upiReg.putExtra("OPEN", "UPI_HOME");
                    upiReg.putExtra("TITLE", getResources().getString(R.string.upi));
                    // VPA, USER_NAME and ACCOUNT_NUMBER are always sent, as the text "null" when
                    // absent, while the two flags are sent only when present.
                    upiReg.putExtra("VPA", String.valueOf(positiveMessage.get("VPA")));
                    upiReg.putExtra("USER_NAME", String.valueOf(positiveMessage.get("USER_NAME")));
                    upiReg.putExtra("ACCOUNT_NUMBER", String.valueOf(positiveMessage.get("ACCOUNT_NUMBER")));
                    if (positiveMessage.containsKey("SET_PRIMARY_FLG")) {
                        upiReg.putExtra("SET_PRIMARY_FLG", String.valueOf(positiveMessage.get("SET_PRIMARY_FLG")));
                    }
                    if (positiveMessage.containsKey("ADD_ACNT_FLG")) {
                        upiReg.putExtra("ADD_ACNT_FLG", String.valueOf(positiveMessage.get("ADD_ACNT_FLG")));
                    }
                    startActivity(upiReg);
                }
            }
        } else if (requestTag.equalsIgnoreCase("getPDDBeneficiary")) {
            // Both outcomes open the beneficiary screen. An error clears the stored list, so the
            // screen starts empty instead of showing an older one.
            if (hasError()) {
                AppState.setPddBeneficiaries(null);
                Intent instantPay = new Intent(getActivity(), PostLanding.class);
                instantPay.putExtra("OPEN", "PDD_MANAGE_BENEF");
                instantPay.putExtra("TITLE", getResources().getString(R.string.manage_beneficiary));
                startActivityForResult(instantPay, AppConstants.REQUEST_CODE_POST_LANDING);
            } else {
                if (positiveMessage.containsKey("BENEFICIARY_LIST")) {
                    AppState.setPddBeneficiaries((JSONArray) positiveMessage.get("BENEFICIARY_LIST"));
                }
                Intent instantPay = new Intent(getActivity(), PostLanding.class);
                instantPay.putExtra("OPEN", "PDD_MANAGE_BENEF");
                instantPay.putExtra("TITLE", getResources().getString(R.string.manage_beneficiary));
                startActivityForResult(instantPay, AppConstants.REQUEST_CODE_POST_LANDING);
            }
        } else if (requestTag.equalsIgnoreCase("generateIbUserName")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // requireActivity throws IllegalStateException if the fragment has lost its
                // activity by the time this reply arrives.
                requireActivity().runOnUiThread(() -> onIbStatusLoaded(positiveMessage));
            }
        }
        
    }

    public final void showMessage(String text) {
        showErrorOnUi(text);
    }

    /**
     * Logs the KYC reminder tap as an analytics event with the text under ALERT. A failure is only
     * recorded, so the KYC dialog still opens afterwards.
     */
    public final void logKycReminderClick(String value) {
        try {
            Bundle b = new Bundle();
            b.putString("ALERT", value);
            analytics.logEvent("PERIODIC_KYC_REMINDER_CLICK", b);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the non-cancelable biometric sheet, whose choice comes back through onBiometricChoice.
     * The TokenStore is created here, before the sheet, which the registerToken branch of
     * addRequestParams relies on.
     */
    public final void showBiometricPrompt() {
        try {
            pagerAdapter = new TokenStore(getActivity());
            BiometricSheetFragment sheet = new BiometricSheetFragment();
            sheet.setListener((mode, msg) -> {
                onBiometricChoice(sheet, mode, msg);
            });
            sheet.setCancelable(false);
            sheet.show(getActivity().getSupportFragmentManager(), "BIO_METRIC");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Clears AppState.networkOk before posting the KYC dialog. initViews shows the KYC_UPDATE
     * alert only while that flag is set, so it will not open the dialog again until something sets
     * the flag. A null or finishing activity gets no dialog.
     */
    public void showOnActivity(final Activity activity, final String message) {
        try {
            AppState.networkOk = false;
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> showKycUpdateDialog(activity, message));
            }
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
        }
    }

    /**
     * Posts the error dialog to the UI thread; if the activity is gone, the NullPointerException
     * from getActivity is recorded instead of raised.
     */
    public void showOnUiThread(String message) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleOtpAction(String val) {

    }


    /**
     * Reads the whole HOLIDAY table only to count it, leaving the rows in holidayRows. Any
     * database error counts as empty, so callers then show the server error rather than a cached
     * list.
     */
    public final boolean isHolidayTableEmpty() {
        boolean value = true;
        try {
            accountInfo.open();
            holidayRows = accountInfo.rawQuery("SELECT * FROM HOLIDAY");
            accountInfo.close();
            if (holidayRows.size() > 0)
                value = false;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return value;
    }

    /**
     * List order is the display order. The first seven entries are always present; UPI_HOME
     * follows only when upiOffered is set. Example: secondSlot false with upiOffered true gives 8 items;
     * secondSlot true with upiOffered and voiceBoxOffered both true gives 11.
     */
    public final List<ResponseData> getAccountMenuItems(boolean secondSlot) {
        List<ResponseData> menuItems = new ArrayList<>();
        menuItems.add(new ResponseData("ACC_LAND", getResources().getString(R.string.accounts), requireContext().getDrawable(R.drawable.icn_account), "", ""));
        menuItems.add(new ResponseData("FUNDTRF_INSTANT", getResources().getString(R.string.lblQuickPayment), requireContext().getDrawable(R.drawable.icn_instant_trf), "", ""));
        menuItems.add(new ResponseData("FUNDTRF_OWNACC", getResources().getString(R.string.own_account) + " " + getResources().getString(R.string.lblTransfer), requireContext().getDrawable(R.drawable.icn_own_accounts), "", ""));
        menuItems.add(new ResponseData("FUNDTRF_BENEF", getResources().getString(R.string.lblBeneficiary) + " " + getResources().getString(R.string.lblTransfer), requireContext().getDrawable(R.drawable.icn_account_statement), "", ""));
        menuItems.add(new ResponseData("MIRROR_LIST", getResources().getString(R.string.transactions), requireContext().getDrawable(R.drawable.icn_transactions), "", ""));
        menuItems.add(new ResponseData("FIXED_DEPOSIT", getResources().getString(R.string.fdlbl), requireContext().getDrawable(R.drawable.icn_fixed_deposit), "FD", ""));
        menuItems.add(new ResponseData("RECURRING_DEPOSIT", getResources().getString(R.string.rdlbl), requireContext().getDrawable(R.drawable.icn_recurring_deposit), "RD", ""));
        if (AppState.upiOffered)
            menuItems.add(new ResponseData("UPI_HOME", getResources().getString(R.string.bhim_upi), requireContext().getDrawable(R.drawable.asset_qr), "", ""));
        if (secondSlot) {
            menuItems.add(new ResponseData("AC_STMT", getResources().getString(R.string.acc_statement), requireContext().getDrawable(R.drawable.icn_account_statement), "", ""));
            menuItems.add(new ResponseData("FDCLOSE", getResources().getString(R.string.deposit_closure), requireContext().getDrawable(R.drawable.icn_deposit_closure), "CLOSE", ""));
            if (AppState.voiceBoxOffered)
                menuItems.add(new ResponseData("VOICE_BOX", getResources().getString(R.string.voice_box), requireContext().getDrawable(R.drawable.icn_transactions), "", ""));
        }
        return menuItems;
    }

    /**
     * CALCULATOR, HOLIDAY and IFSC_SEARCH are always present, and FAQ only when the statements
     * list has an entry with that SERVICE_CODE, so the collapsed list holds 3 or 4 items. The
     * expanded part appends the rate, locate, locker, tax, car loan and charges entries in that
     * order, each optional one behind its AppState flag.
     */
    public final List<ResponseData> getServiceMenuItems(boolean secondSlot){
        List<ResponseData> mnuLst = new ArrayList<>();
        mnuLst.add(new ResponseData("CALCULATOR", getResources().getString(R.string.calculator), requireContext().getDrawable(R.drawable.icn_calculator), "", ""));
        mnuLst.add(new ResponseData("HOLIDAY", getResources().getString(R.string.holiday), requireContext().getDrawable(R.drawable.icn_bank_holidays), "", ""));
        // FAQ is shown only when the service list contains it
        if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
            for (Object values : AppState.getStatements()) {
                // The loop stops at the first FAQ entry, so duplicates in the statements still add
                // one item.
                if (((JSONObject) values).get("SERVICE_CODE").equals("FAQ")) {
                    mnuLst.add(new ResponseData("FAQ", getResources().getString(R.string.faq), requireContext().getDrawable(R.drawable.icn_faq), "", ""));
                    break;
                }
            }
        }
        mnuLst.add(new ResponseData("IFSC_SEARCH", getResources().getString(R.string.view_ifsc), requireContext().getDrawable(R.drawable.icn_form), "", ""));

        if (secondSlot) {
            mnuLst.add(new ResponseData("DEPOSIT_RATE", getResources().getString(R.string.deposit_rates), requireContext().getDrawable(R.drawable.icn_interest_rate), "", ""));
            mnuLst.add(new ResponseData("LOCATE_US", getResources().getString(R.string.locate_us), requireContext().getDrawable(R.drawable.icn_locate_us), "", ""));
            if (AppState.lockerEnabled)
                mnuLst.add(new ResponseData("LOCKER_DETAILS", getResources().getString(R.string.locker_details), requireContext().getDrawable(R.drawable.icn_form), "", ""));
            if (AppState.taxPayOffered) {
                mnuLst.add(new ResponseData("INCOME_TAX", getResources().getString(R.string.income_tax), requireContext().getDrawable(R.drawable.ic_direct_tax), "", ""));
                mnuLst.add(new ResponseData("GST", getResources().getString(R.string.gst), requireContext().getDrawable(R.drawable.ic_gst_payment), "", ""));
            }
            if (AppState.carLoanOffered)
                mnuLst.add(new ResponseData("CAR_LOAN", getResources().getString(R.string.car_loan), requireContext().getDrawable(R.drawable.ic_car_loan_new), "", ""));
            mnuLst.add(new ResponseData("SERVICE_CRG", getResources().getString(R.string.service_charges), getResources().getDrawable(R.drawable.asset_pay_icon), "", ""));

        }
        return mnuLst;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final List<ResponseData> getDonationMenuItems(boolean secondSlot){
        List<ResponseData> donationItems = new ArrayList<>();
        donationItems.add(new ResponseData("DONATION", getResources().getString(R.string.donation), requireContext().getDrawable(R.drawable.icn_donation), "", ""));
        donationItems.add(new ResponseData("DONATION_HISTORY", getResources().getString(R.string.donation_history), requireContext().getDrawable(R.drawable.icn_transactions), "", ""));
        donationItems.add(new ResponseData("EASY_COLLECT", getResources().getString(R.string.easy_collect), requireContext().getDrawable(R.drawable.icn_education), "", ""));
        if(AppState.pddBillPayEnabled)
            donationItems.add(new ResponseData("PDD_ELECTRICITY", getResources().getString(R.string.pdd_bill_pay), requireContext().getDrawable(R.drawable.icn_electricity), "", ""));

        return donationItems;
    }

    /**
     * Always the same four bill-payment entries; each code is a case of onResult.
     */
    public final List<ResponseData> getBillPayMenuItems(boolean secondSlot){
        List<ResponseData> billPayItems = new ArrayList<>();
        billPayItems.add(new ResponseData("MOBILE_PAY", getResources().getString(R.string.mobile), requireContext().getDrawable(R.drawable.icn_mobile), "", ""));
        billPayItems.add(new ResponseData("BILL_PAY_DTH", getResources().getString(R.string.dth), requireContext().getDrawable(R.drawable.icn_dth), "", ""));
        billPayItems.add(new ResponseData("BILL_PAY_ELECTRICITY", getResources().getString(R.string.electricity), requireContext().getDrawable(R.drawable.icn_electricity), "", ""));
        billPayItems.add(new ResponseData("BILL_PAY", getResources().getString(R.string.bill_payment), requireContext().getDrawable(R.drawable.billdesk_logo), "", ""));
        return billPayItems;
    }

    /**
     * PREOFFERED_LOAN, when preApprovedLoanOffered is set, comes before DEBIT_CARD. Positions of all later entries
     * therefore depend on that flag.
     */
    public final List<ResponseData> getCardMenuItems(boolean secondSlot){
        List<ResponseData> cardServices = new ArrayList<>();
        if (AppState.preApprovedLoanOffered)
            cardServices.add(new ResponseData("PREOFFERED_LOAN", getResources().getString(R.string.preoffered_loan), requireContext().getDrawable(R.drawable.ic_loan), "", ""));
        cardServices.add(new ResponseData("DEBIT_CARD", getResources().getString(R.string.debit_card), requireContext().getDrawable(R.drawable.icn_card), "", ""));
        cardServices.add(new ResponseData("CREDIT_CARD", getResources().getString(R.string.credit_card), requireContext().getDrawable(R.drawable.icn_aaply_loan), "", ""));
        cardServices.add(new ResponseData("CHEQUE_STATUS", getResources().getString(R.string.cheque_status), requireContext().getDrawable(R.drawable.icn_cheque_status_enquiry), "", ""));
        // The expanded part always adds STPCHQREQ, POSPAYREQ, MAILUPDATE, CARDLESS_CASH, APPLY_DC
        // and REFER_FRIEND, and the rest behind their AppState flags. The "TDS" and "INT"
        // sub-types given here are what onResult reads to pick the certificate type.
        if (secondSlot) {
            cardServices.add(new ResponseData("STPCHQREQ", getResources().getString(R.string.stop_cheque), requireContext().getDrawable(R.drawable.icn_stop_cheque), "", ""));
            if (AppState.revokeChequeEnabled)
                cardServices.add(new ResponseData("REVOKECHQREQ", getResources().getString(R.string.revoke_cheque), requireContext().getDrawable(R.drawable.ic_cheque_apply), "", ""));
            cardServices.add(new ResponseData("POSPAYREQ", getResources().getString(R.string.pps_option), requireContext().getDrawable(R.drawable.icn_positive_pay_system), "", ""));
            cardServices.add(new ResponseData("MAILUPDATE", getResources().getString(R.string.updateemailtitle), requireContext().getDrawable(R.drawable.icn_apply_cheque), "", ""));
            if (AppState.smsAlertsOffered)
                cardServices.add(new ResponseData("SMS_ALERTS", getResources().getString(R.string.sms_alerts), requireContext().getDrawable(R.drawable.icn_form), "", ""));
            if (AppState.nomineeEnabled)
                cardServices.add(new ResponseData("NOMINEE_MANAGE", getResources().getString(R.string.nominee_management), requireContext().getDrawable(R.drawable.icn_apply_cheque), "", ""));
            if (AppState.tdsCertificateOffered)
                cardServices.add(new ResponseData("TDS_CERTIFICATE", getResources().getString(R.string.tdstitle), requireContext().getDrawable(R.drawable.ic_tds), "TDS", ""));
            if (AppState.interestCertificateOffered)
                cardServices.add(new ResponseData("INTEREST_CERTIFICATE", getResources().getString(R.string.ineterest_certificate), requireContext().getDrawable(R.drawable.ic_certificate), "INT", ""));
            if (AppState.provisionalCertificateOffered)
                cardServices.add(new ResponseData("PROVISIONAL_CERTIFICATE", getResources().getString(R.string.provisional_certificate), requireContext().getDrawable(R.drawable.ic_certificate), "", ""));
            if (AppState.virtualAtmEnabled)
                cardServices.add(new ResponseData("VIRTUAL_ATM", getResources().getString(R.string.lblVirtualAtm), requireContext().getDrawable(R.drawable.ic_virtual_atm), "", ""));
            if (AppState.form15ghEnabled)
                cardServices.add(new ResponseData("FORM15GH", getResources().getString(R.string.form15gh), requireContext().getDrawable(R.drawable.ic_form15), "", ""));
            if (AppState.flagT2)
                cardServices.add(new ResponseData("PMJJBY", getResources().getString(R.string.lblPmjjby), requireContext().getDrawable(R.drawable.ic_pmjjby), "", ""));
            if (AppState.pmsbyOffered)
                cardServices.add(new ResponseData("PMSBY", getResources().getString(R.string.lblPmsby), requireContext().getDrawable(R.drawable.ic_pmsby), "", ""));
            cardServices.add(new ResponseData("CARDLESS_CASH", getResources().getString(R.string.cardless_cash), requireContext().getDrawable(R.drawable.ic_virtual_atm), "", ""));
            if (AppState.fraudReportOffered)
                cardServices.add(new ResponseData("FRAUD_REPORT", getResources().getString(R.string.fraud_report), requireContext().getDrawable(R.drawable.ic_fraud_trans), "", ""));
            cardServices.add(new ResponseData("APPLY_DC", getResources().getString(R.string.apply_credit_card), getResources().getDrawable(R.drawable.ic_credit_card), "", ""));
            cardServices.add(new ResponseData("REFER_FRIEND", getResources().getString(R.string.refer_friend), getResources().getDrawable(R.drawable.ic_refer_friend), "", ""));
        }
        return cardServices;
    }

    /**
     * Fixed four-entry UPI menu, shown in a three-column grid by initViews.
     */
    public final List<ResponseData> getUpiMenuItems(boolean isActive){
        List<ResponseData> upiMenuItems = new ArrayList<>();
        upiMenuItems.add(new ResponseData("UPI_HOME", getResources().getString(R.string.bhim_upi), requireContext().getDrawable(R.drawable.asset_qr), "", ""));
        upiMenuItems.add(new ResponseData("UPI_PAY", getResources().getString(R.string.bhim_upi_pay_money), requireContext().getDrawable(R.drawable.asset_pay_icon), "", ""));
        upiMenuItems.add(new ResponseData("UPI_COLLECT", getResources().getString(R.string.bhim_upi_request_money), requireContext().getDrawable(R.drawable.asset_request_money), "", ""));
        upiMenuItems.add(new ResponseData("UPI_MANDATE", getResources().getString(R.string.bhim_upi_mandate), requireContext().getDrawable(R.drawable.asset_mandates), "", ""));
        return upiMenuItems;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {

    }

    /**
     * Travel entries; onResult sends all three to the same PIN dialog.
     */
    public final List<ResponseData> getTravelMenuItems(boolean secondSlot){
        List<ResponseData> travelItems = new ArrayList<>();
        travelItems.add(new ResponseData("HOTEL", getResources().getString(R.string.hotel), requireContext().getDrawable(R.drawable.icn_hotel), "", ""));
        travelItems.add(new ResponseData("FLIGHT", getResources().getString(R.string.flight), requireContext().getDrawable(R.drawable.icn_flight), "", ""));
        travelItems.add(new ResponseData("BUS", getResources().getString(R.string.bus), requireContext().getDrawable(R.drawable.icn_bus), "", ""));
        return travelItems;
    }

    /**
     * Runs once from onCreateView, after view, accountInfo and callback are set, and relies on all
     * three. It works in this order: header and social icons, scan strip, section menus, account
     * pager, repeat-transaction strip, bill-due strip, then at most one launch route from the
     * arguments, the KYC alert and finally the profile picture. getArguments must not return null,
     * since several containsKey calls are made on it.
     */
    public final void initViews() {

        profileCard = view.findViewById(R.id.profileCard);
        defaultProfileImage = view.findViewById(R.id.defaultProfile);

        profileImage = view.findViewById(R.id.profile);

        cardTextOne = view.findViewById(R.id.userName);
        cardTextOne.setTypeface(AppState.titleTypeface);
        cardTextOne.setOnClickListener(this); // the name opens the profile (onClick)
        cardTextTwo = view.findViewById(R.id.userId);
        cardTextTwo.setTypeface(AppState.regularTypeface);
        cardTextOne.setText(AppState.getUserName());
        cardTextTwo.setText(getResources().getString(R.string.custid) + " : " + AppState.getCustomerId());


        cardTextThree = view.findViewById(R.id.findUs);
        cardTextThree.setTypeface(AppState.regularTypeface);
        cardIconThree = view.findViewById(R.id.facebook);
        cardIconThree.setOnClickListener(this);
        cardIconFour = view.findViewById(R.id.twitter);
        cardIconFour.setOnClickListener(this);
        cardIconFive = view.findViewById(R.id.linkdin);
        cardIconFive.setOnClickListener(this);
        cardIconSix = view.findViewById(R.id.youtube);
        cardIconSix.setOnClickListener(this);
        cardIconSeven = view.findViewById(R.id.instagram);
        cardIconSeven.setOnClickListener(this);


        ImageView imageView = view.findViewById(R.id.imageView);
        String image = null;
        // The header background is loaded by Picasso from a stored image location with a
        // placeholder; if that throws, the placeholder drawable is set as the background instead.
        try {
            image = CommonActivity.getImageMainPref(context);
            Picasso.get().load(image).placeholder(R.drawable.app_topbg).into(imageView);
        } catch (Exception e) {
            try {
                imageView.setBackgroundResource(R.drawable.app_topbg);
            } catch (Exception e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
        }
        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        final ConstraintLayout dataLayout = view.findViewById(R.id.constraintdata);
        // The data block under the header disappears while the app bar is collapsed and returns in
        // the idle and expanded states.
        appBarLayout.addOnOffsetChangedListener(new OffsetListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state) {
                if (state.equals(OffsetState.COLLAPSED)) {
                    dataLayout.setVisibility(View.GONE);
                } else if (state.equals(OffsetState.IDLE) || state.equals(OffsetState.EXPANDED)) {
                    dataLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        final ConstraintLayout scanLayout = view.findViewById(R.id.scanLayout);
        scanLayout.setVisibility(View.VISIBLE);
        LinearLayout layout1 = view.findViewById(R.id.layout1);
        LinearLayout layout2 = view.findViewById(R.id.layout2);
        TextView lableScan1 = view.findViewById(R.id.lableScan1);
        TextView lableScan2 = view.findViewById(R.id.lableScan2);
        lableScan1.setTypeface(AppState.regularTypeface);
        lableScan2.setTypeface(AppState.regularTypeface);
        // The final visibility comes from `AppState.upiOffered`, whatever was set just above.
        if (AppState.upiOffered) {
            scanLayout.setVisibility(View.VISIBLE);
        } else {
            scanLayout.setVisibility(View.GONE);
        }

        scanLayout.setOnClickListener(v -> onCustomerCheckClick(v));
        // With fetchCustomerEnabled, the customer fetch starts as soon as the view is built,
        // behind the MPIN gate and without setting openScanPayOnStart.
        if (AppState.fetchCustomerEnabled) {
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                requestService("fetchCustomer");
            }
        }

        // The notification, search and logout icons all use onClick, which branches on their view
        // ids.
        logoutIcon = view.findViewById(R.id.notification);
        logoutIcon.setOnClickListener(this);
        infoIcon = view.findViewById(R.id.search);
        infoIcon.setOnClickListener(this);
        bannerImage = view.findViewById(R.id.logout);
        bannerImage.setOnClickListener(this);

        TextView lblbanking = view.findViewById(R.id.lblbanking);
        lblbanking.setTypeface(AppState.titleTypeface);

        RelativeLayout bhimUpi = view.findViewById(R.id.bhimUpi);

        TextView lblUpi = view.findViewById(R.id.lblUpi);
        ibStatusText = view.findViewById(R.id.moreUpi);
        lblUpi.setTypeface(AppState.titleTypeface);

        if (AppState.bhimUpiHidden) {
            bhimUpi.setVisibility(View.GONE);
        }
        TextView lblPayment = view.findViewById(R.id.payments);
        lblPayment.setTypeface(AppState.titleTypeface);
        // The chained assignment makes morePayment and morePaymentText the same view, so the
        // toggle in onClick relabels the link that was tapped; the same holds for the banking,
        // request and inquiry links.
        morePayment = morePaymentText = view.findViewById(R.id.morePayment);
        morePayment.setTypeface(AppState.regularTypeface);
        morePayment.setOnClickListener(this);

        TextView lblService = view.findViewById(R.id.recharge_paybills);
        lblService.setTypeface(AppState.titleTypeface);
        moreRecharge = view.findViewById(R.id.moreRecharge);
        moreRecharge.setTypeface(AppState.regularTypeface);
        moreRecharge.setOnClickListener(this);

        moreBanking = moreBankingText = view.findViewById(R.id.moreBanking);
        moreBanking.setTypeface(AppState.regularTypeface);
        moreBanking.setOnClickListener(this);

        TextView lblFinancial = view.findViewById(R.id.service_request);
        lblFinancial.setTypeface(AppState.titleTypeface);
        moreRequest = moreRequestText = view.findViewById(R.id.moreRequest);
        moreRequest.setTypeface(AppState.regularTypeface);
        moreRequest.setOnClickListener(this);

        TextView lblInquiry = view.findViewById(R.id.financial_inquiry);
        lblInquiry.setTypeface(AppState.titleTypeface);
        moreInquiry = moreInquiryText = view.findViewById(R.id.moreInquiry);
        moreInquiry.setTypeface(AppState.regularTypeface);
        moreInquiry.setOnClickListener(this);

        TextView lblticketing = view.findViewById(R.id.lblticketing);
        lblticketing.setTypeface(AppState.titleTypeface);
        amountText = view.findViewById(R.id.moreticketing);
        amountText.setTypeface(AppState.regularTypeface);


        alertText = view.findViewById(R.id.alert);
        alertText.setVisibility(View.GONE);
        // A label that is empty or exactly "0" counts as no label. onResume repeats this test, so
        // the banner follows later changes.
        if (!AppState.setUserLabel.isEmpty() && !AppState.setUserLabel.equalsIgnoreCase("0")) {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(AppState.setUserLabel);
        } else {
            alertText.setVisibility(View.GONE);
        }


        mainLayout = view.findViewById(R.id.manageIBLayout);
        emptyTextView = view.findViewById(R.id.lblmanageIB);
        emptyTextView.setTypeface(AppState.regularTypeface);

        if (AppState.manageIbEnabled) {
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
        }

        // The row's label follows ibRegStatus, and onIbStatusLoaded changes it after a user name
        // is generated.
        if (AppState.ibRegStatus.equalsIgnoreCase("Y")) {
            emptyTextView.setText(getResources().getString(R.string.manage_iBank));
        } else {
            emptyTextView.setText(getResources().getString(R.string.generate_ib_user));
        }

        // Taps go through openIbankScreen, which checks the registration status at tap time rather
        // than at setup.
        mainLayout.setOnClickListener(v -> openIbankScreen(v));


        // Banking Menu
        bankingMenu = view.findViewById(R.id.menuBanking);
        // Every section starts collapsed, built with secondSlot false, and the more links in
        // onClick swap in expanded lists later. Every section adapter is given this fragment as
        // its listener.
        bankingMenu.setLayoutManager(new GridLayoutManager(context, 4));
        bankingMenu.setHasFixedSize(true);
        bankingAdapter = new CardMenuAdapter(context, getAccountMenuItems(false), this, "CARD_SHADOW_REQ");
        bankingMenu.setAdapter(bankingAdapter);

        // UPI Menu
        historyList = view.findViewById(R.id.menuUpi);
        historyList.setLayoutManager(new GridLayoutManager(context, 3));
        historyList.setHasFixedSize(true);
        secondSectionAdapter = new CardMenuAdapter(context, getUpiMenuItems(false), this, "CARD_SHADOW_REQ");
        historyList.setAdapter(secondSectionAdapter);
        // The more links of the UPI, recharge and payment sections are hidden.
        ibStatusText.setVisibility(View.GONE);

        // Recharge Menu
        rechargeMenu = view.findViewById(R.id.menuRecharge);
        rechargeMenu.setLayoutManager(new GridLayoutManager(context, 4));
        rechargeMenu.setHasFixedSize(true);
        rechargeMenuAdapter = new CardMenuAdapter(context, getBillPayMenuItems(false), this, "");
        rechargeMenu.setAdapter(rechargeMenuAdapter);
        moreRecharge.setVisibility(View.GONE);

        // Service Request Menu
        requestMenu = view.findViewById(R.id.menuRequest);
        requestMenu.setLayoutManager(new GridLayoutManager(context, 4));
        requestMenu.setHasFixedSize(true);
        fourthSectionAdapter = new CardMenuAdapter(context, getCardMenuItems(false), this, "");
        requestMenu.setAdapter(fourthSectionAdapter);

        // Financial Inquiry Menu
        financialMenu = view.findViewById(R.id.menuFinancial);
        financialMenu.setLayoutManager(new GridLayoutManager(context, 4));
        financialMenu.setHasFixedSize(true);
        fifthSectionAdapter = new CardMenuAdapter(context, getServiceMenuItems(false), this, "");
        financialMenu.setAdapter(fifthSectionAdapter);

        // Payment Menu
        paymentMenu = view.findViewById(R.id.menuPayment);
        paymentMenu.setLayoutManager(new GridLayoutManager(context, 4));
        paymentMenu.setHasFixedSize(true);
        dialogHelper = new CardMenuAdapter(context, getDonationMenuItems(false), this, "");
        paymentMenu.setAdapter(dialogHelper);


        morePayment.setVisibility(View.GONE);

        // Ticketing Menu
        ticketingMenu = view.findViewById(R.id.menuticketing);
        ticketingMenu.setLayoutManager(new GridLayoutManager(context, 4));
        ticketingMenu.setHasFixedSize(true);
        seventhSectionAdapter = new CardMenuAdapter(context, getTravelMenuItems(false), this, "");
        ticketingMenu.setAdapter(seventhSectionAdapter);
        // The ticketing section stays as laid out unless `AppState.pinLength` is exactly 1.
        if (AppState.pinLength == 1) {
            view.findViewById(R.id.ticketView).setVisibility(View.VISIBLE);
            MaterialCardView ticketLayout = view.findViewById(R.id.ticketLayout);
            ticketLayout.setVisibility(View.VISIBLE);
        }

        // Built here once and rebuilt after each home banner reply, since the page count depends
        // on the current settings.
        setupAccountPager();


        recentItems.clear();
        // The strip starts from the repeat transactions cached in AppState.store instead of
        // waiting for getHomeRepeatTxn. Each entry is cast to JSONObject, and a missing key leaves
        // that field unset except REMARKS, which defaults to empty, the same as in the
        // getHomeRepeatTxn parsing.
        AbstractCollection transactionLog = AppState.store.getItems();
        if (transactionLog != null && transactionLog.size() > 0) {
            for (Iterator iterator = transactionLog.iterator(); iterator.hasNext(); ) {
                JSONObject jsonObject = (JSONObject) iterator.next();
                RecentItem recentItem = new RecentItem();
                String value;

                if (jsonObject.containsKey("BEN_CODE")) {
                    value = jsonObject.get("BEN_CODE").toString();
                    recentItem.setBenCode(value);
                }

                if (jsonObject.containsKey("BEN_NAME")) {
                    value = jsonObject.get("BEN_NAME").toString();
                    recentItem.setBenName(value);
                }
                if (jsonObject.containsKey("BEN_AC")) {
                    value = jsonObject.get("BEN_AC").toString();
                    recentItem.setBenAccount(value);
                }
                if (jsonObject.containsKey("REMARKS")) {
                    value = jsonObject.get("REMARKS").toString();
                    recentItem.setRemarks(value);
                }else{
                    value = "";
                    recentItem.setRemarks(value);
                }
                if (jsonObject.containsKey("TYPE")) {
                    value = jsonObject.get("TYPE").toString();
                    recentItem.setType(value);
                }
                if (jsonObject.containsKey("SRV_CODE")) {
                    value = jsonObject.get("SRV_CODE").toString();
                    recentItem.setServiceCode(value);
                }
                if (jsonObject.containsKey("INIT_ON")) {
                    value = jsonObject.get("INIT_ON").toString();
                    recentItem.setInitiatedOn(value);
                }
                if (jsonObject.containsKey("IFSC")) {
                    value = jsonObject.get("IFSC").toString();
                    recentItem.setIfsc(value);
                }

                recentItems.add(recentItem);
            }
        }

        TextView lblrecentTran = view.findViewById(R.id.lblrecentTran);
        lblrecentTran.setTypeface(AppState.titleTypeface);
        billList = view.findViewById(R.id.repeatTran);
        // The adapter is given recentItems and callback; refreshAdapters later refills recentItems
        // and notifies this adapter.
        adapter = new ServiceAdapter(recentItems, callback, getActivity());
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        billList.setLayoutManager(layoutManager);
        billList.setAdapter(adapter);
        // The title and the list share one visibility, as in refreshAdapters.
        if (recentItems.size() > 0) {
            lblrecentTran.setVisibility(View.VISIBLE);
            billList.setVisibility(View.VISIBLE);
        } else {
            lblrecentTran.setVisibility(View.GONE);
            billList.setVisibility(View.GONE);
        }


        // Message rows go first: PENDTXN gives a SCHEDULE_LIST row and LOANOFFER a PRELOANREQ row,
        // both actions that onAction handles. Each row is added only when its MESSAGE is present
        // and not empty.
        billDueItems.clear();
        if (AppState.store.getSettingsData() != null && AppState.store.getSettingsData().containsKey("PENDTXN")) {
            JSONObject pendTxMsg = (JSONObject) AppState.store.getSettingsData().get("PENDTXN");
            if (pendTxMsg != null && pendTxMsg.containsKey("MESSAGE") && !String.valueOf(pendTxMsg.get("MESSAGE")).equalsIgnoreCase("")) {
                BillItem newItem = new BillItem();
                newItem.setAction("SCHEDULE_LIST");
                newItem.setMessage(String.valueOf(pendTxMsg.get("MESSAGE")));
                billDueItems.add(newItem);
            }
        }

        if (AppState.store.getSettingsData() != null && AppState.store.getSettingsData().containsKey("LOANOFFER")) {
            JSONObject loanOffer = (JSONObject) AppState.store.getSettingsData().get("LOANOFFER");
            if (loanOffer != null && loanOffer.containsKey("MESSAGE") && !String.valueOf(loanOffer.get("MESSAGE")).equalsIgnoreCase("")) {
                BillItem newItem = new BillItem();
                newItem.setAction("PRELOANREQ");
                newItem.setMessage(String.valueOf(loanOffer.get("MESSAGE")));
                billDueItems.add(newItem);
            }
        }

        billDueContainer = view.findViewById(R.id.billDue);
        // Hidden until there is at least one row; loadBillDueList decides again after adding the
        // due bills.
        billDueContainer.setVisibility(View.GONE);
        beneficiaryList = view.findViewById(R.id.billDueLayout);
        billAdapter = new BillAdapter(billDueItems, callback, getActivity());
        billDueLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        beneficiaryList.setLayoutManager(billDueLayoutManager);
        beneficiaryList.setAdapter(billAdapter);
        if (billDueItems.size() > 0) {
            billDueContainer.setVisibility(View.VISIBLE);
        }

        // When due bills are already cached they are added now. Otherwise a retry is posted after
        // 90 * 1000 ms, that is 90 seconds, on a Handler bound to this thread's looper.
        AbstractCollection rates = AppState.getBillDueList();
        if (rates != null && rates.size() > 0) {
            loadBillDueList();
        } else {
            new Handler().postDelayed(() -> onRefreshRequested(), 90 * 1000);
        }
        // Launch arguments choose at most one route, checked in this order: QR_DATA, UPI_QR_DATA,
        // UPI_NOTIFY, NOTIFY_ACTION, and otherwise the biometric offer when promptBiometricLogin
        // is set. Both UPI routes only start a WMS session here.
        if (getArguments().containsKey("QR_DATA")) {
            Intent intentQr = new Intent(getActivity(), PostLanding.class);
            intentQr.putExtra("OPEN", "BHARATQR_LIST");
            intentQr.putExtra("TITLE", getResources().getString(R.string.bharatqr));
            intentQr.putExtra("QR_DATA", getArguments().getString("QR_DATA"));
            startActivity(intentQr);
        } else if (getArguments().containsKey("UPI_QR_DATA")) {
            requestService("createWMSUserSession");
        } else if (getArguments().containsKey("UPI_NOTIFY")) {
            requestService("createWMSUserSession");
        } else if (getArguments().containsKey("NOTIFY_ACTION")) {
            // When getMpinSetupFlag() is "Y", the MPIN setup screen replaces the notification action
            // entirely. The inner checks below only run for other values.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                // SCANPAY posts a sticky navigation event, so a subscriber that registers later
                // still receives it.
                if (getArguments().getString("NOTIFY_ACTION").equalsIgnoreCase("SCANPAY")) {
                    EventBus.getDefault().postSticky(new NavigationEvent("SCAN"));
                } else {
                    // buildMenuItems fills menuItems before the scan below, which reads the code
                    // and title of each entry.
                    buildMenuItems();
                    try {
                        // A BILL_PAY_ prefix is cut down to the category title: BILL_PAY_FASTAG
                        // becomes "_FASTAG", then " FASTAG", then FASTAG after trim, and
                        // BILL_PAY_DTH becomes DTH. The result is then matched against titles
                        // rather than codes.
                        String notifyAction = getArguments().getString("NOTIFY_ACTION");
                        if (notifyAction.startsWith("BILL_PAY_")) {
                            notifyAction = notifyAction.replace("BILL_PAY", "").replace("_", " ").trim();
                        }

                        // Each menu item is tested in turn: a code match runs that action's route,
                        // a title match opens that bill category, and DTH opens the DTH category
                        // at the first item that matches neither. The labeled break ends the scan
                        // after a code match, and the plain breaks end it after the other two. No
                        // match does nothing.
                        DECISION_LOOP:
                        for (int j = 0; j < menuItems.size(); j++) {
                            ServiceItem item = menuItems.get(j);
                            if (notifyAction.equals(item.getCode())) {
                                if (notifyAction.equalsIgnoreCase("MOBILE_PAY")) {
                                    Intent mpIntent = new Intent(getActivity(), PostLanding.class);
                                    mpIntent.putExtra("OPEN", "MOBILE_PAY");
                                    mpIntent.putExtra("TITLE", item.getTitle());
                                    mpIntent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                    startActivityForResult(mpIntent, AppConstants.REQUEST_POST_LANDING);
                                } else if (notifyAction.equalsIgnoreCase("MUTUAL_FUND")) {
                                    requestService("chkMoneybloomSrvcAvail");
                                } else if (notifyAction.equalsIgnoreCase("GOLDRENEWREQ")) {
                                    requestService("getGoldRenewAcntList");
                                } else if (notifyAction.equalsIgnoreCase("SOVGOLDBOND")) { // Sovereign gold bond
                                    billerCode = "SGB";
                                    requestService("getCustBasicdtls");
                                } else if (notifyAction.equalsIgnoreCase("UPDATE_KYC")) {
                                    requestService("getKYCDetailsNew");
                                } else if (notifyAction.equalsIgnoreCase("NSDL_ACNT_OPEN")) {
                                    requestService("chkDematAccEligibility");
                                } else if (notifyAction.equalsIgnoreCase("ACNT_CAT_UP")) {
                                    Intent newIntent = new Intent(getActivity(), PostLanding.class);
                                    newIntent.putExtra("OPEN", "CATEGORY_CHANGE");
                                    newIntent.putExtra("TITLE", getResources().getString(R.string.updatecattitle));
                                    startActivityForResult(newIntent, AppConstants.REQUEST_POST_LANDING);
                                } else if (notifyAction.equalsIgnoreCase("APYPAY")) {
                                    requestService("ApyCheckAge");
                                } else if (notifyAction.equalsIgnoreCase("MAXIMO")) {
                                    Intent newIntentApy = new Intent(getActivity(), PostLanding.class);
                                    newIntentApy.putExtra("OPEN", "FDMXOPEN");
                                    newIntentApy.putExtra("TITLE", getResources().getString(R.string.sib_maximo));
                                    startActivityForResult(newIntentApy, AppConstants.REQUEST_POST_LANDING);
                                } else if (notifyAction.equalsIgnoreCase("FOR_TRANSFER")) {
                                    requestService("checkForEligibility");
                                } else if (notifyAction.equalsIgnoreCase("PFMS")) {
                                    requestService("checkPFMSEligiblity");
                                } else if (notifyAction.equalsIgnoreCase("CARDCONSENT")) {
                                    requestService("fetchExpiringCards");
                                } else if (notifyAction.equalsIgnoreCase("LIMIT_ENHANCE")) {
                                    requestService("checkLEUserKYCcomplied");
                                } else if (notifyAction.equalsIgnoreCase("OFFERS") || notifyAction.equalsIgnoreCase("POST_LOGIN_OFFERS")) {
                                    Intent permanentOffer = new Intent(getActivity(), PostLanding.class);
                                    permanentOffer.putExtra("OPEN", "OFFERS");
                                    permanentOffer.putExtra("TITLE", getResources().getString(R.string.cashback_offers));
                                    startActivity(permanentOffer);
                                    // Only the OFFERS, PIS_OPEN and FATCA routes finish the host
                                    // activity, so Back does not return to this screen after them.
                                    // The routes using startActivityForResult report back with
                                    // AppConstants.REQUEST_POST_LANDING.
                                    getActivity().finish();
                                } else if (notifyAction.equalsIgnoreCase("SIHUB")) {
                                    Intent permanentOffer = new Intent(getActivity(), PostLanding.class);
                                    permanentOffer.putExtra("OPEN", "DEBIT_CARD");
                                    permanentOffer.putExtra("TITLE", getResources().getString(R.string.debit_card));
                                    startActivity(permanentOffer);
                                } else if (notifyAction.equalsIgnoreCase("PIS_OPEN")) {
                                    if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                                        showSetMpinOnUi();
                                    } else {
                                        Intent permanentOffer = new Intent(getActivity(), PostLanding.class);
                                        permanentOffer.putExtra("OPEN", "PIS_OPEN");
                                        permanentOffer.putExtra("TITLE", getResources().getString(R.string.pis_account_open));
                                        startActivity(permanentOffer);
                                        getActivity().finish();
                                    }
                                } else if (notifyAction.equalsIgnoreCase("ASBA")) {
                                    if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                                        showSetMpinOnUi();
                                    } else {
                                        requestService("checkAsbaEligibility");
                                    }
                                } else if (notifyAction.equalsIgnoreCase("FATCA")) {
                                    {
                                        // FATCA opens only when hasNreAccount returns true;
                                        // otherwise a fixed error is shown and the host stays
                                        // open.
                                        if (hasNreAccount()) {
                                            Intent intentFatca = new Intent(getActivity(), PostLanding.class);
                                            intentFatca.putExtra("OPEN", "FATCA");
                                            intentFatca.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                            intentFatca.putExtra("ACNT_NUMBER", "");
                                            startActivity(intentFatca);
                                            getActivity().finish();
                                        } else {
                                            showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                        }
                                    }
                                } else if (notifyAction.equalsIgnoreCase("HLINTCERT")) {
                                    requestService("getLoanAcnts");
                                } else if (notifyAction.equalsIgnoreCase("PRECARLOAN")) {
                                    requestService("checkLoanEligibility");
                                } else {
                                    Intent menuIntent = new Intent(getActivity(), PostLanding.class);
                                    menuIntent.putExtra("OPEN", notifyAction);
                                    menuIntent.putExtra("TITLE", item.getTitle());
                                    startActivityForResult(menuIntent, AppConstants.REQUEST_POST_LANDING);
                                }
                                break DECISION_LOOP;
                            } else if (notifyAction.equals(item.getTitle())) {
                                // The title is turned into a resource name, so "Mobile Prepaid"
                                // looks up "mobileprepaid". getIdentifier returns 0 when no such
                                // string exists, and the raw title is used instead.
                                int strResId = getResources().getIdentifier(item.getTitle().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                                String menuTitle = strResId > 0 ? getResources().getString(strResId) : item.getTitle();
                                Intent intentBills = new Intent(getActivity(), PostLanding.class);
                                intentBills.putExtra("OPEN", "BILL_PAY");
                                intentBills.putExtra("TITLE", menuTitle);
                                intentBills.putExtra("BILL_CATEGORY", item.getTitle());
                                startActivityForResult(intentBills, AppConstants.REQUEST_POST_LANDING);
                                break;
                            } else if (notifyAction.equals("BILL_PAY_DTH") || notifyAction.equals("DTH")) {
                                int strResId = getResources().getIdentifier(item.getTitle().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                                String menuTitle = strResId > 0 ? getResources().getString(strResId) : item.getTitle();
                                Intent intentBills = new Intent(getActivity(), PostLanding.class);
                                intentBills.putExtra("OPEN", "BILL_PAY");
                                intentBills.putExtra("TITLE", getResources().getString(R.string.dth));
                                intentBills.putExtra("BILL_CATEGORY", "DTH");
                                startActivityForResult(intentBills, AppConstants.REQUEST_POST_LANDING);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        } else if (AppState.promptBiometricLogin) {

            // The biometric offer is made only when the stored fingerprint preference is missing
            // or "0" and canAuthenticate reports BIOMETRIC_SUCCESS, which is 0. When
            // AppState.getAddress() is "0" the sheet is shown at once; otherwise it is shown when
            // no key alias is stored or no private key exists under it.
            if ((getShowFingerprint(getContext()) == null || getShowFingerprint(getContext()).equalsIgnoreCase("0"))) {
                androidx.biometric.BiometricManager biometricSupport = androidx.biometric.BiometricManager.from(getActivity());
                if (biometricSupport.canAuthenticate() == 0) {
                    if (AppState.getAddress().equalsIgnoreCase("0")) {
                        showBiometricPrompt();
                    } else {
                        if (AppState.getKeyAlias() != null) {
                            try {
                                // The Android key store must be loaded with a null parameter
                                // before keys can be read. The prompt appears only when no private
                                // key exists under the alias from getKeyAlias(). If the store cannot
                                // be read, no prompt is shown.
                                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                                keyStore.load(null);
                                PrivateKey privateKey = (PrivateKey) keyStore.getKey(AppState.getKeyAlias(), null);
                                if (privateKey == null) {
                                    showBiometricPrompt();
                                }
                            } catch (Exception e) {
                                // no prompt when the key store cannot be read
                            }
                        } else {
                            showBiometricPrompt();
                        }
                    }
                }
            }
        }
        // This check is independent of the launch route above. The KYC alert can follow a QR or
        // notification route, but it needs `AppState.networkOk`.
        if (getArguments().containsKey("KYC_UPDATE") && AppState.networkOk) {
            logKycReminderClick("Update KYC alert");
            showOnActivity(getActivity(), getArguments().getString("KYC_UPDATE"));
        }

        // The two profile views get different permission listeners, and loadProfileImage then
        // decides which of them is visible.
        defaultProfileImage.setOnClickListener(this::requestCameraAccess);
        profileImage.setOnClickListener(this::requestCameraPermission);
        loadProfileImage();
    }


    /**
     * Runs on HolidayLoadTask's background thread and returns whether the table was rewritten. The
     * DELETE happens only after a non-empty list is confirmed, so an empty or missing list returns
     * false and keeps the old rows. An exception part way through returns false after the DELETE
     * and whatever inserts ran. The helper is closed in every case by the finally block.
     */
    public boolean saveHolidays() {
        accountInfo.open();
        try {
            JSONArray httpListResult = (JSONArray) holidayResponse.get("HOLIDAY");
            if (httpListResult != null && httpListResult.size() > 0) {
                accountInfo.execute("DELETE FROM HOLIDAY");
                for (Object temp : httpListResult) {
                    JSONObject holiday = (JSONObject) temp;
                    String holSL = "", holDate = "", holDesc = "", holGlobal = "", holkey = "",stateName = "";

                    // Missing keys become empty strings, so the six-column insert always gets six
                    // values; a present JSON null becomes the text "null".
                    holSL = holiday.containsKey("HOL_SL") ? String.valueOf(holiday.get("HOL_SL")) : "";
                    holDate = holiday.containsKey("HOL_DATE") ? String.valueOf(holiday.get("HOL_DATE")) : "";
                    holDesc = holiday.containsKey("HOL_DESCN") ? String.valueOf(holiday.get("HOL_DESCN")) : "";
                    holGlobal = holiday.containsKey("HOL_GLOBAL") ? String.valueOf(holiday.get("HOL_GLOBAL")) : "";
                    holkey = holiday.containsKey("HOL_KEY") ? String.valueOf(holiday.get("HOL_KEY")) : "";
                    stateName = holiday.containsKey("STATE_NAME") ? String.valueOf(holiday.get("STATE_NAME")) : "";
                    // single quotes are doubled so values stay inside their SQL string literals
                    String colValues = "'" + holSL.replace("'", "''") + "','" + holDate.replace("'", "''") + "','"
                            + holDesc.replace("'", "''") + "','" + holGlobal.replace("'", "''") + "','"
                            + holkey.replace("'", "''") + "','" + stateName.replace("'", "''") + "'";
                    // With the quotes doubled, a description of New Year's Day is written as 'New
                    // Year''s Day', one literal, in the VALUES list.
                    String colName = "HOL_SL,HOL_DATE,HOL_DESCN,HOL_GLOBAL,HOL_KEY,STATE_NAME";
                    // INSERT OR REPLACE makes a row that clashes on a unique key replace the
                    // existing one instead of failing.
                    accountInfo.execute("INSERT OR REPLACE INTO HOLIDAY(" + colName + ")  VALUES(" + colValues + ")");
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        } finally {
            accountInfo.close();
        }
        return true;
    }

    /**
     * Handles an action/parameter pair from the list adapters and banners. The MPIN gate comes
     * before everything else, so while it is "Y" every action only shows the MPIN prompt. Actions
     * are compared case-insensitively, and the first match wins.
     */
    @Override
    public void onAction(String action,String parameter) {

        if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
            showSetMpinOnUi();
        }
        else if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(parameter);
        }
        else if (action.equalsIgnoreCase("OPEN_SERVICE") && parameter.equalsIgnoreCase("SCANPAY")) {
            EventBus.getDefault().postSticky(new NavigationEvent("SCAN"));
        }
        else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
            if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                showSetMpinOnUi();
            }
            else {
                buildMenuItems();
                try {
                    // Same prefix cut as the notification route: BILL_PAY_ELECTRICITY becomes
                    // ELECTRICITY, which is then matched against item titles.
                    if (parameter.startsWith("BILL_PAY_")) {
                        parameter = parameter.replace("BILL_PAY", "");
                        parameter = parameter.replace("_", " ").trim();
                    }
                    // The parameter is compared with each entry's getChequeNumber first and then
                    // with its getClearanceDate. Every matched route returns, so the scan stops at
                    // the first hit, and no hit at all does nothing.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem data = menuItems.get(i);
                        if (parameter.equals(data.getChequeNumber())) {
                            if (parameter.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", data.getClearanceDate());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                // The OPEN_SERVICE routes report back with REQUEST_CODE_SERVICE,
                                // while the notification routes use REQUEST_POST_LANDING.
                                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                                return;
                            } else if (parameter.equalsIgnoreCase("MUTUAL_FUND")) {
                                requestService("chkMoneybloomSrvcAvail");
                                return;
                            } else if (parameter.equalsIgnoreCase("GOLDRENEWREQ")) {
                                requestService("getGoldRenewAcntList");
                                return;
                            } else if (parameter.equalsIgnoreCase("SOVGOLDBOND")) {
                                billerCode = "SGB";
                                requestService("getCustBasicdtls");
                                return;
                            } else if (parameter.equalsIgnoreCase("UPDATE_KYC")) {
                                requestService("getKYCDetailsNew");
                                 return;
                            } else if (parameter.equalsIgnoreCase("NSDL_ACNT_OPEN")) {
                                requestService("chkDematAccEligibility");
                                return;
                             }else if (parameter.equalsIgnoreCase("ACNT_CAT_UP")){
                                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                                    showSetMpinOnUi();
                                }
                                else {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "CATEGORY_CHANGE");
                                    intent.putExtra("TITLE", getResources().getString(R.string.updatecattitle));
                                    startActivity(intent);
                                }
                                return;
                            }
                             else if (parameter.equalsIgnoreCase("APYPAY")) {
                                requestService("ApyCheckAge");
                                return;
                            } else if (parameter.equalsIgnoreCase("MAXIMO")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "FDMXOPEN");
                                intent.putExtra("TITLE", getResources().getString(R.string.sib_maximo));
                                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                                return;
                            } else if (parameter.equalsIgnoreCase("FOR_TRANSFER")) {
                                requestService("checkForEligibility");
                                return;
                            } else if (parameter.equalsIgnoreCase("PFMS")) {
                                requestService("checkPFMSEligiblity");
                                return;
                            } else if (parameter.equalsIgnoreCase("CARDCONSENT")) {
                                requestService("fetchExpiringCards");
                                return;
                            } else if (parameter.equalsIgnoreCase("LIMIT_ENHANCE")) {
                                requestService("checkLEUserKYCcomplied");
                                return;
                            }else if (parameter.equalsIgnoreCase("OFFERS") || parameter.equalsIgnoreCase("POST_LOGIN_OFFERS")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "OFFERS");
                                intent.putExtra("TITLE", getResources().getString(R.string.cashback_offers));
                                startActivity(intent);
                                // OFFERS, PIS_OPEN and FATCA finish the host activity after
                                // starting their screen, as on the notification route.
                                getActivity().finish();
                                return;
                            }else if(parameter.equalsIgnoreCase("PIS_OPEN")){
                                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                                    showSetMpinOnUi();
                                }
                                else {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "PIS_OPEN");
                                    intent.putExtra("TITLE", getResources().getString(R.string.pis_account_open));
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                return;
                            } else if(parameter.equalsIgnoreCase("ASBA")){
                                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                                    showSetMpinOnUi();
                                }
                                else {
                                    requestService("checkAsbaEligibility");
                                }
                                return;
                            }else if(parameter.equalsIgnoreCase("SIHUB")){
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "DEBIT_CARD");
                                intent.putExtra("TITLE", getResources().getString(R.string.debit_card));
                                startActivity(intent);
                                return;
                            }else if(parameter.equalsIgnoreCase("FATCA")){
                                if(hasNreAccount()){
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "FATCA");
                                    intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    intent.putExtra("ACNT_NUMBER", "");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                else {
                                    showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                }
                                return;
                            }else if(parameter.equalsIgnoreCase("HLINTCERT")){
                                requestService("getLoanAcnts");
                                return;
                            }else if(parameter.equalsIgnoreCase("PRECARLOAN")){
                                requestService("checkLoanEligibility");
                                return;
                            }else {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", parameter);
                                intent.putExtra("TITLE", data.getClearanceDate());
                                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                                return;
                            }
                        }
                        else if (parameter.equals(data.getClearanceDate())) {

                            // A title match opens that bill category, with the title localised
                            // through the same resource-name lookup used for PROMO and INSTAPAY.
                            int resId = getResources().getIdentifier(data.getClearanceDate().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());

                            String data_Name = "";
                            if (resId > 0)
                                data_Name = getResources().getString(resId);
                            else
                                data_Name = data.getClearanceDate();
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", data_Name);
                            intent.putExtra("BILL_CATEGORY", data.getClearanceDate());
                            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                            return;
                        } else if (parameter.equals("BILL_PAY_DTH") || parameter.equals("DTH")) {
                            int resId = getResources().getIdentifier(data.getClearanceDate().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());

                            String data_Name = "";
                            if (resId > 0)
                                data_Name = getResources().getString(resId);
                            else
                                data_Name = data.getClearanceDate();
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", getResources().getString(R.string.dth));
                            intent.putExtra("BILL_CATEGORY", "DTH");
                            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                            return;
                        }
                    }
                }catch(Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }
        }
        else if(action.equalsIgnoreCase("SOVGOLDBOND")) {
            // Both gold bond entry points set billerCode to SGB, so the customer-details reply
            // moves on to getSGBKYCDetails.
            billerCode = "SGB";
            requestService("getCustBasicdtls");
        }else if (action.equalsIgnoreCase("REPEAT_DTL")) {
            nickName = "";
            acNumber = "";
            ibRegStatusCode = "";
            ibTxnStatusCode = "";

            // "A|S" gives acNumber A and ibRegStatusCode S, and "A|S|I" also sets ibTxnStatusCode
            // to I. Anything else, including a value without a bar, becomes nickName. split drops
            // trailing empty parts, so "A|S|" counts as two parts.
            String[] temp = parameter.split("\\|");
            if (temp.length == 2) {
                acNumber = temp[0];
                ibRegStatusCode = temp[1];
            } else if (temp.length == 3) {
                acNumber = temp[0];
                ibRegStatusCode = temp[1];
                ibTxnStatusCode = temp[2];
            } else {
                nickName = parameter;
                ibRegStatusCode = "";
            }
            requestService("getRepeatTxnDtl");
        } else if (action.equalsIgnoreCase("BILL_REPEAT_DTL")) {
            // The biller id is kept in accountType, which addRequestParams sends as BILLER_ID
            // together with a six-month date range.
            accountType = parameter;
            requestService("bpRecentTransactions");
        } else if (action.equalsIgnoreCase("PROMO")) {
            // A parameter of biller name, biller code and category separated by bars opens that
            // biller's payment form with STATE_REQ "0". Fewer than three parts do nothing, and
            // extra parts are ignored.
            String[] words = parameter.split("\\|");
            if (words.length > 2) {
                // These locals shadow the fields of the same names, so the gold bond and pension
                // state held in those fields is left untouched.
                String billerName = words[0];
                String billerCode = words[1];
                String billerCategory = words[2];
                int resId = getResources().getIdentifier(billerCategory.toLowerCase().replace(" ", ""), "string", getContext().getPackageName());

                String data_Name = "";
                if (resId > 0)
                    data_Name = getResources().getString(resId);
                else
                    data_Name = billerCategory;
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", data_Name);
                intent.putExtra("BILL_CATEGORY", billerCategory);
                intent.putExtra("BILL_NAME", billerName);
                intent.putExtra("BILL_CODE", billerCode);
                intent.putExtra("STATE_REQ", "0");
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                return;
            }
        } else if (action.equalsIgnoreCase("INSTAPAY")) {
            // The parameter is split on "@@@" and must have at least eight parts, since index 7 is
            // read; fewer make the array access throw. Part 5 is the category and part 1 the
            // selected account. Mobile prepaid sends DB as part3|part7, and other categories send
            // part7|part2|part3.
            String[] inputToken = parameter.split("@@@");
            if(inputToken[5].toUpperCase().equalsIgnoreCase("MOBILE_PREPAID")){
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MOBILE_PAY");
                intent.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                intent.putExtra("BILL_CATEGORY", inputToken[5]);
                intent.putExtra("DB", inputToken[3]+"|"+inputToken[7]);
                intent.putExtra("SELECTED_ACC", inputToken[1]);
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);

            }
            else {
                int resId = getResources().getIdentifier(inputToken[5].toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                String data_Name = "";
                if (resId > 0)
                    data_Name = getResources().getString(resId);
                else
                    data_Name = inputToken[5];
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", data_Name);
                intent.putExtra("BILL_CATEGORY", inputToken[5]);
                intent.putExtra("DB", inputToken[7] + "|" + inputToken[2] + "|" + inputToken[3]);
                intent.putExtra("SELECTED_ACC", inputToken[1]);
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
            }
        }
        else if(action.equalsIgnoreCase("OWNACTRF") || action.equalsIgnoreCase("TRF2LOAN")){
            // Own-account and loan transfers go to the own-account form, with the parameter passed
            // through unparsed as PAYLOAD.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_OWNACC");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", parameter);
            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
        }
        else if(action.equalsIgnoreCase("IMPSP2AQTRF") || action.equalsIgnoreCase("IMPSP2AQFTRF")
                || action.equalsIgnoreCase("NEFTQTRF") || action.equalsIgnoreCase("TPACQTRF")
                || action.equalsIgnoreCase("TPACLTRF")){
            // The quick-transfer codes go to the instant-transfer form, again with the parameter
            // as PAYLOAD.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_INSTANT");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", parameter);
            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
        }
        else if(action.equalsIgnoreCase("IMPSP2ATRF") || action.equalsIgnoreCase("IMPSP2AFTRF")
                || action.equalsIgnoreCase("NEFTTRF")|| action.equalsIgnoreCase("RTGSTRF")
                || action.equalsIgnoreCase("TPACTRF") || action.equalsIgnoreCase("TPACLBTRF")){

            // The payee-based transfer codes go to the payee form with the same PAYLOAD hand-off.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_PAYEE");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", parameter);
            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
        } else if(action.equalsIgnoreCase("DUE_BILLS")){
            // The parameter is a position in billDueItems, which starts with any message rows, so
            // with both PENDTXN and LOANOFFER rows present the first due bill is at position 2. A
            // non-numeric value or a position past the end throws.
            int pos = Integer.parseInt(parameter);
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "DUE_BILLS");
            intent.putExtra("TITLE", getResources().getString(R.string.duebill));
            intent.putExtra("BILLER_NAME",billDueItems.get(pos).getBillerName());
            intent.putExtra("BILLACCOUNT_ID",billDueItems.get(pos).getBillAccountId());
            intent.putExtra("BILL_CODE",billDueItems.get(pos).getBillCode());
            intent.putExtra("SHORT_NAME",billDueItems.get(pos).getShortName());
            intent.putExtra("AUTH_LABELS",billDueItems.get(pos).getAuthLabels());
            intent.putExtra("AUTH_DETAILS",billDueItems.get(pos).getAuthDetails());
            intent.putExtra("AMOUNT", billDueItems.get(pos).getAmount());
            intent.putExtra("BILLS_NUMBER",billDueItems.get(pos).getBillNumber());
            intent.putExtra("BILLS_DUE_DATE",billDueItems.get(pos).getDueDate());
            intent.putExtra("BILLER_BBPS", billDueItems.get(pos).getBillerBbps());
            intent.putExtra("BILLS_SERVICE_NAME", billDueItems.get(pos).getBillerName());
            intent.putExtra("CUST_CONV_FEE", billDueItems.get(pos).getCustConvFee());
            intent.putExtra("BILL_ID", billDueItems.get(pos).getBillId());
            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
        }else if(action.equalsIgnoreCase("SCHEDULE_LIST")){
            // The SCHEDULE_LIST and PRELOANREQ message rows of the bill-due strip end up here and
            // in the branch below.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "SCHEDULE_LIST");
            intent.putExtra("TITLE", getResources().getString(R.string.payee_list));
            startActivity(intent);
        }
        else if(action.equalsIgnoreCase("PRELOANREQ")){
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "PRELOANREQ");
            intent.putExtra("TITLE", getResources().getString(R.string.preapproved_loan));
            startActivity(intent);
        }
    }

    // Routes a selected service code to the matching screen, dialog or external action.
    @Override
    public void onResult(final ResponseData response) {
        // serviceCode is stored before the switch because the getToken request and the LcWebView
        // launches read it after this call has returned. Codes without a case are ignored.
        serviceCode=response.getServiceCode();
        switch (response.getServiceCode()){

            case "HOLIDAY":
                // Holidays start with a count check rather than the full list, so the cached table
                // is reused when the counts agree.
                requestService("HOLIDAY_COUNT");
                break;

            case "VOICE_BOX":
                Intent intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","VOICE_BOX");
                intent.putExtra("TITLE",getResources().getString(R.string.voice_box));
                startActivity(intent);
                break;

            case "CHEQUE_STATUS":
                Intent intent1=new Intent(getActivity(), PostLanding.class);
                intent1.putExtra("OPEN","CHEQUE_STATUS");
                intent1.putExtra("TITLE",getResources().getString(R.string.cheque_status));

                startActivity(intent1);
                break;

            case "REVOKECHQREQ":
                // When the stored device id equals "Y" (any case), the MPIN setup prompt is shown
                // instead of the service. The same gate repeats in many cases below. getMpinSetupFlag()
                // must not return null here, or equalsIgnoreCase is called on null and throws.
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent2=new Intent(getActivity(), PostLanding.class);
                    intent2.putExtra("OPEN","REVOKECHQREQ");
                    intent2.putExtra("TITLE",getResources().getString(R.string.revoke_cheque));
                    startActivity(intent2);
                }
                break;

            case "STPCHQREQ":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent3 = new Intent(getActivity(), PostLanding.class);
                    intent3.putExtra("OPEN", "STPCHQREQ");
                    intent3.putExtra("TITLE", getResources().getString(R.string.stop_cheque));

                    startActivity(intent3);
                }
                break;

            case "DEBIT_CARD":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent4 = new Intent(getActivity(), PostLanding.class);
                    intent4.putExtra("OPEN", "DEBIT_CARD");
                    intent4.putExtra("TITLE", getResources().getString(R.string.debit_card));

                    startActivity(intent4);
                }
                break;
            // BILL_PAY switches to the recharge tab through a sticky event instead of opening a
            // screen, as the recharge more link in onClick does.
            case "BILL_PAY":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    EventBus.getDefault().postSticky(new NavigationEvent("RECHARGE"));
                }
                break;
            case "CHQBKREQ":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent5 = new Intent(getActivity(), PostLanding.class);
                    intent5.putExtra("OPEN", "CHQBKREQ");
                    intent5.putExtra("TITLE", getResources().getString(R.string.chequebook_request));

                    startActivity(intent5);
                }
                break;

            case "LOCKER_DETAILS":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent6 = new Intent(getActivity(), PostLanding.class);
                    intent6.putExtra("OPEN", "LOCKER_DETAILS");
                    intent6.putExtra("TITLE", getResources().getString(R.string.locker_details));

                    startActivity(intent6);
                }
                break;
            case "SMS_ALERTS":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent7 = new Intent(getActivity(), PostLanding.class);
                    intent7.putExtra("OPEN", "SMS_ALERTS");
                    intent7.putExtra("TITLE", getResources().getString(R.string.sms_alerts));

                    startActivity(intent7);
                }
                break;

            case "POSPAYREQ":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent8 = new Intent(getActivity(), PostLanding.class);
                    intent8.putExtra("OPEN", "POSPAYREQ");
                    intent8.putExtra("TITLE", getResources().getString(R.string.pps_option));

                    startActivity(intent8);
                }
                break;

            case "IFSC_SEARCH":
                // Opens ServiceLanding, the same host the holiday list uses.
                Intent intent9 = new Intent(getActivity(), ServiceLanding.class);
                intent9.putExtra("OPEN", "IFSC");
                intent9.putExtra("TITLE", getResources().getString(R.string.ifsc_search));

                startActivity(intent9);
                break;

            case "FUNDTRF_BENEF":
                Intent intent10 = new Intent(GlobalApp.currentActivity2, PostLanding.class);
                intent10.putExtra("OPEN", "PAYEE_LIST");
                intent10.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.payee_list));

                // CODE_90 results are handled in onActivityResult, which can refresh the repeat
                // transactions or switch to the fund tab.
                startActivityForResult(intent10, AppConstants.CODE_90);
                break;

            case "FUNDTRF_OWNACC":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","FUNDTRF_OWNACC");
                intent.putExtra("TITLE",getResources().getString(R.string.fund_transfer));
                startActivityForResult(intent,AppConstants.CODE_90);
                break;

            case "FUNDTRF_INSTANT":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","FUNDTRF_INSTANT");
                intent.putExtra("TITLE",getResources().getString(R.string.fund_transfer));
                startActivityForResult(intent,AppConstants.CODE_90);
                break;

            // This and the other URL items open the URL of the first statements entry with the
            // same SERVICE_CODE; without such an entry nothing happens.
            case "INCOME_TAX":
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (Object object : AppState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("INCOME_TAX")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;

            case "NOMINEE_MANAGE":
                Intent intent102 = new Intent(getActivity(), PostLanding.class);
                intent102.putExtra("OPEN", "NOMINEE_MANAGE");
                intent102.putExtra("TITLE", getResources().getString(R.string.nominee_management));

                startActivity(intent102);
                break;
            case "PROVISIONAL_CERTIFICATE":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent102 = new Intent(getActivity(), PostLanding.class);
                    intent102.putExtra("OPEN", "PROV_CERTIFICATE");
                    intent102.putExtra("TITLE", getResources().getString(R.string.provisional_certificate));

                    startActivity(intent102);
                }
                break;
            case "MAILUPDATE":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent102 = new Intent(getActivity(), PostLanding.class);
                    intent102.putExtra("OPEN", "MAILUPDATE");
                    intent102.putExtra("TITLE", getResources().getString(R.string.updateemailtitle));

                    startActivity(intent102);
                }
                break;

            // TDS and interest certificates share one screen. The TYPE extra comes from the
            // sub-type set in getCardMenuItems, "TDS" or "INT".
            case "TDS_CERTIFICATE":
            case "INTEREST_CERTIFICATE":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent11 = new Intent(getActivity(), PostLanding.class);
                    intent11.putExtra("OPEN", "CERTIFICATE");
                    if (response.getSubType().equalsIgnoreCase("TDS")) {
                        intent11.putExtra("TITLE", getResources().getString(R.string.tdstitle));
                        intent11.putExtra("TYPE", "TDSCERT");

                    } else if (response.getSubType().equalsIgnoreCase("INT")) {
                        intent11.putExtra("TITLE", getResources().getString(R.string.ineterest_certificate));
                        intent11.putExtra("TYPE", "INTCERT");


                    }
                    startActivity(intent11);
                }
                break;

            // The message is built only when an IOS_LINK entry is found, and it contains the
            // ANDROID_LINK URL only if that entry comes earlier in the list, since the loop stops
            // at IOS_LINK. The share chooser opens whenever the statements list is non-empty, even
            // with an empty message, and any exception is swallowed.
            case "REFER_FRIEND":
                try {
                    String android_url="",ios_url="",complete_msg="";
                    if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                        for (Object object : AppState.getStatements()) {
                            JSONObject statement = (JSONObject) object;
                            if (statement.get("SERVICE_CODE").equals("ANDROID_LINK")){
                                android_url=String.valueOf(statement.get("URL"));
                            }
                             else if (statement.get("SERVICE_CODE").equals("IOS_LINK")){
                                ios_url=String.valueOf(statement.get("URL"));
                                 complete_msg="Let’s enjoy Banking with Acme Trust’s Acme Pay application. Get it now on Google Playstore\n" +
                                         android_url+" & Apple App store  " + ios_url;
                                 break;
                            }
                        }

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_TEXT, complete_msg);
                        share.setType("text/plain");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                } catch (Exception e) {
                }
                break;

            case "RECURRING_DEPOSIT":
                Intent intent13 = new Intent(getActivity(), PostLanding.class);
                intent13.putExtra("OPEN", "RECURRING_DEPOSIT");
                intent13.putExtra("TITLE", getResources().getString(R.string.rdlbl));

                startActivity(intent13);
                break;

            case "FIXED_DEPOSIT":
                Intent intent12 = new Intent(getActivity(), PostLanding.class);
                intent12.putExtra("OPEN", "FIXED_DEPOSIT");
                intent12.putExtra("TITLE", getResources().getString(R.string.fdlbl));

                startActivity(intent12);
                break;

            case "AC_STMT":
                intent12 = new Intent(getActivity(), PostLanding.class);
                intent12.putExtra("OPEN", "AC_STMT");
                intent12.putExtra("TITLE", getResources().getString(R.string.acc_statement));

                startActivity(intent12);
                break;

            case "FDCLOSE":
                intent12 = new Intent(getActivity(), PostLanding.class);
                intent12.putExtra("OPEN", "FDCLOSE");
                intent12.putExtra("TITLE", getResources().getString(R.string.deposit_closure));

                startActivity(intent12);
                break;

            case "MOBILE_PAY":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                   intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "MOBILE_PAY");
                    intent.putExtra("TITLE",getResources().getString(R.string.mobile_recharge));
                    intent.putExtra("BILL_CATEGORY","Mobile Prepaid");
                    startActivityForResult(intent,AppConstants.CODE_90);
                }
                break;
            case "BILL_PAY_ELECTRICITY":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "BILL_PAY");
                    intent.putExtra("TITLE",getResources().getString(R.string.electricity));
                    intent.putExtra("BILL_CATEGORY","Electricity");
                    startActivityForResult(intent,AppConstants.CODE_90);
                }
                break;

            case "PDD_ELECTRICITY":
                // The PDD sheet reports the chosen service back, and openService routes it.
                PDDElectricityFragment pddDialog =PDDElectricityFragment.newInstance();
                pddDialog.setListener(new PDDElectricityFragment.ServiceListener() {
                    @Override
                    public void onServiceListener(String service) {
                     openService(service);
                    }
                });
                pddDialog.setCancelable(false);
                pddDialog.show(getActivity().getSupportFragmentManager(),"PDD");
                break;

            // Both insurance schemes use one dialog, which reports the scheme code, screen and
            // title; the code is sent as the FEATURE extra.
            case "PMJJBY":
            case "PMSBY":
                InsuranceSchemeDialog ca=new InsuranceSchemeDialog(response.getServiceCode(), response.getLabel(), new InsuranceSchemeDialog.Listener() {
                    @Override
                    public void onSchemeSelected(String code, String open, String title) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", open);
                        intent.putExtra("TITLE", title);
                        intent.putExtra("FEATURE", code);
                        startActivity(intent);

                    }
                });
                        ca.setCancelable(false);
                        ca.show(getActivity().getSupportFragmentManager(),"PDD");
                        break;

            // UPI needs a location provider. If reading either provider throws, it counts as
            // disabled, and with both disabled the GPS dialog is shown instead of the customer
            // fetch.
            case "UPI_HOME":
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;

                try {
                    gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }

                try {
                    network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }

                if (!(gps_enabled || network_enabled)) {

                    getActivity().runOnUiThread(() -> showGpsDialog());
                }else {
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    requestService("fetchCustomer");
                }
                }
                break;

            case "VIRTUAL_ATM":
                // The ATM sheet reports which screen and title to open, and openPostLanding starts
                // it.
                ChooseAtmAccountFragment cp=ChooseAtmAccountFragment.newInstance();
                cp.setListener(new ChooseAtmAccountFragment.BackNavigationListener() {
                    @Override
                    public void onSuccess(String open,String title) {
                        openPostLanding(open,title);
                    }
                });
                cp.setCancelable(false);
                cp.show(getActivity().getSupportFragmentManager(),"PDD");
                break;

            case "BILL_PAY_DTH":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN","BILL_PAY");
                    intent.putExtra("TITLE",getResources().getString(R.string.dth));
                    intent.putExtra("BILL_CATEGORY","DTH");
                    startActivityForResult(intent,AppConstants.CODE_90);
                    }
                break;

            case "BILL_PAY_FASTAG":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "BILL_PAY");
                    intent.putExtra("TITLE", getResources().getString(R.string.fastag));
                    intent.putExtra("BILL_CATEGORY", "FASTag");
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
                break;

            case "FORM15GH":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FORM15GH");
                intent.putExtra("TITLE",getResources().getString(R.string.form15gh));
                startActivity(intent);

                break;
            case "BUS":case "FLIGHT":case "HOTEL":
                // A new PIN dialog is created on each tap and replaces balanceFragment, so later
                // replies act on the latest one. serviceCode, set above, tells getToken which
                // travel service was chosen.
                balanceFragment = PinEntryDialog2.create();
                balanceFragment.setListener(new PinEntryDialog2.PinActionListener() {
                    @Override
                    public void onPinAction(String action, String pin, String account, String schemeType) {
                        onTokenResult(action, pin, account, schemeType);
                    }
                });
                balanceFragment.setCancelable(false);
                balanceFragment.show(getActivity().getSupportFragmentManager(), "PIN_DIALOG");
                break;
            case "CREDIT_CARD":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","CREDIT_CARD");
                intent.putExtra("TITLE",getResources().getString(R.string.credit_card));
                startActivity(intent);
                break;

            case "CARDLESS_CASH":
                // Cardless cash opens only while AppState.cardlessCashEnabled is true. Otherwise a
                // "Coming Soon" error is shown.
                if(AppState.cardlessCashEnabled == true){
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","CARDLESS_CASH");
                intent.putExtra("TITLE",getResources().getString(R.string.cardless_cash));
                startActivity(intent); }
                else{
                    showErrorOnUi("Coming Soon");
                }
                break;

            case "DONATION_HISTORY":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","DONATION_HISTORY");
                intent.putExtra("TITLE",getResources().getString(R.string.donation_history));
                startActivity(intent);

                break;

            case "MIRROR_LIST":
                Intent intent2=new Intent(getActivity(), PostLanding.class);
                intent2.putExtra("OPEN","MIRROR_LIST");
                intent2.putExtra("TITLE",getResources().getString(R.string.mirror_tran));
                startActivityForResult(intent2,AppConstants.CODE_90);

                break;
            case "DONATION":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent8=new Intent(getActivity(), PostLanding.class);
                    intent8.putExtra("OPEN","DONATION");
                    intent8.putExtra("TITLE",getResources().getString(R.string.donation));
                    startActivity(intent8);
                }
                break;

            case "EASY_COLLECT":
                balanceFragment = PinEntryDialog2.create();
                // Account selection is turned off, so only the PIN from this dialog reaches
                // getEasyCollectURL.
                balanceFragment.setAccountSelectionEnabled(false);
                balanceFragment.setListener(new PinEntryDialog2.PinActionListener() {
                    @Override
                    public void onPinAction(String action, String pin, String account, String schemeType) {
                        onEasyCollectResult(action, pin, account, schemeType);
                    }
                });
                balanceFragment.setCancelable(false);
                balanceFragment.show(getActivity().getSupportFragmentManager(), "PIN_DIALOG");
                break;

            case "ACC_LAND":
                Intent intent7=new Intent(getActivity(), PostLanding.class);
                intent7.putExtra("OPEN","ACC_LAND");
                intent7.putExtra("TITLE",getResources().getString(R.string.accland_title));

                startActivityForResult(intent7,AppConstants.CODE_90);
                break;

            case "FAQ":
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (Object object : AppState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("FAQ")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;

            case "PDD_WATER":
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (Object object : AppState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("PDD_WATER")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;

            case "APPLY_DC":
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (Object object : AppState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("APPLY_DC")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "LOCATE_US":
                // Opens a map search intent aimed at the maps package.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=Acme Trust");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
            case "CAR_LOAN":
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (Object object : AppState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("CAR_LOAN")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "SERVICE_CRG":
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (Object object : AppState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("SERVICE_CRG")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "DEPOSIT_RATE":
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (Object object : AppState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("DEPOSIT_RATE")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "GST":
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (Object object : AppState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("GST")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "CALCULATOR":
                intent=new Intent(getActivity(), Calculator.class);
                intent.putExtra("TYPE","EMI");
                startActivity(intent);
                break;
            case "FRAUD_REPORT":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","FRAUD_REPORT");
                intent.putExtra("TITLE",getResources().getString(R.string.fraud_report));
                startActivity(intent);
                break;

            case "PREOFFERED_LOAN":
                if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN","PREOFFERED_LOAN");
                    intent.putExtra("TITLE",getResources().getString(R.string.preoffered_loan));
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Dispatches by request code, and the first matching branch wins: the transaction history
     * (historyRequestCode), CODE_90 for menu screens, CODE_99, 201, CODE_199, and 101 for a picked
     * profile image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == historyRequestCode) {
            // DATA carries the chosen row's position in billCategories as text, so it must be
            // numeric. Mobile prepaid rows reopen the recharge form with code|name as DB; other
            // rows reopen the bill form with provider|reference|code.
            int position = Integer.parseInt(data.getStringExtra("DATA"));
            if (billCategories.get(position).getCategory().equalsIgnoreCase("Mobile Prepaid")) {
                Intent i = new Intent(getActivity(), PostLanding.class);
                i.putExtra("OPEN", "MOBILE_PAY");
                i.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                i.putExtra("BILL_CATEGORY", billCategories.get(position).getCategory());
                i.putExtra("DB", billCategories.get(position).getCode() + "|" + billCategories.get(position).getName());
                startActivityForResult(i, AppConstants.CODE_90);
            } else {
                int stringId = getResources().getIdentifier(billCategories.get(position).getCategory().toLowerCase().replace(" ", ""), "string",
                        getContext().getPackageName());
                String title = billCategories.get(position).getCategory();
                if (stringId > 0) {
                    title = getResources().getString(stringId);
                }
                Intent p = new Intent(getActivity(), PostLanding.class);
                p.putExtra("OPEN", "BILL_PAY");
                p.putExtra("TITLE", title);
                p.putExtra("BILL_CATEGORY", billCategories.get(position).getCategory());
                p.putExtra("DB", billCategories.get(position).getProvider() + "|" + billCategories.get(position).getReference() + "|" + billCategories.get(position).getCode());
                startActivityForResult(p, AppConstants.CODE_90);
            }
        } else if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    // transactionListsStale is cleared before the alert so the repeat-transaction refresh runs
                    // once, and onResume does not fire it again.
                    if (AppState.transactionListsStale) {
                        AppState.transactionListsStale = false;
                        requestService("getHomeRepeatTxn");
                    }
                } else if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                    EventBus.getDefault().postSticky(new NavigationEvent("FUND"));
                }
            }
        } else if (requestCode == AppConstants.CODE_99) {
            // Unlike CODE_90, HOME_LAND here posts a HOME navigation event instead of refreshing
            // the repeat transactions.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
                } else if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                    EventBus.getDefault().postSticky(new NavigationEvent("FUND"));
                }
            }
        } else if (requestCode == 201) {
            // Clears the charging state and ends the host activity. OK with data passes the
            // response extra back; anything else reports RESULT_CANCELED with an empty intent.
            AppState.setChargingState(false);
            if (resultCode == Activity.RESULT_OK && data != null) {
                Intent result = new Intent();
                result.putExtra("response", data.getStringExtra("response"));
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            } else {
                Intent result = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, result);
                getActivity().finish();
            }
        } else if (requestCode == AppConstants.CODE_199) {
            // A successful result switches to the scanner through a sticky SCAN event.
            if (resultCode == Activity.RESULT_OK) {
                EventBus.getDefault().postSticky(new NavigationEvent("SCAN"));
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Copies the picked image into the app's files as <userId>.jpg and then reloads the
            // profile picture whatever happened. A failed copy deletes the partial file and shows
            // an error, while other failures are swallowed.
            try {
                // getData().getPath() gives the path part of the returned URI, which is then
                // opened as a plain file.
                String filepath = data.getData().getPath();
                // The destination name comes from AppState.getUserId(). Any earlier copy is
                // deleted first, and the stream below also opens in overwrite mode.
                File file = new File(getActivity().getFilesDir(), AppState.getUserId() + ".jpg");
                if (file.exists()) {
                    file.delete();
                }
                BufferedInputStream in = null;
                OutputStream out = null;

                try {
                    // Paths are made canonical before the check, so ".." segments and symbolic
                    // links are resolved. A source that resolves inside the app's data directory
                    // is refused with an IOException.
                    File source = new File(filepath).getCanonicalFile();
                    File dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalFile();
                    if (isWithin(source, dataDir)) {
                        throw new IOException("File is not accessible");
                    }
                    in = new BufferedInputStream(new FileInputStream(source));
                    out = new BufferedOutputStream(new FileOutputStream(file, false));
                    // Copies in 1024-byte chunks. read returns -1 at the end of the stream, and
                    // only count bytes of each chunk are written, so a short last chunk adds no
                    // stale bytes.
                    byte[] buf = new byte[1024];
                    int count;
                    while ((count = in.read(buf)) != -1) {
                        out.write(buf, 0, count);
                    }
                } catch (IOException e) {
                    file.delete();
                    showErrorOnUi("Unable to update profile image");
                } finally {
                    // Both streams are closed in finally, and a close failure is ignored, since
                    // the copy's outcome is already decided.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e) {
            } finally {
                loadProfileImage();
            }
        }
    }

    /**
     * Walks up the parent chain of file and reports whether dir is on it; file itself counts, so a
     * file equal to dir returns true. Example: <data>/files/a.jpg against <data> is true, and
     * against <data>/cache false. Both arguments should be canonical, as the caller makes them,
     * because File.equals compares paths as given.
     */
    private static boolean isWithin(File file, File dir) {
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.equals(dir)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    /**
     * Handles header and section links. The more links expand or collapse a section by comparing
     * the adapter's item count with a size taken to be the collapsed one. The social icons open
     * the URL of the first statements entry with the matching SERVICE_CODE and do nothing when no
     * such entry exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userName:
            case R.id.welcomeMsg:
            case R.id.profile:
            case R.id.defaultProfile:
                Intent i = new Intent(getActivity(), PostLanding.class);
                i.putExtra("OPEN", "PROFILE");
                i.putExtra("TITLE", getResources().getString(R.string.profile));
                startActivity(i);
                break;
            // Logout only asks for confirmation here, through showLogoutDialogOnUi.
            case R.id.logout:
                showLogoutDialogOnUi("Do you want to LOGOUT from " + getResources().getString(R.string.app_name));
                break;
            case R.id.search:
                Intent s = new Intent(getActivity(), PostLanding.class);
                s.putExtra("OPEN", "SEARCH");
                s.putExtra("TITLE", getResources().getString(R.string.search));
                startActivity(s);
                break;
            case R.id.notification:
                Intent n = new Intent(getActivity(), PostLanding.class);
                n.putExtra("OPEN", "NOTIFICATION");
                n.putExtra("TITLE", getResources().getString(R.string.notification));
                startActivity(n);
                break;
            // Example: with upiOffered set, the collapsed banking list has 8 items, so a count of
            // 8 expands it to 10 or 11 items, depending on voiceBoxOffered, and the next click,
            // seeing 10 or 11, collapses it again.
            case R.id.moreBanking:
                // A count equal to the collapsed list's size is taken to mean the collapsed list
                // is showing, so the click expands it, and any other count collapses it.
                if (bankingAdapter.getItemCount() == getAccountMenuItems(false).size()) {
                    moreBankingText.setText(getResources().getString(R.string.hide));
                    bankingAdapter.setItems(getAccountMenuItems(true));
                } else {
                    moreBankingText.setText(getResources().getString(R.string.moreoffer));
                    bankingAdapter.setItems(getAccountMenuItems(false));
                }
                bankingAdapter.notifyDataSetChanged();
                break;
            // The collapsed card list has 4 items when preApprovedLoanOffered is set and 3 without
            // it; the expanded list is always longer.
            case R.id.moreRequest:
                // Same toggle as above; the payment and inquiry lists below must hold exactly 4
                // items when collapsed.
                if (fourthSectionAdapter.getItemCount() == getCardMenuItems(false).size()) {
                    moreRequestText.setText(getResources().getString(R.string.hide));
                    fourthSectionAdapter.setItems(getCardMenuItems(true));
                } else {
                    moreRequestText.setText(getResources().getString(R.string.moreoffer));
                    fourthSectionAdapter.setItems(getCardMenuItems(false));
                }
                fourthSectionAdapter.notifyDataSetChanged();
                break;
            case R.id.morePayment:
                if (dialogHelper.getItemCount() == 4) {
                    morePaymentText.setText(getResources().getString(R.string.hide));
                    dialogHelper.setItems(getDonationMenuItems(true));
                } else {
                    morePaymentText.setText(getResources().getString(R.string.moreoffer));
                    dialogHelper.setItems(getDonationMenuItems(false));
                }
                dialogHelper.notifyDataSetChanged();
                break;
            case R.id.moreInquiry:
                if (fifthSectionAdapter.getItemCount() == 4) {
                    moreInquiryText.setText(getResources().getString(R.string.hide));
                    fifthSectionAdapter.setItems(getServiceMenuItems(true));
                } else {
                    moreInquiryText.setText(getResources().getString(R.string.moreoffer));
                    fifthSectionAdapter.setItems(getServiceMenuItems(false));
                }
                fifthSectionAdapter.notifyDataSetChanged();
                break;
            // Switches to the recharge tab with a sticky event instead of expanding in place.
            case R.id.moreRecharge:
                EventBus.getDefault().postSticky(new NavigationEvent("RECHARGE"));
                break;
            case R.id.facebook:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record :AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("FACEBOOK")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            case R.id.instagram:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record : AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("INSTAGRAM")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            case R.id.youtube:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record : AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("YOUTUBE")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            case R.id.twitter:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record : AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("TWITTER")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            case R.id.linkdin:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record : AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("LINKEDIN")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * view and rootView point to the same inflated layout. accountInfo and callback are set before
     * initViews because it reads them, and the view is returned only after everything is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = rootView = inflater.inflate(R.layout.home_fragment1, container, false);
        accountInfo = new DatabaseHelper(getActivity());
        callback = this;
        initViews();
        return rootView;
    }

    /**
     * Forwards permission results to PermissionManager, which was given the listener in
     * requestCameraPermission or requestCameraAccess.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gpsDialogShown) {
            gpsDialogShown = true;
            showGpsDialog();
        }
        // Only one refresh alert is raised per resume, checked in the order sessionDataStale, homeDataStale, transactionListsStale,
        // biometricEnabled. Each flag is cleared before its alert so it fires once.
        if (AppState.sessionDataStale) {
            AppState.sessionDataStale = false;
            requestService(SessionKeys.refreshService);
        } else if (AppState.homeDataStale) {
            AppState.homeDataStale = false;
            requestService(SessionKeys.refreshService);
        } else if (AppState.transactionListsStale) {
            AppState.transactionListsStale = false;
            requestService("getHomeRepeatTxn");
        } else if(biometricEnabled){
            // The flag is cleared, the charging state reset and lastSync set to now before
            // normalizeWMSSession is sent.
            biometricEnabled = false;
            AppState.setChargingState(false);
            AppState.lastSync = Calendar.getInstance();
            requestService("normalizeWMSSession");
        }

        if (!AppState.setUserLabel.isEmpty() && !AppState.setUserLabel.equalsIgnoreCase("0")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accessAlertText(HomeFragment.this).setVisibility(View.VISIBLE);
                    accessAlertText(HomeFragment.this).setText(AppState.setUserLabel);
                }
            });
        } else {
            getActivity().runOnUiThread(() -> hideEmptyText());
        }
    }

    /**
     * Adds the fields each tag needs to requestObj and returns the same object; unknown tags pass
     * through unchanged. The values come from fields set just before requestService, so those
     * assignments must happen first.
     */
    @Override
    public JSONObject addRequestParams(String service, JSONObject requestObj) {

        if (service.equalsIgnoreCase("getRepeatTxnDtl")) {
            if (!nickName.equalsIgnoreCase("")) {
                requestObj.put("NICK_NAME", nickName);
            } else {
                if (!acNumber.equalsIgnoreCase("") && !ibTxnStatusCode.equalsIgnoreCase("")) {
                    requestObj.put("NICK_NAME", acNumber + "|" + ibTxnStatusCode);
                } else
                    requestObj.put("NICK_NAME", acNumber);
            }
            if (!ibRegStatusCode.equalsIgnoreCase(""))
                requestObj.put("SERVICE_CODE", ibRegStatusCode);
        } else if (service.equalsIgnoreCase("bpRecentTransactions")) {
            // The range ends today and starts six calendar months earlier, both as dd-MM-yyyy in
            // an English locale, so the digits are ASCII. Calendar clamps the day of month, so an
            // end date on the 31st can start on the 30th or earlier of a shorter month.
            Calendar endDate = Calendar.getInstance();
            String edate = new SimpleDateFormat("dd-MM-yyyy", new Locale(
                    "en", "US")).format(endDate.getTime());
            endDate.add(Calendar.MONTH, -6);
            String sdate = new SimpleDateFormat("dd-MM-yyyy", new Locale(
                    "en", "US")).format(endDate.getTime());
            requestObj.put("BILLER_CAT", "");
            requestObj.put("BILLER_ID", accountType);
            requestObj.put("FROM_DATE", sdate);
            requestObj.put("TO_DATE", edate);
        } else if (service.equalsIgnoreCase("HOLIDAY_COUNT")) {
            // The two holiday tags differ only in EXECUTOR_TOKEN; both go through the getPBRequest
            // method.
            requestObj.put("EXECUTOR_TOKEN", "HOLIDAY_COUNT");
            requestObj.put("METHOD_NAME", "getPBRequest");
        } else if (service.equalsIgnoreCase("HOLIDAY")) {
            requestObj.put("EXECUTOR_TOKEN", "HOLIDAY");
            requestObj.put("METHOD_NAME", "getPBRequest");
        } else if (service.equalsIgnoreCase(SessionKeys.TYPE_OFFER)) {
            requestObj.put(SessionKeys.BILLER_ID, AppState.getUserId());
        } else if (service.equalsIgnoreCase("registerToken")) {
            // The key alias is a fixed prefix followed by the user id. A key is created under it,
            // and its public key is sent as TOKEN and kept in fingerToken, with the alias itself
            // as FINGER_KEY_NAME.
            pagerAdapter.createKey("JKBmPay" + AppState.getUserId());
            requestObj.put("TOKEN", fingerToken = pagerAdapter.getPublicKey("JKBmPay" + AppState.getUserId()));
            requestObj.put("FINGER_KEY_NAME", "JKBmPay" + AppState.getUserId());
        } else if (service.equalsIgnoreCase("getLoanAcnts")) {
            // Loan accounts are requested for service code HLINTCERT; the car loan check below
            // uses the default account.
            requestObj.put("SERVICE_CODE", "HLINTCERT");
        } else if (service.equalsIgnoreCase("checkLoanEligibility")) {
            requestObj.put("ACCOUNT_NUMBER", AppState.getDefaultAccountNumber());
        } else if (service.equalsIgnoreCase("checkForEligibility")) {
            requestObj.put("METHOD_NAME", "checkForEligibility");
        } else if (service.equalsIgnoreCase("getFORPayeeLanding")) {
            requestObj.put("METHOD_NAME", "getFORPayeeLanding");
        } else if (service.equalsIgnoreCase("getLimitEnhElgAcnts")) {
            String ipAddress = NetworkUtils.getIpAddress(true);
            if (ipAddress == null || ipAddress.trim().equalsIgnoreCase("")) {
                ipAddress = "0.0.0.0";
            }
            requestObj.put(SessionKeys.BILLER_ID, AppState.getUserId());
            requestObj.put("CLIENT_IP", ipAddress);
        } else if (service.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are removed from the account number, so "0123 4567" is sent as "01234567".
            requestObj.put("ACC_NUM", accountNumber.replace(" ", ""));
            requestObj.put("ACNT_TYPE", accountSchemeType);
        } else if (service.equalsIgnoreCase("getToken")) {
            requestObj.put(SessionKeys.BILLER_ID, AppState.getUserId());
            requestObj.put("ACNT_NUMBER", accountNumber.replace(" ", ""));
            requestObj.put("SERVICE_CODE", serviceCode);
            requestObj.put("TRAN_PIN", mpinValue);
        } else if (service.equalsIgnoreCase("getEasyCollectURL")) {
            requestObj.put(SessionKeys.BILLER_ID, AppState.getUserId());
            requestObj.put("TRAN_PIN", mpinValue);
        } else if (service.equalsIgnoreCase("getPDDBeneficiary")) {
            requestObj.put("TRANSFER_TYPE", "16");
        } else if (service.equalsIgnoreCase("generateIbUserName")) {
            requestObj.put("METHOD_NAME", "generateIbUserName");
            requestObj.put("TRAN_PIN", mpinValue);
        }
        return requestObj;
    }

    /**
     * Hides both profile views first and then shows exactly one: the saved <userId>.jpg when it
     * decodes, or the default icon when the file is missing, unreadable or not an image. It is
     * called at the end of initViews and after every picked-image result.
     */
    public final void loadProfileImage() {
        profileCard.setVisibility(View.GONE);
        defaultProfileImage.setVisibility(View.GONE);

        try {
            FileInputStream fis = null;
            File file = new File(getActivity().getFilesDir(), AppState.getUserId() + ".jpg");
            fis = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(fis);
            fis.close();

            if (b != null) {
                profileImage.setImageBitmap(b);
                profileCard.setVisibility(View.VISIBLE);
                profileImage.setClipToOutline(true);
            } else {
                defaultProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_user_profile));
                defaultProfileImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            defaultProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_user_profile));
            defaultProfileImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one BillItem per cached due bill to billDueItems, after any message rows, without
     * clearing the list first; each key is copied only when present. The container's visibility is
     * settled in finally, so it matches the list even when parsing stops part way.
     */
    public final void loadBillDueList() {
        try {
            AbstractCollection billList = AppState.getBillDueList();
            if (billList != null && billList.size() > 0) {
                Iterator iterator = billList.iterator();
                while (iterator.hasNext()) {
                    // Each element is cast to JSONObject and read through its AbstractMap view. A
                    // non-object element throws, the catch records it, and the items added so far
                    // remain.
                    AbstractMap billObj = (JSONObject) iterator.next();
                    BillItem item = new BillItem();
                    if (billObj.containsKey("BILLER_LOGO")) {
                        item.setBillerLogo(billObj.get("BILLER_LOGO").toString());
                    }
                    if (billObj.containsKey("BILLS_DATE")) {
                        item.setBillsDate(billObj.get("BILLS_DATE").toString());
                    }
                    if (billObj.containsKey("BILLS_NUMBER")) {
                        item.setBillsNumber(billObj.get("BILLS_NUMBER").toString());
                    }
                    if (billObj.containsKey("BILLER_ACCOUNT_ID")) {
                        item.setBillerAccountId(billObj.get("BILLER_ACCOUNT_ID").toString());
                    }
                    if (billObj.containsKey("BILLS_EARLY_DISCOUNT")) {
                        item.setBillsEarlyDiscount(billObj.get("BILLS_EARLY_DISCOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_TYPE")) {
                        item.setBillsType(billObj.get("BILLS_TYPE").toString());
                    }
                    if (billObj.containsKey("BILLS_PARTIAL_PAY")) {
                        item.setBillsPartialPay(billObj.get("BILLS_PARTIAL_PAY").toString());
                    }
                    if (billObj.containsKey("BILLER_BBPS")) {
                        item.setBillerBbps(billObj.get("BILLER_BBPS").toString());
                    }
                    if (billObj.containsKey("BILLS_EARLY_DUE_DATE")) {
                        item.setBillsEarlyDueDate(billObj.get("BILLS_EARLY_DUE_DATE").toString());
                    }
                    if (billObj.containsKey("BILLER_SHORT_NAME")) {
                        item.setBillerShortName(billObj.get("BILLER_SHORT_NAME").toString());
                    }
                    if (billObj.containsKey("BILLS_DUE_DATE")) {
                        item.setBillsDueDate(billObj.get("BILLS_DUE_DATE").toString());
                    }
                    if (billObj.containsKey("BILLS_DISPLAY_LABEL")) {
                        item.setBillsDisplayLabel(billObj.get("BILLS_DISPLAY_LABEL").toString());
                    }
                    if (billObj.containsKey("BILLER_ID")) {
                        item.setBillerId(billObj.get("BILLER_ID").toString());
                    }
                    if (billObj.containsKey("LATE_PYMT_AMOUNT")) {
                        item.setLatePymtAmount(billObj.get("LATE_PYMT_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                        item.setBillsAuthenticatorsDetails(billObj.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                    }
                    if (billObj.containsKey("BILL_ID")) {
                        item.setBillId(billObj.get("BILL_ID").toString());
                    }
                    if (billObj.containsKey("I_BILLS_REF_NUM")) {
                        item.setBillsRefNum(billObj.get("I_BILLS_REF_NUM").toString());
                    }
                    if (billObj.containsKey("NET_BILL_AMOUNT")) {
                        item.setNetBillAmount(billObj.get("NET_BILL_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_PAY_POST_DUE_DATE")) {
                        item.setBillsPayPostDueDate(billObj.get("BILLS_PAY_POST_DUE_DATE").toString());
                    }
                    if (billObj.containsKey("BILLER_STATUS")) {
                        item.setBillerStatus(billObj.get("BILLER_STATUS").toString());
                    }
                    if (billObj.containsKey("TOTAL_DEBIT_AMOUNT")) {
                        item.setTotalDebitAmount(billObj.get("TOTAL_DEBIT_AMOUNT").toString());
                    }
                    if (billObj.containsKey("LATE_PYMT_CHARGES")) {
                        item.setLatePymtCharges(billObj.get("LATE_PYMT_CHARGES").toString());
                    }
                    if (billObj.containsKey("BILLS_PAY_MIN_AMOUNT")) {
                        item.setBillsPayMinAmount(billObj.get("BILLS_PAY_MIN_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_CATEGORY_CODE")) {
                        item.setBillsCategoryCode(billObj.get("BILLS_CATEGORY_CODE").toString());
                    }
                    if (billObj.containsKey("COU_CONV_FEE")) {
                        item.setCouConvFee(billObj.get("COU_CONV_FEE").toString());
                    }
                    if (billObj.containsKey("BILLS_AMOUNT")) {
                        item.setBillsAmount(billObj.get("BILLS_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_DUE_DAYS_BEFORE")) {
                        item.setBillsDueDaysBefore(billObj.get("BILLS_DUE_DAYS_BEFORE").toString());
                    }
                    if (billObj.containsKey("CUST_CONV_FEE")) {
                        item.setCustConvFee(billObj.get("CUST_CONV_FEE").toString());
                    }
                    if (billObj.containsKey("BILLS_SERVICE_NAME")) {
                        item.setBillsServiceName(billObj.get("BILLS_SERVICE_NAME").toString());
                    }
                    if (billObj.containsKey("BOU_CONV_FEE")) {
                        item.setBouConvFee(billObj.get("BOU_CONV_FEE").toString());
                    }
                    if (billObj.containsKey("BILLS_EARLY_BILL_AMOUNT")) {
                        item.setBillsEarlyBillAmount(billObj.get("BILLS_EARLY_BILL_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_PERIOD")) {
                        item.setBillsPeriod(billObj.get("BILLS_PERIOD").toString());
                    }
                    billDueItems.add(item);
                }
            }
            billAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // the bill section is shown only when there is something to list
            if (billDueItems.size() > 0) {
                billDueContainer.setVisibility(View.VISIBLE);
            } else {
                billDueContainer.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void setupAccountPager() {
        // One page per account that has AC_NO_FORMATTED and a SCHEME_TYPE of SBA, CAA, CCA or ODA.
        // For example, three accounts of which one has another scheme type give 2 pages, and
        // missing settings give 0.
        try {
            int accountCount = 0;
            JSONObject aObj = AppState.setSettings.getData();
            if (aObj != null && aObj.containsKey("FRMAC")) {
                JSONArray jsonArray = (JSONArray) aObj.get("FRMAC");
                if (jsonArray != null && jsonArray.size() > 0) {
                    Iterator<JSONObject> iterator = jsonArray.iterator();
                    while (iterator.hasNext()) {
                        aObj = iterator.next();
                        if (aObj.containsKey("AC_NO_FORMATTED") && aObj.containsKey("SCHEME_TYPE")) {
                            String schemeType = aObj.get("SCHEME_TYPE").toString();

                            if (schemeType.equalsIgnoreCase("SBA")
                                    || schemeType.equalsIgnoreCase("CAA")
                                    || schemeType.equalsIgnoreCase("CCA")
                                    || schemeType.equalsIgnoreCase("ODA")) {
                                accountCount++;
                            }
                        }
                    }
                }
            }

            // A new adapter is set on each call, so the pager follows the current account count.
            // setCurrentItem(0) returns to the first card, and two off-screen pages stay built on
            // each side.
            bannerPager = rootView.findViewById(R.id.accountViewPager);
            AccountPagerAdapter adapter = new AccountPagerAdapter(getActivity(), getChildFragmentManager(), accountCount);
            bannerPager.setAdapter(adapter);
            // The adapter is also the page transformer; false keeps the normal drawing order.
            bannerPager.setPageTransformer(false, adapter);
            bannerPager.setCurrentItem(0);
            bannerPager.setOffscreenPageLimit(2);
            bannerPager.setClipToPadding(false);

            // Padding and margin come from the screen width in dp. On 1080 pixels at density 3,
            // screenWidth is 360, the right padding 120 and pageMargin (int)(32 / 3) = 10, so the
            // margin set is 10 - 120 = -110. The right padding leaves room beside the current
            // page, and the negative margin pulls the next page into it.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = (int) (metrics.widthPixels / metrics.density);
            int pagerPadding = screenWidth / 3;
            int pageMargin = (int) (32 / metrics.density);
            bannerPager.setPadding(16, 0, pagerPadding, 0);
            bannerPager.setPageMargin(pageMargin - pagerPadding);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public class HolidayLoadTask extends AsyncTask<String, String, String> {
        public HolidayLoadTask() {}

        @Override
        public String doInBackground(String... params) {
            boolean success = false;
            // Any other tag skips the save and reports false.
            if (params[0].equalsIgnoreCase("HOLIDAY")) {
                success = saveHolidays();
            }
            return params[0] + "@@@" + success;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress indicator is hidden before the outcome is shown.
            getActivity().runOnUiThread(this::hideProgress);

            // The success part is a boolean printed as "true" or "false", so for the HOLIDAY tag
            // the split always yields two parts.
            String[] parsedResult = result.split("@@@");

            if (parsedResult[1].equalsIgnoreCase("true")) {
                if (parsedResult[0].equalsIgnoreCase("HOLIDAY")) {
                    accessOpenHoliday(HomeFragment.this);
                }
            } else {
                if (parsedResult[0].equalsIgnoreCase("HOLIDAY")) {
                    showErrorOnUi("Holiday list not found!");
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getActivity().runOnUiThread(this::showProgress);
        }

        private void showProgress() {
            showLoading();
        }

        private void hideProgress() {
            hideLoading();
        }
    }

    /**
     * Pager over the account cards. The count is fixed at construction, so setupAccountPager
     * builds a new adapter whenever the count may have changed. The adapter doubles as the page
     * transformer, shrinking pages as they move away from the centre.
     */
    public static class AccountPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements ViewPager.PageTransformer {
        public int accountCount = 0;
        public Activity activity;
        public FragmentManager fragmentManager;
        public float pageScale;

        public AccountPagerAdapter(Activity activity, FragmentManager fm, int accountCount) {
            super(fm);
            this.fragmentManager = fm;
            this.activity = activity;
            this.accountCount = accountCount;
        }

        @Override
        public void transformPage(View view, float position) {
            CustomLinearLayout layout = view.findViewById(R.id.item_root);
            // Scale falls by 0.3 per page of distance: position 0 gives 1, ±0.5 gives 0.85, and ±1
            // gives 0.7. Below zero it is held at 0, as at position 4, where 1 - 1.2 would be
            // -0.2.
            float s = (position > 0) ? 1 - position * 0.3f : 1 + position * 0.3f;
            layout.setScaleBoth((s < 0) ? 0 : s);
        }

        @Override
        public int getCount() {
            return accountCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The first page starts at full size and the others at 0.7, the scale transformPage
            // gives one page away from the centre.
            if (position == 0)
                pageScale = 1;
            else
                pageScale = 0.7f;
            return AccountItemFragment2.newInstance(activity, position, pageScale);
        }
    }

    /**
     * Same card pager and scaling for offers, with the offer list and the listener handed to each
     * page fragment.
     */
    public static class BillerPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements ViewPager.PageTransformer {
        public int billerCount = 0;
        public Activity activity;
        public FragmentManager fragmentManager;
        public float pageScale;
        public ServiceCallback listener;
        public final ArrayList<OfferItem> billerList;

        public BillerPagerAdapter(Activity activity, FragmentManager fm, int billerCount,
                                  ArrayList<OfferItem> billerList, ServiceCallback listener) {
            super(fm);
            this.fragmentManager = fm;
            this.activity = activity;
            this.billerCount = billerCount;
            this.billerList = billerList;
            this.listener = listener;
        }

        @Override
        public void transformPage(View view, float position) {
            CustomLinearLayout layout = view.findViewById(R.id.item_root);
            float s = (position > 0) ? 1 - position * 0.3f : 1 + position * 0.3f;
            layout.setScaleBoth((s < 0) ? 0 : s);
        }

        @Override
        public int getCount() {
            return billerCount;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                pageScale = 1;
            else
                pageScale = 0.7f;
            return OfferPageFragment2.newInstance(activity, position, pageScale, billerList, listener);
        }

        /**
         * POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged, so
         * the pages are re-created and pick up a changed list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}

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

public class HomeFragment extends BaseFragment implements View.OnClickListener, ServiceCallback, ResultListener4 {
    /**
     * The history screen's result returns with this code; it is static and not final, so a change
     * here affects every instance.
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
    public BannerAdapter bannerAdapter;
    public CardMenuAdapter paymentMenuAdapter;
    public ArrayList<ContentValues> holidayRows;
    public RecyclerView bankingMenu;
    public JSONObject holidayResponse;
    public CardMenuAdapter bankingAdapter;
    public ViewPager bannerPager;
    public TextView bankingTitle;
    public RecyclerView fourthRecyclerView;
    public AccountInfo accountInfo;
    public CardMenuAdapter fourthSectionAdapter;
    public Executor executor;
    public TextView fourthSectionTitle;
    public BiometricPrompt biometricPrompt;
    public RecyclerView fifthRecyclerView;
    public BiometricPrompt.PromptInfo biometricPromptInfo;
    public CardMenuAdapter fifthSectionAdapter;
    public ServiceCallback callback;
    public TextView fifthSectionTitle;
    public RecyclerView sixthRecyclerView;
    public CardMenuAdapter sixthSectionAdapter;
    public TextView sixthSectionTitle;
    public CardMenuAdapter seventhSectionAdapter;
    public RecyclerView seventhRecyclerView;
    public TextView seventhSectionTitle;
    public MaterialCardView profileCard;
    public String serviceCode;
    public ImageView cardIconOne;
    public PinEntryDialog2 balanceFragment;
    public ImageView cardIconTwo;
    public String accountNumber;
    public TextView cardTextOne;
    public String accountNumber2;
    public TextView cardTextTwo;
    public TextView cardTextThree;
    public ImageView cardIconThree;
    public ImageView cardIconFour;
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
     */
    public String selectedRefNum = "";
    public String nickName = "";
    public String ibRegStatusCode = "";
    public String acNumber = "";
    public String ibTxnStatusCode = "";
    public String accountType = "";
    public ArrayList<BillTransaction> billCategories = new ArrayList<>();
    public ArrayList<BillItem> billDueItems = new ArrayList<>();
    public ArrayList<RecentItem> recentItems = new ArrayList<>();
    public boolean biometricEnabled = false;
    public String custAddress1 = "";
    public String custAddress2 = "";
    public String custAddress3 = "";
    public String custState = "";
    public String custPin = "";
    public String custEmail = "";
    public String billerCode = "";
    public String billerName = "";
    public String existingSlab = "";
    public int pendingRequestCode = 0;
    public String pendingServiceName = "";
    public String pendingServiceTitle = "";
    /**
     * Registration runs in a field initializer because AndroidX requires registerForActivityResult
     * before the fragment reaches STARTED; moving it into a click handler or later callback throws
     * IllegalStateException.
     */
    public ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> onActivityResult2(result));
    public boolean isProcessing = false;

    // Static accessors for the fragment's helper classes
    public static String accessBillerName(HomeFragment fragment) {
        return fragment.billerName;
    }

    public static String accessExistingSlab(HomeFragment fragment) {
        return fragment.existingSlab;
    }

    public static void accessOpenHoliday(HomeFragment fragment) {
        fragment.openHoliday();
    }

    public static TextView accessAlertText(HomeFragment fragment) {
        return fragment.alertText;
    }

    public static void accessShowAlert(HomeFragment fragment, String s) {
        fragment.showAlert(s);
    }

    public static void onActivityResult2(ActivityResult result) {

    }

    private void hideEmptyText() {
        alertText.setVisibility(View.GONE);
    }

    private void onCustomerCheckClick(View view) {
        // "Y" from getDeviceId, in any case, sends the user to MPIN setup instead of the customer
        // fetch; onLocationDenied and openService use the same check.
        if(AppState.getDeviceId().equalsIgnoreCase("Y")){
            showSetMpinOnUi();
        }
        else {
            // Only this path sets customerFetchStarted; onLocationDenied triggers the same fetch
            // without setting it.
            AppState.customerFetchStarted = true;
            showAlert("fetchCustomer");
        }
    }

    private void onRefreshRequested() {
        loadBillList();
    }

    private void openLocationSettings(DialogInterface p1, int p2) {
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    private void onLocationDenied(DialogInterface p1, int p2) {
        if(AppState.getDeviceId().equalsIgnoreCase("Y")){
            showSetMpinOnUi();
        }
        else {
            showAlert("fetchCustomer");
        }
    }

    /**
     * The dialog is not cancelable, so the user must either open location settings or continue
     * without GPS.
     */
    private void showGpsDialog() {
        Dialog d = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Please enable GPS location to continue!")
                .setPositiveButton("OK", (p1, p2) -> openLocationSettings(p1, p2))
                .setNegativeButton("Continue", (p1, p2) -> onLocationDenied(p1, p2))
                .setCancelable(false).show();
        // Block screenshots of the dialog when secure screen mode is on
        if (AppState.secureScreen) {
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void requestCameraPermission(View view) {
        if (isClickAllowed()) {
            String[] permissions = {Manifest.permission.CAMERA};
            PermissionManager.getInstance().requestPermissions(this, permissions, new ImagePickPermissionListener(this));
        }
    }

    private void requestCameraAccess(View v) {
        if (isClickAllowed()) {
            String[] permissions = {Manifest.permission.CAMERA};
            PermissionManager.getInstance().requestPermissions(this, permissions, new CameraPermissionListener(this));
        }
    }

    private void onResumeRefresh() {
        setupAccountPager();

        // The flag is cleared before the request so the repeat-transaction prompt fires once per
        // time it is set.
        if (AppState.showRepeatTxn) {
            AppState.showRepeatTxn = false;
            showAlert("getHomeRepeatTxn");
        }

    }

    /**
     * Every value goes through String.valueOf, so a missing key becomes the text "null", not a
     * null reference; the later equalsIgnoreCase calls cannot throw, and a missing ibRegStatus
     * counts as not registered.
     */
    private void onIbStatusLoaded(JSONObject response) {
        String ibUserName = String.valueOf(response.get("ibUserName"));

        AppState.ibRegStatus = String.valueOf(response.get("ibRegStatus"));
        AppState.ibLoginStatus = String.valueOf(response.get("ibLoginStatus"));
        AppState.ibTxnStatus = String.valueOf(response.get("ibTxnStatus"));
        AppState.ibUserName = ibUserName;
        if(AppState.ibRegStatus.equalsIgnoreCase("Y")){
            ibStatusText.setText(getResources().getString(R.string.manage_iBank));
        }
        else {
            ibStatusText.setText(getResources().getString(R.string.generate_ib_user));
        }
        EbankingUserDialog infoDialog = EbankingUserDialog.newInstance();
        infoDialog.setListener(new IbInfoListener());
        infoDialog.setCancelable(true);
        infoDialog.show(getActivity().getSupportFragmentManager(), "INFO");
    }

    /**
     * Only p2 "BIO_METRIC" is acted on: p3 "1" starts the prompt, "0" stores the flag "1"; any
     * other pair just clears the pending flag. The sheet is dismissed on every path, even when
     * building the prompt throws. p2 and p3 must not be null.
     */
    private void onBiometricChoice(BiometricSheetFragment p1, String p2, String p3) {
        if (p2.equalsIgnoreCase("BIO_METRIC") && p3.equalsIgnoreCase("1")) {
            try {
                // Failures while creating or showing the prompt are recorded in Crashlytics and
                // swallowed. This branch leaves biometricSetupPending unchanged.
                executor = DrawableUtil.getMainExecutor(GlobalApp.currentActivity2);
                biometricPrompt = new BiometricPrompt(this, executor,
                        new BiometricAuthCallback(this));

                biometricPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .d("Touch ID for " + getResources().getString(R.string.app_name))
                        .c("Place your finger on the fingerprint scanner to enable Biometric Login")
                        .b("Cancel")
                        .build();
                biometricPrompt.authenticate(biometricPromptInfo);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            p1.dismiss();
        } else if (p2.equalsIgnoreCase("BIO_METRIC") && p3.equalsIgnoreCase("0")) {
            // The flag is written only while the fragment has a Context; the pending flag is
            // cleared either way.
            if (getContext() != null)
                saveFingerprintFlag(getContext(), "1");
            AppState.biometricSetupPending = false;
            p1.dismiss();
        } else {
            AppState.biometricSetupPending = false;
            p1.dismiss();
        }
    }

    public static void onUpdateKycClick(DialogInterface p1, int p2) {
    }

    public static void onKycCancelClick(DialogInterface p1, int p2) {
    }

    private void showKycUpdateDialog(Activity s1, String message) {
        Dialog d = new MaterialAlertDialogBuilder(s1,R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("UPDATE KYC", (p1, p2) -> onUpdateKycClick(p1,p2))
                .setNegativeButton("CANCEL", (p1, p2) -> onKycCancelClick(p1,p2))
                .setCancelable(false)
                .show();
        // Block screenshots of the dialog when secure screen mode is on
        if (AppState.secureScreen) {
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The balance dialog is closed for any action; only "SUBMIT" triggers the request.
     */
    private void onEasyCollectResult(String p1, String p2, String p3, String p4) {
        if (balanceFragment != null && balanceFragment.isVisible()) {
            balanceFragment.dismiss();
        }

        if (p1.equalsIgnoreCase("SUBMIT")) {
            // Stored before showAlert so the submitted OTP and account are in place when
            // getEasyCollectURL runs.
            otpValue = p2;
            accountNumber = p3;
            showAlert("getEasyCollectURL");
        }
    }

    /**
     * "SUBMIT" requests a token and "BALANCE" requests the balance; other actions do nothing.
     * Unlike onEasyCollectResult, balanceFragment is left open here.
     */
    private void onTokenResult(String p1, String p2, String p3, String p4) {
        if (p1.equalsIgnoreCase("SUBMIT")) {
            otpValue = p2;
            accountNumber = p3;
            showAlert("getToken");

        } else if (p1.equalsIgnoreCase("BALANCE")) {
            accountNumber2 = p4;
            accountNumber = p3;
            showAlert("getAccountBalance");
        }
    }

    private void onIbUserNameSubmitted(String p1, String p2, String p3) {
        if (p1.equalsIgnoreCase("SUBMIT")) {
            otpValue = p2;
            mpinValue = p3;
            showAlert("generateIbUserName");
        }
        // Dismissed for every action, including a cancel, so the dialog never stays on screen
        // after its listener runs.
        pinDialog.dismiss();
    }

    /**
     * If the balance dialog is still showing, its PIN is cleared so the user re-enters it after
     * the message.
     */
    private void onMessageOkClick(DialogInterface p1, int p2) {
        if (balanceFragment != null && balanceFragment.isVisible()) {
            balanceFragment.clearPin();
        }
    }

    private void showMessageDialog(String s1) {
        Dialog d = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(s1)
                .setPositiveButton("OK", (p1, p2) -> onMessageOkClick(p1, p2))
                .setCancelable(false).show();
        // Block screenshots of the dialog when secure screen mode is on
        if (AppState.secureScreen) {
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void showAvailableBalance(JSONObject jsonObject) {
        // Does nothing unless the balance dialog and both views exist. A missing "AvailBal"
        // reaches formatAmount as the text "null".
        if (balanceFragment != null && balanceFragment.balanceLayout != null && balanceFragment.availableBalanceText != null) {
            balanceFragment.balanceLayout.setVisibility(View.VISIBLE);
            balanceFragment.availableBalanceText.setText(" ` " + formatAmount(String.valueOf(jsonObject.get("AvailBal"))));
        }
    }

    private void openPayloadWebView(JSONObject jSONObject) {
        if (balanceFragment != null && balanceFragment.isVisible()) {
            balanceFragment.dismiss();
        }

        Intent intent = new Intent(getActivity(), LcWebView.class);
        intent.putExtra("SERVICE_CODE", serviceCode);
        // "URL" and "PAYLOAD" are joined with no separator, so the payload must already carry any
        // "?" or "/" it needs. This response uses upper-case keys; openWebView reads lower-case
        // "url".
        intent.putExtra("URL", String.valueOf(jSONObject.get("URL")) + String.valueOf(jSONObject.get("PAYLOAD")));
        startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
    }

    private void openWebView(JSONObject jSONObject) {
        Intent intent = new Intent(getActivity(), LcWebView.class);
        intent.putExtra("SERVICE_CODE", serviceCode);
        intent.putExtra("URL", String.valueOf(jSONObject.get("url")));
        startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
    }

    private void openIbankScreen(View view) {
        // A registered user goes to the manage screen; anyone else gets a non-cancelable PIN
        // dialog whose listener is the only way it closes.
        if(AppState.ibRegStatus.equalsIgnoreCase("Y")){
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "MANAGE_IB");
            intent.putExtra("TITLE", getResources().getString(R.string.manage_iBank));
            startActivity(intent);
        }
        else {
            PinEntryDialog pinEntry = PinEntryDialog.newInstance(true,false,"PIN");
            pinDialog = pinEntry;
            pinEntry.setListener((p1, p2, p3) -> onIbUserNameSubmitted(p1, p2, p3));
            pinDialog.setCancelable(false);
            pinDialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
        }
    }

    private void openSendMoneyAbroad() {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "FOR_MAIN");
        intent.putExtra("TITLE", getResources().getString(R.string.send_money_abroad));
        startActivityForResult(intent, AppConstants.FOREIGN_REMIT_REQUEST_CODE);
    }

    /**
     * Only three service names are handled; any other name builds the intent and returns without
     * starting anything.
     */
    private void openService(String serviceName) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", serviceName);
        if (serviceName.equalsIgnoreCase("PDD_INSTANT_PAY")) {
            if(AppState.getDeviceId().equalsIgnoreCase("Y"))
            {
                showSetMpinOnUi();
            }
            else {
                intent.putExtra("TITLE", getResources().getString(R.string.pdd_bill_pay));
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
            }
        } else if (serviceName.equalsIgnoreCase("PDD_MANAGE_BENEF")) {
            // Beneficiary management starts a server request rather than a screen.
            showAlert("getPDDBeneficiary");
        } else if (serviceName.equalsIgnoreCase("PDD_HISTORY")) {
            intent.putExtra("TITLE", getResources().getString(R.string.pdd_tran_history));
            startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
        }
    }

    private void openPostLanding(String service, String title) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", service);
        intent.putExtra("TITLE", title);
        startActivity(intent);
    }

    private void refreshAdapters() {
        // The list is only ever made visible here, never hidden, so it stays shown after the items
        // are emptied.
        if (recentItems.size() > 0) {
            billList.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void openTransactionHistory() {
        // An empty list shows an error instead of opening an empty history screen.
        if (billCategories.size() <= 0) {
            showErrorOnUi("No transactions to display");
        } else {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            // The list travels as a Serializable extra, so every BillTransaction in it must be
            // Serializable or starting the activity fails.
            intent.putExtra("HISTORY_DTL", billCategories);
            intent.putExtra("OPEN", "BILLDESK_TRANSACTION");
            intent.putExtra("TITLE", getResources().getString(R.string.recent_tran));
            startActivityForResult(intent, historyRequestCode);
        }
    }

    public final void openHoliday() {
        Intent intent = new Intent(getActivity(), ServiceLanding.class);
        intent.putExtra("OPEN", "HOLIDAY");
        intent.putExtra("TITLE", getResources().getString(R.string.holiday));
        startActivity(intent);
    }

}

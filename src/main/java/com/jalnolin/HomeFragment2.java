/*
 * Drives a banking home screen. It builds a seven-entry grid and bottom sheets that launch
 * PostLanding screens, routes notification and action codes to those screens, and asks for home
 * data, repeat-transaction lists and details through callService. addRequestParams adds
 * per-service fields to outgoing requests, and onServiceResponse handles replies after checking
 * the session. Pending flags in AppState are cleared as they are acted on, so each one fires once.
 * Biometric setup runs in order: showBiometricDialog, onBiometricChoice, BiometricCallback, then a
 * registerToken request whose fields need the TokenStore that the dialog created.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
/**
 * Listens for clicks on its header views and handles its own service replies; setupViews also
 * passes this instance to CardMenuAdapter.
 */
public class HomeFragment2 extends BankingBaseFragment implements View.OnClickListener,ServiceCallback,ResultListener4 {
    /**
     * Null until onCreateView inflates home_fragment_lite; setupViews reads it, so it must run
     * after inflation.
     */
    public HomeFragmentBinding binding = null;

    public CardMenuAdapter menuAdapter;

    /**
     * Public key string read while building the registerToken request; empty until then.
     */
    public String token ="";

    /**
     * Filled by parsing a REPEAT_DTL action value and read back when the "getRepeatTxnDtl" request
     * is built. onAction clears all four before each parse, so nothing carries over
     * between selections.
     */
    public String repeatNickName = "", repeatServiceCode = "",  repeatFirstPart = "", repeatSecondPart = "";

    /**
     * The prompt, its info and the executor are built in onBiometricChoice when the user opts in,
     * and are null before that.
     */
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public Executor executor;
    /**
     * Compared with the incoming request code in onActivityResult.
     */
    public static int requestCode = 13;
    /**
     * Consumed in onResume: when true it is reset and a repeat-transaction fetch is attempted.
     */
    public boolean needsRefresh = false;

    /**
     * Assigned only in showBiometricDialog; the registerToken branch of addRequestParams
     * dereferences it, so that dialog must have run first.
     */
    public TokenStore tokenStore;

    /**
     * Consumed in onResume only when neither AppState home flag is set, and then it stamps
     * AppState.lastSync.
     */
    public boolean isPendingRefresh = false;
    /**
     * Sends getHomeRepeatTxn at most once each time AppState.repeatTxnPending is set. The flag is
     * cleared before the call, so a later onResume or home-data reply finds it false and sends
     * nothing.
     */
    private void requestHomeRepeatTxn() {
        if(AppState.repeatTxnPending) {
            AppState.repeatTxnPending = false;
            callService("getHomeRepeatTxn");
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject request) {
       // NICK_NAME traced from onAction: "A|B" gives NICK_NAME "A" and SERVICE_CODE "B"; "A|B|C"
       // gives NICK_NAME "A|C" and SERVICE_CODE "B"; "X" gives NICK_NAME "X" and no SERVICE_CODE.
       if(serviceCode.equalsIgnoreCase("getRepeatTxnDtl")) {
            if(!repeatNickName.equalsIgnoreCase("")) {
                request.put("NICK_NAME",repeatNickName);
            } else if(!repeatFirstPart.equalsIgnoreCase("") && !repeatSecondPart.equalsIgnoreCase("")) {
                request.put("NICK_NAME",repeatFirstPart+"|"+repeatSecondPart);
            } else {
                request.put("NICK_NAME",repeatFirstPart);
            }
            if(!repeatServiceCode.equalsIgnoreCase(""))
                request.put("SERVICE_CODE",repeatServiceCode);
       } else if(serviceCode.equalsIgnoreCase(SessionKeys.HOME_DATA_SERVICE)) {
           request.put(SessionKeys.CUSTOMER_ID, AppState.getCustomerId());
       } else if(serviceCode.equalsIgnoreCase("registerToken")) {
            // createKey runs on every registerToken request, before the public key is read. The
            // alias is "JKBmPay" plus the customer id, so customer 1001 gives "JKBmPay1001", and
            // the same alias goes out as FINGER_KEY_NAME.
            tokenStore.createKey("JKBmPay" + AppState.getCustomerId());
            token = tokenStore.getPublicKey("JKBmPay" + AppState.getCustomerId());
            request.put("TOKEN", token);
            request.put("FINGER_KEY_NAME", "JKBmPay" + AppState.getCustomerId());
        }
        return request;
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject response) {
        if(!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        if (serviceCode.equalsIgnoreCase(SessionKeys.HOME_DATA_SERVICE)) {
            // hasError and getErrorMessage take no arguments, so they report state held outside
            // this method rather than reading the response passed in.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Settings are stored first, then the repeat-transaction fetch is posted to the UI
                // thread, where requestHomeRepeatTxn checks and clears its flag.
                AppState.setSettings.update(response);
                getActivity().runOnUiThread(() -> requestHomeRepeatTxn());
            }
         } else if(serviceCode.equalsIgnoreCase("registerToken")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else  {
                // Marks biometric login as registered and clears the pending flag, which
                // setupViews checks before it offers the setup sheet.
                AppState.setFingerprintRegistered("1");
                AppState.biometricSetupPending = false;
                String msg = (String) response.get("successMessage");
            }
        } else if(serviceCode.equalsIgnoreCase("getAccountBalance")) {
            // For getAccountBalance only errors produce output; a successful reply changes nothing
            // here.
            if (hasError()) {
                 showErrorOnUi(getErrorMessage());
            }
        }
    }

    @Override
    public void handleOtpAction(String key) {
    }

    @Override
    public void onResult(ResponseData result) {
        switch (result.getCode()) {
            case "TRANSFER" :
                showBottomMenu("TRANSFER");
                break;
            case "ACC_LAND" :
                // Started for a result with REQUEST_POST_LANDING; BENEF_TRF and ADD_PAYEE below
                // use startActivity and return no result.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "ACC_LAND");
                intent.putExtra("TITLE", getResources().getString(R.string.accland_title));
                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                break;
            case "DEPOSIT" :
                showBottomMenu("DEPOSIT");
                break;
            case "CHANGE_PIN" :
                showBottomMenu("CHANGE_PIN");
                break;
            case "BENEF_TRF" :
                Intent intentBenef = new Intent(GlobalApp.appContext, PostLanding.class);
                intentBenef.putExtra("OPEN", "PAYEE_LIST");
                intentBenef.putExtra("TITLE", GlobalApp.appContext.getResources().getString(R.string.payee_list));
                startActivity(intentBenef);
                break;
            case "SETTINGS" :
                // Sticky post, so a subscriber that registers later still receives the SETTINGS
                // event.
                EventBus.getDefault().postSticky(new NavigationEvent("SETTINGS"));
                break;
            case "ADD_PAYEE" :
                Intent intentAddPayee = new Intent(GlobalApp.appContext, PostLanding.class);
                intentAddPayee.putExtra("OPEN", "ADD_PAYEE");
                intentAddPayee.putExtra("TITLE", GlobalApp.appContext.getResources().getString(R.string.add_payee));
                startActivity(intentAddPayee);
                break;
        }
    }

    /**
     * Returns seven fixed entries in display order, so the three-column grid in setupViews fills
     * rows of 3, 3 and 1. A code with no case in onResult does nothing when chosen.
     */
    public final List<ResponseData> buildMenuItems(boolean isAuthorized) {
        List<ResponseData> items = new ArrayList<>();
        items.add(new ResponseData("TRANSFER", getResources().getString(R.string.lblTransfer), getResources().getDrawable(R.drawable.icn_instant_trf), "", ""  ));
        items.add(new ResponseData("ACC_LAND", getResources().getString(R.string.accounts), getResources().getDrawable(R.drawable.icn_account), "", "" ));
        items.add(new ResponseData("DEPOSIT", getResources().getString(R.string.deposits), getResources().getDrawable(R.drawable.icn_fixed_deposit), "", "" ));
        items.add(new ResponseData("CHANGE_PIN", getResources().getString(R.string.change_pin), getResources().getDrawable(R.drawable.icn_rest_pin), "", "" ));
        items.add(new ResponseData("BENEF_TRF", getResources().getString(R.string.lblBenefPayment), getResources().getDrawable(R.drawable.icn_transactions), "", "" ));
        items.add(new ResponseData("SETTINGS", getResources().getString(R.string.settings), getResources().getDrawable(R.drawable.icn_settings_profile), "", "" ));
        items.add(new ResponseData("ADD_PAYEE", getResources().getString(R.string.add_payee), getResources().getDrawable(R.drawable.icn_add_payee), "", "" ));
        return items;
    }

    /**
     * Needs binding, which onCreateView sets, and context, which onAttach sets earlier in the
     * fragment lifecycle.
     */
    public final void setupViews() {
        binding.headerText.setTypeface(AppState.primaryTypeface);
        binding.userNameText.setTypeface(AppState.secondaryTypeface);

        binding.userNameText.setText(AppState.getDisplayName());
        binding.menuGrid.setLayoutManager(new GridLayoutManager(context, 3));
        binding.menuGrid.setHasFixedSize(true);

        menuAdapter = new CardMenuAdapter(context, buildMenuItems(false), this, "CARD_SHADOW_REQ");
        binding.menuGrid.setAdapter(menuAdapter);

        binding.firstActionView.setOnClickListener(this);
        binding.secondActionView.setOnClickListener(this);
        // The logout, profile, welcome and user-name views share this fragment as their listener,
        // and onClick tells them apart by id.
        for (int id : new int[]{R.id.logout, R.id.defaultProfile, R.id.profile, R.id.welcomeMsg, R.id.userName}) {
            binding.getRoot().findViewById(id).setOnClickListener(this);
        }

        // Hidden by default. It is shown with the AppState.setUserLabel text only when that text
        // is non-empty and not "0", so "3" shows a badge reading 3.
        binding.notificationBadge.setVisibility(View.GONE);
        if (AppState.setUserLabel.isEmpty() || AppState.setUserLabel.equalsIgnoreCase("0")) {
            binding.notificationBadge.setVisibility(View.GONE);
        } else {
            binding.notificationBadge.setVisibility(View.VISIBLE);
            binding.notificationBadge.setText(AppState.setUserLabel);
        }

        // A NOTIFY_ACTION argument opens the matching screen straight away. Without it, the
        // biometric setup sheet may be offered instead, so the two never both happen in one setup.
        if (getArguments().containsKey("NOTIFY_ACTION")) {
            // A getEmail() of "Y" calls showSetMpinOnUi in place of opening any notification
            // target.
            if(AppState.getEmail().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                buildMenuItems();
                try {
                    String action = getArguments().getString("NOTIFY_ACTION");
                    // Matching is exact on the item code, and the launch list is then checked
                    // case-insensitively. Unlike in onAction, the loop keeps scanning after a
                    // match that is not in the list and stops only after a launch. Any exception
                    // is recorded to Crashlytics and the home stays open.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem serviceItem = menuItems.get(i);
                        if (action.equals(serviceItem.getCode())) {
                            // Same code list as the OPEN_SERVICE branch of onAction;
                            // change both together.
                            if (action.equalsIgnoreCase("FUNDTRF_INSTANT") || action.equalsIgnoreCase("FUNDTRF_OWNACC") || action.equalsIgnoreCase("FUNDTRF_PAYEE") || action.equalsIgnoreCase("MIRROR_LIST") || action.equalsIgnoreCase("FIXED_DEPOSIT") || action.equalsIgnoreCase("RECURRING_DEPOSIT") || action.equalsIgnoreCase("CHANGE_MPIN") || action.equalsIgnoreCase("CHANGE_PASSWORD")) {
                                Intent intent = new Intent(getActivity(),PostLanding.class);
                                intent.putExtra("OPEN", action);
                                intent.putExtra("TITLE", serviceItem.getTitle());
                                startActivityForResult(intent,AppConstants.REQUEST_POST_LANDING);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            // Offered only when setup is pending, the fingerprint flag is null or "0", and
            // BiometricManager.canAuthenticate() returns 0, which is BIOMETRIC_SUCCESS.
            if (AppState.biometricSetupPending && (getShowFingerprint(getContext()) == null || getShowFingerprint(getContext()).equalsIgnoreCase("0")) && androidx.biometric.BiometricManager.from(getActivity()).canAuthenticate() == 0) {
                // A getAddress() of "0", or a null key alias, shows the sheet at once without
                // opening the keystore.
                if(AppState.getAddress().equalsIgnoreCase("0")) {
                    showBiometricDialog();
                } else if(AppState.getKeyAlias()==null) {
                    showBiometricDialog();
                } else {
                    // Also offered when the Android Keystore has no key under the getKeyAlias()
                    // alias (getKey returns null). An existing key, or any keystore error, keeps
                    // the sheet hidden.
                    try {
                        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        // load(null) must be called before an AndroidKeyStore instance can be
                        // read.
                        keyStore.load(null);
                        PrivateKey key = (PrivateKey)keyStore.getKey(AppState.getKeyAlias(), null);
                        if(key==null)
                            showBiometricDialog();
                    } catch(Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> description) {
    }

    @Override
    public void onAction(String actionType, String actionValue) {
        if(AppState.getEmail().equalsIgnoreCase("Y")) {
            showSetMpinOnUi();
        } else if (actionType.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(actionValue);
        } else if (actionType.equalsIgnoreCase("OPEN_SERVICE")) {
            if(AppState.getEmail().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                buildMenuItems();
                try {
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem serviceItem = menuItems.get(i);
                        // The loop stops at the first exact code match, whether or not that code
                        // is in the launch list, so a matched code outside the list opens nothing.
                        if (actionValue.equals(serviceItem.getCode())) {
                            if (actionValue.equalsIgnoreCase("FUNDTRF_INSTANT") || actionValue.equalsIgnoreCase("FUNDTRF_OWNACC") || actionValue.equalsIgnoreCase("FUNDTRF_PAYEE") || actionValue.equalsIgnoreCase("MIRROR_LIST") || actionValue.equalsIgnoreCase("FIXED_DEPOSIT") || actionValue.equalsIgnoreCase("RECURRING_DEPOSIT") || actionValue.equalsIgnoreCase("CHANGE_MPIN") || actionValue.equalsIgnoreCase("CHANGE_PASSWORD")) {
                                Intent intent = new Intent(getActivity(),PostLanding.class);
                                intent.putExtra("OPEN", actionValue);
                                intent.putExtra("TITLE", serviceItem.getTitle());
                                startActivityForResult(intent,AppConstants.REQUEST_POST_LANDING);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        } else if (actionType.equalsIgnoreCase("REPEAT_DTL")) {
            repeatNickName = "";
            repeatFirstPart = "";
            repeatServiceCode = "";
            repeatSecondPart = "";
            // split takes a regex, so the bar is escaped. Trailing empty parts are dropped, so
            // "A|" yields one part and goes through whole as the nick name, and four or more parts
            // also fall to the whole-value case.
            String nickArray[] = actionValue.split("\\|");
            if(nickArray.length==2) {
                repeatFirstPart = nickArray[0];
                repeatServiceCode = nickArray[1];
            } else if(nickArray.length==3) {
                repeatFirstPart = nickArray[0];
                repeatServiceCode = nickArray[1];
                repeatSecondPart = nickArray[2];
            } else {
                repeatNickName = actionValue;
                repeatServiceCode = "";
            }
            // addRequestParams reads the fields just set when it handles this service code.
            callService("getRepeatTxnDtl");
        } else if (actionType.equalsIgnoreCase("OWNACTRF") || actionType.equalsIgnoreCase("TRF2LOAN")) {
            // Own-account and loan transfers share the FUNDTRF_OWNACC screen, and the raw action
            // value goes with them as PAYLOAD.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_OWNACC");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", actionValue);
            startActivityForResult(intent,AppConstants.REQUEST_POST_LANDING);
        } else if (actionType.equalsIgnoreCase("IMPSP2AQTRF") || actionType.equalsIgnoreCase("IMPSP2AQFTRF") || actionType.equalsIgnoreCase("NEFTQTRF") || actionType.equalsIgnoreCase("TPACQTRF") || actionType.equalsIgnoreCase("TPACLTRF")) {
            // These quick-transfer codes open FUNDTRF_INSTANT and the next group opens
            // FUNDTRF_PAYEE. Both pass the value as PAYLOAD and expect a REQUEST_POST_LANDING
            // result.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_INSTANT");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", actionValue);
            startActivityForResult(intent,AppConstants.REQUEST_POST_LANDING);
        } else if(actionType.equalsIgnoreCase("IMPSP2ATRF") || actionType.equalsIgnoreCase("IMPSP2AFTRF") || actionType.equalsIgnoreCase("NEFTTRF") || actionType.equalsIgnoreCase("RTGSTRF") || actionType.equalsIgnoreCase("TPACTRF") || actionType.equalsIgnoreCase("TPACLBTRF")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_PAYEE");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", actionValue);
            startActivityForResult(intent,AppConstants.REQUEST_POST_LANDING);
        } else if(actionType.equalsIgnoreCase("SCHEDULE_LIST")) {
            // SCHEDULE_LIST opens with no result, titled with the payee_list string.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "SCHEDULE_LIST");
            intent.putExtra("TITLE", getResources().getString(R.string.payee_list));
            startActivity(intent);
        }

    }

    /**
     * Opens a cancelable sheet filled from buildSubMenuItems(title), and a pick goes to
     * handleMenuAction. A title with no sub-entries still opens an empty sheet.
     */
    public final void showBottomMenu(String title) {
        MenuBottomSheet bottomSheet = new MenuBottomSheet(title);
        bottomSheet.items.addAll(buildSubMenuItems(title));
        bottomSheet.setMenuListener((bottomTitle,id,subTitle,image) -> {
            handleMenuAction(bottomTitle,id,subTitle,image);
        });
        bottomSheet.setCancelable(true);
        bottomSheet.show(getActivity().getSupportFragmentManager(), "SHOW_BOTTOM_MENU");
    }

    /**
     * The entries of a section's sheet: the codes this home opens from a notification or an
     * action (setupViews, onAction), under the grid entry they belong to.
     */
    public final List<ResponseData> buildSubMenuItems(String title) {
        // Titles other than the three below return an empty list.
        List<ResponseData> items = new ArrayList<>();
        if (title.equals("TRANSFER")) {
            items.add(new ResponseData("FUNDTRF_INSTANT", getString(R.string.lblQuickPayment), null, "", ""));
            items.add(new ResponseData("FUNDTRF_OWNACC", getString(R.string.own_account) + " " + getString(R.string.lblTransfer), null, "", ""));
            items.add(new ResponseData("FUNDTRF_PAYEE", getString(R.string.lblBeneficiary) + " " + getString(R.string.lblTransfer), null, "", ""));
            items.add(new ResponseData("MIRROR_LIST", getString(R.string.transactions), null, "", ""));
        } else if (title.equals("DEPOSIT")) {
            // Deposit entries carry "FD" or "RD" in the fourth constructor argument, which the
            // other entries leave empty.
            items.add(new ResponseData("FIXED_DEPOSIT", getString(R.string.fdlbl), null, "FD", ""));
            items.add(new ResponseData("RECURRING_DEPOSIT", getString(R.string.rdlbl), null, "RD", ""));
        } else if (title.equals("CHANGE_PIN")) {
            items.add(new ResponseData("CHANGE_MPIN", getString(R.string.lite_change_mpin), null, "", ""));
            items.add(new ResponseData("CHANGE_PASSWORD", getString(R.string.lite_change_password), null, "", ""));
        }
        return items;
    }

    /**
     * Launches PostLanding with the given id as OPEN and the subtitle as TITLE, expecting a
     * REQUEST_POST_LANDING result.
     */
    public void handleMenuAction(String bottomTitle, String id, String subTitle, String image) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", id);
        intent.putExtra("TITLE", subTitle);
        startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for setupViews, which builds the grid layout manager and the adapter with it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate before setupViews, which reads binding. attachToRoot is false because the
        // fragment framework adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.home_fragment_lite, container, false);
        setupViews();
        return binding.getRoot();
    }

    public final void callService(String serviceCode) {
        requestService(serviceCode);
    }

    @Override
    public void onClick(View v) {
        // Views whose ids have no case here do nothing on click.
        switch (v.getId()) {
            case R.id.search:
                Intent intentCls = new Intent(getActivity(), PostLanding.class);
                intentCls.putExtra("OPEN", "SEARCH");
                intentCls.putExtra("TITLE", getResources().getString(R.string.search));
                startActivity(intentCls);
                break;
            case R.id.notification:
                Intent intentNotification = new Intent(getActivity(), PostLanding.class);
                intentNotification.putExtra("OPEN", "NOTIFICATION");
                intentNotification.putExtra("TITLE", getResources().getString(R.string.notification));
                startActivity(intentNotification);
                break;
            case R.id.logout:
                showLogoutDialogOnUi("Do you want to LOGOUT from "+getResources().getString(R.string.app_name));
                break;
            case R.id.defaultProfile:
            // These four ids fall through to the same PROFILE screen.
            case R.id.profile:
            case R.id.welcomeMsg:
            case R.id.userName:
                Intent intentProfile = new Intent(getActivity(), PostLanding.class);
                intentProfile.putExtra("OPEN", "PROFILE");
                intentProfile.putExtra("TITLE", getResources().getString(R.string.profile));
                startActivity(intentProfile);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            requestHomeRepeatTxn();
        }

        if (AppState.homeRefreshPending) {
            AppState.homeRefreshPending = false;
            callService(SessionKeys.HOME_DATA_SERVICE);
        } else if(AppState.homeReloadPending) {
            AppState.homeReloadPending = false;
            callService(SessionKeys.HOME_DATA_SERVICE);
        } else if (isPendingRefresh) {
            isPendingRefresh = false;
            // Records the current time as the last sync without sending a request.
            AppState.lastSync = Calendar.getInstance();
        }
    }

    /**
     * Creates a new TokenStore on every call and keeps it in tokenStore for the registerToken
     * request. The sheet cannot be cancelled, so it closes only through onBiometricChoice.
     */
    public final void showBiometricDialog() {
        try {
            tokenStore = new TokenStore(getActivity());
            BiometricSheetFragment bottomSheet = new BiometricSheetFragment();
            bottomSheet.setListener((type, pkr) -> {
                onBiometricChoice(bottomSheet, type, pkr);
            });
            bottomSheet.setCancelable(false); // Disables cancel by tapping outside and back press
            bottomSheet.show(getActivity().getSupportFragmentManager(), "BIO_METRIC");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Static entry point used by BiometricCallback after a successful scan; it forwards to
     * callService.
     */
    public static void runAction(HomeFragment2 homeFragment2, String s) {
        homeFragment2.callService(s);
    }

    /**
     * Handles the sheet's listener result. An id of "BIO_METRIC" with role "1" starts a
     * fingerprint prompt, role "0" stores the decline, and anything else clears the pending flag.
     * Every branch dismisses the sheet.
     */
    private void onBiometricChoice(BiometricSheetFragment bottomSheet, String id, String role) {
        if(id.equalsIgnoreCase("BIO_METRIC") && role.equalsIgnoreCase("1")) {
            try {
                // Main-thread executor, so BiometricCallback runs on the UI thread, where it can
                // show a toast and start a request.
                executor = ContextCompat.getMainExecutor(GlobalApp.appContext);
                BiometricCallback callback = new BiometricCallback(this);
                biometricPrompt = new BiometricPrompt(this, executor, callback);
                promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Touch ID for " + getResources().getString(R.string.app_name))
                        .setSubtitle("Place your finger on the fingerprint scanner to enable Biometric Login")
                        .setNegativeButtonText("Cancel")
                        .build();

                biometricPrompt.authenticate(promptInfo);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // Dismissed even if building or starting the prompt threw, so the non-cancelable sheet
            // does not stay open.
            bottomSheet.dismiss();
        } else if(id.equalsIgnoreCase("BIO_METRIC") && role.equalsIgnoreCase("0")) {
            if (getContext() != null) {
                // Stores "1"; setupViews offers the sheet only while getShowFingerprint is null or
                // "0".
                saveFingerprintFlag(getContext(), "1");
            }
            // Cleared without registering a token, so no registerToken request goes out.
            AppState.biometricSetupPending = false;
            bottomSheet.dismiss();
        } else {
            AppState.biometricSetupPending = false;
            bottomSheet.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCodeFromBack, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCodeFromBack, resultCode, returnedIntent);
        if(resultCode == RESULT_OK && requestCodeFromBack == requestCode) {
            // DATA must hold a decimal integer string; otherwise Integer.parseInt throws
            // NumberFormatException, and a missing extra gives null, which also throws.
            int res  = Integer.parseInt(returnedIntent.getStringExtra("DATA"));
            if (requestCodeFromBack == AppConstants.REQUEST_POST_LANDING && resultCode == RESULT_OK) {
                // A NEXT of HOME_LAND runs the repeat-transaction fetch once if it is pending, and
                // FUND_LAND posts a sticky FUND navigation event.
                if (returnedIntent.hasExtra("NEXT") && returnedIntent.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    if(AppState.repeatTxnPending) {
                        AppState.repeatTxnPending = false;
                        callService("getHomeRepeatTxn");
                    }
                } else if (returnedIntent.hasExtra("NEXT") && returnedIntent.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                    EventBus.getDefault().postSticky(new NavigationEvent("FUND"));
                }
            }
        }
    }
}

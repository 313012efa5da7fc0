/*
 * Holds the app's session, customer, device and display state in public static fields, one shared
 * copy for all code. Class loading runs field initializers and the static block in textual order.
 * The block sets security, feature and endpoint defaults and reads the key, secret and server
 * address from system properties, and fields declared after it copy some of those values once.
 * Server replies go in through setters and come back through getters. Many of these are several
 * names for one field, so a write under one name shows under all of them. shareFonts fills the
 * typeface aliases once the base fonts are set.
 */
package com.jalnolin;

import android.graphics.Typeface;

import java.io.InputStream;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.security.cert.X509Certificate;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Every member is static and no method keeps instance state, so a value stored here lasts for the
 * whole process until something overwrites it.
 */
public class AppState {
    /**
     * The JSONArray and JSONObject fields start null and stay null until a setter or a direct
     * assignment fills them. No getter in this class substitutes an empty list or object, so
     * readers must handle null themselves.
     */
    public static JSONArray accountList;
    public static JSONArray beneficiaryList;
    public static JSONArray billerList;
    public static JSONArray branchList;
    public static byte[] encryptionKey;
    public static JSONArray cardList;
    public static JSONArray depositList;
    public static JSONArray favoriteList;
    public static JSONArray historyList;
    public static JSONArray limitList;
    public static JSONArray loanList;
    public static JSONArray menuList;
    public static JSONArray noticeList;
    public static JSONArray offerList;
    public static JSONArray payeeList;
    public static JSONObject accountObject;
    public static JSONArray promotionList;
    public static JSONArray rateList;
    public static JSONObject bankObject;
    public static JSONArray reportList;
    public static JSONArray requestList;
    public static JSONObject contactObject;
    public static JSONArray statementList;
    public static JSONArray transactionList;
    /**
     * String fields with an "" initializer read as empty text before any setter runs. Those
     * without one, such as selectedMenu and sessionFlag, read as null.
     */
    public static String selectedAccount = "";
    public static JSONArray alertList;
    public static String selectedMenu;
    public static JSONArray chequeList;
    public static int pageSize = 10;
    public static JSONArray debitCardList;
    /**
     * loggedIn starts false and setLoggedIn writes it. isLoggedIn, isSessionActive,
     * isSessionValid, hasActiveSession and isFlagM all return it, while the separate sessionActive
     * field is not read by any of them.
     */
    public static boolean loggedIn;
    public static Calendar sessionStart;
    public static String otpValue = "";
    public static String loginFlag = "N";
    public static Object selectedItem;
    public static JSONArray accountTypes;
    public static JSONArray bankList;
    /**
     * regularFont, boldFont, lightFont, mediumFont, italicFont, semiBoldFont and thinFont are
     * separate from the fontRegular-style fields that shareFonts reads. No method in this class
     * assigns them.
     */
    public static Typeface regularFont;
    public static JSONArray categoryList;
    public static Typeface boldFont;
    public static JSONArray chargeList;
    public static Typeface lightFont;
    public static JSONArray mandateList;
    public static Typeface mediumFont;
    public static Object appContext;
    public static Typeface italicFont;
    public static JSONObject extraObject;
    public static Typeface semiBoldFont;
    public static JSONObject menuObject;
    public static Typeface thinFont;
    public static String referenceNumber = "";
    public static JSONObject profileObject;
    public static JSONArray pendingTransfers;
    public static JSONObject profileInfo;
    public static JSONArray reminderList;
    public static JSONArray scheduleList;
    public static boolean sessionActive;
    public static JSONArray stateList;
    public static JSONArray tokenList;
    public static JSONObject settingsInfo;
    /**
     * One AppModel object is created at class load. accountData, homeSettings, session,
     * setSettings and store are initialized to this same reference, so they read the same data
     * until one of those fields is reassigned.
     */
    public static AppModel model = new AppModel();
    /**
     * These three lists are the same objects as pendingRequests, pendingAlerts and pendingNotices
     * further down. Adding to a list under either name changes both, but assigning a new list to
     * one name breaks the link.
     */
    public static ArrayList<Payee> catalogItems = new ArrayList<>();
    public static ArrayList<TransactionRecord> transactionRecords = new ArrayList<>();
    public static ArrayList<AccountDetails> accountDetailsList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> entries = new ArrayList<>();
    public static byte[] ivBytes = null;
    public static boolean otpVerified = false;
    public static boolean mpinSet = false;
    public static boolean biometricEnabled = false;
    public static boolean rooted = false;
    public static boolean debuggable = false;
    public static boolean firstLaunch = true;
    public static boolean showBalance = true;
    public static boolean balanceLoaded = false;
    public static boolean profileLoaded = false;
    public static boolean accountsLoaded = false;
    public static boolean menuLoaded = false;
    public static boolean registered = false;
    public static String customerName = "";
    public static String mobileNumber = "";
    public static String accountNumber = "";
    public static String email = "";
    public static String userId = "";
    /**
     * versionType and channelType start as "1". setVersionType and setChannelType replace them,
     * and getVersionType and getChannelType return whatever was last stored.
     */
    public static String versionType = "1";
    public static String channelType = "1";
    public static String imei = "";
    public static String androidId = "";
    public static String mpinSetupFlag = "";
    public static String simNumber = "";
    public static String deviceToken = "";
    public static String latitude = "0.0";
    public static String longitude = "0.0";
    public static String defaultAccountNumber = "";
    public static String cardNumber = "";
    public static String cityName = "";
    public static String countryName = "";
    public static String ifscCode = "";
    public static String mpinHint = "";
    public static String pincode = "";
    public static String branchCode = "";
    public static String firstName = "";
    public static String lastName = "";
    public static String dateOfBirth = "";
    public static String gender = "";
    public static String address = "";
    public static String city = "";
    public static String state = "";
    public static String country = "";
    public static String panNumber = "";
    public static String aadhaarNumber = "";
    public static String nomineeName = "";
    public static String accountType = "";
    public static String accountStatus = "";
    public static String branchAddress = "";
    public static String bankName = "";
    public static String customerId = "";
    public static String mobileOperator = "";
    public static String appVersion = "";
    public static String osVersion = "";
    public static String deviceModel = "";
    public static String deviceMake = "";
    public static String lastLogin = "";
    public static String loginTime = "";
    public static String transactionId = "";
    public static String transactionDate = "";
    public static String transactionAmount = "";
    public static String transactionRemarks = "";
    public static boolean upiEnabled = false;
    public static boolean upiRegistered = false;
    public static boolean simVerified = false;
    public static boolean locationEnabled = false;
    public static boolean permissionsGranted = false;
    public static boolean updateAvailable = false;
    public static boolean forceUpdate = false;
    public static String beneficiaryName = "";
    public static String beneficiaryAccount = "";
    public static String beneficiaryIfsc = "";
    public static String beneficiaryMobile = "";
    public static String upiId = "";
    public static String branchName = "";
    public static boolean networkAvailable = false;
    public static boolean emulator = false;
    public static boolean developerMode = false;
    public static int selectedIndex = 0;
    public static String platform = "ANDROID";
    public static boolean showTips = true;
    public static String vpa = "";
    public static String merchantName = "";
    public static String merchantId = "";
    public static boolean darkMode = false;
    public static String billerId = "";
    public static String billerName = "";
    public static String billAmount = "";
    public static boolean soundEnabled = true;
    public static AppHelper helper = new AppHelper();
    public static String serverHost;
    /**
     * publicKey is filled lazily by getPublicKey from a system property and then kept.
     * serverPublicKey is a separate field that the static block sets to null and that no method in
     * this class assigns.
     */
    public static RSAPublicKey publicKey;
    public static RSAPublicKey serverPublicKey;
    public static String appCode;
    public static X509Certificate[] serverCertificates;
    /**
     * certificatePinned is a boxed Boolean that the static block sets to FALSE. Unboxing it after
     * null has been stored in it would throw NullPointerException.
     */
    public static Boolean certificatePinned;
    public static String authFailedMessage;
    public static boolean serverVerified;
    public static byte[] keyBytes;
    /**
     * keyString is the text returned by getAesKey, getPinKey and getEncryptionKey. keyBytes holds
     * its bytes as computed once in the static block, so reassigning keyString later leaves
     * keyBytes with the old bytes.
     */
    public static String keyString;
    public static String sessionId;
    public static String authToken;
    public static String baseUrl;
    public static String appSecret;
    public static String encryptedKey;
    public static String encryptedData;
    public static String sessionKey;
    public static String requestData;
    public static String responseData;
    public static InputStream certificateStream;
    public static boolean fundTransferEnabled;
    public static boolean billPayEnabled;
    public static boolean rechargeEnabled;
    public static boolean upiPayEnabled;
    public static boolean statementEnabled;
    public static boolean chequeEnabled;
    public static boolean cardEnabled;
    public static boolean depositEnabled;
    public static boolean loanEnabled;
    public static boolean insuranceEnabled;
    public static boolean investmentEnabled;
    public static boolean taxEnabled;
    public static boolean donationEnabled;
    public static boolean offersEnabled;
    public static String statusMessage;
    public static boolean qrEnabled;
    public static boolean nfcEnabled;
    public static boolean impsEnabled;
    public static boolean rtgsEnabled;
    public static boolean neftEnabled;
    public static boolean ownTransferEnabled;
    public static boolean beneficiaryEnabled;
    public static boolean mandateEnabled;
    public static boolean reminderEnabled;
    public static boolean scheduleEnabled;
    public static boolean alertsEnabled;
    public static boolean feedbackEnabled;
    public static boolean locatorEnabled;
    public static boolean contactEnabled;
    public static boolean faqEnabled;
    public static boolean profileEnabled;
    public static boolean settingsEnabled;
    public static boolean socialSecurityEnabled;
    public static boolean shareEnabled;
    public static boolean chatEnabled;
    public static boolean walletEnabled;
    public static String pendingAction;
    public static String storeUrl;
    public static String websiteUrl;
    public static String policyUrl;
    public static String homeUrl;
    /**
     * retryCount gets its value in the static block. retryLimit further down is a separate field
     * with its own default, and neither one sets the other.
     */
    public static int retryCount;

    // Defaults for security, feature switches and server/store endpoints
    static {
        // The block runs once at class load, after the initializers of the fields declared above
        // it and before those declared below it. That order is why authError and playStoreUrl
        // further down see the values set here.
        serverHost = "";
        publicKey = null;
        serverPublicKey = null;
        appCode = "";
        serverCertificates = null;
        certificatePinned = Boolean.FALSE;
        // authError, declared further down, copies this text when its initializer runs after this
        // block. Later changes to authFailedMessage do not reach it.
        authFailedMessage = "Server authentication failed,Please install latest app from store.";
        serverVerified = false;
        // keyBytes and keyString come from the same setting, the key the bank shares, given with
        // -Djkbmpay.pinKey=... rather than kept in the code. getBytes() with no argument uses the
        // platform default charset, so non-ASCII text could give different bytes on different
        // defaults. For ASCII text each character gives one byte, so 16 characters give 16 bytes.
        keyString = System.getProperty("jkbmpay.pinKey", "");
        keyBytes = keyString.getBytes();
        sessionId = "";
        authToken = "";
        baseUrl = "";
        appSecret = "";
        encryptedKey = null;
        encryptedData = null;
        sessionKey = "";
        requestData = "";
        responseData = "";
        certificateStream = null;
        // The feature switches are public and not final, so any code may flip one at run time. The
        // values here are only the defaults at start.
        fundTransferEnabled = true;
        billPayEnabled = true;
        rechargeEnabled = true;
        upiPayEnabled = true;
        statementEnabled = true;
        chequeEnabled = true;
        cardEnabled = true;
        depositEnabled = true;
        loanEnabled = true;
        insuranceEnabled = true;
        investmentEnabled = true;
        taxEnabled = false;
        donationEnabled = false;
        offersEnabled = true;
        statusMessage = "";
        qrEnabled = true;
        nfcEnabled = false;
        impsEnabled = true;
        rtgsEnabled = false;
        neftEnabled = true;
        ownTransferEnabled = true;
        beneficiaryEnabled = true;
        mandateEnabled = true;
        reminderEnabled = true;
        scheduleEnabled = true;
        alertsEnabled = true;
        feedbackEnabled = true;
        locatorEnabled = true;
        contactEnabled = true;
        faqEnabled = true;
        profileEnabled = true;
        settingsEnabled = true;
        socialSecurityEnabled = false;
        shareEnabled = true;
        chatEnabled = false;
        walletEnabled = false;
        pendingAction = "";
        storeUrl = "market://details?id=com.example.wallet";
        websiteUrl = "https://www.bank.example/";
        policyUrl = "https://www.bank.example/transactions/services/pay_policy.html";
        homeUrl = "https://www.bank.example/";
        retryCount = 2;
        // appSecret, appCode, baseUrl and serverHost were set to "" above. These later lines
        // replace those values, so change them here, not in the earlier lines. The app secret is
        // a setting the bank shares, given with -Djkbmpay.appSecret=....
        appSecret = System.getProperty("jkbmpay.appSecret", "");
        // appCode and serverHost have no system-property override here, unlike appSecret and
        // baseUrl, so their values come only from these lines.
        appCode = "walletApp";
        baseUrl = "https://mobile.bank.example/ReachMB/";
        serverHost = "mobile.bank.example";
        // A test or a local setup points the app at another server with -Djkbmpay.baseUrl=...
        baseUrl = System.getProperty("jkbmpay.baseUrl", baseUrl);
        fundTransferEnabled = true;
    }

    /**
     * The plain accessors from here on each read or write one static field without any check. null
     * is stored as given, and a setter keeps the caller's reference, so later changes to a passed
     * JSONArray show through every getter of that field.
     */
    public static String getUserId() {
        return userId;
    }

    public static void setHistoryList(JSONArray array) {
        historyList = array;
    }

    public static void setLimitList(JSONArray array) {
        limitList = array;
    }

    public static String getMobileNumber() {
        return mobileNumber;
    }

    public static void setBranchList(JSONArray array) {
        branchList = array;
    }

    public static void setCardList(JSONArray array) {
        cardList = array;
    }

    public static Object getSelectedItem() {
        return selectedItem;
    }

    public static void setRequestList(JSONArray array) {
        requestList = array;
    }

    public static void setImei(String s) {
        imei = s;
    }

    public static JSONArray getMenuList() {
        return menuList;
    }

    public static void setBankObject(JSONObject object) {
        bankObject = object;
    }

    public static void setMandateList(JSONArray mandateList) {
        // The parameter has the field's name, so the AppState prefix is needed. Without it the
        // line would assign the parameter to itself and leave the field unchanged. The other
        // setters that use the prefix follow the same rule.
        AppState.mandateList = mandateList;
    }

    public static JSONObject getProfileInfo() {
        return profileInfo;
    }

    public static void setStatementList(JSONArray array) {
        statementList = array;
    }

    public static void setAccountNumber(String s) {
        accountNumber = s;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static void setBranchName(String branchName) {
        AppState.branchName = branchName;
    }

    public static void setEmail(String s) {
        email = s;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static void setCityName(String cityName) {
        AppState.cityName = cityName;
    }

    public static void setTransactionList(JSONArray array) {
        transactionList = array;
    }

    public static JSONObject getAccountObject() {
        return accountObject;
    }

    public static void setRateList(JSONArray array) {
        rateList = array;
    }

    public static void setAlertList(JSONArray alertList) {
        AppState.alertList = alertList;
    }

    public static JSONArray getLoanList() {
        return loanList;
    }

    public static void setBeneficiaryList(JSONArray array) {
        beneficiaryList = array;
    }

    public static JSONObject getProfileObject() {
        return profileObject;
    }

    public static void setPendingTransfers(JSONArray pendingTransfers) {
        AppState.pendingTransfers = pendingTransfers;
    }

    public static JSONArray getPayeeList() {
        return payeeList;
    }

    public static void setChargeList(JSONArray chargeList) {
        AppState.chargeList = chargeList;
    }

    public static JSONArray getScheduleList() {
        return scheduleList;
    }

    public static void setBankList(JSONArray bankList) {
        AppState.bankList = bankList;
    }

    public static JSONArray getPromotionList() {
        return promotionList;
    }

    public static void setCategoryList(JSONArray categoryList) {
        AppState.categoryList = categoryList;
    }

    public static String getCustomerName() {
        return customerName;
    }

    public static void setSettingsInfo(JSONObject settingsInfo) {
        AppState.settingsInfo = settingsInfo;
    }

    public static JSONArray getDebitCardList() {
        return debitCardList;
    }

    public static void setTokenList(JSONArray tokenList) {
        AppState.tokenList = tokenList;
    }

    public static JSONArray getChequeList() {
        return chequeList;
    }

    public static void setMenuObject(JSONObject menuObject) {
        AppState.menuObject = menuObject;
    }

    public static JSONObject getContactObject() {
        return contactObject;
    }

    public static void setDeviceToken(String s) {
        deviceToken = s;
    }

    public static JSONArray getFavoriteList() {
        return favoriteList;
    }

    public static void setSimNumber(String s) {
        simNumber = s;
    }

    public static String getVersionType() {
        return versionType;
    }

    public static void setReminderList(JSONArray reminderList) {
        AppState.reminderList = reminderList;
    }

    /**
     * getIpAddress and setIpAddress read and write defaultAccountNumber. That is the same field
     * used by setDefaultAccountNumber and getDefaultAccountNumber, so a value stored through
     * either pair is returned by both.
     */
    public static String getIpAddress() {
        return defaultAccountNumber;
    }

    public static void setCountryName(String countryName) {
        AppState.countryName = countryName;
    }

    public static String getMpinSetupFlag() {
        return mpinSetupFlag;
    }

    public static void setCardNumber(String cardNumber) {
        AppState.cardNumber = cardNumber;
    }

    public static JSONArray getReportList() {
        return reportList;
    }

    public static void setUserId(String s) {
        userId = s;
    }

    public static String getMpinHint() {
        return mpinHint;
    }

    public static void setMobileNumber(String s) {
        mobileNumber = s;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSelectedItem(Object selectedItem) {
        AppState.selectedItem = selectedItem;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static void setMenuList(JSONArray array) {
        menuList = array;
    }

    public static String getIfscCode() {
        return ifscCode;
    }

    public static void setProfileInfo(JSONObject profileInfo) {
        AppState.profileInfo = profileInfo;
    }

    public static Object getAppContext() {
        return appContext;
    }

    public static String getPincode() {
        return pincode;
    }

    public static void setLongitude(String longitude) {
        AppState.longitude = longitude;
    }

    public static JSONArray getStateList() {
        return stateList;
    }

    public static JSONArray getAccountList() {
        return accountList;
    }

    public static void setLatitude(String s) {
        latitude = s;
    }

    public static String getChannelType() {
        return channelType;
    }

    public static JSONArray getDepositList() {
        return depositList;
    }

    public static void setAccountObject(JSONObject object) {
        accountObject = object;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static String getBranchCode() {
        return branchCode;
    }

    public static void setLoanList(JSONArray array) {
        loanList = array;
    }

    public static JSONArray getAccountTypes() {
        return accountTypes;
    }

    public static JSONArray getBillerList() {
        return billerList;
    }

    public static void setProfileObject(JSONObject profileObject) {
        AppState.profileObject = profileObject;
    }

    public static JSONArray getNoticeList() {
        return noticeList;
    }

    public static JSONArray getLimitList() {
        return limitList;
    }

    public static void setScheduleList(JSONArray scheduleList) {
        AppState.scheduleList = scheduleList;
    }

    public static JSONObject getExtraObject() {
        return extraObject;
    }

    public static JSONArray getCardList() {
        return cardList;
    }

    public static void setPromotionList(JSONArray array) {
        promotionList = array;
    }

    public static JSONArray getOfferList() {
        return offerList;
    }

    public static String getImei() {
        return imei;
    }

    public static void setCustomerName(String s) {
        customerName = s;
    }

    public static JSONArray getHistoryList() {
        return historyList;
    }

    public static JSONArray getMandateList() {
        return mandateList;
    }

    public static void setDebitCardList(JSONArray debitCardList) {
        AppState.debitCardList = debitCardList;
    }

    public static JSONArray getBranchList() {
        return branchList;
    }

    public static String getAccountNumber() {
        return accountNumber;
    }

    public static void setChequeList(JSONArray chequeList) {
        AppState.chequeList = chequeList;
    }

    public static JSONArray getRequestList() {
        return requestList;
    }

    public static String getEmail() {
        return email;
    }

    public static void setContactObject(JSONObject object) {
        contactObject = object;
    }

    public static JSONObject getBankObject() {
        return bankObject;
    }

    public static JSONArray getTransactionList() {
        return transactionList;
    }

    public static void setFavoriteList(JSONArray array) {
        favoriteList = array;
    }

    public static JSONArray getStatementList() {
        return statementList;
    }

    public static JSONArray getAlertList() {
        return alertList;
    }

    public static void setVersionType(String s) {
        versionType = s;
    }

    public static String getBranchName() {
        return branchName;
    }

    public static boolean isDeveloperMode() {
        return developerMode;
    }

    public static void setIpAddress(String ipAddress) {
        AppState.defaultAccountNumber = ipAddress;
    }

    public static String getCityName() {
        return cityName;
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void setMpinSetupFlag(String s) {
        mpinSetupFlag = s;
    }

    public static JSONArray getRateList() {
        return rateList;
    }

    public static boolean isEmulator() {
        return emulator;
    }

    public static void setReportList(JSONArray array) {
        reportList = array;
    }

    public static JSONArray getBeneficiaryList() {
        return beneficiaryList;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static void setMpinHint(String mpinHint) {
        AppState.mpinHint = mpinHint;
    }

    public static JSONArray getPendingTransfers() {
        return pendingTransfers;
    }

    public static void setAppContext(Object appContext) {
        AppState.appContext = appContext;
    }

    public static void setSessionId(String sessionId) {
        AppState.sessionId = sessionId;
    }

    public static JSONObject getSettingsInfo() {
        return settingsInfo;
    }

    public static void setStateList(JSONArray stateList) {
        AppState.stateList = stateList;
    }

    public static void setAndroidId(String s) {
        androidId = s;
    }

    public static JSONArray getTokenList() {
        return tokenList;
    }

    public static void setChannelType(String s) {
        channelType = s;
    }

    public static void setIfscCode(String ifscCode) {
        AppState.ifscCode = ifscCode;
    }

    public static JSONObject getMenuObject() {
        return menuObject;
    }

    public static void setAuthToken(String authToken) {
        AppState.authToken = authToken;
    }

    public static void setPincode(String pincode) {
        AppState.pincode = pincode;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setAccountTypes(JSONArray accountTypes) {
        AppState.accountTypes = accountTypes;
    }

    public static void setAccountList(JSONArray array) {
        accountList = array;
    }

    public static String getSimNumber() {
        return simNumber;
    }

    public static void setNoticeList(JSONArray array) {
        noticeList = array;
    }

    public static void setDepositList(JSONArray array) {
        // This writes depositoryList, not depositList, so getDepositList does not return the array
        // passed here, but getHistoryReport does. storeDepositList, setDepList and
        // setDepositoryList write the same field, and no method in this class assigns depositList.
        depositoryList = array;
    }

    public static JSONArray getReminderList() {
        return reminderList;
    }

    public static void setExtraObject(JSONObject extraObject) {
        AppState.extraObject = extraObject;
    }

    public static void setBranchCode(String branchCode) {
        AppState.branchCode = branchCode;
    }

    public static String getCountryName() {
        return countryName;
    }

    public static void setOfferList(JSONArray array) {
        offerList = array;
    }

    public static void setRegistered(boolean registered) {
        AppState.registered = registered;
    }

    public static String getCardNumber() {
        return cardNumber;
    }

    public static void setNetworkAvailable(boolean networkAvailable) {
        AppState.networkAvailable = networkAvailable;
    }

    public static void setBillerList(JSONArray array) {
        billerList = array;
    }

    // ---- Members the screens read and write (added with the start of the app) ----

    /**
     * FLAG_SECURE on every screen and dialog. The other names below read the same setting.
     */
    public static boolean secureScreen = true;
    /**
     * KEYALIAS and KEYSTORE are fields distinct from keyAlias and keyStore below. getKeyAlias
     * reads keyAlias only, and none of the four gets a value in this class.
     */
    public static String KEYALIAS;
    public static String KEYSTORE;
    public static boolean aadhaarAvailable;
    public static AppModel accountData = model;
    public static boolean actionCompleted;
    public static boolean addressAvailable;
    public static String addressCategory = "";
    public static String apiVersion = "";
    public static String appBuild = "";
    public static String appMode = "";
    public static String authError = authFailedMessage;
    public static String bankAddress = "";
    public static String batteryLevel = "";
    public static boolean billerAdded;
    public static boolean biometricSetupPending;
    /**
     * Each secure-screen alias copies secureScreen once, when its initializer runs. Setting
     * secureScreen later leaves blockScreenCapture, blockScreenshots, flagT2, secureDialogs (the
     * field isSecureDialogs returns), isSecureScreen and the rest at the old value. An alias
     * changes only when it is assigned itself.
     */
    public static boolean blockScreenCapture = secureScreen;
    public static boolean blockScreenshots = secureScreen;
    public static String buildTag = "";
    public static boolean cacheReady;
    public static String cachedAccount = "";
    public static String cachedBranch = "";
    public static String cachedCard = "";
    public static String cachedPin = "";
    public static String cachedUser = "";
    public static boolean cardClosureEnabled;
    public static boolean cardlessCashEnabled;
    public static String carrier = "";
    /**
     * certificatePinningFailed and networkOk are boxed Booleans that start as FALSE. isNetworkOk
     * guards against null, but direct unboxing of either field after null has been stored would
     * throw.
     */
    public static Boolean certificatePinningFailed = Boolean.FALSE;
    public static String chargingState = "";
    public static String cityCode = "";
    public static boolean closeRequested;
    public static boolean confirmationCompleted;
    public static boolean creditCardPaymentEnabled;
    public static String currentAddress = "";
    public static String debugNote = "";
    public static String dematBannerAvl = "";
    public static String dematPan = "";
    public static String dematRefNum = "";
    public static String density = "";
    public static String drivingLicenseId = "";
    public static String emptyText = "";
    public static boolean finishRequested;
    public static boolean provisionalCertificateOffered;
    /**
     * Set by a transaction's result for the home screens: sessionDataStale and homeDataStale refresh the home data on
     * resume (getHomeBanner), transactionListsStale reloads the repeat transactions; dueBillsRequestPending lets the bill poll ask
     * for the due bills once.
     */
    public static boolean transactionListsStale;
    public static boolean taxPayOffered;
    public static boolean sessionDataStale;
    public static boolean flagD;
    public static boolean upiOffered;
    public static boolean homeDataStale;
    public static boolean flagF;
    public static boolean carLoanOffered;
    public static boolean returnToLandingPending;
    public static boolean voiceBoxOffered;
    public static boolean interestCertificateOffered;
    public static boolean tdsCertificateOffered;
    public static boolean dueBillsRequestPending;
    public static boolean pmsbyOffered;
    public static boolean flagT2 = secureScreen;
    public static boolean secureDialogs = secureScreen;
    public static boolean fraudReportOffered;
    public static boolean ckycOffered;
    public static boolean smsAlertsOffered;
    public static boolean preApprovedLoanOffered;
    public static String fontScale = "";
    public static String forexPan = "";
    public static String forexSolId = "";
    public static boolean form15ghEnabled;
    public static boolean goHomeOnCancel;
    public static boolean goHomeOnReturn;
    public static String hashValue = "";
    public static boolean homeRefreshPending;
    public static boolean homeReloadPending;
    public static AppModel homeSettings = model;
    public static String ibLoginStatus = "";
    public static String ibRegStatus = "";
    public static String ibTxnStatus = "";
    public static String ibUserName = "";
    public static boolean insecureWifiWarned;
    public static boolean isSecureScreen = secureScreen;
    public static String keyAlias;
    public static String keyStore;
    public static String kycAddress = "";
    public static String kycFatherName = "";
    public static String kycMotherName = "";
    public static String kycNewDetails = "";
    public static String kycNewValue = "";
    public static String kycOldAadhar = "";
    public static String kycOldDataRefNum = "";
    public static String kycOldDl = "";
    public static String kycOldPan = "";
    public static String kycOldVoterId = "";
    public static String kycSpouseName = "";
    public static String language = "";
    /**
     * lastActivityTime and lastSync have no initializer and stay null until assigned, like
     * sessionStart above. Any code that reads them must allow for null before the first
     * assignment.
     */
    public static Calendar lastActivityTime;
    public static String lastError = "";
    public static String lastResponse = "";
    public static Calendar lastSync;
    public static boolean lastTransactionSuccessful;
    public static boolean licenseAvailable;
    public static String licenseExpiryDate = "";
    public static boolean limitUpdated;
    public static boolean limitsUpdated;
    public static boolean loaded;
    public static String locale = "";
    public static boolean lockerEnabled;
    public static String loginMode = "";
    public static boolean navigateHome;
    public static Boolean networkOk = Boolean.FALSE;
    public static String networkType = "";
    public static boolean nomineeEnabled;
    public static String noteText = "";
    public static String notificationCount = "";
    public static String npsFlag = "";
    public static boolean openScanPayOnStart;
    public static String orientation = "";
    public static boolean panAvailable;
    public static boolean paymentCompleted;
    public static boolean pddBillPayEnabled;
    public static ArrayList<TransactionRecord> pendingAlerts = transactionRecords;
    public static ArrayList<AccountDetails> pendingNotices = accountDetailsList;
    public static ArrayList<Payee> pendingRequests = catalogItems;
    public static int pinLength = 1;
    public static String playStoreUrl = storeUrl;
    public static boolean preventScreenCapture = secureScreen;
    public static byte[] rawBytes;
    public static byte[] rawKey;
    public static boolean refreshAccountList;
    public static boolean refreshAccounts;
    public static boolean refreshAccountsNeeded;
    public static boolean refreshAfterResult;
    public static boolean refreshAfterTransaction;
    public static boolean refreshAfterTxn;
    public static boolean refreshBalance;
    public static boolean refreshBalances;
    public static boolean refreshBillers;
    public static boolean refreshDashboard;
    public static boolean refreshHistoryNeeded;
    public static boolean refreshNeeded;
    public static boolean refreshOnResume;
    public static boolean refreshPending;
    public static boolean refreshRequired;
    public static String releaseTag = "";
    public static boolean reloadAccounts;
    public static boolean reloadAfterResult;
    public static boolean reloadAfterTransaction;
    public static boolean reloadAfterTxn;
    public static boolean reloadBalances;
    public static boolean reloadOnResume;
    public static boolean reloadStatements;
    public static boolean repeatTxnPending;
    public static boolean resultPending;
    public static boolean resultPosted;
    public static boolean resultShown;
    public static int retryLimit = 5;
    public static boolean returnHomePending;
    public static boolean returnHomeRequested;
    public static boolean revokeChequeEnabled;
    public static String saltValue = "";
    public static String screenSize = "";
    public static boolean secureFlag = secureScreen;
    public static boolean secureScreenEnabled = secureScreen;
    public static boolean secureScreens = secureScreen;
    public static boolean secureWindow = secureScreen;
    public static AppModel session = model;
    public static AppModel setSettings = model;
    public static String setUserLabel = "";
    public static boolean showRepeatTxn;
    public static String stateCode = "";
    public static String stateName = "";
    public static String statusFlag = "";
    public static String timezone = "";
    public static boolean tokenRegistrationPending;
    public static boolean transactionCompleted;
    public static boolean transactionConfirmed;
    public static boolean transactionDone;
    public static boolean transactionFinished;
    public static boolean transactionPosted;
    public static boolean transactionResultPosted;
    public static boolean transactionResultShown;
    public static boolean transactionSucceeded;
    public static boolean transactionSuccessful;
    public static boolean transactionUpdated;
    public static boolean txnCompleted;
    public static boolean txnConfirmed;
    public static boolean txnResultShown;
    public static boolean txnSucceeded;
    public static boolean updateAfterResult;
    public static boolean updateRequired;
    public static boolean useNewCreditCard;
    public static boolean virtualAtmEnabled;
    public static String voterId = "";
    public static boolean voterIdAvailable;
    /**
     * Typefaces under the names the screens use. CommonActivity.applyLanguage loads the six base
     * fonts (fontBold, fontMedium, fontLight, fontMedium2, fontRegular, fontMedium3) and then
     * shareFonts() hands each other name the base font it stands for.
     */
    public static Typeface actionFont;
    public static Typeface activateTypeface;
    public static Typeface amountFont;
    public static Typeface amountTypeface;
    public static Typeface amountWordsTypeface;
    public static Typeface appTypeface;
    public static Typeface balanceFont;
    public static Typeface balanceLabelTypeface;
    public static Typeface balanceTypeface;
    public static Typeface beneficiaries;
    public static Typeface bodyFont;
    public static Typeface bodyTypeface;
    public static Typeface boldTypeface;
    public static Typeface buttonFont;
    public static Typeface buttonTypeface;
    public static Typeface captionTypeface;
    public static Typeface cardTitleTypeface;
    public static Typeface cardTypeface;
    public static Typeface contentTypeface;
    public static Typeface controlTypeface;
    public static Typeface currencyFont;
    public static Typeface currencyTypeface;
    public static Typeface dataTypeface;
    public static Typeface dateFont;
    public static Typeface defaultTypeface;
    public static Typeface detailTypeface;
    public static Typeface explanationTypeface;
    public static Typeface fieldFont;
    public static Typeface fieldTypeface;
    public static Typeface fontBody;
    public static Typeface fontBold;
    public static Typeface fontButton;
    public static Typeface fontHeading;
    public static Typeface fontLabel;
    public static Typeface fontLight;
    public static Typeface fontLight2;
    public static Typeface fontLink;
    public static Typeface fontMedium;
    public static Typeface fontMedium2;
    public static Typeface fontMedium3;
    public static Typeface fontRegular;
    public static Typeface fontRupee;
    public static Typeface fontSemiBold;
    public static Typeface fontShare;
    public static Typeface fontSmall;
    public static Typeface fontTitle;
    public static Typeface fontValue;
    public static Typeface headerTypeface;
    public static Typeface headingFont;
    public static Typeface headingTypeface;
    public static Typeface hintFont;
    public static Typeface historyItems;
    public static Typeface iconTypeface;
    public static Typeface inputTypeface;
    public static Typeface itemTypeface;
    public static Typeface keyTypeface;
    public static Typeface labelFont;
    public static Typeface labelTypeface;
    public static Typeface lightTypeface;
    public static Typeface limitTextTypeface;
    public static Typeface linkFont;
    public static Typeface linkTypeface;
    public static Typeface maxValueTypeface;
    public static Typeface mediumFont2;
    public static Typeface mediumTypeface;
    public static Typeface messageFont;
    public static Typeface messageTypeface;
    public static Typeface noteTypeface;
    public static Typeface offers;
    public static Typeface payFont;
    public static Typeface primaryFont;
    public static Typeface primaryTypeface;
    public static Typeface promoFont;
    public static Typeface promotions;
    public static Typeface receiptFont;
    public static Typeface regularTypeface;
    public static Typeface remarksFont;
    public static Typeface robotoTypeface;
    public static Typeface rupeeFont;
    /**
     * rupeeTypeface is not among the six base fonts named above, and shareFonts does not set it.
     * shareFonts copies it into currencyFont, currencyTypeface, fontRupee, rupeeFont and
     * typefaceRupee, so it must hold its typeface before shareFonts runs. getFontRupee returns
     * this field, not fontRupee.
     */
    public static Typeface rupeeTypeface;
    public static Typeface screenTitleTypeface;
    public static Typeface secondaryFont;
    public static Typeface secondaryTypeface;
    public static Typeface selectAddrTypeface;
    public static Typeface typefaceText;
    public static Typeface smallFont;
    public static Typeface termsFont;
    public static Typeface termsTypeface;
    public static Typeface textFont;
    public static Typeface textTypeface;
    public static Typeface titleFont;
    public static Typeface titleTypeface;
    public static Typeface toggleLabelTypeface;
    public static Typeface typeFace;
    public static Typeface typeface;
    public static Typeface typefaceBody;
    public static Typeface typefaceBold;
    public static Typeface typefaceButton;
    public static Typeface typefaceLabel;
    public static Typeface typefaceLight;
    public static Typeface typefaceLink;
    public static Typeface typefaceMedium;
    public static Typeface typefaceMedium2;
    public static Typeface typefaceMedium3;
    public static Typeface typefaceNormal;
    public static Typeface typefaceRegular;
    public static Typeface typefaceRupee;
    public static Typeface valueFont;
    public static Typeface valueTypeface;

    public static boolean aadhaarOnRecord;
    public static boolean addressOnRecord;
    public static boolean licenseOnRecord;
    public static boolean panOnRecord;
    public static boolean voterIdOnRecord;
    public static boolean bhimUpiHidden;
    public static boolean fetchCustomerEnabled;
    public static boolean manageIbEnabled;
    public static boolean promptBiometricLogin;
    /**
     * branches has no setter in this class. getStatementsArray and getFavoritesArray both return
     * it, so each gives null until some code assigns the field directly.
     */
    public static JSONArray branches;
    public static String brand = "";
    public static String manufacturer = "";
    public static String modelName = "";
    public static String cachedToken = "";
    public static String dematBannerAvailable = "";
    public static String displayName = "";
    public static String hostName = "";
    public static String portNumber = "";
    public static String proxyHost = "";
    public static String proxyPort = "";
    public static AppModel store = model;
    public static JSONObject nomineeDetails;
    public static JSONArray forexRates;
    public static Typeface fontPin;
    public static Typeface menuTypeface;
    public static Typeface subLabelFont;
    public static Typeface timeTypeface;

    /**
     * Copies references, not fonts: each alias ends up pointing at the same Typeface as its base
     * field at the moment of the call. Calling it before fontRegular, fontBold, fontMedium,
     * fontLight, fontMedium2, fontMedium3 and rupeeTypeface are set leaves the matching aliases
     * null, and a base font changed afterwards reaches the aliases only on the next call. For
     * example, if fontMedium is still null, buttonFont, fontPin, fontSemiBold and typefaceMedium
     * all stay null. The base fields themselves are never written here.
     */
    public static void shareFonts() {
        fontPin = fontMedium;
        menuTypeface = fontRegular;
        subLabelFont = fontRegular;
        timeTypeface = fontRegular;
        actionFont = fontRegular;
        activateTypeface = fontRegular;
        amountFont = fontRegular;
        amountTypeface = fontRegular;
        amountWordsTypeface = fontRegular;
        appTypeface = fontRegular;
        balanceFont = fontRegular;
        balanceLabelTypeface = fontRegular;
        balanceTypeface = fontRegular;
        beneficiaries = fontRegular;
        bodyFont = fontRegular;
        bodyTypeface = fontRegular;
        boldTypeface = fontBold;
        buttonFont = fontMedium;
        buttonTypeface = fontMedium;
        captionTypeface = fontRegular;
        cardTitleTypeface = fontBold;
        cardTypeface = fontRegular;
        contentTypeface = fontRegular;
        controlTypeface = fontRegular;
        // The currency names take rupeeTypeface rather than a base font. They therefore stay null
        // if rupeeTypeface is unset when this runs, even when every base font is loaded.
        currencyFont = rupeeTypeface;
        currencyTypeface = rupeeTypeface;
        dataTypeface = fontRegular;
        dateFont = fontRegular;
        defaultTypeface = fontRegular;
        detailTypeface = fontRegular;
        explanationTypeface = fontRegular;
        fieldFont = fontRegular;
        fieldTypeface = fontRegular;
        fontBody = fontRegular;
        fontButton = fontMedium;
        fontHeading = fontBold;
        fontLabel = fontRegular;
        fontLight2 = fontLight;
        fontLink = fontRegular;
        fontRupee = rupeeTypeface;
        // fontSemiBold takes fontMedium. No separate semi-bold typeface is involved, and the
        // semiBoldFont field declared earlier is not touched.
        fontSemiBold = fontMedium;
        fontShare = fontRegular;
        fontSmall = fontRegular;
        fontTitle = fontBold;
        fontValue = fontRegular;
        headerTypeface = fontBold;
        headingFont = fontBold;
        headingTypeface = fontBold;
        hintFont = fontRegular;
        historyItems = fontRegular;
        iconTypeface = fontRegular;
        inputTypeface = fontRegular;
        itemTypeface = fontRegular;
        keyTypeface = fontRegular;
        labelFont = fontRegular;
        labelTypeface = fontRegular;
        lightTypeface = fontLight;
        limitTextTypeface = fontRegular;
        linkFont = fontRegular;
        linkTypeface = fontRegular;
        maxValueTypeface = fontRegular;
        mediumFont2 = fontMedium;
        mediumTypeface = fontMedium;
        messageFont = fontRegular;
        messageTypeface = fontRegular;
        noteTypeface = fontRegular;
        offers = fontRegular;
        payFont = fontRegular;
        primaryFont = fontRegular;
        primaryTypeface = fontRegular;
        promoFont = fontRegular;
        promotions = fontRegular;
        receiptFont = fontRegular;
        regularTypeface = fontRegular;
        remarksFont = fontRegular;
        robotoTypeface = fontRegular;
        rupeeFont = rupeeTypeface;
        screenTitleTypeface = fontBold;
        secondaryFont = fontRegular;
        secondaryTypeface = fontRegular;
        selectAddrTypeface = fontRegular;
        typefaceText = fontRegular;
        smallFont = fontRegular;
        termsFont = fontRegular;
        termsTypeface = fontRegular;
        textFont = fontRegular;
        textTypeface = fontRegular;
        titleFont = fontBold;
        titleTypeface = fontBold;
        toggleLabelTypeface = fontRegular;
        typeFace = fontRegular;
        typeface = fontRegular;
        typefaceBody = fontRegular;
        typefaceBold = fontBold;
        typefaceButton = fontMedium;
        typefaceLabel = fontRegular;
        typefaceLight = fontLight;
        typefaceLink = fontRegular;
        typefaceMedium = fontMedium;
        // typefaceMedium2 and typefaceMedium3 are the only aliases of fontMedium2 and fontMedium3.
        // Every other medium alias follows fontMedium.
        typefaceMedium2 = fontMedium2;
        typefaceMedium3 = fontMedium3;
        typefaceNormal = fontRegular;
        typefaceRegular = fontRegular;
        typefaceRupee = rupeeTypeface;
        valueFont = fontRegular;
        valueTypeface = fontRegular;
    }

    // Values kept from server replies. Each list is stored under one field and read back through
    // every name the screens use for it.
    public static String versionCode = "";
    public static String userName = "";
    public static String fcmToken = "";
    public static String backupKey = "";
    /**
     * sessionFlag has no initializer, so it reads null until setSessionFlag runs, unlike the
     * empty-text defaults around it.
     */
    public static String sessionFlag;
    public static String solId = "";
    public static String infoList = "";
    public static String fingerprintRegistered = "";
    public static String notificationTokenStatus = "";
    public static String addressText = "";
    public static String buildTagText = "";
    public static String requestsList = "";
    public static boolean busy;
    public static boolean flagF1;
    public static boolean flagG1;
    public static boolean charging;
    public static boolean wmsSessionActive;
    public static boolean awaitingExternalResult;
    public static JSONObject preLoginData;
    public static JSONObject limitEnhanceAccounts;
    public static JSONObject loanAccounts;
    public static JSONObject logEntries;
    public static JSONObject cardBalance;
    public static JSONObject cardDetails;
    public static JSONObject limits;
    public static JSONArray topics;
    public static JSONArray urlList;
    public static JSONArray dueList;
    public static JSONArray countryList;
    public static JSONArray relationList;
    public static JSONArray reasonList;
    public static JSONArray remarksList;
    public static JSONArray repeatList;
    public static JSONArray grievanceList;
    public static JSONArray eligibleAccounts;
    public static JSONArray upiPrimaryAccounts;
    public static JSONArray upiAdditionalAccounts;
    public static JSONArray upiAccountList;
    public static JSONArray goldAccountList;
    public static JSONArray goldRenewAccounts;
    public static JSONArray dematAccounts;
    public static JSONArray dematBanners;
    public static JSONArray depositoryList;
    public static JSONArray expiringCards;
    public static JSONArray forexBeneficiaries;
    public static JSONArray forexEligibleAccounts;
    public static JSONArray forexRepeatTxns;
    public static JSONArray form15List;
    public static JSONArray nomineeList;
    public static JSONArray apyNominees;
    public static JSONArray pddBeneficiaries;
    public static JSONArray statusDetails;
    public static JSONArray academicYears;
    public static JSONArray miniStatement;
    public static JSONArray complaintReasons;
    public static String lockerName = "";
    public static String referralCode = "";

    /**
     * Fixed device fields of every request, and the server's address and key. Tests point the app
     * at another server with the system property jkbmpay.baseUrl, and give the RSA public key
     * (X.509, Base64) with jkbmpay.publicKey.
     */
    public static String getBaseUrl() {
        // Reads the property on every call and falls back to the baseUrl field. The static block
        // already applied the same property to baseUrl, so the two agree unless the property
        // changes at run time or baseUrl is reassigned. If the property changes, this method
        // follows it while code reading baseUrl directly keeps the old value.
        return System.getProperty("jkbmpay.baseUrl", baseUrl);
    }

    /**
     * Parses once and caches. After a successful parse publicKey is non-null, and later calls
     * return it without reading the property again. With the property unset or blank, nothing is
     * cached and the result is null, so each call reads the property afresh. Surrounding
     * whitespace is trimmed, and line breaks inside the Base64 text are skipped by the MIME
     * decoder. The decoded bytes must be an X.509 SubjectPublicKeyInfo for an RSA key.
     */
    public static RSAPublicKey getPublicKey() {
        if (publicKey == null) {
            String encoded = System.getProperty("jkbmpay.publicKey");
            if (encoded != null && !encoded.trim().isEmpty()) {
                try {
                    byte[] der = java.util.Base64.getMimeDecoder().decode(encoded.trim());
                    publicKey = (RSAPublicKey) java.security.KeyFactory.getInstance("RSA")
                            .generatePublic(new java.security.spec.X509EncodedKeySpec(der));
                } catch (Exception e) {
                    // The original failure is kept as the cause. Nothing is cached on failure, so
                    // the next call parses the same property again and fails the same way.
                    throw new IllegalStateException("jkbmpay.publicKey is not a valid RSA public key", e);
                }
            }
        }
        return publicKey;
    }

    /**
     * The decrypted INITNAT reply: the device token that keys every later request.
     */
    public static void setRequestsList(String s) {
        // Both fields get the same text. setDeviceToken later changes only deviceToken, after
        // which getDeviceToken and requestsList no longer match.
        requestsList = s;
        deviceToken = s;
    }

    public static void setVersionCode(String s) { versionCode = s; }
    public static String getVersionCode() { return versionCode; }
    /**
     * getVersionName returns appVersion, not versionCode. setVersionCode and getVersionCode use
     * versionCode only.
     */
    public static String getVersionName() { return appVersion; }
    /**
     * setOsVersion stores into the osVersion field. The field and the osVersion() method share a
     * name, which Java allows, and neither getOsVersion nor osVersion() reads that field.
     */
    public static void setOsVersion(String s) { osVersion = s; }
    /**
     * Every reader of getOsVersion()/osVersion() wants the user id (USER_ID of requests, PIN
     * hashing, the profile picture's file name), so both return it; setOsVersion keeps the OS
     * text in osVersion.
     */
    public static String getOsVersion() { return userId; }
    public static String osVersion() { return userId; }
    /**
     * The phone's identifier (DATANUM, IMEI_NUMBER, checkIMEI's IMEI) has its own field: mpinSetupFlag
     * (getMpinSetupFlag / setMpinSetupFlag) is the customer's MPIN state from the login reply.
     */
    public static String deviceIdentifier = "";
    /**
     * saveDeviceId is the only writer of deviceIdentifier in this class, and getImeiNumber and
     * getR return it. getImei returns the separate imei field, which setImei sets.
     */
    public static void saveDeviceId(String s) { deviceIdentifier = s; }
    public static String getImeiNumber() { return deviceIdentifier; }
    public static String getR() { return deviceIdentifier; }
    /**
     * userId is written by setUserId, saveUserId and networkOk(String). It is returned by
     * getUserId, getLoginId, getProfileKey, getPinSalt, getOsVersion and osVersion(), so a write
     * through any writer changes what every reader sees.
     */
    public static void saveUserId(String s) { userId = s; }
    public static String getLoginId() { return userId; }
    /**
     * userName is returned by both getUserName and getDisplayName. The displayName field is
     * separate and is read by neither method.
     */
    public static void saveUserName(String s) { userName = s; }
    public static String getUserName() { return userName; }
    public static String getDisplayName() { return userName; }
    public static void saveMobileNumber(String s) { mobileNumber = s; }
    public static String getMobileNo() { return mobileNumber; }
    /**
     * saveFcmToken and storeFcmToken both write fcmToken, and getGcmId returns it.
     */
    public static void saveFcmToken(String s) { fcmToken = s; }
    public static void storeFcmToken(String s) { fcmToken = s; }
    public static String getGcmId() { return fcmToken; }
    public static void savePreLoginData(JSONObject o) { preLoginData = o; }
    public static void saveTopics(JSONArray a) { topics = a; }
    public static void saveUrlList(JSONArray a) { urlList = a; }
    /**
     * getServiceLinks and getStatements both return urlList as saveUrlList stored it.
     */
    public static JSONArray getServiceLinks() { return urlList; }
    public static void setBillDueList(JSONArray a) { dueList = a; }
    public static void setDefaultAccountNumber(String s) { defaultAccountNumber = s; }
    /**
     * getTypefaceText returns an alias, so it stays null until shareFonts has run. getFontRegular
     * returns the base font directly.
     */
    public static Typeface getTypefaceText() { return typefaceText; }
    public static Typeface getFontRegular() { return fontRegular; }
    public static Typeface getFontRupee() { return rupeeTypeface; }
    public static void setBusy(boolean b) { busy = b; }
    public static void setLoggedIn(boolean b) { loggedIn = b; }
    public static void setNetworkOk(Boolean b) { networkOk = b; }
    /**
     * A null networkOk counts as false because the null test runs before unboxing. Example: after
     * setNetworkOk(null) this returns false instead of throwing.
     */
    public static boolean isNetworkOk() { return networkOk != null && networkOk; }
    public static void setSessionFlag(String s) { sessionFlag = s; }
    public static void setStateName(String s) { stateName = s; }
    public static void setStatusFlag(String s) { statusFlag = s; }
    public static void setSolId(String s) { solId = s; }
    public static void setInfoList(String s) { infoList = s; }
    public static void setFingerprintRegistered(String s) { fingerprintRegistered = s; }
    public static void setNotificationTokenStatus(String s) { notificationTokenStatus = s; }
    /**
     * setAddress writes addressText, the value that both getAddress and getEncryptedKey return.
     * The address field declared earlier is a different field and is not touched.
     */
    public static void setAddress(String s) { addressText = s; }
    public static String getAddress() { return addressText; }
    /**
     * buildTag(String) stores into buildTagText. The buildTag field above shares the method's name
     * but is a separate field that this method leaves unchanged.
     */
    public static void buildTag(String s) { buildTagText = s; }
    public static void setChargingState(boolean b) { charging = b; }
    public static void setWmsSessionActive(boolean b) { wmsSessionActive = b; }
    public static void setAwaitingExternalResult(boolean b) { awaitingExternalResult = b; }
    public static void setTransactionListsStale(boolean b) { transactionListsStale = b; }
    public static void setSessionDataStale(boolean b) { sessionDataStale = b; }
    public static void setReturnToLandingPending(boolean b) { returnToLandingPending = b; }
    public static boolean isFlagF1() { return flagF1; }
    /** PINs go RSA-encrypted (ChangeQuestion, ChangePin, ForgotTab3) when a server public key is configured, as elsewhere. */
    public static boolean isPinPublicKeyEncryption() { return flagG1 || isPublicKeyEncryption(); }
    public static boolean isReturnToLandingPending() { return returnToLandingPending; }
    public static boolean isSecureDialogs() { return secureDialogs; }

    /**
     * Every session check reads loggedIn; the session data is the settings JSON kept after login.
     */
    public static boolean isFlagM() { return loggedIn; }
    public static boolean isSessionActive() { return loggedIn; }
    public static boolean isSessionValid() { return loggedIn; }
    public static boolean isLoggedIn() { return loggedIn; }
    public static boolean hasActiveSession() { return loggedIn; }
    /**
     * isSessionCheckSkipped, isSessionOptional and isDemoMode return false whatever any field
     * holds, so a test on any of them is false.
     */
    public static boolean isSessionCheckSkipped() { return false; }
    public static boolean isSessionOptional() { return false; }
    public static boolean isDemoMode() { return false; }
    /**
     * The session getters read through the model field on each call, so they follow a reassignment
     * of model. Fields such as session that copied model at class load keep the old object.
     */
    public static JSONObject getSessionData() { return model.getData(); }
    public static JSONObject getSessionInfo() { return model.getData(); }
    public static JSONObject getSessionToken() { return model.getData(); }
    public static JSONObject getLoginData() { return model.getData(); }
    public static JSONObject getSession() { return model.getData(); }
    public static Object getSessionValue() { return model.getData(); }

    /**
     * Requests travel RSA-encrypted when a server public key is configured.
     */
    public static boolean usePublicKeyEncryption() { return getPublicKey() != null; }
    /**
     * Each of these calls getPublicKey. The first call with the property set parses the key, and a
     * malformed property makes them throw IllegalStateException rather than return false.
     * isTpinEncryptionEnabled and isPinPublicKeyEncryption take the same path.
     */
    public static boolean usePublicKeyCrypto() { return getPublicKey() != null; }
    public static boolean isPublicKeyEncryption() { return getPublicKey() != null; }
    public static boolean isPublicKeyEncryptionEnabled() { return getPublicKey() != null; }

    /**
     * getCustomerFullName, getAccountName, getSenderName, getApplicantName and getModelName all
     * return customerName, which setCustomerName sets. The modelName field is separate and is not
     * read here.
     */
    public static String getCustomerId() { return customerId; }
    public static String getCustomerFullName() { return customerName; }
    public static String getAccountName() { return customerName; }
    public static String getSenderName() { return customerName; }
    public static String getApplicantName() { return customerName; }
    public static String getBranchAddress() { return branchAddress; }
    public static String getKeyAlias() { return keyAlias; }
    public static String getModelName() { return customerName; }
    public static String getProfileKey() { return userId; }
    public static String getReferralCode() { return referralCode; }
    public static String getLockerName() { return lockerName; }
    /**
     * getEncryptedKey returns addressText, which setAddress sets. It does not return the
     * encryptedKey field, which the static block sets to null.
     */
    public static String getEncryptedKey() { return addressText; }
    /**
     * getProfile reads through setSettings, which starts as the same object as model. It therefore
     * returns what getSessionData returns until setSettings or model is reassigned.
     */
    public static JSONObject getProfile() { return setSettings.getData(); }
    /**
     * getToken returns the JSONObject stored by savePreLoginData, typed as Object.
     */
    public static Object getToken() { return preLoginData; }

    /**
     * Several names write the same field here. setCountryList and storeCountryList both set
     * countryList, and setRelationList and storeRelationList both set relationList, which
     * getNomineeRelations and getNomineeRelationList return.
     */
    public static void setCountryList(JSONArray a) { countryList = a; }
    public static void storeCountryList(JSONArray a) { countryList = a; }
    public static void setRelationList(JSONArray a) { relationList = a; }
    public static void storeRelationList(JSONArray a) { relationList = a; }
    /**
     * The ArrayList<JSONObject> getters return the stored JSONArray itself, which works because
     * json-simple's JSONArray extends ArrayList. No copy is made, so a caller that edits the
     * result edits the stored list.
     */
    public static ArrayList<JSONObject> getNomineeRelations() { return relationList; }
    public static ArrayList<JSONObject> getNomineeRelationList() { return relationList; }
    public static void storeReasonList(JSONArray a) { reasonList = a; }
    /**
     * storeReasons and setRemarksDetails both write complaintReasons, which getComplaintReasons
     * reads. storeReasonList writes reasonList, which getReasonList and getMenuArray read. The
     * remarksList field is not touched by any of them.
     */
    public static void storeReasons(JSONArray a) { complaintReasons = a; }
    public static ArrayList<JSONObject> getReasonList() { return reasonList; }
    public static ArrayList<JSONObject> getComplaintReasons() { return complaintReasons; }
    public static void setGrievanceList(JSONArray a) { grievanceList = a; }
    public static ArrayList<JSONObject> getGrievances() { return grievanceList; }
    public static void setRemarksDetails(JSONArray a) { complaintReasons = a; }
    public static void setRepeatList(JSONArray a) { repeatList = a; }
    public static void storeStateList(JSONArray a) { stateList = a; }
    public static void storeMandates(JSONArray a) { mandateList = a; }
    public static void storeTokens(JSONArray a) { tokenList = a; }
    public static void setTokens(JSONArray a) { tokenList = a; }
    public static ArrayList<JSONObject> getDematAccounts() { return dematAccounts; }
    public static void storeCardList(JSONArray a) { cardList = a; }
    /**
     * setCardList, storeCardList and setCardDetails all write cardList, which getCardList and
     * getLimits return. storeLimits writes the separate limits object, and no getter in this class
     * returns it.
     */
    public static void setCardDetails(JSONArray a) { cardList = a; }
    public static void storeCardDetails(JSONObject o) { cardDetails = o; }
    public static void storeCardBalance(JSONObject o) { cardBalance = o; }
    public static void storeLimits(JSONObject o) { limits = o; }
    public static ArrayList<JSONObject> getLimits() { return cardList; }
    public static void storeDepositList(JSONArray a) { depositoryList = a; }
    public static void setDepList(JSONArray a) { depositoryList = a; }
    public static void setDepositoryList(JSONArray a) { depositoryList = a; }
    public static void storeMiniStatement(JSONArray a) { miniStatement = a; }
    /**
     * setTxnDetails, setTransactionDetails and setTransactionList all write transactionList.
     * getTransactionList, getTransactionsArray and setSimNo return it.
     */
    public static void setTxnDetails(JSONArray a) { transactionList = a; }
    public static void setTransactionDetails(JSONArray a) { transactionList = a; }
    public static ArrayList<JSONObject> getTransactionsArray() { return transactionList; }
    public static void setAccountDetails(JSONArray a) { accountList = a; }
    public static void storeAccountDetails(JSONArray a) { accountList = a; }
    public static void setBeneficiaries(JSONArray a) { beneficiaryList = a; }
    public static void setBeneficiaryDetails(JSONArray a) { beneficiaryList = a; }
    public static ArrayList<JSONObject> getStatusDetails() { return statusDetails; }
    public static void setRateDetails(JSONArray a) { rateList = a; }
    /**
     * getRates returns tokenList, the array stored by setTokenList, storeTokens and setTokens.
     * Arrays stored by setRateList or setRateDetails come back from getRateList instead.
     */
    public static ArrayList<JSONObject> getRates() { return tokenList; }
    public static void setEligibleAccounts(JSONArray a) { eligibleAccounts = a; }
    public static void setUpiPrimaryAccounts(JSONArray a) { upiPrimaryAccounts = a; }
    /**
     * billers writes upiPrimaryAccounts, the same field as setUpiPrimaryAccounts, which getBrand
     * returns. savedCards likewise writes upiAdditionalAccounts, which getHistoryArray returns.
     */
    public static void billers(JSONArray a) { upiPrimaryAccounts = a; }
    public static void setUpiAdditionalAccounts(JSONArray a) { upiAdditionalAccounts = a; }
    public static void savedCards(JSONArray a) { upiAdditionalAccounts = a; }
    public static void setUpiAccountList(JSONArray a) { upiAccountList = a; }
    public static void setGoldAccountList(JSONArray a) { goldAccountList = a; }
    public static void setGoldLoanAccounts(JSONArray a) { goldAccountList = a; }
    public static void setGoldRenewAccounts(JSONArray a) { goldRenewAccounts = a; }
    public static void setDematAccounts(JSONArray a) { dematAccounts = a; }
    public static void setDematBannerList(JSONArray a) { dematBanners = a; }
    public static void setDematBanners(JSONArray a) { dematBanners = a; }
    public static void setExpiringCards(JSONArray a) { expiringCards = a; }
    public static ArrayList<JSONObject> getExpiringCards() { return expiringCards; }
    public static void setForexBeneficiaries(JSONArray a) { forexBeneficiaries = a; }
    public static void setForexEligibleAccounts(JSONArray a) { forexEligibleAccounts = a; }
    public static void setForexRepeatTxns(JSONArray a) { forexRepeatTxns = a; }
    public static void setForm15List(JSONArray a) { form15List = a; }
    public static void setNomineeList(JSONArray a) { nomineeList = a; }
    public static void setApyNominees(JSONArray a) { apyNominees = a; }
    /**
     * This replaces beneficiaryList, the array set by setBeneficiaryList, setBeneficiaries and
     * setBeneficiaryDetails and read by getBeneficiaryList and getReportsArray. The
     * pddBeneficiaries field is not written.
     */
    public static void setPddBeneficiaries(JSONArray a) { beneficiaryList = a; }
    public static void setStatusDetails(JSONArray a) { statusDetails = a; }
    public static void setAcademicYears(JSONArray a) { academicYears = a; }
    /**
     * getExtras returns academicYears as setAcademicYears stored it.
     */
    public static ArrayList<JSONObject> getExtras() { return academicYears; }
    /** The KYC documents on record; the KYC screen (KycMainFragment) reads them as the bank object. */
    public static void setKycDetails(JSONObject o) { bankObject = o; }
    public static void setLimitEnhanceAccounts(JSONObject o) { limitEnhanceAccounts = o; }
    public static void setLoanAccounts(JSONObject o) { loanAccounts = o; }
    public static void setLogEntries(JSONObject o) { logEntries = o; }
    /**
     * Writes one object into both extraObject and bankObject, replacing whatever setKycDetails,
     * setBankObject or setExtraObject stored. Afterwards getBankObject and getExtraObject both
     * return these details.
     */
    public static void setStudentDetails(JSONObject o) { extraObject = o; bankObject = o; }
    /**
     * Each of these getters returns a field filled by a differently named writer.
     * getStatementsList returns stateList (setStateList, storeStateList), and getAlertsArray
     * returns mandateList (setMandateList, storeMandates). getOffersArray returns miniStatement,
     * and getOffersList returns form15List.
     */
    public static ArrayList<JSONObject> getStatements() { return urlList; }
    public static ArrayList<JSONObject> getStatementsList() { return stateList; }
    public static JSONArray getStatementsArray() { return branches; }
    public static ArrayList<JSONObject> getAlertsArray() { return mandateList; }
    public static ArrayList<JSONObject> getCountryList() { return countryList; }
    public static ArrayList<JSONObject> getGoldRenewAccounts() { return goldRenewAccounts; }
    public static ArrayList<JSONObject> getReportsArray() { return beneficiaryList; }
    public static ArrayList<JSONObject> getHistoryReport() { return depositoryList; }
    public static JSONArray getHistoryArray() { return upiAdditionalAccounts; }
    /**
     * getBranchesArray returns dematBanners, which setDematBannerList and setDematBanners write.
     */
    public static JSONArray getBranchesArray() { return dematBanners; }
    public static JSONArray getFavoritesArray() { return branches; }
    public static JSONArray getOffersArray() { return miniStatement; }
    public static JSONArray getOffersList() { return form15List; }
    public static JSONArray getBrand() { return upiPrimaryAccounts; }
    public static ArrayList<JSONObject> getMenuArray() { return reasonList; }
    public static ArrayList<JSONObject> setSimNo() { return transactionList; }
    /**
     * getAesKey, getPinKey and getEncryptionKey return the same keyString, read from a system
     * property at class load. Setting the property afterwards changes none of them. Reassigning
     * keyString changes all three but not keyBytes.
     */
    public static String getAesKey() { return keyString; }
    public static String getPinKey() { return keyString; }
    /**
     * getPinSalt returns userId, so it follows whatever a user-id writer last stored. getWrapKey
     * returns appSecret as the static block read it.
     */
    public static String getPinSalt() { return userId; }
    public static String getWrapKey() { return appSecret; }
    /**
     * getAlerts, getBillDueList and getRates2 all return dueList, the array that setBillDueList
     * stores.
     */
    public static JSONArray getAlerts() { return dueList; }
    public static JSONArray getBillDueList() { return dueList; }
    public static JSONArray getRates2() { return dueList; }
    /** The customer's primary account (set through setDefaultAccountNumber when she marks one). */
    public static String getDefaultAccountNumber() { return defaultAccountNumber; }
    public static String getEncryptionKey() { return keyString; }
    public static boolean isTpinEncryptionEnabled() { return getPublicKey() != null; }
    /**
     * networkOk(String) writes userId and leaves the networkOk Boolean field alone. A field and a
     * method may share a name in Java, and setNetworkOk is the writer of that field.
     */
    public static void networkOk(String s) { userId = s; }
    public static void saveNomineeDetails(JSONObject o) { nomineeDetails = o; }
    /**
     * setLimitEnhancementAccounts and setLimitEnhanceAccounts are two names for one write to
     * limitEnhanceAccounts.
     */
    public static void setForexRateDetails(JSONArray a) { forexRates = a; }
    public static void setLimitEnhancementAccounts(JSONObject o) { limitEnhanceAccounts = o; }
}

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
 * All fields are static, so one copy serves the whole process. Android may end the process at any
 * time; afterwards every field starts again from the values set here and in the static block.
 */
public class AppState {
    /**
     * The JSON list and object fields start as null and stay null until their setter runs, so
     * readers must check for null before iterating or reading keys.
     */
    public static JSONArray accountList;
    public static JSONArray beneficiaryList;
    public static JSONArray billerList;
    public static JSONArray branchList;
    /**
     * Stays null until assigned; nothing in this class sets it.
     */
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
     * String fields given "" here never read as null before their first assignment. Fields
     * declared without a value, such as selectedMenu, do read as null.
     */
    public static String selectedAccount = "";
    public static JSONArray alertList;
    public static String selectedMenu;
    public static JSONArray chequeList;
    /**
     * Starts at 10; nothing in this class changes it.
     */
    public static int pageSize = 10;
    public static JSONArray debitCardList;
    public static boolean loggedIn;
    public static Calendar sessionStart;
    public static String otpValue = "";
    /**
     * Starts as "N", not as an empty string.
     */
    public static String loginFlag = "N";
    /**
     * Holds any type; a reader must cast to the type the writer stored.
     */
    public static Object selectedItem;
    public static JSONArray accountTypes;
    public static JSONArray bankList;
    /**
     * The Typeface fields are null until assigned.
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
     * Created when the class first loads, before the static block runs.
     */
    public static AppModel model = new AppModel();
    /**
     * These lists start empty, not null, unlike the JSONArray fields, and every caller shares the
     * same instance.
     */
    public static ArrayList<CatalogItem> catalogItems = new ArrayList<>();
    public static ArrayList<TransactionRecord> transactionRecords = new ArrayList<>();
    public static ArrayList<AccountDetails> accountDetailsList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> entries = new ArrayList<>();
    /**
     * Stays null until assigned.
     */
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
     * versionType and channelType both start as "1"; their setters replace them.
     */
    public static String versionType = "1";
    public static String channelType = "1";
    public static String imei = "";
    public static String androidId = "";
    public static String deviceId = "";
    public static String simNumber = "";
    public static String deviceToken = "";
    /**
     * Coordinates are kept as text and read "0.0" until a location is stored.
     */
    public static String latitude = "0.0";
    public static String longitude = "0.0";
    public static String ipAddress = "";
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
    /**
     * Created at class load, like model above.
     */
    public static AppHelper helper = new AppHelper();
    /**
     * From here on, fields get no value in their declaration. The static block gives each one its
     * starting value.
     */
    public static String serverHost;
    public static RSAPublicKey publicKey;
    public static RSAPublicKey serverPublicKey;
    public static String appCode;
    public static X509Certificate[] serverCertificates;
    /**
     * Boxed Boolean. The static block sets it to FALSE so that unboxing it does not throw. A later
     * assignment of null would make unboxing throw.
     */
    public static Boolean certificatePinned;
    public static String authFailedMessage;
    public static boolean serverVerified;
    public static byte[] keyBytes;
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
    public static int retryCount;

    // Defaults for security, feature switches and server/store endpoints
    static {
        // The static block runs once, after every field initializer above, with its lines in
        // textual order. Where a field is assigned twice, the later line decides its value.
        serverHost = "";
        publicKey = null;
        serverPublicKey = null;
        appCode = "";
        serverCertificates = null;
        certificatePinned = Boolean.FALSE;
        authFailedMessage = "Server authentication failed,Please install latest app from store.";
        serverVerified = false;
        // keyBytes and keyString come from the same text and must change together. getBytes() with
        // no argument uses the platform default charset, so non-ASCII text could give different
        // bytes on different defaults. For ASCII text each character gives one byte, so 16
        // characters give 16 bytes.
        keyBytes = "REPLACE_KEY_16CH".getBytes();
        keyString = "REPLACE_KEY_16CH";
        sessionId = "";
        authToken = "";
        baseUrl = "";
        appSecret = "";
        // encryptedKey and encryptedData start as null. sessionKey, requestData and responseData
        // start as "".
        encryptedKey = null;
        encryptedData = null;
        sessionKey = "";
        requestData = "";
        responseData = "";
        certificateStream = null;
        // Feature switches: true turns a feature on by default and false turns it off. These are
        // only starting values, and other code may change them.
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
        // Starts at 2.
        retryCount = 2;
        // appSecret, appCode, baseUrl and serverHost were set to "" above. These later lines
        // replace those values, so change them here, not in the earlier lines.
        appSecret = "YOUR_APP_SECRET";
        appCode = "walletApp";
        // baseUrl ends with "/". serverHost repeats the host part of baseUrl, so change both
        // together.
        baseUrl = "https://mobile.bank.example/ReachMB/";
        serverHost = "mobile.bank.example";
        // Already set to true above. Because this line comes later, it decides the final value.
        fundTransferEnabled = true;
    }

    /**
     * Getters return the current static value. For the JSON fields this may be null until the
     * matching setter has run.
     */
    public static String getUserId() {
        return userId;
    }

    /**
     * Setters store the reference they are given, not a copy. Later changes the caller makes to
     * the array show through here.
     */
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

    public static String getIpAddress() {
        return ipAddress;
    }

    public static void setCountryName(String countryName) {
        AppState.countryName = countryName;
    }

    public static String getDeviceId() {
        return deviceId;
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

    /**
     * Typed as Object; callers cast to the context type that was stored.
     */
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
        AppState.ipAddress = ipAddress;
    }

    public static String getCityName() {
        return cityName;
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void setDeviceId(String s) {
        deviceId = s;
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

    /**
     * Stores the object as given. Any cast happens in the code that reads it back.
     */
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
        depositList = array;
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
}

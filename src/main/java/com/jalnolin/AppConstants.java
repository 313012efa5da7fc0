package com.jalnolin;

/**
 * Shared keys, codes and messages. These are non-final statics, so an assignment at runtime
 * changes the value for every reader.
 */
public class AppConstants {
    public static String KEY_DATA = "DATA";
    public static String KEY_DATARESP = "DATARESP";
    /**
     * DATANUM and DATANAT are the two fields sendRequest posts. DATARESP and DATASALT are the keys
     * of initSession's result.
     */
    public static String KEY_DATANUM = "DATANUM";
    public static String KEY_DATANAT = "DATANAT";
    public static String KEY_DATASALT = "DATASALT";
    public static String METHOD_SUBMIT_FEEDBACK_NPS = "submitFeedbackNPS";
    public static int CODE_50 = 50;
    public static int CODE_54 = 54;
    public static int CODE_60 = 60;
    public static int CODE_61 = 61;
    public static int CODE_62 = 62;
    public static int CODE_63 = 63;
    public static int CODE_70 = 70;
    public static int CODE_71 = 71;
    public static int CODE_72 = 72;
    public static int CODE_80 = 80;
    public static int CODE_90 = 90;
    public static int CODE_100 = 100;
    public static int CODE_69 = 69;
    public static int CODE_199 = 199;
    public static int CODE_99 = 99;
    public static int CODE_104 = 104;
    public static int CODE_106 = 106;
    public static String BANK_NAME = "Acme Savings";
    public static String FONT_ROBOTO_BOLD = "Roboto-Bold.ttf";
    public static String FONT_ROBOTO_MEDIUM = "Roboto-Medium.ttf";
    public static String FONT_ROBOTO_LIGHT = "Roboto-Light.ttf";
    /**
     * FONT_ROBOTO_MEDIUM_2 and FONT_ROBOTO_MEDIUM_3 name the same file as FONT_ROBOTO_MEDIUM.
     */
    public static String FONT_ROBOTO_MEDIUM_2 = "Roboto-Medium.ttf";
    public static String FONT_ROBOTO_REGULAR = "Roboto-Regular.ttf";
    public static String FONT_RUPEE = "rupee_foradian.ttf";
    public static String FONT_ROBOTO_MEDIUM_3 = "Roboto-Medium.ttf";
    public static String KEY_METHOD_NAME = "METHOD_NAME";
    public static String MOBILE_NUMBER = "MOBILE_NUMBER";
    public static String KEY_SESSION_ID = "JSESSIONID";
    public static String USER_ID = "USER_ID";
    public static String IMEI_NUMBER = "IMEI_NUMBER";
    public static String FRM_OS = "FRM_OS";
    public static String OS_VERSION = "OS_VERSION";
    public static String KEY_BUILD_VERSION = "BUILD_VERSION";
    public static String UNO = "UNO";
    public static String UUID = "UUID";
    public static String KEY_RESPONSE_DATA = "responseData";
    public static String KEY_ERROR = "ERROR";
    //Alert messages
    public static String MSG_FLIGHT_MODE = "Please switch off Flight mode and try again.";
    public static String MSG_USER_UNAVAILABLE = "User unavailable!";
    public static String MSG_REQUEST_FAILED = "Unable to process the request,Please try again.";
    /**
     * Both failure paths in ServerRequestHandler append "!!!" to this text before reporting it.
     */
    public static String MSG_CONNECTION_FAILED = "Unable to connect to server,Please try again.";
    public static String MSG_SERVER_MAINTENANCE = "The server is temporarily unable to service your request due to maintenance downtime or capacity problems. Please try again later.";
    public static String KEY_INIT_NAT = "INITNAT";
    /**
     * Request codes with which the FRM query and challenge screens are started for a result. Callers
     * name them two ways; both names hold the same code.
     */
    public static int REQUEST_FRM_QUERY = 301;
    public static int REQUEST_FRM_CHALLENGE = 302;
    public static int REQUEST_FRM_CHALLENGE_TXN = 303;
    public static int FRM_QUERY_REQUEST = REQUEST_FRM_QUERY;
    public static int FRM_CHALLENGE_REQUEST = REQUEST_FRM_CHALLENGE;
    /**
     * Request code with which the grievance tab opens the grievance and grievance-status lists.
     */
    public static int showlist = 304;
    /**
     * Request code with which the MPIN setup screen is started for a result.
     */
    public static int REQUEST_SET_MPIN = 305;
    /**
     * Request code of a screen that confirms with the PIN and returns CONFIRM_LIST and METHOD_NAME.
     */
    public static int REQUEST_PIN_CONFIRM = 306;
    /**
     * Request code with which the complaints tab opens the list of transactions for a financial grievance.
     */
    public static int ODR_FINANCIAL_REQUEST = 305;
    /**
     * Request codes of the bill-pay, fee, donation and PFMS screens (startActivityForResult). Two
     * names for the post-landing code hold the same value.
     */
    public static int SERVICE_REQUEST_CODE = 401;
    public static int RESULT_REQUEST_CODE = 402;
    public static int REQUEST_CODE_POST_LANDING = 403;
    public static int POST_LANDING_REQUEST_CODE = REQUEST_CODE_POST_LANDING;
    public static int PAYMENT_REQUEST_CODE = 404;
    public static int TRANSACTION_REQUEST_CODE = 405;
    public static int DETAILS_REQUEST_CODE = 406;
    public static int FEE_DETAILS_REQUEST_CODE = 407;
    public static int REQUEST_ADD_BILLER = 408;
    public static int REQUEST_MODIFY_BILLER = 409;
    public static int REQUEST_DELETE_BILLER = 410;
    public static int REQUEST_PAY_BILLER = 411;
    /**
     * Request codes of the profile and KYC screens: services opened from the profile, the KYC
     * update screens started from the KYC overview, the KYC photo upload and the Aadhaar OTP
     * validation. Services opened from the profile share the service code.
     */
    public static int REQUEST_CODE_SERVICE = SERVICE_REQUEST_CODE;
    public static int UPDATE_REQUEST_CODE = 412;
    public static int REQUEST_KYC_UPDATE = 413;
    public static int AADHAAR_VALIDATION = 414;
    /**
     * Request codes of the card, deposit and loan screens: screens opened from the limit enhancement
     * page (limit confirmation, forex landing, scan and pay), the loan terms page and the card
     * payment. The post-landing and service names hold the shared codes.
     */
    public static int REQUEST_POST_LANDING = REQUEST_CODE_POST_LANDING;
    public static int SERVICE_REQUEST = SERVICE_REQUEST_CODE;
    public static int REQUEST_LIMIT_CONFIRMATION = 501;
    public static int REQUEST_FOREX_LANDING = 502;
    public static int REQUEST_SCAN_PAY = 503;
    public static int REQUEST_CODE_TERMS = 504;
    public static int CARD_PAYMENT_REQUEST_CODE = 505;
    /**
     * Request codes of the fund transfer screens: the payee view opened from a transfer, the IFSC
     * search opened from the quick transfer, and a transfer opened from the schedule list; and the
     * message shown when a UPI request succeeds without a message of its own.
     */
    public static int REQUEST_VIEW_PAYEE = 601;
    public static int IFSC_SEARCH_REQUEST = 602;
    public static int FUND_TRANSFER = 603;
    public static int REQUEST_SPEECH = 604;
    public static int FOREIGN_REMIT_REQUEST_CODE = 605;
    public static String DEFAULT_SUCCESS_MESSAGE = "Your request has been processed successfully.";
}

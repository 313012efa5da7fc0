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
}

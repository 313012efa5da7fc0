/*
 * Names JSON keys as static strings, covering device checks, app update, salts, user identity and
 * fingerprint settings.
 */
package com.jalnolin;

public class RequestKeys {
    public static String checkImeiKey = "checkIMEI";
    public static String imeiKey = "IMEI";
    public static String simSerialKey = "SIM_SERIAL";
    public static String smsHashKey = "SMS_HASH";

    /**
     * Keys for the dynamic image serial, update flag, app URL, salts, user details and fingerprint
     * key name.
     */
    public static String dynaImgSlKey = "DYNA_IMG_SL";
    public static String updFlagKey = "UPD_FLG";
    public static String appUrlKey = "APP_URL";
    public static String avlKey = "AVL";
    public static String randomSaltKey = "RANDOM_SALT";
    public static String passwordSaltKey = "PASSWORD_SALT";
    public static String userIdKey = "USER_ID";
    public static String userNameKey = "USER_NAME";
    public static String mobileNumberKey = "MOBILE_NUMBER";
    public static String fingerPrintKey = "FINGER_PRINT";
    public static String fingerKeyNameKey = "FINGER_KEY_NAME";
}

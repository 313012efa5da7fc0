package com.jalnolin;

/**
 * Request keys of the session fields that the FRM challenge and query screens add when their caller
 * passes SESSION_REQ "1": a flag and a count, both "0", blank remarks, the branch address, and a
 * reference the caller passes as an intent extra under the same key. The four screens name the same
 * five keys differently, so each name below stands for one of the five.
 */
public final class SessionKeys {
    public static final String SESSION_FLAG = "SESSION_FLAG";
    public static final String SESSION_FLAG_1 = SESSION_FLAG;
    public static final String PRIMARY_FLAG = SESSION_FLAG;
    public static final String FLAG_KEY = SESSION_FLAG;

    public static final String COUNT_KEY = "SESSION_COUNT";
    public static final String SESSION_FLAG_2 = COUNT_KEY;
    public static final String SECONDARY_FLAG = COUNT_KEY;
    public static final String SESSION_STATUS = COUNT_KEY;

    public static final String REMARKS_KEY = "SESSION_REMARKS";
    public static final String SESSION_EMPTY = REMARKS_KEY;
    public static final String EMPTY_FIELD = REMARKS_KEY;
    public static final String SESSION_TOKEN = REMARKS_KEY;

    public static final String SESSION_BRANCH = "SESSION_BRANCH";
    public static final String BRANCH_ADDRESS = SESSION_BRANCH;
    public static final String BRANCH_ADDRESS_KEY = SESSION_BRANCH;

    public static final String REFERENCE_KEY = "SESSION_REFERENCE";
    public static final String SESSION_DEVICE = REFERENCE_KEY;
    public static final String SESSION_VALUE = REFERENCE_KEY;
    public static final String SESSION_EXTRA = REFERENCE_KEY;

    /**
     * Keys of the logged-in session's data: the customer details record and, inside it, the
     * customer's name.
     */
    public static final String CUSTOMER_DETAILS = "CUSTOMER_DETAILS";
    public static final String CUSTOMER_NAME = "CUSTOMER_NAME";

    /**
     * The home screens' refresh after a transaction: HomeFragment sends refreshService when
     * sessionDataStale/homeDataStale are set, builds its fields under TYPE_OFFER (the user id under BILLER_ID) and
     * reads the reply under REQUEST_GET_HOME_BANNER, so the three name one server method.
     * HomeFragment2 sends HOME_DATA_SERVICE with the customer id under CUSTOMER_ID and merges the
     * reply into the session settings.
     */
    public static final String REQUEST_GET_HOME_BANNER = "getHomeBanner";
    public static final String refreshService = REQUEST_GET_HOME_BANNER;
    public static final String TYPE_OFFER = REQUEST_GET_HOME_BANNER;
    public static final String BILLER_ID = "USER_ID";
    public static final String HOME_DATA_SERVICE = "getHomeData";
    public static final String CUSTOMER_ID = "CUST_ID";

    /**
     * HomeFundTransferFragment's refresh when sessionDataStale is set: the same session-data method, sent with the user id.
     */
    public static final String METHOD_SESSION_VALUE = HOME_DATA_SERVICE;
    public static final String SESSION_ID = BILLER_ID;

    private SessionKeys() {
    }
}

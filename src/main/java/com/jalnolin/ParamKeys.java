package com.jalnolin;

/**
 * Names of request parameters shared by several requests.
 */
public class ParamKeys {
    public static final String CUSTOMER_ID = "CUST_ID";
}

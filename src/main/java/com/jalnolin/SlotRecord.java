/*
 * Holds one record's state, master organisation, organisation, account, upload type and login
 * value as plain string fields with getters and setters. It also keeps three fee values of type
 * Object in static fields. No method checks or converts anything, so each getter returns exactly
 * what was last set, or null if nothing was.
 */
package com.jalnolin;

public class SlotRecord {
    /**
     * Each string field starts as null and stays null until its setter is called.
     */
    public String stateName;
    public String stateCode;
    public String masterOrgName;
    /**
     * feeInstitutes, feeStates and feePaymentTypes are static: one value shared by every instance
     * and reached through static accessors, unlike the nine string fields.
     */
    public static Object feeInstitutes;
    public String masterOrgCode;
    public String orgName;
    public String orgCode;
    public String accountNumber;
    public String uploadType;
    public String loginVal;
    /**
     * Like feeInstitutes, this is typed as Object, so callers must cast it back to whatever type
     * was stored.
     */
    public static Object feeStates;
    public static Object feePaymentTypes;

    public static Object getFeeInstitutes() {
        return feeInstitutes;
    }

    public static Object getFeePaymentTypes() {
        return feePaymentTypes;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public static Object getFeeStates() {
        return feeStates;
    }

    /**
     * Replaces the single shared value, so getFeeInstitutes on every instance then returns v.
     */
    public static void setFeeInstitutes(Object v) {
        feeInstitutes = v;
    }

    public static void setFeePaymentTypes(Object v) {
        feePaymentTypes = v;
    }

    public String getLoginVal() {
        return loginVal;
    }

    public static void setFeeStates(Object v) {
        feeStates = v;
    }

    public String getMasterOrgCode() {
        return masterOrgCode;
    }

    /**
     * Stores v as given; null or empty values are accepted without any check.
     */
    public void setAccountNumber(String v) {
        accountNumber = v;
    }

    public void setLoginVal(String v) {
        loginVal = v;
    }

    public String getMasterOrgName() {
        return masterOrgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setMasterOrgCode(String v) {
        masterOrgCode = v;
    }

    public void setMasterOrgName(String v) {
        masterOrgName = v;
    }

    public void setOrgCode(String v) {
        orgCode = v;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setOrgName(String v) {
        orgName = v;
    }

    public void setStateCode(String v) {
        stateCode = v;
    }

    public void setStateName(String v) {
        stateName = v;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String v) {
        uploadType = v;
    }
}

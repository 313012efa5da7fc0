package com.jalnolin;

import org.json.simple.JSONObject;

import java.io.Serializable;

/**
 * A biller the customer has registered, as the manage-billers list reads it from the server.
 */
public class BillerInfo implements Serializable {
    /** The last biller entry seen with additional fields; the payment screen reads its BILLS_ADDIT_FIELDS. */
    private static JSONObject info;

    public static void checkAdditionalFields(JSONObject billerJson) {
        info = billerJson;
    }

    public static Object getInfo() {
        return info;
    }

    private String additionalFields;
    private String amountFront;
    private String authenticatorsDetails;
    private String billerAccountId;
    private String billerLogo;
    private String billerStatus;
    private String billsType;
    private String categoryCode;
    private String categoryName;
    private String displayLabel;
    private String fetchNPay;
    private String partialPay;
    private String serviceCode;
    private String serviceName;
    private String shortName;

    public String getAdditionalFields() {
        return additionalFields;
    }

    public void setAdditionalFields(String additionalFields) {
        this.additionalFields = additionalFields;
    }

    public String getAmountFront() {
        return amountFront;
    }

    public void setAmountFront(String amountFront) {
        this.amountFront = amountFront;
    }

    public String getAuthDetails() {
        return authenticatorsDetails;
    }

    public void setAuthenticatorsDetails(String authenticatorsDetails) {
        this.authenticatorsDetails = authenticatorsDetails;
    }

    public String getBillerAccountId() {
        return billerAccountId;
    }

    public void setBillerAccountId(String billerAccountId) {
        this.billerAccountId = billerAccountId;
    }

    public String getBillerLogo() {
        return billerLogo;
    }

    public void setBillerLogo(String billerLogo) {
        this.billerLogo = billerLogo;
    }

    public void setBillerStatus(String billerStatus) {
        this.billerStatus = billerStatus;
    }

    public void setBillsType(String billsType) {
        this.billsType = billsType;
    }

    public String getBillCode() {
        return serviceCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAuthLabels() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getFetchNPay() {
        return fetchNPay;
    }

    public void setFetchNPay(String fetchNPay) {
        this.fetchNPay = fetchNPay;
    }

    public void setPartialPay(String partialPay) {
        this.partialPay = partialPay;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

}

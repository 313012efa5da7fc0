package com.jalnolin;

import java.io.Serializable;

/**
 * A bill due for payment, as the home screen lists it from the server's due-bills response.
 */
public class BillItem implements Serializable {
    private String action;
    private String message;
    private String billId;
    private String billerAccountId;
    private String billerBbps;
    private String billerId;
    private String billerLogo;
    private String billerShortName;
    private String billerStatus;
    private String billsAmount;
    private String authenticatorsDetails;
    private String categoryCode;
    private String billsDate;
    private String displayLabel;
    private String dueDate;
    private String dueDaysBefore;
    private String earlyBillAmount;
    private String earlyDiscount;
    private String earlyDueDate;
    private String billsNumber;
    private String partialPay;
    private String payMinAmount;
    private String payPostDueDate;
    private String billsPeriod;
    private String refNum;
    private String serviceName;
    private String billsType;
    private String bouConvFee;
    private String couConvFee;
    private String custConvFee;
    private String latePymtAmount;
    private String latePymtCharges;
    private String netBillAmount;
    private String totalDebitAmount;

    public void setAction(String action) {
        this.action = action;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillAccountId() {
        return billerAccountId;
    }

    public void setBillerAccountId(String billerAccountId) {
        this.billerAccountId = billerAccountId;
    }

    public String getBillerBbps() {
        return billerBbps;
    }

    public void setBillerBbps(String billerBbps) {
        this.billerBbps = billerBbps;
    }

    public String getBillCode() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public void setBillerLogo(String billerLogo) {
        this.billerLogo = billerLogo;
    }

    public String getShortName() {
        return billerShortName;
    }

    public void setBillerShortName(String billerShortName) {
        this.billerShortName = billerShortName;
    }

    public void setBillerStatus(String billerStatus) {
        this.billerStatus = billerStatus;
    }

    public String getAmount() {
        return billsAmount;
    }

    public void setBillsAmount(String billsAmount) {
        this.billsAmount = billsAmount;
    }

    public String getAuthDetails() {
        return authenticatorsDetails;
    }

    public void setBillsAuthenticatorsDetails(String authenticatorsDetails) {
        this.authenticatorsDetails = authenticatorsDetails;
    }

    public void setBillsCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setBillsDate(String billsDate) {
        this.billsDate = billsDate;
    }

    public String getAuthLabels() {
        return displayLabel;
    }

    public void setBillsDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setBillsDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setBillsDueDaysBefore(String dueDaysBefore) {
        this.dueDaysBefore = dueDaysBefore;
    }

    public void setBillsEarlyBillAmount(String earlyBillAmount) {
        this.earlyBillAmount = earlyBillAmount;
    }

    public void setBillsEarlyDiscount(String earlyDiscount) {
        this.earlyDiscount = earlyDiscount;
    }

    public void setBillsEarlyDueDate(String earlyDueDate) {
        this.earlyDueDate = earlyDueDate;
    }

    public String getBillNumber() {
        return billsNumber;
    }

    public void setBillsNumber(String billsNumber) {
        this.billsNumber = billsNumber;
    }

    public void setBillsPartialPay(String partialPay) {
        this.partialPay = partialPay;
    }

    public void setBillsPayMinAmount(String payMinAmount) {
        this.payMinAmount = payMinAmount;
    }

    public void setBillsPayPostDueDate(String payPostDueDate) {
        this.payPostDueDate = payPostDueDate;
    }

    public void setBillsPeriod(String billsPeriod) {
        this.billsPeriod = billsPeriod;
    }

    public void setBillsRefNum(String refNum) {
        this.refNum = refNum;
    }

    public String getBillerName() {
        return serviceName;
    }

    public void setBillsServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setBillsType(String billsType) {
        this.billsType = billsType;
    }

    public void setBouConvFee(String bouConvFee) {
        this.bouConvFee = bouConvFee;
    }

    public void setCouConvFee(String couConvFee) {
        this.couConvFee = couConvFee;
    }

    public String getCustConvFee() {
        return custConvFee;
    }

    public void setCustConvFee(String custConvFee) {
        this.custConvFee = custConvFee;
    }

    public void setLatePymtAmount(String latePymtAmount) {
        this.latePymtAmount = latePymtAmount;
    }

    public void setLatePymtCharges(String latePymtCharges) {
        this.latePymtCharges = latePymtCharges;
    }

    public void setNetBillAmount(String netBillAmount) {
        this.netBillAmount = netBillAmount;
    }

    public void setTotalDebitAmount(String totalDebitAmount) {
        this.totalDebitAmount = totalDebitAmount;
    }

}

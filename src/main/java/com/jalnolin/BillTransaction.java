package com.jalnolin;

import java.io.Serializable;

/**
 * One bill payment (or bill fetched for payment) as the bill-pay screens read it from the server's history and due lists. Passed between screens as a Serializable extra; several setter names set the same field.
 */
public class BillTransaction implements Serializable {
    private String billerLogo;
    private String latePaymentCharges;
    private String txnDateTime;
    private String txnDate;
    private String txnTime;
    private String billerCategory;
    private String billTime;
    private String billNumber;
    private String billerBbps;
    private String earlyDueDate;
    private String approvalCode;
    private String labelParam;
    private String lateFeeAmount;
    private String customerName;
    private String vTranId;
    private String netBillAmount;
    private String billerId;
    private String authenticatorsDetails;
    private String billId;
    private String debitAccountNumber;
    private String paymentType;
    private String uploadThrough;
    private String paymentId;
    private String customerCode;
    private String earlyBillAmount;
    private String bbpsRefNumber;
    private String billDate;
    private String paymentAmount;
    private String bankRefNumber;
    private String bouConvFee;
    private String dueDate;
    private String serviceName;
    private String debitAmount;
    private String earlyDiscount;
    private String couConvFee;
    private String billPeriod;
    private String status;
    private String processDate;
    private String paymentMode;
    private String paymentChannel;
    private String paymentTypeCode;
    private String repeatAllowed;
    private String repeatMsg;
    private String rrn;
    private String complaintFlag;
    private String transferFlag;
    private String remarks;

    public String getBillerLogo() {
        return billerLogo;
    }

    public void setBillerLogo(String billerLogo) {
        this.billerLogo = billerLogo;
    }

    public void setLogo(String billerLogo) {
        this.billerLogo = billerLogo;
    }

    public void setLatePaymentCharges(String latePaymentCharges) {
        this.latePaymentCharges = latePaymentCharges;
    }

    public void setLatePymtCharges(String latePaymentCharges) {
        this.latePaymentCharges = latePaymentCharges;
    }

    public String getTxnDateTime() {
        return txnDateTime;
    }

    public String getPaymentDate() {
        return txnDateTime;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }

    public String getTxnDate() {
        return txnDate;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public String getBillerCategory() {
        return billerCategory;
    }

    public String getBillCategory() {
        return billerCategory;
    }

    public String getCategory() {
        return billerCategory;
    }

    public void setBillerCategory(String billerCategory) {
        this.billerCategory = billerCategory;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public String getBillsNumber() {
        return billNumber;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setBillsNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setBillerBbps(String billerBbps) {
        this.billerBbps = billerBbps;
    }

    public void setEarlyDueDate(String earlyDueDate) {
        this.earlyDueDate = earlyDueDate;
    }

    public void setBillerApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getAuthLabels() {
        return labelParam;
    }

    public void setLabelParam(String labelParam) {
        this.labelParam = labelParam;
    }

    public void setLateFeeAmount(String lateFeeAmount) {
        this.lateFeeAmount = lateFeeAmount;
    }

    public void setLateFeeAmt(String lateFeeAmount) {
        this.lateFeeAmount = lateFeeAmount;
    }

    public String getCustName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustName(String customerName) {
        this.customerName = customerName;
    }

    public String getTransactionId() {
        return vTranId;
    }

    public void setVTranId(String vTranId) {
        this.vTranId = vTranId;
    }

    public void setVtranId(String vTranId) {
        this.vTranId = vTranId;
    }

    public void setTranId(String vTranId) {
        this.vTranId = vTranId;
    }

    public String getNetBillAmount() {
        return netBillAmount;
    }

    public void setNetBillAmount(String netBillAmount) {
        this.netBillAmount = netBillAmount;
    }

    public String getBillerId() {
        return billerId;
    }

    public String getReference() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public String getAuthenticatorsDetails() {
        return authenticatorsDetails;
    }

    public String getAuthenticatorDetails() {
        return authenticatorsDetails;
    }

    public String getAuthValues() {
        return authenticatorsDetails;
    }

    public String getCode() {
        return authenticatorsDetails;
    }

    public void setAuthenticatorsDetails(String authenticatorsDetails) {
        this.authenticatorsDetails = authenticatorsDetails;
    }

    public void setAuthenticatorDetails(String authenticatorsDetails) {
        this.authenticatorsDetails = authenticatorsDetails;
    }

    public void setAuthDetails(String authenticatorsDetails) {
        this.authenticatorsDetails = authenticatorsDetails;
    }

    public String getBillRef() {
        return billNumber;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getDebitAccountNumber() {
        return debitAccountNumber;
    }

    public String getDebitAccount() {
        return debitAccountNumber;
    }

    public void setDebitAccountNumber(String debitAccountNumber) {
        this.debitAccountNumber = debitAccountNumber;
    }

    public void setDebitAccNum(String debitAccountNumber) {
        this.debitAccountNumber = debitAccountNumber;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setBillsPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setUploadThrough(String uploadThrough) {
        this.uploadThrough = uploadThrough;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getPrepaidDetails() {
        return customerCode;
    }

    public String getName() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setEarlyBillAmount(String earlyBillAmount) {
        this.earlyBillAmount = earlyBillAmount;
    }

    public String getBbpsRefNo() {
        return bbpsRefNumber;
    }

    public void setBbpsRefNumber(String bbpsRefNumber) {
        this.bbpsRefNumber = bbpsRefNumber;
    }

    public void setBbpsRefNum(String bbpsRefNumber) {
        this.bbpsRefNumber = bbpsRefNumber;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setBillsDate(String billDate) {
        this.billDate = billDate;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getBillsBankRef() {
        return bankRefNumber;
    }

    public String getCbsRefNum() {
        return bankRefNumber;
    }

    public void setBankRefNumber(String bankRefNumber) {
        this.bankRefNumber = bankRefNumber;
    }

    public void setBouConvFee(String bouConvFee) {
        this.bouConvFee = bouConvFee;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getBillerName() {
        return serviceName;
    }

    public String getOperatorName() {
        return serviceName;
    }

    public String getProvider() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setDebitAmount(String debitAmount) {
        this.debitAmount = debitAmount;
    }

    public void setEarlyDiscount(String earlyDiscount) {
        this.earlyDiscount = earlyDiscount;
    }

    public void setCouConvFee(String couConvFee) {
        this.couConvFee = couConvFee;
    }

    public void setBillPeriod(String billPeriod) {
        this.billPeriod = billPeriod;
    }

    public String getPaymentStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBillStatus(String status) {
        this.status = status;
    }

    public void setBillsStatus(String status) {
        this.status = status;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public void setPaymentTypeCode(String paymentTypeCode) {
        this.paymentTypeCode = paymentTypeCode;
    }

    public String getRepeatAllowed() {
        return repeatAllowed;
    }

    public void setRepeatAllowed(String repeatAllowed) {
        this.repeatAllowed = repeatAllowed;
    }

    public String getRepeatMsg() {
        return repeatMsg;
    }

    public void setRepeatMsg(String repeatMsg) {
        this.repeatMsg = repeatMsg;
    }

    public void setRepeatMessage(String repeatMsg) {
        this.repeatMsg = repeatMsg;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getComplaintFlag() {
        return complaintFlag;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public String getRemarks() {
        return remarks;
    }

}

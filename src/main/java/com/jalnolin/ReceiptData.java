/*
 * Carries receipt and bill details as String fields, every one of them public, so callers can read
 * or write a field directly or through an accessor. The first group describes a transaction
 * receipt: ids, parties, accounts, amounts, and header and footer text. The second group holds
 * due-bill data. Several getters read a field under a different name, so a search by getter name
 * will not always find the field behind it. Serializable applies to every field, since all of them
 * are Strings.
 */
package com.jalnolin;

import java.io.Serializable;

public class ReceiptData implements Serializable {
    /**
     * Values are kept as text exactly as set; nothing here parses or checks them, so amounts and
     * dates keep whatever format the setter received.
     */
    public String transactionId;
    public String status;
    public String receiptNo;
    public String note;
    public String branchName;
    public String paymentMode;
    /**
     * companyName, companyAddress, contactNo, timestamp and mobileNo have setters but no getters,
     * so they can only be read through the public fields.
     */
    public String companyName;
    public String companyAddress;
    public String contactNo;
    public String timestamp;
    public String mobileNo;
    /**
     * amount has both accessors; totalDebitAmount, netBillAmount and the other bill amounts are
     * separate fields that setting amount does not touch.
     */
    public String amount;
    public String serviceRef;

    /**
     * Every field from here to fee has a setter, but only customerName, reference, ifsc,
     * description, fromAccount, toAccount and date also have getters. The rest can only be read
     * through the public fields.
     */
    public String customerName;
    public String currency;
    public String bankName;
    public String payeeName;
    public String partyAddress;
    public String payeeAccount;
    public String partyContact;
    public String partyName;
    public String reference;
    public String ifsc;
    public String header;
    public String message;
    public String description;
    public String footer;
    public String remarks;
    public String fromAccount;
    public String toAccount;
    public String date;
    public String fee;

    /**
     * Accessors only read or assign, so a field that was never set stays null and its getter
     * returns null.
     */
    public String getTransactionId() {
        return transactionId;
    }

    public String getStatus() {
        return status;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getNote() {
        return note;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getAmount() {
        return amount;
    }

    public String getServiceRef() {
        return serviceRef;
    }


    /**
     * Setters return nothing, so calls cannot be chained; each one assigns only the field it
     * names.
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public void setPartyAddress(String partyAddress) {
        this.partyAddress = partyAddress;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setPartyContact(String partyContact) {
        this.partyContact = partyContact;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPayeeAccount(String payeeAccount) {
        this.payeeAccount = payeeAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setServiceRef(String serviceRef) {
        this.serviceRef = serviceRef;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getReference() {
        return reference;
    }

    public String getToAccount() {
        return toAccount;
    }

    public String getIfsc() {
        return ifsc;
    }

    /*
     * The bill-pay home screen keeps its due bills in this class too; these are the bill fields it
     * sets from the due-bills response and reads back for the list and the pay screen.
     */
    public String billerLogo;
    /**
     * billDate, billType, billerStatus, categoryCode, dueDaysBefore, the early and late payment
     * fields, minAmount, netBillAmount, partialPay, period, postDueDate and totalDebitAmount have
     * setters but no getters.
     */
    public String billDate;
    public String billNumber;
    public String billType;
    public String billerAccountId;
    public String billerBbps;
    public String billerId;
    public String billerShortName;
    public String billerStatus;
    public String bouConvFee;
    public String categoryCode;
    public String couConvFee;
    public String custConvFee;
    public String displayLabel;
    public String dueDate;
    public String dueDaysBefore;
    public String earlyBillAmount;
    public String earlyDiscount;
    public String earlyDueDate;
    public String latePymtAmount;
    public String latePymtCharges;
    public String minAmount;
    public String netBillAmount;
    public String partialPay;
    public String period;
    public String postDueDate;
    public String refNumber;
    public String serviceName;
    public String totalDebitAmount;
    public String authDetails;
    public String billId;

    /**
     * The logo is read through getLogoUrl; there is no getBillerLogo, so setBillerLogo pairs with
     * this getter.
     */
    public String getLogoUrl() {
        return billerLogo;
    }

    public void setBillerLogo(String billerLogo) {
        this.billerLogo = billerLogo;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    /**
     * billNumber, refNumber and billId are three separate fields with their own accessors, and
     * setting one leaves the others as they were.
     */
    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillerAccountId() {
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

    /**
     * getBillerCode reads billerId, which setBillerId writes; there is no getBillerId.
     */
    public String getBillerCode() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public String getBillerShortName() {
        return billerShortName;
    }

    public void setBillerShortName(String billerShortName) {
        this.billerShortName = billerShortName;
    }

    public void setBillerStatus(String billerStatus) {
        this.billerStatus = billerStatus;
    }

    public void setBouConvFee(String bouConvFee) {
        this.bouConvFee = bouConvFee;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setCouConvFee(String couConvFee) {
        this.couConvFee = couConvFee;
    }

    /**
     * custConvFee is the only one of the three convenience fees with a getter; bouConvFee and
     * couConvFee have setters only.
     */
    public String getCustConvFee() {
        return custConvFee;
    }

    public void setCustConvFee(String custConvFee) {
        this.custConvFee = custConvFee;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    /**
     * Returns the same displayLabel as getDisplayLabel, so setDisplayLabel changes the result of
     * both.
     */
    public String getAuthLabels() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    /**
     * getDueDate returns only dueDate; earlyDueDate and postDueDate have setters only.
     */
    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setDueDaysBefore(String dueDaysBefore) {
        this.dueDaysBefore = dueDaysBefore;
    }

    public void setEarlyBillAmount(String earlyBillAmount) {
        this.earlyBillAmount = earlyBillAmount;
    }

    public void setEarlyDiscount(String earlyDiscount) {
        this.earlyDiscount = earlyDiscount;
    }

    public void setEarlyDueDate(String earlyDueDate) {
        this.earlyDueDate = earlyDueDate;
    }

    public void setLatePymtAmount(String latePymtAmount) {
        this.latePymtAmount = latePymtAmount;
    }

    public void setLatePymtCharges(String latePymtCharges) {
        this.latePymtCharges = latePymtCharges;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public void setNetBillAmount(String netBillAmount) {
        this.netBillAmount = netBillAmount;
    }

    public void setPartialPay(String partialPay) {
        this.partialPay = partialPay;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPostDueDate(String postDueDate) {
        this.postDueDate = postDueDate;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    /**
     * getBillerName returns serviceName, not billerShortName, and its value comes from
     * setServiceName.
     */
    public String getBillerName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTotalDebitAmount(String totalDebitAmount) {
        this.totalDebitAmount = totalDebitAmount;
    }

    /**
     * authDetails is its own field; getAuthLabels reads displayLabel, not authDetails.
     */
    public String getAuthDetails() {
        return authDetails;
    }

    public void setAuthDetails(String authDetails) {
        this.authDetails = authDetails;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

}

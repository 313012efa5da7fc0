package com.jalnolin;

import java.io.Serializable;

/**
 * Serializable, so every field must stay a serializable type; the String fields all qualify. No
 * serialVersionUID is declared, so adding, removing or retyping fields changes the computed one.
 * Copies serialized earlier then no longer deserialize.
 */
public class ReceiptData implements Serializable {
    public String transactionId;
    public String status;
    public String receiptNo;
    public String note;
    public String branchName;
    public String paymentMode;
    public String companyName;
    public String companyAddress;
    public String contactNo;
    public String timestamp;
    public String mobileNo;
    public String amount;
    public String serviceRef;

    /**
     * Fields are public, so getters and setters are not the only way in or out.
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
     * Many fields have a setter but no getter and can be read only through the public field. These
     * include companyName, companyAddress, contactNo, timestamp, mobileNo, currency, bankName,
     * payeeName, partyAddress, payeeAccount, partyContact, partyName, header, message, footer,
     * remarks and fee.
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
}

/*
 * Carries a set of string values between parts of the program through getters and setters, plus
 * one static object slot. Every field is public, so callers can also read or write it directly,
 * and each field stays null until it is set.
 */
package com.jalnolin;

public class TransitionPayload {
    /**
     * Static, so there is one slot per class loader, shared by every instance and thread; the last
     * setSharedObject call wins, and the slot is null before the first.
     */
    public static Object sharedObject;
    public String gatewayRef,kind, cardNumber,customerId,expiryDate,bankName,issuerCode,feeAmount;
    /**
     * No setter checks its input; each one just stores the reference it is given, null included.
     */
    public String alias,mode,note,label,jsonBody,hashValue;


    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBankName() {
        return bankName;
    }

    public String getLabel() {
        return label;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public String getAlias() {
        return alias;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public String getFeeAmount(){
        return feeAmount;
    }

    public String getHashValue(){
        return hashValue;
    }

    /**
     * Replaces any earlier value for every caller at once, not only for one payload.
     */
    public static void setSharedObject(Object obj) {
        sharedObject = obj;
    }

    public static Object getSharedObject() {
        return sharedObject;
    }

    public String getGatewayRef() {
        return gatewayRef;
    }


    public String getKind() {
        return kind;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCustomerId() {
        return customerId;
    }


    public String getExpiryDate() {
        return expiryDate;
    }

    public String getMode() {
        return mode;
    }

    public String getNote() {
        return note;
    }



    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setJsonBody(String json) {
        this.jsonBody = json;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    public void setGatewayRef(String gatewayRef) {
        this.gatewayRef = gatewayRef;
    }


    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

}

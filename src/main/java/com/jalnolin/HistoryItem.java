package com.jalnolin;

import java.io.Serializable;

/**
 * A past mobile recharge, from the recharge history.
 */
public class HistoryItem implements Serializable {
    private String amount;
    private String authDetails;
    private String bankRefNumber;
    private String billTime;
    private String billerId;
    private String logo;
    private String processDate;
    private String repeatAllowed;
    private String repeatMessage;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMobileNumber() {
        return authDetails;
    }

    public void setAuthDetails(String authDetails) {
        this.authDetails = authDetails;
    }

    public String getBankRefNumber() {
        return bankRefNumber;
    }

    public void setBankRefNumber(String bankRefNumber) {
        this.bankRefNumber = bankRefNumber;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProcessDate() {
        return processDate;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public void setRepeatAllowed(String repeatAllowed) {
        this.repeatAllowed = repeatAllowed;
    }

    public void setRepeatMessage(String repeatMessage) {
        this.repeatMessage = repeatMessage;
    }

}

package com.jalnolin;

import java.io.Serializable;

/**
 * Serializable holder for one transaction row. Every value, including amount and date, is kept as
 * the raw string it was given, with no parsing or validation.
 */
public class TxnDetails implements Serializable {

    /**
     * Fields are public as well as exposed through getters and setters, so either route reads and
     * writes the same value.
     */
    public String tranId;
    public String payeeName;
    public String amount;
    public String date;
    public String remarks;

    /**
     * @return the tranId
     */
    public String getTranId() {
        return tranId;
    }

    /**
     * @return the amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * @return the remarks
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * @return the payeeName
     */
    public String getPayeeName() {
        return payeeName;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param tranId the tranId to set
     */
    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * @param remarks the remarks to set
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * @param payeeName the payeeName to set
     */
    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

}

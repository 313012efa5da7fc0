package com.jalnolin;

import org.json.simple.JSONObject;

import java.io.Serializable;

/**
 * One fee instalment of a student, paid or due, from the fee dashboard response. The dashboard
 * hands a row on to the transaction details screen through these getters in that screen's field
 * order (amount, fine, start date, end date, end date with fine, transaction id or priority, ...).
 */
public class FeeItem implements Serializable {
    private String installmentKey;
    private String termName;
    private String tranDate;
    private String feeAmount;
    private String status;
    private String fineAmount;
    private String startDate;
    private String endDate;
    private String endFineDate;
    private String tranId;
    private String priority;
    private JSONObject feeType;
    private int paidFlag;

    public String getMonthText() {
        return installmentKey;
    }

    public String getFeeName() {
        return fineAmount;
    }

    public void setInstallmentKey(String installmentKey) {
        this.installmentKey = installmentKey;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getTranDate() {
        return startDate;
    }

    public String getPaidOnDate() {
        return tranDate;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public String getFeeAmountText() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getStatus() {
        return status;
    }

    public String getFeeStatus() {
        return priority;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFineValue() {
        return fineAmount;
    }

    public void setFineAmount(String fineAmount) {
        this.fineAmount = fineAmount;
    }

    public void setFineValue(String fineAmount) {
        this.fineAmount = fineAmount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDueDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndFineDate() {
        return tranId;
    }

    public String getPayBeforeDate() {
        return endFineDate;
    }

    public void setEndFineDate(String endFineDate) {
        this.endFineDate = endFineDate;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public JSONObject getFeeType() {
        return feeType;
    }

    public void setFeeType(JSONObject feeType) {
        this.feeType = feeType;
    }

    public int getPaidFlag() {
        return paidFlag;
    }

    public void setPaidFlag(int paidFlag) {
        this.paidFlag = paidFlag;
    }

}

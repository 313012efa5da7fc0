package com.jalnolin;

/**
 * One row of a transfer history list (UPI or PDD): TD date, TT time, TA amount, TIMES timestamp (the paging key), SRN, STATUS, BEN beneficiary, the payee name shown, RNO reference number, IFSC and REMARKS (a biller logo URL for bill payments). The last row of a page carries only loadMoreKey.
 */
public class TransactionItem3 {
    public String date;
    public String time;
    public String amount;
    public String timestamp;
    public String srn;
    public String status;
    public String beneficiary;
    public String payeeName;
    public String referenceNumber;
    public String ifsc;
    public String remarks;
    public String loadMoreKey;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSrn() {
        return srn;
    }

    public void setSrn(String srn) {
        this.srn = srn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getLoadMoreKey() {
        return loadMoreKey;
    }

    public void setLoadMoreKey(String loadMoreKey) {
        this.loadMoreKey = loadMoreKey;
    }
}

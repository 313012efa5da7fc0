package com.jalnolin;

import java.io.Serializable;

/**
 * One transaction of the fraud report list. A row whose loadMoreKey is set stands for the "load more" item instead of a transaction.
 */
public class FraudTransaction implements Serializable {
    public String accountNumber;
    public String tranId;
    public String tranDate;
    public String amount;
    public String txnType;
    public String txnSubType;
    public String partTranType;
    public String particulars;
    public String remarks;
    public String loadMoreKey;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getTranId() {
        return tranId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public String getTranDate() {
        return tranDate;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getTxnSubType() {
        return txnSubType;
    }

    public void setTxnSubType(String txnSubType) {
        this.txnSubType = txnSubType;
    }

    public String getPartTranType() {
        return partTranType;
    }

    public void setPartTranType(String partTranType) {
        this.partTranType = partTranType;
    }

    public String getParticulars() {
        return particulars;
    }

    public void setParticulars(String particulars) {
        this.particulars = particulars;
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

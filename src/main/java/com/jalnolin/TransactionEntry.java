package com.jalnolin;

import java.io.Serializable;

/**
 * One statement line (server keys ACCNUM, TRANDATE, TRANTIME, TXNNARRATION, TXNAMT, TXNDBCR, BALAFTERTXN, DTLSL). Lists of these travel to the statement screen as the Serializable "TRAN_LIST" extra.
 */
public class TransactionEntry implements Serializable {
    public String accountNumber;
    public String date;
    public String time;
    public String narration;
    public String amount;
    public String dbCr;
    public String balance;
    public String details;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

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

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDbCr() {
        return dbCr;
    }

    public void setDbCr(String dbCr) {
        this.dbCr = dbCr;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getName() {
        return narration;
    }

    public String getType() {
        return dbCr;
    }

    public String getReference() {
        return details;
    }

    public void setAccNum(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setDrCr(String dbCr) {
        this.dbCr = dbCr;
    }

    public void setBalanceAfter(String balance) {
        this.balance = balance;
    }

    public void setBalanceAfterTxn(String balance) {
        this.balance = balance;
    }

    public void setDetailLine(String details) {
        this.details = details;
    }

    public void setDetailsLabel(String details) {
        this.details = details;
    }
}

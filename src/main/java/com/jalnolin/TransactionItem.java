package com.jalnolin;

import java.io.Serializable;

/**
 * A transaction row: a card statement line (date, description, amount, billing amount, sign) or a FASTag recharge (debit account, vehicle number, amount, data block, date).
 */
public class TransactionItem implements Serializable {
    private String date;
    private String description;
    private String amount;
    private String billingAmount;
    private String sign;
    private String debitAccount;
    private String vehicleNumber;
    private String dataBlock;

    public TransactionItem() {
    }

    public TransactionItem(String date, String description, String amount, String billingAmount, String sign) {
        this.date = date;
        this.description = description;
        this.amount = amount;
        this.billingAmount = billingAmount;
        this.sign = sign;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSign() {
        return sign;
    }

    public void setDebitAccount(String debitAccount) {
        this.debitAccount = debitAccount;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setDataBlock(String dataBlock) {
        this.dataBlock = dataBlock;
    }

}

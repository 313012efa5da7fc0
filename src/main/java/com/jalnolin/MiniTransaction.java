package com.jalnolin;

import java.io.Serializable;

/**
 * One row of the mini statement on the account detail screen.
 */
public class MiniTransaction implements Serializable {
    public String accNum;
    public String date;
    public String narration;
    public String type;
    public String amount;
    public String creditAmt;
    public String openingBal;
    public String afterBal;
    public String popup;

    public String getAccNum() {
        return accNum;
    }

    public void setAccNum(String accNum) {
        this.accNum = accNum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreditAmt() {
        return creditAmt;
    }

    public void setCreditAmt(String creditAmt) {
        this.creditAmt = creditAmt;
    }

    public String getOpeningBal() {
        return openingBal;
    }

    public void setOpeningBal(String openingBal) {
        this.openingBal = openingBal;
    }

    public String getAfterBal() {
        return afterBal;
    }

    public void setAfterBal(String afterBal) {
        this.afterBal = afterBal;
    }

    public String getPopup() {
        return popup;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }
}

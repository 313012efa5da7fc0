/*
 * A plain holder of one card's details as strings, Serializable so it can travel as an Intent
 * extra. cardHolderName and cardSequence have getters but no setters, so they can only be set
 * through their public fields.
 */
package com.jalnolin;

import java.io.Serializable;

public class CardInfo implements Serializable {
    public String dcNumber;
    public String maskedDcNumber;
    public String accountNumber;
    public String extra;
    /**
     * In the card list this is VD, MD, RD or MA, or null when the server sent an unrecognised
     * code.
     */
    public String cardType;
    public String cardHolderName;
    public String cardSequence;

    public String getCardType() {
        return cardType;
    }

    public String getDcNumber() {
        return dcNumber;
    }

    public String getMaskedDcNumber() {
        return maskedDcNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardSequence() {
        return cardSequence;
    }

    public String getExtra() {
        return extra;
    }

    public void setCardType(String type) {
        cardType = type;
    }

    public void setDcNumber(String dcNumber) {
        this.dcNumber = dcNumber;
    }

    public void setMaskedDcNumber(String maskedDcNumber) {
        this.maskedDcNumber = maskedDcNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

package com.jalnolin;

/**
 * One debit card of the customer as the card list reply describes it; the getters return exactly what was set.
 */
public class CardInfo2 {
    public boolean selected;
    public String tokenizationReq;
    public String mandatesReq;
    public String intStatus;
    public String maskedDcNumber;
    public String dcNum;
    public String cardType;
    public String cardVariant;
    public String cardExpiry;
    public String domesticFlag;
    public String contactless;
    public String tokenized;
    public String cardStatus;
    public String accountNo;
    public String cardHolderName;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTokenizationReq() {
        return tokenizationReq;
    }

    public void setTokenizationReq(String tokenizationReq) {
        this.tokenizationReq = tokenizationReq;
    }

    public String getMandatesReq() {
        return mandatesReq;
    }

    public void setMandatesReq(String mandatesReq) {
        this.mandatesReq = mandatesReq;
    }

    public String getIntStatus() {
        return intStatus;
    }

    public void setIntStatus(String intStatus) {
        this.intStatus = intStatus;
    }

    public String getMaskedDcNumber() {
        return maskedDcNumber;
    }

    public void setMaskedDcNumber(String maskedDcNumber) {
        this.maskedDcNumber = maskedDcNumber;
    }

    public String getDcNum() {
        return dcNum;
    }

    public void setDcNum(String dcNum) {
        this.dcNum = dcNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardVariant() {
        return cardVariant;
    }

    public void setCardVariant(String cardVariant) {
        this.cardVariant = cardVariant;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public String getDomesticFlag() {
        return domesticFlag;
    }

    public void setDomesticFlag(String domesticFlag) {
        this.domesticFlag = domesticFlag;
    }

    public String getContactless() {
        return contactless;
    }

    public void setContactless(String contactless) {
        this.contactless = contactless;
    }

    public String getTokenized() {
        return tokenized;
    }

    public void setTokenized(String tokenized) {
        this.tokenized = tokenized;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }
}

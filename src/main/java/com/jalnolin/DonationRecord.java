package com.jalnolin;

import java.io.Serializable;

/**
 * A donation made earlier, from the donation history.
 */
public class DonationRecord implements Serializable {
    private String amount;
    private String beneficiary;
    private String debitAccount;
    private String referenceNumber;
    private String transactionDate;
    private String trustAddress;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTrustName() {
        return beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public String getDonorAccount() {
        return debitAccount;
    }

    public void setDebitAccount(String debitAccount) {
        this.debitAccount = debitAccount;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTrustAddress() {
        return trustAddress;
    }

    public void setTrustAddress(String trustAddress) {
        this.trustAddress = trustAddress;
    }

}

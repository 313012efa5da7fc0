package com.jalnolin;

/**
 * One account of the Form 15G/15H details: number, type, interest earned and tax deducted.
 */
public class AccountInfo2 {
    public String accountNumber;
    public String accountType;
    public String interestAmount;
    public String taxDeduct;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(String interestAmount) {
        this.interestAmount = interestAmount;
    }

    public String getTaxDeduct() {
        return taxDeduct;
    }

    public void setTaxDeduct(String taxDeduct) {
        this.taxDeduct = taxDeduct;
    }
}

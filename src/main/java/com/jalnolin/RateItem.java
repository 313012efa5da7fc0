/*
 * Mutable holder for nine string fields describing a rate: code, currency, effective date, rate
 * value, amount, tenure, senior rate, label and interest rate. Each field has a plain getter and
 * setter that does no parsing or validation. The fields are also public, so callers can read or
 * write them directly, and any field never set stays null.
 */
package com.jalnolin;

public class RateItem{
    public String code;
    public String currency;
    public String effectiveDate;
    public String rateValue;
    public String amount;
    public String tenure;
    public String seniorRate;
    public String label;
    public String interestRate;

    public String getCode() {
        return code;
    }
    public String getCurrency() {
        return currency;
    }
    public String getEffectiveDate() {
        return effectiveDate;
    }
    public String getAmount() {
        return amount;
    }
    public String getTenure() {
        return tenure;
    }
    public String getSeniorRate() {
        return seniorRate;
    }
    public String getLabel() {
        return label;
    }
    public String getRateValue() {
        return rateValue;
    }
    public String getInterestRate() {
        return interestRate;
    }

    /**
     * Setters store the given string as is, including null or blank values, so any numeric check
     * is left to the caller.
     */
    public void setCode(String code) {
        this.code = code;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setTenure(String tenure) {
        this.tenure = tenure;
    }
    public void setSeniorRate(String seniorRate) {
        this.seniorRate = seniorRate;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setRateValue(String rateValue) {
        this.rateValue = rateValue;
    }
    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }
}

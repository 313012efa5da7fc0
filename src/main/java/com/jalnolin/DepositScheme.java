package com.jalnolin;

/**
 * A deposit scheme with its amount and tenure bounds.
 */
public class DepositScheme {
    public String payout;
    public String closure;
    public String custType;
    public String renewal;
    public String glCode;
    public String daysRequired;
    public String nomineeRequired;
    public String code;
    public String name;
    public String minAmount;
    public String maxAmount;
    public String multiAmount;
    public String minMonths;
    public String maxMonths;
    public String minDays;
    public String maxDays;
    public String ashFlag;
    public String productCode;
    public String brokerCode;
    public String displayName;
    public String broker;
    public String brokerMailId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getMultiAmount() {
        return multiAmount;
    }

    public void setMultiAmount(String multiAmount) {
        this.multiAmount = multiAmount;
    }

    public String getMinMonths() {
        return minMonths;
    }

    public void setMinMonths(String minMonths) {
        this.minMonths = minMonths;
    }

    public String getMaxMonths() {
        return maxMonths;
    }

    public void setMaxMonths(String maxMonths) {
        this.maxMonths = maxMonths;
    }

    public String getMinDays() {
        return minDays;
    }

    public void setMinDays(String minDays) {
        this.minDays = minDays;
    }

    public String getMaxDays() {
        return maxDays;
    }

    public void setMaxDays(String maxDays) {
        this.maxDays = maxDays;
    }

    public String getAshFlag() {
        return ashFlag;
    }

    public void setAshFlag(String ashFlag) {
        this.ashFlag = ashFlag;
    }

    public String getPayout() {
        return payout;
    }
    public void setPayout(String payout) {
        this.payout = payout;
    }
    public String getClosure() {
        return closure;
    }
    public void setClosure(String closure) {
        this.closure = closure;
    }
    public String getCustType() {
        return custType;
    }
    public void setCustType(String custType) {
        this.custType = custType;
    }
    public String getRenewal() {
        return renewal;
    }
    public void setRenewal(String renewal) {
        this.renewal = renewal;
    }
    public String getGlCode() {
        return glCode;
    }
    public void setGlCode(String glCode) {
        this.glCode = glCode;
    }
    public String getDaysRequired() {
        return daysRequired;
    }
    public void setDaysRequired(String daysRequired) {
        this.daysRequired = daysRequired;
    }
    public String getNomineeRequired() {
        return nomineeRequired;
    }
    public void setNomineeRequired(String nomineeRequired) {
        this.nomineeRequired = nomineeRequired;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getBrokerCode() {
        return brokerCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBroker() {
        return broker;
    }

    public String getBrokerMailId() {
        return brokerMailId;
    }
}

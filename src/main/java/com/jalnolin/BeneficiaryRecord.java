/*
 * Serializable holder of beneficiary fields with public storage and plain getter and setter pairs;
 * no method validates or derives anything.
 */
package com.jalnolin;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * changing fields makes older serialized data fail to load.
 */
public class BeneficiaryRecord implements Serializable {
    public String beneficiaryCode;
    public String benName;
    public String pddType;
    public String pddName;
    public String serviceCode;
    /**
     * Defaults to false until setVerified is called.
     */
    public boolean verified;
    public String benAlias;
    /**
     * Two separate String fields sharing one declaration.
     */
    public String accountId,consumerCode;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Leaves every String field null until its setter runs.
     */
    public BeneficiaryRecord() {}

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }

    public String getBenName() {
        return benName;
    }

    public void setBenName(String benName) {
        this.benName = benName;
    }

    public String getPddType() {
        return pddType;
    }

    public void setPddType(String pddType) {
        this.pddType = pddType;
    }

    public String getConsumerCode() {
        return consumerCode;
    }

    public void setConsumerCode(String consumerCode) {
        this.consumerCode = consumerCode;
    }

    public String getPddName() {
        return pddName;
    }

    public void setPddName(String pddName) {
        this.pddName = pddName;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getBenAlias() {
        return benAlias;
    }

    public void setBenAlias(String benAlias) {
        this.benAlias = benAlias;
    }
}

package com.jalnolin;

import java.io.Serializable;

/**
 * A locker type with its rent, size and count (locker request), or a locker rent beneficiary (locker details).
 */
public class LockerItem implements Serializable {
    private String lockerType;
    private String lockerRent;
    private String lockerCount;
    private String lockerSize;
    private boolean selected;
    private String benName;
    private String benAlias;
    private String beneficiaryCode;
    private String consumerCode;
    private String pddName;
    private String serviceCode;

    public String getLockerType() {
        return lockerType;
    }

    public void setLockerType(String lockerType) {
        this.lockerType = lockerType;
    }

    public String getLockerRent() {
        return lockerRent;
    }

    public void setLockerRent(String lockerRent) {
        this.lockerRent = lockerRent;
    }

    public String getLockerCount() {
        return lockerCount;
    }

    public void setLockerCount(String lockerCount) {
        this.lockerCount = lockerCount;
    }

    public String getLockerSize() {
        return lockerSize;
    }

    public void setLockerSize(String lockerSize) {
        this.lockerSize = lockerSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBenName(String benName) {
        this.benName = benName;
    }

    public void setBenAlias(String benAlias) {
        this.benAlias = benAlias;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }

    public void setConsumerCode(String consumerCode) {
        this.consumerCode = consumerCode;
    }

    public void setPddName(String pddName) {
        this.pddName = pddName;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getBenName() {
        return benName;
    }

    public String getConsumerCode() {
        return consumerCode;
    }

    public String getPddName() {
        return pddName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public String getBenAlias() {
        return benAlias;
    }

}

package com.jalnolin;

import java.io.Serializable;

/**
 * A PFMS payment batch awaiting approval.
 */
public class PfmsBatch implements Serializable {
    private String agencyAccNum;
    private String agencyName;
    private String amount;
    private String batchNumber;
    private String batchStatus;
    private String count;
    private String expiry;
    private String pfmsFileName;

    public String getAgencyAccount() {
        return agencyAccNum;
    }

    public void setAgencyAccNum(String agencyAccNum) {
        this.agencyAccNum = agencyAccNum;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getStatus() {
        return batchStatus;
    }

    public void setBatchStatus(String batchStatus) {
        this.batchStatus = batchStatus;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getFileName() {
        return pfmsFileName;
    }

    public void setPfmsFileName(String pfmsFileName) {
        this.pfmsFileName = pfmsFileName;
    }

}

package com.jalnolin;

import java.io.Serializable;

/**
 * An account on the e-Lock screen: its block status and daily limit as the server sent them, and the status and limit the user has chosen but not yet saved.
 */
public class ElockAccount implements Serializable {
    public String accountNumber;
    public String schemeDesc;
    public String status;
    public String limit;
    public String updatedStatus;
    public String updatedLimit;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getSchemeDesc() {
        return schemeDesc;
    }

    public void setSchemeDesc(String schemeDesc) {
        this.schemeDesc = schemeDesc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getUpdatedStatus() {
        return updatedStatus;
    }

    public void setUpdatedStatus(String updatedStatus) {
        this.updatedStatus = updatedStatus;
    }

    public String getUpdatedLimit() {
        return updatedLimit;
    }

    public void setUpdatedLimit(String updatedLimit) {
        this.updatedLimit = updatedLimit;
    }

    public String getLimitAmount() {
        return limit;
    }

    public String getAccountType() {
        return schemeDesc;
    }
}

package com.jalnolin;

import java.io.Serializable;

/**
 * A cheque book request as the recent-requests list shows it.
 */
public class ChequeBookDetail implements Serializable {
    private String accountNumber;
    private String addrType;
    private String tranDate;
    private String deliveryType;
    private String noOfLeaves;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAddrType() {
        return addrType;
    }

    public String getAddressType() {
        return addrType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getDate() {
        return tranDate;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getNoOfLeaves() {
        return noOfLeaves;
    }

    public String getLeaves() {
        return noOfLeaves;
    }

    public void setNoOfLeaves(String noOfLeaves) {
        this.noOfLeaves = noOfLeaves;
    }

}

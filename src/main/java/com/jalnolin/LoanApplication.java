/*
 * Holds one loan application's customer, contact, account, product and status details as public
 * String fields with plain getters and setters. Every field is a String, so instances can go
 * through standard Java object serialization.
 */
package com.jalnolin;

import java.io.Serializable;

public class LoanApplication implements Serializable {
    /**
     * Fields are public, so callers may skip the accessors. remarks has a setter but no getter, so
     * it can only be read through the field.
     */
    public String applicationId, phone, pincode, city, email, accountNo, remarks;
    public String productUrl, productName, status;

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Declared after its getter, which Java allows; it is serialized like the other fields.
     */
    public String customerName;

    public String getApplicationId() {
        return applicationId;
    }

    public String getPincode() {
        return pincode;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}

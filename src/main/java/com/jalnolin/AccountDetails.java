/*
 * Plain serializable holder for one bank account's contact and routing details plus a transaction
 * id. Every field is public, so the getters and setters are optional; callers may also read or
 * write the fields directly.
 */
package com.jalnolin;

import java.io.Serializable;

public class AccountDetails implements Serializable {
    public String bankName;
    public String branch;
    public String email;
    public String address;
    /**
     * The account number is kept as a String, so leading zeros and separators pass through
     * unchanged.
     */
    public String accountNo;
    public String mobile;
    public String ifsc;
    /**
     * txnId has a setter but no getter, so code that needs it back reads the public field.
     */
    public String txnId;

    public String getBankName() {
        return bankName;
    }

    public String getBranch() {
        return branch;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}

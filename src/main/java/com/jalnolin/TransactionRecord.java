/*
 * A Serializable record of sixteen public String fields describing a transaction, with getters and
 * setters for most of them. Amounts, dates and times are kept as plain strings and never parsed or
 * checked. name has a getter but no setter, while branch, label, message and extra have setters
 * but no getters. Because every field is public, any field can still be read or written directly.
 */
package com.jalnolin;

import java.io.Serializable;

public class TransactionRecord implements Serializable {
    /**
     * Every field stays null until it is set, since nothing assigns a default.
     */
    public String id;
    public String name;
    public String email;
    public String amount;
    public String date;
    public String time;
    public String status;
    public String code;
    public String type;
    public String mobile;
    public String reference;
    public String token;
    public String branch;
    public String label;
    public String message;
    public String extra;

    /**
     * The no-argument constructor sets nothing; callers fill the record through setters or direct
     * field writes.
     */
    public TransactionRecord() {

    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }

    public String getReference() {
        return reference;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getToken() {
        return token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

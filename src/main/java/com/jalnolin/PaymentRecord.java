/*
 * Holds one payment entry as a Serializable bean of ten public String fields, each with a getter
 * and setter that read or write it directly.
 */
package com.jalnolin;

import java.io.Serializable;

public class PaymentRecord implements Serializable {
    public String remarks;
    public String status;
    public String id;
    /**
     * Date and time are kept as plain text in separate fields. Nothing here parses, validates or
     * combines them, so their format is whatever the writer supplied.
     */
    public String date;
    public String time;
    public String reference;
    public String code;
    /**
     * requestType, like status and type, is a free string, and this class enforces no fixed set of
     * values.
     */
    public String requestType;
    public String description;
    public String type;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getReference() {
        return reference;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}

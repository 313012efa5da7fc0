package com.jalnolin;

import java.io.Serializable;

/**
 * One grievance in the grievance status list, with the status the server reports for it once checked.
 */
public class GrievanceItem implements Serializable {
    public String referenceNo;
    public String serviceRefNo;
    public String date;
    public String type;
    public String description;
    public String status;
    public String statusMsg;

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getServiceRefNo() {
        return serviceRefNo;
    }

    public void setServiceRefNo(String serviceRefNo) {
        this.serviceRefNo = serviceRefNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }
}

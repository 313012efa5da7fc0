/*
 * Holds one complaint as seven strings. Each string can be reached through its public field or
 * through a getter and setter pair that returns or stores it unchanged. Nothing is validated, and
 * every field starts null.
 */
package com.jalnolin;

public class ComplaintRecord {

    /**
     * The fields are public, so code can change them without the setters. None is checked or
     * converted, and each stays null until it is set.
     */
    public String complaintId, complaintDate, complaintDesc, complaintType, bbpsRefNo, assigned, disposition;

    public String getDisposition() {
        return disposition;
    }

    public String getAssigned() {
        return assigned;
    }

    public String getBbpsRefNo() {
        return bbpsRefNo;
    }

    public String getComplaintDate() {
        return complaintDate;
    }

    public String getComplaintDesc() {
        return complaintDesc;
    }

    public String getComplaintType() {
        return complaintType;
    }

    public String getComplaintId() {
        return complaintId;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
    }

    public void setBbpsRefNo(String bbpsRefNo) {
        this.bbpsRefNo = bbpsRefNo;
    }

    public void setComplaintDate(String complaintDate) {
        this.complaintDate = complaintDate;
    }

    public void setComplaintDesc(String complaintDesc) {
        this.complaintDesc = complaintDesc;
    }

    public void setComplaintType(String complaintType) {
        this.complaintType = complaintType;
    }

    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }
}

package com.jalnolin;

import java.io.Serializable;

/**
 * Serializable holder for one cheque row. selected starts false. The fields are public, so the
 * setters are not the only way to change them.
 */
public class ServiceItem implements Serializable {

    public String chequeNumber;
    public String clearanceDate;
    public String remarks;
    public boolean selected;

    public String getChequeNumber() {
        return chequeNumber;
    }

    public String getClearanceDate() {
        return clearanceDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChequeNumber(String chequeNumber) {
        this.chequeNumber = chequeNumber;
    }

    public void setClearanceDate(String clearanceDate) {
        this.clearanceDate = clearanceDate;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /** As a service menu entry (BankingBaseFragment.buildMenuItems), chequeNumber holds the code. */
    public String getCode() {
        return chequeNumber;
    }

    /** As a service menu entry, clearanceDate holds the label shown as the title. */
    public String getTitle() {
        return clearanceDate;
    }
}

/*
 * Holds eight text fields as a plain mutable bean. Each field is public and also has a getter and
 * setter that read or write it directly with no checks, so null or empty values pass through
 * unchanged.
 */
package com.jalnolin;

public class FieldBag {
    public String label;
    /**
     * Kept as text; nothing here parses or validates the amount.
     */
    public String amountText;
    public String category;
    public String branch;
    /**
     * A plain string; no date format is enforced.
     */
    public String date;
    public String remarks;
    public String status;
    public String accountNumber;

    public String getLabel() {
        return label;
    }

    public String getAmountText() {
        return amountText;
    }

    public String getCategory() {
        return category;
    }

    public String getBranch() {
        return branch;
    }

    public String getDate() {
        return date;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}

package com.jalnolin;

/**
 * One instalment row of a loan's amortisation schedule, every value already formatted for display.
 */
public class AmortRow {
    public String slNo;
    public String day;
    public String emiAmount;
    public String principalAmount;
    public String interestAmount;
    public String principal;

    public AmortRow(String slNo, String day, String emiAmount, String principalAmount, String interestAmount, String principal) {
        this.slNo = slNo;
        this.day = day;
        this.emiAmount = emiAmount;
        this.principalAmount = principalAmount;
        this.interestAmount = interestAmount;
        this.principal = principal;
    }

    public String getSlNo() {
        return slNo;
    }

    public void setSlNo(String slNo) {
        this.slNo = slNo;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getEmiAmount() {
        return emiAmount;
    }

    public void setEmiAmount(String emiAmount) {
        this.emiAmount = emiAmount;
    }

    public String getPrincipalAmount() {
        return principalAmount;
    }

    public void setPrincipalAmount(String principalAmount) {
        this.principalAmount = principalAmount;
    }

    public String getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(String interestAmount) {
        this.interestAmount = interestAmount;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }
}

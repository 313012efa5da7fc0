package com.jalnolin;

/**
 * A financial year offered for Form 15G/15H, with its assessment year and the previous year.
 */
public class FinYearEntry {
    public String finYear;
    public String assessmentYear;
    public String previousYear;

    public String getFinYear() {
        return finYear;
    }

    public void setFinYear(String finYear) {
        this.finYear = finYear;
    }

    public String getAssessmentYear() {
        return assessmentYear;
    }

    public void setAssessmentYear(String assessmentYear) {
        this.assessmentYear = assessmentYear;
    }

    public String getPreviousYear() {
        return previousYear;
    }

    public void setPreviousYear(String previousYear) {
        this.previousYear = previousYear;
    }
}

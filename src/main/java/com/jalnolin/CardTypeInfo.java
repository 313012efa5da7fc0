package com.jalnolin;

/**
 * A card type the customer can apply for, with its class code, description, benefits and usage flags.
 */
public class CardTypeInfo {
    public boolean selected;
    public String classCode;
    public String cardDesc;
    public String domestic;
    public String international;
    public String cardBenefits;
    public boolean benefitsShown;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }

    public String getDomestic() {
        return domestic;
    }

    public void setDomestic(String domestic) {
        this.domestic = domestic;
    }

    public String getInternational() {
        return international;
    }

    public void setInternational(String international) {
        this.international = international;
    }

    public String getCardBenefits() {
        return cardBenefits;
    }

    public void setCardBenefits(String cardBenefits) {
        this.cardBenefits = cardBenefits;
    }

    public boolean isBenefitsShown() {
        return benefitsShown;
    }

    public void setBenefitsShown(boolean benefitsShown) {
        this.benefitsShown = benefitsShown;
    }

}

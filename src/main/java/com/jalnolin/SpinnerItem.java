package com.jalnolin;

/**
 * One row of a spinner list (SpinnerItemAdapter): the text shown (name), a second line
 * (description), a value the screen reads back (a code, account type ...), and whether the row
 * is the selected one. Callers set them under several names.
 */
public class SpinnerItem {

    public String name = "";
    public String description = "";
    public String value = "";
    public boolean selected;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.name = label;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setText(String text) {
        this.name = text;
    }

    public void setAccountNumber(String accountNumber) {
        this.name = accountNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.description = subtitle;
    }

    public void setSubText(String subText) {
        this.description = subText;
    }

    public void setSubLabel(String subLabel) {
        this.description = subLabel;
    }

    public void setHint(String hint) {
        this.description = hint;
    }

    public void setDetail(String detail) {
        this.description = detail;
    }

    public void setSchemeDesc(String schemeDesc) {
        this.description = schemeDesc;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return value;
    }

    public String getType() {
        return value;
    }

    public String getSchemeCode() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCode(String code) {
        this.value = code;
    }

    public void setType(String type) {
        this.value = type;
    }

    public void setSchemeCode(String schemeCode) {
        this.value = schemeCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    @Override
    public String toString() {
        return name;
    }
}

package com.jalnolin;

/**
 * A transfer-type choice in the history filter: the code sent, the label shown and whether it is chosen.
 */
public class CategoryOption {
    public String code;
    public String label;
    public boolean selected;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

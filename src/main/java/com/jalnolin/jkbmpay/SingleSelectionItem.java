package com.jalnolin.jkbmpay;

/**
 * One choice of a single-selection list: its text (getText), its serial number (getSerial), its caption (getCaption) and
 * whether it starts selected (isSelected).
 */
public class SingleSelectionItem {

    private final String text;
    private final String serial;
    private final String caption;
    private final boolean selected;

    public SingleSelectionItem(String text, String serial, String caption, boolean selected) {
        this.text = text;
        this.serial = serial;
        this.caption = caption;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public String getSerial() {
        return serial;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isSelected() {
        return selected;
    }
}

/*
 * Serializable holder pairing a value string with a display label, both public fields also reached
 * through plain getters and setters.
 */
package com.jalnolin;

import java.io.Serializable;

public class Option implements Serializable {
    public String value;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String label;

}

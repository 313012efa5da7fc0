package com.jalnolin;

import java.io.Serializable;

/**
 * A label and value (or a fee name and amount) line of a fee payment.
 */
public class FeeDetail implements Serializable {
    private String name;
    private String amount;
    private String label;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

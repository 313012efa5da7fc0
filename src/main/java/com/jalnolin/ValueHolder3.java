/*
 * Serializable holder for a single string value exposed through a getter and setter.
 */
package com.jalnolin;

import java.io.Serializable;

public class ValueHolder3 implements Serializable {
    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

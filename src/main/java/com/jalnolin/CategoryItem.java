package com.jalnolin;

import java.io.Serializable;

/**
 * One bill category on the customize screen.
 */
public class CategoryItem implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

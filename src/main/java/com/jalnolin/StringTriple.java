/*
 * Mutable serializable holder of three public String fields that start as null. It has no declared
 * serialVersionUID, so changing its fields breaks reading older serialized copies.
 */
package com.jalnolin;

import java.io.Serializable;

public class StringTriple implements Serializable {
    public String first;
    public String second;
    public String third;

    public String getSecond() {
        return this.second;
    }

    public String getThird() {
        return this.third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(String third) {
        this.third = third;
    }
}

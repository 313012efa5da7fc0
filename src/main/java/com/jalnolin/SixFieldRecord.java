/*
 * Mutable serializable holder of six public String fields, each also writable through a setter and
 * null until set. No serialVersionUID is declared, so adding, removing or retyping a field changes
 * the computed one and stops older serialized instances from loading.
 */
package com.jalnolin;

import java.io.Serializable;

public class SixFieldRecord implements Serializable {
    public String first;
    public String fourth;
    public String second;
    public String sixth;
    public String third;
    public String fifth;

    public String getFirst() {
        return this.first;
    }

    public String getFourth() {
        return this.fourth;
    }

    public String getSecond() {
        return this.second;
    }

    public String getSixth() {
        return this.sixth;
    }

    public String getThird() {
        return this.third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public void setSixth(String sixth) {
        this.sixth = sixth;
    }

    public void setThird(String third) {
        this.third = third;
    }
}

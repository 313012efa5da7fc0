package com.jalnolin;

import java.io.Serializable;

/**
 * Serializable record of six public strings, all null until set. fifth has only a setter, so it is
 * read through the field.
 */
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

    public void setFirst(String str) {
        this.first = str;
    }

    public void setFourth(String str) {
        this.fourth = str;
    }

    public void setSecond(String str) {
        this.second = str;
    }

    public void setFifth(String str) {
        this.fifth = str;
    }

    public void setSixth(String str) {
        this.sixth = str;
    }

    public void setThird(String str) {
        this.third = str;
    }
}

/*
 * Mutable holder of seven public String fields. Its accessor methods read or write a field with no
 * checks or copying, and every field starts as null.
 */
package com.jalnolin;

public class StringRecord{

    /**
     * Public fields can be read and written directly, so values set through the setters can change
     * without going through them.
     */
    public String first;

    public String second;

    public String third;

    public String fourth;

    public String fifth;

    public String sixth;

    public String seventh;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return this.first;
    }

    public String getFifth() {
        return fifth;
    }

    public String getThird() {
        return third;
    }

    public String getSeventh() {
        return seventh;
    }

    public String getSixth() {
        return sixth;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setSeventh(String seventh) {
        this.seventh = seventh;
    }

    public void setSixth(String sixth) {
        this.sixth = sixth;
    }
}

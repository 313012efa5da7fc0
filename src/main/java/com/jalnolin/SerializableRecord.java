/*
 * Serializable holder of a boolean flag and two strings with plain getters and setters. The fields
 * are also public, so direct writes bypass the setters.
 */
package com.jalnolin;

import java.io.Serializable;

public class SerializableRecord implements Serializable {

    public boolean flag;

    public String first;

    public String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

}

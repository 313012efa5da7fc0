package com.jalnolin;

import java.io.Serializable;

/**
 * A fee transaction from the enquiry list.
 */
public class TranItem implements Serializable {
    private String flag;
    private String id;
    private String status;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

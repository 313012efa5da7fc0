package com.jalnolin;

/**
 * A guardian type for a minor's deposit: id, code and name.
 */
public class Guardian {
    public String id;
    public String code;
    public String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

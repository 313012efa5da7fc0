package com.jalnolin;

/**
 * An address type offered for a deposit's communication address: an id and its name.
 */
public class AddressType {
    public String id;
    public String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

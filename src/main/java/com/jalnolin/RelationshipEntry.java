package com.jalnolin;

/**
 * One row of a relationship card: key, type (which row it fills) and value.
 */
public class RelationshipEntry {
    public String key;
    public String type;
    public String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * Serializable holder of transaction-related strings plus an enabled flag. The getters and setters
 * store and return the fields exactly as given, with no checks or conversion.
 */
package com.jalnolin;

import java.io.Serializable;

/**
 * Since the class is Serializable and holds only String and boolean fields, an instance can be
 * passed whole through a Bundle or Intent extra.
 */
public class TransactionInfo implements Serializable {
    public String detail ;
    public String extra ;
    public String name ;
    public String note ;
    public String status ;
    public String type ;
    public String value ;
    public String message;
    public String code;
    public String label;
    public String reference;
    /**
     * A new instance has enabled false and every String field null, since none is initialized.
     */
    public boolean enabled;

    public String getLabel() { return label; }
    public String getName() {
        return name;
    }
    public String getCode() {
        return code;
    }
    public String getMessage() { return message; }
    public String getValue() { return value; }
    public String getDetail() { return detail; }
    public String getType() { return type; }
    public String getReference() { return reference; }
    public String getStatus() { return status; }
    public boolean isEnabled() { return enabled; }

    /**
     * extra and note have setters but no getters here, so code that needs their values reads the
     * public fields directly.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLabel(String label) { this.label = label; }
    public void setName(String name) {
        this.name = name;
    }
    public void setCode(String code) { this.code = code; }
    public void setNote(String note) { this.note = note; }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setReference(String reference) {
        this.reference = reference;
    }
    public void setStatus(String status) {
        this.status = status;
    }
}

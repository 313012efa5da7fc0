/*
 * Serializable holder of six string fields, each with a getter and a setter. The fields are also
 * public, so callers can read or write them without the accessors, and each field stays null until
 * it is set.
 */
package com.jalnolin;

import java.io.Serializable;

public class RateEntry implements Serializable {
    public String title;
    public String subtitle;
    public String code;
    public String type;
    public String status;
    public String id;

    // Getters and setters
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}

/*
 * Plain mutable holder for four strings, title, subtitle, description and code, each with a getter
 * and setter. All start null, and being public they can also be read or written without the
 * accessors.
 */
package com.jalnolin;

public class LabelHolder {
    public String subtitle, description, title, code;

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

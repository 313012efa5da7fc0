/*
 * Serializable holder for a language entry's strings, with setters for all five fields and getters
 * only for name and code.
 */
package com.jalnolin;

import java.io.Serializable;

public class LanguageOption implements Serializable {

    /**
     * All fields are public, so nativeName, flag and description can also be read directly.
     */
    public String nativeName,flag,code,name,description;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNativeName(String nativeName) {
        this.nativeName=nativeName;
    }

    public void setFlag(String flag) {
        this.flag=flag;
    }

    public void setName(String name) {
        this.name=name;
    }

    public void setCode(String code) {
        this.code=code;
    }
}

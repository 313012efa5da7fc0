package com.jalnolin;

/**
 * A depository a bond can be held with: its name, whether a demat account is required, and the pattern that account number must match.
 */
public class DematDepository {
    public String name;
    public String dematRequired;
    public String regex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDematRequired() {
        return dematRequired;
    }

    public void setDematRequired(String dematRequired) {
        this.dematRequired = dematRequired;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }
}

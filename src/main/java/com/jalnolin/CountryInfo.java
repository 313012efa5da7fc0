package com.jalnolin;

import java.io.Serializable;

/**
 * A country of the FATCA country list: code, name and the pattern its tax identification number
 * must match. FatcaCountry sorts the list by name and hands back name, code and pattern.
 */
public class CountryInfo implements Serializable, Comparable<CountryInfo> {
    public String countryCode;
    public String countryName;
    public String regex;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getName() {
        return countryName;
    }

    public String getCode() {
        return countryCode;
    }

    /**
     * The third value FatcaCountry returns; for FATCA countries it is the TIN pattern.
     */
    public String getRegex() {
        return regex;
    }

    @Override
    public int compareTo(CountryInfo other) {
        return String.valueOf(countryName).compareToIgnoreCase(String.valueOf(other.countryName));
    }
}

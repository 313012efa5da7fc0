package com.jalnolin;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A deposit category (code and name) with its interest rate rows. Serializable, with its rows, so a
 * list of groups can be put into an Intent.
 */
public class RateGroup implements Serializable {
    public String code;
    public String category;
    public ArrayList<RateEntry> rates = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<RateEntry> getRates() {
        return rates;
    }

    public void setRates(ArrayList<RateEntry> rates) {
        this.rates = rates;
    }
}

package com.jalnolin;

import java.io.Serializable;

/**
 * A trust that accepts donations.
 */
public class DonationItem implements Serializable {
    private String address;
    private String amount;
    private String logo;
    private String name;
    private String taxNotes;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaxNotes() {
        return taxNotes;
    }

    public void setTaxNotes(String taxNotes) {
        this.taxNotes = taxNotes;
    }

}

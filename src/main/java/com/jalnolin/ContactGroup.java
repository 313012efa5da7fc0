package com.jalnolin;

import java.util.ArrayList;

/** One card of the contact-us screen: a title and its rows. */
public class ContactGroup implements java.io.Serializable {
    public String title;
    public ArrayList<StringTriple> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<StringTriple> getItems() {
        return items;
    }

    public void setItems(ArrayList<StringTriple> items) {
        this.items = items;
    }
}

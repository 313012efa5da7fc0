/*
 * Serializable, named list of QuestionItem objects; items starts empty, and setItems replaces the
 * reference.
 */
package com.jalnolin;

import java.io.Serializable;
import java.util.ArrayList;

public class NamedItemList implements Serializable {
    public String name;
    public ArrayList<QuestionItem> items = new ArrayList<>();


    public void setItems(ArrayList<QuestionItem> items) {
        this.items = items;
    }

    public ArrayList<QuestionItem> getItems() {
        return items;
    }

    public void setName(String name) {
        this.name = name;
    }


}

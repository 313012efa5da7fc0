/*
 * Mutable holder for a named list of CardInfo items with an active flag. Getters return the stored
 * references directly, so the list is not copied.
 */
package com.jalnolin;

import java.util.List;

public class ItemListModel {
    public String name;
    public List<CardInfo> items;
    public boolean active;

    public String getName() {
        return name;
    }

    public List<CardInfo> getItems() {
        return items;
    }

    public boolean getActive() {
        return active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<CardInfo> items) {
        this.items = items;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

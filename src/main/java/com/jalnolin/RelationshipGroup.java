package com.jalnolin;

import java.util.ArrayList;

/**
 * One relationship card: its name and the entries shown on it.
 */
public class RelationshipGroup {
    public String name;
    public ArrayList<RelationshipEntry> entries;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<RelationshipEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<RelationshipEntry> entries) {
        this.entries = entries;
    }
}

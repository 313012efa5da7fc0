/*
 * Carries one payee's data as a Serializable bean holding sixteen text attributes, an active flag
 * and a list of RepeatItem entries. Every field is public and starts null or false. Each accessor
 * only reads or writes its matching field, with no checks or conversion.
 */
package com.jalnolin;

import java.io.Serializable;
import java.util.ArrayList;

public class Payee implements Serializable {
    public String title;
    public String extra;
    public String note;
    public String image;
    public String uid;
    public String type;
    public String code;
    public String url;
    public String value;
    public String color;
    public String detail;
    public String id;
    public boolean active;
    public String icon;
    public String summary;
    public String label;
    public String category;
    /**
     * Serializing a Payee writes the elements of this list too, so every RepeatItem in it must
     * itself be Serializable, or writing fails with NotSerializableException.
     */
    public ArrayList<RepeatItem> items;

    /**
     * title and uid have setters but no getters here, so they are read through the public fields.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes the caller makes to that list
     * show up in this payee, and getItems hands back the same list.
     */
    public void setItems(ArrayList<RepeatItem> items) {
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getSummary() {
        return summary;
    }

    public String getNote() {
        return note;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<RepeatItem> getItems() {
        return items;
    }

    public boolean isActive() {
        return active;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * category is only written here, and no method in this class reads it.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

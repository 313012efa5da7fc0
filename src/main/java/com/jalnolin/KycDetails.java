package com.jalnolin;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID. Adding, removing or retyping fields changes
 * the computed identity, so earlier serialized forms stop deserializing.
 */
public class KycDetails implements Serializable {

    /**
     * label, detail, remark, description, summary and comment have setters but no getters here.
     * They are readable only through the public fields.
     */
    public String name, code, title, type, label, detail, note, info, status, reference, remark, description,summary,comment;
    public boolean enabled;
    /**
     * tag is also write-only through accessors.
     */
    public String source, tag,message;
    /**
     * Both booleans default to false until set.
     */
    public boolean selected;

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setSelected(boolean selected) { this.selected = selected; }

    public void setNote(String note) { this.note = note; }

    public void setDetail(String detail) { this.detail = detail; }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public String getReference() {
        return reference;
    }

    public String getInfo() {
        return info;
    }

    public String getNote() {
        return note;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessage(String message) { this.message = message; }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

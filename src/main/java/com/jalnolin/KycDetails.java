/*
 * Serializable holder of string fields and boolean flags with plain accessors and no logic of its
 * own. Being Serializable, it can travel in a Bundle or Intent extra.
 */
package com.jalnolin;

import java.io.Serializable;

/**
 * Each accessor reads or writes the public field of the same name directly, with no checks.
 * Callers can therefore also set fields themselves, and null is stored and returned as is.
 */
public class KycDetails implements Serializable {

    /**
     * These start as null. detail, remark, description, label, summary and comment have setters
     * but no getters, so code reading them uses the public field.
     */
    public String name, code, title, type, label, detail, note, info, status, reference, remark, description,summary,comment;
    /**
     * Defaults to false until setEnabled is called; read through isEnabled.
     */
    public boolean enabled;
    /**
     * tag, like the setter-only fields above, has no getter; source and message have both.
     */
    public String source, tag,message;
    /**
     * Defaults to false; setSelected and isSelected are its only accessors.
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

    /**
     * field1 ... field17, flag1 and flag2 hold an account row of the accounts tab (IFSC, scheme code, name,
     * formatted number, ...); AccountTabFragment names what each one carries.
     */
    public String field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field17;
    /**
     * Both flags default to false, like enabled and selected.
     */
    public boolean flag1, flag2;

    /**
     * Each numbered field has one getter and one setter following the same plain read/write
     * pattern as the accessors above.
     */
    public String getField1() { return field1; }
    public void setField1(String field1) { this.field1 = field1; }
    public String getField2() { return field2; }
    public void setField2(String field2) { this.field2 = field2; }
    public String getField3() { return field3; }
    public void setField3(String field3) { this.field3 = field3; }
    public String getField4() { return field4; }
    public void setField4(String field4) { this.field4 = field4; }
    public String getField5() { return field5; }
    public void setField5(String field5) { this.field5 = field5; }
    public String getField6() { return field6; }
    public void setField6(String field6) { this.field6 = field6; }
    public String getField7() { return field7; }
    public void setField7(String field7) { this.field7 = field7; }
    public String getField8() { return field8; }
    public void setField8(String field8) { this.field8 = field8; }
    public String getField9() { return field9; }
    public void setField9(String field9) { this.field9 = field9; }
    public String getField10() { return field10; }
    public void setField10(String field10) { this.field10 = field10; }
    public String getField11() { return field11; }
    public void setField11(String field11) { this.field11 = field11; }
    public String getField12() { return field12; }
    public void setField12(String field12) { this.field12 = field12; }
    public String getField13() { return field13; }
    public void setField13(String field13) { this.field13 = field13; }
    public String getField14() { return field14; }
    public void setField14(String field14) { this.field14 = field14; }
    public String getField15() { return field15; }
    public void setField15(String field15) { this.field15 = field15; }
    public String getField16() { return field16; }
    public void setField16(String field16) { this.field16 = field16; }
    public String getField17() { return field17; }
    public void setField17(String field17) { this.field17 = field17; }
    public boolean isFlag1() { return flag1; }
    public void setFlag1(boolean flag1) { this.flag1 = flag1; }
    public boolean isFlag2() { return flag2; }
    public void setFlag2(boolean flag2) { this.flag2 = flag2; }
}

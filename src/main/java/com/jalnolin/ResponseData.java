package com.jalnolin;

import android.graphics.drawable.Drawable;

/**
 * One menu tile: service code, title, icon, sub type (e.g. "TDS" or "INT" for certificates) and a
 * label. getCode and getServiceCode both give the service code.
 */
public class ResponseData {
    public final String serviceCode;
    public final String title;
    public final Drawable icon;
    public final String subType;
    public final String label;

    public ResponseData(String serviceCode, String title, Drawable icon, String subType, String label) {
        this.serviceCode = serviceCode;
        this.title = title;
        this.icon = icon;
        this.subType = subType;
        this.label = label;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getCode() {
        return serviceCode;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getSubType() {
        return subType;
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Cursor adapter that builds its list rows and drop-down rows by inflating fixed layout resources.
 * Both layouts start as the same resource.
 */
package com.jalnolin;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ResourceCursorAdapter extends BaseCursorAdapter {
    public int dropDownLayoutResource;
    public LayoutInflater inflater;
    public int layoutResource;

    @Deprecated
    public ResourceCursorAdapter(Context context, int layout, Cursor cursor, boolean requery) {
        super(context, cursor, requery);
        this.layoutResource = layout;
        this.dropDownLayoutResource = layout;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this is the
        // context's standard LayoutInflater.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false, so the parent's layout params apply but the adapter view adds the
        // row itself.
        return this.inflater.inflate(this.layoutResource, viewGroup, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return this.inflater.inflate(this.dropDownLayoutResource, viewGroup, false);
    }
}

package com.jalnolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner rows of amounts: tvSelect shows the item's label (the amount), tvHint holds its value,
 * which the selection listener reads back.
 */
public class AmountSpinnerAdapter extends ArrayAdapter<SpinnerItem> {
    public final int layoutId;

    public AmountSpinnerAdapter(Context context, int layoutId, List<SpinnerItem> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    public View bindRow(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        SpinnerItem item = getItem(position);
        ((TextView) row.findViewById(com.jalnolin.jkbmpay.R.id.tvSelect)).setText(item.getLabel());
        ((TextView) row.findViewById(com.jalnolin.jkbmpay.R.id.tvHint)).setText(item.getValue());
        return row;
    }
}

package com.jalnolin;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnolin.jkbmpay.R;

import java.util.List;

/**
 * Spinner rows of SpinnerItems: tvSelect shows the name, tvHint the description (the screens read
 * both back from the selected row). The selected row is shown in bold in the drop-down.
 */
public class SpinnerItemAdapter extends ArrayAdapter<SpinnerItem> {

    public final int layoutId;

    public SpinnerItemAdapter(Context context, int layoutId, List<SpinnerItem> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, true);
    }

    public View bindRow(int position, View convertView, ViewGroup parent, boolean dropDown) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        SpinnerItem item = getItem(position);
        TextView select = row.findViewById(R.id.tvSelect);
        TextView hint = row.findViewById(R.id.tvHint);
        select.setText(item.getName());
        hint.setText(item.getDescription());
        hint.setVisibility(item.getDescription() == null || item.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        select.setTypeface(null, dropDown && item.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}

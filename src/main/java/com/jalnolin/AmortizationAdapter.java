/*
 * Adapts a list of AmortRow entries to rows of the amorization layout, one row per schedule entry.
 * getView inflates a row only when no recycled view is given and caches its six text views in an
 * AmortizationViewHolder stored as the view's tag. Recycled rows reuse that holder and only have
 * their text replaced.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnolin.jkbmpay.R;

import java.util.List;

public class AmortizationAdapter extends ArrayAdapter<AmortRow> {

    public AmortizationAdapter(Context context, List<AmortRow> rows) {
        // Passing 0 as the layout resource works only because getView overrides the default and
        // inflates its own layout.
        super(context, 0, rows);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        AmortizationViewHolder vh;
        AmortRow item = getItem(position);
        if (v == null) {
            vh = new AmortizationViewHolder();
            // Inflated with a null parent, so the row layout's own layout parameters are not
            // applied against the list; the SuppressLint annotation silences the warning about
            // this.
            v = LayoutInflater.from(getContext()).inflate(R.layout.amorization, null);
            vh.slNumber = v.findViewById(R.id.slno);
            vh.dayLabel = v.findViewById(R.id.amort_day);
            vh.emiAmountText = v.findViewById(R.id.data_tv_emi_amt);
            vh.principalAmountText = v.findViewById(R.id.data_tv_principal_amount);
            vh.interestText = v.findViewById(R.id.data_tv_interest_amount);
            vh.principalText = v.findViewById(R.id.data_tv_principal_amt);
            v.setTag(vh);
        } else {
            // Every view handed back here was created by this method, so its tag is always an
            // AmortizationViewHolder.
            vh = (AmortizationViewHolder) convertView.getTag();
        }
        vh.slNumber.setText(item.getSlNo());
        vh.dayLabel.setText(item.getDay());
        vh.emiAmountText.setText(item.getEmiAmount());
        vh.principalAmountText.setText(item.getPrincipalAmount());
        vh.interestText.setText(item.getInterestAmount());
        vh.principalText.setText(item.getPrincipal());
        return v;
    }

    /**
     * Caches the findViewById lookups so a recycled row skips them when it is rebound.
     */
    public class AmortizationViewHolder {
        public TextView slNumber;
        public TextView dayLabel, emiAmountText, principalAmountText, interestText, principalText;
    }
}

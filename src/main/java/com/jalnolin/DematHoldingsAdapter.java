/*
 * Shows demat holdings in a RecyclerView, one row per item, with the ISIN number, the quantity,
 * the name and the amount with a rupee sign in front. A name longer than 25 characters is
 * shortened, and a tap toggles it between the short and full form. onCreateViewHolder inflates the
 * row layout, and the view holder caches its four text views. onBindViewHolder fills those views
 * from the list given to the constructor. formatAmount turns an amount string into comma-grouped
 * text and drops a trailing .00.
 */
package com.jalnolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class DematHoldingsAdapter extends RecyclerView.Adapter<DematHoldingsAdapter.DematHoldingViewHolder> {
    /**
     * Unicode escape for the rupee sign. onBindViewHolder puts it and a space before each
     * formatted amount.
     */
    public static String rupeeSymbol = "\u20B9";
    public final List<DematHolding> items;
    public Context context;
    public ServiceCallback listener;

    public DematHoldingsAdapter(List<DematHolding> items,ServiceCallback cb,Context ctx) {
        this.items = items;
        this.listener=cb;
        context=ctx;
    }

    /**
     * A null or empty amount returns an empty string. Any other value is parsed as a double,
     * formatted with two decimals and comma groups, and stripped of ".00", so whole amounts show
     * no decimals.
     */
    public static String formatAmount(String amt) {
        if (amt == null) {
            amt = "";
        }

        if (!amt.equalsIgnoreCase("")) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            // When a pattern has several grouping separators, DecimalFormat uses only the interval
            // after the last one, so digits group in threes. For example, 1234567.5 formats as
            // 1,234,567.50.
            df.applyPattern("##,##,##,##,##,##,##0.00");

            // Whitespace-only input trims to an empty string, and parseDouble then throws
            // NumberFormatException, as it does for any non-numeric text. With the replace,
            // 1234567 becomes 1,234,567, while 12.5 stays 12.50.
            amt = df.format(Double.parseDouble(amt.trim())).replace(".00","");
        } else {
            amt = "";
        }

        return amt;
    }

    @Override
    public void onBindViewHolder(final DematHoldingViewHolder holder, final int position) {
        // The full name goes into the tag so the click handler can restore it after truncation.
        DematHoldingViewHolder.getIsinNameView(holder).setTag(items.get(position).getIsinName());
        // Names over 25 characters show their first 25 characters plus "...". A 30-character name
        // therefore displays 28 characters.
        if (items.get(position).getIsinName().length()>25){
            String text = items.get(position).getIsinName().substring(0,25)+"...";
            DematHoldingViewHolder.getIsinNameView(holder).setText(text);
        }else {
            DematHoldingViewHolder.getIsinNameView(holder).setText(items.get(position).getIsinName());
        }
        DematHoldingViewHolder.getIsinNameView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView newText = ((TextView)v);
                // Text equal to a full name over 25 characters means the full name is
                // showing, so a tap collapses it; otherwise a tap shows the full name.
                if (newText.getTag().toString().length()>25 && newText.getText().toString().equals(newText.getTag().toString())){
                    String text = newText.getTag().toString().substring(0,25)+"...";
                    newText.setText(text);
                }else {
                    // Reached when the short form is showing, or when the name is 25 characters or
                    // fewer. In that second case the same text is set again.
                    newText.setText(newText.getTag().toString());
                }
            }
        });
        DematHoldingViewHolder.getIsinNumberView(holder).setText(items.get(position).getIsinNumber());
        DematHoldingViewHolder.getQuantityView(holder).setText(items.get(position).getQuantity());
        DematHoldingViewHolder.getAmountView(holder).setText(rupeeSymbol+" "+formatAmount(items.get(position).getAmount()));

    }

    @Override
    public DematHoldingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demat_holdings_details, parent, false);

        return new DematHoldingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class DematHoldingViewHolder extends RecyclerView.ViewHolder {
        public TextView isinNumberView, isinNameView;
        public TextView quantityView, amountView;

        public DematHoldingViewHolder(View itemView) {
            super(itemView);

            isinNumberView = itemView.findViewById(R.id.isin_number);
            isinNameView = itemView.findViewById(R.id.isin_name);
            quantityView = itemView.findViewById(R.id.demat_quantity);
            amountView = itemView.findViewById(R.id.demat_amount);
        }

        public static TextView getIsinNameView(DematHoldingViewHolder holder) {
            return holder.isinNameView;
        }

        public static TextView getIsinNumberView(DematHoldingViewHolder holder) {
            return holder.isinNumberView;
        }

        public static TextView getQuantityView(DematHoldingViewHolder holder) {
            return holder.quantityView;
        }

        public static TextView getAmountView(DematHoldingViewHolder holder) {
            return holder.amountView;
        }
    }
}

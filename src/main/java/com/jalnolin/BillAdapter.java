package com.jalnolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnolin.jkbmpay.R;
import java.util.ArrayList;

/**
 * The home screen's bills-due strip. A card with an action (SCHEDULE_LIST, PRELOANREQ) shows its
 * message and a tap sends that action; a bill card shows biller, due date and amount and a tap sends
 * "DUE_BILLS" with its position.
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillHolder> {
    public final ArrayList<BillItem> items;
    public final ServiceCallback listener;
    public final Context context;

    public static class BillHolder extends RecyclerView.ViewHolder {
        public final TextView cardName;
        public final TextView cardNumber;
        public final TextView cardDue;
        public final TextView cardDueAmount;

        public BillHolder(View v) {
            super(v);
            cardName = v.findViewById(R.id.cardName);
            cardNumber = v.findViewById(R.id.cardNumber);
            cardDue = v.findViewById(R.id.cardDue);
            cardDueAmount = v.findViewById(R.id.cardDueAmount);
        }
    }

    public BillAdapter(ArrayList<BillItem> items, ServiceCallback listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public BillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BillHolder(LayoutInflater.from(context).inflate(R.layout.home_billsdue_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(BillHolder holder, int position) {
        BillItem item = items.get(position);
        boolean notice = item.getAction() != null;
        holder.cardName.setText(notice ? item.getMessage() : item.getBillerName());
        holder.cardNumber.setText(notice ? "" : item.getBillNumber());
        holder.cardDue.setText(notice ? "" : item.getDueDate());
        holder.cardDueAmount.setText(notice ? "" : item.getAmount());
        holder.itemView.setOnClickListener(v -> {
            if (BankingBaseFragment.isClickAllowed()) {
                if (notice) {
                    listener.onAction(item.getAction(), item.getMessage());
                } else {
                    listener.onAction("DUE_BILLS", String.valueOf(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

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
 * The home screen's recent transfers: name, account and remarks of each RecentItem; a tap asks the
 * listener to repeat it ("REPEAT_DTL" with "account|service code", as HomeFragment.handleAction reads it).
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.RecentHolder> {
    public final ArrayList<RecentItem> items;
    public final ServiceCallback listener;
    public final Context context;

    public static class RecentHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView account;
        public final TextView remarks;

        public RecentHolder(View v) {
            super(v);
            name = v.findViewById(R.id.recentName);
            account = v.findViewById(R.id.recentAccount);
            remarks = v.findViewById(R.id.recentRemarks);
        }
    }

    public ServiceAdapter(ArrayList<RecentItem> items, ServiceCallback listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentHolder(LayoutInflater.from(context).inflate(R.layout.home_recent_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecentHolder holder, int position) {
        RecentItem item = items.get(position);
        holder.name.setText(item.getBenName());
        holder.account.setText(item.getBenAccount());
        holder.remarks.setText(item.getRemarks());
        holder.itemView.setOnClickListener(v -> {
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("REPEAT_DTL", item.getBenAccount() + "|" + item.getServiceCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

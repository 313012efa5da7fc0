package com.jalnolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnolin.jkbmpay.R;
import java.util.List;

/**
 * Grid of menu tiles (icon and title of each ResponseData); a tap hands the item to the listener.
 * Mode "CARD_SHADOW_REQ" draws the tiles raised on a card shadow, any other mode flat.
 */
public class CardMenuAdapter extends RecyclerView.Adapter<CardMenuAdapter.TileHolder> {
    public final Context context;
    public List<ResponseData> items;
    public final ResultListener4 listener;
    public final String mode;

    public static class TileHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final ImageView icon;
        public final TextView title;

        public TileHolder(View v) {
            super(v);
            card = v.findViewById(R.id.menuCard);
            icon = v.findViewById(R.id.menuIcon);
            title = v.findViewById(R.id.menuTitle);
        }
    }

    public CardMenuAdapter(Context context, List<ResponseData> items, ResultListener4 listener, String mode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.mode = mode;
    }

    public void setItems(List<ResponseData> items) {
        this.items = items;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.home_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        ResponseData item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.card.setCardElevation("CARD_SHADOW_REQ".equals(mode) ? 6f : 0f);
        holder.itemView.setOnClickListener(v -> listener.onResult(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

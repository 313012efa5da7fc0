package com.jalnolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List of promo images, as BankingBaseFragment.getPromoImages gives them (name = image URL,
 * code = link). A tap does what an offer page does: a code starting with "https" opens as a
 * URL (OPEN_URL), any other non-empty code as a service (OPEN_SERVICE).
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    public final List<LanguageOption> offers;
    public ServiceCallback callback;
    public Context context;

    public OfferAdapter(List<LanguageOption> offers, ServiceCallback callback, Context context) {
        this.offers = offers;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfferViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_offerpager_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        try {
            Picasso.get().load(offers.get(position).getName()).into(holder.offerImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        holder.offerImage.setTag(position);
        holder.offerImage.setOnClickListener(this::onOfferClick);
    }

    private void onOfferClick(View v) {
        String code = offers.get((int) v.getTag()).getCode();
        if (BankingBaseFragment.isClickAllowed() && code != null && !code.equalsIgnoreCase("")) {
            callback.onAction(code.startsWith("https") ? "OPEN_URL" : "OPEN_SERVICE", code);
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        public ImageView offerImage;

        public OfferViewHolder(View itemView) {
            super(itemView);
            offerImage = itemView.findViewById(R.id.offerImg);
        }
    }
}

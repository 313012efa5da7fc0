/*
 * Pages a list of LanguageOption items as banner images, each loaded by Picasso from the item's
 * name into either a big or a small card, chosen by viewType. A tap on the image passes through a
 * static debounce and is then reported to the ServiceCallback: codes beginning with https go out
 * as OPEN_URL, any other non-empty code as OPEN_SERVICE, and a null or empty code does nothing.
 */
package com.jalnolin;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    public ArrayList<LanguageOption> items;
    public Context context;
    public ServiceCallback listener;
    /**
     * Static, so one timestamp is shared by every adapter instance; it holds the elapsed time of
     * the last accepted tap.
     */
    public static long lastClickTime;
    /**
     * BIG, in any case, selects the big card; any other value selects the small one.
     */
    public String viewType;

    public BannerPagerAdapter(Context context, ArrayList<LanguageOption> list, String viewType, ServiceCallback listener) {
        this.context = context;
        this.items = list;
        this.viewType=viewType;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The https check is case sensitive, so a code with an upper-case HTTPS prefix goes out as
     * OPEN_SERVICE. For example, a code PAY sends OPEN_SERVICE with PAY.
     */
    private void onBigItemClick(int pos, View view) {
        if (isNotDebounced()) {
            if (items.get(pos).getCode() != null && !items.get(pos).getCode().equalsIgnoreCase("")) {
                if (items.get(pos).getCode().startsWith("https")) {
                    listener.onAction("OPEN_URL", items.get(pos).getCode());
                } else {
                listener.onAction("OPEN_SERVICE", items.get(pos).getCode());
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    private void onSmallItemClick(int pos, View view) {
        if (isNotDebounced()) {
            if (items.get(pos).getCode() != null && !items.get(pos).getCode().equalsIgnoreCase("")) {
                if (items.get(pos).getCode().startsWith("https")) {
                    listener.onAction("OPEN_URL", items.get(pos).getCode());
                } else {
                    listener.onAction("OPEN_SERVICE", items.get(pos).getCode());
                }

            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Accepts a tap only if 500 ms have passed since the last accepted one; rejected taps leave
     * the mark unchanged. Example: accepted at 10000 ms, a tap at 10300 is rejected (300 < 500), a
     * tap at 10600 is accepted and becomes the new mark.
     */
    public static boolean isNotDebounced() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the view is attached by addView below and returned as the
        // page key.
        View view = LayoutInflater.from(context).inflate(R.layout.lc_reffer_earn_adapter, null);
        MaterialCardView bigLayout = view.findViewById(R.id.bigLayout);
        ImageView bigImage = view.findViewById(R.id.bigImage);
        MaterialCardView smallLayout = view.findViewById(R.id.smallLayout);
        ImageView smallImage = view.findViewById(R.id.smallImage);

        // A failed load or a null viewType is recorded to Crashlytics, and the page is still added
        // with its cards as inflated.
        try {
            String data=items.get(position).getName();
            if(this.viewType.equalsIgnoreCase("BIG")) {
                Picasso.get().load(data).into(bigImage);
                bigLayout.setVisibility(View.VISIBLE);
                smallLayout.setVisibility(View.GONE);
            }else{
                Picasso.get().load(data).into(smallImage);
                bigLayout.setVisibility(View.GONE);
                smallLayout.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Both images get listeners whichever card shows; each lambda captures its own page
        // position.
        bigImage.setOnClickListener(v -> {
            onBigItemClick(position, v);
        });
        smallImage.setOnClickListener(v -> {
            onSmallItemClick(position, v);
        });
        container.addView(view);
        return view;
    }
}

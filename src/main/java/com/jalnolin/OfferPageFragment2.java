/*
 * Shows one offer image on a pager page and turns a tap on it into an action for a callback.
 * newInstance puts the position, scale and offer list in the arguments bundle, and sets both this
 * page's callback and the shared static one. onCreateView reads that bundle, scales the root,
 * loads the offer image with Picasso and tags the image with its position. handleItemClick reads
 * that tag back to pick the offer whose link is sent on.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class OfferPageFragment2 extends BankingBaseFragment {

    public ImageView offerImage;
    public ArrayList<OfferItem> offers;
    /**
     * This field is static and shared by every page. Each newInstance call replaces it, so it
     * holds the most recent caller. Each page sends its clicks to its own callback.
     */
    public static ServiceCallback serviceCallback;
    private ServiceCallback callback;

    public static OfferPageFragment2 newInstance(Activity context, int pos, float scale, ArrayList<OfferItem> offers, ServiceCallback caller) {
        Bundle args = new Bundle();
        args.putInt("position", pos);
        args.putFloat("scale", scale);
        args.putSerializable("OFFERLIST", offers);

        OfferPageFragment2 fragment = new OfferPageFragment2();
        fragment.setArguments(args);
        fragment.callback = caller;
        serviceCallback = caller;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is a plain field, so it is null when the system recreates the fragment. In
        // that case a parent fragment that implements ServiceCallback is tried first, then the
        // host context.
        if (callback == null) {
            Object host = getParentFragment();
            if (!(host instanceof ServiceCallback)) {
                host = context;
            }
            if (host instanceof ServiceCallback) {
                callback = (ServiceCallback) host;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The static field is cleared only if it still holds this page's callback, so a newer
        // page's caller is kept.
        if (serviceCallback == callback) {
            serviceCallback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built and null is returned.
        if (container == null) {
            return null;
        }
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.lc_ccaddpager_adapter,
                container, false);

        CustomLinearLayout root = linearLayout.findViewById(R.id.item_root);
        root.setScaleBoth(getArguments().getFloat("scale"));

        offerImage = linearLayout.findViewById(R.id.offerImg);
        int pos = getArguments().getInt("position");
        offers = (ArrayList<OfferItem>) getArguments().getSerializable("OFFERLIST");
        // A null list, an out-of-range position or a failed load is recorded to Crashlytics, and
        // the page shows no image.
        try {
            String url = offers.get(pos).getImageUrl();
            Picasso.get().load(url).into(offerImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The position is stored as the tag because the click handler has only the view.
        offerImage.setTag(pos);
        offerImage.setOnClickListener(this::handleItemClick);
        return linearLayout;
    }

    private void handleItemClick(View view) {
        // Taps are ignored when no callback is set or when isClickAllowed returns false.
        if (callback != null && BankingBaseFragment.isClickAllowed()) {
            int pos = (int) view.getTag();
            if (offers.get(pos).getLink() != null && !offers.get(pos).getLink().equalsIgnoreCase("")) {
                if (offers.get(pos).getLink().startsWith("https")) {
                    callback.onAction("OPEN_URL", offers.get(pos).getLink());
                } else {
                    callback.onAction("OPEN_SERVICE", offers.get(pos).getLink());
                }
            }
        }
    }

    @Override
    public void handleOtpAction(String otpAction) {
    }    @Override
    public void onAccountChanged(HashMap<String, String> accountInfo) {

    }


    @Override
    public JSONObject addRequestParams(String linkUrl, JSONObject jsonObject) {
        // Adds no parameters and returns the object it was given.
        return jsonObject;
    }

    @Override
    public void onServiceResponse(String s, JSONObject jsonObject) {

    }
}

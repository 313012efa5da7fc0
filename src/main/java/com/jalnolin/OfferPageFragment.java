/*
 * Renders one banner page for the offer pager: newInstance packs the page position, initial scale
 * and banner list into arguments, onCreateView loads that banner's name as an image URL with
 * Picasso, and a tap forwards the banner's code to the shared callback. The callback is a static
 * field, so every page uses the one passed to the most recent newInstance call.
 */
package com.jalnolin;

import android.app.Activity;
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

public class OfferPageFragment extends BankingBaseFragment
{

    public ImageView offerImage;
    public static ServiceCallback callback;
    public ArrayList<LanguageOption> offers;

    public static OfferPageFragment newInstance(Activity activity, int page, float scale, ArrayList<LanguageOption> offers, ServiceCallback _callback) {
        Bundle args = new Bundle();
        args.putInt("position", page);
        args.putFloat("scale", scale);
        args.putSerializable("OFFERLIST",offers);
        OfferPageFragment fragment = new OfferPageFragment();
        fragment.setArguments(args);
        // Overwrites the static callback for every existing page, not just this one.
        callback = _callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container the fragment returns no view.
        if (container == null) {
            return null;
        }
        LinearLayout root = (LinearLayout)inflater.inflate(R.layout.lc_offerpager_adapter, container, false);
        CustomLinearLayout linearLayout =  root.findViewById(R.id.item_root);        
        // Initial scale from the arguments; the adapter's transformPage resets it as the pager
        // scrolls.
        linearLayout.setScaleBoth(getArguments().getFloat("scale"));
        offerImage = (ImageView) root.findViewById(R.id.offerImg);
        int position = getArguments().getInt("position");
        this.offers = (ArrayList<LanguageOption>) getArguments().getSerializable("OFFERLIST");
        // Exceptions thrown here, such as a position outside the list, are recorded to
        // Crashlytics, and the page is still returned with its image unset.
        try
        {
            String img_url = offers.get(position).getName();
            Picasso.get().load(img_url).into(offerImage);
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The tag carries the position so the click handler can find this page's banner.
        offerImage.setTag(position);
        offerImage.setOnClickListener(v -> {
            onOfferClick(v);
        });
        return root;
    }

    //--------------- OnClick functionalities - Handles onOfferClick view operations  -----------------
    private void onOfferClick(View v2) {
        if (isClickAllowed()) {
            final View v = v2;
            final int position = (int) v.getTag();
            // Nothing happens without a callback or with a null or empty code. A code starting
            // with https is sent as OPEN_URL and any other as OPEN_SERVICE;
            // CreditCardLandingFragment.onAction acts only on OPEN_URL.
            if(callback!=null&&this.offers.get(position).getCode()!=null&&!this.offers.get(position).getCode().equalsIgnoreCase(""))
            {
                if(this.offers.get(position).getCode().startsWith("https"))
                {
                    callback.onAction("OPEN_URL",this.offers.get(position).getCode());
                }
                else
                {
                    callback.onAction("OPEN_SERVICE",this.offers.get(position).getCode());
                }
            }
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject object) {
        return object;
    }

    @Override
    public void onServiceResponse(String requestType, JSONObject serviceResponse) {

    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAccountChanged( HashMap<String,String> item) {

    }
}

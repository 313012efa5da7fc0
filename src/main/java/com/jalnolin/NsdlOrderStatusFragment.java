/*
 * Shows the status of one order request in a card of four optional rows, with a banner carousel
 * above it. onCreateView binds the views and builds the carousel. Each time the fragment becomes
 * menu-visible it sends the "getNSDLOderStatus" request, and onServiceResponse fills the rows on
 * the UI thread or shows the no-record text. Carousel pages come from AppState.getBranchesArray
 * and advance on their own through a Timer that posts to a Handler. Pages report actions back
 * through this fragment as their ServiceCallback; onDestroyView stops the timer.
 */
package com.jalnolin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NsdlOrderStatusFragment extends BankingBaseFragment implements ServiceCallback {
    /**
     * Each row holds a label and a value, and a row is hidden when its response field is empty.
     */
    public LinearLayout accountNumberRow, orderIdRow,statusRow,dateRow;
    public TextView accountNumberValue,orderIdValue,statusValue,dateValue;
    public TextView accountNumberLabel,orderIdLabel,statusLabel,dateLabel;
    public TextView noRecordText;
    public MaterialCardView cardView;
    private static final String KEY_SERVICE_CODE = "SERVICE_CODE";
    public String serviceCode="";
    public ServiceCallback listener;
    public String emptyText="";
    public AppCompatButton backButton;
    public View rootView;
    /**
     * count is the number of banner pages. current is the next page the auto-scroll will show; it
     * is set from the scroll position and wraps to 0 when it reaches count.
     */
    public int count = 0, current;
    public ViewPager offerViewPager;
    public OfferPagerAdapter offerAdapter;
    public RelativeLayout offerLayout;
    public ArrayList<LanguageOption> offers = new ArrayList<>();
    /**
     * Auto-scroll first fires 500 ms after loadOffers and then every 5000 ms.
     */
    public final long INITIAL_DELAY = 500;
    public final long AUTO_SCROLL_INTERVAL = 5000;
    public ImageView[] dots;
    public LinearLayout dotsLayout;
    public Timer swipeTimer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment passes itself to the pager adapter as the callback for banner pages.
        listener=this;
        Bundle args = getArguments();
        // Arguments are read without a null check, so the fragment must be created with a Bundle.
        serviceCode = args.getString(KEY_SERVICE_CODE);
        rootView= inflater.inflate(R.layout.lc_nsdl_acntopen_tab2 ,container, false);


        accountNumberRow=rootView.findViewById(R.id.layout1);
        orderIdRow=rootView.findViewById(R.id.layout2);
        statusRow=rootView.findViewById(R.id.layout3);
        dateRow=rootView.findViewById(R.id.layout4);

        accountNumberLabel=rootView.findViewById(R.id.lblaccountNumber);
        accountNumberLabel.setTypeface(AppState.valueTypeface);
        orderIdLabel=rootView.findViewById(R.id.lblorderId);
        orderIdLabel.setTypeface(AppState.valueTypeface);
        statusLabel=rootView.findViewById(R.id.lblstatus);
        statusLabel.setTypeface(AppState.valueTypeface);
        dateLabel=rootView.findViewById(R.id.lbldate);
        dateLabel.setTypeface(AppState.valueTypeface);

        accountNumberValue=rootView.findViewById(R.id.txtaccountNumber);
        accountNumberValue.setTypeface(AppState.valueTypeface);
        orderIdValue=rootView.findViewById(R.id.txtorderId);
        orderIdValue.setTypeface(AppState.valueTypeface);
        statusValue=rootView.findViewById(R.id.txtstatus);
        statusValue.setTypeface(AppState.valueTypeface);
        dateValue=rootView.findViewById(R.id.txtdate);
        dateValue.setTypeface(AppState.valueTypeface);

        cardView=rootView.findViewById(R.id.materialCardView);
        // Hidden until a response arrives; onServiceResponse decides whether it or the no-record text
        // is shown.
        cardView.setVisibility(View.GONE);

        noRecordText=rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);

        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(view -> goBack(view));

        offerLayout = rootView.findViewById(R.id.offer);
        // The banner area stays hidden unless loadOffers finds the AppState flag set to Y.
        offerLayout.setVisibility(View.GONE);
        offerViewPager = rootView.findViewById(R.id.offerViewPager);
        dotsLayout= rootView.findViewById(R.id.layoutDots);
        loadOffers();



        return rootView;
    }
    /**
     * Rebuilds every dot on each page change instead of toggling two, so the dot count always
     * matches offers. position must be below offers.size(). The method is skipped while the
     * activity is gone or finishing, because requireActivity would throw.
     */
    public final void updateDots(int position) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            dots = new ImageView[offers.size()];
            dotsLayout.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new ImageView(requireActivity());
                dots[i].setImageResource(R.drawable.ic_circle_unselect);
                dots[i].setPadding(3, 0, 6, 0);
                dotsLayout.addView(dots[i]);
            }
            if (dots.length > 0) {
                dots[position].setImageResource(R.drawable.ic_circle_select);
            }
        }

    }

    /**
     * Builds one banner per array entry: banner becomes the name and redirectLink becomes the
     * code. Flag, description and native name are blank, and a missing key leaves name or code
     * unset. Each entry must be a JSONObject or the cast throws.
     */
    public ArrayList<LanguageOption> fetchOffers() {
        ArrayList<LanguageOption> offersList = new ArrayList<>();
        JSONArray OffersArray = AppState.getBranchesArray();
        if (OffersArray != null && OffersArray.size() > 0) {

            for (Object o : OffersArray) {
                JSONObject item = (JSONObject) o;
                LanguageOption offer = new LanguageOption();
                offer.setFlag("");
                offer.setDescription("");
                if (item.containsKey("banner")) {
                    offer.setName(item.get("banner").toString());
                }
                offer.setNativeName("");
                if (item.containsKey("redirectLink")) {
                    offer.setCode(item.get("redirectLink").toString());
                }
                offersList.add(offer);
            }
        }
        return offersList;
    }

    public void loadOffers() {
        // Visibility of the banner area depends only on this flag, not on whether any banners
        // exist.
        if (AppState.branchAddress.equalsIgnoreCase("Y")) {
            offerLayout.setVisibility(View.VISIBLE);
        } else {
            offerLayout.setVisibility(View.GONE);
        }
        offers = fetchOffers();
        // With no banners the pager gets no adapter and no dots, but the timer below is still
        // scheduled.
        if (offers.size() > 0) {
            count = offers.size();
            offerAdapter = new OfferPagerAdapter(getActivity(), getChildFragmentManager(),
                    count, offers, listener);
            offerViewPager.setAdapter(offerAdapter);
            offerViewPager.setPageTransformer(false, offerAdapter);

            offerViewPager.setCurrentItem(0);
            // Keeps up to three pages on each side alive, so the scaled neighbouring pages are
            // already built when they slide in.
            offerViewPager.setOffscreenPageLimit(3);
            offerViewPager.setVisibility(View.VISIBLE);

            //	page change listener method
            offerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // During a scroll from page 1 this sets current to 2, so the next auto-scroll
                    // step continues after the page the user is on.
                    current = position + 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateDots(position);
                }
            });
            updateDots(0);

        }
        // Auto-advance the banners, wrapping back to the first page
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                // With count 3, current 0, 1 and 2 show pages 0, 1 and 2. Then current 3 equals
                // count, resets to 0, and page 0 is shown again.
                if (current == count)
                    current = 0;
                offerViewPager.setCurrentItem(current++, true);
            }
        };
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, INITIAL_DELAY, AUTO_SCROLL_INTERVAL);

    }

    @Override
    public void onDestroyView() {
        if (swipeTimer != null) {
            // Cancelling stops further ticks once the view is gone; a runnable already posted to
            // the handler is not removed by this.
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds one OfferPageFragment per banner and scales pages by their distance from the centre.
     */
    public static class OfferPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements
            ViewPager.PageTransformer {
        public final ArrayList<LanguageOption> offers;
        public ServiceCallback listener;
        public float pageScale;
        public FragmentManager fragmentManager;
        public Activity activity;
        public int count;
        public OfferPagerAdapter(Activity avity, FragmentManager fragmentManager, int count,
                                 ArrayList<LanguageOption> offers, ServiceCallback listener)
        {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.activity = avity;
            this.count = count;
            this.offers = offers;
            this.listener = listener;
        }

        @Override
        public void transformPage(View view, float position) {

            // Each page layout must contain an item_root CustomLinearLayout.
            CustomLinearLayout myImage = (CustomLinearLayout) view.findViewById(R.id.item_root);

            // Both branches give 1 - 0.3 * |position|: the centred page is full size, a neighbour
            // at ±1 is 0.7, and one at ±0.5 is 0.85.
            float positionScale;
            if (position > 0) {
                positionScale = 1.0f - (position * 0.3f);
            } else {
                positionScale = position * 0.3f + 1.0f;
            }

            // Clamped at 0, so a page 4 positions away (1 - 1.2 = -0.2) shrinks to nothing instead
            // of taking a negative scale.
            float scale = positionScale < 0 ? 0 : positionScale;

            myImage.setScaleBoth(scale);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page whenever the adapter's data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Starting scales match transformPage: page 0 starts centred at 1.0, and the others
            // begin at the neighbour scale of 0.7.
            if (position == 0) {
                pageScale = 1.0f;
            } else {
                pageScale = 0.7f;
            }
            return OfferPageFragment.newInstance(activity, position, pageScale, offers, listener);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Runs each time the fragment becomes visible in its pager, so returning to this tab sends
        // a fresh status request. The context check skips calls made while detached.
        if (visible && getContext() != null) {
            requestOrderStatus("getNSDLOderStatus");

        }
    }

    public final void requestOrderStatus(String serviceCode)
    {
        requestService(serviceCode);
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject req)
    {
        // The status request adds no parameters of its own.
        return req;
    }

    @Override
    public void onServiceResponse(final String serviceCode, final JSONObject response) {
        try {
            // A lapsed session is handled first, before the service code is checked.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }
            if (serviceCode.equalsIgnoreCase("getNSDLOderStatus"))
            {
                // On error the message is shown, and the card is replaced by the no-record text.
                if(hasError()){
                    showErrorOnUi(getErrorMessage());
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            cardView.setVisibility(View.GONE);
                            noRecordText.setVisibility(View.VISIBLE);
                            noRecordText.setText("No Records Found!");

                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            cardView.setVisibility(View.VISIBLE);

                            // Each field's string form is compared with the empty string: a
                            // non-empty value shows its row, and an empty one hides it.
                            if(!String.valueOf(response.get("accountNumber")).equalsIgnoreCase("")){
                                accountNumberRow.setVisibility(View.VISIBLE);
                                accountNumberValue.setText(String.valueOf(response.get("accountNumber")));
                            }
                            else{
                                accountNumberRow.setVisibility(View.GONE);
                            }

                            if(!String.valueOf(response.get("nsdlOrderReqID")).equalsIgnoreCase("")){
                                orderIdRow.setVisibility(View.VISIBLE);
                                orderIdValue.setText(String.valueOf(response.get("nsdlOrderReqID")));
                            }
                            else{
                                orderIdRow.setVisibility(View.GONE);
                            }

                            if(!String.valueOf(response.get("respstatus")).equalsIgnoreCase("")){
                                statusRow.setVisibility(View.VISIBLE);
                                statusValue.setText(String.valueOf(response.get("respstatus")));
                            }
                            else{
                                statusRow.setVisibility(View.GONE);
                            }

                            if(!String.valueOf(response.get("date")).equalsIgnoreCase("")){
                                dateRow.setVisibility(View.VISIBLE);
                                dateValue.setText(String.valueOf(response.get("date")));
                            }
                            else{
                                dateRow.setVisibility(View.GONE);
                            }

                            // When all four fields are empty, the card is hidden even though it
                            // was just made visible, and the no-record text is shown instead.
                            if(String.valueOf(response.get("accountNumber")).equalsIgnoreCase("") &&
                                String.valueOf(response.get("nsdlOrderReqID")).equalsIgnoreCase("") &&
                                    String.valueOf(response.get("respstatus")).equalsIgnoreCase("") &&
                                    String.valueOf(response.get("date")).equalsIgnoreCase("")){
                                    noRecordText.setVisibility(View.VISIBLE);
                                    noRecordText.setText("No Records Found!");
                                    cardView.setVisibility(View.GONE);
                            }
                            else{
                                noRecordText.setVisibility(View.GONE);
                                cardView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        } catch (Exception exception) {
            // Exceptions raised before the UI runnables are posted are recorded and swallowed. The
            // runnables run later, outside this try.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> item) {
    }

    @Override
    public void handleOtpAction(String acceptedOtp) {
    }

    @Override
    public void onAction(String action, String data) {
        // Banner pages receive this fragment as their listener, so their actions arrive here. Only
        // OPEN_URL is handled, and it opens the image viewer with the given data.
        if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(data);
        }
    }

    private void goBack(View view) {
        // Back closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}

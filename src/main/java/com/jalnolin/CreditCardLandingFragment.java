/*
 * Drives a credit card landing screen: on view creation it requests terms-and-conditions details,
 * shows the returned banners in an auto-scrolling ViewPager with page dots, and opens a terms
 * dialog. Tapping proceed starts a chain of service requests whose responses all arrive in
 * onServiceResponse, each success triggering the next request until PostLanding is launched with
 * the collected applicant fields. A failure either goes to showTitledFinishOnUi with the error
 * message or, when the response flags it, offers a dialog leading to another flow. The banner
 * timer, page counters and dot views are shared fields, and onDestroyView cancels the timer.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CreditCardLandingFragment extends BankingBaseFragment implements ServiceCallback, View.OnClickListener {

    public ViewPager bannerPager;
    public TextView screenTitleView,cardTitleView;
    public AppCompatButton proceedButton;
    public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    /**
     * Set to this fragment in onCreateView and handed to the banner adapter, so clicks on banner
     * pages reach onAction here.
     */
    public ServiceCallback callback;
    public BannerPagerAdapter pagerAdapter;
    public ImageView[] dotViews;
    public LinearLayout dotsLayout;
    public String serviceCode = "";
    public Timer autoScrollTimer;
    /**
     * pageCount is the number of banners; currentPage is the next page the auto-scroll will show,
     * and onPageScrolled also resyncs it during swipes.
     */
    public int pageCount = 0;
    public int currentPage = 0;
    /**
     * Milliseconds between auto-scroll ticks, used as the Timer period with startDelay as the
     * first delay, so with 500 and 5000 the first page change comes after half a second and then
     * every five seconds.
     */
    public final long pageDelay = 5000;
    public ArrayList<LanguageOption> banners = new ArrayList<>();
    public final long startDelay = 500;
    /**
     * Applicant details copied from the checkOneCardAvl response and forwarded as PostLanding
     * extras; hint comes from the terms response. Each stays empty when its key is absent.
     */
    public String pan = "",adhaar="",age="",constitution="",hint = "", extraText = "";
    /**
     * Filled from the getTermsAndCondDtls response before setupBanners runs, so the terms dialog
     * receives the fetched text.
     */
    public String termsAndCondition = "";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here; the fragment expects a SERVICE_CODE argument.
        this.serviceCode = getArguments().getString("SERVICE_CODE");
        cardTitleView = view.findViewById(R.id.lblcctitle);
        cardTitleView.setTypeface(AppState.titleTypeface);
        bannerPager = (ViewPager) view.findViewById(R.id.offerViewPager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);
        screenTitleView = (TextView) view.findViewById(R.id.lblscreen_title);
        screenTitleView.setTypeface(AppState.typefaceText);
        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonTypeface);
        proceedButton.setOnClickListener(v -> onProceedClick(v));
        // The first request of the screen; its response sets up the banners and the terms dialog.
        requestService("getTermsAndCondDtls");
    }

    //--------------- OnClick functionalities - Handles onProceedClick view operations  -----------------
    private void onProceedClick(View v) {
        // Only when isClickAllowed returns true does the eligibility chain start with
        // checkOneCardAvl.
        if (isClickAllowed()) {
            requestService("checkOneCardAvl");
        }
    }

    public CreditCardLandingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before layout inflation so the field is ready by the time setupBanners builds the
        // adapter.
        callback = this;
        return inflater.inflate(R.layout.lc_secured_cclanding, container, false);
    }

    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject object) {
        // Only the terms request gets an extra parameter; other requests return the object as
        // passed in.
        if (serviceName.equalsIgnoreCase("getTermsAndCondDtls")) {
            object.put("SERVICE_CODE", "CHKOCAVL");
        }
        return object;
    }

    @Override
    public void onServiceResponse(String requestType, JSONObject serviceResponse) {
        // The login check comes before any request type is examined, so an expired session shows
        // the session-expired UI for every response.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else {
            if (requestType.equalsIgnoreCase("getTermsAndCondDtls")) {
                if (this.hasError()) {
                    showTitledFinishOnUi(this.getErrorMessage(),"Credit Card");
                } else {
                    // Keys missing from the response leave the previous values, which start as
                    // empty strings.
                    if (serviceResponse.containsKey("hint")) {
                        hint = String.valueOf(serviceResponse.get("hint"));
                    }
                    if (serviceResponse.containsKey("termsAndCondition")) {
                        termsAndCondition = String.valueOf(serviceResponse.get("termsAndCondition"));
                    }
                    // showTerms touches views and shows a dialog, so it is run through
                    // runOnUiThread.
                    getActivity().runOnUiThread(()->showTerms(serviceResponse));
                }
            } else if (requestType.equalsIgnoreCase("checkOneCardAvl")) {
                if (this.hasError()) {
                    // When checkOneCardAvl fails but the response marks activeDeposit as Y, the
                    // user is offered a ONECARD dialog instead of the plain error.
                    if (serviceResponse.containsKey("activeDeposit") && String.valueOf(serviceResponse.get("activeDeposit")).equalsIgnoreCase("Y")) {
                        showOpenDialog(getErrorMessage(), "ONECARD", getResources().getString(R.string.open_onecard));
                    } else {
                        showTitledFinishOnUi(this.getErrorMessage(),"Credit Card");
                    }
                } else {
                    if (serviceResponse.containsKey("pan")) {
                        pan = String.valueOf(serviceResponse.get("pan"));
                    }
                    if (serviceResponse.containsKey("adhaar")) {
                        adhaar = String.valueOf(serviceResponse.get("adhaar"));
                    }
                    if (serviceResponse.containsKey("age")) {
                        age = String.valueOf(serviceResponse.get("age"));
                    }
                    if (serviceResponse.containsKey("constitution")) {
                        constitution = String.valueOf(serviceResponse.get("constitution"));
                    }
                    // Success only records the applicant fields; the next step fetches the FD
                    // accounts, whose response is handled in the branch below.
                    requestService("getOneCardFDaccounts");
                }
            } else if (requestType.equalsIgnoreCase("getOneCardFDaccounts")) {
                if (this.hasError()) {
                    // A failure flagged OPEN_FD = Y offers to open a fixed deposit;
                    // onDialogConfirm routes the FD choice.
                    if (serviceResponse.containsKey("OPEN_FD") && String.valueOf(serviceResponse.get("OPEN_FD")).equalsIgnoreCase("Y")) {
                        showOpenDialog(getErrorMessage(), "FD", getResources().getString(R.string.open_fd));
                    } else {
                        showTitledFinishOnUi(this.getErrorMessage(),"Credit Card");
                    }
                } else {
                    AppState.setSettings.load(serviceResponse);
                    // Limits default to empty strings when the keys are missing and are passed on
                    // as strings.
                    String maxClimit = serviceResponse.containsKey("maxLimit") ? String.valueOf(serviceResponse.get("maxLimit")) : "";
                    String minLimit = serviceResponse.containsKey("minLimit") ? String.valueOf(serviceResponse.get("minLimit")) : "";
                    Intent postLanding = new Intent(getActivity(), PostLanding.class);
                    postLanding.putExtra("OPEN","SCCARD");
                    postLanding.putExtra("TITLE",getResources().getString(R.string.apply_ccardtitle));
                    postLanding.putExtra("pan",pan);
                    postLanding.putExtra("adhaar",adhaar);
                    postLanding.putExtra("age",age);
                    postLanding.putExtra("constitution",constitution);
                    postLanding.putExtra("maxLimit", maxClimit);
                    postLanding.putExtra("minLimit",minLimit);
                    postLanding.putExtra("hint",hint);
                    // CODE_90 ties this launch to onActivityResult, which finishes the host
                    // activity when PostLanding returns RESULT_OK.
                    startActivityForResult(postLanding, AppConstants.CODE_90);
                    // The analytics event is logged only after PostLanding has been started.
                    getActivity().runOnUiThread(()->logCardOpenOnUi());
                }
            }
        }
    }

    private void logCardOpenOnUi() {
        logCardOpenEvent();
    }

    /**
     * Logs CREDITCARD_OPEN with an empty bundle; any exception is recorded to Crashlytics instead
     * of propagating to the response handler.
     */
    public final void logCardOpenEvent() {
        try {
            Bundle bundle = new Bundle();
            analytics.logEvent("CREDITCARD_OPEN", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showTerms(JSONObject serviceResponse) {
        setupBanners(serviceResponse);
    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAccountChanged(final HashMap<String, String> item) {

    }

    @Override
    public void onAction(String event, String item) {
        // Only OPEN_URL is acted on; OPEN_SERVICE events sent by OfferPageFragment reach here but
        // no branch handles them.
        if (event.equalsIgnoreCase("OPEN_URL"))
        {
            this.openImageViewer(item);
        }
    }

    @Override
    public void onClick(View view) {

    }

    public void setupBanners(JSONObject serviceResponse) {
        // With an empty list the adapter, listener and dots are skipped, but the timer and terms
        // dialog below still run.
        this.banners = parseBanners("HOME","MIDDLE",serviceResponse);
        if (banners.size() > 0) {
            pageCount = banners.size();
            pagerAdapter = new BannerPagerAdapter(this.getActivity(), getChildFragmentManager(), pageCount, banners, callback);
            this.bannerPager.setAdapter(pagerAdapter);
            // The adapter doubles as the page transformer, scaling neighbouring pages down as they
            // move off centre.
            this.bannerPager.setPageTransformer(false, pagerAdapter);
            this.bannerPager.setCurrentItem(0);
            // Keeps up to three pages on each side alive, so nearby banners are not rebuilt while
            // swiping.
            this.bannerPager.setOffscreenPageLimit(3);
            this.bannerPager.setVisibility(View.VISIBLE);
            this.bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Keeps the auto-scroll counter one past the page being scrolled, so after a
                    // manual swipe the next tick continues from the neighbouring page.
                    currentPage = position + 1;

                }

                @Override
                public void onPageSelected(int position) {
                    updateDots(position);
                }
            });
            updateDots(0);
        }
        // Created on the UI thread, since setupBanners runs via runOnUiThread, so posted runnables
        // run on the main looper where view changes are allowed.
        final android.os.Handler handler = new android.os.Handler();
        final Runnable showNextPage = new Runnable() {
            public void run() {
                ViewPager pager = getBannerPager();
                // Wraps around: with 3 banners, ticks show pages 0, 1 and 2, then currentPage
                // reaches 3, is reset to 0 and page 0 is shown again. With no banners pageCount is
                // 0, so each tick resets and requests page 0.
                if (currentPage == pageCount) {
                    currentPage = 0;
                } pager.setCurrentItem(currentPage++, true);
            }
        };
        // TimerTask runs on the Timer's own thread, so it only posts to the handler rather than
        // touching the pager directly.
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(showNextPage);
            }
        }, startDelay, pageDelay);

        // The terms dialog is shown every time setupBanners runs, with the text stored earlier
        // from the response; setCancelable(false) keeps back press or an outside touch from
        // dismissing it.
        Bundle termsArgs = new Bundle();
        UpiDetailsDialog termsDialog = UpiDetailsDialog.newInstance();
        termsArgs.putString("termsAndCondition", termsAndCondition);
        termsDialog.setListener((action)->onChequeAction(action));
        termsDialog.setArguments(termsArgs);
        termsDialog.setCancelable(false);
        termsDialog.show(this.getActivity().getSupportFragmentManager(),"CHEQUE");
    }

    public static void onChequeAction(String action) {
        if (action.equalsIgnoreCase("HIDE")) {
        } else if (action.equalsIgnoreCase("SHOW_RATE")) {
        }
    }

    /**
     * Builds one LanguageOption per entry of the response's banner array: banner becomes the name,
     * which OfferPageFragment loads as the image, and link becomes the code used on click. Returns
     * an empty list when the array is missing or empty.
     */
    public ArrayList<LanguageOption> parseBanners(String outLetName, String slotName, JSONObject objectResponse) {
        ArrayList<LanguageOption> tempLanguages = new ArrayList();
        JSONArray slotBanners = (JSONArray) objectResponse.get("banner");
        if (slotBanners != null && slotBanners.size() > 0) {
            for (Object item : slotBanners) {
                JSONObject banner = (JSONObject) item;
                LanguageOption lang = new LanguageOption();
                lang.setDescription("");
                lang.setFlag("");
                if (banner.containsKey("banner")) {
                    lang.setName(banner.get("banner").toString());
                }
                lang.setNativeName("");
                if (banner.containsKey("link")) {
                    lang.setCode(banner.get("link").toString());
                }
                tempLanguages.add(lang);
            }
        }
        return tempLanguages;
    }

    private ViewPager getBannerPager() {
        return this.bannerPager;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further ticks from posting page changes to a pager whose view has been
        // destroyed.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Supplies one OfferPageFragment per banner and also acts as the pager's PageTransformer. Its
     * count is fixed at construction.
     */
    public static class BannerPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements ViewPager.PageTransformer {
        public int count;
        public Activity activity;
        public float scale;
        public FragmentManager fragmentManager;
        public final ArrayList<LanguageOption> offers;
        public ServiceCallback callback;

        public BannerPagerAdapter(Activity activity, FragmentManager fragmentManager, int count, ArrayList<LanguageOption> offers, ServiceCallback _callback) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.activity = activity;
            this.count = count;
            this.offers = offers;
            this.callback = _callback;
        }

        @Override
        public void transformPage(View view, float position) {
            CustomLinearLayout myLinearLayout = (CustomLinearLayout) view.findViewById(R.id.item_root);
            // Scale shrinks by 0.3 per page of distance from centre: position 0 gives 1, ±0.5
            // gives 0.85, ±1 gives 0.7, and beyond about 3.33 pages the result goes negative and
            // is clamped to 0.
            float scale = position > 0 ? (1 - position * 0.3f) : (1 + position * 0.3f);
            myLinearLayout.setScaleBoth(scale < 0 ? 0 : scale);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data-set change, so
            // all pages are recreated.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Initial scale matches transformPage: 1 for the first page and 0.7 for the others,
            // which start one page off centre.
            if (position == 0) scale = 1;
            else scale = 0.7f;

            return OfferPageFragment.newInstance(activity, position, scale, this.offers,this.callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK) {
                // Closes the landing screen once the launched flow reports success; other result
                // codes keep it open.
                getActivity().finish();
            }
        }
    }

    /**
     * Rebuilds all dot views from scratch on each call and marks the one at index as selected, so
     * index must be below banners.size(); an empty list draws no dots. Skipped when the activity
     * is gone or finishing, since requireActivity is needed for new views.
     */
    public final void updateDots(int index) {
        if(this.getActivity() == null || this.getActivity().isFinishing())
            return;
        this.dotViews = new ImageView[this.banners.size()];

        this.dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new ImageView(requireActivity());
            dotViews[i].setImageResource(R.drawable.ic_circle_unselect);
            dotViews[i].setPadding(3, 0, 6, 0);
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0)
            dotViews[index].setImageResource(R.drawable.ic_circle_select);
    }

    /**
     * Posts the dialog to the UI thread only while the activity is alive, and any exception is
     * recorded to Crashlytics. The service string picks the confirm action and label becomes the
     * positive button text.
     */
    public void showOpenDialog(String alertMessage, String service, String label) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(()->showConfirmDialog(alertMessage, label, service));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showConfirmDialog(String alertMessage, String label, String service) {
        // Arguments arrive in the order label, then service, which differs from showOpenDialog's
        // order.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle("Credit Card")
                .setMessage(alertMessage)
                .setPositiveButton(label, (dialog, which) -> onDialogConfirm(service, dialog, which))
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> onDialogCancel(dialog, which))
                .setCancelable(false);
        // With cancel disabled, the user has to pick one of the two buttons.
        Dialog alert = builder.show();
        // When AppState.secureDialogs is set, FLAG_SECURE keeps the dialog's content out of
        // screenshots and non-secure displays.
        if (AppState.secureDialogs) {
            alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    //--------------- OnClick functionalities - Handles onDialogConfirm view operations  -----------------
    private void onDialogConfirm(String service, DialogInterface dialog, int which) {
        if (service.equalsIgnoreCase("FD")) {
            // When AppState.getMpinSetupFlag() returns "Y", showSetMpinOnUi runs instead of opening the
            // fixed-deposit screen.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                Intent postLanding = new Intent(getActivity(), PostLanding.class);
                postLanding.putExtra("OPEN", "FIXED_DEPOSIT");
                postLanding.putExtra("TITLE", getResources().getString(R.string.fdlbl));
                // Uses the same CODE_90 as the card launch, so a RESULT_OK from the deposit flow
                // also finishes the host activity.
                startActivityForResult(postLanding, AppConstants.CODE_90);
            }
        } else if (service.equalsIgnoreCase("ONECARD")) {
        }
    }

    //--------------- OnClick functionalities - Handles onDialogCancel view operations  -----------------
    public static void onDialogCancel(DialogInterface dialog, int which) {

    }

    /**
     * Delegates straight to the base class; the parameter is the request name and shadows the
     * serviceCode field.
     */
    public final void requestService(String serviceCode) {
        super.requestService(serviceCode);
    }
}

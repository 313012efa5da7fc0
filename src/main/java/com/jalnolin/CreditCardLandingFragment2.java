/*
 * Shows the credit-card landing screen: a swipeable pager with one page per card and a four-column
 * grid of actions for the card on screen. On view creation it requests "getCreditCards";
 * parseCardsResponse fills cardList, builds the pager and requests "getMCardStatus", whose answer
 * goes to applyActivationStatus to rebuild the grid. Each page change updates selectedCard and
 * selectedIndex and asks for status again. Grid taps reach onResult, which either opens a
 * PostLanding screen or starts a service call whose reply in onServiceResponse opens the screen,
 * using currentService and flowStep to pick the step.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Passes itself to every CardMenuAdapter, so grid taps come back through onResult; service replies
 * are handled in onServiceResponse.
 */
public class CreditCardLandingFragment2 extends BankingBaseFragment implements ResultListener4 {

    public RecyclerView cardMenuView;
    public CardMenuAdapter menuAdapter;
    public TextView chooseCardLabel;
    public TextView activateWarnLabel;
    /**
     * Page i of the pager shows cardList.get(i); parseCardsResponse replaces the whole list.
     */
    public List<AppInfo> cardList = new ArrayList<>();
    public ViewPager viewPager;
    public CardPagerAdapter pagerAdapter;
    /**
     * Kept in step with selectedIndex; setCardInactive updates both and expects them to point at
     * the same card.
     */
    public AppInfo selectedCard;
    /**
     * Holds the code of the last grid tap, so the "getMCardBalance" reply knows which screen to
     * open.
     */
    public String currentService = "";
    /**
     * Starts as "N" but parseCardsResponse sets it to "" when the response has no "panAvl" key.
     */
    public String panAvailable = "N";
    public String panError = "";
    public int selectedIndex = 0;
    /**
     * Screens opened through this launcher can close this screen when they return RESULT_OK;
     * screens opened with startActivity cannot.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> cardActionLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen while the fragment is being created, before it starts, so it
        // is done here rather than when a card action is tapped.
        cardActionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {

                // A "HOME_LAND" result is passed on to the caller with the same NEXT value; any
                // other OK result just closes the screen, and a non-OK result leaves it open.
                if (result.getData().getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    Intent output = new Intent();
                    output.putExtra("NEXT", result.getData().getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, output);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_creditcard_landing, container, false);
    }

    /**
     * The grid shows this list; requestService clears it before each status request, and
     * applyActivationStatus may swap in a new list.
     */
    public List<ResponseData> cardMenuItems = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chooseCardLabel = (TextView) view.findViewById(R.id.lblchooseCreditCard);
        chooseCardLabel.setTypeface(AppState.typefaceText);

        activateWarnLabel = (TextView) view.findViewById(R.id.lblActivateWarn);
        activateWarnLabel.setTypeface(AppState.activateTypeface);
        activateWarnLabel.setVisibility(View.GONE);
        cardMenuView = (RecyclerView) view.findViewById(R.id.cardMenu);
        cardMenuView.setLayoutManager(new GridLayoutManager(context, 4));
        cardMenuView.setHasFixedSize(true);

        // The grid starts empty and stays empty until the first status reply arrives.
        menuAdapter = new CardMenuAdapter(context, cardMenuItems, CreditCardLandingFragment2.this, "CARD_SHADOW_REQ");
        cardMenuView.setAdapter(menuAdapter);

        viewPager = view.findViewById(R.id.cardViewPager);

        // Every page change re-runs the status request for the new card, which clears the grid and
        // rebuilds it for that card.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedCard = cardList.get(position);
                selectedIndex = position;
                requestService("getMCardStatus");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Starts the chain getCreditCards, then parseCardsResponse, then getMCardStatus, then
        // applyActivationStatus.
        requestService("getCreditCards");
    }

    /**
     * Only "Y", in any case, counts as activated. setCardInactive runs only when the card's
     * isDebug flag differs from the new state, so the page is refreshed only on a change. For
     * example, status "N" on a card whose isDebug is false calls setCardInactive(true). Any
     * exception is recorded and the old grid is left as it was.
     */
    public final void applyActivationStatus(String status) {
        try {
            if (status.equalsIgnoreCase("Y")) {
                activateWarnLabel.setVisibility(View.GONE);
                if (selectedCard.isDebug()) {
                    setCardInactive(false);
                }
                cardMenuItems = buildCardMenuItems();
            } else {
                activateWarnLabel.setVisibility(View.VISIBLE);
                if (!selectedCard.isDebug()) {
                    setCardInactive(true);
                }
                // requestService cleared cardMenuItems before the status request, so a card that is
                // not activated normally gets a menu with only the activate item.
                cardMenuItems.add(new ResponseData("CARD_ACTIVATE", getResources().getString(R.string.activate), context.getDrawable(R.drawable.ic_card_activate),"",""));
            }

            // A new adapter is built because cardMenuItems may now be a different list object than
            // the one the old adapter was given.
            menuAdapter = new CardMenuAdapter(context, cardMenuItems, CreditCardLandingFragment2.this, "CARD_SHADOW_REQ");
            cardMenuView.setAdapter(menuAdapter);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * For a card whose getVersion is "A" with closure turned on, this gives 8 items: details, bill
     * pay, statement, limits, usage, block, hotlist, closure. Other versions give 5, or 6 with
     * closure. Only the block and hotlist items carry a non-empty fourth value, and onResult sends
     * item.getSubType() as SERVICE_CODE for those codes.
     */
    public final List<ResponseData> buildCardMenuItems() {
        List<ResponseData> items = new ArrayList<>();
        if (selectedCard.getVersion().equalsIgnoreCase("A")) {
            items.add(new ResponseData("CARD_DETAIL", getResources().getString(R.string.view_details), context.getDrawable(R.drawable.ic_card_details), "",""));
        }
        items.add(new ResponseData("CARD_BILLPAY", getResources().getString(R.string.bill_payment), context.getDrawable(R.drawable.ic_card_bill_pay),"",""));
        items.add(new ResponseData("CARD_STATEMENT", getResources().getString(R.string.statement), context.getDrawable(R.drawable.ic_card_statement),"",""));
        items.add(new ResponseData("CARD_LIMIT", getResources().getString(R.string.card_limits), context.getDrawable(R.drawable.ic_card_limit),"",""));
        items.add(new ResponseData("CARD_MANAGE", getResources().getString(R.string.card_usage), context.getDrawable(R.drawable.ic_card_manage),"",""));
        if (selectedCard.getVersion().equalsIgnoreCase("A")) {
            items.add(new ResponseData("CARD_BLOCK", getResources().getString(R.string.block_card), context.getDrawable(R.drawable.ic_card_block),"MCBLOCK",""));
        }
        items.add(new ResponseData("CARD_HOTLIST", getResources().getString(R.string.hotlist_card), context.getDrawable(R.drawable.ic_card_stoplist),"MCSTOPLIST",""));

        if(AppState.cardClosureEnabled) {
            items.add(new ResponseData("CARD_CLOSURE", getResources().getString(R.string.credit_card_closure), context.getDrawable(R.drawable.ic_card_stoplist),"",""));
        }
        return items;
    }

    /**
     * Any missing top-level key falls back to an empty value, and any missing card field becomes
     * "". A key that is present with a JSON null becomes the text "null" through String.valueOf.
     */
    public final void parseCardsResponse(JSONObject response) {
        try {
            if (response.containsKey("reasonList")) {
                AppState.storeReasonList(((JSONArray) response.get("reasonList")));
            } else {
                AppState.storeReasonList(new JSONArray());
            }

            if (response.containsKey("panAvlError")) {
                panError = response.get("panAvlError").toString();
            } else {
                panError = "";
            }

            if (response.containsKey("panAvl")) {
                panAvailable = response.get("panAvl").toString();
            } else {
                panAvailable = "";
            }

            cardList = new ArrayList<>();
            if (response.containsKey("cardsList")) {
                JSONArray cards = ((JSONArray) response.get("cardsList"));
                for (int i = 0; i < cards.size(); i++) {
                    JSONObject item = (JSONObject) cards.get(i);
                    cardList.add(new AppInfo(item.containsKey("maskCardNumber") ? String.valueOf(item.get("maskCardNumber")) : "",
                            item.containsKey("cardStatus") ? String.valueOf(item.get("cardStatus")) : "",
                            item.containsKey("expiryDate") ? String.valueOf(item.get("expiryDate")) : "",
                            item.containsKey("type") ? String.valueOf(item.get("type")) : "",
                            item.containsKey("cardNumber") ? String.valueOf(item.get("cardNumber")) : "",
                            item.containsKey("NameOnCard") ? String.valueOf(item.get("NameOnCard")) : ""));
                }
            }
            int count = cardList.size();

            // An empty or missing "cardsList" makes get(0) throw; the catch records it, and no
            // pager is set and no status request is sent.
            selectedCard = cardList.get(0);
            selectedIndex = 0;

            // The page count is fixed here, and the adapter reads cardList by page index.
            pagerAdapter = new CardPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), count);
            viewPager.setAdapter(pagerAdapter);
            // The adapter also acts as the page transformer, so pages shrink as they move away
            // from the centre.
            viewPager.setPageTransformer(false, pagerAdapter);

            viewPager.setCurrentItem(0);
            // Keeps two pages on each side alive, so neighbouring cards stay drawn while they show
            // in the padding.
            viewPager.setOffscreenPageLimit(2);
            // Lets neighbouring pages draw inside the padding instead of being clipped at its
            // edge.
            viewPager.setClipToPadding(false);

            // Right padding of a third of the screen width in dp lets the next card peek in
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            // Example: 1080 px at density 3.0 gives 360 dp, so padRight is 120.
            int screenWidthDp = (int) (screenWidth / metrics.density);

            // Passed to setPadding as pixels.
            int padLeft = 16;
            int padRight = screenWidthDp / 3;

            viewPager.setPadding(padLeft, 0, padRight, 0);
            // At density 3.0 this is (int) 10.67 = 10, so the page margin is 10 - 120 = -110. The
            // negative margin pulls the next page in over the right padding.
            int smallMarginPx = (int) (32.0F / metrics.density);
            viewPager.setPageMargin(smallMarginPx - padRight);

            // The status of card 0 is requested here directly, since the grid is still empty at
            // this point.
            requestService("getMCardStatus");


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds one CreditCardFragment per card and keeps a handle to each, so refreshItem can update
     * a single page in place.
     */
    public class CardPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements ViewPager.PageTransformer {

        public Activity activity;
        public FragmentManager fragmentManager;
        /**
         * Set once in the constructor; later changes to cardList do not change the page count.
         */
        public int cardCount = 0;
        /**
         * Holds only the scale of the page built most recently.
         */
        public float currentScale;
        /**
         * Indexed by page position; a slot stays null until getItem builds that page.
         */
        public List<CreditCardFragment> cardFragments;

        public CardPagerAdapter(Activity activity, FragmentManager fm, int size) {
            super(fm);
            cardFragments = new ArrayList<CreditCardFragment>();
            this.fragmentManager = fm;
            this.activity = activity;
            this.cardCount = size;
        }

        @Override
        public int getCount() {
            return cardCount;
        }

        @Override
        public Fragment getItem(int i) {
            CreditCardFragment f = null;

            // The first card starts at full size, the others scaled down
            if (i == 0) {
                currentScale = 1.0F;
            } else {
                currentScale = 0.7F;
            }

            f = CreditCardFragment.newInstance(activity, i, currentScale, cardList.get(i));

            // Fragments are stored at their page position, and refreshItem looks them up by page
            // position.
            while (cardFragments.size() <= i) {
                // Example: if getItem(2) is the first call, three nulls are added and slot 2 is
                // then filled.
                cardFragments.add(null);
            }
            cardFragments.set(i, f);
            return f;
        }

        @Override
        public void transformPage(View page, float offset) {
            // Each page layout must contain a CustomLinearLayout with id root, or the next lines
            // fail.
            CustomLinearLayout root = (CustomLinearLayout) page.findViewById(R.id.root);
            float scale;
            if (offset > 0) {
                scale =  (1.0F - (offset * 0.3F));
            } else {
                scale = (1.0F + (offset * 0.3F));
            }
            scale = scale < 0 ? 0 : scale;
            root.setScaleBoth(scale);
        }

        /**
         * The slot for index must already hold a fragment; an index past the list or a null slot
         * throws.
         */
        public void refreshItem(int index) {
            cardFragments.get(index).updateStatus();
        }
    }

    /**
     * Sets the flag on both the list entry and selectedCard on a new single-thread executor, then
     * refreshes the page on the main looper. selectedIndex is read when the task runs, not when
     * the call is made.
     */
    public final void setCardInactive(boolean inactive) {
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cardList.get(selectedIndex).setDebug(inactive);
                selectedCard.setDebug(inactive);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page refresh touches views, so it is posted back to the main thread.
                        pagerAdapter.refreshItem(selectedIndex);
                    }
                });
            }
        });
    }

    @Override
    public void handleOtpAction(String type) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> acData) {
    }

    @Override
    public void onResult(ResponseData item) {
        // Recorded for every tap, including ones handled right here, so a later balance reply uses
        // the most recent tap.
        currentService = item.getCode();
        switch (item.getCode()) {
            // These codes share one status screen; which service it runs comes from the item's
            // sub-type.
            case "CARD_UNBLOCK":
            case "CARD_BLOCK":
            case "CARD_HOTLIST": {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "CCARD_STATUS");
                intent.putExtra("TITLE", item.getTitle());
                intent.putExtra("SERVICE_CODE", item.getSubType());
                intent.putExtra("CARD_NUM", selectedCard.getBrand());
                intent.putExtra("CARD_DISP_NUM", selectedCard.encode(selectedCard.getPackageName()));
                cardActionLauncher.launch(intent);
                break;
            }
            case "CARD_ACTIVATE": {
                // Activation runs in steps; addRequestParams sends flowStep as CONFIRM_REQ.
                flowStep = "1";
                requestService("activateMCreditcard");
                break;
            }
            // Bill pay, details and closure all fetch the balance first; the screen opens only in
            // the reply handler, chosen by currentService.
            case "CARD_BILLPAY": {
                requestService("getMCardBalance");
                break;
            }
            case "CARD_DETAIL":
            case "CARD_CLOSURE": {
                requestService("getMCardBalance");
                break;
            }
            case "CARD_MANAGE": {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "CARD_MANAGE_USAGE");
                intent.putExtra("TITLE", getResources().getString(R.string.card_usage));
                intent.putExtra("CARD_NUM", selectedCard.getBrand());
                intent.putExtra("PAN_AVL", panAvailable);
                intent.putExtra("PAN_ERROR", panError);
                cardActionLauncher.launch(intent);
                break;
            }
            case "CARD_ENQUIRY": {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "CARD_ENQUIRY");
                intent.putExtra("TITLE", getResources().getString(R.string.accland_title));
                cardActionLauncher.launch(intent);
                break;
            }
            case "CARD_LIMIT": {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "CARD_LIMIT");
                intent.putExtra("TITLE", getResources().getString(R.string.card_limits));
                intent.putExtra("CARD_NUM", selectedCard.getBrand());
                intent.putExtra("PAN_AVL", panAvailable);
                intent.putExtra("PAN_ERROR", panError);
                cardActionLauncher.launch(intent);
                break;
            }
            case "CARD_STATEMENT": {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "CARD_STATEMENT");
                intent.putExtra("TITLE", getResources().getString(R.string.credit_card_statement));
                intent.putExtra("CARD_NUM", selectedCard.getBrand());
                intent.putExtra("CARD_DISP_NUM", selectedCard.encode(selectedCard.getPackageName()));
                // Opened with startActivity, so the result of this screen never reaches
                // cardActionLauncher.
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Clearing the list before the status call means applyActivationStatus adds items to an empty
     * list, so the activate item is not stacked on an old menu.
     */
    public final void requestService(String serviceAction) {
        switch (serviceAction) {
            case "getMCardStatus":
                // Cards with status "H" get an empty menu and no status request
                cardMenuItems.clear();
                if (selectedCard.getVersion().equalsIgnoreCase("H")) {
                    // A fresh adapter shows the now-empty grid.
                    menuAdapter = new CardMenuAdapter(context, cardMenuItems, CreditCardLandingFragment2.this, "CARD_SHADOW_REQ");
                    cardMenuView.setAdapter(menuAdapter);
                } else {
                    super.requestService(serviceAction);
                }
                break;
            default:
                super.requestService(serviceAction);
                break;
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceAction, JSONObject params) {
        switch (serviceAction) {
            case "getMCardStatus":
            case "getMCardBalance":
            case "getMCardMiniStatement": {
                params.put("CCARD_NUMBER", selectedCard.getBrand());
                break;
            }
            case "activateMCreditcard": {
                params.put("CCARD_NUMBER", selectedCard.getBrand());
                params.put("CONFIRM_REQ", flowStep);

                if (flowStep.equalsIgnoreCase("3")) {
                    params.put("TRAN_PIN", mpinValue);
                    params.put("OTP", otpValue);
                    mpinValue = "";
                    otpValue = "";
                }
                break;
            }
        }
        return params;
    }

    @Override
    public void onServiceResponse(String serviceAction, JSONObject jsonData) {
        // An expired session drops every reply, whatever the action, after showing the expiry
        // message.
        if(!AppState.isSessionActive()){
            showSessionExpiredOnUi();
            return;
        }
        if (serviceAction.equalsIgnoreCase("getCreditCards")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // Parsing sets up the pager and its views, so it is moved onto the UI thread.
                getActivity().runOnUiThread(() -> {
                    parseCardsResponse(jsonData);

                });
            }
        } else if (serviceAction.equalsIgnoreCase("getMCardBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The balance reply is stored before the screen opens; if currentService is
                // anything else, the data is stored but no screen opens.
                AppState.setMenuObject(jsonData);
                switch (currentService) {
                    case "CARD_BILLPAY": {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "CARD_PAYMENT");
                        intent.putExtra("TITLE", getResources().getString(R.string.credit_card_payment));
                        intent.putExtra("CARD_NUM", selectedCard.getBrand());
                        intent.putExtra("CARD_DISP_NUM", selectedCard.encode(selectedCard.getPackageName()));
                        cardActionLauncher.launch(intent);
                        break;
                    }
                    case "CARD_DETAIL": {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "CCARD_VIEW");
                        intent.putExtra("TITLE", getResources().getString(R.string.credit_card_detail));
                        intent.putExtra("CARD_NUM", selectedCard.getBrand());
                        startActivity(intent);
                        break;
                    }
                    case "CARD_CLOSURE": {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "CARD_CLOSURE");
                        intent.putExtra("TITLE", getResources().getString(R.string.credit_card_closure));
                        intent.putExtra("CARD_NUM", selectedCard.getBrand());
                        startActivity(intent);
                        break;
                    }
                }
            }
        } else if (serviceAction.equalsIgnoreCase("getMCardStatus")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {

                // Without an "activated" key the grid stays as requestService left it, which is
                // empty.
                requireActivity().runOnUiThread((new Runnable() {
                    @Override
                    public void run() {
                        if (jsonData.containsKey("activated")) {
                            applyActivationStatus(jsonData.get("activated").toString());
                        }
                    }
                }));

            }
        } else if (serviceAction.equalsIgnoreCase("getMCardMiniStatement")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // A reply without "txnList" shows "No data found." instead of opening the mini
                // statement.
                if (jsonData.containsKey("txnList")) {
                    AppState.storeMiniStatement((JSONArray) jsonData.get("txnList"));
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "CARD_MINI_STATEMENT");
                    intent.putExtra("TITLE", getResources().getString(R.string.credit_card_statement));
                    intent.putExtra("CARD_NUM", selectedCard.getBrand());
                    intent.putExtra("CARD_DISP_NUM", selectedCard.encode(selectedCard.getPackageName()));
                    startActivity(intent);
                } else {
                    showErrorOnUi("No data found.");
                }
            }
        } else if (serviceAction.equalsIgnoreCase("activateMCreditcard")) {
            if (hasError()) {
                // The MPIN check ignores case and wins over the step checks. At step "3" the open
                // dialog is closed only when the reply is final; a non-final error keeps it open
                // and shows the message.
                if (jsonData.containsKey("errorMessage") && (String.valueOf(jsonData.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jsonData.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (flowStep.equalsIgnoreCase("3")) {
                    if(!isFinalResponse()){
                        if(flowStep.equalsIgnoreCase("3")){
                            showErrorOnUi(getErrorMessage());
                        }else{
                            showErrorOnUi(getErrorMessage());
                        }
                    }else{
                        dismissActiveDialog();
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                // flowStep is set to "1" in onResult and only read here: step 1 hands off to the
                // MPIN/OTP handling, step 2 to the next-step handling, and any other step closes
                // the dialog and ends the flow.
                if (flowStep.equalsIgnoreCase("1")) {
                    handleMpinOtpOnUi(jsonData, serviceAction);
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepOnUi(jsonData, serviceAction);
                } else {
                    dismissActiveDialog();
                    if (jsonData.containsKey("successMessage")) {
                        showMessage(jsonData.get("successMessage").toString());
                    } else {
                        // Without a success message the status is refreshed at once; with one, it
                        // is refreshed when OK is tapped in showDialog.
                        requestService("getMCardStatus");
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the fragment has no activity or the activity is finishing; the dialog is
     * built on the UI thread.
     */
    public final void showMessage(String message) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showDialog(message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showDialog(String message) {
        // The dialog cannot be cancelled, so it closes only through OK, which always re-runs the
        // status request to show the new activation state.
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> {
                    requestService("getMCardStatus");
                }).setCancelable(false).show();

        // FLAG_SECURE keeps the dialog out of screenshots and off screens that are not secure.
        if (AppState.secureScreenEnabled) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}

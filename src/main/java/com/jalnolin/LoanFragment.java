/*
 * Builds the loan tab and sends its taps and service replies on to other screens. onCreateView
 * sets listener to the fragment itself before initViews runs, so the product carousel, banner
 * pager and offer list are all handed this fragment as their ServiceCallback. Taps on tiles in
 * onClick and actions in onAction either start PostLanding with an OPEN code or call
 * requestService, and each reply returns to onServiceResponse under the same service name. Some
 * flows are chained: getCustBasicdtls fills the cust address fields, a dialog then triggers
 * getSGBKYCDetails, which passes those fields on, and chkMoneybloomSrvcAvail sets
 * sessionRefreshPending so that onResume later sends normalizeWMSSession. Screens started with
 * CODE_90 that return RESULT_OK make the host activity finish with their NEXT extra.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.Calculator;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.OfferAdapter;
import com.jalnolin.jkbmpay.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This is the loan tab. It shows the loan tiles, a promo banner, offers and product cards. It also
 * handles taps from its own cards and from the promo adapters through onAction, and service
 * replies through onServiceResponse.
 */
public class LoanFragment extends BankingBaseFragment implements View.OnClickListener, ServiceCallback {
    /**
     * Rows for the horizontal product carousel, each a map with the keys IMAGE, PRODUCT, MESSAGE_1
     * to MESSAGE_3 and TENURE. initViews clears and refills it, and LoanProductAdapter gets this
     * same list object, so both read one list.
     */
    public ArrayList<HashMap<String, String>> products = new ArrayList<>();
    /**
     * Set to this fragment in onCreateView, before initViews hands it to the product, banner and
     * offer adapters.
     */
    public ServiceCallback listener;
    public LoanProductAdapter productAdapter;
    public RecyclerView productRecycler;
    public RelativeLayout personalLoanLayout, loanAgainDepositLayout;
    public RelativeLayout spotCreditLayout, applyLoanLayout, percarLayout;
    public TextView amountText;
    public TextView recommendedLabel;
    public TextView hotSellersLabel;
    public View rootView;
    public TextView portfolioLabel;
    public Button amountButton;
    public TextView percarLabel;
    public TextView personalLoanLabel, loanAgainDepositLabel;
    public TextView spotCreditLabel, applyLoanLabel, goldRenewalLabel;
    public TextView interestRateLabel;
    public TextView calculatorLabel;
    public MaterialCardView accountLandCard, interestRateCard;
    public MaterialCardView calculatorCard;
    public ViewPager adViewPager;
    public SpringDotsIndicator dotsIndicator;
    public LinearLayoutManager layoutManager;
    /**
     * Customer address parts copied from a getCustBasicdtls reply (custPin below as well) and
     * later sent as extras to the sovereign bond screen. A key missing from a later reply leaves
     * the earlier value in place, and the first value is empty text.
     */
    public String custAddress1 = "", custAddress2 = "", custCity = "", custState = "";
    public String custPin = "";
    /**
     * Raised when the investment screen is started after chkMoneybloomSrvcAvail succeeds. onResume
     * clears it and requests normalizeWMSSession, so that call goes out only on the first resume
     * after that screen.
     */
    public boolean sessionRefreshPending = false;

    /**
     * Binds product rows to lc_loan_sub cards and turns the two buttons on each card into onAction
     * calls on the given listener. Know-more sends CLICK with the row's URL value, and enquire
     * sends CRMREQ with the row position as text. It keeps the list object it is given.
     */
    public static class LoanProductAdapter extends RecyclerView.Adapter<LoanProductAdapter.LoanProductViewHolder> {
        public final ArrayList<HashMap<String, String>> products;
        public Context context;
        public ServiceCallback listener;

        /**
         * Holds the card's child views, looked up once per inflated card, so onBindViewHolder can
         * reuse them when the card is recycled.
         */
        public static class LoanProductViewHolder extends RecyclerView.ViewHolder {
            public TextView productName, description1, description2, description3;
            public TextView tenureLabel, tenure, knowMore;
            public AppCompatButton enquireButton;
            public ImageView imageView;

            public LoanProductViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imgMenu);
                productName = view.findViewById(R.id.productName);
                description1 = view.findViewById(R.id.description1);
                description2 = view.findViewById(R.id.description2);
                description3 = view.findViewById(R.id.description3);
                tenureLabel = view.findViewById(R.id.lbltenure);
                tenure = view.findViewById(R.id.tenure);
                knowMore = view.findViewById(R.id.knowMore);
                enquireButton = view.findViewById(R.id.btn_enquire);
            }
        }

        public LoanProductAdapter(ArrayList<HashMap<String, String>> products, ServiceCallback listener, Context context) {
            this.products = products;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public LoanProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_loan_sub, parent, false);
            // Return a new holder instance
            LoanProductViewHolder viewHolder = new LoanProductViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LoanProductViewHolder holder, int position) {
            // Typefaces are set on every bind, because a recycled holder can be reused for any
            // position; they are read from AppState each time.
            holder.productName.setTypeface(AppState.titleTypeface);
            holder.description1.setTypeface(AppState.bodyTypeface);
            holder.description2.setTypeface(AppState.bodyTypeface);
            holder.description3.setTypeface(AppState.bodyTypeface);
            holder.tenureLabel.setTypeface(AppState.captionTypeface);
            holder.tenure.setTypeface(AppState.titleTypeface);
            holder.knowMore.setTypeface(AppState.captionTypeface);
            holder.enquireButton.setTypeface(AppState.bodyTypeface);
            // Texts come straight from the row map built in initViews. For example, position 1
            // shows the home loan strings and the tenure "30 years".
            holder.productName.setText(products.get(position).get("PRODUCT"));
            holder.description1.setText(products.get(position).get("MESSAGE_1"));
            holder.description2.setText(products.get(position).get("MESSAGE_2"));
            holder.description3.setText(products.get(position).get("MESSAGE_3"));
            holder.tenure.setText(products.get(position).get("TENURE"));
            try {
                // IMAGE holds a drawable name, so "ic_car_loan" is looked up as
                // drawable/ic_car_loan in the app package. getIdentifier returns 0 when no such
                // resource exists, and the resID > 0 check then leaves the holder's current image
                // as it was.
                String imageName = products.get(position).get("IMAGE");
                int resID = context.getResources().getIdentifier("drawable/" + imageName, "drawable", context.getPackageName());
                if (resID > 0)
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(resID));
            } catch (Exception ex) {
                // Image loading failures are recorded to Crashlytics and do not stop the click
                // wiring below.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // The bound position is stored in each button's tag so the shared click handlers can
            // find their row. It is rewritten on every bind because a recycled card may now show a
            // different row.
            holder.knowMore.setTag(position);
            holder.knowMore.setOnClickListener(v -> onUrlClick(v));
            holder.enquireButton.setTag(position);
            holder.enquireButton.setOnClickListener(v -> onEnquireClick(v));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * Reads the row index back from the tag set in onBindViewHolder. Only when
         * isClickAllowed() returns true does it send the row's URL value with the action CLICK.
         */
        private void onUrlClick(View view) {
            int position = (int) view.getTag();
            if (isClickAllowed())
                listener.onAction("CLICK", products.get(position).get("URL"));
        }

        /**
         * Sends the position as text. onAction handles CRMREQ in its final else branch, so
         * position 0 (the car row) asks for Vehicle Loan and position 1 (the home row) asks for
         * Housing Loan.
         */
        private void onEnquireClick(View view) {
            int position = (int) view.getTag();
            if (isClickAllowed())
                listener.onAction("CRMREQ", String.valueOf(position));
        }
    }

    /**
     * Handles actions from the adapters, comparing names ignoring case. OPEN_URL and CLICK both
     * open the image viewer with the value, OPEN_SERVICE looks up a menu item, and any other
     * action, CRMREQ included, starts the loan request screen.
     */
    @Override
    public void onAction(String action, String value) {
        if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(value);
        } else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
            // When AppState.getMpinSetupFlag() is "Y", the set-MPIN prompt is shown and no service is
            // opened.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                // menuItems is read only after buildMenuItems has run for this action.
                buildMenuItems();
                try {
                    // Bill-pay codes are cut down to a category name before matching.
                    // "BILL_PAY_WATER_TAX" loses "BILL_PAY" to become "_WATER_TAX", the
                    // underscores turn into spaces, and trim leaves "WATER TAX".
                    if (value.startsWith("BILL_PAY_"))
                        value = value.replace("BILL_PAY", "").replace("_", " ").trim();

                    // For each item the value is first compared with getChequeNumber(), then with
                    // getClearanceDate(), both case-sensitive. The first item that matches either
                    // way decides the outcome and returns, and when no item matches nothing is
                    // opened.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem menuItem = menuItems.get(i);
                        if (value.equals(menuItem.getChequeNumber())) {
                            // Inside a getChequeNumber() match, these codes are checked ignoring
                            // case and get their own handling before the generic PostLanding
                            // launch below.
                            if (value.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", menuItem.getClearanceDate());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                // FLAG_ACTIVITY_FORWARD_RESULT passes the new screen's result to
                                // whatever started the host activity, and the host is finished
                                // right after.
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                getActivity().finish();
                                return;
                            } else if (value.equalsIgnoreCase("MUTUAL_FUND")) {
                                // MUTUAL_FUND, GOLDRENEWREQ and SOVGOLDBOND call a service instead
                                // of opening a screen, and the reply arrives in onServiceResponse
                                // under the same service name.
                                requestService("chkMoneybloomSrvcAvail");
                                return;
                            } else if (value.equalsIgnoreCase("GOLDRENEWREQ")) {
                                requestService("getGoldRenewAcntList");
                                return;
                            } else if (value.equalsIgnoreCase("SOVGOLDBOND")) {
                                requestService("getCustBasicdtls");
                                return;
                            } else if (value.equalsIgnoreCase("FATCA")) {
                                // FATCA opens only when hasNreAccount() is true, and otherwise an
                                // error message is shown. In both cases the loop ends here.
                                if (hasNreAccount()) {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "FATCA");
                                    intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    intent.putExtra("ACNT_NUMBER", "");
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                }
                                return;
                            }
                            // Any other matched code is passed on unchanged as the OPEN extra,
                            // with the item's getClearanceDate() as the title.
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", value);
                            intent.putExtra("TITLE", menuItem.getClearanceDate());
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }

                        // A value equal to an item's getClearanceDate() opens the bill-pay flow
                        // with that text as both title and category, for example "WATER TAX"
                        // coming from a BILL_PAY_ code.
                        if (value.equals(menuItem.getClearanceDate())) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", menuItem.getClearanceDate());
                            intent.putExtra("BILL_CATEGORY", menuItem.getClearanceDate());
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the lookup or the launch is recorded to Crashlytics, and
                    // the action is then dropped with no message shown.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        } else if (action.equalsIgnoreCase("CLICK")) {
            openImageViewer(value);
        } else {
            // Every action not named above ends up here. The screen's result comes back to
            // onActivityResult under CODE_90.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "CRMREQ");
            intent.putExtra("TITLE", getResources().getString(R.string.apply_loan));
            intent.putExtra("TYPE", "CAT1");
            // The value is the carousel position as text, so "0" selects Vehicle Loan and every
            // other value selects Housing Loan.
            if (value.equalsIgnoreCase("0"))
                intent.putExtra("PRODUCT", "Vehicle Loan");
            else
                intent.putExtra("PRODUCT", "Housing Loan");
            startActivityForResult(intent, AppConstants.CODE_90);
        }
    }

    /**
     * Finds and styles the tab's views, wires click handling, fills the product carousel and sets
     * up both promo sections. All of it runs in one try block, so a missing view stops the rest of
     * the setup and is only recorded to Crashlytics. It reads rootView and listener, so
     * onCreateView must set both first.
     */
    public final void initViews() {
        try {
            portfolioLabel = rootView.findViewById(R.id.loanportfolio);
            portfolioLabel.setTypeface(AppState.bodyTypeface);

            amountButton = rootView.findViewById(R.id.btn_amount);
            amountButton.setTypeface(AppState.bodyTypeface);

            amountText = rootView.findViewById(R.id.tvamount);
            amountText.setTypeface(AppState.amountTypeface);

            personalLoanLabel = rootView.findViewById(R.id.lblpersonalLoan);
            personalLoanLabel.setTypeface(AppState.bodyTypeface);

            loanAgainDepositLabel = rootView.findViewById(R.id.lblloanAgainDeposit);
            loanAgainDepositLabel.setTypeface(AppState.bodyTypeface);

            spotCreditLabel = rootView.findViewById(R.id.lblspotCredit);
            spotCreditLabel.setTypeface(AppState.bodyTypeface);

            applyLoanLabel = rootView.findViewById(R.id.lblapplyLoan);
            applyLoanLabel.setTypeface(AppState.bodyTypeface);

            goldRenewalLabel = rootView.findViewById(R.id.goldrernewallbl);
            goldRenewalLabel.setTypeface(AppState.bodyTypeface);

            interestRateLabel = rootView.findViewById(R.id.interestratelbl);
            interestRateLabel.setTypeface(AppState.titleTypeface);

            calculatorLabel = rootView.findViewById(R.id.calculatorlbl);
            calculatorLabel.setTypeface(AppState.titleTypeface);

            recommendedLabel = rootView.findViewById(R.id.tvrecomended);
            recommendedLabel.setTypeface(AppState.bodyTypeface);

            personalLoanLayout = rootView.findViewById(R.id.personalLoan);
            // The tiles and cards use the fragment as their OnClickListener, and onClick tells
            // them apart by view id.
            personalLoanLayout.setOnClickListener(this);

            loanAgainDepositLayout = rootView.findViewById(R.id.loanAgainDeposit);
            loanAgainDepositLayout.setOnClickListener(this);

            spotCreditLayout = rootView.findViewById(R.id.spotCredit);
            spotCreditLayout.setOnClickListener(this);

            applyLoanLayout = rootView.findViewById(R.id.applyLoan);
            applyLoanLayout.setOnClickListener(this);

            ((RelativeLayout) rootView.findViewById(R.id.goldRenewalLayout)).setOnClickListener(this);

            accountLandCard = rootView.findViewById(R.id.materialCardView);
            accountLandCard.setOnClickListener(this);

            interestRateCard = rootView.findViewById(R.id.int_rate_lay);
            interestRateCard.setOnClickListener(this);

            calculatorCard = rootView.findViewById(R.id.calculatorLay);
            calculatorCard.setOnClickListener(this);

            percarLayout = rootView.findViewById(R.id.percarLoan);
            percarLayout.setOnClickListener(this);

            percarLabel = rootView.findViewById(R.id.lblpercarLoan);
            percarLabel.setTypeface(AppState.bodyTypeface);

            // The amount button bypasses onClick and requests getLoanSummary directly. The reply
            // swaps the button for the amount text.
            amountButton.setOnClickListener(v -> onAmountButtonClick(v));
            // Clearing first keeps the list at two rows when the view is created again, because
            // the list is a field of the fragment and survives the old view.
            products.clear();

            HashMap<String, String> map = new HashMap<>();
            map.put("IMAGE", "ic_car_loan");
            map.put("PRODUCT", getResources().getString(R.string.car_loan));
            map.put("MESSAGE_1", getResources().getString(R.string.car_loan_msg_1));
            map.put("MESSAGE_2", getResources().getString(R.string.car_loan_msg_2));
            map.put("MESSAGE_3", getResources().getString(R.string.car_loan_msg_3));
            // The tenure text is fixed here, while the other texts come from string resources.
            map.put("TENURE", "7 years");
            products.add(map);

            map = new HashMap<>();
            map.put("IMAGE", "ic_home_loan");
            map.put("PRODUCT", getResources().getString(R.string.home_loan));
            map.put("MESSAGE_1", getResources().getString(R.string.home_loan_msg_1));
            map.put("MESSAGE_2", getResources().getString(R.string.home_loan_msg_2));
            map.put("MESSAGE_3", getResources().getString(R.string.home_loan_msg_3));
            map.put("TENURE", "30 years");
            products.add(map);

            hotSellersLabel = rootView.findViewById(R.id.hotsellers);
            hotSellersLabel.setTypeface(AppState.titleTypeface);

            productRecycler = rootView.findViewById(R.id.recycleView);
            // The layout is horizontal and not reversed, so the car row at index 0 appears first.
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            productRecycler.setLayoutManager(layoutManager);
            // The adapter shares the products list by reference and uses getActivity() as its
            // Context for resource lookups.
            productAdapter = new LoanProductAdapter(products, listener, getActivity());
            productRecycler.setAdapter(productAdapter);

            ArrayList<LanguageOption> promoImages;
            // Promo images for the top slot go into a pager with a dots indicator. When the list
            // is empty, advLayout is hidden instead.
            promoImages = getPromoImages("LOAN", "TOP");
            if (promoImages.size() > 0) {
                BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(), promoImages, "SMALL", listener);
                adViewPager = rootView.findViewById(R.id.adViewPager);
                adViewPager.setAdapter(adapter);
                dotsIndicator = (SpringDotsIndicator) rootView.findViewById(R.id.indicator);
                dotsIndicator.setViewPager(adViewPager);
            } else {
                RelativeLayout layout = rootView.findViewById(R.id.advLayout);
                layout.setVisibility(View.GONE);
            }

            // The same local is reused for the middle slot. A non-empty list fills the horizontal
            // offerLayout recycler, and an empty one hides the offer section.
            promoImages = getPromoImages("LOAN", "MIDDLE");
            if (promoImages.size() > 0) {
                OfferAdapter adapter = new OfferAdapter(promoImages, listener, getActivity());
                RecyclerView offerRecycler = rootView.findViewById(R.id.offerLayout);
                offerRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                offerRecycler.setAdapter(adapter);
            } else {
                RelativeLayout layout = rootView.findViewById(R.id.offer);
                layout.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    private void onAmountButtonClick(View v) {
        requestService("getLoanSummary");
    }

    /**
     * The service names passed here are the ones addRequestParams and onServiceResponse compare against.
     */
    public final void requestService(String serviceName) {
        super.requestService(serviceName);
    }

    /**
     * Swaps the amount button for the amount text and shows AVLBAL prefixed with the ` character.
     * A negative balance is shown as its magnitude after a leading "- " in red: "-1500.75" times
     * -1 gives "1500.75", which formatAmount then formats. Zero or positive values are shown as
     * given, in green. A missing or empty AVLBAL is shown as formatAmount("0"), also in green.
     */
    private void showLoanSummary(JSONObject jsonBranchList) {
        amountButton.setVisibility(View.GONE);
        amountText.setVisibility(View.VISIBLE);
        if (jsonBranchList.containsKey("AVLBAL")) {
            String.valueOf(jsonBranchList.get("AVLBAL"));
        }

        if (jsonBranchList.containsKey("AVLBAL") && !String.valueOf(jsonBranchList.get("AVLBAL")).equalsIgnoreCase("")) {
            BigDecimal amount = new BigDecimal(String.valueOf(jsonBranchList.get("AVLBAL")));
            // compareTo ignores scale, so "0.00" counts as non-negative and goes to the green
            // branch.
            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                BigDecimal m = new BigDecimal("-1");
                amountText.setText("- ` " + formatAmount(String.valueOf(amount.multiply(m))));
                amountText.setTextColor(getResources().getColor(R.color.red));
            } else {
                amountText.setText(" ` " + formatAmount(String.valueOf(jsonBranchList.get("AVLBAL"))));
                amountText.setTextColor(getResources().getColor(R.color.green));
            }
        } else {
            amountText.setText(" ` " + formatAmount("0"));
            amountText.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Only checkLoanEligibility gets an extra field, the default account number from AppState.
     * Every other request keeps its params unchanged, and the same params object is returned.
     */
    @Override
    public JSONObject addRequestParams(String serviceURL, JSONObject params) {
        if (serviceURL.equalsIgnoreCase("checkLoanEligibility")) {
            params.put("ACCOUNT_NUMBER", AppState.getDefaultAccountNumber());
        }
        return params;
    }

    /**
     * Dispatches each reply by the service name it was requested under, compared ignoring case,
     * and ignores any name not listed. Within each branch, hasError() chooses between the error
     * path and the success path, and getErrorMessage() supplies the text shown.
     */
    @Override
    public void onServiceResponse(String serviceURL, JSONObject responseObj) {
        // When AppState.isLoggedIn() is false, every response is dropped and the session-expired
        // prompt is shown, whatever the service.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else {
            // This is the reply to the amount button. On success the view change is posted through
            // runOnUiThread, since showLoanSummary changes visibility and text.
            if (serviceURL.equalsIgnoreCase("getLoanSummary")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else
                    getActivity().runOnUiThread(() -> showLoanSummary(responseObj));
            } else if (serviceURL.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Set before InvestmentActivity starts, so that onResume sends
                    // normalizeWMSSession once when this fragment comes back. TOKEN is passed only
                    // when the reply contains it.
                    sessionRefreshPending = true;
                    Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                    if (responseObj.containsKey("TOKEN"))
                        intent.putExtra("TOKEN", String.valueOf(responseObj.get("TOKEN")));
                    startActivity(intent);
                }
            } else if (serviceURL.equalsIgnoreCase("normalizeWMSSession")) {
                // Sent from onResume after the investment screen. Only an error is acted on.
                if (hasError())
                    showErrorOnUi(getErrorMessage());
            } else if (serviceURL.equalsIgnoreCase("getGoldRenewAcntList")) {
                if (hasError()) {
                    // An error marked with respFrom "A" still opens the renewal screen and passes
                    // the error text as NORECORDS. Any other error shows a message and stays on
                    // this tab.
                    if (responseObj.containsKey("respFrom") && String.valueOf(responseObj.get("respFrom")).equalsIgnoreCase("A")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "GOLDRENEWREQ");
                        intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                        intent.putExtra("NORECORDS", getErrorMessage());
                        startActivityForResult(intent, AppConstants.CODE_90);
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // The account array is stored in AppState, and the renewal screen is opened
                    // without account extras.
                    AppState.setGoldRenewAccounts((JSONArray) responseObj.get("AcntDtls"));
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
            } else if (serviceURL.equalsIgnoreCase("getCustBasicdtls")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    // String.valueOf turns a present null value into the text "null", and that
                    // text is skipped so the field keeps its earlier value. For example, a null
                    // CUST_ADDR2 on the first run leaves custAddress2 as "".
                    if (responseObj.containsKey("CUST_ADDR1") && !String.valueOf(responseObj.get("CUST_ADDR1")).equals("null"))
                        custAddress1 = String.valueOf(responseObj.get("CUST_ADDR1"));
                    if (responseObj.containsKey("CUST_ADDR2") && !String.valueOf(responseObj.get("CUST_ADDR2")).equals("null"))
                        custAddress2 = String.valueOf(responseObj.get("CUST_ADDR2"));
                    if (responseObj.containsKey("CUST_CITY") && !String.valueOf(responseObj.get("CUST_CITY")).equals("null"))
                        custCity = String.valueOf(responseObj.get("CUST_CITY"));
                    if (responseObj.containsKey("CUST_STATE") && !String.valueOf(responseObj.get("CUST_STATE")).equals("null"))
                        custState = String.valueOf(responseObj.get("CUST_STATE"));
                    if (responseObj.containsKey("CUST_PIN") && !String.valueOf(responseObj.get("CUST_PIN")).equals("null"))
                        custPin = String.valueOf(responseObj.get("CUST_PIN"));
                    // Picking in the dialog calls requestSovereignKyc, which sends
                    // getSGBKYCDetails, so the address fields set above are already in place when
                    // that reply is handled.
                    getActivity().runOnUiThread(() -> showSovereignDialog());
                }
            } else if (serviceURL.equalsIgnoreCase("getSGBKYCDetails")) {
                if (hasError()) {
                    // With respFrom "T" the bond screen still opens, carrying the error text as
                    // TRANCH_CLOSED and the PAN from the reply. Any other error shows the finish
                    // message.
                    if (responseObj.containsKey("respFrom") && String.valueOf(responseObj.get("respFrom")).equalsIgnoreCase("T")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "SOVGOLDBOND");
                        intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                        intent.putExtra("TRANCH_CLOSED", getErrorMessage());
                        intent.putExtra("PAN_NUM", String.valueOf(responseObj.get("pan")));
                        startActivity(intent);
                    } else {
                        showFinishMessageOnUi(getErrorMessage());
                    }
                } else {
                    String panNumber = "", email = "", dob = "", gender = "";
                    String category = "", totalGrams = "", trancheStartDate = "";
                    String issuePrice = "", trancheEndDate = "", trancheNumber = "";
                    String invsltId = "", totalSGBGrams = "";
                    // Apart from investId, these keys are read without containsKey, so an absent
                    // key is passed on as the text "null".
                    panNumber = String.valueOf(responseObj.get("pan"));
                    email = String.valueOf(responseObj.get("emailId"));
                    dob = String.valueOf(responseObj.get("dob"));
                    gender = String.valueOf(responseObj.get("applicantGender"));
                    category = String.valueOf(responseObj.get("applicantCategory"));
                    totalGrams = String.valueOf(responseObj.get("totalGrams"));
                    totalSGBGrams = String.valueOf(responseObj.get("totalSGBGrams"));
                    trancheStartDate = String.valueOf(responseObj.get("trancheStartDate"));
                    issuePrice = String.valueOf(responseObj.get("issuePriceOnline"));
                    trancheEndDate = String.valueOf(responseObj.get("trancheEndDate"));
                    trancheNumber = String.valueOf(responseObj.get("trancheNo"));
                    if (responseObj.containsKey("investId"))
                        invsltId = String.valueOf(responseObj.get("investId"));
                    // The four lookup lists from the reply are stored in AppState for the bond
                    // screen.
                    AppState.setRelationList((JSONArray) responseObj.get("relList"));
                    AppState.setDepositList((JSONArray) responseObj.get("depList"));
                    AppState.setStateList((JSONArray) responseObj.get("stateList"));
                    AppState.setCountryList((JSONArray) responseObj.get("countryList"));

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SOVGOLDBOND");
                    intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    intent.putExtra("PAN_NUM", panNumber);
                    intent.putExtra("EMAIL_ID", email);
                    intent.putExtra("DOB", dob);
                    intent.putExtra("GENDER", gender);
                    intent.putExtra("CATEGORY", category);
                    intent.putExtra("TOTALGRAMS", totalGrams);
                    intent.putExtra("TRANCHESTARTDATE", trancheStartDate);
                    intent.putExtra("ISSUEPRICEONLINE", issuePrice);
                    intent.putExtra("TRANCHDUEDATE", trancheEndDate);
                    intent.putExtra("TRANCHNUMBER", trancheNumber);
                    intent.putExtra("INVESTID", invsltId);
                    intent.putExtra("TOTALSGBGRAMS", totalSGBGrams);
                    // The address values come from the earlier getCustBasicdtls reply. custCity is
                    // sent under the key CUST_ADDR3.
                    intent.putExtra("CUST_ADDR1", custAddress1);
                    intent.putExtra("CUST_ADDR2", custAddress2);
                    intent.putExtra("CUST_ADDR3", custCity);
                    intent.putExtra("CUST_STATE", custState);
                    intent.putExtra("CUST_PIN", custPin);
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
            } else if (serviceURL.equalsIgnoreCase("checkLoanEligibility")) {
                if (hasError())
                    showErrorOnUi(getErrorMessage());
                else {
                    // The two maximum amounts and the two rates fall back to "0" when the key is
                    // missing or its text is empty. The remaining fields fall back to "" only when
                    // the key is missing, so a present empty value is passed as it is.
                    String newVhclMaxAmt = responseObj.containsKey("newVhclMaxAmt") && !String.valueOf(responseObj.get("newVhclMaxAmt")).isEmpty() ? String.valueOf(responseObj.get("newVhclMaxAmt")) : "0";
                    String usedVhclMaxAmt = responseObj.containsKey("usedVhclMaxAmt") && !String.valueOf(responseObj.get("usedVhclMaxAmt")).isEmpty() ? String.valueOf(responseObj.get("usedVhclMaxAmt")) : "0";
                    String newVehicleRoi = responseObj.containsKey("newVehicleRoi") && !String.valueOf(responseObj.get("newVehicleRoi")).isEmpty() ? String.valueOf(responseObj.get("newVehicleRoi")) : "0";
                    String usedVehicleRoi = responseObj.containsKey("usedVehicleRoi") && !String.valueOf(responseObj.get("usedVehicleRoi")).isEmpty() ? String.valueOf(responseObj.get("usedVehicleRoi")) : "0";
                    String uuid = responseObj.containsKey("uuid") ? String.valueOf(responseObj.get("uuid")) : "";
                    String email = responseObj.containsKey("email") ? String.valueOf(responseObj.get("email")) : "";
                    String mobno = responseObj.containsKey("mobno") ? String.valueOf(responseObj.get("mobno")) : "";
                    String intRate = responseObj.containsKey("intRate") ? String.valueOf(responseObj.get("intRate")) : "";
                    String minElgAmt = responseObj.containsKey("minElgAmt") ? String.valueOf(responseObj.get("minElgAmt")) : "";
                    String maxElgAmt = responseObj.containsKey("maxElgAmt") ? String.valueOf(responseObj.get("maxElgAmt")) : "";
                    String minTenor = responseObj.containsKey("minTenor") ? String.valueOf(responseObj.get("minTenor")) : "";
                    String maxTenor = responseObj.containsKey("maxTenor") ? String.valueOf(responseObj.get("maxTenor")) : "";
                    String parentSol = responseObj.containsKey("parentSol") ? String.valueOf(responseObj.get("parentSol")) : "";
                    String pan = responseObj.containsKey("pan") ? String.valueOf(responseObj.get("pan")) : "";
                    String productCode = responseObj.containsKey("productCode") ? String.valueOf(responseObj.get("productCode")) : "";
                    String minProcChrg = responseObj.containsKey("minProcChrg") ? String.valueOf(responseObj.get("minProcChrg")) : "";
                    String procFeePercent = responseObj.containsKey("procFeePercent") ? String.valueOf(responseObj.get("procFeePercent")) : "";
                    String termsAndCondition = responseObj.containsKey("termsAndCondition") ? String.valueOf(responseObj.get("termsAndCondition")) : "";
                    String hint = responseObj.containsKey("hint") ? String.valueOf(responseObj.get("hint")) : "";

                    // Opened with startActivity, so this screen's result does not reach
                    // onActivityResult.
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "PRECARLOAN");
                    intent.putExtra("TITLE", getResources().getString(R.string.percarLoantitle));
                    intent.putExtra("newVhclMaxAmt", newVhclMaxAmt);
                    intent.putExtra("usedVhclMaxAmt", usedVhclMaxAmt);
                    intent.putExtra("newVehicleRoi", newVehicleRoi);
                    intent.putExtra("usedVehicleRoi", usedVehicleRoi);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("email", email);
                    intent.putExtra("mobno", mobno);
                    intent.putExtra("intRate", intRate);
                    intent.putExtra("minElgAmt", minElgAmt);
                    intent.putExtra("maxElgAmt", maxElgAmt);
                    intent.putExtra("minTenor", minTenor);
                    intent.putExtra("maxTenor", maxTenor);
                    intent.putExtra("parentSol", parentSol);
                    intent.putExtra("pan", pan);
                    intent.putExtra("productCode", productCode);
                    intent.putExtra("minProcChrg", minProcChrg);
                    intent.putExtra("procFeePercent", procFeePercent);
                    intent.putExtra("termsAndCondition", termsAndCondition);
                    intent.putExtra("hint", hint);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * setCancelable(false) stops back presses and outside taps from dismissing the dialog. Its
     * listener receives an account number and starts the KYC request.
     */
    private void showSovereignDialog() {
        SovereignDialog dialog = SovereignDialog.newInstance();
        dialog.setListener(accountNumber -> requestSovereignKyc(accountNumber));
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    /**
     * Requests getSGBKYCDetails, and the reply is handled in onServiceResponse.
     */
    private void requestSovereignKyc(String accountNumber) {
        requestService("getSGBKYCDetails");
    }

    /**
     * Handles taps on the tiles and cards wired in initViews, told apart by view id. The personal
     * loan, deposit loan, apply loan, gold renewal and pre-approved car loan tiles check the MPIN
     * flag first. The account card and the calculator card open directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personalLoan:
                // Each guarded tile shows the set-MPIN prompt instead of opening when
                // AppState.getMpinSetupFlag() is "Y".
                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    // Started with CODE_90, so a RESULT_OK from this screen finishes the host
                    // through onActivityResult.
                    intent.putExtra("OPEN", "PRELOANREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.preapproved_loan));
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
                break;
            case R.id.loanAgainDeposit:
                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "FSLDOPEN");
                    intent.putExtra("TITLE", getResources().getString(R.string.loan_aginst_deposit));
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
                break;

            case R.id.applyLoan:
                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "CRMREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.apply_loan));
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
                break;

            case R.id.goldRenewalLayout:
                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    // This is the same request as the GOLDRENEWREQ menu code, and the reply opens
                    // the renewal screen from onServiceResponse.
                    requestService("getGoldRenewAcntList");
                }
                break;
            // Not guarded by the MPIN flag. It opens the account landing screen with TYPE set to
            // LOAN.
            case R.id.materialCardView:
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "ACC_LAND");
                intent.putExtra("TITLE", getResources().getString(R.string.accland_title));
                intent.putExtra("TYPE", "LOAN");
                startActivityForResult(intent, AppConstants.CODE_90);
                break;

            case R.id.int_rate_lay:
                isClickAllowed();
                break;

            case R.id.calculatorLay:
                // The calculator opens in EMI mode with startActivity, so it does not report back
                // to onActivityResult.
                Intent i = new Intent(getActivity(), Calculator.class);
                i.putExtra("TYPE", "EMI");
                startActivity(i);
                break;

            case R.id.percarLoan:
                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    // addRequestParams adds the default account number to this request, and the
                    // reply opens the PRECARLOAN screen.
                    requestService("checkLoanEligibility");
                }
                break;
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accnt) {

    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Must run before initViews, which passes listener to the adapters it creates.
        listener = this;
        rootView = inflater.inflate(R.layout.lc_loan, container, false);
        initViews();
        return rootView;
    }

    /**
     * Only CODE_90 screens that return RESULT_OK are handled here. Their NEXT extra is copied into
     * the host activity's result and the host is finished, so the next step is left to whatever
     * started the host. Any other result only reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.CODE_90 && (resultCode == Activity.RESULT_OK)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    /**
     * Sends the pending session call once per visit to the investment screen. AppState.lastSync is
     * set to now and the flag is cleared before the request goes out.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sessionRefreshPending) {
            sessionRefreshPending = false;
            AppState.lastSync = Calendar.getInstance();
            requestService("normalizeWMSSession");
        }
    }
}

/*
 * Shows a list of offers. It requests the "loadOffers" service once its views are bound, then
 * rebuilds a shared OfferItem list from the OFFERSLIST array in the response. On the UI thread it
 * then configures a scroll-down button and refreshes the RecyclerView. The adapter holds the same
 * list instance and reports taps back through ServiceCallback.onAction as OPEN_URL or
 * OPEN_SERVICE. onAction sends URLs to the image viewer and matches service codes against
 * menuItems to start PostLanding or request further services. It also handles a CHECK action that
 * splits a "|"-separated value.
 */
package com.jalnolin;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class OffersFragment extends BankingBaseFragment implements ServiceCallback {

    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    /**
     * Static, and replaced on every onViewCreated, so it refers to the adapter of the most
     * recently created view.
     */
    public static OffersAdapter adapter;
    public String serviceCode = "";
    public TextView noRecordsView, titleLabel;
    public LinearLayoutManager layoutManager;
    /**
     * Shared by reference with the adapter. It is only cleared and refilled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    public ArrayList<OfferItem> offers = new ArrayList<OfferItem>();
    /**
     * Set to this in onViewCreated and handed to the adapter, so taps on rows come back to
     * onAction here.
     */
    public ServiceCallback callback;
    public ImageView scrollDownButton;

    public OffersFragment() {
    }

    /**
     * Used when the response reports an error. It also hides the scroll-down button, which
     * showOffers does not touch.
     */
    private void showNoOffers() {
        noRecordsView.setVisibility(View.VISIBLE);
        noRecordsView.setText("No Offers Available");
        recyclerView.setVisibility(View.GONE);
        scrollDownButton.setVisibility(View.GONE);
    }

    private void showOffers() {
        noRecordsView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Needed because offers was mutated in place. The adapter reads that same list and would
        // otherwise keep its stale item count.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Lets the anonymous Runnable in onServiceResponse reach setupScrollBehavior through an
     * explicit fragment reference.
     */
    public static void setupScrollBehaviorOnUi(OffersFragment target) {
        target.setupScrollBehavior();
    }

    public static ImageView getScrollDownButton(OffersFragment target) {
        return target.scrollDownButton;
    }

    private void onScrollDownClicked(View v) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onServiceResponse(String code, JSONObject response) {
        // An expired session is checked before the error flag, so a logged-out user sees the
        // session message even when the response also failed.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else if (hasError()) {
            getActivity().runOnUiThread(OffersFragment.this::showNoOffers);
        } else {
            // The list is rebuilt first, and only then do the scroll setup (it reads the list's
            // size) and showOffers run.
            // responseData must be present, but OFFERSLIST may be missing or empty, which leaves
            // an empty list.
            offers.clear();
            JSONObject responseData = (JSONObject) response.get("responseData");
            JSONArray responseArray = (JSONArray) responseData.get("OFFERSLIST");

            if (responseArray != null && responseArray.size() > 0) {
                Iterator<JSONObject> iterator = responseArray.iterator();
                OfferItem item;
                while (iterator.hasNext()) {
                    JSONObject recordJson = (JSONObject) iterator.next();
                    item = new OfferItem();

                    //setting description
                    if (recordJson.containsKey("OFFER_DESCN")) {
                        // Unlike link, service code, title, know-more link and promo code, the
                        // description (and the image URL below) gets no empty-string default when
                        // its key is absent.
                        item.setDescription(recordJson.get("OFFER_DESCN").toString());
                    }
                    //setting link
                    if (recordJson.containsKey("OFFER_LINK_URL")) {
                        item.setLink(recordJson.get("OFFER_LINK_URL").toString());
                    } else {
                        item.setLink("");
                    }
                    //setting service code
                    if (recordJson.containsKey("OFFER_SERVICE_CODE")) {
                        item.setServiceCode(recordJson.get("OFFER_SERVICE_CODE").toString());
                    } else {
                        item.setServiceCode("");
                    }
                    //setting title
                    if (recordJson.containsKey("OFFER_TITLE")) {
                        item.setTitle(recordJson.get("OFFER_TITLE").toString());
                    } else {
                        item.setTitle("");
                    }
                    //setting image Url
                    if (recordJson.containsKey("OFFER_IMG_URL")) {
                        item.setImageUrl(recordJson.get("OFFER_IMG_URL").toString());
                    }
                    //setting more link
                    if (recordJson.containsKey("KNOW_MORE_LINK")) {
                        item.setKnowMoreLink(recordJson.get("KNOW_MORE_LINK").toString());
                    } else {
                        item.setKnowMoreLink("");
                    }
                    //setting promo code
                    if (recordJson.containsKey("PROMOCODE")) {
                        item.setPromoCode(recordJson.get("PROMOCODE").toString());
                    } else {
                        item.setPromoCode("");
                    }

                    offers.add(item);
                }

            }


            // Both steps run in one UI-thread task, so the scroll setup sees the fully rebuilt
            // list.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupScrollBehaviorOnUi(OffersFragment.this);
                    showOffers();
                }
            });
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {

    }

    @Override
    public JSONObject addRequestParams(String code, JSONObject response) {
        return response;
    }

    @Override
    public void handleOtpAction(String code) {

    }

    @Override
    public void onAction(String action, String serviceName) {
        // Handles only CHECK, OPEN_URL and OPEN_SERVICE, case-insensitively; any other action is
        // ignored. In menuItems, an item's cheque number serves as the service code and its
        // clearance date as the title.
        if ((action.equalsIgnoreCase("CHECK"))) {
            String otherType = serviceName;
            // Splits on a literal "|". For "abc|x" the first part "abc" is opened in the image
            // viewer. For "|x" the first part is "", so menuItems are searched by cheque number
            // against the code after it, "x", instead.
            String[] typeTemp = otherType.split("\\|");
            String documentType = typeTemp[0];
            if (documentType == null || documentType.equalsIgnoreCase("")) {
                for (int i = 0; i < menuItems.size(); i++) {
                    // When the split gives a single element, the whole serviceName is compared
                    // instead. For an empty serviceName, split yields [""], so items are matched
                    // against "".
                    if (menuItems.get(i).getChequeNumber().equalsIgnoreCase(typeTemp.length > 1 ? typeTemp[1] : serviceName)) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", menuItems.get(i).getChequeNumber());
                        intent.putExtra("TITLE", menuItems.get(i).getClearanceDate());
                        startActivity(intent);
                        // Stops at the first matching item, so at most one activity is started.
                        break;
                    }
                }
            } else {
                openImageViewer(typeTemp[0]);
            }


        } else if (action.equalsIgnoreCase("OPEN_URL")) {
            // The URL is passed unchanged; the adapter sends both the offer link and the know-more
            // link here.
            openImageViewer(serviceName);
        } else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
            // While the MPIN setup flag is "Y", the set-MPIN prompt is shown, and routing stops
            // before menuItems is rebuilt.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
                return;
            }
            // Rebuilds menuItems before the search, so the loop below matches against current
            // entries.
            buildMenuItems();
            try {
                if (serviceName.startsWith("BILL_PAY_")) {
                    // Example: "BILL_PAY_DTH" becomes "_DTH", then " DTH", then "DTH".
                    // "BILL_PAY_MOBILE_PREPAID" ends as "MOBILE PREPAID", which can then match an
                    // item's title in the second branch.
                    serviceName = serviceName.replace("BILL_PAY", "").replace("_", " ").trim();
                }
                // Each item is tested in order: code match, then title match, then the DTH case.
                // For "DTH", the last branch fires on the first item whose code and title differ
                // from it. Its intent uses the fixed DTH title string and category, not fields of
                // that item.
                for (int i = 0; i < menuItems.size(); i++) {
                    ServiceItem menuItem = menuItems.get(i);
                    // Code matching is case-sensitive, even though the branches inside use
                    // equalsIgnoreCase.
                    if (serviceName.equals(menuItem.getChequeNumber())) {
                        if (serviceName.equalsIgnoreCase("MOBILE_PAY")) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "MOBILE_PAY");
                            intent.putExtra("TITLE", menuItem.getClearanceDate());
                            intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                            // Started for a result with CODE_90, as are the generic service and
                            // bill-pay launches. FATCA uses plain startActivity instead.
                            startActivityForResult(intent, AppConstants.CODE_90);
                        } else if (serviceName.equalsIgnoreCase("MUTUAL_FUND")) {
                            // These services are requested through requestService rather than by
                            // opening a screen directly.
                            invokeService("chkMoneybloomSrvcAvail");
                        } else if (serviceName.equalsIgnoreCase("GOLDRENEWREQ")) {
                            invokeService("getGoldRenewAcntList");
                        } else if (serviceName.equalsIgnoreCase("SOVGOLDBOND")) {
                            invokeService("getCustBasicdtls");
                        } else if (serviceName.equalsIgnoreCase("FATCA")) {
                            boolean isEligible = hasNreAccount();
                            // Without an account found by hasNreAccount, an error is shown and
                            // nothing is opened.
                            if (!isEligible) {
                                showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                            } else {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "FATCA");
                                intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                intent.putExtra("ACNT_NUMBER", "");
                                startActivity(intent);
                                // Finishes the host activity right after starting FATCA, so back
                                // navigation does not return here.
                                getActivity().finish();
                            }
                        } else if (serviceName.equalsIgnoreCase("HLINTCERT")) {
                            invokeService("getLoanAcnts");
                        } else if (serviceName.equalsIgnoreCase("PRECARLOAN")) {
                            invokeService("checkLoanEligibility");
                        } else {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", serviceName);
                            intent.putExtra("TITLE", menuItem.getClearanceDate());
                            startActivityForResult(intent, AppConstants.CODE_90);
                        }
                        break;
                    } else if (serviceName.equals(menuItem.getClearanceDate())) {
                        String titleName = menuItem.getClearanceDate();
                        // Looks up a string resource named after the title, lowercased with spaces
                        // removed. For example, "Mobile Postpaid" looks up "mobilepostpaid".
                        // getIdentifier returns 0 when there is no such resource, so the raw title
                        // is kept.
                        int idTh = getResources().getIdentifier(titleName.toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                        if (idTh > 0) {
                            titleName = getResources().getString(idTh);
                        }
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "BILL_PAY");
                        intent.putExtra("TITLE", titleName);
                        intent.putExtra("BILL_CATEGORY", menuItem.getClearanceDate());
                        startActivityForResult(intent, AppConstants.CODE_90);
                        break;
                    } else if (serviceName.equals("BILL_PAY_DTH") || serviceName.equals("DTH")){
                        String titleName = menuItem.getClearanceDate();
                        int idTh = getResources().getIdentifier(titleName.toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                        if (idTh > 0) {
                            titleName = getResources().getString(idTh);
                        } else {
                            titleName = menuItem.getClearanceDate();
                        }
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "BILL_PAY");
                        intent.putExtra("TITLE", getResources().getString(R.string.dth));
                        intent.putExtra("BILL_CATEGORY", "DTH");
                        startActivityForResult(intent, AppConstants.CODE_90);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure while routing is recorded and swallowed; the user gets no message.
                FirebaseCrashlytics.getInstance().recordException(e);
            }


        }
    }

    /**
     * Runs only after offers has been rebuilt. With fewer than 6 offers, the button starts hidden.
     * Otherwise its current visibility is left as is.
     */
    public final void setupScrollBehavior() {
        try {
            if (offers.size() < 6) {
                scrollDownButton.setVisibility(View.GONE);
            }

            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Reaching the top shows the button again. This happens on any scroll event
                    // with scrollY 0, whatever the offer count.
                    if (scrollY == 0 && scrollDownButton.getVisibility() == View.GONE) {
                        scrollDownButton.setVisibility(View.VISIBLE);
                    }
                    // The bottom is where scrollY equals the content height minus the viewport
                    // height. Example: 2000 minus 800 means the button hides at scrollY 1200.
                    if (scrollY == (view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight()) && (scrollDownButton.getVisibility() == View.VISIBLE)) {
                        scrollDownButton.setVisibility(View.GONE);
                    }
                }
            });
            scrollDownButton.setOnClickListener(OffersFragment.this::onScrollDownClicked);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Thin wrapper over the inherited requestService. It is also used for the follow-up services
     * chosen in onAction.
     */
    public final void invokeService(String value) {
        requestService(value);
    }

    public static class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

        /**
         * The same list instance as the fragment's offers, so the adapter reflects its contents
         * after notifyDataSetChanged.
         */
        public final List<OfferItem> offerItems;
        public ServiceCallback callback;
        public Context context;

        public OffersAdapter(List<OfferItem> list, ServiceCallback serviceCallback, Context ctx) {
            this.offerItems = list;
            this.callback = serviceCallback;
            this.context = ctx;
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passes attachToRoot false, because RecyclerView attaches row views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_offers_sub, parent, false);
            return new OfferViewHolder(view);
        }

        /**
         * Holders are recycled, so each conditional below sets both the visible and the gone
         * state. Otherwise a row could keep the visibility left by a previous item. The date and
         * delete labels get a typeface but no text here.
         */
        @Override
        public void onBindViewHolder(final OfferViewHolder holder, int position) {

            // TypeFace
            OfferViewHolder.getLabelDescription(holder).setTypeface(AppState.regularTypeface);
            OfferViewHolder.getDescription(holder).setTypeface(AppState.regularTypeface);
            OfferViewHolder.getDate(holder).setTypeface(AppState.regularTypeface);
            OfferViewHolder.getViewLabel(holder).setTypeface(AppState.typefaceText);
            OfferViewHolder.getKnowMoreLabel(holder).setTypeface(AppState.typefaceText);
            OfferViewHolder.getDeleteLabel(holder).setTypeface(AppState.typefaceText);
            OfferViewHolder.getPromoLabel(holder).setTypeface(AppState.regularTypeface);
            OfferViewHolder.getPromoCode(holder).setTypeface(AppState.regularTypeface);

            // SetData

            OfferViewHolder.getLabelDescription(holder).setText(offerItems.get(position).getTitle());
            OfferViewHolder.getDescription(holder).setText(offerItems.get(position).getDescription());
            // The split line is hidden for every row.
            OfferViewHolder.getSplitLine(holder).setVisibility(View.GONE);

            //hide promo layout if promocode is not set
            if (offerItems.get(position).getPromoCode() != null && !offerItems.get(position).getPromoCode().equalsIgnoreCase("")) {
                OfferViewHolder.getPromoLayout(holder).setVisibility(View.VISIBLE);
                OfferViewHolder.getPromoCode(holder).setText(offerItems.get(position).getPromoCode());

            } else {
                OfferViewHolder.getPromoLayout(holder).setVisibility(View.GONE);
            }

            // hide Link if not set
            if (offerItems.get(position).getLink() == null || offerItems.get(position).getLink().equalsIgnoreCase("")) {
                OfferViewHolder.getKnowMoreLayout(holder).setVisibility(View.GONE);
            } else {
                OfferViewHolder.getKnowMoreLayout(holder).setVisibility(View.VISIBLE);
            }

            // Code to copy the promo code into clipboard
            OfferViewHolder.getPromoCode(holder).setTag(position);
            // Copies the text currently shown in the promo field, not a value looked up by the
            // position tag.
            OfferViewHolder.getPromoCode(holder).setOnClickListener(view -> copyPromoCode(holder, view));

            // Open promotion URL
            OfferViewHolder.getKnowMoreLayout(holder).setTag(position);
            // Each click handler reads the position back from its view's tag. The tag is the
            // position at bind time, so the list must be rebound after it changes.
            OfferViewHolder.getKnowMoreLayout(holder).setOnClickListener(view -> openOfferUrl(view));

            // open know more link or service
            OfferViewHolder.getViewLayout(holder).setTag(position);
            // The view layout and the offer image both prefer the know-more link and fall back to
            // the service code.
            OfferViewHolder.getViewLayout(holder).setOnClickListener(view -> openKnowMore(view));

            // add & open promotion image to screen
            if (offerItems.get(position).getImageUrl() != null && !offerItems.get(position).getImageUrl().isEmpty()) {
                OfferViewHolder.getOfferImage(holder).setVisibility(View.VISIBLE);
                try {
                    String imagePath = offerItems.get(position).getImageUrl();
                    // Picasso loads the image asynchronously into the view. Exceptions thrown
                    // while starting the load are recorded and the row still binds.
                    Picasso.get().load(imagePath).into(OfferViewHolder.getOfferImage(holder));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else {
                OfferViewHolder.getOfferImage(holder).setVisibility(View.GONE);
            }


            // Open promotion service or URL
            OfferViewHolder.getOfferImage(holder).setTag(position);
            OfferViewHolder.getOfferImage(holder).setOnClickListener(view -> openServiceOrUrl(view));
            // hide view if URL or SERVICE is not provided.
            if ((offerItems.get(position).getKnowMoreLink() != null && !offerItems.get(position).getKnowMoreLink().equalsIgnoreCase(""))
                    || (offerItems.get(position).getServiceCode() != null && !offerItems.get(position).getServiceCode().equalsIgnoreCase(""))) {
                // Visible only when a know-more link or service code exists. That matches
                // openKnowMore, which does nothing when both are empty.
                OfferViewHolder.getViewLayout(holder).setVisibility(View.VISIBLE);
            } else {
                OfferViewHolder.getViewLayout(holder).setVisibility(View.GONE);
            }

        }

        private void copyPromoCode(final OfferViewHolder holder, View view) {
            // Copies through the system clipboard service of the context passed to the adapter,
            // then confirms with a short toast.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(OfferViewHolder.getPromoCode(holder).getText());
            Toast.makeText(context, "Promo Code Copied", Toast.LENGTH_SHORT).show();
        }

        private void openOfferUrl(View view) {
            // The tag holds a boxed Integer set in onBindViewHolder. When isClickAllowed() returns
            // false, the tap is ignored.
            int index = (int) view.getTag();
            if (isClickAllowed())
                callback.onAction("OPEN_URL", offerItems.get(index).getLink());
        }

        /**
         * A non-empty know-more link wins over the service code. If both are empty or null, the
         * tap does nothing.
         */
        private void openKnowMore(View view) {
            int index = (int) view.getTag();
            if (isClickAllowed()) {
                if (offerItems.get(index).getKnowMoreLink() != null && !offerItems.get(index).getKnowMoreLink().equalsIgnoreCase("")) {
                    callback.onAction("OPEN_URL", offerItems.get(index).getKnowMoreLink());
                } else if (offerItems.get(index).getServiceCode() != null && !offerItems.get(index).getServiceCode().equalsIgnoreCase("")) {
                    callback.onAction("OPEN_SERVICE", offerItems.get(index).getServiceCode());
                }
            }

        }

        /**
         * Same routing as openKnowMore, except that the tag is read only after the click check
         * passes.
         */
        private void openServiceOrUrl(View view) {
            if (isClickAllowed()) {
                int index = (int) view.getTag();
                if (offerItems.get(index).getKnowMoreLink() != null && !offerItems.get(index).getKnowMoreLink().equalsIgnoreCase("")) {
                    callback.onAction("OPEN_URL", offerItems.get(index).getKnowMoreLink());
                } else if (offerItems.get(index).getServiceCode() != null && !offerItems.get(index).getServiceCode().equalsIgnoreCase("")) {
                    callback.onAction("OPEN_SERVICE", offerItems.get(index).getServiceCode());
                }
            }
        }


        @Override
        public int getItemCount() {
            return offerItems.size();
        }

        /**
         * Looks up every child view once per inflated row. The static accessors below return these
         * cached references.
         */
        public static class OfferViewHolder extends RecyclerView.ViewHolder {
            public TextView labelDescription, description, date, viewLabel, knowMoreLabel, deleteLabel, promoLabel, promoCode;
            public RelativeLayout viewLayout, deleteLayout, knowMoreLayout, promoLayout;
            public ImageView offerImage;
            public View splitLine;

            public OfferViewHolder(View view) {
                super(view);
                labelDescription = view.findViewById(R.id.lbldescription);
                description = view.findViewById(R.id.description);
                date = view.findViewById(R.id.date);
                viewLabel = view.findViewById(R.id.lblview);
                knowMoreLabel = view.findViewById(R.id.lblknowMore);
                deleteLabel = view.findViewById(R.id.lbldelete);
                viewLayout = view.findViewById(R.id.view);
                deleteLayout = view.findViewById(R.id.delete);
                knowMoreLayout = view.findViewById(R.id.knowMore);
                promoLayout = view.findViewById(R.id.layoutPromo);
                offerImage = view.findViewById(R.id.offerImg);
                promoLabel = view.findViewById(R.id.lblpromo);
                promoCode = view.findViewById(R.id.promocode);
                splitLine = view.findViewById(R.id.split);
            }

            public static View getSplitLine(OfferViewHolder offerViewHolder) {
                return offerViewHolder.splitLine;
            }

            public static TextView getPromoCode(OfferViewHolder offerViewHolder) {
                return offerViewHolder.promoCode;
            }

            public static TextView getPromoLabel(OfferViewHolder offerViewHolder) {
                return offerViewHolder.promoLabel;
            }

            public static TextView getDeleteLabel(OfferViewHolder offerViewHolder) {
                return offerViewHolder.deleteLabel;
            }

            public static TextView getKnowMoreLabel(OfferViewHolder offerViewHolder) {
                return offerViewHolder.knowMoreLabel;
            }

            public static TextView getViewLabel(OfferViewHolder offerViewHolder) {
                return offerViewHolder.viewLabel;
            }

            public static TextView getDate(OfferViewHolder offerViewHolder) {
                return offerViewHolder.date;
            }

            public static TextView getDescription(OfferViewHolder offerViewHolder) {
                return offerViewHolder.description;
            }

            public static ImageView getOfferImage(OfferViewHolder offerViewHolder) {
                return offerViewHolder.offerImage;
            }

            public static RelativeLayout getViewLayout(OfferViewHolder offerViewHolder) {
                return offerViewHolder.viewLayout;
            }

            public static RelativeLayout getKnowMoreLayout(OfferViewHolder offerViewHolder) {
                return offerViewHolder.knowMoreLayout;
            }

            public static RelativeLayout getPromoLayout(OfferViewHolder offerViewHolder) {
                return offerViewHolder.promoLayout;
            }

            public static TextView getLabelDescription(OfferViewHolder offerViewHolder) {
                return offerViewHolder.labelDescription;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.lc_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle st) {
        super.onViewCreated(view, st);
        // Requires the fragment to have been created with an arguments bundle. getString yields
        // null when SERVICE_CODE is absent.
        serviceCode = getArguments().getString("SERVICE_CODE");
        callback = this;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        // Hidden until a successful response reaches showOffers.
        recyclerView.setVisibility(View.GONE);
        titleLabel = view.findViewById(R.id.lblscreen_title);
        titleLabel.setTypeface(AppState.regularTypeface);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Hands the adapter the fragment's own offers list, which onServiceResponse refills in
        // place.
        adapter = new OffersAdapter(offers, callback, getActivity());
        recyclerView.setAdapter(adapter);
        noRecordsView = view.findViewById(R.id.no_record);
        noRecordsView.setTypeface(AppState.typefaceText);
        noRecordsView.setText("No Offers Available");
        scrollView = (NestedScrollView) view.findViewById(R.id.mainlayout);
        scrollDownButton = view.findViewById(R.id.scrollDown);
        // Issued last, after every view field is bound. The response path uses recyclerView,
        // noRecordsView, scrollView and scrollDownButton.
        invokeService("loadOffers");
    }
}

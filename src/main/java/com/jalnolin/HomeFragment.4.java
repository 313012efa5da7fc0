package com.jalnolin;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import org.json.simple.JSONObject;

/**
 * Home screen of the banking app. It builds the profile header, the menu grids, the
 * recent-transaction and bill-due strips, and then acts once on whatever launch arguments it was
 * given. It is also the click, service and result listener for the views it creates.
 */
public class HomeFragment extends BankingBaseFragment implements View.OnClickListener, ServiceCallback, ResultListener4 {
    public ServiceAdapter adapter;
    public LinearLayoutManager layoutManager;
    public TextView alertText;
    public RecyclerView bankingMenu;
    public View view;
    public TextView moreBanking;
    public ImageView logoutIcon;
    public CardMenuAdapter bankingAdapter;
    public ImageView bannerImage;
    public ImageView infoIcon;
    public RecyclerView historyList;
    public TextView ibStatusText;
    public CardMenuAdapter secondSectionAdapter;
    public ArrayList<ContentValues> holidayRows;
    public RecyclerView rechargeMenu;
    public CardMenuAdapter rechargeMenuAdapter;
    public TextView moreRecharge;
    public RecyclerView requestMenu;
    public CardMenuAdapter fourthSectionAdapter;
    public Executor executor;
    public TextView moreRequest;
    public RecyclerView financialMenu;
    public CardMenuAdapter fifthSectionAdapter;
    public ServiceCallback callback;
    public TextView moreInquiry;
    public RecyclerView paymentMenu;
    public CardMenuAdapter dialogHelper;
    public TextView morePayment;
    public CardMenuAdapter seventhSectionAdapter;
    public RecyclerView ticketingMenu;
    public TextView amountText;
    public MaterialCardView profileCard;
    public String serviceCode;
    public ImageView defaultProfileImage;
    public ImageView profileImage;
    public TextView cardTextOne;
    public TextView cardTextTwo;
    public TextView cardTextThree;
    public ImageView cardIconThree;
    public ImageView cardIconFour;
    public ImageView cardIconFive;
    public ConstraintLayout mainLayout;
    public ImageView cardIconSix;
    public TextView emptyTextView;
    public ImageView cardIconSeven;
    public RelativeLayout billDueContainer;
    public RecyclerView beneficiaryList;
    public BillAdapter billAdapter;
    public LinearLayoutManager billDueLayoutManager;
    public RecyclerView billList;
    public String selectedRefNum = "";
    public ArrayList<BillItem> billDueItems = new ArrayList<>();
    public ArrayList<RecentItem> recentItems = new ArrayList<>();
    public boolean biometricEnabled = false;
    public String billerCode = "";
    public String billerName = "";
    public int pendingRequestCode = 0;

    /**
     * Must run after `view` is inflated and `db` and `context` are set, because every lookup below
     * reads from them. The launch-argument checks also require getArguments() to be non-null. The
     * `recentItems` and `billDueItems` lists are cleared before refilling, so a second call
     * rebuilds them rather than adding to them.
     */
    public final void initViews() {

        profileCard = view.findViewById(R.id.profileCard);
        defaultProfileImage = view.findViewById(R.id.defaultProfile);

        profileImage = view.findViewById(R.id.profile);

        cardTextOne = view.findViewById(R.id.userName);
        cardTextOne.setTypeface(db.titleTypeface);
        cardTextTwo = view.findViewById(R.id.userId);
        cardTextTwo.setTypeface(db.regularTypeface);
        cardTextOne.setText(db.getUserName());
        cardTextTwo.setText(getResources().getString(R.string.custid) + " : " + db.getCustomerId());


        cardTextThree = view.findViewById(R.id.findUs);
        cardTextThree.setTypeface(db.regularTypeface);
        cardIconThree = view.findViewById(R.id.facebook);
        cardIconThree.setOnClickListener(this);
        cardIconFour = view.findViewById(R.id.twitter);
        cardIconFour.setOnClickListener(this);
        cardIconFive = view.findViewById(R.id.linkdin);
        cardIconFive.setOnClickListener(this);
        cardIconSix = view.findViewById(R.id.youtube);
        cardIconSix.setOnClickListener(this);
        cardIconSeven = view.findViewById(R.id.instagram);
        cardIconSeven.setOnClickListener(this);


        ImageView imageView = view.findViewById(R.id.imageView);
        String image = null;
        // If loading the stored image throws, the placeholder drawable is set as the background
        // instead. A failure there is only reported to Crashlytics.
        try {
            image = CommonActivity.getImageMainPref(context);
            Picasso.get().load(image).placeholder(R.drawable.app_topbg).into(imageView);
        } catch (Exception e) {
            try {
                imageView.setBackgroundResource(R.drawable.app_topbg);
            } catch (Exception e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
        }
        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        final ConstraintLayout dataLayout = view.findViewById(R.id.constraintdata);
        appBarLayout.addOnOffsetChangedListener(new OffsetListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state) {
                // Only COLLAPSED hides the data block, and only IDLE or EXPANDED show it again.
                // Any other state keeps the current visibility.
                if (state.equals(OffsetState.COLLAPSED)) {
                    dataLayout.setVisibility(View.GONE);
                } else if (state.equals(OffsetState.IDLE) || state.equals(OffsetState.EXPANDED)) {
                    dataLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        final ConstraintLayout scanLayout = view.findViewById(R.id.scanLayout);
        scanLayout.setVisibility(View.VISIBLE);
        LinearLayout layout1 = view.findViewById(R.id.layout1);
        LinearLayout layout2 = view.findViewById(R.id.layout2);
        TextView lableScan1 = view.findViewById(R.id.lableScan1);
        TextView lableScan2 = view.findViewById(R.id.lableScan2);
        lableScan1.setTypeface(db.regularTypeface);
        lableScan2.setTypeface(db.regularTypeface);
        // The final visibility comes from `db.scanEnabled`, whatever was set just above.
        if (db.scanEnabled) {
            scanLayout.setVisibility(View.VISIBLE);
        } else {
            scanLayout.setVisibility(View.GONE);
        }

        scanLayout.setOnClickListener(v -> onCustomerCheckClick(v));
        if (db.fetchCustomerEnabled) {
            // A device id of "Y" leads to MPIN setup. Any other value triggers the fetchCustomer
            // request.
            if (db.getDeviceId().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                showAlert("fetchCustomer");
            }
        }

        logoutIcon = view.findViewById(R.id.notification);
        logoutIcon.setOnClickListener(this);
        infoIcon = view.findViewById(R.id.search);
        infoIcon.setOnClickListener(this);
        bannerImage = view.findViewById(R.id.logout);
        bannerImage.setOnClickListener(this);

        TextView lblbanking = view.findViewById(R.id.lblbanking);
        lblbanking.setTypeface(db.titleTypeface);

        RelativeLayout bhimUpi = view.findViewById(R.id.bhimUpi);

        TextView lblUpi = view.findViewById(R.id.lblUpi);
        ibStatusText = view.findViewById(R.id.moreUpi);
        lblUpi.setTypeface(db.titleTypeface);

        if (db.bhimUpiHidden) {
            bhimUpi.setVisibility(View.GONE);
        }
        TextView lblPayment = view.findViewById(R.id.payments);
        lblPayment.setTypeface(db.titleTypeface);
        morePayment = view.findViewById(R.id.morePayment);
        morePayment.setTypeface(db.regularTypeface);
        morePayment.setOnClickListener(this);

        TextView lblService = view.findViewById(R.id.recharge_paybills);
        lblService.setTypeface(db.titleTypeface);
        moreRecharge = view.findViewById(R.id.moreRecharge);
        moreRecharge.setTypeface(db.regularTypeface);
        moreRecharge.setOnClickListener(this);

        moreBanking = view.findViewById(R.id.moreBanking);
        moreBanking.setTypeface(db.regularTypeface);
        moreBanking.setOnClickListener(this);

        TextView lblFinancial = view.findViewById(R.id.service_request);
        lblFinancial.setTypeface(db.titleTypeface);
        moreRequest = view.findViewById(R.id.moreRequest);
        moreRequest.setTypeface(db.regularTypeface);
        moreRequest.setOnClickListener(this);

        TextView lblInquiry = view.findViewById(R.id.financial_inquiry);
        lblInquiry.setTypeface(db.titleTypeface);
        moreInquiry = view.findViewById(R.id.moreInquiry);
        moreInquiry.setTypeface(db.regularTypeface);
        moreInquiry.setOnClickListener(this);

        TextView lblticketing = view.findViewById(R.id.lblticketing);
        lblticketing.setTypeface(db.titleTypeface);
        amountText = view.findViewById(R.id.moreticketing);
        amountText.setTypeface(db.regularTypeface);


        alertText = view.findViewById(R.id.alert);
        alertText.setVisibility(View.GONE);
        // A label of "0" counts as no label, the same as an empty one.
        if (!db.setUserLabel.isEmpty() && !db.setUserLabel.equalsIgnoreCase("0")) {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(db.setUserLabel);
        } else {
            alertText.setVisibility(View.GONE);
        }


        mainLayout = view.findViewById(R.id.manageIBLayout);
        emptyTextView = view.findViewById(R.id.lblmanageIB);
        emptyTextView.setTypeface(db.regularTypeface);

        if (db.manageIbEnabled) {
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
        }

        // "Y" selects the manage text, and any other value selects the generate text.
        if (db.branchName.equalsIgnoreCase("Y")) {
            emptyTextView.setText(getResources().getString(R.string.manage_iBank));
        } else {
            emptyTextView.setText(getResources().getString(R.string.generate_ib_user));
        }

        mainLayout.setOnClickListener(v -> openIbankScreen(v));


        // Banking Menu
        bankingMenu = view.findViewById(R.id.menuBanking);
        // Banking, recharge, request, inquiry, payment and ticketing grids use 4 columns. The UPI
        // grid uses 3.
        bankingMenu.setLayoutManager(new GridLayoutManager(context, 4));
        bankingMenu.setHasFixedSize(true);
        // Only the banking and UPI adapters receive "CARD_SHADOW_REQ". The others get an empty
        // string.
        bankingAdapter = new CardMenuAdapter(context, getAccountMenuItems(false), this, "CARD_SHADOW_REQ");
        bankingMenu.setAdapter(bankingAdapter);

        // UPI Menu
        historyList = view.findViewById(R.id.menuUpi);
        historyList.setLayoutManager(new GridLayoutManager(context, 3));
        historyList.setHasFixedSize(true);
        secondSectionAdapter = new CardMenuAdapter(context, getUpiMenuItems(false), this, "CARD_SHADOW_REQ");
        historyList.setAdapter(secondSectionAdapter);
        ibStatusText.setVisibility(View.GONE);

        // Recharge Menu
        rechargeMenu = view.findViewById(R.id.menuRecharge);
        rechargeMenu.setLayoutManager(new GridLayoutManager(context, 4));
        rechargeMenu.setHasFixedSize(true);
        rechargeMenuAdapter = new CardMenuAdapter(context, getBillPayMenuItems(false), this, "");
        rechargeMenu.setAdapter(rechargeMenuAdapter);
        moreRecharge.setVisibility(View.GONE);

        // Service Request Menu
        requestMenu = view.findViewById(R.id.menuRequest);
        requestMenu.setLayoutManager(new GridLayoutManager(context, 4));
        requestMenu.setHasFixedSize(true);
        fourthSectionAdapter = new CardMenuAdapter(context, getCardMenuItems(false), this, "");
        requestMenu.setAdapter(fourthSectionAdapter);

        // Financial Inquiry Menu
        financialMenu = view.findViewById(R.id.menuFinancial);
        financialMenu.setLayoutManager(new GridLayoutManager(context, 4));
        financialMenu.setHasFixedSize(true);
        fifthSectionAdapter = new CardMenuAdapter(context, getServiceMenuItems(false), this, "");
        financialMenu.setAdapter(fifthSectionAdapter);

        // Payment Menu
        paymentMenu = view.findViewById(R.id.menuPayment);
        paymentMenu.setLayoutManager(new GridLayoutManager(context, 4));
        paymentMenu.setHasFixedSize(true);
        dialogHelper = new CardMenuAdapter(context, getDonationMenuItems(false), this, "");
        paymentMenu.setAdapter(dialogHelper);


        morePayment.setVisibility(View.GONE);

        // Ticketing Menu
        ticketingMenu = view.findViewById(R.id.menuticketing);
        ticketingMenu.setLayoutManager(new GridLayoutManager(context, 4));
        ticketingMenu.setHasFixedSize(true);
        seventhSectionAdapter = new CardMenuAdapter(context, getTravelMenuItems(false), this, "");
        ticketingMenu.setAdapter(seventhSectionAdapter);
        // The ticketing section stays as laid out unless `db.pinLength` is exactly 1.
        if (db.pinLength == 1) {
            view.findViewById(R.id.ticketView).setVisibility(View.VISIBLE);
            MaterialCardView ticketLayout = view.findViewById(R.id.ticketLayout);
            ticketLayout.setVisibility(View.VISIBLE);
        }

        setupAccountPager();


        // Each stored entry must be a JSONObject, or the cast throws. A missing key leaves that
        // field unset, except REMARKS, which falls back to an empty string.
        recentItems.clear();
        AbstractCollection transactionLog = db.store.getItems();
        if (transactionLog != null && transactionLog.size() > 0) {
            for (Iterator iterator = transactionLog.iterator(); iterator.hasNext(); ) {
                JSONObject jsonObject = (JSONObject) iterator.next();
                RecentItem recentItem = new RecentItem();
                String value;

                if (jsonObject.containsKey("BEN_CODE")) {
                    value = jsonObject.get("BEN_CODE").toString();
                    recentItem.setBenCode(value);
                }

                if (jsonObject.containsKey("BEN_NAME")) {
                    value = jsonObject.get("BEN_NAME").toString();
                    recentItem.setBenName(value);
                }
                if (jsonObject.containsKey("BEN_AC")) {
                    value = jsonObject.get("BEN_AC").toString();
                    recentItem.setBenAccount(value);
                }
                if (jsonObject.containsKey("REMARKS")) {
                    value = jsonObject.get("REMARKS").toString();
                    recentItem.setRemarks(value);
                }else{
                    value = "";
                    recentItem.setRemarks(value);
                }
                if (jsonObject.containsKey("TYPE")) {
                    value = jsonObject.get("TYPE").toString();
                    recentItem.setType(value);
                }
                if (jsonObject.containsKey("SRV_CODE")) {
                    value = jsonObject.get("SRV_CODE").toString();
                    recentItem.setServiceCode(value);
                }
                if (jsonObject.containsKey("INIT_ON")) {
                    value = jsonObject.get("INIT_ON").toString();
                    recentItem.setInitiatedOn(value);
                }
                if (jsonObject.containsKey("IFSC")) {
                    value = jsonObject.get("IFSC").toString();
                    recentItem.setIfsc(value);
                }

                recentItems.add(recentItem);
            }
        }

        TextView lblrecentTran = view.findViewById(R.id.lblrecentTran);
        lblrecentTran.setTypeface(db.titleTypeface);
        billList = view.findViewById(R.id.repeatTran);
        // Recent transactions and bill-due cards scroll horizontally, and both report clicks to
        // `callback`.
        adapter = new ServiceAdapter(recentItems, callback, getActivity());
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        billList.setLayoutManager(layoutManager);
        billList.setAdapter(adapter);
        // Title and list are hidden together, so an empty history leaves no stray heading.
        if (recentItems.size() > 0) {
            lblrecentTran.setVisibility(View.VISIBLE);
            billList.setVisibility(View.VISIBLE);
        } else {
            lblrecentTran.setVisibility(View.GONE);
            billList.setVisibility(View.GONE);
        }


        // Cards are added in a fixed order, pending transactions before the loan offer. Each card
        // is added only when its settings entry has a non-empty MESSAGE.
        billDueItems.clear();
        if (db.store.getSettingsData() != null && db.store.getSettingsData().containsKey("PENDTXN")) {
            JSONObject pendTxMsg = (JSONObject) db.store.getSettingsData().get("PENDTXN");
            if (pendTxMsg != null && pendTxMsg.containsKey("MESSAGE") && !String.valueOf(pendTxMsg.get("MESSAGE")).equalsIgnoreCase("")) {
                BillItem newItem = new BillItem();
                newItem.setAction("SCHEDULE_LIST");
                newItem.setMessage(String.valueOf(pendTxMsg.get("MESSAGE")));
                billDueItems.add(newItem);
            }
        }

        if (db.store.getSettingsData() != null && db.store.getSettingsData().containsKey("LOANOFFER")) {
            JSONObject loanOffer = (JSONObject) db.store.getSettingsData().get("LOANOFFER");
            if (loanOffer != null && loanOffer.containsKey("MESSAGE") && !String.valueOf(loanOffer.get("MESSAGE")).equalsIgnoreCase("")) {
                BillItem newItem = new BillItem();
                newItem.setAction("PRELOANREQ");
                newItem.setMessage(String.valueOf(loanOffer.get("MESSAGE")));
                billDueItems.add(newItem);
            }
        }

        billDueContainer = view.findViewById(R.id.billDue);
        // The strip starts hidden and is shown only when at least one card was added above.
        billDueContainer.setVisibility(View.GONE);
        beneficiaryList = view.findViewById(R.id.billDueLayout);
        billAdapter = new BillAdapter(billDueItems, callback, getActivity());
        billDueLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        beneficiaryList.setLayoutManager(billDueLayoutManager);
        beneficiaryList.setAdapter(billAdapter);
        if (billDueItems.size() > 0) {
            billDueContainer.setVisibility(View.VISIBLE);
        }

        // With no rates cached, a refresh is scheduled after 90 * 1000 = 90000 ms. It goes on the
        // looper of the calling thread instead of loading the bill list now.
        AbstractCollection rates = db.getRates2();
        if (rates != null && rates.size() > 0) {
            loadBillList();
        } else {
            new Handler().postDelayed(() -> onRefreshRequested(), 90 * 1000);
        }
        // Only one launch route is taken, in this priority: QR_DATA, UPI_QR_DATA, UPI_NOTIFY,
        // NOTIFY_ACTION, and the biometric prompt last. The biometric prompt is therefore skipped
        // whenever any of these arguments is present.
        if (getArguments().containsKey("QR_DATA")) {
            Intent intentQr = new Intent(getActivity(), PostLanding.class);
            intentQr.putExtra("OPEN", "BHARATQR_LIST");
            intentQr.putExtra("TITLE", getResources().getString(R.string.bharatqr));
            intentQr.putExtra("QR_DATA", getArguments().getString("QR_DATA"));
            startActivity(intentQr);
        } else if (getArguments().containsKey("UPI_QR_DATA")) {
            showAlert("createWMSUserSession");
        } else if (getArguments().containsKey("UPI_NOTIFY")) {
            showAlert("createWMSUserSession");
        } else if (getArguments().containsKey("NOTIFY_ACTION")) {
            // When getDeviceId() is "Y", the MPIN setup screen replaces the notification action
            // entirely. The inner checks below only run for other values.
            if (db.getDeviceId().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                if (getArguments().getString("NOTIFY_ACTION").equalsIgnoreCase("SCANPAY")) {
                    fw0.c().n(new NavigationEvent("SCAN"));
                } else {
                    buildMenuItems();
                    try {
                        String notifyAction = getArguments().getString("NOTIFY_ACTION");
                        // Prefixed actions are turned into a category title. For example,
                        // "BILL_PAY_MOBILE_POSTPAID" loses "BILL_PAY" to give "_MOBILE_POSTPAID",
                        // the underscores become spaces, and trim gives "MOBILE POSTPAID". So
                        // "BILL_PAY_DTH" arrives in the loop as "DTH".
                        if (notifyAction.startsWith("BILL_PAY_")) {
                            notifyAction = notifyAction.replace("BILL_PAY", "").replace("_", " ").trim();
                        }

                        // Matching runs per item in order, and the first item that hits ends the
                        // loop. A code match is tested before a title match on the same item. If
                        // nothing matches, no screen is opened and initialisation simply
                        // continues.
                        DECISION_LOOP:
                        for (int j = 0; j < menuItems.size(); j++) {
                            ChequeDetails item = menuItems.get(j);
                            if (notifyAction.equals(item.getCode())) {
                                if (notifyAction.equalsIgnoreCase("MOBILE_PAY")) {
                                    Intent mpIntent = new Intent(getActivity(), PostLanding.class);
                                    mpIntent.putExtra("OPEN", "MOBILE_PAY");
                                    mpIntent.putExtra("TITLE", item.getTitle());
                                    mpIntent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                    startActivityForResult(mpIntent, AppConstants.REQUEST_CODE);
                                } else if (notifyAction.equalsIgnoreCase("MUTUAL_FUND")) {
                                    showAlert("chkMoneybloomSrvcAvail");
                                } else if (notifyAction.equalsIgnoreCase("GOLDRENEWREQ")) {
                                    showAlert("getGoldRenewAcntList");
                                } else if (notifyAction.equalsIgnoreCase("SOVGOLDBOND")) { // Sovereign gold bond
                                    // Only this branch assigns billerCode, and it is set before
                                    // showAlert starts the request.
                                    billerCode = "SGB";
                                    showAlert("getCustBasicdtls");
                                } else if (notifyAction.equalsIgnoreCase("UPDATE_KYC")) {
                                    showAlert("getKYCDetailsNew");
                                } else if (notifyAction.equalsIgnoreCase("NSDL_ACNT_OPEN")) {
                                    showAlert("chkDematAccEligibility");
                                } else if (notifyAction.equalsIgnoreCase("ACNT_CAT_UP")) {
                                    Intent newIntent = new Intent(getActivity(), PostLanding.class);
                                    newIntent.putExtra("OPEN", "CATEGORY_CHANGE");
                                    newIntent.putExtra("TITLE", getResources().getString(R.string.updatecattitle));
                                    startActivityForResult(newIntent, AppConstants.REQUEST_CODE);
                                } else if (notifyAction.equalsIgnoreCase("APYPAY")) {
                                    showAlert("ApyCheckAge");
                                } else if (notifyAction.equalsIgnoreCase("MAXIMO")) {
                                    Intent newIntentApy = new Intent(getActivity(), PostLanding.class);
                                    newIntentApy.putExtra("OPEN", "FDMXOPEN");
                                    newIntentApy.putExtra("TITLE", getResources().getString(R.string.sib_maximo));
                                    startActivityForResult(newIntentApy, AppConstants.REQUEST_CODE);
                                } else if (notifyAction.equalsIgnoreCase("FOR_TRANSFER")) {
                                    showAlert("checkForEligibility");
                                } else if (notifyAction.equalsIgnoreCase("PFMS")) {
                                    showAlert("checkPFMSEligiblity");
                                } else if (notifyAction.equalsIgnoreCase("CARDCONSENT")) {
                                    showAlert("fetchExpiringCards");
                                } else if (notifyAction.equalsIgnoreCase("LIMIT_ENHANCE")) {
                                    showAlert("checkLEUserKYCcomplied");
                                } else if (notifyAction.equalsIgnoreCase("OFFERS") || notifyAction.equalsIgnoreCase("POST_LOGIN_OFFERS")) {
                                    Intent permanentOffer = new Intent(getActivity(), PostLanding.class);
                                    permanentOffer.putExtra("OPEN", "OFFERS");
                                    permanentOffer.putExtra("TITLE", getResources().getString(R.string.cashback_offers));
                                    startActivity(permanentOffer);
                                    // Only the OFFERS, PIS_OPEN and FATCA routes finish the host
                                    // activity, so Back does not return to this screen after them.
                                    // The routes using startActivityForResult report back with
                                    // AppConstants.REQUEST_CODE.
                                    getActivity().finish();
                                } else if (notifyAction.equalsIgnoreCase("SIHUB")) {
                                    Intent permanentOffer = new Intent(getActivity(), PostLanding.class);
                                    permanentOffer.putExtra("OPEN", "DEBIT_CARD");
                                    permanentOffer.putExtra("TITLE", getResources().getString(R.string.debit_card));
                                    startActivity(permanentOffer);
                                } else if (notifyAction.equalsIgnoreCase("PIS_OPEN")) {
                                    if (db.getDeviceId().equalsIgnoreCase("Y")) {
                                        showSetMpinOnUi();
                                    } else {
                                        Intent permanentOffer = new Intent(getActivity(), PostLanding.class);
                                        permanentOffer.putExtra("OPEN", "PIS_OPEN");
                                        permanentOffer.putExtra("TITLE", getResources().getString(R.string.pis_account_open));
                                        startActivity(permanentOffer);
                                        getActivity().finish();
                                    }
                                } else if (notifyAction.equalsIgnoreCase("ASBA")) {
                                    if (db.getDeviceId().equalsIgnoreCase("Y")) {
                                        showSetMpinOnUi();
                                    } else {
                                        showAlert("checkAsbaEligibility");
                                    }
                                } else if (notifyAction.equalsIgnoreCase("FATCA")) {
                                    {
                                        if (hasNreAccount()) {
                                            Intent intentFatca = new Intent(getActivity(), PostLanding.class);
                                            intentFatca.putExtra("OPEN", "FATCA");
                                            intentFatca.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                            intentFatca.putExtra("ACNT_NUMBER", "");
                                            startActivity(intentFatca);
                                            getActivity().finish();
                                        } else {
                                            showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                        }
                                    }
                                } else if (notifyAction.equalsIgnoreCase("HLINTCERT")) {
                                    showAlert("getLoanAcnts");
                                } else if (notifyAction.equalsIgnoreCase("PRECARLOAN")) {
                                    showAlert("checkLoanEligibility");
                                } else {
                                    Intent menuIntent = new Intent(getActivity(), PostLanding.class);
                                    menuIntent.putExtra("OPEN", notifyAction);
                                    menuIntent.putExtra("TITLE", item.getTitle());
                                    startActivityForResult(menuIntent, AppConstants.REQUEST_CODE);
                                }
                                break DECISION_LOOP;
                            } else if (notifyAction.equals(item.getTitle())) {
                                // The string resource name is the title lower-cased with spaces
                                // removed, so "Mobile Postpaid" looks up "mobilepostpaid".
                                // getIdentifier returns 0 when no such string exists, and the raw
                                // title is then used.
                                int strResId = getResources().getIdentifier(item.getTitle().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                                String menuTitle = strResId > 0 ? getResources().getString(strResId) : item.getTitle();
                                Intent intentBills = new Intent(getActivity(), PostLanding.class);
                                intentBills.putExtra("OPEN", "BILL_PAY");
                                intentBills.putExtra("TITLE", menuTitle);
                                intentBills.putExtra("BILL_CATEGORY", item.getTitle());
                                startActivityForResult(intentBills, AppConstants.REQUEST_CODE);
                                break;
                            } else if (notifyAction.equals("BILL_PAY_DTH") || notifyAction.equals("DTH")) {
                                int strResId = getResources().getIdentifier(item.getTitle().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                                String menuTitle = strResId > 0 ? getResources().getString(strResId) : item.getTitle();
                                Intent intentBills = new Intent(getActivity(), PostLanding.class);
                                intentBills.putExtra("OPEN", "BILL_PAY");
                                intentBills.putExtra("TITLE", getResources().getString(R.string.dth));
                                intentBills.putExtra("BILL_CATEGORY", "DTH");
                                startActivityForResult(intentBills, AppConstants.REQUEST_CODE);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        } else if (db.promptBiometricLogin) {

            // The biometric offer is only considered when the stored fingerprint setting is
            // missing or "0". Biometric status must also be 0.
            if ((getShowFingerprint(getContext()) == null || getShowFingerprint(getContext()).equalsIgnoreCase("0"))) {
                BiometricManagerHolder biometricSupport = BiometricManagerHolder.getInstance(getActivity());
                if (biometricSupport.getStatus() == 0) {
                    // With getAddress() equal to "0", the prompt is shown without checking the key
                    // store.
                    if (db.getAddress().equalsIgnoreCase("0")) {
                        showBiometricPrompt();
                    } else {
                        if (db.getCardNo() != null) {
                            try {
                                // The Android key store must be loaded with a null parameter
                                // before keys can be read. The prompt appears only when no private
                                // key exists under the alias from getCardNo(). If the store cannot
                                // be read, no prompt is shown.
                                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                                keyStore.load(null);
                                PrivateKey privateKey = (PrivateKey) keyStore.getKey(db.getCardNo(), null);
                                if (privateKey == null) {
                                    showBiometricPrompt();
                                }
                            } catch (Exception e) {
                                // no prompt when the key store cannot be read
                            }
                        } else {
                            showBiometricPrompt();
                        }
                    }
                }
            }
        }
        // This check is independent of the launch route above. The KYC alert can follow a QR or
        // notification route, but it needs `db.networkOk`.
        if (getArguments().containsKey("KYC_UPDATE") && db.networkOk) {
            logKycReminderClick("Update KYC alert");
            showOnActivity(getActivity(), getArguments().getString("KYC_UPDATE"));
        }

        // The placeholder image and the real profile image use different click handlers.
        defaultProfileImage.setOnClickListener(this::requestCameraAccess);
        profileImage.setOnClickListener(this::requestCameraPermission);
        // Runs last, after all header views above have been bound.
        setupAccountPagerAndProfile();
    }

}

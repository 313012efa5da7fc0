/*
 * Builds the fund-transfer home screen: a header image, a pager of account cards, and a list whose
 * first row holds transfer shortcuts and recent repeat transactions and whose other rows are saved
 * payees. Data comes from named service requests: requestService sends one, addRequestParams fills
 * its fields, and onServiceResponse parses the reply, updates shared AppState and often opens a
 * PostLanding screen or sends the next request in a chain. Taps in the repeat and payee adapters
 * flow up through onAction, which either starts a screen directly or stores repeat details in
 * fields before a request. The AppState flags sessionDataStale and transactionListsStale decide
 * whether onResume, initViews, populateLists and onActivityResult refresh data, and each flag is
 * cleared once acted upon.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.PreServiceLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own ServiceCallback: onCreateView stores this in actionListener, which is
 * handed to PayeeAdapter so that row and card taps come back to onAction. It also serves as the
 * View.OnClickListener for the three header buttons wired in initViews.
 */
public class HomeFundTransferFragment extends BankingBaseFragment implements View.OnClickListener, ServiceCallback {

    // Bottom Nav Bar
    public ImageView scheduleButton;

    public ImageView contactButton;
    public ImageView logoutButton;

    // List

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    /**
     * Built once per initViews call over payeeItems. populateLists mutates payeeItems in place and
     * then calls notifyDataSetChanged, so the adapter must keep pointing at that same list object.
     */
    public PayeeAdapter payeeAdapter;

    /**
     * The same list object is given to the shortcut row as its items. When populateLists refills
     * it in place, the horizontal RepeatTxnAdapter shows the new entries on the next bind.
     * Assigning a new list here would detach the shortcut row from later loads.
     */
    public ArrayList<RepeatItem> repeatTxns = new ArrayList<>();

    /**
     * Backing list for PayeeAdapter. After initViews or populateLists, index 0 is the active
     * shortcut row, followed by one inactive Payee for each BENDTLS entry.
     */
    public ArrayList<Payee> payeeItems = new ArrayList<>();
    /**
     * Holds only the payees, without the shortcut row. onAction, handleSearchSelection and the
     * search sheet look payees up here by code. While it is empty, SEARCH_PAYEE does nothing.
     */
    public ArrayList<Payee> payeeList = new ArrayList<>();

    public ServiceCallback actionListener;

    /**
     * These four fields carry the repeat-transaction choice from onAction into addRequestParams
     * and onServiceResponse. They must be set before requestService("getRepeatTxnDtl") is called.
     */
    public String nickName = "";
    public String serviceCode = "";
    public String acNumber = "";
    public String ifscCode = "";

    // ViewPager
    public ViewPager accountViewPager;
    /**
     * Recreated on every initViews call with a fixed card count. onMessageEvent and page selection
     * only refresh the existing pages through notifyDataSetChanged.
     */
    public AccountPagerAdapter accountPagerAdapter;

    /**
     * These three fields carry state through the limit-enhancement response chain and are read
     * when the LIMIT_ENHANCE screen opens. They are never reset, so a response that lacks
     * existingSlab or a usable CUST_EMAIL_ID leaves the earlier value in place.
     */
    public String existingSlab="";
    public String pendingAction="";
    public String customerEmail="";

    /**
     * Holds the last sheet shown for SEARCH_PAYEE. onResume dismisses it if it is still visible,
     * and the BACK selection dismisses it after posting the home navigation event.
     */
    public BaseDialogFragment searchSheet;

    /**
     * Assigned in onCreateView before initViews runs. initViews looks up every view from it, so
     * initViews cannot run before onCreateView.
     */
    public View rootView;

    public ImageView headerImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view itself. actionListener must be set before initViews, which passes it to
        // the new PayeeAdapter.
        rootView = inflater.inflate(R.layout.home_fragment2, container, false);
        actionListener = this;
        initViews();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A search sheet that is still visible when the fragment resumes, for example after a
        // payee screen returns, is closed so the user lands back on the list.
        if (searchSheet != null && searchSheet.isVisible()) {
            searchSheet.dismiss();
        }
        // When sessionDataStale is false, resuming sends no request at all. The lists then reload
        // only through initViews or onActivityResult.
        if (AppState.sessionDataStale) {
            requestService(SessionKeys.METHOD_SESSION_VALUE);
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop while this fragment is
     * registered. A ReloadEvent whose index is "RELOAD" in any case triggers notifyDataSetChanged.
     * The pager then calls getItemPosition on each live card, so
     * AccountItemFragment.refreshPrimaryState runs. Any other index is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent reload) {
        if (reload.index.equalsIgnoreCase("RELOAD")) {
            accountPagerAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onStart() {
        // Registration in onStart is paired with unregistration in onStop. EventBus rejects a
        // second registration of the same subscriber, so the two calls must stay balanced across
        // the lifecycle.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Handles the search sheet's choice. PAY_PAYEE finds the payee with the matching code and
     * stops with the activation-time message if its status is "P". Otherwise it opens
     * FUNDTRF_PAYEE with a one-element list; when no code matches, that list is empty. Unlike
     * PAY_PAYEE in onAction, this path has no "7M" branch. SCHEDULE and CONTACT open screens
     * without dismissing the sheet, and onResume closes it on return.
     */
    private void handleSearchSelection(String action, String itemCode) {
        if (action.equalsIgnoreCase("PAY_PAYEE")) {
            ArrayList<Payee> itemsList = new ArrayList<>();
            for (Payee item : payeeList) {
                if (item.getCode().equals(itemCode)) {
                    if(item.getIcon()!=null && item.getIcon().equalsIgnoreCase("P")) {
                        // getColor holds BEN_ACT_TIME as filled by populateLists, so the message
                        // names when the beneficiary becomes active. The return stops before any
                        // screen opens.
                        showErrorOnUi("This beneficiary will be activated after " +  item.getColor());
                        return;
                    }
                    itemsList.add(item);
                    break;
                }
            }
            Intent intent = new Intent(HomeActivity.currentInstance, PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_PAYEE");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.fund_transfer));
            intent.putExtra("BENEFICIARY_ID", itemCode);
            intent.putExtra("PAYEE_LIST", itemsList);
            startActivityForResult(intent, AppConstants.CODE_90);
        }
        else if (action.equalsIgnoreCase("BACK")) {
            // postSticky keeps the event in EventBus, so a subscriber that registers later still
            // receives this "HOME" navigation.
            EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
            searchSheet.dismiss();
        }
        else if (action.equalsIgnoreCase("SCHEDULE")) {
            Intent intent2 = new Intent(HomeActivity.currentInstance, PostLanding.class);
            intent2.putExtra("OPEN", "SCHEDULE_LIST");
            intent2.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.payee_list));
            startActivityForResult(intent2, AppConstants.CODE_90);
        }
        else if (action.equalsIgnoreCase("CONTACT")) {
            Intent intent = new Intent(HomeActivity.currentInstance, PreServiceLanding.class);
            intent.putExtra("OPEN","CONTACT_US");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.contact_us));
            startActivity(intent);
        }
    }
@Override
    public void onAccountChanged(HashMap<String, String> newAc) {
    }

    /**
     * Builds every part of the screen from rootView and may run more than once: first from
     * onCreateView, then again from refreshAccounts after session values load. Each run makes a
     * new pager adapter and a new payee adapter and resets payeeItems to the shortcut row alone.
     * Any exception is recorded to Crashlytics and does not reach the caller, so the steps after
     * the failure are skipped.
     */
    public final void initViews() {
        try {
             headerImage = rootView.findViewById(R.id.imageView);

            try {
                // app_topbg shows while the stored image loads. If building the Picasso request
                // throws, the catch sets app_topbg as the view background instead, and a failure
                // there is only recorded.
                String image = CommonActivity.getImageMainPref(context);
                Picasso.get().load(image).placeholder(R.drawable.app_topbg).into(headerImage);
            } catch (Exception e) {
                try {
                    headerImage.setBackgroundResource(R.drawable.app_topbg);
                } catch (Exception e3) {
                    FirebaseCrashlytics.getInstance().recordException(e3);
                }
            }

            AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
            final ConstraintLayout dataLayout = rootView.findViewById(R.id.constraintdata);

            // hide the header details while the app bar is collapsed
            appBarLayout.addOnOffsetChangedListener(new OffsetListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state) {
                    if (state.equals(OffsetState.COLLAPSED)) { // hide initial details
                        dataLayout.setVisibility(View.GONE);
                    } else if (state.equals(OffsetState.IDLE) || state.equals(OffsetState.EXPANDED)) {
                        dataLayout.setVisibility(View.VISIBLE); // show initial details
                    }
                }
            });
            AppState.setSolId("");

            // Schedule Layout click listener
            scheduleButton = rootView.findViewById(R.id.scheduleTran);
            scheduleButton.setOnClickListener(this);
            // Contact Layout click listener
            contactButton = rootView.findViewById(R.id.contact);
            contactButton.setOnClickListener(this);
            // Logout Layout click listener
            logoutButton = rootView.findViewById(R.id.logout);
            logoutButton.setOnClickListener(this);

            headerImage = rootView.findViewById(R.id.imageView);
            JSONArray accounts = null;
            int currentAccountCount = 0;
            // Counts the FRMAC accounts that have AC_NO_FORMATTED and a SCHEME_TYPE of SBA, CAA,
            // CCA or ODA in any case. Among those, it keeps accounts whose DC_FLG is "C" or that
            // have no DC_FLG at all. For example, an SBA account with no DC_FLG, a CAA account
            // with DC_FLG "D" and an ODA account with "C" give a count of 2. With no settings map,
            // no FRMAC key or an empty array, the count stays 0.
            AbstractMap settingsMap = AppState.setSettings.getSettingsMap();
            if (settingsMap != null && settingsMap.containsKey("FRMAC")) {
                accounts = (JSONArray) settingsMap.get("FRMAC");
                if (accounts != null && accounts.size() > 0) {
                    Iterator<JSONObject> merge = accounts.iterator();
                    while (merge.hasNext()) {
                        JSONObject account = merge.next();
                        if (account.containsKey("AC_NO_FORMATTED") && account.containsKey("SCHEME_TYPE") && (account.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || account.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || account.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA") || account.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))) {
                            if (account.containsKey("DC_FLG")) {
                                if (account.get("DC_FLG").toString().equalsIgnoreCase("C")) {
                                    currentAccountCount++;
                                }
                            } else {
                                currentAccountCount++;
                            }
                        }
                    }
                }
            }
            // set current size of account cards on view pager
            accountViewPager = rootView.findViewById(R.id.accountViewPager);
            // The count is fixed when the adapter is built, and getCount returns it. A change in
            // accounts therefore needs a new adapter, which the next initViews call makes. The
            // child fragment manager ties the card fragments to this fragment's lifecycle.
            accountPagerAdapter = new AccountPagerAdapter(getActivity(), getChildFragmentManager(), currentAccountCount);


            // set adapter and transformer
            accountViewPager.setAdapter(accountPagerAdapter);
            // The adapter also acts as the page transformer. The false argument keeps the normal
            // drawing order of pages.
            accountViewPager.setPageTransformer(false, accountPagerAdapter);

            // Set current item
            accountViewPager.setCurrentItem(0);

            // Set offscreen page limit
            accountViewPager.setOffscreenPageLimit(2);
            // Set clip to padding
            accountViewPager.setClipToPadding(false);

            if (currentAccountCount > 0) {
                // Worked example: widthPixels 1080 and density 3.0 give dpWidth 360, which becomes
                // 120 after the division by three. The pager gets left padding 16 and right
                // padding 120. marginPixels is 32 / 3 = 10.67, cast to 10, so the page margin is
                // 10 - 120 = -110. That negative margin draws neighbouring pages over part of the
                // padding. With no cards, this sizing is skipped.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int dpWidth = (int) (width / displayMetrics.density);
                // sets padding for right card to see 2nd item
                dpWidth = dpWidth / 3;
                accountViewPager.setPadding(16, 0, dpWidth, 0);
                // set margin between pages
                float marginPixels = 32.0F / displayMetrics.density;
                int marginDp = (int) marginPixels - dpWidth;
                accountViewPager.setPageMargin(marginDp);
            }
            accountViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each selection notifies the adapter, so getItemPosition runs on the live
                    // card fragments and calls refreshPrimaryState. The default position result
                    // keeps those fragments instead of recreating them.
                    accountPagerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Until getFundTransferDtls returns, the list holds only the shortcut row. Marking the
            // row active makes PayeeAdapter give it view type 1. Its items are the shared
            // repeatTxns list.
            payeeItems.clear();
            Payee shortcutRow = new Payee();
            shortcutRow.setActive(true);
            shortcutRow.setItems(this.repeatTxns);
            payeeItems.add(shortcutRow);

            recyclerView = rootView.findViewById(R.id.recycleView);
            // Tells RecyclerView that changes to the items do not change the RecyclerView's own
            // size.
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // The adapter is built over payeeItems itself, not a copy, so populateLists only needs
            // in-place changes plus notifyDataSetChanged to refresh it.
            payeeAdapter = new PayeeAdapter(payeeItems, actionListener, getActivity());
            recyclerView.setAdapter(payeeAdapter);

            // When sessionDataStale is set, onResume asks for session values first. Its response clears sessionDataStale
            // and calls initViews again, and that second pass is the one that loads
            // getFundTransferDtls.
            if (!AppState.sessionDataStale) {
                // Load Repeat Transactions DTLS
                requestService("getFundTransferDtls");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles the three header buttons. Nothing happens when isClickAllowed returns false, and any
     * other view id falls through the switch. The schedule button opens SCHEDULE_LIST with the
     * schedule_tran title, while the shortcut card reaches the same screen through onAction with
     * the schedule_list title.
     */
    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            switch (v.getId()) {
                case R.id.contact:
                    Intent intent = new Intent(getActivity(), PreServiceLanding.class);
                    intent.putExtra("OPEN","CONTACT_US");
                    intent.putExtra("TITLE", getResources().getString(R.string.contact_us));
                    startActivity(intent);
                    break;
                case R.id.logout:
                    showLogoutDialogOnUi("Do you want to LOGOUT from " + getResources().getString(R.string.app_name));
                    break;
                case R.id.scheduleTran:
                    // schedule transactions
                    Intent intent2 = new Intent(getActivity(), PostLanding.class);
                    intent2.putExtra("OPEN", "SCHEDULE_LIST");
                    intent2.putExtra("TITLE", getResources().getString(R.string.schedule_tran));
                    startActivityForResult(intent2, AppConstants.CODE_90);
                    break;
            }
        }
    }

    /**
     * Central dispatcher for taps from PayeeAdapter and RepeatTxnAdapter; action names are
     * compared ignoring case. Screen actions start PostLanding with an OPEN key and a TITLE. Those
     * launched with CODE_90 report back to onActivityResult, while DONATION and MY_LIMIT_SETUP use
     * plain startActivity and send no result. The repeat actions and FOR_TRF open nothing
     * directly; they send a request whose response opens the screen. An unknown action has no
     * effect.
     */
    @Override
    public void onAction(String action, String payload) {
        if (action.equalsIgnoreCase("FUNDTRF_INSTANT")) {
            Intent intent = new Intent(GlobalApp.currentActivity2, PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_INSTANT");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.fund_transfer));
            startActivityForResult(intent, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("FUNDTRF_OWNACC")) {
            Intent intent = new Intent(GlobalApp.currentActivity2, PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_OWNACC");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.fund_transfer));
            startActivityForResult(intent, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("PAYEE_LIST")) {
            Intent intent = new Intent(GlobalApp.currentActivity2, PostLanding.class);
            intent.putExtra("OPEN", "PAYEE_LIST");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.payee_list));
            startActivityForResult(intent, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("SCHEDULE_LIST")) {
            Intent intent = new Intent(GlobalApp.currentActivity2, PostLanding.class);
            intent.putExtra("OPEN", "SCHEDULE_LIST");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.schedule_list));
            startActivityForResult(intent, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("ADD_PAYEE")) {
            Intent intent = new Intent(GlobalApp.currentActivity2, PostLanding.class);
            intent.putExtra("OPEN", "ADD_PAYEE");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.add_payee));
            startActivityForResult(intent, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("IMPS_P2P")) {
            Intent intent = new Intent(GlobalApp.currentActivity2, PostLanding.class);
            intent.putExtra("OPEN", "IMPSP2PQTRF");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.imps_mobile_transfer));
            startActivityForResult(intent, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("SEARCH_PAYEE")) {
            // SEARCH_PAYEE works only after getFundTransferDtls has returned at least one payee.
            // The sheet's listener routes each choice to handleSearchSelection, and the "SEARCH"
            // tag names the sheet in the activity's fragment manager.
            if (payeeList.size() > 0) {

                searchSheet = SearchSheet.newInstance(payeeList);
                ((SearchSheet) searchSheet).setListener((action2, itemCode) -> handleSearchSelection(action2, itemCode));

                searchSheet.setCancelable(true);
                searchSheet.show(getActivity().getSupportFragmentManager(), "SEARCH");
            }
        } else if (action.equalsIgnoreCase("PAY_PAYEE")) {
            // The payload is the payee code sent by bindPayeeHolder. A payee with status "P" stops
            // with its activation time. For any other status, the code needs a match in payeeList,
            // because itemsList.get(0) reads the found payee's transfer type. "7M" opens
            // FUNDTRF_P2P, and any other type opens FUNDTRF_PAYEE, both with the one-element list
            // and the code as BENEFICIARY_ID.
            ArrayList<Payee> itemsList = new ArrayList<>();
            for (Payee item : payeeList) {
                if (item.getCode().equals(payload)) {
                    if(item.getIcon()!=null && item.getIcon().equalsIgnoreCase("P")) {
                        showErrorOnUi("This beneficiary will be activated after " +  item.getColor());
                        return;
                    }
                    itemsList.add(item);
                    break;
                }
            }
            if("7M".equalsIgnoreCase(itemsList.get(0).getDetail())) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FUNDTRF_P2P");
                intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.fund_transfer));
                intent.putExtra("BENEFICIARY_ID", payload);
                intent.putExtra("PAYEE_LIST", itemsList);
                startActivityForResult(intent, AppConstants.CODE_90);
            }
            else {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FUNDTRF_PAYEE");
                intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.fund_transfer));
                intent.putExtra("BENEFICIARY_ID", payload);
                intent.putExtra("PAYEE_LIST", itemsList);
                startActivityForResult(intent, AppConstants.CODE_90);
            }
        } else if (action.equalsIgnoreCase("IB_PAYEE")) {
            // The payload is the code, name, account and IFSC joined with "@@@" by
            // bindPayeeHolder. It is passed unsplit as the IB extra of the instant-transfer
            // screen.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_INSTANT");
            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.fund_transfer));
            intent.putExtra("IB", payload);
            startActivityForResult(intent, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("QUICK_REPEAT_DTL")) {
            // All four fields are reset first, so an account, service code or IFSC from an earlier
            // tap cannot leak into this request or into the detail screen's extras.
            nickName = "";
            acNumber = "";
            serviceCode = "";
            ifscCode = "";
            // The split pattern is escaped because "|" alone is regex alternation. Two fields give
            // account|service and three give account|service|ifscCode; the repeat adapter sends
            // the item's IFSC as the third field. Any other count sends the whole payload as the
            // nick name. Trailing empty fields are dropped by split, so "123|NEFTQTRF|" yields two
            // fields.
            String[] vars = payload.split("\\|");
            if (vars.length == 2) {
                acNumber = vars[0];
                serviceCode = vars[1];
            } else if (vars.length == 3) {
                acNumber = vars[0];
                serviceCode = vars[1];
                ifscCode = vars[2];
            } else {
                nickName = payload;
                serviceCode = "";
            }
            // Worked example: for the payload 1234|NEFTQTRF|ABCD0001234, acNumber is 1234,
            // serviceCode is NEFTQTRF and ifscCode is ABCD0001234. addRequestParams then sends
            // NICK_NAME 1234|ABCD0001234 and SERVICE_CODE NEFTQTRF. A two-field payload
            // 1234|TPACQTRF sends NICK_NAME 1234 alone.
            requestService("getRepeatTxnDtl");
        } else if (action.equalsIgnoreCase("REPEAT_DTL")) {
            nickName = "";
            acNumber = "";
            serviceCode = "";
            ifscCode = "";
            // The payload is name|account from RepeatTxnAdapter, and the code reads two fields, so
            // it needs at least one "|". With a non-empty name, addRequestParams sends that name
            // as NICK_NAME and no SERVICE_CODE, and the detail screen is titled with the name. A
            // payload such as "|1234" keeps the empty leading field, so the account is sent
            // instead.
            String[] vars = payload.split("\\|");
            nickName = vars[0];
            acNumber = vars[1];
            requestService("getRepeatTxnDtl");
        } else if (action.equalsIgnoreCase("FOR_TRF")) {
            // Starts a chain of calls: the checkForEligibility response sends getFORPayeeLanding,
            // and that response opens the FOR_MAIN screen.
            requestService("checkForEligibility");
        } else if (action.equalsIgnoreCase("DONATION")) {
            // getMpinSetupFlag returning "Y" sends the user to set an MPIN instead of opening the
            // screen. MY_LIMIT_SETUP below follows the same rule.
            if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            }
            else {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "DONATION");
                intent.putExtra("TITLE", getResources().getString(R.string.donation));
                startActivity(intent);
            }
        }
        else if (action.equalsIgnoreCase("MY_LIMIT_SETUP")) {
            if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            }
            else {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MY_LIMIT_SETUP");
                intent.putExtra("TITLE", getResources().getString(R.string.limits));
                startActivity(intent);
            }
        }
    }

    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Only CODE_90 results are handled. RESULT_OK with NEXT=HOME_LAND goes home, and
     * NEXT=FUND_LAND reloads when transactionListsStale is set. RESULT_OK without NEXT does nothing, and any other
     * result code reloads when transactionListsStale is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK) {
                if(data!=null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
                }
                else if(data!=null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                    if (AppState.transactionListsStale) {
                        requestService("getFundTransferDtls");
                    }
                }
            }
            else if (AppState.transactionListsStale) {
                requestService("getFundTransferDtls");
            }
        }
    }

    /**
     * The response comes back in onServiceResponse under the same id. Request fields are added in
     * addRequestParams.
     */
    public final void requestService(String request) {
        super.requestService(request);
    }

    /**
     * Rebuilds all three lists from a getFundTransferDtls response. It must run on the UI thread
     * because it ends with notifyDataSetChanged, which is why onServiceResponse posts it with
     * runOnUiThread. RTDTLS fills repeatTxns and BENDTLS fills the payees; a missing or empty
     * array leaves that list empty. The clear calls run first, so repeated loads never duplicate
     * rows.
     */
    private void populateLists(JSONObject jsonObject) {
        payeeItems.clear();
        payeeList.clear();
        repeatTxns.clear();
        JSONArray rrDTO = (JSONArray) jsonObject.get("RTDTLS");
        if (rrDTO != null && rrDTO.size() > 0) {
            for (Object o : rrDTO) {
                JSONObject resJsonObject2 = (JSONObject) o;
                RepeatItem item = new RepeatItem();
                // Each value is read with toString, and a missing key leaves that setter uncalled,
                // except remarks, which defaults to "". RepeatTxnAdapter compares each row's
                // service code when it binds and when the row is tapped.
                if (resJsonObject2.containsKey("BEN_CODE")) {
                    item.setBeneficiaryCode(resJsonObject2.get("BEN_CODE").toString());
                }
                if (resJsonObject2.containsKey("BEN_NAME")) {
                    item.setBeneficiaryName(resJsonObject2.get("BEN_NAME").toString());
                }
                if (resJsonObject2.containsKey("BEN_AC")) {
                    item.setBeneficiaryAccount(resJsonObject2.get("BEN_AC").toString());
                }
                if (resJsonObject2.containsKey("REMARKS")) {
                    item.setRemarks(resJsonObject2.get("REMARKS").toString());
                }
                else {
                    item.setRemarks("");
                }
                if (resJsonObject2.containsKey("SRV_CODE")) {
                    item.setServiceCode(resJsonObject2.get("SRV_CODE").toString());
                }
                if (resJsonObject2.containsKey("INIT_ON")) {
                    item.setInitiatedOn(resJsonObject2.get("INIT_ON").toString());
                }
                if (resJsonObject2.containsKey("IFSC")) {
                    item.setIfsc(resJsonObject2.get("IFSC").toString());
                }
                repeatTxns.add(item);
            }
        }
        // Because payeeItems was cleared above, this check always holds here, so the shortcut row
        // goes back at index 0 before any payee is added.
        if(payeeItems.size() == 0) {
            Payee shortcutRow = new Payee();
            shortcutRow.setActive(true);
            shortcutRow.setItems(repeatTxns);
            payeeItems.add(shortcutRow);
        }
        JSONArray ppDTO = (JSONArray) jsonObject.get("BENDTLS");
        if (ppDTO != null && ppDTO.size() > 0) {
            for (Object o : ppDTO) {
                JSONObject resJsonObject1 = (JSONObject) o;
                // Payee's generic fields carry these beneficiary values: extra holds remarks, note
                // the name, summary the IFSC, detail the transfer type and code the id. Title
                // holds the branch, type the account number, category the account type and label
                // the bank. id holds FLAG, url PAY_TOC_MOBNUM, image BEN_TYPE, icon BEN_STATUS,
                // color BEN_ACT_TIME, value the mobile number and uid the MMID. bindPayeeHolder,
                // onAction and handleSearchSelection read them under these names.
                Payee item = new Payee();
                if (resJsonObject1.containsKey("BENMAST_REMARKS")) {
                    item.setExtra(resJsonObject1.get("BENMAST_REMARKS").toString());
                }
                if (resJsonObject1.containsKey("BENEFICIARY_NAME")) {
                    item.setNote(resJsonObject1.get("BENEFICIARY_NAME").toString());
                }
                if (resJsonObject1.containsKey("BENEFICIARY_IFSC")) {
                    item.setSummary(resJsonObject1.get("BENEFICIARY_IFSC").toString());
                }
                if (resJsonObject1.containsKey("BENMASTDTL_TRANSFER_TYPE")) {
                    item.setDetail(resJsonObject1.get("BENMASTDTL_TRANSFER_TYPE").toString());
                }
                if (resJsonObject1.containsKey("BENEFICIARY_ID")) {
                    item.setCode(resJsonObject1.get("BENEFICIARY_ID").toString());
                }
                if (resJsonObject1.containsKey("BRANCH_NAME")) {
                    item.setTitle(resJsonObject1.get("BRANCH_NAME").toString());
                }
                if (resJsonObject1.containsKey("BENEFICIARY_ACNT")) {
                    item.setType(resJsonObject1.get("BENEFICIARY_ACNT").toString());
                }
                if (resJsonObject1.containsKey("BENEFIARY_ACCOUNT_TYPE")) {
                    item.setCategory(resJsonObject1.get("BENEFIARY_ACCOUNT_TYPE").toString());
                }
                if (resJsonObject1.containsKey("BANK_NAME")) {
                    item.setLabel(resJsonObject1.get("BANK_NAME").toString());
                }
                else {
                    // Detail "3" falls back to AppConstants.BANK_NAME; a payee without
                    // BENMASTDTL_TRANSFER_TYPE keeps its label unset.
                    if("3".equalsIgnoreCase(item.getDetail())) {
                        item.setLabel(AppConstants.BANK_NAME);
                    }
                }
                if (resJsonObject1.containsKey("FLAG")) {
                    item.setId(resJsonObject1.get("FLAG").toString());
                }
                if (resJsonObject1.containsKey("PAY_TOC_MOBNUM")) {
                    item.setUrl(resJsonObject1.get("PAY_TOC_MOBNUM").toString());
                }

                if (resJsonObject1.containsKey("BEN_TYPE")) {
                    item.setImage(resJsonObject1.get("BEN_TYPE").toString());
                }
                if (resJsonObject1.containsKey("BEN_STATUS")) {
                    item.setIcon(resJsonObject1.get("BEN_STATUS").toString());
                }
                if (resJsonObject1.containsKey("BEN_ACT_TIME")) {
                    item.setColor(resJsonObject1.get("BEN_ACT_TIME").toString());
                }
                if (resJsonObject1.containsKey("BENEFIARY_MOBILE_NUM")) {
                    item.setValue(resJsonObject1.get("BENEFIARY_MOBILE_NUM").toString());
                }
                if (resJsonObject1.containsKey("BENEFIARY_MMID")) {
                    item.setUid(resJsonObject1.get("BENEFIARY_MMID").toString());
                }
                // Inactive payees become view type 2 rows. The same object is also added to
                // payeeList, so lookups by code and the list rows share one instance.
                item.setActive(false);
                payeeList.add(item);
                payeeItems.add(item);
            }
        }

        // This also rebinds the shortcut row, which builds a new RepeatTxnAdapter over the
        // refilled repeatTxns.
        payeeAdapter.notifyDataSetChanged();

        // transactionListsStale is cleared before the request, so getHomeRepeatTxn is sent once for each time
        // transactionListsStale is set.
        if(AppState.transactionListsStale) {
            AppState.transactionListsStale = false;
            requestService("getHomeRepeatTxn");
        }
    }



    /**
     * Supplies one AccountItemFragment per counted account and also scales the pages as the
     * ViewPager's transformer. The activity is passed on to each card fragment, and the count
     * never changes after construction.
     */
    public static class AccountPagerAdapter extends FragmentPagerAdapter implements ViewPager.PageTransformer {
        public int count;
        public FragmentManager fragmentManager;
        public float scale;
        public Activity activity;

        public AccountPagerAdapter(Activity activity, FragmentManager fm, int cardCount) {
            super(fm);
            fragmentManager = fm;
            this.activity = activity;
            count = cardCount;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Called for each live page when notifyDataSetChanged runs, so every card refreshes in
         * place. The inherited result reports the page as unchanged, so no card fragment is
         * destroyed or recreated.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof AccountItemFragment) {
                AccountItemFragment f = (AccountItemFragment) object;
                f.refreshPrimaryState();
            }
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet.
            // The first card starts at full size 1.0 and the others at 0.7, which matches
            // transformPage one page away: 1 - 1 * 0.3 = 0.7. The scale field keeps whichever
            // value was set last.
            if (position == 0) {
                scale = 1.0F;
            } else {
                scale = 0.7F;
            }
            return AccountItemFragment.newInstance(activity, position, scale);
        }

        @Override
        public void transformPage(View page, float position) {
            CustomLinearLayout myLinearLayout = page.findViewById(R.id.item_root);
            float scale;
            // The scale is 1 - 0.3 * |position|. Position 0 gives 1.0, 0.5 gives 0.85, -1 gives
            // 0.7, and 4 gives -0.2, which is clamped to 0. Every page layout must contain a
            // CustomLinearLayout with the id item_root.
            if (position > 0) {
                scale = 1.0F - position * 0.3f;
            } else {
                scale = 1.0F + position * 0.3f;
            }
            myLinearLayout.setScaleBoth(scale < 0 ? 0.0F : scale);
        }
    }

    /**
     * Shows two kinds of rows over one list: the active entry becomes the shortcut row (type 1),
     * and each inactive payee becomes a payee row (type 2). It also implements ServiceCallback so
     * it can serve as the listener of the nested RepeatTxnAdapter and forward each action to the
     * fragment.
     */
    public static class PayeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ServiceCallback {

        public final List<Payee> payees;
        public ServiceCallback listener;
        public Context context;
        /**
         * Holds the same object as this. bindShortcutHolder gives it to RepeatTxnAdapter, so
         * repeat taps pass through onAction below to listener.
         */
        public ServiceCallback self;

        public PayeeAdapter(List<Payee> payees, ServiceCallback listener, Context context) {
            this.payees = payees;
            this.listener = listener;
            this.context = context;
            self = this;
        }

        @Override
        public void onAction(String action, String payload) {
            listener.onAction(action, payload);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder stays null only for view types other than 1 and 2, and getItemViewType
            // never returns any other type.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_fragment2_sub, parent, false);
                    holder = new ShortcutViewHolder(v);
                    break;
                }
                case 2: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_payee_sub, parent, false);
                    holder = new PayeeViewHolder(v);
                    break;
                }
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return payees.size();
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 1;
            if (payees.get(position).isActive()) {
                viewType = 1;
            } else {
                viewType = 2;
            }
            return viewType;
        }

        public final void bindPayeeHolder(PayeeViewHolder holder, int position) {
            holder.nameView.setTypeface(AppState.typefaceText);
            holder.bankView.setTypeface(AppState.boldTypeface);
            holder.accountView.setTypeface(AppState.typefaceText);
            holder.typeView.setTypeface(AppState.boldTypeface);
            holder.titleView.setTypeface(AppState.typefaceText);

            final String[] keys = payees.get(position).getCode().split("@@@");
            holder.nameView.setText(keys[0]);
            holder.typeView.setText(payees.get(position).getNote());
            if("7M".equalsIgnoreCase(payees.get(position).getDetail())) {
                holder.accountView.setText(payees.get(position).getValue());
            }
            else {
                holder.accountView.setText(BankingBaseFragment.maskAccountNumber(payees.get(position).getType()));
            }

            if("3".equalsIgnoreCase(payees.get(position).getDetail())) {
                holder.bankView.setText(AppConstants.BANK_NAME);
            }
            else {
                holder.bankView.setText(payees.get(position).getLabel());
            }

            // getIdentifier returns 0 when no resource matches, and ic_bank_jaka is the default
            // icon. For example, the IFSC "ABCD0001234" looks up ic_bank_abcd; when that drawable
            // does not exist, icn_account is used.
            int id = context.getResources().getIdentifier("@drawable/ic_bank_jaka", null, context.getPackageName());
            Drawable bankLogoDraw =  context.getResources().getDrawable(id);
            if("7M".equalsIgnoreCase(payees.get(position).getDetail())) {
                id = context.getResources().getIdentifier("@drawable/icn_account", null, context.getPackageName());
                bankLogoDraw = context.getResources().getDrawable(id);
            }
            else {
                if(payees.get(position).getSummary()!=null && payees.get(position).getSummary().length() >= 4) {
                    // Same icon rule as the repeat rows: a "7M" payee always gets icn_account, and
                    // a null IFSC keeps the ic_bank_jaka default. An IFSC shorter than four
                    // characters also keeps that default.
                    id = context.getResources().getIdentifier("@drawable/ic_bank_" + payees.get(position).getSummary().toLowerCase().substring(0, 4), null, context.getPackageName());
                    if (id > 0) {
                        bankLogoDraw = context.getResources().getDrawable(id);
                    } else {
                        id = context.getResources().getIdentifier("@drawable/icn_account", null, context.getPackageName());
                        bankLogoDraw = context.getResources().getDrawable(id);
                    }
                }
            }
            holder.icon.setImageDrawable(bankLogoDraw);
            holder.icon.setVisibility(View.VISIBLE);

            holder.layout.setTag(position);
            // Payees whose FLAG is "IB" go to IB_PAYEE with code, name, account and IFSC joined by
            // "@@@". All other payees go to PAY_PAYEE with just the code. The tag holds the
            // position at bind time.
            holder.layout.setOnClickListener(view -> {
                int pos = (int) view.getTag();
                if (isClickAllowed()) {
                    if(payees.get(position).getId()!=null && payees.get(position).getId().equalsIgnoreCase("IB")) {
                        listener.onAction("IB_PAYEE", payees.get(pos).getCode() + "@@@" +  payees.get(pos).getNote() + "@@@" + payees.get(pos).getType() + "@@@" + payees.get(pos).getSummary());
                    }
                    else {
                        listener.onAction("PAY_PAYEE", payees.get(pos).getCode());
                    }
                }
            });
        }
        /**
         * Makes a new horizontal layout manager and a new RepeatTxnAdapter on every bind. The
         * adapter reads the row's items, which are the fragment's repeatTxns. Each card maps to
         * one onAction name with an empty payload, and every card checks isClickAllowed first.
         */
        public final void bindShortcutHolder(ShortcutViewHolder holder, int position) {
            holder.repeatLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            holder.repeatRecycler.setLayoutManager(holder.repeatLayoutManager);

            holder.repeatAdapter = new RepeatTxnAdapter(payees.get(position).getItems(), self, context);
            holder.repeatRecycler.setAdapter(holder.repeatAdapter);

            // The recents label and list are only made visible here and never hidden, so with no
            // repeats they keep their layout default or any earlier visibility.
            if(payees.get(position).getItems().size() > 0) {
                holder.recentsLabel.setVisibility(View.VISIBLE);
                holder.repeatRecycler.setVisibility(View.VISIBLE);
            }

            holder.instantCard.setTag(position);
            holder.instantCard.setOnClickListener(v -> {
                if (isClickAllowed()) {
                    listener.onAction("FUNDTRF_INSTANT", "");
                }
            });
            holder.otherAcCard.setTag(position);
            holder.otherAcCard.setOnClickListener(v -> {
                if (isClickAllowed()) {
                    listener.onAction("FUNDTRF_OWNACC", "");
                }

            });
            holder.payeeListCard.setTag(position);
            holder.payeeListCard.setOnClickListener(v -> {
                if (isClickAllowed()) {
                    listener.onAction("PAYEE_LIST", "");
                }

            });
            holder.addPayeeCard.setTag(position);
            holder.addPayeeCard.setOnClickListener(v -> {
                if (isClickAllowed()) {
                    listener.onAction("ADD_PAYEE", "");
                }

            });
            holder.impsCard.setTag(position);
            holder.impsCard.setOnClickListener(v -> {
                if (isClickAllowed()) {
                    listener.onAction("IMPS_P2P", "");
                }

            });
            holder.searchLayout.setTag(position);
            holder.searchLayout.setOnClickListener(v -> {
                if (isClickAllowed()) {
                    listener.onAction("SEARCH_PAYEE", "");
                }

            });
            holder.scheduleCard.setTag(position);
            holder.scheduleCard.setOnClickListener(v -> {
                if (isClickAllowed()) {
                    listener.onAction("SCHEDULE_LIST", "");
                }
            });
            holder.limitCard.setTag(position);
            holder.limitCard.setOnClickListener(v -> {
                if (isClickAllowed()) {
                    listener.onAction("MY_LIMIT_SETUP", "");
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view types here match the two cases in onCreateViewHolder, so each cast fits the
            // holder made for that type.
            switch (holder.getItemViewType()) {
                case 1:
                    ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
                    bindShortcutHolder(shortcutViewHolder, position);
                    break;
                case 2:
                    PayeeViewHolder payeeViewHolder = (PayeeViewHolder) holder;
                    bindPayeeHolder(payeeViewHolder, position);
                    break;
                default:
                    break;
            }
        }


        /**
         * Finds all the shortcut cards and their labels once, when the holder is created, and
         * applies the shared typefaces. repeatLayoutManager and repeatAdapter start as null and
         * are set by bindShortcutHolder.
         */
        public static class ShortcutViewHolder extends RecyclerView.ViewHolder {
            public TextView scheduleTitle;
            public TextView scheduleSubtitle;
            public TextView limitTitle;
            public TextView limitSubtitle;
            public TextView instantTitle;
            public TextView instantSubtitle;
            public TextView otherAcTitle;
            public TextView otherAcSubtitle;
            public TextView payeeListTitle;
            public TextView payeeListSubtitle;
            public TextView addPayeeTitle;
            public TextView addPayeeSubtitle;
            public TextView impsTitle;
            public TextView impsSubtitle;
            public TextView recentsLabel;
            public MaterialCardView scheduleCard;
            public MaterialCardView limitCard;
            public MaterialCardView instantCard;
            public MaterialCardView otherAcCard;
            public MaterialCardView payeeListCard;
            public MaterialCardView addPayeeCard;
            public MaterialCardView impsCard;
            public RecyclerView repeatRecycler;
            public LinearLayoutManager repeatLayoutManager;
            public RepeatTxnAdapter repeatAdapter;
            public View searchLayout;
            public TextInputLayout searchInputLayout;
            public TextInputEditText searchEditText;

            public ShortcutViewHolder(View v) {
                super(v);
                instantTitle = v.findViewById(R.id.lblInstantTrf1);
                instantSubtitle = v.findViewById(R.id.lblInstantTrf2);
                otherAcTitle = v.findViewById(R.id.lblotherAcTrf1);
                otherAcSubtitle = v.findViewById(R.id.lblotherAcTrf2);
                payeeListTitle = v.findViewById(R.id.lblPayeeList1);
                payeeListSubtitle = v.findViewById(R.id.lblPayeeList2);
                addPayeeTitle = v.findViewById(R.id.addPayee1);
                addPayeeSubtitle = v.findViewById(R.id.addPayee2);
                scheduleTitle = v.findViewById(R.id.lblScheduleList1);
                scheduleSubtitle = v.findViewById(R.id.lblScheduleList2);
                limitTitle = v.findViewById(R.id.lbllimitenhance1);
                limitSubtitle = v.findViewById(R.id.lbllimitenhance2);
                recentsLabel = v.findViewById(R.id.lblrecents);
                impsTitle = v.findViewById(R.id.lblimpsmobiletrf1);
                impsSubtitle = v.findViewById(R.id.lblimpsmobiletrf2);

                instantTitle.setTypeface(AppState.boldTypeface);
                instantSubtitle.setTypeface(AppState.boldTypeface);
                otherAcTitle.setTypeface(AppState.boldTypeface);
                otherAcSubtitle.setTypeface(AppState.boldTypeface);
                payeeListTitle.setTypeface(AppState.boldTypeface);
                payeeListSubtitle.setTypeface(AppState.boldTypeface);
                addPayeeTitle.setTypeface(AppState.boldTypeface);
                addPayeeSubtitle.setTypeface(AppState.boldTypeface);
                scheduleTitle.setTypeface(AppState.boldTypeface);
                scheduleSubtitle.setTypeface(AppState.boldTypeface);
                limitTitle.setTypeface(AppState.boldTypeface);
                limitSubtitle.setTypeface(AppState.boldTypeface);
                recentsLabel.setTypeface(AppState.labelTypeface);
                impsTitle.setTypeface(AppState.boldTypeface);
                impsSubtitle.setTypeface(AppState.boldTypeface);
                scheduleCard = v.findViewById(R.id.schedule);
                limitCard = v.findViewById(R.id.limitEnhance);
                instantCard = v.findViewById(R.id.instantTrf);
                otherAcCard = v.findViewById(R.id.otherAcTrf);
                payeeListCard = v.findViewById(R.id.payeeList);
                addPayeeCard = v.findViewById(R.id.addPayeeBtn);
                impsCard = v.findViewById(R.id.impsp2p);
                searchLayout = v.findViewById(R.id.searLayout);
                searchInputLayout = v.findViewById(R.id.search);
                searchEditText = v.findViewById(R.id.edt_search);

                // The IMPS mobile transfer card is shown only when creditCardPaymentEnabled is set when the holder
                // is created.
                if(AppState.creditCardPaymentEnabled) {
                    impsCard.setVisibility(View.VISIBLE);
                }
                else {
                    impsCard.setVisibility(View.GONE);
                }
                repeatRecycler = v.findViewById(R.id.repeatTran);
                repeatLayoutManager = null;
                repeatAdapter = null;
            }
        }

        public static class PayeeViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout layout;
            public TextView nameView;
            public TextView bankView;
            public TextView accountView;
            public TextView typeView;
            public TextView titleView;
            public ImageView icon;
            public RelativeLayout bgLayout;

            public PayeeViewHolder(View v) {
                super(v);
                icon = v.findViewById(R.id.payeeIcon);
                nameView = v.findViewById(R.id.payeeName);
                bankView = v.findViewById(R.id.payeeBank);
                accountView = v.findViewById(R.id.payeeAcno);
                typeView = v.findViewById(R.id.payeeActype);
                layout = v.findViewById(R.id.payeeLayout);
                bgLayout = v.findViewById(R.id.payeeBg);
                titleView = v.findViewById(R.id.payeeTitle);
            }
        }
    }

    /**
     * Shows the recent transactions as a horizontal row. The list is the fragment's repeatTxns,
     * and the listener is the PayeeAdapter, which forwards each tap to the fragment's onAction.
     */
    public static class RepeatTxnAdapter extends RecyclerView.Adapter<RepeatTxnAdapter.RepeatTxnViewHolder> {

        public final List<RepeatItem> repeatList;
        public ServiceCallback listener;
        public Context context;

        public RepeatTxnAdapter(List<RepeatItem> repeatList, ServiceCallback listener, Context context) {
            this.repeatList = repeatList;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public RepeatTxnAdapter.RepeatTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_mirrortran_payee, parent, false);
            return new RepeatTxnViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RepeatTxnAdapter.RepeatTxnViewHolder holder, int position) {
            // The icon follows the payee-row rule: a null IFSC keeps ic_bank_jaka, and a lookup by
            // the IFSC's first four letters falls back to icn_account. For the seven listed
            // service codes, the name shows the beneficiary code, or the account when the code is
            // empty or null. Other codes show the beneficiary name. WordUtils.capitalizeFully
            // turns "SAVINGS ONE" into "Savings One". Exceptions are recorded, and the click
            // listener below is still set.
            holder.nameView.setTypeface(AppState.typefaceText);
            holder.titleView.setTypeface(AppState.typefaceText);
            try {
                int id = context.getResources().getIdentifier("@drawable/ic_bank_jaka", null, context.getPackageName());
                Drawable bankLogoDraw = context.getResources().getDrawable(id);
                if (repeatList.get(position).getIfsc() != null) {
                    id = context.getResources().getIdentifier("@drawable/ic_bank_" + repeatList.get(position).getIfsc().toLowerCase().substring(0, 4), null, context.getPackageName());
                    if (id > 0) {
                        bankLogoDraw = context.getResources().getDrawable(id);
                    } else {
                        id = context.getResources().getIdentifier("@drawable/icn_account", null, context.getPackageName());
                        bankLogoDraw = context.getResources().getDrawable(id);
                    }
                }
                holder.icon.setImageDrawable(bankLogoDraw);
                holder.icon.setVisibility(View.VISIBLE);
                if (repeatList.get(position).getServiceCode().equalsIgnoreCase("IMPSP2AQTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("IMPSP2AQFTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("NEFTQTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("TPACQTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("TPACLTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("OWNACTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("TRF2LOAN")) {
                    if (repeatList.get(position).getBeneficiaryCode() != null && !repeatList.get(position).getBeneficiaryCode().equalsIgnoreCase("")) {
                        holder.nameView.setText(WordUtils.capitalizeFully(repeatList.get(position).getBeneficiaryCode()));
                    } else {
                        holder.nameView.setText(repeatList.get(position).getBeneficiaryAccount());
                    }
                } else {
                    holder.nameView.setText(WordUtils.capitalizeFully(repeatList.get(position).getBeneficiaryName()));
                }
            } catch (Exception e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
            holder.layout.setTag(position);
            // Taps are routed by service code. IMPSP2AQTRF, IMPSP2AQFTRF and NEFTQTRF send three
            // fields (account, code, IFSC) as QUICK_REPEAT_DTL. TPACQTRF, TPACLTRF, OWNACTRF and
            // TRF2LOAN send two fields (account, code). FORTRF sends FOR_TRF, and any other code
            // sends REPEAT_DTL with name|account.
            holder.layout.setOnClickListener(view -> {
                int pos = (int) view.getTag();
                if (isClickAllowed()) {

                    if (repeatList.get(position).getServiceCode().equalsIgnoreCase("IMPSP2AQTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("IMPSP2AQFTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("NEFTQTRF")) {
                        listener.onAction("QUICK_REPEAT_DTL", repeatList.get(pos).getBeneficiaryAccount() + "|" + repeatList.get(pos).getServiceCode() + "|" + repeatList.get(pos).getIfsc());
                    } else if (repeatList.get(position).getServiceCode().equalsIgnoreCase("TPACQTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("TPACLTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("OWNACTRF") || repeatList.get(position).getServiceCode().equalsIgnoreCase("TRF2LOAN")) {
                        listener.onAction("QUICK_REPEAT_DTL", repeatList.get(pos).getBeneficiaryAccount() + "|" + repeatList.get(pos).getServiceCode());
                    } else if (repeatList.get(position).getServiceCode().equalsIgnoreCase("FORTRF")) {
                        listener.onAction("FOR_TRF", repeatList.get(pos).getBeneficiaryCode() + "|" + repeatList.get(pos).getBeneficiaryAccount());
                    } else {
                        listener.onAction("REPEAT_DTL", repeatList.get(pos).getBeneficiaryName() + "|" + repeatList.get(pos).getBeneficiaryAccount());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return repeatList.size();
        }

        public static class RepeatTxnViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView titleView;
            public ImageView icon;
            public LinearLayout layout;
            public RelativeLayout bgLayout;

            public RepeatTxnViewHolder(View v) {
                super(v);
                icon = v.findViewById(R.id.payeeIcon);
                nameView = v.findViewById(R.id.payeeName);
                layout = v.findViewById(R.id.payeeLayout);
                bgLayout = v.findViewById(R.id.payeeBg);
                titleView = v.findViewById(R.id.payeeTitle);
            }
        }
    }

    /**
     * Responses may arrive off the UI thread, which is why view and activity work is posted with
     * runOnUiThread. When isLoggedIn is false, nothing is processed and the session expired screen is
     * shown.
     */
    @Override
    public void onServiceResponse(String id, JSONObject jsonObject) {
        if (!AppState.isLoggedIn()) {
            // Show Session Expired screen
            showSessionExpiredOnUi();
            return;
        }
        // Each branch follows the same pattern. hasError leads to getErrorMessage, except the KYC
        // redirect and getCustBasicdtls cases. Otherwise the reply fills AppState or fields and
        // may send the next request or open a screen.
        if(id.equalsIgnoreCase("getFundTransferDtls")) {
            if (hasError()) {
                // A failed load clears transactionListsStale, so onActivityResult no longer reloads until transactionListsStale is
                // set again.
                AppState.transactionListsStale = false;
                showErrorOnUi(getErrorMessage());
            }
            else {
                // populateLists changes adapter data and views, so it is posted to the UI thread.
                getActivity().runOnUiThread(() -> populateLists(jsonObject));
            }
        }
        else if(id.equalsIgnoreCase("getHomeRepeatTxn")) {
            if(!hasError()) {
                // Load In Settings
                AppState.setSettings.setRepeatItems((JSONArray) jsonObject.get("RTDTLS"));
            }
        }
        else if(id.equalsIgnoreCase("getRepeatTxnDtl")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
            else {
                // Prepare Data to display Detail
                AppState.pendingNotices.clear();
                JSONArray ppDTO = (JSONArray) jsonObject.get("TXNHIST");
                if (ppDTO != null && ppDTO.size() > 0) {
                    for (Object o : ppDTO) {
                        JSONObject resJsonObject1 = (JSONObject) o;
                        AccountDetails item = new AccountDetails();
                        if (resJsonObject1.containsKey("TXNDT")) {
                            item.setAccountNo(resJsonObject1.get("TXNDT").toString());
                        }
                        if (resJsonObject1.containsKey("NARR")) {
                            item.setBranch(resJsonObject1.get("NARR").toString());
                        }
                        if (resJsonObject1.containsKey("AMT")) {
                            item.setBankName(resJsonObject1.get("AMT").toString());
                        }
                        if (resJsonObject1.containsKey("AN")) {
                            item.setTxnId(resJsonObject1.get("AN").toString());
                        }
                        if (resJsonObject1.containsKey("TYPE")) {
                            item.setIfsc(resJsonObject1.get("TYPE").toString());
                        }
                        if (resJsonObject1.containsKey("STATUS")) {
                            item.setMobile(resJsonObject1.get("STATUS").toString());
                        }
                        if (resJsonObject1.containsKey("PAYLOAD")) {
                            item.setEmail(resJsonObject1.get("PAYLOAD").toString());
                        }
                        if (resJsonObject1.containsKey("SRN")) {
                            item.setAddress(resJsonObject1.get("SRN").toString());
                        }
                        AppState.pendingNotices.add(item);
                    }
                }
                // The fields set in onAction still hold their values here. They go into the
                // extras, and the title uses the nick name when there is one, otherwise the
                // account number.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MIRROR_REPEAT");
                if (!nickName.equalsIgnoreCase("")) {
                    intent.putExtra("TITLE", nickName);
                } else {
                    intent.putExtra("TITLE", acNumber);
                }
                intent.putExtra("NICK_NAME", nickName);
                intent.putExtra("SERVICE_CODE", serviceCode);
                intent.putExtra("AC_NUMBER", acNumber);
                intent.putExtra("IFSC_CODE", ifscCode);
                startActivityForResult(intent, AppConstants.CODE_90);
            }
        }
        else if(id.equalsIgnoreCase(SessionKeys.METHOD_SESSION_VALUE)) {
            // sessionDataStale is cleared before the error check, so a failed session request is not retried
            // until sessionDataStale is set again.
            AppState.sessionDataStale = false;
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
            else {
                // Load In Settings
                AppState.setSettings.setSessionValues(jsonObject);
                // initViews runs again on the UI thread with the new session values.
                // sessionDataStale is now false, so this pass sends getFundTransferDtls.
                getActivity().runOnUiThread(() -> refreshAccounts());
            }
        }
        else if (id.equalsIgnoreCase("checkForEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The eligible accounts are stored before the next request. The getFORPayeeLanding
                // response then stores beneficiaries and repeats before FOR_MAIN opens.
                JSONArray accounts = (JSONArray) jsonObject.get("ELIGIBLE_ACCOUNTS");
                AppState.setEligibleAccounts(accounts);
                AppState.apiVersion = String.valueOf(jsonObject.get("PAN"));
                AppState.buildTag = String.valueOf(jsonObject.get("SOLID"));
                requestService("getFORPayeeLanding");
            }
        }
        else if (id.equalsIgnoreCase("getFORPayeeLanding")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Process Repeat Txns
                AppState.setBeneficiaries((JSONArray) jsonObject.get("BENDTLS"));
                AppState.setRepeatList((JSONArray) jsonObject.get("RTDTLS"));
                getActivity().runOnUiThread(() -> openForPayeeLanding());
            }
        }
        else if(id.equalsIgnoreCase("checkLEUserKYCcomplied")) {
            if(hasError()) {
                // With KYC_REDIRECT "Y", the KYC dialog shows the response's own errorMessage
                // text. Any other error shows the general error message.
                if(jsonObject.containsKey("KYC_REDIRECT") && String.valueOf(jsonObject.get("KYC_REDIRECT")).equalsIgnoreCase("Y")) {
                    showKycPrompt(getActivity(), String.valueOf(jsonObject.get("errorMessage")));
                }
                else {
                    showErrorOnUi(getErrorMessage());
                }
            }
            else {
                // Starts a chain of calls: getLimitEnhElgAcnts, then getCustBasicdtls, then the
                // LIMIT_ENHANCE screen, which receives existingSlab as its TYPE extra.
                if(jsonObject.containsKey("existingSlab")) {
                    existingSlab = String.valueOf(jsonObject.get("existingSlab"));
                }
                requestService("getLimitEnhElgAcnts");
            }
        }
        else if(id.equalsIgnoreCase("getLimitEnhElgAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
            else {
                AppState.setLogEntries(jsonObject);
                // Set so that the getCustBasicdtls response knows to open the limit screen.
                // Nothing resets it afterwards.
                pendingAction="LIMIT_INCREASE";
                requestService("getCustBasicdtls");
            }
        }
        else if(id.equalsIgnoreCase("getCustBasicdtls")) {
            if(hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            }
            else {
                if(jsonObject.containsKey("CUST_EMAIL_ID")) {
                    // String.valueOf gives "null" for a null value, so a JSON null, or the literal
                    // text "null", leaves customerEmail unchanged.
                    if(!String.valueOf(jsonObject.get("CUST_EMAIL_ID")).equals("null")) {
                        customerEmail = String.valueOf(jsonObject.get("CUST_EMAIL_ID"));
                    }
                }
                if(pendingAction.equalsIgnoreCase("LIMIT_INCREASE")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "LIMIT_ENHANCE");
                            intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.tran_limit_enhancement));
                            intent.putExtra("MAIL_ID", customerEmail);
                            intent.putExtra("TYPE", existingSlab);
                            startActivityForResult(intent, AppConstants.CODE_90);
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds the whole screen through initViews so the pager picks up the new session values. It
     * must run on the UI thread.
     */
    private void refreshAccounts() {
        initViews();
    }

    @Override
    public JSONObject addRequestParams(String id, JSONObject jsonObject) {
        if(id.equalsIgnoreCase("getRepeatTxnDtl")) {
            if (!nickName.equalsIgnoreCase("")) {
                jsonObject.put("NICK_NAME", nickName);
            } else if (!acNumber.equalsIgnoreCase("") && !ifscCode.equalsIgnoreCase("")) {
                jsonObject.put("NICK_NAME", acNumber + "|" + ifscCode);
            } else {
                jsonObject.put("NICK_NAME", acNumber);
            }
            if (!serviceCode.equalsIgnoreCase("")) {
                jsonObject.put("SERVICE_CODE", serviceCode);
            }
        }
        else if(id.equalsIgnoreCase(SessionKeys.METHOD_SESSION_VALUE)) {
            jsonObject.put(SessionKeys.SESSION_ID, AppState.getUserId());
        }
        else if(id.equalsIgnoreCase("getFORPayeeLanding")) {
            jsonObject.put("METHOD_NAME", "getFORPayeeLanding");
        }
        else if(id.equalsIgnoreCase("checkForEligibility")) {
            jsonObject.put("METHOD_NAME", "checkForEligibility");
        }
        else if(id.equalsIgnoreCase("getLimitEnhElgAcnts")) {
            String ipAddress = NetworkUtils.getLocalIpAddress(true);
            if(ipAddress==null || ipAddress.trim().equalsIgnoreCase("")) {
                ipAddress = "0.0.0.0";
            }
            jsonObject.put(SessionKeys.SESSION_ID, AppState.getUserId());
            jsonObject.put("CLIENT_IP", ipAddress);
        }
        return jsonObject;
    }

    /**
     * Runs on the UI thread after the getFORPayeeLanding response has stored beneficiaries and
     * repeats in AppState for the FOR_MAIN screen.
     */
    private void openForPayeeLanding(){
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "FOR_MAIN");
        intent.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.send_money_abroad));
        startActivityForResult(intent, AppConstants.CODE_90);
    }

    public static void ignoreKycPositive(DialogInterface dialog, int id) {

    }

    public static void ignoreKycNegative(DialogInterface dialog, int id) {

    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be pressed to close it.
     * FLAG_SECURE is set on the window after show when secureDialogs is true, which keeps the
     * dialog out of screenshots and non-secure displays.
     */
    private void showKycDialog(Activity activity, String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("UPDATE KYC", (dialogInterface, i) -> ignoreKycPositive(dialogInterface, i))
                .setNegativeButton("CANCEL", (dialogInterface, i) -> ignoreKycNegative(dialogInterface, i)).setCancelable(false)
                .show();
        if (AppState.secureDialogs) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * networkOk is set to false before the dialog is posted. The dialog is posted to the UI thread
     * only when the activity is non-null and not finishing, and any exception is recorded to
     * Crashlytics.
     */
    public void showKycPrompt(Activity activity, String errorMessage) {
        try {
            AppState.networkOk = false;
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() ->
                        showKycDialog(activity, errorMessage)
                );
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

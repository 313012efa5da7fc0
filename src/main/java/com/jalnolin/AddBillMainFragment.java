/*
 * Shows the add-bill screen: a search box over a biller list taken from cached service data, and a
 * grid of up to 28 category cells filled from a category request. onViewCreated looks up every
 * cell, builds the biller list from SERVLIST, wires a search watcher and sends the category
 * request. The reply reaches onServiceResponse, which parses CATLIST on the UI thread and binds
 * the cells in list order. A tap on a search result goes through BillerAdapter to onAction as a
 * name|code pair, and a tap on a cell goes through onClick, which maps the cell's number back to
 * the same position in categories. Both paths start PostLanding to add a biller, and a successful
 * result sets two AppState flags and closes the host activity.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The fragment is its own ServiceCallback, for the category request and for taps in the biller
 * list, and its own click listener for all 28 menu cells.
 */
public class AddBillMainFragment extends BankingBaseFragment implements ServiceCallback, View.OnClickListener {

    public TextInputEditText searchField;
    public RecyclerView servicesList;
    public LinearLayoutManager layoutManager;
    public BillerAdapter adapter;
    /**
     * Holds the full biller list built once per onViewCreated. Searching never changes it; each
     * search builds a separate filtered list.
     */
    public ArrayList<ServiceDataStore> services = new ArrayList<>();
    /**
     * Handed to every BillerAdapter so that a tap on a row comes back to onAction in this
     * fragment.
     */
    public ServiceCallback callback = this;

    /**
     * Filled from the SERVICE_CODE argument in onViewCreated; getString gives null when that key
     * is missing.
     */
    public String serviceCode = "";
    /**
     * Set only for the short span inside onAction, so a menu-cell launch through openAddBiller
     * normally sends both as empty strings.
     */
    public String billName = "", billCode = "";
    /**
     * Set from the CATLIST of the category reply. getCategoryName walks it with a 1-based index
     * that matches the menu cell number.
     */
    public JSONArray categories;

    // ---- Menu layouts and icons ----
    public LinearLayout menu1Layout, menu2Layout, menu3Layout, menu4Layout;
    public LinearLayout menu5Layout, menu6Layout, menu7Layout, menu8Layout;
    public LinearLayout menu9Layout, menu10Layout, menu11Layout, menu12Layout;
    public LinearLayout menu13Layout, menu14Layout, menu15Layout, menu16Layout;
    public LinearLayout menu17Layout, menu18Layout, menu19Layout, menu20Layout;
    public LinearLayout menu21Layout, menu22Layout, menu23Layout, menu24Layout;
    public LinearLayout menu25Layout, menu26Layout, menu27Layout, menu28Layout;

    /**
     * Cell n's layout, icon, label and badge all carry the number n, which is also the 1-based
     * position in categories that bindCategories writes into that cell and onClick reads back.
     */
    public ImageView menu1Icon, menu2Icon, menu3Icon, menu4Icon, menu5Icon, menu6Icon, menu7Icon, menu8Icon;
    public ImageView menu9Icon, menu10Icon, menu11Icon, menu12Icon, menu13Icon, menu14Icon, menu15Icon, menu16Icon;
    public ImageView menu17Icon, menu18Icon, menu19Icon, menu20Icon, menu21Icon, menu22Icon, menu23Icon, menu24Icon;
    public ImageView menu25Icon, menu26Icon, menu27Icon, menu28Icon;

    public TextView menu1Label, menu2Label, menu3Label, menu4Label, menu5Label, menu6Label, menu7Label, menu8Label;
    public TextView menu9Label, menu10Label, menu11Label, menu12Label, menu13Label, menu14Label, menu15Label, menu16Label;
    public TextView menu17Label, menu18Label, menu19Label, menu20Label, menu21Label, menu22Label, menu23Label, menu24Label;
    public TextView menu25Label, menu26Label, menu27Label, menu28Label;

    /**
     * All 28 badges are hidden in onViewCreated, and nothing in this class shows them again.
     */
    public TextView newTag1Badge, newTag2Badge, newTag3Badge, newTag4Badge, newTag5Badge, newTag6Badge, newTag7Badge, newTag8Badge;
    public TextView newTag9Badge, newTag10Badge, newTag11Badge, newTag12Badge, newTag13Badge, newTag14Badge, newTag15Badge, newTag16Badge;
    public TextView newTag17Badge, newTag18Badge, newTag19Badge, newTag20Badge, newTag21Badge, newTag22Badge, newTag23Badge, newTag24Badge;
    public TextView newTag25Badge, newTag26Badge, newTag27Badge, newTag28Badge;

    // Section containers for visibility control
    public LinearLayout menuSection1, menuSection2, menuSection3, menuSection5, menuSection6, menuSection7;

    // ---- Lifecycle ----

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_add_bill_main, container, false);
    }

    /**
     * The steps run in a fixed order: views are looked up before bindCategories or the search
     * watcher can touch them, and the category request goes out last, once every cell field is
     * set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is used without a check, so this fragment needs an arguments bundle
        // whenever it is created.
        serviceCode = getArguments().getString("SERVICE_CODE");

        // Each of the 28 cells uses this fragment as its click listener; onClick tells them apart
        // by view id.
        searchField = (TextInputEditText) view.findViewById(R.id.edt_search);
        menu1Layout = (LinearLayout) view.findViewById(R.id.menu1Layout);
        menu1Layout.setOnClickListener(this);
        menu2Layout = (LinearLayout) view.findViewById(R.id.menu2Layout);
        menu2Layout.setOnClickListener(this);
        menu3Layout = (LinearLayout) view.findViewById(R.id.menu3Layout);
        menu3Layout.setOnClickListener(this);
        menu4Layout = (LinearLayout) view.findViewById(R.id.menu4Layout);
        menu4Layout.setOnClickListener(this);
        menu5Layout = (LinearLayout) view.findViewById(R.id.menu5Layout);
        menu5Layout.setOnClickListener(this);
        menu6Layout = (LinearLayout) view.findViewById(R.id.menu6Layout);
        menu6Layout.setOnClickListener(this);
        menu7Layout = (LinearLayout) view.findViewById(R.id.menu7Layout);
        menu7Layout.setOnClickListener(this);
        menu8Layout = (LinearLayout) view.findViewById(R.id.menu8Layout);
        menu8Layout.setOnClickListener(this);
        menu9Layout = (LinearLayout) view.findViewById(R.id.menu9Layout);
        menu9Layout.setOnClickListener(this);
        menu10Layout = (LinearLayout) view.findViewById(R.id.menu10Layout);
        menu10Layout.setOnClickListener(this);
        menu11Layout = (LinearLayout) view.findViewById(R.id.menu11Layout);
        menu11Layout.setOnClickListener(this);
        menu12Layout = (LinearLayout) view.findViewById(R.id.menu12Layout);
        menu12Layout.setOnClickListener(this);
        menu13Layout = (LinearLayout) view.findViewById(R.id.menu13Layout);
        menu13Layout.setOnClickListener(this);
        menu14Layout = (LinearLayout) view.findViewById(R.id.menu14Layout);
        menu14Layout.setOnClickListener(this);
        menu15Layout = (LinearLayout) view.findViewById(R.id.menu15Layout);
        menu15Layout.setOnClickListener(this);
        menu16Layout = (LinearLayout) view.findViewById(R.id.menu16Layout);
        menu16Layout.setOnClickListener(this);
        menu17Layout = (LinearLayout) view.findViewById(R.id.menu17Layout);
        menu17Layout.setOnClickListener(this);
        menu18Layout = (LinearLayout) view.findViewById(R.id.menu18Layout);
        menu18Layout.setOnClickListener(this);
        menu19Layout = (LinearLayout) view.findViewById(R.id.menu19Layout);
        menu19Layout.setOnClickListener(this);
        menu20Layout = (LinearLayout) view.findViewById(R.id.menu20Layout);
        menu20Layout.setOnClickListener(this);
        menu21Layout = (LinearLayout) view.findViewById(R.id.menu21Layout);
        menu21Layout.setOnClickListener(this);
        menu22Layout = (LinearLayout) view.findViewById(R.id.menu22Layout);
        menu22Layout.setOnClickListener(this);
        menu23Layout = (LinearLayout) view.findViewById(R.id.menu23Layout);
        menu23Layout.setOnClickListener(this);
        menu24Layout = (LinearLayout) view.findViewById(R.id.menu24Layout);
        menu24Layout.setOnClickListener(this);
        menu25Layout = (LinearLayout) view.findViewById(R.id.menu25Layout);
        menu25Layout.setOnClickListener(this);
        menu26Layout = (LinearLayout) view.findViewById(R.id.menu26Layout);
        menu26Layout.setOnClickListener(this);
        menu27Layout = (LinearLayout) view.findViewById(R.id.menu27Layout);
        menu27Layout.setOnClickListener(this);
        menu28Layout = (LinearLayout) view.findViewById(R.id.menu28Layout);
        menu28Layout.setOnClickListener(this);

        // Only the badges get a visibility change here; whether a cell itself starts hidden is
        // left to the layout until bindMenuItem makes it visible.
        newTag1Badge = (TextView) view.findViewById(R.id.newTag1);
        newTag1Badge.setVisibility(View.GONE);
        newTag2Badge = (TextView) view.findViewById(R.id.newTag2);
        newTag2Badge.setVisibility(View.GONE);
        newTag3Badge = (TextView) view.findViewById(R.id.newTag3);
        newTag3Badge.setVisibility(View.GONE);
        newTag4Badge = (TextView) view.findViewById(R.id.newTag4);
        newTag4Badge.setVisibility(View.GONE);
        newTag5Badge = (TextView) view.findViewById(R.id.newTag5);
        newTag5Badge.setVisibility(View.GONE);
        newTag6Badge = (TextView) view.findViewById(R.id.newTag6);
        newTag6Badge.setVisibility(View.GONE);
        newTag7Badge = (TextView) view.findViewById(R.id.newTag7);
        newTag7Badge.setVisibility(View.GONE);
        newTag8Badge = (TextView) view.findViewById(R.id.newTag8);
        newTag8Badge.setVisibility(View.GONE);
        newTag9Badge = (TextView) view.findViewById(R.id.newTag9);
        newTag9Badge.setVisibility(View.GONE);
        newTag10Badge = (TextView) view.findViewById(R.id.newTag10);
        newTag10Badge.setVisibility(View.GONE);
        newTag11Badge = (TextView) view.findViewById(R.id.newTag11);
        newTag11Badge.setVisibility(View.GONE);
        newTag12Badge = (TextView) view.findViewById(R.id.newTag12);
        newTag12Badge.setVisibility(View.GONE);
        newTag13Badge = (TextView) view.findViewById(R.id.newTag13);
        newTag13Badge.setVisibility(View.GONE);
        newTag14Badge = (TextView) view.findViewById(R.id.newTag14);
        newTag14Badge.setVisibility(View.GONE);
        newTag15Badge = (TextView) view.findViewById(R.id.newTag15);
        newTag15Badge.setVisibility(View.GONE);
        newTag16Badge = (TextView) view.findViewById(R.id.newTag16);
        newTag16Badge.setVisibility(View.GONE);
        newTag17Badge = (TextView) view.findViewById(R.id.newTag17);
        newTag17Badge.setVisibility(View.GONE);
        newTag18Badge = (TextView) view.findViewById(R.id.newTag18);
        newTag18Badge.setVisibility(View.GONE);
        newTag19Badge = (TextView) view.findViewById(R.id.newTag19);
        newTag19Badge.setVisibility(View.GONE);
        newTag20Badge = (TextView) view.findViewById(R.id.newTag20);
        newTag20Badge.setVisibility(View.GONE);
        newTag21Badge = (TextView) view.findViewById(R.id.newTag21);
        newTag21Badge.setVisibility(View.GONE);
        newTag22Badge = (TextView) view.findViewById(R.id.newTag22);
        newTag22Badge.setVisibility(View.GONE);
        newTag23Badge = (TextView) view.findViewById(R.id.newTag23);
        newTag23Badge.setVisibility(View.GONE);
        newTag24Badge = (TextView) view.findViewById(R.id.newTag24);
        newTag24Badge.setVisibility(View.GONE);
        newTag25Badge = (TextView) view.findViewById(R.id.newTag25);
        newTag25Badge.setVisibility(View.GONE);
        newTag26Badge = (TextView) view.findViewById(R.id.newTag26);
        newTag26Badge.setVisibility(View.GONE);
        newTag27Badge = (TextView) view.findViewById(R.id.newTag27);
        newTag27Badge.setVisibility(View.GONE);
        newTag28Badge = (TextView) view.findViewById(R.id.newTag28);
        newTag28Badge.setVisibility(View.GONE);

        // Every cell label uses AppState.labelTypeface; the text itself is set later by
        // bindMenuItem.
        menu1Label = (TextView) view.findViewById(R.id.lblmenu1);
        menu1Label.setTypeface(AppState.labelTypeface);
        menu2Label = (TextView) view.findViewById(R.id.lblmenu2);
        menu2Label.setTypeface(AppState.labelTypeface);
        menu3Label = (TextView) view.findViewById(R.id.lblmenu3);
        menu3Label.setTypeface(AppState.labelTypeface);
        menu4Label = (TextView) view.findViewById(R.id.lblmenu4);
        menu4Label.setTypeface(AppState.labelTypeface);
        menu5Label = (TextView) view.findViewById(R.id.lblmenu5);
        menu5Label.setTypeface(AppState.labelTypeface);
        menu6Label = (TextView) view.findViewById(R.id.lblmenu6);
        menu6Label.setTypeface(AppState.labelTypeface);
        menu7Label = (TextView) view.findViewById(R.id.lblmenu7);
        menu7Label.setTypeface(AppState.labelTypeface);
        menu8Label = (TextView) view.findViewById(R.id.lblmenu8);
        menu8Label.setTypeface(AppState.labelTypeface);
        menu9Label = (TextView) view.findViewById(R.id.lblmenu9);
        menu9Label.setTypeface(AppState.labelTypeface);
        menu10Label = (TextView) view.findViewById(R.id.lblmenu10);
        menu10Label.setTypeface(AppState.labelTypeface);
        menu11Label = (TextView) view.findViewById(R.id.lblmenu11);
        menu11Label.setTypeface(AppState.labelTypeface);
        menu12Label = (TextView) view.findViewById(R.id.lblmenu12);
        menu12Label.setTypeface(AppState.labelTypeface);
        menu13Label = (TextView) view.findViewById(R.id.lblmenu13);
        menu13Label.setTypeface(AppState.labelTypeface);
        menu14Label = (TextView) view.findViewById(R.id.lblmenu14);
        menu14Label.setTypeface(AppState.labelTypeface);
        menu15Label = (TextView) view.findViewById(R.id.lblmenu15);
        menu15Label.setTypeface(AppState.labelTypeface);
        menu16Label = (TextView) view.findViewById(R.id.lblmenu16);
        menu16Label.setTypeface(AppState.labelTypeface);
        menu17Label = (TextView) view.findViewById(R.id.lblmenu17);
        menu17Label.setTypeface(AppState.labelTypeface);
        menu18Label = (TextView) view.findViewById(R.id.lblmenu18);
        menu18Label.setTypeface(AppState.labelTypeface);
        menu19Label = (TextView) view.findViewById(R.id.lblmenu19);
        menu19Label.setTypeface(AppState.labelTypeface);
        menu20Label = (TextView) view.findViewById(R.id.lblmenu20);
        menu20Label.setTypeface(AppState.labelTypeface);
        menu21Label = (TextView) view.findViewById(R.id.lblmenu21);
        menu21Label.setTypeface(AppState.labelTypeface);
        menu22Label = (TextView) view.findViewById(R.id.lblmenu22);
        menu22Label.setTypeface(AppState.labelTypeface);
        menu23Label = (TextView) view.findViewById(R.id.lblmenu23);
        menu23Label.setTypeface(AppState.labelTypeface);
        menu24Label = (TextView) view.findViewById(R.id.lblmenu24);
        menu24Label.setTypeface(AppState.labelTypeface);
        menu25Label = (TextView) view.findViewById(R.id.lblmenu25);
        menu25Label.setTypeface(AppState.labelTypeface);
        menu26Label = (TextView) view.findViewById(R.id.lblmenu26);
        menu26Label.setTypeface(AppState.labelTypeface);
        menu27Label = (TextView) view.findViewById(R.id.lblmenu27);
        menu27Label.setTypeface(AppState.labelTypeface);
        menu28Label = (TextView) view.findViewById(R.id.lblmenu28);
        menu28Label.setTypeface(AppState.labelTypeface);

        // Icons are only looked up here; bindMenuItem picks their drawables once the category
        // reply arrives.
        menu1Icon = (ImageView) view.findViewById(R.id.imgmenu1);
        menu2Icon = (ImageView) view.findViewById(R.id.imgmenu2);
        menu3Icon = (ImageView) view.findViewById(R.id.imgmenu3);
        menu4Icon = (ImageView) view.findViewById(R.id.imgmenu4);
        menu5Icon = (ImageView) view.findViewById(R.id.imgmenu5);
        menu6Icon = (ImageView) view.findViewById(R.id.imgmenu6);
        menu7Icon = (ImageView) view.findViewById(R.id.imgmenu7);
        menu8Icon = (ImageView) view.findViewById(R.id.imgmenu8);
        menu9Icon = (ImageView) view.findViewById(R.id.imgmenu9);
        menu10Icon = (ImageView) view.findViewById(R.id.imgmenu10);
        menu11Icon = (ImageView) view.findViewById(R.id.imgmenu11);
        menu12Icon = (ImageView) view.findViewById(R.id.imgmenu12);
        menu13Icon = (ImageView) view.findViewById(R.id.imgmenu13);
        menu14Icon = (ImageView) view.findViewById(R.id.imgmenu14);
        menu15Icon = (ImageView) view.findViewById(R.id.imgmenu15);
        menu16Icon = (ImageView) view.findViewById(R.id.imgmenu16);
        menu17Icon = (ImageView) view.findViewById(R.id.imgmenu17);
        menu18Icon = (ImageView) view.findViewById(R.id.imgmenu18);
        menu19Icon = (ImageView) view.findViewById(R.id.imgmenu19);
        menu20Icon = (ImageView) view.findViewById(R.id.imgmenu20);
        menu21Icon = (ImageView) view.findViewById(R.id.imgmenu21);
        menu22Icon = (ImageView) view.findViewById(R.id.imgmenu22);
        menu23Icon = (ImageView) view.findViewById(R.id.imgmenu23);
        menu24Icon = (ImageView) view.findViewById(R.id.imgmenu24);
        menu25Icon = (ImageView) view.findViewById(R.id.imgmenu25);
        menu26Icon = (ImageView) view.findViewById(R.id.imgmenu26);
        menu27Icon = (ImageView) view.findViewById(R.id.imgmenu27);
        menu28Icon = (ImageView) view.findViewById(R.id.imgmenu28);

        // Section containers for dynamic visibility
        menuSection1 = (LinearLayout) view.findViewById(R.id.menuSection1);
        menuSection2 = (LinearLayout) view.findViewById(R.id.menuSection2);
        menuSection3 = (LinearLayout) view.findViewById(R.id.menuSection3);
        menuSection3 = (LinearLayout) view.findViewById(R.id.menuSection3);
        // Sections 5, 6 and 7 start hidden, and bindCategories reveals each one only when it binds
        // the 17th, 21st or 25th category. Sections 1 to 3 are only looked up here.
        menuSection5 = (LinearLayout) view.findViewById(R.id.menuSection5);
        menuSection5.setVisibility(View.GONE);
        menuSection6 = (LinearLayout) view.findViewById(R.id.menuSection6);
        menuSection6.setVisibility(View.GONE);
        menuSection7 = (LinearLayout) view.findViewById(R.id.menuSection7);
        menuSection7.setVisibility(View.GONE);

        // The biller list comes from data already held by ServiceDataStore, not from a request
        // made here. Each SERVLIST entry becomes one ServiceDataStore, and setName or setCode is
        // skipped when its key is absent.
        JSONObject jsobj = (JSONObject) ServiceDataStore.getServiceData();
        JSONArray jsarr = (JSONArray) jsobj.get("SERVLIST");
        // A missing or empty SERVLIST leaves services empty, so no search can ever match.
        if (null != jsarr && jsarr.size() > 0) {
            for (Object entryobj : jsarr) {
                JSONObject tjson = (JSONObject) entryobj;
                ServiceDataStore data = new ServiceDataStore();
                if (tjson.containsKey("BILLS_SERVICE_NAME")) {
                    data.setName(tjson.get("BILLS_SERVICE_NAME").toString());
                }
                if (tjson.containsKey("BILLS_SERVICE_CODE")) {
                    data.setCode(tjson.get("BILLS_SERVICE_CODE").toString());
                }
                services.add(data);
            }
        }

        servicesList = (RecyclerView) view.findViewById(R.id.recycleView);
        // The list starts hidden with the full list as its adapter; only a search of two or more
        // characters that finds something makes it visible.
        servicesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        servicesList.setLayoutManager(layoutManager);
        adapter = new BillerAdapter(services, callback, getActivity());
        servicesList.setAdapter(adapter);
        servicesList.setVisibility(View.GONE);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The query is lowercased and compared against a lowercased copy of each
                    // entry, so matching ignores case.
                    String query = searchField.getText().toString().toLowerCase();
                    // With fewer than two characters the full list goes back into the adapter but
                    // stays hidden, so clearing the box hides all results.
                    if (query.length() >= 2) {
                        ArrayList<ServiceDataStore> filterServices = new ArrayList<ServiceDataStore>();
                        for (int i = 0; i < services.size(); i++) {
                            ServiceDataStore data = services.get(i);
                            // Name and code are joined with a space and searched as one text. For
                            // name "Electricity Board", code "EB01" and query "eb", the text is
                            // "electricity board eb01", indexOf gives 18, and the entry is kept.
                            String search = (data.getName() + " " + data.getCode()).toLowerCase();
                            int posi = search.indexOf(query);
                            if (posi > -1) {
                                filterServices.add(data);
                            }
                        }
                        // An empty result hides the list rather than showing an empty one.
                        if (filterServices.size() > 0) {
                            servicesList.setVisibility(View.VISIBLE);
                        } else {
                            servicesList.setVisibility(View.GONE);
                        }
                        // A new adapter is built on every keystroke that reaches here, so row
                        // positions and tags always index the filtered list being shown.
                        adapter = new BillerAdapter(filterServices, callback, getActivity());
                        servicesList.setAdapter(adapter);
                    } else {
                        adapter = new BillerAdapter(services, callback, getActivity());
                        servicesList.setAdapter(adapter);
                        servicesList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure while filtering is only recorded; the list keeps whatever
                    // adapter and visibility it had before.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // The category request is sent every time the view is created. The reply arrives through
        // onServiceResponse.
        fetchCategories("billdeskMainServicesCust");
    }

    // ---- Service callback handlers ----

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject params) {
        // Only the category request gets these parameters. Any other method name returns params
        // unchanged.
        if (methodName.equalsIgnoreCase("billdeskMainServicesCust")) {
            // The params object passed in is changed in place and the same object is returned.
            params.put("SET_CATEGORY", "0");
            params.put("REG_REQD", "0");
            params.put("BILLS_TYPE", "");
        }
        return params;
    }

    @Override
    public void handleOtpAction(String methodName) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accounts) {
    }

    @Override
    public void onServiceResponse(String methodName, JSONObject jsonObject) {
        // When AppState.isLoggedIn() is false, every response is ignored and handleInvalidState runs
        // instead.
        if (AppState.isLoggedIn()) {
            if (methodName.equalsIgnoreCase("billdeskMainServicesCust")) {
                // hasError() and getErrorMessage() are called without arguments, so the error
                // state they read is held outside this method, not taken from jsonObject.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Binding changes views, which Android allows only on the UI thread, so
                    // parsing and binding are posted there.
                    getActivity().runOnUiThread(() -> handleCategoriesResponse(jsonObject));
                }
            }
        } else {
            // Without a login, the session-expired message is shown for any method name, including
            // ones this screen never sent.
            showSessionExpiredOnUi();
        }
    }

    private void handleCategoriesResponse(JSONObject response) {
        // Parsing and binding happen together; there is no separate step between storing CATLIST
        // and filling the cells.
        parseCategories(response);
    }

    @Override
    public void onAction(String methodName, String params) {
        // The action name is compared ignoring case; any other action is dropped without effect.
        if (methodName.equalsIgnoreCase("SELECT_BILLER")) {
            // The bar is escaped because split takes a regular expression, where a bare "|" means
            // alternation. For the payload "Water Dept|WD7", arr[0] is "Water Dept" and arr[1] is
            // "WD7".
            String[] arr = params.split("\\|");
            // These are cleared after the launch, so a later tap on a category cell sends no
            // name or code along with the category.
            billName = arr[0];
            billCode = arr[1];
            Intent bintent = new Intent(getActivity(), PostLanding.class);
            bintent.putExtra("OPEN", "ADD_BILLER");
            bintent.putExtra("TITLE", getResources().getString(R.string.addbill_title));
            bintent.putExtra("BILL_NAME", arr[0]);
            bintent.putExtra("BILL_CODE", arr[1]);
            // The search path sends an empty category, while the menu path in openAddBiller sends
            // the category and empty name and code.
            bintent.putExtra("BILL_CATEGORY", "");
            // The result comes back to onActivityResult under the same request code as a menu-cell
            // launch, so both paths end the same way.
            startActivityForResult(bintent, AppConstants.REQUEST_ADD_BILLER);
            billName = "";
            billCode = "";
        }
    }

    // ---- Menu helpers & callback ----

    public final void openAddBiller(String category) {
        // Builds the same intent as the search path in onAction, with the category filled in and
        // billName and billCode, which are empty outside onAction.
        Intent bintent = new Intent(getActivity(), PostLanding.class);
        bintent.putExtra("OPEN", "ADD_BILLER");
        bintent.putExtra("TITLE", getResources().getString(R.string.addbill_title));
        bintent.putExtra("BILL_NAME", billName);
        bintent.putExtra("BILL_CODE", billCode);
        bintent.putExtra("BILL_CATEGORY", category);
        startActivityForResult(bintent, AppConstants.REQUEST_ADD_BILLER);
    }

    /**
     * The method name comes back in onServiceResponse and addRequestParams.
     */
    public final void fetchCategories(String methodName) {
        // requestService is inherited from BankingBaseFragment; its reply comes back through
        // onServiceResponse.
        requestService(methodName);
    }

    public final void parseCategories(JSONObject response) {
        try {
            // A missing CATLIST leaves categories null and bindCategories then does nothing; a
            // value that is not a JSONArray fails the cast and is only recorded. In both cases the
            // previous categories value is not kept.
            categories = (JSONArray) response.get("CATLIST");
            bindCategories(categories);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Walks categories counting from 1 and stops at the match. For index 3 it returns the third
     * entry's CAT_NAME, and an index past the end returns "". It relies on categories having been
     * set by parseCategories.
     */
    public final String getCategoryName(int index) {
        int iter = 1;
        String label = "";
        for (Object jsobj : categories) {
            JSONObject tjson = (JSONObject) jsobj;
            if (index == iter) {
                label = tjson.get("CAT_NAME").toString();
                // The name "Mobile Prepaid", in any case, is handed on to openAddBiller as "Mobile
                // Postpaid"; every other name is returned as stored.
                if (label.equalsIgnoreCase("Mobile Prepaid")) {
                    label = "Mobile Postpaid";
                }
                break;
            }
            iter++;
        }
        return label;
    }

    // Shows a menu cell and sets its label and icon for the given category
    public void bindMenuItem(LinearLayout menu, String category, ImageView icon, TextView label) {
        // Any failure, such as a missing resource, is recorded and leaves the cell visible with
        // whatever label and icon it already had.
        try {
            menu.setVisibility(View.VISIBLE);
            int resid = 0;
            // "Mobile Prepaid" in any case takes the R.string.mobile label, and the name lookup
            // below is skipped for it.
            if (category.equalsIgnoreCase("Mobile Prepaid")) {
                label.setText(getResources().getString(R.string.mobile));
            } else {
                // The string resource name is the category lowercased with spaces removed, so "Gas
                // Cylinder" looks up "gascylinder". getIdentifier returns 0 when no such resource
                // exists, which falls back to the raw category text.
                resid = getResources().getIdentifier(category.toLowerCase().replace(" ", ""), "string", getActivity().getPackageName());
                if (resid > 0) {
                    // Line breaks inside the resource text are turned into spaces so the label
                    // reads as one line.
                    label.setText(getResources().getString(resid).replace("\n", " "));
                } else {
                    label.setText(category);
                }
            }
            // The icon name uses underscores instead of removing spaces, so "Gas Cylinder" looks
            // for drawable ic_gas_cylinder; when none is found the cell gets ic_subscription.
            String file = category.toLowerCase().replace(" ", "_");
            int resIcon = getContext().getResources().getIdentifier("drawable/ic_" + file, "drawable", getContext().getPackageName());
            if (resIcon > 0) {
                icon.setImageDrawable(getContext().getResources().getDrawable((resIcon)));
            } else {
                icon.setImageDrawable(getContext().getResources().getDrawable((R.drawable.ic_subscription)));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Sets the text and icon of the menu cells, in order, from the category list
    public void bindCategories(JSONArray categories) {
        // Entries are bound strictly in list order, one per cell, with ncnt starting at 1. With 18
        // entries, cells 1 to 18 are bound, section 5 is shown, and cells 19 to 28 and sections 6
        // and 7 are left as they were. Entries past the 28th are read but bound nowhere.
        if (categories != null && categories.size() > 0) {
            int ncnt = 1;
            for (Object catobj : categories) {
                JSONObject tjson = (JSONObject) catobj;
                // Each entry must carry CAT_NAME; one without it throws out of this loop, and
                // parseCategories only records that.
                String category = tjson.get("CAT_NAME").toString();
                if (ncnt == 1) {
                    bindMenuItem(menu1Layout, category, menu1Icon, menu1Label);
                } else if (ncnt == 2) {
                    bindMenuItem(menu2Layout, category, menu2Icon, menu2Label);
                } else if (ncnt == 3) {
                    bindMenuItem(menu3Layout, category, menu3Icon, menu3Label);
                } else if (ncnt == 4) {
                    bindMenuItem(menu4Layout, category, menu4Icon, menu4Label);
                } else if (ncnt == 5) {
                    bindMenuItem(menu5Layout, category, menu5Icon, menu5Label);
                } else if (ncnt == 6) {
                    bindMenuItem(menu6Layout, category, menu6Icon, menu6Label);
                } else if (ncnt == 7) {
                    bindMenuItem(menu7Layout, category, menu7Icon, menu7Label);
                } else if (ncnt == 8) {
                    bindMenuItem(menu8Layout, category, menu8Icon, menu8Label);
                } else if (ncnt == 9) {
                    bindMenuItem(menu9Layout, category, menu9Icon, menu9Label);
                } else if (ncnt == 10) {
                    bindMenuItem(menu10Layout, category, menu10Icon, menu10Label);
                } else if (ncnt == 11) {
                    bindMenuItem(menu11Layout, category, menu11Icon, menu11Label);
                } else if (ncnt == 12) {
                    bindMenuItem(menu12Layout, category, menu12Icon, menu12Label);
                } else if (ncnt == 13) {
                    bindMenuItem(menu13Layout, category, menu13Icon, menu13Label);
                } else if (ncnt == 14) {
                    bindMenuItem(menu14Layout, category, menu14Icon, menu14Label);
                } else if (ncnt == 15) {
                    bindMenuItem(menu15Layout, category, menu15Icon, menu15Label);
                } else if (ncnt == 16) {
                    bindMenuItem(menu16Layout, category, menu16Icon, menu16Label);
                } else if (ncnt == 17) {
                    // The 17th category is the first one in section 5, so that section is shown
                    // before its first cell is bound; the 21st and 25th do the same for sections 6
                    // and 7.
                    menuSection5.setVisibility(View.VISIBLE);
                    bindMenuItem(menu17Layout, category, menu17Icon, menu17Label);
                } else if (ncnt == 18) {
                    bindMenuItem(menu18Layout, category, menu18Icon, menu18Label);
                } else if (ncnt == 19) {
                    bindMenuItem(menu19Layout, category, menu19Icon, menu19Label);
                } else if (ncnt == 20) {
                    bindMenuItem(menu20Layout, category, menu20Icon, menu20Label);
                } else if (ncnt == 21) {
                    menuSection6.setVisibility(View.VISIBLE);
                    bindMenuItem(menu21Layout, category, menu21Icon, menu21Label);
                } else if (ncnt == 22) {
                    bindMenuItem(menu22Layout, category, menu22Icon, menu22Label);
                } else if (ncnt == 23) {
                    bindMenuItem(menu23Layout, category, menu23Icon, menu23Label);
                } else if (ncnt == 24) {
                    bindMenuItem(menu24Layout, category, menu24Icon, menu24Label);
                } else if (ncnt == 25) {
                    menuSection7.setVisibility(View.VISIBLE);
                    bindMenuItem(menu25Layout, category, menu25Icon, menu25Label);
                } else if (ncnt == 26) {
                    bindMenuItem(menu26Layout, category, menu26Icon, menu26Label);
                } else if (ncnt == 27) {
                    bindMenuItem(menu27Layout, category, menu27Icon, menu27Label);
                } else if (ncnt == 28) {
                    bindMenuItem(menu28Layout, category, menu28Icon, menu28Label);
                }
                // The counter grows even past 28, which is why entries after the 28th simply match
                // no branch.
                ncnt++;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for this request counts. The flags (the bill poll's and the
        // biller list's reload) are set before the host activity finishes so they can be read
        // after this screen closes.
        if (requestCode == AppConstants.REQUEST_ADD_BILLER && resultCode == Activity.RESULT_OK) {
            // These run only after a successful add, so a cancelled or failed add-biller screen
            // leaves this screen open and both flags unchanged.
            AppState.dueBillsRequestPending = true;
            AppState.refreshBillers = true;
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Cell n always asks for category n, the same position bindCategories used for that cell,
        // so the label a user taps and the category sent agree as long as categories has not
        // changed since binding.
        switch (v.getId()) {
            case R.id.menu1Layout:
                openAddBiller(getCategoryName(1));
                break;
            case R.id.menu2Layout:
                openAddBiller(getCategoryName(2));
                break;
            case R.id.menu3Layout:
                openAddBiller(getCategoryName(3));
                break;
            case R.id.menu4Layout:
                openAddBiller(getCategoryName(4));
                break;
            case R.id.menu5Layout:
                openAddBiller(getCategoryName(5));
                break;
            case R.id.menu6Layout:
                openAddBiller(getCategoryName(6));
                break;
            case R.id.menu7Layout:
                openAddBiller(getCategoryName(7));
                break;
            case R.id.menu8Layout:
                openAddBiller(getCategoryName(8));
                break;
            case R.id.menu9Layout:
                openAddBiller(getCategoryName(9));
                break;
            case R.id.menu10Layout:
                openAddBiller(getCategoryName(10));
                break;
            case R.id.menu11Layout:
                openAddBiller(getCategoryName(11));
                break;
            case R.id.menu12Layout:
                openAddBiller(getCategoryName(12));
                break;
            case R.id.menu13Layout:
                openAddBiller(getCategoryName(13));
                break;
            case R.id.menu14Layout:
                openAddBiller(getCategoryName(14));
                break;
            case R.id.menu15Layout:
                openAddBiller(getCategoryName(15));
                break;
            case R.id.menu16Layout:
                openAddBiller(getCategoryName(16));
                break;
            case R.id.menu17Layout:
                openAddBiller(getCategoryName(17));
                break;
            case R.id.menu18Layout:
                openAddBiller(getCategoryName(18));
                break;
            case R.id.menu19Layout:
                openAddBiller(getCategoryName(19));
                break;
            case R.id.menu20Layout:
                openAddBiller(getCategoryName(20));
                break;
            case R.id.menu21Layout:
                openAddBiller(getCategoryName(21));
                break;
            case R.id.menu22Layout:
                openAddBiller(getCategoryName(22));
                break;
            case R.id.menu23Layout:
                openAddBiller(getCategoryName(23));
                break;
            case R.id.menu24Layout:
                openAddBiller(getCategoryName(24));
                break;
            case R.id.menu25Layout:
                openAddBiller(getCategoryName(25));
                break;
            case R.id.menu26Layout:
                openAddBiller(getCategoryName(26));
                break;
            case R.id.menu27Layout:
                openAddBiller(getCategoryName(27));
                break;
            case R.id.menu28Layout:
                openAddBiller(getCategoryName(28));
                break;
        }
    }

    /**
     * Stores the list it is given, which is either the full services list or a filtered one, and
     * every position it uses indexes that same list.
     */
    public static class BillerAdapter extends RecyclerView.Adapter<BillerAdapter.BillerViewHolder> {
        public final List<ServiceDataStore> services;
        public ServiceCallback callback;
        public Context context;

        public BillerAdapter(List<ServiceDataStore> services, ServiceCallback callback, Context context) {
            this.services = services;
            this.callback = callback;
            this.context = context;
        }

        private void onItemClick(View v) {
            // The row's position was stored as the tag in onBindViewHolder, so the tapped row is
            // found without asking the RecyclerView.
            int pos = (int) v.getTag();
            // Taps are passed on only while BankingBaseFragment.isClickAllowed() returns true.
            if (BankingBaseFragment.isClickAllowed()) {
                // The payload is name and code joined by "|", which onAction splits back into its
                // two parts.
                callback.onAction("SELECT_BILLER", services.get(pos).getName() + "|" + services.get(pos).getCode());
            }
        }

        /**
         * Holds one row's views so they are looked up once per inflated row, not on every bind.
         */
        public static class BillerViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView name;
            public LinearLayout layout;

            public BillerViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.billerIcon);
                name = (TextView) itemView.findViewById(R.id.billerName);
                layout = (LinearLayout) itemView.findViewById(R.id.billerLayout);
            }
        }

        @Override
        public BillerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use lc_biller_selection_sub and are not attached to the parent here; the
            // RecyclerView attaches them itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_biller_selection_sub, parent,
                    false);
            return new BillerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BillerViewHolder holder, int position) {
            // The row icon is always hidden in this list; only the name is shown.
            holder.icon.setVisibility(View.GONE);
            holder.name.setTypeface(AppState.typefaceText);
            holder.name.setText(services.get(position).getName());
            // The tag and listener are set on every bind because rows are reused, and a reused row
            // must carry its new position, not the old one.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(v -> onItemClick(v));
        }

        @Override
        public int getItemCount() {
            // The count follows the list given to this adapter, so a filtered adapter reports only
            // the matches.
            return services.size();
        }
    }
}

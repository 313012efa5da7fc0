/*
 * Shows nearby ATMs and branches in two tabs. Creating the view asks for the coarse and fine
 * location permissions. Once they are granted, a GPS-enable event is posted and the A list is
 * requested. A successful A response is parsed and triggers the B request. A successful B response
 * is parsed and then builds the tabs on the UI thread. Both parsed lists are kept in static
 * fields, and addRequestParams supplies the request fields for each step.
 */
package com.jalnolin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PreServiceLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NearbyLocatorFragment extends BankingBaseFragment implements View.OnClickListener {

    /**
     * Static, so these lists outlive this fragment; onServiceResponse only appends to them, one entry
     * per MAPLIST element.
     */
    public static ArrayList<MapLocation> branchLocations = new ArrayList<>();
    /**
     * onServiceResponse clears the matching list before parsing each response, so a new response
     * replaces the previous entries instead of adding to them.
     */
    public static ArrayList<MapLocation> atmLocations = new ArrayList<>();
    public View rootView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;


    /**
     * The ATM tab comes first with TYPE A and the branch tab second with TYPE B, matching the
     * REQ_TYPE values in addRequestParams. This touches views, so it runs on the UI thread.
     */
    private void setupTabs() {

        // Each call builds a new adapter, which replaces any adapter already set on viewPager.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        Fragment atmFragment = new LocatorListFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", "A");
        atmFragment.setArguments(args);
        pagerAdapter.addFragment(atmFragment,  getResources().getString(R.string.atm_locator));


        Fragment branchFragment = new LocatorListFragment();
        Bundle args2 = new Bundle();
        args2.putString("TYPE", "B");
        branchFragment.setArguments(args2);
        pagerAdapter.addFragment(branchFragment, getResources().getString(R.string.branch_locator));

        viewPager.setAdapter(pagerAdapter);
        // viewPager and tabLayout are assigned in requestLocationPermission; if that lookup threw,
        // they are still null here.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onAccountChanged(HashMap<String, String> data) {

    }

    @Override public void onClick(View v) {
        // Only the contact view is handled. It opens PreServiceLanding with extras that name the
        // page to open and its title.
        if (v.getId() == R.id.contact) {
            Intent i = new Intent(getActivity(), PreServiceLanding.class);
            i.putExtra("OPEN", "CONTACT_US");
            i.putExtra("TITLE", getResources().getString(R.string.contact_us));
            startActivity(i);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    public final void requestLocationPermission() {

        try {

            // The views are looked up before the permission request because the grant path ends in
            // setupTabs, which uses them.
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);


            // Both location permissions are requested in one call. The grant results come back
            // through onRequestPermissionsResult, which forwards them to PermissionManager.
            PermissionManager.getInstance().requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new PermissionRequestHandler(){

                @Override
                public void onPermissionDenied(String permission) {

                }

                @Override
                public void onAllGranted() {
                    // PostLanding starts the locator service for a fresh fix.
                    EventBus.getDefault().postSticky(new ServiceRequestEvent("GPS_ENABLE"));
                    // Starts the chain: the A response requests B, and the B response builds the
                    // tabs.
                    fetchLocations("getMapLocationA");
                }
            });

        } catch (Exception e) {
            // Any exception raised during the view lookup or the permission request is recorded
            // and not rethrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void fetchLocations(String req) {
        // req should be getMapLocationA or getMapLocationB; for any other value, addRequestParams
        // adds no fields.
        requestService(req);// make a call to get the data
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nearby_atmbrn, container, false);
        // Runs every time the view is created, so the permission request and the fetch chain
        // restart with each new view.
        requestLocationPermission();


        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the permission names and grant results are forwarded; requestCode is not used.
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }


    @Override
    public JSONObject addRequestParams(String reqType, JSONObject obj) {

        // The match ignores case. The two branches differ only in REQ_TYPE, and any other reqType
        // returns obj unchanged.
        if(reqType.equalsIgnoreCase("getMapLocationA")) {

            obj.put("REQ_TYPE", "A");
            obj.put("METHOD_NAME", "getMapLocation");
            // The coordinates are read from AppState when the request is built.
            obj.put("LATITUDE", AppState.getLatitude());
            obj.put("LONGITUDE", AppState.getLongitude());
        }
        else if(reqType.equalsIgnoreCase("getMapLocationB")) {
            obj.put("REQ_TYPE", "B");
            obj.put("METHOD_NAME", "getMapLocation");
            obj.put("LATITUDE", AppState.getLatitude());
            obj.put("LONGITUDE", AppState.getLongitude());

        }
        return obj;
    }

    @Override
    public void onServiceResponse(String reqType, JSONObject response) {

        if (reqType.equalsIgnoreCase("getMapLocationA")) {

            // On error the chain stops here: B is not requested and the tabs are not built.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
            else {
                MapLocation st;

                // If MAPLIST is missing or empty, atmLocations stays empty after the clear, but
                // the B request still follows.
                JSONArray subArray = (JSONArray) response.get("MAPLIST");
                atmLocations.clear();
                if (subArray != null && subArray.size() > 0)
                {
                    Iterator itr2 = subArray.iterator();
                    while (itr2.hasNext())
                    {
                        JSONObject innerObj;
                        // Each MAPLIST element must be a JSONObject, or this cast throws
                        // ClassCastException. Keys other than the six checked below are ignored. A
                        // listed key whose value is null makes toString throw
                        // NullPointerException.
                        Iterator<String> iter2 = (innerObj = (JSONObject) itr2.next()).keySet().iterator();
                        // A new MapLocation is made for each element, so any field the element
                        // lacks keeps MapLocation's default.
                        st = new MapLocation();
                        while (iter2.hasNext())
                        {
                            String key = iter2.next();
                            if(key.equals("brnCode"))
                                st.setBranchCode(innerObj.get(key).toString());

                            if(key.equals("addr2"))
                                st.setAddress2(innerObj.get(key).toString());

                            if(key.equals("distance"))
                                st.setDistance(innerObj.get(key).toString());


                            if(key.equals("addr1"))
                                st.setAddress1(innerObj.get(key).toString());


                            if(key.equals("latitude"))
                                st.setLatitude(innerObj.get(key).toString());


                            if(key.equals("longitude"))
                                st.setLongitude(innerObj.get(key).toString());

                        }
                        // The entry is added even when none of the known keys matched.
                        atmLocations.add(st);
                    }
                }

                // B is requested only after A succeeds, so a failed A response leaves both tabs
                // unbuilt.
                fetchLocations("getMapLocationB");

            }
        }
        else if (reqType.equalsIgnoreCase("getMapLocationB"))
        {
            if (hasError())
            {
                showErrorOnUi(getErrorMessage());
            }
            else
            {
                MapLocation st;



                JSONArray subArray = (JSONArray) response.get("MAPLIST");
                // Parsing here matches the A branch, but the entries go into branchLocations.
                branchLocations.clear();

                if (subArray != null && subArray.size() > 0)
                {
                    Iterator itr2 = subArray.iterator();
                    while (itr2.hasNext())
                    {
                        JSONObject innerObj;
                        Iterator<String> iter2 = (innerObj = (JSONObject) itr2.next()).keySet().iterator();
                        st = new MapLocation();
                        while (iter2.hasNext())
                        {
                            String key = iter2.next();
                            if(key.equals("brnCode"))
                                st.setBranchCode(innerObj.get(key).toString());

                            if(key.equals("addr2"))
                                st.setAddress2(innerObj.get(key).toString());

                            if(key.equals("distance"))
                                st.setDistance(innerObj.get(key).toString());


                            if(key.equals("addr1"))
                                st.setAddress1(innerObj.get(key).toString());


                            if(key.equals("latitude"))
                                st.setLatitude(innerObj.get(key).toString());


                            if(key.equals("longitude"))
                                st.setLongitude(innerObj.get(key).toString());


                        }
                        branchLocations.add(st);
                    }
                }
                // If the fragment is no longer attached, getActivity() returns null and this call
                // throws NullPointerException.
                getActivity().runOnUiThread(() -> {
                    setupTabs();
                });

            }
        }
    }

    @Override
    public void handleOtpAction(String data)
    {

    }


    @Override
    public void onResume()
    {
        super.onResume();
    }



}

/*
 * Loads the customer's lockers and shows them in two tabs. onViewCreated finds the pager and tab
 * views, builds the adapter and requests getMyLockers. onServiceResponse stores the branch list in
 * AppState and turns each entry of custLockers into a LockerItem. On the UI thread it then adds an
 * availability tab and an applied tab, both given the same list, and binds the tabs to the pager.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LockerDetailsFragment2 extends BankingBaseFragment {
    public TabLayout tabLayout;
    public FragmentTabAdapter tabAdapter;
    public ViewPager viewPager;
    /**
     * Filled only from the getMyLockers response and passed to both tabs under the same key.
     */
    public ArrayList<LockerItem> appliedLockers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_locker_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        // Built on the child fragment manager.
        tabAdapter = new FragmentTabAdapter(getChildFragmentManager());
        // Cleared before the request so that a repeat view creation does not stack lockers on top
        // of an earlier response's.
        appliedLockers.clear();
        loadLockers("getMyLockers");
    }

    public final void loadLockers(String service) {
        // Only sends the request; addRequestParams adds nothing to it.
        requestService(service);
    }

    @Override
    public void handleOtpAction(String otp) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {

    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject obj) {
        // Returns the request body unchanged for every service code.
        return obj;
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject responseJSON) {
        // The catch covers only the work done before posting. An exception inside the posted
        // Runnable happens later on the UI thread, outside it.
        try {
            if (!(AppState.isSessionActive())) {
                showSessionExpiredOnUi();
                return;
            }
            if (serviceCode.equals("getMyLockers")) {
                // Even on an error, brnCity is stored and the tabs are still built below, only
                // with no lockers.
                if (hasError()) {
                    if (responseJSON.containsKey("brnCity"))
                        AppState.branches = (JSONArray) responseJSON.get("brnCity");
                } else {
                    if (responseJSON.containsKey("brnCity"))
                        AppState.branches = (JSONArray) responseJSON.get("brnCity");
                    if (responseJSON.containsKey("custLockers")) {
                        JSONArray custLockers = (JSONArray) responseJSON.get("custLockers");
                        // A null or empty custLockers array adds nothing, and each element must be
                        // a JSONObject or the cast throws.
                        if (custLockers != null && custLockers.size() > 0) {
                            Iterator it = custLockers.iterator();
                            while (it.hasNext()) {
                                JSONObject locker = (JSONObject) it.next();
                                LockerItem lockerItem = new LockerItem();
                                // Each key is copied only when present; a key that is present but
                                // holds JSON null makes toString throw and stops the loop.
                                if (locker.containsKey("lockerNo"))
                                    lockerItem.setBenName(locker.get("lockerNo").toString());
                                if (locker.containsKey("lockerRentDue"))
                                    lockerItem.setConsumerCode(locker.get("lockerRentDue").toString());
                                if (locker.containsKey("lockerRentDueDate"))
                                    lockerItem.setPddName(locker.get("lockerRentDueDate").toString());
                                if (locker.containsKey("lockerSize"))
                                    lockerItem.setServiceCode(locker.get("lockerSize").toString());
                                if (locker.containsKey("lockerVisit"))
                                    lockerItem.setBeneficiaryCode(locker.get("lockerVisit").toString());
                                if (locker.containsKey("lockerSolid"))
                                    lockerItem.setBenAlias(locker.get("lockerSolid").toString());
                                appliedLockers.add(lockerItem);
                            }
                        }
                    }
                }
                // getActivity must still return an activity here, or the NullPointerException ends
                // handling in the catch below.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // Both tabs get the very same Bundle, so they read the same
                        // applied-lockers list.
                        bundle.putSerializable("APPLIED_LOCKERS", appliedLockers);
                        Fragment availabilityTab = new LockerDetailsFragment();
                        availabilityTab.setArguments(bundle);
                        tabAdapter.addFragment(availabilityTab, getResources().getString(R.string.locker_avalability));
                        Fragment appliedTab = new AppliedLockersFragment();
                        appliedTab.setArguments(bundle);
                        tabAdapter.addFragment(appliedTab, getResources().getString(R.string.locker_applied));
                        // The adapter is set only after both fragments are added, and
                        // setupWithViewPager then creates one tab per adapter page.
                        viewPager.setAdapter(tabAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }
}

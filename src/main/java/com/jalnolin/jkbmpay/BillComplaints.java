/*
 * Shows a complaints screen with three tabs, built after two chained service calls. onCreate sets
 * the header image and the pager, then starts the complaint history request. onServiceResponse
 * turns the history response's DUELIST into FieldBag entries in the complaints list and then
 * requests "GetReason", even when the history call failed. Only a successful GetReason response
 * builds the tabs, on the UI thread, handing that response and the collected history to every
 * fragment. An exception in these steps is recorded to Crashlytics and the flow stops there.
 */
package com.jalnolin.jkbmpay;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.ComplaintsFragment;
import com.jalnolin.BillComplaintFragment;
import com.jalnolin.FieldBag;
import com.jalnolin.SpinnerPageFragment;
import com.jalnolin.TabPagerAdapter;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BillComplaints extends CommonActivity {
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Filled by onServiceResponse before GetReason is requested, then handed to all three
     * fragments as COMPLAINT_HISTORY; entries are only appended, and this class never clears the
     * list.
     */
    public ArrayList<FieldBag> complaints=new ArrayList<>();



    /**
     * Builds one Bundle and gives that same instance to all three fragments, so each sees REFNO
     * (only when the launching intent has it), the GetReason response and the history list. Tabs
     * appear in the order they are added: register, status, history.
     */
    private void showTabs(JSONObject main)
    {
        Bundle arguments=new Bundle();
        if (getIntent().hasExtra("REFNO")) {
            arguments.putString("REFNO",getIntent().getStringExtra("REFNO"));
        }
        // String.valueOf turns the JSONObject into its JSON text, so the fragments receive the
        // response as a string, not as an object.
        arguments.putString("COMPLAINT_DATA",String.valueOf(main));
        ArrayList<FieldBag> fromSearch=complaints;
        arguments.putSerializable("COMPLAINT_HISTORY",fromSearch);
        Fragment registerFragment=new BillComplaintFragment();
        registerFragment.setArguments(arguments);
        pagerAdapter.addFragment(registerFragment,getResources().getString(R.string.register));
        Fragment reasonFragment=new SpinnerPageFragment();
        reasonFragment.setArguments(arguments);
        pagerAdapter.addFragment(reasonFragment,getResources().getString(R.string.status));
        Fragment historyFragment=new ComplaintsFragment();
        historyFragment.setArguments(arguments);
        pagerAdapter.addFragment(historyFragment,getResources().getString(R.string.history));
        // The adapter is attached only after all three fragments are added, and the tab strip is
        // bound to the pager after that.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
    public final void fetchData(String code)
    {
        requestService(code);
    }

    @Override
    public JSONObject addRequestParams(String serviceUid, JSONObject postData) {
        // Only the history request gets extra fields; any other uid, GetReason included, goes out
        // with postData unchanged.
        if (serviceUid.equals("BilldeskRetrieveComplaint")) {
            // complaint history covers the last month up to today
            Calendar calendar = Calendar.getInstance();
            // A fixed en-US locale keeps the digits ASCII whatever the device language is, and
            // both dates share the dd-MM-yyyy pattern.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
            String uptoDate = dateFormat.format(calendar.getTime());
            // Calendar.add steps back one calendar month and clamps the day. For example, day 31
            // becomes day 30 when the previous month has only 30 days.
            calendar.add(Calendar.MONTH, -1);
            String fromDate = dateFormat.format(calendar.getTime());

            postData.put("COMPLAINT_TYPE", "");
            postData.put("SERVICE_CODE", "BILLCOMPHIST");
            postData.put("MOBILE", (AppState.getUserId()));
            postData.put("COMPLAINT_ID", "");
            postData.put("BILLER_ID", "");
            postData.put("FROM_DATE", fromDate);
            postData.put("UPTO_DATE", uptoDate);

        }
        return postData;
    }

    @Override
    public void onServiceResponse(String serviceUid, JSONObject resultData) {
        try {
            // This check runs before either uid branch, so an expired session shows the alert and
            // neither response is processed.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredAlert(BillComplaints.this);
                return;
            }
            if (serviceUid.equals("BilldeskRetrieveComplaint")) {
                // A failed history call still moves on to GetReason, so the tabs can appear with
                // an empty history.
                if (hasError()) {
                    fetchData("GetReason");
                } else {
                    // A missing DUELIST is treated like an empty one: nothing is added and
                    // GetReason is still requested.
                    JSONArray complaintList = (JSONArray) resultData.get("DUELIST");
                    if (complaintList != null) {
                        if (complaintList.size() > 0) {
                            for (Object item : complaintList) {
                                JSONObject complaintObj = (JSONObject) item;
                                FieldBag fieldBag = new FieldBag();

                                // Each JSON key fills a fixed FieldBag slot (complaint_desc into
                                // branch, bbps_ref_no into amount text, complaint_type into date,
                                // and so on). A missing key leaves that slot unset, and anything
                                // reading the history must use the matching getters.
                                if (complaintObj.containsKey("complaint_desc"))
                                    fieldBag.setBranch(complaintObj.get("complaint_desc").toString());

                                if (complaintObj.containsKey("bbps_ref_no"))
                                    fieldBag.setAmountText(complaintObj.get("bbps_ref_no").toString());

                                if (complaintObj.containsKey("complaint_type"))
                                    fieldBag.setDate(complaintObj.get("complaint_type").toString());

                                if (complaintObj.containsKey("disposition"))
                                    fieldBag.setStatus(complaintObj.get("disposition").toString());

                                if (complaintObj.containsKey("complaintid"))
                                    fieldBag.setRemarks(complaintObj.get("complaintid").toString());

                                if (complaintObj.containsKey("complaint_date"))
                                    fieldBag.setCategory(complaintObj.get("complaint_date").toString());

                                if (complaintObj.containsKey("assigned"))
                                    fieldBag.setLabel(complaintObj.get("assigned").toString());

                                if (complaintObj.containsKey("reopen"))
                                    fieldBag.setAccountNumber(complaintObj.get("reopen").toString());

                                complaints.add(fieldBag);
                            }
                        }
                    }
                    fetchData("GetReason");
                }
            } else
            if (serviceUid.equals("GetReason")) {
                if (hasError()) {
                    showErrorAlert(BillComplaints.this, getErrorMessage());
                } else {
                    // Wrapped in runOnUiThread because showTabs creates fragments and touches
                    // views; resultData is captured from this callback.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showTabs(resultData);
                        }
                    });
                }
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ImageView image=findViewById(R.id.imageView);
            try {
                String imageBg = getImageMainPref(context);
                // If the load call throws, the catch below falls back to setting the bundled
                // header drawable as the background.
                Picasso.get().load(imageBg).placeholder(R.drawable.app_topbg).into(image);
            }catch (Exception err) {
                try {
                    image.setBackgroundResource(R.drawable.app_topbg);
                } catch (Exception err2) {
                    FirebaseCrashlytics.getInstance().recordException(err2);
                }
            }
            viewPager = findViewById(R.id.viewPager);
            tabLayout = findViewById(R.id.tabLayout);
            // The adapter must exist before fetchData runs, since showTabs adds fragments to it
            // once GetReason comes back.
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            fetchData("BilldeskRetrieveComplaint");
        } catch (Exception err) {
            FirebaseCrashlytics.getInstance().recordException(err);
        }
    }

}

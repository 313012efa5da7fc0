/*
 * A fragment that shows either the saved payee list or the scheduled transaction list, chosen by
 * the SERVICE_CODE argument. It requests "getPayeeLanding" when its view is created, and again on
 * resume whenever AppState marks the lists stale. The response handler checks the session and any
 * error. It then rebuilds the shared AppState.pendingRequests (payees) and AppState.pendingAlerts
 * (schedules) lists from the response's BENDTLS and SCHEDULE_DTLS arrays. Finally it builds a
 * one-page pager on the UI thread, and the list fragment on that page reads the shared lists.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PayeeContainerFragment extends BankingBaseFragment {

    public TabPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public PayeeListFragment payeeListFragment;
    public ScheduleListFragment scheduleListFragment;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the view lookups and the first request happen in
        // onViewCreated.
        return inflater.inflate(R.layout.lc_payee_list, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The lists are refetched on resume only when the stale flag is set, so returning to this
        // screen otherwise keeps the lists from the last response.
        if (AppState.transactionListsStale) {
            callService("getPayeeLanding");
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);

        // The arguments must contain SERVICE_CODE. "SCHEDULE_LIST", in any letter case, selects
        // the scheduled-transactions tab; any other value selects the payee tab. In both cases the
        // tab strip is hidden, because there is only one page.
        if (getArguments().getString("SERVICE_CODE").equalsIgnoreCase("SCHEDULE_LIST")) {
            TabLayout.Tab scheduledTab = tabLayout.newTab();
            scheduledTab.setText(getResources().getText(R.string.schedule_tran));
            tabLayout.addTab(scheduledTab);
            tabLayout.setVisibility(View.GONE);
        } else {
            TabLayout.Tab payeeTab = tabLayout.newTab();
            payeeTab.setText(getResources().getText(R.string.view_payee));
            tabLayout.addTab(payeeTab);
            tabLayout.setVisibility(View.GONE);
        }

        // Runs each time the view is created, so recreating the view always starts a fresh fetch,
        // whatever the stale flag says.
        callService("getPayeeLanding");

    }


    @Override
    public void onAccountChanged(HashMap<String, String> reloadData) {

    }


    /**
     * serviceId comes back here through addRequestParams and onServiceResponse, which add no parameters.
     */
    public final void callService(String serviceId) {
        // The response comes back asynchronously through onServiceResponse, which rebuilds both
        // lists and the pager.
        requestService(serviceId);
    }


    @Override
    public JSONObject addRequestParams(String serviceId, JSONObject reqParams) {

        // The request is sent with whatever parameters the base class has already put in; none are
        // added here.
        return reqParams;
    }

    @Override
    public void onServiceResponse(String serviceId, JSONObject responseObject) {
        try {

            // The session check comes before the lists are touched, so an expired session keeps
            // the previous lists and shows the expiry message instead.
            if (!AppState.isSessionActive()) {
                showSessionExpiredOnUi();
                return;
            }

            // On an error the handler returns before clearing, so the lists keep their earlier
            // contents.
            if (hasError()) {
                return;
            }

            // The list is cleared before parsing, so a response with no BENDTLS array, or an empty
            // one, leaves an empty payee list rather than stale entries.
            AppState.pendingRequests.clear();
            JSONArray requestsArr = (JSONArray) responseObject.get("BENDTLS");
            if (requestsArr != null && requestsArr.size() > 0) {
                Iterator iter = requestsArr.iterator();
                while (iter.hasNext()) {
                    JSONObject dataObj = (JSONObject) iter.next();
                    Payee p = new Payee();
                    // Each key is copied only when it is present. An absent key leaves that Payee
                    // setter uncalled, so the field keeps the Payee default.
                    if (dataObj.containsKey("FLAG"))
                        p.setId(dataObj.get("FLAG").toString());
                    if (dataObj.containsKey("BENMAST_REMARKS"))
                        p.setExtra(dataObj.get("BENMAST_REMARKS").toString());
                    if (dataObj.containsKey("BENEFICIARY_NAME"))
                        p.setNote(dataObj.get("BENEFICIARY_NAME").toString());
                    if (dataObj.containsKey("BENEFICIARY_IFSC"))
                        p.setSummary(dataObj.get("BENEFICIARY_IFSC").toString());
                    if (dataObj.containsKey("BENMASTDTL_TRANSFER_TYPE"))
                        p.setDetail(dataObj.get("BENMASTDTL_TRANSFER_TYPE").toString());
                    if (dataObj.containsKey("BENEFICIARY_ID"))
                        p.setCode(dataObj.get("BENEFICIARY_ID").toString());
                    if (dataObj.containsKey("BRANCH_NAME"))
                        p.setTitle(dataObj.get("BRANCH_NAME").toString());
                    if (dataObj.containsKey("BENEFICIARY_ACNT"))
                        p.setType(dataObj.get("BENEFICIARY_ACNT").toString());
                    if (dataObj.containsKey("BENEFIARY_ACCOUNT_TYPE"))
                        p.setCategory(dataObj.get("BENEFIARY_ACCOUNT_TYPE").toString());
                    // The label is BANK_NAME when given. Otherwise, if the transfer type stored in
                    // detail equals "3" (ignoring case), the label falls back to
                    // AppConstants.BANK_NAME. For example, an entry with BENMASTDTL_TRANSFER_TYPE
                    // "3" and no BANK_NAME gets that constant, while an entry with type "1" and no
                    // BANK_NAME gets no label.
                    if(dataObj.containsKey("BANK_NAME"))
                        p.setLabel(dataObj.get("BANK_NAME").toString());
                    else if("3".equalsIgnoreCase(p.getDetail())) {
                        p.setLabel(AppConstants.BANK_NAME);
                    }
                    if (dataObj.containsKey("PAY_TOC_MOBNUM"))
                        p.setUrl(dataObj.get("PAY_TOC_MOBNUM").toString());
                    if (dataObj.containsKey("BEN_TYPE"))
                        p.setImage(dataObj.get("BEN_TYPE").toString());
                    if (dataObj.containsKey("BEN_STATUS"))
                        p.setIcon(dataObj.get("BEN_STATUS").toString());
                    if (dataObj.containsKey("BEN_ACT_TIME"))
                        p.setColor(dataObj.get("BEN_ACT_TIME").toString());
                    if (dataObj.containsKey("BENEFIARY_MOBILE_NUM"))
                        p.setValue(dataObj.get("BENEFIARY_MOBILE_NUM").toString());
                    if (dataObj.containsKey("BENEFIARY_MMID"))
                        p.setUid(dataObj.get("BENEFIARY_MMID").toString());

                    AppState.pendingRequests.add(p);
                }
            }

            // This list is cleared in the same way, so a missing SCHEDULE_DTLS array empties the
            // schedule list as well.
            AppState.pendingAlerts.clear();
            JSONArray aletsArr = (JSONArray) responseObject.get("SCHEDULE_DTLS");
            if (aletsArr != null && aletsArr.size() > 0) {
                Iterator iter = aletsArr.iterator();
                while (iter.hasNext()) {
                    JSONObject dataObj = (JSONObject) iter.next();
                    TransactionRecord transactionRecord = new TransactionRecord();
                    if (dataObj.containsKey("ACNT_NUMBER"))
                        transactionRecord.setEmail(dataObj.get("ACNT_NUMBER").toString());
                    if (dataObj.containsKey("DEST_AC_NUM"))
                        transactionRecord.setAmount(dataObj.get("DEST_AC_NUM").toString());
                    if (dataObj.containsKey("TRAN_AMOUNT"))
                        transactionRecord.setToken(dataObj.get("TRAN_AMOUNT").toString());
                    if (dataObj.containsKey("FREQUENCY"))
                        transactionRecord.setStatus(dataObj.get("FREQUENCY").toString());
                    if (dataObj.containsKey("SRN"))
                        transactionRecord.setDate(dataObj.get("SRN").toString());
                    if (dataObj.containsKey("NO_OF_SI"))
                        transactionRecord.setReference(dataObj.get("NO_OF_SI").toString());
                    if (dataObj.containsKey("LAST_EXEC_DATE"))
                        transactionRecord.setTime(dataObj.get("LAST_EXEC_DATE").toString());
                    if (dataObj.containsKey("PAYEE_NICK"))
                        transactionRecord.setId(dataObj.get("PAYEE_NICK").toString());
                    if (dataObj.containsKey("NICK_NAME"))
                        transactionRecord.setCode(dataObj.get("NICK_NAME").toString());
                    if (dataObj.containsKey("IFSC"))
                        transactionRecord.setMobile(dataObj.get("IFSC").toString());
                    // Unlike the other fields, name is assigned directly rather than through a
                    // setter.
                    if (dataObj.containsKey("NAME"))
                        transactionRecord.name = dataObj.get("NAME").toString();
                    if (dataObj.containsKey("SERVICE"))
                        transactionRecord.setType(dataObj.get("SERVICE").toString());
                    // Label, extra and branch are set to "" when their keys are absent, unlike the
                    // other fields, which stay unset.
                    if (dataObj.containsKey("MOBILE_NUM"))
                        transactionRecord.setLabel(dataObj.get("MOBILE_NUM").toString());
                    else
                        transactionRecord.setLabel("");
                    if (dataObj.containsKey("BANK_NAME"))
                        transactionRecord.setExtra(dataObj.get("BANK_NAME").toString());
                    else
                        transactionRecord.setExtra("");
                    if (dataObj.containsKey("MMID"))
                        transactionRecord.setBranch(dataObj.get("MMID").toString());
                    else
                        transactionRecord.setBranch("");


                    AppState.pendingAlerts.add(transactionRecord);
                }
            }

            // The pager is rebuilt on the UI thread, since this is where views are changed. If the
            // call is already on the UI thread, runOnUiThread runs the rebuild at once.
            getActivity().runOnUiThread(this::setupTabs);

        } catch (Exception e) {
            // Any exception during parsing, for example an array element that is not a JSON
            // object, is only reported to Crashlytics. In that case the tabs are not rebuilt, and
            // the lists may be only partly filled.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    private void setupTabs() {

        // A new adapter and list fragment are made on every response, using this fragment's child
        // fragment manager.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // This is the same SERVICE_CODE choice as in onViewCreated, so the page that is built
        // matches the tab created there.
        if (getArguments().getString("SERVICE_CODE").equalsIgnoreCase("SCHEDULE_LIST")) {
            scheduleListFragment = new ScheduleListFragment();
            pagerAdapter.addFragment(scheduleListFragment, getResources().getString(R.string.schedule_tran));
        } else {
            payeeListFragment = new PayeeListFragment();
            pagerAdapter.addFragment(payeeListFragment, getResources().getString(R.string.view_payee));
        }

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager fills the tab strip from the adapter's page titles, replacing the tab
        // that was added in onViewCreated.
        tabLayout.setupWithViewPager(viewPager);

    }


    @Override
    public void handleOtpAction(String serviceId) {

    }
}

/*
 * Builds a card-limit screen from this fragment's arguments as tabbed pages. onViewCreated copies
 * the card details into one shared bundle and always adds a domestic page. It adds an
 * international page only when INTERNATIONAL is "Y", then binds the pager to the tabs. If PAN_AVL
 * is "N", selecting the international tab shows a non-cancelable alert with PAN_ERROR, and its OK
 * button returns to the first tab. The inherited service and OTP hooks do nothing, and
 * addRequestParams returns its input unchanged.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class CardSettingsFragment extends BankingBaseFragment {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;
    public String panAvailable="", panError="";


    @Override
    public void onServiceResponse(String requestId, JSONObject apiResponse) {

    }

    @Override
    public JSONObject addRequestParams(String requestId, JSONObject apiResponse) {
        return apiResponse;
    }

    @Override
    public void handleOtpAction(String firedAction) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> acctChange) {

    }

    /**
     * Callable from any thread because the dialog is posted to the UI thread. The call is skipped
     * when the fragment has no activity or the activity is finishing, and any exception is
     * reported to Crashlytics instead of being thrown to the caller.
     */
    public final void postAlert(final String message){

        try{
            if(getActivity()!=null && !getActivity().isFinishing()){
                getActivity().runOnUiThread(() -> showAlert(message));
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showAlert(String message){
        // Because the dialog is not cancelable, OK is the only way to close it, so the user is
        // always sent back to the first tab.
        Dialog alert = new MaterialAlertDialogBuilder (context, R.style.AlertDialogTheme)
                .setTitle (getResources ().getString (R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> selectFirstTab(dialogInterface, i))
                .setCancelable(false)
                .show();
        // FLAG_SECURE is set on the dialog's own window, so the alert follows the same screenshot
        // restriction as the screen when secureScreen is on.
        if(AppState.secureScreen)
            alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Index 0 is always the domestic page because it is added first. The dialog arguments are not
     * used.
     */
    private void selectFirstTab(DialogInterface dialogInterface, int i) {
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_card_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*PAN availability and its error message*/
        panAvailable = getArguments().containsKey("PAN_AVL") ? getArguments().getString("PAN_AVL") : "";

        panError = getArguments().containsKey("PAN_ERROR") ? getArguments().getString("PAN_ERROR") : "";


        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Both pages receive this same bundle instance.
        Bundle bundle = new Bundle();
        bundle.putString("FRM_KEY", getCollectionPayload());
        bundle.putSerializable("SERVICE_CODE", getArguments().getString("SERVICE_CODE"));
        bundle.putSerializable("CARD_NUMBER", getArguments().getString("CARD_NUMBER"));
        bundle.putSerializable("MASK_CARD_NUMBER", getArguments().getString("MASK_CARD_NUMBER"));
        bundle.putSerializable("CONTACT_LESS", getArguments().getString("CONTACT_LESS"));
        bundle.putSerializable("SELECTED_ACC", getArguments().getString("SELECTED_ACC"));
        bundle.putSerializable("IS_TOKENIZED", getArguments().getString("IS_TOKENIZED"));


        //Domestic tab
        Fragment cardLimitDomestic = new CardLimitFragment();
        cardLimitDomestic.setArguments(bundle);
        pagerAdapter.addFragment(cardLimitDomestic, getResources ().getString (R.string.lbldomestic));


        // The INTERNATIONAL argument must be present. Any casing of "y" adds the second page,
        // giving two tabs instead of one.
        if(getArguments().getString("INTERNATIONAL").equalsIgnoreCase("Y")) {
            Fragment cardLimitInternational = new CardLimitFragment2();
            cardLimitInternational.setArguments(bundle);
            pagerAdapter.addFragment(cardLimitInternational, getResources().getString(R.string.lblinternational));
        }

        viewPager.setAdapter(pagerAdapter);
        // This must run after setAdapter, because the tabs are created from the adapter's pages
        // and titles.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The page is matched by its type, not its index. For example, with two tabs,
                // position 1 holds CardLimitFragment2, and with PAN_AVL "n" the alert appears.
                if (pagerAdapter.getItem(position) instanceof CardLimitFragment2 && panAvailable.equalsIgnoreCase("N")){
                    postAlert(panError);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}

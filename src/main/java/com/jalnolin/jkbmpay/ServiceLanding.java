/*
 * Activity that hosts one information fragment in main_container, chosen by the "OPEN" intent
 * extra. The FOREX, DEPOSIT, CONTACT_US and IFSC fragments receive the intent's "OBJ" extra as a
 * serializable argument, LOCKER gets an empty bundle, and the others get no arguments. Toolbar,
 * contact and logout taps go through CommonActivity.allowClick() before acting, and each resume
 * checks the session timeout.
 */
package com.jalnolin.jkbmpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.CommonActivity;
import com.jalnolin.ContactUsFragment;
import com.jalnolin.DepositRateFragment;
import com.jalnolin.ForexRateFragment;
import com.jalnolin.GoalBasedCalculatorFragment;
import com.jalnolin.HolidayFragment;
import com.jalnolin.IfscSearchFragment;
import com.jalnolin.IfscSearchFragment2;
import com.jalnolin.LockerDetailsFragment;
import com.squareup.picasso.Picasso;

import org.json.simple.JSONObject;

public class ServiceLanding extends CommonActivity {
    public LinearLayout toolbar;
    public ImageView contactIcon, logoutIcon;

    /**
     * A tap on the toolbar goes back, but only when allowClick permits it.
     */
    private void onToolbarClick(View v) {
        if (CommonActivity.allowClick()) {
            goBack();

        }
    }

    /**
     * Calls the superclass back handling directly.
     */
    public final void goBack() {
        super.onBackPressed();
    }


    @Override
    public JSONObject addRequestParams(String requestTag, JSONObject messageDetails) {
        return messageDetails;
    }

    @Override
    public void onServiceResponse(String transactionResponse, JSONObject response) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            ImageView image=findViewById(R.id.imageView);
            try{
                String imageUrl=CommonActivity.getImageMainPref(this);
                Picasso.get()
                        .load(imageUrl)
                        .placeholder(R.drawable.app_topbg)
                        .into(image);
            }
            catch (Exception e){
                try{
                    image.setBackgroundResource(R.drawable.app_topbg);
                }
                catch (Exception r){FirebaseCrashlytics.getInstance().recordException(r);}
            }
            toolbar = (LinearLayout) findViewById(R.id.toolbar);
            toolbar.setOnClickListener(this::onToolbarClick);

            contactIcon = (ImageView) findViewById(R.id.contact);
            // The contact icon is wired only when the layout has one.
            if (contactIcon != null)
                contactIcon.setOnClickListener(this::onContactClick);
            // A missing "OPEN" extra makes this call throw; the outer catch reports it to
            // Crashlytics and no fragment is placed. The contact icon is hidden when the contact
            // screen is already open.
            if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("CONTACT_US")) {
                contactIcon.setVisibility(View.GONE);
            }
            logoutIcon = findViewById(R.id.logout);
            if (logoutIcon != null) {
                logoutIcon.setOnClickListener(this::onLogoutClick);
            }

            // fragment stays null when "OPEN" matches none of the eight values.
            Fragment fragment = null;
            if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("IFSC_BANK")) {
                fragment = new IfscSearchFragment2();
            } else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("HOLIDAY")) {
                fragment = new HolidayFragment();
            } else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("FOREX")) {
                fragment = new ForexRateFragment();
                Bundle bundle = new Bundle();
                // Forwards the caller's "OBJ" extra unchanged as the fragment's argument.
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);


            } else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("GOAL")) {
                fragment = new GoalBasedCalculatorFragment();
            } else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("LOCKER")) {
                fragment = new LockerDetailsFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);

            } else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("DEPOSIT")) {
                fragment = new DepositRateFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);

            } else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("CONTACT_US")) {
                fragment = new ContactUsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);

            } else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("IFSC")) {
                fragment = new IfscSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);
            }


            // commit schedules the replacement, so the fragment is attached after onCreate has
            // returned.
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();

            fragmentManager.replace(R.id.main_container, fragment);
            fragmentManager.commit();
        }
        catch (Exception e){FirebaseCrashlytics.getInstance().recordException(e);}
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, if checkSessionTimeout returns false, the session-expired alert is
        // shown.
        if (!checkSessionTimeout()) {
            showSessionExpiredAlert(this);
        }
    }

    private void onContactClick(View v) {
        if (CommonActivity.allowClick()) {
            // Opens PreServiceLanding with OPEN set to CONTACT_US and the contact-us string as its
            // title.
            Intent intent = new Intent(this, PreServiceLanding.class);
            intent.putExtra("OPEN", "CONTACT_US");
            intent.putExtra("TITLE", getResources().getString(R.string.contact_us));
            startActivity(intent);
        }
    }

    private void onLogoutClick(View v) {
        if (CommonActivity.allowClick()) {
            // Builds the confirmation text from the app-name resource and shows the logout alert.
            String message = "Do you want to LOGOUT from " + getResources().getString(R.string.app_name);
            showLogoutAlert(this, message);
        }
    }

}

/*
 * Shows one informational screen chosen by the OPEN intent extra, with a header image and the
 * TITLE extra as the heading. onCreate maps OPEN to a fragment and places it in main_container,
 * forwarding OBJ or FROMPAGE extras as fragment arguments where a branch asks for them. While the
 * activity is started, it listens on EventBus for a sticky ServiceCodeEvent. When one arrives, it
 * returns the event's code to the caller as the NEXT result extra and closes.
 */
package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONObject;

import com.jalnolin.AppState;
import com.jalnolin.IfscSearchFragment;
import com.jalnolin.NearbyLocatorFragment;
import com.jalnolin.ServiceCodeEvent;
import com.jalnolin.LockerDetailsFragment;
import com.jalnolin.IfscSearchFragment2;
import com.jalnolin.ContactUsFragment;
import com.jalnolin.ForexRateFragment;
import com.jalnolin.HolidayFragment;
import com.jalnolin.NotificationFragment;
import com.jalnolin.DepositRateFragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.GoalBasedCalculatorFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
public class PreServiceLanding extends CommonActivity {

    /**
     * Heading view, styled with the shared app typeface and filled from the TITLE extra.
     */
    public TextView titleView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The header image is loaded from the stored main image link, with app_topbg shown
            // while loading; if the load call throws, app_topbg is set as the background instead.
            ImageView imageView=findViewById(R.id.imageView);
            try{
                String mainImageLink=CommonActivity.getImageMainPref(this);
                Picasso.get().load(mainImageLink)
                        .placeholder(R.drawable.app_topbg)
                        .into(imageView);
            }catch (Exception ex){
                try{
                    imageView.setBackgroundResource(R.drawable.app_topbg);
                }
                catch (Exception ie){
                    // A failure in the fallback is only recorded, so the screen still opens
                    // without a header image.
                    FirebaseCrashlytics.getInstance().recordException(ie);
                }
            }

            titleView2=(TextView)findViewById(R.id.title);
            titleView2.setTypeface(AppState.appTypeface);

            // A missing TITLE extra leaves the heading empty rather than failing.
            titleView2.setText(getIntent().getStringExtra("TITLE"));

            Fragment fragment=null;
            // Matching is case-insensitive, so "forex" and "FOREX" open the same fragment. If OPEN
            // is missing or matches no branch, an exception is thrown here or at replace, the
            // outer catch records it, and the container stays empty.
            if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("IFSC_BANK")){
                fragment = new IfscSearchFragment2();
            }else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("HOLIDAY")){
                fragment = new HolidayFragment();
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("FOREX")){
                fragment = new ForexRateFragment();
                Bundle bundle=new Bundle();
                // OBJ is passed through as a Serializable without being inspected, and may be null
                // when the caller omits it.
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("GOAL")){
                fragment = new GoalBasedCalculatorFragment();
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("LOCKER")){
                fragment = new LockerDetailsFragment();
                Bundle bundle=new Bundle();
                // LOCKER and LOCATOR get an empty argument bundle, so their fragments see non-null
                // arguments with no keys.
                fragment.setArguments(bundle);
            }
            else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("DEPOSIT")){
                fragment = new DepositRateFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("CONTACT_US")){
                fragment=new ContactUsFragment();
                Bundle bundle=new Bundle();
                // OBJ is added only when present, so ContactUsFragment can tell "no object" apart
                // from a null value.
                if(getIntent().hasExtra("OBJ")){
                    bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                }
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("MOREOFFERS")){
                fragment=new NotificationFragment();
                Bundle bundle=new Bundle();
                // FROMPAGE is forwarded only when the caller sent it.
                if(getIntent().hasExtra("FROMPAGE")){
                    bundle.putString("FROMPAGE", getIntent().getStringExtra("FROMPAGE"));
                }
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("IFSC")){
                fragment=new IfscSearchFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("LOCATOR")){
                fragment=new NearbyLocatorFragment();
                Bundle bundle=new Bundle();
                fragment.setArguments(bundle);
            }
            // replace swaps out whatever fragment is already in main_container for the one chosen
            // above.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            transaction.commit();

        } catch (Exception ae) {
            FirebaseCrashlytics.getInstance().recordException(ae);
        }

    }

    // Returns the selected next step to the calling activity
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNextListner(ServiceCodeEvent event) {
        // The event is fetched again from EventBus rather than taken from the parameter. If that
        // yields null, no result is set and the activity stays open.
        ServiceCodeEvent stickyEvent = EventBus.getDefault().removeStickyEvent(ServiceCodeEvent.class);
        if (stickyEvent != null) {
            // The caller receives the event's code under the NEXT key with RESULT_OK.
            Intent returnIntent=new Intent();
            returnIntent.putExtra("NEXT", stickyEvent.code);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }
    }

    @Override
    public void onStart() {
        // Registering in onStart means a sticky ServiceCodeEvent posted before the activity became
        // visible is delivered as soon as it registers.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregistering in onStop stops events from reaching a stopped activity; sticky events
        // posted meanwhile wait until the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject jsonObject) {
        // No extra request parameters are added; the object is returned unchanged.
        return jsonObject;
    }

    @Override
    public void onServiceResponse(String result, JSONObject resultObject) {

    }
}

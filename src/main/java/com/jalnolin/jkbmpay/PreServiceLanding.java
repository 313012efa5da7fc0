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

import unnamed.AppConfig;
import unnamed.bg0;
import unnamed.IfscFragment;
import unnamed.LocatorFragment;
import unnamed.ServiceCodeEvent;
import unnamed.LockerFragment;
import unnamed.IfscBankFragment;
import unnamed.ContactUsFragment;
import unnamed.l73;
import unnamed.ForexFragment;
import unnamed.HolidayFragment;
import unnamed.MoreOffersFragment;
import unnamed.DepositFragment;
import unnamed.CommonActivity;
import unnamed.GoalFragment;

/**
 * Hosts one pre-login service screen, picked by the "OPEN" extra and titled by the "TITLE" extra.
 */
public class PreServiceLanding extends CommonActivity {

    public TextView titleView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ImageView imageView=findViewById(R.id.imageView);
            // If building the image request throws, the static top background is set instead, and
            // a failure there is only recorded.
            try{
                String mainImageLink=loadMainImage(appContext);
                Picasso.with(appContext).load(mainImageLink)
                        .placeholder(R.drawable.app_topbg)
                        .into(imageView);
            }catch (Exception ex){
                try{
                    imageView.setBackgroundResource(R.drawable.app_topbg);
                }
                catch (Exception ie){
                    FirebaseCrashlytics.getInstance().recordException(ie);
                }
            }

            titleView2=(TextView)findViewById(R.id.title);
            titleView2.setTypeface(AppConfig.appTypeface);

            titleView2.setText(getIntent().getStringExtra("TITLE"));

            // OPEN is matched case-insensitively. A missing OPEN extra throws on the first
            // comparison, and the outer catch records it.
            Fragment fragment=null;
            if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("IFSC_BANK")){
                fragment = new IfscBankFragment();
            }else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("HOLIDAY")){
                fragment = new HolidayFragment();
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("FOREX")){
                fragment = new ForexFragment();
                Bundle bundle=new Bundle();
                // FOREX, DEPOSIT and IFSC always copy OBJ, so the fragment gets a null entry when
                // the extra is absent.
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("GOAL")){
                fragment = new GoalFragment();
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("LOCKER")){
                fragment = new LockerFragment();
                // LOCKER and LOCATOR get an empty argument bundle, never null arguments.
                Bundle bundle=new Bundle();
                fragment.setArguments(bundle);
            }
            else if (getIntent().getStringExtra("OPEN").equalsIgnoreCase("DEPOSIT")){
                fragment = new DepositFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("CONTACT_US")){
                fragment=new ContactUsFragment();
                Bundle bundle=new Bundle();
                // CONTACT_US and MOREOFFERS copy their optional extra only when the intent has it.
                if(getIntent().hasExtra("OBJ")){
                    bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                }
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("MOREOFFERS")){
                fragment=new MoreOffersFragment();
                Bundle bundle=new Bundle();
                if(getIntent().hasExtra("FROMPAGE")){
                    bundle.putString("FROMPAGE", getIntent().getStringExtra("FROMPAGE"));
                }
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("IFSC")){
                fragment=new IfscFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("OBJ", getIntent().getSerializableExtra("OBJ"));
                fragment.setArguments(bundle);
            }
            else if(getIntent().getStringExtra("OPEN").equalsIgnoreCase("LOCATOR")){
                fragment=new LocatorFragment();
                Bundle bundle=new Bundle();
                fragment.setArguments(bundle);
            }
            FragmentTransaction transaction = getSupportFragmentManager().a();
            transaction.o(R.id.main_container, fragment);
            transaction.g();

        } catch (Exception ae) {
            // Any setup failure is only recorded, and the activity stays open with whatever was
            // set up before it.
            FirebaseCrashlytics.getInstance().recordException(ae);
        }

    }

    // Returns the selected next step to the calling activity
    @l73(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNextListner(ServiceCodeEvent event) {
        // The event is fetched again through bg0 rather than taken from the parameter. If that
        // yields null, no result is set and the activity stays open.
        ServiceCodeEvent event1 = bg0.c().q(ServiceCodeEvent.class);
        if (event1 != null) {
            Intent returnIntent=new Intent();
            returnIntent.putExtra("NEXT", event1.code);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }
    }

    @Override
    public void onStart() {
        // Keep this paired with the call in onStop so the handler above only runs between start
        // and stop.
        bg0.c().p(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        bg0.c().s(this);
        super.onStop();
    }

    @Override
    public JSONObject buildPayload(String earg, JSONObject jsonObject) {
        // This screen sends no request of its own, so the payload is returned unchanged.
        return jsonObject;
    }

    @Override
    public void onResponse(String result, JSONObject resultObject) {

    }
}

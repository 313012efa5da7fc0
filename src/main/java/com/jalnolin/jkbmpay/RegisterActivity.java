/*
 * Drives a multi-step registration flow inside one activity by swapping fragments in
 * main_container. onCreate starts an asynchronous FCM token fetch and shows
 * RegisterMobileFragment, configured by the NEXT intent extra. Later steps arrive as sticky
 * RegistrationEvents while the activity is started. Each event's step selects the card
 * verification, OTP or set-PIN fragment, or restarts at OnBoarding. The public fields carry values
 * between these steps: later bundles are built from what earlier events and the launch intent
 * stored, so SET_PIN depends on what the OTP step or onCreate filled in.
 */
package com.jalnolin.jkbmpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONObject;

import com.jalnolin.AppState;
import com.jalnolin.RegistrationEvent;
import com.jalnolin.OtpFragment;
import com.jalnolin.SetPinFragment;
import com.jalnolin.CardVerificationFragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.RegisterMobileFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
public class RegisterActivity extends CommonActivity {

    /**
     * Values shared across steps; each starts as "" and stays so until an intent extra or an event
     * sets it.
     */
    public String mobile="";
    public String accountNumber="";
    public String userId="";
    public String userName="";
    public String randomSalt="";
    public String custId="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Fragment fragment = null;
            Bundle bundle=new Bundle();
            // The token request runs in parallel with the UI setup; its result is saved only
            // through storeToken, whenever it completes.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        // Get new FCM registration token
                        storeToken(task);
                    });
            mobile="";
            // NEXT is echoed into the fragment's arguments so RegisterMobileFragment knows which
            // mode it was opened in.
            bundle.putString("NEXT", getIntent().getStringExtra("NEXT"));

            // In MOBILE mode each extra is optional; absent ones keep the "" defaults, so the
            // bundle never carries null for MOBILE or CUSTID.
            if (getIntent().getStringExtra("NEXT").equalsIgnoreCase("MOBILE")) {
                if(getIntent().hasExtra("MOBILE")){
                    mobile=getIntent().getStringExtra("MOBILE");
                }

                if(getIntent().hasExtra("USER_ID")){
                    custId=getIntent().getStringExtra("USER_ID");
                }
                if(getIntent().hasExtra("ACNT_NUMBER")){
                    accountNumber=getIntent().getStringExtra("ACNT_NUMBER");
                }
                if(getIntent().hasExtra("USER_NAME")){
                    userName=getIntent().getStringExtra("USER_NAME");
                }
                bundle.putString("MOBILE", mobile);
                // The USER_ID extra is stored as custId and passed on under the key CUSTID.
                bundle.putString("CUSTID", custId);
                if(getIntent().hasExtra("NEXT_METHOD")) {
                    bundle.putString("NEXT_METHOD", getIntent().getStringExtra("NEXT_METHOD"));
                }
                fragment = new RegisterMobileFragment();
            }
            else if (getIntent().getStringExtra("NEXT").equalsIgnoreCase("MOBILE_ERROR")) {
                // MOBILE_ERROR passes only the message and NEXT, without mobile or customer id.
                bundle.putString("MSG", getIntent().getStringExtra("MSG"));
                fragment = new RegisterMobileFragment();
            }

            // If NEXT is missing or matches neither value, this call throws, the catch below
            // records it, and no fragment is shown.
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            transaction.commit();
        } catch (Exception ae) {
            FirebaseCrashlytics.getInstance().recordException(ae);
        }

    }

    /**
     * Static so the completion listener needs no activity reference. The token is saved only when
     * the task succeeded and produced a non-null result; otherwise nothing is stored.
     */
    public static void storeToken(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        // Get new FCM registration token
        if (task.getResult() == null) {
            return;
        }
        // The null check above means requireNonNull cannot throw here.
        String token = Objects.requireNonNull(task.getResult());
        AppState.saveFcmToken(token);
    }

    // Moves the registration flow to the step named by the event
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNextListner(RegistrationEvent event) {
        // The event is taken from the bus and removed, so the same step is not replayed when the
        // activity registers again in onStart.
        RegistrationEvent stickyEvent = EventBus.getDefault().removeStickyEvent(RegistrationEvent.class);
        if (stickyEvent != null) {
            if (stickyEvent.step.equalsIgnoreCase("DEBITCARD")) {
                // data is split on a literal pipe (escaped, since split takes a regex); the first
                // field becomes custId, so "C100|X" gives "C100".
                custId=stickyEvent.data.split("\\|")[0];
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",custId);
                // Mobile and method come straight from the launch intent here, not from the
                // fields.
                bundle.putString("MOBILE",getIntent().getStringExtra("MOBILE"));
                bundle.putString("NEXT_METHOD",getIntent().getStringExtra("NEXT_METHOD"));
                Fragment fragment = new CardVerificationFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_container, fragment);
                transaction.commit();
            }
            else if (stickyEvent.step.equalsIgnoreCase("VALBRNPIN")) {
                // This step reuses custId and mobile as set in onCreate, since the event's data is
                // not read.
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",custId);
                bundle.putString("MOBILE",mobile);
                bundle.putString("NEXT_METHOD",getIntent().getStringExtra("NEXT_METHOD"));
                Fragment fragment = new CardVerificationFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_container, fragment);
                transaction.commit();
            }
            else if (stickyEvent.step.equalsIgnoreCase("OTP")) {
                Bundle bundle = new Bundle();
                // For any method other than VALBRNPIN, data must hold at least three
                // pipe-separated fields, userId|userName|accountNumber, so "U1|NAME|0012" sets all
                // three; fewer fields throw, and no handler here catches it.
                if(!getIntent().getStringExtra("NEXT_METHOD").equalsIgnoreCase("VALBRNPIN")) {
                    String[] arr=stickyEvent.data.split("\\|");
                    userId=arr[0];
                    userName=arr[1];
                    accountNumber=arr[2];
                    bundle.putString("ACNT_NUMBER", accountNumber);
                    bundle.putString("MOBILE",getIntent().getStringExtra("MOBILE"));
                }
                else{
                    // For VALBRNPIN the account number is the ACNT_NUMBER extra read in onCreate.
                    bundle.putString("ACNT_NUMBER", accountNumber);
                    bundle.putString("MOBILE",mobile);
                }

                Fragment fragment = new OtpFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_container, fragment);
                transaction.commit();
            }

            else if (stickyEvent.step.equalsIgnoreCase("SET_PIN")) {
                // The whole data string is kept as the salt and handed to SetPinFragment.
                randomSalt=stickyEvent.data;

                Bundle bundle = new Bundle();
                bundle.putString("MOBILE",mobile);
                bundle.putString("ACNT_NUMBER",accountNumber);
                bundle.putString("USER_NAME",userName);
                bundle.putString("RANDOM_SALT",randomSalt);
                // The user id sent depends on the method: the id from the OTP event, or custId for
                // VALBRNPIN.
                if(!getIntent().getStringExtra("NEXT_METHOD").equalsIgnoreCase("VALBRNPIN")) {
                    bundle.putString("USER_ID", userId);
                }else{
                    bundle.putString("USER_ID", custId);
                }
                Fragment fragment = new SetPinFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_container, fragment);
                transaction.commit();
            }
            else if (stickyEvent.step.equalsIgnoreCase("PRE_LOGIN")) {
                Intent intent = new Intent(this, OnBoarding.class);
                // NEW_TASK with CLEAR_TASK removes this activity and everything behind it, so Back
                // cannot return into registration.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        // Registering here delivers any sticky RegistrationEvent posted while the activity was
        // stopped.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public void onServiceResponse(String result, JSONObject resultObject) {

    }
}

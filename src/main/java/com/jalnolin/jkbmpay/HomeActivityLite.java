package com.jalnolin.jkbmpay;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.HomeFragment2;
import com.jalnolin.NavigationEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONObject;

/**
 * Home screen of the LITE app mode (layout home_activity_lite): HomeFragment2 with the launch
 * extras as its arguments. Its NavigationEvent SETTINGS opens the app mode screen.
 */
public class HomeActivityLite extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CommonActivity sets no layout while its root or screen-share dialog blocks the screen.
        if (savedInstanceState == null && findViewById(R.id.container) != null) {
            Fragment fragment = new HomeFragment2();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The lite home's Settings: the choice between the lite and the full home (CHANGE_MODE). */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNavigation(NavigationEvent event) {
        if (event.action.equals("SETTINGS")) {
            EventBus.getDefault().removeStickyEvent(event);
            startActivity(new Intent(this, PostLanding.class).putExtra("OPEN", "CHANGE_MODE")
                    .putExtra("TITLE", getResources().getString(R.string.settings)));
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
    }
}

package com.jalnolin.jkbmpay;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.HomeFragment2;
import org.json.simple.JSONObject;

/**
 * Home screen of the LITE app mode (layout home_activity_lite): HomeFragment2 with the launch
 * extras as its arguments.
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
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
    }
}

package com.jalnolin.jkbmpay;

import android.net.Uri;
import android.os.Bundle;
import com.jalnolin.AppState;

/**
 * The investment (wealth management) portal, opened after createWMSUserSession with the session
 * TOKEN. It is LcWebView on the portal address: the URL extra when given, else AppState.homeUrl,
 * with the TOKEN as a query parameter when present.
 */
public class InvestmentActivity extends LcWebView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("URL")) {
            Uri.Builder portal = Uri.parse(AppState.homeUrl).buildUpon();
            if (getIntent().hasExtra("TOKEN")) {
                portal.appendQueryParameter("TOKEN", getIntent().getStringExtra("TOKEN"));
            }
            getIntent().putExtra("URL", portal.build().toString());
        }
        if (!getIntent().hasExtra("SERVICE_CODE")) {
            getIntent().putExtra("SERVICE_CODE", "INVESTMENT");
        }
        super.onCreate(savedInstanceState);
    }
}

/*
 * Sets up a help screen whose main content is a web page loaded into a WebView, below a header
 * image, two title text views, and contact and logout icons. onCreate resolves the views and
 * styles the titles with the shared app typeface. It then configures the WebView with
 * HelpWebClient, loads the page and wires the icons. The contact icon opens PreServiceLanding, and
 * the logout icon asks for confirmation.
 */
package com.jalnolin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PreServiceLanding;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;

import org.json.simple.JSONObject;

/**
 * Help screen that shows a chat page in a WebView. It calls no services, so addRequestParams returns
 * the request unchanged and onServiceResponse ignores replies.
 */
public class WebHelpActivity extends CommonActivity {
    public TextView titleView8;
    public ImageView contactIcon, logoutIcon;
    public WebView webView;
    public TextView screenTitleView;

    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject request) {
        return request;
    }

    @Override
    public void onServiceResponse(String serviceName, JSONObject response) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is recorded to Crashlytics and swallowed, so the activity
        // stays open. Because the steps run in order, a failure such as a missing title view skips
        // everything after it, including the page load and the icon listeners.
        try {
            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            try {
                // If loading the stored header image throws, the catch falls back to the same
                // drawable the placeholder uses, set as a background.
                String imageName = getImageMainPref(context);
                Picasso.get()
                        .load(imageName)
                        .placeholder(R.drawable.app_topbg)
                        .into(imageView);
            } catch (Exception ex) {
                try {
                    imageView.setBackgroundResource(R.drawable.app_topbg);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            titleView8 = (TextView) findViewById(R.id.title);
            screenTitleView = (TextView) findViewById(R.id.lblscreen_title);

            titleView8.setTypeface(AppState.appTypeface);
            screenTitleView.setTypeface(AppState.appTypeface);

            contactIcon = (ImageView) findViewById(R.id.contact);
            logoutIcon = (ImageView) findViewById(R.id.logout);

            webView = (WebView) findViewById(R.id.webview);
            // HelpWebClient's shouldOverrideUrlLoading keeps tapped links inside this WebView
            // rather than handing them to another app.
            webView.setWebViewClient(new HelpWebClient());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);

            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webView.loadUrl("https://chatbot.example/assist/?bot_id=41&source=external&train_or_publish=publish");


            contactIcon.setOnClickListener((final View view) -> onContactClicked(view));
            logoutIcon.setOnClickListener((final View view) -> onLogoutClicked(view));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onContactClicked(final View view) {
        // allowClick gates each tap, and a rejected tap does nothing.
        if (allowClick()) {
            Intent intent = new Intent(WebHelpActivity.this, PreServiceLanding.class);
            // Passes the key CONTACT_US under OPEN and the localized contact title under TITLE to
            // PreServiceLanding.
            intent.putExtra("OPEN", "CONTACT_US");
            intent.putExtra("TITLE", getResources().getString(R.string.contact_us));
            startActivity(intent);
        }
    }

    private void onLogoutClicked(final View view) {
        if (allowClick()) {
            // The prompt names the app using its app_name string resource.
            showLogoutAlert(WebHelpActivity.this, "Do you want to LOGOUT from " + getResources().getString(R.string.app_name));
        }
    }

    public class HelpWebClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            // Cancelling aborts the load on any certificate error, so a page with a bad
            // certificate never shows in the WebView.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps each navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }

}

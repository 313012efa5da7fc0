/*
 * Shows a web page in an embedded WebView for the service named by the launching intent, and
 * titles the screen from its SERVICE_CODE extra. onCreate turns on JavaScript and DOM storage,
 * attaches PageClient and the lcodeapp bridge, then loads the URL extra. For EASY_COLLECT the
 * URL's query is sent as a POST body; every other code uses a plain load. PageClient hides the
 * progressBar when a page finishes, reaching it through getProgressBar, so progressBar must be
 * assigned before the first load. Back presses step through the WebView history before the
 * activity closes.
 */
package com.jalnolin.jkbmpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.CommonActivity;

import org.json.simple.JSONObject;

public class LcWebView extends CommonActivity {
    /**
     * url is filled from the intent's URL extra in onCreate and is the only address this screen
     * loads directly.
     */
    public String url = "",pendingUrl = "";
    public ProgressBar progressBar;
    public WebView webView;
    /**
     * Both bridge methods just end the activity, so a page script can close the screen through
     * either name.
     */
    public class JavascriptBridge {
        @JavascriptInterface
        public void closeWebView() {

            finish();
        }

        @JavascriptInterface
        public void performclick() {

            finish();
        }
    }

    public class PageClient extends WebViewClient {

        // keep navigation inside the WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true stops the default handling, so the app
            // never hands the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() refuses the connection on any certificate error, and no branch lets the
            // load proceed.
            handler.cancel();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The spinner made visible in onCreate is hidden after every finished load, including
            // pages reached later through links.
            getProgressBar(LcWebView.this).setVisibility(View.GONE);

        }
    }

    private void onBackClicked(View v) {
        if (allowClick()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and the activity finishes only when there is no
        // earlier page.
        if(webView.canGoBack()) {
            webView.goBack();
        }else {
            finish();
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject jsonObject) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.lc_webview);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            webView = findViewById(R.id.webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // clearCache(true) also removes cached files on disk, so each opening fetches the page
            // again.
            webView.clearCache(true);
            // lets page scripts close this screen
            webView.addJavascriptInterface(new JavascriptBridge(), "lcodeapp");
            webView.setWebViewClient(new PageClient());
            webView.setWebChromeClient(new WebChromeClient());
            url = getIntent().getStringExtra("URL");
            progressBar.setVisibility(View.VISIBLE);
            titleView = findViewById(R.id.title);
            // For example, a URL of the form a?x=1&y=2 posts the bytes of x=1&y=2 to a. A URL with
            // no '?' or more than one splits into a count other than 2, and then nothing is
            // loaded.
            if(getIntent().getStringExtra("SERVICE_CODE").equalsIgnoreCase("EASY_COLLECT")) {
                titleView.setText(getResources().getString(R.string.easy_collect));
                String[] parts = url.split("\\?");
                if(parts.length == 2){
                    webView.postUrl(parts[0], parts[1].getBytes());
                }
            }else {
                // Codes other than HOTEL, FLIGHT and BUS keep the layout's title but still load
                // the URL.
                if (getIntent().getStringExtra("SERVICE_CODE").equalsIgnoreCase("HOTEL")) {
                    titleView.setText(getResources().getString(R.string.hotel));
                } else if (getIntent().getStringExtra("SERVICE_CODE").equalsIgnoreCase("FLIGHT")) {
                    titleView.setText(getResources().getString(R.string.flight));
                } else if (getIntent().getStringExtra("SERVICE_CODE").equalsIgnoreCase("BUS")) {
                    titleView.setText(getResources().getString(R.string.bus));
                }
                webView.loadUrl(url);
            }
            backButton = findViewById(R.id.back);
            backButton.setOnClickListener(this::onBackClicked);
        }catch (Exception e){
            // A failure anywhere in setup is reported to Crashlytics, and the activity stays open
            // with whatever parts were set up before it.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * PageClient uses this static accessor on the enclosing instance to reach the spinner.
     */
    public static ProgressBar getProgressBar(LcWebView mMainWeb) {
        return mMainWeb.progressBar;
    }
}

/*
 * Shows a statement as HTML in a web view, with a note and two buttons that close the hosting
 * activity. onCreateView inflates the layout, and onViewCreated then looks up the views, applies
 * the shared fonts from AppState, sets up the web view and loads its HTML. The screen uses the
 * base fragment's request cycle: addRequestParams passes parameters through unchanged, and
 * onServiceResponse reports an expired session or a service error.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class KeyFactStatementFragment extends BankingBaseFragment {

    public TextView noteView;
    public WebView statementWebView;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.lc_preapprov_keyfactstmnt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView screenTitle = (TextView) view.findViewById(R.id.lblscreen_title);
        screenTitle.setTypeface(AppState.titleFont);
        noteView = (TextView) view.findViewById(R.id.lblnote1);
        noteView.setTypeface(AppState.regularFont);
        statementWebView = (WebView) view.findViewById(R.id.webview);
        cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.boldFont);
        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.boldFont);

        WebSettings settings = statementWebView.getSettings();
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Starting at the smallest scale with a wide viewport shows the page zoomed out to its
        // full width; the built-in zoom controls let the user enlarge it.
        statementWebView.setInitialScale(1);
        statementWebView.getSettings().setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        statementWebView.setWebChromeClient(new WebChromeClient());
        // The HTML is AppState.releaseTag, passed as a string with no base URL, so relative links
        // in it have nothing to resolve against.
        statementWebView.loadDataWithBaseURL(null, AppState.releaseTag, "text/HTML", "UTF-8", null);

        cancelButton.setOnClickListener(this::onCancelClicked);
        // Proceed also closes this screen, back to the loan terms, where the statement is confirmed.
        proceedButton.setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> newAccount) {

    }

    /**
     * Ends the whole hosting activity rather than only this fragment, and only when the base
     * class's isClickAllowed check passes.
     */
    private void onCancelClicked(View view) {
        if(isClickAllowed()) {
            getActivity().finish();
        }
    }

    @Override
    public JSONObject addRequestParams(String requestType, JSONObject mapUserInput) {
        // The incoming object is returned as is, so requests from this screen carry only what the
        // caller already put in.
        return mapUserInput;
    }

    @Override
    public void handleOtpAction(String message) {

    }

    @Override
    public void onServiceResponse(String requestType, JSONObject result) {
        // The session check comes first, so any response after logout shows the expired-session
        // message whatever its request type.
        if(AppState.isLoggedIn() == false)
            showSessionExpiredOnUi();
        else {
            // The type is compared ignoring case; responses of any other type are ignored here.
            if(requestType.equalsIgnoreCase("getICICIKeyStatement")) {
                if(hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
                else {
                    result.containsKey("keyFactStatement");
                }
            }
        }
    }
}

package com.jalnolin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.jalnolin.jkbmpay.PreLogin;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.SilentSMSActivity;
import org.json.simple.JSONObject;

/**
 * Start page (layout main_fragment through MainFragmentBinding, which calls the click methods
 * below). On a registered device (checkIMEI AVL 1 leaves AppState.loaded) login asks the MPIN and
 * PreLogin logs in; otherwise login and primary login begin the device registration
 * (SilentSMSActivity verifies the mobile number, then RegisterActivity); forgot-PIN opens the
 * forgot flow of PreLogin. The social and website links open the URL of the matching
 * SERVICE_CODE record in AppState.getStatements(), as the home screen does.
 */
public class PreLoginFragment extends Fragment {
    public MainFragmentBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_fragment, container, false);
        binding = new MainFragmentBinding(null, root);
        binding.setViewModel(this);
        return root;
    }

    public final void openLink(String serviceCode) {
        if (AppState.getStatements() != null) {
            for (JSONObject record : AppState.getStatements()) {
                if (serviceCode.equals(record.get("SERVICE_CODE"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(record.get("URL")))));
                    return;
                }
            }
        }
    }

    public void openFacebook(View view) {
        openLink("FACEBOOK");
    }

    public void openTwitter(View view) {
        openLink("TWITTER");
    }

    public void openLinkedIn(View view) {
        openLink("LINKEDIN");
    }

    public void openYoutube(View view) {
        openLink("YOUTUBE");
    }

    public void openInstagram(View view) {
        openLink("INSTAGRAM");
    }

    public void openWebsite(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.websiteUrl)));
    }

    public void onLoginButtonClick(View view) {
        if (AppState.loaded) {
            ((PreLogin) requireActivity()).askMpin();
        } else {
            startActivity(new Intent(getActivity(), SilentSMSActivity.class));
        }
    }

    public void onForgotPinButtonClick(View view) {
        ((PreLogin) requireActivity()).openForgot("FORGOT_PASS");
    }

    public void onPrimaryLoginClick(View view) {
        startActivity(new Intent(getActivity(), SilentSMSActivity.class));
    }
}

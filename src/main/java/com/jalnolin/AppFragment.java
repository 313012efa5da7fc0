package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.simple.JSONObject;

/**
 * Network base of every screen fragment, the fragment side of BaseNetworkActivity.
 * requestService(serviceType) asks the screen for its fields through addRequestParams and sends
 * them through ServerRequestHandler. The reply is decrypted and its error state kept (ServiceReply)
 * for getErrorMessage()/hasError()/isFinalResponse(), then the inner JSON goes to
 * onServiceResponse.
 */
public abstract class AppFragment extends Fragment implements ResponseCallback {

    public FragmentActivity activity;
    public Context context;
    public final ServiceReply reply = new ServiceReply();
    public Dialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Params hook: the screen adds the fields of serviceType to params and returns them.
     */
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        return params;
    }

    /**
     * Response hook: called with the decrypted reply of serviceType; check hasError() first.
     */
    public void onServiceResponse(String serviceType, JSONObject response) {
    }

    public void requestService(String serviceType) {
        new ServerRequestHandler(this).sendRequest(serviceType, addRequestParams(serviceType, new JSONObject()));
    }

    /**
     * A reply that arrives after the fragment left its activity is dropped: there is no screen to
     * show it on.
     */
    @Override
    public void onResult(String serviceType, String result) {
        // A logout sent from a screen ends the login of its host, which starts again at OnBoarding.
        if (getActivity() instanceof CommonActivity && (serviceType.equalsIgnoreCase("doLogout")
                || serviceType.equalsIgnoreCase(AppConstants.METHOD_SUBMIT_FEEDBACK_NPS))) {
            ((CommonActivity) getActivity()).onResult(serviceType, result);
            return;
        }
        JSONObject response = reply.read(result);
        if (getActivity() != null) {
            onServiceResponse(serviceType, response);
        }
    }

    @Override
    public void onError(String serviceType, int httpCode) {
        JSONObject response = reply.failed(httpCode);
        if (getActivity() != null) {
            onServiceResponse(serviceType, response);
        }
    }

    public String getErrorMessage() {
        return reply.errorMessage;
    }

    public boolean hasError() {
        return reply.hasError();
    }

    public boolean isFinalResponse() {
        return reply.isFinal();
    }

    public String getResponseCode() {
        return reply.responseCode;
    }

    /**
     * Forgets the session through the host activity (device token and transport).
     */
    public void clearSession() {
        if (getActivity() instanceof BaseNetworkActivity) {
            ((BaseNetworkActivity) getActivity()).resetSession();
        }
    }

    /**
     * Shows a non-cancelable progress indicator until hideLoading(). Callable from any thread.
     */
    public void showLoading() {
        final FragmentActivity host = getActivity();
        if (host == null || host.isFinishing()) {
            return;
        }
        host.runOnUiThread(() -> {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(host);
                loadingDialog.setContentView(new ProgressBar(host));
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        });
    }

    public void hideLoading() {
        final FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        host.runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }
}

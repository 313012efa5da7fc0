/*
 * Shows a bottom sheet offering to turn on biometrics or skip, and reports the choice to a
 * listener under the key "BIO_METRIC", with "1" for the biometric button and "0" for skip.
 * onCreate sets the sheet theme, and onCreateView inflates the layout, applies fonts held in
 * AppState and routes both buttons to this fragment's onClick. setListener must be called before
 * either button is pressed, since onClick calls the listener directly.
 */
package com.jalnolin;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnolin.jkbmpay.R;

public class BiometricSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public BiometricListener listener;

    /**
     * Static, so the 500 ms window is shared by every instance and by any other caller of
     * shouldHandleClick.
     */
    public static long lastClickTime = 0;

    // Ignores clicks that come within 500 ms of the last accepted one
    public static boolean shouldHandleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public void setListener(BiometricListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A second tap within 500 ms, for example 300 ms after the first, is dropped and no result
        // is sent.
        if (shouldHandleClick()) {
            int id = v.getId();
            if (id == R.id.bioMetric) {
                listener.onResult("BIO_METRIC", "1");
            } else if (id == R.id.btn_skip) {
                listener.onResult("BIO_METRIC", "0");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.lc_biometric, container, false);
        TextView title = v.findViewById(R.id.title);
        title.setTypeface(AppState.mediumFont);
        TextView label1 = v.findViewById(R.id.label1);
        label1.setTypeface(AppState.regularFont);


        AppCompatButton bioMetric = v.findViewById(R.id.bioMetric);
        AppCompatButton btn_skip = v.findViewById(R.id.btn_skip);
        btn_skip.setTypeface(AppState.boldFont);


        bioMetric.setOnClickListener(this);
        btn_skip.setOnClickListener(this);

        bioMetric.setTypeface(AppState.regularFont);
        btn_skip.setTypeface(AppState.regularFont);


        return v;
    }

    public interface BiometricListener {
        void onResult(String key, String value);
    }

}

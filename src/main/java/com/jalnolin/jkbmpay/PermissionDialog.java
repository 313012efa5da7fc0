package com.jalnolin.jkbmpay;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnolin.AppState;

/**
 * A bottom sheet with one allow button. Pressing it, at most once per 500 ms, reports "ALLOW" with
 * "1" to the listener if one is set. The sheet does not dismiss itself here.
 */
public class PermissionDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public PermissionListener listener;
    /**
     * Static and separate from OperatorDialog's timestamp, so taps in one dialog do not block the
     * other.
     */
    public static long lastClickTime = 0;

    public static boolean isClickAllowed() {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the sheet theme applies to it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_permission, container, false);

        final TextView lblTitle = view.findViewById(R.id.title);
        lblTitle.setTypeface(AppState.fontSemiBold);

        final TextView lblMessage = view.findViewById(R.id.label1);
        lblMessage.setTypeface(AppState.fontRegular);

        AppCompatButton btnAllow = view.findViewById(R.id.btn_allow);
        btnAllow.setOnClickListener(this);
        btnAllow.setTypeface(AppState.fontRegular);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The debounce runs before the ID check, so any click handled here starts a new 500 ms
        // window.
        if (!isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_allow:
                if (listener != null) {
                    // The second value is always the fixed string "1".
                    listener.onPermissionResult("ALLOW", "1");
                }
                break;
        }
    }

    public interface PermissionListener {
        public void onPermissionResult(String resultCode, String deviceId);
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }
}

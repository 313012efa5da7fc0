/*
 * Shows a full-screen disclaimer with an exit button, a proceed button and a checkbox. Proceed
 * starts disabled and tinted gray, and is only enabled while the checkbox is checked. Each button
 * reports "EXIT" or "PROCEED" to the listener and then dismisses the dialog. setListener must be
 * called before either button can be pressed, since the click handlers call the listener without a
 * null check. When secure screens are switched on, the host activity's window is marked secure.
 */
package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.jalnolin.AppState;
import com.jalnolin.BaseDialogFragment;

public class DisclaimerDialog extends BaseDialogFragment {
    public DisclaimerListener listener;

    /**
     * The listener is told first and the dialog is dismissed after, so the caller reacts while the
     * dialog is still attached.
     */
    private void onExitClick(View view) {
        listener.onAction("EXIT");
        dismiss();
    }

    private void onProceedClick(View view) {
        listener.onAction("PROCEED");
        dismiss();
    }

    /**
     * Checking the box swaps in the selector drawable, which replaces the gray-tinted background.
     * Unchecking tints whatever background is current gray with SRC_ATOP before disabling the
     * button, matching the starting state set in onCreateView.
     */
    private void updateProceedState(AppCompatButton proceedButton, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            proceedButton.setEnabled(true);
            proceedButton.setBackgroundDrawable(requireContext().getDrawable(R.drawable.btn_selector));
        } else {
            Drawable background = proceedButton.getBackground();
            if (background != null) {
                background.setColorFilter(requireContext().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
            }
            proceedButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.disclaimer_dialog, container, false);

        final TextView lblTitle = view.findViewById(R.id.title);
        lblTitle.setTypeface(AppState.fontMedium);

        final TextView lblMessage = view.findViewById(R.id.message);
        lblMessage.setTypeface(AppState.fontRegular);

        final CheckBox cbHideDisclaimer = view.findViewById(R.id.checkboxHide);
        cbHideDisclaimer.setTypeface(AppState.fontRegular);

        final AppCompatButton btnExit = view.findViewById(R.id.btnExit);
        btnExit.setTypeface(AppState.fontBold);

        AppCompatButton btnProceed = view.findViewById(R.id.btnProceed);
        btnProceed.setTypeface(AppState.fontBold);
        // Disabled and grayed from the start, so proceeding requires the checkbox to be ticked at
        // least once.
        btnProceed.setEnabled(false);
        Drawable background = btnProceed.getBackground();
        if (background != null) {
            background.setColorFilter(requireContext().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
        }
        btnExit.setOnClickListener(v->onExitClick(v));
        btnProceed.setOnClickListener(v->onProceedClick(v));
        cbHideDisclaimer.setOnCheckedChangeListener((buttonView, isChecked) -> updateProceedState(btnProceed,buttonView,isChecked));

        // Full-screen layout with a transparent window background, so only the inflated layout's
        // own drawing is visible.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The flag goes on the activity's window, not the dialog's, and nothing in this class
        // clears it, so it stays in force after the dialog is dismissed.
        if (AppState.secureScreenEnabled) {
            Activity currentActivity = getActivity();
            currentActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        return view;
    }

    public static DisclaimerDialog newInstance() {
        return new DisclaimerDialog();
    }

    public interface DisclaimerListener {
        void onAction(String action);
    }

    public void setListener(DisclaimerListener listener) {
        this.listener = listener;
    }
}

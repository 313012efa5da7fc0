/*
 * Full-screen, transparent-background dialog that shows a title and five justified text labels,
 * with an OK button and a "hide" checkbox. The choice is reported through ResultListener as "OK"
 * or "HIDE", and the dialog then dismisses itself. The close button is hidden when the view is
 * built. If AppState.secureScreenEnabled is set, the host activity's window is marked secure while
 * the view is created.
 */
package com.jalnolin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

public class PisDialog extends BaseDialogFragment {

    public TextView bankDepositsTitle, label1, label2, label3, label4, label5;
    public CheckBox hideCheckBox;
    public Button okButton;
    public ImageView closeButton;

    /**
     * Receives "OK" when the button is pressed or "HIDE" when the checkbox is checked.
     */
    public interface ResultListener {
        void onResult(String trigger);
    }

    /**
     * setListener must be called before the user can press OK or check the box, because both
     * handlers call it without a null check.
     */
    public PisDialog.ResultListener listener;

    public static PisDialog newInstance() {
        return new PisDialog();
    }

    public PisDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pis_dialog, container, false);
        closeButton = view.findViewById(R.id.close);
        bankDepositsTitle = view.findViewById(R.id.bankDeposits);
        label1 = view.findViewById(R.id.label1);
        label2 = view.findViewById(R.id.label2);
        label3 = view.findViewById(R.id.label3);
        label4 = view.findViewById(R.id.label4);
        label5 = view.findViewById(R.id.label5);
        hideCheckBox = view.findViewById(R.id.checkboxHide);
        okButton = view.findViewById(R.id.btn_ok);
        closeButton.setVisibility(View.GONE);
        bankDepositsTitle.setTypeface(AppState.typefaceText);
        label1.setTypeface(AppState.labelTypeface);
        label2.setTypeface(AppState.labelTypeface);
        label3.setTypeface(AppState.labelTypeface);
        label4.setTypeface(AppState.labelTypeface);
        label5.setTypeface(AppState.labelTypeface);
        hideCheckBox.setTypeface(AppState.labelTypeface);
        okButton.setTypeface(AppState.buttonTypeface);

        label1.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        label2.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        label3.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        label4.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        label5.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);

        closeButton.setOnClickListener(v -> {
            onCloseClicked(v);
        });

        hideCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onHideChecked(buttonView, isChecked);
        });

        okButton.setOnClickListener(v -> {
            onOkClicked(v);
        });

        // The dialog window is stretched to fill the screen, and its background is made
        // transparent so only the inflated layout is drawn.
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        try {
            // FLAG_SECURE is set on the activity's window, not the dialog's. It stops the screen
            // content from appearing in screenshots and in the recent-apps preview.
            if (AppState.secureScreenEnabled) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return view;
    }

    public void setListener(PisDialog.ResultListener listener) {
        this.listener = listener;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onHideChecked(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing. Because the dialog dismisses right after reporting, "HIDE" is
        // reported at most once per showing.
        if (isChecked) {
            listener.onResult("HIDE");
            dismiss();
        }
    }

    private void onOkClicked(View v) {
        listener.onResult("OK");
        dismiss();
    }
}

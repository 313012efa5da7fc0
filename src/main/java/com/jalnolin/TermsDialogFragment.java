/*
 * Shows a full-screen terms dialog with a checkbox and agree and disagree buttons, and reports the
 * choice as "AGREE" or "DISAGREE" to a TermsListener. onCreateView inflates the layout and applies
 * the shared AppState typefaces. It fills the terms text from the "termsAndCondition" argument,
 * wires the three click handlers, and sizes the window to fill its parent with a transparent
 * background.
 */
package com.jalnolin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

public class TermsDialogFragment extends BaseDialogFragment {


    public ImageView closeIcon;

    public TextView bankDepositsText, termsText;

    public CheckBox agreeCheckBox;

    public Button agreeButton, disagreeButton;

    /**
     * This is a plain field, so it is lost if the dialog is recreated. The agree and disagree
     * clicks report no choice if it is not set.
     */
    public TermsListener listener;


    /**
     * Closing sends no choice to the listener.
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onAgreeClicked(View view) {
        // Agree needs the checkbox ticked; otherwise a toast asks for it and the dialog stays
        // open.
        if (agreeCheckBox.isChecked()) {
            if (listener != null)
                listener.onChoice("AGREE");
            dismiss();
        } else
            Toast.makeText(getActivity(),
                    "Please select the checkbox and click on Agree Button", Toast.LENGTH_SHORT).show();
    }

    private void onDisagreeClicked(View view) {
        // Disagree needs no checkbox and always dismisses, whether or not a listener is set.
        if (listener != null)
            listener.onChoice("DISAGREE");
        dismiss();
    }

    /**
     * The new dialog has no arguments bundle; the caller must set one before it is shown, because
     * onCreateView reads it.
     */
    public static TermsDialogFragment newInstance() {
        return new TermsDialogFragment();
    }

    public void setListener(TermsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.deposit_form_dialog, container, false);

            closeIcon = view.findViewById(R.id.close);

            bankDepositsText = view.findViewById(R.id.bankDeposits);
            bankDepositsText.setTypeface(AppState.typefaceText);
            termsText = view.findViewById(R.id.label1);
            termsText.setTypeface(AppState.bodyTypeface);

            agreeCheckBox = view.findViewById(R.id.checkboxHide);
            agreeCheckBox.setTypeface(AppState.bodyTypeface);
            agreeButton = view.findViewById(R.id.agree);
            agreeButton.setTypeface(AppState.buttonTypeface);

            disagreeButton = view.findViewById(R.id.disagree);
            disagreeButton.setTypeface(AppState.buttonTypeface);



        Bundle b = getArguments();
        // If the key is absent, the text from the layout stays.
        if (b.containsKey("termsAndCondition")) {
            termsText.setText(b.getString("termsAndCondition"));
        }

        closeIcon.setOnClickListener(this::onCloseClicked);
        agreeButton.setOnClickListener(this::onAgreeClicked);
        disagreeButton.setOnClickListener(this::onDisagreeClicked);

        // The window is sized here, after the dialog exists, so it fills the screen rather than
        // wrapping its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // When AppState.secureDialogs is true, FLAG_SECURE is set on the host activity's
            // window, not the dialog's. Any failure is recorded to Crashlytics and the view is
            // still returned.
            if (AppState.secureDialogs)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return view;
    }

    public interface TermsListener {
        void onChoice(String choice);
    }
}

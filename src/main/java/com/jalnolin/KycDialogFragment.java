/*
 * Shows a full-screen dialog with four document rows: passport, PAN, visa and RFTIN. Each row
 * appears only when its status argument is not "Y". The explanation under a visible row reads
 * not_updated when the status is "N", and pis_dialog2_info2 for any other value. Each button sends
 * a fixed option string to the KycOptionListener and then dismisses the dialog. setListener must
 * be called before the user can tap a button, or the handler throws.
 */
package com.jalnolin;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

public class KycDialogFragment extends BaseDialogFragment {
    public ImageView closeIcon;
    public LinearLayout passportLayout, panLayout, visaLayout, rftinLayout;
    public TextView bankDepositsText, firstLabel, secondLabel, thirdLabel, fourthLabel, 
            firstExplanation, secondExplanation, thirdExplanation, fourthExplanation;
    public Button okButton, passportButton, panButton, visaButton, rftinButton;
    /**
     * The statuses start empty, so a missing argument counts as "not Y and not N". extraStatus1
     * and extraStatus2 are not read anywhere in this class.
     */
    public String passportStatus = "", panStatus = "", visaStatus = "", rftinStatus = "", 
            extraStatus1 = "", extraStatus2 = "";
    public KycOptionListener listener;

    public interface KycOptionListener {
        void onOptionSelected(String option);
    }

    public void setListener(KycOptionListener listener) {
        this.listener = listener;
    }

    /**
     * The new instance has no arguments; callers attach status arguments themselves before the
     * dialog is shown.
     */
    public static KycDialogFragment newInstance() {
        return new KycDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pis_kyc_dialog, container, false);
        
        // Initialize views
        closeIcon = rootView.findViewById(R.id.close);
        passportLayout = rootView.findViewById(R.id.passportLay);
        panLayout = rootView.findViewById(R.id.panLay);
        visaLayout = rootView.findViewById(R.id.visaLay);
        rftinLayout = rootView.findViewById(R.id.rftinLay);
        bankDepositsText = rootView.findViewById(R.id.bankDeposits);
        firstLabel = rootView.findViewById(R.id.label1);
        secondLabel = rootView.findViewById(R.id.label2);
        thirdLabel = rootView.findViewById(R.id.label3);
        fourthLabel = rootView.findViewById(R.id.label4);
        firstExplanation = rootView.findViewById(R.id.labelExp1);
        secondExplanation = rootView.findViewById(R.id.labelExp2);
        thirdExplanation = rootView.findViewById(R.id.labelExp3);
        fourthExplanation = rootView.findViewById(R.id.labelExp4);
        okButton = rootView.findViewById(R.id.btn_ok);
        passportButton = rootView.findViewById(R.id.btn_passport);
        panButton = rootView.findViewById(R.id.btn_pan);
        visaButton = rootView.findViewById(R.id.btn_visa);
        rftinButton = rootView.findViewById(R.id.btn_rftin);

        // Set fonts
        bankDepositsText.setTypeface(AppState.typefaceText);
        firstLabel.setTypeface(AppState.typefaceText);
        secondLabel.setTypeface(AppState.typefaceText);
        thirdLabel.setTypeface(AppState.typefaceText);
        fourthLabel.setTypeface(AppState.typefaceText);
        firstExplanation.setTypeface(AppState.explanationTypeface);
        secondExplanation.setTypeface(AppState.explanationTypeface);
        thirdExplanation.setTypeface(AppState.explanationTypeface);
        fourthExplanation.setTypeface(AppState.explanationTypeface);
        okButton.setTypeface(AppState.buttonTypeface);
        passportButton.setTypeface(AppState.buttonTypeface);
        panButton.setTypeface(AppState.buttonTypeface);
        visaButton.setTypeface(AppState.buttonTypeface);
        rftinButton.setTypeface(AppState.buttonTypeface);

        // Get arguments
        Bundle args = getArguments();
        // Without arguments, all four statuses stay empty.
        if (args != null) {
            passportStatus = args.getString("passportAvailable", "");
            panStatus = args.getString("panAvailable", "");
            visaStatus = args.getString("visaAvailable", "");
            rftinStatus = args.getString("rftinAvailable", "");
        }

        // Initially hide all layouts
        passportLayout.setVisibility(View.GONE);
        // All four rows are hidden first, so only the status checks below can make one visible.
        panLayout.setVisibility(View.GONE);
        visaLayout.setVisibility(View.GONE);
        rftinLayout.setVisibility(View.GONE);

        // Show and configure layouts based on status
        if (!passportStatus.equalsIgnoreCase("Y")) {
            passportLayout.setVisibility(View.VISIBLE);
            // Example: passportAvailable "Y" leaves the row hidden, and "n" shows it with
            // not_updated because the comparison ignores case. Any other value, or none at all,
            // shows it with pis_dialog2_info2.
            if (!passportStatus.equalsIgnoreCase("N")) {
                firstExplanation.setText(getResources().getString(R.string.pis_dialog2_info2));
            } else {
                firstExplanation.setText(getResources().getString(R.string.not_updated));
            }
        }

        // The PAN, visa and RFTIN rows below follow the same rule with their own status and
        // explanation view.
        if (!panStatus.equalsIgnoreCase("Y")) {
            panLayout.setVisibility(View.VISIBLE);
            if (!panStatus.equalsIgnoreCase("N")) {
                secondExplanation.setText(getResources().getString(R.string.pis_dialog2_info2));
            } else {
                secondExplanation.setText(getResources().getString(R.string.not_updated));
            }
        }

        if (!visaStatus.equalsIgnoreCase("Y")) {
            visaLayout.setVisibility(View.VISIBLE);
            if (!visaStatus.equalsIgnoreCase("N")) {
                thirdExplanation.setText(getResources().getString(R.string.pis_dialog2_info2));
            } else {
                thirdExplanation.setText(getResources().getString(R.string.not_updated));
            }
        }

        if (!rftinStatus.equalsIgnoreCase("Y")) {
            rftinLayout.setVisibility(View.VISIBLE);
            if (!rftinStatus.equalsIgnoreCase("N")) {
                fourthExplanation.setText(getResources().getString(R.string.pis_dialog2_info2));
            } else {
                fourthExplanation.setText(getResources().getString(R.string.not_updated));
            }
        }

        // Set click listeners
        closeIcon.setOnClickListener(this::onCloseClicked);
        // Each option button reports its own fixed string; the close icon only dismisses and tells
        // the listener nothing.
        passportButton.setOnClickListener(this::onPassportClicked);
        panButton.setOnClickListener(this::onPanClicked);
        visaButton.setOnClickListener(this::onVisaClicked);
        rftinButton.setOnClickListener(this::onRftinClicked);
        okButton.setOnClickListener(this::onOkClicked);

        // Set dialog window properties
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
        // inside the full-screen window.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        try {
            // FLAG_SECURE is set on the host activity's window, not on the dialog's own window,
            // and nothing here clears it when the dialog is dismissed. Any failure, such as a
            // missing activity, is logged and does not stop the view from being returned.
            if (AppState.secureScreenEnabled) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return rootView;
    }

    // Click handlers
    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onPassportClicked(View view) {
        // The listener is told before dismiss is called, so it receives the option while the
        // dialog is still shown. A null listener throws here, and the dialog is then not
        // dismissed.
        listener.onOptionSelected("PAASPORT_URL");
        dismiss();
    }

    private void onPanClicked(View view) {
        listener.onOptionSelected("PAN");
        dismiss();
    }

    private void onVisaClicked(View view) {
        listener.onOptionSelected("VISA_URL");
        dismiss();
    }

    private void onRftinClicked(View view) {
        listener.onOptionSelected("RFTIN");
        dismiss();
    }

    private void onOkClicked(View view) {
        listener.onOptionSelected("BACK");
        dismiss();
    }
}

/*
 * Shows a bottom sheet of account services and turns a tap on a service row into a call on the
 * caller's OnServiceSelectedListener, with "SUBMIT" and a fixed service code, leaving the caller
 * to open that service. The caller builds it with a primary status and label, sets the listener
 * through setListener, then shows it. onCreateView inflates the layout, applies the AppState
 * fonts, shows or hides the primary-account views from the status, and routes the service rows'
 * clicks to onClick and the split image's click to close. A static 500 ms gate, shared by every
 * instance, drops taps that come too close together.
 */
package com.jalnolin;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnolin.jkbmpay.R;

/** @noinspection deprecation*/
public class AccountServicesDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set by the two-argument constructor; in onCreateView primaryStatus decides which
     * primary-account view shows, and it must be non-null there because equalsIgnoreCase is called
     * on it.
     */
    public String label, primaryStatus;
    /**
     * Receives each accepted service tap; it must be set before a tap reaches onClick, which calls
     * it directly.
     */
    public OnServiceSelectedListener listener;
    /**
     * Static, so the 500 ms gate spans every instance of this dialog in the process: a tap
     * accepted in one sheet also blocks a tap in a new sheet shown within half a second.
     */
    public static long lastClickTime = 0;

    /**
     * Fragments need a public no-argument constructor for the framework to re-create them; this
     * one passes empty strings, with which onCreateView hides both primary views.
     */
    public AccountServicesDialog() {
        this("", "");
    }

    public AccountServicesDialog(String primaryStatus, String label) {
        this.primaryStatus = primaryStatus;
        this.label = label;
    }

    /**
     * Takes a View only to match View.OnClickListener, so the split image can use this::close;
     * unlike the service rows, it does not pass through the click gate.
     */
    private void close(View v) {
        this.dismiss();
    }

    /**
     * Accepts a tap only if at least 500 ms of elapsedRealtime have passed since the last accepted
     * one, and only accepted taps move lastClickTime. Example: accepted at 10,000 ms, a tap at
     * 10,300 is dropped (300 < 500) and leaves the time at 10,000, so a tap at 10,500 passes.
     * elapsedRealtime counts from boot and is not changed by wall-clock edits.
     */
    public static boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public interface OnServiceSelectedListener {
        void onServiceSelected(String key, String value);
    }

    public void setListener(OnServiceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            // Maps the tapped view's id to a service code; the codes are fixed strings the
            // listener has to recognise, and an id with no case here reaches default and sends
            // nothing.
            switch (v.getId()) {
                case R.id.chequebook:
                    listener.onServiceSelected("SUBMIT", "POSPAYREQ");
                    break;
                case R.id.chequestatus:
                    listener.onServiceSelected("SUBMIT", "CHEQUE_STATUS");
                    break;
                case R.id.chequestop:
                    listener.onServiceSelected("SUBMIT", "STPCHQREQ");
                    break;
                case R.id.chequeclear:
                    listener.onServiceSelected("SUBMIT", "CHEQUE_CLEARING");
                    break;
                case R.id.accstatementButton:
                    listener.onServiceSelected("SUBMIT", "REQUEST_STMT");
                    break;
                case R.id.form15:
                    listener.onServiceSelected("SUBMIT", "FORM15GH");
                    break;
                case R.id.setPrimary:
                    listener.onServiceSelected("SUBMIT", "SET_PRIMARY");
                    break;
                case R.id.periodickyc:
                    listener.onServiceSelected("SUBMIT", "SHOWAMB");
                    break;
                case R.id.fatca:
                    listener.onServiceSelected("SUBMIT", "FATCA");
                    break;
                case R.id.raisecomplaint:
                    listener.onServiceSelected("SUBMIT", "GRIEVANCE");
                    break;
                case R.id.nr_kyc:
                    listener.onServiceSelected("SUBMIT", "NR_KYC");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is built, for the theme to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // Made anew by the system (rotation, restore), it has lost its primary status, label and
        // listener: it closes, as a tapped service could open nothing.
        if (listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the dialog adds the view itself.
        View view = inflater.inflate(R.layout.lc_account_services, container, false);
        ImageView split = view.findViewById(R.id.split);
        TextView title = view.findViewById(R.id.title);
        TextView chequeRequests = view.findViewById(R.id.cheq_req);
        TextView otherServices = view.findViewById(R.id.other_services);
        TextView acst = view.findViewById(R.id.label1);
        TextView cheb = view.findViewById(R.id.label2);
        TextView chest = view.findViewById(R.id.label3);
        TextView stop = view.findViewById(R.id.label4);
        TextView chec = view.findViewById(R.id.label5);
        TextView npa = view.findViewById(R.id.label6);
        TextView form15 = view.findViewById(R.id.label7);
        TextView updaeml = view.findViewById(R.id.label8);
        TextView linkadhar = view.findViewById(R.id.label9);
        TextView pan = view.findViewById(R.id.label10);
        TextView periodickyc = view.findViewById(R.id.label11);
        TextView fatca = view.findViewById(R.id.label12);
        title.setTypeface(AppState.mediumFont);
        chequeRequests.setTypeface(AppState.boldFont);
        otherServices.setTypeface(AppState.boldFont);
        acst.setTypeface(AppState.regularFont);
        cheb.setTypeface(AppState.regularFont);
        chest.setTypeface(AppState.regularFont);
        stop.setTypeface(AppState.regularFont);
        chec.setTypeface(AppState.regularFont);
        npa.setTypeface(AppState.regularFont);
        form15.setTypeface(AppState.regularFont);
        updaeml.setTypeface(AppState.regularFont);
        linkadhar.setTypeface(AppState.regularFont);
        pan.setTypeface(AppState.regularFont);
        periodickyc.setTypeface(AppState.regularFont);
        fatca.setTypeface(AppState.regularFont);

        RelativeLayout accstatementButton = view.findViewById(R.id.accstatementButton);
        accstatementButton.setOnClickListener(this);
        TextView lblaccstatement = view.findViewById(R.id.lblaccstatement);
        lblaccstatement.setTypeface(AppState.regularFont);

        RelativeLayout setPrimary = view.findViewById(R.id.setPrimary);
        setPrimary.setOnClickListener(this);
        TextView lblPrimary = view.findViewById(R.id.lblPrimary);
        TextView primary = view.findViewById(R.id.primary);
        lblPrimary.setTypeface(AppState.regularFont);
        primary.setTypeface(AppState.boldFont);

        // Both primary views start hidden and at most one is then shown: "0" (any case) shows the
        // Set Primary row, "1" shows the primary badge, and any other value, including the empty
        // default, leaves both hidden.
        setPrimary.setVisibility(View.GONE);
        primary.setVisibility(View.GONE);

        if (primaryStatus.equalsIgnoreCase("0")) {
            setPrimary.setVisibility(View.VISIBLE);
        } else if (primaryStatus.equalsIgnoreCase("1")) {
            primary.setVisibility(View.VISIBLE);
        }

        LinearLayout chequebook = view.findViewById(R.id.chequebook);
        chequebook.setOnClickListener(this);
        LinearLayout chequestatus = view.findViewById(R.id.chequestatus);
        chequestatus.setOnClickListener(this);
        LinearLayout chequestop = view.findViewById(R.id.chequestop);
        chequestop.setOnClickListener(this);
        LinearLayout chequeclear = view.findViewById(R.id.chequeclear);
        chequeclear.setOnClickListener(this);
        LinearLayout form15_button = view.findViewById(R.id.form15);
        form15_button.setOnClickListener(this);
        LinearLayout updateemail_button = view.findViewById(R.id.updateemail);
        updateemail_button.setOnClickListener(this);
        LinearLayout updateAdhaar_button = view.findViewById(R.id.linkaadhaar);
        updateAdhaar_button.setOnClickListener(this);
        LinearLayout updatePan_button = view.findViewById(R.id.updatepan);
        updatePan_button.setOnClickListener(this);
        LinearLayout periodickyc_button = view.findViewById(R.id.periodickyc);
        periodickyc_button.setOnClickListener(this);
        LinearLayout fatca_button = view.findViewById(R.id.fatca);
        fatca_button.setOnClickListener(this);

        LinearLayout raisecomplaint_button = view.findViewById(R.id.raisecomplaint);
        raisecomplaint_button.setOnClickListener(this);
        LinearLayout nr_kyc_button = view.findViewById(R.id.nr_kyc);
        nr_kyc_button.setOnClickListener(this);

        // The FATCA row gets its click listener but stays hidden whatever the primary status is.
        fatca_button.setVisibility(View.GONE);

        // The split image closes the sheet directly instead of going through onClick.
        split.setOnClickListener(this::close);

        return view;
    }

    @Override
    public void setCancelable(boolean cancelable)
    {
        // The argument is ignored and true is always passed on, so the sheet stays cancelable
        // however callers set it.
        super.setCancelable(true);
    }
}

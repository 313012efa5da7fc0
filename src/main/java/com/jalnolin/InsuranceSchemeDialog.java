package com.jalnolin;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.jalnolin.jkbmpay.R;

/**
 * Asks whether to enrol in an insurance scheme (PMJJBY, PMSBY); on yes the listener gets the
 * scheme code, the screen to open (the scheme's enrolment, <code>REQ) and the scheme label as title.
 */
public class InsuranceSchemeDialog extends DialogFragment {
    public interface Listener {
        void onSchemeSelected(String code, String open, String title);
    }

    public final String code;
    public final String label;
    public final Listener listener;

    public InsuranceSchemeDialog() {
        this("", "", null);
    }

    public InsuranceSchemeDialog(String code, String label, Listener listener) {
        this.code = code;
        this.label = label;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made anew by the system (rotation, restore), it has lost its code, label and listener:
        // it closes, as Enroll could open nothing.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(label)
                .setMessage(R.string.scheme_enroll_message)
                .setPositiveButton(R.string.enroll, (d, w) -> listener.onSchemeSelected(code, code + "REQ", label))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

package com.jalnolin;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jalnolin.jkbmpay.R;

/**
 * Shows the result of the savings-goal calculator (rate of interest, interest earned and the monthly
 * recurring deposit amount) and reports the choice: "SUBMIT" to open the recurring deposit, "CANCEL"
 * to close.
 */
public class GoalResultDialog extends DialogFragment {

    public interface ActionListener {
        void onAction(String action, String trigger);
    }

    public String rateOfInterest;
    public String interestAmount;
    public String depositAmount;
    public ActionListener listener;

    public GoalResultDialog() {
    }

    public GoalResultDialog(String rateOfInterest, String interestAmount, String depositAmount) {
        this.rateOfInterest = rateOfInterest;
        this.interestAmount = interestAmount;
        this.depositAmount = depositAmount;
    }

    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            rateOfInterest = savedInstanceState.getString("rateOfInterest");
            interestAmount = savedInstanceState.getString("interestAmount");
            depositAmount = savedInstanceState.getString("depositAmount");
        }
        return new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(R.string.goal_result_title)
                .setMessage(getString(R.string.goal_result_msg, depositAmount, rateOfInterest, interestAmount))
                .setPositiveButton(R.string.goal_start_rd, (d, w) -> notifyAction("SUBMIT"))
                .setNegativeButton(R.string.cancel, (d, w) -> notifyAction("CANCEL"))
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("rateOfInterest", rateOfInterest);
        outState.putString("interestAmount", interestAmount);
        outState.putString("depositAmount", depositAmount);
    }

    public void notifyAction(String action) {
        if (listener != null) {
            listener.onAction(action, "DIALOG");
        }
    }
}

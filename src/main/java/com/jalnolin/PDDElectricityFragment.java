package com.jalnolin;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.jalnolin.jkbmpay.R;

/** Chooser of the PDD electricity services; the chosen service code goes to the listener. */
public class PDDElectricityFragment extends DialogFragment {
    public interface ServiceListener {
        void onServiceListener(String service);
    }

    public static final String[] SERVICES = {"PDD_INSTANT_PAY", "PDD_MANAGE_BENEF", "PDD_HISTORY"};
    public ServiceListener listener;

    public static PDDElectricityFragment newInstance() {
        return new PDDElectricityFragment();
    }

    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.pdd_bill_pay)
                .setItems(R.array.pdd_services, (d, which) -> listener.onServiceListener(SERVICES[which]))
                .create();
    }
}

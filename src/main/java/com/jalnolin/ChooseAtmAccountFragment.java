package com.jalnolin;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.jalnolin.jkbmpay.R;

/** Virtual ATM chooser: request a withdrawal or find an ATM; the listener opens the chosen screen. */
public class ChooseAtmAccountFragment extends DialogFragment {
    public interface BackNavigationListener {
        void onSuccess(String open, String title);
    }

    public static final String[] SCREENS = {"VIRTUAL_ATM_REQ", "VIRTUAL_ATM_LOCATE"};
    public BackNavigationListener listener;

    public static ChooseAtmAccountFragment newInstance() {
        return new ChooseAtmAccountFragment();
    }

    public void setListener(BackNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] titles = getResources().getStringArray(R.array.virtual_atm_options);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.lblVirtualAtm)
                .setItems(titles, (d, which) -> {
                    // A dialog the system recreated has no listener; the tap then only closes it.
                    if (listener != null) {
                        listener.onSuccess(SCREENS[which], titles[which]);
                    }
                })
                .create();
    }
}

package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.jalnolin.jkbmpay.R;

/**
 * Explains Positive Pay on the positive pay cheque screen. Closing it reports "HIDE" to the
 * listener.
 */
public class ChequeInfoDialog extends DialogFragment {

    public interface Listener {
        void onAction(String action);
    }

    public Listener listener;

    public static ChequeInfoDialog newInstance() {
        return new ChequeInfoDialog();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_cheque_info, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAction("HIDE");
            }
            dismiss();
        });
        return view;
    }
}

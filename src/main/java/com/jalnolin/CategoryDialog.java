package com.jalnolin;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.jalnolin.jkbmpay.R;

/**
 * "More" chooser of the status screen: rate us, FAQs or contact us. A choice reports
 * ("SUBMIT", category), Cancel reports ("CANCEL", "").
 */
public class CategoryDialog extends DialogFragment {
    public interface Listener {
        void onCategory(String action, String category);
    }

    public static final String[] CATEGORIES = {"RATEUS", "FAQ", "CONTACTUS"};
    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setItems(R.array.more_categories, (d, which) -> listener.onCategory("SUBMIT", CATEGORIES[which]))
                .setNegativeButton(R.string.cancel, (d, w) -> listener.onCategory("CANCEL", ""))
                .create();
    }
}

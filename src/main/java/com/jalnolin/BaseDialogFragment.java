package com.jalnolin;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs (PIN entry, confirmations, pickers): an androidx DialogFragment that
 * the screens keep as their active dialog.
 */
public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
    }

    public BaseDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}

package com.jalnolin;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs (PIN entry, confirmations, pickers): an androidx DialogFragment that
 * the screens keep as their active dialog.
 */
public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
    }

    /**
     * A dialog style (STYLE_NO_TITLE ...), as CustomDialogFragment hands it on to setupDialog.
     */
    public BaseDialogFragment(int style) {
        setStyle(style, 0);
    }
}

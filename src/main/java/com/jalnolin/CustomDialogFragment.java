/*
 * Supplies an AppCompatDialog built with the fragment's theme and applies the numeric style to it,
 * handing any other dialog type to the base class.
 */
package com.jalnolin;

import android.app.Dialog;
import androidx.appcompat.app.AppCompatDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialogFragment extends BaseDialogFragment {

    public CustomDialogFragment() { }

    public CustomDialogFragment(int style) {
        super(style);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), getTheme());
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Styles 1 and 2 drop the title; style 3 also stops the window taking focus and touches
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog styledDialog = (AppCompatDialog) dialog;
            switch (style) {
                // Case 3 has no break, so after adding the window flags it falls through to the
                // title request. Style values other than 1, 2 and 3 change nothing here.
                case 3:
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                case 2:
                case 1:
                    styledDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        } else {
            super.setupDialog(dialog, style);
        }
    }
}

/*
 * Reveals the form60Layout in place of the proceed button, focuses the father-name field and
 * scrolls the fragment down. The fragment's views are read when run executes, so they must already
 * be bound by then.
 */
package com.jalnolin;

import android.view.View;

public class SwitchViewsRunnable implements Runnable {
    public final FixedDepositFragment fragment;

    public SwitchViewsRunnable(FixedDepositFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.proceedButton.setVisibility(View.GONE);
        fragment.form60Layout.setVisibility(View.VISIBLE);
        fragment.fatherNameEdit.requestFocus();
        fragment.scrollDown();
    }
}

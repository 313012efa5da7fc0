/*
 * Full-screen dialog that lists up to six terms taken from its arguments and reports one choice
 * back to its caller. onCreateView sets fonts from AppState, splits the termsAndCondition argument
 * into label rows and hooks three controls. The close icon and the main button each just dismiss,
 * while checking the box sends "HIDE" through the ResultCallback set by setListener and then
 * dismisses. It also marks the host activity window secure when AppState.secureScreen is set.
 */
package com.jalnolin;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

public class UpiDetailsDialog extends BaseDialogFragment {

    /**
     * Receives the "HIDE" result. It must be set through setListener before the user can tick the
     * checkbox, because onHideChecked calls it with no null check.
     */
    public ResultCallback listener;
    public Button btn_interestrate;
    public ImageView iv_close;
    public CheckBox checkboxHide;
    /**
     * Six term rows, filled in order by onCreateView. A row is made visible only when a term
     * exists for it, and unused rows keep the visibility the layout gives them.
     */
    public LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
    public TextView bankDeposits, label1, label2, label3, label4, label5, label6;

    /**
     * Attaches no arguments Bundle, so the caller must call setArguments with a termsAndCondition
     * string before the view is created, or getArguments() in onCreateView returns null.
     */
    public static UpiDetailsDialog newInstance() {
        return new UpiDetailsDialog();
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle bundle) {
        View dialog = inflater.inflate(R.layout.cc_dialog, view, false);
        bankDeposits = (TextView) dialog.findViewById(R.id.bankDeposits);
        bankDeposits.setTypeface(AppState.fontHeading);
        label1 = (TextView) dialog.findViewById(R.id.label1);
        label1.setTypeface(AppState.fontRegular);
        label2 = (TextView) dialog.findViewById(R.id.label2);
        label2.setTypeface(AppState.fontRegular);
        label3 = (TextView) dialog.findViewById(R.id.label3);
        label3.setTypeface(AppState.fontRegular);
        label4 = (TextView) dialog.findViewById(R.id.label4);
        label4.setTypeface(AppState.fontRegular);
        label5 = (TextView) dialog.findViewById(R.id.label5);
        label5.setTypeface(AppState.fontRegular);
        label6 = (TextView) dialog.findViewById(R.id.label6);
        label6.setTypeface(AppState.fontRegular);
        layout1 = (LinearLayout) dialog.findViewById(R.id.lay1);
        layout2 = (LinearLayout) dialog.findViewById(R.id.lay2);
        layout3 = (LinearLayout) dialog.findViewById(R.id.lay3);
        layout4 = (LinearLayout) dialog.findViewById(R.id.lay4);
        layout5 = (LinearLayout) dialog.findViewById(R.id.lay5);
        layout6 = (LinearLayout) dialog.findViewById(R.id.lay6);
        iv_close = (ImageView) dialog.findViewById(R.id.close);

        // Terms are separated by "@@@"; up to six of them are shown.
        if (!getArguments().getString("termsAndCondition").isEmpty()) {
            // The argument must be present and non-null, or isEmpty() throws. String.split drops
            // trailing empty pieces but keeps leading ones: "a@@@b@@@" gives 2 terms, while "@@@a"
            // gives "" and "a". Pieces past the sixth are not shown.
            String[] terms = getArguments().getString("termsAndCondition").split("@@@");
            // The branches choose how many rows to show from the piece count. For example,
            // "x@@@y@@@z" splits into 3 pieces and fills rows 1 to 3. A string made only of "@@@"
            // splits into zero pieces, so no branch runs and no row appears.
            if (terms.length == 1) {
                layout1.setVisibility(View.VISIBLE);
                label1.setText(terms[0]);
            } else if (terms.length == 2) {
                layout1.setVisibility(View.VISIBLE);
                label1.setText(terms[0]);

                layout2.setVisibility(View.VISIBLE);
                label2.setText(terms[1]);
            } else if (terms.length == 3) {
                layout1.setVisibility(View.VISIBLE);
                label1.setText(terms[0]);

                layout2.setVisibility(View.VISIBLE);
                label2.setText(terms[1]);

                layout3.setVisibility(View.VISIBLE);
                label3.setText(terms[2]);
            } else if (terms.length == 4) {
                layout1.setVisibility(View.VISIBLE);
                label1.setText(terms[0]);

                layout2.setVisibility(View.VISIBLE);
                label2.setText(terms[1]);

                layout3.setVisibility(View.VISIBLE);
                label3.setText(terms[2]);

                layout4.setVisibility(View.VISIBLE);
                label4.setText(terms[3]);
            } else if (terms.length == 5) {
                layout1.setVisibility(View.VISIBLE);
                label1.setText(terms[0]);

                layout2.setVisibility(View.VISIBLE);
                label2.setText(terms[1]);

                layout3.setVisibility(View.VISIBLE);
                label3.setText(terms[2]);

                layout4.setVisibility(View.VISIBLE);
                label4.setText(terms[3]);

                layout5.setVisibility(View.VISIBLE);
                label5.setText(terms[4]);
            } else if (terms.length >= 6) {
                layout1.setVisibility(View.VISIBLE);
                label1.setText(terms[0]);

                layout2.setVisibility(View.VISIBLE);
                label2.setText(terms[1]);

                layout3.setVisibility(View.VISIBLE);
                label3.setText(terms[2]);

                layout4.setVisibility(View.VISIBLE);
                label4.setText(terms[3]);

                layout5.setVisibility(View.VISIBLE);
                label5.setText(terms[4]);

                layout6.setVisibility(View.VISIBLE);
                label6.setText(terms[5]);
            }

        }

        checkboxHide = (CheckBox) dialog.findViewById(R.id.checkboxHide);
        checkboxHide.setTypeface(AppState.fontRegular);
        btn_interestrate = (Button) dialog.findViewById(R.id.btn_interestrate);
        btn_interestrate.setTypeface(AppState.fontBold);
        iv_close.setOnClickListener(this::onCloseClick);
        checkboxHide.setOnCheckedChangeListener(this::onHideChecked);
        btn_interestrate.setOnClickListener(this::onInterestRateClick);
        // Stretches the dialog window to fill the screen and makes its own background transparent,
        // so only the inflated layout is drawn.
        getDialog().getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_SECURE is set on the host activity's window, not on the dialog's. Any failure, such
        // as a detached fragment with no activity, is sent to Crashlytics and the view is still
        // returned.
        try {
            if (AppState.secureScreen) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }

        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return dialog;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onInterestRateClick(View view) {
        dismiss();
    }

    /**
     * Acts only when the box becomes checked; unchecking does nothing. The listener is called
     * before dismiss().
     */
    private void onHideChecked(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            listener.onResult("HIDE");
            dismiss();
        }
    }

    /**
     * Single-method callback; the shown code only ever passes "HIDE".
     */
    public interface ResultCallback {
        public void onResult(String result);
    }
}

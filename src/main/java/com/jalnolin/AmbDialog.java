/*
 * Full-screen dialog that shows an account number, its average balance and a month. newInstance
 * stores the three values in the arguments, onCreate copies them into fields, and onCreateView
 * puts them into the text views. Both close controls report to the CloseListener and then dismiss
 * the dialog, so setListener must be called before either can be clicked.
 */
package com.jalnolin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

public class AmbDialog extends BaseDialogFragment {

    /**
     * action is always "CLOSE". value is "1" from the close button, or the shown account number
     * from the close image.
     */
    public interface CloseListener {
        void onClose(String action, String value);
    }

    public ImageView closeImage;
    public TextView accNumberValue,accAmountValue,monthValue;
    public Button closeBtn;
    public CloseListener listener;

    // Parameters
    public String accNumber,accAvgBalance,month;

    public AmbDialog() {

    }

    /**
     * The bundle keys must match the ones read in onCreate; a failure is only recorded, and the
     * fragment is still returned.
     */
    public static AmbDialog newInstance(String accNum, String accBalance, String month) {
        AmbDialog fragment = new AmbDialog();
        try{
            Bundle args = new Bundle();
            args.putString("acc_number", accNum);
            args.putString("acc_avg_bal", accBalance);
            args.putString("month",month);
            fragment.setArguments(args);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return fragment;
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the arguments are missing, the exception is recorded and the fields stay null, so the
        // views show empty text.
        try {
            accNumber = getArguments().getString("acc_number");
            accAvgBalance = getArguments().getString("acc_avg_bal");
            month = getArguments().getString("month");
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // MATCH_PARENT plus a transparent window background lets the inflated layout draw its own
        // backdrop across the whole screen.
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.amb_dialog, container, false);

        closeImage = view.findViewById(R.id.close);
        closeImage.setOnClickListener(this::onCloseImageClicked);

        accNumberValue = view.findViewById(R.id.amb_acc_number);
        accAmountValue = view.findViewById(R.id.amb_acc_amount);
        monthValue = view.findViewById(R.id.amb_month_value);

        closeBtn = view.findViewById(R.id.close_button);

        accNumberValue.setText(accNumber);
        accAmountValue.setText(accAvgBalance);
        monthValue.setText(month);

        closeBtn.setOnClickListener(this::onCloseButtonClicked);
        return view;
    }

    private void onCloseButtonClicked(View view) {
        // listener is not null-checked, so a click before setListener throws before dismiss runs.
        listener.onClose("CLOSE", "1");
        dismiss();
    }

    private void onCloseImageClicked(View view) {

        listener.onClose("CLOSE", accNumberValue.getText().toString());
        dismiss();
    }

}

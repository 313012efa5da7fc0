/*
 * Shows a full-screen dialog with a transparent window background that inflates its layout,
 * applies typefaces from AppState to its texts and forwards user actions as strings to a Listener.
 * The close icon and the rate button both report an action and then dismiss the dialog, while the
 * checkbox reports a state change and leaves it open. setListener must be called before the user
 * can interact, because every handler calls the listener directly.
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
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

public class InterestRateDialogFragment extends BaseDialogFragment {

    public ImageView closeButton;
    public TextView bankDepositsText;
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView thirdLabel;
    public TextView fourthLabel;
    public CheckBox hideCheckBox;
    public Button interestRateButton;
    /**
     * Receives "CLOSE", "HIDE", "SHOW" or "SHOW_RATE".
     */
    public Listener listener;

    public interface Listener {
        void onAction(String action);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate( R.layout.maximo_dialog, container, false );


        closeButton = ( ImageView ) view.findViewById( R.id.close );
        bankDepositsText = ( TextView ) view.findViewById( R.id.bankDeposits );
        bankDepositsText.setTypeface( AppState.typefaceText );
        firstLabel = ( TextView ) view.findViewById( R.id.label1 );
        firstLabel.setTypeface( AppState.labelTypeface );
        secondLabel = ( TextView ) view.findViewById( R.id.label2 );
        secondLabel.setTypeface( AppState.labelTypeface );
        thirdLabel = ( TextView ) view.findViewById( R.id.label3 );
        thirdLabel.setTypeface( AppState.labelTypeface );
        fourthLabel = ( TextView ) view.findViewById( R.id.label4 );
        fourthLabel.setTypeface( AppState.labelTypeface );
        hideCheckBox = ( CheckBox ) view.findViewById( R.id.checkboxHide );
        hideCheckBox.setTypeface( AppState.labelTypeface );
        interestRateButton = ( Button ) view.findViewById( R.id.btn_interestrate );
        interestRateButton.setTypeface( AppState.buttonTypeface );
        closeButton.setOnClickListener( this::onCloseClick );
        hideCheckBox.setOnCheckedChangeListener( this::onHideChanged );
        interestRateButton.setOnClickListener( this::onRateClick );

        // Fills the screen and makes the window background transparent so that only the inflated
        // layout is visible; this relies on the dialog already existing when onCreateView runs.
        getDialog().getWindow().setLayout( ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT );
        getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );


        // FLAG_SECURE is set on the hosting activity's window, not on the dialog's. Any failure is
        // recorded in Crashlytics so the view is still returned.
        try {
            if (AppState.secureScreenEnabled) {
                getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
            }
        } catch ( Exception exp ) {
            FirebaseCrashlytics.getInstance().recordException( exp );
        }

        return view;
    }

    private void onCloseClick(View view) {
        listener.onAction( "CLOSE" );
        dismiss();
    }

    /**
     * Fires on every toggle: checked sends "HIDE" and unchecked sends "SHOW".
     */
    private void onHideChanged(CompoundButton cb, boolean flag) {
        if (flag) {
            listener.onAction( "HIDE" );
        } else {
            listener.onAction( "SHOW" );
        }
    }

    private void onRateClick(View view) {
        listener.onAction( "SHOW_RATE" );
        dismiss();
    }


    /**
     * Takes no arguments and sets none, so the listener has to be supplied separately.
     */
    public static InterestRateDialogFragment newInstance() {
        return new InterestRateDialogFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}

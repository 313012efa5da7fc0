/*
 * Full-screen dialog with five labels, a request text, a close icon and a continue button.
 * Continue calls the listener with "NEXT" and then dismisses; close only dismisses. setListener
 * must be called before continue is tapped, since listener is used without a null check.
 */
package com.jalnolin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

public class SovereignDialog extends BaseDialogFragment {

    public TextView label1,label2,label3,label4,label5,goldRequestText;

    public ImageView closeIcon;
    public Button continueButton;

    public Listener listener;

    /**
     * Receives the dialog's action string; the only value this dialog sends is "NEXT".
     */
    public static interface Listener {
        void onAction(String action);

    }

    public static SovereignDialog newInstance() {
        // Takes no arguments; the listener is supplied separately through setListener.
        return new SovereignDialog();
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sovereign_dialog, container, false);

        closeIcon = rootView.findViewById(R.id.close);
        goldRequestText = rootView.findViewById(R.id.goldRequest);
      goldRequestText.setTypeface(AppState.typefaceText);
        label1 = rootView.findViewById(R.id.label1);
      label1.setTypeface(AppState.labelTypeface);
        label2 = rootView.findViewById(R.id.label2);
      label2.setTypeface(AppState.labelTypeface);
        label3 = rootView.findViewById(R.id.label3);
      label3.setTypeface(AppState.labelTypeface);
        label4 = rootView.findViewById(R.id.label4);
      label4.setTypeface(AppState.labelTypeface);
        label5 = rootView.findViewById(R.id.label5);
      label5.setTypeface(AppState.labelTypeface);
      continueButton = rootView.findViewById(R.id.btn_continue);
      continueButton.setTypeface(AppState.buttonTypeface);
        closeIcon.setOnClickListener(v -> onCloseClicked(v));
        continueButton.setOnClickListener(v -> onContinueClicked(v));

      // getDialog() is non-null only when the fragment is shown as a dialog. The window fills the
      // screen, and its transparent background leaves only the inflated layout visible.
      getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // FLAG_SECURE goes on the host activity's window, and only when AppState.secureDialogs is set.
        // It keeps that window out of screenshots and non-secure displays. A failure here is
        // reported to Crashlytics and the view is still returned.
        try {
            if (AppState.secureDialogs) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }catch(Exception e){
          FirebaseCrashlytics.getInstance().recordException(e);
        }

        return rootView;
    }

    private void onCloseClicked(View v) {
        // Dismisses without telling the listener, so the host gets no action on close.
        dismiss();
    }

    private void onContinueClicked(View v) {
        // The listener runs before dismiss, while the dialog is still attached.
        listener.onAction("NEXT");
        dismiss();
    }
}

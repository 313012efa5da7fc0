/*
 * Shows a bottom sheet where the user picks a daily transaction limit with a 0–25000 slider, tick
 * labels and a free-text amount field, then reports "SUBMIT" with the cleaned amount or "BACK" to
 * a LimitListener. newInstance stores the starting amount, and onCreateView builds the views and
 * seeds both controls. After that, the slider listener, editor action, layout listener and tick
 * clicks keep slider and text in step through the shared programmaticChange flag. Submit, cancel
 * and back all pass the static 500 ms debounce in isClickAllowed before the listener is called.
 * Validation errors appear in a non-cancelable dialog whose OK refocuses the amount field.
 */
package com.jalnolin;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;

public class LimitBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * This field is static. newInstance sets it and also stores the limit amount in the arguments,
     * which onCreateView prefers; the field is read only when no amount was stored.
     */
    public static ElockAccount limitSource;

    /**
     * Receives every "SUBMIT" and "BACK" and is used without a null check, so setListener must be
     * called before the sheet can be submitted, cancelled or closed with the cancel button.
     */
    public LimitListener listener;

    /**
     * Callback for the host: action is "SUBMIT" with the amount stripped of currency symbol,
     * spaces, backticks and commas, or "BACK" with an empty string.
     */
    public interface LimitListener {
        void onLimitAction(String action, String amountStr);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Ignores the argument and always passes true, so the sheet stays cancelable and a cancel
        // reaches onCancel, which reports it as BACK.
        super.setCancelable(true);
    }

    /**
     * Sentinel amount meaning no limit: a stored value equal to it is displayed as 0, and any
     * submitted amount at or above it is rejected.
     */
    public static String NO_LIMIT = "9999999999";
    /**
     * Currency prefix that stripFormatting removes before the text is parsed.
     */
    public static String CURRENCY_SYMBOL ="\u20b9";

    public TextInputEditText limitInput;
    public SeekBar limitSeekBar;
    public androidx.appcompat.widget.AppCompatButton cancelButton, submitButton;

    /**
     * When true, slider progress changes are rounded down to a multiple of 500 and written into
     * limitInput; when false the slider moves without touching the text. Drag start sets it and
     * drag end clears it, while the editor and layout handlers clear it as they move the slider
     * and set it again afterwards.
     */
    public boolean programmaticChange = false;
    /**
     * Static, so the 500 ms window is shared by every instance and by submit, cancel and back
     * alike.
     */
    public static long lastClickTime;

    /**
     * Assigns the static limitSource even when ea is null; only a non-null ea gets its amount
     * copied into the arguments, which are kept when the fragment is recreated.
     */
    public static LimitBottomSheet newInstance(ElockAccount ea){
        limitSource = ea;
        LimitBottomSheet fragment = new LimitBottomSheet();
        if (ea != null) {
            Bundle args = new Bundle();
            args.putString("limitAmount", ea.getLimitAmount());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Returns true at most once per 500 ms of elapsedRealtime. A rejected call does not move
     * lastClickTime, so after an accepted click at 1000 ms a call at 1300 ms fails and one at 1500
     * ms succeeds.
     */
    public static boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Removes the currency symbol, spaces, backticks and commas, so the symbol followed by "
     * 1,00,000" becomes "100000". If any replace throws, as with a null str, the exception is
     * recorded and "" is returned, which callers treat as blank.
     */
    public String stripFormatting(String str){
        String stripped = "";
        try {
            str = str.replace(CURRENCY_SYMBOL, "");
            str = str.replace(" ", "");
            str = str.replace("`", "");
            str = str.replace(",", "");
            stripped = str;
        }
        catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        return stripped;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancel is reported as BACK only if the debounce allows it, so a cancel right after
        // another debounced tap is dropped.
        if (isClickAllowed())
            listener.onLimitAction("BACK", "");
    }
    /**
     * Cancel button handler; sends the same debounced BACK as onCancel.
     */
    private void notifyBack(View v){
        if (isClickAllowed())
            listener.onLimitAction("BACK", "");
    }

    /**
     * Checks run in order and the first failure wins: blank text, then a value of zero or less,
     * then anything at or above NO_LIMIT, which makes 9999999998 the largest accepted amount. Only
     * when all checks pass is the stripped string sent as SUBMIT, so "1,00,000" arrives as
     * "100000".
     */
    private void onSubmitClicked(View v){
        if (isClickAllowed()) {
            if (stripFormatting(String.valueOf(limitInput.getText())).equalsIgnoreCase("")) {
                showError("Limit Cannot be blank", limitInput);
            }
            else if( new BigDecimal(stripFormatting(String.valueOf(limitInput.getText()))).compareTo(BigDecimal.ZERO) < 1){
                showError("Limit cannot be zero", limitInput);
            }
            else if( new BigDecimal(stripFormatting(String.valueOf(limitInput.getText()))).compareTo(new BigDecimal(NO_LIMIT)) >= 0){
                showError("Daily Allowed Limit cannot be greater than 9,99,99,99,998", limitInput);
            }
            else{
                // The text is stripped again here, so the listener never receives commas or the
                // currency symbol even when the field shows them.
                listener.onLimitAction("SUBMIT", stripFormatting(String.valueOf(limitInput.getText())));
            }
        }
    }

    /**
     * On the keyboard's Done action the slider is resynced from the typed amount, clamped to
     * 25000, with programmaticChange false so the typed text is kept: typing 30000 moves the
     * slider to 25000 and the text stays 30000. The flag is then set and the submit button
     * clicked, which goes through onSubmitClicked and its debounce. Returning false leaves the
     * action unconsumed.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            programmaticChange = false;
            if (stripFormatting(String.valueOf(limitInput.getText())).length() > 0) {
                if (new BigDecimal(stripFormatting(String.valueOf(limitInput.getText()))).compareTo(new BigDecimal("25000")) == 1) {
                    limitSeekBar.setProgress(25000);
                } else {
                    limitSeekBar.setProgress(Integer.parseInt(stripFormatting(String.valueOf(limitInput.getText()))));
                }
            } else {
                // Empty text puts the slider at 0 without writing "0" into the field, because the
                // flag is false here.
                limitSeekBar.setProgress(0);
            }
            programmaticChange = true;
            submitButton.performClick();
        }
        return false;
    }

    /**
     * Runs on every global layout pass of the sheet's view. It performs the same clamped
     * text-to-slider sync as onEditorAction but does not submit. It leaves programmaticChange
     * true, so after the first layout a tick tap also rewrites the text.
     */
    private void onLayoutChanged(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        programmaticChange = false;

        if (stripFormatting(String.valueOf(limitInput.getText())).length() > 0) {
            if (new BigDecimal(stripFormatting(String.valueOf(limitInput.getText()))).compareTo(new BigDecimal("25000")) == 1) {
                limitSeekBar.setProgress(25000);
            } else {
                limitSeekBar.setProgress(Integer.parseInt(stripFormatting(String.valueOf(limitInput.getText()))));
            }
        } else {
            limitSeekBar.setProgress(0);
        }

        programmaticChange = true;
    }

    /**
     * Only moves focus to input; the dialog and button index come from the OK button's click
     * signature and are not used.
     */
    public static void focusInput(TextInputEditText input, android.content.DialogInterface d, int w) {
        input.requestFocus();
    }

    /**
     * The dialog is non-cancelable, so it closes only through OK, which moves focus back to the
     * field that failed. With AppState.secureScreen its window also gets FLAG_SECURE, which keeps
     * its content out of screenshots and off non-secure displays.
     */
    private void showErrorDialog(String msg, TextInputEditText editText) {
        android.app.Dialog dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (d, w) -> focusInput(editText, d, w))
                .setCancelable(false)
                .show();

        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.lc_elock_limit, container, false);

        TextView lbllimit = (TextView) view.findViewById(R.id.lbllimit);
        TextView note = (TextView) view.findViewById(R.id.note);
        TextView lblsetlimit = (TextView) view.findViewById(R.id.lblsetlimit);
        limitSeekBar = (SeekBar) view.findViewById(R.id.targetlimit);
        limitInput = (TextInputEditText) view.findViewById(R.id.edt_amt_limit);

        final TextView label1 = ( TextView ) view.findViewById(R.id.label1 );
        final TextView label2 = ( TextView ) view.findViewById(R.id.label2 );
        final TextView label3 = ( TextView ) view.findViewById(R.id.label3 );
        final TextView label4 = ( TextView ) view.findViewById(R.id.label4 );
        final TextView label5 = ( TextView ) view.findViewById(R.id.label5 );
        final TextView label6 = ( TextView ) view.findViewById(R.id.label6 );

        // Tick labels sit every 5000 across the 0–25000 range; each label and its matching divider
        // share onClick, which moves the slider to that tick.
        label1.setText( "0" );
        label1.setOnClickListener( this );
        label2.setText( "5000" );
        label2.setOnClickListener( this );
        label3.setText( "10000" );
        label3.setOnClickListener( this );
        label4.setText( "15000" );
        label4.setOnClickListener( this );
        label5.setText( "20000" );
        label5.setOnClickListener( this );
        label6.setText( "25000" );
        label6.setOnClickListener( this );

        RelativeLayout divider1 = (RelativeLayout) view.findViewById(R.id.divider1);
        RelativeLayout divider2 = (RelativeLayout) view.findViewById(R.id.divider2);
        RelativeLayout divider3 = (RelativeLayout) view.findViewById(R.id.divider3);
        RelativeLayout divider4 = (RelativeLayout) view.findViewById(R.id.divider4);
        RelativeLayout divider5 = (RelativeLayout) view.findViewById(R.id.divider5);
        RelativeLayout divider6 = (RelativeLayout) view.findViewById(R.id.divider6);
        divider1.setOnClickListener(this);
        divider2.setOnClickListener(this);
        divider3.setOnClickListener(this);
        divider4.setOnClickListener(this);
        divider5.setOnClickListener(this);
        divider6.setOnClickListener(this);

        cancelButton = (androidx.appcompat.widget.AppCompatButton) view.findViewById(R.id.btn_cancel);
        submitButton = (androidx.appcompat.widget.AppCompatButton) view.findViewById(R.id.btn_submit);

        lbllimit.setTypeface(AppState.boldFont);
        note.setTypeface(AppState.regularFont);
        lblsetlimit.setTypeface(AppState.boldFont);
        label1.setTypeface(AppState.regularFont);
        label2.setTypeface(AppState.regularFont);
        label3.setTypeface(AppState.regularFont);
        label4.setTypeface(AppState.regularFont);
        label5.setTypeface(AppState.regularFont);
        label6.setTypeface(AppState.regularFont);
        cancelButton.setTypeface(AppState.regularFont);
        submitButton.setTypeface(AppState.regularFont);

        // Rounds any progress down to a multiple of 500 before writing it: 12345 becomes 12000,
        // and 499 gives 0 and writes "0". Nothing is written while programmaticChange is false.
        limitSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            // Last rounded value; read only inside this listener.
            public int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

                if(programmaticChange) {
                    progress = progressValue;
                    progress = (progress/500)*500;
                    if(progress > 0){
                        limitInput.setText(String.valueOf(progress));
                    }
                    else{
                        limitInput.setText("0");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A user drag enables text updates for its duration; onStopTrackingTouch turns
                // them off again.
                programmaticChange = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                programmaticChange = false;
            }
        });

        // The slider stops at 25000 while typed amounts may go higher, so larger amounts show only
        // as the pinned maximum. setMin needs API 26 or later.
        limitSeekBar.setMin(Integer.parseInt("0"));
        limitSeekBar.setMax(Integer.parseInt("25000"));

        // The initial state comes from the stored limit amount (or limitSource) with commas
        // removed. NO_LIMIT shows 0. An
        // amount above 25000 pins the slider at its maximum but keeps the exact amount in the
        // text: "30,000" gives slider 25000 and text "30000". These calls run while
        // programmaticChange is still false, so the listener does not overwrite the text.
        Bundle args = getArguments();
        String savedLimit = args != null ? args.getString("limitAmount") : null;
        String currentLimit = (savedLimit != null ? savedLimit : limitSource.getLimitAmount()).replace(",", "");
        BigDecimal limitAmt = new BigDecimal(currentLimit);
        BigDecimal thresholdAmt = new BigDecimal("25000");

        // The comparison uses the comma-free string, so a stored value with grouping commas still
        // matches NO_LIMIT.
        if(currentLimit.equalsIgnoreCase(NO_LIMIT)){
            limitSeekBar.setProgress(0);
            limitInput.setText("0");
        }
        else if(limitAmt.compareTo(thresholdAmt) >= 1){
            limitSeekBar.setProgress(25000);
            limitInput.setText(currentLimit);
        }
        else{
            limitSeekBar.setProgress(Integer.parseInt(currentLimit));
            limitInput.setText(currentLimit);
        }

        note.setText("You can be stress-free now as this account has a transaction limit set. ");


        // Listeners are attached only after the initial values are set. The layout listener is
        // never removed, so onLayoutChanged keeps running for every layout of this view.
        cancelButton.setOnClickListener(this::notifyBack);
        submitButton.setOnClickListener(this::onSubmitClicked);
        limitInput.setOnEditorActionListener(this::onEditorAction);
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(() -> onLayoutChanged(view));

        return view;
    }

    /**
     * The label and divider of a tick map to the same progress. Whether the text follows depends
     * on programmaticChange, and ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.divider1:
            case R.id.label1:
                limitSeekBar.setProgress(0);
                break;
            case R.id.divider2:
            case R.id.label2:
                limitSeekBar.setProgress(5000);
                break;
            case R.id.divider3:
            case R.id.label3:
                limitSeekBar.setProgress(10000);
                break;
            case R.id.divider4:
            case R.id.label4:
                limitSeekBar.setProgress(15000);
                break;
            case R.id.divider5:
            case R.id.label5:
                limitSeekBar.setProgress(20000);
                break;
            case R.id.divider6:
            case R.id.label6:
                limitSeekBar.setProgress(25000);
                break;
        }
    }

    public void setListener(LimitListener l) {
        this.listener = l;
    }

    /**
     * Posts the dialog to the UI thread. If the fragment is detached, getActivity() returns null,
     * the resulting exception is recorded and no dialog appears.
     */
    public void showError(String msg, TextInputEditText editText) {
        try {
            getActivity().runOnUiThread(() -> showErrorDialog(msg, editText));
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

/*
 * An amount field that keeps its text to digits, at most one decimal separator and two fraction
 * digits, and reports the parsed value to registered ValueListeners. Every edit passes through
 * textWatcher, which either restores the last accepted text, reports a clear, or rewrites the text
 * through formatText and then calls dispatchValue. currentText holds the last accepted text and is
 * what a second separator rolls back to. It also blocks the selection menu and uses reflection to
 * hide the insertion handle.
 */
package com.jalnolin.jkbmpay.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NumericEditText extends TextInputEditText {

    public interface ValueListener {

        void onValueChanged(double value);

        void onCleared();

    }

    public final char groupingSeparator = DecimalFormatSymbols.getInstance().getGroupingSeparator();
    public final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

    /**
     * Strips leading zeros but leaves one character: 007 becomes 7, and 000 becomes 0 because the
     * lookahead forbids consuming the last zero.
     */
    public final String leadingZeroRegex = "^0+(?!$)";

    public String pendingText = null;
    public String currentText = "";
    /**
     * Matches anything other than a digit or the separator, which is escaped inside the class;
     * setCustomDecimalSeparator rebuilds it.
     */
    public String nonDigitRegex = "[^\\d\\" + decimalSeparator + "]";
    /**
     * Defaults to the locale decimal separator; useCustomSeparator becomes true only through
     * setCustomDecimalSeparator.
     */
    public char customSeparator = decimalSeparator;
    public boolean useCustomSeparator = false;

    public List<ValueListener> listeners = new ArrayList<>();

    public NumericEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // textWatcher is a field initializer, which Java runs right after super(), so it is
        // already set here even though it is declared further down.
        addTextChangedListener(textWatcher);

        // Each click moves the cursor to the end, which matches the watcher placing it at the end
        // after every rewrite.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(getText().length());
            }
        });

        initActionMode();
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        public boolean updating = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Guards the rollback branch, whose own setText would otherwise re-enter this method.
            if (updating) return;

            // A second separator rejects the whole edit and puts back currentText, so typing 12.5.
            // returns to 12.5.
            if (StringUtils.countMatches(editable.toString(), String.valueOf(customSeparator)) > 1) {
                updating = true;
                setText(currentText);
                setSelection(currentText.length());
                updating = false;
            } else if (editable.length() == 0) {
                dispatchCleared();
            } else {
                // setTextInternal detaches the watcher while it rewrites, so the rewrite does not
                // trigger another pass.
                setTextInternal(formatText(editable.toString()));
                setSelection(getText().length());
                dispatchValue();
            }
        }
    };

    private void setTextInternal(String text) {
        removeTextChangedListener(textWatcher);
        setText(text);
        addTextChangedListener(textWatcher);
    }


    public final String formatText(String in) {
        // A limit of -1 keeps a trailing empty piece, so 12. splits into 12 and an empty string
        // and the separator survives. The backslash makes the separator literal in the regex.
        String[] p = in.split("\\" + customSeparator, -1);
        // Example: 0012.345 gives 12 for the whole part and 34 for the fraction, producing 12.34;
        // any pieces after the second are dropped.
        String out = p[0].replaceAll(nonDigitRegex, "").replaceFirst(leadingZeroRegex, "");
        if (p.length > 1) {
            if (p[1].length() < 3) out += customSeparator + p[1];
            else out += customSeparator + p[1].substring(0, 2);
        }
        return out;
    }


    public double getNumericValue() {
        // With a custom separator, the text is mapped back to the locale decimal separator before
        // parsing with the default-locale NumberFormat. Text that does not parse, such as an empty
        // string, gives NaN.
        String raw = getText().toString().replaceAll(nonDigitRegex, "");
        if (useCustomSeparator) {
            raw = StringUtils.replace(raw, String.valueOf(customSeparator), String.valueOf(decimalSeparator));
        }
        try {
            return NumberFormat.getInstance().parse(raw).doubleValue();
        } catch (ParseException e) {
            return Double.NaN;
        }
    }


    public final void dispatchValue() {
        // currentText is updated before the listeners run, so it becomes the rollback target for
        // the next edit; the value is parsed again for each listener.
        currentText = getText().toString();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged(getNumericValue());
        }
    }

    public final void dispatchCleared() {
        currentText = "";
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCleared();
        }
    }

    public void setCustomDecimalSeparator(char customSeparator) {
        // Also rebuilds nonDigitRegex so the new separator survives filtering; text already in the
        // field is not reformatted.
        this.customSeparator = customSeparator;
        this.useCustomSeparator = true;
        nonDigitRegex = "[^\\d\\" + this.customSeparator + "]";
    }

    public final void initActionMode() {
        setCustomSelectionActionModeCallback(new ActionCallback());
        setLongClickable(false);
    }

    public final void disableInsertionHandle() {
        try {
            Field tmpField = TextView.class.getDeclaredField("mEditor");
            tmpField.setAccessible(true);
            Object tmpEditor = tmpField.get(this);

            Field tmpField3 = Class.forName("android.widget.Editor").getDeclaredField("mInsertionControllerEnabled");
            tmpField3.setAccessible(true);
            tmpField3.set(tmpEditor, false);
        } catch (Exception e) {
            // Failures here are reported to Crashlytics instead of being thrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs on every press, and the event is then handled normally by the superclass.
            disableInsertionHandle();
        }
        return super.onTouchEvent(event);
    }

    /**
     * All callbacks return false, so the selection action mode never opens.
     */
    public class ActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

}

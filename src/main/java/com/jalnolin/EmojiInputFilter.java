package com.jalnolin;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.c;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * An InputFilter that passes the changed text to the {@link c} instance, which returns the text
 * with its emojis replaced.
 */
public final class EmojiInputFilter implements InputFilter {

    public final TextView textView;
    // re-sets the text of the view once emoji loading has completed
    public c.e initCallback;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    /**
     * Created on first use and then reused, so every call to s in the 0 and 3 cases passes the
     * same callback object instead of a new one.
     */
    public final c.e getInitCallback() {
        if (initCallback == null) {
            initCallback = new ViewInitCallback(textView, this);
        }
        return initCallback;
    }

    /**
     * Changes EditText's text selection to the specified range. A valid range is found only if start
     * or end is >= 0. Invalid range is ignored.
     *
     * @param spannable text whose selection range will be set
     * @param start     start of the range
     * @param end       end of the range
     */
    public static void setSelectionRange(Spannable spannable, int start, int end) {
        // negative positions are never passed to setSelection
        if (start < 0 || end < 0) {
            // use whichever of start or end is valid
            if (start >= 0) {
                Selection.setSelection(spannable, start);
            } else if (end >= 0) {
                Selection.setSelection(spannable, end);
            }
        } else {
            Selection.setSelection(spannable, start, end);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        final c emojiCompat;
        // In the layout editor preview the input passes through unchanged and c is never
        // consulted.
        if (textView.isInEditMode()) {
            return source;
        } else {
            final int emojiReplaceStrategy = c
                    .b()
                    .d();
            final boolean shouldProcess;
            final CharSequence updatedSource;
            switch (emojiReplaceStrategy) {
                // states 0 and 3: register a callback that processes the text of the view
                // once the emoji data is ready
                case 0:
                case 3:
                    emojiCompat = c.b();
                    emojiCompat.s(getInitCallback());
                    return source;
                case 1:
                    // skip processing when an empty view is given its own text in full
                    shouldProcess = !(dend == 0 && dstart == 0 && dest.length() == 0
                            && (source == textView.getText()));
                    if (shouldProcess && source != null) {
                        // Only the replaced range start..end is passed on, so the offsets given to
                        // p are 0..length of that subsequence, not of source.
                        if (start != 0 || end != source.length()) {
                            updatedSource = source.subSequence(start, end);
                        } else {
                            updatedSource = source;
                        }
                        emojiCompat = c.b();
                        return emojiCompat.p(updatedSource, 0, updatedSource.length());
                    } else {
                        return source;
                    }
                // Any value other than 0, 1 or 3 leaves the input unchanged.
                default:
                    return source;
            }
        }
    }

    /**
     * This callback is used to update the text of the view when the emoji data is loaded.
     */
    public static class ViewInitCallback extends c.e {

        /**
         * Weak references mean holding this callback does not keep the view or the filter alive;
         * either may be null by the time b() runs.
         */
        public final Reference<TextView> viewRef;
        public final Reference<EmojiInputFilter> filterRef;

        public ViewInitCallback(final TextView textView, final EmojiInputFilter filter) {
            this.viewRef = new WeakReference<>(textView);
            this.filterRef = new WeakReference<>(filter);
        }

        @Override
        public void b() {
            super.b();
            final TextView textView = viewRef.get();
            final EmojiInputFilter filter = filterRef.get();
            // if view is gone or filter is removed, no need to reset the text, just leave
            if (!hasFilter(textView, filter) || !textView.isAttachedToWindow()) {
                return;
            }
            final CharSequence original = textView.getText();
            final c compat = c.b();
            final CharSequence newText = compat.o(original);
            // Avoid setting text again in case of same identity.
            if (original == newText) {
                return;
            }
            // keep the selection of the processed text across setText
            final int selectionStart = Selection.getSelectionStart(newText);
            final int selectionEnd = Selection.getSelectionEnd(newText);
            textView.setText(newText);
            if (newText instanceof Spannable) {
                // Only Spannable text can carry a selection, so other text is set without
                // restoring one.
                setSelectionRange((Spannable) newText, selectionStart, selectionEnd);
            }
        }

        /**
         * Identity check: only this exact filter instance counts, not an equal but different
         * filter.
         */
        public final boolean hasFilter(final TextView textView, final InputFilter filter) {
            if (filter == null || textView == null) {
                return false;
            }
            final InputFilter[] filters = textView.getFilters();
            if (filters == null) {
                return false;
            }
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] == filter) {
                    return true;
                }
            }
            return false;
        }
    }
}

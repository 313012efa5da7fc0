/*
 * Wraps a TextView with a TextViewEmojiDelegate created with false as its second argument, and
 * forwards filter, transformation and enable calls to it. loadFromAttributes reads one boolean
 * style attribute and applies it through setEnabled.
 */
package com.jalnolin;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextEmojiHelper {

    public final TextView textView;
    public final TextViewEmojiDelegate helper;

    public TextEmojiHelper(TextView textView) {
        this.textView = textView;
        helper = new TextViewEmojiDelegate(textView, false);
    }

    public InputFilter[] sanitizeFilters(InputFilter[] filters) {
        return helper.sanitizeFilters(filters);
    }

    public boolean isEnabled() {
        return helper.isEnabled();
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyle) {
        Context context = textView.getContext();
        boolean emojiEnabled = true;
        // The attribute is resolved against defStyle. Emoji support stays true when the attribute
        // is absent, and the finally block recycles the TypedArray even if reading throws.
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.textViewAttrs, defStyle, 0);
        try {
            int index = Styleable.textViewEnabledAttr;
            if (array.hasValue(index)) {
                emojiEnabled = array.getBoolean(index, true);
            }
        } finally {
            array.recycle();
        }
        setEnabled(emojiEnabled);
    }

    public void setEnabledInternal(boolean enabled) {
        helper.setEnabledInternal(enabled);
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return helper.wrapTransformationMethod(transformationMethod);
    }
}

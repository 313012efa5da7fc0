package com.jalnolin.jkbmpay.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text for PINs and OTPs, one character per box. With the animation enabled each newly typed
 * character pops in.
 */
public class PinView extends AppCompatEditText {

    public boolean animationEnable;

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationEnable(boolean enable) {
        this.animationEnable = enable;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (animationEnable && lengthAfter > lengthBefore) {
            setScaleX(0.9f);
            setScaleY(0.9f);
            animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }
}

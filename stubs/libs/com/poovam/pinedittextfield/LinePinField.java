// Stand-in for LinePinField of the pinedittextfield library (com.poovam), which no registry
// serves: an EditText for a PIN, with only the members the app calls.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class LinePinField extends AppCompatEditText {

    public LinePinField(Context context) {
        super(context);
    }

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

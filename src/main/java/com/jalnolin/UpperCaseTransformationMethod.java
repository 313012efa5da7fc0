/*
 * Displays text in upper case using the locale taken from the context's configuration at
 * construction; the underlying text is left unchanged.
 */
package com.jalnolin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class UpperCaseTransformationMethod implements TransformationMethod {
    public Locale locale;

    public UpperCaseTransformationMethod(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // The locale is captured once here, so a later configuration change does not affect an
        // existing instance.
        locale = config.locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Convert to uppercase using the context's locale
        if (source != null) {
            // A null source returns null rather than an empty string.
            return source.toString().toUpperCase(locale);
        }
        return null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence cs, boolean focus, int id, Rect rect) {
        // No implementation needed for focus changes
    }
}

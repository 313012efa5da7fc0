/*
 * Gives a locale's text layout direction through TextUtils, and a shared Locale constant built
 * with empty language and country.
 */
package com.jalnolin;

import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtils {
    public static final Locale emptyLocale = new Locale("", "");

    public static int getLayoutDirection(Locale locale) {
        return LayoutDirectionImpl.getLayoutDirection(locale);
    }

    public static class LayoutDirectionImpl {
        public static int getLayoutDirection(Locale locale) {
            return TextUtils.getLayoutDirectionFromLocale(locale);
        }
    }
}

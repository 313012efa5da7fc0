/*
 * Wraps a platform LocaleList behind LocaleListInterface so callers deal with one type. forLocales
 * builds the platform list through PlatformLocaleApi, and wrap puts it in a LocaleListWrapper.
 * Index lookup, size, equality, hash and string form all delegate to the wrapped list, so two
 * instances are equal exactly when their wrapped lists are equal.
 */
package com.jalnolin;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {

    /**
     * Built from zero locales during class initialisation, so it holds an empty platform list.
     */
    public static final LocaleListCompat EMPTY = forLocales();
    public final LocaleListInterface localeList;

    public LocaleListCompat(LocaleListInterface localeList) {
        this.localeList = localeList;
    }

    public static LocaleListCompat forLocales(Locale... locales) {
        return wrap(PlatformLocaleApi.createList(locales));
    }

    public static LocaleListCompat wrap(LocaleList locales) {
        return new LocaleListCompat(new LocaleListWrapper(locales));
    }

    public Locale getLocale(int index) {
        return localeList.get(index);
    }

    public int getSize() {
        return localeList.size();
    }


    @Override
    public boolean equals(Object other) {
        return other instanceof LocaleListCompat && localeList.equals(
                ((LocaleListCompat) other).localeList);
    }

    @Override
    public int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public String toString() {
        return localeList.toString();
    }

    public static class PlatformLocaleApi {

        public static LocaleList createList(Locale... locales) {
            return new LocaleList(locales);
        }

        public static LocaleList getAdjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        public static LocaleList getDefault() {
            return LocaleList.getDefault();
        }
    }

}

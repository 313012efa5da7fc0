/*
 * Adapts an android LocaleList to LocaleListInterface, and every method here forwards to the
 * wrapped list.
 */
package com.jalnolin;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper implements LocaleListInterface {
    public final LocaleList wrapped;

    public LocaleListWrapper(Object obj) {
        // The cast means any argument that is not a LocaleList throws ClassCastException.
        this.wrapped = (LocaleList) obj;
    }

    @Override
    public Object getWrapped() {
        return this.wrapped;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is delegated to the wrapped lists, which matches the delegated hashCode below.
        return this.wrapped.equals(((LocaleListInterface) obj).getWrapped());
    }

    @Override
    public Locale get(int i) {
        return this.wrapped.get(i);
    }

    @Override
    public int hashCode() {
        return this.wrapped.hashCode();
    }

    @Override
    public int size() {
        return this.wrapped.size();
    }

    @Override
    public String toString() {
        return this.wrapped.toString();
    }
}

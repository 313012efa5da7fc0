/*
 * Wraps a platform InputContentInfo behind InputContentInfoCompatImpl so that callers reach its
 * content URI, link URI, description and permission request through one type. wrap is the factory:
 * it returns null for null input and otherwise puts the object in InputContentInfoCompatApi25,
 * which forwards each call directly. unwrap hands back the same platform object that was passed
 * in.
 */
package com.jalnolin;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {
    public final InputContentInfoCompatImpl mImpl;

    public static final class InputContentInfoCompatApi25 implements InputContentInfoCompatImpl {
        public final InputContentInfo mObject;

        /**
         * The argument is typed Object but must be an InputContentInfo; anything else throws
         * ClassCastException here rather than at first use.
         */
        public InputContentInfoCompatApi25(Object inputContentInfo) {
            this.mObject = (InputContentInfo) inputContentInfo;
        }

        @Override
        public ClipDescription getDescription() {
            return this.mObject.getDescription();
        }

        @Override
        public Uri getContentUri() {
            return this.mObject.getContentUri();
        }

        @Override
        public void requestPermission() {
            // Forwards to the platform call, which grants read access to the content URI;
            // getContentUri can be read without it.
            this.mObject.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return this.mObject.getLinkUri();
        }

        @Override
        public Object unwrap() {
            return this.mObject;
        }
    }

    public interface InputContentInfoCompatImpl {
        ClipDescription getDescription();

        Uri getContentUri();

        Uri getLinkUri();

        void requestPermission();

        Object unwrap();
    }

    public InputContentInfoCompat(InputContentInfoCompatImpl inputContentInfoCompatImpl) {
        this.mImpl = inputContentInfoCompatImpl;
    }

    /**
     * wrap always chooses the Api25 implementation, so it is only usable where the platform class
     * exists.
     */
    public static InputContentInfoCompat wrap(Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        return new InputContentInfoCompat(new InputContentInfoCompatApi25(inputContentInfo));
    }

    public ClipDescription getDescription() {
        return this.mImpl.getDescription();
    }

    public Uri getContentUri() {
        return this.mImpl.getContentUri();
    }

    public void requestPermission() {
        this.mImpl.requestPermission();
    }

    public Uri getLinkUri() {
        return this.mImpl.getLinkUri();
    }

    public Object unwrap() {
        return this.mImpl.unwrap();
    }
}

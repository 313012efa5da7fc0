/*
 * Combines three host interfaces and supplies a non-null limit controller.
 */
package com.jalnolin;

import androidx.annotation.NonNull;

public interface LimitHost extends FlagsState, DialogEvents, LimitEvents {

    @NonNull
    JavaClass getLimitController();
}

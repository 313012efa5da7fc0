/*
 * Extends ValueHolder with a value getter plus enabled, visible and selected flags.
 */
package com.jalnolin;

public interface TextValueSource extends ValueHolder {
    boolean isEnabled();

    ConstValue<?> getValue();

    boolean isVisible();

    boolean isSelected();
}

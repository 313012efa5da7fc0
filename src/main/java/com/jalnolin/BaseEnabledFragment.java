/*
 * Abstract base component that reports itself as enabled on every isEnabled() call.
 */
package com.jalnolin;

public abstract class BaseEnabledFragment extends BaseComponent {

    @Override
    public boolean isEnabled() {
        return true;
    }
}

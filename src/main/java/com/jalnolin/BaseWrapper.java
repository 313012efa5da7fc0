/*
 * Adds nothing to BaseViewModel; its constructor only passes the Anchor up.
 */
package com.jalnolin;

public class BaseWrapper extends BaseViewModel {
    public BaseWrapper(Anchor anchor) {
        super(anchor);
    }
}

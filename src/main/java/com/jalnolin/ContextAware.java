/*
 * Declares one callback that hands an Android Context to an implementer.
 */
package com.jalnolin;

import android.content.Context;

public interface ContextAware {
    void attach(Context context);
}

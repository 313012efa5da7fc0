/*
 * Immutable holder pairing a changed flag with an optional Configuration, which the one-argument
 * constructor leaves null.
 */
package com.jalnolin;

import android.content.res.Configuration;

public final class ConfigChangeState {
    public final boolean changed;
    public final Configuration configuration;

    public ConfigChangeState(boolean changed) {
        this.changed = changed;
        this.configuration = null;
    }

    public ConfigChangeState(boolean changed, Configuration configuration) {
        this.changed = changed;
        this.configuration = configuration;
    }
}

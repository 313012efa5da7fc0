/*
 * Defines the option key camerax.core.useCaseEventCallback and a default method that passes that
 * key and its argument to getOption, returning the result.
 */
package com.jalnolin;

public interface UseCaseEventCallbackHolder extends CaptureParameterSet {

    ConfigOption.Key<androidx.camera.core.q.b> useCaseEventCallbackKey =
            ConfigOption.Key.of(
                    "camerax.core.useCaseEventCallback",
                    androidx.camera.core.q.b.class);

    default androidx.camera.core.q.b withUseCaseEventCallback(androidx.camera.core.q.b useCaseEventCallback) {
        return getOption(useCaseEventCallbackKey, useCaseEventCallback);
    }
}

/*
 * Records once, at construction, whether the ClassRegistry reports CameraConfig as available, and
 * exposes that fixed answer.
 */
package com.jalnolin;

public class FeatureToggle {

    public final boolean enabled;

    public FeatureToggle(ClassRegistry classRegistry) {
        enabled =
                classRegistry.isAvailable(
                        CameraConfig
                                .class);
    }

    public boolean isEnabled() {
        return enabled;
    }
}

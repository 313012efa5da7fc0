/*
 * Declares mutable settings for a capture: flags, a state, a set of names, targets, a filter and a
 * listener. CaptureSettingsUtils reads the parenthesis rules from the current state.
 */
package com.jalnolin;

import java.util.Set;

public interface CaptureSettings {

    boolean isEnabled();

    boolean isActive();

    ParenthesesPolicy getState();

    Set<FqName> getFqNames();

    void setTargets(Set<? extends SettingsTarget> set);

    void setState(SettingsState state);

    void setFqNames(Set<FqName> set);

    void setCompact(boolean enabled);

    void setDetailed(boolean enabled);

    void setVerbose(boolean enabled);

    void setSorted(boolean enabled);

    void setStrict(boolean enabled);

    void setQualified(boolean enabled);

    void setExpanded(boolean enabled);

    void setListener(SettingsListener listener);

    void setSelection(SyntheticFilter syntheticFilter);

    /**
     * Both helpers call getState() on each use, so their answer follows whatever state the
     * settings hold at that moment.
     */
    public static final class CaptureSettingsUtils {
        public static boolean isParenthesized(CaptureSettings captureSettings) {
            return captureSettings.getState().isParenthesized();
        }

        public static boolean isParenthesizedWhenEmpty(CaptureSettings captureSettings) {
            return captureSettings.getState().isParenthesizedWhenEmpty();
        }
    }
}

/*
 * Holds two int slots whose values come from defaults or optional overrides, plus a swap flag that
 * crosses which override feeds which slot. Integer.MIN_VALUE means "no value" in every setter
 * argument and override field. Call order matters: setDefaults clears hasOverride, so later
 * setSwapped calls restore defaults until setOverrides runs again.
 */
package com.jalnolin;

/**
 * Helper class to track dual values, overrides, swap state, and defaults.
 */
public class DualValueState {
    public int primaryValue = 0;
    public int secondaryValue = 0;
    
    public int primaryOverride = Integer.MIN_VALUE;
    public int secondaryOverride = Integer.MIN_VALUE;
    
    public int primaryDefault = 0;
    public int secondaryDefault = 0;
    
    public boolean swapped = false;
    public boolean hasOverride = false;

    /**
     * When swapped, the primary slot is reported as active, otherwise the secondary; getInactive
     * gives the other one.
     */
    public int getActive() { return swapped ? primaryValue : secondaryValue; }
    public int getPrimary() { return primaryValue; }
    public int getSecondary() { return secondaryValue; }
    public int getInactive() { return swapped ? secondaryValue : primaryValue; }
    
    public void setDefaults(int primary, int secondary) {
        this.hasOverride = false;
        // A MIN_VALUE argument leaves that slot's default and value untouched.
        if (primary != Integer.MIN_VALUE) {
            this.primaryDefault = primary;
            this.primaryValue = primary;
        }
        if (secondary != Integer.MIN_VALUE) {
            this.secondaryDefault = secondary;
            this.secondaryValue = secondary;
        }
    }
    
    public void setSwapped(boolean newSwapped) {
        // A repeated state returns early, so the values are not recomputed.
        if (newSwapped == this.swapped) return;
        
        this.swapped = newSwapped;
        
        if (hasOverride) {
            // Swap override values
            if (newSwapped) {
                // Example: overrides 5 and MIN_VALUE with defaults 1 and 2; swapping on yields
                // primary 1, taken from the default because the secondary override is absent, and
                // secondary 5.
                int newPrimary = (secondaryOverride != Integer.MIN_VALUE) ? secondaryOverride : primaryDefault;
                int newSecondary = (primaryOverride != Integer.MIN_VALUE) ? primaryOverride : secondaryDefault;
                primaryValue = newPrimary;
                secondaryValue = newSecondary;
            } else {
                int newPrimary = (primaryOverride != Integer.MIN_VALUE) ? primaryOverride : primaryDefault;
                int newSecondary = (secondaryOverride != Integer.MIN_VALUE) ? secondaryOverride : secondaryDefault;
                primaryValue = newPrimary;
                secondaryValue = newSecondary;
            }
        } else {
            // Restore defaults
            primaryValue = primaryDefault;
            secondaryValue = secondaryDefault;
        }
    }
    
    public void setOverrides(int primary, int secondary) {
        this.primaryOverride = primary;
        this.secondaryOverride = secondary;
        this.hasOverride = true;
        
        // Apply with current swap state
        if (swapped) {
            // An absent override keeps the slot's current value here, whereas setSwapped falls
            // back to the default.
            if (secondary != Integer.MIN_VALUE) primaryValue = secondary;
            if (primary != Integer.MIN_VALUE) secondaryValue = primary;
        } else {
            if (primary != Integer.MIN_VALUE) primaryValue = primary;
            if (secondary != Integer.MIN_VALUE) secondaryValue = secondary;
        }
    }
}

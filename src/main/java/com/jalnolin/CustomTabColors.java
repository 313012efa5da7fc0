/*
 * Holds up to three optional colors and turns them into an Android Bundle under Custom Tabs extra
 * keys. The nested Builder collects the values in public fields and passes them unchanged to the
 * constructor through build.
 */
package com.jalnolin;

import android.os.Bundle;

public final class CustomTabColors {

    public final Integer toolbarColor;
    public final Integer secondaryToolbarColor;
    public final Integer navigationBarColor;

    public CustomTabColors(Integer toolbarColor, Integer secondaryToolbarColor, Integer navigationBarColor) {
        this.toolbarColor = toolbarColor;
        this.secondaryToolbarColor = secondaryToolbarColor;
        this.navigationBarColor = navigationBarColor;
    }

    /**
     * Null colors are skipped, so an instance with all three null yields an empty Bundle. The
     * navigation bar key uses the androidx prefix, while the other two keys use the
     * android.support prefix.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        Integer toolbar = this.toolbarColor;
        if (toolbar != null) {
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbar.intValue());
        }
        Integer secondaryToolbar = this.secondaryToolbarColor;
        if (secondaryToolbar != null) {
            bundle.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryToolbar.intValue());
        }
        Integer navigationBar = this.navigationBarColor;
        if (navigationBar != null) {
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBar.intValue());
        }
        return bundle;
    }

    public static final class Builder {

        public Integer toolbarColor;

        public Integer secondaryToolbarColor;

        public Integer navigationBarColor;

        public CustomTabColors build() {
            return new CustomTabColors(this.toolbarColor, this.secondaryToolbarColor, this.navigationBarColor);
        }

        /**
         * Only the toolbar color has a setter, so the other two Builder fields are assigned
         * directly. ORing with 0xff000000 sets the top alpha byte, so 0x00336699 becomes
         * 0xff336699.
         */
        public Builder setToolbarColor(int color) {
            // Force the color fully opaque
            this.toolbarColor = Integer.valueOf(color | 0xff000000);
            return this;
        }
    }
}

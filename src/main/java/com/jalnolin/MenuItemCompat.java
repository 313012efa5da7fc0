/*
 * Routes menu-item setters to one of two targets. Items that are MenuItemKey get the call on
 * MenuItemKey's own methods, and any other item goes through MenuItemApi, whose methods each
 * forward to the same framework MenuItem method. Each outer setter repeats the instanceof check on
 * every call and returns nothing, dropping the item the underlying setter returns.
 * setActionProvider differs: it returns an item and leaves a plain MenuItem unchanged.
 */
package com.jalnolin;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;

public final class MenuItemCompat {
    // Direct calls to the framework MenuItem API, used for items that are not MenuItemKey
    public static class MenuItemApi {

        /**
         * These framework methods exist from API level 26 on, so MenuItemApi can only be reached
         * on such devices.
         */
        public static int getAlphabeticModifiers(MenuItem item) {
            return item.getAlphabeticModifiers();
        }

        public static CharSequence getContentDescription(MenuItem item) {
            return item.getContentDescription();
        }

        public static ColorStateList getIconTintList(MenuItem item) {
            return item.getIconTintList();
        }

        public static android.graphics.PorterDuff.Mode getIconTintMode(MenuItem item) {
            return item.getIconTintMode();
        }

        public static int getNumericModifiers(MenuItem item) {
            return item.getNumericModifiers();
        }

        public static CharSequence getTooltipText(MenuItem item) {
            return item.getTooltipText();
        }

        /**
         * Like the other setters here, this returns the item the framework returns, which allows
         * chained calls.
         */
        public static MenuItem setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
            return item.setAlphabeticShortcut(alphaChar, alphaModifiers);
        }

        public static MenuItem setContentDescription(MenuItem item, CharSequence contentDescription) {
            return item.setContentDescription(contentDescription);
        }

        public static MenuItem setIconTintList(MenuItem item, ColorStateList iconTintList) {
            return item.setIconTintList(iconTintList);
        }

        public static MenuItem setIconTintMode(MenuItem item, android.graphics.PorterDuff.Mode iconTintMode) {
            return item.setIconTintMode(iconTintMode);
        }

        public static MenuItem setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
            return item.setNumericShortcut(numericChar, numericModifiers);
        }

        /**
         * Sets numeric and alphabetic shortcuts together, each with its own modifier mask.
         */
        public static MenuItem setShortcut(MenuItem item, char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
            return item.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
        }

        public static MenuItem setTooltipText(MenuItem item, CharSequence tooltipText) {
            return item.setTooltipText(tooltipText);
        }
    }

    /**
     * A plain MenuItem is returned untouched with no provider set, since only MenuItemKey receives
     * a MenuActionProvider here.
     */
    public static MenuItem setActionProvider(MenuItem item, MenuActionProvider actionProvider) {
        if (!(item instanceof MenuItemKey)) {
            return item;
        } else {
            return ((MenuItemKey) item).setSupportActionProvider(actionProvider);
        }
    }

    /**
     * Modifiers are KeyEvent meta-state masks such as KeyEvent.META_CTRL_ON, passed unchanged on
     * both paths.
     */
    public static void setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
        if (!(item instanceof MenuItemKey)) {
            MenuItemApi.setAlphabeticShortcut(item, alphaChar, alphaModifiers);
        } else {
            ((MenuItemKey) item).setAlphabeticShortcut(alphaChar, alphaModifiers);
        }
    }

    public static void setContentDescription(MenuItem item, CharSequence contentDescription) {
        if (!(item instanceof MenuItemKey)) {
            MenuItemApi.setContentDescription(item, contentDescription);
        } else {
            ((MenuItemKey) item).setContentDescription(contentDescription);
        }
    }

    /**
     * A tint list lets the icon colour follow item state such as disabled or pressed, and the
     * blend mode below decides how it is applied.
     */
    public static void setIconTintList(MenuItem item, ColorStateList iconTintList) {
        if (!(item instanceof MenuItemKey)) {
            MenuItemApi.setIconTintList(item, iconTintList);
        } else {
            ((MenuItemKey) item).setIconTintList(iconTintList);
        }
    }

    /**
     * E.g. PorterDuff.Mode.SRC_IN paints the tint colour wherever the icon is opaque.
     */
    public static void setIconTintMode(MenuItem item, PorterDuff.Mode iconTintMode) {
        if (!(item instanceof MenuItemKey)) {
            MenuItemApi.setIconTintMode(item, iconTintMode);
        } else {
            ((MenuItemKey) item).setIconTintMode(iconTintMode);
        }
    }

    public static void setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
        if (!(item instanceof MenuItemKey)) {
            MenuItemApi.setNumericShortcut(item, numericChar, numericModifiers);
        } else {
            ((MenuItemKey) item).setNumericShortcut(numericChar, numericModifiers);
        }
    }

    /**
     * Tooltip text appears on long press or hover, and both paths pass it on unchanged.
     */
    public static void setTooltipText(MenuItem item, CharSequence tooltipText) {
        if (!(item instanceof MenuItemKey)) {
            MenuItemApi.setTooltipText(item, tooltipText);
        } else {
            ((MenuItemKey) item).setTooltipText(tooltipText);
        }
    }
}

package com.jalnolin;

import android.widget.ListView;

/**
 * Minimal compatibility wrapper for {@link ListView} scrolling APIs.
 */
public final class ListViewCompat {

    /**
     * Public entry used by callers to scroll a ListView by a delta.
     */
    public static void scrollBy(ListView listView, int deltaY) {
        // Forwards deltaY unchanged to the nested helper, with no range check.
        ScrollApi.scrollBy(listView, deltaY);
    }

    /** Helper for API access to scrolling primitives. */
    public static class ScrollApi {
        /**
         * The sign of direction picks the test: negative checks upward scrolling, positive checks
         * downward.
         */
        public static boolean canScrollBy(ListView listView, int direction) {
            return listView.canScrollList(direction);
        }

        public static void scrollBy(ListView listView, int deltaY) {
            listView.scrollListBy(deltaY);
        }
    }
}

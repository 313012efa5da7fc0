/*
 * Reads screen and resource values from a held Context to answer sizing questions, such as a
 * width-based size bucket and a style-defined height capped on non-tablet layouts. Nothing is
 * cached; each call queries the Context again.
 */
package com.jalnolin;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;

public class ScreenHelper {
    public Context context;

    public ScreenHelper(Context context) {
        this.context = context;
    }

    public static ScreenHelper create(Context context) {
        return new ScreenHelper(context);
    }


    public boolean isLegacyTarget() {
        // True when the app targets an API level below 14.
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }


    public int halfScreenWidth() {
        Resources resources = context.getResources();
        // Integer division rounds down: 1081 px wide gives 540.
        return resources.getDisplayMetrics().widthPixels / 2;
    }


    /**
     * Buckets by dp: 5 if the smallest or current width exceeds 600; 4 from 500 wide, or above 480
     * wide when taller than 640; 3 from 360 wide; otherwise 2. A 411 x 891 dp screen fails the
     * first two tests and gets 3, a 490 x 700 screen gets 4, and a 320 dp width gets 2.
     */
    public int screenSizeBucket() {
        Configuration config = context.getResources().getConfiguration();
        int screenWidth = config.screenWidthDp;
        int screenHeight = config.screenHeightDp;
        int smallestWidth = config.smallestScreenWidthDp;

        if (smallestWidth > 600 || screenWidth > 600
                || (screenWidth > 960 && screenHeight > 720) || (screenWidth > 720 && screenHeight > 960)) {
            return 5;
        }
        if (screenWidth >= 500 || (screenWidth > 640 && screenHeight > 480) || (screenWidth > 480 && screenHeight > 640)) {
            return 4;
        }
        if (screenWidth >= 360) {
            return 3;
        }
        return 2;
    }

    public int dimensionOffset() {
        Resources resources = context.getResources();

        // getDimensionPixelSize rounds to whole pixels and gives at least 1 for any nonzero size.
        return resources.getDimensionPixelSize(ol3.b);
    }

    public int resolveLayoutHeight() {
        int result;
        //Identify the height defined in the style attribute
        TypedArray styledAttributes = context.obtainStyledAttributes(null, fo3.a, bl3.c, 0);
        // Falls back to 0 when the style defines no value; match_parent (-1) and wrap_content (-2)
        // also come through, and because they are below any pixel size, the cap below leaves them
        // as they are.
        result = styledAttributes.getLayoutDimension(fo3.j, 0);
        //If the boolean resource is set, the height remains unchanged. Otherwise, use the smaller value.
        if (!isTabletLayout()) {
            Resources resources = context.getResources();
            int maximum = resources.getDimensionPixelSize(ol3.a);
            result = Math.min(result, maximum);
        }
        // Recycled only after the value has been read; the array must not be used afterwards.
        styledAttributes.recycle();
        return result;
    }


    public boolean isTabletLayout() {
        Resources resources = context.getResources();
        return resources.getBoolean(cl3.a);
    }

    public boolean isEnabled() {
        return true;
    }
}

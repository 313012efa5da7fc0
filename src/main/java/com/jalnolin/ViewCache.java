/*
 * Groups view lookups: ViewInfo keyed by View, views keyed by int id and by String key, and a
 * GradientCache of views.
 */
package com.jalnolin;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {

    public final SimpleMap<View, ViewInfo> viewInfos = new SimpleMap<View, ViewInfo>();
    /**
     * SparseArray maps int keys to views without boxing them as Integer objects.
     */
    public final SparseArray<View> viewsById = new SparseArray<>();
    public final GradientCache<View> viewSet = new GradientCache<>();

    public final SimpleMap<String, View> viewsByKey = new SimpleMap<String, View>();
}

package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.Collections;
import java.util.List;

/**
 * Maps a layout id and its inflated view, or array of views, to a ViewDataBinding; subclasses
 * implement the mapping, and getChildren returns an empty list unless overridden.
 */
public abstract class DataBinderMapper {
    public List<DataBinderMapper> getChildren() {
        return Collections.emptyList();
    }

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinderForViews(DataBindingComponent bindingComponent, View[] views, int layoutId);
}

/*
 * Data-binding holder for a layout with an action button, a RecyclerView list and three
 * guidelines, exposing each view as a final field.
 */
package com.jalnolin;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentLayoutBinding extends ViewDataBinding {
  public final AppCompatButton actionButton;

  public final RecyclerView itemList;

  public final Guideline endGuideline;

  public final Guideline middleGuideline;

  public final Guideline startGuideline;

  /**
   * Passes the component, root and field count to ViewDataBinding and stores each view; callers
   * must pass the end, middle and start guidelines before the list.
   */
  public FragmentLayoutBinding(final Object _bindingComponent, final View _root, final int _localFieldCount, final AppCompatButton actionButton,
      final Guideline endGuideline, final Guideline middleGuideline, final Guideline startGuideline,
      final RecyclerView itemList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.endGuideline = endGuideline;
    this.middleGuideline = middleGuideline;
    this.startGuideline = startGuideline;
    this.itemList = itemList;
  }
}

/*
 * Holds typed references to one layout's text input and list view, both stored once in the
 * constructor after ViewDataBinding is initialised. Unlike the other binding, it declares no
 * setter for a bound object.
 */
package com.jalnolin;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.common.CustomEditText;

public abstract class SearchListBinding extends ViewDataBinding {
  @NonNull public final CustomEditText searchInput;
  @NonNull public final RecyclerView resultList;

  public SearchListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomEditText searchInput, RecyclerView resultList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchInput = searchInput;
    this.resultList = resultList;
  }
}

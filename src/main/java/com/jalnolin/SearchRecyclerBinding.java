/*
 * Binds a search layout of one text field and one RecyclerView to typed fields under a
 * LinearLayout root. It binds no data, so dirtyFlags only records whether invalidateAll has run
 * since the last executeBindings.
 */
package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

public class SearchRecyclerBinding extends SearchListBinding {

  /**
   * Slots 1 and 2 hold the search field and the list. Slot 0 is the root, so the array size passed
   * to mapBindings is 3.
   */
  public static final SparseIntArray idIndex = new SparseIntArray();

  static {
    idIndex.put(R.id.edt_search, 1);
    idIndex.put(R.id.recycleView, 2);

  }

  public final LinearLayout rootLayout;

  /**
   * Starts with every bit set, so a pending rebind is reported right after construction.
   */
  public long dirtyFlags = -1;

  public SearchRecyclerBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3,
        null, idIndex));
  }

  public SearchRecyclerBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (CustomEditText) bindings[1]
        , (RecyclerView) bindings[2]
    );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
      // Sets 1 whatever was there before; hasPendingBindings treats any nonzero value as pending.
      dirtyFlags = 1;
    }
    requestRebind();
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No BR ids are generated for this layout, so no variable is set by id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}

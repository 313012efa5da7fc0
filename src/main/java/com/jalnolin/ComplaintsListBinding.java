/*
 * Abstract data-binding class that keeps one layout's views as final fields: a submit button, a
 * header row, three guidelines, a content container, an empty-state text and a recycler view. The
 * constructor sets each view field once, after ViewDataBinding has received the root. Subclasses
 * supply setViewModel for the BeneficiaryListFragment variable.
 */
package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ComplaintsListBinding extends ViewDataBinding {
  public final AppCompatButton submitButton;

  public final LinearLayout headerLayout;

  public final Guideline topGuideline;

  public final Guideline middleGuideline;

  public final Guideline bottomGuideline;

  public final RelativeLayout contentLayout;

  public final TextView emptyText;

  public final RecyclerView recyclerView;

  /**
   * Unlike the view fields, this is public and not final, and nothing in this class writes it;
   * only a subclass's setViewModel would set it.
   */
  public BeneficiaryListFragment viewModel;

  /**
   * The first three arguments go straight to ViewDataBinding. The view arguments are then stored
   * unchanged, and since those fields are final they stay fixed for the binding's lifetime.
   */
  public ComplaintsListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton submitButton, LinearLayout headerLayout, Guideline topGuideline,
      Guideline middleGuideline, Guideline bottomGuideline, RelativeLayout contentLayout,
      TextView emptyText, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.headerLayout = headerLayout;
    this.topGuideline = topGuideline;
    this.middleGuideline = middleGuideline;
    this.bottomGuideline = bottomGuideline;
    this.contentLayout = contentLayout;
    this.emptyText = emptyText;
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(BeneficiaryListFragment viewModel);
}

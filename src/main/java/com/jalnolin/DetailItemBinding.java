/*
 * Abstract ViewDataBinding holder for an item layout. The constructor passes the binding
 * component, root view and local field count to ViewDataBinding, then stores the seven views in
 * final fields. Concrete subclasses supply setDetailModel, and mDetailModel stays null until
 * something assigns it.
 */
package com.jalnolin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class DetailItemBinding extends ViewDataBinding {
  public final TextView titleText;

  public final TextView subtitleText;

  public final ImageView iconImage;

  public final MaterialCardView cardView;

  public final TextView labelText;

  public final TextView valueText;

  public final TextView statusText;

  public DetailModel mDetailModel;

  public DetailItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, TextView subtitleText, ImageView iconImage, MaterialCardView cardView,
      TextView labelText, TextView valueText, TextView statusText) {
    // ViewDataBinding has to be constructed first; the view assignments below are plain stores
    // with no lookup.
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.iconImage = iconImage;
    this.cardView = cardView;
    this.labelText = labelText;
    this.valueText = valueText;
    this.statusText = statusText;
  }

  public abstract void setDetailModel(DetailModel detailModel);
}

/*
 * Abstract data-binding class that holds nineteen views of one layout as final fields: a submit
 * button, two check boxes, three guidelines, four icons, four linear layouts, three texts and two
 * material cards. It declares no binding variables and no setters, so all it offers callers is
 * these fixed view references.
 */
package com.jalnolin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class KycDialogBinding extends ViewDataBinding {
  public final AppCompatButton submitButton;

  public final CheckBox firstCheckBox;

  public final CheckBox secondCheckBox;

  /**
   * Guidelines only position other children inside a ConstraintLayout, but they are still exposed
   * as fields here.
   */
  public final Guideline topGuideline;

  public final Guideline middleGuideline;

  public final Guideline bottomGuideline;

  public final ImageView firstIcon;

  public final ImageView secondIcon;

  public final ImageView thirdIcon;

  public final ImageView fourthIcon;

  public final LinearLayout firstLayout;

  public final LinearLayout secondLayout;

  public final LinearLayout thirdLayout;

  public final LinearLayout fourthLayout;

  public final TextView firstText;

  public final TextView secondText;

  public final TextView thirdText;

  public final MaterialCardView firstCard;

  public final MaterialCardView secondCard;

  /**
   * The three leading arguments are passed to ViewDataBinding. The nineteen view arguments are
   * then assigned in the order the fields are declared. Because every field is final, this
   * constructor is the only place they can be set.
   */
  public KycDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton submitButton, CheckBox firstCheckBox, CheckBox secondCheckBox,
      Guideline topGuideline, Guideline middleGuideline, Guideline bottomGuideline,
      ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon, ImageView fourthIcon,
      LinearLayout firstLayout, LinearLayout secondLayout, LinearLayout thirdLayout,
      LinearLayout fourthLayout, TextView firstText, TextView secondText, TextView thirdText,
      MaterialCardView firstCard, MaterialCardView secondCard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.firstCheckBox = firstCheckBox;
    this.secondCheckBox = secondCheckBox;
    this.topGuideline = topGuideline;
    this.middleGuideline = middleGuideline;
    this.bottomGuideline = bottomGuideline;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.fourthIcon = fourthIcon;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.fourthLayout = fourthLayout;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
  }
}

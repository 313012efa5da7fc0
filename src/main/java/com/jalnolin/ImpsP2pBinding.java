/*
 * Holds typed references to the views of one layout, so callers reach each widget through a field
 * instead of looking it up. It also has a slot for the object bound to that layout. The single
 * constructor forwards the binding component, root view and local field count to ViewDataBinding.
 * It then stores each view argument in its matching final field. The bound object is supplied
 * afterwards through the abstract setViewModel, whose concrete implementation decides how it is
 * kept and what rebinding follows.
 */
package com.jalnolin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.common.AmountEditText;
import com.jalnolin.jkbmpay.common.CustomEditText;

/**
 * Abstract because setViewModel has no body here, so an instance exists only through a concrete
 * subclass that implements it together with whatever ViewDataBinding itself leaves abstract.
 */
public abstract class ImpsP2pBinding extends ViewDataBinding {

  @NonNull public final TextInputLayout firstInputLayout;
  @NonNull public final LinearLayout firstContainer;
  @NonNull public final TextView firstLabel;
  @NonNull public final LinearLayout secondContainer;
  @NonNull public final TextInputLayout secondInputLayout;
  @NonNull public final Spinner firstSpinner;
  @NonNull public final LinearLayout thirdContainer;
  @NonNull public final TextView secondLabel;
  @NonNull public final CheckBox firstCheckBox;
  @NonNull public final TextInputLayout thirdInputLayout;
  @NonNull public final TextInputLayout fourthInputLayout;
  @NonNull public final TextView thirdLabel;
  @NonNull public final ImageView firstIcon;
  @NonNull public final AppCompatButton firstButton;
  @NonNull public final AppCompatButton secondButton;
  @NonNull public final AppCompatButton thirdButton;
  @NonNull public final RelativeLayout firstRelativeLayout;
  @NonNull public final TextInputLayout fifthInputLayout;
  @NonNull public final TextInputLayout sixthInputLayout;
  @NonNull public final Spinner secondSpinner;
  @NonNull public final LinearLayout fourthContainer;
  /**
   * amountEdit is the only AmountEditText. With the five CustomEditText and two TextInputEditText
   * fields below it, it forms the group of editable text inputs.
   */
  @NonNull public final AmountEditText amountEdit;
  @NonNull public final TextInputEditText firstTextEdit;
  @NonNull public final CustomEditText firstCustomEdit;
  @NonNull public final CustomEditText secondCustomEdit;
  @NonNull public final CustomEditText thirdCustomEdit;
  @NonNull public final TextInputEditText secondTextEdit;
  @NonNull public final CustomEditText fourthCustomEdit;
  @NonNull public final CustomEditText fifthCustomEdit;
  @NonNull public final TextView fourthLabel;
  @NonNull public final MaterialCardView firstCard;
  @NonNull public final ImageView secondIcon;
  @NonNull public final RelativeLayout secondRelativeLayout;
  @NonNull public final TextView fifthLabel;
  @NonNull public final MaterialCardView secondCard;
  @NonNull public final ImageView thirdIcon;
  @NonNull public final RelativeLayout thirdRelativeLayout;
  /**
   * The three Guideline fields are ConstraintLayout positioning anchors rather than input widgets.
   * They are kept as fields so code can reach and adjust them like any other view.
   */
  @NonNull public final Guideline firstGuideline;
  @NonNull public final Guideline secondGuideline;
  @NonNull public final Guideline thirdGuideline;
  @NonNull public final TextView sixthLabel;
  @NonNull public final TextView seventhLabel;
  @NonNull public final TextView eighthLabel;
  @NonNull public final TextView ninthLabel;
  @NonNull public final TextView tenthLabel;
  @NonNull public final TextView eleventhLabel;
  @NonNull public final LinearLayout fifthContainer;
  @NonNull public final TextView twelfthLabel;
  @NonNull public final MaterialCardView thirdCard;
  @NonNull public final ImageView fourthIcon;
  @NonNull public final RelativeLayout fourthRelativeLayout;
  @NonNull public final LinearLayout sixthContainer;
  @NonNull public final TextView thirteenthLabel;
  @NonNull public final MaterialCardView fourthCard;
  @NonNull public final ImageView fifthIcon;
  @NonNull public final RelativeLayout fifthRelativeLayout;
  @NonNull public final TextView fourteenthLabel;
  @NonNull public final MaterialCardView fifthCard;
  @NonNull public final ImageView sixthIcon;
  @NonNull public final RelativeLayout sixthRelativeLayout;
  @NonNull public final TextInputLayout seventhInputLayout;
  @NonNull public final LinearLayout seventhContainer;
  @NonNull public final TextView fifteenthLabel;
  @NonNull public final CheckBox secondCheckBox;
  @NonNull public final TextInputLayout eighthInputLayout;
  @NonNull public final LinearLayout eighthContainer;
  @NonNull public final TextView sixteenthLabel;
  /**
   * Unlike the view fields, this one is mutable, unannotated and starts as null. Nothing in this
   * class assigns it, so readers must allow for null until other code, such as a setViewModel
   * implementation, stores a value.
   */
  public ImpsP2pFragment mViewModel;

  /**
   * Arguments are positional and must follow the field order exactly. Several share a type: there
   * are eight TextInputLayout and sixteen TextView arguments, for example. Swapping two of the
   * same type still compiles but wires the wrong widget to a field.
   */
  public ImpsP2pBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout firstInputLayout, LinearLayout firstContainer, TextView firstLabel,
      LinearLayout secondContainer, TextInputLayout secondInputLayout, Spinner firstSpinner,
      LinearLayout thirdContainer, TextView secondLabel, CheckBox firstCheckBox,
      TextInputLayout thirdInputLayout, TextInputLayout fourthInputLayout, TextView thirdLabel,
      ImageView firstIcon, AppCompatButton firstButton, AppCompatButton secondButton,
      AppCompatButton thirdButton, RelativeLayout firstRelativeLayout,
      TextInputLayout fifthInputLayout, TextInputLayout sixthInputLayout, Spinner secondSpinner,
      LinearLayout fourthContainer, AmountEditText amountEdit, TextInputEditText firstTextEdit,
      CustomEditText firstCustomEdit, CustomEditText secondCustomEdit,
      CustomEditText thirdCustomEdit, TextInputEditText secondTextEdit,
      CustomEditText fourthCustomEdit, CustomEditText fifthCustomEdit, TextView fourthLabel,
      MaterialCardView firstCard, ImageView secondIcon, RelativeLayout secondRelativeLayout,
      TextView fifthLabel, MaterialCardView secondCard, ImageView thirdIcon,
      RelativeLayout thirdRelativeLayout, Guideline firstGuideline, Guideline secondGuideline,
      Guideline thirdGuideline, TextView sixthLabel, TextView seventhLabel, TextView eighthLabel,
      TextView ninthLabel, TextView tenthLabel, TextView eleventhLabel,
      LinearLayout fifthContainer, TextView twelfthLabel, MaterialCardView thirdCard,
      ImageView fourthIcon, RelativeLayout fourthRelativeLayout, LinearLayout sixthContainer,
      TextView thirteenthLabel, MaterialCardView fourthCard, ImageView fifthIcon,
      RelativeLayout fifthRelativeLayout, TextView fourteenthLabel, MaterialCardView fifthCard,
      ImageView sixthIcon, RelativeLayout sixthRelativeLayout, TextInputLayout seventhInputLayout,
      LinearLayout seventhContainer, TextView fifteenthLabel, CheckBox secondCheckBox,
      TextInputLayout eighthInputLayout, LinearLayout eighthContainer, TextView sixteenthLabel) {
    // Java requires the superclass call to come first, so ViewDataBinding receives the three
    // leading arguments unchanged before any view is stored.
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment stores a reference to the same widget object held by the view hierarchy, not
    // a copy. Changes made through a field therefore act on the displayed view.
    this.firstInputLayout = firstInputLayout;
    this.firstContainer = firstContainer;
    this.firstLabel = firstLabel;
    this.secondContainer = secondContainer;
    this.secondInputLayout = secondInputLayout;
    this.firstSpinner = firstSpinner;
    this.thirdContainer = thirdContainer;
    this.secondLabel = secondLabel;
    this.firstCheckBox = firstCheckBox;
    this.thirdInputLayout = thirdInputLayout;
    this.fourthInputLayout = fourthInputLayout;
    this.thirdLabel = thirdLabel;
    this.firstIcon = firstIcon;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.firstRelativeLayout = firstRelativeLayout;
    this.fifthInputLayout = fifthInputLayout;
    this.sixthInputLayout = sixthInputLayout;
    this.secondSpinner = secondSpinner;
    this.fourthContainer = fourthContainer;
    this.amountEdit = amountEdit;
    this.firstTextEdit = firstTextEdit;
    this.firstCustomEdit = firstCustomEdit;
    this.secondCustomEdit = secondCustomEdit;
    this.thirdCustomEdit = thirdCustomEdit;
    this.secondTextEdit = secondTextEdit;
    this.fourthCustomEdit = fourthCustomEdit;
    this.fifthCustomEdit = fifthCustomEdit;
    this.fourthLabel = fourthLabel;
    this.firstCard = firstCard;
    this.secondIcon = secondIcon;
    this.secondRelativeLayout = secondRelativeLayout;
    this.fifthLabel = fifthLabel;
    this.secondCard = secondCard;
    this.thirdIcon = thirdIcon;
    this.thirdRelativeLayout = thirdRelativeLayout;
    this.firstGuideline = firstGuideline;
    this.secondGuideline = secondGuideline;
    this.thirdGuideline = thirdGuideline;
    this.sixthLabel = sixthLabel;
    this.seventhLabel = seventhLabel;
    this.eighthLabel = eighthLabel;
    this.ninthLabel = ninthLabel;
    this.tenthLabel = tenthLabel;
    this.eleventhLabel = eleventhLabel;
    this.fifthContainer = fifthContainer;
    this.twelfthLabel = twelfthLabel;
    this.thirdCard = thirdCard;
    this.fourthIcon = fourthIcon;
    this.fourthRelativeLayout = fourthRelativeLayout;
    this.sixthContainer = sixthContainer;
    this.thirteenthLabel = thirteenthLabel;
    this.fourthCard = fourthCard;
    this.fifthIcon = fifthIcon;
    this.fifthRelativeLayout = fifthRelativeLayout;
    this.fourteenthLabel = fourteenthLabel;
    this.fifthCard = fifthCard;
    this.sixthIcon = sixthIcon;
    this.sixthRelativeLayout = sixthRelativeLayout;
    this.seventhInputLayout = seventhInputLayout;
    this.seventhContainer = seventhContainer;
    this.fifteenthLabel = fifteenthLabel;
    this.secondCheckBox = secondCheckBox;
    this.eighthInputLayout = eighthInputLayout;
    this.eighthContainer = eighthContainer;
    // Adding a view needs three matching edits: a new field, a constructor parameter at the same
    // position, and an assignment here. Leaving out the assignment makes the final field fail to
    // compile as unassigned.
    this.sixteenthLabel = sixteenthLabel;
  }

  public abstract void setViewModel(@Nullable ImpsP2pFragment viewModel);
}

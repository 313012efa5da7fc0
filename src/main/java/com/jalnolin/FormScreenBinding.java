/*
 * Abstract ViewDataBinding holder that keeps final references to every view the form layout
 * exposes. These include account, amount and remarks inputs with their TextInputLayout wrappers, a
 * Spinner, four buttons, cards with icons and containers, guidelines, captions, a switch and a
 * divider. The constructor passes the binding component, root and local field count to
 * ViewDataBinding and copies each view argument into the field of the same name. Callers must pass
 * views in parameter order: many parameters share a type, so a swapped argument still compiles but
 * binds the wrong view.
 */
package com.jalnolin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.common.AmountEditText;
import com.jalnolin.jkbmpay.common.CustomEditText;

public abstract class FormScreenBinding extends ViewDataBinding {
  /**
   * Wrapper layout whose edit text is held separately in debitAccountInput.
   */
  public final TextInputLayout debitAccountLayout;

  public final LinearLayout balanceLayout;

  public final TextView headerText;

  public final LinearLayout amountFormattedLayout;

  /**
   * The four AppCompatButton fields are independent references; no click handling is attached in
   * this class.
   */
  public final AppCompatButton viewPayeeButton;

  public final AppCompatButton scheduleButton;

  public final AppCompatButton payNowButton;

  public final AppCompatButton addRemarksButton;

  public final TextInputLayout creditAccountLayout;

  public final RelativeLayout contentLayout;

  public final TextInputLayout amountLayout;

  /**
   * The only Spinner in this binding; it is a separate view from debitAccountInput.
   */
  public final Spinner debitAccountList;

  /**
   * Typed as the project class AmountEditText rather than CustomEditText, unlike the other two
   * custom input fields.
   */
  public final AmountEditText amountInput;

  public final CustomEditText creditAccountInput;

  public final TextInputEditText debitAccountInput;

  public final CustomEditText remarksInput;

  public final TextView subHeaderText;

  /**
   * The first, second, group, second-numbered and third-numbered cards each have a matching
   * ImageView and RelativeLayout field, bound independently.
   */
  public final MaterialCardView firstCard;

  public final ImageView firstIcon;

  public final RelativeLayout firstRelativeLayout;

  public final TextView secondCaption;

  public final MaterialCardView secondCard;

  public final ImageView secondIcon;

  public final RelativeLayout thirdRelativeLayout;

  /**
   * Guideline is a ConstraintLayout positioning helper that draws nothing, so these three fields
   * serve as layout anchors, not content.
   */
  public final Guideline guideline;

  public final Guideline guidelineStart;

  public final Guideline guidelineEnd;

  public final TextView balanceLabel;

  public final TextView balanceText;

  public final TextView amountFormattedText;

  public final TextView hintText;

  public final TextView infoText;

  public final TextView labelSix;

  public final LinearLayout groupLayout;

  public final TextView groupTitle;

  public final MaterialCardView groupCard;

  public final ImageView groupIcon;

  public final RelativeLayout groupContainer;

  public final LinearLayout rowLayout;

  public final TextView rowText;

  public final MaterialCardView card2;

  public final ImageView icon2;

  public final RelativeLayout container2;

  public final TextView text2;

  public final MaterialCardView card3;

  public final ImageView icon3;

  public final RelativeLayout container3;

  public final LinearLayout layout3;

  public final TextView text3;

  /**
   * The only two-state control in this binding.
   */
  public final SwitchMaterial toggleSwitch;

  /**
   * Wrapper layout for remarksInput.
   */
  public final TextInputLayout remarksLayout;

  public final LinearLayout footerLayout;

  public final TextView footerText;

  public final RelativeLayout footerContainer;

  /**
   * Typed as plain View, so only View methods are available without a cast.
   */
  public final View divider;

  public FormScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout debitAccountLayout, LinearLayout balanceLayout, TextView headerText,
      LinearLayout amountFormattedLayout, AppCompatButton viewPayeeButton, AppCompatButton scheduleButton,
      AppCompatButton payNowButton, AppCompatButton addRemarksButton, TextInputLayout creditAccountLayout,
      RelativeLayout contentLayout, TextInputLayout amountLayout, Spinner debitAccountList,
      AmountEditText amountInput, CustomEditText creditAccountInput, TextInputEditText debitAccountInput,
      CustomEditText remarksInput, TextView subHeaderText, MaterialCardView firstCard,
      ImageView firstIcon, RelativeLayout firstRelativeLayout, TextView secondCaption,
      MaterialCardView secondCard, ImageView secondIcon, RelativeLayout thirdRelativeLayout,
      Guideline guideline, Guideline guidelineStart, Guideline guidelineEnd, TextView balanceLabel,
      TextView balanceText, TextView amountFormattedText, TextView hintText, TextView infoText,
      TextView labelSix, LinearLayout groupLayout, TextView groupTitle, MaterialCardView groupCard,
      ImageView groupIcon, RelativeLayout groupContainer, LinearLayout rowLayout, TextView rowText,
      MaterialCardView card2, ImageView icon2, RelativeLayout container2, TextView text2,
      MaterialCardView card3, ImageView icon3, RelativeLayout container3, LinearLayout layout3,
      TextView text3, SwitchMaterial toggleSwitch, TextInputLayout remarksLayout,
      LinearLayout footerLayout, TextView footerText, RelativeLayout footerContainer, View divider) {
    // Must come first; every assignment below is a plain field store that performs no view lookup.
    super(_bindingComponent, _root, _localFieldCount);
    this.debitAccountLayout = debitAccountLayout;
    this.balanceLayout = balanceLayout;
    this.headerText = headerText;
    this.amountFormattedLayout = amountFormattedLayout;
    this.viewPayeeButton = viewPayeeButton;
    this.scheduleButton = scheduleButton;
    this.payNowButton = payNowButton;
    this.addRemarksButton = addRemarksButton;
    this.creditAccountLayout = creditAccountLayout;
    this.contentLayout = contentLayout;
    this.amountLayout = amountLayout;
    this.debitAccountList = debitAccountList;
    // amountInput, creditAccountInput and remarksInput are project subclasses, while debitAccountInput is a
    // plain TextInputEditText. Code that handles them alike should not rely on the custom subtype.
    this.amountInput = amountInput;
    this.creditAccountInput = creditAccountInput;
    this.debitAccountInput = debitAccountInput;
    this.remarksInput = remarksInput;
    this.subHeaderText = subHeaderText;
    this.firstCard = firstCard;
    this.firstIcon = firstIcon;
    this.firstRelativeLayout = firstRelativeLayout;
    this.secondCaption = secondCaption;
    this.secondCard = secondCard;
    this.secondIcon = secondIcon;
    this.thirdRelativeLayout = thirdRelativeLayout;
    this.guideline = guideline;
    this.guidelineStart = guidelineStart;
    this.guidelineEnd = guidelineEnd;
    this.balanceLabel = balanceLabel;
    this.balanceText = balanceText;
    this.amountFormattedText = amountFormattedText;
    this.hintText = hintText;
    this.infoText = infoText;
    this.labelSix = labelSix;
    this.groupLayout = groupLayout;
    this.groupTitle = groupTitle;
    this.groupCard = groupCard;
    this.groupIcon = groupIcon;
    this.groupContainer = groupContainer;
    this.rowLayout = rowLayout;
    this.rowText = rowText;
    this.card2 = card2;
    this.icon2 = icon2;
    this.container2 = container2;
    this.text2 = text2;
    this.card3 = card3;
    this.icon3 = icon3;
    this.container3 = container3;
    this.layout3 = layout3;
    this.text3 = text3;
    this.toggleSwitch = toggleSwitch;
    this.remarksLayout = remarksLayout;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.footerContainer = footerContainer;
    // Last assignment; after the constructor returns, no field in this class is ever reassigned.
    this.divider = divider;
  }
}

/*
 * Holds typed references to the views of a payment form for data binding. The views fall into
 * groups: option and button layouts, twelve cards, eight amount inputs, thirty-six labels, eight
 * sliders, four switches, eight text input layouts, thirty-two hints and two tabs. The constructor
 * first passes the base binding arguments on, then takes each view in a fixed order and stores it
 * in a final field, so the set of views cannot change for the life of the binding. The class is
 * abstract, so only a subclass can be created. It declares only these fields and the constructor.
 */
package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.common.AmountEditText;

/**
 * No bindable variables are declared here. The local field count given to the base class comes
 * entirely from the caller.
 */
public abstract class PaymentFormBinding extends ViewDataBinding {
  /**
   * Every field is final and marked non-null. The constructor assigns them without any check, so
   * the non-null promise holds only if the caller passes real views.
   */
  @NonNull
  public final LinearLayout optionsLayoutTop;

  /**
   * The top, middle and bottom option rows and their container are neighbouring LinearLayout
   * parameters. Swapping two of them still compiles but binds the wrong row.
   */
  @NonNull
  public final LinearLayout optionsLayoutMiddle;

  @NonNull
  public final LinearLayout optionsLayoutBottom;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final LinearLayout propertyGroupFirst;

  /**
   * The two property groups share a type and sit next to each other in the parameter list, so
   * their argument order alone decides which field gets which view.
   */
  @NonNull
  public final LinearLayout propertyGroupSecond;

  /**
   * Typed as AppCompatButton rather than Button, so callers can use the compat API without a cast.
   */
  @NonNull
  public final AppCompatButton submitButton;

  /**
   * The twelve cards live in separate fields from cardFirst to cardTwelfth, not in an array. Code
   * that touches all of them has to name each field.
   */
  @NonNull
  public final MaterialCardView cardFirst;

  @NonNull
  public final MaterialCardView cardSecond;

  @NonNull
  public final MaterialCardView cardThird;

  @NonNull
  public final MaterialCardView cardFourth;

  @NonNull
  public final MaterialCardView cardFifth;

  @NonNull
  public final MaterialCardView cardSixth;

  @NonNull
  public final MaterialCardView cardSeventh;

  @NonNull
  public final MaterialCardView cardEighth;

  @NonNull
  public final MaterialCardView cardNinth;

  @NonNull
  public final MaterialCardView cardTenth;

  @NonNull
  public final MaterialCardView cardEleventh;

  @NonNull
  public final MaterialCardView cardTwelfth;

  /**
   * Stored apart from the _root view given to the base constructor. Nothing here checks whether
   * the two are the same view.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * firstTab and secondTab are separated by the amount inputs and dropdownContainer in the
   * parameter list, so their positions must be kept when the constructor is edited.
   */
  @NonNull
  public final TabItem firstTab;

  /**
   * Eight AmountEditText fields of a type from the common package. This class neither reads their
   * values nor sets any listener on them.
   */
  @NonNull
  public final AmountEditText amountInputFirst;

  @NonNull
  public final AmountEditText amountInputSecond;

  @NonNull
  public final AmountEditText amountInputThird;

  @NonNull
  public final AmountEditText amountInputFourth;

  @NonNull
  public final AmountEditText amountInputFifth;

  @NonNull
  public final AmountEditText amountInputSixth;

  @NonNull
  public final AmountEditText amountInputSeventh;

  @NonNull
  public final AmountEditText amountInputEighth;

  /**
   * Sits between the last amount input and secondTab in the parameter order. Any new argument near
   * it must keep that order matched.
   */
  @NonNull
  public final LinearLayout dropdownContainer;

  @NonNull
  public final TabItem secondTab;

  /**
   * The thirty-six label TextViews are consecutive parameters of a single type. A caller that
   * misorders them gets no compile error, only labels bound to the wrong views.
   */
  @NonNull
  public final TextView labelFirst;

  @NonNull
  public final TextView labelSecond;

  @NonNull
  public final TextView labelThird;

  @NonNull
  public final TextView labelFourth;

  @NonNull
  public final TextView labelFifth;

  @NonNull
  public final TextView labelSixth;

  @NonNull
  public final TextView labelSeventh;

  @NonNull
  public final TextView labelEighth;

  @NonNull
  public final TextView labelNinth;

  @NonNull
  public final TextView labelTenth;

  /**
   * The ordinal names run in the same sequence as the constructor's parameters, so position in the
   * name matches position in the argument list.
   */
  @NonNull
  public final TextView labelEleventh;

  @NonNull
  public final TextView labelTwelfth;

  @NonNull
  public final TextView labelThirteenth;

  @NonNull
  public final TextView labelFourteenth;

  @NonNull
  public final TextView labelFifteenth;

  @NonNull
  public final TextView labelSixteenth;

  @NonNull
  public final TextView labelSeventeenth;

  @NonNull
  public final TextView labelEighteenth;

  @NonNull
  public final TextView labelNineteenth;

  /**
   * The names switch here from ordinal words to cardinal words (Twenty, TwentyOne and so on). The
   * sequence itself is unbroken.
   */
  @NonNull
  public final TextView labelTwenty;

  @NonNull
  public final TextView labelTwentyOne;

  @NonNull
  public final TextView labelTwentyTwo;

  @NonNull
  public final TextView labelTwentyThree;

  @NonNull
  public final TextView labelTwentyFour;

  @NonNull
  public final TextView labelTwentyFive;

  @NonNull
  public final TextView labelTwentySix;

  @NonNull
  public final TextView labelTwentySeven;

  /**
   * The remaining labels continue the same run up to labelThirtySix, all still TextView and all
   * still positional.
   */
  @NonNull
  public final TextView labelTwentyEight;

  @NonNull
  public final TextView labelTwentyNine;

  @NonNull
  public final TextView labelThirty;

  @NonNull
  public final TextView labelThirtyOne;

  @NonNull
  public final TextView labelThirtyTwo;

  @NonNull
  public final TextView labelThirtyThree;

  @NonNull
  public final TextView labelThirtyFour;

  @NonNull
  public final TextView labelThirtyFive;

  @NonNull
  public final TextView labelThirtySix;

  /**
   * Two LinearLayouts stored like any other field. Nothing in this class shows or hides them.
   */
  @NonNull
  public final LinearLayout hideLayoutFirst;

  @NonNull
  public final LinearLayout hideLayoutSecond;

  /**
   * Eight SeekBars. This class sets no range, progress or listener on them and only keeps the
   * references.
   */
  @NonNull
  public final SeekBar sliderFirst;

  @NonNull
  public final SeekBar sliderSecond;

  @NonNull
  public final SeekBar sliderThird;

  @NonNull
  public final SeekBar sliderFourth;

  @NonNull
  public final SeekBar sliderFifth;

  @NonNull
  public final SeekBar sliderSixth;

  @NonNull
  public final SeekBar sliderSeventh;

  @NonNull
  public final SeekBar sliderEighth;

  /**
   * Typed as NestedScrollView, so callers can use its nested-scrolling API without a cast. No
   * scroll position is touched here.
   */
  @NonNull
  public final NestedScrollView scrollContainer;

  /**
   * Four platform Switch widgets, not a compat or Material variant, stored in order from first to
   * fourth.
   */
  @NonNull
  public final Switch switchFirst;

  @NonNull
  public final Switch switchSecond;

  @NonNull
  public final Switch switchThird;

  @NonNull
  public final Switch switchFourth;

  /**
   * No tab listener or selection is set here. The two TabItem fields are stored separately from
   * this layout.
   */
  @NonNull
  public final TabLayout tabLayout;

  /**
   * Eight TextInputLayouts. There are also eight amount inputs, but this class links no input to
   * any layout.
   */
  @NonNull
  public final TextInputLayout inputLayoutFirst;

  @NonNull
  public final TextInputLayout inputLayoutSecond;

  @NonNull
  public final TextInputLayout inputLayoutThird;

  @NonNull
  public final TextInputLayout inputLayoutFourth;

  @NonNull
  public final TextInputLayout inputLayoutFifth;

  @NonNull
  public final TextInputLayout inputLayoutSixth;

  @NonNull
  public final TextInputLayout inputLayoutSeventh;

  @NonNull
  public final TextInputLayout inputLayoutEighth;

  /**
   * There are thirty-two hint TextViews, four fewer than the labels, so hints cannot pair one to
   * one with the labels beyond the thirty-second.
   */
  @NonNull
  public final TextView hintFirst;

  @NonNull
  public final TextView hintSecond;

  @NonNull
  public final TextView hintThird;

  @NonNull
  public final TextView hintFourth;

  @NonNull
  public final TextView hintFifth;

  @NonNull
  public final TextView hintSixth;

  @NonNull
  public final TextView hintSeventh;

  @NonNull
  public final TextView hintEighth;

  @NonNull
  public final TextView hintNinth;

  @NonNull
  public final TextView hintTenth;

  @NonNull
  public final TextView hintEleventh;

  @NonNull
  public final TextView hintTwelfth;

  @NonNull
  public final TextView hintThirteenth;

  @NonNull
  public final TextView hintFourteenth;

  @NonNull
  public final TextView hintFifteenth;

  @NonNull
  public final TextView hintSixteenth;

  @NonNull
  public final TextView hintSeventeenth;

  @NonNull
  public final TextView hintEighteenth;

  @NonNull
  public final TextView hintNineteenth;

  /**
   * As with the labels, the names switch to cardinal words from Twenty onward while the numbering
   * stays in sequence.
   */
  @NonNull
  public final TextView hintTwenty;

  @NonNull
  public final TextView hintTwentyOne;

  @NonNull
  public final TextView hintTwentyTwo;

  @NonNull
  public final TextView hintTwentyThree;

  @NonNull
  public final TextView hintTwentyFour;

  @NonNull
  public final TextView hintTwentyFive;

  @NonNull
  public final TextView hintTwentySix;

  @NonNull
  public final TextView hintTwentySeven;

  @NonNull
  public final TextView hintTwentyEight;

  @NonNull
  public final TextView hintTwentyNine;

  @NonNull
  public final TextView hintThirty;

  @NonNull
  public final TextView hintThirtyOne;

  /**
   * The last field, filled by the constructor's final parameter.
   */
  @NonNull
  public final TextView hintThirtyTwo;

  /**
   * The parameters follow the field declaration order exactly. Adding a view means inserting a
   * field, a parameter and an assignment at the same relative position in all three places.
   */
  public PaymentFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout optionsLayoutTop, LinearLayout optionsLayoutMiddle,
      LinearLayout optionsLayoutBottom, LinearLayout optionsLayout, LinearLayout buttonsLayout,
      LinearLayout propertyGroupFirst, LinearLayout propertyGroupSecond,
      AppCompatButton submitButton, MaterialCardView cardFirst,
      MaterialCardView cardSecond, MaterialCardView cardThird, MaterialCardView cardFourth,
      MaterialCardView cardFifth, MaterialCardView cardSixth, MaterialCardView cardSeventh,
      MaterialCardView cardEighth, MaterialCardView cardNinth, MaterialCardView cardTenth,
      MaterialCardView cardEleventh, MaterialCardView cardTwelfth,
      RelativeLayout rootLayout, TabItem firstTab, AmountEditText amountInputFirst,
      AmountEditText amountInputSecond, AmountEditText amountInputThird,
      AmountEditText amountInputFourth, AmountEditText amountInputFifth,
      AmountEditText amountInputSixth, AmountEditText amountInputSeventh,
      AmountEditText amountInputEighth, LinearLayout dropdownContainer,
      TabItem secondTab, TextView labelFirst,
      TextView labelSecond, TextView labelThird, TextView labelFourth, TextView labelFifth,
      TextView labelSixth, TextView labelSeventh, TextView labelEighth, TextView labelNinth,
      TextView labelTenth, TextView labelEleventh, TextView labelTwelfth, TextView labelThirteenth,
      TextView labelFourteenth, TextView labelFifteenth, TextView labelSixteenth,
      TextView labelSeventeenth, TextView labelEighteenth, TextView labelNineteenth,
      TextView labelTwenty, TextView labelTwentyOne, TextView labelTwentyTwo,
      TextView labelTwentyThree, TextView labelTwentyFour, TextView labelTwentyFive,
      TextView labelTwentySix, TextView labelTwentySeven, TextView labelTwentyEight,
      TextView labelTwentyNine, TextView labelThirty, TextView labelThirtyOne,
      TextView labelThirtyTwo, TextView labelThirtyThree, TextView labelThirtyFour,
      TextView labelThirtyFive, TextView labelThirtySix, LinearLayout hideLayoutFirst,
      LinearLayout hideLayoutSecond, SeekBar sliderFirst, SeekBar sliderSecond, SeekBar sliderThird,
      SeekBar sliderFourth, SeekBar sliderFifth, SeekBar sliderSixth, SeekBar sliderSeventh,
      SeekBar sliderEighth, NestedScrollView scrollContainer, Switch switchFirst, Switch switchSecond,
      Switch switchThird, Switch switchFourth, TabLayout tabLayout,
      TextInputLayout inputLayoutFirst, TextInputLayout inputLayoutSecond,
      TextInputLayout inputLayoutThird, TextInputLayout inputLayoutFourth,
      TextInputLayout inputLayoutFifth, TextInputLayout inputLayoutSixth,
      TextInputLayout inputLayoutSeventh, TextInputLayout inputLayoutEighth, TextView hintFirst,
      TextView hintSecond, TextView hintThird, TextView hintFourth, TextView hintFifth,
      TextView hintSixth, TextView hintSeventh, TextView hintEighth, TextView hintNinth,
      TextView hintTenth, TextView hintEleventh, TextView hintTwelfth, TextView hintThirteenth,
      TextView hintFourteenth, TextView hintFifteenth, TextView hintSixteenth,
      TextView hintSeventeenth, TextView hintEighteenth, TextView hintNineteenth, TextView hintTwenty,
      TextView hintTwentyOne, TextView hintTwentyTwo, TextView hintTwentyThree, TextView hintTwentyFour,
      TextView hintTwentyFive, TextView hintTwentySix, TextView hintTwentySeven, TextView hintTwentyEight,
      TextView hintTwentyNine, TextView hintThirty, TextView hintThirtyOne, TextView hintThirtyTwo) {
    // Java requires this call to come first. It hands the binding component, the root view and the
    // count of observable local fields to ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment stores the reference exactly as given. No view is looked up, checked or
    // configured here.
    this.optionsLayoutTop = optionsLayoutTop;
    this.optionsLayoutMiddle = optionsLayoutMiddle;
    this.optionsLayoutBottom = optionsLayoutBottom;
    this.optionsLayout = optionsLayout;
    this.buttonsLayout = buttonsLayout;
    this.propertyGroupFirst = propertyGroupFirst;
    this.propertyGroupSecond = propertyGroupSecond;
    this.submitButton = submitButton;
    this.cardFirst = cardFirst;
    this.cardSecond = cardSecond;
    this.cardThird = cardThird;
    this.cardFourth = cardFourth;
    this.cardFifth = cardFifth;
    this.cardSixth = cardSixth;
    this.cardSeventh = cardSeventh;
    this.cardEighth = cardEighth;
    this.cardNinth = cardNinth;
    this.cardTenth = cardTenth;
    this.cardEleventh = cardEleventh;
    this.cardTwelfth = cardTwelfth;
    this.rootLayout = rootLayout;
    this.firstTab = firstTab;
    // The amount inputs are stored as passed. No input type, format or listener is applied.
    this.amountInputFirst = amountInputFirst;
    this.amountInputSecond = amountInputSecond;
    this.amountInputThird = amountInputThird;
    this.amountInputFourth = amountInputFourth;
    this.amountInputFifth = amountInputFifth;
    this.amountInputSixth = amountInputSixth;
    this.amountInputSeventh = amountInputSeventh;
    this.amountInputEighth = amountInputEighth;
    this.dropdownContainer = dropdownContainer;
    this.secondTab = secondTab;
    // The thirty-six label assignments follow in sequence. Dropping one would leave a final field
    // unassigned, and the class would not compile.
    this.labelFirst = labelFirst;
    this.labelSecond = labelSecond;
    this.labelThird = labelThird;
    this.labelFourth = labelFourth;
    this.labelFifth = labelFifth;
    this.labelSixth = labelSixth;
    this.labelSeventh = labelSeventh;
    this.labelEighth = labelEighth;
    this.labelNinth = labelNinth;
    this.labelTenth = labelTenth;
    this.labelEleventh = labelEleventh;
    this.labelTwelfth = labelTwelfth;
    this.labelThirteenth = labelThirteenth;
    this.labelFourteenth = labelFourteenth;
    this.labelFifteenth = labelFifteenth;
    this.labelSixteenth = labelSixteenth;
    this.labelSeventeenth = labelSeventeenth;
    this.labelEighteenth = labelEighteenth;
    this.labelNineteenth = labelNineteenth;
    this.labelTwenty = labelTwenty;
    this.labelTwentyOne = labelTwentyOne;
    this.labelTwentyTwo = labelTwentyTwo;
    this.labelTwentyThree = labelTwentyThree;
    this.labelTwentyFour = labelTwentyFour;
    this.labelTwentyFive = labelTwentyFive;
    this.labelTwentySix = labelTwentySix;
    this.labelTwentySeven = labelTwentySeven;
    this.labelTwentyEight = labelTwentyEight;
    this.labelTwentyNine = labelTwentyNine;
    this.labelThirty = labelThirty;
    this.labelThirtyOne = labelThirtyOne;
    this.labelThirtyTwo = labelThirtyTwo;
    this.labelThirtyThree = labelThirtyThree;
    this.labelThirtyFour = labelThirtyFour;
    this.labelThirtyFive = labelThirtyFive;
    this.labelThirtySix = labelThirtySix;
    this.hideLayoutFirst = hideLayoutFirst;
    this.hideLayoutSecond = hideLayoutSecond;
    // The sliders, switches and input layouts are assigned in the same order as their parameters.
    this.sliderFirst = sliderFirst;
    this.sliderSecond = sliderSecond;
    this.sliderThird = sliderThird;
    this.sliderFourth = sliderFourth;
    this.sliderFifth = sliderFifth;
    this.sliderSixth = sliderSixth;
    this.sliderSeventh = sliderSeventh;
    this.sliderEighth = sliderEighth;
    this.scrollContainer = scrollContainer;
    this.switchFirst = switchFirst;
    this.switchSecond = switchSecond;
    this.switchThird = switchThird;
    this.switchFourth = switchFourth;
    this.tabLayout = tabLayout;
    this.inputLayoutFirst = inputLayoutFirst;
    this.inputLayoutSecond = inputLayoutSecond;
    this.inputLayoutThird = inputLayoutThird;
    this.inputLayoutFourth = inputLayoutFourth;
    this.inputLayoutFifth = inputLayoutFifth;
    this.inputLayoutSixth = inputLayoutSixth;
    this.inputLayoutSeventh = inputLayoutSeventh;
    this.inputLayoutEighth = inputLayoutEighth;
    // The hint assignments close the constructor. Because every field is final, each one must be
    // assigned exactly once here or the class will not compile.
    this.hintFirst = hintFirst;
    this.hintSecond = hintSecond;
    this.hintThird = hintThird;
    this.hintFourth = hintFourth;
    this.hintFifth = hintFifth;
    this.hintSixth = hintSixth;
    this.hintSeventh = hintSeventh;
    this.hintEighth = hintEighth;
    this.hintNinth = hintNinth;
    this.hintTenth = hintTenth;
    this.hintEleventh = hintEleventh;
    this.hintTwelfth = hintTwelfth;
    this.hintThirteenth = hintThirteenth;
    this.hintFourteenth = hintFourteenth;
    this.hintFifteenth = hintFifteenth;
    this.hintSixteenth = hintSixteenth;
    this.hintSeventeenth = hintSeventeenth;
    this.hintEighteenth = hintEighteenth;
    this.hintNineteenth = hintNineteenth;
    this.hintTwenty = hintTwenty;
    this.hintTwentyOne = hintTwentyOne;
    this.hintTwentyTwo = hintTwentyTwo;
    this.hintTwentyThree = hintTwentyThree;
    this.hintTwentyFour = hintTwentyFour;
    this.hintTwentyFive = hintTwentyFive;
    this.hintTwentySix = hintTwentySix;
    this.hintTwentySeven = hintTwentySeven;
    this.hintTwentyEight = hintTwentyEight;
    this.hintTwentyNine = hintTwentyNine;
    this.hintThirty = hintThirty;
    this.hintThirtyOne = hintThirtyOne;
    this.hintThirtyTwo = hintThirtyTwo;
  }
}

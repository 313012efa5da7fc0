/*
 * Holds typed references to the views of a profile layout, plus a view model slot, on top of the
 * data binding base class. Each view is passed by position to the constructor and stored once in a
 * final field. The base constructor receives the binding component, the root view and the local
 * field count first. Because the class is abstract, only a subclass can be created, and that
 * subclass must implement setViewModel.
 */
package com.jalnolin;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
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

public abstract class ProfileBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final LinearLayout contentLayoutFirst;

  @NonNull
  public final LinearLayout contentLayoutSecond;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final Guideline guidelineFirst;

  @NonNull
  public final Guideline guidelineSecond;

  @NonNull
  public final Guideline guidelineThird;

  @NonNull
  public final TextView titleFirst;

  @NonNull
  public final TextView titleSecond;

  @NonNull
  public final TextView titleThird;

  @NonNull
  public final TextView titleFourth;

  @NonNull
  public final TextView titleFifth;

  @NonNull
  public final MaterialCardView profileCard;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final TextView captionFirst;

  @NonNull
  public final TextView captionSecond;

  @NonNull
  public final TextView captionThird;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final Spinner dropdownSpinner;

  /**
   * Not final and not set by the constructor, so it stays null until something assigns it.
   */
  public ProfileViewModel mViewModel;

  /**
   * Several neighbouring parameters share a type: two buttons, three Guidelines, five titles and
   * three captions. Swapping two of them still compiles but binds the wrong view.
   */
  public ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton confirmButton, AppCompatButton cancelButton,
      LinearLayout contentLayoutFirst, LinearLayout contentLayoutSecond,
      TextInputEditText nameInput, Guideline guidelineFirst, Guideline guidelineSecond,
      Guideline guidelineThird, TextView titleFirst, TextView titleSecond, TextView titleThird,
      TextView titleFourth, TextView titleFifth, MaterialCardView profileCard,
      LinearLayout listLayout, TextView captionFirst, TextView captionSecond, TextView captionThird,
      WebView webView, TextInputLayout inputLayout, Spinner dropdownSpinner) {
    // Java requires the base class to be set up before any field assignment, so this call must
    // stay first.
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
    this.contentLayoutFirst = contentLayoutFirst;
    this.contentLayoutSecond = contentLayoutSecond;
    this.nameInput = nameInput;
    this.guidelineFirst = guidelineFirst;
    this.guidelineSecond = guidelineSecond;
    this.guidelineThird = guidelineThird;
    this.titleFirst = titleFirst;
    this.titleSecond = titleSecond;
    this.titleThird = titleThird;
    this.titleFourth = titleFourth;
    this.titleFifth = titleFifth;
    this.profileCard = profileCard;
    this.listLayout = listLayout;
    this.captionFirst = captionFirst;
    this.captionSecond = captionSecond;
    this.captionThird = captionThird;
    this.webView = webView;
    this.inputLayout = inputLayout;
    this.dropdownSpinner = dropdownSpinner;
  }

  /**
   * Takes a nullable model, so every implementation has to handle null.
   */
  public abstract void setViewModel(@Nullable ProfileViewModel viewModel);
}

/*
 * Binds an inflated transfer-form layout to typed view fields without binding any data. The static
 * idIndex gives each view id a slot in a 68-entry array. mapBindings fills that array from the
 * view tree, and the second constructor casts each slot and hands it to ImpsP2pBinding, keeping
 * slot 0 as the root ConstraintLayout. Construction then tags the root and calls invalidateAll,
 * which sets dirtyFlags and requests a rebind. executeBindings only clears the flags, and
 * hasPendingBindings reads them, all under the object's monitor.
 */
package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.AmountEditText;
import com.jalnolin.jkbmpay.common.CustomEditText;

public class DebitTransferBinding extends ImpsP2pBinding {

  /**
   * Maps each layout view id to its slot in the bindings array that mapBindings builds. Slot 0 is
   * left out because it holds the root view, so the entries run from 1 to 67, and the array size
   * 68 passed in the constructor must stay one more than the highest slot. Adding a view means
   * adding a slot here, raising that size and adding a matching cast.
   */
  public static final SparseIntArray idIndex = new SparseIntArray();

  static {
    idIndex.put(R.id.guideline_left, 1);
    idIndex.put(R.id.guideline_right, 2);
    idIndex.put(R.id.guideline_bottom, 3);
    idIndex.put(R.id.lblchooseDebitAc, 4);
    idIndex.put(R.id.debitAc, 5);
    idIndex.put(R.id.edt_debitAc, 6);
    idIndex.put(R.id.debitSpinner, 7);
    idIndex.put(R.id.balanceLayout, 8);
    idIndex.put(R.id.lblavlbalance, 9);
    idIndex.put(R.id.avlbalance, 10);
    idIndex.put(R.id.detailLayout, 11);
    idIndex.put(R.id.ifsc_bank, 12);
    idIndex.put(R.id.contactLayout, 13);
    idIndex.put(R.id.creditMobContact, 14);
    idIndex.put(R.id.edt_creditMobContact, 15);
    idIndex.put(R.id.btn_contact, 16);
    idIndex.put(R.id.benBank, 17);
    idIndex.put(R.id.edt_ben_bank, 18);
    idIndex.put(R.id.benBankSpinner, 19);
    idIndex.put(R.id.benf_name, 20);
    idIndex.put(R.id.edt_benf_name, 21);
    idIndex.put(R.id.amount, 22);
    idIndex.put(R.id.edt_amount, 23);
    idIndex.put(R.id.amountWordsLayout, 24);
    idIndex.put(R.id.lblamountWords, 25);
    idIndex.put(R.id.remarksLayout, 26);
    idIndex.put(R.id.lblremarks, 27);
    idIndex.put(R.id.btn_manually, 28);
    idIndex.put(R.id.remarks_msg, 29);
    idIndex.put(R.id.remarks, 30);
    idIndex.put(R.id.edt_remarks, 31);
    idIndex.put(R.id.friendsCardView, 32);
    idIndex.put(R.id.friendsLayout, 33);
    idIndex.put(R.id.friendsIcon, 34);
    idIndex.put(R.id.friends, 35);
    idIndex.put(R.id.familyCardView, 36);
    idIndex.put(R.id.familyLayout, 37);
    idIndex.put(R.id.familyIcon, 38);
    idIndex.put(R.id.family, 39);
    idIndex.put(R.id.own_accountCardView, 40);
    idIndex.put(R.id.own_accountLayout, 41);
    idIndex.put(R.id.own_accountIcon, 42);
    idIndex.put(R.id.own_account, 43);
    idIndex.put(R.id.moreCardView, 44);
    idIndex.put(R.id.moreLayout, 45);
    idIndex.put(R.id.moreIcon, 46);
    idIndex.put(R.id.more, 47);
    idIndex.put(R.id.newLayout, 48);
    idIndex.put(R.id.newRemarkCardView, 49);
    idIndex.put(R.id.newRemarkLayout, 50);
    idIndex.put(R.id.newRemarkIcon, 51);
    idIndex.put(R.id.newRemark, 52);
    idIndex.put(R.id.promoLayout, 53);
    idIndex.put(R.id.promo_msg, 54);
    idIndex.put(R.id.promoSwitch, 55);
    idIndex.put(R.id.promo, 56);
    idIndex.put(R.id.edt_promo, 57);
    idIndex.put(R.id.benefLayout, 58);
    idIndex.put(R.id.benef_msg, 59);
    idIndex.put(R.id.benefSwitch, 60);
    idIndex.put(R.id.benf_nick, 61);
    idIndex.put(R.id.edt_benf_nick, 62);
    idIndex.put(R.id.benf_nick_msg, 63);
    idIndex.put(R.id.messageLayout, 64);
    idIndex.put(R.id.message, 65);
    idIndex.put(R.id.btn_schedule, 66);
    idIndex.put(R.id.btn_transfer, 67);
  }

  /**
   * The root view from slot 0. Its type must match the layout's root element, or the cast in the
   * constructor throws ClassCastException.
   */
  public final ConstraintLayout rootLayout;

  /**
   * Starts at -1, with every bit set, so hasPendingBindings() reports pending work from
   * construction until executeBindings() clears it.
   */
  public long dirtyFlags = -1;

  /**
   * Builds the slot array from root and idIndex, then delegates to the constructor that casts it.
   */
  public DebitTransferBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 68, null,
        idIndex));
  }

  public DebitTransferBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 0 is the count of local observable fields, which matches onFieldChange never reporting a
    // change. Arguments follow the parameter order of ImpsP2pBinding's constructor, not slot
    // order, so each slot number must name the view that parameter expects; for example, the first
    // view argument is slot 22, the amount field.
    super(bindingComponent, root, 0
        , (TextInputLayout) bindings[22], (LinearLayout) bindings[24], (TextView) bindings[10]
        , (LinearLayout) bindings[8], (TextInputLayout) bindings[17], (Spinner) bindings[19]
        , (LinearLayout) bindings[58], (TextView) bindings[59], (CheckBox) bindings[60]
        , (TextInputLayout) bindings[20], (TextInputLayout) bindings[61], (TextView) bindings[63]
        , (ImageView) bindings[16], (AppCompatButton) bindings[28], (AppCompatButton) bindings[66]
        , (AppCompatButton) bindings[67], (RelativeLayout) bindings[13], (TextInputLayout) bindings[14]
        , (TextInputLayout) bindings[5], (Spinner) bindings[7], (LinearLayout) bindings[11]
        , (AmountEditText) bindings[23], (TextInputEditText) bindings[18], (CustomEditText) bindings[21]
        , (CustomEditText) bindings[62], (CustomEditText) bindings[15], (TextInputEditText) bindings[6]
        , (CustomEditText) bindings[57], (CustomEditText) bindings[31], (TextView) bindings[39]
        , (MaterialCardView) bindings[36], (ImageView) bindings[38], (RelativeLayout) bindings[37]
        , (TextView) bindings[35], (MaterialCardView) bindings[32], (ImageView) bindings[34]
        , (RelativeLayout) bindings[33], (Guideline) bindings[3]
        , (Guideline) bindings[1], (Guideline) bindings[2], (TextView) bindings[12]
        , (TextView) bindings[25], (TextView) bindings[9], (TextView) bindings[4]
        , (TextView) bindings[27], (TextView) bindings[65], (LinearLayout) bindings[64]
        , (TextView) bindings[47], (MaterialCardView) bindings[44],
        (ImageView) bindings[46], (RelativeLayout) bindings[45], (LinearLayout) bindings[48]
        , (TextView) bindings[52], (MaterialCardView) bindings[49], (ImageView) bindings[51]
        , (RelativeLayout) bindings[50], (TextView) bindings[43], (MaterialCardView) bindings[40]
        , (ImageView) bindings[42], (RelativeLayout) bindings[41], (TextInputLayout) bindings[56]
        , (LinearLayout) bindings[53], (TextView) bindings[54], (CheckBox) bindings[55]
        , (TextInputLayout) bindings[30], (LinearLayout) bindings[26], (TextView) bindings[29]
    );
    // Clears the tag that data binding uses to recognise the layout root, then setRootTag ties
    // root to this binding so the binding can be looked up from the view.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs last, so every field is assigned before a rebind is requested.
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Every read and write of dirtyFlags holds this object's monitor, so hasPendingBindings()
      // sees the value set here or in invalidateAll.
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    // True from construction or invalidateAll until the next executeBindings; after invalidateAll
    // sets 2 this returns true, and after executeBindings sets 0 it returns false.
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
      // Overwrites any existing bits with 2 rather than adding to them. requestRebind() runs only
      // after the lock is released.
      dirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public void setViewModel(ImpsP2pFragment viewModel) {
    // Only stores the reference: nothing here sets dirtyFlags or requests a rebind, and
    // executeBindings reads no variable, so a new view model changes no view.
    this.mViewModel = viewModel;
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

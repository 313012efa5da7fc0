/*
 * Binds the views of a transaction-detail layout by mapping 30 view slots and passing them to the
 * GoldSummaryBinding constructor. Slot 0 is the root ConstraintLayout; slots 1 to 29 come from the
 * id table filled in the static block. No variables or observable fields are bound, so
 * executeBindings only clears the dirty flags that invalidateAll sets.
 */
package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.jalnolin.jkbmpay.R;

public class TransactionDetailBinding extends GoldSummaryBinding {
   /**
    * Maps each view id to its slot in the bindings array. The constructor casts by these slot
    * numbers, so changing a number here means changing the matching cast.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public final ConstraintLayout rootLayout;
   /**
    * Starts at -1, becomes 2 on invalidateAll, and becomes 0 after executeBindings. Any non-zero
    * value counts as pending.
    */
   public long mDirtyFlags;

   public TransactionDetailBinding(DataBindingComponent bindingComponent, View view) {
      // 30 slots: the root at slot 0 plus the 29 ids in sViewsWithIds.
      this(bindingComponent, view, mapBindings(bindingComponent, view, 30, (ViewDataBinding.IncludedLayouts)null, sViewsWithIds));
   }

   public TransactionDetailBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
      // The casts follow the parent's parameter order, not slot order. For example, the
      // fetch-status button from slot 29 comes first, and the guidelines come from slots 3, 1 and
      // 2.
      super(bindingComponent, view, 0, (AppCompatButton)bindings[29], (Guideline)bindings[3], (Guideline)bindings[1], (Guideline)bindings[2], (LinearLayout)bindings[10], (LinearLayout)bindings[19], (LinearLayout)bindings[22], (LinearLayout)bindings[28], (LinearLayout)bindings[25], (LinearLayout)bindings[16], (LinearLayout)bindings[4], (LinearLayout)bindings[7], (LinearLayout)bindings[13], (TextView)bindings[11], (TextView)bindings[20], (TextView)bindings[23], (TextView)bindings[26], (TextView)bindings[17], (TextView)bindings[5], (TextView)bindings[8], (TextView)bindings[14], (TextView)bindings[12], (TextView)bindings[21], (TextView)bindings[24], (TextView)bindings[27], (TextView)bindings[18], (TextView)bindings[6], (TextView)bindings[9], (TextView)bindings[15]);
      this.mDirtyFlags = -1L;
      this.rootLayout = (ConstraintLayout)bindings[0];
      // Clears the root's tag after mapBindings has read it. setRootTag then attaches this binding
      // to the view.
      this.rootLayout.setTag((Object)null);
      this.setRootTag(view);
      // Marks everything dirty and requests a rebind, so executeBindings will run and clear the
      // flags.
      this.invalidateAll();
   }

   @Override
   public void executeBindings() {
      synchronized(this) {
         this.mDirtyFlags = 0L;
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
   }

   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 2L;
      }

      this.requestRebind();
   }

   static {
      sViewsWithIds.put(R.id.guideline_left, 1);
      sViewsWithIds.put(R.id.guideline_right, 2);
      sViewsWithIds.put(R.id.guideline_bottom, 3);
      sViewsWithIds.put(R.id.layoutTranAmount, 4);
      sViewsWithIds.put(R.id.lblTranAmount, 5);
      sViewsWithIds.put(R.id.txtTranAmount, 6);
      sViewsWithIds.put(R.id.layoutTranDate, 7);
      sViewsWithIds.put(R.id.lblTranDate, 8);
      sViewsWithIds.put(R.id.txtTranDate, 9);
      sViewsWithIds.put(R.id.layoutAccNum, 10);
      sViewsWithIds.put(R.id.lblAccNum, 11);
      sViewsWithIds.put(R.id.txtAccNum, 12);
      sViewsWithIds.put(R.id.layoutTranID, 13);
      sViewsWithIds.put(R.id.lblTranID, 14);
      sViewsWithIds.put(R.id.txtTranID, 15);
      sViewsWithIds.put(R.id.layoutStatus, 16);
      sViewsWithIds.put(R.id.lblStatus, 17);
      sViewsWithIds.put(R.id.txtStatus, 18);
      sViewsWithIds.put(R.id.layoutPayeeID, 19);
      sViewsWithIds.put(R.id.lblPayeeID, 20);
      sViewsWithIds.put(R.id.txtPayeeID, 21);
      sViewsWithIds.put(R.id.layoutPayeeName, 22);
      sViewsWithIds.put(R.id.lblPayeeName, 23);
      sViewsWithIds.put(R.id.txtPayeeName, 24);
      sViewsWithIds.put(R.id.layoutRemarks, 25);
      sViewsWithIds.put(R.id.lblRemarks, 26);
      sViewsWithIds.put(R.id.txtRemarks, 27);
      sViewsWithIds.put(R.id.layoutRefreshStatus, 28);
      sViewsWithIds.put(R.id.btn_fetchStatus, 29);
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

package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.AmountEditText;

/**
 * Binding of layout lc_creditcard_limit for PaymentFormBinding: the view with the id of each field fills that field.
 */
public class PaymentFormBindingImpl extends PaymentFormBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.optionsLayoutTop, 1);
        sViewsWithIds.put(R.id.optionsLayoutMiddle, 2);
        sViewsWithIds.put(R.id.optionsLayoutBottom, 3);
        sViewsWithIds.put(R.id.optionsLayout, 4);
        sViewsWithIds.put(R.id.buttonsLayout, 5);
        sViewsWithIds.put(R.id.propertyGroupFirst, 6);
        sViewsWithIds.put(R.id.propertyGroupSecond, 7);
        sViewsWithIds.put(R.id.submitButton, 8);
        sViewsWithIds.put(R.id.cardFirst, 9);
        sViewsWithIds.put(R.id.cardSecond, 10);
        sViewsWithIds.put(R.id.cardThird, 11);
        sViewsWithIds.put(R.id.cardFourth, 12);
        sViewsWithIds.put(R.id.cardFifth, 13);
        sViewsWithIds.put(R.id.cardSixth, 14);
        sViewsWithIds.put(R.id.cardSeventh, 15);
        sViewsWithIds.put(R.id.cardEighth, 16);
        sViewsWithIds.put(R.id.cardNinth, 17);
        sViewsWithIds.put(R.id.cardTenth, 18);
        sViewsWithIds.put(R.id.cardEleventh, 19);
        sViewsWithIds.put(R.id.cardTwelfth, 20);
        sViewsWithIds.put(R.id.rootLayout, 21);
        // Slots 22 (firstTab) and 32 (secondTab) stay null: TabLayout turns its TabItems into tabs and keeps no TabItem view.
        sViewsWithIds.put(R.id.amountInputFirst, 23);
        sViewsWithIds.put(R.id.amountInputSecond, 24);
        sViewsWithIds.put(R.id.amountInputThird, 25);
        sViewsWithIds.put(R.id.amountInputFourth, 26);
        sViewsWithIds.put(R.id.amountInputFifth, 27);
        sViewsWithIds.put(R.id.amountInputSixth, 28);
        sViewsWithIds.put(R.id.amountInputSeventh, 29);
        sViewsWithIds.put(R.id.amountInputEighth, 30);
        sViewsWithIds.put(R.id.dropdownContainer, 31);
        sViewsWithIds.put(R.id.labelFirst, 33);
        sViewsWithIds.put(R.id.labelSecond, 34);
        sViewsWithIds.put(R.id.labelThird, 35);
        sViewsWithIds.put(R.id.labelFourth, 36);
        sViewsWithIds.put(R.id.labelFifth, 37);
        sViewsWithIds.put(R.id.labelSixth, 38);
        sViewsWithIds.put(R.id.labelSeventh, 39);
        sViewsWithIds.put(R.id.labelEighth, 40);
        sViewsWithIds.put(R.id.labelNinth, 41);
        sViewsWithIds.put(R.id.labelTenth, 42);
        sViewsWithIds.put(R.id.labelEleventh, 43);
        sViewsWithIds.put(R.id.labelTwelfth, 44);
        sViewsWithIds.put(R.id.labelThirteenth, 45);
        sViewsWithIds.put(R.id.labelFourteenth, 46);
        sViewsWithIds.put(R.id.labelFifteenth, 47);
        sViewsWithIds.put(R.id.labelSixteenth, 48);
        sViewsWithIds.put(R.id.labelSeventeenth, 49);
        sViewsWithIds.put(R.id.labelEighteenth, 50);
        sViewsWithIds.put(R.id.labelNineteenth, 51);
        sViewsWithIds.put(R.id.labelTwenty, 52);
        sViewsWithIds.put(R.id.labelTwentyOne, 53);
        sViewsWithIds.put(R.id.labelTwentyTwo, 54);
        sViewsWithIds.put(R.id.labelTwentyThree, 55);
        sViewsWithIds.put(R.id.labelTwentyFour, 56);
        sViewsWithIds.put(R.id.labelTwentyFive, 57);
        sViewsWithIds.put(R.id.labelTwentySix, 58);
        sViewsWithIds.put(R.id.labelTwentySeven, 59);
        sViewsWithIds.put(R.id.labelTwentyEight, 60);
        sViewsWithIds.put(R.id.labelTwentyNine, 61);
        sViewsWithIds.put(R.id.labelThirty, 62);
        sViewsWithIds.put(R.id.labelThirtyOne, 63);
        sViewsWithIds.put(R.id.labelThirtyTwo, 64);
        sViewsWithIds.put(R.id.labelThirtyThree, 65);
        sViewsWithIds.put(R.id.labelThirtyFour, 66);
        sViewsWithIds.put(R.id.labelThirtyFive, 67);
        sViewsWithIds.put(R.id.labelThirtySix, 68);
        sViewsWithIds.put(R.id.hideLayoutFirst, 69);
        sViewsWithIds.put(R.id.hideLayoutSecond, 70);
        sViewsWithIds.put(R.id.sliderFirst, 71);
        sViewsWithIds.put(R.id.sliderSecond, 72);
        sViewsWithIds.put(R.id.sliderThird, 73);
        sViewsWithIds.put(R.id.sliderFourth, 74);
        sViewsWithIds.put(R.id.sliderFifth, 75);
        sViewsWithIds.put(R.id.sliderSixth, 76);
        sViewsWithIds.put(R.id.sliderSeventh, 77);
        sViewsWithIds.put(R.id.sliderEighth, 78);
        sViewsWithIds.put(R.id.scrollContainer, 79);
        sViewsWithIds.put(R.id.switchFirst, 80);
        sViewsWithIds.put(R.id.switchSecond, 81);
        sViewsWithIds.put(R.id.switchThird, 82);
        sViewsWithIds.put(R.id.switchFourth, 83);
        sViewsWithIds.put(R.id.tabLayout, 84);
        sViewsWithIds.put(R.id.inputLayoutFirst, 85);
        sViewsWithIds.put(R.id.inputLayoutSecond, 86);
        sViewsWithIds.put(R.id.inputLayoutThird, 87);
        sViewsWithIds.put(R.id.inputLayoutFourth, 88);
        sViewsWithIds.put(R.id.inputLayoutFifth, 89);
        sViewsWithIds.put(R.id.inputLayoutSixth, 90);
        sViewsWithIds.put(R.id.inputLayoutSeventh, 91);
        sViewsWithIds.put(R.id.inputLayoutEighth, 92);
        sViewsWithIds.put(R.id.hintFirst, 93);
        sViewsWithIds.put(R.id.hintSecond, 94);
        sViewsWithIds.put(R.id.hintThird, 95);
        sViewsWithIds.put(R.id.hintFourth, 96);
        sViewsWithIds.put(R.id.hintFifth, 97);
        sViewsWithIds.put(R.id.hintSixth, 98);
        sViewsWithIds.put(R.id.hintSeventh, 99);
        sViewsWithIds.put(R.id.hintEighth, 100);
        sViewsWithIds.put(R.id.hintNinth, 101);
        sViewsWithIds.put(R.id.hintTenth, 102);
        sViewsWithIds.put(R.id.hintEleventh, 103);
        sViewsWithIds.put(R.id.hintTwelfth, 104);
        sViewsWithIds.put(R.id.hintThirteenth, 105);
        sViewsWithIds.put(R.id.hintFourteenth, 106);
        sViewsWithIds.put(R.id.hintFifteenth, 107);
        sViewsWithIds.put(R.id.hintSixteenth, 108);
        sViewsWithIds.put(R.id.hintSeventeenth, 109);
        sViewsWithIds.put(R.id.hintEighteenth, 110);
        sViewsWithIds.put(R.id.hintNineteenth, 111);
        sViewsWithIds.put(R.id.hintTwenty, 112);
        sViewsWithIds.put(R.id.hintTwentyOne, 113);
        sViewsWithIds.put(R.id.hintTwentyTwo, 114);
        sViewsWithIds.put(R.id.hintTwentyThree, 115);
        sViewsWithIds.put(R.id.hintTwentyFour, 116);
        sViewsWithIds.put(R.id.hintTwentyFive, 117);
        sViewsWithIds.put(R.id.hintTwentySix, 118);
        sViewsWithIds.put(R.id.hintTwentySeven, 119);
        sViewsWithIds.put(R.id.hintTwentyEight, 120);
        sViewsWithIds.put(R.id.hintTwentyNine, 121);
        sViewsWithIds.put(R.id.hintThirty, 122);
        sViewsWithIds.put(R.id.hintThirtyOne, 123);
        sViewsWithIds.put(R.id.hintThirtyTwo, 124);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public PaymentFormBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 125, null, sViewsWithIds));
    }

    public PaymentFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[2]
                , (LinearLayout) bindings[3]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[7]
                , (AppCompatButton) bindings[8]
                , (MaterialCardView) bindings[9]
                , (MaterialCardView) bindings[10]
                , (MaterialCardView) bindings[11]
                , (MaterialCardView) bindings[12]
                , (MaterialCardView) bindings[13]
                , (MaterialCardView) bindings[14]
                , (MaterialCardView) bindings[15]
                , (MaterialCardView) bindings[16]
                , (MaterialCardView) bindings[17]
                , (MaterialCardView) bindings[18]
                , (MaterialCardView) bindings[19]
                , (MaterialCardView) bindings[20]
                , (RelativeLayout) bindings[21]
                , (TabItem) bindings[22]
                , (AmountEditText) bindings[23]
                , (AmountEditText) bindings[24]
                , (AmountEditText) bindings[25]
                , (AmountEditText) bindings[26]
                , (AmountEditText) bindings[27]
                , (AmountEditText) bindings[28]
                , (AmountEditText) bindings[29]
                , (AmountEditText) bindings[30]
                , (LinearLayout) bindings[31]
                , (TabItem) bindings[32]
                , (TextView) bindings[33]
                , (TextView) bindings[34]
                , (TextView) bindings[35]
                , (TextView) bindings[36]
                , (TextView) bindings[37]
                , (TextView) bindings[38]
                , (TextView) bindings[39]
                , (TextView) bindings[40]
                , (TextView) bindings[41]
                , (TextView) bindings[42]
                , (TextView) bindings[43]
                , (TextView) bindings[44]
                , (TextView) bindings[45]
                , (TextView) bindings[46]
                , (TextView) bindings[47]
                , (TextView) bindings[48]
                , (TextView) bindings[49]
                , (TextView) bindings[50]
                , (TextView) bindings[51]
                , (TextView) bindings[52]
                , (TextView) bindings[53]
                , (TextView) bindings[54]
                , (TextView) bindings[55]
                , (TextView) bindings[56]
                , (TextView) bindings[57]
                , (TextView) bindings[58]
                , (TextView) bindings[59]
                , (TextView) bindings[60]
                , (TextView) bindings[61]
                , (TextView) bindings[62]
                , (TextView) bindings[63]
                , (TextView) bindings[64]
                , (TextView) bindings[65]
                , (TextView) bindings[66]
                , (TextView) bindings[67]
                , (TextView) bindings[68]
                , (LinearLayout) bindings[69]
                , (LinearLayout) bindings[70]
                , (SeekBar) bindings[71]
                , (SeekBar) bindings[72]
                , (SeekBar) bindings[73]
                , (SeekBar) bindings[74]
                , (SeekBar) bindings[75]
                , (SeekBar) bindings[76]
                , (SeekBar) bindings[77]
                , (SeekBar) bindings[78]
                , (NestedScrollView) bindings[79]
                , (Switch) bindings[80]
                , (Switch) bindings[81]
                , (Switch) bindings[82]
                , (Switch) bindings[83]
                , (TabLayout) bindings[84]
                , (TextInputLayout) bindings[85]
                , (TextInputLayout) bindings[86]
                , (TextInputLayout) bindings[87]
                , (TextInputLayout) bindings[88]
                , (TextInputLayout) bindings[89]
                , (TextInputLayout) bindings[90]
                , (TextInputLayout) bindings[91]
                , (TextInputLayout) bindings[92]
                , (TextView) bindings[93]
                , (TextView) bindings[94]
                , (TextView) bindings[95]
                , (TextView) bindings[96]
                , (TextView) bindings[97]
                , (TextView) bindings[98]
                , (TextView) bindings[99]
                , (TextView) bindings[100]
                , (TextView) bindings[101]
                , (TextView) bindings[102]
                , (TextView) bindings[103]
                , (TextView) bindings[104]
                , (TextView) bindings[105]
                , (TextView) bindings[106]
                , (TextView) bindings[107]
                , (TextView) bindings[108]
                , (TextView) bindings[109]
                , (TextView) bindings[110]
                , (TextView) bindings[111]
                , (TextView) bindings[112]
                , (TextView) bindings[113]
                , (TextView) bindings[114]
                , (TextView) bindings[115]
                , (TextView) bindings[116]
                , (TextView) bindings[117]
                , (TextView) bindings[118]
                , (TextView) bindings[119]
                , (TextView) bindings[120]
                , (TextView) bindings[121]
                , (TextView) bindings[122]
                , (TextView) bindings[123]
                , (TextView) bindings[124]);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions are bound, so executing only clears the flags.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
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

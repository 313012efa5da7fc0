/*
 * Forwards the OK button of a dialog to the static CardAdapter.onFlipDialogOk, along with a flip
 * view, seven key cards, five PIN fields and a CardAdapter. The constructor only captures these
 * references, and onClick passes them unchanged together with the dialog and the pressed button
 * code. No work happens here beyond that hand-off.
 */
package com.jalnolin;

import android.content.DialogInterface;

import com.google.android.material.card.MaterialCardView;
import com.poovam.pinedittextfield.LinePinField;
import com.wajahatkarim3.easyflipview.EasyFlipView;

public final class CardFlipOkListener implements DialogInterface.OnClickListener {
    public final DebitCardFragment.CardAdapter listener;
    public final EasyFlipView flipView;
    public final MaterialCardView keyCard1;
    public final MaterialCardView keyCard2;
    public final MaterialCardView keyCard3;
    public final MaterialCardView keyCard4;
    public final MaterialCardView keyCard5;
    public final MaterialCardView keyCard6;
    public final MaterialCardView keyCard7;
    public final LinePinField pinField1;
    public final LinePinField pinField2;
    public final LinePinField pinField3;
    public final LinePinField pinField4;
    public final LinePinField pinField5;

    /**
     * Stores references only and builds no views, so every argument must already exist when the
     * listener is created. onClick later hands these same references on, in this constructor's
     * order.
     */
    public CardFlipOkListener(DebitCardFragment.CardAdapter listener, EasyFlipView flipView, MaterialCardView keyCard1, MaterialCardView keyCard2, MaterialCardView keyCard3, MaterialCardView keyCard4, MaterialCardView keyCard5, MaterialCardView keyCard6, MaterialCardView keyCard7, LinePinField pinField1, LinePinField pinField2, LinePinField pinField3, LinePinField pinField4, LinePinField pinField5) {
        this.listener = listener;
        this.flipView = flipView;
        this.keyCard1 = keyCard1;
        this.keyCard2 = keyCard2;
        this.keyCard3 = keyCard3;
        this.keyCard4 = keyCard4;
        this.keyCard5 = keyCard5;
        this.keyCard6 = keyCard6;
        this.keyCard7 = keyCard7;
        this.pinField1 = pinField1;
        this.pinField2 = pinField2;
        this.pinField3 = pinField3;
        this.pinField4 = pinField4;
        this.pinField5 = pinField5;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The argument order must match the onFlipDialogOk parameter list exactly. Several
        // parameters share a type, so swapping two key cards or two PIN fields would still compile
        // and would route the wrong view.
        DebitCardFragment.CardAdapter.onFlipDialogOk(this.listener, this.flipView, this.keyCard1, this.keyCard2, this.keyCard3, this.keyCard4, this.keyCard5, this.keyCard6, this.keyCard7, this.pinField1, this.pinField2, this.pinField3, this.pinField4, this.pinField5, dialog, which);
    }
}

/*
 * Holds direct references to the views of a card-grid layout so callers can reach them without
 * lookups. The views are a LinearLayout container, three Guidelines, and five slots, each made of
 * a MaterialCardView, an ImageView and a TextView label. The constructor receives every view
 * already resolved and keeps it in a final field. A concrete subclass implements setModel, which
 * takes the UpiLandingFragment that bindings read through mModel.
 */
package com.jalnolin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class CardGridBinding extends ViewDataBinding {
    public final Guideline endGuide;

    public final Guideline middleGuide;

    public final Guideline startGuide;

    public final LinearLayout container;

    public final TextView fifthLabel;

    public final TextView firstLabel;

    public final TextView fourthLabel;

    public final MaterialCardView fifthCard;

    public final MaterialCardView firstCard;

    public final MaterialCardView fourthCard;

    public final MaterialCardView secondCard;

    public final MaterialCardView thirdCard;

    /**
     * Unlike the view fields this is not final and the constructor never sets it, so it stays null
     * until something assigns it.
     */
    public UpiLandingFragment mModel;

    public final ImageView fifthIcon;

    public final ImageView firstIcon;

    public final ImageView fourthIcon;

    public final ImageView secondIcon;

    public final ImageView thirdIcon;

    public final TextView secondLabel;

    public final TextView thirdLabel;

    /**
     * Parameters arrive in a different order from the field declarations and each is matched by
     * name. Swapping arguments at a call site would therefore compile but silently exchange views
     * of the same type, such as firstIcon and secondIcon.
     */
    public CardGridBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container,
            Guideline startGuide, Guideline middleGuide, Guideline endGuide, ImageView firstIcon,
            ImageView secondIcon, ImageView thirdIcon, ImageView fourthIcon, ImageView fifthIcon, TextView firstLabel,
            TextView secondLabel, TextView thirdLabel, TextView fourthLabel, TextView fifthLabel,
            MaterialCardView firstCard, MaterialCardView secondCard, MaterialCardView thirdCard,
            MaterialCardView fourthCard, MaterialCardView fifthCard) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.startGuide = startGuide;
        this.middleGuide = middleGuide;
        this.endGuide = endGuide;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.fourthIcon = fourthIcon;
        this.fifthIcon = fifthIcon;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.thirdCard = thirdCard;
        this.fourthCard = fourthCard;
        this.fifthCard = fifthCard;
    }

    public abstract void setModel(UpiLandingFragment model);
}

/*
 * Holds typed references to the views of a data-bound tranche layout: two buttons, a header
 * container, a root RelativeLayout, three guidelines, eight row containers and sixteen text
 * labels. The constructor hands the binding component, root view and field count to
 * ViewDataBinding, then stores each view in a final field. The class is abstract, so a concrete
 * subclass supplies the views and the binding work.
 */
package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Only view fields are added to ViewDataBinding here; the class keeps no other state.
 */
public abstract class GoldTrancheBinding extends ViewDataBinding {
    public final AppCompatButton primaryButton;

    /**
     * Second of the two buttons; as with primaryButton, no listener or text is set on it in this
     * class.
     */
    public final AppCompatButton secondaryButton;

    /**
     * Header container, kept apart from the numbered rows.
     */
    public final LinearLayout headerLayout;

    /**
     * rootLayout is a field separate from the root View passed to the base constructor; nothing
     * here requires the two to be the same view.
     */
    public final RelativeLayout rootLayout;

    public final Guideline guidelineStart;

    public final Guideline guidelineCenter;

    public final Guideline guidelineEnd;

    /**
     * Eight rows here, one fewer than in GoldSummaryBinding, each named by its position only.
     */
    public final LinearLayout firstRow;

    public final LinearLayout secondRow;

    public final LinearLayout thirdRow;

    public final LinearLayout fourthRow;

    public final LinearLayout fifthRow;

    public final LinearLayout sixthRow;

    public final LinearLayout seventhRow;

    public final LinearLayout eighthRow;

    /**
     * Sixteen labels, numbered in order, with no grouping by row kept in this class.
     */
    public final TextView labelOne;

    public final TextView labelTwo;

    public final TextView labelThree;

    public final TextView labelFour;

    public final TextView labelFive;

    public final TextView labelSix;

    public final TextView labelSeven;

    public final TextView labelEight;

    public final TextView labelNine;

    public final TextView labelTen;

    public final TextView labelEleven;

    public final TextView labelTwelve;

    public final TextView labelThirteen;

    public final TextView labelFourteen;

    public final TextView labelFifteen;

    public final TextView labelSixteen;

    /**
     * Views are matched to fields by argument position, so two arguments of the same type, such as
     * the buttons or the guidelines, can be swapped without a compile error. Null views are stored
     * as given.
     */
    public GoldTrancheBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton primaryButton, AppCompatButton secondaryButton,
            LinearLayout headerLayout, RelativeLayout rootLayout, Guideline guidelineStart,
            Guideline guidelineCenter, Guideline guidelineEnd, LinearLayout firstRow,
            LinearLayout secondRow, LinearLayout thirdRow, LinearLayout fourthRow,
            LinearLayout fifthRow, LinearLayout sixthRow, LinearLayout seventhRow,
            LinearLayout eighthRow, TextView labelOne, TextView labelTwo, TextView labelThree,
            TextView labelFour, TextView labelFive, TextView labelSix, TextView labelSeven,
            TextView labelEight, TextView labelNine, TextView labelTen, TextView labelEleven, TextView labelTwelve,
            TextView labelThirteen, TextView labelFourteen, TextView labelFifteen,
            TextView labelSixteen) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.headerLayout = headerLayout;
        this.rootLayout = rootLayout;
        this.guidelineStart = guidelineStart;
        this.guidelineCenter = guidelineCenter;
        this.guidelineEnd = guidelineEnd;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
        this.fifthRow = fifthRow;
        this.sixthRow = sixthRow;
        this.seventhRow = seventhRow;
        this.eighthRow = eighthRow;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.labelEight = labelEight;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
        this.labelEleven = labelEleven;
        this.labelTwelve = labelTwelve;
        this.labelThirteen = labelThirteen;
        this.labelFourteen = labelFourteen;
        this.labelFifteen = labelFifteen;
        this.labelSixteen = labelSixteen;
    }
}

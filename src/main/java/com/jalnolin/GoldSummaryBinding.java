/*
 * Holds typed references to the views of one data-bound summary layout: a button, three
 * guidelines, nine row containers and sixteen text labels. Every field is final and set once by
 * the constructor, which first hands the binding component, root view and field count to
 * ViewDataBinding. Because the class is abstract, a concrete subclass does the binding work and
 * supplies the views, and callers reach each view through the public fields.
 */
package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Adds no behaviour of its own to ViewDataBinding; it only keeps the view references below
 * available as fields.
 */
public abstract class GoldSummaryBinding extends ViewDataBinding {
    /**
     * The single button of this layout; no listener or text is set on it in this class.
     */
    public final AppCompatButton primaryButton;

    /**
     * Guidelines are ConstraintLayout helpers that draw nothing; other views are positioned
     * against these start, center and end lines.
     */
    public final Guideline guidelineStart;

    public final Guideline guidelineCenter;

    public final Guideline guidelineEnd;

    /**
     * Rows run first to ninth by name only; nothing in this class ties a label to the row that
     * contains it.
     */
    public final LinearLayout firstRow;

    public final LinearLayout secondRow;

    public final LinearLayout thirdRow;

    public final LinearLayout fourthRow;

    public final LinearLayout fifthRow;

    public final LinearLayout sixthRow;

    public final LinearLayout seventhRow;

    public final LinearLayout eighthRow;

    public final LinearLayout ninthRow;

    /**
     * Sixteen labels, numbered one to sixteen, with no grouping by row kept in this class.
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
     * Arguments are assigned by position, so a caller that swaps two views of the same type still
     * compiles but fills the wrong fields; a null view is stored as null.
     */
    public GoldSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton primaryButton, Guideline guidelineStart,
            Guideline guidelineCenter, Guideline guidelineEnd, LinearLayout firstRow,
            LinearLayout secondRow, LinearLayout thirdRow, LinearLayout fourthRow,
            LinearLayout fifthRow, LinearLayout sixthRow, LinearLayout seventhRow,
            LinearLayout eighthRow, LinearLayout ninthRow, TextView labelOne, TextView labelTwo,
            TextView labelThree, TextView labelFour, TextView labelFive, TextView labelSix,
            TextView labelSeven, TextView labelEight, TextView labelNine, TextView labelTen,
            TextView labelEleven, TextView labelTwelve, TextView labelThirteen,
            TextView labelFourteen, TextView labelFifteen, TextView labelSixteen) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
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
        this.ninthRow = ninthRow;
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

/*
 * Turns each chain of linked widgets in a container into equations and inequalities on a
 * LinearSystem, one axis at a time. applyChains picks the horizontal or vertical chain heads from
 * the container, calls define() on each head, then hands it to applyChainConstraints. That method
 * first ties every widget's begin anchor to its target and, under wrap content, bounds the chain
 * by the container. It then relates the sizes of weighted match-constraint widgets, and finally
 * positions the visible run by the head's chain style: packed, spread or spread-inside. Anchor
 * indexes offset and offset + 1 are a widget's begin and end sides on the chosen axis.
 */
package com.jalnolin;

import java.util.ArrayList;

public class ConstraintChains {


    /**
     * Orientation 0 reads the horizontal chain arrays with anchor offset 0; any other value reads
     * the vertical arrays with offset 2, so the vertical begin and end anchors sit at indexes 2
     * and 3. Only the first chainCount entries of the array are used.
     */
    public static void applyChains(ConstraintWidgetContainer container, LinearSystem system, int orientation) {
        int offset = 0;
        ChainHead[] chains;
        int chainCount;
        if (orientation == 0) {
            chainCount = container.mHorizontalChainsSize;
            chains = container.mHorizontalChainsArray;
        } else {
            offset = 2;
            chainCount = container.mVerticalChainsSize;
            chains = container.mVerticalChainsArray;
        }
        for (int i = 0; i < chainCount; i++) {
            ChainHead chain = chains[i];
            // define() is called on each head before its constraints are built, and
            // applyChainConstraints then reads the head's first, last, visible, head and weight
            // fields.
            chain.define();
            applyChainConstraints(container, system, orientation, offset, chain);
        }

    }

    /**
     * Builds every constraint for one chain on one axis. offset must match orientation (0 or 2) so
     * that mListAnchors[offset] and mListAnchors[offset + 1] are the begin and end anchors on that
     * axis. The chain style is read from the head widget: 0 is spread, 1 spread-inside, 2 packed,
     * and any other value leaves all three flags false.
     */
    public static void applyChainConstraints(ConstraintWidgetContainer container, LinearSystem system, int orientation, int offset, ChainHead chainRun) {
        ConstraintWidget first = chainRun.mFirst;
        ConstraintWidget last = chainRun.mLast;
        ConstraintWidget firstVisibleWidget = chainRun.mFirstVisibleWidget;
        ConstraintWidget lastVisibleWidget = chainRun.mLastVisibleWidget;
        ConstraintWidget head = chainRun.mHead;
        float totalWeight = chainRun.mTotalWeight;
        ConstraintWidget widget = first;
        // When the container wraps its content on this axis, extra bounds keep each widget's begin
        // at or after the container's begin and the container's end at or after the last widget's
        // end.
        boolean isWrapContent = container.mListDimensionBehaviors[orientation] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        boolean isChainSpread = false;
        boolean isChainSpreadInside = false;
        boolean isChainPacked = false;
        if (orientation == 0) {
            isChainSpread = head.mHorizontalChainStyle == 0;
            isChainSpreadInside = head.mHorizontalChainStyle == 1;
            isChainPacked = head.mHorizontalChainStyle == 2;
        } else {
            isChainSpread = head.mVerticalChainStyle == 0;
            isChainSpreadInside = head.mVerticalChainStyle == 1;
            isChainPacked = head.mVerticalChainStyle == 2;
        }
        boolean done = false;
        // Walks the chain from first, following each widget's end target to the next widget only
        // while that widget's begin anchor points back to the current one, so the walk stops at
        // the end of a two-way linked run.
        while (!done) {
            ConstraintWidget currentWidget = null;
            // Here margin is the strength of the begin-anchor equality, not a distance: 1 by
            // default, 4 in an unpacked chain, and 5 for packed members past the first and first
            // visible widget, or for match-constraint widgets with resolved default 0 in an
            // unpacked chain.
            int margin = 1;
            ConstraintAnchor begin = widget.mListAnchors[offset];
            if (!isChainPacked) {
                margin = 4;
            }
            int beginMargin = begin.getMargin();
            boolean matchParent = widget.mListDimensionBehaviors[orientation] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && widget.mResolvedMatchConstraintDefault[orientation] == 0;
            // Beyond the first widget, the gap also includes the margin of the anchor being
            // targeted. For example, a begin margin of 8 and a previous end margin of 4 give 12.
            if (begin.mTarget != null && widget != first) {
                beginMargin += begin.mTarget.getMargin();
            }
            if (isChainPacked && widget != first && widget != firstVisibleWidget) {
                margin = 5;
            }
            // Each linked begin anchor gets a lower bound against its target plus the gap, at
            // strength 6 for the first visible widget and 8 otherwise, and then an equality at the
            // strength chosen above.
            if (begin.mTarget != null) {
                if (widget == firstVisibleWidget) {
                    system.addGreaterThan(begin.mSolverVariable, begin.mTarget.mSolverVariable, beginMargin, 6);
                } else {
                    system.addGreaterThan(begin.mSolverVariable, begin.mTarget.mSolverVariable, beginMargin, 8);
                }
                if (matchParent && !isChainPacked) {
                    margin = 5;
                }
                system.addEquality(begin.mSolverVariable, begin.mTarget.mSolverVariable, beginMargin, margin);
            }
            if (isWrapContent) {
                // A match-constraint widget whose visibility is not 8 keeps its end at or after
                // its begin, so its size on this axis cannot become negative.
                if (widget.getVisibility() != 8 && widget.mListDimensionBehaviors[orientation] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    system.addGreaterThan(widget.mListAnchors[offset + 1].mSolverVariable, widget.mListAnchors[offset].mSolverVariable, 0, 5);
                }
                system.addGreaterThan(widget.mListAnchors[offset].mSolverVariable, container.mListAnchors[offset].mSolverVariable, 0, 8);
            }
            ConstraintAnchor next = widget.mListAnchors[offset + 1].mTarget;
            if (next != null) {
                ConstraintWidget nextWidget = next.mOwner;
                if (nextWidget.mListAnchors[offset].mTarget != null && nextWidget.mListAnchors[offset].mTarget.mOwner == widget) {
                    currentWidget = nextWidget;
                }
            }
            if (currentWidget != null) {
                widget = currentWidget;
            } else {
                done = true;
            }

        }
        // Once the walk is done, and if the last widget has an end target, the last visible
        // widget's end is pulled back from its target by its margin. This is an equality at
        // strength 5 for a match-constraint (default 0) widget in an unpacked chain, or at
        // strength 4 in a packed chain, and only when that target belongs to the container. It is
        // always paired with an upper bound at strength 6 against the last widget's end target.
        if (lastVisibleWidget != null && last.mListAnchors[offset + 1].mTarget != null) {
            ConstraintAnchor begin = lastVisibleWidget.mListAnchors[offset + 1];
            boolean matchConstraint = true;
            if (!(lastVisibleWidget.mListDimensionBehaviors[orientation] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && lastVisibleWidget.mResolvedMatchConstraintDefault[orientation] == 0)) {
                matchConstraint = false;
            }
            if (matchConstraint && !isChainPacked && begin.mTarget.mOwner == container) {
                system.addEquality(begin.mSolverVariable, begin.mTarget.mSolverVariable, -begin.getMargin(), 5);
            } else if (isChainPacked && begin.mTarget.mOwner == container) {
                system.addEquality(begin.mSolverVariable, begin.mTarget.mSolverVariable, -begin.getMargin(), 4);
            }
            system.addLowerThan(begin.mSolverVariable, last.mListAnchors[offset + 1].mTarget.mSolverVariable, -begin.getMargin(), 6);
        }
        if (isWrapContent) {
            // Under wrap content, the container's end stays at or after the last widget's end plus
            // that anchor's margin.
            system.addGreaterThan(container.mListAnchors[offset + 1].mSolverVariable, last.mListAnchors[offset + 1].mSolverVariable, last.mListAnchors[offset + 1].getMargin(), 8);
        }
        // Weight rows are added only when there are at least two weighted match-constraint
        // widgets, since each row relates one widget's size to the previous weighted widget's
        // size.
        ArrayList<ConstraintWidget> widgets = chainRun.mWeightedMatchConstraintsWidgets;
        if (widgets != null && widgets.size() > 1) {
            // With undefined weights and no complex ones, the total becomes the match count, so
            // each widget counts as weight 1. For example, three such widgets give a total of 3.
            if (chainRun.mHasUndefinedWeights && !chainRun.mHasComplexMatchWeights) {
                totalWeight = (float) chainRun.mWidgetsMatchCount;
            }
            ConstraintWidget lastVisited = null;
            float lastWeight = 0.0f;
            for (int i = 0, size = widgets.size(); i < size; i++) {
                ConstraintWidget widget2 = widgets.get(i);
                float weight = widget2.mWeight[orientation];
                // A negative weight does one of two things. With complex weights it pins the
                // widget to zero size (end equal to begin at strength 4) and leaves it out of the
                // ratios; otherwise it counts as 1.
                if (weight < 0.0f) {
                    if (chainRun.mHasComplexMatchWeights) {
                        system.addEquality(widget2.mListAnchors[offset + 1].mSolverVariable, widget2.mListAnchors[offset].mSolverVariable, 0, 4);
                        continue;
                    } else {
                        weight = 1.0f;
                    }
                }
                // Each nonzero weight after the first adds one row linking this widget's size to
                // the previous weighted widget's size through lastWeight, totalWeight and weight.
                // A zero weight pins the widget's end to its begin at strength 8 and does not
                // become lastVisited.
                if (weight != 0.0f) {
                    if (lastVisited != null) {
                        SolverVariable beginNext = lastVisited.mListAnchors[offset].mSolverVariable;
                        SolverVariable endNext = lastVisited.mListAnchors[offset + 1].mSolverVariable;
                        SolverVariable beginPrevious = widget2.mListAnchors[offset].mSolverVariable;
                        SolverVariable endPrevious = widget2.mListAnchors[offset + 1].mSolverVariable;
                        ArrayRow row = system.createRow();
                        row.createRowEqualMatchDimensions(lastWeight, totalWeight, weight, beginNext, endNext, beginPrevious, endPrevious);
                        system.addConstraint(row);
                    }
                    lastVisited = widget2;
                    lastWeight = weight;
                } else {
                    system.addEquality(widget2.mListAnchors[offset + 1].mSolverVariable, widget2.mListAnchors[offset].mSolverVariable, 0, 8);
                }
            }
        }
        // A chain with one visible widget, or a packed chain, is centered as one block between the
        // first widget's begin target and the last widget's end target at strength 7, using the
        // head's bias for this axis. Nothing is added if either target is missing.
        if (firstVisibleWidget != null && (firstVisibleWidget == lastVisibleWidget || isChainPacked)) {
            ConstraintAnchor begin = first.mListAnchors[offset];
            ConstraintAnchor end = last.mListAnchors[offset + 1];
            SolverVariable beginTarget = begin.mTarget != null ? begin.mTarget.mSolverVariable : null;
            SolverVariable endTarget = end.mTarget != null ? end.mTarget.mSolverVariable : null;
            ConstraintAnchor begin2 = firstVisibleWidget.mListAnchors[offset];
            ConstraintAnchor end2 = lastVisibleWidget.mListAnchors[offset + 1];
            if (beginTarget != null && endTarget != null) {
                float bias;
                if (orientation == 0) {
                    bias = head.mHorizontalBiasPercent;
                } else {
                    bias = head.mVerticalBiasPercent;
                }
                system.addCentering(begin2.mSolverVariable, beginTarget, begin2.getMargin(), bias, endTarget, end2.mSolverVariable, end2.getMargin(), 7);
            }

        } else if (isChainSpread && firstVisibleWidget != null) {
            // allSameWeight holds when the head's match count is positive and equals its widget
            // count; it raises the centering strength from 5 to 8.
            boolean allSameWeight = chainRun.mWidgetsMatchCount > 0 && chainRun.mWidgetsCount == chainRun.mWidgetsMatchCount;
            ConstraintWidget visibleWidget = firstVisibleWidget;
            ConstraintWidget previousVisibleWidget = visibleWidget;
            // Visits the visible widgets in order, skipping any with visibility 8. Each one is
            // centered at bias 0.5 between the previous visible widget's end and the next visible
            // widget's begin, or the chain's outer targets at either end.
            while (true) {
                if (visibleWidget == null) {
                    break;
                }
                ConstraintWidget nextVisibleWidget = visibleWidget.mNextChainWidget[orientation];
                while (nextVisibleWidget != null && nextVisibleWidget.getVisibility() == 8) {
                    nextVisibleWidget = nextVisibleWidget.mNextChainWidget[orientation];
                }
                if (nextVisibleWidget != null || visibleWidget == lastVisibleWidget) {
                    ConstraintAnchor begin = visibleWidget.mListAnchors[offset];
                    SolverVariable beginTarget2 = begin.mSolverVariable;
                    SolverVariable beginTarget3 = begin.mTarget != null ? begin.mTarget.mSolverVariable : null;
                    int beginMargin = begin.getMargin();
                    int endMargin = visibleWidget.mListAnchors[offset + 1].getMargin();
                    // After the first step, the begin reference is the previous visible widget's
                    // end. For the first visible widget it is the first widget's begin target,
                    // which may be null; in that case no row is added.
                    if (previousVisibleWidget != visibleWidget) {
                        beginTarget3 = previousVisibleWidget.mListAnchors[offset + 1].mSolverVariable;
                    } else if (visibleWidget == firstVisibleWidget && previousVisibleWidget == visibleWidget) {
                        beginTarget3 = first.mListAnchors[offset].mTarget != null ? first.mListAnchors[offset].mTarget.mSolverVariable : null;
                    }
                    SolverVariable endTarget2 = null;
                    SolverVariable endTarget;
                    ConstraintAnchor endNext = null;
                    if (nextVisibleWidget != null) {
                        endNext = nextVisibleWidget.mListAnchors[offset];
                        endTarget2 = endNext.mSolverVariable;
                        endTarget = visibleWidget.mListAnchors[offset + 1].mSolverVariable;
                    } else if (last.mListAnchors[offset + 1].mTarget != null) {
                        endNext = last.mListAnchors[offset + 1].mTarget;
                        endTarget2 = endNext.mSolverVariable;
                        endTarget = visibleWidget.mListAnchors[offset + 1].mSolverVariable;
                    } else {
                        endTarget = null;
                    }
                    if (endNext != null) {
                        endMargin += endNext.getMargin();
                    }
                    if (previousVisibleWidget != null) {
                        beginMargin += previousVisibleWidget.mListAnchors[offset + 1].getMargin();
                    }
                    // For the first visible widget, the summed margin is replaced by its own begin
                    // margin alone. For example, a begin margin of 8 with an end margin of 4
                    // (added because previous equals current) becomes just 8.
                    if (!(beginTarget2 == null || beginTarget3 == null || endTarget2 == null || endTarget == null)) {
                        if (visibleWidget == firstVisibleWidget) {
                            beginMargin = firstVisibleWidget.mListAnchors[offset].getMargin();
                        }
                        system.addCentering(beginTarget2, beginTarget3, beginMargin, 0.5f, endTarget2, endTarget, visibleWidget == lastVisibleWidget ? lastVisibleWidget.mListAnchors[offset + 1].getMargin() : endMargin, allSameWeight ? 8 : 5);
                    }
                }
                // Only widgets whose visibility is not 8 become the previous reference for the
                // next step.
                if (visibleWidget.getVisibility() != 8) {
                    previousVisibleWidget = visibleWidget;
                }
                visibleWidget = nextVisibleWidget;
            }
        } else if (isChainSpreadInside && firstVisibleWidget != null) {
            // Uses the same walk as spread, but only inner widgets (neither the first nor the last
            // visible one) are centered here, at strength 4, or 8 when allSameWeight holds. The
            // two ends are attached to the chain's outer targets after the loop.
            boolean allSameWeight = chainRun.mWidgetsMatchCount > 0 && chainRun.mWidgetsCount == chainRun.mWidgetsMatchCount;
            ConstraintWidget visibleWidget = firstVisibleWidget;
            ConstraintWidget previousVisibleWidget = visibleWidget;
            while (true) {
                if (visibleWidget == null) {
                    break;
                }
                ConstraintWidget nextVisibleWidget = visibleWidget.mNextChainWidget[orientation];
                while (nextVisibleWidget != null && nextVisibleWidget.getVisibility() == 8) {
                    nextVisibleWidget = nextVisibleWidget.mNextChainWidget[orientation];
                }
                if (visibleWidget != firstVisibleWidget && visibleWidget != lastVisibleWidget && nextVisibleWidget != null) {
                    // When the next visible widget is the last one, nextVisibleWidget is cleared.
                    // The inner widget is then centered against the last visible widget's begin,
                    // and the cleared value also ends the walk at the next check.
                    if (nextVisibleWidget == lastVisibleWidget) {
                        nextVisibleWidget = null;
                    }
                    ConstraintAnchor begin = visibleWidget.mListAnchors[offset];
                    SolverVariable beginTarget2 = begin.mSolverVariable;
                    SolverVariable beginTarget3 = begin.mTarget != null ? begin.mTarget.mSolverVariable : null;
                    beginTarget3 = previousVisibleWidget.mListAnchors[offset + 1].mSolverVariable;
                    int beginMargin = begin.getMargin();
                    int endMargin = visibleWidget.mListAnchors[offset + 1].getMargin();
                    SolverVariable endTarget3 = null;
                    SolverVariable endTarget;
                    ConstraintAnchor endNext = null;
                    if (nextVisibleWidget != null) {
                        endNext = nextVisibleWidget.mListAnchors[offset];
                        endTarget3 = endNext.mSolverVariable;
                        endTarget = endNext.mTarget != null ? endNext.mTarget.mSolverVariable : null;
                    } else {
                        endNext = lastVisibleWidget.mListAnchors[offset];
                        if (endNext != null) {
                            endTarget3 = endNext.mSolverVariable;
                            endTarget = visibleWidget.mListAnchors[offset + 1].mSolverVariable;
                        } else {
                            endTarget = null;
                        }
                    }
                    if (endNext != null) {
                        endMargin += endNext.getMargin();
                    }
                    if (previousVisibleWidget != null) {
                        beginMargin += previousVisibleWidget.mListAnchors[offset + 1].getMargin();
                    }
                    int strength = allSameWeight ? 8 : 4;
                    if (!(beginTarget2 == null || beginTarget3 == null || endTarget3 == null || endTarget == null)) {
                        system.addCentering(beginTarget2, beginTarget3, beginMargin, 0.5f, endTarget3, endTarget, endMargin, strength);
                    }
                }
                if (visibleWidget.getVisibility() != 8) {
                    previousVisibleWidget = visibleWidget;
                }
                visibleWidget = nextVisibleWidget;
            }
            // The first visible widget's begin is pinned to the first widget's begin target at
            // strength 5. A lone visible widget is instead centered at bias 0.5 between both outer
            // targets, provided the last widget has an end target.
            ConstraintAnchor begin = firstVisibleWidget.mListAnchors[offset];
            ConstraintAnchor first2 = first.mListAnchors[offset];
            ConstraintAnchor end = lastVisibleWidget.mListAnchors[offset + 1];
            ConstraintAnchor last2 = last.mListAnchors[offset + 1];
            if (first2.mTarget != null) {
                if (firstVisibleWidget != lastVisibleWidget) {
                    system.addEquality(begin.mSolverVariable, first2.mTarget.mSolverVariable, begin.getMargin(), 5);
                } else if (last2.mTarget != null) {
                    system.addCentering(begin.mSolverVariable, first2.mTarget.mSolverVariable, begin.getMargin(), 0.5f, end.mSolverVariable, last2.mTarget.mSolverVariable, end.getMargin(), 5);
                }
            }
            // With two or more visible widgets, the last visible widget's end is pinned to the
            // last widget's end target minus its margin.
            if (last2.mTarget != null && firstVisibleWidget != lastVisibleWidget) {
                system.addEquality(end.mSolverVariable, last2.mTarget.mSolverVariable, -end.getMargin(), 5);
            }
        }
        // In both spread styles with more than one visible widget, the whole visible run is also
        // centered at strength 5. It sits between the first visible widget's begin target and the
        // end target of the last visible widget, or of the last widget when the two differ.
        if ((isChainSpread || isChainSpreadInside) && firstVisibleWidget != null && firstVisibleWidget != lastVisibleWidget) {
            ConstraintAnchor begin = firstVisibleWidget.mListAnchors[offset];
            ConstraintAnchor end = lastVisibleWidget.mListAnchors[offset + 1];
            SolverVariable beginTarget3 = begin.mTarget != null ? begin.mTarget.mSolverVariable : null;
            SolverVariable endTarget4 = end.mTarget != null ? end.mTarget.mSolverVariable : null;
            if (last != lastVisibleWidget) {
                endTarget4 = last.mListAnchors[offset + 1].mTarget != null ? last.mListAnchors[offset + 1].mTarget.mSolverVariable : null;
            }
            if (firstVisibleWidget == lastVisibleWidget) {
                end = firstVisibleWidget.mListAnchors[offset + 1];
            }
            if (beginTarget3 != null && endTarget4 != null) {
                system.addCentering(begin.mSolverVariable, beginTarget3, begin.getMargin(), 0.5f, endTarget4, end.mSolverVariable, lastVisibleWidget.mListAnchors[offset + 1].getMargin(), 5);
            }
        }
    }
}

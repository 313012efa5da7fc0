/*
 * Places a guideline at one position inside a graph of solver variables. reset links startVariable
 * to a start variable (offset begin), to an end variable (offset -end), or, when neither is set,
 * forced on the end for a percentage. It then makes the widget's own start and end variables
 * depend on this one through addTarget. update computes the percentage position once the variable
 * is valid and unresolved. apply copies the value to X for orientation 1 and to Y otherwise, and
 * updateSolver clears the variable.
 */
package com.jalnolin;

public class GuidelineRun extends Anchor {
    public GuidelineRun(ConstraintWidget widget) {
        super(widget);
        widget.horizontal.updateSolver();
        widget.vertical.updateSolver();
        this.margin = ((Guideline) widget).getOrientation();
    }

    @Override
    public void apply() {
        Guideline guideline = (Guideline) this.widget;
        if (guideline.getOrientation() == 1) {
            this.widget.setX(this.startVariable.value);
        } else {
            this.widget.setY(this.startVariable.value);
        }
    }

    @Override
    public void reset() {
        Guideline guideline = (Guideline) this.widget;
        int begin = guideline.getBeginValue();
        int end = guideline.getEndValue();
        guideline.getPercent();
        if (guideline.getOrientation() == 1) {
            // -1 marks an unset value: begin wins over end, and when both are unset the guideline
            // is placed by percent.
            if (begin != -1) {
                this.startVariable.targets.add(this.widget.runs.horizontal.startVariable);
                this.widget.runs.horizontal.startVariable.dependents.add(this.startVariable);
                this.startVariable.offset = begin;
            } else if (end != -1) {
                this.startVariable.targets.add(this.widget.runs.horizontal.endVariable);
                this.widget.runs.horizontal.endVariable.dependents.add(this.startVariable);
                this.startVariable.offset = -end;
            } else {
                // forced marks the percent case; no offset is set, and the end variable becomes
                // the base that update scales.
                this.startVariable.forced = true;
                this.startVariable.targets.add(this.widget.runs.horizontal.endVariable);
                this.widget.runs.horizontal.endVariable.dependents.add(this.startVariable);
            }
            // Makes the widget's own start and end dependents of this variable, so they follow the
            // guideline position.
            addTarget(this.widget.horizontal.startVariable);
            addTarget(this.widget.horizontal.endVariable);
            return;
        }
        if (begin != -1) {
            this.startVariable.targets.add(this.widget.runs.vertical.startVariable);
            this.widget.runs.vertical.startVariable.dependents.add(this.startVariable);
            this.startVariable.offset = begin;
        } else if (end != -1) {
            this.startVariable.targets.add(this.widget.runs.vertical.endVariable);
            this.widget.runs.vertical.endVariable.dependents.add(this.startVariable);
            this.startVariable.offset = -end;
        } else {
            this.startVariable.forced = true;
            this.startVariable.targets.add(this.widget.runs.vertical.endVariable);
            this.widget.runs.vertical.endVariable.dependents.add(this.startVariable);
        }
        addTarget(this.widget.vertical.startVariable);
        addTarget(this.widget.vertical.endVariable);
    }

    /**
     * Records the link in both directions: the given variable targets this one, and this one lists
     * it as a dependent.
     */
    public final void addTarget(SolverVariable2 variable) {
        this.startVariable.dependents.add(variable);
        variable.targets.add(this.startVariable);
    }

    @Override
    public boolean isMatched() {
        return false;
    }

    @Override
    public void update(ConstraintSource constraintSource) {
        // Nothing is computed until the variable is valid, and an already resolved value is not
        // recomputed.
        if (!this.startVariable.valid || this.startVariable.resolved) {
            return;
        }
        // The first target is the one reset added; in the percent case it is the end variable.
        SolverVariable2 variable = this.startVariable.targets.get(0);
        Guideline guideline = (Guideline) this.widget;
        // Adding 0.5 before truncating rounds half up for non-negative values: percent 0.25 with a
        // target value of 410 gives 102.5, then 103.0, then 103.
        int size = (int) ((guideline.getPercent() * ((float) variable.value)) + 0.5f);
        this.startVariable.setValue(size);
    }

    @Override
    public void updateSolver() {
        this.startVariable.clear();
    }
}

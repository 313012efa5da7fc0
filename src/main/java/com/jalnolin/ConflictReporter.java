/*
 * Sends both conflict callbacks, inheritance and override, through non-null checks into one
 * abstract reportConflict, so a subclass handles the two kinds of conflict alike.
 */
package com.jalnolin;

public abstract class ConflictReporter extends OverrideStrategy {
  @Override
  public void inheritanceConflict(CallableMemberDescriptor first, CallableMemberDescriptor second) {
    Intrinsics.checkNotNullParameter(first, "first");
    Intrinsics.checkNotNullParameter(second, "second");
    reportConflict(first, second);
  }

  @Override
  public void overrideConflict(
      CallableMemberDescriptor fromSuper,
      CallableMemberDescriptor fromCurrent) {
    Intrinsics.checkNotNullParameter(fromSuper, "fromSuper");
    Intrinsics.checkNotNullParameter(fromCurrent, "fromCurrent");
    // The super-side descriptor goes first, in the same slot as the first descriptor of an
    // inheritance conflict.
    reportConflict(fromSuper, fromCurrent);
  }

  public abstract void reportConflict(
      CallableMemberDescriptor first, CallableMemberDescriptor second);
}

/*
 * Declares a contract that judges whether a sub descriptor can override a super descriptor within
 * a class, returning one of four results, and states which outcomes get reported.
 */
package com.jalnolin;

public interface ConflictResolver {
  public static enum OverridabilityResult {
    OVERRIDABLE,
    CONFLICT,
    INCOMPATIBLE,
    UNKNOWN;

    private OverridabilityResult() {}
  }

  public static enum ReportingMode {
    CONFLICTS_ONLY,
    SUCCESS_ONLY,
    BOTH;

    private ReportingMode() {}
  }

  OverridabilityResult getOverridability(
      CallableDescriptor superDescriptor, CallableDescriptor subDescriptor, ClassDescriptor subClassDescriptor);

  ReportingMode getReportingMode();
}

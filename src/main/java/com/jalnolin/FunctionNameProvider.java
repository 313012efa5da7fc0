/*
 * Supplies a default name, a custom name and an exclusion test for a function descriptor.
 */
package com.jalnolin;

public interface FunctionNameProvider {
  String getDefaultName();

  boolean isExcluded(BaseViewContract functionDescriptor);

  String getCustomName(BaseViewContract functionDescriptor);

  public static final class DefaultImpls {
    public static String getNameOrNull(FunctionNameProvider provider, BaseViewContract functionDescriptor) {
      Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
      // Returns null for an excluded descriptor and otherwise the default name, even when
      // getCustomName would give a different one.
      return !provider.isExcluded(functionDescriptor) ? provider.getDefaultName() : null;
    }
  }
}

/*
 * Static helpers that take an ItemQueryApi first and gather package fragments for a qualified
 * name. Each rejects null arguments through Intrinsics. A MultiFragmentProvider is asked directly,
 * and any other receiver falls back to queryItems.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PackageFragmentUtils {
  /**
   * Appends into the caller's collection rather than replacing its contents.
   */
  public static final void addPackageFragments(ItemQueryApi $this$addPackageFragments, FqName fqName,
      Collection<PackageFragment> packageFragments) {
    Intrinsics.checkNotNullParameter($this$addPackageFragments, "<this>");
    Intrinsics.checkNotNullParameter(fqName, "fqName");
    Intrinsics.checkNotNullParameter(packageFragments, "packageFragments");
    if ($this$addPackageFragments instanceof MultiFragmentProvider) {
      ((MultiFragmentProvider) $this$addPackageFragments).collectPackageFragments(fqName, packageFragments);
    } else {
      packageFragments.addAll($this$addPackageFragments.queryItems(fqName));
    }
  }

  /**
   * A MultiFragmentProvider answers through isEmpty without building a list; any other receiver
   * has its fragments collected into a new list that is then checked.
   */
  public static final boolean hasPackageFragments(ItemQueryApi $this$hasPackageFragments, FqName fqName) {
    Intrinsics.checkNotNullParameter($this$hasPackageFragments, "<this>");
    Intrinsics.checkNotNullParameter(fqName, "fqName");
    return ($this$hasPackageFragments instanceof MultiFragmentProvider) ? !((MultiFragmentProvider) $this$hasPackageFragments).isEmpty(fqName) : !getPackageFragments($this$hasPackageFragments, fqName).isEmpty();
  }

  /**
   * Returns a new ArrayList filled by addPackageFragments, so the caller owns the list it gets.
   */
  public static final List<PackageFragment> getPackageFragments(ItemQueryApi $this$getPackageFragments, FqName fqName) {
    Intrinsics.checkNotNullParameter($this$getPackageFragments, "<this>");
    Intrinsics.checkNotNullParameter(fqName, "fqName");
    ArrayList<PackageFragment> result = new ArrayList<>();
    addPackageFragments($this$getPackageFragments, fqName, result);
    return result;
  }
}

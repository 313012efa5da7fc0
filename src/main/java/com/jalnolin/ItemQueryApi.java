/*
 * Declares queries that return the package fragments for a package name and a predicate-filtered
 * collection of names.
 */
package com.jalnolin;

import java.util.Collection;
import java.util.List;

public interface ItemQueryApi {
	public List<PackageFragment> queryItems(FqName forPackage);

	public Collection<FqName> filterItems(FqName preGroupingSymbols, com.jalnolin.Predicate<? super ClassName, Boolean> supportingMethod);
}

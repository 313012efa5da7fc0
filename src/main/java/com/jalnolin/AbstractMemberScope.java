/*
 * Base MemberScope2 that answers every lookup with nothing. By-name lookups return an empty list
 * or null, and getContributedDescriptors returns an empty list. The function and variable name
 * sets are built from getContributedDescriptors with a kind filter, so a subclass that overrides
 * only that method also gets both name sets.
 */
package com.jalnolin;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractMemberScope implements MemberScope2 {
    @Override
    public Set<ClassName> getClassNames() {
        // Returns null rather than an empty set, so callers must check for null before iterating.
        return null;
    }

    @Override
    public Set<ClassName> getFunctionNames() {
        // Only ProtoContainer elements add a name. The LinkedHashSet keeps first-seen order and
        // drops a repeated name.
        Iterable contributedDescriptors = getContributedDescriptors(ColorConstants.FUNCTIONS, NameFilters.defaultFilter());
        LinkedHashSet<ClassName> linkedHashSet = new LinkedHashSet<>();
        for (Object next : contributedDescriptors) {
            if (next instanceof ProtoContainer) {
                ClassName name2 = ((ProtoContainer) next).getName();
                Intrinsics.checkNotNullExpressionValue(name2, "it.name");
                linkedHashSet.add(name2);
            }
        }
        return linkedHashSet;
    }

    @Override
    public Collection<? extends MemberDescriptor> getContributedFunctions(ClassName name2, ValueProvider location) {
        Intrinsics.checkNotNullParameter(name2, "name");
        Intrinsics.checkNotNullParameter(location, "location");
        // Both arguments must be non-null, but they are otherwise ignored and every name gives an
        // empty list.
        return EmptyLists.emptyList();
    }

    @Override
    public Set<ClassName> getVariableNames() {
        // Same collection as getFunctionNames, but with the VARIABLES kind filter.
        Iterable contributedDescriptors = getContributedDescriptors(ColorConstants.VARIABLES, NameFilters.defaultFilter());
        LinkedHashSet<ClassName> linkedHashSet = new LinkedHashSet<>();
        for (Object next : contributedDescriptors) {
            if (next instanceof ProtoContainer) {
                ClassName name2 = ((ProtoContainer) next).getName();
                Intrinsics.checkNotNullExpressionValue(name2, "it.name");
                linkedHashSet.add(name2);
            }
        }
        return linkedHashSet;
    }

    @Override
    public Collection<? extends ProtoContainer> getContributedVariables(ClassName name2, ValueProvider location) {
        Intrinsics.checkNotNullParameter(name2, "name");
        Intrinsics.checkNotNullParameter(location, "location");
        return EmptyLists.emptyList();
    }

    @Override
    public TransactionSource getContributedClassifier(ClassName name2, ValueProvider location) {
        Intrinsics.checkNotNullParameter(name2, "name");
        Intrinsics.checkNotNullParameter(location, "location");
        // Returns null for every name once both null checks pass.
        return null;
    }

    @Override
    public Collection<Annotations2> getContributedDescriptors(ColorConstants kindFilter, Predicate<? super ClassName, Boolean> nameFilter) {
        Intrinsics.checkNotNullParameter(kindFilter, "kindFilter");
        Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");
        // Because this is empty, getFunctionNames and getVariableNames also return empty sets
        // unless a subclass overrides this method.
        return EmptyLists.emptyList();
    }
}

/*
 * Declares a scope that returns the descriptors it contributes, filtered by a ColorConstants
 * filter and a name predicate, and that looks up one classifier by name with a ValueProvider.
 * DefaultImpls fills in default arguments for the first method.
 */
package com.jalnolin;

import java.util.Collection;

public interface ContributedDescriptorScope {
    Collection<Annotations2> getContributedDescriptors(ColorConstants filter, Predicate<? super ClassName, Boolean> nameFilter);

    ClassifierDescriptor getContributedClassifier(ClassName name, ValueProvider provider);

    final class DefaultImpls {
        public static Collection getContributedDescriptors(
                ContributedDescriptorScope scope, ColorConstants filter, Predicate nameFilter, int flags, Object def
        ) {
            // A non-null last argument is rejected. Bit 1 of flags swaps in ColorConstants.DEFAULT
            // for the filter and bit 2 swaps in the default name filter, so flags 3 replaces both.
            if (def != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContributedDescriptors");
            } else {
                return scope.getContributedDescriptors((flags & 1) != 0 ? ColorConstants.DEFAULT : filter, (flags & 2) != 0 ? MemberScope2.Companion.defaultNameFilter() : nameFilter);
            }
        }
    }
}

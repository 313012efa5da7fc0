/*
 * A scope that is queried by name for contributed functions and variables and that reports its
 * sets of function, variable and class names. The companion exposes one shared acceptAll predicate
 * that returns true for any non-null name. EmptyMemberScope is a singleton whose three name sets
 * are all empty.
 */
package com.jalnolin;

import java.util.Collection;
import java.util.Set;

public interface Lookup extends ContributedDescriptorScope {
    Set<DeclarationName> getFunctionNames();

    Collection<? extends FunctionDeclaration> getContributedFunctions(DeclarationName name, LookupSource lookupSource);

    Set<DeclarationName> getVariableNames();

    Collection<? extends VariableDeclaration> getContributedVariables(DeclarationName name, LookupSource lookupSource);

    Set<DeclarationName> getClassNames();

    MemberScopeCompanion Companion = MemberScopeCompanion.INSTANCE;

    final class MemberScopeCompanion {
        public static final MemberScopeCompanion INSTANCE = new MemberScopeCompanion();
        /**
         * Shared as a single instance, so callers compare against or reuse the same
         * accept-everything filter.
         */
        public static final SingleArgFunction<DeclarationName, Boolean> acceptAll = AlwaysTruePredicate.INSTANCE;

        public final SingleArgFunction<DeclarationName, Boolean> getAcceptAll() {
            return acceptAll;
        }

        public static final class AlwaysTruePredicate extends ArityLambda<Boolean> implements SingleArgFunction<DeclarationName, Boolean> {
            public static final AlwaysTruePredicate INSTANCE = new AlwaysTruePredicate();

            public AlwaysTruePredicate() {
                super(1);
            }

            @Override
            public final Boolean invoke(DeclarationName it) {
                // Rejects a null name before returning TRUE, so acceptAll accepts every name
                // except null.
                NullChecks.checkNotNullParameter(it, "it");
                return Boolean.TRUE;
            }
        }
    }

    /**
     * Reuse EMPTY instead of creating new instances. Its name queries always return empty sets.
     */
    final class EmptyMemberScope extends AbstractMemberScope {
        public static final EmptyMemberScope EMPTY = new EmptyMemberScope();

        @Override
        public Set<DeclarationName> getFunctionNames() {
            return SetHelpers.emptySet();
        }

        @Override
        public Set<DeclarationName> getVariableNames() {
            return SetHelpers.emptySet();
        }

        @Override
        public Set<DeclarationName> getClassNames() {
            return SetHelpers.emptySet();
        }
    }
}

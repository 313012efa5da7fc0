/*
 * Declares lookups by ms2 name for functions, a single classifier and variables, plus the set of
 * names of each kind. EmptyMemberScope is a shared instance: each lookup checks its argument with
 * rr1.f, then returns null or o20.h(), and each name set comes from y14.b().
 */
package com.jalnolin;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface MemberScope {
    Collection<tt1> getContributedFunctions(ms2 name);

    gu1 getContributedClassifier(ms2 name);

    mt1 getContributedVariables(ms2 name);

    Set<ms2> getClassifierNames();

    Set<ms2> getFunctionNames();

    Set<ms2> getVariableNames();

    public static final class EmptyMemberScope implements MemberScope {
        public static final EmptyMemberScope INSTANCE = new EmptyMemberScope();

        @Override
        public gu1 getContributedClassifier(ms2 name) {
            rr1.f(name, "name");
            return null;
        }

        @Override
        public Set<ms2> getClassifierNames() {
            return y14.b();
        }

        @Override
        public mt1 getContributedVariables(ms2 name) {
            rr1.f(name, "name");
            return null;
        }

        @Override
        public Set<ms2> getVariableNames() {
            return y14.b();
        }

        @Override
        public Set<ms2> getFunctionNames() {
            return y14.b();
        }

        @Override
        public List<tt1> getContributedFunctions(ms2 name) {
            rr1.f(name, "name");
            return o20.h();
        }
    }
}

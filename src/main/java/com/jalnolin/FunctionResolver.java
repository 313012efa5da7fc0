package com.jalnolin;

import java.util.List;

public abstract class FunctionResolver {

    /**
     * The provided [resolvers] list will be traversed to find the first matching predicate
     */
    public abstract List<FunctionResolverEntry> getResolvers();

    /**
     * Entries are tried in list order and the first match wins, so order decides precedence. A
     * null descriptor is rejected first.
     */
    public final ResolvedFunction resolve(BaseViewContract functionDescriptor) {
        ParamChecks.requireParameter(functionDescriptor, "functionDescriptor");

        for (FunctionResolverEntry entry : getResolvers()) {
            if (entry.matches(functionDescriptor)) {
                return entry.resolve(functionDescriptor);
            }
        }
        // Fallback result when no entry applies
        return ((ResolvedFunction.Default) null).Default;
    }

}

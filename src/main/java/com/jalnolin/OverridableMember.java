/*
 * Declares a callable member that can take part in overriding. It reports its Kind, its original
 * and the members it overrides, takes added overridden members, and can be copied under a new
 * owner, modality, visibility and kind.
 */
package com.jalnolin;

import java.util.Collection;

public interface OverridableMember extends CallableElement, MemberElement {

    public enum Kind {
        DECLARATION,
        FAKE_OVERRIDE,
        DELEGATION,
        SYNTHESIZED;

        /**
         * Only FAKE_OVERRIDE is not real, so DECLARATION, DELEGATION and SYNTHESIZED all return
         * true.
         */
        public boolean isReal() {
            return this != FAKE_OVERRIDE;
        }
    }

    void addOverriddenDescriptors(Collection<? extends OverridableMember> collection);

    OverridableMember copy(DeclarationOwner owner, MemberModality modality, MemberVisibility visibility, Kind kind, boolean copyOverrides);

    Kind getKind();

    OverridableMember getOriginal();

    @Override
    Collection<? extends OverridableMember> getOverriddenDescriptors();
}

/*
 * Describes a member that is both callable and a declaration; substitute yields another
 * MemberDescriptor for a TypeSubstitutor2, and overridden descriptors are narrowed to this
 * interface.
 */
package com.jalnolin;

import java.util.Collection;
import java.util.List;

public interface MemberDescriptor extends CallableMemberDescriptor, Declaration {

    MemberDescriptor getOriginal();

    MemberDescriptor substitute(TypeSubstitutor2 substitutor);

    @Override
    public Collection<? extends MemberDescriptor> getOverriddenDescriptors();

    ContainingDeclaration getContainingDeclaration();

    ReceiverParameter getExtensionReceiverParameter();

    KotlinType getReturnType();

    KotlinType getDefaultType();

    List<SessionStateProvider> getTypeParameters();

}

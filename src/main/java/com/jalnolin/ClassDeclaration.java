/*
 * Read-only contract for a class declaration node, combining the declaration and annotation node
 * types. It exposes modifier flags, kind, visibility and finality, constructors, companion,
 * subclasses and context receivers, plus several member lookups: static, nested, default and one
 * built for a given substitution. The default type is available directly and through a lazy
 * holder.
 */
package com.jalnolin;

import java.util.Collection;
import java.util.List;

public interface ClassDeclaration extends DeclarationNode, AnnotatedNode {

    boolean isInline();

    Lookup getStaticLookup();

    boolean isFun();

    Lookup getNestedLookup();

    Lookup getLookupFor(Substitution substitution);

    List<ReceiverParameter> getContextReceivers();

    Collection<ClassDeclaration> getSubclasses();

    boolean isExpect();

    boolean isValue();

    ReceiverParameter getReceiverParameter();

    ClassConstructor getPrimaryConstructor();

    Lookup getDefaultLookup();

    ClassDeclaration getOriginal();

    ClassDeclaration getCompanion();

    @Override
    SourceInfo getSourceInfo();

    @Override
    Visibility getVisibility();

    @Override
    Finality getFinality();

    Collection<ClassConstructor> getConstructors();

    ClassKind getKind();

    @Override
    TypeRef getDefaultType();

    boolean isData();

    @Override
    List<TypeParameter> getTypeParameters();

    LazyValue<TypeRef> getDefaultTypeHolder();

}

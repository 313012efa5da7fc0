/*
 * Describes a deserialized constructor that keeps its proto, name resolver, type table, version
 * requirements and container source in final fields, exposing them through getters. newCopy
 * rebuilds a descriptor from these same values, so a copy resolves names and types exactly as the
 * original does. The flag-taking constructor only decides whether the source element is dropped
 * and then delegates to the main constructor.
 */
package com.jalnolin;

public final class DeserializedConstructorDescriptor extends DeserializedCallableDescriptor implements DeserializedDescriptorContract {

    public final Requirements versionRequirementTable;
    public final ConstructorProto proto;
    public final NameResolver nameResolver;
    public final TypeTable typeTable;
    public final ContainerSource containerSource;

    @Override
    public DeserializedConstructorCopy newCopy(Annotated2 newOwner, BaseViewContract original, CallableMemberDescriptor.Kind kind, ClassName newName, Annotations annotations, SourceElement source) {
        // A null newName keeps the current name, so a copy is renamed only when the caller
        // supplies one.
        ClassName indexum = (ClassName) (newName != null?newName:this.getName());
        // The original must be a ProtoContainer, or this cast throws ClassCastException; the
        // proto, resolver, type table, requirements and container source are reused from this
        // descriptor rather than copied.
        DeserializedConstructorDescriptor  result = new DeserializedConstructorDescriptor(newOwner, (ProtoContainer)original, annotations, indexum, kind, this.getProto(), this.getNameResolver(), this.getTypeTable(), this.getVersionRequirementTable(), this.getContainerSource(), source);
        // The copy flag is carried over so the copy is marked the same way as its source.
        result.setCopyFlag(this.getCopyFlag());
        return result;
    }

    public DeserializedConstructorDescriptor(Annotated2 containingDeclaration, ProtoContainer original, Annotations annotations, ClassName name, CallableMemberDescriptor.Kind kind,ConstructorProto proto, NameResolver nameResolver, TypeTable typeTable, Requirements versionRequirementTable, ContainerSource containerSource, SourceElement source,int i , NoOpHolder defaultConstructorMarker) {

        // Bit 1024 of i drops the source: with i = 1024 the source becomes null, which the main
        // constructor turns into SourceElement.NO_SOURCE; with i = 0 the given source is kept.
        this(containingDeclaration, original, annotations, name, kind, proto, nameResolver, typeTable, versionRequirementTable, containerSource, (i & 1024) != 0 ? null : source);
    }

    public DeserializedConstructorDescriptor(Annotated2 containingDeclaration, ProtoContainer original, Annotations annotations, ClassName name, CallableMemberDescriptor.Kind kind,ConstructorProto proto, NameResolver nameResolver, TypeTable typeTable, Requirements versionRequirementTable, ContainerSource containerSource, SourceElement source) {

        // A null source is replaced by SourceElement.NO_SOURCE, so the superclass never receives
        // null here.
        super(containingDeclaration, original, annotations, name, kind,  source != null?source : SourceElement.NO_SOURCE);

        this.proto = proto;
        this.nameResolver = nameResolver;
        this.typeTable = typeTable;
        this.versionRequirementTable = versionRequirementTable;
        this.containerSource = containerSource;
    }

    @Override
    public ConstructorProto getProto() {
        return this.proto;
    }

    @Override
    public NameResolver getNameResolver() {
        return this.nameResolver;
    }

    @Override
    public TypeTable getTypeTable() {
        return this.typeTable;
    }

    public Requirements getVersionRequirementTable() {
        return this.versionRequirementTable;
    }

    @Override
    public ContainerSource getContainerSource() {
        return this.containerSource;
    }

}

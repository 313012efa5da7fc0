/*
 * Immutable holder for four non-null parts: name resolver, class proto, metadata version and
 * source element. It gives field-by-field equality, hashing and a readable string form. Each
 * argument goes through Intrinsics.checkNotNullParameter before it is stored. No field is
 * reassigned after construction, so equals and hashCode stay stable when an instance is used as a
 * map key.
 */
package com.jalnolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassData {

    @NotNull
    public final NameResolver nameResolver;

    @NotNull
    public final ClassProto classProto;

    @NotNull
    public final MetadataVersion metadataVersion;

    @NotNull
    public final SourceElement sourceElement;

    public ClassData(@NotNull NameResolver nameResolver, @NotNull ClassProto classProto, @NotNull MetadataVersion metadataVersion, @NotNull SourceElement sourceElement) {
        Intrinsics.checkNotNullParameter(nameResolver, "nameResolver");
        Intrinsics.checkNotNullParameter(classProto, "classProto");
        Intrinsics.checkNotNullParameter(metadataVersion, "metadataVersion");
        Intrinsics.checkNotNullParameter(sourceElement, "sourceElement");
        this.nameResolver = nameResolver;
        this.classProto = classProto;
        this.metadataVersion = metadataVersion;
        this.sourceElement = sourceElement;
    }

    public final NameResolver getNameResolver() {
        return this.nameResolver;
    }

    public final ClassProto getClassProto() {
        return this.classProto;
    }

    public final MetadataVersion getMetadataVersion() {
        return this.metadataVersion;
    }

    public final SourceElement getSourceElement() {
        return this.sourceElement;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(other instanceof ClassData)) {
            return false;
        }
        // Fields are compared in declaration order, and the first unequal one decides the result.
        if (!Intrinsics.areEqual(this.nameResolver, ((ClassData) other).nameResolver)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.classProto, ((ClassData) other).classProto)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.metadataVersion, ((ClassData) other).metadataVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sourceElement, ((ClassData) other).sourceElement)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain: for field hashes a, b, c, d the result is
        // ((a*31+b)*31+c)*31+d, and int overflow wraps silently. It covers the same four fields
        // that equals compares.
        return (((this.nameResolver.hashCode() * 31 + this.classProto.hashCode()) * 31 + this.metadataVersion.hashCode()) * 31 + this.sourceElement.hashCode());
    }

    @NotNull
    public String toString() {
        // Each field is rendered by its own toString, giving for example
        // ClassData(nameResolver=..., classProto=..., metadataVersion=..., sourceElement=...).
        return "ClassData(nameResolver=" + this.nameResolver + ", classProto=" + this.classProto + ", metadataVersion=" + this.metadataVersion + ", sourceElement=" + this.sourceElement + ")";
    }
}

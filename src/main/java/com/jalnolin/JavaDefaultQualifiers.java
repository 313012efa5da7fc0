/*
 * Groups a nullability qualifier with migration status, a collection of qualifier applicability
 * types and a definitelyNotNull flag in final fields. equals and hashCode both use all three
 * fields. copy and copy$default build new instances with some fields replaced, and the
 * five-argument constructor can derive the flag from the qualifier instead of taking it as given.
 */
package com.jalnolin;

import java.util.Collection;

public final class JavaDefaultQualifiers {
    public final boolean definitelyNotNull;
    public final NullabilityQualifierWithMigrationStatus nullabilityQualifier;
    public final Collection<QualifierApplicability> qualifierApplicabilityTypes;

    public JavaDefaultQualifiers(NullabilityQualifierWithMigrationStatus nullabilityQualifier, Collection<? extends QualifierApplicability> qualifierApplicabilityTypes, boolean definitelyNotNull) {
        Intrinsics.f(nullabilityQualifier, "nullabilityQualifier");
        Intrinsics.f(qualifierApplicabilityTypes, "qualifierApplicabilityTypes");
        this.nullabilityQualifier = nullabilityQualifier;
        // The collection is stored by reference with an unchecked cast and no copy is made here,
        // so later changes the caller makes to it are seen through this object.
        this.qualifierApplicabilityTypes = (Collection<QualifierApplicability>) qualifierApplicabilityTypes;
        this.definitelyNotNull = definitelyNotNull;
    }

    // When (mask & 4) is set, definitelyNotNull is derived from the qualifier instead of the argument
    public JavaDefaultQualifiers(NullabilityQualifierWithMigrationStatus nullabilityQualifier, Collection qualifierApplicabilityTypes, boolean definitelyNotNull, int mask, NoOpHolder marker) {
        // Only bit 4 of mask is read and marker is ignored. With mask 4 and a NOT_NULL qualifier
        // the flag is true whatever the argument; with mask 4 and any other qualifier it is false;
        // with mask 0 the argument is used.
        this(nullabilityQualifier, qualifierApplicabilityTypes, (mask & 4) != 0 ? nullabilityQualifier.getQualifier() == NullabilityQualifier.NOT_NULL : definitelyNotNull);
    }

    /**
     * component1 to component3 return the fields in constructor order, for positional access.
     */
    public final NullabilityQualifierWithMigrationStatus component1() {
        return this.nullabilityQualifier;
    }

    public final Collection<QualifierApplicability> component2() {
        return this.qualifierApplicabilityTypes;
    }

    public final boolean component3() {
        return this.definitelyNotNull;
    }

    public final JavaDefaultQualifiers copy(NullabilityQualifierWithMigrationStatus nullabilityQualifier, Collection<? extends QualifierApplicability> qualifierApplicabilityTypes, boolean definitelyNotNull) {
        Intrinsics.f(nullabilityQualifier, "nullabilityQualifier");
        Intrinsics.f(qualifierApplicabilityTypes, "qualifierApplicabilityTypes");
        return new JavaDefaultQualifiers(nullabilityQualifier, qualifierApplicabilityTypes, definitelyNotNull);
    }

    // Each set bit in flags keeps the corresponding value of source
    public static JavaDefaultQualifiers copy$default(JavaDefaultQualifiers source, NullabilityQualifierWithMigrationStatus nullabilityQualifier, Collection qualifierApplicabilityTypes, boolean definitelyNotNull, int flags, Object unused) {
        // With flags 5, bits 1 and 4 are set, so the result keeps source's qualifier and flag and
        // takes the new applicability types. The last parameter is ignored.
        return source.copy(
                (flags & 1) != 0 ? source.nullabilityQualifier : nullabilityQualifier,
                (flags & 2) != 0 ? source.qualifierApplicabilityTypes : qualifierApplicabilityTypes,
                (flags & 4) != 0 ? source.definitelyNotNull : definitelyNotNull);
    }

    @Override
    public String toString() {
        return "JavaDefaultQualifiers(nullabilityQualifier=" + this.nullabilityQualifier + ", qualifierApplicabilityTypes=" + this.qualifierApplicabilityTypes + ", definitelyNotNull=" + this.definitelyNotNull + ")";
    }

    @Override
    public int hashCode() {
        // Combines the fields as (qualifierHash * 31 + typesHash) * 31 + flag, counting the flag
        // as 1 or 0; hashes 2 and 3 with a true flag give 65 * 31 + 1 = 2016.
        int result = (this.nullabilityQualifier.hashCode() * 31 + this.qualifierApplicabilityTypes.hashCode()) * 31;
        int notNull = this.definitelyNotNull ? 1 : 0;
        return result + notNull;
    }

    @Override
    public boolean equals(Object other) {
        // Checks identity first, then the type, then the three fields in turn; the flag is
        // compared directly as a boolean.
        if (this == other) {
            return true;
        }
        if (!(other instanceof JavaDefaultQualifiers)) {
            return false;
        }
        JavaDefaultQualifiers qualifiers = (JavaDefaultQualifiers) other;
        if (!Intrinsics.a(this.nullabilityQualifier, qualifiers.nullabilityQualifier)) {
            return false;
        }
        if (!Intrinsics.a(this.qualifierApplicabilityTypes, qualifiers.qualifierApplicabilityTypes)) {
            return false;
        }
        return this.definitelyNotNull == qualifiers.definitelyNotNull;
    }
}

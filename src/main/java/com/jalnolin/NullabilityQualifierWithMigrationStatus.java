/*
 * Immutable value pairing an ix2 qualifier with an isForWarningOnly flag, with a copy method, a
 * bitmask-driven copy$default, and equality, hash and string forms built from both fields. The
 * four-argument constructor and copy$default use mask bits to choose which arguments are replaced
 * by defaults or by the receiver's current values.
 */
package com.jalnolin;

public final class NullabilityQualifierWithMigrationStatus
{
    public final ix2 getQualifier()
    {
        ix2 result = this.qualifier;
        return result;
    }

    public final boolean isForWarningOnly()
    {
        return this.isForWarningOnly;
    }

    public NullabilityQualifierWithMigrationStatus(ix2 qualifier, boolean isForWarningOnly)
    {
        super();
        // The qualifier is passed to rr1.f together with its parameter name before being stored;
        // copy does the same.
        rr1.f(qualifier, "qualifier");
        this.qualifier = qualifier;
        this.isForWarningOnly = isForWarningOnly;
    }

    // Default-argument constructor: bit 2 of the mask resets isForWarningOnly to false
    public NullabilityQualifierWithMigrationStatus(ix2 qualifier, boolean isForWarningOnly, int mask, vj0 marker)
    {
        // The marker argument is not read; with mask 2, even a passed true becomes false.
        this(qualifier, (mask & 2) != 0 ? false : isForWarningOnly);
    }

    public final NullabilityQualifierWithMigrationStatus copy(ix2 qualifier, boolean isForWarningOnly)
    {
        rr1.f(qualifier, "qualifier");
        return new NullabilityQualifierWithMigrationStatus(qualifier, isForWarningOnly);
    }

    public static NullabilityQualifierWithMigrationStatus copy$default(NullabilityQualifierWithMigrationStatus receiver, ix2 qualifier, boolean isForWarningOnly, int mask, Object marker) {
        // Bit 1 keeps the receiver's qualifier and bit 2 keeps its flag; mask 3 gives a copy equal
        // to the receiver, and mask 0 uses both arguments as given.
        if ((mask & 1) != 0) {
            qualifier = receiver.qualifier;
        }
        if ((mask & 2) != 0) {
            isForWarningOnly = receiver.isForWarningOnly;
        }
        return receiver.copy(qualifier, isForWarningOnly);
    }

    public String toString() {
        return "NullabilityQualifierWithMigrationStatus(qualifier=" + this.qualifier + ", isForWarningOnly=" + this.isForWarningOnly + ")";
    }

    public int hashCode() {
        // Qualifier hash times 31, plus 1 when the flag is set: a qualifier hash of 10 with the
        // flag true gives 311.
        int result = this.qualifier.hashCode() * 31;
        boolean forWarningOnly = this.isForWarningOnly;
        return result + (forWarningOnly ? 1 : 0);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NullabilityQualifierWithMigrationStatus) {
                NullabilityQualifierWithMigrationStatus status = (NullabilityQualifierWithMigrationStatus)other;
                // Qualifiers are compared with ==, so two instances are equal only when they hold
                // the same qualifier reference and the same flag.
                if (this.qualifier == status.qualifier) {
                    if (this.isForWarningOnly == status.isForWarningOnly) {
                        return true;
                    }

                    return false;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    private final ix2 qualifier;
    private final boolean isForWarningOnly;
}

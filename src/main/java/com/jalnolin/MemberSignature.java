/*
 * Models a member signature as a name plus a descriptor string, with one subclass for fields and
 * one for methods. toString is fixed to describe, which each subclass formats differently: a field
 * gives name, colon, descriptor, while a method joins them directly. Two signatures are equal only
 * when they are the same subclass with equal name and descriptor, and hashCode combines the same
 * two values.
 */
package com.jalnolin;

public abstract class MemberSignature {
    public MemberSignature() {
    }

    /**
     * Takes a NoOpHolder that is ignored and only delegates to the no-argument constructor; both
     * subclasses pass null.
     */
    public MemberSignature(NoOpHolder noOpHolder) {
        this();
    }

    public abstract String describe();

    public abstract String getDesc();

    public abstract String getName();

    @Override
    public final String toString() {
        return describe();
    }

    public static final class FieldSignature extends MemberSignature {
        public final String desc;
        public final String name;

        public FieldSignature(String name, String desc) {
            super(null);
            // Both name and descriptor are checked with Intrinsics.checkNotNullParameter before
            // being stored, which hashCode relies on when calling hashCode on each.
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(desc, "desc");
            this.name = name;
            this.desc = desc;
        }

        /**
         * Returns the same value as getName; getRawDesc likewise mirrors getDesc.
         */
        public final String getRawName() {
            return getName();
        }

        @Override // com.jalnolin.MemberSignature
        public String getName() {
            return this.name;
        }

        public final String getRawDesc() {
            return getDesc();
        }

        @Override // com.jalnolin.MemberSignature
        public String getDesc() {
            return this.desc;
        }

        public String describe() {
            // For example, name "count" and descriptor "I" give "count:I".
            return getName() + ':' + getDesc();
        }

        public boolean equals(Object obj) {
            // Identity short-circuits to true; otherwise type, name and descriptor must all match.
            if (this != obj) {
                if (!(obj instanceof FieldSignature)) {
                    return false;
                }
                FieldSignature fieldSignature = (FieldSignature) obj;
                if (!Intrinsics.areEqual(getName(), fieldSignature.getName())) {
                    return false;
                }
                if (!Intrinsics.areEqual(getDesc(), fieldSignature.getDesc())) {
                    return false;
                }
            }
            return true;
        }

        public int hashCode() {
            // Combines name and descriptor as name hash times 31 plus descriptor hash, consistent
            // with equals.
            return getName().hashCode() * 31 + getDesc().hashCode();
        }
    }

    public static final class MethodSignature extends MemberSignature {
        public final String desc;
        public final String name;

        public MethodSignature(String name, String desc) {
            super(null);
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(desc, "desc");
            this.name = name;
            this.desc = desc;
        }

        @Override // com.jalnolin.MemberSignature
        public String getName() {
            return this.name;
        }

        @Override // com.jalnolin.MemberSignature
        public String getDesc() {
            return this.desc;
        }

        public String describe() {
            // No separator is added; for example, name "size" and descriptor "()I" give "size()I".
            return getName() + getDesc();
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof MethodSignature)) {
                    return false;
                }
                MethodSignature methodSignature = (MethodSignature) obj;
                if (!Intrinsics.areEqual(getName(), methodSignature.getName())) {
                    return false;
                }
                if (!Intrinsics.areEqual(getDesc(), methodSignature.getDesc())) {
                    return false;
                }
            }
            return true;
        }

        public int hashCode() {
            // Same formula as FieldSignature, so a field and a method with equal strings hash
            // alike but are never equal.
            return getName().hashCode() * 31 + getDesc().hashCode();
        }
    }
}

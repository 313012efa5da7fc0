/*
 * Models JVM types as three nested kinds: array types that wrap an element type, object types
 * named by an internal class name, and primitive types. The eight primitive types are built once
 * in the static initializer and handed out by the static accessors. Factory methods only forward
 * to those accessors, so both routes return the very same objects. Every subclass gets its string
 * form from JvmTypeFormatter.
 */
package com.jalnolin;

import org.jetbrains.annotations.NotNull;

/**
 * A semi-structural representation of a type that is used in a JVM
 */
public abstract class JvmType {
    public JvmType() {}

    /**
     * The marker argument is ignored; it only gives subclasses a constructor they call with null.
     */
    public JvmType(ConstructorMarker marker) {
        this();
    }

    @NotNull
    public String
    toString() {
        // Delegates to the shared JvmTypeFormatter instance, so every subclass prints through the
        // same code.
        return JvmTypeFormatter.INSTANCE.format(this);
    }

    /**
     * Represents an array type with a specified concrete element type
     */
    public static final class ArrayType extends JvmType {
        @NotNull
        public final JvmType elementType;

        /**
         * The element type may itself be an ArrayType, so int[][] is an ArrayType of an ArrayType
         * of INT.
         */
        public ArrayType(@NotNull JvmType elementType) {
            super(null);
            Intrinsics.checkNotNullParameter(elementType, "elementType");
            this.elementType = elementType;
        }

        @NotNull
        public final JvmType getElementType() {
            return this.elementType;
        }
    }

    /**
     * Represents a reference type with a specified internal class name
     */
    public static final class ObjectType extends JvmType {
        @NotNull
        public final String internalName;

        /**
         * internalName is stored as given, and its format is not checked here.
         */
        public ObjectType(@NotNull String internalName) {
            super(null);
            Intrinsics.checkNotNullParameter(internalName, "internalName");
            this.internalName = internalName;
        }

        @NotNull
        public final String getInternalName() {
            return this.internalName;
        }
    }

    /**
     * Represents a primitive type of a values in JVM (may be present in IR, and mostly, in types of user data)
     */
    public static final class PrimitiveType extends JvmType {

        @NotNull
        public final PrimitiveKind primitive;

        public PrimitiveType(@NotNull PrimitiveKind primitive) {
            super(null);
            this.primitive = primitive;
        }

        @NotNull
        public final PrimitiveKind getPrimitive() {
            return this.primitive;
        }
    }


    /**
     * Instance-style access to the static accessors, reached through the factory field. Each
     * method returns the same constant as its static twin, so factory.intType() ==
     * JvmType.intType() holds.
     */
    public static final class Factory {
        public Factory() {}

        public Factory(ConstructorMarker marker) {
            this();
        }

        @NotNull
        public final PrimitiveType booleanType() {
            return JvmType.booleanType();
        }

        @NotNull
        public final PrimitiveType byteType() {
            return JvmType.byteType();
        }

        @NotNull
        public final PrimitiveType charType() {
            return JvmType.charType();
        }

        @NotNull
        public final PrimitiveType doubleType() {
            return JvmType.doubleType();
        }

        @NotNull
        public final PrimitiveType floatType() {
            return JvmType.floatType();
        }

        @NotNull
        public final PrimitiveType intType() {
            return JvmType.intType();
        }

        @NotNull
        public final PrimitiveType longType() {
            return JvmType.longType();
        }

        @NotNull
        public final PrimitiveType shortType() {
            return JvmType.shortType();
        }
    }
    /**
     * Each accessor returns the constant built in the static block, never a new instance.
     */
    @NotNull
    public static final PrimitiveType booleanType() {
        return BOOLEAN;
    }
    @NotNull
    public static final PrimitiveType byteType() {
        return BYTE;
    }
    @NotNull
    public static final PrimitiveType charType() {
        return CHAR;
    }
    @NotNull
    public static final PrimitiveType doubleType() {
        return DOUBLE;
    }
    @NotNull
    public static final PrimitiveType floatType() {
        return FLOAT;
    }
    @NotNull
    public static final PrimitiveType intType() {
        return INT;
    }
    @NotNull
    public static final PrimitiveType longType() {
        return LONG;
    }
    @NotNull
    public static final PrimitiveType shortType() {
        return SHORT;
    }

    /**
     * These are final and assigned exactly once in the static block below, so they are non-null
     * once the class is initialized.
     */
    @NotNull
    public static final PrimitiveType BOOLEAN;
    @NotNull
    public static final PrimitiveType CHAR;
    @NotNull
    public static final PrimitiveType BYTE;

    @NotNull
    public static final PrimitiveType SHORT;

    @NotNull
    public static final PrimitiveType INT;

    @NotNull
    public static final PrimitiveType FLOAT;

    @NotNull
    public static final PrimitiveType LONG;

    @NotNull
    public static final PrimitiveType DOUBLE;

    static {
        // Builds one instance per PrimitiveKind; these are the only objects the accessors and
        // Factory methods return.
        BOOLEAN = new PrimitiveType(PrimitiveKind.BOOLEAN);
        CHAR = new PrimitiveType(PrimitiveKind.CHAR);
        BYTE = new PrimitiveType(PrimitiveKind.BYTE);
        SHORT = new PrimitiveType(PrimitiveKind.SHORT);
        INT = new PrimitiveType(PrimitiveKind.INT);
        FLOAT = new PrimitiveType(PrimitiveKind.FLOAT);
        LONG = new PrimitiveType(PrimitiveKind.LONG);
        DOUBLE = new PrimitiveType(PrimitiveKind.DOUBLE);
    }

    /**
     * Static initializers run in textual order, so the constants above already exist when factory
     * is assigned.
     */
    public final static Factory factory = new Factory(null);
}

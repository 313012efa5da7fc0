/*
 * Holds an immutable, serializable line and column pair with value equality. A shared INVALID
 * instance of (-1, -1) is reached through getInvalid or the Companion object. The static block
 * creates Companion before INVALID, and both getters return that single instance.
 */
package com.jalnolin;

import java.io.Serializable;

/**
 * A line/column position; (-1, -1) marks an invalid position.
 */
public final class SourcePosition implements Serializable {

    public final int line;
    public final int column;

    public SourcePosition(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public static final SourcePosition getInvalid() {
        return INVALID;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof SourcePosition)) {
            return false;
        }
        SourcePosition position = (SourcePosition)obj;
        return line == position.line && column == position.column;
    }

    @Override public int hashCode() {
        return line * 31 + column;
    }

    @Override public String toString() {
        return "Position(line=" + line + ", column=" + column + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the no-argument one.
         */
        public Companion(ConstructorMarker marker) {
            this();
        }

        public final SourcePosition getInvalid() {
            return SourcePosition.getInvalid();
        }

    }
    public static final Companion Companion;
    public static final SourcePosition INVALID;
    static {
        Companion = new Companion(null);
        INVALID = new SourcePosition(-1, -1);
    }
}

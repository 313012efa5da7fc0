/*
 * Four finality kinds. Factory.resolve picks one by precedence, sealed over abstract over open,
 * and falls back to FINAL, so resolve(false, true, true) gives ABSTRACT. all() builds a new array
 * on each call.
 */
package com.jalnolin;

public enum Finality
{

    FINAL,
    SEALED,
    OPEN,
    ABSTRACT;

    public static final Factory factory = new Factory();

    Finality() {}

    public static final Finality[] all() {
        return new Finality[] {FINAL, SEALED, OPEN, ABSTRACT};
    }

    public static final class Factory {

        public Factory() {}

        public final Finality resolve(boolean isSealed, boolean isAbstract, boolean isOpen) {
            return isSealed
                    ? SEALED
                    : isAbstract ? ABSTRACT : isOpen ? OPEN : FINAL;
        }
    }
}

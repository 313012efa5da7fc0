/*
 * Supplies an int bit mask through the abstract getBits. AllBits is a singleton whose mask is
 * fixed once when its class loads, and NoBits is a singleton that returns 0. toString gives the
 * subclass's simple name, such as "AllBits".
 */
package com.jalnolin;

public abstract class BitProvider {

    public static final class AllBits extends BitProvider {
        public static final AllBits INSTANCE = new AllBits();

        public static final int MASK;

        static {
            // All bits except the two excluded groups
            BitMasks.Companion companion = BitMasks.Companion;
            int allBits = companion.allBits();
            int excludedBits = companion.excludedBits();
            // Keeps the bits that are set in allBits and clear in both excluded groups. For
            // example, allBits 0b1111 with excluded groups 0b0001 and 0b0100 gives 0b1010.
            MASK = ~(companion.extraExcludedBits() | excludedBits) & allBits;
        }

        @Override
        public int getBits() {
            return MASK;
        }
    }

    public static final class NoBits extends BitProvider {
        public static final NoBits INSTANCE = new NoBits();

        @Override
        public int getBits() {
            return 0;
        }
    }

    public abstract int getBits();

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}

/*
 * Pair of two values with value equality. equals compares both components through
 * ObjectUtils.equals, and hashCode XORs the component hashes, treating null as 0.
 */
package com.jalnolin;

public class Pair2<F, S> {
    public final F first;
    public final S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair2<A, B> of(A a, B b) {
        return new Pair2<>(a, b);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof ignores type arguments, so pairs compare by their contents alone.
        if (!(obj instanceof Pair2)) return false;
        Pair2<?, ?> other = (Pair2<?, ?>) obj;
        return ObjectUtils.equals(other.first, first) && ObjectUtils.equals(
                other.second, second
        );
    }

    @Override
    public int hashCode() {
        // With XOR, Pair2.of(a, b) and Pair2.of(b, a) hash alike, and two nulls give 0.
        return (first   == null ? 0 : first.hashCode())
                ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}

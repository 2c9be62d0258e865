/*
 * A mutable pair of ints compared by value: equals checks both numbers and hashCode combines them
 * with Objects.hash. Pairs therefore work as hash keys, as long as first and second are not
 * changed while the pair is in a hash map or set.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;
import java.util.Objects;

public class IntPair implements Serializable {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntPair intPair = (IntPair) o;

        if (first != intPair.first) return false;
        return second == intPair.second;
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}

/*
 * A filter entry keyed by category, rank and position, with selected and viewType as extra state.
 * Sorting puts the higher rank first and, at equal rank, the higher position first. Equality uses
 * only the three key fields and ignores selected and viewType.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;
import java.util.Objects;

public class SpecialFilterItem implements Serializable, Comparable<SpecialFilterItem> {
    public int categoryId;
    public int rank;
    public int position;
    public boolean selected;
    public int viewType;

    public SpecialFilterItem(int categoryId, int rank, int position) {
        this.categoryId = categoryId;
        this.rank = rank;
        this.position = position;
    }

    @Override
    public int compareTo(SpecialFilterItem o) {
        // For example, rank 2 against rank 1 gives -(2-1) = -1, so the rank-2 item sorts first. At
        // equal ranks, position decides the same way.
        return -((this.rank != o.rank) ? this.rank - o.rank : this.position - o.position);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpecialFilterItem that = (SpecialFilterItem) o;

        if (position != that.position) return false;
        if (categoryId != that.categoryId) return false;
        return rank == that.rank;

    }

    @Override
    public int hashCode() {
        return Objects.hash(position, categoryId, rank);
    }
}

/*
 * A name with an integer rank, compared by its name and rank fields like NamedCount, but with
 * final fields and no toString of its own. compareTo passes the name and then the rank to the
 * helper builder.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A named rank.
 */
public final class NamedRank implements Comparable {
    private final String name;
    private final int rank;

    /**
     * Constructor.
     *
     * @param name The name.
     * @param rank The rank.
     */

    public NamedRank(final String name, final int rank) {
        super();
        this.name = name;
        this.rank = rank;
    }

    /**
     * @return The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return The rank.
     */
    public int getRank() {
        return this.rank;
    }

    @Override
    public int compareTo(final Object o) {
        // The argument is cast to NamedRank, so comparing against any other type throws
        // ClassCastException.
        return new CompareToBuilder()
        .append(this.name, ((NamedRank) o).name)
        .append(this.rank, ((NamedRank) o).rank)
        .toComparison();
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof NamedRank) {
            final NamedRank other = (NamedRank) o;
            // Equality needs names accepted by the helper call and identical ranks; null or any
            // non-NamedRank gives false.
            result =
                    StringUtils.equals(this.name, other.name)
                            && this.rank == other.rank;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

}

/*
 * A name with an integer rank, compared by its name and rank fields like NamedCount, but with
 * final fields and no toString of its own. compareTo passes the name and then the rank to the
 * helper builder.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import a.b.a.b.b_2;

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
        return new a.b.a.b.a.a_2()
        .a(this.name, ((NamedRank) o).name)
        .a(this.rank, ((NamedRank) o).rank)
        .a();
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof NamedRank) {
            final NamedRank other = (NamedRank) o;
            // Equality needs names accepted by the helper call and identical ranks; null or any
            // non-NamedRank gives false.
            result =
                    b_2.a((CharSequence) this.name, other.name)
                            && this.rank == other.rank;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return a.b.a.b.a.c.a(this);
    }

}

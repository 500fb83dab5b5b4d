/*
 * A name with an integer count, compared by its name and count fields. compareTo passes the name
 * and then the count to the helper builder, and equals checks the same two fields. toString
 * renders name(count).
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A name with a count.
 */
public final class NamedCount implements Comparable {
    private String name;
    private int count;

    /**
     * Constructor.
     *
     * @param name The name.
     * @param count The count value.
     */

    public NamedCount(final String name, final int count) {
        super();
        this.name = name;
        this.count = count;
    }

    /**
     * @return The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return The count value.
     */
    public int getCount() {
        return this.count;
    }

    @Override
    public int compareTo(final Object o) {
        // The argument is cast to NamedCount, so comparing against any other type throws
        // ClassCastException.
        return new CompareToBuilder()
        .append(this.name, ((NamedCount) o).name)
        .append(this.count, ((NamedCount) o).count)
        .toComparison();
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof NamedCount) {
            final NamedCount other = (NamedCount) o;
            // Equality needs names accepted by the helper call and identical counts; null or any
            // non-NamedCount gives false.
            result =
                    StringUtils.equals(this.name, other.name)
                            && this.count == other.count;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        // For example, name calls with count 3 gives calls(3), and a null name prints as null(3).
        return this.name + "(" + this.count + ")";
    }
}

/*
 * Stand-in name for commons-lang3 CompareToBuilder: each member hands on to a wrapped
 * org.apache.commons.lang3.builder.CompareToBuilder.
 */
package a.b.a.b.a;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Builds a compareTo result field by field (CompareToBuilder).
 */
public class a_2 {

    private final CompareToBuilder builder = new CompareToBuilder();

    /**
     * Compares two objects, nulls first, unless an earlier field already decided
     * (CompareToBuilder.append(Object, Object)).
     *
     * @param lhs this side's value
     * @param rhs the other side's value
     * @return this builder
     */
    public a_2 a(final Object lhs, final Object rhs) {
        builder.append(lhs, rhs);
        return this;
    }

    /**
     * Compares two ints unless an earlier field already decided (CompareToBuilder.append(int, int)).
     *
     * @param lhs this side's value
     * @param rhs the other side's value
     * @return this builder
     */
    public a_2 a(final int lhs, final int rhs) {
        builder.append(lhs, rhs);
        return this;
    }

    /**
     * Returns the result: negative, zero or positive (CompareToBuilder.toComparison).
     *
     * @return the comparison result
     */
    public int a() {
        return builder.toComparison();
    }
}

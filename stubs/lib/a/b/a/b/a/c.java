/*
 * Stand-in name for commons-lang3 HashCodeBuilder: the member hands on to
 * org.apache.commons.lang3.builder.HashCodeBuilder.
 */
package a.b.a.b.a;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Hash code helper (HashCodeBuilder).
 */
public final class c {

    private c() {
    }

    /**
     * Returns a hash code built by reflection from the object's non-static, non-transient fields
     * (HashCodeBuilder.reflectionHashCode(Object)).
     *
     * @param object the object
     * @return its hash code
     */
    public static int a(final Object object) {
        return HashCodeBuilder.reflectionHashCode(object);
    }
}

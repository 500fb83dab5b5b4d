/*
 * Stand-in name for commons-lang3 StringUtils.join(Iterable, String) with a fixed ", "
 * separator: the member hands on to org.apache.commons.lang3.StringUtils. Its other members that
 * callers use (isEmpty, startsWith) are called on the library class directly.
 */
package lib.util.lang.base;

import java.util.Collection;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the elements with ", " between them (StringUtils.join(Iterable, String)).
     *
     * @param collection the elements, for example numbers 123 and 456 give "123, 456"
     * @return the joined text, or null for a null collection
     */
    public static String join(final Collection collection) {
        return org.apache.commons.lang3.StringUtils.join(collection, ", ");
    }
}

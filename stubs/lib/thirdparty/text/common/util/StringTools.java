/*
 * Stand-in name for commons-lang3 StringUtils.equals and StringUtils.join(Iterable, ","): each
 * member hands on to org.apache.commons.lang3.StringUtils.
 */
package thirdparty.text.common.util;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers.
 */
public final class StringTools {

    private StringTools() {
    }

    /**
     * Null-safe, case-sensitive equality (StringUtils.equals).
     *
     * @param str1 the first text
     * @param str2 the second text
     * @return true when both are null or equal
     */
    public static boolean equals(final String str1, final String str2) {
        return StringUtils.equals(str1, str2);
    }

    /**
     * Joins the elements with "," between them, for SQL IN lists (StringUtils.join(Iterable, ",")).
     *
     * @param collection the elements, for example ids 1, 2 and 3 give "1,2,3"
     * @return the joined text, or null for a null collection
     */
    public static String join(final Collection collection) {
        return StringUtils.join(collection, ",");
    }
}

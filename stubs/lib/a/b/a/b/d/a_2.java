/*
 * Stand-in name for commons-lang3 NumberUtils: each member hands on to
 * org.apache.commons.lang3.math.NumberUtils.
 */
package a.b.a.b.d;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Number parsing helpers (NumberUtils).
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Parses an int, giving the default for null or unparsable text (NumberUtils.toInt).
     *
     * @param str the text
     * @param defaultValue the value for null or bad text
     * @return the number
     */
    public static int a(final String str, final int defaultValue) {
        return NumberUtils.toInt(str, defaultValue);
    }

    /**
     * Parses a long, giving the default for null or unparsable text (NumberUtils.toLong).
     *
     * @param str the text
     * @param defaultValue the value for null or bad text
     * @return the number
     */
    public static long a(final String str, final long defaultValue) {
        return NumberUtils.toLong(str, defaultValue);
    }
}

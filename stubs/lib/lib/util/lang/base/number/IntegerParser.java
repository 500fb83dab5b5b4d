/*
 * Stand-in name for commons-lang3 NumberUtils.toInt(String, int): the member hands on to
 * org.apache.commons.lang3.math.NumberUtils.
 */
package lib.util.lang.base.number;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Number parsing.
 */
public final class IntegerParser {

    private IntegerParser() {
    }

    /**
     * Parses an int, giving the default for null or unparsable text (NumberUtils.toInt).
     *
     * @param str the text
     * @param defaultValue the value for null or bad text
     * @return the number
     */
    public static int toInt(final String str, final int defaultValue) {
        return NumberUtils.toInt(str, defaultValue);
    }
}

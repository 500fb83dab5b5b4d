/*
 * Stand-in name for commons-lang3 NumberUtils.toLong(String): the member hands on to
 * org.apache.commons.lang3.math.NumberUtils.
 */
package shared.util.core.lang.number;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Number parsing.
 */
public final class IntegerParser {

    private IntegerParser() {
    }

    /**
     * Parses a whole number, giving 0 for null or unparsable text (NumberUtils.toLong).
     *
     * @param str the text, for example a contact id path segment
     * @return the number
     */
    public static long parse(final String str) {
        return NumberUtils.toLong(str);
    }
}

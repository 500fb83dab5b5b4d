/*
 * Stand-in name for commons-lang3 ArrayUtils: each member hands on to
 * org.apache.commons.lang3.ArrayUtils.
 */
package a.b.a.b;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Array helpers (ArrayUtils).
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Returns a new array holding the first array's bytes followed by the second's
     * (ArrayUtils.addAll).
     *
     * @param first the leading bytes
     * @param second the trailing bytes
     * @return the joined array
     */
    public static byte[] a(final byte[] first, final byte[] second) {
        return ArrayUtils.addAll(first, second);
    }

    /**
     * Returns the index of the first occurrence of the value, or -1 when absent
     * (ArrayUtils.indexOf).
     *
     * @param array the array to search
     * @param value the value
     * @return its index or -1
     */
    public static int a(final int[] array, final int value) {
        return ArrayUtils.indexOf(array, value);
    }
}

/*
 * Stand-in name for commons-codec StringUtils: the member hands on to
 * org.apache.commons.codec.binary.StringUtils.
 */
package a.b.a.c.a;

import org.apache.commons.codec.binary.StringUtils;

/**
 * Byte and string conversion (codec StringUtils).
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Decodes the bytes in the named charset (StringUtils.newString(byte[], String)).
     *
     * @param bytes the bytes, may be null
     * @param charsetName the charset name
     * @return the text, or null for null bytes
     */
    public static String a(final byte[] bytes, final String charsetName) {
        return StringUtils.newString(bytes, charsetName);
    }
}

/*
 * Stand-in name for commons-codec Base64: the member hands on to
 * org.apache.commons.codec.binary.Base64.
 */
package a.b.a.c.a;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 encoding (Base64).
 */
public final class b {

    private b() {
    }

    /**
     * Encodes the bytes as Base64 on one line, without chunking (Base64.encodeBase64).
     *
     * @param data the bytes
     * @return the Base64 bytes
     */
    public static byte[] a(final byte[] data) {
        return Base64.encodeBase64(data);
    }
}

/*
 * Stand-in name for commons-lang3 SerializationException: it is the library exception under
 * another name (unchecked); a.b.a.b.f throws it in place of the library's own.
 */
package a.b.a.b;

import org.apache.commons.lang3.SerializationException;

/**
 * Thrown when serializing or deserializing fails (SerializationException).
 */
public class d_2 extends SerializationException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception from the library's one.
     *
     * @param cause the library's exception
     */
    public d_2(final SerializationException cause) {
        super(cause.getMessage(), cause.getCause());
    }
}

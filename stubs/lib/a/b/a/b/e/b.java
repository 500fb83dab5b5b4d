/*
 * Stand-in name for commons-lang3 ConcurrentException: it is the library's checked exception under
 * another name; a.b.a.b.e.a_2 throws it in place of the library's own.
 */
package a.b.a.b.e;

import org.apache.commons.lang3.concurrent.ConcurrentException;

/**
 * Thrown when building a lazily built object failed with a checked exception
 * (ConcurrentException).
 */
public class b extends ConcurrentException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception from the library's one.
     *
     * @param cause the library's exception
     */
    public b(final ConcurrentException cause) {
        super(cause.getMessage(), cause.getCause());
    }
}

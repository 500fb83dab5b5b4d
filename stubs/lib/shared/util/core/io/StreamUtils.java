/*
 * Stand-in name for commons-io IOUtils.closeQuietly: the member hands on to
 * org.apache.commons.io.IOUtils.
 */
package shared.util.core.io;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Closes the stream, ignoring null and any IOException (IOUtils.closeQuietly).
     *
     * @param closeable the stream
     */
    public static void close(final Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }
}

/*
 * Stand-in name for commons-io IOUtils: each member hands on to org.apache.commons.io.IOUtils.
 */
package a.b.a.a;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

/**
 * Stream helpers (IOUtils).
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Closes the stream or writer, ignoring null and any IOException (IOUtils.closeQuietly).
     *
     * @param closeable the stream, writer or other closeable
     */
    public static void a(final Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    /**
     * Copies all bytes of the input to the output (IOUtils.copy).
     *
     * @param input the source
     * @param output the target
     * @return the number of bytes copied, or -1 above Integer.MAX_VALUE
     * @throws IOException on a read or write error
     */
    public static int a(final InputStream input, final OutputStream output) throws IOException {
        return IOUtils.copy(input, output);
    }

    /**
     * Reads the whole stream as text in the named encoding (IOUtils.toString(InputStream, String)).
     *
     * @param input the source
     * @param encoding the charset name
     * @return the text
     * @throws IOException on a read error
     */
    public static String a(final InputStream input, final String encoding) throws IOException {
        return IOUtils.toString(input, encoding);
    }

    /**
     * Reads the whole stream as text in the platform charset (IOUtils.toString(InputStream)).
     *
     * @param input the source
     * @return the text
     * @throws IOException on a read error
     */
    public static String b(final InputStream input) throws IOException {
        return IOUtils.toString(input, Charset.defaultCharset());
    }

    /**
     * Writes the text to the stream in the platform charset (IOUtils.write(String, OutputStream)).
     *
     * @param data the text; null writes nothing
     * @param output the target
     * @throws IOException on a write error
     */
    public static void a(final String data, final OutputStream output) throws IOException {
        IOUtils.write(data, output, Charset.defaultCharset());
    }
}

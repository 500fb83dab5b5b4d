/*
 * Stand-in name for commons-lang3 SerializationUtils: each member hands on to
 * org.apache.commons.lang3.SerializationUtils and rethrows its SerializationException as d_2.
 * Both close the stream they are given, as the library does.
 */
package a.b.a.b;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

/**
 * Java serialization helpers (SerializationUtils).
 */
public final class f {

    private f() {
    }

    /**
     * Reads one object from the stream and closes it (SerializationUtils.deserialize).
     *
     * @param input the stream
     * @return the object read
     * @throws d_2 when the stream is null, unreadable or holds an unknown class
     */
    public static Object a(final InputStream input) {
        try { return SerializationUtils.deserialize(input); } catch (SerializationException e) { throw new d_2(e); }
    }

    /**
     * Writes the object to the stream and closes it (SerializationUtils.serialize).
     *
     * @param object the object, may be null
     * @param output the stream
     * @throws d_2 when writing fails
     */
    public static void a(final Serializable object, final OutputStream output) {
        try { SerializationUtils.serialize(object, output); } catch (SerializationException e) { throw new d_2(e); }
    }
}

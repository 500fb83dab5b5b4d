/*
 * Stand-in name for commons-lang3 MutableObject: it is the library class under another name, so
 * getValue/setValue work as well as the short names a()/a(Object). The callback and sync holders
 * named HateoasResponse are this class.
 */
package a.b.a.b.b;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * A mutable holder of one value (MutableObject).
 */
public class b extends MutableObject<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the holder with the given value.
     *
     * @param value the initial value, may be null
     */
    public b(final Object value) {
        super(value);
    }

    /**
     * Returns the value (MutableObject.getValue).
     *
     * @return the value, may be null
     */
    public Object a() {
        return getValue();
    }

    /**
     * Sets the value (MutableObject.setValue).
     *
     * @param value the new value, may be null
     */
    public void a(final Object value) {
        setValue(value);
    }
}

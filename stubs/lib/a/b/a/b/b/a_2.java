/*
 * Stand-in name for commons-lang3 MutableBoolean: it is the library class under another name,
 * with the two members the callers use under their short names.
 */
package a.b.a.b.b;

import org.apache.commons.lang3.mutable.MutableBoolean;

/**
 * A mutable boolean, false when created (MutableBoolean).
 */
public class a_2 extends MutableBoolean {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the holder with the value false.
     */
    public a_2() {
        super();
    }

    /**
     * Returns whether the value is true (MutableBoolean.isTrue).
     *
     * @return the value
     */
    public boolean a() {
        return isTrue();
    }

    /**
     * Sets the value to true (MutableBoolean.setTrue).
     */
    public void b() {
        setTrue();
    }
}

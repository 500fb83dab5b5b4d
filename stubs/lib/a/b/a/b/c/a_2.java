/*
 * Stand-in name for commons-lang3 MutablePair: a pair whose two public fields the callers read and
 * write directly, the left one named a and the right one b. It also serves as the
 * ContactImageResult (a = found flag, b = image stream).
 */
package a.b.a.b.c;

/**
 * A mutable pair of two values (MutablePair; left = a, right = b).
 */
public class a_2 {

    /**
     * The left value.
     */
    public Object a;

    /**
     * The right value.
     */
    public Object b;

    /**
     * Creates the pair.
     *
     * @param left the left value
     * @param right the right value
     */
    public a_2(final Object left, final Object right) {
        this.a = left;
        this.b = right;
    }
}

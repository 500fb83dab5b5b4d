/*
 * Stand-in name for commons-lang3 LazyInitializer: a() hands on to a wrapped
 * org.apache.commons.lang3.concurrent.LazyInitializer, so the object is built once, by the first
 * caller, with the thread safety of the library; subclasses build it in b().
 */
package a.b.a.b.e;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;

/**
 * Builds its object on first use and then always returns that same object (LazyInitializer).
 */
public abstract class a_2 {

    private final LazyInitializer<Object> initializer = new LazyInitializer<Object>() {
        @Override
        protected Object initialize() {
            return b();
        }
    };

    /**
     * Returns the object, building it with b() on the first call only (LazyInitializer.get).
     *
     * @return the object
     * @throws b when building failed with a checked exception
     */
    public final Object a() throws b {
        try { return initializer.get(); } catch (ConcurrentException e) { throw new b(e); }
    }

    /**
     * Builds the object; called once (LazyInitializer.initialize).
     *
     * @return the object
     */
    protected abstract Object b();
}

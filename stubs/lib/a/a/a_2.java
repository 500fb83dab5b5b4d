/*
 * Stand-in name for a logger factory (the role of SLF4J's LoggerFactory): hands out a.a.c
 * loggers that write through android.util.Log.
 */
package a.a;

/**
 * Logger factory.
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Returns a logger for the given class (LoggerFactory.getLogger(Class)).
     *
     * @param clazz the class that logs
     * @return the logger
     */
    public static c a(final Class clazz) {
        return new c(clazz.getSimpleName());
    }
}

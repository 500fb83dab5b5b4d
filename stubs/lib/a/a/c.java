/*
 * Stand-in name for a logger (the role of SLF4J's Logger): each call hands on to android.util.Log
 * under the app's log tag, the message prefixed with the logging class's name.
 */
package a.a;

import android.util.Log;

/**
 * Logger writing to android.util.Log.
 */
public final class c {

    private static final String TAG = "ZWOOSHI-LOG";

    private final String name;

    c(final String name) {
        this.name = name;
    }

    /**
     * Logs a warning (Logger.warn(String)).
     *
     * @param message the message
     */
    public void a(final String message) {
        Log.w(TAG, name + ": " + message);
    }

    /**
     * Logs a warning with its cause (Logger.warn(String, Throwable)).
     *
     * @param message the message
     * @param t the cause
     */
    public void a(final String message, final Throwable t) {
        Log.w(TAG, name + ": " + message, t);
    }

    /**
     * Logs an error with its cause (Logger.error(String, Throwable)).
     *
     * @param message the message
     * @param t the cause
     */
    public void b(final String message, final Throwable t) {
        Log.e(TAG, name + ": " + message, t);
    }
}

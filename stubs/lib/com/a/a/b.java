/*
 * Stand-in for the Facebook SDK's sign-in dialog error (DialogError) under its obfuscated name: a
 * Throwable whose message callers log. The sign-in stand-in e never raises it.
 */
package com.a.a;

/**
 * An error of the sign-in dialog.
 */
public class b extends Throwable {

    /**
     * A dialog error with a message.
     *
     * @param message the message
     */
    public b(final String message) {
        super(message);
    }
}

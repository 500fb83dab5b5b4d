/*
 * Stand-in for the Facebook SDK's sign-in dialog error (DialogError): a
 * Throwable whose message callers log. The sign-in stand-in Facebook never raises it.
 */
package com.facebook.android;

/**
 * An error of the sign-in dialog.
 */
public class DialogError extends Throwable {

    /**
     * A dialog error with a message.
     *
     * @param message the message
     */
    public DialogError(final String message) {
        super(message);
    }
}

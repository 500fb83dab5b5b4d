/*
 * Stand-in for the Facebook SDK's service error (FacebookError): a checked Throwable with a message
 * and an error type such as "OAuthException". Util.parseJson throws it when a Graph answer carries
 * an error.
 */
package com.facebook.android;

/**
 * An error reported by the service.
 */
public class FacebookError extends Throwable {

    private final String errorType;

    /**
     * An error with a message and no type.
     *
     * @param message the message
     */
    public FacebookError(final String message) {
        this(message, null);
    }

    /**
     * An error with a message and a type.
     *
     * @param message the message
     * @param errorType the type the service gave, or null
     */
    public FacebookError(final String message, final String errorType) {
        super(message);
        this.errorType = errorType;
    }

    /**
     * The error type the service gave, e.g. "OAuthException".
     *
     * @return the type, or null if none was given
     */
    public String getErrorType() {
        return errorType;
    }
}

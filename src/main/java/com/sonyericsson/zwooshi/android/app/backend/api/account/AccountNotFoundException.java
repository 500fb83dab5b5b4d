/*
 * Checked exception that AccountHelper throws when no account of the configured type exists;
 * outside callers can create it only with the fixed default message.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.account;

/**
 * Creating an exception if no account was found.
 */
public final class AccountNotFoundException extends Exception {

    /**
     * Creates the exception with a default message.
     */
    public AccountNotFoundException() {
        this("No account was found.");
    }

    private AccountNotFoundException(String string) {
        super(string);
    }
}

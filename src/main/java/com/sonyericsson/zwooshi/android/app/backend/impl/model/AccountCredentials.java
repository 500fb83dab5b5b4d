/*
 * Immutable registration request holding the account name, encrypted token, expiry date and
 * verified flag. The Date is cloned both on the way in and on the way out, so callers cannot
 * change the stored expiry.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import java.util.Date;

public final class AccountCredentials {
    private final String accountName;

    private final String token;
    private final Date expiryDate;
    private final boolean verified;

    public AccountCredentials(final String accountName, final String token, final Date expiryDate,
            final boolean verified) {
        this.accountName = accountName;
        this.token = token;
        // A null expiry date stays null instead of being cloned, and getExpiryDate then returns
        // null.
        this.expiryDate = (expiryDate != null) ? (Date) expiryDate.clone() : null;
        this.verified = verified;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getToken() {
        return this.token;
    }

    public Date getExpiryDate() {
        return (expiryDate != null) ? (Date) expiryDate.clone() : null;
    }

    public boolean isVerified() {
        return verified;
    }
}

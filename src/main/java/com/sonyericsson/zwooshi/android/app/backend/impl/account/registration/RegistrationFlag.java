/*
 * Per-thread Boolean that starts as false on every thread, so RegistrationAuthenticator can unbox
 * inProgress.get() without a null check.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

final class RegistrationFlag extends ThreadLocal {

    @Override
    protected final Boolean initialValue() {
        return false;
    }
}

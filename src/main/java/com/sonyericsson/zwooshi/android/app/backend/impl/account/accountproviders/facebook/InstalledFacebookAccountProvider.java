/*
 * Narrows the Facebook account provider so that login is offered only on devices where the package
 * com.facebook.katana is installed. Picture caching, token lookup and migration are all inherited
 * unchanged. The only added state is the context, kept so the package manager is asked again on
 * every isLoginAvailable call instead of once at construction, which lets the answer change when
 * the package is installed or removed.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

/**
 * A {@link FacebookAccountProvider} that is only ready for login if the official Facebook app is
 * installed.
 */
public final class InstalledFacebookAccountProvider extends FacebookAccountProvider {

    private final Context context;

    /**
     * Constructor.
     * 
     * @param contactSource
     *            The implementation of {@link FacebookContactSource} that will be used to get
     *            source IDs for contacts when trying to look up profile information on Facebook.
     * @param context
     *            The context that is used to look up installed packages and to cache pictures.
     * @param providerInfo
     *            The information about this provider.
     */
    public InstalledFacebookAccountProvider(AccountProviderInfo providerInfo,
            final FacebookContactSource contactSource, Context context) {
        super(providerInfo, contactSource, context);
        // Kept here as well because the superclass field holding the same context is private.
        this.context = context;
    }

    /**
     * Checks whether the Facebook app is installed on this device.
     * 
     * @return <code>true</code> if the Facebook app is installed, otherwise <code>false</code>.
     */
    private boolean isFacebookInstalled() {
        PackageManager pm = context.getPackageManager();

        try {
            String facebookPackage = "com.facebook.katana";
            // Flags 0 asks for no extra package details; an absent package throws
            // NameNotFoundException instead of returning null, and the catch below turns that into
            // false.
            PackageInfo info = pm.getPackageInfo(facebookPackage, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed.
        }

        return false;
    }

    /**
     * @see FacebookAccountProvider#isLoginAvailable()
     */
    @Override
    public final boolean isLoginAvailable() {
        return isFacebookInstalled();
    }

}

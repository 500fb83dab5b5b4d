/*
 * The host's part of AccountManager.addAccount under Robolectric. Robolectric's AccountManager answers
 * addAccount with an empty intent and never asks the app; the platform instead binds the app's
 * authenticator service (action android.accounts.AccountAuthenticator, whose meta-data names the account
 * type) and returns what its addAccount answers. This shadow does that for the app's own account type
 * and leaves every other call to Robolectric's AccountManager. Tests name it in @Config(shadows = …).
 * It also holds the accounts of other apps' authenticators that the device has before the app starts
 * (the app reads the authenticators once, at its start, when no test can reach an AccountManager yet).
 */
package com.sonyericsson.zwooshi.start;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class AuthenticatingAccountManager extends ShadowAccountManager
{
    private static final List<Object[]> deviceAccounts = new ArrayList<Object[]>();

    /**
     * Gives the device, before Host.start boots the app, an account of another app's authenticator
     * with one auth token.
     *
     * @param account the account; its type's authenticator is added too
     * @param authTokenType the token's type
     * @param authToken the token
     */
    public static void addDeviceAccount(Account account, String authTokenType, String authToken)
    {
        deviceAccounts.add(new Object[] { account, authTokenType, authToken });
    }

    /** Forgets the device accounts; a test that added some calls this when it ends (@After). */
    public static void forgetDeviceAccounts()
    {
        deviceAccounts.clear();
    }

    @Implementation
    @Override
    protected void __constructor__(Context context, IAccountManager service)
    {
        super.__constructor__(context, service);
        for (Object[] device : deviceAccounts)
        {
            Account account = (Account) device[0];
            addAuthenticator(account.type);
            addAccount(account);
            setAuthToken(account, (String) device[1], (String) device[2]);
        }
    }

    /** {@inheritDoc} Asks the app's authenticator when the type is the one its manifest declares. */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
        String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
        AccountManagerCallback<Bundle> callback, Handler handler)
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA);
        if (info == null || !accountType.equals(declaredType(app, info)))
        {
            return super.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity,
                callback, handler);
        }
        // The platform's account service holds this permission; here the call comes from the app's process.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        final Bundle[] answer = new Bundle[1];
        try
        {
            // Created as the platform would, on the calling (binder) thread: Robolectric's service
            // controller insists on the main thread, which waits for this background call.
            Service service = (Service) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, app);
            service.onCreate();
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
            authenticator.addAccount(new IAccountAuthenticatorResponse.Stub()
            {
                @Override
                public void onResult(Bundle value)
                {
                    if (answer[0] == null)
                    {
                        answer[0] = value;
                    }
                }

                @Override
                public void onRequestContinued()
                {
                }

                @Override
                public void onError(int errorCode, String errorMessage)
                {
                    answer[0] = new Bundle();
                    answer[0].putInt(AccountManager.KEY_ERROR_CODE, errorCode);
                    answer[0].putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
                }
            }, accountType, authTokenType, requiredFeatures, addAccountOptions == null ? new Bundle() : addAccountOptions);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("authenticator: " + e, e);
        }
        Intent intent = answer[0] == null ? null : (Intent) answer[0].getParcelable(AccountManager.KEY_INTENT);
        if (activity != null && intent != null)
        {
            activity.startActivity(intent);
        }
        final Bundle result = answer[0];
        return new AccountManagerFuture<Bundle>()
        {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning)
            {
                return false;
            }

            @Override
            public boolean isCancelled()
            {
                return false;
            }

            @Override
            public boolean isDone()
            {
                return true;
            }

            @Override
            public Bundle getResult()
            {
                return result;
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit)
            {
                return result;
            }
        };
    }

    private static String declaredType(Application app, ResolveInfo info)
    {
        try
        {
            XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(app.getPackageManager(),
                AccountManager.AUTHENTICATOR_META_DATA_NAME);
            while (xml != null && xml.next() != XmlResourceParser.START_TAG)
            {
                // skip to the account-authenticator element
            }
            return xml == null ? null
                : xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
        }
        catch (Exception e)
        {
            return null;
        }
    }
}

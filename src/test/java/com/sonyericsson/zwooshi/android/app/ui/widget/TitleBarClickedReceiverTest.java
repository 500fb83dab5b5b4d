/*
 * The widget's settings icon: a tap on it reaches TitleBarClickedReceiver, which opens the
 * add-account flow (the app's authenticator → the sign-in list) with no account, the about screen where
 * sign-in isn't offered, and the settings screen once an account exists.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountSettingsActivity;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AboutActivity;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountLoginActivity;
import com.sonyericsson.zwooshi.start.AuthenticatingAccountManager;
import com.sonyericsson.zwooshi.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = AuthenticatingAccountManager.class)
public class TitleBarClickedReceiverTest
{
    @Test
    public void settingsIconOpensSignInAboutOrSettingsByStatus()
    {
        Host host = Host.start();
        host.runUntilIdle();
        int widget = host.addWidgets()[0];
        host.runUntilIdle();

        // With no account and the SIM left in its default state, the tap goes to the sign-in list.
        assertEquals(AccountLoginActivity.class.getName(), tapSettings(host, widget));

        // A ready SIM with this operator code is a case where sign-in isn't offered, so the same
        // tap now opens the about screen.
        TelephonyManager telephony = (TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46001");
        assertEquals(AboutActivity.class.getName(), tapSettings(host, widget));

        // The SIM set above stays ready, so an account of the app's type takes precedence and the
        // tap opens settings.
        shadowOf(AccountManager.get(host.app()))
            .addAccount(new Account("me", "com.sonyericsson.androidapp.smart.federated.account"));
        assertEquals(AccountSettingsActivity.class.getName(), tapSettings(host, widget));
    }

    private static String tapSettings(Host host, int widget)
    {
        shadowOf(AppWidgetManager.getInstance(host.app())).getViewFor(widget).findViewById(R.id.settings_icon)
            .performClick();
        // Delivers the click's broadcast to the receiver and lets it start its activity before the
        // started-activity queue is read.
        host.runUntilIdle();
        Intent started = shadowOf(host.app()).getNextStartedActivity();
        // With no started activity this returns "null", and an intent without a component returns
        // its own text, so a failed assertion shows what did start.
        return started == null || started.getComponent() == null ? String.valueOf(started)
            : started.getComponent().getClassName();
    }
}

/*
 * The host's part of the device under Robolectric, shared by the start and the tests: starts the backend
 * replacement, installs the device's contacts, call-log and SMS stand-ins with a phone data file, grants the
 * manifest's permissions as an install would, boots the application from the manifest, adds the home-screen
 * widgets, and runs the device's pending work (started services, broadcasts, due alarms, requested syncs,
 * background tasks and loopers) until idle. Nothing here does the app's own work.
 */
package com.sonyericsson.zwooshi.start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.zwooshi.android.app.backend.api.CrashReporter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemClock;

import standin.device.PhoneStandIn;
import standin.server.BackendServer;

public final class Host
{
    /** The contacts authority whose syncs the app's sync adapter serves. */
    public static final String SYNC_AUTHORITY = "com.android.contacts";
    /** The widget receivers, 1-, 2- and 4-row, as the manifest names them. */
    public static final String[] WIDGETS = {
        "com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetOneRow",
        "com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetTwoRows",
        "com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetFourRows" };
    /** How far the clock may be run ahead to reach delayed work in one {@link #runUntilIdle()}. */
    private static final long HORIZON_MS = 60000L;

    /** The platform's last-resort handler, which the app's crash reporter hands on to: the crash is logged. */
    private static final Thread.UncaughtExceptionHandler PLATFORM_CRASH_HANDLER = (thread, e) -> {
        System.err.println("Host: uncaught exception in thread " + thread.getName());
        e.printStackTrace();
    };
    private static final AtomicInteger inFlight = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private final Application app;
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private final Map<Account, Integer> syncsDone = new HashMap<Account, Integer>();
    private final Map<Integer, String> widgets = new LinkedHashMap<Integer, String>();
    private PhoneStandIn phone;
    private int startId;

    private Host(Application app, PhoneStandIn phone)
    {
        this.app = app;
        this.phone = phone;
    }

    /**
     * Starts the backend replacement (emptied for this run), installs the phone stand-ins with the data file (the system property
     * {@code phone.data}, else the bundled {@code phone.json}), boots the application and grants its
     * permissions. The test class must load the application lazily.
     *
     * @return the host of the booted app
     */
    public static Host start()
    {
        String data = System.getProperty("phone.data");
        return start(data == null || data.isEmpty() ? null : data);
    }

    /**
     * As {@link #start()}, with the phone data file given.
     *
     * @param phoneData a path, or null for the bundled {@code phone.json}
     * @return the host of the booted app
     */
    public static Host start(String phoneData)
    {
        BackendServer.startOnce();
        BackendServer.reset();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current == null || current instanceof CrashReporter)
        {
            // the platform's handler, not the one an earlier boot's app left
            Thread.setDefaultUncaughtExceptionHandler(PLATFORM_CRASH_HANDLER);
        }
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            inFlight.incrementAndGet();
            pool.execute(() -> {
                try
                {
                    task.run();
                }
                finally
                {
                    inFlight.decrementAndGet();
                }
            });
        });
        PhoneStandIn phone;
        try (InputStream in = phoneData == null
            ? Host.class.getClassLoader().getResourceAsStream("phone.json") : new FileInputStream(phoneData))
        {
            phone = PhoneStandIn.install(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("phone data: " + e, e);
        }
        Application app = RuntimeEnvironment.getApplication();
        try
        {
            String[] wanted = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (wanted != null)
            {
                shadowOf(app).grantPermissions(wanted);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        return new Host(app, phone);
    }

    /** @return the booted application */
    public Application app()
    {
        return app;
    }

    /** @return the phone stand-in installed for this run */
    public PhoneStandIn phone()
    {
        return phone;
    }

    /**
     * Adds one widget of each size as a launcher would: a new id bound to the receiver, its initial layout
     * inflated, and the update broadcast's onUpdate.
     *
     * @return the widget ids, 1-, 2- and 4-row
     */
    public int[] addWidgets()
    {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = new int[WIDGETS.length];
        for (int i = 0; i < WIDGETS.length; i++)
        {
            try
            {
                @SuppressWarnings("unchecked")
                Class<? extends android.appwidget.AppWidgetProvider> receiver =
                    (Class<? extends android.appwidget.AppWidgetProvider>) Class.forName(WIDGETS[i]);
                AppWidgetProviderInfo info = new AppWidgetProviderInfo();
                info.provider = new ComponentName(app, receiver);
                info.initialLayout = initialLayout(WIDGETS[i]);
                ids[i] = manager.createWidget(receiver, info.initialLayout);
                manager.putWidgetInfo(ids[i], info);
                widgets.put(ids[i], receiver.getSimpleName());
            }
            catch (Exception e)
            {
                throw new IllegalStateException("widget " + WIDGETS[i] + ": " + e, e);
            }
        }
        return ids;
    }

    private int initialLayout(String receiver) throws Exception
    {
        ActivityInfo info = app.getPackageManager()
            .getReceiverInfo(new ComponentName(app, receiver), PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlResourceParser.START_TAG)
        {
            // skip to the appwidget-provider element
        }
        return xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
    }

    /**
     * Runs the device's pending work until nothing is left: main and background loopers (the clock run ahead
     * to delayed messages within a minute), background tasks, started services, alarms that are due, and the
     * syncs that ContentResolver.requestSync asked for, through the app's sync adapter.
     */
    public void runUntilIdle()
    {
        runUntilIdle(HORIZON_MS);
    }

    /**
     * As {@link #runUntilIdle()}, with the clock run ahead at most the given time (work due later stays pending).
     *
     * @param horizonMs how far the clock may be run ahead, in milliseconds
     */
    public void runUntilIdle(long horizonMs)
    {
        long limit = SystemClock.uptimeMillis() + horizonMs;
        for (int round = 0; round < 500; round++)
        {
            boolean worked = idleLoopers();
            worked |= runStartedServices();
            worked |= fireDueAlarms();
            worked |= runRequestedSyncs();
            if (!worked)
            {
                Duration next = nextDelayedTask();
                if (next == null || SystemClock.uptimeMillis() + next.toMillis() > limit)
                {
                    return;
                }
                ShadowSystemClock.advanceBy(next.isZero() ? Duration.ofMillis(1) : next);
            }
        }
    }

    private boolean idleLoopers()
    {
        boolean worked = false;
        for (int i = 0; i < 100; i++)
        {
            boolean busy = false;
            for (Looper looper : new ArrayList<Looper>(ShadowLooper.getAllLoopers()))
            {
                ShadowPausedLooper shadow = (ShadowPausedLooper) shadowOf(looper);
                if (looper.getThread().isAlive() && !shadow.isIdle())
                {
                    try
                    {
                        shadow.idle();
                        busy = true;
                    }
                    catch (IllegalStateException quit)
                    {
                        // a looper of an earlier test, quit by Robolectric's reset
                    }
                }
            }
            while (inFlight.get() > 0)
            {
                busy = true;
                sleep();
            }
            if (!busy)
            {
                return worked;
            }
            worked = true;
        }
        return worked;
    }

    private Duration nextDelayedTask()
    {
        Duration best = null;
        for (Looper looper : ShadowLooper.getAllLoopers())
        {
            ShadowPausedLooper shadow = (ShadowPausedLooper) shadowOf(looper);
            if (!looper.getThread().isAlive())
            {
                continue;
            }
            Duration at;
            try
            {
                at = shadow.getNextScheduledTaskTime();
            }
            catch (IllegalStateException quitting)
            {
                continue; // a looper that has quit while its thread still ends
            }
            if (at.isZero())
            {
                continue;
            }
            Duration wait = at.minusMillis(SystemClock.uptimeMillis());
            if (wait.isNegative())
            {
                wait = Duration.ZERO;
            }
            if (best == null || wait.compareTo(best) < 0)
            {
                best = wait;
            }
        }
        return best;
    }

    private boolean runStartedServices()
    {
        boolean worked = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null)
        {
            ResolveInfo stopped = app.getPackageManager().resolveService(intent, 0);
            if (stopped != null)
            {
                destroy(serviceClass(stopped));
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            worked = true;
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null)
            {
                System.err.println("Host: no service answers " + intent);
                continue;
            }
            service(serviceClass(info), intent).onStartCommand(intent, 0, ++startId);
        }
        for (Map.Entry<Class<?>, Service> each : new ArrayList<Map.Entry<Class<?>, Service>>(services.entrySet()))
        {
            ShadowService shadow = shadowOf(each.getValue());
            if (shadow.isStoppedBySelf())
            {
                destroy(each.getKey());
            }
        }
        return worked;
    }

    private Class<?> serviceClass(ResolveInfo info)
    {
        try
        {
            return Class.forName(info.serviceInfo.name);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Service service(Class<?> type, Intent intent)
    {
        Service service = services.get(type);
        if (service == null)
        {
            service = (Service) Robolectric.buildService((Class) type, intent).create().get();
            services.put(type, service);
        }
        return service;
    }

    private void destroy(Class<?> type)
    {
        Service service = services.remove(type);
        if (service != null)
        {
            service.onDestroy();
        }
    }

    private boolean fireDueAlarms()
    {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        boolean worked = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            boolean elapsed = alarm.getType() == AlarmManager.ELAPSED_REALTIME
                || alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP;
            long now = elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
            if (alarm.getTriggerAtMs() <= now)
            {
                alarms.fireAlarm(alarm);
                worked = true;
            }
        }
        return worked;
    }

    private boolean runRequestedSyncs()
    {
        boolean worked = false;
        for (Account account : AccountManager.get(app).getAccounts())
        {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, SYNC_AUTHORITY, false);
            Integer done = syncsDone.get(account);
            if (status != null && status.syncRequests > (done == null ? 0 : done))
            {
                syncsDone.put(account, status.syncRequests);
                sync(account, status.syncExtras == null ? new Bundle() : status.syncExtras);
                worked = true;
            }
        }
        return worked;
    }

    /**
     * Sends the broadcast the platform's account service sends when an account is added or removed
     * (Robolectric's AccountManager sends none), as a system broadcast to the app's receivers.
     */
    public void accountsChanged()
    {
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
    }

    /**
     * Runs one sync as the platform's sync manager would: binds the app's sync adapter service and starts
     * the sync through its binder, then waits until the adapter reports it finished.
     *
     * @param account the account to sync
     * @param extras the request's extras
     * @return the sync's result
     */
    public SyncResult sync(Account account, Bundle extras)
    {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        if (info == null)
        {
            throw new IllegalStateException("no sync adapter service in the manifest");
        }
        Service service = service(serviceClass(info), bind);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(bind));
        final CountDownLatch finished = new CountDownLatch(1);
        final SyncResult[] result = new SyncResult[1];
        try
        {
            // the sync manager calls as the system; the adapter ignores any other caller
            int caller = android.os.Binder.getCallingUid();
            ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
            adapter.startSync(new ISyncContext.Stub()
            {
                @Override
                public void sendHeartbeat()
                {
                }

                @Override
                public void onFinished(SyncResult syncResult)
                {
                    result[0] = syncResult;
                    finished.countDown();
                }
            }, SYNC_AUTHORITY, account, extras);
            ShadowBinder.setCallingUid(caller);
            while (!finished.await(20, TimeUnit.MILLISECONDS))
            {
                ShadowLooper.idleMainLooper();
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("sync: " + e, e);
        }
        return result[0];
    }

    /**
     * Tells what each widget shows, slot by slot: the name and the photo of each contact slot that shows, and
     * the message of an overlay that shows.
     *
     * @return one block of lines a widget
     */
    public String describeWidgets()
    {
        StringBuilder out = new StringBuilder();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        for (Map.Entry<Integer, String> widget : widgets.entrySet())
        {
            View root = manager.getViewFor(widget.getKey());
            out.append(widget.getValue()).append(" (widget ").append(widget.getKey()).append(")\n");
            View overlay = root.findViewById(id("overlay_block"));
            if (overlay != null && overlay.getVisibility() == View.VISIBLE)
            {
                TextView message = (TextView) root.findViewById(id("overlay_message"));
                out.append("  overlay: ").append(message == null ? "" : message.getText()).append('\n');
            }
            for (int slot = 1; slot <= 12; slot++)
            {
                View filled = root.findViewById(id("overlay_contact_" + slot));
                if (filled == null || !shows(filled))
                {
                    continue;
                }
                TextView name = (TextView) root.findViewById(id("name_contact_" + slot));
                ImageView photo = (ImageView) root.findViewById(id("img_contact_" + slot));
                out.append("  slot ").append(slot).append(": ")
                    .append(shows(name) ? name.getText() : "(name hidden)")
                    .append("  photo ").append(photoOf(photo)).append('\n');
            }
        }
        return out.toString();
    }

    private static boolean shows(View view)
    {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
        {
            if (v.getVisibility() != View.VISIBLE)
            {
                return false;
            }
        }
        return true;
    }

    private static String photoOf(ImageView photo)
    {
        try
        {
            Field uri = ImageView.class.getDeclaredField("mUri");
            uri.setAccessible(true);
            Object value = uri.get(photo);
            if (value != null)
            {
                return value.toString();
            }
            Field resource = ImageView.class.getDeclaredField("mResource");
            resource.setAccessible(true);
            int id = resource.getInt(photo);
            return id == 0 ? "-" : "@" + photo.getResources().getResourceEntryName(id);
        }
        catch (ReflectiveOperationException e)
        {
            return "?";
        }
    }

    private int id(String name)
    {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void sleep()
    {
        try
        {
            Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}

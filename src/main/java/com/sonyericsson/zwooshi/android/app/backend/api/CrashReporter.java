/*
 * Acts as the process-wide uncaught exception handler. When an account exists and a network
 * connection is active or being set up, it posts the crash's date, message and stack traces as
 * JSON to the configured URL. It then always hands the crash to the handler that was the default
 * when it was constructed. Any error while reporting is logged and swallowed, so the chained
 * handler still runs.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.impl.http.client.ZwooshiClientFactory;
import com.sonyericsson.zwooshi.android.hateoasclient.Link;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Date;

import org.json.JSONObject;
import org.apache.commons.io.IOUtils;

/**
 * Exception handler to report any uncaught exception.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final String reportUrl;
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The constructor.
     *
     * @param context A context
     * @param reportUrl The URL to report to
     */
    public CrashReporter(Context context, String reportUrl) {
        this.reportUrl = reportUrl;
        this.context = context;
        // Captured at construction, so the reporter must be built before it is installed as the
        // default; otherwise it would chain to itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            AccountHelper helper = new AccountHelper(this.context);

            // If there is no active network info, the resulting exception is caught below and only
            // the report is skipped.
            if (helper.hasAccount() && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo().isConnectedOrConnecting()) {
                ZwooshiClientFactory factory = new ZwooshiClientFactory(context, null);
                LinkClient client = factory.createClient("");

                StringBuilder dataBuilder = new StringBuilder();

                StringWriter basicWriter = new StringWriter();
                PrintWriter stackWriter = new PrintWriter(basicWriter);

                throwable.printStackTrace(stackWriter);
                // printStackTrace already writes the whole "Caused by" chain, so the causes are
                // not appended again.
                dataBuilder.append(basicWriter.toString());
                IOUtils.closeQuietly(stackWriter);

                JSONObject postObject = new JSONObject();
                postObject.put("date", DateFormats.getIsoFormat().format(new Date()));
                // org.json removes the key when the value is null, so a throwable without a
                // message produces no message field.
                postObject.put("message", throwable.getMessage());
                postObject.put("stacktrace", dataBuilder.toString());

                Link reportLink = new Link(URI.create(reportUrl), "");
                client.post(reportLink, postObject);
            }
        } catch (Throwable ex) {
            Log.e("ZWOOSHI-LOG", "Error when reporting exception.", ex);
        }
        // Runs whether or not reporting succeeded, so normal crash handling always follows.
        defaultHandler.uncaughtException(thread, throwable);
    }
}

/*
 * Host stand-in, part of the device stand-in (not app code): the base of the phone's own content providers,
 * which Robolectric does not have. A provider answers with real SQL on the stand-in's SQLite tables, taking the
 * caller's projection, selection, arguments and sort order as given. It is registered before the application
 * boots, so it attaches itself to the booted application the first time it is used, and it tells observers
 * of its writes as the platform's provider does.
 */
package standin.device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * A phone provider over the stand-in's database.
 */
abstract class StandInProvider extends ContentProvider
{
    final PhoneStandIn phone;
    private final String authority;
    private final Uri[] changeUris;
    private boolean pending;
    private boolean pendingUpload;

    StandInProvider(PhoneStandIn phone, String authority, Uri... changeUris)
    {
        this.phone = phone;
        this.authority = authority;
        this.changeUris = changeUris;
    }

    /** Nothing to set up: the database is the stand-in's. */
    @Override
    public boolean onCreate()
    {
        return true;
    }

    /**
     * Attaches the provider to the booted application on first use, as the platform does when it starts it.
     *
     * @return the application
     */
    final synchronized Context context()
    {
        if (getContext() == null)
        {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            info.exported = true;
            attachInfo(RuntimeEnvironment.getApplication(), info);
        }
        return getContext();
    }

    /** Attached first, since file opening goes through the provider's binder side, which checks the caller. */
    @Override
    public IContentProvider getIContentProvider()
    {
        context();
        return super.getIContentProvider();
    }

    /**
     * Runs {@code SELECT projection FROM from WHERE (where) AND (selection) ORDER BY sort}.
     *
     * @param uri the URI asked, which the cursor watches
     * @param from a table or view
     * @param where the URI's own condition, or null
     * @param whereArg the value of the one parameter in {@code where}, or null
     * @param projection the caller's columns, or null for all
     * @param selection the caller's condition, or null
     * @param selectionArgs the caller's parameters
     * @param sort the caller's order, or null
     * @return the rows
     */
    final Cursor select(Uri uri, String from, String where, Object whereArg, String[] projection, String selection,
        String[] selectionArgs, String sort)
    {
        List<String> args = new ArrayList<String>();
        if (whereArg != null)
        {
            args.add(whereArg.toString());
        }
        if (selectionArgs != null)
        {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + from
            + where(where, selection) + (sort == null || sort.isEmpty() ? "" : " ORDER BY " + sort);
        Cursor cursor = phone.db.rawQuery(sql, args.toArray(new String[args.size()]));
        cursor.setNotificationUri(context().getContentResolver(), uri);
        return cursor;
    }

    /**
     * @param where the URI's own condition, or null
     * @param selection the caller's condition, or null
     * @return the WHERE clause joining both, or an empty string
     */
    static String where(String where, String selection)
    {
        boolean own = where != null;
        boolean asked = selection != null && !selection.trim().isEmpty();
        if (!own && !asked)
        {
            return "";
        }
        return " WHERE " + (own && asked ? "(" + where + ") AND (" + selection + ")" : own ? where : selection);
    }

    /**
     * Tells the observers of this provider's URIs of a write; inside a batch, once when the batch ends.
     *
     * @param upload whether the change is the user's, to be uploaded by sync adapters (not a sync adapter's)
     */
    final void changed(boolean upload)
    {
        synchronized (this)
        {
            if (phone.db.inTransaction())
            {
                pending = true;
                pendingUpload |= upload;
                return;
            }
        }
        ContentResolver resolver = context().getContentResolver();
        for (Uri uri : changeUris)
        {
            resolver.notifyChange(uri, null, upload ? ContentResolver.NOTIFY_SYNC_TO_NETWORK : 0);
        }
    }

    /** Tells the observers of the writes a batch held back, if any. */
    final void changedInBatch()
    {
        boolean upload;
        synchronized (this)
        {
            if (!pending)
            {
                return;
            }
            upload = pendingUpload;
            pending = false;
            pendingUpload = false;
        }
        changed(upload);
    }

    /** No types. */
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    /** Read only. */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("the stand-in does not write " + uri);
    }

    /** Read only. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("the stand-in does not write " + uri);
    }

    /** Read only. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("the stand-in does not write " + uri);
    }
}

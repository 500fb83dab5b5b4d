/*
 * Host stand-in, part of the device stand-in (not app code): the phone's call log (authority call_log, URIs
 * calls and calls/#) or its SMS store (authority sms, URIs content://sms, sms/inbox, sms/sent and sms/#), read
 * only, over one table of the stand-in's database. The phone itself writes them (PhoneStandIn.addCall, addSms).
 */
package standin.device;

import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * The call log or the SMS store.
 */
final class MessageLogStandIn extends StandInProvider
{
    private final String table;
    private final String base;
    private final String[][] folders;

    /**
     * @param phone the stand-in
     * @param authority the provider's authority
     * @param base the path before the table's URIs ("calls"), or "" when they start at the authority
     * @param table the table
     * @param folders pairs of a folder path and the message type it holds
     * @param changed the URI its observers watch
     */
    MessageLogStandIn(PhoneStandIn phone, String authority, String base, String table, String[][] folders, Uri changed)
    {
        super(phone, authority, changed);
        this.table = table;
        this.base = base;
        this.folders = folders;
    }

    /** Answers the table, a folder of it or one row, with the caller's projection, selection and order. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> path = uri.getPathSegments();
        if (!base.isEmpty())
        {
            if (path.isEmpty() || !base.equals(path.get(0)))
            {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            path = path.subList(1, path.size());
        }
        if (path.isEmpty())
        {
            return select(uri, table, null, null, projection, selection, selectionArgs, sortOrder);
        }
        for (String[] folder : folders)
        {
            if (path.size() == 1 && folder[0].equals(path.get(0)))
            {
                return select(uri, table, "type = ?", folder[1], projection, selection, selectionArgs, sortOrder);
            }
        }
        if (path.size() == 1 && path.get(0).matches("\\d+"))
        {
            return select(uri, table, "_id = ?", path.get(0), projection, selection, selectionArgs, sortOrder);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}

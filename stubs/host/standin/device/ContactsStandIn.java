/*
 * Host stand-in, part of the device stand-in (not app code): the phone's contacts provider (authority
 * com.android.contacts) over the stand-in's SQLite tables, kept as the platform keeps them. Raw contacts hold
 * data rows; each raw contact is in one contact (aggregate) whose name, starred flag, photo, phone flag and
 * lookup key are worked out again after every write. A new raw contact gets a contact of its own; only an
 * aggregation exception joins (keep together: the later raw contact joins the earlier one's contact) or splits
 * (keep separate) raw contacts. Writes mark raw contacts dirty unless the URI says caller_is_syncadapter=true;
 * a raw contact of an account deleted by the user is only marked deleted. applyBatch runs in one transaction.
 * A write is told to the observers of content://com.android.contacts and of its contacts URI, both: the
 * platform tells every observer under the authority, Robolectric only those of the URI told or above it.
 *
 * Answers: contacts, contacts/#, contacts/#/data, contacts/#/photo, contacts/#/display_photo (a file, through
 * openFile), the same under contacts/lookup/KEY and contacts/lookup/KEY/#; phone_lookup/NUMBER (digits
 * compared, the last seven when the number has seven or more); raw_contacts, raw_contacts/#,
 * raw_contacts/#/data, raw_contacts/#/entity; data, data/#; aggregation_exceptions.
 */
package standin.device;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts provider.
 */
final class ContactsStandIn extends StandInProvider
{
    static final String NAME = "vnd.android.cursor.item/name";
    static final String PHONE = "vnd.android.cursor.item/phone_v2";
    static final String EMAIL = "vnd.android.cursor.item/email_v2";
    static final String PHOTO = "vnd.android.cursor.item/photo";
    /** The kinds of data a raw contact's display name may come from, best first, with the platform's ranks. */
    private static final Object[][] NAME_SOURCES = { { NAME, 40 }, { PHONE, 20 }, { EMAIL, 10 } };
    /** Structured name from its parts: prefix, given, middle, family, suffix. */
    private static final String FULL_NAME = "nullif(trim(ifnull(nullif(data4, '') || ' ', '') || ifnull(nullif(data2, '') "
        + "|| ' ', '') || ifnull(nullif(data5, '') || ' ', '') || ifnull(nullif(data3, '') || ' ', '') || ifnull(data6, '')), '')";
    private static final String CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI.toString();

    ContactsStandIn(PhoneStandIn phone)
    {
        super(phone, ContactsContract.AUTHORITY, ContactsContract.AUTHORITY_URI, ContactsContract.Contacts.CONTENT_URI);
    }

    /** Answers the URIs above with the caller's projection, selection, arguments and order. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        String id = path.size() > 1 ? path.get(1) : null;
        String rest = path.size() > 2 ? path.get(2) : "";
        switch (first)
        {
            case "contacts":
                Object[] contact = contactPath(uri);
                switch ((String) contact[1])
                {
                    case "":
                        return select(uri, "contacts", contact[0] == null ? null : "_id = ?", contact[0], projection,
                            selection, selectionArgs, sortOrder);
                    case "data":
                        return select(uri, "view_data", "contact_id = ?", contact[0], projection, selection,
                            selectionArgs, sortOrder);
                    case "photo":
                        return select(uri, "view_data", "_id = (SELECT photo_id FROM contacts WHERE _id = ?)",
                            contact[0], projection, selection, selectionArgs, sortOrder);
                    default:
                        break;
                }
                break;
            case "phone_lookup":
                String digits = id == null ? "" : id.replaceAll("\\D", "");
                return digits.length() >= 7
                    ? select(uri, "view_phone_lookup", "min_match = ?", digits.substring(digits.length() - 7),
                        projection, selection, selectionArgs, sortOrder)
                    : select(uri, "view_phone_lookup", "normalized_number = ?", digits, projection, selection,
                        selectionArgs, sortOrder);
            case "raw_contacts":
                if (id == null)
                {
                    return select(uri, "raw_contacts", null, null, projection, selection, selectionArgs, sortOrder);
                }
                switch (rest)
                {
                    case "":
                        return select(uri, "raw_contacts", "_id = ?", Long.valueOf(id), projection, selection,
                            selectionArgs, sortOrder);
                    case "data":
                        return select(uri, "view_data", "raw_contact_id = ?", Long.valueOf(id), projection, selection,
                            selectionArgs, sortOrder);
                    case "entity":
                        return select(uri, "view_entities", "_id = ?", Long.valueOf(id), projection, selection,
                            selectionArgs, sortOrder);
                    default:
                        break;
                }
                break;
            case "data":
                return select(uri, "view_data", id == null ? null : "_id = ?", id == null ? null : Long.valueOf(id),
                    projection, selection, selectionArgs, sortOrder);
            case "aggregation_exceptions":
                return select(uri, "agg_exceptions", null, null, projection, selection, selectionArgs, sortOrder);
            default:
                break;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Reads contacts/#[/…] and contacts/lookup/KEY[/#][/…].
     *
     * @param uri a contacts URI
     * @return the contact id (null for all contacts, -1 for a lookup key that names none) and what follows it
     */
    private Object[] contactPath(Uri uri)
    {
        List<String> path = uri.getPathSegments();
        Long id = null;
        int next = 1;
        if (path.size() > 2 && "lookup".equals(path.get(1)))
        {
            Long hint = path.size() > 3 && path.get(3).matches("\\d+") ? Long.valueOf(path.get(3)) : null;
            id = lookup(path.get(2), hint);
            next = hint == null ? 3 : 4;
        }
        else if (path.size() > 1)
        {
            if (!path.get(1).matches("\\d+"))
            {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            id = Long.valueOf(path.get(1));
            next = 2;
        }
        if (path.size() > next + 1)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return new Object[] { id, path.size() > next ? path.get(next) : "" };
    }

    /**
     * Finds the contact a lookup key names: the contact of the id given while its key is still this one, else
     * the contact most of the key's raw contacts are in now.
     *
     * @param key the lookup key, raw contact pieces joined by dots
     * @param id the contact id the URI gives, or null
     * @return the contact id, or -1 when none
     */
    private long lookup(String key, Long id)
    {
        if (id != null && key.equals(phone.string("SELECT lookup FROM contacts WHERE _id = ?", id)))
        {
            return id;
        }
        Map<Long, Integer> votes = new HashMap<Long, Integer>();
        for (String piece : key.split("\\."))
        {
            int at = 0;
            while (at < piece.length() && Character.isDigit(piece.charAt(at)))
            {
                at++;
            }
            if (at == 0 || at >= piece.length() - 1)
            {
                continue;
            }
            boolean byRawId = piece.charAt(at) == 'r';
            Cursor raws = phone.db.rawQuery("SELECT contact_id, account_type, account_name FROM raw_contacts WHERE "
                + (byRawId ? "_id" : "sourceid") + " = ? AND deleted = 0", new String[] { piece.substring(at + 1) });
            try
            {
                while (raws.moveToNext())
                {
                    if (piece.substring(0, at).equals(accountKey(raws.getString(1), raws.getString(2))))
                    {
                        votes.merge(raws.getLong(0), 1, Integer::sum);
                    }
                }
            }
            finally
            {
                raws.close();
            }
        }
        long best = -1;
        for (Map.Entry<Long, Integer> vote : votes.entrySet())
        {
            if (best < 0 || vote.getValue() > votes.get(best))
            {
                best = vote.getKey();
            }
        }
        return best;
    }

    private static String accountKey(String type, String name)
    {
        return type == null ? "0" : Integer.toString(Math.abs((type + "/" + name).hashCode() % 1000));
    }

    /** Opens a contact's display photo file (contacts/#/display_photo), read only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        List<String> path = uri.getPathSegments();
        Object[] contact = !path.isEmpty() && "contacts".equals(path.get(0)) ? contactPath(uri) : null;
        String file = contact == null || !"display_photo".equals(contact[1]) || contact[0] == null ? null
            : phone.string("SELECT photo_file_id FROM contacts WHERE _id = ?", contact[0]);
        if (file == null)
        {
            throw new FileNotFoundException("No photo file found for " + uri);
        }
        return ParcelFileDescriptor.open(phone.photoFile(Long.parseLong(file)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The platform's types of contacts, raw contacts and data rows. */
    @Override
    public String getType(Uri uri)
    {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        boolean item = path.size() == 2;
        switch (first)
        {
            case "contacts":
                Object[] contact = contactPath(uri);
                return !"".equals(contact[1]) ? null
                    : contact[0] == null ? ContactsContract.Contacts.CONTENT_TYPE
                        : ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case "raw_contacts":
                return item ? ContactsContract.RawContacts.CONTENT_ITEM_TYPE
                    : path.size() == 1 ? ContactsContract.RawContacts.CONTENT_TYPE : null;
            case "data":
                return item ? phone.string("SELECT mimetype FROM data WHERE _id = ?", Long.valueOf(path.get(1)))
                    : ContactsContract.Data.CONTENT_TYPE;
            default:
                return null;
        }
    }

    /** Inserts a raw contact or a data row. */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        List<String> path = uri.getPathSegments();
        String first = path.size() == 1 ? path.get(0) : "";
        boolean sync = isSyncAdapter(uri);
        long id;
        synchronized (phone)
        {
            phone.db.beginTransaction();
            try
            {
                switch (first)
                {
                    case "raw_contacts":
                        id = insertRaw(values, sync);
                        break;
                    case "data":
                        id = insertData(values, sync);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                phone.db.setTransactionSuccessful();
            }
            finally
            {
                phone.db.endTransaction();
            }
        }
        changed(!sync);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    /** Updates raw contacts or data rows, or sets an aggregation exception. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        String own = path.size() == 2 ? "_id = ?" : null;
        String[] args = args(path.size() == 2 ? Long.valueOf(path.get(1)) : null, selectionArgs);
        boolean sync = isSyncAdapter(uri);
        int count = 0;
        synchronized (phone)
        {
            phone.db.beginTransaction();
            try
            {
                if ("raw_contacts".equals(first) && path.size() <= 2)
                {
                    for (long[] raw : phone.rows("SELECT _id FROM raw_contacts" + where(own, selection), args))
                    {
                        phone.db.update("raw_contacts", values, "_id = ?", PhoneStandIn.arg(raw[0]));
                        touchRaw(raw[0], sync || values.containsKey("dirty"));
                        count++;
                    }
                }
                else if ("data".equals(first) && path.size() <= 2)
                {
                    boolean nameParts = !values.containsKey("data1") && (values.containsKey("data2")
                        || values.containsKey("data3") || values.containsKey("data4") || values.containsKey("data5")
                        || values.containsKey("data6"));
                    for (long[] row : phone.rows("SELECT _id, raw_contact_id FROM view_data" + where(own, selection),
                        args))
                    {
                        phone.db.update("data", values, "_id = ?", PhoneStandIn.arg(row[0]));
                        phone.db.execSQL("UPDATE data SET data_version = data_version + 1"
                            + (nameParts ? ", data1 = CASE mimetype WHEN ? THEN " + FULL_NAME + " ELSE data1 END" : "")
                            + " WHERE _id = ?", nameParts ? new Object[] { NAME, row[0] } : new Object[] { row[0] });
                        touchRaw(row[1], sync);
                        count++;
                    }
                }
                else if ("aggregation_exceptions".equals(first) && path.size() == 1)
                {
                    count = setException(values);
                }
                else
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
                phone.db.setTransactionSuccessful();
            }
            finally
            {
                phone.db.endTransaction();
            }
        }
        if (count > 0)
        {
            changed(!sync);
        }
        return count;
    }

    /** Deletes a contact (its raw contacts), raw contacts or data rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        boolean sync = isSyncAdapter(uri);
        int count = 0;
        synchronized (phone)
        {
            phone.db.beginTransaction();
            try
            {
                if ("contacts".equals(first))
                {
                    Object[] contact = contactPath(uri);
                    if (contact[0] == null || !"".equals(contact[1]))
                    {
                        throw new IllegalArgumentException("Unknown URI " + uri);
                    }
                    String[] args = args(contact[0], selectionArgs);
                    if (!phone.rows("SELECT _id FROM contacts" + where("_id = ?", selection), args).isEmpty())
                    {
                        for (long[] raw : phone.rows("SELECT _id FROM raw_contacts WHERE contact_id = ?",
                            PhoneStandIn.arg(contact[0])))
                        {
                            deleteRaw(raw[0], sync);
                        }
                        count = 1;
                    }
                }
                else if ("raw_contacts".equals(first) && path.size() <= 2)
                {
                    String[] args = args(path.size() == 2 ? Long.valueOf(path.get(1)) : null, selectionArgs);
                    for (long[] raw : phone.rows("SELECT _id FROM raw_contacts"
                        + where(path.size() == 2 ? "_id = ?" : null, selection), args))
                    {
                        deleteRaw(raw[0], sync);
                        count++;
                    }
                }
                else if ("data".equals(first) && path.size() <= 2)
                {
                    String[] args = args(path.size() == 2 ? Long.valueOf(path.get(1)) : null, selectionArgs);
                    for (long[] row : phone.rows("SELECT _id, raw_contact_id FROM view_data"
                        + where(path.size() == 2 ? "_id = ?" : null, selection), args))
                    {
                        phone.db.delete("data", "_id = ?", PhoneStandIn.arg(row[0]));
                        touchRaw(row[1], sync);
                        count++;
                    }
                }
                else
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
                phone.db.setTransactionSuccessful();
            }
            finally
            {
                phone.db.endTransaction();
            }
        }
        if (count > 0)
        {
            changed(!sync);
        }
        return count;
    }

    /** Applies the operations in one transaction, all or none; observers hear of it once, at the end. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
        throws OperationApplicationException
    {
        try
        {
            synchronized (phone)
            {
                phone.db.beginTransaction();
                try
                {
                    ContentProviderResult[] results = super.applyBatch(operations);
                    phone.db.setTransactionSuccessful();
                    return results;
                }
                finally
                {
                    phone.db.endTransaction();
                }
            }
        }
        finally
        {
            changedInBatch();
        }
    }

    private static boolean isSyncAdapter(Uri uri)
    {
        return uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false);
    }

    private static String[] args(Object own, String[] selectionArgs)
    {
        List<String> args = new ArrayList<String>();
        if (own != null)
        {
            args.add(own.toString());
        }
        if (selectionArgs != null)
        {
            args.addAll(java.util.Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[args.size()]);
    }

    /**
     * Adds a raw contact in a contact of its own. The caller holds the phone's lock.
     *
     * @param values its columns
     * @param sync whether a sync adapter writes it (else it is dirty)
     * @return its id
     */
    long insertRaw(ContentValues values, boolean sync)
    {
        ContentValues raw = new ContentValues(values);
        if (!raw.containsKey("dirty"))
        {
            raw.put("dirty", sync ? 0 : 1);
        }
        raw.put("contact_id", phone.db.insertOrThrow("contacts", "photo_id", new ContentValues()));
        long id = phone.db.insertOrThrow("raw_contacts", null, raw);
        refreshRaw(id);
        return id;
    }

    /**
     * Adds a data row to its raw contact; a structured name without data1 gets data1 from its parts. The caller
     * holds the phone's lock.
     *
     * @param values its columns, with raw_contact_id and mimetype
     * @param sync whether a sync adapter writes it (else the raw contact becomes dirty)
     * @return its id
     */
    long insertData(ContentValues values, boolean sync)
    {
        Long raw = values.getAsLong("raw_contact_id");
        if (raw == null || values.getAsString("mimetype") == null)
        {
            throw new IllegalArgumentException("data needs raw_contact_id and mimetype: " + values);
        }
        long id = phone.db.insertOrThrow("data", null, values);
        if (!values.containsKey("data1"))
        {
            phone.db.execSQL("UPDATE data SET data1 = " + FULL_NAME + " WHERE _id = ? AND mimetype = ?",
                new Object[] { id, NAME });
        }
        touchRaw(raw, sync);
        return id;
    }

    /**
     * Moves a raw contact into a contact, which the later of two raw contacts kept together does.
     *
     * @param raw the raw contact
     * @param contact the contact it joins, or null for a new contact of its own
     */
    void moveRaw(long raw, Long contact)
    {
        Long old = phone.contactOf(raw);
        ContentValues values = new ContentValues();
        values.put("contact_id", contact != null ? contact
            : phone.db.insertOrThrow("contacts", "photo_id", new ContentValues()));
        phone.db.update("raw_contacts", values, "_id = ?", PhoneStandIn.arg(raw));
        refreshContact(old);
        refreshContact(values.getAsLong("contact_id"));
    }

    /**
     * Stores an aggregation exception (raw_contact_id1 the lower id) and joins or splits the two raw contacts.
     */
    private int setException(ContentValues values)
    {
        int type = values.getAsInteger(AggregationExceptions.TYPE);
        long a = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID1);
        long b = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID2);
        long raw1 = Math.min(a, b);
        long raw2 = Math.max(a, b);
        phone.db.delete("agg_exceptions", "raw_contact_id1 = ? AND raw_contact_id2 = ?",
            new String[] { Long.toString(raw1), Long.toString(raw2) });
        if (type != AggregationExceptions.TYPE_AUTOMATIC)
        {
            ContentValues row = new ContentValues();
            row.put("type", type);
            row.put("raw_contact_id1", raw1);
            row.put("raw_contact_id2", raw2);
            phone.db.insertOrThrow("agg_exceptions", null, row);
        }
        Long contact1 = phone.contactOf(raw1);
        Long contact2 = phone.contactOf(raw2);
        if (type == AggregationExceptions.TYPE_KEEP_TOGETHER && contact1 != null && !contact1.equals(contact2))
        {
            moveRaw(raw2, contact1);
        }
        else if (type == AggregationExceptions.TYPE_KEEP_SEPARATE && contact1 != null && contact1.equals(contact2))
        {
            moveRaw(raw2, null);
        }
        return 1;
    }

    /**
     * Deletes a raw contact: a sync adapter's delete, or the user's of a raw contact without account, removes
     * it with its data; the user's delete of an account's raw contact marks it deleted and dirty for its sync
     * adapter, out of its contact.
     */
    private void deleteRaw(long raw, boolean sync)
    {
        Long contact = phone.contactOf(raw);
        String[] arg = PhoneStandIn.arg(raw);
        if (sync || phone.string("SELECT account_type FROM raw_contacts WHERE _id = ?", raw) == null)
        {
            phone.db.delete("data", "raw_contact_id = ?", arg);
            phone.db.delete("agg_exceptions", "raw_contact_id1 = ? OR raw_contact_id2 = ?", new String[] { arg[0], arg[0] });
            phone.db.delete("raw_contacts", "_id = ?", arg);
        }
        else
        {
            phone.db.execSQL("UPDATE raw_contacts SET deleted = 1, dirty = 1, contact_id = NULL, version = version + 1 "
                + "WHERE _id = ?", new Object[] { raw });
        }
        refreshContact(contact);
    }

    /** A raw contact changed: its version goes up, it becomes dirty unless a sync adapter wrote, its names follow. */
    private void touchRaw(long raw, boolean sync)
    {
        phone.db.execSQL("UPDATE raw_contacts SET version = version + 1" + (sync ? "" : ", dirty = 1") + " WHERE _id = ?",
            new Object[] { raw });
        refreshRaw(raw);
    }

    /** Works out a raw contact's display name from its best data row, then its contact. */
    private void refreshRaw(long raw)
    {
        ContentValues values = new ContentValues();
        values.putNull("display_name");
        values.put("display_name_source", 0);
        for (Object[] source : NAME_SOURCES)
        {
            String name = phone.string("SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ? AND data1 <> '' "
                + "ORDER BY is_super_primary DESC, is_primary DESC, _id LIMIT 1", raw, source[0]);
            if (name != null)
            {
                values.put("display_name", name);
                values.put("display_name_source", (Integer) source[1]);
                break;
            }
        }
        phone.db.update("raw_contacts", values, "_id = ?", PhoneStandIn.arg(raw));
        refreshContact(phone.contactOf(raw));
    }

    /**
     * Works out a contact from its raw contacts that are not deleted, or removes it when none is left: the name
     * of the raw contact with the best name source (the first of equals), starred when any is, the first photo
     * (super primary first), whether any has a phone number, and the lookup key.
     */
    private void refreshContact(Long contact)
    {
        if (contact == null)
        {
            return;
        }
        Cursor raws = phone.db.rawQuery("SELECT _id, account_type, account_name, sourceid, display_name_source, "
            + "display_name, starred FROM raw_contacts WHERE contact_id = ? AND deleted = 0 ORDER BY _id",
            PhoneStandIn.arg(contact));
        ContentValues values = new ContentValues();
        StringBuilder lookup = new StringBuilder();
        int bestSource = -1;
        int starred = 0;
        try
        {
            while (raws.moveToNext())
            {
                String account = accountKey(raws.getString(1), raws.getString(2));
                lookup.append(lookup.length() == 0 ? "" : ".").append(account)
                    .append(raws.isNull(3) ? "r" + raws.getLong(0) : "i" + raws.getString(3));
                if (raws.getInt(4) > bestSource)
                {
                    bestSource = raws.getInt(4);
                    values.put("name_raw_contact_id", raws.getLong(0));
                    values.put("display_name", raws.getString(5));
                    values.put("display_name_source", bestSource);
                }
                starred |= raws.getInt(6);
            }
        }
        finally
        {
            raws.close();
        }
        if (bestSource < 0)
        {
            phone.db.delete("contacts", "_id = ?", PhoneStandIn.arg(contact));
            return;
        }
        values.put("lookup", lookup.toString());
        values.put("starred", starred);
        String ofContact = " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.contact_id = ? "
            + "AND r.deleted = 0 AND d.mimetype = ?";
        values.put("has_phone_number", phone.string("SELECT count(*)" + ofContact, contact, PHONE).equals("0") ? 0 : 1);
        List<long[]> photo = phone.rows("SELECT d._id" + ofContact
            + " AND (d.data15 IS NOT NULL OR d.data14 IS NOT NULL) ORDER BY d.is_super_primary DESC, d._id LIMIT 1",
            PhoneStandIn.arg(contact, PHOTO));
        String thumb = CONTACTS_URI + "/" + contact + "/photo";
        String file = phone.string("SELECT data14 FROM data WHERE _id = ?", photo.isEmpty() ? -1 : photo.get(0)[0]);
        values.put("photo_id", photo.isEmpty() ? null : photo.get(0)[0]);
        values.put("photo_file_id", file == null ? null : Long.valueOf(file));
        values.put("photo_thumb_uri", photo.isEmpty() ? null : thumb);
        values.put("photo_uri", photo.isEmpty() ? null : file == null ? thumb : CONTACTS_URI + "/" + contact
            + "/display_photo");
        phone.db.update("contacts", values, "_id = ?", PhoneStandIn.arg(contact));
    }
}

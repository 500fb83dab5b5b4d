/*
 * Host stand-in, part of the device stand-in (not app code): the phone's contacts, call log and SMS under
 * Robolectric, which has no providers for them. install reads a phone data file, fills an SQLite database
 * (Robolectric's own SQLite) and registers the providers com.android.contacts, call_log and sms over it; the
 * start and the tests use the methods here to act as the phone (a call or an SMS arrives, the user removes a
 * contact) and to read what the app wrote.
 *
 * The phone data file is JSON: {"contacts": [...], "calls": [...], "sms": [...]}, each list optional.
 *   contact: "given", "family", "middle" (the structured name), "starred" (boolean), "account" ({"type",
 *            "name"}; none for a phone-only contact), "phones" ([{"number", "type"}]), "emails" ([{"address",
 *            "type"}]), "photo" (a PNG in base64: the photo row's data15), "displayPhoto" (a larger PNG in
 *            base64, served as the display photo file), "facebook" ({"id", "account", "photo"}: a second raw
 *            contact of the account type com.facebook.auth.login with the Facebook id as sourceid, the same name
 *            and that photo, joined into the contact).
 *   call:    "number", "type" (1 incoming, 2 outgoing, 3 missed), "duration" (seconds), "new" (0 or 1),
 *            "daysAgo" and "minutesAgo" (added up, before the time of install).
 *   sms:     "address", "type" (1 inbox, 2 sent), "body", "read" (0 or 1, default 1), "daysAgo", "minutesAgo".
 * Calls get the cached name, number type and label of the contact whose number matches, as the dialer writes.
 */
package standin.device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone: its database, its providers and what a test does as the phone.
 */
public final class PhoneStandIn
{
    private static final long MINUTE = 60000L;
    /** The phone of the running test; the one before it is closed. */
    private static PhoneStandIn installed;

    final SQLiteDatabase db = SQLiteDatabase.create(null);
    private final ContactsStandIn contacts = new ContactsStandIn(this);
    private final MessageLogStandIn calls = new MessageLogStandIn(this, CallLog.AUTHORITY, "calls", "calls",
        new String[0][], CallLog.Calls.CONTENT_URI);
    private final MessageLogStandIn sms = new MessageLogStandIn(this, "sms", "", "sms",
        new String[][] { { "inbox", "1" }, { "sent", "2" } }, Uri.parse("content://sms"));
    private final File photos;
    private long photoFiles;

    private PhoneStandIn() throws IOException
    {
        photos = Files.createTempDirectory("phone-standin").toFile();
        photos.deleteOnExit();
        StringBuilder data = new StringBuilder();
        StringBuilder dataOf = new StringBuilder();
        for (int i = 1; i <= 15; i++)
        {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
            dataOf.append(", d.data").append(i);
        }
        String raw = ", r.contact_id, r.account_type, r.account_name, r.sourceid, r.version, r.dirty, r.deleted, "
            + "r.sync1, r.sync2, r.sync3, r.sync4";
        String contact = ", c.lookup, c.display_name, c.display_name_source, c.name_raw_contact_id, c.starred, "
            + "c.photo_id, c.photo_file_id, c.photo_uri, c.photo_thumb_uri, c.has_phone_number, c.times_contacted, "
            + "c.last_time_contacted, c.in_visible_group, c.custom_ringtone, c.send_to_voicemail";
        String[] schema = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT, "
                + "display_name_source INTEGER NOT NULL DEFAULT 0, name_raw_contact_id INTEGER, photo_id INTEGER, "
                + "photo_file_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT, starred INTEGER NOT NULL DEFAULT 0, "
                + "has_phone_number INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0, "
                + "last_time_contacted INTEGER, in_visible_group INTEGER NOT NULL DEFAULT 1, custom_ringtone TEXT, "
                + "send_to_voicemail INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, "
                + "account_name TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL "
                + "DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0, display_name "
                + "TEXT, display_name_source INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0, "
                + "last_time_contacted INTEGER, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT "
                + "NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, "
                + "data_version INTEGER NOT NULL DEFAULT 0" + data + ", data_sync1 TEXT, data_sync2 TEXT, "
                + "data_sync3 TEXT, data_sync4 TEXT)",
            "CREATE TABLE agg_exceptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, "
                + "raw_contact_id1 INTEGER, raw_contact_id2 INTEGER)",
            "CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id, d.mimetype, d.is_primary, "
                + "d.is_super_primary, d.data_version" + dataOf + ", d.data_sync1, d.data_sync2, d.data_sync3, "
                + "d.data_sync4" + raw + contact + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id "
                + "LEFT JOIN contacts c ON c._id = r.contact_id",
            "CREATE VIEW view_entities AS SELECT r._id AS _id" + raw + ", r.starred, d._id AS data_id, d.mimetype, "
                + "d.is_primary, d.is_super_primary, d.data_version" + dataOf + " FROM raw_contacts r "
                + "LEFT JOIN data d ON d.raw_contact_id = r._id",
            "CREATE VIEW view_phone_lookup AS SELECT c._id AS _id, c._id AS contact_id" + contact + ", p._id AS "
                + "data_id, p.data1 AS number, p.data2 AS type, p.data3 AS label, p.digits AS normalized_number, "
                + "substr(p.digits, -7) AS min_match FROM (SELECT _id, raw_contact_id, data1, data2, data3, "
                + "replace(replace(replace(replace(replace(replace(data1, ' ', ''), '-', ''), '(', ''), ')', ''), "
                + "'.', ''), '+', '') AS digits FROM data WHERE mimetype = '" + ContactsStandIn.PHONE + "') p "
                + "JOIN raw_contacts r ON r._id = p.raw_contact_id AND r.deleted = 0 "
                + "JOIN contacts c ON c._id = r.contact_id",
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER NOT NULL "
                + "DEFAULT 1, date INTEGER, duration INTEGER NOT NULL DEFAULT 0, type INTEGER, new INTEGER NOT NULL "
                + "DEFAULT 0, is_read INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)",
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER, "
                + "date INTEGER, date_sent INTEGER NOT NULL DEFAULT 0, protocol INTEGER, read INTEGER NOT NULL "
                + "DEFAULT 0, seen INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT -1, type INTEGER, "
                + "subject TEXT, body TEXT)" };
        for (String statement : schema)
        {
            db.execSQL(statement);
        }
    }

    /**
     * Fills the phone from a phone data file and registers its providers (again for each test, since
     * Robolectric forgets them). Dates in the file count back from now. No application is needed yet.
     *
     * @param phoneJson the phone data file
     * @return the phone
     */
    public static PhoneStandIn install(InputStream phoneJson)
    {
        PhoneStandIn phone;
        try
        {
            phone = new PhoneStandIn();
            phone.load(new JSONObject(new String(phoneJson.readAllBytes(), StandardCharsets.UTF_8)));
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalArgumentException("phone data: " + e, e);
        }
        if (installed != null)
        {
            installed.db.close();
        }
        installed = phone;
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, phone.contacts);
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, phone.calls);
        ShadowContentResolver.registerProviderInternal("sms", phone.sms);
        return phone;
    }

    private synchronized void load(JSONObject file) throws JSONException, IOException
    {
        long now = System.currentTimeMillis();
        JSONArray people = file.optJSONArray("contacts");
        JSONArray log = file.optJSONArray("calls");
        JSONArray messages = file.optJSONArray("sms");
        db.beginTransaction();
        try
        {
            for (int i = 0; people != null && i < people.length(); i++)
            {
                JSONObject person = people.getJSONObject(i);
                JSONObject account = person.optJSONObject("account");
                ContentValues raw = new ContentValues();
                raw.put("account_type", account == null ? null : account.getString("type"));
                raw.put("account_name", account == null ? null : account.getString("name"));
                raw.put("starred", person.optBoolean("starred") ? 1 : 0);
                long id = contacts.insertRaw(raw, true);
                addName(id, person);
                JSONArray phones = person.optJSONArray("phones");
                for (int j = 0; phones != null && j < phones.length(); j++)
                {
                    addData(id, ContactsStandIn.PHONE, phones.getJSONObject(j).getString("number"),
                        phones.getJSONObject(j).optInt("type", 2));
                }
                JSONArray emails = person.optJSONArray("emails");
                for (int j = 0; emails != null && j < emails.length(); j++)
                {
                    addData(id, ContactsStandIn.EMAIL, emails.getJSONObject(j).getString("address"),
                        emails.getJSONObject(j).optInt("type", 1));
                }
                addPhoto(id, person.optString("photo", null), person.optString("displayPhoto", null));
                JSONObject facebook = person.optJSONObject("facebook");
                if (facebook != null)
                {
                    ContentValues friend = new ContentValues();
                    friend.put("account_type", "com.facebook.auth.login");
                    friend.put("account_name", facebook.getString("account"));
                    friend.put("sourceid", facebook.getString("id"));
                    long friendId = contacts.insertRaw(friend, true);
                    addName(friendId, person);
                    addPhoto(friendId, facebook.optString("photo", null), null);
                    contacts.moveRaw(friendId, contactOf(id));
                }
            }
            for (int i = 0; log != null && i < log.length(); i++)
            {
                JSONObject call = log.getJSONObject(i);
                insertCall(call.getString("number"), call.getInt("type"), now - ago(call),
                    call.optInt("duration", 0), call.optInt("new", 0));
            }
            for (int i = 0; messages != null && i < messages.length(); i++)
            {
                JSONObject message = messages.getJSONObject(i);
                insertSms(message.getString("address"), message.getInt("type"), now - ago(message),
                    message.optString("body", ""), message.optInt("read", 1));
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    private static long ago(JSONObject entry)
    {
        return entry.optLong("daysAgo", 0) * 24 * 60 * MINUTE + entry.optLong("minutesAgo", 0) * MINUTE;
    }

    private void addName(long raw, JSONObject person)
    {
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", raw);
        name.put("mimetype", ContactsStandIn.NAME);
        name.put("data2", person.optString("given", null));
        name.put("data3", person.optString("family", null));
        name.put("data5", person.optString("middle", null));
        contacts.insertData(name, true);
    }

    private void addData(long raw, String mimetype, String value, int type)
    {
        ContentValues row = new ContentValues();
        row.put("raw_contact_id", raw);
        row.put("mimetype", mimetype);
        row.put("data1", value);
        row.put("data2", type);
        contacts.insertData(row, true);
    }

    private void addPhoto(long raw, String thumbnail, String display) throws IOException
    {
        if (thumbnail == null)
        {
            return;
        }
        ContentValues photo = new ContentValues();
        photo.put("raw_contact_id", raw);
        photo.put("mimetype", ContactsStandIn.PHOTO);
        photo.put("data15", Base64.getDecoder().decode(thumbnail));
        if (display != null)
        {
            photo.put("data14", ++photoFiles);
            File file = photoFile(photoFiles);
            Files.write(file.toPath(), Base64.getDecoder().decode(display));
            file.deleteOnExit();
        }
        contacts.insertData(photo, true);
    }

    /**
     * @param id a photo file id (a photo row's data14)
     * @return the display photo file
     */
    File photoFile(long id)
    {
        return new File(photos, id + ".png");
    }

    private long insertCall(String number, int type, long date, int duration, int isNew)
    {
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("type", type);
        call.put("date", date);
        call.put("duration", duration);
        call.put("new", isNew);
        call.put("is_read", isNew == 0 ? 1 : 0);
        String digits = number.replaceAll("\\D", "");
        Cursor known = db.rawQuery("SELECT display_name, type, label FROM view_phone_lookup WHERE "
            + (digits.length() >= 7 ? "min_match = ?" : "normalized_number = ?") + " ORDER BY _id LIMIT 1",
            arg(digits.length() >= 7 ? digits.substring(digits.length() - 7) : digits));
        try
        {
            if (known.moveToFirst())
            {
                call.put("name", known.getString(0));
                call.put("numbertype", known.getInt(1));
                call.put("numberlabel", known.getString(2));
            }
        }
        finally
        {
            known.close();
        }
        return db.insertOrThrow("calls", null, call);
    }

    private long insertSms(String address, int type, long date, String body, int read)
    {
        ContentValues message = new ContentValues();
        String thread = string("SELECT thread_id FROM sms WHERE address = ? LIMIT 1", address);
        message.put("thread_id", thread != null ? Long.valueOf(thread)
            : Long.valueOf(string("SELECT ifnull(max(thread_id), 0) + 1 FROM sms")));
        message.put("address", address);
        message.put("date", date);
        message.put("date_sent", type == 1 ? date : 0);
        message.put("protocol", type == 1 ? Integer.valueOf(0) : null);
        message.put("read", read);
        message.put("seen", read);
        message.put("type", type);
        message.put("body", body);
        return db.insertOrThrow("sms", null, message);
    }

    /**
     * A call enters the call log, as the phone writes it when a call ends: new, with no talk time, and with the
     * cached name of the contact whose number matches.
     *
     * @param number the other party's number
     * @param type 1 incoming, 2 outgoing, 3 missed
     * @param date when, in milliseconds
     * @return the call's id
     */
    public long addCall(String number, int type, long date)
    {
        long id;
        synchronized (this)
        {
            id = insertCall(number, type, date, 0, 1);
        }
        calls.changed(false);
        return id;
    }

    /**
     * An SMS enters the SMS store, unread when received.
     *
     * @param address the other party's number
     * @param type 1 received (inbox), 2 sent
     * @param date when, in milliseconds
     * @param body the text
     * @return the message's id
     */
    public long addSms(String address, int type, long date, String body)
    {
        long id;
        synchronized (this)
        {
            id = insertSms(address, type, date, body, type == 1 ? 0 : 1);
        }
        sms.changed(false);
        return id;
    }

    /**
     * The raw contacts of an account type, as stored (deleted ones too), in the order they were added.
     *
     * @param accountType the account type, or null for the phone-only raw contacts
     * @return each raw contact's columns (_id, contact_id, account_type, account_name, sourceid, version, dirty,
     *     deleted, starred, display_name, sync1..sync4…)
     */
    public synchronized List<ContentValues> rawContacts(String accountType)
    {
        return accountType == null ? values("SELECT * FROM raw_contacts WHERE account_type IS NULL ORDER BY _id")
            : values("SELECT * FROM raw_contacts WHERE account_type = ? ORDER BY _id", accountType);
    }

    /**
     * The data rows of a raw contact.
     *
     * @param rawContactId the raw contact
     * @return each row's columns (_id, mimetype, data1..data15…), in the order they were added
     */
    public synchronized List<ContentValues> data(long rawContactId)
    {
        return values("SELECT * FROM data WHERE raw_contact_id = ? ORDER BY _id", rawContactId);
    }

    /**
     * @param displayName a contact's display name
     * @return the id of the first contact of that name, or null
     */
    public synchronized Long contactId(String displayName)
    {
        String id = string("SELECT _id FROM contacts WHERE display_name = ? ORDER BY _id LIMIT 1", displayName);
        return id == null ? null : Long.valueOf(id);
    }

    /**
     * The user deletes a contact in the phone's contacts app: its raw contacts without account go, those of an
     * account are marked deleted for their sync adapters; observers are told.
     *
     * @param contactId the contact
     */
    public void removeContact(long contactId)
    {
        contacts.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), null, null);
    }

    private List<ContentValues> values(String sql, Object... args)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        Cursor cursor = db.rawQuery(sql, arg(args));
        try
        {
            while (cursor.moveToNext())
            {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        finally
        {
            cursor.close();
        }
        return rows;
    }

    /**
     * @param raw a raw contact
     * @return its contact, or null
     */
    Long contactOf(long raw)
    {
        String contact = string("SELECT contact_id FROM raw_contacts WHERE _id = ?", raw);
        return contact == null ? null : Long.valueOf(contact);
    }

    /**
     * @param sql a query
     * @param args its parameters
     * @return the first column of its first row, or null
     */
    String string(String sql, Object... args)
    {
        Cursor cursor = db.rawQuery(sql, arg(args));
        try
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * @param sql a query of whole numbers
     * @param args its parameters
     * @return its rows
     */
    List<long[]> rows(String sql, String[] args)
    {
        List<long[]> rows = new ArrayList<long[]>();
        Cursor cursor = db.rawQuery(sql, args);
        try
        {
            while (cursor.moveToNext())
            {
                long[] row = new long[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                {
                    row[i] = cursor.getLong(i);
                }
                rows.add(row);
            }
        }
        finally
        {
            cursor.close();
        }
        return rows;
    }

    /**
     * @param args values
     * @return them as SQL parameters
     */
    static String[] arg(Object... args)
    {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++)
        {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }
}

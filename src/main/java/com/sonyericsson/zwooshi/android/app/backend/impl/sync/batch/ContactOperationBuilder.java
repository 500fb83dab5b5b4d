/*
 * Appends ContentProviderOperations for one raw contact to a shared OperationBatch, with
 * caller_is_syncadapter=true on every URI. A builder either inserts a new raw contact when
 * constructed, which later rows reach by back reference to its batch position, or targets an
 * existing raw contact id. Each add or update method rebuilds the shared values field and appends
 * at most one operation, so operations land in call order. Nothing is applied here.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import org.apache.commons.lang3.StringUtils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

public final class ContactOperationBuilder {
    /**
     * True when the raw contact is inserted in this batch, so rows link to it by back reference
     * instead of by rawContactId.
     */
    private boolean newRawContact;
    private final OperationBatch operations;
    private ContentProviderOperation.Builder builder;
    /**
     * Scratch values shared by all operations; each public method clears it first, and insertData
     * adds raw_contact_id for existing contacts.
     */
    private final ContentValues values = new ContentValues();
    /**
     * Only the first data insert, update or delete made through this builder allows a yield; each
     * of those paths clears the flag after use.
     */
    private boolean yieldAllowed = true;
    /**
     * Batch position of the raw contact insert, read as operations.size() just before adding it;
     * example: with 4 operations queued it is 4.
     */
    private int operationIndex;
    private long rawContactId;
    
    public ContactOperationBuilder(OperationBatch operations) {
        this.operations = operations;
    }
    
    /**
     * The raw contact row gets the caller's data plus the source id and account; its insert always
     * allows a yield, whatever the flag says.
     */
    public ContactOperationBuilder(Long sourceId, String accountName, String accountType, OperationBatch operations,
            ContentValues data) {
        this(operations);
        this.operationIndex = operations.size();
        newRawContact = true;
        values.putAll(data);
        values.put(RawContacts.SOURCE_ID, sourceId);
        values.put(RawContacts.ACCOUNT_TYPE, accountType);
        values.put(RawContacts.ACCOUNT_NAME, accountName);
        builder = newInsertBuilder(RawContacts.CONTENT_URI, true)
                .withValues(values);
        operations.add(builder.build());
    }
    
    /**
     * Targets an existing raw contact; operationIndex is not used in this mode.
     */
    public ContactOperationBuilder(long rawContactId, OperationBatch operations) {
        this(operations);
        newRawContact = false;
        this.rawContactId = rawContactId;
    }
    
    private static ContentProviderOperation.Builder newInsertBuilder(Uri uri, boolean yieldAllowed) {
        return ContentProviderOperation.newInsert(withSyncAdapterParam(uri))
                .withYieldAllowed(yieldAllowed);
    }
    
    /**
     * Appends one Data insert from values, linking the raw contact by value when it already exists
     * or by back reference to operationIndex when it is new.
     */
    private void insertData() {
        if (!newRawContact) {
            values.put("raw_contact_id", rawContactId);
        }
        
        builder = newInsertBuilder(withSyncAdapterParam(Data.CONTENT_URI), yieldAllowed);
        builder.withValues(values);
        
        // A raw contact inserted in this batch is referenced by its operation index
        if (newRawContact) {
            builder.withValueBackReference("raw_contact_id", operationIndex);
        }
        
        yieldAllowed = false;
        operations.add(builder.build());
    }
    
    private static ContentProviderOperation.Builder newUpdateBuilder(Uri uri, boolean yieldAllowed) {
        return ContentProviderOperation.newUpdate(withSyncAdapterParam(uri))
                .withYieldAllowed(yieldAllowed);
    }
    
    /**
     * Updates the rows at uri with values; no raw_contact_id is added, so uri must already point
     * at the rows.
     */
    private void updateData(Uri uri) {
        builder = newUpdateBuilder(uri, yieldAllowed).withValues(values);
        yieldAllowed = false;
        operations.add(builder.build());
    }
    
    private static Uri withSyncAdapterParam(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .build();
    }
    
    /**
     * Appends a keep-together aggregation exception between this raw contact and id2. It uses its
     * own ContentValues, so the shared values field is untouched, and it never allows a yield.
     */
    public final ContactOperationBuilder addAggregationException(long id2) {
        ContentProviderOperation.Builder builder =
                newUpdateBuilder(AggregationExceptions.CONTENT_URI, false);
        ContentValues values = new ContentValues();
        values.put(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
        values.put(AggregationExceptions.RAW_CONTACT_ID2, id2);
        builder.withValues(values);
        
        if (newRawContact) {
            builder.withValueBackReference("raw_contact_id1", operationIndex);
        } else {
            builder.withValue("raw_contact_id1", rawContactId);
        }
        
        operations.add(builder.build());
        return this;
    }
    
    /**
     * Takes the current yield flag and then clears it, as the insert and update paths do.
     */
    public final ContactOperationBuilder delete(Uri uri) {
        boolean yieldAllowed = this.yieldAllowed;
        builder = ContentProviderOperation.newDelete(withSyncAdapterParam(uri))
                .withYieldAllowed(yieldAllowed);
        this.yieldAllowed = false;
        operations.add(builder.build());
        return this;
    }
    
    /**
     * Each name part goes through StringUtils.trimToNull first. All three keys are always put, so the size check
     * always passes and the update is always appended.
     */
    public final ContactOperationBuilder updateName(Uri uri, String firstName, String middleName,
            String lastName) {
        values.clear();
        String value = StringUtils.trimToNull(firstName);
        values.put("data2", value);
        value = StringUtils.trimToNull(middleName);
        values.put("data5", value);
        value = StringUtils.trimToNull(lastName);
        values.put("data3", value);
        
        if (values.size() > 0) {
            updateData(uri);
        }
        
        return this;
    }
    
    /**
     * Adds nothing for a null or empty address; otherwise inserts a standard email row.
     */
    public final ContactOperationBuilder addEmail(String emailAddress, int emailType) {
        values.clear();
        
        if (!TextUtils.isEmpty(emailAddress)) {
            values.put(Email.DATA, emailAddress);
            values.put(Email.TYPE, emailType);
            values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            insertData();
        }
        
        return this;
    }
    
    /**
     * Each non-empty part sets its column and the structured-name mimetype; example: with only
     * lastName given, one insert carries family_name and the mimetype, and with all three empty
     * nothing is added.
     */
    public final ContactOperationBuilder addName(String firstName, String lastName, String middleName) {
        values.clear();
        
        if (!TextUtils.isEmpty(firstName)) {
            values.put(StructuredName.GIVEN_NAME, firstName);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        
        if (!TextUtils.isEmpty(lastName)) {
            values.put(StructuredName.FAMILY_NAME, lastName);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        
        if (!TextUtils.isEmpty(middleName)) {
            values.put(StructuredName.MIDDLE_NAME, middleName);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        
        if (values.size() > 0) {
            insertData();
        }
        
        return this;
    }
    
    /**
     * Stores a boolean setting as a custom data row, with "true" or "false" in data1 and the key
     * in data2; unlike the other add methods it always inserts.
     */
    public final ContactOperationBuilder addCheckboxSetting(String key, boolean value) {
        values.clear();
        values.put("data1", Boolean.toString(value));
        values.put("data2", key);
        values.put("mimetype", "vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.checkbox_setting");
        insertData();
        return this;
    }
    
    /**
     * Appends nothing when the value is unchanged, so untouched settings add no operation.
     */
    public final ContactOperationBuilder updateCheckboxIfChanged(boolean oldValue, boolean newValue,
            Uri data) {
        if (oldValue != newValue) {
            values.clear();
            values.put(Data.DATA1, Boolean.toString(newValue));
            updateData(data);
        }
        
        return this;
    }

    /**
     * Uses the same columns as addEmail but the app's hidden-email mimetype.
     */
    public final ContactOperationBuilder addHiddenEmail(String emailAddress, int emailType) {
        values.clear();
        
        if (!TextUtils.isEmpty(emailAddress)) {
            values.put(Email.DATA, emailAddress);
            values.put(Email.TYPE, emailType);
            values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.email");
            insertData();
        }
        
        return this;
    }
    
    public final ContactOperationBuilder addPhone(String phoneNumber, int phoneType) {
        values.clear();
        
        if (!TextUtils.isEmpty(phoneNumber)) {
            values.put(Phone.NUMBER, phoneNumber);
            values.put(Phone.TYPE, phoneType);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            insertData();
        }
        
        return this;
    }
    
    /**
     * Writes the number and type to data1 and data2 under the app's hidden-phone mimetype; empty
     * numbers are skipped.
     */
    public final ContactOperationBuilder addHiddenPhone(String phone, int phoneType) {
        values.clear();
        
        if (!TextUtils.isEmpty(phone)) {
            values.put(Data.DATA1, phone);
            values.put(Data.DATA2, phoneType);
            values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.phone");
            insertData();
        }
        
        return this;
    }
}

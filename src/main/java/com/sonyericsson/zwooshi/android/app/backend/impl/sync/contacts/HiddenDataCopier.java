/*
 * Cursor handler over rows of the app's hidden phone and email mime types. For each entry whose
 * key is missing from the set gathered from visible data, it queues a visible copy through the
 * operation builder. Keys use the visible kind's mime type, the value and the type joined by '|',
 * as VisibleDataCollector builds them. So a hidden number 555 of type 2 is skipped when the set
 * holds the phone key with 555 and 2.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactOperationBuilder;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

import java.util.HashSet;

/**
 * Copies hidden phone numbers and email addresses to visible data, unless they are visible already.
 */
final class HiddenDataCopier extends BaseCursorHandler {

    /**
     * Only read here; entries queued by this handler are not added back to it.
     */
    private HashSet visibleKeys;

    private ContactOperationBuilder writer;

    /**
     * New cursor handler, that copies hidden data to visible.
     * @param visibleKeys of the data that is visible already.
     * @param writer to save data with.
     */
    HiddenDataCopier(HashSet visibleKeys, ContactOperationBuilder writer) {
        this.visibleKeys = visibleKeys;
        this.writer = writer;
    }

    @Override
    protected void onRow(Cursor cursor) {
        // Columns are read by position: 2 the mime type, 3 the value, 4 the type as an int, so the
        // query must keep that order.
        String mimeType = cursor.getString(2);
        if (mimeType.equals("vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.phone")) {
            String phoneData1 = cursor.getString(3);
            int phoneData2 = cursor.getInt(4);
            // The int type becomes its decimal text, so it matches only if the visible side's type
            // column held the same digits.
            String visibleKey = CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "|"
                    + phoneData1 + "|" + phoneData2;
            if (visibleKeys.contains(visibleKey)) {
                String message = "copyHiddenDataToVisible: NOT making phone number "
                        + "visible, because it's already visible: "
                        + phoneData1 + " of type " + phoneData2;
                return;
            }
            String message = "copyHiddenDataToVisible: making phone number "
                    + "visible: " + phoneData1 + " of type " + phoneData2;
            writer.addPhone(phoneData1, phoneData2);

        } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.email")) {
            String emailData1 = cursor.getString(3);
            int emailData2 = cursor.getInt(4);
            String visibleKey = CommonDataKinds.Email.CONTENT_ITEM_TYPE + "|"
                    + emailData1 + "|" + emailData2;
            if (visibleKeys.contains(visibleKey)) {
                String message = "copyHiddenDataToVisible: NOT making email address "
                        + "visible, because it's already visible: "
                        + emailData1 + " of type " + emailData2;
                return;
            }
            String message = "copyHiddenDataToVisible: making email address visible: "
                    + emailData1 + " of type " + emailData2;
            writer.addEmail(emailData1, emailData2);
        }
    }
}

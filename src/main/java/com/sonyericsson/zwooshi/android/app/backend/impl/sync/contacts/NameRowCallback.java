/*
 * For data rows of the structured-name mimetype, passes the display name and phonetic fields to
 * the owner's rawContactQueue for the given uri; rows of other mimetypes are ignored. onStart
 * resolves the mimetype column once, before any row is handled.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

final class NameRowCallback extends BaseCursorHandler {
	private RawContactNameUpdater owner;
	private Uri uri;
	private int mimeTypeColumn;

	NameRowCallback(RawContactNameUpdater rawContactNameUpdater, Uri uri) {
		owner = rawContactNameUpdater;
		this.uri = uri;
	}

	@Override
	protected final void onRow(Cursor cursor) {
		if (cursor.getString(mimeTypeColumn).equals(StructuredName.CONTENT_ITEM_TYPE)) {
			// Columns 4, 5 and 7 are read by position, so the caller's projection must place the
			// phonetic name, display name and phonetic family name exactly there.
			String displayName = cursor.getString(5);
			String displayPhoneticName = cursor.getString(4);
			String displayPhoneticFamilyName = cursor.getString(7);
			owner.rawContactQueue.updateName(uri, displayPhoneticName, displayPhoneticFamilyName, displayName);
		}
	}

	@Override
	protected final void onStart(Cursor cursor) {
		mimeTypeColumn = cursor.getColumnIndexOrThrow(Data.MIMETYPE);
	}
}

/*
 * Checks phone numbers from the first cursor column against the phone numbers of the owning
 * AggregationForcer's contact. On the first match it sets a true result and stops the cursor scan.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.Collection;

/**
 * Reports whether the number in the current row matches one of the contact's phone numbers.
 */
final class PhoneMatchCallback extends CursorHandler {
	private AggregationForcer owner;

	PhoneMatchCallback(AggregationForcer aggregationForcer, Boolean init) {
		super(init);
		owner = aggregationForcer;
	}

	@Override
	protected final void onRow(Cursor cursor) {
		String key = cursor.getString(0);
		for (NamedCount i : (Collection<NamedCount>) owner.zwooshiInfo.getPhoneNumbers()) {
			// PhoneNumberUtils.compare matches numbers loosely rather than by exact string
			// equality, so differently formatted forms of one number can still match.
			if (PhoneNumberUtils.compare(i.getName(), key)) {
				setResult(true);
				stop();
			}
		}
	}
}

/*
 * Walks a contacts cursor and keeps one row, recording its lookup key, contacts Uri, display name
 * and cursor position in protected fields. Subclasses use these fields after the walk. With
 * several rows, each named row is scored against the query by StringUtils.getLevenshteinDistance. A later row replaces the held
 * one only when its score is not higher and StringUtils.equals does not hold for its name and the held name.
 * position stays -1 when no row was taken.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * Selects the best matching contact (minimal differing characters) from the given set
 * and returns the index to the used {@link Cursor} for further usage.
 *
 */
public abstract class BestMatchContactCursor extends CursorHandler {

    protected int position = -1;
    protected Uri contactUri;
    protected String lookupKey;
    protected String displayName;
    private final String query;
    /**
     * Lower scores win. Starting at MAX_VALUE lets the first scored row set the bar.
     */
    private int bestScore = Integer.MAX_VALUE;
    private int displayNameColumn;
    private int idColumn;
    private int lookupColumn;

    /**
     * The constructor.
     * @param queryTerm The original query term used.
     */
    public BestMatchContactCursor(final String queryTerm) {
        // No result list is passed, because the outcome is kept in the fields.
        super(null);
        query = queryTerm;
    }

    @Override
    protected final void onRow(final Cursor cursor) {
        final String name = cursor.getString(displayNameColumn);
        // Scoring is skipped for a single-row cursor or for a null name or query. Such rows are
        // taken unconditionally, and the last one seen wins.
        if (cursor.getCount() > 1 && name != null && query != null) {
            final int score = StringUtils.getLevenshteinDistance(query,
                    name);
            // Row 0 is always taken. For example, scores 5 then 3 replace row 0 with row 1, and
            // scores 3 then 5 keep row 0. With equal scores the newer row is taken unless StringUtils.equals
            // holds.
            if (cursor.getPosition() > 0) {
                if (score > bestScore
                        || StringUtils.equals(name, displayName)) {
                    final String message = "Duplicate contact entry found with name '"
                            + name + "'. Matching against '" + query + "'. Current selected name: '" + displayName
                            + "'. Older entry deemed more correct ('" + displayName + "').";
                    return;
                } else {
                    final String message = "Duplicate contact entry found with name '"
                            + name + "'. Matching against '" + query + "'. Current selected name: '" + displayName
                            + "'. Newer entry deemed more correct ('" + name + "').";
                }
            }
            bestScore = score;

        }

        lookupKey = cursor.getString(lookupColumn);
        final long id = cursor.getLong(idColumn);
        // The Uri is the contacts content Uri with the row id appended, so id 42 gives
        // .../contacts/42.
        contactUri = Contacts.CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        displayName = name;
        position = cursor.getPosition();
    }

    @Override
    protected void onStart(final Cursor cursor) {
        displayNameColumn = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
        lookupColumn = cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
        idColumn = cursor.getColumnIndexOrThrow(Contacts._ID);
    }
}

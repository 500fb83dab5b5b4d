package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import org.apache.commons.lang3.mutable.MutableObject;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Query handler helper for async contact lookup.
 */
final class ContactImageQueryHandler extends AsyncQueryHandler {

    /** A reference to the activity. */
    ContactsManagerActivity activity;

    /**
     * Creates a new {@link ContactImageQueryHandler} instance.
     * @param activity The activity.
     */
    public ContactImageQueryHandler(final ContactsManagerActivity activity) {
        super(activity.getContentResolver());
        this.activity = activity;

    }

    @Override
    protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {

        try {

            if (this.activity.isActive()){
                super.onQueryComplete(token, cookie, cursor);
                if (cursor != null && cursor.moveToFirst()) {
                    ContactViewHolder holder = (ContactViewHolder) cookie;
                    Uri photoUri = (Uri) holder.icon.getTag();
                    if (photoUri.equals(holder.avatarUri)) {
                        if (cursor.getInt(2) == 0) {
                            this.activity.imageCache.put(photoUri.getLastPathSegment(),
                                    new MutableObject(null));
                        } else {
                            String path = cursor.getString(1);

                            //There comes an AsyncTask to decode the image.
                            //We need the data holder to find out
                            //where to send it if it isn't null.
                            new AvatarLoadTask(this, path, photoUri, holder).execute();
                        }
                    }

                }
            }

        } catch (Exception e) {

            Log.e("ZWOOSHI-LOG", "onQueryComplete Exception when trying to find contact image!", e);

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }
    }
}

package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import org.apache.commons.lang3.mutable.MutableObject;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * An AsyncTask for loading the contact avatar.
 */
final class AvatarLoadTask extends AsyncTask {

    /** A reference to the query handler. */
    private ContactImageQueryHandler queryHandler;

    /** The path to the photo. */
    private String photoPath;

    /** The URI to the photo. */
    private Uri photoUri;

    /** The view holder for the item. */
    private ContactViewHolder holder;

    /**
     * Creates a new {@link AvatarLoadTask} instance.
     * @param queryHandler The query handler.
     * @param photoPath The path to the avatar.
     * @param photoUri The URI to the avatar.
     * @param holder The ViewHolder.
     */
    AvatarLoadTask(final ContactImageQueryHandler queryHandler, final String photoPath,
            final Uri photoUri, final ContactViewHolder holder) {
        this.queryHandler = queryHandler;
        this.photoPath = photoPath;
        this.photoUri = photoUri;
        this.holder = holder;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        Drawable image = new BitmapDrawable(this.queryHandler.activity.getResources(), this.photoPath);
        return image;
    }

    @Override
    protected void onPostExecute(final Object result) {
        Drawable image = (Drawable) result;

        if (this.queryHandler.activity.isActive()) {
            this.queryHandler.activity.imageCache.put(this.photoUri.getLastPathSegment(),
                    new MutableObject(image));
            if (this.photoUri.equals(this.holder.avatarUri)) {
                this.holder.icon.setImageDrawable(image);
            }
        }
    }
}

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
    private ContactImageQueryHandler activity;

    /** The path to the photo. */
    private String photoPath;

    /** The URI to the photo. */
    private Uri photoUri;

    /** The view holder for the item. */
    private ContactViewHolder holder;

    /**
     * Creates a new {@link AvatarLoadTask} instance.
     * @param activity The query handler.
     * @param photoPath The path to the avatar.
     * @param photoUri The URI to the avatar.
     * @param holder The ViewHolder.
     */
    AvatarLoadTask(final ContactImageQueryHandler activity, final String photoPath,
            final Uri photoUri, final ContactViewHolder holder) {
        this.activity = activity;
        this.photoPath = photoPath;
        this.photoUri = photoUri;
        this.holder = holder;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        Drawable image = new BitmapDrawable(this.activity.activity.getResources(), this.photoPath);
        return image;
    }

    @Override
    protected void onPostExecute(final Object result) {
        Drawable image = (Drawable) result;

        if (this.activity.activity.isActive()) {
            this.activity.activity.imageCache.put(this.photoUri.getLastPathSegment(),
                    new MutableObject(image));
            if (this.photoUri.equals(this.holder.avatarUri)) {
                this.holder.icon.setImageDrawable(image);
            }
        }
    }
}

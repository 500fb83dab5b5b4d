package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for quick checkbox view of contacts.
 */
final class ContactViewHolder {

    /** Contact name. */
    TextView nameView;

    /** Contact description. */
    TextView descriptionView;

    /** The checkbox for contact visibility. */
    CheckBox checkBox;

    /** The avatar. */
    ImageView icon;

    /** The URI to the avatar. */
    public Uri avatarUri;

}

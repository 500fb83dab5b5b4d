package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import org.apache.commons.lang3.mutable.MutableObject;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.contacts.Columns;

/**
 * Cursor adapter for the list of contacts.
 */
public final class ContactsCursorAdapter extends ResourceCursorAdapter {

    /** The activity to bind to. */
    final ContactsManagerActivity activity;

    /** The context. */
    Context context;

    /**
     * Creates a new ContactsCursorAdapter instance.
     * @param activity the activity to bind to.
     * @param context The context.
     * @param cursor The cursor.
     */
    public ContactsCursorAdapter(final ContactsManagerActivity activity, final Context context,
            final Cursor cursor) {
        super(context, R.layout.list_item_icon_checkbox_two_rows, cursor, true);
        this.activity = activity;
        this.context = context;

    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        //This gets the viewHolder from the view, or null if there is none yet.
        ContactViewHolder holder = (ContactViewHolder) view.getTag();

        //If viewholder doesn't exist, we make sure it's initialized
        if (holder == null) {
            holder = new ContactViewHolder();

            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.text_name);
            holder.descriptionView = (TextView) view.findViewById(R.id.text_desc);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_hidden);
            view.setTag(holder);
        }

        //We then get the data
        String displayName = (String) Columns.DISPLAY_NAME.readFromCursor(cursor);
        Boolean hidden = (Boolean) Columns.HIDDEN.readFromCursor(cursor);
        Long contactId = (Long) Columns.RAW_CONTACT_ID.readFromCursor(cursor);
        Uri photoUri = (Uri) Columns.PHOTO_URI.readFromCursor(cursor);

        //... and get those Strings once instead of over and over in a loop
        String visibleString =
            this.activity.getString(R.string.manage_contacts_visible_in_widget);
        String hiddenString =
            this.activity.getString(R.string.manage_contacts_hidden_in_widget);

        //... and stick the data to our views

        holder.nameView.setText(displayName);

        //We invert the checkbox due to naming of "hiddenness"
        holder.checkBox.setChecked(!hidden);

        //Swap if/else to set text dependent of hidden/checked state
        if (hidden) {
            holder.descriptionView.setText(hiddenString);
        } else {
            holder.descriptionView.setText(visibleString);
        }

        //We tag the icon with the photo URI, so a finished image lookup can check that
        //the view still shows the same contact.
        holder.icon.setTag(photoUri);
        holder.avatarUri = photoUri;

        MutableObject cachedImage = (MutableObject) this.activity.imageCache.get(
                    photoUri.getLastPathSegment());
        if (cachedImage != null) {
            if (cachedImage.getValue() == null) {
                //Null means it exists but it's empty
                holder.icon.setImageResource(R.drawable.defaultcontact_shared);
            } else {
                holder.icon.setImageDrawable((Drawable) cachedImage.getValue());
            }

        } else {
            this.activity.queryHandler.startQuery(0, holder, photoUri, null, null, null, null);
            holder.icon.setImageResource(
                    R.drawable.defaultcontact_shared);
        }

        //Here, we set up the listeners for the checkboxes
        //We make a new CheckboxClickListener to hold
        //all these parameters.
        CheckboxClickListener checkboxListener = new CheckboxClickListener(this, holder,
                visibleString, hiddenString, contactId);
        //Then funnel this class to the checkbox
        holder.checkBox.setOnClickListener(checkboxListener);

    }

}

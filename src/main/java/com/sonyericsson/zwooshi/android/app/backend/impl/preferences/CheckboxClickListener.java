/*
 * Handles a click on one contact's checkbox in the ContactsCursorAdapter list. The new checked
 * state is mirrored into the view holder's checkbox and description, written into the matching
 * entry of the activity's contact list as the hidden flag, and then saved with a
 * ContactHiddenInfoSaveTask. Checked means visible, so the hidden value stored and saved is always
 * the negation of the checkbox state.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import com.sonyericsson.zwooshi.android.contacts.Columns;

import android.content.ContentValues;
import android.view.View;
import android.widget.CompoundButton;

import java.util.List;

/**
 * Click listener for when a checkbox is marked or unmarked in a specific contact.
 */
final class CheckboxClickListener implements View.OnClickListener {
    /**
     * The adapter which owns this click listener when it builds its ContactViewHolder items.
     */
    private ContactsCursorAdapter owner;

    /**
     * The ContactViewHolder which items (checkbox and description) that have to be updated
     * according to the task's result.
     */
    private ContactViewHolder holder;

    /**
     * The text to show when the identified contact is checked.
     */
    private String checkedLabel;

    /**
     * The text to show when the checkbox is not checked.
     */
    private String uncheckedLabel;

    /**
     * The contact ID which is tied to this click listener.
     */
    private Long itemId;

    /**
     * Main constructor for the CheckboxClickListener class.
     *
     * @param owner The owner that created this CheckboxClickListener instance.
     * @param holder The ContactViewHolder which contents are being "filled in".
     * @param checkedContentDescription The text when the checkbox is active or checked.
     * @param uncheckedContentDescription The text when the checkbox is unchecked or off.
     * @param itemId The ID of the click listener's owner contact.
     */
    CheckboxClickListener(final ContactsCursorAdapter owner,
            final ContactViewHolder holder, final String checkedContentDescription,
            final String uncheckedContentDescription, final Long itemId) {
        this.owner = owner;
        this.holder = holder;
        this.checkedLabel = checkedContentDescription;
        this.uncheckedLabel = uncheckedContentDescription;
        this.itemId = itemId;
    }

    @Override
    public void onClick(final View view) {
        // Clicks on views that are not compound buttons change nothing and save nothing.
        if (view instanceof CompoundButton) {
            // For example, ticking the box of contact 42 reads isChecked as true, stores HIDDEN
            // false in the list and executes the save task with the context, 42 and false, the
            // order that task expects.
            CompoundButton clickCheckBox = (CompoundButton) view;
            // Set the off/on of the contact
            holder.checkBox.setChecked(clickCheckBox.isChecked());
            // Also update the text with respect to what is the new checkbox state
            if (clickCheckBox.isChecked()) {
                holder.descriptionView.setText(checkedLabel);
            } else {
                holder.descriptionView.setText(uncheckedLabel);
            }
            // Updates the contacts list used in the adapter to automatically reflect the change
            for (ContentValues contact : ((List<ContentValues>)owner.activity.contacts)) {
                // Only the first entry with this ID is changed; if none matches, the list stays as
                // it is but the save below still runs.
                if (Columns.ID.readFromValues(contact).equals(itemId)) {
                    // Updates the hidden status of the actual checked/unchecked contact; that's why
                    // we use the NOT operand '!' in front of the clickCheckBox.
                    Columns.HIDDEN.writeToValues(contact, Boolean.valueOf(!clickCheckBox.isChecked()));
                    break;
                }
            }
            // Executes the asynchronous process to update the contacts data set with the new
            // changes.
            new ContactHiddenInfoSaveTask().execute(
                    owner.context, itemId, Boolean.valueOf(!clickCheckBox.isChecked()));
        }
    }
}

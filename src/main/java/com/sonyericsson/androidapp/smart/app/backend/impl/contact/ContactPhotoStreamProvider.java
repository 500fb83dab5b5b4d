/*
 * Opens a contact's photo stream, preferring a cached Facebook image when the contact's photo row
 * comes from a Facebook account. PhotoIdCallback reads the contact's PHOTO_ID,
 * FacebookCheckCallback tests the account type of that data row, and openFacebookImage looks up
 * the cached file. In every other case, or when no cached file exists, the method falls back to
 * openContactPhoto from the base class.
 */
package com.sonyericsson.androidapp.smart.app.backend.impl.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactPhotoSource;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import org.apache.commons.io.filefilter.PrefixFileFilter;

public final class ContactPhotoStreamProvider extends ContactPhotoSource 
{
    private static final String SRC_IMAGE_KEY_PREFIX = "srcimage-cid";
    private static final String SRC_IMAGE_KEY_POSTFIX = "-fb";
    
    public ContactPhotoStreamProvider(Context context) 
    {
        super(context);
    }
    
    @Override
    public final InputStream openPhoto(Uri contactUri) 
    {     
        ContentResolver resolver = this.context.getContentResolver();
        
        Cursor photoIdCursor = resolver.query(contactUri, new String[]{ContactsContract.Contacts.PHOTO_ID}, null, null, null);
        Long photoId = (Long) CursorQuery.query(photoIdCursor, new PhotoIdCallback(this));
       
        boolean addFacebookPhoto = false;
        // A null or 0 id skips the data-row query and leaves addFacebookPhoto false.
        if(photoId != null && photoId!= 0)
        {
            Uri.Builder imageUri = ContactsContract.Data.CONTENT_URI.buildUpon().appendPath(Long.toString(photoId));
            Cursor cursor = resolver.query(imageUri.build(), new String[] {"account_type", "sourceid"}, null, null, null);
            addFacebookPhoto = ((Boolean) CursorQuery.query(cursor, new FacebookCheckCallback(this, false))).booleanValue();
        }
        InputStream image = null;        
        if(addFacebookPhoto) 
        {
            // The contact id is the last path segment of the contact URI.
            image = this.openFacebookImage(contactUri.getLastPathSegment());
            if(image != null)
            {
                return image;
            }
        }
        
        image = this.openContactPhoto(contactUri);
        return image;
    }
    
    private InputStream openFacebookImage(String contactId) 
    {
        // Example: contact id 42 gives the key srcimage-cid42-fb.
        String key = SRC_IMAGE_KEY_PREFIX + contactId + SRC_IMAGE_KEY_POSTFIX;
        try { 
            PrefixFileFilter prefixFilter = new PrefixFileFilter(key);
            File result = this.findCachedFile(prefixFilter);
            if (result != null) {
                return new FileInputStream(result);
            }
        } catch (FileNotFoundException e) {
            // A missing file is not an error here: returning null makes openPhoto fall back to the
            // contact photo.
            String msg = "Facebook image not cached for contact '" + contactId + ".";
        }
        return null;
    }
    
    @Override
    public final Object apply(Object uri) {
        // The argument must be a Uri; anything else throws ClassCastException.
        return this.openPhoto((Uri)uri);
    }
}

/*
 * Job 6, the contact-image provider: the photo URI a widget shows opens as the contact's photo; then its
 * branches: the default image, the circle filter's own files, the cached Facebook picture of a contact whose
 * photo comes from Facebook (and only of such a contact), clearing the cache of one contact or of all, and a
 * photo added later that shows under the widget's lookup URI once that contact's cache is cleared.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.sonyericsson.zwooshi.start.Host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ContactImagesProviderTest
{
    private static final String IMAGES = "content://com.sonyericsson.androidapp.smart.provider.contactimages/";
    /** Maria Nilsson (contact 3), whose photo row comes from her Facebook raw contact. */
    private static final String MARIA = IMAGES + "0r3.220i100000000000013/3";

    @Test
    public void widgetPhotoOpensAsTheContactsPhoto() throws IOException
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        host.runUntilIdle();
        Matcher photo = Pattern.compile("slot 1: \\(name hidden\\)  photo (\\S+)").matcher(host.describeWidgets());
        assertTrue(photo.find());

        // Anna Berg's display photo, 256 pixels square (her thumbnail is 96)
        assertEquals("256x256 type 1 contactimage-1", open(host, photo.group(1)));
    }

    @Test
    public void contactWithoutPhotoAndDefaultGetTheDefaultImage() throws IOException
    {
        Host host = Host.start();
        assertEquals("96x96 type 0 contactimage-defaultcontact", open(host, IMAGES + "0r2/2"));
        assertEquals("96x96 type 0 contactimage-defaultcontact", open(host, IMAGES + "default"));
    }

    @Test
    public void circleFilterKeepsItsOwnFiles() throws IOException
    {
        Host host = Host.start();
        assertEquals("256x256 type 1 contactimage-filtered-1", open(host, IMAGES + "0r1/1?filter=circle"));
        assertEquals("96x96 type 0 contactimage-filtered-defaultcontact", open(host, IMAGES + "0r2/2?filter=circle"));
        assertEquals("96x96 type 0 contactimage-filtered-defaultcontact", open(host, IMAGES + "default?filter=circle"));
    }

    @Test
    public void addedPhotoShowsUnderTheLookupUriOnceCleared() throws IOException
    {
        Host host = Host.start();
        String erik = imageUri(host, "Erik Lund");
        assertEquals("96x96 type 0 contactimage-defaultcontact", open(host, erik));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        addPhoto(host, erik, png.toByteArray());
        query(host, IMAGES + "clear_cache/" + Uri.parse(erik).getLastPathSegment());
        assertEquals("40x40 type 1 contactimage-2", open(host, erik));
    }

    /** @return the image URI of the contact as the widgets build it, from its lookup key and id */
    private static String imageUri(Host host, String name)
    {
        try (Cursor contact = host.app().getContentResolver().query(Contacts.CONTENT_URI,
            new String[] { Contacts.LOOKUP_KEY, Contacts._ID }, Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null))
        {
            contact.moveToFirst();
            return IMAGES + contact.getString(0) + "/" + contact.getLong(1);
        }
    }

    /** Adds a photo row to the contact's raw contact, as the contacts app does. */
    private static void addPhoto(Host host, String imageUri, byte[] photo)
    {
        try (Cursor raw = host.app().getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
            RawContacts.CONTACT_ID + " = ?", new String[] { Uri.parse(imageUri).getLastPathSegment() }, null))
        {
            raw.moveToFirst();
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, raw.getLong(0));
            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            values.put(Photo.PHOTO, photo);
            host.app().getContentResolver().insert(Data.CONTENT_URI, values);
        }
    }

    @Test
    public void facebookPhotoComesFromTheCachedPictureOnceTheContactsCacheIsCleared() throws IOException
    {
        Host host = Host.start();
        assertEquals("96x96 type 1 contactimage-3", open(host, MARIA));

        File maria = picture(host, "srcimage-cid3-fb-100000000000013", 50);
        picture(host, "srcimage-cid31-fb-100000000000099", 70).setLastModified(maria.lastModified() + 60000L);
        assertEquals("96x96 type 1 contactimage-3", open(host, MARIA));
        query(host, IMAGES + "clear_cache/3");
        assertEquals("50x50 type 1 contactimage-3", open(host, MARIA));
        // Anna's photo row is her own, so a cached Facebook picture of hers is not used
        picture(host, "srcimage-cid1-fb-100000000000001", 50);
        assertEquals("256x256 type 1 contactimage-1", open(host, IMAGES + "0r1/1"));

        query(host, IMAGES + "clear_cache");
        assertEquals("[]", Arrays.toString(host.app().getCacheDir().list((dir, name) -> name.startsWith("contactimage-"))));
    }

    /** @return the opened image's size, the photo type and the name of the file the provider serves */
    private static String open(Host host, String uri) throws IOException
    {
        Cursor row = query(host, uri);
        row.moveToFirst();
        String served = row.getInt(row.getColumnIndexOrThrow("photo_type")) + " "
            + new File(row.getString(row.getColumnIndexOrThrow("_data"))).getName();
        row.close();
        try (InputStream in = host.app().getContentResolver().openInputStream(Uri.parse(uri)))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getWidth() + "x" + bitmap.getHeight() + " type " + served;
        }
    }

    private static Cursor query(Host host, String uri)
    {
        return host.app().getContentResolver().query(Uri.parse(uri), null, null, null, null);
    }

    /** Writes a square picture into the cache directory as the Facebook picture cache names them. */
    private static File picture(Host host, String name, int size) throws IOException
    {
        File file = new File(host.app().getCacheDir(), name);
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}

/*
 * Job 9's Facebook pictures: after a sync, the contact whose photo row comes from a Facebook raw contact gets
 * its large Graph picture (fetched from http://graph.facebook.com/<id>/picture, which the run maps to the
 * backend replacement) cached by FacebookPictureCache through ContactsPhotoResolver, and the contact-image
 * provider serves that picture for the widget's photo instead of the phone's smaller photo row.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SignedInAccount;
import com.sonyericsson.zwooshi.start.Host;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FacebookPictureCacheTest
{
    @Test
    public void syncCachesTheFacebookPictureAndTheWidgetShowsIt() throws Exception
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        Account account = SignedInAccount.add(host.app());
        SignedInAccount.requestSync(account);
        host.runUntilIdle();

        long maria = host.phone().contactId("Maria Nilsson");
        File[] cached = host.app().getCacheDir().listFiles(
            (dir, name) -> name.startsWith("srcimage-cid" + maria + "-fb-100000000000013"));
        assertEquals(1, cached.length);
        Bitmap shown;
        try (InputStream in = host.app().getContentResolver().openInputStream(photoOf(host, maria)))
        {
            shown = BitmapFactory.decodeStream(in);
        }
        // the Graph's large picture is 200 pixels square, the phone's photo row 96
        assertEquals(200, shown.getWidth());
    }

    /** The photo URI the four-row widget shows for the contact. */
    private static Uri photoOf(Host host, long contactId)
    {
        for (String line : host.describeWidgets().split("\n"))
        {
            int at = line.indexOf("content://");
            if (at >= 0 && line.contains("/" + contactId + "?"))
            {
                return Uri.parse(line.substring(at));
            }
        }
        throw new AssertionError("no widget shows a photo of contact " + contactId + ":\n" + host.describeWidgets());
    }
}

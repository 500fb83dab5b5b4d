/*
 * Toaster: the text handed to Toaster.show comes back through the app's own broadcast as a Toast
 * with that text and duration.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.util;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import com.sonyericsson.zwooshi.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ToasterTest
{
    @Test
    public void showBroadcastsAndShowsTheText()
    {
        Host host = Host.start();
        host.runUntilIdle();
        Toaster.show(host.app(), "Signed in", Toast.LENGTH_LONG);
        host.runUntilIdle();
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}

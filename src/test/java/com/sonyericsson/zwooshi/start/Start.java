/*
 * The start: boots the app on the Robolectric host with the phone data file (-Dphone.data=..., else the bundled
 * one), adds the 1-, 2- and 4-row widgets, runs the device's pending work until idle and prints what each
 * widget shows. Run with `mvn -q -Pstart test`.
 */
package com.sonyericsson.zwooshi.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class Start
{
    /** Boots the app, adds the widgets, runs until idle and prints the widgets. */
    @Test
    public void run()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        host.runUntilIdle();
        System.out.println(host.describeWidgets());
    }
}

/*
 * Checked IOException subtype; findLink throws it, with the requested rels in the message, when
 * nothing is collected.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

import java.io.IOException;

public final class LinkNotFoundException extends IOException
{
    public LinkNotFoundException()
    {
        super();
    }

    public LinkNotFoundException(String message)
    {
        super(message);
    }
}

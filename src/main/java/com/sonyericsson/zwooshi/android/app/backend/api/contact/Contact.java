/*
 * A contact record extending NamedEntity that holds ids, a ContactName, a photo URI, a favorite
 * flag and an optional Facebook id. Only the Facebook id can change after construction.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.contact;

import org.apache.commons.lang3.StringUtils;

import android.net.Uri;

public final class Contact
        extends NamedEntity
{
    private final Long id;
    private final ContactName name;
    private final Long rawContactId;

    private String facebookId;
    
    private final boolean favorite;
    
    private final Uri photoUri;

    public Contact(final Long pId, final ContactName pName, final String pDisplayName,
            final Long pRawContactId, final Uri pPhotoUri, final boolean pIsFavorite)
    {
        // Whatever string comes in as pDisplayName becomes the NamedEntity name used by equals and
        // hashCode; ContactParser passes the lookup key here.
        super(pDisplayName);

        id = pId;
        name = pName;
        rawContactId = pRawContactId;
        
        photoUri = pPhotoUri;
        favorite = pIsFavorite;
    }

    public final Long getId()
    {
        return id;
    }

    public final void setFacebookId(final String pFacebookId)
    {
        // Values that pass StringUtils.isBlank are stored as null.
        if (StringUtils.isBlank(pFacebookId))
        {
            facebookId = null;
        }
        else
        {
            facebookId = pFacebookId;
        }
    }

    public final ContactName getName()
    {
        return name;
    }

    public final boolean isFavorite()
    {
        return favorite;
    }
    
    public final Uri getPhotoUri()
    {
        return photoUri;
    }

    @Override
    public final String toString()
    {
        // The photo URI and favorite flag are left out of this text.
        return "Contact{"
                + "mId=" + id
                + ", mName=" + name
                + ", mRawContactId=" + rawContactId
                + ", mFacebookId='" + facebookId + '\'' + '}';
    }
}

/*
 * Supplies a ContactPhotoStreamProvider, built on the base class's context, as the fetcher that
 * the base image provider uses.
 */
package com.sonyericsson.androidapp.smart.app.backend.impl.contact;

import com.google.common.base.Function;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactImagesProviderBase;

public class ContactImagesProviderImpl extends ContactImagesProviderBase {
    @Override
    protected final Function createFetcher() 
    {
        return new ContactPhotoStreamProvider(getContext());
    }
}

/*
 * Adds nothing; all behaviour comes from ContactsProviderBase.
 */
package com.sonyericsson.androidapp.smart.app.backend.impl.contact;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactsProviderBase;

public class SEMCContactsProvider extends ContactsProviderBase {
}

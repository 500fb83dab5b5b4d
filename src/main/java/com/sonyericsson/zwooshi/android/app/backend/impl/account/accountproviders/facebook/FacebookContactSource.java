/*
 * Contract for matching phone contacts against the signed-in user's Facebook friends.
 * FacebookContactFetcher implements it, returning MatchedContact items, or an empty list when
 * nothing can be matched.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;

import java.util.Collection;

public interface FacebookContactSource {
    /**
     * Returns the contacts matched against Facebook friends.
     * @param contacts The contacts to match against Facebook friends.
     * @param accountProvider The account provider.
     * @return The collection of matched contacts, or empty.
     */
    Collection getContacts(final Collection contacts, final AccountProvider accountProvider);
}

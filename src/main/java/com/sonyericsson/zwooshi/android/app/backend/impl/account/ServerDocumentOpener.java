/*
 * Opens a server document, such as terms shown on the login view, in ServerDocumentActivity when
 * its link is clicked. The title and localized URL given at construction become the intent's
 * screen title extra and its data URI.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.zwooshi.android.app.backend.impl.preferences.ServerDocumentActivity;

/**
 * Link listener for server documents for login view.
 */
final class ServerDocumentOpener implements LinkClickListener {
    private AccountLoginActivity activity;
    private String title;
    private String url;

    /**
     * Default constructor.
     * @param activity The activity.
     * @param serverDocumentTitle The document title.
     * @param localizedUrl The document localized url.
     */
    ServerDocumentOpener(final AccountLoginActivity activity, final String serverDocumentTitle,
            final String localizedUrl) {
        this.activity = activity;
        this.title = serverDocumentTitle;
        this.url = localizedUrl;
    }

    @Override
    public void onLinkClicked() {
        Intent intent = new Intent(activity, ServerDocumentActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("com.sonyericsson.zwooshi.screen_title", title);
        activity.startActivity(intent);
    }
}

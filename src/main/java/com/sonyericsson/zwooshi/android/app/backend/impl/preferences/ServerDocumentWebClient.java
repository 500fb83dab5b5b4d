/*
 * Drives the web view of ServerDocumentActivity: it hides the activity's progress bar whenever a
 * page finishes, fails or asks for HTTP authentication, and decides for every link where it opens.
 * A load error replaces the page with the activity's network error page, and both the error and
 * the later finish of that page clear the history, so going back cannot return to the failed page.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import org.apache.commons.lang3.StringUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;

/**
 * Keeps the server documents inside the activity's web view and hands mail and
 * other links to other applications.
 */
final class ServerDocumentWebClient extends WebViewClient {
    /**
     * Tied to the activity that will have its web page layout load and displayed.
     */
    private ServerDocumentActivity activity;

    /**
     * Main constructor for the ServerDocumentWebClient class.
     *
     * @param activity The ServerDocumentActivity that will be using this ServerDocumentWebClient.
     */
    ServerDocumentWebClient(final ServerDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);

    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        String message = "WebView onPageFinished: "   //$NON-NLS-1$
                + " url: " + url;   //$NON-NLS-1$
        ServerDocumentActivity.hideProgressBar(activity);
        // The error page is loaded with the network error URL as its base, which is how this check
        // tells it apart from ordinary pages.
        if (url.equalsIgnoreCase(activity.getString(R.string.url_network_error))) {
            activity.webView.clearHistory();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl) {
        String message = "WebView error: " + String.valueOf(errorCode) + " " + description + " url: " + failingUrl; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        activity.webView.clearHistory();
        String url = activity.getString(R.string.url_network_error);
        String data = activity.loadNetworkErrorPage();
        // If the activity supplies no error page content, nothing is loaded and the view keeps
        // whatever the failed load left behind.
        if (data != null) {
            view.loadDataWithBaseURL(url, data, "text/html", "UTF-8", "about:blank"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        ServerDocumentActivity.hideProgressBar(activity);
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
            final String host, final String realm) {
        Log.w("ZWOOSHI-LOG", "WebView Auth request" //$NON-NLS-1$
                + " Host: " + host //$NON-NLS-1$
                + " Realm: " + realm); //$NON-NLS-1$
        ServerDocumentActivity.hideProgressBar(activity);
        // After logging and hiding the progress bar, the request is left to the default
        // WebViewClient handling.
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true for every URL means the view never follows a link on its own; links that
        // stay in the view are loaded explicitly with loadUrl after showing the progress bar.
        if (StringUtils.startsWith(url, "mailto:")) {   //$NON-NLS-1$
            MailTo mailTo = MailTo.parse(url);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            intent.setType("message/rfc822");   //$NON-NLS-1$
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // No app sends mail, so the link does nothing and the page stays.
            }
        } else if (StringUtils.startsWith(url,
                ZwooshiApplication.getInstance(activity)
                        .getBaseUrl())
                || StringUtils.startsWith(url,
                ZwooshiApplication.getInstance(activity)
                        .getSecureBaseUrl())) {
            activity.showProgressBar();
            view.loadUrl(url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // When no app can view the link, it is shown in the view after all, so the click
                // is not lost.
                activity.showProgressBar();
                view.loadUrl(url);
            }
        }
        return true;
    }
}

/*
 * The server document screen: a serverdoc: template opens the backend replacement's page with the
 * base URL, language and country filled in; links under the server stay in place, mailto links become an
 * e-mail (a mail link on a phone with no mail app does nothing) and other links go to the browser; when the page
 * can't be loaded the network-error page shows.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sonyericsson.zwooshi.start.Host;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowWebView;

/**
 * Opens ServerDocumentActivity on a serverdoc: URI and checks the WebView's loads, its client's
 * link handling and its error page through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ServerDocumentActivityTest
{
    /**
     * The serverdoc scheme with three placeholders, %baseurl%, %lang% and %cc%, that the screen
     * fills in before loading.
     */
    private static final String PRIVACY = "serverdoc://%baseurl%docs/privacy?lang=%lang%&cc=%cc%";

    @Test
    public void opensTheServersPageWithThePlaceholdersFilledIn() throws Exception
    {
        Host host = Host.start();
        host.runUntilIdle();
        TelephonyManager telephony = (TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM with country "se" is where the cc value comes from.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimCountryIso("se");
        WebView web = open(PRIVACY);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost:18080/docs/privacy?lang=en&cc=se", url);
        // Fetches the filled-in URL over HTTP to show that the server has a page there.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream())
        {
            assertEquals(200, page.getResponseCode());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacy policy</h1>"));
        }
    }

    @Test
    public void linksStayInPlaceOrLeaveForMailAndBrowser()
    {
        Host host = Host.start();
        host.runUntilIdle();
        WebView web = open(PRIVACY);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link under the server returns true and is loaded into the same WebView, and no
        // activity starts.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:18080/docs/terms?lang=en&cc=se"));
        assertEquals("http://localhost:18080/docs/terms?lang=en&cc=se", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(host.app()).getNextStartedActivity());

        // A mailto link becomes an ACTION_SEND with the address as the first entry of EXTRA_EMAIL.
        client.shouldOverrideUrlLoading(web, "mailto:privacy@example.com");
        Intent mail = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("privacy@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A link to any other host becomes an ACTION_VIEW with the link as its data.
        client.shouldOverrideUrlLoading(web, "http://example.org/elsewhere");
        Intent browser = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://example.org/elsewhere"), browser.getData());

        // A phone without a mail app: starting the e-mail fails, and the page stays.
        shadowOf(host.app()).checkActivities(true);
        // The call still returns true and the page stays on the last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:privacy@example.com"));
        assertEquals("http://localhost:18080/docs/terms?lang=en&cc=se", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorPage()
    {
        Host host = Host.start();
        host.runUntilIdle();
        WebView web = open(PRIVACY);
        // What the WebView reports when the host can't be reached.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED",
            shadowOf(web).getLastLoadedUrl());
        // The error page is loaded as data with the asset file as its base URL, so relative links
        // in it resolve against the assets.
        ShadowWebView.LoadDataWithBaseURL error = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/network-error.html", error.baseUrl);
        // The page shows the app's network error string as its h2 heading.
        assertTrue(error.data, error.data.contains("<h2>" + host.app().getString(
            com.sonyericsson.androidapp.smart.R.string.general_network_error) + "</h2>"));
    }

    private static WebView open(String document)
    {
        // Builds an ACTION_VIEW for the document with the screen title extra; the activity's title
        // is checked before its webView field is returned.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(document))
            .putExtra("com.sonyericsson.zwooshi.screen_title", "Privacy policy");
        ServerDocumentActivity screen = Robolectric.buildActivity(ServerDocumentActivity.class, intent).setup().get();
        assertEquals("Privacy policy", screen.getTitle());
        return screen.webView;
    }
}

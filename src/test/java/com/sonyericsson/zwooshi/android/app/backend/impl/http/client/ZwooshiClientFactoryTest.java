/*
 * The status branches of the app's backend client as ZwooshiClientFactory builds it (HttpLinkClient with
 * the 401, 400 and 404 handlers), against a small server in the test that answers each path with a fixed
 * status and body: 2xx with and without a body, 400 with errorCode 1 and with another code, 404 dropping
 * the cached link; and 401 from the backend replacement, which makes RegistrationAuthenticator log out or
 * re-register the signed-in provider; and an HTTPS server whose certificate the platform doesn't trust is
 * refused before any request reaches it.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.android.hateoasclient.Link;
import com.sonyericsson.zwooshi.android.hateoasclient.http.HttpLinkClient;
import com.sonyericsson.zwooshi.start.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import standin.server.BackendServer;

/**
 * A loopback HttpServer on a free port answers every path from the answers map and logs each path
 * in requests; each test fills answers before it posts through a client built by
 * ZwooshiClientFactory.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ZwooshiClientFactoryTest
{
    /** Path → {status, body}; an empty body is sent as none, an unknown path gets 404. */
    private final Map<String, Object[]> answers = Collections.synchronizedMap(new HashMap<String, Object[]>());
    /**
     * Request paths in the order they arrived; synchronized because the server's threads add to it
     * while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String base;
    private Host host;
    private HttpLinkClient client;

    @Before
    public void startServerAndClient() throws Exception
    {
        // Port 0 lets the system pick a free port; 10 is the backlog of pending connections.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        server.createContext("/", this::answer);
        server.start();
        // The base URL is built from the port actually bound, so every link the tests build points
        // at this server.
        base = "http://localhost:" + server.getAddress().getPort();
        host = Host.start();
        // The client's entry document is base + "/api", which findLink fetches when it looks up a
        // rel.
        client = new ZwooshiClientFactory(host.app(), null).createClient(base + "/api");
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        // The path is recorded before any answer is chosen, so a request that ends in 404 is
        // counted too.
        requests.add(exchange.getRequestURI().getPath());
        exchange.getRequestBody().readAllBytes();
        // A path with no entry in answers gets 404 with an empty body.
        Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] { 404, "" });
        byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        // sendResponseHeaders takes -1 for no body and otherwise the exact byte count; {"a":1}
        // gives 7, and the 204 answer, with an empty body, gets -1.
        exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void untrustedHttpsServerIsRefused() throws Exception
    {
        // A self-signed certificate for localhost, as keytool makes one.
        File store = new File(host.app().getCacheDir(), "server.p12");
        // keytool makes an RSA key pair for CN=localhost in a PKCS12 store, valid for 2 days;
        // inheritIO sends its output to the test's own output.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keyalg", "RSA", "-alias", "server", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        // A nonzero exit code means the store may not exist, so the test stops here rather than
        // failing later on loading it.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store))
        {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and null random source leave those to
        // the JDK defaults.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::answer);
        https.start();
        try
        {
            // With an answer in place, any request that got through would be recorded and would
            // succeed, so an empty requests list can only mean it was refused.
            answers.put("/body", new Object[] { 200, "{\"a\":1}" });
            String secure = "https://localhost:" + https.getAddress().getPort();
            HttpLinkClient client = new ZwooshiClientFactory(host.app(), null).createClient(secure + "/api");
            // The client gives null rather than throwing when the TLS handshake fails, and the
            // handler never runs, so requests stays empty.
            assertNull(client.post(new Link(URI.create(secure + "/body"), "x"), new JSONObject()));
            assertEquals(0, requests.size());
        }
        finally
        {
            // Stopping in finally frees the port even when an assertion above fails.
            https.stop(0);
        }
    }

    @Test
    public void successGivesTheBodyOrAnEmptyObject() throws Exception
    {
        answers.put("/body", new Object[] { 200, "{\"a\":1}" });
        answers.put("/empty", new Object[] { 204, "" });
        assertEquals(1, post("/body").getInt("a"));
        // A 204 with no body comes back as an empty JSONObject, not as null.
        assertEquals(0, post("/empty").length());
    }

    @Test
    public void badRequestWithErrorCode1BroadcastsClientOutdatedOtherCodesPassTheBody() throws Exception
    {
        answers.put("/outdated", new Object[] { 400, "{\"errorCode\":1,\"errorData\":{\"clientUri\":\"market://x\"}}" });
        answers.put("/other", new Object[] { 400, "{\"errorCode\":7}" });
        // errorCode 1 gives null to the caller.
        assertNull(post("/outdated"));
        // Any other errorCode hands the 400 body back unchanged.
        assertEquals(7, post("/other").getInt("errorCode"));
        List<Intent> sent = sent(actions().invalidClientAction());
        // Only the errorCode 1 answer broadcast; the errorCode 7 answer sent nothing.
        assertEquals(1, sent.size());
        assertEquals("market://x", sent.get(0).getStringExtra("com.sonyericsson.zwooshi.client_uri"));
    }

    @Test
    public void notFoundDropsTheCachedLinkSoTheNextLookupWalksAgain() throws Exception
    {
        // The entry document has one link, to /gone, which has no entry in answers and so gets
        // 404.
        answers.put("/api", new Object[] { 200, "{\"links\":[{\"rel\":\"urn:zwooshi:x\",\"href\":\"" + base + "/gone\"}]}" });
        Link link = client.findLink("urn:zwooshi:x");
        // The second lookup is served from the cached link: /api is requested only once.
        client.findLink("urn:zwooshi:x");
        assertEquals(1, Collections.frequency(requests, "/api"));
        // The 404 from /gone makes the client drop its cached entry document.
        client.post(link, new JSONObject());
        client.findLink("urn:zwooshi:x");
        // The lookup after the 404 fetched /api again.
        assertEquals(2, Collections.frequency(requests, "/api"));
    }

    @Test
    public void unauthorizedGivesNullAndReRegistersOrLogsOutTheSignedInProvider() throws Exception
    {
        Account account = new Account("Anna", "com.sonyericsson.androidapp.smart.federated.account");
        AccountManager accounts = AccountManager.get(host.app());
        accounts.addAccountExplicitly(account, null, null);
        // The account holds a server token for the facebook provider but no remote token yet.
        accounts.setUserData(account, "zwooshi_server_access_token_facebook", "{\"pid\":5,\"token\":\"stale\"}");
        // This client points at the backend replacement on localhost:18080, which answers with 401
        // for the token stored above.
        HttpLinkClient replacement = new ZwooshiClientFactory(host.app(), null).createClient("http://localhost:18080/api");
        Link settings = replacement.findLink("urn:zwooshi:usersettings");

        // Without a remote token the provider is logged out: the login-required broadcast.
        assertNull(replacement.post(settings, new JSONObject()));
        // The login-required broadcast names the provider the 401 was for.
        List<Intent> sent = sent(actions().loginRequiredAction());
        assertEquals(1, sent.size());
        assertEquals("facebook", sent.get(0).getStringExtra("remote_account_provider"));
        // No registration reached the server in the logged-out case.
        assertEquals(0, BackendServer.registrations().size());

        // With a remote token that the Graph accepts, the account registers again through the same client.
        accounts.setUserData(account, "remote_account_provider_access_token_facebook", "fb-1");
        // The expiry is set next to the token so that the provider has a token with an expiry to
        // register with.
        accounts.setUserData(account, "remote_account_provider_access_token_expires_facebook", "4102444800000");
        // The post itself still gives null; the re-registration shows only in the server's records
        // and the account's data.
        assertNull(replacement.post(settings, new JSONObject()));
        assertEquals("fb-1", BackendServer.registrations().get(0).get("remoteAccessToken"));
        // The server token stored after re-registration carries the account id the server gave out
        // as its pid.
        assertEquals(BackendServer.accountIds().get(0).longValue(),
            new JSONObject(accounts.getUserData(account, "zwooshi_server_access_token_facebook")).getLong("pid"));
    }

    /**
     * Posts an empty JSON object to base + path through a Link whose rel is "x".
     */
    private JSONObject post(String path)
    {
        return client.post(new Link(URI.create(base + path), "x"), new JSONObject());
    }

    /**
     * Filters every broadcast sent so far in this test by action, so earlier broadcasts with the
     * same action are counted too.
     */
    private List<Intent> sent(String action)
    {
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : shadowOf(host.app()).getBroadcastIntents())
        {
            if (action.equals(intent.getAction()))
            {
                sent.add(intent);
            }
        }
        return sent;
    }

    /**
     * The action names come from the platform, so the tests do not repeat its strings.
     */
    private AccountProviderInfo actions()
    {
        return ZwooshiApplication.getInstance(host.app()).getPlatform().getActions();
    }
}

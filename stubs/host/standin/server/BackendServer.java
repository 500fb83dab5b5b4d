/*
 * Host stand-in: the replacement of the app's backend server, in memory, on the JDK's HTTP server.
 * It answers on http://localhost:18080/ and, for the Graph calls that name graph.facebook.com
 * literally (the run maps that host to 127.0.0.1), on port 80 when it may bind it:
 *   GET  /api                 entry point: {"links":[{rel,href}…]} with absolute hrefs
 *   POST /account/remote      urn:zwooshi:account:remote, registration: decrypts the remote token,
 *                             issues pid and token, answers last synced dates, user settings and a
 *                             sync payload; the same remote account registering again keeps its data
 *   POST /account + X-HTTP-Method-Override: DELETE   urn:zwooshi:account, purge: forgets the account
 *   POST /usersettings        urn:zwooshi:usersettings, a flat object of settings
 *   POST /contacts            urn:zwooshi:contacts, {"contacts":[…]}, answers the sync payload
 *   POST /sync                urn:zwooshi:sync, {"calls":[…],"sms":[…]}, answers the sync payload
 *   POST /crashreport         stores a crash report
 *   GET  /docs/privacy|terms|help?lang=..&cc=..   the server documents as HTML
 *   GET  /me, /me/friends, /<id>/picture           the Graph answers of the Facebook stand-in
 * The last four rels need Authorization "pid:<pid>:<token>" (401 with an empty body otherwise).
 * Errors have empty bodies; a minimum client version, when set, answers every API request of an
 * older client with 400 and errorCode 1. Started once per class loader by startOnce (the tests and
 * the start) or alone by main; a later class loader takes over the listening sockets.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The backend server replacement, with what a test reads from it and sets on it.
 */
public final class BackendServer
{
    /** The port of the API, the server documents and the Graph base of the tests. */
    public static final int PORT = 18080;
    /** The port of http://graph.facebook.com/, which the run maps to this machine. */
    private static final int GRAPH_PORT = 80;
    /** Holds, across class loaders, the handler that answers on the bound sockets. */
    private static final String HANDLER_KEY = "standin.server.BackendServer.handler";
    private static final Pattern PICTURE = Pattern.compile("/([0-9A-Za-z._-]+)/picture/?");
    private static final Pattern CLIENT_VERSION = Pattern.compile("^Zwooshi/(\\S+)");
    private static final String[][] RELS = {
        { "urn:zwooshi:account:remote", "account/remote" },
        { "urn:zwooshi:account", "account" },
        { "urn:zwooshi:usersettings", "usersettings" },
        { "urn:zwooshi:contacts", "contacts" },
        { "urn:zwooshi:sync", "sync" } };

    private static final Object lock = new Object();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private static final List<Map<String, Object>> registrations = new ArrayList<Map<String, Object>>();
    private static final List<Map<String, Object>> crashReports = new ArrayList<Map<String, Object>>();
    private static final List<Long> deletedAccounts = new ArrayList<Long>();
    private static boolean started;
    private static long nextPid = 1;
    private static Map<String, Object> lastContactUpload;
    private static Map<String, Object> lastSync;
    private static Map<String, Object> lastPayload;
    private static String minimumVersion;
    private static Map<String, Object> outdatedData;
    private static Map<String, Object> updateHint;
    private static int hardSyncIntervalMinutes = 1440;
    private static List<String> friends = Arrays.asList(Pages.DEFAULT_FRIENDS);

    private BackendServer()
    {
    }

    /**
     * Runs the server alone until the process is stopped.
     *
     * @param args not used
     */
    public static void main(String[] args)
    {
        start(false);
        log("listening on http://localhost:" + PORT + "/ (entry point http://localhost:" + PORT + "/api)");
    }

    /**
     * Starts the server unless this class loader already did; its threads don't keep the JVM
     * alive. When another class loader of the JVM started it, the sockets stay bound and this
     * class loader's server answers on them from now on.
     *
     * @throws IllegalStateException if port 18080 cannot be bound
     */
    public static void startOnce()
    {
        synchronized (lock)
        {
            if (started)
            {
                return;
            }
            started = true;
        }
        start(true);
    }

    @SuppressWarnings("unchecked")
    private static void start(final boolean daemon)
    {
        final HttpHandler handler = BackendServer::handle;
        Properties properties = System.getProperties();
        synchronized (properties)
        {
            Object held = properties.get(HANDLER_KEY);
            if (held instanceof AtomicReference)
            {
                ((AtomicReference<HttpHandler>) held).set(handler);
                log("answering for a new class loader");
                return;
            }
            final AtomicReference<HttpHandler> current = new AtomicReference<HttpHandler>(handler);
            final RuntimeException[] failure = new RuntimeException[1];
            // The server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(() -> {
                try
                {
                    listen(PORT, current, daemon);
                }
                catch (IOException e)
                {
                    failure[0] = new IllegalStateException("backend stand-in: cannot listen on port " + PORT + ": " + e, e);
                    return;
                }
                try
                {
                    listen(GRAPH_PORT, current, daemon);
                }
                catch (IOException e)
                {
                    log("cannot listen on port " + GRAPH_PORT + " (" + e + "); Graph pictures only via port " + PORT);
                }
            }, "standin-server-start");
            starter.setDaemon(daemon);
            starter.start();
            try
            {
                starter.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            if (failure[0] != null)
            {
                throw failure[0];
            }
            properties.put(HANDLER_KEY, current);
        }
    }

    private static void listen(int port, final AtomicReference<HttpHandler> current, final boolean daemon)
        throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", exchange -> current.get().handle(exchange));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin-server-" + port);
            thread.setDaemon(daemon);
            return thread;
        }));
        server.start();
        log("listening on " + server.getAddress());
    }

    // ---- What a test reads and sets ----

    /**
     * @return the pids of the accounts the server holds, oldest first
     */
    public static List<Long> accountIds()
    {
        synchronized (lock)
        {
            return new ArrayList<Long>(accounts.keySet());
        }
    }

    /**
     * @return every registration body received, oldest first, each with "remoteAccessToken" (the
     *         decrypted token) and "pid" (the pid answered) added when it was accepted
     */
    public static List<Map<String, Object>> registrations()
    {
        synchronized (lock)
        {
            return new ArrayList<Map<String, Object>>(registrations);
        }
    }

    /**
     * @return the pids of the accounts purged, oldest first
     */
    public static List<Long> deletedAccounts()
    {
        synchronized (lock)
        {
            return new ArrayList<Long>(deletedAccounts);
        }
    }

    /**
     * @param pid an account's pid
     * @return the account's user settings, or null if the server holds no such account
     */
    public static Map<String, String> userSettings(long pid)
    {
        synchronized (lock)
        {
            Account account = accounts.get(pid);
            return account == null ? null : new LinkedHashMap<String, String>(account.settings);
        }
    }

    /**
     * @return the last body posted to urn:zwooshi:contacts, or null
     */
    public static Map<String, Object> lastContactUpload()
    {
        synchronized (lock)
        {
            return lastContactUpload;
        }
    }

    /**
     * @return the last body posted to urn:zwooshi:sync ({"calls":[…],"sms":[…]}), or null
     */
    public static Map<String, Object> lastSync()
    {
        synchronized (lock)
        {
            return lastSync;
        }
    }

    /**
     * @return the last sync payload answered (registration, contact upload or sync), or null
     */
    public static Map<String, Object> lastPayload()
    {
        synchronized (lock)
        {
            return lastPayload;
        }
    }

    /**
     * @return the crash reports received, oldest first
     */
    public static List<Map<String, Object>> crashReports()
    {
        synchronized (lock)
        {
            return new ArrayList<Map<String, Object>>(crashReports);
        }
    }

    /**
     * Makes every API request of a client older than a version (or of one that names no version)
     * answer 400 with errorCode 1.
     *
     * @param version the oldest version served, e.g. "2.0", or null to serve every client
     * @param clientUri the URI offered for the update, or null to send none
     * @param ticker the user message's ticker, or null
     * @param title the user message's title, or null
     * @param text the user message's text, or null; with all three null no user message is sent
     */
    public static void setMinimumClientVersion(String version, String clientUri, String ticker, String title,
        String text)
    {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (clientUri != null)
        {
            data.put("clientUri", clientUri);
        }
        if (ticker != null || title != null || text != null)
        {
            Map<String, Object> message = new LinkedHashMap<String, Object>();
            putIfSet(message, "ticker", ticker);
            putIfSet(message, "title", title);
            putIfSet(message, "text", text);
            data.put("userMessage", message);
        }
        synchronized (lock)
        {
            minimumVersion = version;
            outdatedData = data;
        }
    }

    /**
     * Adds an update hint to every sync payload.
     *
     * @param url the update's URL ("" lets the app use the market's), or null to send no hint
     * @param version the version offered
     */
    public static void setUpdateHint(String url, String version)
    {
        Map<String, Object> hint = null;
        if (url != null)
        {
            hint = new LinkedHashMap<String, Object>();
            hint.put("url", url);
            putIfSet(hint, "version", version);
        }
        synchronized (lock)
        {
            updateHint = hint;
        }
    }

    /**
     * Sets the hard sync interval of every sync payload.
     *
     * @param minutes the interval in minutes (1440 until set)
     */
    public static void setHardSyncInterval(int minutes)
    {
        synchronized (lock)
        {
            hardSyncIntervalMinutes = minutes;
        }
    }

    /**
     * Sets the Facebook friends that me/friends lists.
     *
     * @param names the friends' names, "first last"
     */
    public static void setFacebookFriends(String... names)
    {
        synchronized (lock)
        {
            friends = new ArrayList<String>(Arrays.asList(names));
        }
    }

    /**
     * Stops accepting every token issued so far, so that the next authorized request answers 401;
     * the accounts keep their data and get a new token when they register again.
     */
    public static void revokeTokens()
    {
        synchronized (lock)
        {
            for (Account account : accounts.values())
            {
                account.tokens.clear();
            }
        }
    }

    /**
     * Forgets every account, body and report received and every setting made.
     */
    public static void reset()
    {
        synchronized (lock)
        {
            accounts.clear();
            registrations.clear();
            crashReports.clear();
            deletedAccounts.clear();
            lastContactUpload = null;
            lastSync = null;
            lastPayload = null;
            minimumVersion = null;
            outdatedData = null;
            updateHint = null;
            hardSyncIntervalMinutes = 1440;
            friends = Arrays.asList(Pages.DEFAULT_FRIENDS);
        }
    }

    // ---- Requests ----

    private static void handle(HttpExchange exchange) throws IOException
    {
        int status = 500;
        try
        {
            status = route(exchange);
        }
        catch (RuntimeException e)
        {
            log("error answering " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            try
            {
                send(exchange, 500, null);
            }
            catch (IOException | RuntimeException e2)
            {
                log("could not answer 500: " + e2);
            }
        }
        finally
        {
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            exchange.close();
        }
    }

    /** Answers a request; returns the status sent. */
    private static int route(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if ("POST".equals(method) && override != null && !override.trim().isEmpty())
        {
            method = override.trim().toUpperCase(Locale.ROOT);
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = body(exchange);

        if (path.startsWith("/docs/"))
        {
            String page = Pages.document(path.substring("/docs/".length()), query.get("lang"));
            if (page == null)
            {
                return send(exchange, 404, null);
            }
            if (!"GET".equals(method))
            {
                return send(exchange, 405, null);
            }
            return sendBytes(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        if ("/me".equals(path) || "/me/friends".equals(path))
        {
            String token = query.get("access_token");
            if (token == null || token.isEmpty())
            {
                return send(exchange, 400, Pages.oauthError());
            }
            if ("/me".equals(path))
            {
                return send(exchange, 200, Pages.me());
            }
            List<String> names;
            synchronized (lock)
            {
                names = new ArrayList<String>(friends);
            }
            return send(exchange, 200, Pages.friends(names, base(exchange)));
        }
        Matcher picture = PICTURE.matcher(path);
        if (picture.matches())
        {
            return sendBytes(exchange, 200, "image/png", Pages.picture(picture.group(1), query.get("type")));
        }
        if ("/crashreport".equals(path))
        {
            if (!"POST".equals(method))
            {
                return send(exchange, 405, null);
            }
            Object report = parse(body);
            if (!(report instanceof Map))
            {
                return send(exchange, 400, null);
            }
            synchronized (lock)
            {
                crashReports.add(map(report));
            }
            return send(exchange, 200, new LinkedHashMap<String, Object>());
        }

        String resource = path.replaceAll("^/+|/+$", "");
        if (!"api".equals(resource) && rel(resource) == null)
        {
            return send(exchange, 404, null);
        }
        synchronized (lock)
        {
            if (outdated(exchange.getRequestHeaders().getFirst("User-Agent")))
            {
                Map<String, Object> error = new LinkedHashMap<String, Object>();
                error.put("errorCode", Integer.valueOf(1));
                error.put("errorData", outdatedData);
                return send(exchange, 400, error);
            }
        }
        if ("api".equals(resource))
        {
            return "GET".equals(method) ? send(exchange, 200, entry(exchange)) : send(exchange, 405, null);
        }
        if ("account/remote".equals(resource))
        {
            return "POST".equals(method) ? register(exchange, parse(body)) : send(exchange, 405, null);
        }
        if ("account".equals(resource) && !"DELETE".equals(method)
            || !"account".equals(resource) && !"POST".equals(method))
        {
            return send(exchange, 405, null);
        }
        Object json = parse(body);
        synchronized (lock)
        {
            Account account = account(exchange, true);
            if (account == null)
            {
                return send(exchange, 401, null);
            }
            if ("account".equals(resource))
            {
                accounts.remove(account.pid);
                deletedAccounts.add(account.pid);
                return send(exchange, 200, new LinkedHashMap<String, Object>());
            }
            if (!(json instanceof Map))
            {
                return send(exchange, 400, null);
            }
            Map<String, Object> request = map(json);
            if ("usersettings".equals(resource))
            {
                for (Map.Entry<String, Object> setting : request.entrySet())
                {
                    if (setting.getValue() != null)
                    {
                        account.settings.put(setting.getKey(), String.valueOf(setting.getValue()));
                    }
                }
                return send(exchange, 200, new LinkedHashMap<String, Object>());
            }
            if ("contacts".equals(resource))
            {
                if (!(request.get("contacts") instanceof List))
                {
                    return send(exchange, 400, null);
                }
                for (Object contact : (List<?>) request.get("contacts"))
                {
                    account.putContact(contact, true);
                }
                lastContactUpload = request;
            }
            else
            {
                for (String kind : new String[] { "calls", "sms" })
                {
                    if (request.get(kind) instanceof List)
                    {
                        for (Object interaction : (List<?>) request.get(kind))
                        {
                            account.addInteraction(interaction, "sms".equals(kind));
                        }
                    }
                }
                lastSync = request;
            }
            lastPayload = account.payload(updateHint, hardSyncIntervalMinutes);
            return send(exchange, 200, lastPayload);
        }
    }

    /** The entry point document. */
    private static Map<String, Object> entry(HttpExchange exchange)
    {
        List<Object> links = new ArrayList<Object>();
        for (String[] rel : RELS)
        {
            Map<String, Object> link = new LinkedHashMap<String, Object>();
            link.put("rel", rel[0]);
            link.put("href", base(exchange) + rel[1]);
            links.add(link);
        }
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("links", links);
        return entry;
    }

    /** Registration on urn:zwooshi:account:remote. */
    private static int register(HttpExchange exchange, Object json) throws IOException
    {
        if (!(json instanceof Map))
        {
            return send(exchange, 400, null);
        }
        Map<String, Object> request = map(json);
        synchronized (lock)
        {
            registrations.add(request);
            Object remoteType = request.get("remoteType");
            Object encrypted = request.get("encryptedRemoteAccessToken");
            if (!"facebook".equals(remoteType) && !"google".equals(remoteType) || !(encrypted instanceof String))
            {
                return send(exchange, 400, null);
            }
            String remoteToken;
            try
            {
                remoteToken = TokenCipher.decrypt((String) encrypted);
            }
            catch (IllegalArgumentException e)
            {
                log("registration refused: " + e.getMessage());
                return send(exchange, 403, null);
            }
            if (remoteToken.isEmpty())
            {
                return send(exchange, 403, null);
            }
            // The Graph stand-in answers every token with one user; a Google token is its own
            // user, or the account the (stale) Authorization of a repeated registration names.
            String remoteUser = "facebook".equals(remoteType) ? "facebook:" + Pages.ME_ID : "google:" + remoteToken;
            Account account = null;
            for (Account known : accounts.values())
            {
                if (known.remoteUser.equals(remoteUser))
                {
                    account = known;
                }
            }
            if (account == null)
            {
                Account named = account(exchange, false);
                if (named != null && named.remoteType.equals(remoteType))
                {
                    account = named;
                    account.remoteUser = remoteUser;
                }
            }
            if (account == null)
            {
                account = new Account(nextPid++, (String) remoteType, remoteUser);
                accounts.put(account.pid, account);
            }
            String token = token();
            account.tokens.add(token);
            request.put("remoteAccessToken", remoteToken);
            request.put("pid", Long.valueOf(account.pid));

            Map<String, Object> authToken = new LinkedHashMap<String, Object>();
            authToken.put("pid", Long.valueOf(account.pid));
            authToken.put("token", token);
            List<Object> settings = new ArrayList<Object>();
            for (Map.Entry<String, String> setting : account.settings.entrySet())
            {
                Map<String, Object> pair = new LinkedHashMap<String, Object>();
                pair.put("key", setting.getKey());
                pair.put("value", setting.getValue());
                settings.add(pair);
            }
            Map<String, Object> userSettings = new LinkedHashMap<String, Object>();
            userSettings.put("settings", settings);
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("authToken", authToken);
            putIfSet(answer, "lastSyncedCallDate", account.lastCallDate());
            putIfSet(answer, "lastSyncedSmsDate", account.lastSmsDate());
            answer.put("userSettings", userSettings);
            lastPayload = account.payload(updateHint, hardSyncIntervalMinutes);
            answer.put("syncResult", lastPayload);
            return send(exchange, 200, answer);
        }
    }

    /**
     * The account an Authorization header "pid:<pid>:<token>" names; with checkToken only when the
     * token is one issued to it. Callers hold the lock.
     */
    private static Account account(HttpExchange exchange, boolean checkToken)
    {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null)
        {
            return null;
        }
        String[] parts = header.trim().split(":", 3);
        if (parts.length != 3 || !"pid".equals(parts[0]))
        {
            return null;
        }
        Account account;
        try
        {
            account = accounts.get(Long.valueOf(parts[1].trim()));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return account != null && (!checkToken || account.tokens.contains(parts[2])) ? account : null;
    }

    /** Whether a minimum version is set and the User-Agent names an older client, or none. */
    private static boolean outdated(String userAgent)
    {
        if (minimumVersion == null)
        {
            return false;
        }
        Matcher version = CLIENT_VERSION.matcher(userAgent == null ? "" : userAgent);
        return !version.find() || compareVersions(version.group(1), minimumVersion) < 0;
    }

    /** Compares dotted versions part by part, numerically where the parts start with digits. */
    private static int compareVersions(String a, String b)
    {
        String[] pa = a.split("[.\\-_]");
        String[] pb = b.split("[.\\-_]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            long na = i < pa.length ? leadingNumber(pa[i]) : 0;
            long nb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (na != nb)
            {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part)
    {
        Matcher digits = Pattern.compile("^\\d{1,18}").matcher(part);
        return digits.find() ? Long.parseLong(digits.group()) : 0;
    }

    private static String rel(String resource)
    {
        for (String[] rel : RELS)
        {
            if (rel[1].equals(resource))
            {
                return rel[0];
            }
        }
        return null;
    }

    private static String base(HttpExchange exchange)
    {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "localhost:" + PORT : host) + "/";
    }

    private static String token()
    {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
        {
            token.append(String.format("%02x", b & 0xff));
        }
        return token.toString();
    }

    /** The request body; a gzip Content-Encoding is undone, any other (the app's "utf8") ignored. */
    private static byte[] body(HttpExchange exchange) throws IOException
    {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip") && bytes.length > 0)
        {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes)))
            {
                bytes = in.readAllBytes();
            }
        }
        return bytes;
    }

    /** The JSON of a body, or null when it is empty or not JSON. */
    private static Object parse(byte[] body)
    {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty())
        {
            return null;
        }
        try
        {
            return Json.parse(text);
        }
        catch (IllegalArgumentException e)
        {
            log("body is not JSON: " + e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object json)
    {
        return (Map<String, Object>) json;
    }

    private static Map<String, String> query(String rawQuery)
    {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null)
        {
            for (String pair : rawQuery.split("&"))
            {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                try
                {
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
                catch (IllegalArgumentException | IOException e)
                {
                    query.put(key, value);
                }
            }
        }
        return query;
    }

    private static void putIfSet(Map<String, Object> map, String key, String value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }

    /** Sends a JSON answer, or an empty body when json is null. */
    private static int send(HttpExchange exchange, int status, Object json) throws IOException
    {
        if (json == null)
        {
            exchange.sendResponseHeaders(status, -1);
            return status;
        }
        return sendBytes(exchange, status, "application/json; charset=UTF-8",
            Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static int sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        return status;
    }

    private static void log(String message)
    {
        System.out.println("ZWOOSHI-LOG backend stand-in: " + message);
    }
}

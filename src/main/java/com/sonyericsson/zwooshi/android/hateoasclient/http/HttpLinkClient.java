/*
 * Implements the link client over HTTP with JSON bodies: fetchLinks sends a GET and reads a
 * "links" array, post and delete send POSTs, and all three go through execute. execute runs each
 * request on a fresh HttpClient and parses the body into a JSONObject. For 401, 400 and 404 it
 * passes the outcome, through the inherited visit, to the handlers registered under the matching
 * callback class. A per-thread attempt counter, raised for each running request and lowered in
 * finally, stops requests nested through those callbacks after a few levels, and failures come
 * back as null rather than as exceptions.
 */
package com.sonyericsson.zwooshi.android.hateoasclient.http;

import org.apache.commons.lang3.StringUtils;

import com.sonyericsson.zwooshi.android.hateoasclient.AbstractLinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.ErrorHandlingLinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.Link;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.RequestCallback;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.RequestResponseCallback;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.ResponseCallback;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpLinkClient extends AbstractLinkClient implements ErrorHandlingLinkClient
{
    /**
     * Shared by all instances; receives, through warn, the messages for refused requests, unparseable
     * bodies and IO failures.
     */
    private static final Logger log = LoggerFactory.getLogger(HttpLinkClient.class);

    /**
     * Static and per thread: nested execute calls on one thread share a count, while other
     * threads start from 0.
     */
    private static final ThreadLocal attempts = new AttemptCounter();

    public HttpLinkClient(URI startingPoint)
    {
        super(startingPoint);
    }

    /**
     * Returns the parsed JSON body, or an empty object for a 2xx with no usable body, or whatever
     * the holder yields after a 401, 400 or 404 callback; any other status keeps the parsed body,
     * and a refused call or failed request gives null.
     */
    private JSONObject execute(HttpUriRequest request)
    {
        JSONObject result = null;

        // Checked before incrementing, with MAX_NUMBER_OF_ATTEMPTS at 3: counts 0 to 3 proceed, so
        // at most four calls nest on one thread, and a fifth sees 4 and returns null without
        // sending.
        if ((Integer)attempts.get() > MAX_NUMBER_OF_ATTEMPTS)
        {
            log.warn("Too many attempts (" + attempts.get() + ") for request " + request.getMethod() + " " + request.getURI());
        }
        else
        {
            HttpClient httpClient = null;
            try
            {
                long start = System.currentTimeMillis();
                // Raised inside the try so that the decrement in finally always pairs with it,
                // even when the request throws.
                attempts.set((Integer)attempts.get() + 1);

                String title = "Requesting " + request.getMethod() + " " + request.getURI();
                httpClient = createHttpClient();
                HttpResponse response = httpClient.execute(request);
                long sentBytes = 0;
                long receivedBytes = 0;

                if (response != null)
                {
                    HttpEntity entity = response.getEntity();
                    if (entity != null)
                    {
                        try
                        {
                            String responseString = IOUtils.toString(entity.getContent(), UTF8);
                            // result is parsed only when StringUtils.isNotBlank accepts the text; otherwise it
                            // stays null until the status check.
                            if (StringUtils.isNotBlank(responseString))
                            {
                                receivedBytes = responseString.length();
                                try
                                {
                                    // The JSONObject constructor throws for text that is not a
                                    // JSON object, such as a JSON array; this is logged and result
                                    // stays null.
                                    result = new JSONObject(responseString);
                                }
                                catch (JSONException jsone)
                                {
                                    log.warn("Error in parsing JSON response " + responseString, jsone);
                                }
                            }
                        }
                        finally
                        {
                            // Runs even if reading or parsing failed; an IOException thrown here
                            // is caught below like a request failure.
                            entity.consumeContent();
                        }
                    }
                    else
                    {
                        String title2 = "Response entity was null for request " + request.getMethod() + " " + request.getURI();
                    }

                    if (request instanceof HttpPost)
                    {
                        HttpPost posted = (HttpPost)request;
                        if (posted.getEntity() != null)
                        {
                            sentBytes += posted.getEntity().getContentLength();
                        }
                    }

                    for (Header header : response.getAllHeaders())
                    {
                        String title2 = "Header: " + header.getName() + " : " + header.getValue();
                        sentBytes += header.getName().length() + header.getValue().length();
                    }

                    long durationMs = System.currentTimeMillis() - start;
                    String message = "- Requested '" + request.getURI().getPath() + "' through '" +
                            request.getMethod() + "' with " + receivedBytes + " bytes received" + " and " + sentBytes +
                            " bytes sent. (" + durationMs + " ms)";


                    // Codes not handled below, such as 500 or 3xx, keep result as parsed, possibly
                    // null, and call no handler.
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode >= 200 && statusCode < 300)
                    {
                        if (result == null)
                        {
                            // A success with no parsed body becomes an empty object, so callers
                            // can tell a 2xx from a failure, which yields null.
                            result = new JSONObject();
                        }
                    }
                    else if (statusCode == HttpStatus.SC_UNAUTHORIZED)
                    {
                        Class callbackClass = RequestResponseCallback.class;
                        // The holder starts from the parsed body or null, and result is replaced
                        // by what it yields once every handler has run.
                        MutableObject responseHolder = new MutableObject(result);
                        visit(callbackClass, new UnauthorizedVisitor(this, request, response, responseHolder));
                        result = (JSONObject)responseHolder.getValue();
                    }
                    else if (statusCode == HttpStatus.SC_BAD_REQUEST)
                    {
                        Class callbackClass = ResponseCallback.class;
                        MutableObject responseHolder = new MutableObject(result);
                        visit(callbackClass, new BadRequestVisitor(this, request, response, responseHolder));
                        result = (JSONObject)responseHolder.getValue();
                    }
                    else if (statusCode == HttpStatus.SC_NOT_FOUND)
                    {
                        Class callbackClass = RequestCallback.class;
                        MutableObject responseHolder = new MutableObject(result);
                        visit(callbackClass, new NotFoundVisitor(this, request, response, responseHolder));
                        result = (JSONObject)responseHolder.getValue();
                    }
                }
                else
                {
                    String title2 = "Response was null for request " + request.getMethod() + " " + request.getURI();
                }
            }
            catch (IOException ioe)
            {
                String title = "IOException for request " + request.getMethod() + " " + request.getURI();
                // result keeps whatever it held when the exception struck; it is null when the
                // request itself failed.
                log.warn("Error when trying to contact server.");
            }
            finally
            {
                // Undoes the increment so that the next sequential call on this thread starts from
                // the same count.
                attempts.set((Integer)attempts.get() - 1);
                // Each request has a client of its own, so its connections are closed here.
                if (httpClient != null)
                {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return result;
    }

    private static final String HREF = "href";
    private static final String REL = "rel";
    private static final String LINKS = "links";
    private static final int MAX_NUMBER_OF_ATTEMPTS = 3;

    /**
     * Turns each object in entity's "links" array into a Link, keeping array order. A null entity,
     * or one without "links", gives an empty list; an entry lacking href or rel gets null for that
     * part; a non-array value or a non-object entry throws JSONException.
     */
    private static Collection parseLinks(JSONObject entity) throws JSONException
    {
        Collection result = new ArrayList();

        if (entity != null && entity.has(LINKS))
        {
            JSONArray arr = entity.getJSONArray(LINKS);
            for (int i = 0, n = arr.length(); i < n; i++)
            {
                JSONObject rawLink = arr.getJSONObject(i);
                // URI.create throws IllegalArgumentException on a malformed href, and fetchLinks
                // does not catch it.
                URI href = rawLink.has(HREF) ? URI.create(rawLink.getString(HREF)) : null;
                String rel = rawLink.has(REL) ? rawLink.getString(REL) : null;
                result.add(new Link(href, rel));
            }
        }

        return result;
    }

    @Override
    public final Collection fetchLinks(Link link)
    {
        HttpGet getRequest = new HttpGet(link.getUri());
        // A failed or refused GET yields null, which parseLinks turns into an empty list, so the
        // walk finds no children.
        JSONObject serverResponse = execute(getRequest);
        Collection result;
        try
        {
            result = parseLinks(serverResponse);
        }
        catch (JSONException jsone)
        {
            log.warn("Could not find any links, because of error in parsing JSON response.", jsone);
            // Parse errors also yield no children rather than an exception.
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public final JSONObject post(Link link, JSONObject data)
    {
        // A null data argument throws NullPointerException inside toEntity.
        HttpEntity httpEntity = HttpLinkClient.toEntity(data);
        URI uri = link.getUri();
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setEntity(httpEntity);
        return execute(httpPost);
    }

    protected HttpClient createHttpClient()
    {
        // Only the connection timeout is set, to 30000 ms (30 s); other parameters keep the
        // DefaultHttpClient defaults, and subclasses can override this method to supply another
        // client. Each request gets a new one, which execute shuts down after it.
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        HttpParams params = defaultHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        return defaultHttpClient;
    }

    private static AbstractHttpEntity toEntity(JSONObject jsonObject)
    {
        AbstractHttpEntity result;
        try
        {
            // UTF8 names the charset that encodes the JSON text; an unsupported name becomes an
            // unchecked RuntimeException.
            result = new StringEntity(jsonObject.toString(), UTF8);
        }
        catch (UnsupportedCharsetException uee)
        {
            throw new RuntimeException(uee);
        }

        result.setContentType("application/json; charset=UTF-8");
        return result;
    }

    private static final String UTF8 = "utf8";

    public final JSONObject delete(Link link)
    {
        JSONObject result;
        URI uri = link.getUri();
        // Sent as a POST with no body; the X-HTTP-Method-Override header asks the server to treat
        // it as a DELETE, and the response goes through execute like any other.
        HttpPost httpPost = new HttpPost(uri);
        httpPost.addHeader("X-HTTP-Method-Override", "DELETE");
        result = execute(httpPost);
        return result;
    }
}

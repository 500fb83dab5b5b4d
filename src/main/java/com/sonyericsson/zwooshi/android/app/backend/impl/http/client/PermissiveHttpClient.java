/*
 * A ConfiguredHttpClient whose connection manager registers plain HTTP on port 80 and HTTPS on
 * port 443. The HTTPS scheme uses a TrustAllSocketFactory built over an empty key store. If
 * building that factory throws, the library's default SSL socket factory is used instead.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import android.util.Log;

import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * An HttpClient implementation whose HTTPS connections check the server's
 * certificate chain with PermissiveTrustManager, and that it names the host.
 */
final class PermissiveHttpClient extends ConfiguredHttpClient {

	PermissiveHttpClient(final String userAgent, final int connectTimeout,
						 final int soTimeout, final int maxConnections) {
		super(userAgent, connectTimeout, soTimeout, maxConnections);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", createSslSocketFactory(), 443));
		// getParams() builds the parameters through createHttpParams on first access, so the
		// timeouts and user agent set by the parent class reach this connection manager.
		return new SingleClientConnManager(getParams(), registry);
	}

	private static SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory result;
		try {
			final KeyStore trustStore = KeyStore.getInstance("BKS");
			// A null stream and null password give an empty store; the sockets the factory creates
			// come from its own SSL context, not from this store.
			trustStore.load(null, null);
			final TrustAllSocketFactory sf = new TrustAllSocketFactory(
					trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			result = sf;
		} catch (Exception e) {
			Log.w(
					"ZWOOSHI-LOG",
					"Could not activate more permissive SSL rules. This isn't fatal, but it might mean that you will get SSL error for things like self-signed certs.",
					e);
			// The fallback keeps HTTPS usable when the custom factory cannot be built, for example
			// when the "BKS" key store type is unavailable.
			result = SSLSocketFactory.getSocketFactory();
		}
		return result;
	}
}

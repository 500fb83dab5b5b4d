/*
 * An SSLSocketFactory for Apache HttpClient whose sockets come from a TLS SSLContext. That context
 * is set up with a single PermissiveTrustManager, so server chains are checked by that manager and
 * not by the key store passed to the constructor. The context is built on the first socket request
 * and reused for later sockets. Any two instances count as equal.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/* package */class TrustAllSocketFactory extends SSLSocketFactory {

	private SSLContext sslContext = null;

	/**
	 * @see org.apache.http.conn.ssl.SSLSocketFactory#SSLSocketFactory(KeyStore)
	 *
	 * @param truststore
	 *            truststore.
	 * @throws KeyManagementException
	 *             Key management exception.
	 * @throws KeyStoreException
	 *             Key store exception.
	 * @throws NoSuchAlgorithmException
	 *             No such algorithm exception.
	 * @throws UnrecoverableKeyException
	 *             Unrecoverable key exception.
	 */
	public TrustAllSocketFactory(final KeyStore truststore)
			throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);
	}

	/**
	 * Any failure while building the context, such as a missing TLS provider, is rethrown as an
	 * IOException that keeps only the message, so socket callers see an ordinary I/O error.
	 */
	private static SSLContext createSslContext() throws IOException {
		try {
			final PermissiveTrustManager tm = new PermissiveTrustManager();
			final SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { tm }, null);
			return ctx;
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * If createSslContext throws, the field stays null, and the next socket request tries to build
	 * the context again.
	 */
	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Socket createSocket(final Socket socket, final String host,
			final int port, final boolean autoClose) throws IOException {
		return getSslContext().getSocketFactory().createSocket(socket, host,
				port, autoClose);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Any two instances compare equal; hashCode returns the class hash so that equal instances
		// share a hash, as the Object contract requires.
		return obj != null && obj instanceof TrustAllSocketFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return TrustAllSocketFactory.class.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSecure(final Socket socket) {
		return true;
	}
}

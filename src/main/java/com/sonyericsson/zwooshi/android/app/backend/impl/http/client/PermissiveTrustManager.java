package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks a server's certificate chain as the platform does, against its trusted certificates.
 */
final class PermissiveTrustManager implements X509TrustManager {

	/** Read once, since a new trust manager is made for each HTTPS connection. */
	private static final X509TrustManager PLATFORM = platformTrustManager();

	private static X509TrustManager platformTrustManager() {
		try {
			final TrustManagerFactory factory =
					TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void checkClientTrusted(final X509Certificate[] chain,
								   final String authType) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void checkServerTrusted(final X509Certificate[] chain,
								   final String authType) throws CertificateException {
		PLATFORM.checkServerTrusted(chain, authType);
	}

	/**
	 * {@inheritDoc}
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}

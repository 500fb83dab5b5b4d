package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class PermissiveTrustManager implements X509TrustManager {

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
								   final String authType) {
	}

	/**
	 * {@inheritDoc}
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}

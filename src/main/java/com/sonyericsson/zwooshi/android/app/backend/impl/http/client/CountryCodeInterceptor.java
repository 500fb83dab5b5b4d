package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * An interceptor that adds a "cc" country code parameter to GET requests: the SIM country
 * when the SIM is ready, otherwise the country of the default locale.
 */
final class CountryCodeInterceptor implements HttpRequestInterceptor {

	private ZwooshiClientFactory owner;

	/**
	 * Constructor.
	 * @param clientFactory a client factory that the interceptor is dependent on.
	 */
	/* package */CountryCodeInterceptor(
			final ZwooshiClientFactory clientFactory) {
		owner = clientFactory;
	}

	/**
	 * @see HttpRequestInterceptor.
	 */
	public void process(final HttpRequest request, final HttpContext context) {
		if (request instanceof RequestWrapper) {
			final RequestWrapper wrapper = (RequestWrapper) request;
			final String method = wrapper.getMethod();
			if (HttpGet.METHOD_NAME.equals(method)) {
				String cc = Locale.getDefault().getCountry();
				final TelephonyManager teleMgr = (TelephonyManager) owner.context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if ((teleMgr != null)
						&& teleMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
					cc = teleMgr.getSimCountryIso();
				}
				try {
					wrapper.setURI(new URI(Uri.parse(wrapper.getURI().toString()).buildUpon()
							.appendQueryParameter("cc", cc)
							.build().toString()));
				} catch (URISyntaxException e) {
					Log.w("ZWOOSHI-LOG", "Error when trying to add parameters to GET request.", e);
				}
			}
		}
	}
}

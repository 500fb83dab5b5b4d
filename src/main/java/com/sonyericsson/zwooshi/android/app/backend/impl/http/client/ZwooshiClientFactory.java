package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.SessionProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.registration.RegistrationAuthenticator;
import com.sonyericsson.zwooshi.android.app.backend.impl.errors.ServerErrorHandler;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.RequestCallback;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.RequestResponseCallback;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.ResponseCallback;
import com.sonyericsson.zwooshi.android.hateoasclient.http.HttpLinkClient;

import java.net.URI;
import java.util.Locale;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Factory for {@link HttpLinkClient}.
 */
public final class ZwooshiClientFactory extends BaseClientFactory {
	private final String userAgent;
	/* package */final Context context;
	/* package */final LinkCache linkCache;

	/**
	 * Constructor without session information. Will create a link cache with the default file name.
	 *
	 * @param context        The context to get information like content cache directory and SSL setting from.
	 * @param requestInterceptor Interceptor to add to the http client.
	 */
	public ZwooshiClientFactory(final Context context, final HttpRequestInterceptor requestInterceptor) {
		this(context, requestInterceptor,
				new DiskLinkCache(context.getCacheDir().getAbsolutePath(), "",
						new DefaultLinkLoader(context,
								ZwooshiApplication.getInstance(context).getSecureBaseUrl()
										+ ZwooshiApplication.getInstance(context).getEntrypointPath())));
	}

	/**
	 * Constructor with a session provider. Will create a link cache with a
	 * specific file name based on the session information.
	 *
	 * @param context         The context to get information like content cache directory and SSL setting from.
	 * @param requestInterceptor  Interceptor to add to the http client.
	 * @param sessionProvider The session provider to get session information from.
	 */
	public ZwooshiClientFactory(final Context context, final HttpRequestInterceptor requestInterceptor,
			final SessionProvider sessionProvider) {
		this(context, requestInterceptor,
				new DiskLinkCache(context.getCacheDir().getAbsolutePath(),
						Long.toString(sessionProvider.getSession().getPrincipalId()),
						new DefaultLinkLoader(context,
								ZwooshiApplication.getInstance(context).getSecureBaseUrl()
										+ ZwooshiApplication.getInstance(context).getEntrypointPath())));
	}

	private ZwooshiClientFactory(final Context context, final HttpRequestInterceptor requestInterceptor,
								 final LinkCache linkCache) {
		super(requestInterceptor, context.getResources().getBoolean(R.bool.verify_ssl));
		this.context = context;
		final StringBuilder userAgentBuilder = new StringBuilder("Zwooshi");
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			userAgentBuilder.append("/").append(packageInfo.versionName).append(" (")
					.append(Locale.getDefault().getCountry() + "-" + Locale.getDefault().getLanguage())
					.append("; ")
					.append(Build.MODEL).append("; ")
					.append(Build.ID)
					.append("; ").append(Build.MANUFACTURER)
					.append(")");
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("ZWOOSHI-LOG", "Package not found when creating UserAgent string.", e);
		}
		userAgent = userAgentBuilder.toString();
		this.linkCache = linkCache;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpLinkClient createClient(final URI baseUri) {
		final HttpLinkClient client = new BackendClient(this, baseUri);
		client.register(new RegistrationAuthenticator(context), RequestResponseCallback.class);
		client.register(new ServerErrorHandler(context, ZwooshiApplication.getInstance(context)
				.getPlatform().getActions()), ResponseCallback.class);
		client.register(new CacheRequestListener(linkCache), RequestCallback.class);
		return client;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AbstractHttpClient configureClient(final String userAgent, final HttpRequestInterceptor requestInterceptor,
												 final int connectTimeoutMillis, final int soTimeoutMillis,
												 final int maxConnections) {
		final AbstractHttpClient clientToReturn =
				super.configureClient(userAgent, requestInterceptor,
						connectTimeoutMillis, soTimeoutMillis, maxConnections);
		clientToReturn.addRequestInterceptor(new LanguageInterceptor(this));
		clientToReturn.addRequestInterceptor(new CountryCodeInterceptor(this));
		return clientToReturn;
	}

	/**
	 * Return an user agent header value.
	 *
	 * @return user agent value as a string.
	 */
	@Override
	protected String getUserAgent() {
		return userAgent;
	}
}

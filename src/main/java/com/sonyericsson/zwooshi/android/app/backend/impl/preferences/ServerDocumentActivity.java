package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Displays server documents in a web view.
 */
public class ServerDocumentActivity extends Activity {

    /** The web view. */
    WebView webView;

    /**
     * Inserts the localized error message into the default error page.
     * @param networkErrorContent The content of the default error page file.
     * @return The content of the default error page file (including the localized message).
     */
    private String insertLocalizedMessage(final String networkErrorContent) {
        String networkErrorContentWithLocalizedMessage = null;
        try {
            int oldMessageStart = networkErrorContent.indexOf("<h2>") + 4;
            int oldMessageEnd = networkErrorContent.indexOf("</h2>");
            String oldMessage = networkErrorContent.substring(oldMessageStart, oldMessageEnd);
            networkErrorContentWithLocalizedMessage = networkErrorContent.replace(oldMessage,
                    getString(R.string.general_network_error));
        } catch (Throwable t) {
            Log.e("ZWOOSHI-LOG", "Problem inserting localized message");
        }
        return networkErrorContentWithLocalizedMessage;
    }

    /**
     * Makes the progress bar visible.
     */
    final void showProgressBar() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Includes the network error page into HTML code.
     * @return HTML code including the network error page. null if the error page could not be
     *         loaded.
     */
    final String loadNetworkErrorPage() {
        AssetManager assetManager = getAssets();
        InputStream networkErrorStream = null;
        String networkErrorContentWithLocalizedMessage = null;
        try {
            networkErrorStream = assetManager.open("network-error.html");
            String networkErrorContent = IOUtils.toString(networkErrorStream);
            networkErrorContentWithLocalizedMessage = insertLocalizedMessage(networkErrorContent);
        } catch (Exception e) {
            Log.e("ZWOOSHI-LOG", "Problem generating localized network error file", e);
        } finally {
            IOUtils.closeQuietly(networkErrorStream);
        }

        return networkErrorContentWithLocalizedMessage;
    }

    /**
     * Hides the progress bar.
     * @param activity The activity.
     */
    static void hideProgressBar(final ServerDocumentActivity activity) {
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_document);

        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new ServerDocumentWebClient(this));
        this.webView.getSettings().setSupportMultipleWindows(false);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setNeedInitialFocus(false);
        this.webView.getSettings().setSaveFormData(true);
        this.webView.getSettings().setDefaultFontSize(18);
        this.webView.setBackgroundColor(0x00000000);

        // setLayerType is available from Android 3.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class,
                        Paint.class);
                if (setLayerTypeMethod != null) {
                    setLayerTypeMethod.invoke(this.webView, View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (SecurityException e) {
                // Ignored; the layer type stays unchanged.
            } catch (NoSuchMethodException e) {
                // Ignored; the layer type stays unchanged.
            } catch (IllegalArgumentException e) {
                // Ignored; the layer type stays unchanged.
            } catch (IllegalAccessException e) {
                // Ignored; the layer type stays unchanged.
            } catch (InvocationTargetException e) {
                // Ignored; the layer type stays unchanged.
            }
        }

        this.webView.setVerticalScrollbarOverlay(true);

        Intent intent = getIntent();
        if (intent != null) {
            final String title = intent.getStringExtra("com.sonyericsson.zwooshi.screen_title");
            setTitle(title);

            final String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                String contentQuery = intent.getDataString();
                if (contentQuery == null) {
                    contentQuery = intent.getStringExtra("url");
                }
                if (contentQuery != null) {
                    showProgressBar();
                    String finalUrl = contentQuery;
                    finalUrl = StringUtils.removeStart(finalUrl, "serverdoc://");

                    // we then try to add the country code from the SIM or locale and the language code.
                    String language = Locale.getDefault().getLanguage();
                    String country = Locale.getDefault().getCountry();

                    TelephonyManager telMgr =
                            (TelephonyManager) getApplicationContext().getSystemService(
                                    Context.TELEPHONY_SERVICE);
                    if (telMgr != null
                            && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        String simCountry = telMgr.getSimCountryIso();
                        country = simCountry;
                    }

                    // %baseurl% is replaced only if a base URL is known.
                    if (finalUrl.contains("%baseurl%".toLowerCase())
                            && ZwooshiApplication.getInstance(this).getBaseUrl() != null) {
                        finalUrl = finalUrl.replaceAll("%baseurl%", ZwooshiApplication
                                .getInstance(this).getBaseUrl());
                    }

                    // %lang% is for the language code
                    if (finalUrl.contains("%lang%".toLowerCase()) && language != null) {
                        finalUrl = finalUrl.replaceAll("%lang%", language.toLowerCase());
                    }

                    // %cc% is for the Country Code
                    if (finalUrl.contains("%cc%".toLowerCase()) && country != null) {
                        finalUrl = finalUrl.replaceAll("%cc%", country.toLowerCase());
                    }

                    this.webView.loadUrl(finalUrl);
                }
            }
        }

        ThemeUtils.applyRtlToWindow(getWindow());
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }
}

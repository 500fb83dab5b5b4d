/*
 * Shows the about screen as a preference list loaded from an XML resource, with right-to-left
 * layout applied to the window and, through a hierarchy listener, to every row group added to the
 * list. Each time the screen resumes, it disables the privacy, terms and help entries when the
 * application's feature availability check fails. Tapping the contact-us entry builds a send
 * intent addressed to the recipient of a mailto resource string. The body of that intent ends with
 * a diagnostic line holding the app version, locale, device details and whether an account is
 * registered; all other taps get the default preference handling.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.FeatureAvailability;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.util.Toaster;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.util.Locale;

/**
 * About activity.
 */
public class AboutActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        try {
            // A failure while inflating the preference XML is logged and swallowed, so the
            // activity still opens, possibly with an empty list.
            addPreferencesFromResource(R.xml.about);
        } catch (Exception e) {
            Log.e("ZWOOSHI-LOG", "Problem creating AboutActivity.");
        }
        ThemeUtils.applyRtlToWindow(getWindow());
        // The listener sees each view the list adds as a child, so right-to-left handling also
        // reaches rows created after this point.
        getListView().setOnHierarchyChangeListener(new AboutHierarchyListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZwooshiApplication application = ZwooshiApplication.getInstance(this);
        FeatureAvailability availability = application.getAvailability();
        // Checked on every resume rather than once in onCreate, so a change in availability is
        // seen when the screen comes back; entries are only ever disabled here, never re-enabled.
        if (!availability.isAvailable(this)) {
            findPreference("about_privacy").setEnabled(false);
            findPreference("about_terms").setEnabled(false);
            findPreference("about_help").setEnabled(false);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Only the about_contact_us key, compared ignoring case, gets custom handling; every other
        // preference goes straight to the default handling below.
        if (preference != null && preference.getKey().equalsIgnoreCase("about_contact_us")) {
            String mailTo = getResources().getString(R.string.url_contact_us);
            // Only the recipient part of the parsed mailto string is used, as the single
            // EXTRA_EMAIL address.
            MailTo uri = MailTo.parse(mailTo);
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[] { uri.getTo() });
            try {
                // Builds a user-agent style line such as life.contacts/<versionName>
                // (<country>-<language>; <model>; <build id>; <manufacturer>), to which online or
                // offline is appended depending on whether an account is registered.
                StringBuilder sb = new StringBuilder();
                sb.append("life.contacts");
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                sb.append("/").append(info.versionName).append(" ")
                        .append("(")
                        .append(Locale.getDefault().getCountry() + "-" + Locale.getDefault().getLanguage())
                        .append("; ").append(Build.MODEL).append("; ").append(Build.ID).append("; ")
                        .append(Build.MANUFACTURER).append(")");
                AccountHelper accountHelper = new AccountHelper(this);
                email.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_contact_us_email_diagnostics_preface)
                        + "\n\n" + "-------" + "\n"
                        + getString(R.string.about_contact_us_email_diagnostics_explanation) + "\n"
                        + sb.toString() + " " + (accountHelper.hasAccount() ? "online" : "offline"));
            } catch (PackageManager.NameNotFoundException e) {
                // If the own package cannot be looked up, the body text is left out entirely, but
                // the email intent is still started with its recipient.
                Log.w("ZWOOSHI-LOG", "Package not found when creating UserAgent string for 'contact us' email.", e);
            }

            // The message/rfc822 type restricts the candidate apps to those that handle email
            // messages.
            email.setType("message/rfc822");
            try {
                startActivity(email);
            } catch (ActivityNotFoundException e) {
                // With no app able to take the intent, the user gets a short toast instead of the
                // activity crashing.
                Log.w("ZWOOSHI-LOG", "No email client found.", e);
                String message = getString(R.string.about_contact_us_email_client_not_found);
                Toaster.show(this, message, Toast.LENGTH_SHORT);
            }
        }
        // Always delegates, so the default handling also runs after the contact-us email is
        // started.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

}

package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

/**
 * Injects a user settings configuration from the server into shared preferences.
 */
public final class UserSettingsInjector {

    /** The shared preferences. */
    private SharedPreferences preferences;

    /**
     * Creates a new {@link UserSettingsInjector} instance.
     * @param preferences The shared preferences.
     */
    public UserSettingsInjector(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Injects the new user settings into shared preferences.
     * @param parentListener The parent listener to ignore when settings are changed.
     * @param userSettings The user settings.
     */
    public void applySettings(final PreferenceChangeListener parentListener, final Map userSettings) {
        SharedPreferences.Editor editor = this.preferences.edit();
        for (Map.Entry entry : (Set<Map.Entry>) userSettings.entrySet()) {
            try {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                String preferenceKey = "usersetting_" + key;
                if ("send_email_on_missed_interaction".equals(key)) {
                    boolean newValue = Boolean.parseBoolean(value);
                    boolean isDifferent = !this.preferences.contains(preferenceKey)
                            || this.preferences.getBoolean(preferenceKey, false) != newValue;
                    if (isDifferent) {
                        String infoMessage = "Setting user setting received from server. Key: "
                            + key + " Value: " + value + ".";
                        editor.putBoolean(preferenceKey, Boolean.parseBoolean(value));
                        parentListener.ignoreKey(preferenceKey);
                    }
                } else {
                    String info =
                        "Got unrecognized user settings from server. Key: " + key + " Value: "
                        + value + ".";
                }
            } catch (RuntimeException e) {
                // Parsing a single setting must not be allowed to fail the whole injection.
                Log.w("UserSettingsInjector", 
                    "Error when injecting user settings into shared preferences.", e);
            }
        }
        editor.commit();

    }
}

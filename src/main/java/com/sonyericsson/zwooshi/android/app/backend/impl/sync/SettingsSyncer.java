/*
 * Uploads the user settings kept in the given preferences. Each preference key loses its
 * "usersetting_" prefix to become the server's key, the same key the server sends back at
 * registration, and each value is sent as its text ("true" or "false" for the switches).
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Uploads changed user settings.
 */
public final class SettingsSyncer {

    private final UserSettingsSync settingsSync;
    private final SharedPreferences preferences;

    /**
     * @param settingsSync the client of the settings resource
     * @param preferences the preferences that hold the settings
     */
    public SettingsSyncer(UserSettingsSync settingsSync, SharedPreferences preferences) {
        this.settingsSync = settingsSync;
        this.preferences = preferences;
    }

    /**
     * Uploads the settings of the given preference keys in one request; keys without a value are
     * left out.
     *
     * @param prefKeys the preference keys, each starting with usersetting_
     */
    public void uploadChangedSettings(Set<String> prefKeys) {
        Map all = preferences.getAll();
        Map settings = new HashMap();
        for (Iterator it = prefKeys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            Object value = all.get(key);
            if (value != null) {
                settings.put(key.substring("usersetting_".length()), String.valueOf(value));
            }
        }
        settingsSync.pushSettings(settings);
    }

}

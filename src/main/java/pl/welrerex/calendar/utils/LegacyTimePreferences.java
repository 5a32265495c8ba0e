package pl.welrerex.calendar.utils;

import android.content.SharedPreferences;

/**
 * Reads an alarm time that TimePreference stored as an "HH:mm" string.
 */
public final class LegacyTimePreferences {

    private LegacyTimePreferences() {
    }

    public static String get(SharedPreferences preferences, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}

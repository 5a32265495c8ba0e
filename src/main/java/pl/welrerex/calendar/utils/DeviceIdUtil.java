/*
 * Returns a device identifier and caches it in a static field after the first lookup. ANDROID_ID
 * from secure settings comes first. Only when that is null does a random UUID get used, and it is
 * kept in default shared preferences under PREF_UNIQUE_ID so it stays the same across restarts. id
 * is synchronized, so concurrent first calls cannot each fill the cache.
 */
package pl.welrerex.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdUtil {

	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static String uniqueID = null;

	public synchronized static String id(Context context) {
		if (uniqueID == null) {

            getUniqueIdFromSecureSettings(context);

            if (uniqueID == null) {
                generateUniqueId(context);
            }

        }
		return uniqueID;
	}

    private static void getUniqueIdFromSecureSettings(Context context) {
        uniqueID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static void generateUniqueId(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        // A UUID stored earlier is reused; a new one is created, and written in the background
        // with apply, only when none is stored.
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(PREF_UNIQUE_ID, uniqueID);
            editor.apply();
        }
    }

}

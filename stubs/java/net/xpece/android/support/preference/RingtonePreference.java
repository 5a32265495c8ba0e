/*
 * Stand-in for net.xpece.android.support.preference.RingtonePreference (Xpece's
 * support-preference library), which is not served on Maven Central. A plain androidx.preference
 * Preference: XpPreferenceFragment opens the system picker (RingtoneManager.ACTION_RINGTONE_PICKER)
 * built here for alarm sounds, and the picked sound is persisted as its URI string ("" when none),
 * which AppPreferences.getRingtone and AlarmService read.
 */
package net.xpece.android.support.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class RingtonePreference extends Preference {

    public RingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingtonePreference(Context context) {
        super(context);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * The picker for alarm sounds, with the stored sound (or the default alarm) preselected.
     */
    public Intent buildRingtonePickerIntent() {
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        String current = getPersistedString("");

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current.isEmpty() ? defaultUri : Uri.parse(current));
        if (getTitle() != null) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getTitle().toString());
        }
        return intent;
    }

    /**
     * Stores the picked sound's URI string; a null URI stores "", which means the default alarm.
     */
    public void onRingtonePicked(Uri uri) {
        String value = uri == null ? "" : uri.toString();
        if (callChangeListener(value)) {
            persistString(value);
            notifyChanged();
        }
    }
}

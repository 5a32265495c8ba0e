/*
 * Stand-in for net.xpece.android.support.preference.XpPreferenceFragment (Xpece's
 * support-preference library), which is not served on Maven Central. It is a plain
 * androidx.preference PreferenceFragmentCompat: onCreatePreferences2 is the subclass's
 * onCreatePreferences, onCreateAdapter and onDisplayPreferenceDialog are inherited, and a tap on a
 * RingtonePreference opens the system ringtone picker whose answer is stored by that preference.
 */
package net.xpece.android.support.preference;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public abstract class XpPreferenceFragment extends PreferenceFragmentCompat {

    private static final int REQUEST_CODE_RINGTONE = 4711;
    private static final String STATE_RINGTONE_KEY = "xp.ringtone.key";

    private String ringtoneKey;

    public abstract void onCreatePreferences2(Bundle savedInstanceState, String rootKey);

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (savedInstanceState != null) {
            ringtoneKey = savedInstanceState.getString(STATE_RINGTONE_KEY);
        }
        onCreatePreferences2(savedInstanceState, rootKey);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_RINGTONE_KEY, ringtoneKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference instanceof RingtonePreference) {
            ringtoneKey = preference.getKey();
            startActivityForResult(((RingtonePreference) preference).buildRingtonePickerIntent(), REQUEST_CODE_RINGTONE);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_RINGTONE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && ringtoneKey != null) {
            RingtonePreference preference = findPreference(ringtoneKey);
            if (preference != null) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                preference.onRingtonePicked(uri);
            }
        }
    }
}

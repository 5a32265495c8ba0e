/*
 * Edits a TimePreference in a dialog that holds a 24-hour TimePicker. onCreateDialogView builds
 * the picker, and onBindDialogView loads the preference's hour and minute into it. When the dialog
 * is confirmed, onDialogClosed copies the picked values back, formats them as a string and
 * persists that string. The picker field is shared by these callbacks, so creation must run before
 * bind and close.
 */
package pl.welrerex.calendar.preference.time;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

    /**
     * Assigned in onCreateDialogView and then dereferenced in onBindDialogView and onDialogClosed.
     */
    TimePicker timePicker = null;

    @Override
    protected View onCreateDialogView(Context context) {
        timePicker = new TimePicker(context);
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        timePicker.setIs24HourView(true);
        // The cast assumes that the preference hosting this dialog is a TimePreference.
        TimePreference timePref = (TimePreference) getPreference();
        timePicker.setCurrentHour(timePref.hour);
        timePicker.setCurrentMinute(timePref.minute);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            TimePreference timePref = (TimePreference) getPreference();
            // The hour and minute fields are set before the change listener is asked. Only the
            // persisting step depends on the listener's answer.
            timePref.hour = timePicker.getCurrentHour();
            timePref.minute = timePicker.getCurrentMinute();
            String time = TimePreference.timeToString(timePref.hour, timePref.minute);
            if (timePref.callChangeListener(time)) {
                timePref.persistStringValue(time);
            }
        }
    }

    /**
     * Returns the dialog's own preference for any key, which meets the TargetFragment contract
     * without a lookup.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        return getPreference();
    }
}

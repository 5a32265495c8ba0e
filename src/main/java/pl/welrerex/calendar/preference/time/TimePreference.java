/*
 * Preference holding a time of day as "HH:mm" text. When the preference is attached,
 * onSetInitialValue reads the stored string (or the default), splits it into the hour and minute
 * fields and shows it as the summary. Saving goes through persistStringValue, which keeps the
 * summary in step. The static helpers convert between the text and hour and minute numbers.
 */
package pl.welrerex.calendar.preference.time;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Locale;

/**
 * A time of day stored as an "HH:mm" string. TimePreferenceDialogFragmentCompat edits hour and
 * minute and writes the result back through persistStringValue; the summary shows the stored time.
 */
public class TimePreference extends DialogPreference {

    /**
     * Used when the XML gives no defaultValue.
     */
    private static final String DEFAULT_TIME = "00:00";

    /**
     * Package-visible so the dialog fragment in this package can read the initial hour and minute.
     */
    int hour = 0;
    int minute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int parseHour(String time) {
        // Text without digits before the colon, such as "", throws NumberFormatException.
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int parseMinute(String time) {
        // Text with no colon, such as "12", throws ArrayIndexOutOfBoundsException.
        return Integer.parseInt(time.split(":")[1]);
    }

    public static String timeToString(int hour, int minute) {
        // Locale.US keeps ASCII digits; hour 7 and minute 5 give "07:05".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public void persistStringValue(String value) {
        persistString(value);
        setSummary(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the android:defaultValue attribute as a string; a missing attribute gives null.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Uses the stored string if there is one; otherwise the XML default, or "00:00" when that
        // is null.
        String time = getPersistedString(defaultValue == null ? DEFAULT_TIME : (String) defaultValue);
        hour = parseHour(time);
        minute = parseMinute(time);
        setSummary(time);
    }
}

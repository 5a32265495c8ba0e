package pl.welrerex.calendar.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import pl.welrerex.calendar.R;

/**
 * The "default settings" row of the colour screen: after the user confirms its dialog, the four
 * shift colours get their default values back and the screen (the listener) is told to rebuild.
 */
@SuppressWarnings("deprecation")
public class DefaultSettingsPreference extends DialogPreference {

    public interface OnResetToDefaultSettingsListener {
        void resetToDefaultSettings();
    }

    public DefaultSettingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            return;
        }
        Resources resources = getContext().getResources();
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putInt(ColorPreferenceActivity.COLOR_1, resources.getColor(R.color.first_shift_default_color))
                .putInt(ColorPreferenceActivity.COLOR_2, resources.getColor(R.color.second_shift_default_color))
                .putInt(ColorPreferenceActivity.COLOR_3, resources.getColor(R.color.third_shift_default_color))
                .putInt(ColorPreferenceActivity.COLOR_4, resources.getColor(R.color.fourth_shift_default_color))
                .apply();
        if (getContext() instanceof OnResetToDefaultSettingsListener) {
            ((OnResetToDefaultSettingsListener) getContext()).resetToDefaultSettings();
        }
    }
}

/*
 * Lets the user choose the colours used for shifts. The activity hosts a framework
 * PreferenceFragment that reads "pref.shift.system" and trims the four fixed colour entries to
 * match that system. For user-defined or brigade systems, it replaces them with one picker per
 * stored shift and rewrites the colour inside the stored semicolon-separated list. When the
 * activity is destroyed, it sends RefreshCalendarEvent and repaints the calendar cells so the new
 * colours appear. A reset to defaults simply recreates the activity.
 */
package pl.welrerex.calendar.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import javax.inject.Inject;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseActivity;
import pl.welrerex.calendar.event.RefreshCalendarEvent;
import pl.welrerex.calendar.event.RxBus;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.ActionBarUtils;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.ShiftStringManager;

/**
 * The suppression covers the deprecated android.preference classes used throughout.
 */
@SuppressWarnings("deprecation")
public class ColorPreferenceActivity extends BaseActivity implements DefaultSettingsPreference.OnResetToDefaultSettingsListener {

    @Inject
    RxBus rxBus;

    public static final String COLOR_1 = "color1";
    public static final String COLOR_2 = "color2";
    public static final String COLOR_3 = "color3";
    public static final String COLOR_4 = "color4";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the framework fragment manager because PreferencesFragment extends
        // android.preference.PreferenceFragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
        ActionBarUtils.showHomeButton(this);
        // rxBus is first used in onDestroy, so injecting after the fragment transaction is enough.
        getAppComponent().inject(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs when resetToDefaultSettings recreates the activity, so a reset refreshes the
        // calendar as well.
        rxBus.send(new RefreshCalendarEvent());
        CalendarCellViewManager.getInstance().repaintAll();
    }

    public static class PreferencesFragment extends android.preference.PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences_color);
            SharedPreferences sp = getPreferenceManager().getSharedPreferences();
            if (shiftEquals(ShiftSystem.USER_DEFINED) || shiftEquals(ShiftSystem.BRIGADES)) {
                removePreference(COLOR_1);
                removePreference(COLOR_2);
                removePreference(COLOR_3);
                removePreference(COLOR_4);
                // The reset entry is removed too, so user-defined and brigade systems get no reset
                // option.
                removePreference("default_settings");
                String sharedPrefKey;
                if (shiftEquals(ShiftSystem.USER_DEFINED)) {
                    sharedPrefKey = "userShift.days";
                } else {
                    sharedPrefKey = "userShift.brigades.days";
                }
                // Splitting an empty string yields a single empty element, which is what the check
                // below detects.
                String[] days = sp.getString(sharedPrefKey, "").split(";");
                // No user-defined shifts saved yet
                if ("".equals(days[0]) && days.length == 1)
                    return;
                for (String d : days) {
                    ShiftStringManager ssm = new ShiftStringManager(d);
                    // Each entry is parsed by ShiftStringManager; its shift number becomes the
                    // picker's title and match key, and its stored colour becomes the default.
                    createAndAddColorPreference(ssm.getShiftNumber() + "", ssm.getColor());
                }
            } else if (shiftEquals(ShiftSystem.THREE_24H)) {
                removePreference(COLOR_4);
            } else if (shiftEquals(ShiftSystem.PS_FIVE_8H) || shiftEquals(ShiftSystem.PS_12H_36H_12H)) {
                removePreference(COLOR_2);
                removePreference(COLOR_3);
            } else if (shiftEquals(ShiftSystem.PS_12H_24H_48H)) {
                removePreference(COLOR_3);
            }
        }

        /**
         * findPreference searches the whole hierarchy, but removal is from the top-level screen
         * only, so the key must be a direct child of that screen.
         */
        private void removePreference(String preferenceKey) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            Preference preference = getPreferenceManager().findPreference(preferenceKey);
            preferenceScreen.removePreference(preference);
        }

        private void createAndAddColorPreference(String key, int defValue) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            ColorPickerPreference colorPref = new ColorPickerPreference(getActivity());
            if (shiftEquals(ShiftSystem.BRIGADES)) {
                colorPref.setTitle(key + " brygada");
            } else {
                colorPref.setTitle(key + " zmiana");
            }
            colorPref.setDefaultValue(defValue);
            // A one-element array lets the lambda update the captured colour after each change,
            // since captured locals must be effectively final.
            final int[] currentValue = {defValue};
            colorPref.setOnPreferenceChangeListener((preference, newValue) -> {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Chooses the same storage key as onCreate, so the list edited here is the one
                // that was read.
                String sharedPreferenceKey = "userShift.days";
                if (shiftEquals(ShiftSystem.BRIGADES)) {
                    sharedPreferenceKey = "userShift.brigades.days";
                }
                String shiftDays = sp.getString(sharedPreferenceKey, "");
                // Replaces ",<current color>,<key>;" with the new color. For example, key "2" with
                // current color 100 and new color 200 turns ",100,2;" into ",200,2;". An entry
                // without a trailing ';' is not matched. The current color follows each change.
                shiftDays = shiftDays.replaceAll("," + currentValue[0] + "," + key + ";", "," + newValue + "," + key + ";");
                // The picker is expected to deliver an Integer; the cast fails otherwise.
                currentValue[0] = (Integer) newValue;
                // apply writes asynchronously, and the in-memory value is updated at once.
                sp.edit().putString(sharedPreferenceKey, shiftDays).apply();
                return true;
            });
            preferenceScreen.addPreference(colorPref);
            setPreferenceScreen(preferenceScreen);
        }

        private boolean shiftEquals(ShiftSystem shift) {
            // A missing setting is compared as "UNKNOWN".
            return (getPreferenceManager().getSharedPreferences().getString("pref.shift.system", "UNKNOWN")).equals(shift.getValue());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the helper reports it handled the item, the event is consumed; any other item goes
        // to the superclass.
        if (ActionBarUtils.setupCloseActivityOnBack(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void resetToDefaultSettings() {
        // Recreating rebuilds the fragment, which re-reads the preferences, and triggers
        // onDestroy, which refreshes the calendar.
        recreate();
    }

}

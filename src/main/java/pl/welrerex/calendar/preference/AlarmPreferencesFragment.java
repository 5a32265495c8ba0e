/*
 * Shows the alarm settings from preferences_alarm and keeps the scheduled alarm in step with them.
 * The fragment registers itself on the default SharedPreferences while it lives and asks
 * AlarmController to set up the next alarm on every change. TimePreference entries open a custom
 * time dialog, while all other dialogs come from the superclass. A custom adapter strips start
 * padding from category rows and hides empty icon frames. On Android 13 and later, permissions are
 * requested once the view exists.
 */
package pl.welrerex.calendar.preference;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import net.xpece.android.support.preference.XpPreferenceFragment;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.di.AppComponent;
import pl.welrerex.calendar.preference.time.TimePreference;
import pl.welrerex.calendar.preference.time.TimePreferenceDialogFragmentCompat;
import pl.welrerex.calendar.utils.PermissionsUtils;

public class AlarmPreferencesFragment extends XpPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String WORK_ENABLED = "work_alarm_enabled_pref";
    public static final String WORK_TIME = "work_alarm_time_pref";
    public static final String WORK_RINGTONE = "work_ringtone_pref";
    public static final String WORK_VIBRATIONS = "work_vibrate_pref";
    public static final String WORK_SNOOZE_MIN = "work_alarm_nap_time";
    public static final String FREE_ENABLED = "free_time_alarm_enabled_pref";
    public static final String FREE_TIME = "free_time_alarm_time_pref";
    public static final String FREE_RINGTONE = "free_time_ringtone_pref";
    public static final String FREE_SNOOZE_MIN = "free_time_alarm_nap_time";
    public static final String FREE_VIBRATIONS = "free_time_vibrate_pref";
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;

    @Inject
    AlarmController alarmController;

    @Override
    public void onCreatePreferences2(Bundle savedInstanceState, String rootKey) {
        // Injection comes first so alarmController is set before the listener below can fire.
        getAppComponent().inject(this);

        addPreferencesFromResource(R.xml.preferences_alarm);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // SharedPreferences holds its listeners weakly, so registering the fragment itself keeps
        // the registration alive only as long as the fragment is referenced.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops setupNextAlarm from being called through a destroyed fragment.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        // The preference key travels in the "key" argument, and the target fragment is set below,
        // so the dialog can find and update the right TimePreference.
        if (preference instanceof TimePreference) {
            dialogFragment = new TimePreferenceDialogFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        } else {
            // The superclass shows its own dialog; dialogFragment stays null, so nothing is shown
            // twice.
            super.onDisplayPreferenceDialog(preference);
        }

        if (dialogFragment != null) {
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Fires for any key in the default preferences file, not only alarm keys, so unrelated
        // changes made while this screen is open also reschedule.
        alarmController.setupNextAlarm();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PermissionsUtils permissionUtils = new PermissionsUtils(getActivity());

        // TIRAMISU is API 33; older versions skip the request entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionUtils.askForPermissions_AFTER_TIRAMISU(null);
        }
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(final PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final Preference preference = getItem(position);
                if (preference instanceof PreferenceCategory) {
                    // Category headers lose their start padding in every nested view group.
                    setZeroPaddingToLayoutChildren(holder.itemView);
                } else {
                    final View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {
                        // Both branches are needed because holders are recycled: a frame hidden
                        // for an icon-less row must be shown again when it is reused for a row
                        // with an icon.
                        iconFrame.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Recurses into every child first, then sets the group's start padding to 0, keeping top, end
     * and bottom. The padding is set inside the loop, so a group with three children gets the same
     * padding three times, while a group with no children keeps its own padding.
     */
    private void setZeroPaddingToLayoutChildren(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setZeroPaddingToLayoutChildren(viewGroup.getChildAt(i));
            viewGroup.setPaddingRelative(0, viewGroup.getPaddingTop(), viewGroup.getPaddingEnd(), viewGroup.getPaddingBottom());
        }
    }

    private AppComponent getAppComponent() {
        // Requires the fragment to be attached and the application class to be
        // ShiftCalendarApplication; otherwise getActivity returns null or the cast fails.
        return ((ShiftCalendarApplication) getActivity().getApplicationContext()).getAppComponent();
    }

}

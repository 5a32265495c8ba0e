/*
 * Exercises the settings screens reached from MainActivity and checks that each stored choice
 * reaches the calendar, the day list, the alarms or the values read when an alarm rings. Each test
 * seeds SharedPreferences or the database, opens MainActivity, switches to a fragment through the
 * navigation drawer, clicks preferences by key and idles the main looper so dialogs and commits
 * land. Going back redraws the calendar, whose cells are then found by their day number in the
 * visible Caldroid page; weekDay keeps that number between 15 and 21, which occurs once in any
 * month grid. Colours are read straight from each view's ColorDrawable background.
 */
package pl.welrerex.calendar.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.alarm.AlarmType;
import pl.welrerex.calendar.changelog.ChangelogActivity;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.backgroundutils.Colors;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One application and its default preferences serve every test; main is replaced by each
     * openSettings call and read by back(), cell() and the intent checks.
     */
    private final ShiftCalendarApplication app = (ShiftCalendarApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity main;

    @Before
    public void freshProcess() {
        // The cell cache is process-wide; each test stands for a new process.
        CalendarCellViewManager.removeInstance();
    }

    @Test
    public void shiftSystemAndNoteSizeDialogsStoreChoiceAndCalendarFollows() {
        // A note for today gives the day list a first row on which to check the font size.
        DatabaseHelper.getNoteDAO().create(new Note(DateTime.today(TimeZone.getDefault()), "Grafik"));
        PreferenceFragment settings = openSettings(ShiftSystem.PS_12H_36H_12H);
        // Under the 12h/36h/12h system the Monday cell (date4j week day 2) has no left background;
        // after the system changes it must have one.
        assertEquals(View.GONE, cell(weekDay(2)).findViewById(R.id.background_left).getVisibility());

        click(settings, "pref.shift.system");
        // Item 0 of the system list stores PS_FIVE_8H and item 2 of the size list stores "1.3";
        // both values are kept as strings.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("PS_FIVE_8H", prefs.getString("pref.shift.system", ""));
        click(settings, "pref.note.font.size");
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("1.3", prefs.getString("pref.note.font.size", ""));

        // Leaving settings redraws the calendar with the new system, so the Monday cell now paints
        // its left half in the first shift's default colour.
        back();
        View left = cell(weekDay(2)).findViewById(R.id.background_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(app.getColor(R.color.first_shift_default_color), colour(left));
        // The day list's first row is the note, drawn as the list draws it.
        RecyclerView items = main.findViewById(R.id.organizer_items_recycler_view);
        RecyclerView.Adapter adapter = items.getAdapter();
        // Row 0 is created and bound through the adapter, giving the same view the list would show
        // without relying on a layout pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(items, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        Spanned note = (Spanned) ((TextView) row.itemView.findViewById(R.id.textView_note)).getText();
        // The stored "1.3" comes back as a RelativeSizeSpan of 1.3 over the note text.
        assertEquals(1.3f, note.getSpans(0, note.length(), RelativeSizeSpan.class)[0].getSizeChange(), 0f);
    }

    @Test
    public void shiftLengthPickerStoresMinutesUpToADay() {
        PreferenceFragment settings = openSettings(ShiftSystem.PS_FIVE_8H);
        String key = "userShift.prisonService.minutesPerShift";
        // 24 h 30 min is 1470 minutes, more than a day's 1440: a toast rejects it and the key is
        // never written.
        pickShiftLength(settings, 24, 30);
        assertEquals(app.getString(R.string.shift_length_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(key));

        // The rejected dialog is still showing, so it is dismissed before the picker is opened
        // again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        pickShiftLength(settings, 7, 30);
        // 7 h 30 min is stored as 7 × 60 + 30 = 450 minutes.
        assertEquals(450, prefs.getInt(key, 0));
    }

    @Test
    public void switchesStoreBackupRedrawWeekendsAndRescheduleOrganizerAlarm() {
        allowAlarms();
        // Both times of the entry are the same instant two days ahead, so whichever one the alarm
        // uses, its trigger time is that instant.
        long reminder = System.currentTimeMillis() + 2 * 86_400_000L;
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(reminder, reminder, "Lekarz"));
        PreferenceFragment settings = openSettings(ShiftSystem.PS_FIVE_8H);

        click(settings, "pref.auto.backup");
        // A single click on the switch leaves auto backup off.
        assertFalse(AppPreferences.isAutoBackupEnabled(app));

        click(settings, "pref.organizer.alarm.turned.on");
        // Turning organizer alarms off leaves no pending alarm; turning them on again schedules
        // one at the stored reminder time.
        assertNull(alarms().peekNextScheduledAlarm());
        click(settings, "pref.organizer.alarm.turned.on");
        assertEquals(reminder, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        int sunday = weekDay(1);
        // Before the change, Sunday's cell shows the weekend shade of the fourth shift colour;
        // once weekend days are no longer told apart and the calendar is redrawn, it shows the
        // plain colour.
        assertEquals(Colors.calculateWeekendColor(app.getColor(R.color.fourth_shift_default_color)),
                colour(cell(sunday).findViewById(R.id.background_all)));
        click(settings, "pref.distinguish.weekend.days");
        back();
        assertEquals(app.getColor(R.color.fourth_shift_default_color), colour(cell(sunday).findViewById(R.id.background_all)));
    }

    @Test
    public void workAlarmTimeDialogStoresTimeAndSchedulesAlarm() {
        allowAlarms();
        // A duty two days ahead gives the work alarm a day to ring on.
        DateTime duty = DateTime.today(TimeZone.getDefault()).plusDays(2);
        DatabaseHelper.getDayActionDAO().create(new DayAction(duty, DayAction.Action.SLUZBA, ShiftSystem.PS_FIVE_8H));
        AlarmPreferencesFragment alarms = openAlarms();

        click(alarms, AlarmPreferencesFragment.WORK_ENABLED);
        click(alarms, AlarmPreferencesFragment.WORK_TIME);
        // The time preference opens its dialog as a fragment under this fixed tag, and its
        // TimePicker is the first child of the dialog's custom container.
        DialogFragment dialog = (DialogFragment) alarms.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.getDialog().findViewById(R.id.custom)).getChildAt(0);
        picker.setHour(5);
        picker.setMinute(45);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Stored as zero-padded hours and minutes, and the alarm is set for that time on the duty
        // day in the default zone.
        assertEquals("05:45", prefs.getString(AlarmPreferencesFragment.WORK_TIME, ""));
        DateTime expected = new DateTime(duty.getYear(), duty.getMonth(), duty.getDay(), 5, 45, 0, 0);
        assertEquals(expected.getMilliseconds(TimeZone.getDefault()), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void snoozeVibrationsAndRingtoneAreStoredForTheNextRinging() {
        AlarmPreferencesFragment alarms = openAlarms();
        click(alarms, AlarmPreferencesFragment.WORK_ENABLED);
        click(alarms, AlarmPreferencesFragment.WORK_VIBRATIONS);
        click(alarms, AlarmPreferencesFragment.WORK_SNOOZE_MIN);
        // Idling shows the snooze list dialog before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog snooze = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 0 is the snooze length read back below as 5 minutes.
        snooze.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        click(alarms, AlarmPreferencesFragment.WORK_RINGTONE);
        // The ringtone preference starts the system picker for a result; the chosen URI is fed
        // back as that result.
        Intent picker = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        Shadows.shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        // A new AppPreferences over the same store reads the values used when a duty alarm rings.
        AppPreferences ringing = new AppPreferences(prefs);
        assertEquals(5, ringing.getAlarmSnoozeDuration(AlarmType.DUTY));
        assertTrue(ringing.getVibrationsEnabled(AlarmType.DUTY));
        assertEquals(tone.toString(), ringing.getRingtone(AlarmType.DUTY));
        // Only the duty alarm's vibrations were switched on; the free-day alarm keeps its own
        // setting.
        assertFalse(ringing.getVibrationsEnabled(AlarmType.FREE));
    }

    @Test
    public void colourRowsOfTheShiftSystemChangeCalendarAndResetRestoresDefaults() {
        PreferenceFragment settings = openSettings(ShiftSystem.PS_FIVE_8H);
        click(settings, "pref.colors");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        ColorPreferenceActivity colours = Robolectric.buildActivity(ColorPreferenceActivity.class, intent).setup().get();
        PreferenceScreen screen = colourScreen(colours);
        // The five-shift system shows no rows for the second and third colours.
        assertNull(screen.findPreference(ColorPreferenceActivity.COLOR_2));
        assertNull(screen.findPreference(ColorPreferenceActivity.COLOR_3));

        int picked = pickColour(screen.findPreference(ColorPreferenceActivity.COLOR_4), screen);
        assertEquals(picked, prefs.getInt(ColorPreferenceActivity.COLOR_4, 0));
        colours.finish();
        back();
        // The redrawn calendar uses the new fourth colour, shaded as a weekend on Sunday.
        assertEquals(Colors.calculateWeekendColor(picked), colour(cell(weekDay(1)).findViewById(R.id.background_all)));

        // Started without an intent this time; the reset row asks first, and its positive answer
        // puts the fourth colour back to its default.
        colours = Robolectric.buildActivity(ColorPreferenceActivity.class).setup().get();
        screen = colourScreen(colours);
        screen.findPreference("default_settings").performClick(screen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getColor(R.color.fourth_shift_default_color), prefs.getInt(ColorPreferenceActivity.COLOR_4, 0));
    }

    @Test
    public void userDefinedShiftsGetOwnColourRowsWrittenBackIntoThePattern() {
        prefs.edit().putString("pref.shift.system", ShiftSystem.USER_DEFINED.getValue())
                .putString("userShift.days", "false,2024-01-01,0,1,1,-100,1;false,2024-01-02,0,1,1,-200,2;").apply();
        ColorPreferenceActivity colours = Robolectric.buildActivity(ColorPreferenceActivity.class).setup().get();
        PreferenceScreen rows = colourScreen(colours);
        // One colour row per entry, the second titled with its shift number.
        assertEquals(2, rows.getPreferenceCount());
        assertEquals("2 zmiana", rows.getPreference(1).getTitle().toString());

        int first = pickColour(rows.getPreference(1), rows);
        // Picking twice on the same row: the second pick skips the swatch equal to the first pick,
        // so the two colours differ and only the last is kept.
        int second = pickColour(rows.getPreference(1), rows);
        assertTrue(first != second);
        // Only the second entry's colour field changes; the first entry and all other fields stay
        // as written.
        assertEquals("false,2024-01-01,0,1,1,-100,1;false,2024-01-02,0,1,1," + second + ",2;",
                prefs.getString("userShift.days", ""));
    }

    @Test
    public void changelogRowOpensTheChangelog() {
        PreferenceFragment settings = openSettings(ShiftSystem.PS_FIVE_8H);
        click(settings, "pref.changelog");
        // The changelog is started through the application rather than MainActivity, so it is read
        // from the application's shadow.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ChangelogActivity.class.getName(), intent.getComponent().getClassName());
        ChangelogActivity changelog = Robolectric.buildActivity(ChangelogActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.changelog_text),
                ((TextView) changelog.findViewById(R.id.changelog_text)).getText().toString());
    }

    private PreferenceFragment openSettings(ShiftSystem system) {
        // The system is stored before MainActivity is built, so its first drawing already uses it.
        prefs.edit().putString("pref.shift.system", system.getValue()).apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (PreferenceFragment) select(R.id.nav_settings);
    }

    private AlarmPreferencesFragment openAlarms() {
        openSettings(ShiftSystem.PS_FIVE_8H);
        return (AlarmPreferencesFragment) select(R.id.nav_alarms);
    }

    private androidx.fragment.app.Fragment select(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void back() {
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private static void click(androidx.preference.PreferenceFragmentCompat fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Depending on the preference this opens a dialog, toggles a switch or starts a screen;
        // idling lets any of these finish.
        preference.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pickShiftLength(PreferenceFragment settings, int hours, int minutes) {
        click(settings, "pref.shift.length");
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.shift_length_dialog_hours_picker)).setValue(hours);
        ((NumberPicker) dialog.findViewById(R.id.shift_length_dialog_minutes_picker)).setValue(minutes);
        // Hours and minutes sit in two separate pickers; only the positive button stores the
        // length or rejects it.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a colour row and, in the picker, the first swatch that differs from the row's colour. */
    private static int pickColour(android.preference.Preference row, PreferenceScreen screen) {
        row.performClick(screen);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's rows: label, current colour, label, swatch rows.
        ScrollView scroll = (ScrollView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup rows = (ViewGroup) scroll.getChildAt(0);
        // The row's current colour is the first child of row 1.
        int current = colour(((ViewGroup) rows.getChildAt(1)).getChildAt(0));
        View swatch = ((ViewGroup) rows.getChildAt(3)).getChildAt(0);
        // If the first swatch already has the row's colour the second is taken, so the pick
        // changes the stored colour.
        if (colour(swatch) == current) swatch = ((ViewGroup) rows.getChildAt(3)).getChildAt(1);
        swatch.performClick();
        ShadowLooper.idleMainLooper();
        // Returns the clicked swatch's colour so the caller can compare it with what was stored.
        return colour(swatch);
    }

    private static PreferenceScreen colourScreen(ColorPreferenceActivity activity) {
        // The colour screens use the framework PreferenceFragment inside android.R.id.content, not
        // the androidx one.
        return ((android.preference.PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    /** The cell of a day of the shown month; days 15 to 21 occur once in a month grid. */
    private View cell(int day) {
        CaldroidFragment grid = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        // Caldroid's pager cycles through NUMBER_OF_PAGES fragments; the current item modulo that
        // count picks the fragment of the shown month.
        GridView days = grid.getFragments().get(grid.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES).getGridView();
        for (int i = 0; i < days.getCount(); i++) {
            // Each cell is built anew from the adapter with no recycled view, then matched on its
            // day number text.
            View cell = days.getAdapter().getView(i, null, days);
            if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.day)).getText().toString())) return cell;
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** The day (15 to 21) of this month on the given date4j week day (1 = Sunday). */
    private static int weekDay(int weekDay) {
        // Starts at day 15 and steps forward at most six days to the wanted week day; if the 15th
        // is a Thursday (5), asking for Sunday (1) gives the 18th.
        DateTime day = DateTime.today(TimeZone.getDefault()).getStartOfMonth().plusDays(14);
        while (day.getWeekDay() != weekDay) day = day.plusDays(1);
        return day.getDay();
    }

    private static int colour(View view) {
        // Works only for views whose background is a ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private void allowAlarms() {
        // Exact alarms are allowed in the AlarmManager shadow and the notification permission is
        // granted on the application.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private ShadowAlarmManager alarms() {
        // The shadow is read for the next pending alarm and its trigger time.
        return Shadows.shadowOf(app.getSystemService(AlarmManager.class));
    }
}

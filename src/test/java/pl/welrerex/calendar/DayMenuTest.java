/*
 * Drives MainActivity under Robolectric: start() stores a shift system, builds the activity and
 * moves the grid to March 2024 through the month picker. choose() calls the grid listener's long
 * press directly, then taps an option at its index in the list of day-menu options. The tests
 * check the outcome through the DAOs (day actions, day hours, holidays), the labels of cached grid
 * cells, started intents, scheduled alarms, toasts and the messages of the count dialogs. Queries
 * pass the system the activity was started with, because stored rows are read per shift system.
 */
package pl.welrerex.calendar;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.welrerex.calendar.model.DayAction.Action.*;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.welrerex.calendar.activity.NameDayActivity;
import pl.welrerex.calendar.activity.NoteActivity;
import pl.welrerex.calendar.database.DataLayerTest;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.dialogfragment.daymenu.*;
import pl.welrerex.calendar.holidays.HolidaysProvider;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.organizer.OrganizerActivity;
import pl.welrerex.calendar.overtime.OvertimesActivity;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.NormatywService;

/**
 * The day menu and the count menu as a user drives them: MainActivity shows March 2024 (picked
 * through the month title), a long press opens the day menu, an option is tapped and the dialogs
 * that follow are answered.
 */
@RunWith(RobolectricTestRunner.class)
public class DayMenuTest {

    private static final ShiftSystem FIVE_8H = ShiftSystem.PS_FIVE_8H;
    /**
     * This preference holds the shift length in minutes, which the count options read: 480 is 8 h
     * and 720 is 12 h.
     */
    private static final String SHIFT_LENGTH = "userShift.prisonService.minutesPerShift";

    /**
     * The controller is kept so that a test can recreate the activity with its dialogs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CaldroidListener grid;
    /**
     * DAO reads and cell lookups are made under this system, which is set by each start().
     */
    private ShiftSystem system;

    /** What a new process starts with: no open database, no cached cells or dialog results. */
    @After
    public void restart() throws Exception {
        DataLayerTest.restart();
        // The address is held in a static field, which survives between tests unless it is cleared
        // here.
        GraphicDialogFragment.documentURL = null;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Every day(n) refers to March 2024, the month that start() shows.
     */
    private static DateTime day(int day) {
        return DateTime.forDateOnly(2024, 3, day);
    }

    private void start(ShiftSystem shiftSystem) {
        system = shiftSystem;
        // commit() writes synchronously, so the activity built on the next line already reads the
        // new system.
        prefs().edit().putString("pref.shift.system", shiftSystem.getValue()).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        grid = ((CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar1)).getCaldroidListener();
        // Calling the listener's month click opens the month-year picker without a view click.
        grid.onMonthClick();
        Dialog picker = dialog("fragment_month_year_picker");
        ((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(2);
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(2024);
        // Month value 2 with year 2024 shows March 2024, since the picker counts months from 0.
        ok(picker);
    }

    private Dialog dialog(String tag) {
        // Idling first lets the fragment transaction that shows the dialog commit, so the tag
        // lookup finds it.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void ok(Dialog dialog) {
        // button1 is the platform id of a dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void choose(DateTime date, DayMenuOption option) {
        // The date is local midnight in the default zone, and no view is passed to the listener.
        grid.onLongClickDate(new Date(date.getMilliseconds(TimeZone.getDefault())), null);
        ListView menu = ((AlertDialog) dialog("fragment_edit_name")).getListView();
        // The option's index in getOptions() is used as the list position, which assumes the menu
        // lists all options in that order.
        menu.performItemClick(null, DayMenuOptionKt.getOptions().indexOf(option), 0);
        ShadowLooper.idleMainLooper();
    }

    private void choose(int day, DayMenuOption option) {
        choose(day(day), option);
    }

    private void pickDate(int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog("fragment_date_picker");
        // DatePicker months are zero-based, so 2 means March.
        picker.updateDate(2024, 2, day);
        ok(picker);
    }

    private void pickMinutes(Dialog picker, int hours, int minutes) {
        ((NumberPicker) picker.findViewById(R.id.shift_length_dialog_hours_picker)).setValue(hours);
        ((NumberPicker) picker.findViewById(R.id.shift_length_dialog_minutes_picker)).setValue(minutes);
        ok(picker);
    }

    private void count(int option) {
        Shadows.shadowOf(activity).clickMenuItem(R.id.count);
        ((AlertDialog) dialog("dialog_count")).getListView().performItemClick(null, option, 0);
        ShadowLooper.idleMainLooper();
    }

    private String alertMessage() {
        // This reads the message text of the plain alert that the count options show.
        return ((TextView) dialog("dialog_alert_message").findViewById(android.R.id.message)).getText().toString();
    }

    private List<DayAction.Action> actions(int day) {
        return DatabaseHelper.getDayActionDAO().getDayActionsForDate(day(day), system);
    }

    private List<Integer> daysWith(DayAction.Action action) {
        List<Integer> days = new ArrayList<>();
        // Marks are collected for 1 to 31 March and sorted, so the comparisons with asList do not
        // depend on the order the DAO returns them in.
        for (DayAction dayAction : DatabaseHelper.getDayActionDAO().getForInterval(day(1), day(31), system)) {
            if (dayAction.getAction() == action) days.add(dayAction.getDate().getDay());
        }
        days.sort(null);
        return days;
    }

    private DayHours hours(int day) {
        // Only the first row is read, and the call fails when the day has no stored hours.
        return DatabaseHelper.getDayHoursDAO().getDayHours(day(day), system).get(0);
    }

    /** The text a cell of the grid shows in the given label, "" when the label is hidden. */
    private String cell(int day, int label) {
        // Cell 0 from the manager's cache is read, and a hidden label yields "" so a removed mark
        // compares like an empty one.
        TextView text = CalendarCellViewManager.getInstance().getCell(0, day(day), system).findViewById(label);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void dayMarksToggleOnTheDayAndItsCell() {
        start(FIVE_8H);
        Object[][] marks = {{DutyOption.INSTANCE, SLUZBA, R.id.left_top}, {FreeDutyOption.INSTANCE, SLUZBA_WOLNA, R.id.left_top},
                {OnCallOption.INSTANCE, DYZUR, R.id.left_top}, {DelegationOption.INSTANCE, DELEGACJA, R.id.left_top},
                {DepartureDayOption.INSTANCE, DZIEN_WYJAZDOWY, R.id.left_top},
                {ExtraFreeDayOption.INSTANCE, EXTRA_FREE, R.id.center_top}, {AdditionalFreeDayOption.INSTANCE, ADDITIONAL_FREE, R.id.center_top}};
        // Each mark is chosen twice: the first choice stores it and shows its shortcut, and the
        // second removes both, leaving day 5 empty for the next mark.
        for (Object[] mark : marks) {
            assertEquals("", cell(5, (int) mark[2]));
            choose(5, (DayMenuOption) mark[0]);
            assertEquals(singletonList(mark[1]), actions(5));
            assertEquals(((DayAction.Action) mark[1]).getShortcut(activity), cell(5, (int) mark[2]));
            choose(5, (DayMenuOption) mark[0]);
            assertEquals(emptyList(), actions(5));
            assertEquals("", cell(5, (int) mark[2]));
        }
    }

    @Test
    public void dutyChangeReschedulesTheNextAlarm() {
        // A work alarm at 06:30 is enabled before start, so a duty day should schedule it.
        prefs().edit().putBoolean(AppPreferences.WORK_ENABLED, true).putString(AppPreferences.WORK_TIME, "06:30").commit();
        // Exact alarms and notifications are granted here; the test does not cover them being
        // refused.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        start(FIVE_8H);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
        // A day two days ahead keeps 06:30 in the future whatever the time of the run.
        DateTime inTwoDays = DateTime.today(TimeZone.getDefault()).plusDays(2);

        choose(inTwoDays, DutyOption.INSTANCE);
        // The expected trigger is 06:30 local time on that day.
        long expected = new DateTime(inTwoDays.getYear(), inTwoDays.getMonth(), inTwoDays.getDay(), 6, 30, 0, 0)
                .getMilliseconds(TimeZone.getDefault());
        assertEquals(expected, alarms.peekNextScheduledAlarm().triggerAtTime);
        choose(inTwoDays, DutyOption.INSTANCE);
        // Choosing duty again removes it, and with it the scheduled alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void vacationAndSickLeaveMarkTheRangeAndTheOptionRemovesOneDay() {
        start(FIVE_8H);
        // Vacation asks for a first and a last date; picking 11 and 13 marks all three days.
        choose(11, VacationOption.INSTANCE);
        pickDate(11);
        pickDate(13);
        choose(18, SickOption.INSTANCE);
        pickDate(18);
        pickDate(20);
        assertEquals(asList(11, 12, 13), daysWith(URLOP));
        assertEquals(asList(18, 19, 20), daysWith(CHORY));
        assertEquals(URLOP.getShortcut(activity), cell(12, R.id.left_top));

        // Choosing the option again on a day inside the range removes only that day, leaving the
        // ends in place.
        choose(12, VacationOption.INSTANCE);
        choose(19, SickOption.INSTANCE);
        assertEquals(asList(11, 13), daysWith(URLOP));
        assertEquals(asList(18, 20), daysWith(CHORY));
    }

    @Test
    public void pickedMinutesAreStoredShownOnTheCellAndOfferedAgain() {
        start(FIVE_8H);
        choose(6, WorkedAdditionallyOption.INSTANCE);
        // 2 h 30 min is stored as 150 minutes and shown as "2:30"; 1 h 15 min gives 75 and "1:15".
        pickMinutes(dialog("fragment_time_picker"), 2, 30);
        choose(7, HoursTakenOption.INSTANCE);
        pickMinutes(dialog("fragment_time_picker"), 1, 15);

        assertEquals(150, hours(6).getWorkMinutes());
        assertEquals("2:30", cell(6, R.id.right_top));
        assertEquals(75, hours(7).getPaidMinutes());
        assertEquals("1:15", cell(7, R.id.right_bottom));
        // The picker opens on the stored minutes of the day.
        choose(6, WorkedAdditionallyOption.INSTANCE);
        // Reopening on day 6 sets the hours picker to the stored 2.
        assertEquals(2, ((NumberPicker) dialog("fragment_time_picker").findViewById(R.id.shift_length_dialog_hours_picker)).getValue());
    }

    @Test
    public void clearRemovesMarksAndHoursInTheRange() {
        start(FIVE_8H);
        choose(5, DutyOption.INSTANCE);
        choose(6, WorkedAdditionallyOption.INSTANCE);
        pickMinutes(dialog("fragment_time_picker"), 1, 0);
        choose(8, DutyOption.INSTANCE);

        // Clearing from 5 to 6 removes the duty on 5 and the hours on 6, but keeps the duty on 8
        // outside the range.
        choose(5, ClearOption.INSTANCE);
        pickDate(5);
        pickDate(6);
        assertEquals(emptyList(), actions(5));
        assertEquals(0, DatabaseHelper.getDayHoursDAO().getDayHours(day(6), system).size());
        assertEquals(singletonList(SLUZBA), actions(8));
    }

    @Test
    public void extraHolidayIsNamedShownAndRemoved() {
        start(FIVE_8H);
        // The provider is created before the holiday exists, yet its later lookups see it.
        HolidaysProvider holidays = new HolidaysProvider(activity);
        choose(12, ExtraHolidayOption.INSTANCE);
        // The name dialog is shown under the tag "Extra_holiday", and the name typed there becomes
        // the holiday name.
        Dialog named = dialog("Extra_holiday");
        ((EditText) named.findViewById(R.id.extra_holiday_name)).setText("Dzień firmy");
        ok(named);

        assertEquals("Dzień firmy", holidays.getHolidayName(day(12)));
        assertEquals(View.VISIBLE, CalendarCellViewManager.getInstance().getCell(0, day(12), system)
                .findViewById(R.id.bottom_center_plus_sign).getVisibility());
        // Choosing the option on a day that has the holiday removes it.
        choose(12, ExtraHolidayOption.INSTANCE);
        assertNull(holidays.getHolidayName(day(12)));
    }

    @Test
    public void fillDutyForMonthMarksEveryWorkingDayAndSetShiftStoresTheShift() {
        start(FIVE_8H);
        // Chosen on the 5th, the fill marks every weekday of March 2024, 1 March included; the
        // 31st is a Sunday, so 21 days are marked.
        choose(5, FillDutyForMonth.INSTANCE);
        assertEquals(asList(1, 4, 5, 6, 7, 8, 11, 12, 13, 14, 15, 18, 19, 20, 21, 22, 25, 26, 27, 28, 29), daysWith(SLUZBA));

        choose(9, SetShift.INSTANCE);
        Dialog picker = dialog("fragment_time_picker");
        ((ListView) picker.findViewById(R.id.shiftMenu)).performItemClick(null, 0, 0);
        ok(picker);
        assertEquals(singletonList(SHIFT_1), actions(9));
        assertEquals(View.VISIBLE, CalendarCellViewManager.getInstance().getCell(0, day(9), system)
                .findViewById(R.id.background_left).getVisibility());

        choose(10, SetShift.INSTANCE);
        picker = dialog("fragment_time_picker");
        ListView items = picker.findViewById(R.id.shiftMenu);
        // Three clicks on the third entry end with NO_SHIFT stored for the day.
        for (int click = 0; click < 3; click++) items.performItemClick(null, 2, 0);
        ok(picker);
        assertEquals(singletonList(DayAction.Action.NO_SHIFT), actions(10));
    }

    @Test
    public void freeDutyWithTheMultiSettingFillsTheMonthsDutyDays() {
        // With the multi setting on, a free duty marks that day and also the other duty days of
        // the system in the month.
        prefs().edit().putBoolean("sluzba_wolna_multi_pref", true).commit();
        start(ShiftSystem.FOUR_24H);
        choose(14, FreeDutyOption.INSTANCE);
        assertEquals(singletonList(14), daysWith(SLUZBA_WOLNA));
        // FOUR_24H has duty every fourth day from the 2nd; the 14th became free duty, so it is
        // left out of the duty days.
        assertEquals(asList(2, 6, 10, 18, 22, 26, 30), daysWith(SLUZBA));
    }

    @Test
    public void freeDutyMultiFollowsUserDefinedAndBrigadePatternsAndLeavesPrisonSystemsAlone() {
        // One 24 h shift then two free days, from 1 March: duty on 1, 4, 7, … 31.
        prefs().edit().putBoolean("sluzba_wolna_multi_pref", true)
               .putString("userShift.days", "false,2024-03-01,0,1,2,-16776961,1;").commit();
        start(ShiftSystem.USER_DEFINED);
        choose(7, FreeDutyOption.INSTANCE);
        // Day 7 took the free duty, so the remaining cycle days 1, 4, 10 … 31 are marked as duty.
        assertEquals(asList(1, 4, 10, 13, 16, 19, 22, 25, 28, 31), daysWith(SLUZBA));
        restartActivity(ShiftSystem.BRIGADES, "userShift.brigades.days", "false,2024-03-01,0,1,3,-16776961,1;");
        choose(14, FreeDutyOption.INSTANCE);
        assertEquals(asList(2, 6, 10, 18, 22, 26, 30), daysWith(SLUZBA));
        // Under FIVE_8H, a system without such a pattern, only the chosen day is marked and no
        // duty days are added.
        restartActivity(FIVE_8H, "unused", "");
        choose(14, FreeDutyOption.INSTANCE);
        assertEquals(singletonList(SLUZBA_WOLNA), actions(14));
        assertEquals(emptyList(), daysWith(SLUZBA));
    }

    private void restartActivity(ShiftSystem shiftSystem, String key, String value) {
        // The old activity is finished before the pattern key is written and a new one is started.
        activity.finish();
        prefs().edit().putString(key, value).commit();
        start(shiftSystem);
    }

    @Test
    public void noteOrganizerAndNameDayOpenForTheDayWhileLockedOthersAreRefused() {
        start(FIVE_8H);
        Shadows.shadowOf(activity).clickMenuItem(R.id.lock);
        // The intents carry the day's local midnight in milliseconds.
        long millis = day(5).getMilliseconds(TimeZone.getDefault());

        // While the screen is locked, note, organizer and name day still open their screens for
        // the day.
        choose(5, NoteOption.INSTANCE);
        Intent note = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(millis, note.getLongExtra(NoteActivity.EXTRA_NOTE_DATE_TIMESTAMP, 0));
        choose(5, OrganizerOption.INSTANCE);
        Intent organizer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizerActivity.class.getName(), organizer.getComponent().getClassName());
        assertEquals(millis, organizer.getLongExtra(OrganizerActivity.ARG_DATE, 0));
        choose(5, NameDayOption.INSTANCE);
        Intent nameDay = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NameDayActivity.class.getName(), nameDay.getComponent().getClassName());
        assertEquals(millis, nameDay.getLongExtra(NameDayActivity.EXTRA_DATE, 0));

        // Duty is refused while locked: a toast is shown and nothing is stored.
        choose(5, DutyOption.INSTANCE);
        assertEquals(activity.getString(R.string.screen_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(emptyList(), actions(5));
    }

    @Test
    public void countDutyTimeAsksTheShiftLengthFirstThenCountsAgainstTheNorm() {
        start(FIVE_8H);
        choose(4, DutyOption.INSTANCE);
        choose(5, DutyOption.INSTANCE);
        // Count option 2 first asks for the shift length, then for the range.
        count(2);
        pickMinutes(ShadowAlertDialog.getLatestAlertDialog(), 8, 0);
        assertEquals(480, prefs().getInt(SHIFT_LENGTH, 0));
        pickDate(1);
        pickDate(31);
        // A norm of 168 h is expected for March, with 16 from the two 8 h duties, and 0 as the
        // last argument.
        assertEquals(activity.getString(R.string.working_time_dialog_message, 168, 16, 0), alertMessage());
    }

    private String normOfMonth(int month) {
        count(0);
        TableLayout table = dialog("normatyw_dialog").findViewById(R.id.tableLayout);
        // Row index m is read as month m, and column 1 holds its hours.
        return ((TextView) ((TableRow) table.getChildAt(month)).getChildAt(1)).getText().toString();
    }

    @Test
    public void countNormTableShowsEachMonthsHoursWithoutHolidays() {
        prefs().edit().putInt(SHIFT_LENGTH, 480).commit();
        start(FIVE_8H);
        // March 2024 has 21 working days; May loses 1 and 3 May and Corpus Christi (30 May).
        assertEquals("168", normOfMonth(3));
        // May 2024 has 23 weekdays; without the three holidays that leaves 20 × 8 = 160.
        assertEquals("160", normOfMonth(5));
        // The user's own holiday on a Tuesday lowers March's norm by a day.
        choose(12, ExtraHolidayOption.INSTANCE);
        ok(dialog("Extra_holiday"));
        // Losing Tuesday the 12th leaves 20 working days, so March drops to 160.
        assertEquals("160", normOfMonth(3));
        // Re-created with the screen, the table still shows the picked date's year.
        activity = controller.recreate().get();
        TableRow march = (TableRow) ((TableLayout) dialog("normatyw_dialog").findViewById(R.id.tableLayout)).getChildAt(3);
        assertTrue(((TextView) march.getChildAt(0)).getText().toString().endsWith(" 2024"));
        assertEquals("160", ((TextView) march.getChildAt(1)).getText().toString());
    }

    @Test
    public void countOvertimesShowsThisMonthsDutyAgainstItsNorm() {
        prefs().edit().putInt(SHIFT_LENGTH, 480).commit();
        start(FIVE_8H);
        DateTime today = DateTime.today(TimeZone.getDefault());
        choose(today, DutyOption.INSTANCE);
        count(1);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        OvertimesActivity overtimes = Robolectric.buildActivity(OvertimesActivity.class, intent).setup().get();
        // The service is asked with a zero-based month, hence today's month minus 1.
        int norm = NormatywService.getService(activity).getNormatywForMonth(today.getMonth() - 1, today.getYear());
        String months = ((TextView) overtimes.findViewById(R.id.overtimes_months)).getText().toString();
        assertTrue(months, months.contains("służba 8:00, norma " + norm + ":00"));
        // An initial overtime of -1 h 30 min is stored as minutes and lowers the total by them.
        int total = minutes(overtimes.findViewById(R.id.overtimes_total));
        ((EditText) overtimes.findViewById(R.id.overtimes_initial_hours)).setText("-1");
        ((EditText) overtimes.findViewById(R.id.overtimes_initial_minutes)).setText("30");
        overtimes.findViewById(R.id.overtimes_initial_save).performClick();
        // The hours' sign applies to the whole value: -1 h and 30 min are stored as -90.
        assertEquals(-90, prefs().getInt("INITIAL_OVERTIMES_MINUTES_PREFS", 0));
        assertEquals(total - 90, minutes(overtimes.findViewById(R.id.overtimes_total)));
    }

    /** "… -12:05" as minutes. */
    private static int minutes(TextView view) {
        String text = view.getText().toString();
        String[] time = text.substring(text.lastIndexOf(' ') + 1).split(":");
        // The sign is taken from the hours text, so "-0:30" still gives -30: "-12:05" gives 12 *
        // 60 + 5 = 725, then -725.
        int minutes = Math.abs(Integer.parseInt(time[0])) * 60 + Integer.parseInt(time[1]);
        return time[0].startsWith("-") ? -minutes : minutes;
    }

    @Test
    public void countDepartureDaysInARange() {
        prefs().edit().putInt(SHIFT_LENGTH, 480).commit();
        start(FIVE_8H);
        choose(4, DepartureDayOption.INSTANCE);
        choose(20, DepartureDayOption.INSTANCE);
        // Count option 3 counts departure days in the picked range: the 4th and the 20th give 2.
        count(3);
        pickDate(1);
        pickDate(31);
        assertEquals(activity.getString(R.string.counted_departure_days, 2), alertMessage());
    }

    @Test
    public void countVacationInDaysAndInHoursForThePrison12hSystems() {
        // The 12 h shift length and a calculation date of 1 March serve the prison system in the
        // second round.
        prefs().edit().putInt(SHIFT_LENGTH, 720)
               .putLong(CalendarFragment.PRISON_SERVICE_CALCULATION_DATE, day(1).getMilliseconds(TimeZone.getDefault())).commit();
        for (ShiftSystem shiftSystem : asList(FIVE_8H, ShiftSystem.PS_12H_24H_48H)) {
            // The activity from the previous round is finished before the next system starts.
            if (activity != null) activity.finish();
            start(shiftSystem);
            // 12 h 24 h 48 h from 1 March works 1, 2, 5, 6, 9, 10, 13, 14: two of the four days.
            choose(11, VacationOption.INSTANCE);
            pickDate(11);
            pickDate(14);
            count(4);
            pickDate(1);
            pickDate(31);
            // FIVE_8H counts 11 to 14 March, Monday to Thursday, as 4 days; the prison system
            // counts its two shifts, on the 13th and 14th, as 2 × 12 = 24 hours.
            assertEquals(shiftSystem == FIVE_8H ? "W podanym okresie wykorzystałeś 4 dni urlopu"
                    : "W podanym okresie wykorzystałeś 24 godzin urlopu", alertMessage());
        }
    }

    /** A phone 411 dp wide has room for the graphic item in the toolbar, where it takes long presses. */
    @Test
    @Config(qualifiers = "w411dp")
    public void graphicStoresTheAddressOpensItAndALongPressEditsIt() {
        start(FIVE_8H);
        // With no stored address, the first click opens the address dialog.
        Shadows.shadowOf(activity).clickMenuItem(R.id.graphic);
        Dialog address = dialog("dialog_graphic");
        ((EditText) address.findViewById(R.id.documentURL)).setText("example.com/grafik");
        ok(address);

        Shadows.shadowOf(activity).clickMenuItem(R.id.graphic);
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/grafik", view.getDataString());
        assertEquals("https://example.com/grafik", prefs().getString("documentURL", ""));

        // A long press on the toolbar item's view reopens the dialog for editing.
        activity.getWindow().getDecorView().findViewById(R.id.graphic).performLongClick();
        assertTrue(dialog("dialog_graphic").isShowing());
        // An address given with its own scheme is kept as typed.
        ((EditText) dialog("dialog_graphic").findViewById(R.id.documentURL)).setText("http://example.com/plan");
        ok(dialog("dialog_graphic"));
        Shadows.shadowOf(activity).clickMenuItem(R.id.graphic);
        assertEquals("http://example.com/plan", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

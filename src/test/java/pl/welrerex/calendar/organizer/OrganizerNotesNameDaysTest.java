/*
 * Drives the organizer, note and name-day screens under Robolectric, each reached as a user
 * reaches it: a long press on a calendar day, a choice in the day menu, then the screen built from
 * the intent that choice started. Each test checks up to three places: the rows held by the DAOs
 * of DatabaseHelper, the screen that made the change, and the calendar's cell or day list.
 * DataLayerTest supplies the start-up, long-press and text helpers. Dialog clicks and fragment
 * commits go through the main looper, so the helpers idle it after each click.
 */
package pl.welrerex.calendar.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.welrerex.calendar.database.DataLayerTest.dayList;
import static pl.welrerex.calendar.database.DataLayerTest.longPress;
import static pl.welrerex.calendar.database.DataLayerTest.startCalendar;
import static pl.welrerex.calendar.database.DataLayerTest.texts;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.welrerex.calendar.CalendarFragment;
import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.activity.NameDayActivity;
import pl.welrerex.calendar.activity.NoteActivity;
import pl.welrerex.calendar.database.DataLayerTest;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.dialogfragment.daymenu.DayMenuOption;
import pl.welrerex.calendar.dialogfragment.daymenu.NameDayOption;
import pl.welrerex.calendar.dialogfragment.daymenu.NoteOption;
import pl.welrerex.calendar.dialogfragment.daymenu.OrganizerOption;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

@RunWith(RobolectricTestRunner.class)
public class OrganizerNotesNameDaysTest {

    /**
     * Used both to pick dates and to turn the expected organizer time into milliseconds, so
     * expected and stored values are computed in the same zone whatever zone the run has.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void restartFirst() throws Exception {
        // DataLayerTest.restart runs before the first test and again after every test; each test
        // then builds its own data on top of it.
        DataLayerTest.restart();
    }

    @After
    public void restartApp() throws Exception {
        DataLayerTest.restart();
    }

    /** Long-presses the day, picks the option in the day menu and returns the screen it starts. */
    private static Intent fromDayMenu(MainActivity calendar, DateTime date, DayMenuOption option) {
        // The long press selects the day, then the option goes straight to the CalendarFragment's
        // onSelectionMade instead of a tap on a menu row; the screen is read back as the next
        // activity the calendar started.
        longPress(calendar, date);
        ((CalendarFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.main_container)).onSelectionMade(option);
        return shadowOf(calendar).getNextStartedActivity();
    }

    private static View cell(DateTime date) {
        // Builds the cell for a date under the five-shift system, so a test can read what that day
        // shows without paging the calendar.
        return CalendarCellViewManager.getInstance().getCell(7, date, ShiftSystem.PS_FIVE_8H);
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Button handlers run through the looper; idling makes their effects visible to the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    /** Fills the edit dialog: the entry's time, the reminder's lead and the text, then confirms. */
    private static void enterOrganizerItem(OrganizerActivity organizer, int hour, int minute, int leadHours, int leadMinutes, String text) {
        // The edit dialog fragment is committed after the add or edit click; idling first lets
        // findFragmentByTag find it.
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ((DialogFragment) organizer.getSupportFragmentManager()
                .findFragmentByTag(OrganizerActivity.EDIT_ORGANIZER_DIALOG_TAG)).getDialog();
        TimePicker time = dialog.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        // This picker holds the reminder's lead, not a clock time: a lead of 1 h 15 min on a 14:30
        // entry gives a reminder at 13:15, that is 75 minutes earlier.
        TimePicker lead = dialog.findViewById(R.id.time_picker_przypomnienie);
        lead.setHour(leadHours);
        lead.setMinute(leadMinutes);
        ((EditText) dialog.findViewById(R.id.event)).setText(text);
        dialog.findViewById(R.id.positive_button).performClick();
        // Idling lets saving, the list refresh and alarm scheduling finish before the caller reads
        // them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void organizerEntryIsAddedListedEditedAndDeletedWithItsReminderAlarm() {
        MainActivity calendar = startCalendar();
        // Three days ahead keeps both the entry and its 13:15 reminder after the test's start.
        DateTime date = DateTime.today(ZONE).plusDays(3);
        Intent intent = fromDayMenu(calendar, date, OrganizerOption.INSTANCE);
        OrganizerActivity organizer = Robolectric.buildActivity(OrganizerActivity.class, intent).setup().get();

        // API 33+: the walk-through asks for notifications, then for exact alarms; the user grants both.
        Application app = RuntimeEnvironment.getApplication();
        // The first dialog's positive answer leads to the notification permission, granted next on
        // the shadow application; the second dialog's positive answer opens the system screen for
        // exact alarms.
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(organizer).getNextStartedActivity().getAction());
        // Exact alarms are allowed in the AlarmManager shadow only after that screen was opened,
        // as a user would allow them there.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        organizer.findViewById(R.id.organizer_fab).performClick();
        enterOrganizerItem(organizer, 14, 30, 1, 15, "Wizyta");
        List<OrganizerItem> items = DatabaseHelper.getOrganizerItemDao().getSortedForDay(date);
        // The entry's expected instant is the chosen day at 14:30 in ZONE; the stored reminder
        // lies 75 × 60 000 ms before it.
        long at = new DateTime(date.getYear(), date.getMonth(), date.getDay(), 14, 30, 0, 0).getMilliseconds(ZONE);
        assertEquals(at, items.get(0).getDateTime());
        assertEquals(at - 75 * 60_000L, items.get(0).getNotificationDateTime());
        assertTrue(texts(organizer.findViewById(R.id.events)).containsAll(List.of("14:30", "Wizyta")));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        // The pending alarm fires at the reminder time, not at the entry time.
        assertEquals(at - 75 * 60_000L, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(dayList(calendar, date).contains("Wizyta"));

        organizer.findViewById(R.id.organizer_edit).performClick();
        // Editing reuses the same dialog; a size of 1 afterwards shows the edit replaced the entry
        // instead of adding a second one.
        enterOrganizerItem(organizer, 15, 0, 0, 5, "Wizyta u lekarza");
        items = DatabaseHelper.getOrganizerItemDao().getSortedForDay(date);
        assertEquals(1, items.size());
        assertEquals("Wizyta u lekarza", items.get(0).getText());
        assertTrue(texts(organizer.findViewById(R.id.events)).contains("15:00"));

        // Delete acts without a confirmation dialog, as the DAO check straight after shows.
        organizer.findViewById(R.id.organizer_delete).performClick();
        assertTrue(DatabaseHelper.getOrganizerItemDao().getSortedForDay(date).isEmpty());
        assertFalse(texts(organizer.findViewById(R.id.events)).contains("Wizyta u lekarza"));
        assertFalse(dayList(calendar, date).contains("Wizyta u lekarza"));
    }

    private static NoteActivity openNote(MainActivity calendar, DateTime date) {
        return Robolectric.buildActivity(NoteActivity.class, fromDayMenu(calendar, date, NoteOption.INSTANCE)).setup().get();
    }

    private static void write(NoteActivity note, String text) {
        ((EditText) note.findViewById(R.id.note_edit_text)).setText(text);
    }

    @Test
    public void noteIsWrittenShownChangedAndDeleted() {
        MainActivity calendar = startCalendar();
        DateTime date = DateTime.forDateOnly(2024, 3, 5);
        NoteActivity note = openNote(calendar, date);
        write(note, "Kupić chleb");
        // Saving finishes the note screen at once.
        shadowOf(note).clickMenuItem(R.id.notatka_zapisz);
        assertTrue(note.isFinishing());
        // The cell shows just the note's first four characters, while the day list shows the whole
        // text after a "Notatka: " prefix.
        assertEquals("Kupi", ((TextView) cell(date).findViewById(R.id.bottom_center)).getText().toString());
        assertTrue(dayList(calendar, date).contains("Notatka: Kupić chleb"));

        note = openNote(calendar, date);
        assertEquals("Kupić chleb", ((EditText) note.findViewById(R.id.note_edit_text)).getText().toString());
        write(note, "Kupić mleko");
        // Going back with changed text saves it without a question.
        note.onBackPressed();
        assertEquals("Kupić mleko", DatabaseHelper.getNoteDAO().queryForDate(date).get(0).getText());

        note = openNote(calendar, date);
        // Delete first asks; the screen stays open until the positive button is pressed, and only
        // then is the note gone.
        shadowOf(note).clickMenuItem(R.id.notatka_usun);
        assertFalse(note.isFinishing());
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(note.isFinishing());
        assertTrue(DatabaseHelper.getNoteDAO().queryForDate(date).isEmpty());
    }

    @Test
    public void emptiedNoteAsksOnLeavingAndIsDeleted() {
        MainActivity calendar = startCalendar();
        DateTime date = DateTime.forDateOnly(2024, 3, 5);
        NoteActivity note = openNote(calendar, date);
        write(note, "Kupić chleb");
        note.onBackPressed();

        note = openNote(calendar, date);
        // Whitespace-only text counts as empty: leaving asks whether to delete, and confirming
        // removes the stored note.
        write(note, "  ");
        note.onBackPressed();
        assertFalse(note.isFinishing());
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(note.isFinishing());
        assertTrue(DatabaseHelper.getNoteDAO().queryForDate(date).isEmpty());

        // The action bar's up arrow also waits for the answer.
        note = openNote(calendar, date);
        shadowOf(note).clickMenuItem(android.R.id.home);
        assertFalse(note.isFinishing());
    }

    @Test
    public void nameDayScreenShowsTheDaysNamesAndTheUsersReminders() {
        MainActivity calendar = startCalendar();
        DateTime date = DateTime.forDateOnly(2025, 3, 5);
        ActivityController<NameDayActivity> screen = Robolectric.buildActivity(NameDayActivity.class,
                fromDayMenu(calendar, date, NameDayOption.INSTANCE)).setup();
        String names = ((TextView) screen.get().findViewById(R.id.imieniny)).getText().toString();
        // The assertion message carries the whole text, so a failure shows what the screen listed.
        assertTrue(names, names.startsWith("Imieniny:\nAdrian\nFryderyk\n"));

        shadowOf(screen.get()).clickMenuItem(R.id.add);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("Wujek Adrian");
        clickButton(add, DialogInterface.BUTTON_POSITIVE);
        names = ((TextView) screen.get().findViewById(R.id.imieniny)).getText().toString();
        // The user's reminder is listed above the day's names, separated from them by a blank
        // line.
        assertTrue(names, names.startsWith("Ustawiono przypomnienie:\nWujek Adrian\n\nImieniny:\nAdrian"));
        // The cell of 5 March shows the reminder, in every year.
        assertEquals(View.VISIBLE, cell(DateTime.forDateOnly(2026, 3, 5)).findViewById(R.id.bottom_center_plus_sign).getVisibility());

        shadowOf(screen.get()).clickMenuItem(R.id.delete);
        // Item 0 of the delete list is the only reminder; idling lets the deletion and the
        // screen's refresh finish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(DatabaseHelper.getNameDayDAO().getAll().isEmpty());
        names = ((TextView) screen.get().findViewById(R.id.imieniny)).getText().toString();
        // With no reminder left, the text starts with the names heading again.
        assertTrue(names, names.startsWith("Imieniny:"));
    }
}

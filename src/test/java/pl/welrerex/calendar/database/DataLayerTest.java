/*
 * Checks the database layer and the calendar screen built on it. restart clears DatabaseHelper's
 * non-final static fields, closing any open helper first, and drops the cached cell manager and
 * the norm service. It runs before the class and after each test, so each test starts as a new
 * process would. The tests write rows through the DAOs and read them back after a restart. Another
 * builds a version-2 database file by hand to drive the upgrade. The rest steer MainActivity
 * through its CaldroidListener. The public static helpers startCalendar, longPress, dayList and
 * texts work for any test running in a Robolectric application.
 */
package pl.welrerex.calendar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pl.welrerex.calendar.CalendarFragment;
import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.dialogfragment.daymenu.ExtraHolidayOption;
import pl.welrerex.calendar.holidays.HolidaysProvider;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.model.NameDay;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.NormatywService;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * One shift system is used for rows, queries and the saved preference, so they all match.
     */
    private static final ShiftSystem SYSTEM = ShiftSystem.PS_FIVE_8H;
    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * What a new process starts with: no open database, no DAO wrappers, no cached cells. The
     * static fields outlive a test's application, so each test class also runs this first.
     */
    @BeforeClass
    public static void restart() throws Exception {
        for (Field field : DatabaseHelper.class.getDeclaredFields()) {
            // Only static, non-final fields are reset; constants such as DATABASE_NAME keep their
            // values.
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            // An open helper is closed before its field is nulled, so the old connection does not
            // stay attached to the file.
            if (field.get(null) instanceof DatabaseHelper) ((DatabaseHelper) field.get(null)).close();
            field.set(null, null);
        }
        CalendarCellViewManager.removeInstance();
        // With the field null, the next getService call builds a new service.
        NormatywService.service = null;
    }

    @After
    public void restartApp() throws Exception {
        restart();
    }

    private static DateTime day(int year, int month, int day) {
        return DateTime.forDateOnly(year, month, day);
    }

    /**
     * Midnight of the date in the default zone, as epoch milliseconds.
     */
    private static long millis(DateTime date) {
        return date.getMilliseconds(ZONE);
    }

    /**
     * Writes one row of each kind for 5 March 2024, resets the static state and reads every row
     * back.
     */
    @Test
    public void rowsWrittenThroughTheDaosAreReadBackAfterARestart() throws Exception {
        DateTime date = day(2024, 3, 5);
        DatabaseHelper.getDayActionDAO().create(new DayAction(date, DayAction.Action.URLOP, SYSTEM));
        DatabaseHelper.getNoteDAO().create(new Note(date, "dentysta"));
        // 36,000,000 ms is 10:00 and 35,700,000 ms is 09:55; the second value is read back as the
        // reminder.
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(millis(date) + 36_000_000L, millis(date) + 35_700_000L, "zebranie"));
        // Stores 90 paid and 480 work minutes; the reads below check both values in the same
        // order.
        DatabaseHelper.getDayHoursDAO().create(new DayHours(date, 90, 480, SYSTEM));
        DatabaseHelper.getNameDayDAO().create(new NameDay(date, "Adrian"));
        DatabaseHelper.getExtraHolidaysDao().create(new ExtraHolidays(millis(date), "Dzień firmy"));

        // Values read after this come from the file, not from DAOs or caches kept in memory.
        restart();

        List<DayAction> actions = DatabaseHelper.getDayActionDAO().getForInterval(date, date, SYSTEM);
        assertEquals(DayAction.Action.URLOP, actions.get(0).getAction());
        assertEquals("dentysta", DatabaseHelper.getNoteDAO().queryForDate(date).get(0).getText());
        OrganizerItem item = DatabaseHelper.getOrganizerItemDao().getSortedForDay(date).get(0);
        assertEquals("zebranie", item.getText());
        assertEquals(millis(date) + 35_700_000L, item.getNotificationDateTime());
        DayHours hours = DatabaseHelper.getDayHoursDAO().getDayHours(date, SYSTEM).get(0);
        assertEquals(90, hours.getPaidMinutes());
        assertEquals(480, hours.getWorkMinutes());
        assertEquals("Adrian", DatabaseHelper.getNameDayDAO().getNameDays(date).get(0).getName());
        assertEquals("Dzień firmy", DatabaseHelper.getExtraHolidaysDao().getExtraHoliday(date).getName());
    }

    /**
     * The version-2 tables hold whole hours and lack the reminder column; opening through a DAO
     * upgrades the file.
     */
    @Test
    public void aVersion2DatabaseIsUpgradedToTheCurrentTables() throws Exception {
        // day_hours and organizer_item as version 2 left them: whole hours, no reminder column.
        restart();
        // Deleting the file first makes these CREATE statements build the old schema from scratch.
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DATABASE_NAME);
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE day_hours(id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, shift_system TEXT, paidHours INTEGER, workHours INTEGER)");
        old.execSQL("INSERT INTO day_hours(date, shift_system, paidHours, workHours) VALUES(?, ?, 8, 7)", new Object[]{millis(day(2019, 5, 6)), SYSTEM.name()});
        old.execSQL("CREATE TABLE organizer_item(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL, text TEXT)");
        // Version 2 is stored in the file, so the helper treats it as an older database when it
        // opens it.
        old.setVersion(2);
        old.close();

        DayHours hours = DatabaseHelper.getDayHoursDAO().getDayHours(day(2019, 5, 6), SYSTEM).get(0);
        // Whole hours become minutes: 8 paid hours give 480 and 7 work hours give 420.
        assertEquals(480, hours.getPaidMinutes());
        assertEquals(420, hours.getWorkMinutes());
        // Both tables can be queried after the upgrade and hold no rows, since none were inserted.
        assertTrue(DatabaseHelper.getExtraHolidaysDao().getAll().isEmpty());
        assertTrue(DatabaseHelper.getOrganizerItemDao().getAll().isEmpty());
    }

    /** The calendar screen of a user who went through the intro and chose a shift system. */
    public static MainActivity startCalendar() {
        // With terms accepted and a shift system saved, the activity opens the calendar screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                         .putBoolean("pref.terms.accepted", true)
                         .putString("pref.shift.system", SYSTEM.getValue())
                         .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during setup before tests read views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static CaldroidListener caldroid(MainActivity activity) {
        // The listener comes from the Caldroid fragment in R.id.calendar1; tests call it directly
        // instead of touching grid cells.
        return ((CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar1)).getCaldroidListener();
    }

    public static void longPress(MainActivity activity, DateTime date) {
        // The date is passed as its local midnight; no cell view is given.
        caldroid(activity).onLongClickDate(new Date(millis(date)), null);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the day in the calendar and returns the texts of the day list below it. */
    public static List<String> dayList(MainActivity activity, DateTime date) {
        caldroid(activity).onSelectDate(new Date(millis(date)), null);
        ShadowLooper.idleMainLooper();
        return texts(activity.findViewById(R.id.organizer_items_recycler_view));
    }

    /** Lays the view out and returns the texts shown in it. */
    public static List<String> texts(View view) {
        // Width is fixed at 1080 and height is capped at 1920. The layout pass makes the list
        // create its item views; without it the view has no children to read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /**
     * Collects the non-empty texts depth first, in child order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void dayListNamesPublicHolidaysAndTheOneTheUserAdded() {
        MainActivity activity = startCalendar();
        assertTrue(dayList(activity, day(2024, 5, 3)).contains("Święto Konstytucji 3 Maja"));
        assertTrue(dayList(activity, day(2025, 4, 21)).contains("Poniedziałek Wielkanocny"));

        // The user long-presses 12 June 2024, picks the extra holiday and names it.
        DateTime date = day(2024, 6, 12);
        // The cell is cached before, and redrawn as a holiday after (the DAO repaints it).
        int monthKey = 42;
        // The cell fetched before the change has no plus sign.
        View before = CalendarCellViewManager.getInstance().getCell(monthKey, date, SYSTEM);
        assertEquals(View.GONE, before.findViewById(R.id.bottom_center_plus_sign).getVisibility());
        longPress(activity, date);
        FragmentManager fragments = activity.getSupportFragmentManager();
        ((CalendarFragment) fragments.findFragmentById(R.id.main_container)).onSelectionMade(ExtraHolidayOption.INSTANCE);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("Extra_holiday")).getDialog();
        ((EditText) dialog.findViewById(R.id.extra_holiday_name)).setText("Dzień firmy");
        // The positive button saves the named holiday; idling lets the saved holiday reach the
        // cell and the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        View after = CalendarCellViewManager.getInstance().getCell(monthKey, date, SYSTEM);
        // The same month key and date now give a cell with the plus sign visible.
        assertEquals(View.VISIBLE, after.findViewById(R.id.bottom_center_plus_sign).getVisibility());
        assertTrue(dayList(activity, date).contains("Dzień firmy"));
    }

    @Test
    public void monthNormCountsWorkingDaysWithoutWeekendsAndHolidays() {
        // The month argument counts from zero, so 4 is May. With 20 working days at 8 hours each,
        // the norm is 160.
        NormatywService norm = NormatywService.getService(RuntimeEnvironment.getApplication());
        // May 2024: 23 weekdays, of them 1 May, 3 May and Corpus Christi (30 May) are holidays.
        assertEquals(160, norm.getNormatywForMonth(4, 2024));
        // A day the user adds as a holiday is not worked either.
        DatabaseHelper.getExtraHolidaysDao().create(new ExtraHolidays(millis(day(2024, 5, 6)), "Dzień firmy"));
        // 6 May 2024 is a Monday; removing it leaves 19 days × 8 = 152.
        assertEquals(152, norm.getNormatywForMonth(4, 2024));
    }

    @Test
    public void holidayRulesFollowEasterAndTheYearAHolidayBegan() {
        // Easter fell on 31 March 2024 and on 20 April 2025. Easter Monday and Corpus Christi move
        // with it.
        HolidaysProvider holidays = new HolidaysProvider(RuntimeEnvironment.getApplication());
        assertEquals("Poniedziałek Wielkanocny", holidays.getHolidayName(day(2024, 4, 1)));
        assertEquals("Boże Ciało", holidays.getHolidayName(day(2024, 5, 30)));
        assertEquals("Poniedziałek Wielkanocny", holidays.getHolidayName(day(2025, 4, 21)));
        assertEquals("Boże Ciało", holidays.getHolidayName(day(2025, 6, 19)));
        // Dates of last year's movable holidays are not holidays in the next year.
        assertFalse(holidays.isHoliday(day(2025, 4, 1)));
        assertFalse(holidays.isHoliday(day(2024, 4, 21)));
        assertNull(holidays.getHolidayName(day(2025, 5, 30)));
        // Holidays that began in a given year: 6 January again from 2011, 24 December from 2025.
        assertFalse(holidays.isHoliday(day(2010, 1, 6)));
        assertTrue(holidays.isHoliday(day(2011, 1, 6)));
        assertFalse(holidays.isHoliday(day(2024, 12, 24)));
        assertEquals("Wigilia Bożego Narodzenia", holidays.getHolidayName(day(2025, 12, 24)));
    }

    /**
     * Range queries include both end days and filter by shift system; day-based queries cover
     * local midnight up to, but not including, the next midnight.
     */
    @Test
    public void rangeQueriesIncludeTheirFirstAndLastDayOnly() {
        DayHoursDao dao = DatabaseHelper.getDayHoursDAO();
        // Day d stores d paid minutes, so each row can be told apart by its value.
        for (int d = 1; d <= 5; d++) dao.create(new DayHours(day(2024, 2, d), d, 0, SYSTEM));
        // A USER_DEFINED row on 3 February is left out of SYSTEM queries.
        dao.create(new DayHours(day(2024, 2, 3), 60, 0, ShiftSystem.USER_DEFINED));

        // Days 2, 3 and 4 match, so the size is 3.
        List<DayHours> range = dao.getForInterval(day(2024, 2, 2), day(2024, 2, 4), SYSTEM);
        assertEquals(3, range.size());
        assertEquals(1, dao.getForInterval(day(2024, 2, 5), day(2024, 2, 5), SYSTEM).size());

        // Six rows drop to two (days 1 and 5). The USER_DEFINED row on day 3 is also deleted,
        // because this delete does not filter by system.
        dao.deleteAllInRange(day(2024, 2, 2), day(2024, 2, 4));
        assertEquals(2, dao.getAll().size());
        assertEquals(1, dao.getDayHours(day(2024, 2, 1), SYSTEM).get(0).getPaidMinutes());

        // A day's note, organizer items and extra holiday run from its midnight to the next one.
        DateTime date = day(2024, 2, 10);
        long nextMidnight = millis(date.plusDays(1));
        DatabaseHelper.getNoteDAO().create(new Note(date, "x"));
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(millis(date), 0, "od północy"));
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(nextMidnight - 60_000L, 0, "23:59"));
        // An item at exactly the next midnight belongs to the following day.
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(nextMidnight, 0, "następny dzień"));
        // The last millisecond of the day still counts for that day.
        DatabaseHelper.getExtraHolidaysDao().create(new ExtraHolidays(nextMidnight - 1, "koniec dnia"));
        // 23:00 on the date; a query by any instant of the day covers the whole day.
        DateTime evening = DateTime.forInstant(nextMidnight - 3_600_000L, ZONE);
        assertEquals(1, DatabaseHelper.getNoteDAO().queryForDate(evening).size());
        assertTrue(DatabaseHelper.getNoteDAO().queryForDate(date.plusDays(1)).isEmpty());
        List<OrganizerItem> items = DatabaseHelper.getOrganizerItemDao().getSortedForDay(evening);
        // Items come back in ascending time order.
        assertEquals("od północy", items.get(0).getText());
        assertEquals("23:59", items.get(1).getText());
        assertEquals(2, items.size());
        assertEquals("koniec dnia", DatabaseHelper.getExtraHolidaysDao().getExtraHoliday(date).getName());
        assertNull(DatabaseHelper.getExtraHolidaysDao().getExtraHoliday(date.plusDays(1)));
    }
}

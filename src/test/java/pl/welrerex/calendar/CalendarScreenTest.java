/*
 * Drives MainActivity under Robolectric, with native graphics on a 360 × 740 dp xxhdpi screen, the
 * way a user would: it taps and long-presses grid cells, clicks buttons and menu items, and
 * answers the dialogs that follow. Before each test it clears the static caches and turns weekend
 * shading off. Results are read back from the views themselves: the colour of each of a cell's
 * four background layers, the resource of its border overlay and the text of the organizer list.
 * Stored preferences and database rows are checked as well. The acting helpers idle the main
 * looper afterwards, so posted redraws and dialog transactions have run before the next lookup.
 */
package pl.welrerex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.dialogfragment.CalendarCustomFragment;
import pl.welrerex.calendar.dialogfragment.daymenu.DayMenuOptionAdapter;
import pl.welrerex.calendar.dialogfragment.daymenu.DutyOption;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.DayBackgroundManager;
import pl.welrerex.calendar.utils.UserShiftCreator;
import pl.welrerex.calendar.utils.backgroundutils.Colors;

/**
 * The calendar screen as a user meets it: MainActivity with CalendarFragment and its month grid.
 * Weekend shading is switched off so that cell colours do not depend on the weekday of a date.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class CalendarScreenTest {

    /**
     * TODAY is computed once when the class loads, so every test compares against the same day
     * even if the clock passes midnight during the run.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final DateTime TODAY = DateTime.today(ZONE);

    /**
     * These are the default preferences of the application, which the activity reads when it
     * starts, so values written here before start() shape the screen.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * This is the colour the full-width background layer shows when no whole-day shift colour
     * covers it, for example on split days and on free days of a user pattern.
     */
    private final int blank = color(R.color.default_cell_background);

    /** Robolectric keeps static fields between tests; a new process starts without these. */
    @Before
    public void newProcess() throws Exception {
        // Reflection sets each static, non-final, non-enum field of these two classes to null, so
        // cached cells and creator state from an earlier test cannot leak into this one.
        for (Class<?> type : new Class<?>[]{CalendarCellViewManager.class, UserShiftCreator.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isEnum()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The loop skips enum-typed fields, so the creator's status is put back to OK here.
        UserShiftCreator.status = UserShiftCreator.Status.OK;
        prefs.edit().putBoolean("pref.distinguish.weekend.days", false).apply();
    }

    @Test
    public void monthGridShowsTheCurrentMonthInTheShiftColoursWithTodayAndSelectionBorders() throws Exception {
        // The calculation date is the first of the current month, so the shift cycle starts on day
        // 1 of the grid being checked.
        DateTime first = TODAY.getStartOfMonth();
        prefs.edit().putString("pref.shift.system", "PS_12H_24H_48H")
             .putLong(CalendarFragment.PRISON_SERVICE_CALCULATION_DATE, first.getMilliseconds(ZONE)).apply();
        MainActivity activity = start();

        // Months are compared as year * 12 + month, so one integer covers both parts: March 2024
        // gives 24288 + 3 = 24291.
        assertEquals(TODAY.getYear() * 12 + TODAY.getMonth(), shownMonth(activity));
        // 12 h day, 12 h night, then two free days; the split days use the left and right strips.
        assertColours(cell(activity, first), blank, color(R.color.first_shift_default_color), 0, color(R.color.fourth_shift_default_color));
        assertColours(cell(activity, first.plusDays(1)), blank, color(R.color.fourth_shift_default_color), 0, color(R.color.second_shift_default_color));
        assertColours(cell(activity, first.plusDays(2)), color(R.color.fourth_shift_default_color), 0, 0, 0);
        // Day 4 repeats the colours of day 0, which shows that the cycle is four days long.
        assertColours(cell(activity, first.plusDays(4)), blank, color(R.color.first_shift_default_color), 0, color(R.color.fourth_shift_default_color));

        // The selected day must differ from today so that the two borders land on different cells;
        // on the 1st, the 2nd is used instead.
        DateTime other = TODAY.getDay() == 1 ? first.plusDays(1) : first;
        tap(cell(activity, other));
        assertEquals(R.drawable.day_cell_border, border(cell(activity, TODAY)));
        assertEquals(R.drawable.selected_cell_border, border(cell(activity, other)));
        // The path is relative to the working directory of the test run, and the picture is
        // written only after all the assertions have passed.
        savePicture(activity, "target/calendar.png");
    }

    @Test
    public void tappingADayListsItsNoteHolidayAndOrganizerItems() {
        // A fixed Christmas date guarantees a public holiday, and its time of day is local
        // midnight in ZONE.
        DateTime christmas = DateTime.forDateOnly(2025, 12, 25);
        // The organizer item starts and ends ten hours after that midnight, so it falls inside the
        // same day.
        long tenAm = christmas.getMilliseconds(ZONE) + 10 * 3_600_000L;
        // The rows are stored before the activity starts, so the screen loads them through its
        // normal path.
        DatabaseHelper.getNoteDAO().create(new Note(christmas, "Wigilia u mamy"));
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(tenAm, tenAm, "Zakupy"));
        prefs.edit().putString("pref.shift.system", "PS_FIVE_8H").apply();
        MainActivity activity = start();
        // cell() only finds days on the page being shown, so the grid is moved to December 2025
        // first.
        grid(activity).moveToDateTime(christmas);
        ShadowLooper.idleMainLooper();

        tap(cell(activity, christmas));

        String list = texts(activity.findViewById(R.id.organizer_items_recycler_view));
        // The whole list is passed as the failure message, so a miss shows everything the screen
        // listed.
        assertTrue(list, list.contains("Wigilia u mamy") && list.contains("Boże Narodzenie") && list.contains("Zakupy"));
        assertEquals(R.drawable.selected_cell_border, border(cell(activity, christmas)));
    }

    @Test
    public void buttonsPageTheMonthsAndTheMonthTitleOpensThePicker() {
        prefs.edit().putString("pref.shift.system", "PS_FIVE_8H").apply();
        MainActivity activity = start();
        int now = TODAY.getYear() * 12 + TODAY.getMonth();

        click(activity, R.id.next_month_button);
        assertEquals(now + 1, shownMonth(activity));
        // Two steps back from the next month land one month before now.
        click(activity, R.id.previous_month_button);
        click(activity, R.id.previous_month_button);
        assertEquals(now - 1, shownMonth(activity));
        click(activity, R.id.current_month_button);
        assertEquals(now, shownMonth(activity));

        // Clicking the month title opens the picker as a dialog fragment with the tag looked up
        // below.
        grid(activity).getMonthTitleTextView().performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_month_year_picker")).getDialog();
        ((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(2);
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(2030);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        // Picker value 2 shows up as month 3, so the picker counts months from 0 while getMonth()
        // counts from 1.
        assertEquals(2030 * 12 + 3, shownMonth(activity));
    }

    @Test
    public void firstRunAsksForTheSystemThenForThePrisonShiftAndStartDate() {
        // No shift system is stored, so starting the activity opens the system-choice dialog that
        // the next steps answer.
        MainActivity activity = start();
        choose(ShadowDialog.getLatestDialog(), 1);          // 12 h / 36 h
        choose(ShadowDialog.getLatestDialog(), 1);          // starting in the evening
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        DatePickerDialog datePicker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_date_picker")).getDialog();
        DateTime first = TODAY.getStartOfMonth();
        // DatePicker months are zero-based, so one is subtracted from date4j's month.
        datePicker.updateDate(first.getYear(), first.getMonth() - 1, 1);
        press(datePicker, DatePickerDialog.BUTTON_POSITIVE);

        // The evening choice is stored as its integer value under the prison shift-time key.
        assertEquals(ShiftTime.EVENING.getValue(), prefs.getInt(CalendarFragment.PRISON_SERVICE_SHIFT_TIME, -1));
        // The month shown since the start is repainted: a night shift every other day.
        assertColours(cell(activity, first.plusDays(2)), blank, color(R.color.fourth_shift_default_color), 0, color(R.color.second_shift_default_color));
        assertColours(cell(activity, first.plusDays(3)), color(R.color.fourth_shift_default_color), 0, 0, 0);
    }

    @Test
    public void userShiftCreatorRunsThroughAndPaintsItsPattern() {
        MainActivity activity = start();
        // Each choose() answers the latest dialog, so the order of these steps must match the
        // order in which the dialogs appear.
        choose(ShadowDialog.getLatestDialog(), 3);          // own system
        choose(ShadowDialog.getLatestDialog(), 0);          // 24 h shifts
        choose(ShadowDialog.getLatestDialog(), 1);          // weekends are not free
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        DateTime start = DateTime.forDateOnly(2025, 12, 10);
        grid(activity).moveToDateTime(start);
        ShadowLooper.idleMainLooper();
        // Tapping a day while the creator is running takes that day as the start of the pattern,
        // and the number pickers follow.
        tap(cell(activity, start));
        pickNumber(ShadowDialog.getLatestDialog(), 1);      // one day on
        pickNumber(ShadowDialog.getLatestDialog(), 2);      // two days off
        // The colour swatch is found by its content description, which carries the colour as text.
        ArrayList<View> swatches = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                    .findViewsWithText(swatches, "#FF888888", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatches.get(0).performClick();
        ShadowLooper.idleMainLooper();
        pickNumber(ShadowDialog.getLatestDialog(), 1);      // pattern number
        // The negative button declines another start date and ends the creator.
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);   // no further date

        assertEquals("USER_DEFINED", prefs.getString("pref.shift.system", ""));
        for (int day = 0; day < 6; day++) {
            // One day on and two off give a cycle of three: days 0 and 3 show the colour, while
            // days 1, 2, 4 and 5 stay blank.
            int expected = day % 3 == 0 ? 0xFF888888 : blank;
            assertColours(cell(activity, start.plusDays(day)), expected, 0, 0, 0);
        }
    }

    @Test
    public void twoOwnPatternsBothShowOnAWeekendDayInTheGridAndTheWidget() {
        // Saturday 6 December 2025 is a day of the first pattern only, Sunday one of the second.
        prefs.edit().putBoolean("pref.distinguish.weekend.days", true).putString("pref.shift.system", "USER_DEFINED")
             .putString("userShift.days", "false,2025-12-06,0,1,6,-16711936,1;false,2025-12-07,0,1,6,-65536,2").apply();
        MainActivity activity = start();
        DateTime saturday = DateTime.forDateOnly(2025, 12, 6);
        grid(activity).moveToDateTime(saturday);
        // Weekend shading is on in this test, so the expected colour is the pattern colour passed
        // through the weekend calculation.
        int green = Colors.calculateWeekendColor(0xFF00FF00);
        assertColours(cell(activity, saturday), green, 0, 0, 0);

        // The widget layout is inflated from RemoteViews into a real view, so its background can
        // be compared with the grid cell's.
        RemoteViews widget = new RemoteViews(activity.getPackageName(), R.layout.widget_day);
        DayBackgroundManager.getInstance().setBackgroundForRemote(activity, saturday, widget);
        View widgetCell = widget.apply(activity, new FrameLayout(activity));
        assertEquals(green, ((ColorDrawable) widgetCell.findViewById(R.id.background_all).getBackground()).getColor());
    }

    @Test
    public void lockRefusesDayEditsWithAToastUntilUnlocked() {
        prefs.edit().putString("pref.shift.system", "PS_FIVE_8H").apply();
        MainActivity activity = start();
        // The row count before locking is the baseline, since other code may already have stored
        // day actions.
        int actions = DatabaseHelper.getDayActionDAO().getAll().size();

        // The lock item toggles: this first click locks the screen and the second one below
        // unlocks it.
        Shadows.shadowOf(activity).clickMenuItem(R.id.lock);
        ShadowLooper.idleMainLooper();
        markDuty(activity);
        assertEquals(activity.getString(R.string.screen_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(actions, DatabaseHelper.getDayActionDAO().getAll().size());

        Shadows.shadowOf(activity).clickMenuItem(R.id.lock);
        ShadowLooper.idleMainLooper();
        markDuty(activity);
        // Once unlocked, the same duty choice adds exactly one row.
        assertEquals(actions + 1, DatabaseHelper.getDayActionDAO().getAll().size());
    }

    @Test
    public void colourAndSystemChangesRepaintTheGridNowAndOnReturn() {
        DateTime first = DateTime.forDateOnly(2025, 12, 1);
        prefs.edit().putString("pref.shift.system", "PS_FIVE_8H").apply();
        MainActivity activity = start();
        grid(activity).moveToDateTime(first);
        // With PS_FIVE_8H, 1 December shows the first shift colour in the left strip and the
        // fourth in the right.
        assertColours(cell(activity, first), blank, color(R.color.first_shift_default_color), 0, color(R.color.fourth_shift_default_color));
        // SharedPreferences holds its listeners weakly: the screen's listener must outlive this.
        System.gc();

        // The first shift colour is stored under "color1", so changing it must repaint the left
        // strip while the screen is open.
        prefs.edit().putInt("color1", 0xFFFF0000).apply();
        ShadowLooper.idleMainLooper();
        assertColours(cell(activity, first), blank, 0xFFFF0000, 0, color(R.color.fourth_shift_default_color));

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        ShadowLooper.idleMainLooper();
        // The system is changed while the settings screen is in front, so the grid has to pick the
        // change up when the user returns.
        prefs.edit().putString("pref.shift.system", "PS_12H_24H_48H")
             .putLong(CalendarFragment.PRISON_SERVICE_CALCULATION_DATE, first.getMilliseconds(ZONE)).apply();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The calculation date lies in December 2025, so the grid is moved there again before the
        // cell is read.
        grid(activity).moveToDateTime(first);
        ShadowLooper.idleMainLooper();
        assertColours(cell(activity, first.plusDays(1)), blank, color(R.color.fourth_shift_default_color), 0, color(R.color.second_shift_default_color));
    }

    private static MainActivity start() {
        // setup() runs the activity through create, start, resume and visible; idling afterwards
        // runs the work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static CalendarCustomFragment grid(MainActivity activity) {
        return (CalendarCustomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    private static int shownMonth(MainActivity activity) {
        // This uses the same year * 12 + month index as the assertions.
        return grid(activity).getYear() * 12 + grid(activity).getMonth();
    }

    /** The cell of the day on the month page that is shown. */
    private static View cell(MainActivity activity, DateTime day) {
        // Idling first lets any pending repaint finish before the page and its children are read.
        ShadowLooper.idleMainLooper();
        CalendarCustomFragment grid = grid(activity);
        // Only the page at the current virtual position is searched; the neighbouring pages hold
        // the adjacent months.
        GridView page = grid.getFragments().get(grid.getCurrentVirtualPosition()).getGridView();
        List<DateTime> days = ((CaldroidGridAdapter) page.getAdapter()).getDatetimeList();
        for (int i = 0; i < days.size(); i++) {
            // Child i is taken as adapter position i, which relies on the page having laid out
            // every cell of the month.
            if (days.get(i).isSameDayAs(day)) return page.getChildAt(i);
        }
        // This is reached when the day is not on the shown page, so callers must move the grid to
        // its month first.
        throw new AssertionError(day + " is not shown");
    }

    private static void tap(View cell) {
        GridView page = (GridView) cell.getParent();
        // The item click goes through the grid's item listener, exactly as a touch on the cell
        // would.
        page.performItemClick(cell, page.indexOfChild(cell), 0);
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses today and picks duty in the day menu. */
    private static void markDuty(MainActivity activity) {
        View cell = cell(activity, TODAY);
        GridView page = (GridView) cell.getParent();
        // The long-click listener is called directly with the cell's position, which opens the day
        // menu as a dialog.
        page.getOnItemLongClickListener().onItemLongClick(page, cell, page.indexOfChild(cell), 0);
        ShadowLooper.idleMainLooper();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        DayMenuOptionAdapter adapter = (DayMenuOptionAdapter) options.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The duty option is found by identity in the adapter, so its position does not
            // matter.
            if (adapter.getOption(i) == DutyOption.INSTANCE) options.performItemClick(null, i, 0);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void choose(Dialog dialog, int position) {
        ListView list = ((AlertDialog) dialog).getListView();
        // The item view is built from the adapter, so the click does not depend on the list having
        // laid out its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShadowLooper.idleMainLooper();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickNumber(Dialog dialog, int value) {
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(value);
        // Setting the value and then pressing positive is how each number dialog of the user shift
        // creator is answered.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** Expects the colour of each background layer, 0 for a hidden one. */
    private static void assertColours(View cell, int all, int left, int middle, int right) {
        int[] ids = {R.id.background_all, R.id.background_left, R.id.background_middle, R.id.background_right};
        int[] expected = {all, left, middle, right};
        for (int i = 0; i < ids.length; i++) {
            View layer = cell.findViewById(ids[i]);
            // A hidden layer counts as 0; a visible one must carry a ColorDrawable, otherwise the
            // cast fails.
            int shown = layer.getVisibility() == View.VISIBLE ? ((ColorDrawable) layer.getBackground()).getColor() : 0;
            // The colours are compared as hex strings, so a failure shows readable ARGB values
            // together with the layer and the day.
            assertEquals("layer " + i + " of day " + ((TextView) cell.findViewById(R.id.day)).getText(),
                         Integer.toHexString(expected[i]), Integer.toHexString(shown));
        }
    }

    private static int border(View cell) {
        View foreground = cell.findViewById(R.id.foreground);
        // The result is the resource the overlay's drawable was created from, or 0 when the
        // overlay is hidden.
        return foreground.getVisibility() == View.VISIBLE
                ? Shadows.shadowOf(foreground.getBackground()).getCreatedFromResId() : 0;
    }

    private static String texts(View view) {
        // Each TextView adds its text followed by a newline, and groups are walked depth-first in
        // child order.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void savePicture(MainActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view; native graphics mode makes the
        // drawing real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

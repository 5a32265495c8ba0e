/*
 * Builds and caches the Android views for calendar day cells, one inflated layout per day, kept
 * per month key and per combined shift-system and date key. A single shared instance loads all day
 * actions, day hours, notes, organizer item timestamps and name days from the database into
 * in-memory maps when it is created and again on each repaint. createCellView reads those maps to
 * set the backgrounds, labels, hours and bottom marker of a cell. getCell returns a cached view or
 * builds a new one, and the repaint methods evict cached views so that the next getCell rebuilds
 * them. While a user shift is being created, cells show only the draft shift highlights instead of
 * the stored data.
 */
package pl.welrerex.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.holidays.HolidaysProvider;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.NameDay;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.backgroundutils.Colors;
import pl.welrerex.calendar.utils.backgroundutils.ShiftBackground;

public class CalendarCellViewManager {

    private static final String TAG = CalendarCellViewManager.class.getName();
    private static CalendarCellViewManager instance;

    /**
     * Outer key is the monthKey passed to getCell, inner key is cellKey(shiftSystem, date), so the
     * same date requested under two different month keys gets two separate views.
     */
    private SparseArray<SparseArray<View>> calendarCellsForAllMonths;
    /**
     * Keyed by cellKey(shiftSystem, date), so actions stored for one shift system never appear on
     * another; a list because one day can carry several actions.
     */
    private SparseArray<List<DayAction>> daysActions;
    /**
     * Same keying as daysActions; a day may hold several hour entries.
     */
    private SparseArray<List<DayHours>> daysHours;
    /**
     * Keyed by the date-only cellKey, so a note shows whatever the shift system; only one note per
     * day is kept.
     */
    private SparseArray<Note> notes;
    /**
     * Raw millisecond timestamps, scanned one by one for each cell in setNoteOrOrganizerItem.
     */
    private List<Long> organizerItemTimestamps;
    /**
     * Keyed by month*100+day, so a name day matches that day in every year.
     */
    private SparseArray<NameDay> nameDays;
    /**
     * Set only through getInstance(HolidaysProvider) and only while still null; when it stays
     * null, no day is marked as a holiday.
     */
    private HolidaysProvider holidaysProvider;
    private Context context;
    /**
     * Both start as today's date in the default time zone; paintDayFrame compares cells against
     * them by day only, ignoring time.
     */
    private DateTime selectedDate = DateTime.today(TimeZone.getDefault());
    private DateTime today = DateTime.today(TimeZone.getDefault());

    /**
     * Loads all data from the database at once, so the first getInstance call does that work on
     * the calling thread.
     */
    private CalendarCellViewManager() {
        this.context = ShiftCalendarApplication.getInstance();
        calendarCellsForAllMonths = new SparseArray<SparseArray<View>>(12);
        loadData();
    }

    /**
     * Repaints both the old and the new selection so the selected border moves; each repaintCell
     * reloads all data, so one call does two full reloads.
     */
    public void updateCurrentSelectedDate(DateTime selectedDate) {
        DateTime previous = this.selectedDate;
        this.selectedDate = selectedDate;
        repaintCell(previous);
        repaintCell(this.selectedDate);
    }

    /**
     * Meant for when the calendar day changes: a selection still on the old today follows to the
     * new today, and both days are evicted so the today border moves.
     */
    public void repaintCellsAfterChangingDate() {
        DateTime previous = today;
        today = DateTime.today(TimeZone.getDefault());
        if (this.selectedDate.isSameDayAs(previous)) {
            this.selectedDate = today;
        }
        repaintCell(previous);
        repaintCell(today);
    }

    /**
     * Packs the system code, year, month and day into one int as ((code*10000 + year)*100 +
     * month)*100 + day; for FOUR_12H (code 3), year 1234, month 5, day 7: 31234, then 3123405,
     * then 312340507. With the largest code 7 and a four-digit year the result stays below the int
     * limit. UNKNOWN and any unlisted system share code 0.
     */
    private static int cellKey(ShiftSystem shiftSystem, DateTime dateTime) {
        int system;
        switch (shiftSystem) {
            case USER_DEFINED:
                system = 1;
                break;
            case THREE_24H:
                system = 2;
                break;
            case FOUR_12H:
                system = 3;
                break;
            case FOUR_24H:
                system = 4;
                break;
            case PS_FIVE_8H:
                system = 5;
                break;
            case PS_12H_36H_12H:
                system = 6;
                break;
            case PS_12H_24H_48H:
                system = 7;
                break;
            default:
                system = 0;
                break;
        }
        int cellKey = 10000 * system;
        cellKey = 100 * (cellKey + dateTime.getYear());
        cellKey = 100 * (cellKey + dateTime.getMonth());
        return cellKey + dateTime.getDay();
    }

    /**
     * Date-only form, (year*100 + month)*100 + day; year 1234, month 5, day 7 gives 12340507.
     */
    private static int cellKey(DateTime dateTime) {
        int cellKey = 100 * dateTime.getYear();
        cellKey = 100 * (cellKey + dateTime.getMonth());
        return cellKey + dateTime.getDay();
    }

    /**
     * Lazy creation with no locking; the first call triggers the full data load.
     */
    public static CalendarCellViewManager getInstance() {
        if (instance == null) {
            instance = new CalendarCellViewManager();
        }
        return instance;
    }

    /**
     * A provider passed after one is already set is ignored, and the no-argument getInstance never
     * sets one.
     */
    public static CalendarCellViewManager getInstance(HolidaysProvider holidaysProvider) {
        if (instance == null) {
            instance = new CalendarCellViewManager();
        }
        if (instance.holidaysProvider == null) {
            instance.holidaysProvider = holidaysProvider;
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh instance with a new load and an empty cache; the
     * holidays provider must then be supplied again.
     */
    public static void removeInstance() {
        instance = null;
    }

    /**
     * Month and day only, year ignored: month 5, day 7 gives 507.
     */
    private static int keyPatternDayMonth(DateTime dateTime) {
        return dateTime.getMonth() * 100 + dateTime.getDay();
    }

    /**
     * Inflates a new cell and fills it; caching is left to getCellInner. The border and day number
     * are painted in both modes.
     */
    public View createCellView(DateTime date, ShiftSystem shiftSystem) {
        ViewHolderItem viewHolderItem = inflateViews();
        activateAppropriateCellFrames(viewHolderItem, shiftSystem);
        boolean isRedDay = false;

        // In shift-creation mode only the draft dates from UserShiftCreator are drawn, so actions,
        // hours, notes and markers are skipped; a null entry ends the scan, so entries after it
        // are ignored.
        if (creatingShift() && UserShiftCreator.dates != null && UserShiftCreator.dates.length > 0) {
            final DateTime dates[] = UserShiftCreator.dates;
            final int colorOrange = context.getResources().getColor(R.color.highlight_cell_g);
            for (DateTime shiftItemDate : dates) {
                if (shiftItemDate == null) {
                    break;
                }
                int hour = shiftItemDate.getHour();
                int minute = shiftItemDate.getMinute();
                if (shiftItemDate.isSameDayAs(date)) {
                    // Minute 8 colours one of three strips chosen by hour (0 left, 2 right, any
                    // other middle) and hides the other two; minute 12 colours one of two halves
                    // (hour 0 left, else right); any other minute fills the whole cell.
                    if (minute == 8) {
                        if (hour == 0) {
                            viewHolderItem.bgMiddle.setVisibility(View.INVISIBLE);
                            viewHolderItem.bgRight.setVisibility(View.INVISIBLE);
                            viewHolderItem.bgLeft.setBackgroundColor(colorOrange);
                        } else if (hour == 2) {
                            viewHolderItem.bgMiddle.setVisibility(View.INVISIBLE);
                            viewHolderItem.bgLeft.setVisibility(View.INVISIBLE);
                            viewHolderItem.bgRight.setBackgroundColor(colorOrange);
                        } else {
                            viewHolderItem.bgLeft.setVisibility(View.INVISIBLE);
                            viewHolderItem.bgRight.setVisibility(View.INVISIBLE);
                            viewHolderItem.bgMiddle.setBackgroundColor(colorOrange);
                        }

                    } else if (minute == 12) {
                        if (hour == 0) {
                            viewHolderItem.bgRight.setVisibility(View.INVISIBLE);
                            viewHolderItem.bgLeft.setBackgroundColor(colorOrange);
                        } else {
                            viewHolderItem.bgLeft.setVisibility(View.INVISIBLE);
                            viewHolderItem.bgRight.setBackgroundColor(colorOrange);
                        }
                    } else {
                        viewHolderItem.bgAll.setBackgroundColor(colorOrange);
                    }
                }
            }
        } else {
            // Order matters: the base background first, then setDayAction, which can recolour
            // strips in the prison variant, then hours and the bottom marker.
            DayBackgroundManager dayBackgroundManager = DayBackgroundManager.getInstance();
            dayBackgroundManager.setDayBackground(context, date, viewHolderItem.bgAll, viewHolderItem.bgLeft, viewHolderItem.bgRight, viewHolderItem.bgMiddle);
            isRedDay = setDayAction(date, shiftSystem, viewHolderItem.dayTextView, viewHolderItem.foreground, viewHolderItem.leftTopTextView, viewHolderItem.centerTopTextView, viewHolderItem);
            setDayHours(date, shiftSystem, viewHolderItem.rightTopTextView, viewHolderItem.rightBottomTextView);
            setNoteOrOrganizerItem(date, viewHolderItem.bottomCenterTextView, viewHolderItem.bottomPlus);
        }
        // Runs after setDayAction because its red-day result chooses the border.
        paintDayFrame(date, viewHolderItem, isRedDay);

        viewHolderItem.dayTextView.setText(String.valueOf(date.getDay()));
        return viewHolderItem.mainView;
    }

    /**
     * Priority is today (dual border if it is also a red day), then the selected day, then a red
     * day; a red day that is selected but not today shows only the selected border. With no match
     * the foreground keeps its visibility from the layout.
     */
    private void paintDayFrame(DateTime date, ViewHolderItem viewHolderItem, boolean isRedDay) {
        int cellBorderId = -1;
        if (date.isSameDayAs(today)) {
            if (isRedDay) {
                cellBorderId = R.drawable.dual_color_cell_border;
            } else {
                cellBorderId = R.drawable.day_cell_border;
            }
        } else if (date.isSameDayAs(selectedDate)) {
            cellBorderId = R.drawable.selected_cell_border;
        } else if (isRedDay) {
            cellBorderId = R.drawable.red_border;
        }

        if (cellBorderId != -1) {
            viewHolderItem.foreground.setVisibility(View.VISIBLE);
            viewHolderItem.foreground.setBackgroundResource(cellBorderId);
        }
    }

    /**
     * Strip count comes from the shift length: 24 hours or more keeps the layout defaults, under
     * 24 shows left and right, under 12 also shows middle; a user-defined 8-hour shift shows all
     * three, FOUR_12H shows two.
     */
    private void activateAppropriateCellFrames(ViewHolderItem viewHolderItem, ShiftSystem shiftSystem) {
        int shift = obtainShift(shiftSystem, context);

        if (shift < 24) {
            viewHolderItem.bgLeft.setVisibility(View.VISIBLE);
            viewHolderItem.bgRight.setVisibility(View.VISIBLE);
            if (shift < 12) {
                viewHolderItem.bgMiddle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only USER_DEFINED (read from preferences, default 24) and FOUR_12H (12) differ from 24;
     * every other system counts as a 24-hour shift.
     */
    public static int obtainShift(ShiftSystem shiftSystem, Context context) {
        int shift = 24;
        if (shiftSystem == ShiftSystem.USER_DEFINED) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            shift = sharedPreferences.getInt("userShift.hoursPerShift", 24);
        } else if (shiftSystem == ShiftSystem.FOUR_12H) {
            shift = 12;
        }
        return shift;
    }

    /**
     * Any status other than OK counts as shift creation in progress.
     */
    private boolean creatingShift() {
        return UserShiftCreator.status != UserShiftCreator.Status.OK;
    }

    /**
     * Inflates with no parent, so layout parameters on the XML root are not applied here.
     */
    private ViewHolderItem inflateViews() {
        final ViewHolderItem viewHolderItem = new ViewHolderItem();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewHolderItem.mainView = inflater.inflate(R.layout.element_calendar_cell, null);
        viewHolderItem.dayTextView = viewHolderItem.mainView.findViewById(R.id.day);
        viewHolderItem.leftTopTextView = viewHolderItem.mainView.findViewById(R.id.left_top);
        viewHolderItem.centerTopTextView = viewHolderItem.mainView.findViewById(R.id.center_top);
        viewHolderItem.rightTopTextView = viewHolderItem.mainView.findViewById(R.id.right_top);
        viewHolderItem.rightBottomTextView = viewHolderItem.mainView.findViewById(R.id.right_bottom);
        viewHolderItem.bottomCenterTextView = viewHolderItem.mainView.findViewById(R.id.bottom_center);
        viewHolderItem.foreground = viewHolderItem.mainView.findViewById(R.id.foreground);
        viewHolderItem.bgAll = viewHolderItem.mainView.findViewById(R.id.background_all);
        viewHolderItem.bgLeft = viewHolderItem.mainView.findViewById(R.id.background_left);
        viewHolderItem.bgMiddle = viewHolderItem.mainView.findViewById(R.id.background_middle);
        viewHolderItem.bgRight = viewHolderItem.mainView.findViewById(R.id.background_right);
        viewHolderItem.bottomPlus = viewHolderItem.mainView.findViewById(R.id.bottom_center_plus_sign);
        return viewHolderItem;
    }

    /**
     * On OutOfMemoryError the whole cache is dropped and the data reloaded, then one retry is
     * made; a second OutOfMemoryError reaches the caller.
     */
    public View getCell(int monthKey, DateTime date, ShiftSystem shiftSystem) {
        try {
            return getCellInner(monthKey, date, shiftSystem);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemory, repainting all");
            repaintAll();
            return getCellInner(monthKey, date, shiftSystem);
        }
    }

    /**
     * Creates the month map on first use with an initial capacity of 42. A cached view is returned
     * as it is, so a changed day stays stale until a repaint method evicts it.
     */
    private View getCellInner(int monthKey, DateTime date, ShiftSystem shiftSystem) {
        SparseArray<View> monthCellsCache = calendarCellsForAllMonths.get(monthKey);
        if (monthCellsCache == null) {
            monthCellsCache = new SparseArray<View>(42);
            calendarCellsForAllMonths.put(monthKey, monthCellsCache);
        }
        final int cellKey = cellKey(shiftSystem, date);
        if (monthCellsCache.get(cellKey) == null) {
            final View cell = createCellView(date, shiftSystem);
            monthCellsCache.put(cellKey, cell);
        }
        return monthCellsCache.get(cellKey);
    }

    /**
     * Replaces every map with a new instance, so views already built keep what they show. When no
     * shift system is chosen it returns with all maps empty, leaving cells with no actions, hours,
     * notes, organizer markers or name days.
     */
    private void loadData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String shiftSystemValue = preferences.getString("pref.shift.system", ShiftSystem.UNKNOWN.getValue());
        ShiftSystem shiftSystem = ShiftSystem.getShiftSystemForValue(shiftSystemValue);

        daysActions = new SparseArray<List<DayAction>>();
        daysHours = new SparseArray<List<DayHours>>();
        notes = new SparseArray<Note>();
        organizerItemTimestamps = new ArrayList<Long>();
        nameDays = new SparseArray<NameDay>();

        if (shiftSystem == ShiftSystem.UNKNOWN) {
            return;
        }

        List<DayAction> daysAction = DatabaseHelper.getDayActionDAO().getAll();
        for (DayAction dayAction : daysAction) {
            // Grouped by each action's own shift system and date, matching the lookup in
            // setDayAction.
            final int cellKey = cellKey(dayAction.getShiftSystem(),dayAction.getDate());

            List<DayAction> dayActions = daysActions.get(cellKey);
            if (dayActions == null) {
                dayActions = new ArrayList<DayAction>();
                daysActions.put(cellKey, dayActions);
            }
            dayActions.add(dayAction);

        }

        List<DayHours> daysHours = DatabaseHelper.getDayHoursDAO().getAll();
        for (DayHours dayHours : daysHours) {
            final int cellKey = cellKey(dayHours.getShiftSystem(),dayHours.getDate());

            List<DayHours> dayHoursList = this.daysHours.get(cellKey);
            if (dayHoursList == null) {
                dayHoursList = new ArrayList<DayHours>();
                this.daysHours.put(cellKey, dayHoursList);
            }
            dayHoursList.add(dayHours);

        }

        List<Note> notes = DatabaseHelper.getNoteDAO().getAll();
        for (Note note : notes) {
            // With two notes on one day, the later one in the list replaces the earlier.
            this.notes.put(cellKey(note.getDate()), note);
        }

        List<OrganizerItem> organizerItems = DatabaseHelper.getOrganizerItemDao().getAll();
        for (OrganizerItem organizerItem : organizerItems) {
            organizerItemTimestamps.add(organizerItem.getDateTime());
        }

        List<NameDay> nameDayList = DatabaseHelper.getNameDayDAO().getAll();
        for (NameDay nameDay : nameDayList) {
            // A duplicate month and day keeps the last name day in the list.
            this.nameDays.put(keyPatternDayMonth(nameDay.getDate()), nameDay);
        }
    }

    /**
     * Clears the cached views and reloads, so every cell is rebuilt on its next getCell.
     */
    public void repaintAll() {
        resetData();
        loadData();
    }

    /**
     * Organizer timestamps and name days are not cleared here; loadData replaces them when it
     * runs.
     */
    public void resetData() {
        daysActions.clear();
        daysHours.clear();
        notes.clear();
        calendarCellsForAllMonths.clear();
    }

    /**
     * Evicts the date's view under every shift system in every cached month, then reloads all data
     * so the rebuilt view reflects database changes; other cached views stay as they are.
     */
    public void repaintCell(DateTime dateTime) {
        for (int i = 0; i < calendarCellsForAllMonths.size(); i++) {
            int key = calendarCellsForAllMonths.keyAt(i);
            SparseArray<View> monthCells = calendarCellsForAllMonths.get(key);
            for (ShiftSystem shiftSystem : ShiftSystem.values()) {
                monthCells.remove(cellKey(shiftSystem, dateTime));
            }
        }
        loadData();
    }

    /**
     * Same as the single-argument form but evicts only the view for the given shift system.
     */
    public void repaintCell(DateTime dateTime, ShiftSystem shiftSystem) {
        for (int i = 0; i < calendarCellsForAllMonths.size(); i++) {
            int key = calendarCellsForAllMonths.keyAt(i);
            SparseArray<View> monthCells = calendarCellsForAllMonths.get(key);
            monthCells.remove(cellKey(shiftSystem, dateTime));
        }
        loadData();
    }

    /**
     * Returns whether any action on the day is DZIEN_WYJAZDOWY, which selects the red border.
     * SLUZBA and DYZUR make the day number bold in their colour, and if both occur the later one
     * in the list sets the colour.
     */
    private boolean setDayAction(DateTime date, ShiftSystem shiftSystem, TextView dayTextView, View foreground, TextView leftTopTextView, TextView centerTopTextView, ViewHolderItem item) {
        boolean isRedDay = false;
        DayAction.Action actionToDisplay = null;
        int cellKey = cellKey(shiftSystem,date);
        List<DayAction> dayActions = daysActions.get(cellKey);
        AppVariant appVariant = AppVariantProviderKt.getVariant();

        if (dayActions != null) {
            List<DayAction> shiftDayActions = new ArrayList<>();
            // In the prison variant the shift actions are collected first, so the background
            // colouring below sees all of them and not only those before the current action.
            if (appVariant == AppVariant.PRISON_APP) {
                for (DayAction dayAction : dayActions) {
                    if (dayAction.getAction() == DayAction.Action.SHIFT_1 || dayAction.getAction() == DayAction.Action.SHIFT_2 || dayAction.getAction() == DayAction.Action.NO_SHIFT) {
                        shiftDayActions.add(dayAction);
                    }
                }
            }

            for (DayAction dayAction : dayActions) {
                if (dayAction.getAction() == DayAction.Action.SLUZBA) {
                    dayTextView.setTypeface(null, Typeface.BOLD);
                    dayTextView.setTextColor(context.getResources().getColor(R.color.duty_color));
                }
                if (dayAction.getAction() == DayAction.Action.DYZUR) {
                    dayTextView.setTypeface(null, Typeface.BOLD);
                    dayTextView.setTextColor(context.getResources().getColor(R.color.service_color));
                }
                if (dayAction.getAction() == DayAction.Action.DZIEN_WYJAZDOWY) {
                    isRedDay = true;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Resources resources = context.getResources();
                // colorCustomShiftBackground runs once per action with the same full list, so each
                // run paints the same result.
                if (appVariant == AppVariant.PRISON_APP) {
                    // show colors of first/second shift in the prison variant
                    colorCustomShiftBackground(resources, item, date, context, prefs, shiftDayActions);
                }

                // Later actions overwrite earlier ones, so the label is the shortcut of the last
                // action whose shortcut is not blank.
                if (context != null
                        && dayAction.getAction().getShortcut(context) != null
                        && !dayAction.getAction().getShortcut(context).trim().isEmpty()) {
                    actionToDisplay = dayAction.getAction();
                }
            }
        }
        if (actionToDisplay != null) {
            // EXTRA_FREE and ADDITIONAL_FREE go to the top centre label, all others to the top
            // left.
            if (actionToDisplay == DayAction.Action.EXTRA_FREE || actionToDisplay == DayAction.Action.ADDITIONAL_FREE) {
                centerTopTextView.setVisibility(View.VISIBLE);
                centerTopTextView.setText(actionToDisplay.getShortcut(context));
            } else {
                leftTopTextView.setVisibility(View.VISIBLE);
                leftTopTextView.setText(actionToDisplay.getShortcut(context));
            }
        }
        return isRedDay;
    }

    /**
     * SHIFT_1 puts the first colour on the left, SHIFT_2 the second on the right, and a missing
     * side gets the fourth colour; with both, each side gets its own. NO_SHIFT applies only when
     * neither shift occurs: it hides the strips and fills the whole cell with the fourth colour.
     * Each colour takes its weekend form when isWeekend is true, and an empty list changes
     * nothing.
     */
    private void colorCustomShiftBackground(Resources resources, ViewHolderItem item, 
                                            DateTime date, Context context, 
                                            SharedPreferences prefs, List<DayAction> daysActions) {
        boolean isWeekend = ShiftBackground.isWeekend(context, date, prefs);
        Colors colors = Colors.getColorIds(prefs, resources);
        boolean shift1 = false;
        boolean shift2 = false;
        boolean noShift = false;
        for (DayAction action : daysActions) {
            DayAction.Action selectedAction = action.getAction();
            if (selectedAction == DayAction.Action.SHIFT_1) {
                shift1 = true;
            }
            if (selectedAction == DayAction.Action.SHIFT_2) {
                shift2 = true;
            }
            if (selectedAction == DayAction.Action.NO_SHIFT) {
                noShift = true;
            }
        }
        if (daysActions.size() > 0) {
            if (shift1 && shift2) {
                item.bgLeft.setVisibility(View.VISIBLE);
                item.bgRight.setVisibility(View.VISIBLE);
                item.bgLeft.setBackgroundColor(colors.getFirst(isWeekend));
                item.bgRight.setBackgroundColor(colors.getSecond(isWeekend));
            } else if (shift1) {
                item.bgLeft.setVisibility(View.VISIBLE);
                item.bgRight.setVisibility(View.VISIBLE);
                item.bgLeft.setBackgroundColor(colors.getFirst(isWeekend));
                item.bgRight.setBackgroundColor(colors.getFourth(isWeekend));
            } else if (shift2) {
                item.bgLeft.setVisibility(View.VISIBLE);
                item.bgRight.setVisibility(View.VISIBLE);
                item.bgLeft.setBackgroundColor(colors.getFourth(isWeekend));
                item.bgRight.setBackgroundColor(colors.getSecond(isWeekend));
            } else if (noShift) {
                item.bgLeft.setVisibility(View.GONE);
                item.bgRight.setVisibility(View.GONE);
                item.bgAll.setBackgroundColor(colors.getFourth(isWeekend));
            }
        }
    }

    /**
     * Later entries overwrite earlier ones, and zero or negative minutes leave a field hidden; 135
     * work minutes pass 2 and 15 to the time format.
     */
    private void setDayHours(DateTime date, ShiftSystem shiftSystem, TextView rightTopTextView, TextView rightBottomTextView) {
        List<DayHours> dayHours = daysHours.get(cellKey(shiftSystem,date));
        if (dayHours != null) {
            for (DayHours dayHourEntry : dayHours) {
                if (dayHourEntry.getPaidMinutes() > 0) {
                    int paidMinutes = dayHourEntry.getPaidMinutes();
                    rightBottomTextView.setVisibility(View.VISIBLE);
                    rightBottomTextView.setText(context.getString(R.string.time_format, paidMinutes / 60, Math.abs(paidMinutes % 60)));
                }

                if (dayHourEntry.getWorkMinutes() > 0) {
                    int workMinutes = dayHourEntry.getWorkMinutes();
                    rightTopTextView.setVisibility(View.VISIBLE);
                    rightTopTextView.setText(context.getString(R.string.time_format, workMinutes / 60, Math.abs(workMinutes % 60)));
                }
            }
        }
    }

    /**
     * Priority is note text, then holiday or name day, then organizer item. A note shows at most
     * its first 4 characters.
     */
    private void setNoteOrOrganizerItem(DateTime date, TextView bottomCenterTextView, ImageView bottomPlus) {
        // Notes use the date-only key, unlike actions and hours.
        final int cellKey = cellKey(date);
        Note note = notes.get(cellKey);
        if (note != null && note.getText() != null && !note.getText().isEmpty()) {
            // Keeps at most four characters: a seven-letter note shows its first four, a shorter
            // one shows whole.
            String shortenedNote = note.getText().substring(0, Math.min(4, note.getText().length()));
            bottomCenterTextView.setVisibility(View.VISIBLE);
            bottomCenterTextView.setText(shortenedNote);
        } else if ((holidaysProvider != null && holidaysProvider.isHoliday(date)) || nameDays.get(keyPatternDayMonth(date)) != null) {
            bottomPlus.setVisibility(View.VISIBLE);
        } else {
            // The window is one day, starting at local midnight of the date, with both ends
            // inclusive.
            final long from = date.getMilliseconds(TimeZone.getDefault());
            // Subtracting one keeps an item at exactly the next midnight out of this day.
            final long to = from + DateUtils.DAY_IN_MILLIS - 1;
            for (Long organizerItemDate : organizerItemTimestamps) {
                if (organizerItemDate >= from && organizerItemDate <= to) {
                    bottomPlus.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Walks day by day with both ends included, and nothing happens if the start is after the end.
     * Each step reloads all data through repaintCell, so a range of n days does n full loads.
     */
    public void repaintCellsInRange(DateTime startDay, DateTime endDay, ShiftSystem shiftSystem) {
        while (startDay.compareTo(endDay) <= 0) {
            repaintCell(startDay, shiftSystem);
            startDay = startDay.plusDays(1);
        }
    }

    /**
     * References to one inflated cell's subviews, used only while that cell is being built and not
     * kept afterwards.
     */
    static class ViewHolderItem {
        TextView dayTextView;
        View foreground;
        TextView rightTopTextView;
        TextView rightBottomTextView;
        TextView leftTopTextView;
        TextView centerTopTextView;
        TextView bottomCenterTextView;
        ImageView bottomPlus;
        View bgAll;
        View bgLeft;
        View bgMiddle;
        View bgRight;
        View mainView;
    }

}

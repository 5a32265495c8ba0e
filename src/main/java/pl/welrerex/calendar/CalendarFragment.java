/*
 * Runs the main month calendar screen. It embeds a calendar fragment and tracks the month on
 * screen, the selected day and the long-pressed day. Day-menu choices, date pickers and number
 * pickers become day actions and day hours, stored through the database DAOs under the current
 * shift system. A typical edit goes like this: a long press stores dateLongPressed, the day menu
 * calls a menu method, the DAO write reschedules alarms, and refreshCalendar redraws the grid and
 * the widget. Multi-step flows share dateSetting, dateFrom and dateTo: showDatePicker records
 * which step is open, and onDateSet reads it to store a bound or act on the range. Preference
 * changes, RxBus refresh events and system date changes also trigger redraws, and the organizer
 * list under the grid follows currentDate.
 */
package pl.welrerex.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import pl.welrerex.calendar.action.CalendarInterface;
import pl.welrerex.calendar.action.DayActionHandler;
import pl.welrerex.calendar.activity.NameDayActivity;
import pl.welrerex.calendar.activity.NoteActivity;
import pl.welrerex.calendar.activity.PhotoOfScheduleActivity;
import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.base.BaseFragment;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.database.ExtraHolidaysDao;
import pl.welrerex.calendar.database.OrganizerItemDao;
import pl.welrerex.calendar.dialogfragment.AlertDialogFragment;
import pl.welrerex.calendar.dialogfragment.BackupDialogFragment;
import pl.welrerex.calendar.dialogfragment.BluetoothShareDialogFragment;
import pl.welrerex.calendar.dialogfragment.CalendarCustomFragment;
import pl.welrerex.calendar.dialogfragment.CountDialogFragment;
import pl.welrerex.calendar.dialogfragment.DatePickerDialogFragment;
import pl.welrerex.calendar.dialogfragment.DayCustomShiftPicker;
import pl.welrerex.calendar.dialogfragment.DayMenuOptionListener;
import pl.welrerex.calendar.dialogfragment.MonthYearPickerDialogFragment;
import pl.welrerex.calendar.dialogfragment.NormatywDialogFragment;
import pl.welrerex.calendar.dialogfragment.NumberPickerDialogFragment;
import pl.welrerex.calendar.dialogfragment.ShareDialogFragment;
import pl.welrerex.calendar.dialogfragment.daymenu.DayMenuDialogFragment;
import pl.welrerex.calendar.dialogfragment.daymenu.DayMenuOption;
import pl.welrerex.calendar.event.RefreshCalendarEvent;
import pl.welrerex.calendar.event.RxBus;
import pl.welrerex.calendar.holidays.ExtraHolidayDialog;
import pl.welrerex.calendar.holidays.ExtraHolidayListener;
import pl.welrerex.calendar.holidays.HolidaysProvider;
import pl.welrerex.calendar.listener.DateChangeListener;
import pl.welrerex.calendar.listener.DateChangedReceiver;
import pl.welrerex.calendar.model.CalendarFragment_TextItem;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.organizer.OrganizerActivity;
import pl.welrerex.calendar.organizer.adapter.MultipleItemsAdapter;
import pl.welrerex.calendar.organizer.adapter.SmallOrganizerAdapter;
import pl.welrerex.calendar.overtime.OvertimesActivity;
import pl.welrerex.calendar.pge.BrigadeSelectionDialog;
import pl.welrerex.calendar.preference.BrigadeColorChanges;
import pl.welrerex.calendar.preference.BrigadeColorChangesListener;
import pl.welrerex.calendar.preference.PreferenceFragment;
import pl.welrerex.calendar.preference.time.TimePreference;
import pl.welrerex.calendar.statistics.AnswersWrapper;
import pl.welrerex.calendar.sync.SyncReminder;
import pl.welrerex.calendar.utils.ActionBarUtils;
import pl.welrerex.calendar.utils.AppVariant;
import pl.welrerex.calendar.utils.AppVariantProviderKt;
import pl.welrerex.calendar.utils.BackupManager;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.LegacyTimePreferences;
import pl.welrerex.calendar.utils.NormatywService;
import pl.welrerex.calendar.utils.ShiftStringManager;
import pl.welrerex.calendar.utils.UserShiftCreator;
import pl.welrerex.calendar.utils.WorkingDayProvider;
import pl.welrerex.calendar.utils.backgroundutils.ShiftName;
import pl.welrerex.calendar.vacation.VacationHelper;
import pl.welrerex.calendar.worktime.WorkTimeProvider;

/**
 * Implements many callback interfaces because the dialogs it opens get this fragment as their
 * target fragment or listener, and report their results here. Each callback then reads or updates
 * the shared date and day fields below.
 */
public class CalendarFragment extends BaseFragment implements CountDialogFragment.OnCountDialogClickListener,
                                                              DayMenuOptionListener,
                                                              DatePickerDialog.OnDateSetListener,
                                                              NumberPickerDialogFragment.NumberPickerListener,
                                                              ShareDialogFragment.ShareDialogSelectionListener,
                                                              UserShiftCreator.DaySelectionPositiveButtonListener,
                                                              UserShiftCreator.ShiftLengthSelectionListener,
                                                              ExtraHolidayListener, DateChangeListener, CalendarInterface,
                                                              BrigadeColorChangesListener {

    private static final String TAG = "CalendarFragment";

    /**
     * Preference flag set when a watched setting changes while the fragment is not attached.
     * onResume reloads the calendar once and then clears it.
     */
    public static final String INSTANCE_STATE_NEEDS_REDRAW = "instance.state.needs.redraw";
    /**
     * Preference key for the prison-service start date, stored as milliseconds in the default time
     * zone. The value 0 means it is not chosen yet, and loadShiftSystem then asks for it.
     */
    public static final String PRISON_SERVICE_CALCULATION_DATE = "prison_service_calculation_date_arg";
    /**
     * Preference key for the prison-service shift time, stored as ShiftTime's int value. When the
     * key is absent, ShiftTime.NOT_SET's value is read instead, which also makes loadShiftSystem
     * ask.
     */
    public static final String PRISON_SERVICE_SHIFT_TIME = "prison_service_shift_time_arg";

    /**
     * Created anew in each onViewCreated and placed into the calendar1 container. Redraws, month
     * moves and the day-cell listener all go through it.
     */
    private CalendarCustomFragment caldroidFragment;
    /**
     * Loaded from the "pref.shift.system" preference. Every DayAction and DayHours query or write
     * in this class passes it, so marks and hours are kept separately for each shift system.
     */
    private ShiftSystem shiftSystem;
    /**
     * Month on screen, 1 to 12, together with currentYear. Both are set in onChangeMonth and used
     * for sharing, the schedule photo, picker defaults and the dates built in addDutyDays.
     */
    private int currentMonth;
    private int currentYear;
    /**
     * Range bounds gathered across two date-picker steps. A *_FROM step in onDateSet stores
     * dateFrom, then the matching *_TO step stores dateTo and acts on both. setDays advances
     * dateFrom while it walks the range, so dateFrom does not keep the start afterwards.
     */
    private DateTime dateTo;
    private DateTime dateFrom;
    /**
     * Day most recently long-pressed. Every menu* action, showTimePicker and onNumberPicked act on
     * this day, not on the tapped or selected day.
     */
    private DateTime dateLongPressed;
    /**
     * Which picker step is open. showDatePicker and showMonthYearPicker set it just before showing
     * a picker, and onDateSet switches on it when the user confirms.
     */
    private DateSettings dateSetting;
    /**
     * Set by showTimePicker and read by onNumberPicked to decide whether the picked number is
     * stored as paid minutes or as worked minutes.
     */
    private TimeSetting timeSetting;
    /**
     * Receiver for date and time changes. It is registered with the activity in onViewCreated and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver;

    /**
     * Day last tapped, picked in the month-year picker, or chosen by a month change. It is handed
     * to the normatyw dialog; the organizer list follows currentDate instead.
     */
    private DateTime selectedDate;

    private static final String PREFERENCE_SCREEN_LOCK = "pref.screen.lock";

    /**
     * Host for the calendar fragment and the view captured by saveScreen. In the PGE variant, its
     * first non-zero height triggers the layout of the brigade names.
     */
    @BindView(R.id.calendar1)
    View calendarContainer;

    @BindView(R.id.calendar_fragment_container)
    View container;

    /**
     * Exactly one of this button bar and the current-month FAB is made visible by
     * showNavigationContainer, depending on the SHOW_NAV_BUTTONS preference.
     */
    @BindView(R.id.navigation_buttons_container)
    View navContainer;

    @BindView(R.id.calendar_fab_current_month)
    View currentMonthFab;

    /**
     * Made visible and positioned only in the PGE variant, once the calendar has a height.
     */
    @BindView(R.id.brigade_names_view)
    View brigadeNamesView;

    /**
     * The four brigade labels a, b, c and d, filled only in the PGE variant. onBrigadeColorChanged
     * colors them with color1 to color4 in the same order.
     */
    private TextView[] brigadeNames;

    /**
     * Shows the note, holiday name and organizer entries for currentDate.
     */
    @BindView(R.id.organizer_items_recycler_view)
    RecyclerView organizerItemsRecyclerView;

    /**
     * Subscription to RefreshCalendarEvent on the RxBus, made in onViewCreated and disposed in
     * onDestroyView so a destroyed view is not refreshed.
     */
    private Disposable refreshCalendarDisposable;

    private SmallOrganizerAdapter organizerAdapter;

    /**
     * Copy of the SHOW_NAV_BUTTONS preference, defaulting to true and read in onResume.
     * onChangeMonth toggles the FAB only while this is false.
     */
    private boolean showNavigationContainer;

    /**
     * Default preferences, assigned at the start of onViewCreated. Code that reads it must run
     * after that point.
     */
    private SharedPreferences sharedPreferences;

    /**
     * SharedPreferences holds its listeners weakly, so the fragment keeps this one alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;

    /**
     * Lock state persisted under PREFERENCE_SCREEN_LOCK. It is toggled from the options menu,
     * shown as the lock icon and exposed through isScreenLocked.
     */
    private boolean screenLocked;

    /**
     * Created once and reused, so repeated calls show the same toast again instead of queuing new
     * ones.
     */
    private Toast screenLockedToast;

    /**
     * The injected collaborators are filled in onCreate through the app component, before
     * onViewCreated and any callback uses them.
     */
    @Inject
    WorkTimeProvider workTimeProvider;
    @Inject
    WorkingDayProvider workingDayProvider;
    @Inject
    VacationHelper vacationHelper;
    @Inject
    DayActionHandler dayActionHandler;
    @Inject
    HolidaysProvider holidaysProvider;
    @Inject
    RxBus rxBus;
    @Inject
    OrganizerItemDao organizerItemDao;
    @Inject
    SmsShareTextProvider smsShareTextProvider;
    @Inject
    AppPreferences appPreferences;
    @Inject
    AlarmController alarmController;
    /**
     * Day whose note and organizer items are listed, and which the note and organizer shortcuts
     * open. It starts as the current moment and is replaced by date-only values when days are
     * tapped or months change.
     */
    private DateTime currentDate = DateTime.now(TimeZone.getDefault());

    /**
     * Built once in setupOrganizerData. Later refreshes replace its items instead of creating a
     * new adapter.
     */
    private MultipleItemsAdapter calendarFragmentItemsAdapter;

    /**
     * Hands a day-menu choice to the injected handler. onViewCreated makes this fragment that
     * handler's listener.
     */
    @Override
    public void onSelectionMade(DayMenuOption option) {
        dayActionHandler.handleAction(option);
    }

    /**
     * Toggles an extra holiday on the long-pressed day. An existing one is deleted, its cell
     * repainted and the grid refreshed. Otherwise a dialog is opened to create one.
     */
    @Override
    public void handleExtraHoliday() {
        ExtraHolidaysDao extraHolidayDAO = DatabaseHelper.getExtraHolidaysDao();
        ExtraHolidays extraHoliday = extraHolidayDAO.getExtraHoliday(dateLongPressed);
        if (extraHoliday != null) {
            extraHolidayDAO.delete(extraHoliday);
            CalendarCellViewManager.getInstance(holidaysProvider).repaintCell(dateLongPressed);
            refreshCalendar();
        } else {
            showExtraHolidayDialog(dateLongPressed);
        }
    }

    /**
     * The dialog receives the day as milliseconds in the default time zone under
     * "holiday_date_arg", and this fragment as its listener, which onExtraHolidayCreated
     * implements.
     */
    private void showExtraHolidayDialog(DateTime dateLongPressed) {
        ExtraHolidayDialog extraHolidayDialog = new ExtraHolidayDialog();
        Bundle args = new Bundle();
        args.putLong("holiday_date_arg", dateLongPressed.getMilliseconds(TimeZone.getDefault()));
        extraHolidayDialog.setArguments(args);
        extraHolidayDialog.setListener(this);
        extraHolidayDialog.show(getActivity().getSupportFragmentManager(), "Extra_holiday");
    }

    @Override
    public void openOrganizer(boolean startInAddMode) {
        Intent organizerIntent = new Intent(getActivity(), OrganizerActivity.class);
        organizerIntent.putExtra("arg.start.in.add.mode", startInAddMode);
        // The day menu opens it for the long-pressed day, the add button for the selected one.
        organizerIntent.putExtra("arg.date", (startInAddMode ? currentDate : dateLongPressed).getMilliseconds(TimeZone.getDefault
                ()));
        startActivity(organizerIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean needsRedraw = sharedPreferences.getBoolean(INSTANCE_STATE_NEEDS_REDRAW, false);
        if (needsRedraw) {
            reloadCalendar();
            sharedPreferences.edit().putBoolean(INSTANCE_STATE_NEEDS_REDRAW, false).apply();
        }
        updateOrganizerDataForCurrentSelectedDay();
        updateBackgroundColor();
        showNavigationContainer = sharedPreferences.getBoolean(PreferenceFragment.SHOW_NAV_BUTTONS, true);
        showNavigationContainer();
    }

    /**
     * The button bar and the current-month FAB are never visible at the same time: the flag shows
     * one and hides the other.
     */
    private void showNavigationContainer() {
        if (showNavigationContainer) {
            navContainer.setVisibility(View.VISIBLE);
            currentMonthFab.setVisibility(View.GONE);
        } else {
            navContainer.setVisibility(View.GONE);
            currentMonthFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null color keeps the background the layout already has.
     */
    private void updateBackgroundColor() {
        Integer backgroundColor = appPreferences.getCalendarBackgroundColor();
        if (backgroundColor != null) {
            container.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Lets the day-action code ask whether edits are blocked by the screen lock.
     */
    @Override
    public boolean isScreenLocked() {
        return screenLocked;
    }

    @Override
    public DateTime getLongPressedDate() {
        return dateLongPressed;
    }

    /**
     * Removing a sick mark clears only the long-pressed day. Adding one starts a two-step picker,
     * ILL_FROM and then ILL_TO, whose whole range setDays then toggles.
     */
    @Override
    public void menuChory() {
        boolean actionExists = checkIfDayActionExists(dateLongPressed, DayAction.Action.CHORY);
        if (actionExists) {
            deleteDayAction(dateLongPressed, DayAction.Action.CHORY);
            refreshCalendar();
        } else {
            showDatePicker(R.string.sick_from, dateLongPressed, DateSettings.ILL_FROM);
        }
    }

    /**
     * Toggles delegation on the long-pressed day. Adding it removes every other action except
     * departure day, taken hours, worked hours and the three shift marks.
     */
    @Override
    public void menuDelegacja() {
        addOrDeleteDayAction(dateLongPressed, DayAction.Action.DELEGACJA,
                             DayAction.Action.DZIEN_WYJAZDOWY,
                             DayAction.Action.ODEBRALEM,
                             DayAction.Action.ZAPRACOWALEM,
                             DayAction.Action.SHIFT_1,
                             DayAction.Action.SHIFT_2,
                             DayAction.Action.NO_SHIFT);
        refreshCalendar();
    }

    /**
     * Works like delegation, but taken hours (ODEBRALEM) are not in the kept list, so adding
     * on-call removes them together with their paid minutes.
     */
    @Override
    public void menuDyzur() {
        addOrDeleteDayAction(dateLongPressed,
                             DayAction.Action.DYZUR,
                             DayAction.Action.DZIEN_WYJAZDOWY,
                             DayAction.Action.ZAPRACOWALEM,
                             DayAction.Action.SHIFT_1,
                             DayAction.Action.SHIFT_2,
                             DayAction.Action.NO_SHIFT);
        refreshCalendar();
    }

    /**
     * Opens the name days for the long-pressed day, passed as milliseconds in the default time
     * zone.
     */
    @Override
    public void menuImieniny() {
        Intent nameDayIntent = new Intent(getActivity(), NameDayActivity.class);
        nameDayIntent.putExtra("extra.date",
                               dateLongPressed.getMilliseconds(TimeZone.getDefault()));
        startActivity(nameDayIntent);
    }

    /**
     * Opens the note for the long-pressed day, which may differ from currentDate, the day the note
     * item in the list opens.
     */
    @Override
    public void menuNotatki() {
        openNoteActivity(dateLongPressed);
    }

    /**
     * Toggles duty on the long-pressed day. addDayAction and deleteDayAction both make the alarm
     * controller recompute the next alarm.
     */
    @Override
    public void menuSluzba() {
        addOrDeleteDayAction(dateLongPressed,
                             DayAction.Action.SLUZBA,
                             DayAction.Action.DZIEN_WYJAZDOWY,
                             DayAction.Action.ODEBRALEM,
                             DayAction.Action.ZAPRACOWALEM,
                             DayAction.Action.SHIFT_1,
                             DayAction.Action.SHIFT_2,
                             DayAction.Action.NO_SHIFT);
        refreshCalendar();
    }

    /**
     * Toggles duty on each working day the provider returns for the long-pressed day's month, so a
     * day that already has duty loses it. For example, with working days 2, 5 and 8 where 5
     * already has duty, 2 and 8 gain it and 5 loses it. One refresh follows the whole loop.
     */
    @Override
    public void menuFillDutyForMonth() {
        List<DateTime> workingDays = workingDayProvider.provideDaysFor(dateLongPressed.getStartOfMonth(),
                                                                       dateLongPressed.getEndOfMonth(),
                                                                       shiftSystem);
        for (DateTime workingDay : workingDays) {
            addOrDeleteDayAction(workingDay,
                                 DayAction.Action.SLUZBA,
                                 DayAction.Action.DZIEN_WYJAZDOWY,
                                 DayAction.Action.ODEBRALEM,
                                 DayAction.Action.ZAPRACOWALEM,
                                 DayAction.Action.SHIFT_1,
                                 DayAction.Action.SHIFT_2,
                                 DayAction.Action.NO_SHIFT);
        }
        refreshCalendar();
    }

    @Override
    public void menuSluzbaWolna() {
        String SLUZBA_WOLNA_MULTI_PREF = "sluzba_wolna_multi_pref";

        // With "sluzba_wolna_multi_pref" on, marking free duty fills the rest of the duty cycle
        // through addDutyDays. If the day itself already has duty, that duty is removed instead of
        // filling. On-call and delegation are removed in both cases before free duty is added, and
        // unmarking removes only the free-duty mark.
        if (sharedPreferences.getBoolean(SLUZBA_WOLNA_MULTI_PREF, false)) {
            if (checkIfDayActionExists(dateLongPressed, DayAction.Action.SLUZBA_WOLNA)) {
                deleteDayAction(dateLongPressed, DayAction.Action.SLUZBA_WOLNA);
            } else {
                if (checkIfDayActionExists(dateLongPressed, DayAction.Action.SLUZBA)) {
                    deleteDayAction(dateLongPressed, DayAction.Action.SLUZBA);
                } else {
                    addDutyDays();
                }
                deleteDayAction(dateLongPressed, DayAction.Action.DYZUR);
                deleteDayAction(dateLongPressed, DayAction.Action.DELEGACJA);
                addDayAction(dateLongPressed, DayAction.Action.SLUZBA_WOLNA);
            }
        } else {
            // Without the preference, free duty toggles like the other marks and keeps departure
            // day, worked hours and the shift marks.
            addOrDeleteDayAction(dateLongPressed,
                                 DayAction.Action.SLUZBA_WOLNA,
                                 DayAction.Action.DZIEN_WYJAZDOWY,
                                 DayAction.Action.ZAPRACOWALEM,
                                 DayAction.Action.SHIFT_1,
                                 DayAction.Action.SHIFT_2,
                                 DayAction.Action.NO_SHIFT);
        }
        refreshCalendar();
    }

    /**
     * Adding extra free time keeps only the three shift marks. Sick, vacation, duty and hour marks
     * of that day are removed, along with their stored minutes.
     */
    @Override
    public void menuExtraFree() {
        addOrDeleteDayAction(dateLongPressed,
                             DayAction.Action.EXTRA_FREE,
                             DayAction.Action.SHIFT_1,
                             DayAction.Action.SHIFT_2,
                             DayAction.Action.NO_SHIFT);
        refreshCalendar();
    }

    /**
     * Same rule as extra free time: only the shift marks survive when additional free time is
     * added.
     */
    @Override
    public void menuAdditionalFree() {
        addOrDeleteDayAction(dateLongPressed,
                             DayAction.Action.ADDITIONAL_FREE,
                             DayAction.Action.SHIFT_1,
                             DayAction.Action.SHIFT_2,
                             DayAction.Action.NO_SHIFT);
        refreshCalendar();
    }

    /**
     * Toggle rule shared by the menu actions. If the day has the action, only that action is
     * deleted. Otherwise every action not in otherActions is deleted first, then the action is
     * added. An empty otherActions list clears all of the day's actions before adding.
     */
    private void addOrDeleteDayAction(DateTime dateLongPressed, DayAction.Action action, DayAction.Action ... otherActions) {
        boolean actionExists = checkIfDayActionExists(dateLongPressed, action);
        if (actionExists) {
            deleteDayAction(dateLongPressed, action);
        } else {
            deleteDayActions(dateLongPressed, otherActions);
            addDayAction(dateLongPressed, action);
        }
    }

    /**
     * Walks every DayAction.Action value and deletes those not listed. Deleting ZAPRACOWALEM also
     * zeroes the stored work minutes, and deleting ODEBRALEM zeroes the paid minutes, so hours do
     * not outlive their marks.
     */
    private void deleteDayActions(DateTime dateLongPressed, DayAction.Action ... exceptThoseActions) {
        for (DayAction.Action action : DayAction.Action.values()) {
            if (!Arrays.asList(exceptThoseActions).contains(action)) {
                deleteDayAction(dateLongPressed, action);
                if (action == DayAction.Action.ZAPRACOWALEM) {
                    deleteWorkHours(dateLongPressed);
                }
                if (action == DayAction.Action.ODEBRALEM) {
                    deletePaidHours(dateLongPressed);
                }
            }
        }
    }

    /**
     * Opens the custom shift picker for the long-pressed day. It gets the calendar fragment, the
     * alarm controller and the shift system so it can apply the change itself.
     */
    @Override
    public void menuZmiana() {
        new DayCustomShiftPicker(caldroidFragment, alarmController, getActivity(), shiftSystem, dateLongPressed).show(
                getActivity().getSupportFragmentManager(), "fragment_time_picker");
    }

    /**
     * Marks duty on the other days of the long-pressed day's cycle within the month. Each marked
     * day first loses its alarm and all its actions. The long-pressed day itself is never touched
     * here, since the caller handles it.
     */
    private void addDutyDays() {
        int dutyDays = -1;
        int dutyRepeatDays = -1;
        int idx;
        // Each case sets idx, the first day of the month to mark, and dutyRepeatDays, the step
        // between marked days. UNKNOWN, FOUR_12H and systems without a case mark nothing.
        switch (shiftSystem) {
            case UNKNOWN:
                return;
            // For a 3-day cycle, day 14 gives 14 % 3 = 2, so the final loop visits 2, 5, 8, 11, 17
            // and onward, skipping 14. A remainder of 0 becomes 3, because there is no day 0 in a
            // month.
            case THREE_24H:
                dutyDays = 3;
                dutyRepeatDays = dutyDays;
                idx = dateLongPressed.getDay() % dutyDays;
                if (idx == 0) {
                    idx = dutyDays;
                }
                break;
            // The same rule with a 4-day cycle: day 12 gives a remainder of 0, which becomes 4, so
            // days 4, 8, 16 and onward are marked.
            case FOUR_24H:
                dutyDays = 4;
                dutyRepeatDays = dutyDays;
                idx = dateLongPressed.getDay() % dutyDays;
                if (idx == 0) {
                    idx = dutyDays;
                }
                break;
            case FOUR_12H:
                return;
            case BRIGADES:
                // Starts as the long-pressed day number and is reduced below into the position of
                // that day within the brigade cycle.
                int nextWorkDay = dateLongPressed.getDay();
                final String brigadesKey = "userShift.brigades.days";
                // Brigade days are stored as entries separated by ';', each made of fields
                // separated by ','. An empty setting leaves nothing to fill.
                String daysString = sharedPreferences.getString(brigadesKey, "");
                if (daysString.isEmpty()) {
                    return;
                }
                // With weekends off, a Saturday or Sunday long press fills nothing.
                boolean weekendsOff = sharedPreferences.getBoolean("userShift.brigades.weeksOff", false);
                int dayOfWeek = dateLongPressed.getWeekDay();
                if (weekendsOff && (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) ) {
                    return;
                }

                String[] dayBrigades = daysString.split(";");
                int cycleDays = 4;
                int dayCount = 0;
                // Each entry overwrites cycleDays, so only the last entry's sum is used. A
                // non-empty setting always yields at least one entry, so the starting value 4 is
                // replaced.
                for (String dayBrigade : dayBrigades) {
                    // The cycle length is the sum of every shift's days and free days after it.
                    // For example, three shifts of 3 days with 2 free days each give 15.
                    cycleDays = new ShiftStringManager(dayBrigade).shiftDaysSum();
                    dayCount = cycleDays;
                }

                // if brigades works On & Off (do not work in weekends)
                if(weekendsOff){
                    // For weekday-only brigades, the cycle is stretched by 2 days for every 5
                    // working days, using integer division. dayOfWeek - Calendar.MONDAY makes
                    // Monday 0. For example, dayCount 15 on a Wednesday (4) gives (15 + 2) / 5 * 2
                    // = 6, so the cycle becomes 21.
                    cycleDays += (dayCount + (dayOfWeek - Calendar.MONDAY)) / 5 * 2;
                }

                // Reduces nextWorkDay into the range 1..cycleDays. For example, day 20 with a
                // cycle of 15 becomes 5. The loop only ends once the value is in range, so it
                // needs cycleDays of at least 1.
                while (cycleDays < nextWorkDay || nextWorkDay < 1) {
                    if (cycleDays < nextWorkDay) {
                        nextWorkDay -= cycleDays;
                    } else {
                        if (nextWorkDay < 1) {
                            nextWorkDay += cycleDays;
                        }
                    }
                }
                // Here the start day and the step are both derived from the cycle. For example,
                // cycle 15 and position 5 mark day 5 and day 20 of the month.
                dutyDays = cycleDays;
                dutyRepeatDays = cycleDays;
                idx = nextWorkDay;
                break;
            // Only 24-hour user shifts are filled. Any other length returns without marking.
            case USER_DEFINED:
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                int hoursPerShift = defaultSharedPreferences.getInt("userShift.hoursPerShift", 24);
                if (hoursPerShift == 24) {
                    String daysDescription = defaultSharedPreferences.getString("userShift.days", "");
                    String[] splitDaysDescription = daysDescription.split(";");
                    // Entries are checked from the last to the first. The first one whose cycle
                    // contains the long-pressed day is used, and the method then returns.
                    for (int i = splitDaysDescription.length - 1; i >= 0; i--) {
                        String dayDescription = splitDaysDescription[i];
                        ShiftStringManager pattern = new ShiftStringManager(dayDescription);
                        if (isShiftDay(dateLongPressed, pattern)) {
                            // Marks every other day of the month that falls in the matched entry's
                            // cycle, clearing its alarm and actions first. The loop bound is the
                            // month length of the long-pressed day, while the dates are built from
                            // currentYear and currentMonth.
                            for (int day = 1; day <= dateLongPressed.getEndOfMonth().getDay(); day++) {
                                if (day != dateLongPressed.getDay()) {
                                    DateTime dateTime = DateTime.forDateOnly(currentYear, currentMonth, day);
                                    if (isShiftDay(dateTime, pattern)) {
                                        deleteAlarm(dateTime);
                                        DatabaseHelper.getDayActionDAO()
                                                      .deleteAllDayActions(dateTime, shiftSystem);
                                        addDayAction(dateTime, DayAction.Action.SLUZBA);
                                    }
                                }
                            }
                            return;
                        }
                    }
                }
                return;
            default:
                return;
        }

        // From idx, stepping by the cycle length, each day except the long-pressed one loses its
        // alarm and all its actions and then gets duty. Dates are built from currentYear and
        // currentMonth, the month shown on screen.
        for (int i = idx; i <= dateLongPressed.getEndOfMonth().getDay(); i += dutyRepeatDays) {
            if (i != dateLongPressed.getDay()) {
                DateTime dateTime = DateTime.forDateOnly(currentYear, currentMonth, i);
                deleteAlarm(dateTime);
                DatabaseHelper.getDayActionDAO().deleteAllDayActions(dateTime, shiftSystem);
                addDayAction(dateTime, DayAction.Action.SLUZBA);
            }
        }
    }

    /**
     * A day belongs to a user-defined entry's cycle when the cells show a shift of it there
     * (ShiftName; a free-weekend entry has no shift on Saturday or Sunday, as in ShiftService).
     */
    private boolean isShiftDay(DateTime day, ShiftStringManager pattern) {
        boolean freeWeekend = pattern.getAreWeekendsFree() && (day.getWeekDay() == Calendar.SUNDAY || day.getWeekDay() == Calendar.SATURDAY);
        return !freeWeekend && ShiftName.getShiftName(day, pattern) != ShiftName.NO_SHIFT;
    }

    /**
     * Removing vacation clears only the long-pressed day. Adding starts the VACATION_FROM then
     * VACATION_TO pickers, which toggle the whole range.
     */
    @Override
    public void menuUrlop() {
        boolean actionExists = checkIfDayActionExists(dateLongPressed, DayAction.Action.URLOP);
        if (actionExists) {
            deleteDayAction(dateLongPressed, DayAction.Action.URLOP);
        } else {
            showDatePicker(R.string.vacation_from, dateLongPressed, DateSettings.VACATION_FROM);
        }
        refreshCalendar();
    }

    /**
     * The check is scoped to the current shift system, like every other DAO call here.
     */
    private boolean checkIfDayActionExists(DateTime dateTime, DayAction.Action action) {
        return DatabaseHelper.getDayActionDAO().checkIfDayActionExists(dateTime, action, shiftSystem);
    }

    /**
     * Departure day keeps the duty-like marks, taken hours, worked hours and shift marks. Adding
     * it removes any mark not in that list, such as sick or vacation marks.
     */
    @Override
    public void menuWyjazdowy() {
        addOrDeleteDayAction(dateLongPressed, DayAction.Action.DZIEN_WYJAZDOWY,
                             DayAction.Action.SLUZBA,
                             DayAction.Action.SLUZBA_WOLNA,
                             DayAction.Action.DYZUR,
                             DayAction.Action.DELEGACJA,
                             DayAction.Action.ODEBRALEM,
                             DayAction.Action.ZAPRACOWALEM,
                             DayAction.Action.SHIFT_1,
                             DayAction.Action.SHIFT_2,
                             DayAction.Action.NO_SHIFT);
        refreshCalendar();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        month += 1; //Value of month starts from 0, application calendar uses values from 1 - 12 displaying calendar months
        // Each *_FROM case stores dateFrom and opens the matching *_TO picker. Each *_TO case
        // stores dateTo and then acts on the range.
        switch (dateSetting) {
            case ILL_FROM:
                dateFrom = DateTime.forDateOnly(year, month, dayOfMonth);
                showDatePicker(R.string.sick_till, dateFrom, DateSettings.ILL_TO);
                break;
            // Counting flows start their end picker at the last day of the month on screen.
            // Marking flows, such as sick and vacation, start it at the chosen start day.
            case VACATION_DAYS_FROM:
                dateFrom = DateTime.forDateOnly(year, month, dayOfMonth);
                showDatePicker(R.string.vacation_till, getLastDayOfCurrentMonth(),
                               DateSettings.VACATION_DAYS_TO);
                break;
            case VACATION_DAYS_TO:
                dateTo = DateTime.forDateOnly(year, month, dayOfMonth);
                countAndShowVacation();
                break;
            case ILL_TO:
                dateTo = DateTime.forDateOnly(year, month, dayOfMonth);
                setDays(DayAction.Action.CHORY);
                break;
            case VACATION_FROM:
                dateFrom = DateTime.forDateOnly(year, month, dayOfMonth);
                showDatePicker(R.string.vacation_till, dateFrom, DateSettings.VACATION_TO);
                break;
            case VACATION_TO:
                dateTo = DateTime.forDateOnly(year, month, dayOfMonth);
                setDays(DayAction.Action.URLOP);
                break;
            case DEPARTURE_TO:
                dateTo = DateTime.forDateOnly(year, month, dayOfMonth);
                countAndShowDepartureDays();
                break;
            // Shows the duty time between the bounds next to the month's normatyw. Minutes are
            // split into hours and a remainder. For example, 450 gives 7 and 30, and -90 gives -1
            // and, through Math.abs, 30.
            case DUTY_TO:
                dateTo = DateTime.forDateOnly(year, month, dayOfMonth);
                int workingTimeCount = workTimeProvider.countDutyTimeInMinutes(dateFrom, dateTo);
                // month was already raised to 1-based above, so month - 1 hands the service the
                // zero-based month.
                int normatyw = NormatywService.getService(getContext()).getNormatywForMonth(month - 1, year);
                String title = getString(R.string.working_time_dialog_title);
                String message = getString(R.string.working_time_dialog_message,
                                           normatyw, workingTimeCount / 60, Math.abs(workingTimeCount % 60));
                showAlertDialog(title, message);
                break;
            case DEPARTURE_FROM:
                dateFrom = DateTime.forDateOnly(year, month, dayOfMonth);
                showDatePicker(R.string.departure_to, getLastDayOfCurrentMonth(), DateSettings.DEPARTURE_TO);
                break;
            case DUTY_FROM:
                dateFrom = DateTime.forDateOnly(year, month, dayOfMonth);
                showDatePicker(R.string.duty_to, getLastDayOfCurrentMonth(), DateSettings.DUTY_TO);
                break;
            case DELEGATION_FROM:
                dateFrom = DateTime.forDateOnly(year, month, dayOfMonth);
                showDatePicker(R.string.delegation_till, dateFrom, DateSettings.DELEGATION_TO);
                break;
            case DELEGATION_TO:
                dateTo = DateTime.forDateOnly(year, month, dayOfMonth);
                setDays(DayAction.Action.DELEGACJA, DayAction.Action.DZIEN_WYJAZDOWY);
                break;
            case CLEAR_FROM:
                dateFrom = DateTime.forDateOnly(year, month, dayOfMonth);
                showDatePicker(R.string.clear_to, dateFrom, DateSettings.CLEAR_TO);
                break;
            case CLEAR_TO:
                dateTo = DateTime.forDateOnly(year, month, dayOfMonth);
                clearDays();
                break;
            // Result of the month-year picker. It marks the day as selected, makes it the current
            // day, moves the calendar there, redraws, and reloads the organizer list.
            case GOTO_DATE:
                DateTime dateTime = DateTime.forDateOnly(year, month, dayOfMonth);
                CalendarCellViewManager.getInstance().updateCurrentSelectedDate(dateTime);
                selectedDate = dateTime;
                caldroidFragment.moveToDateTime(dateTime);
                currentDate = dateTime;
                refreshCalendar();
                updateOrganizerDataForCurrentSelectedDay();
                break;
            // Stores the prison-service start date as milliseconds, then reloads so the cells are
            // drawn from it.
            case PRISON_SERVICE_SHIFT_DATE:
                DateTime prisonServiceShiftDate = DateTime.forDateOnly(year, month, dayOfMonth);
                sharedPreferences.edit()
                                 .putLong(PRISON_SERVICE_CALCULATION_DATE,
                                          prisonServiceShiftDate.getMilliseconds(TimeZone.getDefault())).apply();
                reloadCalendar();
                break;
            case NOT_SET:
                Log.e(TAG, "Date picker setting not set, please set 'dateSetting' before calling a datePickerDialog");
                break;
            default:
                break;
        }
    }

    /**
     * Deletes every action and every hours row between the bounds, then repaints those cells
     * before the general refresh.
     */
    private void clearDays() {
        DatabaseHelper.getDayActionDAO().deleteAllInRange(dateFrom, dateTo);
        DatabaseHelper.getDayHoursDAO().deleteAllInRange(dateFrom, dateTo);
        CalendarCellViewManager.getInstance().repaintCellsInRange(dateFrom, dateTo, shiftSystem);
        refreshCalendar();
    }

    /**
     * Shows how many departure days lie in the picked range and logs the count action.
     */
    private void countAndShowDepartureDays() {
        int countDepartureDays = countDepartureDays(dateFrom, dateTo);
        String title = getString(R.string.departure_days);
        String message = getString(R.string.counted_departure_days, countDepartureDays);
        showAlertDialog(title, message);
        AnswersWrapper.getInstance().logCustom("Policz: dni wyjazdowe");
    }

    /**
     * Walks from dateFrom to dateTo inclusive and toggles each day on its own. A day already
     * marked is therefore unmarked: for days 3 to 5 with day 4 already sick, days 3 and 5 become
     * sick and day 4 does not. When dateFrom is after dateTo, only the refresh runs.
     */
    private void setDays(DayAction.Action action, DayAction.Action ... exceptThoseActions) {
        while (dateFrom.compareTo(dateTo) <= 0) {
            addOrDeleteDayAction(dateFrom, action, exceptThoseActions);
            dateFrom = dateFrom.plusDays(1);
        }
        refreshCalendar();
    }

    /**
     * Last day of the month on screen, used as the default end for counting pickers.
     */
    private DateTime getLastDayOfCurrentMonth() {
        return getFirstDayOfCurrentMonth().getEndOfMonth();
    }

    @Override
    public void onShareDialogSelection(ShareDialogFragment.ShareType shareType) {
        // Handles the share target chosen in the share dialog for the month on screen.
        switch (shareType) {
            // Opens an SMS composer with the month's shift text as its body. Any start failure,
            // for example no SMS app, shows a toast instead.
            case SMS:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:"));
                String text = smsShareTextProvider.generateText(currentYear, currentMonth, shiftSystem);
                intent.putExtra("sms_body", text);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("sms:"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.no_sms_application, Toast.LENGTH_SHORT).show();
                }
                break;
            // Shares a PNG capture of the calendar through a file URI. A null path from saveScreen
            // shows an error dialog instead.
            case SCREEN:
                final String screenPath = saveScreen();
                if (screenPath != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    Uri path = Uri.parse("file://" + screenPath);
                    emailIntent.setType("image/png");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                    startActivity(Intent.createChooser(emailIntent, "Wybierz aplikację do wysłania"));

                    AnswersWrapper.getInstance().logCustom("screenshot");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle(R.string.error);
                    builder.setMessage("Utworzenie zrzutu z ekranu nie powiodło się.");
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
                break;
            // Shares the stored schedule photo for the month on screen. The name is built as
            // month-year without padding; for example, month 3 gives "3-" followed by the year and
            // ".jpg". Without the file, a dialog reports it missing.
            case SCHEDULE:
                String fileName = String.format("%d-%d", currentMonth, currentYear) + ".jpg";
                File photoFile = new File(ShiftCalendarApplication.PHOTO_DIRECTORY, fileName);
                if (photoFile.exists()) {
                    Intent shareImageIntent = new Intent();
                    shareImageIntent.setAction(Intent.ACTION_SEND);
                    shareImageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
                    shareImageIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(shareImageIntent, getString(R.string.send)));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.missing_schedule_image));
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                }
                break;
            case BLUETOOTH:
                new BluetoothShareDialogFragment().show(getActivity().getSupportFragmentManager(), "dialog.bluetooth.share");
                break;
            default:
                break;
        }
    }

    /**
     * Renders the calendar view from its drawing cache on a white background and writes it as PNG,
     * then makes the background transparent again. PNG is lossless, so the quality argument of 10
     * has no effect. The same file name is reused, so each screenshot replaces the previous one.
     * The path is null when external storage is not mounted or the file cannot be written.
     */
    private String saveScreen() {
        String filePath = null;
        try {
            View calendarView = getView().findViewById(R.id.calendar1);
            // White is set before the drawing cache is enabled, so the capture has a solid
            // background.
            calendarView.setBackgroundColor(getResources().getColor(R.color.white));
            calendarView.setDrawingCacheEnabled(true);
            Bitmap cacheBitmap = calendarView.getDrawingCache();

            File imagesPath;
            File newFile = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                imagesPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                              .getPath() + "/Kalendarz zmianowy/");
                if (!imagesPath.exists()){
                    imagesPath.mkdirs();
                }

                newFile = new File(imagesPath.getAbsolutePath() + "/screen.png");
                filePath = newFile.getAbsolutePath();
            }

            try (FileOutputStream outputStream = new FileOutputStream(newFile)) {
                cacheBitmap.compress(Bitmap.CompressFormat.PNG, 10, outputStream);
            }

            calendarView.setBackgroundColor(getResources().getColor(R.color.caldroid_transparent));

        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }

        return filePath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds the views with ButterKnife. In the PGE variant it also collects the four brigade
        // labels and listens for brigade color changes until onDestroyView.
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, view);
        if (AppVariant.PGE_APP == AppVariantProviderKt.getVariant()) {
            brigadeNames = new TextView[]{brigadeNamesView.findViewById(R.id.brigade_a),
                                          brigadeNamesView.findViewById(R.id.brigade_b),
                                          brigadeNamesView.findViewById(R.id.brigade_c),
                                          brigadeNamesView.findViewById(R.id.brigade_d)};
            BrigadeColorChanges.INSTANCE.addListener(this);
        }

        // Enables this fragment's options menu and hides the action bar title.
        setHasOptionsMenu(true);
        ActionBarUtils.disableTitle(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sets things up in a fixed order. Preferences load first, because the shift system and
        // lock state are needed by everything after them. Then the calendar fragment is attached,
        // the handler and the listeners are wired, and the organizer list and date receiver are
        // set up.
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before loadPreferences and registerPreferencesListener, since both read
        // it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        loadPreferences();

        caldroidFragment = new CalendarCustomFragment();

        // The calendar fragment goes into the calendar1 container through the activity's fragment
        // manager.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.calendar1, caldroidFragment);
        fragmentTransaction.commit();

        // Makes this fragment the listener of the day-action handler that onSelectionMade passes
        // choices to.
        dayActionHandler.listener = this;

        CaldroidListener caldroidListener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // while a user-defined shift is being created, a tap picks the shift for the tapped day
                if (UserShiftCreator.status.ordinal() > 1) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String dateStringInput = sdf.format(date);

                    UserShiftCreator.getInstance(getActivity(), rxBus).selectShift(getActivity(), dateStringInput, CalendarFragment.this);
                } else {
                    // Calendar months are zero-based, so 1 is added before building the date-only
                    // value.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int year = calendar.get(Calendar.YEAR);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    DateTime dateTime = DateTime.forDateOnly(year, month, dayOfMonth);

                    selectedDate = dateTime;
                    dayClicked(dateTime);
                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                DateTime dateTime = DateTime.forDateOnly(year, month, dayOfMonth);

                dayLongPressed(dateTime);
            }

            @Override
            public void onChangeMonth(int month, int year) {
                DateTime today = DateTime.today(TimeZone.getDefault());

                boolean currentMonthSelected = today.getMonth() == month && today.getYear() == year;

                if (!showNavigationContainer) {
                    if (currentMonthSelected) {
                        currentMonthFab.setVisibility(View.GONE);
                    } else {
                        currentMonthFab.setVisibility(View.VISIBLE);
                    }
                }
                currentMonth = month;
                currentYear = year;
                selectNewDate(month, year, today, currentMonthSelected);
            }

            @Override
            public void onMonthClick() {
                showMonthYearPicker();
            }

            // Selects today when the new month is the current one, and the first day otherwise. It
            // updates the highlighted cell, both selection fields and the organizer list.
            private void selectNewDate(int month, int year, DateTime today, boolean currentMonth) {
                int dayOfMonth = currentMonth ? today.getDay() : 1;
                currentDate = DateTime.forDateOnly(year, month, dayOfMonth);

                CalendarCellViewManager.getInstance().updateCurrentSelectedDate(currentDate);
                selectedDate = currentDate;
                updateOrganizerDataForCurrentSelectedDay();
            }
        };

        caldroidFragment.setCaldroidListener(caldroidListener);

        // In the PGE variant, the brigade names are pinned to the bottom end of the calendar once
        // it has a real height, with a bottom margin of 10, and then colored.
        if (AppVariant.PGE_APP == AppVariantProviderKt.getVariant()) {
            calendarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (calendarContainer.getHeight() > 0) {
                        brigadeNamesView.setVisibility(View.VISIBLE);
                        ConstraintLayout constraintLayout = getView().findViewById(R.id.calendar_fragment_container);
                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(constraintLayout);
                        constraintSet.connect(R.id.brigade_names_view, ConstraintSet.BOTTOM, R.id.calendar1,
                                              ConstraintSet.BOTTOM, 10);

                        constraintSet.connect(R.id.brigade_names_view, ConstraintSet.END, ConstraintSet.PARENT_ID,
                                              ConstraintSet.END, 0);

                        constraintSet.applyTo(constraintLayout);
                        onBrigadeColorChanged();
                        // The listener is removed after the first pass with a non-zero height, so
                        // the constraints are applied only once.
                        calendarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // Watches settings that change how the cells look, so they can be redrawn.
        registerPreferencesListener();

        // Any RefreshCalendarEvent on the bus redraws the grid and reloads the organizer list for
        // currentDate.
        refreshCalendarDisposable = rxBus.get()
                                         .filter(event -> event instanceof RefreshCalendarEvent)
                                         .subscribe(refreshCalendarEvent -> {
                                             refreshCalendar();
                                             updateOrganizerDataForCurrentSelectedDay();
                                         });
        setupOrganizerData();
        registerReceiver();
        new SyncReminder(sharedPreferences, getActivity().getSupportFragmentManager(), getContext()).remind();
    }

    /**
     * Builds the list for currentDate. The note item comes first, then the holiday name when there
     * is one, then the day's organizer items in the DAO's order. The adapter that later refreshes
     * reuse is created here.
     */
    private void setupOrganizerData() {
        ArrayList<CalendarFragment_TextItem> textItems = new ArrayList<>();

        List<Note> notes = DatabaseHelper.getNoteDAO().queryForDate(currentDate);
        // Only the first note of the day is shown. When there is none, an empty Note supplies the
        // text.
        Note note = notes.size() == 0 ? new Note() : notes.get(0);
        CalendarFragment_TextItem noteItem = new CalendarFragment_TextItem();
        noteItem.setNoteText(note.getText());
        textItems.add(noteItem);

        CalendarFragment_TextItem holidayItem = new CalendarFragment_TextItem();
        String holidayName = holidaysProvider.getHolidayName(currentDate);
        if (holidayName != null) {
            holidayItem.setExtraHolidayText(holidayName);
            textItems.add(holidayItem);
        }

        List<OrganizerItem> organizerItems = organizerItemDao.getSortedForDay(currentDate);
        List<CalendarFragment_TextItem> textItemList = convertOrganizerItemsToTextItemList(organizerItems);
        for (CalendarFragment_TextItem textItem : textItemList) {
            textItems.add(textItem);
        }

        String prefString = sharedPreferences.getString("pref.note.font.size", "");
        calendarFragmentItemsAdapter = new MultipleItemsAdapter(getContext(), textItems);

        float fontScale;
        // An empty font-size preference means scale 1; otherwise the stored text is parsed as the
        // scale factor.
        if (prefString.isEmpty() || prefString == null) {
            fontScale = 1f;
        } else {
            fontScale = Float.valueOf(prefString);
        }

        calendarFragmentItemsAdapter.setNoteFontSize(fontScale);

        // These lambdas read currentDate when clicked, so they open the day current at that
        // moment, not the day from setup.
        calendarFragmentItemsAdapter.setOnOrganizerItemClickListener(() -> openOrganizerActivity(currentDate));
        calendarFragmentItemsAdapter.setOnNoteItemClickListener(() -> openNoteActivity(currentDate));

        organizerItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        organizerItemsRecyclerView.setAdapter(calendarFragmentItemsAdapter);
    }

    private void openNoteActivity(DateTime dateTime) {
        Intent intent = new Intent(getActivity(), NoteActivity.class);
        intent.putExtra("extra.note.date.timestamp", dateTime.getMilliseconds(TimeZone.getDefault()));
        startActivity(intent);
    }

    private void openOrganizerActivity(DateTime dateTime) {
        Intent intent = new Intent(getActivity(), OrganizerActivity.class);
        intent.putExtra("arg.date", dateTime.getMilliseconds(TimeZone.getDefault()));
        startActivity(intent);
    }

    /**
     * Rebuilds the same item list as setupOrganizerData and pushes it into the existing adapter.
     * It therefore needs setupOrganizerData to have run first.
     */
    private void updateOrganizerDataForCurrentSelectedDay() {
        ArrayList<CalendarFragment_TextItem> textItems = new ArrayList<>();

        List<Note> notes = DatabaseHelper.getNoteDAO().queryForDate(currentDate);
        Note note = notes.size() == 0 ? new Note() : notes.get(0);
        CalendarFragment_TextItem noteItem = new CalendarFragment_TextItem();
        noteItem.setNoteText(note.getText());
        textItems.add(noteItem);

        CalendarFragment_TextItem holidayItem = new CalendarFragment_TextItem();
        String holidayName = holidaysProvider.getHolidayName(currentDate);
        if (holidayName != null) {
            holidayItem.setExtraHolidayText(holidayName);
            textItems.add(holidayItem);
        }

        List<OrganizerItem> organizerItems = organizerItemDao.getSortedForDay(currentDate);
        List<CalendarFragment_TextItem> textItemList = convertOrganizerItemsToTextItemList(organizerItems);
        for (CalendarFragment_TextItem textItem : textItemList) {
            textItems.add(textItem);
        }

        calendarFragmentItemsAdapter.setTextItems(textItems);
        calendarFragmentItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Copies each organizer item's text and time into a list item, keeping the input order.
     */
    private List<CalendarFragment_TextItem> convertOrganizerItemsToTextItemList(List<OrganizerItem> organizerItems) {
        List<CalendarFragment_TextItem> textItemList = new ArrayList<>();
        for (OrganizerItem organizerItem : organizerItems) {
            CalendarFragment_TextItem textItem = new CalendarFragment_TextItem();
            textItem.setOrganizerText(organizerItem.getText());
            textItem.setDateTime(organizerItem.getDateTime());
            textItemList.add(textItem);
        }
        return textItemList;
    }

    /**
     * The listener is kept in a field because SharedPreferences does not keep it alive. It reacts
     * to color keys, the shift system and the user or brigade day patterns. When the fragment is
     * attached it reloads at once; otherwise it sets INSTANCE_STATE_NEEDS_REDRAW for onResume.
     */
    private void registerPreferencesListener() {
        preferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // matches needs the whole key to fit, so color1 to color9 qualify but color10 does
                // not.
                String REGEX_COLOR = "color\\d";

                if (key.matches(REGEX_COLOR) || "pref.shift.system".equals(key) || "userShift.days".equals(key)
                        || "userShift.brigades.days".equals(key)) {
                    if (isAdded()) {
                        // A system chosen on this screen asks for what it still needs (prison start date).
                        if ("pref.shift.system".equals(key)) {
                            loadShiftSystem();
                        }
                        reloadCalendar();
                    } else {
                        sharedPreferences.edit().putBoolean(INSTANCE_STATE_NEEDS_REDRAW, true).apply();
                    }
                }
            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferencesListener);
    }

    /**
     * Highlights the tapped day, makes it current, reloads the organizer list and redraws.
     */
    private void dayClicked(DateTime dateTime) {
        CalendarCellViewManager.getInstance().updateCurrentSelectedDate(dateTime);
        currentDate = dateTime;
        updateOrganizerDataForCurrentSelectedDay();
        refreshCalendar();
    }

    /**
     * Redraws the calendar cells and asks the application to update its widget.
     */
    public void refreshCalendar() {
        caldroidFragment.refreshView();
        ShiftCalendarApplication.updateWidget();
    }

    /**
     * Removing duty makes the alarm controller recompute the next alarm; other actions leave
     * alarms alone here.
     */
    private void deleteDayAction(DateTime dateTime, DayAction.Action action) {
        DatabaseHelper.getDayActionDAO().deleteDayAction(dateTime, action, shiftSystem);
        if (action == DayAction.Action.SLUZBA) {
            Log.d("POWIADOMIENIA_BUG", "CalendarFragment.deleteDayAction");
            alarmController.setupNextAlarm();
        }
    }

    /**
     * Counts stored DZIEN_WYJAZDOWY rows in the range for the current shift system, one per row.
     */
    private int countDepartureDays(DateTime from, DateTime to) {
        int result = 0;
        List<DayAction> daysActions = DatabaseHelper.getDayActionDAO().getForInterval(from, to, shiftSystem);
        for (DayAction dayAction : daysActions) {
            if (dayAction.getAction() == DayAction.Action.DZIEN_WYJAZDOWY) {
                result += 1;
            }
        }
        return result;
    }

    /**
     * The value 0 means no shift length has been chosen; countOptionPressed then asks for it
     * before counting.
     */
    private int getPrisonServiceShiftTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return preferences.getInt("userShift.prisonService.minutesPerShift", 0);
    }

    /**
     * The prison systems PS_12H_24H_48H and PS_12H_36H_12H count vacation in hours; all others
     * count it in days.
     */
    private void countAndShowVacation() {
        boolean countHours = shiftSystem == ShiftSystem.PS_12H_24H_48H || shiftSystem == ShiftSystem.PS_12H_36H_12H;
        String message = "W podanym okresie wykorzystałeś ";
        message += countHours? vacationHelper.countHours(dateFrom, dateTo, shiftSystem) : vacationHelper.countDays(dateFrom, dateTo, shiftSystem);
        String title = "Wykorzastanie urlopu";
        message += countHours? " godzin urlopu" : " dni urlopu";
        showAlertDialog(title, message);
        AnswersWrapper.getInstance().logCustom("Policz: dni urlopu");
    }

    /**
     * Ends by having the alarm controller set up the next alarm from the stored data.
     */
    private void deleteAlarm(DateTime dateTime) {
        Calendar alarmTime = Calendar.getInstance();
        String alarmTimeString = LegacyTimePreferences.get(sharedPreferences, "work_alarm_time_pref", Constants.DEFAULT_WORK_ALARM_TIME);
        int alarmHour = TimePreference.parseHour(alarmTimeString);
        int alarmMinute = TimePreference.parseMinute(alarmTimeString);
        alarmTime.set(Calendar.HOUR_OF_DAY, alarmHour);
        alarmTime.set(Calendar.MINUTE, alarmMinute);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
        alarmTime.set(Calendar.MONTH, dateTime.getMonth() - 1);
        alarmTime.set(Calendar.YEAR, dateTime.getYear());
        alarmTime.set(Calendar.MILLISECOND, 0);
        Log.d("POWIADOMIENIA_BUG", "CalendarFragment.deleteAlarm");
        alarmController.setupNextAlarm();
    }

    /**
     * A null date or action shows an error toast instead of writing. Either way, the alarm
     * controller then recomputes the next alarm.
     */
    private void addDayAction(DateTime dateTime, DayAction.Action action) {
        if (action == DayAction.Action.SLUZBA) {
            Calendar alarmTime = Calendar.getInstance();
            String alarmTimeString = LegacyTimePreferences.get(sharedPreferences, "work_alarm_time_pref", Constants.DEFAULT_WORK_ALARM_TIME);
            int alarmHour = TimePreference.parseHour(alarmTimeString);
            int alarmMinute = TimePreference.parseMinute(alarmTimeString);
            alarmTime.set(Calendar.HOUR_OF_DAY, alarmHour);
            alarmTime.set(Calendar.MINUTE, alarmMinute);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
            alarmTime.set(Calendar.MONTH, dateTime.getMonth() - 1);
            alarmTime.set(Calendar.YEAR, dateTime.getYear());

            Calendar currentTime = Calendar.getInstance();
            currentTime.set(Calendar.HOUR_OF_DAY, 0);
            currentTime.set(Calendar.MINUTE, 0);
            currentTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);
        }
        if (dateTime == null || action == null) {
            Toast.makeText(getActivity(), "Błąd w dodawaniu alarmu", Toast.LENGTH_SHORT).show();
        } else {
            DatabaseHelper.getDayActionDAO().create(new DayAction(dateTime, action, shiftSystem));
        }
        Log.d("POWIADOMIENIA_BUG", "CalendarFragment.addDayAction");
        alarmController.setupNextAlarm();
    }

    /**
     * Repaints every cell and rereads the shift system. For any system but USER_DEFINED, the shift
     * creator's status is reset to OK unless it is in DATE.
     */
    private void reloadCalendar() {
        CalendarCellViewManager.getInstance().repaintAll();
        shiftSystem = ShiftSystem.getShiftSystemForValue(sharedPreferences.getString("pref.shift.system", "UNKNOWN"));
        if (shiftSystem != ShiftSystem.USER_DEFINED && UserShiftCreator.status != UserShiftCreator.Status.DATE) {
            UserShiftCreator.status = UserShiftCreator.Status.OK;
        }
        refreshCalendar();
    }

    /**
     * When auto backup is on and "prefs.changes" is set, the flag is cleared and an auto-save
     * backup is made as the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        if (AppPreferences.isAutoBackupEnabled(getActivity())) {
            if (sharedPreferences.getBoolean("prefs.changes", false)) {
                sharedPreferences.edit().putBoolean("prefs.changes", false).apply();
                BackupManager.createAutoSaveBackup(getActivity());
            }
        }
        super.onDestroy();
    }

    @Override
    public void showScreenLockedToast() {
        if (screenLockedToast == null) {
            screenLockedToast = Toast.makeText(getActivity(), R.string.screen_locked, Toast.LENGTH_SHORT);
            screenLockedToast.setGravity(Gravity.CENTER, 0, 0);
        }
        screenLockedToast.show();
    }

    /**
     * Records the day for the menu actions before opening the day menu.
     */
    private void dayLongPressed(DateTime dateTime) {
        dateLongPressed = dateTime;
        showContextMenuDialog(dateTime);
    }

    /**
     * The graphic button's action view may not exist yet. In that case a one-shot layout listener
     * on the decor view finds it by item id, attaches the long-click handler and removes itself.
     * The lock icon mirrors screenLocked.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calendar, menu);
        MenuItem lock = menu.findItem(R.id.lock);
        MenuItem graphic = menu.findItem(R.id.graphic);
        if (graphic != null) {
            View actionView = graphic.getActionView();
            if (actionView == null) {
                final int itemId = graphic.getItemId();
                getActivity().getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        View graphicView = v.getRootView().findViewById(itemId);
                        if (graphicView != null) {
                            graphicView.setOnLongClickListener(onLongClickListener);
                            v.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            } else {
                actionView.setOnLongClickListener(onLongClickListener);
            }
        }
        if (screenLocked) {
            lock.setIcon(R.drawable.ic_action_secure);
        } else {
            lock.setIcon(R.drawable.ic_action_not_secure);
        }
    }

    /**
     * A long press on the graphic button marks the URL as present and the button as long-clicked,
     * so graphic() opens the dialog to change the link instead of opening it.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            GraphicDialogFragment.isGraphicURLEmpty = false;
            GraphicDialogFragment.isGraphicButtonLongClicked = true;
            graphic();
            return true;
        }
    };

    private void loadPreferences() {
        loadScreenLock();
        loadShiftSystem();
    }

    /**
     * Reads the shift system, then asks for whatever the app variant still needs. PS_12H_24H_48H
     * needs a start date; PS_12H_36H_12H needs a start date and a shift time. UNKNOWN opens the
     * shift system dialog.
     */
    private void loadShiftSystem() {
        shiftSystem = ShiftSystem.getShiftSystemForValue(
                sharedPreferences.getString("pref.shift.system", ""));
        Log.d(TAG, "Loaded shift system: " + shiftSystem);
        if (AppVariantProviderKt.getVariant() == AppVariant.PRISON_APP) {
            long prisonServiceCalculationDate = sharedPreferences.getLong(PRISON_SERVICE_CALCULATION_DATE, 0);
            int shiftTimeFromPref = sharedPreferences.getInt(PRISON_SERVICE_SHIFT_TIME, ShiftTime.NOT_SET.getValue());
            ShiftTime prisonServiceShiftTime = ShiftTime.fromValue(shiftTimeFromPref);
            if (shiftSystem == ShiftSystem.PS_12H_24H_48H && prisonServiceCalculationDate == 0) {
                UserShiftCreator.getInstance(getActivity(), rxBus).createDaySelectionDialogForPrisonApp(this, shiftSystem.toString());
            } else if (shiftSystem == ShiftSystem.PS_12H_36H_12H && (prisonServiceCalculationDate == 0 || prisonServiceShiftTime == ShiftTime.NOT_SET)) {
                UserShiftCreator.getInstance(getActivity(), rxBus).createDayAndShiftSelectionDialogForPrisonApp(this, shiftSystem.toString());
            }
        } else if (AppVariantProviderKt.getVariant() == AppVariant.PGE_APP) {
            int brigadeId = sharedPreferences.getInt("pge_brigade_key", -1);

            // Brigade ids 0 to 3 are valid; a missing key reads -1, which opens the brigade
            // selection dialog.
            if (brigadeId < 0 || brigadeId > 3) {
                BrigadeSelectionDialog dlg = BrigadeSelectionDialog.newInstance(null);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                dlg.show(fragmentManager, "BrigadeSelectionDialog_tag");
            }
        }

        if (shiftSystem == ShiftSystem.UNKNOWN) {
            showShiftSystemSelectionDialog();
        }
    }

    private void loadScreenLock() {
        screenLocked = sharedPreferences.getBoolean(PREFERENCE_SCREEN_LOCK, false);
    }

    private void save() {
        new BackupDialogFragment().show(getActivity().getSupportFragmentManager(), "dialog.backup");
    }

    /**
     * The chosen option comes back through countOptionPressed.
     */
    private void count() {
        CountDialogFragment countDialogFragment = new CountDialogFragment();
        countDialogFragment.setTargetFragment(this, 1);
        countDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog_count");
    }

    /**
     * Copies a non-empty document URL from the graphic dialog into "documentURL". Without a stored
     * URL, or after a long press, it shows the dialog and resets the long-press flag; otherwise it
     * opens the stored URL.
     */
    private void graphic() {
        GraphicDialogFragment graphicDialogFragment = new GraphicDialogFragment();
        if (GraphicDialogFragment.documentURL != null) {
            if (!GraphicDialogFragment.documentURL.isEmpty()) {
                sharedPreferences.edit().putString("documentURL", GraphicDialogFragment.documentURL).apply();

            }
        }
        GraphicDialogFragment.isGraphicURLEmpty = sharedPreferences.getString("documentURL", "").isEmpty();
        if (GraphicDialogFragment.isGraphicURLEmpty || GraphicDialogFragment.isGraphicButtonLongClicked) {
            GraphicDialogFragment.isGraphicButtonLongClicked = false;
            graphicDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog_graphic");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sharedPreferences.getString("documentURL", "www.google.com")));
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The photo screen gets the month on screen, 1-based, with its year.
            case R.id.camera:
                Intent photoIntent = new Intent(getActivity(), PhotoOfScheduleActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("extra.month", currentMonth);
                extras.putInt("extra.year", currentYear);
                photoIntent.putExtras(extras);
                startActivity(photoIntent);
                return true;
            case R.id.count:
                count();
                return true;
            case R.id.graphic:
                graphic();
                return true;
            case R.id.save:
                save();
                return true;
            case R.id.share:
                share();
                return true;
            case R.id.lock:
                lockOrUnlockScreen();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips and persists the lock, then invalidates the menu so onCreateOptionsMenu redraws the
     * lock icon.
     */
    private void lockOrUnlockScreen() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        screenLocked = !screenLocked;
        editor.putBoolean(PREFERENCE_SCREEN_LOCK, screenLocked);
        editor.apply();
        AnswersWrapper.getInstance().logCustom("Blokada ekranu");
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The dialog shows the month as "month/year" without padding; for example, month 3 gives "3/"
     * followed by the year.
     */
    public void share() {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        String currentShiftSystemDate = currentMonth + "/" + currentYear;
        Bundle args = new Bundle();
        args.putString("share_dialog_fragment_date_arg", currentShiftSystemDate);
        shareDialogFragment.setArguments(args);
        shareDialogFragment.setTargetFragment(this, 1);
        shareDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog.share");
    }

    @OnClick({R.id.button_goto_date, R.id.calendar_fab_current_month})
    void buttonCurrentMonth() {
        DateTime now = DateTime.today(TimeZone.getDefault());
        currentDate = now;
        CalendarCellViewManager.getInstance().updateCurrentSelectedDate(now);
        currentDate = now;
        caldroidFragment.moveToDateTime(now);
        refreshCalendar();
        updateOrganizerDataForCurrentSelectedDay();
        AnswersWrapper.getInstance().logCustom("Nawigacja: aktualny miesiąc");
    }

    @OnClick(R.id.button_next)
    public void buttonNextMonth() {
        caldroidFragment.nextMonth();
        AnswersWrapper.getInstance().logCustom("Nawigacja: następny miesiąc");
    }

    @OnClick(R.id.button_previous)
    public void buttonPreviousMonth() {
        caldroidFragment.prevMonth();
        AnswersWrapper.getInstance().logCustom("Nawigacja: poprzedni miesiąc");
    }

    /**
     * First day of the month on screen, used as the default start for counting pickers.
     */
    private DateTime getFirstDayOfCurrentMonth() {
        return DateTime.forDateOnly(currentYear, currentMonth, 1);
    }

    @Override
    public void countOptionPressed(int countOptionId) {
        if (AppVariantProviderKt.getVariant() == AppVariant.PRISON_APP && getPrisonServiceShiftTime() == 0) {
            UserShiftCreator.getInstance(getActivity(), rxBus).createShiftLengthSelectionPicker(this);
        } else {
            if (AppVariantProviderKt.getVariant() == AppVariant.PGE_APP) {
                countOptionId = countOptionId + 1;
            }
            switch (countOptionId) {
                case 1:
                    startActivity(new Intent(getContext(), OvertimesActivity.class));
                    break;
                case 0:
                    NormatywDialogFragment normatywDialog = new NormatywDialogFragment(getContext(), selectedDate);
                    normatywDialog.show(getActivity().getSupportFragmentManager(), "normatyw_dialog");
                    break;
                case 2:
                    showDatePicker(R.string.duty_from, getFirstDayOfCurrentMonth(), DateSettings.DUTY_FROM);
                    break;
                case 3:
                    showDatePicker(R.string.departures_from, getFirstDayOfCurrentMonth(), DateSettings.DEPARTURE_FROM);
                    break;
                case 4:
                    showDatePicker(R.string.holidays_from, getFirstDayOfCurrentMonth(), DateSettings.VACATION_DAYS_FROM);
                    break;
            }
        }
    }

    /**
     * Shows a plain message dialog with the given title and text.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialogFragment alertDialog = new AlertDialogFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("arg.title", title);
        bundle.putString("arg.message", message);
        alertDialog.setArguments(bundle);
        alertDialog.show(getActivity().getSupportFragmentManager(), "dialog_alert_message");
    }

    /**
     * Opens the day menu with the day as milliseconds and the shift system's value; choices come
     * back through onSelectionMade.
     */
    private void showContextMenuDialog(DateTime dateTime) {
        DayMenuDialogFragment fragment = DayMenuDialogFragment.newInstance(dateTime.getMilliseconds(TimeZone.getDefault
                ()), shiftSystem.getValue());
        fragment.setTargetFragment(this, 1);
        fragment.show(getActivity().getSupportFragmentManager(), "fragment_edit_name");
    }

    @Override
    public void showDatePicker(int titleId, DateTime date, DateSettings dateSetting) {
        this.dateSetting = dateSetting;
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle(2);
        bundle.putLong("arg.date", date.getMilliseconds(TimeZone.getDefault()));
        bundle.putString("arg.title", getString(titleId));
        datePickerFragment.setArguments(bundle);
        datePickerFragment.setTargetFragment(this, 1);
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "fragment_date_picker");
    }

    /**
     * The picker gets the zero-based month, while onDateSet turns its result back into a 1-based
     * month under GOTO_DATE.
     */
    private void showMonthYearPicker() {
        this.dateSetting = DateSettings.GOTO_DATE;
        MonthYearPickerDialogFragment datePickerFragment = new MonthYearPickerDialogFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt("arg.month", currentMonth - 1);
        bundle.putInt("arg.year", currentYear);
        datePickerFragment.setArguments(bundle);
        datePickerFragment.setTargetFragment(this, 1);
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "fragment_month_year_picker");
    }

    private void showShiftSystemSelectionDialog() {
        UserShiftCreator.getInstance(getActivity(), rxBus).createShiftSelectionDialog();
    }

    @Override
    public void showTimePicker(int titleRes, TimeSetting timeSetting) {
        String title = getString(titleRes);
        this.timeSetting = timeSetting;
        int value = 0;

        List<DayHours> dayHours = DatabaseHelper.getDayHoursDAO().getDayHours(dateLongPressed, shiftSystem);

        if (dayHours.size() == 1) {
            if (timeSetting == TimeSetting.ODEBRALEM) {
                value = dayHours.get(0).getPaidMinutes();
            } else if (timeSetting == TimeSetting.ZAPRACOWALEM) {
                value = dayHours.get(0).getWorkMinutes();
            }
        }

        NumberPickerDialogFragment pickerFragment = new NumberPickerDialogFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("arg.title", title);
        bundle.putInt("arg.value", value);
        pickerFragment.setTargetFragment(this, 1);
        pickerFragment.setArguments(bundle);
        pickerFragment.show(getActivity().getSupportFragmentManager(), "fragment_time_picker");
    }

    /**
     * Creates the day's hours row when none exists, otherwise updates it, and stores the minutes
     * as paid minutes.
     */
    private void updateTakenHours(DateTime dateTime, int minutes) {
        DayHours dayHours = getDayHours(dateTime);
        boolean newDayHours = false;
        if (dayHours == null) {
            dayHours = new DayHours(dateTime, shiftSystem);
            newDayHours = true;
        }
        dayHours.setPaidMinutes(minutes);
        if (newDayHours) {
            DatabaseHelper.getDayHoursDAO().create(dayHours);
        } else {
            DatabaseHelper.getDayHoursDAO().update(dayHours);
        }
    }

    /**
     * Zeroes the paid minutes but keeps the row, so the day's work minutes remain.
     */
    private void deletePaidHours(DateTime dateTime) {
        DayHours dayHours = getDayHours(dateTime);
        if (dayHours != null) {
            dayHours.setPaidMinutes(0);
            DatabaseHelper.getDayHoursDAO().update(dayHours);
        }
    }

    /**
     * Zeroes the work minutes but keeps the row, so the day's paid minutes remain.
     */
    private void deleteWorkHours(DateTime dateTime) {
        DayHours dayHours = getDayHours(dateTime);
        if (dayHours != null) {
            dayHours.setWorkMinutes(0);
            DatabaseHelper.getDayHoursDAO().update(dayHours);
        }
    }

    @Override
    public void onNumberPicked(int number) {
        switch (timeSetting) {
            case ODEBRALEM:
                deleteDayActions(dateLongPressed,
                                 DayAction.Action.SLUZBA, DayAction.Action.DZIEN_WYJAZDOWY,
                                 DayAction.Action.DELEGACJA, DayAction.Action.SHIFT_1,
                                 DayAction.Action.SHIFT_2, DayAction.Action.NO_SHIFT);
                updateTakenHours(dateLongPressed, number);
                break;
            case ZAPRACOWALEM:
                deleteDayActions(dateLongPressed,
                                 DayAction.Action.SLUZBA, DayAction.Action.SLUZBA_WOLNA, DayAction.Action.DYZUR,
                                 DayAction.Action.DZIEN_WYJAZDOWY, DayAction.Action.DELEGACJA, DayAction.Action.SHIFT_1,
                                 DayAction.Action.SHIFT_2, DayAction.Action.NO_SHIFT);
                updateWorkHours(dateLongPressed, number);
                break;
            default:
                break;
        }
        refreshCalendar();
    }

    /**
     * Same create-or-update path as updateTakenHours, for work minutes.
     */
    private void updateWorkHours(DateTime dateTime, int minutes) {
        DayHours dayHours = getDayHours(dateTime);
        boolean newDayHours = false;
        if (dayHours == null) {
            dayHours = new DayHours(dateTime, shiftSystem);
            newDayHours = true;
        }
        dayHours.setWorkMinutes(minutes);
        if (newDayHours) {
            DatabaseHelper.getDayHoursDAO().create(dayHours);
        } else {
            DatabaseHelper.getDayHoursDAO().update(dayHours);
        }
    }

    /**
     * Returns the day's single hours row, or null when there is none; more than one row throws a
     * RuntimeException.
     */
    private DayHours getDayHours(DateTime dateTime) {
        DayHours result = null;
        List<DayHours> dayHoursList = DatabaseHelper.getDayHoursDAO().getDayHours(dateTime, shiftSystem);
        if (dayHoursList.size() > 1) {
            throw new RuntimeException("More records in database then expected.");
        } else if (dayHoursList.size() == 1) {
            result = dayHoursList.get(0);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here, before onViewCreated uses the injected collaborators.
        getAppComponent().inject(this);
    }

    @Override
    public void onDestroyView() {
        if (AppVariant.PGE_APP == AppVariantProviderKt.getVariant()) {
            BrigadeColorChanges.INSTANCE.removeListener(this);
        }
        refreshCalendarDisposable.dispose();
        unregisterReceiver();
        super.onDestroyView();
    }

    @OnClick(R.id.calendar_fab_new_organizer_item)
    public void fabClicked() {
        openOrganizer(true);
    }

    /**
     * The shift time is stored only when the label is exactly "SW ", including the trailing space.
     * The date picker that follows stores the shift start date.
     */
    @Override
    public void onDaySelected(int shiftTime, String shiftSystemLabel) {
        if (shiftSystemLabel.equals("SW ")) {
            sharedPreferences.edit().putInt(PRISON_SERVICE_SHIFT_TIME, shiftTime).apply();
        }
        // The picker result is handled under PRISON_SERVICE_SHIFT_DATE, which saves the start date
        // and reloads the calendar.
        showDatePicker(R.string.app_name, DateTime.now(TimeZone.getDefault()), DateSettings.PRISON_SERVICE_SHIFT_DATE);
    }

    @Override
    public void onShiftLengthSelected() {
        showDatePicker(R.string.duty_from, getFirstDayOfCurrentMonth(), DateSettings.DUTY_FROM);
    }

    @Override
    public void onExtraHolidayCreated() {
        refreshCalendar();
    }

    private void registerReceiver() {
        // Listens for date and time changes so the highlighted today cell can move; it is
        // registered with the activity, whose unregister call must match it.
        receiver = new DateChangedReceiver();
        ((DateChangedReceiver) receiver).setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDateChanged() {
        CalendarCellViewManager.getInstance().repaintCellsAfterChangingDate();
        refreshCalendar();
    }

    @Override
    public void onBrigadeColorChanged() {
        int[] colors = new int[4];
        colors[0] = sharedPreferences.getInt("color1", getContext().getResources().getColor(R.color.first_shift_default_color));
        colors[1] = sharedPreferences.getInt("color2", getContext().getResources().getColor(R.color.second_shift_default_color));
        colors[2] = sharedPreferences.getInt("color3", getContext().getResources().getColor(R.color.third_shift_default_color));
        colors[3] = sharedPreferences.getInt("color4", getContext().getResources().getColor(R.color.fourth_shift_default_color));


        for (int i = 0; i < colors.length; i++) {
            brigadeNames[i].setTextColor(colors[i]);
        }
    }
}

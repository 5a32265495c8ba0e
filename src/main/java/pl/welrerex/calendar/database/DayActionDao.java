/*
 * Wraps OrmLite's runtime-exception DAO for DayAction rows and adds queries keyed by day, action
 * and shift system. A date is stored and matched as the DateTime's milliseconds in the device's
 * default time zone, so every lookup must convert dates the same way. create, deleteDayAction and
 * deleteAllDayActions ask CalendarCellViewManager to repaint that day's cell; addAll and the bulk
 * deletes do not. SQLExceptions from builder-based deletes are printed and not rethrown.
 */
package pl.welrerex.calendar.database;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

public class DayActionDao {

    /**
     * date4j format pattern, used only in debug log messages.
     */
    private static final String DATE_FORMAT = "YYYY-MM-DD";
    private static final String TAG = "DayActionDao";
    /**
     * Comes from DatabaseHelper with the changes observer registered, so writes made here set the
     * preferences "changes" flag.
     */
    private RuntimeExceptionDao<DayAction, Integer> dayActionDao;

    public DayActionDao(RuntimeExceptionDao<DayAction, Integer> dayActionDao) {
        this.dayActionDao = dayActionDao;
    }


    /**
     * Each element becomes its own insert, and no cell is repainted here.
     */
    public void addAll(Set<DayAction> actionSet) {
        for (DayAction a: actionSet) {
            dayActionDao.create(a);
        }
    }


    /**
     * All three fields must match exactly; the result is true when at least one row has that date,
     * action and shift system.
     */
    public boolean checkIfDayActionExists(DateTime aDate, DayAction.Action aAction, ShiftSystem aShiftSystem) {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "checkIfDayActionExists() " + aDate.format(DATE_FORMAT));
        }
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("date", aDate.getMilliseconds(TimeZone.getDefault()));
        fieldValues.put("action", aAction);
        fieldValues.put("shift_system", aShiftSystem);
        List<DayAction> existingActions = dayActionDao.queryForFieldValues(fieldValues);

        return !(existingActions.isEmpty());
    }

    public void create(DayAction dayAction) {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "dayAction()");
        }
        dayActionDao.create(dayAction);
        // The repaint follows the insert, so the cell is drawn from data that already holds the
        // new row.
        CalendarCellViewManager.getInstance()
                .repaintCell(dayAction.getDate(), dayAction.getShiftSystem());
    }


    /**
     * Removes rows of every shift system and repaints nothing.
     */
    public void deleteAll() {
        DeleteBuilder<DayAction, Integer> deleteBuilder = dayActionDao.deleteBuilder();
        try {
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void deleteAllDayActions(DateTime aDate, ShiftSystem aShiftSystem) {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "deleteAllDayActions() " + aDate.format(DATE_FORMAT) + "shiftSystem:" + aShiftSystem);
        }
        // The repaint happens inside deleteDayActions, after the delete.
        deleteDayActions(aDate, aShiftSystem);
    }



    /**
     * Delete day action
     * @param aDate day
     * @param aAction action to delete
     * @param aShiftSystem shift system
     */
    public void deleteDayAction(DateTime aDate, DayAction.Action aAction, ShiftSystem aShiftSystem) {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "deleteDayAction() " + aDate.format(DATE_FORMAT) + " action: " + aAction + " shiftId: " + aShiftSystem);
        }
        // Deletes first, then repaints, so the cell no longer shows the removed action.
        deleteFromDatabase(aDate, aAction, aShiftSystem);

        CalendarCellViewManager.getInstance()
                .repaintCell(aDate, aShiftSystem);
    }


    private void deleteDayActions(DateTime aDate, ShiftSystem aShiftSystem) {
        DeleteBuilder<DayAction, Integer> deleteBuilder = dayActionDao.deleteBuilder();
        try {
            // Without an action condition, this removes every action of that day for the given
            // shift system.
            deleteBuilder.where().eq("date", aDate.getMilliseconds(TimeZone.getDefault()))
                    .and().eq("shift_system", aShiftSystem);
            dayActionDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        CalendarCellViewManager.getInstance()
                .repaintCell(aDate, aShiftSystem);
    }


    private void deleteFromDatabase(DateTime aDate, DayAction.Action aAction, ShiftSystem aShiftSystem) {
        DeleteBuilder<DayAction, Integer> deleteBuilder = dayActionDao.deleteBuilder();
        try {
            // The action condition removes only that action; other actions on the same day remain.
            deleteBuilder.where().eq("date", (aDate.getMilliseconds(TimeZone.getDefault())))
                    .and().eq("action", aAction)
                    .and().eq("shift_system", aShiftSystem);
            dayActionDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<DayAction> getAll(){
        if(ShiftCalendarApplication.isDebug()){
            Log.d(TAG,"getAll()");
        }
        // Returns rows from all shift systems.
        return dayActionDao.queryForAll();
    }

    public List<DayAction> getDayActions(DateTime date, ShiftSystem shiftSystem){
        if(ShiftCalendarApplication.isDebug()){
            Log.d(TAG,"getDayActionsForDate()");
        }
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("date", date.getMilliseconds(TimeZone.getDefault()));
        fieldValues.put("shift_system", shiftSystem);
        // Returns whole entities; getDayActionsForDate below runs the same query but keeps only
        // each row's Action, in the order the query returns them.
        return dayActionDao.queryForFieldValues(fieldValues);
    }

    public List<DayAction.Action> getDayActionsForDate(DateTime aDate, ShiftSystem aShiftSystem) {
        if(ShiftCalendarApplication.isDebug()){
        Log.d(TAG, "getDayActionsForDate() " + aDate.format(DATE_FORMAT));}
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("date", aDate.getMilliseconds(TimeZone.getDefault()));
        fieldValues.put("shift_system", aShiftSystem);
        List<DayAction> daysActions = dayActionDao.queryForFieldValues(fieldValues);

        List<DayAction.Action> actions = new ArrayList<>();
        for (DayAction a: daysActions) {
            actions.add(a.getAction());
        }
        return actions;
    }


    public List<DayAction> getForInterval(
            DateTime intervalFirstDate, DateTime intervalLastDate, ShiftSystem aShiftSystem)
    {
        // Start time for the debug-only timing log at the end.
        long timestampStart = System.currentTimeMillis();

        if(ShiftCalendarApplication.isDebug()){
        Log.d(TAG, "getForInterval() from" + intervalFirstDate.format(DATE_FORMAT) + "to: " +
                intervalLastDate.format(DATE_FORMAT) + "shiftSystem:" + aShiftSystem);}

        List<DayAction> resultList = new ArrayList<>();
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("shift_system", aShiftSystem);
        // Loads every row of the shift system and filters in memory, so the cost grows with the
        // table, not with the interval.
        List<DayAction> daysActions = dayActionDao.queryForFieldValues(fieldValues);
        List<DayAction> daysInRange = new ArrayList<>();
        for (DayAction a: daysActions) {
            // compareTo compares full date-time fields. A row on the first day whose time is
            // earlier than intervalFirstDate fails the lower bound but is still kept through
            // isSameDayAs. A row on the last day is kept only if it is not after intervalLastDate.
            if( (a.getDate().isSameDayAs(intervalFirstDate) ) ||
                ((a.getDate().compareTo(intervalFirstDate) >= 0
                    && (a.getDate().compareTo(intervalLastDate) <=0)))) {
                daysInRange.add(a);
            }
        }
        if(ShiftCalendarApplication.isDebug()){
        Log.d(TAG, "Execution time: " +
                (System.currentTimeMillis() - timestampStart) + " ms");}
        return daysInRange;
    }

    /**
     * Return DateTime with nearest duty day according to specified date.
     *
     * @param aStartingDate starting date from which next duty date is fetched.
     * @return nearest date
     */
    public DateTime getNearestDutyDay(DateTime aStartingDate, ShiftSystem aShiftSystem) {
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("shift_system", aShiftSystem);
        fieldValues.put("action", DayAction.Action.SLUZBA);
        // This matches only SLUZBA rows of the shift system. The loop then picks the smallest
        // non-negative gap in milliseconds. Example: with rows at start-1 day, start+2 days and
        // start+5 days, the gaps are negative, 2 days and 5 days, so start+2 is returned. A row on
        // the start day itself has gap 0 and wins. With no row on or after the start, the result
        // is null.
        List<DayAction> actions = dayActionDao.queryForFieldValuesArgs(fieldValues);
        // Long.MAX_VALUE means the first non-negative gap found always becomes the minimum.
        long minDiff = Long.MAX_VALUE;
        long diff;
        DateTime nearestDay = null;
        for (DayAction a : actions) {
            diff = a.getDate().getMilliseconds(TimeZone.getDefault()) - aStartingDate.getMilliseconds(TimeZone.getDefault());
            if(diff>=0 && diff<minDiff) {
                Log.d("action dao", "new min set");
                minDiff = diff;
                nearestDay = a.getDate();
            }

        }
        return nearestDay;
    }

    public DateTime getNearestFreeDay(DateTime aStartingDate, ShiftSystem aShiftSystem) {
        // Checks aStartingDate first, so it is returned unchanged if it has no SLUZBA row. Each
        // later day costs one query, so a run of n consecutive duty days costs n+1 queries. The
        // table holds finitely many rows, so some later day always lacks one and the loop ends.
        DateTime nearestDay = aStartingDate;
        do {
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("shift_system", aShiftSystem);
            fieldValues.put("action", DayAction.Action.SLUZBA);
            fieldValues.put("date", nearestDay.getMilliseconds(TimeZone.getDefault()));
            List<DayAction> actions = dayActionDao.queryForFieldValuesArgs(fieldValues);
            if(actions.isEmpty()){
                return nearestDay;
            }
            nearestDay = nearestDay.plusDays(1);



        } while(true);
    }

    /**
     * Removes every row of one shift system on all dates; DatabaseHelper's deleteBrigadesData and
     * deleteUserShiftData call this.
     */
    public void deleteConnectedWithShift(ShiftSystem aSystem) {
        DeleteBuilder<DayAction, Integer> deleteBuilder = dayActionDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("shift_system", aSystem);
            dayActionDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllInRange(DateTime aStart, DateTime aEnd) {
        long start = aStart.getMilliseconds(TimeZone.getDefault());
        long end = aEnd.getMilliseconds(TimeZone.getDefault());
        try {
            DeleteBuilder<DayAction, Integer> deleteBuilder = dayActionDao.deleteBuilder();
            // Both bounds are inclusive and the delete applies to all shift systems. Passing the
            // same DateTime for start and end removes only the rows whose stored value equals that
            // millisecond.
            deleteBuilder.where().ge("date", start).and().le("date", end);
            dayActionDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



}

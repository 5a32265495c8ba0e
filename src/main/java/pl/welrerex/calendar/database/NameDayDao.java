/*
 * Stores and reads NameDay rows through an ORMLite RuntimeExceptionDao. Rows are matched by their
 * date column, held as epoch milliseconds in the device's default time zone. Lookups and deletes
 * convert a date4j DateTime the same way and compare with equality, so a date only matches rows
 * stored with the identical instant. After a single insert or a delete, the affected calendar cell
 * is repainted through the CalendarCellViewManager singleton. Debug logging runs only when the
 * application reports debug mode.
 */
package pl.welrerex.calendar.database;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.model.NameDay;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

public class NameDayDao {

    private static final String TAG = "NameDayDao";
    /**
     * date4j pattern, used only to format dates in debug log lines.
     */
    private static final String DATE_FORMAT = "YYYY-MM-DD";


    private RuntimeExceptionDao<NameDay, Integer> nameDayDao;

    public NameDayDao(RuntimeExceptionDao<NameDay, Integer> nameDayDao) {
        this.nameDayDao = nameDayDao;
    }

    /**
     * Inserts one row per element. RuntimeExceptionDao throws an unchecked exception on a failed
     * insert, so rows created before the failure stay in the table.
     */
    public void addAll(Set<NameDay> nameDaySet) {
        for (NameDay item : nameDaySet) {
            nameDayDao.create(item);
        }
    }

    public boolean checkIfNameDayExists(DateTime date) {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "checkIfDayActionExists() " + date.format(DATE_FORMAT));
        }
        Map<String, Object> fields = new HashMap<>();
        // Equality on milliseconds: the same day at 00:00 and at 12:00 gives different values, and
        // a row stored with one will not match the other.
        fields.put("date", date.getMilliseconds(TimeZone.getDefault()));
        List<NameDay> nameDayList = nameDayDao.queryForFieldValues(fields);
        return !nameDayList.isEmpty();
    }


    public void create(NameDay nameDay) {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "dayAction()");
        }
        nameDayDao.create(nameDay);
        // Repaints only after the insert, so the cell redraw can read the new row.
        CalendarCellViewManager.getInstance().repaintCell(nameDay.getDate());
    }

    public void deleteAll() {
        DeleteBuilder<NameDay, Integer> deleteBuilder = nameDayDao.deleteBuilder();
        try {
            // With no where clause every NameDay row is deleted. An SQLException is only printed,
            // so the caller sees no failure.
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void deleteFromDatabase(DateTime date, String name) {
        DeleteBuilder<NameDay, Integer> deleteBuilder = nameDayDao.deleteBuilder();
        try {
            // Both the date and the name must match. Every row with that pair is removed, so
            // duplicates go together.
            deleteBuilder.where()
                         .eq("date", date.getMilliseconds(TimeZone.getDefault()))
                         .and()
                         .eq("name_day", name);
            nameDayDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void deleteNameDay(final DateTime date, String name) {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "deleteDayAction() " + date.format(DATE_FORMAT) + " name: " + name);
        }
        deleteFromDatabase(date, name);
        CalendarCellViewManager.getInstance().repaintCell(date);
    }

    public List<NameDay> getAll() {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "getAll()");
        }

        return nameDayDao.queryForAll();
    }

    public List<NameDay> getNameDays(DateTime date) {
        if (ShiftCalendarApplication.isDebug()) {
            Log.d(TAG, "getDayActionsForDate()");
        }

        Map<String, Object> fields = new HashMap<>();
        fields.put("date", date.getMilliseconds(TimeZone.getDefault()));
        return nameDayDao.queryForFieldValues(fields);
    }
}

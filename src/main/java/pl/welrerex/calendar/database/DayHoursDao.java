package pl.welrerex.calendar.database;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

/**
 * Wraps the ORMLite dao for DayHours rows. The date column holds epoch milliseconds in the default
 * time zone; a day is matched from its local midnight up to, but not including, the next one.
 */
public class DayHoursDao {

    private RuntimeExceptionDao<DayHours, Integer> dayHoursDao;

    public DayHoursDao(RuntimeExceptionDao<DayHours, Integer> dayHoursDao) {
        this.dayHoursDao = dayHoursDao;
    }

    private static long dayStart(DateTime date) {
        return DateTime.forDateOnly(date.getYear(), date.getMonth(), date.getDay())
                       .getMilliseconds(TimeZone.getDefault());
    }

    private static long nextDayStart(DateTime date) {
        return DateTime.forDateOnly(date.getYear(), date.getMonth(), date.getDay()).plusDays(1)
                       .getMilliseconds(TimeZone.getDefault());
    }

    /**
     * The insert comes before the repaint so the cell is redrawn with the new row.
     */
    public void create(DayHours dayHours) {
        dayHoursDao.create(dayHours);
        CalendarCellViewManager.getInstance().repaintCell(dayHours.getDate(), dayHours.getShiftSystem());
    }

    public void update(DayHours dayHours) {
        dayHoursDao.update(dayHours);
        CalendarCellViewManager.getInstance().repaintCell(dayHours.getDate(), dayHours.getShiftSystem());
    }

    public List<DayHours> getAll() {
        return dayHoursDao.queryForAll();
    }

    /**
     * Rows of this day and shift system; an empty list when there are none.
     */
    public List<DayHours> getDayHours(DateTime date, ShiftSystem shiftSystem) {
        try {
            return dayHoursDao.queryBuilder().where()
                              .ge(DayHours.FIELD_DATE, dayStart(date))
                              .and()
                              .lt(DayHours.FIELD_DATE, nextDayStart(date))
                              .and()
                              .eq(DayHours.FIELD_SHIFT_SYSTEM, shiftSystem)
                              .query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rows of this shift system from the first to the last day, both days included.
     */
    public List<DayHours> getForInterval(DateTime intervalFirstDate, DateTime intervalLastDate, ShiftSystem shiftSystem) {
        try {
            return dayHoursDao.queryBuilder().where()
                              .ge(DayHours.FIELD_DATE, dayStart(intervalFirstDate))
                              .and()
                              .lt(DayHours.FIELD_DATE, nextDayStart(intervalLastDate))
                              .and()
                              .eq(DayHours.FIELD_SHIFT_SYSTEM, shiftSystem)
                              .query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes the rows of every shift system from the first to the last day, both days included.
     * No cells are repainted.
     */
    public void deleteAllInRange(DateTime aStart, DateTime aEnd) {
        try {
            DeleteBuilder<DayHours, Integer> deleteBuilder = dayHoursDao.deleteBuilder();
            deleteBuilder.where().ge(DayHours.FIELD_DATE, dayStart(aStart))
                         .and().lt(DayHours.FIELD_DATE, nextDayStart(aEnd));
            dayHoursDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all rows of the given system regardless of date; no cells are repainted.
     */
    public void deleteConnectedWithShift(ShiftSystem shiftSystem) {
        try {
            DeleteBuilder<DayHours, Integer> deleteBuilder = dayHoursDao.deleteBuilder();
            deleteBuilder.where().eq(DayHours.FIELD_SHIFT_SYSTEM, shiftSystem);
            dayHoursDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        DeleteBuilder<DayHours, Integer> deleteBuilder = dayHoursDao.deleteBuilder();
        try {
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one row per element without a transaction; no cells are repainted.
     */
    public void addAll(Set<DayHours> dayHoursSet) {
        for (DayHours dayHours : dayHoursSet) {
            dayHoursDao.create(dayHours);
        }
    }
}

package pl.welrerex.calendar.database;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

/**
 * Wraps the ORMLite dao for the user's extra holidays. The date column holds epoch milliseconds in
 * the default time zone.
 */
public class ExtraHolidaysDao {

    private RuntimeExceptionDao<ExtraHolidays, Integer> extraHolidaysDao;

    public ExtraHolidaysDao(RuntimeExceptionDao<ExtraHolidays, Integer> extraHolidaysDao) {
        this.extraHolidaysDao = extraHolidaysDao;
    }

    /**
     * The insert comes before the repaint so the day's cell is redrawn as a holiday.
     */
    public void create(ExtraHolidays extraHoliday) {
        extraHolidaysDao.create(extraHoliday);
        CalendarCellViewManager.getInstance().repaintCell(DateTime.forInstant(extraHoliday.getDate(), TimeZone.getDefault()));
    }

    public void delete(ExtraHolidays extraHoliday) {
        extraHolidaysDao.delete(extraHoliday);
    }

    /**
     * The first extra holiday stored for the day that contains the given date (from its local
     * midnight up to, but not including, the next one), or null when there is none.
     */
    public ExtraHolidays getExtraHoliday(DateTime date) {
        DateTime dayStart = DateTime.forDateOnly(date.getYear(), date.getMonth(), date.getDay());
        try {
            return extraHolidaysDao.queryBuilder().where()
                                   .ge(ExtraHolidays.COLUMN_DATE, dayStart.getMilliseconds(TimeZone.getDefault()))
                                   .and()
                                   .lt(ExtraHolidays.COLUMN_DATE, dayStart.plusDays(1).getMilliseconds(TimeZone.getDefault()))
                                   .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<ExtraHolidays> getAll() {
        return extraHolidaysDao.queryForAll();
    }

    public void deleteAll() {
        DeleteBuilder<ExtraHolidays, Integer> deleteBuilder = extraHolidaysDao.deleteBuilder();
        try {
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one row per element without a transaction; no cells are repainted.
     */
    public void addAll(Set<ExtraHolidays> extraHolidays) {
        for (ExtraHolidays extraHoliday : extraHolidays) {
            extraHolidaysDao.create(extraHoliday);
        }
    }
}

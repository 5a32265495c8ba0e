/*
 * Wraps an ORMLite RuntimeExceptionDao for OrganizerItem rows, offering plain insert, update,
 * delete and lookup calls plus two time-based queries. One returns the items falling inside a
 * local calendar day, ordered by date. The other finds the earliest item whose notification date
 * is at or after a given moment. Both queries convert date4j DateTime values to epoch milliseconds
 * in the default time zone. On an SQLException they report it to Crashlytics and return an empty
 * list or null instead of throwing.
 */
package pl.welrerex.calendar.database;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import pl.welrerex.calendar.model.OrganizerItem;

public class OrganizerItemDao {

    /**
     * 5 × 60 × 1000 = 300,000 milliseconds.
     */
    private static final int FIVE_MINUTES_IN_MS = 5 * 60 * 1000;
    private RuntimeExceptionDao<OrganizerItem, Integer> organizerItemDao;

    public OrganizerItemDao(RuntimeExceptionDao<OrganizerItem, Integer> organizerItemDao) {
        this.organizerItemDao = organizerItemDao;
    }

    public void insert(OrganizerItem organizerItem) {
        organizerItemDao.create(organizerItem);
    }

    public void update(OrganizerItem organizerItem) {
        organizerItemDao.update(organizerItem);
    }

    public List<OrganizerItem> getSortedForDay(DateTime date) {
        // Drops the time of day, so 14:30 on a date and 00:00 on the same date give the same
        // window.
        DateTime dayStartDateTime = new DateTime(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0, 0);
        long dayStartMs = dayStartDateTime.getMilliseconds(TimeZone.getDefault());
        // Adding a calendar day before converting gives the next local midnight, even on 23- or
        // 25-hour days. With the lt bound the range is half-open, so an item at exactly the next
        // midnight belongs to the following day.
        long nextDayStartMs = dayStartDateTime.plusDays(1).getMilliseconds(TimeZone.getDefault());

        try {
            return organizerItemDao.queryBuilder()
                                   .orderBy("date", true)
                                   .where()
                                   .ge("date", dayStartMs)
                                   .and()
                                   .lt("date", nextDayStartMs)
                                   .query();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // A failed query yields an empty list, which looks the same to callers as a day with
            // no items.
            return Collections.emptyList();
        }
    }

    public void delete(OrganizerItem organizerItem) {
        organizerItemDao.delete(organizerItem);
    }

    public List<OrganizerItem> getAll() {
        return organizerItemDao.queryForAll();
    }

    public void deleteAll() {
        DeleteBuilder<OrganizerItem, Integer> deleteBuilder =
                organizerItemDao.deleteBuilder();
        try {
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    public OrganizerItem findNextOrganizerItemAfterNotificationDate(DateTime targetDate) {
        long targetDateInMilliseconds = targetDate.getMilliseconds(TimeZone.getDefault());
        try {
            // Ascending order combined with ge means queryForFirst yields the earliest item at or
            // after the target, including one exactly at it, and null when there is none.
            OrganizerItem organizerItemForNextNotification =
                    organizerItemDao.queryBuilder().orderBy("notification_date", true).where().ge(
                    "notification_date", targetDateInMilliseconds
            ).queryForFirst();

            if (organizerItemForNextNotification != null) {
                return organizerItemForNextNotification;
            } else {
                return null;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // A failed query also returns null, so callers cannot tell it apart from having no
            // upcoming item.
            return null;
        }
    }


    /**
     * ORMLite returns null when no row has this id.
     */
    public OrganizerItem findById(final int organizerItemId) {
        return organizerItemDao.queryForId(organizerItemId);
    }

    /**
     * Inserts one at a time; a failure part way leaves the earlier items stored.
     */
    public void addAll(Set<OrganizerItem> organizerItemSet) {
        for (OrganizerItem item : organizerItemSet) {
            organizerItemDao.create(item);
        }
    }
}

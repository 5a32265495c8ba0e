/*
 * Finds the single next alarm by merging two sources: the work schedule and the next organizer
 * item with a notification. For the work schedule, the nearest duty and free days of the current
 * shift system get the configured alarm times. Each source is skipped when its preference is off
 * and yields null when nothing is upcoming, so calculateNextAlarm returns null only when both are
 * empty. Snooze alarms skip this search and are just now plus an offset. All times use the
 * device's default time zone.
 */
package pl.welrerex.calendar.alarm;

import android.content.SharedPreferences;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import javax.inject.Inject;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.database.DayActionDao;
import pl.welrerex.calendar.database.OrganizerItemDao;
import pl.welrerex.calendar.di.scope.AppScope;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;

@AppScope
public class AlarmCalculator {
    private DayActionDao dayActionDao;
    private OrganizerItemDao organizerItemDao;
    private AppPreferences appPreferences;
    private SharedPreferences sharedPreferences;

    @Inject
    public AlarmCalculator(DayActionDao dayActionDao, OrganizerItemDao organizerItemDao, AppPreferences appPreferences, SharedPreferences sharedPreferences) {
        this.dayActionDao = dayActionDao;
        this.organizerItemDao = organizerItemDao;
        this.appPreferences = appPreferences;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Picks the earlier candidate, but the work alarm is returned only when it is strictly
     * earlier, so on an exact tie the organizer item wins: work 06:00 and organizer 06:00 give the
     * organizer alarm.
     */
    public Alarm calculateNextAlarm() {
        Alarm alarmFromWorkSchedule = getNextWorkScheduleAlarm();
        Alarm alarmFromOrganizerItem = getNextOrganizerItemAlarm();

        if (alarmFromWorkSchedule != null && alarmFromOrganizerItem != null) {
            if (!alarmFromWorkSchedule.getDateTime().lt(alarmFromOrganizerItem.getDateTime())) {
                return alarmFromOrganizerItem;
            } else {
                return alarmFromWorkSchedule;
            }
        } else if (alarmFromWorkSchedule != null) {
            return alarmFromWorkSchedule;
        } else if (alarmFromOrganizerItem != null) {
            return alarmFromOrganizerItem;
        } else {
            return null;
        }
    }

    /**
     * Returns null at once when both work alarm switches are off. Between the nearest duty and
     * free times, free is chosen only when strictly earlier, so equal times give a DUTY alarm.
     */
    private Alarm getNextWorkScheduleAlarm() {
        if (!appPreferences.isWorkAlarmEnabled() && !appPreferences.isFreeDayAlarmEnabled())
            return null;
        ShiftSystem currentlyChosenShiftSystem = appPreferences.getCurrentShiftSystem();
        DateTime nearestDutyDate = getNearestDutyAlarm(currentlyChosenShiftSystem);
        DateTime nearestFreeDate = getNearestFreeAlarm(currentlyChosenShiftSystem);

        if (nearestDutyDate == null && nearestFreeDate == null) {
            return null;
        } else if (nearestFreeDate != null && nearestDutyDate != null) {
            if (nearestFreeDate.lt(nearestDutyDate)) {
                return new Alarm(nearestFreeDate, AlarmType.FREE, -1);
            } else {
                return new Alarm(nearestDutyDate, AlarmType.DUTY, -1);
            }
        } else if (nearestDutyDate != null) {
            return new Alarm(nearestDutyDate, AlarmType.DUTY, -1);
        } else {
            return new Alarm(nearestFreeDate, AlarmType.FREE, -1);
        }
    }

    private DateTime getNearestDutyAlarm(ShiftSystem currentlyChosenShiftSystem) {
        if (appPreferences.isWorkAlarmEnabled()) {
            DateTime now = DateTime.today(TimeZone.getDefault());
            DateTime dutyAlarmTime = appPreferences.getDutyAlarmTime();
            if (!dutyAlarmTime.isInTheFuture(TimeZone.getDefault())) { // if setup alarm time already passed - jump to the next day
                now = now.plusDays(1);
            }
            // The search starts today, or tomorrow once the configured time is no longer in the
            // future, so today's duty day is skipped after its alarm moment; null means no duty
            // day was found.
            DateTime nearestDutyDay = dayActionDao.getNearestDutyDay(now, currentlyChosenShiftSystem);
            // Keeps only the year, month and day of the found day and takes hour and minute from
            // the setting, with seconds and nanoseconds zeroed: duty day D with a 05:45 setting
            // gives D at 05:45:00.
            if (nearestDutyDay != null) return new DateTime(nearestDutyDay.getYear(), nearestDutyDay.getMonth(), nearestDutyDay.getDay(), dutyAlarmTime.getHour(), dutyAlarmTime.getMinute(), 0, 0);
        }
        return null;
    }

    private Alarm getNextOrganizerItemAlarm() {
        // The organizer alarm switch counts as on when the preference has never been stored.
        boolean organizerAlarmEnabled = sharedPreferences.getBoolean("pref.organizer.alarm.turned.on", true);
        if (!organizerAlarmEnabled) return null;
        DateTime now = DateTime.now(TimeZone.getDefault());
        OrganizerItem organizerItem = organizerItemDao.findNextOrganizerItemAfterNotificationDate(now);

        // The item's notification instant becomes a local DateTime, and the Alarm carries the
        // item's id so it travels in the alarm intent.
        DateTime dateTime = organizerItem != null
                ? DateTime.forInstant(organizerItem.getNotificationDateTime(), TimeZone.getDefault())
                : null;

        return dateTime != null
                ? new Alarm(dateTime, AlarmType.ORGANIZER_ITEM, organizerItem.getId())
                : null;
    }

    private DateTime getNearestFreeAlarm(ShiftSystem currentlyChosenShiftSystem) {
        DateTime nearestDateTime = null;
        if (appPreferences.isFreeDayAlarmEnabled()) {
            DateTime now = DateTime.today(TimeZone.getDefault());
            DateTime freeAlarmTime = appPreferences.getFreeAlarmTime();
            if (!freeAlarmTime.isInTheFuture(TimeZone.getDefault())) { // if setup alarm time already passed - jump to the next day
                now = now.plusDays(1);
            }
            DateTime nearestFreeDay = dayActionDao.getNearestFreeDay(now, currentlyChosenShiftSystem);
            // Same construction as the duty case, using the free day's date and the free alarm's
            // hour and minute.
            if (nearestFreeDay != null) nearestDateTime = new DateTime(nearestFreeDay.getYear(), nearestFreeDay.getMonth(), nearestFreeDay.getDay(), freeAlarmTime.getHour(), freeAlarmTime.getMinute(), 0, 0);
        }

        return nearestDateTime;
    }

    /**
     * Ignores the schedule and organizer items: the alarm keeps the given type and fires the
     * per-type snooze duration after now, so 23:55 with 10 minutes gives 00:05 the next day.
     * DayOverflow only affects month or year arithmetic, which is zero here.
     */
    public Alarm calculateNextAlarmAfterSnoozeSelection(AlarmType alarmType) {
        // calculate new alarm time as 'now + snooze offset'
        DateTime now = DateTime.now(TimeZone.getDefault());
        int snoozeOffsetInMinutes = appPreferences.getAlarmSnoozeDuration(alarmType);
        DateTime dateTime = now.plus(0, 0, 0, 0, snoozeOffsetInMinutes, 0, 0, DateTime.DayOverflow.LastDay);

        return new Alarm(dateTime, alarmType, -1);
    }
}

/*
 * Immutable value saying when an alarm fires, what kind it is and which organizer item it belongs
 * to; AlarmCalculator builds these and AlarmController schedules them.
 */
package pl.welrerex.calendar.alarm;

import hirondelle.date4j.DateTime;

public class Alarm {
    private final DateTime dateTime;
    private final AlarmType type;
    /**
     * AlarmCalculator sets this to -1 for duty, free and snooze alarms, which have no organizer
     * item.
     */
    private final int organizerItemId;

    public Alarm(DateTime startDateTime, AlarmType type, int organizerItemId) {
        dateTime = startDateTime;
        this.type = type;
        this.organizerItemId = organizerItemId;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public AlarmType getType() {
        return type;
    }

    public int getOrganizerItemId() {
        return organizerItemId;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "dateTime=" + dateTime +
                ", type=" + type +
                ", organizerItemId=" + organizerItemId +
                '}';
    }
}

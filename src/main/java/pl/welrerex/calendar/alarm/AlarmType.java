package pl.welrerex.calendar.alarm;

/**
 * Source of an alarm: a duty day, a free day or an organizer item's reminder. AlarmController
 * sends the name to AlarmReceiver and the value itself to AlarmService.
 */
public enum AlarmType {
    DUTY,
    FREE,
    ORGANIZER_ITEM
}

package pl.welrerex.calendar.alarm;

/**
 * Action of a ringing alarm's notification button. The turn-off button carries no action, so
 * only snooze has a value.
 */
public enum NotificationActionType {
    SNOOZE
}

package pl.welrerex.calendar.event;

/**
 * Sent on the RxBus when stored data changed and the calendar must be redrawn.
 */
public class RefreshCalendarEvent {
}

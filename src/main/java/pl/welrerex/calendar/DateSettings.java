package pl.welrerex.calendar;

/**
 * Tells CalendarFragment.onDateSet what the date just picked is for. FROM values open the picker
 * for the matching TO value; NOT_SET means no picker was prepared.
 */
public enum DateSettings {
    NOT_SET,
    ILL_FROM,
    ILL_TO,
    VACATION_FROM,
    VACATION_TO,
    VACATION_DAYS_FROM,
    VACATION_DAYS_TO,
    DEPARTURE_FROM,
    DEPARTURE_TO,
    DUTY_FROM,
    DUTY_TO,
    DELEGATION_FROM,
    DELEGATION_TO,
    CLEAR_FROM,
    CLEAR_TO,
    GOTO_DATE,
    PRISON_SERVICE_SHIFT_DATE
}

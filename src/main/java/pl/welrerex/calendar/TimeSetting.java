package pl.welrerex.calendar;

/**
 * Tells CalendarFragment.onNumberPicked which minutes of the day were picked: ODEBRALEM the paid
 * (taken) minutes, ZAPRACOWALEM the worked additional minutes.
 */
public enum TimeSetting {
    ODEBRALEM,
    ZAPRACOWALEM
}

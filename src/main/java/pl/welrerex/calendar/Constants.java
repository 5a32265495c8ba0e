package pl.welrerex.calendar;

public final class Constants {

    /**
     * The work-day alarm time used while none is stored, the same default as AppPreferences.
     */
    public static final String DEFAULT_WORK_ALARM_TIME = "07:00";

    private Constants() {
    }
}

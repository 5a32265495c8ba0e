package pl.welrerex.calendar.holidays;

/**
 * Told by ExtraHolidayDialog after it has stored a new extra holiday.
 */
public interface ExtraHolidayListener {

    void onExtraHolidayCreated();
}

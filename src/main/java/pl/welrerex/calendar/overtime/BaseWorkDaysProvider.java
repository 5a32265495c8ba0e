package pl.welrerex.calendar.overtime;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.TimeZone;

import javax.inject.Inject;

import pl.welrerex.calendar.holidays.HolidaysProvider;

/**
 * Counts the working days of a period, the base of the monthly norm (8 hours per working day).
 */
public class BaseWorkDaysProvider {

    private final HolidaysProvider holidaysProvider;

    @Inject
    public BaseWorkDaysProvider(HolidaysProvider holidaysProvider) {
        this.holidaysProvider = holidaysProvider;
    }

    /**
     * Returns the number of days from the day of fromMillis to the day of toMillis, both included,
     * that are Monday to Friday and not holidays (public or the user's extra ones). The instants
     * are read in the default time zone.
     */
    public int provideWorkDays(long fromMillis, long toMillis) {
        DateTime day = toDate(fromMillis);
        DateTime lastDay = toDate(toMillis);
        int workingDays = 0;
        while (day.compareTo(lastDay) <= 0) {
            // date4j numbers weekdays from 1 = Sunday to 7 = Saturday.
            int weekDay = day.getWeekDay();
            if (weekDay != Calendar.SUNDAY && weekDay != Calendar.SATURDAY && !holidaysProvider.isHoliday(day)) {
                workingDays++;
            }
            day = day.plusDays(1);
        }
        return workingDays;
    }

    private static DateTime toDate(long millis) {
        DateTime dateTime = DateTime.forInstant(millis, TimeZone.getDefault());
        return DateTime.forDateOnly(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
    }
}

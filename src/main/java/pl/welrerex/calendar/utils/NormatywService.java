/*
 * Computes a period's standard working hours by counting work days through BaseWorkDaysProvider,
 * which is backed by HolidaysProvider, and allowing 8 hours per day. The service is a singleton
 * built on the first getService call, so the context passed to any later call is ignored.
 */
package pl.welrerex.calendar.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import pl.welrerex.calendar.holidays.HolidaysProvider;
import pl.welrerex.calendar.overtime.BaseWorkDaysProvider;

public class NormatywService {

    public static NormatywService service;
    private BaseWorkDaysProvider baseWorkDaysProvider;

    public static NormatywService getService(Context context) {
        if (service == null) {
            service = new NormatywService(context);
        }
        return service;
    }

    private NormatywService(Context context) {
        this.baseWorkDaysProvider = new BaseWorkDaysProvider(new HolidaysProvider(context));
    }

    public int getBaseWorkHoursFromDatePeriod(Date firstDay, Date lastDay) {
        long firstDayMillis = firstDay.getTime();
        long lastDayMillis = lastDay.getTime();
        int days = baseWorkDaysProvider.provideWorkDays(firstDayMillis, lastDayMillis);
        // The minutes round-trip comes to exactly days * 8; for example, 21 work days give 21 *
        // 480 = 10080 minutes, and 10080 / 60 = 168 hours.
        return (days * 8 * 60) / 60;
    }

    /**
     * month goes straight into Calendar.MONTH, so it is zero-based (0 is January).
     */
    public int getNormatywForMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets the time fields, so both dates fall at local midnight and the period
        // spans whole days.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, 1);
        Date firstDayOfMonth = calendar.getTime();
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDayOfMonth = calendar.getTime();
        return getBaseWorkHoursFromDatePeriod(firstDayOfMonth, lastDayOfMonth);
    }
}

package pl.welrerex.calendar.holidays;

import android.content.Context;

import hirondelle.date4j.DateTime;

import javax.inject.Inject;

import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.di.scope.AppScope;
import pl.welrerex.calendar.model.ExtraHolidays;

/**
 * Names the Polish public holidays of any year, the fixed ones and those that move with Easter,
 * and the extra holidays the user stored. Only year, month and day of a date are used.
 */
@AppScope
public class HolidaysProvider {

    @Inject
    public HolidaysProvider(Context context) {
        // The holidays are computed, and the user's extra holidays come from DatabaseHelper, so
        // the context is not needed here.
    }

    /**
     * The public holiday's name, else the name of the user's extra holiday on that day, else null.
     */
    public String getHolidayName(DateTime date) {
        String name = getPublicHolidayName(date.getYear(), date.getMonth(), date.getDay());
        if (name != null) {
            return name;
        }
        ExtraHolidays extraHoliday = DatabaseHelper.getExtraHolidaysDao().getExtraHoliday(date);
        return extraHoliday != null ? extraHoliday.getName() : null;
    }

    public boolean isHoliday(DateTime date) {
        return getHolidayName(date) != null;
    }

    private static String getPublicHolidayName(int year, int month, int day) {
        switch (month * 100 + day) {
            case 101:
                return "Nowy Rok";
            case 106:
                // A public holiday again since 2011.
                return year >= 2011 ? "Święto Trzech Króli" : null;
            case 501:
                return "Święto Pracy";
            case 503:
                return "Święto Konstytucji 3 Maja";
            case 815:
                return "Wniebowzięcie Najświętszej Maryi Panny";
            case 1101:
                return "Wszystkich Świętych";
            case 1111:
                return "Narodowe Święto Niepodległości";
            case 1224:
                // A public holiday since 2025.
                return year >= 2025 ? "Wigilia Bożego Narodzenia" : null;
            case 1225:
                return "Boże Narodzenie";
            case 1226:
                return "Drugi dzień Bożego Narodzenia";
            default:
                break;
        }
        int daysAfterEaster = getEasterSunday(year).numDaysFrom(DateTime.forDateOnly(year, month, day));
        switch (daysAfterEaster) {
            case 0:
                return "Wielkanoc";
            case 1:
                return "Poniedziałek Wielkanocny";
            case 49:
                return "Zielone Świątki";
            case 60:
                return "Boże Ciało";
            default:
                return null;
        }
    }

    /**
     * Easter Sunday of the Gregorian calendar (the anonymous Gregorian algorithm of Meeus, Jones
     * and Butcher); for example 31 March 2024 and 20 April 2025.
     */
    static DateTime getEasterSunday(int year) {
        int a = year % 19;
        int b = year / 100;
        int c = year % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31;
        int day = ((h + l - 7 * m + 114) % 31) + 1;
        return DateTime.forDateOnly(year, month, day);
    }
}

/*
 * Builds the short shift label shown for a day under the user's shift system. Pattern-based
 * systems parse each stored pattern and join the names it yields, while the fixed 24h and 12h
 * rotations index a repeating sequence by the day's distance from a fixed reference date. An empty
 * string means no shift.
 */
package pl.welrerex.calendar.utils.backgroundutils;

import android.content.Context;
import android.preference.PreferenceManager;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.TimeZone;

import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.ShiftStringManager;
import pl.welrerex.calendar.utils.UserShiftCreator;

public class ShiftService {

    public static String getShift(Context context, DateTime day) {
        ShiftSystem shiftSystem = UserShiftCreator.getShiftSystem(context);
        String shift = "";
        DateTime firstDayOfYear = DateTime.forDateOnly(2013, 1, 1);
        // The reference date itself gives |0 + 1| = 1, the day before it |1 + 1| = 2, and two days
        // after it |-2 + 1| = 1, which THREE_24H maps to ZM III.
        int daysFromFDOY = Math.abs(day.numDaysFrom(firstDayOfYear) + 1);
        int currentHour = DateTime.now(TimeZone.getDefault()).getHour();
        // This comes from the current clock, not from day, so FOUR_12H labels for every date
        // switch at 20:00 device time.
        boolean morning = (currentHour < 20);
        
        // Any system not listed here, such as the prison systems, returns the empty string.
        switch (shiftSystem) {
            case BRIGADES:
            case USER_DEFINED:
                String shiftsString = PreferenceManager.getDefaultSharedPreferences(context).getString(
                        shiftSystem.getPreferenesPath(), "");
                if (shiftsString.isEmpty()) {
                    break;
                }
                // Patterns are separated by semicolons; each may add one label, joined with
                // commas, giving e.g. "ZM I, III".
                String[] shifts = shiftsString.split(";");
                String shiftLabels = "";
                for (String singleShift : shifts) {
                    ShiftStringManager ssm = new ShiftStringManager(singleShift);
                    // Free-weekend patterns are skipped on Saturday and Sunday before getShiftName
                    // is consulted.
                    if (ssm.getAreWeekendsFree()
                            && (day.getWeekDay() == Calendar.SUNDAY || day.getWeekDay() == Calendar.SATURDAY)) {
                        continue;
                    }
                    ShiftName shiftName = ShiftName.getShiftName(day, ssm);
                    // Ordinal 3 is NO_SHIFT, so only real shifts are listed.
                    if (shiftName.ordinal() < 3) {
                        if (!shiftLabels.isEmpty()) shiftLabels += ", ";
                        shiftLabels += shiftName.getText();
                    }
                }
                if (!shiftLabels.equals("")) shift = "ZM " + shiftLabels;
                break;
            case THREE_24H:
                switch (daysFromFDOY % 3) {
                    case 1:
                        shift = "ZM III";
                        break;
                    case 2:
                        shift = "ZM I";
                        break;
                    case 0:
                        shift = "ZM II";
                        break;
                }
                break;
            case FOUR_24H:
                switch (daysFromFDOY % 4) {
                    case 1:
                        shift = "ZM IV";
                        break;
                    case 2:
                        shift = "ZM II";
                        break;
                    case 3:
                        shift = "ZM III";
                        break;
                    case 0:
                        shift = "ZM I";
                        break;
                }
                break;
            case FOUR_12H:
                switch (daysFromFDOY % 4) {
                    case 0:
                        if (morning) shift = "ZM I"; else shift = "ZM II";
                        break;
                    case 1:
                        if (morning) shift = "ZM III"; else shift = "ZM I";
                        break;
                    case 2:
                        if (morning) shift = "ZM IV"; else shift = "ZM III";
                        break;
                    case 3:
                        if (morning) shift = "ZM II"; else shift = "ZM IV";
                        break;
                }
                break;
        }
        return shift;
    }
}

package pl.welrerex.calendar;

import android.content.Context;

import hirondelle.date4j.DateTime;

import java.util.List;

import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.backgroundutils.ShiftService;

/**
 * Builds the SMS text of one month's schedule: a header line, then one line per day that has a
 * shift name or a marked action, e.g. "5: ZM II SŁ".
 */
public class SmsShareTextProvider {

    private final Context context;

    public SmsShareTextProvider(Context context) {
        this.context = context;
    }

    /**
     * The month is 1–12. Shift names come from ShiftService, which reads the stored shift system;
     * the day actions are those of the given system.
     */
    public String generateText(int year, int month, ShiftSystem shiftSystem) {
        DateTime firstDay = DateTime.forDateOnly(year, month, 1);
        DateTime lastDay = DateTime.forDateOnly(year, month, firstDay.getNumDaysInMonth());
        List<DayAction> dayActions = DatabaseHelper.getDayActionDAO().getForInterval(firstDay, lastDay, shiftSystem);

        StringBuilder text = new StringBuilder(context.getString(R.string.sms_schedule_header, month, year));
        for (int day = 1; day <= firstDay.getNumDaysInMonth(); day++) {
            DateTime date = DateTime.forDateOnly(year, month, day);
            StringBuilder line = new StringBuilder(ShiftService.getShift(context, date));
            for (DayAction dayAction : dayActions) {
                if (dayAction.getDate().isSameDayAs(date)) {
                    String shortcut = dayAction.getAction().getShortcut(context).trim();
                    if (!shortcut.isEmpty()) {
                        if (line.length() > 0) {
                            line.append(' ');
                        }
                        line.append(shortcut);
                    }
                }
            }
            if (line.length() > 0) {
                text.append('\n').append(day).append(": ").append(line);
            }
        }
        return text.toString();
    }
}

/*
 * Colours one calendar day cell for the prison-service shift systems, once through RemoteViews
 * addressed by view id and once on inflated views. Both methods read the same two preferences, the
 * calculation date in milliseconds and the shift time, and the weekend flag from
 * ShiftBackground.isWeekend. They then either fill the whole cell with the fourth colour or reveal
 * the left and right halves with a pair of colours. Neither method hides a half or clears a
 * colour, so a branch that sets nothing leaves the views as they were before the call.
 */
package pl.welrerex.calendar.utils.backgroundutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.TimeZone;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftTime;
import pl.welrerex.calendar.model.ShiftSystem;

public class PrisonService {

    /**
     * Widget variant: every change is queued on remoteViews as a setInt call by view id, and the
     * colours arrive ready-made from the caller.
     */
    public static void handlePrisonServiceRemoteColors(Context context, SharedPreferences prefs, RemoteViews remoteViews,
            ShiftSystem system, Colors colors, DateTime day) {
        // Zero is the stored default and counts as no calculation date; both rotating systems
        // below stop without colouring when they see it.
        long time = prefs.getLong("prison_service_calculation_date_arg", 0);
        ShiftTime shiftTime = ShiftTime.fromValue(prefs.getInt("prison_service_shift_time_arg", ShiftTime.NOT_SET.getValue()));
        boolean isWeekend = ShiftBackground.isWeekend(context, day, prefs);

        switch (system) {
            case PS_FIVE_8H:
                // PS_FIVE_8H needs no stored date: Saturday and Sunday fill the whole cell, other
                // days split into first and fourth colour, and isWeekend still picks the colour
                // variant from the distinguish-weekend preference.
                int weekDay = day.getWeekDay();
                if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
                    remoteViews.setInt(R.id.background_all, "setBackgroundColor",
                            colors.getFourth(isWeekend));
                } else {
                    remoteViews.setInt(R.id.background_left, "setVisibility", View.VISIBLE);
                    remoteViews.setInt(R.id.background_right, "setVisibility", View.VISIBLE);
                    remoteViews.setInt(R.id.background_left, "setBackgroundColor",
                            colors.getFirst(isWeekend));
                    remoteViews.setInt(R.id.background_right, "setBackgroundColor",
                            colors.getFourth(isWeekend));
                }
                break;
            case PS_12H_36H_12H:
                // The 12/36 rotation needs both the date and a shift time.
                if (time == 0 || shiftTime == ShiftTime.NOT_SET) {
                    break;
                }
                // The instant becomes a date in the device's default time zone, so the same stored
                // value can land on another day after a zone change.
                DateTime prisonServiceCalculationDate = DateTime.forInstant(time, TimeZone.getDefault());
                // date4j numDaysFrom counts the days from day to the calculation date, so days is
                // positive when day lies before it and zero on the date itself.
                int days = day.numDaysFrom(prisonServiceCalculationDate);
                // Since 40000 is even, count is just the parity of days: days = 3 gives 39997 % 2
                // = 1, shown whole, and days = -4 gives 4 % 2 = 0, split in halves; the
                // calculation date itself is split.
                int count = Math.abs(days > 0 ? 40000 - days : days) % 2;
                if (count == 0) {
                    remoteViews.setInt(R.id.background_left, "setVisibility", View.VISIBLE);
                    remoteViews.setInt(R.id.background_right, "setVisibility", View.VISIBLE);
                    // Morning puts the first colour on the left, evening puts the second on the
                    // right; any other value leaves both halves visible without setting their
                    // colours.
                    if (shiftTime == ShiftTime.MORNING) {
                        remoteViews.setInt(R.id.background_left, "setBackgroundColor",
                                colors.getFirst(isWeekend));
                        remoteViews.setInt(R.id.background_right, "setBackgroundColor",
                                colors.getFourth(isWeekend));
                    } else if (shiftTime == ShiftTime.EVENING) {
                        remoteViews.setInt(R.id.background_left, "setBackgroundColor",
                                colors.getFourth(isWeekend));
                        remoteViews.setInt(R.id.background_right, "setBackgroundColor",
                                colors.getSecond(isWeekend));
                    }
                } else {
                    remoteViews.setInt(R.id.background_all, "setBackgroundColor",
                            colors.getFourth(isWeekend));
                }
                break;
            case PS_12H_24H_48H:
                // Only the date is checked here; the shift time plays no part in this rotation.
                if (time == 0) {
                    break;
                }
                DateTime calculationDate24 = DateTime.forInstant(time, TimeZone.getDefault());
                int days24 = day.numDaysFrom(calculationDate24);
                // Because 40000 is a multiple of 4, the remainder runs 0, 1, 2, 3 in date order on
                // both sides of the calculation date: one day before it gives 39999 % 4 = 3, one
                // day after gives 1. Remainder 0 shows first and fourth, 1 shows fourth and
                // second, 2 and 3 fill the cell with fourth.
                int count24 = Math.abs(days24 > 0 ? 40000 - days24 : days24) % 4;
                if (count24 == 0) {
                    remoteViews.setInt(R.id.background_left, "setVisibility", View.VISIBLE);
                    remoteViews.setInt(R.id.background_right, "setVisibility", View.VISIBLE);
                    remoteViews.setInt(R.id.background_left, "setBackgroundColor",
                            colors.getFirst(isWeekend));
                    remoteViews.setInt(R.id.background_right, "setBackgroundColor",
                            colors.getFourth(isWeekend));
                } else if (count24 == 1) {
                    remoteViews.setInt(R.id.background_left, "setVisibility", View.VISIBLE);
                    remoteViews.setInt(R.id.background_right, "setVisibility", View.VISIBLE);
                    remoteViews.setInt(R.id.background_left, "setBackgroundColor",
                            colors.getFourth(isWeekend));
                    remoteViews.setInt(R.id.background_right, "setBackgroundColor",
                            colors.getSecond(isWeekend));
                } else {
                    remoteViews.setInt(R.id.background_all, "setBackgroundColor",
                            colors.getFourth(isWeekend));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same colouring as handlePrisonServiceRemoteColors but on inflated views, plus USER_DEFINED.
     * The parameter userDefinedShiftColor is only passed on to that case.
     */
    public static void handlePrisonServiceShiftsColors(Context context, DateTime day, View backgroundAll,
            View backgroundLeft, View backgroundRight, View backgroundMiddle,
            SharedPreferences prefs, ShiftSystem system, int userDefinedShiftColor) {
        // Unlike the widget method, this one builds its own colours from preferences and
        // resources.
        Resources resources = context.getResources();
        Colors colors = Colors.getColorIds(prefs, resources);
        // Same keys and defaults as the widget method, so both render a given day alike for the
        // three prison systems.
        long time = prefs.getLong("prison_service_calculation_date_arg", 0);
        ShiftTime shiftTime = ShiftTime.fromValue(prefs.getInt("prison_service_shift_time_arg", ShiftTime.NOT_SET.getValue()));
        boolean isWeekend = ShiftBackground.isWeekend(context, day, prefs);

        switch (system) {
            case PS_FIVE_8H:
                int weekDay = day.getWeekDay();
                if (weekDay == Calendar.SUNDAY || weekDay == Calendar.SATURDAY) {
                    backgroundAll.setBackgroundColor(colors.getFourth(isWeekend));
                } else {
                    backgroundLeft.setVisibility(View.VISIBLE);
                    backgroundRight.setVisibility(View.VISIBLE);
                    backgroundLeft.setBackgroundColor(colors.getFirst(isWeekend));
                    backgroundRight.setBackgroundColor(colors.getFourth(isWeekend));
                }
                break;
            case PS_12H_36H_12H:
                if (time == 0 || shiftTime == ShiftTime.NOT_SET) {
                    break;
                }
                DateTime prisonServiceCalculationDate = DateTime.forInstant(time, TimeZone.getDefault());
                int days = day.numDaysFrom(prisonServiceCalculationDate);
                // Same parity rule as the widget method: count is 0 on the calculation date and on
                // every second day from it.
                int count = Math.abs(days > 0 ? 40000 - days : days) % 2;
                if (count == 0) {
                    backgroundLeft.setVisibility(View.VISIBLE);
                    backgroundRight.setVisibility(View.VISIBLE);
                    if (shiftTime == ShiftTime.MORNING) {
                        backgroundLeft.setBackgroundColor(colors.getFirst(isWeekend));
                        backgroundRight.setBackgroundColor(colors.getFourth(isWeekend));
                    } else if (shiftTime == ShiftTime.EVENING) {
                        backgroundLeft.setBackgroundColor(colors.getFourth(isWeekend));
                        backgroundRight.setBackgroundColor(colors.getSecond(isWeekend));
                    }
                } else {
                    backgroundAll.setBackgroundColor(colors.getFourth(isWeekend));
                }
                break;
            case PS_12H_24H_48H:
                if (time == 0) {
                    break;
                }
                DateTime calculationDate24 = DateTime.forInstant(time, TimeZone.getDefault());
                int days24 = day.numDaysFrom(calculationDate24);
                int count24 = Math.abs(days24 > 0 ? 40000 - days24 : days24) % 4;
                if (count24 == 0) {
                    backgroundLeft.setVisibility(View.VISIBLE);
                    backgroundRight.setVisibility(View.VISIBLE);
                    backgroundLeft.setBackgroundColor(colors.getFirst(isWeekend));
                    backgroundRight.setBackgroundColor(colors.getFourth(isWeekend));
                } else if (count24 == 1) {
                    backgroundLeft.setVisibility(View.VISIBLE);
                    backgroundRight.setVisibility(View.VISIBLE);
                    backgroundLeft.setBackgroundColor(colors.getFourth(isWeekend));
                    backgroundRight.setBackgroundColor(colors.getSecond(isWeekend));
                } else {
                    backgroundAll.setBackgroundColor(colors.getFourth(isWeekend));
                }
                break;
            // Only this method handles USER_DEFINED; in the widget method it reaches default and
            // the cell is left untouched. The colours and weekend flag computed above are handed
            // over.
            case USER_DEFINED:
                Colors.setColorsForUserDefinedShifts(day, backgroundAll, backgroundLeft, backgroundRight, backgroundMiddle,
                        prefs, system, userDefinedShiftColor, colors, isWeekend);
                break;
            default:
                break;
        }

    }
}

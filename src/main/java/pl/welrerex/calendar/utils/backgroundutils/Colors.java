/*
 * Holds the four shift colors read from preferences and returns each one either unchanged or
 * darkened for weekend days. calculateWeekendColor scales red, green and blue by 0.8 and keeps
 * alpha; the getters and the user-defined painter both go through it.
 * setColorsForUserDefinedShifts paints backgrounds from a semicolon-separated preference string.
 * In that string, ShiftStringManager supplies each entry's color, and ShiftName picks the view it
 * fills.
 */
package pl.welrerex.calendar.utils.backgroundutils;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hirondelle.date4j.DateTime;

import java.util.Calendar;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.ShiftStringManager;

public class Colors {
    /**
     * Packed ARGB color values, as stored in prefs or resolved by Resources.getColor.
     */
    private int first, second, third,fourth;
    /**
     * Applied to each RGB channel on weekends; the int cast afterwards truncates, so 0.8 of 255
     * becomes 204.
     */
    private static final float WEEKEND_DAYS_DARK_COEFFICIENT = 0.8f;


    public Colors(int first, int second, int third, int fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Each getter darkens on demand and leaves the stored field unchanged, so one instance serves
     * both weekdays and weekends.
     */
    public int getFirst(boolean isWeekend) {
        return isWeekend ? calculateWeekendColor(first) : first;
    }

    public int getSecond(boolean isWeekend) {
        return isWeekend ? calculateWeekendColor(second) : second;
    }

    public int getThird(boolean isWeekend) {
        return isWeekend ? calculateWeekendColor(third) : third;
    }

    public int getFourth(boolean isWeekend) {
        return isWeekend ? calculateWeekendColor(fourth) : fourth;
    }

    //<editor-fold desc="HELPERS">
    public static Colors getColorIds(SharedPreferences prefs, Resources resources){
        // A key falls back to its resource default only when it is absent. A value stored under
        // the key with another type makes getInt throw ClassCastException.
        int first = prefs.getInt("color1", resources.getColor(R.color.first_shift_default_color));
        int second = prefs.getInt("color2", resources.getColor(R.color.second_shift_default_color));
        int third = prefs.getInt("color3", resources.getColor(R.color.third_shift_default_color));
        int fourth = prefs.getInt("color4", resources.getColor(R.color.fourth_shift_default_color));
        return new Colors(first,second,third,fourth);
    }

    /**
     * Sets colors for user defined shifts
     */
    public static void setColorsForUserDefinedShifts(DateTime start, View background_all, View background_left,
                                              View background_right, View background_middle, SharedPreferences prefs,
                                              ShiftSystem shiftSystem, int userDefinedShiftColor, Colors colors, boolean isWeekend){
        // An absent key yields the empty default, and the check below then paints nothing at all,
        // not even the weekend fill.
        String shiftsString = prefs.getString(shiftSystem.getPreferenesPath(),"");

        if (shiftsString != null && !shiftsString.isEmpty()) {
            String[] shiftsData = shiftsString.split(";");
            // On weekend days every view first gets the darkened userDefinedShiftColor, so
            // views no shift claims still look darker. This runs once, before the per-shift
            // paints, so that the colors of all shifts override it.
            if (isWeekend) {
                int color = Colors.calculateWeekendColor(userDefinedShiftColor);
                background_all.setBackgroundColor(color);
                background_right.setBackgroundColor(color);
                background_left.setBackgroundColor(color);
                background_middle.setBackgroundColor(color);
            }
            // Entries are painted in list order, so a later entry that maps to the same view
            // overwrites an earlier one.
            for (String shift : shiftsData) {
                ShiftStringManager shiftData = new ShiftStringManager(shift);
                FirebaseCrashlytics.getInstance().log("setColorsForUserDefinedShifts() shiftData:" + shiftData.toString());
                int color = userDefinedShiftColor;
                // An entry is skipped only when its weekends are free and the day is Saturday or
                // Sunday by Calendar's constants. A skipped entry leaves its view with the weekend
                // fill or the color it already had.
                if (!shiftData.getAreWeekendsFree() || !(start.getWeekDay() == Calendar.SUNDAY || start.getWeekDay() == Calendar.SATURDAY)) {
                    color = shiftData.getColor();
                    if (isWeekend) {
                        color = Colors.calculateWeekendColor(color);
                    }

                    // A new ShiftBackground is built per entry, sized by that entry's amount of
                    // shifts. It decides which views the index below addresses.
                    ShiftBackground backgroundViews = new ShiftBackground(shiftData.getAmountOfShifts(), background_left, background_middle, background_right, background_all);
                    ShiftName shiftName = ShiftName.getShiftName(start,shiftData);
                    int dayType = shiftName.ordinal();
                    // Only ordinals 0, 1 and 2 index into backgroundViews.views; higher ordinals
                    // paint nothing. The log records the list size next to the index just before
                    // get().
                    if (dayType < 3){
                        FirebaseCrashlytics.getInstance().log("setColorsForUserDefinedShifts() views:"+backgroundViews.views.size()+" shifts:"+dayType);
                        backgroundViews.views.get(dayType).setBackgroundColor(color);
                    }
                }
            }
        }
    }
    //</editor-fold>

    /**
     * Calculate darker color for weekends, keeping the alpha channel
     */
    public static int calculateWeekendColor(int color){
        // Example: 0xFF804020 splits into red 128, green 64 and blue 32. Scaled by 0.8 and
        // truncated, they become 102, 51 and 25, so the result is 0xFF663319.
        int red = (color & 0x00FF0000) >> 16;
        int green = (color & 0x0000FF00) >> 8;
        int blue = color & 0x000000FF;

        red = (int) (red * WEEKEND_DAYS_DARK_COEFFICIENT);
        green = (int) (green * WEEKEND_DAYS_DARK_COEFFICIENT);
        blue = (int) (blue * WEEKEND_DAYS_DARK_COEFFICIENT);


        // The 0xFF000000 mask carries the alpha byte over, even when alpha above 0x7F makes the
        // int negative. The scaled channels stay at or below 255, so they never spill into a
        // neighbouring byte.
        return (color & 0xFF000000) | red << 16 | green << 8 | blue;
    }
}

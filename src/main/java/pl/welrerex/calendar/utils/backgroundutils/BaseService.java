/*
 * Paints day backgrounds for the THREE_24H, FOUR_24H and FOUR_12H rotations. It picks one of four
 * user-set colors from a day counter taken modulo the rotation length. One method issues
 * RemoteViews calls and the other sets colors on View objects, and the two map the same remainders
 * to the same colors, so their tables must be changed together. Both read the weekend flag from
 * ShiftBackground.isWeekend and pass it to the Colors getters, which darken the color on weekend
 * days. Only the View method hands BRIGADES and USER_DEFINED on to
 * Colors.setColorsForUserDefinedShifts.
 */
package pl.welrerex.calendar.utils.backgroundutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import hirondelle.date4j.DateTime;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.model.ShiftSystem;

/**
 * Has no state; both methods are static and are called on the class.
 */
public class BaseService {

    //<editor-fold desc="HELPERS">
    public static void handleBaseRemoteColors(Context context, SharedPreferences prefs, RemoteViews views, ShiftSystem shiftSystem, Colors colors, int shiftCounter, DateTime start) {
        // The caller supplies shiftCounter and colors. A negative counter gives a negative
        // remainder that matches no case below, so nothing is painted.
        boolean isWeekend = ShiftBackground.isWeekend(context, start, prefs);

        // The 24-hour systems paint only background_all, while FOUR_12H splits the day into left
        // and right halves. BRIGADES, USER_DEFINED and any other value match no case and leave the
        // views unchanged.
        switch (shiftSystem) {
            case THREE_24H:
                // Three-day cycle: remainder 1 takes the third color, 2 the first and 0 the
                // second. For example, counter 7 gives 7 % 3 = 1, so the third color.
                switch (shiftCounter % 3) {
                    case 1:
                        views.setInt(R.id.background_all, "setBackgroundColor", colors.getThird(isWeekend));
                        break;
                    case 2:
                        views.setInt(R.id.background_all, "setBackgroundColor", colors.getFirst(isWeekend));
                        break;
                    case 0:
                        views.setInt(R.id.background_all, "setBackgroundColor", colors.getSecond(isWeekend));
                        break;
                }
                break;
            case FOUR_24H:
                // Four-day cycle: 1 is third, 2 second, 3 fourth and 0 first. For example, counter
                // 6 gives 6 % 4 = 2, the second color.
                switch (shiftCounter % 4) {
                    case 1:
                        views.setInt(R.id.background_all, "setBackgroundColor", colors.getThird(isWeekend));
                        break;
                    case 2:
                        views.setInt(R.id.background_all, "setBackgroundColor", colors.getSecond(isWeekend));
                        break;
                    case 3:
                        views.setInt(R.id.background_all, "setBackgroundColor", colors.getFourth(isWeekend));
                        break;
                    case 0:
                        views.setInt(R.id.background_all, "setBackgroundColor", colors.getFirst(isWeekend));
                        break;
                }
                break;
            case FOUR_12H:
                // setInt queues a call to the View method named by the string, so these names must
                // match real View methods. The halves are made visible before their colors are
                // queued.
                views.setInt(R.id.background_left, "setVisibility", View.VISIBLE);
                views.setInt(R.id.background_right, "setVisibility", View.VISIBLE);
                // The right half of each remainder shows the color the left half had for the
                // previous remainder: first, third, fourth, second. For example, counter 5 gives 5
                // % 4 = 1, which paints left third and right first.
                switch (shiftCounter % 4) {
                    case 0:
                        views.setInt(R.id.background_left, "setBackgroundColor", colors.getFirst(isWeekend));
                        views.setInt(R.id.background_right, "setBackgroundColor", colors.getSecond(isWeekend));
                        break;
                    case 1:
                        views.setInt(R.id.background_left, "setBackgroundColor", colors.getThird(isWeekend));
                        views.setInt(R.id.background_right, "setBackgroundColor", colors.getFirst(isWeekend));
                        break;
                    case 2:
                        views.setInt(R.id.background_left, "setBackgroundColor", colors.getFourth(isWeekend));
                        views.setInt(R.id.background_right, "setBackgroundColor", colors.getThird(isWeekend));
                        break;
                    case 3:
                        views.setInt(R.id.background_left, "setBackgroundColor", colors.getSecond(isWeekend));
                        views.setInt(R.id.background_right, "setBackgroundColor", colors.getFourth(isWeekend));
                        break;
                }
                break;
        }
    }


    /**
     * Uses the same mapping as handleBaseRemoteColors but works out the colors and the day counter
     * itself, then sets them directly on View objects.
     */
    public static void handleBaseShiftsColors(Context context, DateTime start, View background_all, View background_left, View background_right, View background_middle, SharedPreferences prefs, ShiftSystem shiftSystem, int userDefinedShiftColor) {
        // Colors are read from preferences again on every call, so a changed color shows on the
        // next repaint.
        Colors colors = Colors.getColorIds(prefs, context.getResources());
        // The counter is start.numDaysFrom(2013-01-01) plus one, made non-negative; start on that
        // date gives |0 + 1| = 1. Because of the abs, every remainder below is non-negative and
        // lands on a listed case.
        int shiftCounter = Math.abs(start.numDaysFrom(DateTime.forDateOnly(2013, 1, 1)) + 1);
        boolean isWeekend = ShiftBackground.isWeekend(context, start, prefs);
        switch (shiftSystem) {
            case THREE_24H:
                switch (shiftCounter % 3) {
                    case 1:
                        background_all.setBackgroundColor(colors.getThird(isWeekend));
                        break;
                    case 2:
                        background_all.setBackgroundColor(colors.getFirst(isWeekend));
                        break;
                    case 0:
                        background_all.setBackgroundColor(colors.getSecond(isWeekend));
                        break;
                }
                break;
            case FOUR_24H:
                switch (shiftCounter % 4) {
                    case 1:
                        background_all.setBackgroundColor(colors.getThird(isWeekend));
                        break;
                    case 2:
                        background_all.setBackgroundColor(colors.getSecond(isWeekend));
                        break;
                    case 3:
                        background_all.setBackgroundColor(colors.getFourth(isWeekend));
                        break;
                    case 0:
                        background_all.setBackgroundColor(colors.getFirst(isWeekend));
                        break;
                }
                break;
            case FOUR_12H:
                // Visibility is only ever set to VISIBLE in this method; no branch hides the
                // halves again.
                background_left.setVisibility(View.VISIBLE);
                background_right.setVisibility(View.VISIBLE);
                switch (shiftCounter % 4) {
                    case 0:
                        background_left.setBackgroundColor(colors.getFirst(isWeekend));
                        background_right.setBackgroundColor(colors.getSecond(isWeekend));
                        break;
                    case 1:
                        background_left.setBackgroundColor(colors.getThird(isWeekend));
                        background_right.setBackgroundColor(colors.getFirst(isWeekend));
                        break;
                    case 2:
                        background_left.setBackgroundColor(colors.getFourth(isWeekend));
                        background_right.setBackgroundColor(colors.getThird(isWeekend));
                        break;
                    // Remainder 3 gives left second and right fourth, and fourth was on the left
                    // for remainder 2.
                    case 3:
                        background_left.setBackgroundColor(colors.getSecond(isWeekend));
                        background_right.setBackgroundColor(colors.getFourth(isWeekend));
                        break;
                }
                break;
            case BRIGADES:
            case USER_DEFINED:
                // Reuses the colors and isWeekend computed above, so the weekend check runs once
                // per call. userDefinedShiftColor becomes the weekend fill on that path.
                Colors.setColorsForUserDefinedShifts(start, background_all, background_left, background_right, background_middle,prefs,shiftSystem, userDefinedShiftColor, colors, isWeekend);
        }
    }

    //</editor-fold>
}

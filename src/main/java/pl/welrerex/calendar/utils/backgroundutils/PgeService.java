/*
 * Paints the three-part day background of the PGE rotation, a 16-day cycle in which the left,
 * middle and right views each show one of the four shift colors. The same table appears twice:
 * once as RemoteViews calls driven by a counter the caller supplies, and once on View objects with
 * a counter computed here. Both darken colors through the Colors getters when
 * ShiftBackground.isWeekend reports a weekend day. Only the View method forwards BRIGADES and
 * USER_DEFINED to Colors.setColorsForUserDefinedShifts; any other system leaves the views
 * untouched.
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
public class PgeService {

    //<editor-fold desc="HELPERS">
    public static void handlePgeRemoteColors(Context context, SharedPreferences prefs, RemoteViews views, ShiftSystem shiftSystem, Colors colors, int shiftCounter, DateTime start) {
        // Runs before the PGE check, so it is evaluated even for systems this method then ignores.
        boolean isWeekend = ShiftBackground.isWeekend(context, start, prefs);

        // Any system other than PGE skips the whole block, and no RemoteViews call is queued.
        if (shiftSystem == ShiftSystem.PGE) {
            // setInt queues a call to the View method named by the string, so "setVisibility" and
            // "setBackgroundColor" must match real View methods.
            views.setInt(R.id.background_left, "setVisibility", View.VISIBLE);
            views.setInt(R.id.background_middle, "setVisibility", View.VISIBLE);
            views.setInt(R.id.background_right, "setVisibility", View.VISIBLE);
            // In all 16 cases the three views show three different colors, so exactly one of the
            // four is absent each day. The cycle moves in blocks of four. The left view changes on
            // a block's first day, nothing changes on the second, the right changes on the third
            // and the middle on the fourth.
            switch (shiftCounter % 16) {
                // First block: left holds the third color for remainders 0 to 3, and the second
                // color is absent on 0 and 1.
                case 0:
                case 1:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getThird(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getFourth(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getFirst(isWeekend));
                    break;
                // Right moves from first to second, so first is now absent.
                case 2:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getThird(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getFourth(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getSecond(isWeekend));
                    break;
                // Middle moves from fourth to first, leaving fourth absent.
                case 3:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getThird(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getFirst(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getSecond(isWeekend));
                    break;
                // Second block: left turns fourth for 4 to 7, and third is absent on 4 and 5.
                case 4:
                case 5:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getFourth(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getFirst(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getSecond(isWeekend));
                    break;
                // Right moves to third, and second becomes the absent color.
                case 6:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getFourth(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getFirst(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getThird(isWeekend));
                    break;
                // Middle moves from first to second, so first is absent.
                case 7:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getFourth(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getSecond(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getThird(isWeekend));
                    break;
                // Third block: left holds first for 8 to 11. For example, counter 24 gives 24 % 16
                // = 8, which paints first, second, third with fourth absent.
                case 8:
                case 9:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getFirst(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getSecond(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getThird(isWeekend));
                    break;
                // Right moves to fourth; third is absent.
                case 10:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getFirst(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getSecond(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getFourth(isWeekend));
                    break;
                // Middle moves to third; second is absent.
                case 11:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getFirst(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getThird(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getFourth(isWeekend));
                    break;
                // Fourth block: left holds second for 12 to 15, and first is absent on 12 and 13.
                case 12:
                case 13:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getSecond(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getThird(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getFourth(isWeekend));
                    break;
                // Right moves to first; fourth is absent.
                case 14:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getSecond(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getThird(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getFirst(isWeekend));
                    break;
                // Middle moves to fourth; third is absent. The next counter wraps to remainder 0,
                // where only the left changes, from second to third, which closes the cycle.
                case 15:
                    views.setInt(R.id.background_left, "setBackgroundColor", colors.getSecond(isWeekend));
                    views.setInt(R.id.background_middle, "setBackgroundColor", colors.getFourth(isWeekend));
                    views.setInt(R.id.background_right, "setBackgroundColor", colors.getFirst(isWeekend));
                    break;
            }
        }

    }


    /**
     * Works out its own counter and colors and repeats the handlePgeRemoteColors table on View
     * objects; an edit to either table must be mirrored in the other.
     */
    public static void handlePgeShiftsColors(Context context, DateTime start, View background_all, View background_left, View background_right, View background_middle, SharedPreferences prefs, ShiftSystem shiftSystem, int userDefinedShiftColor) {
        // Colors are read from preferences again on every call, so a changed color shows on the
        // next repaint.
        Colors colors = Colors.getColorIds(prefs, context.getResources());
        // Same counter as BaseService.handleBaseShiftsColors: start on 2013-01-01 gives |0 + 1| =
        // 1, and the abs keeps the remainder in 0 to 15 so a case always matches.
        int shiftCounter = Math.abs(start.numDaysFrom(DateTime.forDateOnly(2013, 1, 1)) + 1);
        boolean isWeekend = ShiftBackground.isWeekend(context, start, prefs);

        if (shiftSystem == ShiftSystem.PGE){
            // Visibility is only ever set to VISIBLE in this method; neither branch hides a view
            // again.
            background_left.setVisibility(View.VISIBLE);
            background_middle.setVisibility(View.VISIBLE);
            background_right.setVisibility(View.VISIBLE);
            // Example: counter 22 gives 22 % 16 = 6, which paints left fourth, middle first and
            // right third, with second absent.
            switch (shiftCounter % 16) {
                case 0:
                case 1:
                    background_left.setBackgroundColor(colors.getThird(isWeekend));
                    background_middle.setBackgroundColor(colors.getFourth(isWeekend));
                    background_right.setBackgroundColor(colors.getFirst(isWeekend));
                    break;
                case 2:
                    background_left.setBackgroundColor(colors.getThird(isWeekend));
                    background_middle.setBackgroundColor(colors.getFourth(isWeekend));
                    background_right.setBackgroundColor(colors.getSecond(isWeekend));
                    break;
                case 3:
                    background_left.setBackgroundColor(colors.getThird(isWeekend));
                    background_middle.setBackgroundColor(colors.getFirst(isWeekend));
                    background_right.setBackgroundColor(colors.getSecond(isWeekend));
                    break;
                // Left turns fourth for 4 to 7, the first change of the second block.
                case 4:
                case 5:
                    background_left.setBackgroundColor(colors.getFourth(isWeekend));
                    background_middle.setBackgroundColor(colors.getFirst(isWeekend));
                    background_right.setBackgroundColor(colors.getSecond(isWeekend));
                    break;
                case 6:
                    background_left.setBackgroundColor(colors.getFourth(isWeekend));
                    background_middle.setBackgroundColor(colors.getFirst(isWeekend));
                    background_right.setBackgroundColor(colors.getThird(isWeekend));
                    break;
                case 7:
                    background_left.setBackgroundColor(colors.getFourth(isWeekend));
                    background_middle.setBackgroundColor(colors.getSecond(isWeekend));
                    background_right.setBackgroundColor(colors.getThird(isWeekend));
                    break;
                // Left turns first for 8 to 11, and fourth is absent on 8 and 9.
                case 8:
                case 9:
                    background_left.setBackgroundColor(colors.getFirst(isWeekend));
                    background_middle.setBackgroundColor(colors.getSecond(isWeekend));
                    background_right.setBackgroundColor(colors.getThird(isWeekend));
                    break;
                case 10:
                    background_left.setBackgroundColor(colors.getFirst(isWeekend));
                    background_middle.setBackgroundColor(colors.getSecond(isWeekend));
                    background_right.setBackgroundColor(colors.getFourth(isWeekend));
                    break;
                case 11:
                    background_left.setBackgroundColor(colors.getFirst(isWeekend));
                    background_middle.setBackgroundColor(colors.getThird(isWeekend));
                    background_right.setBackgroundColor(colors.getFourth(isWeekend));
                    break;
                // Left turns second for 12 to 15, and first is absent on 12 and 13.
                case 12:
                case 13:
                    background_left.setBackgroundColor(colors.getSecond(isWeekend));
                    background_middle.setBackgroundColor(colors.getThird(isWeekend));
                    background_right.setBackgroundColor(colors.getFourth(isWeekend));
                    break;
                case 14:
                    background_left.setBackgroundColor(colors.getSecond(isWeekend));
                    background_middle.setBackgroundColor(colors.getThird(isWeekend));
                    background_right.setBackgroundColor(colors.getFirst(isWeekend));
                    break;
                // Last day of the cycle: middle moves to fourth, so third is absent before
                // remainder 0 starts again.
                case 15:
                    background_left.setBackgroundColor(colors.getSecond(isWeekend));
                    background_middle.setBackgroundColor(colors.getFourth(isWeekend));
                    background_right.setBackgroundColor(colors.getFirst(isWeekend));
                    break;
            }
        } else if (shiftSystem == ShiftSystem.BRIGADES || shiftSystem == ShiftSystem.USER_DEFINED) {
            // BRIGADES and USER_DEFINED take their layout from a preference string instead of the
            // table above, reusing the colors and isWeekend computed at the top.
            // handlePgeRemoteColors has no such branch.
            Colors.setColorsForUserDefinedShifts(start, background_all, background_left, background_right, background_middle,prefs,shiftSystem, userDefinedShiftColor, colors, isWeekend);
        }

    }

    //</editor-fold>
}

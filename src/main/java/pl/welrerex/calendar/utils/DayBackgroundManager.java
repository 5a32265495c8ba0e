/*
 * Colours the background layers of one calendar day cell, either in a widget's RemoteViews or in
 * ordinary Views. Both paths first paint every layer with the default cell colour and hide the
 * left, middle and right split layers, then hand off to the prison, PGE or base service picked by
 * the app variant. On the remote path, user-defined and brigade shift systems skip those services:
 * the stored shift strings are parsed here and each pattern colours its own segment through
 * ShiftBackgroundRemote. One lazily created instance is shared through getInstance.
 */
package pl.welrerex.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import hirondelle.date4j.DateTime;

import java.util.Calendar;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.backgroundutils.BaseService;
import pl.welrerex.calendar.utils.backgroundutils.Colors;
import pl.welrerex.calendar.utils.backgroundutils.PgeService;
import pl.welrerex.calendar.utils.backgroundutils.PrisonService;
import pl.welrerex.calendar.utils.backgroundutils.ShiftBackground;
import pl.welrerex.calendar.utils.backgroundutils.ShiftBackgroundRemote;
import pl.welrerex.calendar.utils.backgroundutils.ShiftName;

public class DayBackgroundManager {

    private static DayBackgroundManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DayBackgroundManager getInstance() {
        if( instance == null) {
            instance = new DayBackgroundManager();
        }
        return instance;
    }

    public void setBackgroundForRemote(Context context, DateTime day, RemoteViews view ) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        Resources resources = context.getResources();

        ShiftSystem shiftSystem = UserShiftCreator.getShiftSystem(sharedPreferences);
        int defaultCellBgColor = context.getResources().getColor(R.color.default_cell_background);

        // set default color for all
        view.setInt(R.id.background_all, "setBackgroundColor", defaultCellBgColor);
        view.setInt(R.id.background_left, "setBackgroundColor", defaultCellBgColor);
        view.setInt(R.id.background_middle, "setBackgroundColor", defaultCellBgColor);
        view.setInt(R.id.background_right, "setBackgroundColor", defaultCellBgColor);

        // The split layers start hidden so that only layers later made visible show up, while the
        // full background keeps the default (or weekend) colour underneath.
        view.setInt(R.id.background_left, "setVisibility", View.GONE);
        view.setInt(R.id.background_right, "setVisibility", View.GONE);
        view.setInt(R.id.background_middle, "setVisibility", View.GONE);

        if (shiftSystem == ShiftSystem.USER_DEFINED || shiftSystem == ShiftSystem.BRIGADES) {

            String shifts = sharedPreferences.getString(shiftSystem.getPreferenesPath(), "");
            // The preference defaults to an empty string, so nothing stored means the cell keeps
            // the default colour with its splits hidden.
            if (shifts.isEmpty()) {
                return;
            }

            boolean isSaturdayOrSunday = ShiftBackground.isWeekend(context, day, sharedPreferences);

            // The default colour is tinted before any shift is drawn, so that layers no shift
            // covers still show the weekend shade.
            if (isSaturdayOrSunday) {
                defaultCellBgColor = Colors.calculateWeekendColor(defaultCellBgColor);
                view.setInt(R.id.background_all, "setBackgroundColor", defaultCellBgColor);
                view.setInt(R.id.background_left, "setBackgroundColor", defaultCellBgColor);
                view.setInt(R.id.background_middle, "setBackgroundColor", defaultCellBgColor);
                view.setInt(R.id.background_right, "setBackgroundColor", defaultCellBgColor);
            }

            // Each ';'-separated entry is one shift pattern, parsed by ShiftStringManager, and all
            // entries draw into the same view in stored order.
            String[] shiftsArray = shifts.split(";");
            for (String element : shiftsArray) {

                ShiftStringManager shiftStringManager = new ShiftStringManager(element);

                // This test uses the actual weekday, separately from isWeekend above, which also
                // reads preferences; a pattern with free weekends draws nothing on Saturday or
                // Sunday.
                if (shiftStringManager.getAreWeekendsFree()) {
                    if (day.getWeekDay() == Calendar.SUNDAY || day.getWeekDay() == Calendar.SATURDAY) {
                        continue;
                    }
                }

                int color = shiftStringManager.getColor();
                if (isSaturdayOrSunday)
                    color = Colors.calculateWeekendColor(color);

                ShiftBackgroundRemote shiftBackground = new ShiftBackgroundRemote(shiftStringManager.getAmountOfShifts(), view);
                int namePosition = ShiftName.getShiftName(day, shiftStringManager).ordinal();
                // Only ordinals 0, 1 and 2 are drawn; any ShiftName constant with ordinal 3 or
                // higher leaves the cell as it is for this pattern.
                if (namePosition < 3) {
                    shiftBackground.set(view, namePosition, color);
                }
            }
        } else { // SHIFT SYSTEMS FOR THE MOST PART
            Colors colors = Colors.getColorIds(sharedPreferences, resources);
            // firstMonthAndDay is used as both month and day, so the reference date is 1 January
            // 2013.
            int firstMonthAndDay = 1 ;
            int startYear = 2013;

            // add 1 to ensure first day is set, not registered as 0
            int daysNo = Math.abs(day.numDaysFrom(
                    DateTime.forDateOnly(startYear, firstMonthAndDay, firstMonthAndDay)) + 1);

            // The PGE and base handlers get daysNo as the offset from the reference date, while
            // the prison handler works from the day alone.
            AppVariant variant = AppVariantProviderKt.getVariant();
            if (variant == AppVariant.PRISON_APP) {
                PrisonService.handlePrisonServiceRemoteColors(context, sharedPreferences, view, shiftSystem, colors, day);
            } else if (variant == AppVariant.PGE_APP){
                PgeService.handlePgeRemoteColors(context, sharedPreferences, view, shiftSystem, colors, daysNo, day);
            } else {
                BaseService.handleBaseRemoteColors(context, sharedPreferences, view, shiftSystem, colors, daysNo, day);
            }
        }

    }

    /**
     * The View counterpart of setBackgroundForRemote. It does the same reset, but it has no
     * user-defined or brigade branch of its own: every shift system goes to the variant's handler.
     * The shift system comes straight from the "pref.shift.system" key, not from UserShiftCreator,
     * and the default colour is passed on to the handler.
     */
    void setDayBackground(
            Context context,
            DateTime day,
            View backgroundView,
            View backgroundLeftView,
            View backgroundRightView,
            View backgroundMiddleView
    ) {

        // The three split layers start hidden; the handler shows those it colours. The full
        // background stays shown, as in the widget, so full-day colours are seen.
        backgroundLeftView.setVisibility(View.GONE);
        backgroundRightView.setVisibility(View.GONE);
        backgroundMiddleView.setVisibility(View.GONE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int defaultCellBgColor = context.getResources().getColor(R.color.default_cell_background);
        backgroundView.setBackgroundColor(defaultCellBgColor);
        backgroundRightView.setBackgroundColor(defaultCellBgColor);
        backgroundLeftView.setBackgroundColor(defaultCellBgColor);
        backgroundMiddleView.setBackgroundColor(defaultCellBgColor);

        ShiftSystem shiftSystem = ShiftSystem.getShiftSystemForValue(prefs.getString("pref.shift.system", ""));

        AppVariant variant = AppVariantProviderKt.getVariant();
        if (variant == AppVariant.PRISON_APP) {
            PrisonService.handlePrisonServiceShiftsColors(context, day, backgroundView, backgroundLeftView, backgroundRightView, backgroundMiddleView, prefs, shiftSystem, defaultCellBgColor);
        } else if (variant == AppVariant.PGE_APP){
            PgeService.handlePgeShiftsColors(context, day, backgroundView, backgroundLeftView, backgroundRightView, backgroundMiddleView, prefs, shiftSystem, defaultCellBgColor);
        } else {
            BaseService.handleBaseShiftsColors(context, day, backgroundView, backgroundLeftView, backgroundRightView, backgroundMiddleView, prefs, shiftSystem, defaultCellBgColor);
        }
    }
}

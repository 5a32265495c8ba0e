package pl.welrerex.calendar.utils.backgroundutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;

import pl.welrerex.calendar.R;

public class ShiftBackground {
    
    public ArrayList<View> views = new ArrayList<View>();
    
    /**
     * sliceCount picks how many slices are shown: 1 means the whole cell, 2 means halves and 3 means
     * thirds. They are kept left to right in views. Any other value leaves views empty and shows
     * nothing.
     */
    public ShiftBackground(int sliceCount, View backgroundLeft, View backgroundMiddle, View backgroundRight, View backgroundAll) {
        switch (sliceCount) {
            case 1:
                views.add(backgroundAll);
                break;
            case 2:
                views.add(backgroundLeft);
                views.add(backgroundRight);
                break;
            case 3:
                views.add(backgroundLeft);
                views.add(backgroundMiddle);
                views.add(backgroundRight);
                break;
        }

        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * True only for Saturday (7) or Sunday (1), and only when weekend distinction is enabled in
     * preferences or by the resource default.
     */
    public static boolean isWeekend(Context context, DateTime day, SharedPreferences prefs) {
        boolean distinguishWeekend = prefs.getBoolean("pref.distinguish.weekend.days",
                context.getResources().getBoolean(R.bool.distinguish_weekends));
        
        if (!distinguishWeekend) {
            return false;
        }
        
        int weekday = day.getWeekDay();
        if (weekday == Calendar.SUNDAY || day.getWeekDay() == Calendar.SATURDAY) {
            return true;
        }
        
        return false;
    }
}

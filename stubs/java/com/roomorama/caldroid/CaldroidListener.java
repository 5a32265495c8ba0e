// Stand-in for com.roomorama.caldroid.CaldroidListener of Caldroid 3.0.1: the same abstract class,
// plus onMonthClick(), which the app's modified Caldroid had and CalendarCustomFragment fires when
// the month title is tapped. It takes the place of the library's class in the build.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Receives the events of a CaldroidFragment. Only onSelectDate must be implemented.
 */
public abstract class CaldroidListener {

    /**
     * A day cell was tapped.
     */
    public abstract void onSelectDate(Date date, View view);

    /**
     * A day cell was long-pressed.
     */
    public void onLongClickDate(Date date, View view) {
    }

    /**
     * The shown month changed; month is 1-12.
     */
    public void onChangeMonth(int month, int year) {
    }

    /**
     * The fragment's views exist.
     */
    public void onCaldroidViewCreated() {
    }

    /**
     * The month title was tapped.
     */
    public void onMonthClick() {
    }
}

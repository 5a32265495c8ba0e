package pl.welrerex.calendar.base;

import android.content.BroadcastReceiver;
import android.content.Context;

import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.di.AppComponent;

/**
 * Receivers are created by the system, so they reach the component through the context they are
 * given in onReceive.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    protected AppComponent getAppComponent(Context context) {
        // The application object must be a ShiftCalendarApplication or the cast fails.
        return ((ShiftCalendarApplication) context.getApplicationContext()).getAppComponent();
    }
}

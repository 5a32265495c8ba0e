package pl.welrerex.calendar.base;

import android.app.Service;

import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.di.AppComponent;

/**
 * A Service that reaches the application's component.
 */
public abstract class BaseService extends Service {

    protected AppComponent getAppComponent() {
        // The application object must be a ShiftCalendarApplication or the cast fails.
        return ((ShiftCalendarApplication) getApplication()).getAppComponent();
    }
}

package pl.welrerex.calendar.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.database.OrganizerItemDao;
import pl.welrerex.calendar.di.scope.AppScope;

/**
 * Binds the application as the Context, its default SharedPreferences (the file the static
 * AppPreferences methods read too) and the organizer dao.
 */
@Module
public class AppModule {

    private final ShiftCalendarApplication application;

    public AppModule(ShiftCalendarApplication application) {
        this.application = application;
    }

    @Provides
    @AppScope
    OrganizerItemDao organizerItemDao() {
        return DatabaseHelper.getOrganizerItemDao();
    }

    @Provides
    @AppScope
    Context context() {
        return application;
    }

    @Provides
    @AppScope
    SharedPreferences sharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

/*
 * Provides the DayActionDao from DatabaseHelper's static accessor, scoped with @AppScope like the
 * AppModule bindings.
 */
package pl.welrerex.calendar.di;

import dagger.Module;
import dagger.Provides;

import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.database.DayActionDao;
import pl.welrerex.calendar.di.scope.AppScope;

@Module
public class DatabaseModule {

    @Provides
    @AppScope
    DayActionDao dayActionDao() {
        return DatabaseHelper.getDayActionDAO();
    }
}

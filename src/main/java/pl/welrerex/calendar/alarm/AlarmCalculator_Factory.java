/*
 * Builds an AlarmCalculator from four providers: the day-action and organizer DAOs, the app
 * preferences and the raw SharedPreferences. Each get() takes one value from every provider and
 * constructs a new calculator.
 */
package pl.welrerex.calendar.alarm;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.database.DayActionDao;
import pl.welrerex.calendar.database.OrganizerItemDao;

public final class AlarmCalculator_Factory implements Factory<AlarmCalculator> {
  private final Provider<DayActionDao> dayActionDaoProvider;

  private final Provider<OrganizerItemDao> organizerItemDaoProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Providers are stored, not called, so the DAOs and preferences are first requested when get()
   * runs.
   */
  public AlarmCalculator_Factory(Provider<DayActionDao> dayActionDaoProvider, Provider<OrganizerItemDao> organizerItemDaoProvider, Provider<AppPreferences> appPreferencesProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.dayActionDaoProvider = dayActionDaoProvider;
    this.organizerItemDaoProvider = organizerItemDaoProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AlarmCalculator get() {
    // Arguments are fetched left to right in constructor order, as Java evaluates them. A provider
    // that throws midway leaves no calculator built, although the earlier providers have already
    // been asked.
    return new AlarmCalculator(dayActionDaoProvider.get(), organizerItemDaoProvider.get(), appPreferencesProvider.get(), sharedPreferencesProvider.get());
  }

  public static AlarmCalculator_Factory create(Provider<DayActionDao> dayActionDaoProvider, Provider<OrganizerItemDao> organizerItemDaoProvider, Provider<AppPreferences> appPreferencesProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AlarmCalculator_Factory(dayActionDaoProvider, organizerItemDaoProvider, appPreferencesProvider, sharedPreferencesProvider);
  }
}

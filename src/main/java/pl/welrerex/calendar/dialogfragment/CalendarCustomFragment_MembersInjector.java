/*
 * Gives CalendarCustomFragment its HolidaysProvider for Dagger. injectMembers asks the provider on
 * every call and hands the result to the static injectHolidaysProvider, which the component can
 * also call directly.
 */
package pl.welrerex.calendar.dialogfragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.holidays.HolidaysProvider;

public final class CalendarCustomFragment_MembersInjector implements MembersInjector<CalendarCustomFragment> {
  private final Provider<HolidaysProvider> holidaysProviderProvider;

  public CalendarCustomFragment_MembersInjector(Provider<HolidaysProvider> holidaysProviderProvider) {
    this.holidaysProviderProvider = holidaysProviderProvider;
  }

  public static MembersInjector<CalendarCustomFragment> create(Provider<HolidaysProvider> holidaysProviderProvider) {
    return new CalendarCustomFragment_MembersInjector(holidaysProviderProvider);
  }

  @Override
  public void injectMembers(CalendarCustomFragment instance) {
    injectHolidaysProvider(instance, holidaysProviderProvider.get());
  }

  public static void injectHolidaysProvider(CalendarCustomFragment instance, HolidaysProvider holidaysProvider) {
    // Writes the package-private field directly, so the fragment must stay in this package.
    instance.holidaysProvider = holidaysProvider;
  }
}

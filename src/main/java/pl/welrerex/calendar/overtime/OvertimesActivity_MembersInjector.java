/*
 * Dagger members injector for OvertimesActivity. It keeps one Provider for each injected field,
 * and injectMembers takes a value from each Provider and assigns it straight to the activity's
 * package-visible field. The activity reaches this through its app component's inject(this), which
 * has to run before any of those fields is read. The static inject methods can each set a single
 * field.
 */
package pl.welrerex.calendar.overtime;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.worktime.WorkTimeProvider;

public final class OvertimesActivity_MembersInjector implements MembersInjector<OvertimesActivity> {
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<BaseWorkDaysProvider> baseWorkDaysProviderProvider;

  private final Provider<WorkTimeProvider> workTimeProviderProvider;

  public OvertimesActivity_MembersInjector(Provider<SharedPreferences> preferencesProvider,
      Provider<BaseWorkDaysProvider> baseWorkDaysProviderProvider,
      Provider<WorkTimeProvider> workTimeProviderProvider) {
    this.preferencesProvider = preferencesProvider;
    this.baseWorkDaysProviderProvider = baseWorkDaysProviderProvider;
    this.workTimeProviderProvider = workTimeProviderProvider;
  }

  public static MembersInjector<OvertimesActivity> create(Provider<SharedPreferences> preferencesProvider,
      Provider<BaseWorkDaysProvider> baseWorkDaysProviderProvider,
      Provider<WorkTimeProvider> workTimeProviderProvider) {
    // create only wraps the three providers; nothing is fetched until injectMembers runs.
    return new OvertimesActivity_MembersInjector(preferencesProvider, baseWorkDaysProviderProvider, workTimeProviderProvider);
  }

  @Override
  public void injectMembers(OvertimesActivity instance) {
    // Each get() is called once per injection, and the activity keeps the instance it receives;
    // whether instances are shared depends on the scopes of the bindings.
    injectPreferences(instance, preferencesProvider.get());
    injectBaseWorkDaysProvider(instance, baseWorkDaysProviderProvider.get());
    injectWorkTimeProvider(instance, workTimeProviderProvider.get());
  }

  public static void injectPreferences(OvertimesActivity instance, SharedPreferences preferences) {
    // A direct assignment works because the field is package-private and this class is in the same
    // package.
    instance.preferences = preferences;
  }

  public static void injectBaseWorkDaysProvider(OvertimesActivity instance, BaseWorkDaysProvider baseWorkDaysProvider) {
    instance.baseWorkDaysProvider = baseWorkDaysProvider;
  }

  public static void injectWorkTimeProvider(OvertimesActivity instance, WorkTimeProvider workTimeProvider) {
    instance.workTimeProvider = workTimeProvider;
  }
}

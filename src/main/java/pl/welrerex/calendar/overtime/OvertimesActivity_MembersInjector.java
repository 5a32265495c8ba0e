package pl.welrerex.calendar.overtime;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.worktime.WorkTimeProvider;

public final class OvertimesActivity_MembersInjector implements MembersInjector<OvertimesActivity> {
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<BaseWorkDaysProvider> baseWorkHoursProviderProvider;

  private final Provider<WorkTimeProvider> workTimeProviderProvider;

  public OvertimesActivity_MembersInjector(Provider<SharedPreferences> preferencesProvider,
      Provider<BaseWorkDaysProvider> baseWorkHoursProviderProvider,
      Provider<WorkTimeProvider> workTimeProviderProvider) {
    this.preferencesProvider = preferencesProvider;
    this.baseWorkHoursProviderProvider = baseWorkHoursProviderProvider;
    this.workTimeProviderProvider = workTimeProviderProvider;
  }

  public static MembersInjector<OvertimesActivity> create(Provider<SharedPreferences> preferencesProvider,
      Provider<BaseWorkDaysProvider> baseWorkHoursProviderProvider,
      Provider<WorkTimeProvider> workTimeProviderProvider) {
    return new OvertimesActivity_MembersInjector(preferencesProvider, baseWorkHoursProviderProvider, workTimeProviderProvider);
  }

  @Override
  public void injectMembers(OvertimesActivity instance) {
    injectPreferences(instance, preferencesProvider.get());
    injectBaseWorkHoursProvider(instance, baseWorkHoursProviderProvider.get());
    injectWorkTimeProvider(instance, workTimeProviderProvider.get());
  }

  public static void injectPreferences(OvertimesActivity instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectBaseWorkHoursProvider(OvertimesActivity instance, BaseWorkDaysProvider baseWorkHoursProvider) {
    instance.baseWorkHoursProvider = baseWorkHoursProvider;
  }

  public static void injectWorkTimeProvider(OvertimesActivity instance, WorkTimeProvider workTimeProvider) {
    instance.workTimeProvider = workTimeProvider;
  }
}

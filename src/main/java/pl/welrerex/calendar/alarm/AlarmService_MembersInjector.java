/*
 * Implements Dagger's MembersInjector for AlarmService by filling its three @Inject fields from
 * the providers given at construction. The fields are package-private in the same package, which
 * lets these static methods assign them directly. create is a factory equal to the constructor.
 * Each static inject method sets one field, so a component can also set a field without a
 * provider.
 */
package pl.welrerex.calendar.alarm;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.AppPreferences;

public final class AlarmService_MembersInjector implements MembersInjector<AlarmService> {
  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<AlarmNotificationProvider> alarmNotificationProvider;

  private final Provider<AlarmController> alarmControllerProvider;

  public AlarmService_MembersInjector(Provider<AppPreferences> appPreferencesProvider,
      Provider<AlarmNotificationProvider> alarmNotificationProvider,
      Provider<AlarmController> alarmControllerProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.alarmNotificationProvider = alarmNotificationProvider;
    this.alarmControllerProvider = alarmControllerProvider;
  }

  public static MembersInjector<AlarmService> create(
      Provider<AppPreferences> appPreferencesProvider,
      Provider<AlarmNotificationProvider> alarmNotificationProvider,
      Provider<AlarmController> alarmControllerProvider) {
    return new AlarmService_MembersInjector(appPreferencesProvider, alarmNotificationProvider, alarmControllerProvider);
  }

  @Override
  public void injectMembers(AlarmService instance) {
    // Calls get on each provider once per injection, so each injected service receives whatever
    // instance that provider yields at that moment.
    injectAppPreferences(instance, appPreferencesProvider.get());
    injectAlarmNotificationProvider(instance, alarmNotificationProvider.get());
    injectAlarmController(instance, alarmControllerProvider.get());
  }

  public static void injectAppPreferences(AlarmService instance, AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }

  public static void injectAlarmNotificationProvider(AlarmService instance,
      AlarmNotificationProvider alarmNotificationProvider) {
    instance.alarmNotificationProvider = alarmNotificationProvider;
  }

  public static void injectAlarmController(AlarmService instance,
      AlarmController alarmController) {
    instance.alarmController = alarmController;
  }
}

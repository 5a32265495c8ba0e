/*
 * Sets a MainActivity's four dependencies. Each injectMembers call draws one value from each
 * stored provider and passes it to the static method for that field.
 */
package pl.welrerex.calendar;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.event.RxBus;

/**
 * MainActivity is Kotlin: its @Inject lateinit properties expose their backing fields with the
 * setter's (public) visibility, so they are set by plain field assignment.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<AlarmController> alarmControllerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * The providers are kept as given and not called until injectMembers, so building this object
   * requests none of the dependencies.
   */
  public MainActivity_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<AlarmController> alarmControllerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.rxBusProvider = rxBusProvider;
    this.preferencesProvider = preferencesProvider;
    this.alarmControllerProvider = alarmControllerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<RxBus> rxBusProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<AlarmController> alarmControllerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new MainActivity_MembersInjector(rxBusProvider, preferencesProvider, alarmControllerProvider, sharedPreferencesProvider);
  }

  /**
   * The order is rxBus, preferences, alarmController, then sharedPreferences. A provider that
   * throws leaves the later fields unassigned by this call.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectRxBus(instance, rxBusProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectAlarmController(instance, alarmControllerProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  /**
   * The static setters work without an instance of this class, and each overwrites whatever the
   * field held.
   */
  public static void injectRxBus(MainActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectPreferences(MainActivity instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectAlarmController(MainActivity instance, AlarmController alarmController) {
    instance.alarmController = alarmController;
  }

  public static void injectSharedPreferences(MainActivity instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}

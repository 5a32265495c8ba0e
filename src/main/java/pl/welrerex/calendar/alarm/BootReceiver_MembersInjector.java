/*
 * Sets BootReceiver's alarmController field from a Provider of AlarmController. injectMembers asks
 * the provider once per call and assigns the result straight to the field.
 */
package pl.welrerex.calendar.alarm;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<AlarmController> alarmControllerProvider;

  public BootReceiver_MembersInjector(Provider<AlarmController> alarmControllerProvider) {
    this.alarmControllerProvider = alarmControllerProvider;
  }

  public static MembersInjector<BootReceiver> create(Provider<AlarmController> alarmControllerProvider) {
    return new BootReceiver_MembersInjector(alarmControllerProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectAlarmController(instance, alarmControllerProvider.get());
  }

  /**
   * The direct assignment works because alarmController is visible from this package.
   */
  public static void injectAlarmController(BootReceiver instance, AlarmController alarmController) {
    instance.alarmController = alarmController;
  }
}

/*
 * Gives an AlarmReceiver its AlarmController. injectMembers draws one controller from the stored
 * provider and assigns it through the static injectAlarmController, which callers can also use
 * directly.
 */
package pl.welrerex.calendar.alarm;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmReceiver_MembersInjector implements MembersInjector<AlarmReceiver> {
  private final Provider<AlarmController> alarmControllerProvider;

  public AlarmReceiver_MembersInjector(Provider<AlarmController> alarmControllerProvider) {
    this.alarmControllerProvider = alarmControllerProvider;
  }

  public static MembersInjector<AlarmReceiver> create(Provider<AlarmController> alarmControllerProvider) {
    return new AlarmReceiver_MembersInjector(alarmControllerProvider);
  }

  @Override
  public void injectMembers(AlarmReceiver instance) {
    // The field is set each time injectMembers runs, replacing any controller assigned before.
    injectAlarmController(instance, alarmControllerProvider.get());
  }

  public static void injectAlarmController(AlarmReceiver instance, AlarmController alarmController) {
    instance.alarmController = alarmController;
  }
}

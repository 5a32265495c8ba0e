package pl.welrerex.calendar.alarm;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * NotificationActionReceiver is Kotlin: its @Inject lateinit properties expose their backing fields with the
 * setter's (public) visibility, so they are set by plain field assignment.
 */
public final class NotificationActionReceiver_MembersInjector implements MembersInjector<NotificationActionReceiver> {
  private final Provider<AlarmController> alarmControllerProvider;

  public NotificationActionReceiver_MembersInjector(Provider<AlarmController> alarmControllerProvider) {
    this.alarmControllerProvider = alarmControllerProvider;
  }

  public static MembersInjector<NotificationActionReceiver> create(Provider<AlarmController> alarmControllerProvider) {
    return new NotificationActionReceiver_MembersInjector(alarmControllerProvider);
  }

  @Override
  public void injectMembers(NotificationActionReceiver instance) {
    injectAlarmController(instance, alarmControllerProvider.get());
  }

  public static void injectAlarmController(NotificationActionReceiver instance, AlarmController alarmController) {
    instance.alarmController = alarmController;
  }
}

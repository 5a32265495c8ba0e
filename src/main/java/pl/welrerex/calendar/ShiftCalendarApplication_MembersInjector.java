/*
 * Sets the AlarmController field of a ShiftCalendarApplication. injectMembers takes one controller
 * from the provider given at construction and assigns it through the static method.
 */
package pl.welrerex.calendar;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.alarm.AlarmController;

public final class ShiftCalendarApplication_MembersInjector implements MembersInjector<ShiftCalendarApplication> {
  private final Provider<AlarmController> alarmControllerProvider;

  public ShiftCalendarApplication_MembersInjector(Provider<AlarmController> alarmControllerProvider) {
    this.alarmControllerProvider = alarmControllerProvider;
  }

  public static MembersInjector<ShiftCalendarApplication> create(Provider<AlarmController> alarmControllerProvider) {
    return new ShiftCalendarApplication_MembersInjector(alarmControllerProvider);
  }

  @Override
  public void injectMembers(ShiftCalendarApplication instance) {
    // The provider is asked anew on every call. Whether a second injection assigns the same
    // controller depends on that provider.
    injectAlarmController(instance, alarmControllerProvider.get());
  }

  public static void injectAlarmController(ShiftCalendarApplication instance, AlarmController alarmController) {
    instance.alarmController = alarmController;
  }
}

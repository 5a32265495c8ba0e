/*
 * Dagger members injector for AlarmPreferencesFragment. It assigns the AlarmController from its
 * Provider straight to the fragment's package-visible field when injectMembers is called.
 */
package pl.welrerex.calendar.preference;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.alarm.AlarmController;

public final class AlarmPreferencesFragment_MembersInjector implements MembersInjector<AlarmPreferencesFragment> {
  private final Provider<AlarmController> alarmControllerProvider;

  public AlarmPreferencesFragment_MembersInjector(Provider<AlarmController> alarmControllerProvider) {
    this.alarmControllerProvider = alarmControllerProvider;
  }

  public static MembersInjector<AlarmPreferencesFragment> create(Provider<AlarmController> alarmControllerProvider) {
    return new AlarmPreferencesFragment_MembersInjector(alarmControllerProvider);
  }

  @Override
  public void injectMembers(AlarmPreferencesFragment instance) {
    // One get() per injection; the fragment keeps that instance for its lifetime.
    injectAlarmController(instance, alarmControllerProvider.get());
  }

  public static void injectAlarmController(AlarmPreferencesFragment instance, AlarmController alarmController) {
    // Plain field write; this relies on the field not being private.
    instance.alarmController = alarmController;
  }
}

/*
 * Dagger members injector for PreferenceFragment. It holds providers for the RxBus and the
 * AlarmController, and injectMembers fetches each one and stores it in the fragment's field. The
 * fragment must be injected before either property is read, or the lateinit access fails.
 */
package pl.welrerex.calendar.preference;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.event.RxBus;

/**
 * PreferenceFragment is Kotlin: its @Inject lateinit properties expose their backing fields with the
 * setter's (public) visibility, so they are set by plain field assignment.
 */
public final class PreferenceFragment_MembersInjector implements MembersInjector<PreferenceFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<AlarmController> alarmControllerProvider;

  public PreferenceFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<AlarmController> alarmControllerProvider) {
    this.rxBusProvider = rxBusProvider;
    this.alarmControllerProvider = alarmControllerProvider;
  }

  public static MembersInjector<PreferenceFragment> create(Provider<RxBus> rxBusProvider,
      Provider<AlarmController> alarmControllerProvider) {
    return new PreferenceFragment_MembersInjector(rxBusProvider, alarmControllerProvider);
  }

  @Override
  public void injectMembers(PreferenceFragment instance) {
    // The RxBus is set before the AlarmController; the two assignments are independent, so this
    // order has no effect.
    injectRxBus(instance, rxBusProvider.get());
    injectAlarmController(instance, alarmControllerProvider.get());
  }

  public static void injectRxBus(PreferenceFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectAlarmController(PreferenceFragment instance, AlarmController alarmController) {
    // Plain assignment to the exposed backing field, with no setter call.
    instance.alarmController = alarmController;
  }
}

/*
 * Dagger members injector for ColorPreferenceActivity. It assigns the RxBus from its Provider to
 * the activity's rxBus field whenever injectMembers runs.
 */
package pl.welrerex.calendar.preference;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.event.RxBus;

public final class ColorPreferenceActivity_MembersInjector implements MembersInjector<ColorPreferenceActivity> {
  private final Provider<RxBus> rxBusProvider;

  public ColorPreferenceActivity_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ColorPreferenceActivity> create(Provider<RxBus> rxBusProvider) {
    return new ColorPreferenceActivity_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(ColorPreferenceActivity instance) {
    // The bus is fetched at injection time; the activity must be injected before it uses rxBus.
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(ColorPreferenceActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

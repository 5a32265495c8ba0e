/*
 * Sets the fragment's rxBus field. injectMembers takes a value from the provider on each call and
 * passes it to injectRxBus, which assigns the package-visible field directly; create does the same
 * as the constructor.
 */
package pl.welrerex.calendar.dialogfragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.event.RxBus;

public final class SyncDataDialogFragment_MembersInjector implements MembersInjector<SyncDataDialogFragment> {
  private final Provider<RxBus> rxBusProvider;

  public SyncDataDialogFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SyncDataDialogFragment> create(Provider<RxBus> rxBusProvider) {
    return new SyncDataDialogFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SyncDataDialogFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(SyncDataDialogFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

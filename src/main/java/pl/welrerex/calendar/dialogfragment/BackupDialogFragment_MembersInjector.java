/*
 * Sets BackupDialogFragment's rxBus field from a Provider of RxBus. injectMembers takes one RxBus
 * from the provider per call and assigns it directly, which works because the field is
 * package-visible.
 */
package pl.welrerex.calendar.dialogfragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.event.RxBus;

public final class BackupDialogFragment_MembersInjector implements MembersInjector<BackupDialogFragment> {
  private final Provider<RxBus> rxBusProvider;

  public BackupDialogFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<BackupDialogFragment> create(Provider<RxBus> rxBusProvider) {
    return new BackupDialogFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(BackupDialogFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(BackupDialogFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

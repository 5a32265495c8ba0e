/*
 * Dagger members injector for Przelewy24PaymentFragment. It sets the single paymentProvider field
 * from its Provider whenever injectMembers is called.
 */
package pl.welrerex.calendar.payments.przelewy24;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Przelewy24PaymentFragment_MembersInjector implements MembersInjector<Przelewy24PaymentFragment> {
  private final Provider<PaymentProvider> paymentProviderProvider;

  public Przelewy24PaymentFragment_MembersInjector(Provider<PaymentProvider> paymentProviderProvider) {
    this.paymentProviderProvider = paymentProviderProvider;
  }

  public static MembersInjector<Przelewy24PaymentFragment> create(Provider<PaymentProvider> paymentProviderProvider) {
    return new Przelewy24PaymentFragment_MembersInjector(paymentProviderProvider);
  }

  @Override
  public void injectMembers(Przelewy24PaymentFragment instance) {
    // get() runs at injection time, so the fragment holds whatever instance the binding supplies
    // at that moment.
    injectPaymentProvider(instance, paymentProviderProvider.get());
  }

  public static void injectPaymentProvider(Przelewy24PaymentFragment instance, PaymentProvider paymentProvider) {
    // Direct field write; the field must stay at least package-visible.
    instance.paymentProvider = paymentProvider;
  }
}

/*
 * Dagger factory for HolidaysProvider. Each get() asks the Context provider for a context and
 * calls the constructor anew.
 */
package pl.welrerex.calendar.holidays;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HolidaysProvider_Factory implements Factory<HolidaysProvider> {
  private final Provider<Context> contextProvider;

  public HolidaysProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HolidaysProvider get() {
    // A context is fetched here even though the constructor does not use it.
    return new HolidaysProvider(contextProvider.get());
  }

  public static HolidaysProvider_Factory create(Provider<Context> contextProvider) {
    return new HolidaysProvider_Factory(contextProvider);
  }
}

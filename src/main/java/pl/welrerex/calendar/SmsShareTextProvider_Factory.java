/*
 * Creates SmsShareTextProvider objects from a Context provider. get() fetches the context and
 * constructs a new instance each time, create wraps a provider, and newSmsShareTextProvider builds
 * one straight from a given context.
 */
package pl.welrerex.calendar;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmsShareTextProvider_Factory implements Factory<SmsShareTextProvider> {
  private final Provider<Context> contextProvider;

  public SmsShareTextProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SmsShareTextProvider get() {
    return new SmsShareTextProvider(contextProvider.get());
  }

  public static SmsShareTextProvider_Factory create(Provider<Context> contextProvider) {
    return new SmsShareTextProvider_Factory(contextProvider);
  }

  /**
   * Bypasses any provider; the result equals what get() builds when its provider yields this
   * context.
   */
  public static SmsShareTextProvider newSmsShareTextProvider(Context context) {
    return new SmsShareTextProvider(context);
  }
}

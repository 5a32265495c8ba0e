/*
 * Creates an AlarmController from a context, an AlarmCalculator and an AlarmNotificationProvider,
 * each taken from its provider on every get().
 */
package pl.welrerex.calendar.alarm;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmController_Factory implements Factory<AlarmController> {
  private final Provider<Context> contextProvider;

  private final Provider<AlarmCalculator> alarmCalculatorProvider;

  private final Provider<AlarmNotificationProvider> alarmNotificationProviderProvider;

  public AlarmController_Factory(Provider<Context> contextProvider, Provider<AlarmCalculator> alarmCalculatorProvider, Provider<AlarmNotificationProvider> alarmNotificationProviderProvider) {
    this.contextProvider = contextProvider;
    this.alarmCalculatorProvider = alarmCalculatorProvider;
    this.alarmNotificationProviderProvider = alarmNotificationProviderProvider;
  }

  @Override
  public AlarmController get() {
    // All three providers are asked afresh on each call. If they build new objects, every
    // AlarmController gets its own calculator and notification provider.
    return new AlarmController(contextProvider.get(), alarmCalculatorProvider.get(), alarmNotificationProviderProvider.get());
  }

  public static AlarmController_Factory create(Provider<Context> contextProvider, Provider<AlarmCalculator> alarmCalculatorProvider, Provider<AlarmNotificationProvider> alarmNotificationProviderProvider) {
    return new AlarmController_Factory(contextProvider, alarmCalculatorProvider, alarmNotificationProviderProvider);
  }
}

/*
 * Builds an AppPreferences from the SharedPreferences its provider yields. Each get() asks the
 * provider again and constructs a new instance, and create is a static shortcut for the
 * constructor.
 */
package pl.welrerex.calendar;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPreferences_Factory implements Factory<AppPreferences> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AppPreferences_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AppPreferences get() {
    return new AppPreferences(sharedPreferencesProvider.get());
  }

  public static AppPreferences_Factory create(Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AppPreferences_Factory(sharedPreferencesProvider);
  }
}

/*
 * Supplies the default SharedPreferences for the Context that contextProvider gives, passing that
 * Context to AppModule.sharedPreferences on every get. A null result from the module ends in a
 * NullPointerException carrying the given message.
 */
package pl.welrerex.calendar.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  /**
   * Read at each get, not stored, so the Context is fetched only when the preferences are asked
   * for.
   */
  private final Provider<Context> contextProvider;

  public AppModule_SharedPreferencesFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(module.sharedPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_SharedPreferencesFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_SharedPreferencesFactory(module, contextProvider);
  }
}

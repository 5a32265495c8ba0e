package pl.welrerex.calendar.pge;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * BrigadeSelectionDialog is Kotlin: its @Inject lateinit properties expose their backing fields with the
 * setter's (public) visibility, so they are set by plain field assignment.
 */
public final class BrigadeSelectionDialog_MembersInjector implements MembersInjector<BrigadeSelectionDialog> {
  private final Provider<SharedPreferences> preferencesProvider;

  public BrigadeSelectionDialog_MembersInjector(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<BrigadeSelectionDialog> create(Provider<SharedPreferences> preferencesProvider) {
    return new BrigadeSelectionDialog_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(BrigadeSelectionDialog instance) {
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(BrigadeSelectionDialog instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }
}

/*
 * Supplies the OrganizerItemDao that AppModule takes from DatabaseHelper. Each get calls the
 * module anew and rejects a null result with the given message.
 */
package pl.welrerex.calendar.di;

import pl.welrerex.calendar.database.OrganizerItemDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_OrganizerItemDaoFactory implements Factory<OrganizerItemDao> {
  private final AppModule module;

  public AppModule_OrganizerItemDaoFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OrganizerItemDao get() {
    return Preconditions.checkNotNull(module.organizerItemDao(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor, so the factory can be built by a static call.
   */
  public static AppModule_OrganizerItemDaoFactory create(AppModule module) {
    return new AppModule_OrganizerItemDaoFactory(module);
  }
}

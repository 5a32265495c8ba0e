/*
 * Supplies DayActionDao by calling DatabaseModule.dayActionDao on every get and rejecting a null
 * result with a NullPointerException.
 */
package pl.welrerex.calendar.di;

import pl.welrerex.calendar.database.DayActionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DatabaseModule_DayActionDaoFactory implements Factory<DayActionDao> {
  private final DatabaseModule module;

  public DatabaseModule_DayActionDaoFactory(DatabaseModule module) {
    this.module = module;
  }

  @Override
  public DayActionDao get() {
    return Preconditions.checkNotNull(module.dayActionDao(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor; each call builds a new factory.
   */
  public static DatabaseModule_DayActionDaoFactory create(DatabaseModule module) {
    return new DatabaseModule_DayActionDaoFactory(module);
  }
}

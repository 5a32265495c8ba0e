/*
 * Wraps one OrganizerItemDao provider and passes its value to a new AlarmNotificationProvider on
 * each get(). create is a static shortcut for the constructor.
 */
package pl.welrerex.calendar.alarm;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.welrerex.calendar.database.OrganizerItemDao;

/**
 * Not scoped in the component: every get() builds a new AlarmNotificationProvider.
 */
public final class AlarmNotificationProvider_Factory implements Factory<AlarmNotificationProvider> {
  private final Provider<OrganizerItemDao> organizerItemDaoProvider;

  public AlarmNotificationProvider_Factory(Provider<OrganizerItemDao> organizerItemDaoProvider) {
    this.organizerItemDaoProvider = organizerItemDaoProvider;
  }

  @Override
  public AlarmNotificationProvider get() {
    // The DAO is requested on each call as well, so its provider decides whether the notification
    // providers share one DAO.
    return new AlarmNotificationProvider(organizerItemDaoProvider.get());
  }

  public static AlarmNotificationProvider_Factory create(Provider<OrganizerItemDao> organizerItemDaoProvider) {
    return new AlarmNotificationProvider_Factory(organizerItemDaoProvider);
  }
}

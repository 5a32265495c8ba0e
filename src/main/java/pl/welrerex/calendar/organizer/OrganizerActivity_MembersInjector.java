/*
 * Fills the two injected fields of OrganizerActivity for Dagger. On each call, injectMembers asks
 * each provider once, first for the item DAO and then for the alarm controller. It stores both
 * through the static setters, which the component may also call separately. Both fields are
 * assigned directly, so they must stay non-private and the activity must stay in this package.
 */
package pl.welrerex.calendar.organizer;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.database.OrganizerItemDao;

public final class OrganizerActivity_MembersInjector implements MembersInjector<OrganizerActivity> {
  private final Provider<OrganizerItemDao> organizerItemDaoProvider;

  private final Provider<AlarmController> alarmControllerProvider;

  public OrganizerActivity_MembersInjector(Provider<OrganizerItemDao> organizerItemDaoProvider,
      Provider<AlarmController> alarmControllerProvider) {
    this.organizerItemDaoProvider = organizerItemDaoProvider;
    this.alarmControllerProvider = alarmControllerProvider;
  }

  public static MembersInjector<OrganizerActivity> create(Provider<OrganizerItemDao> organizerItemDaoProvider,
      Provider<AlarmController> alarmControllerProvider) {
    return new OrganizerActivity_MembersInjector(organizerItemDaoProvider, alarmControllerProvider);
  }

  @Override
  public void injectMembers(OrganizerActivity instance) {
    injectOrganizerItemDao(instance, organizerItemDaoProvider.get());
    injectAlarmController(instance, alarmControllerProvider.get());
  }

  public static void injectOrganizerItemDao(OrganizerActivity instance, OrganizerItemDao organizerItemDao) {
    // Stores whatever the provider returned, with no null check.
    instance.organizerItemDao = organizerItemDao;
  }

  public static void injectAlarmController(OrganizerActivity instance, AlarmController alarmController) {
    instance.alarmController = alarmController;
  }
}

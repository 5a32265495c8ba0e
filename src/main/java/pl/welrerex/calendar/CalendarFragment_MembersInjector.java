/*
 * Fills ten fields of a CalendarFragment from ten providers. The providers are stored once at
 * construction. Each injectMembers call asks every provider for a value and hands it to the
 * matching static inject method, which assigns the field directly. Because those methods write the
 * fragment's fields, the fields must be visible from this package.
 */
package pl.welrerex.calendar;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welrerex.calendar.action.DayActionHandler;
import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.database.OrganizerItemDao;
import pl.welrerex.calendar.event.RxBus;
import pl.welrerex.calendar.holidays.HolidaysProvider;
import pl.welrerex.calendar.utils.WorkingDayProvider;
import pl.welrerex.calendar.vacation.VacationHelper;
import pl.welrerex.calendar.worktime.WorkTimeProvider;

public final class CalendarFragment_MembersInjector implements MembersInjector<CalendarFragment> {
  /**
   * Each Provider field is final and read only in injectMembers. Whether get() returns a shared or
   * a new object is decided by the provider, not here.
   */
  private final Provider<RxBus> rxBusProvider;

  private final Provider<OrganizerItemDao> organizerItemDaoProvider;

  private final Provider<SmsShareTextProvider> smsShareTextProviderProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<AlarmController> alarmControllerProvider;

  private final Provider<HolidaysProvider> holidaysProviderProvider;

  private final Provider<WorkTimeProvider> workTimeProviderProvider;

  private final Provider<DayActionHandler> dayActionHandlerProvider;

  private final Provider<VacationHelper> vacationHelperProvider;

  private final Provider<WorkingDayProvider> workingDayProviderProvider;

  /**
   * The providers are stored as given and not called yet, so constructing the injector touches
   * none of the dependencies. A null provider shows up only when injectMembers calls its get().
   */
  public CalendarFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<OrganizerItemDao> organizerItemDaoProvider,
      Provider<SmsShareTextProvider> smsShareTextProviderProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<AlarmController> alarmControllerProvider,
      Provider<HolidaysProvider> holidaysProviderProvider,
      Provider<WorkTimeProvider> workTimeProviderProvider,
      Provider<DayActionHandler> dayActionHandlerProvider,
      Provider<VacationHelper> vacationHelperProvider,
      Provider<WorkingDayProvider> workingDayProviderProvider) {
    this.rxBusProvider = rxBusProvider;
    this.organizerItemDaoProvider = organizerItemDaoProvider;
    this.smsShareTextProviderProvider = smsShareTextProviderProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.alarmControllerProvider = alarmControllerProvider;
    this.holidaysProviderProvider = holidaysProviderProvider;
    this.workTimeProviderProvider = workTimeProviderProvider;
    this.dayActionHandlerProvider = dayActionHandlerProvider;
    this.vacationHelperProvider = vacationHelperProvider;
    this.workingDayProviderProvider = workingDayProviderProvider;
  }

  /**
   * Adds nothing beyond the constructor but returns the interface type, so callers depend only on
   * MembersInjector<CalendarFragment>.
   */
  public static MembersInjector<CalendarFragment> create(Provider<RxBus> rxBusProvider,
      Provider<OrganizerItemDao> organizerItemDaoProvider,
      Provider<SmsShareTextProvider> smsShareTextProviderProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<AlarmController> alarmControllerProvider,
      Provider<HolidaysProvider> holidaysProviderProvider,
      Provider<WorkTimeProvider> workTimeProviderProvider,
      Provider<DayActionHandler> dayActionHandlerProvider,
      Provider<VacationHelper> vacationHelperProvider,
      Provider<WorkingDayProvider> workingDayProviderProvider) {
    return new CalendarFragment_MembersInjector(rxBusProvider, organizerItemDaoProvider, smsShareTextProviderProvider, appPreferencesProvider, alarmControllerProvider, holidaysProviderProvider, workTimeProviderProvider, dayActionHandlerProvider, vacationHelperProvider, workingDayProviderProvider);
  }

  /**
   * Fields are set in declaration order, rxBus first and workingDayProvider last. If a provider's
   * get() throws, the fields before it are already assigned and those after it stay as they were.
   * A second call replaces every field with fresh values from the providers.
   */
  @Override
  public void injectMembers(CalendarFragment instance) {
    // Each provider's get() is called exactly once per injectMembers call.
    injectRxBus(instance, rxBusProvider.get());
    injectOrganizerItemDao(instance, organizerItemDaoProvider.get());
    injectSmsShareTextProvider(instance, smsShareTextProviderProvider.get());
    injectAppPreferences(instance, appPreferencesProvider.get());
    injectAlarmController(instance, alarmControllerProvider.get());
    injectHolidaysProvider(instance, holidaysProviderProvider.get());
    injectWorkTimeProvider(instance, workTimeProviderProvider.get());
    injectDayActionHandler(instance, dayActionHandlerProvider.get());
    injectVacationHelper(instance, vacationHelperProvider.get());
    injectWorkingDayProvider(instance, workingDayProviderProvider.get());
  }

  /**
   * Like the nine methods below, this only assigns the field. It needs no injector instance and
   * overwrites any earlier value, including with null.
   */
  public static void injectRxBus(CalendarFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectOrganizerItemDao(CalendarFragment instance, OrganizerItemDao organizerItemDao) {
    instance.organizerItemDao = organizerItemDao;
  }

  public static void injectSmsShareTextProvider(CalendarFragment instance, SmsShareTextProvider smsShareTextProvider) {
    instance.smsShareTextProvider = smsShareTextProvider;
  }

  public static void injectAppPreferences(CalendarFragment instance, AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }

  public static void injectAlarmController(CalendarFragment instance, AlarmController alarmController) {
    instance.alarmController = alarmController;
  }

  public static void injectHolidaysProvider(CalendarFragment instance, HolidaysProvider holidaysProvider) {
    instance.holidaysProvider = holidaysProvider;
  }

  public static void injectWorkTimeProvider(CalendarFragment instance, WorkTimeProvider workTimeProvider) {
    instance.workTimeProvider = workTimeProvider;
  }

  public static void injectDayActionHandler(CalendarFragment instance, DayActionHandler dayActionHandler) {
    instance.dayActionHandler = dayActionHandler;
  }

  public static void injectVacationHelper(CalendarFragment instance, VacationHelper vacationHelper) {
    instance.vacationHelper = vacationHelper;
  }

  public static void injectWorkingDayProvider(CalendarFragment instance, WorkingDayProvider workingDayProvider) {
    instance.workingDayProvider = workingDayProvider;
  }
}

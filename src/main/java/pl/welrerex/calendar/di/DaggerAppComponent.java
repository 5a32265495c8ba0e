/*
 * Implements AppComponent by building one set of providers in initialize. Each inject method then
 * pulls values from those providers and writes them into the target through the matching
 * MembersInjector helpers. Most providers are wrapped in DoubleCheck, so each hands out a single
 * lazily created instance shared by every injected class. The alarm notification provider, and the
 * objects constructed with new inside inject methods, are fresh on each call. Instances come only
 * from Builder, which requires an AppModule and substitutes a default DatabaseModule when none is
 * given.
 */
package pl.welrerex.calendar.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.AppPreferences_Factory;
import pl.welrerex.calendar.CalendarFragment;
import pl.welrerex.calendar.CalendarFragment_MembersInjector;
import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.MainActivity_MembersInjector;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.ShiftCalendarApplication_MembersInjector;
import pl.welrerex.calendar.SmsShareTextProvider_Factory;
import pl.welrerex.calendar.action.DayActionHandler;
import pl.welrerex.calendar.alarm.AlarmCalculator;
import pl.welrerex.calendar.alarm.AlarmCalculator_Factory;
import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.alarm.AlarmController_Factory;
import pl.welrerex.calendar.alarm.AlarmNotificationProvider;
import pl.welrerex.calendar.alarm.AlarmNotificationProvider_Factory;
import pl.welrerex.calendar.alarm.AlarmReceiver;
import pl.welrerex.calendar.alarm.AlarmReceiver_MembersInjector;
import pl.welrerex.calendar.alarm.AlarmService;
import pl.welrerex.calendar.alarm.AlarmService_MembersInjector;
import pl.welrerex.calendar.alarm.BootReceiver;
import pl.welrerex.calendar.alarm.BootReceiver_MembersInjector;
import pl.welrerex.calendar.alarm.NotificationActionReceiver;
import pl.welrerex.calendar.alarm.NotificationActionReceiver_MembersInjector;
import pl.welrerex.calendar.database.DayActionDao;
import pl.welrerex.calendar.database.OrganizerItemDao;
import pl.welrerex.calendar.dialogfragment.BackupDialogFragment;
import pl.welrerex.calendar.dialogfragment.BackupDialogFragment_MembersInjector;
import pl.welrerex.calendar.dialogfragment.CalendarCustomFragment;
import pl.welrerex.calendar.dialogfragment.CalendarCustomFragment_MembersInjector;
import pl.welrerex.calendar.dialogfragment.CountDialogFragment;
import pl.welrerex.calendar.dialogfragment.SyncDataDialogFragment;
import pl.welrerex.calendar.dialogfragment.SyncDataDialogFragment_MembersInjector;
import pl.welrerex.calendar.event.RxBus;
import pl.welrerex.calendar.event.RxBus_Factory;
import pl.welrerex.calendar.holidays.HolidaysProvider;
import pl.welrerex.calendar.holidays.HolidaysProvider_Factory;
import pl.welrerex.calendar.organizer.OrganizerActivity;
import pl.welrerex.calendar.organizer.OrganizerActivity_MembersInjector;
import pl.welrerex.calendar.overtime.BaseWorkDaysProvider;
import pl.welrerex.calendar.overtime.OvertimesActivity;
import pl.welrerex.calendar.overtime.OvertimesActivity_MembersInjector;
import pl.welrerex.calendar.payments.przelewy24.PaymentProvider;
import pl.welrerex.calendar.payments.przelewy24.Przelewy24PaymentFragment;
import pl.welrerex.calendar.payments.przelewy24.Przelewy24PaymentFragment_MembersInjector;
import pl.welrerex.calendar.pge.BrigadeSelectionDialog;
import pl.welrerex.calendar.pge.BrigadeSelectionDialog_MembersInjector;
import pl.welrerex.calendar.preference.AlarmPreferencesFragment;
import pl.welrerex.calendar.preference.AlarmPreferencesFragment_MembersInjector;
import pl.welrerex.calendar.preference.ColorPreferenceActivity;
import pl.welrerex.calendar.preference.ColorPreferenceActivity_MembersInjector;
import pl.welrerex.calendar.preference.PreferenceFragment;
import pl.welrerex.calendar.preference.PreferenceFragment_MembersInjector;
import pl.welrerex.calendar.utils.WorkingDayProvider;
import pl.welrerex.calendar.vacation.VacationHelper;
import pl.welrerex.calendar.worktime.WorkTimeProvider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field is assigned once in initialize and not reassigned afterwards.
   */
  private Provider<AppPreferences> appPreferencesProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<Context> contextProvider;

  private Provider<DayActionDao> dayActionDaoProvider;

  private Provider<OrganizerItemDao> organizerItemDaoProvider;

  private Provider<AlarmCalculator> alarmCalculatorProvider;

  /**
   * Not wrapped in DoubleCheck, so every get() builds a new AlarmNotificationProvider.
   */
  private Provider<AlarmNotificationProvider> alarmNotificationProvider;

  private Provider<AlarmController> alarmControllerProvider;

  private Provider<RxBus> rxBusProvider;

  private Provider<HolidaysProvider> holidaysProvider;

  /**
   * Private: the only way in is builder().build(), which has already checked the modules.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters, because each factory receives the provider fields it depends on, so those must
   * already be assigned. Moving the sharedPreferencesProvider line above contextProvider, for
   * example, would hand the factory a null field that fails on first use. The dependency chain
   * runs Context, then SharedPreferences, then AppPreferences, then AlarmCalculator, then
   * AlarmController.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck.provider runs the factory on the first get() only and returns that same object
    // afterwards. It locks so that concurrent first calls still create just one instance.
    this.organizerItemDaoProvider = DoubleCheck.provider(AppModule_OrganizerItemDaoFactory.create(builder.appModule));
    this.contextProvider = DoubleCheck.provider(AppModule_ContextFactory.create(builder.appModule));
    // The only binding taken from DatabaseModule; the OrganizerItemDao comes from AppModule.
    this.dayActionDaoProvider = DoubleCheck.provider(DatabaseModule_DayActionDaoFactory.create(builder.databaseModule));
    this.sharedPreferencesProvider = DoubleCheck.provider(AppModule_SharedPreferencesFactory.create(builder.appModule, contextProvider));
    this.appPreferencesProvider = DoubleCheck.provider(AppPreferences_Factory.create(sharedPreferencesProvider));
    // The calculator factory receives providers, not values, so none of these dependencies is
    // created until the calculator itself is first requested.
    this.alarmCalculatorProvider = DoubleCheck.provider(AlarmCalculator_Factory.create(dayActionDaoProvider, organizerItemDaoProvider, appPreferencesProvider, sharedPreferencesProvider));
    this.alarmNotificationProvider = AlarmNotificationProvider_Factory.create(organizerItemDaoProvider);
    this.alarmControllerProvider = DoubleCheck.provider(AlarmController_Factory.create(contextProvider, alarmCalculatorProvider, alarmNotificationProvider));
    this.rxBusProvider = DoubleCheck.provider(RxBus_Factory.create());
    this.holidaysProvider = DoubleCheck.provider(HolidaysProvider_Factory.create(contextProvider));
  }

  /**
   * Each public inject delegates to a private helper that sets the fields and returns the
   * instance; the return value is discarded here.
   */
  @Override
  public void inject(ShiftCalendarApplication shiftCalendarApplication) {
    injectShiftCalendarApplication(shiftCalendarApplication);
  }

  @Override
  public void inject(OrganizerActivity organizerActivity) {
    injectOrganizerActivity(organizerActivity);
  }

  @Override
  public void inject(ColorPreferenceActivity colorPreferenceActivity) {
    injectColorPreferenceActivity(colorPreferenceActivity);
  }

  @Override
  public void inject(BackupDialogFragment backupDialogFragment) {
    injectBackupDialogFragment(backupDialogFragment);
  }

  @Override
  public void inject(PreferenceFragment preferenceFragment) {
    injectPreferenceFragment(preferenceFragment);
  }

  @Override
  public void inject(AlarmReceiver alarmReceiver) {
    injectAlarmReceiver(alarmReceiver);
  }

  @Override
  public void inject(BootReceiver bootReceiver) {
    injectBootReceiver(bootReceiver);
  }

  @Override
  public void inject(AlarmPreferencesFragment alarmPreferencesFragment) {
    injectAlarmPreferencesFragment(alarmPreferencesFragment);
  }

  @Override
  public void inject(AlarmService alarmService) {
    injectAlarmService(alarmService);
  }

  @Override
  public void inject(CalendarCustomFragment calendarCustomFragment) {
    injectCalendarCustomFragment(calendarCustomFragment);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(OvertimesActivity overtimesActivity) {
    injectOvertimesActivity(overtimesActivity);
  }

  @Override
  public void inject(Przelewy24PaymentFragment przelewy24PaymentFragment) {
    injectPrzelewy24PaymentFragment(przelewy24PaymentFragment);
  }

  @Override
  public void inject(BrigadeSelectionDialog brigadeSelectionDialog) {
    injectBrigadeSelectionDialog(brigadeSelectionDialog);
  }

  @Override
  public void inject(NotificationActionReceiver notificationActionReceiver) {
    injectNotificationActionReceiver(notificationActionReceiver);
  }

  @Override
  public void inject(SyncDataDialogFragment syncDataDialogFragment) {
    injectSyncDataDialogFragment(syncDataDialogFragment);
  }

  @Override
  public void inject(CalendarFragment calendarFragment) {
    injectCalendarFragment(calendarFragment);
  }

  /**
   * Has no body: calling it leaves the fragment unchanged and takes nothing from any provider.
   */
  @Override
  public void inject(CountDialogFragment countDialogFragment) {
  }

  private ShiftCalendarApplication injectShiftCalendarApplication(
      ShiftCalendarApplication instance) {
    // The single AlarmController from alarmControllerProvider goes to the application and to every
    // other class injected with one.
    ShiftCalendarApplication_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    return instance;
  }

  private OrganizerActivity injectOrganizerActivity(OrganizerActivity instance) {
    OrganizerActivity_MembersInjector.injectOrganizerItemDao(instance, organizerItemDaoProvider.get());
    OrganizerActivity_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    return instance;
  }

  private ColorPreferenceActivity injectColorPreferenceActivity(ColorPreferenceActivity instance) {
    ColorPreferenceActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    return instance;
  }

  private BackupDialogFragment injectBackupDialogFragment(BackupDialogFragment instance) {
    BackupDialogFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    return instance;
  }

  private PreferenceFragment injectPreferenceFragment(PreferenceFragment instance) {
    PreferenceFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    PreferenceFragment_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    return instance;
  }

  private AlarmReceiver injectAlarmReceiver(AlarmReceiver instance) {
    AlarmReceiver_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    return instance;
  }

  private BootReceiver injectBootReceiver(BootReceiver instance) {
    BootReceiver_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    return instance;
  }

  private AlarmPreferencesFragment injectAlarmPreferencesFragment(
      AlarmPreferencesFragment instance) {
    AlarmPreferencesFragment_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    return instance;
  }

  private AlarmService injectAlarmService(AlarmService instance) {
    AlarmService_MembersInjector.injectAppPreferences(instance, appPreferencesProvider.get());
    // Builds a new AlarmNotificationProvider directly instead of reading the
    // alarmNotificationProvider field. It still wraps the shared OrganizerItemDao.
    AlarmService_MembersInjector.injectAlarmNotificationProvider(instance, new AlarmNotificationProvider(organizerItemDaoProvider.get()));
    AlarmService_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    return instance;
  }

  private CalendarCustomFragment injectCalendarCustomFragment(CalendarCustomFragment instance) {
    CalendarCustomFragment_MembersInjector.injectHolidaysProvider(instance, holidaysProvider.get());
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    MainActivity_MembersInjector.injectPreferences(instance, appPreferencesProvider.get());
    MainActivity_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    MainActivity_MembersInjector.injectSharedPreferences(instance, sharedPreferencesProvider.get());
    return instance;
  }

  private OvertimesActivity injectOvertimesActivity(OvertimesActivity instance) {
    OvertimesActivity_MembersInjector.injectPreferences(instance, sharedPreferencesProvider.get());
    // A fresh BaseWorkDaysProvider for each injection, wrapping the shared HolidaysProvider.
    OvertimesActivity_MembersInjector.injectBaseWorkDaysProvider(instance, new BaseWorkDaysProvider(holidaysProvider.get()));
    // WorkTimeProvider and the WorkingDayProvider inside it are new for each injection, though
    // both read from the single SharedPreferences instance.
    OvertimesActivity_MembersInjector.injectWorkTimeProvider(instance, new WorkTimeProvider(sharedPreferencesProvider.get(), new WorkingDayProvider(sharedPreferencesProvider.get())));
    return instance;
  }

  private Przelewy24PaymentFragment injectPrzelewy24PaymentFragment(
      Przelewy24PaymentFragment instance) {
    Przelewy24PaymentFragment_MembersInjector.injectPaymentProvider(instance, new PaymentProvider());
    return instance;
  }

  private BrigadeSelectionDialog injectBrigadeSelectionDialog(BrigadeSelectionDialog instance) {
    BrigadeSelectionDialog_MembersInjector.injectPreferences(instance, sharedPreferencesProvider.get());
    return instance;
  }

  private NotificationActionReceiver injectNotificationActionReceiver(
      NotificationActionReceiver instance) {
    NotificationActionReceiver_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    return instance;
  }

  private SyncDataDialogFragment injectSyncDataDialogFragment(SyncDataDialogFragment instance) {
    SyncDataDialogFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    return instance;
  }

  private CalendarFragment injectCalendarFragment(CalendarFragment instance) {
    CalendarFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    CalendarFragment_MembersInjector.injectOrganizerItemDao(instance, organizerItemDaoProvider.get());
    // Creates SmsShareTextProvider through its factory's static method with the shared Context, so
    // each fragment gets its own.
    CalendarFragment_MembersInjector.injectSmsShareTextProvider(instance, SmsShareTextProvider_Factory.newSmsShareTextProvider(contextProvider.get()));
    CalendarFragment_MembersInjector.injectAppPreferences(instance, appPreferencesProvider.get());
    CalendarFragment_MembersInjector.injectAlarmController(instance, alarmControllerProvider.get());
    CalendarFragment_MembersInjector.injectHolidaysProvider(instance, holidaysProvider.get());
    // The fragment ends up with three separate WorkingDayProvider objects: one inside
    // WorkTimeProvider, one inside VacationHelper and one in its own field. All of them read the
    // same SharedPreferences.
    CalendarFragment_MembersInjector.injectWorkTimeProvider(instance, new WorkTimeProvider(sharedPreferencesProvider.get(), new WorkingDayProvider(sharedPreferencesProvider.get())));
    // DayActionHandler is built with no dependencies and is new for each injection.
    CalendarFragment_MembersInjector.injectDayActionHandler(instance, new DayActionHandler());
    CalendarFragment_MembersInjector.injectVacationHelper(instance, new VacationHelper(new WorkingDayProvider(sharedPreferencesProvider.get())));
    CalendarFragment_MembersInjector.injectWorkingDayProvider(instance, new WorkingDayProvider(sharedPreferencesProvider.get()));
    return instance;
  }

  /**
   * Collects modules before build. Each setter returns the builder so calls can chain, and a later
   * call for the same module replaces the earlier one.
   */
  public static final class Builder {
    private AppModule appModule;

    private DatabaseModule databaseModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException at once when given null, rather
      // than leaving the field unset.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder databaseModule(DatabaseModule databaseModule) {
      this.databaseModule = Preconditions.checkNotNull(databaseModule);
      return this;
    }

    public AppComponent build() {
      // A missing AppModule stops build with an IllegalStateException naming the class, before any
      // provider is wired.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (databaseModule == null) {
        // Falls back to a DatabaseModule made with its no-argument constructor, so callers may
        // skip databaseModule().
        this.databaseModule = new DatabaseModule();
      }
      // The constructor runs initialize, which only wires providers. DoubleCheck delays creating
      // each scoped object until its first get().
      return new DaggerAppComponent(this);
    }
  }
}

/*
 * Declares the Dagger component assembled from AppModule and DatabaseModule. Its generated
 * implementation fills the injected fields of the listed application, activity, fragment, dialog,
 * service and receiver classes, which the Android framework constructs itself.
 */
package pl.welrerex.calendar.di;

import dagger.Component;

import pl.welrerex.calendar.CalendarFragment;
import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.alarm.AlarmReceiver;
import pl.welrerex.calendar.alarm.AlarmService;
import pl.welrerex.calendar.alarm.BootReceiver;
import pl.welrerex.calendar.alarm.NotificationActionReceiver;
import pl.welrerex.calendar.di.scope.AppScope;
import pl.welrerex.calendar.dialogfragment.BackupDialogFragment;
import pl.welrerex.calendar.dialogfragment.CalendarCustomFragment;
import pl.welrerex.calendar.dialogfragment.CountDialogFragment;
import pl.welrerex.calendar.dialogfragment.SyncDataDialogFragment;
import pl.welrerex.calendar.organizer.OrganizerActivity;
import pl.welrerex.calendar.overtime.OvertimesActivity;
import pl.welrerex.calendar.payments.przelewy24.Przelewy24PaymentFragment;
import pl.welrerex.calendar.pge.BrigadeSelectionDialog;
import pl.welrerex.calendar.preference.AlarmPreferencesFragment;
import pl.welrerex.calendar.preference.ColorPreferenceActivity;
import pl.welrerex.calendar.preference.PreferenceFragment;

/**
 * Bindings scoped with AppScope exist once per component instance, so every class injected from
 * the same component shares them.
 */
@Component(modules = {AppModule.class, DatabaseModule.class})
@AppScope
public interface AppComponent {

    // Each overload takes an already constructed instance and sets its injected fields. Dagger
    // picks the overload by the argument's static type, so a subclass passed as its parent type
    // only gets the parent's fields.
    void inject(ShiftCalendarApplication shiftCalendarApplication);

    void inject(OrganizerActivity organizerActivity);

    void inject(ColorPreferenceActivity colorPreferenceActivity);

    void inject(BackupDialogFragment backupDialogFragment);

    void inject(PreferenceFragment preferenceFragment);

    void inject(AlarmReceiver alarmReceiver);

    void inject(AlarmPreferencesFragment alarmPreferencesFragment);

    void inject(AlarmService alarmService);

    void inject(CalendarCustomFragment calendarCustomFragment);

    void inject(MainActivity mainActivity);

    void inject(OvertimesActivity overtimesActivity);

    void inject(Przelewy24PaymentFragment przelewy24PaymentFragment);

    void inject(BrigadeSelectionDialog brigadeSelectionDialog);

    void inject(NotificationActionReceiver notificationActionReceiver);

    void inject(BootReceiver bootReceiver);
    // Every injectable type needs its own overload here; a class not listed cannot be injected
    // through this component.
    void inject(SyncDataDialogFragment syncDataDialogFragment);
    void inject(CalendarFragment calendarFragment);
    void inject(CountDialogFragment countDialogFragment);
}

/*
 * Exercises the alarm chain and the home-screen widgets under Robolectric. setUp gives every test
 * the same start: empty tables, notification permission, exact alarms allowed, the work alarm on
 * at 06:30 and a SLUZBA day two days ahead. It then takes the AlarmController that injection puts
 * into a BootReceiver. Tests call setupNextAlarm and inspect the earliest alarm held by the shadow
 * AlarmManager. fire sends that alarm's pending broadcast and runs the AlarmService it starts, and
 * click taps buttons on the service's foreground notification. The widget test binds the two
 * providers to ids 1 and 2 and renders their views.
 */
package pl.welrerex.calendar.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.intro.AppIntroActivity;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.widget.scalable.ScalableWidget;
import pl.welrerex.calendar.widget.small.DayWidget;

/** Alarms, their notifications, boot and the home-screen widgets (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class AlarmWidgetTest {

    private final ShiftCalendarApplication app = (ShiftCalendarApplication) RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Computed in the default zone for each test instance; dutyDay at 06:30 is two days ahead, so
     * it is in the future at any hour the test runs.
     */
    private final DateTime today = DateTime.today(TimeZone.getDefault());
    private final DateTime dutyDay = today.plusDays(2);
    /**
     * Comes from the injected BootReceiver, so the tests drive the same AlarmController instance
     * the receiver was given.
     */
    private AlarmController controller;

    /** A user on PS_FIVE_8H with the work-day alarm at 06:30 and duty marked in two days. */
    @Before
    public void setUp() {
        // The DAOs are static and outlive the Application of the previous test.
        DatabaseHelper.getDayActionDAO().deleteAll();
        DatabaseHelper.getOrganizerItemDao().deleteAll();
        DatabaseHelper.getNoteDAO().deleteAll();
        // The alarm notification looked up through the notification manager by the tests below is
        // only expected with this permission granted.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Exact alarms are allowed here; the consent test switches this off again.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // commit writes synchronously, so the controller sees these values as soon as it reads the
        // preferences.
        prefs.edit().putString("pref.shift.system", "PS_FIVE_8H")
                .putBoolean("work_alarm_enabled_pref", true).putString("work_alarm_time_pref", "06:30").commit();
        DatabaseHelper.getDayActionDAO().create(new DayAction(dutyDay, DayAction.Action.SLUZBA, ShiftSystem.PS_FIVE_8H));
        // The receiver serves only to carry the injected controller; it is never sent a broadcast
        // here.
        BootReceiver receiver = new BootReceiver();
        app.getAppComponent().inject(receiver);
        controller = receiver.alarmController;
    }

    /**
     * Adds alarm sources one at a time and checks that the earliest trigger wins each time; with
     * every source off, nothing is scheduled.
     */
    @Test
    public void nextAlarmIsTheEarliestOfDutyFreeAndOrganizerItem() {
        controller.setupNextAlarm();
        assertEquals(at(dutyDay, 6, 30), next().getTriggerAtMs());
        // The title of the alarm notification ends with the alarm's date in DD.MM.YYYY form and
        // its time.
        assertTrue(title(AlarmController.ALARM_NOTIFICATION_ID).endsWith(dutyDay.format("DD.MM.YYYY") + " 06:30"));

        prefs.edit().putBoolean("free_time_alarm_enabled_pref", true).commit();
        controller.setupNextAlarm();
        // The free-time alarm rings at 08:00 today if that is still ahead, otherwise tomorrow; at
        // 09:15 it is tomorrow 08:00. Either way it is before the duty alarm two days out.
        DateTime freeDay = at(today, 8, 0) > System.currentTimeMillis() ? today : today.plusDays(1);
        assertEquals(at(freeDay, 8, 0), next().getTriggerAtMs());
        assertEquals("FREE", firedIntent().getStringExtra(AlarmController.EXTRA_ALARM_TYPE));

        // Truncates now to whole minutes and adds 30 minutes. For example, 10:17:45 gives
        // 10:47:00.
        long reminder = (System.currentTimeMillis() / 60_000 + 30) * 60_000;
        // The second argument is the reminder time (DataLayerTest reads it back through
        // getNotificationDateTime); the item itself is one hour, 3,600,000 ms, later.
        OrganizerItem item = new OrganizerItem(reminder + 3_600_000, reminder, "Lekarz");
        DatabaseHelper.getOrganizerItemDao().insert(item);
        controller.setupNextAlarm();
        assertEquals(reminder, next().getTriggerAtMs());
        // The fired intent names the organizer item by id; -1 only shows up when the extra is
        // missing.
        assertEquals(item.getId(), firedIntent().getIntExtra(AlarmController.EXTRA_ORGANIZER_ITEM_ID, -1));

        prefs.edit().putBoolean("work_alarm_enabled_pref", false).putBoolean("free_time_alarm_enabled_pref", false)
                .putBoolean("pref.organizer.alarm.turned.on", false).commit();
        controller.setupNextAlarm();
        assertNull(next());
        // Once no source is enabled, setupNextAlarm also cancels the alarm notification, not just
        // the scheduled alarm.
        assertNull(Shadows.shadowOf(notificationManager).getNotification(AlarmController.ALARM_NOTIFICATION_ID));
    }

    @Test
    public void alarmBroadcastStartsTheRingingService() throws Exception {
        // playerFor registers this URI with ShadowMediaPlayer, so the player the service creates
        // can prepare and start it.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        prefs.edit().putString("work_ringtone_pref", ringtone.toString()).putBoolean("work_vibrate_pref", true).commit();
        MediaPlayer[] player = playerFor(ringtone);
        controller.setupNextAlarm();

        AlarmService service = fire().get();
        Notification ringing = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.notification_alarm, ringing.contentView.getLayoutId());
        // The notification's custom view is inflated into a throwaway FrameLayout to read its text
        // and check its buttons.
        View view = ringing.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.duty), ((TextView) view.findViewById(R.id.alarm_details)).getText().toString());
        assertTrue(view.findViewById(R.id.snooze_alarm).hasOnClickListeners());
        assertTrue(view.findViewById(R.id.turn_off_alarm).hasOnClickListeners());
        assertTrue(player[0].isPlaying());
        assertEquals(ringtone, Shadows.shadowOf(player[0]).getSourceUri());
        // Vibration is driven on a looper thread named alarm_service, which idling the main looper
        // does not run. Only that looper is idled before the vibrator is checked.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("alarm_service".equals(looper.getThread().getName())) Shadows.shadowOf(looper).idle();
        }
        assertTrue(Shadows.shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void snoozeRearmsLaterAndTurnOffSchedulesTheNextAlarm() throws Exception {
        // A nap time of 5 minutes means the snooze alarm lies 300,000 ms after the tap.
        prefs.edit().putString("work_alarm_nap_time", "5").commit();
        // No ringtone preference is set, so the default alarm sound is what gets registered.
        MediaPlayer[] player = playerFor(android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM));
        controller.setupNextAlarm();

        ServiceController<AlarmService> ringing = fire();
        // before and after bracket the tap; a tap at 12:00:00.400 must give a snooze trigger
        // between before + 300,000 and after + 300,000.
        long before = System.currentTimeMillis();
        click(ringing, R.id.snooze_alarm);
        long after = System.currentTimeMillis();
        // Destroying the service stops playback; the assertion below checks that.
        ringing.destroy();
        assertFalse(player[0].isPlaying());
        long snoozeAt = next().getTriggerAtMs();
        assertTrue(snoozeAt >= before + 300_000 && snoozeAt <= after + 300_000);

        // The snooze alarm is now the earliest one, so fire rings it.
        ringing = fire();
        click(ringing, R.id.turn_off_alarm);
        assertNull(Shadows.shadowOf(notificationManager).getNotification(AlarmController.ALARM_NOTIFICATION_ID));
        // Turning the alarm off removes the notification and stops AlarmService, and
        // setupNextAlarm schedules the duty alarm again.
        assertEquals(AlarmService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ringing.destroy();
        assertFalse(player[0].isPlaying());
        assertEquals(at(dutyDay, 6, 30), next().getTriggerAtMs());
    }

    @Test
    public void bootCompletedSchedulesTheNextAlarmAgain() {
        // setUp schedules nothing by itself, so this null shows that the later alarm comes from
        // the boot broadcast.
        assertNull(next());
        // The broadcast is delivered on the main looper, so the looper is idled before the alarm
        // is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(at(dutyDay, 6, 30), next().getTriggerAtMs());
    }

    /**
     * The drawer switch starts checked because the work alarm is on. Switching it off clears both
     * enabled flags and cancels the alarm. Switching it back on restores the saved states, so the
     * free-time alarm stays off as setUp left it.
     */
    @Test
    public void drawerSwitchTurnsBothAlarmsOffAndBackToTheirSavedStates() {
        controller.setupNextAlarm();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch alarms = (Switch) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_alarms).getActionView();
        assertTrue(alarms.isChecked());

        alarms.performClick();
        assertFalse(prefs.getBoolean("work_alarm_enabled_pref", true));
        assertFalse(prefs.getBoolean("free_time_alarm_enabled_pref", true));
        assertNull(next());

        alarms.performClick();
        assertTrue(prefs.getBoolean("work_alarm_enabled_pref", false));
        assertFalse(prefs.getBoolean("free_time_alarm_enabled_pref", true));
        assertEquals(at(dutyDay, 6, 30), next().getTriggerAtMs());
    }

    @Test
    public void dayWidgetShowsTodayRefreshesAndOpensTheApp() {
        // Two actions and one note on today fill several corners of the cell.
        DatabaseHelper.getDayActionDAO().create(new DayAction(today, DayAction.Action.SLUZBA, ShiftSystem.PS_FIVE_8H));
        DatabaseHelper.getDayActionDAO().create(new DayAction(today, DayAction.Action.DZIEN_WYJAZDOWY, ShiftSystem.PS_FIVE_8H));
        DatabaseHelper.getNoteDAO().create(new Note(today, "Spotkanie"));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        ComponentName day = install(widgets, DayWidget.class, 1);
        ComponentName scalable = install(widgets, ScalableWidget.class, 2);

        DayWidget provider = new DayWidget();
        // ENABLED and then UPDATE are passed straight to the provider, as the system would deliver
        // them after binding.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(day));
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(day));
        View cell = Shadows.shadowOf(widgets).getViewFor(1);
        assertEquals(String.valueOf(today.getDay()), text(cell, R.id.day));
        assertEquals(app.getColor(R.color.duty_color), ((TextView) cell.findViewById(R.id.day)).getCurrentTextColor());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.foreground).getVisibility());
        assertTrue(text(cell, R.id.left_top).contains(DayAction.Action.SLUZBA.getShortcut(app)));
        // PS_FIVE_8H colours the whole cell at weekends and its right half on weekdays.
        View shift = cell.findViewById(today.getWeekDay() == 1 || today.getWeekDay() == 7 ? R.id.background_all : R.id.background_right);
        assertEquals(View.VISIBLE, shift.getVisibility());
        assertNotEquals(app.getColor(R.color.default_cell_background), ((ColorDrawable) shift.getBackground()).getColor());
        // The note text is cut to its first four characters in the cell.
        assertEquals("Spot", text(cell, R.id.bottom_center));
        // The provider sets a daily repeat for the next midnight. Dividing by 1000 and multiplying
        // back drops sub-second noise before the comparison; the interval is 86,400,000 ms.
        ShadowAlarmManager.ScheduledAlarm midnight = next();
        assertEquals(at(today.plusDays(1), 0, 0), midnight.getTriggerAtMs() / 1000 * 1000);
        assertEquals(86_400_000L, midnight.getIntervalMs());

        // With the note gone and one organizer item on today, updateWidget redraws both widgets.
        // Each shows the plus sign instead of the bottom text.
        DatabaseHelper.getNoteDAO().deleteAll();
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(at(today, 23, 0), at(today, 22, 0), "Lekarz"));
        ShiftCalendarApplication.updateWidget();
        ShadowLooper.idleMainLooper();
        for (View view : new View[]{Shadows.shadowOf(widgets).getViewFor(1), Shadows.shadowOf(widgets).getViewFor(2)}) {
            assertEquals(View.GONE, view.findViewById(R.id.bottom_center).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.bottom_center_plus_sign).getVisibility());
        }

        // Tapping the cell launches the app, which opens AppIntroActivity under this test's
        // preferences.
        Shadows.shadowOf(widgets).getViewFor(1).findViewById(R.id.background_all).performClick();
        assertEquals(AppIntroActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutExactAlarmConsentTheSettingsScreenOpensAndNothingIsScheduled() {
        // Without consent, the controller opens the exact-alarm settings screen and schedules
        // nothing. NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        controller.setupNextAlarm();
        Intent settings = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(ShadowToast.getLatestToast());
        assertNull(next());
    }

    /**
     * peekNextScheduledAlarm returns the earliest alarm without removing it, or null when none is
     * scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm next() {
        return Shadows.shadowOf(alarmManager).peekNextScheduledAlarm();
    }

    /**
     * The intent saved inside the alarm's pending broadcast is what the receiver will get.
     */
    private Intent firedIntent() {
        return Shadows.shadowOf(next().operation).getSavedIntent();
    }

    /** AlarmManager sends the pending broadcast; the service AlarmReceiver starts is run. */
    private ServiceController<AlarmService> fire() throws Exception {
        // Idling delivers the broadcast to AlarmReceiver. The service intent it starts is then
        // used to create the service and call onStartCommand with flags 0 and startId 1.
        next().operation.send();
        ShadowLooper.idleMainLooper();
        return Robolectric.buildService(AlarmService.class, Shadows.shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Taps a button of the ringing notification. */
    private void click(ServiceController<AlarmService> service, int button) {
        Notification ringing = Shadows.shadowOf(service.get()).getLastForegroundNotification();
        // performClick fires the button's pending intent; idling lets the receiver or service
        // handle it before the test goes on.
        ringing.contentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private MediaPlayer[] playerFor(Uri uri) {
        // MediaInfo gives a 60,000 ms duration and no preparation delay, so prepare succeeds at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener captures the player that the service creates; an array is used because a
        // lambda cannot assign a local variable.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        return player;
    }

    private String title(int id) {
        return Shadows.shadowOf(notificationManager).getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Puts a widget of the provider on the home screen, as the launcher binds it. */
    private ComponentName install(AppWidgetManager widgets, Class<?> type, int id) {
        ComponentName provider = new ComponentName(app, type);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        try {
            // A missing receiver entry is rethrown as AssertionError, so the test fails at setup
            // rather than later.
            info.providerInfo = app.getPackageManager().getReceiverInfo(provider, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(widgets).addInstalledProvider(info);
        Shadows.shadowOf(widgets).bindAppWidgetId(id, provider);
        return provider;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static long at(DateTime day, int hour, int minute) {
        // Builds the given hour and minute on the day's date, with seconds zero, as epoch
        // milliseconds in the default zone.
        return new DateTime(day.getYear(), day.getMonth(), day.getDay(), hour, minute, 0, 0).getMilliseconds(TimeZone.getDefault());
    }
}

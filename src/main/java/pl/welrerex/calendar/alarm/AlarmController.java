/*
 * Turns calculated alarms into system alarms and handles what happens when one fires.
 * setupNextAlarm asks AlarmCalculator for the next alarm, and setupAlarm schedules it through
 * AlarmManager using a different API path per Android version. For duty and free alarms it also
 * posts an ongoing notification with the next alarm time. Both paths cancel the previous alarm
 * first, and every alarm targets AlarmReceiver with request code 0, so at most one is pending.
 * When AlarmReceiver fires, wakeupAlarm starts AlarmService; dismissAlarm and snooze end or
 * reschedule the ringing, with timerDisposable and snoozePending carrying state between these
 * calls.
 */
package pl.welrerex.calendar.alarm;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.di.scope.AppScope;

@AppScope
public class AlarmController {

    public static final String ALARM_NOTIFICATION_CHANNEL = "pl.welrerex.calendar.alarm.notification.id";
    public static final int ALARM_NOTIFICATION_ID = 12;
    public static final String EXTRA_ORGANIZER_ITEM_ID = "organizer_item_id";
    public static final String EXTRA_ALARM_TIMESTAMP = "alarm_timestamp";
    public static final String EXTRA_ALARM_TYPE = "alarm_type";
    public static final String EXTRA_ALARM_DATE_TIME = "alarm_date_time";
    /**
     * Used for the ringing notification and kept apart from ALARM_NOTIFICATION_ID, so the two
     * never replace each other.
     */
    private static int NOTIFICATION_ID = 666123;

    private final Context context;
    private final AlarmCalculator alarmCalculator;
    private final AlarmNotificationProvider alarmNotificationProvider;
    private Disposable timerDisposable = null;
    /** True while the pending alarm is a snooze, so AlarmService.onDestroy keeps it. */
    private boolean snoozePending = false;

    @Inject
    public AlarmController(Context context, AlarmCalculator alarmCalculator, AlarmNotificationProvider alarmNotificationProvider) {
        this.context = context;
        this.alarmCalculator = alarmCalculator;
        this.alarmNotificationProvider = alarmNotificationProvider;
    }

    /**
     * A null result leaves no alarm scheduled, because setupAlarm still cancels the old alarm and
     * its notification.
     */
    public void setupNextAlarm() {
        Alarm nextAlarm = alarmCalculator.calculateNextAlarm();
        setupAlarm(nextAlarm);
    }

    public Alarm getNextAlarm() {
        return alarmCalculator.calculateNextAlarm();
    }

    /**
     * Path for versions below Android S; cancelling comes before the null check, so passing null
     * simply clears the old alarm and notification.
     */
    private void setupAlarm_BEFORE_S(Alarm alarm) {
        cancelAlarm();
        cancelNotification();

        if (alarm == null) return;

        long alarmTimestamp = alarm.getDateTime().getMilliseconds(TimeZone.getDefault());

        // Only the type name and organizer id are attached here; without EXTRA_ALARM_TIMESTAMP,
        // AlarmReceiver falls back to -1 for the time.
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(EXTRA_ALARM_TYPE, alarm.getType().name());
        alarmIntent.putExtra(EXTRA_ORGANIZER_ITEM_ID, alarm.getOrganizerItemId());
        int flag = Build.VERSION.SDK_INT > Build.VERSION_CODES.R
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT
                : PendingIntent.FLAG_CANCEL_CURRENT;
        // Request code 0 and the AlarmReceiver component match what cancelAlarm builds, which is
        // how it finds this alarm again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, flag);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From Marshmallow, setExactAndAllowWhileIdle fires even in Doze. On Lollipop an alarm
        // clock entry is set whose info intent opens MainActivity. Older versions use setExact and
        // publish the time through the legacy system setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimestamp, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent infoIntent = new Intent(context, MainActivity.class);
            PendingIntent showIntent = PendingIntent.getActivity(context, 0, infoIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTimestamp, showIntent), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTimestamp, pendingIntent);
            setupPreLollipopAlarm(alarmTimestamp);
        }

        // Organizer-item alarms get no next-alarm notification; only the schedule-based duty and
        // free alarms do.
        if (alarm.getType() == AlarmType.DUTY || alarm.getType() == AlarmType.FREE) showNotificationAboutSettingTheAlarm(alarm);
    }

    /**
     * Path for Android S and later, where exact alarms need the user's permission and, from
     * Tiramisu, posting notifications does too. Any exception is caught, shown as a toast and
     * reported to Crashlytics, so scheduling does not throw to the caller.
     */
    private void setupAlarm_AFTER_S(Alarm alarm) {
        try {
            cancelAlarm();
            cancelNotification();

            if (alarm == null) return;

            long alarmTimestamp = alarm.getDateTime().getMilliseconds(TimeZone.getDefault());

            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra(EXTRA_ALARM_TYPE, alarm.getType().name());
            alarmIntent.putExtra(EXTRA_ORGANIZER_ITEM_ID, alarm.getOrganizerItemId());
            // The scheduled time travels with the intent so AlarmReceiver can pass it on to
            // AlarmService.
            alarmIntent.putExtra(EXTRA_ALARM_TIMESTAMP, alarmTimestamp);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Without the exact-alarm permission the user is sent to the system settings screen
            // and the method returns with nothing scheduled, the old alarm having already been
            // cancelled above. NEW_TASK is needed to start an activity from a non-Activity
            // context.
            if (!alarmManager.canScheduleExactAlarms()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } else if (alarmManager.canScheduleExactAlarms() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isNotificationPermissionGranted(context))) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimestamp, pendingIntent);
                Toast.makeText(context,"Ustawiono Alarm.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,"Alarm nie zostanie uruchomiony bez zgody na powiadomienia.", Toast.LENGTH_SHORT).show();
            }
            if (alarm.getType() == AlarmType.DUTY || alarm.getType() == AlarmType.FREE) showNotificationAboutSettingTheAlarm(alarm);
        } catch (Exception e) {
                Toast.makeText(context,"Nie można ustawić alarmu bez zgody na powiadomienia.", Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().log("Exception handled by try-catch block");
            FirebaseCrashlytics.getInstance().log( "Cannot set exact alarm without permission");
            FirebaseCrashlytics.getInstance().log(e.getStackTrace().toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Chooses the scheduling path by SDK level; both paths cancel the previous alarm and status
     * notification first.
     */
    private void setupAlarm(Alarm alarm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setupAlarm_AFTER_S(alarm);
        } else {
            setupAlarm_BEFORE_S(alarm);
        }
    }

    /**
     * Announces the alarm the legacy way: the ALARM_CHANGED broadcast marks an alarm as set, and
     * NEXT_ALARM_FORMATTED gets a short weekday-and-time string such as Mon 06:30 in the device
     * locale.
     */
    private void setupPreLollipopAlarm(long alarmTimestamp) {
        Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
        intent.putExtra("alarmSet", true);
        context.sendBroadcast(intent);
        String nextAlarmFormatted = new SimpleDateFormat("E HH:mm", Locale.getDefault()).format(
                new Date(alarmTimestamp));
        Settings.System.putString(context.getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED, nextAlarmFormatted);
    }

    private void cancelAlarm() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Intent equality ignores extras, so this bare intent with request code 0 matches the
        // PendingIntent from either setup path and cancel removes it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // This clears the values written by setupPreLollipopAlarm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cancelAlarmPreLollipop();
        }
    }

    private void cancelAlarmPreLollipop() {
        Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
        intent.putExtra("alarmSet", false);
        context.sendBroadcast(intent);

        Settings.System.putString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "");
    }

    /**
     * Organizer-item alarms stop AlarmService on their own after 30 seconds. The timer handle is
     * kept so dismissAlarm can cancel it. Each new alarm disposes the previous timer, so it cannot
     * stop this alarm's ringing early.
     */
    void wakeupAlarm(AlarmType alarmType, int eventId, long alarmTimestamp) {
        // The alarm now ringing is the one that was pending, so a snooze flag from before no
        // longer applies.
        snoozePending = false;
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        if (alarmType == AlarmType.ORGANIZER_ITEM) {
            // stop the organizer item alarm service after 30 seconds
            timerDisposable = Observable.timer(30L, TimeUnit.SECONDS)
                    .subscribe(aLong -> context.stopService(new Intent(context, AlarmService.class)));
        }
        startService(alarmType, eventId, alarmTimestamp);
    }

    /**
     * AlarmType goes in as a Serializable enum rather than the String name used on the receiver
     * intent. From Oreo the service is started in the foreground, which obliges it to call
     * startForeground promptly.
     */
    private void startService(AlarmType alarmType, int eventId, long alarmTimestamp) {
        Intent serviceIntent = new Intent(context, AlarmService.class);
        serviceIntent.putExtra(EXTRA_ALARM_TYPE, alarmType);
        serviceIntent.putExtra(EXTRA_ORGANIZER_ITEM_ID, eventId);
        serviceIntent.putExtra(EXTRA_ALARM_TIMESTAMP, alarmTimestamp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(serviceIntent);
        else context.startService(serviceIntent);
    }

    /**
     * Builds the ringing notification through AlarmNotificationProvider and posts it under
     * NOTIFICATION_ID, the same id closeNotification removes.
     */
    private void showNotification(AlarmType alarmType, int eventId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = alarmNotificationProvider.create(context, notificationManager, alarmType, eventId);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    void closeNotification() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Disposes the organizer-item stop timer so it cannot fire later, removes the next-alarm
     * status notification, then stops AlarmService; it schedules no new alarm itself.
     */
    void dismissAlarm() {
        // cancel timer
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        cancelNotification();
        context.stopService(new Intent(context, AlarmService.class));
    }

    private void showNotificationAboutSettingTheAlarm(Alarm alarm) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String timestamp = sdf.format(new Date(alarm.getDateTime().getMilliseconds(TimeZone.getDefault())));
        String message = prepareNotificationText(alarm, timestamp);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Ongoing, so the user cannot swipe the next-alarm notice away; cancelNotification removes
        // it when the alarm changes or is dismissed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_alarm)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Oreo; creating one with an existing id does not add a second,
        // so repeating this on each call still leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(ALARM_NOTIFICATION_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(ALARM_NOTIFICATION_CHANNEL);
        }

        Notification notification = builder.build();
        // Reusing ALARM_NOTIFICATION_ID replaces any earlier next-alarm notification instead of
        // adding another.
        notificationManager.notify(ALARM_NOTIFICATION_ID, notification);
    }

    /**
     * The label stays empty for ORGANIZER_ITEM, but the only caller passes duty and free alarms.
     * The result is the next_alarm string with the label filled in, followed by the formatted
     * time.
     */
    private String prepareNotificationText(Alarm alarm, String formattedDateTime) {
        String alarmTypeName = "";
        if (alarm.getType() == AlarmType.DUTY) {
            alarmTypeName = context.getString(R.string.duty);
        } else if (alarm.getType() == AlarmType.FREE) {
            alarmTypeName = context.getString(R.string.free);
        }

        return context.getString(R.string.next_alarm, alarmTypeName) + " " + formattedDateTime;
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ALARM_NOTIFICATION_ID);
    }

    /**
     * Goes through the normal setup path, which also cancels any other pending alarm. The flag is
     * set only after scheduling and stays true until the next wakeupAlarm clears it.
     */
    void snooze(AlarmType alarmType) {
        Alarm snoozeAlarm = alarmCalculator.calculateNextAlarmAfterSnoozeSelection(alarmType);
        setupAlarm(snoozeAlarm);
        snoozePending = true;
    }

    boolean isSnoozePending() {
        return snoozePending;
    }

    /**
     * Runs the full calculation again instead of reading a stored alarm, so it reflects current
     * preferences and data.
     */
    boolean nextAlarmExist() {
        return alarmCalculator.calculateNextAlarm() != null;
    }

    /**
     * Only reached on Tiramisu and later, where POST_NOTIFICATIONS is a runtime permission.
     */
    private boolean isNotificationPermissionGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
}

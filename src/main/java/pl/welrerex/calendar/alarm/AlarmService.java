/*
 * Foreground service that rings an alarm. onStartCommand reads the alarm type and item id from the
 * intent, posts the notification, briefly wakes the screen, and startPlayer loops the chosen
 * ringtone on the alarm stream. A background HandlerThread runs two self-reposting loops: one
 * pulses the vibrator and one raises the player's volume from silence. Removing every callback
 * from vibratorHandler cancels both. The volume loop and stopAndReleasePlayer share the service's
 * monitor to guard the player, and any playback failure ends by stopping the service. onDestroy
 * releases everything and asks AlarmController to arm the following alarm.
 */
package pl.welrerex.calendar.alarm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.inject.Inject;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.base.BaseService;

public class AlarmService extends BaseService {
    /**
     * Each pulse lasts 500 ms and the next one is posted 1000 + 500 ms after it starts, giving 500
     * ms on and 1000 ms off.
     */
    private static final int DURATION_OF_VIBRATION = 500;
    private static final int VIBRATE_DELAY_TIME = 1000;
    /**
     * Volume starts at 0 and rises by 0.01 every 600 ms, so full volume takes about 100 steps,
     * roughly 60 seconds.
     */
    private static final int VOLUME_INCREASE_DELAY = 600;
    private static final float MAX_VOLUME = 1.0f;
    private static final float VOLUME_INCREASE_STEP = 0.01f;

    @Inject
    AppPreferences appPreferences;
    @Inject
    AlarmNotificationProvider alarmNotificationProvider;
    @Inject
    AlarmController alarmController;

    private int organizerItemId;
    private long timestamp;
    /**
     * Current left and right player volume, read and changed only by startPlayer and
     * volumeRunnable.
     */
    private float mVolumeLevel = 0.0f;
    private PowerManager.WakeLock wakeLock;
    private MediaPlayer mPlayer;
    private Vibrator mVibrator;
    /**
     * Replaced in onCreate by a handler on handlerThread, so both loops and their cancellation run
     * on that thread.
     */
    private Handler vibratorHandler = new Handler();
    private HandlerThread handlerThread;
    private AlarmType alarmType = null;

    private Runnable vibrationRunnable = new Runnable() {
        @Override
        public void run() {
            AlarmService.this.mVibrator.vibrate(DURATION_OF_VIBRATION);
            // Reposts itself with no end condition; only removeCallbacksAndMessages(null) in the
            // stop paths ends the cycle.
            AlarmService.this.vibratorHandler.postDelayed(AlarmService.this.vibrationRunnable, VIBRATE_DELAY_TIME + DURATION_OF_VIBRATION);
        }
    };

    private Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            // Same monitor as stopAndReleasePlayer, so the player cannot be released between the
            // playing check and setVolume.
            synchronized (AlarmService.this) {
                if (mPlayer != null) {
                    try {
                        // The ramp ends by not rescheduling once volume reaches MAX_VOLUME or
                        // playback has stopped.
                        if (AlarmService.this.mVolumeLevel < MAX_VOLUME
                                && safeIsPlaying()) {
                            mVolumeLevel += VOLUME_INCREASE_STEP;
                            mPlayer.setVolume(mVolumeLevel, mVolumeLevel);
                            vibratorHandler.postDelayed(volumeRunnable, VOLUME_INCREASE_DELAY);
                        }
                    } catch (final Exception ex) {
                        // A player failure during a step records the exception and tears down the
                        // whole service.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        stopAndReleasePlayer();
                    }
                }
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = (mediaPlayer, what, extra) -> {
        FirebaseCrashlytics.getInstance().log(getClass().getSimpleName() + ": MediaPlayer error occurred: what= " + what + " extra=" + extra);
        mediaPlayer.stop();
        mediaPlayer.release();
        vibratorHandler.removeCallbacksAndMessages(null);
        AlarmService.this.stopSelf();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    };

    /**
     * isPlaying throws IllegalStateException in some player states; that is logged and treated as
     * not playing.
     */
    private boolean safeIsPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * Stops the player only while it plays, because stop in other states can throw, but always
     * releases and nulls it so later calls skip it. Clearing the handler afterwards cancels both
     * loops before the service stops.
     */
    private void stopAndReleasePlayer() {
        synchronized (this) {
            if (mPlayer != null) {
                try {
                    if (safeIsPlaying()) {
                        mPlayer.stop();
                    }
                } catch (final Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                mPlayer.release();
                mPlayer = null;
            }
        }
        vibratorHandler.removeCallbacksAndMessages(null);
        stopSelf();
    }

    @Override
    public void onCreate() {
        // Vibration and volume loops run on this thread rather than the main thread; injection
        // must come before onStartCommand reads appPreferences.
        handlerThread = new HandlerThread("alarm_service");
        handlerThread.start();
        vibratorHandler = new Handler(handlerThread.getLooper());

        getAppComponent().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because of START_STICKY below, a restart by the system brings no intent, so it lands
        // here and the service stops and is not restarted again.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("alarm_type")) {
            FirebaseCrashlytics.getInstance().log("AlarmService onStartCommand: intent is null or does not contain alarm type");
            stopSelf();
            return START_NOT_STICKY;
        }

        alarmType = (AlarmType) intent.getSerializableExtra("alarm_type");
        // A missing id or timestamp defaults to -1.
        organizerItemId = intent.getIntExtra("organizer_item_id", -1);
        timestamp = intent.getLongExtra("alarm_timestamp", -1);
        // The service is promoted to the foreground with ALARM_NOTIFICATION_ID before any playback
        // begins.
        startForeground(AlarmController.ALARM_NOTIFICATION_ID, createNotification(alarmType, organizerItemId));

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, ":AlarmService");
        // The lock turns the screen on and releases itself after 5000 ms; onDestroy releases it
        // early if still held.
        wakeLock.acquire(5000);

        startPlayer();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player and cancels both loops before the handler thread is quit below.
        stopAndReleasePlayer();

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        vibratorHandler.removeCallbacksAndMessages(null);
        // Quit only after callbacks are removed, ending the thread that ran the loops.
        handlerThread.quit();
        // Once this alarm is torn down, the following alarm, if any, is scheduled, unless the
        // user has just snoozed it (the snooze alarm is then the pending one).
        if (!alarmController.isSnoozePending() && alarmController.nextAlarmExist()) {
            alarmController.setupNextAlarm();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    private void startPlayer() {
        // A repeated start while ringing keeps the current player instead of restarting the sound.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(mErrorListener);

            try {
                // Vibration starts before audio setup; if setup throws, stopAndReleasePlayer
                // cancels it too.
                if (alarmType != null && appPreferences.getVibrationsEnabled(alarmType)) {
                    mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibratorHandler.post(vibrationRunnable);
                }

                String selectedRingtone = getRingtone();
                mPlayer.setDataSource(this, Uri.parse(selectedRingtone));
                mPlayer.setLooping(true);
                mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                // Starts at the current mVolumeLevel, 0 on first start, and volumeRunnable then
                // ramps it up.
                mPlayer.setVolume(mVolumeLevel, mVolumeLevel);
                mPlayer.prepare();
                mPlayer.start();
                vibratorHandler.postDelayed(volumeRunnable, VOLUME_INCREASE_DELAY);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                stopAndReleasePlayer();
            }
        }
    }

    private String getRingtone() {
        String ringtone;
        if (alarmType != null) {
            ringtone = appPreferences.getRingtone(alarmType);
        } else {
            ringtone = "";
        }

        // A null alarm type and an empty preference both fall back to the system default alarm
        // sound.
        if ("".equals(ringtone)) {
            ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6 and later this permission is granted at run time. Without it, a
            // media-store ringtone on external storage cannot be opened, so the default sound is
            // used instead.
            if (ringtone.startsWith("content://media/external/") && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
            }
        }
        return ringtone;
    }

    private Notification createNotification(AlarmType alarmType, int organizerItemId) {
        NotificationManager notificationManager =
                (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        return alarmNotificationProvider.create(getBaseContext(), notificationManager, alarmType, organizerItemId);
    }
}

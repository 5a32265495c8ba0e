/*
 * Takes an activity through the notification and exact-alarm permissions, then runs a callback.
 * The checks are chained in a fixed order: notification permission, then whether an AlarmManager
 * exists, then whether exact alarms may be scheduled. A satisfied check calls the next one at
 * once. Otherwise it shows a non-cancelable dialog whose dismiss listener calls the next one, so
 * the chain goes on whether the user grants or cancels. Neither grant path waits for the system's
 * answer.
 */
package pl.welrerex.calendar.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

public class PermissionsUtils {

    /**
     * This request code is handed to requestPermissions, so the result reaches the activity's
     * permission callback tagged with it.
     */
    private static final int ORGANIZER_NOTIFICATION_PERMISSION_CODE = 3678;
    private Activity activity;

    public PermissionsUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The shortcut applies only when a callback is given and both permissions are already granted.
     * Otherwise the full chain runs, and with a null callback its last step does nothing.
     */
    public void askForPermissions_AFTER_TIRAMISU(@Nullable Runnable whenAllSet) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        boolean notificationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        boolean exactAlarmPermission = alarmManager.canScheduleExactAlarms();
        if(whenAllSet != null && notificationPermission && exactAlarmPermission) {
            whenAllSet.run();
            return;
        }

        // Each step receives the rest of the chain as its continuation, so the nesting order here
        // is the order in which dialogs appear.
        checkPostNotificationPermission(() ->
                checkAlarmManager(alarmManager, () ->
                        checkExactAlarmPermission(alarmManager, () -> {
                            if(whenAllSet != null) {
                                whenAllSet.run();
                            }
                        }))
        );
    }

    private void checkPostNotificationPermission(Runnable whenAllSet) {
        boolean isPermissionGranted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        if (!isPermissionGranted) {
            showPostNotificationPermissionDialog(activity, whenAllSet);

        } else {
            whenAllSet.run();
        }
    }

    private void showPostNotificationPermissionDialog(Activity activity, Runnable whenAllSet) {
        new AlertDialog.Builder(activity)
                .setTitle("Funkcjonalność wymaga uprawnień")
                .setMessage("By ta funkcjonalność działała poprawnie, aplikacja wymaga uprawnień do wysyłania powiadomień.")
                .setPositiveButton("Przyznaj uprawnienia", (dialog, which) -> {
                    // shouldShowRequestPermissionRationale is true after an earlier denial. In
                    // that case the app's settings page is opened instead of the system prompt;
                    // otherwise the permission is requested directly.
                    boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
                    if (!shouldShowRationale) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, ORGANIZER_NOTIFICATION_PERMISSION_CODE);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                    // Dismissing fires the dismiss listener, which carries on with the chain right
                    // away, before the asynchronous permission request or the settings screen has
                    // returned.
                    dialog.dismiss();
                })
                .setNegativeButton("Anuluj", (dialog, which) -> {
                    // Cancel also dismisses the dialog, so the later checks and the callback still
                    // run.
                    Toast.makeText(activity, "Nie przyznano uprawnień - powiadomienie nie zostanie wysłane", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> whenAllSet.run())
                .setCancelable(false)
                .show();
    }

    private void checkAlarmManager(AlarmManager alarmManager, Runnable whenAllSet) {
        // With a null manager, only the error dialog is shown and the continuation is not called.
        if (alarmManager == null) {
            showAlarmManagerIsNullDialog();
        } else {
            whenAllSet.run();
        }
    }

    private void showAlarmManagerIsNullDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Coś poszło nie tak")
                .setMessage("Proszę zrestartować aplikację lub skontaktować się z nami, jeśli problem będzie się powtarzał.")
                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    private void checkExactAlarmPermission(AlarmManager alarmManager, Runnable whenAllSet) {
        if (!alarmManager.canScheduleExactAlarms()) {
            showScheduleExactAlarmPermissionDialog(whenAllSet);
        } else {
            whenAllSet.run();
        }
    }

    private void showScheduleExactAlarmPermissionDialog(Runnable whenAllSet) {
        new AlertDialog.Builder(activity)
                .setTitle("Funkcjonalność wymaga uprawnień")
                .setMessage("By ustawić alarm, aplikacja potrzebuje uprawnień do planowania dokładnych alarmów. Proszę przyznać te uprawnienia w ustawieniach.")
                .setPositiveButton("Przyznaj uprawnienia", (dialog, which) -> {
                    // The intent carries no package data; after launching it, the dismiss still
                    // moves the chain on at once.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    activity.startActivity(intent);
                    dialog.dismiss();
                })
                .setNegativeButton("Anuluj", (dialog, which) -> {
                    Toast.makeText(activity, "Nie przyznano uprawnień - alarm się nie uruchomi", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> whenAllSet.run())
                .setCancelable(false)
                .show();
    }
}

/*
 * Builds the notification shown when an alarm fires, with a custom layout whose buttons send
 * broadcasts to NotificationActionReceiver. Duty and free alarms get turn-off and snooze buttons;
 * organizer alarms get only turn-off and show the item text loaded through organizerItemDao. On
 * Android O and up it also registers a high-importance channel and attaches it before building.
 */
package pl.welrerex.calendar.alarm

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import javax.inject.Inject

import pl.welrerex.calendar.R
import pl.welrerex.calendar.database.OrganizerItemDao

class AlarmNotificationProvider @Inject constructor(
        val organizerItemDao: OrganizerItemDao
) {

    @SuppressLint("UnspecifiedImmutableFlag")
    fun create(context: Context, manager: NotificationManager, alarmType: AlarmType, organizerItemId: Int): Notification {
        val snoozeIntent = Intent(context, NotificationActionReceiver::class.java).apply {
            putExtra(NotificationActionReceiver.ALARM_TYPE, alarmType)
            putExtra(NotificationActionReceiver.ACTION_TYPE, NotificationActionType.SNOOZE)
        }
        // Above API 30 FLAG_IMMUTABLE is added, as newer Android demands a mutability flag;
        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code so the
        // fresh extras are used.
        val flag = if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT else PendingIntent.FLAG_CANCEL_CURRENT
        val snoozePendingIntent = PendingIntent.getBroadcast(context, 0, snoozeIntent, flag)

        val dismissIntent = Intent(context, NotificationActionReceiver::class.java)
        // Request code 1 keeps this pending intent apart from the snooze one with code 0. It
        // carries no extras, so the receiver gets null types and only dismisses.
        val dismissPendingIntent = PendingIntent.getBroadcast(context, 1, dismissIntent, flag)

        val detailsText = when (alarmType) {
            AlarmType.DUTY -> context.getString(R.string.duty)
            AlarmType.FREE -> context.getString(R.string.free)
            // Reads the organizer item by id on the calling thread to fill the reminder text.
            AlarmType.ORGANIZER_ITEM -> context.getString(
                    R.string.organizer_item_reminder,
                    organizerItemDao.findById(organizerItemId).text
            )
        }
        val remoteViews = if (alarmType == AlarmType.ORGANIZER_ITEM) RemoteViews(context.packageName, R.layout.notification_organizer) else RemoteViews(context.packageName, R.layout.notification_alarm)
        remoteViews.apply {
            setTextViewText(R.id.alarm_details, detailsText)
            if (alarmType == AlarmType.ORGANIZER_ITEM) {
                setOnClickPendingIntent(R.id.turn_off_organizer_alarm, dismissPendingIntent)
            } else {
                setOnClickPendingIntent(R.id.turn_off_alarm, dismissPendingIntent)
                setOnClickPendingIntent(R.id.snooze_alarm, snoozePendingIntent)
            }
        }

        // Only takes effect below API 26; from O on, setChannelId below replaces it with the
        // channel created there.
        val channelId = "123321123"
        val builder = NotificationCompat.Builder(context, channelId)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_alarm)
                .setCustomContentView(remoteViews)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannelId = "pl.welrerex.calendar.alarm.notification.id"
            val channel = NotificationChannel(notificationChannelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH).apply {
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                enableLights(true)
            }
            // Calling this again with the same id keeps an existing channel and its user-changed
            // settings.
            manager.createNotificationChannel (channel)
            builder.setChannelId (notificationChannelId)
        }
        return builder.build()
    }
}

/*
 * Handles taps on the alarm notification buttons: every broadcast dismisses the alarm and closes
 * the notification, and a snooze tap then also snoozes the alarm of the type carried in the
 * intent.
 */
package pl.welrerex.calendar.alarm

import android.content.Context
import android.content.Intent
import android.util.Log

import javax.inject.Inject

import pl.welrerex.calendar.base.BaseBroadcastReceiver

class NotificationActionReceiver : BaseBroadcastReceiver() {

    @Inject
    lateinit var alarmController: AlarmController

    override fun onReceive(context: Context, intent: Intent) {
        getAppComponent(context).inject(this)
        val alarmType = intent.getSerializableExtra(ALARM_TYPE) as? AlarmType
        val actionType = intent.getSerializableExtra(ACTION_TYPE) as? NotificationActionType

        Log.d("!@#", "Intent: $intent Alarm type: $alarmType Action type: $actionType")

        alarmController.apply {
            dismissAlarm()
            closeNotification()
        }

        // Dismiss runs first even for snooze; the dismiss button's intent has no extras, so both
        // casts give null and this branch is skipped.
        if (actionType == NotificationActionType.SNOOZE && alarmType != null) {
            alarmController.snooze(alarmType)
        }
    }

    companion object {
        const val ALARM_TYPE = "ALARM_TYPE"
        const val ACTION_TYPE = "ACTION_TYPE"
    }
}

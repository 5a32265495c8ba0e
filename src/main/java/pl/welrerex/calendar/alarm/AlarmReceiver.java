/*
 * Receives the broadcast fired by AlarmManager, reads the alarm type, organizer item id and
 * scheduled time from its extras, and hands them to AlarmController.wakeupAlarm.
 */
package pl.welrerex.calendar.alarm;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import pl.welrerex.calendar.base.BaseBroadcastReceiver;

public class AlarmReceiver extends BaseBroadcastReceiver {

    /**
     * These keys have the same values as the ones AlarmController uses to write the extras read
     * here.
     */
    public static final String EXTRA_ORGANIZER_ITEM_ID = "organizer_item_id";
    public static final String EXTRA_ALARM_TIMESTAMP = "alarm_timestamp";
    public static final String EXTRA_ALARM_TYPE = "alarm_type";
    public static final String EXTRA_ALARM_DATE_TIME = "alarm_date_time";

    @Inject
    AlarmController alarmController;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection has to run first, since alarmController is null until it does.
        getAppComponent(context).inject(this);

        String typeString = intent.getStringExtra(EXTRA_ALARM_TYPE);
        // A missing type is treated as an organizer-item alarm, and a missing id or timestamp
        // becomes -1.
        if (typeString == null) {
            typeString = String.valueOf(AlarmType.ORGANIZER_ITEM);
        }
        int organizerItemId = intent.getIntExtra(EXTRA_ORGANIZER_ITEM_ID, -1);
        long alarmTimestamp = intent.getLongExtra(EXTRA_ALARM_TIMESTAMP, -1);

        // A name that matches no AlarmType constant makes valueOf throw IllegalArgumentException.
        AlarmType alarmType = AlarmType.valueOf(typeString);
        alarmController.wakeupAlarm(alarmType, organizerItemId, alarmTimestamp);
    }
}

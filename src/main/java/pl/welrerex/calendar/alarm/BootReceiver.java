/*
 * On any broadcast it receives, injects AlarmController and re-arms the next alarm. The injection
 * must run first because nothing else fills the field.
 */
package pl.welrerex.calendar.alarm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import javax.inject.Inject;

import pl.welrerex.calendar.base.BaseBroadcastReceiver;

public class BootReceiver extends BaseBroadcastReceiver {

    @Inject
    AlarmController alarmController;

    @Override
    public void onReceive(Context context, Intent intent) {
        getAppComponent(context).inject(this);
        Log.d("POWIADOMIENIA_BUG", "BootReceiver.onReceive");

        alarmController.setupNextAlarm();
    }
}

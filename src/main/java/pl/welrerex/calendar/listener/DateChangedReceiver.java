/*
 * Forwards every broadcast it receives, whatever its action, to one registered DateChangeListener;
 * broadcasts that arrive before setListener is called are silently ignored.
 */
package pl.welrerex.calendar.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DateChangedReceiver extends BroadcastReceiver {

    private DateChangeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null) {
            listener.onDateChanged();
        }
    }

    public void setListener(DateChangeListener listener) {
        this.listener = listener;
    }
}

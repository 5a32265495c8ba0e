package pl.welrerex.calendar.listener;

/**
 * Told by DateChangedReceiver when the date or the time of the device changes.
 */
public interface DateChangeListener {

    void onDateChanged();
}

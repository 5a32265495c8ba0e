/*
 * Acts as a process-wide gate in front of Firebase Analytics. One eagerly created instance holds
 * the analytics client and an opt-in flag. Both logging methods drop events silently unless
 * initialize has run and setSendingStatisticsAllowed(true) has been called. The flag starts as
 * false, so nothing is sent by default.
 */
package pl.welrerex.calendar.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnswersWrapper {

    private static AnswersWrapper instance = new AnswersWrapper();
    /**
     * Stays null until initialize is called. The logging methods check for this.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public static AnswersWrapper getInstance() {
        return instance;
    }

    private boolean sendingStatisticsAllowed = false;

    public void initialize(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The event string is used both as the Firebase event name and as its ITEM_NAME parameter.
     */
    public void logCustom(String event) {
        if (sendingStatisticsAllowed && mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event);
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    public void logEvent(String eventName, Bundle bundle) {
        if (sendingStatisticsAllowed && mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public void setSendingStatisticsAllowed(boolean sendingStatisticsAllowed) {
        this.sendingStatisticsAllowed = sendingStatisticsAllowed;
    }
}

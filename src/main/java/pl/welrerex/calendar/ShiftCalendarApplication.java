/*
 * Sets up the app when the process starts: it initializes Stetho and the Dagger component, gives a
 * demo licence end time on first run, applies the statistics preference and schedules the next
 * alarm. It also provides storage paths and preference keys as constants, a static reference to
 * itself, and helpers that send broadcasts asking both home screen widgets to refresh.
 */
package pl.welrerex.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.di.AppComponent;
import pl.welrerex.calendar.di.AppModule;
import pl.welrerex.calendar.di.DaggerAppComponent;
import pl.welrerex.calendar.statistics.AnswersWrapper;
import pl.welrerex.calendar.widget.scalable.ScalableWidget;
import pl.welrerex.calendar.widget.small.DayWidget;

public class ShiftCalendarApplication extends MultiDexApplication {

    /**
     * All path constants are computed once when the class loads, from the external storage
     * locations the platform reports.
     */
    public final static String MAIN_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/Kalendarz zmianowy/";
    public static final String MAIN_DIRECTORY_API30PLUS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + "/Kalendarz zmianowy/";
    public static final String ANDROID_LESS_THAN_30_PHOTO_DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + "/Kalendarz zmianowy/Zdjecia/";
    public static final String ANDROID_30_PHOTO_DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + "/Kalendarz zmianowy/Zdjecia/";
    public static final String PHOTO_DIRECTORY =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? ANDROID_30_PHOTO_DIRECTORY: ANDROID_LESS_THAN_30_PHOTO_DIRECTORY;
    /**
     * From API 30 (R) on, backups go under the public Documents directory; below that, they go
     * under a folder at the root of external storage.
     */
    public final static String BACKUP_PATH = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MAIN_DIRECTORY_API30PLUS : MAIN_DIRECTORY) + "Kopia zapasowa/";
    public final static int REQUEST_CODE_BACKUP = 999;

    public final static String PREFERENCE_STATISTICS_DIALOG_SHOWN = "pref.statistics.dialog.shown";
    public final static String PREFERENCE_SHIFT_SYSTEM = "pref.shift.system";

    private static ShiftCalendarApplication instance;
    private static final boolean DEBUG_MODE = false;

    public static ShiftCalendarApplication getInstance() {
        return instance;
    }

    @Inject
    AlarmController alarmController;

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        // Order matters here. appComponent is built before the licence check, and instance is set
        // before init so that static helpers can see it. inject must run before alarmController is
        // used, because that field is null until then.
        super.onCreate();
        MultiDex.install(this);
        Stetho.initializeWithDefaults(this);

        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();

        setDemoLicenseIfNeeded();

        instance = this;
        init();

        appComponent.inject(this);
        alarmController.setupNextAlarm();
    }

    private void init() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // On first run the statistics flag is written as true, so sending statistics is allowed
        // unless the user later turns it off.
        if ( !sharedPrefs.contains("pref.statistics.enabled") ) {
            sharedPrefs.edit().putBoolean("pref.statistics.enabled", true).apply();
        }
        boolean allowed = sharedPrefs.getBoolean("pref.statistics.enabled", true);
        AnswersWrapper.getInstance().setSendingStatisticsAllowed(allowed);
        // Installs an empty VM policy, which turns on no detections and replaces any policy set
        // earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    private void setDemoLicenseIfNeeded() {
        // -1 means no end time is stored; the licence then ends now plus the day count from
        // demo_licence_time_days, stored as epoch milliseconds. Any stored value other than -1 is
        // left unchanged.
        if (AppPreferences.getLicenseEndTime(this) == -1) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_MONTH, getResources().getInteger(R.integer.demo_licence_time_days));
            AppPreferences.setLicenseEndTime(c.getTimeInMillis(), this);
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Sends explicit broadcasts with the action "welrerex.calendar.widget" to both widget classes.
     */
    public static void updateWidget() {
        updateScalableWidget();
        updateDayWidget();
    }

    private static void updateDayWidget() {
        // instance is set only in onCreate, so nothing is sent before then.
        if (getInstance() != null) {
            Intent updateIntent = new Intent(getInstance().getApplicationContext(), DayWidget.class);
            updateIntent.setAction("welrerex.calendar.widget");
            getInstance().getApplicationContext().sendBroadcast(updateIntent);
        }
    }

    private static void updateScalableWidget() {
        if (getInstance() != null) {
            Intent updateIntent = new Intent(getInstance().getApplicationContext(), ScalableWidget.class);
            updateIntent.setAction("welrerex.calendar.widget");
            getInstance().getApplicationContext().sendBroadcast(updateIntent);
        }
    }

    public static boolean isDebug() {
        return DEBUG_MODE;
    }
}

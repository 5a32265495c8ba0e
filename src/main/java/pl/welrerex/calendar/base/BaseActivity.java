/*
 * Gives the app's activities a shared base: access to the dependency component held by the
 * application object, Up/Home handling that closes the activity, and a Crashlytics breadcrumb for
 * each lifecycle callback. Each breadcrumb is written after the super call and names the concrete
 * subclass. Subclasses get the logging as long as their own overrides call super.
 */
package pl.welrerex.calendar.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.di.AppComponent;

public class BaseActivity extends AppCompatActivity {

    public AppComponent getAppComponent() {
        // The cast assumes the application context is a ShiftCalendarApplication, so every
        // activity shares the one component that object holds; any other Application class would
        // make this throw ClassCastException.
        return ((ShiftCalendarApplication) getApplicationContext()).getAppComponent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // android.R.id.home is the action bar's Up/Home button. Finishing returns to whatever
            // activity lies below in the back stack. Returning true marks the event as handled,
            // and other ids fall through to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() yields the runtime subclass, so the log shows which activity went through the
        // callback, not BaseActivity.
        FirebaseCrashlytics.getInstance().log("onCreate: " + this.getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseCrashlytics.getInstance().log("onStart: " + this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log("onResume: " + this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseCrashlytics.getInstance().log("onPause: " + this.getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FirebaseCrashlytics.getInstance().log("onStop: " + this.getClass().getName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FirebaseCrashlytics.getInstance().log("onRestart: " + this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseCrashlytics.getInstance().log("onDestroy: " + this.getClass().getName());
    }
}

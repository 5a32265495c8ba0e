/*
 * Base for dialog fragments that exposes the application's dependency component and writes a
 * Crashlytics breadcrumb, naming the concrete subclass, in onCreate, onResume, onPause and
 * onDestroy.
 */
package pl.welrerex.calendar.base;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.di.AppComponent;

public class BaseDialogFragment extends DialogFragment {

    protected AppComponent getAppComponent() {
        // getActivity() is null before attach and after detach, so call this only while the
        // fragment is attached. The cast assumes the application is a ShiftCalendarApplication.
        return ((ShiftCalendarApplication) getActivity().getApplicationContext()).getAppComponent();
    }

    private void logCrashlyticsWithClassName(String message) {
        // The message is joined to the class name with no separator, so "onPause" is immediately
        // followed by the fully qualified class name.
        FirebaseCrashlytics.getInstance().log(message + this.getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logCrashlyticsWithClassName("onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        logCrashlyticsWithClassName("onResume");
    }
    @Override
    public void onPause() {
        super.onPause();
        logCrashlyticsWithClassName("onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logCrashlyticsWithClassName("onDestroy");
    }

}

package pl.welrerex.calendar.utils;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Small helpers for the support action bar of the app's AppCompat activities. An activity without
 * an action bar is left as it is.
 */
public class ActionBarUtils {

    /**
     * Hides the toolbar title of the fragment's activity (the calendar shows its own month title).
     */
    public static void disableTitle(Fragment fragment) {
        ActionBar actionBar = ((AppCompatActivity) fragment.requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Shows the Up arrow; setupCloseActivityOnBack or BaseActivity close the activity on it.
     */
    public static void showHomeButton(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Finishes the activity when the item is the Up arrow and reports whether it did.
     */
    public static boolean setupCloseActivityOnBack(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}

/*
 * Decides when to prompt the user to upload data to the cloud, and shows that prompt. remind
 * returns early while the first-sync flag is still set, when the user is logged out, or when
 * reminders are turned off. Otherwise it shows the prompt when the last successful sync is at
 * least seven days old and the last reminder is more than twelve hours old. The prompt's buttons
 * start an upload dialog, close the prompt, or open a confirmation that turns reminders off.
 */
package pl.welrerex.calendar.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentManager;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.account.AccountPreferences;
import pl.welrerex.calendar.dialogfragment.SyncDataDialogFragment;

public class SyncReminder {
    private FragmentManager fragmentManager;
    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * The context is used to build AlertDialogs, so it has to be one that can show a window, such
     * as an Activity.
     */
    public SyncReminder(SharedPreferences sharedPreferences, FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
    }

    public void remind() {
        // "pref.first.sync" defaults to true, so reminders begin only once this key has been
        // stored as false.
        if (sharedPreferences.getBoolean("pref.first.sync", true)) {
            return;
        }

        if (!AccountPreferences.isLoggedIn() || !AppPreferences.isSyncReminderEnabled(context)) {
            return;
        }

        long currentMillis = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault());
        long lastSyncDbDate = AppPreferences.getLastSyncDateTime(context);
        long lastSyncReminderDate = AppPreferences.getLastSyncReminder(context);

        // Integer division rounds down, so a last sync 6 days and 23 hours ago gives days = 6.
        long days = (currentMillis - lastSyncDbDate) / DateUtils.DAY_IN_MILLIS;
        long hours = (currentMillis - lastSyncReminderDate) / DateUtils.HOUR_IN_MILLIS;
        // For example, a last sync 8 days ago and a last reminder 13 hours ago give days = 8 and
        // hours = 13, and the prompt shows. A reminder 12.5 hours ago gives hours = 12, which
        // fails hours > 12.
        if (hours > 12 && days >= 7L) {
            // The reminder time is stored before the prompt appears, so the twelve-hour gap counts
            // from showing the prompt, whichever button is then chosen.
            AppPreferences.setLastSyncReminder(currentMillis, context);

            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Przypomnienie o synchonizacji");
            alertDialog.setMessage("Wygląda na to że ostatni raz synchronizowałeś dane z chmurą ponad tydzień temu." +
                    " Czy chcesz teraz zsynchronizować dane?");
            // Opens the save-to-cloud sync dialog through the FragmentManager given to the
            // constructor.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "TAK", (dialog, which) -> {
                new SyncDataDialogFragment(SyncDataDialogFragment.SyncType.SAVE_CLOUD)
                        .show(fragmentManager, "sync_data_dialog");
                dialog.dismiss();
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Później", (dialog, which) -> dialog.dismiss());
            // Like any AlertDialog button, this one closes the prompt. Reminders are turned off
            // only if the following confirmation is accepted.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Nie pokazuj więcej", (dialog, which) -> {
                showConfirmationDialog();
            });
            // Back presses and taps outside cannot close the prompt, so the user must choose one
            // of the three buttons.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void showConfirmationDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Potwierdzenie")
                .setMessage("Czy na pewno chcesz wyłączyć przypomnienia o synchronizacji?" +
                        " Możesz je później włączyć ponownie w ustawieniach aplikacji.")
                .setPositiveButton("Tak, wyłącz", (dialog, which) -> {
                    // Stores the disabled state, which remind checks before it does anything else
                    // on later calls.
                    AppPreferences.setSyncReminderEnabled(false, context);
                    dialog.dismiss();
                    dialog.dismiss();
                })
                .setNegativeButton("Anuluj", (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }
}

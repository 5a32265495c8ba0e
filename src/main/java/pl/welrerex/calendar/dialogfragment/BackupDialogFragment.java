/*
 * Shows a three-item list and dispatches the tapped index through onOptionSelected. The first two
 * options write a backup at once through BackupManager's static methods, toast the outcome and
 * post a RefreshCalendarEvent on the injected RxBus. The third opens the system file picker.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import javax.inject.Inject;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.base.BaseDialogFragment;
import pl.welrerex.calendar.event.RefreshCalendarEvent;
import pl.welrerex.calendar.event.RxBus;
import pl.welrerex.calendar.utils.BackupManager;

/**
 * The calendar's save menu: copy the database file, export the data as JSON, or pick a JSON
 * backup to load. The picked file goes to the hosting activity under REQUEST_CODE_BACKUP, where
 * MainActivity reads and loads it.
 */
public class BackupDialogFragment extends BaseDialogFragment {

    /**
     * These values are positions in the options array built in onCreateDialog, so that array's
     * order must match them.
     */
    private static final int OPTION_CREATE_BACKUP = 0;
    private static final int OPTION_EXPORT_JSON = 1;
    private static final int OPTION_LOAD_BACKUP = 2;

    @Inject
    RxBus rxBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate and before onCreateDialog, so rxBus is set before
        // any item can be tapped.
        getAppComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options = new String[]{
                getString(R.string.backup_create_db_copy),
                getString(R.string.backup_export_json),
                getString(R.string.backup_load_file)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.backup_title);
        // Tapping an item dismisses the dialog and passes its index to onOptionSelected.
        builder.setItems(options, (dialog, which) -> onOptionSelected(which));
        // A null listener only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private void onOptionSelected(int option) {
        switch (option) {
            case OPTION_CREATE_BACKUP:
                showResult(BackupManager.createBackup());
                // The refresh event is sent whether or not the copy succeeded.
                rxBus.send(new RefreshCalendarEvent());
                break;
            case OPTION_EXPORT_JSON:
                showResult(BackupManager.exportDatabaseAsJSON(getActivity(), "KOPIA"));
                // As with the copy, the refresh follows the export whatever its result.
                rxBus.send(new RefreshCalendarEvent());
                break;
            case OPTION_LOAD_BACKUP:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted, and CATEGORY_OPENABLE limits results to files that
                // can be opened as a stream.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    // Started from the activity, not the fragment, so the result reaches
                    // MainActivity.onActivityResult with the plain request code.
                    getActivity().startActivityForResult(intent, ShiftCalendarApplication.REQUEST_CODE_BACKUP);
                } catch (ActivityNotFoundException e) {
                    // With no picker app installed, the load option only shows this toast.
                    Toast.makeText(getActivity(), R.string.backup_no_file_picker, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * On success the toast formats BACKUP_PATH into the backup_saved text; on failure it shows
     * backup_not_saved.
     */
    private void showResult(boolean saved) {
        if (saved) {
            Toast.makeText(getActivity(), getString(R.string.backup_saved, ShiftCalendarApplication.BACKUP_PATH),
                           Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.backup_not_saved, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Opens a 24-hour time picker whose start time and title come from the arguments, and the picked
 * time goes to the hosting activity.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import pl.welrerex.calendar.base.BaseDialogFragment;

public class TimePickerDialogFragment extends BaseDialogFragment {
    public static final String ARG_MINUTES = "arg.minutes";
    public static final String ARG_TITLE = "arg.title";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hourOfDay = 0;
        int minute = 0;
        String title = null;

        if (getArguments() != null) {
            // ARG_MINUTES holds minutes since midnight, so 135 gives hour 135 / 60 = 2 and minute
            // 135 % 60 = 15; a missing value opens at 00:00.
            hourOfDay = getArguments().getInt(ARG_MINUTES, 0) / 60;
            minute = getArguments().getInt(ARG_MINUTES, 0) % 60;
            title = getArguments().getString(ARG_TITLE);
        }

        // The hosting activity must implement OnTimeSetListener, otherwise this cast throws
        // ClassCastException.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(),
                hourOfDay, minute, true);

        if (title != null) {
            dialog.setTitle(title);
        }

        return dialog;
    }
}

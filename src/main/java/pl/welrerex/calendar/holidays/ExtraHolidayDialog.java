/*
 * Asks for a name for an extra holiday on a date passed in the fragment arguments, and on OK
 * stores an ExtraHolidays record through the DAO from DatabaseHelper, then notifies an optional
 * listener. onCreateDialog reads the date and captures the name field. onPositiveButtonClicked
 * reads that field, so it relies on onCreateDialog having run first.
 */
package pl.welrerex.calendar.holidays;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.model.ExtraHolidays;

public class ExtraHolidayDialog extends DialogFragment {

    public static final String HOLIDAY_DATE = "holiday_date_arg";
    private long date;
    private EditText name;
    private ExtraHolidayListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the key is missing the date is 0. getArguments() must not be null, so the fragment
        // has to be created with an arguments bundle.
        date = getArguments().getLong(HOLIDAY_DATE, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.extra_holiday_dialog_title));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_extra_holiday, null);

        name = view.findViewById(R.id.extra_holiday_name);

        name.requestFocus();

        builder.setView(view)
                .setPositiveButton(R.string.ok, (dialog, id) -> onPositiveButtonClicked())
                .setNegativeButton(R.string.cancel, (dialog, id) -> ExtraHolidayDialog.this.dismiss());

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateDialog, so getDialog() already returns the built AlertDialog. It
        // asks for the soft keyboard to be shown for the name field focused earlier.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void onPositiveButtonClicked() {
        String value = name.getText().toString();
        // Only an empty field falls back to the default name. For example, "" is stored as the
        // default string, while "  " is stored as typed.
        String holidayName = value.isEmpty() ? getString(R.string.defaut_user_holiday_name) : value;
        ExtraHolidays extraHoliday = new ExtraHolidays(date, holidayName);

        DatabaseHelper.getExtraHolidaysDao().create(extraHoliday);
        // The listener is optional. It must be set through setListener before OK is pressed to be
        // told about the new record.
        if (listener != null)
            listener.onExtraHolidayCreated();

        dismiss();
    }

    public void setListener(ExtraHolidayListener listener) {
        this.listener = listener;
    }
}

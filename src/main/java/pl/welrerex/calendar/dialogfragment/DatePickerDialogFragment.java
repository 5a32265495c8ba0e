package pl.welrerex.calendar.dialogfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import pl.welrerex.calendar.base.BaseDialogFragment;

/**
 * Date picker opened on ARG_DATE (epoch milliseconds in the default time zone) with ARG_TITLE.
 * The picked date goes to the target fragment, which must implement
 * DatePickerDialog.OnDateSetListener; its month is 0-based as in DatePicker.
 */
public class DatePickerDialogFragment extends BaseDialogFragment {

    public static final String ARG_DATE = "arg.date";
    public static final String ARG_TITLE = "arg.title";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DateTime date = DateTime.forInstant(getArguments().getLong(ARG_DATE), TimeZone.getDefault());
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (DatePickerDialog.OnDateSetListener) getTargetFragment(),
                date.getYear(), date.getMonth() - 1, date.getDay());
        dialog.setTitle(getArguments().getString(ARG_TITLE));
        return dialog;
    }
}

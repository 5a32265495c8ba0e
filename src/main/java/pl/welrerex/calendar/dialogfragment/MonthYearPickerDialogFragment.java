/*
 * Builds a dialog with a month picker and a year picker, both set from the arguments. On OK it
 * hands the chosen pair to the target fragment.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseDialogFragment;

/**
 * Picks a month (ARG_MONTH, 0-based) and a year (ARG_YEAR). The choice goes to the target
 * fragment's DatePickerDialog.OnDateSetListener as the first day of that month, month 0-based and
 * no DatePicker view.
 */
public class MonthYearPickerDialogFragment extends BaseDialogFragment {

    public static final String ARG_MONTH = "arg.month";
    public static final String ARG_YEAR = "arg.year";

    /**
     * Bounds of the year picker, so a chosen year always lies between 1900 and 2100.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent, because the AlertDialog places the view itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_month_year_picker, null);
        NumberPicker monthPicker = view.findViewById(R.id.month_picker);
        NumberPicker yearPicker = view.findViewById(R.id.year_picker);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // Gives twelve labels for values 0 to 11. NumberPicker rejects a label array shorter than
        // its value range.
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.month_year_picker_months));
        // Bundle.getInt gives 0, January, when ARG_MONTH is absent.
        monthPicker.setValue(getArguments().getInt(ARG_MONTH));

        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(getArguments().getInt(ARG_YEAR));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.month_year_picker_title);
        builder.setView(view);
        // The pickers are read only when OK is pressed. The day is always 1 and the DatePicker
        // argument null, so the listener must not use its view parameter.
        builder.setPositiveButton(R.string.ok, (dialog, which) ->
                ((DatePickerDialog.OnDateSetListener) getTargetFragment())
                        .onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1));
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}

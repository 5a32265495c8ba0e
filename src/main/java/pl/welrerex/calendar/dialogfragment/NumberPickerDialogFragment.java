/*
 * Edits a duration stored in minutes using separate hour and minute pickers. ARG_VALUE is split
 * into hours and remaining minutes, for example 90 becomes 1 and 30. On OK the value is rebuilt as
 * hours * 60 + minutes and sent to the target fragment, which must implement NumberPickerListener.
 * Since 24 hours with minutes is rejected, the largest value sent is 1440.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseDialogFragment;

public class NumberPickerDialogFragment extends BaseDialogFragment {

    public static final String ARG_TITLE = "arg.title";
    public static final String ARG_VALUE = "arg.value";

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final int currentValue = getArguments().getInt(ARG_VALUE);

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.shift_length_picker_layout, null);
        final NumberPicker hoursPicker = dialogView.findViewById(R.id.shift_length_dialog_hours_picker);
        final NumberPicker minutesPicker = dialogView.findViewById(R.id.shift_length_dialog_minutes_picker);

        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(24);
        hoursPicker.setValue(currentValue / 60);

        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(currentValue % 60);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setTitle(getArguments().getString(ARG_TITLE));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {

            final int hours = hoursPicker.getValue();
            final int minutes = minutesPicker.getValue();

            // Example: 24 h 15 min would be 1455, so it only shows a toast and the dialog stays
            // open; 24 h 0 min passes as 1440.
            if((hours == 24) && (minutes > 0)){
                Toast.makeText(getContext(),getString(R.string.incorrect_value), Toast.LENGTH_SHORT).show();
            } else {
                ((NumberPickerListener) getTargetFragment()).onNumberPicked(hours * 60 + minutes);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        builder.setCancelable(false);

        return builder.create();
    }

    public interface NumberPickerListener {
        void onNumberPicked(int value);
    }
}

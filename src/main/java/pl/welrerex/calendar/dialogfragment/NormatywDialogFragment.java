/*
 * Shows a dialog with only a cancel button that fills a table with one row per month. Each month
 * row holds the value NormatywService returns for that month in the selected date's year. The date
 * is kept in a field and also as a string in the fragment arguments. A fragment re-created through
 * the empty constructor can then parse it back and fetch the service in onCreateDialog before the
 * table is filled.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.TimeZone;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.utils.NormatywService;

public class NormatywDialogFragment extends DialogFragment
{
    NormatywService normatywService;
    DateTime selectedDate;

    private static final String ARG_DATE = "arg.date";

    /**
     * Used by the fragment manager when it re-creates the dialog; onCreateDialog then reads the
     * date back from the arguments.
     */
    public NormatywDialogFragment()
    {
    }

    public NormatywDialogFragment(Context context, DateTime selectedDate)
    {
        // A null date falls back to today in the device's default time zone.
        if(selectedDate == null) {
            this.selectedDate = DateTime.today(TimeZone.getDefault());
        } else {
            this.selectedDate = selectedDate;
        }
        normatywService = NormatywService.getService(context);
        Bundle arguments = new Bundle();
        // Stored as the date4j text form, which new DateTime(String) in onCreateDialog parses
        // back.
        arguments.putString(ARG_DATE, this.selectedDate.toString());
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A null service marks an instance built by the empty constructor, whose fields were never
        // set.
        if (normatywService == null) {
            selectedDate = new DateTime(getArguments().getString(ARG_DATE));
            normatywService = NormatywService.getService(getActivity());
        }
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.normatyw_dialog_fragment_layout, null);
        TableLayout tableLayout = dialogView.findViewById(R.id.tableLayout);

        setNormatywForEachMonth(tableLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    private void setNormatywForEachMonth(TableLayout tableLayout) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedDate.getYear());
        // Setting and then reading YEAR gives back selectedDate's year unchanged.
        int year = calendar.get(Calendar.YEAR);

        // Child 0 is skipped, and row i asks for month index i - 1, so the first row after it
        // passes 0.
        for (int i = 1; i < tableLayout.getChildCount(); i++) {
            int monthNum = i - 1;
            View v = tableLayout.getChildAt(i);

            // A child that is not a TableRow is skipped but still uses up a month index.
            if (v instanceof TableRow) {
                TableRow row = (TableRow) v;
                TextView name = (TextView) row.getChildAt(0);
                TextView normatyw = (TextView) row.getChildAt(1);
                int normatywForMonth = normatywService.getNormatywForMonth(monthNum, year);

                // The year is appended to the label from the layout; each onCreateDialog inflates
                // a fresh layout, so it is appended once per dialog.
                name.setText(name.getText().toString() +" "+year);
                normatyw.setText(String.valueOf(normatywForMonth));
            }
        }
    }
}

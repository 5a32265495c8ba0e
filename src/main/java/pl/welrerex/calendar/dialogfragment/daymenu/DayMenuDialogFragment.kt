/*
 * Shows a cancelable list dialog of day menu options, titled with the day read from the fragment
 * arguments. newInstance stores the epoch millis and a shift system string in the arguments, and
 * onCreateDialog reads the millis back, so the fragment must be created through newInstance. A
 * tapped row is passed to the target fragment, which must implement DayMenuOptionListener.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import hirondelle.date4j.DateTime
import java.util.TimeZone
import pl.welrerex.calendar.dialogfragment.DayMenuOptionListener

class DayMenuDialogFragment : DialogFragment() {

    companion object {

        private const val ARGUMENT_DATE = "arg.date"
        private const val ARGUMENT_SHIFT_SYSTEM_ID = "arg.shift.system.id"
        private const val DATE_FORMAT = "DD-MM-YYYY"

        @JvmStatic
        fun newInstance(millis: Long, shiftSystem: String): DayMenuDialogFragment {
            val dialog = DayMenuDialogFragment()
            val bundle = Bundle()
            bundle.putLong(ARGUMENT_DATE, millis)
            bundle.putString(ARGUMENT_SHIFT_SYSTEM_ID, shiftSystem)
            dialog.arguments = bundle
            return dialog
        }
    }

    private lateinit var date: DateTime

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dateTime = arguments?.let { DateTime.forInstant(it.getLong(ARGUMENT_DATE), TimeZone.getDefault()) }
                ?: throw IllegalArgumentException("Arguments cannot be null!")
        // Drops the time of day, so the title shows only the calendar date as seen in the device's
        // default time zone.
        date = DateTime.forDateOnly(dateTime.year, dateTime.month, dateTime.day)
        val context = context ?: throw IllegalArgumentException("Context cannot be null!")
        val adapter = DayMenuOptionAdapter(context)
        return AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(date.format(DATE_FORMAT))
                .setAdapter(adapter) { _, which ->
                    (targetFragment as DayMenuOptionListener).onSelectionMade(adapter.getOption(which))
                }
                .create()
    }
}

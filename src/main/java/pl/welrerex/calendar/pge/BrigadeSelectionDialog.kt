/*
 * Lets the user pick one of four shifts, saving the chosen row index to shared preferences and
 * then opening the colour preference screen. newInstance can store a preselected index. When it is
 * between 0 and 3, the list shows radio buttons with that row checked; otherwise it shows a plain
 * list. Preferences are injected when the dialog is built.
 */
package pl.welrerex.calendar.pge

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ArrayAdapter
import javax.inject.Inject
import pl.welrerex.calendar.R
import pl.welrerex.calendar.base.BaseDialogFragment
import pl.welrerex.calendar.preference.ColorPreferenceActivity

class BrigadeSelectionDialog : BaseDialogFragment() {
    companion object {

        private const val CURRENT_OPTION = "current_option_arg"

        const val SHARED_PREF_BRIGADE_KEY = "pge_brigade_key"
        const val TAG = "BrigadeSelectionDialog_tag"

        @JvmStatic
        fun newInstance(currentOption: Int? = null): BrigadeSelectionDialog {
            val arguments = Bundle()
            // With a null currentOption the key is left out, so the later read falls back to -1.
            currentOption?.let {
                arguments.putInt(CURRENT_OPTION, it)
            }
            val dialog = BrigadeSelectionDialog()
            dialog.arguments = arguments

            return dialog
        }
    }

    @Inject
    lateinit var preferences: SharedPreferences

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must run before the click listener can use preferences.
        appComponent.inject(this)
        val context: Context = context
                ?: throw IllegalArgumentException("Context cannot bt null")

        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.select_shift_system))

        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            preferences.edit().putInt(SHARED_PREF_BRIGADE_KEY, which).apply()
            context.startActivity(Intent(context, ColorPreferenceActivity::class.java))
            dialog.dismiss()
        }

        val items = mutableListOf<String>()
        items.add(getString(R.string.shift_first))
        items.add(getString(R.string.shift_second))
        items.add(getString(R.string.shift_third))
        items.add(getString(R.string.shift_fourth))

        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items)

        // A missing key and missing arguments both give -1, which selects the plain list.
        val currentOption = arguments?.getInt(CURRENT_OPTION, -1) ?: -1

        if (currentOption in 0..3) {
            builder.setSingleChoiceItems(adapter, currentOption, clickListener)
        } else {
            builder.setAdapter(adapter, clickListener)
        }

        // Cancel only closes the dialog; nothing is saved.
        builder.setNegativeButton(android.R.string.cancel, null)
        return builder.create()
    }
}

/*
 * Settings screen that loads the preferences XML, injects RxBus and AlarmController, and wires
 * click handlers that open selection dialogs depending on the app variant. The fragment also
 * listens for preference changes, from registration in onCreatePreferences until onDestroy: it
 * sets a redraw flag, reschedules alarms, or starts the auto-backup flow, which may go through a
 * storage permission request answered in onRequestPermissionsResult. A custom adapter hides empty
 * icon frames and removes start padding from category rows.
 */
package pl.welrerex.calendar.preference

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import pl.welrerex.calendar.AppPreferences
import pl.welrerex.calendar.R
import pl.welrerex.calendar.ShiftCalendarApplication
import pl.welrerex.calendar.alarm.AlarmController
import pl.welrerex.calendar.di.AppComponent
import pl.welrerex.calendar.event.RxBus
import pl.welrerex.calendar.pge.BrigadeSelectionDialog
import pl.welrerex.calendar.utils.AppVariant
import pl.welrerex.calendar.utils.UserShiftCreator
import pl.welrerex.calendar.utils.variant

class PreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        const val SHOW_NAV_BUTTONS = "pref.show.nav.buttons"
        /**
         * Request code that onRequestPermissionsResult checks to recognise the reply to the
         * storage permission request.
         */
        private const val PERMISSION_REQUEST_WRITE_EXTERNAL_MEMORY = 11
    }

    @Inject
    lateinit var rxBus: RxBus

    @Inject
    lateinit var alarmController: AlarmController

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Injection must come first, because the click handlers and the change listener use rxBus
        // and alarmController, and appComponent needs the fragment to be attached to an activity.
        appComponent.inject(this)

        addPreferencesFromResource(R.xml.preferences)

        val sharedPreferences = preferenceManager.sharedPreferences
        // Registered once here and removed in onDestroy, so changes are heard while the fragment
        // is paused as well.
        sharedPreferences?.registerOnSharedPreferenceChangeListener(this)

        val shiftSystemPreference = findPreference<Preference>("pref.shift.system")
        shiftSystemPreference?.setOnPreferenceClickListener {
            UserShiftCreator.getInstance(activity, rxBus).createShiftSelectionDialog()
            true
        }

        val noteSizePreference = findPreference<Preference>("pref.note.font.size")
        noteSizePreference?.setOnPreferenceClickListener {
            UserShiftCreator.getInstance(activity, rxBus).createNoteSizeSelectionDialog()
            true
        }

        if (variant == AppVariant.PGE_APP) {
            findPreference<Preference>("prefs.brigade.no")?.let { preference ->
                preference.setOnPreferenceClickListener {
                    // Read at click time, so the dialog opens on the brigade stored now; -1 when
                    // none has been saved yet.
                    val brigadeNumber = sharedPreferences?.getInt("pge_brigade_key", -1)
                    BrigadeSelectionDialog
                        .newInstance(brigadeNumber)
                        .show(requireFragmentManager(), "BrigadeSelectionDialog_tag")
                    true
                }
            }
        }

        if (variant == AppVariant.PRISON_APP) {
            findPreference<Preference>("pref.shift.length")?.setOnPreferenceClickListener {
                UserShiftCreator.getInstance(activity, rxBus).createShiftLengthSelectionPicker(null)
                true
            }
        }
    }

    override fun onDestroy() {
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Rebuilt on every resume from the stored value: 0 to 3 map to the four shift names, and
        // anything else, including the -1 default, shows the no-shift text.
        if (variant == AppVariant.PGE_APP) {
            findPreference<Preference>("prefs.brigade.no")?.let { preference ->
                val sharedPreferences = preferenceManager.sharedPreferences
                val brigadeNumber = sharedPreferences?.getInt("pge_brigade_key", -1)
                val summary = when (brigadeNumber) {
                    0 -> getString(R.string.shift_first)
                    1 -> getString(R.string.shift_second)
                    2 -> getString(R.string.shift_third)
                    3 -> getString(R.string.shift_fourth)
                    else -> "Brak wybranej zmiany "
                }
                preference.summary = summary
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        Log.d("POWIADOMIENIA_BUG", "PreferenceFragment.onSharedPreferenceChanged, key: $key, sharedPreferences: $sharedPreferences")
        when (key) {
            "pref.distinguish.weekend.days" -> sharedPreferences.edit().putBoolean("instance.state.needs.redraw", true).apply()
            "pref.organizer.alarm.turned.on" -> alarmController.setupNextAlarm()
            "pref.auto.backup" -> if(sharedPreferences.getBoolean("pref.auto.backup",false)) checkPermissionAndEnableBackup()
        }
    }

    /**
     * Below Android 11 the storage permission is checked at runtime: if it is granted, backup is
     * enabled at once, otherwise a request is sent and the reply comes to
     * onRequestPermissionsResult. From Android 11 on, backup is enabled without asking. Nothing
     * happens while the fragment is detached.
     */
    private fun checkPermissionAndEnableBackup() = activity?.let { activity ->
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        when (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PackageManager.PERMISSION_GRANTED -> enableAutoBackup(true)
            else -> requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), PERMISSION_REQUEST_WRITE_EXTERNAL_MEMORY)
        }
        else
            enableAutoBackup(true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_MEMORY)
            // A denied or cancelled request (empty results) turns backup off and unticks the box.
            // Unticking stores false, so the listener sees pref.auto.backup as false and does not
            // ask again.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                enableAutoBackup(false)
                (findPreference<Preference>("pref.auto.backup") as CheckBoxPreference).isChecked = false
            }

    }

    private fun enableAutoBackup(enable : Boolean) = AppPreferences.setAutoBackupEnabled(activity,enable)

    /**
     * Reached through the activity's application context, so it is only usable while attached, and
     * the cast requires the application to be ShiftCalendarApplication.
     */
    private val appComponent: AppComponent
        get() = ((activity?.applicationContext) as ShiftCalendarApplication).appComponent

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> =
            object : PreferenceGroupAdapter(preferenceScreen) {
                override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)
                    val pref = getItem(position)
                    // Category headers lose start padding throughout their view tree. Other rows
                    // hide the icon frame when the preference has no icon, so no empty space
                    // indents the title.
                    if (pref is PreferenceCategory) {
                        setZeroPaddingToLayoutChildren(holder.itemView)
                    } else {
                        holder.itemView.findViewById<View>(R.id.icon_frame)?.let {
                            it.visibility = if (pref?.icon == null) View.GONE else View.VISIBLE
                        }
                    }
                }
            }

    /**
     * Recurses through the tree, and each ViewGroup that has children sets its own start padding
     * to zero while keeping top, end and bottom. Leaf views, and groups with no children, keep
     * their padding because the loop body never runs for them.
     */
    internal fun setZeroPaddingToLayoutChildren(view: View) {
        if (view !is ViewGroup) {
            return
        }
        val childCount = view.childCount
        for (i in 0 until childCount) {
            val v = view.getChildAt(i)
            setZeroPaddingToLayoutChildren(v)
            view.setPaddingRelative(0, view.paddingTop, view.paddingEnd, view.paddingBottom)
        }
    }
}

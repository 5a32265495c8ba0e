/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one container whose fragment is
 * swapped as drawer items are picked, with the calendar shown first and restored on Back. On
 * creation it wires the drawer and decides which startup dialogs to show: licence reminder, store
 * rating prompt, and then either the first cloud sync or a sync reminder. The drawer's alarm
 * switch saves or restores the alarm flags in AppPreferences and then reschedules through
 * AlarmController. In the PGE variant the activity listens to shared-preference changes to paint
 * brigade colours and bold the chosen brigade in the drawer header. A backup file picked by the
 * user is loaded here and a refresh event is sent on RxBus.
 */
package pl.welrerex.calendar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.ipaulpro.afilechooser.utils.FileUtils
import hirondelle.date4j.DateTime
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.TimeZone
import javax.inject.Inject
import pl.welrerex.calendar.account.AccountFragment
import pl.welrerex.calendar.account.AccountPreferences
import pl.welrerex.calendar.activity.AboutFragment
import pl.welrerex.calendar.activity.HelpFragment
import pl.welrerex.calendar.alarm.AlarmController
import pl.welrerex.calendar.base.BaseActivity
import pl.welrerex.calendar.dialogfragment.SyncDataDialogFragment
import pl.welrerex.calendar.event.RefreshCalendarEvent
import pl.welrerex.calendar.event.RxBus
import pl.welrerex.calendar.payments.PaymentMethodSelectionActivity
import pl.welrerex.calendar.preference.AlarmPreferencesFragment
import pl.welrerex.calendar.preference.BrigadeColorChanges
import pl.welrerex.calendar.preference.BrigadeColorChangesListener
import pl.welrerex.calendar.preference.BrigadeNumberChanges
import pl.welrerex.calendar.preference.BrigadeNumberChangesListener
import pl.welrerex.calendar.preference.PreferenceFragment
import pl.welrerex.calendar.sync.SyncController
import pl.welrerex.calendar.sync.SyncReminder
import pl.welrerex.calendar.utils.AppVariant
import pl.welrerex.calendar.utils.BackupManager
import pl.welrerex.calendar.utils.CalendarCellViewManager
import pl.welrerex.calendar.utils.getVariant

/**
 * Registered with BrigadeColorChanges and BrigadeNumberChanges only in the PGE variant; onDestroy
 * removes it again under the same variant check.
 */
class MainActivity : BaseActivity(), BrigadeColorChangesListener, BrigadeNumberChangesListener {

    companion object {
        private const val TAG = "MainActivity"
    }

    private var actionBar: ActionBar? = null

    @Inject
    lateinit var alarmController: AlarmController

    @Inject
    lateinit var preferences: AppPreferences

    @Inject
    lateinit var rxBus: RxBus

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    private val drawerLayout by lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }
    private val navigationView by lazy { findViewById<NavigationView>(R.id.nav_view) }
    private val headerView by lazy { navigationView.getHeaderView(0) }
    /**
     * Indexes 0 to 3 map to brigades A to D, the same order used by the "pge_brigade_key" value
     * and by the color1 to color4 preferences.
     */
    private val brigadeNames by lazy {
        listOf(
            headerView.findViewById<TextView>(R.id.brigade_name_A),
            headerView.findViewById<TextView>(R.id.brigade_name_B),
            headerView.findViewById<TextView>(R.id.brigade_name_C),
            headerView.findViewById<TextView>(R.id.brigade_name_D)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        // Injection must run before the rest of onCreate, which reads preferences and
        // sharedPreferences right away.
        getAppComponent().inject(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        setupDrawerContent(navigationView)
        drawerLayout.addDrawerListener(createDrawerListener())

        // The calendar goes in under the tag "current_fragment", not its class name as selectItem
        // uses, so lookups by class name will not find this first instance.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.main_container, CalendarFragment(), "current_fragment"
            )
            .commit()

        val context = this
        // At most one dialog opens per start. When the store prompt is enabled, the start counter
        // is incremented first and the licence reminder wins over the rating dialog. When the
        // prompt is disabled, only the licence reminder is checked.
        when {
            preferences.isPlayStoreDialogEnabled(context) -> {
                preferences.incrementAppStartedCounter()
                if (preferences.showLicenceReminderDialog(context)) {
                    showLicenceReminderDialog()
                } else if (preferences.shouldBeShownPlayStoreRatingDialog()) {
                    showPlayStoreRatingDialog()
                }
            }
            preferences.showLicenceReminderDialog(context) -> {
                showLicenceReminderDialog()
            }
        }

        // Brigade header tracking exists only in the PGE variant; other variants hide the colour
        // row in the drawer header.
        if (AppVariant.PGE_APP == getVariant()) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(BrigadeColorChanges)
            sharedPreferences.registerOnSharedPreferenceChangeListener(BrigadeNumberChanges)

            BrigadeColorChanges.addListener(this)
            BrigadeNumberChanges.addListener(this)

            // The listeners fire only on later changes, so the stored brigade is applied once here
            // to bold it at startup.
            onBrigadeNumberChanged()
        } else {
            headerView.findViewById<View>(R.id.shiftColorContainer).visibility = View.GONE
        }

        // Reads the default SharedPreferences directly, not the injected instance. With
        // "pref.first.sync" unset (default true) and a logged-in account, a cloud load dialog
        // opens; otherwise SyncReminder decides whether to prompt.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref.first.sync", true) && AccountPreferences.isLoggedIn()
        ) {
            val dialog = SyncDataDialogFragment(SyncDataDialogFragment.SyncType.LOAD_CLOUD)
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            dialog.show(supportFragmentManager, "sync_data_dialog")
        } else {
            val syncReminder = SyncReminder(sharedPreferences, supportFragmentManager, context)
            syncReminder.remind()
        }
    }

    private fun setupDrawerContent(navigationView: NavigationView) {
        setupDrawerHeader()

        // The about item's title has the build's version name filled into its string resource.
        navigationView.menu.findItem(R.id.nav_about).title = getString(R.string.about_app, BuildConfig.VERSION_NAME)

        val alarmItem = navigationView.menu.findItem(R.id.nav_alarms)
        val menuItemSwitch = initSwitchView(alarmItem)
        // The click fires after the switch has toggled, so isChecked already holds the new state
        // when the handler reads it.
        menuItemSwitch.setOnClickListener { createSwitchChangedListener(menuItemSwitch) }

        navigationView.setNavigationItemSelectedListener { menuItem ->
            createNavigationViewItemSelectedListener(navigationView, menuItem)
        }
    }

    /**
     * The stored email is compared with the text "invalid"; on a match the not-logged-in label is
     * shown instead.
     */
    private fun setupDrawerHeader() {
        val usernameView = headerView.findViewById<TextView>(R.id.username)
        val username = AccountPreferences.getUserEmail()
        if ("invalid" != username) {
            usernameView.text = username
        } else {
            usernameView.setText(R.string.not_logged_in)
        }
    }

    /**
     * The menu item's action view is cast to a Switch and checked when either the work or the
     * free-day alarm is enabled. onDrawerOpened calls it again so the switch picks up changes made
     * on other screens.
     */
    private fun initSwitchView(alarmItem: MenuItem): Switch {
        return alarmItem.actionView
            .let { it as Switch }
            .apply { isChecked = preferences.isWorkAlarmEnabled() || preferences.isFreeDayAlarmEnabled() }
    }

    /**
     * Applies the new switch state rather than building a listener. Turning off copies each
     * current flag into its "was" flag and then clears it. Turning on restores from the "was"
     * flags. For example, work on and free-day off, switched off then on, comes back as work on
     * and free-day off. The PGE variant never touches the work alarm flags here.
     */
    private fun createSwitchChangedListener(switchView: Switch) {
        if (switchView.isChecked) {
            if (AppVariant.PGE_APP != getVariant()) {
                preferences.setIsWorkAlarmEnabled(
                    preferences.wasWorkAlarmEnabled()
                )
            }
            preferences.setIsFreeDayAlarmEnabled(
                preferences.wasFreeDayAlarmEnabled()
            )
        } else {
            if (AppVariant.PGE_APP != getVariant()) {
                preferences.setWasWorkAlarmEnabled(
                    preferences.isWorkAlarmEnabled()
                )
            }
            preferences.setWasFreeDayAlarmEnabled(
                preferences.isFreeDayAlarmEnabled()
            )
            if (AppVariant.PGE_APP != getVariant()) {
                preferences.setIsWorkAlarmEnabled(false)
            }
            preferences.setIsFreeDayAlarmEnabled(false)
        }

        Log.d("POWIADOMIENIA_BUG", "MainActivity.createSwitchChangedListener")
        // Reschedules from the flags just written, so it must come after them.
        alarmController.setupNextAlarm()

        // Found by the tag selectItem gives it (the class's simple name). A visible alarm settings
        // screen is replaced with a new instance so it shows the flags this method changed.
        val alarmPreferencesFragment = supportFragmentManager.findFragmentByTag("AlarmPreferencesFragment")
        if (alarmPreferencesFragment != null && alarmPreferencesFragment.isVisible) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.main_container,
                    AlarmPreferencesFragment(),
                    "AlarmPreferencesFragment"
                )
                .commit()
        }
    }

    /**
     * Clears every check mark, checks the picked item, closes the drawer and sets the toolbar
     * title. The calendar item, or an empty title, hides the title. Always returns true so the
     * item shows as selected.
     */
    private fun createNavigationViewItemSelectedListener(
        navigationView: NavigationView,
        menuItem: MenuItem
    ): Boolean {
        deselectAllItems(navigationView)

        menuItem.isChecked = true
        drawerLayout.closeDrawers()

        val title = menuItem.title as String
        if (title.isNotEmpty() && title != getString(R.string.calendar)) {
            actionBar?.setDisplayShowTitleEnabled(true)
            actionBar?.title = title
        } else {
            actionBar?.setDisplayShowTitleEnabled(false)
        }
        selectItem(menuItem.itemId)
        return true
    }

    /**
     * Items with a non-empty submenu have only their children unchecked; the group item itself is
     * left as is. Other items are unchecked directly.
     */
    private fun deselectAllItems(navigationView: NavigationView) {
        for (i in 0 until navigationView.menu.size()) {
            val item = navigationView.menu.getItem(i)
            if ((item.subMenu != null) && (item.subMenu!!.size() > 0)) {
                for (j in 0 until item.subMenu!!.size()) {
                    item.subMenu!!.getItem(j).isChecked = false
                }
            } else {
                item.isChecked = false
            }
        }
    }

    /**
     * Unknown ids fall back to the calendar. Each fragment is tagged with its class's simple name,
     * which is what createSwitchChangedListener searches for.
     */
    private fun selectItem(id: Int) {
        val fragment: Fragment = when (id) {
            R.id.nav_about -> AboutFragment()
            R.id.nav_account -> AccountFragment()
            R.id.nav_help -> HelpFragment()
            R.id.nav_alarms -> AlarmPreferencesFragment()
            R.id.nav_calendar -> CalendarFragment()
            R.id.nav_settings -> PreferenceFragment()
            else -> CalendarFragment()
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.main_container, fragment, fragment.javaClass.simpleName)
            .commit()
    }

    private fun createDrawerListener() = object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {}

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

        // The drawer's switch is re-synced with the stored alarm flags each time the drawer opens.
        override fun onDrawerOpened(drawerView: View) {
            val nv = drawerView.findViewById<NavigationView>(R.id.nav_view)
            if (nv != null) {
                val alarmItem = nv.menu.findItem(R.id.nav_alarms)
                initSwitchView(alarmItem)
            }
        }

        override fun onDrawerClosed(drawerView: View) {}
    }

    /**
     * The licence end instant is turned into local date and time in the device's default zone,
     * then formatted as day, month, year, hour and minute. The dialog cannot be cancelled, so the
     * user must press a button. The shown date is recorded right after display.
     */
    private fun showLicenceReminderDialog() {
        val licenseTime = DateTime.forInstant(
            AppPreferences.getLicenseEndTime(this),
            TimeZone.getDefault()
        )

        val formattedLicenceDate = getString(
            R.string.date_time_format,
            licenseTime.day,
            licenseTime.month,
            licenseTime.year,
            licenseTime.hour,
            licenseTime.minute
        )

        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.expiring_licence_dialog_title))
        dialog.setMessage(getString(R.string.expiring_licence_dialog_message, formattedLicenceDate))
        dialog.setButton(
            AlertDialog.BUTTON_NEUTRAL,
            getString(R.string.buy_license_now)
        ) { di, _ ->
            startActivity(
                Intent(
                    this@MainActivity,
                    PaymentMethodSelectionActivity::class.java
                )
            )
            di.dismiss()
        }
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.buy_license_later)
        ) { di, _ ->
            di.dismiss()
        }

        dialog.setCancelable(false)
        dialog.show()

        // Runs right after show(), whichever button the user then presses.
        preferences.setLastDateLicenceDialogShown()
    }

    /**
     * Three outcomes: rating now or never disables the prompt for good, while remind later resets
     * the app start counter so the prompt can come back after more starts. The dialog cannot be
     * cancelled without a choice.
     */
    private fun showPlayStoreRatingDialog() {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.play_store_rating_dialog_title))
        dialog.setMessage(
            getString(
                R.string.play_store_rating_dialog_message,
                getString(R.string.app_name)
            )
        )
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.play_store_rating_dialog_rate_now)
        ) { di, _ ->
            preferences.setIsPlayStoreDialogEnabled(false)
            try {
                // Stripping ".debug" points debug builds at the release package's store listing.
                val packageName = BuildConfig.APPLICATION_ID.replace(
                    ".debug",
                    ""
                )
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // Used when no installed app handles the market scheme; the same package id is
                // opened as a web store page instead.
                val packageName = BuildConfig.APPLICATION_ID.replace(
                    ".debug",
                    ""
                )
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
            di.dismiss()
        }
        dialog.setButton(
            AlertDialog.BUTTON_NEUTRAL,
            getString(R.string.play_store_rating_dialog_remind_later)
        ) { di, _ ->
            preferences.clearAppStartedCounter()
            di.dismiss()
        }
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.play_store_rating_dialog_never)
        ) { di, _ ->
            preferences.setIsPlayStoreDialogEnabled(false)
            di.dismiss()
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button (the menu icon set in onCreate) opens the drawer from the
        // start edge rather than navigating up.
        return if (item.itemId == android.R.id.home) {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.START)
            }
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Clears and drops the shared CalendarCellViewManager instance. Under the same variant check
     * as onCreate, it detaches this activity from the brigade change objects, so they stop calling
     * back into a destroyed activity.
     */
    override fun onDestroy() {
        CalendarCellViewManager.getInstance().resetData()
        CalendarCellViewManager.removeInstance()
        if (AppVariant.PGE_APP == getVariant()) {
            BrigadeColorChanges.removeListener(this)
            BrigadeNumberChanges.removeListener(this)

            sharedPreferences.unregisterOnSharedPreferenceChangeListener(BrigadeColorChanges)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(BrigadeNumberChanges)
        }
        super.onDestroy()
    }

    /**
     * Back leaves the activity only from the calendar shown in main_container. Any other screen
     * returns to the calendar and checks the first menu item.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_container)
        if (fragment != null && fragment.isVisible && fragment is CalendarFragment) {
            super.onBackPressed()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, CalendarFragment(), "current_fragment")
                .commit()
            // Keeps the drawer's check mark in line with the calendar just put back.
            deselectAllItems(navigationView)
            navigationView.menu.getItem(0).isChecked = true
        }
    }

    /**
     * Request code REQUEST_CODE_BACKUP carries a backup file picked by the user. Only paths that
     * resolve to a local file are read. The whole file is decoded with the platform default charset.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A backup file chosen by the user
            ShiftCalendarApplication.REQUEST_CODE_BACKUP ->
                if (resultCode == RESULT_OK) {
                    // With no data URI the method returns here, and super.onActivityResult is
                    // skipped for that case.
                    val uri = data?.data ?: return

                    val path = FileUtils.getPath(this, uri)
                    // A path that cannot be resolved, or is not local, is ignored with no message
                    // to the user.
                    if (path != null && FileUtils.isLocal(path)) {
                        val file = File(path)
                        try {
                            FileInputStream(file).use {
                                val bytes = ByteArray(file.length().toInt())
                                it.read(bytes)
                                val string = String(bytes, Charset.defaultCharset())
                                // Errors from loading surface as RuntimeException, whose message
                                // is shown in the toast below; read errors get a fixed message.
                                BackupManager.loadBackupFromJSONString(applicationContext, string)

                                Toast.makeText(applicationContext, "Wczytano", Toast.LENGTH_LONG)
                                    .apply { setGravity(Gravity.CENTER, 0, 0) }
                                    .show()

                                // Repaints existing calendar cells and sends a
                                // RefreshCalendarEvent so subscribers on RxBus reload the restored
                                // data.
                                CalendarCellViewManager.getInstance().repaintAll()
                                rxBus.send(RefreshCalendarEvent())
                            }
                        } catch (exception: RuntimeException) {
                            Toast.makeText(applicationContext, exception.message, Toast.LENGTH_LONG)
                                .apply { setGravity(Gravity.CENTER, 0, 0) }
                                .show()
                        } catch (exception: IOException) {
                            Toast.makeText(
                                applicationContext,
                                "Problem z odczytem pliku",
                                Toast.LENGTH_LONG
                            )
                                .apply { setGravity(Gravity.CENTER, 0, 0) }
                                .show()
                        }
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A stored value of 0 counts as unset and leaves that brigade's swatch as it is. For example,
     * if color1 to color4 are red, 0, blue and 0, only swatches A and C are painted.
     */
    override fun onBrigadeColorChanged() {
        listOf(
            sharedPreferences.getInt("color1", 0),
            sharedPreferences.getInt("color2", 0),
            sharedPreferences.getInt("color3", 0),
            sharedPreferences.getInt("color4", 0)
        )
            .mapIndexed { i, color -> Pair(i, color) }
            .filter { it.second != 0 }
            .forEach {
                setColorToHeader(it)
            }
    }

    /**
     * pair.first is the brigade index and pair.second the ARGB colour. The safe call skips
     * painting when no view is found for the id.
     */
    private fun setColorToHeader(pair: Pair<Int, Int>) {
        headerView.findViewById<View>(pair.brigadeLetterNextToColor())
            ?.run {
                setBackgroundColor(pair.second)
            }
    }

    /**
     * Index 0 to 3 maps to the A to D swatch ids; any other index gives id 0.
     */
    private fun Pair<Int, Int>.brigadeLetterNextToColor() =
        when (this.first) {
            0 -> R.id.brigade_color_A
            1 -> R.id.brigade_color_B
            2 -> R.id.brigade_color_C
            3 -> R.id.brigade_color_D
            else -> 0
        }

    /**
     * All four names are reset to the normal typeface first, so only one stays bold. The stored
     * index picks the bold one: 2 bolds brigade C, while the default -1 leaves none bold.
     */
    override fun onBrigadeNumberChanged() {
        brigadeNames.forEach { textView ->
            textView.typeface = Typeface.DEFAULT
        }

        sharedPreferences.getInt("pge_brigade_key", -1)
            .takeIf { i -> i >= 0 }
            ?.let { i -> brigadeNames[i] }
            ?.also { tv ->
            tv.setTypeface(tv.typeface, Typeface.BOLD)
        }
    }

    private fun sendDataToCloud() {
      val context = this
      val syncController = SyncController(context)
      syncController.sendAllDataToCloud(context, false)
    }
}

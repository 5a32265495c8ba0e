/*
 * Robolectric tests of how the app starts. They cover the first run (trial end time, intro slides,
 * terms, choice of shift system), the licence check on later starts, navigation in the drawer and
 * Back, the licence-expiry dialog, the rating dialog and its start counter, and the About and Help
 * texts. Each test works on the application Robolectric creates and on its default
 * SharedPreferences. The helpers at the bottom start the activities, idle the main looper so
 * posted work runs, and read the shown fragment, the dialog text and the title flag.
 */
package pl.welrerex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.welrerex.calendar.account.AccountActivity;
import pl.welrerex.calendar.account.AccountFragment;
import pl.welrerex.calendar.activity.AboutFragment;
import pl.welrerex.calendar.activity.HelpFragment;
import pl.welrerex.calendar.intro.AppIntroActivity;
import pl.welrerex.calendar.payments.PaymentMethodSelectionActivity;
import pl.welrerex.calendar.preference.AlarmPreferencesFragment;
import pl.welrerex.calendar.preference.PreferenceFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * One day in milliseconds, used to place licence end times relative to now.
     */
    private static final long DAY = 86_400_000L;

    private final ShiftCalendarApplication app = (ShiftCalendarApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void firstStartStoresTrialEndAndShowsIntro() {
        // The trial ends at this time of day, trial-length days on (the same wall-clock time).
        int days = app.getResources().getInteger(R.integer.demo_licence_time_days);
        long expected = DateTime.now(TimeZone.getDefault()).plusDays(days).getMilliseconds(TimeZone.getDefault());
        // The one-minute tolerance covers the time that passes between the application storing the
        // trial end and this computation.
        assertTrue(Math.abs(AppPreferences.getLicenseEndTime(app) - expected) < 60_000L);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry point is the intro, not MainActivity.
        assertEquals(AppIntroActivity.class.getName(), launch.getComponent().getClassName());
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, launch).setup().get();
        // A first run stays on the intro slides: login, auto-backup, terms, shift system.
        assertNull(Shadows.shadowOf(intro).getNextStartedActivity());
        List<Fragment> slides = intro.getSlides();
        assertEquals(4, slides.size());
        // The auto-backup slide's switch starts as its setting does: on.
        assertTrue(((CompoundButton) slides.get(1).requireView().findViewById(R.id.switch_backup)).isChecked());
        // Moves to the shift-system slide; idling the looper lets the pager finish the change
        // before its list is used.
        intro.getPager().setCurrentItem(3);
        ShadowLooper.idleMainLooper();

        // The shift system is refused until the terms are accepted.
        ListView shifts = slides.get(3).requireView().findViewById(R.id.shift_types_list);
        // The click needs no view, only a position; position 0 is refused here because the terms
        // are not yet accepted.
        shifts.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.you_have_to_accept_terms), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("pref.shift.system"));
        assertNull(Shadows.shadowOf(intro).getNextStartedActivity());

        // Toggling the switch on the terms slide, which reuses the switch_backup id, accepts the
        // terms, so the next pick is stored and MainActivity starts.
        slides.get(2).requireView().findViewById(R.id.switch_backup).performClick();
        shifts.performItemClick(null, 1, 1);
        // List position 1 maps to the stored value PS_12H_36H_12H.
        assertEquals("PS_12H_36H_12H", prefs.getString("pref.shift.system", ""));
        Intent next = Shadows.shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(main) instanceof CalendarFragment);
    }

    @Test
    public void laterStartPassesTheLicenceGateOnlyWithAValidTrial() {
        // A stored shift system marks a later start; with the fresh trial, the intro forwards to
        // MainActivity.
        prefs.edit().putString("pref.shift.system", "PS_FIVE_8H").apply();
        assertEquals(MainActivity.class.getName(), startIntro().getComponent().getClassName());

        // A licence end one minute in the past sends the start to AccountActivity instead.
        AppPreferences.setLicenseEndTime(System.currentTimeMillis() - 60_000L, app);
        assertEquals(AccountActivity.class.getName(), startIntro().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsToCalendar() {
        MainActivity main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // items and screens are parallel arrays: the menu item at index i must open the fragment
        // class at index i.
        int[] items = {R.id.nav_alarms, R.id.nav_settings, R.id.nav_account, R.id.nav_help, R.id.nav_about};
        Class<?>[] screens = {AlarmPreferencesFragment.class, PreferenceFragment.class, AccountFragment.class,
                HelpFragment.class, AboutFragment.class};
        for (int i = 0; i < items.length; i++) {
            select(main, items[i]);
            assertTrue(screens[i].isInstance(shown(main)));
            assertTrue(titleShown(main));
            // Each drawer screen shows a title equal to its menu item's title.
            assertEquals(navigation(main).getMenu().findItem(items[i]).getTitle(), toolbar.getTitle());
        }
        // Back from a drawer screen returns to the calendar, re-checks the first menu item and
        // keeps the activity open.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof CalendarFragment);
        assertTrue(navigation(main).getMenu().getItem(0).isChecked());
        assertFalse(main.isFinishing());

        // The calendar chosen in the drawer hides the title, and Back from it leaves the app.
        select(main, R.id.nav_calendar);
        assertTrue(shown(main) instanceof CalendarFragment);
        assertFalse(titleShown(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void licenceDialogShowsEndDateOnceADayAndBuyOpensPayment() {
        // A licence ending five days from now makes the first start show the expiry dialog.
        long end = System.currentTimeMillis() + 5 * DAY;
        AppPreferences.setLicenseEndTime(end, app);
        MainActivity main = startMain();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DateTime date = DateTime.forInstant(end, TimeZone.getDefault());
        // Expected text is day, month, hour and minute padded to two digits, plus the full year,
        // all in the default time zone.
        String shownDate = String.format("%02d.%02d.%d %02d:%02d",
                date.getDay(), date.getMonth(), date.getYear(), date.getHour(), date.getMinute());
        assertEquals(app.getString(R.string.expiring_licence_dialog_message, shownDate), message(dialog));
        // The neutral button starts PaymentMethodSelectionActivity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PaymentMethodSelectionActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Clears the recorded dialogs, so the null check below sees only what the second start
        // shows; a second start on the same day shows none.
        ShadowDialog.reset();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingDialogAfterConfiguredStartsAndItsButtons() {
        // The fresh trial (more than 15 days left) counts as premium.
        prefs.edit().putLong(AppPreferences.APP_STARTED_COUNTER, BuildConfig.PLAY_STORE_RATE_DIALOG_TRIGGER - 2).apply();
        // The counter starts two below the trigger, and this start still shows no dialog.
        startMain();
        assertNull(ShadowDialog.getLatestDialog());

        // The next start shows the rating dialog; its neutral button sets the start counter back
        // to 0.
        startMain();
        ratingButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getLong(AppPreferences.APP_STARTED_COUNTER, -1));

        // With the counter at the trigger, the positive button opens the store page and turns off
        // any further showing.
        prefs.edit().putLong(AppPreferences.APP_STARTED_COUNTER, BuildConfig.PLAY_STORE_RATE_DIALOG_TRIGGER).apply();
        MainActivity main = startMain();
        ratingButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=pl.kalendarz.sw", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(prefs.getBoolean(AppPreferences.SHOULD_BE_SHOWN_PLAY_STORE_DIALOG, true));

        // Re-enables the dialog to show that the negative button also turns it off.
        prefs.edit().putBoolean(AppPreferences.SHOULD_BE_SHOWN_PLAY_STORE_DIALOG, true).apply();
        startMain();
        ratingButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs.getBoolean(AppPreferences.SHOULD_BE_SHOWN_PLAY_STORE_DIALOG, true));
    }

    @Test
    public void ratingDialogWaitsWhileTheTrialHasFifteenDaysOrLess() {
        // Fifteen and a half days left still counts as fifteen or less, so no dialog appears even
        // with the counter at the trigger.
        AppPreferences.setLicenseEndTime(System.currentTimeMillis() + 15 * DAY + DAY / 2, app);
        prefs.edit().putLong(AppPreferences.APP_STARTED_COUNTER, BuildConfig.PLAY_STORE_RATE_DIALOG_TRIGGER).apply();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutAndHelpShowTheirTextsAndLinks() {
        MainActivity main = startMain();
        select(main, R.id.nav_about);
        TextView appName = main.findViewById(R.id.TextView01);
        // The app-name text is about_app formatted with an empty argument.
        assertEquals(app.getString(R.string.about_app, ""), appName.getText().toString());
        for (int id : new int[]{R.id.aFileChooserLink, R.id.caldroidLink, R.id.colorPickerPreferenceLink,
                R.id.photoViewLink, R.id.glowpadLink, R.id.welrerex_email}) {
            TextView link = main.findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            Spanned text = (Spanned) link.getText();
            assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
        }

        select(main, R.id.nav_help);
        TextView help = main.findViewById(R.id.help_text);
        assertEquals(app.getString(R.string.help_text), help.getText().toString());
    }

    private Intent startIntro() {
        // AppIntro decides in onPostCreate; as on Android, a finished activity is not resumed.
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).create().start().postCreate(null).get();
        assertTrue(intro.isFinishing());
        // Returns the intent the intro forwarded to, which tells where the start was routed.
        return Shadows.shadowOf(intro).getNextStartedActivity();
    }

    private MainActivity startMain() {
        // Stores a shift system first, so MainActivity starts as on a configured device.
        prefs.edit().putString("pref.shift.system", "PS_FIVE_8H").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the dialogs and fragment transactions posted during startup run before the test
        // inspects them.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static void ratingButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Context app = RuntimeEnvironment.getApplication();
        // Checks that the latest dialog is the rating dialog before pressing one of its buttons.
        assertEquals(app.getString(R.string.play_store_rating_dialog_message, app.getString(R.string.app_name)), message(dialog));
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        // Each rating button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static NavigationView navigation(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    private static void select(MainActivity main, int id) {
        // Runs the drawer's selection handling for the item, as a tap on it would.
        navigation(main).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private static Fragment shown(MainActivity main) {
        // Whatever fragment currently fills the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static boolean titleShown(MainActivity main) {
        // True when the action bar's display options include the show-title flag.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0;
    }
}

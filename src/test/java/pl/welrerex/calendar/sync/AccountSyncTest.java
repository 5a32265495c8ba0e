/*
 * Runs the account, sync, licence and payment flows against the backend server whose URL setUp
 * sets once, waiting on real network answers with until(). Sign-in passes through SignInActivity:
 * the account screen's button starts it for a result, the email is typed there, its result is fed
 * back, and the backend's registration answer then fills the state held in AccountPreferences.
 * Data is seeded through the DatabaseHelper DAOs and SharedPreferences, moved with SyncController
 * or SyncDataDialogFragment, and read back from the backend through Backend.instance() or from the
 * local DAOs. The database outlives each test, so setUp empties the local tables first.
 */
package pl.welrerex.calendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import hirondelle.date4j.DateTime;
import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.DataSynchronizationService;
import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.account.AccountActivity;
import pl.welrerex.calendar.account.AccountPreferences;
import pl.welrerex.calendar.backend.Backend;
import pl.welrerex.calendar.backend.dto.UserDto;
import pl.welrerex.calendar.backend.sync.dto.SyncDataDto;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.dialogfragment.SyncDataDialogFragment;
import pl.welrerex.calendar.intro.AppIntroActivity;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.payments.PaymentMethodSelectionActivity;
import pl.welrerex.calendar.utils.Date;
import pl.przelewy24.p24lib.transfer.TransferActivity;
import stubs.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    /**
     * One day in milliseconds, used to age the last sync and to set licence ends.
     */
    private static final long DAY = 86_400_000L;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Backend keeps the address it was first built with, so one stand-in serves the whole run.
        if (System.getProperty("backend.url") == null) {
            // The port returned by start(0) goes into the URL; once the property is set, later
            // tests skip this branch and reuse the same server.
            System.setProperty("backend.url", "http://127.0.0.1:" + new BackendStandIn().start(0) + "/");
        }
        // A chosen shift system: MainActivity opens no first-run shift dialog.
        prefs().edit().putString("pref.shift.system", "THREE_24H").commit();
        clearLocalData();
    }

    /** The database helper outlives a test's Application. */
    private static void clearLocalData() {
        // Empties the same five tables that addOneOfEach fills and the sync moves.
        DatabaseHelper.getDayActionDAO().deleteAll();
        DatabaseHelper.getDayHoursDAO().deleteAll();
        DatabaseHelper.getNoteDAO().deleteAll();
        DatabaseHelper.getOrganizerItemDao().deleteAll();
        DatabaseHelper.getExtraHolidaysDao().deleteAll();
    }

    @Test
    public void signInFromAccountScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        ShadowLooper.idleMainLooper();
        signIn(main, "jan@example.com");
        View account = main.findViewById(R.id.main_container);
        assertEquals("Zalogowano jako: jan@example.com", text(account, R.id.status));
        // After sign-in the licence end date is filled and the stored user id is positive.
        assertFalse(text(account, R.id.license_end_date).isEmpty());
        assertTrue(AccountPreferences.getUserId() > 0);

        // A freshly built MainActivity shows the stored email in the drawer header, so the login
        // survives a new screen.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("jan@example.com", text(((NavigationView) next.findViewById(R.id.nav_view)).getHeaderView(0), R.id.username));
    }

    @Test
    public void logoutShowsLoggedOutState() throws Exception {
        AccountActivity account = signIn("ewa@example.com");
        click(account.findViewById(R.id.logout));
        assertFalse(AccountPreferences.isLoggedIn());
        assertEquals(app.getString(R.string.not_logged_in_explanation), text(account.getWindow().getDecorView(), R.id.status));
        assertEquals(View.VISIBLE, account.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void uploadFromSyncReminder() throws Exception {
        signIn("adam@example.com");
        addOneOfEach("upload");
        // With the first sync marked done, MainActivity asks through the sync reminder; its
        // positive button opens the sync dialog, whose Accept uploads.
        prefs().edit().putBoolean("pref.first.sync", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        acceptSyncDialog(main);
        until(() -> main.getSupportFragmentManager().findFragmentByTag("sync_data_dialog") == null);
        // The last sync time must lie within the last minute.
        assertTrue(AppPreferences.getLastSyncDateTime(app) > System.currentTimeMillis() - 60_000L);

        // The backend's copy is fetched with the stored id and token: one record of each kind and
        // the 90 overtime minutes set by addOneOfEach.
        SyncDataDto held = Backend.instance().getAllData(AccountPreferences.getUserId(), AccountPreferences.getUserToken(), 1).execute().body();
        assertEquals(1, held.getDayActionDtos().size());
        assertEquals(1, held.getDayHourDtos().size());
        assertEquals("upload", held.getNoteDtos().get(0).getText());
        assertEquals(1, held.getOrganizerItems().size());
        assertEquals("extra", held.getExtraHolidays().get(0).getName());
        assertEquals(90, held.getInitialOvertimesMinutes());
    }

    @Test
    public void downloadOnFirstStartAfterLogin() throws Exception {
        uploadedByThenCleared("ola@example.com", "from cloud");
        // The local overtime value is zeroed, so only the download can bring back 90.
        prefs().edit().putInt("INITIAL_OVERTIMES_MINUTES_PREFS", 0).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the first start after login the sync dialog downloads; each table row reads as a name
        // followed by three numbers.
        String counts = acceptSyncDialog(main);
        assertTrue(counts, counts.contains("Note 0 1 1\n"));
        assertTrue(counts, counts.contains("ExtraHolidays 0 1 1\n"));
        until(() -> main.getSupportFragmentManager().findFragmentByTag("sync_data_dialog") == null);
        assertEquals(1, DatabaseHelper.getDayActionDAO().getAll().size());
        assertEquals(1, DatabaseHelper.getOrganizerItemDao().getAll().size());
        assertEquals(90, prefs().getInt("INITIAL_OVERTIMES_MINUTES_PREFS", 0));
        // After the download the first-sync flag is stored as false.
        assertFalse(prefs().getBoolean("pref.first.sync", true));
        // The day list of today, as the RecyclerView binds its first row.
        RecyclerView dayList = main.findViewById(R.id.organizer_items_recycler_view);
        RecyclerView.Adapter adapter = dayList.getAdapter();
        RecyclerView.ViewHolder first = adapter.createViewHolder(dayList, adapter.getItemViewType(0));
        adapter.bindViewHolder(first, 0);
        // shows searches the bound row's whole view tree for an exact text match.
        assertTrue(shows(first.itemView, "Notatka: from cloud"));
    }

    @Test
    public void syncReminderAWeekAfterLastSync() throws Exception {
        loggedInHost(7);
        // Seven days after the last sync the reminder appears, with its positive and negative
        // buttons labelled as asserted.
        AlertDialog reminder = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("TAK", reminder.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Później", reminder.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The neutral button opens a second dialog whose positive answer turns the sync reminder
        // off.
        click(reminder.getButton(AlertDialog.BUTTON_NEUTRAL));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(AppPreferences.isSyncReminderEnabled(app));
    }

    @Test
    public void syncReminderRules() throws Exception {
        // Six full days after the last sync: too early.
        loggedInHost(6);
        // Six days after the last sync remind() shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // After "later" it waits 12 hours before asking again.
        FragmentActivity host = loggedInHost(8);
        // "Later" is pressed; ShadowDialog.reset drops the dialog record so the next check sees
        // only new dialogs.
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        ShadowDialog.reset();
        // A second remind() on the same screen straight after shows nothing.
        new SyncReminder(prefs(), host.getSupportFragmentManager(), host).remind();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void licenceRefreshedAtLaterStart() throws Exception {
        long end = laterStartWithBackendLicence("piotr@example.com");
        // It finishes in onPostCreate (init), so Android never shows it.
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).create().start().postCreate(null).get();
        // The licence end the intro fetches must equal the registered one; that licence still
        // leaves the user without premium.
        until(() -> AppPreferences.getLicenseEndTime(app) == end);
        assertFalse(AppPreferences.isPremiumUser(app));
        // After the refresh the intro hands over to MainActivity.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // With a token the backend rejects, the same start logs the user out once the answer
        // arrives.
        AccountPreferences.setUserToken("stale");
        Robolectric.buildActivity(AppIntroActivity.class).create().start().postCreate(null);
        until(() -> !AccountPreferences.isLoggedIn());
    }

    @Test
    public void licenceDialogOpensPurchaseChooser() throws Exception {
        long end = laterStartWithBackendLicence("anna@example.com");
        // The intro refreshes the licence first, so MainActivity starts with the backend's licence
        // end stored.
        Robolectric.buildActivity(AppIntroActivity.class).create().start().postCreate(null);
        until(() -> AppPreferences.getLicenseEndTime(app) == end);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The licence dialog is the first one MainActivity shows.
        click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(Dialog.BUTTON_NEUTRAL));
        // The licence dialog's neutral button opens the payment method chooser.
        assertEquals(PaymentMethodSelectionActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyLicenceEndsUnpaid() throws Exception {
        AccountActivity account = signIn("kasia@example.com");
        click(account.findViewById(R.id.purchase_license));
        Intent chooser = Shadows.shadowOf(account).getNextStartedActivity();
        assertEquals(PaymentMethodSelectionActivity.class.getName(), chooser.getComponent().getClassName());
        // Licence end before paying, kept to show that an unpaid transfer leaves it as it was.
        long licenceEnd = AppPreferences.getLicenseEndTime(app);

        PaymentMethodSelectionActivity payment = Robolectric.buildActivity(PaymentMethodSelectionActivity.class, chooser).setup().get();
        click(payment.findViewById(R.id.buy_with_przelewy24));
        ShadowActivity shadow = Shadows.shadowOf(payment);
        // The chooser first asks the backend for a session; only with that answer does it start
        // the transfer screen for a result, carrying a sessionId.
        until(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent transfer = shadow.getNextStartedActivityForResult().intent;
        assertNotNull(transfer.getStringExtra("sessionId"));
        TransferActivity p24 = Robolectric.buildActivity(TransferActivity.class, transfer).setup().get();
        // The transfer screen's result is passed back to the chooser unchanged; it must report the
        // transfer as unpaid, show no thanks dialog and keep the licence end.
        shadow.receiveResult(transfer, Shadows.shadowOf(p24).getResultCode(), Shadows.shadowOf(p24).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("nie została opłacona"));
        assertNull(payment.getSupportFragmentManager().findFragmentByTag("thanks_dialog"));
        assertEquals(licenceEnd, AppPreferences.getLicenseEndTime(app));
    }

    @Test
    public void paymentErrorIsReported() throws Exception {
        // No account: the backend knows no such user and answers an error.
        PaymentMethodSelectionActivity payment = Robolectric.buildActivity(PaymentMethodSelectionActivity.class).setup().get();
        click(payment.findViewById(R.id.buy_with_przelewy24));
        // The error dialog appears once the backend answers, and by then the progress dialog is
        // gone.
        until(() -> payment.getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        assertNull(payment.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
    }

    @Test
    public void uploadServerErrorClosesSyncDialog() throws Exception {
        AccountActivity account = signIn("zofia@example.com");
        // The SAVE_CLOUD dialog is shown directly on the account screen; Accept becomes visible
        // once the dialog's first request has answered.
        new SyncDataDialogFragment(SyncDataDialogFragment.SyncType.SAVE_CLOUD).show(account.getSupportFragmentManager(), "sync_data_dialog");
        ShadowLooper.idleMainLooper();
        View accept = ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("sync_data_dialog")).getDialog().findViewById(R.id.dialog_sync_data_btnAccept);
        until(() -> accept.getVisibility() == View.VISIBLE);
        // The session ends on the server between download and upload: the upload gets a 401.
        AccountPreferences.setUserToken("expired");
        click(accept);
        until(() -> account.getSupportFragmentManager().findFragmentByTag("sync_data_dialog") == null);
        // The failed upload closes the dialog with a server-problem toast, and the last sync time
        // stays at -1.
        assertEquals("Problem z serwerem", ShadowToast.getTextOfLatestToast());
        assertEquals(-1L, AppPreferences.getLastSyncDateTime(app));
    }

    @Test
    public void silentUploadStoresLastSyncTime() throws Exception {
        signIn("marek@example.com");
        // An upload started without the dialog still stores the sync time once it answers.
        new SyncController(app).sendAllDataToCloud(app, false);
        until(() -> AppPreferences.getLastSyncDateTime(app) > 0);
    }

    @Test
    public void accountScreenLeftBeforeTheRegistrationAnswers() throws Exception {
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        answerSignIn(account.get(), "lena@example.com");
        // The screen is destroyed while registration is pending; the answer must still store the
        // login.
        account.pause().stop().destroy();
        until(AccountPreferences::isLoggedIn);
    }

    @Test
    public void loadDialogStaysALoadWhenItsScreenIsRecreated() throws Exception {
        uploadedByThenCleared("olga@example.com", "rotated");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // showNow commits at once, so the dialog can be looked up right after.
        new SyncDataDialogFragment(SyncDataDialogFragment.SyncType.LOAD_CLOUD).showNow(host.get().getSupportFragmentManager(), "sync_data_dialog");
        View accept = ((DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("sync_data_dialog")).getDialog().findViewById(R.id.dialog_sync_data_btnAccept);
        until(() -> accept.getVisibility() == View.VISIBLE);
        // recreate rebuilds the activity and restores the dialog fragment; Accept is pressed on
        // the restored dialog, which must still download, as the note brought back shows.
        host.recreate();
        acceptSyncDialog(host.get());
        until(() -> host.get().getSupportFragmentManager().findFragmentByTag("sync_data_dialog") == null);
        assertEquals("rotated", DatabaseHelper.getNoteDAO().getAll().get(0).getText());
    }

    @Test
    public void syncDialogClosedBeforeTheDownloadAnswers() throws Exception {
        signIn("iza@example.com");
        closeWhileDownloading();
        // The first dialog, closed early, still finishes its download and toasts "Pobrano".
        until(() -> "Pobrano".equals(ShadowToast.getTextOfLatestToast()));
        // A refused download closes the dialog, which is gone already.
        AccountPreferences.setUserToken("expired");
        // The second attempt runs with a token the backend rejects, so its failure must be handled
        // without the dialog.
        closeWhileDownloading();
        until(() -> ShadowToast.getTextOfLatestToast().startsWith("Coś poszło nie tak"));
    }

    @Test
    public void syncCountsOutliveTheNextGetInstanceAfterAClear() {
        addOneOfEach("counted");
        DataSynchronizationService.getInstance().clearService();
        // prepareSyncData builds the data from the local rows; the service is cleared and fetched
        // again before it gets that data.
        DataSynchronizationService.getInstance().setSyncDataDto(new SyncController(app).prepareSyncData(1, "token"));
        DataSynchronizationService.getInstance().updateByCloudData();
        // The Note counts must still be there after the clear and the later getInstance calls.
        assertEquals("1 1 0 0", DataSynchronizationService.getInstance().getSynchroWrapperByObjName().get("Note").toString());
    }

    /** Opens the sync dialog on a screen and closes the screen before the download has answered. */
    private static void closeWhileDownloading() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        new SyncDataDialogFragment(SyncDataDialogFragment.SyncType.SAVE_CLOUD).showNow(host.get().getSupportFragmentManager(), "sync_data_dialog");
        // The screen is destroyed right after showNow, before the first request can answer.
        host.pause().stop().destroy();
    }

    /** A user the backend holds with a licence ending in 3 days, logged in; not a first run. */
    private long laterStartWithBackendLicence(String email) throws Exception {
        Date end = new Date();
        // Current time cut to whole seconds plus three days; this exact value is what the stored
        // licence end is later compared with.
        end.setTime(System.currentTimeMillis() / 1000 * 1000 + 3 * DAY);
        // Registering straight through Backend creates the user with that licence end, without
        // going through the sign-in screens.
        UserDto user = Backend.instance().registerWithGoogle(email, SignInActivity.ID_TOKEN_PREFIX + email, false, end, "device", "name").execute().body();
        AccountPreferences.setUserId(user.getId());
        AccountPreferences.setUserEmail(email);
        AccountPreferences.setUserToken(user.getToken());
        // Not a first run, so AppIntroActivity takes its later-start path.
        AppPreferences.setIsFirstRun(app, false);
        return end.getTime();
    }

    /** A logged-in user whose last sync was the given number of days ago, reminded on a screen. */
    private FragmentActivity loggedInHost(int daysSinceSync) {
        // An id and a token are enough for SyncReminder to treat the user as logged in, without a
        // sign-in.
        AccountPreferences.setUserId(1);
        AccountPreferences.setUserToken("token");
        prefs().edit().putBoolean("pref.first.sync", false).commit();
        // Last sync set back by whole days; 7 gives now minus 604 800 000 ms.
        AppPreferences.setLastSyncDateTime(System.currentTimeMillis() - daysSinceSync * DAY, app);
        // The last reminder time is set to -1 so an earlier "later" answer does not carry over.
        AppPreferences.setLastSyncReminder(-1, app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new SyncReminder(prefs(), host.getSupportFragmentManager(), host).remind();
        return host;
    }

    /** Waits for the sync dialog's table, presses Accept and returns the table's rows. */
    private static String acceptSyncDialog(FragmentActivity activity) throws InterruptedException {
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sync_data_dialog")).getDialog();
        View accept = dialog.findViewById(R.id.dialog_sync_data_btnAccept);
        // Accept turns visible only after the dialog's request has answered and the table is
        // filled.
        until(() -> accept.getVisibility() == View.VISIBLE);
        TableLayout table = dialog.findViewById(R.id.dialog_sync_data_tableLayout);
        StringBuilder rows = new StringBuilder();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            // Cells are joined by spaces and a newline follows the fourth cell (c = 3), so a
            // four-cell row reads like "Note 0 1 1\n".
            for (int c = 0; c < row.getChildCount(); c++) rows.append(((TextView) row.getChildAt(c)).getText()).append(c < 3 ? " " : "\n");
        }
        click(accept);
        return rows.toString();
    }

    /** A user signed in, uploaded one of each kind of data, and the phone's copy was then cleared. */
    private void uploadedByThenCleared(String email, String noteText) throws InterruptedException {
        signIn(email);
        addOneOfEach(noteText);
        // Waits for the upload to store its sync time, then clears local rows so only a download
        // can restore them.
        new SyncController(app).sendAllDataToCloud(app, true);
        until(() -> AppPreferences.getLastSyncDateTime(app) > 0);
        clearLocalData();
    }

    private void addOneOfEach(String noteText) {
        DateTime today = DateTime.today(TimeZone.getDefault());
        long millis = today.getMilliseconds(TimeZone.getDefault());
        DatabaseHelper.getDayActionDAO().create(new DayAction(today, DayAction.Action.SLUZBA, ShiftSystem.THREE_24H));
        DatabaseHelper.getDayHoursDAO().create(new DayHours(today, 60, 120, ShiftSystem.THREE_24H));
        DatabaseHelper.getNoteDAO().create(new Note(today, noteText));
        // Organizer entry one hour after the start of today, with its other time at the start of
        // today.
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(millis + 3_600_000L, millis, "organizer"));
        DatabaseHelper.getExtraHolidaysDao().create(new ExtraHolidays(millis, "extra"));
        // 90 overtime minutes, later read back from the backend or restored by a download.
        prefs().edit().putInt("INITIAL_OVERTIMES_MINUTES_PREFS", 90).commit();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private AccountActivity signIn(String email) throws InterruptedException {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        signIn(account, email);
        return account;
    }

    /** Google sign-in from the account screen shown in the activity, then the backend's answer. */
    private static void signIn(FragmentActivity activity, String email) throws InterruptedException {
        answerSignIn(activity, email);
        // Sign-in has finished once the licence label shows the valid-till text, which happens
        // after the backend's answer.
        until(() -> text(activity.getWindow().getDecorView(), R.id.license_valid_to_label).equals(activity.getString(R.string.license_valid_till)));
        assertEquals(email, AccountPreferences.getUserEmail());
    }

    /** Google sign-in from the account screen shown in the activity; the backend has yet to answer. */
    private static void answerSignIn(FragmentActivity activity, String email) {
        click(activity.findViewById(R.id.sign_in_button));
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The sign-in button starts SignInActivity for a result; that intent is built into the
        // activity so the email can be typed there.
        Intent signInIntent = shadow.getNextStartedActivityForResult().intent;
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText(email);
        click(signIn.findViewById(android.R.id.button1));
        // SignInActivity's result goes back to the account screen, which then sends the
        // registration to the backend.
        shadow.receiveResult(signInIntent, Shadows.shadowOf(signIn).getResultCode(), Shadows.shadowOf(signIn).getResultIntent());
    }

    private static boolean shows(View view, String text) {
        // Depth-first search through the view tree for a TextView with exactly this text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Dialog buttons answer through a message, ButterKnife re-enables clicks by a post: idle after. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Retrofit answers on its own thread and posts the callback to the main looper. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of 10 ms, about 20 seconds; each round idles the main looper so
        // posted callbacks run.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition is still false when the rounds run out.
        assertTrue(done.getAsBoolean());
    }
}

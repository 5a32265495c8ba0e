/*
 * Robolectric tests that work MainActivity's share, save and camera menus, the JSON backup and
 * restore, the auto-backup written on leaving, and the Bluetooth send and receive screens. Each
 * test starts from the same state: the DAO tables emptied, the THREE_24H shift system set and the
 * 5th of the current month marked as duty. Tests tap menu items and dialog rows much as a user
 * would, then check the started intents, toasts, dialog messages, written files and database rows.
 * The Bluetooth tests read the screens' private thread and socket fields by reflection, join those
 * threads, and only then idle the main looper so the dialog those threads post is showing.
 */
package pl.welrerex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hirondelle.date4j.DateTime;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;

import pl.welrerex.calendar.activity.BluetoothRecieveActivity;
import pl.welrerex.calendar.activity.BluetoothSendActivity;
import pl.welrerex.calendar.activity.NoteActivity;
import pl.welrerex.calendar.activity.PhotoOfScheduleActivity;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.dialogfragment.CalendarCustomFragment;
import pl.welrerex.calendar.dialogfragment.ShareDialogFragment;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.model.NameDay;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.schedule.SinglePhotoActivity;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

/**
 * The calendar's share, save and camera menus, the auto-backup and the Bluetooth transfer, run
 * from MainActivity. The SMS app, share targets, camera, media store and Bluetooth radio are the
 * host's: Robolectric's shadows stand for them and the tests read the intents and files the app
 * produces.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBackupTest {

    /**
     * Kept so that leaveAndReturn can take the activity through pause, stop and destroy;
     * startCalendar replaces it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Found again by its tag on every startCalendar, so a reference taken before leaveAndReturn
     * points at the destroyed instance.
     */
    private CalendarFragment calendar;
    /** The 5th of the displayed (current) month, marked as duty. */
    private DateTime day5;

    @Before
    public void startCalendarWithDuty() {
        // The database helper is a static singleton, so earlier tests' rows are still there.
        clearTables();
        // Committed before the activity is built, so the calendar starts under the THREE_24H
        // system that the SMS lines and dutyLabelOfDay5 expect.
        prefs().edit().putString("pref.shift.system", "THREE_24H").commit();
        startCalendar();
        DateTime today = DateTime.today(TimeZone.getDefault());
        // Day 5 exists in every month, so forDateOnly always gets a valid date whatever today is.
        day5 = DateTime.forDateOnly(today.getYear(), today.getMonth(), 5);
        // A long press on the 5th opens the day menu; its duty option calls menuSluzba.
        grid().getCaldroidListener().onLongClickDate(new Date(day5.getMilliseconds(TimeZone.getDefault())), null);
        // Called after the long press, in the order the day menu would produce, so that it acts on
        // the chosen day.
        calendar.menuSluzba();
        // Runs the work posted by marking the day, so the duty is in place before each test body
        // starts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void smsCarriesTheDisplayedMonthsShifts() {
        shareRow(0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        // The body holds a header line and then one line per day, so a 30-day month gives 31 lines
        // and lines[5] belongs to the 5th.
        String[] lines = sms.getStringExtra("sms_body").split("\n");
        assertEquals(activity.getString(R.string.sms_schedule_header, day5.getMonth(), day5.getYear()), lines[0]);
        assertEquals(day5.getNumDaysInMonth() + 1, lines.length);
        assertTrue(lines[5], lines[5].matches("5: ZM I+ SŁ"));
        assertTrue(lines[6], lines[6].matches("6: ZM I+"));
    }

    @Test
    public void screenshotIsWrittenAsPngAndOffered() {
        // Set before the row is tapped, so the app sees mounted external storage when it writes
        // the PNG.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shareRow(1);
        Intent send = sharedIntent();
        assertEquals("image/png", send.getType());
        // The stream extra is treated as a file Uri and decoded from its path; matching the
        // calendar1 view's width shows the image was taken from that view.
        Bitmap png = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(activity.findViewById(R.id.calendar1).getWidth(), png.getWidth());
    }

    @Test
    public void backupIsSavedAndRestoredIntoTheCalendar() throws Exception {
        // One row of each kind on top of the setup's duty, so every exported list checked below
        // holds exactly one entry.
        DatabaseHelper.getDayHoursDAO().create(new DayHours(day5, 60, 120, ShiftSystem.THREE_24H));
        DatabaseHelper.getNoteDAO().create(new Note(day5, "notatka"));
        DatabaseHelper.getNameDayDAO().create(new NameDay(day5, "Jan"));
        long millis = day5.getMilliseconds(TimeZone.getDefault());
        DatabaseHelper.getExtraHolidaysDao().create(new ExtraHolidays(millis, "święto"));
        DatabaseHelper.getOrganizerItemDao().insert(new OrganizerItem(millis, millis, "wpis"));
        // Stored as an opaque string and compared whole after the restore, so the preferences must
        // come back unchanged.
        String brigades = "false,2024-03-01,0,1,3,-16776961,1;";
        prefs().edit().putString("userShift.brigades.days", brigades).putBoolean("userShift.brigades.weeksOff", true).commit();
        File dir = new File(ShiftCalendarApplication.BACKUP_PATH);
        // Clearing the folder first lets the single listed file be taken as the new export.
        deleteFiles(dir);

        saveRow(1);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        // The only day action is the duty marked in setup.
        assertEquals("SLUZBA", json.getJSONArray("dayActions").getJSONObject(0).getString("action"));
        for (String list : new String[]{"dayHours", "notes", "nameDays", "extraHolidays", "organizerItem"}) {
            assertEquals(list, 1, json.getJSONArray(list).length());
        }

        // Together with the emptied tables and removed preferences, this leaves the 5th with an
        // empty duty label, checked before the restore so the later label can only come from the
        // file.
        calendar.menuSluzba();
        clearTables();
        prefs().edit().remove("userShift.brigades.days").remove("userShift.brigades.weeksOff").commit();
        assertEquals("", dutyLabelOfDay5());
        restore(files[0]);
        assertEquals("Wczytano", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseHelper.getDayActionDAO().getAll().size());
        assertEquals("notatka", DatabaseHelper.getNoteDAO().getAll().get(0).getText());
        assertEquals("wpis", DatabaseHelper.getOrganizerItemDao().getAll().get(0).getText());
        // Read through the cell cache rather than the database, so this shows the restore also
        // refreshed the month grid.
        assertEquals(DayAction.Action.SLUZBA.getShortcut(activity), dutyLabelOfDay5());
        assertEquals(brigades, prefs().getString("userShift.brigades.days", ""));
        assertTrue(prefs().getBoolean("userShift.brigades.weeksOff", false));
    }

    @Test
    public void restoreRefusesAFileOfAnotherAppOrVersion() throws Exception {
        File file = new File(activity.getCacheDir(), "other.json");
        // The right version under a foreign appName gives the "aplikacja" message; the next write
        // keeps the app name but sets version 2.0 and gives the "wersja" message.
        Files.write(file.toPath(), "{\"appName\":\"inna.aplikacja\",\"version\":\"1.1\"}".getBytes());
        restore(file);
        assertEquals("Nieobsługiwalny format danych - aplikacja", ShadowToast.getTextOfLatestToast());
        Files.write(file.toPath(), "{\"appName\":\"pl.welrerex.calendar\",\"version\":\"2.0\"}".getBytes());
        restore(file);
        assertEquals("Nieobsługiwalny format danych - wersja", ShadowToast.getTextOfLatestToast());
        // Neither refused file reached the database: only the setup's duty row remains.
        assertEquals(1, DatabaseHelper.getDayActionDAO().getAll().size());
    }

    /**
     * Leaving the calendar writes the auto-backup only when the data changed since the last one:
     * the duty marked before the test, then a day mark, then a note written in NoteActivity.
     */
    @Test
    public void leavingTheCalendarAfterAChangeWritesTheAutoBackup() throws Exception {
        File autosave = new File(ShiftCalendarApplication.BACKUP_PATH, "autosave.json");
        autosave.delete();
        // With the option off, leaving writes nothing even though the setup's duty is an unsaved
        // change.
        prefs().edit().putBoolean("pref.auto.backup", false).commit();
        leaveAndReturn();
        assertFalse(autosave.exists());

        prefs().edit().putBoolean("pref.auto.backup", true).commit();
        leaveAndReturn();
        assertTrue(read(autosave).contains("SLUZBA"));
        // Leaving again with no new change writes nothing, so the write depends on a change, not
        // on the file being absent.
        autosave.delete();
        leaveAndReturn();
        assertFalse(autosave.exists());

        // The long press picks the 5th again, and menuDyzur then sets a day mark that the next
        // autosave must carry.
        grid().getCaldroidListener().onLongClickDate(new Date(day5.getMilliseconds(TimeZone.getDefault())), null);
        calendar.menuDyzur();
        leaveAndReturn();
        assertTrue(read(autosave).contains("DYZUR"));

        grid().getCaldroidListener().onLongClickDate(new Date(day5.getMilliseconds(TimeZone.getDefault())), null);
        calendar.menuNotatki();
        // menuNotatki starts NoteActivity; building it from that started intent gives it the
        // extras the calendar passed.
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) note.findViewById(R.id.note_edit_text)).setText("zabrać klucze");
        // Saving the note is the change; the following leave must write its text into the
        // autosave.
        shadowOf(note).clickMenuItem(R.id.notatka_zapisz);
        leaveAndReturn();
        assertTrue(read(autosave).contains("zabrać klucze"));
    }

    @Test
    public void photoOfScheduleIsSavedShownAndShared() throws Exception {
        // The month is an int and is not padded, so March 2024 gives "3-2024.jpg".
        File saved = new File(ShiftCalendarApplication.PHOTO_DIRECTORY, day5.getMonth() + "-" + day5.getYear() + ".jpg");
        // Deleted so that the first share of the photo finds none and shows the missing-image
        // dialog.
        saved.delete();
        shareRow(2);
        assertEquals(activity.getString(R.string.missing_schedule_image),
                     shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(activity).clickMenuItem(R.id.camera);
        PhotoOfScheduleActivity photo = Robolectric.buildActivity(PhotoOfScheduleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // A device's media store keeps the row (inserted as external_primary, found again by its
        // name as external, id 1) as Pictures/Kalendarz zmianowy/Zdjecia/M-YYYY.jpg; Robolectric's
        // files it elsewhere.
        for (String volume : new String[]{"external_primary", "external"}) {
            // Both volume names lead to the same file, because the insert and the later lookup use
            // different ones.
            shadowOf(photo.getContentResolver()).registerOutputStreamSupplier(
                    Uri.parse("content://media/" + volume + "/images/media/1"), () -> openForWriting(saved));
        }
        takePhoto(photo, 40);
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // After saving, the photo screen opens SinglePhotoActivity with the saved file's absolute
        // path.
        Intent shown = shadowOf(photo).getNextStartedActivity();
        assertEquals(saved.getAbsolutePath(), shown.getStringExtra(SinglePhotoActivity.ARG_PHOTO_PATH));
        // Building the viewer from that intent checks that it can open the saved path without an
        // exception.
        Robolectric.buildActivity(SinglePhotoActivity.class, shown).setup();

        shareRow(2);
        // Once a photo exists, the same share row offers its file Uri instead of the dialog.
        assertEquals(Uri.fromFile(saved), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));

        // A new photo of the same month replaces the old one in its row; no empty row is left.
        takePhoto(photo, 50);
        assertEquals(50, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // Looked up by display name: a second photo of the month must reuse the row, so exactly
        // one row is counted.
        try (Cursor rows = photo.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{saved.getName()}, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    /** Takes a photo of the given width with the camera app, which writes it to the FileProvider file it was given. */
    private static void takePhoto(PhotoOfScheduleActivity photo, int width) throws IOException {
        photo.findViewById(R.id.take_photo_button).performClick();
        // The button starts the capture for a result, so the intent is taken from the for-result
        // queue.
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Written where the camera would write, into the cache file offered to it; only the width
        // varies, so the height is fixed at 30.
        try (OutputStream out = new FileOutputStream(new File(photo.getCacheDir(), "schedule_photos/camera.jpg"))) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is empty, so the app has to read the image from the file it handed out,
        // not from the result.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void bluetoothMovesTheBackupIntoTheOtherSidesDatabase() throws Exception {
        // Enabled before any Bluetooth screen is built; both screens are opened with the radio on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

        BluetoothSendActivity send = sendToFoundDevice(device);
        // The connecting thread is private, so reflection reads it and its socket; the socket's
        // sink collects what the sender writes.
        Thread connect = ReflectionHelpers.getField(send, "connectThread");
        BluetoothSocket socket = ReflectionHelpers.getField(connect, "mmSocket");
        // readAll reads until end of stream, so it returns only after the sending side closes the
        // socket's output.
        byte[] sent = readAll(shadowOf(socket).getOutputStreamSink());
        assertEquals("Pomyślnie wysłano grafik.", sendersMessage(send));

        // Emptied so that the duty found afterwards can only have come from the received bytes.
        DatabaseHelper.getDayActionDAO().deleteAll();
        assertEquals("Pomyślnie odebrano grafik.", receiveOverBluetooth(device, sent));
        assertEquals(DayAction.Action.SLUZBA, DatabaseHelper.getDayActionDAO().getAll().get(0).getAction());
    }

    @Test
    public void bluetoothSendCutOffByTheOtherSideIsReportedAsFailed() throws Exception {
        // A long note makes the backup longer than the link's buffer, so the writing waits for the peer.
        DatabaseHelper.getNoteDAO().create(new Note(day5, "notatka ".repeat(300)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothSendActivity send = sendToFoundDevice(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(send, "connectThread"), "mmSocket");
        // The other side goes away without reading.
        shadowOf(socket).getOutputStreamSink().close();
        assertEquals("Wysyłanie nieudane. Połączenie zostało przerwane, spróbuj ponownie.", sendersMessage(send));
    }

    /** Opens the sending screen from the Bluetooth dialog, lets discovery find the device and picks it. */
    private BluetoothSendActivity sendToFoundDevice(BluetoothDevice device) {
        // Row 0 of the Bluetooth dialog starts the sending screen with the intent it builds.
        BluetoothSendActivity send = Robolectric.buildActivity(BluetoothSendActivity.class, bluetoothRow(0)).setup().get();
        // Stands in for discovery finding the device; idling delivers the broadcast so the list
        // shows exactly that one device.
        send.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        ListView devices = send.findViewById(R.id.device_list);
        assertEquals(1, devices.getCount());
        shadowOf(devices).performItemClick(0);
        return send;
    }

    /** Waits for the connecting and the sending thread, then returns the sending screen's closing message. */
    private static String sendersMessage(BluetoothSendActivity send) throws InterruptedException {
        ((Thread) ReflectionHelpers.getField(send, "connectThread")).join();
        ((Thread) ReflectionHelpers.getField(send, "connectedThread")).join();
        // The dialog is posted to the main thread by the finished threads, so the looper must run
        // before it can be read.
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void bluetoothReceiveOfBrokenDataKeepsTheDatabase() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // Only the start of a JSON object arrives, so parsing fails; the setup's single duty row
        // must survive.
        assertEquals("Wystąpił problem z pobieraniem gafiku.", receiveOverBluetooth(device, "{\"appName\"".getBytes()));
        assertEquals(1, DatabaseHelper.getDayActionDAO().getAll().size());
    }

    @Test
    public void leavingTheBluetoothReceiveScreenBeforeAConnectionStopsListening() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<BluetoothRecieveActivity> receive = listeningReceiveScreen();
        // Taken before the screen is left, since the socket field is read from the accepting
        // thread.
        BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(receive.get(), "acceptThread"), "mmServerSocket");
        receive.pause().stop().destroy();
        // accept on a closed server socket throws "Socket closed", which shows that destroying the
        // screen closed it.
        assertEquals("Socket closed", assertThrows(IOException.class, () -> server.accept(1)).getMessage());
    }

    /** Opens the receiving screen from the Bluetooth dialog and lets the user allow discovery. */
    private ActivityController<BluetoothRecieveActivity> listeningReceiveScreen() {
        ActivityController<BluetoothRecieveActivity> receive = Robolectric.buildActivity(BluetoothRecieveActivity.class, bluetoothRow(1)).setup();
        Intent discoverable = shadowOf(receive.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        // For a discoverable request the result code is the granted duration in seconds, so 300
        // means the user allowed discovery.
        shadowOf(receive.get()).receiveResult(discoverable, 300, null);
        return receive;
    }

    /**
     * Opens the receiving screen, sends the bytes from the device through the listening socket and
     * returns the dialog's message.
     */
    private String receiveOverBluetooth(BluetoothDevice device, byte[] data) throws Exception {
        BluetoothRecieveActivity receive = listeningReceiveScreen().get();
        BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(receive, "acceptThread"), "mmServerSocket");
        // deviceConnected hands the listening socket a connection from the device; closing the
        // feeder after writing ends the receiver's input stream.
        try (OutputStream in = shadowOf(shadowOf(server).deviceConnected(device)).getInputStreamFeeder()) {
            in.write(data);
        }
        Thread received;
        // The accepting thread sets connectedThread only after it accepts, so this polls every 10
        // ms and fails after 500 tries, about five seconds.
        for (int wait = 0; (received = ReflectionHelpers.getField(receive, "connectedThread")) == null; wait++) {
            assertTrue("no connection accepted", wait < 500);
            Thread.sleep(10);
        }
        // Joined so the whole message is read and handled before the dialog is looked up.
        received.join();
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void startCalendar() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        calendar = (CalendarFragment) activity.getSupportFragmentManager().findFragmentByTag("current_fragment");
    }

    /** Leaves the calendar by closing MainActivity, and starts it again. */
    private void leaveAndReturn() {
        // Taken all the way to destroy so that every leaving callback runs, as the auto-backup
        // checks need.
        controller.pause().stop().destroy();
        startCalendar();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private CalendarCustomFragment grid() {
        // The month grid has no known tag here, so it is found by type among the attached
        // fragments.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CalendarCustomFragment) return (CalendarCustomFragment) fragment;
        }
        throw new AssertionError("no month grid");
    }

    /** Taps a row of the share menu's dialog: 0 SMS, 1 screenshot, 2 schedule photo. */
    private void shareRow(int row) {
        shadowOf(activity).clickMenuItem(R.id.share);
        clickLatestDialogRow(row);
    }

    /** Taps a row of the save menu's dialog: 0 database copy, 1 JSON export, 2 load a file. */
    private void saveRow(int row) {
        shadowOf(activity).clickMenuItem(R.id.save);
        clickLatestDialogRow(row);
    }

    /** The Bluetooth dialog that the share menu's BLUETOOTH choice opens: 0 send, 1 receive. */
    private Intent bluetoothRow(int row) {
        // Called directly on the fragment, as the share dialog would call it when BLUETOOTH is
        // chosen.
        calendar.onShareDialogSelection(ShareDialogFragment.ShareType.BLUETOOTH);
        clickLatestDialogRow(row);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickLatestDialogRow(int row) {
        // Idling before the click lets the dialog appear; idling after it runs the work the click
        // posts.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(row);
        ShadowLooper.idleMainLooper();
    }

    /** The intent offered through the share chooser. */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The save menu's "load" row, answered by the host's file picker with a document of the file. */
    private void restore(File file) throws Exception {
        saveRow(2);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Only the file name goes into the document Uri; the content comes from the stream
        // registered for it.
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/" + file.getName());
        // A fresh stream is registered on each call, as one FileInputStream can be read only once.
        shadowOf(activity.getContentResolver()).registerInputStream(document, new FileInputStream(file));
        // Answers the picker as the host would, with RESULT_OK and the document as the result
        // data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        ShadowLooper.idleMainLooper();
    }

    /** The duty label of the 5th's cell as the month grid gets it (page 0 of the month). */
    private String dutyLabelOfDay5() {
        // The cell cache keys months as year times 100 plus month, so March 2024 gives 202403.
        int monthKey = day5.getYear() * 100 + day5.getMonth();
        TextView label = CalendarCellViewManager.getInstance().getCell(monthKey, day5, ShiftSystem.THREE_24H)
                                                .findViewById(R.id.left_top);
        return label.getText().toString();
    }

    private static void clearTables() {
        DatabaseHelper.getDayActionDAO().deleteAll();
        DatabaseHelper.getDayHoursDAO().deleteAll();
        DatabaseHelper.getNoteDAO().deleteAll();
        DatabaseHelper.getNameDayDAO().deleteAll();
        DatabaseHelper.getExtraHolidaysDao().deleteAll();
        DatabaseHelper.getOrganizerItemDao().deleteAll();
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist, and then nothing is deleted.
        if (files != null) for (File file : files) file.delete();
    }

    private static OutputStream openForWriting(File file) {
        // The photo folder may not exist yet, so its parents are made before the file is opened.
        file.getParentFile().mkdirs();
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            // The supplier lambda cannot throw the checked exception, so it is rethrown as a
            // failure of the test.
            throw new AssertionError(e);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies 1024 bytes at most per read until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}

/*
 * Backs up and restores the calendar data in two ways: a byte copy of the app's "Calendar.db"
 * database file into the backup directory, and a JSON document built from every table plus a set
 * of shared preferences. getJSONFromDatabase is the one JSON writer, used by the fixed autosave
 * file, the timestamped export and the in-memory string. loadBackupFromJSONString reverses it. It
 * checks appName and version, parses every array into sets, and only then replaces the contents of
 * all six tables. The field-name constants are shared by writer and reader, so both sides must
 * change together.
 */
package pl.welrerex.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.JsonWriter;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welrerex.calendar.DataSynchronizationService;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.model.NameDay;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;

public class BackupManager {

	/**
	 * Key used inside the JSON only; the matching preference is stored under
	 * "INITIAL_OVERTIMES_MINUTES_PREFS", and the loader maps it back.
	 */
	private static final String FIELD_INITIAL_OVERTIMES_MINUTES = "INITIAL_OVERTIMES_MINUTES";

	/**
	 * Keys shared by the JSON writer and the loader; renaming one stops existing backup files from
	 * loading.
	 */
	public static final String FIELD_DATE = "date";
	public static final String FIELD_TEXT = "text";
	public static final String FIELD_PAID_MINUTES = "paidMinutes";
	public static final String FIELD_WORK_MINUTES = "workMinutes";
	public static final String FIELD_NOTIFICATION_DATE = "notification_date";
	public static final String ARRAY_EXTRA_HOLIDAYS = "extraHolidays";
	public static final String FIELD_NAME = "name";
	public static final String ARRAY_ORGANIZER_ITEM = "organizerItem";


	/**
	 * Returns false when the database file does not exist or the copy throws. The name comes from
	 * the current local time, so two backups in the same second share a name, and the second copy
	 * overwrites the first.
	 */
	public static boolean createBackup() {
		prepareDir();
		DateTime dt = DateTime.now(TimeZone.getDefault());
		String fileName = dt.format("YYYY-MM-DD_hh-mm-ss.db");
		File backupDb = new File(ShiftCalendarApplication.BACKUP_PATH, fileName);
		File dbFile = ShiftCalendarApplication.getInstance().getDatabasePath("Calendar.db");
		boolean wasCreated = false;

		if (dbFile.exists()) {
			wasCreated = copyFile(dbFile, backupDb);
		}

		return wasCreated;
	}
	
	/**
	 * Unlike createBackup, this does not create the directory, check that the database exists or
	 * look at the copy result. It returns the target File whether or not anything was written.
	 */
	public static File createFile() {
		DateTime dt = DateTime.now(TimeZone.getDefault());
		String fileName = dt.format("YYYY-MM-DD_hh-mm-ss.db");
		File backupDb = new File(ShiftCalendarApplication.BACKUP_PATH, fileName);
		File dbFile = ShiftCalendarApplication.getInstance().getDatabasePath("Calendar.db");
		copyFile(dbFile, backupDb);
		return backupDb;
	}
	
	public static boolean createAutoSaveBackup(Context c) {
		// Fixed name, deleted and recreated on every call, so only the latest autosave is kept.
		File backupFile = new File(ShiftCalendarApplication.BACKUP_PATH, "autosave.json");
		try {
			if (backupFile.exists()) {
				backupFile.delete();
			}
			backupFile.getParentFile().mkdirs();
			backupFile.createNewFile();
			// Not closed here: getJSONFromDatabase ends with JsonWriter.close(), which also closes
			// this FileWriter.
			FileWriter fWriter = new FileWriter(backupFile);
			getJSONFromDatabase(fWriter, c);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean exportDatabaseAsJSON(Context c) {
		// Files written through this overload are named "AUTOSAVE_<timestamp>.json", which is
		// distinct from the fixed "autosave.json" above.
		return exportDatabaseAsJSON(c, "AUTOSAVE");
	}

	public static boolean exportDatabaseAsJSON(Context c, String prefix) {
		DateTime dt = DateTime.now(TimeZone.getDefault());
		String fileName = prefix + "_" + dt.format("YYYY-MM-DD_hh-mm-ss") + ".json";
		File destFile = new File(ShiftCalendarApplication.BACKUP_PATH, fileName);
		try {
			if (!destFile.exists()) {
				destFile.getParentFile().mkdirs();
				destFile.createNewFile();
			}
			// If a file with this timestamp already exists, FileWriter truncates it and it is
			// rewritten.
			FileWriter fWriter = new FileWriter(destFile);
			getJSONFromDatabase(fWriter, c);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Both IOExceptions are swallowed, so on a failed write the caller gets whatever text was
	 * produced before the error, possibly an empty string.
	 */
	public static String createJSONStringFromDatabase(Context c) {
		StringWriter sWriter = new StringWriter();
		try {
			getJSONFromDatabase(sWriter, c);
		} catch (IOException e) {

		}
		// The buffer is still readable here even though getJSONFromDatabase has already closed the
		// writer.
		String json = sWriter.getBuffer().toString();
		try {
			sWriter.close();
		} catch (IOException e) {

		}
		return json;
	}

	/**
	 * Writes one top-level object in a fixed key order: appName, version, dayActions, the
	 * preference values, dayHours, notes, nameDays, extraHolidays, organizerItem. The closing call
	 * also closes the passed writer, so callers must not write to it afterwards.
	 */
	private static void getJSONFromDatabase(Writer writer, Context c) throws IOException {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

		JsonWriter jsonWriter = new JsonWriter(writer);
		jsonWriter.beginObject().name("appName").value("pl.welrerex.calendar");
		jsonWriter.name("version").value("1.1");
		jsonWriter.name("dayActions");

		jsonWriter.beginArray();
		List<DayAction> allDayActions = DatabaseHelper.getDayActionDAO().getAll();
		
		for (DayAction dayAction : allDayActions) {
			jsonWriter.beginObject();
			jsonWriter.name(FIELD_DATE).value(dayAction.getDate().toString());
			// The loader rebuilds this with DayAction.Action.valueOf, so the text written here
			// must equal a constant name.
			jsonWriter.name("action").value(dayAction.getAction().toString());
			jsonWriter.name("shiftSystem").value(dayAction.getShiftSystem().name());
			jsonWriter.endObject();
		}
		jsonWriter.endArray();
		// When a preference was never set, these defaults go into the file: 0 overtime minutes,
		// change 0, weeksOff false, 24 hours per shift, "UNKNOWN" shift system, and empty day
		// strings.
		jsonWriter.name(FIELD_INITIAL_OVERTIMES_MINUTES).value(prefs.getInt("INITIAL_OVERTIMES_MINUTES_PREFS", 0));
		jsonWriter.name("USER_CHANGE").value(prefs.getInt("userShift.change", 0));
		jsonWriter.name("WEEKS_OFF").value(prefs.getBoolean("userShift.weeksOff", false));
		jsonWriter.name("SHIFT_TIME").value(prefs.getInt("userShift.hoursPerShift", 24));
		jsonWriter.name("SHIFT_SYSTEM").value(prefs.getString("pref.shift.system", "UNKNOWN"));
		jsonWriter.name("sluzba_wolna_multi_pref").value(prefs.getBoolean("sluzba_wolna_multi_pref", false));
		jsonWriter.name("USER_DAYS").value(prefs.getString("userShift.days", ""));
		jsonWriter.name("BRIGADES_DAYS").value(prefs.getString("userShift.brigades.days", ""));
		jsonWriter.name("BRIGADES_WEEKS_OFF").value(prefs.getBoolean("userShift.brigades.weeksOff", false));
		// When no colour was ever chosen, the resource default is written, so a restore stores an
		// explicit colour even though the preference was unset before.
		jsonWriter.name("COLORS1").value(prefs.getInt("color1", c.getResources()
				.getColor(R.color.first_shift_default_color)));
		jsonWriter.name("COLORS2").value(prefs.getInt("color2", c.getResources()
				.getColor(R.color.second_shift_default_color)));
		jsonWriter.name("COLORS3").value(prefs.getInt("color3", c.getResources()
				.getColor(R.color.third_shift_default_color)));
		jsonWriter.name("COLORS4").value(prefs.getInt("color4", c.getResources()
				.getColor(R.color.fourth_shift_default_color)));




		jsonWriter.name("dayHours");

		jsonWriter.beginArray();
		List<DayHours> allDayHours = DatabaseHelper.getDayHoursDAO().getAll();

		for (DayHours hours : allDayHours) {
			jsonWriter.beginObject();
			jsonWriter.name(FIELD_DATE).value(hours.getDate().toString());
			// "paid" and "work" are always 0. They exist because the loader requires both keys,
			// and it uses them only when the matching minute field is missing.
			jsonWriter.name("paid").value(0L);
			jsonWriter.name(FIELD_PAID_MINUTES).value(hours.getPaidMinutes());
			jsonWriter.name("work").value(0L);
			jsonWriter.name(FIELD_WORK_MINUTES).value(hours.getWorkMinutes());
			jsonWriter.name("shiftSystem").value(hours.getShiftSystem().name());
			jsonWriter.endObject();
		}
		jsonWriter.endArray();

		jsonWriter.name("notes");
		jsonWriter.beginArray();
		List<Note> allNotes = DatabaseHelper.getNoteDAO().getAll();

		for (Note note : allNotes) {
			jsonWriter.beginObject();
			jsonWriter.name(FIELD_DATE).value(note.getDate().toString());
			jsonWriter.name("note").value(note.getText());
			jsonWriter.endObject();
		}
		jsonWriter.endArray();

		jsonWriter.name("nameDays");
		jsonWriter.beginArray();
		List<NameDay> allNameDays = DatabaseHelper.getNameDayDAO().getAll();

		for (NameDay nameDay : allNameDays) {
			jsonWriter.beginObject();
			jsonWriter.name(FIELD_DATE).value(nameDay.getDate().toString());
			jsonWriter.name(FIELD_NAME).value(nameDay.getName());
			jsonWriter.endObject();
		}
		jsonWriter.endArray();

		jsonWriter.name(ARRAY_EXTRA_HOLIDAYS);
		jsonWriter.beginArray();
		List<ExtraHolidays> allExtraHolidays = DatabaseHelper.getExtraHolidaysDao().getAll();
		for (ExtraHolidays extraHoliday: allExtraHolidays) {
			jsonWriter.beginObject();
			// The loader reads this back as Long.valueOf of its string form, so the value must be
			// an integer for the file to load.
			jsonWriter.name(FIELD_DATE).value(extraHoliday.getDate());
			jsonWriter.name(FIELD_NAME).value(extraHoliday.getName());
			jsonWriter.endObject();
		}
		jsonWriter.endArray();

		jsonWriter.name(ARRAY_ORGANIZER_ITEM);
		jsonWriter.beginArray();
		List<OrganizerItem> allOrganizerItems = DatabaseHelper.getOrganizerItemDao().getAll();
		for (OrganizerItem organizerItem : allOrganizerItems) {
			jsonWriter.beginObject();
			// Both timestamps are parsed back with Long.valueOf, so they must be integer values.
			jsonWriter.name(FIELD_DATE).value(organizerItem.getDateTime());
			jsonWriter.name(FIELD_TEXT).value(organizerItem.getText());
			jsonWriter.name(FIELD_NOTIFICATION_DATE).value(organizerItem.getNotificationDateTime());
			jsonWriter.endObject();
		}
		jsonWriter.endArray();


		jsonWriter.endObject();
		jsonWriter.close();
	}

	/**
	 * Flow: tags the sync service with "LOAD FROM FILE", validates the header, parses dayActions,
	 * writes preferences, parses the remaining arrays, then deletes and refills every table.
	 * Format errors and unknown enum names propagate as unchecked exceptions; only JSONException
	 * is rewrapped. Entries go into HashSets, so entries the model classes treat as equal are
	 * inserted once.
	 */
	public static void loadBackupFromJSONString(Context c, String json) {
		DataSynchronizationService.getInstance().setActionFrom("LOAD FROM FILE");
		try {
			JSONObject jsonObj = new JSONObject(json);

			// getString throws JSONException when the key is absent, which surfaces as the generic
			// message at the end rather than this one.
			if (!jsonObj.getString("appName").equals("pl.welrerex.calendar")) {
				throw new RuntimeException("Nieobsługiwalny format danych - aplikacja");
			}
			if(!jsonObj.getString("version").equals("1.1")) {
				throw new RuntimeException("Nieobsługiwalny format danych - wersja");
			}

			JSONArray dayActionsArray = jsonObj.getJSONArray("dayActions");
			Set<DayAction> setDayActions = new HashSet<DayAction>();
			for (int i = 0; i < dayActionsArray.length(); i++) {
				JSONObject obj = dayActionsArray.getJSONObject(i);
				if(!obj.has(FIELD_DATE)) {
					throw new RuntimeException("Nieobsługiwalny format danych - data dla akcji");
				}
				DateTime actionDate = new DateTime(obj.getString(FIELD_DATE));
				if(!obj.has("action")) {
					throw new RuntimeException("Nieobsługiwalny format danych - akcja dla akcji");
				}
				// valueOf throws IllegalArgumentException for an unknown name; this is not a
				// JSONException, so it reaches the caller unwrapped.
				DayAction.Action action = DayAction.Action.valueOf(obj.getString("action"));
				if(!obj.has("shiftSystem")) {
					throw new RuntimeException("Nieobsługiwalny format danych - zmiana dla akcji");
				}
				ShiftSystem shiftSystem = ShiftSystem.valueOf(obj.getString("shiftSystem"));
				setDayActions.add(new DayAction(actionDate, action, shiftSystem));

			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = prefs.edit();
			
			// Optional on load: without this key the stored preference keeps its current value.
			// The other preference keys below are required, except the brigade settings.
			if(jsonObj.has(FIELD_INITIAL_OVERTIMES_MINUTES)) {
				editor.putInt("INITIAL_OVERTIMES_MINUTES_PREFS", jsonObj.getInt(FIELD_INITIAL_OVERTIMES_MINUTES));
			}
			// Each getX throws JSONException when its key is missing, so a file lacking any of
			// these aborts before apply, and no preference is changed.
			editor.putInt("userShift.change", jsonObj.getInt("USER_CHANGE"));
			editor.putBoolean("userShift.weeksOff", jsonObj.getBoolean("WEEKS_OFF"));
			editor.putInt("userShift.hoursPerShift", jsonObj.getInt("SHIFT_TIME"));
			editor.putString("pref.shift.system", jsonObj.getString("SHIFT_SYSTEM"));
			editor.putString("userShift.days", jsonObj.getString("USER_DAYS"));
			editor.putBoolean("sluzba_wolna_multi_pref", jsonObj.getBoolean("sluzba_wolna_multi_pref"));
			// Brigade settings too are kept as they are when a file has none.
			if(jsonObj.has("BRIGADES_DAYS")) {
				editor.putString("userShift.brigades.days", jsonObj.getString("BRIGADES_DAYS"));
				// Whenever BRIGADES_DAYS is present, BRIGADES_WEEKS_OFF must be present too,
				// otherwise the whole load fails.
				editor.putBoolean("userShift.brigades.weeksOff", jsonObj.getBoolean("BRIGADES_WEEKS_OFF"));
			}
			editor.putInt("color1", jsonObj.getInt("COLORS1"));
			editor.putInt("color2", jsonObj.getInt("COLORS2"));
			editor.putInt("color3", jsonObj.getInt("COLORS3"));
			editor.putInt("color4", jsonObj.getInt("COLORS4"));
			// Preferences are committed here, before dayHours and the later arrays are parsed. A
			// format error found after this point leaves the new preferences in place while the
			// tables keep their old rows.
			editor.apply();
			

			if(!jsonObj.has("dayHours")) {
				throw new RuntimeException("Nieobsługiwalny format danych - lista godzin");
			}
			JSONArray dayHoursArray = jsonObj.getJSONArray("dayHours");
			Set<DayHours> setDayHours = new HashSet<DayHours>();
			for (int i = 0; i < dayHoursArray.length(); i++) {
				JSONObject obj = dayHoursArray.getJSONObject(i);
				if(!obj.has(FIELD_DATE)) {
					throw new RuntimeException("Nieobsługiwalny format danych - data dla czasu");
				}
				DateTime hoursDate = new DateTime(obj.getString(FIELD_DATE));
				if(!obj.has("paid")) {
					throw new RuntimeException("Nieobsługiwalny format danych - wypłacone dla czasu");
				}
				int paid = obj.getInt("paid");
				if(!obj.has("work")) {
					throw new RuntimeException("Nieobsługiwalny format danych - przepracowane dla czasu");
				}
				int work = obj.getInt("work");
				if(!obj.has("shiftSystem")) {
					throw new RuntimeException("Nieobsługiwalny format danych - zmiana dla czasu");
				}

				// Zapisy bez pol minut przechowuja pelne godziny -
				// przeliczamy je na minuty.

				int workMinutes;
				// Example: an entry with work 8 and no workMinutes gives 480; with workMinutes 450
				// present, work is ignored and 450 is used.
				if (!obj.has(FIELD_WORK_MINUTES)) {
					workMinutes = work * 60;
				}
				else {
					workMinutes = obj.getInt(FIELD_WORK_MINUTES);
				}
				
				int paidMinutes;
				if(!obj.has(FIELD_PAID_MINUTES)) {
					paidMinutes = paid * 60;
				}
				else {
					paidMinutes = obj.getInt(FIELD_PAID_MINUTES);
				}
				
				ShiftSystem shiftSystem = ShiftSystem.valueOf(obj.getString("shiftSystem"));
				// The constructor order is paid minutes then work minutes, which differs from the
				// order in which they are read above.
				setDayHours.add(new DayHours(hoursDate, paidMinutes, workMinutes, shiftSystem));
			}

			if(!jsonObj.has("notes")) {
				throw new RuntimeException("Nieobsługiwalny format danych - lista notatek");
			}
			JSONArray notesArray = jsonObj.getJSONArray("notes");
			Set<Note> setNotes = new HashSet<Note>();
			for (int i = 0; i < notesArray.length(); i++) {
				JSONObject obj = notesArray.getJSONObject(i);
				if(!obj.has(FIELD_DATE)) {
					throw new RuntimeException("Nieobsługiwalny format danych - data dla notatki");
				}
				DateTime date = new DateTime(obj.getString(FIELD_DATE));
				if(!obj.has("note")) {
					throw new RuntimeException("Nieobsługiwalny format danych - tresc dla notatki");
				}
				String noteString = obj.getString("note");
				setNotes.add(new Note(date, noteString));
			}

			if(!jsonObj.has("nameDays")) {
				throw new RuntimeException("Nieobsługiwalny format danych - imieniny");
			}
			JSONArray nameDaysArray = jsonObj.getJSONArray("nameDays");
			Set<NameDay> setNameDays = new HashSet<NameDay>();
			for (int i = 0; i < nameDaysArray.length(); i++) {
				JSONObject obj = nameDaysArray.getJSONObject(i);
				if(!obj.has(FIELD_DATE)) {
					throw new RuntimeException("Nieobsługiwalny format danych - data dla imienin");
				}
				DateTime nameDate = new DateTime(obj.getString(FIELD_DATE));
				if(!obj.has(FIELD_NAME)) {
					throw new RuntimeException("Nieobsługiwalny format danych - imie na imienin");
				}
				// The literal "name" is the same key as FIELD_NAME.
				String name = obj.getString("name");
				setNameDays.add(new NameDay(nameDate, name));
			}

			Set<ExtraHolidays> setExtraHolidays = new HashSet<>();
			//Wczytywanie danych z tej części pliku nie jest obowiązkowe.
			if(jsonObj.has(ARRAY_EXTRA_HOLIDAYS)) {
				JSONArray extraHolidaysArray = jsonObj.getJSONArray(ARRAY_EXTRA_HOLIDAYS);

				for (int i = 0; i < extraHolidaysArray.length(); i++) {
					JSONObject obj = extraHolidaysArray.getJSONObject(i);
					if (!obj.has(FIELD_DATE)) {
						throw new RuntimeException("Nieobsługiwalny format danych - data dla dodatkowego święta");
					}
					// The date is read as a string and converted, so a non-numeric value throws
					// NumberFormatException, which is not rewrapped.
					long date = Long.valueOf(obj.getString(FIELD_DATE));
					if (!obj.has(FIELD_NAME)) {
						throw new RuntimeException("Nieobsługiwalny format danych - nazwa dla dodatkowego święta");
					}
					String name = obj.getString(FIELD_NAME);
					setExtraHolidays.add(new ExtraHolidays(date, name));
				}
			}

			Set<OrganizerItem> organizerItems = new HashSet<>();
			// Optional like extraHolidays, but once present, each item must carry all three keys.
			if (jsonObj.has(ARRAY_ORGANIZER_ITEM)) {
				JSONArray organizerItemsArray = jsonObj.getJSONArray(ARRAY_ORGANIZER_ITEM);

				for (int i = 0; i < organizerItemsArray.length(); i++) {
					JSONObject obj = organizerItemsArray.getJSONObject(i);
					if (!obj.has(FIELD_DATE)) {
						throw new RuntimeException("Niebsługiwany format danych - data dla dzienniczka");
					}
					if (!obj.has(FIELD_TEXT)) {
						throw new RuntimeException("Nieobsługiwany format danych - treść dzienniczka");
					}
					if (!obj.has(FIELD_NOTIFICATION_DATE)) {
						throw new RuntimeException("Nieobsługiwany format danych - data powiadomienia dzienniczka");
					}
					long date = Long.valueOf(obj.getString(FIELD_DATE));
					long notificationDate = Long.valueOf(obj.getString(FIELD_NOTIFICATION_DATE));
					String text = obj.getString(FIELD_TEXT);
					organizerItems.add(new OrganizerItem(date, notificationDate, text));
				}
			}

			
			// Deletion starts only after every section has parsed, so any format error leaves all
			// tables untouched. All six tables are cleared even when an optional array is absent,
			// so a file without extraHolidays or organizerItem restores those tables as empty.
			DatabaseHelper.getNameDayDAO().deleteAll();
			DatabaseHelper.getDayActionDAO().deleteAll();
			DatabaseHelper.getDayHoursDAO().deleteAll();
			DatabaseHelper.getNoteDAO().deleteAll();
			DatabaseHelper.getExtraHolidaysDao().deleteAll();
			DatabaseHelper.getOrganizerItemDao().deleteAll();

			// The inserts run after all six deletes, so rows from the file never mix with the old
			// contents.
			DatabaseHelper.getNameDayDAO().addAll(setNameDays);
			DatabaseHelper.getDayActionDAO().addAll(setDayActions);
			DatabaseHelper.getDayHoursDAO().addAll(setDayHours);
			DatabaseHelper.getNoteDAO().addAll(setNotes);
			DatabaseHelper.getExtraHolidaysDao().addAll(setExtraHolidays);
			DatabaseHelper.getOrganizerItemDao().addAll(organizerItems);



		} catch (JSONException e) {
			// The JSONException's own message is dropped; callers only see this generic text.
			throw new RuntimeException("Nieprawidłowy format pliku");
		}
	}

	private static void prepareDir() {
		File dir = new File(ShiftCalendarApplication.BACKUP_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Copies the whole file in one transferFrom, starting at position 0 for the source's size, and
	 * overwrites dst if it exists. Returns true only when opening both streams and the transfer
	 * all complete without an exception; any exception is printed and yields false.
	 */
	private static boolean copyFile(File src, File dst) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream fIn = null;
		FileOutputStream fOut = null;
		boolean copyOperationSucceed = false;
		try {

			fIn = new FileInputStream(src);
			inChannel = fIn.getChannel();
			fOut = new FileOutputStream(dst);
			outChannel = fOut.getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			copyOperationSucceed = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing each stream also closes the channel obtained from it, so the channels
				// need no separate close.
				if (fIn != null) {
					fIn.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				// Close errors are ignored, so the result reflects only whether the transfer
				// itself finished.
				;
			}
		}
		return copyOperationSucceed;
	}
}

/*
 * Opens the app's SQLite database through OrmLite as a lazily created, process-wide singleton and
 * hands out one cached wrapper DAO per entity type. Every runtime DAO it creates gets an observer
 * that sets a "changes" flag in default shared preferences on writes. On first creation, all six
 * entity tables are built from their entity classes. On upgrade, hand-written SQL steps bring
 * older schemas to version 5. Static helpers remove the day actions and day hours tied to one
 * shift system.
 */
package pl.welrerex.calendar.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.model.NameDay;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * When this is raised, the open helper calls onUpgrade with the stored older version, so each
     * bump needs a matching case there.
     */
    private static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "Calendar.db";
    private  String TAG = "DatabaseHelper";
    /**
     * Shared by all static getters and set both by checkForInstance and by the constructor itself.
     */
    private static DatabaseHelper instance;

    /**
     * Each wrapper is built on its first request and reused afterwards; being static, it lives as
     * long as the process.
     */
    private static DayActionDao dayActionDAO;
    private static NameDayDao nameDayDAO;
    private static DayHoursDao dayHourDAO;
    private static NotesDao noteDAO;
    private static OrganizerItemDao organizerItemDao;
    private static ExtraHolidaysDao extraHolidaysDao;


    /**
     * Every static getter calls this first, so instance is non-null before any DAO is requested,
     * and the helper is built from the application object rather than from a caller's context.
     */
    private static void checkForInstance() {
        if(instance == null) {
            instance = new DatabaseHelper(ShiftCalendarApplication.getInstance());
        }
    }

    /**
     * Same pattern as the other getters: ensure the helper, then wrap a runtime DAO from the
     * overridden getRuntimeExceptionDao once, so the wrapper's writes carry the changes observer.
     */
    public static DayActionDao getDayActionDAO() {
        checkForInstance();
        if(dayActionDAO == null) {
            RuntimeExceptionDao<DayAction, Integer> runtimeDao = instance.getRuntimeExceptionDao(DayAction.class);
            dayActionDAO = new DayActionDao(runtimeDao);
        }
        return dayActionDAO;
    }

    public static DayHoursDao getDayHoursDAO() {
        checkForInstance();
        if(dayHourDAO == null) {
            RuntimeExceptionDao<DayHours, Integer> runtimeDao = instance.getRuntimeExceptionDao(DayHours.class);
            dayHourDAO = new DayHoursDao(runtimeDao);
        }
        return dayHourDAO;
    }

    public static NameDayDao getNameDayDAO() {
        checkForInstance();
        if(nameDayDAO == null) {
            RuntimeExceptionDao<NameDay, Integer> runtimeDao = instance.getRuntimeExceptionDao(NameDay.class);
            nameDayDAO = new NameDayDao(runtimeDao);
        }
        return nameDayDAO;
    }

    public static NotesDao getNoteDAO() {
        checkForInstance();
        if(noteDAO == null) {
            RuntimeExceptionDao<Note, Integer> runtimeDao = instance.getRuntimeExceptionDao(Note.class);
            noteDAO = new NotesDao(runtimeDao);
        }
        return noteDAO;
    }

    /**
     * Every create, update and delete through a DAO sets "prefs.changes", so the calendar writes
     * its auto-backup when it is left.
     */
    private final Dao.DaoObserver changesObserver = () -> PreferenceManager.getDefaultSharedPreferences(
            ShiftCalendarApplication.getInstance()).edit().putBoolean("prefs.changes", true).apply();

    @Override
    public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(Class<T> clazz) {
        // Every DAO taken from this helper, including the ones the static getters wrap, has
        // changesObserver registered before it is returned.
        D dao = super.getRuntimeExceptionDao(clazz);
        dao.registerObserver(changesObserver);
        return dao;
    }

    private DatabaseHelper(Context context) {
        // The last argument is the raw resource holding OrmLite's table configuration, which the
        // helper reads when building DAOs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        instance = this;
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Tables are dropped with errors ignored and then created, so a fresh file with leftover
        // tables still ends up with the current entity schemas.
        rebuildDatabase();
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Each step falls through to the following ones. There is no 2-to-3 step, so a database at
        // version 2 goes on with the 3-to-4 step.
        switch (oldVersion){
            // Example: a version 1 database runs upgradeFrom1To2, then upgradeFrom3To4, then
            // upgradeFrom4To5. A version 4 database runs only upgradeFrom4To5.
            case 1:
                upgradeFrom1To2(db);
            case 2:
            case 3:
                upgradeFrom3To4(db);
            case 4:
                upgradeFrom4To5(db);
            // A stored version outside 1 to 4 needs no step.
            default:
                break;
        }
    }

    private void upgradeFrom1To2(SQLiteDatabase db) {
        // This creates organizer_item without notification_date. That column is only added by
        // upgradeFrom4To5, so this step must run before that one.
        String sql = "CREATE TABLE organizer_item(\r\n" +
                     "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n" +
                    "date INTEGER NOT NULL,\r\n" +
                    "text TEXT\r\n" +
                    ");";
        // Each statement is logged before it runs, so a crash report from a failed migration shows
        // the last SQL attempted.
        FirebaseCrashlytics.getInstance().log("DatabaseUpdate upgradeFrom1To2 \r\n" + sql);
        db.execSQL(sql);
    }


    private void upgradeFrom3To4(SQLiteDatabase db) {
        // The extra_holidays table is created first. Each minute column is then added and filled
        // from its hour column, which is left in place.
        addAndInitExtraHoliday(db);
        addAndInitWorkMinutes(db);
        addAndInitPaidMinutes(db);
    }

    private void addAndInitExtraHoliday(SQLiteDatabase db) {
        String sql = "CREATE TABLE extra_holidays(\r\n" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n" +
                "date INTEGER NOT NULL,\r\n" +
                "name TEXT\r\n" +
                ");";
        FirebaseCrashlytics.getInstance().log("DatabaseUpdate upgradeFrom3To4 \r\n" + sql);
        db.execSQL(sql);
    }

    private void addAndInitPaidMinutes(SQLiteDatabase db) {
        // The new column is null for every row until the UPDATE below fills it.
        String sql = "ALTER TABLE day_hours ADD COLUMN paid_minutes INTEGER";
        FirebaseCrashlytics.getInstance().log("DatabaseUpdate upgradeFrom3To4 \r\n" + sql);
        db.execSQL(sql);
        // Example: a row with paidHours 8 gets paid_minutes 480; a null paidHours gives a null
        // paid_minutes, since NULL times 60 is NULL in SQL.
        sql = "UPDATE day_hours SET paid_minutes = 60 * paidHours";
        FirebaseCrashlytics.getInstance().log("DatabaseUpdate upgradeFrom3To4 \r\n" + sql);
        db.execSQL(sql);
    }

    private void addAndInitWorkMinutes(SQLiteDatabase db) {
        String sql = "ALTER TABLE day_hours ADD COLUMN work_minutes INTEGER";
        FirebaseCrashlytics.getInstance().log("DatabaseUpdate upgradeFrom3To4 \r\n" + sql);
        db.execSQL(sql);
        // Example: workHours 12 becomes work_minutes 720.
        sql = "UPDATE day_hours SET work_minutes = 60 * workHours";
        FirebaseCrashlytics.getInstance().log("DatabaseUpdate upgradeFrom3To4 \r\n" + sql);
        db.execSQL(sql);
    }

    private void upgradeFrom4To5(SQLiteDatabase db){
        String sql = "ALTER TABLE organizer_item ADD COLUMN notification_date INTEGER ";
        FirebaseCrashlytics.getInstance().log("DatabaseUpdate upgradeFrom4To5 \r\n" + sql);
        db.execSQL(sql);
        // Every existing item gets a notification_date 300000 lower than its date, in the same
        // units as date; for example, date 1000000 gives 700000.
        sql = "UPDATE organizer_item SET notification_date =  date - 300000";
        FirebaseCrashlytics.getInstance().log("DatabaseUpdate upgradeFrom4To5 \r\n" + sql);
        db.execSQL(sql);
    }

    private void rebuildDatabase() {
        try {
            // The true flag ignores errors such as a table that does not exist yet.
            TableUtils.dropTable(connectionSource, DayAction.class, true);
            TableUtils.dropTable(connectionSource, NameDay.class, true);
            TableUtils.dropTable(connectionSource, DayHours.class, true);
            TableUtils.dropTable(connectionSource, Note.class, true);
            TableUtils.dropTable(connectionSource, OrganizerItem.class, true);
            TableUtils.dropTable(connectionSource, ExtraHolidays.class, true);

            TableUtils.createTableIfNotExists(connectionSource, DayAction.class);
            TableUtils.createTableIfNotExists(connectionSource, NameDay.class);
            TableUtils.createTableIfNotExists(connectionSource, DayHours.class);
            TableUtils.createTableIfNotExists(connectionSource, Note.class);
            TableUtils.createTableIfNotExists(connectionSource, OrganizerItem.class);
            TableUtils.createTableIfNotExists(connectionSource, ExtraHolidays.class);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only BRIGADES rows in the day action and day hours tables are removed; other shift systems,
     * notes, organizer items and holidays are untouched. Going through the getters creates the
     * helper if needed.
     */
    public static void deleteBrigadesData() {
        getDayActionDAO().deleteConnectedWithShift(ShiftSystem.BRIGADES);
        getDayHoursDAO().deleteConnectedWithShift(ShiftSystem.BRIGADES);
    }

    /**
     * Same as deleteBrigadesData, but for USER_DEFINED rows.
     */
    public static void deleteUserShiftData() {
        getDayActionDAO().deleteConnectedWithShift(ShiftSystem.USER_DEFINED);
        getDayHoursDAO().deleteConnectedWithShift(ShiftSystem.USER_DEFINED);
    }


    public static OrganizerItemDao getOrganizerItemDao() {
        checkForInstance();
        if(organizerItemDao == null) {
            RuntimeExceptionDao<OrganizerItem, Integer> runtimeDao = instance.getRuntimeExceptionDao(OrganizerItem.class);
            organizerItemDao = new OrganizerItemDao(runtimeDao);
        }
        return organizerItemDao;
    }

    public static ExtraHolidaysDao getExtraHolidaysDao() {
        checkForInstance();
        if(extraHolidaysDao == null) {
            RuntimeExceptionDao<ExtraHolidays, Integer> runtimeDao = instance.getRuntimeExceptionDao(ExtraHolidays.class);
            extraHolidaysDao = new ExtraHolidaysDao(runtimeDao);
        }
        return extraHolidaysDao;
    }

}

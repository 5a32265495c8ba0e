/*
 * Keeps, for five record types, counts of how many items are in the local database, came from the
 * cloud, were read from a file and remain after a load, so that a synchronization run can be
 * logged. prepareSynchro records the database sizes in one SynchroWrapper per type. Callers then
 * pass in the incoming data through setSyncDataDto or setObjectsFromFile and call
 * updateByCloudData, updateByFileData or updateAfterLoad to fill in the other counts. printInfoLog
 * writes the counts to the log. One shared instance holds this state; clearService empties it, and
 * the next getInstance rebuilds the database counts.
 */
package pl.welrerex.calendar;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pl.welrerex.calendar.backend.sync.dto.SyncDataDto;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;

public class DataSynchronizationService {

    /**
     * Keyed by short type names ("DayAction", "DayHours", "Note", "Organizer", "ExtraHolidays"),
     * unlike objectsFromFile, which is keyed by fully qualified class names.
     */
    private Map<String, SynchroWrapper> synchroWrapperByObjName = new HashMap<>();
    /**
     * Each Set holds the items of one type under its Class.getName() key; the update methods call
     * size() on each lookup, so all five model class names must be present.
     */
    private Map<String, Set<Object>> objectsFromFile = new HashMap<>();
    private SyncDataDto syncDataDto;

    /**
     * Starts true so that only the constructor builds the counts at creation. clearService sets it
     * to false, and the next getInstance calls prepareSynchro once to rebuild the counts from the
     * database.
     */
    private boolean initDone = true;
    private String actionFrom = "";

    private static DataSynchronizationService instance;

   /**
    * Returns the single instance and creates it on first use; after clearService it also rebuilds
    * the per-type counts from the database before returning, so callers get five fresh wrappers.
    */
   public static DataSynchronizationService getInstance() {
        if (instance == null) {
            instance = new DataSynchronizationService();
        }
        if (!instance.initDone) {
            instance.prepareSynchro();
            instance.initDone = true;
        }
        return instance;
    }

    /**
     * Reads the database through DatabaseHelper, so the database must be reachable the first time
     * getInstance runs.
     */
    private DataSynchronizationService() {
        prepareSynchro();
    }

    public Map<String, SynchroWrapper> getSynchroWrapperByObjName() {
        return synchroWrapperByObjName;
    }

    public void setSyncDataDto(SyncDataDto syncDataDto) {
        this.syncDataDto = syncDataDto;
    }

    public SyncDataDto getSyncDataDto() {
        return this.syncDataDto;
    }

    public void setObjectsFromFile(Map<String, Set<Object>> objectsFromFile) {
        this.objectsFromFile = objectsFromFile;
    }

    public Map<String, Set<Object>> getObjectsFromFile() {
        return objectsFromFile;
    }

    public void setActionFrom(String actionFrom) {
        this.actionFrom = actionFrom;
    }

    /**
     * Sets numberAfterLoad from whichever source the flag selects and does nothing when that
     * source is null; for example, with isFromCloud true and a DTO holding three notes, Note gets
     * 3. The flag is unboxed, so it must not be null.
     */
    public void updateAfterLoad(Boolean isFromCloud) {
        if ((isFromCloud && syncDataDto != null) || (!isFromCloud && objectsFromFile != null)) {
            synchroWrapperByObjName.get("DayAction").numberAfterLoad = isFromCloud ? syncDataDto.getDayActionDtos().size() : objectsFromFile.get(DayAction.class.getName()).size();
            synchroWrapperByObjName.get("DayHours").numberAfterLoad = isFromCloud ? syncDataDto.getDayHourDtos().size() : objectsFromFile.get(DayHours.class.getName()).size();
            synchroWrapperByObjName.get("Note").numberAfterLoad = isFromCloud ? syncDataDto.getNoteDtos().size() : objectsFromFile.get(Note.class.getName()).size();
            synchroWrapperByObjName.get("Organizer").numberAfterLoad = isFromCloud ? syncDataDto.getOrganizerItems().size() : objectsFromFile.get(OrganizerItem.class.getName()).size();
            synchroWrapperByObjName.get("ExtraHolidays").numberAfterLoad = isFromCloud ? syncDataDto.getExtraHolidays().size() : objectsFromFile.get(ExtraHolidays.class.getName()).size();
        }
    }

    /**
     * Requires that setSyncDataDto has supplied a DTO and that the five wrappers exist; each count
     * is the size of the matching DTO list.
     */
    public void updateByCloudData() {
        synchroWrapperByObjName.get("DayAction").numberFromCloud = syncDataDto.getDayActionDtos().size();
        synchroWrapperByObjName.get("DayHours").numberFromCloud = syncDataDto.getDayHourDtos().size();
        synchroWrapperByObjName.get("Note").numberFromCloud = syncDataDto.getNoteDtos().size();
        synchroWrapperByObjName.get("Organizer").numberFromCloud = syncDataDto.getOrganizerItems().size();
        synchroWrapperByObjName.get("ExtraHolidays").numberFromCloud = syncDataDto.getExtraHolidays().size();
    }

    public void updateByFileData() {
        if (objectsFromFile != null) {
            synchroWrapperByObjName.get("DayAction").numberFromFile = objectsFromFile.get(DayAction.class.getName()).size();
            synchroWrapperByObjName.get("DayHours").numberFromFile = objectsFromFile.get(DayHours.class.getName()).size();
            synchroWrapperByObjName.get("Note").numberFromFile = objectsFromFile.get(Note.class.getName()).size();
            synchroWrapperByObjName.get("Organizer").numberFromFile = objectsFromFile.get(OrganizerItem.class.getName()).size();
            synchroWrapperByObjName.get("ExtraHolidays").numberFromFile = objectsFromFile.get(ExtraHolidays.class.getName()).size();
        }
    }

    /**
     * Builds a new map rather than clearing the old one, so a map obtained earlier from
     * getSynchroWrapperByObjName keeps its old counts. Each database count is the size of the full
     * list loaded by that type's DAO; the cloud, file and after-load counts start at 0.
     */
    public void prepareSynchro() {
        synchroWrapperByObjName = new HashMap<>();
        synchroWrapperByObjName.put("DayAction", new SynchroWrapper("DayAction", DatabaseHelper.getDayActionDAO().getAll().size(),0,0,0));
        synchroWrapperByObjName.put("DayHours", new SynchroWrapper("DayHours", DatabaseHelper.getDayHoursDAO().getAll().size(),0,0,0));
        synchroWrapperByObjName.put("Note", new SynchroWrapper("Note", DatabaseHelper.getNoteDAO().getAll().size(),0,0,0));
        synchroWrapperByObjName.put("Organizer", new SynchroWrapper("Organizer", DatabaseHelper.getOrganizerItemDao().getAll().size(),0,0,0));
        synchroWrapperByObjName.put("ExtraHolidays", new SynchroWrapper("ExtraHolidays", DatabaseHelper.getExtraHolidaysDao().getAll().size(),0,0,0));
    }

    /**
     * Empties the file map in place, which also empties the map a caller passed to
     * setObjectsFromFile, because the setter keeps that same reference. Setting initDone to false
     * leaves the rebuild to the next getInstance.
     */
    public void clearService() {
        synchroWrapperByObjName.clear();
        objectsFromFile.clear();
        syncDataDto = null;
        actionFrom = null;
        initDone = false;
    }

    /**
     * Writes the database, cloud and after-load counts for each type but not the file count; the
     * lines follow HashMap iteration order, which is not fixed.
     */
    public void printInfoLog() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n").append(actionFrom).append("\n\n");
        for (SynchroWrapper s : synchroWrapperByObjName.values()) {
            sb.append(s.objectName).append(" DATABASE: ").append(s.numberFromDatabase).append(" CLOUD: ").append(s.numberFromCloud).append(" AFTER: ").append(s.numberAfterLoad).append("\n");
        }
        Log.d("EXCEPTIONS", "\n=== DATA SYNC INFO ===\n");
        Log.d("EXCEPTIONS", sb.append("\n\n").toString());
    }

    /**
     * Non-static inner class holding the four counts for one type; the outer service writes its
     * private fields directly.
     */
    public class SynchroWrapper {

        private String objectName;
        private int numberFromDatabase;
        private int numberFromCloud;
        private int numberFromFile;
        private int numberAfterLoad;

        public SynchroWrapper(String objectName, int numberFromDatabase, int numberFromCloud, int numberFromFile, int numberAfterLoad) {
            this.objectName = objectName;
            this.numberFromDatabase = numberFromDatabase;
            this.numberFromCloud = numberFromCloud;
            this.numberFromFile = numberFromFile;
            this.numberAfterLoad = numberAfterLoad;
        }

        public String getObjectName() {
            return objectName;
        }

        public int getNumberFromDatabase() {
            return numberFromDatabase;
        }

        public int getNumberFromCloud() {
            return numberFromCloud;
        }

        public int getNumberAfterLoad() {
            return numberAfterLoad;
        }

        public int getNumberFromFile() {
            return numberFromFile;
        }

        /**
         * Gives the counts in the order database, cloud, file, after-load, for example "12 10 0
         * 10".
         */
        @Override
        public String toString() {
            return String.valueOf(getNumberFromDatabase()) + " " + String.valueOf(getNumberFromCloud()) + " " + String.valueOf(getNumberFromFile()) + " " + String.valueOf(getNumberAfterLoad());
        }
    }
}

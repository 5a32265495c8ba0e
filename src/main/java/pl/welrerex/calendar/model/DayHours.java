package pl.welrerex.calendar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * Paid (taken) and worked minutes of one day within one shift system. The table once held whole
 * hours in paidHours/workHours; DatabaseHelper's upgrade copies them into the minute columns.
 */
@DatabaseTable(tableName = DayHours.TABLE_NAME)
public class DayHours {

    public static final String TABLE_NAME = "day_hours";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_SHIFT_SYSTEM = "shift_system";
    public static final String FIELD_PAID_MINUTES = "paid_minutes";
    public static final String FIELD_WORK_MINUTES = "work_minutes";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_DATE)
    private long date;

    @DatabaseField(columnName = FIELD_SHIFT_SYSTEM)
    private ShiftSystem shiftSystem;

    @DatabaseField(columnName = FIELD_PAID_MINUTES)
    private int paidMinutes;

    @DatabaseField(columnName = FIELD_WORK_MINUTES)
    private int workMinutes;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public DayHours() {
        // only for ORM
    }

    public DayHours(DateTime date, ShiftSystem shiftSystem) {
        this(date, 0, 0, shiftSystem);
    }

    public DayHours(DateTime date, int paidMinutes, int workMinutes, ShiftSystem shiftSystem) {
        setDate(date);
        this.paidMinutes = paidMinutes;
        this.workMinutes = workMinutes;
        this.shiftSystem = shiftSystem;
    }

    public int getId() {
        return id;
    }

    /**
     * The stored instant read back in the default time zone, without the time of day.
     */
    public DateTime getDate() {
        DateTime date = DateTime.forInstant(this.date, TimeZone.getDefault());
        return DateTime.forDateOnly(date.getYear(), date.getMonth(), date.getDay());
    }

    public void setDate(DateTime date) {
        this.date = date.getMilliseconds(TimeZone.getDefault());
    }

    public ShiftSystem getShiftSystem() {
        return shiftSystem;
    }

    public int getPaidMinutes() {
        return paidMinutes;
    }

    public void setPaidMinutes(int paidMinutes) {
        this.paidMinutes = paidMinutes;
    }

    public int getWorkMinutes() {
        return workMinutes;
    }

    public void setWorkMinutes(int workMinutes) {
        this.workMinutes = workMinutes;
    }

    /**
     * Equality uses the stored values but not the id, as for DayAction, so rows read from a backup
     * file collect in a set without duplicates.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (date ^ (date >>> 32));
        result = prime * result + ((shiftSystem == null) ? 0 : shiftSystem.hashCode());
        result = prime * result + paidMinutes;
        result = prime * result + workMinutes;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        DayHours other = (DayHours) obj;
        return date == other.date && shiftSystem == other.shiftSystem
                && paidMinutes == other.paidMinutes && workMinutes == other.workMinutes;
    }
}

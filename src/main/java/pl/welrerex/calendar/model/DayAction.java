/*
 * Maps one row of the day_actions table through ORMLite, pairing a calendar date with an Action
 * and a ShiftSystem. The date is stored as epoch milliseconds in the device's default time zone
 * and is read back as a date-only DateTime, so any time of day is dropped. Equality and hashing
 * use the date, action and shift system but not the generated id, while ordering uses the date
 * alone.
 */
package pl.welrerex.calendar.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import pl.welrerex.calendar.R;

/**
 * Represents record of a day action in the database.
 *
 */
@DatabaseTable(tableName = DayAction.TABLE_NAME)
public class DayAction implements Comparable<DayAction> {

    public static final String TABLE_NAME = "day_actions";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_ACTION = "action";
    public static final String FIELD_SHIFT_SYSTEM = "shift_system";

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * All three columns carry uniqueCombo, so the database rejects a second row with the same
     * date, action and shift system; no single column is unique on its own.
     */
    @DatabaseField(columnName = FIELD_DATE, uniqueCombo = true)
    private long date;

    @DatabaseField(columnName = FIELD_ACTION, uniqueCombo = true)
    private Action action;

    @DatabaseField(columnName = FIELD_SHIFT_SYSTEM, uniqueCombo = true)
    private ShiftSystem shiftSystem;

    public DayAction() {
        // only for ORM
    }

    public DayAction(DateTime date, Action action, ShiftSystem shiftSystem) {
        setDate(date);
        setAction(action);
        setShiftSystem(shiftSystem);
    }

    public Action getAction() {
        return action;
    }

    public DateTime getDate() {
        // The stored instant is read in the zone that is default now and then cut to year, month
        // and day, so the day returned depends on the zone at read time, not at save time.
        DateTime date = DateTime.forInstant(this.date, TimeZone.getDefault());
        return DateTime.forDateOnly(date.getYear(),
                date.getMonth(), date.getDay());
    }

    public int getId() {
        return id;
    }

    public ShiftSystem getShiftSystem() {
        return shiftSystem;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setDate(DateTime date) {
        // The DateTime is stored as epoch milliseconds in the default zone; for example, midnight
        // of 2020-01-01 in UTC is stored as 1577836800000.
        this.date = date.getMilliseconds(TimeZone.getDefault());
    }

    public void setShiftSystem(ShiftSystem shiftSystem) {
        this.shiftSystem = shiftSystem;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((action == null) ? 0 : action.hashCode());
        // Folds the 64-bit date into 32 bits by XORing its high and low halves, the same mix
        // Long.hashCode uses.
        result = prime * result + (int) (date ^ (date >>> 32));
        result = prime * result
                + ((shiftSystem == null) ? 0 : shiftSystem.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DayAction other = (DayAction) obj;
        // Action is an enum, so comparing references is enough, and a null action equals only
        // another null action.
        if (action != other.action)
            return false;
        if (date != other.date)
            return false;
        if (shiftSystem == null) {
            if (other.shiftSystem != null)
                return false;
        } else if (!shiftSystem.equals(other.shiftSystem))
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(DayAction another) {
        // Orders by stored date alone, so two records for the same day with different actions
        // compare as 0 while equals returns false; Long.compare avoids the overflow a subtraction
        // cast to int could cause.
        return Long.compare(date, another.date);
    }

    /**
     * A list describing the types of actions available in the application.
     *
     */
    public static enum Action {
        SLUZBA(R.string.shortcut_sluzba),
        DYZUR(R.string.shortcut_dyzur),
        URLOP(R.string.shortcut_urlop),
        CHORY(R.string.shortcut_sick),
        ZAPRACOWALEM(R.string.shortcut_zapracowalem),
        DZIEN_WYJAZDOWY(R.string.shortcut_dzien_wyjazdowy),
        SLUZBA_WOLNA(R.string.shortcut_sluzba_wolna),
        DELEGACJA(R.string.shortcut_delegacja),
        ODEBRALEM(R.string.shortcut_odebralem),
        EXTRA_FREE(R.string.shortcut_extra_free),
        ADDITIONAL_FREE(R.string.shortcut_additional_free),
        SHIFT_1(R.string.shortcut_shift_1),
        SHIFT_2(R.string.shortcut_shift_2),
        NO_SHIFT(R.string.shortcut_no_shift);

        /**
         * Holds a string resource id for the short label, which getShortcut resolves through the
         * given Context, so the label follows that context's current resources.
         */
        private int shortcut;

        private Action(int shortcut) {
            this.shortcut = shortcut;
        }

        public String getShortcut(Context context) {
            return context.getString(shortcut);
        }

    }

}

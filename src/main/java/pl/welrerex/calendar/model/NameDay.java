package pl.welrerex.calendar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * A name-day reminder the user added for a day. The calendar matches it by month and day, so it
 * shows every year.
 */
@DatabaseTable(tableName = NameDay.TABLE_NAME)
public class NameDay {

    public static final String TABLE_NAME = "name_days";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_NAME_DAY = "name_day";

    @DatabaseField(columnName = FIELD_DATE)
    private long date;

    @DatabaseField(columnName = FIELD_NAME_DAY)
    private String name;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public NameDay() {
        // only for ORM
    }

    public NameDay(DateTime date, String name) {
        this.date = date.getMilliseconds(TimeZone.getDefault());
        this.name = name;
    }

    /**
     * The stored instant read back in the default time zone, without the time of day.
     */
    public DateTime getDate() {
        DateTime date = DateTime.forInstant(this.date, TimeZone.getDefault());
        return DateTime.forDateOnly(date.getYear(), date.getMonth(), date.getDay());
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (date ^ (date >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        NameDay other = (NameDay) obj;
        if (date != other.date)
            return false;
        return name == null ? other.name == null : name.equals(other.name);
    }
}

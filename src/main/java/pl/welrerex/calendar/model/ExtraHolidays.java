package pl.welrerex.calendar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A day the user marked as a holiday, with its name. The date is epoch milliseconds in the default
 * time zone, as the long-pressed day gave it.
 */
@DatabaseTable(tableName = ExtraHolidays.TABLE_NAME)
public class ExtraHolidays {

    public static final String TABLE_NAME = "extra_holidays";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NAME = "name";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_DATE)
    private long date;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public ExtraHolidays() {
        // only for ORM
    }

    public ExtraHolidays(long date, String name) {
        this.date = date;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality uses date and name but not the id, so entries read from a backup file collect in a
     * set without duplicates.
     */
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
        ExtraHolidays other = (ExtraHolidays) obj;
        if (date != other.date)
            return false;
        return name == null ? other.name == null : name.equals(other.name);
    }
}

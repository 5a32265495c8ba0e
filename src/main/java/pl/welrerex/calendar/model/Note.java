/*
 * ORMLite entity for the notes table that holds one piece of text per calendar date. The date is
 * stored as epoch milliseconds in the default time zone and serves as the primary key. equals and
 * hashCode also use only that date and ignore the text.
 */
package pl.welrerex.calendar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * Represents note entry.
 *
 */
@DatabaseTable(tableName = "notes")
public class Note {

    public static final String FIELD_DATE = "date";

    /**
     * With id = true the date column is the primary key instead of a generated id, so two notes
     * for the same stored instant cannot exist as separate rows.
     */
    @DatabaseField(columnName = FIELD_DATE, id = true)
    private long date;

    @DatabaseField(columnName = "text")
    private String text;

    public Note() {
        // only for ORM
    }

    public Note(DateTime date, String text) {
        setDate(date);
        setText(text);
    }

    /**
     * Reads the stored instant in the current default zone and keeps only year, month and day.
     */
    public DateTime getDate() {
        DateTime date = DateTime.forInstant(this.date, TimeZone.getDefault());
        return DateTime.forDateOnly(date.getYear(),
                date.getMonth(), date.getDay());
    }

    public String getText() {
        return text;
    }

    public void setDate(DateTime date) {
        this.date = date.getMilliseconds(TimeZone.getDefault());
    }

    public void setText(String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (date ^ (date >>> 32));
        return result;
    }

    /* (non-Javadoc)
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
        Note other = (Note) obj;
        if (date != other.date)
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the raw millisecond value of the date, not a formatted date.
        return "Note [date=" + date + ", text=" + text + "]";
    }


}
